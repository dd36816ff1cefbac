/*
 * Plain data record for a channel listing, with no behaviour. Strings default to empty except
 * package_info_id, which stays null until set, and epg_categories is null rather than an empty
 * list.
 */
package com.normedex.lib.data.ccc.channel.object;

import java.util.ArrayList;

public class Channels {

    public String content_id = "";
    public String content_type = "";

    public String charge_mode = "";

    public String station_id = "";

    public ArrayList<Integer> epg_categories = null;

    public String liad_id = "";

    public String no = "";

    public String package_info_id = null;

    public String picture = "";

    public String quality = "";

    public String title = "";

    public String trial = "";
}
