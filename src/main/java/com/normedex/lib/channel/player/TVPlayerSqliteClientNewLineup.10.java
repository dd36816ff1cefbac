/*
 * A television player view built on RelativeLayout, with the method that builds and shows its
 * settings dialog. The fields hold the current lineup, category, player, ad handler,
 * stream-variant parser and feature flags, and showMenu reads them to decide which option groups
 * the dialog lists. showMenu dismisses other dialogs first, then creates a fresh
 * DialogChannelSettingV3 and wires its left-pane and right-pane click callbacks. It then collects
 * the option groups, attaches a key listener that counts repeated presses, resets three counters
 * and shows the dialog. Left-pane clicks are matched on group label text, and right-pane clicks
 * are matched on each item's value string: favorites, decoder, CDN, banner mode, quality and
 * service switching.
 */
package com.normedex.lib.channel.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import vod.favorite.FavoriteStore;
import lineupdata.Category2;
import lineupdata.ChannelLineup;
import lineupdata.EpgEntry;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.ad.ima.ImaAdUiContainerForTV;
import com.normedex.lib.data.ad.liad3.HouseAdCheckHandler;
import com.normedex.lib.data.ad.liad3.ILiadsHandler;
import com.normedex.lib.data.ad.liad3.LiAds3HandlerDebugLogListener;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.view.ToastHelper;

import input.AdConfig;
import app.input.EventReporter;
import app.input.StateChecker;
import app.input.StringPairListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;

import app.channelui.DialogChannelSettingV3;
import app.config2.ChannelDataProvider;
import app.config2.DataObject;
import app.config.AppPreferences;
import app.config.BuildInfo;
import app.pelmevik.PelmeVik;
import app.error.ServiceError;
import app.adreport.AdTracker;
import ad.player.MediaPlayerControl;
import app.panel.FocusablePanel;
import connection.ConnectionListener;
import services.ServiceKeyResolver;
import player.hls.M3u8Parser;
import res.ResIds;

/**
 * Player view whose fields drive the settings dialog: flags and state read at build time decide
 * which groups appear, and the click callbacks later read and write the same fields through static
 * accessor helpers that take the view instance.
 */
