package cable;

import app.config2.DataObject;
import app.error.ServiceError;
import app.net2.ApiConnection;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import model2.JsonModel;

import org.json.JSONObject;

/**
 * Looks up the CYC cable subscription of this set-top box by its MAC (purchase modes 10 and 11):
 * POST {"mac"} to the operator's subscriber service, answer {"uid","stb_id","subscriber_id",
 * "subscription_id"}. Test mode uses the staging host.
 */
public class CableSubscriptionHandler {
    private static final String URL = "https://cyc.example/api/subscription";
    private static final String STAGING_URL = "https://staging-cyc.example/api/subscription";

    private static CableSubscriptionHandler instance;
    private boolean testMode = false;

    public static CableSubscriptionHandler getInstance() {
        if (instance == null) {
            instance = new CableSubscriptionHandler();
        }
        return instance;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void fetchSubscription(String mac, final CableSubscriptionCallback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put("mac", mac);
            ApiConnection.getInstance().doHttpPostJson(testMode ? STAGING_URL : URL, body, new JsonModel(), new DataCallback() {
                @Override
                public void Success(DataObject response) {
                    JSONObject result = new JSONObject();
                    try {
                        result = new JSONObject(((JsonModel) response.getData()).json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String subscriptionId = result.optString("subscription_id");
                    if (subscriptionId.isEmpty()) {
                        callback.onFail(result.optString("uid"), result.optString("stb_id"), result.optString("subscriber_id"), "", "無法取得會員相關資料。(subscription_id)");
                        return;
                    }
                    callback.onSuccess(result.optString("uid"), result.optString("stb_id"), result.optString("subscriber_id"), subscriptionId);
                }

                @Override
                public void Fail(ServiceError error) {
                    Log.e("CableSubscriptionHandler", "fetchSubscription fail " + error);
                    callback.onFail("", "", "", "", error == null ? "" : error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail("", "", "", "", e.getMessage());
        }
    }

    public interface CableSubscriptionCallback {
        void onSuccess(String uid, String stbId, String subscriberId, String subscriptionId);

        void onFail(String uid, String stbId, String subscriberId, String subscriptionId, String event);
    }
}
