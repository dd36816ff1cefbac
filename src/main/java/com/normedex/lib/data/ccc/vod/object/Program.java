package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;

public class Program {
    public String content_id = "";
    public String content_type = "";
    public String title = "";
    public String picture = "";
    public String video_image = "";
    public ArrayList<String> poster_banners = null;
    public String secondary_mark = "";
    public String score = "";
    public Boolean is_series = false;
    public String series_id = "";
    public String season = "";
    public String season_name = "";
    public String episode = "";
    public String display_count = "";
    public String original_date = "";
    public String quality = "";
    public Rating rating = null;
    public String feature = "";
    public String simple_comment = "";

    /**
     * Not part of the data: screens set it to false to show the program as not accessible.
     */
    public boolean uiAccessable = true;
}
