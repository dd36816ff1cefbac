/*
 * A RelativeLayout that acts as a TV channel player screen: it routes remote-control key presses
 * to per-key handlers, shows and hides the channel lineup banner and lists, starts and stops
 * playback through a MultiPlayer, and shows error, login and access-denied overlays. The key
 * handlers share the banner state (bannerOnScreen, currentChannel, lineupGroup), the playing
 * channel (nowPlayingLineup) and the typed channel digits (channelInputBuffer). Each handler
 * receives the key action as an int, consumes ACTION_DOWN by returning true where it acts, and
 * otherwise hands the event to super.dispatchKeyEvent. The package-level static accessors give
 * anonymous callbacks, such as the buffering timer and posted runnables, access to private state
 * and methods.
 */
package com.normedex.lib.channel.player;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adreport.AdTracker;
import com.normedex.lib.channel.ui.view.v2.LineupComponentGroup;
import com.normedex.lib.data.ad.ima.ImaAdUiContainerForTV;
import com.normedex.lib.data.ad.liad3.ILiadsHandler;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.channel.object.Program;
import com.normedex.lib.data.ccc.vod.object.BsmPkgCategory;
import com.normedex.lib.data.ccc.vod.object.NotLogin;
import com.normedex.lib.data.ccc.vod.object.PackageInfo;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.FloatingTipWindow;
import com.normedex.lib.view.LitvButton;
import com.normedex.lib.view.ToastHelper;
import com.loopj.android.image.SmartImageView;
import app.config2.NoAuthUrlDeployer;
import connection.ConnectionListener;
import app.error.ServiceError;
import vod.favorite.FavoriteStore;
import player.hls.M3u8Parser;
import lineup.Category2;
import lineup.ChannelLineup;
import lineup.EpgEntry;
import app.logging.LogReporter;
import monitor.AbrMonitor;
import app.panel.FocusablePanel;
import playback.PlaybackReporter;
import app.lineup.ProgramProgressPanel;
import res.ResIds;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;

public class TVPlayerSqliteClientNewLineup extends RelativeLayout {
    /**
     * Highlight colour passed to setFocusPosition for both the category list and the channel list
     * when the banner is shown.
     */
    private static final int ACCENT_COLOR = Color.parseColor("#ffc835");
    private static final int ACCENT_COLOR2 = Color.parseColor("#ffa800");
    private final String channelCode3;
    private final boolean isCableMode;
    private final boolean allowFocusMove;
    private boolean focusFlag;
    private final boolean allowPanel;
    private final boolean lineupEnabled;
    private boolean bookmarkFeature;
    private final boolean epgEnabled;
    private final boolean favoriteEnabled;
    private boolean isReloading;
    private final boolean debugEnabled;
    private final int layoutMode;
    private final Handler handler;
    private LineupComponentGroup lineupGroup;
    private FocusablePanel categoryListView;
    private FocusablePanel channelListView;
    private FocusablePanel detailPanel;
    private ProgramProgressPanel bannerView;
    private TextView bannerView2;
    private MultiPlayer player;
    private TextView channelNameText;
    private TextView errorText;
    private ImageView posterView;
    private RelativeLayout adContainer;
    private ImaAdUiContainerForTV imaAdContainer;
    private ILiadsHandler adsHandler;
    private PlaybackReporter playbackReporter;
    private LitvButton actionButton;
    private HorizontalScrollView channelScrollView;
    private SmartImageView accessDeniedImage;
    private TextView debugTextView;
    private boolean isChannelListShown;
    private boolean isBuffering;
    private int changeCount;
    private ChannelLineup currentChannel;
    private ChannelLineup nowPlayingLineup;
    private Program currentProgram;
    private int channelIndex;
    private int lastFocusIndex;
    private String categoryName;
    private Category2 activeChannelList;
    /**
     * Digits typed with number keys; up to two are held while channelNumberTimer runs, and the
     * third triggers an immediate channel lookup.
     */
    private String channelInputBuffer;
    private ArrayList allChannelList2;
    private ArrayList categoryList;
    private ArrayList channelList3;
    private ArrayList activeList;
    private EpgEntry channelDetail;
    private ArrayList epgList;
    public Map packageInfoMap;
    private boolean isHidden;
    private int selectedPosition;
    private boolean destroyed;
    private String statusText;
    private CountDownTimer bufferingTimer;
    private long channelStartTime;
    private long lastAdTime;
    /**
     * Decides what hideBannerWithReason and showChannelBanner do with the lineup group: when true
     * the banner is shown, otherwise focus and panel backgrounds are reset and the group is
     * hidden.
     */
    private boolean bannerOnScreen;
    private AbrMonitor abrMonitor;
    private boolean autoBitrateEnabled;
    private Executor executor;
    private M3u8Parser adManager;
    private String bitrateKey;
    private String currentCategoryId;
    private IntentPurchaseListener intentPurchaseListener;
    private boolean adsEnabled;
    private boolean adsEnabled2;
    private AdTracker logTool;
    private final ConnectionListener connectionListener;
    private ChannelInfo channelInfo;
    int pendingCallCount;
    private long lastEventTime;
    private final PlayerControl.PrepareListener errorHandler;
    private boolean isErrorShown;
    private final FocusRunnable focusRunnable;
    private final Runnable dataFetchWorker;
    private final FocusablePanel.OnPanelListener panelListener;
    private final Runnable recheckTask;
    private final Runnable timeoutRunnable;
    private final DataCallback dataCallback;
    private boolean adPlaying;
    private final Runnable hideInfoRunnable;
    private boolean isAdPlaying;
    /**
     * Cancelled on every digit press and restarted only after the first and second digits, so the
     * wait restarts with each keystroke.
     */
    private final CountDownTimer channelNumberTimer;
    private boolean seekModeEnabled;
    private int retryCount;
    private boolean autoHideEnabled;
    public String debugTag;