public class TVPlayerSqliteClientNewLineup extends RelativeLayout {
    private final String playerTag;
    private FavoriteStore favoriteStore;
    private final boolean adsEnabled;
    private final boolean midrollEnabled;
    private final boolean prerollEnabled;
    /**
     * Only when true can the CDN group be added, and then only if BuildInfo.isFreeTv() is false
     * and the now-playing lineup is null or its charge type is not "f".
     */
    private boolean isBuffering;
    private ScrollView scrollView;
    private TextView debugText;
    private final boolean cdnSwitchEnabled;
    /**
     * When false, the quality group drops the automatic-quality entry entirely instead of listing
     * it as disabled.
     */
    private final boolean autoBitrateEnabled;
    /**
     * When true, showMenu adds a favorite-channel group, titled for adding or removing depending
     * on whether the now-playing content id is already bookmarked under headendId.
     */
    private boolean bookmarkFeature;
    private final boolean bannerModeEnabled;
    private final boolean decoderSwitchEnabled;
    /**
     * Together with an ad handler that is not playing an ad, allows the quality-switch group to be
     * added.
     */
    private boolean isChannelListShown;
    private final boolean engineerModeEnabled;
    private boolean isHidden;
    private final String sessionId;
    private final ArrayList decoderNames;
    private final HashMap decoderMap;
    private final String accountIdKey;
    private final String analyticsKey;
    private final int bannerHeight;
    private final int focusOutDelay;
    private final ArrayList cdnKeys;
    private final String lastProgramId;
    private final String locale;
    private final int retryCount;
    private final int maxCacheMs;
    private String currentCategoryId;
    private ImageView logoImage;
    private TextView titleView;
    private FocusablePanel channelListView;
    private TextView errorText;
    private MultiPlayer player;
    private TextView blackOverlayView;
    private ImaAdUiContainerForTV imaAdContainer;
    /**
     * While isPlayingAd() reports true, the quality and decoder groups are left out and right-pane
     * item clicks only dismiss the dialog.
     */
    private ILiadsHandler iLiadsHandler;
    private AdTracker adTracker;
    /**
     * Replaced with a new dialog on every showMenu call; the callbacks reach it through
     * getDecoderMenu to dismiss it.
     */
    private DialogChannelSettingV3 decoderMenu;
    private MessageDialog messageDialog;
    private final int defaultDisplayMode;
    private final int batchSize;
    private int updateWidth;
    private final int idleTimeoutMs;
    private final int retryIntervalMs;
    private final int keyRepeatCount;
    private int focusIndex;
    private boolean isPendingSwitch;
    private boolean active;
    private int connectState;
    private EventReporter eventReporter;
    private AdConfig adConfig;
    private StateChecker stateChecker;
    private StringPairListener stringPairListener;
    private Account account;
    private Category2 currentCategory;
    /**
     * showMenu reads its content id for the bookmark lookup when bookmarkFeature is set, and its
     * charge type for the CDN condition.
     */
    private ChannelLineup nowPlayingLineup;
    private ArrayList channelList;
    private ArrayList categoryList;
    private ArrayList allChannelList;
    private EpgEntry channelDetail;
    private boolean isPlayerPaused;
    private CountDownTimer autoHideTimer;
    private final int keyRepeatInterval;
    private final int maxRetryCount;
    private int adPodIndex;
    private long lastPlayTime;
    private final long loadingTimeoutMs;
    /**
     * When it contains "LTMSD06", showMenu adds the image-mode group.
     */
    private String channelCode;
    private final String categoryTitle;
    /**
     * Key of the current channel-data service; the engineering group resolves it with
     * ServiceKeyResolver to pick its subtitle and selected entry.
     */
    private String channelListKey;
    private String headendId;
    private final boolean allowPanel;
    private Executor executor;
    /**
     * Supplies the quality labels, both the available resolutions and the default label order,
     * plus the selected index and label, and returns the stream URL for a chosen label.
     */
    private M3u8Parser adManager;
    private String pendingImageUrl;
    private ChannelInfo channelInfo;
    private boolean isChannelChanged;
    private final MediaPlayerControl mediaPlayerControl;
    private final ConnectionListener connectionListener;
    private IntentPurchaseListener purchaseListener;
    private LiAds3HandlerDebugLogListener handlerDebugLogListener;
    int connectionState;
    private final MultiPlayer.PositionChangeListener positionChangeListener;
    private final String analyticsId;
    private final PlayerControl.PrepareListener prepareListener;
    private final PlayerControl.FrameListener frameListener;
    private boolean focusFlag;
    private final View.OnFocusChangeListener buttonFocusListener;
    private boolean textFlag;
    private int state6Count;
    private String currentChannelName;
    /**
     * adCount, countdownSeconds and adIndex are each set to zero right before the dialog is shown.
     */
    private boolean adPlaying;
    private int countdownSeconds;
    private int adIndex;
    private int adCount;
    /**
     * When true, the menu gains the house-ad channel refresh group and the crazy-midroll on/off
     * toggle group.
     */
    private boolean isErrorShown;

