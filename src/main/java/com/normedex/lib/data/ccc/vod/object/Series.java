package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;

public class Series {
    public String series_id = "";
    public String content_id = "";
    public Boolean has_seasons = null;
    public ArrayList<Season> seasons = null;
    public Season other_season = null;
}
