package com.normedex.lib.data.ad.liad3;

import lineup.ChannelLineup;

import ad.player.AdPlayer;
import ad.player.ImaAdManager;
import ad.player.MediaPlayerControl;

import ad.url.AdUrlsReplaceUtils;
import ad.url.AdUrlsReplacer;

import adid.AdIdUtils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import app.adreport.AdTracker;
import app.adreport.DebugReportApi;

import app.config2.DataObject;
import app.config2.LoadHandler;
import app.config2.PuidHandler;

import app.error.ServiceError;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.gson.internal.LinkedTreeMap;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.data.ad.liad3.obj.LiAds3DTO;
import com.normedex.lib.data.ad.liad3.obj.LiAdsAdScheduledTime;
import com.normedex.lib.data.ad.liad3.obj.PartObjDTO;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetURLsNoAuth;
import com.normedex.lib.utils.Log;

import device.info2.AdvertisingIdFetcher;
import device.info2.UserAgentProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

/**
 * Until setLiAds succeeds, liAds3DTO is null, so the load methods return early or report
 * completion at once. The host must pass player callbacks (prepared, complete, error, position,
 * seek) back in, because those callbacks are what move the ad chain forward.
 */
public class LiAds3Handler implements ILiadsHandler {

    private static final String TAG = "LiAdsV3";
    private static final int MAX_RATIO = 10;
    private static final int MIN_RATIO = 1;
    private LiAds3DTO liAds3DTO;
    /**
     * Set only through setCrazyMidrollHouseAd, and only when a mid-roll detector exists. When
     * true, loadMidRoll plays a synthetic part built from rotating house-ad element ids instead of
     * the configured mid-roll part.
     */
    private boolean isCrazyMidrollHouseAd;
    /**
     * Sets how many house-ad id groups each crazy mid-roll takes from the front of
     * originalHouseAdElementId. The groups taken are rotated to the back. For example, [A,B,C]
     * gives slots A and B and leaves the list as [C,A,B].
     */
    private static final int CRAZY_MIDROLL_HOUSE_AD_CONTINUE_PLAY_COUNT = 2;
    /**
     * Holds the house-ad element id groups captured in setLiAds before any asset override.
     * loadMidRoll rotates this list in place, so successive crazy mid-rolls cycle through it.
     */
    private final ArrayList<ArrayList<String>> originalHouseAdElementId = new ArrayList<>();
    private final boolean isReportFlurry = true;
    /**
     * Set to true only in onActivityDestroy and never cleared anywhere in this class. Once set,
     * setLiAds, onPlayerPrepared, loadNextAd, loadNextSlot and the IMA load path all return
     * without doing anything.
     */
    private boolean isActivityDestroy = false;
    private boolean isEnableUI = false;
    /**
     * A null or empty value makes loadIMA use the platform user agent for macro replacement.
     */
    private String customUserAgent = "";
    private String deviceId = "";
    /**
     * When true, setLiAds swaps the configuration it was given for one read from a bundled JSON
     * asset. The swap happens after the house-ad ids are captured, so those ids still come from
     * the configuration passed in.
     */
    private boolean isLoadAssetLiAds = false;
    /**
     * Holds one debug report per ad. It is created lazily by the IMA callbacks and dropped at the
     * start of every loadNextAd, so between ads the getter below returns null.
     */
    private DebugReportApi.DebugReport.DebugReportBuilder currentReportDebugPostParamBuilder = null;
    /**
     * Creates the builder on first use so that LOADED and onAdUrlReceive, whichever runs first,
     * fill fields of the same builder.
     */
    private DebugReportApi.DebugReport.DebugReportBuilder createReportDebugBuilderIfItNeed() {
        if (currentReportDebugPostParamBuilder == null) {
            currentReportDebugPostParamBuilder = new DebugReportApi.DebugReport.DebugReportBuilder();
        }
        return currentReportDebugPostParamBuilder;
    }
    /**
     * Called from loadNextAd so that debug fields from one ad never leak into the report of the
     * next ad.
     */
    private void cleanReportDebugBuilder() {
        currentReportDebugPostParamBuilder = null;
    }

    @Override
    public DebugReportApi.DebugReport.DebugReportBuilder getReportDebugPostParamObjectBuilder() {
        if (currentReportDebugPostParamBuilder == null) {
            return null;
        }
        return currentReportDebugPostParamBuilder;
    }

    /**
     * Cached after the first successful fetch in loadGoogleIdBeforeLoadIMA. A failed fetch leaves
     * it null, so the next IMA ad tries to fetch again.
     */
    private AdvertisingIdFetcher.AdvertisingIdInfo advertisingIdClientInfo = null;
    /**
     * Holds the IMA ad manager, which loadIMA replaces with a fresh instance for every IMA ad. It
     * is destroyed and nulled by resetLiAdsData and onActivityDestroy.
     */
    private AdPlayer imaSdkHandler = null;
    /**
     * Must be set through setLogTool before any load method runs, because loadPreRoll,
     * loadMidRoll, loadPostRoll and the house-video failure path call it without a null check. The
     * onReport* helpers do guard against null.
     */
    private AdTracker reportHandler = null;
    /**
     * Either injected through setAdMacroReplaceUtils or created by loadIMA on the first IMA ad.
     * After that the same instance is reused, and only its user agent, device id, advertising id
     * and puid are set again for each ad.
     */
    private AdUrlsReplacer iAdUrlsReplaceUtils = null;
    /**
     * True from a load*Roll call until onRollFinish ends the break or forceStopAd runs. Player
     * callbacks use it to decide whether an event belongs to an ad or to content.
     */
    private boolean isPlayingAd = false;
    /**
     * Holds the ad being loaded or shown. The IMA callbacks, the dedupe checks and the reports all
     * read it.
     */
    private AdObjectDTO currentPlayingAd = null;
    private OnAdEventListener onAdEventListener = null;
    private OnAdClickThoughListener onAdClickThoughListener = null;
    /**
     * Passed to every slot getter constructor. The handler itself only stores it.
     */
    private boolean isPlayAdsFromGetURLs = false;
    private String assetIdForLog = "";
    private RelativeLayout adUiContainerForIMA = null;
    private MediaPlayerControl playerInterfaceForIMA = null;
    /**
     * Identifies the current break as set by the load methods: 0 jingle, 1 pre-roll, 2 mid-roll, 3
     * post-roll. onRollFinish switches on this value and the host listener receives it.
     */
    private int triggerEventType = 1;
    /**
     * Holds either a LiAdsMidRollDetector fed by setMidRollTimeCodes or a schedule detector built
     * by setAdScheduledTimes. Each setter replaces the other's detector, and resetLiAdsData clears
     * it.
     */
    private ILiAdsMidRollEventDetector midRollDetector = null;
    /**
     * Holds the wall-clock ad windows. When this list is non-empty the channel is treated as
     * schedule-driven: seeks are ignored, breaks can be cut at the window edge, and breaks can be
     * extended from the content pool.
     */
    private ArrayList<LiAdsAdScheduledTime> adScheduledTimes = null;
    /**
     * Exists only for a mid-roll started by the schedule listener. isBreakAdFlowByAdScheduledTime
     * and onRollFinish use it to bound that break by the window's duration instead of by the wall
     * clock.
     */
    private MidRollAdFlowTimeCounter midRollAdFlowTimeCounter = null;

    /**
     * Holds the slot whose ads are being tried. loadNextAd pops ads from it, and onPlayerPrepared
     * or onInStreamImageAdStart mark it successful.
     */
    private LiAdsPartObjectElementSlot currentSlot = null;
    /**
     * Supplies the slots of the part now playing. It also stores the ads already played in this
     * break, which the duplicate checks read.
     */
    private LiAdsPartObjectElementSlotGetter currentRollSlotGetter = null;
    private LiAdsPartObjectElementSlotGetter commAdSlotGetter = null;
    private LiAdsPartObjectElementSlotGetter houseAdSlotGetter = null;
    private LiAdsPartObjectElementSlotGetter contentPoolSlotGetter = null;
    private LiAdsPartObjectElementSlotGetter exitAdSlotGetter = null;
    private LiAdsPartObjectElementSlotGetter pauseAdSlotGetter = null;
    private LiAdsPartObjectElementSlotGetter logoTR = null;
    private LiAdsPartObjectElementSlotGetter logoBR = null;
    private LiAdsPartObjectElementSlotGetter logoTL = null;
    private LiAdsPartObjectElementSlotGetter logoBL = null;
    /**
     * The default applies until setLiAds or setBitrate supplies a real value. The value is passed
     * to the IMA SDK on each loadAdTag call.
     */
    private int playerLastedBitrate = 9999;
    /**
     * Bound to the main looper. It runs the polling that ends zero-duration image ads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The client keeping fields are stored for the host to resume content after a break. This
     * class only reads and writes them through the keeping getters and setters.
     */
    private String clientKeepingContentURL = "";
    private long clientKeepingContentPosition = 0;
    private Object clientKeepingObject = null;

    /**
     * Holds the last content position, set to -1 by resetLiAdsData. It is sent to the host in
     * onAllAdsComplete so content can resume there.
     */
    private long lastedContentPosition = 0;
    private LiAdsInStreamLiTVHouseVideoAdCountDownUIHandler videoAdCountDownUIHandler = null;
    /**
     * The three deprecated fields drive the polling fallback in onPlayerPositionChange, used when
     * a schedule exists but no detector was built.
     */
    @Deprecated
    private long lastedPositionForDetectAdSchedule = 0;
    @Deprecated
    private long triggerDetectAdSchedulePositionCounter = 0;
    @Deprecated
    private boolean isDoNotCountTriggerDetectAdSchedulePositionCounter = false;
    private String detectedIp = "";
    private LiAdsInStreamImageAdHandler liAdsInStreamImageAdHandler = null;
    private LiAdsLogoHandler liAdsLogoHandler = null;
    private LiAdsPauseBannerHandler liAdsPauseBannerHandler = null;
    /**
     * Holds image base URLs set by initPicsURLs or initAdContainer. Without them no in-stream
     * image handler can be created, and image ads are skipped.
     */
    private String[] picsURLs = null;
    private LiAds3HandlerDebugLogListener debugLogListener = null;

    @Override
    public void setAdMacroReplaceUtils(AdUrlsReplacer replaceUtils) {
        iAdUrlsReplaceUtils = replaceUtils;
    }

    @Override
    public void setLiAds(boolean isPlayAdsFromTVRG, String litvAssetId, int bitrate, LinkedTreeMap<String, Object> maps, RelativeLayout adUIContainer, MediaPlayerControl controller, OnAdEventListener onAdEventListener) {
        resetLiAdsData();
        if (maps == null || maps.isEmpty()) {
            onAdEventListener.onLoadLiAdError("ERR0x0001001", "LiAdsMetaError, LiAds object null");
            return;
        }
        LiAds3DTO liAds3DTO = LiAds3DTO.convertLinkedTreeMapToLiAds3DTO(maps);
        if (liAds3DTO == null) {
            onAdEventListener.onLoadLiAdError("ERR0x0001001", "LiAdsMetaError, LiAds object null");
            return;
        }
        setLiAds(isPlayAdsFromTVRG, litvAssetId, bitrate, liAds3DTO, adUIContainer, controller, onAdEventListener);
    }

    @Override
    public void setLineupForReplaceLogo(ChannelLineup lineup) {
        sql_channel_lineup = lineup;
    }

    @Override
    public void setLogTool(AdTracker logTool) {
        reportHandler = logTool;
        reportHandler.setDebugMode(true);
    }

