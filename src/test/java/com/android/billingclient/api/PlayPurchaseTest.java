package com.android.billingclient.api;

import static org.junit.Assert.assertTrue;
import static testsupport.Idle.waitFor;

import com.js.litv.purchase.data.ServiceHandler;
import com.js.litv.purchase.face.PurchaseActivityTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import testsupport.SignIn;
import testsupport.StandIn;
import testsupport.Views;

/** The Play purchase path of the purchase centre, with the billing stand-in stocked by this test. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayPurchaseTest {

	private static final String SKU = "stub.movies.monthly";

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandIn.stop();
	}

	@After
	public void emptyStore() {
		BillingClient.offeredForTest.clear();
		BillingClient.ownedForTest.clear();
		BillingClient.grantedForTest = null;
	}

	@Test
	public void aPaidPurchaseWithoutTheStoresSignatureIsRefused() throws Exception {
		BillingClient.offeredForTest.add(new SkuDetails("{\"productId\":\"" + SKU + "\",\"type\":\"subs\"}"));
		BillingClient.grantedForTest = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + SKU + "\",\"purchaseToken\":\"t1\","
				+ "\"purchaseState\":0,\"acknowledged\":false}", "bm90IHNpZ25lZA==");
		buy();
		waitFor(() -> Views.dialogTexts().contains("不合法的購買狀態"));
	}

	@Test
	public void anUnpaidFlowEndsCancelled() throws Exception {
		BillingClient.offeredForTest.add(new SkuDetails("{\"productId\":\"" + SKU + "\",\"type\":\"subs\"}"));
		buy();
		waitFor(() -> Views.dialogTexts().contains("已取消購買"));
		assertTrue(BillingClient.ownedForTest.isEmpty());
	}

	private static void buy() throws Exception {
		SignIn.atStart("0900000002", "stubpass02");
		PurchaseActivityTest.open("BUY");
		ServiceHandler.getInstance().showGoogleIabView(SKU, "subs");
	}
}
