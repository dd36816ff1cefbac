/*
 * Extracts the PROMOTION_DESC text from the result object of a JSON reply into the result field.
 */
package com.normedex.lib.data.purchase;

import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetPromotion extends DataObject{
	
	 private final static String TAG = "Purchase (GetPromotion)"; 
	
	public String result = "";
	public String id = "";
	
	public GetPromotion(){}
	
	@Override
	public void parseJson(String json) throws DataEmptyException, JSONException {
		Log.b(TAG, "Purchase (GetPromotion) json =  "+json);
		JSONObject j =  new JSONObject(json).optJSONObject("result");
		// A missing or non-object result raises DataEmptyException; a missing description instead
		// leaves an empty string in result.
		if( j== null)
			throw new DataEmptyException( " result is empty or null :" + j);
		result=j.optString("PROMOTION_DESC");
	}
	
	@Override
	public Class<?> getDataClass() {
		return GetPromotion.class;
	}

	@Override
	public Object getData() {
		return this;
	}

}
