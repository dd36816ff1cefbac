/*
 * A custom RelativeLayout for a TV channel player that sends remote-control keys to ads, the info
 * banner, the access-denied screen and seek mode, and turns program favorites on or off. It also
 * resolves a subscriber id for cable-mode purchase checks, and confirms with the server that
 * streaming may continue before fetched URLs are played. Most work finishes in asynchronous
 * callbacks, which reach back into the view through the static access helpers. Shared state such
 * as nowPlayingLineup, currentProgram, sessionId, accountState and retryCount is written by one
 * step and read by later ones, so the order of calls matters.
 */
package com.normedex.lib.channel.player;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vod.favorite.FavoriteStore;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.ad.liad3.ILiadsHandler;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.channel.object.Program;
import com.normedex.lib.data.ccc.vod.ContinueStreaming;
import com.normedex.lib.data.ccc.vod.GetURLs;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.thirdparty.bandott.BandottHandler;
import com.normedex.lib.thirdparty.bandott.TbcBandottCablePurchaseHandler;
import com.normedex.lib.thirdparty.bandott.object.BandottUserInfo;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.LitvButton;
import com.loopj.android.image.SmartImageView;

import input.AccountListener;

import java.util.ArrayList;

import app.config2.DataObject;
import config.DeviceInfoHandler;
import app.config2.LoadHandler;
import app.config2.ProjectConfigHandler;

import lineup.Category2;
import lineup.ChannelLineup;
import lineup.EpgEntry;
import abr.AbrMonitor;
import app.pelmevik.PelmeVik;
import app.logging.LogReporter;
import app.panel.FocusablePanel;
import app.error.ServiceError;
import res.ResIds;
import cardinfo.CardInfoHandler;
import purchase.PurchaseHandler;
import app.cable.purchase.NcdCardInfoHandler;
import app.cable.purchase.NcdCablePurchaseHandler;
import app.tbcdmg.TbcDmgInfoHandler;
import app.tbcdmg.TbcDmgCablePurchaseHandler;
import app.tip.TipAccountStatusHandler;
import app.tip.TipCablePurchaseHandler;
import app.mac.MacAddressUtils;

public class TVPlayerSqliteClientNewLineup extends RelativeLayout {
    private static final String TAG = "TVPlayerSqliteClient";

    private final String appVersion;
    private FavoriteStore favoriteStore;
    private final boolean isCableMode;
    private final boolean autoHideEnabled;
    private final boolean autoBitrateEnabled;
    private boolean isFavorite;
    private TextView titleView;
    private final boolean adsEnabled;
    private final boolean abrEnabled;
    private final boolean allowPanel;
    private boolean isHidden;
    private final boolean allowFocusMove;
    private boolean active;
    private final String accountIdKey;
    private final String assetIdKey;
    private final String channelIdKey;
    private final String projectIdKey;
    private FocusablePanel detailPanel;
    private MultiPlayer player;
    private LinearLayout bottomInfoLayout;
    private TextView errorText;
    private ILiadsHandler adsHandler;
    private LitvButton actionButton;
    private SmartImageView accessDeniedImage;
    /**
     * Set to 1 whenever a key press finds no usable account, just before
     * accountListener.onAccountNotFound() is called.
     */
    private int accountState;
    private AccountListener accountListener;
    private Account account;
    private Category2 channelList;
    /**
     * The channel the banner and panel currently describe; key handling reads it for impression
     * events, while playback checks use nowPlayingLineup.
     */
    private ChannelLineup currentChannel;
    /**
     * The lineup whose stream is playing; handleContinueStreamingAfterGetURLs compares fetched
     * URLs against it and reads its content type.
     */
    private ChannelLineup nowPlayingLineup;
    private Program currentProgram;
    private int focusIndex;
    private ArrayList favoriteChannelList;
    /**
     * Copied from GetURLs before the continue-streaming request; a null or empty value stops that
     * request and shows an error instead.
     */
    private String sessionId;
    /**
     * Moved only in the exception path of handleContinueStreamingAfterGetURLs, where it cycles 0,
     * 1, 2, then back to 0.
     */
    private int retryCount;
    private final int maxRetryCount2;
    private String channelCode2;
    private AbrMonitor abrMonitor;
    private String currentCategoryId;
    private IntentPurchaseListener intentPurchaseListener;
    private boolean isPausedMode;
    private String[] channelPlaylist;
    private int channelIndex;
    private Boolean buyPending;
    private final com.normedex.lib.player.PlayerControl.FrameListener playbackListener;
    private final View.OnClickListener clickListener;
    private boolean focusFlag;
    private final View.OnClickListener clickListener3;
    private final View.OnFocusChangeListener focusListener;
    private final View.OnFocusChangeListener buttonFocusListener;
    private final ViewPositionTask focusAdapter;
    private ArrayList history;
    private boolean isChannelListShown;
    private boolean adsPending;
    /**
     * handleKeyEvent clears this on a key-down outside the banner and sets it again before
     * injecting a DPAD_CENTER; while it is true, the right-key banner impression event is skipped.
     */
    private boolean isAdPlaying;
    private boolean seekMode;
    private long lastAdTime2;

