package com.normedex.lib.data.ccc.vod.object;

public class GenreGroup {
    public String group_id = "";
    public String group_name = "";
}
