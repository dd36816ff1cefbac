/*
 * Parses the reply to a pass-code request. The "result" member is read as text, and Gson builds a
 * new RequestPassCode from it, which is kept in mData. getData returns that copy rather than this
 * object, so it is null before parseJson succeeds unless setMDataForTesting supplied one.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.account.object.BSMResult;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPassCode extends DataObject {

    private static final String TAG = "Account (RequestPassCode)";
    private RequestPassCode mData = null;
    public BSMResult BSMResult = null;

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return RequestPassCode.class;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        Log.e(TAG, TAG + " json :" + json);
        JSONObject jsonObject = new JSONObject(json);
        // getString throws JSONException when "result" is missing.
        String result = jsonObject.getString("result");

        Gson gson = new Gson();
        mData = gson.fromJson(result, new TypeToken<RequestPassCode>() {
        }.getType());

        // 這邊是依據 BSMResult 來判斷是否存在
        if (mData == null || mData.BSMResult == null) {
            // Reached when Gson yields nothing or the reply lacks BSMResult.
            throw new JSONException(TAG + " gson parser exception BSMResult is null");
        }
    }

    public void setMDataForTesting(RequestPassCode mData) {
        // Lets a test make getData return a chosen object without any parsing.
        this.mData = mData;
    }
}