    @Override
    public void setLiAds(boolean isPlayAdsFromTVRG, String litvAssetId, int bitrate, LiAds3DTO liAds3DTO, RelativeLayout adUIContainer, MediaPlayerControl controller, OnAdEventListener onAdEventListener) {
        // Runs before validation, so even a rejected call tears down the previous session's IMA
        // ad, logos, timers and configuration.
        resetLiAdsData();

        Log.c(TAG, "setLiAds getURLsPlayAd = " + isPlayAdsFromTVRG + ", litvAssetId = " + litvAssetId);
        if (onAdEventListener == null) {
            Log.c(TAG, " onAdEventLisener is null");
            throw new IllegalArgumentException(" IllegalArgumentException : OnAdEventListener = null ");
        }

        this.onAdEventListener = onAdEventListener;

        if (adUIContainer == null) {
            Log.c(TAG, " adUiContainerForIMA is null");
            onAdEventListener.onLoadLiAdError("ERR0x0001005", "LiAdsProgrammerError, IMA adUiContainer is null");
            return;
        }

        if (controller == null) {
            Log.c(TAG, " playerInterfaceForIMA is null");
            onAdEventListener.onLoadLiAdError("ERR0x0001006", "LiAdsProgrammerError, player interface is null");
            return;
        }

        if (liAds3DTO == null) {
            Log.c(TAG, " liads is null");
            this.onAdEventListener = onAdEventListener;
            onAdEventListener.onLoadLiAdError("ERR0x0001001", "LiAdsMetaError, LiAds object null");
            return;
        }

        // After destroy the call returns without notifying the listener.
        if (isActivityDestroy) {
            Log.c(TAG, " setLiAds fail, isActivityDestroy = false");
            return;
        }

        if (adUIContainer.getContext() == null) {
            onAdEventListener.onLoadLiAdError("ERR0x0000715", "context is null");
            return;
        }

        // Assigned only after every check has passed, so a rejected call leaves liAds3DTO null
        // from the reset.
        this.liAds3DTO = liAds3DTO;

        {
            // Best effort: if reportHandler is null, or reading the puid fails, the exception is
            // swallowed and setup continues.
            try {
                String puid = new PuidHandler(adUIContainer.getContext()).getLocalPuid();
                Log.e(TAG, " setLocal puid for report, puid = " + puid);
                reportHandler.setPuid(puid);
            } catch (Exception e) {
            }
        }

        // Snapshots the house-ad id groups for crazy mid-roll rotation. A missing house-ad part
        // throws, the exception is swallowed, and the snapshot stays empty.
        try {
            PartObjDTO houseAdPart = this.liAds3DTO.getHouseAd();
            ArrayList<ArrayList<String>> adClipsTmp = new ArrayList<>(houseAdPart.getElementIds());
            originalHouseAdElementId.clear();
            for (int i = 0; i < adClipsTmp.size(); i++) {
                if (adClipsTmp.size() > 0) {
                    ArrayList<String> pop = adClipsTmp.get(i);
                    Log.b(TAG, " pop = " + pop);
                    originalHouseAdElementId.add(pop);
                }
            }
        } catch (Exception e) {
        }

        // for test load local liad
        if (isLoadAssetLiAds) {
            Log.c(TAG, " load asset liads !!");
            this.liAds3DTO = LiAds3DTO.getLiAdsLocalJsonFileFromAsset(adUIContainer.getContext(), "liadv3.json");
        }

        // Runs on whichever DTO ends up in use, including the asset replacement.
        this.liAds3DTO.initPartObjType();
        lastedPositionForDetectAdSchedule = 0;
        triggerDetectAdSchedulePositionCounter = 0;
        isDoNotCountTriggerDetectAdSchedulePositionCounter = false;
        isPlayingAd = false;
        this.playerLastedBitrate = bitrate;
        this.isPlayAdsFromGetURLs = isPlayAdsFromTVRG;
        this.onAdEventListener = onAdEventListener;
        this.assetIdForLog = litvAssetId;

        {
            // for report
            if (reportHandler != null) {
                reportHandler.setAssetId(litvAssetId);
                reportHandler.setDeviceType(getDeviceType());
            }
        }

        this.adUiContainerForIMA = adUIContainer;
        this.playerInterfaceForIMA = controller;

        // A placeholder instance; loadIMA destroys it and builds a new one when the first IMA ad
        // loads.
        imaSdkHandler = new ImaAdManager(0);

        midRollAdFlowTimeCounter = null;

        // Builds the image handler now only if image URLs are already known. Otherwise
        // loadLiTVImageAd builds it when the first image ad loads.
        if (liAdsInStreamImageAdHandler == null) {
            if (picsURLs != null && picsURLs.length > 0) {
                liAdsInStreamImageAdHandler = new LiAdsInStreamImageAdHandler(picsURLs, adUiContainerForIMA);
                liAdsInStreamImageAdHandler.setEnableCountDownTimeUI(isEnableUI);
                liAdsInStreamImageAdHandler.setEnableClickThoughUI(isEnableUI);
            }
        }
    }


    /**
     * The time-code detector's callback. Mid-rolls started here get no flow counter, so their
     * length is bounded by the slots and by the schedule checks, not by a timer.
     */
    private final ILiAdsMidRollEventDetector.OnMidRollListener<Long> onMidRollListener = new ILiAdsMidRollEventDetector.OnMidRollListener<Long>() {
        @Override
        public void onMidRoll(int triggerEventType, Long liAdsMidRollTriggerTimecode) {
            Log.c(TAG, " onMidroll by timeCode");
            playerInterfaceForIMA.getCurrentPosition();
            loadMidRoll();
        }

        @Override
        public void timeLeftToCallMidroll(long timeLeftSec) {

        }
    };

    /**
     * The schedule detector's callback. It creates and starts the counter before loading, so that
     * isBreakAdFlowByAdScheduledTime and onRollFinish measure the break against this window's
     * duration in seconds.
     */
    private final ILiAdsMidRollEventDetector.OnMidRollListener<LiAdsAdScheduledTime> onLiAdsScheduleMidRollListener = new ILiAdsMidRollEventDetector.OnMidRollListener<LiAdsAdScheduledTime>() {
        @Override
        public void onMidRoll(int triggerEventType, LiAdsAdScheduledTime liAdsMidRollTriggerTimecode) {
            Log.c(TAG, " onMidroll by adScheduleTimeCode , " + liAdsMidRollTriggerTimecode.getAdTimecode() + ", " + liAdsMidRollTriggerTimecode.getAdTimeCodeDuration());
            midRollAdFlowTimeCounter = new MidRollAdFlowTimeCounter(liAdsMidRollTriggerTimecode);
            midRollAdFlowTimeCounter.start();
            loadMidRoll();
        }

        @Override
        public void timeLeftToCallMidroll(long timeLeftSec) {

        }
    };

