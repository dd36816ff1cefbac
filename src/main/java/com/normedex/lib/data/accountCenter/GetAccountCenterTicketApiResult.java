/*
 * Parses a JSON-RPC response whose result may be one AccTicket or a string-keyed map of them.
 * After the same envelope checks as the other account-center results, it decodes the result into
 * both fields independently and swallows any failure. Afterward either field, both or neither may
 * be set. getData returns this object, so callers inspect both fields.
 */
package com.normedex.lib.data.accountCenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.accountCenter.object.AccTicket;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.data.jsonRpc.JsonRpcResult;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;

import app.config2.DataObject;

public class GetAccountCenterTicketApiResult extends DataObject {

    public AccTicket result;
    public HashMap <String, AccTicket> ticketsResult;

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return GetAccountCenterTicketApiResult.class;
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

        Type ticketType = new TypeToken<AccTicket>() {
        }.getType();
        Type ticketTypeMap = new TypeToken<HashMap<String, AccTicket>>() {
        }.getType();

        // The result may be a single ticket or a map of tickets; try both shapes
        try {
            // A map-shaped result can still decode here without error, because Gson ignores
            // unknown keys; that leaves a ticket with default fields, so check ticketsResult as
            // well. On failure the field keeps its previous value.
            result = gson.fromJson(rpcResult.result, ticketType);
        } catch (Exception e) {

        }
        try {
            // A single-ticket object usually fails here, because its string members cannot become
            // AccTicket values; the field then keeps its previous value, which is null on a fresh
            // object.
            ticketsResult = gson.fromJson(rpcResult.result, ticketTypeMap);
        } catch (Exception e) {

        }
    }
}
