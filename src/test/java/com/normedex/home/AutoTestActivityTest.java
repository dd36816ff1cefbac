package com.normedex.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.js.litv.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

/** The network self-test screen: a test button runs its test and logs it to the status text. */
@RunWith(RobolectricTestRunner.class)
public class AutoTestActivityTest {

	@Test
	public void timeToFirstByteTestRunsAndReportsItsEnd() throws Exception {
		StandIn.start();
		try {
			Activity autoTest = Robolectric.buildActivity(AutoTestActivity.class).setup().get();
			TextView status = autoTest.findViewById(R.id.txt_status);
			assertTrue(status.getText().toString().equals("請選擇測試項目"));

			autoTest.findViewById(R.id.btn_time_to_first_byte).performClick();
			assertTrue(status.getText().toString().startsWith("開始測試:"));
			SearchActivityTest.waitFor(() -> status.getText().toString().contains("項目三:測試完成"));
			assertTrue(status.getText().toString().contains("開始進行TTFB測試"));
		} finally {
			StandIn.stop();
		}
	}
}
