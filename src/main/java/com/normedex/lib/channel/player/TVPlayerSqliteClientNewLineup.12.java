/*
 * A RelativeLayout TV player view that binds the current channel lineup to an ad handler, a
 * scrolling on-screen debug log, keyword-to-channel switching, seeking and a sleep countdown.
 * setupChannel stores the passed values in channelInfo, prepares nowPlayingLineup and looks up ad
 * data by the lineup's liad id. It then configures adsHandler with the channel, bitrate, container
 * and listener, picks mid-roll, scheduled or no time codes by content type, and finally starts
 * playback with or without ads. appendLog sends every text line through the handler into the debug
 * title view. restartFourHourTimer replaces autoHideTimer with a CountDownTimer whose length
 * depends on content type and on whether four-hour closing is disabled; when it finishes it caches
 * a bookmark, closes the stream and reports.
 */
package com.normedex.lib.channel.player;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import adid.AdIdUtils;
import ad.player.MediaPlayerControl;
import config.ServiceConfigManager;
import app.pelmevik.PelmeVik;
import helper.ChannelHelper;
import lineup.ChannelLineup;
import app.input.EventReporter;
import app.input.KeyEventListener;
import listener.OnAccountEventListener;
import listener.OnChannelBannerChangeListener;
import listener.OnGetMetaErrorListener;
import app.input.StateChecker;
import app.input.StringPairListener;
import logging.LogEmitter;
import menu.ChannelMenu;
import network.ConnectionListener;
import panel.ChannelPanel;
import player.hls.M3u8Parser;
import com.normedex.lib.data.ad.ima.ImaAdUiContainerForTV;
import com.normedex.lib.data.ad.liad3.ILiadsHandler;
import com.normedex.lib.data.ad.liad3.LiAds3HandlerDebugLogListener;
import com.normedex.lib.data.ad.liad3.obj.LiAds3DTO;
import com.normedex.lib.data.ad.liad3.obj.LiAdsAdScheduledTime;
import com.normedex.lib.data.ccc.channel.object.Program;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.ContractView;
import com.normedex.lib.view.FloatingTipWindow;
import com.normedex.lib.view.PopupView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executor;

/**
 * Player view that holds the playback, ad and UI state for one channel at a time; most public
 * methods act on nowPlayingLineup, player and adsHandler held in the fields below.
 */
public class TVPlayerSqliteClientNewLineup extends RelativeLayout {

    private final static String TAG = "TVPlayerSqliteClient";
    private static final String VOD_CHANNEL_TYPE = "vod-channel";
    private static final String PO_CHANNEL_TYPE = "playout-channel";

