/*
 * Extracts the "result" object from a reply, turns it back into text, and has Gson map it onto
 * BeforeLoginInfo. The raw reply is kept in json, and getData returns this object, so callers read
 * beforeLoginInfo from it after parseJson.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.account.object.BeforeLoginInfo;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBeforeLoginInfo extends DataObject {
    private static final String TAG = "Account (GetBeforeLoginInfo)";
    public BeforeLoginInfo beforeLoginInfo = null;
    public String json = "";

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        // Saved before any parsing, so it holds the reply even when an exception follows.
        this.json = json;
        Log.e(TAG, TAG + " json : " + json);
        JSONObject jsonObject = new JSONObject(json);
        // getJSONObject throws JSONException when "result" is absent or not an object.
        JSONObject resultObj = jsonObject.getJSONObject("result");

        if (resultObj == null) {
            throw new DataEmptyException(TAG + " login fail , result object is null");
        }
        // Turned back into text so Gson maps only the inner object and not the outer wrapper.
        String resultQrcodeObj_str = resultObj.toString();

        Gson gson = new Gson();
        beforeLoginInfo = gson.fromJson(resultQrcodeObj_str, new TypeToken<BeforeLoginInfo>() {
        }.getType());

        if (beforeLoginInfo == null) {
            // Gson returning null here is reported as DataEmptyException.
            throw new DataEmptyException(TAG + " gson parse result is empty or null exception ");
        }
    }

    @Override
    public Class<?> getDataClass() {
        return GetBeforeLoginInfo.class;
    }

    @Override
    public Object getData() {
        return this;
    }
}
