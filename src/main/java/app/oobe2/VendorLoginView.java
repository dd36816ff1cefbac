/*
 * Drives a vendor login screen built on a root view that is already inflated. The constructor
 * looks up child views, wires focus tracking and click handlers, and hides the logout button.
 * bindVendorAndVerify must run before either button is used, since it supplies the service and the
 * key and secret that every request sends. Login and logout each show the progress bar, call the
 * service with the device identity, and report through toasts. Successful calls then rerun
 * verification.
 */
package app.oobe2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.device2.DeviceIdentity;
import app.oobe.OobeDataHandler;
import app.oobe.VendorLoginCallback;
import app.oobe.VendorLogoutCallback;
import app.oobe.VerifyCallback;

import com.js.litv.home.R;
import com.normedex.home.oobe.data.obj.VendorLogin;
import com.normedex.home.oobe.data.obj.VendorLogout;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.LitvButton;
import com.normedex.lib.view.ToastHelper;
import com.loopj.android.image.SmartImageView;

public class VendorLoginView {
	/**
	 * Used to find children, to post UI work, and to supply the Context for every toast.
	 */
	private View rootView = null;
	/**
	 * Holds the last of the four bound inputs and buttons to gain focus; null until one of them
	 * does.
	 */
	private View focusedView = null;

	private LinearLayout logoLayout = null;
	private SmartImageView logoImage = null;

	private TextView titleText = null;
	private TextView var1Text = null;
	private TextView var2Text = null;

	private EditText vendorIdInput = null;
	private EditText vendorPwInput = null;
	private LitvButton loginButton = null;
	private LitvButton logoutButton = null;

	/**
	 * Stays null until bindVendorAndVerify sets it.
	 */
	private OobeDataHandler vendorService;
	/**
	 * Sent with every request together with verifySecret.
	 */
	private String verifyKey;
	private String verifySecret;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ProgressBar progressBar = null;


	/**
	 * Each looked-up id must exist under rootView, because findViewById returns null and the
	 * applyThemeV2 calls would then throw.
	 */
	public VendorLoginView(Context context, View rootView) {
		this.rootView = rootView;

		logoImage = (SmartImageView)rootView.findViewById(R.id.img_vendor_logo);
		titleText = (TextView)rootView.findViewById(R.id.txt_oobe_vendor_login_title);

		var1Text = (TextView)rootView.findViewById(R.id.txt_var1);
		var2Text= (TextView)rootView.findViewById(R.id.txt_var2);

		logoLayout = (LinearLayout)rootView.findViewById(R.id.layout_logo);

		vendorIdInput = (EditText)rootView.findViewById(R.id.txt_vendor_id);
		vendorPwInput = (EditText)rootView.findViewById(R.id.txt_vendor_pw);

		loginButton = (LitvButton)rootView.findViewById(R.id.btn_vendor_login);
		loginButton.applyThemeV2();
		logoutButton = (LitvButton)rootView.findViewById(R.id.btn_vendor_logout);
		logoutButton.applyThemeV2();

		// Must come after the lookups above, since it attaches listeners to those fields.
		bindListeners();

		// Logout starts hidden, so at first only login can be clicked.
		logoutButton.setVisibility(View.GONE);

		progressBar = (ProgressBar)rootView.findViewById(R.id.view_oobe_vendor_login_progressBar1);
	}

