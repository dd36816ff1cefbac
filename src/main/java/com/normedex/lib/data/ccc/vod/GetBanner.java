/*
 * Parses a banner list response: the "result" object is extracted and mapped by Gson onto a new
 * GetBanner, so data_version and data come from inside "result". No emptiness check is made, so
 * the parsed data list may be null, and getData returns null before parseJson.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.Banner;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetBanner extends DataObject {

    private GetBanner mData = null;
    private static final String TAG = "GetBanner";
    public String data_version = "";
    public ArrayList<Banner> data = null;

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return GetBanner.class;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        Log.e(TAG, "GetBanner json : " + json);
        JSONObject root = new JSONObject(json);
        // Throws JSONException when the response has no "result" object.
        JSONObject result = root.getJSONObject("result");
        String jsonString = result.toString();

        Gson gson = new Gson();
        mData = gson.fromJson(jsonString, new TypeToken<GetBanner>() {
        }.getType());
    }

}
