/*
 * Keeps a favorite-channel list as JSON in the "channel_favorite" shared preferences, under
 * "favorite_data" in the form {"favorites":[{"channel_cdn_code":...}, ...]}. Add and remove read
 * the stored codes, change the list, rewrite the whole JSON, then report through the callback,
 * passing getFavorites() on success. getFavorites maps stored codes back onto the channel list
 * given to the constructor, so only codes present in that list come back. Parse failures are
 * printed and handled as if no favorites were stored.
 */
package app.channel2;

import android.content.Context;
import android.content.SharedPreferences;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lineup.ChannelLineup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteServiceImpl implements FavoriteService {

    /**
     * Must hold ChannelLineup objects, because getFavorites casts each element; its order sets the
     * order of the returned favorites.
     */
    private ArrayList channels;

    //persistent
    private final String prefsName = "channel_favorite";
    private final String favoriteDataKey = "favorite_data";
    private final String favoritesKey = "favorites", cdnCodeKey = "channel_cdn_code";
    private final String logTag = "favoritePersistent";
    private Context context;


    public FavoriteServiceImpl(Context context, ArrayList channels) {

        this.context = context;

        this.channels = channels;
    }

    /**
     * Returns null rather than an empty list when nothing is stored or the stored array is empty,
     * so callers must check for null.
     */
    private ArrayList readFavoriteCodes() throws JSONException {
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        String rawString = sharedPreferences.getString(favoriteDataKey, "");
        ArrayList favoriteCodes = null;
        if (rawString != null && !rawString.equalsIgnoreCase("")) {

            JSONObject rawMap = new JSONObject(rawString);

            JSONArray rawList = rawMap.optJSONArray(favoritesKey);         //read List


            if (rawList != null && rawList.length() > 0) {


                favoriteCodes = new ArrayList();

                for (int i = 0, size = rawList.length(); i < size; i++) {

                    JSONObject rawObj = rawList.getJSONObject(i);

                    favoriteCodes.add(rawObj.optString(cdnCodeKey));
                }
            }
        }
        return favoriteCodes;
    }

    private HashMap readFavoriteMap() throws JSONException {
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        String rawString = sharedPreferences.getString(favoriteDataKey, "");
        // Unlike readFavoriteCodes there is no empty check here, so with nothing stored, parsing
        // "" throws JSONException, which getFavorites catches.
        JSONObject rawMap = new JSONObject(rawString);

        JSONArray rawList = rawMap.optJSONArray(favoritesKey);         //read List

        HashMap favoriteCodes = null;
        if (rawList != null && rawList.length() > 0) {
            favoriteCodes = new HashMap();
            for (int i = 0, size = rawList.length(); i < size; i++) {
                JSONObject rawObj = rawList.getJSONObject(i);
                String code = rawObj.optString(cdnCodeKey);
                favoriteCodes.put(code, code);
            }
        }
        return favoriteCodes;
    }

    /**
     * Rewrites the full list each time; elements must be Strings for the cast below, and an empty
     * list is saved as an empty array, which both readers then report as null.
     */
    private void saveFavorites(ArrayList codes) throws JSONException {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        JSONObject rawObj = new JSONObject();

        JSONArray elements = new JSONArray();
        for (int i = 0, size = codes.size(); i < size; i++) {
            JSONObject rawCode = new JSONObject();
            String code = (String) codes.get(i);
            rawCode.put(cdnCodeKey, code);
            elements.put(rawCode);
        }
        rawObj.put(favoritesKey, elements);

        editor.putString(favoriteDataKey, rawObj.toString());
        editor.commit();
    }

    @Override
    public void removeFavorite(String cdnCode, FavoriteCallback cb) {

        ArrayList favorites = null;

        try {
            favorites = readFavoriteCodes();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean isRemoved = false;

        // ArrayList.remove compares with equals, so matching here is case-sensitive, unlike
        // addFavorite and isFavorite, and only the first equal code is dropped.
        if (favorites != null && !favorites.isEmpty()) {
            isRemoved = favorites.remove(cdnCode);
        }

        try {
            // A null list, from nothing stored or a read error, skips saving and ends in onError.
            // Example: with ["A"] stored, removing "A" saves an empty array, and onSuccess
            // receives null because getFavorites then finds no codes.
            if (favorites != null)
                saveFavorites(favorites);
            if(isRemoved)
                cb.onSuccess(getFavorites());
            else
                cb.onError("ERR0x0001102", "找不到最愛頻道");
        } catch (JSONException e) {
            // If saving throws, neither callback is called.
            e.printStackTrace();
        }

    }

    @Override
    public boolean isFavorite(String cdnCode) {
        try {

            List<String> favoriteCodes = readFavoriteCodes();


            if (favoriteCodes != null && !favoriteCodes.isEmpty()) {
                for (int i = 0, size = favoriteCodes.size(); i < size; i++) {
                    String code = favoriteCodes.get(i);
                    // Comparison ignores case, so "abc" counts as a favorite when "ABC" is stored.
                    if (code.equalsIgnoreCase(cdnCode)) {

                        return true;

                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void addFavorite(String cdnCode, FavoriteCallback cb) {

        ArrayList favorites = null;


        try {
            favorites = readFavoriteCodes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isAdded = true;
        // The duplicate check ignores case; e.g. with "ch1" stored, adding "CH1" leaves isAdded
        // false and ends in onError, though the unchanged list is still saved.
        if (favorites != null && !favorites.isEmpty()) {

            for (Object f : favorites) {
                String code = (String) f;
                if (cdnCode.equalsIgnoreCase(code)) {
                    isAdded = false;
                    break;
                }
            }
        } else {
            // No stored favorites, or a read error, starts a fresh list, so the first add goes
            // through.
            favorites = new ArrayList();
        }
        if (isAdded)
            favorites.add(cdnCode);


        try {
            saveFavorites(favorites);
            if(isAdded)
                cb.onSuccess(getFavorites());
            else
                cb.onError("ERR0x0001101", "最愛頻道已存在");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public List getFavorites() {

        Log.e(logTag, "favoritePersistent getFavorite");
        ArrayList favoriteChannels = null;
        try {


            // Each code maps to itself, so a channel's code can be looked up directly instead of
            // by scanning a list.
            HashMap favoriteCodes = readFavoriteMap();

            if (favoriteCodes != null && !favoriteCodes.isEmpty()) {

                favoriteChannels = new ArrayList();

                // Walks the channel list rather than the stored codes, so results follow the
                // channel list's order, and stored codes with no matching channel are left out;
                // the lookup is by exact key, not ignoring case.
                for (int i = 0, size = channels.size(); i < size; i++) {
                    ChannelLineup channel = (ChannelLineup) channels.get(i);
                    String cdnCode = channel.getCdnCode();
                    String code = (String) favoriteCodes.get(cdnCode);
                    if (code != null && !code.equals("") && code.equalsIgnoreCase(cdnCode)) {
                        favoriteChannels.add(channel);
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();

            Log.c(logTag, "favoritePersistent getFavorite : " + e.getMessage());

        }
        // Null when no favorites are stored or parsing fails.
        return favoriteChannels;
    }
}
