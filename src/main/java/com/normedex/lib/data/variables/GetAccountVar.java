package com.normedex.lib.data.variables;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

/**
 * Holds the decoded "result" string from an account variable response.
 */
public class GetAccountVar extends DataObject {

	public String result = "";
	
	@Override
	public Object getData() {
		return this;
	}

	@Override
	public Class<?> getDataClass() {
		return GetAccountVar.class;
	}

	@Override
	public void parseJson(String json) throws UnsupportedEncodingException, JSONException {
		JSONObject ori = new JSONObject(json);
		String value = ori.getString("result");
		// URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed
		// percent escape.
		if (value != null && !value.equals(""))
			result = URLDecoder.decode(value,"UTF-8");
		else
			result = "";
	}
}
