package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;

public class SearchResult {
    public String result_type_name = "";
    public String program_publish_pics_type = "";
    public ArrayList<Program> programs = null;
}