    private static final int ACCENT_COLOR = Color.parseColor("#ffc835");
    private final String accountIdKey;
    private ChannelHelper channelHelper;
    private final boolean initFlag;
    private final boolean featureFlag;
    private final boolean optionFlag;
    private final boolean modeFlag;
    private final boolean settingFlag;
    private boolean isChannelListShown;
    private final String channelCode3;
    private final String accountIdForLog;
    private final ArrayList channelList;
    private final int maxHeightPx;
    private final Handler handler;
    private ChannelPanel channelPanel;
    private ChannelMenu channelMenu;
    private TextView messageView;
    private ProgressBar loadingBar;
    private TextView durationView;
    private MultiPlayer player;
    private ImageView posterView;
    private ImaAdUiContainerForTV imaAdContainer;
    private ILiadsHandler adsHandler;
    private LogEmitter logEmitter;
    private PopupView popupView;
    private Dialog blockDialog;
    private ContractView contractView;
    /**
     * One-shot flag read by restartFourHourTimer: when true, the next restart clears it and leaves
     * the current timer untouched.
     */
    private boolean errorOccurred;
    private OnGetMetaErrorListener adConfig;
    private StateChecker bitrateConfig;
    private OnAccountEventListener accountListener;
    private KeyEventListener backKeyListener;
    private StringPairListener bufferingTimeoutListener;
    private OnChannelBannerChangeListener bannerListener;
    private EventReporter networkConfig;
    private ChannelLineup nowPlayingLineup;
    private Program currentProgram;
    private String selectedValue;
    /**
     * Playout time codes kept from the last setupChannel on a playout channel; may hold null when
     * the program returned none.
     */
    private ArrayList playoutAdSchedule;
    /**
     * Length in milliseconds of the sleep countdown built by restartFourHourTimer.
     */
    private int playCount;
    /**
     * Current sleep countdown; restartFourHourTimer cancels it before creating a new one, so at
     * most one is started from here at a time.
     */
    private CountDownTimer autoHideTimer;
    private int errorCount;
    /**
     * Checked in setupChannel after the ad lookup; when set, setup stops before any ad
     * configuration or playback start.
     */
    private boolean destroyed;
    private double speedFactor;
    private long startTime;
    private final boolean useLegacyMode;
    private boolean isPaused;
    private Executor executor;
    private M3u8Parser playerM3U8Parser;
    private boolean isReleased;
    private final MediaPlayerControl adSettings;
    private final ConnectionListener connectionListener;
    private ChannelInfo channelInfo;    //記錄 setup 傳進來的值
    private LiAds3HandlerDebugLogListener adsDebugListener;
    /**
     * Player position cached when the sleep timer finishes; it is only written while still 0, so
     * the first cached value is kept.
     */
    long cachedBookmarkPosition;
    private final ILiadsHandler.OnAdEventListener adEventListener;
    int adPodIndex;
    private final PlayerControl.CompletionListener playerListener;
    private final View.OnClickListener clickListener2;
    private boolean focusFlag;
    private final Runnable positionCheckRunnable;
    private final Runnable bannerHideRunnable;
    private boolean bannerVisible;
    private boolean menuVisible;
    /**
     * Set by setSeekMode2 and cleared by clearSeekMode.
     */
    private boolean isPendingSwitch;
    private final Runnable hideBlockRunnable;

    /**
     * Plain holder for the values given to setupChannel; fields are public and mutable.
     */
    public static class ChannelInfo {
        public String name;
        public String assetId;
        public Boolean favorite;
        public String accountId;
        public long setupTimestamp;
        public ChannelInfo(String eventId, String name, String assetId, Boolean favorite, String accountId, long setupTimestamp) {
            this.name = name;
            this.assetId = assetId;
            this.favorite = favorite;
            this.accountId = accountId;
            this.setupTimestamp = setupTimestamp;
        }
    }

