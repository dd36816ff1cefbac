/*
 * Gson maps the whole reply onto ApplyFromApp without first unwrapping a "result" member. The raw
 * text is kept in json, and getData returns this object, so callers read applyFromApp from it
 * after parseJson.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.account.object.ApplyFromApp;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

public class DoApplyFromApp extends DataObject {
    private static final String TAG = "Account (DoApplyFromApp)";
    public ApplyFromApp applyFromApp = null;
    public String json = "";

    @Override
    public void parseJson(String json) throws DataEmptyException {
        // Stored before parsing, so the raw text is kept even when parsing throws.
        this.json = json;
        Log.e(TAG, TAG + " json : " + json);

        Gson gson = new Gson();
        applyFromApp = gson.fromJson(json, new TypeToken<ApplyFromApp>() {
        }.getType());

        // Gson returns null for empty or blank input, and that case is reported as
        // DataEmptyException.
        if (applyFromApp == null) {
            throw new DataEmptyException(TAG + " gson parse result is empty or null exception ");
        }
    }

    @Override
    public Class<?> getDataClass() {
        return DoApplyFromApp.class;
    }

    @Override
    public Object getData() {
        return this;
    }
}
