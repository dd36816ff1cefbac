package com.normedex.home.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.normedex.home.FactoryModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import testsupport.Idle;

/** The remote-control web server: its page and script, and a key pressed on it reaching the screen in front. */
@RunWith(RobolectricTestRunner.class)
public class OpServiceTest {

	@Test
	public void remotePageAnswersAKey() throws Exception {
		ServiceController<OpService> service = Robolectric.buildService(OpService.class).create();
		try {
			assertTrue(get("/remote").contains("/remoteKey?keycode="));
			assertEquals("success", get("/remoteKey?keycode=19"));

			Application app = RuntimeEnvironment.getApplication();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			Intent key = sent.get(sent.size() - 1);
			assertEquals("BDSERVICE_BROATCAST_KEYCODE", key.getAction());
			assertEquals("19", key.getStringExtra("keyCode"));
			assertEquals(app.getPackageName(), key.getPackage());

			// The app receives the key and presses it on the screen in front: Back closes it.
			Activity factory = Robolectric.buildActivity(FactoryModeActivity.class).setup().get();
			get("/remoteKey?keycode=4");
			assertTrue(Idle.idleUntil(factory::isFinishing));

			// The page's script: jQuery, put into the assets by the build.
			assertTrue(get("/js/jquery-2.1.4.min.js").contains("jQuery v2.1.4"));
		} finally {
			// OpService has no onDestroy; its server is stopped here so the port is free again.
			java.lang.reflect.Field server = OpService.class.getDeclaredField("server");
			server.setAccessible(true);
			((OpService.StreamingServer) server.get(service.get())).stop();
		}
	}

	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:9456" + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			assertEquals(200, c.getResponseCode());
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}
}
