/*
 * Holds the house-ad channel list as an ArrayList of AdChannelData parsed from a JSON array
 * string, and hands it out as a plain Object through getData so generic DataObject callers can
 * cast it back. parseJson, the override, uses Gson, while parseJackson is a separate Jackson path;
 * each replaces list wholesale.
 */
package com.normedex.lib.data.ad.liad3;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ad.liad3.obj.AdChannelData;
import com.normedex.lib.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import app.config2.DataObject;

public class HouseAdCheckDataObject extends DataObject
{
    private static final String TAG = "HouseAdCheckDataObject";

    /**
     * Null until a parse method assigns it; each parse replaces the whole list rather than
     * appending to it.
     */
    public ArrayList<AdChannelData> list = null;

    private final boolean useJackson = false;

    @Override
    public Object getData()
    {
        return list;
    }

    @Override
    public Class<?> getDataClass()
    {
        return HouseAdCheckDataObject.class;
    }

    public void parseJackson(String string_json) throws IOException {
        Log.e(TAG, "parseJackson start");
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        /*inside JSON 有些欄位在class裡面沒有，需要這樣設定來忽略不檢查，這樣就不會Crash
         * */
        list = mapper.readValue(string_json, new TypeReference<ArrayList<AdChannelData>>() {});
        Log.e(TAG, "parseJackson end");
    }

    @Override
    public void parseJson(String string_json)
    {
        Log.b(TAG, "HouseAdCheckDataObject parseJson ");

        Gson gson = new Gson();
        /*inside JSON 有些欄位在class裡面沒有 => Gson 會自動跳過*/
        Log.e(TAG, "parseGson start");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // AdChannelData objects instead of maps.
        list = gson.fromJson(string_json, new TypeToken<ArrayList<AdChannelData>>() {}.getType());
        Log.e(TAG, "parseGson end");
    }
}
