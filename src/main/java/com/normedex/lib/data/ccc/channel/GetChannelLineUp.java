/*
 * Parses a JSON document's "result" object into a channel line-up. Gson builds a second instance
 * of this class from it, and that instance is kept in mData and returned by getData. The receiving
 * object's own fields stay at their defaults. Callers run parseJson first; until then getData
 * returns null.
 */
package com.normedex.lib.data.ccc.channel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.channel.object.ChannelLineUp;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetChannelLineUp extends DataObject {
    private static final String TAG = "GetChannelLineUp";
    private GetChannelLineUp mData = null;
    public String data_version = "";
    public ArrayList<ChannelLineUp> data = null;


    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public Class<?> getDataClass() {
        return GetChannelLineUp.class;
    }

    @Override
    public void parseJson(String jsonData) throws DataEmptyException, JSONException {
        Log.b(TAG, "GetChannelLineUp json " + jsonData);
        JSONObject root = new JSONObject(jsonData);
        String resultStr = root.getJSONObject("result").toString();
        Gson gson = new Gson();
        // Gson fills data_version and data from the matching keys inside result; when the data key
        // is absent, data stays null.
        mData = gson.fromJson(resultStr, new TypeToken<GetChannelLineUp>() {}.getType());
        // A missing list counts as a parse failure (JSONException), while a present but empty list
        // raises DataEmptyException, which callers can catch separately.
        if(mData == null || mData.data == null){
            throw new JSONException(TAG + " gson parse result is empty or null exception ");
        }
        if(mData.data.isEmpty()){
            throw new DataEmptyException(TAG + " gson parse result is empty or null exception ");
        }
    }
}
