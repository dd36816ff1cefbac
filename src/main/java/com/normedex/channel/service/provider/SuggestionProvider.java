/*
 * Serves search suggestions for channels on the default headend. The typed text from the URI's
 * last path segment is matched against channel_lineup, each hit's programme is looked up through
 * queryEpg, and the matches are returned as an in-memory MatrixCursor. Besides the id, text, icon
 * and extra-data columns, each row carries a deep-link data URI and the VIEW action, so choosing a
 * suggestion can open a view intent at that URI. If the pictures URL or the database is missing,
 * the channel data service is started and null is returned.
 */
package com.normedex.channel.service.provider;

import lineup.ChannelLineup;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

public class SuggestionProvider extends ContentProvider
{

    /**
     * Fixed at class load from build flags. The path segment differs from the free provider's, so
     * the two providers never share an authority.
     */
    private static final String authority = (BuildInfo.isCable() || BuildInfo.isFreeTv()) ? BuildInfo.getApplicationId() + ".channel.authorities.Suggestion" : "com.normedex.channel.authorities.Suggestion";

    private final String logTag = "SuggestionProvider";

    private static final UriMatcher uriMatcher;

    /**
     * There are seven columns, and the row built in query must add exactly seven values in this
     * order. INTENT_DATA and INTENT_ACTION give the search framework the URI and action for the
     * intent it builds.
     */
    private final String[] columns =
            {
                    "_ID",
                    SearchManager.SUGGEST_COLUMN_TEXT_1,
                    SearchManager.SUGGEST_COLUMN_TEXT_2,
                    SearchManager.SUGGEST_COLUMN_ICON_1,
                    SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
                    SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                    SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            };


