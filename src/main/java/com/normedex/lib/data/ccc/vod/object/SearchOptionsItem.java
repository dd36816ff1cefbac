package com.normedex.lib.data.ccc.vod.object;

/**
 * One suggested programme of the search page.
 */
public class SearchOptionsItem {
    public String content_id = "";
    public String content_type = "";
    public String content_name = "";
    public String display_name = "";
    public String picture = "";
    public String simple_comment = "";
    public String score = "";
}
