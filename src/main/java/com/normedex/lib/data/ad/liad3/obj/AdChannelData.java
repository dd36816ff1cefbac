package com.normedex.lib.data.ad.liad3.obj;

import java.util.ArrayList;

/**
 * One house-ad channel of ad_check_channel.json and the ads it plays.
 */
public class AdChannelData {
    public int channel_no = 0;
    public String channel_name = "";
    public ArrayList<AdObjectDTO> list = null;
}
