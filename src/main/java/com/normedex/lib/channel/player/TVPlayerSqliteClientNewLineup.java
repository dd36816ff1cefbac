package com.normedex.lib.channel.player;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import abr.AbrMonitor;
import ads.AdManager;
import billing.Purchase;
import channellisteners.ChannelAdListener;
import channellisteners.ChannelChangeListener;
import channellisteners.ChannelErrorListener;
import channellisteners.ChannelListListener;
import channellisteners.ChannelLoadListener;
import channellisteners.ChannelPlayListener;
import channellisteners.ChannelStateListener;
import app.channelui.DialogChannelSettingV3;
import com.normedex.lib.channel.ui.view.v2.LineupComponentGroup;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.ad.ima.ImaAdUiContainerForTV;
import com.normedex.lib.data.ad.liad3.ILiadsHandler;
import com.normedex.lib.data.ad.liad3.LiAds3HandlerDebugLogListener;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.channel.object.Program;
import com.normedex.lib.data.ccc.vod.GetURLs;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.listener.OnBufferingListener;
import com.normedex.lib.player.listener.OnCompletionListener;
import com.normedex.lib.player.listener.OnErrorListener;
import com.normedex.lib.player.listener.OnInfoListener;
import com.normedex.lib.player.listener.OnPreparedListener;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.InfoPopup;
import com.normedex.lib.view.LitvButton;
import com.normedex.lib.view.MessageDialog;
import com.loopj.android.image.SmartImageView;
import epg.EpgView;
import vod.favorite.FavoriteStore;
import player.hls.M3u8Parser;
import icons.MenuIcons;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import lineup.ChannelGroup;
import lineup.ChannelLineup;
import lineup.LineupInfo;
import app.logging.LogReporter;
import network.NetworkChecker;
import app.panel.FocusablePanel;
import provider.ChannelProvider;
import tracking.ViewTracker;

public class TVPlayerSqliteClientNewLineup extends RelativeLayout {