    /**
     * Polls once a second while a zero-duration house image is shown, and completes the image when
     * the break time runs out. Each removeCallbacks before postDelayed keeps at most one pending
     * copy of the runnable.
     */
    private final Runnable detectCurrentTimeForCutLiTVNoDurationImageAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (midRollAdFlowTimeCounter != null) {
                // mid-roll counter exists: end the image ad once its duration is up

                if (midRollAdFlowTimeCounter.isTimesUp()) {
                    mHandler.removeCallbacks(detectCurrentTimeForCutLiTVNoDurationImageAdRunnable);
                    onInStreamImageAdComplete();

                } else {
                    mHandler.removeCallbacks(detectCurrentTimeForCutLiTVNoDurationImageAdRunnable);
                    mHandler.postDelayed(detectCurrentTimeForCutLiTVNoDurationImageAdRunnable, 1000);
                }

            } else {
                // no counter: end the image ad once the current time leaves the ad schedule range
                if (isInAdScheduledTimeRange()) {

                    mHandler.removeCallbacks(detectCurrentTimeForCutLiTVNoDurationImageAdRunnable);
                    mHandler.postDelayed(detectCurrentTimeForCutLiTVNoDurationImageAdRunnable, 1000);

                } else {
                    mHandler.removeCallbacks(detectCurrentTimeForCutLiTVNoDurationImageAdRunnable);
                    onInStreamImageAdComplete();

                }
            }
        }
    };


    private final AdPlayer.AdEventListener customImaEventListener = new AdPlayer.AdEventListener() {
        @Override
        public void onAdCanceled(Ad ad) {
            Log.c(TAG, " onAdCanceled " + ad);
        }

        @Override
        public void onAdError(AdError adError) {
            Log.c("ImaSdk", " IMA Event : onAdError() : (" + adError.getErrorCode() + ", " + adError.getMessage() + ")");
            // VAST asset not found, empty VAST response and unknown ad response count as "no ad".
            // They are reported as no-ad and the chain moves on without sending onSingleAdError to
            // the host.
            switch (adError.getErrorCode()) {
                case VAST_ASSET_NOT_FOUND:
                case VAST_EMPTY_RESPONSE:
                case UNKNOWN_AD_RESPONSE:
                    Log.c(TAG, " ImaSdk onAdError (" + adError.getErrorCode() + ", " + adError.getMessage() + ") , modify to NoAd event");
                    onReportThirdPartyAdNoAd(currentPlayingAd);
                    loadSingleAdListener.onNoAd(currentPlayingAd);
                    break;
                default:
                    // Error number 303 is also treated as no-ad. Every other code is reported as
                    // an error, and the host gets onSingleAdError before the chain moves on.
                    AdError.AdErrorCode error = adError.getErrorCode();
                    if (error.getErrorNumber() == 303) {
                        Log.c(TAG, " ImaSdk onAdError (" + error.getErrorNumber() + ", " + adError.getMessage() + ") , modify to NoAd event");
                        onReportThirdPartyAdNoAd(currentPlayingAd);
                        loadSingleAdListener.onNoAd(currentPlayingAd);
                    } else {
                        Log.c(TAG, " ImaSdk onAdError (" + error.getErrorNumber() + ", " + adError.getMessage() + ")");
                        onReportError(currentPlayingAd, error.getErrorNumber() + "");
                        loadSingleAdListener.onError(currentPlayingAd, adError.getErrorCode() + "", adError.getMessage());
                    }
                    break;
            }
        }

        @Override
        public void onAdEvent(AdEvent event) {
            Ad ad = event.getAd();
            switch (event.getType()) {
                // Builds the dedupe key "adId##creativeId" from the served ad, replacing the space
                // id that loadSingleAd set earlier.
                case LOADED:
                    if (ad != null && currentPlayingAd != null) {
                        String adId = ad.getAdId() + "##" + ad.getCreativeId();
                        Log.b(TAG, " IMA Event : " + "LOADED, setAdIdForDetectDuplicateAd (" + adId + ")");
                        currentPlayingAd.setAdIdForDetectDuplicateAd(adId);
                    }

                    if (currentPlayingAd == null) {
                        break;
                    }
                    // The merged id string is used only for the debug log and listener.
                    String mergeAdIdsAndCreativeId = AdIdUtils.INSTANCE.mergeAdIdAndCreativeIds(currentPlayingAd.getAdIdForDetectDuplicateAd(), currentRollSlotGetter.getAlreadyImpressionImaAdIdMergeCreativeIds());
                    printDebugLog(mergeAdIdsAndCreativeId);

                    boolean isDuplicateAd = false;
                    // An ad counts as a duplicate when the roll getter already holds the same key
                    // from an ad played earlier in this break.
                    if (currentPlayingAd != null && currentRollSlotGetter != null) {
                        isDuplicateAd = currentRollSlotGetter.isDuplicateAd(currentPlayingAd.getAdIdForDetectDuplicateAd());

                    }
                    // A duplicate is never started. The IMA ad is destroyed, the duplicate is
                    // reported, and the next ad is tried.
                    if (isDuplicateAd) {
                        Log.c(TAG, " Ima Event : LOADED, adId duplicate : " + currentPlayingAd.getAdIdForDetectDuplicateAd());

                        {
                            // cancel
                            imaSdkHandler.destroyAd();
                        }

                        onReportDuplicateAd(currentPlayingAd);
                        loadNextAd();

                    } else {
                        // Debug report fields are best effort; any failure here must not stop
                        // playback.
                        try {

                            createReportDebugBuilderIfItNeed()
                                    .setDataUrl(currentPlayingAd.getSchema())
                                    .setUnitId(currentPlayingAd.getUnitId())
                                    .setAdSystem(ad.getAdSystem())
                                    .setDuration((int) ad.getDuration());
                        } catch (Exception e) {
                            // for debug report data ignore
                        }

                        // Reports the serve and then starts the ad. The impression is reported
                        // only later, on STARTED.
                        onReportThirdPartyAdServe(currentPlayingAd);
                        imaSdkHandler.startAd();
                    }
                    break;
                case STARTED:
                    onReportThirdPartyAdImpression(currentPlayingAd);
                    break;
                case CLICKED:
                    onReportThirdPartyAdClick(currentPlayingAd);
                    break;
                // ALL_ADS_COMPLETED is the only IMA event that advances the chain. COMPLETED is
                // only reported, because one tag can contain several ads.
                case ALL_ADS_COMPLETED:
                    imaSdkHandler.destroyAd();
                    loadNextAd();
                    break;
                case COMPLETED:
                    onReportThirdPartyAdCompleted(currentPlayingAd);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onAdUrlReceive(String adValue) {

            if (isActivityDestroy) {
                Log.c("ImaSdk", " IMA Event : " + "onAdUrlReceive() url : " + adValue + ", but isActivityDestroy = " + isActivityDestroy);
                return;
            }

            try {
                createReportDebugBuilderIfItNeed().setMediaUrl(adValue);
            } catch (Exception e) {
                // for debug report data ignore
            }

            Log.b("ImaSdk", " IMA Event : " + "onAdUrlReceive() url : " + adValue);
            loadSingleAdListener.onAdLoaded(currentPlayingAd.getUnitId(), adValue, currentPlayingAd);
        }


    };


    /**
     * Set by setLineupForReplaceLogo. When it is null, every lineup lookup returns null and only
     * configured logos are used.
     */
    ChannelLineup sql_channel_lineup = null;

    /**
     * Replaces the configuration's content pool with a one-element part holding a zero-duration
     * house image, and adds that element to the element map under its own id. Any content pool the
     * configuration had is overwritten.
     */
    private void createFakeImageContentPool() {
        PartObjDTO fakeContentPoolPart = new PartObjDTO();
        fakeContentPoolPart.setElementSampling(0);
        fakeContentPoolPart.setAdObjSampling(new int[]{0});
        fakeContentPoolPart.setPartObjType("content_pool");
        LinkedTreeMap<String, AdObjectDTO> elements = liAds3DTO.getElements();
        AdObjectDTO fakeImageAd = new AdObjectDTO();
        fakeImageAd.setDuration(0);
        fakeImageAd.setSchema(AdObjectDTO.SCHEMA_LITV);
        fakeImageAd.setMediaType(AdObjectDTO.MEDIA_TYPE_IMAGE);
        fakeImageAd.setData("http://www.drugisvet.com/wp-content/uploads/2011/09/blokada_tv.jpg");
        fakeImageAd.setSpaceId("ClientRDTestingContentPoolImageBecauseServerContentPoolIsEmpty");
        fakeImageAd.setUnitId("ClientRDTestingContentPoolImageBecauseServerContentPoolIsEmpty");
        fakeImageAd.setUsers("Pay");
        fakeImageAd.setId("ClientRDTestingContentPoolImageBecauseServerContentPoolIsEmpty");
        elements.put("ClientRDTestingContentPoolImageBecauseServerContentPoolIsEmpty", fakeImageAd);
        liAds3DTO.setElements(elements);
        ArrayList<String> fakeElementId = new ArrayList<>();
        fakeElementId.add("ClientRDTestingContentPoolImageBecauseServerContentPoolIsEmpty");
        ArrayList<ArrayList<String>> fakeElementIds = new ArrayList<>();
        fakeElementIds.add(fakeElementId);
        fakeContentPoolPart.setElementIds(fakeElementIds);
        liAds3DTO.setContentPool(fakeContentPoolPart);
    }

    /**
     * Returns null when either the file name or the channel name is null or empty. Otherwise the
     * space id is "sqlite_logo_" + position + "_" + channel, for example "sqlite_logo_TL_News".
     */
    private AdObjectDTO createSQLiteLogo(String position, String sqliteLogoFileName, String channelName) {

        if (sqliteLogoFileName == null || sqliteLogoFileName.equalsIgnoreCase("")) {
            Log.c(TAG, " merge sqlite logo createSQLiteLogo fail, sqliteLogoFileName is null or empty, sqliteLogoFileName = " + sqliteLogoFileName);
            return null;
        }

        if (channelName == null || channelName.equalsIgnoreCase("")) {
            Log.c(TAG, " merge sqlite logo createSQLiteLogo fail, channelName is null or empty, channelName = " + channelName);
            return null;
        }

        AdObjectDTO sqliteLogo = new AdObjectDTO();
        sqliteLogo.setSpaceId("sqlite_logo_" + position + "_" + channelName);
        sqliteLogo.setDuration(0);
        sqliteLogo.setPosition(position);
        sqliteLogo.setMediaType(AdObjectDTO.MEDIA_TYPE_IMAGE);
        sqliteLogo.setSchema(AdObjectDTO.SCHEMA_LITV);
        sqliteLogo.setData(sqliteLogoFileName);
        Log.b(TAG, " merge sqlite logo createSQLiteLogo success = " + sqliteLogo.getSpaceId());
        return sqliteLogo;
    }

    /**
     * Collects lineup logos in TL, BL, TR, BR order. It returns null, not an empty list, when no
     * position has a logo.
     */
    private ArrayList<AdObjectDTO> createSQLiteLogoNewList() {
        ArrayList<AdObjectDTO> sqliteLogoListResult = new ArrayList<>();

        AdObjectDTO sqliteLogoTL = createSQLiteLogo("TL", getSqliteLineupLogoFileName("TL"), getSqliteLineupChannelName());
        if (sqliteLogoTL != null) {
            sqliteLogoListResult.add(sqliteLogoTL);
        }

        AdObjectDTO sqliteLogoBL = createSQLiteLogo("BL", getSqliteLineupLogoFileName("BL"), getSqliteLineupChannelName());
        if (sqliteLogoBL != null) {
            sqliteLogoListResult.add(sqliteLogoBL);
        }

        AdObjectDTO sqliteLogoTR = createSQLiteLogo("TR", getSqliteLineupLogoFileName("TR"), getSqliteLineupChannelName());
        if (sqliteLogoTR != null) {
            sqliteLogoListResult.add(sqliteLogoTR);
        }

        AdObjectDTO sqliteLogoBR = createSQLiteLogo("BR", getSqliteLineupLogoFileName("BR"), getSqliteLineupChannelName());
        if (sqliteLogoBR != null) {
            sqliteLogoListResult.add(sqliteLogoBR);
        }

        if (sqliteLogoListResult.isEmpty()) {
            Log.c(TAG, " merge sqlite logo createSQLiteLogoNewList fail, sql_channel_lineup not null, but sqlite no logo");
            return null;
        }

        Log.b(TAG, " merge sqlite logo createSQLiteLogoNewList success, " + sqliteLogoListResult);
        return sqliteLogoListResult;
    }

    private String getSqliteLineupChannelName() {
        if (sql_channel_lineup == null) {
            return null;
        }

        return sql_channel_lineup.getChannelName();
    }


    /**
     * Position matching ignores case. Any string other than the four corner codes returns null.
     */
    private String getSqliteLineupLogoFileName(String position) {
        if (sql_channel_lineup == null) {
            Log.c(TAG, "merge sqlite logo getSqliteLineupLogoFileName return null, because sql_channel_lineup is null");
            return null;
        }

        if (position.equalsIgnoreCase("TL")) {
            return sql_channel_lineup.getLogoTL();
        }

        if (position.equalsIgnoreCase("TR")) {
            return sql_channel_lineup.getLogoTR();
        }

        if (position.equalsIgnoreCase("BL")) {
            return sql_channel_lineup.getLogoBL();
        }

        if (position.equalsIgnoreCase("BR")) {
            return sql_channel_lineup.getLogoBR();
        }
        return null;
    }

    @Override
    public ArrayList<AdObjectDTO> getLogos() {
        if (liAds3DTO == null) {
            return createSQLiteLogoNewList();
        }
        logoBL = createSlotGetterByRatio(isPlayAdsFromGetURLs, liAds3DTO.getLogoBL(), liAds3DTO.getElements());
        logoTL = createSlotGetterByRatio(isPlayAdsFromGetURLs, liAds3DTO.getLogoTL(), liAds3DTO.getElements());
        logoBR = createSlotGetterByRatio(isPlayAdsFromGetURLs, liAds3DTO.getLogoBR(), liAds3DTO.getElements());
        logoTR = createSlotGetterByRatio(isPlayAdsFromGetURLs, liAds3DTO.getLogoTR(), liAds3DTO.getElements());
        ArrayList<AdObjectDTO> result = new ArrayList<>();
        AdObjectDTO logoITems = getLogo("TR", logoTR);
        if (logoITems != null) {
            result.add(logoITems);
        }
        logoITems = getLogo("TL", logoTL);
        if (logoITems != null) {
            result.add(logoITems);
        }
        logoITems = getLogo("BR", logoBR);
        if (logoITems != null) {
            result.add(logoITems);
        }
        logoITems = getLogo("BL", logoBL);
        if (logoITems != null) {
            result.add(logoITems);
        }
        return result;
    }

    /**
     * A lineup logo wins for its position even when the configuration has one. For example, if the
     * lineup only has TL, TL comes from the lineup and the other three corners come from their
     * configured getters.
     */
    private AdObjectDTO getLogo(String position, LiAdsPartObjectElementSlotGetter logoGetter) {

        AdObjectDTO sqliteLogoOBJ = createSQLiteLogo(position, getSqliteLineupLogoFileName(position), getSqliteLineupChannelName());
        if (sqliteLogoOBJ != null) {
            Log.e(TAG, " merge sqlite, getLogo(" + position + ") return sqliteLogo " + sqliteLogoOBJ);
            return sqliteLogoOBJ;
        }
        if (logoGetter == null || logoGetter.isAllSlotEmpty()) {
            Log.c(TAG, " merge sqlite, getLogo(" + position + ") return null, cause by slot getter is null");
            return null;
        }
        LiAdsPartObjectElementSlot slot = logoGetter.popSlot();
        if (slot == null) {
            Log.c(TAG, " merge sqlite, getLogo(" + position + ") return null, cause by slot is null");
            return null;
        }
        AdObjectDTO adObjectDTO = slot.pop();

        Log.b(TAG, " merge sqlite,  getLogo(" + position + ") return liads logo " + adObjectDTO);
        return adObjectDTO;
    }

    /**
     * Nothing happens until initAdContainer has created the logo handler. Any single logo error
     * removes all logos.
     */
    private void showLogos() {
        if (liAdsLogoHandler != null) {
            liAdsLogoHandler.showLogos(getLogos(), new LiAdsLogoHandler.OnLiAdsLogoEventListener() {
                @Override
                public void onError(String message, AdObjectDTO adObjectDTO) {
                    Log.c(TAG, " onLogo Error");
                    liAdsLogoHandler.removeAllLogo();
                }

                @Override
                public void onLogoImpression(AdObjectDTO adObjectDTO) {
                    Log.b(TAG, " onLogoImpression : " + adObjectDTO);
                    reportImageAdImpression(adObjectDTO);
                }

                @Override
                public void onLogoClick(AdObjectDTO adObjectDTO) {
                    Log.c(TAG, " onLogoClick : " + adObjectDTO);
                    reportImageAdClick(adObjectDTO);
                    if (onAdClickThoughListener != null) {
                        onAdClickThoughListener.onClickThough(adObjectDTO);
                    }
                }

                @Override
                public void onLogoCompleted(AdObjectDTO adObjectDTO) {

                }
            });
        }
    }


    @Override
    public void cleanKeepingData() {
        clientKeepingContentURL = null;
        clientKeepingContentPosition = 0;
        clientKeepingObject = null;
    }

    @Override
    public void onActivityDestroy() {
        Log.c(TAG, " onActivityDestroy() , isPlayingAd = " + isPlayingAd());
        isActivityDestroy = true;
        if (imaSdkHandler != null) {
            imaSdkHandler.destroyAd();
        }
        imaSdkHandler = null;
        currentPlayingAd = null;
        adUiContainerForIMA = null;
        playerInterfaceForIMA = null;
        isPlayingAd = false;
        if (midRollAdFlowTimeCounter != null) {
            midRollAdFlowTimeCounter.destroy();
        }
        midRollAdFlowTimeCounter = null;
        mHandler.removeCallbacks(detectCurrentTimeForCutLiTVNoDurationImageAdRunnable);
        if (liAdsInStreamImageAdHandler != null) {
            liAdsInStreamImageAdHandler.cancelAd();
        }
        onAdEventListener = null;
    }

    /**
     * Clears per-session state but keeps the listeners, lineup, image URLs, logo and pause
     * handlers and triggerEventType. The roll getters also survive; the next load*Roll replaces
     * them through clearRollItemGetter.
     */
    private void resetLiAdsData() {

        if (liAdsLogoHandler != null) {
            liAdsLogoHandler.removeAllLogo();
        }

        if (imaSdkHandler != null) {
            imaSdkHandler.destroyAd();
            imaSdkHandler = null;
        }
        if (reportHandler != null) {
            reportHandler.setAssetId("");
            reportHandler.setDeviceType(getDeviceType());
        }
        if (videoAdCountDownUIHandler != null) {
            videoAdCountDownUIHandler.destroy();
        }
        videoAdCountDownUIHandler = null;
        if (liAdsInStreamImageAdHandler != null) {
            liAdsInStreamImageAdHandler.cancelAd();
        }
        if (midRollAdFlowTimeCounter != null) {
            midRollAdFlowTimeCounter.destroy();
        }
        midRollDetector = null;
        adScheduledTimes = null;
        midRollAdFlowTimeCounter = null;
        mHandler.removeCallbacks(detectCurrentTimeForCutLiTVNoDurationImageAdRunnable);

        // -1 means no content position has been reported for the new session yet.
        lastedContentPosition = -1;
        assetIdForLog = "";
        liAds3DTO = null;
        currentPlayingAd = null;
        currentSlot = null;
        isPlayingAd = false;
    }


    /**
     * Every ad source funnels into this listener: IMA, house images and house videos. It either
     * announces playback or moves to the next ad.
     */
    private interface LoadSingleAdListener {
        void onAdLoaded(String unitID, String url, AdObjectDTO adObjectDTO);

        void onError(AdObjectDTO adObjectDTO, String errorCode, String message);

        void onNoAd(AdObjectDTO adObjectDTO);
    }

    private final LoadSingleAdListener loadSingleAdListener = new LoadSingleAdListener() {
        @Override
        public void onAdLoaded(String unitID, String url, AdObjectDTO adObjectDTO) {
            currentPlayingAd = adObjectDTO;
            Log.j(TAG, " onNextAdStart ( " + url + ", adDTO : " + adObjectDTO.toString());
            if (onAdEventListener != null) {
                onAdEventListener.onNextAdStart(triggerEventType, url, adObjectDTO);
            }
        }

        @Override
        public void onError(AdObjectDTO adObjectDTO, String errorCode, String message) {
            if (onAdEventListener != null) {
                onAdEventListener.onSingleAdError(triggerEventType, adObjectDTO, errorCode, message);
            }
            Log.c(TAG, " onSingleAdListener.onError (" + errorCode + ", " + message + ", " + adObjectDTO.getId() + ")");
            loadNextAd();
        }

        @Override
        public void onNoAd(AdObjectDTO adObjectDTO) {
            Log.c(TAG, " onNoAd " + adObjectDTO);
            loadNextAd();
        }

    };

    @Override
    public boolean isPlayingSimidAd() {
        if (isPlayingAd && imaSdkHandler != null) {
            return imaSdkHandler.isPlayingSimidAd();
        }
        return false;
    }

    @Override
    public void forceStopAd() {
        if (!isPlayingAd) {
            Log.c(TAG, " forceStopAd fail, is not playing ad");
            return;
        }
        Log.b(TAG, " forceStopAd ");

        if (playerInterfaceForIMA != null) {
            playerInterfaceForIMA.stop();
        }

        if (imaSdkHandler != null) {
            imaSdkHandler.destroyAd();
        }

        if (currentPlayingAd != null && currentPlayingAd.isLiTVHouseAd()) {
            if (currentPlayingAd.isMediaTypeImage()) {

                if (liAdsInStreamImageAdHandler != null) {
                    liAdsInStreamImageAdHandler.cancelAd();
                }

            }
            if (currentPlayingAd.isMediaTypeVideo()) {
                if (playerInterfaceForIMA != null) {
                    playerInterfaceForIMA.stop();
                }
            }
        }

        midRollAdFlowTimeCounter = null;
        isPlayingAd = false;
        if (onAdEventListener != null) {
            onAdEventListener.onAllAdsComplete(triggerEventType, lastedContentPosition);
        }


    }

    @Override
    public AdObjectDTO getCurrentAdObjectDTO() {
        return currentPlayingAd;
    }

    @Override
    public int getCurrentPartObjRewind() {
        if (triggerEventType != 2) {
            Log.c(TAG, " getCurrentPartObjRewind return 0, triggerEventType is not midroll, triggerEventType = " + triggerEventType);
            return 0;
        }
        if (liAds3DTO == null) {
            Log.c(TAG, " getCurrentPartObjRewind return 0, liAds3DTO is null ");
            return 0;
        }
        PartObjDTO midrollPart = liAds3DTO.getMidrolls();
        if (midrollPart == null) {
            Log.c(TAG, " getCurrentPartObjRewind return 0, mid-roll part object isnull ");
            return 0;
        }
        int rewind = midrollPart.getRewind();
        Log.b(TAG, " getCurrentPartObjRewind return " + rewind);
        return rewind;
    }

    @Override
    public AdObjectDTO getExitBanner() {
        if (liAds3DTO == null) {
            return null;
        }
        exitAdSlotGetter = createSlotGetterByRatio(isPlayAdsFromGetURLs, liAds3DTO.getExitAd(), liAds3DTO.getElements());
        if (exitAdSlotGetter == null || exitAdSlotGetter.isAllSlotEmpty()) {
            return null;
        }
        LiAdsPartObjectElementSlot slot = exitAdSlotGetter.popSlot();
        if (slot == null) {
            return null;
        }
        return slot.pop();
    }

    @Override
    public AdObjectDTO getPauseBanner() {
        if (liAds3DTO == null) {
            return null;
        }
        pauseAdSlotGetter = createSlotGetterByRatio(isPlayAdsFromGetURLs, liAds3DTO.getPauseAd(), liAds3DTO.getElements());
        if (pauseAdSlotGetter == null || pauseAdSlotGetter.isAllSlotEmpty()) {
            return null;
        }
        LiAdsPartObjectElementSlot slot = pauseAdSlotGetter.popSlot();
        if (slot == null) {
            return null;
        }
        return slot.pop();
    }

    @Override
    public String getReadableAdScheduleTimeForDebugMode() {
        if (adScheduledTimes == null || adScheduledTimes.isEmpty()) {
            return " no ad schedule";
        }
        DateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        String result = "";
        for (LiAdsAdScheduledTime adScheduledTime : adScheduledTimes) {
            if (adScheduledTime.getAdType() == -1) {
                continue;
            }
            try {
                long startTime = adScheduledTime.getAdStartTime();
                long endTime = adScheduledTime.getAdEndTime();
                String line = " adType : " + adScheduledTime.getReadableAdType() + ", (" + format.format(new Date(startTime)) + " - " + format.format(new Date(endTime)) + "), timeCode = " + adScheduledTime.getAdTimecode() + ", duration = " + adScheduledTime.getAdTimeCodeDuration();
                result = result + line + "\n";
            } catch (Exception e) {
            }
        }
        return result;
    }

    @Override
    public int getTriggerEventType() {
        return triggerEventType;
    }

    @Override
    public void onPlayerComplete() {
        Log.e(TAG, " playerEvent :  onPlayerComplete" + ", isPlayingAd = " + isPlayingAd + ", currentPlayingAd = " + currentPlayingAd + ", imaSdkHandler = " + imaSdkHandler);
        if (videoAdCountDownUIHandler != null) {
            videoAdCountDownUIHandler.destroy();
        }
        videoAdCountDownUIHandler = null;
        if (isPlayingAd) {
            if (currentPlayingAd != null && currentPlayingAd.isIMA() && imaSdkHandler != null) {
                imaSdkHandler.onPlayerCompleted();
            } else {
                loadNextAd();
            }

        } else {
            lastedContentPosition = 0;
            loadPostRoll();
        }
    }

    @Override
    public void onPlayerError() {
        Log.e(TAG, " onPlayerError :  isPlayingAd = " + isPlayingAd);
        if (videoAdCountDownUIHandler != null) {
            videoAdCountDownUIHandler.destroy();
        }
        videoAdCountDownUIHandler = null;

        if (isPlayingAd) {
            loadNextAd();
        }
    }

    @Override
    public void onPlayerPause() {
        if (liAdsPauseBannerHandler != null) {
            liAdsPauseBannerHandler.showPauseBanner(getPauseBanner());
        }


    }

    @Override
    public void hidePauseBanner() {
        if (liAdsPauseBannerHandler != null) {
            liAdsPauseBannerHandler.hidePauseBanner();
        }
    }

    @Override
    public void onPlayerPrepared(long durationMS) {
        Log.e(TAG, " playerEvent :  onPlayerPrepared" + ", isPlayingAd = " + isPlayingAd + ", triggerEventType = " + triggerEventType);
        if (isActivityDestroy) {
            Log.c(TAG, " onPlayerPrepared fail, isActivityDestroy = false");
            return;
        }

        if (liAdsLogoHandler != null) {
            liAdsLogoHandler.removeAllLogo();
        }

        if (isPlayingAd) {

            if (currentSlot != null) {
                currentSlot.setIsSuccessGetAd(true);

                if (currentPlayingAd != null && currentRollSlotGetter != null) {
                    currentRollSlotGetter.putSuccessPlayAdToAvoidDuplicateAd(currentPlayingAd);
                }
            }

            if (currentPlayingAd != null && currentPlayingAd.isLiTVHouseAd()) {
                if (currentPlayingAd.isMediaTypeVideo()) {

                    // no count-down UI for jingle
                    if (triggerEventType != 0) {
                        onReportHouseAdVideoImpression(currentPlayingAd);
                        // Apps with this specific package name get a clickable countdown that
                        // opens the ad's click-through; all other apps get a plain countdown.
                        if (adUiContainerForIMA.getContext().getPackageName().equalsIgnoreCase("com.normedex.car")) {
                            videoAdCountDownUIHandler = new LiAdsInStreamLiTVHouseVideoAdCountDownUIHandler(currentPlayingAd, adUiContainerForIMA, durationMS, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onAdClickThoughListener != null) {
                                        onAdClickThoughListener.onClickThough(currentPlayingAd);
                                    }
                                }
                            });
                        } else {
                            videoAdCountDownUIHandler = new LiAdsInStreamLiTVHouseVideoAdCountDownUIHandler(adUiContainerForIMA, durationMS);
                        }
                        videoAdCountDownUIHandler.setEnableUI(isEnableUI);
                        videoAdCountDownUIHandler.setRedirectHint(currentPlayingAd);
                    }
                }
            }

        } else {

            // addLogos
            showLogos();

            if (liAdsPauseBannerHandler != null) {
                liAdsPauseBannerHandler.hidePauseBanner();
            }
        }

        // Runs for both the ad and the content case of a mid-roll, so the detector restarts its
        // content play time whenever anything is prepared.
        if (triggerEventType == 2) {
            if (midRollDetector != null) {
                midRollDetector.onPlayerPreparedOrImageStartCleanContentPlayTime();
            }
        }
    }

    @Override
    public void loadPreRoll() {

        if (liAds3DTO == null) {
            Log.c(TAG, " loadPreroll fail, liAds3DTO is null");
            isPlayingAd = false;
            if (onAdEventListener != null) {
                onAdEventListener.onAllAdsComplete(1, 0);
            }
            return;
        }

        if (iAdUrlsReplaceUtils != null) {
            iAdUrlsReplaceUtils.setBreakPosition("1");
        }
        reportHandler.postMessage(" load Preroll " + liAds3DTO.getPrerolls());
        isPlayingAd = true;
        // Stops the deprecated polling counter from accumulating while this break runs.
        isDoNotCountTriggerDetectAdSchedulePositionCounter = true;
        clearRollItemGetter();
        triggerEventType = 1;
        currentRollSlotGetter = createSlotGetterByRatio(isPlayAdsFromGetURLs, liAds3DTO.getPrerolls(), liAds3DTO.getElements());
        if (currentRollSlotGetter == null || currentRollSlotGetter.isAllSlotEmpty()) {
            Log.c(TAG, " loadPreroll fail, currentRollSlotGetter is empty or null " + currentRollSlotGetter);
            onRollFinish(triggerEventType);
            return;
        }

        Log.j(TAG, " loadPreroll ");
        // The filler getters must be built after currentRollSlotGetter exists, because
        // loadCommAdAndHouseAd copies its filling and guarantee.
        loadCommAdAndHouseAd();
        loadNextSlot();
    }

    @Override
    public void onPlayerSeekCompleted() {
        if (adScheduledTimes != null && !adScheduledTimes.isEmpty()) {
            return;
        }
        if (midRollDetector != null) {
            midRollDetector.onContentVideoSeekComplete();
        }
    }


    @Override
    public void onPlayerSeekTo(long lastedPosition) {
        if (isPlayingAd) {
            return;
        }
        if (lastedPosition > 0) {
            lastedContentPosition = lastedPosition;
        }
    }

    // for player event
    @Override
    public long getKeepingContentSeekPosition() {
        return clientKeepingContentPosition;
    }

    @Override
    public Object getKeepingContentObject() {
        return clientKeepingObject;
    }

    @Override
    public void setKeepingContentSeekPosition(long seekPosition) {
        clientKeepingContentPosition = seekPosition;
        lastedContentPosition = seekPosition;
    }

    @Override
    public void setKeepingContentObject(Object keepingObject) {
        clientKeepingObject = keepingObject;
    }

    @Override
    public void setKeepingContentURL(String keepingURL) {
        clientKeepingContentURL = keepingURL;
    }

    @Override
    public String getKeepingContentURL() {
        return clientKeepingContentURL;
    }

    @Override
    public void onPlayerPositionChange(long lastedPosition) {

        if (isPlayingAd) {
            if (videoAdCountDownUIHandler != null) {
                videoAdCountDownUIHandler.onPlayerPositionChange(lastedPosition);
            }

            if (currentPlayingAd != null) {
                if (currentPlayingAd.isIMA()) {
                    if (imaSdkHandler != null) {
                        imaSdkHandler.onPlayerPositionChange(lastedPosition);
                    }
                }
            }

        } else {
            lastedContentPosition = lastedPosition;
            if (midRollDetector != null) {
                midRollDetector.onContentVideoPositionChange(lastedPosition);
            }

            // With a schedule but no detector, this falls back to the deprecated polling path,
            // which checks the schedule after enough content time has played.
            if (adScheduledTimes != null && !adScheduledTimes.isEmpty()) {
                if (midRollDetector != null) {
                    midRollDetector.onContentVideoPositionChange(lastedPosition);
                } else {
                    // The counter sums position deltas in milliseconds, and the check runs before
                    // the new delta is added. For example, positions 0, 500 and 1200 leave the
                    // counter at 1200. Only the next call sees 1200 > 1000, looks up the window,
                    // and resets the counter.
                    if (triggerDetectAdSchedulePositionCounter > 1 * 1000) {
                        LiAdsAdScheduledTime now = getNowMidRollAdScheduledTime();
                        triggerDetectAdSchedulePositionCounter = 0;
                        if (now != null) {
                            switch (now.getAdType()) {
                                case 0:
                                    Log.j(TAG, " AD_TYPE_MIDROLL inAdScheduleTimeRange, loadMidRoll()");
                                    isDoNotCountTriggerDetectAdSchedulePositionCounter = true;
                                    loadMidRoll();
                                    break;

                                case 1:
                                    Log.j(TAG, " AD_TYPE_POSTROLL inAdScheduleTimeRange, loadPostRoll()");
                                    isDoNotCountTriggerDetectAdSchedulePositionCounter = true;
                                    loadPostRoll();
                                    break;
                            }
                        }
                    }


                    // While a break is flagged, deltas are not added. The baseline below is still
                    // updated, so counting resumes from the latest position instead of jumping.
                    if (!isDoNotCountTriggerDetectAdSchedulePositionCounter) {
                        long pastTime = lastedPosition - lastedPositionForDetectAdSchedule;
                        triggerDetectAdSchedulePositionCounter += pastTime;
                    }

                    lastedPositionForDetectAdSchedule = lastedPosition;


                }
            }
        }
    }

    // -----------------------------  image ad for player ------------------------------------------


    @Override
    public boolean isCurrentAdMediaTypeImage() {
        // False when no ad is current, such as before the first ad of a session.
        if (currentPlayingAd == null) {
            return false;
        }

        return currentPlayingAd.isMediaTypeImage();
    }

    @Override
    public void inPlayerScreenOn() {
        Log.b(TAG, " inPlayerScreenOn isPlayingAd = " + isPlayingAd + ", currentPlayingAd = " + currentPlayingAd);
    }

    @Override
    public void inPlayerScreenOff() {
        Log.b(TAG, " inPlayerScreenOff isPlayingAd = " + isPlayingAd + ", currentPlayingAd = " + currentPlayingAd);

    }

    @Override
    public void onActivityStopForImageAdPause() {
        // use OnWindowFocusChanged
        if (liAdsInStreamImageAdHandler != null) {
            liAdsInStreamImageAdHandler.onWindowFocusChanged(false);
        }
    }

    @Override
    public void onActivityResumeForImageAdResume() {
        // use OnWindowFocusChanged
        if (liAdsInStreamImageAdHandler != null) {
            liAdsInStreamImageAdHandler.onWindowFocusChanged(true);
        }
    }

    @Override
    public void onInStreamImageAdStart(AdObjectDTO adObjectDTO) {
        Log.e(TAG, " playerEvent :  onImageStart " + adObjectDTO +", currentSlot = "+currentSlot +", currentPlayingAd = "+currentPlayingAd);
        if (liAdsLogoHandler != null) {
            liAdsLogoHandler.removeAllLogo();
        }
        if (isPlayingAd) {
            if (currentSlot != null) {
                currentSlot.setIsSuccessGetAd(true);
                if (currentPlayingAd != null) {
                    currentRollSlotGetter.putSuccessPlayAdToAvoidDuplicateAd(currentPlayingAd);
                }
            }
        }

        try {
            midRollDetector.onPlayerPreparedOrImageStartCleanContentPlayTime();
        } catch (Exception e) {
        }
    }

    @Override
    public void onInStreamImageAdComplete() {
        Log.e(TAG, " playerEvent :  onInStreamImageAdComplete" + ", isPlayingAd = " + isPlayingAd);
        if (isPlayingAd) {
            if (liAdsInStreamImageAdHandler != null) {
                liAdsInStreamImageAdHandler.forceCompleteAd();
            }
        }
    }

    // ------------------------------ image ad for player --------------------------------------------


    @Override
    public void initPicsURLs(String[] picsURLs) {
        this.picsURLs = picsURLs;
    }

    @Override
    public void initAdContainer(String[] picsURLs, RelativeLayout logoContainer, RelativeLayout pauseBannerContainer) {
        this.picsURLs = picsURLs;
        if (logoContainer != null) {
            liAdsLogoHandler = new LiAdsLogoHandler(picsURLs, logoContainer);
        }

        if (pauseBannerContainer != null) {
            liAdsPauseBannerHandler = new LiAdsPauseBannerHandler(picsURLs, pauseBannerContainer);
            liAdsPauseBannerHandler.setOnPauseBannerEventListener(new LiAdsPauseBannerHandler.OnPauseBannerEventListener() {
                @Override
                public void onAdImpression(AdObjectDTO adObjectDTO) {
                    reportImageAdImpression(adObjectDTO);
                }

                @Override
                public void onAdClick(AdObjectDTO adObjectDTO) {
                    reportImageAdClick(adObjectDTO);
                }
            });
        }
    }

    @Override
    public boolean isInAdScheduledTimeRange() {
        return getNowAdScheduledTime() != null;
    }

    @Override
    public boolean isPlayingAd() {
        return isPlayingAd;
    }

    @Override
    public void reportVipSkip(AdObjectDTO adObjectDTO) {
        onReportVipSkip(adObjectDTO);
    }


    @Override
    public void reportImageAdImpression(AdObjectDTO adObjectDTO) {
        onReportHouseAdImageImpression(adObjectDTO);
    }

    @Override
    public void reportImageAdClick(AdObjectDTO adObjectDTO) {
        onReportHouseAdImageClick(adObjectDTO);
    }

    @Override
    public void reportVideoClickMore(AdObjectDTO adObjectDTO) {
        onReportHouseAdVideoClick(adObjectDTO);
    }

    @Override
    public void loadAdByAdScheduledTime() {
        Log.j(TAG, " loadAdByScheduledTime ");

        if (adScheduledTimes == null || adScheduledTimes.isEmpty()) {
            if (onAdEventListener != null) {
                onAdEventListener.onLoadLiAdError("ERR0x0001008", "LiAdsMetaError, playout time_code or time_code_duration error");
            }
            return;
        }

        LiAdsAdScheduledTime liAdsAdScheduledTime = getNowAdScheduledTime();
        if (liAdsAdScheduledTime == null) {
            if (onAdEventListener != null) {
                onAdEventListener.onAllAdsComplete(2, lastedContentPosition);
            }
            return;
        }

        switch (liAdsAdScheduledTime.getAdType()) {
            case -1:
                if (onAdEventListener != null) {
                    onAdEventListener.onAllAdsComplete(2, lastedContentPosition);
                }
                break;
            case 0:
                loadMidRoll();
                break;
            case 1:
                loadPostRoll();
                break;
        }

    }

    @Override
    public void loadMidRollFromAppSyncSignal() {
        if (liAds3DTO == null) {
            Log.c(TAG, " loadMidRollFromAppSyncSignal fail, liads3DTO is null");
            return;
        }
        if (isPlayingAd) {
            Log.c(TAG, " loadMidRollFromAppSyncSignal fail, liads3DTO not null but is playing ad");
            return;
        }
        loadMidRoll();
    }

    @Override
    public void setBitrate(int bitrate) {
        this.playerLastedBitrate = bitrate;
    }

    @Override
    public void setAdScheduledTimes(ArrayList<LiAdsAdScheduledTime> adScheduledTimeList) {
        midRollDetector = null;
        midRollAdFlowTimeCounter = null;
        if (adScheduledTimeList == null) {
            adScheduledTimes = null;
            Log.c(TAG, " setAdScheduledTimes fail, adScheduleTimes = " + adScheduledTimeList);
            return;
        }
        adScheduledTimes = new ArrayList<>(adScheduledTimeList);
        Log.b(TAG, " setAdScheduleTimes : \n" + getReadableAdScheduleTimeForDebugMode());
        if (liAds3DTO == null || liAds3DTO.getMidrolls() == null) {
            Log.c(TAG, " setAdScheduledTimes create MidRollDetector fail, midroll is null");
            return;
        }
        PartObjDTO midrollPart = liAds3DTO.getMidrolls();
        // Mid-roll time codes are shifted by the part's request timeshift. For example, time code
        // 120 with shift 5 becomes 125. Other ad types keep their time code.
        int reqTimeshift = midrollPart != null ? midrollPart.getReqTimeshift() : 0;
        Iterator<LiAdsAdScheduledTime> iterator = adScheduledTimeList.iterator();
        while (iterator.hasNext()) {
            LiAdsAdScheduledTime adScheduledTime = iterator.next();
            if (adScheduledTime.getAdType() == -1) {
                // This removal acts on the caller's list, which is the list handed to the detector
                // below.
                iterator.remove();
                Log.c(TAG, " liAdsAdScheduledTime ad type = AD_TYPE_UNKNONWN , remove it");
                continue;
            }
            if (adScheduledTime.getAdType() == 0) {
                long timeCode = adScheduledTime.getAdTimecode();
                long mergedTimeCode = timeCode + reqTimeshift;
                Log.b(TAG, " requestShift = " + reqTimeshift + ", timeCode = " + timeCode + ", merge = " + mergedTimeCode);
                adScheduledTime.setAdTimecode(mergedTimeCode);
            }
        }
        midRollDetector = new LiAdsAdScheduleMidRollEventDetector(liAds3DTO.getMidrolls().getMinInterval(), adScheduledTimeList, onLiAdsScheduleMidRollListener);
    }

    @Override
    public void setCrazyMidroll(boolean isCrazyMidroll, long interval) {
        if (midRollDetector == null) {
            return;
        }
        midRollDetector.setCrazyMidroll(isCrazyMidroll, interval);
    }

    @Override
    public void setCrazyMidrollHouseAd(boolean isCrazyMidrollHouseAd, long interval) {
        if (midRollDetector == null) {
            return;
        }
        this.isCrazyMidrollHouseAd = isCrazyMidrollHouseAd;
        midRollDetector.setCrazyMidroll(isCrazyMidrollHouseAd, interval);
    }

    @Override
    public void setCustomUserAgent(String customUserAgent) {
        this.customUserAgent = customUserAgent;
    }

    @Override
    public void setDebugLogListener(LiAds3HandlerDebugLogListener debugLogListener) {
        this.debugLogListener = debugLogListener;
    }

    @Override
    public void setDetectedIp(String detectedIp) {
        this.detectedIp = detectedIp;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void setEnableAdUI(boolean isEnableUI) {
        this.isEnableUI = isEnableUI;
        if (liAdsInStreamImageAdHandler != null) {
            liAdsInStreamImageAdHandler.setEnableClickThoughUI(isEnableUI);
            liAdsInStreamImageAdHandler.setEnableCountDownTimeUI(isEnableUI);
        }
        if (videoAdCountDownUIHandler != null) {
            videoAdCountDownUIHandler.setEnableUI(this.isEnableUI);
        }
    }

    @Override
    public void setLoadAssetLiAds(boolean isLoadAssetLiAds) {
        this.isLoadAssetLiAds = isLoadAssetLiAds;
    }

    @Override
    public void setMidRollTimeCodes(ArrayList<Integer> timeCodes) {
        adScheduledTimes = null;
        midRollAdFlowTimeCounter = null;
        if (liAds3DTO == null || liAds3DTO.getMidrolls() == null) {
            Log.c(TAG, "  setMidRollTimeCodes fail , liAds3DTO = " + liAds3DTO);
            if (liAds3DTO != null) {
                Log.c(TAG, "  setMidRollTimeCodes fail , liAds3DTO.getMidrolls = " + liAds3DTO);
            }
            return;
        }
        Log.b(TAG, " setMidRollTimeCode (" + timeCodes + ") ");
        if (timeCodes == null) {
            midRollDetector = null;
            return;
        }
        PartObjDTO midrollPart = liAds3DTO.getMidrolls();
        int reqTimeshift = midrollPart != null ? midrollPart.getReqTimeshift() : 0;
        ArrayList<Integer> shiftedTimeCodes = new ArrayList<>();
        for (Integer timeCode : timeCodes) {
            shiftedTimeCodes.add(timeCode + reqTimeshift);
        }
        midRollDetector = new LiAdsMidRollDetector(midrollPart.getMinInterval(), shiftedTimeCodes, onMidRollListener);
    }

    @Override
    public void setOnAdClickThoughListener(OnAdClickThoughListener onAdClickThoughListener) {
        this.onAdClickThoughListener = onAdClickThoughListener;
    }

    private void loadNextAd() {
        // Decides the next step: play the slot's next pending ad; if the slot is empty and
        // succeeded, go to the next slot. An empty slot that failed is refilled from the
        // commercial getter, or from the house getter if it was commercial. A failed house slot
        // moves on.
        cleanReportDebugBuilder();
        if (isActivityDestroy) {
            Log.c(TAG, " loadNextAd fail, isActivityDestroy = " + isActivityDestroy);
            return;
        }

        if (onAdEventListener != null) {
            onAdEventListener.onLoading();
        }

        if (currentSlot == null) {
            Log.c(TAG, " loadNextAd() fail, currentSlot is null, loadNextSlot() ");
            loadNextSlot();
            return;
        } else {
            if (!currentSlot.isEmpty()) {
                loadNextAdByCurrentSlot();
                return;
            } else {
                if (currentSlot.isSuccessGetAd()) {
                    loadNextSlot();
                    return;
                }
            }
        }

        // Slots not from the filler getters are refilled from commercial ads first. For example, a
        // pre-roll slot whose ads all reported no-ad gets a commercial slot, and if that also
        // fails it gets a house slot.
        if (!currentSlot.isCommAdOrHouseAd()) {
            tryToFillSlot(commAdSlotGetter);
            return;
        } else {
            if (currentSlot.isCommAd()) {
                tryToFillSlot(houseAdSlotGetter);
                return;
            }
        }
        loadNextSlot();
    }


    private void loadNextAdByCurrentSlot() {
        // A slot that reports non-empty but pops null is abandoned in favour of the next slot.
        AdObjectDTO adObjectDTO = currentSlot.pop();
        if (adObjectDTO == null) {
            Log.c(TAG, " loadNextAdByCurrentSlot() fail, adObjectDTO is null , loadNextSlot()");
            loadNextSlot();
            return;
        }
        loadSingleAd(adObjectDTO);
    }

    private void loadNextSlot() {
        // When the roll is exhausted, a schedule window in progress refills from the content pool.
        // Otherwise an incomplete guarantee is topped up from the fillers; failing both, the break
        // finishes.
        Log.b(TAG, " loadNextSlot");
        if (isActivityDestroy) {
            Log.c(TAG, " loadNextSlot fail, isActivityDestroy = " + isActivityDestroy);
            return;
        }

        if (currentRollSlotGetter == null || currentRollSlotGetter.isAllSlotEmpty()) {
            if (currentRollSlotGetter != null) {

                if (isInAdScheduledTimeRange()) {
                    if (liAds3DTO != null) {
                        PartObjDTO contentPoolPart = liAds3DTO.getContentPool();
                        if (contentPoolPart == null || contentPoolPart.getElementIds() == null || contentPoolPart.getElementIds().isEmpty()) {
                            Log.c(TAG, " server content pool is null !!");

                            onRollFinish(triggerEventType);
                            return;

                        } else {
                            // The pool getter is rebuilt without a ratio draw whenever it runs
                            // dry. At that point the roll getter's content-pool duplicate map is
                            // cleared, so the pool can cycle within one window.
                            if (contentPoolSlotGetter == null || contentPoolSlotGetter.isAllSlotEmpty()) {
                                contentPoolSlotGetter = createSlotGetterIgnoreRatio(isPlayAdsFromGetURLs, liAds3DTO.getContentPool(), liAds3DTO.getElements());
                                currentRollSlotGetter.clearDuplicatedMapForContentPool();
                            }
                            tryToFillSlot(contentPoolSlotGetter);
                            return;
                        }
                    }
                }
            }
            if (getNowAdScheduledTime() == null) {
                if (currentRollSlotGetter != null && !currentRollSlotGetter.isGuaranteeCompleted()) {
                    tryToFillForGuarantee();
                    return;
                }
            } else {
                if (currentRollSlotGetter != null && !currentRollSlotGetter.isGuaranteeCompleted() && isInAdScheduledTimeRange()) {
                    tryToFillForGuarantee();
                    return;
                }
            }

            onRollFinish(triggerEventType);
            return;
        }

        // The assignment here is what sets currentSlot for the loadNextAd call at the end.
        if ((currentSlot = currentRollSlotGetter.popSlot()) == null) {
            if (currentRollSlotGetter.isGuaranteeCompleted()) {
                onRollFinish(triggerEventType);
                return;
            } else {
                Log.j(TAG, " loadNextSlot() popSlot but currentSlot empty, and guarantee is not complete, fill slot");
                if (getNowAdScheduledTime() == null || isInAdScheduledTimeRange()) {
                    tryToFillForGuarantee();
                } else {
                    onRollFinish(triggerEventType);
                }
                return;
            }
        }
        Log.j(TAG, " loadNextSlot(), popSlot success, currentSlot = " + currentSlot + ", isPlayAdsFromGetURLs = " + isPlayAdsFromGetURLs + ", isGuaranteeCompleted = " + currentRollSlotGetter.isGuaranteeCompleted());
        loadNextAd();
    }

    private void tryToFillForGuarantee() {

        LiAdsPartObjectElementSlotGetter commAdOrHouseAdSlotGetter;
        if (commAdSlotGetter != null && !commAdSlotGetter.isAllSlotEmpty()) {
            commAdOrHouseAdSlotGetter = commAdSlotGetter;
        } else {
            if (houseAdSlotGetter == null || houseAdSlotGetter.isAllSlotEmpty()) {
                onRollFinish(triggerEventType);
                return;
            }
            commAdOrHouseAdSlotGetter = houseAdSlotGetter;
        }
        tryToFillSlot(commAdOrHouseAdSlotGetter);
    }

    private void tryToFillSlot(LiAdsPartObjectElementSlotGetter commAdOrHouseAdSlotGetter) {
        // Moves one slot from the filler into the roll getter through fillSlotWhenNoAd, then
        // re-enters loadNextSlot, which pops that slot. If the filler is empty, loadNextSlot
        // decides again.
        if (commAdOrHouseAdSlotGetter == null || commAdOrHouseAdSlotGetter.isAllSlotEmpty()) {
            Log.c(TAG, " tryToFillSlot error commAdOrHouseAdSlotGetter = (" + commAdOrHouseAdSlotGetter + ")");
            loadNextSlot();
            return;
        }
        LiAdsPartObjectElementSlot slot = commAdOrHouseAdSlotGetter.popSlot();
        if (slot == null) {
            Log.c(TAG, " tryToFillSlot error commAdOrHouseAdSlot = (" + slot + ")");
            loadNextSlot();
            return;
        }

        Log.j(TAG, " tryToFillSlot success commAdOrHouseAdSlot = (" + slot + "), currentRollSlotGetter = " + currentRollSlotGetter);
        currentRollSlotGetter.fillSlotWhenNoAd(slot);
        loadNextSlot();
    }


    private void loadSingleAd(AdObjectDTO adObjectDTO) {

        Log.b(TAG, " loadSingleAd " + adObjectDTO);

        if (isBreakAdFlowByAdScheduledTime()) {
            Log.c(TAG, " isBreakAdFlowByAdScheduledTime = true, break ad flow, currentSlot set to null ");
            clearRollItemGetter();
            currentSlot = null;
            onRollFinish(triggerEventType);
            return;
        }

        adObjectDTO.setAdIdForDetectDuplicateAd(adObjectDTO.getSpaceId());

        // An ad with an empty schema is skipped without any report.
        if (adObjectDTO.isSchemaEmpty()) {
            Log.c(TAG, " loadSingleAd() fail, schema = empty -> loadNextAd() ");
            loadNextAd();
            return;
        }

        if (adObjectDTO.isLiTVHouseAd()) {
            loadLiTVAd(adObjectDTO);
        } else if (adObjectDTO.isIMA()) {
            loadGoogleIdBeforeLoadIMA(adObjectDTO);
        } else {
            onReportSchemaError(adObjectDTO, "9404");
            if (loadSingleAdListener != null) {
                loadSingleAdListener.onError(adObjectDTO, "ERR0x0001002", "LiAdsMetaError, unknown schema error");
            }
        }
    }

    private void loadGoogleIdBeforeLoadIMA(AdObjectDTO adObjectDTO) {
        // Fetches the advertising id once per handler. A failed fetch still loads the ad; the
        // macros then get an empty id with tracking not limited.
        if (isActivityDestroy) {
            Log.c(TAG, " loadGoogleIdBeforeLoadIMA fail, isActivityDestroy = false");
            return;
        }

        if (advertisingIdClientInfo != null) {
            Log.e(TAG, " loadGoogleAdIdBeforeLoadIMA() cache success, info.id : " + advertisingIdClientInfo.getId() + ", isLimitAdTrackingEnabled = " + advertisingIdClientInfo.isAdTrackingLimited());

            loadIMA(adObjectDTO);
            return;
        }

        AdvertisingIdFetcher.fetch(adUiContainerForIMA.getContext(), new AdvertisingIdFetcher.AdvertisingIdCallback() {
            @Override
            public void onGoogleAdInfoCallback(AdvertisingIdFetcher.AdvertisingIdInfo adInfo) {
                Log.e(TAG, " loadGoogleAdIdBeforeLoadIMA() success, info.id : " + adInfo.getId() + ", isLimitAdTrackingEnabled = " + adInfo.isAdTrackingLimited());
                advertisingIdClientInfo = adInfo;
                loadIMA(adObjectDTO);
            }

            @Override
            public void onFail(String exception) {
                Log.c(TAG, " loadGoogleAdIdBeforeLoadIMA onGoogleAdInfoCallback onFail, exception : " + exception);
                loadIMA(adObjectDTO);
            }
        });
    }

    private void loadIMA(AdObjectDTO adObjectDTO) {
        // Fills the tag's macros with the user agent, device id, advertising id and puid, then
        // asks a fresh IMA manager to load the tag. The resulting callbacks go to
        // customImaEventListener.
        if (isActivityDestroy) {
            Log.c(TAG, " loadIMA fail, isActivityDestroy = false");
            return;
        }
        Log.e(TAG, " loadIMA(), id = " + adObjectDTO.getId() + ", space_id = " + adObjectDTO.getSpaceId() + ", unitId = " + adObjectDTO.getUnitId());

        String data = adObjectDTO.getData();
        PuidHandler puidHandler = new PuidHandler(adUiContainerForIMA.getContext());

        if (iAdUrlsReplaceUtils == null) {
            String googleAdId = "";
            boolean isLimitAdTracking = false;
            if (advertisingIdClientInfo != null) {
                googleAdId = advertisingIdClientInfo.getId();
                isLimitAdTracking = advertisingIdClientInfo.isAdTrackingLimited();
            } else {
                googleAdId = "";
                isLimitAdTracking = false;
            }

            // This branch runs only on the first IMA ad. The values it receives are overwritten by
            // the setters below on every ad anyway.
            iAdUrlsReplaceUtils = AdUrlsReplaceUtils.Factory.create(adUiContainerForIMA.getContext(), googleAdId, isLimitAdTracking, puidHandler.getLocalPuid(), "", detectedIp);
        }
        if (customUserAgent == null || customUserAgent.equalsIgnoreCase("")) {
            iAdUrlsReplaceUtils.setUserAgent(UserAgentProvider.getUserAgent(adUiContainerForIMA.getContext()));
        } else {
            iAdUrlsReplaceUtils.setUserAgent(customUserAgent);
        }

        if (deviceId != null && !deviceId.equalsIgnoreCase("")) {
            iAdUrlsReplaceUtils.setDeviceId(deviceId);
        }

        if (advertisingIdClientInfo != null) {
            iAdUrlsReplaceUtils.setAaid(advertisingIdClientInfo.getId(), advertisingIdClientInfo.isAdTrackingLimited());
        }

        iAdUrlsReplaceUtils.setPuid(puidHandler.getLocalPuid());

        String urlOrText = iAdUrlsReplaceUtils.replaceMacros(data);
        Log.e(TAG, " --> loadIMA() after replace url finalVastURL : " + urlOrText);

        // currentPlayingAd must be set before loadAdTag, because the IMA callbacks read it for
        // reports and duplicate checks.
        currentPlayingAd = adObjectDTO;
        // The request is reported before the load, so a tag that later fails or returns no ad
        // still counts as requested.
        try {
            onReportThirdPartyAdRequest(adObjectDTO);
            if (imaSdkHandler != null) {
                imaSdkHandler.destroyAd();
                imaSdkHandler = null;
            }
            imaSdkHandler = new ImaAdManager(0);
            imaSdkHandler.loadAdTag(adUiContainerForIMA.getContext(), urlOrText, adObjectDTO.getSchema(), playerLastedBitrate, adUiContainerForIMA, playerInterfaceForIMA, customImaEventListener);
        } catch (Exception e) {
            Log.j(TAG, " loadIMA Exception  : " + e.getMessage());
            loadNextAd();
        }
    }


    private void loadLiTVAd(AdObjectDTO adObjectDTO) {
        // House ads are checked for duplicates by space id before loading. A house ad already
        // played in this break is skipped.
        Log.e(TAG, " loadLiTVAd() , id = " + adObjectDTO.getId() + ", space_id = " + adObjectDTO.getSpaceId() + ", unitId = " + adObjectDTO.getUnitId());

        if (currentRollSlotGetter.isDuplicateAd(adObjectDTO.getAdIdForDetectDuplicateAd())) {
            Log.c(TAG, " loadLiTVAd() fail, duplicate ! " + adObjectDTO.getId());
            loadNextAd();
            return;
        }

        String type = adObjectDTO.getMediaType();
        if (adObjectDTO.isMediaTypeImage()) {
            loadLiTVImageAd(adObjectDTO);
        } else if (type.equalsIgnoreCase(AdObjectDTO.MEDIA_TYPE_VIDEO)) {
            loadLiTVVideoAd(adObjectDTO);
        } else {
            onReportSchemaError(adObjectDTO, "9406");
            loadNextAd();
        }
    }

    private void loadLiTVImageAd(AdObjectDTO adObjectDTO) {
        // Announces the image to the host at once, then tracks its impression, clicks and
        // completion. Duration zero means the image has no timer of its own, so the schedule poll
        // below ends it when the window or counter runs out.
        Log.e(TAG, " loadLiTVImageAd() , id = " + adObjectDTO.getId() + ", space_id = " + adObjectDTO.getSpaceId() + ", unitId = " + adObjectDTO.getUnitId());

        int duration = adObjectDTO.getDuration();

        if (liAdsInStreamImageAdHandler == null) {
            // Without image URLs or a container the handler cannot be built, so the image is
            // skipped.
            if (picsURLs == null || picsURLs.length <= 0 || adUiContainerForIMA == null) {
                Log.c(TAG, " loadLiTVImageAd() fail, liAdsInStreamImageAdHandler is null ");
                loadNextAd();
                return;
            }
            liAdsInStreamImageAdHandler = new LiAdsInStreamImageAdHandler(picsURLs, adUiContainerForIMA);
            liAdsInStreamImageAdHandler.setEnableCountDownTimeUI(isEnableUI);
            liAdsInStreamImageAdHandler.setEnableClickThoughUI(isEnableUI);
        }

        liAdsInStreamImageAdHandler.loadAd(adObjectDTO, new LiAdsInStreamImageAdHandler.OnInStreamImageAdListener() {
            @Override
            public void onAdImpression(AdObjectDTO adObjectDTO) {
                // The current ad is set again on impression because the handler passes its own
                // instance of the ad back.
                currentPlayingAd = adObjectDTO;
                onInStreamImageAdStart(adObjectDTO);
                reportImageAdImpression(adObjectDTO);
            }

            @Override
            public void onAdClick(AdObjectDTO adObjectDTO) {
                Log.b(TAG, " inStreamLiTVImageAd.onAdComplete, adObjectDTO = " + adObjectDTO);
                reportImageAdClick(adObjectDTO);
            }

            @Override
            public void onAdComplete(AdObjectDTO adObjectDTO) {
                Log.e(TAG, " inStreamLiTVImageAd.onAdComplete, adObjectDTO = " + adObjectDTO);
                // The handler is discarded after every image, so the next image ad builds a fresh
                // one.
                if (liAdsInStreamImageAdHandler != null) {
                    liAdsInStreamImageAdHandler.destroy();
                }
                liAdsInStreamImageAdHandler = null;
                loadNextAd();
            }

            @Override
            public void onAdNoDuration(AdObjectDTO adObjectDTO) {
                // Only logged. A zero-duration image relies on the schedule poll, and outside a
                // window nothing here ends it.
                Log.c(TAG, " inStreamLiTVImageAd.onAdNoDuration, it may not stop ad forever, adObjectDTO = " + adObjectDTO);
            }

            @Override
            public void onError(String message) {
                loadNextAd();
            }
        });
        // Fires before the handler reports an impression, so the host learns that an image ad is
        // starting and receives its data as the URL.
        loadSingleAdListener.onAdLoaded(adObjectDTO.getUnitId(), adObjectDTO.getData(), adObjectDTO);
        mHandler.removeCallbacks(detectCurrentTimeForCutLiTVNoDurationImageAdRunnable);

        // an image ad without duration is ended by the schedule watcher
        if (duration == 0 && isInAdScheduledTimeRange()) {
            mHandler.post(detectCurrentTimeForCutLiTVNoDurationImageAdRunnable);

        }
    }

    private void loadLiTVVideoAd(final AdObjectDTO adObjectDTO) {
        // The ad's data field is an asset id that LoadHandler turns into a playable URL. An empty
        // URL is routed through Fail so it is reported and skipped like any request failure.
        Log.e(TAG, " loadLiTVVideoAd() , id = " + adObjectDTO.getId() + ", space_id = " + adObjectDTO.getSpaceId() + ", unitId = " + adObjectDTO.getUnitId() + ", assetId = " + adObjectDTO.getData());
        String assetId = adObjectDTO.getData();

        LoadHandler.getInstance().getAdURLs(assetId, getDeviceType(), "others", new DataCallback() {
            @Override
            public void Success(DataObject dataObject) {
                GetURLsNoAuth data = (GetURLsNoAuth) dataObject.getData();
                Log.c(TAG, " --> loadLiTVVideoAd() getAdURLs success, assetURLs = " + data.getAssetUrl());

                if (loadSingleAdListener != null) {
                    String assetURL = data.getAssetUrl();
                    if (assetURL != null && !assetURL.equals("")) {
                        loadSingleAdListener.onAdLoaded(adObjectDTO.getUnitId(), assetURL, adObjectDTO);
                    } else {
                        Fail(new ServiceError(LiAds3Handler.class, 1, "ERR0x0001004", "LiAdsHouseAdError, getAdURL error "));
                    }
                }
            }

            @Override
            public void Fail(ServiceError serviceError) {
                try {
                    reportHandler.postMessage("load houseAd error, title = [" + adObjectDTO.getTitle() + "], ad_id = [" + adObjectDTO.getUnitId() + "], ad_clip = [" + adObjectDTO.getSpaceId() + "], data = [" + adObjectDTO.getData() + "], error = [" + serviceError.getCode() + ", " + serviceError.getMessage() + "]");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.c(TAG, " --> loadLiTVVideoAd()  getAdURLs onFail = " + serviceError.getCode() + ", " + serviceError.getMessage());
                if (loadSingleAdListener != null) {
                    loadSingleAdListener.onError(adObjectDTO, "ERR0x0001004", "LiAdsHouseAdError, getAdURL error  (" + serviceError.getCode() + ", " + serviceError.getMessage() + ")");
                }
            }
        });
    }

    private void loadPostRoll() {
        // Without a configuration it reports post-roll completion at position 0 and clears the
        // mid-roll counter. Otherwise it mirrors loadPreRoll with break type 3 and break position
        // "3".
        if (liAds3DTO == null) {
            Log.c(TAG, " loadPostRoll fail , liads3DTO = null; onAdEventListener = " + onAdEventListener);
            midRollAdFlowTimeCounter = null;
            isPlayingAd = false;
            if (onAdEventListener != null) {
                onAdEventListener.onAllAdsComplete(3, 0);
            }
            return;
        }

        if (iAdUrlsReplaceUtils != null) {
            iAdUrlsReplaceUtils.setBreakPosition("3");
        }
        reportHandler.postMessage(" load Postroll " + liAds3DTO.getPostrolls());
        isPlayingAd = true;
        midRollAdFlowTimeCounter = null;
        clearRollItemGetter();
        triggerEventType = 3;
        currentRollSlotGetter = createSlotGetterByRatio(isPlayAdsFromGetURLs, liAds3DTO.getPostrolls(), liAds3DTO.getElements());
        if (currentRollSlotGetter == null || currentRollSlotGetter.isAllSlotEmpty()) {
            Log.c(TAG, " loadPostroll fail, slot getter empty, " + currentRollSlotGetter);
            onRollFinish(triggerEventType);
            return;
        }

        loadCommAdAndHouseAd();
        loadNextSlot();
    }


    private void loadMidRoll() {
        // Unlike the other rolls, a missing configuration returns without any completion event.
        // isPlayingAd is set before the crazy branch so both paths count as a break.
        if (liAds3DTO == null) {
            Log.c(TAG, " loadMidRoll fail , liads3DTO = null;");
            return;
        }

        isPlayingAd = true;
        clearRollItemGetter();
        triggerEventType = 2;

        if (iAdUrlsReplaceUtils != null) {
            iAdUrlsReplaceUtils.setBreakPosition("2");
        }
        reportHandler.postMessage(" load Midroll " + liAds3DTO.getMidrolls());

        if (isCrazyMidrollHouseAd) {
            try {
                PartObjDTO crazyMidrollHouseAdPart = new PartObjDTO();
                ArrayList<ArrayList<String>> crazyMidrollHouseAdElementIds = new ArrayList<>();
                ArrayList<Integer> crazyMidrollHouseAdSamplings = new ArrayList<>();
                for (int i = 0; i < CRAZY_MIDROLL_HOUSE_AD_CONTINUE_PLAY_COUNT; i++) {
                    // Rotates the snapshot. An empty snapshot makes remove(0) throw, which is
                    // caught, and the configured mid-roll is used instead.
                    ArrayList<String> pop = originalHouseAdElementId.remove(0);
                    crazyMidrollHouseAdElementIds.add(pop);
                    originalHouseAdElementId.add(pop);

                    crazyMidrollHouseAdSamplings.add(0);
                }
                Log.b(TAG, " crazyMidrollHouseAd newSlot = " + crazyMidrollHouseAdElementIds);
                Log.e(TAG, " crazyMidrollHouseAd originalHouseAdElementId size = " + originalHouseAdElementId.size() + ", originalHouseAdElementId = " + originalHouseAdElementId);
                crazyMidrollHouseAdPart.setElementIds(crazyMidrollHouseAdElementIds);
                crazyMidrollHouseAdPart.setElementSampling(0);
                // A ratio of 10 makes the ratio draw always pass, so the synthetic getter is
                // always built.
                crazyMidrollHouseAdPart.setPartobjRatio(10);
                crazyMidrollHouseAdPart.setPartObjType("midrolls");
                int[] ints = new int[crazyMidrollHouseAdSamplings.size()];
                for (int i = 0; i < crazyMidrollHouseAdSamplings.size(); i++) {
                    ints[i] = crazyMidrollHouseAdSamplings.get(i);

                }
                crazyMidrollHouseAdPart.setAdObjSampling(ints);
                // This path skips loadCommAdAndHouseAd, and clearRollItemGetter has already nulled
                // the fillers, so empty crazy slots are never refilled.
                currentRollSlotGetter = createSlotGetterByRatio(isPlayAdsFromGetURLs, crazyMidrollHouseAdPart, liAds3DTO.getElements());
                loadNextSlot();
                return;
            } catch (Exception e) {
                Log.c(TAG, " isCrazyMidrollHouseAd exception e : " + e.getMessage());
            }
        }


        currentRollSlotGetter = createSlotGetterByRatio(isPlayAdsFromGetURLs, liAds3DTO.getMidrolls(), liAds3DTO.getElements());
        if (currentRollSlotGetter == null || currentRollSlotGetter.isAllSlotEmpty()) {
            Log.c(TAG, " loadMidRoll fail , currentRollSlotGetter is empty or null " + currentRollSlotGetter);
            onRollFinish(triggerEventType);
            return;
        }

        loadCommAdAndHouseAd();
        loadNextSlot();
    }

    private void loadCommAdAndHouseAd() {
        // The commercial getter may pop at most as many slots as the roll part's filling, and the
        // house getter at most as many as the commercial part's filling. Both share the roll's
        // guarantee. If no commercial getter is built, no house getter is built either.
        if (liAds3DTO == null) {
            return;
        }
        PartObjDTO commAdPart = liAds3DTO.getCommAd();
        PartObjDTO houseAdPart = liAds3DTO.getHouseAd();

        commAdSlotGetter = createSlotGetterByRatio(isPlayAdsFromGetURLs, commAdPart, liAds3DTO.getElements());
        Log.e(TAG, " loadCommAdAndHouseAd(), commAdSlotGetter = " + commAdSlotGetter);
        if (commAdSlotGetter == null) {
            return;
        }
        commAdSlotGetter.setPopMaxLimit(currentRollSlotGetter.getPartObjFilling());
        commAdSlotGetter.setGuarantee(currentRollSlotGetter.getGuarantee());

        houseAdSlotGetter = createSlotGetterByRatio(isPlayAdsFromGetURLs, houseAdPart, liAds3DTO.getElements());
        Log.e(TAG, " loadCommAdAndHouseAd(), houseAdSlotGetter = " + houseAdSlotGetter);
        if (houseAdSlotGetter == null) {
            return;
        }
        houseAdSlotGetter.setPopMaxLimit(commAdSlotGetter.getPartObjFilling());
        houseAdSlotGetter.setGuarantee(currentRollSlotGetter.getGuarantee());
    }

    private void loadJingle() {
        // Reached only through onRollFinish(1), so every pre-roll is followed by the jingle
        // whenever one is configured and passes its ratio draw. It has no fillers, and its finish
        // reports completion with type 0.
        if (liAds3DTO == null) {
            return;
        }

        clearRollItemGetter();
        triggerEventType = 0;
        currentRollSlotGetter = createSlotGetterByRatio(isPlayAdsFromGetURLs, liAds3DTO.getJingle(), liAds3DTO.getElements());

        if (currentRollSlotGetter == null || currentRollSlotGetter.isAllSlotEmpty()) {
            onRollFinish(triggerEventType);
            return;
        }
        loadNextSlot();
    }

    private LiAdsPartObjectElementSlotGetter createSlotGetterByRatio(boolean isPlayAdsFromTVRG, PartObjDTO partObjDTO, LinkedTreeMap<String, AdObjectDTO> adObjects) {
        // Returns null when the part is missing, the element map is empty, the ratio draw fails,
        // or the getter constructor throws. Callers treat null like an empty getter.
        if (partObjDTO == null) {
            return null;
        }

        if (adObjects == null || adObjects.isEmpty()) {
            return null;
        }
        if (!isPlayAdAccordingToRatio(partObjDTO.getPartobjRatio(), 1, 10)) {
            Log.c(TAG, " create " + partObjDTO.getPartObjType() + " Getter fail, ratio = " + partObjDTO.getPartobjRatio());
            return null;
        }
        try {
            return new LiAdsPartObjectElementSlotGetter(isPlayAdsFromTVRG, partObjDTO, adObjects);
        } catch (Exception exception) {
            Log.j(TAG, " createSlotGetterIgnoreRatio e : " + exception.getMessage());
            return null;
        }
    }

    private LiAdsPartObjectElementSlotGetter createSlotGetterIgnoreRatio(boolean isPlayAdsFromTVRG, PartObjDTO partObjDTO, LinkedTreeMap<String, AdObjectDTO> adObjects) {
        // Used for content pools, which must always play when configured. It therefore applies the
        // same checks as createSlotGetterByRatio except the draw.
        if (partObjDTO == null) {
            return null;
        }

        if (adObjects == null || adObjects.isEmpty()) {
            return null;
        }

        try {
            return new LiAdsPartObjectElementSlotGetter(isPlayAdsFromTVRG, partObjDTO, adObjects);
        } catch (Exception exception) {
            Log.j(TAG, " createSlotGetterIgnoreRatio e : " + exception.getMessage());
            return null;
        }
    }

    /**
     * Draws a uniform integer in [min, max] and plays when it is at most ourRatio. With min = 1 and
     * max = 10, nextInt(10) gives 0..9, so the draw is 1..10. Ratio 10 always plays, ratio 3 plays
     * about 30% of the time, and ratio 0 or less never plays.
     */
    private boolean isPlayAdAccordingToRatio(int ourRatio, int min, int max) {
        Random random = new Random();
        int draw = random.nextInt(max - min + 1) + min;
        return draw <= ourRatio;
    }

    private void clearRollItemGetter() {
        // Leaves currentSlot alone; only loadSingleAd clears it when the schedule breaks the flow.
        currentRollSlotGetter = null;
        commAdSlotGetter = null;
        houseAdSlotGetter = null;
        contentPoolSlotGetter = null;
    }

    private void destroyMidRollAdFlowTimeCounter() {
        if (midRollAdFlowTimeCounter != null) {
            midRollAdFlowTimeCounter.destroy();
        }
        midRollAdFlowTimeCounter = null;
    }

    private String getDeviceType() {
        // Every report and house-video URL request uses the same fixed device type.
        return "tv";
    }

    private LiAdsAdScheduledTime getNowAdScheduledTime() {
        // Returns the first non-unknown window whose bounds strictly contain now. Mid-roll windows
        // open reqTimeshift seconds late while their end stays fixed. For example, start 10:00:00
        // with shift 5 means only times after 10:00:05 and before the end match.
        if (adScheduledTimes == null || adScheduledTimes.isEmpty()) {
            Log.c(TAG, " getNowAdScheduledTime fail, it is empty ");
            return null;
        }
        DateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        for (LiAdsAdScheduledTime adScheduledTime : adScheduledTimes) {
            if (adScheduledTime.getAdType() == -1) {
                continue;
            }
            long startTime = adScheduledTime.getAdStartTime();
            if (liAds3DTO != null && adScheduledTime.getAdType() == 0) {
                PartObjDTO midrollPart = liAds3DTO.getMidrolls();
                if (midrollPart != null) {
                    startTime += (long) (midrollPart.getReqTimeshift() * 1000);
                }
            }
            long endTime = adScheduledTime.getAdEndTime();
            if (now < endTime && now > startTime) {
                Log.b(TAG, " getNowAdScheduledTime success, currentTime (" + format.format(new Date(now)) + ") in range (" + format.format(new Date(startTime)) + " ~ " + format.format(new Date(endTime)) + "), adType : " + adScheduledTime.getReadableAdType());
                return adScheduledTime;
            }
        }
        Log.c(TAG, " getNowAdScheduledTime fail, current time not in range ");
        return null;
    }

    private LiAdsAdScheduledTime getNowMidRollAdScheduledTime() {
        // Same test as getNowAdScheduledTime, but only mid-roll windows can match, so the polling
        // fallback never starts a post-roll.
        if (adScheduledTimes == null || adScheduledTimes.isEmpty()) {
            Log.c(TAG, " getNowAdScheduledTime fail, it is empty ");
            return null;
        }
        DateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        for (LiAdsAdScheduledTime adScheduledTime : adScheduledTimes) {
            // skip unknown and post-roll schedules
            if (adScheduledTime.getAdType() == -1 || adScheduledTime.getAdType() == 1) {
                continue;
            }
            long startTime = adScheduledTime.getAdStartTime();
            if (liAds3DTO != null && adScheduledTime.getAdType() == 0) {
                PartObjDTO midrollPart = liAds3DTO.getMidrolls();
                if (midrollPart != null) {
                    startTime += (long) (midrollPart.getReqTimeshift() * 1000);
                }
            }
            long endTime = adScheduledTime.getAdEndTime();
            if (now < endTime && now > startTime) {
                Log.b(TAG, " getNowAdScheduledTime success, currentTime (" + format.format(new Date(now)) + ") in range (" + format.format(new Date(startTime)) + " ~ " + format.format(new Date(endTime)) + "), adType : " + adScheduledTime.getReadableAdType());
                return adScheduledTime;
            }
        }
        Log.c(TAG, " getNowAdScheduledTime fail, current time not in range ");
        return null;
    }

    private void onRollFinish(int triggerEventType) {
        // Ends a break according to its type: a pre-roll chains into the jingle, and a jingle ends
        // the sequence. Post-rolls and mid-rolls may first be extended from the content pool while
        // their window is still open. Any other type is reported as an error.
        switch (triggerEventType) {
            case 1:
                loadJingle();
                break;
            case 0:
                isDoNotCountTriggerDetectAdSchedulePositionCounter = false;
                isPlayingAd = false;
                if (onAdEventListener != null) {
                    onAdEventListener.onAllAdsComplete(triggerEventType, lastedContentPosition);
                }
                break;
            case 3:
                if (adScheduledTimes != null && !adScheduledTimes.isEmpty()) {
                    isDoNotCountTriggerDetectAdSchedulePositionCounter = false;
                }

                // A post-roll is extended from the content pool while a window is open, or while
                // its post-roll window has not yet ended. Otherwise it reports completion at
                // position 0, because content is over.
                boolean isInAdScheduledTimeRange = isInAdScheduledTimeRange();
                if (isInAdScheduledTimeRange) {
                    Log.c(TAG, " onPostrollFinish currentRollSlotGetter = " + currentRollSlotGetter + ", contentPoolSlotGetter = " + contentPoolSlotGetter);
                    if (tryToCreateContentPool()) {
                        return;
                    }
                }

                boolean isCurrentTimeExceedPostRollEndTime = isCurrentTimeExceedPostRollEndTime();
                if (!isCurrentTimeExceedPostRollEndTime) {
                    Log.c(TAG, " onPostrollFinish but isCurrentTimeExceedPostRollEndTime() = " + isCurrentTimeExceedPostRollEndTime);
                    if (tryToCreateContentPool()) {
                        return;
                    }
                }

                isPlayingAd = false;
                if (onAdEventListener != null) {
                    onAdEventListener.onAllAdsComplete(3, 0);
                }
                break;
            case 2:
                if (adScheduledTimes != null && !adScheduledTimes.isEmpty()) {
                    isDoNotCountTriggerDetectAdSchedulePositionCounter = false;
                }

                if (midRollDetector != null) {
                    midRollDetector.setIsMidrollLoading(false);
                }
                // A timed mid-roll is extended only while its counter has time left; once time is
                // up the counter is destroyed. An untimed mid-roll is extended only inside a
                // window.
                if (midRollAdFlowTimeCounter != null) {
                    boolean isTimesUp = midRollAdFlowTimeCounter.isTimesUp();
                    if (!isTimesUp) {
                        if (tryToCreateContentPool()) {
                            return;
                        }
                    }
                    Log.c(TAG, " destroy midRollAdFlowTimeCounter ");
                    destroyMidRollAdFlowTimeCounter();
                } else {
                    Log.c(TAG, " onRollFinish, midroll , midRollAdFlowTimeCounter never created, check schedule");
                    isInAdScheduledTimeRange = isInAdScheduledTimeRange();
                    if (isInAdScheduledTimeRange) {
                        Log.c(TAG, " onMidRollFinish currentRollSlotGetter = " + currentRollSlotGetter + ", contentPoolSlotGetter = " + contentPoolSlotGetter);
                        if (tryToCreateContentPool()) {
                            return;
                        }
                    }
                }

                midRollAdFlowTimeCounter = null;
                isPlayingAd = false;
                if (onAdEventListener != null) {
                    onAdEventListener.onAllAdsComplete(2, lastedContentPosition);
                }
                break;
            default:
                if (onAdEventListener != null) {
                    onAdEventListener.onLoadLiAdError("ERR0x0001007", "LiAdsProgrammerError, unknown triggerEventType error");
                }
                break;
        }
    }


    /**
     * Without a schedule, ads never break. With a counter, the break ends when its time is up.
     * Outside any window the break ends too, except for a post-roll whose post-roll window has not
     * ended, which may still be waiting for its window to open.
     */
    private boolean isBreakAdFlowByAdScheduledTime() {

        if (adScheduledTimes == null || adScheduledTimes.isEmpty()) {
            Log.e(TAG, " isBreakAdFlowByAdScheduledTime = false, adScheduleTimes == null or empty " + adScheduledTimes +", maybe not playout channel, do not break ad");
            return false;
        }

        if (midRollAdFlowTimeCounter != null) {
            boolean isTimesUp = midRollAdFlowTimeCounter.isTimesUp();
            if (isTimesUp) {
                Log.c(TAG, " isBreakAdFlowByAdScheduledTime = " + isTimesUp + ", midRollAdFlowTimeCounter != null , isTimesUp = " + isTimesUp + ", break ad flow");
            } else {
                Log.e(TAG, " isBreakAdFlowByAdScheduledTime = " + isTimesUp + ", midRollAdFlowTimeCounter != null , isTimesUp = " + isTimesUp);
            }
            return isTimesUp;
        }

        boolean isInAdScheduledTimeRange = isInAdScheduledTimeRange();
        if (!isInAdScheduledTimeRange) {
            if (isCurrentTimeExceedPostRollEndTime()) {
                Log.c(TAG, " isBreakAdFlowByAdScheduledTime = true, isCurrentTimeExceedPostRollEndTime = true, break ad flow");
            } else {

                if (triggerEventType == 3) {
                    Log.j(TAG, " isBreakAdFlowByAdScheduledTime return false, because current time may not exceed the Post-Roll start time");
                    return false;
                }
                Log.c(TAG, " isBreakAdFlowByAdScheduledTime return true, not in schedule range, trigger event type = " + triggerEventType);
            }
            return true;
        } else {
            Log.b(TAG, " isBreakAdFlowByAdScheduledTime return false, in ad schedule range");
            return false;
        }
    }

    /**
     * Finds the first post-roll window. With no schedule, or no post-roll window, the post-roll
     * counts as over. Otherwise it is over once now reaches that window's end.
     */
    private boolean isCurrentTimeExceedPostRollEndTime() {
        if (adScheduledTimes == null || adScheduledTimes.isEmpty()) {
            return true;
        }

        LiAdsAdScheduledTime postrollAdSchedule = null;
        for (LiAdsAdScheduledTime adScheduledTime : adScheduledTimes) {
            if (adScheduledTime.getAdType() == 1) {
                postrollAdSchedule = adScheduledTime;
                break;
            }
        }
        if (postrollAdSchedule == null) {
            Log.c(TAG, " isCurrentTimeExceedPostRollEndTime return true, because postrollAdSchedule not found");
            return true;
        }

        long now = System.currentTimeMillis();
        long endTime = postrollAdSchedule.getAdEndTime();
        if (now >= endTime) {
            Log.j(TAG, " isCurrentTimeExceedPostRollEndTime return true, because currentTime( " + now + " ) > adEndTime ( " + endTime + " )");
            return true;
        }

        Log.j(TAG, " isCurrentTimeExceedPostRollEndTime return false,  currentTime( " + now + " ) > adEndTime ( " + endTime + " )");
        return false;
    }

    /**
     * Acts only when the roll is exhausted, replacing the roll getter with a content-pool getter
     * built without a ratio draw. Returns true when playback continues from the pool, so the
     * caller must not also report completion.
     */
    private boolean tryToCreateContentPool() {
        if (currentRollSlotGetter == null || currentRollSlotGetter.isAllSlotEmpty()) {
            currentRollSlotGetter = createSlotGetterIgnoreRatio(isPlayAdsFromGetURLs, liAds3DTO.getContentPool(), liAds3DTO.getElements());
            contentPoolSlotGetter = null;
            if (currentRollSlotGetter == null || currentRollSlotGetter.isAllSlotEmpty()) {
                Log.c(TAG, " tryToCreateContentPool, no some roll ad,  but content pool is null or empty, create fail ");
            } else {
                Log.b(TAG, " tryToCreateContentPool, create success");
                currentRollSlotGetter.clearDuplicatedMapForContentPool();
                loadNextSlot();
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors the message to the optional debug listener so a host overlay can show it.
     */
    private void printDebugLog(String message) {
        Log.e(TAG, message);
        if (debugLogListener != null) {
            debugLogListener.onLog(message);
        }
    }

    /**
     * Like every onReport* helper below, this is a no-op for a null ad or a missing tracker, and
     * it sends the ad's title, unit id and space id.
     */
    private void onReportDuplicateAd(AdObjectDTO adObjectDTO) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportDuplicateAd(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId());
    }

    private void onReportError(AdObjectDTO adObjectDTO, String errorCode) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportError(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId(), errorCode);
    }

    private void onReportHouseAdImageClick(AdObjectDTO adObjectDTO) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportHouseAdImageClick(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId());
    }

    private void onReportHouseAdImageImpression(AdObjectDTO adObjectDTO) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportHouseAdImageImpression(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId());
    }

    private void onReportHouseAdVideoClick(AdObjectDTO adObjectDTO) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportHouseAdVideoClick(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId());
    }

    private void onReportHouseAdVideoImpression(AdObjectDTO adObjectDTO) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportHouseAdVideoImpression(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId());
    }

    private void onReportSchemaError(AdObjectDTO adObjectDTO, String errorCode) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportSchemaError(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId(), errorCode);
    }

    private void onReportThirdPartyAdClick(AdObjectDTO adObjectDTO) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportThirdPartyAdClick(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId());
    }

    private void onReportThirdPartyAdCompleted(AdObjectDTO adObjectDTO) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportThirdPartyAdCompleted(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId());
    }

    private void onReportThirdPartyAdImpression(AdObjectDTO adObjectDTO) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportThirdPartyAdImpression(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId());
    }

    private void onReportThirdPartyAdNoAd(AdObjectDTO adObjectDTO) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportThirdPartyAdNoAd(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId());
    }

    private void onReportThirdPartyAdRequest(AdObjectDTO adObjectDTO) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportThirdPartyAdRequest(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId());
    }

    private void onReportThirdPartyAdServe(AdObjectDTO adObjectDTO) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportThirdPartyAdServe(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId());
    }

    private void onReportVipSkip(AdObjectDTO adObjectDTO) {
        if (adObjectDTO == null || reportHandler == null) {
            return;
        }
        reportHandler.reportVipSkip(adObjectDTO.getTitle(), adObjectDTO.getUnitId(), adObjectDTO.getSpaceId());
    }

    // counts the seconds played within a scheduled mid-roll break
    private class MidRollAdFlowTimeCounter {
        /**
         * Latches to true once the played seconds reach the window's duration. Later ticks stop,
         * so the flag never resets.
         */
        private boolean isTimesUp = false;
        private boolean isDestroy = false;
        /**
         * Counts elapsed seconds, advanced by one per tick.
         */
        private long timeCounter = 0;
        /**
         * The no-argument Handler binds to the looper of the thread that constructs the counter.
         */
        private final Handler mHandler = new Handler();
        /**
         * With duration 3, the ticks at about 0, 1 and 2 seconds raise the counter to 3. The tick
         * at about 3 seconds finds 3 >= 3 and sets times-up. A duration of 0 sets times-up on the
         * very first tick.
         */
        private final Runnable timeCounterRunnable = new Runnable() {
            @Override
            public void run() {
                if (isDestroy) {
                    Log.c(TAG, " MidRollAdFlowTimeCounter timeCounterRunnable but destroy ");
                    return;
                }
                if (timeCounter >= timeCodeDurationBySecond) {
                    mHandler.removeCallbacks(this);
                    isTimesUp = true;
                    Log.c(TAG, " midroll times up!! play time = " + timeCounter + ", timeCodeDurationBySecond = " + timeCodeDurationBySecond);
                    return;
                }
                Log.b(TAG, " midroll play time = " + timeCounter + ", timeCodeDurationBySecond = " + timeCodeDurationBySecond);
                timeCounter = timeCounter + 1;
                mHandler.postDelayed(this, 1000);
            }
        };
        private LiAdsAdScheduledTime liadsAdScheduledTime;
        private final long timeCodeDurationBySecond;

        /**
         * Takes the window's time code duration as the break length in seconds. The counter does
         * not run until start is called.
         */
        public MidRollAdFlowTimeCounter(LiAdsAdScheduledTime liadsAdScheduledTime) {
            this.liadsAdScheduledTime = liadsAdScheduledTime;
            timeCodeDurationBySecond = liadsAdScheduledTime.getAdTimeCodeDuration();
        }

        /**
         * Prevents any further ticks, so isTimesUp keeps its last value.
         */
        public void destroy() {
            liadsAdScheduledTime = null;
            isDestroy = true;
            if (mHandler != null) {
                mHandler.removeCallbacks(timeCounterRunnable);
            }
        }

        public long getTime() {
            return timeCounter;
        }

        public boolean isDestroy() {
            return isDestroy;
        }

        public boolean isTimesUp() {
            return isTimesUp;
        }

        /**
         * Removes any pending tick first, so calling start twice does not double the tick rate.
         */
        public void start() {
            mHandler.removeCallbacks(timeCounterRunnable);
            if (isDestroy) {
                Log.c(TAG, " MidRollAdFlowTimeCounter start but destroy ");
                return;
            }
            Log.b(TAG, " MidRollAdFlowTimeCounter start ");
            mHandler.post(timeCounterRunnable);
        }
    }
}
