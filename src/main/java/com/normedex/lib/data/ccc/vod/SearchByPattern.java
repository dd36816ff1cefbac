/*
 * Parses a search reply by taking its result object and letting Gson map it onto a new
 * SearchByPattern, whose data list holds SearchResult entries. parseJson stores that instance in
 * mData, which getData returns, so callers read the parsed copy rather than the fields of the
 * object parseJson was called on.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.SearchResult;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class SearchByPattern extends DataObject {

    private static final String TAG = "SearchByPattern";

    private SearchByPattern mData = null;

    public String data_version = ""; // data version
    public ArrayList<SearchResult> data = null; // data

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        Log.c(TAG, "SearchByPattern json : " + json);

        // gson parser put result json
        String resultJson = new JSONObject(json).getJSONObject("result").toString();

        Gson gson = new Gson();
        // 將data/version和data/data取出 後 塞進  mData 物件
        mData = gson.fromJson(resultJson, new TypeToken<SearchByPattern>() {
        }.getType());

        // A null or missing data list is treated as malformed input and raises JSONException. A
        // present but empty list raises DataEmptyException instead, so callers can tell a bad
        // reply from a search with no hits.
        if (mData == null || mData.data == null) {
            throw new JSONException(
                    TAG + " gson parse result is empty or null exception ");
        } else if (mData.data.isEmpty()) {
            throw new DataEmptyException(
                    TAG + " gson parse result is empty or null exception ");
        }

    }


    @Override
    public Class<?> getDataClass() {
        return SearchByPattern.class;
    }

    @Override
    public Object getData() {
        return mData;
    }

}
