/*
 * Parses a reply into a GetMainContent whose data is a list of Category objects. The "result"
 * object is turned back into text and handed to Gson, and the new instance is stored in mData for
 * getData.
 */
package com.normedex.lib.data.ccc.vod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetMainContent extends DataObject {
	private static final String TAG = "GetMainContent";
	private GetMainContent mData = null;
	public String data_version = "";
	public ArrayList<Category> data = null;
	
	@Override
	public Class<?> getDataClass() {
		return GetMainContent.class;
	}
	
	@Override
	public Object getData() {
		return mData;
	}

	@SuppressWarnings("serial")
	@Override
	public void parseJson(String json) throws DataEmptyException,JSONException {
		Log.b(TAG, "GetMainContent json : " + json);
		JSONObject result = new JSONObject(json).getJSONObject("result");
		// Gson maps the reply keys data_version and data onto the public fields of the same names;
		// keys with no matching field are left out.
		mData = new Gson().fromJson(result.toString(), new TypeToken<GetMainContent>(){}.getType());
		// Null data means the reply had no usable list and raises JSONException; an empty list
		// means a valid reply with no categories and raises DataEmptyException.
		if(mData==null||mData.data==null)
			throw new JSONException("GetMainContent gson parse result is empty or null exception ");
		else if(mData.data.isEmpty())
			throw new DataEmptyException("GetMainContent gson parse result is empty or null exception ");
		
	}
}
