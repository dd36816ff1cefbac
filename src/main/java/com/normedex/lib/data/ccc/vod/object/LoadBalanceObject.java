package com.normedex.lib.data.ccc.vod.object;

public class LoadBalanceObject {
    public String fullpath = "";
    public String subtitles = "";
}
