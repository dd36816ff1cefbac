/*
 * Builds a full-screen TV channel player view on RelativeLayout and loads the data it shows.
 * initConfigAndLineup configures the MultiPlayer, then initChannelLineup fetches the lineup
 * remotely, retrying through a shared counter. On success it stores package info and per-station
 * ads, then starts ad setup and initCategories. initCategories picks the saved or first category
 * and hands its id to initChannelList, which reads channels from the PelmeVik store into the
 * focusable panels. Timers, analytics events, the continue-streaming retry and many static
 * accessors, which take the instance as a parameter and expose private fields outside it, share
 * the instance state.
 */
package com.normedex.lib.channel.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import abr.AbrMonitor;
import app.adreport.AdTracker;
import app.adreport.AdTrackerImpl;
import app.cachecheck.CacheChecker;
import channeldata.Category2;
import channeldata.ChannelLineup;
import config.ApiResponse;
import app.config2.CccDataHandler;
import app.config2.ChannelDataProvider;
import app.config2.LoadHandler;
import app.config2.NoAuthUrlDeployer;
import app.config2.ProjectConfigHandler;
import connectivity.ConnectionListener;
import app.pelmevik.PelmeVik;
import app.error.ServiceError;
import app.lineup.ProgramProgressPanel;
import app.logging.LogReporter;
import app.mac.MacAddressUtils;
import app.network.NetworkHandler;
import app.panel.FocusablePanel;
import playback.PlaybackHelper;

import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.ad.liad3.ILiadsHandler;
import com.normedex.lib.data.ad.liad3.LiAds3Handler;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.channel.GetLineup;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.player.PlayerEvents;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Map;

public class TVPlayerSqliteClientNewLineup extends RelativeLayout {
	private final String logTag;
	private PlaybackHelper playbackHelper;
	private boolean initialized;
	private final boolean autoHideEnabled;
	private final boolean adsEnabled;
	private final boolean epgEnabled;
	private boolean fullScreen;
	private final String deviceModel;
	private final String appVersion;
	private final String swVersion;
	private final String serviceId;
	private final String productId;
	private final String platformName;
	private final String clientVersion;
	private final int hideDelayMs;
	private final int maxRetryCount;
	private final Handler handler;
	private TextView blackOverlayView;
	private FocusablePanel categoryListView;
	private FocusablePanel channelListView;
	private FocusablePanel detailPanel;
	private ProgramProgressPanel bannerView;
	private RelativeLayout overlayLayout;
	// 負責撥放影片的 object
	private MultiPlayer player;
	private RelativeLayout adContainer;
	private ILiadsHandler adsHandler;
	private AdTracker logTool;
	private final int bannerWidth;
	private int inputDigitCount;
	private final int bannerHeight;
	private final int bannerMargin;
	private int focusIndex;
	private final int maxInputDigits;
	private String liveTitle; // lastSelectedCategoryID
	private int delayCount;
	private Account account;
	private Category2 channelList;
	private Category2 allChannelList;
	private ChannelLineup lineupInfo;
	private int channelIndex;
	private int lastFocusIndex; // 最後一次在Category List focus的 index
	private String selectedChannelId;
	private ArrayList allChannelList2;
	private ArrayList categoryList;
	private ArrayList channelList3;
	private ArrayList activeList;
	public Map packageInfoMap;
	private CountDownTimer autoHideTimer;
	private CountDownTimer continueStreamTimer;
	private String channelId;
	private boolean channelListShown;
	private String currentChannelTitle;
	private boolean hidden;
	private final int focusOutDelay;
	private final int bannerHideDelay;
	private final int epgHideDelay;
	private CountDownTimer bufferingTimer;
	private int bufferingCount;
	private int continueStreamRetries;
	private String channelCode2;
	private String headendId;
	private String categoryTitle2; // sqlite Category ID
	/**
	 * Epoch milliseconds when the current channel view began, or 0 before sendChannelViewEvent
	 * first runs.
	 */
	private long viewStartTime;
	private long channelStartTime;
	private long durationMs;
	private final boolean tabletMode;
	private AbrMonitor abrMonitor;
	private boolean adPlaying;
	private boolean paused;
	private final ConnectionListener eventLogger;
	private String adUrl;
	private String adSessionId;
	/**
	 * Package-private, so other code in this package can read or write it without an accessor.
	 */
	int playState;
	private String[] channelPlaylist;
	private final DataCallback continueStreamingCallback;
	private final PlayerEvents.Listener playerEventListener;
	private long lastKeyTime;
	private final MultiPlayer.PositionChangeListener mediaEventListener;
	private final Runnable retryRunnable;
	private boolean epgShown;
	private final View.OnFocusChangeListener focusListener;
	private final View.OnFocusChangeListener buttonFocusListener;
	private final FocusablePanel.OnRefreshViewListener listAdapterListener;
	private boolean seeking;
	private boolean loading;
	private String pendingChannelId;
	private boolean vchChannel;
	private boolean seekMode;
	private int seekSpeedIndex;
	private final Runnable hideControlsRunnable;
	private boolean keyLocked;
	private int lastKeyCode;
	private int keyRepeatCount;
	/**
	 * One-shot guard for sendCategoryImpressionEvent; it is set only after the event was logged
	 * without an exception.
	 */
	boolean categoryImpSent;

