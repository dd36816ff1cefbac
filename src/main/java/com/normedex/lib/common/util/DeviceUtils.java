package com.normedex.lib.common.util;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.normedex.lib.utils.Log;

/** Questions about the device's remote control. */
public class DeviceUtils {

    /**
     * Whether the device (model, for the log) has a remote control unit with the four colour
     * keys, so that screens can show their colour-key hints.
     */
    public static boolean hasRcu(String model) {
        boolean hasRcu = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_PROG_RED)
                && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_PROG_GREEN)
                && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_PROG_YELLOW)
                && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_PROG_BLUE);
        Log.b("DeviceUtils", "hasRcu " + model + " : " + hasRcu);
        return hasRcu;
    }
}
