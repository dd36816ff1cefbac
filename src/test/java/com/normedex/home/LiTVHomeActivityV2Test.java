package com.normedex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.press;
import static testsupport.Views.texts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.js.litv.home.R;
import com.normedex.lib.view.LitvMainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testsupport.Device;
import testsupport.Idle;
import testsupport.SignIn;
import testsupport.StandIn;
import testsupport.Views;

/**
 * The home screen before the server answers (its bundled menu): an item's link reaches its screen
 * through RedirectActivity, Back asks to exit, the D-pad code opens factory mode, and offline a
 * click opens the Wi-Fi settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LiTVHomeActivityV2Test {

	@Test
	public void itemLinkOpensItsScreenThroughTheRedirect() {
		Activity home = Robolectric.buildActivity(LiTVHomeActivityV2.class).setup().get();
		LitvMainMenu menu = home.findViewById(R.id.litv_main_menu);
		Intent link = ((LitvMainMenu.MenuGroup) menu.getTopButton().getTag()).intent;

		ResolveInfo info = home.getPackageManager().resolveActivity(link, 0);
		assertEquals(RedirectActivity.class.getName(), info.activityInfo.name);
		Activity redirect = Robolectric.buildActivity(RedirectActivity.class, link).setup().get();
		assertEquals(RedirectActivity.CHANNEL, shadowOf(redirect).getNextStartedActivity().getComponent().getClassName());
		assertTrue(redirect.isFinishing());
	}

	@Test
	public void backAsksToExit() {
		Activity home = Robolectric.buildActivity(LiTVHomeActivityV2.class).setup().get();
		press(home, KeyEvent.KEYCODE_BACK);
		assertTrue(Views.dialogTexts().contains("您確定要離開 LiTV 嗎？"));
	}

	/** The code ↑↑↑←←←↓↓↓↑←↓↑←↓ opens factory mode. */
	@Test
	public void theKeyCodeOpensFactoryMode() {
		Activity home = Robolectric.buildActivity(LiTVHomeActivityV2.class).setup().get();
		for (char c : "wwwaaassswaswas".toCharArray()) {
			press(home, c == 'w' ? KeyEvent.KEYCODE_DPAD_UP : c == 'a' ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertEquals(FactoryModeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** No network (the test device has none): a menu click opens the Wi-Fi settings instead. */
	@Test
	public void offlineAMenuClickOpensTheWifiSettings() {
		Activity home = Robolectric.buildActivity(LiTVHomeActivityV2.class).setup().get();
		((LitvMainMenu) home.findViewById(R.id.litv_main_menu)).getTopButton().performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
	}

	/** With the stand-in's menu, 電影's digit 1 and its banner open the title's detail page through the redirect. */
	@Test
	public void digitKeyAndBannerOpenTheTitlesDetailPage() throws Exception {
		StandIn.start();
		try {
			Device.online(RuntimeEnvironment.getApplication());
			// As on a box, the MAC-lookup app the home asks first is not installed.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			Activity home = Robolectric.buildActivity(LiTVHomeActivityV2.class).setup().get();
			LitvMainMenu menu = home.findViewById(R.id.litv_main_menu);
			View[] movie = new View[1];
			assertTrue(Idle.idleUntil(() -> (movie[0] = item(menu, "電影")) != null
					&& !((LitvMainMenu.MenuGroup) movie[0].getTag()).adContents.isEmpty()));
			movie[0].requestFocus();
			movie[0].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
			Intent link = shadowOf(home).getNextStartedActivity();
			assertEquals("vodapp://tv.example/app/tv?view=detail&content_type=movie&content_id=movie-0001", link.getDataString());
			home.findViewById(R.id.img_home_banner).performClick();
			assertEquals(link.getDataString(), shadowOf(home).getNextStartedActivity().getDataString());

			Activity redirect = Robolectric.buildActivity(RedirectActivity.class, link).setup().get();
			Intent detail = shadowOf(redirect).getNextStartedActivity();
			assertEquals(RedirectActivity.VOD, detail.getComponent().getClassName());
			assertTrue(detail.getStringExtra("intent_extra_data_key").contains("\"content_id\":\"movie-0001\""));
		} finally {
			StandIn.stop();
		}
	}

	/** Signed in, the account centre's notice (the stand-in's for everyone) shows in a window over the home. */
	@Test
	public void theAccountNoticeShowsOverTheHome() throws Exception {
		StandIn.start();
		try {
			SignIn.atStart("0900000001", "stubpass01");
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			Robolectric.buildActivity(LiTVHomeActivityV2.class).setup();
			// The server check's system notice comes first; its 確認 goes on.
			assertTrue(Idle.idleUntil(() -> Views.dialogTexts().contains("確認")));
			ShadowDialog.getLatestDialog().dismiss();
			View[] notice = new View[1];
			assertTrue(Idle.idleUntil(() -> {
				for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
					if (texts(window).contains("Welcome to the stand-in service.")) notice[0] = window;
				}
				return notice[0] != null && notice[0].getWidth() > 0;
			}));
		} finally {
			StandIn.stop();
		}
	}

	/** A box holding an older build: the start-up check offers the stand-in's version, 立即更新 downloads it and hands it to the installer. */
	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		StandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Device.online(app);
			shadowOf(app).checkActivities(true);
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
			// Just started: no start-up chain (kept 10 min) or up-to-date answer (kept 3 h) of an earlier test stands.
			Device.newProcess();
			Activity home = Robolectric.buildActivity(LiTVHomeActivityV2.class).setup().get();
			assertTrue(Idle.idleUntil(() -> ShadowDialog.getLatestDialog() != null
					&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("發現新版本")));
			shadowOf(app).checkActivities(false); // the box's package installer takes the download
			ShadowDialog.getLatestDialog().findViewById(R.id.messageFirstButton).performClick();
			List<String> started = new ArrayList<>();
			assertTrue(Idle.idleUntil(() -> {
				Intent next = shadowOf(home).getNextStartedActivity();
				if (next != null) started.add(next.getType());
				return started.contains("application/vnd.android.package-archive");
			}));
		} finally {
			StandIn.stop();
		}
	}

	private static View item(LitvMainMenu menu, String title) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			Object tag = menu.getChildAt(i).getTag();
			if (tag instanceof LitvMainMenu.MenuGroup && title.equals(((LitvMainMenu.MenuGroup) tag).title)) return menu.getChildAt(i);
		}
		return null;
	}
}
