package app.callback2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config2.AccountServiceDataParser;
import app.config2.SoftwareUpdater;
import testsupport.Device;
import testsupport.StandIn;

/**
 * InitHandler.checkServer against the back-end stand-in: its failure codes and its success with
 * the device's stored account, then the update decision. Its own sandbox: with app.callback2
 * instrumented, InitHandler reads Robolectric's clock, which the test sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.callback2")
public class InitHandlerTest {

	/** The device that stubs/server/data/accounts.json holds credentials for (account A1002). */
	private static final String DEVICE = "0A1B2C3D4E01";

	@Test
	public void startUpChainEndsInSuccessOrItsErrorCode() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Device.online(activity);
		activity.getSharedPreferences("LiTVMacAddress", 0).edit().putString("wifi", DEVICE).commit();

		// Robolectric's clock starts in 1970: the clock check fails before any server call.
		assertEquals("ERR0x0005534", checkServer(activity));

		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
		// No stand-in: the config bootstrap is refused and the network test then finds no internet
		// either (the test JVM resolves only the stand-in's hosts); the error dialog shows its code.
		assertEquals("ERR0x0004005", checkServer(activity));
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("ERR0x0004005"));

		StandIn.start();
		try {
			// An older app is installed (the stand-in offers versionCode 1).
			shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 0;
			assertEquals("success", checkServer(activity));
			assertEquals("A1002", AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity).getAccountId());
			// In the background the update check finds the newer version and offers it.
			await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& texts(ShadowDialog.getLatestDialog()).contains("發現新版本"));

			// The same version: no update.
			ShadowDialog.getLatestDialog().dismiss();
			shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 1;
			final String[] decision = {null};
			SoftwareUpdater.getInstance().checkForUpdate(activity, activity.getPackageName(), new SoftwareUpdater.UpdateListener() {
				@Override
				public void needToUpgrade(String releaseNotes, String downloadUrl) {
					decision[0] = "upgrade";
				}

				@Override
				public void apkIsNewested() {
					decision[0] = "newest";
				}

				@Override
				public void onFail() {
					decision[0] = "fail";
				}
			});
			await(() -> decision[0] != null);
			assertEquals("newest", decision[0]);
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StandIn.stop();
		}
	}

	private static String checkServer(Activity activity) throws Exception {
		final String[] result = {null};
		InitHandler.getInstance().checkServer(activity, new InitHandler.AuthCallback() {
			@Override
			public void onAuthFailure(String errorCode, String errorMessage) {
				result[0] = errorCode;
			}

			@Override
			public void onAuthSuccess() {
				result[0] = "success";
			}
		});
		await(() -> result[0] != null);
		return result[0];
	}

	private static void await(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static String texts(Dialog dialog) {
		StringBuilder out = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
