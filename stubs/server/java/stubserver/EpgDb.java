// Stand-in for the app's back-end servers: builds the EPG SQLite file (sqlite_litv_tv) from
// stubs/server/data/channels.json with the tables the app queries (channel_lineup, station_category,
// project_liads, description, ch<station_id>), zipped as the app downloads it; the lineup is given
// for the headend and for the free headend.
package stubserver;

import static stubserver.Store.arr;
import static stubserver.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class EpgDb {

	private EpgDb() {
	}

	static byte[] buildZip(Store s) throws Exception {
		Path dir = Files.createTempDirectory("stub-epg");
		Path db = dir.resolve("epg.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
			c.setAutoCommit(false);
			fill(s, c);
			c.commit();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			ZipEntry entry = new ZipEntry("epg.db");
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(Files.readAllBytes(db));
			zip.closeEntry();
		}
		Files.delete(db);
		Files.delete(dir);
		return out.toByteArray();
	}

	private static void fill(Store s, Connection c) throws Exception {
		try (Statement st = c.createStatement()) {
			st.execute("CREATE TABLE channel_lineup (id integer primary key, headend_id varchar, station_id varchar, name varchar, logo_tv varchar, logo_mobile varchar,"
					+ " category varchar, channel_id integer, cdn varchar, is_HD integer, content_type varchar, liad varchar, trial varchar, package_info_id varchar,"
					+ " charge_mode varchar, is_sel integer, tr_logo varchar, tl_logo varchar, br_logo varchar, bl_logo varchar)");
			st.execute("CREATE TABLE station_category (category_id integer, category_en varchar, category_zhtw varchar, order_number integer, is_staging integer, is_production integer)");
			st.execute("CREATE TABLE project_liads (station_id varchar, project_no varchar, liad_id varchar)");
			st.execute("CREATE TABLE description (id integer primary key, description varchar)");
		}
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO station_category VALUES (?, ?, ?, ?, 1, 1)")) {
			for (JsonElement e : arr(s.channels, "categories")) {
				JsonObject cat = e.getAsJsonObject();
				ps.setInt(1, cat.get("category_id").getAsInt());
				ps.setString(2, str(cat, "category_en"));
				ps.setString(3, str(cat, "category_zhtw"));
				ps.setInt(4, cat.get("order_number").getAsInt());
				ps.executeUpdate();
			}
		}
		int descriptionId = 0, lineupId = 0;
		LocalDate today = LocalDate.now(Store.ZONE);
		for (JsonElement e : arr(s.channels, "channels")) {
			JsonObject ch = e.getAsJsonObject();
			// Every channel is also in category 500, the whole lineup, where the player finds a channel by its content id.
			StringBuilder categories = new StringBuilder(",500,");
			for (JsonElement cat : arr(ch, "categories")) categories.append(cat.getAsString()).append(',');
			// The same channels in the lineup of the headend and of the free headend.
			for (String headend : new String[] {str(s.channels, "headend_id"), str(s.channels, "free_headend_id")})
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO channel_lineup VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, '', '', '', '')")) {
				ps.setInt(1, ++lineupId);
				ps.setString(2, headend);
				ps.setString(3, str(ch, "station_id"));
				ps.setString(4, str(ch, "name"));
				ps.setString(5, str(ch, "logo"));
				ps.setString(6, str(ch, "logo"));
				ps.setString(7, categories.toString());
				ps.setInt(8, ch.get("channel_id").getAsInt());
				ps.setString(9, str(ch, "cdn"));
				ps.setInt(10, ch.get("is_HD").getAsInt());
				ps.setString(11, str(ch, "content_type"));
				ps.setString(12, ch.has("ads") ? str(ch, "station_id") : "");
				ps.setString(13, str(ch, "trial"));
				ps.setString(14, str(ch, "package_id"));
				ps.setString(15, str(ch, "charge_mode"));
				ps.executeUpdate();
			}
			String table = "ch" + str(ch, "station_id").replaceAll("[^0-9A-Za-z_]", "");
			try (Statement st = c.createStatement()) {
				// The same columns the app gives the channel tables it creates itself.
				st.execute("CREATE TABLE " + table + " (id integer, asset_id varchar, content_id varchar, callsign varchar, title varchar, length integer, content_type varchar,"
						+ " time_codes varchar, timecode_durations varchar, start_time DATETIME, end_time DATETIME, rating TINYINT DEFAULT 1, subtitle varchar, description_id integer)");
			}
			int id = 0;
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " VALUES (?, ?, ?, ?, ?, ?, 'channel', '', '', ?, ?, ?, ?, ?)");
					PreparedStatement pd = c.prepareStatement("INSERT INTO description VALUES (?, ?)")) {
				// Yesterday, today and tomorrow, so the guide holds a day on either side of now.
				for (int day = -1; day <= 1; day++) {
					for (JsonElement pe : arr(ch, "programmes")) {
						JsonObject p = pe.getAsJsonObject();
						long start = start(today.plusDays(day), p), length = p.get("minutes").getAsLong() * 60_000L;
						pd.setInt(1, ++descriptionId);
						pd.setString(2, str(p, "description"));
						pd.executeUpdate();
						ps.setInt(1, ++id);
						ps.setString(2, str(ch, "asset_id"));
						ps.setString(3, str(ch, "content_id") + "-" + start);
						ps.setString(4, str(ch, "name"));
						ps.setString(5, str(p, "title"));
						ps.setLong(6, length);
						ps.setLong(7, start);
						ps.setLong(8, start + length);
						ps.setInt(9, p.get("rating").getAsInt());
						ps.setString(10, str(p, "subtitle"));
						ps.setInt(11, descriptionId);
						ps.executeUpdate();
					}
				}
			}
		}
	}

	private static long start(LocalDate day, JsonObject programme) {
		return day.atTime(LocalTime.parse(str(programme, "start"))).atZone(Store.ZONE).toInstant().toEpochMilli();
	}

	/** The programme a channel shows at a time, from the day's list. */
	static JsonObject programmeAt(JsonObject channel, ZonedDateTime t) {
		long now = t.toInstant().toEpochMilli();
		LocalDate day = t.withZoneSameInstant(Store.ZONE).toLocalDate();
		for (JsonElement pe : arr(channel, "programmes")) {
			JsonObject p = pe.getAsJsonObject();
			long start = start(day, p);
			if (start <= now && now < start + p.get("minutes").getAsLong() * 60_000L) return p;
		}
		return null;
	}

	static String sha256(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
