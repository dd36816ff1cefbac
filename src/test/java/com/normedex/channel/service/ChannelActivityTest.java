package com.normedex.channel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.home.RedirectActivity;
import com.normedex.lib.channel.player.TVPlayerSqliteClientNewLineup;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.login.LoginControllerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.account2.AccountSession;
import app.config2.AccountServiceDataParser;
import app.config2.ChannelDataProvider;
import app.config2.DataObject;
import app.config2.EpgDatabaseManager;
import app.error.ServiceError;
import app.pelmevik.PelmeVik;
import stubserver.StubServer;
import testsupport.Device;
import testsupport.Idle;
import testsupport.SignIn;
import testsupport.StandIn;
import testsupport.Views;

/** The live channel screen from its deep link, against the back-end stand-in (logged out, or as A1002). */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

	private static final String CHANNEL_LINK = "vodapp://tv.example/app/tv?view=channel";

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandIn.stop();
	}

	@Test
	public void deepLinkOpensChannelScreen() {
		Application app = RuntimeEnvironment.getApplication();
		RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(CHANNEL_LINK))).setup().get();
		Intent next = shadowOf(redirect).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void firstChannelPlaysItsHighestRendition() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		assertEquals("1", player.getNowPlayingLineup().getChannelId());
		MultiPlayer multiPlayer = player.findViewById(R.id.multiPlayer);
		Idle.waitFor(() -> multiPlayer.getVideoPath() != null);
		// The master playlist's renditions are read; the saved or highest one plays.
		assertTrue(multiPlayer.getVideoPath(), multiPlayer.getVideoPath().startsWith("https://stream.stub.example/hls/ch-news/hd/index.m3u8"));
	}

	/** The EPG database comes down (every channel under 500, none under the favourites' 502); a zap's banner shows now and next from it. */
	@Test
	public void epgComesDownAndTheBannerShowsNowAndNext() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		assertEquals(3, PelmeVik.getInstance().getChannelLineupByCategory("500").size());
		assertTrue(PelmeVik.getInstance().getChannelLineupByCategory("502").isEmpty());
		press(player, KeyEvent.KEYCODE_DPAD_UP);
		// Stub Kids' programmes start at 0, 7, 9, 14 and 18 o'clock in the stand-in's zone.
		String[] kids = {"Lullabies", "Cartoon Morning", "Learn and Play", "Cartoon Afternoon", "Bedtime Stories"};
		int hour = ZonedDateTime.now(ZoneId.of("Asia/Taipei")).getHour();
		int now = hour < 7 ? 0 : hour < 9 ? 1 : hour < 14 ? 2 : hour < 18 ? 3 : 4;
		View banner = player.findViewById(R.id.bannerLayout);
		Idle.waitFor(() -> String.join("|", Views.texts(banner)).contains("|" + kids[now] + "\t"));
		assertTrue(String.join("|", Views.texts(banner)).contains("  " + kids[(now + 1) % 5]));
	}

	@Test
	public void upAndDownZap() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		MultiPlayer multiPlayer = player.findViewById(R.id.multiPlayer);
		press(player, KeyEvent.KEYCODE_DPAD_UP);
		Idle.waitFor(() -> "2".equals(player.getNowPlayingLineup().getChannelId()));
		Idle.waitFor(() -> multiPlayer.getVideoPath().startsWith("https://stream.stub.example/hls/ch-kids/"));
		press(player, KeyEvent.KEYCODE_DPAD_DOWN);
		Idle.waitFor(() -> "1".equals(player.getNowPlayingLineup().getChannelId()));
	}

	/**
	 * Stub Kids carries ads: its pre-roll slot, empty (the IMA stand-in has no ad), falls back to comm,
	 * then the house ad, each request and no-ad reported to the back end with the channel's asset.
	 */
	@Test
	public void emptyPreRollFallsBackToCommThenHouseAdEachReported() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		int from = StubServer.store().logs.size();
		press(player, KeyEvent.KEYCODE_DPAD_UP);
		Idle.waitFor(() -> adReports(from, "noAd").size() == 3);
		// Each report travels on its own, so the back end may get them in any order.
		List<String> requests = adReports(from, "request");
		requests.sort(null);
		assertEquals("[comm_ad, house_ad, prerolls]", requests.toString());
	}

	/** A link to Stub Kids reaches the open (single-task) screen through onNewIntent and tunes it. */
	@Test
	public void aChannelLinkToTheOpenScreenTunesIt() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		RedirectActivity kidsLink = Robolectric.buildActivity(RedirectActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(CHANNEL_LINK + "&content_id=ch-kids"))).setup().get();
		((ChannelActivity) player.getContext()).onNewIntent(shadowOf(kidsLink).getNextStartedActivity());
		Idle.waitFor(() -> "2".equals(player.getNowPlayingLineup().getChannelId()));
	}

	/** A voice search that names a channel by its Chinese numeral (三) tunes that number. */
	@Test
	public void aSpokenNumeralTunesItsChannel() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		((ChannelActivity) player.getContext()).onSearchKeyword("三");
		Idle.waitFor(() -> "3".equals(player.getNowPlayingLineup().getChannelId()));
	}

	/** A digit tunes its channel: the paid one shows the lock to a logged-out device, a free one takes it away. */
	@Test
	public void digitsTuneAndThePaidChannelShowsTheLock() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		View denied = player.findViewById(R.id.accessDeniedImage);
		press(player, KeyEvent.KEYCODE_3);
		Idle.waitFor(() -> "3".equals(player.getNowPlayingLineup().getChannelId()));
		Idle.waitFor(() -> denied.getVisibility() == View.VISIBLE);
		press(player, KeyEvent.KEYCODE_1);
		Idle.waitFor(() -> "1".equals(player.getNowPlayingLineup().getChannelId()));
		assertTrue(denied.getVisibility() != View.VISIBLE);
	}

	/**
	 * OK opens the channel list; RIGHT focuses a programme, which gets 收藏此節目; a channel clicked
	 * plays, the list and that button leave, and the channel's banner hides after its delay.
	 */
	@Test
	public void theChannelListPlaysTheChannelClicked() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		View group = player.findViewById(R.id.lineupGroup);
		View banner = player.findViewById(R.id.bannerLayout);
		press(player, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.VISIBLE, group.getVisibility());
		View programmeFavourite = player.findViewById(R.id.actionButton);
		press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		Idle.waitFor(programmeFavourite::isShown);
		View kids = findText(group, "002 Stub Kids");
		while (kids.getTag() == null) {
			kids = (View) kids.getParent();
		}
		kids.performClick();
		assertTrue(programmeFavourite.getVisibility() != View.VISIBLE);
		Idle.waitFor(() -> "2".equals(player.getNowPlayingLineup().getChannelId()));
		Idle.waitFor(() -> banner.getVisibility() == View.VISIBLE);
		Idle.waitFor(() -> banner.getVisibility() != View.VISIBLE);
	}

	@Test
	public void menuOpensTheSettingsWithBannerPlayerAndQualityGroups() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		press(player, KeyEvent.KEYCODE_MENU);
		Dialog menu = dialogShowing("資訊欄顯示");
		assertTrue(menu != null && Views.shownTexts(menu.getWindow().getDecorView(), new ArrayList<>()).containsAll(Arrays.asList("選擇播放器", "切換畫質")));
	}

	/**
	 * Favourites through the screen's keys: the engineering codes (OK 27740083, OK 0808) turn the
	 * menu's favourite item on; it adds the channel playing, then removes it, each with its result
	 * dialog; the list's 最愛頻道 (502) shows the channel added, then none; and zapping goes on.
	 */
	@Test
	public void aFavouriteChannelIsAddedListedAndRemoved() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TVPlayerSqliteClientNewLineup player = open();
		View group = player.findViewById(R.id.lineupGroup);
		View banner = player.findViewById(R.id.bannerLayout);
		Activity screen = (Activity) player.getContext();
		type(screen, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_4,
				KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_3);
		type(screen, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_8);
		for (String[] step : new String[][] {{"加入最愛頻道", "已加到最愛頻道", "[001 Stub News]"}, {"移除最愛頻道", "已移除最愛頻道", "[]"}}) {
			Idle.waitFor(() -> banner.getVisibility() != View.VISIBLE && group.getVisibility() != View.VISIBLE);
			type(screen, KeyEvent.KEYCODE_MENU);
			type(dialogShowing(step[0]), KeyEvent.KEYCODE_DPAD_CENTER);
			Idle.waitFor(() -> dialogShowing(step[1]) != null);
			assertEquals(step[0].startsWith("加"), ChannelDataProvider.getInstance(app).hasBookmark(app, "ch-news", "TW00100"));
			press(player, KeyEvent.KEYCODE_DPAD_CENTER);
			View favourites = findText(group, "最愛頻道");
			while (favourites.getTag() == null) {
				favourites = (View) favourites.getParent();
			}
			favourites.requestFocus();
			Idle.waitFor(() -> step[2].equals(channelsListed(group).toString()));
			press(player, KeyEvent.KEYCODE_BACK);
		}
		press(player, KeyEvent.KEYCODE_DPAD_UP);
		Idle.waitFor(() -> !"1".equals(player.getNowPlayingLineup().getChannelId()));
	}

	/** The favourites (502) asked for while the channel data downloads: the list is told they failed. */
	@Test
	public void favouritesAskedWhileTheChannelDataDownloadsFail() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceError[] failed = new ServiceError[1];
		EpgDatabaseManager.getInstance().setDownloading(true);
		try {
			ChannelDataProvider.getInstance(app).getLineUp(app, false, "502", "TW00100", new DataCallback() {
				@Override
				public void Success(DataObject response) {
				}

				@Override
				public void Fail(ServiceError response) {
					failed[0] = response;
				}
			});
			Idle.waitFor(() -> failed[0] != null);
		} finally {
			EpgDatabaseManager.getInstance().setDownloading(false);
		}
	}

	/** Global search finds a channel by name, in the lineup and in the free headend's. */
	@Test
	public void searchSuggestsAChannelByName() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		open();
		for (String authority : new String[] {"com.normedex.channel.authorities.Suggestion", "com.normedex.channel.free.authorities.Suggestion"}) {
			Uri uri = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/Kids");
			Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
			assertTrue(authority, cursor != null && cursor.moveToFirst());
			assertTrue(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)).contains("Stub Kids"));
			cursor.close();
		}
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		press(player, KeyEvent.KEYCODE_BACK);
		assertNotNull(dialogShowing("您確定要離開頻道嗎？"));
	}

	/** Signed in, OK on a programme's 收藏此節目 adds it (收藏成功, then 取消收藏); OK again asks, and 取消 removes it. */
	@Test
	public void aProgrammeFavouriteIsAddedAndRemoved() throws Exception {
		SignIn.atStart("0900000001", "stubpass01");
		try {
			TVPlayerSqliteClientNewLineup player = open();
			TextView button = player.findViewById(R.id.actionButton);
			press(player, KeyEvent.KEYCODE_DPAD_CENTER);
			press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
			Idle.waitFor(button::isShown);
			// RIGHT again takes the focus to the button.
			press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
			press(player, KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals("[收藏成功]", Views.texts(ShadowToast.getLatestToast().getView()).toString());
			assertEquals("取消收藏", button.getText().toString());
			press(player, KeyEvent.KEYCODE_DPAD_CENTER);
			// 取消 (the button the box focuses) removes it.
			findText(dialogShowing("請問是否要取消收藏").getWindow().getDecorView(), "取消").performClick();
			// Back on the programme, its button offers the add again.
			press(player, KeyEvent.KEYCODE_DPAD_LEFT);
			Idle.waitFor(() -> "收藏此節目".contentEquals(button.getText()));
		} finally {
			AccountServiceDataParser.getInstance().logout(RuntimeEnvironment.getApplication());
			AccountSession.getInstance().setAccount(null);
		}
	}

	/**
	 * The channel's deep link tunes it; to a logged-in account without its package (GetURLs answers
	 * 42000075) it shows the lock, and RIGHT opens the purchase centre on the channel's package group.
	 */
	@Test
	public void deepLinkTunesTheChannelAndAnAccountWithoutThePackageIsOfferedIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.online(app);
		try {
			Activity login = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
			((EditText) login.findViewById(R.id.accountInput)).setText("0900000002");
			((EditText) login.findViewById(R.id.passwordInput)).setText("stubpass02");
			login.findViewById(R.id.loginButton).performClick();
			Idle.waitFor(login::isFinishing);

			// The channel's deep link names it by its content id, and the screen tunes it.
			RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse(CHANNEL_LINK + "&headend_id=TW00100&content_id=ch-movies"))).setup().get();
			TVPlayerSqliteClientNewLineup player = open(shadowOf(redirect).getNextStartedActivity());
			Idle.waitFor(() -> "3".equals(player.getNowPlayingLineup().getChannelId()));
			Idle.waitFor(() -> player.findViewById(R.id.accessDeniedImage).isShown());
			// BACK closes the channel list the screen opens with; RIGHT on the lock offers the package.
			press(player, KeyEvent.KEYCODE_BACK);
			press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
			Intent purchase = shadowOf((Activity) player.getContext()).getNextStartedActivity();
			assertEquals("com.js.litv.purchase.face.PurchaseActivity", purchase.getComponent().getClassName());
			assertEquals("MOVIES", purchase.getStringExtra("groupId"));
		} finally {
			AccountServiceDataParser.getInstance().logout(app);
			AccountSession.getInstance().setAccount(null);
		}
	}

	/** The screen from the channel link, once channel 1 plays and the list and banner it opens with have left. */
	private TVPlayerSqliteClientNewLineup open() throws Exception {
		TVPlayerSqliteClientNewLineup player = open(new Intent(Intent.ACTION_VIEW, Uri.parse(CHANNEL_LINK)));
		View group = player.findViewById(R.id.lineupGroup), banner = player.findViewById(R.id.bannerLayout);
		Idle.waitFor(() -> group.getVisibility() != View.VISIBLE && banner.getVisibility() != View.VISIBLE);
		return player;
	}

	/**
	 * Opens the screen as the start does: the server check restarts the channel service (run here,
	 * as the system would), which downloads the EPG; then waits until a channel plays.
	 */
	private TVPlayerSqliteClientNewLineup open(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.online(app);
		// Singletons outlive a test's application: the next one starts the chain and download afresh.
		Device.newProcess();
		EpgDatabaseManager.getInstance().setDownloading(false);
		Field requested = EpgDatabaseManager.class.getDeclaredField("downloadRequested");
		requested.setAccessible(true);
		requested.set(EpgDatabaseManager.getInstance(), false);
		PelmeVik.getInstance().destroyDatabase(false);
		ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
		Idle.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ChannelDataService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ChannelDataService.class, service).create().startCommand(0, 1);
		ViewGroup stage = activity.findViewById(R.id.channel_activity_stage);
		Idle.waitFor(() -> stage.getChildCount() > 0
				&& ((TVPlayerSqliteClientNewLineup) stage.getChildAt(0)).getNowPlayingLineup() != null);
		return (TVPlayerSqliteClientNewLineup) stage.getChildAt(0);
	}

	/** A remote key as the focused player view receives it. */
	private static void press(View player, int keyCode) {
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Remote keys as the screen (or a dialog on it) receives them. */
	private static void type(Object target, int... keyCodes) {
		for (int keyCode : keyCodes) {
			for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
				if (target instanceof Activity) {
					((Activity) target).dispatchKeyEvent(new KeyEvent(action, keyCode));
				} else {
					((Dialog) target).dispatchKeyEvent(new KeyEvent(action, keyCode));
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The channels the list shows ("001 Stub News"). */
	private static List<String> channelsListed(View list) {
		List<String> out = Views.shownTexts(list, new ArrayList<>());
		out.removeIf(text -> !text.matches("\\d{3} .*"));
		return out;
	}

	/** The ad ids of the ad reports of a kind that the stand-in got since a count of logs, for Stub Kids with the device's puid. */
	private static List<String> adReports(int from, String kind) {
		List<String> ids = new ArrayList<>();
		List<String> logs = new ArrayList<>(StubServer.store().logs);
		for (String log : logs.subList(from, logs.size())) {
			if (log.matches("YahooService.InsertYahooAdLog \\{\"cdata\":\"" + kind + "\".*\"asset_id\":\"ch-kids\",\"puid\":\"[^\"]+\".*")) {
				ids.add(log.replaceAll(".*\"ad_id\":\"(\\w+)\".*", "$1"));
			}
		}
		return ids;
	}

	/** The open dialog that shows the text (the screen's bulletin may show over the others), or null. */
	private static Dialog dialogShowing(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && Views.shownTexts(dialog.getWindow().getDecorView(), new ArrayList<>()).contains(text)) {
				return dialog;
			}
		}
		return null;
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
