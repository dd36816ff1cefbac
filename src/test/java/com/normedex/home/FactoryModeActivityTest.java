package com.normedex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ToggleButton;

import com.js.litv.home.Activity_QrCode;
import com.js.litv.home.R;
import com.normedex.home.service.OpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppPreferences;

/** The factory screen's buttons (wired by the layout's onClick): a toggle, the remote guide, the speed test. */
@RunWith(RobolectricTestRunner.class)
public class FactoryModeActivityTest {

	@Test
	public void buttonsActOnSettingsAndOpenTheirScreens() {
		Activity factory = Robolectric.buildActivity(FactoryModeActivity.class).setup().get();

		ToggleButton debug = factory.findViewById(R.id.btn_right_03);
		assertFalse(AppPreferences.isChannelDebugMode(factory));
		debug.performClick();
		assertTrue(AppPreferences.isChannelDebugMode(factory));

		factory.findViewById(R.id.btn_left_5).performClick();
		assertEquals(OpService.class.getName(), shadowOf(factory.getApplication()).getNextStartedService().getComponent().getClassName());
		Intent guide = shadowOf(factory).getNextStartedActivity();
		assertEquals(Activity_QrCode.class.getName(), guide.getComponent().getClassName());
		assertEquals("9456", guide.getStringExtra("APP_Mode"));

		factory.findViewById(R.id.btn_left_12).performClick();
		assertEquals(AutoTestActivity.class.getName(), shadowOf(factory).getNextStartedActivity().getComponent().getClassName());
	}
}
