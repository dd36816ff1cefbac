/*
 * Reads a streaming-continuation answer from the "result" object of a JSON response into this
 * instance's public fields; getData returns the instance itself. When Continue is true the recheck
 * bounds are filled, defaulting to 0 if absent. When it is false, the Reason object's code and
 * message become a ServiceError.
 */
package com.normedex.lib.data.ccc.vod;

import app.error.ServiceError;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class ContinueStreaming extends DataObject {

    private static final String TAG = "ContinueStreaming";
    public Boolean Continue = false;
    public Integer MinRecheck = 0;
    public Integer MaxRecheck = 0;
    public ServiceError Reason = null;

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return ContinueStreaming.class;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // getJSONObject and getBoolean throw JSONException when "result" or "Continue" is missing,
        // so both are required.
        JSONObject result = root.getJSONObject("result");

        Continue = result.getBoolean("Continue");

        if (Continue) {
            MinRecheck = result.optInt("MinRecheck");
            MaxRecheck = result.optInt("MaxRecheck");
        } else {
            // optString yields an empty string for a missing code or message.
            JSONObject msg = result.optJSONObject("Reason");
            String code = msg.optString("code");
            String errMsg = msg.optString("message");
            Reason = new ServiceError(ContinueStreaming.class, 1, "" + errMsg, code);
        }
    }


}
