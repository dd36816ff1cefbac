/*
 * Runs a TV player view, built on RelativeLayout, that ties a channel lineup list, a channel
 * banner, favorite handling and a MultiPlayer together. Channel navigation works on channelList3
 * through channelIndex and channelInputBuffer. channelUp and channelDown move the index and delay
 * the real switch through endRunnable on the shared handler. reloadChannel, loadPreviousChannel
 * and forceSetChannelNumber instead fill the buffer and call applyChannelNumberInput. Errors go
 * through showNetworkError, which stops playback and hands the code either to the adConfig
 * listener or to a local message. destroy and shutdownSession cancel timers and call
 * stopStreaming, which contacts the server only when channelId is set and an account exists.
 */
package com.normedex.lib.channel.player;

import android.app.Instrumentation;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vod.favorite.FavoriteStore;
import channelmodel.Category2;
import channelmodel.ChannelLineup;
import channelmodel.EpgEntry;
import com.normedex.lib.channel.ui.view.v2.LineupComponentGroup;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.ad.liad3.ILiadsHandler;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.channel.object.Program;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.LitvButton;
import com.normedex.lib.view.MessageDialog;
import com.loopj.android.image.SmartImageView;

import input.AdConfigListener;
import app.input.StringPairListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.channelui.DialogChannelSettingV3;
import app.config2.AccountServiceDataParser;
import app.config2.ChannelDataProvider;
import app.config2.DataObject;
import app.config2.LoadHandler;
import app.config2.NoAuthUrlDeployer;

import app.adreport.AdTracker;
import app.pelmevik.PelmeVik;
import app.config.BuildInfo;
import abr.AbrMonitor;
import admanager.AdManager;
import tracker.PlaybackTracker;
import network.ConnectionListener;
import channelitem.ChannelItem;
import app.panel.FocusablePanel;
import resids.Drawables;
import app.error.ServiceError;

public class TVPlayerSqliteClientNewLineup extends RelativeLayout {

