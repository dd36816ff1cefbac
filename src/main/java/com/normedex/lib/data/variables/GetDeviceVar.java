package com.normedex.lib.data.variables;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

/**
 * Holds the decoded "result" string from a device variable response.
 */
public class GetDeviceVar extends DataObject {

	public String result = "";
	
	@Override
	public Object getData() {
		return this;
	}

	@Override
	public Class<?> getDataClass() {
		return GetDeviceVar.class;
	}

	@Override
	public void parseJson(String json) throws UnsupportedEncodingException, JSONException {
		JSONObject ori = new JSONObject(json);
		// optString yields "" when "result" is missing, so a missing key ends as an empty result
		// instead of an exception.
		String value = ori.optString("result");
		if (value != null && !value.equals(""))
			result = URLDecoder.decode(value,"UTF-8");
		else
			result = "";
	}
}
