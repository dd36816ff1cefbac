/*
 * Gson maps the whole reply directly onto PayByCreditCard without unwrapping a "result" member.
 * The raw reply is kept in json, and getData returns this object, so callers read payByCreditCard
 * from it once parseJson returns.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.account.object.PayByCreditCard;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

public class DoPayByCreditCard extends DataObject {
    private static final String TAG = "Account (DoPayByCreditCard)";
    public PayByCreditCard payByCreditCard = null;
    public String json = "";

    @Override
    public void parseJson(String json) throws DataEmptyException {
        // Saved first, so the raw text survives even if the parsing below fails.
        this.json = json;
        Log.e(TAG, TAG + " json : " + json);

        Gson gson = new Gson();
        payByCreditCard = gson.fromJson(json, new TypeToken<PayByCreditCard>() {
        }.getType());

        // An empty or blank reply makes Gson return null, which becomes DataEmptyException.
        if (payByCreditCard == null) {
            throw new DataEmptyException(TAG + " gson parse result is empty or null exception ");
        }
    }

    @Override
    public Class<?> getDataClass() {
        return DoPayByCreditCard.class;
    }

    @Override
    public Object getData() {
        return this;
    }
}
