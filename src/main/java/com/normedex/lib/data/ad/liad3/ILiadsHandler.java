/*
 * Contract for the in-stream ad handler that sits beside a content player: the host configures it
 * through the setters and one of the setLiAds overloads, then drives it with the onPlayer
 * lifecycle calls and the load methods, and hears back through OnAdEventListener and
 * OnAdClickThoughListener. The keeping-content accessors let the host park a content URL, an
 * object and a seek position on the handler and read them back later. Ad breaks are identified by
 * the TRIGGER_EVENT_TYPE constants declared here.
 */
package com.normedex.lib.data.ad.liad3;

import lineup.ChannelLineup;

import android.widget.RelativeLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.data.ad.liad3.obj.LiAds3DTO;
import com.normedex.lib.data.ad.liad3.obj.LiAdsAdScheduledTime;

import java.util.ArrayList;

import ad.url.AdUrlsReplacer;

import app.adreport.AdTracker;

import app.adreport.DebugReportApi;

import ad.player.MediaPlayerControl;

public interface ILiadsHandler {

    /**
     * A fixed browser user agent that presents the device as Android TV; setCustomUserAgent takes
     * a separate string.
     */
    String TV_HARDCODE_USER_AGENT_FOR_VAST = "Mozilla/5.0 (Android TV; Android BOX; STB) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.132 Safari/537.36";

    /**
     * Break types 0 to 3, carried as the TRIGGER_EVENT_TYPE argument of OnAdEventListener
     * callbacks and returned by getTriggerEventType; the mid-roll detector's own 0 and 1 constants
     * use a different numbering, so 0 there means a seek completed, not a jingle.
     */
    int TRIGGER_EVENT_TYPE_JINGLE = 0;
    int TRIGGER_EVENT_TYPE_PREROLL = 1;
    int TRIGGER_EVENT_TYPE_MIDROLL = 2;
    int TRIGGER_EVENT_TYPE_POSTROLL = 3;

    interface OnAdEventListener {
        void onAllAdsComplete(int TRIGGER_EVENT_TYPE, long contentVideoPlayerPosition);

        void onNextAdStartAnnounceCountDownTime(float countDownTimeSec);

        void onSingleAdError(int TRIGGER_EVENT_TYPE, AdObjectDTO adObjectDTO, String errorCode, String errorMsg);

        void onLoading();

        void onLoadLiAdError(String errorCode, String errorMsg);

        void onNextAdStart(int TRIGGER_EVENT_TYPE, String webName, AdObjectDTO adObjectDTO);// adObject 有 null 值

    }

    interface OnAdClickThoughListener{
        void onClickThough(AdObjectDTO eventObjectDTO);//adObject 有 null 值
    }

    void setCustomUserAgent(String customUserAgent);

    void setKeepingContentURL(String keepingContentURL);

    String getKeepingContentURL();

    void setKeepingContentObject(Object keepingContentObject);

    Object getKeepingContentObject();

    void setKeepingContentSeekPosition(long keepingContentSeekPosition);

    long getKeepingContentSeekPosition();

    void setAdScheduledTimes(ArrayList<LiAdsAdScheduledTime> adScheduledTimes);

    void initAdContainer(String[] urlForOverlay, RelativeLayout adContainer, RelativeLayout pauseAdContainer);

    /**
     * Takes the same overlay URL array as initAdContainer, but no layouts.
     */
    void initPicsURLs(String[] urlForOverlay);

    void setOnAdClickThoughListener(OnAdClickThoughListener onAdClickThoughListener);

    void setAdMacroReplaceUtils(AdUrlsReplacer macroReplaceUtils);

    void setLoadAssetLiAds(boolean isOfflineRunningFlag);

    void setEnableAdUI(boolean isEnable);

    void setLogTool(AdTracker adTracker);

    void setBitrate(int bitrate);

    void setDeviceId(String deviceNo);

    void setCrazyMidroll(boolean isOn, long minCode);

    void setCrazyMidrollHouseAd(boolean isOn, long secCode);

    /**
     * Mid-roll time codes can arrive either as plain integers here or as LiAdsAdScheduledTime
     * entries through setAdScheduledTimes; the detector in this document reads whole-second time
     * codes from the latter.
     */
    void setMidRollTimeCodes(ArrayList<Integer> midRollTimeCodes);

    void setDetectedIp(String detectedIp);

    void setDebugLogListener(LiAds3HandlerDebugLogListener liAds3HandlerDebugLogListener);

    //force stop before Normal Close
    void forceStopAd();

    void onActivityDestroy();

    void hidePauseBanner();

    void reportVipSkip(AdObjectDTO adObjectDTO);

    void reportVideoClickMore(AdObjectDTO adObjectDTO);

    boolean isCurrentAdMediaTypeImage();

    void onActivityResumeForImageAdResume();

    void onActivityStopForImageAdPause();

    void onInStreamImageAdStart(AdObjectDTO inStreamImageAdObjectDTO);

    void onInStreamImageAdComplete();

    void reportImageAdImpression(AdObjectDTO inStreamImageAdObjectDTO);

    void reportImageAdClick(AdObjectDTO inStreamImageAdObjectDTO);

    void setLineupForReplaceLogo(ChannelLineup lineup);

    void inPlayerScreenOff();

    void inPlayerScreenOn();

    String getReadableAdScheduleTimeForDebugMode();

    boolean isInAdScheduledTimeRange();

    /**
     * Older overload that takes the ad settings as a raw Gson LinkedTreeMap; the overload below
     * takes a typed LiAds3DTO with otherwise identical parameters.
     */
    @Deprecated
    void setLiAds(boolean isEnable, String adTag, int liadPlayerType,
                  LinkedTreeMap<String, Object> mJsonGsonVAST,
                  RelativeLayout contentContainer,
                  MediaPlayerControl playerControl,
                  OnAdEventListener listener);

    void setLiAds(boolean isEnable, String adTag, int liadPlayerType,
                  LiAds3DTO mAd3Setting,
                  RelativeLayout contentContainer,
                  MediaPlayerControl playerControl,
                  OnAdEventListener listener);

    AdObjectDTO getExitBanner();

    AdObjectDTO getPauseBanner();

    ArrayList<AdObjectDTO> getLogos();

    int getCurrentPartObjRewind();

    void loadPreRoll();

    void loadMidRollFromAppSyncSignal();

    void loadAdByAdScheduledTime();

    int getTriggerEventType();

    void cleanKeepingData();

    void onPlayerPrepared(long contentVideoPlayerPosition);

    void onPlayerComplete();

    void onPlayerError();

    void onPlayerPositionChange(long contentVideoPlayerPosition);

    void onPlayerSeekTo(long contentVideoPlayerPosition);

    void onPlayerPause();

    void onPlayerSeekCompleted();

    AdObjectDTO getCurrentAdObjectDTO();

    boolean isPlayingAd();

    boolean isPlayingSimidAd();

    /**
     * Hands out a builder rather than a finished report, so the caller adds its fields and builds
     * it.
     */
    DebugReportApi.DebugReport.DebugReportBuilder getReportDebugPostParamObjectBuilder();
}
