package com.js.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.waitFor;
import static testsupport.SignIn.menuEntry;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.settings.SettingActivity;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.view.ParentalEditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config2.PuidHandler;
import app.session2.AccountHolder;
import testsupport.Device;
import testsupport.SignIn;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", instrumentedPackages = "com.js.parent") // own sandbox: InitHandler and the SSE login keep no state from other tests
public class ParentActivityTest {

	private SettingActivity settings;
	private ParentActivity activity;
	private String id;

	@BeforeClass
	public static void up() {
		StandIn.start();
	}

	@AfterClass
	public static void down() {
		StandIn.stop();
	}

	/** Signed in by the settings' password form, the parental screen opens. */
	@Before
	public void signedIn() throws Exception {
		Device.online(RuntimeEnvironment.getApplication());
		// A fresh start-up check (config, puid), signed out, as at the program's start, whatever ran before in this JVM.
		Device.newProcess();
		AccountHolder.getInstance().setAccount(null);
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		menuEntry(settings, "帳號").requestFocus();
		waitFor(() -> !new PuidHandler(settings).getLocalPuid().isEmpty());
		SignIn.onSettings(settings, "0900000001", "stubpass01");
		id = settings.account.getAccountId();
		activity = Robolectric.buildActivity(ParentActivity.class).setup().get();
	}

	private void submit(String code) {
		View panel = activity.findViewById(R.id.pass_code);
		((ParentalEditText) panel.findViewById(R.id.button001)).setText(code);
		panel.findViewById(R.id.pass_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A mismatched retype is refused; retyped to match, the 6-digit PIN is stored, so 設定's 家長控制 then asks for it. */
	@Test
	public void aPinIsSetOnAMatchingRetype() throws Exception {
		TextView title = activity.findViewById(R.id.pass_code).findViewById(R.id.textView2);
		submit("123456");
		assertEquals(activity.getString(R.string.set_pass_str6), title.getText().toString());
		submit("654321");
		assertEquals(activity.getString(R.string.set_pass_str7), title.getText().toString());
		submit("123456");
		// Accepted once the server has stored it.
		View accepted = activity.findViewById(R.id.pass_code_right);
		waitFor(() -> accepted.getVisibility() == View.VISIBLE);
		menuEntry(settings, "家長控制").requestFocus();
		TextView button = settings.findViewById(R.id.parent_button);
		waitFor(() -> button.getText().toString().equals(settings.getString(R.string.set_button_str8)));
	}

	@Test
	public void theRatingIsStored() {
		activity.findViewById(R.id.rBtn_rating_12).performClick();
		assertEquals(12, ParentalControlHandler.getInstance().getRatingAge(id));
	}

	/** Reopened, the filter shows the boxes saved: all but 色情. */
	@Test
	public void theContentFilterIsStoredAndShownAgain() {
		activity.findViewById(R.id.radio_adult).performClick();
		ParentActivity reopened = Robolectric.buildActivity(ParentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		int[] boxes = {R.id.radio_adult, R.id.radio_violet, R.id.radio_dirty, R.id.radio_horro};
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(i > 0, ((CheckBox) reopened.findViewById(boxes[i])).isChecked());
		}
	}

	@Test
	public void theCreditsRestrictionIsStored() {
		activity.findViewById(R.id.radio0).performClick();
		activity.findViewById(R.id.set_credits_btn).performClick();
		assertTrue(ParentalControlHandler.getInstance().getCreditsRestrict(id));
		activity.findViewById(R.id.radio1).performClick();
		activity.findViewById(R.id.set_credits_btn).performClick();
		assertFalse(ParentalControlHandler.getInstance().getCreditsRestrict(id));
	}
}
