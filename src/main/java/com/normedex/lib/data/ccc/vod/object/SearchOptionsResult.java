package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;

public class SearchOptionsResult {
    public String title = "";
    public ArrayList<SearchOptionsItem> items = null;
}
