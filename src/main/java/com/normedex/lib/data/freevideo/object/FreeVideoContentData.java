package com.normedex.lib.data.freevideo.object;

public class FreeVideoContentData {
    public String asset_id = "";
    public String catid = "";
    public String title = "";
    public String description = "";
    public String image_url = "";
    public String hls_url_2 = "";
    public boolean hide_icon_bar = false;
}
