/*
 * Reads the device id that the service generates from the top-level "result" string into
 * generated_deviceId; getData returns this object.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateDeviceId extends DataObject {
    private static final String TAG = "GenerateDeviceId";

    /**
     * parseJson does not set this; it is left for callers to fill.
     */
    public String mobileNumber = "";
    public String generated_deviceId = "";

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return GenerateDeviceId.class;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        Log.e(TAG, TAG + " json : " + json);

        JSONObject obj = new JSONObject(json);
        // getString throws JSONException if "result" is missing.
        generated_deviceId = obj.getString("result");
        Log.b(TAG, TAG + " generated_deviceId = " + generated_deviceId);
    }

}
