package com.normedex.lib.data.parentalcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Idle.waitFor;

import android.content.Context;

import com.normedex.lib.data.account.DoLogin;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.config2.AccountServiceDataParser;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import testsupport.Device;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ParentalControlHandlerTest {

	private static final String MAC = "00:11:22:33:44:55";

	// Started inside the test's environment, so its TLS uses the security provider the app runs with.
	@Before
	public void startStandIn() {
		StandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandIn.stop();
	}

	/** As InitHandler does: deploy the service URLs, log in, init parental control with the ClientVarService URLs; a PIN typed is checked against the one stored. */
	@Test
	public void aTypedPinIsCheckedAgainstTheStoredOne() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Device.online(context);
		NoAuthUrlDeployer.getInstance().init(MAC, DeviceIdentity.getProjectCode());
		call(cb -> NoAuthUrlDeployer.getInstance().deployApiUrl(cb));
		DataObject login = call(cb -> AccountServiceDataParser.getInstance().login("0900000002", "stubpass02", MAC, "1.0", cb));
		Account account = ((DoLogin) login.getData()).account;
		String id = account.getAccountId();
		assertEquals("A1002", id);

		ParentalControlHandler pc = ParentalControlHandler.getInstance();
		pc.init(context, NoAuthUrlDeployer.getInstance().getConfig().getUrlsByServiceName("ClientVarService"), id, MAC, account.getToken());
		call(cb -> pc.setKey("1234", id, cb));
		assertTrue(((LoginResult) call(cb -> pc.login("1234", id, cb))).result);
		assertFalse(((LoginResult) call(cb -> pc.login("4321", id, cb))).result);
	}

	@Test
	public void judgeAuthorityAgeFollowsTheStoredSettings() {
		Context context = RuntimeEnvironment.getApplication();
		ParentalControlHandler pc = ParentalControlHandler.getInstance();
		pc.init(context, null, "A9", MAC, "token");
		// Off: everything may be watched.
		assertTrue(pc.judgeAuthorityAge("A9", 18, Arrays.asList("8")));

		pc.setParentalControlEnabled("A9", true);
		pc.setRatingAge("A9", 12);
		pc.setContentFilter("A9", Arrays.asList("6"));
		assertTrue(pc.judgeAuthorityAge("A9", 12, Arrays.asList("1")));
		assertFalse(pc.judgeAuthorityAge("A9", 15, Collections.emptyList()));
		assertFalse(pc.judgeAuthorityAge("A9", 6, Arrays.asList("1", "6")));
		pc.setRatingAge("A9", ParentalControlHandler.RATING_AGE_ALL_PASSWORD_REQUIRED);
		assertFalse(pc.judgeAuthorityAge("A9", 0, Collections.emptyList()));

		// Another client starts from the defaults (off), not from the last client's settings.
		pc.init(context, null, "B2", MAC, "token");
		assertTrue(pc.judgeAuthorityAge("B2", 18, Arrays.asList("8")));
	}

	private interface Call {
		void run(DataCallback callback);
	}

	private static DataObject call(Call call) throws InterruptedException {
		AtomicReference<Object> result = new AtomicReference<>();
		call.run(new DataCallback() {
			@Override
			public void Success(DataObject data) {
				result.set(data);
			}

			@Override
			public void Fail(ServiceError error) {
				result.set(error);
			}
		});
		waitFor(() -> result.get() != null);
		if (result.get() instanceof ServiceError) {
			throw new AssertionError(((ServiceError) result.get()).getCode() + " " + ((ServiceError) result.get()).getMessage());
		}
		return (DataObject) result.get();
	}
}
