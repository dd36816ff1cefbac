/*
 * A RelativeLayout-based TV player view that keeps a channel lineup, picks what to play for the
 * selected channel from a local EPG database, and requests playback URLs for it.
 * getURLsByCurrentLineupIndex is the central path: it resets the player, takes the ChannelItem at
 * channelIndex from channelLineups, chooses an EPG Program for content types other than "channel",
 * builds an asset id and sends a URL request whose result arrives through getUrlsCallback.
 * playNextUrl replays the stored playbackInfo, rotating through backupUrls when any are set.
 * Marquee message ids and animation end times live in the "tv_player_sqlite_client_pref"
 * SharedPreferences file, and static access helpers forward to private fields and methods for code
 * holding an instance.
 */
package com.normedex.lib.channel.player;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ads.AdController;
import com.normedex.lib.channel.ui.view.v2.LineupComponentGroup;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.channel.object.Program;
import com.normedex.lib.data.ccc.vod.ContinueStreaming;
import com.normedex.lib.data.ccc.vod.GetURLsNoAuth;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerEvents;
import com.normedex.lib.utils.Log;
import crypto.Encoder;
import datasource.ChannelDataSource;
import device.ClientIdUtils;
import epg.EpgDatabase;
import lineupdata.Category;
import lineupdata.ChannelItem;
import lineupdata.EpgEntry;
import listview.LineupListView;
import result.UnitResult;
import service.DeviceConfig;
import service.UrlService;
import settings.PlayerSettings;
import textutils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TVPlayerSqliteClientNewLineup extends RelativeLayout {
    /**
     * Subtracted from the current time when getURLsByCurrentLineupIndex records the channel-change
     * time, so the recorded moment is 500 ms before the call.
     */
    private static int defaultDelayMs = 500;
    /**
     * Used as the highlight color for the channel row at channelIndex when a channel switch
     * starts.
     */
    private static final int ACCENT_COLOR = Color.parseColor("#ffc835");
    private static final int ACCENT_COLOR2 = Color.parseColor("#ffa800");
    private final String tag;
    private PlayerSettings playerSettings;
    private final boolean debugMode;
    private ScrollView scrollView;
    private boolean isActive;
    private final ArrayList lineupList;
    private final HashMap channelIndexMap;
    private String customClientId;
    private final Handler handler;
    private LineupComponentGroup lineupGroup;
    private LineupListView categoryListView;
    private LineupListView channelListView;
    private LineupListView programListView;
    private RelativeLayout overlayLayout;
    private MultiPlayer multiPlayer;
    private LinearLayout bottomInfoLayout;
    private TextView marqueeTextView;
    private HorizontalScrollView marqueeScrollView;
    private boolean keepCurrentVodProgram;
    private ChannelDataSource channelDataSource;
    private Account account;
    private Category currentCategory;
    private Category selectedCategory;
    private Category focusedCategory;
    private ChannelItem nowPlayingLineup;
    /**
     * Program being played on a non-"channel" lineup; it survives between switches so the next
     * call can keep, continue or advance from it, and getNowPlayingEpgForChannelBanner queries
     * entries after its end_time.
     */
    private Program nowEpgProgram;
    /**
     * Index into channelLineups read by getURLsByCurrentLineupIndex with get, so it must lie
     * between 0 and size minus 1 before that call.
     */
    private int channelIndex;
    private int previousChannelIndex;
    private ArrayList playingDataList;
    private String playingTitle;
    private Category playingCategory;
    private ArrayList channelLineups;
    private CountDownTimer epgCountDownTimer;
    private EpgEntry nowPlayingEpg;
    private String clientId;
    private long lastPlayTime;
    private long lastBufferTime;
    private double bufferedRatio;
    private double channelChangeStartTime;
    private double playbackRate;
    private final boolean isAdEnabled;
    private AdController adController;
    private boolean isFirstPlay;
    private String previousChannelNo;
    /**
     * Receives URL results both from UrlService requests and from the locally built GetURLsNoAuth
     * used for direct ad_source URLs.
     */
    private final DataCallback getUrlsCallback;
    /**
     * Parameters of the current play request; playNextUrl reads assetId, favorite, deviceId and
     * timestamp from it and may overwrite assetId with a backup URL.
     */
    private ChannelInfo playbackInfo;
    private String pendingMessage;
    /**
     * Position in backupUrls of the URL last chosen; playNextUrl increments it before use and
     * wraps it to 0 at the end of the array.
     */
    int urlIndex;
    private String[] backupUrls;
    private final PlayerEvents.OnPreparedListener onPreparedListener;
    private final MultiPlayer.OnPositionChangeListener onPositionChangeListener;
    private final MultiPlayer.OnSeekToPositionListener onSeekToPositionListener;
    private final PlayerEvents.OnInfoListener onInfoListener;
    private final PlayerEvents.OnErrorListener onErrorListener;
    private final Runnable channelChangeRunnable;
    /**
     * Unboxed in getURLsByCurrentLineupIndex when a program is already playing; when true (and
     * keepCurrentVodProgram is false) the switch changes program instead of keeping the current
     * one.
     */
    private Boolean isVodChannelForceReloadChannelWhenPlayerOnCompletion;
    /**
     * When true together with the flag above, the switch plays the freshly looked-up program; when
     * false it advances to the next program index.
     */
    private Boolean isVodChannelWhenChannelChangeToContinue;
    private final PlayerEvents.OnCompletionListener onCompletionListener;
    private final PlayerEvents.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private final View.OnClickListener primaryClickListener;
    private final View.OnClickListener secondaryClickListener;
    private final Runnable updateRunnable;
    /**
     * One-shot program index override for the next switch; consumed and set to "" once parsed and
     * looked up, and it takes precedence over the content id override below.
     */
    private String clientForceRequestChannelEpgIndex;
    /**
     * One-shot program content id override, used only when the index override is null or empty,
     * and set to "" after its lookup.
     */
    private String clientForceRequestChannelEpgContentId;
    /**
     * Reset to false on every switch and set true only when one of the two overrides above was
     * consumed.
     */
    private boolean isClientForceRequestChannelEpg;
    private final Runnable marqueeRunnable;
    private int focusPosition;
    private boolean isBannerShown;
    private boolean isBuffering;
    private final String playerTag;
    /**
     * Set back to false each time a user channel change is reported.
     */
    boolean channelChangeReported;

    /**
     * Mutable holder for one play request; playNextUrl changes assetId in place when rotating
     * backup URLs.
     */
    public static class ChannelInfo {
        public String name;
        public String assetId;
        public Boolean favorite;
        public String deviceId;
        public long timestamp;

        public ChannelInfo(String label, String name, String assetId, Boolean favorite, String deviceId, long timestamp) {
            this.name = name;
            this.assetId = assetId;
            this.favorite = favorite;
            this.deviceId = deviceId;
            this.timestamp = timestamp;
        }
    }

    static void accessHandleContinueStreaming(TVPlayerSqliteClientNewLineup lineup, ContinueStreaming streaming) {
        lineup.handleContinueStreaming(streaming);
    }

    static void accessShowHint(TVPlayerSqliteClientNewLineup lineup, String message, boolean flag) {
        lineup.showHint(message, flag);
    }

    /**
     * Key selection: contentIds equal to "0" (any case) reads "last_animation_end_time_0",
     * anything else, including null, reads the per-channel key, e.g. channelId "12" reads
     * "last_animation_end_time_12"; 0 is returned when the key is absent.
     */
    private Long getLastAnimationEndTime(String channelId, String contentIds) {
        return getContext().getSharedPreferences("tv_player_sqlite_client_pref", 0)
                .getLong(contentIds != null && contentIds.equalsIgnoreCase("0") ? "last_animation_end_time_0"
                : "last_animation_end_time_" + channelId, 0L);
    }

    /**
     * Snapshots the selected category, the channel list data and its last selected title as the
     * playing state, then shows that title on the channel list.
     */
    private void savePlayingCategory() {
        playingCategory = selectedCategory;
        playingDataList = channelListView.getDataList();
        playingTitle = channelListView.getLastSelectedTitle();
        channelListView.setTitle(playingTitle);
    }

    /**
     * Returns false without writing when contentIds is null; otherwise the result is that of
     * commit, which writes synchronously.
     */
    private boolean setMarqueeMessageId(String channelId, String contentIds, Integer messageId) {
        if (contentIds == null) {
            return false;
        }
        Log.e("TVPlayerSqliteClient", "setMarqueeMessageId: ContentIds= " + contentIds + ", messageId= " + messageId);
        SharedPreferences.Editor editor = getContext().getSharedPreferences("tv_player_sqlite_client_pref", 0).edit();
        // "0" stores only the shared key, so it is never split into per-id keys.
        if (contentIds.equalsIgnoreCase("0")) {
            editor.putInt("MarqueeMessageId_0", messageId);
        } else {
            // one entry per comma-separated content id
            for (String contentId : contentIds.split(",")) {
                // Splitting "3,,7" yields an empty piece, which is skipped, so messageId 9 lands
                // only under MarqueeMessageId_3 and MarqueeMessageId_7.
                if (contentId != null && !contentId.equalsIgnoreCase("")) {
                    editor.putInt("MarqueeMessageId_" + contentId, messageId);
                }
            }
        }
        return editor.commit();
    }

    /**
     * Forwards all seven arguments unchanged to onPlayRequest and returns its UnitResult.
     */
    public static UnitResult lambda$made$0(TVPlayerSqliteClientNewLineup lineup, String s2, String s3, Boolean b3,
            String s4, long l2, String s6, String s7) {
        return lineup.onPlayRequest(s2, s3, b3, s4, l2, s6, s7);
    }

    static LinearLayout accessBottomInfoLayout(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.bottomInfoLayout;
    }

    static void accessSetClientId(TVPlayerSqliteClientNewLineup lineup, String clientId) {
        lineup.clientId = clientId;
    }

    static void accessShowLineup(TVPlayerSqliteClientNewLineup lineup) {
        lineup.showLineup();
    }

    static void accessShowErrorMessage(TVPlayerSqliteClientNewLineup lineup, String message, String code) {
        lineup.showErrorMessage(message, code);
    }

    /**
     * The decision runs inside a Runnable posted to handler, so it happens later on the handler's
     * thread rather than during this call.
     */
    private void loadPreRoll() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A non-null value from accessLiadsHandler gets the pre-roll load; when it is null
                // playback starts directly with no pre-roll.
                if (TVPlayerSqliteClientNewLineup.accessLiadsHandler(TVPlayerSqliteClientNewLineup.this) != null) {
                    TVPlayerSqliteClientNewLineup.accessLiadsHandler(TVPlayerSqliteClientNewLineup.this).loadPreRoll();
                } else {
                    TVPlayerSqliteClientNewLineup.accessStartPlayback(TVPlayerSqliteClientNewLineup.this);
                }
            }
        });
    }

    /**
     * Requires multiPlayer to be non-null; it attaches the listener fields created elsewhere in
     * this class, so each player event reaches the matching handler.
     */
    private void setupPlayerListeners() {
        multiPlayer.setOnPreparedListener(onPreparedListener);
        multiPlayer.setOnInfoListener(onInfoListener);
        multiPlayer.setOnErrorListener(onErrorListener);
        multiPlayer.setOnCompletionListener(onCompletionListener);
        multiPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        // ViewGroup.FOCUS_BLOCK_DESCENDANTS
        multiPlayer.setDescendantFocusability(393216);
        // An empty focus listener, so focus changes on the player trigger nothing.
        multiPlayer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {}
        });
        multiPlayer.setOnPositionChangeListener(onPositionChangeListener);
        multiPlayer.setOnSeekToPositionListener(onSeekToPositionListener);
    }

    static boolean accessIsActive(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.isActive;
    }

    static Handler accessHandler(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.handler;
    }

    static void accessSetFocusPosition(TVPlayerSqliteClientNewLineup lineup, int position) {
        lineup.focusPosition = position;
    }

    static void accessHideLineup(TVPlayerSqliteClientNewLineup lineup) {
        lineup.hideLineup();
    }

    static void accessShowErrorDialog(TVPlayerSqliteClientNewLineup lineup, String message, String code) {
        lineup.showErrorDialog(message, code);
    }

    /**
     * With a program already playing, the lookup asks for entries after that program's end_time;
     * without one it reads the station's list for contentType.
     */
    private void getNowPlayingEpgForChannelBanner(String stationId, String contentType) {
        ArrayList list;
        if (nowEpgProgram != null) {
            list = EpgDatabase.getInstance().getEpgListAfter(stationId, nowEpgProgram.end_time, contentType, 2);
        } else {
            list = EpgDatabase.getInstance().getEpgList(stationId, contentType);
        }
        if (list != null && !list.isEmpty()) {
            Log.e("TVPlayerSqliteClient", "getNowPlayingEpgForChannelBanner epgList.size() = " + list.size());
            // Only the first entry drives the countdown timer and nowPlayingEpg, while the banner
            // receives the whole list.
            EpgEntry epg = (EpgEntry) list.get(0);
            if (epg != null) {
                nowPlayingEpg = epg;
                // The previous timer is handed to cancelEpgCountDown before epgCountDownTimer is
                // replaced by one built from the new entry's start time, title and end time.
                cancelEpgCountDown();
                epgCountDownTimer = createEpgCountDownTimer(epg.getStartTime(), epg.getTitle(), epg.getEndTime());
                epgCountDownTimer.start();
                showChannelBanner(nowPlayingLineup, list);
            } else {
                // A null first entry, like a null or empty list, ends in
                // getNowPlayingEpgForChannelBannerFail.
                getNowPlayingEpgForChannelBannerFail();
            }
            return;
        }
        getNowPlayingEpgForChannelBannerFail();
    }

    /**
     * Stops the player if it is playing, then replays the stored request, possibly with a new URL.
     */
    private void playNextUrl() {
        if (multiPlayer.isPlaying()) {
            multiPlayer.stop();
        }
        String[] urls = backupUrls;
        if (urls != null && urls.length > 0) {
            // rotate through the backup urls
            if (++urlIndex >= urls.length) {
                urlIndex = 0;
            }
            ChannelInfo info = this.playbackInfo;
            if (info != null) {
                info.assetId = urls[urlIndex];
            }
        }
        ChannelInfo info = this.playbackInfo;
        playUrl(info.assetId, info.favorite, info.deviceId, info.timestamp);
    }

    /**
     * Start and end times must match "yyyy-MM-dd HH:mm:ss" and are read in the device's default
     * time zone; any current message is hidden first.
     */
    private void showSystemMessage(String startTime, String endTime, String message, Integer repeatCount, Integer messageId) {
        hideSystemMessage();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = format.parse(startTime);
            Date endDate = format.parse(endTime);
            Long startTimeMills = startDate.getTime();
            Long endTimeMills = endDate.getTime();
            Long now = System.currentTimeMillis();
            Log.e("TVPlayerSqliteClient", "TVPlayerSqliteClient system message startTimeMills : " + startTimeMills);
            Log.e("TVPlayerSqliteClient", "TVPlayerSqliteClient system message endTimeMills : " + endTimeMills);
            Log.e("TVPlayerSqliteClient", "TVPlayerSqliteClient system message msg : " + message);
            Log.e("TVPlayerSqliteClient", "TVPlayerSqliteClient system message repeat count : " + repeatCount);
            // Bounds are strict, so a message whose start or end equals the current millisecond is
            // hidden instead of shown.
            if (now > startTimeMills && now < endTimeMills) {
                // start the marquee once the text has been laid out
                marqueeScrollView.getChildAt(0).getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        TVPlayerSqliteClientNewLineup.accessMarqueeScrollView(TVPlayerSqliteClientNewLineup.this).getChildAt(0)
                                .getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The remaining repeat count passed on is one less than requested, e.g.
                        // repeatCount 3 passes 2.
                        TVPlayerSqliteClientNewLineup.accessStartMarquee(TVPlayerSqliteClientNewLineup.this, repeatCount.intValue() - 1);
                    }
                });
                // A trailing space is appended to the message text before it scrolls.
                marqueeTextView.setText(message + " ");
                // 0 is View.VISIBLE.
                marqueeTextView.setVisibility(0);
                return;
            }
            hideSystemMessage();
        } catch (ParseException e) {
            Log.i("TVPlayerSqliteClient", "TVPlayerSqliteClient parse system message fail, ParseException: " + e.getMessage());
            e.printStackTrace();
            hideSystemMessage();
        } catch (Exception e) {
            Log.i("TVPlayerSqliteClient", "TVPlayerSqliteClient parse system message fail, Exception : " + e.getMessage());
            e.printStackTrace();
            hideSystemMessage();
        }
    }

    static HashMap accessChannelIndexMap(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelIndexMap;
    }

    static LineupListView accessChannelListView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelListView;
    }

    static void accessSetPendingMessage(TVPlayerSqliteClientNewLineup lineup, String message) {
        lineup.pendingMessage = message;
    }

    static void accessRefreshLineup(TVPlayerSqliteClientNewLineup lineup) {
        lineup.refreshLineup();
    }

    static void accessShowErrorWithDetail(TVPlayerSqliteClientNewLineup lineup, String message, String code, String detail) {
        lineup.showErrorWithDetail(message, code, detail);
    }

    static ArrayList accessLineupList(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.lineupList;
    }

    static ScrollView accessScrollView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.scrollView;
    }

    static void accessSetFocusedCategory(TVPlayerSqliteClientNewLineup lineup, Category category) {
        lineup.focusedCategory = category;
    }

    static void accessHideChannelBanner(TVPlayerSqliteClientNewLineup lineup) {
        lineup.hideChannelBanner();
    }

    static void accessRetryPlayback(TVPlayerSqliteClientNewLineup lineup) {
        lineup.retryPlayback();
    }

    /**
     * Switches playback to the channel at channelIndex: clears player and banner state, works out
     * the asset id, then sends the URL request suited to the lineup and account, or shows an error
     * or login prompt instead.
     */
    private void getURLsByCurrentLineupIndex(boolean isUserChangeChannelNumber) {
        Log.e("TVPlayerSqliteClient", "getURLsByCurrentLineupIndex isUserChangeChannelNumber: " + isUserChangeChannelNumber);
        // Without a player nothing is reset and no request is sent.
        if (multiPlayer == null) {
            Log.w("TVPlayerSqliteClient", "mMultiPlayer == null ");
            return;
        }
        try {
            // A failure while recording the channel-change time is only logged, so the switch
            // still proceeds.
            long channelChangeTime = new Date().getTime() - defaultDelayMs;
            multiPlayer.setOnChannelChangeTime(channelChangeTime);
            this.channelChangeStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pending timers, banner, delayed channel-change work and errors are cleared before the
        // new channel is read, so nothing from the previous channel fires during the switch.
        clearPlaybackTimers();
        hideChannelBanner();
        handler.removeCallbacks(channelChangeRunnable);
        hideErrorMessage();
        channelListView.highlightItem(ACCENT_COLOR, channelIndex);
        Log.e("TVPlayerSqliteClient", "getURLsByCurrentLineupIndex seekTo pause start");
        // The old stream is moved to its start and paused before the player state is reset.
        seekToStart();
        pausePlayback();
        Log.e("TVPlayerSqliteClient", "getURLsByCurrentLineupIndex seekTo pause done");
        resetPlayerState();
        // The previous channel's number, title and content type are captured before
        // nowPlayingLineup is replaced, for the change report below; with no previous channel they
        // are empty strings.
        ChannelItem previousLineup = nowPlayingLineup;
        String previousTitle;
        String previousNo;
        String previousContentType;
        if (previousLineup != null) {
            previousTitle = previousLineup.getTitle();
            previousNo = nowPlayingLineup.getChannelNo();
            previousContentType = nowPlayingLineup.getContentType();
            // previousChannelNo is updated only when a previous channel exists, so after the first
            // switch it keeps the last known number.
            previousChannelNo = previousNo;
        } else {
            previousTitle = "";
            previousNo = "";
            previousContentType = "";
        }
        nowPlayingLineup = (ChannelItem) channelLineups.get(channelIndex);
        updateChannelInfo(nowPlayingLineup);
        // Only user-initiated switches to a different channel number are reported, with the
        // previous channel as "number|title", e.g. "5|News".
        if (isUserChangeChannelNumber && !nowPlayingLineup.getChannelNo().equalsIgnoreCase(previousChannelNo)) {
            reportChannelChange(previousNo + "|" + previousTitle, previousContentType);
            channelChangeReported = false;
        }
        String chargeType = nowPlayingLineup.getChargeType();
        String contentType = nowPlayingLineup.getContentType();
        String title = nowPlayingLineup.getTitle();
        String channelNo = nowPlayingLineup.getChannelNo();
        String stationId = nowPlayingLineup.getStationId();
        Log.e("TVPlayerSqliteClient", "getURLsByCurrentLineupIndex title:" + channelNo + "|" + title);
        Log.e("TVPlayerSqliteClient", "getURLsByCurrentLineupIndex station_id:" + stationId);
        Log.e("TVPlayerSqliteClient", "getURLsByCurrentLineupIndex content_type:" + contentType);
        Log.e("TVPlayerSqliteClient", "getURLsByCurrentLineupIndex clientForceRequestChannelEpgIndex:" + this.clientForceRequestChannelEpgIndex);
        Log.e("TVPlayerSqliteClient", "getURLsByCurrentLineupIndex clientForceRequestChannelEpgContentId:" + this.clientForceRequestChannelEpgContentId);
        isClientForceRequestChannelEpg = false;
        String assetId;
        // Content types other than "channel" play a program chosen from the EPG database rather
        // than the channel's content id alone.
        if (!contentType.equalsIgnoreCase("channel")) {
            String forceEpgIndex = this.clientForceRequestChannelEpgIndex;
            Program program = null;
            if (forceEpgIndex != null && !forceEpgIndex.isEmpty()) {
                try {
                    // A non-numeric index makes parseInt throw; the exception is logged, program
                    // stays null and the index-1 fallback below applies.
                    program = EpgDatabase.getInstance().getProgramByIndex(stationId, Integer.parseInt(this.clientForceRequestChannelEpgIndex), contentType);
                    this.clientForceRequestChannelEpgIndex = "";
                    isClientForceRequestChannelEpg = true;
                    // Clearing nowEpgProgram when a forced program is found makes the branch below
                    // adopt that program instead of continuing the current one.
                    if (program != null) {
                        nowEpgProgram = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String forceEpgContentId = this.clientForceRequestChannelEpgContentId;
                if (forceEpgContentId == null || forceEpgContentId.isEmpty()) {
                    program = EpgDatabase.getInstance().getNowProgram(stationId, contentType);
                } else {
                    try {
                        program = EpgDatabase.getInstance().getProgramByContentId(stationId, this.clientForceRequestChannelEpgContentId, contentType);
                        this.clientForceRequestChannelEpgContentId = "";
                        isClientForceRequestChannelEpg = true;
                        if (program != null) {
                            nowEpgProgram = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // With no forced or current program found, the program at index 1 is used.
            if (program == null) {
                program = EpgDatabase.getInstance().getProgramByIndex(stationId, 1, contentType);
            }
            // With a program already playing: if the reload flag is true and keepCurrentVodProgram
            // is false, the switch either takes the looked-up program or advances; otherwise the
            // current program keeps playing.
            if (nowEpgProgram != null) {
                Log.e("TVPlayerSqliteClient",
                        "nowEpgProgram play assetId: " + nowEpgProgram.asset_id + ", time_codes = " + nowEpgProgram.time_codes);
                Log.e("TVPlayerSqliteClient", "isVodChannelForceReloadChannelWhenPlayerOnCompletion:" + isVodChannelForceReloadChannelWhenPlayerOnCompletion);
                Log.e("TVPlayerSqliteClient", "isVodChannelWhenChannelChangeToContinue:" + isVodChannelWhenChannelChangeToContinue);
                if (isVodChannelForceReloadChannelWhenPlayerOnCompletion && !keepCurrentVodProgram) {
                    if (isVodChannelWhenChannelChangeToContinue) {
                        nowEpgProgram = program;
                    } else {
                        // move on to the program after the current one, wrapping to the first
                        int programIndex = EpgDatabase.getInstance().getProgramIndex(stationId, nowEpgProgram, contentType);
                        // Example: if the current program is at index 4 of 4, index 5 returns null
                        // and playback wraps to index 1.
                        if ((nowEpgProgram = EpgDatabase.getInstance().getProgramByIndex(stationId, programIndex + 1, contentType)) == null) {
                            nowEpgProgram = EpgDatabase.getInstance().getProgramByIndex(stationId, 1, contentType);
                        }
                        program = nowEpgProgram;
                    }
                } else {
                    program = nowEpgProgram;
                }
            } else {
                nowEpgProgram = program;
            }
            if (nowEpgProgram != null) {
                Log.e("TVPlayerSqliteClient",
                        "nowEpgProgram play assetId: " + nowEpgProgram.asset_id + ", time_codes = " + nowEpgProgram.time_codes);
                Log.e("TVPlayerSqliteClient",
                        "nowEpgProgram station_id: " + nowEpgProgram.station_id + ", title = " + nowEpgProgram.title + ", subtitle = "
                        + nowEpgProgram.subtitle);
                String programStationId = nowEpgProgram.station_id;
                // A program whose non-empty station_id differs from this lineup's stationId is
                // replaced by the station's current program, which may be null and is then caught
                // below.
                if (programStationId != null && !programStationId.equalsIgnoreCase("") && !nowEpgProgram.station_id.equalsIgnoreCase(stationId)) {
                    Program backupProgram = EpgDatabase.getInstance().getNowProgram(stationId, contentType);
                    if (backupProgram != null) {
                        Log.e("TVPlayerSqliteClient",
                                "backupProgram station_id: " + backupProgram.station_id + ", title = " + backupProgram.title
                                + ", subtitle = " + backupProgram.subtitle);
                    }
                    nowEpgProgram = backupProgram;
                }
            } else {
                Log.e("TVPlayerSqliteClient", "nowEpgProgram == null play assetId: ");
            }
            // Without both a program and a current program no request is sent; an error message
            // with code ERR0x0000817 is shown and reported.
            if (program == null || nowEpgProgram == null) {
                showErrorMessage("\u672c\u5730\u8cc7\u6599\u7570\u5e38\uff0c\u8acb\u91cd\u65b0\u958b\u6a5f\u5f8c\u518d\u8a66\u3002\u611f\u8b1d\u3002",
                        "ERR0x0000817");
                reportError("tv.clientError", "ERR0x0000817");
                return;
            }
            // The asset id joins content id and program asset id with "#", e.g. "CH01#A123";
            // content ids containing "ad_source" use the program asset id alone.
            assetId = nowPlayingLineup.getContentId() + "#" + nowEpgProgram.asset_id;
            if (nowPlayingLineup.getContentId().contains("ad_source")) {
                assetId = nowEpgProgram.asset_id;
            }
            String contentId = nowPlayingLineup.getContentId();
            // Null ids are passed to the replace utilities as empty strings.
            String replaceContentId = contentId == null ? "" : contentId;
            getAdUrlsReplaceUtils().setContentId(replaceContentId);
            String programAssetId = nowEpgProgram.asset_id;
            String replaceAssetId = programAssetId == null ? "" : programAssetId;
            getAdUrlsReplaceUtils().setAssetId(replaceAssetId);
            Log.e("TVPlayerSqliteClient", "next play assetId: " + assetId);
        } else {
            // "channel" lineups request their content id directly, with an empty string for null,
            // and clear the asset id in the replace utilities.
            assetId = nowPlayingLineup.getContentId();
            if (assetId == null) {
                assetId = "";
            }
            getAdUrlsReplaceUtils().setContentId(assetId);
            getAdUrlsReplaceUtils().setAssetId("");
        }
        // keepCurrentVodProgram therefore affects only the one switch that follows it being set.
        keepCurrentVodProgram = false;
        String deviceId = DeviceConfig.getInstance().getDeviceInfo().deviceId;
        // The account is fetched lazily on the first switch that finds it null and reused
        // afterwards.
        if (account == null) {
            account = getAccount();
        }
        // ad_source lineups skip the account and charge type checks entirely and show no loading
        // indicator.
        if (nowPlayingLineup.getContentId() != null && nowPlayingLineup.getContentId().contains("ad_source")) {
            if (StringUtils.isUrl(assetId)) {
                // a direct url needs no request; build the response locally
                try {
                    // A direct URL is wrapped in a fixed JSON response with "(UrlString)" replaced
                    // by the asset id, and passed to getUrlsCallback.Success synchronously on this
                    // thread; a parse failure is only logged.
                    GetURLsNoAuth urls = new GetURLsNoAuth();
                    urls.parseJson("{\"jsonrpc\":\"2.0\",\"result\":{\"AssetURLs\":[\"(UrlString)\"],\"SubtitleURLs\":[\"https://static01.svc.example/subtitles/\"],\"PlayAds\":true,\"SessionId\":\"\",\"CDN\":\"\",\"ISP\":\"\"},\"id\":8787}"
                            .replace("(UrlString)", assetId));
                    getUrlsCallback.Success(urls);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other ad_source asset id goes to getAdSourceUrls with the client id encoded
                // under "channel_data_service".
                UrlService.getInstance().getAdSourceUrls(assetId, Encoder.encode(clientId, "channel_data_service"), contentType, getUrlsCallback);
            }
        } else {
            Account currentAccount = account;
            // An account with a non-empty token gets an authenticated request; a non-empty custom
            // client id from ClientIdUtils switches it to getUrlsWithCustomClient, which sends
            // both encoded ids.
            if (currentAccount != null && currentAccount.getToken() != null && !account.getToken().equalsIgnoreCase("")) {
                String accountId = account.getAccountId();
                String token = account.getToken();
                Log.i("TVPlayerSqliteClient", "TVPlayerSqliteClient before getURLs assetId = " + assetId);
                customClientId = ClientIdUtils.getCustomClientId(getContext());
                showLoading();
                String clientIdOverride = customClientId;
                if (clientIdOverride != null && !clientIdOverride.equalsIgnoreCase("")) {
                    UrlService.getInstance().getUrlsWithCustomClient(accountId, token, deviceId, assetId,
                            Encoder.encode("YOUR_CLIENT_ID", "channel_data_service"),
                            Encoder.encode(customClientId, "channel_data_service"), contentType, getUrlsCallback);
                } else {
                    UrlService.getInstance().getUrls(accountId, token, deviceId, assetId, Encoder.encode(clientId, "channel_data_service"), contentType, getUrlsCallback);
                }
            } else if (chargeType.equalsIgnoreCase("F")) {
                showLoading();
                UrlService.getInstance().getUrlsNoAuth(assetId, Encoder.encode(clientId, "channel_data_service"), contentType, getUrlsCallback);
            } else {
                showLoginRequired();
            }
        }
    }
}
