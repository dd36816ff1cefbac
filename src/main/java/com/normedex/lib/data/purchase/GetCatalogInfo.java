/*
 * Turns a JSON reply whose result is an array of objects into a list of CatalogInfoObject, one per
 * element, in array order. Each catalog field is copied as a string, and a missing field becomes
 * an empty string.
 */
package com.normedex.lib.data.purchase;

import com.normedex.lib.data.purchase.object.CatalogInfoObject;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetCatalogInfo extends DataObject {

    private static final String TAG = "GetCatalogInfo";

    public ArrayList<CatalogInfoObject> result;

	public GetCatalogInfo() {
    }

    /**
     * A null object gives null, which parseJson skips; numbers and booleans in the reply come back
     * as their text.
     */
    private CatalogInfoObject getCatalogInfo(JSONObject j) {
        if (j == null)
            return null;
        CatalogInfoObject catalogInfoObject = new CatalogInfoObject();
        catalogInfoObject.catalog_id = j.optString("catalog_id", "");
        catalogInfoObject.catalog_name = j.optString("catalog_name", "");
        catalogInfoObject.catalog_description = j.optString("catalog_description", "");
        catalogInfoObject.current_recurrent_status = j.optString("current_recurrent_status", "");
        catalogInfoObject.device_id = j.optString("device_id", "");
        catalogInfoObject.end_date = j.optString("end_date", "");
        catalogInfoObject.logo = j.optString("logo", "");
        catalogInfoObject.next_pay_date = j.optString("next_pay_date", "");
        catalogInfoObject.package_description = j.optString("package_description", "");
        catalogInfoObject.package_id = j.optString("package_id", "");
        catalogInfoObject.package_name = j.optString("package_name", "");
        catalogInfoObject.price_description = j.optString("price_description", "");
        catalogInfoObject.start_date = j.optString("start_date", "");
        catalogInfoObject.status_description = j.optString("status_description", "");
        catalogInfoObject.use_status = j.optString("use_status", "");
        return catalogInfoObject;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        Log.b(TAG, " =========================\n " + json + "\n==========================");
        // getJSONArray throws JSONException when result is missing or not an array; this happens
        // before the list is created, so the result field keeps its earlier value.
        JSONArray result_array = new JSONObject(json).getJSONArray("result");
        result = new ArrayList<>();
        for (int i = 0; i < result_array.length(); i++) {
            // getJSONObject throws for a non-object element and ends the parse; because result was
            // assigned before the loop, the list then holds only the elements before it.
            JSONObject j = result_array.getJSONObject(i);
            if (j != null) {
                CatalogInfoObject catalogInfoObject = getCatalogInfo(j);
                if (catalogInfoObject != null)
                    result.add(catalogInfoObject);
            }
        }
    }

    @Override
    public Class<?> getDataClass() {
        return GetCatalogInfo.class;
    }

    @Override
    public Object getData() {
        return this;
    }

}