    /**
     * Static and not final, so every instance shares one value and a change affects them all.
     */
    private static int retryDelayMs = 500;
    private static final int COLOR_YELLOW = Color.parseColor("#ffc835");
    private static final int COLOR_LIGHT_GRAY = Color.parseColor("#f1f1f1");
    private static final int COLOR_DARK_GRAY = Color.parseColor("#616060");
    private static final int COLOR_ORANGE = Color.parseColor("#ffa800");
    private final String configName;
    private ChannelProvider channelProvider;
    private final boolean enableEpg;
    private final boolean enableAds;
    private final boolean enableFavorites;
    private boolean isFullScreen;
    private ScrollView scrollView;
    private TextView debugTextView;
    private final boolean showDebugInfo;
    private final boolean autoBitrateEnabled;
    private boolean isDataReady;
    private final boolean enableMarquee;
    private final boolean enablePurchase;
    private boolean isLoggedIn;
    private final boolean enableChannelNumberInput;
    private boolean isStarted;
    private final String keyChannelId;
    private final String keyChannelNumber;
    private final String keyCategoryId;
    private final ArrayList decoderNames;
    private final HashMap decoderIdMap;
    private final ArrayList bitrateNames;
    private final HashMap bitrateValueMap;
    private final String keyBitrate;
    private final String keyDecoder;
    private final int minBitrate;
    private final int maxBitrate;
    private final ArrayList aspectNames;
    private final HashMap aspectValueMap;
    private final String keyAspect;
    private final String keyQuality;
    private final String keySubtitle;
    private final String keyAudio;
    private final String keyFavorite;
    private final int aspectAuto;
    private final int aspectFit;
    private final int aspectFill;
    private final int aspectStretch;
    private final int aspectOriginal;
    private final ArrayList speedNames;
    private final HashMap speedValueMap;
    private String currentContentId;
    private final String projectNumber;
    private final Handler handler;
    private ImageView logoImage;
    private TextView titleText;
    private LineupComponentGroup lineupGroup;
    private FocusablePanel channelListView;
    private FocusablePanel categoryListView;
    private FocusablePanel programListView;
    private EpgView epgView;
    private TextView messageText;
    private ProgressBar loadingBar;
    private TextView durationView;
    private RelativeLayout playerContainer;
    private MultiPlayer player;
    private LinearLayout infoLayout;
    private TextView channelNameView;
    private TextView epgTitleView;
    private ImageView channelLogoView;
    private RelativeLayout adContainer;
    private ImaAdUiContainerForTV imaAdContainer;
    private ILiadsHandler adsHandler;
    private AdManager adManager;
    private Purchase purchase;
    private LitvButton actionButton;
    private TextView channelNumberView;
    private HorizontalScrollView channelScrollView;
    private SmartImageView bannerImage;
    private TextView bannerText;
    private DialogChannelSettingV3 decoderMenu;
    private MessageDialog alertDialog;
    private Dialog blockDialog;
    private InfoPopup infoPopup;
    private final int hideDelayMs;
    private final int bannerDelayMs;
    private final int infoDelayMs;
    private final int listDelayMs;
    private final int inputDelayMs;
    private int retryCount;
    private final int maxRetryCount;
    private final int retryIntervalMs;
    private int focusIndex;
    private final int pageSize;
    private final int preloadCount;
    private final int maxChannelCount;
    private String lastChannelNumber;
    private int currentPosition;
    private boolean isBuffering;
    private boolean isPaused;
    private int bufferingCount;
    private ChannelPlayListener playListener;
    private ChannelStateListener stateListener;
    private ChannelChangeListener changeListener;
    private ChannelListListener listListener;
    private OnErrorListener playerErrorListener;
    private ChannelLoadListener loadListener;
    private ChannelErrorListener errorListener;
    private ChannelAdListener adListener;
    private Account account;
    private ChannelGroup channelList;
    private ChannelGroup allChannelList;
    private ChannelLineup currentChannel;
    private ChannelGroup favoriteGroup;
    private ChannelLineup lastChannel;
    private ChannelLineup pendingChannel;
    private ChannelLineup previewChannel;
    private Program currentProgram;
    private int channelIndex;
    private int lastFocusIndex;
    private ArrayList savedChannelList;
    private String currentCategoryId;
    private ChannelGroup activeChannelList;
    private String currentCategoryTitle;
    private ArrayList allLineups;
    private ArrayList categoryItems;
    private ArrayList favoriteList;
    private ArrayList historyList;
    private CountDownTimer hideTimer;
    private LineupInfo lineupInfo;
    private ArrayList channelGroups;
    private final HashMap channelGroupMap;
    public Map categoryMap;
    private int selectedCategoryIndex;
    private boolean isListShown;
    private boolean isBannerShown;
    private CountDownTimer bannerTimer;
    private CountDownTimer channelNumberTimer;
    private String inputChannelNumber;
    private int inputLength;
    private boolean isInputMode;
    private String lastErrorCode;
    private boolean isErrorShown;
    private final int inputTimeoutMs;
    private final int bannerTimeoutMs;
    private final int listTimeoutMs;
    private CountDownTimer continueStreamTimer;
    private int continueStreamRetries;
    private int countdownSeconds;
    private final int maxStreamRetries;
    private long lastEnterTime;
    private final long loadingTimeoutMs;
    private String streamUrl;
    private String assetId;
    private int bitrateIndex;
    private final String deviceType;
    private String mediaType;
    private String contentType;
    private String programId;
    private long playStartTime;
    private long playEndTime;
    private double bufferedRatio;
    private double playbackRate;
    private double positionRatio;
    private long bufferStartTime;
    private long bufferEndTime;
    private long lastCheckTime;
    private boolean isReloading;
    private final boolean enableAutoPlay;
    private final boolean enableSeek;
    private AbrMonitor abrMonitor;
    private boolean isAutoBitrate;
    private Executor executor;
    private M3u8Parser m3u8Parser;
    private String lastContentId;
    private String lastStreamUrl;
    private IntentPurchaseListener intentPurchaseListener;
    private boolean isPurchaseShown;
    private boolean isBlocked;
    private GetURLs urlProvider;
    private final ViewTracker viewTracker;
    private final boolean enableTracking;
    private FavoriteStore favoriteStore;
    private final NetworkChecker networkChecker;
    private final DataCallback accountCallback;
    private ChannelInfo channelInfo;
    private LiAds3HandlerDebugLogListener adsDebugListener;
    long adStartTime;
    private String adId;
    private String adTitle;
    private String adUrl;
    private final ILiadsHandler.OnAdEventListener adEventListener;
    int adIndex;
    private String[] adInsertionPoints;
    private final DataCallback urlCallback;
    private final OnPreparedListener preparedListener;
    private long prepareTime;
    private final MultiPlayer.PositionChangeListener positionChangeListener;
    private final MultiPlayer.SeekToListener seekToListener;
    private final OnInfoListener infoListener;
    private final OnErrorListener errorCallback;
    private final Runnable checkNetworkTask;
    private ObjectAnimator bannerAnimator;
    private final String marqueeKey;
    private final String marqueeTextKey;
    private final String marqueeSpeedKey;
    private final String marqueeRepeatKey;
    private final int marqueeRepeatDefault;
    private int marqueeDuration;
    private Animator.AnimatorListener animListener;
    private Boolean isChannelCloseTime;
    private Boolean isMarqueeEnabled;
    private final OnBufferingListener bufferingListener;
    private final OnCompletionListener completionListener;
    private final View.OnClickListener clickListener;
    private final View.OnClickListener menuClickListener;
    private boolean focusFlag;
    private final View.OnClickListener buttonClickListener;
    private final View.OnFocusChangeListener listFocusListener;
    private final View.OnFocusChangeListener buttonFocusListener;
    private final View.OnFocusChangeListener itemFocusListener;
    private final LineupTask lineupTask;
    private ArrayList pendingChannels;
    private final Runnable hideInfoRunnable;
    private final FocusablePanel.OnRefreshViewListener refreshViewListener;
    private final Runnable hideBannerRunnable;
    private final Runnable hideBlockRunnable;
    private final DataCallback channelDataCallback;
    private final Runnable loadingRunnable;
    private boolean isAdPlaying;
    private boolean isAdPending;
    private int adPodIndex;
    private int adPodCount;
    private String adPodId;
    private String adBreakId;
    private String adSystem;
    private String adTagUrl;
    private boolean adsConfigured;
    private boolean isPendingSwitch;
    private long adsLoadTime;
    private final Runnable autoHideTask;
    private final Runnable updateTimeRunnable;
    private final Runnable bufferingEndTask;
    private boolean isHidden;
    private final CountDownTimer idleTimer;
    private boolean isIdle;
    private int idleCount;
    private final Runnable idleTask;
    private boolean seekMode;
    private int seekPosition;
    private int seekStep;
    private boolean isSeeking;
    private boolean configError;
    private long lastOpenTimeMs;
    private final String openTimeKey;
    private final String closeTimeKey;
    boolean debugEnabled;
    public String statusLabel;
    public String statusValue;