    /**
     * Builds and shows the settings dialog. The callbacks are attached before the groups are
     * collected, so every group built below is handled by them. If no group is collected, the
     * method returns before the key listener is attached and before the dialog is shown.
     */
    private void showMenu() {
        // Closes any dialog already open so that only this new menu is on screen.
        dismissAllDialogs();

        decoderMenu = new DialogChannelSettingV3(getContext());
        ArrayList optionGroups = new ArrayList<DialogChannelSettingV3.OptionGroup>();

        // Left pane: clicks on whole groups. A null view or a tag that is not an OptionGroup only
        // dismisses the dialog.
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
                    // Groups showing an arrow are not acted on here; the click just dismisses the
                    // dialog.
                    boolean hasRightArrow = menuItemEntity.isArrowVisible();
                    if (hasRightArrow) {
                        getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                        return;
                    }
                    String strTitle = menuItemEntity.getTitle();
                    String strName = menuItemEntity.getSubtitle();
                    Log.e("TVPlayerSqliteClient", "strTitle:" + strTitle + ", strName:" + strName);
                    // Labels are matched against both subtitle and title, ignoring case. Either of
                    // the two program-favorite labels toggles the favorite state of the current
                    // program on the now-playing lineup.
                    if (strName.equalsIgnoreCase("收藏此節目") || strTitle.equalsIgnoreCase("收藏此節目")
                            || strName.equalsIgnoreCase("取消收藏") || strTitle.equalsIgnoreCase("取消收藏")) {
                        TVPlayerSqliteClientNewLineup lineup = TVPlayerSqliteClientNewLineup.this;
                        toggleProgramFavorite(lineup, getNowPlayingLineup2(lineup), getCurrentProgram(TVPlayerSqliteClientNewLineup.this));
                    } else if (strName.equalsIgnoreCase("加入最愛頻道") || strTitle.equalsIgnoreCase("加入最愛頻道")) {

                        // The content id is read before the asynchronous request starts, so the
                        // request targets the channel that was playing when the item was clicked.
                        String channelId = getNowPlayingLineup2(TVPlayerSqliteClientNewLineup.this).getContentId();
                        DataCallback callback = new DataCallback() {
                            @Override
                            public void Fail(ServiceError serviceError) {
                                // The failure text is the service message, a newline, then a label
                                // followed by the numeric error code.
                                final String errorMessage = serviceError.getMessage2() + "\n" + "錯誤代碼" + serviceError.getCode();
                                showMessageDialog(TVPlayerSqliteClientNewLineup.this, errorMessage, "加入最愛頻道失敗");
                                // Both outcomes call triggerTimeoutRestart, pairing with the
                                // triggerFirstLoad call made just before the request.
                                triggerTimeoutRestart(TVPlayerSqliteClientNewLineup.this);
                            }

                            @Override
                            public void Success(DataObject dataObject) {
                                String lineupName = getNowPlayingLineup2(TVPlayerSqliteClientNewLineup.this).getChannelNo() + " " + getNowPlayingLineup2(TVPlayerSqliteClientNewLineup.this).getChannelName();
                                showMessageDialog(TVPlayerSqliteClientNewLineup.this, lineupName, "已加到最愛頻道");

                                // Refreshes the channel list view with the filtered channel list
                                // so that the new favorite appears without reloading.
                                getChannelListView(TVPlayerSqliteClientNewLineup.this).setDataList(filterChannels(TVPlayerSqliteClientNewLineup.this, getChannelList2(TVPlayerSqliteClientNewLineup.this)));
                                triggerTimeoutRestart(TVPlayerSqliteClientNewLineup.this);

                            }

                        };
                        // Runs before addBookmark, so whatever it starts is already active when
                        // either callback fires.
                        triggerFirstLoad(TVPlayerSqliteClientNewLineup.this);
                        ChannelDataProvider provider = ChannelDataProvider.getInstance(getContext());
                        provider.addBookmark(getContext(), channelId, getCategoryId(TVPlayerSqliteClientNewLineup.this), callback);
                    } else if (strName.equalsIgnoreCase("移除最愛頻道") || strTitle.equalsIgnoreCase("移除最愛頻道")) {
                        String channelId = getNowPlayingLineup2(TVPlayerSqliteClientNewLineup.this).getContentId();
                        DataCallback callback = new DataCallback() {
                            @Override
                            public void Fail(ServiceError serviceError) {
                                final String errorMessage = serviceError.getMessage2() + "\n" + "錯誤代碼" + serviceError.getCode();
                                showMessageDialog(TVPlayerSqliteClientNewLineup.this, errorMessage, "移除最愛頻道失敗");
                                triggerTimeoutRestart(TVPlayerSqliteClientNewLineup.this);
                            }

                            @Override
                            public void Success(DataObject dataObject) {
                                // The channel number is saved first so that its position can be
                                // searched again in the rebuilt favorites list.
                                String channelTime = getNowPlayingLineup2(TVPlayerSqliteClientNewLineup.this).getChannelNo();
                                ArrayList listResult = getFavoriteList(TVPlayerSqliteClientNewLineup.this);
                                // The favorites list replaces both the current and the pending
                                // channel lists before the index search below uses the current
                                // list.
                                setCurrentChannelList(TVPlayerSqliteClientNewLineup.this, listResult);
                                setPendingList(TVPlayerSqliteClientNewLineup.this, listResult);
                                setChannelListIndex(TVPlayerSqliteClientNewLineup.this, searchChannelIndex(TVPlayerSqliteClientNewLineup.this, getChannelList2(TVPlayerSqliteClientNewLineup.this), channelTime));
                                setCurrentChannelName(TVPlayerSqliteClientNewLineup.this, "");
                                getChannelListView(TVPlayerSqliteClientNewLineup.this).setDataList(filterChannels(TVPlayerSqliteClientNewLineup.this, getChannelList2(TVPlayerSqliteClientNewLineup.this)));
                                // Resets the selection to the first category; this requires a
                                // non-empty category list, and an empty one throws inside the
                                // callback.
                                Category2 category2 = (Category2) getCategoryList(TVPlayerSqliteClientNewLineup.this).get(0);
                                getChannelListView(TVPlayerSqliteClientNewLineup.this).setTitle(category2.getTitle());
                                getChannelListView(TVPlayerSqliteClientNewLineup.this).setLastSelectedTitle(category2.getTitle());
                                setCurrentChannelData(TVPlayerSqliteClientNewLineup.this, category2);
                                setCurrentBannerData(TVPlayerSqliteClientNewLineup.this, null);
                                setChannelScrollIndex(TVPlayerSqliteClientNewLineup.this, 0);
                                // The left lineup component and the channel list view are pointed
                                // at each other's last-focused view, so that left and right
                                // navigation links the two panes again after the reset.
                                getLeftLineupComponent(TVPlayerSqliteClientNewLineup.this).setSelectedIndex(getLineupIndex(TVPlayerSqliteClientNewLineup.this));
                                setSelectedCategory(TVPlayerSqliteClientNewLineup.this, category2);
                                setCurrentChannelData(TVPlayerSqliteClientNewLineup.this, category2);
                                setPreviousChannelData(TVPlayerSqliteClientNewLineup.this, category2);
                                getLeftLineupComponent(TVPlayerSqliteClientNewLineup.this).setRightFocusViewId(getChannelListView(TVPlayerSqliteClientNewLineup.this).getLastedFocusViewId());
                                getChannelListView(TVPlayerSqliteClientNewLineup.this).setLeftFocusViewId(getLeftLineupComponent(TVPlayerSqliteClientNewLineup.this).getLastedFocusViewId());
                                // Clears the program list and sets the category name to the first
                                // category's title, matching the reset selection.
                                setProgramList(TVPlayerSqliteClientNewLineup.this, null);
                                setCategoryName(TVPlayerSqliteClientNewLineup.this, category2.getTitle());
                                String tvTitle = getNowPlayingLineup2(TVPlayerSqliteClientNewLineup.this).getChannelNo() + " " + getNowPlayingLineup2(TVPlayerSqliteClientNewLineup.this).getChannelName();
                                showMessageDialog(TVPlayerSqliteClientNewLineup.this, tvTitle, "已移除最愛頻道");
                                triggerTimeoutRestart(TVPlayerSqliteClientNewLineup.this);
                            }

                        };
                        triggerFirstLoad(TVPlayerSqliteClientNewLineup.this);
                        ChannelDataProvider provider = ChannelDataProvider.getInstance(getContext());
                        provider.removeBookmark(getContext(), channelId, getCategoryId(TVPlayerSqliteClientNewLineup.this), callback);
                    } else if (strName.equals("影像模式")) {
                        getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                        simulateKey2(KeyEvent.KEYCODE_PROG_RED);
                        return;
                    } else if (strTitle.equalsIgnoreCase("啟動錄影app")) {
                        getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                        try {
                            Uri uri = Uri.parse("videoapp://video.example/app/video_recoder");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setPackage("com.example.custom.player");
                            Bundle bundle = new Bundle();
                            String videoTitle = getNowPlayingLineup2(TVPlayerSqliteClientNewLineup.this).getContentId() + "_" + getNowPlayingLineup2(TVPlayerSqliteClientNewLineup.this).getChannelName();
                            bundle.putString("videoTitle", videoTitle);
                            intent.putExtras(bundle);
                            intent.setDataAndType(Uri.parse(getChannelTitle(TVPlayerSqliteClientNewLineup.this)), "video/mp4");
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.showToast(getContext(), "尚未安裝錄影app", 3500);
                        }
                    } else if (strName.equals("更新廣告頻道") || strTitle.equalsIgnoreCase("更新廣告頻道")) {
                        getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                        ToastHelper.showToast(getContext(), "建立測試資料中，請勿操作！！！", 3500);
                        // Fetches the production house-ad list asynchronously. On success the
                        // house-ad channels are created, and the toast asks the user to re-enter
                        // the channel because the program guide does not refresh here.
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

                        // Flips the stored crazy-midroll preference, then reads it back and
                        // applies that stored value, so the state that takes effect is whatever
                        // the preference holds.
                        final boolean shouldShow1 = AppPreferences.isChannelCrazyMidroll(getContext());
                        AppPreferences.setChannelCrazyMidroll(getContext(), !shouldShow1);
                        setCrazyMidrollState(AppPreferences.isChannelCrazyMidroll(getContext()), false);
                        return;
                    }
                    // Any other group title only closes the dialog.
                    getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                    return;
                }
                getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
            }
        });

        // Right pane: clicks on items inside a group, dispatched on the item's value string. The
        // click is handled only when an ad handler exists and is not playing an ad; every other
        // case falls through to the final dismiss.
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
                                    // A value that is not a String makes the cast throw; the
                                    // exception is caught and strKey stays empty, so no named
                                    // branch matches.
                                    strKey = (menuItemEntity.getValue() != null) ? (String) menuItemEntity.getValue() : "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The decoder is read once here, and both the decoder and quality
                                // branches compare against this value taken before any change.
                                int decoder = getPlayer(TVPlayerSqliteClientNewLineup.this).getDecoder();

                                if (strKey.equalsIgnoreCase("changeDecoder")) { // 軟硬解碼
                                    // Maps the clicked label to a decoder value; an unknown label
                                    // or the decoder already in use changes nothing.
                                    Integer decoder2 = (Integer) getChannelMap(TVPlayerSqliteClientNewLineup.this).get(settingKey);
                                    if (decoder2 != null && decoder2 != decoder) {

                                        boolean isAutoSelected = false;
                                        try {
                                            // Checks whether the currently selected quality label
                                            // is the automatic one; any failure leaves the flag
                                            // false.
                                            if (((String) getAdManager(TVPlayerSqliteClientNewLineup.this).getResolutions().get(getAdManager(TVPlayerSqliteClientNewLineup.this).getSelectedIndex())).equalsIgnoreCase("自動")) {
                                                isAutoSelected = true;
                                            } else {
                                                isAutoSelected = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Decoder value 2 cannot be combined with automatic
                                        // quality, so that case only shows a warning. Otherwise
                                        // the choice is saved to preferences before it is applied
                                        // to the player.
                                        if (decoder2 == 2 && isAutoSelected) {
                                            ToastHelper.showToast(getContext(), "軟體播放器1 不支援自動切換畫質功能。請先切換其他畫質後，再選擇播放器", 3500);
                                        } else {
                                            saveUserDecoder(getContext(), decoder2);
                                            getPlayer(TVPlayerSqliteClientNewLineup.this).setDecoder(decoder2);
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

                                    // After a match, setPlaybackState(false) is called and the
                                    // dialog is dismissed. With no match, control reaches the
                                    // final dismiss at the end.
                                    if (isNameMatch) {
                                        setPlaybackState(TVPlayerSqliteClientNewLineup.this, false);
                                        getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
                                        return;
                                    }
                                } else if (strKey.equalsIgnoreCase("changeBannerMode")) {
                                    // The first key matching the label looks up its mode in the
                                    // banner-mode map; only values 0 and 1 are passed to
                                    // setBannerMode, and any other value is ignored.
                                    for (int i = 0; i < getBannerModeKeys(TVPlayerSqliteClientNewLineup.this).size(); i++) {
                                        String lineup = (String) getBannerModeKeys(TVPlayerSqliteClientNewLineup.this).get(i);
                                        Log.e("TVPlayerSqliteClient", "settingKey: " + settingKey + ", bannerModeKey:" + lineup);
                                        if (lineup.equalsIgnoreCase(settingKey)) {
                                            int value = (Integer) getBannerModeMap(TVPlayerSqliteClientNewLineup.this).get(settingKey);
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
                                    // Blocks the automatic label while decoder 2 is active,
                                    // mirroring the check in the decoder branch.
                                    if (decoder == 2 && settingKey.equalsIgnoreCase("自動")) {
                                        ToastHelper.showToast(getContext(), "軟體播放器1 不支援自動切換畫質功能。請先選擇其他播放器後，再切換畫質", 3500);
                                    } else {
                                        // selectLabelAndGetUrl returns the URL for the label; when
                                        // it is null or empty, neither the banner nor the stream
                                        // is touched.
                                        String ccurl = getAdManager(TVPlayerSqliteClientNewLineup.this).selectLabelAndGetUrl(getContext(), settingKey);
                                        if (ccurl != null && !ccurl.equalsIgnoreCase("")) {
                                            getBannerView(TVPlayerSqliteClientNewLineup.this).setQualityLabel(settingKey);
                                            // The switching flag and the player's current position
                                            // are recorded before the URL changes.
                                            setSwitchingFlag(TVPlayerSqliteClientNewLineup.this, true);
                                            setLastPlayTime(TVPlayerSqliteClientNewLineup.this, getPlayer(TVPlayerSqliteClientNewLineup.this).getCurrentPosition());
                                            // A fixed quality writes the URL into the current
                                            // channel and sets it as the non-adaptive URL; the
                                            // automatic label takes the adaptive path instead.
                                            if (!settingKey.equalsIgnoreCase("自動")) {

                                                getCurrentChannel(TVPlayerSqliteClientNewLineup.this).videoUrl = ccurl;
                                                setNonAbrVideoUrlFromLineup(TVPlayerSqliteClientNewLineup.this, ccurl);
                                            } else {

                                                if (decoder != 2) {

                                                    applyAbrVideoUrl(TVPlayerSqliteClientNewLineup.this, ccurl);
                                                } else {
                                                    ToastHelper.showToast(getContext(), "軟體播放器1 不支援自動切換畫質功能。請先選擇其他播放器後，再切換畫質", 3500);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // 工程模式下切換服務
                                    ArrayList debugStringList = getDebugStrings(TVPlayerSqliteClientNewLineup.this);
                                    // The truncated titles are shown as labels, and a matched
                                    // label's index selects the full value at the same index in
                                    // the untruncated list. This relies on both lists having the
                                    // same order.
                                    ArrayList cloneList = truncateList(TVPlayerSqliteClientNewLineup.this, debugStringList);
                                    if (debugStringList != null && !debugStringList.isEmpty() && cloneList != null && !cloneList.isEmpty()) {
                                        int length = cloneList.size();
                                        for (int i = 0; i < length; i++) {
                                            String debugTitle = (String) cloneList.get(i);
                                            if (settingKey.equalsIgnoreCase(debugTitle)) {
                                                String debugValue = (String) debugStringList.get(i);
                                                // The full value becomes the current setting,
                                                // setPlaybackState(false) is called, and the dialog
                                                // closes.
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
                // Every right-pane path that did not return early ends here.
                getDecoderMenu(TVPlayerSqliteClientNewLineup.this).dismiss();
            }
        });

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

        // Builds the quality group in the order of the default label list. Each default label is
        // matched without regard to case against the available resolutions; a matched entry is
        // enabled and uses the resolution's own spelling. Unmatched defaults stay visible but
        // disabled. For example, defaults [1080p, 720p] with available [720P] give 1080p disabled
        // and 720P enabled.
        if (isChannelListShown && iLiadsHandler != null && !iLiadsHandler.isPlayingAd()) {
            DialogChannelSettingV3.OptionGroup optionGroup = new DialogChannelSettingV3.OptionGroup();
            ArrayList<String> defaultList = adManager.getDefaultLabels();
            ArrayList<String> labelList = adManager.getResolutions();
            if (labelList != null && !labelList.isEmpty()) {
                // The subtitle shows the label at the selected index, so that index must lie
                // within the resolution list.
                String subTitle = (String) labelList.get(adManager.getSelectedIndex());
                String strTitle = "切換畫質";
                ArrayList items = new ArrayList<DialogChannelSettingV3.OptionItem>();
                int length = defaultList.size();
                for (int i = 0; i < length; i++) {
                    DialogChannelSettingV3.OptionItem item = new DialogChannelSettingV3.OptionItem();
                    item.setValue("changeBitrate");
                    String defaultUiKey = (String) defaultList.get(i);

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

                    // The automatic entry is skipped when automatic quality is turned off, and
                    // disabled when decoder 2 is active.
                    if (defaultUiKey.equalsIgnoreCase("自動")) {
                        if (!autoBitrateEnabled) {
                            continue;
                        } else if (player.getDecoder() == 2) {
                            item.setDisabled(true);
                        }
                    }
                    items.add(item);
                }
                optionGroup.setItemsAndSelect(items, adManager.getSelectedResolution());
                optionGroup.setSubtitle(subTitle + "");
                optionGroup.setIndicatorIcon(ResIds.bitrateIcon);
                optionGroup.setTitle(strTitle);
                optionGroups.add(optionGroup);
            }
        }

        // In debug mode, adds the engineering group. Its items use the truncated labels, with no
        // item value set, so right-pane clicks reach the final else branch.
        if (player.getDebugMode()) {
            ArrayList debugList = readDebugStrings();
            ArrayList filteredList = truncateChannelIds(debugList);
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

                // Subtitle and selection both come from resolving channelListKey under
                // "channel_data_service", so the highlighted item follows the service currently in
                // use.
                group.setSubtitle(ServiceKeyResolver.resolve(channelListKey, "channel_data_service"));
                group.setIndicatorIcon(ResIds.debugIcon);
                group.setTitle("工程模式");
                group.setItemsAndSelect(options, ServiceKeyResolver.resolve(channelListKey, "channel_data_service"));
                optionGroups.add(group);
            }
        }

        // The midroll toggle's title shows its current stored state as on or off, and the
        // left-pane callback matches it by substring because the suffix changes.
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

        // The CDN group is listed only while buffering, in non-free-TV builds, for a null lineup
        // or a charge type other than "f".
        if (isBuffering && !BuildInfo.isFreeTv() && (nowPlayingLineup == null || !nowPlayingLineup.getChargeType().equalsIgnoreCase("f"))) {
            optionGroups.add(buildCdnDialog());
        }

        // The decoder group is hidden while an ad plays, matching the guard in the right-pane
        // callback.
        if (iLiadsHandler != null && !iLiadsHandler.isPlayingAd()) {
            optionGroups.add(buildDecoderMenu());
        }

        // The group from buildBookmarkItem is added without any condition.
        optionGroups.add(buildBookmarkItem());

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

        // Counts repeated presses on key-down events only. The listener returns false, so the
        // dialog's normal key handling still runs. Left presses while the network is not ready:
        // after more than 120, the count resets, the panel is shown, the player is paused, the
        // menu closes and triggerV6 runs. Left presses while the network is ready: after more than
        // 15, seek mode is toggled and the menu closes.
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
                        // While an ad plays, each down press updates the counter; once the
                        // buffered count exceeds 30, the counter resets and the banner is
                        // refreshed.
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
        try {
            // The data is set before show, and the counters are zeroed just before display. Any
            // exception from setting the data or showing the dialog is logged, leaving the menu
            // unshown.
            decoderMenu.setData(optionGroups);
            adCount = 0;
            countdownSeconds = 0;
            adIndex = 0;
            decoderMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
