/*
 * Gson maps the full reply onto BuyOrNotMessage without unwrapping "result". The raw text goes
 * into json, and getData returns this object, so callers read buyOrNotMessage from it after
 * parseJson.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.account.object.BuyOrNotMessage;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

public class GetBuyOrNotMessage extends DataObject {
    private static final String TAG = "Account (GetBuyOrNotMessage)";
    public BuyOrNotMessage buyOrNotMessage = null;
    public String json = "";

    @Override
    public void parseJson(String json) throws DataEmptyException {
        // Stored first, so it holds the raw text even when parsing throws.
        this.json = json;
        Log.e(TAG, TAG + " json : " + json);

        Gson gson = new Gson();
        buyOrNotMessage = gson.fromJson(json, new TypeToken<BuyOrNotMessage>() {
        }.getType());

        // Empty or blank input gives Gson nothing to map, so it yields null, which is reported as
        // DataEmptyException.
        if (buyOrNotMessage == null) {
            throw new DataEmptyException(TAG + " gson parse result is empty or null exception ");
        }

    }

    @Override
    public Class<?> getDataClass() {
        return GetBuyOrNotMessage.class;
    }

    @Override
    public Object getData() {
        return this;
    }
}
