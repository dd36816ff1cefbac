package com.normedex.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.press;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res3.PrimaryResIds;
import app.res3.RatingCodes;

/** The help pager: arrows page through its two images and stop at the ends; Center closes it. */
@RunWith(RobolectricTestRunner.class)
public class SwHelperActivityTest {

	@Test
	public void arrowsPageAndCenterCloses() {
		Activity helper = Robolectric.buildActivity(SwHelperActivity.class).setup().get();
		ImageView poster = helper.findViewById(PrimaryResIds.primaryResId);
		assertEquals(RatingCodes.modernStep1, shown(poster));

		press(helper, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(RatingCodes.modernStep2, shown(poster));
		press(helper, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(RatingCodes.modernStep2, shown(poster));
		press(helper, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(RatingCodes.modernStep1, shown(poster));

		press(helper, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(helper.isFinishing());
	}

	private static int shown(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
