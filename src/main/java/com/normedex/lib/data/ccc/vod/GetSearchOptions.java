/*
 * Parses a search options reply with Gson. The "result" object is mapped to a new GetSearchOptions
 * whose data is a SearchOptionsResult, and that instance is kept in mData for getData.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.SearchOptionsResult;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetSearchOptions extends DataObject {
    /**
     * Log lines and error messages from this parser use this tag, so they appear under that label
     * rather than the class name.
     */
    private static final String TAG = "SearchByPattern";
    private GetSearchOptions mData = null;

    public String data_version = "";
    public SearchOptionsResult data = null;

    @Override
    public Class<?> getDataClass() {
        return GetSearchOptions.class;
    }

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public void parseJson(String json) throws JSONException {
    	Log.c(TAG,"SearchByPattern json : "+json);
        String result = new JSONObject(json).getJSONObject("result").toString();
        mData = new Gson().fromJson(result, new TypeToken<GetSearchOptions>(){}.getType());
        // Only a missing data object fails; there is no emptiness check, so any non-null
        // SearchOptionsResult is accepted.
        if(mData==null||mData.data==null)
            throw new JSONException("SearchByPattern gson parse result is empty or null exception ");
    }
}