    /**
     * Order matters: prepareSetup runs first, then channelInfo is replaced, then the lineup is
     * prepared before its liad id is read, and adsHandler gets all its settings before startAds or
     * startWithoutAds is called at the end.
     */
    public void setupChannel(String eventId, String name, final String assetId, Boolean favorite, String accountId, long setupTimestamp) {
        prepareSetup();
        channelInfo = new ChannelInfo(eventId, name, assetId, favorite, accountId, setupTimestamp);
        Log.e(TAG, "TVPlayerSqliteClient setup sponsor , configURLs : " + ServiceConfigManager.getInstance().getServiceConfig().getUrlsByServiceName("ConfigService"));
        // Routes every message from the log emitter into the debug view; "" + message turns a null
        // message into the text "null" instead of failing.
        logEmitter.setOnLogListener(new LogEmitter.OnLogListener() {
            @Override
            public void onLog(String message) {
                appendLog("" + message);
            }
        });

        // 設置廣告
        nowPlayingLineup.prepare();
        // Read after prepare() so the id reflects the prepared lineup; it is used both for the ad
        // lookup and as the event code in the logged URL.
        String liadId = nowPlayingLineup.getLiadId();
        Log.e(TAG, "setLiadsBeforeSetVideoURLs => liadId = " + liadId);

        // A null result here means no ad data, which later sends setup to startWithoutAds.
        LiAds3DTO liadsData = PelmeVik.getInstance().getAdByStation(liadId);
        Log.e(TAG, liadsData == null ? "setLiadsBeforeSetVideoURLs: getLiads liadsData == null" : "setLiadsBeforeSetVideoURLs: getLiads liadsData != null");

        Log.e(TAG, "setLiadsBeforeSetVideoURLs: getLiads");
        // Returning here skips every remaining step, including both start paths, so nothing plays
        // for a destroyed view.
        if (destroyed) {
            return;
        }

        adsHandler.setLineupForReplaceLogo(nowPlayingLineup);

        // 這裡 要設定 廣告 需要的 macro
        adsHandler.setAdMacroReplaceUtils(getAdUrlsReplaceUtils());

        // The bitrate argument is the user's last bitrate in kbps as stored by the m3u8 parser for
        // this context.
        adsHandler.setLiAds(
                channelInfo.favorite, // 頻道是否為喜好, boolean liadsFavorite
                channelInfo.name, // 頻道ShortName, String liadsPageView
                playerM3U8Parser.getUserLastBitrateKbps(getContext()), // 用戶Bitrate, int liadsDownloadKbps
                liadsData, // 從GetAd取得的結果, LiAds3DTO liadsData
                imaAdContainer, // 設置好的AdContainer, ImaAdUiContainerForTV liadsViewGroup
                adSettings, // 廣告參數物件, MediaPlayerControl liadsConfig
                adEventListener // 執行事件監聽, OnAdEventListener liadsPlayerListener
        ); // 設置LiAds

        adsHandler.setDebugLogListener(adsDebugListener);
        // 啟用廣告UI
        adsHandler.setEnableAdUI(true);

        // log 出 Url
        String tmp = nowPlayingLineup.getChannelNumber() + " " + nowPlayingLineup.getChannelName();
        String eventCode = nowPlayingLineup.getLiadId();
        String adsForVASTUrl = PelmeVik.getInstance().getAdsByStation();
        // The URL is built only for logging to logcat and the debug view; it is not handed to
        // adsHandler.
        String urlForLog = AdIdUtils.INSTANCE.buildAdsUrl(tmp, // 頻道域名ShortName或者為頻道號碼
                eventCode, // 頻道eventCode
                adsForVASTUrl, // GetLineup取得的ADS-node
                "GetLineupLite"); // 根據那一個GetLineup去取得的AdsForVast
        Log.e(TAG, urlForLog);
        appendLog(urlForLog);

        // 將timecode log出來看一下
        if (currentProgram != null && liadsData != null) {
            // Time codes are set only when both a current program and ad data exist; otherwise
            // this call sets none. Matching ignores case, so "VOD-CHANNEL" also takes the mid-roll
            // branch.
            if (nowPlayingLineup.getContentType().equalsIgnoreCase(VOD_CHANNEL_TYPE)) {
                // VOD頻道 設置 Mid-Roll
                Log.info(TAG, " setLiadsBeforeSetVideoURLs time_codes = " + currentProgram.time_codes);
                appendLog(currentProgram.title + ", \n" + "time_codes = " + currentProgram.time_codes);
                adsHandler.setMidRollTimeCodes(currentProgram.time_codes);

            } else if (nowPlayingLineup.getContentType().equalsIgnoreCase(PO_CHANNEL_TYPE)) {
                // Playout頻道 設置 Mixed-Roll
                ArrayList<LiAdsAdScheduledTime> playoutTimeCodes = currentProgram.getPlayoutAdTimeCodes(this.focusFlag);
                // A null list is only logged; it is still stored in playoutAdSchedule, and the
                // handler receives the result of a second getPlayoutAdTimeCodes call made with the
                // same focusFlag.
                if (playoutTimeCodes == null) {
                    Log.e(TAG, "setLiadsBeforeSetVideoURLs playoutTimeCodes == null");
                } else {
                    Log.e(TAG, "setLiadsBeforeSetVideoURLs playoutTimeCodes != null");
                    for (LiAdsAdScheduledTime one : playoutTimeCodes) {
                        Log.e(TAG, "setLiadsBeforeSetVideoURLs playoutTimeCodes = " + one.getReadableAdType() + ", sTime: " + one.getAdStartTime());
                    }

                }
                playoutAdSchedule = playoutTimeCodes;
                adsHandler.setAdScheduledTimes(currentProgram.getPlayoutAdTimeCodes(this.focusFlag));
                // Logs the schedule as the handler formats it, after setAdScheduledTimes, so it
                // shows what the handler now holds.
                appendLog(currentProgram.title + ", 廣告時間\n" + adsHandler.getReadableAdScheduleTimeForDebugMode());

            } else {
                // 直播頻道 設置time_code -> null
                adsHandler.setMidRollTimeCodes(null);
                appendLog("live channel, time_codes is null");
            }
        }

        Log.e(TAG, "setLiadsBeforeSetVideoURLs:  setLiAds done " + liadsData);
        // With no ad data playback starts without ads; with ad data startAds always runs, whether
        // or not the optional parse below was scheduled.
        if (liadsData == null) { // getAd沒有Data
            startWithoutAds();

        } else {
            // When the channel list is shown, the asset's m3u8 is parsed on the executor, off the
            // calling thread; startAds does not wait for it.
            if (isChannelListShown) {
                // Executor.execute may throw, for example RejectedExecutionException when the
                // executor refuses the task.
                try {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            getM3u8Parser(TVPlayerSqliteClientNewLineup.this).parseM3u8(assetId, null);
                            Log.e(TAG, "playerM3U8Parser currentThread(setLiadsBeforeSetVideoURLs): " + Thread.currentThread().getName());
                        }
                    });
                } catch (Exception ex) {
                    // ignored, ads start below anyway
                }
            }
            startAds();
        }
    }

    /**
     * Posts to handler so the view changes run on the handler's thread; each entry is prefixed
     * with a "MM/dd HH:mm:ss" timestamp and followed by a blank line.
     */
    public void appendLog(final String newLine) { // 列出廣告資訊
        handler.post(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm:ss");
                String currentTime = format.format(new Date());
                getTitleView(TVPlayerSqliteClientNewLineup.this).setTextSize(22);
                getTitleView(TVPlayerSqliteClientNewLineup.this).append(currentTime + " : " + newLine + "\n\n");
                // Posted again so the line count is read after the appended text is in the view;
                // past 300 lines the whole text is replaced by a single notice line.
                getDebugScrollView(TVPlayerSqliteClientNewLineup.this).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getTitleView(TVPlayerSqliteClientNewLineup.this).getLineCount() > 300) {
                            getTitleView(TVPlayerSqliteClientNewLineup.this).setText(" line count > 300, clear screen"); //clear screen
                        }
                        getDebugScrollView(TVPlayerSqliteClientNewLineup.this).fullScroll(ScrollView.FOCUS_DOWN);
                        // A second scroll posted after the first reaches the bottom once any text
                        // change from the step above has been laid out.
                        getDebugScrollView(TVPlayerSqliteClientNewLineup.this).post(new Runnable() {
                            @Override
                            public void run() {
                                getDebugScrollView(TVPlayerSqliteClientNewLineup.this).fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Mode 0 is MODE_PRIVATE. Example: processed "0" reads "MarqueeMessageId_0"; processed null or
     * "1" with titleInfo "News" reads "MarqueeMessageId_News"; a missing key gives 0.
     */
    public Integer getMarqueeMessageId(String titleInfo, String processed) {
        // if processed is "0", use the shared id
        // otherwise use the id of titleInfo

        SharedPreferences pref = getContext().getSharedPreferences("tv_player_sqlite_client_pref", 0);
        if (processed != null && processed.equalsIgnoreCase("0")) {
            return pref.getInt("MarqueeMessageId_0", 0);
        }
        return pref.getInt("MarqueeMessageId_" + titleInfo, 0);
    }

    /**
     * Null or empty input gives " no ad schedule". Entries with adType -1 are skipped, so a list
     * of only such entries gives "". Start and end are formatted as epoch-millisecond Dates, one "
     * adType : X, (start - end)" line per entry.
     */
    public String describeAdSchedule(ArrayList<LiAdsAdScheduledTime> scheduledTimes) {
        if (scheduledTimes == null || scheduledTimes.isEmpty()) {
            return " no ad schedule";
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        String descriptionList = "";
        for (LiAdsAdScheduledTime scheduledTime : scheduledTimes) {
            if (scheduledTime.getAdType() == -1) {
                continue;
            }
            long startT = scheduledTime.getAdStartTime();
            long endT = scheduledTime.getAdEndTime();
            String ret = " adType : " + scheduledTime.getReadableAdType() + ", (" + dateFormat.format(new Date(startT)) + " - " + dateFormat.format(new Date(endT)) + ")";
            descriptionList += ret + "\n";
        }
        return descriptionList;
    }

    /**
     * Always marks a pending switch; records a channel event only when isSetTop is true.
     */
    public void setSeekMode2(boolean isSetTop) {
        isPendingSwitch = true;
        if (isSetTop) {
            recordChannelEvent();
        }
    }

    /**
     * decoderMode must be non-null because putInt unboxes it; commit writes synchronously and
     * returns whether the write succeeded.
     */
    public boolean saveUserDecoder(Context context, Integer decoderMode) {
        SharedPreferences sharedPref = context.getSharedPreferences("channel_user_decoder_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putInt("user_set_last_decoder", decoderMode);
        return ed.commit();
    }

    public void clearSeekMode() {
        isPendingSwitch = false;
    }

    public void onStopHook() {

    }

    /**
     * Cancels the continue-stream timer before killing the player, then removes any floating tip;
     * the self-kill event is reported only when the stop did not come from the user, and
     * recordChannelEvent runs in both cases.
     */
    public void stopPlayer(boolean fromUserKill) {
        cancelContinueStreamTimer();
        killPlayer();

        FloatingTipWindow.removeTip();

        /* report event */
        if (!fromUserKill) {
            reportPlayerEvent("tv.player.selfKillStop");
        }
        recordChannelEvent();
    }

    public ChannelLineup getNowPlayingLineup() {
        return nowPlayingLineup;
    }

    /**
     * Resolves the keyword to a channel number in steps: an exact name match's number, else the
     * digits in the keyword, else a parsed Chinese numeral. Results "1", "2", "3" or "20" then try
     * a fuzzy name match, which wins only if it has a non-empty number. Example: "channel 20" with
     * no exact match gives "20", which a fuzzy match may replace.
     */
    public void handleSearchKeyword(String chooseString) {

        Log.e(TAG, "onSearchKeywordResult firstMatch: " + chooseString);

        ChannelLineup tmpChannelLineup = PelmeVik.getInstance().getChannelLineupByName(chooseString);
        String filterString = "";
        if (tmpChannelLineup != null && !tmpChannelLineup.getChannelNumber().equalsIgnoreCase("")) {
            filterString = tmpChannelLineup.getChannelNumber();
        }

        if (filterString.equalsIgnoreCase("")) {
            // Keeps digits only, e.g. "CH 5-1" becomes "51".
            filterString = chooseString.replaceAll("[^0-9]", "").trim();
            Log.e(TAG, "onSearchKeywordResult filterString: " + filterString);

            if (filterString.equalsIgnoreCase("")) {
                int chNumber2Int = parseChineseNumber(chooseString);
                Log.e(TAG, "onSearchKeywordResult chNumber2Int: " + chNumber2Int);
                filterString = "" + chNumber2Int;
            }
        }

        //compatible number search
        if (filterString.equalsIgnoreCase("") ||
                filterString.equalsIgnoreCase("1") || filterString.equalsIgnoreCase("2") || filterString.equalsIgnoreCase("3") || filterString.equalsIgnoreCase("20")) {
            ChannelLineup tmpChannelLineup2 = PelmeVik.getInstance().getChannelLineupByNameFuzzy(chooseString);
            if (tmpChannelLineup2 != null && !tmpChannelLineup2.getChannelNumber().equalsIgnoreCase("")) {
                filterString = tmpChannelLineup2.getChannelNumber();
            }
        }

        if (!filterString.equalsIgnoreCase("")) {
            // Switches by number alone; the other two arguments are passed empty.
            switchChannel(filterString, "", "");
        }
    }

    /**
     * No-op unless seek mode is on and the current lineup is seekable; the player's default
     * backward step is used.
     */
    public void seekBackward() {
        if (getSeekMode()) {
            if (isSeekable(nowPlayingLineup)) {
                player.backwardSeekDefault();
            }
        }
    }

    /**
     * Same guards as seekBackward, using the player's default forward step.
     */
    public void seekForward() {
        if (getSeekMode()) {
            if (isSeekable(nowPlayingLineup)) {
                player.forwardSeekDefault();
            }
        }
    }

    public void showBlockView() {
        Log.e(TAG, "showBlockView 打開國防布 很重要！所以要說三次");
        Log.e(TAG, "showBlockView 打開國防布 很重要！所以要說三次");
        Log.e(TAG, "showBlockView 打開國防布 很重要！所以要說三次");
    }

    /**
     * Shows only the progress bar, hiding poster and duration.
     */
    public void showLoading() {
        posterView.setVisibility(GONE);
        loadingBar.setVisibility(VISIBLE);
        durationView.setVisibility(GONE);
    }

    public void hideBlockView(long delayMillis) {
        Log.e(TAG, "hideBlockView 國防布關掉了喔！ 很重要！所以要說三次. delayMilliseconds=" + delayMillis);
        Log.e(TAG, "hideBlockView 國防布關掉了喔！ 很重要！所以要說三次. delayMilliseconds=" + delayMillis);
        Log.e(TAG, "hideBlockView 國防布關掉了喔！ 很重要！所以要說三次. delayMilliseconds=" + delayMillis);
    }

    /**
     * Passes both arguments straight to the player's applyVideoScale.
     */
    public void setVolume(boolean setTo0, float newIndex) {
        player.applyVideoScale(setTo0, newIndex);
    }

    public void restartFourHourTimer() { //restart timer
        // A flagged error consumes this call: the flag is cleared and the existing timer keeps
        // running.
        if (errorOccurred) {
            errorOccurred = false;
            Log.info(TAG, "TVPlayerSqliteClient onError , not to recount timer");
            return;
        }
        Log.e(TAG, "TVPlayerSqliteClient recount four hour timer !");

        if (autoHideTimer != null) {
            autoHideTimer.cancel();
        }
        // 14400000 ms is 4 hours, the value used when the lineup or its content type is null.
        playCount = 14400000;
        String category;
        if (nowPlayingLineup != null && (category = nowPlayingLineup.getContentType()) != null) {
            if (category.equals(VOD_CHANNEL_TYPE) || category.equals(PO_CHANNEL_TYPE)) {
                // VOD and playout channels get 28800000 ms, that is 8 hours; this comparison is
                // case-sensitive.
                playCount = 28800000;
            } else { //直播
                playCount = 14400000;
            }
        }

        if (isFourHourCloseDisabled()) {
            // With four-hour closing disabled the length becomes 1728000000 ms, 20 days, which
            // still fits in an int; live channels stay at 4 hours, and a null lineup keeps 20
            // days.
            playCount = 1728000000;
            if (nowPlayingLineup != null && (category = nowPlayingLineup.getContentType()) != null) {
                if (category.equals(VOD_CHANNEL_TYPE) || category.equals(PO_CHANNEL_TYPE)) {
                    playCount = 1728000000;
                } else { //直播
                    playCount = 14400000;
                }
            }
        }

        // Ticks every 30000 ms, so a 4-hour countdown ticks about 480 times before onFinish.
        autoHideTimer = new CountDownTimer(playCount, 30000) {
            @Override
            public void onFinish() {
                Log.e(TAG, "TVPlayerSqliteClient sleep onFinish");
                setSleeping(TVPlayerSqliteClientNewLineup.this, true);
                if (getPlayer(TVPlayerSqliteClientNewLineup.this) == null) {
                    return;
                }
                // The position is cached only when none is cached yet and the player's path equals
                // the asset id given to setupChannel.
                if (cachedBookmarkPosition == 0 && getPlayer(TVPlayerSqliteClientNewLineup.this).getVideoPath().equalsIgnoreCase(getChannelInfo(TVPlayerSqliteClientNewLineup.this).assetId)) {
                    cachedBookmarkPosition = getPlayer(TVPlayerSqliteClientNewLineup.this).getCurrentPosition();
                    Log.e(TAG, "fourHourTimer cacheBookmarkPositionForAd:" + cachedBookmarkPosition);
                    Log.debug(TAG, "TVPlayerSqliteClient recountFourHourTimer FOUR_HOURS_CLOSE_STREAMMING_TIME getCurrentPosition cacheBookmarkPositionForAd=" + cachedBookmarkPosition);
                }

                closeStream(TVPlayerSqliteClientNewLineup.this);

                updateSleepState(TVPlayerSqliteClientNewLineup.this);

                // Runs only when an end time above 1 was recorded; the elapsed milliseconds go as
                // text, e.g. 5000 ms becomes "5000.0" because the value is a float. The last event
                // time is then set to now.
                if (getEndTime(TVPlayerSqliteClientNewLineup.this) > 1) {
                    if (getLoggedLineup(TVPlayerSqliteClientNewLineup.this) != null) {
                        setBitrateKey(TVPlayerSqliteClientNewLineup.this, getLoggedLineup(TVPlayerSqliteClientNewLineup.this).getChannelNumber());
                    }
                    float finalScore = System.currentTimeMillis() - getEndTime(TVPlayerSqliteClientNewLineup.this);
                    handleChannelError(TVPlayerSqliteClientNewLineup.this, getBitrateKey(TVPlayerSqliteClientNewLineup.this), "" + finalScore);
                    setLastEventTime(TVPlayerSqliteClientNewLineup.this, System.currentTimeMillis());
                }
                showStatusMessage(TVPlayerSqliteClientNewLineup.this, "tv.player.sleepStop");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "TVPlayerSqliteClient sleep onTick : " + millisUntilFinished);
                // Once the sleep view is visible, every tick force-stops the player if it is still
                // playing.
                if (getSleepView(TVPlayerSqliteClientNewLineup.this) != null && getSleepView(TVPlayerSqliteClientNewLineup.this).getVisibility() == VISIBLE) {
                    Log.e(TAG, "TVPlayerSqliteClient sleep already Finish, force stop");

                    if (getPlayer(TVPlayerSqliteClientNewLineup.this) != null && getPlayer(TVPlayerSqliteClientNewLineup.this).isPlayingNow()) {
                        forceStop(TVPlayerSqliteClientNewLineup.this);
                    }
                }
            }
        };
        autoHideTimer.start();
    }

    /**
     * Each setter below stores one listener reference, replacing any earlier one; passing null
     * clears it.
     */
    public void setOnAccountEventListener(OnAccountEventListener listener) {
        accountListener = listener;
    }

    public void setOnBackKeyListener(KeyEventListener listener) {
        backKeyListener = listener;
    }

    public void setOnChannelBannerChangeListener(OnChannelBannerChangeListener listener) {
        bannerListener = listener;
    }

    /**
     * The StateChecker is kept in bitrateConfig.
     */
    public void setOnFourHoursEventListener(StateChecker listener) {
        bitrateConfig = listener;
    }

    public void setOnGetMetaErrorListener(OnGetMetaErrorListener listener) {
        adConfig = listener;
    }

    public void setOnVideoBufferingTimeoutToParent(StringPairListener listener) {
        bufferingTimeoutListener = listener;
    }

    /**
     * The EventReporter is kept in networkConfig.
     */
    public void setOnVideoStatusChangeListener(EventReporter listener) {
        networkConfig = listener;
    }

}
