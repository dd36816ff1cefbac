package com.normedex.test.ad;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.js.litv.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import testsupport.BoxResources;
import testsupport.Idle;
import testsupport.StandIn;
import testsupport.Views;

/** The VAST example screen, logged out: its asset lookup fails and its buttons play the stand-in's test stream. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", shadows = BoxResources.class)
public class ActivityVastExampleTest {

	/** → then OK (native|ijk): the second player, ijk, reports the stream prepared in the screen's log. */
	@Test
	public void aButtonPlaysTheTestStream() throws Exception {
		StandIn.start();
		try {
			// A box: driven by a remote's keys, its windows are out of touch mode.
			ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode", ClassParameter.from(boolean.class, false));
			Activity vast = Robolectric.buildActivity(ActivityVastExample.class).setup().get();
			// The lookup's end enables the buttons and focuses the first.
			Idle.waitFor(() -> vast.findViewById(R.id.native_native).isFocused());
			Views.remote(vast, KeyEvent.KEYCODE_DPAD_RIGHT);
			Views.remote(vast, KeyEvent.KEYCODE_DPAD_CENTER);
			TextView log = vast.findViewById(R.id.log);
			Idle.waitFor(() -> log.getText().toString().contains("m2 onPrepared"));
		} finally {
			StandIn.stop();
		}
	}
}
