package com.normedex.lib.debug;

import com.normedex.lib.utils.Log;

/**
 * Debug logging that goes through the app's Log.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.debug(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.error(tag, msg);
    }
}
