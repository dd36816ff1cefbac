/*
 * Ad player contract built on IMA SDK types: loadAdTag receives the tag URL, format, bitrate, a
 * container view, control over the content player and a listener, while the other methods let the
 * host start or destroy the ad, report content position and completion, and ask whether a SIMID ad
 * is playing.
 */
package ad.player;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdEvent;

public interface AdPlayer {

    /**
     * Reports IMA events and errors, the received ad URL, and a canceled ad back to the host.
     */
    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);

        void onAdError(AdError adError);

        void onAdUrlReceive(String url);

        void onAdCanceled(Ad vastAd);
    }

    void onPlayerPositionChange(long position);

    boolean isPlayingSimidAd();

    void loadAdTag(Context context, String adTagUrl, String adFormat, Integer bitrate, ViewGroup adContainer, MediaPlayerControl mediaPlayerControl, AdEventListener adEventListener);

    void onPlayerCompleted();

    void destroyAd();

    void startAd();
}
