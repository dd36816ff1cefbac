package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;

public class Credit {
    public String type = "";
    public String type_name = "";
    public ArrayList<Human> list = null;
}
