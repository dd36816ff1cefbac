/*
 * Uses Gson to parse a response into a separate GetLegacyContent, whose result list of
 * FreeVideoContentData is what getData exposes. The list-taking constructor builds that inner
 * object directly, so getData works without any parsing.
 */
package com.normedex.lib.data.freevideo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.data.freevideo.object.FreeVideoContentData;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;

import app.config2.DataObject;

public class GetLegacyContent extends DataObject {
    private static final String TAG = "GetLegacyContent";
    private GetLegacyContent mData = null;
    public ArrayList<FreeVideoContentData> result = null;

    public GetLegacyContent(){};
    /**
     * Wraps a ready list so that getData returns it without calling parseJson. This outer
     * instance's own result field stays null.
     */
    public GetLegacyContent(ArrayList<FreeVideoContentData> result){
        mData = new GetLegacyContent();
        mData.result = result;
    }

    @Override
    public GetLegacyContent getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return GetLegacyContent.class;
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        Log.b(TAG, "GetLegacyContent json : " + json);
        mData = new Gson().fromJson(json, new TypeToken<GetLegacyContent>() {
        }.getType());

        // Absence and emptiness fail differently: a missing result throws JSONException, while an
        // empty list throws DataEmptyException. Callers can tell the two apart.
        if (mData == null || mData.result == null) {
            throw new JSONException("GetLegacyContent gson parser exception, GetLegacyCategory.mData is null");
        }

        if (mData.result.isEmpty())
            throw new DataEmptyException("GetLegacyContent category is empty");
    }
}
