package app.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.normedex.lib.data.account.DoLogin;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetMenu;
import com.normedex.lib.data.ccc.vod.object.Menu;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.net2.ApiConnection;
import device.info.DeviceInfoProvider;
import testsupport.Device;
import testsupport.StandIn;

/** The config deploy against the back-end stand-in, and the handlers calling the URLs it handed them. */
@RunWith(RobolectricTestRunner.class)
public class NoAuthUrlDeployerTest {

	private static final String DEVICE = "0A1B2C3D4E02";

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandIn.stop();
	}

	@Test
	public void deployedUrlsServeTheHandlers() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Device.online(context);
		ApiConnection.getInstance().setup(context, DEVICE, DeviceIdentity.getProjectCode(), DeviceInfoProvider.DeviceType.tv);
		NoAuthUrlDeployer.getInstance().init(DEVICE, DeviceIdentity.getProjectCode());
		assertNotNull(call(cb -> NoAuthUrlDeployer.getInstance().deployApiUrl(cb)));

		// The catalogue handler: the movie menu from stubs/server/data/vod.json.
		GetMenu menu = (GetMenu) call(cb -> CccDataHandler.getInstance().getMenu("movie", "", "", false, cb)).getData();
		List<String> names = new ArrayList<>();
		for (Menu item : menu.data.items) {
			names.add(item.menu_name);
		}
		assertTrue(names.toString(), names.contains("電影") && names.contains("付費專區"));

		// The account handler: Login checks the password.
		DoLogin login = (DoLogin) call(cb -> AccountServiceDataParser.getInstance().login("0900000001", "stubpass01", DEVICE, DeviceIdentity.getProjectCode(), cb)).getData();
		assertEquals("A1001", login.account.getAccountId());
		ServiceError refused = (ServiceError) result(cb -> AccountServiceDataParser.getInstance().login("0900000001", "wrongpass1", DEVICE, DeviceIdentity.getProjectCode(), cb));
		assertTrue(refused.getMessage(), refused.getMessage().contains("帳號或密碼錯誤") || refused.getMessage().contains("AuthenticationError"));
	}

	private interface Call {
		void run(DataCallback callback);
	}

	private static DataObject call(Call call) throws Exception {
		Object result = result(call);
		assertTrue(String.valueOf(result), result instanceof DataObject);
		return (DataObject) result;
	}

	/** Runs a handler call and waits (≤15 s) for its DataObject or ServiceError. */
	private static Object result(Call call) throws Exception {
		final Object[] result = {null};
		call.run(new DataCallback() {
			@Override
			public void Success(DataObject response) {
				result[0] = response;
			}

			@Override
			public void Fail(ServiceError error) {
				result[0] = error;
			}
		});
		for (int i = 0; i < 150 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertNotNull("no answer", result[0]);
		return result[0];
	}
}
