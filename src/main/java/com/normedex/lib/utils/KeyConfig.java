package com.normedex.lib.utils;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * The key profile of the device's remote: KeyMapping.PROFILE_COLOR_KEYS when it has the four
 * colour keys, KeyMapping.PROFILE_FUNCTION_KEYS when it sends F9 to F12 in their place.
 */
public class KeyConfig {

    /** The profile is read from the device's key map, so productCode adds nothing to it. */
    public KeyConfig(String productCode) {
    }

    public String getKeyProfile() {
        return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_PROG_RED)
                ? com.normedex.lib.common.keys.KeyMapping.PROFILE_COLOR_KEYS
                : com.normedex.lib.common.keys.KeyMapping.PROFILE_FUNCTION_KEYS;
    }
}
