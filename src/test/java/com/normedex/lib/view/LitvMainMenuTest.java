package com.normedex.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.normedex.home.LiTVHomeActivityV2;
import com.js.litv.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testsupport.Device;
import testsupport.StandIn;

import java.time.Duration;

/** The home screen's main menu as LiTVHomeActivityV2 joins it, from the stand-in's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LitvMainMenuTest {

	/**
	 * The job: the home screen fills the menu from the server; the focused item's banners rotate on
	 * their timer until the home pauses; a digit starts that banner's link; a click starts the item's screen.
	 */
	@Test
	public void homeScreenShowsTheServersMenuAndAClickStartsItsScreen() throws Exception {
		StandIn.start();
		try {
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			Device.online(RuntimeEnvironment.getApplication());
			ActivityController<LiTVHomeActivityV2> controller = Robolectric.buildActivity(LiTVHomeActivityV2.class).setup();
			Activity home = controller.get();
			LitvMainMenu mainMenu = home.findViewById(R.id.litv_main_menu);
			assertTrue(idleUntil(() -> "頻道".equals(text(mainMenu, 0))));
			assertEquals(6, mainMenu.getMenuButtonCount());

			// 頻道 is focused and has two banners of 5 s each: the first shows, then the second.
			ViewGroup dots = home.findViewById(R.id.layout_banner_page);
			assertEquals(0, selectedDot(dots));
			assertTrue(idleUntil(() -> selectedDot(dots) == 1));

			// Digit 2 on 頻道 starts its second banner's link.
			button(mainMenu, 0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
			assertEquals(Uri.parse("vodapp://tv.example/app/tv?view=vod&content_type=movie"), shadowOf(home).getNextStartedActivity().getData());

			Intent itemIntent = ((LitvMainMenu.MenuGroup) mainMenu.getTopButton().getTag()).intent;
			Intent started = null;
			for (int i = 0; i < 150 && started == null; i++) {
				mainMenu.getTopButton().performClick();
				started = shadowOf(home).getNextStartedActivity();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			assertTrue(itemIntent.filterEquals(started));

			// Paused, the banners stay.
			controller.pause();
			int shown = selectedDot(dots);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertEquals(shown, selectedDot(dots));
		} finally {
			StandIn.stop();
		}
	}

	/** The index of the selected banner dot among the visible ones, or -1. */
	private static int selectedDot(ViewGroup dots) {
		for (int i = 0, n = 0; i < dots.getChildCount(); i++) {
			View dot = dots.getChildAt(i);
			if (dot.getVisibility() == View.VISIBLE) {
				if (dot.isSelected()) {
					return n;
				}
				n++;
			}
		}
		return -1;
	}

	/** The menu's n-th button, or null. */
	private static LitvButtonV3 button(LitvMainMenu menu, int n) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i) instanceof LitvButtonV3 && n-- == 0) {
				return (LitvButtonV3) menu.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(LitvMainMenu menu, int n) {
		LitvButtonV3 button = button(menu, n);
		return button == null ? null : button.getText().toString();
	}
}
