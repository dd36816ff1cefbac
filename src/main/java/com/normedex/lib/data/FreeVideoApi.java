package com.normedex.lib.data;

import android.content.Context;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.freevideo.GetLegacyCategory;
import com.normedex.lib.data.freevideo.GetLegacyContent;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.net2.ApiConnection;

/**
 * The free video service (service key "FreeVideoService" of the deployed config), reached by
 * JSON-RPC: FreeVideoService.GetLegacyCategory lists the categories (or, given category_id, the
 * sub-categories of one), FreeVideoService.GetLegacyContent lists the contents of a category.
 */
public class FreeVideoApi {

    private static final String TAG = "FreeVideoApi";
    private static FreeVideoApi instance = null;

    private String[] serviceUrls = null;
    private String macAddress = "";
    private String deviceModel = "";

    public static synchronized FreeVideoApi getInstance() {
        if (instance == null)
            instance = new FreeVideoApi();
        return instance;
    }

    public void init(String[] serviceUrls, String macAddress, Context context) {
        this.serviceUrls = serviceUrls;
        this.macAddress = macAddress;
    }

    /** The device model name the service knows this box by (e.g. "TAL_LV"); sent with every call. */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void getLegacyCategory(String deviceId, DataCallback callback) {
        send("FreeVideoService.GetLegacyCategory", params(deviceId, null), new GetLegacyCategory(), callback);
    }

    public void getLegacySubCategory(String categoryId, String deviceId, DataCallback callback) {
        send("FreeVideoService.GetLegacyCategory", params(deviceId, categoryId), new GetLegacyCategory(), callback);
    }

    public void getLegacyContent(String categoryId, String deviceId, DataCallback callback) {
        send("FreeVideoService.GetLegacyContent", params(deviceId, categoryId), new GetLegacyContent(), callback);
    }

    private JSONObject params(String deviceId, String categoryId) {
        JSONObject params = new JSONObject();
        try {
            params.put("device_id", deviceId);
            params.put("mac", macAddress);
            if (!deviceModel.equals(""))
                params.put("device_model", deviceModel);
            if (categoryId != null)
                params.put("category_id", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void send(String method, JSONObject params, app.config2.DataObject data, DataCallback callback) {
        String url = (serviceUrls != null && serviceUrls.length > 0) ? serviceUrls[0] : "";
        Log.b(TAG, method + " " + url + " " + params);
        ApiConnection.getInstance().sendJsonRpc(url, method, params, data, callback);
    }
}
