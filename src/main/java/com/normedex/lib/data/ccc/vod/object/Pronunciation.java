package com.normedex.lib.data.ccc.vod.object;

public class Pronunciation {
    public String name = "";
}
