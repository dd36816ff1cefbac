package com.js.litv.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.js.litv.home.R;
import com.js.parent.ParentActivity;
import com.js.subgroup.Account_Info;
import com.js.subgroup.Account_Logout;
import com.js.subgroup.AutoTest;
import com.js.subgroup.Bitrate_Info;
import com.js.subgroup.Boot_Setting;
import com.js.subgroup.Copy_Right;
import com.js.subgroup.Error_Pass_Code;
import com.js.subgroup.Parent_Control;
import com.js.subgroup.System_Info;
import com.js.subgroup.Theme_Setting;
import com.js.subgroup.Version_Info;
import com.js.subgroup.VideoTest;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.account.object.LoginResult;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.PagedMenuView;
import com.normedex.lib.view.RcuStatusPanel;
import com.normedex.lib.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import app.account2.AccountSession;
import app.callback2.InitHandler;
import app.config2.AccountServiceDataParser;
import app.config2.NoAuthUrlDeployer;
import app.config2.SoftwareUpdater;
import app.device.DeviceInfoUtils;
import app.device2.DeviceIdentity;
import app.device3.DeviceUtils;
import app.session2.AccountHolder;
import display.DisplayActivity;
import image.loader.ImageCache;

/**
 * The settings screen: a menu on the left (R.string.set_setting_menu_str, one entry per panel) and
 * the panel of the focused entry on the right. It holds the signed-in account the panels read
 * (account) and takes the answers of the login screen it opens (requests 514 to 518).
 */
