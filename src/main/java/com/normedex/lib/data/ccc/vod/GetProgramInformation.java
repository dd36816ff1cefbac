/*
 * Parses a program information reply with Gson from its "result" object, keeps the whole reply
 * text in the json field and stores the new instance in mData. After the null check it copies the
 * reply's data_version into the ProgramInformation. It also saves the season and season_name
 * values into the backupSeasonForBookmark and backupSeasonNameForBookmark fields.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetProgramInformation extends DataObject{
    private static final String TAG = "GetProgramInformation";
    private GetProgramInformation mData = null;
    public String json="";
    public String data_version="";
    public ProgramInformation data = null;


    @Override
    public Class<?> getDataClass() {
        return GetProgramInformation.class;
    }

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        JSONObject result = new JSONObject(json).getJSONObject("result");
        mData = new Gson().fromJson(result.toString(), new TypeToken<GetProgramInformation>(){}.getType());
        // json keeps the raw reply text, including the wrapper around "result", not just the part
        // Gson read.
        mData.json = json;
        if(mData==null||mData.data==null)
            throw new JSONException("GetProgramInformation gson parse result is empty or null exception ");
        else{
        	mData.data.data_version = mData.data_version;
        	// The backup fields hold the season values as they arrived, so they stay as they are
        	// even if season or season_name are reassigned later.
        	mData.data.backupSeasonForBookmark = mData.data.season;
        	mData.data.backupSeasonNameForBookmark = mData.data.season_name;
        	Log.b(TAG, TAG+" "+mData.data.episode_name+", "+mData.data.title);
        }
    }
}
