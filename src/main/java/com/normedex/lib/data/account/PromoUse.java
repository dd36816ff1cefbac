/*
 * Reads the boolean Success from the reply's "result" object; getData returns this object.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoUse extends DataObject {

    private static final String TAG = "PromoUse";
    /**
     * Stays null until parseJson succeeds.
     */
    public Boolean Success = null;

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return PromoUse.class;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        jsonObject = jsonObject.getJSONObject("result");
        // getBoolean throws when Success is missing or not boolean-like, so a parsed value is
        // always true or false.
        Success = jsonObject.getBoolean("Success");
        Log.b(TAG, TAG + " Success : " + Success);
    }

}
