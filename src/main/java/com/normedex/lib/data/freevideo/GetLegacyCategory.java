/*
 * Uses Gson to parse a response into a fresh GetLegacyCategory holding a list of
 * FreeVideoCategoryData. The raw text is kept on that copy, and getData returns the copy rather
 * than this instance, so getData is null until parseJson has run.
 */
package com.normedex.lib.data.freevideo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.data.freevideo.object.FreeVideoCategoryData;

import java.util.ArrayList;

import org.json.JSONException;

import app.config2.DataObject;

public class GetLegacyCategory extends DataObject {
    private static final String TAG = "GetLegacyCategory";
    public ArrayList<FreeVideoCategoryData> result = null;
    public String json = "";
    private GetLegacyCategory mData = null;

    @Override
    public GetLegacyCategory getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return GetLegacyCategory.class;
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        mData = new Gson().fromJson(json, new TypeToken<GetLegacyCategory>() {
        }.getType());

        // A missing result field is reported as JSONException. A present but empty list raises
        // DataEmptyException instead, after json has already been stored.
        if (mData == null || mData.result == null) {
            throw new JSONException("GetLegacyCategory gson parser exception, GetLegacyCategory.mData is null");
        }

        mData.json = json;

        if (mData.result.isEmpty())
            throw new DataEmptyException("GetLegacyCategory category is empty");
    }
}
