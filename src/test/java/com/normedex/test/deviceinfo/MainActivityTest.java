package com.normedex.test.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.js.litv.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static boolean shows(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	private static View button(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** The device-info screen as the app opens it, READ_PHONE_STATE granted (its rows are built only then). */
	private static MainActivity open() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The device's details listed in rows, one under another, in a scroll that shows them. */
	@Test
	public void listsTheDeviceInRows() {
		MainActivity info = open();
		View root = info.getWindow().getDecorView();
		assertTrue(shows(root, "Build.MODEL") && shows(root, android.os.Build.MODEL));
		assertTrue(shows(root, "Mac.eth0"));
		ViewGroup rows = info.findViewById(R.id.key_val);
		assertTrue(((View) rows.getParent()).getHeight() > 0 && rows.getChildAt(rows.getChildCount() - 1).getTop() > rows.getChildAt(0).getTop());
	}

	/** The buttons stand side by side, wholly on screen. */
	@Test
	public void buttonsStandInARowOnScreen() {
		View root = open().getWindow().getDecorView();
		View print = button(root, "print"), broadcast = button(root, "test broadcast");
		assertTrue(broadcast.getLeft() > print.getLeft() && broadcast.getTop() == print.getTop());
		assertTrue(root.getHeight() >= broadcast.getBottom() + ((View) broadcast.getParent()).getTop());
	}

	/** A permission request cut short (its dialog dismissed) answers empty arrays: the screen stays open. */
	@Test
	public void anInterruptedPermissionRequestKeepsTheScreen() {
		MainActivity info = Robolectric.buildActivity(MainActivity.class).setup().get();
		info.onRequestPermissionsResult(1, new String[0], new int[0]);
		assertFalse(info.isFinishing());
	}

	/** The permission refused: the rows are listed all the same and it is not asked for again. */
	@Test
	public void aRefusedPermissionListsTheRowsWithoutAskingAgain() {
		MainActivity info = Robolectric.buildActivity(MainActivity.class).setup().get();
		Object asked = shadowOf(info).getLastRequestedPermission();
		info.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertSame(asked, shadowOf(info).getLastRequestedPermission());
		assertTrue(shows(info.getWindow().getDecorView(), "Build.MODEL"));
	}

	@Test
	public void testBroadcastOpensTheBroadcastTest() {
		button(open().getWindow().getDecorView(), "test broadcast").performClick();
		assertEquals(Activity_BroadcastReceiverTest.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** KeyCodes opens the overlay, whose cell of a pressed key counts its down and up. */
	@Test
	public void keyCodesOverlayCountsEachKey() {
		Application app = RuntimeEnvironment.getApplication();
		button(open().getWindow().getDecorView(), "KeyCodes").performClick();
		Intent keyCodes = shadowOf(app).getNextStartedActivity();
		assertEquals(KeyCodeTest.class.getName(), keyCodes.getComponent().getClassName());
		ShadowSettings.setCanDrawOverlays(true);
		Robolectric.buildActivity(KeyCodeTest.class, keyCodes).setup();

		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		View overlay = null;
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (window.getClass().getName().startsWith(KeyCodeTest.class.getName()))
				overlay = window;
		overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the key's cell counts one down and one up", shows(overlay, "(19)d/u:1/1"));
		assertFalse(shows(overlay, "(20)"));
	}
}
