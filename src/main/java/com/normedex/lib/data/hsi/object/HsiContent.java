/*
 * Holds a layout type, a category and lists of ads and apps parsed from JSON; both lists are
 * non-null after either constructor. Entries in either array that are not objects are skipped, and
 * a JSONException from building an HsiApp (such as a missing isLocalApp) aborts the whole parse.
 */
package com.normedex.lib.data.hsi.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HsiContent {

	public Integer layoutType = 1;
	public String appCategory = "";
	public ArrayList<HsiApp> appList = null;
	public ArrayList<HsiAd> adList = null;

	public HsiContent() {
		appList = new ArrayList<HsiApp>();
		adList = new ArrayList<HsiAd>();
	}

	public HsiContent(JSONObject jsonObject) throws JSONException {
		// optInt gives 0 when layoutType is absent, not the field default of 1.
		layoutType = jsonObject.optInt("layoutType");

		appCategory = jsonObject.optString("appCategory");

		adList = new ArrayList<HsiAd>();
		appList = new ArrayList<HsiApp>();

		JSONArray adListJSONA = jsonObject.optJSONArray("adList");

		if (adListJSONA != null && adListJSONA.length() != 0) {
			int itemLength = adListJSONA.length();
			for (int i = 0; i < itemLength; i++) {
				JSONObject ad = adListJSONA.optJSONObject(i);
				if (ad != null) {
					adList.add(new HsiAd(ad));
				}
			}
		}

		JSONArray appListJSONA = jsonObject.optJSONArray("appList");

		if (appListJSONA != null && appListJSONA.length() != 0) {
			int itemLength = appListJSONA.length();
			for (int i = 0; i < itemLength; i++) {
				JSONObject app = appListJSONA.optJSONObject(i);
				if (app != null) {
					appList.add(new HsiApp(app));
				}
			}
		}

	}
}
