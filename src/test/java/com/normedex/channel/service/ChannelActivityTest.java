package com.normedex.channel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.home.RedirectActivity;
import com.normedex.lib.channel.player.TVPlayerSqliteClientNewLineup;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.player.MultiPlayer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.config2.ChannelDataProvider;
import app.config2.DataObject;
import app.config2.EpgDatabaseManager;
import app.callback2.InitHandler;
import app.error.ServiceError;
import app.pelmevik.PelmeVik;
import lineup.ChannelLineup;
import testsupport.Device;
import testsupport.StandIn;

/** The live channel screen from its deep link, against the back-end stand-in (logged out). */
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
	public void epgDownloadsAndFirstChannelPlays() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		ArrayList all = PelmeVik.getInstance().getChannelLineupByCategory("502");
		assertEquals(3, all.size());
		assertEquals("1", player.getNowPlayingLineup().getChannelId());
		MultiPlayer multiPlayer = player.findViewById(R.id.multiPlayer);
		waitFor(() -> multiPlayer.getVideoPath() != null);
		assertTrue(multiPlayer.getVideoPath(), multiPlayer.getVideoPath().startsWith("https://stream.stub.example/hls/ch-news/index.m3u8"));
	}

	@Test
	public void channelKeysAndDigitsChangeChannel() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		press(player, KeyEvent.KEYCODE_DPAD_UP);
		waitFor(() -> "3".equals(player.getNowPlayingLineup().getChannelId()));
		press(player, KeyEvent.KEYCODE_2);
		waitFor(() -> "2".equals(player.getNowPlayingLineup().getChannelId()));
	}

	@Test
	public void channelListPlaysClickedChannelAndMenuOpensSettings() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		press(player, KeyEvent.KEYCODE_DPAD_DOWN);
		View group = player.findViewById(R.id.lineupGroup);
		assertEquals(View.VISIBLE, group.getVisibility());
		View kids = findText(group, "002 Stub Kids");
		while (kids != null && kids.getTag() == null) {
			kids = (View) kids.getParent();
		}
		assertNotNull(kids);
		kids.performClick();
		waitFor(() -> "2".equals(player.getNowPlayingLineup().getChannelId()));

		press(player, KeyEvent.KEYCODE_MENU);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu != null && menu.isShowing());
		assertNotNull(findText(menu.getWindow().getDecorView(), "資訊欄顯示"));
	}

	@Test
	public void paidChannelShowsAccessImageWhenLoggedOut() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		player.playChannel("3", "", "");
		View denied = player.findViewById(R.id.accessDeniedImage);
		waitFor(() -> denied.getVisibility() == View.VISIBLE);
		assertEquals("3", player.getNowPlayingLineup().getChannelId());
	}

	@Test
	public void backOpensExitDialog() throws Exception {
		TVPlayerSqliteClientNewLineup player = open();
		ChannelActivity activity = (ChannelActivity) player.getContext();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertNotNull(findText(exit.getWindow().getDecorView(), "您確定要離開頻道嗎？"));
	}

	@Test
	public void favouritesAddAndRemove() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		open();
		ChannelDataProvider client = ChannelDataProvider.getInstance(app);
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
		client.addBookmark(app, "ch-kids", "TW00100", callback);
		waitFor(() -> result[0] != null);
		assertEquals("ok", result[0]);
		assertTrue(client.hasBookmark(app, "ch-kids", "TW00100"));
		result[0] = null;
		client.removeBookmark(app, "ch-kids", "TW00100", callback);
		waitFor(() -> result[0] != null);
		assertEquals("ok", result[0]);
		assertTrue(!client.hasBookmark(app, "ch-kids", "TW00100"));
	}

	@Test
	public void suggestionProviderAnswersSearch() throws Exception {
		open();
		Uri uri = Uri.parse("content://com.normedex.channel.authorities.Suggestion/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/Kids");
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		assertNotNull(cursor);
		assertTrue(cursor.moveToFirst());
		assertTrue(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)).contains("Stub Kids"));
		cursor.close();
	}

	/**
	 * Opens the screen as the start does: the server check restarts the channel service (run here,
	 * as the system would), which downloads the EPG; then waits until channel 1 plays.
	 */
	private TVPlayerSqliteClientNewLineup open() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.online(app);
		// Singletons outlive a test's application: the next one starts the chain and download afresh.
		InitHandler.getInstance().resetLastCheckTime();
		EpgDatabaseManager.getInstance().setDownloading(false);
		PelmeVik.getInstance().destroyDatabase(false);
		ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(CHANNEL_LINK))).setup().get();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ChannelDataService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ChannelDataService.class, service).create().startCommand(0, 1);
		ViewGroup stage = activity.findViewById(R.id.channel_activity_stage);
		waitFor(() -> stage.getChildCount() > 0
				&& ((TVPlayerSqliteClientNewLineup) stage.getChildAt(0)).getNowPlayingLineup() != null);
		return (TVPlayerSqliteClientNewLineup) stage.getChildAt(0);
	}

	private static void press(View view, int keyCode) {
		ChannelActivity activity = (ChannelActivity) view.getContext();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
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
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in 30 s");
	}
}
