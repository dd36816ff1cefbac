package com.normedex.lib.data.ccc.vod.object;

public class Genre {
    public String name = "";
    public String group = "";
}
