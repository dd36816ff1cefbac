/*
 * Parses a plain JSON body with no JSON-RPC envelope into a new instance of this same class, which
 * carries an event interval and a list of AccFinoTicketEvent. The parsed instance goes into the
 * private result field, and getData returns it. Callers therefore read event_interval_minute and
 * events from getData's object, not from the object that did the parsing.
 */
package com.normedex.lib.data.accountCenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.accountCenter.object.AccFinoTicketEvent;
import com.normedex.lib.data.exception.DataEmptyException;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.config2.DataObject;

public class GetAccountCenterTicketEventApiResult extends DataObject {

    private GetAccountCenterTicketEventApiResult result;

    public Long event_interval_minute = 0L;

    public ArrayList<AccFinoTicketEvent> events;

    @Override
    public Object getData() {
        return result;
    }

    @Override
    public Class<?> getDataClass() {
        return GetAccountCenterTicketEventApiResult.class;
    }

    @Override
    public void parseJson(String data) throws DataEmptyException {
        Gson gson = new Gson();

        // Rejects null or empty input up front, since Gson returns null for empty text instead of
        // throwing.
        if (data == null || data.isEmpty()) {
            throw new DataEmptyException("json rpc result is null");
        }

        Type ticketType = new TypeToken<GetAccountCenterTicketEventApiResult>() {
        }.getType();

        result = gson.fromJson(data, ticketType);
    }
}
