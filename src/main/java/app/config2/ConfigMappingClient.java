/*
 * Sends JSON-RPC 2.0 requests to the config-mapping master service to read, set or delete the
 * proxy URL mapped to a device, and reports the result as a numeric code. Each public method
 * builds a params object and hands it to doConnect, which posts it on a new thread. The reply
 * becomes DeviceCallback.onProxySelected or onFail. Reads report codes 1 to 5, while sets and
 * deletes report 6 to 10, via proxyUrlToCode or the fixed codes in the retry methods. The retry
 * variants repeat a successful request three more times before reporting.
 */
package app.config2;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.normedex.config.AppConfig;
import com.normedex.lib.utils.Log;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.net2.ApiConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigMappingClient {

    /**
     * Reply handler for doConnect. Both methods run on the request thread, except when the
     * envelope JSON fails, which calls onFail on the caller's thread.
     */
    private interface ResponseListener {
        void onSuccess(String response);
        void onFail(String errorMsg);
    }

    /**
     * onProxySelected carries a code naming the proxy URL that was read or set. onFail carries no
     * detail, because the error text is dropped or only logged.
     */
    public interface DeviceCallback {
        void onProxySelected(int code);
        void onFail();
    }

    /**
     * Exact, case-sensitive match on the four known URLs; anything else maps to 6. For example,
     * the d-proxy URL gives 10. A null URL throws NullPointerException from the string switch.
     */
    private static int proxyUrlToCode(String proxyUrl) {
        switch (proxyUrl) {
            case "https://s-proxy01.svc.streaming.example/cdi/v2/rpc":
                return 8;
            case "https://s-proxy.svc.streaming.example/cdi/v2/rpc":
                return 9;
            case "https://d-proxy.svc.streaming.example/cdi/v2/rpc":
                return 10;
            case "https://proxy.svc.streaming.example/cdi/v2/rpc":
                return 7;
            default:
                return 6;
        }
    }

    // Send POST request
    private static void doConnect(String address, String method, JSONObject params, ResponseListener listener) {

        // The envelope is built on the caller's thread, and its id is always 1234.
        JSONObject request = new JSONObject();
        try {
            request.put("jsonrpc", "2.0");
            request.put("id", 1234);
            request.put("method", method);
            request.put("params", params);
        } catch (JSONException e) {
            Log.c("CMMDHandler", "CMMDHandler doConnect json exception e " + e.getMessage());
            listener.onFail("" + e.getMessage());
            return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(address);
                    // Wrapped for network performance monitoring, and still used as an
                    // HttpURLConnection.
                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");

                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    os.write(request.toString().getBytes(StandardCharsets.UTF_8));
                    os.flush();
                    os.close();

                    int responseCode = conn.getResponseCode();
                    // Only HTTP 200 counts as a reply. A JSON-RPC error inside a 200 body still
                    // goes to onSuccess, so each caller must inspect the body itself.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String result = ApiConnection.readStream(conn.getInputStream());
                        listener.onSuccess(result);
                    } else {
                        listener.onFail( " response code : " + responseCode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a timeout, is reported through onFail with its
                    // message; disconnect then runs in finally.
                    listener.onFail( "" + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        thread.start();
    }

    private static void deleteDeviceInternal(String deviceId, DeviceCallback callback, Boolean flag) {


        JSONObject params = new JSONObject();
        try {
            params.put("device_id", deviceId);
            // tenk is always sent as the number 10000.
            params.put("tenk", 10000);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail();
            return;
        }
        String address = AppConfig.CONFIG_MAPPING_MASTER_URL;
        doConnect(address, "ConfigMappingMaster.DeviceDelete", params, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // With flag false, a successful delete calls neither callback method, so the
                // caller hears only about failures.
                if (flag)
                    callback.onProxySelected(6);
            }

            @Override
            public void onFail(String errorMsg) {
                callback.onFail();
            }
        });

    }

    // deviceGet
    public static void fetchProxyConfig(String deviceId, DeviceCallback callback) {
        // Any exception thrown while building params or starting the request lands in the outer
        // catch and becomes onFail.
        JSONObject params = new JSONObject();
        try {
            params.put("device_id", deviceId);
            params.put("tenk", 10000);

            String url = AppConfig.CONFIG_MAPPING_MASTER_URL;
            doConnect(url, "ConfigMappingMaster.DeviceGet", params, new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A reply without "result" or "config_urls", such as a JSON-RPC error
                        // reply, throws JSONException and ends in onFail.
                        JSONObject result = json.getJSONObject("result");
                        JSONArray urls = result.getJSONArray("config_urls");
                        // An empty list gives code 3, the same code as an unknown or empty first
                        // URL.
                        if (urls.length() == 0) {
                            callback.onProxySelected(3);
                            return;
                        }

                        if (urls.length() <= 0) {
                            return;
                        }

                        String firstUrl = urls.getString(0);
                        if (firstUrl.isEmpty()) {
                            callback.onProxySelected(3);
                            return;
                        }

                        // Matching here is case-insensitive, unlike proxyUrlToCode. Codes 1, 2, 5
                        // and 4 name the same URLs that proxyUrlToCode maps to 8, 9, 10 and 7. For
                        // example, a device mapped to the d-proxy URL reads as 5 here, while
                        // setDeviceProxy reports 10 for that URL.
                        if (firstUrl.equalsIgnoreCase("https://s-proxy01.svc.streaming.example/cdi/v2/rpc")) {
                            callback.onProxySelected(1);
                        } else if (firstUrl.equalsIgnoreCase("https://s-proxy.svc.streaming.example/cdi/v2/rpc")) {
                            callback.onProxySelected(2);
                        } else if (firstUrl.equalsIgnoreCase("https://d-proxy.svc.streaming.example/cdi/v2/rpc")) {
                            callback.onProxySelected(5);
                        } else if (firstUrl.equalsIgnoreCase("https://proxy.svc.streaming.example/cdi/v2/rpc")) {
                            callback.onProxySelected(4);
                        } else {
                            callback.onProxySelected(3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFail();
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    Log.b("CMMDHandler", "CMMDHandler onFail : " + errorMsg);
                    callback.onFail();
                }
            });
        } catch (Exception e) {
            callback.onFail();
        }
    }

    // Delete Device
    public static void deleteDevice(String deviceId, DeviceCallback callback) {
        // Reports code 6 once the server answers with HTTP 200, without checking the body.
        deleteDeviceInternal(deviceId, callback, true);
    }

    // Set config_url
    public static void setDeviceProxy(String device_id, String config_url, DeviceCallback callback) {
        // Sends config_url as the only entry in config_urls.
        JSONObject params = new JSONObject();
        try {
            params.put("device_id", device_id);
            params.put("tenk", 10000);

            JSONArray config_urls = new JSONArray();
            config_urls.put(config_url);
            params.put("config_urls", config_urls);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail();
            return;
        }
        String address = AppConfig.CONFIG_MAPPING_MASTER_URL;
        doConnect(address, "ConfigMappingMaster.DeviceSet", params, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // isNull is true both for a missing "error" key and for an explicit JSON null,
                    // so only a non-null error member counts as failure.
                    if (!new JSONObject(response).isNull("error")) {
                        callback.onFail();
                        return;
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object is taken as success, as before.
                    e.printStackTrace();
                }
                // Reports the code for the URL that was sent, not one read back from the reply.
                callback.onProxySelected(proxyUrlToCode(config_url));
            }

            @Override
            public void onFail(String errorMsg) {
                callback.onFail();
            }
        });
    }

    // 設定 D-Proxy，成功後再遞迴重送三次
    public static void setDefaultProxyWithRetry(String deviceId, DeviceCallback callback) {
        // Sends the same request as setDeviceProxy with the d-proxy URL, but never checks the
        // reply body for an error member. Only the HTTP status and exceptions decide failure.
        JSONObject params = new JSONObject();
        try {
            params.put("device_id", deviceId);
            params.put("tenk", 10000);

            JSONArray config_urls = new JSONArray();
            config_urls.put("https://d-proxy.svc.streaming.example/cdi/v2/rpc");
            params.put("config_urls", config_urls);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail();
            return;
        }

        String url = AppConfig.CONFIG_MAPPING_MASTER_URL;
        doConnect(url, "ConfigMappingMaster.DeviceSet", params, new ResponseListener() {
            // A field of this one listener object. Passing this on each resend keeps one count for
            // the whole chain, and a new call to the method starts again from zero.
            private int retryCount = 0; // per-chain count

            @Override
            public void onSuccess(String response) {
                // Resend recursively
                if (retryCount < 3) {
                    retryCount++;
                    // Each resend starts a new thread from the previous request thread. One
                    // initial send plus three resends makes four requests, and a failure at any of
                    // them ends the chain with onFail.
                    doConnect(url, "ConfigMappingMaster.DeviceSet", params, this);
                } else {
                    // 10 matches proxyUrlToCode for the d-proxy URL, so the caller sees the same
                    // code setDeviceProxy would give.
                    callback.onProxySelected(10);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                callback.onFail();
            }
        });
    }

    // 刪除 Device，成功後再遞迴重送三次
    public static void deleteDeviceWithRetry(String deviceId, DeviceCallback callback) {
        // Same four-request chain as setDefaultProxyWithRetry, using DeviceDelete instead; it
        // reports 6 only after the last delete succeeds.
        JSONObject params = new JSONObject();
        try {
            params.put("device_id", deviceId);
            params.put("tenk", 10000);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail();
            return;
        }

        String url = AppConfig.CONFIG_MAPPING_MASTER_URL;
        doConnect(url, "ConfigMappingMaster.DeviceDelete", params, new ResponseListener() {
            private int retryCount = 0; // per-chain count

            @Override
            public void onSuccess(String response) {
                if (retryCount < 3) {
                    retryCount++;
                    // The same params object goes into each new envelope, so every resend carries
                    // identical content.
                    doConnect(url, "ConfigMappingMaster.DeviceDelete", params, this);
                } else {
                    callback.onProxySelected(6); // 自訂 code，表示重送都成功
                }
            }

            @Override
            public void onFail(String errorMsg) {
                callback.onFail();
            }
        });
    }

    // 設定 S01，成功後再遞迴重送三次
    public static void setS01ProxyWithRetry(String deviceId, DeviceCallback callback) {
        // Same four-request chain for the s-proxy01 URL; the final code 8 equals what
        // proxyUrlToCode gives for that URL.
        JSONObject params = new JSONObject();
        try {
            params.put("device_id", deviceId);
            params.put("tenk", 10000);

            JSONArray config_urls = new JSONArray();
            config_urls.put("https://s-proxy01.svc.streaming.example/cdi/v2/rpc");
            params.put("config_urls", config_urls);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail();
            return;
        }

        String url = AppConfig.CONFIG_MAPPING_MASTER_URL;
        doConnect(url, "ConfigMappingMaster.DeviceSet", params, new ResponseListener() {
            private int retryCount = 0; // per-chain count

            @Override
            public void onSuccess(String response) {
                if (retryCount < 3) {
                    retryCount++;
                    doConnect(url, "ConfigMappingMaster.DeviceSet", params, this);
                } else {
                    callback.onProxySelected(8); // S01
                }
            }

            @Override
            public void onFail(String errorMsg) {
                callback.onFail();
            }
        });
    }

}
