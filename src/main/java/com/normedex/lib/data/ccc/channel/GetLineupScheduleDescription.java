/*
 * Turns a JSON object of string keys and string values into mLineupScheduleDescription, which
 * getData returns. parseJackson treats its argument as a file path and reads that file. parseJson
 * treats its argument as the JSON text itself. Both replace the map, then throw JSONException on a
 * null result or DataEmptyException on an empty one.
 */
package com.normedex.lib.data.ccc.channel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetLineupScheduleDescription extends DataObject{
    private static final String TAG = "GetLineupScheduleDescription";
    private final GetLineupScheduleDescription mData = null;
    /**
     * Starts as an empty map, and each parse replaces it, so a failed parse leaves its null or
     * empty result in place while the exception propagates.
     */
    public Map<String, String> mLineupScheduleDescription = new LinkedTreeMap<String, String>();

    @Override
    public Object getData() {
        return mLineupScheduleDescription;
    }

    @Override
    public Class<?> getDataClass() {
        return GetLineupScheduleDescription.class;
    }

    public void parseJackson(String json) throws DataEmptyException, IOException, JSONException {
        Log.e(TAG, "parseJackson start");
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mLineupScheduleDescription = mapper.readValue(new File(json), new TypeReference<LinkedTreeMap<String, String>>() {});
        Log.e(TAG, "parseJackson end");
        // Jackson yields null for a file holding only a JSON null, and that case is reported as
        // JSONException.
        if(mLineupScheduleDescription == null){
            throw new JSONException(TAG + " mData.data Jackson parse result is empty or null exception ");
        }else if (mLineupScheduleDescription.isEmpty()) {
            throw new DataEmptyException(TAG + "mData.channels.isEmpty() Jackson parse result is empty or null exception ");
        }
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        Log.e(TAG, "parseJson start");
        // The JSONObject round trip ensures the text is a JSON object; for example {"12":"News"}
        // gives a one-entry map, while {} ends in DataEmptyException.
        String resultStr = new JSONObject(json).toString();
        Gson gson = new Gson();
        mLineupScheduleDescription = gson.fromJson(resultStr, new TypeToken<LinkedTreeMap<String, String>>() {
        }.getType());
        Log.e(TAG, "parseJson end");
        if(mLineupScheduleDescription == null){
            throw new JSONException(TAG + " mData.data gson parse result is empty or null exception ");
        }else if (mLineupScheduleDescription.isEmpty()) {
            throw new DataEmptyException(TAG + "mData.channels.isEmpty() gson parse result is empty or null exception ");
        }
    }
}
