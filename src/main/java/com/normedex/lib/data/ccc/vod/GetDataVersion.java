/*
 * Parses the data version list straight from the whole response, so the top-level "result" array
 * maps onto the result field with no extraction step. A missing array or a failed parse throws
 * JSONException, while an empty array throws DataEmptyException, which lets callers tell a
 * malformed answer from an empty one.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.DataVersion;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

import app.config2.DataObject;

public class GetDataVersion extends DataObject {

    private GetDataVersion mData = null;
    public ArrayList<DataVersion> result = null;

    private static final String TAG = "GetDataVersion";

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return GetDataVersion.class;
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        Log.debug(TAG, "GetDataVersion json " + json);
        Gson gs = new Gson();
        Type listType = new TypeToken<GetDataVersion>() {
        }.getType();
        mData = gs.fromJson(json, listType);
        if (mData == null || mData.result == null) {
            throw new JSONException("GetDataVersion gson parse result is empty or null exception  ");
        }
        if (mData.result == null || mData.result.isEmpty()) {
            throw new DataEmptyException("GetDataVersion gson parse result is empty or null exception  ");
        }
    }
}
