package com.normedex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idleUntil;
import static testsupport.Idle.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.settings.ForgotPasswordActivity;
import com.normedex.lib.data.account.object.LoginResult;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config2.AccountServiceDataParser;
import app.intent.LoginIntents;
import testsupport.Device;
import testsupport.StandIn;

/** The login screen against the stand-in: a wrong password shows the error, the right one logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.normedex.login") // own sandbox: the registration runs first, before any screen fetched the service config
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginControllerActivityTest {

	/** Started fresh, a new number registers with the passcode sent to it, and the congratulations step leads to its login. */
	@Test
	public void aNewNumberRegistersAndLogsIn() throws Exception {
		StandIn.start();
		try {
			Device.online(RuntimeEnvironment.getApplication());
			Activity login = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
			login.findViewById(R.id.registerButton).performClick();
			((EditText) login.findViewById(R.id.r002_phone_edit_text)).setText("0912345678");
			((EditText) login.findViewById(R.id.r002_year_edit_text)).setText("1988");
			login.findViewById(R.id.rBtn_boy).performClick();
			login.findViewById(R.id.r002_next_step_button).performClick();
			login.findViewById(R.id.r003_next_step_button).performClick();
			assertTrue("passcode sent", idleUntil(login.findViewById(R.id.login_controller_passcode)::isShown));
			((EditText) login.findViewById(R.id.r004_passcode_edit_text)).setText("123456");
			login.findViewById(R.id.r004_next_step_button).performClick();
			assertTrue("registered", idleUntil(login.findViewById(R.id.login_controller_congratulations)::isShown));
			login.findViewById(R.id.r0045_next_button).performClick();

			assertEquals("0912345678", ((EditText) login.findViewById(R.id.accountInput)).getText().toString());
			((EditText) login.findViewById(R.id.passwordInput)).setText("123456");
			login.findViewById(R.id.loginButton).performClick();
			assertTrue("logged in", idleUntil(login::isFinishing));
			assertEquals(LoginControllerActivity.RESULT_LOGIN, shadowOf(login).getResultCode());
			assertEquals("0912345678", AccountServiceDataParser.getInstance().loadAccountFromPrefs(login).getMobileNumber());
		} finally {
			StandIn.stop();
		}
	}

	/** Started fresh (no puid yet), the QR button shows a sign-in QR code with its passcode. */
	@Test
	public void theQrButtonShowsASignInQrCode() throws Exception {
		StandIn.start();
		try {
			Device.online(RuntimeEnvironment.getApplication());
			Activity login = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
			TextView passcode = login.findViewById(R.id.passwordText);
			login.findViewById(R.id.qrcodeButton).performClick();
			assertTrue("QR passcode shown", idleUntil(() -> passcode.getText().length() == 6));
			assertEquals(View.GONE, login.findViewById(R.id.qrcodeButton).getVisibility());
			assertTrue(((ImageView) login.findViewById(R.id.qrcodeImage)).getDrawable() instanceof BitmapDrawable);
		} finally {
			StandIn.stop();
		}
	}

	/** The forgot button opens the forgot-password page, which shows its QR code. */
	@Test
	public void theForgotButtonOpensTheForgotPasswordPage() throws Exception {
		StandIn.start();
		try {
			Device.online(RuntimeEnvironment.getApplication());
			Activity login = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
			login.findViewById(R.id.forgotButton).performClick();
			Intent forgot = shadowOf(login).getNextStartedActivity();
			assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
			Activity page = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
			assertTrue(((ImageView) page.findViewById(R.id.img_qrcode_body)).getDrawable() instanceof BitmapDrawable);
		} finally {
			StandIn.stop();
		}
	}

	@Test
	public void wrongPasswordShowsTheErrorAndTheRightOneLogsIn() throws Exception {
		StandIn.start();
		try {
			Device.online(RuntimeEnvironment.getApplication());
			Activity login = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
			EditText account = login.findViewById(R.id.accountInput);
			EditText password = login.findViewById(R.id.passwordInput);
			TextView error = login.findViewById(R.id.errorMessage);

			account.setText("0900000001");
			password.setText("wrongpass");
			login.findViewById(R.id.loginButton).performClick();
			waitFor(() -> error.getText().length() > 0);
			assertTrue(error.getText().toString().endsWith("AuthenticationError: wrong password (42000012)"));
			assertEquals("", password.getText().toString());
			assertNull(AccountServiceDataParser.getInstance().loadAccountFromPrefs(login));

			password.setText("stubpass01");
			login.findViewById(R.id.loginButton).performClick();
			waitFor(login::isFinishing);
			assertEquals(LoginControllerActivity.RESULT_LOGIN, shadowOf(login).getResultCode());
			LoginResult result = (LoginResult) shadowOf(login).getResultIntent().getSerializableExtra(LoginIntents.RESULT_EXTRA_KEY_LOGIN_RESULT);
			assertEquals("A1001", result.account.getAccountId());
			assertEquals("A1001", AccountServiceDataParser.getInstance().loadAccountFromPrefs(login).getAccountId());
			assertEquals(1, LoginControllerActivity.getOldUserFlag(login));
		} finally {
			StandIn.stop();
		}
	}
}
