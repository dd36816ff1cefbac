/*
 * Serves search suggestions for free channels by matching the typed text, taken from the URI's
 * last path segment, against the channel_lineup table in the local EPG database, limited to the
 * free default headend. For each matching channel, queryEpg reads that channel's programme table,
 * and its first row supplies the suggestion's second text line. The results are copied into an
 * in-memory MatrixCursor, so the database can be closed before the cursor is returned. If the
 * pictures service URL or the database is not available yet, the channel data service is started
 * and null is returned. The provider only supports queries; every other ContentProvider operation
 * throws.
 */
package com.normedex.channel.service.provider;

import lineup.ChannelLineup;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import app.config.BuildInfo;
import app.config2.NoAuthUrlDeployer;
import app.epg.DataBaseHelper;
import app.intent.IntentLauncher;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;

public class FreeChannelSuggestionProvider extends ContentProvider
{

    /**
     * Set once at class load. Cable and free-TV builds build the authority from their application
     * id, and other builds use a fixed value.
     */
    private static final String authority = (BuildInfo.isCable() || BuildInfo.isFreeTv()) ? BuildInfo.getApplicationId() + ".channel.free.authorities.Suggestion" : "com.normedex.channel.free.authorities.Suggestion";

    private final String logTag = "FreeChannelSuggestionProvider";

    private static final UriMatcher uriMatcher;

    /**
     * Defines the column order of every suggestion row. query adds values by position in exactly
     * this order, so adding or moving a column here needs the same change to the builder.add
     * calls.
     */
    private final String[] columns =
            {
                    "_ID",
                    SearchManager.SUGGEST_COLUMN_TEXT_1,
                    SearchManager.SUGGEST_COLUMN_TEXT_2,
                    SearchManager.SUGGEST_COLUMN_ICON_1,
                    SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
            };


