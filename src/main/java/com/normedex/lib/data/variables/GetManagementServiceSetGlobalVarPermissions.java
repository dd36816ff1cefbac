package com.normedex.lib.data.variables;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

/**
 * Holds the decoded "result" string of this response.
 */
public class GetManagementServiceSetGlobalVarPermissions extends DataObject {

	public String result = "";
	
	@Override
	public Object getData() {
		return this;
	}

	@Override
	public Class<?> getDataClass() {
		return GetManagementServiceSetGlobalVarPermissions.class;
	}

	@Override
	public void parseJson(String json) throws UnsupportedEncodingException, JSONException {
		JSONObject ori = new JSONObject(json);
		// optString gives "" for a missing key, so result ends up "" rather than a thrown
		// exception.
		String value = ori.optString("result");
		if (value != null && !value.equals(""))
			result = URLDecoder.decode(value,"UTF-8");
		else
			result = "";
	}
}
