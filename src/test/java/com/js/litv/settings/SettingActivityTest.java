package com.js.litv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idleUntil;
import static testsupport.SignIn.menuEntry;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.js.litv.home.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.config2.AccountServiceDataParser;
import app.config2.FakeResolutionSetting;
import app.callback2.InitHandler;
import app.config2.PuidHandler;
import com.normedex.config.AppConfig;
import com.normedex.login.LoginControllerActivity;
import version.VersionChecker;
import app.session2.AccountHolder;
import testsupport.Device;
import testsupport.SignIn;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", instrumentedPackages = "com.js.litv.settings") // own sandbox: InitHandler and the SSE login keep no state from other tests
public class SettingActivityTest {

	@BeforeClass
	public static void up() {
		StandIn.start();
	}

	@AfterClass
	public static void down() {
		StandIn.stop();
	}
	/** The account panel shows the stand-in's QR code (nobody scans it) and keeps it when fetched anew, 家長控制 signed out asks for a sign-in, its password form logs in, 登出 logs out; bitrate, boot and theme are stored. */
	@Test
	public void qrCodePasswordLoginLogoutAndPanels() throws Exception {
		Device.online(RuntimeEnvironment.getApplication());
		// A fresh start-up check (config, puid) as at the program's start, whatever ran before in this JVM.
		InitHandler.getInstance().resetLastCheckTime();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		menuEntry(activity, "帳號").requestFocus();
		TextView passcode = activity.findViewById(R.id.txt_qrcode_passcode);
		// Until the start-up check has the puid the panel asks for a manual refresh, as the user does.
		assertTrue("puid fetched", idleUntil(() -> !new PuidHandler(activity).getLocalPuid().isEmpty()));
		activity.findViewById(R.id.login_view_qrcode_button).performClick();
		assertTrue("QR passcode shown", idleUntil(() -> passcode.getText().length() == 6));
		assertNull("not scanned", activity.account);
		// Signed out, 家長控制 asks for a sign-in; back on 帳號 the code fetched anew stays (the cancelled stream's end changes nothing).
		menuEntry(activity, "家長控制").requestFocus();
		assertEquals(View.GONE, activity.findViewById(R.id.parent_control).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.account_info).getVisibility());
		menuEntry(activity, "帳號").requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("QR fetched anew", idleUntil(() -> passcode.getText().length() == 6));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, passcode.getText().length());

		SignIn.onSettings(activity, "0900000001", "stubpass01");
		assertEquals("A1001", AccountHolder.getInstance().getAccount().getAccountId());
		Uri accountInfo = Uri.parse("content://com.normedex.login.authorities.GetAccountInfo/account_info");
		assertNotNull("the provider answers the account", activity.getContentResolver().query(accountInfo, null, null, null, null));
		assertEquals("A1001", AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity).getAccountId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.account_logout).getVisibility());

		TextView logout = activity.findViewById(R.id.login_view_account_logout_button);
		assertTrue(logout.isFocusable());
		logout.performClick();
		java.util.ArrayList<View> confirm = new java.util.ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "是，確定登出", View.FIND_VIEWS_WITH_TEXT);
		confirm.get(0).performClick();
		assertNull(activity.account);
		assertNull(AccountHolder.getInstance().getAccount());
		assertNull("the provider answers no account", activity.getContentResolver().query(accountInfo, null, null, null, null));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.account_info).getVisibility());

		// Bitrate, boot and theme panels store the chosen option on OK.
		menuEntry(activity, "畫質設定").requestFocus();
		activity.findViewById(R.id.rBtn_channel_720p).performClick();
		activity.findViewById(R.id.set_bitrate_btnOK).performClick();
		assertEquals("720p", FakeResolutionSetting.getLastBitrate(activity, 0));

		menuEntry(activity, "開機設定").requestFocus();
		activity.findViewById(R.id.rBtn_boot_open_channel).performClick();
		activity.findViewById(R.id.set_boot_btnOK).performClick();
		assertEquals("bootSettingForOpenChannel", AppConfig.getBootDefaultSetting(activity));

		menuEntry(activity, "主題設定").requestFocus();
		activity.findViewById(R.id.rBtn_theme_deep_purple).performClick();
		activity.findViewById(R.id.set_theme_btnOK).performClick();
		assertEquals(1, VersionChecker.getThemeVersion(activity));
	}

	/** Theme 1's menu (rows with colour bar and subtitle) turns to its second page on ↓ from the last entry: system, version and copyright info show; the update check answers. */
	@Test
	public void secondPageShowsSystemAndVersionInfo() throws Exception {
		VersionChecker.setThemeVersion(RuntimeEnvironment.getApplication(), 1);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		menuEntry(activity, "影片測試").requestFocus();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertTrue(menuEntry(activity, "系統資訊").isFocused());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.system_info).getVisibility());
		assertEquals(Build.MODEL, ((TextView) activity.findViewById(R.id.system_info).findViewById(R.id.TextView05)).getText().toString());
		menuEntry(activity, "版本資訊").requestFocus();
		ViewGroup rows = activity.findViewById(R.id.version_info).findViewById(R.id.layout_item);
		assertTrue(((TextView) rows.getChildAt(0)).getText().toString().contains("\t"));
		menuEntry(activity, "版權聲明").requestFocus();
		assertTrue(((TextView) activity.findViewById(R.id.copy_right).findViewById(R.id.txt_copy_right)).getText().length() > 0);

		// The update check's answer (newest, or the check failed) shows.
		menuEntry(activity, "系統資訊").requestFocus();
		ShadowToast.reset();
		activity.findViewById(R.id.btn_check_arma).performClick();
		assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
	}
}
