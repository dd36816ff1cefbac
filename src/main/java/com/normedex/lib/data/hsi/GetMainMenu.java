/*
 * Reads the result object of a main menu response with org.json into a MainMenu. The MainMenu
 * holds banner, brand and model strings, optional color-key intents, and a list of items, each
 * carrying an intent, color keys and a content block of ads. The private build helpers fill the
 * object passed in and return it, or return null when its JSON part is absent, which replaces that
 * field with null. String fields default to empty through optString.
 */
package com.normedex.lib.data.hsi;

import com.normedex.lib.data.hsi.object.HsiAd;
import com.normedex.lib.data.hsi.object.HsiIconURL;
import com.normedex.lib.data.hsi.object.MainMenu;
import com.normedex.lib.data.hsi.object.MainMenuColorKeys;
import com.normedex.lib.data.hsi.object.MainMenuIntent;
import com.normedex.lib.data.hsi.object.MainMenuItem;
import com.normedex.lib.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetMainMenu extends DataObject {
    private static final String TAG = "GetMainMenu";
    public MainMenu result = null;
    public String json = "";

    /**
     * Copies every key into a string map, with optString rendering non-string values as text. A
     * missing object returns null, not an empty map.
     */
    private HashMap<String, String> buildExtraList(JSONObject eSet) {
        if (eSet == null) {
            return null;
        }

        HashMap<String, String> eList = new HashMap<String, String>();

        Iterator<String> keyList = eSet.keys();

        while (keyList.hasNext()) {
            String key = keyList.next();
            String val = eSet.optString(key);

            Log.e(TAG, TAG + " buildExtraList : key : " + key);
            Log.e(TAG, TAG + " buildExtraList : value : " + val);

            eList.put(key, val);
        }

        return eList;
    }

    /**
     * Fills the given HsiAd in place. A null adJSON yields null, and the caller still adds that
     * null to the ad list.
     */
    private HsiAd buildHsiAd(HsiAd appv4, JSONObject adJSON) {
        if (adJSON == null) {
            Log.c(TAG, TAG + " buildHsiAd fail adJson = " + null);
            return null;
        }

        appv4.action = adJSON.optString("action");
        appv4.adSource = adJSON.optString("adSource");
        appv4.className = adJSON.optString("className");
        appv4.description = adJSON.optString("description");
        appv4.iconURL = buildHsiIconURL(appv4.iconURL, adJSON.optJSONObject("iconURL"));
        appv4.isLocalApp = adJSON.optBoolean("isLocalApp");
        appv4.packageName = adJSON.optString("packageName");
        appv4.uri = adJSON.optString("uri");
        appv4.extraList = buildExtraList(adJSON.optJSONObject("extraList"));

        return appv4;
    }

    /**
     * Only the tv field is read. A missing iconURL object replaces the ad's current icon with
     * null.
     */
    private HsiIconURL buildHsiIconURL(HsiIconURL hiconURL, JSONObject jsonURL) {
        if (jsonURL == null) {
            return null;
        }

        hiconURL.tv = jsonURL.optString("tv");

        return hiconURL;
    }

    /**
     * Each of the four colors is built on its own, so a color absent from the JSON becomes null
     * while the others are still filled. mcKeys must be non-null whenever colorKeys is present,
     * because its fields are read and written.
     */
    private MainMenuColorKeys buildMainMenuColorKeys(MainMenuColorKeys mcKeys, JSONObject colorKeys) {
        if (colorKeys == null) {
            return null;
        }

        JSONObject red = colorKeys.optJSONObject("red");
        mcKeys.red = buildMainMenuIntent(mcKeys.red, red);

        JSONObject blue = colorKeys.optJSONObject("blue");
        mcKeys.blue = buildMainMenuIntent(mcKeys.blue, blue);

        JSONObject green = colorKeys.optJSONObject("green");
        mcKeys.green = buildMainMenuIntent(mcKeys.green, green);

        JSONObject yellow = colorKeys.optJSONObject("yellow");
        mcKeys.yellow = buildMainMenuIntent(mcKeys.yellow, yellow);

        return mcKeys;
    }

    /**
     * indt is written into directly, so it must be non-null whenever jsonIntent is present.
     */
    private MainMenuIntent buildMainMenuIntent(MainMenuIntent indt, JSONObject jsonIntent) {
        if (jsonIntent == null) {
            return null;
        }

        indt.title = jsonIntent.optString("title");
        indt.action = jsonIntent.optString("action");
        indt.className = jsonIntent.optString("className");
        indt.packageName = jsonIntent.optString("packageName");
        indt.uri = jsonIntent.optString("uri");
        indt.extraList = buildExtraList(jsonIntent.optJSONObject("extraList"));

        return indt;
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return GetMainMenu.class;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        // A new MainMenu is created on each call, so a repeated parse replaces the earlier items
        // instead of appending to them.
        result = new MainMenu();

        // Unlike the opt calls below, getJSONObject throws JSONException when result is missing.
        JSONObject resultObj = new JSONObject(json).getJSONObject("result");

        result.bannerVersion = resultObj.optString("bannerVersion");
        result.brand = resultObj.optString("brand");
        result.model = resultObj.optString("model");

        result.colorKeys = buildMainMenuColorKeys(result.colorKeys, resultObj.optJSONObject("colorKeys"));

        // items must be present, because optJSONArray returns null when it is absent and the loop
        // dereferences the array directly.
        JSONArray items = resultObj.optJSONArray("items");

        JSONObject itemsObj = null;
        for (int i = 0; i < items.length(); i++) {
            // Each element must be an object with a content object and an adList array, since all
            // three are used without null checks.
            itemsObj = items.optJSONObject(i);
            MainMenuItem mmItem = new MainMenuItem();
            mmItem.appKey = itemsObj.optString("appKey");
            mmItem.childKey = itemsObj.optString("childKey");
            mmItem.title = itemsObj.optString("title");

            mmItem.colorKeys = buildMainMenuColorKeys(mmItem.colorKeys, itemsObj.optJSONObject("colorKeys"));
            mmItem.itemInfo = buildMainMenuIntent(mmItem.itemInfo, itemsObj.optJSONObject("itemInfo"));

            JSONObject contentObj = itemsObj.optJSONObject("content");
            // These writes go into the content object that MainMenuItem already holds, rather than
            // a newly created one.
            mmItem.content.layoutType = contentObj.optString("layoutType");
            mmItem.content.banner = contentObj.optString("banner");

            JSONArray adList = contentObj.optJSONArray("adList");
            JSONObject adListObj = null;
            for (int j = 0; j < adList.length(); j++) {
                adListObj = adList.optJSONObject(j);
                // Each ad gets a fresh HsiAd. A non-object element yields null, which is still
                // added to the list.
                HsiAd hsiAdV4 = buildHsiAd(new HsiAd(), adListObj);
                mmItem.content.adList.add(hsiAdV4);
            }

            result.items.add(mmItem);
        }

    }
}
