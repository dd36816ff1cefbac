/*
 * Parses a JSON object, keeps its result value as a string and returns itself as the data.
 */
package com.normedex.lib.data.load;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetResult extends DataObject {

    public String result = "";

    @Override
    public void parseJson(String jsonString)
            throws JSONException {
        // new JSONObject throws JSONException on malformed text; a missing result key leaves an
        // empty string.
        JSONObject jsonObject = new JSONObject(jsonString);

        result = jsonObject.optString("result", "");
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return GetResult.class;
    }
}
