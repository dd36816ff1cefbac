package com.normedex.lib.data.ccc.vod.object;

public class NotAvailableInfo {
    public String title = "";
    public String text = "";
}
