/*
 * Parses a reply whose result is an array of purchase records into purchaseInfoObjectList, while
 * result keeps the raw reply text. Each record becomes a PurchaseInfoObject with catalog, purchase
 * and payment fields copied as strings, and missing fields become empty strings. Parse errors are
 * caught and dropped, so callers learn of a bad reply only through an empty or short list.
 */
package com.normedex.lib.data.purchase;

import com.normedex.lib.data.purchase.object.PurchaseInfoObject;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetPurchaseInfo extends DataObject {

    private final static String TAG = "Purchase (GetPurchaseInfo)";

    public String result = "";
    public String id = "";
    public ArrayList<PurchaseInfoObject> purchaseInfoObjectList = null;

    public GetPurchaseInfo() {
    }

    /**
     * Uses the same field mapping as the catalog part of GetCatalogInfo, extended with purchase
     * and payment fields; a null object returns null so the caller can skip it.
     */
    private PurchaseInfoObject getPurchaseInfo(JSONObject j) {
        if (j == null)
            return null;
        PurchaseInfoObject purchaseInfoObject = new PurchaseInfoObject();
        purchaseInfoObject.catalog_id = j.optString("catalog_id", "");
        purchaseInfoObject.catalog_name = j.optString("catalog_name", "");
        purchaseInfoObject.catalog_description = j.optString("catalog_description", "");
        purchaseInfoObject.current_recurrent_status = j.optString("current_recurrent_status", "");
        purchaseInfoObject.device_id = j.optString("device_id", "");
        purchaseInfoObject.end_date = j.optString("end_date", "");
        purchaseInfoObject.logo = j.optString("logo", "");
        purchaseInfoObject.next_pay_date = j.optString("next_pay_date", "");
        purchaseInfoObject.package_description = j.optString("package_description", "");
        purchaseInfoObject.package_id = j.optString("package_id", "");
        purchaseInfoObject.package_name = j.optString("package_name", "");
        purchaseInfoObject.price_description = j.optString("price_description", "");
        purchaseInfoObject.start_date = j.optString("start_date", "");
        purchaseInfoObject.status_description = j.optString("status_description", "");
        purchaseInfoObject.use_status = j.optString("use_status", "");

        purchaseInfoObject.amount_description = j.optString("amount_description", "");
        purchaseInfoObject.purchase_date = j.optString("purchase_date", "");
        purchaseInfoObject.purchase_datetime = j.optString("purchase_datetime", "");
        purchaseInfoObject.approval_code = j.optString("approval_code", "");
        purchaseInfoObject.purchase_id = j.optString("purchase_id", "");

        purchaseInfoObject.card_no = j.optString("card_no", "");
        purchaseInfoObject.pay_type = j.optString("pay_type", "");
        purchaseInfoObject.invoice_no = j.optString("invoice_no", "");
        purchaseInfoObject.invoice_gift_flg = j.optString("invoice_gift_flg", "");
        purchaseInfoObject.cost_credits = j.optString("cost_credits", "");
        purchaseInfoObject.after_credits = j.optString("after_credits", "");
        purchaseInfoObject.recurrent = j.optString("recurrent", "");
        purchaseInfoObject.pay_type_code = j.optString("pay_type_code", "");
        purchaseInfoObject.src_no = j.optString("src_no", "");
        purchaseInfoObject.calculation_type = j.optString("calculation_type", "");

        return purchaseInfoObject;
    }

    @Override
    public void parseJson(String json) {
        Log.e(TAG, "Purchase (GetPurchaseInfo) json : " + json);
        // Stored before parsing, so the raw text is available even when the parse below fails.
        result = json;
        try {
            // Created first, so once parseJson has run the list is not null; after a failed parse
            // it is empty or holds the records read before the error.
            purchaseInfoObjectList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            // A missing or non-array result throws here, and the catch leaves the list empty.
            JSONArray purchase_info_array = jsonObject.getJSONArray("result");

            for (int i = 0; i < purchase_info_array.length(); i++) {
                // optJSONObject returns null for elements that are not objects, so those are
                // skipped instead of ending the loop; for example, [{"purchase_id":"p1"}, 5]
                // yields one record with purchase_id p1 and all other fields empty.
                JSONObject j = purchase_info_array.optJSONObject(i);
                PurchaseInfoObject purchaseInfoObject = getPurchaseInfo(j);
                if (purchaseInfoObject != null)
                    purchaseInfoObjectList.add(purchaseInfoObject);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Class<?> getDataClass() {
        return GetPurchaseInfo.class;
    }

    @Override
    public Object getData() {
        return this;
    }

}