    /**
     * Plain holder for one channel's descriptive values plus a timestamp, handed out by
     * getChannelInfo.
     */
    public static class ChannelInfo {
        public String name;
        public String assetId;
        public Boolean favorite;
        public String deviceId;
        public long timestamp;

        // The first argument is not stored.
        public ChannelInfo(String name, String assetId, String assetId2, Boolean favorite, String deviceId, long finalTimestampMillis) {
            // The name field receives the second argument and assetId receives the third, so
            // callers must order arguments with this shift in mind.
            this.name = assetId;
            this.assetId = assetId2;
            this.favorite = favorite;
            this.deviceId = deviceId;
            this.timestamp = finalTimestampMillis;
        }
    }

    /**
     * Toggles a favorite: an entry already stored is removed, a full favorites list shows the
     * limit dialog, and otherwise the entry is added asynchronously and the outcome is reported by
     * toast.
     */
    private void addFavorite(final EpgEntry entry) {
        if (isFavoriteEntry(entry)) {
            removeFavoriteEntry(entry);
        } else if (checkVodFavoritesFilled()) {
            showFavoriteLimitDialog();
        } else {
            try {
                // The add result arrives through the AddCallback; only onSuccess calls
                // onFavoriteSaved, so local follow-up happens only after the store accepts the
                // entry.
                getVodFavoriteHandler().addSeries(
                        entry.getChannelCode(),
                        entry.getChannelName(),
                        entry.getAssetId(),
                        entry.getImageUrl(),
                        entry.getDeviceId(),
                        entry.getStartTime(),
                        entry.getEndTime(),
                        new FavoriteStore.AddCallback() {
                            @Override
                            public void onSuccess(String result) {
                                ToastHelper.showToast(TVPlayerSqliteClientNewLineup.this.getContext(), "收藏成功", 3500);
                                onFavoriteSaved(TVPlayerSqliteClientNewLineup.this, entry);
                            }

                            @Override
                            public void onError(ServiceError error) {
                                // The service error code is appended to the failure toast so the
                                // user can report it.
                                ToastHelper.showToast(TVPlayerSqliteClientNewLineup.this.getContext(),
                                        "收藏失敗, 錯誤代碼 : [ " + error.getCode() + " ]", 3500);
                            }
                        });
            } catch (FavoriteStore.FavoriteException e) {
                e.printStackTrace();
                isPlaybackBlocked();
                // Reached only when addSeries throws synchronously; asynchronous failures go
                // through onError instead.
                ToastHelper.showToast(getContext(), "收藏失敗未知錯誤，可能是程式產生異常，或網路連線異常，請稍候再試", 3500);
            }
        }
    }

