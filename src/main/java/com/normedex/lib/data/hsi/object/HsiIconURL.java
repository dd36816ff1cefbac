/*
 * Wraps a single icon URL string, taken from the tv key when built from JSON.
 */
package com.normedex.lib.data.hsi.object;

import org.json.JSONObject;

public class HsiIconURL {

	public String tv = "";

	public HsiIconURL() {
	}

	public HsiIconURL(String tv) {
		this.tv = tv;
	}

	public HsiIconURL(JSONObject jsonObject) {
		tv = jsonObject.optString("tv");
	}

}
