/*
 * Reads three account flags, Exists, Registered and Activated, from the "result" object of a
 * reply; getData returns this object.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountStatus extends DataObject {
    private static final String TAG = "Account (GetAccountStatus)";

    /**
     * parseJson does not touch this; callers set it.
     */
    public String mobileNumber = "";
    public Boolean Exists = null;
    public Boolean Registered = null;
    public Boolean Activated = null;

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return GetAccountStatus.class;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        Log.b(TAG, TAG + " json : " + json);
        JSONObject baseObj = new JSONObject(json);
        // Throws JSONException when "result" is absent or not an object.
        JSONObject resultObj = baseObj.getJSONObject("result");

        // optBoolean yields false when a flag is missing or unreadable, so after parseJson these
        // fields are never null.
        this.Exists = resultObj.optBoolean("Exists");
        this.Registered = resultObj.optBoolean("Registered");
        this.Activated = resultObj.optBoolean("Activated");
    }

}
