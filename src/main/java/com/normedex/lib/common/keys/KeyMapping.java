package com.normedex.lib.common.keys;

import android.view.KeyEvent;

/**
 * Which keys a remote sends. F9 to F12 stand in for the colour keys only on remotes of the
 * function-key profile; every other key is taken as sent.
 */
public class KeyMapping {

    public static final String PROFILE_COLOR_KEYS = "color_keys";
    public static final String PROFILE_FUNCTION_KEYS = "function_keys";

    /** profile is a KeyConfig profile (a product code has no function-key profile). */
    public static boolean isSupportedKey(String profile, int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_F9 && keyCode <= KeyEvent.KEYCODE_F12)
            return PROFILE_FUNCTION_KEYS.equals(profile);
        return true;
    }
}
