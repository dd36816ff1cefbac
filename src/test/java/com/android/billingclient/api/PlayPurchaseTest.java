package com.android.billingclient.api;

import static testsupport.Idle.idle;
import static testsupport.Idle.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;

import com.js.litv.home.R;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.home.FactoryModeActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;

import testsupport.Device;
import testsupport.SignIn;
import testsupport.StandIn;
import testsupport.Views;

/** The Play purchase path of the purchase centre, with the billing stand-in stocked by this test. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayPurchaseTest {

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandIn.stop();
	}

	/** The store emptied, and no project config of this test's kept for the tests that follow. */
	@After
	public void restore() throws Exception {
		BillingClient.offeredForTest.clear();
		Device.newProcess();
	}

	/**
	 * Factory mode's device env LTAGP02,8 (Play billing) holds from the app's next start; then the
	 * centre's card choice of 電影全餐 asks Play for its product, whose flow the store ends unpaid.
	 */
	@Test
	public void theCardChoiceInPlayModeBuysThroughPlay() throws Exception {
		BillingClient.offeredForTest.add(new SkuDetails("{\"productId\":\"stub.movies.monthly\",\"type\":\"subs\"}"));
		Activity factory = Robolectric.buildActivity(FactoryModeActivity.class).setup().get();
		((Spinner) factory.findViewById(R.id.spinner_right_04)).setSelection(2);
		idle(100);
		// Factory mode's BACK ends the process: the next start reads the project config afresh.
		Device.newProcess();
		SignIn.atStart("0900000002", "stubpass02");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class);
		PurchaseActivity centre = Robolectric.buildActivity(PurchaseActivity.class, intent.putExtra("EXTRA_KEY_PURCHASE_PAGE", "BUY")).setup().get();
		waitFor(() -> Views.shownTexts(centre.getWindow().getDecorView(), new ArrayList<>()).contains("電影全餐"));
		for (int i = 0; i < 4; i++) {
			Views.press(centre, KeyEvent.KEYCODE_DPAD_CENTER);
			idle(1000);
		}
		waitFor(() -> Views.dialogTexts().contains("已取消購買"));
	}
}
