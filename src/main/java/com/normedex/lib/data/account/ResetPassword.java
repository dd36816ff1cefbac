/*
 * Reads the boolean Success from the "result" object of a reset-password reply; getData returns
 * this object.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends DataObject {

    private static final String TAG = "Account (ResetPassword)";
    public Boolean Success = null;

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return ResetPassword.class;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        Log.b(TAG, TAG + " json : " + json);
        JSONObject baseObj = new JSONObject(json);
        // Throws JSONException when "result" is absent or not an object.
        JSONObject resultObj = baseObj.getJSONObject("result");
        // getBoolean itself throws JSONException when Success is missing or not boolean-like;
        // otherwise the primitive result is autoboxed.
        Success = resultObj.getBoolean("Success");
        if (Success == null) {
            throw new JSONException(" json parser exception : Success is null");
        }
    }

}
