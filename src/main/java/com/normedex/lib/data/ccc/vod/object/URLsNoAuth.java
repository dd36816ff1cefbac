package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;

public class URLsNoAuth {
    public ArrayList<String> AssetURLs = null;
    public ArrayList<String> SubtitleURLs = null;
    public Boolean PlayAds = null;
    public String SessionId = "";
}
