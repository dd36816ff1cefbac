/*
 * Parses a series information reply with Gson, mapping the "result" object onto a new
 * GetSeriesInformation whose data is a SeriesInformation. The parsed instance is what getData
 * returns.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.SeriesInformation;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetSeriesInformation extends DataObject {
    private static final String TAG = "GetSeriesInformation";
    /**
     * Unlike in the other parsers here, mData is public, so other code can read or replace the
     * parsed instance directly.
     */
    public GetSeriesInformation mData = null;
    public SeriesInformation data = null;
    public String data_version = "";

    @Override
    public Class<?> getDataClass() {
        return GetSeriesInformation.class;
    }

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        String result = new JSONObject(json).getJSONObject("result").toString();
        mData = new Gson().fromJson(result, new TypeToken<GetSeriesInformation>(){}.getType());
        // A reply without data fails with JSONException; nothing is checked beyond that.
        if(mData==null||mData.data==null)
            throw new JSONException("GetSeriesInformation gson parse result is empty or null exception ");
    }
}