    public TVPlayerSqliteClientNewLineup(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, "TW00100", "");
    }

    private DialogChannelSettingV3.OptionGroup buildDecoderMenu() {
        DialogChannelSettingV3.OptionGroup optionGroup = new DialogChannelSettingV3.OptionGroup();
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        // The label list and the id list are built in the same order. This lets an index into the
        // id list also pick the label from decoderNames.
        for (String str : (ArrayList<String>) this.decoderNames) {
            DialogChannelSettingV3.OptionItem optionItem = new DialogChannelSettingV3.OptionItem();
            optionItem.setValue("changeDecoder");
            optionItem.setLabel(str);
            // Marks the item whose decoder id equals the default for this menu. Every name in
            // decoderNames must have an entry in decoderIdMap, or the unboxing here fails.
            if (((Integer) this.decoderIdMap.get(str)).intValue() == getDefaultDecoderForMenu()) {
                optionItem.setTipTextVisible(true);
            }
            arrayList.add(optionItem);
            arrayList2.add((Integer) this.decoderIdMap.get(str));
        }
        // If the player's current decoder is not among the mapped ids, indexOf gives -1 and the
        // get below throws. The player must also already exist.
        int indexOf = arrayList2.indexOf(Integer.valueOf(this.player.getDecoder()));
        optionGroup.setIndicatorIcon(MenuIcons.decoderIcon);
        optionGroup.setTitle("選擇播放器");
        optionGroup.setItemsAndSelect(arrayList, (String) this.decoderNames.get(indexOf));
        return optionGroup;
    }

    private void dismissAllDialogs() {
        // Each dialog is dismissed only if showing, but all three references are cleared either
        // way. The show methods therefore always build fresh instances.
        Dialog dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismissDialog();
        }
        Dialog dialog2 = this.blockDialog;
        if (dialog2 != null && dialog2.isShowing()) {
            this.blockDialog.dismiss();
        }
        Dialog dialog3 = this.decoderMenu;
        if (dialog3 != null && dialog3.isShowing()) {
            this.decoderMenu.dismiss();
        }
        this.decoderMenu = null;
        this.blockDialog = null;
        this.alertDialog = null;
    }

    private void restoreChannelList() {
        ArrayList arrayList = this.savedChannelList;
        // Does nothing when no list was saved. Otherwise it puts back the saved category data and
        // both selections, and points the channel lists back at the full channel group.
        if (arrayList != null && !arrayList.isEmpty()) {
            this.categoryListView.restoreSelection(this.channelIndex);
            this.categoryListView.setDataList(this.savedChannelList);
            FocusablePanel focusablePanel = this.categoryListView;
            focusablePanel.setTitle(focusablePanel.getLastSelectedTitle());
            this.channelListView.restoreSelection(this.lastFocusIndex);
            this.channelList = this.allChannelList;
            this.activeChannelList = this.allChannelList;
            // Links focus both ways: left from the category panel goes to the channel panel's last
            // focused view, and right from the channel panel comes back.
            this.categoryListView.setLeftFocusViewId(this.channelListView.getLastedFocusViewId());
            this.channelListView.setRightFocusViewId(this.categoryListView.getLastedFocusViewId());
            Log.debug("TVPlayerSqliteClient", "restoreChannelListWhenListIsHideWithoutChangeChannel: " + this.savedChannelList.size());
        }
    }

    private void handleAccountError() {
        MultiPlayer multiPlayer = this.player;
        if (multiPlayer != null) {
            // The player is stopped only if it is playing. The error message is shown in every
            // case, even with no player.
            if (multiPlayer.isPlayingNow()) {
                stopPlayer();
                Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient isPlaying is true ");
            } else {
                Log.warn("TVPlayerSqliteClient", "TVPlayerSqliteClient isPlaying is false ");
            }
        }
        showNetworkError("帳戶資訊異常，請重新登入", "42000026");
    }

    private void hideChannelInfo() {
        // Posted through the handler so the view changes run on the handler's thread rather than
        // the caller's. 8 is View.GONE.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                getLogoImageView(TVPlayerSqliteClientNewLineup.this).setVisibility(8);
                getEpgTitleView(TVPlayerSqliteClientNewLineup.this).setText("");
                getChannelNameView(TVPlayerSqliteClientNewLineup.this).setText("");
                getInfoLayout(TVPlayerSqliteClientNewLineup.this).setVisibility(8);
            }
        });
    }

    private void showFavoriteLimitDialog() {
        // Closes any other dialog first so only this one is on screen.
        dismissAllDialogs();
        this.alertDialog = new MessageDialog(getContext(), null);
        this.alertDialog.setTitle("已達收藏數量上限");
        this.alertDialog.setContentText("你可以在「我的收藏」清單中編輯清單");
        // Not cancelable, so back cannot close it and one of the two buttons must be used.
        this.alertDialog.setCancelable(false);
        this.alertDialog.setFirstButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFavoriteDialog(TVPlayerSqliteClientNewLineup.this);
            }
        });
        this.alertDialog.setSecondButton("編輯我的收藏", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFavoriteDialog(TVPlayerSqliteClientNewLineup.this);
                Intent intent = new Intent();
                intent.setData(Uri.parse("app://tv.example/app/tv?view=favorite"));
                // FLAG_ACTIVITY_NEW_TASK, needed because getContext() may not be an Activity.
                intent.setFlags(268435456);
                getContext().startActivity(intent);
            }
        });
        this.alertDialog.show();
        this.alertDialog.requestButtonFocus(1);
    }

    // Converts a Chinese numeral string into an int; the result starts from -1.
    private static int parseChineseNumber(String str) {
        // No character for zero is listed, so a zero digit is skipped and "一百零五" reads the same as
        // "一百五". Unlisted characters are ignored, but a final unlisted character still triggers
        // the closing add.
        char[] digitChars = {'一', '二', '三', '四', '五', '六', '七', '八', '九'};
        // Only these five unit characters are recognised. Each one multiplies the pending section
        // rather than the running total, so "二十万" becomes 2×10×10000 in one section.
        char[] unitChars = {'十', '百', '千', '万', '亿'};
        // Starting at -1 makes every result one less than the numeral's value, e.g. "二十三" returns
        // 22. An empty string never enters the loop and returns -1.
        int result = -1;
        int unitCount = 0;
        int current = 1;
        for (int index = 0; index < str.length(); index++) {
            char charAt = str.charAt(index);
            boolean isDigit = false;
            for (int digitIndex = 0; digitIndex < digitChars.length; digitIndex++) {
                if (charAt == digitChars[digitIndex]) {
                    // A digit after one or more units closes the previous section. Its value is
                    // added to the result before the new digit starts a fresh section. Example for
                    // "一百二十": the result becomes -1+100 = 99 and the section restarts at 2.
                    if (unitCount != 0) {
                        result += current;
                        unitCount = 0;
                    }
                    current = digitIndex + 1;
                    isDigit = true;
                    break;
                }
            }
            if (!isDigit) {
                for (int unitIndex = 0; unitIndex < unitChars.length; unitIndex++) {
                    if (charAt == unitChars[unitIndex]) {
                        if (unitIndex == 0) {
                            // Multiplication is not range-checked, so a section past int range
                            // (e.g. "三十亿" = 3×10×100000000) wraps silently.
                            current *= 10;
                        } else if (unitIndex == 1) {
                            current *= 100;
                        } else if (unitIndex == 2) {
                            current *= 1000;
                        } else if (unitIndex == 3) {
                            current *= 10000;
                        } else if (unitIndex == 4) {
                            current *= 100000000;
                        }
                        unitCount++;
                    }
                }
            }
            // The last character flushes whatever section is pending. Without this, "二十三" would
            // stop at 19 and the trailing 3 would be lost.
            if (index == str.length() - 1) {
                result += current;
            }
        }
        return result;
    }

    private void stopMarquee() {
        ObjectAnimator objectAnimator = this.bannerAnimator;
        if (objectAnimator != null) {
            // cancel() still delivers the cancel and end callbacks to animListener. Listeners are
            // removed only afterwards.
            if (objectAnimator.isRunning()) {
                this.bannerAnimator.cancel();
            }
            this.bannerAnimator.removeAllListeners();
            this.bannerAnimator = null;
        }
        this.channelNumberView.setText("");
        // INVISIBLE (4) keeps the view's layout space, unlike the GONE (8) used elsewhere.
        this.channelNumberView.setVisibility(4);
    }

    private void startMarquee(int repeatCount) {
        int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
        // Requires channelScrollView to already hold a laid-out child. Before layout its width is
        // 0, so the screen width is used.
        int width = this.channelScrollView.getChildAt(0).getWidth();
        if (width < widthPixels) {
            width = widthPixels;
        }
        // The view slides from the right screen edge to minus the content width, which is never
        // less than the screen width. Example: screen 1920, content 3000 gives 1920 to -3000, so
        // 4920 px in 32 s, about 154 px/s. Content 800 gives 1920 to -1920.
        this.bannerAnimator = ObjectAnimator.ofFloat(this.channelNumberView, "translationX", widthPixels, -width);
        this.bannerAnimator.addListener(this.animListener);
        this.bannerAnimator.setInterpolator(new LinearInterpolator());
        // A negative duration falls back to 32000 ms. Zero is kept as it is.
        if (this.marqueeDuration < 0) {
            this.marqueeDuration = 32000;
        }
        // The count goes straight to the animator, so ValueAnimator.INFINITE (-1) loops until
        // stopMarquee cancels it.
        this.bannerAnimator.setRepeatCount(repeatCount);
        this.bannerAnimator.setDuration((long) this.marqueeDuration);
        this.bannerAnimator.start();
    }

    private void cancelHideTimer() {
        CountDownTimer countDownTimer = this.hideTimer;
        // Safe to call when no timer exists. The field is always left null.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.hideTimer = null;
    }

    private void hideScrollView() {
        this.scrollView.setVisibility(8);
    }

    private int findChannelNumberByContentId(String ContentId) {
        Log.debug("TVPlayerSqliteClient", "searchChannelNumberByContentId ContentId:" + ContentId);
        ArrayList lineups = this.allLineups;
        int channelNumber = -1;
        if (lineups != null) {
            // There is no break, so when several lineups share a content id the last one wins. The
            // match ignores case.
            for (ChannelLineup next : (ArrayList<ChannelLineup>) lineups) {
                if (next.getContentId().equalsIgnoreCase(ContentId)) {
                    try {
                        // If the channel number is not numeric, the failure is only printed and
                        // the result keeps its previous value, which is -1 when nothing parsed
                        // yet.
                        channelNumber = Integer.parseInt(next.getChannelNumber());
                        Log.debug("TVPlayerSqliteClient", "searchChannelNumberByContentId output:" + channelNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return channelNumber;
    }

    private void hideLoadingViews() {
        this.logoImage.setVisibility(8);
        // Removes any pending loadingRunnable so it cannot act on the loading views after they are
        // hidden here.
        this.handler.removeCallbacks(this.loadingRunnable);
        this.loadingBar.setVisibility(8);
        this.durationView.setVisibility(8);
    }

    /**
     * Returns the position inside the given list, not the channel number. It returns null for an
     * empty list, for a blank or literal "null" target, and when nothing matches.
     */
    private Integer searchChannelByNumber(ArrayList arrayList, String str) {
        if (arrayList == null || arrayList.isEmpty()) {
            Log.warn("TVPlayerSqliteClient", "TVPlayerSqliteClient search fail lineups is " + arrayList);
            return null;
        } else if (str == null || str.equalsIgnoreCase("") || str.equalsIgnoreCase("null")) {
            Log.warn("TVPlayerSqliteClient", "TVPlayerSqliteClient search fail target channelNumber is " + str);
            return null;
        } else {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                // The first entry whose number matches ignoring case is taken.
                if (((ChannelLineup) arrayList.get(i)).getChannelNumber().equalsIgnoreCase(str)) {
                    Log.info("TVPlayerSqliteClient", "TVPlayerSqliteClient searched channelNumber : " + str + ", index : " + i);
                    return Integer.valueOf(i);
                }
            }
            return null;
        }
    }

    private void initPlayer(Context context) {
        Log.info("TVPlayerSqliteClient", "TVPlayerSqliteClient init (" + context + ")");
        setKeepScreenOn(true);
        // One worker thread, so submitted tasks run one at a time in submission order.
        this.executor = Executors.newFixedThreadPool(1);
        this.m3u8Parser = new M3u8Parser("user_set_last_bitrate_for_channel");
        // Forced fake resolution follows the auto-bitrate setting.
        this.m3u8Parser.setForceFakeResolution(this.autoBitrateEnabled);
        this.abrMonitor = new AbrMonitor();
        initViews(context);
        loadProjectConfig();
        this.categoryItems = new ArrayList();
        ensureNetworkInit();
        // Loading starts last, after the parser, ABR monitor, views, config and category list
        // exist.
        checkNetworkToLoadData();
    }

    private void sendChannelCategoryClick(String title, String group_id) {
        // Analytics failures are caught and only printed, so a reporting error never breaks the
        // category click.
        try {
            Log.debug("TVPlayerSqliteClient", "sendFirebaseChannelCategoryClick: " + title + ", " + group_id);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("group_id", group_id);
            LogReporter.getInstance().logFirebaseEvent(getContext(), "Channel_category_click", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain holder with public mutable fields. favorite is a boxed Boolean and may be null.
     */
    public static class ChannelInfo {
        public String name;
        public String assetId;
        public Boolean favorite;
        public String deviceId;
        public long timestamp;

        public ChannelInfo(String serialNumber, String name, String assetId, Boolean favorite, String deviceId, long timestamp) {
            this.name = name;
            this.assetId = assetId;
            this.favorite = favorite;
            this.deviceId = deviceId;
            this.timestamp = timestamp;
        }
    }

    public interface IntentPurchaseListener {
        void onIntentPurchase(String str);
    }
}
