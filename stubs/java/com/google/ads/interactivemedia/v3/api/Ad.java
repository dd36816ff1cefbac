// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3, not served by any registry): only the members the app calls.
package com.google.ads.interactivemedia.v3.api;

import java.util.Set;

public interface Ad {
    String getAdId();

    String getAdSystem();

    String getTitle();

    String getAdvertiserName();

    String getDescription();

    String getCreativeId();

    String getCreativeAdId();

    String getDealId();

    String getContentType();

    String getSurveyUrl();

    String[] getAdWrapperSystems();

    UniversalAdId[] getUniversalAdIds();

    Set<UiElement> getUiElements();

    String getTraffickingParameters();

    double getDuration();
}
