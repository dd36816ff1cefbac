package com.normedex.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.normedex.home.LiTVHomeActivityV2;
import com.js.litv.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.Device;
import testsupport.StandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The home screen's main menu: paging, keys, clicks, focus and the banner it reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LitvMainMenuTest {

	private Activity activity;
	private LitvMainMenu menu;
	private String arrows;
	private final List<String> banners = new ArrayList<>();

	/** The job: the home screen fills the menu from the server, and a click starts the item's screen. */
	@Test
	public void homeScreenShowsTheServersMenuAndAClickStartsItsScreen() throws Exception {
		StandIn.start();
		try {
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			Device.online(RuntimeEnvironment.getApplication());
			Activity home = Robolectric.buildActivity(LiTVHomeActivityV2.class).setup().get();
			LitvMainMenu mainMenu = home.findViewById(R.id.litv_main_menu);
			for (int i = 0; i < 150 && !"頻道".equals(text(mainMenu, 0)); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			assertEquals(6, mainMenu.getMenuButtonCount());
			Intent itemIntent = ((LitvMainMenu.MenuGroup) mainMenu.getTopButton().getTag()).intent;
			Intent started = null;
			for (int i = 0; i < 150 && started == null; i++) {
				mainMenu.getTopButton().performClick();
				started = shadowOf(home).getNextStartedActivity();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			assertTrue(itemIntent.filterEquals(started));
		} finally {
			StandIn.stop();
		}
	}

	/** Up/Down at a page edge turns the page; every item can be reached; arrows follow the page. */
	@Test
	public void upAndDownAtThePageEdgeTurnThePage() {
		// 9 + 9 items at mdpi: the second group's title does not fit under the first nine buttons.
		ArrayList<LitvMainMenu.MenuItem> items = group(1, "A", 9, 0);
		items.addAll(group(2, "B", 9, 0));
		host(items);
		assertEquals("false true", arrows);
		assertTrue(menu.hasNextPage());
		menu.focusDefault();
		assertFalse("Down inside a page is left to the framework", press(KeyEvent.KEYCODE_DPAD_DOWN));

		menu.getBottomButton().requestFocus();
		assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN));
		assertTrue(menu.getChildAt(0) instanceof LitvMainMenuGroupTitle);
		assertEquals("B0", menu.getTopButton().getText().toString());
		assertTrue(menu.getTopButton().isFocused());
		assertEquals("B8", menu.getBottomButton().getText().toString());
		assertEquals("true false", arrows);
		assertFalse(menu.hasNextPage());

		menu.getBottomButton().requestFocus();
		assertTrue("the last page's edge swallows Down", press(KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals("B0", menu.getTopButton().getText().toString());

		menu.getTopButton().requestFocus();
		assertTrue(press(KeyEvent.KEYCODE_DPAD_UP));
		assertEquals("A0", menu.getTopButton().getText().toString());
		assertTrue(menu.getBottomButton().isFocused());
		assertEquals("A8", menu.getBottomButton().getText().toString());
	}

	/** Digit 1..9 starts the focused group's ad of that number; 0, a missing ad or a listener that takes the key start nothing. */
	@Test
	public void digitKeysStartTheAdsIntent() {
		host(group(1, "A", 2, 3));
		menu.focusDefault();
		assertFalse(press(KeyEvent.KEYCODE_2));
		assertEquals(Uri.parse("ad://A0/1"), shadowOf(activity).getNextStartedActivity().getData());
		press(KeyEvent.KEYCODE_0);
		press(KeyEvent.KEYCODE_4);
		assertNull(shadowOf(activity).getNextStartedActivity());

		menu.setOnItemKeyListener((v, keyCode, event) -> true);
		press(KeyEvent.KEYCODE_1);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** A click reaches OnItemClickListener with the button (its tag the item) and the item's intent. */
	@Test
	public void clickReachesTheItemClickListener() {
		ArrayList<LitvMainMenu.MenuItem> items = group(1, "A", 3, 0);
		host(items);
		View[] clicked = new View[1];
		Intent[] intent = new Intent[1];
		menu.setOnItemClickListener((v, i) -> {
			clicked[0] = v;
			intent[0] = i;
		});
		menu.getChildAt(2).performClick();
		assertSame(items.get(1), clicked[0].getTag());
		assertSame(items.get(1).intent, intent[0]);
	}

	/** focusByAppKey finds its button ignoring case, else the top one; focusDefault is the top; restoreFocus the last focused. */
	@Test
	public void focusByAppKeyFallsBackToTheTopButton() {
		ArrayList<LitvMainMenu.MenuItem> items = group(1, "A", 3, 0);
		host(items);
		menu.focusByAppKey("KEY-A2");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("A2", focusedText());
		menu.focusByAppKey("none");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("A0", focusedText());

		menu.getBottomButton().requestFocus();
		menu.focusDefault();
		assertEquals("A0", focusedText());
		menu.getBottomButton().requestFocus();
		menu.setMenuItems(items);
		menu.restoreFocus();
		assertEquals("A2", focusedText());
	}

	/** Focus shows the group's first ad and rotates on its timer until onPause; setBannerIndex picks one (clamped); no ads give the placeholder. */
	@Test
	public void focusedGroupsAdsRotateAndTheBannerIndexPicksOne() {
		ArrayList<LitvMainMenu.MenuItem> items = group(1, "A", 1, 3);
		items.addAll(group(2, "B", 1, 0));
		host(items);
		menu.focusDefault();
		assertEquals("[banner 2 img://A0/0 0 of 3 false]", last());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("[banner 2 img://A0/1 1 of 3 false]", last());

		menu.setBannerIndex(2);
		assertEquals("[banner 2 img://A0/2 2 of 3 true]", last());
		menu.setBannerIndex(7);
		assertEquals("[banner 2 img://A0/2 2 of 3 true]", last());

		menu.onPause();
		int seen = banners.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(seen, banners.size());

		menu.getBottomButton().requestFocus();
		assertEquals("[banner " + LitvMainMenu.MenuGroup.AdContent.TYPE_PLACEHOLDER + " null 0 of 0 false]", last());
	}

	private void host(ArrayList<LitvMainMenu.MenuItem> items) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		menu = new LitvMainMenu(activity, null);
		activity.setContentView(menu);
		menu.setStatusListener(new LitvMainMenu.StatusListener() {
			@Override
			public void onArrowVisibilityChanged(boolean up, boolean down) {
				arrows = up + " " + down;
			}

			@Override
			public void onBannerChanged(int type, String url, String title, Intent intent, int count,
					HashMap<Integer, String> thumbs, int index, boolean byUser) {
				banners.add("[banner " + type + " " + url + " " + index + " of " + count + " " + byUser + "]");
			}
		});
		menu.setMenuItems(items);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ArrayList<LitvMainMenu.MenuItem> group(int id, String name, int size, int ads) {
		ArrayList<LitvMainMenu.MenuItem> items = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			LitvMainMenu.MenuItem item = new LitvMainMenu.MenuItem();
			item.groupId = id;
			item.groupTitle = name;
			item.title = name + i;
			item.appKey = "key-" + name + i;
			item.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("item://" + name + i));
			item.adContents = new ArrayList<>();
			for (int a = 0; a < ads; a++) {
				LitvMainMenu.MenuGroup.AdContent ad = new LitvMainMenu.MenuGroup.AdContent();
				ad.adId = LitvMainMenu.MenuItem.BannerType.LANDSCAPE;
				ad.imagePath = "img://" + name + i + "/" + a;
				ad.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ad://" + name + i + "/" + a));
				ad.showSeconds = 5;
				item.adContents.add(ad);
			}
			items.add(item);
		}
		return items;
	}

	private boolean press(int keyCode) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private String focusedText() {
		View focused = menu.findFocus();
		assertNotNull(focused);
		return ((TextView) focused).getText().toString();
	}

	private String last() {
		return banners.get(banners.size() - 1);
	}

	/** The text of the menu's n-th button, or null. */
	private static String text(LitvMainMenu menu, int n) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i) instanceof LitvButtonV3 && n-- == 0) {
				return ((LitvButtonV3) menu.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}
}