    /**
     * Returns true when the key is consumed here; otherwise it falls through to the RelativeLayout
     * default dispatch. Action 0 is KeyEvent.ACTION_DOWN, so every state change below happens on
     * key-down only.
     */
    private boolean handleKeyEvent(int keyCode, int action, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // While an ad plays, DPAD_RIGHT opens the ad's direct link, but only for house ads
            // with a non-empty URI; other ads let the key continue to the checks below.
            if (adsHandler != null && adsHandler.isPlayingAd()) {
                AdObjectDTO data = adsHandler.getCurrentAdObjectDTO();
                String url = data.getDirectUri();
                if (data.isLiTVHouseAd() && url != null && !url.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);

                    // Analytics logging is wrapped so that a failure there is swallowed and the
                    // key is still reported as consumed.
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

        // With the banner showing, a key-down first moves focus to the action button if that
        // button is visible, resetting the highlighted item and panel backgrounds so no stale
        // focus look remains.
        if (isBannerVisible()) {
            if (action == 0) {
                if (actionButton != null && actionButton.getVisibility() == View.VISIBLE) {
                    focusAdapter.getView().setBackgroundResource(ResIds.itemUnfocusedBackground);
                    detailPanel.hide();
                    detailPanel.setPanelBackgroundResourceId(ResIds.panelBackground);
                    actionButton.requestFocus();
                    return true;
                }
                // Otherwise an impression event is sent for kind-1 channels, but only when the
                // detail panel is closed and has no focus, no ad is flagged and a channel is
                // selected; an exception here is only printed, and the key still goes to default
                // dispatch.
                try {
                    if (detailPanel != null && !detailPanel.isFocusInPanel() &&
                            !detailPanel.isVisible() && !isAdPlaying && currentChannel != null) {
                                if (currentChannel.getChannelKind() == 1) {
                                    // The event label is the channel number and name joined by a
                                    // pipe, for example "12|News".
                                    sendVchEpgImpressionEvent(currentChannel.getChannelNumber() + "|" + currentChannel.getChannelName(), "Lineup&Right");
                                }
                    }
                }catch (Exception eee){eee.printStackTrace();}
            }

            return super.dispatchKeyEvent(event);
        } else {
            if (action == 0) {
                isAdPlaying = false;
                // On the access-denied screen, any key-down starts either the account flow, when
                // no account exists, or the purchase flow, which first sends a marketing event for
                // the playing lineup and then passes the current category id.
                if (accessDeniedImage.getVisibility() == View.VISIBLE) {
                    if (getAccount() == null) {
                        Log.e(TAG, "getAccount() , onAccountNotFound =" + getAccount());
                        accountState = 1;
                        if (accountListener != null) {
                            accountListener.onAccountNotFound();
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
                    accountState = 1;
                    if (accountListener != null) {
                        accountListener.onAccountNotFound();
                    }
                    return true;
                } else if (seekMode && player.getSpeedForSeek() != 1) {
                    hideBannerWithReason("DPAD_LEFT_RIGHT_SEEK_MODE", false);
                    return true;

                } else if (!this.isBannerVisible()) {
                    hideAllPanels();
                    isAdPlaying = true;
                    simulateKey2(KeyEvent.KEYCODE_DPAD_CENTER);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Removes the program's series from favorites if it is already one, otherwise adds it unless
     * the favorites list is full. Success or failure is reported asynchronously through the
     * callbacks, while a synchronous FavoriteException shows a fixed error code at once.
     */
    private void toggleFavorite(ChannelLineup item, EpgEntry entry ) {
        if (isFavoriteEntry(entry)) {
            try {
                // Removal is keyed only by the series id; results arrive later, so the anonymous
                // callbacks reach the view's message methods through the static access helpers.
                getVodFavoriteHandler().removeSeries(entry.getSeriesId(), new FavoriteStore.FavoriteCallback() {
                    @Override
                    public void onSuccess(String s) {
                        // Every message headline is the channel number, a space, the channel name,
                        // a newline and the program title, for example "12 News\nEvening Report".
                        TVPlayerSqliteClientNewLineup.accessShowMessage(TVPlayerSqliteClientNewLineup.this,
                                item.getChannelNumber() + " " + item.getChannelName() + "\n" + entry.getProgramTitle(), "已取消收藏");
                    }

                    @Override
                    public void onFail(ServiceError error) {
                        TVPlayerSqliteClientNewLineup.accessShowMessageDialogWithDetail(TVPlayerSqliteClientNewLineup.this,
                                item.getChannelNumber() + " " + item.getChannelName() + "\n" + entry.getProgramTitle(), "取消收藏失敗",
                                "未知錯誤，請稍候再試\ncode : [ " + error.getCode() + " ]");
                    }
                });
            } catch (FavoriteStore.FavoriteException e) {
                e.printStackTrace();
                // The favorite handler is refreshed only on the removal error path, before the
                // error dialog is shown.
                refreshFavoriteHandler();
                showMessageDialogWithDetail(item.getChannelNumber() + " " + item.getChannelName() + "\n" + entry.getProgramTitle(), "取消收藏失敗",
                        "未知錯誤，請退出頻道重新進入，謝謝\ncode : [ ERR0x0001502 ]");
            }

        } else {
            // When checkVodFavoritesFilled reports the list is full, only the limit dialog appears
            // and no add request is sent.
            if (checkVodFavoritesFilled()) {
                showFavoriteLimitDialog();
            } else {
                try {
                    // Adding needs the entry's full metadata (content type, series, content id,
                    // episode, picture, group, publish date), not just the series id used for
                    // removal.
                    getVodFavoriteHandler().addSeries(entry.getContentType(), entry.getSeriesId(), entry.getContentId(),
                            entry.getEpisode(), entry.getPictureUrl(), entry.getGroupId(), entry.getPublishDate(),
                            new FavoriteStore.FavoriteCallback() {
                        @Override
                        public void onSuccess(String s) {
                            TVPlayerSqliteClientNewLineup.accessShowMessage(TVPlayerSqliteClientNewLineup.this,
                                    item.getChannelNumber() + " " + item.getChannelName() + "\n" + entry.getProgramTitle(), "已收藏此節目");
                        }

                        @Override
                        public void onFail(ServiceError error) {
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
     * Finds the subscriber id for the configured purchase mode, sometimes prefixes it, registers
     * user info with that mode's purchase handler, and then calls checkBuyOrNot(id, accountId,
     * channelCode, false, "", tag). When the id cannot be found, when the mode is not handled, or
     * when no configure block exists, it ends at showAccessDeniedFinalStep("", tag).
     */
    private void showAccessDeniedForCableMode() {
        Log.b(TAG, "showAccessDeniedImageForCableMode");
        int tag = ResIds.accessDeniedDrawable;
        // The channel code is copied into a local variable so that asynchronous callbacks use the
        // code from the time of the call, even if channelCode2 changes meanwhile.
        String currentChannelCode = channelCode2;
        Account account = getAccount();
        // A logged-out or missing account gives an empty account id rather than null.
        String accountId = account != null && account.isLogin() ? account.getAccountId() : "";

        if (ProjectConfigHandler.getInstance().getProjectEntity().configure != null) {

            int purchase_mode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
            if (purchase_mode == 3) {
                Log.b(TAG, "showAccessDeniedImageForCableMode getAllIds");
                // This mode reads card ids asynchronously; an empty customer id goes to the
                // callback's own onFail, and a valid one gets a fixed prefix, so "123" becomes the
                // prefix followed by "123".
                CardInfoHandler.getInstance().getAllIds(getContext(), new CardInfoHandler.AllIdsListener() {
                    @Override
                    public void onAllIdsReceived(String hostId, String mobileNo, String simId, String custId) {
                        Log.b(TAG, "showAccessDeniedImageForCableMode getAllIds onSuccess");
                        if (custId == null || custId.equalsIgnoreCase("")) {
                            onFail("無法取得custId","","","","");
                            return;
                        }
                        custId = "cnsatv_" + custId;
                        TVPlayerSqliteClientNewLineup.accessCheckBuyOrNot(TVPlayerSqliteClientNewLineup.this,
                                custId, accountId, currentChannelCode, false, "", tag);
                    }

                    @Override
                    public void onFail(String hMsg, String mMsg, String custInfo, String mac, String computeId) {
                        Log.b(TAG, "showAccessDeniedImageForCableMode getAllIds onFail");
                        TVPlayerSqliteClientNewLineup.accessShowAccessDeniedFinalStep(TVPlayerSqliteClientNewLineup.this, "", tag);
                    }
                });
            } else if (purchase_mode == 4) {
                // This mode is synchronous and uses the device MAC value for the channel directly
                // as the subscriber id, with no lookup and no prefix.
                checkBuyOrNot(MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), accountId, currentChannelCode, false, "", tag);
            } else if (purchase_mode == 5) {
                Log.b(TAG, "showAccessDeniedImageForCableMode getAllIds");
                NcdCardInfoHandler.getInstance().getAllIds(getContext(), new NcdCardInfoHandler.CardInfoCallback() {
                    @Override
                    public void onSuccess(String hostId, String cardId, String cardData, String subsId, String osd) {
                        Log.b(TAG, "showAccessDeniedImageForCableMode getAllIds onSuccess");
                        if (subsId == null || subsId.equalsIgnoreCase("")) {
                            onFail("無法取得subsId","","","","");
                            return;
                        }
                        subsId = "" + subsId;
                        // User info, including host id, OSD and card data, must be stored on the
                        // purchase handler before the buy check that follows.
                        NcdCablePurchaseHandler.getInstance().setUserInfo(currentChannelCode, MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), hostId, subsId, osd, cardData);
                        TVPlayerSqliteClientNewLineup.accessCheckBuyOrNot(TVPlayerSqliteClientNewLineup.this,
                                subsId, accountId, currentChannelCode, false, "", tag);
                    }

                    @Override
                    public void onFail(String hostId, String subsId, String cardData, String iptvId, String msg) {
                        Log.b(TAG, "showAccessDeniedImageForCableMode getAllIds onFail");
                        TVPlayerSqliteClientNewLineup.accessShowAccessDeniedFinalStep(TVPlayerSqliteClientNewLineup.this, "", tag);
                    }
                });
            } else if (purchase_mode == 6) {
                // This mode initialises its handler and reads the user id and phone synchronously;
                // the user id is then used for the buy check with no empty-value test.
                BandottHandler.getInstance().init(getContext());
                BandottUserInfo bandottUserInfo = BandottHandler.getInstance().getBandottUserInfo();
                String userId = bandottUserInfo.getUserId();
                String phoneNo = bandottUserInfo.getPhone();
                TbcBandottCablePurchaseHandler.getInstance().setUserInfo(currentChannelCode, MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), userId, phoneNo);
                checkBuyOrNot(userId, accountId, currentChannelCode, false, "", tag);
            } else if (purchase_mode == 9) {
                // This mode looks up subscription info by MAC; an empty user id is sent to onFail
                // so the denied screen is shown.
                TbcDmgInfoHandler.getInstance().fetchSubscriptionInfo(MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), new TbcDmgInfoHandler.TbcDmgInfoResultListener() {
                    @Override
                    public void onSuccess(String hMsg, String mMsg, String custInfo, String userId) {
                        if (userId == null || userId.isEmpty()) {
                            onFail("無法取得 userId","","","","");
                            return;
                        }
                        userId = "" + userId;
                        TbcDmgCablePurchaseHandler.getInstance().setUserInfo(currentChannelCode, MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), userId);
                        TVPlayerSqliteClientNewLineup.accessCheckBuyOrNot(TVPlayerSqliteClientNewLineup.this,
                                userId, accountId, currentChannelCode, false, "", tag);
                    }

                    @Override
                    public void onFail(String s, String s1, String s2, String s3, String s4) {
                        TVPlayerSqliteClientNewLineup.accessShowAccessDeniedFinalStep(TVPlayerSqliteClientNewLineup.this, "", tag);
                    }
                });
            } else if (purchase_mode == 7) {
                // This mode fetches all ids by MAC and uses the host id as the subscriber id; the
                // extra fields (card number, SSO id, redirect URL, commodity code, custom data)
                // are only passed on to the purchase handler.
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
                        TVPlayerSqliteClientNewLineup.accessCheckBuyOrNot(TVPlayerSqliteClientNewLineup.this,
                                hostId, accountId, currentChannelCode, false, "", tag);
                    }

                    @Override
                    public void onAllDataError(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7) {
                        TVPlayerSqliteClientNewLineup.accessShowAccessDeniedFinalStep(TVPlayerSqliteClientNewLineup.this, "", tag);
                    }


                });
            } else if (purchase_mode == 10 || purchase_mode == 11) {
                // These two modes share one path, which fetches a customer id by MAC and adds a
                // different fixed prefix.
                PurchaseHandler.getInstance().fetchCustomerId(MacAddressUtils.getDefaultInstanceNamed(currentChannelCode).getMacValue(), new PurchaseHandler.PurchaseCallback() {
                    @Override
                    public void onCustomerIdReceived(String s, String s1, String s2, String custId) {
                        if (custId == null || custId.isEmpty()) {
                            onFail("無法取得 userId","","","","");
                            return;
                        }
                        custId = "cyc_" + custId;
                        TVPlayerSqliteClientNewLineup.accessCheckBuyOrNot(TVPlayerSqliteClientNewLineup.this,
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
     * The static access helpers read or write private state, or call private methods, for code
     * that receives the view as a parameter, such as the anonymous callbacks in this class.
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

    static void accessUpdateBannerView(TVPlayerSqliteClientNewLineup lineup) {
        lineup.updateBannerView();
    }

    static void accessStopPlayback(TVPlayerSqliteClientNewLineup lineup) {
        lineup.stopPlayback();
    }

    /**
     * Called once URLs have been fetched: it drops them if they belong to another asset, and
     * otherwise asks the server whether streaming may continue before the URLs are handed to
     * playback.
     */
    private void handleContinueStreamingAfterGetURLs(String contentId, String assetId, long requestTime, GetURLs getURLs) {
        String userRequestAssetId = getURLs.userRequestAssetId;
        Log.e(TAG, "handleContinueStreamingAfterGetURLs");
        String contentType = nowPlayingLineup.getContentType();
        String lineupContentId = nowPlayingLineup.getContentId();
        Program program;
        boolean checkProgram;
        // Only non-"channel" content gets a program for the asset match; a loaded currentProgram
        // takes priority over the lookup by content id and type.
        if (!contentType.equalsIgnoreCase("channel")) {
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
            // Playback stops and the URLs are discarded, so a late response cannot start the wrong
            // stream.
            stopPlayback();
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
            // Every failure stops playback and reports the server code; one specific code goes to
            // the streaming-rejected handler, and all other codes show the error message with its
            // code.
            @Override
            public void Fail(ServiceError error) {
                TVPlayerSqliteClientNewLineup.accessStopPlayback(TVPlayerSqliteClientNewLineup.this);
                String code = error.getCode();
                TVPlayerSqliteClientNewLineup.accessReportLog(TVPlayerSqliteClientNewLineup.this, "tv.serverError", code);
                if (code.equalsIgnoreCase("42000040")) {
                    TVPlayerSqliteClientNewLineup.accessHandleStreamingRejected(TVPlayerSqliteClientNewLineup.this);
                } else {
                    TVPlayerSqliteClientNewLineup.accessShowError(TVPlayerSqliteClientNewLineup.this, error.getMessage(), error.getCode());
                }
            }

            @Override
            public void Success(DataObject result) {
                // A missing result, or one of the wrong data class, is turned into a local error
                // and sent through Fail, so it also stops playback.
                if (result == null || result.getDataClass() != ContinueStreaming.class) {
                    Fail(TVPlayerSqliteClientNewLineup.accessCreateError(TVPlayerSqliteClientNewLineup.this,
                            "頻道訊號異常，請稍候再試", "ERR0x0005509"));
                    return;
                }
                ContinueStreaming data = (ContinueStreaming) result.getData();
                // If continuing is allowed, the max and min recheck intervals are stored before
                // the URLs are handled, so they are already set when playback starts; a refusal
                // stops playback and fails with the server's reason.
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
        // The session id is saved even when no account is found and the request is then skipped.
        sessionId = getURLs.getSessionId();
        try {
            // The account field is overwritten with the current account, and nothing is sent when
            // getAccount() returns null.
            if ((account = getAccount()) != null) {
                String session = sessionId;
                if (session != null && !session.equalsIgnoreCase("")) {
                    String deviceId = DeviceInfoHandler.getInstance().getDeviceInfo().deviceId;
                    LoadHandler.getInstance().continueStreaming(account.getAccountId(), account.getToken(), deviceId, sessionId, callback);
                } else {
                    showErrorMessage("資料錯誤，請稍候再試，謝謝！如仍有疑慮，請電洽客服：(02)2555-0100",
                            "ERR0x0000810");
                }
            }
        } catch (Exception e) {
            // Any exception is printed and reported as a debug log; it does not stop playback or
            // show an error.
            e.printStackTrace();
            reportLog("tv.debug", " handleContinueStreamingAfterGetURLs -> getAccount exception " + e.getMessage());
            // The counter goes 0→1→2 on successive exceptions and resets to 0 on the third.
            if (retryCount < 2) {
                retryCount = retryCount + 1;
            } else {
                retryCount = 0;
            }
        }
    }
}
