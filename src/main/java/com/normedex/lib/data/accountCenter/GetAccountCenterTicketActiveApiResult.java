/*
 * Parses a JSON-RPC response whose result is a single AccTicketActive. The envelope is decoded
 * first; an error member raises JSONException and a null result raises DataEmptyException before
 * the ticket itself is decoded. getData returns this object, so the parsed ticket is read from its
 * result field.
 */
package com.normedex.lib.data.accountCenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.accountCenter.object.AccTicketActive;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.data.jsonRpc.JsonRpcResult;

import java.lang.reflect.Type;

import org.json.JSONException;

import app.config2.DataObject;

public class GetAccountCenterTicketActiveApiResult extends DataObject {

    /**
     * Null until parseJson succeeds, then replaced on each later call.
     */
    public AccTicketActive result;

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return GetAccountCenterTicketActiveApiResult.class;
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

        Type type = new TypeToken<AccTicketActive>() {
        }.getType();
        result = gson.fromJson(rpcResult.result, type);
    }
}
