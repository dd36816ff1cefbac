/*
 * A full-screen TV player view, built on RelativeLayout, that routes remote-control keys, shows
 * the channel banner and starts live playback. Playback begins in setVideoURLs: it reads the
 * now-playing lineup entry, records the channel change, restarts the banner-hide timer and builds
 * an ad-aware stream URL for startPlayback. Configuration comes from the NoAuthUrlDeployer
 * singleton, and the swver value is mirrored between that singleton and debugLabel so either side
 * can restore the other. Key events pass through fixed stages: pass-through keys, SIMID-ad rules,
 * the key lock, then one handler per key code.
 */
package com.normedex.lib.channel.player;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.AdUrlBuilder;
import appinfo.AppInfo;
import channeldata.ChannelLineup;
import channeldata.EpgEntry;
import com.normedex.lib.channel.ui.view.v2.LineupComponentGroup;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.ad.ima.ImaAdUiContainerForTV;
import com.normedex.lib.data.ad.liad3.ILiadsHandler;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetURLsNoAuth;
import com.normedex.lib.data.ccc.vod.object.URLsNoAuth;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.Player;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.ToastHelper;
import device.compat.DeviceSupportChecker;
import app.config2.AccountServiceDataParser;
import config.ApiResponse;
import app.config2.ChannelDataProvider;
import app.config2.NoAuthUrlDeployer;
import app.config2.PuidHandler;
import app.error.ServiceError;
import vod.favorite.FavoriteStore;
import input.BannerStateListener;
import java.util.ArrayList;
import app.lineup.ProgramProgressPanel;
import app.panel.FocusablePanel;

public class TVPlayerSqliteClientNewLineup extends RelativeLayout {
    private static final String TAG = "TVPlayerSqliteClient";
    private final String channelCode3;
    private FavoriteStore mFavoriteStore;
    private final boolean abrEnabled;
    private final boolean allowPanel;
    private final boolean autoHideEnabled;
    private final boolean lineupEnabled;
    private boolean bookmarkFeature;
    private final Handler handler;
    private LineupComponentGroup lineupGroup;
    private FocusablePanel categoryListView;
    private ProgramProgressPanel bannerView;
    private TextView bannerView2;
    private MultiPlayer player;
	private ImaAdUiContainerForTV imaAdContainer;
    private ILiadsHandler adsHandler;
    private int accountState;
    private Player.InfoListener playerListener2;
    private BannerStateListener bannerListener;
    /**
     * Lazily filled by getAccount and cleared again whenever the cached account has a blank id or
     * token.
     */
    private Account m_account = null;
    private ChannelLineup nowPlayingLineup;
    private int lastFocusIndex;
    private boolean fourHoursCloseDisabled;
    private boolean isKeyLock;
    private int focusIndex;
    private String channelCode2;
    private String headendId;
    private double playbackRate;
    private boolean isHdEnabled;
    private String currentCategoryId;
    private IntentPurchaseListener intentPurchaseListener;
    private boolean showBannerImmediately;
    private ChannelInfo channelInfo;
    /**
     * Replaced only by a non-empty list, so an empty or null list keeps the previous playlist.
     */
    private String[] channelPlaylist;
    private ObjectAnimator bannerAnimator;
    private final Player.PrepareListener errorHandler;
    private final Player.FrameListener playbackListener;
    private final OnClickListener clickListener2;
    private boolean adPlaying;
    private final OnFocusChangeListener focusListener;
    /**
     * Posted on handler with a 3000 ms delay by setVideoURLs, after any pending copy is removed,
     * so at most one hide from that path is queued.
     */
    private final Runnable hideBannerTask2;
	private boolean focusFlag;
    private boolean isAdPlaying;
    private int defaultDecoderForMenu;
    private int bannerTimeout;
    private String defaultBitrate;
    /**
     * Reset to 0 whenever the key lock swallows a key.
     */
    private long lastEnterTime;
    private final Runnable deferredTask;
    /**
     * When true, keys keep flowing to the handlers even while isKeyLock is set.
     */
    private boolean keyLockBypass;
    private boolean seekMode;
    /**
     * When true, back-style keys are consumed during a SIMID ad, and a key-up is turned into a
     * simulated key 142.
     */
    private boolean backKeyToAd;

	/**
	 * Holds the last known swver; getConfigNoAuthFromService copies it into the singleton when the
	 * singleton's value is empty, and overwrites it when the singleton has one.
	 */
	public String debugLabel;

