package com.normedex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.home.SearchActivityTest;
import com.normedex.lib.data.account.object.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config2.AccountServiceDataParser;
import app.intent.LoginIntents;
import testsupport.Device;
import testsupport.StandIn;

/** The login screen against the stand-in: a wrong password shows the error, the right one logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginControllerActivityTest {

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
			SearchActivityTest.waitFor(() -> error.getText().length() > 0);
			assertTrue(error.getText().toString().endsWith("AuthenticationError: wrong password (42000012)"));
			assertEquals("", password.getText().toString());
			assertNull(AccountServiceDataParser.getInstance().loadAccountFromPrefs(login));

			password.setText("stubpass01");
			login.findViewById(R.id.loginButton).performClick();
			SearchActivityTest.waitFor(login::isFinishing);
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
