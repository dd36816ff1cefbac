package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;

public class GetMenuResultData {
    public String data_version = "";
    public String content_type = "";
    public String content_name = "";
    public ArrayList<Menu> items = null;
}
