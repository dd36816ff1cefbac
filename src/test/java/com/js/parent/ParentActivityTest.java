package com.js.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idleUntil;

import android.os.Looper;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.settings.SettingActivity;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.data.parentalcontrol.HasKey;
import com.normedex.lib.view.ParentalEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import app.config2.DataObject;
import app.callback2.InitHandler;
import app.config2.PuidHandler;
import app.error.ServiceError;
import testsupport.Device;
import testsupport.SignIn;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", instrumentedPackages = "com.js.parent") // own sandbox: InitHandler and the SSE login keep no state from other tests
public class ParentActivityTest {

	@BeforeClass
	public static void up() {
		StandIn.start();
	}

	@AfterClass
	public static void down() {
		StandIn.stop();
	}

	private static void submit(ParentActivity activity, String code) {
		android.view.View panel = activity.findViewById(R.id.pass_code);
		((ParentalEditText) panel.findViewById(R.id.button001)).setText(code);
		panel.findViewById(R.id.pass_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signed in by the settings' password form: a mismatched retype is refused, a matching 6-digit PIN is set; rating, filter and credits stored. */
	@Test
	public void pinRatingFilterAndCredits() throws Exception {
		Device.online(RuntimeEnvironment.getApplication());
		// A fresh start-up check (config, puid) as at the program's start, whatever ran before in this JVM.
		InitHandler.getInstance().resetLastCheckTime();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		java.util.ArrayList<android.view.View> entry = new java.util.ArrayList<>();
		settings.findViewById(R.id.view_main_menu).findViewsWithText(entry, "帳號", android.view.View.FIND_VIEWS_WITH_TEXT);
		entry.get(0).requestFocus();
		assertTrue(idleUntil(() -> !new PuidHandler(settings).getLocalPuid().isEmpty()));
		SignIn.onSettings(settings, "0900000001", "stubpass01");
		String id = settings.account.getAccountId();

		ParentActivity activity = Robolectric.buildActivity(ParentActivity.class).setup().get();
		TextView title = activity.findViewById(R.id.pass_code).findViewById(R.id.textView2);
		submit(activity, "123456");
		assertEquals(activity.getString(R.string.set_pass_str6), title.getText().toString());
		submit(activity, "654321");
		assertEquals(activity.getString(R.string.set_pass_str7), title.getText().toString());
		submit(activity, "123456");
		submit(activity, "123456");
		AtomicReference<Boolean> hasKey = new AtomicReference<>();
		ParentalControlHandler.getInstance().hasKey(id, new DataCallback() {
			@Override
			public void Success(DataObject data) {
				hasKey.set(((HasKey) data).result);
			}

			@Override
			public void Fail(ServiceError error) {
				hasKey.set(false);
			}
		});
		assertTrue(idleUntil(() -> hasKey.get() != null));
		assertTrue("PIN stored at the stand-in", hasKey.get());

		activity.findViewById(R.id.rBtn_rating_12).performClick();
		assertEquals(12, ParentalControlHandler.getInstance().getRatingAge(id));
		activity.findViewById(R.id.radio_adult).performClick();
		assertTrue(ParentalControlHandler.getInstance().getContentFilter(id).size() > 0);
		// Reopened, the filter shows the boxes saved: all but 色情.
		ParentActivity reopened = Robolectric.buildActivity(ParentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[false, true, true, true]", java.util.Arrays.toString(new boolean[] {
				((android.widget.CheckBox) reopened.findViewById(R.id.radio_adult)).isChecked(), ((android.widget.CheckBox) reopened.findViewById(R.id.radio_violet)).isChecked(),
				((android.widget.CheckBox) reopened.findViewById(R.id.radio_dirty)).isChecked(), ((android.widget.CheckBox) reopened.findViewById(R.id.radio_horro)).isChecked()}));
		activity.findViewById(R.id.radio0).performClick();
		activity.findViewById(R.id.set_credits_btn).performClick();
		assertTrue(ParentalControlHandler.getInstance().getCreditsRestrict(id));
		activity.findViewById(R.id.radio1).performClick();
		activity.findViewById(R.id.set_credits_btn).performClick();
		assertFalse(ParentalControlHandler.getInstance().getCreditsRestrict(id));
	}
}
