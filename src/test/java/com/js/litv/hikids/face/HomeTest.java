package com.js.litv.hikids.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idleUntil;
import static testsupport.Idle.waitFor;
import static testsupport.Views.inWindow;
import static testsupport.Views.press;
import static testsupport.Views.shownTexts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.js.litv.hikids.model.PlayList;
import com.js.litv.hikids.service.DownloadJSONService;
import com.js.litv.home.R;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.application.ApplicationHome;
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
import java.util.Arrays;
import java.util.List;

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

	private static List<String> shown(Activity activity) {
		return shownTexts(activity.getWindow().getDecorView(), new ArrayList<>());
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
		waitFor(login::isFinishing);
		return login;
	}

	/** Logged in with the kids package and the menu downloaded, InitHome opens Home, which has checked the account's access. */
	private static Home paidHome() throws Exception {
		StandIn.grantPackage("A1001", "PKG_HIKIDS");
		Home home = enterHome("0900000001", "stubpass01").get();
		waitFor(() -> ((ApplicationHome) RuntimeEnvironment.getApplication()).hasAccess);
		return home;
	}

	/** OK on the focused category's first content: the player it starts. */
	private static VideoDisplayNew play(Activity menu) throws InterruptedException {
		press(menu, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(menu, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent play = started(menu, VideoDisplayNew.class);
		assertNotNull("a content plays", play);
		return Robolectric.buildActivity(VideoDisplayNew.class, play).setup().get();
	}

	/** Home shows the stand-in's categories; the menu and the contents with their titles fit the window; a slot the week leaves empty hides its title. */
	@Test
	public void homeShowsTheCategories() throws Exception {
		Home home = paidHome();
		assertTrue("categories", shown(home).containsAll(Arrays.asList("卡通", "每週故事")));
		assertTrue(inWindow(home.findViewById(R.id.home_menu_0)) && inWindow(home.findViewById(R.id.home_content_unfocus_title_1)));
		assertEquals("購買專區", ((TextView) home.findViewById(R.id.home_blue_btn)).getText().toString());
		press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		TextView first = home.findViewById(R.id.home_content_unfocus_title_0);
		waitFor(() -> first.getText().toString().equals("Story of the Moon"));
		assertFalse("one story this week", home.findViewById(R.id.home_content_unfocus_title_1).isShown());
	}

	/** A content plays; the total time, read once the stream is prepared, is the stream's length; title, clock and progress fit the window. */
	@Test
	public void aContentPlays() throws Exception {
		VideoDisplayNew video = play(paidHome());
		waitFor(((MultiPlayer) video.findViewById(R.id.multi_player))::isPlaying);
		TextView total = video.findViewById(R.id.video_display_tv_durration);
		waitFor(() -> total.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d") && !total.getText().toString().equals("00:00:00"));
		assertTrue("title, clock and progress in the window", inWindow(video.findViewById(R.id.video_display_tv_subject_title))
				&& inWindow(video.findViewById(R.id.video_display_tv_time)) && inWindow(video.findViewById(R.id.video_display_progress_bar)));
	}

	@Test
	public void theArrowsSeek() throws Exception {
		VideoDisplayNew video = play(paidHome());
		MultiPlayer player = video.findViewById(R.id.multi_player);
		waitFor(player::isPlaying);
		press(video, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue("→ seeks forward", player.getSpeed() > 1);
		press(video, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue("← seeks back", player.getSpeed() < 0);
	}

	/** 動物卡通 has a sub-level: OK opens it in a nested Home, whose first category plays. */
	@Test
	public void aSubMenuOpensAndItsCategoryPlays() throws Exception {
		Home home = paidHome();
		press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent subMenu = started(home, Home.class);
		assertNotNull("the sub-menu opens", subMenu);
		Home sub = Robolectric.buildActivity(Home.class, subMenu).setup().get();
		assertTrue("its categories", shown(sub).containsAll(Arrays.asList("小貓", "小狗")));
		press(sub, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(sub, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent subPlay = started(sub, VideoDisplayNew.class);
		assertNotNull("the sub-menu's category plays", subPlay);
		assertEquals("Kitten Tales 1", ((PlayList) subPlay.getSerializableExtra("play_list")).getItems().get(0).getTitle());
	}

	/** Played from the top menu, 動物卡通's 小貓 plays its whole list: played to its end, the next one plays. */
	@Test
	public void aListPlaysOnToItsNextItem() throws Exception {
		Home home = paidHome();
		press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		TextView title = play(home).findViewById(R.id.video_display_tv_subject_title);
		assertEquals("Kitten Tales 1", title.getText().toString());
		waitFor(() -> title.getText().toString().equals("Kitten Tales 2"));
	}

	/** An account without the kids package: play and the blue key open the purchase centre on the kids package. */
	@Test
	public void withoutTheKidsPackagePlayAndBlueOpenThePurchaseCentre() throws Exception {
		Home home = enterHome("0900000002", "stubpass02").get();
		TextView due = home.findViewById(R.id.home_due_date);
		waitFor(() -> due.getText().toString().endsWith("尚未購買"));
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
		waitFor(() -> due.getText().toString().endsWith("尚未登入"));
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		logIn(started(home, LoginControllerActivity.class), "0900000002", "stubpass02");
		controller.pause().resume();
		assertTrue("Home reads the account's access", idleUntil(() -> due.getText().toString().endsWith("尚未購買")));
	}
}
