package com.normedex.lib.data.ccc.vod.object;

public class ParentalControl {
    public String id = "";
    public String name = "";
}
