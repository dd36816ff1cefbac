// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no reachable registry serves: only the members the app calls.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
