/*
 * Serves channel lineup, category, EPG, bookmark, channel-number, status and bitrate-label data to
 * other components through an Android ContentProvider whose query() switches on the URI path.
 * Every operation, including ones that change state, goes through query(); each handler returns a
 * MatrixCursor it builds, a raw SQLite cursor from queryBySql, or null. SQL reads share one static
 * database and helper that open lazily on first use and are torn down and reopened by
 * destroyDatabase when a query fails or finds no rows. Each instance also keeps a lazily created
 * channel-number store and a per-headend cache of favorite stores. Bookmark add and remove report
 * their outcome later through broadcasts from callbacks, not through the returned cursor.
 */
package com.normedex.channel.service.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lineup.ChannelLineup;

import app.channel2.ChannelPersistent;
import app.channel2.ChannelPersistentImpl;
import app.channel2.FavoriteService;
import app.channel2.FavoriteServiceImpl;

import app.config2.EpgDatabaseManager;
import app.config2.FakeResolutionSetting;
import app.config2.NoAuthUrlDeployer;

import app.device2.DeviceIdentity;
import app.epg.DataBaseHelper;
import app.intent.IntentLauncher;
import player.hls.M3u8Parser;

public class ChannelDataProvider extends ContentProvider {

    /**
     * Maps each registered authority and path to a code. A URI that matches nothing yields
     * NO_MATCH, which no case in query handles, so the caller gets null.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Static, so every instance in the process shares one open database. getDatabase sets it on
     * first use, and destroyDatabase closes it and sets it back to null.
     */
    private static SQLiteDatabase db;
    /**
     * Shared and reset the same way as db. It is also used by its own checkDataBase() before any
     * query runs.
     */
    private static DataBaseHelper dbHelper;

    private static final String TAG = "ChannelDataProvider";

    /**
     * The values only need to differ from one another, because query switches on them.
     */
    private static final int CODE_GET_CATEGORY = 9473;
    private static final int CODE_GET_CATEGORY_IN_LIST = 9493;
    private static final int CODE_GET_LINEUP = 9474;
    private static final int CODE_GET_EPG_PROGRAM = 9475;
    private static final int CODE_GET_EPG_NOW_PLAYING = 9476;

    private static final int CODE_NO_AUTH_URLS = 9472;


    private static final int CODE_GET_CURRENT_CHANNEL_NUMBER = 9477;
    private static final int CODE_SET_CURRENT_CHANNEL_NUMBER = 9478;
    private static final int CODE_GET_PREVIOUS_CHANNEL_NUMBER = 9479;

    private static final int CODE_REQUEST_SYNC_BOOKMARK = 9480;
    private static final int CODE_GET_BOOKMARK_CACHE_DATA = 9481;
    private static final int CODE_ADD_BOOKMARK = 9488;
    private static final int CODE_REMOVE_BOOKMARK = 9489;
    private static final int CODE_HAS_BOOKMARK = 9490;
    private static final int CODE_GET_DB_STATUS = 9491;
    private static final int CODE_CLEAN_DB_DATA = 9492;

    private static final int CODE_SET_FAKE_RESOLUTION = 9504;
    private static final int CODE_GET_FAKE_RESOLUTION = 9505;

