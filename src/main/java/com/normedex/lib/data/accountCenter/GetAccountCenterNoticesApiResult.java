/*
 * Parses a JSON-RPC response into a list of AccNotices. parseJson decodes the envelope into
 * JsonRpcResult with Gson. An error member becomes a JSONException and a null result becomes a
 * DataEmptyException, and only after both checks is the result decoded as a list. The TypeToken
 * keeps the AccNotices element type, which erasure would otherwise lose. getData returns this
 * object itself, so callers read the result field after parsing.
 */
package com.normedex.lib.data.accountCenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.accountCenter.object.AccNotices;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.data.jsonRpc.JsonRpcResult;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

import app.config2.DataObject;

public class GetAccountCenterNoticesApiResult extends DataObject {


    public ArrayList<AccNotices> result = new ArrayList<>();

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return GetAccountCenterNoticesApiResult.class;
    }

    @Override
    public void parseJson(String data) throws DataEmptyException, JSONException {
        Gson gson = new Gson();
        JsonRpcResult rpcResult = gson.fromJson(data, JsonRpcResult.class);
        if (rpcResult.error != null) {
            throw new JSONException(rpcResult.error.toString());
        }
        if (rpcResult.result == null) {
            throw new DataEmptyException("json rpc result is null");
        }

        Type type = new TypeToken<ArrayList<AccNotices>>() {
        }.getType();
        result = gson.fromJson(rpcResult.result, type);
    }
}
