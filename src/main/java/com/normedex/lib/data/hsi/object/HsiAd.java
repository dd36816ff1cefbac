package com.normedex.lib.data.hsi.object;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One ad of a menu page: its image and what selecting it opens.
 */
public class HsiAd {

	public HsiIconURL iconURL = null;
	public String description = "";
	public String adSource = "";
	public String packageName = "";
	public String className = "";
	public String action = "";
	public String uri = "";
	public boolean isLocalApp = false;
	public HashMap<String, String> extraList = null;

	public HsiAd() {
		iconURL = new HsiIconURL();
	}

	/**
	 * "iconURL" may be a plain string or an object with a "tv" key. Absent strings become "".
	 */
	public HsiAd(JSONObject jsonObject) {
		JSONObject iconURLJsonObject = jsonObject.optJSONObject("iconURL");
		if (iconURLJsonObject == null) {
			iconURL = new HsiIconURL(jsonObject.optString("iconURL"));
		} else {
			iconURL = new HsiIconURL(iconURLJsonObject);
		}
		description = jsonObject.optString("description");
		adSource = jsonObject.optString("adSource");
		packageName = jsonObject.optString("packageName");
		className = jsonObject.optString("className");
		action = jsonObject.optString("action");
		uri = jsonObject.optString("uri");
		isLocalApp = jsonObject.optBoolean("isLocalApp");

		JSONObject extraListJSONO = jsonObject.optJSONObject("extraList");
		if (extraListJSONO != null) {
			extraList = new HashMap<String, String>();
			for (Iterator<?> iterator = extraListJSONO.keys(); iterator.hasNext(); ) {
				String key = (String) iterator.next();
				extraList.put(key, extraListJSONO.optString(key));
			}
		}
	}
}
