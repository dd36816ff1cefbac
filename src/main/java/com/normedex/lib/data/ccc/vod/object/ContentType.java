package com.normedex.lib.data.ccc.vod.object;

public class ContentType {
    public String content_type = "";
    public String content_name = "";
}
