package com.normedex.test.ad;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.js.litv.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The VAST example screen opens with its two players, and its buttons and log stay on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ActivityVastExampleTest {

	@Test
	public void opensWithBothPlayersAndItsButtonsOnScreen() {
		Activity vast = Robolectric.buildActivity(ActivityVastExample.class).setup().get();
		View log = vast.findViewById(R.id.log), last = vast.findViewById(R.id.exo_exo);
		int height = vast.getWindow().getDecorView().getHeight();
		assertTrue(vast.findViewById(R.id.multi_player).getHeight() > 0);
		assertTrue(last.getRight() + ((View) last.getParent()).getLeft() <= vast.getWindow().getDecorView().getWidth());
		assertTrue(log.getBottom() <= height && log.getTop() < height);
	}
}
