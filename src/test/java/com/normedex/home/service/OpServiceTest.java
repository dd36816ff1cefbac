package com.normedex.home.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.js.litv.home.R;
import com.js.litv.vod.face.VodActivity;
import com.normedex.home.FactoryModeActivity;
import com.normedex.home.RedirectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import testsupport.Device;
import testsupport.Idle;
import testsupport.ShadowInputDispatcher;
import testsupport.StandIn;
import testsupport.Views;

/** The remote-control web server: its page and script, and the keys pressed on it acting as the box's remote keys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInputDispatcher.class)
public class OpServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<OpService> service;

	/** Factory mode → 遙控 starts the server, as the box does; the page's keys then move the focus and click. */
	@Test
	public void remotePageKeysMoveTheFocusAndClick() throws Exception {
		Activity factory = Robolectric.buildActivity(FactoryModeActivity.class).setup().get();
		View remote = factory.findViewById(R.id.btn_left_5);
		new Instrumentation().setInTouchMode(false);
		assertTrue(remote.requestFocus());
		remote.performClick();
		startServer();
		assertTrue(get("/remote").contains("/remoteKey?keycode="));
		// The page's script: jQuery, put into the assets by the build.
		assertTrue(get("/js/jquery-2.1.4.min.js").contains("jQuery v2.1.4"));

		assertEquals("success", get("/remoteKey?keycode=20"));
		assertTrue(Idle.idleUntil(() -> focused(factory) == R.id.btn_left_6));
		get("/remoteKey?keycode=20");
		assertTrue(Idle.idleUntil(() -> focused(factory) == R.id.btn_left_7));
		get("/remoteKey?keycode=23");
		assertTrue(Idle.idleUntil(() -> ShadowToast.getLatestToast() != null
				&& Views.texts(ShadowToast.getLatestToast().getView()).contains("start adbd")));
	}

	/** BACK from the page closes the start-up notice over a detail page first, then the detail page. */
	@Test
	public void remoteBackClosesTheNoticeThenTheDetailPage() throws Exception {
		StandIn.start();
		try {
			Device.online(app);
			Device.newProcess();
			Activity redirect = Robolectric.buildActivity(RedirectActivity.class, new Intent(Intent.ACTION_VIEW,
					Uri.parse("vodapp://tv.example/app/tv?view=detail&content_type=movie&content_id=movie-0001"))).setup().get();
			Activity vod = Robolectric.buildActivity(VodActivity.class, shadowOf(redirect).getNextStartedActivity()).setup().get();
			String summary = "Two friends cross the island by car.";
			assertTrue(Idle.idleUntil(() -> shown(vod).contains(summary) && notice() != null));
			startServer();

			get("/remoteKey?keycode=4");
			assertTrue(Idle.idleUntil(() -> notice() == null));
			assertTrue(shown(vod).contains(summary));
			// As a user, the second press waits for the page to settle: the grid's category load behind it
			// (due 400 ms after its menu took the focus) locks the keys until it ends.
			Idle.idle(500);
			View progress = vod.findViewById(R.id.progressBar);
			assertTrue(Idle.idleUntil(() -> progress.getVisibility() != View.VISIBLE));
			get("/remoteKey?keycode=4");
			assertTrue(Idle.idleUntil(() -> !shown(vod).contains(summary) && shown(vod).contains("Quiet Harbour")));
			assertFalse(vod.isFinishing());
		} finally {
			StandIn.stop();
		}
	}

	/** The service is left running (not destroyed); its server is stopped here so the port is free again. */
	@After
	public void stopServer() throws Exception {
		java.lang.reflect.Field server = OpService.class.getDeclaredField("server");
		server.setAccessible(true);
		if (service != null) {
			((OpService.StreamingServer) server.get(service.get())).stop();
		}
	}

	private void startServer() {
		service = Robolectric.buildService(OpService.class).create();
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

	private static int focused(Activity activity) {
		View focus = activity.getWindow().getDecorView().findFocus();
		return focus != null ? focus.getId() : View.NO_ID;
	}

	/** The start-up notice, while it is open. */
	private static Dialog notice() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && Views.shownTexts(dialog.getWindow().getDecorView(), new ArrayList<>()).contains("Welcome")) {
				return dialog;
			}
		}
		return null;
	}

	private static List<String> shown(Activity activity) {
		return Views.shownTexts(activity.getWindow().getDecorView(), new ArrayList<>());
	}
}
