package com.js.litv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Idle.idle;
import static testsupport.Idle.waitFor;
import static testsupport.SignIn.menuEntry;
import static testsupport.Views.dialogTexts;
import static testsupport.Views.press;
import static testsupport.Views.texts;

import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.js.litv.home.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.account2.AccountSession;
import app.config2.AccountServiceDataParser;
import app.config2.FakeResolutionSetting;
import app.config2.PuidHandler;
import com.normedex.config.AppConfig;
import version.VersionChecker;
import app.session2.AccountHolder;
import testsupport.Device;
import testsupport.SignIn;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", instrumentedPackages = "com.js.litv.settings") // own sandbox: InitHandler and the SSE login keep no state from other tests
public class SettingActivityTest {

	private static final Uri ACCOUNT_INFO = Uri.parse("content://com.normedex.login.authorities.GetAccountInfo/account_info");

	private SettingActivity activity;

	@BeforeClass
	public static void up() {
		StandIn.start();
	}

	@AfterClass
	public static void down() {
		StandIn.stop();
	}

	@Before
	public void open() {
		Device.online(RuntimeEnvironment.getApplication());
		// A fresh start-up check (config, puid), signed out, as at the program's start, whatever ran before in this JVM.
		Device.newProcess();
		AccountHolder.getInstance().setAccount(null);
		AccountSession.getInstance().setAccount(null);
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** ↓ from the first page's last entry turns the menu to its second page, as the remote does. */
	private void secondPage() {
		menuEntry(activity, "影片測試").requestFocus();
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
	}

	/** 帳號 focused; until the start-up check has the puid the panel asks for a manual refresh, as the user does. */
	private void accountPanel() throws InterruptedException {
		menuEntry(activity, "帳號").requestFocus();
		waitFor(() -> !new PuidHandler(activity).getLocalPuid().isEmpty());
	}

	/** The account panel shows the stand-in's QR code (nobody scans it); back on 帳號 the code fetched anew stays (the cancelled stream's end changes nothing). */
	@Test
	public void theQrCodeShowsAndAFreshOneStays() throws Exception {
		accountPanel();
		TextView passcode = activity.findViewById(R.id.txt_qrcode_passcode);
		activity.findViewById(R.id.login_view_qrcode_button).performClick();
		waitFor(() -> passcode.getText().length() == 6);
		menuEntry(activity, "家長控制").requestFocus();
		menuEntry(activity, "帳號").requestFocus();
		waitFor(() -> passcode.getText().length() == 6);
		idle(1000);
		assertEquals(6, passcode.getText().length());
	}

	@Test
	public void parentalControlSignedOutAsksForASignIn() {
		menuEntry(activity, "家長控制").requestFocus();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.account_info).getVisibility());
	}

	/** The password form signs in: the app and its saved login hold the account, and the panel offers 登出. */
	@Test
	public void thePasswordFormSignsIn() throws Exception {
		accountPanel();
		SignIn.onSettings(activity, "0900000001", "stubpass01");
		assertEquals("A1001", AccountHolder.getInstance().getAccount().getAccountId());
		assertEquals("A1001", AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity).getAccountId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.account_logout).getVisibility());
	}

	/** 登出 confirmed: the app and its account provider (which answered the account) hold none, and the panel offers the sign-in. */
	@Test
	public void logoutSignsOut() throws Exception {
		accountPanel();
		SignIn.onSettings(activity, "0900000001", "stubpass01");
		assertNotNull("the provider answers the account", activity.getContentResolver().query(ACCOUNT_INFO, null, null, null, null));
		TextView logout = activity.findViewById(R.id.login_view_account_logout_button);
		assertTrue(logout.isFocusable());
		logout.performClick();
		ArrayList<View> confirm = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "是，確定登出", View.FIND_VIEWS_WITH_TEXT);
		confirm.get(0).performClick();
		assertNull(AccountHolder.getInstance().getAccount());
		assertNull("the provider answers no account", activity.getContentResolver().query(ACCOUNT_INFO, null, null, null, null));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.account_info).getVisibility());
	}

	@Test
	public void theBitrateIsStored() {
		menuEntry(activity, "畫質設定").requestFocus();
		activity.findViewById(R.id.rBtn_channel_720p).performClick();
		activity.findViewById(R.id.set_bitrate_btnOK).performClick();
		assertEquals("720p", FakeResolutionSetting.getLastBitrate(activity, 0));
	}

	@Test
	public void theBootSettingIsStored() {
		menuEntry(activity, "開機設定").requestFocus();
		activity.findViewById(R.id.rBtn_boot_open_channel).performClick();
		activity.findViewById(R.id.set_boot_btnOK).performClick();
		assertEquals("bootSettingForOpenChannel", AppConfig.getBootDefaultSetting(activity));
	}

	@Test
	public void theThemeIsStored() {
		menuEntry(activity, "主題設定").requestFocus();
		activity.findViewById(R.id.rBtn_theme_deep_purple).performClick();
		activity.findViewById(R.id.set_theme_btnOK).performClick();
		assertEquals(1, VersionChecker.getThemeVersion(activity));
	}

	/** OK with no theme picked changes nothing: the panel confirms it and asks for no restart. */
	@Test
	public void okWithNoThemePickedAsksForNoRestart() {
		menuEntry(activity, "主題設定").requestFocus();
		activity.findViewById(R.id.set_theme_btnOK).performClick();
		assertTrue(dialogTexts().contains("介面風格已設定完成"));
	}

	/** Theme 1's menu (rows with colour bar and subtitle) turns to its second page on ↓ from the last entry: 系統資訊 shows the box's model. */
	@Test
	public void downFromTheLastEntryTurnsToSystemInfo() {
		VersionChecker.setThemeVersion(activity, 1);
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		secondPage();
		assertTrue(menuEntry(activity, "系統資訊").isFocused());
		assertEquals(Build.MODEL, ((TextView) activity.findViewById(R.id.system_info).findViewById(R.id.TextView05)).getText().toString());
	}

	/** 版本資訊 shows the manifest's version (versionCode 10000) and label. */
	@Test
	public void versionInfoShowsTheVersionAndLabel() {
		secondPage();
		menuEntry(activity, "版本資訊").requestFocus();
		ViewGroup rows = activity.findViewById(R.id.version_info).findViewById(R.id.layout_item);
		assertTrue(rows.isShown());
		assertEquals("v1.0.0\tLiTV", ((TextView) rows.getChildAt(0)).getText().toString());
	}

	@Test
	public void copyrightShowsItsText() {
		secondPage();
		menuEntry(activity, "版權聲明").requestFocus();
		TextView text = activity.findViewById(R.id.copy_right).findViewById(R.id.txt_copy_right);
		assertTrue(text.isShown() && text.getText().length() > 0);
	}

	/** 系統資訊's 檢查更新: the stand-in offers no newer version of the app, so it is up to date. */
	@Test
	public void theUpdateCheckFindsTheAppUpToDate() throws Exception {
		// The start-up check is through (it has the puid), as before a user reaches 系統資訊.
		waitFor(() -> !new PuidHandler(activity).getLocalPuid().isEmpty());
		secondPage();
		activity.findViewById(R.id.btn_check_arma).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("已是最新版本"));
	}
}
