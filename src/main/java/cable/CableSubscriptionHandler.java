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
        postMac(testMode ? STAGING_URL : URL, mac, "CableSubscriptionHandler", new MacAnswer() {
            @Override
            public void onResult(JSONObject result) {
                String subscriptionId = result.optString("subscription_id");
                if (subscriptionId.isEmpty()) {
                    callback.onFail(result.optString("uid"), result.optString("stb_id"), result.optString("subscriber_id"), "", "無法取得會員相關資料。(subscription_id)");
                    return;
                }
                callback.onSuccess(result.optString("uid"), result.optString("stb_id"), result.optString("subscriber_id"), subscriptionId);
            }

            @Override
            public void onFail(String message) {
                callback.onFail("", "", "", "", message);
            }
        });
    }

    /**
     * POSTs {"mac"} to an operator service and hands on its JSON answer (an empty object when it
     * can't be read), or the error message. The operator lookups of modes 7, 9, 10 and 11 share it.
     */
    public static void postMac(String url, String mac, final String tag, final MacAnswer answer) {
        try {
            JSONObject body = new JSONObject();
            body.put("mac", mac);
            ApiConnection.getInstance().doHttpPostJson(url, body, new JsonModel(), new DataCallback() {
                @Override
                public void Success(DataObject response) {
                    JSONObject result = new JSONObject();
                    try {
                        result = new JSONObject(((JsonModel) response.getData()).json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    answer.onResult(result);
                }

                @Override
                public void Fail(ServiceError error) {
                    Log.e(tag, "postMac fail " + error);
                    answer.onFail(error == null ? "" : error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            answer.onFail(e.getMessage());
        }
    }

    public interface MacAnswer {
        void onResult(JSONObject result);

        void onFail(String message);
    }

    public interface CableSubscriptionCallback {
        void onSuccess(String uid, String stbId, String subscriberId, String subscriptionId);

        void onFail(String uid, String stbId, String subscriberId, String subscriptionId, String event);
    }
}
