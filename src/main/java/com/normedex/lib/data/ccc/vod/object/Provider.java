package com.normedex.lib.data.ccc.vod.object;

public class Provider {
    public String logo = "";
}
