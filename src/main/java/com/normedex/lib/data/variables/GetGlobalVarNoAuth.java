package com.normedex.lib.data.variables;

import com.normedex.lib.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

/**
 * Like GetGlobalVar, but an "error" object in the response is raised as an exception.
 */
public class GetGlobalVarNoAuth extends DataObject {

	private static final String TAG = "GetGlobalVarNoAuth";

	public String result = "";
	
	@Override
	public Object getData() {
		return this;
	}

	@Override
	public Class<?> getDataClass() {
		return GetGlobalVarNoAuth.class;
	}

	@Override
	public void parseJson(String json) throws UnsupportedEncodingException, JSONException {
		// Logs the whole raw response.
		Log.b(TAG, "GetGlobalVarNoAuth json : " + json);
		JSONObject ori = new JSONObject(json);
		String strResult = ori.optString("result");
		if (strResult != null && !strResult.equals(""))
			result = URLDecoder.decode(strResult,"UTF-8");
		else {
			// The error object is read only when "result" is empty, so a non-empty result wins
			// over any error.
			JSONObject jsonError = ori.optJSONObject("error");
			if (jsonError != null) {
				// The message carries the error object's JSON text.
				throw new JSONException(jsonError.toString());
			}
			result = "";
		}
	}
}
