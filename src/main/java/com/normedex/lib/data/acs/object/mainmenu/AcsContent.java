/*
 * Gson target for a content block; layoutType defaults to 0, which matches none of the LAYOUT_TYPE
 * constants.
 */
package com.normedex.lib.data.acs.object.mainmenu;

import java.util.ArrayList;

public class AcsContent {
    public static int LAYOUT_TYPE_古代輪播圖 = 2;
    public static int LAYOUT_TYPE_小直圖 = 3;
    public static int LAYOUT_TYPE_小橫圖 = 4;

    public int layoutType = 0;
    public ArrayList<AcsAd> adList = new ArrayList<AcsAd>();
}
