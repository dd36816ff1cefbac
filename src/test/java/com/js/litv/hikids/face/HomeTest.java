package com.js.litv.hikids.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idleUntil;
import static testsupport.Views.inWindow;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.js.litv.hikids.model.PlayList;
import com.js.litv.hikids.service.DownloadJSONService;
import com.js.litv.home.R;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.lib.player.MultiPlayer;
import com.normedex.login.LoginControllerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import testsupport.Device;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

	/** The next activity of that class the app starts. */
	private static Intent started(Activity activity, Class<?> target) throws InterruptedException {
		Intent[] found = new Intent[1];
		idleUntil(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; )
				if (i.getComponent().getClassName().equals(target.getName())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** InitHome with the menu downloaded, its login answered (logged in, or left with BACK when mobile is null), then Home. */
	private static ActivityController<Home> enterHome(String mobile, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.online(app);
		InitHome init = Robolectric.buildActivity(InitHome.class).setup().get();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadJSONService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownloadJSONService.class, download).create().startCommand(0, 1);

		Intent loginIntent = shadowOf(init).getNextStartedActivity();
		Activity login = logIn(loginIntent, mobile, password);
		shadowOf(init).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		Intent home = started(init, Home.class);
		assertNotNull("Home started", home);
		return Robolectric.buildActivity(Home.class, home).setup();
	}

	/** The login the intent opens, answered: logged in, or left with BACK when mobile is null. */
	private static Activity logIn(Intent loginIntent, String mobile, String password) throws Exception {
		Activity login = Robolectric.buildActivity(LoginControllerActivity.class, loginIntent).setup().get();
		if (mobile == null) {
			press(login, KeyEvent.KEYCODE_BACK);
		} else {
			((EditText) login.findViewById(R.id.accountInput)).setText(mobile);
			((EditText) login.findViewById(R.id.passwordInput)).setText(password);
			login.findViewById(R.id.loginButton).performClick();
		}
		assertTrue("login answered", idleUntil(login::isFinishing));
		return login;
	}

	/** Logged in and the menu downloaded, InitHome opens Home with the stand-in's categories; a content plays and →/← seek; a sub-menu opens and plays; a list played to an item's end plays the next. */
	@Test
	public void homeShowsCategoriesAndAContentPlaysAndSeeks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIn.grantPackage("A1001", "PKG_HIKIDS");
		Home home = enterHome("0900000001", "stubpass01").get();
		// The account's access to the kids package, checked when the screen shows.
		assertTrue(idleUntil(() -> ((com.normedex.application.ApplicationHome) app).hasAccess));
		assertTrue("categories", shows(home, "卡通") && shows(home, "每週故事"));
		// The menu and the contents with their titles fit the window; a slot the week leaves empty hides its title.
		assertTrue(inWindow(home.findViewById(R.id.home_menu_0)) && inWindow(home.findViewById(R.id.home_content_unfocus_title_1)));
		assertEquals("購買專區", ((TextView) home.findViewById(R.id.home_blue_btn)).getText().toString());
		press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		TextView first = home.findViewById(R.id.home_content_unfocus_title_0);
		assertTrue(idleUntil(() -> first.getText().toString().equals("Story of the Moon")));
		assertTrue("one story this week", !home.findViewById(R.id.home_content_unfocus_title_1).isShown());
		press(home, KeyEvent.KEYCODE_DPAD_UP);

		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent play = started(home, VideoDisplayNew.class);
		assertNotNull("a content plays", play);
		VideoDisplayNew video = Robolectric.buildActivity(VideoDisplayNew.class, play).setup().get();
		MultiPlayer player = video.findViewById(R.id.multi_player);
		assertTrue("playing", idleUntil(player::isPlaying));
		// The total time, read once the stream is prepared, is the stream's length.
		TextView total = video.findViewById(R.id.video_display_tv_durration);
		assertTrue("total time shown", idleUntil(() -> total.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d") && !total.getText().toString().equals("00:00:00")));
		assertTrue("title, clock and progress in the window", inWindow(video.findViewById(R.id.video_display_tv_subject_title))
				&& inWindow(video.findViewById(R.id.video_display_tv_time)) && inWindow(video.findViewById(R.id.video_display_progress_bar)));
		press(video, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue("→ seeks forward", player.getSpeed() > 1);
		press(video, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue("← seeks back", player.getSpeed() < 0);

		// 動物卡通 has a sub-level: OK opens it in a nested Home, whose first category plays.
		press(home, KeyEvent.KEYCODE_BACK);
		press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent subMenu = started(home, Home.class);
		assertNotNull("the sub-menu opens", subMenu);
		Home sub = Robolectric.buildActivity(Home.class, subMenu).setup().get();
		assertTrue("its categories", shows(sub, "小貓") && shows(sub, "小狗"));
		press(sub, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(sub, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent subPlay = started(sub, VideoDisplayNew.class);
		assertNotNull("the sub-menu's category plays", subPlay);
		assertEquals("Kitten Tales 1", ((PlayList) subPlay.getSerializableExtra("play_list")).getItems().get(0).getTitle());

		// Played from the top menu, 動物卡通's 小貓 plays its whole list: played to its end, the next one plays.
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		VideoDisplayNew list = Robolectric.buildActivity(VideoDisplayNew.class, started(home, VideoDisplayNew.class)).setup().get();
		TextView title = list.findViewById(R.id.video_display_tv_subject_title);
		assertEquals("Kitten Tales 1", title.getText().toString());
		assertTrue("the next plays", idleUntil(() -> title.getText().toString().equals("Kitten Tales 2")));
	}

	/** An account without the kids package: play and the blue key open the purchase centre on the kids package. */
	@Test
	public void withoutTheKidsPackagePlayAndBlueOpenThePurchaseCentre() throws Exception {
		Home home = enterHome("0900000002", "stubpass02").get();
		TextView due = home.findViewById(R.id.home_due_date);
		assertTrue("not bought", idleUntil(() -> due.getText().toString().endsWith("尚未購買")));
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent purchase = started(home, PurchaseActivity.class);
		assertNotNull("play opens the purchase centre", purchase);
		assertEquals("KIDS", purchase.getStringExtra("groupId"));
		press(home, KeyEvent.KEYCODE_PROG_BLUE);
		purchase = started(home, PurchaseActivity.class);
		assertNotNull("blue opens the purchase centre", purchase);
		assertEquals("KIDS", purchase.getStringExtra("groupId"));
	}

	/** BACK at the kids login enters Home as logged out; OK on a content opens the login, and once logged in there Home reads the account's access. */
	@Test
	public void backAtTheLoginEntersHomeLoggedOutAndALoginFromHomeCounts() throws Exception {
		ActivityController<Home> controller = enterHome(null, null);
		Home home = controller.get();
		TextView due = home.findViewById(R.id.home_due_date);
		assertTrue(idleUntil(() -> due.getText().toString().endsWith("尚未登入")));
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		logIn(started(home, LoginControllerActivity.class), "0900000002", "stubpass02");
		controller.pause().resume();
		assertTrue("not bought", idleUntil(() -> due.getText().toString().endsWith("尚未購買")));
		press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("KIDS", started(home, PurchaseActivity.class).getStringExtra("groupId"));
	}
}
