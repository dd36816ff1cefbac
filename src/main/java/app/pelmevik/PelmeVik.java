/*
 * Reads and writes a local SQLite EPG database that holds a channel_lineup table plus one schedule
 * table per station, named by content type as ch, pch or vch followed by the station id, and maps
 * its rows to Program, EpgEntry, ChannelLineup and Category2 objects. One shared instance, got
 * through getInstance and given a context through withContext before any database call, keeps two
 * in-memory caches keyed by station id: the current Program and a list of EpgEntry. updateEpgList,
 * queryNowProgram and getEpgEntries fill them, and getCurrentProgram and getEpgEntries read them.
 * Most statements are SQL templates whose [tableName], [selection] or [station_id] placeholders
 * are filled by string replacement, and vod-channel tables are read as a looping playlist with
 * times shifted into the current loop. The query runners close, reopen and retry the static
 * database handle when a query throws or, with retry on, comes back empty, and they call
 * EpgDatabaseManager.resetDatabase as the last step.
 */
package app.pelmevik;

import lineup.Category2;
import lineup.ChannelLineup;
import lineup.EpgEntry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.config2.EpgDatabaseManager;
import app.epg.DataBaseHelper;

import com.normedex.lib.data.ad.liad3.obj.AdChannelData;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.data.ad.liad3.obj.LiAds3DTO;
import com.normedex.lib.data.ccc.channel.object.Program;
import com.normedex.lib.utils.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PelmeVik {
    /**
     * Singleton slot filled by getInstance and set back to null by releaseAll; withContext returns
     * this field rather than this.
     */
    private static PelmeVik instance = null;
    /**
     * Static, like database, so the helper outlives any one instance; destroyDatabase and
     * clearData close it and set it to null so the next getDbHelper builds a new one from the
     * current context.
     */
    private static DataBaseHelper dbHelper;
    /**
     * The one handle used by every query and insert here; getDatabase opens it lazily, and
     * destroyDatabase or clearData drop it, which forces a reopen on next use.
     */
    private static SQLiteDatabase database;
    /**
     * Needed by getDbHelper, writeSqlFile, clearData and destroyDatabase(true); set by withContext
     * and cleared by releaseAll.
     */
    private Context context;
    /**
     * Station id to LiAds3DTO map supplied from outside through setAdsByStation and only read
     * here; stays null until set.
     */
    private Map adsByStation = null;
    /**
     * Station id to the Program taken as airing; written by updateEpgList and queryNowProgram and
     * read by getCurrentProgram. Nothing short of releaseAll removes a stale entry, so the reader
     * checks the time window itself.
     */
    private HashMap currentPrograms = null;
    /**
     * Station id to an ArrayList of EpgEntry; written by updateEpgList and by getEpgEntries when
     * its query returns rows, and handed back as is from getEpgEntries while its first entry is
     * current.
     */
    private HashMap epgByStation = null;
    /**
     * Headend filter for lineup and category queries, and the headend written into generated ad
     * channels; setHeadendId replaces the default.
     */
    private String headendId = "TW00100";
    /**
     * Project key for the left join on project_liads: liad comes from a project_liads row only
     * when one matches this project number, otherwise IFNULL falls back to the lineup row's own
     * liad.
     */
    private String projectNo = "";

    /**
     * Private so that getInstance is the way to get an object; adsByStation stays null until
     * setAdsByStation is called.
     */
    private PelmeVik() {
        epgByStation = new HashMap();
        currentPrograms = new HashMap();
    }

    // Escapes single quotes so a value can sit inside a SQL string literal
    private static String escapeSql(String value) {
        // Example: Jo's becomes Jo''s. A null stays null, and concatenating it into a statement
        // yields the text null.
        return value == null ? null : value.replace("'", "''");
    }

    // Quotes a table name so it is read as a single SQL identifier
    private static String quoteIdentifier(String name) {
        // Example: ch12 becomes "ch12" with the double quotes included, and any double quote
        // inside the name is doubled.
        return name == null ? null : "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * The helper and database handle are static, so every PelmeVik shares one connection. context
     * must be set through withContext before the first database call.
     */
    private DataBaseHelper getDbHelper() {
        if (dbHelper == null) {
            // A helper built here keeps the context it was built with; a later withContext takes
            // effect only after destroyDatabase or clearData drop the helper.
            dbHelper = new DataBaseHelper(context);
        }
        return dbHelper;
    }

    /**
     * Finds the program airing now for a station and stores it in currentPrograms for
     * getCurrentProgram. Synchronized on the instance, like getEpgEntries and getScheduleEntries,
     * so these calls do not interleave their cache updates.
     */
    private synchronized Program queryNowProgram(String station_id, String content_type) {
        Program mProgram = null;
        // now is a column of the queryChannelEpg select filled with the Java clock, so
        // start_time_r 1000, end_time_r 2000 and now 1500 match, while now 2000 does not because
        // the end is exclusive. For vod-channel the compared times are the loop-shifted ones.
        Cursor query = queryChannelEpg(station_id, content_type, " start_time_r <= now and end_time_r > now ");

        if (query != null) {
            Log.e("GetLineupScheduleHandler", "queryNowScheduleProgram");
            // Only the first row, in src.id order, is used when schedule rows overlap.
            if (query.moveToNext()) {
                mProgram = cursorToProgram(query);
                Log.e("GetLineupScheduleHandler", "queryNowScheduleProgram, output = mProgram;");
            }
            Log.e("GetLineupScheduleHandler", "queryNowScheduleProgram, dataCursor.close();");
            query.close();
        } else {
            Log.e("GetLineupScheduleHandler", "queryNowScheduleProgram, query = null, station_id =" + station_id);
        }

        // A miss leaves any earlier cache entry for the station in place rather than removing it.
        if (mProgram != null) {
            currentPrograms.put(station_id, mProgram);
        }

        return mProgram;
    }

    /**
     * Saves the given SQL text as sql.txt in the app's private file storage; mode 0 is
     * Context.MODE_PRIVATE, so each call replaces the previous contents. updateEpgList calls it
     * with the assembled UNION statement. Only IOException is caught.
     */
    private void writeSqlFile(String sql, Context context) {
        String FILENAME = "sql.txt";
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(FILENAME, 0));
            outputStreamWriter.write(sql);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.c("Exception", "File write failed: " + e);
        }
    }

    /**
     * Serves the station's cached Program while it is airing, otherwise falls back to the database
     * unless isFast is set, in which case a cache miss returns null.
     */
    private Program getCurrentProgram(String station_id, String content_type, boolean isFast) {
        Program mProgram = null;
        Log.e("GetLineupScheduleHandler", "getCurrentScheduleProgram  Target  station_id: " + station_id);
        long currentTimeMillis = System.currentTimeMillis();
        long start_time = 0;
        long end_time = 0;
        mProgram = (Program) this.currentPrograms.get(station_id);
        if (mProgram != null) {
            start_time = mProgram.start_time;
            end_time = mProgram.end_time;
            // The window is strict on both ends: with start 1000 and end 2000, a clock of 1500
            // uses the cache, while 1000 or 2000 counts as a miss.
            if (start_time >= currentTimeMillis || currentTimeMillis >= end_time) {
                Log.e("GetLineupScheduleHandler", "getCurrentScheduleProgram cache fail: " + start_time + " < " + currentTimeMillis + "<" + end_time);
            } else {
                Log.e("GetLineupScheduleHandler", "getCurrentScheduleProgram mProgram station_id: " + mProgram.station_id);
                Log.e("GetLineupScheduleHandler", "getCurrentScheduleProgram mProgram title: " + mProgram.title);
                Log.e("GetLineupScheduleHandler", "getCurrentScheduleProgram mProgram getTimeCodesString: " + mProgram.getTimeCodesString());
                // The cached Program must also carry the requested station id, compared ignoring
                // case; a mismatch falls through like a stale entry.
                if (mProgram.station_id != null && mProgram.station_id.equalsIgnoreCase(station_id)) {
                    return mProgram;
                }
            }
        }
        if (isFast) {
            return null;
        }
        // queryNowProgram refreshes currentPrograms when it finds a row.
        return queryNowProgram(station_id, content_type);
    }

    /**
     * The ByIndex readers take an index looked up once with getColumnIndex; -1 means the column is
     * absent from the result and yields 0, 0L or the empty string instead of an exception. The
     * ByColumn versions look the index up on every call, which lets one mapper serve queries that
     * select different columns.
     */
    private int readIntByIndex(Cursor cursor, int i) {
        return i != -1 ? cursor.getInt(i) : 0;
    }

    private int readIntByColumn(Cursor cursor, String col) {
        return cursor.getColumnIndex(col) != -1 ? cursor.getInt(cursor.getColumnIndex(col)) : 0;
    }

    private long readLongByIndex(Cursor cursor, int i) {
        return i != -1 ? cursor.getLong(i) : 0L;
    }

    private long readLongByColumn(Cursor cursor, String col) {
        return cursor.getColumnIndex(col) != -1 ? cursor.getLong(cursor.getColumnIndex(col)) : 0L;
    }

    /**
     * A present column holding SQL NULL comes back as the cursor returns it, which for getString
     * is null, so callers still check for null.
     */
    private String readStringByIndex(Cursor cursor, int i) {
        return i != -1 ? cursor.getString(i) : "";
    }

    private String readStringByColumn(Cursor cursor, String col) {
        return cursor.getColumnIndex(col) != -1 ? cursor.getString(cursor.getColumnIndex(col)) : "";
    }

    /**
     * Opened writable because createHouseAdChannels writes through the same handle the queries
     * read from.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = getDbHelper().getWritableDatabase();
        }
        return database;
    }

    /**
     * Synchronized so two first callers cannot build two objects. After releaseAll a new object is
     * built with empty caches and no context.
     */
    public static synchronized PelmeVik getInstance() {
        if (instance == null) {
            instance = new PelmeVik();
        }
        return instance;
    }

    /**
     * Looks a program up by the SQLite rowid of its schedule row, as returned by getProgramRowId
     * or getNowProgramRowId, and maps the first match with cursorToProgram; returns null when no
     * row or no cursor comes back.
     */
    public Program queryProgramByRowId(String stationId, int row_id, String content_type) {
        Program output = null;
        // An unknown rowid gives an empty result, which inside queryChannelEpg costs a database
        // close, reopen and second query before null comes back.
        Cursor query = queryChannelEpg(stationId, content_type, "src.rowid = " + row_id);

        if (query != null) {
            if (query.moveToNext()) {
                output = cursorToProgram(query);
            }
            query.close();
        }
        return output;
    }

    /**
     * Runs a schedule query for one station and returns an open cursor that the caller must close,
     * or null. The selection is SQL text pasted into the where clause as given and may use the
     * aliases start_time_r, end_time_r and now. An empty result is retried once on a freshly
     * opened database and, if still empty, returned as an empty cursor.
     */
    public Cursor queryChannelEpg(String station_id, String content_type, String selection) {
        // Template for ch and pch tables: start and end times are the stored ones, descriptions
        // come from the description table by description_id, and rows are ordered by src.id.
        String query = "select src.rowid as rowid, '" + escapeSql(station_id) + "' as station_id, src.id as id, src.asset_id as asset_id, src.content_id as content_id, callsign, title, src.length as length, start_time as start_time_r, end_time as end_time_r, rating, subtitle, content_type,  src.time_codes as time_codes, src.timecode_durations as timecode_durations , description_id, des.description as description, (strftime('%s', 'now') * 1000) as now   from [tableName] as src  left join description as des on src.description_id = des.id  where [selection] order by src.id asc";
        // vod channels loop their playlist: times are shifted by the number of completed loops since the first start
        String vod_query = "select src.rowid as rowid, '" + escapeSql(station_id) + "' as station_id, src.id as id, src.asset_id as asset_id, src.content_id as content_id, src.callsign as callsign, src.title as title " + ", src.length as length, src.content_type as content_type, src.time_codes as time_codes, src.timecode_durations as timecode_durations " + ", src.start_time + (target.total_length * target.times) as start_time_r " + ", src.end_time + (target.total_length * target.times) as end_time_r " + ", src.rating as rating, src.subtitle as subtitle, src.description_id as description_id , des.description as description " + ", target.s_time + target.real_time - src.start_time as seek_to " + ", (strftime('%s', 'now') * 1000) as now " + ",target.s_time + target.real_time as target_time from [tableName] as src, " + " ( " + "select (c.last_time / d.total_length) as times, (c.last_time % d.total_length) as real_time, c.s_time as s_time, d.total_length as total_length from " + "( " + "select ((strftime('%s', 'now') * 1000) - b.start_time ) as last_time , b.start_time as s_time " + "FROM  (select start_time from  [tableName]  order by id asc limit 0,1) as b " + ") as c , " + "(select sum(length) as total_length from [tableName] ) as d " + ") as target  " + " left join description as des on src.description_id = des.id  where  [selection]  order by id asc ";
        // In the vod template, with the lowest-id row starting at 1000, lengths summing to 600 and
        // now 2500, integer values give last_time 1500, times 2 and real_time 300. A row stored at
        // 1200 to 1400 is then reported at 2400 to 2600, with seek_to 1000 + 300 - 1200 = 100, the
        // offset into that row at this moment, and target_time 1300.
        String tableName;
        // The table prefix follows the content type: playout-channel reads pch plus the station
        // id, vod-channel reads vch plus the station id with the loop template, and anything else,
        // null included, reads ch plus the station id; for station 123 these are pch123, vch123
        // and ch123.
        if (content_type != null && content_type.equalsIgnoreCase("playout-channel")) {
            tableName = new StringBuilder().append("pch").append(station_id).toString();
        } else if (content_type != null && content_type.equalsIgnoreCase("vod-channel")) {
            tableName = "vch" + station_id;
            query = vod_query;
        } else {
            String strTableName;
            if (content_type != null && content_type.equalsIgnoreCase("channel")) {
                strTableName = new StringBuilder().append("ch").append(station_id).toString();
            } else {
                strTableName = new StringBuilder().append("ch").append(station_id).toString();
            }
            tableName = strTableName;
        }

        long currentTimeMillis = System.currentTimeMillis();
        Cursor dataCursor = null;
        // Table name first, then the selection, then each strftime now expression becomes the
        // millisecond clock captured just above, so every part of the statement, including the vod
        // loop arithmetic, uses that one value rather than SQLite's own clock in seconds.
        query = query.replace("[tableName]", quoteIdentifier(tableName)).replace("[selection]", selection).replace("(strftime('%s', 'now') * 1000)", "" + currentTimeMillis);

        try {
            // A failure here is logged and leaves dataCursor null, which the next block treats the
            // same as an empty result.
            dataCursor = getDatabase().rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.c("GetLineupScheduleHandler", " queryChannelEpg exception e : " + e.getMessage());
        }

        try {
            // getCount can make the cursor run the query, so errors from the SQL may surface here
            // too and land in the catch below.
            if (dataCursor == null || dataCursor.getCount() == 0) {
                Log.e("GetLineupScheduleHandler", "wtf query, output == null || output.getCount() == 0");
                if (dataCursor != null) dataCursor.close();
                // Closes and drops the static handles without a reset, so getDatabase reopens
                // through a new helper for the second attempt.
                destroyDatabase(false);
                dataCursor = getDatabase().rawQuery(query, null);
                Log.e("GetLineupScheduleHandler", "end 2nd query");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.c("GetLineupScheduleHandler", " queryChannelEpg exception e : " + ex.getMessage());
            try {
                Log.c("GetLineupScheduleHandler", " queryChannelEpg destroyDatabase by exception..");
                // Last resort: also asks EpgDatabaseManager to reset the database before a third
                // attempt; if that throws as well, the method gives up with null.
                destroyDatabase(true);
                dataCursor = getDatabase().rawQuery(query, null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.c("GetLineupScheduleHandler", " queryChannelEpg destroyDatabase e1.exception!!! return null");
                return null;
            }
        }

        return dataCursor;
    }

    /**
     * Runs a complete statement through queryChannelEpgBySql with the empty-result retry switched
     * on; the lineup readers below call it with an empty station id and content type because their
     * SQL has no placeholders.
     */
    public Cursor queryChannelEpgRetry(String query, String station_id, String content_type) {
        return queryChannelEpgBySql(query, station_id, content_type, true);
    }

    /**
     * Fills the [tableName] and [station_id] placeholders in a caller-built statement and runs it.
     * Unlike queryChannelEpg it never swaps in the vod template, so the caller's SQL must already
     * fit the table type. Returns an open cursor for the caller to close, or null.
     */
    public Cursor queryChannelEpgBySql(String query, String station_id, String content_type, boolean retry) {
        String tableName;
        // Same prefix rules as queryChannelEpg; with an empty station id the name is just ch,
        // which matters only when the statement uses [tableName].
        if (content_type != null && content_type.equalsIgnoreCase("playout-channel")) {
            tableName = new StringBuilder().append("pch").append(station_id).toString();
        } else if (content_type != null && content_type.equalsIgnoreCase("vod-channel")) {
            tableName = new StringBuilder().append("vch").append(station_id).toString();
        } else {
            String strTableName;
            if (content_type != null && content_type.equalsIgnoreCase("channel")) {
                strTableName = new StringBuilder().append("ch").append(station_id).toString();
            } else {
                strTableName = new StringBuilder().append("ch").append(station_id).toString();
            }
            tableName = strTableName;
        }

        Cursor dataCursor = null;
        // [station_id] sits inside quotes in the callers' SQL, as in '[station_id]', which is why
        // the value is quote-escaped rather than identifier-quoted.
        query = query.replace("[tableName]", quoteIdentifier(tableName)).replace("[station_id]", escapeSql(station_id));

        try {
            dataCursor = getDatabase().rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.c("GetLineupScheduleHandler", " queryChannelEpgBySql exception e : " + e.getMessage());
        }

        try {
            // With retry off, a failed first attempt returns null straight away: the short circuit
            // skips getCount, so the catch below cannot run either. updateEpgList calls with retry
            // off.
            if (retry && (dataCursor == null || dataCursor.getCount() == 0)) {
                Log.e("GetLineupScheduleHandler", "wtf query, output == null || output.getCount() == 0");
                if (dataCursor != null) dataCursor.close();
                destroyDatabase(false);
                dataCursor = getDatabase().rawQuery(query, null);
                Log.e("GetLineupScheduleHandler", "start 2nd query");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.c("GetLineupScheduleHandler", " queryChannelEpgBySql exception e : " + ex.getMessage());
            try {
                Log.c("GetLineupScheduleHandler", " queryChannelEpgBySql destroyDatabase by exception..");
                destroyDatabase(true);
                dataCursor = getDatabase().rawQuery(query, null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.c("GetLineupScheduleHandler", " queryChannelEpgBySql destroyDatabase e1.exception!!! return null");
                return null;
            }
        }

        return dataCursor;
    }

    /**
     * Runs raw SQL with no placeholder handling and the same close, reopen and reset fallbacks as
     * queryChannelEpgBySql; getCategories uses it.
     */
    public Cursor queryDatabase(String query, boolean retry) {
        Cursor dataCursor = null;

        try {
            dataCursor = getDatabase().rawQuery(query, null);
        } catch (Exception e11) {
            e11.printStackTrace();
            Log.c("GetLineupScheduleHandler", " queryDatabase exception e : " + e11.getMessage());
        }

        try {
            if (retry && (dataCursor == null || dataCursor.getCount() == 0)) {
                Log.e("GetLineupScheduleHandler", "queryDatabase wtf query, output == null || output.getCount() == 0");
                if (dataCursor != null) dataCursor.close();
                destroyDatabase(false);
                dataCursor = getDatabase().rawQuery(query, null);
                Log.e("GetLineupScheduleHandler", "queryDatabase start 2nd query");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.c("GetLineupScheduleHandler", " queryDatabase exception e : " + ex.getMessage());
            try {
                Log.c("GetLineupScheduleHandler", " queryDatabase destroyDatabase by exception..");
                destroyDatabase(true);
                dataCursor = getDatabase().rawQuery(query, null);
            } catch (Exception e12) {
                e12.printStackTrace();
                Log.c("GetLineupScheduleHandler", " queryDatabase destroyDatabase e1.exception!!! return null");
                return null;
            }
        }
        return dataCursor;
    }

    /**
     * Finds one lineup entry by name, preferring an exact match over a substring match, and
     * returns an empty ChannelLineup rather than null when nothing matches.
     */
    public ChannelLineup getChannelLineupByNameFuzzy(String channelName) {
        ChannelLineup output = new ChannelLineup();

        // Both halves tag their rows with idx, 1 for an exact name and 2 for a name containing
        // channelName but not equal to it, and the result is ordered by idx. For News, a channel
        // named News comes before one named World News. Both halves keep only the current headend
        // and channels with a non-empty cdn.
        String query = "select  a.id , a.headend_id , a.station_id , a.name , a.logo_tv , a.logo_mobile , a.category , a.channel_id , a.cdn , a.is_HD , a.content_type , IFNULL( b.liad_id, a.liad ) as liad , a.trial  , a.package_info_id, a.charge_mode, a.is_sel   , a.tr_logo , a.tl_logo , a.br_logo , a.bl_logo  , '1' as idx from channel_lineup as a" + " left join project_liads as b on a.station_id = b.station_id and b.project_no = '" + escapeSql(this.projectNo) + "'" + " where headend_id ='" + escapeSql(headendId) + "'" + " and cdn !=''" + " and name = '" + escapeSql(channelName) + "'" + " UNION " + "select  a.id , a.headend_id , a.station_id , a.name , a.logo_tv , a.logo_mobile , a.category , a.channel_id , a.cdn , a.is_HD , a.content_type , IFNULL( b.liad_id, a.liad ) as liad , a.trial  , a.package_info_id, a.charge_mode, a.is_sel  , a.tr_logo , a.tl_logo , a.br_logo , a.bl_logo   , '2' as idx " + " from channel_lineup as a" + " left join project_liads as b on a.station_id = b.station_id and b.project_no = '" + escapeSql(this.projectNo) + "'" + " where headend_id ='" + escapeSql(headendId) + "'" + " and cdn !=''" + " and name like '%" + escapeSql(channelName) + "%' and name != '" + escapeSql(channelName) + "'" + " order by idx asc;";

        // Empty station id and content type because the statement has no placeholders.
        Cursor dataCursor = queryChannelEpgRetry(query, "", "");

        if (dataCursor != null) {
            Log.e("GetLineupScheduleHandler", "getChannelLineupData");
            // Only the first row is read, so among several partial matches the one SQLite returns
            // first wins.
            if (dataCursor.moveToNext()) {
                int _id = readIntByColumn(dataCursor, "id");
                String station_id = readStringByColumn(dataCursor, "station_id");
                String name = readStringByColumn(dataCursor, "name");
                String logo_tv = readStringByColumn(dataCursor, "logo_tv");
                String logo_mobile = readStringByColumn(dataCursor, "logo_mobile");
                String category = readStringByColumn(dataCursor, "category");
                String channel_id = readStringByColumn(dataCursor, "channel_id");
                Log.e("GetLineupScheduleHandler", "getChannelLineupData channel_id = " + channel_id);
                String cdn = readStringByColumn(dataCursor, "cdn");
                int is_HD = readIntByColumn(dataCursor, "is_HD");
                String content_type = readStringByColumn(dataCursor, "content_type");
                String liad = readStringByColumn(dataCursor, "liad");
                String trial = readStringByColumn(dataCursor, "trial");
                String package_info_id = readStringByColumn(dataCursor, "package_info_id");
                String charge_mode = readStringByColumn(dataCursor, "charge_mode");
                int is_sel = readIntByColumn(dataCursor, "is_sel");

                // The constructor does not take the four corner logo columns, so they are set
                // separately below.
                output = new ChannelLineup(_id, station_id, name, logo_tv, logo_mobile, category, channel_id, cdn, is_HD, content_type, liad, trial, package_info_id, charge_mode, is_sel, null);


                String tr_logo = readStringByColumn(dataCursor, "tr_logo");
                String tl_logo = readStringByColumn(dataCursor, "tl_logo");
                String br_logo = readStringByColumn(dataCursor, "br_logo");
                String bl_logo = readStringByColumn(dataCursor, "bl_logo");
                output.setTrLogo(tr_logo);
                output.setTlLogo(tl_logo);
                output.setBrLogo(br_logo);
                output.setBlLogo(bl_logo);
            }
            dataCursor.close();
            Log.e("GetLineupScheduleHandler", "getChannelLineupData, dataCursor.close();");
        } else {
            Log.e("GetLineupScheduleHandler", "getChannelLineupData, query = null");
        }

        return output;
    }

    /**
     * Exact match on start_time_r, which for vod-channel tables is the loop-shifted start, so the
     * value must belong to the current loop, as in an entry returned by these queries.
     */
    public Program queryProgramByStartTime(String stationId, Long startTime, String content_type) {
        Program output = null;
        Cursor query = queryChannelEpg(stationId, content_type, "start_time_r =  " + startTime);

        if (query != null) {
            if (query.moveToNext()) {
                output = cursorToProgram(query);
            }
            query.close();
        }

        return output;
    }

    public int getProgramRowId(String stationId, Program program, String content_type) {
        // Both content_id and the schedule id must match; the rowid of the first matching row is
        // returned.
        Cursor query = queryChannelEpg(stationId, content_type, "src.content_id = '" + escapeSql(program.content_id) + "' and src.id = " + program.id);

        int output = -1;
        if (query != null) {
            if (query.moveToNext()) {
                // Both templates select rowid, so the index is present here; negative values are
                // folded into -1, the not-found value.
                output = query.getInt(query.getColumnIndex("rowid"));
                if (output < 0) {
                    output = -1;
                }
            }
            query.close();
        }
        return output;
    }

    /**
     * Returns EpgEntry objects for programs that start or end exactly at time, which at a program
     * boundary gives the one ending there and the one beginning there. count 0 means no limit, a
     * positive count stops after that many rows, and a negative count makes the ArrayList
     * constructor throw IllegalArgumentException.
     */
    public ArrayList queryProgramsAroundTime(String stationId, Long time, String content_type, int count) {
        ArrayList arrayList_output;
        if (count == 0) {
            arrayList_output = new ArrayList();
        } else {
            arrayList_output = new ArrayList(count);
        }
        Cursor query = queryChannelEpg(stationId, content_type, "start_time_r =  " + time + " or end_time_r = " + time);

        if (query != null) {
            int num = 0;
            while (query.moveToNext()) {
                // Each row is mapped twice, cursor to Program and Program to EpgEntry, parsing
                // time codes and length along the way.
                EpgEntry output = programToEpg(stationId, cursorToProgram(query));

                arrayList_output.add(output);
                num++;
                // With count 0 this never matches, since num is at least 1, so every row is read.
                if (count > 0 && count == num) {
                    break;
                }
            }
            query.close();
        }

        return arrayList_output;
    }

    /**
     * Sets the context on this object but returns the static instance, which is this same object
     * when it was reached through getInstance and not yet released.
     */
    public PelmeVik withContext(Context c) {
        this.context = c;
        return instance;
    }

    public void setHeadendId(String headendId) {
        this.headendId = headendId;
    }

    public void setAdsByStation(Map adsByStation) {
        this.adsByStation = adsByStation;
    }

    public void setProjectNo(String s) {
        this.projectNo = s;
    }

    /**
     * Copies a Program into an EpgEntry for the given station; a null program gives null.
     */
    public EpgEntry programToEpg(String station_id, Program program) {
        EpgEntry epg = null;
        if (program != null) {
            long j = 0;
            // length is text on Program: null or empty becomes 0, a numeric string such as 30000
            // becomes 30000L, and any other text makes Long.parseLong throw NumberFormatException.
            if (!(program.length == null || program.length.equalsIgnoreCase(""))) {
                j = Long.parseLong(program.length);
            }
            // rating goes in as its decimal text, so 0 becomes "0".
            epg = new EpgEntry(station_id, program.id, program.asset_id, program.content_id, program.callsign, program.title, j, program.start_time, program.end_time, program.getTimeCodesString(), program.getTimeCodesDurationsString(), "" + program.rating, program.subtitle, program.content_type, program.description_id, program.description);
        }

        return epg;
    }

    /**
     * Refreshes both caches for every listed channel with one statement instead of one query per
     * station, after writing that statement to sql.txt. Stations missing from the result keep
     * whatever was cached for them before.
     */
    public void updateEpgList() {
        String station_id, table_name, content_type;

        Log.e("GetLineupScheduleHandler", "updateEpgList start");

        // Captured once and pasted into every subquery, so all channels are judged against the
        // same moment.
        long currentTimeMillis = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        ArrayList<ChannelLineup> allEpgTableName = getAllChannelEpgTableNames();

        // one UNION query over all channel tables, taking the current and next programs of each
        for (int i = 0; i < allEpgTableName.size(); i++) {
            ChannelLineup channel = allEpgTableName.get(i);
            // The station id goes into a string literal; the table name comes from
            // getAllChannelEpgTableNames as ch, pch or vch plus the station id.
            station_id = escapeSql(channel.getStationId());
            table_name = quoteIdentifier(channel.getTableName());
            content_type = channel.getContentType();

            // Every branch selects the same 20 columns in the same order (station_id, rowid, id,
            // asset_id, content_id, callsign, title, length, content_type, time_codes,
            // timecode_durations, start_time_r, end_time_r, rating, subtitle, description_id,
            // description, seek_to, now, target_time) because UNION pairs columns by position; a
            // change to one branch has to be repeated in the others.
            if (content_type != null && content_type.equalsIgnoreCase("playout-channel")) {
                // Wrapping the select in select * from (...) as t lets it keep its own limit,
                // which a bare member of a SQLite UNION cannot carry.
                sb.append(" select * from ");
                sb.append("(select ");
                sb.append("'" + station_id + "' as station_id, ");
                sb.append("src.rowid as rowid, ");
                sb.append("src.id as id, ");
                sb.append("src.asset_id as asset_id, ");
                sb.append("src.content_id as content_id, ");
                sb.append("callsign, title, src.length as length, src.content_type as content_type, ");
                sb.append("src.time_codes as time_codes, src.timecode_durations as timecode_durations , start_time as start_time_r, end_time as end_time_r, rating, subtitle , ");
                // seek_to and target_time are constant 0 for ch and pch tables, which have no
                // loop; they only line up with the vod columns.
                sb.append("description_id, des.description as description , 0 as seek_to , (strftime('%s', 'now') * 1000) as now ,0 as target_time from ".replace("(strftime('%s', 'now') * 1000)", currentTimeMillis + ""));
                sb.append(table_name);
                // Keeps at most two rows whose end is at or after now, and the first one for the
                // station becomes its cached current Program below; with no order by inside, which
                // two rows come back is left to SQLite.
                sb.append(" as src  left join description as des on src.description_id = des.id  where  end_time_r >= (strftime('%s', 'now') * 1000) limit 0,2) as t".replace("(strftime('%s', 'now') * 1000)", currentTimeMillis + ""));
            } else if (content_type != null && content_type.equalsIgnoreCase("vod-channel")) {
                // The vod branch needs no wrapper because it carries no limit; its loop arithmetic
                // is the same as the vod template in queryChannelEpg.
                sb.append("select '" + station_id + "' as station_id, ");
                sb.append("src.rowid as rowid, ");
                sb.append("src.id as id, ");
                sb.append("src.asset_id as asset_id, ");
                sb.append("src.content_id as content_id, ");
                sb.append("src.callsign as callsign, src.title as title , src.length as length, src.content_type as content_type, ");
                sb.append("src.time_codes as time_codes, src.timecode_durations as timecode_durations ");
                sb.append(" , src.start_time + (target.total_length * target.times) as start_time_r  , src.end_time + (target.total_length * target.times) as end_time_r , ");
                sb.append("src.rating as rating, src.subtitle as subtitle, src.description_id as description_id  , des.description as description , target.s_time + target.real_time - src.start_time as seek_to  , (strftime('%s', 'now') * 1000) as now  ,target.s_time + target.real_time as target_time ".replace("(strftime('%s', 'now') * 1000)", currentTimeMillis + ""));
                sb.append(" from  ");
                sb.append(table_name);
                sb.append(" as src, ( select (c.last_time / d.total_length) as times, (c.last_time % d.total_length) as real_time, c.s_time as s_time, d.total_length as total_length from ( select ((strftime('%s', 'now') * 1000) - b.start_time ) as last_time , b.start_time as s_time FROM  (select start_time from ".replace("(strftime('%s', 'now') * 1000)", currentTimeMillis + ""));
                sb.append(table_name);
                sb.append(" order by id asc limit 0,1) as b  ) as c , (select sum(length) as total_length from ");
                sb.append(table_name);
                // abs(seek_to) < length keeps a row when the loop position falls inside it or when
                // it starts less than its own length ahead. With the loop position at 1300, a row
                // at 1200 of length 200 (seek_to 100) and a row at 1400 of length 300 (seek_to
                // -100) are kept, while a row at 1000 of length 200 (seek_to 300) is dropped.
                sb.append(" ) as d  ) as target  left join description as des on src.description_id = des.id where abs(seek_to) < length ");
            } else if (content_type != null && content_type.equalsIgnoreCase("channel")) {
                sb.append(" select * from ");
                sb.append("(select ");
                sb.append("'" + station_id + "' as station_id, ");
                sb.append("src.rowid as rowid, ");
                sb.append("src.id as id, ");
                sb.append("src.asset_id as asset_id, ");
                sb.append("src.content_id as content_id, ");
                sb.append("callsign, title, src.length as length, src.content_type as content_type, ");
                sb.append("src.time_codes as time_codes, src.timecode_durations as timecode_durations , start_time as start_time_r, end_time as end_time_r, rating, subtitle , ");
                sb.append("description_id, des.description as description , 0 as seek_to , (strftime('%s', 'now') * 1000) as now ,0 as target_time from ".replace("(strftime('%s', 'now') * 1000)", currentTimeMillis + ""));
                sb.append(table_name);
                sb.append(" as src  left join description as des on src.description_id = des.id  where  end_time_r >= (strftime('%s', 'now') * 1000) limit 0,2) as t".replace("(strftime('%s', 'now') * 1000)", currentTimeMillis + ""));
            } else {
                // Other content types add nothing and skip the UNION separator below.
                continue;
            }

            // The separator goes after every channel except the one at the last index of the list.
            if (i < allEpgTableName.size() - 1) {
                sb.append(" UNION ");
            }
        }
        Log.e("GetLineupScheduleHandler", "updateEpgList append ok");

        // Needs a non-null context, since writeSqlFile opens the file through it.
        writeSqlFile(sb.toString(), this.context);
        // Retry off, so a failure returns null instead of reopening the database; with no
        // placeholders left, the empty station id and content type have no effect.
        Cursor dataCursor = queryChannelEpgBySql(sb.toString(), "", "", false);

        if (dataCursor != null) {
            Log.e("GetLineupScheduleHandler", "updateEpgList dataCursor");

            // Indexes are looked up once for the whole result, since a cursor has one column
            // layout for all rows; an absent column gives -1, which the ByIndex readers turn into
            // defaults.
            int i_station_id = dataCursor.getColumnIndex("station_id");
            int i_id = dataCursor.getColumnIndex("id");
            int i_callsign = dataCursor.getColumnIndex("callsign");
            int i_content_id = dataCursor.getColumnIndex("content_id");
            int i_content_type = dataCursor.getColumnIndex("content_type");
            int i_asset_id = dataCursor.getColumnIndex("asset_id");
            int i_title = dataCursor.getColumnIndex("title");
            int i_subtitle = dataCursor.getColumnIndex("subtitle");
            int i_rating = dataCursor.getColumnIndex("rating");
            int i_description = dataCursor.getColumnIndex("description");
            int i_description_id = dataCursor.getColumnIndex("description_id");
            int i_start_time = dataCursor.getColumnIndex("start_time_r");
            int i_end_time = dataCursor.getColumnIndex("end_time_r");
            int i_time_codes = dataCursor.getColumnIndex("time_codes");
            int i_timecode_durations = dataCursor.getColumnIndex("timecode_durations");
            int i_length = dataCursor.getColumnIndex("length");

            Log.e("GetLineupScheduleHandler", "updateEpgList dataCursor start loop");
            HashMap seenStations = new HashMap();

            while (dataCursor.moveToNext()) {
                Program program = new Program();
                program.station_id = readStringByIndex(dataCursor, i_station_id);
                program.id = readIntByIndex(dataCursor, i_id);
                program.callsign = readStringByIndex(dataCursor, i_callsign);
                program.content_id = readStringByIndex(dataCursor, i_content_id);
                program.content_type = readStringByIndex(dataCursor, i_content_type);
                program.asset_id = readStringByIndex(dataCursor, i_asset_id);
                program.title = readStringByIndex(dataCursor, i_title);
                program.subtitle = readStringByIndex(dataCursor, i_subtitle);
                String rating = readStringByIndex(dataCursor, i_rating);
                // SQL NULL, empty text and the literal text null all become 0; any other
                // non-numeric text reaches parseInt and its NumberFormatException propagates out
                // of this method.
                if (rating == null || rating.equalsIgnoreCase("null") || rating.equalsIgnoreCase("")) {
                    Log.e("GetLineupScheduleHandler", "wtf rating = null: " + program.station_id);
                    Log.e("GetLineupScheduleHandler", "wtf rating = null: " + program.callsign);
                    Log.e("GetLineupScheduleHandler", "wtf rating = null: " + program.asset_id);
                    Log.e("GetLineupScheduleHandler", "wtf rating = null: " + program.title);
                    Log.e("GetLineupScheduleHandler", "wtf rating = null: " + program.subtitle);
                    rating = "0";
                }
                program.rating = Integer.parseInt(rating);
                program.description = readStringByIndex(dataCursor, i_description);
                program.description_id = readIntByIndex(dataCursor, i_description_id);
                program.start_time = readLongByIndex(dataCursor, i_start_time);
                program.end_time = readLongByIndex(dataCursor, i_end_time);

                String tmpTimeCodes  = readStringByIndex(dataCursor, i_time_codes);
                // Comma-separated integers: 10,20,30 gives [10, 20, 30]. An entry that does not
                // parse, such as the space-prefixed one in "10, 20", is printed and skipped,
                // giving [10]. An empty or null value leaves program.time_codes as Program sets
                // it.
                if(tmpTimeCodes != null && tmpTimeCodes.length() > 0) {
                    String[] splits = tmpTimeCodes.split(",");
                    ArrayList<Integer> res = new ArrayList();

                    for (String s : splits) {
                        try {
                            res.add(Integer.parseInt(s));
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    program.time_codes = res;
                }

                // Same parsing for the list of durations.
                tmpTimeCodes  = readStringByIndex(dataCursor, i_timecode_durations);
                if(tmpTimeCodes != null && tmpTimeCodes.length() > 0) {
                    String[] splits = tmpTimeCodes.split(",");
                    ArrayList<Integer> res = new ArrayList();

                    for (String s : splits) {
                        try {
                            res.add(Integer.parseInt(s));
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    program.timecode_durations = res;
                }

                // length stays text here and is parsed later by programToEpg.
                program.length = readStringByIndex(dataCursor, i_length);

                String stationId = program.station_id;

                // The first row seen for a station in this run starts a new list, replacing the
                // cached one, and becomes its cached current program. Later rows only join the list.
                if (seenStations.containsKey(stationId)) {
                    // This list was put earlier in the same run, so it cannot be null here.
                    ArrayList arrayList_epg = (ArrayList) this.epgByStation.get(stationId);
                    arrayList_epg.add(programToEpg(stationId, program));
                    this.epgByStation.put(stationId, arrayList_epg);
                } else {
                    ArrayList arrayList_epg = new ArrayList();

                    arrayList_epg.add(programToEpg(stationId, program));
                    this.epgByStation.put(program.station_id, arrayList_epg);
                    // Only the first row per station becomes the cached current Program;
                    // getCurrentProgram still checks its time window before using it.
                    this.currentPrograms.put(program.station_id, program);
                    seenStations.put(stationId, Boolean.TRUE);
                }
            }
            Log.e("GetLineupScheduleHandler", "updateEpgList, dataCursor.close();");
            dataCursor.close();
        } else {
            Log.e("GetLineupScheduleHandler", "updateEpgList, query = null");
        }

        Log.e("GetLineupScheduleHandler", "updateEpgList end");
    }

    /**
     * Drops both caches and the database handles and clears the singleton, so getInstance then
     * builds a fresh object. This object's maps are null afterwards, so later calls have to go
     * through the new instance.
     */
    public void releaseAll() {
        HashMap hashMap = this.currentPrograms;
        if (hashMap != null) {
            hashMap.clear();
            this.currentPrograms = null;
        }
        hashMap = this.epgByStation;
        if (hashMap != null) {
            hashMap.clear();
            this.epgByStation = null;
        }
        destroyDatabase(false);
        instance = null;
        this.context = null;
    }

    /**
     * Closes the database and helper the way destroyDatabase(false) does, then hands the context
     * to EpgDatabaseManager.clearDatabase. The in-memory caches are not touched, so
     * currentPrograms and epgByStation can still hold entries read before the call.
     */
    public void clearData() {
        Log.e("GetLineupScheduleHandler", "clearData start");
        if (database != null) {
            try {
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            database = null;
        }
        if (dbHelper != null) {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dbHelper = null;
        }

        // Runs after the local handles are closed and set to null; the next getDatabase opens
        // through a new helper.
        EpgDatabaseManager.getInstance().clearDatabase(context);
        Log.e("GetLineupScheduleHandler", "clearData done");
    }

    /**
     * Builds one vod-channel per AdChannelData from its ad list: a channel_lineup row plus a vch
     * schedule table holding its ads in order. All statements for all channels run inside one
     * transaction, so they are committed together. A null or empty list does nothing.
     */
    public void createHouseAdChannels(ArrayList list) {
        Log.e("GetLineupScheduleHandler", "createHouseAdChannel");

        String channel_name;
        long start_time, end_time, length;
        if (list != null && list.size() > 0) {
            getDatabase().beginTransaction();
            Log.e("GetLineupScheduleHandler", "createHouseAdChannel beginTransaction");

            for (int i = 0; i < list.size(); i++) {
                AdChannelData channel = (AdChannelData) list.get(i);
                channel_name = channel.channel_name;
                String strChannelNo = channel.channel_no + "";
                // Station ids here are 999 followed by the channel number, so channel 12 becomes
                // station 99912 and table vch99912.
                String station_id = "999" + strChannelNo;
                ArrayList<AdObjectDTO> adList = channel.list;

                // Deleting first leaves a single lineup row for this station when the same channel
                // is built again; the station id is written as a bare number.
                String del_query = "DELETE FROM channel_lineup WHERE station_id = " + station_id + " ; ";

                String insert_query = "INSERT INTO channel_lineup ('headend_id', 'station_id', 'name', 'logo_tv', 'logo_mobile', 'category', 'channel_id', 'cdn', 'is_HD', 'content_type', 'liad', 'charge_mode', 'is_sel') ";
                // The category value is comma-wrapped, the form the like '%,X,%' filter in
                // getChannelLineupByCategory expects, so this channel is listed under 500 and 501
                // but not under 50. channel_id is the channel number and content_type is
                // vod-channel, so the loop templates read its table.
                insert_query += " VALUES ('" + escapeSql(this.headendId) + "', " + station_id + ",  '" + escapeSql(channel_name) + "',  '/pics/vod_channel/logo_litv-vchannel2_tv_20191014.png',  '/pics/vod_channel/logo_litv-vchannel2_tv_20191014.png', ',500,501,', " + strChannelNo + ",  'ad_source', 1,  'vod-channel', '', 'F', 1); ";
                // The table is dropped and recreated so the playlist holds only the ads of this
                // list, with ids starting again at 0.
                String drop_query = "drop table if exists vch" + station_id + " ;";
                String create_query = "CREATE TABLE vch" + station_id + " (id integer, asset_id varchar, content_id varchar, callsign varchar, title varchar, length integer, content_type varchar, time_codes varchar, timecode_durations varchar, start_time DATETIME, end_time DATETIME, rating TINYINT DEFAULT 1, subtitle varchar, description_id integer)";

                getDatabase().execSQL(del_query);
                getDatabase().execSQL(insert_query);
                getDatabase().execSQL(drop_query);
                getDatabase().execSQL(create_query);
                Log.e("GetLineupScheduleHandler", "createHouseAdChannel insert ad start");

                ContentValues values = new ContentValues();
                // Each channel's playlist starts at the current clock, which becomes the loop
                // origin for the vod queries because row id 0 holds the earliest start.
                start_time = System.currentTimeMillis();

                // ads are laid back to back starting now
                for (int j = 0; j < adList.size(); j++) {
                    AdObjectDTO ad = adList.get(j);
                    end_time = start_time;
                    // The cast comes before the multiply, so the product is a long in
                    // milliseconds: a duration of 15 becomes 15000.
                    length = ((long) ad.getDuration()) * 1000;
                    // One ContentValues is reused for every ad; clear keeps values from the
                    // previous ad from carrying over.
                    values.clear();
                    // id is the position in the list, the order the vod queries sort and loop by.
                    values.put("id", Integer.valueOf(j));
                    values.put("asset_id", ad.getData());
                    values.put("content_id", ad.getUnitId());
                    values.put("callsign", "");
                    values.put("title", "");
                    values.put("length", Long.valueOf(length));
                    values.put("content_type", "others");
                    values.put("time_codes", "");
                    values.put("timecode_durations", "");
                    // With durations 15 and 30 and a start clock T, the rows span T to T+15000 and
                    // T+15000 to T+45000, and the loop length is 45000.
                    values.put("start_time", Long.valueOf(end_time));
                    end_time += length;
                    values.put("end_time", Long.valueOf(end_time));
                    values.put("subtitle", ad.getTitle());
                    values.put("description_id", Integer.valueOf(31));
                    // rating is not put, so the column default of 1 from the CREATE TABLE applies.
                    getDatabase().insert("vch" + station_id, null, values);
                    start_time = end_time;
                }
            }


            // Marked successful only after every channel is written, so endTransaction commits all
            // of them.
            getDatabase().setTransactionSuccessful();
            Log.e("GetLineupScheduleHandler", "createHouseAdChannel setTransactionSuccessful");
            getDatabase().endTransaction();
            Log.e("GetLineupScheduleHandler", "createHouseAdChannel endTransaction");
        }
    }

    /**
     * Maps one row to a Program by column name, so it works for every query shape here; missing
     * columns read as 0 or "". A missing, empty or null rating reads as 0; other non-numeric
     * rating text makes Integer.parseInt throw NumberFormatException. Returns null for a null cursor.
     */
    public Program cursorToProgram(Cursor cursor) {
        Program output;
        if (cursor == null) {
            output = null;
        } else {
            output = new Program();

            output.id = readIntByColumn(cursor, "id");
            output.callsign = readStringByColumn(cursor, "callsign");
            output.content_id = readStringByColumn(cursor, "content_id");
            output.content_type = readStringByColumn(cursor, "content_type");
            output.asset_id = readStringByColumn(cursor, "asset_id");
            output.title = readStringByColumn(cursor, "title");
            output.subtitle = readStringByColumn(cursor, "subtitle");
            String rating = readStringByColumn(cursor, "rating");
            output.rating = (rating == null || rating.equalsIgnoreCase("null") || rating.equalsIgnoreCase("")) ? 0 : Integer.parseInt(rating);
            output.description = readStringByColumn(cursor, "description");
            output.description_id = readIntByColumn(cursor, "description_id");
            output.start_time = readLongByColumn(cursor, "start_time_r");
            output.end_time = readLongByColumn(cursor, "end_time_r");

            // Same comma-split rule as updateEpgList: entries that do not parse are skipped, and
            // an empty value leaves the field as Program sets it.
            String tmpTimeCodes  = readStringByColumn(cursor, "time_codes");
            if(tmpTimeCodes != null && tmpTimeCodes.length() > 0) {
                String[] splits = tmpTimeCodes.split(",");
                ArrayList<Integer> res = new ArrayList();

                for (String s : splits) {
                    try {
                        res.add(Integer.parseInt(s));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                output.time_codes = res;
            }

            tmpTimeCodes  = readStringByColumn(cursor, "timecode_durations");
            if(tmpTimeCodes != null && tmpTimeCodes.length() > 0) {
                String[] splits = tmpTimeCodes.split(",");
                ArrayList<Integer> res = new ArrayList();

                for (String s : splits) {
                    try {
                        res.add(Integer.parseInt(s));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                output.timecode_durations = res;
            }

            output.length = readStringByColumn(cursor, "length");

            // station_id is a constant column in every template here; the catch keeps a read error
            // on it from losing the rest of the mapped row.
            try {
                output.station_id = readStringByColumn(cursor, "station_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return output;
    }

    /**
     * Maps one row to an EpgEntry by column name, so it reads the rows of both getEpgEntries
     * templates and of getScheduleEntries; missing columns read as 0 or the empty string, and a
     * null cursor gives null. Unlike cursorToProgram it keeps rating, time codes and durations as
     * text, so a SQL NULL rating is passed on as null.
     */
    public EpgEntry cursorToEpg(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        EpgEntry output = new EpgEntry();

        output.setId(readIntByColumn(cursor, "id"));
        output.setStationId(readStringByColumn(cursor, "station_id"));
        output.setCallsign(readStringByColumn(cursor, "callsign"));
        output.setContentId(readStringByColumn(cursor, "content_id"));
        output.setContentType(readStringByColumn(cursor, "content_type"));
        output.setAssetId(readStringByColumn(cursor, "asset_id"));
        output.setTitle(readStringByColumn(cursor, "title"));
        output.setSubtitle(readStringByColumn(cursor, "subtitle"));
        output.setRating(readStringByColumn(cursor, "rating"));
        output.setDescription(readStringByColumn(cursor, "description"));
        output.setDescriptionId(readIntByColumn(cursor, "description_id"));
        output.setStartTime(readLongByColumn(cursor, "start_time_r"));
        output.setEndTime(readLongByColumn(cursor, "end_time_r"));
        output.setTimeCodes(readStringByColumn(cursor, "time_codes"));
        output.setTimecodeDurations(readStringByColumn(cursor, "timecode_durations"));

        // length is parsed to a long: empty or null gives 0, and text that is not a whole number
        // makes Long.parseLong throw NumberFormatException.
        String str_length = readStringByColumn(cursor, "length");
        long l_length = 0;
        if (!(str_length == null || str_length.equalsIgnoreCase(""))) {
            l_length = Long.parseLong(str_length);
        }
        output.setLength(l_length);

        return output;
    }

    /**
     * Closes the database first and then its helper, printing any close failure, and sets both
     * static fields to null so the next getDatabase opens again. With true it also calls
     * EpgDatabaseManager.resetDatabase with this.context; the three query runners pass true only
     * after a retry has thrown.
     */
    public void destroyDatabase(boolean ignoreException) {
        Log.e("GetLineupScheduleHandler", "destroyDatabase start, resetDatabase=" + ignoreException);
        if (database != null) {
            try {
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            database = null;
        }
        if (dbHelper != null) {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dbHelper = null;
        }
        if (ignoreException) {
            EpgDatabaseManager.getInstance().resetDatabase(this.context);
        }

        Log.e("GetLineupScheduleHandler", "destroyDatabase done");
    }

    /**
     * Lists every lineup channel of type vod-channel, playout-channel or channel together with its
     * schedule table name, ordered by channel_id, for updateEpgList; channels of any other type
     * are left out.
     */
    public ArrayList getAllChannelEpgTableNames() {

        ArrayList<ChannelLineup> allChannelLineup = new ArrayList();

        // table_name is built in SQL from the same prefixes queryChannelEpg uses, so station 123
        // of type playout-channel gets pch123.
        String query = "select name, 'vch'||station_id as table_name, station_id, content_type, channel_id from channel_lineup as b where content_type = 'vod-channel' UNION select name, 'pch'||station_id as table_name, station_id, content_type, channel_id from channel_lineup as c where content_type = 'playout-channel' UNION select name, 'ch'||station_id as table_name, station_id, content_type, channel_id from channel_lineup as d where content_type = 'channel' order by channel_id asc";
        Cursor dataCursor = queryChannelEpgRetry(query, "", "");

        if (dataCursor != null) {
            Log.e("GetLineupScheduleHandler", "getAllChannelEpgTableName");

            while (dataCursor.moveToNext()) {
                // The query selects only name, table_name, station_id, content_type and
                // channel_id, so every other field read here defaults to 0 or the empty string.
                int _id = readIntByColumn(dataCursor, "id");
                String station_id = readStringByColumn(dataCursor, "station_id");
                String name = readStringByColumn(dataCursor, "name");
                String logo_tv = readStringByColumn(dataCursor, "logo_tv");
                String logo_mobile = readStringByColumn(dataCursor, "logo_mobile");
                String category = readStringByColumn(dataCursor, "category");
                String channel_id = readStringByColumn(dataCursor, "channel_id");
                String cdn = readStringByColumn(dataCursor, "cdn");
                int is_HD = readIntByColumn(dataCursor, "is_HD");
                String content_type = readStringByColumn(dataCursor, "content_type");
                String liad = readStringByColumn(dataCursor, "liad");
                String trial = readStringByColumn(dataCursor, "trial");
                String package_info_id = readStringByColumn(dataCursor, "package_info_id");
                String charge_mode = readStringByColumn(dataCursor, "charge_mode");
                int is_sel = readIntByColumn(dataCursor, "is_sel");

                ChannelLineup channel = new ChannelLineup(_id, station_id, name, logo_tv, logo_mobile, category, channel_id, cdn, is_HD, content_type, liad, trial, package_info_id, charge_mode, is_sel, null);
                // Carries the table name that updateEpgList reads back with getTableName.
                channel.setTableName(readStringByColumn(dataCursor, "table_name"));
                allChannelLineup.add(channel);
            }
            dataCursor.close();
            Log.e("GetLineupScheduleHandler", "getAllChannelEpgTableName, dataCursor.close();");
        } else {
            Log.e("GetLineupScheduleHandler", "getAllChannelEpgTableName, query = null");
        }

        return allChannelLineup;
    }

    /**
     * Returns Category2 objects for the categories in use by this headend's lineup, ordered by
     * order_number.
     */
    public ArrayList getCategories() {
        ArrayList allCategories = new ArrayList();

        // The inner join has no on clause, so the where clause does the matching. AND binds
        // tighter than OR: a category is kept when a lineup row of this headend lists its id
        // inside commas (id 7 matches ,3,7, but not ,17,) or when its id is 502. DISTINCT covers
        // the whole selected row and removes the repeats produced by each matching lineup row.
        String query = "select distinct(a.category_id), a.category_en, a.category_zhtw, a.order_number, a.is_staging, a.is_production from station_category as a inner join channel_lineup as b where b.headend_id = '" + escapeSql(this.headendId) + "' and category like  '%,' || a.category_id || ',%'  or a.category_id = 502  order by order_number";
        // Retry on, so an empty result triggers a close, reopen and second query.
        Cursor dataCursor = queryDatabase(query, true);

        if (dataCursor != null) {
            Log.e("GetLineupScheduleHandler", "getCategory cursor");

            while (dataCursor.moveToNext()) {
                String category_id = readStringByColumn(dataCursor, "category_id");
                String category_en = readStringByColumn(dataCursor, "category_en");
                String category_zhtw = readStringByColumn(dataCursor, "category_zhtw");
                int order_number = readIntByColumn(dataCursor, "order_number");
                int is_staging = readIntByColumn(dataCursor, "is_staging");
                int is_production = readIntByColumn(dataCursor, "is_production");

                Category2 category = new Category2(category_id, category_en, category_zhtw, is_staging, is_production);
                allCategories.add(category);
            }
            dataCursor.close();
            Log.e("GetLineupScheduleHandler", "getCategory, dataCursor.close();");
        } else {
            Log.e("GetLineupScheduleHandler", "getCategory, query = null");
        }

        return allCategories;
    }

    /**
     * Returns every lineup entry of the current headend with a non-empty cdn whose comma-wrapped
     * category list contains category, ordered by channel_id; category 5 matches ,3,5, but not
     * ,15,. An empty list means no match or a failed query.
     */
    public ArrayList getChannelLineupByCategory(String category) {
        ArrayList<ChannelLineup> allByCategory = new ArrayList();

        String query = "select a.id , a.headend_id , a.station_id , a.name , a.logo_tv , a.logo_mobile , a.category , a.channel_id , a.cdn , a.is_HD , a.content_type , IFNULL( b.liad_id, a.liad ) as liad , a.trial  , a.package_info_id, a.charge_mode, a.is_sel   ,a.tr_logo , a.tl_logo , a.br_logo , a.bl_logo from channel_lineup as a" + " left join project_liads as b on a.station_id = b.station_id and b.project_no = '" + escapeSql(this.projectNo) + "'" + " where headend_id ='" + escapeSql(headendId) + "' and cdn !=''" + " \nand category like '%," + escapeSql(category) + ",%'" + " order by channel_id asc ";
        Cursor dataCursor = queryChannelEpgRetry(query, "", "");

        if (dataCursor != null) {
            Log.e("GetLineupScheduleHandler", "getChannelLineupData");
            while (dataCursor.moveToNext()) {
                int _id = readIntByColumn(dataCursor, "id");
                String station_id = readStringByColumn(dataCursor, "station_id");
                String name = readStringByColumn(dataCursor, "name");
                String logo_tv = readStringByColumn(dataCursor, "logo_tv");
                String logo_mobile = readStringByColumn(dataCursor, "logo_mobile");
                String chCategory = readStringByColumn(dataCursor, "category");
                String channel_id = readStringByColumn(dataCursor, "channel_id");
                String cdn = readStringByColumn(dataCursor, "cdn");
                int is_HD = readIntByColumn(dataCursor, "is_HD");
                String content_type = readStringByColumn(dataCursor, "content_type");
                String liad = readStringByColumn(dataCursor, "liad");
                String trial = readStringByColumn(dataCursor, "trial");
                String package_info_id = readStringByColumn(dataCursor, "package_info_id");
                String charge_mode = readStringByColumn(dataCursor, "charge_mode");
                int is_sel = readIntByColumn(dataCursor, "is_sel");
                ChannelLineup output = new ChannelLineup(_id, station_id, name, logo_tv, logo_mobile, chCategory, channel_id, cdn, is_HD, content_type, liad, trial, package_info_id, charge_mode, is_sel, null);

                String tr_logo = readStringByColumn(dataCursor, "tr_logo");
                String tl_logo = readStringByColumn(dataCursor, "tl_logo");
                String br_logo = readStringByColumn(dataCursor, "br_logo");
                String bl_logo = readStringByColumn(dataCursor, "bl_logo");
                output.setTrLogo(tr_logo);
                output.setTlLogo(tl_logo);
                output.setBrLogo(br_logo);
                output.setBlLogo(bl_logo);
                allByCategory.add(output);
            }
            dataCursor.close();
            Log.e("GetLineupScheduleHandler", "getChannelLineupData, dataCursor.close();");
        } else {
            Log.e("GetLineupScheduleHandler", "getChannelLineupData, query = null");
        }

        return allByCategory;
    }

    /**
     * Exact name match for the current headend, taking the first row by channel_id; returns an
     * empty ChannelLineup when none matches. The column set and corner logo handling are those of
     * getChannelLineupByNameFuzzy.
     */
    public ChannelLineup getChannelLineupByName(String channelName) {
        ChannelLineup output = new ChannelLineup();
        String query = "select a.id , a.headend_id , a.station_id , a.name , a.logo_tv , a.logo_mobile , a.category , a.channel_id , a.cdn , a.is_HD , a.content_type , IFNULL( b.liad_id, a.liad ) as liad , a.trial  , a.package_info_id, a.charge_mode, a.is_sel  , a.tr_logo , a.tl_logo , a.br_logo , a.bl_logo from channel_lineup as a" + " left join project_liads as b on a.station_id = b.station_id and b.project_no = '" + escapeSql(this.projectNo) + "'" + " where headend_id ='" + escapeSql(headendId) + "' and name = '" + escapeSql(channelName) + "'" + " and cdn !='' order by channel_id asc ";
        Cursor dataCursor = queryChannelEpgRetry(query, "", "");

        if (dataCursor != null) {
            Log.e("GetLineupScheduleHandler", "getChannelLineupData");

            if (dataCursor.moveToNext()) {
                int _id = readIntByColumn(dataCursor, "id");
                String station_id = readStringByColumn(dataCursor, "station_id");
                String name = readStringByColumn(dataCursor, "name");
                String logo_tv = readStringByColumn(dataCursor, "logo_tv");
                String logo_mobile = readStringByColumn(dataCursor, "logo_mobile");
                String category = readStringByColumn(dataCursor, "category");
                String channel_id = readStringByColumn(dataCursor, "channel_id");
                Log.e("GetLineupScheduleHandler", "getChannelLineupData channel_id = " + channel_id);
                String cdn = readStringByColumn(dataCursor, "cdn");
                int is_HD = readIntByColumn(dataCursor, "is_HD");
                String content_type = readStringByColumn(dataCursor, "content_type");
                String liad = readStringByColumn(dataCursor, "liad");
                String trial = readStringByColumn(dataCursor, "trial");
                String package_info_id = readStringByColumn(dataCursor, "package_info_id");
                String charge_mode = readStringByColumn(dataCursor, "charge_mode");
                int is_sel = readIntByColumn(dataCursor, "is_sel");

                output = new ChannelLineup(_id, station_id, name, logo_tv, logo_mobile, category, channel_id, cdn, is_HD, content_type, liad, trial, package_info_id, charge_mode, is_sel, null);

                String tr_logo = readStringByColumn(dataCursor, "tr_logo");
                String tl_logo = readStringByColumn(dataCursor, "tl_logo");
                String br_logo = readStringByColumn(dataCursor, "br_logo");
                String bl_logo = readStringByColumn(dataCursor, "bl_logo");
                output.setTrLogo(tr_logo);
                output.setTlLogo(tl_logo);
                output.setBrLogo(br_logo);
                output.setBlLogo(bl_logo);
            }
            dataCursor.close();
            Log.e("GetLineupScheduleHandler", "getChannelLineupData, dataCursor.close();");
        } else {
            Log.e("GetLineupScheduleHandler", "getChannelLineupData, query = null");
        }
        return output;
    }

    /**
     * Returns the schedule rowid of the program airing now, using the same now window as
     * queryNowProgram, or -1 when none is found; the value can be passed to queryProgramByRowId.
     */
    public int getNowProgramRowId(String station_id, String content_type) {
        Log.e("GetLineupScheduleHandler", "station_id:" + station_id);
        Cursor query = queryChannelEpg(station_id, content_type, " start_time_r <= now and end_time_r > now ");
        int output = -1;
        if (query != null) {

            if (query.moveToNext()) {
                // The vod template also selects src.rowid, so the column is present for every
                // content type.
                output = query.getInt(query.getColumnIndex("rowid"));
                if (output < 0) {
                    output = -1;
                }
            }
            query.close();
        }


        return output;
    }

    /**
     * Goes to the database on a cache miss, since isFast is passed as false.
     */
    public Program getProgram(String station_id, String content_type) {
        return getCurrentProgram(station_id, content_type, false);
    }

    /**
     * Null when no ad map has been set or the station has no entry in it; the cast expects the map
     * to hold LiAds3DTO values.
     */
    public LiAds3DTO getAdByStation(String station_id) {
        return this.adsByStation != null ? (LiAds3DTO) this.adsByStation.get(station_id) : null;
    }

    /**
     * String.valueOf gives the map's text form, or the text null when no map has been set.
     */
    public String getAdsByStation() {
        return String.valueOf(this.adsByStation);
    }

    /**
     * Returns the station's upcoming schedule as EpgEntry objects, from epgByStation while its
     * first entry is airing, else from the database, caching any non-empty result. Lists cached by
     * updateEpgList hold at most two entries for ch and pch stations, and those are returned as is
     * while the first one is current.
     */
    public synchronized ArrayList getEpgEntries(String station_id, String content_type) {
        String strQuery = "";

        long currentTimeMillis = System.currentTimeMillis();
        ArrayList<EpgEntry> arrayList_epg = (ArrayList) this.epgByStation.get(station_id);

        boolean hasPelmeVik = false;
        // The cache is used only for the three known content types and only when its first entry's
        // window strictly contains the clock: start 1000 and end 2000 qualify at 1500 but not at
        // 2000.
        if (arrayList_epg != null && arrayList_epg.size() > 0 && (content_type.equalsIgnoreCase("channel") || content_type.equalsIgnoreCase("playout-channel") || content_type.equalsIgnoreCase("vod-channel"))) {
            EpgEntry epg = arrayList_epg.get(0);
            if (epg != null) {
                long start_time = epg.getStartTime();
                long end_time = epg.getEndTime();
                if (start_time < currentTimeMillis && currentTimeMillis < end_time) {
                    hasPelmeVik = true;
                }
            }
        }

        if (hasPelmeVik) {
            return arrayList_epg;
        }

        arrayList_epg = new ArrayList();
        // For channel and playout-channel: rows that have not yet ended, with no order by, so the
        // row order is whatever SQLite returns.
        String station_def = "select  '[station_id]'  as station_id, a.rowid as rowid, a.id as id, callsign, title, a.length as length, start_time as start_time_r, end_time as end_time_r, rating, subtitle, content_type,  a.time_codes as time_codes, a.timecode_durations as timecode_durations"
                + " , content_id, a.asset_id as asset_id, description_id, des.description as description "
                + " from   [tableName] as a "
                + " left join description as des on a.description_id = des.id "
                + " where end_time_r >= " + currentTimeMillis + " ";

        if (content_type.equalsIgnoreCase("channel")) {
            strQuery = station_def;
        } else if (content_type.equalsIgnoreCase("vod-channel")) {
            // Same loop arithmetic and abs(seek_to) < length filter as the vod part of
            // updateEpgList; this template has no rowid column, which cursorToEpg does not read.
            strQuery = "select  '[station_id]'  as station_id, src.id as id, src.asset_id as asset_id, src.content_id as content_id, src.callsign as callsign, src.title as title  "
                    + ", src.length as length, src.content_type as content_type, src.time_codes as time_codes, src.timecode_durations as timecode_durations "
                    + ", src.start_time + (target.total_length * target.times) as start_time_r  "
                    + ", src.end_time + (target.total_length * target.times) as end_time_r  "
                    + ", src.rating as rating, src.subtitle as subtitle, src.description_id as description_id  "
                    + ", des.description as description  "
                    + ", target.s_time + target.real_time - src.start_time as seek_to  "
                    + ", (strftime('%s', 'now') * 1000) as now  "
                    + ",target.s_time + target.real_time as target_time   "
                    + "from   [tableName]  as src, "
                    + "( select (c.last_time / d.total_length) as times, (c.last_time % d.total_length) as real_time, c.s_time as s_time, d.total_length as total_length from "
                    + "( select ((strftime('%s', 'now') * 1000) - b.start_time ) as last_time , b.start_time as s_time  "
                    + "FROM  (select start_time from   [tableName]  order by id asc limit 0,1) as b  "
                    + ") as c , "
                    + "(select sum(length) as total_length from  [tableName]  ) as d  "
                    + ") as target  "
                    + "left join description as des on src.description_id = des.id  "
                    + "where abs(seek_to) < length ";
        } else if (content_type.equalsIgnoreCase("playout-channel")) {
            strQuery = station_def;
        }

        // queryChannelEpgBySql fills [station_id] and [tableName] and retries an empty result once
        // on a reopened database.
        Cursor dataCursor = queryChannelEpgRetry(strQuery, station_id, content_type);

        if (dataCursor != null) {
            while (dataCursor.moveToNext()) {
                EpgEntry epg = cursorToEpg(dataCursor);
                arrayList_epg.add(epg);
            }
        }

        try {
            if (dataCursor != null && !dataCursor.isClosed()) {
                dataCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty result leaves the previous cache entry for the station in place.
        if (arrayList_epg.size() > 0) {
            this.epgByStation.put(station_id, arrayList_epg);
        }

        return arrayList_epg;
    }

    /**
     * Reads a station's schedule straight from the database and never reads or writes the caches.
     * channel gives rows not yet ended, in id order; vod-channel gives the whole playlist shifted
     * into the current loop; playout-channel gives rows not yet ended, or every row when size is
     * 1. size has no other effect.
     */
    public synchronized ArrayList getScheduleEntries(String station_id, String content_type, int size) {
        Log.e("GetLineupScheduleHandler", "getScheduleProgram,  station_id =" + station_id + ", " + content_type);
        String strQuery = "";
        long currentTimeMillis = System.currentTimeMillis();
        // The where text built here goes into the template below, or is removed together with its
        // where keyword when it is empty.
        String selection = " end_time_r >= " + currentTimeMillis + " ";
        ArrayList<EpgEntry> arrayList_epg = new ArrayList();
        String station_def = "select  '[station_id]'  as station_id, a.rowid as rowid, a.id as id, callsign, title, a.length as length, start_time as start_time_r, end_time as end_time_r, rating, subtitle, content_type,  a.time_codes as time_codes, a.timecode_durations as timecode_durations , content_id, a.asset_id as asset_id, description_id, des.description as description  from   [tableName] as a  left join description as des on a.description_id = des.id  where [selection]  order by a.id asc";
        if (content_type.equalsIgnoreCase("channel")) {
            strQuery = station_def;
        } else if (content_type.equalsIgnoreCase("vod-channel")) {
            // The vod template has no [selection] placeholder, so the empty selection only makes
            // the replace below a no-op.
            selection = "";
            strQuery = "select  '[station_id]'  as station_id, src.id as id, src.asset_id as asset_id, src.content_id as content_id, src.callsign as callsign, src.title as title  "
                    + ", src.length as length, src.content_type as content_type, src.time_codes as time_codes, src.timecode_durations as timecode_durations "
                    + ", src.start_time + (target.total_length * target.times) as start_time_r  "
                    + ", src.end_time + (target.total_length * target.times) as end_time_r  "
                    + ", src.rating as rating, src.subtitle as subtitle, src.description_id as description_id  "
                    + ", des.description as description  "
                    + ", target.s_time + target.real_time - src.start_time as seek_to  "
                    + ", (strftime('%s', 'now') * 1000) as now  "
                    + ",target.s_time + target.real_time as target_time   "
                    + "from   [tableName]  as src, "
                    + "( select (c.last_time / d.total_length) as times, (c.last_time % d.total_length) as real_time, c.s_time as s_time, d.total_length as total_length from "
                    + "( select ((strftime('%s', 'now') * 1000) - b.start_time ) as last_time , b.start_time as s_time  "
                    + "FROM  (select start_time from   [tableName]  order by id asc limit 0,1) as b  "
                    + ") as c , "
                    + "(select sum(length) as total_length from  [tableName]  ) as d  "
                    + ") as target  "
                    + "left join description as des on src.description_id = des.id  "
                    + " order by id asc ";
        } else if (content_type.equalsIgnoreCase("playout-channel")) {
            if (size == 1) {
                selection = "";
            }
            strQuery = station_def;
        }

        // An empty selection removes the words where [selection] together, since a bare where
        // would not parse; otherwise only the placeholder is replaced. For playout-channel with
        // size 1 the statement ends in order by a.id asc with no filter.
        if (selection.equalsIgnoreCase("")) {
            strQuery = strQuery.replace("where [selection]", selection);
        } else {
            strQuery = strQuery.replace("[selection]", selection);
        }

        Log.e("GetLineupScheduleHandler", "getScheduleProgram,  station_id =" + station_id + ", " + content_type);
        // Retry on: an empty schedule is queried once more on a reopened database before the empty
        // list is returned.
        Cursor dataCursor = queryChannelEpgRetry(strQuery, station_id, content_type);
        Log.e("GetLineupScheduleHandler", "getScheduleProgram, query , station_id =" + station_id);

        if (dataCursor != null) {
            Log.e("GetLineupScheduleHandler", "getScheduleProgram");
            while (dataCursor.moveToNext()) {
                EpgEntry epg = cursorToEpg(dataCursor);
                arrayList_epg.add(epg);
            }
            Log.e("GetLineupScheduleHandler", "getScheduleProgram, dataCursor.close();");
            dataCursor.close();
        } else {
            Log.e("GetLineupScheduleHandler", "getScheduleProgram, query = null, station_id =" + station_id);
        }

        return arrayList_epg;
    }

    /**
     * First schedule row, by src.id, whose content_id matches; null when none. The content id is
     * quote-escaped before it goes into the selection.
     */
    public Program queryProgramByContentId(String stationId, String contentId, String content_type) {
        Program output = null;
        Cursor query = queryChannelEpg(stationId, content_type, "src.content_id = '" + escapeSql(contentId) + "' ");

        if (query != null) {
            if (query.moveToNext()) {
                output = cursorToProgram(query);
            }
            query.close();
        }
        return output;
    }
}
