/*
 * Parses a category theme response: Gson maps the "result" object onto a new instance that also
 * keeps the full raw response in json. A missing theme throws JSONException rather than
 * DataEmptyException, unlike the category parsers. getData returns the parsed instance.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.CategoryTheme;
import com.normedex.lib.utils.Log;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetCategoryTheme extends DataObject {

    private GetCategoryTheme mData = null;
    private static final String TAG = "GetCategoryTheme";
    public String data_version = "";
    public String json = "";
    public CategoryTheme data = null;

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return GetCategoryTheme.class;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        Log.e(TAG, "GetCategoryTheme jjjjson : " + json);
        JSONObject root = new JSONObject(json);
        // Throws JSONException when there is no "result" object.
        JSONObject result = root.getJSONObject("result");

        Gson gson = new Gson();
        Type listType = new TypeToken<GetCategoryTheme>() {
        }.getType();
        mData = gson.fromJson(result.toString(), listType);
        mData.json = json;
        if (mData == null || mData.data == null) {
            throw new JSONException("GetCategoryTheme gson parse result is empty or null exception ");
        }
    }

}
