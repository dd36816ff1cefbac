/*
 * Parses a response whose result object holds a ConfigService array into an array of config URLs.
 * getJSONObject and getJSONArray throw JSONException when result or ConfigService is missing.
 */
package com.normedex.lib.data.noauth;

import com.normedex.lib.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetBootstrapConfig extends DataObject {
    private static final String TAG = "GetBootstrapConfig";

    public String[] bootstrapConfigUrl = null;
    public String serviceId = "";

    @Override
    public void parseJson(String json) throws JSONException {
        Log.e(TAG, "GetBootstrapConfig json " + json);

            JSONObject jsonObject = new JSONObject(json);

            JSONObject result = jsonObject.getJSONObject("result");

            JSONArray configServiceJSA = result.getJSONArray("ConfigService");

            int listAmount = configServiceJSA.length();

            // Assigned before the loop, so a throw partway leaves a partly filled array. An empty
            // ConfigService gives a zero-length array, not null.
            bootstrapConfigUrl = new String[listAmount];

            for (int i = 0; i < listAmount; i++) {
                String url = configServiceJSA.getString(i);
                bootstrapConfigUrl[i] = url;

                Log.b(TAG, "GetBootstrapConfig bootstrapConfigUrl[" + i + "]" + bootstrapConfigUrl[i]);
            }

    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return GetBootstrapConfig.class;
    }
}
