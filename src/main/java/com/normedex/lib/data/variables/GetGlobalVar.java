package com.normedex.lib.data.variables;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

/**
 * Holds the decoded "result" string from a global variable response.
 */
public class GetGlobalVar extends DataObject {

	public String result = "";
	
	@Override
	public Object getData() {
		return this;
	}

	@Override
	public Class<?> getDataClass() {
		return GetGlobalVar.class;
	}

	@Override
	public void parseJson(String json) throws UnsupportedEncodingException, JSONException {
		JSONObject ori = new JSONObject(json);
		// A missing "result" becomes "" through optString, so no exception is thrown for it.
		String value = ori.optString("result");
		if (value != null && !value.equals(""))
			result = URLDecoder.decode(value,"UTF-8");
		else
			result = "";
	}
}