    /**
     * Delay in milliseconds before a channelUp or channelDown switch runs; each key press restarts
     * it, so only the last press in a burst switches.
     */
    private static int defaultDelayMs = 500;
    /**
     * Color passed to channelListView.setFocusPosition when the focused category's channel
     * position is restored in refreshCategoryList.
     */
    private static final int ACCENT_COLOR = Color.parseColor("#ffc835");
    private static final int defaultTextColor = Color.parseColor("#f1f1f1");
    private final boolean optionEnabled;
    private final boolean secondaryOptionEnabled;
    private final boolean lineupOptionEnabled;
    private final boolean playerOptionEnabled;
    private boolean stateFlag;
    private final boolean displayOptionEnabled;
    private final ArrayList optionLabels;
    private final HashMap optionValues;
    private final ArrayList bitrateLabels;
    private final HashMap bitrateIds;
    private final ArrayList channelNumbers;
    private final HashMap channelIndexMap;
    private final Handler handler;
    private LineupComponentGroup lineupGroup;
    private FocusablePanel categoryListView;
    private FocusablePanel channelListView;
    private FocusablePanel detailPanel;
    private TextView bannerView2;
    private RelativeLayout overlayLayout;
    private MultiPlayer player;
    private ILiadsHandler adsHandler;
    private AdTracker logTool;
    private LitvButton actionButton;
    private SmartImageView accessDeniedImage;
    private TextView debugTextView;
    private DialogChannelSettingV3 decoderMenu;
    private MessageDialog alertDialog;
    private AdConfigListener adConfig;
    private StringPairListener pairListener;
    private Account account;
    private ChannelLineup currentChannel;
    private Category2 lastLineup;
    private ChannelLineup lineupInfo;
    private ChannelLineup nowPlayingLineup;
    private ChannelLineup completedLineup;
    private Program currentProgram;
    /**
     * Index into channelList3 that channelUp and channelDown move and pass through wrapFocusIndex
     * before using it as a list index.
     */
    private int channelIndex;
    private int lastFocusIndex;
    /**
     * Channel number text handed to applyChannelNumberInput; channelUp and channelDown clear it,
     * and the reload, previous-channel and forced-number paths fill it.
     */
    private String channelInputBuffer;
    private ArrayList allChannelList2;
    /**
     * Channel list that channelUp and channelDown step through, and that activeList falls back to
     * when the banner is hidden.
     */
    private ArrayList channelList3;
    private ArrayList activeList;
    private EpgEntry channelDetail;
    private ArrayList channelList;
    private final HashMap channelCache;
    public Map lineupMap;
    private int playCount;
    private boolean fourHoursCloseDisabled;
    private boolean hideBanner;
    private String channelId;
    private int lastSelectedIndex;
    private boolean destroyed;
    private String currentChannelTitle;
    private int retryCount;
    private String lastChannelId2;
    private String headendId;
    private double lastBitrate;
    private long lastAnimationEndTime;
    private long lastEventTime;
    private AbrMonitor abrMonitor;
    private boolean isReloading;
    private AdManager adManager;
    private boolean seekMode;
    private PlaybackTracker adTracker;
    private final ConnectionListener connectionListener;
    private final DataCallback dataCallback2;
    private ChannelInfo channelInfo;
    /**
     * Bookmark position that resetChannelState and reloadChannel both reset to 0 before a new
     * channel is applied.
     */
    long cachedBookmarkPosition;
    private String adPosition;
    private Boolean buyConfirmed;
    private boolean focusFlag;
    private final FocusablePanel.OnRefreshViewListener listAdapterListener;
    private boolean isAdPlaying;
    /**
     * Channel number kept by forceSetChannelNumber when allChannelList2 is still null or empty, so
     * the number is not applied yet.
     */
    private String pendingChannelNumber;
    private String pendingImageUrl;
    private String lastChannelGroup;
    private boolean isPlayerReady;
    private boolean isPendingSwitch;
    private long lastSwitchTime;
    private final Runnable hideInfoRunnable;
    private final Runnable deferredTask;
    private final Runnable endRunnable;
    private boolean hideTimerPaused;
    private final CountDownTimer channelNumberTimer;
    private boolean isReconnecting;
    private int reconnectAttempts;
    private final Runnable endRunnable2;
    private boolean isBannerShown;
    private boolean allowFocusMove;
    private boolean focusUpDownFirstHandle;
    private final String debugTag;
    public String lineupTitle;

    /**
     * Package-level static accessors, such as this one, give code outside the instance access to
     * private fields and methods; the anonymous listener and timer classes below use helpers of
     * this kind with TVPlayerSqliteClientNewLineup.this.
     */
    static int getReconnectAttempts(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.reconnectAttempts;
    }

    static StringPairListener getPairListener(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.pairListener;
    }

    static void setLastSelectedIndex(final TVPlayerSqliteClientNewLineup lineup, final int index) {
        lineup.lastSelectedIndex = index;
    }

    static void updateFavoriteButtonFor(final TVPlayerSqliteClientNewLineup lineup, final EpgEntry epgEntry) {
        lineup.updateFavoriteButton(epgEntry);
    }

    /**
     * Wraps an error code and group in a ServiceError tagged with this class and a fixed 0 as its
     * second argument.
     */
    private ServiceError newServiceError(final String errorCode, final String errorGroup) {
        return new ServiceError(TVPlayerSqliteClientNewLineup.class, 0, errorCode, errorGroup);
    }

    /**
     * Looks up the entry's series id in the favorite store; when the store throws
     * FavoriteException, the failure is logged and false is returned, so callers then treat the
     * entry as not a favorite.
     */
    private boolean isFavorite(final EpgEntry epgEntry) {
        try {
            return this.getVodFavoriteHandler().containsSeries(epgEntry.getSeriesId());
        } catch (final FavoriteStore.FavoriteException e) {
            e.printStackTrace();
            this.isPlaybackBlocked();
            Log.c("TVPlayerSqliteClient", " checkFavorite isExist fail, InitNotReadyException : " + e.getMessage());
            return false;
        }
    }

