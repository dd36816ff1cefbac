package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;

public class PackageInfo {
    public ArrayList<BsmPkgCategory> bsm_pkg_categories = null;
    public NotAvailableInfo not_available_info = null;
    public NotLogin not_login = null;
    public BuyNow buy_now = null;

    /**
     * The "buy now" entry of the package: its menu title, image path and purchase page URL.
     */
    public static class BuyNow {
        public String title = "";
        public String image = "";
        public String url = "";
    }
}
