/*
 * Player layout for TV channels: it inflates a three-panel lineup of categories, channels and
 * detail around a MultiPlayer, and fills a channel banner with the current and next program from
 * EPG entries. Typed channel numbers collect in channelInputBuffer, are looked up in the current
 * channel list and then in the full lineup, and are handed to changeChannel. The methods share the
 * channel lists, channelIndex and a Handler-driven auto-hide timer. initViews must run before any
 * banner or list method, because it is what assigns bannerView, the panels and the player.
 */
package com.normedex.lib.channel.player;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.lineup.ProgramProgressPanel;
import app.config2.ChannelDataProvider;
import app.config2.NoAuthUrlDeployer;
import app.pelmevik.PelmeVik;
import vod.favorite.FavoriteStore;
import player.hls.M3u8Parser;
import item.ChannelItem;
import lineup.LineupNewComponent;
import listener.AccountListener;
import listener.AdListener;
import listener.BannerListener;
import app.input.KeyEventListener;
import listener.StateListener;
import app.input.StringPairListener;
import model.Category2;
import model.ChannelLineup;
import model.EpgEntry;
import app.panel.FocusablePanel;
import res.DrawableResIds;
import res.IdResIds;
import res.ids.LayoutResIds;
import com.normedex.lib.channel.ui.view.item.LineupSingleListItemView;
import com.normedex.lib.channel.ui.view.v2.LineupComponentGroup;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.ad.ima.ImaAdUiContainerForTV;
import com.normedex.lib.data.ad.liad3.ILiadsHandler;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.LitvButton;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import kotlin.Unit;

public class TVPlayerSqliteClientNewLineup extends RelativeLayout {

    /**
     * Parsed once when the class loads, from fixed hex strings, so every instance shares the same
     * colors.
     */
    private static final int defaultTextColor;
    private static final int dimTextColor;
    private static final int ACCENT_COLOR2;
    private ScrollView scrollView;
    private TextView titleView;
    private String lastContentId;
    private final String bannerColor;
    private final Handler handler;
    private ImageView logoImage;
    private TextView blackOverlayView;
    private LineupComponentGroup lineupGroup;
    private FocusablePanel categoryListView;
    private FocusablePanel channelListView;
    private FocusablePanel detailPanel;
    private ProgramProgressPanel bannerView;
    private TextView bannerView2;
    private ProgressBar loadingBar;
    private TextView durationView;
    private RelativeLayout overlayLayout;
    private MultiPlayer player;
    private LinearLayout bottomInfoLayout;
    private TextView channelNameText;
    private TextView errorText;
    private ImageView posterView;
    private RelativeLayout adContainer;
    private ImaAdUiContainerForTV imaAdContainer;
    private ILiadsHandler adsHandler;
    private LitvButton actionButton;
    private TextView channelNumberView;
    private HorizontalScrollView channelScrollView;
    private SmartImageView accessDeniedImage;
    private TextView debugTextView;
    /**
     * Reset to 0 when loading starts in initializeChannelLoading.
     */
    private int accountState;
    private int retryCount;
    private StringPairListener bufferingTimeoutListener;
    private AdListener adListener;
    private AccountListener accountListener;
    private KeyEventListener backKeyListener;
    private PlayerControl.Callback playerCallback;
    private StateListener stateListener;
    private BannerListener bannerListener;
    private Account account;
    private Category2 channelList;
    private Category2 allChannelList;
    private ChannelLineup currentChannel;
    private int channelIndex;
    private int lastFocusIndex;
    /**
     * Cleared to null when a typed number forces a switch to the "all" category.
     */
    private ArrayList channelList2;
    private String categoryName;
    private Category2 activeChannelList;
    private String channelInputBuffer;
    private ArrayList allChannelList2;
    private ArrayList categoryList;
    /**
     * Channel list searched first for a typed number. Entries are ChannelLineup objects addressed
     * by channelIndex.
     */
    private ArrayList channelList3;
    private ArrayList activeList;
    private String currentCategoryTitle;
    /**
     * True while a hide run is scheduled on handler; false once restartTimeoutTimer cancels it.
     */
    private boolean hideTimerActive;
    private String serviceId;
    private String channelCode2;
    private int playMode;
    private final String accountToken;
    private String assetId;
    private String headendId;
    private String contentType;
    private final boolean isHdEnabled;
    private M3u8Parser m3u8Parser;
    private boolean isAutoPlay;
    private PlaybackInfo playbackInfo;
    private long lastEnterTime;
    private final String analyticsKey;
    private final String accountKey;
    private final String deepLinkPrefix;
    private final String cacheKey;
    private final int maxChannelCount;
    private int selectedPosition;
    private Animator.AnimatorListener animatorListener;
    private Boolean buyPending;
    private final View.OnClickListener clickListener;
    private final View.OnClickListener clickListener2;
    private boolean forceVideoProgress;
    /**
     * Click listener for the detail panel. The category and channel panels get clickListener and
     * clickListener2 in initViews.
     */
    private final View.OnClickListener clickListener3;
    private final View.OnFocusChangeListener listFocusListener;
    private final View.OnFocusChangeListener itemFocusListener;
    private ArrayList pendingItems;
    private final DataCallback dataCallback;
    private String defaultBitrate;
    private String lastChannelNumber;
    private boolean isFirstLoad;
    private long lastKeyTime;
    private final Runnable hideControlsRunnable;
    private boolean isReleased;
    boolean isPaused;
    public String currentChannelId;
    public String currentChannelType;

