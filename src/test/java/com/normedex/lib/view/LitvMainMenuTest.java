package com.normedex.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.normedex.home.LiTVHomeActivityV2;
import com.js.litv.home.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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

	private ActivityController<LiTVHomeActivityV2> controller;
	private LitvMainMenu mainMenu;

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandIn.stop();
	}

	/** The home fills the menu from the server: its six items, 頻道 first and focused. */
	@Before
	public void startHome() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Device.online(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(LiTVHomeActivityV2.class).setup();
		mainMenu = controller.get().findViewById(R.id.litv_main_menu);
		assertTrue(idleUntil(() -> "頻道".equals(text(mainMenu, 0))));
		assertEquals(6, mainMenu.getMenuButtonCount());
	}

	/** 頻道 has two banners of 5 s each: the first shows, then the second; paused, the banners stay. */
	@Test
	public void theFocusedItemsBannersRotateUntilTheHomePauses() throws Exception {
		ViewGroup dots = controller.get().findViewById(R.id.layout_banner_page);
		assertEquals(0, selectedDot(dots));
		assertTrue(idleUntil(() -> selectedDot(dots) == 1));
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, selectedDot(dots));
	}

	/** A click on an item starts its screen (once the home's start-up check has ended). */
	@Test
	public void aClickStartsTheItemsScreen() throws Exception {
		Intent itemIntent = ((LitvMainMenu.MenuGroup) mainMenu.getTopButton().getTag()).intent;
		assertTrue(idleUntil(() -> {
			mainMenu.getTopButton().performClick();
			return shadowOf(controller.get()).peekNextStartedActivity() != null;
		}));
		assertTrue(itemIntent.filterEquals(shadowOf(controller.get()).getNextStartedActivity()));
	}

	/** A background without width or height attributes takes its own size, its parent's full size, over the params it was added with. */
	@Test
	public void aBackgroundTakesItsOwnSizeInItsParent() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LitvBackground background = new LitvBackground(activity, null);
		activity.setContentView(background, new FrameLayout.LayoutParams(100, 100));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, background.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, background.getLayoutParams().height);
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

	private static String text(LitvMainMenu menu, int n) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i) instanceof LitvButtonV3 && n-- == 0) {
				return ((LitvButtonV3) menu.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}
}
