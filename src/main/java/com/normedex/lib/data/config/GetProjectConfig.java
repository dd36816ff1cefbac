/*
 * Parses one Configure, from a JSON file with Jackson or a JSON string with Gson, and wraps it in
 * a new GetProjectConfig. The wrapper's entities list holds a single Entity carrying that
 * Configure and its projectNum. The receiver keeps the parsed Configure in configure, while
 * getData returns the wrapper in mData. Both parsers throw on a null result before touching mData,
 * and both build the wrapper in the same steps.
 */
package com.normedex.lib.data.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.config.object.Configure;
import com.normedex.lib.data.config.object.Entity;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetProjectConfig extends DataObject {

	private static final String TAG = "GetProjectConfig";

	private GetProjectConfig mData;
	public ArrayList<Entity> entities;
	public Configure configure;


	@Override
	public Object getData() {
		return mData;
	}

	@Override
	public Class<?> getDataClass() {
		return GetProjectConfig.class;
	}

	public void parseJackson(String response) throws IOException, JSONException {
		Log.e(TAG, "parseJackson start");
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Reads the whole file as a Configure, not as a GetProjectConfig; response is the file's
		// path and unknown keys are ignored.
		configure = mapper.readValue(new File(response), new TypeReference<Configure>(){});
		Log.e(TAG, "parseJackson end");
		if (configure == null) {
			throw new JSONException("GetProjectConfig mData.data Jackson parse result is empty or null exception ");
		}
		// The wrapper is a fresh object, so each parse replaces the previous one, and the
		// receiver's own entities field is left unset.
		mData = new GetProjectConfig();
		mData.entities = new ArrayList<>();
		Entity entity = new Entity();
		entity.projectNum = configure.projectNum;
		entity.configure = configure;
		mData.entities.add(entity);
	}

	@Override
	public void parseJson(String response) throws DataEmptyException, JSONException {
		// The JSONObject round trip throws JSONException for text that is not a JSON object.
		response = new JSONObject(response).toString();
		configure = new Gson().fromJson(response, new TypeToken<Configure>() {}.getType());
		if (configure == null)
		{
			throw new DataEmptyException("GetProjectConfig gson parse result is empty or null exception ");
		}

		mData = new GetProjectConfig();
		mData.entities = new ArrayList<>();

		Entity entity = new Entity();
		entity.projectNum = configure.projectNum;
		entity.configure = configure;
		mData.entities.add(entity);
	}
}
