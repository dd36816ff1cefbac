/*
 * Holds one channel entry of a lineup as plain public fields with no behaviour: identity, display
 * info, provider, genres, assets, ad settings and package info. String fields start as empty
 * strings and object and list fields as null, so readers must null-check every list and nested
 * object before use.
 */
package com.normedex.lib.data.ccc.channel.object;

import com.normedex.lib.data.ccc.vod.object.Asset;
import com.normedex.lib.data.ccc.vod.object.Genre;
import com.normedex.lib.data.ccc.vod.object.LiAds;
import com.normedex.lib.data.ccc.vod.object.Midroll;
import com.normedex.lib.data.ccc.vod.object.PackageInfo;
import com.normedex.lib.data.ccc.vod.object.Preroll;
import com.normedex.lib.data.ccc.vod.object.Provider;
import com.normedex.lib.data.ccc.vod.object.Sponsors;

import java.util.ArrayList;

public class ChannelLineUp {

    public String data_version = "";

    public String no = "";
    public String title = "";
    public String picture = "";
    public String quality = "";
    public Provider provider = null;
    public ArrayList<Genre> genres = null;
    public String trial = "";
    public ArrayList<Asset> assets = null;

    @Deprecated
    public ArrayList<Sponsors> sponsors = null;

    @Deprecated
    public Preroll preroll = null;
    @Deprecated
    public Midroll midroll = null;

    public LiAds liads = null;

    public String id = "";
    public String content_id = "";
    public String content_type = "";
    public String charge_mode = "";

    /**
     * Null, not an empty list, when no banners are set.
     */
    public ArrayList<String> poster_banners = null;

    public ArrayList<String> bsm_pkg_categories = null;

    public PackageInfo package_info = null;

}
