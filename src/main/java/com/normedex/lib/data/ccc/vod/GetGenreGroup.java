/*
 * Turns a service reply into a GetGenreGroup holding a version string and a list of GenreGroup
 * entries. parseJson takes the "result" object from the reply and lets Gson fill a new instance
 * from it. That new instance is kept in mData, which getData returns, while the instance that ran
 * the parse keeps its own fields unfilled.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.GenreGroup;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetGenreGroup extends DataObject {
	private static final String			TAG		= "";
	private GetGenreGroup				mData	= null;
	public String						data_version="";
	public ArrayList<GenreGroup>		data	= null;
	
	@Override
	public Class<?> getDataClass() {
		return GetGenreGroup.class;
	}
	
	@Override
	public Object getData() {
		return mData;
	}
	
	@SuppressWarnings("serial")
	@Override
	public void parseJson(String json) throws DataEmptyException,JSONException {
		Log.b(TAG," json : "+json);
		// getJSONObject throws JSONException when the reply has no "result" object, so a missing
		// wrapper fails before Gson runs.
		JSONObject result = new JSONObject(json).getJSONObject("result");
		mData = new Gson().fromJson(result.toString(), new TypeToken<GetGenreGroup>() {}.getType());
		// A missing list is reported as JSONException and a present but empty list as
		// DataEmptyException, so callers can tell a malformed reply from one with no genre groups.
		if(mData==null || mData.data==null)
			throw new JSONException(" gson parse result is empty or null exception");					
		else if(mData.data.isEmpty())
			throw new DataEmptyException(" gson parse result is empty or null exception");					
	}
}
