/*
 * Shared base for the two Watch Next publishers: it turns WatchNextProgramData into
 * WatchNextProgram builders, writes them through WatchNextProviderHelper, and keeps maps of
 * program data as JSON in SharedPreferences. createProgram picks the channel or VOD layout, and
 * publishProgram then inserts, updates or replaces the row whose internal provider id equals the
 * given key. The login map lives in a preference file named after the account id, the not-login
 * map in a fixed file, each stored as one string entry. Subclasses decide when to add, sync and
 * remove.
 */
package app.watchnext;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.normedex.lib.data.noauth.GetConfigNoAuth;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.watchnext2.WatchNextObject;
import androidx.tvprovider.media.tv.WatchNextProgram;

abstract class WatchNextPublisher {
    private static final String logTag = "a";

    /**
     * Every row lookup, insert, update and delete goes through this helper.
     */
    protected final WatchNextProviderHelper provider = new WatchNextProviderHelper();
    /**
     * Optional image fallback set through setUrlSource; while null, posters come only from the
     * pics service URL.
     */
    protected WatchNextObject urlSource = null;


    /**
     * Reads a map written by saveLocalMap, where the stored string is a JSON object mapping each
     * key to one program's JSON. A missing or empty string gives an empty map, an entry that is
     * not an object or fails parsing is skipped, and an error parsing the whole string also yields
     * an empty map, so callers never receive null.
     */
    private HashMap loadLocalMap(Context context, String publicKey, String privateKey) {
        SharedPreferences sp = context.getSharedPreferences(publicKey, Context.MODE_PRIVATE);
        try {
            String storedHashMapString = sp.getString(privateKey, "");
            Log.d(logTag, " getLocalJson storedHashMapString = " + storedHashMapString);
            if (storedHashMapString.isEmpty()) {
                return new HashMap();
            }
            JSONObject local = new JSONObject(storedHashMapString);
            Iterator<String> keys = local.keys();

            HashMap result = new HashMap();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject json = local.optJSONObject(key);
                if (json == null) {
                    Log.e(logTag, " getLocalJson item" + (" key = " + key + ", optJsonObject is null, continue"));
                    continue;
                }
                // Caught per entry so that one bad entry is dropped without losing the rest.
                try {
                    result.put(key, new WatchNextProgramData(json));
                    Log.i(logTag, " getLocalJson item" + (" key = " + key + ", json = " + json));
                } catch (Exception e) {
                    Log.e(logTag, " getLocalJson item" + (" key = " + key + ", json = " + json + ", json parse exception " + e.getMessage()));
                    continue;
                }
            }
            Log.e(logTag, " getLocalJson gson parse finish = " + result);
            return result;
        } catch (Exception e) {
        }
        return new HashMap();
    }

    /**
     * Writes the map in the format loadLocalMap reads; a value whose toJson throws JSONException
     * is left out. An empty result is stored as an empty string, which loadLocalMap turns back
     * into an empty map without parsing. apply() writes to disk asynchronously, but later reads
     * through SharedPreferences in the same process already see the new value.
     */
    private void saveLocalMap(Context context, String publicKey, String privateKey, HashMap map) {
        JSONObject jsonArray = new JSONObject();
        Iterator<Map.Entry<String, WatchNextProgramData>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, WatchNextProgramData> entry = entries.next();
            String key = entry.getKey();
            WatchNextProgramData value = entry.getValue();
            try {
                jsonArray.put(key, value.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String jsonString = jsonArray.toString();
        if (jsonArray.length() == 0) {
            jsonString = "";
            Log.e(logTag, " save empty : " + jsonString + "" + "");
        } else {
            Log.i(logTag, " save : " + jsonString);
        }
        SharedPreferences sp = context.getSharedPreferences(publicKey, Context.MODE_PRIVATE);
        sp.edit().putString(privateKey, jsonString).apply();
    }

    protected WatchNextProgram.Builder buildChannelProgram(WatchNextProgram existing, WatchNextProgramData watchNextProgramData, GetConfigNoAuth getConfigNoAuth) {
        WatchNextProgram.Builder builder;
        if (existing == null) {
            builder = new WatchNextProgram.Builder();
        } else {
            builder = new WatchNextProgram.Builder(existing);
        }
        // getConfigNoAuth is dereferenced without a check, so it must not be null.
        String urlString = getConfigNoAuth.getUrlByServiceName("pics");
        String imageUrl = "";
        if (urlSource != null && !urlSource.channel.equals("")) {
            imageUrl = urlSource.channel;
        } else {
            imageUrl = urlString + (watchNextProgramData.videoImage == null ? "" : watchNextProgramData.videoImage);
        }

        com.normedex.lib.utils.Log.e(logTag, " add Android TV WatchNextProgram from channel videoImageURL = " + imageUrl);

        String mediaTitle = "";
        boolean isSaveInLocal = watchNextProgramData.isSaveInLocal;
        String scheme = "tvapp";
        String host = "tvapp.example";
        String path = "/app/tv";
        String query = "";
        String fragment = "";
        query += "?view=" + "channel";

        // Headend TW00200, matched ignoring case, gets a fixed label in front of the title.
        String freeChannel = watchNextProgramData.headendId != null && watchNextProgramData.headendId.equalsIgnoreCase("TW00200") ? "免費頻道 " : "";

        mediaTitle = freeChannel + watchNextProgramData.title + "";

        query += "&content_id=" + watchNextProgramData.programContentId;
        query += "&headend_id=" + watchNextProgramData.headendId;

        String statusString = scheme + "://" + host + path + query + fragment;

        com.normedex.lib.utils.Log.b(logTag, " add Android TV WatchNextProgram from channel, target uri string = " + statusString);

        builder
                .setTitle(mediaTitle)
                .setType(6)
                .setLastEngagementTimeUtcMillis(watchNextProgramData.getLastEngagementTime())
                .setWatchNextType(0)
                .setPosterArtUri(Uri.parse(imageUrl))
                .setIntentUri(Uri.parse(statusString))
                .setContentId(watchNextProgramData.programContentId)
                .setLive(true);
        return builder;

    }

    /**
     * Starts from an empty builder; publishProgram may later rebuild it on top of an existing row.
     */
    protected WatchNextProgram.Builder createProgram(WatchNextProgramData watchNextProgramData, GetConfigNoAuth getConfigNoAuth) {
        return buildProgram(null, watchNextProgramData, getConfigNoAuth);
    }

    /**
     * existing may be null, in which case each branch starts from an empty builder.
     */
    protected WatchNextProgram.Builder buildProgram(WatchNextProgram existing, WatchNextProgramData watchNextProgramData, GetConfigNoAuth getConfigNoAuth) {

        if (watchNextProgramData.isChannel) {
            return buildChannelProgram(existing, watchNextProgramData, getConfigNoAuth);
        }
        return buildVodProgram(existing, watchNextProgramData, getConfigNoAuth);

    }

    /**
     * Builds a VOD entry. The poster is the pics URL plus videoImage when videoImage is non-empty;
     * when it is empty, urlSource.vod is used if that is non-empty, and otherwise the bare pics
     * URL. This is the reverse of the channel priority.
     */
    protected WatchNextProgram.Builder buildVodProgram(WatchNextProgram existing, WatchNextProgramData watchNextProgramData, GetConfigNoAuth getConfigNoAuth) {
        WatchNextProgram.Builder builder;
        if (existing == null) {
            builder = new WatchNextProgram.Builder();
        } else {
            builder = new WatchNextProgram.Builder(existing);
        }
        String urlString = getConfigNoAuth.getUrlByServiceName("pics");

        String imageUrl = "";
        String url = watchNextProgramData.videoImage == null ? "" : watchNextProgramData.videoImage;
        if (url.equals("") && urlSource != null && !urlSource.vod.equals("")) {
            imageUrl = urlSource.vod;
        } else {
            imageUrl = urlString + url;
        }

        com.normedex.lib.utils.Log.e(logTag, " add Android TV WatchNextProgram videoImageURL = " + imageUrl);

        String scheme = "tvapp";
        String host = "tvapp.example";
        String path = "/app/tv";
        String query = "";
        String fragment = "";
        query += "?view=" + "detail";

        // For content type T, id 5, position 30000 and title "A B" the query is
        // ?view=detail&content_type=T&content_id=5&focus_time=30000&auto_play=true&utm_source=ATVhome&utm_medium=watchNext&utm_campaign=A%20B;
        // only the title is encoded.
        query += "&content_type=" + watchNextProgramData.getContentType();
        query += "&content_id=" + watchNextProgramData.programContentId;
        query += "&focus_time=" + watchNextProgramData.playerPosition;
        query += "&auto_play=" + true;
        query += "&utm_source=ATVhome";
        query += "&utm_medium=watchNext";
        query += "&utm_campaign=" + Uri.encode(watchNextProgramData.title);
        String statusString = scheme + "://" + host + path + query + fragment;

        com.normedex.lib.utils.Log.b(logTag, " add Android TV WatchNextProgram, target uri string = " + statusString);
        com.normedex.lib.utils.Log.b(logTag, " add Android TV WatchNextProgram, position = " + watchNextProgramData.playerPosition + ", duration = " + watchNextProgramData.playerDuration);

        // A series title is the title and secondaryMark joined by a space; the episode number is
        // set only when getEpisode parses as an integer, so "12" gives 12 and "12a" leaves it
        // unset.
        if (watchNextProgramData.isSeries) {
            String title = "" + watchNextProgramData.title + " " + watchNextProgramData.secondaryMark;
            builder
                    .setTvSeriesItemType(0)
                    .setType(1)
                    .setTitle(title);
            try {
                int episode = Integer.parseInt(watchNextProgramData.getEpisode());
                builder.setEpisodeNumber(episode);
            } catch (Exception e) {
                // episode is not a number
            }
        } else {
            String title = "" + watchNextProgramData.title;
            builder
                    .setTitle(title)
                    .setType(0);
        }

        builder
                .setLastEngagementTimeUtcMillis(watchNextProgramData.getLastEngagementTime())
                .setWatchNextType(0)
                .setLastPlaybackPositionMillis((int) watchNextProgramData.playerPosition)
                .setDurationMillis((int) watchNextProgramData.playerDuration)
                .setPosterArtUri(Uri.parse(imageUrl))
                .setIntentUri(Uri.parse(statusString))
                .setContentId(watchNextProgramData.programContentId);
        return builder;
    }

    /**
     * One preference file per account id, so each account reads and writes only its own entries.
     */
    protected HashMap loadLoginMap(Context context, String accountId) {
        return loadLocalMap(context, accountId + "_litv_watch_next_login_mode_json_array", "litv_watch_next_login_mode_map");
    }

    protected HashMap loadNotLoginMap(Context context) {
        return loadLocalMap(context, "litv_watch_next_not_login_mode_json_array", "litv_watch_next_not_login_mode_map");
    }

    /**
     * Brings the row whose internal provider id is key in line with the data. VOD data with
     * getTime() below 60000 deletes any existing row instead. Otherwise, with no row (id -1) the
     * builder is inserted; a browsable row is rebuilt from its current values through buildProgram
     * and updated; a non-browsable row is deleted and the builder inserted fresh. Exceptions are
     * logged and swallowed, and the cursor is closed on every path.
     */
    protected void publishProgram(Context context, String key, WatchNextProgramData watchNextProgramData, WatchNextProgram.Builder builder, GetConfigNoAuth getConfigNoAuth) {

        Cursor cursor = null;
        try {
            cursor = this.provider.getByProviderId(context, key);
            long id = this.provider.readId(cursor);
            if (!watchNextProgramData.isChannel) {
                if (watchNextProgramData.getTime() < 1000 * 60 * 1) {
                    com.normedex.lib.utils.Log.c(logTag, " publish watch next skip, vod " + watchNextProgramData.title + ", Timestamp = " + watchNextProgramData.getTime() + " small than TWO MINUTE");
                    provider.deleteById(context, id);
                    return;
                }
            }
            com.normedex.lib.utils.Log.e(logTag, " publish watch next" + (" providerId " + key + ", watchNextProgramId = " + id));
            String log = "";
            if (id == -1) {
                this.provider.insert(context, builder);
                log = " publish watch next" + (" providerId insert " + key + " ");
            } else if (this.provider.isBrowsable(cursor)) {
                WatchNextProgram existingProgram = WatchNextProgram.fromCursor(cursor);
                // The rebuilt builder no longer carries the key set by the caller, so it is set
                // again before the update.
                builder = buildProgram(existingProgram, watchNextProgramData, getConfigNoAuth);
                builder.setInternalProviderId(key);
                this.provider.update(context, id, builder);
                log = " publish watch next" + (" providerId update " + key + ", watchNextProgramId = " + id);
            } else {
                this.provider.deleteById(context, id);
                this.provider.insert(context, builder);
                log = " publish watch next" + (" providerId update " + key + ", watchNextProgramId = " + id);
            }
            com.normedex.lib.utils.Log.b(logTag, log);
        } catch (Exception e) {
            e.printStackTrace();
            com.normedex.lib.utils.Log.c(logTag, " publish watch next fail, exception e : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Removes every row held by the provider, in both modes.
     */
    protected void clearPrograms(Context context) {
        this.provider.deleteAll(context);
    }

    /**
     * The two prefixes differ right after their shared start, so clearing login rows leaves
     * not-login rows in place, and the reverse.
     */
    protected void clearLoginPrograms(Context context) {
        this.provider.deleteByProviderIdPrefix(context, "litv_watch_next_login_mode_");
    }

    protected void clearNotLoginPrograms(Context context) {
        this.provider.deleteByProviderIdPrefix(context, "litv_watch_next_not_login_mode_");
    }

    protected void saveLoginMap(Context context, String accountId, HashMap map) {
        saveLocalMap(context, accountId + "_litv_watch_next_login_mode_json_array", "litv_watch_next_login_mode_map", map);
    }

    protected void saveNotLoginMap(Context context, HashMap map) {
        saveLocalMap(context, "litv_watch_next_not_login_mode_json_array", "litv_watch_next_not_login_mode_map", map);
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public WatchNextPublisher setUrlSource(WatchNextObject urlSource) {
        this.urlSource = urlSource;
        return this;
    }

    public abstract void addProgram(Context context, WatchNextProgramData watchNextProgramData);

    public abstract void onProgramSaved(Context context, long id);

    public abstract void onProgramRemoved(Context context, long id);

    /**
     * Both implementations rebuild the rows for their own mode and first delete the other mode's
     * rows.
     */
    public abstract void syncPrograms(Context context);
}