	/**
	 * Returns silently when there is no account. Without network, or with an empty channelId, it
	 * shows an error instead of calling continueStreaming, and that call's result goes to
	 * continueStreamingCallback. If anything throws, it recurses while continueStreamRetries is
	 * below 2. Starting from 0, that is three attempts in all, after which the counter resets to
	 * 0.
	 */
	private void retryContinueStream() {
		Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient sammm call continueStream ");
		try {
			account = getAccount();
			String serialNumber = "";
			String version = "";
			// Any pending continue-stream timer is cancelled before the request, so a timer and
			// this call do not both trigger a request.
			cancelContinueStreamTimer();
			if (account != null) {
				if (NetworkHandler.getInstance(getContext()).isOnline(getContext())) {
					serialNumber = NoAuthUrlDeployer.getInstance().getConfig().deviceId;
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
			if (continueStreamRetries < 2) {
				continueStreamRetries++;
				retryContinueStream();
			} else {
				continueStreamRetries = 0;
			}
		}
	}

	/**
	 * Static accessors like this one add no checks. Each reads or writes the named state of the
	 * given instance.
	 */
	static boolean isAdPlaying(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.adPlaying;
	}

	static int getKeyRepeatCount(TVPlayerSqliteClientNewLineup lineup) {
		return lineup.keyRepeatCount;
	}

	/**
	 * Writes channelStartTime, not viewStartTime.
	 */
	static void setLastEventTime(TVPlayerSqliteClientNewLineup lineup, long time) {
		lineup.channelStartTime = time;
	}

	static void showStatusMessage(TVPlayerSqliteClientNewLineup lineup, String msg) {
		lineup.reportPlayerEvent(msg);
	}

	private void initBlackOverlay() {
		// -1 is MATCH_PARENT in both directions. Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM.
		RelativeLayout.LayoutParams blackParams = new RelativeLayout.LayoutParams(-1, -1);
		blackParams.addRule(12);
		blackParams.leftMargin = 0;
		blackParams.topMargin = 0;
		blackOverlayView = new TextView(getContext());
		blackOverlayView.setFocusable(false);
		blackOverlayView.setFocusableInTouchMode(false);
		blackOverlayView.setBackgroundColor(Color.rgb(0, 0, 0));
		blackOverlayView.setLayoutParams(blackParams);
		// overlayLayout must already exist here. The black view is added hidden and only shown
		// later by changing its visibility.
		overlayLayout.addView(blackOverlayView);
		blackOverlayView.setVisibility(View.GONE);
	}

	private void sendCategoryImpressionEvent() {
		try {
			Log.e("TVPlayerSqliteClient", "sendFirebaseChannelCategoryImp: " + categoryImpSent);
			// Logs the category impression at most once per instance. A failed log leaves the flag
			// false, so the next call tries again.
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

		// categoryList is assigned before the empty check, so a null or empty result replaces any
		// earlier list and then aborts.
		ArrayList list = PelmeVik.getInstance().getCategories();
		categoryList = list;
		if ((list == null) || (list.size() == 0)) {
			ServiceError error = new ServiceError(ChannelDataProvider.class, 0, "資料存取異常，請將電視重新開啟，如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000812");
			showNetworkError(error.getMessage(), error.getCode());
			return;
		}

		// The first category is the default; its title goes on the channel panel and may be
		// overwritten below when a saved category matches.
		Category2 defCategory =(Category2) categoryList.get(0);
		categoryListView.setTitle("頻道分類");
		categoryListView.setDataList(buildListItems(categoryList));
		categoryListView.setOnItemFocusChangeListener(focusListener);
		channelListView.setTitle(defCategory.getTitle());
		channelListView.setLastSelectedTitle(defCategory.getTitle());
		// The channel panel is released before new channels are loaded into it by initChannelList.
		channelListView.release();
		// With no saved category id, the first category is used. liveTitle becomes its id as a
		// string, and focus index 0 is kept.
		if ((categoryTitle2 == null) || categoryTitle2.equals("")) {
			liveTitle = "";
			channelList = defCategory;
			allChannelList = defCategory;
			liveTitle = liveTitle + ((Category2)categoryList.get(0)).getId();
			lastFocusIndex = 0;
		} else {
			int catCount = categoryList.size();
			// Searches for the category whose id equals the saved id and moves panel focus to it
			// via handleKey. If none matches, channelList and liveTitle keep their earlier values,
			// and initChannelList receives the old liveTitle.
			for (int isAutoPlay = 0; isAutoPlay < catCount; isAutoPlay++) {
				Category2 category = (Category2) categoryList.get(isAutoPlay);
				if (category.getId().equals(categoryTitle2)) {
					channelList = category;
					allChannelList = category;
					String debugGem = "";
					debugGem = debugGem + category.getTitle();
					Log.c("TVPlayerSqliteClient", "TVPlayerSqliteClient SamTrace ******* initCat channelListLastedSelectedSqliteCategory = sql_category = " + debugGem);
					liveTitle = categoryTitle2;
					lastFocusIndex = isAutoPlay;
					channelListView.setTitle(category.getTitle());
					channelListView.setLastSelectedTitle(category.getTitle());
					categoryListView.handleKey(lastFocusIndex);
					break;
				}
			}
		}

		initChannelList(liveTitle);
	}

	private void sendChannelViewEvent(final String channelName, final String channelId) {
		try {
			if (durationMs > 0) {
				// Rounds elapsed time to whole minutes. For example, 90 s gives 1.5, which rounds
				// to 2 and is logged; 20 s gives 0.33, which rounds to 0 and is skipped.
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
			// Restarts the clock on every call, so the first call with durationMs at 0 only starts
			// timing, and each later call reports the view that just ended.
			durationMs = System.currentTimeMillis();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void cancelSessionTimer() {
		if (bufferingTimer != null) {
			bufferingTimer.cancel();
			// Nulled so later null checks treat the timer as gone.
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

	static void callReportVideoInfo(TVPlayerSqliteClientNewLineup lineup, String message) {
		lineup.reportVideoInfo(message);
	}

	private void updateControlVisibility() {
		// A seek in progress at any speed other than 1.0 forces mode 0, so the banner shows during
		// fast seeking. Modes other than 0 and 1 leave the banner's visibility unchanged.
		int displayMode = abrMonitor.getDisplayMode(getContext());
		if (seekMode && (player != null) && (player.getSpeedForSeek() != 1.0F)) {
			displayMode = 0;
		}
		if (displayMode == 0) {
			bannerView.setPanelVisibility(View.VISIBLE);
		} else if (1 == displayMode) {
			bannerView.setPanelVisibility(View.GONE);
		}
	}

	private void initChannelLineup() {
		Log.b("TVPlayerSqliteClient", "TVPlayerSqliteClient initGetCccLineup ");
		// Defaults to empty, or to a fixed code when the project number contains the given prefix.
		// A non-null project entity then overrides either value with its configured category.
		String category = "";

		if (CccDataHandler.getInstance().getProjectNum().contains("LTTIP00")) {
			category = "QINGSHUI";
		}

		if(ProjectConfigHandler.getInstance().getProjectEntity() != null){
			category = ProjectConfigHandler.getInstance().getProjectEntity().configure.channel_bsm_pkg_category;
			Log.e("TVPlayerSqliteClient", "channel_bsm_pkg_category: " + category);
		}

		// Final copy so the anonymous callback can reuse the same category when it retries.
		final String categoryCode = category;
		DataCallback callback = new DataCallback() {
			@Override
			public void Success(ApiResponse response) {
				// A null response, a payload of another class, and null data all become the same
				// Fail error, so each also uses up a retry.
				if (response == null) {
					Fail(getChannelInfo(TVPlayerSqliteClientNewLineup.this, "", "ERR0x0005509"));
				} else if (response.getDataClass() != GetLineup.class) {
					Fail(getChannelInfo(TVPlayerSqliteClientNewLineup.this, "", "ERR0x0005509"));
				} else {
					GetLineup data = (GetLineup) response.getData();
					if (data == null) {
						Fail(getChannelInfo(TVPlayerSqliteClientNewLineup.this, "", "ERR0x0005509"));
					} else {
						Log.e("TVPlayerSqliteClient", "getLineupCallback");
						// Package info and station ads are stored before ads and categories are
						// started, because both may read them.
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
				// Retry state lives in a counter behind getSelectedIndex and setPendingIndex2. At
				// 0, 1 and 2 it is incremented and getLineup is reissued with this same callback.
				// At 3 it resets to 0 and shows an error.
				if (getSelectedIndex(TVPlayerSqliteClientNewLineup.this) < 3) {
					setPendingIndex2(TVPlayerSqliteClientNewLineup.this, getSelectedIndex(TVPlayerSqliteClientNewLineup.this) + 1);
					if (getAccount2(TVPlayerSqliteClientNewLineup.this) != null) {
						accountId = getAccount2(TVPlayerSqliteClientNewLineup.this).getAccountId();
					} else {
						accountId = "";
					}
					CccDataHandler.getInstance().getLineup(accountId, categoryCode, this);
				} else {
					setPendingIndex2(TVPlayerSqliteClientNewLineup.this, 0);
					// Codes containing this prefix show the server's own message. Other codes show
					// a generic lineup-failure message with the original code.
					if (error.getCode().contains("ERR0x00040")) {
						triggerShowNetworkError(TVPlayerSqliteClientNewLineup.this, error.getMessage(), error.getCode());
					} else {
						triggerShowNetworkError(TVPlayerSqliteClientNewLineup.this, "無法取得頻道表資訊\n" + "請檢查網路連線，或是重新啟動裝置後再試。\n" + "如仍有疑慮，請電洽客服：(02)5550-0100", error.getCode());
					}
				}
			}
		};
		// An absent account sends an empty account id rather than skipping the request.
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
		// event_type is fixed, so every call is logged as a channel play-card click.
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

	static void callReportPlayTime(TVPlayerSqliteClientNewLineup lineup, String title, String groupId) {
		lineup.reportPlayTime(title, groupId);
	}

	private String padLeadingZeros(final String channelNumber) {
		String result = channelNumber;
		// Left-pads to three characters. For example, "7" becomes "007" and "42" becomes "042".
		// Longer or empty strings come back unchanged, and a null argument throws.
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
		// The player setup sits in its own try, so a failure here, including the MAC lookup, is
		// only printed and the lineup request still runs.
		try {
			player.setProjectNum(channelCode2);
			player.setAbrTrafficRatioCheckMode(2);
			String macAddress = MacAddressUtils.getDefaultInstanceNamed(channelCode2).getMacValue();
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
		// Nulled even when no timer existed, leaving the field in the same state either way.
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

	static void callReportAccountEvent(TVPlayerSqliteClientNewLineup lineup, String title, String groupId) {
		lineup.reportAccountEvent(title, groupId);
	}

	// Wraps the channel index around the ends of the channel list.
	private void wrapChannelIndex() {
		// For example, with 5 channels, index 5 becomes 0, -1 becomes 4, and 0 to 4 stay as they
		// are. With an empty list, any non-negative index becomes 0 and a negative one stays
		// unchanged.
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
		// An empty or missing result shows an error and returns before any list field changes, so
		// the previous lists stay in place.
		if ((list == null) || (list.size() == 0)) {
			ServiceError error = new ServiceError(ChannelDataProvider.class, 0, "資料存取異常，請將電視重新開啟，如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000813");
			showNetworkError(error.getMessage(), error.getCode());
			return;
		}

		// "500" is treated as the all-channels category. For any other id the all-channels list is
		// fetched separately, while for "500" the same list is reused.
		if ((categoryId == null) || !categoryId.equalsIgnoreCase("500")) {
			Log.e("TVPlayerSqliteClient", "initGetLineup categoryId != CATEGORY_ID_ALL_CHANNEL");
			allChannelList2 = PelmeVik.getInstance().getChannelLineupByCategory("500");
		} else {
			Log.e("TVPlayerSqliteClient", "initGetLineup categoryId == CATEGORY_ID_ALL_CHANNEL");
			allChannelList2 = list;
		}
		Log.e("TVPlayerSqliteClient", "initGetLineup allSqliteLineupList:" + categoryId);

		// activeList and channelList3 refer to the same list object.
		activeList = list;
		channelList3 = list;

		// The refresh listener is attached before the data is set, so it is in place for the first
		// refresh.
		channelListView.setOnRefreshViewListener(listAdapterListener);
		channelListView.setDataList(toChannelItems(channelList3));

		categoryListView.show();
		detailPanel.setOnItemFocusChangeListener(buttonFocusListener);

		// Runs last, after all lists and panel listeners are in place.
		initChannelNumber();
	}

	private void sendVchEpgImpressionEvent(String title, String from) {
		Bundle param = new Bundle();
		param.putString("title", title);
		param.putString("METHOD", from);
		LogReporter.getInstance().logFirebaseEvent(getContext(), "VCH_EPG_impression", param);
		Log.e("TVPlayerSqliteClient", "sendFirebaseVchEpgImpressionEvent: title:" + title + ", from:" + from);
	}

	private void cancelRetryTask() {
		// Drops only a pending retryRunnable from the handler queue and resets the delay counter;
		// a retry already running is unaffected.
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
		// When online, the cache is checked now. When offline, eventLogger is registered as a
		// connection listener instead.
		if (NetworkHandler.getInstance(getContext()).isOnline(getContext())) {
			new CacheChecker(getContext()).checkCache();
		} else {
			NetworkHandler.getInstance(getContext()).addConnectionListener(eventLogger);
		}
	}

	private void initLiAdsV3() {
		Log.e("TVPlayerSqliteClient", "initLiAdsV3");
		adsHandler = new LiAds3Handler();
		adsHandler.setCustomUserAgent("Mozilla/5.0 (Android TV; Android BOX; STB) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.132 Safari/537.36");
		// Ad images use the URLs configured for the "pics" service. adContainer must exist before
		// this call.
		String[] picsUrls = NoAuthUrlDeployer.getInstance().getConfig().getUrlsByServiceName("pics");
		adsHandler.initAdContainer(picsUrls, adContainer, null);
		// The same tracker is kept in logTool and given to the ads handler, so both report through
		// one object.
		AdTrackerImpl tracker = new AdTrackerImpl(NoAuthUrlDeployer.getInstance().getConfig().getUrlsByServiceName("ConfigService"));
		logTool = tracker;
		adsHandler.setLogTool(tracker);
	}
}