    /**
     * Filters the given channels in place, keeping only those whose id matches an id in
     * allChannelList2, ignoring case, then shows the result in channelListView. For example, with
     * channels [A, B] and allChannelList2 holding only "a", B is removed. Because the caller's own
     * list is changed and then stored as activeList, the caller sees the filtered list. An entry
     * with a null id never matches, so it is removed.
     */
    private void refreshCategoryList(final ArrayList channels) {
        try {
            final Iterator iter = channels.iterator();
            while (iter.hasNext()) {
                final ChannelLineup ch = (ChannelLineup) iter.next();
                boolean found = false;
                final Iterator it = this.allChannelList2.iterator();
                while (it.hasNext()) {
                    final ChannelLineup allCh = (ChannelLineup) it.next();
                    if (ch.getId() != null && ch.getId().equalsIgnoreCase(allCh.getId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    iter.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activeList = channels;
        final ArrayList focusItems = this.categoryListView.getDataList();
        ChannelItem channelItem;
        // The title comes from the focused category item only when its index is in range;
        // otherwise the previous title stays.
        if (this.categoryListView.getLastedFocusDataIndex() < focusItems.size()) {
            channelItem = (ChannelItem) focusItems.get(this.categoryListView.getLastedFocusDataIndex());
            this.channelListView.setTitle(channelItem.title);
        }
        // buildListItems returns null for an empty list, so channelListView gets null when every
        // channel was filtered out.
        final ArrayList refreshedItems = this.buildListItems(this.activeList);
        this.channelListView.setDataList(refreshedItems);
        // Focus is moved to channelIndex only when the focused category is the one recorded in
        // lastFocusIndex, so browsing another category keeps its own focus.
        if (this.categoryListView.getLastedFocusDataIndex() == this.lastFocusIndex) {
            this.channelListView.setFocusPosition(ACCENT_COLOR, this.channelIndex);
        }
        Log.e("TVPlayerSqliteClient", "refreshLineupComponentAfterFocusLineupCategory: " + this.lastFocusIndex);
        // When the banner is not visible, activeList goes back to channelList3, so the filtered
        // list only stays active while the banner is shown.
        if (!this.isBannerVisible()) {
            this.activeList = this.channelList3;
        }
        this.restartTimeoutTimer();
    }

    // Another device is playing: stop playback here and report error 42000040.
    private void showAnotherDeviceLogin() {
        String str = "TVPlayerSqliteClient";
        String str2 = "\u56e0\u60a8\u76ee\u524d\u5df2\u767b\u5165\u5176\u4ed6\u88dd\u7f6e\u64ad\u653e\u5f71\u7247\uff0c\n\u7cfb\u7d71\u5c07\u81ea\u52d5\u95dc\u9589\u6b64\u88dd\u7f6e\u5f71\u7247\u4e4b\u64ad\u653e\u3002";
        // The player is stopped here only while it is playing; showNetworkError below also calls
        // stopPlayer whenever a player exists.
        if (this.player != null) {
            if (player.isPlayingNow()) {
                stopPlayer();
                Log.e(str, "TVPlayerSqliteClient isPlaying is true ");
            } else {
                Log.c(str, "TVPlayerSqliteClient isPlaying is false ");
            }
        }
        showNetworkError(str2, "42000040");
        cancelContinueStreamTimer();
    }

    static String getAdPosition(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.adPosition;
    }

    static long getLastAnimationEndTime(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.lastAnimationEndTime;
    }

    static void setCompletedLineup(final TVPlayerSqliteClientNewLineup lineup, final ChannelLineup value) {
        lineup.completedLineup = value;
    }

    static void rebuildPlayerFor(final TVPlayerSqliteClientNewLineup lineup) {
        lineup.rebuildPlayer();
    }

    /**
     * Builds the banner-mode option group. Each string in channelNumbers becomes an item with the
     * value "changeBannerMode" and that string as its label, and its integer from channelIndexMap
     * is added to a parallel list. The current mode from abrMonitor is looked up in that list, and
     * its position picks the label to preselect. For example, with labels ["A","B"], a map of A to
     * 0 and B to 1, and a mode of 1, the position is 1 and "B" is selected.
     */
    private DialogChannelSettingV3.OptionGroup buildBannerModeOptions() {
        final DialogChannelSettingV3.OptionGroup group = new DialogChannelSettingV3.OptionGroup();
        final ArrayList items = new ArrayList();
        final int selectedBitrate = this.abrMonitor.getBannerMode(this.getContext());
        final ArrayList selectedIndex = new ArrayList();
        final Iterator selectedValue = this.channelNumbers.iterator();
        while (selectedValue.hasNext()) {
            final String number = (String) selectedValue.next();
            final DialogChannelSettingV3.OptionItem item = new DialogChannelSettingV3.OptionItem();
            item.setValue("changeBannerMode");
            item.setLabel(number);
            items.add(item);
            selectedIndex.add((Integer) this.channelIndexMap.get(number));
        }
        // indexOf boxes the int mode and compares by equals against the Integer values taken from
        // channelIndexMap.
        final int pos = selectedIndex.indexOf(selectedBitrate);
        group.setIndicatorIcon(Drawables.bannerModeIcon);
        group.setTitle("\u8cc7\u8a0a\u6b04\u986f\u793a");
        group.setItemsAndSelect(items, (String) this.channelNumbers.get(pos));
        return group;
    }

    /**
     * Clears the text and image before hiding them, so neither shows stale content the next time
     * it is made visible.
     */
    private void hideDebugAndDeniedImage() {
        this.debugTextView.setText("");
        this.debugTextView.setVisibility(View.GONE);
        this.accessDeniedImage.setImageResource(0);
        this.accessDeniedImage.setVisibility(View.GONE);
    }

    /**
     * The icon and label on actionButton follow isFavorite, which also reads a store failure as
     * not favorited.
     */
    private void updateFavoriteButton(final EpgEntry epgEntry) {
        if (this.isFavorite(epgEntry)) {
            this.actionButton.setCompoundDrawablesWithIntrinsicBounds(Drawables.favoritedIcon, 0, 0, 0);
            this.actionButton.setText("取消收藏");
        } else {
            this.actionButton.setCompoundDrawablesWithIntrinsicBounds(Drawables.notFavoritedIcon, 0, 0, 0);
            this.actionButton.setText("收藏此節目");
        }
    }

    static Category2 getLastLineup(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.lastLineup;
    }

    static long getLastEventTime(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.lastEventTime;
    }

    static void setChannelDetail(final TVPlayerSqliteClientNewLineup lineup, final EpgEntry value) {
        lineup.channelDetail = value;
    }

    static void resetChannelStateFor(final TVPlayerSqliteClientNewLineup lineup) {
        lineup.resetChannelState();
    }

    /**
     * Turns each ChannelLineup into a ChannelItem whose title is the padded channel number, a
     * space and the name, and whose image URL is the "pics" service URL with the logo path
     * appended. It returns null, not an empty list, for null or empty input.
     */
    private ArrayList buildListItems(final ArrayList channelDataList) {
        if (channelDataList == null || channelDataList.isEmpty()) {
            return null;
        }
        final ArrayList items = new ArrayList();
        final Iterator iterator = channelDataList.iterator();
        while (iterator.hasNext()) {
            final ChannelLineup lineup = (ChannelLineup) iterator.next();
            final ChannelItem item = new ChannelItem();
            item.title = this.padLeadingZeros(lineup.getNumber()) + " " + lineup.getName();
            item.imageUrl = NoAuthUrlDeployer.getInstance().getServiceUrl("pics") + lineup.getLogoPath();
            item.selectable = true;
            item.hasArrow = false;
            item.source = lineup;
            // Only the types "vod-channel" and "playout-channel", compared ignoring case, set the
            // type flags and icon size; any other type leaves the ChannelItem defaults in place.
            final String type = lineup.getType();
            if (type.equalsIgnoreCase("vod-channel")) {
                item.vodChannel = true;
                item.playoutChannel = false;
                item.iconSize = 16;
            } else if (type.equalsIgnoreCase("playout-channel")) {
                item.vodChannel = false;
                item.playoutChannel = true;
                item.iconSize = 16;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Swaps in a new MultiPlayer in the same place. The layout params are read from the old player
     * before it is dropped, and the overlay is emptied so the new player is its only child before
     * the black overlay and playback are set up again.
     */
    private void rebuildPlayer() {
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) player.getLayoutParams();
        player = null;
        player = new MultiPlayer(getContext());
        player.setLayoutParams(lp);
        overlayLayout.removeAllViews();
        overlayLayout.addView(player);
        initBlackOverlay();
        startChannelPlayback();
    }

    /**
     * Replaces any open dialog with a non-cancelable confirmation. Both buttons close the dialog
     * first. The second button's handler then removes the series from the favorite store, and if
     * the store throws, canRefreshLineup is called.
     */
    private void showRemoveFavoriteDialog(final EpgEntry epgEntry) {
        dismissAllDialogs();
        alertDialog = new MessageDialog(getContext(), null);
        alertDialog.setTitle("\u53d6\u6d88\u6536\u85cf");
        alertDialog.setContentText("\u8acb\u554f\u662f\u5426\u8981\u53d6\u6d88\u6536\u85cf");
        alertDialog.setSecondButton("\u53d6\u6d88", new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                TVPlayerSqliteClientNewLineup.closeFavoriteDialog(TVPlayerSqliteClientNewLineup.this);
                try {
                    TVPlayerSqliteClientNewLineup.getVodFavoriteHandlerOf(TVPlayerSqliteClientNewLineup.this).remove(epgEntry.getSeriesId());
                } catch (final FavoriteStore.FavoriteException e) {
                    e.printStackTrace();
                    TVPlayerSqliteClientNewLineup.canRefreshLineup(TVPlayerSqliteClientNewLineup.this);
                }
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.setFirstButton("\u4fdd\u7559", new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                TVPlayerSqliteClientNewLineup.closeFavoriteDialog(TVPlayerSqliteClientNewLineup.this);
            }
        });
        alertDialog.show();
        // The first button is added as the "keep" action, and focus is placed on button index 1
        // once the dialog is shown.
        alertDialog.requestButtonFocus(1);
    }

    static ChannelLineup getLineupInfo(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.lineupInfo;
    }

    static AdManager getAdManager(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.adManager;
    }

    static void setCurrentProgram(final TVPlayerSqliteClientNewLineup lineup, final Program value) {
        lineup.currentProgram = value;
    }

    static void startMarqueeFor(final TVPlayerSqliteClientNewLineup lineup, final int value) {
        lineup.startMarquee(value);
    }

    /**
     * Builds a one-shot timer, whose tick interval equals its total time, that reapplies the
     * current lineup's code and type when it finishes. The time left is endTime minus now; for
     * example, an endTime 60000 ms ahead gives 60000. A past or current endTime falls back to
     * 1800000 ms, which is 30 minutes.
     */
    private CountDownTimer buildNextEpgTimer(final long endTime, final String channelType, long bandTimeMs) {
        Log.e("TVPlayerSqliteClient", "CountDownTimer buildNextEpgTimer : endTime= " + endTime);
        // The hide timer is cancelled before a new EPG timer is built.
        cancelHideTimer();
        long delayMs = endTime - System.currentTimeMillis();
        Log.e("TVPlayerSqliteClient", "CountDownTimer buildNextEpgTimer : totalTime= " + delayMs);
        if (delayMs <= 0L) {
            Log.e("TVPlayerSqliteClient", "CountDownTimer buildNextEpgTimer : endTime????????????= " + endTime);
            delayMs = 1800000L;
        }
        // Only a non-"channel" type with a ready player keeps the given time; otherwise the time left is used.
        boolean keepGivenTime;
        // A null channelType throws inside this check, and the catch then uses the computed time
        // left.
        try {
            keepGivenTime = !channelType.equalsIgnoreCase("channel") && isPlayerReady;
        } catch (Exception e) {
            keepGivenTime = false;
        }
        if (keepGivenTime) {
            Log.e("TVPlayerSqliteClient", "CountDownTimer buildNextEpgTimer : isSkipSeekForClientForceRequestChannelEpg totalTime!!!!!!= " + bandTimeMs);
        } else {
            bandTimeMs = delayMs;
        }
        final long timerMs = bandTimeMs;
        return new CountDownTimer(timerMs, timerMs) {
            @Override
            public void onFinish() {
                // The lineup is read when the timer finishes, not when it was built, so a channel
                // change made in between is the one reapplied.
                final String channelType = TVPlayerSqliteClientNewLineup.getCurrentLineupOf(TVPlayerSqliteClientNewLineup.this).getType();
                final String id = TVPlayerSqliteClientNewLineup.getCurrentLineupOf(TVPlayerSqliteClientNewLineup.this).getCode();
                TVPlayerSqliteClientNewLineup.applyChannelSelectionFor(TVPlayerSqliteClientNewLineup.this, id, channelType);
            }

            @Override
            public void onTick(final long millisUntilFinished) {
            }
        };
    }

    /**
     * Returns the channel panels to their idle state and removes any pending deferredTask, so a
     * task scheduled earlier does not run after the reset.
     */
    private void resetChannelPanels() {
        this.actionButton.setVisibility(View.GONE);
        this.channelListView.resetFocus();
        this.detailPanel.setPanelBackgroundResourceId(Drawables.defaultPanelBackground);
        this.lineupGroup.setVisibility(View.GONE);
        this.currentChannel = null;
        this.restoreChannelList();
        this.resetBannerState();
        this.bannerView2.setVisibility(View.GONE);
        this.handler.removeCallbacks(deferredTask);
    }

    /**
     * Clears the per-channel playback state before a new channel is applied; buyConfirmed is set
     * back to TRUE, not null.
     */
    private void resetChannelState() {
        this.currentProgram = null;
        this.completedLineup = null;
        this.buyConfirmed = Boolean.TRUE;
        this.focusFlag = false;
        this.cachedBookmarkPosition = 0L;
        this.currentChannelTitle = "";
    }

    /**
     * Stops the player if one exists and clears the shared playback singleton's data. The error
     * then goes either to the adConfig listener, as code first and message second, or to
     * showErrorMessage, but never to both.
     */
    private void showNetworkError(final String errorMsg, final String errorCode) {
        if (this.player != null) {
            stopPlayer();
        }
        PelmeVik.getInstance().clearData();
        if (this.adConfig != null) {
            this.adConfig.onConfigValues(errorCode, errorMsg);
        } else {
            showErrorMessage(errorMsg, errorCode);
        }
    }

    /**
     * Creates a new SimpleDateFormat on each call, because that class keeps internal state and is
     * not thread-safe. It uses the default locale and time zone; for example, the pattern "HH:mm"
     * gives hours and minutes of the given epoch-millisecond timestamp.
     */
    public String formatTimestamp(final long timestamp, final String pattern) {
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        final Date date = new Date(timestamp);
        return sdf.format(date);
    }

    /**
     * Clears the pending-switch flag and reloads the stored account before reloadChannel reapplies
     * the current channel.
     */
    public void reloadAccount() {
        this.isPendingSwitch = false;
        this.account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(this.getContext());
        this.reloadChannel(false);
    }

    public void killProcess(final boolean b) {
        if (this.player != null) {
            this.player.killProcessForProject(b);
        }
    }

    /**
     * Sends the key from a new background thread, since Instrumentation.sendKeyDownUpSync blocks
     * until the event is handled and cannot be called on the main thread. Failures are only
     * logged.
     */
    public void simulateKey2(final int keyCode) {
        new Thread() {
                public void run() {
                    try {
                        final Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(keyCode);
                    } catch (Exception e) {
                        Log.c("Exception when sendKeyDownUpSync", e.toString());
                    }
                }
        }.start();
    }

    /**
     * Asks the server to end the stream only when channelId is non-empty and an account exists.
     * With no account, only the continue-stream timer is cancelled. The callback only logs success
     * or failure, so nothing else waits on the result.
     */
    public void stopStreaming() {
        String TAG = "TVPlayerSqliteClient";
        cancelContinueStreamTimer();
        final Account account = getAccount();
        final DataCallback callback = new DataCallback() {
            @Override
            public void Fail(final ServiceError error) {
                Log.c(TAG, "TVPlayerSqliteClient kennn client call stop streaming fail !!!!!!!!!!!!!!!!!!!!!");
            }

            @Override
            public void Success(final DataObject responseData) {
                Log.b(TAG, "TVPlayerSqliteClient kennn client call stop streaming success ~~~");
            }
        };
        if (this.channelId != null && !this.channelId.equals("")) {
            Log.e(TAG, "TVPlayerSqliteClient kennn client call stop streaming , call stopStreaming API");
            // The device id is taken from the no-auth URL deployer's config and sent with the
            // account id, token and channelId.
            final String deviceId = NoAuthUrlDeployer.getInstance().getConfig().deviceId;
            if (account == null) {
                cancelContinueStreamTimer();
                return;
            }
            LoadHandler.getInstance().stopStreaming(account.getAccountId(), account.getToken(), deviceId, this.channelId, callback);
            return;
        }
        Log.c(TAG, "TVPlayerSqliteClient kennn client call stop streaming but no sessionID, do not call");
    }

    /**
     * Timers are cancelled before stopStreaming so none of them fires during teardown; the player
     * is paused, not released, and only if it is playing.
     */
    public void shutdownSession() {
        this.cancelRefreshTimer();
        this.cancelSessionTimer();
        this.cancelContinueStreamTimer();
        this.stopStreaming();
        if (this.player != null && this.player.isPlayingNow()) {
            this.player.pausePlayback();
        }
    }

    /**
     * With more than one channel, this moves to the previous index, shows that channel's banner
     * and reschedules endRunnable. With a null list or one channel, only the banner hide runs,
     * with false instead of true.
     */
    public void channelDown() {
        if (this.channelList3 != null) {
            if (this.channelList3.size() > 1) {
                this.resetChannelState();
                this.channelNumberTimer.cancel();
                // channelIndex can drop to -1 here; wrapFocusIndex runs before the index is used
                // with channelList3.get.
                --this.channelIndex;
                this.channelInputBuffer = "";
                this.wrapFocusIndex();
                this.loadChannelBanner((ChannelLineup) this.channelList3.get(this.channelIndex));
                this.hideBannerWithReason("channelDown", true);
                this.resetPendingCallCount();
                // Removing endRunnable before posting it again means a burst of presses switches
                // only once, defaultDelayMs after the last press.
                this.handler.removeCallbacks(this.endRunnable);
                this.handler.postDelayed(this.endRunnable, defaultDelayMs);
                return;
            }
        }
        this.hideBannerWithReason("channelDown", false);
    }

    /**
     * The previous channel number is stored per headendId by ChannelDataProvider and is applied
     * through the same path as typed input.
     */
    public void loadPreviousChannel() {
        this.resetChannelState();
        final ChannelDataProvider pro = ChannelDataProvider.getInstance(this.getContext());
        final String previousNum = pro.getPreviousChannelNumber(this.getContext(), this.headendId);
        Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient getPreviousChannelNumber : " + previousNum);
        this.channelInputBuffer = previousNum;
        this.applyChannelNumberInput();
    }

    /**
     * Same flow as channelDown, but the index moves up by one before wrapFocusIndex.
     */
    public void channelUp() {
        if (this.channelList3 != null) {
            if (this.channelList3.size() > 1) {
                this.resetChannelState();
                this.channelNumberTimer.cancel();
                this.channelInputBuffer = "";
                ++this.channelIndex;
                this.wrapFocusIndex();
                this.loadChannelBanner((ChannelLineup) this.channelList3.get(this.channelIndex));
                this.hideBannerWithReason("channelUp", true);
                this.resetPendingCallCount();
                this.handler.removeCallbacks(this.endRunnable);
                this.handler.postDelayed(this.endRunnable, defaultDelayMs);
                return;
            }
        }
        this.hideBannerWithReason("channelUp", false);
    }

    public boolean isCableBuild() {
        return BuildInfo.isCable();
    }

    /**
     * Sets the destroyed flag first, then releases each resource. The player's error and retry
     * listeners are removed before its playback is reset, so no error callback reaches this view
     * during teardown. The account is cleared only after stopStreaming has run.
     */
    public void destroy() {
        Log.e("TVPlayerSqliteClient", "destroy");
        this.destroyed = true;
        if (this.adsHandler != null) {
            this.adsHandler.onActivityDestroy();
            this.adsHandler = null;
            Log.e("TVPlayerSqliteClient", "destroy liadsV3Handler = null");
        }
        if (this.player != null) {
            this.player.setOnErrorListener(null);
            this.player.setOnErrorRetryListener(null);
            this.player.onResetPlayback();
            this.player = null;
        }
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
        if (this.adTracker != null) {
            this.adTracker.release();
            this.adTracker = null;
        }
        // A release failure is ignored so the rest of the teardown still runs.
        try {
            PelmeVik.getInstance().releaseAll();
        } catch (Exception e) {

        }
        try {
            ChannelDataProvider.getInstance(this.getContext()).unregisterBookmarkReceiver(this.getContext(), this.headendId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopStreaming();
        this.cancelContinueStreamTimer();
        this.cancelHideTimer();
        this.cancelSessionTimer();
        this.cancelRefreshTimer();
        this.hideBanner = false;
        this.account = null;
    }

    public boolean isReloading() {
        return isReloading;
    }

    /**
     * Requires a non-null player; destroy sets player to null, so this cannot be called after
     * destroy.
     */
    public void toggleAbr() {
        this.player.toggleAbr();
    }

    public boolean isFourHoursCloseDisabled() {
        return fourHoursCloseDisabled;
    }

    public void checkAbrSafe() {
        this.player.isAbrEnabledSafe();
    }

    /**
     * Resets the bookmark and reapplies a channel when one is playing or channelList3 has entries;
     * otherwise checkNetworkToLoadData loads the data first.
     */
    public void reloadChannel(final boolean b) {
        this.cachedBookmarkPosition = 0L;
        if (this.nowPlayingLineup != null || (this.channelList3 != null && !this.channelList3.isEmpty())) {
            String channelLabel = resolveChannelTypeCode(headendId);
            // When the resolved code already equals the buffer, the now-playing channel's number
            // is used instead.
            if (channelLabel.equalsIgnoreCase(this.channelInputBuffer)) {
                channelLabel = this.nowPlayingLineup.getNumber();
            }
            this.channelInputBuffer = channelLabel;
            this.applyChannelNumberInput();
            return;
        }
        checkNetworkToLoadData();
    }

    /**
     * Returns true for any type other than "channel", ignoring case; the lineup's type must not be
     * null.
     */
    public boolean isNonChannelType(final ChannelLineup channelLineup) {
        return !channelLineup.getType().equalsIgnoreCase("channel");
    }

    /**
     * Null or empty image URL and group id are stored as "". When allChannelList2 is already
     * loaded, the number is applied at once with the banner allowed; otherwise it is only kept in
     * pendingChannelNumber.
     */
    public void forceSetChannelNumber(final String channelNumber, final String imageUrl, final String groupId) {
        Log.e("TVPlayerSqliteClient", "forceSetChannelNumber channelNumber: " + channelNumber + ", epgIndex: " + imageUrl + ", epgContent: " + groupId);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            this.pendingImageUrl = imageUrl;
        } else {
            this.pendingImageUrl = "";
        }
        if (groupId != null && !groupId.isEmpty()) {
            this.lastChannelGroup = groupId;
        } else {
            this.lastChannelGroup = "";
        }
        if (this.allChannelList2 != null && !this.allChannelList2.isEmpty()) {
            Log.e("TVPlayerSqliteClient", "forceSetChannelNumber clientForceRequestChannelEpgIndex: " + this.pendingImageUrl);
            Log.e("TVPlayerSqliteClient", "forceSetChannelNumber clientForceRequestChannelEpgContentId: " + this.lastChannelGroup);
            this.resetChannelState();
            this.hideBanner = false;
            this.channelInputBuffer = channelNumber;
            this.applyChannelNumberInput();
            return;
        }
        this.pendingChannelNumber = channelNumber;
    }

    /**
     * Stores the flag in isReloading and picks the house-ad or regular variant on adsHandler,
     * which must not be null; destroy sets adsHandler to null.
     */
    public void setCrazyMidroll(final boolean crazyMidroll, final boolean houseAd) {
        isReloading = crazyMidroll;
        String TAG = "TVPlayerSqliteClient";
        if (houseAd) {
            this.adsHandler.setCrazyMidrollHouseAd(crazyMidroll, 10000L);
        }
        else {
            adsHandler.setCrazyMidroll(crazyMidroll, 10000L);
        }
        Log.e(TAG, "isCrazyMidroll = " + isReloading);

    }

}
