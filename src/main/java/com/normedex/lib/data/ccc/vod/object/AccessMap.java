package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Access results keyed by asset id.
 */
public class AccessMap {

    public HashMap<String, Boolean> accessInfo = new HashMap<String, Boolean>();

    /**
     * Pairs the ids with the results by position; ids past the end of the results are left out.
     */
    public void setAccessInfo(ArrayList<String> assetIds, ArrayList<Boolean> results) {
        accessInfo.clear();
        if (assetIds == null || results == null) {
            return;
        }
        for (int i = 0; i < assetIds.size() && i < results.size(); i++) {
            accessInfo.put(assetIds.get(i), results.get(i));
        }
    }
}
