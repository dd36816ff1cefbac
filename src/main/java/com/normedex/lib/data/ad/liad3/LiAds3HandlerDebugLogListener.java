/*
 * Callback that receives free-text debug descriptions; ILiadsHandler.setDebugLogListener takes
 * one.
 */
package com.normedex.lib.data.ad.liad3;

public interface LiAds3HandlerDebugLogListener {
    void onLog(String description);
}
