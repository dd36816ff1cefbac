/*
 * Reads the boolean Eligible from the "result" object of a reply and logs it with Android's Log;
 * getData returns this object.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoEligible extends DataObject {

    private final String TAG = PromoEligible.class.getSimpleName();
    /**
     * Starts as false, so it reads false until parseJson succeeds.
     */
    public Boolean Eligible = false;

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return PromoEligible.class;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        jsonObject = jsonObject.getJSONObject("result");
        // getBoolean throws JSONException when Eligible is missing or not boolean-like, and the
        // previous value is then left in place.
        Eligible = jsonObject.getBoolean("Eligible");
        Log.d(TAG, TAG + " Eligible : " + Eligible);
    }

}