public class SettingActivity extends DisplayActivity implements PagedMenuView.MenuListener,
		Account_Logout.LogoutListener, Parent_Control.ParentControlListener,
		Error_Pass_Code.ErrorPassCodeListener, System_Info.SystemInfoListener {

	private static final int ACCOUNT = 0, PARENT = 1, BITRATE = 2, BOOT = 3, THEME = 4,
			AUTO_TEST = 5, VIDEO_TEST = 6, SYSTEM = 7, VERSION = 8, COPY_RIGHT = 9;

	public Account account = null;

	private PagedMenuView mainMenu;
	private RcuStatusPanel backgroundHelper;
	private final List menuItems = new ArrayList();
	private View focusedMenuButton = null;

	private Account_Info accountInfo;
	private Account_Logout accountLogout;
	private Parent_Control parentControl;
	private Error_Pass_Code errorPassCode;
	private Bitrate_Info bitrateInfo;
	private Boot_Setting bootSetting;
	private Theme_Setting themeSetting;
	private AutoTest autoTest;
	private VideoTest videoTest;
	private System_Info systemInfo;
	private Version_Info versionInfo;
	private Copy_Right copyRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_setting);

		account = AccountHolder.getInstance().getAccount();
		if (account == null)
			account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(this);

		backgroundHelper = new RcuStatusPanel(getApplicationContext(), findViewById(R.id.litv_bg));
		backgroundHelper.setRcuVisibility(View.INVISIBLE);
		backgroundHelper.show();

		accountInfo = (Account_Info) findViewById(R.id.account_info);
		accountLogout = (Account_Logout) findViewById(R.id.account_logout);
		accountLogout.setCallback(this);
		parentControl = (Parent_Control) findViewById(R.id.parent_control);
		parentControl.uiListener = this;
		parentControl.setSettingActivity(this);
		errorPassCode = (Error_Pass_Code) findViewById(R.id.error_pass_code);
		errorPassCode.listener = this;
		bitrateInfo = (Bitrate_Info) findViewById(R.id.bitrate_info);
		bootSetting = (Boot_Setting) findViewById(R.id.boot_setting);
		themeSetting = (Theme_Setting) findViewById(R.id.theme_setting);
		autoTest = (AutoTest) findViewById(R.id.auto_test);
		videoTest = (VideoTest) findViewById(R.id.video_test);
		systemInfo = (System_Info) findViewById(R.id.system_info);
		systemInfo.listener = this;
		versionInfo = (Version_Info) findViewById(R.id.version_info);
		copyRight = (Copy_Right) findViewById(R.id.copy_right);

		PagedMenuView parent = new PagedMenuView();
		String[] entries = getResources().getString(R.string.set_setting_menu_str).split(",");
		for (int i = 0; i < entries.length; i++) {
			menuItems.add(parent.new MenuItem(entries[i], i, null));
		}
		mainMenu = new PagedMenuView(getApplicationContext(), findViewById(R.id.view_main_menu), menuItems, Boolean.TRUE);
		mainMenu.setBreadcrumbText(getResources().getString(R.string.set_setting_title_str));
		mainMenu.setMenuListener(this);
		mainMenu.setSelectOnFocus(Boolean.TRUE);

		hideAllPanels();
		mainMenu.focusFirstButton();

		// As the app's other screens do when started on their own: the server check (config, service
		// hosts, puid, stored login) comes before the panels call the services; then the shown panel
		// is refreshed.
		InitHandler.getInstance().checkServer(this, new InitHandler.AuthCallback() {
			@Override
			public void onAuthFailure(String errorCode, String errorMessage) {
			}

			@Override
			public void onAuthSuccess() {
				if (AccountHolder.getInstance().getAccount() != null)
					account = AccountHolder.getInstance().getAccount();
				if (focusedMenuButton != null)
					onFocusChanged(focusedMenuButton, true);
			}
		});
	}

	/** Takes a new signed-in account (null: signed out) as the one this screen and the app use. */
	public void setSignedInAccount(Account account) {
		this.account = account;
		AccountHolder.getInstance().setAccount(account);
		// The parental-control handler follows the account, as the start-up check sets it.
		if (account == null)
			ParentalControlHandler.getInstance().turnOff();
		else
			ParentalControlHandler.getInstance().init(this, NoAuthUrlDeployer.getInstance().getConfig().getUrlsByServiceName("ClientVarService"),
					account.getAccountId(), account.getDeviceId(), account.getToken());
	}

	/** Shows the account panel that fits the sign-in state, linked for focus to focusLeftView. */
	public void refreshAccountView(View focusLeftView, boolean loggedIn) {
		accountInfo.setVisibility(View.GONE);
		accountLogout.setVisibility(View.GONE);
		if (loggedIn && account != null) {
			accountInfo.resetQrCode();
			accountLogout.bindAccount(account, this);
			accountLogout.setNextFocusLeftId(focusLeftView);
			accountLogout.setVisibility(View.VISIBLE);
		} else {
			accountInfo.setNextFocusLeftId(focusLeftView);
			accountInfo.clearInputs();
			accountInfo.setVisibility(View.VISIBLE);
			accountInfo.setData(this);
		}
	}

	private void hideAllPanels() {
		accountInfo.setVisibility(View.GONE);
		accountLogout.setVisibility(View.GONE);
		parentControl.setVisibility(View.GONE);
		errorPassCode.setVisibility(View.GONE);
		bitrateInfo.setVisibility(View.GONE);
		bootSetting.setVisibility(View.GONE);
		themeSetting.setVisibility(View.GONE);
		autoTest.setVisibility(View.GONE);
		videoTest.setVisibility(View.GONE);
		systemInfo.setVisibility(View.GONE);
		versionInfo.setVisibility(View.GONE);
		copyRight.setVisibility(View.GONE);
	}

	private String loginStatus() {
		return (account != null && account.isLogin()) ? "已登入" : "未登入";
	}

	@Override
	public void onFocusChanged(View button, boolean hasFocused) {
		if (!hasFocused)
			return;
		focusedMenuButton = button;
		hideAllPanels();
		PagedMenuView.MenuItem item = (PagedMenuView.MenuItem) button.getTag();
		switch (item.code) {
			case ACCOUNT:
				refreshAccountView(button, account != null && account.isLogin());
				break;
			case PARENT:
				// Parental control is the account's: signed out, the panel asks for a sign-in.
				if (account == null || !account.isLogin()) {
					refreshAccountView(button, false);
					break;
				}
				parentControl.setVisibility(View.VISIBLE);
				// Set mode until the key check finds a PIN (its answer then turns the panel to verify).
				parentControl.state = 0;
				parentControl.setNextFocusLeftId(button);
				// RIGHT reaches the panel, not the sign-in panel a signed-out visit pointed it at.
				button.setNextFocusRightId(parentControl.getDefaultFocusView().getId());
				if (account != null)
					parentControl.loadParentalStatus();
				break;
			case BITRATE:
				bitrateInfo.setVisibility(View.VISIBLE);
				bitrateInfo.restoreSelection();
				bitrateInfo.setNextFocusLeftId(button.getId());
				button.setNextFocusRightId(bitrateInfo.getDefaultFocusView().getId());
				break;
			case BOOT:
				bootSetting.setVisibility(View.VISIBLE);
				bootSetting.restoreSelection();
				bootSetting.setNextFocusLeftId(button.getId());
				button.setNextFocusRightId(bootSetting.getDefaultFocusView().getId());
				break;
			case THEME:
				themeSetting.setVisibility(View.VISIBLE);
				themeSetting.setNextFocusLeftId(button.getId());
				button.setNextFocusRightId(themeSetting.getDefaultFocusView().getId());
				break;
			case AUTO_TEST:
				autoTest.setVisibility(View.VISIBLE);
				autoTest.setAccountInfo(DeviceInfoUtils.getIpAddress(this), DeviceUtils.getNetworkType(this), account, loginStatus());
				autoTest.setNextFocusLeftId(button);
				break;
			case VIDEO_TEST:
				videoTest.setVisibility(View.VISIBLE);
				// The panel reads the account at once: signed out, it gets an empty one.
				videoTest.setBasicData(DeviceInfoUtils.getIpAddress(this), DeviceUtils.getNetworkType(this), account != null ? account : new Account(), loginStatus());
				videoTest.setNextFocusLeftId(button);
				break;
			case SYSTEM:
				systemInfo.setVisibility(View.VISIBLE);
				systemInfo.setDeviceInfo(Build.MODEL, "", "");
				systemInfo.setNextFocusLeftId(button);
				break;
			case VERSION:
				versionInfo.setVisibility(View.VISIBLE);
				break;
			case COPY_RIGHT:
				copyRight.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onMenuClicked(View button) {
	}

	@Override
	public void onKeyPressed(View view, int keyCode, KeyEvent event) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// A running test asks before it is left.
			if (autoTest.getVisibility() == View.VISIBLE && autoTest.onExitKey())
				return true;
			if (videoTest.getVisibility() == View.VISIBLE && videoTest.onBackKeyPressed())
				return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode < 514 || requestCode > 518)
			return;
		// 768: logged in, 769: no account, 770: error, 774: close
		if (resultCode == 768 && data != null) {
			LoginResult loginResult = (LoginResult) data.getSerializableExtra("result_extra_key_response_login_result_object");
			if (loginResult != null && loginResult.account != null)
				setSignedInAccount(loginResult.account);
		} else if (resultCode == 769) {
			setSignedInAccount(null);
		} else if (resultCode == 774) {
			finish();
			return;
		}
		// The focused entry's panel for the new state (家長控制 signed in shows the parental panel).
		if (focusedMenuButton != null && (accountInfo.getVisibility() == View.VISIBLE || accountLogout.getVisibility() == View.VISIBLE))
			onFocusChanged(focusedMenuButton, true);
	}

	// Account_Logout
	@Override
	public void onConfirm() {
		AccountServiceDataParser.getInstance().logout(this);
		AccountSession.getInstance().setAccount(null);
		setSignedInAccount(null);
		refreshAccountView(focusedMenuButton, false);
	}

	// Parent_Control
	@Override
	public void onInteraction() {
	}

	@Override
	public void onAuthResult(boolean authed) {
		if (authed) {
			startActivity(new Intent(this, ParentActivity.class));
		} else {
			parentControl.setVisibility(View.GONE);
			errorPassCode.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		parentControl.resetInputField();
		if (account != null)
			parentControl.loadParentalStatus();
	}

	// Error_Pass_Code
	@Override
	public void onUserAction() {
	}

	@Override
	public void onCancel() {
		errorPassCode.setVisibility(View.GONE);
		if (focusedMenuButton != null)
			focusedMenuButton.requestFocus();
	}

	@Override
	public void onRetype() {
		errorPassCode.setVisibility(View.GONE);
		parentControl.setVisibility(View.VISIBLE);
		parentControl.resetInputField();
		parentControl.getDefaultFocusView().requestFocus();
	}

	// System_Info
	@Override
	public void onResetData() {
		ImageCache.clearCache(this);
	}

	@Override
	public void onCheckArma() {
		SoftwareUpdater.getInstance().checkForUpdate(this, DeviceIdentity.getProjectCode(), new SoftwareUpdater.UpdateListener() {
			@Override
			public void needToUpgrade(String releaseNotes, String downloadUrl) {
				// The updater's own dialog offers the new version.
				Log.e("SettingActivity", "SettingActivity need to upgrade, wait for swupdater");
			}

			@Override
			public void apkIsNewested() {
				Log.e("SettingActivity", "SettingActivity this software is newest");
				runOnUiThread(() -> ToastHelper.showToast(SettingActivity.this, "已是最新版本", 3500));
			}

			@Override
			public void onFail() {
				Log.e("SettingActivity", "SettingActivity check software update fail");
				runOnUiThread(() -> ToastHelper.showToast(SettingActivity.this, "檢查更新失敗，請稍後再試", 3500));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from ParentActivity: the parental panel shows the state it left, as its focus does.
		if (focusedMenuButton != null && parentControl.getVisibility() == View.VISIBLE)
			onFocusChanged(focusedMenuButton, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		backgroundHelper.hide();
	}
}
