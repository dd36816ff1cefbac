package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;

public class RelativeCategory {
    public String result_type_name = "";
    public ArrayList<Program> programs = null;
}
