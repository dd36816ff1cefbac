package com.normedex.lib.channel.player;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.media.AudioManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import abr.AbrMonitor;
import ad.AdUrlBuilder;
import ad.player.MediaPlayerControl;
import ad.url.AdUrlsReplaceUtils;
import ad.url.AdUrlsReplacer;
import adid.AdIdUtils;
import ads.pal.PalNonceProvider;
import app.adreport.AdTracker;
import app.adreport.AdTrackerImpl;
import app.adreport.DebugReportApi;
import app.adreport.ReportDebugApiImpl;
import app.cable.purchase.CableCardInfoHandler;
import app.cable.purchase.NcdCablePurchaseHandler;
import app.cachecheck.CacheChecker;
import app.channelui.ChannelSettingDialog;
import app.channelui.DialogChannelSettingV3;
import app.config.AppPreferences;
import app.config.BuildInfo;
import app.config2.AccountServiceDataParser;
import app.config2.CccDataHandler;
import app.config2.ChannelDataProvider;
import app.config2.DataObject;
import app.config2.LoadHandler;
import app.config2.NoAuthUrlDeployer;
import app.config2.ProgramHelper;
import app.config2.ProjectConfigHandler;
import app.config2.PuidHandler;
import app.connection.ConnectionListener;
import app.data.text.JsonTextData;
import app.device2.DeviceIdentity;
import app.epg.EpgData;
import app.error.ServiceError;
import app.input.EventReporter;
import app.input.KeyEventListener;
import app.input.StateChecker;
import app.input.StringPairListener;
import app.lineup.ProgramProgressPanel;
import app.logging.LogReporter;
import app.mac.MacAddressUtils;
import app.model.AppInfo;
import app.model.ChannelItem;
import app.net2.ApiConnection;
import app.network.NetworkHandler;
import app.panel.FocusablePanel;
import app.pelmevik.PelmeVik;
import app.tbcdmg.TbcDmgCablePurchaseHandler;
import app.tbcdmg.TbcDmgInfoHandler;
import app.tip.TipAccountStatusHandler;
import app.tip.TipCablePurchaseHandler;
import cable.CableSubscriptionHandler;
import cardinfo.CardInfoHandler;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;
import com.normedex.lib.channel.ui.view.item.LineupSingleListItemView;
import com.normedex.lib.channel.ui.view.v2.LineupComponentGroup;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.account.object.BuyOrNotMessageEntity;
import com.normedex.lib.data.ad.ima.ImaAdUiContainerForTV;
import com.normedex.lib.data.ad.liad3.HouseAdCheckHandler;
import com.normedex.lib.data.ad.liad3.ILiadsHandler;
import com.normedex.lib.data.ad.liad3.LiAds3Handler;
import com.normedex.lib.data.ad.liad3.LiAds3HandlerDebugLogListener;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.data.ad.liad3.obj.LiAds3DTO;
import com.normedex.lib.data.ad.liad3.obj.LiAdsAdScheduledTime;
import com.normedex.lib.data.bandott.BandottUserInfo;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.channel.GetLineup;
import com.normedex.lib.data.ccc.channel.object.Program;
import com.normedex.lib.data.ccc.vod.ContinueStreaming;
import com.normedex.lib.data.ccc.vod.GetURLs;
import com.normedex.lib.data.ccc.vod.GetURLsNoAuth;
import com.normedex.lib.data.ccc.vod.object.BsmPkgCategory;
import com.normedex.lib.data.ccc.vod.object.NotLogin;
import com.normedex.lib.data.ccc.vod.object.PackageInfo;
import com.normedex.lib.data.ccc.vod.object.URLsNoAuth;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.thirdparty.bandott.BandottHandler;
import com.normedex.lib.thirdparty.bandott.TbcBandottCablePurchaseHandler;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.ContractView;
import com.normedex.lib.view.FloatingTipWindow;
import com.normedex.lib.view.LitvButton;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.view.ToastHelper;
import device.compat.DeviceSupportChecker;
import input.AccountEventListener;
import input.BannerChangeListener;
import input.MetaErrorListener;
import kotlin.Unit;
import lineup.Category2;
import lineup.ChannelLineup;
import lineup.EpgEntry;
import lineup.LineupNewComponent;
import org.json.JSONException;
import org.json.JSONObject;
import player.hls.M3u8Parser;
import res.DrawableResIds;
import res.IdResIds;
import res.LineupRes;
import res.ResIds;
import res.ids.LayoutResIds;
import settings.ConfigReader;
import vod.favorite.FavoriteStore;
import vod.favorite.VodLocalFavoriteStore;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Player view that hosts the lineup, category list, channel banners and ad UI, and routes every
 * remote key through dispatchKeyEvent.
 */
public class TVPlayerSqliteClientNewLineup extends RelativeLayout {

    /**
     * Static and not final, so every instance shares one value and a change affects them all.
     */
    private static int retryDelayMs = 500;
    private static final int COLOR_YELLOW = Color.parseColor("#ffc835");
    private static final int COLOR_LIGHT_GRAY = Color.parseColor("#f1f1f1");
    private static final int COLOR_DARK_GRAY = Color.parseColor("#616060");
    private static final int COLOR_ORANGE = Color.parseColor("#ffa800");
    private String configName;
    private boolean enableEpg;
    private boolean enableAds;
    private boolean enableFavorites;
    private boolean isFullScreen;
    private ScrollView scrollView;
    private TextView debugTextView;
    private boolean showDebugInfo;
    private boolean autoBitrateEnabled;
    private boolean isDataReady;
    private boolean enableMarquee;
    private boolean enablePurchase;
    private boolean isLoggedIn;
    private boolean enableChannelNumberInput;
    private boolean isStarted;
    private String keyChannelId;
    private String keyChannelNumber;
    private String keyCategoryId;
    private ArrayList decoderNames;
    private HashMap decoderIdMap;
    private ArrayList bitrateNames;
    private HashMap bitrateValueMap;
    private String keyBitrate;
    private String keyDecoder;
    private int minBitrate;
    private int maxBitrate;
    private ArrayList aspectNames;
    private HashMap aspectValueMap;
    private String keyAspect;
    private String keyQuality;
    private String keySubtitle;
    private String keyAudio;
    private String keyFavorite;
    private int aspectAuto;
    private int aspectFit;
    private int aspectFill;
    private int aspectStretch;
    private int aspectOriginal;
    private ArrayList speedNames;
    private HashMap speedValueMap;
    private String currentContentId;
    private String projectNumber;
    private Handler handler;
    private ImageView logoImage;
    private TextView titleText;
    private LineupComponentGroup lineupGroup;
    private FocusablePanel channelListView;
    private FocusablePanel categoryListView;
    private FocusablePanel programListView;
    private TextView messageText;
    private ProgressBar loadingBar;
    private TextView durationView;
    private RelativeLayout playerContainer;
    private MultiPlayer player;
    private ImageView channelLogoView;
    private RelativeLayout adContainer;
    private ImaAdUiContainerForTV imaAdContainer;
    private ILiadsHandler adsHandler;
    private LitvButton actionButton;
    private TextView channelNumberView;
    private HorizontalScrollView channelScrollView;
    private SmartImageView bannerImage;
    private TextView bannerText;
    private DialogChannelSettingV3 decoderMenu;
    private MessageDialog alertDialog;
    private Dialog blockDialog;
    private int hideDelayMs;
    private int bannerDelayMs;
    private int infoDelayMs;
    private int listDelayMs;
    private int inputDelayMs;
    private int retryCount;
    private int maxRetryCount;
    private int retryIntervalMs;
    private int focusIndex;
    private int pageSize;
    private int preloadCount;
    private int maxChannelCount;
    private String lastChannelNumber;
    private int currentPosition;
    private boolean isBuffering;
    private boolean isPaused;
    private int bufferingCount;
    private PlayerControl.ErrorListener playerErrorListener;
    private Account account;
    private Category2 channelList;
    private Category2 lineupCategory;
    private ChannelLineup currentChannel;
    private Category2 favoriteGroup;
    private ChannelLineup lastChannel;
    private ChannelLineup pendingChannel;
    private ChannelLineup previewChannel;
    private Program currentProgram;
    private int channelIndex;
    private int lastFocusIndex;
    private ArrayList savedChannelList;
    private String currentCategoryId;
    private Category2 activeChannelList;
    private String currentCategoryTitle;
    private ArrayList categoryItems;
    private ArrayList favoriteList;
    private ArrayList historyList;
    private CountDownTimer hideTimer;
    private ChannelLineup lineupInfo;
    private ArrayList channelGroups;
    private HashMap channelGroupMap;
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
    private int inputTimeoutMs;
    private int bannerTimeoutMs;
    private int listTimeoutMs;
    private CountDownTimer continueStreamTimer;
    private int continueStreamRetries;
    private int countdownSeconds;
    private int maxStreamRetries;
    private long lastEnterTime;
    private long loadingTimeoutMs;
    private String streamUrl;
    private String assetId;
    private int bitrateIndex;
    private String deviceType;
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
    private boolean enableAutoPlay;
    private boolean enableSeek;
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
    private boolean enableTracking;
    private FavoriteStore favoriteStore;
    private DataCallback accountCallback;
    private ChannelInfo channelInfo;
    private LiAds3HandlerDebugLogListener adsDebugListener;
    long adStartTime;
    private String adId;
    private String adTitle;
    private String adUrl;
    private ILiadsHandler.OnAdEventListener adEventListener;
    int adIndex;
    private String[] adInsertionPoints;
    private DataCallback urlCallback;
    private PlayerControl.PrepareListener preparedListener;
    private long prepareTime;
    private MultiPlayer.PositionChangeListener positionChangeListener;
    private PlayerControl.InfoListener infoListener;
    private PlayerControl.ErrorListener errorCallback;
    private Runnable checkNetworkTask;
    private ObjectAnimator bannerAnimator;
    private String marqueeKey;
    private String marqueeTextKey;
    private String marqueeSpeedKey;
    private String marqueeRepeatKey;
    private int marqueeRepeatDefault;
    private int marqueeDuration;
    private Animator.AnimatorListener animListener;
    private Boolean isChannelCloseTime;
    private Boolean isMarqueeEnabled;
    private PlayerControl.BufferListener bufferingListener;
    private PlayerControl.CompletionListener completionListener;
    private View.OnClickListener clickListener;
    private View.OnClickListener menuClickListener;
    private boolean focusFlag;
    private View.OnClickListener buttonClickListener;
    private View.OnFocusChangeListener listFocusListener;
    private View.OnFocusChangeListener buttonFocusListener;
    private View.OnFocusChangeListener itemFocusListener;
    private ArrayList pendingChannels;
    private Runnable hideInfoRunnable;
    private FocusablePanel.OnRefreshViewListener refreshViewListener;
    private Runnable hideBannerRunnable;
    private Runnable hideBlockRunnable;
    private DataCallback channelDataCallback;
    private Runnable loadingRunnable;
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
    private Runnable autoHideTask;
    private Runnable updateTimeRunnable;
    private Runnable bufferingEndTask;
    private boolean isHidden;
    private CountDownTimer idleTimer;
    private boolean isIdle;
    private int idleCount;
    private Runnable idleTask;
    private boolean seekMode;
    private int seekPosition;
    private int seekStep;
    private boolean isSeeking;
    private boolean configError;
    private long lastOpenTimeMs;
    private String openTimeKey;
    private String closeTimeKey;
    boolean debugEnabled;
    public String statusLabel;
    public String statusValue;
    private static final String TAG = "TVPlayerSqliteClient";
    private String channelCode3;
    private FavoriteStore mFavoriteStore;
    private boolean abrEnabled;
    private boolean allowPanel;
    private boolean autoHideEnabled;
    private boolean lineupEnabled;
    private boolean bookmarkFeature;
    private ProgramProgressPanel bannerView;
    private TextView channelNumberBanner;
    private int accountState;
    private PlayerControl.InfoListener playerListener2;
    private BannerChangeListener bannerListener;
    private Account m_account = null;
    private ChannelLineup nowPlayingLineup;
    private boolean fourHoursCloseDisabled;
    private boolean isKeyLock;
    private String projectNo;
    private String headendId;
    private boolean isHdEnabled;
    private boolean showBannerImmediately;
    private String[] channelPlaylist;
    private PlayerControl.PrepareListener errorHandler;
    private PlayerControl.FrameListener playbackListener;
    private View.OnClickListener clickListener2;
    private boolean adPlaying;
    private View.OnFocusChangeListener focusListener;
    private Runnable hideBannerTask2;
    private int defaultDecoderForMenu;
    private int defaultDecoderForVod;
    private String defaultBitrate;
    private Runnable deferredTask;
    private boolean keyLockBypass;
    private boolean backKeyToAd;

	public String debugLabel;
	private String logTag;
	private boolean initialized;
	private boolean adsEnabled;
	private boolean epgEnabled;
	private boolean fullScreen;
	private String deviceModel;
	private String appVersion;
	private String swVersion;
	private String serviceId;
	private String productId;
	private String platformName;
	private String clientVersion;
	private TextView blackOverlayView;
	private FocusablePanel detailPanel;
	private RelativeLayout overlayLayout;
	private AdTracker logTool;
	private int bannerWidth;
	private int inputDigitCount;
	private int bannerHeight;
	private int bannerMargin;
	private int maxInputDigits;
	private String lastSelectedCategoryId;
	private int delayCount; // 最後一次在Category List focus的 index
	private String selectedChannelId;
	private ArrayList allChannelList;
	private ArrayList categoryList;
	private ArrayList channelList3;
	private ArrayList activeList;
	public Map packageInfoMap;
	private CountDownTimer autoHideTimer;
	private String channelId;
	private boolean channelListShown;
	private String currentChannelTitle;
	private boolean hidden;
	private int focusOutDelay;
	private int bannerHideDelay;
	private int epgHideDelay;
	private CountDownTimer bufferingTimer;
	private String sqliteCategoryId;
	private long viewStartTime;
	private long channelStartTime;
	private long durationMs;
	private boolean tabletMode;
	private boolean paused;
	private ConnectionListener eventLogger;
	private String adSessionId;
	int playState;
	private DataCallback continueStreamingCallback;
	private long lastKeyTime;
	private MultiPlayer.PositionChangeListener mediaEventListener;
	private Runnable retryRunnable;
	private boolean epgShown;
	private FocusablePanel.OnRefreshViewListener listAdapterListener;
	private boolean seeking;
	private boolean loading;
	private String pendingChannelId;
	private boolean vchChannel;
	private int seekSpeedIndex;
	private Runnable hideControlsRunnable;
	private boolean keyLocked;
	private int lastKeyCode;
	private int keyRepeatCount;
	boolean categoryImpSent;
    private static int defaultDelayMs = 500;
    private static int defaultTextColor;
    private String tagName;
    private boolean allowFocusMove;
    private ArrayList channelNumbers;
    private ArrayList bitrateLabels;
    private String categoryTitle;
    private int maxHeightPx;
    private int batchSize;
    private HashMap channelMap;
    private TextView messageView;
    private int idleTimeoutMs;
    private Category2 currentCategory;
    private Category2 previousCategory;
    private ChannelLineup focusedChannel;
    private int categoryIndex;
    private String reportProjectNumber;
    private int menuKeyType;
    private double bufferTime;
    private double loadTime;
    private boolean isPlayerReady;
    private String channelCode;
    private Boolean buyConfirmed;
    private Boolean buyPending;
    private boolean dataLoading;
    private Runnable hideBannerTask;
    private int adCount;
    private String pendingChannelNumber;
    private String pendingChapterGuid;
    private long lastEventTime;
    private String analyticsTag;
    boolean bannerOnScreen;
    public String debugTag;
    private static int dimTextColor;
    private static int ACCENT_COLOR2;
    private TextView titleView;
    private String bannerColor;
    private LinearLayout bottomInfoLayout;
    private TextView channelNameText;
    private TextView errorText;
    private ImageView posterView;
    private SmartImageView accessDeniedImage;
    private StringPairListener bufferingTimeoutListener;
    private AccountEventListener accountListener;
    private KeyEventListener backKeyListener;
    private ArrayList channelList2;
    private String categoryName;
    private String channelInputBuffer;
    private boolean hideTimerActive;
    private int playMode;
    private String accountToken;
    private boolean isAutoPlay;
    private String analyticsKey;
    private String accountKey;
    private String deepLinkPrefix;
    private String cacheKey;
    private int selectedPosition;
    private Animator.AnimatorListener animatorListener;
    private boolean forceVideoProgress;
    private View.OnClickListener clickListener3;
    private ArrayList pendingItems;
    private DataCallback dataCallback;
    private boolean isFirstLoad;
    private boolean isReleased;
    public String currentChannelId;
    public String currentChannelType;
    private static final int ACCENT_COLOR = Color.parseColor("#ffc835");
    private String tag;
    private boolean debugMode;
    private boolean isActive;
    private HashMap channelIndexMap;
    private String customClientId;
    private boolean keepCurrentVodProgram;
    private Category2 selectedCategory;
    private Category2 focusedCategory;
    private Program nowEpgProgram;
    private int previousChannelIndex;
    private ArrayList playingDataList;
    private String playingTitle;
    private Category2 playingCategory;
    private CountDownTimer epgCountDownTimer;
    private EpgEntry nowPlayingEpg;
    private String clientId;
    private long lastPlayTime;
    private long lastBufferTime;
    private double channelChangeStartTime;
    private boolean isAdEnabled;
    private boolean isFirstPlay;
    private String previousChannelNo;
    private DataCallback getUrlsCallback;
    private String pendingMessage;
    int urlIndex;
    private String[] backupUrls;
    private PlayerControl.CompletionListener onPreparedListener;
    private MultiPlayer.OnPositionChangeListener onPositionChangeListener;
    private MultiPlayer.OnSeekToPositionListener onSeekToPositionListener;
    private PlayerControl.ErrorListener onInfoListener;
    private PlayerControl.InfoListener onErrorListener;
    private Runnable channelChangeRunnable;
    private Boolean isVodChannelForceReloadChannelWhenPlayerOnCompletion;
    private Boolean isVodChannelWhenChannelChangeToContinue;
    private PlayerControl.PrepareListener onCompletionListener;
    private PlayerControl.FrameListener onVideoSizeChangedListener;
    private View.OnClickListener primaryClickListener;
    private View.OnClickListener secondaryClickListener;
    private Runnable updateRunnable;
    private String clientForceRequestChannelEpgIndex;
    private String clientForceRequestChannelEpgContentId;
    private boolean isClientForceRequestChannelEpg;
    private Runnable marqueeRunnable;
    private int focusPosition;
    private String playerTag;
    boolean channelChangeReported;
    private FavoriteStore adHandler;
    private boolean isChannelListShown;
    private ArrayList channelIdList;
    private AdUrlsReplacer adUrlsUtils;
    private TextView dialogTextView;
    private int lastSelectedIndex;
    private int changeCount;
    private CountDownTimer inputTicker;
    private Category2 lastLineup;
    private ChannelLineup pendingLineup;
    private ChannelLineup completedLineup;
    private boolean hideBanner;
    private long startTime;
    private double positionY;
    private long lastAnimationEndTime;
    private boolean isDebugMode;
    private String bitrateKey;
    private PalNonceProvider adTracker;
    private View.OnFocusChangeListener categoryFocusListener;
    private Runnable delayedRunnable;
    private boolean keyHandled;
    private boolean focusLocked;
    private boolean isCableMode;
    private boolean isFavorite;
    private boolean active;
    private String accountIdKey;
    private String assetIdKey;
    private String channelIdKey;
    private String projectIdKey;
    private ArrayList favoriteChannelList;
    private String sessionId;
    private int maxRetryCount2;
    private boolean isPausedMode;
    private ViewPositionTask focusAdapter;
    private ArrayList history;
    private boolean adsPending;
    private long lastAdTime2;
    private boolean favoriteEnabled;
    private int layoutMode;
    private EpgEntry channelDetail;
    private ArrayList epgList;
    private boolean destroyed;
    private String statusText;
    private long lastAdTime;
    private boolean adsEnabled2;
    private ConnectionListener connectionListener;
    int pendingCallCount;
    private Runnable dataFetchWorker;
    private FocusablePanel.OnPanelListener panelListener;
    private Runnable recheckTask;
    private Runnable timeoutRunnable;
    private boolean seekModeEnabled;
    private String sessionKey;
    private HashMap bitrateIds;
    private String lineupKey;
    private StateChecker bitrateConfig;
    private int playCount;
    private int maxRecheckInterval;
    private MediaPlayerControl adSettings;
    private boolean enableDebug;
    private Runnable refreshRunnable;
    private boolean tmsCountdown;
    private boolean midrollEnabled;
    private boolean prerollEnabled;
    private TextView debugText;
    private boolean cdnSwitchEnabled;
    private boolean bannerModeEnabled;
    private boolean decoderSwitchEnabled;
    private boolean engineerModeEnabled;
    private HashMap decoderMap;
    private ArrayList cdnKeys;
    private String lastProgramId;
    private String locale;
    private int maxCacheMs;
    private MessageDialog messageDialog;
    private int defaultDisplayMode;
    private int updateWidth;
    private int connectState;
    private EventReporter eventReporter;
    private MetaErrorListener adConfig;
    private StateChecker stateChecker;
    private StringPairListener stringPairListener;
    private boolean isPlayerPaused;
    private int keyRepeatInterval;
    private String channelListKey;
    private String pendingImageUrl;
    private boolean isChannelChanged;
    private MediaPlayerControl mediaPlayerControl;
    private IntentPurchaseListener purchaseListener;
    private LiAds3HandlerDebugLogListener handlerDebugLogListener;
    int connectionState;
    private String analyticsId;
    private PlayerControl.PrepareListener prepareListener;
    private PlayerControl.FrameListener frameListener;
    private boolean textFlag;
    private int state6Count;
    private String currentChannelName;
    private boolean optionEnabled;
    private boolean secondaryOptionEnabled;
    private boolean lineupOptionEnabled;
    private boolean playerOptionEnabled;
    private boolean stateFlag;
    private boolean displayOptionEnabled;
    private ArrayList optionLabels;
    private HashMap optionValues;
    private StringPairListener pairListener;
    private HashMap channelCache;
    public Map lineupMap;
    private String lastChannelId2;
    private double lastBitrate;
    private DataCallback dataCallback2;
    long cachedBookmarkPosition;
    private String adPosition;
    private String lastChannelGroup;
    private long lastSwitchTime;
    private Runnable endRunnable;
    private boolean hideTimerPaused;
    private boolean isReconnecting;
    private int reconnectAttempts;
    private Runnable endRunnable2;
    private boolean focusUpDownFirstHandle;
    public String lineupTitle;
    private static final String VOD_CHANNEL_TYPE = "vod-channel";
    private static final String PO_CHANNEL_TYPE = "playout-channel";
    private boolean initFlag;
    private boolean featureFlag;
    private boolean optionFlag;
    private boolean modeFlag;
    private boolean settingFlag;
    private String accountIdForLog;
    private ContractView contractView;
    private boolean errorOccurred;
    private EventReporter networkConfig;
    private String selectedValue;
    private ArrayList playoutAdSchedule;
    private int errorCount;
    private double speedFactor;
    private boolean useLegacyMode;
    private PlayerControl.CompletionListener playerListener;
    private Runnable positionCheckRunnable;
    private Runnable bannerHideRunnable;
    private boolean bannerVisible;
    private boolean menuVisible;

