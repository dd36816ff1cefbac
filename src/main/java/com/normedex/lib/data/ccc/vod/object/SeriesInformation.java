package com.normedex.lib.data.ccc.vod.object;

public class SeriesInformation {
    public String content_id = "";
    public String episode = "";
    public String recommend_id = "";
}