    /**
     * Builds the image URL by appending the category's image path to the base URL of the "pics"
     * service, then hands it to showAccessDeniedFinalStep together with the accessDenied resource
     * id.
     */
    private void showAccessDeniedImageForNewPackageInfoField(BsmPkgCategory bsmPkgCategory) {
        String liTVSessionUrl;
        Log.info("TVPlayerSqliteClient", "showAccessDeniedImageForNewPackageInfoField");
        liTVSessionUrl = NoAuthUrlDeployer.getInstance().getConfig().getUrlByServiceName("pics") + bsmPkgCategory.image;
        String str = bsmPkgCategory.category_id;

        if (!str.equalsIgnoreCase("CHANNEL_ELTA")) {
            str.equalsIgnoreCase("VOD_CHANNEL");
        }

        this.showAccessDeniedFinalStep(liTVSessionUrl, ResIds.accessDenied);

    }

    /**
     * Static accessors below read or write single private fields or forward to private methods, so
     * code outside this instance's private scope can reach them.
     */
    static ChannelLineup getCurrentChannel(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.currentChannel;
    }

    static int getSelectedPosition(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.selectedPosition;
    }

    static void setAdsEnabled2(TVPlayerSqliteClientNewLineup lineup, boolean enabled) {
        lineup.adsEnabled2 = enabled;
    }

    static void invokeLoadChannelData(TVPlayerSqliteClientNewLineup lineup) {
        lineup.loadChannelData();
    }

    static void invokeRefreshProgramInfo(TVPlayerSqliteClientNewLineup lineup) {
        lineup.refreshProgramInfo();
    }

