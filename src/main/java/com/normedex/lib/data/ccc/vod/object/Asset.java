package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;

public class Asset {
    public String asset_id = "";
    public String bitrate = "";
    public String quality = "";
    public ArrayList<Subtitle> subtitles = null;
}
