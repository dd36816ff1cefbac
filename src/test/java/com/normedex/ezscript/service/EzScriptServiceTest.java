package com.normedex.ezscript.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Idle;

/** A key script sent to the service (extra scriptList) runs line by line: key, toast, link, stop. */
@RunWith(RobolectricTestRunner.class)
public class EzScriptServiceTest {

	@Test
	public void scriptPressesAKeyShowsItsToastAndOpensTheTitle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String title = "vodapp://tv.example/app/tv?view=detail&content_type=movie&content_id=movie-0001";
		Intent start = new Intent(app, EzScriptService.class).putStringArrayListExtra("scriptList", new ArrayList<>(Arrays.asList(
				"[variable]", "var1=2", "[script]", "keypress(19)", "toast(script running)", "uri(" + title + ")", "stop")));
		Robolectric.buildService(EzScriptService.class, start).create().startCommand(0, 1);

		assertTrue(Idle.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null && ShadowToast.getTextOfLatestToast() != null));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("19", sent.get(sent.size() - 1).getStringExtra("keyCode"));
		assertEquals("script running", ShadowToast.getTextOfLatestToast());
		assertEquals(Uri.parse(title), shadowOf(app).getNextStartedActivity().getData());
	}
}