    /**
     * Reports a view's on-screen position to onViewLocated, deferring to the next layout pass when
     * the view's Y is not yet positive; run does nothing while view is null.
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
                // getLocationOnScreen fills index 0 with X and index 1 with Y, in screen pixels.
                int[] iArr = new int[2];
                this.view.getLocationOnScreen(iArr);
                if (iArr[1] <= 0) {
                    // Not laid out yet: wait for the next layout pass before reporting the position
                    Log.i(TVPlayerSqliteClientNewLineup.TAG, " local Y is " + iArr[1] + ", viewWidth = " + this.view.getWidth() + ", viewHeight = " + this.view.getHeight());
                    try {
                        this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removing the listener first makes it one-shot, so later layout
                                // passes never call onViewLocated again for this run.
                                ViewPositionTask.this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                int[] iArr = new int[2];
                                ViewPositionTask.this.view.getLocationOnScreen(iArr);
                                // If Y is still zero or negative after that pass, the position is
                                // only logged and onViewLocated is not called at all.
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

    /**
     * Starts playback of nowPlayingLineup with the URLs in auth; categoryListView,
     * nowPlayingLineup and bannerView's handler state must already exist. It saves list focus,
     * sets the channel identity, tells ChannelDataProvider about the change together with
     * headendId, then builds the ad URL and calls startPlayback.
     */
    private void setVideoURLs(GetURLsNoAuth auth) {
        lastFocusIndex = categoryListView.getLastedFocusDataIndex();
        String contentId = nowPlayingLineup.getContentId();
        String channelCode = nowPlayingLineup.getChannelCode();
        String channelId = nowPlayingLineup.getChannelId();
        setChannelIdentity(channelCode, contentId);
        ChannelDataProvider.getInstance(getContext()).onChannelChanged(getContext(), channelId, headendId);
        // Removing before posting means a quick second channel change does not let the first
        // change's hide fire early; the banner hides 3 s after the latest change.
        handler.removeCallbacks(hideBannerTask2);
        handler.postDelayed(hideBannerTask2, 3000L);
        // Defaults to false and is overridden only when urlsNoAuth and its PlayAds are both
        // non-null; a missing PlayAds still plays with false.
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
        // A null ad parameter becomes an empty string, so AdUrlBuilder always receives a non-null
        // value.
        String adParamOrEmpty = adParam == null ? "" : adParam;
        String puid = new PuidHandler(getContext()).getPuid();
        String url = AdUrlBuilder.buildUrl(this, channelCode2, AppInfo.getInstance().getAppId(), adParamOrEmpty, assetUrl, puid);
        long currentTimeMillis = System.currentTimeMillis();
        // The timestamp is taken at call time; the extra field is passed as an empty string.
        startPlayback(contentId, auth.userRequestAssetId, url, playAds, "", currentTimeMillis, puid);
    }

