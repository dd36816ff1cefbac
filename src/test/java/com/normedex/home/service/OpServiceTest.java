package com.normedex.home.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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

/** The remote-control web server: its page, and a key pressed on it broadcast to the box. */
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
