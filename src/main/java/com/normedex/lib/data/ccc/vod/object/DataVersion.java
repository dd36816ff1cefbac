package com.normedex.lib.data.ccc.vod.object;

public class DataVersion {
    public String data_type = "";
    public String version = "";
}
