package com.normedex.lib.data.ccc.vod.object;

public class RecommendationProgram {
    public String category_id = "";
    public String content_id = "";
    public String content_type = "";
    public String title = "";
    public String picture = "";
    public String video_image = "";
    public String secondary_mark = "";
    public String season_name = "";
    public String display_count = "";
    public String feature = "";
    public String simple_comment = "";
}
