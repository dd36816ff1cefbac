/*
 * Parses a category program listing: Gson maps the "result" object onto a new instance, which also
 * keeps the complete raw response in json. Parsing succeeds only when the category and a non-empty
 * programs list are present; otherwise it throws DataEmptyException. On success the response's
 * data_version is copied into the category.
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

public class GetCategoryProgram extends DataObject {

    public String data_version = "";
    public Category data = null;
    public String json = "";
    private GetCategoryProgram mData = null;
    private static final String TAG = "GetCategoryProgram";

    /**
     * Builds an instance directly from a revision and a category; mData stays null, so getData
     * returns null for it.
     */
    public GetCategoryProgram(String revision, Category data) {
        this.data = data;
        this.data_version = revision;
    }

    public GetCategoryProgram() {
    }

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return GetCategoryProgram.class;
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject result = root.getJSONObject("result");
        Log.debug(TAG, "GetCategoryProgram json " + json);
        String jsonString = result.toString();

        Gson gson = new Gson();
        mData = gson.fromJson(jsonString, new TypeToken<GetCategoryProgram>() {
        }.getType());
        // Keeps the full response text, not only the "result" part.
        mData.json = json;
        if (mData == null || mData.data == null) {
            throw new DataEmptyException("GetCategoryProgram gson parse result is empty or null exception : " + mData.data);
        }
        // An empty program list counts as no data, the same as a missing one.
        if (mData.data.programs == null || mData.data.programs.isEmpty()) {
            throw new DataEmptyException("GetCategoryProgram gson parse programs list is empty or null exception : " + mData.data);
        } else {
            mData.data.data_version = mData.data_version;
        }
    }

}
