/*
 * Parses the list of content types from a response's "result" object into a new instance via Gson.
 * The list must be present and non-empty, or DataEmptyException is thrown. No data version is
 * read, and json keeps its default empty string because parseJson never sets it.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.ContentType;
import com.normedex.lib.data.exception.DataEmptyException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetContentType extends DataObject {

    public String json = "";

    public List<ContentType> data = null;
    private GetContentType mData = null;
    private static final String TAG = "GetContentType";

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return GetContentType.class;
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject result = root.getJSONObject("result");
        if (result == null) {
            throw new DataEmptyException("GetContentType json result is empty or null exception :" + result);
        }
        String jsonString = result.toString();

        Gson gson = new Gson();
        mData = gson.fromJson(jsonString, new TypeToken<GetContentType>() {
        }.getType());

        // Missing and empty lists both end in DataEmptyException, so a successful parse always
        // leaves at least one content type.
        if (mData == null || mData.data == null) {
            throw new DataEmptyException("GetContentType gson parse result is empty or null exception ");
        }
        if (mData.data == null || mData.data.isEmpty()) {
            throw new DataEmptyException("GetContentType gson parse result is empty or null exception ");
        }
    }

}
