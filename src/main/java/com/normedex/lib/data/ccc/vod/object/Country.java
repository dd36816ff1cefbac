package com.normedex.lib.data.ccc.vod.object;

public class Country {
    public String name = "";
    public String group = "";
}
