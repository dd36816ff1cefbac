/*
 * Parses a JSON-RPC response string into the AcsMainMenu held in result. parseJson reads the
 * envelope first. It raises JSONException when the envelope has an error member and
 * DataEmptyException when its result is missing. Only then does Gson convert the result part, so
 * result is left unchanged on either failure.
 */
package com.normedex.lib.data.acs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.acs.object.mainmenu.AcsMainMenu;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.data.jsonRpc.JsonRpcResult;

import java.lang.reflect.Type;

import org.json.JSONException;

import app.config2.DataObject;

public class GetAcsMainMenuApiResult extends DataObject {

    /**
     * Starts as an empty menu, so it is not null before a successful parse.
     */
    public AcsMainMenu result = new AcsMainMenu();

    public GetAcsMainMenuApiResult() {
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return GetAcsMainMenuApiResult.class;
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

        Type type = new TypeToken<AcsMainMenu>() {}.getType();
        result = gson.fromJson(jsonRpcResult.result, type);
    }
}
