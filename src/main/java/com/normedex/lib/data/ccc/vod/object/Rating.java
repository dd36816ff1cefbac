package com.normedex.lib.data.ccc.vod.object;

public class Rating {
    public String id = "";
    public String name = "";
    public Integer age = null;
}
