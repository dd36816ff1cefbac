/*
 * Parses a reply whose result object carries a result code, a message and an optional
 * purchase_list of purchase records, which become PurchaseInfoObject entries. The raw reply is
 * kept in json. Unlike GetPurchaseInfo, errors are not caught here: a missing result object, code
 * or message throws JSONException to the caller.
 */
package com.normedex.lib.data.purchase;

import com.normedex.lib.data.purchase.object.PurchaseInfoObject;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class RegisterCoupon extends DataObject {

    private final static String TAG = "RegisterCoupon";

    /**
     * Set first in parseJson, so the raw text stays available even if parsing then throws.
     */
    public String json = "";
    public String result_code = "";
    public String result_message = "";
    public ArrayList<PurchaseInfoObject> purchase_list;

    public RegisterCoupon() {
    }

    /**
     * The field mapping is identical to GetPurchaseInfo.getPurchaseInfo; every field is read with
     * an empty-string fallback, and a null object returns null.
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
    public void parseJson(String json) throws JSONException {
        this.json = json;
        Log.b(TAG, " RegisterCoupont json : \n" + json);
        JSONObject jsonObject = new JSONObject(json);
        JSONObject result = jsonObject.getJSONObject("result");
        // getString throws when the key is missing but turns a numeric code into its text; for
        // example, 0 becomes "0".
        result_code = result.getString("result_code");
        result_message = result.getString("result_message");
        // purchase_list is optional: optJSONArray gives null when it is absent or not an array,
        // and the list below then stays empty.
        JSONArray purchase_info_array = result.optJSONArray("purchase_list");

        // Replaced on each parse, so entries from an earlier reply never carry over.
        purchase_list = new ArrayList<>();
        if ((purchase_info_array != null) && (purchase_info_array.length() > 0)) {
            for (int i = 0; i < purchase_info_array.length(); i++) {
                // getJSONObject throws for a non-object element, which ends the parse with
                // purchase_list holding only the records before it, while code and message are
                // already set.
                JSONObject j = purchase_info_array.getJSONObject(i);
                PurchaseInfoObject purchaseInfoObject = getPurchaseInfo(j);

                if (purchaseInfoObject != null)
                    purchase_list.add(purchaseInfoObject);
            }
        }

    }

    @Override
    public Class<?> getDataClass() {
        return RegisterCoupon.class;
    }

    @Override
    public Object getData() {
        return this;
    }

}
