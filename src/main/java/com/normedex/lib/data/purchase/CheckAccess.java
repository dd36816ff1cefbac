/*
 * Parses a reply whose boolean result is stored both in the result field and in an AccessMap
 * paired with asset_id. asset_id must be set before parseJson, because it is copied into the map
 * at parse time.
 */
package com.normedex.lib.data.purchase;

import com.normedex.lib.data.ccc.vod.object.AccessMap;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class CheckAccess extends DataObject {
    private final static String TAG = "CheckAccess";

    public String asset_id = "";

    /**********必要屬性**********/
    public Boolean result = null;
    public AccessMap accessMap = null;

    public CheckAccess() {

    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        JSONObject j = new JSONObject(json);
        // getBoolean throws JSONException when the key is missing or not a boolean, which leaves
        // accessMap null.
        result = j.getBoolean("result");
        if (result == null)
            throw new DataEmptyException(" result is empty or null :" + result);
        accessMap = new AccessMap();
        ArrayList<String> asset_ids = new ArrayList<>();
        // One-element lists: index 0 of each holds the id and its result.
        asset_ids.add(asset_id);
        ArrayList<Boolean> results = new ArrayList<>();
        results.add(result);

        Log.e(TAG, "CheckAccess mData.asset_id : " + asset_id + ", mData.result : " + result);

        accessMap.setAccessInfo(asset_ids, results);

    }

    @Override
    public Class<?> getDataClass() {
        return CheckAccess.class;
    }

    @Override
    public Object getData() {
        return this;
    }

}
