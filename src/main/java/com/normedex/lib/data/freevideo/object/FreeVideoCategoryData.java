package com.normedex.lib.data.freevideo.object;

public class FreeVideoCategoryData {
    public String id = "";
    public String name = "";
    public String description = "";
    public String image_std = "";
    public String template = "";
}
