/*
 * Decodes a JSON-RPC style reply with Gson into JsonRpcResult, then maps its result onto
 * QRCodeLogin. An error member takes priority and is raised as JSONException. A reply with neither
 * an error nor a result raises DataEmptyException. getData returns this object, so callers read
 * qrCodeLogin from it.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.account.object.QRCodeLogin;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.data.jsonRpc.JsonRpcResult;
import com.normedex.lib.utils.Log;

import java.lang.reflect.Type;

import org.json.JSONException;

public class GetLoginQRCode extends DataObject {
    private static final String TAG = "Account (GetLoginQRCode)";
    public QRCodeLogin qrCodeLogin = null;
    public String json = "";

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        // Saved before decoding, so the raw text is kept on every failure path.
        this.json = json;
        Log.e(TAG, TAG + " json : " + json);

        Gson gson = new Gson();
        JsonRpcResult response = gson.fromJson(json, JsonRpcResult.class);

        // The error is checked first, so a reply that carries both an error and a result fails.
        if (response.error != null) {
            throw new JSONException(response.error.toString());
        }

        if (response.result != null) {
            // The TypeToken captures QRCodeLogin as the target type for the second Gson pass.
            Type type = new TypeToken<QRCodeLogin>() {
            }.getType();
            qrCodeLogin = gson.fromJson(response.result, type);
        } else {
            throw new DataEmptyException("json rpc result is null");
        }
    }

    @Override
    public Class<?> getDataClass() {
        return GetLoginQRCode.class;
    }

    @Override
    public Object getData() {
        return this;
    }
}
