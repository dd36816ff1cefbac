/*
 * Parses the footer menu list, along with data_version, from the "result" object of a response
 * into a new instance via Gson. Only presence is checked: a null parse or a missing data list
 * throws DataEmptyException, while an empty list is accepted. getData returns the parsed instance.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.FooterMenu;
import com.normedex.lib.data.exception.DataEmptyException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetFooterMenu extends DataObject {

    private GetFooterMenu mData = null;
    private static final String TAG = "GetFooterMenu";
    public String data_version = "";
    public ArrayList<FooterMenu> data = null;

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return GetFooterMenu.class;
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject result = root.getJSONObject("result");
        if (result == null) {
            throw new DataEmptyException("GetFooterMenu json result is empty or null exception :" + result);
        }

        String jsonString = result.toString();

        Gson gson = new Gson();
        mData = gson.fromJson(jsonString, new TypeToken<GetFooterMenu>() {
        }.getType());
        // For example, {"data":[]} inside "result" passes and yields an empty menu list, while
        // {"data_version":"x"} alone throws.
        if (mData != null) {
            if (mData.data != null) {
                if (mData.data == null) {
                    throw new DataEmptyException("GetFooterMenu gson parse result is empty or null exception ");
                }
            } else {
                throw new DataEmptyException("GetFooterMenu gson parse result is empty or null exception ");
            }
        } else {
            throw new DataEmptyException("GetFooterMenu gson parse result is empty or null exception ");
        }
    }
}
