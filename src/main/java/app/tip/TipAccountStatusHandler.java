package app.tip;

import cable.CableSubscriptionHandler;

import org.json.JSONObject;

/**
 * Looks up the TIP account of this set-top box by its MAC (purchase mode 7): POST {"mac"} to the
 * operator's account-status service, answer {"customer_id","account_id","service_id",
 * "sold_to_id","bill_cycle","access_token","usage_info"}. Test mode uses the staging host.
 */
public class TipAccountStatusHandler {
    private static final String URL = "https://tip.example/api/account_status";
    private static final String STAGING_URL = "https://staging-tip.example/api/account_status";

    private static TipAccountStatusHandler instance;
    private boolean testMode = false;

    public static TipAccountStatusHandler getInstance() {
        if (instance == null) {
            instance = new TipAccountStatusHandler();
        }
        return instance;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void fetchAllIds(String mac, final AllDataCallback callback) {
        CableSubscriptionHandler.postMac(testMode ? STAGING_URL : URL, mac, "TipAccountStatusHandler", new CableSubscriptionHandler.MacAnswer() {
            @Override
            public void onResult(JSONObject r) {
                String[] v = {r.optString("customer_id"), r.optString("account_id"), r.optString("service_id"), r.optString("sold_to_id"), r.optString("bill_cycle"), r.optString("access_token"), r.optString("usage_info")};
                if (v[0].isEmpty()) {
                    callback.onAllDataError(v[0], v[1], v[2], v[3], v[4], v[5], v[6], "無法取得會員相關資料。(customer_id)");
                    return;
                }
                callback.onAllDataReceived(v[0], v[1], v[2], v[3], v[4], v[5], v[6]);
            }

            @Override
            public void onFail(String message) {
                callback.onAllDataError("", "", "", "", "", "", "", message);
            }
        });
    }

    public interface AllDataCallback {
        void onAllDataReceived(String customerId, String accountId, String serviceId, String soldToId, String billCycle, String accessToken, String usageInfo);

        void onAllDataError(String customerId, String accountId, String serviceId, String soldToId, String billCycle, String accessToken, String usageInfo, String event);
    }
}
