/*
 * Parses a recommendation reply into a list of SearchResult entries. The "result" object is turned
 * back into a string, mapped by Gson to a new GetRecommendProgram and held in mData for getData.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.SearchResult;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetRecommendProgram extends DataObject{
	private static final String TAG			= "GetRecommendProgram";
	private GetRecommendProgram	mData		= null;
	public String				data_version	="";
	public ArrayList<SearchResult>		data		=null;
	
	@Override
	public Object getData() {
		return mData;
	}
	
	@Override
	public Class<?> getDataClass() {
		return GetRecommendProgram.class;
	}
	
	@Override
	public void parseJson(String json) throws DataEmptyException,JSONException {
		Log.b(TAG,TAG+" "+json);
		String result = new JSONObject(json).getJSONObject("result").toString();
		mData= new Gson().fromJson(result, new TypeToken<GetRecommendProgram>(){}.getType());			
		// A missing list raises JSONException and an empty one DataEmptyException, each with TAG
		// in front of the message so logs show which parser failed.
		if(mData==null || mData.data==null)
			throw new JSONException(TAG+" gson parse result is empty or null exception ");					
		else if(mData.data.isEmpty())
			throw new DataEmptyException(TAG+" gson parse result is empty or null exception ");		
	}
}