    /**
     * When isMenuEnabled2 is true every action is passed to the superclass unchanged; otherwise
     * ACTION_DOWN toggles the channel list and is consumed, while other actions still go to the
     * superclass.
     */
    private boolean handleSelectKey(int keyCode, int keyEvent, KeyEvent event) {
        if (this.isMenuEnabled2()) {
            return super.dispatchKeyEvent(event);
        }
        if (keyEvent == KeyEvent.ACTION_DOWN) {
            this.toggleChannelList();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A logged-in user only gets showLoginRequired; otherwise pending UI and loading views are
     * cleared and the not-logged-in image for the playing channel's package is shown, falling back
     * to a text message with an error code.
     */
    private void showLoginPrompt() {
        if(isUserLoggedIn()) {
            this.showLoginRequired();
        } else {
            this.clearPendingUi();
            this.hideLoadingViews();

            // Requires nowPlayingLineup to be set, since the package key of the playing channel
            // selects the not-logged-in content.
            String packageKey = this.nowPlayingLineup.getPackageKey();
            // Both the map and the entry for this key must exist before the cast to PackageInfo; a
            // missing entry falls through to the text message.
            if(this.packageInfoMap != null && this.packageInfoMap.get(packageKey) != null) {
                NotLogin notLogin = ((PackageInfo) this.packageInfoMap.get(packageKey)).not_login;
                String str5 = NoAuthUrlDeployer.getInstance().getConfig().getUrlByServiceName("pics") + notLogin.image;
                this.showAccessDeniedFinalStep(str5, ResIds.notLoggedIn);
            } else {
                String str3 = "請按遙控器右鍵，以登入/註冊 Streamly 會員";
                this.showErrorMessage(str3, "ERR0x0005520");
            }
        }
        // Runs on both branches, so each call restarts the timeout whichever prompt was shown.
        this.restartTimeoutTimer();
    }

    static long getLastEventTime(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.lastEventTime;
    }

    static EpgEntry getChannelDetail(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelDetail;
    }

    static void setErrorShown(TVPlayerSqliteClientNewLineup lineup, boolean shown) {
        lineup.isErrorShown = shown;
    }

    static void invokeLoadCategoryData(TVPlayerSqliteClientNewLineup lineup) {
        lineup.loadCategoryData();
    }

    static boolean invokeIsPlaybackBlocked(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.isPlaybackBlocked();
    }

    /**
     * On ACTION_DOWN one device brand consumes the key with no action, certain devices with
     * bookmarkFeature turned on treat it as the back key, and all others show channel info or hide
     * the banner depending on isMenuEnabled.
     */
    private boolean handleInfoKey(int keyCode, int keyEvent, KeyEvent event) {
        if (keyEvent == KeyEvent.ACTION_DOWN) {
            if (Build.BRAND.equalsIgnoreCase("RockTek")) return true;

            String model;
            // Build.MODEL is assigned inside the condition only when the device-id prefix test
            // fails; the later model comparisons run only in that case, so the variable is always
            // set before they use it.
            if ((NoAuthUrlDeployer.getInstance().getDeviceId().substring(0, 7).equalsIgnoreCase("LTSNY01")
                    || (model = Build.MODEL).equalsIgnoreCase("BRAVIA 2015")
                    || model.equalsIgnoreCase("BRAVIA 4K GB")
                    || model.equalsIgnoreCase("BRAVIA 4K 2015"))
                    && this.bookmarkFeature) {
                // Delegates to handleBackKey, which shows channel info and the menu and consumes
                // the press.
                return this.handleBackKey(keyCode, keyEvent, event);
            }
            if (this.isMenuEnabled()) {
                this.showChannelInfo();
            } else {
                this.hideBannerWithReason("handleInfoKey", false);
            }


            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    static ConnectionListener getConnectionListener(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.connectionListener;
    }

    static Program getCurrentProgram(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.currentProgram;
    }

    static void setHidden(TVPlayerSqliteClientNewLineup lineup, boolean hidden) {
        lineup.isHidden = hidden;
    }

    static void invokePlayChannelProgram(TVPlayerSqliteClientNewLineup lineup, ChannelLineup channel, EpgEntry entry) {
        lineup.playChannelProgram(channel, entry);
    }

    static void invokeStopPlayer(TVPlayerSqliteClientNewLineup lineup) {
        lineup.stopPlayer();
    }

    /**
     * Opens the program guide on ACTION_DOWN but never consumes the event: every action is still
     * passed to the superclass.
     */
    private boolean handleMenuKey(int keyCode, int keyEvent, KeyEvent event) {
        if (keyEvent == KeyEvent.ACTION_DOWN) {
            showProgramGuide();
        }
        return super.dispatchKeyEvent(event);
    }

    // Reads debug strings from the companion debug app, if it is installed.
    private ArrayList readDebugStrings() {
        try {
            Context context = getContext();
            Resources resources = context.getPackageManager().getResourcesForApplication("com.normedex.debug.dt");
            int id0 = resources.getIdentifier("com.normedex.debug.dt:string/d0", null, null);
            int id1 = resources.getIdentifier("com.normedex.debug.dt:string/d1", null, null);
            int id2 = resources.getIdentifier("com.normedex.debug.dt:string/d2", null, null);
            int id3 = resources.getIdentifier("com.normedex.debug.dt:string/d3", null, null);
            int id4 = resources.getIdentifier("com.normedex.debug.dt:string/d4", null, null);
            // getIdentifier returns 0 for a missing resource, so all five ids must resolve; the
            // returned list holds only the d0 to d3 texts, in that order.
            if (id0 != 0 && id1 != 0 && id2 != 0 && id3 != 0 && id4 != 0) {
                String text0 = (String) context.getPackageManager().getText("com.normedex.debug.dt", id0, null);
                String text1 = (String) context.getPackageManager().getText("com.normedex.debug.dt", id1, null);
                String text2 = (String) context.getPackageManager().getText("com.normedex.debug.dt", id2, null);
                String text3 = (String) context.getPackageManager().getText("com.normedex.debug.dt", id3, null);
                ArrayList<String> list = new ArrayList<>();
                list.add(text0);
                list.add(text1);
                list.add(text2);
                list.add(text3);

                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.warn("TVPlayerSqliteClient", "TVPlayerSqliteClient read other app string fail : " + e.getMessage());
        }

        return null;
    }

    /**
     * Increments changeCount, resets focus and the detail panel background, hides the lineup group
     * and clears currentChannel before choosing the banner branch, then hands immediate and reason
     * to scheduleDelayedTask.
     */
    private void hideBannerWithReason(String reason, boolean immediate) {
        changeCount++;
        updateControlVisibility();
        channelListView.resetFocus();
        detailPanel.setPanelBackgroundResourceId(ResIds.panelBackgroundDefault);
        lineupGroup.setVisibility(View.GONE);
        // After this, getCurrentChannel returns null until another step sets a channel.
        currentChannel = null;

        if (bannerOnScreen) {
            setChannelBannerVisible(reason);
        } else {
            resetBannerState();
        }

        // The secondary banner text is hidden whichever branch ran.
        bannerView2.setVisibility(View.GONE);
        scheduleDelayedTask(immediate, reason);
    }

    static String getStatusText(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.statusText;
    }

    static ArrayList getEpgList(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.epgList;
    }

    static void setBuffering(TVPlayerSqliteClientNewLineup lineup, boolean buffering) {
        lineup.isBuffering = buffering;
    }

    static void invokeAddFavorite(TVPlayerSqliteClientNewLineup lineup, EpgEntry entry) {
        lineup.addFavorite(entry);
    }

    static int getAccentColor2() {
        return ACCENT_COLOR2;
    }

    /**
     * Two regimes: with isMenuEnabled2 it only moves focus from a focused, visible action button
     * back to the focus target; otherwise ACTION_DOWN is handled by seek, banner or bitrate-mode
     * logic.
     */
    private boolean handleLeftKey(int keyCode, int keyEvent, KeyEvent event) {
        if (isMenuEnabled2()) {
            View button = actionButton;
            // Focus moves back only when the action button exists, is visible and holds focus; any
            // other state lets the superclass handle the key.
            if (button != null && button.getVisibility() == View.VISIBLE && actionButton.hasFocus()) {
                View view = focusRunnable.getTargetView();
                if (view != null) {
                    view.setBackgroundResource(0);
                    detailPanel.resetFocus();
                    detailPanel.setPanelBackgroundResourceId(ResIds.panelBackgroundFocused);
                    view.requestFocus();
                    return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }
        if (keyEvent == KeyEvent.ACTION_DOWN) {
            // In seek mode, any playback speed other than 1.0 makes the key hide the banner
            // instead of changing the mode.
            if (seekModeEnabled && player.getSpeedForSeek() != 1.0F) {
                hideBannerWithReason("DPAD_LEFT_SEEK_MODE", false);
                return true;
            }
            if (!isMenuEnabled()) {
                hideBannerWithReason("DPAD_LEFT", false);
                return true;
            }
            // Toggle the stored mode and the banner panel with it.
            int mode = abrMonitor.getMode(getContext());
            // Mode 0 becomes 1 and hides the banner's panel; mode 1 becomes 0 and shows it; any
            // other stored value is left unchanged, yet the check is still scheduled and the key
            // still consumed.
            if (mode != 0) {
                if (mode == 1) {
                    abrMonitor.setMode(getContext(), 0);
                    bannerView.setPanelVisibility(View.VISIBLE);
                }
            } else {
                abrMonitor.setMode(getContext(), 1);
                bannerView.setPanelVisibility(View.GONE);
            }
            scheduleCheck(false);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    // Keeps the first five characters of each entry.
    private ArrayList truncateDebugStrings(ArrayList list) {
        ArrayList result = null;
        if (list != null && !list.isEmpty()) {
            try {
                ArrayList prefixes = new ArrayList<>();
                for (String text : (ArrayList<String>) list) {
                    prefixes.add(text.substring(0, 5));
                }
                result = prefixes;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Opens the lineup banner: stops any pending number entry, sets the lineup group's visibility
     * from bannerOnScreen, then restores the saved category and channel focus positions and
     * schedules the info-panel hide.
     */
    private void showChannelBanner() {
        // Cancel any pending channel number timer
        channelNumberTimer.cancel();
        clearTransientState();
        // Show or prepare the channel banner
        if (bannerOnScreen) {
            lineupGroup.setVisibility(View.VISIBLE);
        } else {
            channelListView.resetFocus();
            detailPanel.setPanelBackgroundResourceId(ResIds.panelBackgroundDefault);
            lineupGroup.setVisibility(View.GONE);
        }
        resetBannerState();
        // Hide other UI elements
        bannerView2.setVisibility(View.GONE);
        scheduleCheck(false);

        // The category list is focused at lastFocusIndex and the channel list at channelIndex, so
        // the banner reopens where the user left it.
        categoryListView.setFocusPosition(ACCENT_COLOR, lastFocusIndex);
        channelListView.setFocusPosition(ACCENT_COLOR, channelIndex);
        channelListView.handleKey(channelIndex);
        FloatingTipWindow.removeTip();
        // Removing before posting keeps at most one pending hideInfoRunnable, so repeated calls
        // push the hide back to 150 ms after the latest one.
        handler.removeCallbacks(hideInfoRunnable);
        handler.postDelayed(hideInfoRunnable, 150L);
    }

    static ArrayList getChannelList3(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelList3;
    }

    static int getLastFocusIndex(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.lastFocusIndex;
    }

    static void setChannelListShown(TVPlayerSqliteClientNewLineup lineup, boolean shown) {
        lineup.isChannelListShown = shown;
    }

    static ArrayList invokeReadDebugStrings(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.readDebugStrings();
    }

    static int getAccentColor() {
        return ACCENT_COLOR;
    }

    /**
     * Shows channel info and then the menu; any exception from showMenu is swallowed, and the
     * press is consumed either way.
     */
    private boolean handleBackKey(int keyCode, int keyEvent, KeyEvent event) {
        if (keyEvent == KeyEvent.ACTION_DOWN) {
            showChannelInfo();
            try {
                showMenu();
            } catch (Exception ex) {

            }
            return true;
        }
        return super.dispatchKeyEvent(event);

    }

    /**
     * Acts only while the player is playing: stops it, hides the info, and, unless the view is
     * destroyed, sends a view event and reports watch time for the channel.
     */
    private void recordChannelEvent() {
        if (player != null) {
            Log.e("TVPlayerSqliteClient", "recordChannelEvent mMultiPlayer.isPlaying())=" + player.isPlayingNow());
            Log.e("TVPlayerSqliteClient", "recordChannelEvent isDestroy=" + destroyed);

            if (player.isPlayingNow()) {
                stopPlayer();
                setInfoHidden(true);

                if (!destroyed) {
                    try {
                        String channelName = "";
                        String channelId = "";
                        String assetId = "";
                        // Without a playing lineup the event path is just "|" with an empty asset
                        // id, and bitrateKey keeps its previous value.
                        if (nowPlayingLineup != null) {
                            channelName = nowPlayingLineup.getChannelName();
                            channelId = nowPlayingLineup.getChannelId();
                            assetId = nowPlayingLineup.getAssetId();
                            bitrateKey = channelId;
                        }
                        // Path is channel id and name joined by "|", e.g. id "12" and name "News"
                        // give "12|News".
                        String path = channelId + "|" + channelName;
                        sendChannelViewEvent(path, assetId);
                        // Elapsed milliseconds as a float, so a start at 1000 and a stop at 6000
                        // is reported as the string "5000.0".
                        float elapsed = (float)(System.currentTimeMillis() - this.channelStartTime);
                        this.reportPlayTime(this.bitrateKey, "" + elapsed);
                        // Zeroed after reporting so the next channel's timing starts from a fresh
                        // start time.
                        this.channelStartTime = 0L;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * The category id appears in the debug text only when the player reports debug mode; with no
     * player the debug view keeps its current state.
     */
    private void showLoadingState() {
        if(this.player != null) {
            if (this.player.getDebugMode()) {
                this.debugTextView.setText(this.currentCategoryId);
                this.debugTextView.setVisibility(View.VISIBLE);
            } else {
                this.debugTextView.setText("");
                this.debugTextView.setVisibility(View.GONE);
            }

        }

        this.accessDeniedImage.setImageResource(ResIds.accessDenied);
        this.accessDeniedImage.setVisibility(View.VISIBLE);
        this.resetPlayerState();
    }

    static ChannelInfo getChannelInfo(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelInfo;
    }

    static int getChannelIndex(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelIndex;
    }

    static void setFocusFlag(TVPlayerSqliteClientNewLineup lineup, boolean flag) {
        lineup.focusFlag = flag;
    }

    static ArrayList invokeTruncateDebugStrings(TVPlayerSqliteClientNewLineup lineup, ArrayList list) {
        return lineup.truncateDebugStrings(list);
    }

    /**
     * On ACTION_DOWN collects up to three digits: the first two are appended and shown while the
     * timer restarts, and the third is normalized and applied immediately unless it names the
     * playing channel.
     */
    private boolean handleNumberKey(int keyCode, int event, KeyEvent keyEvent) {
        if (event == KeyEvent.ACTION_DOWN) {
            Log.e("TVPlayerSqliteClient", "handleNumberKey keyCode:" + keyCode);
            // Digits are ignored, though still consumed, until the full channel list has loaded.
            if (allChannelList2 == null) {
                Log.e("TVPlayerSqliteClient", "handleNumberKey data not ready ");
                return true;
            }

            // KEYCODE_0 is 7
            int userInputChannelNumber = keyCode - 7;
            channelNumberTimer.cancel();
            clearChannelInputState();

            if (channelInputBuffer.length() < 2) {
                channelInputBuffer += userInputChannelNumber;
                channelNumberTimer.start();
                setChannelNumber(channelInputBuffer);
            } else {
                channelInputBuffer += userInputChannelNumber;
                Log.e("TVPlayerSqliteClient", "handleNumberKey userInputChannelNumber:" + channelInputBuffer);
                setChannelNumber(channelInputBuffer);
                try {
                    // Parsing strips leading zeros so the buffer matches channel ids, e.g. "007"
                    // becomes "7"; a buffer that fails to parse is kept as typed.
                    channelInputBuffer = "" + Integer.parseInt(channelInputBuffer);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Requires nowPlayingLineup; typing the playing channel's number clears the buffer
                // and returns without hiding the banner.
                if (channelInputBuffer.equalsIgnoreCase(nowPlayingLineup.getChannelId())) {
                    Log.e("TVPlayerSqliteClient", "handleNumberKey IuserInputChannelNumber == nowPlayingSqliteLineup.getChannel_id()");
                    channelInputBuffer = "";
                    return true;
                }

                applyChannelNumberInput();
            }

            // Every digit that reaches this point switches the active list to channelList3 and
            // hides the banner, recording the digit in the reason.
            activeList = channelList3;
            hideBannerWithReason("numberKey(" + userInputChannelNumber + ")", false);
            return true;
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Calls cancelSessionTimer first, then starts a 30-second timer with 1-second ticks; ticks do
     * nothing and only expiry acts.
     */
    private void startBufferingTimeout() {
        this.cancelSessionTimer();
        this.bufferingTimer = new CountDownTimer(30000L, 1000L) {
            @Override
            public void onFinish() {
                // On expiry playback stops, a status message and trace are recorded, the timeout
                // error is shown, and the data provider, if any, gets the same code and message.
                invokeStopPlayer(TVPlayerSqliteClientNewLineup.this);
                showStatusMessage(TVPlayerSqliteClientNewLineup.this, "tv.player.bufferingTimeout");
                LogReporter.getInstance().trace(TVPlayerSqliteClientNewLineup.this.getContext(), "trace.channel.bufferingTimeout", "traceView.android.tv");
                showErrorFor(TVPlayerSqliteClientNewLineup.this, "網路連線逾時，若時常發生該問題，請至[會員服務]選擇[串流測試]", "ERR0x0005502");
                if(getDataProvider(TVPlayerSqliteClientNewLineup.this) != null) {
                    getDataProvider(TVPlayerSqliteClientNewLineup.this).onValuesSet("ERR0x0005502", "網路連線逾時，若時常發生該問題，請至[會員服務]選擇[串流測試]");
                }

            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        this.bufferingTimer.start();
    }

    /**
     * Posts the update to the handler, so callers on other threads, such as network callbacks, can
     * show errors; the message goes into the EPG title view and the code into the channel name
     * view.
     */
    private void showErrorMessage(final String message, final String errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                resetOverlayState(TVPlayerSqliteClientNewLineup.this);
                triggerE4(TVPlayerSqliteClientNewLineup.this);
                getEpgTitleView(TVPlayerSqliteClientNewLineup.this).setText(message);
                getChannelNameView(TVPlayerSqliteClientNewLineup.this).setText(errorCode);
                getInfoLayout(TVPlayerSqliteClientNewLineup.this).setVisibility(View.VISIBLE);
            }
        });
    }

    static Runnable getTimeoutRunnable(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.timeoutRunnable;
    }

    static ChannelLineup getNowPlayingLineup(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.nowPlayingLineup;
    }

    static void setAutoHideEnabled(TVPlayerSqliteClientNewLineup lineup, boolean enabled) {
        lineup.autoHideEnabled = enabled;
    }

    static void invokeStartBufferingTimeout(TVPlayerSqliteClientNewLineup lineup) {
        lineup.startBufferingTimeout();
    }

    /**
     * DPAD keys follow exactly the same rules as the select key.
     */
    private boolean handleDpadKey(int keyCode, int event, KeyEvent keyEvent) {
        return handleSelectKey(keyCode, event, keyEvent);
    }
}