    static
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 0);

    }

    private final Handler handler;

    public SuggestionProvider()
    {
        // This main-looper handler is used only by logDebug.
        handler = new Handler(Looper.getMainLooper());

    }

    private void initialize(Context context)
    {
        // Starts the channel data service without waiting for it. The current query still returns
        // null, so data can only show up on a later query.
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
            // Hands the message to the main thread; the log write happens after this method
            // returns.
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
        // Binding an empty string to cdn != ? drops lineup rows whose cdn is empty or NULL.
        String cdn = "";
        // Unlike the free provider, this uses the default headend. It scopes the lineup query and
        // is substituted into each row's URI and extra data.
        String headend = BuildInfo.getChannelDefaultHeadendId();


        String searchKeyword = Html.fromHtml(uri.getLastPathSegment()).toString();
        logDebug("searchKeyWord : " + searchKeyword);
        // The URL is checked before the database, so on this path no helper is ever opened.
        String pics_url = NoAuthUrlDeployer.getInstance().getServiceUrl("pics");
        if (pics_url == null)
        {
            initialize(getContext());
            return null;
        }

        DataBaseHelper m_DataBaseHelper = new DataBaseHelper(getContext());
        // If the database is missing, the service is started and the query gives up without
        // opening anything.
        if (!m_DataBaseHelper.checkDataBase())
        {
            initialize(getContext());
            return null;
        }


        SQLiteDatabase db_epg = m_DataBaseHelper.getReadableDatabase();

        // Matches name as a substring or channel_id exactly, within the one headend, sorted by
        // channel_id. For keyword 7 the arguments are '%7%' and '7', so a channel named Star 7 and
        // a channel whose id is 7 both match.
        Cursor cursor_channel_lineup = db_epg.query("channel_lineup", new String[]{
                        "id", "station_id", "name", "logo_tv", "logo_mobile", "category", "channel_id", "cdn", "is_HD", "content_type",
                        "liad", "trial", "package_info_id", "charge_mode", "is_sel"},
                "(name like ? or channel_id=?) AND cdn != ? AND headend_id=?",  //selection
                new String[]{"%" + searchKeyword + "%", searchKeyword, cdn, "" + headend},  //selectionArgs
                null,   //groupBy
                null,   //having
                "channel_id ASC"    //orderBy
        );


        // If there is no lineup cursor, whatever was opened is closed and null is returned without
        // building any rows.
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


        // Reading the whole lineup into a list lets its cursor close before per-channel EPG
        // cursors are opened on the same database.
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


        // The rows live in memory, so they outlast the database being closed in the finally block
        // below.
        MatrixCursor cursor = new MatrixCursor(columns);


        try
        {
        for (ChannelLineup tempChannelLineup : arrayChannelLineup)
        {

            // The cut-off is recomputed for each channel. Because the comparison is >=, a
            // programme ending at exactly this millisecond still counts.
            String channelLineupPlayCondition = " end_time_r >= " + System.currentTimeMillis() + " ";

            // The table used and whether this filter applies depend on the lineup's episode type
            // and current-only flag.
            Cursor cursor_epg = queryEpg(tempChannelLineup.getEpgChannelId(), channelLineupPlayCondition, tempChannelLineup.getEpisodeType(), "" + tempChannelLineup.getCurrentOnly(), db_epg);
            try
            {

            // A channel appears only if its EPG query returns a row, and only that first row is
            // used.
            if (cursor_epg.moveToNext())
            {
                String title = cursor_epg.getString(cursor_epg.getColumnIndex("title"));
                long epg_start_time_r = cursor_epg.getLong(cursor_epg.getColumnIndex("start_time_r"));
                long epg_end_time_r = cursor_epg.getLong(cursor_epg.getColumnIndex("end_time_r"));
                String rating = cursor_epg.getString(cursor_epg.getColumnIndex("rating"));
                String subtitle = cursor_epg.getString(cursor_epg.getColumnIndex("subtitle"));
                String spannableText = "";
                // A blank title, or the text "null", gives an empty second line. Otherwise the
                // line is the prefix plus the title, with a usable subtitle on its own line.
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
                // The icon stays an empty string when there is no logo path; otherwise the path is
                // appended to pics_url as is.
                if (tempChannelLineup.getLogoPath() != null && !tempChannelLineup.getLogoPath().equals(""))
                {
                    logo_image_url = pics_url + tempChannelLineup.getLogoPath();
                }

                Log.b(logTag, logTag + " lineup :" + tempChannelLineup.getName());

                // Both placeholders are replaced by plain text after the build's intent scheme.
                // For example, headend 5 and content id 101 put 5 and 101 into the headend_id and
                // content_id parameters.
                String columnIntentData = (BuildInfo.getIntentScheme() + "://deeplink.example/app/tv?view=channel&headend_id=[headend_id]&content_id=[content_id]")
                        .replace("[headend_id]", headend)
                        .replace("[content_id]", tempChannelLineup.getContentId());

                // Seven values are added in columns order: id, content id and name, programme
                // text, icon, content id and headend joined by '|', the URI above, and
                // ACTION_VIEW.
                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add("" + tempChannelLineup.getId());
                builder.add(tempChannelLineup.getContentId() + " " + tempChannelLineup.getName());
                builder.add(spannableText);
                builder.add(logo_image_url);
                builder.add(tempChannelLineup.getContentId() + "|" + headend);
                builder.add(columnIntentData);
                builder.add(Intent.ACTION_VIEW);
            }

            }
            finally
            {
            // Each EPG cursor is closed inside the loop, so cursors do not pile up across
            // channels.
            cursor_epg.close();
            }

        }
        }
        finally
        {
        // Runs on success or exception. The database and the helper are closed in separate try
        // blocks, so one failed close does not skip the other.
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

        // The result may be empty; null comes only from the early returns.
        return cursor;
    }

    /**
     * Picks a programme table by episode type: pch for 'playout-channel', vch for 'vod-channel',
     * and ch for any other value or null, each followed by channel_id. Placeholders are
     * substituted as text, so selection lands in the SQL verbatim, as query's time condition does.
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
            // A curOnly of "1" reads the whole playout table unfiltered. Any other value,
            // including null, applies the caller's selection.
            if (curOnly != null && curOnly.equalsIgnoreCase("1"))
                selectionSql = "";
            else
                selectionSql = selection;
            sql = sql.replace("(strftime('%s', 'now') * 1000)", currentTime + "");
        }
        else if (episode_type != null && episode_type.equalsIgnoreCase("vod-channel"))
        {
            tableName = "vch" + channel_id;
            // VOD tables get no filter, so every row returns in id order, with times shifted by
            // the SQL below.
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
            // Every 'now' expression becomes this one Java time. For example, with a first start
            // of 0, a total length of 100 and now at 350, times is 3 and real_time is 50. A row
            // stored as 0 to 40 returns as 300 to 340 with seek_to 50, and a row stored as 40 to
            // 100 gets seek_to 10.
            sql = sql.replace("(strftime('%s', 'now') * 1000)", currentTime + "");
        }
        else
        {
            // Both branches give the same result: plain channels and any other or null type read
            // the ch table with the caller's selection.
            if (episode_type != null && episode_type.equalsIgnoreCase("channel"))
                tableName = "ch" + channel_id;
            else
                tableName = "ch" + channel_id;
            selectionSql = selection;
        }
        // A null or empty selection removes "where [selection]" entirely, leaving the query
        // unfiltered.
        if (selectionSql != null && !selectionSql.equalsIgnoreCase(""))
            sql = sql.replace("[tableName]", tableName).replace("[selection]", selectionSql);
        else
            sql = sql.replace("[tableName]", tableName).replace("where [selection]", "");

        Log.e("SuggestionProvider", "queryChannelEpg:  " + sql);

        // The caller closes this cursor; db_epg stays open for the next channel.
        return db_epg.rawQuery(sql, null);
    }

    @Override
    public String getType(Uri uri)
    {

        // The provider only answers queries; this and the insert, delete and update methods all
        // throw.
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
