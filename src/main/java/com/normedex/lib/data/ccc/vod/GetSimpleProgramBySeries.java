/*
 * Parses a program reply with Gson from its "result" object into a GetSimpleProgramBySeries
 * holding one Program. It keeps the whole reply text in json and returns the parsed instance
 * through getData as its own type.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetSimpleProgramBySeries extends DataObject{
	private static final String TAG = "GetSimpleProgramBySeries";
	private GetSimpleProgramBySeries mData = null;
	public String json="";
	public String data_version="";
	public Program data=null;

	@Override
	public Class<?> getDataClass() {
		return GetSimpleProgramBySeries.class;
	}

	@Override
	public GetSimpleProgramBySeries getData() {
		return mData;
	}

	@Override
	public void parseJson(String json) throws JSONException {
		Log.e(TAG,"GetSimpleProgramBySeries json : "+json);
		JSONObject result = new JSONObject(json).getJSONObject("result");

		mData = new Gson().fromJson(result.toString(), new TypeToken<GetSimpleProgramBySeries>(){}.getType());
		mData.json = json;
		// Only a missing Program is rejected; data_version is not checked.
		if(mData==null||mData.data==null)
			throw new JSONException("GetSimpleProgramBySeries gson parse result is empty or null exception ");
	}
	
	/**
	 * Gives getData an empty instance without any parse; its data stays null and json stays empty.
	 */
	public void generateData() {
		mData = new GetSimpleProgramBySeries();
	}
	
}
