package com.normedex.ezscript.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.normedex.home.LiTVHomeActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Idle;
import testsupport.ShadowInputDispatcher;

/** A key script sent to the service (extra scriptList) runs line by line: key, toast, link, stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInputDispatcher.class)
public class EzScriptServiceTest {

	@Test
	public void scriptPressesAKeyShowsItsToastAndOpensTheTitle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The home's exit dialog is open (BACK), out of touch mode as on a box: the script's OK acts on it.
		new Instrumentation().setInTouchMode(false);
		Activity home = Robolectric.buildActivity(LiTVHomeActivityV2.class).setup().get();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());

		String title = "vodapp://tv.example/app/tv?view=detail&content_type=movie&content_id=movie-0001";
		Intent start = new Intent(app, EzScriptService.class).putStringArrayListExtra("scriptList", new ArrayList<>(Arrays.asList(
				"[variable]", "var1=2", "[script]", "keypress(23)", "toast(script running)", "uri(" + title + ")", "stop")));
		Robolectric.buildService(EzScriptService.class, start).create().startCommand(0, 1);

		// The title opens (the home's start-up may open screens of its own before it).
		List<Uri> opened = new ArrayList<>();
		assertTrue(Idle.idleUntil(() -> {
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
				opened.add(next.getData());
			}
			return opened.contains(Uri.parse(title)) && ShadowToast.getTextOfLatestToast() != null;
		}));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("23", sent.get(sent.size() - 1).getStringExtra("keyCode"));
		// 確認離開, the dialog's focused button: the dialog closes and the home with it.
		assertTrue(Idle.idleUntil(() -> !exit.isShowing() && home.isFinishing()));
		assertEquals("script running", ShadowToast.getTextOfLatestToast());
	}

	/** A condition compares numbers as numbers: 9 is below 10. */
	@Test
	public void aConditionComparesNumbersByValue() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = new Intent(app, EzScriptService.class).putStringArrayListExtra("scriptList", new ArrayList<>(Arrays.asList(
				"[variable]", "var1=9", "[script]", "if(var1<10)", "toast(below)", "else", "toast(not below)", "end if", "stop")));
		Robolectric.buildService(EzScriptService.class, start).create().startCommand(0, 1);

		assertTrue(Idle.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("below", ShadowToast.getTextOfLatestToast());
	}
}
