package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.mac.MacAddressUtils;

/**
 * Reads and writes single string values in the named SharedPreferences file, e.g. the MAC addresses
 * kept under "wifi" and "eth0".
 */
public class MacStore {

    public static String get(String key, String defaultValue, Context context, String prefsName) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    /**
     * True while the device's MAC, its id for the service, is not known yet: logging in is held
     * back until then.
     */
    public static boolean isBlocked() {
        String mac = MacAddressUtils.getDefaultInstance().getMacValue();
        return mac == null || mac.isEmpty();
    }

    public static void put(String key, String value, Context context, String prefsName) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
