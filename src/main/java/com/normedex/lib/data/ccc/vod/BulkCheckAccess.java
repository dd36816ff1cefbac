/*
 * Parses a bulk access-check response and pairs the requested asset ids with the returned
 * booleans. The caller fills assetIdList on this instance before calling parseJson. Gson then
 * builds a separate instance from the whole JSON, and that instance receives the id list and an
 * AccessMap built from the ids and result values. getData returns that parsed instance, or null
 * before a successful parse.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.AccessMap;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

import app.config2.DataObject;

public class BulkCheckAccess extends DataObject {

    private static final String TAG = "BulkCheckAccess";

    /**
     * Instance created by parseJson; it, not this object, carries the parsed result.
     */
    private BulkCheckAccess mData = null;
    public AccessMap accessMap = null;
    public ArrayList<String> assetIdList = null;
    public ArrayList<Boolean> result = null;

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return BulkCheckAccess.class;
    }

    /**
     * An empty result array throws DataEmptyException, while a missing result or a null parse
     * throws JSONException, so callers can tell an empty answer from a malformed one.
     */
    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        Gson gs = new Gson();
        Type listType = new TypeToken<BulkCheckAccess>() {
        }.getType();
        mData = gs.fromJson(json, listType);
        if (mData != null && mData.result != null) {
            if (mData.result.isEmpty()) {
                Log.info(TAG, "BulkCheckAccess mData.result.isEmpty())");
                throw new DataEmptyException(" gson parser exception , have result but list is empty");
            }
            // The response carries only booleans, so the ids come from the requesting instance and
            // are handed to AccessMap together with the result list.
            mData.assetIdList = this.assetIdList;
            mData.accessMap = new AccessMap();
            mData.accessMap.setAccessInfo(this.assetIdList, mData.result);
            Log.info(TAG, "BulkCheckAccess accessMap succ");
        } else {
            Log.info(TAG, "BulkCheckAccess mData =  : " + mData);
            throw new JSONException(" gson parser exception , no result ");
        }
    }
}
