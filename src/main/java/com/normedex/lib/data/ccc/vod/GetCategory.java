/*
 * Parses a category response whose "result" object Gson maps onto a new GetCategory. It then
 * checks that the category has items and copies the response's data_version into it. A parse that
 * yields no data, no items or an empty items list throws DataEmptyException.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetCategory extends DataObject {

    public String data_version = "";
    public Category data = null;

    private GetCategory mData = null;

    private static final String TAG = "GetVodCategory";

    /**
     * Builds an instance from values already in hand; getData returns mData, which only parseJson
     * sets, so it returns null for an instance built this way.
     */
    public GetCategory(String revision, Category data) {
        Log.debug(TAG, "GetVodCategory GetVodCategory instance : ");
        this.data_version = revision;
        this.data = data ;
    }

    public GetCategory() {

    }

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return GetCategory.class;
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        Log.e(TAG, "GetVodCategory json : " + json);
        JSONObject root = new JSONObject(json);
        JSONObject result = root.getJSONObject("result");
        if (result == null) {
            throw new DataEmptyException("GetVodCategory json result is empty or null exception :" + result);
        }
        String jsonString = result.toString();

        Gson gson = new Gson();
        mData = gson.fromJson(jsonString, new TypeToken<GetCategory>() {
        }.getType());

        if (mData == null || mData.data == null || mData.data.items == null || mData.data.items.isEmpty()) {
            throw new DataEmptyException("GetVodCategory gson parse result is empty or null exception ");
        } else {
            // Copies the version down so the Category carries it by itself.
            mData.data.data_version = mData.data_version;
        }
    }
}
