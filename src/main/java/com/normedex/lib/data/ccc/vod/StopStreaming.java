/*
 * Reads the Success flag from the result object of a stop-streaming reply and returns itself as
 * the parsed data.
 */
package com.normedex.lib.data.ccc.vod;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class StopStreaming extends DataObject {

    private static final String TAG = "StopStreaming";

    public Boolean Success = false; // 是否結束串流地址
    /**
     * 
     * { "result": { "Success": true } }
     */

    @Override
    public void parseJson(String json) throws JSONException {
        JSONObject jsonObject;
        jsonObject = new JSONObject(json).getJSONObject("result");
        // A missing Success key leaves the flag false; a missing result object throws
        // JSONException before this line.
        Success = jsonObject.optBoolean("Success", false);
    }

    @Override
    public Class<?> getDataClass() {
        return StopStreaming.class;
    }

    @Override
    public Object getData() {
        return this;
    }
}
