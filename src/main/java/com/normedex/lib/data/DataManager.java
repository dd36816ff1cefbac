package com.normedex.lib.data;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.purchase.CheckAccess;
import com.normedex.lib.data.purchase.GetDeadLine;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.NoAuthUrlDeployer;
import app.net2.ApiConnection;

/**
 * Asks the access service whether an account may watch a product, and until when. Both are
 * JSON-RPC calls to the "access" service URL of the deployed config; the answer comes to the
 * callback as CheckAccess (result true/false) or GetDeadLine (the raw answer, whose "result" is
 * the date text).
 */
public class DataManager {

    private static DataManager instance = null;

    public static synchronized DataManager getInstance() {
        if (instance == null)
            instance = new DataManager();
        return instance;
    }

    public void checkAccess(String productId, String accountId, String token, DataCallback callback) {
        CheckAccess checkAccess = new CheckAccess();
        checkAccess.asset_id = productId;
        send("check_access", productId, accountId, token, checkAccess, callback);
    }

    public void getDeadLine(String productId, String accountId, String token, DataCallback callback) {
        GetDeadLine deadLine = new GetDeadLine();
        deadLine.id = productId;
        send("get_deadline", productId, accountId, token, deadLine, callback);
    }

    private void send(String method, String productId, String accountId, String token, app.config2.DataObject data, DataCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("asset_id", productId);
            params.put("account_id", accountId);
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiConnection.getInstance().sendJsonRpc(NoAuthUrlDeployer.getInstance().getServiceUrl("access"), method, params, data, callback);
    }
}
