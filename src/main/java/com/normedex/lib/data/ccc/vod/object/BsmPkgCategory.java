package com.normedex.lib.data.ccc.vod.object;

public class BsmPkgCategory {
    public String category_id = "";
    public String purchase_type = "";
    public String title = "";
    public String text = "";
    public String image = "";
    public String price_md_desc = "";
}
