/*
 * Obtains a PUID from a server over JSON-RPC and keeps the latest one in the private "puid_info"
 * preferences under the key "puid". The constructor opens those preferences and captures a
 * user-agent string once. fetchPuid sends the stored PUID with device details, saves whatever the
 * server returns and reports it through PuidCallback, while getLocalPuid reads the stored value
 * without making a request.
 */
package app.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import app.error.ErrorMessages;
import app.error.ServiceError;
import app.net2.ApiConnection;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;
import h6.PuidRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PuidHandler implements PuidProvider {
    private String userAgent = "";
    private final SharedPreferences sharedPreferences;

    public PuidHandler(Context context) {
        this.sharedPreferences = context.getSharedPreferences("puid_info", Context.MODE_PRIVATE);
        userAgent = readUserAgent(context);
    }

    /**
     * Tries the WebView user agent first. If building the WebView throws, it falls back to the
     * http.agent system property, which is null when unset, and to an empty string if that lookup
     * throws.
     */
    private String readUserAgent(Context context) {
        String userAgent = "";
        try {
            userAgent = new WebView(context).getSettings().getUserAgentString();
        } catch (Exception e) {
            try {
                userAgent = System.getProperty("http.agent");
            } catch (Exception ex) {
                userAgent = "";
            }
        }
        return userAgent;
    }

    /**
     * Returns an empty string when preferences are missing, nothing has been saved yet, or the
     * read throws.
     */
    public String getLocalPuid() {
        String puid = "";
        try {
            if (this.sharedPreferences == null) {
                Log.c("PUIDHandler", " getLocalPuid fail, sharedPreferences is null");
                return puid;
            }
            return this.sharedPreferences.getString("puid", "");
        } catch (Exception e) {
            return puid;
        }
    }

    public interface PuidCallback {
        void onFail(String errorCode, String errorMessage);

        void onSuccess(String puid);
    }

    /**
     * Each outcome reaches the callback once: onFail for missing preferences, request-building
     * errors or a bad response, and onSuccess with the server's PUID. With a null callback nothing
     * is sent and the call only logs.
     */
    public void fetchPuid(String url, String deviceId, String deviceCategory, String aaid, String ip, PuidCallback callback) {
        String logMessage;

        if (callback == null) {
            logMessage = " dataCallback is null";
        } else if (this.sharedPreferences == null) {
            callback.onFail("ERR0x0000702", ErrorMessages.dataAccessError);
            logMessage = " sharedPreferences is null";
        } else {
            // The stored PUID, which is empty on first use, is sent along with the device details.
            String puid = this.sharedPreferences.getString("puid", "");
            Log.e("PUIDHandler", "  get puid flow, read local puid = " + puid);
            JSONObject body = new JSONObject();

            try {
                body.put("device_id", deviceId);
                body.put("device_category", deviceCategory);
                body.put("puid", puid);
                body.put("aaid", aaid);
                // The idfa field is always sent empty.
                body.put("idfa", "");
                body.put("ip", ip);
                body.put("user_agent", this.userAgent);

                PuidRequest request = new PuidRequest();
                Log.e("PUIDHandler", " get puid flow, request param " + body);
                ApiConnection.getInstance().sendJsonRpc(url, "PUID", body, request, new DataCallback() {
                    @Override
                    public void Fail(ServiceError serviceError) {
                        callback.onFail(serviceError.getCode(), serviceError.getMessage());
                    }

                    @Override
                    public void Success(DataObject apiResponse) {
                        String puid;

                        // Each invalid response is routed through this callback's own Fail, so the
                        // caller receives its code via onFail: a null response, data of a class
                        // other than PuidRequest, or null data.
                        if (apiResponse == null) {
                            Fail(new ServiceError(PuidHandler.class, 0, ErrorMessages.dataErrorRetry, "ERR0x0000708"));
                        } else if (apiResponse.getDataClass() != PuidRequest.class) {
                            Fail(new ServiceError(PuidHandler.class, 0, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005501"));
                        } else {
                            PuidRequest response = (PuidRequest) apiResponse.getData();
                            if (response == null) {
                                Fail(new ServiceError(PuidHandler.class, 0, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522"));
                            } else {
                                puid = response.puid;

                                try {
                                    // A failed save is only logged. The caller still gets
                                    // onSuccess with the server's value, so getLocalPuid may then
                                    // return an older PUID.
                                    PuidHandler.this.sharedPreferences.edit().putString("puid", puid).apply();
                                    Log.e("PUIDHandler", " get puid flow, response success, save server puid = " + puid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.c("PUIDHandler", " get puid flow, response success, but save server puid (" + puid + ") exception : " + e.getMessage());
                                }
                                callback.onSuccess(response.puid);
                            }
                        }
                    }
                });
                // Returning here skips the final log line, which only the null-callback and
                // null-preferences branches reach.
                return;
            } catch (JSONException e) {
                callback.onFail("ERR0x0005500", "網路異常，請確認網路連線後再試，謝謝！");
                Log.c("PUIDHandler", "PUIDHandler JSONException e :" + e.getMessage());
                e.printStackTrace();
                return;
            } catch (Exception e) {
                callback.onFail("ERR0x0005500", "網路異常，請確認網路連線後再試，謝謝！");
                Log.c("PUIDHandler", "PUIDHandler Exception e :" + e.getMessage());
                e.printStackTrace();
                return;
            }
        }
        Log.c("PUIDHandler", logMessage);
    }
}
