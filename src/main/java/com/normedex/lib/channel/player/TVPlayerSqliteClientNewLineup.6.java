/*
 * A remote-controlled TV player view that turns key presses into channel changes, banners and
 * menus, resolves a channel's play URL and hands it to a MultiPlayer, and shows a purchase or
 * access-denied image when a channel cannot play. Playback goes from startPlayback, which either
 * sets up a lineup or waits for PalNonceProvider to call onPalNonceReady, to requestVideoUrl,
 * which either parses an m3u8 on the executor or calls setVideoURL, and finally to playVideoUrl,
 * which opens the player. The key handlers share nowPlayingLineup, channelInputBuffer and
 * lastEnterTime, so the order of down and up events decides what happens. The static methods take
 * an instance and let other classes in the package reach its private fields and methods.
 */
package com.normedex.lib.channel.player;

import android.animation.Animator;
import android.app.Dialog;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lineup.Category2;
import lineup.ChannelLineup;
import vod.favorite.FavoriteStore;
import vod.favorite.VodLocalFavoriteStore;
import app.panel.FocusablePanel;
import helper.PlayerHelper;
import app.error.ServiceError;
import app.channelui.DialogChannelSettingV3;
import input.InputTicker;
import app.input.KeyEventListener;
import app.pelmevik.PelmeVik;
import app.mac.MacAddressUtils;
import config.ApiResponse;
import app.config2.ProgramHelper;
import app.config2.NoAuthUrlDeployer;
import app.config2.PuidHandler;
import app.adreport.DebugReportApi;
import app.adreport.ReportDebugApiImpl;
import app.data.text.JsonTextData;
import ad.url.AdUrlsReplaceUtils;
import ad.url.AdUrlsReplacer;
import ads.pal.PalNonceProvider;
import com.normedex.lib.view.ToastHelper;
import com.normedex.lib.data.ad.liad3.ILiadsHandler;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.channel.object.Program;
import com.normedex.lib.data.ccc.vod.object.BsmPkgCategory;
import com.normedex.lib.data.ccc.vod.object.PackageInfo;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.utils.Log;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class TVPlayerSqliteClientNewLineup extends RelativeLayout {

    private static int defaultDelayMs = 500;
    private final String tag;
    private FavoriteStore adHandler;
    private final boolean allowFocusMove;
    private final boolean allowPanel;
    private boolean isAutoPlay;
    private ScrollView scrollView;
    private TextView channelNumberView;
    private final boolean autoBitrateEnabled;
    private boolean isChannelListShown;
    /**
     * Raw map exposed to other classes in the package through channelMapOf.
     */
    private final HashMap channelMap;
    private final ArrayList channelIdList;
    private String channelCode;
    private final Handler handler;
    private ImageView posterView;
    private FocusablePanel categoryListView;
    private PlayerHelper playerHelper;
    private TextView titleView;
    private ProgressBar loadingBar;
    private TextView durationView;
    private RelativeLayout overlayLayout;
    private MultiPlayer player;
    private ImageView logoImage;
    private ILiadsHandler adsHandler;
    private AdUrlsReplacer adUrlsUtils;
    private TextView dialogTextView;
    private HorizontalScrollView channelScrollView;
    private SmartImageView accessDeniedImage;
    private TextView debugTextView;
    private DialogChannelSettingV3 decoderMenu;
    private int lastSelectedIndex;
    private int changeCount;
    private InputTicker inputTicker;
    private KeyEventListener backKeyListener;
    private Category2 allChannelList;
    private ChannelLineup lineupInfo;
    private Category2 lastLineup;
    private ChannelLineup pendingLineup;
    //目前正在播放中的現在頻道
    private ChannelLineup nowPlayingLineup;
    private ChannelLineup completedLineup;
    //目前正在播放中的節目
    private Program currentProgram;
    private int lastFocusIndex;
    /**
     * Digits the user has typed for a channel change; handleCenterKey normalises this value,
     * compares it with the playing channel's id and empties it once that channel is already
     * playing.
     */
    private String channelInputBuffer;
    private ArrayList allChannelList2;
    private ArrayList channelList3;
    /**
     * Points at channelList3 after loadLineupData runs, and again on any key down while the banner
     * is visible.
     */
    private ArrayList activeList;
    public Map packageInfoMap;
    private boolean hideBanner;
    private String currentChannelTitle;
    /**
     * Time of the last cache purge in loadLineupData, used to space purges at least 300000 ms
     * apart.
     */
    private long lastCheckTime;
    private long startTime;
    /**
     * Start of the current channel's viewing; any value above 1 makes playVideoUrl report the
     * elapsed time and reset this to 0.
     */
    private long channelStartTime;
    private double bufferedRatio;
    private double playbackRate;
    private double positionY;
    private long lastAnimationEndTime;
    private long lastEventTime;
    private long durationMs;
    private boolean isBuffering;
    private final boolean isDebugMode;
    private final boolean isHdEnabled;
    private boolean focusFlag;
    private Executor executor;
    private String bitrateKey;
    //目前開到哪個category
    private String currentCategoryId;
    private boolean isAdPlaying;
    private boolean isReloading;
    private PalNonceProvider adTracker;
    /**
     * When non-empty, playVideoUrl toasts every URL and replays it even if unchanged, and
     * requestVideoUrl skips the m3u8 parsing path.
     */
    private String[] channelPlaylist;
    private Animator.AnimatorListener animatorListener;
    /**
     * Boxed flags written by onPlaybackCompletion when a non-channel item ends.
     */
    private Boolean buyPending;
    private Boolean buyConfirmed;
    private boolean isStarted;
    private final View.OnClickListener clickListener;
    private final View.OnFocusChangeListener focusListener;
    private final View.OnFocusChangeListener listFocusListener;
    private final View.OnFocusChangeListener categoryFocusListener;
    private final PlayerRunnable pendingTask;
    private final Runnable delayedRunnable;
    private boolean keyHandled;
    /**
     * Time of the first ACTION_DOWN of a centre-key press; 0 means no press is in progress.
     */
    private long lastEnterTime;
    private boolean focusLocked;
    private int playMode;
    private long lastKeyTime;
    public String debugLabel;

    /**
     * Stores the URL before checking the player, so while no playlist is set, a later call with
     * the same URL (ignoring case) returns early even if the player was null at the first call.
     * bitrateLabel picks how the player opens it: 0 opens it with ABR and false as the third
     * argument, 1 opens it with ABR and true, and any other value, such as 2, goes to plain
     * openVideo. Playback is started straight after opening.
     */
    private void playVideoUrl(String resolvedUrl, boolean clearChat, int bitrateLabel) {
        Log.info("TVPlayerSqliteClient", "TVPlayerSqliteClient setVideoURL currentPlayURL : " + resolvedUrl);
        if (channelPlaylist != null && channelPlaylist.length > 0) {

            ToastHelper.showToast(getContext(), resolvedUrl, 1);

        } else if (currentChannelTitle != null && currentChannelTitle.equalsIgnoreCase(resolvedUrl)) {
            return;
        }

        currentChannelTitle = resolvedUrl;

        if (channelStartTime > 1) {
            // Elapsed milliseconds as a float; a channel started 10000 ms ago is reported as the
            // string "10000.0" under bitrateKey.
            float playTime = System.currentTimeMillis() - channelStartTime;


            reportPlayTime(bitrateKey, "" + playTime);
            channelStartTime = 0;
        }

        // A fresh URL starts with a zero change count.
        changeCount = 0;
        if (player == null) {
            return;
        } else {
            Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient AmyTrace onPrepared setVideoPath = " + resolvedUrl);
            if (bitrateLabel == 0) {
                player.openVideoWithAbr(resolvedUrl, clearChat, false);
            } else if (bitrateLabel == 1) {
                player.openVideoWithAbr(resolvedUrl, clearChat, true);
            } else {
                player.openVideo(resolvedUrl, clearChat);
            }

            player.startPlayback();
        }
    }

    /**
     * Static accessors like this one take the view as an argument, so helper classes can read or
     * set private state without being inner classes.
     */
    static ArrayList channelIdListOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelIdList;
    }

    static TextView channelNumberViewOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelNumberView;
    }

    static void setPendingLineup(TVPlayerSqliteClientNewLineup lineup, ChannelLineup pendingLineup) {
        lineup.pendingLineup = pendingLineup;
    }

    static void invokeUpdateChannelInfo(TVPlayerSqliteClientNewLineup lineup) {
        lineup.updateChannelInfo();
    }

    static void invokeShowMenu(TVPlayerSqliteClientNewLineup lineup) {
        lineup.showMenu();
    }

    /**
     * The error is ignored; the category list's last focused index is saved before the lineup is
     * reloaded.
     */
    private void updateFocusIndex(ServiceError error) {
        lastFocusIndex = categoryListView.getLastedFocusDataIndex();
        loadLineupData();
    }

    /**
     * Stamps startTime and tells the player how long URL retrieval took, measuring from
     * playbackRate, which is used here as a millisecond timestamp. For example, if playbackRate is
     * 1500 ms before now, positionY is 1.5 seconds.
     */
    private void requestVideoUrl(final String assetId, final Boolean autoPlay, final String channelInfo, final long timestamp) {
        // nowPlayingLineup must be non-null here because getContentId is called on it; the result
        // is discarded.
        nowPlayingLineup.getContentId();

        hideBanner = false;
        startTime = System.currentTimeMillis();
        positionY = (double) (System.currentTimeMillis() - playbackRate) / 1000;
        player.setOnGetVideoUrlFromServerTime(new Date().getTime() - (long) playbackRate);

        Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient getURLs時間 : " + positionY);
        lastAnimationEndTime = new Date().getTime();

        // A non-empty playlist forces the direct setVideoURL branch below.
        if (channelPlaylist != null && channelPlaylist.length > 0) {
            isChannelListShown = false;
        }
        if (isChannelListShown) {

            String url = assetId;
            try {
                // Parsing runs on the executor; an exception thrown by execute is swallowed, and
                // then no URL is set.
                executor.execute(new ParseM3u8Task(this, url));
            } catch (Exception ex) {
            }
        } else {
            setVideoURL(assetId);
        }
    }

    static HashMap channelMapOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelMap;
    }

    static MultiPlayer playerOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.player;
    }

    static void setChannelCode(TVPlayerSqliteClientNewLineup lineup, String channelCode) {
        lineup.channelCode = channelCode;
    }

    static void invokeHideLoadingViews(TVPlayerSqliteClientNewLineup lineup) {
        lineup.hideLoadingViews();
    }

    static void invokeRefreshEpg(TVPlayerSqliteClientNewLineup lineup) {
        lineup.refreshEpg();
    }

    /**
     * keyCode is not consulted; the decision rests on banner visibility, menu state and action.
     * With the banner hidden, a key down closes an open menu, or else goes to backKeyListener and
     * is consumed. If the listener throws, or the action is not ACTION_DOWN, the event falls
     * through to the normal view dispatch. With the banner visible, every event is consumed.
     */
    private boolean dispatchRemoteKey(int keyCode, int action, KeyEvent event) {
        if (isBannerVisible() == false) {
            if (isMenuEnabled() && action == KeyEvent.ACTION_DOWN) {
                hideAllPanels();
                return true;
            }

            if (action == KeyEvent.ACTION_DOWN) {
                if (backKeyListener != null) {

                    try {

                        backKeyListener.onKeyEvent(event);

                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return super.dispatchKeyEvent(event);
        } else {

            if (action == KeyEvent.ACTION_DOWN) {
                // Resets the active list to the current category before panels close.
                activeList = channelList3;
                hideAllPanels();
            }

            return true;
        }

    }

    /**
     * Without a playing lineup, the request goes to setupLineup. Otherwise the ad placeholder in
     * the play data is replaced asynchronously using the token, content id, asset id, DRM key,
     * decoder name and version, and the view size. The callback then continues in onPalNonceReady
     * with the resulting ad URL and nonce.
     */
    private void startPlayback(final String assetId, final String channelInfo, final String accessToken, final Boolean autoPlay, final String drmXml, final long timestamp, final String drmKey) {

        ChannelLineup currentLineup = nowPlayingLineup;
        if (currentLineup == null) {
            setupLineup(assetId, channelInfo, accessToken, autoPlay, drmXml, timestamp);
        } else {

            final String contentId = currentLineup.getContentId();

            // The nonce provider is created and initialised once and reused by later calls.
            if (adTracker == null) {
                adTracker = new PalNonceProvider();
                adTracker.initialize(getContext());
            }

            adTracker.replacePalPlaceholder(accessToken, contentId, assetId, drmKey, player.getDecoderNameForOthers(), player.getDecoderVersion(), getWidth(), getHeight(),
                    (adsUrl, palNonce) -> onPalNonceReady(this, assetId, channelInfo, autoPlay, drmXml, timestamp, (String) adsUrl, (String) palNonce));
        }
    }

    static int playModeOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.playMode;
    }

    static ImageView posterViewOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.posterView;
    }

    static void setLastSelectedIndex(TVPlayerSqliteClientNewLineup lineup, int index) {
        lineup.lastSelectedIndex = index;
    }

    static void invokeHideChannelBanner(TVPlayerSqliteClientNewLineup lineup) {
        lineup.hideChannelBanner();
    }

    static void invokeShowNetworkError(TVPlayerSqliteClientNewLineup lineup, String message, String logTag) {
        lineup.showNetworkError(message, logTag);
    }

    /**
     * Handles the centre key in priority order on ACTION_DOWN: first a pending hidden-banner
     * state, then a visible banner, then typed digits, then long-press timing. ACTION_UP decides
     * whether a press was short enough to toggle the banner. Every branch that consumes or ends a
     * press resets lastEnterTime to 0 so the next press is timed from scratch.
     */
    private boolean handleCenterKey(int keyCode, int action, KeyEvent event) {

        if (action == KeyEvent.ACTION_DOWN) {
            if (hideBanner) {
                hideBanner = false;
                lastEnterTime = 0;
                // Replays the current channel id as if typed, then applies it at once instead of
                // waiting for the input timer.
                channelInputBuffer = nowPlayingLineup.getChannelId();

                cancelChannelInputTimer();
                applyChannelNumberInput();
                return true;
            } else if (isBannerVisible() == true) {

                lastEnterTime = 0;

                return super.dispatchKeyEvent(event);
            } else if (channelInputBuffer.equalsIgnoreCase("") == false) {
                Log.info("TVPlayerSqliteClient", "handleCenterKey userInputChannelNumber:" + channelInputBuffer);
                setChannelNumber(channelInputBuffer);
                try {
                    // Parsing strips leading zeros, so "007" becomes "7"; a non-numeric buffer
                    // stays as it is after the stack trace.
                    channelInputBuffer = "" + Integer.parseInt(channelInputBuffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (nowPlayingLineup != null && channelInputBuffer.equalsIgnoreCase(nowPlayingLineup.getChannelId())) {
                    Log.info("TVPlayerSqliteClient", "handleCenterKey IuserInputChannelNumber == nowPlayingSqliteLineup.getChannel_id()");
                    // Pads by one zero under three characters: "7" shows as "07" and "12" as
                    // "012".
                    setChannelNumber(channelInputBuffer.length() < 3 ? "0" + channelInputBuffer : channelInputBuffer);
                    channelInputBuffer = "";
                    return true;
                }

                lastEnterTime = 0;

                cancelChannelInputTimer();
                applyChannelNumberInput();
                return true;
            }

            String iData = NoAuthUrlDeployer.getInstance().getClientKey();

            // The client key is trimmed to seven characters only when it is at least that long;
            // a null or shorter key leaves the long-press timing below unaffected.
            if (iData != null && iData.length() >= 7) {
                iData = iData.substring(0, 7);
            }

            // a held key that stays down past 600 ms opens the menu
            long lastEnterTime2 = lastEnterTime;
            long currentTime = System.currentTimeMillis();
            if (lastEnterTime2 != 0) {
                if (currentTime - lastEnterTime > 600) {
                    lastEnterTime = 0;
                    hideAllPanels();
                    try {
                        showMenu();
                    } catch (Exception e) {
                    }
                }

                return true;
            }

            lastEnterTime = currentTime;
        } else if (action == KeyEvent.ACTION_UP) {
            String iData = NoAuthUrlDeployer.getInstance().getClientKey();
            // A null or empty client key skips short-press handling and passes the release on.
            if (iData == null || iData.equalsIgnoreCase("")) {
                return super.dispatchKeyEvent(event);
            }

            iData = iData.substring(0, 7);
            // a short press shows the channel banner
            if (lastEnterTime != 0 && System.currentTimeMillis() - lastEnterTime < 600) {
                if (isMenuEnabled()) {
                    lastEnterTime = 0;
                    hideAllPanels();
                    return true;
                }

                // The banner is not shown over an open decoder menu dialog.
                Dialog menuDialog = decoderMenu;
                if (menuDialog == null || menuDialog.isShowing() != true) {
                    showChannelBanner();
                }
            }

            lastEnterTime = 0;
            return super.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Any content type other than "channel" (ignoring case) counts as VOD. For VOD, buyConfirmed
     * is false if a program is playing and true otherwise, buyPending is set to true, the finished
     * lineup is kept in completedLineup and the channel is reloaded. For live channels only
     * buyConfirmed is set and an empty task is posted to the handler.
     */
    private void onPlaybackCompletion() {
        boolean isVodChannel;
        if (nowPlayingLineup != null) {

            String type = nowPlayingLineup.getContentType();
            String channelTitle = nowPlayingLineup.getChannelId();
            String assetId = nowPlayingLineup.getAssetId();
            Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient onCompletion " + channelTitle + ", " + nowPlayingLineup.getChannelName() + ", " + assetId);
            // getContentType must return non-null here, since equalsIgnoreCase is called on it.
            isVodChannel = !type.equalsIgnoreCase("channel");
        } else {
            Log.warn("TVPlayerSqliteClient", "TVPlayerSqliteClient onCompletion nowPlayingSqliteLineup == null ");
            isVodChannel = false;
        }

        Log.warn("TVPlayerSqliteClient", "TVPlayerSqliteClient onCompletion , isVodChannel = " + isVodChannel);
        if (isVodChannel == true) {
            if (currentProgram != null) {
                Log.info("TVPlayerSqliteClient", "nowEpgProgram != null isVodChannelForceReloadChannelWhenPlayerOnCompletion:" + buyPending);
                buyConfirmed = false;
            } else {

                buyConfirmed = true;
                Log.info("TVPlayerSqliteClient", "onCompletionListener isVodChannel=true  isVodChannelWhenChannelChangeToContinue = false;" + this.buyConfirmed);

                Log.info("TVPlayerSqliteClient", "nowEpgProgram == null isVodChannelForceReloadChannelWhenPlayerOnCompletion:" + buyPending);
            }

            Log.info("TVPlayerSqliteClient", "onCompletionListener isVodChannelWhenChannelChangeToContinue = false;" + buyConfirmed);

            buyPending = true;
            // Keeps the lineup that just finished so the reload can refer back to it.
            completedLineup = nowPlayingLineup;
            reloadChannel(false);

        } else {
            buyConfirmed = true;
            Log.info("TVPlayerSqliteClient", "onCompletionListener isVodChannel=false  isVodChannelWhenChannelChangeToContinue = false;" + buyConfirmed);
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });

        }
    }

    /**
     * Clears loading views and shows the access-denied state, which also resets the player, and
     * cancels the input ticker. Nothing else happens if no category is set.
     */
    private void loadLineupData() {
        hideLoadingViews();
        showAccessDenied();
        if (inputTicker != null)
            inputTicker.cancel();
        if (allChannelList == null) return;

        // refresh the cache at most every five minutes
        if (System.currentTimeMillis() - lastCheckTime > 300000) {
            lastCheckTime = System.currentTimeMillis();
            // 300000 ms is five minutes; any call later than that after lastCheckTime purges the
            // database before the queries below.
            PelmeVik.getInstance().destroyDatabase(true);
        }

        // The chosen category's channels become both channelList3 and the active list, and
        // category "500" fills allChannelList2.
        channelList3 = PelmeVik.getInstance().getChannelLineupByCategory(allChannelList.getCategoryId());
        activeList = channelList3;
        allChannelList2 = PelmeVik.getInstance().getChannelLineupByCategory("500");

    }

    /**
     * Built on first use and then reused. A missing puid or MAC address is replaced by an empty
     * string before the replacer is created with the configured detected IP.
     */
    private AdUrlsReplacer getAdUrlsReplaceUtils() {

        if (adUrlsUtils == null) {

            String puid = (new PuidHandler(getContext())).getLocalPuid();
            puid = (puid == null) ? "" : puid;

            Log.info("TVPlayerSqliteClient", "getAdUrlsReplaceUtils, puid = " + puid);

            String macAddress = MacAddressUtils.getDefaultInstance().getMacValue();
            macAddress = (macAddress == null) ? "" : macAddress;

            Log.info("TVPlayerSqliteClient", "getAdUrlsReplaceUtils, macAddress = " + macAddress);

            adUrlsUtils = AdUrlsReplaceUtils.factory.create(getContext(), "", false, puid, macAddress, NoAuthUrlDeployer.getInstance().getConfig().detected_ip);


        }
        return adUrlsUtils;
    }

    /**
     * Created on first use; later calls return the same local store.
     */
    private FavoriteStore getVodFavoriteHandler() {
        if (adHandler == null) {
            adHandler = new VodLocalFavoriteStore();
        }
        return adHandler;
    }

    static ArrayList allChannelList2Of(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.allChannelList2;
    }

    static TextView dialogTextViewOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.dialogTextView;
    }

    static void setAnimatorListener(TVPlayerSqliteClientNewLineup lineup, Animator.AnimatorListener listener) {
        lineup.animatorListener = listener;
    }

    static void invokeInitConfigAndLineup(TVPlayerSqliteClientNewLineup lineup, GetConfigNoAuth auth) {
        lineup.initConfigAndLineup(auth);
    }

    static void invokeStartHideTimer(TVPlayerSqliteClientNewLineup lineup) {
        lineup.startHideTimer();
    }

    /**
     * The incoming key code is replaced. With the banner visible the press becomes
     * KEYCODE_PAGE_DOWN (93) for handleDpadKey; otherwise it becomes KEYCODE_DPAD_DOWN (20) for
     * handleSelectKey.
     */
    private boolean handleChannelDownKey(int keyCode, int action, KeyEvent event) {

        if (isBannerVisible()) {
            return handleDpadKey(93, action, new KeyEvent(action, 93));
        } else {
            return handleSelectKey(20, action, new KeyEvent(action, 20));
        }

    }

    /**
     * Sends an ad debug report only when an ad handler and its report builder both exist and a
     * software version label can be found. The toast is shown before the request is sent. The
     * result is written to the log and appended through appendLog, whether it succeeds or fails.
     */
    private void reportDebugInfo() {
        ILiadsHandler iAdsHandler = this.adsHandler;

        if (iAdsHandler == null) {

            Log.warn("ReportDebug", " onReportDebug fail, liadsV3Handler is null");

            return;
        }


        DebugReportApi.DebugReport.DebugReportBuilder debugReportBuilder = iAdsHandler.getReportDebugPostParamObjectBuilder();

        if (debugReportBuilder == null) {

            Log.warn("ReportDebug", " onReportDebug fail, post builder is null, it may not IMA or FAN sdk ad");

            return;
        }

        String iData = debugLabel;

        // debugLabel is filled from the client key only when empty, so a found label is reused by
        // later reports.
        if (iData == null || iData.equalsIgnoreCase("")) {
            try {

                debugLabel = NoAuthUrlDeployer.getInstance().getClientKey();

            } catch (Exception e) {

                Log.warn("ReportDebug", " onReportDebug get swver Exception, swver = " + debugLabel + ", e : " + e.getMessage());
            }
        }

        iData = debugLabel;

        if (iData == null || iData.equalsIgnoreCase("")) {

            Log.warn("ReportDebug", " onReportDebug fail, swver not found ");

            return;
        }

        debugReportBuilder.setSwver(debugLabel);

        DebugReportApi debugReportApi = new ReportDebugApiImpl();

        try {
            // The service id is set on a best-effort basis; a failing config lookup leaves it
            // unset and the report still goes out.
            debugReportApi.setServiceId(NoAuthUrlDeployer.getInstance().getConfig().serviceId);
        } catch (Exception e) {

        }

        ToastHelper.showToast(getContext(), "資料檢測正確", 3500);

        debugReportApi.reportDebug(debugReportBuilder.build(), new DataCallback() {
            @Override
            public void Fail(ServiceError serviceError) {

                Log.warn("ReportDebug", " ------- report debug error ---------");
                Log.error("ReportDebug", " errorCode : " + serviceError.getCode() + ", errorMessage : " + serviceError.getMessage2());
                Log.warn("ReportDebug", " ------------------------------------\n");

                TVPlayerSqliteClientNewLineup.this.appendLog("report debug error : ( " + serviceError.getCode() + ", " + serviceError.getMessage2() + " )");
            }

            @Override
            public void Success(ApiResponse textDataApiResponse) {

                // A null response or one whose data is not JsonTextData is turned into the same
                // ServiceError and passed to Fail, so callers see one error path.
                if (textDataApiResponse == null) {

                    Fail(new ServiceError(ReportDebugApiImpl.class
                            , 0
                            , "report_debug"
                            , "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)0000-0000"
                            , "ERR0x0005519"
                    ));

                    return;
                }

                if (textDataApiResponse.getDataClass() != JsonTextData.class) {

                    Fail(new ServiceError(ReportDebugApiImpl.class
                            , 0
                            , "report_debug"
                            , "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)0000-0000"
                            , "ERR0x0005519"
                    ));

                    return;
                }

                JsonTextData iData = (JsonTextData) textDataApiResponse.getData();


                Log.info("ReportDebug", " ------- report debug success -------");
                Log.debug("ReportDebug", iData.text);
                Log.info("ReportDebug", " ------------------------------------\n");

                TVPlayerSqliteClientNewLineup.this.appendLog(" report debug success, json result : \n " + iData.text);
            }
        });
    }

    /**
     * Resets the player, then looks up the playing channel's package. When the package info yields
     * a purchase category, its id is remembered and either the cable-mode screen or the category
     * image is shown. In every other case, including no playing lineup, the category id is cleared
     * and the loading state is shown.
     */
    private void showAccessDenied() {
        Log.debug("TVPlayerSqliteClient", "showAccessDeniedImage");
        resetPlayerState();

        if (nowPlayingLineup != null) {
            // The content id is fetched and discarded; only the package id is used.
            nowPlayingLineup.getContentId();
            String id = nowPlayingLineup.getPackageId();

            // show the purchase category of the channel's package when it is known
            if (packageInfoMap != null && packageInfoMap.get(id) != null) {
                PackageInfo packageInfo = (PackageInfo) packageInfoMap.get(id);
                BsmPkgCategory bsmPkgCategory = ProgramHelper.findPurchaseCategory(packageInfo);
                if (bsmPkgCategory != null) {
                    currentCategoryId = bsmPkgCategory.category_id;
                    if (isCableMode()) {
                        showAccessDeniedForCableMode();
                    } else {
                        showCategoryImage(bsmPkgCategory);
                    }
                    return;
                }
            }
        }

        currentCategoryId = "";
        showLoadingState();
    }

    static long lastKeyTimeOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.lastKeyTime;
    }

    static HorizontalScrollView channelScrollViewOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelScrollView;
    }

    static void setAdPlaying(TVPlayerSqliteClientNewLineup lineup, boolean adPlaying) {
        lineup.isAdPlaying = adPlaying;
    }

    static void invokeLoadChannelLineup(TVPlayerSqliteClientNewLineup lineup) {
        lineup.loadChannelLineup();
    }

    static void invokeStopHideTimer(TVPlayerSqliteClientNewLineup lineup) {
        lineup.stopHideTimer();
    }

    /**
     * Mirrors handleChannelDownKey: with the banner visible the press becomes KEYCODE_PAGE_UP (92)
     * for forwardKeyEvent; otherwise it becomes KEYCODE_DPAD_UP (19) for handleKeyEvent2.
     */
    private boolean handleChannelUpKey(int keyCode, int action, KeyEvent event) {


        if (isBannerVisible()) {
            return forwardKeyEvent(keyCode, action, new KeyEvent(action, 92));
        } else {
            return handleKeyEvent2(19, action, new KeyEvent(action, 19));

        }

    }

    /**
     * errorCode is used as a drawable resource id and set on the image first. When hostname is
     * non-empty, it is also passed, with the same id and an empty callback, to the image view. In
     * debug mode the current category id is shown as text; otherwise that text is cleared and
     * hidden. The image is made visible at the end in every case.
     */
    private void showAccessDeniedFinalStep(String hostname, int errorCode) {

        Log.debug("TVPlayerSqliteClient", "showAccessDeniedImageFinalStep: " + hostname);

        accessDeniedImage.setImageResource(errorCode);

        if (hostname != null && !hostname.equalsIgnoreCase("")) {
            accessDeniedImage.e(hostname, errorCode, new com.loopj.android.image.a_2.b_2() {
                @Override
                public void a() {

                }
            });
        }

        if (player.getDebugMode()) {

            debugTextView.setText(currentCategoryId);
            debugTextView.setVisibility(VISIBLE);
        } else {
            debugTextView.setText("");
            debugTextView.setVisibility(GONE);
        }

        accessDeniedImage.setVisibility(VISIBLE);

    }

    /**
     * Exposes the buffered ratio for read-only use by package helpers.
     */
    static double bufferedRatioOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.bufferedRatio;
    }

    static ImageView logoImageOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.logoImage;
    }

    /**
     * Lets helpers lock or unlock focus movement from outside the view.
     */
    static void setFocusLocked(TVPlayerSqliteClientNewLineup lineup, boolean focusLocked) {
        lineup.focusLocked = focusLocked;
    }

    /**
     * Evaluates isBannerVisible each time rather than reading a stored flag.
     */
    static boolean isBannerVisibleOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.isBannerVisible();
    }

    /**
     * Lets package helpers trigger a program info refresh on this view.
     */
    static void invokeUpdateProgramInfo(TVPlayerSqliteClientNewLineup lineup) {
        lineup.updateProgramInfo();
    }
}
