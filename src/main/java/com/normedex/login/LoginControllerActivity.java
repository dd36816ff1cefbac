package com.normedex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.js.litv.home.R;
import com.js.litv.settings.ForgotPasswordActivity;
import com.normedex.lib.data.account.DoLogin;
import com.normedex.lib.data.account.DoRegister;
import com.normedex.lib.data.account.GetLoginQRCode;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.account.object.CustomerInformation;
import com.normedex.lib.data.account.object.LoginResult;
import com.normedex.lib.data.account.object.QRCodeLogin;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.LoginView;
import com.normedex.lib.view.ToastHelper;

import app.callback2.InitHandler;
import app.config.BuildInfo;
import app.config2.AccountServiceDataParser;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.config2.PuidHandler;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.intent.LoginIntents;
import app.mac.MacAddressUtils;
import app.register.ui.CongratulationsView;
import app.register.ui.ConfirmPhoneNumberView;
import app.register.ui.PasscodeInputView;
import app.register.ui.RegisterInfoView;

import java.util.Map;

/**
 * Login screen started for a result by LoginIntents: phone number and password through
 * AccountService.Login, or registration (phone number, passcode by SMS) through the register
 * views. A login is saved as the app's account and answered with 768 and a LoginResult; the
 * account-info request answers 769 when there is none, and so does leaving with Back (a login
 * left without an account).
 */
public class LoginControllerActivity extends Activity {
    private static final String TAG = "LoginControllerActivity";

    public static final int RESULT_LOGIN = 768;
    public static final int RESULT_NO_ACCOUNT = 769;

    private LoginView loginView;
    private RegisterInfoView registerInfoView;
    private ConfirmPhoneNumberView confirmPhoneView;
    private PasscodeInputView passcodeView;
    private CongratulationsView congratulationsView;

    private String registerMobile = "";
    private CustomerInformation registerInfo = new CustomerInformation();

    /**
     * 1 when this device already holds a LiTV account (a saved login), else 0.
     */
    public static int getOldUserFlag(Context context) {
        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(context);
        return account != null && account.getAccountId() != null && !account.getAccountId().isEmpty() ? 1 : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mode = getIntent().getStringExtra(LoginIntents.EXTRA_KEY_MODE);
        if (LoginIntents.MODE_ACCOUNT_INFO.equals(mode)) {
            answerWithSavedAccount();
            return;
        }
        setContentView(R.layout.activity_login_controller);
        loginView = findViewById(R.id.login_controller_login);
        registerInfoView = findViewById(R.id.login_controller_register_info);
        confirmPhoneView = findViewById(R.id.login_controller_confirm_phone);
        passcodeView = findViewById(R.id.login_controller_passcode);
        congratulationsView = findViewById(R.id.login_controller_congratulations);
        bindListeners();

        if (LoginIntents.MODE_REGISTER.equals(mode)) {
            show(registerInfoView);
        } else {
            show(loginView);
            String account = getIntent().getStringExtra(LoginIntents.EXTRA_KEY_ACCOUNT);
            String password = getIntent().getStringExtra(LoginIntents.EXTRA_KEY_PASSWORD);
            if (account != null && password != null) {
                loginView.setAccountString(account);
                login(account, password);
            }
        }
    }

