package com.js.litv.purchase.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idle;
import static testsupport.Idle.waitFor;
import static testsupport.Views.dialogTexts;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.data.account.DoLogin;
import com.normedex.lib.data.callback.DataCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.config2.AccountServiceDataParser;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.intent.PurchaseIntents;
import app.purchase.content.ConsumptionRecordView;
import app.purchase.content.EnabledServiceView;
import app.purchase.content.KeyboardVoucherView;
import app.purchase.content.NumericVoucherView;
import app.purchase.content.PurchaseProgramView;
import app.purchase.content.PurchaseSettingView;
import testsupport.Device;
import testsupport.SignIn;
import testsupport.StandIn;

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

	@Test
	public void opensOnTheTabTheExtrasName() throws Exception {
		SignIn.atStart("0900000001", "stubpass01");
		String[] pages = {"AVAILABLE_SERVICE", "PURCHASE_HISTORY", "Coupon", "Coupon2", "Setting", "BUY"};
		Class<?>[] shown = {EnabledServiceView.class, ConsumptionRecordView.class, NumericVoucherView.class,
				KeyboardVoucherView.class, PurchaseSettingView.class, PurchaseProgramView.class};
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

	@Test
	public void vodAndChannelEntriesOpenThePackageOffer() throws Exception {
		SignIn.atStart("0900000002", "stubpass02");
		// A drama title's 購買專區: the centre opens on its category's group; OK, OK opens the package's offer.
		openFrom(caller -> PurchaseIntents.startPurchase(caller, "Tea House", "drama-s2", "drama", "P", "DRAMA", false));
		waitFor(() -> texts().contains("戲劇館"));
		assertFalse(texts().contains("電影全餐"));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> texts().contains("單價：149元/月"));
		activity.finish();
		// A channel's: the package list, not the voucher tab.
		openFrom(caller -> PurchaseIntents.startPurchaseDefault(caller, "7", "P", "7", "", "channel", true));
		FrameLayout content = activity.findViewById(R.id.purcahse_area_content_view);
		assertEquals(PurchaseProgramView.class, content.getChildAt(0).getClass());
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
		FrameLayout content = activity.findViewById(R.id.purcahse_area_content_view);
		waitFor(() -> find(content, app.purchase.content.NotLoggedView.class) != null);
		assertFalse(texts().contains("電影全餐"));
	}
	public static PurchaseActivity open(String page) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class);
		intent.putExtra("EXTRA_KEY_PURCHASE_PAGE", page);
		return start(intent);
	}

	/** The purchase centre as a caller's PurchaseIntents call starts it. */
	private static PurchaseActivity openFrom(Consumer<Activity> call) throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		call.accept(caller);
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(512, started.requestCode);
		return start(started.intent);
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
		for (int i = 0; i < 4 && activity.findViewById(R.id.credit_card_pay_confirm_payment) == null; i++) {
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
		View window = activity.getWindow().getDecorView();
		if (!window.hasWindowFocus()) {
			window.getViewRootImpl().windowFocusChanged(true);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			long now = SystemClock.uptimeMillis();
			window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, action, code, 0, 0,
					KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_DPAD));
		}
		idle(1500);
	}

	private static List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}
	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View hit = find(((ViewGroup) view).getChildAt(i), type);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}
}
