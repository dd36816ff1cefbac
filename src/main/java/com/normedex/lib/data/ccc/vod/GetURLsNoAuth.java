/*
 * Parses a reply whose result object carries asset URLs, subtitle URLs and a PlayAds flag into a
 * URLsNoAuth holder, then hands out asset URLs in rotation. parseJson must run before the getters,
 * and until then both return an empty string. getAssetUrl advances the shared assetIndex and
 * getSubtitleUrl only reads it, so a subtitle call made after an asset call picks the subtitle at
 * the same position.
 */
package com.normedex.lib.data.ccc.vod;

import com.normedex.lib.data.ccc.vod.object.URLsNoAuth;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetURLsNoAuth extends DataObject {

    private static final String TAG = "GetURLsNoAuth";

    public URLsNoAuth urlsNoAuth = null;
    public String userRequestAssetId = "";

    /**
     * 輪流取用 AssetURLs 的索引，字幕也以此索引對應
     * **/
    private int assetIndex = 0;

    public String getAssetUrl() {
        if (urlsNoAuth != null && urlsNoAuth.AssetURLs != null
                && urlsNoAuth.AssetURLs.size() != 0) {
            // The index moves before it is read and wraps to 0 after the last entry. With three
            // URLs, successive calls return entries 1, 2, 0, 1 and so on; with one URL every call
            // returns entry 0.
            assetIndex = assetIndex == urlsNoAuth.AssetURLs.size() - 1 ? 0 : ++assetIndex;
            return urlsNoAuth.AssetURLs.get(assetIndex);
        }

        return "";
    }

    public String getSubtitleUrl() {
        if (urlsNoAuth != null && urlsNoAuth.SubtitleURLs != null
                && urlsNoAuth.SubtitleURLs.size() != 0) {
            // Falls back to the first subtitle when there are fewer subtitles than assets, e.g.
            // index 2 with two subtitles gives entry 0.
            return urlsNoAuth.SubtitleURLs.get(
                    assetIndex < urlsNoAuth.SubtitleURLs.size() ? assetIndex : 0);
        }

        return "";
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        Log.b(TAG, "GetURLsNoAuth json : " + json);

        JSONObject jsonObject;
        JSONArray assetURLsArray = null;
        JSONArray subtitleURLsArray = null;

        // getJSONObject throws JSONException when result is missing, while the optJSONArray calls
        // below give null for absent arrays.
        jsonObject = new JSONObject(json).getJSONObject("result");
        assetURLsArray = jsonObject.optJSONArray("AssetURLs");
        subtitleURLsArray = jsonObject.optJSONArray("SubtitleURLs");

        // Each parse replaces the holder with fresh, empty lists before filling them.
        urlsNoAuth = new URLsNoAuth();
        urlsNoAuth.AssetURLs = new ArrayList<String>();
        urlsNoAuth.SubtitleURLs = new ArrayList<String>();
        String assetURL;
        String subtitleURL;

        // A missing AssetURLs array fails the parse, but an empty array is accepted and leaves
        // getAssetUrl returning an empty string.
        if (assetURLsArray != null) {
            for (int i = 0; i < assetURLsArray.length(); i++) {
                assetURL = assetURLsArray.optString(i);
                urlsNoAuth.AssetURLs.add(assetURL);
            }
        } else {
            // 如果沒有影片URL直接發送error
            throw new DataEmptyException(" assetURLsJSONArray is null");
        }

        if (subtitleURLsArray != null) {
            for (int i = 0; i < subtitleURLsArray.length(); i++) {
                subtitleURL = subtitleURLsArray.optString(i);
                urlsNoAuth.SubtitleURLs.add(subtitleURL);
            }
        }
        // An absent PlayAds key reads as false; an absent SubtitleURLs array leaves the subtitle
        // list empty.
        urlsNoAuth.PlayAds = jsonObject.optBoolean("PlayAds");
    }

    @Override
    public Class<?> getDataClass() {
        return GetURLsNoAuth.class;
    }

    @Override
    public Object getData() {
        return this;
    }

}
