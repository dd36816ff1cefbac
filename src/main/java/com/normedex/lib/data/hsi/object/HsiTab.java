package com.normedex.lib.data.hsi.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tab of the home screen: its title and its page content.
 */
public class HsiTab {

	public String title = "";
	public HsiContent content = null;

	/**
	 * A tab without a "content" object keeps a null content.
	 */
	public HsiTab(JSONObject jsonObject) throws JSONException {
		title = jsonObject.optString("title");
		JSONObject contentJSONO = jsonObject.optJSONObject("content");
		if (contentJSONO != null) {
			content = new HsiContent(contentJSONO);
		}
	}
}
