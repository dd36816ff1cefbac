package app.intent;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens com.normedex.login.LoginControllerActivity for a result. Request codes: 514 login with the
 * given account and password, 515 login, 516 register, 517 account info. The screen answers 768
 * (logged in, LoginResult under "result_extra_key_response_login_result_object"), 769 (no account
 * / logged out), 770 (error) or 774 (close the app).
 */
public class LoginIntents {

    public static final String EXTRA_KEY_MODE = "extra_key_login_mode";
    public static final String EXTRA_KEY_ACCOUNT = "extra_key_login_account";
    public static final String EXTRA_KEY_PASSWORD = "extra_key_login_password";
    public static final String RESULT_EXTRA_KEY_LOGIN_RESULT = "result_extra_key_response_login_result_object";

    public static final String MODE_LOGIN = "login";
    public static final String MODE_REGISTER = "register";
    public static final String MODE_ACCOUNT_INFO = "account_info";

    private static void start(Activity activity, String mode, int requestCode, String account, String password) {
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), "com.normedex.login.LoginControllerActivity");
        intent.putExtra(EXTRA_KEY_MODE, mode);
        if (account != null) {
            intent.putExtra(EXTRA_KEY_ACCOUNT, account);
            intent.putExtra(EXTRA_KEY_PASSWORD, password);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void login(Activity activity, String account, String password) {
        start(activity, MODE_LOGIN, 514, account, password);
    }

    public static void loginDefault(Activity activity) {
        start(activity, MODE_LOGIN, 515, null, null);
    }

    public static void register(Activity activity) {
        start(activity, MODE_REGISTER, 516, null, null);
    }

    public static void requestAccountInfo(Activity activity) {
        start(activity, MODE_ACCOUNT_INFO, 517, null, null);
    }
}
