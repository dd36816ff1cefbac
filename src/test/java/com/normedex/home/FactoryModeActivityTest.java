package com.normedex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.js.litv.home.Activity_QrCode;
import com.js.litv.home.R;
import com.normedex.home.service.OpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.config.AppPreferences;
import app.logging.LogReporter;
import stubserver.StubServer;
import testsupport.Device;
import testsupport.Idle;
import testsupport.StandIn;
import testsupport.Views;

/** The factory screen's buttons (wired by the layout's onClick): a toggle, the remote guide, the speed test. */
@RunWith(RobolectricTestRunner.class)
public class FactoryModeActivityTest {

	@Test
	public void debugToggleTurnsChannelDebugOn() {
		Activity factory = Robolectric.buildActivity(FactoryModeActivity.class).setup().get();
		assertFalse(AppPreferences.isChannelDebugMode(factory));
		factory.findViewById(R.id.btn_right_03).performClick();
		assertTrue(AppPreferences.isChannelDebugMode(factory));
	}

	/** 遙控 starts the remote-control server and shows its QR guide (the page's port, 9456). */
	@Test
	public void remoteStartsTheServerAndShowsItsQrGuide() {
		Activity factory = Robolectric.buildActivity(FactoryModeActivity.class).setup().get();
		factory.findViewById(R.id.btn_left_5).performClick();
		assertEquals(OpService.class.getName(), shadowOf(factory.getApplication()).getNextStartedService().getComponent().getClassName());
		Intent guide = shadowOf(factory).getNextStartedActivity();
		assertEquals(Activity_QrCode.class.getName(), guide.getComponent().getClassName());
		assertEquals("9456", guide.getStringExtra("APP_Mode"));
	}

	@Test
	public void selfTestButtonOpensTheSelfTests() {
		Activity factory = Robolectric.buildActivity(FactoryModeActivity.class).setup().get();
		factory.findViewById(R.id.btn_left_12).performClick();
		assertEquals(AutoTestActivity.class.getName(), shadowOf(factory).getNextStartedActivity().getComponent().getClassName());
	}

	/** Device env: the check shows the environment the stand-in holds, a switch changes it. */
	@Test
	public void deviceEnvIsCheckedAndSwitchedAtTheStandIn() throws Exception {
		StandIn.start();
		try {
			Activity factory = Robolectric.buildActivity(FactoryModeActivity.class).setup().get();
			factory.findViewById(R.id.btn_left_1).performClick();
			assertTrue(Idle.idleUntil(() -> toast().contains("device env: 4")));
			factory.findViewById(R.id.btn_right_08).performClick();
			assertTrue(Idle.idleUntil(() -> toast().contains("device env set: 6")));
			factory.findViewById(R.id.btn_left_1).performClick();
			assertTrue(Idle.idleUntil(() -> toast().contains("device env: 3")));
		} finally {
			StandIn.stop();
		}
	}

	/** Send logcat, once the home's start-up has the stand-in's log settings (report by user allowed): the report goes to its log endpoint. */
	@Test
	public void sendLogcatReportsToTheStandIn() throws Exception {
		StandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Device.online(app);
			shadowOf(app).checkActivities(true);
			Robolectric.buildActivity(LiTVHomeActivityV2.class).setup();
			assertTrue(Idle.idleUntil(() -> !LogReporter.getInstance().getDeviceId().isEmpty()));

			Activity factory = Robolectric.buildActivity(FactoryModeActivity.class).setup().get();
			factory.findViewById(R.id.btn_left_11).performClick();
			assertTrue(toast().contains("logcat report sent"));
			assertTrue(Idle.idleUntil(() -> StubServer.store().logs.stream().anyMatch(l -> l.startsWith("/logReport "))));
		} finally {
			StandIn.stop();
		}
	}

	private static List<String> toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? new ArrayList<>() : Views.texts(toast.getView());
	}
}
