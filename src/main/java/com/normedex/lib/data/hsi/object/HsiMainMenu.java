/*
 * Holds one main-menu entry, parsed from JSON or built from explicit values, with HsiIconURL used
 * for both the icon and the out-of-bounds effect image. Both image keys accept either a plain
 * string or an object whose tv key is used, so the no-arg and JSON constructors always leave both
 * wrappers non-null. Unlike HsiApp, the JSON constructor throws nothing, and every absent string
 * key becomes an empty string.
 */
package com.normedex.lib.data.hsi.object;

import com.normedex.lib.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class HsiMainMenu {
	private static final String TAG = "HsiMainMenu";

	public HsiIconURL iconURL = null;
	public String description = "";
	public String packageName = "";
	public String action = "";
	public String uri = "";
	public String className = "";
	public String backgroundColor = "";
	public HsiIconURL outOfBoundsEffectImageURL = null;
	public HashMap<String, String> extraList = null;

	public HsiMainMenu() {
		iconURL = new HsiIconURL();
		outOfBoundsEffectImageURL = new HsiIconURL();
	}

	/**
	 * Image arguments are plain URL strings wrapped into HsiIconURL; extraList is stored as the
	 * reference passed in.
	 */
	public HsiMainMenu(String iconURL, String description, String packageName, String className, String action, String uri, HashMap<String, String> extraList, String backgroundColor, String outOfBoundsEffectImageURL) {
		this.iconURL = new HsiIconURL(iconURL);
		this.description = description;
		this.packageName = packageName;
		this.className = className;
		this.action = action;
		this.uri = uri;
		this.extraList = extraList;
		this.backgroundColor = backgroundColor;
		this.outOfBoundsEffectImageURL = new HsiIconURL(outOfBoundsEffectImageURL);
	}

	public HsiMainMenu(JSONObject jsonObject) {

		Log.b(TAG, "HsiMainMenu hsiMainMenu : " + jsonObject);

		// iconURL
		JSONObject iconURLJsonObject = jsonObject.optJSONObject("iconURL");

		// When iconURL is a string, optString returns it; when the key is missing, the wrapper
		// holds an empty string.
		if (iconURLJsonObject == null) {
			iconURL = new HsiIconURL(jsonObject.optString("iconURL"));
			Log.b(TAG, "HsiMainMenuoptJSONObject = NULL --> iconURL = " + iconURL.tv);
		} else {
			iconURL = new HsiIconURL(iconURLJsonObject);
			Log.b(TAG, "HsiMainMenu iconURL = " + iconURL.tv);
		}

		// description
		description = jsonObject.optString("description");

		// packageName
		packageName = jsonObject.optString("packageName");

		// action
		action = jsonObject.optString("action");

		// uri
		uri = jsonObject.optString("uri");

		// className
		className = jsonObject.optString("className");

		// extraList
		JSONObject extraListJSONO = jsonObject.optJSONObject("extraList");

		// extraList stays null when absent or not an object, as in HsiApp.
		if (extraListJSONO != null) {
			extraList = new HashMap<String, String>();

			for (Iterator<?> iterator = extraListJSONO.keys(); iterator.hasNext(); ) {
				String key = (String) iterator.next();
				String value = extraListJSONO.optString(key);
				extraList.put(key, value);
			}
		}

		// backgroundColor
		backgroundColor = jsonObject.optString("backgroundColor");

		// outOfBoundsEffectImageURL
		JSONObject outOfBoundsEffectImageURLJsonObject = jsonObject.optJSONObject("outOfBoundsEffectImageURL");

		// Same string-or-object rule as iconURL above.
		if (outOfBoundsEffectImageURLJsonObject == null) {
			outOfBoundsEffectImageURL = new HsiIconURL(jsonObject.optString("outOfBoundsEffectImageURL"));
		} else {
			outOfBoundsEffectImageURL = new HsiIconURL(outOfBoundsEffectImageURLJsonObject);
		}
	}
}