	/**
	 * Shows the progress bar and sends the typed id and password with the device fingerprint,
	 * project prefix and project code; the outcome arrives only through the callback.
	 */
	private void loginVendor(final OobeDataHandler vendorApi, final String verifyKey, final String verifySecret, final String inVendorId, final String inVendorPw) {
		Log.e("OOBE_VendorLogin", "doAction_VendorLogin");

		progressBar.setVisibility(View.VISIBLE);

		// Exceptions thrown by the call itself are only printed, so in that case the progress bar
		// stays visible.
		try {
			vendorApi.loginVendor(verifyKey, verifySecret, DeviceIdentity.getDeviceFingerprint(), DeviceIdentity.getProjectPrefix(), DeviceIdentity.getProjectCode(), inVendorId, inVendorPw, new VendorLoginCallback() {
				@Override
				public void onError(String code, String s) {
					Log.e("OOBE_VendorLogin", "vendorLogin error:" + code + "," + s);
					// post queues the UI update on the view's UI thread instead of running it
					// inside the callback.
					getRootView().post(new Runnable() {
						@Override
						public void run() {
							getProgressBar().setVisibility(View.GONE);
							ToastHelper.showToast(getRootView().getContext(), "註冊租賃機失敗，請重新再試。\n" + "ErrorCode:" + code, 3500);
						}
					});
				}

				@Override
				public void onSuccess(VendorLogin success) {
					Log.e("OOBE_VendorLogin", "VendorLogin:" + success.name);
					Log.e("OOBE_VendorLogin", "VendorLogin:" + success.name);

					// A reply whose id or name is empty is reported as a failed registration, but
					// verification still reruns below.
					if (success.id.equalsIgnoreCase("") || success.name.equalsIgnoreCase("")) {
						ToastHelper.showToast(getRootView().getContext(), "註冊租賃機失敗，請重新確認您所輸入的資料，謝謝。", 3500);
					} else {
						ToastHelper.showToast(getRootView().getContext(), "此裝置已成功設定為 " + success.name + " 租賃機 (" + success.id + ")", 3500);
					}

					// focusSearch may follow an id set through setNextFocusLeft; it returns null
					// when no view lies to the left, and requestFocus would then throw.
					View view = getLoginButton().focusSearch(
							View.FOCUS_LEFT);
					view.requestFocus();

					getProgressBar().setVisibility(View.GONE);
					// The progress bar is hidden first because verifyVendor never shows it.
					verifyVendor();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as loginVendor but sends no password.
	 */
	private void logoutVendor(final OobeDataHandler vendorApi, final String verifyKey, final String verifySecret, final String inVendorId) {
		Log.e("OOBE_VendorLogin", "doAction_VendorLogout");

		progressBar.setVisibility(View.VISIBLE);

		try {
			vendorApi.logoutVendor(verifyKey, verifySecret, DeviceIdentity.getDeviceFingerprint(), DeviceIdentity.getProjectPrefix(), DeviceIdentity.getProjectCode(), inVendorId, new VendorLogoutCallback() {
				@Override
				public void onError(String code, String s) {
					Log.e("OOBE_VendorLogin", "VendorLogout error:" + code + "," + s);
					getRootView().post(new Runnable() {
						@Override
						public void run() {
							getProgressBar().setVisibility(View.GONE);
							ToastHelper.showToast(getRootView().getContext(), "移除租賃機失敗，請重新再試。\n" + "ErrorCode:" + code, 3500);
						}
					});
				}

				@Override
				public void onSuccess(VendorLogout success) {
					Log.e("OOBE_VendorLogin", "VendorLogout:" + success.logout_success);
					Log.e("OOBE_VendorLogin", "VendorLogout:" + success.logout_success);

					// Compared case-insensitively, so "TRUE" also counts as success.
					if (success.logout_success.equalsIgnoreCase("true")) {
						ToastHelper.showToast(getRootView().getContext(), "成功移除租貨機設定，感謝您的使用，謝謝。", 3500);
					} else {
						ToastHelper.showToast(getRootView().getContext(), "移除租賃機失敗，請重新再試。", 3500);
					}

					getProgressBar().setVisibility(View.GONE);
					refreshVendorStatus();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads the service and credentials from the fields rather than from parameters, so
	 * bindVendorAndVerify must have set them. Only the error path has a handler here.
	 */
	private void verifyVendor() {
		Log.e("OOBE_VendorLogin", "doAction_VerifiedVendor");

		try {
			vendorService.reportServiceDisabled(this.verifyKey, this.verifySecret, DeviceIdentity.getDeviceFingerprint(), DeviceIdentity.getProjectPrefix(), DeviceIdentity.getProjectCode(), new VerifyCallback() {
				@Override
				public void onError(String code, String s) {
					Log.e("OOBE_VendorLogin", "verifiedVendor error:" + code + "," + s);
					getRootView().post(new Runnable() {
						@Override
						public void run() {
							getProgressBar().setVisibility(View.GONE);
							ToastHelper.showToast(getRootView().getContext(), "檢查租賃機狀態失敗，請重新再試。\n" + "ErrorCode:" + code, 3500);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * All four views share one focus listener, so focusedView follows whichever of them took focus
	 * last.
	 */
	private void bindListeners() {
		vendorIdInput.setOnFocusChangeListener(focusListener);
		vendorPwInput.setOnFocusChangeListener(focusListener);

		loginButton.setOnFocusChangeListener(focusListener);
		logoutButton.setOnFocusChangeListener(focusListener);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty id or password shows a toast and sends no request.
				if (getVendorIdInput() != null && getVendorPwInput() != null) {
					if ((getVendorIdInput().getText().toString().equalsIgnoreCase("")) || (getVendorPwInput().getText().toString().equalsIgnoreCase(""))) {
						Log.e("OOBE_VendorLogin", "要登入就要填好帳號密碼啊！你以為我知道你的帳號跟密碼喔= =不要學那個誰誰誰麻…");
						ToastHelper.showToast(getRootView().getContext(), "請輸入完整的廠商識別碼跟廠商密碼，謝謝。", 3500);
					} else {
						// The service and credentials are read through getters at click time, so
						// values from the latest bindVendorAndVerify call are used.
						callLogin(getVendorApi(), getVerifyKey(), getVerifySecret(), getVendorIdInput().getText().toString(), getVendorPwInput().getText().toString());
					}
				}
			}
		});

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout needs only the id field to be non-empty; its text is sent as the vendor
				// id.
				if (getVendorIdInput() != null) {
					if (getVendorIdInput().getText().toString().equalsIgnoreCase("")) {
						Log.e("OOBE_VendorLogin", "你就沒登入，做啥還要登出，無聊= =");
						ToastHelper.showToast(getRootView().getContext(), "請先註冊成為租賃機，謝謝。", 3500);
					} else {
						callLogout(getVendorApi(), getVerifyKey(), getVerifySecret(), getVendorIdInput().getText().toString());
					}
				}
			}
		});
	}

	/**
	 * Forwards its arguments to loginVendor unchanged.
	 */
	private void callLogin(final OobeDataHandler vendorApi, final String verifyKey, final String verifySecret, final String inVendorId, final String inVendorPw) {
		loginVendor(vendorApi, verifyKey, verifySecret, inVendorId, inVendorPw);
	}


	private void callLogout(final OobeDataHandler vendorApi, final String verifyKey, final String verifySecret, final String inVendorId) {
		logoutVendor(vendorApi, verifyKey, verifySecret, inVendorId);
	}

	/*****************************
	 * * Getters
	 *****************************/
	private View getRootView() {
		return rootView;
	}

	/**
	 * Exposes the id input as a plain View, for example so a caller can point focus at it.
	 */
	public View getVendorIdField() {
		return vendorIdInput;
	}

	public View getFocusedView() {
		return focusedView;
	}

	private EditText getVendorIdInput() {
		return vendorIdInput;
	}

	private EditText getVendorPwInput() {
		return vendorPwInput;
	}

	private LitvButton getLoginButton() {
		return this.loginButton;
	}

	private OobeDataHandler getVendorApi() {
		return this.vendorService;
	}

	private ProgressBar getProgressBar() {
		return progressBar;
	}

	private String getVerifyKey() {
		return this.verifyKey;
	}

	private String getVerifySecret() {
		return this.verifySecret;
	}


	/*****************************
	 * * Utilities
	 *****************************/

	private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		// Only focus gains are recorded; losing focus leaves focusedView as it was.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == true)
				focusedView = v;
		}
	};

	/**
	 * Replaces any earlier service and credentials, then verifies at once; verifyToken is stored
	 * as verifySecret.
	 */
	public void bindVendorAndVerify(OobeDataHandler service, String verifyKey, String verifyToken) {
		this.vendorService = service;
		this.verifyKey = verifyKey;
		this.verifySecret = verifyToken;

		verifyVendor();
	}

	private void refreshVendorStatus() {
		verifyVendor();
	}

	/**
	 * The left neighbour is set on the id field, the password field and the login button, but not
	 * on logout.
	 */
	public void setNextFocusLeft(final int id) {
		vendorIdInput.setNextFocusLeftId(id);
		vendorPwInput.setNextFocusLeftId(id);

		loginButton.setNextFocusLeftId(id);
	}

	/**
	 * Changes the visibility of the whole root view, which hides or shows every control inside it.
	 */
	public void setVisibility(final int visibility) {
		rootView.setVisibility(visibility);
	}
}
