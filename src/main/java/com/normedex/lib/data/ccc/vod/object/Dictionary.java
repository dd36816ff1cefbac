package com.normedex.lib.data.ccc.vod.object;

import java.util.HashMap;

/**
 * The "dictionary" object of a program: display names keyed by the codes used elsewhere in the
 * data (the copyright codes, for one).
 */
public class Dictionary extends HashMap<String, String> {

    public String getFieldValue(String key) {
        return get(key);
    }
}
