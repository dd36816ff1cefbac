/*
 * Holds an automated-test configuration, a list of TestItems, and fills it by parsing either a
 * JSON file with Jackson or a JSON string with Gson. Each parse builds a separate
 * GetAutoTestConfig and stores it in mData, which getData returns. getDataClass reports this class
 * so a caller can cast that result. Both parsers throw when the parse yields null.
 */
package com.normedex.lib.data.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.config.object.TestItems;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetAutoTestConfig extends DataObject {

	private static final String TAG = "GetAutoTestConfig";

	/**
	 * Parsed result, null until a parse succeeds; neither parser fills the receiver's own
	 * test_items.
	 */
	private GetAutoTestConfig mData;
	public ArrayList<TestItems> test_items;

	@Override
	public Object getData() {
		return mData;
	}

	@Override
	public Class<?> getDataClass() {
		return GetAutoTestConfig.class;
	}

	public void parseJackson(String response) throws IOException, JSONException {
		Log.e(TAG, "parseJackson start");
		ObjectMapper mapper = new ObjectMapper();
		// JSON keys with no matching field are skipped instead of raising an exception.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		// Here response is opened as a file path, not read as JSON text.
		mData = mapper.readValue(new File(response),
				new TypeReference<GetAutoTestConfig>() {
				});
		Log.e(TAG, "parseJackson end");
		if (mData == null) {
			throw new JSONException(
					"GetAutoTestConfig mData.data Jackson parse result is empty or null exception ");
		}
	}

	@Override
	public void parseJson(String response) throws DataEmptyException, JSONException {
		// The JSONObject round trip throws JSONException for text that is not a JSON object,
		// before Gson runs.
		response = new JSONObject(response).toString();
		GetAutoTestConfig data = new Gson().fromJson(response,
				new TypeToken<GetAutoTestConfig>() {
				}.getType());
		mData = data;
		if (mData == null) {
			throw new DataEmptyException(
					"GetAutoTestConfig gson parse result is empty or null exception ");
		}
	}
}
