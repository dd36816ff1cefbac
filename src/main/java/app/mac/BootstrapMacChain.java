/*
 * Obtains a device identifier from a remote JSON-RPC bootstrap endpoint and stores it as the
 * "wifi" entry. loadAsync runs postBootstrap on a background thread. postBootstrap takes the next
 * URL from a shuffled pool of three endpoints and posts a ConfigService.GetBootstrapConfig request
 * carrying a fresh random UUID and the software version. It returns the body of a 200 response.
 * The result's DeviceId, service_id and ConfigService URL list go to saveMac; any exception or an
 * empty list posts tryNextChain to the main looper. resolveMac only reads the saved "wifi" value
 * and never delegates to a next element.
 */
package app.mac;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.normedex.lib.utils.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.BuildInfo;
import network.tester.NetworkTester;

class BootstrapMacChain extends MacChain {

    /**
     * nextUrl takes entries from the front of this pool and refills it with a newly shuffled list
     * when it is empty, so successive requests use all three URLs before any repeats.
     */
    private ArrayList urlPool = createUrlList();
    /**
     * Main-looper handler, so the fallback to the next element runs on the main thread instead of
     * the worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BootstrapMacChain() {
        {
            Collections.shuffle(createUrlList());
        }
    }

    private ArrayList createUrlList() {
        ArrayList list = new ArrayList() {
            {
                add("https://proxy01.example/cmp/CMPv1");
                add("https://proxy02.example/cmp/CMPv1");
                add("https://proxy03.example/cmp/CMPv1");
            }
        };

        // Random order means the first endpoint tried can differ from one instance to the next.
        Collections.shuffle(list);
        return list;
    }

    private String postBootstrap() throws IOException, JSONException {
        String cmpURL = nextUrl();

        Log.e("MacChainVendorBootstrap", " cmpURL = " + cmpURL);
        URL url = new URL(cmpURL);
        // The connection is wrapped by Firebase Performance instrumentation; the cast to
        // HttpsURLConnection relies on every pool entry being an https URL.
        HttpsURLConnection conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // Each timeout is 4 seconds, which limits how long the worker thread blocks before an
        // error sends the lookup to the next element.
        conn.setConnectTimeout(4000);
        conn.setReadTimeout(4000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("Accept", "application/json");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        DataOutputStream os = new DataOutputStream(conn.getOutputStream());

        {
            // Each request carries a new uppercased random UUID as IdentifierForVendor, and
            // device_id is sent as JSON null.
            String uuid = UUID.randomUUID().toString().toUpperCase();

            String mSwverFullName = BuildInfo.getSwverFullName();
            Log.e("MacChainVendorBootstrap", " uuid = " + uuid + ", swver = " + mSwverFullName);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("device_id", JSONObject.NULL);
            jsonBody.put("IdentifierForVendor", uuid);
            jsonBody.put("swver", mSwverFullName);

            JSONObject jsonPost = new JSONObject();
            jsonPost.put("jsonrpc", "2.0");
            jsonPost.put("id", 9527);
            jsonPost.put("method", "ConfigService.GetBootstrapConfig");
            jsonPost.put("params", jsonBody);

            Log.e("MacChainVendorBootstrap", " url = " + cmpURL);
            Log.e("MacChainVendorBootstrap", " request params : " + jsonPost);

            // The body is written and the stream closed before getResponseCode, which waits for
            // the server's reply.
            os.write(jsonPost.toString().getBytes());
            os.flush();
            os.close();
        }

        // Any status other than 200 becomes an IOException, which loadAsync catches and turns into
        // a fallback.
        int leng = conn.getResponseCode();
        String err = conn.getResponseMessage();
        if (leng != 200) {
            Log.c("MacChainVendorBootstrap", " resCode : " + leng + ", throw exception, " + err);
            throw new IOException(" " + leng + ", " + err);
        } else {
            InputStream is = conn.getInputStream();

            String responsestr = NetworkTester.readStream(is);

            Log.e("MacChainVendorBootstrap", " get bootstrap api result = " + responsestr);

            return responsestr;
        }
    }

    private String nextUrl() {
        if (urlPool == null || urlPool.isEmpty()) {
            urlPool = createUrlList();
        }

        // Never empty at this point because of the refill above; remove(0) both returns the head
        // entry and drops it from the pool.
        return (String) urlPool.remove(0);
    }

    @Override
    public String resolveMac(String szDevicePath) {
        // The "wifi" key matches the key loadAsync saves under.
        String mac_address = readSavedMac("wifi");

        if (mac_address != null && !mac_address.equals("")) {
            return mac_address;
        } else {
            // Callers receive null here, not the "" that queryNext returns at the end of a chain.
            return null;
        }
    }

    @Override
    void loadAsync() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String json = postBootstrap();
                    JSONObject jsonObj = new JSONObject(json);
                    // The expected shape is
                    // {"result":{"ConfigService":[...],"DeviceId":...,"service_id":...}}; a
                    // missing key throws JSONException and takes the catch path.
                    JSONObject result = jsonObj.getJSONObject("result");
                    JSONArray jsonArray = result.getJSONArray("ConfigService");
                    String mac = result.getString("DeviceId");
                    String serviceId = result.getString("service_id");

                    // getJSONArray never returns null, so only an empty array matters here.
                    if (jsonArray != null && jsonArray.length() != 0) {
                        String[] ConfigServiceURLs = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ConfigServiceURLs[i] = jsonArray.getString(i);
                        }

                        Log.e("MacChainVendorBootstrap", " litvDeviceId = " + mac + ", serviceId = " + serviceId + ", configServiceURLs = " + ConfigServiceURLs);
                        // saveMac calls the chain callback on this worker thread, not on the main
                        // thread.
                        saveMac("wifi", mac, ConfigServiceURLs, serviceId);
                        return;
                    }

                    // An empty URL list is handled the same way as a network or parse failure.
                    throw new Exception("configService is empty");
                } catch (Exception e) {
                    e.printStackTrace();

                    // The fallback is posted so the next element starts on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tryNextChain();
                        }
                    });
                }
            }
        }.start();
    }

}
