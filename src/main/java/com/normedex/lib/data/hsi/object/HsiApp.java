/*
 * Holds one app entry, built from explicit values or from an org.json object. The JSON constructor
 * requires isLocalApp and reads every other string with optString, so absent keys become empty
 * strings. It also copies each key of an optional extraList object into a string map.
 */
package com.normedex.lib.data.hsi.object;

import com.normedex.lib.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HsiApp {
	private static final String TAG = "HsiApp";

	public Boolean isLocalApp = null;
	public String iconURL = "";
	public String description = "";
	public String packageName = "";
	public String className = "";
	public String action = "";
	public String uri = "";
	public HashMap<String, String> extraList = null;

	public HsiApp() {
	}

	public HsiApp(Boolean isLocalApp, String iconURL, String description, String packageName, String className, String action, String uri, HashMap<String, String> extraList) {
		this.isLocalApp = isLocalApp;
		this.iconURL = iconURL;
		this.description = description;
		this.packageName = packageName;
		this.className = className;
		this.action = action;
		this.uri = uri;
		this.extraList = extraList;
	}

	public HsiApp(JSONObject jsonObject) throws JSONException {
		// getBoolean throws JSONException when the key is missing or not a boolean, so this is the
		// only field whose absence aborts construction.
		isLocalApp = jsonObject.getBoolean("isLocalApp");

		JSONObject iconURLJsonObject = jsonObject.optJSONObject("iconURL");

		// iconURL may be a plain string or an object; for an object only its tv entry is kept,
		// e.g. {"iconURL":{"tv":"a.png"}} gives a.png.
		if (iconURLJsonObject == null) {
			iconURL = jsonObject.optString("iconURL");
			Log.b(TAG, "HsiApp iconURL = optString(iconURL) = " + iconURL);
		} else {
			iconURL = iconURLJsonObject.optString("tv");
			Log.b(TAG, "HsiApp iconURL = iconURLJsonObject.optString(tv) = " + iconURL);
		}

		description = jsonObject.optString("description");

		packageName = jsonObject.optString("packageName");

		action = jsonObject.optString("action");

		uri = jsonObject.optString("uri");

		className = jsonObject.optString("className");

		JSONObject extraListJSONO = jsonObject.optJSONObject("extraList");

		// extraList stays null when the key is absent or is not an object.
		if (extraListJSONO != null) {
			extraList = new HashMap<String, String>();

			for (Iterator<?> iterator = extraListJSONO.keys(); iterator.hasNext(); ) {
				String key = (String) iterator.next();
				String value = extraListJSONO.optString(key);
				extraList.put(key, value);
			}
		}
	}
}
