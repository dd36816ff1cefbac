package app.pelmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.normedex.lib.data.ad.liad3.obj.AdChannelData;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.data.ccc.channel.object.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lineup.EpgEntry;

/** The now/next lookups on the local EPG database (app/epg DataBaseHelper's epg.db). */
@RunWith(RobolectricTestRunner.class)
public class PelmeVikTest {

	private static final long HOUR = 3_600_000L;
	// The channel table columns the app gives the tables it creates (PelmeVik.createHouseAdChannels).
	private static final String CHANNEL_TABLE = " (id integer, asset_id varchar, content_id varchar, callsign varchar, title varchar, length integer, content_type varchar,"
			+ " time_codes varchar, timecode_durations varchar, start_time DATETIME, end_time DATETIME, rating TINYINT DEFAULT 1, subtitle varchar, description_id integer)";

	@Test
	public void nowAndNextComeFromTheStationTables() {
		Context context = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("epg.db"), null);
		db.execSQL("CREATE TABLE channel_lineup (id integer primary key, headend_id varchar, station_id varchar, name varchar, logo_tv varchar, logo_mobile varchar,"
				+ " category varchar, channel_id integer, cdn varchar, is_HD integer, content_type varchar, liad varchar, trial varchar, package_info_id varchar,"
				+ " charge_mode varchar, is_sel integer, tr_logo varchar, tl_logo varchar, br_logo varchar, bl_logo varchar)");
		db.execSQL("CREATE TABLE description (id integer primary key, description varchar)");
		db.execSQL("CREATE TABLE chT77" + CHANNEL_TABLE);
		db.execSQL("CREATE TABLE chT78" + CHANNEL_TABLE);
		String[] titles = {"Past Show", "Now Show", "Next Show"};
		for (int i = 0; i < 3; i++) {
			db.execSQL("INSERT INTO description VALUES (?, ?)", new Object[] {i + 1, "About " + titles[i]});
			db.execSQL("INSERT INTO chT77 VALUES (?, 'a-77', ?, 'T77', ?, ?, 'channel', '600', '30', ?, ?, 2, '', ?)",
					new Object[] {i + 1, "c-" + i, titles[i], 2 * HOUR, now + (2 * i - 3) * HOUR, now + (2 * i - 1) * HOUR, i + 1});
		}
		db.execSQL("INSERT INTO chT78 VALUES (1, 'a-78', 'c-9', 'T78', 'Ended', ?, 'channel', '', '', ?, ?, 1, '', 0)", new Object[] {HOUR, now - 2 * HOUR, now - HOUR});
		db.close();

		PelmeVik.getInstance().releaseAll();
		PelmeVik pelmeVik = PelmeVik.getInstance().withContext(context);
		Program onNow = pelmeVik.getProgram("T77", "channel");
		assertEquals("Now Show", onNow.title);
		assertEquals("About Now Show", onNow.description);
		assertEquals(Arrays.asList(600), onNow.time_codes);
		assertEquals(Arrays.asList("Now Show", "Next Show"), titles(pelmeVik.getEpgEntries("T77", "channel")));
		// The channel banner's now/next: the programmes ending and starting at the current one's end.
		assertEquals(Arrays.asList("Now Show", "Next Show"), titles(pelmeVik.queryProgramsAroundTime("T77", onNow.end_time, "channel", 2)));
		assertNull(pelmeVik.getProgram("T78", "channel"));

		// A house-ad channel: its ads laid back to back from now in a looping vod-channel table.
		AdChannelData channel = new AdChannelData();
		channel.channel_no = 1001;
		channel.channel_name = "Stub Ads";
		channel.list = new ArrayList<>(Arrays.asList(ad("house-ad-0001", 15), ad("house-ad-0002", 30)));
		pelmeVik.createHouseAdChannels(new ArrayList<>(Arrays.asList(channel)));
		assertEquals("house-ad-0001", pelmeVik.getProgram("9991001", "vod-channel").asset_id);
		List<String> assets = new ArrayList<>();
		for (Object entry : pelmeVik.getEpgEntries("9991001", "vod-channel")) {
			assets.add(((EpgEntry) entry).getAssetId());
		}
		assertEquals(Arrays.asList("house-ad-0001", "house-ad-0002"), assets);
		pelmeVik.releaseAll();
	}

	private static AdObjectDTO ad(String assetId, int seconds) {
		AdObjectDTO ad = new AdObjectDTO();
		ad.setData(assetId);
		ad.setDuration(seconds);
		ad.setUnitId("u-" + assetId);
		ad.setTitle(assetId);
		return ad;
	}

	private static List<String> titles(List<?> entries) {
		List<String> titles = new ArrayList<>();
		for (Object entry : entries) {
			titles.add(((EpgEntry) entry).getTitle());
		}
		return titles;
	}
}
