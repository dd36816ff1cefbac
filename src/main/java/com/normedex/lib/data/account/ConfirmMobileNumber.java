/*
 * Turns a reply into a ConfirmMobileNumber. parseJson reads the "result" member as text, and Gson
 * builds a new instance of this class from it, which is kept in mData. getData returns that copy,
 * not this object, so it is null until parseJson succeeds or a test supplies one.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.account.object.BSMResult;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmMobileNumber extends DataObject {

    private static final String TAG = "Account (ConfirmMobileNumber)";
    private ConfirmMobileNumber mData = null;

    public Boolean Success = null;
    public String AccountId = null;
    public BSMResult BSMResult = null;
    public String json = "";


    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return ConfirmMobileNumber.class;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        Log.e(TAG, TAG + " json : " + json);
        JSONObject jsonObject = new JSONObject(json);
        // getString throws JSONException when "result" is missing.
        String result = jsonObject.getString("result");

        Gson gson = new Gson();
        mData = gson.fromJson(result, new TypeToken<ConfirmMobileNumber>() {
        }.getType());

        // Success and BSMResult must both be present, while a missing AccountId is accepted.
        if (mData == null || mData.BSMResult == null || mData.Success == null) {
            throw new JSONException(TAG + " gson parser exception : BSMResult = null");
        }
        // The raw reply is stored on the parsed copy, so callers read it from the object getData
        // returns.
        mData.json = json;
    }

    // only for testing
    public void setMDataForUnitTest(ConfirmMobileNumber mData) {
        // Lets tests make getData return a chosen object without any parsing.
        this.mData = mData;
    }
}
