package com.normedex.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Idle.waitFor;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.js.litv.home.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import testsupport.StandIn;
import testsupport.Views;

/** The network self-test screen: a test button runs its test against the stand-in and logs its results to the status text. */
@RunWith(RobolectricTestRunner.class)
public class AutoTestActivityTest {

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandIn.stop();
	}

	/** The stand-in serves the segments it probes (a one-byte range each): a time is measured. */
	@Test
	public void timeToFirstByteMeasuresATime() throws Exception {
		String status = run(R.id.btn_time_to_first_byte, "項目三:測試完成");
		assertTrue(status.contains("開始進行TTFB測試"));
		assertTrue(status.contains("ms, 通常為250ms以內"));
	}

	@Test
	public void bigFileSpeedReportsItsDownload() throws Exception {
		assertTrue(run(R.id.btn_bigFileSpeed, "項目四:測試完成").contains("gson:"));
	}

	/** Every target answers, test-cds.cdn.hinet.net too: an average rate and no aborted download. */
	@Test
	public void needForSpeedReportsTheAverageRate() throws Exception {
		String status = run(R.id.btn_needForSpeed, "項目五:測試完成");
		assertTrue(status.contains("平圴下載速率"));
		assertFalse(status.contains("下載異常中止"));
	}

	/** The results end below the window: → from the buttons lands on them, ↓ scrolls them to their end. */
	@Test
	public void rightThenDownScrollTheResultsToTheirEnd() throws Exception {
		// A box: driven by a remote's keys, its windows are out of touch mode.
		ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode", ClassParameter.from(boolean.class, false));
		Activity autoTest = Robolectric.buildActivity(AutoTestActivity.class).setup().get();
		TextView status = autoTest.findViewById(R.id.txt_status);
		View button = autoTest.findViewById(R.id.btn_needForSpeed);
		assertTrue(button.requestFocus());
		Views.remote(autoTest, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> status.getText().toString().contains("項目五:測試完成"));
		ScrollView results = (ScrollView) status.getParent().getParent();
		assertTrue(results.canScrollVertically(1));
		Views.remote(autoTest, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(results.isFocused());
		for (int i = 0; i < 100 && results.canScrollVertically(1); i++) Views.remote(autoTest, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(results.getScrollY() > 0 && !results.canScrollVertically(1));
	}

	/** Opens the screen, clicks the test's button and waits for the test's end line; the status text then. */
	private static String run(int button, String done) throws Exception {
		Activity autoTest = Robolectric.buildActivity(AutoTestActivity.class).setup().get();
		TextView status = autoTest.findViewById(R.id.txt_status);
		autoTest.findViewById(button).performClick();
		waitFor(() -> status.getText().toString().contains(done));
		return status.getText().toString();
	}
}
