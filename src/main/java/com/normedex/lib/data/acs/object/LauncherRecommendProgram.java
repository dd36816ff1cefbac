/*
 * Gson target for one recommended program; field names match the JSON keys, and every field stays
 * an empty string when its key is absent.
 */
package com.normedex.lib.data.acs.object;

public class LauncherRecommendProgram {
    public String type = "";

    public String content_type = "";
    public String content_id = "";
    public String category_id = "";
    public String video_image = "";
    public String background_image = "";
    public String title = "";
    public String subtitle = "";
    public String uri = "";

    public String channel_no = "";
    public String catalog_id = "";
    public String preview_video_url = "";
}