    static {
        int textColor = Color.parseColor("#f1f1f1");
        defaultTextColor = textColor;
        dimTextColor = Color.parseColor("#616060");
        ACCENT_COLOR2 = Color.parseColor("#ffa800");
    }

    /**
     * Removing any pending hide run before posting keeps at most one queued, so the controls hide
     * 5000 ms after the most recent call rather than after the first.
     */
    private void startFirstLoad() {
        this.hideTimerActive = true;
        this.handler.removeCallbacks(this.hideControlsRunnable);
        this.handler.postDelayed(this.hideControlsRunnable, 5000L);
    }

    /**
     * Cancels the pending hide run without posting a new one, so the controls stay up until
     * startFirstLoad is called again.
     */
    private void restartTimeoutTimer() {
        this.hideTimerActive = false;
        this.handler.removeCallbacks(this.hideControlsRunnable);
    }

    private boolean isNullObject(Object obj) {
        return obj == null;
    }

    /**
     * Fills the banner from the channel and the first two EPG entries, treated as the current and
     * next program. With no entries, every program field is cleared and the note and extra info
     * are set to View.GONE (8).
     */
    private void bindChannelBanner(ChannelLineup channel, ArrayList epgList) {
        setChannelNumber(padLeadingZeros(channel.getChannelNumber()));
        String channelName = channel.getName();
        bannerView.setChannelName(channelName);
        bannerView.setChannelDescription("");
        String imageUrl = NoAuthUrlDeployer.getInstance().getServiceUrl("pics") + channel.getLogoPath();
        bannerView.setChannelLogoUrl(imageUrl);
        bannerView.setChannelLabel(channel.getLabel());

        // Only badge type 1 shows a drawable. Any other value passes 0, meaning no badge resource.
        if (channel.getBadgeType() == 1) {
            bannerView.setChannelBadge(DrawableResIds.channelBadge);
        } else {
            bannerView.setChannelBadge(0);
        }

        if (epgList == null || epgList.isEmpty()) {
            Log.c("TVPlayerSqliteClient", "setChannelBannerData epgList == null || epgList.isEmpty()");
            bannerView.setProgramNote("");
            bannerView.setProgramTime("");
            bannerView.setProgramNoteVisibility(8);
            bannerView.resetProgress();
            bannerView.setProgramTitle("");
            bannerView.setNextProgramText("");
            bannerView.setExtraInfoVisibility(8);
            return;
        }

        EpgEntry epgEntry = (EpgEntry) epgList.get(0);
        // Plain "channel" shows progress only when both times are positive. "vod-channel" always
        // shows video progress. "playout-channel" switches the banner to playout mode and always
        // shows progress. Any other type behaves like a plain channel.
        String channelType = channel.getContentType();
        bannerView.setPlayoutMode(false);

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
                bannerView.setPlayoutMode(true);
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

        // Outside the scheduled slot the bar falls back to video progress. Example: start 1000,
        // end 2000, now 2500 gives isVideoProgress true even for a plain channel.
        if (startTime > currentTime || currentTime > endTime || this.forceVideoProgress) {
            isVideoProgress = true;
        }

        boolean isPlayingAd = adsHandler != null ? adsHandler.isPlayingAd() : false;
        // The bar is hidden only for a VOD channel while an ad plays, or when neither both times
        // are positive nor progress is forced. A null adsHandler counts as no ad.
        if ((startTime > 0L && endTime > 0L || alwaysShowProgress) && (!isPlayingAd || !isVod)) {
            bannerView.showProgress(startTime, endTime, isVideoProgress);
        } else {
            bannerView.hideProgress();
        }

        String programTitle = epgEntry.getTitle();
        if (isBlankString(programTitle) || programTitle.equalsIgnoreCase("null")) {
            programTitle = "";
        }

        String episodeTitle = epgEntry.getSubTitle();
        if (isBlankString(episodeTitle) || episodeTitle.equalsIgnoreCase("null")) {
            episodeTitle = "";
        }

        // Title and subtitle are joined by a tab. When the title is blank or the literal "null",
        // only the subtitle is shown, for example "" and "Ep 3" give "Ep 3".
        String displayTitle = epgEntry.getTitle() + "\t" + episodeTitle;
        if (programTitle.equalsIgnoreCase("")) {
            displayTitle = episodeTitle;
        }

        bannerView.setProgramTitle(displayTitle);

        String channelNote = epgEntry.getDescription();
        bannerView.setProgramNote(channelNote);
        if (channelNote == null || channelNote.equalsIgnoreCase("")) {
            bannerView.setProgramNoteVisibility(8);
        } else {
            bannerView.setProgramNoteVisibility(0);
        }

        // A list with a single entry throws on get(1); the catch clears and hides the
        // next-program text.
        try {
            EpgEntry nextEpg = (EpgEntry) epgList.get(1);
            String nextEpisodeTitle = nextEpg.getSubTitle();
            if (isBlankString(nextEpisodeTitle) || nextEpisodeTitle.equalsIgnoreCase("null")) {
                nextEpisodeTitle = "";
            }

            String nextStartTime = formatTime(nextEpg.getStartTime(), "HH:mm");
            // Schedule mode shows an ideographic space, the next start as HH:mm, two spaces, then
            // title and subtitle. In video-progress or VOD mode, a fixed explanatory text is set
            // instead and kept hidden.
            if (!isVod && !isVideoProgress) {
                bannerView.setNextProgramText("\u3000" + nextStartTime + "  " + nextEpg.getTitle() + " " + nextEpisodeTitle);
                bannerView.setNextProgramVisibility(0);
            } else {
                bannerView.setNextProgramText("進度條左/右側之數字為影片播放進度及長度，非節目播出及結束時間");
                bannerView.setNextProgramVisibility(8);
            }
        } catch (Exception e) {
            // No next program entry
            bannerView.setNextProgramText("");
            bannerView.setNextProgramVisibility(8);
        }
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout directly to this RelativeLayout, so
        // findViewById works on both this and rootView.
        View rootView = ((LayoutInflater) context.getSystemService("layout_inflater"))
                .inflate(LayoutResIds.layoutResId, this);
        setFocusable(true);

        actionButton = (LitvButton) findViewById(IdResIds.actionButton);
        // Pointing every D-pad direction at itself keeps focus on the button once it has it.
        actionButton.setNextFocusRightId(actionButton.getId());
        actionButton.setNextFocusUpId(actionButton.getId());
        actionButton.setNextFocusDownId(actionButton.getId());
        actionButton.setNextFocusLeftId(actionButton.getId());
        actionButton.setCompoundDrawablesWithIntrinsicBounds(DrawableResIds.actionButtonIcon, 0, 0, 0);
        // Converts 30 dp to pixels with +0.5 rounding. At density 2.0 this gives 60.5, truncated
        // to 60.
        int padding = (int) (30.0f * getContext().getResources().getDisplayMetrics().density + 0.5f);
        actionButton.setPadding(padding, 0, 0, 0);
        actionButton.setText("");

        channelNumberView = (TextView) rootView.findViewById(IdResIds.channelNumberView);
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        channelNumberView.setMinWidth(screenWidth);

        channelScrollView = (HorizontalScrollView) rootView.findViewById(IdResIds.channelScrollView);
        accessDeniedImage = (SmartImageView) rootView.findViewById(IdResIds.accessDeniedImage);
        debugTextView = (TextView) rootView.findViewById(IdResIds.debugTextView);
        player = (MultiPlayer) rootView.findViewById(IdResIds.multiPlayer);
        // Sets the preference key for the user's chosen resolution before setupPlayer runs on this
        // player.
        player.setDefaultM3u8ParserPrefKeyUserSetResolution("user_set_last_bitrate_for_channel");
        overlayLayout = (RelativeLayout) rootView.findViewById(IdResIds.overlayLayout);
        setupPlayer();
        logoImage = (ImageView) rootView.findViewById(IdResIds.logoImage);

        lineupGroup = (LineupComponentGroup) rootView.findViewById(IdResIds.lineupGroup);
        categoryListView = new LineupNewComponent(getContext());
        channelListView = new LineupNewComponent(getContext());
        detailPanel = new LineupNewComponent(getContext());

        // The main component has to be set before the side panels are added. The catch handles the
        // MissingException that adding them can raise, then returns early, which leaves every view
        // looked up below this point null.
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
        bannerView2 = (TextView) rootView.findViewById(IdResIds.bannerText);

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

    private boolean isBlankString(String str) {
        return isNullObject(str) || str.equals("");
    }

    /**
     * Hides the banner and notifies bannerListener, if one is set, that it is no longer visible.
     */
    private void resetBannerState() {
        bannerView.setBannerVisibility(8, 0);
        BannerListener listener = this.bannerListener;
        if (listener != null) {
            listener.onBannerVisibilityChanged(false);
        }
    }

    /**
     * Resolves the digits in channelInputBuffer to a channel. Unknown numbers restore the number
     * display for the channel at the current channelIndex.
     */
    private void applyChannelNumberInput() {
        resetPendingCallCount();

        // Strips leading zeros before searching, for example "007" becomes "7". A buffer that
        // fails to parse is left as it was.
        if (channelInputBuffer.startsWith("0")) {
            try {
                int num = Integer.parseInt(this.channelInputBuffer);
                this.channelInputBuffer = "" + num;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Integer channelIndex = searchChannelByNumber(channelList3, channelInputBuffer);
        // The full-lineup search runs only when the current list is not already the full lineup,
        // which avoids searching the same list twice.
        if (channelIndex == null && (channelList3 != allChannelList2)) {
            channelIndex = searchChannelByNumber(allChannelList2, channelInputBuffer);

            if (channelIndex != null) {
                // The number exists only in the full lineup: switch to the "all" category
                channelList3 = activeList = allChannelList2;
                channelListView.setDataList(toListItems(channelList3));
                // Index 0 of categoryList is taken as the "all" category that matches
                // allChannelList2. currentChannel and lastFocusIndex are reset so the new list
                // starts from its top.
                Category2 allCategory = (Category2) categoryList.get(0);
                channelListView.setTitle(channelListView.getLastSelectedTitle());
                channelList = allCategory;
                currentChannel = null;
                lastFocusIndex = 0;
                categoryListView.handleKey(0);

                activeChannelList = allCategory;
                channelList = allCategory;
                allChannelList = allCategory;

                Log.c("TVPlayerSqliteClient", "TVPlayerSqliteClient SamTrace ******* setChannelByUserInputChannelNumber channelListLastedSelectedSqliteCategory = allCat = " + (allCategory == null ? "null" : "" + allCategory.getTitle()));
                categoryListView.setRightFocusViewId(channelListView.getLastedFocusViewId());
                channelListView.setLeftFocusViewId(categoryListView.getLastedFocusViewId());

                channelList2 = null;
                categoryName = allCategory.getTitle();
                channelListView.setLastSelectedTitle(channelList.getTitle());
            }
        }

        // Not found in either list. The local channelIndex is null here, so the field channelIndex
        // picks the channel that was already showing.
        if (channelIndex == null) {
            ChannelLineup sqliteChannelLineup = (ChannelLineup) this.channelList3.get(this.channelIndex);
            if (sqliteChannelLineup != null) {
                setChannelNumber(padLeadingZeros(sqliteChannelLineup.getChannelNumber()));
                hideBannerWithReason("setChannelByUserInputChannelNumber", true);
                this.channelInputBuffer = "";
                loadChannelBanner(sqliteChannelLineup);
                hideLoadingViews();
            }
        } else {
            this.channelListView.setLastSelectedTitle(this.channelList.getTitle());
            this.channelListView.setTitle(this.channelList.getTitle());
            this.channelIndex = channelIndex;
            setChannelNumber(padLeadingZeros(this.channelInputBuffer));
            // A channel typed by number is not treated as auto-play. The buffer is cleared only
            // after changeChannel(true) has used the new index.
            isAutoPlay = false;

            Log.c("TVPlayerSqliteClient", "TVPlayerSqliteClient SamTrace " + this.lastFocusIndex);

            changeChannel(true);
            this.channelInputBuffer = "";
        }
    }

    /**
     * Returns false both when the store reports not filled and when it throws FavoriteException.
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

    /**
     * A null or non-empty code from ChannelDataProvider is returned unchanged. Only an empty code
     * falls through to defaultBitrate and then to the fixed per-typeCode table, where unknown
     * codes give "".
     */
    private String resolveChannelTypeCode(String typeCode) {
        String code = ChannelDataProvider.getInstance(getContext()).getCurrentChannelNumber2(getContext(), typeCode);
        if (code == null || !code.isEmpty()) {
            return code;
        }

        String fallback = this.defaultBitrate;
        if (fallback != null && !fallback.isEmpty()) {
            return this.defaultBitrate;
        }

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

    /**
     * Reorders the arguments for setupLineup, placing refStr before enc, url and seek. Returning
     * Unit.INSTANCE lets it stand where a Kotlin function returning Unit is expected.
     */
    private Unit updateChannelFromSource(String provider, String channelCode, Boolean enc, String url, long seek, String refStr, String playParams) {
        setupLineup(provider, channelCode, refStr, enc, url, seek);
        return Unit.INSTANCE;
    }

    /**
     * Stores the current time under a key per content id in private preferences (mode 0) and
     * returns whether commit succeeded. A null contentIds writes nothing and returns false.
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
            // Empty segments are skipped, so "12,,34" writes keys only for 12 and 34.
            String[] split = contentIds.split(",");
            for (String id : split) {
                if (id != null && !id.equalsIgnoreCase("")) {
                    edit.putLong("last_animation_end_time_" + id, System.currentTimeMillis());
                }
            }
        }
        return edit.commit();
    }

    /**
     * Synchronized so that concurrent refreshes of one row do not interleave. A row without a tag
     * or channel data has its favorite and selectable markers set to View.GONE.
     */
    private synchronized void updateSubTitle(LineupSingleListItemView view) {
        ChannelItem tag = (ChannelItem) view.getTag();
        if (tag == null) {
            view.setFavorityVisibility(8);
            view.setProgramSelectableVisibility(8);
            return;
        }

        ChannelLineup sqliteChannelLineup = (ChannelLineup) tag.data;
        if (sqliteChannelLineup == null) {
            view.setFavorityVisibility(8);
            view.setProgramSelectableVisibility(8);
            return;
        }

        String channelType = sqliteChannelLineup.getContentType();
        String contentId = sqliteChannelLineup.getContentId();

        // Entries are fetched before the focusable check. Non-focusable rows return with their
        // subtitle unchanged.
        ArrayList cachedEpgEntries = PelmeVik.getInstance().getEpgEntries(contentId, channelType);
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
                    // Caches the first entry on the channel as its current EPG. VOD channels get
                    // an empty subtitle, and the others show the program title.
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
            // Errors while filling the subtitle are only printed, leaving the row as it was.
            e.printStackTrace();
        }
    }

    private void initializeChannelLoading() {
        Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient loadInitializeFlow ");
        this.accountState = 0;
        // The PelmeVik singleton gets context, headend and project number before the config
        // request starts.
        PelmeVik.getInstance().withContext(this.getContext());
        PelmeVik.getInstance().setHeadendId(this.headendId);
        PelmeVik.getInstance().setProjectNo(this.channelCode2);
        this.getConfigNoAuthFromService();
    }

}
