package com.normedex.lib.data.ccc.vod.object;

public class Menu {
    public String menu_id = "";
    public String menu_name = "";
    public String menu_type = "";
    public String picture = "";
    public String sorting_column = "";
}
