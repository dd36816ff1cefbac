package com.js.litv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.press;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** The two mini-games. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	/** Game1: Left says the sum is right, Right says it is wrong; a right answer scores, a wrong one ends the game. */
	@Test
	public void additionGameScoresRightAnswersAndEndsOnAWrongOne() {
		Activity game = Robolectric.buildActivity(Game1.class).setup().get();
		TextView now = game.findViewById(R.id.txt_now);

		press(game, questionIsTrue(game) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("1", now.getText().toString());

		press(game, questionIsTrue(game) ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
		Dialog over = ShadowDialog.getLatestDialog();
		assertTrue(over.isShowing());
	}

	/** Game2: a lane's button drops a button in that lane; tapped over the green bar it scores, elsewhere it ends the game. */
	@Test
	public void droppedButtonScoresOverTheBarAndEndsTheGameElsewhere() {
		Activity game = Robolectric.buildActivity(Game2.class).setup().get();
		ViewGroup base = game.findViewById(R.id.base_layout);
		View green = game.findViewById(R.id.img_green);
		int before = base.getChildCount();

		// Frames come with the clock, so the button is still falling when it is tapped.
		ShadowChoreographer.setPaused(true);
		game.findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		View dropped = base.getChildAt(before);
		assertEquals(game.findViewById(R.id.btn_template2).getLeft(), dropped.getLeft());
		dropped.setTranslationY(green.getTop() + green.getHeight() / 2f);
		dropped.performClick();
		assertEquals("1", ((TextView) game.findViewById(R.id.txt_msg)).getText().toString());
		assertEquals(before, base.getChildCount());

		game.findViewById(R.id.button1).performClick();
		base.getChildAt(before).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before, base.getChildCount());
	}

	/** Game2: after a game over, Start and # begin a new game, and a miss in it ends it again. */
	@Test
	public void aNewGameAfterAGameOverEndsAgainOnAMiss() {
		Activity game = Robolectric.buildActivity(Game2.class).setup().get();
		ViewGroup base = game.findViewById(R.id.base_layout);
		int before = base.getChildCount();
		game.findViewById(R.id.button1).performClick();
		base.getChildAt(before).performClick();
		Dialog over = ShadowDialog.getLatestDialog();
		ArrayList<View> start = new ArrayList<>();
		over.getWindow().getDecorView().findViewsWithText(start, "Start", View.FIND_VIEWS_WITH_TEXT);
		start.get(0).performClick();

		press(game, KeyEvent.KEYCODE_POUND);
		game.findViewById(R.id.button1).performClick();
		base.getChildAt(before).performClick();
		assertTrue(ShadowDialog.getLatestDialog() != over && ShadowDialog.getLatestDialog().isShowing());
	}

	private static boolean questionIsTrue(Activity game) {
		// "a + b\n=c"
		String[] q = ((TextView) game.findViewById(R.id.txt_q)).getText().toString().split("[+=\\n]");
		return Integer.parseInt(q[0].trim()) + Integer.parseInt(q[1].trim()) == Integer.parseInt(q[q.length - 1].trim());
	}
}