    static
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 0);

    }

    private final Handler handler;

    public FreeChannelSuggestionProvider()
    {
        // The handler is bound to the main looper, so messages posted by logDebug run on the main
        // thread, not on the thread that called query.
        handler = new Handler(Looper.getMainLooper());

    }

    private void initialize(Context context)
    {
        // Starts the channel data service and returns at once without waiting for it. The caller
        // still returns null, so suggestions can only appear on a later query.
        IntentLauncher.startChannelDataService(context);
    }

    @Override
    public boolean onCreate()
    {

        return true;
    }

    private void logDebug(final String message)
    {

        {
            // The message is posted rather than logged directly, so it is written later on the
            // main thread. Its order relative to the direct Log.b calls in query is not fixed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.b(logTag, logTag + " log : " + message);
                }
            });
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder)
    {

        Log.b(logTag, logTag + " content provider query  " + uri);
        // This empty string is bound to cdn != ?, so lineup rows with an empty cdn are left out.
        // Under SQL rules, rows whose cdn is NULL also fail the comparison.
        String cdn = "";
        // The free default headend scopes the lineup query and is also copied into each row's
        // extra data.
        String headend = BuildInfo.getChannelDefaultFreeHeadendId();


        // The last path segment is the typed text. Html.fromHtml decodes entities, so "&amp;" is
        // matched as "&".
        String searchKeyword = Html.fromHtml(uri.getLastPathSegment()).toString();
        logDebug("searchKeyWord : " + searchKeyword);
        // This is the base URL for channel logos. A null value is handled the same way as a
        // missing database.
        String pics_url = NoAuthUrlDeployer.getInstance().getServiceUrl("pics");
        if (pics_url == null)
        {
            initialize(getContext());
            return null;
        }

        // A new helper is created for each query. It is closed in the finally block at the end, or
        // right away if the lineup query yields no cursor.
        DataBaseHelper m_DataBaseHelper = new DataBaseHelper(getContext());
        if (!m_DataBaseHelper.checkDataBase())
        {
            initialize(getContext());
            return null;
        }


        SQLiteDatabase db_epg = m_DataBaseHelper.getReadableDatabase();

        // The keyword matches name as a substring or channel_id exactly, within one headend,
        // sorted by channel_id. For example, typing news binds '%news%' and 'news'. Any % or _ the
        // user types acts as a LIKE wildcard.
        Cursor cursor_channel_lineup = db_epg.query("channel_lineup", new String[]{
                        "id", "station_id", "name", "logo_tv", "logo_mobile", "category", "channel_id", "cdn", "is_HD", "content_type",
                        "liad", "trial", "package_info_id", "charge_mode", "is_sel"},
                "(name like ? or channel_id=?) AND cdn != ? AND headend_id=?",  //selection
                new String[]{"%" + searchKeyword + "%", searchKeyword, cdn, "" + headend},  //selectionArgs
                null,   //groupBy
                null,   //having
                "channel_id ASC"    //orderBy
        );


        if (cursor_channel_lineup == null)
        {
            try
            {
                if (db_epg.isOpen())
                {
                    db_epg.close();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            try
            {
                m_DataBaseHelper.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }


        // The whole lineup is copied into memory first, so its cursor can be closed before the
        // per-channel EPG queries run on the same database.
        ArrayList<ChannelLineup> arrayChannelLineup = new ArrayList<>();

        while (cursor_channel_lineup.moveToNext())
        {
            arrayChannelLineup.add(new ChannelLineup(cursor_channel_lineup.getInt(cursor_channel_lineup.getColumnIndex("id")),
                    cursor_channel_lineup.getString(cursor_channel_lineup.getColumnIndex("station_id")),
                    cursor_channel_lineup.getString(cursor_channel_lineup.getColumnIndex("name")),
                    cursor_channel_lineup.getString(cursor_channel_lineup.getColumnIndex("logo_tv")),
                    cursor_channel_lineup.getString(cursor_channel_lineup.getColumnIndex("logo_mobile")),
                    cursor_channel_lineup.getString(cursor_channel_lineup.getColumnIndex("category")),
                    cursor_channel_lineup.getString(cursor_channel_lineup.getColumnIndex("channel_id")),
                    cursor_channel_lineup.getString(cursor_channel_lineup.getColumnIndex("cdn")),
                    cursor_channel_lineup.getInt(cursor_channel_lineup.getColumnIndex("is_HD")),
                    cursor_channel_lineup.getString(cursor_channel_lineup.getColumnIndex("content_type")),
                    cursor_channel_lineup.getString(cursor_channel_lineup.getColumnIndex("liad")),
                    cursor_channel_lineup.getString(cursor_channel_lineup.getColumnIndex("trial")),
                    cursor_channel_lineup.getString(cursor_channel_lineup.getColumnIndex("package_info_id")),
                    cursor_channel_lineup.getString(cursor_channel_lineup.getColumnIndex("charge_mode")),
                    cursor_channel_lineup.getInt(cursor_channel_lineup.getColumnIndex("is_sel")),
                    null));
        }


        cursor_channel_lineup.close();


        // The cursor holds plain values, so it stays readable after db_epg is closed in the
        // finally block.
        MatrixCursor cursor = new MatrixCursor(columns);


        try
        {
        for (ChannelLineup tempChannelLineup : arrayChannelLineup)
        {

            // Keeps only programmes that have not ended yet, with the current time inlined as a
            // literal. queryEpg can drop this condition, depending on the episode type.
            String channelLineupPlayCondition = " end_time_r >= " + System.currentTimeMillis() + " ";

            // Each channel gets its own EPG query on the shared database. The try/finally closes
            // this cursor even if building the row throws.
            Cursor cursor_epg = queryEpg(tempChannelLineup.getEpgChannelId(), channelLineupPlayCondition, tempChannelLineup.getEpisodeType(), "" + tempChannelLineup.getCurrentOnly(), db_epg);
            try
            {

            // Only the first EPG row is read. A channel whose query returns no row gets no
            // suggestion at all.
            if (cursor_epg.moveToNext())
            {
                String title = cursor_epg.getString(cursor_epg.getColumnIndex("title"));
                long epg_start_time_r = cursor_epg.getLong(cursor_epg.getColumnIndex("start_time_r"));
                long epg_end_time_r = cursor_epg.getLong(cursor_epg.getColumnIndex("end_time_r"));
                String rating = cursor_epg.getString(cursor_epg.getColumnIndex("rating"));
                String subtitle = cursor_epg.getString(cursor_epg.getColumnIndex("subtitle"));
                String spannableText = "";
                // A title that is null, empty or the literal text "null" leaves the second line
                // empty. Otherwise the line is the fixed prefix plus the title, with a usable
                // subtitle added on a new line. For example, title Match with subtitle Final gives
                // the prefix, Match, a line break, then Final.
                if (title != null && !title.equals("") && !title.equalsIgnoreCase("null"))
                {
                    if (subtitle != null && !subtitle.equalsIgnoreCase("null") && !subtitle.equals(""))
                    {
                        spannableText = "現正播映:" + title + "\n" + subtitle;
                    }
                    else
                    {
                        spannableText = "現正播映:" + title;
                    }

                }
                String logo_image_url = "";
                // Without a logo path the icon column stays an empty string, not a bare base URL.
                // With a path, the path is appended to pics_url directly, with no separator added.
                if (tempChannelLineup.getLogoPath() != null && !tempChannelLineup.getLogoPath().equals(""))
                {
                    logo_image_url = pics_url + tempChannelLineup.getLogoPath();
                }

                Log.b(logTag, logTag + " lineup :" + tempChannelLineup.getName());


                // Joins the content id and headend with '|'. For example, content id 101 and
                // headend 5 give "101|5".
                String columnIntentData = tempChannelLineup.getContentId() + "|" + headend;


                // Values go in the columns order: id, content id plus name, programme text, icon,
                // then the extra data.
                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add("" + tempChannelLineup.getId());
                builder.add(tempChannelLineup.getContentId() + " " + tempChannelLineup.getName());
                builder.add(spannableText);
                builder.add(logo_image_url);
                builder.add(columnIntentData);
            }

            }
            finally
            {
            cursor_epg.close();
            }

        }
        }
        finally
        {
        // Runs whether the loop finishes or throws. Each close has its own try block, so a failed
        // database close still lets the helper be closed.
        try
        {
            if (db_epg.isOpen())
            {
                db_epg.close();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            m_DataBaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        }

        // This cursor is never null but can be empty, which means no matches. Null comes only from
        // the early returns above.
        return cursor;
    }

    /**
     * Builds and runs raw SQL for one channel's programme table, chosen by episode_type.
     * 'playout-channel' reads pch plus the id, 'vod-channel' reads vch plus the id, and any other
     * value, including null, reads ch plus the id. The placeholders are filled by plain string
     * replacement, so selection is inserted as literal SQL.
     */
    public Cursor queryEpg(String channel_id, String selection, String episode_type, String curOnly, SQLiteDatabase db_epg)
    {
        long currentTime = System.currentTimeMillis();
        String sql = "select a.rowid as rowid, a.id as id, callsign, title, " +
                "a.length as length, start_time as start_time_r, end_time as end_time_r, " +
                "rating, subtitle, content_type,  " +
                "a.time_codes as time_codes, a.timecode_durations as timecode_durations " +
                ", content_id, description_id, des.description as description " +
                " from [tableName] as a " +
                " left join description as des on a.description_id = des.id " +
                " where [selection] order by a.id asc";
        String selectionSql;
        String tableName;

        if (episode_type != null && episode_type.equalsIgnoreCase("playout-channel"))
        {
            tableName = "pch" + channel_id;
            // When curOnly is "1", the selection is dropped, so programmes that have already ended
            // are returned too, in id order.
            if (curOnly != null && curOnly.equalsIgnoreCase("1"))
                selectionSql = "";
            else
                selectionSql = selection;
            sql = sql.replace("(strftime('%s', 'now') * 1000)", currentTime + "");
        }
        else if (episode_type != null && episode_type.equalsIgnoreCase("vod-channel"))
        {
            tableName = "vch" + channel_id;
            // VOD tables never apply the caller's selection, so all rows come back in id order.
            selectionSql = "";
            // VOD channels repeat their schedule; shift start/end times into the current loop
            sql = "select src.rowid, src.id as id, src.asset_id as asset_id, " +
                    "src.content_id as content_id, src.callsign as callsign, src.title as title " +
                    ", src.length as length, src.content_type as content_type, src.time_codes as time_codes, src.timecode_durations as timecode_durations " +
                    ", src.start_time + (target.total_length * target.times) as start_time_r " +
                    ", src.end_time + (target.total_length * target.times) as end_time_r " +
                    ", src.rating as rating, src.subtitle as subtitle, src.description_id as description_id " +
                    ", des.description as description " +
                    ", target.s_time + target.real_time - src.start_time as seek_to " +
                    ", (strftime('%s', 'now') * 1000) as now " +
                    ",target.s_time + target.real_time as target_time " +
                    "from [tableName] as src,  ( " +
                    "select (c.last_time / d.total_length) as times, (c.last_time % d.total_length) as real_time, c.s_time as s_time, d.total_length as total_length from ( " +
                    "select ((strftime('%s', 'now') * 1000) - b.start_time ) as last_time " +
                    ", b.start_time as s_time " +
                    "FROM  (select start_time from  [tableName]  order by id asc limit 0,1) as b ) as c , (select sum(length) as total_length from [tableName] ) as d " +
                    ") as target " +
                    " left join description as des on src.description_id = des.id " +
                    " where [selection]" +
                    " order by id asc ";
            // Every 'now' expression becomes this single Java time. For example, with a first
            // start of 1000, lengths summing to 600 and now at 2500, elapsed time is 1500, times
            // is 2 and real_time is 300. A row stored as 1000 to 1300 comes back as 2200 to 2500,
            // with seek_to 300.
            sql = sql.replace("(strftime('%s', 'now') * 1000)", currentTime + "");
        }
        else
        {
            if (episode_type != null && episode_type.equalsIgnoreCase("channel"))
                tableName = "ch" + channel_id;
            else
                tableName = "ch" + channel_id;
            selectionSql = selection;
        }
        // A null or empty selection removes the whole "where [selection]" text, so no empty WHERE
        // is left behind.
        if (selectionSql != null && !selectionSql.equalsIgnoreCase(""))
            sql = sql.replace("[tableName]", tableName).replace("[selection]", selectionSql);
        else
            sql = sql.replace("[tableName]", tableName).replace("where [selection]", "");

        Log.e("FreeChannelSuggestionProvider", "queryChannelEpg:  " + sql);

        // The caller must close the returned cursor. db_epg is left open for the next channel.
        return db_epg.rawQuery(sql, null);
    }

    @Override
    public String getType(Uri uri)
    {

        // Only query is implemented; getType, insert, delete and update all throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {

        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {

        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {

        throw new UnsupportedOperationException();
    }

}
