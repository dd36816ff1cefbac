/*
 * Runs a TV channel-lineup screen on Android: it fills focusable panels with categories and
 * program schedules, starts playback of a chosen channel on a MultiPlayer, and shows dialogs and
 * rest reminders. Playback begins in setVideoURLs, which records the now-playing channel,
 * reschedules the banner hide, builds an ad-aware video URL and passes it to startPlayback. A
 * continue-streaming loop follows: startCountdown arms a timer whose finish requests a recheck,
 * and handleContinueResult either re-arms it with the server's minimum interval or stops it and
 * shows an error. Schedule data enters through applyEpgData, which builds rows with
 * buildProgramItems, fills the detail panel and moves focus to the current program. Package-level
 * static methods take an instance and read its runnables, listeners and lists, or set its flags.
 */
package com.normedex.lib.channel.player;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import abr.AbrMonitor;
import ad.player.MediaPlayerControl;
import adurl.AdUrlBuilder;
import ad.url.AdUrlsReplacer;
import channel.Category2;
import channel.ChannelLineup;
import channel.EpgEntry;
import app.channelui.ChannelSettingDialog;
import app.channelui.DialogChannelSettingV3;
import com.normedex.lib.data.ccc.channel.object.Program;
import com.normedex.lib.data.ccc.vod.ContinueStreaming;
import com.normedex.lib.data.ccc.vod.GetURLs;
import com.normedex.lib.data.ccc.vod.object.URLsNoAuth;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.LitvButton;
import app.config2.ChannelDataProvider;
import app.config2.PuidHandler;
import app.pelmevik.PelmeVik;
import app.error.ServiceError;
import player.hls.M3u8Parser;
import app.input.StateChecker;
import app.input.StringPairListener;
import listitem.ChannelItem;
import app.logging.LogReporter;
import app.panel.FocusablePanel;
import res.LineupRes;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TVPlayerSqliteClientNewLineup extends RelativeLayout {

    // Accent used to highlight focused items in this theme.
    private static final int ACCENT_COLOR = Color.parseColor("#ffc835");

    private ScrollView scrollView;
    private boolean active;
    private final String sessionKey;
    private final String accountIdKey;
    private final String appVersion;
    /**
     * Signal-source labels in display order; buildCdnDialog uses each label as a key into
     * bitrateIds and needs at least one entry.
     */
    private final ArrayList bitrateLabels;
    /**
     * Maps each signal-source label to its code; buildCdnDialog compares these codes with
     * currentChannelId to find the selected row.
     */
    private final HashMap bitrateIds;
    private final String lineupKey;
    /**
     * Code of the active signal source, matched against bitrateIds values when the source dialog
     * is built.
     */
    private String currentChannelId;
    /**
     * Posts and removes the banner, hide and deferred runnables; the scheduling paths here remove
     * a runnable before posting it, so at most one copy of each is pending.
     */
    private final Handler handler;
    private FocusablePanel categoryListView;
    /**
     * Shows the program rows built by buildProgramItems; applyEpgData sets its list, its
     * remembered index and its focus.
     */
    private FocusablePanel detailPanel;
    private MultiPlayer player;
    private ImageView posterView;
    private AdUrlsReplacer adUrlsUtils;
    private LitvButton actionButton;
    private TextView channelNumberView;
    private HorizontalScrollView channelScrollView;
    private int focusIndex;
    private StateChecker bitrateConfig;
    private PlayerControl.InfoListener playerListener2;
    private StringPairListener bufferingTimeoutListener;
    /**
     * Channel whose schedule is being browsed; buildProgramItems uses it ahead of nowPlayingLineup
     * when it is set.
     */
    private ChannelLineup currentChannel;
    /**
     * Channel actually playing; it must be non-null when setVideoURLs runs, and when
     * buildProgramItems finds currentChannel null.
     */
    private ChannelLineup nowPlayingLineup;
    /**
     * Program chosen for playback; when it is set and the browsed channel is the playing one, it
     * decides which row is marked playing, not the clock.
     */
    private Program currentProgram;
    private int lastFocusIndex;
    private ArrayList channelList;
    private ArrayList favoriteChannelList;
    private CountDownTimer hideTimer;
    private EpgEntry channelDetail;
    /**
     * Compared with 28800000 in showWatchReminder to choose between the two reminder messages.
     */
    private int playCount;
    /**
     * The single continue-streaming timer; startCountdown cancels the old one before creating a
     * new one.
     */
    private CountDownTimer continueStreamTimer;
    /**
     * Stores MaxRecheck from the last positive continue-streaming answer.
     */
    private int maxRecheckInterval;
    private String channelCode;
    /**
     * Sent with the channel number to ChannelDataProvider whenever playback starts.
     */
    private String headendId;
    private final boolean isHdEnabled;
    private AbrMonitor abrMonitor;
    private boolean isPlayerReady;
    private M3u8Parser m3u8Parser;
    private boolean isReloading;
    /**
     * Last URL result handed to setVideoURLs.
     */
    private GetURLs urlProvider;
    private final MediaPlayerControl adSettings;
    private final boolean enableDebug;
    private ChannelInfo channelInfo;
    private final Runnable hideBannerRunnable;
    /**
     * Nullable Boolean, set only through setCachedFlagOne.
     */
    private Boolean buyPending;
    /**
     * Nullable Boolean, set only through setCachedFlagTwo.
     */
    private Boolean buyConfirmed;
    private final View.OnClickListener clickListener;
    /**
     * When true, applyEpgData focuses the scheduled row whatever the channel type.
     */
    private boolean focusFlag;
    private final View.OnFocusChangeListener buttonFocusListener;
    private ArrayList activeList;
    private final Runnable refreshRunnable;
    private final Runnable hideBlockRunnable;
    private final Runnable hideBannerTask2;
    private boolean adPlaying;
    private int bannerTimeout;
    private int defaultDecoderForMenu;
    private String defaultBitrate;
    private boolean seekMode;
    private long lastEnterTime;
    /**
     * Posted by scheduleDelayedTask after 30, 3 or 5 seconds, depending on banner and menu state.
     */
    private final Runnable deferredTask;
    private final CountDownTimer channelNumberTimer;
    private boolean tmsCountdown;
    private boolean isBannerShown;

    /**
     * Arms the recheck timer for seconds × 1000 ms with one-second ticks that do nothing; for
     * example MinRecheck 300 gives a 300000 ms wait, and then a recheck request.
     */
    private void startCountdown(int seconds) {
        // Cancelling first keeps only one timer alive, so an older timer cannot fire a second
        // recheck.
        cancelContinueStreamTimer();
        continueStreamTimer = new CountDownTimer(seconds * 1000, 1000L) {
            @Override
            public void onFinish() {
                // Suspension is checked when the timer finishes, not when it is armed, so a
                // suspension set during the countdown still blocks this recheck.
                if (TVPlayerSqliteClientNewLineup.isRecheckSuspended(TVPlayerSqliteClientNewLineup.this)) {
                    return;
                }
                TVPlayerSqliteClientNewLineup.requestContinueRecheck(TVPlayerSqliteClientNewLineup.this);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        continueStreamTimer.start();
    }

    /**
     * Shows a settings-style dialog with a title; a null or empty message is skipped, so the
     * dialog then shows the title alone.
     */
    private void showMessageDialog(String title, String message) {
        ChannelSettingDialog dialog = new ChannelSettingDialog(getContext());
        dialog.setTitleText(title);
        if (message != null && !message.isEmpty()) {
            dialog.setMessageText(message);
        }
        dialog.show();
    }

    /**
     * Static accessors such as this one take the instance and read or write its private state.
     */
    static Runnable getDelayedRunnable(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.hideBlockRunnable;
    }

    static int getFocusIndex(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.focusIndex;
    }

    static void setSwitchingFlag(TVPlayerSqliteClientNewLineup lineup, boolean flag) {
        lineup.isBannerShown = flag;
    }

    static void startCountdownFor(TVPlayerSqliteClientNewLineup lineup, int seconds) {
        lineup.startCountdown(seconds);
    }

    /**
     * Wraps each Category2 in a ChannelItem of view type 16, with the category name as title and
     * the category as data, keeping list order. Every element must be a Category2, or the loop's
     * cast throws.
     */
    private ArrayList buildListItems(ArrayList list) {
        ArrayList items = new ArrayList<>();
        for (Category2 category : (ArrayList<Category2>) list) {
            ChannelItem item = new ChannelItem();
            item.viewType = 16;
            item.title = category.getName();
            item.data = category;
            items.add(item);
        }
        return items;
    }

    /**
     * Hands the key to handleKeyEvent2, which decides whether to consume it.
     */
    private boolean forwardKeyEvent(int keyCode, int action, KeyEvent event) {
        return handleKeyEvent2(keyCode, action, event);
    }

    /**
     * Like showMessageDialog, plus a hint line that is set only when detail is non-empty.
     */
    private void showMessageDialogWithDetail(String title, String message, String detail) {
        ChannelSettingDialog dialog = new ChannelSettingDialog(getContext());
        dialog.setTitleText(title);
        if (message != null && !message.isEmpty()) {
            dialog.setMessageText(message);
        }
        if (detail != null && !detail.isEmpty()) {
            dialog.setHintText(detail);
        }
        dialog.show();
    }

    private void setChannelBannerData(ChannelLineup channel) {
        bindChannelBanner(channel, null);
    }

    /**
     * Starts playback of nowPlayingLineup from a URL result; nowPlayingLineup must be set before
     * this is called.
     */
    private void setVideoURLs(GetURLs urls) {
        // Saves the category panel's last focus so it can be restored after the channel switch.
        lastFocusIndex = categoryListView.getLastedFocusDataIndex();
        String channelType = nowPlayingLineup.getType();
        String channelId = nowPlayingLineup.getId();
        String channelNumber = nowPlayingLineup.getNumber();
        this.applyAdTarget(channelId, channelType);
        ChannelDataProvider.getInstance(getContext()).setCurrentChannelNumber(getContext(),
                channelNumber, headendId);
        // Removing before posting restarts the 3-second banner hide on each channel switch, rather
        // than stacking hides.
        handler.removeCallbacks(hideBannerTask2);
        handler.postDelayed(hideBannerTask2, 3000L);
        // Ads default to off; PlayAds is used only when both urlsNoAuth and its PlayAds value are
        // non-null.
        Boolean playAds = Boolean.FALSE;
        URLsNoAuth urlsNoAuth = urls.urlsNoAuth;
        if (urlsNoAuth != null) {
            Boolean playAdsValue = urlsNoAuth.PlayAds;
            if (playAdsValue != null) {
                playAds = playAdsValue;
            }
        }

        String assetUrl = urls.getAssetUrl();
        String channelName = nowPlayingLineup.getName();
        // A missing channel name becomes an empty string before it goes into the ad URL.
        String channelNameOrEmpty = channelName == null ? "" : channelName;
        String puid = new PuidHandler(getContext()).getLocalPuid();
        String videoUrl = AdUrlBuilder.build(this, channelCode,
                LogReporter.getInstance().getAuthOrDeviceId(), channelNameOrEmpty, assetUrl, puid);
        String sessionId = urls.getSessionId();
        // The start timestamp is taken here and passed to startPlayback alongside the session id.
        long currentTimeMillis = System.currentTimeMillis();
        // Stored before startPlayback, so urlProvider already holds the result being played.
        this.urlProvider = urls;

        Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient getURLs videoURL = " + videoUrl);
        startPlayback(channelType, urls.userRequestAssetId, videoUrl, playAds, sessionId, currentTimeMillis, puid);
    }

    static ArrayList getPendingItems(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.activeList;
    }

    static Runnable getHideRunnable(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.hideBannerRunnable;
    }

    static void setCachedFlagOne(TVPlayerSqliteClientNewLineup lineup, Boolean flag) {
        lineup.buyPending = flag;
    }

    static void scheduleCheckFor(TVPlayerSqliteClientNewLineup lineup, boolean flag) {
        lineup.scheduleCheck(flag);
    }

    /**
     * Builds the signal-source option group: one option per label, each with the value
     * "changeCdn", plus a parallel list of codes. With labels [A, B, C], codes [x, y, z] and
     * currentChannelId y, index 1 selects B; an unknown id falls back to A.
     */
    private DialogChannelSettingV3.OptionGroup buildCdnDialog() {
        DialogChannelSettingV3.OptionGroup group = new DialogChannelSettingV3.OptionGroup();
        ArrayList items = new ArrayList<>();
        ArrayList codes = new ArrayList<>();
        for (String cdnName : (ArrayList<String>) bitrateLabels) {
            DialogChannelSettingV3.OptionItem option = new DialogChannelSettingV3.OptionItem();
            option.setValue("changeCdn");
            option.setLabel(cdnName);
            items.add(option);
            codes.add((String) bitrateIds.get(cdnName));
        }
        int selectedIndex = codes.indexOf(currentChannelId);
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        group.setIndicatorIcon(LineupRes.signalSourceIcon);
        group.setTitle("選擇訊號源");
        // Selection is made by label, so bitrateLabels and codes must stay in the same order.
        group.setItemsAndSelect(items, (String) bitrateLabels.get(selectedIndex));
        return group;
    }

    /**
     * Action 0 is KeyEvent.ACTION_DOWN: in debug mode it toggles pause and play, otherwise it
     * closes the lineup. Every event, down or up, is then passed to the parent dispatch, whose
     * result is returned.
     */
    private boolean handleDebugKey(int keyCode, int action, KeyEvent event) {
        if (action == 0) {
            if (player.getDebugMode()) {
                if (player.isPlayingNow()) {
                    player.pausePlayback();
                } else {
                    player.startPlayback();
                }
            } else {
                closeLineup();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Passes an empty tag, so the 3-second path in scheduleDelayedTask is never taken from here;
     * the delay is 30 s with the banner shown, otherwise 5 s.
     */
    private void scheduleCheck(boolean flag) {
        scheduleDelayedTask(flag, "");
    }

    /**
     * Picks the eight-hour message when playCount equals 28800000, unless the checker reports
     * playing; otherwise the general message, unless the checker reports ready. A null checker
     * never suppresses the reminder.
     */
    private void showWatchReminder() {
        String message;
        // 28800000 ms is eight hours.
        if (playCount == 28800000) {
            StateChecker checker = bitrateConfig;
            if (checker != null && checker.isPlaying()) {
                return;
            }
            message = "貼心叮嚀\n您已觀看超過8小時！起來動一動、休息片刻吧！！";
        } else {
            StateChecker checker = bitrateConfig;
            if (checker != null && checker.isReady()) {
                return;
            }
            message = "貼心叮嚀\n您已觀看好一陣子了！起來動一動、休息片刻吧！！";
        }
        // After the reminder, the poster covers the video and the recheck timer stops, so no
        // further continue-streaming check runs.
        showErrorMessage(message, "");
        ImageView poster = posterView;
        if (poster != null) {
            poster.setVisibility(View.VISIBLE);
        }
        cancelContinueStreamTimer();
    }

    static Runnable getRefreshRunnable(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.refreshRunnable;
    }

    static PlayerControl.InfoListener getPlayerController(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.playerListener2;
    }

    static void setCachedFlagTwo(TVPlayerSqliteClientNewLineup lineup, Boolean flag) {
        lineup.buyConfirmed = flag;
    }

    static void updateChannelInfo(TVPlayerSqliteClientNewLineup lineup, String channelId, String channelMode, ArrayList list) {
        lineup.applyEpgData(channelId, channelMode, list);
    }

    /**
     * Formats a time as "MM/dd (weekday)" in the default time zone; for example a Thursday, March
     * 5 gives "03/05 (四)". Any exception returns "", which buildProgramItems treats as no previous
     * date.
     */
    private String formatDateLabel(long l) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(l);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            String dayLabel = "";
            if (dayOfWeek == Calendar.SUNDAY) {
                dayLabel = "(日)";
            } else if (dayOfWeek == Calendar.MONDAY) {
                dayLabel = "(一)";
            } else if (dayOfWeek == Calendar.TUESDAY) {
                dayLabel = "(二)";
            } else if (dayOfWeek == Calendar.WEDNESDAY) {
                dayLabel = "(三)";
            } else if (dayOfWeek == Calendar.THURSDAY) {
                dayLabel = "(四)";
            } else if (dayOfWeek == Calendar.FRIDAY) {
                dayLabel = "(五)";
            } else if (dayOfWeek == Calendar.SATURDAY) {
                dayLabel = "(六)";
            }

            // Calendar months start at zero, so one is added before padding to two digits.
            String monthString = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String monthPadded = monthString;
            if (monthString.length() == 1) {
                monthPadded = "0" + monthPadded;
            }
            String dayString = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            String dayPadded = dayString;
            if (dayString.length() == 1) {
                dayPadded = "0" + dayPadded;
            }
            return monthPadded + "/" + dayPadded + " " + dayLabel;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Acts on the server's continue-streaming answer. On Continue it stores MaxRecheck and re-arms
     * the timer with MinRecheck seconds. Otherwise it stops the timer, reports "tv.serverError"
     * with the code, and shows the access-blocked screen for code 42000040 or a network error for
     * any other code. Reason must be non-null when Continue is false.
     */
    private void handleContinueResult(ContinueStreaming streaming) {
        Log.c("TVPlayerSqliteClient", "TVPlayerSqliteClient timer call recheck , Continue : " + streaming.Continue);
        Log.c("TVPlayerSqliteClient", "TVPlayerSqliteClient timer call recheck , MinRecheck : " + streaming.MinRecheck);
        if (streaming.Continue) {
            int recheckSeconds = streaming.MinRecheck;
            maxRecheckInterval = streaming.MaxRecheck;
            startCountdown(recheckSeconds);
        } else {
            cancelContinueStreamTimer();
            ServiceError error = streaming.Reason;
            String code = error.getCode();
            reportChannelEvent("tv.serverError", code);
            if (code.equalsIgnoreCase("42000040")) {
                showAccessBlocked();
            } else {
                showNetworkError(error.getMessage2(), error.getCode());
            }
        }
    }

    /**
     * Reschedules deferredTask: 30 s whenever the banner is visible; otherwise nothing when the
     * menu is disabled, 3 s when flag is true and the tag is "onPreparedListener"
     * (case-insensitive), and 5 s in every other case.
     */
    private void scheduleDelayedTask(boolean flag, String tag) {
        // Runs before any early return, so a disabled menu also cancels a previously posted task.
        handler.removeCallbacks(deferredTask);
        Handler target;
        Runnable task;
        long delayMs;
        if (isBannerVisible()) {
            target = handler;
            task = deferredTask;
            delayMs = 30000L;
        } else {
            if (!isMenuEnabled()) {
                return;
            }
            if (flag && tag.equalsIgnoreCase("onPreparedListener")) {
                target = handler;
                task = deferredTask;
                delayMs = 3000L;
            } else {
                target = handler;
                task = deferredTask;
                delayMs = 5000L;
            }
        }
        target.postDelayed(task, delayMs);
    }

    private void showScrollView() {
        scrollView.setVisibility(View.VISIBLE);
    }

    static Runnable getTimeoutRunnable(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.hideBannerTask2;
    }

    static StringPairListener getDataProvider(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.bufferingTimeoutListener;
    }

    static void setFavoriteChannelList(TVPlayerSqliteClientNewLineup lineup, ArrayList list) {
        lineup.favoriteChannelList = list;
    }

    static void refreshList(TVPlayerSqliteClientNewLineup lineup, ArrayList list) {
        lineup.applyChannelList(list);
    }

    /**
     * Turns schedule entries into panel rows and returns null for a null or empty list. Rows are
     * selectable and highlighted only when the source channel has source type 1. A day header row
     * is inserted before the first entry of each new day after the first, except for vod-channel.
     */
    private ArrayList buildProgramItems(ArrayList list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        ArrayList items = new ArrayList<>();
        ChannelLineup source;
        String channelType;
        boolean isSourceOne;
        if (currentChannel != null) {
            isSourceOne = currentChannel.getSourceType() == 1;
            source = currentChannel;
        } else {
            isSourceOne = nowPlayingLineup.getSourceType() == 1;
            source = nowPlayingLineup;
        }

        channelType = source.getType();
        boolean isVodChannel = channelType.equalsIgnoreCase("vod-channel");
        boolean isCatchupChannel = false;
        if (!isVodChannel) {
            isCatchupChannel = channelType.equalsIgnoreCase("vod-channel");
        }

        String previousDateLabel = "";
        for (Object entryObject : list) {
            EpgEntry entry = (EpgEntry) entryObject;
            long startMillis = entry.getStartTime();
            long endMillis = entry.getEndTime();
            long now = System.currentTimeMillis();
            // Strict comparisons mean a program that starts or ends exactly now is not treated as
            // current.
            boolean isCurrentProgram = now > startMillis && now < endMillis;

            ChannelItem item = new ChannelItem();
            String subtitle = entry.getSubtitle();
            // Null, empty and the literal text "null" all become an empty subtitle, so titles
            // never show "null".
            if (subtitle == null || subtitle.equalsIgnoreCase("") || subtitle.equalsIgnoreCase("null")) {
                subtitle = "";
            }

            // When the browsed channel is the one playing and a program was chosen, the playing
            // row is the one matching both subtitle and start time, whatever the clock says.
            if (currentProgram != null && currentChannel != null && nowPlayingLineup != null
                    && currentChannel.getId().equalsIgnoreCase(nowPlayingLineup.getId())) {
                isCurrentProgram = subtitle.equalsIgnoreCase(currentProgram.subtitle)
                        && currentProgram.start_time == startMillis;
            }

            item.selectable = isSourceOne;
            item.highlighted = isSourceOne;
            int textStyle;
            if (isCurrentProgram) {
                item.iconRes = LineupRes.playingIcon;
                textStyle = LineupRes.playingTextStyle;
            } else {
                item.iconRes = LineupRes.idleIcon;
                textStyle = LineupRes.idleTextStyle;
            }

            item.textStyle = textStyle;
            Resources resources = getResources();
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the 28 and 24 dp paddings scale with
            // density; at density 2.0 they become 56 and 48 px.
            item.iconPadding = new int[]{
                    (int) TypedValue.applyDimension(1, 28.0F, resources.getDisplayMetrics()),
                    (int) TypedValue.applyDimension(1, 24.0F, resources.getDisplayMetrics())
            };

            long startTime = entry.getStartTime();
            item.vodChannel = isVodChannel;
            item.catchupChannel = isCatchupChannel;
            // vod-channel rows get no time label and view type 16; the other branches show an
            // "HH:mm" start time with quality and without progress.
            if (isVodChannel) {
                formatDateLabel(startTime);
                item.timeLabel = "";
                item.title = entry.getNumber() + " " + subtitle;
                item.viewType = 16;
            } else if (isCatchupChannel) {
                item.timeLabel = formatTime(startTime, "HH:mm");
                item.title = entry.getNumber() + " " + subtitle;
                item.showTime = true;
                item.showProgress = false;
                item.showQuality = true;
            } else {
                item.timeLabel = formatTime(startTime, "HH:mm");
                item.title = entry.getNumber() + " " + subtitle;
                item.showTime = true;
                item.showProgress = false;
                item.showQuality = true;
            }

            item.data = entry;
            // The first entry only seeds the date, so the first day never gets a header. Entries
            // on 03/05 and 03/06 give the 03/05 rows, then a header "03/06 (五)", then the 03/06
            // rows.
            if (previousDateLabel.equals("")) {
                previousDateLabel = formatDateLabel(startTime);
            } else {
                String dateLabel = formatDateLabel(startTime);
                // Insert a date header row whenever the day changes.
                if (!dateLabel.equalsIgnoreCase(previousDateLabel) && !isVodChannel) {
                    ChannelItem dateHeader = new ChannelItem();
                    // Any "週" is stripped from the header title.
                    dateHeader.title = dateLabel.replaceAll("週", "");
                    dateHeader.data = entry;
                    dateHeader.viewType = 17;
                    dateHeader.isDateHeader = true;
                    dateHeader.selectable = false;
                    dateHeader.highlighted = false;
                    items.add(dateHeader);
                    previousDateLabel = dateLabel;
                }
            }

            items.add(item);
        }

        return items;
    }

    /**
     * While the banner is visible every key goes to the parent. Otherwise a key-down runs the
     * select action and is consumed, while a key-up still reaches the parent.
     */
    private boolean handleKeyEvent2(int keyCode, int action, KeyEvent event) {
        if (isBannerVisible()) {
            return super.dispatchKeyEvent(event);
        }
        if (action == 0) {
            handleSelectKey();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Fills the detail panel from schedule data. Schedule-based focus is used only when
     * channelMode is non-null, channelId is non-empty and the mode is not "channel".
     */
    private void applyEpgData(String channelId, String channelMode, ArrayList list) {
        boolean useScheduleIndex;
        if (channelMode != null && !channelId.equalsIgnoreCase("")) {
            useScheduleIndex = !channelMode.equalsIgnoreCase("channel");
        } else {
            useScheduleIndex = false;
        }

        ArrayList items = buildProgramItems(list);
        detailPanel.setDataList(items);
        // Remembers the first row showing the playing icon without moving focus, so a later focus
        // on the panel lands on the current program.
        if (useScheduleIndex && items != null) {
            for (int index = 0; index < items.size(); index++) {
                ChannelItem item = (ChannelItem) items.get(index);
                if (item != null && item.iconRes == LineupRes.playingIcon) {
                    detailPanel.setLastedFocusDataIndexWithoutFocus(index);
                    break;
                }
            }
        }

        // Focus moves only when channelId is the playing channel; any exception is printed and
        // leaves the list set with focus unchanged.
        try {
            if (nowPlayingLineup != null) {
                String currentId = nowPlayingLineup.getId();
                String currentType = nowPlayingLineup.getType();
                if (channelId.equalsIgnoreCase(currentId)) {
                    if (!useScheduleIndex) {
                        detailPanel.setFocusPosition(ACCENT_COLOR, 0);
                        return;
                    }

                    // The row id starts as the program airing now and is replaced by a search for
                    // currentProgram when one was chosen.
                    int scheduleIndex = PelmeVik.getInstance().getNowProgramRowId(channelId, currentType);
                    Log.e("TVPlayerSqliteClient", "epgCallback getCurrentScheduleIndex : " + scheduleIndex);
                    if (currentProgram != null) {
                        scheduleIndex = PelmeVik.getInstance().getProgramRowId(channelId, currentProgram, currentType);
                        Log.e("TVPlayerSqliteClient", "epgCallback searchScheduleProgramIndex : " + scheduleIndex);
                    }

                    Log.e("TVPlayerSqliteClient", "epgCallback CurrentScheduleIndex : " + scheduleIndex);
                    // Row ids are one-based: id 4 on a playout-channel focuses position 3, while
                    // an id of zero or less, or an unlisted type without focusFlag, focuses the
                    // first row.
                    if (scheduleIndex <= 0) {
                        detailPanel.setFocusPosition(ACCENT_COLOR, 0);
                    } else if (focusFlag) {
                        detailPanel.setFocusPosition(ACCENT_COLOR, scheduleIndex - 1);
                    } else if (currentType.equalsIgnoreCase("vod-channel")) {
                        detailPanel.setFocusPosition(ACCENT_COLOR, scheduleIndex - 1);
                    } else if (currentType.equalsIgnoreCase("playout-channel")) {
                        detailPanel.setFocusPosition(ACCENT_COLOR, scheduleIndex - 1);
                    } else {
                        detailPanel.setFocusPosition(ACCENT_COLOR, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
