package com.js.litv.purchase.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idle;
import static testsupport.Idle.waitFor;
import static testsupport.Views.dialogTexts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.vod.face.VodActivity;
import com.normedex.home.RedirectActivity;
import com.normedex.lib.view.PhoneVerifyDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import app.cable.purchase.NcdCablePurchaseHandler;
import app.purchase.content.ConsumptionRecordView;
import app.purchase.content.NumericVoucherView;
import app.purchase.content.PurchaseSettingView;
import testsupport.BoxResources;
import testsupport.SignIn;
import testsupport.StandIn;
import testsupport.Views;

/** The purchase centre against the back-end stand-in, with the config and login the app's start leaves behind. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PurchaseActivityTest {

	private static PurchaseActivity activity;

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandIn.stop();
	}

	/** The page extras no other test opens (AVAILABLE_SERVICE: the service tests; Coupon2: the voucher test; BUY: the package list). */
	@Test
	public void opensOnTheTabTheExtrasName() throws Exception {
		SignIn.atStart("0900000001", "stubpass01");
		String[] pages = {"PURCHASE_HISTORY", "Coupon", "Setting"};
		Class<?>[] shown = {ConsumptionRecordView.class, NumericVoucherView.class, PurchaseSettingView.class};
		for (int i = 0; i < pages.length; i++) {
			open(pages[i]);
			FrameLayout content = activity.findViewById(R.id.purcahse_area_content_view);
			assertEquals(pages[i], shown[i], content.getChildAt(0).getClass());
			activity.finish();
		}
	}

	@Test
	public void packageListShowsTheStandInsPackages() throws Exception {
		SignIn.atStart("0900000002", "stubpass02");
		open("BUY");
		waitFor(() -> texts().contains("電影全餐"));
		assertTrue(texts().containsAll(List.of("電影方案", "戲劇方案", "兒童方案")));
	}

	/** Tea House's second season (its package 戲劇館), through the detail's 購買專區: the centre opens on that package's group. */
	@Test
	public void aSeasonsPurchaseAreaOpensTheCentreOnItsPackageGroup() throws Exception {
		SignIn.atStart(null, null);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vodapp://tv.example/app/tv?view=vod&content_type=drama"));
		Activity redirect = Robolectric.buildActivity(RedirectActivity.class, link).setup().get();
		Activity vod = Robolectric.buildActivity(VodActivity.class, shadowOf(redirect).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(vod).contains("Tea House"));
		press(vod, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> texts(vod).contains("選擇集數"));
		// 選擇集數, its episodes, down past the first season's last one into the second's.
		press(vod, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> texts(vod).contains("Tea House 第二季"));
		// Back to the menu's 選擇集數, down to 購買專區.
		press(vod, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> shadowOf(vod).peekNextStartedActivityForResult() != null);
		start(shadowOf(vod).getNextStartedActivityForResult().intent);
		waitFor(() -> texts().contains("戲劇館"));
		assertFalse(texts().contains("電影全餐"));
	}

	@Test
	public void cardFormRefusesAShortCardNumberInPlace() throws Exception {
		SignIn.atStart("0900000002", "stubpass02");
		toCardForm();
		// The first group's PIN keypad: RIGHT from 確認 and LEFT from 取消 move along the bottom row.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		Dialog keypad = ShadowDialog.getLatestDialog();
		for (int code : new int[] {KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_DPAD_RIGHT}) {
			keypad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			keypad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		assertEquals("取消", ((TextView) keypad.getCurrentFocus()).getText().toString());
		keypad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals("確認", ((TextView) keypad.getCurrentFocus()).getText().toString());
		keypad.getCurrentFocus().performClick();
		assertEquals("4111", ((TextView) cardField(0)).getText().toString());
		fillCard("4111", "411");
		activity.findViewById(R.id.credit_card_pay_confirm_payment).performClick();
		idle(500);
		assertEquals("您有欄位尚未填寫，請檢查後再試", ShadowToast.getTextOfLatestToast());
		assertTrue(cardField(1).isFocused());
		assertTrue(texts().contains("卡號："));
	}

	@Test
	public void cardPurchaseEndsAsTheStandInAnswers() throws Exception {
		SignIn.atStart("0900000002", "stubpass02");
		toCardForm();
		fillCard("4111", "1111");
		activity.findViewById(id("credit_card_pay_buy_method_1")).performClick();
		activity.findViewById(R.id.credit_card_pay_confirm_payment).performClick();
		waitFor(() -> activity.findViewById(R.id.payment_confirm_payment_confirm) != null);
		activity.findViewById(R.id.payment_confirm_payment_confirm).performClick();
		waitFor(() -> dialogTexts().contains("BSM-00403"));
		assertTrue(dialogTexts().contains("信用卡資訊錯誤"));
	}

	/** 取消 on the card form asks in a dialog of the dialog's own height, not the screen's. */
	@Test
	public void cardFormsCancelAsksInADialogShorterThanTheScreen() throws Exception {
		SignIn.atStart("0900000002", "stubpass02");
		toCardForm();
		activity.findViewById(R.id.credit_card_pay_cancel_payment).performClick();
		idle(500);
		assertTrue(dialogTexts().contains("若您取消付款，方才輸入的將不會紀錄，請問是否確定取消付款？"));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(dialog.getHeight() > 0 && dialog.getHeight() < activity.getWindow().getDecorView().getHeight());
	}

	@Test
	public void promoCodeIsReachedByRemoteAndChecked() throws Exception {
		SignIn.atStart("0900000002", "stubpass02");
		toCardForm();
		for (int i = 0; i < 4; i++) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertTrue(activity.findViewById(R.id.credit_card_pay_confirm_payment).isFocused());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(activity.findViewById(R.id.check_box_promo_code).isFocused());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(activity.findViewById(R.id.credit_card_pay_card_promo_code).isFocused());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		View keypad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (char c : "STUB50".toCharArray()) {
			keypad.findViewWithTag(String.valueOf(c)).performClick();
		}
		keypad.findViewById(R.id.keypadSecondButton).performClick();
		waitFor(() -> texts().contains("\u2714折抵 NT$50"));
		assertTrue(texts().contains("149元 (原價：199元)"));
	}

	@Test
	public void aVoucherTypedOnTheKeypadAddsItsPackage() throws Exception {
		StandIn.addVoucher("TEST-VOUCHER-0001", "PKG_DRAMA");
		SignIn.atStart("0900000002", "stubpass02");
		open("Coupon2");
		redeem("TEST-VOUCHER-0001");
		waitFor(() -> texts().contains("戲劇館"));
	}

	@Test
	public void serviceAndHistoryShowTheAccountsData() throws Exception {
		StandIn.grantPackage("A1001", "PKG_MOVIES");
		StandIn.grantPackage("A1001", "PKG_HIKIDS");
		SignIn.atStart("0900000001", "stubpass01");
		open("AVAILABLE_SERVICE");
		waitFor(() -> texts().contains("兒童館"));
		assertTrue(texts().contains("電影全餐"));
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> texts().contains(LocalDate.now(ZoneId.of("Asia/Taipei")).toString()));
		assertTrue(texts().containsAll(List.of("電影全餐", "兒童館")));
		// The first record's detail: its 狀態 and 單價.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> texts().contains("狀態："));
		assertTrue(texts().containsAll(List.of("已購買", "NT$199")));
	}

	@Test
	public void loggedOutShowsTheLoginPrompt() throws Exception {
		SignIn.atStart(null, null);
		open("AVAILABLE_SERVICE");
		waitFor(() -> texts().contains("請先登入會員"));
	}

	/** The cable purchase's phone dialog: 確認 on a number short of its 10 digits asks for it and keeps the dialog and the digits. */
	@Test
	public void phoneDialogKeepsAShortNumberAndAsksForIt() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> given = new ArrayList<>();
		PhoneVerifyDialog dialog = new PhoneVerifyDialog(screen);
		dialog.setFirstButton("返回", (view, value) -> given.add("返回"));
		dialog.setSecondButton("確認", (view, value) -> given.add(value));
		dialog.show();
		((TextView) dialog.findViewById(R.id.phoneVerifyInput)).setText("0912");
		dialog.findViewById(R.id.phoneVerifySecondButton).performClick();
		assertTrue(dialog.isShowing());
		assertTrue(given.isEmpty());
		assertEquals("0912", dialog.getPhoneNumber());
		assertEquals("請輸入您的手機號碼", ((TextView) dialog.findViewById(R.id.phoneVerifyError)).getText().toString());
	}

	/** → on the phone dialog's buttons with the whole number typed, with nothing to their right, leaves the focus where it is. */
	@Test
	@Config(shadows = BoxResources.class)
	public void phoneDialogsRightWithNothingThereKeepsTheFocus() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		PhoneVerifyDialog dialog = new PhoneVerifyDialog(screen);
		dialog.setFirstButton("返回", (view, value) -> { });
		dialog.setSecondButton("確認", (view, value) -> { });
		dialog.show();
		((TextView) dialog.findViewById(R.id.phoneVerifyInput)).setText("0912345678");
		shadowOf(Looper.getMainLooper()).idle();
		View confirm = dialog.findViewById(R.id.phoneVerifySecondButton);
		assertTrue(confirm.requestFocus());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(confirm.isFocused());
	}

	/** The cable purchase's mobile number: its 確認 is the button that takes the number, so a short one is asked for again. */
	@Test
	public void cablePurchasesConfirmTakesTheMobileNumber() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		NcdCablePurchaseHandler.getInstance().setFree(true);
		NcdCablePurchaseHandler.getInstance().startPurchase(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.phoneVerifyInput)).setText("0912");
		TextView confirm = dialog.findViewById(R.id.phoneVerifySecondButton);
		assertEquals("確認", confirm.getText().toString());
		confirm.performClick();
		assertTrue(dialog.isShowing());
		assertEquals("請輸入您的手機號碼", ((TextView) dialog.findViewById(R.id.phoneVerifyError)).getText().toString());
	}

	private static PurchaseActivity open(String page) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class);
		intent.putExtra("EXTRA_KEY_PURCHASE_PAGE", page);
		return start(intent);
	}

	private static PurchaseActivity start(Intent intent) throws Exception {
		activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
		// The server check runs first; the purchase centre sets up when it answers.
		waitFor(() -> activity.purchaseMode != null);
		idle(1000);
		// The server check's system notice, if one came.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().dismiss();
		}
		return activity;
	}

	private static void toCardForm() throws Exception {
		open("BUY");
		waitFor(() -> texts().contains("電影全餐"));
		for (int i = 0; i < 4; i++) {
			key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		assertTrue(texts().contains("卡號："));
	}

	private static View cardField(int i) {
		return activity.findViewById(id("credit_card_pay_card_number_" + i));
	}

	private static int id(String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private static void fillCard(String group, String second) {
		((TextView) cardField(0)).setText(group);
		((TextView) cardField(1)).setText(second);
		((TextView) cardField(2)).setText(group);
		((TextView) cardField(3)).setText(group);
		((TextView) activity.findViewById(R.id.credit_card_pay_effective_month_0)).setText("12");
		((TextView) activity.findViewById(R.id.credit_card_pay_effective_year_0)).setText("30");
		((TextView) activity.findViewById(R.id.credit_card_pay_checksum_0)).setText("123");
	}

	/** Types the code on the on-screen keypad the input opens, confirms it there, then submits it. */
	private static void redeem(String code) throws Exception {
		activity.findViewById(id("purchase_enable_voucher_number_0")).performClick();
		View keypad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		keypad.findViewById(R.id.keypadClear).performClick();
		for (char c : code.toCharArray()) {
			keypad.findViewWithTag(String.valueOf(c)).performClick();
		}
		keypad.findViewById(R.id.keypadSecondButton).performClick();
		assertEquals(code, ((TextView) activity.findViewById(id("purchase_enable_voucher_number_0"))).getText().toString());
		activity.findViewById(R.id.purchase_enable_voucher_btn_input).performClick();
		waitFor(() -> !dialogTexts().isEmpty() || texts().contains("戲劇館"));
	}

	/** Through the window's input stages, as a remote's keys come: a key no view takes moves the focus. */
	private static void key(int code) throws Exception {
		Views.remote(activity, code);
		idle(1500);
	}

	private static List<String> texts() {
		return texts(activity);
	}

	private static List<String> texts(Activity screen) {
		return Views.shownTexts(screen.getWindow().getDecorView(), new ArrayList<>());
	}

	/** Remote keys on a screen, each given half a second. */
	private static void press(Activity screen, int... codes) throws Exception {
		for (int code : codes) {
			Views.press(screen, code);
			idle(500);
		}
	}
}
