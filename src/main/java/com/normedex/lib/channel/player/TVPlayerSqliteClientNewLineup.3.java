/*
 * Runs a full-screen live TV player view that picks the channel to start, plays it through a
 * MultiPlayer and reports playback, video-info, play-time and account events to a log server. When
 * a channel reports it is prepared, the log server's reply may carry a scrolling system message.
 * The reply callback compares the message id and the last completed animation time stored for that
 * content, then starts or stops the marquee through the player. Purchase prompts come from a
 * buy-or-not service and fall back to a default text. Static access methods let the inner listener
 * and anonymous callbacks read and change private state such as the current category, ad index and
 * buffer time.
 */
package com.normedex.lib.channel.player;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appinfo.AppInfo;
import channel.Category2;
import channel.ChannelLineup;
import com.normedex.lib.channel.ui.view.v2.LineupComponentGroup;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.account.object.BuyOrNotMessageEntity;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;

import app.pelmevik.PelmeVik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.logging.LogReporter;
import menu.MenuKeyHandler;
import message.MessageRecord;
import app.network.NetworkHandler;

import org.json.JSONException;
import org.json.JSONObject;

import service.BuyOrNotService;
import service.DeviceInfoProvider;
import app.config2.ProjectConfigHandler;
import settings.PlayerSettings;
import state.PlayerStateStore;

public class TVPlayerSqliteClientNewLineup extends RelativeLayout {
    /**
     * Static and not final, so when initProjectConfig raises it to 850 for certain project
     * numbers, every instance sees the new value from then on.
     */
    private static int defaultDelayMs = 500;
    /**
     * Used for the message text whenever the server's font color is missing, not in #RRGGBB form,
     * or fails to parse.
     */
    private static final int defaultTextColor = Color.parseColor("#f1f1f1");
    private final String tagName;
    private PlayerSettings playerSettings;
    private final boolean allowPanel;
    private final boolean allowFocusMove;
    private final boolean adsEnabled;
    private final boolean abrEnabled;
    private final ArrayList channelNumbers;
    private final ArrayList bitrateLabels;
    private final String categoryTitle;
    private final ArrayList favoriteList;
    private final int bannerWidth;
    private final int bannerHeight;
    private final int maxHeightPx;
    private final int batchSize;
    private final ArrayList activeList;
    private final HashMap channelMap;
    private LineupComponentGroup lineupGroup;
    private MenuKeyHandler menuKeyHandler;
    private TextView channelNumberView;
    private TextView messageView;
    private MultiPlayer player;
    private RelativeLayout adContainer;
    private int playState;
    private final int idleTimeoutMs;
    private final int retryIntervalMs;
    private String liveTitle;
    private int retryCount;
    private boolean isReloading;
    private boolean isErrorShown;
    private PlayerStateStore playerStateStore;
    private Account account;
    private Category2 currentCategory;
    private Category2 previousCategory;
    private ChannelLineup focusedChannel;
    private ChannelLineup currentChannel;
    private int channelIndex;
    private int categoryIndex;
    private ArrayList channelList;
    private ArrayList categoryList;
    private CountDownTimer bufferingTimer;
    private int focusIndex;
    private int lastFocusIndex;
    private final int maxRetryCount;
    private long lastCheckTime;
    private final long loadingTimeoutMs;
    private String projectNumber;
    private String reportProjectNumber;
    private int menuKeyType;
    private String channelId;
    private double bufferTime;
    private double loadTime;
    private long durationMs;
    private long playStartTime;
    private boolean isPlayerReady;
    private final boolean isHdEnabled;
    private boolean adPlaying;
    private boolean isBannerShown;
    private final MultiPlayer.SeekToListener seekToListener;
    private final PlayerControl.ErrorListener errorListener;
    private final PlayerControl.InfoListener infoListener;
    private final Runnable hideBannerRunnable;
    private ObjectAnimator bannerAnimator;
    private final String channelCode;
    private final String channelCode2;
    private Boolean buyConfirmed;
    private Boolean buyPending;
    private boolean dataLoading;
    private final Runnable autoHideTask;
    private final Runnable hideBannerTask;
    private boolean focusFlag;
    private int adCount;
    private String pendingChannelNumber;
    private String pendingChapterGuid;
    private boolean categoryImpSent;
    private int adIndex;
    private int continueStreamRetries;
    private boolean isAdPlaying;
    private boolean isHidden;
    private long lastEventTime;
    private final String analyticsTag;
    boolean bannerOnScreen;
    public String debugTag;

