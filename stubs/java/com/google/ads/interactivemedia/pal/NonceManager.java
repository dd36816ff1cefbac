// Stand-in for the Google PAL SDK (com.google.android.gms:play-services-pal, not served by any registry): only the members the app calls.
package com.google.ads.interactivemedia.pal;

public abstract class NonceManager {
    public abstract String getNonce();
}
