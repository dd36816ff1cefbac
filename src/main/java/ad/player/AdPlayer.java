package ad.player;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdEvent;

/**
 * Ad playback contract. Ad events come back through AdEventListener; content control goes through
 * MediaPlayerControl.
 */
public interface AdPlayer {

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);

        void onAdError(AdError adError);

        void onAdUrlReceive(String url);

        void onAdCanceled(Ad vastAd);
    }

    void onPlayerPositionChange(long position);

    boolean isPlayingSimidAd();

    /**
     * The content player is handed over here, so the ad side can pause and resume content.
     */
    void loadAd2(Context context, String adTag, String contentUrl, Integer videoWidth, ViewGroup adContainer, MediaPlayerControl mediaPlayerControl, AdEventListener adEventListener);

    void resumeAd();

    void pauseAd2();

    void destroyAd();
}
