package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idleUntil;
import static testsupport.Idle.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.js.litv.home.R;
import com.js.litv.settings.SettingActivity;
import com.normedex.lib.data.account.DoLogin;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.login.LoginControllerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.config2.AccountServiceDataParser;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.device2.DeviceIdentity;
import app.error.ServiceError;

/** Signing in to a stand-in account: on the settings' account panel, or as the app's start leaves it. */
public final class SignIn {

	private static final String MAC = "0A1B2C3D4E01";

	private SignIn() {
	}

	/** The settings' menu button showing the given entry (the remote's focus on it opens its panel). */
	public static View menuEntry(SettingActivity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.findViewById(R.id.view_main_menu).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** Signs in through the account panel's password form: the login screen it starts answers the panel. */
	public static void onSettings(SettingActivity activity, String mobile, String password) throws Exception {
		menuEntry(activity, "帳號").requestFocus();
		((EditText) activity.findViewById(R.id.login_view_account_input_field)).setText(mobile);
		((EditText) activity.findViewById(R.id.login_view_password_input_field)).setText(password);
		activity.findViewById(R.id.login_view_account_login_button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(LoginControllerActivity.class, intent).setup().get();
		assertTrue("logged in", idleUntil(login::isFinishing));
		shadowOf(activity).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/** As the launcher's start leaves it: the config deployed, and the account logged in (null: logged out). */
	public static void atStart(String mobile, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.online(app);
		AccountServiceDataParser.getInstance().logout(app);
		AtomicReference<Object> done = new AtomicReference<>();
		NoAuthUrlDeployer.getInstance().init(MAC, DeviceIdentity.getProjectCode());
		NoAuthUrlDeployer.getInstance().deployApiUrl(callback(done, null));
		waitFor(() -> done.get() != null);
		assertEquals("ok", done.get());
		if (mobile == null) {
			return;
		}
		done.set(null);
		AccountServiceDataParser.getInstance().login(mobile, password, MAC, DeviceIdentity.getProjectCode(), callback(done, app));
		waitFor(() -> done.get() != null);
		assertEquals("ok", done.get());
	}

	private static DataCallback callback(AtomicReference<Object> done, Application saveTo) {
		return new DataCallback() {
			@Override
			public void Success(DataObject data) {
				if (saveTo != null) {
					AccountServiceDataParser.getInstance().saveAccount(((DoLogin) data.getData()).account, saveTo);
				}
				done.set("ok");
			}

			@Override
			public void Fail(ServiceError error) {
				done.set(error);
			}
		};
	}
}