    private void bindListeners() {
        loginView.setLoginOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(loginView.getAccountString(), loginView.getPasswordString());
            }
        });
        loginView.setRegisterOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(registerInfoView);
            }
        });
        // The QR code and forgot-password buttons, as the settings' login panel (Account_Info) has them.
        loginView.setQrCodeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchQrCode();
            }
        });
        loginView.setForgotOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginControllerActivity.this, ForgotPasswordActivity.class));
            }
        });
        loginView.updateAccountInfo("", "", "", null);
        registerInfoView.setOnNextStepButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerMobile = registerInfoView.getPhoneNumber();
                registerInfo = new CustomerInformation();
                registerInfo.Sex = registerInfoView.getSex();
                try {
                    registerInfo.BirthYear = Integer.parseInt(registerInfoView.getBirthYear());
                } catch (NumberFormatException e) {
                    registerInfo.BirthYear = 0;
                }
                if (registerMobile.isEmpty()) {
                    ToastHelper.showToast(LoginControllerActivity.this, "請輸入手機號碼", 3500);
                    return;
                }
                confirmPhoneView.setPhoneNumber(registerMobile);
                show(confirmPhoneView);
            }
        });
        confirmPhoneView.setOnPreStepClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(registerInfoView);
            }
        });
        confirmPhoneView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(loginView);
            }
        });
        confirmPhoneView.setOnNextStepClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasscode();
            }
        });
        passcodeView.setOnPreStepClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(confirmPhoneView);
            }
        });
        passcodeView.setOnNextStepClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(passcodeView.getPassCode());
            }
        });
        congratulationsView.setOnNextStepClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginView.setAccountString(registerMobile);
                loginView.clearPassword();
                show(loginView);
                loginView.requestPasswordFocus();
            }
        });
    }

    private void show(View page) {
        View[] pages = {loginView, registerInfoView, confirmPhoneView, passcodeView, congratulationsView};
        for (View p : pages) {
            p.setVisibility(p == page ? View.VISIBLE : View.GONE);
        }
        page.requestFocus();
    }

    /**
     * The device id the account service knows this box by: the one in the service config, else the
     * box's MAC.
     */
    private String deviceId() {
        GetConfigNoAuth config = NoAuthUrlDeployer.getInstance().getConfig();
        if (config != null && config.deviceId != null && !config.deviceId.isEmpty()) {
            return config.deviceId;
        }
        String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
        return mac == null ? "" : mac;
    }

    private void login(final String mobile, final String password) {
        withConfig(new Runnable() {
            @Override
            public void run() {
                doLogin(mobile, password);
            }
        }, new DataCallback() {
            @Override
            public void Success(DataObject response) {
            }

            @Override
            public void Fail(ServiceError error) {
                showLoginError(error);
            }
        });
    }

    /**
     * Runs next once the service config is there. No screen has fetched it yet (this screen came
     * first): it is fetched with the box's MAC, as the start-up does; a failure goes to onFail.
     */
    private void withConfig(final Runnable next, final DataCallback onFail) {
        if (NoAuthUrlDeployer.getInstance().getConfig() != null) {
            next.run();
            return;
        }
        MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).fetchMac(this, new MacAddressUtils.MacCallback() {
            @Override
            public void onMacReady(String mac, Map macs) {
                NoAuthUrlDeployer.getInstance().init(mac, DeviceIdentity.getProjectCode());
                NoAuthUrlDeployer.getInstance().deployApiUrl(new DataCallback() {
                    @Override
                    public void Success(DataObject response) {
                        next.run();
                    }

                    @Override
                    public void Fail(ServiceError error) {
                        onFail.Fail(error);
                    }
                });
            }

            @Override
            public void error(String message) {
                Log.e(TAG, "service config without a MAC: " + message);
                next.run();
            }
        });
    }

    private void doLogin(final String mobile, String password) {
        final String deviceId = deviceId();
        AccountServiceDataParser.getInstance().login(mobile, password, deviceId, BuildInfo.getSwverFullName(), new DataCallback() {
            @Override
            public void Success(DataObject response) {
                final Account account = ((DoLogin) response.getData()).account;
                AccountServiceDataParser.getInstance().saveAccount(account, LoginControllerActivity.this, deviceId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWithLogin(account, deviceId);
                    }
                });
            }

            @Override
            public void Fail(ServiceError error) {
                Log.e(TAG, "login failed: " + error);
                showLoginError(error);
            }
        });
    }

    private void showLoginError(final ServiceError error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginView.clearPassword();
                loginView.setErrorMessage(error.getMessage() + " (" + error.getCode() + ")");
            }
        });
    }

    private void requestPasscode() {
        final DataCallback callback = new DataCallback() {
            @Override
            public void Success(DataObject response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(passcodeView);
                        passcodeView.requestPasscodeFocus();
                    }
                });
            }

            @Override
            public void Fail(final ServiceError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        confirmPhoneView.setErrorMessage(error.getMessage());
                    }
                });
            }
        };
        withConfig(new Runnable() {
            @Override
            public void run() {
                AccountServiceDataParser.getInstance().requestPassCode(registerMobile, deviceId(), BuildInfo.getSwverFullName(), callback);
            }
        }, callback);
    }

    private void register(final String passcode) {
        final DataCallback callback = new DataCallback() {
            @Override
            public void Success(DataObject response) {
                final DoRegister result = (DoRegister) response.getData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && Boolean.TRUE.equals(result.AccountCreated)) {
                            congratulationsView.setMobileNumber(registerMobile);
                            show(congratulationsView);
                            congratulationsView.focusNextButton();
                        } else {
                            passcodeView.setErrorMessage("註冊失敗，請確認驗證碼後再試");
                        }
                    }
                });
            }

            @Override
            public void Fail(final ServiceError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        passcodeView.setErrorMessage(error.getMessage());
                    }
                });
            }
        };
        withConfig(new Runnable() {
            @Override
            public void run() {
                AccountServiceDataParser.getInstance().registerAccountWithPasscode(registerMobile, passcode, deviceId(), BuildInfo.getSwverFullName(), registerInfo, callback);
            }
        }, callback);
    }

    /** A QR code to sign in with (and its passcode) for this box, shown on the login page, as Account_Info fetches it. */
    private void fetchQrCode() {
        final DataCallback callback = new DataCallback() {
            @Override
            public void Success(DataObject dataObject) {
                final QRCodeLogin qrCodeLogin = ((GetLoginQRCode) dataObject).qrCodeLogin;
                Bitmap bitmap = null;
                try {
                    bitmap = ForgotPasswordActivity.createQrBitmap(qrCodeLogin.getRedirectUri(), BarcodeFormat.QR_CODE, 202, 202);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap qrCodeBitmap = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginView.updateAccountInfo(qrCodeLogin.getRedirectUri(), "驗證碼", qrCodeLogin.getVerifyCode(), qrCodeBitmap);
                    }
                });
            }

            @Override
            public void Fail(ServiceError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginView.updateAccountInfo("", "請手動刷新 QR Code", "", null);
                    }
                });
            }
        };
        final Runnable fetch = new Runnable() {
            @Override
            public void run() {
                AccountServiceDataParser.getInstance().getLoginQRCode(MacAddressUtils.getDefaultInstance().getMacValue(),
                        new PuidHandler(LoginControllerActivity.this).getLocalPuid(), DeviceIdentity.getDeviceFingerprint(), DeviceIdentity.getProjectCode(), callback);
            }
        };
        withConfig(new Runnable() {
            @Override
            public void run() {
                // The code is asked for with the box's puid: the login page as the first screen loads it first.
                if (new PuidHandler(LoginControllerActivity.this).getLocalPuid().isEmpty())
                    InitHandler.getInstance().loadPuid(LoginControllerActivity.this, fetch);
                else
                    fetch.run();
            }
        }, callback);
    }

    private void finishWithLogin(Account account, String deviceId) {
        LoginResult result = new LoginResult();
        result.account = account;
        result.deviceId = deviceId;
        result.getConfigNoAuth = NoAuthUrlDeployer.getInstance().getConfig();
        Intent data = new Intent();
        data.putExtra(LoginIntents.RESULT_EXTRA_KEY_LOGIN_RESULT, result);
        data.putExtra("result_extra_key_response_phone_number", account.getMobileNumber());
        setResult(RESULT_LOGIN, data);
        finish();
    }

    private void answerWithSavedAccount() {
        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(this);
        if (account != null && account.isLogin()) {
            finishWithLogin(account, account.getDeviceId());
        } else {
            setResult(RESULT_NO_ACCOUNT);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loginView.getVisibility() != View.VISIBLE) {
                show(loginView);
            } else {
                setResult(RESULT_NO_ACCOUNT);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
