/*
 * Parses a JSON-RPC response whose result is an array into a list of LauncherRecommendCategory.
 * The envelope is checked first: an error member raises JSONException and a missing result raises
 * DataEmptyException, and either one leaves the list unchanged.
 */
package com.normedex.lib.data.acs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.acs.object.LauncherRecommendCategory;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.data.jsonRpc.JsonRpcResult;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

import app.config2.DataObject;

public class GetLauncherRecommendApiResult extends DataObject {

    /**
     * Null until parseJson succeeds, so readers must check for null.
     */
    public ArrayList<LauncherRecommendCategory> launcherRecommendCategories = null;

    public GetLauncherRecommendApiResult() {
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return GetLauncherRecommendApiResult.class;
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        Gson gson = new Gson();
        JsonRpcResult jsonRpcResult = gson.fromJson(json, JsonRpcResult.class);
        if(jsonRpcResult.error != null) {
            throw new JSONException(jsonRpcResult.error.toString());
        }
        if(jsonRpcResult.result == null) {
            throw new DataEmptyException("json rpc result is null");
        }

        // The anonymous TypeToken subclass keeps the element type, which a plain ArrayList.class
        // would lose.
        Type type = new TypeToken<ArrayList<LauncherRecommendCategory>>() {}.getType();
        launcherRecommendCategories = gson.fromJson(jsonRpcResult.result, type);
    }
}
