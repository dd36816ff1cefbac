package com.js.litv.hikids.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idleUntil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.js.litv.hikids.service.DownloadJSONService;
import com.js.litv.home.R;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.login.LoginControllerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import testsupport.Device;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class HomeTest {

	@BeforeClass
	public static void up() {
		StandIn.start();
	}

	@AfterClass
	public static void down() {
		StandIn.stop();
	}

	private static void press(Activity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shows(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** Logged in and the menu downloaded, InitHome opens Home with the stand-in's categories; this week's story plays to its end, the next one plays, and →/← seek. */
	@Test
	public void homeShowsCategoriesAndAContentPlaysAndSeeks() throws Exception {
		// The account holds the kids package.
		StandIn.grantPackage("A1001", "PKG_HIKIDS");
		Application app = RuntimeEnvironment.getApplication();
		Device.online(app);
		InitHome init = Robolectric.buildActivity(InitHome.class).setup().get();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadJSONService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownloadJSONService.class, download).create().startCommand(0, 1);

		Intent loginIntent = shadowOf(init).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(LoginControllerActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.accountInput)).setText("0900000001");
		((EditText) login.findViewById(R.id.passwordInput)).setText("stubpass01");
		login.findViewById(R.id.loginButton).performClick();
		assertTrue("logged in", idleUntil(login::isFinishing));
		shadowOf(init).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		Intent[] started = new Intent[1];
		assertTrue("Home started", idleUntil(() -> started[0] != null || (started[0] = shadowOf(init).getNextStartedActivity()) != null));
		assertEquals(Home.class.getName(), started[0].getComponent().getClassName());
		Home home = Robolectric.buildActivity(Home.class, started[0]).setup().get();
		// The account's access to the kids package, checked when the screen shows.
		assertTrue(idleUntil(() -> ((com.normedex.application.ApplicationHome) app).hasAccess));
		assertTrue("categories", shows(home, "卡通") && shows(home, "每週故事"));

		// 每週故事: this week's stories play one after another.
		press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertNotNull("a content plays", play);
		assertEquals(VideoDisplayNew.class.getName(), play.getComponent().getClassName());
		VideoDisplayNew video = Robolectric.buildActivity(VideoDisplayNew.class, play).setup().get();
		MultiPlayer player = video.findViewById(R.id.multi_player);
		assertTrue("playing", idleUntil(player::isPlaying));
		// The total time, read once the stream is prepared, is the stream's length.
		TextView total = video.findViewById(R.id.video_display_tv_durration);
		assertTrue("total time shown", idleUntil(() -> total.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d") && !total.getText().toString().equals("00:00:00")));
		// Played to its end, the week's next story plays.
		TextView title = video.findViewById(R.id.video_display_tv_subject_title);
		assertEquals("Story of the Moon", title.getText().toString());
		assertTrue("next story", idleUntil(() -> title.getText().toString().equals("Story of the Wind")));
		assertTrue("playing the next", idleUntil(player::isPlaying));
		press(video, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue("→ seeks forward", player.getSpeed() > 1);
		press(video, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue("← seeks back", player.getSpeed() < 0);
	}
}
