package com.js.litv.freevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idleUntil;
import static testsupport.Views.inWindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.normedex.lib.player.MultiPlayer;
import com.normedex.lib.vod.view.FreeVideoBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import testsupport.Device;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FreeVideoTest {

	@BeforeClass
	public static void up() {
		StandIn.start();
	}

	@AfterClass
	public static void down() {
		StandIn.stop();
	}

	/** The focused box (a category or a content) of the screen, or null. */
	private static FreeVideoBox focusedBox(Activity activity) {
		View focused = activity.getWindow().getDecorView().findFocus();
		return focused instanceof FreeVideoBox && focused.getTag() != null ? (FreeVideoBox) focused : null;
	}

	private static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private static Intent next(Activity activity) throws InterruptedException {
		Intent[] started = new Intent[1];
		idleUntil(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Free video lists the stand-in's categories, a category lists its contents, and one plays, all by keys; paused, it shows its info. */
	@Test
	public void categoryContentsPlay() throws Exception {
		Device.online(RuntimeEnvironment.getApplication());
		FreeVideo freeVideo = Robolectric.buildActivity(FreeVideo.class).setup().get();
		assertTrue("a category has focus", idleUntil(() -> focusedBox(freeVideo) != null));
		press(freeVideo, KeyEvent.KEYCODE_DPAD_CENTER);

		Intent category = next(freeVideo);
		assertNotNull("a category opens", category);
		ActivityContent content = Robolectric.buildActivity(ActivityContent.class, category).setup().get();
		View list = content.findViewById(com.js.litv.home.R.id.free_video_content_view);
		View first = content.findViewById(com.js.litv.home.R.id.crazy_content_view_small_box_0);
		assertTrue("contents shown", idleUntil(() -> list.getVisibility() == View.VISIBLE && first.getTag() != null));
		press(content, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertNotNull("a content has focus", focusedBox(content));
		press(content, KeyEvent.KEYCODE_DPAD_CENTER);

		Intent play = next(content);
		assertEquals(NewPlayer.class.getName(), play.getComponent().getClassName());
		assertFalse(play.getBooleanExtra("isWidgetLaunch", true));
		NewPlayer player = Robolectric.buildActivity(NewPlayer.class, play).setup().get();
		MultiPlayer view = player.findViewById(com.js.litv.home.R.id.multi_player);
		assertTrue("plays", idleUntil(view::isPlaying));
		// Played to its end, the sub-category's next item starts.
		assertTrue("the next plays", idleUntil(() -> view.isPlaying() && view.getVideoPath().contains("/free-0004-a/")));
		// Paused, the info panel shows the title, the clock and the progress inside the window.
		press(player, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue("info panel", idleUntil(() -> inWindow(player.findViewById(com.js.litv.home.R.id.long_video_display_tv_subject_title))
				&& inWindow(player.findViewById(com.js.litv.home.R.id.long_video_time))
				&& inWindow(player.findViewById(com.js.litv.home.R.id.video_display_progress_bar))));
		// A stream whose playlist can't be read ends in the player's own error dialog, with ijkplayer's code.
		view.setVideoPath("https://stream.stub.example/hls/no-such-asset/index.m3u8");
		ArrayList<View> code = new ArrayList<>();
		assertTrue("error dialog", idleUntil(() -> {
			Dialog shown = ShadowDialog.getLatestDialog();
			if (shown != null && shown.isShowing()) {
				shown.getWindow().getDecorView().findViewsWithText(code, "錯誤代碼（-10000, 0）", View.FIND_VIEWS_WITH_TEXT);
			}
			return !code.isEmpty();
		}));
	}
}
