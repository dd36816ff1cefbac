package app.callback2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Idle.idleUntil;

import android.app.Application;

import com.normedex.home.LiTVHomeActivityV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.config2.AccountServiceDataParser;
import com.normedex.lib.data.account.object.Account;
import testsupport.Device;
import testsupport.StandIn;
import testsupport.Views;

/**
 * The start-up chain (InitHandler) as the home runs it: it ends in the home's load-failure dialog
 * with its error code, or signs the box's registered account in. Its own sandbox: with
 * app.callback2 instrumented, InitHandler reads Robolectric's clock, which the test sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.callback2", qualifiers = "w960dp-h540dp-land-mdpi")
public class InitHandlerTest {

	/** The device that stubs/server/data/accounts.json holds credentials for (account A1002). */
	private static final String DEVICE = "0A1B2C3D4E01";

	/** A box just started (no start-up result or config of an earlier test kept), online, its MAC stored. */
	@Before
	public void boxJustStarted() {
		Application app = RuntimeEnvironment.getApplication();
		Device.online(app);
		shadowOf(app).checkActivities(true); // the MAC-lookup app the home asks first is not installed
		app.getSharedPreferences("LiTVMacAddress", 0).edit().putString("wifi", DEVICE).commit();
		Device.newProcess();
	}

	/** Robolectric's clock starts in 1970: the clock check fails before any server call. */
	@Test
	public void aClockBeforeTheBuildStopsTheStartWithItsCode() throws Exception {
		homeShowsLoadError("ERR0x0005534");
	}

	/** No stand-in: the config bootstrap is refused and the network test then finds no internet either. */
	@Test
	public void aRefusedConfigStopsTheStartWithItsCode() throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
		homeShowsLoadError("ERR0x0004005");
	}

	@Test
	public void aBoxRegisteredToAnAccountStartsSignedIn() throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
		StandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Robolectric.buildActivity(LiTVHomeActivityV2.class).setup();
			assertTrue("signed in", idleUntil(() -> {
				Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(app);
				return account != null && "A1002".equals(account.getAccountId());
			}));
		} finally {
			StandIn.stop();
		}
	}

	private static void homeShowsLoadError(String code) throws Exception {
		Robolectric.buildActivity(LiTVHomeActivityV2.class).setup();
		idleUntil(() -> Views.dialogTexts().contains(code));
		assertTrue(Views.dialogTexts().toString(), Views.dialogTexts().contains(code));
	}
}
