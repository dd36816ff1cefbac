/*
 * Parses a registration reply. The "result" member is read as text, and Gson turns it into a new
 * DoRegister that carries AccountCreated, Errors and BSMResult and is kept in mData. getData
 * returns that parsed copy, so it is null until parseJson succeeds or a test injects one.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.account.object.BSMResult;
import com.normedex.lib.data.account.object.CustomerInformation;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DoRegister extends DataObject {

    private static final String TAG = "Account (DoRegister)";
    private DoRegister mData = null;

    public Boolean AccountCreated = null;
    /**
     * Filled by Gson from the reply's Errors key when that key is present.
     */
    public CustomerInformation Errors = null;
    public BSMResult BSMResult = null;


    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return DoRegister.class;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        Log.b(TAG, TAG + json);
        JSONObject jsonObject = new JSONObject(json);
        // getString throws JSONException when "result" is absent.
        String result = jsonObject.getString("result");


        Gson gson = new Gson();
        mData = gson.fromJson(result, new TypeToken<DoRegister>() {
        }.getType());

        // 這邊是依據 BSMResult 來判斷是否存在
        if (mData == null || mData.BSMResult == null || mData.AccountCreated  == null) {
            // A reply missing BSMResult or AccountCreated ends here, while a missing Errors is
            // accepted.
            throw new JSONException(TAG + " gson parser exception BSMResult is null");
        }
    }

    // only for testing
    public void setMDataForTesting(DoRegister mData) {
        // Lets tests make getData return a chosen object without any parsing.
        this.mData = mData;
    }
}