    static {
        // authority 必須與其他的 Provider 不同(不然會造成URI註冊衝突)

        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "PATH_NO_AUTH_URLS", CODE_NO_AUTH_URLS);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "GET_CATEGORY", CODE_GET_CATEGORY);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "GET_CATEGORY_IN_LIST", CODE_GET_CATEGORY_IN_LIST);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "GET_LINEUP", CODE_GET_LINEUP);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "GET_EPG_PROGRAM", CODE_GET_EPG_PROGRAM);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "GET_EPG_NOW_PLAYING", CODE_GET_EPG_NOW_PLAYING);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "GET_CURRENT_CHANNEL_NUMBER", CODE_GET_CURRENT_CHANNEL_NUMBER);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "SET_CURRENT_CHANNEL_NUMBER", CODE_SET_CURRENT_CHANNEL_NUMBER);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "GET_PREVIOUS_CHANNEL_NUMBER", CODE_GET_PREVIOUS_CHANNEL_NUMBER);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "REQUEST_SYNC_BOOKMARK", CODE_REQUEST_SYNC_BOOKMARK);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "GET_BOOKMARK_CACHE_DATA", CODE_GET_BOOKMARK_CACHE_DATA);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "ADD_BOOKMARK", CODE_ADD_BOOKMARK);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "REMOVE_BOOKMARK", CODE_REMOVE_BOOKMARK);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "HAS_BOOKMARK", CODE_HAS_BOOKMARK);
        // for set the resolution to fake resolution
        uriMatcher.addURI(FakeResolutionSetting.channelAuthority, "SET_FAKE_RESOLUTION", CODE_SET_FAKE_RESOLUTION);
        // Both bitrate-label paths are registered under FakeResolutionSetting.channelAuthority
        // rather than the channel authority. URIs for them must therefore use that authority to
        // match.
        uriMatcher.addURI(FakeResolutionSetting.channelAuthority, "GET_FAKE_RESOLUTION", CODE_GET_FAKE_RESOLUTION);

        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "GET_DB_STATUS", CODE_GET_DB_STATUS);
        uriMatcher.addURI(app.config2.ChannelDataProvider.authority, "CLEAN_DB_DATA", CODE_CLEAN_DB_DATA);


    }

    /**
     * Created on first use by initChannelNumberStore, because it needs getContext(). Every method
     * that reads or writes channel numbers calls that initializer first.
     */
    private ChannelPersistent channelNumberStore = null;
    private final FavoriteService favoriteStore = null;
    /**
     * Raw map from headendId to its FavoriteService. It is created on first use, and a null
     * headendId is allowed as a key by HashMap.
     */
    private HashMap channelCache = null;

    /**
     * Does no setup here; the database, its helper and both stores are all created lazily on first
     * use.
     */
    @Override
    public boolean onCreate() {
        Log.c(TAG, "ChannelDataProvider onCreate ()");
        return false;
    }

    /**
     * Each case reads its own inputs. The lineup and EPG cases use the selection argument as SQL
     * WHERE text, and all other cases read named query parameters from the URI. projection,
     * selectionArgs and sortOrder are not used by any case.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int code = uriMatcher.match(uri);
        // Stays null for an unmatched code and whenever the chosen handler returns null.
        Cursor ret = null;
        String cdn = null;


        switch (code) {

            case CODE_NO_AUTH_URLS:
                ret = getNoAuthConfig();
                break;

            case CODE_GET_CATEGORY:

                String headendId = uri.getQueryParameter("headend_id");
                // Null, an empty string, and the literal text "null" in any letter case all count
                // as no headend. For example, ?headend_id=NULL falls back to getCategories().
                if (headendId != null && !headendId.equals("") && !headendId.equalsIgnoreCase("null")) {
                    // 用 HeadendId 取得分類
                    ret = getCategoriesByHeadend(headendId);
                } else {
                    // 全取得
                    ret = getCategories();
                }

                break;

            case CODE_GET_CATEGORY_IN_LIST:

                // Passed on without the null or "null" checks used for the list. A missing headend
                // therefore reaches the SQL as the text null.
                headendId = uri.getQueryParameter("headend_id");
                String channelIdList = uri.getQueryParameter("channel_id_list");
                // A missing, empty or "null" list becomes "", which getCategoriesByChannelIds
                // treats as every channel of the headend.
                if (channelIdList != null && !channelIdList.equals("") && !channelIdList.equalsIgnoreCase("null")) {
                    // 用 channel id 清單取得分類
                    ret = getCategoriesByChannelIds(headendId, channelIdList);
                } else {
                    // 全取得
                    ret = getCategoriesByChannelIds(headendId, "");
                }

                break;

            case CODE_GET_LINEUP:
                // The selection string is not bound as an argument; getLineupCursor pastes it into
                // the SQL text as the WHERE clause.
                ret = getLineupCursor(selection);
                break;


            case CODE_GET_EPG_PROGRAM:
            // Both codes share one handler. The selection becomes the WHERE text, station_id picks
            // the table suffix, and content_type picks the table prefix and query shape.
            case CODE_GET_EPG_NOW_PLAYING:

                String stationID = uri.getQueryParameter("station_id");
                String content_type = uri.getQueryParameter("content_type");
                String isProgramSelectable = uri.getQueryParameter("isProgramSelectable");
                Log.e(TAG, "CODE_GET_EPG_PROGRAM content_type:" + content_type);

                ret = queryChannelEpg(stationID, selection, content_type, isProgramSelectable, getContext());

                break;

            case CODE_GET_CURRENT_CHANNEL_NUMBER:

                headendId = uri.getQueryParameter("headend_id");
                ret = getCurrentChannelNumber(headendId);

                break;

            case CODE_SET_CURRENT_CHANNEL_NUMBER:

                // Setting a value goes through query. The answer is a one-row isSaved cursor built
                // by setCurrentChannelNumber.
                headendId = uri.getQueryParameter("headend_id");
                String channelNumber = uri.getQueryParameter("channel_number");

                Log.b(TAG, "ChannelDataProvider CODE_SET_CURRENT_CHANNEL_NUMBER -> channel_number = " + channelNumber);

                ret = setCurrentChannelNumber(channelNumber, headendId);
                break;

            case CODE_GET_PREVIOUS_CHANNEL_NUMBER:

                headendId = uri.getQueryParameter("headend_id");
                ret = getPreviousChannelNumber(headendId);

                break;

            case CODE_REQUEST_SYNC_BOOKMARK:
                headendId = uri.getQueryParameter("headend_id");
                ret = requestSyncBookmark(headendId);
                break;

            case CODE_GET_BOOKMARK_CACHE_DATA:
                headendId = uri.getQueryParameter("headend_id");
                ret = getBookmarkCacheData(headendId);
                break;

            // addBookmark returns null. Callers learn the outcome only from the success or fail
            // broadcast sent by its callback.
            case CODE_ADD_BOOKMARK:
                cdn = uri.getQueryParameter("cdn");
                headendId = uri.getQueryParameter("headend_id");
                ret = addBookmark(cdn, headendId);
                break;

            case CODE_REMOVE_BOOKMARK:
                cdn = uri.getQueryParameter("cdn");
                headendId = uri.getQueryParameter("headend_id");
                ret = removeBookmark(cdn, headendId);
                break;

            case CODE_HAS_BOOKMARK:
                cdn = uri.getQueryParameter("cdn");
                headendId = uri.getQueryParameter("headend_id");
                ret = hasBookmark(cdn, headendId);
                break;

            case CODE_GET_DB_STATUS:
                ret = getDownloadStatus();
                break;

            case CODE_CLEAN_DB_DATA:
                ret = cleanDbData();
                break;

            // The braces limit channelBitrate to this case so the name cannot clash with other
            // cases in the switch.
            case CODE_SET_FAKE_RESOLUTION: {
                String channelBitrate = uri.getQueryParameter("bitrate");
                ret = setFakeResolution(channelBitrate);
                break;
            }

            case CODE_GET_FAKE_RESOLUTION: {
                ret = getFakeResolution();
                break;
            }
        }
        return ret;
    }

    /**
     * Nothing is stored through this entry point and null is returned. State-changing operations
     * are reached through query instead.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Builds a two-column key/value cursor, or returns null when the deployer has no config. Rows
     * come in this order: serviceId, deviceId, swver, one "configURLs" row per configured URL,
     * then one row per URL for each map key.
     */
    private Cursor getNoAuthConfig() {
        GetConfigNoAuth config = NoAuthUrlDeployer.getInstance().getConfig();

        if (config == null) {
            Log.c(TAG, "ChannelDataProvider NoAuthDeployer getConfigNoAuth is [" + config + "]");
            return null;
        }

        String[] titles = {"key", "value"};
        Cursor ret = new MatrixCursor(titles);
        ((MatrixCursor) ret).addRow(new Object[]{"serviceId", config.serviceId});
        ((MatrixCursor) ret).addRow(new Object[]{"deviceId", config.deviceId});
        ((MatrixCursor) ret).addRow(new Object[]{"swver", DeviceIdentity.getProjectCode()});

        // config URLs array
        for (String tmp : config.configURLs) {
            ((MatrixCursor) ret).addRow(new Object[]{"configURLs", tmp});
        }

        // config no auth url map
        for (Map.Entry pairs : config.configNoAuthUrlMap.entrySet()) {

            // Each map value is a String array, so a key repeats once per URL. For example, an
            // entry "a" -> ["u1","u2"] adds rows (a,u1) and (a,u2).
            String key = (String) pairs.getKey();
            String[] noAuthUrls = (String[]) pairs.getValue();

            for (String noAuthUrl : noAuthUrls) {
                ((MatrixCursor) ret).addRow(new Object[]{key, noAuthUrl});
            }

        }

        return ret;
    }

    /**
     * Returns exactly one row holding the status code and message that EpgDatabaseManager reports
     * for this context.
     */
    private Cursor getDownloadStatus() {
        String code = EpgDatabaseManager.getInstance().getStatusCode(getContext());
        String msg = EpgDatabaseManager.getInstance().getStatusMessage(getContext());

        Log.b(TAG, "ChannelDataProvider status code : " + code);
        Log.b(TAG, "ChannelDataProvider status message : " + msg);
        String[] titles = {"code", "message"};
        Cursor ret = new MatrixCursor(titles);
        ((MatrixCursor) ret).addRow(new Object[]{code, msg});
        return ret;
    }

    /*
     * Clears the stored channel data.
     */
    private Cursor cleanDbData() {
        // Always returns null, so the caller gets no confirmation row.
        EpgDatabaseManager.getInstance().clearDatabase(getContext());
        return null;
    }

    /**
     * Reads the label saved under the same key string that setFakeResolution writes to. It returns
     * a one-row cursor, or null when nothing is stored or the stored value is empty.
     */
    private Cursor getFakeResolution() {
        String lastBitrate;
        M3u8Parser m3u8Parser = new M3u8Parser("user_set_last_bitrate_for_channel");
        lastBitrate = m3u8Parser.getUserLastLabel(getContext());

        if(lastBitrate != null && !lastBitrate.equals("")){
            String columns[] = new String[]{"lastBitrate"};
            MatrixCursor matrixCursor = new MatrixCursor(columns);
            matrixCursor.addRow(new Object[] {lastBitrate});
            return matrixCursor;
        }
        else{
            return null;
        }
    }

    /**
     * Always returns exactly one row: 1 when saveUserLabel reports success and 0 otherwise.
     */
    private Cursor setFakeResolution(String fakeResolution) {

        String columns[] = new String[]{"isSuccess"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        // The key string must match the one in getFakeResolution, or a saved label would not be
        // read back.
        M3u8Parser m3u8Parser = new M3u8Parser("user_set_last_bitrate_for_channel");
        boolean isSucc = m3u8Parser.saveUserLabel(getContext(), fakeResolution);
        if(isSucc){
            matrixCursor.addRow(new Object[] {1});
        }
        else{
            matrixCursor.addRow(new Object[] {0});
        }

        return matrixCursor;

    }

    /**
     * Resolves the headend's favorite store, which loads that headend's lineup on first use, and
     * starts the add. Callers get null back right away.
     */
    public Cursor addBookmark(String cdn, String headendId) {
        Log.b("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider provider addBookmarkCursor(" + cdn + ")" + ", headendId=" + headendId);
        FavoriteService favoriteStore = getHeadendChannels(headendId);
        favoriteStore.addFavorite(cdn, createAddBookmarkCallback());
        return null;
    }

    /**
     * On success, sends the add-success broadcast. On error, sends the add-fail broadcast carrying
     * the code and message. The sibling class with the same simple name must be written fully
     * qualified, and ChannelDataProvider.this is needed to reach this provider's context from
     * inside the anonymous class.
     */
    private FavoriteService.FavoriteCallback createAddBookmarkCallback() {
        FavoriteService.FavoriteCallback ret = new FavoriteService.FavoriteCallback() {
            @Override
            public void onSuccess(List param) {
                Log.b("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider add favoriteCallback success ");
                app.config2.ChannelDataProvider.sendAddBookmarkSuccessBroadcast(ChannelDataProvider.this.getContext());
            }

            @Override
            public void onError(String code, String msg) {
                Log.b("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider add favoriteCallback onError (" + code + ", " + msg + ") ");
                app.config2.ChannelDataProvider.sendAddBookmarkFailBroadcast(ChannelDataProvider.this.getContext(), code, msg);
            }
        };
        return ret;
    }

    /**
     * Success sends the remove-success broadcast. Errors go to the general channel-service error
     * broadcast rather than a remove-specific one.
     */
    private FavoriteService.FavoriteCallback createRemoveBookmarkCallback() {
        FavoriteService.FavoriteCallback ret = new FavoriteService.FavoriteCallback() {
            @Override
            public void onSuccess(List param) {
                app.config2.ChannelDataProvider.sendRemoveBookmarkSuccessBroadcast(ChannelDataProvider.this.getContext());
            }

            @Override
            public void onError(String code, String msg) {
                app.config2.ChannelDataProvider.sendChannelServiceErrorBroadcast(ChannelDataProvider.this.getContext(), code, msg);
            }
        };
        return ret;
    }

    /**
     * Idempotent, so every channel-number method can call it before touching channelNumberStore.
     */
    private void initChannelNumberStore() {
        if (channelNumberStore == null) {
            channelNumberStore = new ChannelPersistentImpl(getContext());
        }
    }

    // loads the lineup of a headend once and keeps its favorite store per headend
    private FavoriteService getHeadendChannels(String headendId) {
        if (channelCache == null) {
            channelCache = new HashMap<>();
        }
        if (!channelCache.containsKey(headendId)) {
            // The id is quoted with double quotes, so double quotes inside it are doubled. For
            // example, ab"c becomes headend_id="ab""c".
            Cursor cursor = getLineupCursor("headend_id=\"" + escapeQuotes(headendId, "\"") + "\"");
            ArrayList list = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Column indexes are looked up by name for every row. These names must match the
                // channel_lineup columns that getBookmarkCacheData also lists.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String stationId = cursor.getString(cursor.getColumnIndex("station_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String logoTv = cursor.getString(cursor.getColumnIndex("logo_tv"));
                String logoMobile = cursor.getString(cursor.getColumnIndex("logo_mobile"));
                String category = cursor.getString(cursor.getColumnIndex("category"));
                String channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
                String cdn = cursor.getString(cursor.getColumnIndex("cdn"));
                int isHd = cursor.getInt(cursor.getColumnIndex("is_HD"));
                String contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                String liad = cursor.getString(cursor.getColumnIndex("liad"));
                String trial = cursor.getString(cursor.getColumnIndex("trial"));
                String packageInfoId = cursor.getString(cursor.getColumnIndex("package_info_id"));
                String chargeMode = cursor.getString(cursor.getColumnIndex("charge_mode"));
                int isSel = cursor.getInt(cursor.getColumnIndex("is_sel"));
                list.add(new ChannelLineup(id, stationId, name, logoTv, logoMobile, category, channelId, cdn, isHd,
                        contentType, liad, trial, packageInfoId, chargeMode, isSel, null));
                channelCache.put(headendId, new FavoriteServiceImpl(getContext(), list));
            }
        }
        // The cast is needed because channelCache is a raw HashMap.
        return (FavoriteService) channelCache.get(headendId);
    }

    // doubles the quote character so the value stays inside its SQL literal
    private static String escapeQuotes(String value, String quote) {
        if (value == null) {
            return null;
        }
        return value.replace(quote, quote + quote);
    }

    /**
     * Returns null right away. The result arrives through the remove callback's broadcasts.
     */
    public Cursor removeBookmark(String cdn, String headendId) {
        FavoriteService favoriteStore = getHeadendChannels(headendId);
        favoriteStore.removeFavorite(cdn, createRemoveBookmarkCallback());
        return null;
    }

    /**
     * Returns one row per favorite, sorted by numeric channel id, using the same fifteen columns
     * in the same order that getHeadendChannels reads. It returns null, rather than an empty
     * cursor, when there are no favorites.
     */
    public Cursor getBookmarkCacheData(String headendId) {
        String[] titles = {"id", "station_id", "name", "logo_tv", "logo_mobile", "category", "channel_id", "cdn", "is_HD", "content_type", "liad", "trial", "package_info_id", "charge_mode", "is_sel"};
        Cursor ret = new MatrixCursor(titles);
        FavoriteService favoriteStore = getHeadendChannels(headendId);

        List channelsWithStar = favoriteStore.getFavorites();
        if (channelsWithStar != null && !channelsWithStar.isEmpty()) {
            Collections.sort(channelsWithStar, new Comparator() {
                // Compares channel ids as integers, so "9" sorts before "10" even though string
                // order would put "10" first. If either id fails to parse, the exception is
                // swallowed and the pair compares equal.
                public int compareChannels(ChannelLineup l1, ChannelLineup l2) {
                    int ret = 0;
                    try {
                        int ch1 = Integer.valueOf(l1.getChannelId());
                        int ch2 = Integer.valueOf(l2.getChannelId());
                        if (ch1 < ch2) {
                            ret = -1;
                        } else if (ch1 > ch2) {
                            ret = 1;
                        }
                    } catch (Exception e) {
                    }
                    return ret;
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareChannels((ChannelLineup) o1, (ChannelLineup) o2);
                }
            });

            for (Object item : channelsWithStar) {
                ChannelLineup channel = (ChannelLineup) item;
                ((MatrixCursor) ret).addRow(new Object[]{channel.getId(), channel.getStationId(), channel.getName(), channel.getLogoTv(), channel.getLogoMobile(), channel.getCategory(), channel.getChannelId(), channel.getCdn(), channel.getIsHd(), channel.getContentType(), channel.getLiad(), channel.getTrial(), channel.getPackageInfoId(), channel.getChargeMode(), channel.getIsSel()});
            }

            return ret;
        } else {
            return null;
        }
    }

    /**
     * Always returns exactly one row with 1 if cdn is a favorite of that headend's store and 0 if
     * not.
     */
    public Cursor hasBookmark(String cdn, String headendId) {
        FavoriteService favoriteStore = getHeadendChannels(headendId);
        boolean has = favoriteStore.isFavorite(cdn);
        String[] titles = {"hasBookmark"};
        Cursor ret = new MatrixCursor(titles);
        if (has) {
            ((MatrixCursor) ret).addRow(new Object[]{1});
        } else {
            ((MatrixCursor) ret).addRow(new Object[]{0});
        }

        return ret;
    }

    /**
     * Calls getFavorites and discards the result, then sends the get-bookmark broadcast. The
     * returned cursor has one column named "test" and no rows.
     */
    public Cursor requestSyncBookmark(String headendId) {
        String[] titles = {"test"};
        Cursor ret = new MatrixCursor(titles);
        FavoriteService favoriteStore = getHeadendChannels(headendId);
        favoriteStore.getFavorites();
        app.config2.ChannelDataProvider.sendGetBookmarkCallbackBroadcast(getContext());
        return ret;
    }

    /**
     * Returns one row holding whatever the store reports for this headend as the current channel.
     */
    public Cursor getCurrentChannelNumber(String headendId) {
        initChannelNumberStore();
        String[] titles = {"channel_number"};
        Cursor ret = new MatrixCursor(titles);
        String channelNumber = channelNumberStore.getCurrentChannelNumber(headendId);
        ((MatrixCursor) ret).addRow(new Object[]{channelNumber});
        Log.b(TAG, "ChannelDataProvider robin content provider return currentChannelNumber : " + channelNumber);
        return ret;
    }

    /**
     * The order matters: the old current number is read before it is overwritten, so it can become
     * the previous number. For example, with current 5, setting 8 leaves previous 5 and current 8.
     * The reply always reports isSaved 1.
     */
    public Cursor setCurrentChannelNumber(String channelNumber, String headendId) {
        initChannelNumberStore();
        String oldChannelNumber = channelNumberStore.getCurrentChannelNumber(headendId);
        channelNumberStore.setPreviousChannelNumber(oldChannelNumber, headendId);
        channelNumberStore.setCurrentChannelNumber(channelNumber, headendId);
        String[] titles = {"isSaved"};
        Cursor ret = new MatrixCursor(titles);
        ((MatrixCursor) ret).addRow(new Object[]{1});
        return ret;
    }

    /**
     * Returns one row with the number stored as previous, which setCurrentChannelNumber updates on
     * every change.
     */
    public Cursor getPreviousChannelNumber(String headendId) {
        initChannelNumberStore();
        String[] titles = {"channel_number"};
        Cursor ret = new MatrixCursor(titles);
        String channelNumber = channelNumberStore.getPreviousChannelNumber(headendId);
        ((MatrixCursor) ret).addRow(new Object[]{channelNumber});
        return ret;
    }

    /**
     * Returns null while a download is running, and also when the database file is missing, in
     * which case it first starts the channel data service. Otherwise it runs the lineup query
     * ordered by channel_id.
     */
    public Cursor getLineupCursor(String selection) {

        Log.e(TAG, "getLineupCursor selection: " + selection);
        // 1. download is running so return empty
        if (EpgDatabaseManager.getInstance().isDownloading()) {
            Log.c(TAG, TAG + " download is running");
            return null;
        }
        // 2. db does not exist: start the channel data service
        if (!getDbHelper().checkDataBase()) {
            IntentLauncher.startChannelDataService(getContext());
            return null;
        }
        // 3. db is existed so query it
        String where = selection;
        // With selection headend_id="h1", the SQL becomes select * from channel_lineup where
        // headend_id="h1" order by channel_id asc. With an empty or null selection, the whole
        // "where [selection]" is removed, so every row is returned.
        String sql = "select * from channel_lineup where [selection] " + " order by channel_id asc";

        if (where != null && !where.equalsIgnoreCase("")) {
            sql = sql.replace("[selection]", where);
            return queryBySql(sql);
        } else {

            sql = sql.replace("where [selection]", "");
            return queryBySql(sql);
        }
    }

    /**
     * Unlike the headend and channel-list variants, this one has no download or database-exists
     * guard. The category column holds comma-separated ids, so LIKE '%,' || id || ',%' matches an
     * id with a comma on each side. For example, ",3,12," matches 3 and 12 but not 1. Category 502
     * is included whatever the lineup holds, and DISTINCT removes the duplicates the unconditioned
     * join produces.
     */
    public Cursor getCategories() {
        String SQL = "select distinct(a.category_id), a.category_en, a.category_zhtw, a.order_number, a.is_staging, a.is_production " +
                "from station_category as a inner join channel_lineup as b where category like  '%,' || a.category_id || ',%' " +
                "or a.category_id = 502 order by order_number";

        return queryBySql(SQL);
    }

    public Cursor getCategoriesByHeadend(String headendId) {

        // 1. download is running so return empty
        if (EpgDatabaseManager.getInstance().isDownloading()) {
            Log.c(TAG, TAG + " download is running");
            return null;
        }

        // 2. db does not exist: start the channel data service
        if (!getDbHelper().checkDataBase()) {
            IntentLauncher.startChannelDataService(getContext());
            return null;
        }

        // 3. db is existed so query it
        String SQL = "select distinct(a.category_id), a.category_en, a.category_zhtw, a.order_number, a.is_staging, a.is_production " +
                "from station_category as a inner join channel_lineup as b " +
                "where b.headend_id = '" + escapeQuotes(headendId, "'") + "' and category like  '%,' || a.category_id || ',%' " +
                " or a.category_id = 502 " +
                " order by order_number";

        // AND binds tighter than OR, so the condition reads (headend matches and category matches)
        // or category_id = 502.
        return queryBySql(SQL);
    }

    /**
     * channelIdList is pasted into IN (...) as-is, so it must already be SQL list text such as
     * 1,2,3. With an empty or null list, the query built above is replaced by one that returns
     * every category string of the headend.
     */
    public Cursor getCategoriesByChannelIds(String headendId, String channelIdList) {

        // 1. download is running so return empty
        if (EpgDatabaseManager.getInstance().isDownloading()) {
            Log.c(TAG, TAG + " download is running");
            return null;
        }

        // 2. db does not exist: start the channel data service
        if (!getDbHelper().checkDataBase()) {
            IntentLauncher.startChannelDataService(getContext());
            return null;
        }

        // 3. db is existed so query it
        String SQL = "SELECT category FROM channel_lineup where  channel_id in ("
                + channelIdList
                + ") and headend_id = '"
                + escapeQuotes(headendId, "'")
                + "'";

        if (channelIdList == null || channelIdList.equalsIgnoreCase("")) {
            SQL = "SELECT category FROM channel_lineup where headend_id = '"
                    + escapeQuotes(headendId, "'")
                    + "'";
        }

        return queryBySql(SQL);
    }

    /**
     * channelNumber becomes the table suffix. "playout-channel" picks pch<n>, "vod-channel" picks
     * vch<n>, and anything else, including null, picks ch<n>. dynamicGmtInput is the caller's
     * WHERE text. It is cleared for VOD and for selectable playout, so those return the whole
     * table.
     */
    public Cursor queryChannelEpg(String channelNumber, String dynamicGmtInput, String content_type, String is_program_selectable, Context context) {

        String sql = "select a.rowid as rowid, a.id as id, callsign, title, a.length as length, start_time as start_time_r, end_time as end_time_r, rating, subtitle, content_type,  a.time_codes as time_codes, a.timecode_durations as timecode_durations , content_id, description_id, des.description as description  from [tableName] as a  left join description as des on a.description_id = des.id  where [selection] order by a.id asc";
        String table_name = "";

        // Taken once, so every place the SQL uses "now" sees the same millisecond value.
        long dt = System.currentTimeMillis();


        if (content_type != null && content_type.equalsIgnoreCase("playout-channel")) {
            table_name = "pch" + channelNumber;
            sql = sql.replace("(strftime('%s', 'now') * 1000)", String.valueOf(dt));

            if (is_program_selectable != null && is_program_selectable.equalsIgnoreCase("1")) {
                // selectable playout programs: return the whole epg
                dynamicGmtInput = "";
            }
        } else if (content_type != null && content_type.equalsIgnoreCase("vod-channel")) {
            // video on demand channel data
            table_name = "vch" + channelNumber;
            dynamicGmtInput = "";
            // Treats the table as a playlist that loops from the start_time of its lowest-id row.
            // Elapsed time since that start is split into full loops (times) and the offset into
            // the current loop (real_time). Each row's start and end are shifted by total_length *
            // times, and seek_to gives how far the current position is past that row's original
            // start. For example, with first start 1000, total length 600 and now 2500: elapsed is
            // 1500, times is 2, real_time is 300 and target_time is 1300. A row starting at 1200
            // then gets start_time_r 2400 and seek_to 100.
            sql = "select src.rowid, src.id as id, src.asset_id as asset_id, src.content_id as content_id, " +
                    "src.callsign as callsign, src.title as title " +
                    ", src.length as length, src.content_type as content_type, src.time_codes as time_codes, src.timecode_durations as timecode_durations " +
                    ", src.start_time + (target.total_length * target.times) as start_time_r " +
                    ", src.end_time + (target.total_length * target.times) as end_time_r " +
                    ", src.rating as rating, src.subtitle as subtitle, src.description_id as description_id " +
                    ", des.description as description " +
                    ", target.s_time + target.real_time - src.start_time as seek_to " +

                    ", (strftime('%s', 'now') * 1000) as now " +
                    ",target.s_time + target.real_time as target_time " +

                    "from [tableName] as src,  " +

                    "( " +

                    //2	顯示你想要的「真實時間」(real_time)
                    "select " +
                    "(c.last_time / d.total_length) as times, " +
                    "(c.last_time % d.total_length) as real_time, " +
                    "c.s_time as s_time, " +
                    "d.total_length as total_length " +

                    "from " +

                    // 1 去除多的循環次數 (last_time)
                    "( " +
                    "select " +
                    "((strftime('%s', 'now') * 1000) - b.start_time ) as last_time " +
                    ", b.start_time as s_time " +
                    "FROM  " +
                    "(select start_time from  [tableName]  order by id asc limit 0,1) as b " +
                    ") as c " +

                    ", (select sum(length) as total_length from [tableName] ) as d " +

                    ") as target " +

                    " left join description as des on src.description_id = des.id " +
                    " where [selection] order by id asc ";

            // Replaces every strftime call with the Java timestamp as an integer literal. That
            // keeps the / and % in the loop arithmetic as integer operations, all using the same
            // instant dt.
            sql = sql.replace("(strftime('%s', 'now') * 1000)", String.valueOf(dt));

        } else if (content_type != null && content_type.equalsIgnoreCase("channel")) {
            table_name = "ch" + channelNumber;
        } else {
            // Same table prefix as the explicit "channel" case, so unknown or missing content
            // types are read as plain channels.
            table_name = "ch" + channelNumber;
        }

        // String.replace swaps every occurrence of [tableName]. The VOD query relies on this,
        // since it names the table three times.
        if (dynamicGmtInput != null && !dynamicGmtInput.equalsIgnoreCase("")) {
            sql = sql.replace("[tableName]", table_name).replace("[selection]", dynamicGmtInput);

        } else {
            sql = sql.replace("[tableName]", table_name).replace("where [selection]", "");

        }

        Log.e(TAG, "queryChannelEpg:  " + sql);
        return queryBySql(sql);

    }

    /**
     * Tries up to three times. If the first query throws or returns no rows, the shared database
     * is closed and reopened without reset and the query runs again. If that step throws, the
     * database is closed, reset through EpgDatabaseManager, reopened and queried once more. If the
     * last attempt throws, the method returns null. A legitimately empty result also costs one
     * reopen and a second query, and an empty cursor from the retry is returned as is.
     */
    public Cursor queryBySql(String sql) {
        Log.e(TAG, "queryChannelEpg:  " + sql);
        Cursor output = null;
        Log.e(TAG, "start query");
        try {
            output = getDatabase().rawQuery(sql, null);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.c(TAG, " queryChannelEpgBySql exception e : " + e1.getMessage());
        }

        try {
            // getCount() makes the cursor run the query, so errors that rawQuery deferred surface
            // here and reach the reset path below.
            if (output == null || output.getCount() == 0) {
                Log.e(TAG, "wtf query, output == null || output.getCount() == 0");
                // 重新開啟 db 後再查一次
                destroyDatabase(false);
                output = getDatabase().rawQuery(sql, null);
                Log.e(TAG, "start 2nd query");
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            Log.c(TAG, " queryChannelEpgBySql exception e : " + e2.getMessage());
            try {
                Log.c(TAG, " queryChannelEpgBySql destroyDatabase by exception..");
                destroyDatabase(true);
                output = getDatabase().rawQuery(sql, null);
            } catch (Exception e3) {
                e3.printStackTrace();
                Log.c(TAG, " queryChannelEpgBySql destroyDatabase e1.exception!!! return null");
                return null;
            }

        }

        Log.e(TAG, "end query");
        return output;
    }


    /**
     * Opens the writable database through the helper the first time and reuses it until
     * destroyDatabase clears it.
     */
    private SQLiteDatabase getDatabase() {
        if (db == null) {
            db = getDbHelper().getWritableDatabase();
        }
        return db;
    }

    /**
     * Created on first use from this provider's context and kept in a static shared by all
     * instances.
     */
    private DataBaseHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new DataBaseHelper(getContext());
        }
        return dbHelper;
    }


    /**
     * Close errors are swallowed so both statics are always set to null, and the next getDatabase
     * or getDbHelper call builds them again. Passing true also asks EpgDatabaseManager to reset
     * the stored data.
     */
    public void destroyDatabase(boolean isResetData) {
        Log.e(TAG, "destroyDatabase start");
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            db = null;
        }

        if (dbHelper != null) {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dbHelper = null;
        }
        if (isResetData) {
            EpgDatabaseManager.getInstance().resetDatabase(getContext());
        }

        Log.e(TAG, "destroyDatabase done");
    }
}
