/*
 * Parses a related-program reply into a list of RelativeCategory entries and ties the parsed
 * result to the content ID of the requesting object. getData is declared to return
 * GetRelatedProgram rather than Object, so callers need no cast.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.RelativeCategory;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetRelatedProgram extends DataObject {
	private static final String TAG = "GetRelatedProgram";
	private GetRelatedProgram mData = null;
	
	/**
	 * Set on the requesting instance before parseJson; on success it overwrites the field of the
	 * parsed copy, so mData carries the same ID as the request object.
	 */
	public String				queryContentId	= "";
	public String				data_version	= "";
	public ArrayList<RelativeCategory>	data			= null;
	
	@Override
	public Class<?> getDataClass() {
		return GetRelatedProgram.class;
	}
	
	@Override
	public GetRelatedProgram getData() {
		return mData;
	}
	
	@Override
	public void parseJson(String json) throws DataEmptyException,JSONException {
		Log.b(TAG,"GetRelatedProgram json : "+json);
		JSONObject result = new JSONObject(json).getJSONObject("result");
		mData = new Gson().fromJson(result.toString(), new TypeToken<GetRelatedProgram>(){}.getType());
		// Null data raises JSONException and an empty list raises DataEmptyException, and in both
		// cases the ID is not copied.
		if(mData==null || mData.data==null  )
			throw new JSONException("GetRelatedProgram gson parse result is empty or null exception ");
		else if(mData.data.isEmpty())
			throw new DataEmptyException("GetRelatedProgram gson parse result is empty or null exception ");
		else
			mData.queryContentId=queryContentId;					
	}
}