    public TVPlayerSqliteClientNewLineup(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, "TW00100", "");
    }

    public TVPlayerSqliteClientNewLineup(Context context, AttributeSet attributeSet, String headendId, String categoryId) {
        super(context, attributeSet);
        this.handler = new Handler(Looper.getMainLooper());
        this.headendId = headendId;
        this.currentCategoryId = categoryId;
        this.channelInputBuffer = "";
        this.pendingChannelNumber = "";
        this.clientForceRequestChannelEpgIndex = "";
        this.clientForceRequestChannelEpgContentId = "";
        this.projectNumber = "";
        this.reportProjectNumber = "";
        this.channelCode = "";
        this.projectNo = "";
        this.channelId = "";
        // Decoder menu labels and the decoder ids MultiPlayer takes.
        this.decoderNames = new ArrayList(Arrays.asList("系統播放器", "軟體播放器1", "軟體播放器2", "軟體播放器3"));
        this.decoderIdMap = new HashMap();
        this.decoderIdMap.put("系統播放器", 1);
        this.decoderIdMap.put("軟體播放器1", 2);
        this.decoderIdMap.put("軟體播放器2", 4);
        this.decoderIdMap.put("軟體播放器3", 6);
        // Banner display modes as AbrMonitor stores them: 0 shows the panel, 1 hides it.
        this.channelNumbers = new ArrayList(Arrays.asList("顯示", "隱藏"));
        this.channelIndexMap = new HashMap();
        this.channelIndexMap.put("顯示", 0);
        this.channelIndexMap.put("隱藏", 1);
        // Signal sources: labels, and the ids sent as ForceEdge.
        this.bitrateLabels = AppPreferences.sourceLabels;
        this.bitrateIds = AppPreferences.sourceIdsByLabel;
        this.cdnKeys = AppPreferences.sourceLabels;
        this.customClientId = AppPreferences.getCdnSourceForChannel(context);
        this.focusAdapter = new AnchoredPopup(this);
        // Two typed digits wait this long for a third before they are applied.
        this.channelNumberTimer = new CountDownTimer(2000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                applyChannelNumberInput();
            }
        };
        this.endRunnable = () -> changeChannel(true);
        this.hideBannerTask2 = () -> hideBannerWithReason("hideBannerTask", false);
        this.deferredTask = () -> {
            lineupGroup.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            hideChannelBanner();
        };
        this.hideControlsRunnable = this.deferredTask;
        this.hideInfoRunnable = this::hideChannelInfo;
        this.loadingRunnable = () -> loadingBar.setVisibility(View.VISIBLE);
        this.getUrlsCallback = new DataCallback() {
            @Override
            public void Success(DataObject response) {
                if (response instanceof GetURLsNoAuth) {
                    setVideoURLs((GetURLsNoAuth) response);
                } else if (response instanceof GetURLs) {
                    handleContinueStreamingAfterGetURLs(nowPlayingLineup.getContentId(), assetId, lastCheckTime, (GetURLs) response);
                }
            }

            @Override
            public void Fail(ServiceError error) {
                hideLoadingViews();
                // 42000075: the account does not hold the channel's package, so the lock (RIGHT buys) shows.
                if ("42000075".equalsIgnoreCase(error.getCode())) {
                    showAccessDenied();
                } else {
                    showErrorMessage(error.getMessage(), error.getCode());
                }
            }
        };
        // Player callbacks, in the PlayerControl types MultiPlayer takes.
        this.onPreparedListener = (mp, status) -> {
            hideLoadingViews();
            setChannelBannerVisible("onPreparedListener");
            sendPlayerLog("tv.OnPrepared");
            restartFourHourTimer();
            scheduleDelayedTask(true, "onPreparedListener");
        };
        this.onCompletionListener = (mp, status) -> onPlaybackCompletion();
        this.onErrorListener = (mediaType, what, extra) -> {
            if (this.channelInfo != null) {
                playNextUrl();
            } else {
                showErrorMessage("頻道訊號異常，請稍候再試", "ERR0x0005509");
            }
            return true;
        };
        // 701 and 702 are MediaPlayer.MEDIA_INFO_BUFFERING_START and _END.
        this.onInfoListener = (mediaType, what, extra) -> {
            if (what == 701) {
                startBufferingTimeout();
            } else if (what == 702 && this.bufferingTimer != null) {
                this.bufferingTimer.cancel();
            }
            return false;
        };
        // The ads play through the channel's own player; the volume is the music stream's, in percent.
        this.adSettings = new MediaPlayerControl() {
            @Override
            public void start() {
                player.play();
            }

            @Override
            public void pause() {
                player.pause();
            }

            @Override
            public void stop() {
                player.stop();
            }

            @Override
            public long getVolume() {
                AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                return 100L * audio.getStreamVolume(AudioManager.STREAM_MUSIC) / Math.max(1, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            }

            @Override
            public Long getCurrentPosition() {
                return player.getCurrentPosition();
            }

            @Override
            public Long getDuration() {
                return player.getDuration();
            }
        };
        // LiAds events: the channel's stream starts once the pre- or mid-roll ends.
        this.adEventListener = new ILiadsHandler.OnAdEventListener() {
            @Override
            public void onAllAdsComplete(int triggerEventType, long contentVideoPlayerPosition) {
                if (triggerEventType == 0 || triggerEventType == 1 || triggerEventType == 2) {
                    startWithoutAds();
                }
            }

            @Override
            public void onNextAdStartAnnounceCountDownTime(float countDownTimeSec) {
            }

            @Override
            public void onSingleAdError(int triggerEventType, AdObjectDTO adObjectDTO, String errorCode, String errorMsg) {
            }

            @Override
            public void onLoading() {
                showLoading();
            }

            @Override
            public void onLoadLiAdError(String errorCode, String errorMsg) {
                appendLog("LiAds error " + errorCode + " " + errorMsg);
            }

            @Override
            public void onNextAdStart(int triggerEventType, String webName, AdObjectDTO adObjectDTO) {
                hideLoadingViews();
            }
        };
        // Lineup lists: a focused category previews its channels and a focused channel lists its
        // programmes; clicking a category moves into its channels, clicking a channel plays it.
        this.focusListener = (view, hasFocus) -> {
            if (hasFocus && view.getTag() instanceof ChannelItem && categoryList != null) {
                Category2 category = (Category2) categoryList.get(((ChannelItem) view.getTag()).dataIndex);
                if (!"502".equals(category.getCategoryId())) {
                    refreshCategoryList(PelmeVik.getInstance().getChannelLineupByCategory(category.getCategoryId()));
                    return;
                }
                // The favourites are the channel data provider's bookmarks; none answers with an error.
                ChannelDataProvider.getInstance(getContext()).getLineUp(getContext(), false, "502", headendId, new DataCallback() {
                    @Override
                    public void Success(DataObject dataObject) {
                        if (view.hasFocus()) refreshCategoryList(((EpgData) dataObject).items);
                    }

                    @Override
                    public void Fail(ServiceError error) {
                        if (view.hasFocus()) refreshCategoryList(new ArrayList());
                    }
                });
            }
        };
        this.listFocusListener = (view, hasFocus) -> {
            if (hasFocus && view.getTag() instanceof ChannelItem && channelListView.containsView(view) && activeList != null) {
                currentChannel = (ChannelLineup) activeList.get(((ChannelItem) view.getTag()).dataIndex);
                applyEpgData(currentChannel.getStationId(), currentChannel.getContentType(),
                        PelmeVik.getInstance().getEpgEntries(currentChannel.getStationId(), currentChannel.getContentType()));
                restartTimeoutTimer();
            }
        };
        this.buttonFocusListener = (view, hasFocus) -> {
            restartTimeoutTimer();
            // A focused programme gets the programme-favourite button placed beside it.
            if (hasFocus && view.getTag() instanceof ChannelItem && ((ChannelItem) view.getTag()).data instanceof EpgEntry) {
                focusAdapter.view = view;
                focusAdapter.viewInfo = (EpgEntry) ((ChannelItem) view.getTag()).data;
                handler.post(focusAdapter);
            }
        };
        this.clickListener = view -> channelListView.highlightCurrentItem();
        this.clickListener2 = view -> {
            if (view.getTag() instanceof ChannelItem && activeList != null) {
                channelList3 = activeList;
                lastFocusIndex = categoryListView.getLastedFocusDataIndex();
                channelIndex = ((ChannelItem) view.getTag()).dataIndex;
                hideBannerWithReason("clickListener2", true);
                changeChannel(true);
            }
        };
        this.clickListener3 = view -> hideBannerWithReason("clickListener3", true);
        initPlayer(context);
    }

    public void playChannel(String channelNumber, String epgIndex, String epgContent) {
        forceSetChannelNumber(channelNumber, epgIndex, epgContent);
    }

    /**
     * Stops the stream and the player, then tears the view down; the caller removes it.
     */
    public void releasePlayer() {
        stopPlayer(true);
        destroy();
    }

    public void reload() {
        reloadChannel(false);
    }

    /**
     * Called when the sleep dialog is confirmed or skipped: the four-hour timer starts over, and
     * a stopped player plays the current channel again.
     */
    public void resumePlayback(boolean keepPlaying) {
        restartFourHourTimer();
        if (!keepPlaying || this.player == null || !this.player.isPlayingNow()) {
            reloadChannel(keepPlaying);
        }
    }

    /**
     * keepAlive pauses and ends the session but keeps the player; otherwise the player is stopped.
     */
    public void stopPlayback(boolean keepAlive) {
        if (keepAlive) {
            shutdownSession();
        } else {
            stopPlayer(true);
        }
    }

    public void stopVideo() {
        stopPlayer();
    }

    public boolean getDisableFourHoursCloseStreaming() {
        return this.fourHoursCloseDisabled;
    }

    public boolean isDebugInfoEnabled() {
        return this.showDebugInfo;
    }

    public void setDebugInfoEnabled(boolean enabled, boolean verbose) {
        this.showDebugInfo = enabled;
        this.debugEnabled = enabled && verbose;
        if (enabled) {
            showScrollView();
        } else {
            hideScrollView();
        }
    }

    public void runPrimaryDebugAction() {
        toggleAbr();
    }

    public void runSecondaryDebugAction() {
        ArrayList debugList = readDebugStrings();
        if (debugList != null) {
            for (Object line : debugList) {
                appendLog(String.valueOf(line));
            }
        }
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
        optionGroup.setIndicatorIcon(DrawableResIds.decoderIcon);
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
            this.categoryListView.setLastedFocusDataIndexWithoutFocus(this.channelIndex);
            this.categoryListView.setDataList(this.savedChannelList);
            FocusablePanel focusablePanel = this.categoryListView;
            focusablePanel.setTitle(focusablePanel.getLastSelectedTitle());
            this.channelListView.setLastedFocusDataIndexWithoutFocus(this.lastFocusIndex);
            this.channelList = this.lineupCategory;
            this.activeChannelList = this.lineupCategory;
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
                getLogoImageView(TVPlayerSqliteClientNewLineup.this).setVisibility(View.GONE);
                getEpgTitleView(TVPlayerSqliteClientNewLineup.this).setText("");
                getChannelNameView(TVPlayerSqliteClientNewLineup.this).setText("");
                getInfoLayout(TVPlayerSqliteClientNewLineup.this).setVisibility(View.GONE);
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
                // The new task is needed because getContext() may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
        this.alertDialog.show();
        this.alertDialog.requestButtonFocus(1);
    }

    // Converts a Chinese numeral string into an int; text without a numeral gives 0.
    private static int parseChineseNumber(String str) {
        // No character for zero is listed, so a zero digit is skipped and "一百零五" reads the same as
        // "一百五". Unlisted characters are ignored, but a final unlisted character still triggers
        // the closing add.
        char[] digitChars = {'一', '二', '三', '四', '五', '六', '七', '八', '九'};
        // Only these five unit characters are recognised. Each one multiplies the pending section
        // rather than the running total, so "二十万" becomes 2×10×10000 in one section.
        char[] unitChars = {'十', '百', '千', '万', '亿'};
        // Starting at 0 makes the result the numeral's value, e.g. "二十三" returns 23. An empty
        // string never enters the loop and returns 0.
        int result = 0;
        int unitCount = 0;
        // A unit with no digit before it counts one of itself, so "十五" is 15.
        int current = 0;
        for (int index = 0; index < str.length(); index++) {
            char charAt = str.charAt(index);
            boolean isDigit = false;
            for (int digitIndex = 0; digitIndex < digitChars.length; digitIndex++) {
                if (charAt == digitChars[digitIndex]) {
                    // A digit after one or more units closes the previous section. Its value is
                    // added to the result before the new digit starts a fresh section. Example for
                    // "一百二十": the result becomes 0+100 = 100 and the section restarts at 2.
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
                        if (current == 0) {
                            current = 1;
                        }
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
            // stop at 20 and the trailing 3 would be lost.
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
        this.channelNumberView.setVisibility(View.INVISIBLE);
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
        this.scrollView.setVisibility(View.GONE);
    }

    private int findChannelNumberByContentId(String ContentId) {
        Log.debug("TVPlayerSqliteClient", "searchChannelNumberByContentId ContentId:" + ContentId);
        ArrayList lineups = this.allChannelList;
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
        this.logoImage.setVisibility(View.GONE);
        // Removes any pending loadingRunnable so it cannot act on the loading views after they are
        // hidden here.
        this.handler.removeCallbacks(this.loadingRunnable);
        this.loadingBar.setVisibility(View.GONE);
        this.durationView.setVisibility(View.GONE);
    }

    /**
     * Returns the position inside the given list, not the channel number. It returns null for an
     * empty list, for a blank or literal "null" target, and when nothing matches.
     */
    private Integer searchChannelByNumber(ArrayList lineups, String channelNumber) {
        if (lineups == null || lineups.isEmpty()) {
            Log.warn("TVPlayerSqliteClient", "TVPlayerSqliteClient search fail lineups is " + lineups);
            return null;
        } else if (channelNumber == null || channelNumber.equalsIgnoreCase("") || channelNumber.equalsIgnoreCase("null")) {
            Log.warn("TVPlayerSqliteClient", "TVPlayerSqliteClient search fail target channelNumber is " + channelNumber);
            return null;
        } else {
            int size = lineups.size();
            for (int i = 0; i < size; i++) {
                // The first entry whose number matches ignoring case is taken.
                if (((ChannelLineup) lineups.get(i)).getChannelNumber().equalsIgnoreCase(channelNumber)) {
                    Log.info("TVPlayerSqliteClient", "TVPlayerSqliteClient searched channelNumber : " + channelNumber + ", index : " + i);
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
        // Banner mode 0 ("顯示") lets OK open the lineup and shows the info banner when it closes.
        this.bannerOnScreen = this.abrMonitor.getBannerMode(context) == 0;
        initViews(context);
        initProjectConfig();
        this.categoryItems = new ArrayList();
        ensureNetworkMonitor();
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
     * Order matters: the list focus is saved and the channel identity recorded before the data
     * provider is told of the change and playback starts with the ad-wrapped URL.
     */
    private void setVideoURLs(GetURLsNoAuth auth) {
        lastFocusIndex = categoryListView.getLastedFocusDataIndex();
        String contentId = nowPlayingLineup.getContentId();
        String channelCode = nowPlayingLineup.getChannelCode();
        String channelId = nowPlayingLineup.getChannelId();
        setChannelIdentity(channelCode, contentId);
        ChannelDataProvider.getInstance(getContext()).setCurrentChannelNumber(getContext(), nowPlayingLineup.getChannelNumber(), headendId);
        // Removing before posting keeps one pending hide, so quick channel changes restart the
        // 3000 ms window instead of stacking hides.
        handler.removeCallbacks(hideBannerTask2);
        handler.postDelayed(hideBannerTask2, 3000L);
        // Ads stay off unless the response carries a non-null PlayAds value.
        Boolean playAds = Boolean.FALSE;
        URLsNoAuth urlsNoAuth = auth.urlsNoAuth;
        if (urlsNoAuth != null) {
            Boolean urlsPlayAds = urlsNoAuth.PlayAds;
            if (urlsPlayAds != null) {
                playAds = urlsPlayAds;
            }
        }
        String assetUrl = auth.getAssetUrl();
        String adParam = nowPlayingLineup.getAdParam();
        // A missing ad parameter is passed to the URL builder as an empty string, never as null.
        String adParamOrEmpty = adParam == null ? "" : adParam;
        String puid = new PuidHandler(getContext()).getLocalPuid();
        String url = AdUrlBuilder.buildUrl(this, projectNo, BuildInfo.getApplicationId(), adParamOrEmpty, assetUrl, puid);
        long currentTimeMillis = System.currentTimeMillis();
        startPlayback(contentId, auth.userRequestAssetId, url, playAds, "", currentTimeMillis, puid);
    }

    /**
     * Loads the account lazily; a cached account with a blank id or token is dropped and null is
     * returned, so the next call loads it again.
     */
    private Account getAccount() {
        if (m_account == null) {
            m_account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(getContext());
        }
        Account account = m_account;
        if (account == null) {
            return null;
        }
        if (isBlankString(account.getAccountId()) || isBlankString(m_account.getToken())) {
            m_account = null;
        }
        return m_account;
    }

    /**
     * Keeps swver and debugLabel in step, preferring the service value and pushing debugLabel back
     * when the service has none. Cached config starts the lineup at once; a known swver triggers
     * an async request; otherwise the error is reported.
     */
    private void getConfigNoAuthFromService() {
        Log.d(TAG, "TVPlayerSqliteClient getConfigNoAuthFromService ");
        GetConfigNoAuth auth = NoAuthUrlDeployer.getInstance().getConfig();
        String swver = NoAuthUrlDeployer.getInstance().getClientKey();
        if (swver != null && !swver.equalsIgnoreCase("")) {
            debugLabel = swver;
        } else {
            String savedSwver = debugLabel;
            if (savedSwver != null && !savedSwver.equalsIgnoreCase("")) {
                NoAuthUrlDeployer.getInstance().setClientKey(debugLabel);
                swver = debugLabel;
            }
        }
        Log.i(TAG,
                "TVPlayerSqliteClient DevTrace getConfig swver = " + swver + ", this.swver = " + debugLabel + " , instance = "
                + this);
        if (auth != null) {
            Log.d(TAG,
                    "TVPlayerSqliteClient getConfigNoAuthFromService etConfigNoAuth != null go to initGetConfigNoAuth(getConfigNoAuth)");
            initConfigAndLineup(auth);
            return;
        }
        // This swver may be the value restored from debugLabel above.
        if (swver != null && !swver.equalsIgnoreCase("")) {
            NoAuthUrlDeployer.getInstance().deployApiUrl(new DataCallback() {
                @Override
                public void Fail(ServiceError serviceError) {
                    TVPlayerSqliteClientNewLineup.notifyError(TVPlayerSqliteClientNewLineup.this, serviceError.getMessage(), serviceError.getCode());
                }

                @Override
                public void Success(DataObject response) {
                    // Config is read again after success; a success that leaves it null is sent to
                    // Fail with the same message and code as the no-swver path.
                    GetConfigNoAuth auth = NoAuthUrlDeployer.getInstance().getConfig();
                    if (auth != null) {
                        TVPlayerSqliteClientNewLineup.callInitConfigAndLineup(TVPlayerSqliteClientNewLineup.this, auth);
                        return;
                    }
                    Log.i(TAG, "TVPlayerSqliteClient DevTrace deploy Api Url is fail");
                    Fail(TVPlayerSqliteClientNewLineup.accessCreateError(TVPlayerSqliteClientNewLineup.this,
                            "\u52d5\u614b\u8a2d\u5b9a\u64f7\u53d6\u5931\u6557\uff0c\u8acb\u6aa2\u67e5\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66 \u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)0000-0000",
                            "ERR0x0000811"));
                }
            });
            return;
        }
        accountState = 2;
        Log.i(TAG,
                "TVPlayerSqliteClient DevTrace getConfig fail, swver is null or empty = " + swver + " , instance = " + this);
        // Posted rather than called directly, so the error reaches listeners only after this
        // method has returned, as on the async failure path.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TVPlayerSqliteClientNewLineup.notifyError(TVPlayerSqliteClientNewLineup.this,
                        "\u52d5\u614b\u8a2d\u5b9a\u64f7\u53d6\u5931\u6557\uff0c\u8acb\u6aa2\u67e5\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66 \u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)0000-0000",
                        "ERR0x0000811");
            }
        });
    }

    /**
     * Null and empty CDN both come back as null, so callers need only a null check; a
     * whitespace-only value is returned as it is.
     */
    private String getCurrentCDN() {
        ChannelLineup lineup = nowPlayingLineup;
        if (lineup == null) {
            return null;
        }
        String cdn = lineup.getCdn();
        if (cdn != null && !cdn.equalsIgnoreCase("")) {
            return cdn;
        }
        return null;
    }

    private void getNowPlayingEpgForChannelBannerFail() {
        cancelHideTimer();
        setChannelBannerData(nowPlayingLineup);
        // 8 is the value of View.GONE.
        bannerView.setOverlayVisibility(View.GONE);
    }

    private void setNonAbrVideoURL(final String videoURL) {
        Log.e(TAG, "TVPlayerSqliteClient setVideoURL setNonAbrVideoURL (videoURL, false, 0)");
        playVideoUrl(videoURL, false, 0);

    }

    private void setAbrVideoURL(final String videoURL) {
        Log.e(TAG, "TVPlayerSqliteClient setVideoURL setAbrVideoURL (videoURL, true, 1)");
        playVideoUrl(videoURL, true, 1);
    }

    /**
     * The IMA web view is shown only while a SIMID ad is playing, checked right after play starts.
     */
    private void setAdVideoUrlAndStartVideo(String videoURL) {
        player.setDataSource(videoURL, true);
        player.play();
        imaAdContainer.setImaWebViewVisible(adsHandler.isPlayingSimidAd());
    }

    /**
     * showBannerImmediately is one-shot: it skips the delay and the listener call once and is then
     * cleared.
     */
    private void setChannelBannerVisible(String source) {
        if (this.showBannerImmediately) {
            this.showBannerImmediately = false;
            showChannelBanner();
            return;
        }
        String swver = NoAuthUrlDeployer.getInstance().getClientKey();
        if (swver != null && !swver.equals("")) {
            // LTSNY01 and these BRAVIA models get a longer delay
            if (!projectNo.equalsIgnoreCase("LTSNY01")) {
                String model = Build.MODEL;
                if (!model.equalsIgnoreCase("BRAVIA 2015") && !model.equalsIgnoreCase("BRAVIA 4K GB")
                        && !model.equalsIgnoreCase("BRAVIA 4K 2015")) {
                    bannerView.setRootVisibility(View.VISIBLE, 1);
                } else {
                    bannerView.setRootVisibility(View.VISIBLE, 1000);
                }
            } else {
                bannerView.setRootVisibility(View.VISIBLE, 1000);
            }
        } else {
            bannerView.setRootVisibility(View.VISIBLE, 1);
        }
        // source must be non-null when a listener is set; calls from "onPreparedListener" (any
        // case) do not notify the listener.
        if (bannerListener != null && !source.equalsIgnoreCase("onPreparedListener")) {
            bannerListener.onBannerChanged(true);
        }
    }

    private void setChannelNumber(String channelNumber) {
        // The channel number is shown on both banners.
        bannerView.setChannelText(channelNumber);
        channelNumberBanner.setText(channelNumber);
    }

    private void setOriginalVideoUrlAndStartVideo(String videoURL) {
        player.setDataSource(videoURL, true);
        player.play();
    }

    private void setVideoURL(String videoURL) {
        Log.e(TAG, "TVPlayerSqliteClient setVideoURL setVideoURL (videoURL, false, -1)");
        playVideoUrl(videoURL, false, -1);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
        case KeyEvent.KEYCODE_INFO:
        case KeyEvent.KEYCODE_TV_INPUT:
            return super.dispatchKeyEvent(event);
        }

        if (adsHandler != null && adsHandler.isPlayingSimidAd()) {
            if (KeyEvent.KEYCODE_BUTTON_B == keyCode || KeyEvent.KEYCODE_ESCAPE == keyCode || KeyEvent.KEYCODE_BACK == keyCode) {
                if (backKeyToAd && action == KeyEvent.ACTION_UP) {
                    Log.e(TAG, " isPlayingSimidAd = true, simulateKey(KeyEvent.KEYCODE_F12) ");
                    simulateKey(KeyEvent.KEYCODE_F12);
                    return true;
                } else if (backKeyToAd) {
                    // Key-down is consumed too, so the pair never reaches the handlers below.
                    return true;
                }
            }

            if ((keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F10) || KeyEvent.KEYCODE_BUTTON_B == keyCode
                || KeyEvent.KEYCODE_ESCAPE == keyCode || KeyEvent.KEYCODE_BACK == keyCode) {
            } else {
                Log.i(TAG, " isPlayingSimidAd = true, dispatchKeyEvent super ");
                return super.dispatchKeyEvent(event);
            }
        }
        if (this.isKeyLock && !this.keyLockBypass) {
            this.lastEnterTime = 0;
            Log.d(TAG, "TVPlayerSqliteClient isKeyLock = true");
            return true;
        }

        ILiadsHandler localILiadsHandler = this.adsHandler;
        if (localILiadsHandler != null) {
            // The result is not used.
            localILiadsHandler.isPlayingAd();
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_0:
        case KeyEvent.KEYCODE_1:
        case KeyEvent.KEYCODE_2:
        case KeyEvent.KEYCODE_3:
        case KeyEvent.KEYCODE_4:
        case KeyEvent.KEYCODE_5:
        case KeyEvent.KEYCODE_6:
        case KeyEvent.KEYCODE_7:
        case KeyEvent.KEYCODE_8:
        case KeyEvent.KEYCODE_9:
            return handleNumberKey(keyCode, action, event);
        case KeyEvent.KEYCODE_PAGE_UP:
            return handlePageUpKey(keyCode, action, event);
        case KeyEvent.KEYCODE_PAGE_DOWN:
            return handlePageDownKey(keyCode, action, event);
        case KeyEvent.KEYCODE_BUTTON_B:
            return handleBackKey(keyCode, action, event);
        case KeyEvent.KEYCODE_BUTTON_START:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_F12:
            // With no channel code the key is always handled here; otherwise DeviceSupportChecker
            // decides per channel code and key, and unsupported keys go to super.
            if (this.projectNo == null || this.projectNo.equalsIgnoreCase("")) {
                return handleMenuKey(keyCode, action, event);
            } else {
                if (!DeviceSupportChecker.isSupported(this.projectNo, keyCode)) return super.dispatchKeyEvent(event);
                return handleMenuKey(keyCode, action, event);
            }
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_ESCAPE:
        case KeyEvent.KEYCODE_F1:
            return handleBackKey(keyCode, action, event);
        case KeyEvent.KEYCODE_STAR:
        case KeyEvent.KEYCODE_LAST_CHANNEL:
            return handleDebugKey(keyCode, action, event);
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return handleRightKey(keyCode, action, event);
        case KeyEvent.KEYCODE_DPAD_UP:
            return handleUpKey(keyCode, action, event);
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return handleDownKey(keyCode, action, event);
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            return handleCenterKey(keyCode, action, event);
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return handleLeftKey(keyCode, action, event);
        case KeyEvent.KEYCODE_TV_INPUT_COMPONENT_2:
        case KeyEvent.KEYCODE_NAVIGATE_IN:
            return handleGuideKey(keyCode, action, event);
        case KeyEvent.KEYCODE_INFO:
            return handleInfoKey(keyCode, action, event);
        case KeyEvent.KEYCODE_CHANNEL_UP:
            return handleChannelUpKey(keyCode, action, event);
        case KeyEvent.KEYCODE_CHANNEL_DOWN:
            return handleChannelDownKey(keyCode, action, event);
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean getBookmarkFeature() {
        return this.bookmarkFeature;
    }

    public boolean getDebugMode() {
        if (this.player == null) return false;
        return this.player.getDebugMode();
    }

    public int getDefaultDecoderForMenu() {
        return this.defaultDecoderForMenu;
    }

    public int getDefaultDecoderForVod() {
        return defaultDecoderForVod;
    }

    public String getHeadendId() {
        return headendId;
    }

    /**
     * Reads "MId" from private preferences; it is 0 when never stored and never null.
     */
    public Integer getMid() {
        SharedPreferences localSharedPreferences = getContext().getSharedPreferences("tv_player_sqlite_client_pref", Activity.MODE_PRIVATE);
        return Integer.valueOf(localSharedPreferences.getInt("MId", 0));
    }

    public boolean getSeekMode() {
        return this.seekMode;
    }

    public void setBackKeyToAd(boolean paramBoolean) {
        this.backKeyToAd = paramBoolean;

    }

    /**
     * Rebuilds the categories on every call, even when the value is unchanged.
     */
    public void setBookmarkFeature(boolean paramBoolean) {
        this.bookmarkFeature = paramBoolean;
        initCategories();
    }

    /**
     * A null or empty list is ignored and the previous playlist is kept; otherwise the list is
     * copied into an array.
     */
    public void setChannelPlaylist(ArrayList<String> paramArrayList) {
        if (paramArrayList != null && paramArrayList.size() > 0) {
            this.channelPlaylist = paramArrayList.toArray(new String[0]);
        }
    }

    public void setConfigIsFullScreenMode(boolean paramBoolean) {
        this.isChannelListShown = paramBoolean;
    }

    /**
     * Needs player to be set, unlike getDebugMode, which returns false when it is null.
     */
    public void setDebugMode(boolean showDebug) {
        if (showDebug) {
            showScrollView();
        } else {
            hideScrollView();
        }
        this.player.setDebugMode(showDebug);
    }

    /**
     * isAdPlaying is consumed by one call: when set, it is cleared and focusFlag is left alone.
     * The decoder is changed either way.
     */
    public void setDecoder(int quality) {
        if (this.isAdPlaying) {
            this.isAdPlaying = false;
        } else {
            this.focusFlag = true;
        }
        this.player.setDecoder(quality);
    }

    public void setDefaultDecoderForMenu(int paramInt) {
        this.defaultDecoderForMenu = paramInt;
    }

    public void setDefaultDecoderForVod(int paramInt) {
        this.defaultDecoderForVod = paramInt;
    }

    public void setDisableFourHoursCloseStreaming(boolean checked) {
        this.fourHoursCloseDisabled = checked;
        // The toast is shown only when the option is turned on.
        if (this.fourHoursCloseDisabled)
            ToastHelper.showToast(this.getContext(), "測試功能F已啟用", 3500);
    }

    public void setFirstTimeDefaultChannelNumber(String paramString) {
        this.defaultBitrate = paramString;
    }

    public void setLineupDuration(int paramInt) {
        lineupGroup.setAnimationDuration(paramInt);
    }

    public void setOnChannelInfoListener(ChannelInfoListener paramOnChannelInfoListener) {
    }

    public void setOnErrorListener(PlayerControl.InfoListener paramOnErrorListener) {
        playerListener2 = paramOnErrorListener;
    }

    public void setOnIntentPurchaseListener(IntentPurchaseListener paramIntentPurchaseListener) {
        intentPurchaseListener = paramIntentPurchaseListener;
    }

    public void setSeekMode(boolean paramBoolean) {
        seekMode = paramBoolean;

    }

    @Override
    public String toString() {
        return " TvPlayerSqliteClient : id : " + getId();
    }

	private void retryContinueStream() {
		Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient sammm call continueStream ");
		try {
			account = getAccount();
			String serialNumber = "";
			String version = "";
			// The pending continue-stream timer is cancelled before any check, so it is stopped
			// even when no request is sent.
			cancelContinueStreamTimer();
			if (account != null) {
				if (NetworkHandler.getInstance(getContext()).isOnline(getContext())) {
					serialNumber = NoAuthUrlDeployer.getInstance().getConfig().deviceId;
					// A null or empty channel id gives the data error below instead of a request.
					if ((channelId != null) && !channelId.equalsIgnoreCase("")) {
						LoadHandler.getInstance().continueStreaming(account.getAccountId(), account.getToken(), serialNumber, channelId, continueStreamingCallback);
						return;
					}
					version = "資料錯誤，請稍候再試，謝謝！如仍有疑慮，請電洽客服：(02)5550-0100";
					serialNumber = "ERR0x0000810";
				} else {
					version = "網路異常，請確認網路連線後再試，謝謝！";
					serialNumber = "ERR0x0005500";
				}
				showNetworkError(version, serialNumber);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String err = " timerCallContinueStreaming -> getAccount exception " + e.getMessage();
			reportChannelEvent("tv.debug", err);
			// An exception retries at once, up to two more times, so three attempts in all. After
			// the third failure the counter goes back to 0, so a later call again gets three
			// attempts. A null account is not an exception; it ends the method without any
			// message.
			if (continueStreamRetries < 2) {
				continueStreamRetries++;
				retryContinueStream();
			} else {
				continueStreamRetries = 0;
			}
		}
	}

	static boolean isAdPlaying(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.adPlaying;
	}

	static int getKeyRepeatCount(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.keyRepeatCount;
	}

	static void setLastEventTime(TVPlayerSqliteClientNewLineup lineup, long time) {
		lineup.channelStartTime = time;
	}

	static void showStatusMessage(TVPlayerSqliteClientNewLineup lineup, String msg) {
		lineup.reportPlayerEvent(msg);
	}

	private void initBlackOverlay() {
		// Fills the parent and is aligned to its bottom. The overlay starts hidden and
		// has no focus, so it never takes key input.
		RelativeLayout.LayoutParams blackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		blackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		blackParams.leftMargin = 0;
		blackParams.topMargin = 0;
		blackOverlayView = new TextView(getContext());
		blackOverlayView.setFocusable(false);
		blackOverlayView.setFocusableInTouchMode(false);
		blackOverlayView.setBackgroundColor(Color.rgb(0, 0, 0));
		blackOverlayView.setLayoutParams(blackParams);
		overlayLayout.addView(blackOverlayView);
		blackOverlayView.setVisibility(View.GONE);
	}

	private void sendCategoryImpressionEvent() {
		try {
			Log.e("TVPlayerSqliteClient", "sendFirebaseChannelCategoryImp: " + categoryImpSent);
			// Sends the impression at most once per instance. The flag is set only after logging
			// succeeds, so an exception leaves it false and a later call tries again.
			if (categoryImpSent) {
				return;
			}
			Bundle bundle = new Bundle();
			LogReporter.getInstance().logFirebaseEvent(getContext(), "Channel_category_imp", bundle);
			categoryImpSent = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updatePlayerState() {
	}

	static boolean isVchChannel(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.vchChannel;
	}

	static ArrayList getCategoryList(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.categoryList;
	}

	static void setChannelId(TVPlayerSqliteClientNewLineup lineup, String id) {
		lineup.channelId = id;
	}

	static void callReportChannelEvent(TVPlayerSqliteClientNewLineup lineup, String title, String groupId) {
		lineup.reportChannelEvent(title, groupId);
	}

	private void initCategories() {
		Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient initGetCategory ");

		ArrayList list = PelmeVik.getInstance().getCategories();
		categoryList = list;
		// With no categories, an error is shown and no channel list is loaded.
		if ((list == null) || (list.size() == 0)) {
			ServiceError error = new ServiceError(ChannelDataProvider.class, 0, "資料存取異常，請將電視重新開啟，如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000812");
			showNetworkError(error.getMessage(), error.getCode());
			return;
		}

		Category2 defCategory =(Category2) categoryList.get(0);
		categoryListView.setTitle("頻道分類");
		categoryListView.setDataList(buildListItems(categoryList));
		categoryListView.setOnItemFocusChangeListener(focusListener);
		channelListView.setTitle(defCategory.getTitle());
		channelListView.setLastSelectedTitle(defCategory.getTitle());
		channelListView.release();
		if ((sqliteCategoryId == null) || sqliteCategoryId.equals("")) {
			lastSelectedCategoryId = "";
			channelList = defCategory;
			lineupCategory = defCategory;
			// The selected id is the first category's id as a string, used below as the category key for
			// the channel lineup.
			lastSelectedCategoryId = lastSelectedCategoryId + ((Category2)categoryList.get(0)).getId();
			lastFocusIndex = 0;
		} else {
			int catCount = categoryList.size();
			for (int catIndex = 0; catIndex < catCount; catIndex++) {
				Category2 category = (Category2) categoryList.get(catIndex);
				if (category.getId().equals(sqliteCategoryId)) {
					channelList = category;
					lineupCategory = category;
					String categoryTitleText = "";
					categoryTitleText = categoryTitleText + category.getTitle();
					Log.c("TVPlayerSqliteClient", "TVPlayerSqliteClient SamTrace ******* initCat channelListLastedSelectedSqliteCategory = sql_category = " + categoryTitleText);
					lastSelectedCategoryId = sqliteCategoryId;
					lastFocusIndex = catIndex;
					channelListView.setTitle(category.getTitle());
					channelListView.setLastSelectedTitle(category.getTitle());
					categoryListView.focusDataIndex(lastFocusIndex);
					break;
				}
			}
		}

		initChannelList(lastSelectedCategoryId);
	}

	private void sendChannelViewEvent(final String channelName, final String channelId) {
		try {
			// durationMs holds the start time of the current view, and 0 means no view has started
			// yet. Minutes are rounded, so 29 s gives 0 and nothing is sent, 30 s gives 1 and 90 s
			// gives 2.
			if (durationMs > 0) {
				int param = Math.round((System.currentTimeMillis() - durationMs) / 1000.0F / 60.0F);
				Log.e("TVPlayerSqliteClient", "sendFirebaseChannelEvent: " + channelName + ", " + channelId + ", min=" + param);
				if (param > 0) {
					Bundle event = new Bundle();
					event.putString("title", channelName);
					event.putInt("view_time", param);
					event.putString("group_id", channelId);
					event.putString("headend_id", headendId);
					LogReporter.getInstance().logFirebaseEvent(getContext(), "Channel_event", event);
				}
			}
			// The start time is reset on every call, even when nothing was sent, so a view shorter
			// than 30 s is dropped rather than added to the next one.
			durationMs = System.currentTimeMillis();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void cancelSessionTimer() {
		if (bufferingTimer != null) {
			bufferingTimer.cancel();
			bufferingTimer = null;
		}
	}

	static boolean isSeeking(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.seeking;
	}

	static long getViewStartTime(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.viewStartTime;
	}

	static void setAdSessionId(TVPlayerSqliteClientNewLineup lineup, String id) {
		lineup.adSessionId = id;
	}

	private void updateControlVisibility() {
		int displayMode = abrMonitor.getDisplayMode(getContext());
		// At any seek speed other than 1.0 the banner is forced to show, whatever the ABR display
		// mode. Display modes other than 0 and 1 leave the banner as it is.
		if (seekMode && (player != null) && (player.getSpeedForSeek() != 1.0F)) {
			displayMode = 0;
		}
		if (displayMode == 0) {
			bannerView.setControlsVisibility(View.VISIBLE);
		} else if (1 == displayMode) {
			bannerView.setControlsVisibility(View.GONE);
		}
	}

	private void initChannelLineup() {
		Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient initGetCccLineup ");
		String category = "";

		if (CccDataHandler.getInstance().getProjectNum().contains("LTTIP00")) {
			category = "QINGSHUI";
		}

		// Any project entity overrides the value set above, including the "QINGSHUI" choice.
		if(ProjectConfigHandler.getInstance().getProjectEntity() != null){
			category = ProjectConfigHandler.getInstance().getProjectEntity().configure.channel_bsm_pkg_category;
			Log.e("TVPlayerSqliteClient", "channel_bsm_pkg_category: " + category);
		}

		// A final copy of the category, so the anonymous callback can resend the same value on
		// retry.
		final String categoryCode = category;
		DataCallback callback = new DataCallback() {
			@Override
			public void Success(DataObject response) {
				// A null response, a payload of the wrong class and null data are all treated as a
				// failure with ERR0x0005509, so they go through the same retry path.
				if (response == null) {
					Fail(accessCreateError(TVPlayerSqliteClientNewLineup.this, "", "ERR0x0005509"));
				} else if (response.getDataClass() != GetLineup.class) {
					Fail(accessCreateError(TVPlayerSqliteClientNewLineup.this, "", "ERR0x0005509"));
				} else {
					GetLineup data = (GetLineup) response.getData();
					if (data == null) {
						Fail(accessCreateError(TVPlayerSqliteClientNewLineup.this, "", "ERR0x0005509"));
					} else {
						Log.e("TVPlayerSqliteClient", "getLineupCallback");
						TVPlayerSqliteClientNewLineup.this.packageInfoMap = data.package_infos;
						PelmeVik.getInstance().setAdsByStation(data.liads);
						triggerInitLiAds(TVPlayerSqliteClientNewLineup.this);
						triggerInitCategories(TVPlayerSqliteClientNewLineup.this);
					}
				}
			}

			@Override
			public void Fail(ServiceError error) {
				Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient getCCCLineup error, code : " + error.getCode() + " , " + error.getMessage());
				String accountId;
				// The lineup request is retried while the counter read by getSelectedIndex is
				// below 3, raising it by one each time. Starting from 0, that makes four requests
				// before an error is shown. Each retry reuses this callback, the captured
				// categoryCode and the account as it is at retry time.
				if (getSelectedIndex(TVPlayerSqliteClientNewLineup.this) < 3) {
					setPendingIndex2(TVPlayerSqliteClientNewLineup.this, getSelectedIndex(TVPlayerSqliteClientNewLineup.this) + 1);
					if (getAccount2(TVPlayerSqliteClientNewLineup.this) != null) {
						accountId = getAccount2(TVPlayerSqliteClientNewLineup.this).getAccountId();
					} else {
						accountId = "";
					}
					CccDataHandler.getInstance().getLineup(accountId, categoryCode, this);
				} else {
					// Once retries are used up, the counter goes back to 0 so a later lineup load
					// gets its full retries. Codes containing ERR0x00040 keep their own message;
					// every other failure shows the generic lineup message with the original code.
					setPendingIndex2(TVPlayerSqliteClientNewLineup.this, 0);
					if (error.getCode().contains("ERR0x00040")) {
						triggerShowNetworkError(TVPlayerSqliteClientNewLineup.this, error.getMessage(), error.getCode());
					} else {
						triggerShowNetworkError(TVPlayerSqliteClientNewLineup.this, "無法取得頻道表資訊\n" + "請檢查網路連線，或是重新啟動裝置後再試。\n" + "如仍有疑慮，請電洽客服：(02)5550-0100", error.getCode());
					}
				}
			}
		};
		String accountId = "";
		Account acc = account;
		if (acc != null) {
			accountId = acc.getAccountId();
		}
		CccDataHandler.getInstance().getLineup(accountId, category, callback);
	}

	private void sendMarketingEvent(String productIdTxt, String seriesCate, String categoryTitle) {
		Bundle param = new Bundle();
		param.putString("title", productIdTxt);
		param.putString("content_type", seriesCate);
		param.putString("item_name", categoryTitle);
		param.putString("event_type", "playcard_channel_click");
		LogReporter.getInstance().logFirebaseEvent(getContext(), "MKT_event", param);
	}

	private void cancelContinueStreamTimer() {
		Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient continueStream sammm call tryToCancelContinueStreamingTimer ");
		if (continueStreamTimer != null) {
			continueStreamTimer.cancel();
			continueStreamTimer = null;
		}
	}

	static boolean isChannelListShown(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.channelListShown;
	}

	static AbrMonitor getAbrMonitor(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.abrMonitor;
	}

	static void setKeyRepeatCount(TVPlayerSqliteClientNewLineup lineup, int count) {
		lineup.keyRepeatCount = count;
	}

	/**
	 * Left-pads to three digits: "7" gives "007" and "12" gives "012". Empty strings and strings
	 * of three or more characters are returned unchanged.
	 */
	private String padLeadingZeros(final String channelNumber) {
		String result = channelNumber;
		switch (channelNumber.length()) {
			case 2:
				result = "0" + result;
				break;
			case 1:
				result = "00" + result;
				break;
		}
		return result;
	}

	private void initConfigAndLineup(final GetConfigNoAuth configNoAuth) {
		Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient initGetConfigNoAuth ");
		// Player setup errors are only printed, so the lineup is still requested if the MAC
		// address or project setup fails.
		try {
			player.setProjectNum(projectNo);
			player.setAbrTrafficRatioCheckMode(2);
			String macAddress = MacAddressUtils.getDefaultInstanceNamed(projectNo).getMacValue();
			player.setMacAddress(macAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initChannelLineup();
	}

	private void sendVchEpgClickEvent(String title) {
		Bundle param = new Bundle();
		param.putString("title", title);
		LogReporter.getInstance().logFirebaseEvent(getContext(), "VCH_EPG_click", param);
		Log.e("TVPlayerSqliteClient", "sendFirebaseVchEpgClickEvent: title:" + title);
	}

	private void cancelRefreshTimer() {
		if (autoHideTimer != null) {
			autoHideTimer.cancel();
		}
		autoHideTimer = null;
	}

	static boolean isEpgShown(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.epgShown;
	}

	static String getSelectedChannelId(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.selectedChannelId;
	}

	static void setSelectedChannelId(TVPlayerSqliteClientNewLineup lineup, String id) {
		lineup.selectedChannelId = id;
	}

	// Wraps the channel index around the ends of the channel list.
	private void wrapChannelIndex() {
		int index;
		if (channelIndex >= channelList3.size()) {
			index = 0;
		} else {
			if (channelIndex >= 0) {
				return;
			}
			index = channelList3.size() - 1;
		}
		channelIndex = index;
	}

	private void initChannelList(String categoryId) {
		Log.e("TVPlayerSqliteClient", "initGetLineup, categoryId=" + categoryId);

		ArrayList list = PelmeVik.getInstance().getChannelLineupByCategory(categoryId);
		// With no channels, an error is shown and the list views and channel number are left as
		// they were.
		if ((list == null) || (list.size() == 0)) {
			ServiceError error = new ServiceError(ChannelDataProvider.class, 0, "資料存取異常，請將電視重新開啟，如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000813");
			showNetworkError(error.getMessage(), error.getCode());
			return;
		}

		// The full list under category "500" is always kept in allChannelList. When the selected
		// category is "500" itself, the list already fetched is reused instead of being read
		// again.
		if ((categoryId == null) || !categoryId.equalsIgnoreCase("500")) {
			Log.e("TVPlayerSqliteClient", "initGetLineup categoryId != CATEGORY_ID_ALL_CHANNEL");
			allChannelList = PelmeVik.getInstance().getChannelLineupByCategory("500");
		} else {
			Log.e("TVPlayerSqliteClient", "initGetLineup categoryId == CATEGORY_ID_ALL_CHANNEL");
			allChannelList = list;
		}
		Log.e("TVPlayerSqliteClient", "initGetLineup allSqliteLineupList:" + categoryId);

		// activeList and channelList3 refer to the same list object.
		activeList = list;
		channelList3 = list;

		channelListView.setOnRefreshViewListener(listAdapterListener);
		channelListView.setDataList(toChannelItems(channelList3));

		categoryListView.show();
		detailPanel.setOnItemFocusChangeListener(buttonFocusListener);

		initLoadChannelNumber();
	}

	private void sendVchEpgImpressionEvent(String title, String from) {
		Bundle param = new Bundle();
		param.putString("title", title);
		param.putString("METHOD", from);
		LogReporter.getInstance().logFirebaseEvent(getContext(), "VCH_EPG_impression", param);
		Log.e("TVPlayerSqliteClient", "sendFirebaseVchEpgImpressionEvent: title:" + title + ", from:" + from);
	}

	private void cancelRetryTask() {
		handler.removeCallbacks(retryRunnable);
		delayCount = 0;
	}

	static boolean isInitialized(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.initialized;
	}

	static String getAdUrl(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.adUrl;
	}

	static void setAdUrl(TVPlayerSqliteClientNewLineup lineup, String url) {
		lineup.adUrl = url;
	}

	static void callSetAbrVideoURL(TVPlayerSqliteClientNewLineup lineup, String url) {
		lineup.setAbrVideoURL(url);
	}

	private void checkNetworkAndCache() {
		// The cache is checked only if the device is online when this runs. Otherwise eventLogger
		// is registered to hear about the connection.
		if (NetworkHandler.getInstance(getContext()).isOnline(getContext())) {
			new CacheChecker(getContext()).checkCache();
		} else {
			NetworkHandler.getInstance(getContext()).addConnection(eventLogger);
		}
	}

	private void initLiAdsV3() {
		Log.e("TVPlayerSqliteClient", "initLiAdsV3");
		adsHandler = new LiAds3Handler();
		adsHandler.setCustomUserAgent("Mozilla/5.0 (Android TV; Android BOX; STB) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.132 Safari/537.36");
		String[] picsUrls = NoAuthUrlDeployer.getInstance().getConfig().getUrlsByServiceName("pics");
		adsHandler.initAdContainer(picsUrls, adContainer, null);
		// The ad handler and logTool share this one tracker instance.
		AdTrackerImpl tracker = new AdTrackerImpl(NoAuthUrlDeployer.getInstance().getConfig().getUrlsByServiceName("ConfigService"));
		logTool = tracker;
		adsHandler.setLogTool(tracker);
	}

    /**
     * Fire-and-forget. The server's reply is only written to the local log, and any exception is
     * printed and swallowed.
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

    private boolean isPreviewMode() {
        return false;
    }

    /**
     * These static accessors let nested listeners and callbacks read and change this instance's
     * private state.
     */
    static boolean accessIsAdPlaying(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.isAdPlaying;
    }

    static void accessSetAdIndex(TVPlayerSqliteClientNewLineup lineup, int index) {
        lineup.adIndex = index;
    }

    static void accessSetAdVideoUrlAndStartVideo(TVPlayerSqliteClientNewLineup lineup, String url) {
        lineup.setAdVideoUrlAndStartVideo(url);
    }

    /**
     * Monitoring is started only when it is not already running, so repeated calls do not restart
     * it.
     */
    private void ensureNetworkMonitor() {
        if (!NetworkHandler.getInstance(getContext()).isRegistered()) {
            NetworkHandler.getInstance(getContext()).register();
        }
    }

    private void initLoadChannelNumber() {
        Log.e("TVPlayerSqliteClient", "initLoadChannelNumber ");
        String channelNumber = ChannelDataProvider.getInstance(getContext()).getCurrentChannelNumber2(getContext(), headendId);
        // An empty pending value means no override, so the current channel number is kept.
        if (!pendingChannelNumber.equalsIgnoreCase("")) {
            // The pending value may be a content id instead of a channel number
            try {
                Integer.parseInt(pendingChannelNumber);
            } catch (Exception e) {
                // A content id that resolves to no positive number is left unchanged, so the index
                // lookup below fails and playback starts at the first channel.
                int number = findChannelNumberByContentId(pendingChannelNumber);
                if (number > 0) {
                    pendingChannelNumber = "" + number;
                }
            }
            // A pending value overrides the current channel number and is cleared once used, so it
            // applies to one load only.
            channelNumber = pendingChannelNumber;
            pendingChannelNumber = "";
        }
        Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient alex getCurrentChannelNumber : " + channelNumber);
        Integer index;
        // An empty value, the literal "null", or a number not in channelList all start at index 0.
        if (channelNumber != null && !channelNumber.equalsIgnoreCase("") && !channelNumber.equalsIgnoreCase("null")
                && (index = searchChannelByNumber(channelList3, channelNumber)) != null) {
            channelIndex = index;
        } else {
            channelIndex = 0;
        }
        playState = 4;
        playStartTime = 0L;
        playChannel(true);
        // The banner is filled after playChannel, so it shows whatever channel is current once
        // playback has started.
        ChannelLineup channel = currentChannel;
        if (channel != null) {
            setChannelBannerData(channel);
        }
    }

    private void sendPlayerLog(String event) {
        // Only the first seven characters of the project id are sent.
        String projectId = DeviceIdentity.getProjectCode().substring(0, 7);
        String deviceId = NoAuthUrlDeployer.getInstance().getConfig().deviceId;
        try {
            String returnResult;
            LogReporter.ResponseCallback callback;
            // Only tv.OnPrepared is sent with returnResult "1" and a callback, and its response
            // may carry a system message to run as a marquee. Every other event sends "0" with no
            // callback.
            if (event.equalsIgnoreCase("tv.OnPrepared")) {
                final String contentId = nowPlayingLineup.getContentId();
                callback = new LogReporter.ResponseCallback() {
                    @Override
                    public void onError(String message) {}

                    @Override
                    public void onSuccess(String response) {
                        final TVPlayerSqliteClientNewLineup lineup = TVPlayerSqliteClientNewLineup.this;
                        try {
                            JSONObject result = new JSONObject(response).optJSONObject("result");
                            if (result == null) {
                                return;
                            }
                            Log.debug("TVPlayerSqliteClient",
                                    "TVPlayerSqliteClient system message jsonResult : " + result);
                            final String startTime = result.optString("StartTime");
                            final String endTime = result.optString("EndTime");
                            final String msg = result.optString("Msg");
                            // optInt returns 0 for a missing key, so Repeat, Interval, MId and
                            // Duration all default to 0.
                            final Integer repeat = result.optInt("Repeat");
                            String fontColor = result.optString("FontColor");
                            final Integer interval = result.optInt("Interval");
                            Integer mid = result.optInt("MId");
                            Integer duration = result.optInt("Duration");
                            final String contentIds = result.optString("ContentIds");
                            Integer localMid = lineup.getLocalMessageId(contentId, contentIds);
                            Log.e("TVPlayerSqliteClient",
                                    "TVPlayerSqliteClient mid : " + mid + ", localMessageId = " + localMid);
                            if (msg == null || msg.equalsIgnoreCase("")) {
                                return;
                            }
                            String reason = null;
                            boolean showMessage = true;
                            // Only a positive stored id counts as a match, so a message id of 0
                            // never goes through the interval check.
                            if (localMid.intValue() > 0 && mid.equals(localMid)) {
                                // Same message as before: only show it again after the interval has passed
                                Long lastEndTime = TVPlayerSqliteClientNewLineup.accessGetLastAnimationEndTime(lineup,
                                        contentId, contentIds);
                                Long currentTime = System.currentTimeMillis();
                                Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient currentTime : " + currentTime
                                        + ", lastAnimationEndTime = " + lastEndTime);
                                // Elapsed time is cut to whole seconds. For example, 125,900 ms
                                // gives 125. With Interval 120 the message runs again; with
                                // Interval 125 it stays hidden, because "<=" suppresses it at
                                // exactly the interval.
                                int currentIntervalSecond = (int) ((currentTime.longValue() - lastEndTime.longValue())
                                        / 1000L);
                                Log.e("TVPlayerSqliteClient", "TVPlayerSqliteClient currentIntervalSecond = "
                                        + currentIntervalSecond + " interval " + interval);
                                // A stored end time of 0 means no earlier run of this message
                                // completed, so it is shown regardless of Interval.
                                if (lastEndTime.longValue() == 0L) {
                                    reason = "TVPlayerSqliteClient lastAnimationEndTime == 0";
                                } else if (currentIntervalSecond <= interval.intValue()) {
                                    Log.e("TVPlayerSqliteClient", "TVPlayerSqliteClient isGoRunHorseLamp = false;");
                                    showMessage = false;
                                } else {
                                    reason = "TVPlayerSqliteClient currentIntervalSecond > interval";
                                }
                            } else {
                                // A new or changed id is stored before display, so the next
                                // response with the same id goes through the interval check above.
                                TVPlayerSqliteClientNewLineup.accessSaveMessageId(lineup, contentId, contentIds, mid);
                                if (msg.equalsIgnoreCase("")) {
                                    showMessage = false;
                                } else {
                                    reason = "TVPlayerSqliteClient msg != null, localMid != mid";
                                }
                            }
                            // View.post runs the marquee stop on the player's UI thread, whichever
                            // thread delivered this response.
                            if (!showMessage) {
                                TVPlayerSqliteClientNewLineup.accessPlayer(lineup)
                                        .post(() -> TVPlayerSqliteClientNewLineup.accessStopMarquee(lineup));
                                return;
                            }
                            Log.e("TVPlayerSqliteClient", reason);
                            // Duration is in seconds. A value of 0 or less, which includes a
                            // missing field, falls back to 32000 ms. For example, Duration 15
                            // gives 15000 ms.
                            if (duration.intValue() <= 0) {
                                TVPlayerSqliteClientNewLineup.accessSetMessageDuration(lineup, 32000);
                            } else {
                                TVPlayerSqliteClientNewLineup.accessSetMessageDuration(lineup,
                                        duration.intValue() * 1000);
                            }
                            // Only the "#RRGGBB" form is passed to Color.parseColor. Any other
                            // form, or a parse failure, uses the default #f1f1f1.
                            if (fontColor != null && fontColor.startsWith("#") && fontColor.length() == 7) {
                                try {
                                    TVPlayerSqliteClientNewLineup.accessMessageView(lineup)
                                            .setTextColor(Color.parseColor(fontColor));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    TVPlayerSqliteClientNewLineup.accessMessageView(lineup)
                                            .setTextColor(TVPlayerSqliteClientNewLineup.defaultTextColor);
                                }
                            } else {
                                TVPlayerSqliteClientNewLineup.accessMessageView(lineup)
                                        .setTextColor(TVPlayerSqliteClientNewLineup.defaultTextColor);
                            }
                            if (TVPlayerSqliteClientNewLineup.accessMarqueeListener(lineup) != null) {
                                TVPlayerSqliteClientNewLineup.accessSetMarqueeListener(lineup, null);
                            }
                            // The new listener carries this contentId and contentIds, so the
                            // completed run's end time is saved under the same keys that the
                            // interval check reads.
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
            // The total is loadTime plus bufferTime. For example, 1.2 and 0.8 are sent as "2.0".
            LogReporter.getInstance()
                    .sendChannelLog(projectId, "", "", deviceId, Build.BRAND + "," + Build.MODEL, event, "" + loadTime,
                    "" + bufferTime, "" + (loadTime + bufferTime), nowPlayingLineup.getContentId(),
                    "" + player.getDecoder(), "ChannelActivity_" + channelId + "|" + BuildInfo.getVersionName(),
                    returnResult, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a player. An exception from stopPlayback is printed, so the caller
     * continues.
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

    static void accessSetChannelBannerData(TVPlayerSqliteClientNewLineup lineup, ChannelLineup channel) {
        lineup.setChannelBannerData(channel);
    }

    /**
     * Load state is reset and the lineup loaded only when the network is available. Otherwise an
     * error message with code ERR0x0005500 is shown and nothing is loaded.
     */
    private void checkNetworkToLoadData() {
        Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient checkNetworkToLoadData ");
        if (NetworkHandler.getInstance(getContext()).isOnline(getContext())) {
            resetLoadState();
            initializeChannelLoading();
        } else {
            showErrorMessage("\u7db2\u8def\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\uff0c\u8b1d\u8b1d\uff01",
                    "ERR0x0005500");
        }
    }

    /**
     * Config values are read only when a project config exists; otherwise projectNumber keeps its
     * current value. defaultDelayMs is static, so raising it from 500 to 850 for the listed
     * projects affects every instance in the process.
     */
    private void initProjectConfig() {
        if (ProjectConfigHandler.getInstance().getProjectEntity() != null) {
            menuKeyType = ProjectConfigHandler.getInstance().getProjectEntity().configure.menu_key_type;
            Log.e("TVPlayerSqliteClient", "menuType: " + menuKeyType);
            projectNumber = ProjectConfigHandler.getInstance().getProjectEntity().projectNum;
            reportProjectNumber = ProjectConfigHandler.getInstance().getProjectEntity().projectNum;
        }
        if (projectNumber.contains("LTFCS02") || projectNumber.contains("LTFCS03")
                || projectNumber.contains("LTOTM00") || projectNumber.contains("LTMEC00")) {
            defaultDelayMs = 850;
        }
    }

    private void sendPlayerEventLog(String event, String detail) {
        String projectId = DeviceIdentity.getProjectCode().substring(0, 7);
        String deviceId = NoAuthUrlDeployer.getInstance().getConfig().deviceId;
        try {
            LogReporter.getInstance()
                    .sendChannelLogDefault(projectId, "", "", deviceId, Build.BRAND + "," + Build.MODEL, event, "" + loadTime,
                    "" + bufferTime, "" + (loadTime + bufferTime), currentChannel.getContentId(), "" + detail,
                    "ChannelActivity_" + channelId + "|" + BuildInfo.getVersionName(), null);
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

    static void accessResumePlayback(TVPlayerSqliteClientNewLineup lineup) {
        lineup.resumePlayback(true);
    }

    /**
     * Cached EPG programs are used for the banner when present; otherwise the banner is filled
     * without them. Failures are only printed.
     */
    private void loadChannelPrograms(ChannelLineup channel) {
        try {
            ArrayList programs = PelmeVik.getInstance().getEpgEntries(channel.getStationId(), channel.getContentType());
            if (programs != null) {
                bindChannelBanner(channel, programs);
            } else {
                setChannelBannerData(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike sendPlayerLog, this uses the full reportProjectNumber and always sends returnResult
     * "0" with no callback.
     */
    private void sendVideoInfoLog(String videoInfo) {
        try {
            String deviceId = NoAuthUrlDeployer.getInstance().getConfig().deviceId;
            LogReporter.getInstance()
                    .sendChannelLog(reportProjectNumber, "", "", deviceId, Build.BRAND + "," + Build.MODEL,
                    "tv.player.videoInfo", "" + loadTime, "" + bufferTime, "" + (loadTime + bufferTime),
                    currentChannel.getContentId(), videoInfo,
                    "ChannelActivity_" + channelId + "|" + BuildInfo.getVersionName(), "0", null);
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
     * A non-empty result shows the first entry's message, unless silent is set. An empty or null
     * result falls through to Fail, which shows defaultMessage even when silent is set.
     */
    private void requestBuyMessage(String accountId, String contentId, String serviceId, boolean silent,
            String defaultMessage, int messageType) {
        AccountServiceDataParser.getInstance().requestBuyOrNotMessage(accountId, contentId, serviceId, "cable_channel", silent,
                new AccountServiceDataParser.BuyOrNotMessageCallback() {
            @Override
            public void onBuyOrNotMessage(List list) {
                if (list != null && list.size() != 0) {
                    String message = ((BuyOrNotMessageEntity) list.get(0)).message;
                    if (!silent) {
                        TVPlayerSqliteClientNewLineup.accessShowBuyMessage(TVPlayerSqliteClientNewLineup.this, message,
                                messageType);
                    }
                } else {
                    Fail();
                }
            }

            @Override
            public void Fail() {
                TVPlayerSqliteClientNewLineup.accessShowBuyMessage(TVPlayerSqliteClientNewLineup.this, defaultMessage,
                        messageType);
            }
        });
    }

    private boolean isMenuKeyActive() {
        return menuKeyType != 0;
    }

    /**
     * Brand and model come from LogReporter rather than Build, and the load and buffer fields are
     * sent empty.
     */
    private void sendPlayTimeLog(String contentId, String playTime) {
        try {
            String deviceId = NoAuthUrlDeployer.getInstance().getConfig().deviceId;
            LogReporter.getInstance()
                    .sendChannelLogDefault(reportProjectNumber, "", "", deviceId,
                    LogReporter.getInstance().getDeviceBrand() + "," + LogReporter.getInstance().getModel(),
                    "tv.player.playTime", "", "", "", contentId, playTime,
                    "ChannelActivity_" + channelId + "|" + BuildInfo.getVersionName(), null);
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

    static boolean accessSaveAnimationEndTime(TVPlayerSqliteClientNewLineup lineup, String contentId,
            String contentIds) {
        return lineup.saveAnimationEndTime(contentId, contentIds);
    }

    /**
     * Does nothing when no ad container is set.
     */
    private void clearAdContainer() {
        RelativeLayout container = adContainer;
        if (container != null) {
            container.removeAllViews();
        }
    }

    private boolean isLineupVisible() {
        return lineupGroup.getVisibility() == View.VISIBLE;
    }

    /**
     * "tv_null" stands in for the account id when no account is set. Device fields are joined with
     * "|" here, not ",".
     */
    private void sendAccountLog(String event, String detail) {
        try {
            Account currentAccount = account;
            String accountId = currentAccount != null ? currentAccount.getAccountId() : "tv_null";
            LogReporter reporter = LogReporter.getInstance();
            reporter.sendLiTVLoggingLog(accountId, reporter.getServiceId(), "", reporter.getMac(),
                    Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.HARDWARE, event, detail, reportProjectNumber, "", null);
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

    static {
        // Banner and list text colours shared by all instances.
        int textColor = Color.parseColor("#f1f1f1");
        defaultTextColor = textColor;
        dimTextColor = Color.parseColor("#616060");
        ACCENT_COLOR2 = Color.parseColor("#ffa800");
    }

    /**
     * Removing first keeps only one pending hide; controls hide 5000 ms after the latest call.
     */
    private void startFirstLoad() {
        this.hideTimerActive = true;
        this.handler.removeCallbacks(this.hideControlsRunnable);
        this.handler.postDelayed(this.hideControlsRunnable, 5000L);
    }

    /**
     * Cancels a pending hide and marks the timer inactive.
     */
    private void restartTimeoutTimer() {
        this.hideTimerActive = false;
        this.handler.removeCallbacks(this.hideControlsRunnable);
    }

    private boolean isNullObject(Object obj) {
        return obj == null;
    }

    private void bindChannelBanner(ChannelLineup channel, ArrayList epgList) {
        setChannelNumber(padLeadingZeros(channel.getChannelNumber()));
        String channelName = channel.getName();
        bannerView.setSubtitle(channelName);
        bannerView.clearSubtitle("");
        String imageUrl = NoAuthUrlDeployer.getInstance().getServiceUrl("pics") + channel.getLogoPath();
        bannerView.setCoverUrl(imageUrl);
        bannerView.setBadgeText(channel.getLabel());

        if (channel.getBadgeType() == 1) {
            bannerView.setThumbnail(DrawableResIds.channelBadge);
        } else {
            bannerView.setThumbnail(0);
        }

        // With no schedule every program field is cleared and hidden (8 is View.GONE) so nothing
        // from the previously shown channel remains.
        if (epgList == null || epgList.isEmpty()) {
            Log.c("TVPlayerSqliteClient", "setChannelBannerData epgList == null || epgList.isEmpty()");
            bannerView.setDescription("");
            bannerView.setTimeRange("");
            bannerView.setDescriptionVisibility(View.GONE);
            bannerView.resetProgress();
            bannerView.setTitle("");
            bannerView.setInfo("");
            bannerView.setHighlight(8);
            return;
        }

        EpgEntry epgEntry = (EpgEntry) epgList.get(0);
        String channelType = channel.getContentType();
        // Reset before the type check so playout mode set for an earlier channel does not carry
        // over.
        bannerView.setOverlayHidden(false);

        // VOD and playout channels always show a progress bar
        boolean alwaysShowProgress;
        boolean isVod;
        // true when the progress bar shows the video position instead of the program schedule
        boolean isVideoProgress;
        if (channelType.equalsIgnoreCase("channel")) {
            alwaysShowProgress = false;
            isVod = false;
            isVideoProgress = false;
        } else if (channelType.equalsIgnoreCase("vod-channel")) {
            alwaysShowProgress = true;
            isVod = true;
            isVideoProgress = true;
        } else {
            if (channelType.equalsIgnoreCase("playout-channel")) {
                bannerView.setOverlayHidden(true);
                alwaysShowProgress = true;
            } else {
                alwaysShowProgress = false;
            }
            isVod = false;
            isVideoProgress = false;
        }

        long currentTime = System.currentTimeMillis();
        long startTime = epgEntry.getStartTime();
        long endTime = epgEntry.getEndTime();

        // Outside the entry's window (e.g. start 10:00, end 11:00, now 11:05) or when forced, the
        // bar shows video position instead of the schedule.
        if (startTime > currentTime || currentTime > endTime || this.forceVideoProgress) {
            isVideoProgress = true;
        }

        boolean isPlayingAd = adsHandler != null ? adsHandler.isPlayingAd() : false;
        // Progress shows when the entry has positive start and end times or the type always shows
        // it, except on a VOD channel while an ad plays.
        if ((startTime > 0L && endTime > 0L || alwaysShowProgress) && (!isPlayingAd || !isVod)) {
            bannerView.setTimes(startTime, endTime, isVideoProgress);
            bannerView.startUpdates();
        } else {
            bannerView.reset();
        }

        String programTitle = epgEntry.getTitle();
        // The literal text "null" counts as a blank title as well.
        if (isBlankString(programTitle) || programTitle.equalsIgnoreCase("null")) {
            programTitle = "";
        }

        String episodeTitle = epgEntry.getSubTitle();
        if (isBlankString(episodeTitle) || episodeTitle.equalsIgnoreCase("null")) {
            episodeTitle = "";
        }

        // Joined with a tab, e.g. "News" and "Part 2" give "News\tPart 2"; if the title is blank
        // only the subtitle is shown.
        String displayTitle = epgEntry.getTitle() + "\t" + episodeTitle;
        if (programTitle.equalsIgnoreCase("")) {
            displayTitle = episodeTitle;
        }

        bannerView.setTitle(displayTitle);

        String channelNote = epgEntry.getDescription();
        bannerView.setDescription(channelNote);
        if (channelNote == null || channelNote.equalsIgnoreCase("")) {
            bannerView.setDescriptionVisibility(View.GONE);
        } else {
            bannerView.setDescriptionVisibility(View.VISIBLE);
        }

        // A list with a single entry throws on get(1); the catch clears and hides the
        // next-program text.
        try {
            EpgEntry nextEpg = (EpgEntry) epgList.get(1);
            String nextEpisodeTitle = nextEpg.getSubTitle();
            if (isBlankString(nextEpisodeTitle) || nextEpisodeTitle.equalsIgnoreCase("null")) {
                nextEpisodeTitle = "";
            }

            String nextStartTime = formatTimestamp(nextEpg.getStartTime(), "HH:mm");
            // Only a live schedule shows the next program, prefixed with an ideographic space and
            // its start time as HH:mm; for VOD or video progress a fixed note is set and hidden.
            if (!isVod && !isVideoProgress) {
                bannerView.setInfo("\u3000" + nextStartTime + "  " + nextEpg.getTitle() + " " + nextEpisodeTitle);
                bannerView.setHighlight(0);
            } else {
                bannerView.setInfo("進度條左/右側之數字為影片播放進度及長度，非節目播出及結束時間");
                bannerView.setHighlight(8);
            }
        } catch (Exception e) {
            // No next program entry
            bannerView.setInfo("");
            bannerView.setHighlight(8);
        }
    }

    private void initViews(Context context) {
        View rootView = ((LayoutInflater) context.getSystemService("layout_inflater"))
                .inflate(LayoutResIds.layoutResId, this);
        setFocusable(true);

        actionButton = (LitvButton) findViewById(IdResIds.actionButton);
        // Every focus direction points back to the button, so D-pad keys cannot move focus off it.
        actionButton.setNextFocusRightId(actionButton.getId());
        actionButton.setNextFocusUpId(actionButton.getId());
        actionButton.setNextFocusDownId(actionButton.getId());
        actionButton.setNextFocusLeftId(actionButton.getId());
        actionButton.setCompoundDrawablesWithIntrinsicBounds(DrawableResIds.actionButtonIcon, 0, 0, 0);
        // 30 dp in pixels, rounded: density 1.5 gives 45.5, cast to 45; density 2 gives 60.
        int padding = (int) (30.0f * getContext().getResources().getDisplayMetrics().density + 0.5f);
        actionButton.setPadding(padding, 0, 0, 0);
        actionButton.setText("");

        channelNumberView = (TextView) rootView.findViewById(IdResIds.channelNumberView);
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // The number view is at least as wide as the screen.
        channelNumberView.setMinWidth(screenWidth);

        channelScrollView = (HorizontalScrollView) rootView.findViewById(IdResIds.channelScrollView);
        accessDeniedImage = (SmartImageView) rootView.findViewById(IdResIds.accessDeniedImage);
        debugTextView = (TextView) rootView.findViewById(IdResIds.debugTextView);
        player = (MultiPlayer) rootView.findViewById(IdResIds.multiPlayer);
        player.setDefaultM3u8ParserPrefKeyUserSetResolution("user_set_last_bitrate_for_channel");
        overlayLayout = (RelativeLayout) rootView.findViewById(IdResIds.overlayLayout);
        setupPlayerListeners();
        logoImage = (ImageView) rootView.findViewById(IdResIds.logoImage);

        lineupGroup = (LineupComponentGroup) rootView.findViewById(IdResIds.lineupGroup);
        categoryListView = new LineupNewComponent(getContext());
        channelListView = new LineupNewComponent(getContext());
        detailPanel = new LineupNewComponent(getContext());

        // addLeftComponent and addRightComponent declare MainLineupMissingException, so the main
        // component is set first.
        lineupGroup.setMainLineupComponent(channelListView);
        try {
            lineupGroup.addLeftComponent(categoryListView);
            lineupGroup.addRightComponent(detailPanel);
        } catch (LineupComponentGroup.MainLineupMissingException e) {
            e.printStackTrace();
            showErrorMessage("No Main Component error", "");
            return;
        }
        lineupGroup.setOnMainComponentFocusChangeListener(listFocusListener);

        View bannerLayout = rootView.findViewById(IdResIds.bannerLayout);
        bannerView = new ProgramProgressPanel(bannerLayout);
        channelNumberBanner = (TextView) rootView.findViewById(IdResIds.bannerText);

        loadingBar = (ProgressBar) rootView.findViewById(IdResIds.loadingBar);
        durationView = (TextView) rootView.findViewById(IdResIds.durationText);
        bottomInfoLayout = (LinearLayout) rootView.findViewById(IdResIds.bottomInfoLayout);
        channelNameText = (TextView) rootView.findViewById(IdResIds.channelNameText);
        errorText = (TextView) rootView.findViewById(IdResIds.errorText);
        posterView = (ImageView) rootView.findViewById(IdResIds.posterImage);
        adContainer = (RelativeLayout) rootView.findViewById(IdResIds.adContainer);
        imaAdContainer = (ImaAdUiContainerForTV) rootView.findViewById(IdResIds.imaAdContainer);

        categoryListView.setOnItemClickListener(clickListener);
        channelListView.setOnItemClickListener(clickListener2);
        detailPanel.setOnItemClickListener(clickListener3);

        scrollView = (ScrollView) rootView.findViewById(IdResIds.scrollView);
        titleView = (TextView) rootView.findViewById(IdResIds.titleText);

        initBlackOverlay();
    }

    /**
     * Only null and "" count as blank; whitespace does not.
     */
    private boolean isBlankString(String str) {
        return isNullObject(str) || str.equals("");
    }

    /**
     * Hides the banner and tells the listener, if one is set, that it is no longer visible.
     */
    private void resetBannerState() {
        bannerView.setRootVisibility(View.GONE, 0);
        BannerChangeListener listener = this.bannerListener;
        if (listener != null) {
            listener.onBannerChanged(false);
        }
    }

    /**
     * Applies the digits typed on the remote; looks in the current category first and falls back
     * to the full lineup.
     */
    private void applyChannelNumberInput() {
        resetPendingCallCount();

        // Leading zeros are stripped by parsing, so "007" becomes "7" and "000" becomes "0"; a
        // non-numeric buffer stays as typed and simply fails the search.
        if (channelInputBuffer.startsWith("0")) {
            try {
                int num = Integer.parseInt(this.channelInputBuffer);
                this.channelInputBuffer = "" + num;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This local index shadows the field; this.channelIndex still points at the channel now
        // playing until a match is applied.
        Integer channelIndex = searchChannelByNumber(channelList3, channelInputBuffer);
        // Reference comparison: the full lineup is searched only when the current list is a
        // different list object, so a number missing from the full lineup is not searched twice.
        if (channelIndex == null && (channelList3 != allChannelList)) {
            channelIndex = searchChannelByNumber(allChannelList, channelInputBuffer);

            if (channelIndex != null) {
                // The number exists only in the full lineup: switch to the "all" category
                channelList3 = activeList = allChannelList;
                channelListView.setDataList(toChannelItems(channelList3));
                Category2 allCategory = (Category2) categoryList.get(0);
                channelListView.setTitle(channelListView.getLastSelectedTitle());
                channelList = allCategory;
                currentChannel = null;
                lastFocusIndex = 0;
                categoryListView.focusDataIndex(0);

                activeChannelList = allCategory;
                channelList = allCategory;
                lineupCategory = allCategory;

                Log.c("TVPlayerSqliteClient", "TVPlayerSqliteClient SamTrace ******* setChannelByUserInputChannelNumber channelListLastedSelectedSqliteCategory = allCat = " + (allCategory == null ? "null" : "" + allCategory.getTitle()));
                categoryListView.setRightFocusViewId(channelListView.getLastedFocusViewId());
                channelListView.setLeftFocusViewId(categoryListView.getLastedFocusViewId());

                channelList2 = null;
                categoryName = allCategory.getTitle();
                channelListView.setLastSelectedTitle(channelList.getTitle());
            }
        }

        // No channel has this number: the display reverts to the channel still at
        // this.channelIndex and the typed digits are discarded.
        if (channelIndex == null) {
            ChannelLineup sqliteChannelLineup = (ChannelLineup) this.channelList3.get(this.channelIndex);
            if (sqliteChannelLineup != null) {
                setChannelNumber(padLeadingZeros(sqliteChannelLineup.getChannelNumber()));
                hideBannerWithReason("setChannelByUserInputChannelNumber", true);
                this.channelInputBuffer = "";
                loadChannelPrograms(sqliteChannelLineup);
                hideLoadingViews();
            }
        } else {
            this.channelListView.setLastSelectedTitle(this.channelList.getTitle());
            this.channelListView.setTitle(this.channelList.getTitle());
            this.channelIndex = channelIndex;
            setChannelNumber(padLeadingZeros(this.channelInputBuffer));
            isAutoPlay = false;

            Log.c("TVPlayerSqliteClient", "TVPlayerSqliteClient SamTrace " + this.lastFocusIndex);

            // The buffer is cleared only after changeChannel returns, so it still holds the typed
            // number during the switch.
            changeChannel(true);
            this.channelInputBuffer = "";
        }
    }

    /**
     * A FavoriteException counts as not filled, after isPlaybackBlocked runs.
     */
    private boolean checkVodFavoritesFilled() {
        try {
            FavoriteStore handler = getVodFavoriteHandler();
            if (handler.isFilled()) {
                return true;
            }
            return false;
        } catch (FavoriteStore.FavoriteException e) {
            e.printStackTrace();
            isPlaybackBlocked();
            return false;
        }
    }

    private String resolveChannelTypeCode(String typeCode) {
        String code = ChannelDataProvider.getInstance(getContext()).getCurrentChannelNumber2(getContext(), typeCode);
        // A null from the provider is returned as is; only an empty string falls through to the
        // stored default and then to the per-code table.
        if (code == null || !code.isEmpty()) {
            return code;
        }

        String fallback = this.defaultBitrate;
        if (fallback != null && !fallback.isEmpty()) {
            return this.defaultBitrate;
        }

        // Last resort by type code; unknown codes give an empty string.
        switch (typeCode) {
            case "TW00200":
            case "CABLE01":
                return "1";
            case "TW00100":
            case "TOPMSO1":
            case "":
                return "6";
            default:
                return "";
        }
    }

    private Unit updateChannelFromSource(String provider, String channelCode, Boolean enc, String url, long seek, String refStr, String playParams) {
        // setupLineup takes refStr before enc, so the arguments are passed in a different order
        // than this signature; Unit is returned for the Kotlin caller.
        setupChannel(provider, channelCode, refStr, enc, url, seek);
        return Unit.INSTANCE;
    }

    /**
     * Stores the current time under one key per content id; "0" gets its own key, and empty ids
     * are skipped, so "12,,34" writes two keys. A null list writes nothing and returns false.
     */
    private boolean isMessageDue(String channelId, String contentIds) {
        if (contentIds == null) {
            return false;
        }
        Log.e("TVPlayerSqliteClient", "setLastAnimationEndTime: ContentIds= " + contentIds);
        SharedPreferences.Editor edit = getContext().getSharedPreferences("tv_player_sqlite_client_pref", 0).edit();
        if (contentIds.equalsIgnoreCase("0")) {
            edit.putLong("last_animation_end_time_0", System.currentTimeMillis());
        } else {
            String[] split = contentIds.split(",");
            for (String id : split) {
                if (id != null && !id.equalsIgnoreCase("")) {
                    edit.putLong("last_animation_end_time_" + id, System.currentTimeMillis());
                }
            }
        }
        // commit writes synchronously and its result is what the caller receives.
        return edit.commit();
    }

    /**
     * Fills a list row's subtitle from the cached schedule; rows without a tag or lineup lose the
     * favourite and program markers.
     */
    private synchronized void updateSubTitle(LineupSingleListItemView view) {
        ChannelItem tag = (ChannelItem) view.getTag();
        if (tag == null) {
            view.setFavorityVisibility(View.GONE);
            view.setProgramSelectableVisibility(View.GONE);
            return;
        }

        ChannelLineup sqliteChannelLineup = (ChannelLineup) tag.data;
        if (sqliteChannelLineup == null) {
            view.setFavorityVisibility(View.GONE);
            view.setProgramSelectableVisibility(View.GONE);
            return;
        }

        String channelType = sqliteChannelLineup.getContentType();
        String contentId = sqliteChannelLineup.getContentId();

        ArrayList cachedEpgEntries = PelmeVik.getInstance().getEpgEntries(contentId, channelType);
        // The cache is read before this check, but non-focusable rows are left unchanged.
        if (!view.isFocusable()) {
            return;
        }

        try {
            if (cachedEpgEntries != null && cachedEpgEntries.size() > 0) {
                EpgEntry firstEpg = (EpgEntry) cachedEpgEntries.get(0);
                if (firstEpg == null) {
                    view.setSubTitle("無節目資訊");
                    return;
                } else {
                    // The first cached entry is stored on the lineup as its current program; VOD
                    // channels show no subtitle.
                    sqliteChannelLineup.setCurrentEpg(firstEpg);
                    if (channelType.equalsIgnoreCase("vod-channel")) {
                        view.setSubTitle("");
                    } else {
                        view.setSubTitle(firstEpg.getTitle());
                    }
                }
            } else {
                view.setSubTitle("無節目資訊");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeChannelLoading() {
        Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient loadInitializeFlow ");
        // Account state is reset to 0 at the start of each load.
        this.accountState = 0;
        // The PelmeVik singleton gets context, headend and project number before the config
        // request starts.
        PelmeVik.getInstance().withContext(this.getContext());
        PelmeVik.getInstance().setHeadendId(this.headendId);
        PelmeVik.getInstance().setProjectNo(this.projectNo);
        this.getConfigNoAuthFromService();
    }

    /**
     * A contentIds of "0", compared case-insensitively, uses one shared key. Otherwise the key is
     * per channel. Returns 0 when nothing was stored.
     */
    private Long getLastAnimationEndTime(String channelId, String contentIds) {
        return getContext().getSharedPreferences("tv_player_sqlite_client_pref", 0)
                .getLong(contentIds != null && contentIds.equalsIgnoreCase("0") ? "last_animation_end_time_0"
                : "last_animation_end_time_" + channelId, 0L);
    }

    /**
     * Keeps the category, list and title that are actually playing, apart from what the user
     * browses.
     */
    private void savePlayingCategory() {
        playingCategory = selectedCategory;
        playingDataList = channelListView.getDataList();
        playingTitle = channelListView.getLastSelectedTitle();
        channelListView.setTitle(playingTitle);
    }

    /**
     * Returns false without writing when contentIds is null. Empty ids are skipped, so "a,,b"
     * writes two keys. The result is that of the synchronous commit.
     */
    private boolean setMarqueeMessageId(String channelId, String contentIds, Integer messageId) {
        if (contentIds == null) {
            return false;
        }
        Log.e("TVPlayerSqliteClient", "setMarqueeMessageId: ContentIds= " + contentIds + ", messageId= " + messageId);
        SharedPreferences.Editor editor = getContext().getSharedPreferences("tv_player_sqlite_client_pref", 0).edit();
        if (contentIds.equalsIgnoreCase("0")) {
            editor.putInt("MarqueeMessageId_0", messageId);
        } else {
            // one entry per comma-separated content id
            for (String contentId : contentIds.split(",")) {
                if (contentId != null && !contentId.equalsIgnoreCase("")) {
                    editor.putInt("MarqueeMessageId_" + contentId, messageId);
                }
            }
        }
        return editor.commit();
    }

    static LinearLayout accessBottomInfoLayout(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.bottomInfoLayout;
    }

    static void accessSetClientId(TVPlayerSqliteClientNewLineup lineup, String clientId) {
        lineup.clientId = clientId;
    }

    static void accessShowErrorMessage(TVPlayerSqliteClientNewLineup lineup, String message, String code) {
        lineup.showErrorMessage(message, code);
    }

    /**
     * Posted to the handler so it runs on the handler's thread. With no ad handler, playback
     * starts directly.
     */
    private void loadPreRoll() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TVPlayerSqliteClientNewLineup.accessLiadsHandler(TVPlayerSqliteClientNewLineup.this) != null) {
                    TVPlayerSqliteClientNewLineup.accessLiadsHandler(TVPlayerSqliteClientNewLineup.this).loadPreRoll();
                } else {
                    TVPlayerSqliteClientNewLineup.accessStartPlayback(TVPlayerSqliteClientNewLineup.this);
                }
            }
        });
    }

    private void setupPlayerListeners() {
        player.setOnPreparedListener(onPreparedListener);
        player.setOnInfoListener(onInfoListener);
        player.setOnErrorListener(onErrorListener);
        player.setOnCompletionListener(onCompletionListener);
        player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        // ViewGroup.FOCUS_BLOCK_DESCENDANTS
        player.setDescendantFocusability(393216);
        // This empty listener replaces any focus listener set earlier on the player.
        player.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {}
        });
        player.setOnPositionChangeListener(onPositionChangeListener);
        player.setOnSeekToPositionListener(onSeekToPositionListener);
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

    static void accessShowErrorDialog(TVPlayerSqliteClientNewLineup lineup, String message, String code) {
        lineup.showErrorDialog(message, code);
    }

    /**
     * While a VOD program is current, entries are taken after its end time. Otherwise the
     * station's full list is used. A null or empty list, or a null first entry, goes to the fail
     * path.
     */
    private void getNowPlayingEpgForChannelBanner(String stationId, String contentType) {
        ArrayList list;
        if (nowEpgProgram != null) {
            list = PelmeVik.getInstance().queryProgramsAroundTime(stationId, nowEpgProgram.end_time, contentType, 2);
        } else {
            list = PelmeVik.getInstance().getEpgEntries(stationId, contentType);
        }
        if (list != null && !list.isEmpty()) {
            Log.e("TVPlayerSqliteClient", "getNowPlayingEpgForChannelBanner epgList.size() = " + list.size());
            EpgEntry epg = (EpgEntry) list.get(0);
            if (epg != null) {
                nowPlayingEpg = epg;
                // The old countdown is cancelled before a new one is made, so only one timer
                // follows the first entry.
                cancelEpgCountDown();
                epgCountDownTimer = buildNextEpgTimer(epg.getEndTime(), nowPlayingLineup.getType(), epg.getEndTime() - epg.getStartTime());
                epgCountDownTimer.start();
                bindChannelBanner(nowPlayingLineup, list);
            } else {
                getNowPlayingEpgForChannelBannerFail();
            }
            return;
        }
        getNowPlayingEpgForChannelBannerFail();
    }

    /**
     * A running player is stopped before the next URL is tried.
     */
    private void playNextUrl() {
        if (player.isPlaying()) {
            player.stop();
        }
        String[] urls = backupUrls;
        if (urls != null && urls.length > 0) {
            // rotate through the backup urls
            if (++urlIndex >= urls.length) {
                urlIndex = 0;
            }
            ChannelInfo info = this.channelInfo;
            if (info != null) {
                info.assetId = urls[urlIndex];
            }
        }
        // Without backup URLs the same assetId is requested again. channelInfo must be non-null
        // here.
        ChannelInfo info = this.channelInfo;
        requestVideoUrl(info.assetId, info.favorite, info.deviceId, info.timestamp);
    }

    /**
     * Any visible message is hidden first. Times use "yyyy-MM-dd HH:mm:ss" in the default time
     * zone. The message shows only strictly between start and end, and is hidden otherwise or when
     * parsing fails.
     */
    private void showSystemMessage(String startTime, String endTime, String message, Integer repeatCount, Integer messageId) {
        stopMarquee();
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
            if (now > startTimeMills && now < endTimeMills) {
                // start the marquee once the text has been laid out
                channelScrollView.getChildAt(0).getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        TVPlayerSqliteClientNewLineup.accessMarqueeScrollView(TVPlayerSqliteClientNewLineup.this).getChildAt(0)
                                .getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        TVPlayerSqliteClientNewLineup.accessStartMarquee(TVPlayerSqliteClientNewLineup.this, repeatCount.intValue() - 1);
                    }
                });
                // A trailing space keeps the end of the text apart from its start when it repeats.
                channelNumberView.setText(message + " ");
                channelNumberView.setVisibility(View.VISIBLE);
                return;
            }
            stopMarquee();
        } catch (ParseException e) {
            Log.i("TVPlayerSqliteClient", "TVPlayerSqliteClient parse system message fail, ParseException: " + e.getMessage());
            e.printStackTrace();
            stopMarquee();
        } catch (Exception e) {
            Log.i("TVPlayerSqliteClient", "TVPlayerSqliteClient parse system message fail, Exception : " + e.getMessage());
            e.printStackTrace();
            stopMarquee();
        }
    }

    static HashMap accessChannelIndexMap(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelIndexMap;
    }

    static FocusablePanel accessChannelListView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelListView;
    }

    static void accessSetPendingMessage(TVPlayerSqliteClientNewLineup lineup, String message) {
        lineup.pendingMessage = message;
    }

    static ArrayList accessLineupList(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelList3;
    }

    static ScrollView accessScrollView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.scrollView;
    }

    static void accessSetFocusedCategory(TVPlayerSqliteClientNewLineup lineup, Category2 category) {
        lineup.focusedCategory = category;
    }

    static void accessHideChannelBanner(TVPlayerSqliteClientNewLineup lineup) {
        lineup.hideChannelBanner();
    }

    private void getURLsByCurrentLineupIndex(boolean isUserChangeChannelNumber) {
        Log.e("TVPlayerSqliteClient", "getURLsByCurrentLineupIndex isUserChangeChannelNumber: " + isUserChangeChannelNumber);
        if (player == null) {
            Log.w("TVPlayerSqliteClient", "mMultiPlayer == null ");
            return;
        }
        try {
            // The channel-change time given to the player is backdated by defaultDelayMs, so with
            // 500 a switch at 10000 ms is recorded as 9500. A failure here is only logged and the
            // switch goes on.
            long channelChangeTime = new Date().getTime() - defaultDelayMs;
            player.setOnChannelChangeTime(channelChangeTime);
            this.channelChangeStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Timers, the banner, any pending channel-change runnable and the error message are
        // cleared first, so nothing scheduled for the previous channel runs after the switch.
        clearPlaybackTimers();
        hideChannelBanner();
        handler.removeCallbacks(channelChangeRunnable);
        hideErrorMessage();
        channelListView.setFocusPosition(ACCENT_COLOR, channelIndex);
        Log.e("TVPlayerSqliteClient", "getURLsByCurrentLineupIndex seekTo pause start");
        seekToStart();
        pausePlayback();
        Log.e("TVPlayerSqliteClient", "getURLsByCurrentLineupIndex seekTo pause done");
        resetPlayerState();
        // The outgoing channel is read before nowPlayingLineup is replaced. With nothing playing
        // before, all three values are empty strings and previousChannelNo keeps its last value.
        ChannelLineup previousLineup = nowPlayingLineup;
        String previousTitle;
        String previousNo;
        String previousContentType;
        if (previousLineup != null) {
            previousTitle = previousLineup.getTitle();
            previousNo = nowPlayingLineup.getChannelNo();
            previousContentType = nowPlayingLineup.getContentType();
            previousChannelNo = previousNo;
        } else {
            previousTitle = "";
            previousNo = "";
            previousContentType = "";
        }
        // channelIndex must be a valid index into channelList3, or get throws before any request
        // is made.
        nowPlayingLineup = (ChannelLineup) channelList3.get(channelIndex);
        loadChannelPrograms(nowPlayingLineup);
        // A change is reported only for user-started switches to a different channel number. The
        // report names the channel being left as "number|title". On the first switch
        // previousChannelNo is null, equalsIgnoreCase returns false, and the report is "|" with an
        // empty content type.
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
        // Reset on every switch and set again only when a forced index or content id is used.
        isClientForceRequestChannelEpg = false;
        String assetId;
        if (!contentType.equalsIgnoreCase("channel")) {
            String forceEpgIndex = this.clientForceRequestChannelEpgIndex;
            Program program = null;
            // A forced EPG index takes priority over a forced content id. Each is set to "" once
            // read, so it applies to one switch only.
            if (forceEpgIndex != null && !forceEpgIndex.isEmpty()) {
                try {
                    program = PelmeVik.getInstance().queryProgramByRowId(stationId, Integer.parseInt(this.clientForceRequestChannelEpgIndex), contentType);
                    this.clientForceRequestChannelEpgIndex = "";
                    isClientForceRequestChannelEpg = true;
                    if (program != null) {
                        // Clearing nowEpgProgram makes the forced program become the playing one
                        // in the branch below.
                        nowEpgProgram = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String forceEpgContentId = this.clientForceRequestChannelEpgContentId;
                if (forceEpgContentId == null || forceEpgContentId.isEmpty()) {
                    program = PelmeVik.getInstance().getProgram(stationId, contentType);
                } else {
                    try {
                        program = PelmeVik.getInstance().queryProgramByContentId(stationId, this.clientForceRequestChannelEpgContentId, contentType);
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
            // With no program found, the lookup falls back to index 1.
            if (program == null) {
                program = PelmeVik.getInstance().queryProgramByRowId(stationId, 1, contentType);
            }
            if (nowEpgProgram != null) {
                Log.e("TVPlayerSqliteClient",
                        "nowEpgProgram play assetId: " + nowEpgProgram.asset_id + ", time_codes = " + nowEpgProgram.time_codes);
                Log.e("TVPlayerSqliteClient", "isVodChannelForceReloadChannelWhenPlayerOnCompletion:" + isVodChannelForceReloadChannelWhenPlayerOnCompletion);
                Log.e("TVPlayerSqliteClient", "isVodChannelWhenChannelChangeToContinue:" + isVodChannelWhenChannelChangeToContinue);
                // When a VOD program is already playing, a forced reload that does not keep the
                // current program either continues with the freshly looked-up program or moves on
                // to the next one. Otherwise the same program plays again. A flag that was never
                // set counts as false.
                if (Boolean.TRUE.equals(buyPending) && !keepCurrentVodProgram) {
                    if (Boolean.TRUE.equals(buyConfirmed)) {
                        nowEpgProgram = program;
                    } else {
                        // move on to the program after the current one, wrapping to the first
                        int programIndex = PelmeVik.getInstance().getProgramRowId(stationId, nowEpgProgram, contentType);
                        // The current program's index plus one, so index 5 tries 6 and falls back
                        // to 1 when there is none.
                        if ((nowEpgProgram = PelmeVik.getInstance().queryProgramByRowId(stationId, programIndex + 1, contentType)) == null) {
                            nowEpgProgram = PelmeVik.getInstance().queryProgramByRowId(stationId, 1, contentType);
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
                // A program tagged with another station is replaced by this station's now program.
                // A blank station_id is accepted as it is.
                if (programStationId != null && !programStationId.equalsIgnoreCase("") && !nowEpgProgram.station_id.equalsIgnoreCase(stationId)) {
                    Program backupProgram = PelmeVik.getInstance().getProgram(stationId, contentType);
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
            // Without a program the switch stops with error ERR0x0000817, reported as
            // "tv.clientError", and no URL request is sent.
            if (program == null || nowEpgProgram == null) {
                showErrorMessage("\u672c\u5730\u8cc7\u6599\u7570\u5e38\uff0c\u8acb\u91cd\u65b0\u958b\u6a5f\u5f8c\u518d\u8a66\u3002\u611f\u8b1d\u3002",
                        "ERR0x0000817");
                reportError("tv.clientError", "ERR0x0000817");
                return;
            }
            // VOD assets are addressed as "contentId#programAssetId". For ad_source content ids
            // only the program asset id is used.
            assetId = nowPlayingLineup.getContentId() + "#" + nowEpgProgram.asset_id;
            if (nowPlayingLineup.getContentId().contains("ad_source")) {
                assetId = nowEpgProgram.asset_id;
            }
            String contentId = nowPlayingLineup.getContentId();
            // The ad URL replacement gets the content id and program asset id, with null mapped to
            // "".
            String replaceContentId = contentId == null ? "" : contentId;
            getAdUrlsReplaceUtils().setContentId(replaceContentId);
            String programAssetId = nowEpgProgram.asset_id;
            String replaceAssetId = programAssetId == null ? "" : programAssetId;
            getAdUrlsReplaceUtils().setAssetId(replaceAssetId);
            Log.e("TVPlayerSqliteClient", "next play assetId: " + assetId);
        } else {
            // A live channel plays its content id directly. A null content id becomes "", and the
            // ad asset id is blank.
            assetId = nowPlayingLineup.getContentId();
            if (assetId == null) {
                assetId = "";
            }
            getAdUrlsReplaceUtils().setContentId(assetId);
            getAdUrlsReplaceUtils().setAssetId("");
        }
        // keepCurrentVodProgram lasts for one switch only.
        keepCurrentVodProgram = false;
        this.assetId = assetId;
        this.lastCheckTime = System.currentTimeMillis();
        String deviceId = NoAuthUrlDeployer.getInstance().getConfig().deviceId;
        if (account == null) {
            account = getAccount();
        }
        // ad_source content never uses the account. A direct URL is answered locally and anything
        // else goes through getAdSourceUrls.
        if (nowPlayingLineup.getContentId() != null && nowPlayingLineup.getContentId().contains("ad_source")) {
            if (ApiConnection.isValidUrl(assetId)) {
                // a direct url needs no request; build the response locally
                try {
                    GetURLsNoAuth urls = new GetURLsNoAuth();
                    // "(UrlString)" is replaced by the asset URL. A parse failure is only logged,
                    // and the callback is then not called.
                    urls.parseJson("{\"jsonrpc\":\"2.0\",\"result\":{\"AssetURLs\":[\"(UrlString)\"],\"SubtitleURLs\":[\"https://static01.svc.example/subtitles/\"],\"PlayAds\":true,\"SessionId\":\"\",\"CDN\":\"\",\"ISP\":\"\"},\"id\":8787}"
                            .replace("(UrlString)", assetId));
                    getUrlsCallback.Success(urls);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LoadHandler.getInstance().getAdURLs(assetId, ConfigReader.get(clientId, "channel_data_service"), contentType, getUrlsCallback);
            }
        } else {
            // An account with a non-empty token gets an authenticated request. Otherwise charge
            // type "F", compared case-insensitively, plays without auth, and any other type shows
            // the login prompt with no request.
            Account currentAccount = account;
            if (currentAccount != null && currentAccount.getToken() != null && !account.getToken().equalsIgnoreCase("")) {
                String accountId = account.getAccountId();
                String token = account.getToken();
                Log.i("TVPlayerSqliteClient", "TVPlayerSqliteClient before getURLs assetId = " + assetId);
                // The custom client id is read again on every authenticated request. A non-empty
                // value selects the custom-client call.
                customClientId = AppPreferences.getCdnSourceForChannel(getContext());
                showLoading();
                String clientIdOverride = customClientId;
                if (clientIdOverride != null && !clientIdOverride.equalsIgnoreCase("")) {
                    LoadHandler.getInstance().getURLsFull(accountId, token, deviceId, assetId,
                            ConfigReader.get("YOUR_CLIENT_ID", "channel_data_service"),
                            ConfigReader.get(customClientId, "channel_data_service"), contentType, getUrlsCallback);
                } else {
                    LoadHandler.getInstance().getURLsWithForceEdge(accountId, token, deviceId, assetId, ConfigReader.get(clientId, "channel_data_service"), contentType, getUrlsCallback);
                }
            } else if (chargeType.equalsIgnoreCase("F")) {
                showLoading();
                LoadHandler.getInstance().getURLsNoAuthWithMediaType(assetId, ConfigReader.get(clientId, "channel_data_service"), contentType, getUrlsCallback);
            } else {
                showLoginPrompt();
            }
        }
    }

    private void playVideoUrl(String resolvedUrl, boolean clearChat, int bitrateLabel) {
        Log.info("TVPlayerSqliteClient", "TVPlayerSqliteClient setVideoURL currentPlayURL : " + resolvedUrl);
        if (channelPlaylist != null && channelPlaylist.length > 0) {

            ToastHelper.showToast(getContext(), resolvedUrl, 1);

        } else if (currentChannelTitle != null && currentChannelTitle.equalsIgnoreCase(resolvedUrl)) {
            return;
        }

        currentChannelTitle = resolvedUrl;

        // Reports time spent on the previous stream once, then resets to 0 so the next call does
        // not report it again; started at 1,000,000 and now 1,004,500 reports "4500.0".
        if (channelStartTime > 1) {
            float playTime = System.currentTimeMillis() - channelStartTime;


            sendPlayTimeLog(bitrateKey, "" + playTime);
            channelStartTime = 0;
        }

        changeCount = 0;
        if (player == null) {
            return;
        } else {
            Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient AmyTrace onPrepared setVideoPath = " + resolvedUrl);
            // bitrateLabel 0 and 1 both open with adaptive bitrate and differ only in the last
            // flag; any other value opens without it.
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
     * Static accessors like this give helper classes outside this file access to private state and
     * methods.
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

    static void invokeShowMenu(TVPlayerSqliteClientNewLineup lineup) {
        lineup.showMenu();
    }

    private void updateFocusIndex(ServiceError error) {
        lastFocusIndex = categoryListView.getLastedFocusDataIndex();
        loadLineupData();
    }

    private void requestVideoUrl(final String assetId, final Boolean autoPlay, final String channelInfo, final long timestamp) {
        // The result is discarded, but this call requires nowPlayingLineup to be non-null or the
        // method throws here.
        nowPlayingLineup.getContentId();

        hideBanner = false;
        startTime = System.currentTimeMillis();
        // Treats playbackRate as a start timestamp in milliseconds and gives seconds elapsed: now
        // 10,000 and playbackRate 7,500 give 2.5.
        positionY = (System.currentTimeMillis() - playbackRate) / 1000;
        player.setOnGetVideoUrlFromServerTime(new Date().getTime() - (long) playbackRate);

        Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient getURLs時間 : " + positionY);
        lastAnimationEndTime = new Date().getTime();

        // A non-empty playlist always forces the direct setVideoURL path, whatever the channel
        // list flag says.
        if (channelPlaylist != null && channelPlaylist.length > 0) {
            isChannelListShown = false;
        }
        if (isChannelListShown) {

            String url = assetId;
            try {
                // If the executor rejects or throws, the exception is dropped and no URL is set
                // for this request.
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

    private boolean handleBackKey(int keyCode, int action, KeyEvent event) {
        // With the banner hidden, key-down first closes an enabled menu, then goes to the back
        // listener; if the listener throws, the event falls through to the view.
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

            // With the banner visible, both down and up are consumed; down also resets the active
            // list to the category list.
            if (action == KeyEvent.ACTION_DOWN) {
                activeList = channelList3;
                hideAllPanels();
            }

            return true;
        }

    }

    private void startPlayback(final String assetId, final String channelInfo, final String accessToken, final Boolean autoPlay, final String drmXml, final long timestamp, final String drmKey) {

        ChannelLineup currentLineup = nowPlayingLineup;
        // With no current lineup there is no content id for the nonce, so playback goes through
        // setupLineup instead.
        if (currentLineup == null) {
            setupChannel(assetId, channelInfo, accessToken, autoPlay, drmXml, timestamp);
        } else {

            final String contentId = currentLineup.getContentId();

            // The nonce provider is created and initialized once and reused for later channels.
            if (adTracker == null) {
                adTracker = new PalNonceProvider();
                adTracker.initialize(getContext());
            }

            // The ad URL placeholders are filled with a PAL nonce first; playback continues in
            // onPalNonceReady once both values come back.
            adTracker.replacePalPlaceholder(accessToken, contentId, assetId, drmKey, player.getDecoderNameForOthers(), player.getDecoderVersion(), getWidth(), getHeight(),
                    (adsUrl, palNonce) -> {
                        onPalNonceReady(this, assetId, channelInfo, autoPlay, drmXml, timestamp, adsUrl, palNonce);
                        return Unit.INSTANCE;
                    });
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
     * Center key handling has one order of precedence: a pending banner dismissal, then a visible
     * banner, then typed digits, then short or long press timing.
     */
    private boolean handleCenterKey(int keyCode, int action, KeyEvent event) {

        if (action == KeyEvent.ACTION_DOWN) {
            if (hideBanner) {
                hideBanner = false;
                lastEnterTime = 0;
                // Re-entering the current channel's own number reapplies it through the normal
                // channel-number path.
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
                    // Parsing drops leading zeros, so "007" becomes "7" and can match the current
                    // channel id; a non-numeric buffer throws, is printed, and is kept as typed.
                    channelInputBuffer = "" + Integer.parseInt(channelInputBuffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (nowPlayingLineup != null && channelInputBuffer.equalsIgnoreCase(nowPlayingLineup.getChannelId())) {
                    Log.info("TVPlayerSqliteClient", "handleCenterKey IuserInputChannelNumber == nowPlayingSqliteLineup.getChannel_id()");
                    // Only one zero is added when the number is shorter than three digits: "7"
                    // shows as "07", "12" as "012".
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

            // A missing client key, or one shorter than seven characters, is left as it is, so
            // the long-press timing below still runs.
            if (iData != null && iData.length() >= 7) {
                iData = iData.substring(0, 7);
            }

            // a held key that stays down past 600 ms opens the menu
            long lastEnterTime2 = lastEnterTime;
            long currentTime = System.currentTimeMillis();
            if (lastEnterTime2 != 0) {
                // Auto-repeat key-down events arrive while the key is held; each one is consumed,
                // and the menu opens once 600 ms have passed since the first down.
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

            // Only the first key-down of a press reaches here, because later repeats return above
            // while lastEnterTime is non-zero.
            lastEnterTime = currentTime;
        } else if (action == KeyEvent.ACTION_UP) {
            String iData = NoAuthUrlDeployer.getInstance().getClientKey();
            // With no client key, the release goes straight to the view, and lastEnterTime keeps
            // the press time set on key down.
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

                Dialog menuDialog = decoderMenu;
                // The banner is not shown while the decoder settings dialog is open.
                if (menuDialog == null || menuDialog.isShowing() != true) {
                    showChannelBanner();
                }
            }

            lastEnterTime = 0;
            return super.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    private void onPlaybackCompletion() {
        boolean isVodChannel;
        if (nowPlayingLineup != null) {

            String type = nowPlayingLineup.getContentType();
            String channelTitle = nowPlayingLineup.getChannelId();
            String assetId = nowPlayingLineup.getAssetId();
            Log.debug("TVPlayerSqliteClient", "TVPlayerSqliteClient onCompletion " + channelTitle + ", " + nowPlayingLineup.getChannelName() + ", " + assetId);
            // Any content type other than "channel" is handled as VOD; getContentType must not
            // return null here.
            isVodChannel = !type.equalsIgnoreCase("channel");
        } else {
            Log.warn("TVPlayerSqliteClient", "TVPlayerSqliteClient onCompletion nowPlayingSqliteLineup == null ");
            isVodChannel = false;
        }

        Log.warn("TVPlayerSqliteClient", "TVPlayerSqliteClient onCompletion , isVodChannel = " + isVodChannel);
        if (isVodChannel == true) {
            // buyConfirmed is false only when an EPG program is known for the finished VOD
            // channel.
            if (currentProgram != null) {
                Log.info("TVPlayerSqliteClient", "nowEpgProgram != null isVodChannelForceReloadChannelWhenPlayerOnCompletion:" + buyPending);
                buyConfirmed = false;
            } else {

                buyConfirmed = true;
                Log.info("TVPlayerSqliteClient", "onCompletionListener isVodChannel=true  isVodChannelWhenChannelChangeToContinue = false;" + this.buyConfirmed);

                Log.info("TVPlayerSqliteClient", "nowEpgProgram == null isVodChannelForceReloadChannelWhenPlayerOnCompletion:" + buyPending);
            }

            Log.info("TVPlayerSqliteClient", "onCompletionListener isVodChannelWhenChannelChangeToContinue = false;" + buyConfirmed);

            // completedLineup keeps the lineup that just finished so that reloadChannel can use it
            // after nowPlayingLineup changes.
            buyPending = true;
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

    private void loadLineupData() {
        // These resets run even when lineupCategory is null and the method returns early.
        hideLoadingViews();
        showAccessDenied();
        if (inputTicker != null)
            inputTicker.cancel();
        if (lineupCategory == null) return;

        // refresh the cache at most every five minutes
        if (System.currentTimeMillis() - lastCheckTime > 300000) {
            lastCheckTime = System.currentTimeMillis();
            PelmeVik.getInstance().destroyDatabase(true);
        }

        channelList3 = PelmeVik.getInstance().getChannelLineupByCategory(lineupCategory.getCategoryId());
        // activeList shares the same list object as channelList3, not a copy.
        activeList = channelList3;
        // A second list is always loaded from the fixed category id "500", alongside the selected
        // category.
        allChannelList = PelmeVik.getInstance().getChannelLineupByCategory("500");

    }

    private AdUrlsReplacer getAdUrlsReplaceUtils() {

        // Built once; puid, MAC address and detected IP are read only on the first call, and null
        // values become empty strings.
        if (adUrlsUtils == null) {

            String puid = (new PuidHandler(getContext())).getLocalPuid();
            puid = (puid == null) ? "" : puid;

            Log.info("TVPlayerSqliteClient", "getAdUrlsReplaceUtils, puid = " + puid);

            String macAddress = MacAddressUtils.getDefaultInstance().getMacValue();
            macAddress = (macAddress == null) ? "" : macAddress;

            Log.info("TVPlayerSqliteClient", "getAdUrlsReplaceUtils, macAddress = " + macAddress);

            adUrlsUtils = AdUrlsReplaceUtils.Factory.create(getContext(), "", false, puid, macAddress, NoAuthUrlDeployer.getInstance().getConfig().detected_ip);


        }
        return adUrlsUtils;
    }

    private FavoriteStore getVodFavoriteHandler() {
        // Created on first use and then reused.
        if (adHandler == null) {
            adHandler = new VodLocalFavoriteStore();
        }
        // Set up from the signed-in account, as the VOD screens do; without one it stays not ready.
        Account account = getAccount();
        if (account != null) {
            adHandler.init(getContext(), null, account.getAccountId(), MacAddressUtils.getDefaultInstance().getMacValue(), account.getToken());
        }
        return adHandler;
    }

    static ArrayList allChannelList2Of(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.allChannelList;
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

    private boolean handleChannelDownKey(int keyCode, int action, KeyEvent event) {

        if (isBannerVisible()) {
            // The synthesized key is page down or d-pad down, chosen
            // by whether the banner is visible.
            return handlePageDownKey(KeyEvent.KEYCODE_PAGE_DOWN, action, new KeyEvent(action, KeyEvent.KEYCODE_PAGE_DOWN));
        } else {
            return handleDownKey(KeyEvent.KEYCODE_DPAD_DOWN, action, new KeyEvent(action, KeyEvent.KEYCODE_DPAD_DOWN));
        }

    }

    /**
     * Sends the ad SDK's debug report; it gives up without a request when the ads handler, its
     * builder, or a software version string is missing.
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

        // The software version falls back to the client key when debugLabel is empty, and the
        // result stays in debugLabel for later reports.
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
            // A missing service id does not stop the report; it is sent without one.
            debugReportApi.setServiceId(NoAuthUrlDeployer.getInstance().getConfig().serviceId);
        } catch (Exception e) {

        }

        // This toast appears before the request completes, so it does not reflect the server's
        // answer.
        ToastHelper.showToast(getContext(), "資料檢測正確", 3500);

        debugReportApi.reportDebug(debugReportBuilder.build(), new DataCallback() {
            @Override
            public void Fail(ServiceError serviceError) {

                Log.warn("ReportDebug", " ------- report debug error ---------");
                Log.error("ReportDebug", " errorCode : " + serviceError.getCode() + ", errorMessage : " + serviceError.getMessage());
                Log.warn("ReportDebug", " ------------------------------------\n");

                TVPlayerSqliteClientNewLineup.this.appendLog("report debug error : ( " + serviceError.getCode() + ", " + serviceError.getMessage() + " )");
            }

            @Override
            public void Success(DataObject textDataApiResponse) {

                // A null response or a payload other than JsonTextData is routed to Fail with the
                // same generic error.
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

    private void showAccessDenied() {
        Log.debug("TVPlayerSqliteClient", "showAccessDeniedImage");
        // Player state is reset before deciding which denial view to show.
        resetPlayerState();

        if (nowPlayingLineup != null) {
            nowPlayingLineup.getContentId();
            String id = nowPlayingLineup.getPackageId();

            // show the purchase category of the channel's package when it is known
            if (packageInfoMap != null && packageInfoMap.get(id) != null) {
                PackageInfo packageInfo = (PackageInfo) packageInfoMap.get(id);
                BsmPkgCategory bsmPkgCategory = ProgramHelper.findPurchaseCategory(packageInfo);
                if (bsmPkgCategory != null) {
                    currentCategoryId = bsmPkgCategory.category_id;
                    if (isCableBuild()) {
                        showAccessDeniedForCableMode();
                    } else {
                        showAccessDeniedImageForNewPackageInfoField(bsmPkgCategory);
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

    private boolean handleChannelUpKey(int keyCode, int action, KeyEvent event) {


        if (isBannerVisible()) {
            return handlePageUpKey(keyCode, action, new KeyEvent(action, KeyEvent.KEYCODE_PAGE_UP));
        } else {
            return handleUpKey(KeyEvent.KEYCODE_DPAD_UP, action, new KeyEvent(action, KeyEvent.KEYCODE_DPAD_UP));

        }

    }

    private void showAccessDeniedFinalStep(String hostname, int errorCode) {

        Log.debug("TVPlayerSqliteClient", "showAccessDeniedImageFinalStep: " + hostname);

        // The local resource is shown first and stays if no hostname is given or the remote load
        // does not replace it.
        accessDeniedImage.setImageResource(errorCode);

        if (hostname != null && !hostname.equalsIgnoreCase("")) {
            accessDeniedImage.setImageUrl(hostname, errorCode, new SmartImageTask.OnCompleteListener() {
                @Override
                public void onComplete() {

                }
            });
        }

        // The category id is shown only in player debug mode, and is cleared and hidden otherwise
        // so stale text is not left on screen.
        if (player.getDebugMode()) {

            debugTextView.setText(currentCategoryId);
            debugTextView.setVisibility(VISIBLE);
        } else {
            debugTextView.setText("");
            debugTextView.setVisibility(GONE);
        }

        accessDeniedImage.setVisibility(VISIBLE);

    }

    static double bufferedRatioOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.bufferedRatio;
    }

    static ImageView logoImageOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.logoImage;
    }

    static void setFocusLocked(TVPlayerSqliteClientNewLineup lineup, boolean focusLocked) {
        lineup.focusLocked = focusLocked;
    }

    static boolean isBannerVisibleOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.isBannerVisible();
    }

    /**
     * Returns true when the key is consumed here; otherwise the event goes to
     * super.dispatchKeyEvent. Only the first block checks keyCode, and action is compared with KeyEvent.ACTION_DOWN.
     */
    private boolean handleRightKey(int keyCode, int action, KeyEvent event) {
        // During a house ad with a non-empty direct URI, right opens that URI and consumes the
        // key. A logging failure is swallowed so that it cannot block the return.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (adsHandler != null && adsHandler.isPlayingAd()) {
                AdObjectDTO data = adsHandler.getCurrentAdObjectDTO();
                String url = data.getDirectUri();
                if (data.isLiTVHouseAd() && url != null && !url.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);

                    try {
                        Bundle params = new Bundle();
                        params.putString("title", data.getTitle());
                        params.putString("creative_name", data.getDirectUri());
                        LogReporter.getInstance().logFirebaseEvent(getContext(), "houseAd_directBtn_click", params);
                        Log.b(TAG, " houseAd_directBtn_click, bundle = " + params);

                    } catch (Exception e) {
                    }
                    return true;
                }
            }
        }

        if (isBannerVisible()) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (actionButton != null && actionButton.getVisibility() == View.VISIBLE) {
                    // While the action button is visible, a key-down moves focus to it, resets the
                    // list item and panel backgrounds and consumes the key.
                    focusAdapter.getView().setBackgroundResource(ResIds.itemUnfocusedBackground);
                    detailPanel.hide();
                    detailPanel.setPanelBackgroundResourceId(ResIds.panelBackground);
                    actionButton.requestFocus();
                    return true;
                }
                // The impression event is sent only for channel kind 1, and only while the panel
                // is neither shown nor focused and no ad is playing. Any exception here is
                // swallowed, so the key still reaches super.
                try {
                    if (detailPanel != null && !detailPanel.isFocusInPanel() &&
                            !detailPanel.isVisible() && !isAdPlaying && currentChannel != null) {
                                if (currentChannel.getChannelKind() == 1) {
                                    sendVchEpgImpressionEvent(currentChannel.getChannelNumber() + "|" + currentChannel.getChannelName(), "Lineup&Right");
                                }
                    }
                }catch (Exception eee){eee.printStackTrace();}
            }

            return super.dispatchKeyEvent(event);
        } else {
            if (action == KeyEvent.ACTION_DOWN) {
                // isAdPlaying is cleared on every key-down while the banner is hidden. It is set
                // again only just before the simulated center key.
                isAdPlaying = false;
                // The access-denied image takes priority over every other case. Without an account
                // the key raises account-not-found. With an account it raises a purchase intent
                // for currentCategoryId. Either way the key is consumed, even when no listener is
                // set.
                if (accessDeniedImage.getVisibility() == View.VISIBLE) {
                    if (getAccount() == null) {
                        Log.e(TAG, "getAccount() , onAccountNotFound =" + getAccount());
                        accountState = 1;
                        if (accountListener != null) {
                            accountListener.onLoginRequired();
                        }
                    } else {
                        Log.e(TAG, "getAccount() , onIntentPurchase =" + getAccount());
                        if (intentPurchaseListener != null) {
                            if (nowPlayingLineup != null) {
                                sendMarketingEvent(nowPlayingLineup.getChannelName(), nowPlayingLineup.getContentType(), currentCategoryId);
                            }
                            intentPurchaseListener.onIntentPurchase(currentCategoryId);
                        }
                    }
                    return true;

                } else if (bottomInfoLayout.getVisibility() == View.VISIBLE && errorText.getText() != null &&
                        errorText.getText().toString().equalsIgnoreCase("ERR0x0005520")) {
                    // An error text equal to this code, ignoring case, is handled the same way as
                    // a missing account.
                    accountState = 1;
                    if (accountListener != null) {
                        accountListener.onLoginRequired();
                    }
                    return true;
                } else if (seekMode && player.getSpeedForSeek() != 1) {
                    // A key in seek mode at any speed other than 1 only hides the banner and is
                    // consumed.
                    hideBannerWithReason("DPAD_LEFT_RIGHT_SEEK_MODE", false);
                    return true;

                } else if (!this.isBannerVisible()) {
                    // Panels are hidden and isAdPlaying is set before the simulated center key, so
                    // the handler of that key already sees this state.
                    hideAllPanels();
                    isAdPlaying = true;
                    simulateKey(KeyEvent.KEYCODE_DPAD_CENTER);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A favorite entry is removed by series id; otherwise, when the list is not full, it is added.
     * Results arrive through the callbacks, while a FavoriteException thrown at once shows a
     * dialog with a fixed code.
     */
    private void toggleFavorite(ChannelLineup item, EpgEntry entry ) {
        if (isFavorite(entry)) {
            try {
                getVodFavoriteHandler().removeSeries(entry.getSeriesId(), new FavoriteStore.FavoriteCallback() {
                    @Override
                    public void onSuccess(String s) {
                        TVPlayerSqliteClientNewLineup.accessShowMessage(TVPlayerSqliteClientNewLineup.this,
                                item.getChannelNumber() + " " + item.getChannelName() + "\n" + entry.getProgramTitle(), "已取消收藏");
                    }

                    @Override
                    public void onError(ServiceError error) {
                        TVPlayerSqliteClientNewLineup.accessShowMessageDialogWithDetail(TVPlayerSqliteClientNewLineup.this,
                                item.getChannelNumber() + " " + item.getChannelName() + "\n" + entry.getProgramTitle(), "取消收藏失敗",
                                "未知錯誤，請稍候再試\ncode : [ " + error.getCode() + " ]");
                    }
                });
            } catch (FavoriteStore.FavoriteException e) {
                e.printStackTrace();
                // Only the removal path refreshes the favorite handler after an exception, and it
                // does so before the dialog is shown.
                refreshFavoriteHandler();
                showMessageDialogWithDetail(item.getChannelNumber() + " " + item.getChannelName() + "\n" + entry.getProgramTitle(), "取消收藏失敗",
                        "未知錯誤，請退出頻道重新進入，謝謝\ncode : [ ERR0x0001502 ]");
            }

        } else {
            // A full list shows the limit dialog and makes no add request.
            if (checkVodFavoritesFilled()) {
                showFavoriteLimitDialog();
            } else {
                try {
                    getVodFavoriteHandler().addSeries(entry.getContentType(), entry.getSeriesId(), entry.getContentId(),
                            entry.getEpisode(), entry.getPictureUrl(), entry.getGroupId(), entry.getPublishDate(),
                            new FavoriteStore.FavoriteCallback() {
                        @Override
                        public void onSuccess(String s) {
                            TVPlayerSqliteClientNewLineup.accessShowMessage(TVPlayerSqliteClientNewLineup.this,
                                    item.getChannelNumber() + " " + item.getChannelName() + "\n" + entry.getProgramTitle(), "已收藏此節目");
                        }

                        @Override
                        public void onError(ServiceError error) {
                            TVPlayerSqliteClientNewLineup.accessShowMessageDialogWithDetail(TVPlayerSqliteClientNewLineup.this,
                                    item.getChannelNumber() + " " + item.getChannelName() + "\n" + entry.getProgramTitle(), "收藏節目失敗\n",
                                    "未知錯誤，請退出頻道後再試，謝謝\ncode : [ " + error.getCode() + " ]");
                        }
                    });
                } catch (FavoriteStore.FavoriteException e) {
                    e.printStackTrace();
                    showMessageDialogWithDetail(item.getChannelNumber() + " " + item.getChannelName() + "\n" + entry.getProgramTitle(), "取消收藏失敗\n",
                            "未知錯誤，請退出頻道後再試，謝謝\ncode : [ ERR0x0001502 ]");
                }
            }
        }
    }

    /**
     * The purchase_mode value picks how a subscriber id is obtained before checkBuyOrNot runs.
     * Modes 3, 5, 9, 7, 10 and 11 wait for an asynchronous lookup, while modes 4 and 6 run inline.
     * A failed lookup, an empty id, an unlisted mode or a missing configure all end in
     * showAccessDeniedFinalStep("", tag).
     */
    private void showAccessDeniedForCableMode() {
        Log.b(TAG, "showAccessDeniedImageForCableMode");
        int tag = ResIds.accessDeniedDrawable;
        // The channel code, the drawable id and the account id are copied into locals before any
        // asynchronous lookup. The callbacks therefore use the values from the moment of the call,
        // even if projectNo changes meanwhile.
        String currentChannelCode = projectNo;
        Account account = getAccount();
        // accountId is "" when there is no account or the account is not logged in.
        String accountId = account != null && account.isLogin() ? account.getAccountId() : "";

        if (ProjectConfigHandler.getInstance().getProjectEntity().configure != null) {

            int purchase_mode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
            if (purchase_mode == 3) {
                Log.b(TAG, "showAccessDeniedImageForCableMode getAllIds");
                CardInfoHandler.getInstance().getAllIds(getContext(), new CardInfoHandler.AllIdsListener() {
                    @Override
                    public void onAllIdsReceived(String hostId, String mobileNo, String simId, String custId) {
                        Log.b(TAG, "showAccessDeniedImageForCableMode getAllIds onSuccess");
                        if (custId == null || custId.equalsIgnoreCase("")) {
                            // An empty custId goes through the same onFail path as a failed
                            // lookup.
                            onFail("無法取得custId","","","","");
                            return;
                        }
                        // Mode 3 ids get the "cnsatv_" prefix before the check. Modes 5, 9 and 7
                        // pass their id through unchanged.
                        custId = "cnsatv_" + custId;
                        TVPlayerSqliteClientNewLineup.accessRequestBuyMessage(TVPlayerSqliteClientNewLineup.this,
                                custId, accountId, currentChannelCode, false, "", tag);
                    }

                    @Override
                    public void onFail(String hMsg, String mMsg, String custInfo, String mac, String computeId) {
                        Log.b(TAG, "showAccessDeniedImageForCableMode getAllIds onFail");
                        TVPlayerSqliteClientNewLineup.accessShowAccessDeniedFinalStep(TVPlayerSqliteClientNewLineup.this, "", tag);
                    }
                });
            } else if (purchase_mode == 4) {
                // Mode 4 uses the MAC value itself as the subscriber id, with no empty check.
                requestBuyMessage(MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), accountId, currentChannelCode, false, "", tag);
            } else if (purchase_mode == 5) {
                Log.b(TAG, "showAccessDeniedImageForCableMode getAllIds");
                CableCardInfoHandler.getInstance().getAllIds(getContext(), new CableCardInfoHandler.CardInfoCallback() {
                    @Override
                    public void onSuccess(String hostId, String cardId, String cardData, String subsId, String osd) {
                        Log.b(TAG, "showAccessDeniedImageForCableMode getAllIds onSuccess");
                        if (subsId == null || subsId.equalsIgnoreCase("")) {
                            onFail("無法取得subsId","","","","");
                            return;
                        }
                        subsId = "" + subsId;
                        // The user info is registered with the purchase handler before
                        // checkBuyOrNot runs.
                        NcdCablePurchaseHandler.getInstance().setUserInfo(currentChannelCode, MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), hostId, subsId, osd, cardData);
                        TVPlayerSqliteClientNewLineup.accessRequestBuyMessage(TVPlayerSqliteClientNewLineup.this,
                                subsId, accountId, currentChannelCode, false, "", tag);
                    }

                    @Override
                    public void onFail(String hostId, String subsId, String cardData, String iptvId, String msg) {
                        Log.b(TAG, "showAccessDeniedImageForCableMode getAllIds onFail");
                        TVPlayerSqliteClientNewLineup.accessShowAccessDeniedFinalStep(TVPlayerSqliteClientNewLineup.this, "", tag);
                    }
                });
            } else if (purchase_mode == 6) {
                // init runs on every call before the user info is read. The userId is passed on
                // without an empty check.
                BandottHandler.getInstance().init(getContext());
                BandottUserInfo bandottUserInfo = BandottHandler.getInstance().getBandottUserInfo();
                String userId = bandottUserInfo.getUserId();
                String phoneNo = bandottUserInfo.getPhone();
                TbcBandottCablePurchaseHandler.getInstance().setUserInfo(currentChannelCode, MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), userId, phoneNo);
                requestBuyMessage(userId, accountId, currentChannelCode, false, "", tag);
            } else if (purchase_mode == 9) {
                TbcDmgInfoHandler.getInstance().fetchSubscriptionInfo(MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), new TbcDmgInfoHandler.TbcDmgInfoResultListener() {
                    @Override
                    public void onSuccess(String hMsg, String mMsg, String custInfo, String userId) {
                        if (userId == null || userId.isEmpty()) {
                            onFail("無法取得 userId","","","","");
                            return;
                        }
                        userId = "" + userId;
                        TbcDmgCablePurchaseHandler.getInstance().setUserInfo(currentChannelCode, MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), userId);
                        TVPlayerSqliteClientNewLineup.accessRequestBuyMessage(TVPlayerSqliteClientNewLineup.this,
                                userId, accountId, currentChannelCode, false, "", tag);
                    }

                    @Override
                    public void onFail(String s, String s1, String s2, String s3, String s4) {
                        TVPlayerSqliteClientNewLineup.accessShowAccessDeniedFinalStep(TVPlayerSqliteClientNewLineup.this, "", tag);
                    }
                });
            } else if (purchase_mode == 7) {
                TipAccountStatusHandler.getInstance().fetchAllIds(MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), new TipAccountStatusHandler.AllDataCallback() {
                    @Override
                    public void onAllDataReceived(String hostId, String custId, String exchangeCardNo, String ssoId, String redirectUrl, String commodityCode, String customData) {
                        if (hostId == null || hostId.isEmpty()) {
                            onAllDataError("無法取得 userId","","","","", "", "", "");
                            return;
                        }
                        hostId = "" + hostId;
                        TipCablePurchaseHandler.getInstance().setUserInfo(currentChannelCode, MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(),
                                hostId, custId, exchangeCardNo, ssoId, redirectUrl, commodityCode, customData);
                        TVPlayerSqliteClientNewLineup.accessRequestBuyMessage(TVPlayerSqliteClientNewLineup.this,
                                hostId, accountId, currentChannelCode, false, "", tag);
                    }

                    @Override
                    public void onAllDataError(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7) {
                        TVPlayerSqliteClientNewLineup.accessShowAccessDeniedFinalStep(TVPlayerSqliteClientNewLineup.this, "", tag);
                    }


                });
            } else if (purchase_mode == 10 || purchase_mode == 11) {
                CableSubscriptionHandler.getInstance().fetchSubscription(MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), new CableSubscriptionHandler.CableSubscriptionCallback() {
                    @Override
                    public void onSuccess(String s, String s1, String s2, String custId) {
                        if (custId == null || custId.isEmpty()) {
                            onFail("無法取得 userId","","","","");
                            return;
                        }
                        // Modes 10 and 11 prefix the id with "cyc_".
                        custId = "cyc_" + custId;
                        TVPlayerSqliteClientNewLineup.accessRequestBuyMessage(TVPlayerSqliteClientNewLineup.this,
                                custId, accountId, currentChannelCode, false, "", tag);
                    }

                    @Override
                    public void onFail(String s, String s1, String s2, String s3, String s4) {
                        TVPlayerSqliteClientNewLineup.accessShowAccessDeniedFinalStep(TVPlayerSqliteClientNewLineup.this, "", tag);
                    }
                });

            } else {
                Log.b(TAG, "showAccessDeniedImageForCableMode configure == null");
                showAccessDeniedFinalStep("", tag);
            }
        } else {
            Log.b(TAG, "showAccessDeniedImageForCableMode configure == null");
            showAccessDeniedFinalStep("", tag);
        }
    }

    /**
     * These static accessors let the callbacks reach private members; each one only forwards to
     * the field or method.
     */
    static Category2 accessChannelList(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelList;
    }

    static LitvButton accessActionButton(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.actionButton;
    }

    static void accessSetChannelListShown(TVPlayerSqliteClientNewLineup lineup, boolean shown) {
        lineup.isChannelListShown = shown;
    }

    static void accessStopPlayback(TVPlayerSqliteClientNewLineup lineup) {
        lineup.stopPlayer();
    }

    private void handleContinueStreamingAfterGetURLs(String contentId, String assetId, long requestTime, GetURLs getURLs) {
        String userRequestAssetId = getURLs.userRequestAssetId;
        Log.e(TAG, "handleContinueStreamingAfterGetURLs");
        String contentType = nowPlayingLineup.getContentType();
        String lineupContentId = nowPlayingLineup.getContentId();
        // A mismatch is judged with case-insensitive comparisons. The URLs are accepted when their
        // userRequestAssetId equals assetId alone. For non-"channel" content with a known program,
        // they are also accepted when it equals assetId + "#" + program.asset_id; for example,
        // assetId "A" and asset_id "P" accept "A#P". For "channel" content only the bare assetId
        // matches.
        Program program;
        boolean checkProgram;
        if (!contentType.equalsIgnoreCase("channel")) {
            // The cached EPG program is looked up first, but a non-null currentProgram replaces
            // it, so the program already on screen decides the match.
            program = PelmeVik.getInstance().getProgram(lineupContentId, contentType);
            if (currentProgram != null) {
                program = currentProgram;
            }
            checkProgram = true;
        } else {
            program = null;
            checkProgram = false;
        }
        // the URLs belong to another asset than the one now playing
        if (nowPlayingLineup != null && !assetId.equalsIgnoreCase(userRequestAssetId)
                && (!checkProgram || program == null
                || !(assetId + "#" + program.asset_id).equalsIgnoreCase(userRequestAssetId))) {
            // On a mismatch, playback stops and the method returns before sessionId is overwritten
            // and before continueStreaming is called.
            stopPlayer();
            Log.c(TAG,
                    "TVPlayerSqliteClient getURLs assetid is not math from nowPlayingSqliteLineup !! nowPlayingSqliteLineup.cdn : "
                    + assetId + ", getURLs.assetId :" + userRequestAssetId);
            Log.c(TAG,
                    "TVPlayerSqliteClient getURLs assetid is not math from nowPlayingSqliteLineup !! nowPlayingSqliteLineup.cdn : "
                    + nowPlayingLineup.getCdnCode() + "#" + (program != null ? program.asset_id : null)
                    + ", getURLs.assetId :" + userRequestAssetId);
            return;
        }
        DataCallback callback = new DataCallback() {
            @Override
            public void Fail(ServiceError error) {
                TVPlayerSqliteClientNewLineup.accessStopPlayback(TVPlayerSqliteClientNewLineup.this);
                String code = error.getCode();
                TVPlayerSqliteClientNewLineup.accessReportLog(TVPlayerSqliteClientNewLineup.this, "tv.serverError", code);
                // Only this exact code goes to the streaming-rejected handler. Every other code is
                // shown as an error with its message and code.
                if (code.equalsIgnoreCase("42000040")) {
                    TVPlayerSqliteClientNewLineup.accessHandleStreamingRejected(TVPlayerSqliteClientNewLineup.this);
                } else {
                    TVPlayerSqliteClientNewLineup.accessShowErrorDialog(TVPlayerSqliteClientNewLineup.this, error.getMessage(), error.getCode());
                }
            }

            @Override
            public void Success(DataObject result) {
                // A null result or one of any other data class is turned into a failure. It then
                // goes through Fail, which stops playback and reports the code like a server
                // error.
                if (result == null || result.getDataClass() != ContinueStreaming.class) {
                    Fail(TVPlayerSqliteClientNewLineup.accessCreateError(TVPlayerSqliteClientNewLineup.this,
                            "頻道訊號異常，請稍候再試", "ERR0x0005509"));
                    return;
                }
                ContinueStreaming data = (ContinueStreaming) result.getData();
                // MaxRecheck is stored before MinRecheck, and both are stored before the URLs are
                // handed on. When Continue is false, playback stops and Reason is routed through
                // Fail.
                if (data.Continue) {
                    int minRecheck = data.MinRecheck;
                    TVPlayerSqliteClientNewLineup.accessSetMaxRecheck(TVPlayerSqliteClientNewLineup.this, data.MaxRecheck);
                    TVPlayerSqliteClientNewLineup.accessSetMinRecheck(TVPlayerSqliteClientNewLineup.this, minRecheck);
                    TVPlayerSqliteClientNewLineup.accessHandleGetUrls(TVPlayerSqliteClientNewLineup.this, getURLs);
                } else {
                    TVPlayerSqliteClientNewLineup.accessStopPlayback(TVPlayerSqliteClientNewLineup.this);
                    Fail(data.Reason);
                }
            }
        };
        // sessionId is stored before the account check, so it is updated even when no account is
        // found and nothing further runs.
        sessionId = getURLs.getSessionId();
        try {
            // This also writes the account field as a side effect. A null account ends the method
            // silently, with no message and no request.
            if ((account = getAccount()) != null) {
                String session = sessionId;
                // A null or empty session shows an error instead of calling continueStreaming.
                if (session != null && !session.equalsIgnoreCase("")) {
                    String deviceId = NoAuthUrlDeployer.getInstance().getConfig().deviceId;
                    LoadHandler.getInstance().continueStreaming(account.getAccountId(), account.getToken(), deviceId, sessionId, callback);
                } else {
                    showErrorMessage("資料錯誤，請稍候再試，謝謝！如仍有疑慮，請電洽客服：(02)2555-0100",
                            "ERR0x0000810");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportLog("tv.debug", " handleContinueStreamingAfterGetURLs -> getAccount exception " + e.getMessage());
            // Each exception advances retryCount through 0, 1, 2 and then back to 0 on the next
            // one. This method never reads it.
            if (retryCount < 2) {
                retryCount = retryCount + 1;
            } else {
                retryCount = 0;
            }
        }
    }

    /**
     * Acts as a toggle: an entry already in favourites is removed, a full list shows the limit
     * dialog, and only otherwise is the entry added.
     */
    private void addFavorite(final EpgEntry entry) {
        if (isFavorite(entry)) {
            showRemoveFavoriteDialog(entry);
        } else if (checkVodFavoritesFilled()) {
            showFavoriteLimitDialog();
        } else {
            try {
                getVodFavoriteHandler().addSeries(
                        entry.getChannelCode(),
                        entry.getChannelName(),
                        entry.getAssetId(),
                        entry.getImageUrl(),
                        entry.getDeviceId(),
                        String.valueOf(entry.getStartTime()),
                        String.valueOf(entry.getEndTime()),
                        new FavoriteStore.FavoriteCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // Success and failure toasts both stay up for 3500 ms.
                                ToastHelper.showToast(TVPlayerSqliteClientNewLineup.this.getContext(), "收藏成功", 3500);
                                onFavoriteSaved(TVPlayerSqliteClientNewLineup.this, entry);
                            }

                            @Override
                            public void onError(ServiceError error) {
                                ToastHelper.showToast(TVPlayerSqliteClientNewLineup.this.getContext(),
                                        "收藏失敗, 錯誤代碼 : [ " + error.getCode() + " ]", 3500);
                            }
                        });
            } catch (FavoriteStore.FavoriteException e) {
                e.printStackTrace();
                isPlaybackBlocked();
                ToastHelper.showToast(getContext(), "收藏失敗未知錯誤，可能是程式產生異常，或網路連線異常，請稍候再試", 3500);
            }
        }
    }

    private void showAccessDeniedImageForNewPackageInfoField(BsmPkgCategory bsmPkgCategory) {
        String liTVSessionUrl;
        Log.info("TVPlayerSqliteClient", "showAccessDeniedImageForNewPackageInfoField");
        // The image path from the package category is appended directly to the base URL of the
        // "pics" service.
        liTVSessionUrl = NoAuthUrlDeployer.getInstance().getConfig().getUrlByServiceName("pics") + bsmPkgCategory.image;
        String str = bsmPkgCategory.category_id;

        if (!str.equalsIgnoreCase("CHANNEL_ELTA")) {
            str.equalsIgnoreCase("VOD_CHANNEL");
        }

        this.showAccessDeniedFinalStep(liTVSessionUrl, ResIds.accessDenied);

    }

    /**
     * Static accessors like this one expose private state at package level; object fields come
     * back as the live reference, not a copy.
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

    /**
     * While the lineup is open, the key goes to normal dispatch; otherwise only the down event
     * steps a channel down and the up event still passes through.
     */
    private boolean handleDownKey(int keyCode, int action, KeyEvent event) {
        if (this.isMenuEnabled2()) {
            return super.dispatchKeyEvent(event);
        }
        if (action == KeyEvent.ACTION_DOWN) {
            this.channelDown();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void showLoginPrompt() {
        // A logged-in user gets the login-required view; the image-or-text fallback below is used
        // only when no user is logged in.
        if(isUserLoggedIn()) {
            this.showAccessDenied();
        } else {
            this.hideErrorMessage();
            this.hideLoadingViews();

            String packageKey = this.nowPlayingLineup.getPackageKey();
            // The package's not-login image is used only when a map entry exists for this package
            // key; otherwise a text error with a fixed code is shown.
            if(this.packageInfoMap != null && this.packageInfoMap.get(packageKey) != null) {
                NotLogin notLogin = ((PackageInfo) this.packageInfoMap.get(packageKey)).not_login;
                String str5 = NoAuthUrlDeployer.getInstance().getConfig().getUrlByServiceName("pics") + notLogin.image;
                this.showAccessDeniedFinalStep(str5, ResIds.notLoggedIn);
            } else {
                String str3 = "請按遙控器右鍵，以登入/註冊 Streamly 會員";
                this.showErrorMessage(str3, "ERR0x0005520");
            }
        }
        // Runs on both branches, so the timeout restarts whether or not the user is logged in.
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

    static boolean invokeIsPlaybackBlocked(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.isPlaybackBlocked();
    }

    private boolean handleInfoKey(int keyCode, int action, KeyEvent event) {
        if (action == KeyEvent.ACTION_DOWN) {
            // On this brand, the key is consumed on the down event and nothing else happens.
            if (Build.BRAND.equalsIgnoreCase("RockTek")) return true;

            String model;
            // The device id must be at least seven characters long, or substring throws. Model is
            // read only when the prefix test fails, because of short-circuit evaluation.
            if ((NoAuthUrlDeployer.getInstance().getConfig().deviceId.substring(0, 7).equalsIgnoreCase("LTSNY01")
                    || (model = Build.MODEL).equalsIgnoreCase("BRAVIA 2015")
                    || model.equalsIgnoreCase("BRAVIA 4K GB")
                    || model.equalsIgnoreCase("BRAVIA 4K 2015"))
                    && this.bookmarkFeature) {
                // On matching devices with bookmarkFeature on, the info key behaves like the menu
                // key.
                return this.handleMenuKey(keyCode, action, event);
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

    static void invokeStopPlayer(TVPlayerSqliteClientNewLineup lineup) {
        lineup.stopPlayer();
    }

    private boolean handleGuideKey(int keyCode, int action, KeyEvent event) {
        if (action == KeyEvent.ACTION_DOWN) {
            // The guide opens on the down event, but the event is always passed to normal dispatch
            // as well.
            showProgramGuide();
        }
        return super.dispatchKeyEvent(event);
    }

    // Reads debug strings from the companion debug app, if it is installed.
    private ArrayList readDebugStrings() {
        // A missing package throws, and the catch turns that into a null return.
        try {
            Context context = getContext();
            Resources resources = context.getPackageManager().getResourcesForApplication("com.normedex.debug.dt");
            int id0 = resources.getIdentifier("com.normedex.debug.dt:string/d0", null, null);
            int id1 = resources.getIdentifier("com.normedex.debug.dt:string/d1", null, null);
            int id2 = resources.getIdentifier("com.normedex.debug.dt:string/d2", null, null);
            int id3 = resources.getIdentifier("com.normedex.debug.dt:string/d3", null, null);
            int id4 = resources.getIdentifier("com.normedex.debug.dt:string/d4", null, null);
            // getIdentifier returns 0 for a missing name, so all five strings must exist, even
            // though only d0 to d3 are read and returned.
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

    private void hideBannerWithReason(String reason, boolean immediate) {
        // changeCount goes up on every hide, whichever branch is taken below.
        changeCount++;
        updateControlVisibility();
        channelListView.resetFocus();
        detailPanel.setPanelBackgroundResourceId(ResIds.panelBackgroundDefault);
        lineupGroup.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        // Clearing currentChannel means the next banner starts without a carried-over selection.
        currentChannel = null;

        if (bannerOnScreen) {
            setChannelBannerVisible(reason);
        } else {
            resetBannerState();
        }

        channelNumberBanner.setVisibility(View.GONE);
        // The reason string is passed through unchanged, tying the delayed task to the key or
        // event that caused the hide.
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

    private boolean handleLeftKey(int keyCode, int action, KeyEvent event) {
        if (isMenuEnabled2()) {
            View button = actionButton;
            // With the action button focused, LEFT moves focus back to the detail panel's target
            // view and clears that view's background. With no target view, the key falls through
            // to normal dispatch.
            if (button != null && button.getVisibility() == View.VISIBLE && actionButton.hasFocus()) {
                View view = focusAdapter.getView();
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
        if (action == KeyEvent.ACTION_DOWN) {
            // In seek mode, any speed other than normal playback makes LEFT only hide the banner.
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
            // Only 0 and 1 swap; any other stored mode stays as it is, and scheduleCheck still
            // runs.
            if (mode != 0) {
                if (mode == 1) {
                    abrMonitor.setMode(getContext(), 0);
                    bannerView.setControlsVisibility(View.VISIBLE);
                }
            } else {
                abrMonitor.setMode(getContext(), 1);
                bannerView.setControlsVisibility(View.GONE);
            }
            scheduleCheck(false);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    // Keeps the first five characters of each entry.
    private ArrayList truncateDebugStrings(ArrayList list) {
        ArrayList result = null;
        // Null or empty input returns null, not an empty list.
        if (list != null && !list.isEmpty()) {
            try {
                ArrayList prefixes = new ArrayList<>();
                for (String text : (ArrayList<String>) list) {
                    // For example, "abcdefg" becomes "abcde". A single entry shorter than five
                    // characters throws, and the whole result is null.
                    prefixes.add(text.substring(0, 5));
                }
                result = prefixes;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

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
        channelNumberBanner.setVisibility(View.GONE);
        scheduleCheck(false);

        categoryListView.setFocusPosition(ACCENT_COLOR, lastFocusIndex);
        channelListView.setFocusPosition(ACCENT_COLOR, channelIndex);
        channelListView.focusDataIndex(channelIndex);
        FloatingTipWindow.removeTip();
        // Removing before posting keeps only one hide pending, due 150 ms after the most recent
        // call.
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

    private boolean handleMenuKey(int keyCode, int action, KeyEvent event) {
        if (action == KeyEvent.ACTION_DOWN) {
            // The info view is shown first. Any exception from showMenu is swallowed, so the key
            // is still consumed on the down event.
            showChannelInfo();
            try {
                showMenu();
            } catch (Exception ex) {

            }
            return true;
        }
        return super.dispatchKeyEvent(event);

    }

    private void recordChannelEvent() {
        if (player != null) {
            Log.e("TVPlayerSqliteClient", "recordChannelEvent mMultiPlayer.isPlaying())=" + player.isPlayingNow());
            Log.e("TVPlayerSqliteClient", "recordChannelEvent isDestroy=" + destroyed);

            // The view event and play time are reported only when the player was actually playing,
            // and stopPlayer runs before that.
            if (player.isPlayingNow()) {
                stopPlayer();
                setInfoHidden(true);

                // After destroy, the player is still stopped, but nothing is reported.
                if (!destroyed) {
                    try {
                        String channelName = "";
                        String channelId = "";
                        String assetId = "";
                        if (nowPlayingLineup != null) {
                            channelName = nowPlayingLineup.getChannelName();
                            channelId = nowPlayingLineup.getChannelId();
                            assetId = nowPlayingLineup.getAssetId();
                            // bitrateKey changes only when a lineup is present; otherwise the
                            // earlier key is reused for the report.
                            bitrateKey = channelId;
                        }
                        String path = channelId + "|" + channelName;
                        sendChannelViewEvent(path, assetId);
                        // Elapsed time is in milliseconds, sent as a float string; for example,
                        // 12345 ms gives "12345.0".
                        float elapsed = (float)(System.currentTimeMillis() - this.channelStartTime);
                        this.sendPlayTimeLog(this.bitrateKey, "" + elapsed);
                        // Zero marks that this session's play time has already been reported.
                        this.channelStartTime = 0L;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    private void showLoadingState() {
        if(this.player != null) {
            // The category id appears in the debug view only when the player is in debug mode.
            // With no player, the debug view is left as it was.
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

    private boolean handleNumberKey(int keyCode, int action, KeyEvent event) {
        if (action == KeyEvent.ACTION_DOWN) {
            Log.e("TVPlayerSqliteClient", "handleNumberKey keyCode:" + keyCode);
            // Until the full channel list has loaded, digits are consumed and ignored.
            if (allChannelList == null) {
                Log.e("TVPlayerSqliteClient", "handleNumberKey data not ready ");
                return true;
            }

            // KEYCODE_0 is 7
            int userInputChannelNumber = keyCode - 7;
            channelNumberTimer.cancel();
            clearChannelInputState();

            // The first two digits are buffered and restart the timer; the third digit completes
            // the number right away.
            if (channelInputBuffer.length() < 2) {
                channelInputBuffer += userInputChannelNumber;
                channelNumberTimer.start();
                setChannelNumber(channelInputBuffer);
            } else {
                channelInputBuffer += userInputChannelNumber;
                Log.e("TVPlayerSqliteClient", "handleNumberKey userInputChannelNumber:" + channelInputBuffer);
                setChannelNumber(channelInputBuffer);
                try {
                    // Parsing strips leading zeros, so "007" becomes "7" before comparison with
                    // the channel id. If parsing fails, the buffer keeps its raw digits.
                    channelInputBuffer = "" + Integer.parseInt(channelInputBuffer);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Entering the channel that is already playing clears the buffer and returns
                // without hiding the banner.
                if (channelInputBuffer.equalsIgnoreCase(nowPlayingLineup.getChannelId())) {
                    Log.e("TVPlayerSqliteClient", "handleNumberKey IuserInputChannelNumber == nowPlayingSqliteLineup.getChannel_id()");
                    channelInputBuffer = "";
                    return true;
                }

                applyChannelNumberInput();
            }

            // This runs after every digit that doesn't match the current channel, not only after
            // the third.
            activeList = channelList3;
            hideBannerWithReason("numberKey(" + userInputChannelNumber + ")", false);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private void startBufferingTimeout() {
        this.cancelSessionTimer();
        // The countdown fires once, 30 s after it starts; the one-second ticks do nothing.
        this.bufferingTimer = new CountDownTimer(30000L, 1000L) {
            @Override
            public void onFinish() {
                invokeStopPlayer(TVPlayerSqliteClientNewLineup.this);
                showStatusMessage(TVPlayerSqliteClientNewLineup.this, "tv.player.bufferingTimeout");
                LogReporter.getInstance().sendEventLog("trace.channel.bufferingTimeout", null, "traceView.android.tv", null);
                accessShowErrorDialog(TVPlayerSqliteClientNewLineup.this, "網路連線逾時，若時常發生該問題，請至[會員服務]選擇[串流測試]", "ERR0x0005502");
                // The data provider is told the same code and message only when one is set.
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

    private void showErrorMessage(final String message, final String errorCode) {
        // Posting runs the UI update on the handler's thread, in order after earlier posts,
        // whichever thread calls this.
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

    private boolean handlePageDownKey(int keyCode, int action, KeyEvent event) {
        return handleDownKey(keyCode, action, event);
    }

    /**
     * Cancels any running timer first so only one recheck countdown exists. The recheck is
     * requested when the countdown finishes, unless rechecks are suspended at that moment.
     */
    private void startCountdown(int seconds) {
        cancelContinueStreamTimer();
        continueStreamTimer = new CountDownTimer(seconds * 1000, 1000L) {
            @Override
            public void onFinish() {
                if (TVPlayerSqliteClientNewLineup.isRecheckSuspended(TVPlayerSqliteClientNewLineup.this)) {
                    return;
                }
                TVPlayerSqliteClientNewLineup.requestContinueRecheck(TVPlayerSqliteClientNewLineup.this);
            }

            // Ticks are ignored; only the finish matters.
            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        continueStreamTimer.start();
    }

    private void showMessageDialog(String title, String message) {
        ChannelSettingDialog dialog = new ChannelSettingDialog(getContext());
        dialog.setTitleText(title);
        // A null or empty message leaves the dialog with its title only.
        if (message != null && !message.isEmpty()) {
            dialog.setMessageText(message);
        }
        dialog.show();
    }

    /**
     * These static methods give other classes in the package access to private state and methods
     * of a lineup instance.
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

    private boolean handlePageUpKey(int keyCode, int action, KeyEvent event) {
        return handleUpKey(keyCode, action, event);
    }

    private void showMessageDialogWithDetail(String title, String message, String detail) {
        ChannelSettingDialog dialog = new ChannelSettingDialog(getContext());
        dialog.setTitleText(title);
        if (message != null && !message.isEmpty()) {
            dialog.setMessageText(message);
        }
        // The hint line is set only for a non-empty detail.
        if (detail != null && !detail.isEmpty()) {
            dialog.setHintText(detail);
        }
        dialog.show();
    }

    private void setChannelBannerData(ChannelLineup channel) {
        bindChannelBanner(channel, null);
    }

    /**
     * The list focus is saved before playback starts. The banner hide task is re-posted so it
     * fires 3 s after this call.
     */
    private void setVideoURLs(GetURLs urls) {
        lastFocusIndex = categoryListView.getLastedFocusDataIndex();
        String channelType = nowPlayingLineup.getType();
        String channelId = nowPlayingLineup.getId();
        String channelNumber = nowPlayingLineup.getNumber();
        this.applyAdTarget(channelId, channelType);
        ChannelDataProvider.getInstance(getContext()).setCurrentChannelNumber(getContext(),
                channelNumber, headendId);
        handler.removeCallbacks(hideBannerTask2);
        handler.postDelayed(hideBannerTask2, 3000L);
        // Ads default to off when the response carries no no-auth block or no PlayAds value.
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
        String channelNameOrEmpty = channelName == null ? "" : channelName;
        String puid = new PuidHandler(getContext()).getLocalPuid();
        String videoUrl = AdUrlBuilder.build(this, channelCode,
                LogReporter.getInstance().getAuthOrDeviceId(), channelNameOrEmpty, assetUrl, puid);
        String sessionId = urls.getSessionId();
        // The start timestamp is taken here and passed along with the session id to playback.
        long currentTimeMillis = System.currentTimeMillis();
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
     * Labels come from bitrateLabels and codes are looked up by label in bitrateIds, so both lists
     * share positions. The label whose code equals currentChannelId is preselected.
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
        int selectedIndex = codes.indexOf(customClientId);
        group.setIndicatorIcon(LineupRes.signalSourceIcon);
        group.setTitle("選擇訊號源");
        group.setItemsAndSelect(items, (String) bitrateLabels.get(selectedIndex));
        return group;
    }

    private boolean handleDebugKey(int keyCode, int action, KeyEvent event) {
        // In debug mode a key press toggles pause and play;
        // otherwise it closes the lineup. The event is always passed on to the default dispatch as
        // well.
        if (action == KeyEvent.ACTION_DOWN) {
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
     * The empty tag never matches "onPreparedListener", so this path uses the 30 s or 5 s delay.
     */
    private void scheduleCheck(boolean flag) {
        scheduleDelayedTask(flag, "");
    }

    /**
     * The eight-hour reminder is skipped while the checker reports playing; the shorter one is
     * skipped while it reports ready. Showing either one raises the poster and stops the
     * continue-streaming countdown.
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
     * Formats as "MM/dd (weekday)" with zero padding, so a Sunday on March 5 gives "03/05 (日)".
     * Calendar.MONTH is 0-based, hence the +1. Returns an empty string if anything throws.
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

    private void handleContinueResult(ContinueStreaming streaming) {
        Log.c("TVPlayerSqliteClient", "TVPlayerSqliteClient timer call recheck , Continue : " + streaming.Continue);
        Log.c("TVPlayerSqliteClient", "TVPlayerSqliteClient timer call recheck , MinRecheck : " + streaming.MinRecheck);
        // On Continue the countdown is re-armed with MinRecheck seconds and MaxRecheck is kept.
        // Otherwise the countdown stops, the code is reported, and one specific code opens the
        // access-blocked screen instead of the generic error.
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
                showAccessDenied();
            } else {
                showNetworkError(error.getMessage(), error.getCode());
            }
        }
    }

    /**
     * Any pending deferred task is removed first, so at most one is queued. The delay is 30 s
     * while the banner is visible, 3 s after a prepared callback with the flag set, and 5 s
     * otherwise. With the menu disabled nothing is re-posted.
     */
    private void scheduleDelayedTask(boolean flag, String tag) {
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

    static StringPairListener getDataProvider(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.bufferingTimeoutListener;
    }

    static void setFavoriteChannelList(TVPlayerSqliteClientNewLineup lineup, ArrayList list) {
        lineup.favoriteChannelList = list;
    }

    /**
     * Returns null for a null or empty list, and callers pass that straight to the panel. The
     * clicked channel takes precedence over the playing one when choosing the source type and
     * channel type.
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
            // Both bounds are strict, so a program starting or ending exactly now is not treated
            // as current by time alone.
            boolean isCurrentProgram = now > startMillis && now < endMillis;

            ChannelItem item = new ChannelItem();
            String subtitle = entry.getSubtitle();
            // A null, empty or literal "null" subtitle is shown as an empty string.
            if (subtitle == null || subtitle.equalsIgnoreCase("") || subtitle.equalsIgnoreCase("null")) {
                subtitle = "";
            }

            // While browsing the channel that is playing, the current program is matched by
            // subtitle and start time, replacing the time-window test.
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
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so these are 28dp and 24dp converted to
            // pixels. At density 2.0 that gives 56 and 48 px.
            item.iconPadding = new int[]{
                    (int) TypedValue.applyDimension(1, 28.0F, resources.getDisplayMetrics()),
                    (int) TypedValue.applyDimension(1, 24.0F, resources.getDisplayMetrics())
            };

            long startTime = entry.getStartTime();
            item.vodChannel = isVodChannel;
            item.catchupChannel = isCatchupChannel;
            if (isVodChannel) {
                formatDateLabel(startTime);
                item.timeLabel = "";
                item.title = entry.getNumber() + " " + subtitle;
                item.viewType = 16;
            } else if (isCatchupChannel) {
                item.timeLabel = formatTimestamp(startTime, "HH:mm");
                item.title = entry.getNumber() + " " + subtitle;
                item.showTime = true;
                item.showProgress = false;
                item.showQuality = true;
            } else {
                item.timeLabel = formatTimestamp(startTime, "HH:mm");
                item.title = entry.getNumber() + " " + subtitle;
                item.showTime = true;
                item.showProgress = false;
                item.showQuality = true;
            }
            // The item's second line shows the start time.
            item.subTitle = item.timeLabel;

            item.data = entry;
            // The first entry only records its day. A header row is added before the first entry
            // of each later day, and never for vod channels. If the label comes back empty, the
            // next entry records it again.
            if (previousDateLabel.equals("")) {
                previousDateLabel = formatDateLabel(startTime);
            } else {
                String dateLabel = formatDateLabel(startTime);
                // Insert a date header row whenever the day changes.
                if (!dateLabel.equalsIgnoreCase(previousDateLabel) && !isVodChannel) {
                    ChannelItem dateHeader = new ChannelItem();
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
     * While the lineup is open keys get default handling. Otherwise every key-down steps a
     * channel up, and other actions pass through.
     */
    private boolean handleUpKey(int keyCode, int action, KeyEvent event) {
        if (isBannerVisible()) {
            return super.dispatchKeyEvent(event);
        }
        if (action == KeyEvent.ACTION_DOWN) {
            channelUp();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Schedule-based focus is used only when channelMode is non-null, channelId is non-empty and
     * the mode is not "channel". Otherwise the list is focused on its first row.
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
        // Remembers the first row marked as playing without moving focus. The index counts date
        // header rows, because they are part of the same list.
        if (useScheduleIndex && items != null) {
            for (int index = 0; index < items.size(); index++) {
                ChannelItem item = (ChannelItem) items.get(index);
                if (item != null && item.iconRes == LineupRes.playingIcon) {
                    detailPanel.setLastedFocusDataIndexWithoutFocus(index);
                    break;
                }
            }
        }

        try {
            if (nowPlayingLineup != null) {
                String currentId = nowPlayingLineup.getId();
                String currentType = nowPlayingLineup.getType();
                // Focus is repositioned only when the EPG belongs to the channel now playing. EPG
                // for any other channel leaves the focus position untouched.
                if (channelId.equalsIgnoreCase(currentId)) {
                    if (!useScheduleIndex) {
                        detailPanel.setFocusPosition(ACCENT_COLOR, 0);
                        return;
                    }

                    int scheduleIndex = PelmeVik.getInstance().getNowProgramRowId(channelId, currentType);
                    Log.e("TVPlayerSqliteClient", "epgCallback getCurrentScheduleIndex : " + scheduleIndex);
                    if (currentProgram != null) {
                        // A known current program replaces the now-on-air row id, so focus follows
                        // what is actually being played rather than the clock.
                        scheduleIndex = PelmeVik.getInstance().getProgramRowId(channelId, currentProgram, currentType);
                        Log.e("TVPlayerSqliteClient", "epgCallback searchScheduleProgramIndex : " + scheduleIndex);
                    }

                    Log.e("TVPlayerSqliteClient", "epgCallback CurrentScheduleIndex : " + scheduleIndex);
                    // The row id is treated as 1-based. A value of 0 or below falls back to the
                    // first row, and row id 5 focuses position 4.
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

    /**
     * The settings dialog is rebuilt from the current state on every call. Groups are added in a
     * fixed order and handed over in that order.
     */
    private void showMenu() {
        // Any open dialog is closed first, because the decoderMenu field is replaced next.
        dismissAllDialogs();

        decoderMenu = new DialogChannelSettingV3(getContext());
        ArrayList optionGroups = new ArrayList<DialogChannelSettingV3.OptionGroup>();

        // This callback handles group rows, which carry an OptionGroup tag. Groups are matched by
        // their title or subtitle text, so the labels set on groups further down must match these
        // strings. A null view, a non-group tag or an unmatched label only dismisses the menu.
        decoderMenu.setLeftClickCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == null) {
                    getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                    return;
                }
                Object tag = v.getTag();

                if (tag != null && tag instanceof DialogChannelSettingV3.OptionGroup) {
                    DialogChannelSettingV3.OptionGroup menuItemEntity = (DialogChannelSettingV3.OptionGroup) tag;
                    boolean hasRightArrow = menuItemEntity.isArrowVisible();
                    // A group showing an arrow is closed here without any action.
                    if (hasRightArrow) {
                        getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                        return;
                    }
                    String strTitle = menuItemEntity.getTitle();
                    String strName = menuItemEntity.getSubtitle();
                    Log.e("TVPlayerSqliteClient", "strTitle:" + strTitle + ", strName:" + strName);
                    if (strName.equalsIgnoreCase("收藏此節目") || strTitle.equalsIgnoreCase("收藏此節目")
                            || strName.equalsIgnoreCase("取消收藏") || strTitle.equalsIgnoreCase("取消收藏")) {
                        TVPlayerSqliteClientNewLineup lineup = TVPlayerSqliteClientNewLineup.this;
                        toggleProgramFavorite(lineup, getNowPlayingLineup(lineup), getCurrentProgram(TVPlayerSqliteClientNewLineup.this));
                    } else if (strName.equalsIgnoreCase("加入最愛頻道") || strTitle.equalsIgnoreCase("加入最愛頻道")) {

                        // The channel id is read before the request. Both callbacks re-read the
                        // now-playing lineup when they run, so the message names whatever is
                        // playing at response time.
                        String channelId = getNowPlayingLineup(TVPlayerSqliteClientNewLineup.this).getContentId();
                        DataCallback callback = new DataCallback() {
                            @Override
                            public void Fail(ServiceError serviceError) {
                                final String errorMessage = serviceError.getMessage() + "\n" + "錯誤代碼" + serviceError.getCode();
                                showMessageDialog(TVPlayerSqliteClientNewLineup.this, errorMessage, "加入最愛頻道失敗");
                                triggerTimeoutRestart(TVPlayerSqliteClientNewLineup.this);
                            }

                            @Override
                            public void Success(DataObject dataObject) {
                                String lineupName = getNowPlayingLineup(TVPlayerSqliteClientNewLineup.this).getChannelNo() + " " + getNowPlayingLineup(TVPlayerSqliteClientNewLineup.this).getChannelName();
                                showMessageDialog(TVPlayerSqliteClientNewLineup.this, lineupName, "已加到最愛頻道");

                                // The list view is refilled from the current list, so the new
                                // bookmark shows without changing the category.
                                getChannelListView(TVPlayerSqliteClientNewLineup.this).setDataList(filterChannels(TVPlayerSqliteClientNewLineup.this, getChannelList2(TVPlayerSqliteClientNewLineup.this)));
                                triggerTimeoutRestart(TVPlayerSqliteClientNewLineup.this);

                            }

                        };
                        // triggerFirstLoad runs before the request, and every callback path ends
                        // with triggerTimeoutRestart, so success and failure leave the same state
                        // behind.
                        triggerFirstLoad(TVPlayerSqliteClientNewLineup.this);
                        ChannelDataProvider provider = ChannelDataProvider.getInstance(getContext());
                        provider.addBookmark(getContext(), channelId, getCategoryId(TVPlayerSqliteClientNewLineup.this), callback);
                    } else if (strName.equalsIgnoreCase("移除最愛頻道") || strTitle.equalsIgnoreCase("移除最愛頻道")) {
                        String channelId = getNowPlayingLineup(TVPlayerSqliteClientNewLineup.this).getContentId();
                        DataCallback callback = new DataCallback() {
                            boolean removed;

                            @Override
                            public void Fail(ServiceError serviceError) {
                                // After the removal, a failed favourites load means none are left:
                                // zapping stays on the list playing.
                                if (removed) {
                                    EpgData playing = new EpgData();
                                    playing.items = channelList3;
                                    Success(playing);
                                    return;
                                }
                                final String errorMessage = serviceError.getMessage() + "\n" + "錯誤代碼" + serviceError.getCode();
                                showMessageDialog(TVPlayerSqliteClientNewLineup.this, errorMessage, "移除最愛頻道失敗");
                                triggerTimeoutRestart(TVPlayerSqliteClientNewLineup.this);
                            }

                            @Override
                            public void Success(DataObject dataObject) {
                                // The removal answers without data; the favourites left (category 502)
                                // are loaded then, once the provider's receiver is done, and come back here.
                                if (!removed) {
                                    removed = true;
                                    handler.post(() -> ChannelDataProvider.getInstance(getContext()).getLineUp(getContext(), false, "502", headendId, this));
                                    return;
                                }
                                favoriteList = ((EpgData) dataObject).items;
                                // The channel number is captured before the list is replaced, so
                                // its position can be found again in the new favorite list.
                                String channelTime = getNowPlayingLineup(TVPlayerSqliteClientNewLineup.this).getChannelNo();
                                ArrayList listResult = getFavoriteList(TVPlayerSqliteClientNewLineup.this);
                                setCurrentChannelList(TVPlayerSqliteClientNewLineup.this, listResult);
                                setPendingList(TVPlayerSqliteClientNewLineup.this, listResult);
                                setChannelListIndex(TVPlayerSqliteClientNewLineup.this, searchChannelIndex(TVPlayerSqliteClientNewLineup.this, getChannelList2(TVPlayerSqliteClientNewLineup.this), channelTime));
                                setCurrentChannelName(TVPlayerSqliteClientNewLineup.this, "");
                                getChannelListView(TVPlayerSqliteClientNewLineup.this).setDataList(filterChannels(TVPlayerSqliteClientNewLineup.this, getChannelList2(TVPlayerSqliteClientNewLineup.this)));
                                // The category list must hold at least one entry here, or get(0)
                                // throws IndexOutOfBoundsException. After a removal the view
                                // switches to this first category.
                                Category2 category2 = (Category2) getCategoryList(TVPlayerSqliteClientNewLineup.this).get(0);
                                getChannelListView(TVPlayerSqliteClientNewLineup.this).setTitle(category2.getTitle());
                                getChannelListView(TVPlayerSqliteClientNewLineup.this).setLastSelectedTitle(category2.getTitle());
                                setCurrentChannelData(TVPlayerSqliteClientNewLineup.this, category2);
                                setCurrentBannerData(TVPlayerSqliteClientNewLineup.this, null);
                                setChannelScrollIndex(TVPlayerSqliteClientNewLineup.this, 0);
                                getLeftLineupComponent(TVPlayerSqliteClientNewLineup.this).setLastedFocusDataIndexWithoutFocus(getLineupIndex(TVPlayerSqliteClientNewLineup.this));
                                setSelectedCategory(TVPlayerSqliteClientNewLineup.this, category2);
                                setCurrentChannelData(TVPlayerSqliteClientNewLineup.this, category2);
                                setPreviousChannelData(TVPlayerSqliteClientNewLineup.this, category2);
                                // The left component and the channel list are pointed at each
                                // other's last focused view, so D-pad focus can move between them
                                // after the list is rebuilt.
                                getLeftLineupComponent(TVPlayerSqliteClientNewLineup.this).setRightFocusViewId(getChannelListView(TVPlayerSqliteClientNewLineup.this).getLastedFocusViewId());
                                getChannelListView(TVPlayerSqliteClientNewLineup.this).setLeftFocusViewId(getLeftLineupComponent(TVPlayerSqliteClientNewLineup.this).getLastedFocusViewId());
                                setProgramList(TVPlayerSqliteClientNewLineup.this, null);
                                setCategoryName(TVPlayerSqliteClientNewLineup.this, category2.getTitle());
                                String tvTitle = getNowPlayingLineup(TVPlayerSqliteClientNewLineup.this).getChannelNo() + " " + getNowPlayingLineup(TVPlayerSqliteClientNewLineup.this).getChannelName();
                                showMessageDialog(TVPlayerSqliteClientNewLineup.this, tvTitle, "已移除最愛頻道");
                                triggerTimeoutRestart(TVPlayerSqliteClientNewLineup.this);
                            }

                        };
                        triggerFirstLoad(TVPlayerSqliteClientNewLineup.this);
                        ChannelDataProvider provider = ChannelDataProvider.getInstance(getContext());
                        provider.removeBookmark(getContext(), channelId, getCategoryId(TVPlayerSqliteClientNewLineup.this), callback);
                    } else if (strName.equals("影像模式")) {
                        getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                        simulateKey(KeyEvent.KEYCODE_PROG_RED);
                        return;
                    } else if (strTitle.equalsIgnoreCase("啟動錄影app")) {
                        getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                        // The recording app is targeted by package, so if it is not installed,
                        // startActivity throws and the toast is shown instead. The title is the
                        // content id, "_", then the channel name, so "A1" and "News" give
                        // "A1_News".
                        try {
                            Uri uri = Uri.parse("videoapp://video.example/app/video_recoder");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setPackage("com.example.custom.player");
                            Bundle bundle = new Bundle();
                            String videoTitle = getNowPlayingLineup(TVPlayerSqliteClientNewLineup.this).getContentId() + "_" + getNowPlayingLineup(TVPlayerSqliteClientNewLineup.this).getChannelName();
                            bundle.putString("videoTitle", videoTitle);
                            intent.putExtras(bundle);
                            // setDataAndType replaces the URI passed to the constructor. The
                            // receiver gets the address from getChannelTitle, typed as video/mp4.
                            intent.setDataAndType(Uri.parse(getChannelTitle(TVPlayerSqliteClientNewLineup.this)), "video/mp4");
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.showToast(getContext(), "尚未安裝錄影app", 3500);
                        }
                    } else if (strName.equals("更新廣告頻道") || strTitle.equalsIgnoreCase("更新廣告頻道")) {
                        getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                        ToastHelper.showToast(getContext(), "建立測試資料中，請勿操作！！！", 3500);
                        // The house-ad channels are rebuilt from the production response. Channels
                        // that are already open do not change until they are re-entered, as the
                        // toast asks.
                        HouseAdCheckHandler.getInst().getProductionAd(new HouseAdCheckHandler.OnResponseListener() {
                            @Override
                            public void onError(String error) {
                                ToastHelper.showToast(getContext(), "測試資料產生失敗(production)", 3500);
                            }

                            @Override
                            public void onSuccess(ArrayList channels) {
                                PelmeVik.getInstance().createHouseAdChannels(channels);
                                ToastHelper.showToast(getContext(), "請重新進入頻道，以更新節目表資訊", 3500);
                            }
                        });
                        return;
                    } else if (strTitle.contains("瘋廣告")) {
                        getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();

                        final boolean shouldShow1 = AppPreferences.isChannelCrazyMidroll(getContext());
                        AppPreferences.setChannelCrazyMidroll(getContext(), !shouldShow1);
                        setCrazyMidroll(AppPreferences.isChannelCrazyMidroll(getContext()), false);
                        return;
                    }
                    getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                    return;
                }
                getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
            }
        });

        // This callback handles item rows, which carry an OptionItem tag. Items act only while an
        // ad handler exists and no ad is playing; otherwise the click only dismisses. Any
        // exception inside is caught, and the menu is dismissed.
        decoderMenu.setRightClickCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    Object object = v.getTag();
                    if (object != null && object instanceof DialogChannelSettingV3.OptionItem) {
                        if (getLiadsHandler(TVPlayerSqliteClientNewLineup.this) != null && !getLiadsHandler(TVPlayerSqliteClientNewLineup.this).isPlayingAd()) {
                            try {
                                DialogChannelSettingV3.OptionItem menuItemEntity = (DialogChannelSettingV3.OptionItem) object;
                                String settingKey = menuItemEntity.getLabel();

                                String strKey = "";
                                try {
                                    // A value that is not a String throws ClassCastException here
                                    // and is caught, which leaves strKey empty. Such an item then
                                    // falls through to the engineering-mode branch at the end,
                                    // where it is matched by label.
                                    strKey = (menuItemEntity.getValue() != null) ? (String) menuItemEntity.getValue() : "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                int decoder = getPlayer(TVPlayerSqliteClientNewLineup.this).getDecoder();

                                if (strKey.equalsIgnoreCase("changeDecoder")) { // 軟硬解碼
                                    // The decoder map is keyed by item label. Picking the decoder
                                    // already in use does nothing.
                                    Integer selectedDecoder = (Integer) decoderIdMap.get(settingKey);
                                    if (selectedDecoder != null && selectedDecoder != decoder) {

                                        boolean isAutoSelected = false;
                                        // The current selection is read from the resolution list.
                                        // If that lookup throws, the selection is treated as not
                                        // auto.
                                        try {
                                            if (((String) getAdManager(TVPlayerSqliteClientNewLineup.this).getResolutions().get(getAdManager(TVPlayerSqliteClientNewLineup.this).getSelectedIndex())).equalsIgnoreCase("自動")) {
                                                isAutoSelected = true;
                                            } else {
                                                isAutoSelected = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Decoder value 2 with the auto quality selected is
                                        // refused here. The bitrate branch refuses the same pair
                                        // from the other side, so neither order of switching
                                        // reaches that combination.
                                        if (selectedDecoder == 2 && isAutoSelected) {
                                            ToastHelper.showToast(getContext(), "軟體播放器1 不支援自動切換畫質功能。請先切換其他畫質後，再選擇播放器", 3500);
                                        } else {
                                            // The choice is saved before it is applied to the
                                            // player.
                                            saveUserDecoder(getContext(), selectedDecoder);
                                            getPlayer(TVPlayerSqliteClientNewLineup.this).setDecoder(selectedDecoder);
                                            showStatusMessage(TVPlayerSqliteClientNewLineup.this, "tv.player.changeDecoder");
                                        }
                                    }
                                } else if (isPlaybackActive(TVPlayerSqliteClientNewLineup.this) && strKey.equalsIgnoreCase("changeCdn")) {
                                    boolean isNameMatch = false;
                                    for (int i = 0; i < getLineupList(TVPlayerSqliteClientNewLineup.this).size(); i++) {
                                        String lineup = (String) getLineupList(TVPlayerSqliteClientNewLineup.this).get(i);
                                        Log.e("TVPlayerSqliteClient", "settingKey: " + settingKey + ", cdnKey:" + lineup);
                                        if (lineup.equalsIgnoreCase(settingKey)) {
                                            AppPreferences.setCdnSourceForChannel(getContext(), i);
                                            setCurrentChannelId(TVPlayerSqliteClientNewLineup.this, AppPreferences.getCdnSourceForChannel(getContext()));
                                            isNameMatch = true;
                                        }
                                    }

                                    if (isNameMatch) {
                                        setPlaybackState(TVPlayerSqliteClientNewLineup.this, false);
                                        getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                                        return;
                                    }
                                } else if (strKey.equalsIgnoreCase("changeBannerMode")) {
                                    for (int i = 0; i < channelNumbers.size(); i++) {
                                        String lineup = (String) channelNumbers.get(i);
                                        Log.e("TVPlayerSqliteClient", "settingKey: " + settingKey + ", bannerModeKey:" + lineup);
                                        if (lineup.equalsIgnoreCase(settingKey)) {
                                            // A setting key that is missing from the map unboxes
                                            // null and throws NullPointerException, which the
                                            // outer catch handles. Only values 0 and 1 change the
                                            // banner mode; any other value is ignored.
                                            int value = (Integer) channelIndexMap.get(settingKey);
                                            bannerOnScreen = value == 0;
                                            switch (value) {
                                                case 0:
                                                    getAbrMonitor(TVPlayerSqliteClientNewLineup.this).setBannerMode(getContext(), 0);
                                                    break;
                                                case 1:
                                                    getAbrMonitor(TVPlayerSqliteClientNewLineup.this).setBannerMode(getContext(), 1);
                                                    break;
                                            }
                                            break;
                                        }
                                    }
                                    getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                                    return;
                                } else if (strKey.equalsIgnoreCase("changeBitrate")) { // 切換畫質
                                    if (decoder == 2 && settingKey.equalsIgnoreCase("自動")) {
                                        ToastHelper.showToast(getContext(), "軟體播放器1 不支援自動切換畫質功能。請先選擇其他播放器後，再切換畫質", 3500);
                                    } else {
                                        // A null or empty URL means the label is not offered by
                                        // the stream, so nothing changes, including the banner
                                        // label. The playback position is saved before the URL is
                                        // swapped.
                                        String ccurl = getAdManager(TVPlayerSqliteClientNewLineup.this).selectLabelAndGetUrl(getContext(), settingKey);
                                        if (ccurl != null && !ccurl.equalsIgnoreCase("")) {
                                            getBannerView(TVPlayerSqliteClientNewLineup.this).setBadgeText(settingKey);
                                            setSwitchingFlag(TVPlayerSqliteClientNewLineup.this, true);
                                            setLastPlayTime(TVPlayerSqliteClientNewLineup.this, getPlayer(TVPlayerSqliteClientNewLineup.this).getCurrentPosition());
                                            if (!settingKey.equalsIgnoreCase("自動")) {

                                                // A fixed quality writes the URL into the current
                                                // channel and goes through the non-ABR path. Auto
                                                // goes through applyAbrVideoUrl instead.
                                                getChannelInfo(TVPlayerSqliteClientNewLineup.this).assetId = ccurl;
                                                setNonAbrVideoUrlFromLineup(TVPlayerSqliteClientNewLineup.this, ccurl);
                                            } else {

                                                if (decoder != 2) {

                                                    callSetAbrVideoURL(TVPlayerSqliteClientNewLineup.this, ccurl);
                                                } else {
                                                    ToastHelper.showToast(getContext(), "軟體播放器1 不支援自動切換畫質功能。請先選擇其他播放器後，再切換畫質", 3500);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // 工程模式下切換服務
                                    ArrayList debugStringList = invokeReadDebugStrings(TVPlayerSqliteClientNewLineup.this);
                                    // The two lists are matched by position. The label at index i
                                    // in the truncated list selects the raw value at index i in
                                    // debugStringList, so truncateList must keep both lists the
                                    // same length and order. If the raw list is shorter, get(i)
                                    // throws, the outer catch handles it, and the menu is
                                    // dismissed.
                                    ArrayList cloneList = truncateList(TVPlayerSqliteClientNewLineup.this, debugStringList);
                                    if (debugStringList != null && !debugStringList.isEmpty() && cloneList != null && !cloneList.isEmpty()) {
                                        int length = cloneList.size();
                                        for (int i = 0; i < length; i++) {
                                            String debugTitle = (String) cloneList.get(i);
                                            if (settingKey.equalsIgnoreCase(debugTitle)) {
                                                String debugValue = (String) debugStringList.get(i);
                                                setCurrentSettingValue(TVPlayerSqliteClientNewLineup.this, debugValue);
                                                setPlaybackState(TVPlayerSqliteClientNewLineup.this, false);
                                                getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                                                return;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
            }
        });

        // nowPlayingLineup must be non-null when bookmarks are enabled. The title reflects the
        // current bookmark state and must match the add or remove labels checked in the left
        // callback.
        if (bookmarkFeature) {
            String lineupId = nowPlayingLineup.getContentId();
            // 判斷是否已經加入最愛
            boolean hasCollect = ChannelDataProvider.getInstance(getContext()).hasBookmark(getContext(), lineupId, headendId);
            DialogChannelSettingV3.OptionGroup optionGroup = new DialogChannelSettingV3.OptionGroup();
            if (hasCollect) {
                optionGroup.setIndicatorIcon(ResIds.removeFavoriteIcon);
                optionGroup.setTitle("移除最愛頻道");
            } else {
                optionGroup.setIndicatorIcon(ResIds.addFavoriteIcon);
                optionGroup.setTitle("加入最愛頻道");
            }
            optionGroups.add(optionGroup);
        }

        // Each default label becomes one item, in the default order. An item is enabled only when
        // the stream's resolution list holds a case-insensitive match, and then it takes the
        // stream's spelling so selectLabelAndGetUrl can find it. For example, defaults ["1080p",
        // "720p"] and stream ["720P"] give a disabled "1080p" and an enabled "720P".
        if (isChannelListShown && adsHandler != null && !adsHandler.isPlayingAd()) {
            DialogChannelSettingV3.OptionGroup optionGroup = new DialogChannelSettingV3.OptionGroup();
            ArrayList<String> defaultList = m3u8Parser.getDefaultLabels();
            ArrayList<String> labelList = m3u8Parser.getResolutions();
            if (labelList != null && !labelList.isEmpty()) {
                // getSelectedIndex must be a valid index into labelList; the subtitle shows that
                // selection.
                String subTitle = labelList.get(m3u8Parser.getSelectedIndex());
                String strTitle = "切換畫質";
                ArrayList items = new ArrayList<DialogChannelSettingV3.OptionItem>();
                int length = defaultList.size();
                for (int i = 0; i < length; i++) {
                    DialogChannelSettingV3.OptionItem item = new DialogChannelSettingV3.OptionItem();
                    item.setValue("changeBitrate");
                    String defaultUiKey = defaultList.get(i);

                    String searchedKey = "";
                    for (String strKey : labelList) {
                        if (strKey.equalsIgnoreCase(defaultUiKey)) {
                            searchedKey = strKey;
                            break;
                        }
                    }
                    Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient searchedKey : " + searchedKey + ", defaultUiKey = " + defaultUiKey);
                    if (searchedKey.equals("")) {
                        item.setDisabled(true);
                        item.setLabel(defaultUiKey);
                    } else {
                        item.setDisabled(false);
                        item.setLabel(searchedKey);
                    }

                    // The auto item is left out when autoBitrateEnabled is false. It is shown but
                    // disabled under decoder value 2, which the toasts describe as not supporting
                    // automatic quality switching.
                    if (defaultUiKey.equalsIgnoreCase("自動")) {
                        if (!autoBitrateEnabled) {
                            continue;
                        } else if (player.getDecoder() == 2) {
                            item.setDisabled(true);
                        }
                    }
                    items.add(item);
                }
                optionGroup.setItemsAndSelect(items, m3u8Parser.getSelectedResolution());
                optionGroup.setSubtitle(subTitle + "");
                optionGroup.setIndicatorIcon(ResIds.bitrateIcon);
                optionGroup.setTitle(strTitle);
                optionGroups.add(optionGroup);
            }
        }

        // The engineering-mode subtitle and the preselected item both use the same resolved name
        // of channelListKey.
        if (player.getDebugMode()) {
            ArrayList debugList = readDebugStrings();
            ArrayList filteredList = truncateDebugStrings(debugList);
            if (debugList != null && !debugList.isEmpty() && filteredList != null && !filteredList.isEmpty()) {
                ArrayList options = new ArrayList<DialogChannelSettingV3.OptionItem>();
                Iterator iterator = filteredList.iterator();
                while (iterator.hasNext()) {
                    String label = (String) iterator.next();
                    DialogChannelSettingV3.OptionItem option = new DialogChannelSettingV3.OptionItem();
                    option.setLabel(label);
                    options.add(option);
                }
                DialogChannelSettingV3.OptionGroup group = new DialogChannelSettingV3.OptionGroup();
                int length = debugList.size();
                int index = 0;
                for (int i = 0; i < length; ++i) {
                    String debugValue = (String) debugList.get(i);
                    if (!debugValue.equalsIgnoreCase(channelListKey)) continue;
                    index = i;
                    break;
                }

                group.setSubtitle(ConfigReader.get(channelListKey, "channel_data_service"));
                group.setIndicatorIcon(ResIds.debugIcon);
                group.setTitle("工程模式");
                group.setItemsAndSelect(options, ConfigReader.get(channelListKey, "channel_data_service"));
                optionGroups.add(group);
            }
        }

        // These titles must match the left callback checks: equalsIgnoreCase for the house-ad
        // update, and contains for the toggle.
        if (isErrorShown) {
            DialogChannelSettingV3.OptionGroup optionGroup = new DialogChannelSettingV3.OptionGroup();
            optionGroup.setTitle("更新廣告頻道");
            optionGroup.setIndicatorIcon(ResIds.debugIcon);
            optionGroups.add(optionGroup);
            DialogChannelSettingV3.OptionGroup optionGroup2 = new DialogChannelSettingV3.OptionGroup();
            boolean shouldShow = AppPreferences.isChannelCrazyMidroll(getContext());
            optionGroup2.setTitle("瘋廣告：" + (shouldShow ? "開" : "關"));
            optionGroup2.setIndicatorIcon(ResIds.debugIcon);
            optionGroups.add(optionGroup2);
        }

        // The CDN group is shown only while buffering, outside the free-TV build, and only when no
        // lineup is playing or the charge type is not "f".
        cdnSwitchEnabled = isBuffering && !BuildInfo.isFreeTv() && (nowPlayingLineup == null || !nowPlayingLineup.getChargeType().equalsIgnoreCase("f"));
        if (cdnSwitchEnabled) {
            optionGroups.add(buildCdnDialog());
        }

        // This group is hidden during an ad, in the same way the right callback ignores item
        // clicks during an ad.
        if (adsHandler != null && !adsHandler.isPlayingAd()) {
            optionGroups.add(buildDecoderMenu());
        }

        optionGroups.add(buildBannerModeOptions());

        // A subtitle is set because the left callback matches this group by subtitle.
        if (channelCode != null && channelCode.contains("LTMSD06")) {
            DialogChannelSettingV3.OptionGroup optionGroup = new DialogChannelSettingV3.OptionGroup();
            optionGroup.setSubtitle("影像模式");
            optionGroup.setTitle("影像模式");
            optionGroup.setIndicatorIcon(ResIds.imageModeIcon);
            optionGroups.add(optionGroup);
        }

        DialogChannelSettingV3.OptionGroup optionGroup = new DialogChannelSettingV3.OptionGroup();
        optionGroup.setSubtitle("離開選單");

        if (optionGroups.isEmpty()) {
            return;
        }

        // The listener always returns false, so the dialog still handles every key normally;
        // presses are only counted. Without a network, more than 120 Left presses show the panel,
        // pause the player and dismiss the menu. With a network, more than 15 Left presses toggle
        // seek mode. Each counter returns to 0 only when its threshold is crossed.
        decoderMenu.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !getNetworkReady(TVPlayerSqliteClientNewLineup.this)) {
                        setLeftKeyCount(TVPlayerSqliteClientNewLineup.this, getLeftKeyCount(TVPlayerSqliteClientNewLineup.this) + 1);
                        if (getLeftKeyCount(TVPlayerSqliteClientNewLineup.this) > 120) {
                            setLeftKeyCount(TVPlayerSqliteClientNewLineup.this, 0);
                            setPanelShown(TVPlayerSqliteClientNewLineup.this, true);
                            setPlayerPaused(TVPlayerSqliteClientNewLineup.this, true);
                            getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                            triggerV6(TVPlayerSqliteClientNewLineup.this);
                        }

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && getNetworkReady(TVPlayerSqliteClientNewLineup.this)) {
                        setSeekKeyCount(TVPlayerSqliteClientNewLineup.this, getSeekKeyCount(TVPlayerSqliteClientNewLineup.this) + 1);
                        if (getSeekKeyCount(TVPlayerSqliteClientNewLineup.this) > 15) {
                            setSeekKeyCount(TVPlayerSqliteClientNewLineup.this, 0);
                            setSeekMode(!getSeekMode());
                            getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                        }

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && getLiadsHandler(TVPlayerSqliteClientNewLineup.this) != null && getLiadsHandler(TVPlayerSqliteClientNewLineup.this).isPlayingAd()) {
                        setAdIndex(TVPlayerSqliteClientNewLineup.this, getBufferedCount(TVPlayerSqliteClientNewLineup.this) + 1);
                        if (getBufferedCount(TVPlayerSqliteClientNewLineup.this) > 30) {
                            setAdIndex(TVPlayerSqliteClientNewLineup.this, 0);
                            refreshBanner(TVPlayerSqliteClientNewLineup.this);
                        }
                    }
                }
                return false;
            }
        });
        // The counters are reset just before show. An exception from setData or show is logged,
        // and the menu does not open.
        try {
            decoderMenu.setData(optionGroups);
            adCount = 0;
            countdownSeconds = 0;
            adIndex = 0;
            decoderMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessors give nested and other same-package classes access to private state and
     * methods; each just reads, writes or forwards.
     */
    static int getReconnectAttempts(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.reconnectAttempts;
    }

    static StringPairListener getPairListener(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.pairListener;
    }

    static void updateFavoriteButtonFor(final TVPlayerSqliteClientNewLineup lineup, final EpgEntry epgEntry) {
        lineup.updateFavoriteButton(epgEntry);
    }

    private ServiceError newServiceError(final String errorCode, final String errorGroup) {
        return new ServiceError(TVPlayerSqliteClientNewLineup.class, 0, errorCode, errorGroup);
    }

    /**
     * A store failure counts as "not a favorite", so the button then shows the add state.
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
     * Filters the given list in place: an entry stays only if its id matches an id in
     * allChannelList, ignoring case. Entries with a null id are always removed. The caller's list
     * is changed.
     */
    private void refreshCategoryList(final ArrayList channels) {
        try {
            final Iterator iter = channels.iterator();
            while (iter.hasNext()) {
                final ChannelLineup ch = (ChannelLineup) iter.next();
                boolean found = false;
                final Iterator it = this.allChannelList.iterator();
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
        // The title is set only when the remembered category focus index is inside the current
        // category list.
        if (this.categoryListView.getLastedFocusDataIndex() < focusItems.size()) {
            channelItem = (ChannelItem) focusItems.get(this.categoryListView.getLastedFocusDataIndex());
            this.channelListView.setTitle(channelItem.title);
        }
        final ArrayList refreshedItems = this.toChannelItems(this.activeList);
        this.channelListView.setDataList(refreshedItems);
        // Channel focus is restored only when the focused category is the one recorded in
        // lastFocusIndex.
        if (this.categoryListView.getLastedFocusDataIndex() == this.lastFocusIndex) {
            this.channelListView.setFocusPosition(ACCENT_COLOR, this.channelIndex);
        }
        Log.e("TVPlayerSqliteClient", "refreshLineupComponentAfterFocusLineupCategory: " + this.lastFocusIndex);
        // With the banner hidden, activeList goes back to the full channelList3, so the filtered
        // list only lasts while the banner shows.
        if (!this.isBannerVisible()) {
            this.activeList = this.channelList3;
        }
        this.restartTimeoutTimer();
    }

    // Another device is playing: stop playback here and report error 42000040.
    private void showAnotherDeviceLogin() {
        String str = "TVPlayerSqliteClient";
        String str2 = "\u56e0\u60a8\u76ee\u524d\u5df2\u767b\u5165\u5176\u4ed6\u88dd\u7f6e\u64ad\u653e\u5f71\u7247\uff0c\n\u7cfb\u7d71\u5c07\u81ea\u52d5\u95dc\u9589\u6b64\u88dd\u7f6e\u5f71\u7247\u4e4b\u64ad\u653e\u3002";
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
     * Every entry in channelNumbers becomes an option with the same value, "changeBannerMode", so
     * the dialog tells them apart by label. channelIndexMap maps each label to the mode number it
     * stands for.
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
        // The option selected in the dialog is the label whose mapped mode equals the banner mode
        // currently stored.
        final int pos = selectedIndex.indexOf(selectedBitrate);
        group.setIndicatorIcon(DrawableResIds.bannerModeIcon);
        group.setTitle("\u8cc7\u8a0a\u6b04\u986f\u793a");
        group.setItemsAndSelect(items, (String) this.channelNumbers.get(pos));
        return group;
    }

    /**
     * setImageResource(0) clears the image as well as hiding the view.
     */
    private void hideDebugAndDeniedImage() {
        this.debugTextView.setText("");
        this.debugTextView.setVisibility(View.GONE);
        this.accessDeniedImage.setImageResource(0);
        this.accessDeniedImage.setVisibility(View.GONE);
    }

    private void updateFavoriteButton(final EpgEntry epgEntry) {
        if (this.isFavorite(epgEntry)) {
            // Only the left drawable is set. The other three sides are cleared with 0.
            this.actionButton.setCompoundDrawablesWithIntrinsicBounds(DrawableResIds.favoritedIcon, 0, 0, 0);
            this.actionButton.setText("取消收藏");
        } else {
            this.actionButton.setCompoundDrawablesWithIntrinsicBounds(DrawableResIds.notFavoritedIcon, 0, 0, 0);
            this.actionButton.setText("收藏此節目");
        }
    }

    static Category2 getLastLineup(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.lastLineup;
    }

    static void setChannelDetail(final TVPlayerSqliteClientNewLineup lineup, final EpgEntry value) {
        lineup.channelDetail = value;
    }

    static void resetChannelStateFor(final TVPlayerSqliteClientNewLineup lineup) {
        lineup.resetChannelState();
    }

    private ArrayList buildListItems(ArrayList list) {
        ArrayList items = new ArrayList<>();
        // Each category becomes a row of view type 16, carrying the category itself as its data.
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
     * Returns null, not an empty list, for a null or empty input, and setDataList receives that
     * null.
     */
    private ArrayList toChannelItems(final ArrayList channelDataList) {
        if (channelDataList == null || channelDataList.isEmpty()) {
            return null;
        }
        final ArrayList items = new ArrayList();
        final Iterator iterator = channelDataList.iterator();
        while (iterator.hasNext()) {
            final ChannelLineup lineup = (ChannelLineup) iterator.next();
            final ChannelItem item = new ChannelItem();
            // The title is the padded channel number, one space, then the name.
            item.title = this.padLeadingZeros(lineup.getNumber()) + " " + lineup.getName();
            // The logo URL is the "pics" service URL with the logo path appended directly, without
            // adding a separator.
            item.imageUrl = NoAuthUrlDeployer.getInstance().getServiceUrl("pics") + lineup.getLogoPath();
            item.selectable = true;
            item.hasArrow = false;
            item.source = lineup;
            final String type = lineup.getType();
            // Types other than these two keep the ChannelItem defaults for both flags and the icon
            // size.
            if (type.equalsIgnoreCase("vod-channel")) {
                item.vodChannel = true;
                item.playoutChannel = false;
                item.iconSize = new int[]{16, 16};
            } else if (type.equalsIgnoreCase("playout-channel")) {
                item.vodChannel = false;
                item.playoutChannel = true;
                item.iconSize = new int[]{16, 16};
            }
            items.add(item);
        }
        return items;
    }

    /**
     * The old player's layout params are read before the reference is dropped, so the new player
     * takes the same place in the overlay.
     */
    private void rebuildPlayer() {
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) player.getLayoutParams();
        player = null;
        player = new MultiPlayer(getContext());
        player.setLayoutParams(lp);
        // Clearing the overlay first leaves the new player as its only child before the black
        // overlay is set up and playback starts.
        overlayLayout.removeAllViews();
        overlayLayout.addView(player);
        initBlackOverlay();
        startChannelPlayback();
    }

    /**
     * Other dialogs are dismissed first, so only this confirmation is open. It is not cancelable,
     * so the user has to pick a button.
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
                    // A failed removal is logged and followed by canRefreshLineup. The dialog is
                    // already closed at that point.
                    getVodFavoriteHandler().remove(epgEntry.getSeriesId());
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
        alertDialog.requestButtonFocus(1);
    }

    static ChannelLineup getLineupInfo(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.lineupInfo;
    }

    static M3u8Parser getAdManager(final TVPlayerSqliteClientNewLineup lineup) {
        return lineup.m3u8Parser;
    }

    static void setCurrentProgram(final TVPlayerSqliteClientNewLineup lineup, final Program value) {
        lineup.currentProgram = value;
    }

    static void startMarqueeFor(final TVPlayerSqliteClientNewLineup lineup, final int value) {
        lineup.startMarquee(value);
    }

    /**
     * Builds a one-shot timer that re-selects whatever lineup is current when it fires. For
     * example, an endTime 90 s ahead gives a 90000 ms timer.
     */
    private CountDownTimer buildNextEpgTimer(final long endTime, final String channelType, long bandTimeMs) {
        Log.e("TVPlayerSqliteClient", "CountDownTimer buildNextEpgTimer : endTime= " + endTime);
        // The hide timer is cancelled before the new timer is built.
        cancelHideTimer();
        long delayMs = endTime - System.currentTimeMillis();
        Log.e("TVPlayerSqliteClient", "CountDownTimer buildNextEpgTimer : totalTime= " + delayMs);
        // An endTime already past, or exactly now, falls back to 1800000 ms (30 minutes), so the
        // timer never gets a zero or negative duration.
        if (delayMs <= 0L) {
            Log.e("TVPlayerSqliteClient", "CountDownTimer buildNextEpgTimer : endTime????????????= " + endTime);
            delayMs = 1800000L;
        }
        // Only a non-"channel" type with a ready player keeps the given time; otherwise the time left is used.
        boolean keepGivenTime;
        // A null channelType throws here and is treated as "use the time left".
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
        // Interval equals duration, so onTick does no useful work and onFinish is the only real
        // callback.
        return new CountDownTimer(timerMs, timerMs) {
            @Override
            public void onFinish() {
                // The type and code are read when the timer fires, not when it is built, so a
                // channel switch in between is respected.
                final String channelType = TVPlayerSqliteClientNewLineup.getCurrentLineupOf(TVPlayerSqliteClientNewLineup.this).getType();
                final String id = TVPlayerSqliteClientNewLineup.getCurrentLineupOf(TVPlayerSqliteClientNewLineup.this).getStationId();
                TVPlayerSqliteClientNewLineup.applyChannelSelectionFor(TVPlayerSqliteClientNewLineup.this, id, channelType);
            }

            @Override
            public void onTick(final long millisUntilFinished) {
            }
        };
    }

    private void resetChannelPanels() {
        this.actionButton.setVisibility(View.GONE);
        this.channelListView.resetFocus();
        this.detailPanel.setPanelBackgroundResourceId(DrawableResIds.defaultPanelBackground);
        this.lineupGroup.setVisibility(View.GONE);
        this.currentChannel = null;
        this.restoreChannelList();
        this.resetBannerState();
        this.channelNumberBanner.setVisibility(View.GONE);
        // The pending deferredTask is removed, so it cannot run after the panels are reset.
        this.handler.removeCallbacks(deferredTask);
    }

    private void resetChannelState() {
        this.currentProgram = null;
        this.completedLineup = null;
        // A reset state counts as purchase-confirmed, and the bookmark starts at 0.
        this.buyConfirmed = Boolean.TRUE;
        this.focusFlag = false;
        this.cachedBookmarkPosition = 0L;
        this.currentChannelTitle = "";
    }

    /**
     * Playback stops and the EPG cache is cleared before the error is reported. When adConfig is
     * set it gets the code and message instead of a local message.
     */
    private void showNetworkError(final String errorMsg, final String errorCode) {
        if (this.player != null) {
            stopPlayer();
        }
        PelmeVik.getInstance().clearData();
        if (this.adConfig != null) {
            this.adConfig.onMetaError(errorCode, errorMsg);
        } else {
            showErrorMessage(errorMsg, errorCode);
        }
    }

    /**
     * A new formatter is built on each call, so nothing is shared between callers. It uses the
     * device's default time zone and locale; for example, 0 with "HH:mm" gives "00:00" in UTC.
     */
    public String formatTimestamp(final long timestamp, final String pattern) {
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        final Date date = new Date(timestamp);
        return sdf.format(date);
    }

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
     * sendKeyDownUpSync may not be called from the main thread, so it runs on a new thread.
     * Failures are only logged.
     */
    public void simulateKey(final int keyCode) {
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
     * The stop API is called only when channelId is non-empty and an account exists. Both
     * callbacks only log.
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
     * Timers are cancelled before stopStreaming, so none of them can restart the stream after it
     * is stopped. The player is paused, not released.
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
     * With one channel or none, nothing switches and only the banner is hidden.
     */
    public void channelDown() {
        if (this.channelList3 != null) {
            if (this.channelList3.size() > 1) {
                this.resetChannelState();
                this.channelNumberTimer.cancel();
                // The index can go to -1 here. wrapFocusIndex runs before the list lookup.
                --this.channelIndex;
                // Clearing the typed digits and cancelling the number timer stops a half-typed
                // number from overriding this step.
                this.channelInputBuffer = "";
                this.wrapChannelIndex();
                this.loadChannelPrograms((ChannelLineup) this.channelList3.get(this.channelIndex));
                this.hideBannerWithReason("channelDown", true);
                this.resetPendingCallCount();
                // Removing and then re-posting endRunnable means fast repeated presses leave only
                // one run pending, 500 ms after the last press.
                this.handler.removeCallbacks(this.endRunnable);
                this.handler.postDelayed(this.endRunnable, defaultDelayMs);
                return;
            }
        }
        this.hideBannerWithReason("channelDown", false);
    }

    /**
     * The previous channel number, stored per headendId, goes through the same number-input path
     * as typed digits.
     */
    public void loadPreviousChannel() {
        this.resetChannelState();
        final ChannelDataProvider pro = ChannelDataProvider.getInstance(this.getContext());
        final String previousNum = pro.getPreviousChannelNumber(this.getContext(), this.headendId);
        Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient getPreviousChannelNumber : " + previousNum);
        this.channelInputBuffer = previousNum;
        this.applyChannelNumberInput();
    }

    public void channelUp() {
        if (this.channelList3 != null) {
            if (this.channelList3.size() > 1) {
                this.resetChannelState();
                this.channelNumberTimer.cancel();
                this.channelInputBuffer = "";
                // The index can reach size() here. wrapFocusIndex runs before the list lookup.
                ++this.channelIndex;
                this.wrapChannelIndex();
                this.loadChannelPrograms((ChannelLineup) this.channelList3.get(this.channelIndex));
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
     * destroyed is set first. Error listeners are removed before onResetPlayback, so the reset
     * does not call back into this view.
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
        // A failure while releasing the EPG cache is ignored, so teardown goes on.
        try {
            PelmeVik.getInstance().releaseAll();
        } catch (Exception e) {

        }
        try {
            ChannelDataProvider.getInstance(this.getContext()).unregisterBookmarkReceiver(this.getContext(), this.headendId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // stopStreaming runs before account is cleared below.
        stopStreaming();
        this.cancelContinueStreamTimer();
        this.cancelHideTimer();
        this.cancelSessionTimer();
        this.cancelRefreshTimer();
        this.cancelEpgCountDown();
        if (this.executor instanceof ExecutorService) {
            ((ExecutorService) this.executor).shutdown();
        }
        this.hideBanner = false;
        this.account = null;
    }

    public boolean isReloading() {
        return isReloading;
    }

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
     * The bookmark is reset on every reload. With no lineup or channel list yet, data is loaded
     * from the network instead.
     */
    public void reloadChannel(final boolean b) {
        this.cachedBookmarkPosition = 0L;
        if (this.nowPlayingLineup != null || (this.channelList3 != null && !this.channelList3.isEmpty())) {
            String channelLabel = resolveChannelTypeCode(headendId);
            // When the resolved label equals the pending input, the now-playing number is used
            // instead.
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
     * Any type other than "channel", ignoring case, counts as non-channel, including "vod-channel"
     * and "playout-channel".
     */
    public boolean isNonChannelType(final ChannelLineup channelLineup) {
        return !channelLineup.getType().equalsIgnoreCase("channel");
    }

    /**
     * Null or empty imageUrl and groupId are stored as "". Before the channel list is loaded, the
     * number is only kept in pendingChannelNumber.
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
        if (this.allChannelList != null && !this.allChannelList.isEmpty()) {
            Log.e("TVPlayerSqliteClient", "forceSetChannelNumber clientForceRequestChannelEpgIndex: " + this.pendingImageUrl);
            Log.e("TVPlayerSqliteClient", "forceSetChannelNumber clientForceRequestChannelEpgContentId: " + this.lastChannelGroup);
            this.resetChannelState();
            // The banner flag is reset, so a forced switch is not kept hidden.
            this.hideBanner = false;
            // A link names its channel by content id; the input matches channel numbers.
            int number = findChannelNumberByContentId(channelNumber);
            this.channelInputBuffer = number > 0 ? "" + number : channelNumber;
            this.applyChannelNumberInput();
            return;
        }
        this.pendingChannelNumber = channelNumber;
    }

    /**
     * isReloading holds the crazy-midroll flag, and isReloading() returns it. Both handler calls
     * pass 10000 ms.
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

    /**
     * The order matters. prepareSetup runs first, then channelInfo is replaced, then the lineup is
     * prepared before its liad id is read. Ads are started, or skipped, only at the end.
     */
    public void setupChannel(String eventId, String name, final String assetId, Boolean favorite, String accountId, long setupTimestamp) {
        prepareSetup();
        channelInfo = new ChannelInfo(eventId, name, assetId, favorite, accountId, setupTimestamp);
        Log.e(TAG, "TVPlayerSqliteClient setup sponsor , configURLs : " + NoAuthUrlDeployer.getInstance().getConfig().getUrlsByServiceName("ConfigService"));
        adsDebugListener = new LiAds3HandlerDebugLogListener() {
            @Override
            public void onLog(String message) {
                appendLog("" + message);
            }
        };

        // 設置廣告
        nowPlayingLineup.prepare();
        String liadId = nowPlayingLineup.getLiadId();
        Log.e(TAG, "setLiadsBeforeSetVideoURLs => liadId = " + liadId);

        LiAds3DTO liadsData = PelmeVik.getInstance().getAdByStation(liadId);
        Log.e(TAG, liadsData == null ? "setLiadsBeforeSetVideoURLs: getLiads liadsData == null" : "setLiadsBeforeSetVideoURLs: getLiads liadsData != null");

        Log.e(TAG, "setLiadsBeforeSetVideoURLs: getLiads");
        // The destroyed check comes after the ad lookup, so a view torn down meanwhile does not
        // configure the ads handler or start playback. The log listener has already been set by
        // this point.
        if (destroyed) {
            return;
        }

        adsHandler.setLineupForReplaceLogo(nowPlayingLineup);

        // 這裡 要設定 廣告 需要的 macro
        adsHandler.setAdMacroReplaceUtils(getAdUrlsReplaceUtils());

        adsHandler.setLiAds(
                channelInfo.favorite, // 頻道是否為喜好, boolean liadsFavorite
                channelInfo.name, // 頻道ShortName, String liadsPageView
                m3u8Parser.getUserLastBitrateKbps(getContext()), // 用戶Bitrate, int liadsDownloadKbps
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
        String urlForLog = AdIdUtils.INSTANCE.buildAdsUrl(tmp, // 頻道域名ShortName或者為頻道號碼
                eventCode, // 頻道eventCode
                adsForVASTUrl, // GetLineup取得的ADS-node
                "GetLineupLite"); // 根據那一個GetLineup去取得的AdsForVast
        Log.e(TAG, urlForLog);
        appendLog(urlForLog);

        // 將timecode log出來看一下
        if (currentProgram != null && liadsData != null) {
            if (nowPlayingLineup.getContentType().equalsIgnoreCase(VOD_CHANNEL_TYPE)) {
                // VOD頻道 設置 Mid-Roll
                Log.info(TAG, " setLiadsBeforeSetVideoURLs time_codes = " + currentProgram.time_codes);
                appendLog(currentProgram.title + ", \n" + "time_codes = " + currentProgram.time_codes);
                adsHandler.setMidRollTimeCodes(currentProgram.time_codes);

            } else if (nowPlayingLineup.getContentType().equalsIgnoreCase(PO_CHANNEL_TYPE)) {
                // Playout頻道 設置 Mixed-Roll
                ArrayList<LiAdsAdScheduledTime> playoutTimeCodes = currentProgram.getPlayoutAdTimeCodes(this.focusFlag);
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
                appendLog(currentProgram.title + ", 廣告時間\n" + adsHandler.getReadableAdScheduleTimeForDebugMode());

            } else {
                // 直播頻道 設置time_code -> null
                adsHandler.setMidRollTimeCodes(null);
                appendLog("live channel, time_codes is null");
            }
        }

        Log.e(TAG, "setLiadsBeforeSetVideoURLs:  setLiAds done " + liadsData);
        // With no ad data the video starts without ads. Any ad data, even with no time codes set,
        // goes through startAds.
        if (liadsData == null) { // getAd沒有Data
            startWithoutAds();

        } else {
            // M3U8 parsing runs on the executor so it does not block this thread. If execute
            // throws, for example because it is rejected, parsing is skipped but ads still start.
            if (isChannelListShown) {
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
     * Posts to the handler so the debug view is only touched on that handler's thread. It is safe
     * to call from any thread that can reach the handler.
     */
    public void appendLog(final String newLine) { // 列出廣告資訊
        handler.post(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm:ss");
                String currentTime = format.format(new Date());
                getTitleView(TVPlayerSqliteClientNewLineup.this).setTextSize(22);
                getTitleView(TVPlayerSqliteClientNewLineup.this).append(currentTime + " : " + newLine + "\n\n");
                accessScrollView(TVPlayerSqliteClientNewLineup.this).post(new Runnable() {
                    @Override
                    public void run() {
                        // Once the debug view passes 300 lines, its text is replaced by a single
                        // notice to keep it small.
                        if (getTitleView(TVPlayerSqliteClientNewLineup.this).getLineCount() > 300) {
                            getTitleView(TVPlayerSqliteClientNewLineup.this).setText(" line count > 300, clear screen"); //clear screen
                        }
                        accessScrollView(TVPlayerSqliteClientNewLineup.this).fullScroll(ScrollView.FOCUS_DOWN);
                        // Scrolls a second time in a later post, so the view also reaches the
                        // bottom after the appended text has been laid out.
                        accessScrollView(TVPlayerSqliteClientNewLineup.this).post(new Runnable() {
                            @Override
                            public void run() {
                                accessScrollView(TVPlayerSqliteClientNewLineup.this).fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * A processed value of "0", in any case, reads the shared key. Otherwise the key comes from
     * titleInfo, and a null titleInfo gives "MarqueeMessageId_null". A missing key returns 0.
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
     * Returns " no ad schedule" for null or empty input. Entries with ad type -1 are skipped, so a
     * list of only those returns "". Start and end are epoch milliseconds, formatted in the device
     * time zone.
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
     * Marks a pending switch. The channel event is recorded only when isFinishing is true.
     */
    public void markPendingSwitch(boolean isFinishing) {
        isPendingSwitch = true;
        if (isFinishing) {
            recordChannelEvent();
        }
    }

    /**
     * Writes synchronously with commit and returns whether the write succeeded. decoderMode must
     * not be null, because it is unboxed to int.
     */
    public boolean saveUserDecoder(Context context, Integer decoderMode) {
        SharedPreferences sharedPref = context.getSharedPreferences("channel_user_decoder_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putInt("user_set_last_decoder", decoderMode);
        return ed.commit();
    }

    public void clearPendingSwitch() {
        isPendingSwitch = false;
    }

    public void onStopHook() {

    }

    /**
     * The stream timer is cancelled before the player is killed. A self-kill event is reported
     * only when the user did not stop playback. The channel event is always recorded.
     */
    public void stopPlayer(boolean fromUserKill) {
        cancelContinueStreamTimer();
        stopPlayer();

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
     * Resolution order: first the channel number of an exact name match. If none, the digits in
     * the keyword. If there are no digits, the value of parseChineseNumber. Only a non-empty
     * result switches the channel.
     */
    public void handleSearchKeyword(String chooseString) {

        Log.e(TAG, "onSearchKeywordResult firstMatch: " + chooseString);

        ChannelLineup tmpChannelLineup = PelmeVik.getInstance().getChannelLineupByName(chooseString);
        String filterString = "";
        if (tmpChannelLineup != null && !tmpChannelLineup.getChannelNumber().equalsIgnoreCase("")) {
            filterString = tmpChannelLineup.getChannelNumber();
        }

        if (filterString.equalsIgnoreCase("")) {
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
            forceSetChannelNumber(filterString, "", "");
        }
    }

    public void seekBackward() {
        // Seeking needs both seek mode and a seekable lineup. Otherwise the key press does
        // nothing.
        if (getSeekMode()) {
            if (isSeekable(nowPlayingLineup)) {
                player.backwardSeekDefault();
            }
        }
    }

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
     * The poster and duration are hidden while the progress bar is shown.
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

    public void setVolume(boolean setTo0, float newIndex) {
        player.applyVideoScale(setTo0, newIndex);
    }

    public void restartFourHourTimer() { //restart timer
        // The error flag is consumed here. One restart after an error leaves the running timer
        // untouched and clears the flag, so the next call restarts normally.
        if (errorOccurred) {
            errorOccurred = false;
            Log.info(TAG, "TVPlayerSqliteClient onError , not to recount timer");
            return;
        }
        Log.e(TAG, "TVPlayerSqliteClient recount four hour timer !");

        // Cancel the old timer first. Otherwise two countdowns would run, and both would close the
        // stream.
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
        }
        playCount = 14400000;
        String category;
        // The default stays 4 hours when there is no lineup or its content type is null.
        if (nowPlayingLineup != null && (category = nowPlayingLineup.getContentType()) != null) {
            if (category.equals(VOD_CHANNEL_TYPE) || category.equals(PO_CHANNEL_TYPE)) {
                playCount = 28800000;
            } else { //直播
                playCount = 14400000;
            }
        }

        if (isFourHoursCloseDisabled()) {
            playCount = 1728000000;
            if (nowPlayingLineup != null && (category = nowPlayingLineup.getContentType()) != null) {
                if (category.equals(VOD_CHANNEL_TYPE) || category.equals(PO_CHANNEL_TYPE)) {
                    playCount = 1728000000;
                } else { //直播
                    playCount = 14400000;
                }
            }
        }

        // 14400000 ms is 4 hours and 28800000 ms is 8 hours. 1728000000 ms is 20 days, which is
        // used when the four-hour close is disabled, but live channels still get 4 hours. onTick
        // runs every 30000 ms, which is 30 s.
        autoHideTimer = new CountDownTimer(playCount, 30000) {
            @Override
            public void onFinish() {
                Log.e(TAG, "TVPlayerSqliteClient sleep onFinish");
                setSleeping(TVPlayerSqliteClientNewLineup.this, true);
                if (getPlayer(TVPlayerSqliteClientNewLineup.this) == null) {
                    return;
                }
                // The position is cached only on the first expiry, and only while the player is
                // still on the asset given to setupChannel. It is not cached while an ad or
                // another path is loaded.
                if (cachedBookmarkPosition == 0 && getPlayer(TVPlayerSqliteClientNewLineup.this).getVideoPath().equalsIgnoreCase(getChannelInfo(TVPlayerSqliteClientNewLineup.this).assetId)) {
                    cachedBookmarkPosition = getPlayer(TVPlayerSqliteClientNewLineup.this).getCurrentPosition();
                    Log.e(TAG, "fourHourTimer cacheBookmarkPositionForAd:" + cachedBookmarkPosition);
                    Log.debug(TAG, "TVPlayerSqliteClient recountFourHourTimer FOUR_HOURS_CLOSE_STREAMMING_TIME getCurrentPosition cacheBookmarkPositionForAd=" + cachedBookmarkPosition);
                }

                closeStream(TVPlayerSqliteClientNewLineup.this);

                updateSleepState(TVPlayerSqliteClientNewLineup.this);

                // An end time of 0 or 1 is taken as never set, so no elapsed value is reported.
                if (getEndTime(TVPlayerSqliteClientNewLineup.this) > 1) {
                    if (getLoggedLineup(TVPlayerSqliteClientNewLineup.this) != null) {
                        setBitrateKey(TVPlayerSqliteClientNewLineup.this, getLoggedLineup(TVPlayerSqliteClientNewLineup.this).getChannelNumber());
                    }
                    // This is the elapsed time in milliseconds since the end time. For example,
                    // now = 10000 and end time = 4000 gives 6000.0.
                    float finalScore = System.currentTimeMillis() - getEndTime(TVPlayerSqliteClientNewLineup.this);
                    handleChannelError(TVPlayerSqliteClientNewLineup.this, getBitrateKey(TVPlayerSqliteClientNewLineup.this), "" + finalScore);
                    setLastEventTime(TVPlayerSqliteClientNewLineup.this, System.currentTimeMillis());
                }
                showStatusMessage(TVPlayerSqliteClientNewLineup.this, "tv.player.sleepStop");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "TVPlayerSqliteClient sleep onTick : " + millisUntilFinished);
                // If the sleep screen is already visible but playback is still running, the stream
                // is forced to stop on every tick until it halts.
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
     * Each setter keeps a single listener and replaces the one set before.
     */
    public void setOnAccountEventListener(AccountEventListener listener) {
        accountListener = listener;
    }

    public void setOnBackKeyListener(KeyEventListener listener) {
        backKeyListener = listener;
    }

    public void setOnChannelBannerChangeListener(BannerChangeListener listener) {
        bannerListener = listener;
    }

    public void setOnFourHoursEventListener(StateChecker listener) {
        bitrateConfig = listener;
    }

    public void setOnGetMetaErrorListener(MetaErrorListener listener) {
        adConfig = listener;
    }

    public void setOnVideoBufferingTimeoutToParent(StringPairListener listener) {
        bufferingTimeoutListener = listener;
    }

    public void setOnVideoStatusChangeListener(EventReporter listener) {
        networkConfig = listener;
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

    /**
     * Reports a view's on-screen position to onViewLocated once the view has one; run does nothing
     * while view is null.
     */
    abstract class ViewPositionTask implements Runnable {
        private View view;
        private EpgEntry viewInfo;

        public abstract void onViewLocated(View view, EpgEntry viewInfo, int[] iArr);

        public ViewPositionTask() {
            this.view = null;
            this.viewInfo = null;
        }

        public View getView() {
            return this.view;
        }

        @Override
        public void run() {
            if (this.view != null) {
                int[] iArr = new int[2];
                this.view.getLocationOnScreen(iArr);
                // A y of 0 or less is taken as "not positioned yet", so a view sitting exactly at
                // the top edge also waits for a layout pass.
                if (iArr[1] <= 0) {
                    // Not laid out yet: wait for the next layout pass before reporting the position
                    Log.i(TVPlayerSqliteClientNewLineup.TAG, " local Y is " + iArr[1] + ", viewWidth = " + this.view.getWidth() + ", viewHeight = " + this.view.getHeight());
                    try {
                        this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself first so it fires only once; if y is
                                // still 0 or less after that pass, the position is only logged and
                                // onViewLocated is never called.
                                ViewPositionTask.this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                int[] iArr = new int[2];
                                ViewPositionTask.this.view.getLocationOnScreen(iArr);
                                if (iArr[1] <= 0) {
                                    Log.i(TVPlayerSqliteClientNewLineup.TAG, " onGlobalLayout , but local Y is " + iArr[1] + ", viewWidth = " + ViewPositionTask.this.view.getWidth() + ", viewHeight = " + ViewPositionTask.this.view.getHeight());
                                } else {
                                    ViewPositionTask.this.onViewLocated(ViewPositionTask.this.view, ViewPositionTask.this.viewInfo, iArr);
                                }
                            }
                        });
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                onViewLocated(this.view, this.viewInfo, iArr);
            }
        }
    }

    public interface ChannelInfoListener {
    }

    // Tracks whether the message animation was cancelled before it ended
    public class CancelAwareAnimatorListener implements Animator.AnimatorListener {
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
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            Log.e("TVPlayerSqliteClient", " onAnimationEnd onAnimationEnd");
            // Animator calls onAnimationEnd after onAnimationCancel as well, so this flag is what
            // keeps a cancelled run from recording an end time and delaying the next showing.
            if (!cancelled) {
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
            // The flag is reset on every start, so a listener reused for a later run is not left
            // marked as cancelled.
            cancelled = false;
        }
    }

    static Long accessGetLastAnimationEndTime(TVPlayerSqliteClientNewLineup lineup, String a0, String a1) {
        return lineup.getLastAnimationEndTime(a0, a1);
    }

    static HorizontalScrollView accessMarqueeScrollView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelScrollView;
    }

    static TextView accessMessageView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelNumberView;
    }

    static MultiPlayer accessPlayer(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.player;
    }

    static void accessShowAccessDeniedFinalStep(TVPlayerSqliteClientNewLineup lineup, String a0, int a1) {
        lineup.showAccessDeniedFinalStep(a0, a1);
    }

    static void accessStartMarquee(TVPlayerSqliteClientNewLineup lineup, int a0) {
        lineup.startMarquee(a0);
    }

    static void accessStopMarquee(TVPlayerSqliteClientNewLineup lineup) {
        lineup.stopMarquee();
    }

    static void callInitConfigAndLineup(TVPlayerSqliteClientNewLineup lineup, GetConfigNoAuth a0) {
        lineup.initConfigAndLineup(a0);
    }

    static ProgramProgressPanel getBannerView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.bannerView;
    }

    static String getBitrateKey(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.bitrateKey;
    }

    static ArrayList getChannelList2(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelList3;
    }

    static FocusablePanel getChannelListView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelListView;
    }

    static HashMap getChannelMap(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelMap;
    }

    static TextView getChannelNameView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.errorText;
    }

    static DialogChannelSettingV3 getDecoderMenu(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.decoderMenu;
    }

    static TextView getEpgTitleView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelNameText;
    }

    static ArrayList getFavoriteList(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.favoriteList;
    }

    static LinearLayout getInfoLayout(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.bottomInfoLayout;
    }

    static ImageView getLogoImageView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.logoImage;
    }

    static M3u8Parser getM3u8Parser(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.m3u8Parser;
    }

    static MultiPlayer getPlayer(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.player;
    }

    static TextView getTitleView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.titleView;
    }

    static void setAdIndex(TVPlayerSqliteClientNewLineup lineup, int value) {
        lineup.adIndex = value;
    }

    static void setCurrentChannelId(TVPlayerSqliteClientNewLineup lineup, String value) {
        lineup.customClientId = value;
    }

    static void setCurrentChannelName(TVPlayerSqliteClientNewLineup lineup, String value) {
        lineup.currentChannelName = value;
    }

    static void setPlayerPaused(TVPlayerSqliteClientNewLineup lineup, boolean value) {
        lineup.isPlayerPaused = value;
    }

    static void setProgramList(TVPlayerSqliteClientNewLineup lineup, FocusablePanel value) {
        lineup.programListView = value;
    }

    static void setSelectedCategory(TVPlayerSqliteClientNewLineup lineup, Category2 value) {
        lineup.selectedCategory = value;
    }

    static void triggerFirstLoad(TVPlayerSqliteClientNewLineup lineup) {
        lineup.startFirstLoad();
    }

    static void triggerInitCategories(TVPlayerSqliteClientNewLineup lineup) {
        lineup.initCategories();
    }

    static void triggerShowNetworkError(TVPlayerSqliteClientNewLineup lineup, String a0, String a1) {
        lineup.showNetworkError(a0, a1);
    }
    static ILiadsHandler getLiadsHandler(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.adsHandler;
    }

    static ILiadsHandler accessLiadsHandler(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.adsHandler;
    }

    static Account getAccount2(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.account;
    }

    static void callReportVideoInfo(TVPlayerSqliteClientNewLineup lineup, String message) {
        lineup.sendVideoInfoLog(message);
    }

    static void callReportPlayTime(TVPlayerSqliteClientNewLineup lineup, String title, String groupId) {
        lineup.sendPlayTimeLog(title, groupId);
    }

    static void callReportAccountEvent(TVPlayerSqliteClientNewLineup lineup, String title, String groupId) {
        lineup.sendAccountLog(title, groupId);
    }

    static String accessFormatTime(TVPlayerSqliteClientNewLineup lineup, long time) {
        return lineup.formatTimestamp(time, "HH:mm");
    }

    static Integer accessGetMessageRecord(TVPlayerSqliteClientNewLineup lineup, String contentId,
            String contentIds) {
        return lineup.getLocalMessageId(contentId, contentIds);
    }

    static ArrayList accessFilterChannels(TVPlayerSqliteClientNewLineup lineup, ArrayList list) {
        return lineup.toChannelItems(list);
    }

    static void accessOnLineupShown(TVPlayerSqliteClientNewLineup lineup) {
        lineup.sendCategoryImpressionEvent();
    }

    static void accessOnLineupHidden(TVPlayerSqliteClientNewLineup lineup) {
        lineup.restoreChannelList();
    }

    static void accessHandleContinueStreaming(TVPlayerSqliteClientNewLineup lineup, ContinueStreaming streaming) {
        lineup.handleContinueResult(streaming);
    }

    static void accessShowHint(TVPlayerSqliteClientNewLineup lineup, String message, boolean flag) {
        lineup.showErrorMessage(message, "");
    }

    static void accessShowLineup(TVPlayerSqliteClientNewLineup lineup) {
        lineup.showChannelBanner();
    }

    static void accessHideLineup(TVPlayerSqliteClientNewLineup lineup) {
        lineup.closeLineup();
    }

    static void accessRefreshLineup(TVPlayerSqliteClientNewLineup lineup) {
        canRefreshLineup(lineup);
    }

    static void accessShowErrorWithDetail(TVPlayerSqliteClientNewLineup lineup, String message, String code, String detail) {
        lineup.showMessageDialogWithDetail(message, code, detail);
    }

    static void accessRetryPlayback(TVPlayerSqliteClientNewLineup lineup) {
        lineup.reload();
    }

    static void invokeUpdateChannelInfo(TVPlayerSqliteClientNewLineup lineup) {
        lineup.showChannelInfo();
    }

    static void invokeRefreshEpg(TVPlayerSqliteClientNewLineup lineup) {
        lineup.getNowPlayingEpgForChannelBanner(lineup.nowPlayingLineup.getStationId(), lineup.nowPlayingLineup.getContentType());
    }

    static void invokeStartHideTimer(TVPlayerSqliteClientNewLineup lineup) {
        lineup.startFirstLoad();
    }

    static void invokeLoadChannelLineup(TVPlayerSqliteClientNewLineup lineup) {
        lineup.initChannelLineup();
    }

    static void invokeStopHideTimer(TVPlayerSqliteClientNewLineup lineup) {
        lineup.cancelHideTimer();
    }

    static void invokeUpdateProgramInfo(TVPlayerSqliteClientNewLineup lineup) {
        lineup.setChannelBannerData(lineup.nowPlayingLineup);
    }

    static void accessUpdateBannerView(TVPlayerSqliteClientNewLineup lineup) {
        lineup.updateControlVisibility();
    }

    static void invokeLoadChannelData(TVPlayerSqliteClientNewLineup lineup) {
        lineup.loadLineupData();
    }

    static void invokeRefreshProgramInfo(TVPlayerSqliteClientNewLineup lineup) {
        lineup.loadChannelPrograms(lineup.nowPlayingLineup);
    }

    static void invokeLoadCategoryData(TVPlayerSqliteClientNewLineup lineup) {
        lineup.initCategories();
    }

    static void invokePlayChannelProgram(TVPlayerSqliteClientNewLineup lineup, ChannelLineup channel, EpgEntry entry) {
        lineup.playChannel(channel.getChannelNumber(), "", entry.getContentId());
    }

    static void refreshList(TVPlayerSqliteClientNewLineup lineup, ArrayList list) {
        lineup.refreshCategoryList(list);
    }

    private void setChannelIdentity(String channelCode, String contentId) {
        this.channelCode = channelCode;
        this.currentContentId = contentId;
    }

    static void notifyError(TVPlayerSqliteClientNewLineup lineup, String message, String code) {
        lineup.showNetworkError(message, code);
    }

    private void reportChannelEvent(String event, String detail) {
        sendAccountLog(event, detail);
    }

    private void reportLog(String event, String detail) {
        sendAccountLog(event, detail);
    }

    private void reportError(String event, String detail) {
        sendAccountLog(event, detail);
    }

    private void reportPlayerEvent(String event) {
        sendPlayerLog(event);
    }

    private void reportChannelChange(String channel, String contentType) {
        sendChannelViewEvent(channel, contentType);
    }

    static void accessReportLog(TVPlayerSqliteClientNewLineup lineup, String event, String detail) {
        lineup.reportLog(event, detail);
    }

    private Integer getLocalMessageId(String contentId, String contentIds) {
        return getMarqueeMessageId(contentId, contentIds);
    }

    static boolean accessSaveMessageId(TVPlayerSqliteClientNewLineup lineup, String contentId, String contentIds, Integer messageId) {
        return lineup.setMarqueeMessageId(contentId, contentIds, messageId);
    }

    static void accessSetMessageDuration(TVPlayerSqliteClientNewLineup lineup, int duration) {
        lineup.marqueeDuration = duration;
    }

    static Animator.AnimatorListener accessMarqueeListener(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.animListener;
    }

    static void accessSetMarqueeListener(TVPlayerSqliteClientNewLineup lineup, Animator.AnimatorListener listener) {
        lineup.animListener = listener;
    }

    static void accessStartMarquee(TVPlayerSqliteClientNewLineup lineup, String startTime, String endTime, String message, Integer repeatCount, Integer messageId) {
        lineup.showSystemMessage(startTime, endTime, message, repeatCount, messageId);
    }

    /**
     * Stored under the same keys getLastAnimationEndTime reads.
     */
    private boolean saveAnimationEndTime(String channelId, String contentIds) {
        return getContext().getSharedPreferences("tv_player_sqlite_client_pref", 0).edit()
                .putLong(contentIds != null && contentIds.equalsIgnoreCase("0") ? "last_animation_end_time_0"
                : "last_animation_end_time_" + channelId, System.currentTimeMillis()).commit();
    }

    static void accessShowBuyMessage(TVPlayerSqliteClientNewLineup lineup, String message, int messageType) {
        lineup.showAccessDeniedFinalStep(message, messageType);
    }

    private void resetLoadState() {
        this.isDataReady = false;
        this.dataLoading = false;
        this.retryCount = 0;
    }

    private void resetPendingCallCount() {
        this.pendingCallCount = 0;
    }

    private void playChannel(boolean isUserChangeChannelNumber) {
        changeChannel(isUserChangeChannelNumber);
    }

    private void changeChannel(boolean isUserChangeChannelNumber) {
        if (this.channelList3 != null && this.channelIndex < this.channelList3.size()) {
            this.currentChannel = (ChannelLineup) this.channelList3.get(this.channelIndex);
        }
        getURLsByCurrentLineupIndex(isUserChangeChannelNumber);
    }

    private boolean isPlaybackBlocked() {
        return this.isBlocked;
    }

    static void accessStartPlayback(TVPlayerSqliteClientNewLineup lineup) {
        lineup.startWithoutAds();
    }

    private void cancelEpgCountDown() {
        if (this.epgCountDownTimer != null) {
            this.epgCountDownTimer.cancel();
            this.epgCountDownTimer = null;
        }
    }

    private void hideChannelBanner() {
        this.channelNumberBanner.setVisibility(View.GONE);
        resetBannerState();
    }

    /**
     * Cancels everything timed for the channel now playing.
     */
    private void clearPlaybackTimers() {
        cancelContinueStreamTimer();
        cancelEpgCountDown();
        if (this.bufferingTimer != null) {
            this.bufferingTimer.cancel();
        }
        this.handler.removeCallbacks(this.loadingRunnable);
    }

    private void hideErrorMessage() {
        this.errorText.setText("");
        this.channelNameText.setText("");
        this.bottomInfoLayout.setVisibility(View.GONE);
        hideDebugAndDeniedImage();
    }

    private void seekToStart() {
        if (this.player != null) {
            this.player.seekTo(0);
        }
    }

    private void pausePlayback() {
        if (this.player != null) {
            this.player.pausePlayback();
        }
    }

    private void resetPlayerState() {
        this.playState = 0;
        this.isPlayerReady = false;
        this.isBuffering = false;
    }

    // The channel banner is the lineup that showChannelBanner opens.
    private boolean isBannerVisible() {
        return isLineupVisible();
    }

    // The info panel (channel, programme and progress) shown on a channel change.
    private boolean isMenuEnabled() {
        return bannerView.isShowing();
    }

    // The lineup's panels (categories, channels, programmes), where the D-pad moves between items.
    private boolean isMenuEnabled2() {
        return isLineupVisible();
    }

    // The lineup, the info panel and the programme-favourite button.
    private void hideAllPanels() {
        resetChannelPanels();
    }

    /**
     * Continues after the PAL nonce: the ads URL with the nonce takes the place of the token.
     */
    static void onPalNonceReady(TVPlayerSqliteClientNewLineup lineup, String assetId, String channelInfo, Boolean autoPlay,
            String drmXml, long timestamp, String adsUrl, String palNonce) {
        lineup.setupChannel(assetId, channelInfo, adsUrl, autoPlay, drmXml, timestamp);
    }

    private void cancelChannelInputTimer() {
        this.channelNumberTimer.cancel();
    }

    private void refreshFavoriteHandler() {
        this.adHandler = null;
    }

    static ServiceError accessCreateError(TVPlayerSqliteClientNewLineup lineup, String message, String code) {
        return new ServiceError(TVPlayerSqliteClientNewLineup.class, 0, message, code);
    }

    static void accessHandleStreamingRejected(TVPlayerSqliteClientNewLineup lineup) {
        lineup.showAccessDenied();
    }

    static void accessSetMaxRecheck(TVPlayerSqliteClientNewLineup lineup, Integer maxRecheck) {
        lineup.maxRecheckInterval = maxRecheck;
    }

    static void accessSetMinRecheck(TVPlayerSqliteClientNewLineup lineup, int minRecheck) {
        lineup.countdownSeconds = minRecheck;
    }

    static void accessHandleGetUrls(TVPlayerSqliteClientNewLineup lineup, GetURLs urls) {
        lineup.setVideoURLs(urls);
    }

    private boolean isUserLoggedIn() {
        return getAccount() != null;
    }

    private void showProgramGuide() {
        showChannelBanner();
    }

    private void clearTransientState() {
        this.channelInputBuffer = "";
    }

    private void showChannelInfo() {
        loadChannelPrograms(this.nowPlayingLineup);
    }

    private void setInfoHidden(boolean hidden) {
        this.isHidden = hidden;
    }

    private void clearChannelInputState() {
        this.inputChannelNumber = "";
    }

    static boolean isRecheckSuspended(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.destroyed || lineup.isPaused;
    }

    static void requestContinueRecheck(TVPlayerSqliteClientNewLineup lineup) {
        lineup.retryContinueStream();
    }

    private void closeLineup() {
        hideBannerWithReason("closeLineup", false);
    }

    private void startChannelPlayback() {
        getURLsByCurrentLineupIndex(false);
    }

    static void closeFavoriteDialog(TVPlayerSqliteClientNewLineup lineup) {
        if (lineup.alertDialog != null && lineup.alertDialog.isShowing()) {
            lineup.alertDialog.dismissDialog();
        }
        lineup.alertDialog = null;
    }

    static void canRefreshLineup(TVPlayerSqliteClientNewLineup lineup) {
        lineup.channelListView.setDataList(lineup.toChannelItems(lineup.activeList));
    }

    static ChannelLineup getCurrentLineupOf(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.nowPlayingLineup;
    }

    static void applyChannelSelectionFor(TVPlayerSqliteClientNewLineup lineup, String stationId, String contentType) {
        lineup.getNowPlayingEpgForChannelBanner(stationId, contentType);
    }

    private void prepareSetup() {
        this.cachedBookmarkPosition = 0L;
        this.playoutAdSchedule = null;
    }

    private void startWithoutAds() {
        requestVideoUrl(channelInfo.assetId, channelInfo.favorite, channelInfo.deviceId, channelInfo.timestamp);
    }

    private void startAds() {
        loadPreRoll();
    }

    /**
     * Only program-based channels (VOD and playout) can be seeked.
     */
    private boolean isSeekable(ChannelLineup lineup) {
        return lineup != null && isNonChannelType(lineup);
    }

    static void triggerTimeoutRestart(TVPlayerSqliteClientNewLineup lineup) {
        lineup.restartTimeoutTimer();
    }

    static int getSelectedIndex(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.retryCount;
    }

    static void setPendingIndex2(TVPlayerSqliteClientNewLineup lineup, int count) {
        lineup.retryCount = count;
    }

    static String getCategoryId(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.headendId;
    }

    static ArrayList filterChannels(TVPlayerSqliteClientNewLineup lineup, ArrayList list) {
        return lineup.toChannelItems(list);
    }

    static Integer searchChannelIndex(TVPlayerSqliteClientNewLineup lineup, ArrayList list, String channelNumber) {
        return lineup.searchChannelByNumber(list, channelNumber);
    }

    static void setCurrentChannelList(TVPlayerSqliteClientNewLineup lineup, ArrayList list) {
        lineup.channelList3 = list;
    }

    static void setPendingList(TVPlayerSqliteClientNewLineup lineup, ArrayList list) {
        lineup.activeList = list;
    }

    static void setCurrentChannelData(TVPlayerSqliteClientNewLineup lineup, Category2 category) {
        lineup.channelList = category;
    }

    static void setPreviousChannelData(TVPlayerSqliteClientNewLineup lineup, Category2 category) {
        lineup.previousCategory = category;
    }

    static void setCurrentBannerData(TVPlayerSqliteClientNewLineup lineup, ChannelLineup channel) {
        lineup.currentChannel = channel;
    }

    static void setChannelScrollIndex(TVPlayerSqliteClientNewLineup lineup, int index) {
        lineup.focusIndex = index;
    }

    static FocusablePanel getLeftLineupComponent(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.categoryListView;
    }

    static int getLineupIndex(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.categoryIndex;
    }

    static String getChannelTitle(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.currentChannelTitle;
    }

    static void toggleProgramFavorite(TVPlayerSqliteClientNewLineup lineup, ChannelLineup channel, Program program) {
        lineup.toggleFavorite(channel, lineup.nowPlayingEpg);
    }

    static void showMessageDialog(TVPlayerSqliteClientNewLineup lineup, String message, String title) {
        lineup.showMessageDialog(title, message);
    }

    static boolean isPlaybackActive(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.cdnSwitchEnabled;
    }

    static ArrayList getLineupList(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.cdnKeys;
    }

    /**
     * A changed setting takes effect by playing the current channel again.
     */
    static void setPlaybackState(TVPlayerSqliteClientNewLineup lineup, boolean keepPlaying) {
        lineup.reloadChannel(keepPlaying);
    }

    static void setCurrentSettingValue(TVPlayerSqliteClientNewLineup lineup, String value) {
        lineup.debugLabel = value;
        NoAuthUrlDeployer.getInstance().setClientKey(value);
    }

    static ArrayList truncateList(TVPlayerSqliteClientNewLineup lineup, ArrayList list) {
        return lineup.truncateDebugStrings(list);
    }

    static boolean getNetworkReady(TVPlayerSqliteClientNewLineup lineup) {
        return NetworkHandler.getInstance(lineup.getContext()).isOnline(lineup.getContext());
    }

    static int getLeftKeyCount(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.state6Count;
    }

    static void setLeftKeyCount(TVPlayerSqliteClientNewLineup lineup, int count) {
        lineup.state6Count = count;
    }

    static int getSeekKeyCount(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.keyRepeatCount;
    }

    static void setSeekKeyCount(TVPlayerSqliteClientNewLineup lineup, int count) {
        lineup.keyRepeatCount = count;
    }

    static void setPanelShown(TVPlayerSqliteClientNewLineup lineup, boolean shown) {
        lineup.engineerModeEnabled = shown;
    }

    static void triggerV6(TVPlayerSqliteClientNewLineup lineup) {
        lineup.setDebugInfoEnabled(true, true);
    }

    static int getBufferedCount(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.adIndex;
    }

    static void refreshBanner(TVPlayerSqliteClientNewLineup lineup) {
        lineup.setChannelBannerData(lineup.nowPlayingLineup);
    }

    static void setSleeping(TVPlayerSqliteClientNewLineup lineup, boolean sleeping) {
        lineup.isPausedMode = sleeping;
    }

    static void closeStream(TVPlayerSqliteClientNewLineup lineup) {
        lineup.stopStreaming();
        lineup.stopPlayer();
    }

    static void forceStop(TVPlayerSqliteClientNewLineup lineup) {
        lineup.stopPlayer();
    }

    /**
     * Tells the listener that the 8-hour (VOD and playout channels) or the 4-hour limit was reached.
     */
    static void updateSleepState(TVPlayerSqliteClientNewLineup lineup) {
        if (lineup.bitrateConfig == null) {
            return;
        }
        if (lineup.playCount == 28800000) {
            lineup.bitrateConfig.isPlaying();
        } else {
            lineup.bitrateConfig.isReady();
        }
    }

    static View getSleepView(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.posterView;
    }

    static long getEndTime(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.channelStartTime;
    }

    static ChannelLineup getLoggedLineup(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.nowPlayingLineup;
    }

    static void handleChannelError(TVPlayerSqliteClientNewLineup lineup, String key, String value) {
        lineup.sendPlayTimeLog(key, value);
    }

    static void resetOverlayState(TVPlayerSqliteClientNewLineup lineup) {
        lineup.hideLoadingViews();
    }

    static void triggerE4(TVPlayerSqliteClientNewLineup lineup) {
        lineup.hideDebugAndDeniedImage();
    }

    static void triggerInitLiAds(TVPlayerSqliteClientNewLineup lineup) {
        lineup.initLiAdsV3();
    }

    private void applyAdTarget(String channelId, String channelType) {
        this.currentChannelId = channelId;
        this.currentChannelType = channelType;
    }

    private void showErrorDialog(String message, String code) {
        showErrorMessage(message, code);
    }

    static void onFavoriteSaved(TVPlayerSqliteClientNewLineup lineup, EpgEntry entry) {
        updateFavoriteButtonFor(lineup, entry);
    }

    static void setBitrateKey(TVPlayerSqliteClientNewLineup lineup, String key) {
        lineup.bitrateKey = key;
    }

    static void setCategoryName(TVPlayerSqliteClientNewLineup lineup, String name) {
        lineup.categoryName = name;
    }

    static void setChannelListIndex(TVPlayerSqliteClientNewLineup lineup, Integer index) {
        lineup.channelIndex = index == null ? 0 : index;
    }

    static void setNonAbrVideoUrlFromLineup(TVPlayerSqliteClientNewLineup lineup, String url) {
        lineup.setNonAbrVideoURL(url);
    }

    static void accessShowMessage(TVPlayerSqliteClientNewLineup lineup, String message, String title) {
        lineup.showMessageDialog(title, message);
    }

    static void accessShowMessageDialogWithDetail(TVPlayerSqliteClientNewLineup lineup, String title, String message, String detail) {
        lineup.showMessageDialogWithDetail(title, message, detail);
    }

    static void requestAddFavorite(TVPlayerSqliteClientNewLineup lineup, EpgEntry entry) {
        lineup.addFavorite(entry);
    }

    static LitvButton getActionButton(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.actionButton;
    }

    static void trackAdImpression(TVPlayerSqliteClientNewLineup lineup, EpgEntry entry) {
        lineup.updateFavoriteButton(entry);
    }

    static long getParseStartTime(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.lastAnimationEndTime;
    }

    static void setSeekPosition(TVPlayerSqliteClientNewLineup lineup, long parseTime) {
        lineup.lastBufferTime = parseTime;
    }

    static long getM3u8ParseTime(TVPlayerSqliteClientNewLineup lineup) {
        return lineup.lastBufferTime;
    }

    static void setVideoUrlFromLineup(TVPlayerSqliteClientNewLineup lineup, String url) {
        lineup.setVideoURL(url);
    }

    static void setLastPlayTime(TVPlayerSqliteClientNewLineup lineup, long time) {
        lineup.lastPlayTime = time;
    }
}