    // Tracks whether the message animation was cancelled before it ended
    public class CancelAwareAnimatorListener implements Animator.AnimatorListener {
        /**
         * Reset in onAnimationStart, so each run of the animation decides on its own whether it
         * finished or was cancelled.
         */
        private boolean cancelled = false;
        private final String contentId;
        private final String contentIds;

        public CancelAwareAnimatorListener(String contentId, String contentIds) {
            this.contentId = contentId;
            this.contentIds = contentIds;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            Log.e("TVPlayerSqliteClient", " onAnimationCancel onAnimationCancel");
            // Android calls onAnimationEnd after onAnimationCancel as well, so this flag is what
            // keeps a cancelled run from counting as a completed display.
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            Log.e("TVPlayerSqliteClient", " onAnimationEnd onAnimationEnd");
            if (!cancelled) {
                // Only completed runs store their end time, so the repeat-interval check in
                // sendPlayerLog measures from the last full display of the message.
                TVPlayerSqliteClientNewLineup.accessSaveAnimationEndTime(TVPlayerSqliteClientNewLineup.this, contentId,
                        contentIds);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            Log.e("TVPlayerSqliteClient", " onAnimationRepeat onAnimationRepeat");
        }

        @Override
        public void onAnimationStart(Animator animator) {
            cancelled = false;
        }
    }

