package app.tbcdmg;

import cable.CableSubscriptionHandler;

import org.json.JSONObject;

/**
 * Looks up the TBC DMG subscription of this set-top box by its MAC (purchase mode 9): POST
 * {"mac"} to the operator's subscriber service, answer {"uid","stb_id","subscriber_id",
 * "subscription_id"}. Test mode uses the staging host.
 */
public class TbcDmgInfoHandler {
    private static final String URL = "https://tbc-dmg.example/api/subscription";
    private static final String STAGING_URL = "https://staging-tbc-dmg.example/api/subscription";

    private static TbcDmgInfoHandler instance;
    private boolean testMode = false;

    public static TbcDmgInfoHandler getInstance() {
        if (instance == null) {
            instance = new TbcDmgInfoHandler();
        }
        return instance;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void fetchSubscriptionInfo(String mac, final TbcDmgInfoResultListener listener) {
        CableSubscriptionHandler.postMac(testMode ? STAGING_URL : URL, mac, "TbcDmgInfoHandler", new CableSubscriptionHandler.MacAnswer() {
            @Override
            public void onResult(JSONObject result) {
                String subscriptionId = result.optString("subscription_id");
                if (subscriptionId.isEmpty()) {
                    listener.onFail("無法取得會員相關資料。(subscription_id)", result.optString("uid"), result.optString("stb_id"), result.optString("subscriber_id"), "");
                    return;
                }
                listener.onSuccess(result.optString("uid"), result.optString("stb_id"), result.optString("subscriber_id"), subscriptionId);
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message, "", "", "", "");
            }
        });
    }

    public interface TbcDmgInfoResultListener {
        void onSuccess(String uid, String stbId, String subscriberId, String subscriptionId);

        void onFail(String message, String uid, String stbId, String subscriberId, String subscriptionId);
    }
}
