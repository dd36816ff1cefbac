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

	@Test
	public void downloadTestsRunAndReportTheirResults() throws Exception {
		StandIn.start();
		try {
			// A box: driven by a remote's keys, its windows are out of touch mode.
			ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode", ClassParameter.from(boolean.class, false));
			Activity autoTest = Robolectric.buildActivity(AutoTestActivity.class).setup().get();
			TextView status = autoTest.findViewById(R.id.txt_status);
			assertTrue(status.getText().toString().equals("請選擇測試項目"));

			autoTest.findViewById(R.id.btn_time_to_first_byte).performClick();
			assertTrue(status.getText().toString().startsWith("開始測試:"));
			waitFor(() -> status.getText().toString().contains("項目三:測試完成"));
			assertTrue(status.getText().toString().contains("開始進行TTFB測試"));
			// The stand-in serves the segments it probes (a one-byte range each): a time is measured.
			assertTrue(status.getText().toString().contains("ms, 通常為250ms以內"));

			autoTest.findViewById(R.id.btn_bigFileSpeed).performClick();
			waitFor(() -> status.getText().toString().contains("項目四:測試完成"));
			assertTrue(status.getText().toString().contains("gson:"));
			autoTest.findViewById(R.id.btn_needForSpeed).performClick();
			waitFor(() -> status.getText().toString().contains("項目五:測試完成"));
			assertTrue(status.getText().toString().contains("平圴下載速率"));
			assertFalse(status.getText().toString().contains("下載異常中止")); // every target answers, test-cds.cdn.hinet.net too
			// The summary ends below the window: → from the buttons lands on the results, ↓ scrolls them to their end.
			ScrollView results = (ScrollView) status.getParent().getParent();
			assertTrue(autoTest.findViewById(R.id.btn_needForSpeed).focusSearch(View.FOCUS_RIGHT) == results && results.requestFocus());
			for (int i = 0; i < 100 && results.canScrollVertically(1); i++) Views.press(autoTest, KeyEvent.KEYCODE_DPAD_DOWN);
			assertTrue(results.getScrollY() > 0 && !results.canScrollVertically(1));
		} finally {
			StandIn.stop();
		}
	}
}
