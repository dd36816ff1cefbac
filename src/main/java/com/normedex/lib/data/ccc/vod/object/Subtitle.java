package com.normedex.lib.data.ccc.vod.object;

public class Subtitle {
    public String language = "";
}
