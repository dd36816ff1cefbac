package com.normedex.lib.data.parentalcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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

	/** As InitHandler does: deploy the service URLs, log in, init parental control with the ClientVarService URLs. */
	@Test
	public void pinIsSetAndCheckedThroughClientVarService() {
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
		assertFalse(((HasKey) call(cb -> pc.hasKey(id, cb))).result);
		// With no PIN stored, only an empty PIN passes.
		assertTrue(((LoginResult) call(cb -> pc.login("", id, cb))).result);
		assertFalse(((LoginResult) call(cb -> pc.login("1234", id, cb))).result);

		call(cb -> pc.setKey("1234", id, cb));
		assertTrue(((HasKey) call(cb -> pc.hasKey(id, cb))).result);
		assertTrue(((LoginResult) call(cb -> pc.login("1234", id, cb))).result);
		assertFalse(((LoginResult) call(cb -> pc.login("4321", id, cb))).result);
		// Another client id is refused before any call.
		assertEquals("ERR0x0000702", fails(cb -> pc.login("1234", "A1001", cb)).getCode());

		pc.turnOff();
		assertEquals("ERR0x0005520", fails(cb -> pc.setKey("1234", id, cb)).getCode());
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
		// Only the client id given to init is judged.
		assertTrue(pc.judgeAuthorityAge("B1", 18, Arrays.asList("6")));

		pc.setRatingAge("A9", ParentalControlHandler.RATING_AGE_ALL_PASSWORD_REQUIRED);
		assertFalse(pc.judgeAuthorityAge("A9", 0, Collections.emptyList()));
		pc.setRatingAge("A9", ParentalControlHandler.RATING_AGE_99_NO_PASSWORD_REQUIRED);
		assertTrue(pc.judgeAuthorityAge("A9", 18, Collections.emptyList()));

		pc.setRatingAge("A9", 12);
		pc.turnOff();
		assertTrue(pc.judgeAuthorityAge("A9", 18, Arrays.asList("6")));

		// Another client starts from the defaults (off), not from the last client's settings.
		pc.init(context, null, "B2", MAC, "token");
		assertTrue(pc.judgeAuthorityAge("B2", 18, Arrays.asList("8")));
	}

	private interface Call {
		void run(DataCallback callback);
	}

	private static DataObject call(Call call) {
		Object result = await(call);
		if (result instanceof ServiceError) {
			throw new AssertionError(((ServiceError) result).getCode() + " " + ((ServiceError) result).getMessage());
		}
		return (DataObject) result;
	}

	private static ServiceError fails(Call call) {
		Object result = await(call);
		assertTrue(String.valueOf(result), result instanceof ServiceError);
		return (ServiceError) result;
	}

	private static Object await(Call call) {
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
		for (long end = System.currentTimeMillis() + 15000; result.get() == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertNotNull("no answer within 15 s", result.get());
		return result.get();
	}
}
