// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3, not served by any registry): only the members the app calls.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public interface AdsRequest {
    void setAdTagUrl(String adTagUrl);

    void setContentProgressProvider(ContentProgressProvider contentProgressProvider);
}
