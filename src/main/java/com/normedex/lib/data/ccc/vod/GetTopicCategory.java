/*
 * Parses a topic category reply with Gson into a single Category and stores the parsed instance in
 * mData for getData. On success it copies the reply's data_version onto the Category, so the
 * version can be read from the category alone.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetTopicCategory extends DataObject {
	private static final String	TAG	= "GetTopicCategory";
	private GetTopicCategory mData = null;
	public String data_version = "";
	public Category data = null;
	
	@Override
	public Class<?> getDataClass() {
		return GetTopicCategory.class;
	}
	
	@Override
	public Object getData() {
		return mData;
	}
	
	@Override
	public void parseJson(String json) throws JSONException{
		Log.b(TAG,TAG+" "+json);
		JSONObject result = new JSONObject(json).getJSONObject("result");
		mData = new Gson().fromJson(result.toString(), new TypeToken<GetTopicCategory>(){}.getType());
		
		// A missing Category ends the parse with JSONException before the version copy, so the
		// copy is never made on a null data.
		if(mData==null||mData.data==null)
			throw new JSONException(TAG+" gson parse result is empty or null exception ");					
		else{
			mData.data.data_version = mData.data_version;
		}
	}
}
