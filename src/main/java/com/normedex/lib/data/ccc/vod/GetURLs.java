/*
 * Holds the playback URLs for one requested asset. parseJson reads the asset and subtitle URL
 * lists, an ad flag and a session ID from the reply's "result" object into a URLsNoAuth, and
 * getData returns this object itself. getAssetUrl cycles through the asset list, and
 * getSubtitleUrl returns the subtitle at the same position, so the two stay paired when the
 * subtitle is read after the asset URL.
 */
package com.normedex.lib.data.ccc.vod;

import com.normedex.lib.data.ccc.vod.object.URLsNoAuth;
import com.normedex.lib.data.exception.DataEmptyException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetURLs extends DataObject {
    private static final String TAG = "GetURLs";
    public URLsNoAuth urlsNoAuth = null;
    public String userRequestAssetId;

    /**
     * Position shared by getAssetUrl and getSubtitleUrl; it starts at 0 and is not reset by
     * parseJson.
     */
    private int assetIndex = 0;

    public GetURLs(String userRequestAssetId) {
        this.userRequestAssetId = userRequestAssetId;
    }

    // Advances to the next asset URL in round-robin order and returns it.
    public String getAssetUrl() {
        if (urlsNoAuth == null || urlsNoAuth.AssetURLs == null || urlsNoAuth.AssetURLs.size() == 0) {
            return "";
        }

        // The index moves on before the read, so with three URLs successive calls return indices
        // 1, 2, 0, 1; with one URL, 0 equals size - 1 and every call returns index 0.
        assetIndex = (assetIndex == urlsNoAuth.AssetURLs.size() - 1) ? 0 : assetIndex + 1;
        return urlsNoAuth.AssetURLs.get(assetIndex);
    }

    @Override
    public Class<?> getDataClass() {
        return GetURLs.class;
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        JSONObject result = new JSONObject(json).getJSONObject("result");
        JSONArray assetURLsJSONArray = result.optJSONArray("AssetURLs");
        JSONArray subtitleURLsJSONArray = result.optJSONArray("SubtitleURLs");
        // The lists are created before the asset check, so even when DataEmptyException is thrown
        // urlsNoAuth holds empty lists rather than those of an earlier parse.
        urlsNoAuth = new URLsNoAuth();
        urlsNoAuth.AssetURLs = new ArrayList<String>();
        urlsNoAuth.SubtitleURLs = new ArrayList<String>();

        if (assetURLsJSONArray == null) {
            throw new DataEmptyException(" assetURLsJSONArray is null");
        }

        // One string is added per array slot, in the same order, so list positions match the
        // reply.
        for (int i = 0; i < assetURLsJSONArray.length(); i++) {
            String url = assetURLsJSONArray.optString(i);
            urlsNoAuth.AssetURLs.add(url);
        }

        // Subtitles are optional; without the array the list stays empty and getSubtitleUrl
        // returns an empty string.
        if (subtitleURLsJSONArray != null) {
            for (int i = 0; i < subtitleURLsJSONArray.length(); i++) {
                String subtitle = subtitleURLsJSONArray.optString(i);
                urlsNoAuth.SubtitleURLs.add(subtitle);
            }
        }

        // Absent keys give false and an empty string, the org.json defaults for optBoolean and
        // optString.
        urlsNoAuth.PlayAds = result.optBoolean("PlayAds");
        urlsNoAuth.SessionId = result.optString("SessionId");
    }

    public String getSubtitleUrl() {
        String subtitleUrl = "";
        if (urlsNoAuth == null || urlsNoAuth.SubtitleURLs == null || urlsNoAuth.SubtitleURLs.size() == 0) {
            return subtitleUrl;
        }

        // Example: with assetIndex 2 and only one subtitle, the first subtitle is returned
        // instead.
        if (assetIndex < urlsNoAuth.SubtitleURLs.size()) {
            subtitleUrl = urlsNoAuth.SubtitleURLs.get(assetIndex);
        } else {
            try {
                subtitleUrl = urlsNoAuth.SubtitleURLs.get(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return subtitleUrl;
    }

    @Override
    public Object getData() {
        return this;
    }

    public String getSessionId() {
        String SessionId = "";
        // Before any parse there is no urlsNoAuth, so an empty string is returned.
        if (urlsNoAuth == null) {
            return SessionId;
        }
        return urlsNoAuth.SessionId;
    }
}
