/*
 * Reads the "result" object of a logout JSON response into a VendorLogout through Gson, and
 * exposes it through getData once parseJson has run.
 */
package com.normedex.home.oobe.data.obj;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.exception.DataEmptyException;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class VendorLogout extends DataObject {
	
	private static final String TAG = VendorLogout.class.getSimpleName();
    
    /**
     * Filled by Gson from the key logout_success, and left null when that key is absent.
     */
    public  String logout_success;
    
	/**
	 * Separate instance built by Gson, and null until parseJson has succeeded once.
	 */
	private VendorLogout mData;
	
	
	@Override
	public Object getData() {
		return mData;
	}

	
	@Override
	public Class<?> getDataClass() {
		return VendorLogout.class;
	}

	
	@Override
	public void parseJson(String json) throws DataEmptyException, JSONException {
						
    	JSONObject result = new JSONObject(json).getJSONObject("result");
    	if ( result == null ) {
			throw new DataEmptyException("VendorLogout json result is empty or null exception :"+result);
		}
    	
    	String data = result.toString();
    	mData = new Gson().fromJson(data, new TypeToken<VendorLogout>(){}.getType());
				  
		if ( mData == null ) {
			throw new DataEmptyException("VendorLogout gson parse result is empty or null exception ");
		}
					
	}
	
}
