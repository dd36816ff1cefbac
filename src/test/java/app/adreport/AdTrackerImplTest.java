package app.adreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import testsupport.Device;
import testsupport.StandIn;

/** Ad reports go to YahooService.InsertYahooAdLog; those without URLs or with an empty or "Empty…" clip are dropped. */
@RunWith(RobolectricTestRunner.class)
public class AdTrackerImplTest {

	// The ConfigService URLs the stand-in's config hands out, which the player gives its tracker.
	private static final String[] URLS = {"https://proxy01.config.example/cmp/CMPv1", "https://proxy02.config.example/cmp/CMPv1"};

	@Before
	public void startStandIn() {
		StandIn.start();
	}

	@After
	public void stopStandIn() {
		StandIn.stop();
	}

	@Test
	public void reportsAreSentUnlessTheyHaveNoUrlOrNoClip() throws Exception {
		Device.online(RuntimeEnvironment.getApplication());
		new AdTrackerImpl(null).reportServe("Stub News", "ad-0", "clip-0");
		new AdTrackerImpl(new String[0]).reportServe("Stub News", "ad-0", "clip-0");

		AdTrackerImpl tracker = new AdTrackerImpl(URLS);
		tracker.setAssetId("asset-1");
		tracker.setPuid("puid-1");
		tracker.reportRequest("Stub News", "ad-1", "");
		tracker.reportNoAd("Stub News", "ad-1", null);
		tracker.reportNoAd("Stub News", "ad-1", "EmptySpace");
		tracker.reportServe("Stub News", "ad-2", "clip-2");
		// An error report carries its message after the clip, so it is sent even without a clip.
		tracker.reportError("Stub News", "ad-3", "", "9404");

		for (long end = System.currentTimeMillis() + 15000; yahooLogs().size() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(300);
		List<String> logs = yahooLogs();
		assertEquals(logs.toString(), 2, logs.size());
		for (String log : logs) {
			assertTrue(log, log.contains("\"asset_id\":\"asset-1\"") && log.contains("\"puid\":\"puid-1\"")
					&& (log.contains("\"ad_id\":\"ad-2\",\"ad_clip\":\"clip-2\"") || log.contains("\"ad_id\":\"ad-3\",\"ad_clip\":\"|9404\"")));
		}
	}

	private static List<String> yahooLogs() {
		List<String> logs = new ArrayList<>();
		for (String log : new ArrayList<>(StubServer.store().logs)) {
			if (log.startsWith("YahooService.InsertYahooAdLog")) {
				logs.add(log);
			}
		}
		return logs;
	}
}
