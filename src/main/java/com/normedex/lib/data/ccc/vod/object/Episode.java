package com.normedex.lib.data.ccc.vod.object;

public class Episode {
    public String content_id = "";
    public String episode = "";
    public String episode_name = "";
    public String video_type = "";
    public String group_id = "";
}