    /**
     * Returns the cached account, loading it from AccountServiceDataParser when the cache is
     * empty. An account whose id or token is blank is dropped and null is returned, so the next
     * call tries to load it again.
     */
    private Account getAccount() {
        if (m_account == null) {
            m_account = AccountServiceDataParser.getInstance().getAccount(getContext());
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
     * Ensures the no-auth config is loaded, then calls initConfigAndLineup. A cached config is
     * used at once; without one, a known swver triggers an async request; with no swver from
     * either source, accountState becomes 2 and error ERR0x0000811 is posted.
     */
    private void getConfigNoAuthFromService() {
        Log.d(TAG, "TVPlayerSqliteClient getConfigNoAuthFromService ");
        GetConfigNoAuth auth = NoAuthUrlDeployer.getInstance().getConfigNoAuth();
        String swver = NoAuthUrlDeployer.getInstance().getSwver();
        // The singleton's swver wins. When it is empty and debugLabel is set, the singleton is
        // written back from debugLabel and the local swver takes that value.
        if (swver != null && !swver.equalsIgnoreCase("")) {
            debugLabel = swver;
        } else {
            String savedSwver = debugLabel;
            if (savedSwver != null && !savedSwver.equalsIgnoreCase("")) {
                NoAuthUrlDeployer.getInstance().setSwver(debugLabel);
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
        // A config request is sent only when some swver is known.
        if (swver != null && !swver.equalsIgnoreCase("")) {
            NoAuthUrlDeployer.getInstance().requestConfigNoAuth(new DataCallback() {
                @Override
                public void Fail(ServiceError serviceError) {
                    TVPlayerSqliteClientNewLineup.notifyError(TVPlayerSqliteClientNewLineup.this, serviceError.getMessage(), serviceError.getCode());
                }

                @Override
                public void Success(ApiResponse response) {
                    // Success re-reads the singleton instead of the response, so a reply that left
                    // the config unset is routed into Fail with code ERR0x0000811.
                    GetConfigNoAuth auth = NoAuthUrlDeployer.getInstance().getConfigNoAuth();
                    if (auth != null) {
                        TVPlayerSqliteClientNewLineup.callInitConfigAndLineup(TVPlayerSqliteClientNewLineup.this, auth);
                        return;
                    }
                    Log.i(TAG, "TVPlayerSqliteClient DevTrace deploy Api Url is fail");
                    Fail(TVPlayerSqliteClientNewLineup.getChannelInfo(TVPlayerSqliteClientNewLineup.this,
                            "\u52d5\u614b\u8a2d\u5b9a\u64f7\u53d6\u5931\u6557\uff0c\u8acb\u6aa2\u67e5\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66 \u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)0000-0000",
                            "ERR0x0000811"));
                }
            });
            return;
        }
        // Reached only when no config is cached and no swver came from the singleton or
        // debugLabel.
        accountState = 2;
        Log.i(TAG,
                "TVPlayerSqliteClient DevTrace getConfig fail, swver is null or empty = " + swver + " , instance = " + this);
        // The error is reported through the handler rather than inline.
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
     * Returns the lineup's CDN, or null when there is no lineup or its CDN is null or empty.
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

    /**
     * Fallback when the banner's EPG cannot be fetched: stops the hide timer, fills the banner
     * from the lineup alone and passes 8 (View.GONE) for the overlay.
     */
    private void getNowPlayingEpgForChannelBannerFail() {
        cancelHideTimer();
        setChannelBannerData(nowPlayingLineup);
        bannerView.setOverlayVisibility(8);
    }

    /**
     * The three URL setters differ only in the flags they pass to playVideoUrl: non-ABR uses
     * (false, 0), ABR uses (true, 1) and the plain setter uses (false, -1).
     */
    private void setNonAbrVideoURL(final String videoURL) {
        Log.e(TAG, "TVPlayerSqliteClient setVideoURL setNonAbrVideoURL (videoURL, false, 0)");
        playVideoUrl(videoURL, false, 0);

    }

    private void setAbrVideoURL(final String videoURL) {
        Log.e(TAG, "TVPlayerSqliteClient setVideoURL setAbrVideoURL (videoURL, true, 1)");
        playVideoUrl(videoURL, true, 1);
    }

    /**
     * player, imaAdContainer and adsHandler must be set; the IMA web view is shown only while a
     * SIMID ad is playing.
     */
    private void setAdVideoUrlAndStartVideo(String videoURL) {
        player.setDataSource(videoURL, true);
        player.play();
        imaAdContainer.setImaWebViewVisible(adsHandler.isPlayingSimidAd());
    }

    /**
     * Shows the channel banner, either immediately or through bannerView's delayed visibility;
     * source must be non-null.
     */
    private void setChannelBannerVisible(String source) {
        // A one-shot flag: it is cleared before showing, so the next call takes the delayed path.
        if (this.showBannerImmediately) {
            this.showBannerImmediately = false;
            showBannerNow();
            return;
        }
        // With no swver the delay is always 1 ms. With a swver, channelCode2 is dereferenced and
        // must be non-null.
        String swver = NoAuthUrlDeployer.getInstance().getSwver();
        if (swver != null && !swver.equals("")) {
            // LTSNY01 and these BRAVIA models get a longer delay
            if (!channelCode2.equalsIgnoreCase("LTSNY01")) {
                String model = Build.MODEL;
                if (!model.equalsIgnoreCase("BRAVIA 2015") && !model.equalsIgnoreCase("BRAVIA 4K GB")
                        && !model.equalsIgnoreCase("BRAVIA 4K 2015")) {
                    bannerView.setVisibilityDelayed(0, 1);
                } else {
                    bannerView.setVisibilityDelayed(0, 1000);
                }
            } else {
                bannerView.setVisibilityDelayed(0, 1000);
            }
        } else {
            bannerView.setVisibilityDelayed(0, 1);
        }
        // Listeners hear about the banner unless the caller is the prepared callback; with source
        // "onPreparedListener" the banner appears silently.
        if (bannerListener != null && !source.equalsIgnoreCase("onPreparedListener")) {
            bannerListener.onBannerVisibilityChanged(true);
        }
    }

    /**
     * Keeps both banner views showing the same number.
     */
    private void setChannelNumber(String channelNumber) {
        bannerView.setChannelNumber(channelNumber);
        bannerView2.setText(channelNumber);
    }

    /**
     * Same as the ad variant, but leaves the IMA web view untouched.
     */
    private void setOriginalVideoUrlAndStartVideo(String videoURL) {
        player.setDataSource(videoURL, true);
        player.play();
    }

    private void setVideoURL(String videoURL) {
        Log.e(TAG, "TVPlayerSqliteClient setVideoURL setVideoURL (videoURL, false, -1)");
        playVideoUrl(videoURL, false, -1);
    }

    /**
     * The stages run in order and each can end dispatch: pass-through keys, SIMID-ad rules, the
     * key lock, then handlers chosen by key code; unmatched codes fall to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent paramEvent) {
        // Holds the event action (down or up), not a key code.
        int code = paramEvent.getAction();
        int keyCode = paramEvent.getKeyCode();
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
        case KeyEvent.KEYCODE_INFO:
        case KeyEvent.KEYCODE_TV_INPUT:
            return super.dispatchKeyEvent(paramEvent);
        }

        // While a SIMID ad plays, only F1 to F10 and back-style keys continue to the later stages;
        // all other keys go straight to default dispatch.
        if (adsHandler.isPlayingSimidAd()) {
            if (KeyEvent.KEYCODE_BUTTON_B == keyCode || KeyEvent.KEYCODE_ESCAPE == keyCode || KeyEvent.KEYCODE_BACK == keyCode) {
                // With backKeyToAd, both down and up are consumed but only the up simulates key
                // 142, so one press yields one simulated key.
                if (backKeyToAd && code == KeyEvent.ACTION_UP) {
                    Log.e(TAG, " isPlayingSimidAd = true, simulateKey(KeyEvent.KEYCODE_F12) ");
                    simulateKey2(142);//KeyEvent.KEYCODE_F12
                    return true;
                } else if (backKeyToAd) {
                    return true;
                }
            }

            // Back-style keys reach this point only when backKeyToAd is false.
            if ((keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F10) || KeyEvent.KEYCODE_BUTTON_B == keyCode
                || KeyEvent.KEYCODE_ESCAPE == keyCode || KeyEvent.KEYCODE_BACK == keyCode) {
            } else {
                Log.i(TAG, " isPlayingSimidAd = true, dispatchKeyEvent super ");
                return super.dispatchKeyEvent(paramEvent);
            }
        }
        // The lock consumes every remaining key unless keyLockBypass is set.
        if (this.isKeyLock && !this.keyLockBypass) {
            this.lastEnterTime = 0;
            Log.d(TAG, "TVPlayerSqliteClient isKeyLock = true");
            return true;
        }

        ILiadsHandler localILiadsHandler = this.adsHandler;
        if (localILiadsHandler != null) {
            localILiadsHandler.isPlayingAd();
        }

        // Codes 7 to 16 are the digit keys 0 to 9; 4, 111 and 131 are BACK, ESCAPE and F1, and 19
        // to 23 are the D-pad keys.
        switch (keyCode) {
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            return handleNumberKey(keyCode, code, paramEvent);
        case 92:
            return forwardKeyEvent(keyCode, code, paramEvent);
        case 93:
            return handleDpadKey(keyCode, code, paramEvent);
        case 97:
            return dispatchRemoteKey(keyCode, code, paramEvent);
        case 108:
        case 82:
        case 142:
            // Codes 108, 82 and 142 go to handleBackKey, unless a channel code is set and
            // DeviceSupportChecker rejects that key for it, in which case default dispatch
            // applies.
            if (this.channelCode2 == null || this.channelCode2.equalsIgnoreCase("")) {
                return handleBackKey(keyCode, code, paramEvent);
            } else {
                if (!DeviceSupportChecker.isSupported(this.channelCode2, keyCode)) return super.dispatchKeyEvent(paramEvent);
                return handleBackKey(keyCode, code, paramEvent);
            }
        case 4:
        case 111:
        case 131:
            return dispatchRemoteKey(keyCode, code, paramEvent);
        case 17:
        case 229:
            // Codes 17 and 229 are STAR and LAST_CHANNEL.
            return handleDebugKey(keyCode, code, paramEvent);
        case 22:
            return handleKeyEvent(keyCode, code, paramEvent);
        case 19:
            return handleKeyEvent2(keyCode, code, paramEvent);
        case 20:
            return handleSelectKey(keyCode, code, paramEvent);
        case 23:
        case 66:
            return handleCenterKey(keyCode, code, paramEvent);
        case 21:
            return handleDpadLeftKey(keyCode, code, paramEvent);
        case 250:
        case 262:
            return handleMenuKey(keyCode, code, paramEvent);
        case 165:
            return handleInfoKey(keyCode, code, paramEvent);
        case 166:
            // Codes 166 and 167 are CHANNEL_UP and CHANNEL_DOWN.
            return handleChannelUpKey(keyCode, code, paramEvent);
        case 167:
            return handleChannelDownKey(keyCode, code, paramEvent);
        }
        return super.dispatchKeyEvent(paramEvent);
    }

    /**
     * Calls isMessageDueStatic with the stored key and asset id only when an animation ends
     * normally. A cancel sets a flag that suppresses the call, and the next start clears it so the
     * same listener can be reused.
     */
    public class CancelAwareAnimatorListener implements Animator.AnimatorListener {
        private final String lampKey;
        private final String assetId;
        private boolean cancelled;

        public CancelAwareAnimatorListener(final String mType, final String iD) {
            this.cancelled = false;
            this.lampKey = mType;
            this.assetId = iD;
        }

        @Override
        public void onAnimationCancel(final Animator paramAnimator) {
            Log.e(TAG, " onAnimationCancel onAnimationCancel");
            this.cancelled = true;
        }

        @Override
        public void onAnimationEnd(final Animator paramAnimator) {
            Log.e(TAG, " onAnimationEnd onAnimationEnd");
            if (!this.cancelled) {
                isMessageDueStatic(TVPlayerSqliteClientNewLineup.this, this.lampKey, this.assetId);
                return;
            }
        }

        @Override
        public void onAnimationRepeat(Animator paramAnimator) {
            Log.e(TAG, " onAnimationRepeat onAnimationRepeat");
        }

        @Override
        public void onAnimationStart(Animator paramAnimator) {
            this.cancelled = false;
        }
    }

    public boolean getBookmarkFeature() {
        return this.bookmarkFeature;
    }

    /**
     * Returns false until a player exists.
     */
    public boolean getDebugMode() {
        if (this.player == null) return false;
        return this.player.getDebugMode();
    }

    public int getDefaultDecoderForMenu() {
        return this.defaultDecoderForMenu;
    }

    /**
     * Returns bannerTimeout, the field that setDefaultDecoderForVod writes.
     */
    public int getDefaultDecoderForVod() {
        return bannerTimeout;
    }

    public String getHeadendId() {
        return headendId;
    }

    /**
     * Reads MId from the private preferences file and defaults to 0 when the key is absent.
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
     * Changing the flag rebuilds the categories at once.
     */
    public void setBookmarkFeature(boolean paramBoolean) {
        this.bookmarkFeature = paramBoolean;
        initCategories();
    }

    public void setChannelPlaylist(ArrayList<String> paramArrayList) {
        if (paramArrayList != null && paramArrayList.size() > 0) {
            this.channelPlaylist = ((String[]) paramArrayList.toArray(new String[0]));
        }
    }

    public void setConfigIsFullScreenMode(boolean paramBoolean) {
        this.isHdEnabled = paramBoolean;
    }

    /**
     * The scroll view is toggled before the player's debug mode is set; player must be non-null.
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
     * A pending isAdPlaying is used up by one call; otherwise focusFlag is set. The decoder is
     * applied in both cases.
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
        this.bannerTimeout = paramInt;
    }

    /**
     * A 3500 ms toast is shown only when enabling; disabling is silent.
     */
    public void setDisableFourHoursCloseStreaming(boolean checked) {
        this.fourHoursCloseDisabled = checked;
        if (this.fourHoursCloseDisabled)
            ToastHelper.showToast(this.getContext(), "測試功能F已啟用", 3500);
    }

    public void setFirstTimeDefaultChannelNumber(String paramString) {
        this.defaultBitrate = paramString;
    }

    public void setLineupDuration(int paramInt) {
        lineupGroup.setAnimationDuration(paramInt);
    }

    /**
     * The listener argument is not stored.
     */
    public void setOnChannelInfoListener(ChannelInfoListener paramOnChannelInfoListener) {
    }

    public void setOnErrorListener(Player.InfoListener paramOnErrorListener) {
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

    public interface IntentPurchaseListener {
        void onIntentPurchase(String contentId);
    }

    public interface ChannelInfoListener {
    }

    /**
     * Holds the values of one playback request; its public fields can be changed after
     * construction.
     */
    public static class ChannelInfo {
        public String assetId;
        public String url;
        public Boolean playAds;
        public String extra;
        public long timestamp;

        // The first argument is accepted but not stored
        public ChannelInfo(String channelCode, String assetId, String url, Boolean playAds, String extra, long timestamp) {
            this.assetId = assetId;
            this.url = url;
            this.playAds = playAds;
            this.extra = extra;
            this.timestamp = timestamp;
        }
    }

}