    /**
     * Both success and error replies are only written to the local log, and any exception from the
     * reporter is printed and swallowed, so a logging failure never reaches the caller.
     */
    private void sendServerLog(final String logTag, final String logContext, final String logContent) {
        try {
            LogReporter.getInstance().sendEventLog(logTag, logContext, logContent, new LogReporter.ResponseCallback() {
                @Override
                public void onError(String message) {
                    Log.e("TVPlayerSqliteClient", "LogServer:" + message);
                }

                @Override
                public void onSuccess(String message) {
                    Log.e("TVPlayerSqliteClient", "LogServer:" + message);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always returns false.
     */
    private boolean isPreviewMode() {
        return false;
    }

    /**
     * This and the other static access methods give the inner listener and anonymous callbacks
     * reach into private members; each one only reads a field, writes a field or forwards to a
     * private method.
     */
    static boolean accessIsAdPlaying(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.isAdPlaying;
    }

    static void accessSetAdIndex(TVPlayerSqliteClientNewLineup lineup, int index) {
        lineup.adIndex = index;
    }

    static String accessFormatTime(TVPlayerSqliteClientNewLineup lineup, long time) {
        return lineup.formatTime(time);
    }

    static void accessSetAdVideoUrlAndStartVideo(TVPlayerSqliteClientNewLineup lineup, String url) {
        lineup.setAdVideoUrlAndStartVideo(url);
    }

    /**
     * Starts monitoring only when the shared NetworkHandler is not already monitoring, so repeated
     * calls do not start it a second time.
     */
    private void ensureNetworkMonitor() {
        if (!NetworkHandler.getInstance(getContext()).isMonitoring()) {
            NetworkHandler.getInstance(getContext()).startMonitoring();
        }
    }

    /**
     * Picks channelIndex within channelList before starting playback: a pending channel number
     * wins over the one saved for channelId, and anything that cannot be resolved falls back to
     * the first channel.
     */
    private void initLoadChannelNumber() {
        Log.e("TVPlayerSqliteClient", "initLoadChannelNumber ");
        String channelNumber = getCurrentChannelNumber(channelId);
        // pendingChannelNumber must not be null here, since equalsIgnoreCase is called on it
        // directly.
        if (!pendingChannelNumber.equalsIgnoreCase("")) {
            // The pending value may be a content id instead of a channel number
            try {
                // A value that parses as an integer, such as "12", is used as it is; anything else
                // is looked up as a content id.
                Integer.parseInt(pendingChannelNumber);
            } catch (Exception e) {
                int number = findChannelNumberByContentId(pendingChannelNumber);
                // If no channel number is found for the content id, the original text stays and is
                // passed on to the index lookup.
                if (number > 0) {
                    pendingChannelNumber = "" + number;
                }
            }
            channelNumber = pendingChannelNumber;
            // Cleared so the pending value is applied only once and later loads go back to the
            // channel saved for channelId.
            pendingChannelNumber = "";
        }
        Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient alex getCurrentChannelNumber : " + channelNumber);
        Integer index;
        // The literal text "null" is treated the same as a missing number.
        if (channelNumber != null && !channelNumber.equalsIgnoreCase("") && !channelNumber.equalsIgnoreCase("null")
                && (index = findChannelIndex(channelList, channelNumber)) != null) {
            channelIndex = index;
        } else {
            channelIndex = 0;
        }
        // The play state and start time are set before playChannel(true) runs, so that call sees
        // the reset values.
        playState = 4;
        playStartTime = 0L;
        playChannel(true);
        ChannelLineup channel = currentChannel;
        // The banner is filled only if playChannel left a current channel.
        if (channel != null) {
            setChannelBannerData(channel);
        }
    }

    /**
     * Sends one player event with the load and buffer times, decoder and channel tag; only the
     * prepared event also asks for, and handles, a system message in the reply.
     */
    private void sendPlayerLog(String event) {
        // Only the first seven characters of the project id are sent.
        String projectId = DeviceInfoProvider.getInstance().getProjectId().substring(0, 7);
        String deviceId = DeviceInfoProvider.getInstance().getDeviceInfo().deviceId;
        try {
            String returnResult;
            LogReporter.ResponseCallback callback;
            // The prepared event sends "1" and attaches a response callback; every other event
            // sends "0" with no callback.
            if (event.equalsIgnoreCase("tv.OnPrepared")) {
                // Captured when the log is sent, so the reply is matched to the channel that was
                // prepared even if currentChannel changes before it arrives.
                final String contentId = currentChannel.getContentId();
                callback = new LogReporter.ResponseCallback() {
                    @Override
                    public void onError(String message) {}

                    @Override
                    public void onSuccess(String response) {
                        final TVPlayerSqliteClientNewLineup lineup = TVPlayerSqliteClientNewLineup.this;
                        try {
                            JSONObject result = new JSONObject(response).optJSONObject("result");
                            // A reply without a result object shows or stops nothing.
                            if (result == null) {
                                return;
                            }
                            Log.debug("TVPlayerSqliteClient",
                                    "TVPlayerSqliteClient system message jsonResult : " + result);
                            final String startTime = result.optString("StartTime");
                            final String endTime = result.optString("EndTime");
                            final String msg = result.optString("Msg");
                            // optInt gives 0 for a missing key, so a missing Repeat, Interval, MId
                            // or Duration counts as zero below.
                            final Integer repeat = result.optInt("Repeat");
                            String fontColor = result.optString("FontColor");
                            final Integer interval = result.optInt("Interval");
                            Integer mid = result.optInt("MId");
                            Integer duration = result.optInt("Duration");
                            final String contentIds = result.optString("ContentIds");
                            // The locally stored message id for this content, compared with the
                            // server's MId to tell a repeat from a new message.
                            Integer localMid = lineup.getLocalMessageId(contentId, contentIds);
                            Log.e("TVPlayerSqliteClient",
                                    "TVPlayerSqliteClient mid : " + mid + ", localMessageId = " + localMid);
                            // An empty message leaves the marquee as it is.
                            if (msg == null || msg.equalsIgnoreCase("")) {
                                return;
                            }
                            String reason = null;
                            boolean showMessage = true;
                            // Same message as before: it is shown again only if it never finished
                            // (end time 0) or the seconds since its last full display exceed
                            // Interval. Example: Interval 60, last end 100000 ms; at 130000 ms the
                            // gap is 30 s, so it stays hidden; at 170000 ms the gap is 70 s, so it
                            // shows.
                            if (localMid.intValue() > 0 && mid.equals(localMid)) {
                                // Same message as before: only show it again after the interval has passed
                                Long lastEndTime = TVPlayerSqliteClientNewLineup.accessGetLastAnimationEndTime(lineup,
                                        contentId, contentIds);
                                Long currentTime = System.currentTimeMillis();
                                Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient currentTime : " + currentTime
                                        + ", lastAnimationEndTime = " + lastEndTime);
                                // Integer division truncates, so 60999 ms counts as 60 seconds.
                                int currentIntervalSecond = (int) ((currentTime.longValue() - lastEndTime.longValue())
                                        / 1000L);
                                Log.e("TVPlayerSqliteClient", "TVPlayerSqliteClient currentIntervalSecond = "
                                        + currentIntervalSecond + " interval " + interval);
                                if (lastEndTime.longValue() == 0L) {
                                    reason = "TVPlayerSqliteClient lastAnimationEndTime == 0";
                                } else if (currentIntervalSecond <= interval.intValue()) {
                                    Log.e("TVPlayerSqliteClient", "TVPlayerSqliteClient isGoRunHorseLamp = false;");
                                    showMessage = false;
                                } else {
                                    reason = "TVPlayerSqliteClient currentIntervalSecond > interval";
                                }
                            } else {
                                // A new message id is stored at once, so the next reply with the
                                // same MId goes through the interval check.
                                TVPlayerSqliteClientNewLineup.accessSaveMessageId(lineup, contentId, contentIds, mid);
                                if (msg.equalsIgnoreCase("")) {
                                    showMessage = false;
                                } else {
                                    reason = "TVPlayerSqliteClient msg != null, localMid != mid";
                                }
                            }
                            // A message that must not show also stops any marquee already running,
                            // posted through the player rather than run inside the callback.
                            if (!showMessage) {
                                TVPlayerSqliteClientNewLineup.accessPlayer(lineup)
                                        .post(() -> TVPlayerSqliteClientNewLineup.accessStopMarquee(lineup));
                                return;
                            }
                            Log.e("TVPlayerSqliteClient", reason);
                            // Duration is in seconds; zero or missing uses 32000 ms, otherwise
                            // Duration 10 becomes 10000 ms.
                            if (duration.intValue() <= 0) {
                                TVPlayerSqliteClientNewLineup.accessSetMessageDuration(lineup, 32000);
                            } else {
                                TVPlayerSqliteClientNewLineup.accessSetMessageDuration(lineup,
                                        duration.intValue() * 1000);
                            }
                            // Only the seven-character #RRGGBB form such as "#ff0000" is tried;
                            // "#fff" or "#80ff0000" get the default color.
                            if (fontColor != null && fontColor.startsWith("#") && fontColor.length() == 7) {
                                try {
                                    TVPlayerSqliteClientNewLineup.accessMessageView(lineup)
                                            .setTextColor(Color.parseColor(fontColor));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    TVPlayerSqliteClientNewLineup.accessMessageView(lineup)
                                            .setTextColor(TVPlayerSqliteClientNewLineup.accessDefaultTextColor());
                                }
                            } else {
                                TVPlayerSqliteClientNewLineup.accessMessageView(lineup)
                                        .setTextColor(TVPlayerSqliteClientNewLineup.accessDefaultTextColor());
                            }
                            // The old listener is dropped and a new one is bound to this contentId
                            // and contentIds, so the end time of this run is saved under the right
                            // key.
                            if (TVPlayerSqliteClientNewLineup.accessMarqueeListener(lineup) != null) {
                                TVPlayerSqliteClientNewLineup.accessSetMarqueeListener(lineup, null);
                            }
                            TVPlayerSqliteClientNewLineup.accessSetMarqueeListener(lineup,
                                    lineup.new CancelAwareAnimatorListener(contentId, contentIds));
                            TVPlayerSqliteClientNewLineup.accessPlayer(lineup)
                                    .post(() -> TVPlayerSqliteClientNewLineup.accessStartMarquee(lineup, startTime,
                                            endTime, msg, repeat, interval));
                        } catch (JSONException e) {
                            Log.debug("TVPlayerSqliteClient",
                                    "TVPlayerSqliteClient system message jsonResult JSONException");
                            e.printStackTrace();
                        }
                    }
                };
                returnResult = "1";
            } else {
                returnResult = "0";
                callback = null;
            }
            // The total time sent is loadTime plus bufferTime; currentChannel must be set,
            // otherwise the exception is printed and nothing is sent.
            LogReporter.getInstance()
                    .sendPlayerLog(projectId, "", "", deviceId, Build.BRAND + "," + Build.MODEL, event, "" + loadTime,
                    "" + bufferTime, "" + (loadTime + bufferTime), currentChannel.getContentId(),
                    "" + player.getDecoder(), "ChannelActivity_" + channelId + "|" + AppInfo.getVersionName(getContext()),
                    returnResult, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a player, and a failure while stopping is printed and swallowed.
     */
    private void stopPlayer() {
        MultiPlayer multiPlayer = player;
        if (multiPlayer != null) {
            try {
                multiPlayer.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static boolean accessCategoryImpSent(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.categoryImpSent;
    }

    static void accessSetLastEventTime(TVPlayerSqliteClientNewLineup lineup, long time) {
        lineup.lastEventTime = time;
    }

    static MessageRecord accessGetMessageRecord(TVPlayerSqliteClientNewLineup lineup, String contentId,
            String contentIds) {
        return lineup.getMessageRecord(contentId, contentIds);
    }

    static void accessSetChannelBannerData(TVPlayerSqliteClientNewLineup lineup, ChannelLineup channel) {
        lineup.setChannelBannerData(channel);
    }

    /**
     * With a network, resets the load state before loading the lineup; without one, shows the
     * network error with code ERR0x0005500 and loads nothing.
     */
    private void checkNetworkToLoadData() {
        Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient checkNetworkToLoadData ");
        if (NetworkHandler.getInstance(getContext()).isNetworkAvailable(getContext())) {
            resetLoadState();
            loadLineup();
        } else {
            showErrorMessage("\u7db2\u8def\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\uff0c\u8b1d\u8b1d\uff01",
                    "ERR0x0005500");
        }
    }

    /**
     * Copies the menu key type into the menu handler and takes both project numbers from the
     * project config when one exists.
     */
    private void initProjectConfig() {
        if (ProjectConfigHandler.getInstance().getProjectConfig() != null) {
            menuKeyType = ProjectConfigHandler.getInstance().getProjectConfig().configure.menu_key_type;
            Log.e("TVPlayerSqliteClient", "menuType: " + menuKeyType);
            menuKeyHandler.setMenuKeyType(menuKeyType);
            projectNumber = ProjectConfigHandler.getInstance().getProjectConfig().projectNum;
            reportProjectNumber = ProjectConfigHandler.getInstance().getProjectConfig().projectNum;
        }
        // projectNumber must already be non-null when no config is present, as contains is called
        // on it either way.
        if (projectNumber.contains("LTFCS02") || projectNumber.contains("LTFCS03")
                || projectNumber.contains("LTOTM00") || projectNumber.contains("LTMEC00")) {
            defaultDelayMs = 850;
        }
    }

    /**
     * Same fields as sendPlayerLog but sent as a player event with a detail string and no reply
     * handling.
     */
    private void sendPlayerEventLog(String event, String detail) {
        String projectId = DeviceInfoProvider.getInstance().getProjectId().substring(0, 7);
        String deviceId = DeviceInfoProvider.getInstance().getDeviceInfo().deviceId;
        try {
            LogReporter.getInstance()
                    .sendPlayerEvent(projectId, "", "", deviceId, Build.BRAND + "," + Build.MODEL, event, "" + loadTime,
                    "" + bufferTime, "" + (loadTime + bufferTime), currentChannel.getContentId(), "" + detail,
                    "ChannelActivity_" + channelId + "|" + AppInfo.getVersionName(getContext()), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean accessIsHidden(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.isHidden;
    }

    static void accessSetBufferTime(TVPlayerSqliteClientNewLineup lineup, double time) {
        lineup.bufferTime = time;
    }

    static ArrayList accessFilterChannels(TVPlayerSqliteClientNewLineup lineup, ArrayList list) {
        return lineup.filterChannels(list);
    }

    static void accessResumePlayback(TVPlayerSqliteClientNewLineup lineup) {
        lineup.resumePlayback();
    }

    /**
     * Fills the banner with the channel's programs when the program source returns a list, and
     * without programs when it returns null; exceptions are printed, and the banner is then left
     * unchanged.
     */
    private void loadChannelPrograms(ChannelLineup channel) {
        try {
            String channelKey = channel.getChannelId();
            String sourceId = channel.getSourceId();
            ArrayList programs = PelmeVik.getInstance().getPrograms(sourceId, channelKey);
            if (programs != null) {
                setChannelBannerDataWithPrograms(channel, programs);
            } else {
                setChannelBannerData(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike sendPlayerLog, this uses the full reportProjectNumber and sends the video info in the
     * decoder slot, with "0" and no callback.
     */
    private void sendVideoInfoLog(String videoInfo) {
        try {
            String deviceId = DeviceInfoProvider.getInstance().getDeviceInfo().deviceId;
            LogReporter.getInstance()
                    .sendPlayerLog(reportProjectNumber, "", "", deviceId, Build.BRAND + "," + Build.MODEL,
                    "tv.player.videoInfo", "" + loadTime, "" + bufferTime, "" + (loadTime + bufferTime),
                    currentChannel.getContentId(), videoInfo,
                    "ChannelActivity_" + channelId + "|" + AppInfo.getVersionName(getContext()), "0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Boolean accessBuyConfirmed(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.buyConfirmed;
    }

    static void accessSetCurrentCategory(TVPlayerSqliteClientNewLineup lineup, Category2 category) {
        lineup.currentCategory = category;
    }

    static void accessRequestBuyMessage(TVPlayerSqliteClientNewLineup lineup, String accountId, String contentId,
            String serviceId, boolean silent, String defaultMessage, int messageType) {
        lineup.requestBuyMessage(accountId, contentId, serviceId, silent, defaultMessage, messageType);
    }

    static void accessSetChannelNumber(TVPlayerSqliteClientNewLineup lineup, String number) {
        lineup.setChannelNumber(number);
    }

    /**
     * Asks the buy-or-not service about a cable channel; the first entity's message is shown
     * unless silent is set.
     */
    private void requestBuyMessage(String accountId, String contentId, String serviceId, boolean silent,
            String defaultMessage, int messageType) {
        BuyOrNotService.getInstance().requestBuyOrNotMessage(accountId, contentId, serviceId, "cable_channel", silent,
                new BuyOrNotService.BuyOrNotCallback() {
            @Override
            public void onResult(List list) {
                if (list != null && list.size() != 0) {
                    String message = ((BuyOrNotMessageEntity) list.get(0)).message;
                    if (!silent) {
                        TVPlayerSqliteClientNewLineup.accessShowBuyMessage(TVPlayerSqliteClientNewLineup.this, message,
                                messageType);
                    }
                } else {
                    // An empty or null list is handled as a failure.
                    Fail();
                }
            }

            @Override
            public void Fail() {
                // The default message is shown on failure even when silent is true, since silent
                // is checked only for a server message.
                TVPlayerSqliteClientNewLineup.accessShowBuyMessage(TVPlayerSqliteClientNewLineup.this, defaultMessage,
                        messageType);
            }
        });
    }

    private boolean isMenuKeyActive() {
        return menuKeyHandler.isActive();
    }

    /**
     * Brand and model come from LogReporter here, and the three timing fields are sent empty.
     */
    private void sendPlayTimeLog(String contentId, String playTime) {
        try {
            String deviceId = DeviceInfoProvider.getInstance().getDeviceInfo().deviceId;
            LogReporter.getInstance()
                    .sendPlayerEvent(reportProjectNumber, "", "", deviceId,
                    LogReporter.getInstance().getBrand() + "," + LogReporter.getInstance().getModel(),
                    "tv.player.playTime", "", "", "", contentId, playTime,
                    "ChannelActivity_" + channelId + "|" + AppInfo.getVersionName(getContext()), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Boolean accessBuyPending(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.buyPending;
    }

    static void accessSetFocusedChannel(TVPlayerSqliteClientNewLineup lineup, ChannelLineup channel) {
        lineup.focusedChannel = channel;
    }

    static void accessOnLineupShown(TVPlayerSqliteClientNewLineup lineup) {
        lineup.onLineupShown();
    }

    static boolean accessSaveAnimationEndTime(TVPlayerSqliteClientNewLineup lineup, String contentId,
            String contentIds) {
        return lineup.saveAnimationEndTime(contentId, contentIds);
    }

    private void clearAdContainer() {
        RelativeLayout container = adContainer;
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both return false.
     */
    private boolean isLineupVisible() {
        return lineupGroup.getVisibility() == View.VISIBLE;
    }

    private void sendAccountLog(String event, String detail) {
        try {
            Account currentAccount = account;
            // With no account, the log is sent under "tv_null".
            String accountId = currentAccount != null ? currentAccount.getAccountId() : "tv_null";
            // The device description joins brand, model, device and hardware with "|".
            LogReporter.getInstance()
                    .sendAccountLog(accountId, event, detail, reportProjectNumber,
                    Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.HARDWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static ArrayList accessCategoryList(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.categoryList;
    }

    static void accessSetPreviousCategory(TVPlayerSqliteClientNewLineup lineup, Category2 category) {
        lineup.previousCategory = category;
    }

    static void accessOnLineupHidden(TVPlayerSqliteClientNewLineup lineup) {
        lineup.onLineupHidden();
    }
}
