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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.account2.AccountSession;
import app.adreport.AdTracker;
import app.config2.AccountServiceDataParser;
import app.config2.ChannelDataProvider;
import app.config2.DataObject;
import app.config2.EpgDatabaseManager;
import app.callback2.InitHandler;
import app.error.ServiceError;
import app.pelmevik.PelmeVik;
import lineup.ChannelLineup;
import testsupport.Device;
import testsupport.StandIn;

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

	/**
	 * The screen's jobs in one run, as a viewer meets them (one application per test, and the app's
	 * singletons outlive it, so the screen is opened once).
	 */
	@Test
	public void channelScreenJobs() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TVPlayerSqliteClientNewLineup player = open();

		// The EPG database came down (every channel under 500, none under the favourites' 502) and
		// the lineup's first channel plays its GetURLs stream.
		assertEquals(3, PelmeVik.getInstance().getChannelLineupByCategory("500").size());
		assertTrue(PelmeVik.getInstance().getChannelLineupByCategory("502").isEmpty());
		assertEquals("1", player.getNowPlayingLineup().getChannelId());
		MultiPlayer multiPlayer = player.findViewById(R.id.multiPlayer);
		waitFor(() -> multiPlayer.getVideoPath() != null);
		// The master playlist's renditions are read; the saved or highest one plays.
		assertTrue(multiPlayer.getVideoPath(), multiPlayer.getVideoPath().startsWith("https://stream.stub.example/hls/ch-news/hd/index.m3u8"));

		// Channel up and down, and digit entry: the paid channel is not for a logged-out device.
		View group = player.findViewById(R.id.lineupGroup);
		waitFor(() -> group.getVisibility() != View.VISIBLE);
		// Stub Kids carries ads: its pre-roll slot, empty (the IMA stand-in has no ad), falls back to
		// comm, then the house ad; then the channel plays.
		List<String> adRequests = new ArrayList<>();
		Field logTool = TVPlayerSqliteClientNewLineup.class.getDeclaredField("logTool");
		logTool.setAccessible(true);
		((AdTracker) logTool.get(player)).setListener(line -> {
			if (line.contains("cdata = request")) adRequests.add(line.replaceAll(".*ad_id = \\[([^\\]]*)\\].*", "$1"));
		});
		press(player, KeyEvent.KEYCODE_DPAD_UP);
		waitFor(() -> "2".equals(player.getNowPlayingLineup().getChannelId()));
		waitFor(() -> multiPlayer.getVideoPath().startsWith("https://stream.stub.example/hls/ch-kids/"));
		assertEquals("[prerolls, comm_ad, house_ad]", adRequests.toString());
		press(player, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> "1".equals(player.getNowPlayingLineup().getChannelId()));
		// A link to Stub Kids reaches the open (single-task) screen through onNewIntent and tunes it.
		RedirectActivity kidsLink = Robolectric.buildActivity(RedirectActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(CHANNEL_LINK + "&content_id=ch-kids"))).setup().get();
		((ChannelActivity) player.getContext()).onNewIntent(shadowOf(kidsLink).getNextStartedActivity());
		waitFor(() -> "2".equals(player.getNowPlayingLineup().getChannelId()));
		press(player, KeyEvent.KEYCODE_3);
		waitFor(() -> "3".equals(player.getNowPlayingLineup().getChannelId()));
		View denied = player.findViewById(R.id.accessDeniedImage);
		waitFor(() -> denied.getVisibility() == View.VISIBLE);

		// OK opens the channel list, which plays the channel clicked in it; the lock picture leaves
		// with the free channel, and its info banner hides after its delay.
		View banner = player.findViewById(R.id.bannerLayout);
		waitFor(() -> banner.getVisibility() != View.VISIBLE);
		press(player, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.VISIBLE, group.getVisibility());
		// RIGHT focuses a programme, which gets 收藏此節目; it leaves with the list.
		View programmeFavourite = player.findViewById(R.id.actionButton);
		press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		waitFor(programmeFavourite::isShown);
		View news = findText(group, "001 Stub News");
		while (news != null && news.getTag() == null) {
			news = (View) news.getParent();
		}
		assertNotNull(news);
		news.performClick();
		assertTrue(programmeFavourite.getVisibility() != View.VISIBLE);
		waitFor(() -> "1".equals(player.getNowPlayingLineup().getChannelId()));
		assertTrue(denied.getVisibility() != View.VISIBLE);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		waitFor(() -> banner.getVisibility() != View.VISIBLE);

		// The settings dialog opens with its banner-mode, player and quality groups.
		press(player, KeyEvent.KEYCODE_MENU);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu != null && menu.isShowing());
		assertNotNull(findText(menu.getWindow().getDecorView(), "資訊欄顯示"));
		assertNotNull(findText(menu.getWindow().getDecorView(), "選擇播放器"));
		assertNotNull(findText(menu.getWindow().getDecorView(), "切換畫質"));
		menu.dismiss();

		// Favourites through the screen's keys: the engineering codes (OK 27740083, OK 0808) turn
		// the menu's favourite item on; it adds the channel playing, then removes it, each with its
		// result dialog, and zapping goes on.
		Activity screen = (Activity) player.getContext();
		type(screen, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_4,
				KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_3);
		type(screen, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_8);
		ChannelDataProvider client = ChannelDataProvider.getInstance(app);
		for (String[] step : new String[][] {{"加入最愛頻道", "已加到最愛頻道"}, {"移除最愛頻道", "已移除最愛頻道"}}) {
			waitFor(() -> banner.getVisibility() != View.VISIBLE && group.getVisibility() != View.VISIBLE);
			String playing = player.getNowPlayingLineup().getContentId();
			type(screen, KeyEvent.KEYCODE_MENU);
			Dialog settings = ShadowDialog.getLatestDialog();
			assertNotNull(findText(settings.getWindow().getDecorView(), step[0]));
			type(settings, KeyEvent.KEYCODE_DPAD_CENTER);
			waitFor(() -> {
				Dialog result = ShadowDialog.getLatestDialog();
				return result.isShowing() && findText(result.getWindow().getDecorView(), step[1]) != null;
			});
			assertEquals(step[0].startsWith("加"), client.hasBookmark(app, playing, "TW00100"));
			// The list's 最愛頻道 (502) shows the favourites: the channel added, then none.
			ChannelLineup on = player.getNowPlayingLineup();
			String listed = step[0].startsWith("加") ? String.format("[%03d %s]", Integer.parseInt(on.getChannelNumber()), on.getChannelName()) : "[]";
			press(player, KeyEvent.KEYCODE_DPAD_CENTER);
			View favourites = findText(group, "最愛頻道");
			while (favourites.getTag() == null) {
				favourites = (View) favourites.getParent();
			}
			favourites.requestFocus();
			waitFor(() -> listed.equals(channelsListed(group, new ArrayList<>()).toString()));
			press(player, KeyEvent.KEYCODE_BACK);
		}
		String before = player.getNowPlayingLineup().getChannelId();
		press(player, KeyEvent.KEYCODE_DPAD_UP);
		waitFor(() -> !before.equals(player.getNowPlayingLineup().getChannelId()));

		// Global search finds a channel by name, in the lineup and in the free headend's.
		for (String authority : new String[] {"com.normedex.channel.authorities.Suggestion", "com.normedex.channel.free.authorities.Suggestion"}) {
			Uri uri = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/Kids");
			Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
			assertNotNull(authority, cursor);
			assertTrue(authority, cursor.moveToFirst());
			assertTrue(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)).contains("Stub Kids"));
			cursor.close();
		}

		// Back asks before leaving.
		press(player, KeyEvent.KEYCODE_BACK);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertNotNull(findText(exit.getWindow().getDecorView(), "您確定要離開頻道嗎？"));

		// Favourites through the channel data provider: an empty list answers with an error.
		final String[] result = new String[1];
		DataCallback callback = new DataCallback() {
			@Override
			public void Success(DataObject dataObject) {
				result[0] = "ok";
			}

			@Override
			public void Fail(ServiceError error) {
				result[0] = error.getCode();
			}
		};
		client.getLineUp(app, false, "502", "TW00100", callback);
		waitFor(() -> result[0] != null);
		assertTrue(!"ok".equals(result[0]));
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
			waitFor(login::isFinishing);

			// The channel's deep link names it by its content id, and the screen tunes it.
			RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse(CHANNEL_LINK + "&headend_id=TW00100&content_id=ch-movies"))).setup().get();
			TVPlayerSqliteClientNewLineup player = open(shadowOf(redirect).getNextStartedActivity());
			waitFor(() -> "3".equals(player.getNowPlayingLineup().getChannelId()));
			waitFor(() -> player.findViewById(R.id.accessDeniedImage).isShown());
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

	/**
	 * Opens the screen as the start does: the server check restarts the channel service (run here,
	 * as the system would), which downloads the EPG; then waits until channel 1 plays.
	 */
	private TVPlayerSqliteClientNewLineup open() throws Exception {
		return open(new Intent(Intent.ACTION_VIEW, Uri.parse(CHANNEL_LINK)));
	}

	private TVPlayerSqliteClientNewLineup open(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.online(app);
		// Singletons outlive a test's application: the next one starts the chain and download afresh.
		InitHandler.getInstance().resetLastCheckTime();
		EpgDatabaseManager.getInstance().setDownloading(false);
		Field requested = EpgDatabaseManager.class.getDeclaredField("downloadRequested");
		requested.setAccessible(true);
		requested.set(EpgDatabaseManager.getInstance(), false);
		PelmeVik.getInstance().destroyDatabase(false);
		ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ChannelDataService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ChannelDataService.class, service).create().startCommand(0, 1);
		ViewGroup stage = activity.findViewById(R.id.channel_activity_stage);
		waitFor(() -> stage.getChildCount() > 0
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
	private static List<String> channelsListed(View view, List<String> out) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().matches("\\d{3} .*")) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			channelsListed(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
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

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// The app's timers (banner hide, digit entry) run on the main looper's clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in 30 s");
	}
}
