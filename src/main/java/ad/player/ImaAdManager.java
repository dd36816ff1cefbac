/*
 * Connects the Google IMA SDK to a host media player and relays what happens to an
 * AdEventListener. loadAdTag checks its arguments and stores the player and listener. It then
 * posts setup to the main thread, which builds the display container around a custom
 * VideoAdPlayer, creates the loader, registers overlay views as friendly obstructions and requests
 * the ad tag. When the SDK delivers an AdsManager it is initialised, and startAd starts it. From
 * then on the SDK drives playback through the VideoAdPlayer, which forwards to MediaPlayerControl
 * and reports back to the SDK callbacks through numbered codes in notifyCallbacksWithProgress,
 * while the host feeds position and completion back in. Any ad error, like destroyAd, tears the
 * instance down, and most entry points then return early.
 */
package ad.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ImaAdManager implements AdPlayer {
    private ViewGroup adContainerView = null;
    /**
     * The host player that the VideoAdPlayer methods forward to; destroyAd nulls it, and most
     * forwarding methods and onPlayerPositionChange then return early.
     */
    private MediaPlayerControl playerInterface = null;

    /** Google IMA Ad **/
    private AdDisplayContainer adDisplayContainer;
    private AdsLoader adsLoader;
    /**
     * A raw list of the VideoAdPlayerCallback objects the SDK registers through addCallback;
     * notifyCallbacksWithProgress casts each element back, and ALL_ADS_COMPLETED empties it.
     */
    private List callbacks = null;
    /**
     * Stays null until adsLoadedListener receives the manager from the SDK, so startAd called
     * before then does nothing.
     */
    private AdsManager adsManager;
    private AdsRenderingSettings renderingSettings = null;
    private VideoAdPlayer videoAdPlayer;
    /**
     * Bound to the main looper so SDK setup in loadAdTag runs on the main thread whatever thread the
     * caller uses.
     */
    private Handler handler = null;
    private AdEventListener customListener = null;
    /**
     * Only destroyAd sets this and nothing clears it, so after teardown this instance ignores
     * further requests and a new ad needs a new ImaAdManager.
     */
    private boolean destroyed = false;
    /**
     * Set on LOADED and cleared on ALL_ADS_COMPLETED, on any error and at the start of loadAdTag;
     * isPlayingSimidAd reads it.
     */
    private Ad currentAd = null;
    /**
     * Holds the most recent event of any type so checkAdCancel can report that event's ad when the
     * instance is destroyed.
     */
    private AdEvent lastAdEvent = null;
    /**
     * The latest media info from loadAd; progress, end and error handling read it, and it is never
     * cleared.
     */
    private AdMediaInfo adMediaInfo = null;
    private AdPodInfo adPodInfo = null;
    // 0 disables friendly obstruction handling
    private int playerMode = 1;

    /**
     * Compared case-insensitively in isPlayingSimidAd; while empty, only the ad's ad system
     * decides that check.
     */
    private String adFormat = "";

    public ImaAdManager(int playerMode) {
        callbacks = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
        this.playerMode = playerMode;
    }

    /**
     * Removing before adding keeps each listener registered exactly once on the manager.
     * renderingSettings is already built by then, because loadAdTag builds it before requestAds.
     */
    private final AdsLoader.AdsLoadedListener adsLoadedListener = new AdsLoader.AdsLoadedListener() {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            Log.b("ImaSdk", " onAdsManagerLoaded adsManagerLoadedEvent = "
                    + adsManagerLoadedEvent);
            adsManager = adsManagerLoadedEvent.getAdsManager();
            Log.j("ImaSdk", " onAdsManagerLoaded mAdsManager = "
                    + adsManager);
            adsManager.removeAdErrorListener(adErrorListener);
            adsManager.removeAdEventListener(adEventListener);
            adsManager.addAdErrorListener(adErrorListener);
            adsManager.addAdEventListener(adEventListener);
            // init must come before start, and this manager does not play until startAd calls
            // start on it.
            adsManager.init(renderingSettings);
        }
    };
    private final AdErrorEvent.AdErrorListener adErrorListener =
            new AdErrorEvent.AdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                    Log.c("ImaSdk", "  onAdError "
                            + adErrorEvent.getError() + " isDestroy = " + destroyed + ", adMediaInfo = " + adMediaInfo);
                    // This is cleared before the destroyed check, so isPlayingSimidAd returns
                    // false after any error, even one arriving after teardown.
                    currentAd = null;

                    if(destroyed){
                        return;
                    }

                    // The timeout only stops the player once loadAd has stored media info with a
                    // non-empty URL; every other error code falls through to the listener
                    // unchanged.
                    if(adMediaInfo!=null && adMediaInfo.getUrl()!=null && !adMediaInfo.getUrl().equalsIgnoreCase("")) {
                        AdError err = adErrorEvent.getError();
                        switch (err.getErrorCode()) {
                            case VAST_MEDIA_LOAD_TIMEOUT:
                                if (playerInterface != null) {
                                    playerInterface.stop();
                                    Log.c("ImaSdk", " onAdError VAST_MEDIA_LOAD_TIMEOUT, stop player");
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // The listener is told before destroyAd runs, because destroyAd clears
                    // customListener. Every error ends this instance: destroyAd also reports
                    // onAdCanceled for the last event's ad and releases the loader and manager.
                    if(customListener !=null) {
                        customListener.onAdError(adErrorEvent.getError());
                    }
                    destroyAd();
                }
            };
    private final AdEvent.AdEventListener adEventListener = new AdEvent.AdEventListener() {
        @Override
        public void onAdEvent(AdEvent adEvent) {
            // This is recorded before the switch and the destroyed check, so even events that are
            // not relayed still become the last event.
            lastAdEvent = adEvent;

            switch (adEvent.getType()) {
                case LOADED:
                    final Ad ad = adEvent.getAd();

                    if(ad==null){
                        Log.e("ImaSdk", " onAdEvent = "
                                + adEvent.getType()
                                + " ");
                    } else {
                        String mGetAdWrapperSystems = "";
                        String mGetUniversalAdIds = "";
                        // The wrapper-system and universal-id getters each sit in their own try,
                        // so an exception in either only leaves an empty string in the log and
                        // still lets currentAd be set.
                        try {
                            mGetAdWrapperSystems = Arrays.toString(ad.getAdWrapperSystems());
                        } catch (Exception e) {/** ignore **/}
                        try {
                            mGetUniversalAdIds = Arrays.toString(ad.getUniversalAdIds());
                        } catch (Exception e) {/** ignore **/}

                        Log.b("ImaSdk", " onAdEvent type = "
                                + adEvent.getType()
                                + "\nAdSystem = " + ad.getAdSystem()
                                + "\nAdTitle = " + ad.getTitle()
                                + "\nAdvertiserName = " + ad.getAdvertiserName()
                                + "\nDescription = " + ad.getDescription()
                                + "\nCreativeId = " + ad.getCreativeId()
                                + "\nCreativeAdId = " + ad.getCreativeAdId()
                                + "\nAdId = " + ad.getAdId()
                                + "\nDealId = " + ad.getDealId()
                                + "\nContentType = " + ad.getContentType()
                                + "\nSurveyUrl = " + ad.getSurveyUrl()

                                + "\ngetAdWrapperSystems = " + mGetAdWrapperSystems
                                + "\ngetUniversalAdIds = " + mGetUniversalAdIds
                                + "\ngetUiElements = " + ad.getUiElements()
                                + "\ngetTraffickingParameters = " + ad.getTraffickingParameters()
                                + "\ngetAdData = " + adEvent.getAdData()
                        );
                    }

                    // This runs even when the event carried no ad, leaving currentAd null.
                    currentAd = ad;
                    break;
                case AD_PROGRESS:
                    break;
                case ALL_ADS_COMPLETED:
                    currentAd = null;
                    Log.b("ImaSdk"," onAdEvent = " + adEvent.getType());
                    // With the callbacks cleared, a later onPlayerCompleted sends a simulated
                    // ALL_ADS_COMPLETED to the listener instead of an END to the SDK.
                    callbacks.clear();
                    unregisterAllFriendlyObstructions();
                    break;
                default:
                    Log.e("ImaSdk", " onAdEvent = "
                            + adEvent.getType()
                            + " ");
                    break;
            }

            // The state updates above run even after teardown; only the relay to the listener is
            // suppressed.
            if(destroyed){
                return;
            }

            if(customListener !=null) {
                customListener.onAdEvent(adEvent);
            }
        }
    };

    /**
     * Reports onAdCanceled for the ad of the last recorded event, whatever that event's type was;
     * without a listener, without a last event, or when that event has no type or no ad, it only
     * logs.
     */
    private void checkAdCancel() {
        if(customListener==null){
            Log.c("ImaSdk"," checkAdCancel fail, customImaEventListener is null");
            return;
        }

        AdEvent lastedAdEvent = lastAdEvent;
        if(lastedAdEvent==null){
            Log.c("ImaSdk"," checkAdCancel fail, lastedAdEvent is null");
            return;
        }

        AdEvent.AdEventType adEventType = lastedAdEvent.getType();
        Ad ad = lastAdEvent.getAd();

        if(adEventType==null){
            Log.c("ImaSdk"," checkAdCancel fail, adEventType is null");
            return;
        }

        if(ad==null){
            Log.c("ImaSdk"," checkAdCancel fail, AdEventType.Ad is null");
            return;
        }

        Log.b("ImaSdk"," checkAdCancel response onAdCanceled, ad : "+ad);
        customListener.onAdCanceled(ad);
    }

    @Override
    public void destroyAd() {
        // This must run before customListener is cleared below, because it reports through that
        // listener.
        checkAdCancel();

        // Setting the flag before releasing anything makes callbacks that arrive during teardown
        // return early.
        destroyed = true;

        Log.c("ImaSdk", " destroyAdsManager() , instance = " + this);

        customListener = null;

        // Removing both listeners before destroy keeps any events the manager emits while shutting
        // down from reaching this instance.
        if (adsManager != null) {
            adsManager.removeAdErrorListener(adErrorListener);
            adsManager.removeAdEventListener(adEventListener);
            adsManager.destroy();
            adsManager = null;
            Log.c("ImaSdk", " destroyAdsManager() mAdsManager destroy ");
        }

        playerInterface = null;
        videoAdPlayer = null;

        if (adsLoader != null) {
            adsLoader.removeAdsLoadedListener(adsLoadedListener);
            adsLoader.release();
            adsLoader = null;
        }
    }

    /**
     * Walks the tree depth first and skips children whose class name contains one of three
     * substrings. A leaf view returns a list of itself. For a group, the group is placed once
     * ahead of the first kept child's views. For example, a group holding [SurfaceView, Button]
     * gives [group, Button]. A group with no children, or with only skipped children, gives an
     * empty list and leaves out the group itself.
     */
    private ArrayList collectObstructionViews(View parentView) {
        if (!(parentView instanceof ViewGroup)) {
            ArrayList one = new ArrayList();
            one.add(parentView);
            return one;
        } else {
            ArrayList result = new ArrayList();
            ViewGroup viewGroup = (ViewGroup) parentView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                try {
                    // Class.toString yields "class " plus the full name, so each check matches any
                    // class whose name contains the substring anywhere.
                    if((child.getClass().toString()).contains("MultiPlayer")){
                        continue;
                    }
                    if((child.getClass().toString()).contains("SurfaceRenderView")){
                        continue;
                    }
                    if((child.getClass().toString()).contains("SurfaceView")){
                        continue;
                    }
                } catch (Exception e) {
                    //Ignore
                }

                ArrayList views = new ArrayList();
                // result is empty only before the first kept child is added, so the parent appears
                // at most once, ahead of that child's subtree.
                if (result.isEmpty()) {
                    views.add(parentView);
                }
                views.addAll(collectObstructionViews(child));
                result.addAll(views);
            }
            return result;
        }
    }

    private VideoAdPlayer createVideoAdPlayer() {
        // The adapter is kept in the field as well as returned; destroyAd nulls the field, but the
        // display container keeps whatever reference it was given.
        videoAdPlayer = new VideoAdPlayer() {
            // Set by stopAd and cleared by playAd, so a pauseAd after a stop is ignored until
            // playback starts again.
            private boolean stopped = false;

            @Override
            public void addCallback(final VideoAdPlayerCallback videoAdPlayerCallback) {
                Log.b("ImaSdk", "  VideoAdPlayer addCallback(), videoAdPlayerCallback = "+videoAdPlayerCallback);
                if(callbacks==null){
                    return;
                }
                callbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
                if(destroyed){
                    return;
                }

                if(adMediaInfo==null){
                    return;
                }

                // The media info is stored before the player check, so onAdError can still see the
                // URL when no player is attached.
                ImaAdManager.this.adMediaInfo = adMediaInfo;
                ImaAdManager.this.adPodInfo = adPodInfo;
                Log.b("ImaSdk", "  VideoAdPlayer loadAd adMediaInfo.getUrl() = "
                        + adMediaInfo.getUrl()+", adPodInfo = "+adPodInfo);

                if(playerInterface==null){
                    return;
                }

                // The SDK callbacks hear onLoaded and the current volume before the listener gets
                // the URL; loadAd itself never passes the URL to playerInterface.
                notifyCallbacks(0, adMediaInfo);
                String adUrl = adMediaInfo.getUrl();
                if(customListener !=null) {
                    customListener.onAdUrlReceive(adUrl);
                }
            }

            @Override
            public void pauseAd(AdMediaInfo adMediaInfo) {
                if(destroyed){
                    return;
                }
                Log.b("ImaSdk", "  VideoAdPlayer pauseAd(), playerInterfaceForIMA = "+playerInterface);
                if(playerInterface==null){
                    return;
                }

                if(stopped){
                    return;
                }

                // Callbacks hear onPause before the player pauses; stopAd uses the opposite order,
                // and its code 3 only logs.
                notifyCallbacks(2, adMediaInfo);
                playerInterface.pause();
            }

            @Override
            public void playAd(AdMediaInfo adMediaInfo) {
                if(destroyed){
                    return;
                }
                Log.b("ImaSdk", "  VideoAdPlayer playAd() , adMediaInfo = "+ImaAdManager.this.adMediaInfo);
                if(playerInterface==null){
                    return;
                }
                // Clearing stopped here lets a later pauseAd reach the player again.
                stopped = false;
                notifyCallbacks(1, adMediaInfo);
                playerInterface.start();
            }

            @Override
            public void release() {
                Log.b("ImaSdk", "  VideoAdPlayer release(), playerInterfaceForIMA = "+playerInterface);
                // Code 4 only logs, so release leaves the player and the callback list untouched.
                notifyCallbacks(4, ImaAdManager.this.adMediaInfo);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                Log.b("ImaSdk", "  VideoAdPlayer removeCallback(), videoAdPlayerCallback = "+videoAdPlayerCallback);
                if(callbacks==null){
                    return;
                }
                callbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public void stopAd(AdMediaInfo adMediaInfo) {
                if(destroyed){
                    return;
                }
                Log.b("ImaSdk", "  VideoAdPlayer stopAd(), playerInterfaceForIMA = "+playerInterface);
                if(playerInterface==null){
                    return;
                }
                stopped = true;
                playerInterface.stop();
                notifyCallbacks(3, adMediaInfo);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                if(playerInterface==null||destroyed){
                    VideoProgressUpdate dp = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                    Log.b("ImaSdk", "  VideoAdPlayer getAdProgress(), return VIDEO_TIME_NOT_READY : "+ dp+", playerInterfaceForIMA = "+playerInterface+", isDestroy = "+destroyed);
                    return dp;
                }

                if(ImaAdManager.this.adMediaInfo==null) {
                    VideoProgressUpdate dp = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                    Log.c("ImaSdk", "  VideoAdPlayer getAdProgress(), adMediaInfo is null, return VIDEO_TIME_NOT_READY");
                    return dp;
                }

                // This method has no parameter of that name, so adMediaInfo here is the outer
                // field checked just above.
                String adUrl = adMediaInfo.getUrl();
                if(adUrl == null || adUrl.equalsIgnoreCase("")){
                    VideoProgressUpdate dp = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                    Log.c("ImaSdk", "  VideoAdPlayer getAdProgress(), receiveAdURL : "+adUrl+", return VIDEO_TIME_NOT_READY : "+dp);
                    return dp;
                }

                long duration = playerInterface.getDuration();
                long adPosition = playerInterface.getCurrentPosition();

                if(duration<0) {
                    VideoProgressUpdate dp = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                    Log.b("ImaSdk", "  VideoAdPlayer getAdProgress(), duratin < 0, return VIDEO_TIME_NOT_READY : "+ dp+", duration = "+duration);
                    return dp;
                }

                VideoProgressUpdate dp = new VideoProgressUpdate(adPosition,duration);
                Log.b("ImaSdk","  VideoAdPlayer getAdProgress(), currentPosition = "+adPosition+" duration = "+duration);

                // A position past the duration is clamped to the duration
                if(duration>0&&adPosition>duration){
                    Log.c("ImaSdk", " VideoAdPlayer getAdProgress() adPosition = "+adPosition+", duration = "+duration);
                    return new VideoProgressUpdate(duration,duration);
                } else {
                    return dp;
                }
            }

            @Override
            public int getVolume() {
                if ( playerInterface == null) {
                    return 0;
                } else {
                    // Returns 0 without a player; otherwise the player's volume narrowed to int,
                    // the same conversion notifyCallbacksWithProgress uses for volume reports.
                    int imaVolume = (int)playerInterface.getVolume() ;
                    Log.j("ImaSdk", " ima sdk VideoAdPlayer getVolume = " + imaVolume);
                    return imaVolume;
                }
            }
        };
        return videoAdPlayer;
    }

    /**
     * A null bitrate leaves the SDK's own bitrate choice in place; the media types are fixed
     * whatever the argument.
     */
    private AdsRenderingSettings buildRenderingSettings(Integer bitrate) {
        AdsRenderingSettings settings = ImaSdkFactory.getInstance().createAdsRenderingSettings();

        if (bitrate!=null) {
            settings.setBitrateKbps(bitrate);
        }
        //在這裡開啟imasdk支援hls與MP4
        ArrayList<String> typeLst = new ArrayList<String>();
        typeLst.add("application/x-mpegURL");
        typeLst.add("video/mp4");
        settings.setMimeTypes(typeLst);

        return settings;
    }

    /**
     * Passes no progress update, so code 6 sent through here does nothing.
     */
    private void notifyCallbacks(int virtualEvent, AdMediaInfo adMediaInfo) {
        notifyCallbacksWithProgress(virtualEvent, adMediaInfo, null);
    }

    /**
     * Codes: 0 loaded plus volume, 1 play, 2 pause, 3 stop and 4 release (both log only), 5 ended,
     * 6 progress, 7 volume. With a null or empty list, or an unknown code, nothing is sent.
     */
    private void notifyCallbacksWithProgress(int virtualEvent, AdMediaInfo adMediaInfo, VideoProgressUpdate progressUpdate) {
        if (callbacks == null || callbacks.isEmpty()) {
            return;
        }
        switch (virtualEvent) {
            case 0: // AD_EVENT_LOADED
                if (playerInterface == null) {
                    break;
                }

                for (Object object : callbacks) {
                    // Only addCallback fills the list, so every element is a
                    // VideoAdPlayerCallback.
                    VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback = (VideoAdPlayer.VideoAdPlayerCallback) object;
                    videoAdPlayerCallback.onLoaded(adMediaInfo);
                    // The volume is read again for each callback, so callbacks registered together
                    // can see different values if it changes mid-loop.
                    int imaVolume = (int) playerInterface.getVolume();
                    Log.j("ImaSdk", " onAdEventReceive AD_EVENT_LOADED ，get player volume = " + imaVolume);
                    videoAdPlayerCallback.onVolumeChanged(adMediaInfo, imaVolume);
                }
                break;
            case 1: // AD_EVENT_PLAY
                for (Object object : callbacks) {
                    VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback = (VideoAdPlayer.VideoAdPlayerCallback) object;
                    videoAdPlayerCallback.onPlay(adMediaInfo);
                    Log.j("ImaSdk", " onAdEventReceive AD_EVENT_PLAY ");
                }
                break;
            case 2: // AD_EVENT_PAUSE
                for (Object object : callbacks) {
                    VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback = (VideoAdPlayer.VideoAdPlayerCallback) object;
                    videoAdPlayerCallback.onPause(adMediaInfo);
                    Log.j("ImaSdk", " onAdEventReceive AD_EVENT_PAUSE ");
                }
                break;
            case 3: // AD_EVENT_STOP
                for (Object object : callbacks) {
                    Log.j("ImaSdk", " onAdEventReceive AD_EVENT_STOP ");
                }
                break;
            case 4: // AD_EVENT_RELEASE
                for (Object object : callbacks) {
                    Log.j("ImaSdk", " onAdEventReceive AD_EVENT_RELEASE ");
                }
                break;
            case 5: // AD_EVENT_END
                for (Object object : callbacks) {
                    VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback = (VideoAdPlayer.VideoAdPlayerCallback) object;
                    Log.j("ImaSdk", " onAdEventReceive AD_EVENT_END ");
                    videoAdPlayerCallback.onEnded(adMediaInfo);
                }
                break;
            case 6: // ad progress
                // Progress is dropped unless a non-null update is passed, which only
                // onPlayerPositionChange does.
                if (progressUpdate == null) {
                    break;
                }
                for (Object object : callbacks) {
                    VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback = (VideoAdPlayer.VideoAdPlayerCallback) object;
                    videoAdPlayerCallback.onAdProgress(adMediaInfo, progressUpdate);
                }
                break;
            case 7: // AD_EVENT_VOLUME_PROGRESS_CHANGE
                if (this.playerInterface == null) {
                    break;
                }

                for (Object object : callbacks) {
                    VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback = (VideoAdPlayer.VideoAdPlayerCallback) object;
                    int imaVolume2 = (int) this.playerInterface.getVolume();
                    Log.j("ImaSdk", " onAdEventReceive AD_EVENT_VOLUME_PROGRESS_CHANGE ，get player volume = " + imaVolume2);
                    videoAdPlayerCallback.onVolumeChanged(adMediaInfo, imaVolume2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers every view gathered from the container's parent, except the container itself, as
     * an obstruction with purpose 0 and reason "player ui". A null parent becomes a list holding
     * null, and the equals call then throws; that exception is caught here, so nothing more is
     * registered.
     */
    private void registerFriendlyObstructions(ViewGroup container) {
        if(playerMode == 0){
            return;
        }

        try {
            ArrayList views = collectObstructionViews((ViewGroup) container.getParent());
            for (Object object : views) {
                View view = (View) object;
                // The container is passed to createAdDisplayContainer as the ad's own view, so it
                // is not registered as covering itself.
                if(view.equals(container)){
                    continue;
                }
                ObstructionInfo friendlyObstruction = new ObstructionInfo(
                        0,
                        "player ui",
                        view
                );
                adDisplayContainer.registerFriendlyObstruction(friendlyObstruction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestAds(final String URL) {
        if(destroyed){
            return;
        }
        AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
        request.setAdTagUrl(URL);

        // Content progress is always the same fixed 0 of 0 object, whenever the SDK asks.
        final VideoProgressUpdate pro = new VideoProgressUpdate(0L, 0L);
        ContentProgressProvider contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                return pro;
            }
        };
        request.setContentProgressProvider(contentProgressProvider);
        try {
            // The flag is checked again right before the request.
            if(destroyed){
                Log.c("ImaSdk", "  block mAdsLoader.requestAds: "+URL +", isDestroy = "+destroyed);
                return;
            }
            Log.c("ImaSdk", "  mAdsLoader.requestAds: "+URL);
            adsLoader.requestAds(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.c("ImaSdk", " requestAds Exception : "+e.getMessage());
            try {
                AdErrorEvent adErrorEvent = new AdErrorEvent() {
                    @Override
                    public AdError getError() {
                        // Each call builds a new AdError whose message carries the caught
                        // exception's message.
                        return new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.INTERNAL_ERROR, " requestAds Exception : " + e.getMessage());
                    }

                    @Override
                    public Object getUserRequestContext() {
                        return null;
                    }
                };
                Log.c("ImaSdk", "  callback onAdError" + adErrorEvent.getError().getMessage());
                adErrorListener.onAdError(adErrorEvent);
            } catch (Exception e2) {
                Log.c("ImaSdk", "  IMA SDK Exception WTF e : " +e2.getMessage());
                e2.printStackTrace();
                adErrorListener.onAdError(null);
            }
        }
    }

    /**
     * Like registration, this does nothing in player mode 0; any exception from the container is
     * logged and swallowed.
     */
    private void unregisterAllFriendlyObstructions() {
        if(playerMode == 0){
            return;
        }

        try {
            Log.b("ImaSdk"," registerVideoControlsOverlay unregisterAllFriendlyObstructions ");
            adDisplayContainer.unregisterAllFriendlyObstructions();
        } catch (Exception e) {
            Log.c("ImaSdk"," unregisterAllVideoControlsOverlays exception e : "+e.getMessage());
        }

    }

    @Override
    public boolean isPlayingSimidAd() {
        // Without a loaded ad this returns false even when adFormat is "interactive".
        if (currentAd == null) {
            return false;
        }
        if (adFormat.equalsIgnoreCase("interactive")) {
            return true;
        }

        // Any other format falls back to comparing the ad's ad system, ignoring case, with one
        // fixed name.
        String adSystem = currentAd.getAdSystem();
        return adSystem.equalsIgnoreCase("LiTV_interactive");
    }

    /**
     * With SDK callbacks present, code 5 sends onEnded with the stored media info. Without them, a
     * synthetic ALL_ADS_COMPLETED goes straight to the listener, bypassing adEventListener, so
     * lastAdEvent, currentAd and the obstructions stay as they are.
     */
    @Override
    public void onPlayerCompleted() {
        if (destroyed) {
            Log.c("ImaSdk", "  onPlayerCompleted fail, sdk handler is destroyed ");
            return;
        }
        if (callbacks == null||callbacks.isEmpty()) {
            Log.c("ImaSdk", "  onPlayerCompleted but google ad player callback is null or empty , simulate ALL_ADS_COMPLETED event");
            if(this.customListener !=null) {
                // The synthetic event carries no ad and no ad data.
                AdEvent adEvent = new AdEvent(){
                    @Override
                    public AdEventType getType() {
                        return AdEventType.ALL_ADS_COMPLETED;
                    }

                    @Override
                    public Ad getAd() {
                        return null;
                    }

                    @Override
                    public Map getAdData() {
                        return null;
                    }
                };
                customListener.onAdEvent(adEvent);
            }
            return;
        }
        notifyCallbacks(5, adMediaInfo);
    }

    @Override
    public void startAd() {
        if(destroyed){
            return;
        }


        // Calling this before the manager has loaded is a silent no-op; it is not queued.
        if(adsManager!=null){
            adsManager.start();
        }
    }

    @Override
    public void loadAdTag(final Context context, final String adTagUrl, String adFormat, Integer bitrate, final ViewGroup container, final MediaPlayerControl player, final AdEventListener listener) {
        // currentAd and adFormat change before validation, so even a rejected call clears the
        // current ad and replaces the format.
        this.currentAd = null;
        this.adFormat = adFormat;

        if (context == null) {
            throw new IllegalArgumentException(" IllegalArgumentException : context is null");
        }

        if (listener == null) {
            throw new IllegalArgumentException(" IllegalArgumentException : CustomImaEventListener is null");
        }

        if (adTagUrl == null||adTagUrl.equalsIgnoreCase("")) {
            throw new IllegalArgumentException(" IllegalArgumentException : adTagUrl is null or empty string < " + adTagUrl + " >");
        }

        // These are stored synchronously, so the listener and player are in place before the
        // posted setup runs.
        adContainerView = container;
        playerInterface = player;
        this.customListener = listener;

        // If destroyAd runs before this task executes, the whole setup is skipped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                final ImaSdkSettings imaSDKSet = ImaSdkFactory.getInstance().createImaSdkSettings();
                imaSDKSet.setLanguage("zh_tw");
                Log.e("ImaSdk", " loadAd tag url = "+ adTagUrl);

                // createVideoAdPlayer also stores the adapter in videoAdPlayer, which the
                // container now drives.
                adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(container, createVideoAdPlayer());
                adsLoader = ImaSdkFactory.getInstance().createAdsLoader(context,imaSDKSet, adDisplayContainer);

                // Removing before adding keeps each listener registered exactly once on the
                // loader.
                adsLoader.removeAdsLoadedListener(adsLoadedListener);
                adsLoader.addAdsLoadedListener(adsLoadedListener);

                adsLoader.removeAdErrorListener(adErrorListener);
                adsLoader.addAdErrorListener(adErrorListener);
                // Rendering settings are built before requestAds, because adsLoadedListener passes
                // them to init.
                renderingSettings = buildRenderingSettings(bitrate);
                // Obstructions are registered before the ad request goes out.
                registerFriendlyObstructions(container);
                requestAds(adTagUrl);
            }
        });
    }

    @Override
    public void onPlayerPositionChange(long position) {
        if (this.playerInterface == null) {
            return;
        }

        // The duration is read again from the player on each call and sent with the stored media
        // info as code 6; after destroyAd the null player makes this return early.
        VideoProgressUpdate progressUpdate = new VideoProgressUpdate(position, this.playerInterface.getDuration());
        notifyCallbacksWithProgress(6, this.adMediaInfo, progressUpdate);
    }


}
