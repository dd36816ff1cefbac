package com.normedex.home.oobe;

import static org.junit.Assert.assertTrue;
import static testsupport.Idle.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Device;
import testsupport.StandIn;
import testsupport.Views;

/** The rental-box setup screen: its menu comes once the service config arrives; Back asks to leave. */
@RunWith(RobolectricTestRunner.class)
public class VendorLoginActivityTest {

	@Test
	public void menuShowsAfterTheConfigAndBackAsksToLeave() throws Exception {
		StandIn.start();
		try {
			Device.online(RuntimeEnvironment.getApplication());
			Activity screen = Robolectric.buildActivity(VendorLoginActivity.class).setup().get();
			waitFor(() -> Views.texts(screen.getWindow().getDecorView()).contains("系統資訊"));
			assertTrue(Views.texts(screen.getWindow().getDecorView()).contains("回到首頁"));

			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(Views.texts(dialog.getWindow().getDecorView()).contains("請問是否要離開此頁面"));
		} finally {
			StandIn.stop();
		}
	}
}
