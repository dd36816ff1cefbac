package com.normedex.lib.data.ad.liad3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.data.ad.liad3.obj.LiAdsAdScheduledTime;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.channel.GetLineup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ad.player.MediaPlayerControl;
import app.adreport.AdTrackerImpl;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import testsupport.Device;
import testsupport.StandIn;

/**
 * The ad-break slot fallback: an empty slot is filled from comm_ad, then house_ad, then (inside a schedule window) the content pool.
 * The pre-roll case (no pool) runs through the channel screen in ChannelActivityTest; the pool needs a schedule window no stand-in channel has.
 */
@RunWith(RobolectricTestRunner.class)
public class LiAds3HandlerTest {

	// Every IMA ad gets "no ad" from the IMA stand-in; the content pool holds a house video of the stand-in.
	private static final String LINEUP = "{\"jsonrpc\":\"2.0\",\"id\":9527,\"result\":{\"data\":{\"channels\":[],\"liads\":{\"L1\":{"
			+ "\"prerolls\":{\"element_id\":[[\"p1\"]],\"adobj_sampling\":[0]},\"midrolls\":{\"element_id\":[[\"p1\"]],\"adobj_sampling\":[0]},"
			+ "\"comm_ad\":{\"element_id\":[[\"c1\"]],\"adobj_sampling\":[0]},\"house_ad\":{\"element_id\":[[\"h1\"]],\"adobj_sampling\":[0]},"
			+ "\"content_pool\":{\"element_id\":[[\"cp1\"]],\"adobj_sampling\":[0]},\"elements\":{"
			+ ima("p1") + "," + ima("c1") + "," + ima("h1") + ","
			+ "\"cp1\":{\"id\":\"cp1\",\"schema\":\"litv\",\"media_type\":\"video\",\"data\":\"house-ad-0001\",\"duration\":15,\"users\":\"All\",\"unit_id\":\"cp1\",\"space_id\":\"sp-cp1\"}"
			+ "}}}}}}";

	private final List<String> trackerLines = new ArrayList<>();
	private final List<String> events = new ArrayList<>();
	private AdObjectDTO started;

	private static String ima(String id) {
		return "\"" + id + "\":{\"id\":\"" + id + "\",\"schema\":\"ima\",\"media_type\":\"ima_video\",\"data\":\"https://ads.example/vast?slot=" + id
				+ "&t=[timestamp]\",\"users\":\"All\",\"unit_id\":\"" + id + "\",\"space_id\":\"sp-" + id + "\"}";
	}

	@Before
	public void startStandIn() {
		StandIn.start();
	}

	@After
	public void stopStandIn() {
		StandIn.stop();
	}

	@Test
	public void emptySlotsFallBackToCommThenHouseAdThenTheContentPool() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Device.online(context);
		deploy();
		GetLineup lineup = new GetLineup();
		lineup.parseJson(LINEUP);

		// As the player's initLiAdsV3 and setupChannel join it.
		LiAds3Handler handler = new LiAds3Handler();
		RelativeLayout container = new RelativeLayout(context);
		handler.initAdContainer(NoAuthUrlDeployer.getInstance().getConfig().getUrlsByServiceName("pics"), container, null);
		AdTrackerImpl tracker = new AdTrackerImpl(NoAuthUrlDeployer.getInstance().getConfig().getUrlsByServiceName("ConfigService"));
		tracker.setListener(trackerLines::add);
		handler.setLogTool(tracker);

		// A mid-roll inside its schedule window: p1, c1 and h1 give no ad, so the pool's house video plays.
		handler.setLiAds(false, "Stub News", 3000, ((GetLineup) lineup.getData()).liads.get("L1"), container, new Player(), new Events());
		LiAdsAdScheduledTime window = new LiAdsAdScheduledTime();
		window.setAdType(LiAdsAdScheduledTime.AD_TYPE_MIDROLL);
		window.setAdStartTime(System.currentTimeMillis() - 60_000);
		window.setAdEndTime(System.currentTimeMillis() + 60_000);
		handler.setAdScheduledTimes(new ArrayList<>(Collections.singletonList(window)));
		handler.loadAdByAdScheduledTime();
		await(() -> started != null);
		assertEquals("[p1, c1, h1]", requested().toString());
		assertEquals("cp1", started.getId());
		assertTrue(events.toString(), events.get(events.size() - 1).matches("start 2 https://.*house-ad-0001.*"));
	}

	private List<String> requested() {
		List<String> ids = new ArrayList<>();
		Pattern request = Pattern.compile("cdata = request\\s*, title = \\[[^\\]]*\\], ad_id = \\[([^\\]]*)\\]");
		for (String line : trackerLines) {
			Matcher m = request.matcher(line);
			if (m.find()) {
				ids.add(m.group(1));
			}
		}
		return ids;
	}

	private void deploy() {
		NoAuthUrlDeployer.getInstance().init("00:11:22:33:44:55", DeviceIdentity.getProjectCode());
		Object[] answer = new Object[1];
		NoAuthUrlDeployer.getInstance().deployApiUrl(new DataCallback() {
			@Override
			public void Success(DataObject data) {
				answer[0] = data;
			}

			@Override
			public void Fail(ServiceError error) {
				answer[0] = error;
			}
		});
		await(() -> answer[0] != null);
		assertNotNull(NoAuthUrlDeployer.getInstance().getConfig());
	}

	private static void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("not done within 15 s", done.getAsBoolean());
	}

	private class Events implements ILiadsHandler.OnAdEventListener {
		@Override
		public void onAllAdsComplete(int type, long position) {
			events.add("complete " + type);
		}

		@Override
		public void onNextAdStartAnnounceCountDownTime(float seconds) {
		}

		@Override
		public void onSingleAdError(int type, AdObjectDTO ad, String code, String message) {
			events.add("error " + type + " " + code);
		}

		@Override
		public void onLoading() {
		}

		@Override
		public void onLoadLiAdError(String code, String message) {
			events.add("liad error " + code);
		}

		@Override
		public void onNextAdStart(int type, String url, AdObjectDTO ad) {
			events.add("start " + type + " " + url);
			started = ad;
		}
	}

	/** The content player, outside the ad code. */
	private static class Player implements MediaPlayerControl {
		@Override
		public void start() {
		}

		@Override
		public void pause() {
		}

		@Override
		public void stop() {
		}

		@Override
		public long getVolume() {
			return 0;
		}

		@Override
		public Long getCurrentPosition() {
			return 0L;
		}

		@Override
		public Long getDuration() {
			return 0L;
		}
	}
}
