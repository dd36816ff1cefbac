/*
 * Singleton HTTP client. It runs each GET, JSON POST, JSON-RPC call and form POST on a new thread
 * and hands the outcome back on the main thread. Worker threads parse a 200 response into the
 * caller's DataObject, then post a message to mainHandler, which calls Success or Fail on the
 * DataCallback. Every failure path builds a ServiceError and goes through reportError or
 * dispatchError. dispatchError may divert an error with the code ERR0x0005500 or ERR0x0005526 to
 * NetworkTester, and the tester's event then becomes the error the callback receives. setup
 * supplies the context, user agent, device id and network type that the tester is initialised
 * with, and all POST variants share the static timeoutMillis.
 */
package app.net2;

import app.logging.LogReporter.TlsSocketFactory;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.MainThreadCallbackObject;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.error.ErrorMessages;
import app.error.ServiceError;
import device.info.DeviceInfoProvider.Callback;
import device.info.DeviceInfoProvider.DeviceType;
import network.tester.NetworkTester;

/**
 * The constructor is private, so getInstance is the way to obtain an instance. The fields stored
 * by setup and the handler are therefore shared by every caller that uses it.
 */
public class ApiConnection {

    /**
     * Created on the first getInstance call and not replaced afterwards.
     */
    private static ApiConnection instance = null;
    /**
     * Context, user agent, device id and network type are stored by setup and read only by
     * checkInternet, which passes them to NetworkTester.init. Before setup they are null and
     * networkType is unknown.
     */
    private Context context;
    private String userAgent;
    private String deviceId;
    /**
     * Global switch for the network test. dispatchError diverts an error to checkInternet only
     * when this field and its own argument of the same name are both true, so setting this to
     * false sends every error straight to the callback.
     */
    private boolean checkInternetEnabled = true;
    private DeviceType networkType = DeviceType.unknown;
    /**
     * Bound to the main looper, so Success and Fail run on the UI thread whichever worker thread
     * posted the message. The message's obj must be a MainThreadCallbackObject, or the cast throws
     * on the main thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // What 0 carries a result and what 1 carries an error; any other value is ignored
            // after the base handling.
            switch (msg.what) {
                case 0:
                    MainThreadCallbackObject callbackObject = (MainThreadCallbackObject) msg.obj;
                    DataCallback dataCallback = callbackObject.callback;

                    // A null callback drops the result silently. doHttpGet rejects a null callback
                    // up front and the JSON POST methods return early, but doFormPostAsync and
                    // direct callers of the dispatch methods can still post one.
                    if (dataCallback != null) {
                        dataCallback.Success(callbackObject.dataObject);
                    }
                    break;

                case 1:
                    MainThreadCallbackObject errorCallbackObject = (MainThreadCallbackObject) msg.obj;
                    DataCallback errorCallback = errorCallbackObject.callback;

                    // Same null guard for failures. The error passed on may itself be null if
                    // dispatchError was given null.
                    if (errorCallback != null) {
                        errorCallback.Fail(errorCallbackObject.error);
                    }

                    break;
            }
        }
    };

    /**
     * Connect and read timeout in milliseconds for every POST method. It is public and static, so
     * changing it affects all later requests from any caller. doHttpGet does not read it and uses
     * a fixed 2000 ms instead.
     */
    public static int timeoutMillis = 10000;

    private ApiConnection() {
    }

    // Joins the map into "key=value&key=value" form data, each value URL-encoded as UTF-8
    public static String buildQueryString(HashMap parameters) throws UnsupportedEncodingException {
        // An empty map leaves the builder empty, and the length check below returns that empty
        // string unchanged. Keys go in as their text with no encoding. Each value must be a String
        // or null: a null value becomes the text "null", and any other type fails the cast with
        // ClassCastException.
        StringBuilder result = new StringBuilder();

        for (Object key : parameters.keySet()) {
            result.append(key + "");
            result.append("=");
            result.append(URLEncoder.encode((String) parameters.get(key) + "", "UTF-8"));
            result.append("&");
        }

        String resultString = result.toString();
        // Drops the "&" added after the last pair. Example: {"q": "a b"} builds "q=a+b&" and
        // returns "q=a+b". With several pairs the order follows HashMap iteration, not insertion.
        return resultString.length() > 1 ? resultString.substring(0, resultString.length() - 1) : resultString;
    }

    // Runs the network tester and reports its result as the error
    private void checkInternet(final DataCallback callback) {
        // The tester is reinitialised with the values from setup on every call. The listener below
        // turns its result into the error delivered for the original request.
        NetworkTester.getInstance().init(context, userAgent, deviceId, networkType, new Callback() {
            @Override
            public void onText(String message) {
                // Text messages from the tester are only logged; they never reach the
                // DataCallback.
                Log.e("CccUrlConnection", "InternetTester: " + message);
            }

            @Override
            public void onEvent(int divider, String message, String errorCode) {
                ServiceError error;

                if (divider == 0) {
                    error = new ServiceError(ApiConnection.class, 2, errorCode, message);
                } else {
                    error = new ServiceError(ApiConnection.class, 2, errorCode, message);
                }

                // The tester's result goes through reportError, so it reaches the main thread as a
                // Fail on the same callback the original request was given.
                reportError(error, callback);
            }
        });
        // startTest runs after init, so the tester already holds the context and listener when it
        // begins.
        NetworkTester.getInstance().startTest();
    }

    /**
     * Creates the instance on first use; later calls return the same object, so setup only needs
     * to run once on it.
     */
    public static ApiConnection getInstance() {

        if (instance == null) {
            instance = new ApiConnection();
        }

        return instance;
    }

    public static boolean isValidUrl(String url) {
        boolean result = false;
        URI uri = null;
        try {
            // A string with characters illegal in a URI, such as an unencoded space, throws
            // URISyntaxException, and null throws NullPointerException. Both land in this catch
            // and give false.
            uri = new URI(url);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }

        if (uri.getHost() == null) {
            return false;
        } else {
            result = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
            return result;
        }
    }

    /**
     * Reads the stream to its end and joins the lines with no separator, so "{\n\"a\":1\n}" comes
     * back as "{\"a\":1}". Bytes are decoded with the platform default charset, and the result is
     * never null, only possibly empty.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));
        StringBuilder stringBuilder = new StringBuilder();

        String input;
        while ((input = bufferedReader.readLine()) != null) {
            stringBuilder.append(input);
        }

        // Closing the reader also closes the wrapped stream handed in by the caller.
        bufferedReader.close();
        return stringBuilder.toString();
    }

    /**
     * Routes an error with the network test allowed for this call, so whether the test runs then
     * depends only on the field and the error code.
     */
    public void reportError(ServiceError error, DataCallback callback) {
        dispatchError(error, callback, true);
    }

    /**
     * The checkInternetEnabled parameter shadows the field of the same name, and both must be true
     * for the diversion. doHttpGet always passes false, so its errors always reach the callback
     * directly.
     */
    public void dispatchError(ServiceError serviceError, DataCallback callback, boolean checkInternetEnabled) {
        Log.e("CccUrlConnection", "callbackError IS_ENABLE_CHECK_INTERNET_ISSUE= " + this.checkInternetEnabled + ", checkInternet= " + checkInternetEnabled);
        // Network and protocol errors trigger an internet check instead of an immediate failure callback
        if (this.checkInternetEnabled && checkInternetEnabled && serviceError != null && (serviceError.getCode().equalsIgnoreCase("ERR0x0005500") || serviceError.getCode().equalsIgnoreCase("ERR0x0005526"))) {
            Log.e("CccUrlConnection", "will checkInternetIssue error=" + serviceError);
            // In this branch the original error is not posted; the callback receives only what the
            // tester reports through onEvent.
            this.checkInternet(callback);
        } else {
            // Message.obtain takes a pooled message targeted at mainHandler, and what 1 selects
            // the Fail branch there. The callback object carries both the callback and the error
            // across threads.
            Message message = Message.obtain(this.mainHandler, 1);
            MainThreadCallbackObject callbackObject = new MainThreadCallbackObject();
            callbackObject.callback = callback;
            callbackObject.error = serviceError;
            message.obj = callbackObject;
            message.sendToTarget();
        }
    }

    /**
     * Posts a what-0 message so Success runs on the main thread with the already filled
     * DataObject. Callers must finish writing into dataObject before this call.
     */
    public void dispatchSuccess(DataObject dataObject, DataCallback dataCallback) {
        Message message = Message.obtain(this.mainHandler, 0);
        MainThreadCallbackObject callbackObject = new MainThreadCallbackObject();
        callbackObject.callback = dataCallback;
        callbackObject.dataObject = dataObject;
        message.obj = callbackObject;
        message.sendToTarget();
    }

    /**
     * Convenience form that always passes false for useSecure.
     */
    public void sendJsonRpc(String urlString, String methodString, JSONObject jsonParams, DataObject dataObject, DataCallback dataCallback) {
        this.sendJsonRpcRequest(urlString, methodString, jsonParams, false, dataObject, dataCallback);
    }

    /**
     * Wraps the method and params in a JSON-RPC 2.0 envelope with the fixed id 9527 and sends it
     * through doHttpsPostJsonWithRetry, so the one-time SSL retry applies. Example: method "list"
     * with params {"p":1} sends {"jsonrpc":"2.0","id":9527,"method":"list","params":{"p":1}}.
     */
    public void sendJsonRpcRequest(String urlString, String methodString, JSONObject jsonParams, boolean useSecure, DataObject dataObject, DataCallback dataCallback) {
        JSONObject all = new JSONObject();

        try {
            all.put("jsonrpc", "2.0");
            all.put("id", 9527);
            all.put("method", methodString);
            all.put("params", jsonParams);
            this.doHttpsPostJsonWithRetry(urlString, all, useSecure, dataObject, dataCallback);
        } catch (JSONException e) {
            // If building the envelope throws, no request is sent, and ERR0x0005501 goes through
            // reportError to the callback.
            Log.c("CccUrlConnection", "CccUrlConnection doConnect json exception e " + e.getMessage());
            ServiceError error = new ServiceError(CccDataHandler.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005501");
            this.reportError(error, dataCallback);
            e.printStackTrace();
        }

    }

    /**
     * Public entry point that hands the same arguments to doFormPostAsync.
     */
    public void doFormPost(String urlString, HashMap header, HashMap formParam, DataObject dataObject, DataCallback dataCallback) {
        this.doFormPostAsync(urlString, header, formParam, dataObject, dataCallback);
    }

    /**
     * Validates its arguments on the calling thread, then performs an HTTPS GET on a new thread.
     * The userAgent parameter shadows the field set by setup, and only this parameter is used for
     * the request.
     */
    public void doHttpGet(String apiURL, String userAgent, DataObject dataObject, DataCallback dataCallback) {
        Log.c("CccUrlConnection", "CccUrlConnection doHttpGet apiURL : " + apiURL);
        // A null callback is the one case that throws instead of reporting, since there is nothing
        // to report to.
        if (dataCallback == null) {
            Log.c("CccUrlConnection", "CccUrlConnection doHttpGet () dataCallback is Null");
            throw new IllegalArgumentException(" callback is null");
        } else {
            // The checks run in order: callback, then dataObject, then URL. Each reported failure
            // uses ERR0x0000702 and passes false, so no network test starts.
            if (dataObject == null) {
                Log.c("CccUrlConnection", "CccUrlConnection doHttpGet () dataObject is Null");
                this.dispatchError(
                        new ServiceError(ApiConnection.class, 0, ErrorMessages.dataAccessError, "ERR0x0000702"), dataCallback, false);
            } else {
                // Only a null or empty URL is rejected here; any other malformed URL is detected
                // on the worker thread.
                if (apiURL == null || apiURL.equals("")) {
                    Log.c("CccUrlConnection", "CccUrlConnection doHttpGet () apiURL is Null");
                    this.dispatchError(new ServiceError(ApiConnection.class, 0, ErrorMessages.dataAccessError, "ERR0x0000702"), dataCallback, false);
                    return;
                }

                (new Thread() {
                    public void run() {
                        try {
                            long startTime = System.currentTimeMillis();
                            Log.b("CccUrlConnection", "CccUrlConnection doHttpGet start .... currentTimeMills : " + startTime);
                            URL url = new URL(apiURL);
                            // The cast requires an https URL. An http URL opens a plain
                            // HttpURLConnection, so the cast throws ClassCastException, and the
                            // generic catch below reports ERR0x0005519.
                            HttpsURLConnection connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                            // The connection's default SSL socket factory is wrapped in
                            // TlsSocketFactory, and the wrapper is installed before the request is
                            // sent.
                            connection.setSSLSocketFactory(new TlsSocketFactory(connection.getSSLSocketFactory()));
                            connection.setRequestMethod("GET");
                            // These fixed 2000 ms timeouts make GET give up much sooner than the
                            // POST methods, which use timeoutMillis.
                            connection.setConnectTimeout(2000);
                            connection.setReadTimeout(2000);
                            // The header is sent only for a non-empty user agent; doHttpGetDefault
                            // passes null and so sends none.
                            if (userAgent != null && !userAgent.equals("")) {
                                connection.setRequestProperty("User-agent", userAgent);
                            }

                            // getResponseCode performs the request. A connect or read timeout
                            // surfaces here as an IOException and is reported as ERR0x0005500.
                            int responseCode = connection.getResponseCode();
                            long endTime = System.currentTimeMillis();
                            Log.b("CccUrlConnection", "CccUrlConnection doHttpGet responseCode = " + responseCode + ", totalTimeMills : " + (endTime - startTime));
                            ServiceError error;
                            ApiConnection target;
                            DataCallback callback;
                            // A 200 body is read with readStream and parsed into dataObject on
                            // this worker thread. Only then is it posted as a success, so Success
                            // sees the parsed state.
                            if (responseCode == 200) {
                                String responseString = ApiConnection.readStream(connection.getInputStream());
                                dataObject.parseJson(responseString);
                                Message message = Message.obtain(mainHandler, 0);
                                MainThreadCallbackObject callbackObject = new MainThreadCallbackObject();
                                callbackObject.callback = dataCallback;
                                callbackObject.dataObject = dataObject;
                                message.obj = callbackObject;
                                message.sendToTarget();
                            } else if (responseCode == 408) {
                                // A 408 gets its own code, ERR0x0005502, with kind 0.
                                error = new ServiceError(ApiConnection.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005502", "" + responseCode);
                                target = ApiConnection.this;
                                callback = dataCallback;
                                target.dispatchError(error, callback, false);
                            } else {
                                // Any status other than 200 and 408 is reported as kind 2 with the
                                // status number folded into the error. This includes other 2xx
                                // codes such as 204.
                                error = new ServiceError(ApiConnection.class, 2, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "HttpResponseCode : " + responseCode);
                                target = ApiConnection.this;
                                callback = dataCallback;
                                target.dispatchError(error, callback, false);
                            }
                            connection.disconnect();
                        } catch (IOException e) {
                            // Network failures, including timeouts, map to ERR0x0005500 here.
                            // Because false is passed, the network test never runs for GET.
                            e.printStackTrace();
                            Log.b("CccUrlConnection", "CccUrlConnection doHttpGet IOException " + e.getMessage());
                            ServiceError error = new ServiceError(ApiConnection.class, 2, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500");
                            ApiConnection.this.dispatchError(error, dataCallback, false);
                        } catch (JSONException e) {
                            // The only call inside this try that can throw JSONException is
                            // dataObject.parseJson on a 200 body.
                            Log.b("CccUrlConnection", "CccUrlConnection doHttpGet JSONException " + e.getMessage());
                            ServiceError error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005501");
                            ApiConnection.this.dispatchError(error, dataCallback, false);
                        } catch (Exception e) {
                            // Catches everything else as ERR0x0005519. That includes the
                            // ClassCastException for a non-https URL and runtime errors from
                            // parseJson.
                            e.printStackTrace();
                            Log.b("CccUrlConnection", "CccUrlConnection doHttpGet Exception " + e.getMessage());
                            ServiceError error = new ServiceError(ApiConnection.class, 2, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005519");
                            ApiConnection.this.dispatchError(error, dataCallback, false);
                        }

                    }
                }).start();
            }

        }
    }

    /**
     * Same GET without a User-agent header.
     */
    public void doHttpGetDefault(String apiURL, DataObject dataObject, DataCallback dataCallback) {
        this.doHttpGet(apiURL, (String) null, dataObject, dataCallback);
    }

    /**
     * Posts body as UTF-8 JSON on a new thread through a plain HttpURLConnection, so both http and
     * https URLs work and no TlsSocketFactory is installed. A null callback returns at once
     * without sending anything.
     */
    public void doHttpPostJson(final String apiURL, final JSONObject body, final DataObject dataObject, final DataCallback dataCallback) {
        if (dataCallback == null) {
            return;
        }

        (new Thread() {
            public void run() {
                try {
                    // A null body throws NullPointerException here. None of the catch clauses
                    // below handle it, so the thread ends without calling the callback.
                    Log.e("CccUrlConnection", "CccUrlConnection api_url : " + apiURL + ", " + body.toString());
                    URL url = new URL(apiURL);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(ApiConnection.timeoutMillis);
                    connection.setReadTimeout(ApiConnection.timeoutMillis);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    // Content-Type and Accept are fixed here; this variant takes no extra headers.
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setRequestProperty("Accept", "application/json");
                    OutputStream outputStream = connection.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    // The body is encoded explicitly as UTF-8 to match the declared charset.
                    // Closing the stream completes the request body before getResponseCode waits
                    // for the reply.
                    dataOutputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    dataOutputStream.flush();
                    dataOutputStream.close();
                    int responseCode = connection.getResponseCode();
                    ServiceError error;
                    ApiConnection target;
                    DataCallback callback;
                    if (responseCode == 200) {
                        String responseString = ApiConnection.readStream(connection.getInputStream());
                        // A 200 with an empty body skips parsing and falls through to the
                        // ERR0x0005522 report after this block.
                        if (responseString != null && !responseString.equals("")) {
                            try {
                                // parseJson fills the caller's object in place on this worker
                                // thread, and success is posted only if it returns normally.
                                dataObject.parseJson(responseString);
                                ApiConnection.this.dispatchSuccess(dataObject, dataCallback);
                            } catch (JSONException e) {
                                e.printStackTrace();

                                // The server may answer with a JSON-RPC error object instead of a result
                                try {
                                    // If the body has no "error" object, or that object lacks a
                                    // code or message, these calls throw and the inner catch
                                    // reports ERR0x0005501.
                                    JSONObject errorObject = (new JSONObject(responseString)).getJSONObject("error");
                                    String code = errorObject.getString("code");
                                    String message = errorObject.getString("message");
                                    // getString also accepts a numeric code and returns its text.
                                    // Example: {"error":{"code":-32601,"message":"Method not
                                    // found"}} for method "list" reports code "-32601" with the
                                    // message "list:\nMethod not found".
                                    String errorMessage = body.optString("method") + ":\n" + message;
                                    ServiceError serverError = new ServiceError(ApiConnection.class, 1, errorMessage, code + "", responseCode + "");
                                    target = ApiConnection.this;
                                    callback = dataCallback;
                                    target.reportError(serverError, callback);
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                    error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005501", responseCode + "");
                                    target = ApiConnection.this;
                                    callback = dataCallback;
                                    target.reportError(error, callback);
                                }
                            } catch (NullPointerException e) {
                                // A null dataObject makes the parseJson call throw
                                // NullPointerException, and that is reported as ERR0x0005509.
                                ServiceError parseError = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005509", responseCode + "");
                                ApiConnection.this.reportError(parseError, dataCallback);
                                e.printStackTrace();
                            } catch (DataEmptyException e) {
                                // A DataEmptyException from parseJson gets ERR0x0005522, the same
                                // code as an empty body.
                                error = new ServiceError(ApiConnection.class, 1, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005522", responseCode + "");
                                ApiConnection.this.reportError(error, dataCallback);
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005501", responseCode + "");
                                ApiConnection.this.reportError(error, dataCallback);
                                e.printStackTrace();
                            } catch (Exception e) {
                                // Any other exception from parsing or from dispatchSuccess ends up
                                // here as ERR0x0005509. Exceptions inside the Success callback
                                // itself are not caught, because it runs later on the main thread.
                                error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005509", responseCode + "");
                                ApiConnection.this.reportError(error, dataCallback);
                                e.printStackTrace();
                            }
                            // The early return keeps the empty-body report below from also firing
                            // after a handled response.
                            connection.disconnect();
                            return;
                        }

                        // Reached only for a 200 with an empty body.
                        Log.b("CccUrlConnection", "CccUrlConnection FAIL responseString : " + responseString);
                        error = new ServiceError(ApiConnection.class, 1, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005522", responseCode + "");
                        ApiConnection.this.reportError(error, dataCallback);
                    } else if (responseCode == 408) {
                        error = new ServiceError(ApiConnection.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005502", responseCode + "");
                        target = ApiConnection.this;
                        callback = dataCallback;
                        target.reportError(error, callback);
                    } else {
                        // Every status other than 200 and 408 uses ERR0x0005500, one of the two
                        // codes dispatchError diverts. reportError therefore sends, for example, a
                        // 500 to the network test, and the callback gets the tester's result.
                        error = new ServiceError(ApiConnection.class, 1, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500", responseCode + "");
                        target = ApiConnection.this;
                        callback = dataCallback;
                        target.reportError(error, callback);
                    }
                    connection.disconnect();
                } catch (UnsupportedEncodingException e) {
                    // UnsupportedEncodingException and SSLException are subclasses of IOException,
                    // so they must be caught before it; otherwise the compiler rejects the later
                    // clauses as unreachable.
                    ServiceError error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005507");
                    ApiConnection.this.reportError(error, dataCallback);
                    e.printStackTrace();
                } catch (SSLException e) {
                    // TLS failures map to ERR0x0005526, which reportError also diverts to the
                    // network test. This variant does not retry.
                    ServiceError error = new ServiceError(ApiConnection.class, 2, "通訊協定異常，請重新再試一次", "ERR0x0005526");
                    ApiConnection.this.reportError(error, dataCallback);
                    e.printStackTrace();
                } catch (IOException e) {
                    ServiceError error = new ServiceError(ApiConnection.class, 2, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500");
                    ApiConnection.this.reportError(error, dataCallback);
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    // OutOfMemoryError is an Error, not an Exception, and this is the only clause
                    // in this method that catches one. It reports ERR0x0005523.
                    e.printStackTrace();
                    ServiceError error = new ServiceError(ApiConnection.class, 0, "記憶體不足", "ERR0x0005523");
                    ApiConnection.this.reportError(error, dataCallback);
                }

            }
        }).start();
    }

    /**
     * Follows the same flow as doHttpPostJson, but over HTTPS with TlsSocketFactory and optional
     * extra headers. An http URL fails the cast with a ClassCastException that none of the catches
     * handle.
     */
    public void doHttpsPostJson(final String apiURL, final JSONObject body, final DataObject dataObject, final HashMap header, final DataCallback dataCallback) {
        if (dataCallback == null) {
            return;
        }

        (new Thread() {
            public void run() {
                try {
                    Log.e("CccUrlConnection", "CccUrlConnection api_url : " + apiURL + ", " + body.toString());
                    URL url = new URL(apiURL);
                    HttpsURLConnection connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestMethod("POST");
                    // The socket factory is replaced before getOutputStream opens the connection;
                    // it only takes effect if set before that point.
                    connection.setSSLSocketFactory(new TlsSocketFactory(connection.getSSLSocketFactory()));
                    connection.setConnectTimeout(ApiConnection.timeoutMillis);
                    connection.setReadTimeout(ApiConnection.timeoutMillis);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setRequestProperty("Accept", "application/json");
                    // Extra headers are applied after the defaults, so a key equal to Content-Type
                    // or Accept replaces the JSON value. Keys and values must be Strings, or the
                    // cast throws a ClassCastException that is not caught.
                    if (header != null) {
                        Iterator iterator = header.keySet().iterator();

                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            connection.setRequestProperty(key, (String) header.get(key));
                        }
                    }

                    OutputStream outputStream = connection.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    dataOutputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    dataOutputStream.flush();
                    dataOutputStream.close();
                    int responseCode = connection.getResponseCode();
                    ServiceError error;
                    ApiConnection target;
                    DataCallback callback;
                    // From here the response handling matches doHttpPostJson, except that the
                    // empty-body case is an else branch instead of an early return.
                    if (responseCode == 200) {
                        String responseString = ApiConnection.readStream(connection.getInputStream());
                        if (responseString != null && !responseString.equals("")) {
                            try {
                                dataObject.parseJson(responseString);
                                ApiConnection.this.dispatchSuccess(dataObject, dataCallback);
                            } catch (JSONException e) {
                                e.printStackTrace();

                                // The server may answer with a JSON-RPC error object instead of a result
                                try {
                                    JSONObject errorObject = (new JSONObject(responseString)).getJSONObject("error");
                                    String code = errorObject.getString("code");
                                    String message = errorObject.getString("message");
                                    String errorMessage = body.optString("method") + ":\n" + message;
                                    ServiceError serverError = new ServiceError(ApiConnection.class, 1, errorMessage, code + "", responseCode + "");
                                    target = ApiConnection.this;
                                    callback = dataCallback;
                                    target.reportError(serverError, callback);
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                    error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005501", responseCode + "");
                                    target = ApiConnection.this;
                                    callback = dataCallback;
                                    target.reportError(error, callback);
                                }
                            } catch (NullPointerException e) {
                                ServiceError parseError = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005509", responseCode + "");
                                ApiConnection.this.reportError(parseError, dataCallback);
                                e.printStackTrace();
                            } catch (DataEmptyException e) {
                                error = new ServiceError(ApiConnection.class, 1, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005522", responseCode + "");
                                ApiConnection.this.reportError(error, dataCallback);
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005501", responseCode + "");
                                ApiConnection.this.reportError(error, dataCallback);
                                e.printStackTrace();
                            } catch (Exception e) {
                                error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005509", responseCode + "");
                                ApiConnection.this.reportError(error, dataCallback);
                                e.printStackTrace();
                            }
                        } else {
                            Log.b("CccUrlConnection", "CccUrlConnection FAIL responseString : " + responseString);
                            error = new ServiceError(ApiConnection.class, 1, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005522", responseCode + "");
                            target = ApiConnection.this;
                            callback = dataCallback;
                            target.reportError(error, callback);
                        }
                    } else if (responseCode == 408) {
                        error = new ServiceError(ApiConnection.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005502", responseCode + "");
                        target = ApiConnection.this;
                        callback = dataCallback;
                        target.reportError(error, callback);
                    } else {
                        error = new ServiceError(ApiConnection.class, 1, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500", responseCode + "");
                        target = ApiConnection.this;
                        callback = dataCallback;
                        target.reportError(error, callback);
                    }
                    connection.disconnect();
                } catch (UnsupportedEncodingException e) {
                    ServiceError error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005507");
                    ApiConnection.this.reportError(error, dataCallback);
                    e.printStackTrace();
                } catch (SSLException e) {
                    // Unlike doHttpsPostJsonWithRetry, an SSL failure here is reported at once as
                    // ERR0x0005526 and then diverted to the network test.
                    ServiceError error = new ServiceError(ApiConnection.class, 2, "通訊協定異常，請重新再試一次", "ERR0x0005526");
                    ApiConnection.this.reportError(error, dataCallback);
                    e.printStackTrace();
                } catch (IOException e) {
                    ServiceError error = new ServiceError(ApiConnection.class, 2, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500");
                    ApiConnection.this.reportError(error, dataCallback);
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ServiceError error = new ServiceError(ApiConnection.class, 0, "記憶體不足", "ERR0x0005523");
                    ApiConnection.this.reportError(error, dataCallback);
                }

            }
        }).start();
    }

    /**
     * Posts URL-encoded form data on a new thread. There is no null-callback guard, so with a null
     * callback the request is still sent and mainHandler drops the outcome.
     */
    protected void doFormPostAsync(final String apiURL, final HashMap header, final HashMap formParam, final DataObject dataObject, final DataCallback dataCallback) {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(apiURL);
                    // Uses HttpURLConnection without the TLS wrapper, so both http and https URLs
                    // are accepted.
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setConnectTimeout(ApiConnection.timeoutMillis);
                    connection.setReadTimeout(ApiConnection.timeoutMillis);
                    // When a header map is given, Content-Type is not set here at all, and the
                    // caller must include it if the server needs the form type. Only a null header
                    // map gets application/x-www-form-urlencoded.
                    if (header != null) {
                        Iterator iterator = header.keySet().iterator();

                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            connection.setRequestProperty(key, (String) header.get(key));
                        }
                    } else {
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    }

                    connection.connect();
                    // connect() opens the connection explicitly, so every request property must
                    // already be set by now. The form text written next is turned into bytes by
                    // getBytes() with the platform default charset; the encoded values are plain
                    // ASCII, but keys are not encoded.
                    DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                    // Form values are written as buildQueryString returns them, URL-encoded. A
                    // null formParam throws NullPointerException here, which is reported as
                    // ERR0x0005509.
                    dataOutputStream.write(ApiConnection.buildQueryString(formParam).getBytes());
                    dataOutputStream.flush();
                    dataOutputStream.close();
                    int responseCode = connection.getResponseCode();
                    StringBuilder responseBuilder = new StringBuilder();
                    ServiceError error;
                    ApiConnection target;
                    DataCallback callback;
                    // Unlike readStream, this reader decodes as UTF-8 and keeps a "\n" after every
                    // line, so the text passed to parseJson ends with a newline.
                    if (responseCode == 200) {
                        InputStream inputStream = connection.getInputStream();
                        String line;
                        if (inputStream != null) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

                            while ((line = reader.readLine()) != null) {
                                responseBuilder.append(line + "\n");
                            }

                            reader.close();
                        }

                        // There is no empty-body check in this method. An empty 200 body reaches
                        // parseJson as an empty string, and any exception it throws is mapped by
                        // the catches below.
                        dataObject.parseJson(responseBuilder.toString());
                        Message message = Message.obtain(mainHandler, 0);
                        MainThreadCallbackObject callbackObject = new MainThreadCallbackObject();
                        callbackObject.callback = dataCallback;
                        callbackObject.dataObject = dataObject;
                        message.obj = callbackObject;
                        message.sendToTarget();
                    } else if (responseCode == 400) {
                        // A 400 reply body is read from the error stream. ERR0x0005500 is then
                        // dispatched with true, which diverts it to the network test when the
                        // field is enabled.
                        InputStream errorStream = connection.getErrorStream();
                        String line;
                        if (errorStream != null) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, StandardCharsets.UTF_8));

                            while ((line = reader.readLine()) != null) {
                                responseBuilder.append(line + "\n");
                            }

                            reader.close();
                        } else {
                            Log.e("getHashMapFormData", "getHashMapFormData getInputStream == null");
                        }

                        error = new ServiceError(ApiConnection.class, 2, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500", "" + responseCode);
                        target = ApiConnection.this;
                        callback = dataCallback;
                        target.dispatchError(error, callback, true);
                    } else {
                        // Other statuses get ERR0x0005519. That code is not one of the diverted
                        // ones, so the callback receives it directly even though true is passed.
                        Log.e("getHashMapFormData", "getHashMapFormData  resposeCode = " + responseCode);
                        error = new ServiceError(ApiConnection.class, 1, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005519", "" + responseCode);
                        target = ApiConnection.this;
                        callback = dataCallback;
                        target.dispatchError(error, callback, true);
                    }
                    connection.disconnect();
                } catch (NumberFormatException e) {
                    // NullPointerException covers a null formParam or dataObject. The IOException
                    // subtypes below must stay ahead of the IOException clause, or the compiler
                    // rejects them as unreachable.
                    ServiceError error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005509");
                    ApiConnection.this.reportError(error, dataCallback);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    ServiceError error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005509");
                    ApiConnection.this.reportError(error, dataCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ServiceError error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005501");
                    ApiConnection.this.reportError(error, dataCallback);
                } catch (DataEmptyException e) {
                    e.printStackTrace();
                    ServiceError error = new ServiceError(ApiConnection.class, 1, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005522");
                    ApiConnection.this.reportError(error, dataCallback);
                } catch (ProtocolException e) {
                    // A ProtocolException raised by the connection maps to ERR0x0005508 rather
                    // than the generic network code.
                    e.printStackTrace();
                    ServiceError error = new ServiceError(ApiConnection.class, 1, "認證錯誤，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005508");
                    ApiConnection.this.reportError(error, dataCallback);
                } catch (MalformedURLException e) {
                    // new URL throws MalformedURLException for an unparsable address or unknown
                    // protocol. It is reported as ERR0x0005512, which is not diverted to the
                    // network test.
                    e.printStackTrace();
                    ServiceError error = new ServiceError(ApiConnection.class, 1, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005512");
                    ApiConnection.this.reportError(error, dataCallback);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    ServiceError error = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005507");
                    ApiConnection.this.reportError(error, dataCallback);
                } catch (IOException e) {
                    e.printStackTrace();
                    ServiceError error = new ServiceError(ApiConnection.class, 2, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500");
                    ApiConnection.this.reportError(error, dataCallback);
                } catch (Exception e) {
                    // Exception can come before OutOfMemoryError because an Error is not an
                    // Exception. This clause also takes the ClassCastException from non-String
                    // header or form values.
                    e.printStackTrace();
                    ServiceError error = new ServiceError(ApiConnection.class, 1, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005519");
                    ApiConnection.this.reportError(error, dataCallback);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ServiceError error = new ServiceError(ApiConnection.class, 0, "記憶體不足", "ERR0x0005523");
                    ApiConnection.this.reportError(error, dataCallback);
                }

            }
        })).start();
    }

    /**
     * Called by sendJsonRpcRequest. It sends the same request as doHttpsPostJson without extra
     * headers, and a null callback returns before any thread starts.
     */
    protected void doHttpsPostJsonWithRetry(final String apiURL, final JSONObject body, final boolean useSecure, final DataObject dataObject, final DataCallback dataCallback) {
        if (dataCallback == null) {
            return;
        }

        (new Thread() {
            public void run() {
                try {
                    Log.e("CccUrlConnection", "CccUrlConnection api_url : " + apiURL + ", " + body.toString());
                    URL url = new URL(apiURL);
                    // An http URL fails this cast with a ClassCastException that none of the
                    // catches below handle.
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpsURLConnection.setSSLSocketFactory(new TlsSocketFactory(httpsURLConnection.getSSLSocketFactory()));
                    httpsURLConnection.setRequestMethod("POST");
                    httpsURLConnection.setConnectTimeout(ApiConnection.timeoutMillis);
                    httpsURLConnection.setReadTimeout(ApiConnection.timeoutMillis);
                    httpsURLConnection.setDoInput(true);
                    httpsURLConnection.setDoOutput(true);
                    httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    httpsURLConnection.setRequestProperty("Accept", "application/json");
                    OutputStream outputStream = httpsURLConnection.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    dataOutputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    dataOutputStream.flush();
                    dataOutputStream.close();
                    int responseCode = httpsURLConnection.getResponseCode();
                    ServiceError serviceError;
                    ApiConnection target;
                    DataCallback callback;
                    if (responseCode == 200) {
                        String responseString = ApiConnection.readStream(httpsURLConnection.getInputStream());
                        // The 200 handling below matches doHttpsPostJson: a parsed success, a
                        // JSON-RPC error object, or a mapped parse error.
                        if (responseString != null && !responseString.equals("")) {
                            try {
                                dataObject.parseJson(responseString);
                                ApiConnection.this.dispatchSuccess(dataObject, dataCallback);
                            } catch (JSONException ex) {
                                ex.printStackTrace();

                                // The server may answer with a JSON-RPC error object instead of a result
                                try {
                                    JSONObject value = (new JSONObject(responseString)).getJSONObject("error");
                                    String codeStr = value.getString("code");
                                    String messageStr = value.getString("message");
                                    String errorStr = body.optString("method") + ":\n" + messageStr;
                                    ServiceError rpcError = new ServiceError(ApiConnection.class, 1, errorStr, codeStr + "", responseCode + "");
                                    target = ApiConnection.this;
                                    callback = dataCallback;
                                    target.reportError(rpcError, callback);
                                } catch (JSONException ex2) {
                                    ex2.printStackTrace();
                                    serviceError = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005501", responseCode + "");
                                    target = ApiConnection.this;
                                    callback = dataCallback;
                                    target.reportError(serviceError, callback);
                                }
                            } catch (NullPointerException ex) {
                                ApiConnection.this.reportError(new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005509", responseCode + ""), dataCallback);
                                ex.printStackTrace();
                            } catch (DataEmptyException ex) {
                                serviceError = new ServiceError(ApiConnection.class, 1, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005522", responseCode + "");
                                ApiConnection.this.reportError(serviceError, dataCallback);
                                ex.printStackTrace();
                            } catch (IllegalStateException ex) {
                                serviceError = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005501", responseCode + "");
                                ApiConnection.this.reportError(serviceError, dataCallback);
                                ex.printStackTrace();
                            } catch (Exception ex) {
                                serviceError = new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005509", responseCode + "");
                                ApiConnection.this.reportError(serviceError, dataCallback);
                                ex.printStackTrace();
                            }
                        } else {
                            Log.b("CccUrlConnection", "CccUrlConnection FAIL responseString : " + responseString);
                            serviceError = new ServiceError(ApiConnection.class, 1, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005522", responseCode + "");
                            target = ApiConnection.this;
                            callback = dataCallback;
                            target.reportError(serviceError, callback);
                        }
                    } else if (responseCode == 408) {
                        serviceError = new ServiceError(ApiConnection.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005502", responseCode + "");
                        target = ApiConnection.this;
                        callback = dataCallback;
                        target.reportError(serviceError, callback);
                    } else {
                        serviceError = new ServiceError(ApiConnection.class, 1, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500", responseCode + "");
                        target = ApiConnection.this;
                        callback = dataCallback;
                        target.reportError(serviceError, callback);
                    }
                    httpsURLConnection.disconnect();
                } catch (UnsupportedEncodingException ex) {
                    ApiConnection.this.reportError(new ServiceError(ApiConnection.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005507"), dataCallback);
                    ex.printStackTrace();
                } catch (SSLException ex) {
                    // An SSL failure is retried once per data object before it is reported
                    if (dataObject.isAlreadyRetry) {
                        ApiConnection.this.reportError(new ServiceError(ApiConnection.class, 2, "通訊協定異常，請重新再試一次", "ERR0x0005526"), dataCallback);
                        ex.printStackTrace();
                    } else {
                        // The flag is set before the retry, so the second attempt, which shares
                        // this dataObject, reports instead of retrying again. It is not cleared
                        // here, so a DataObject reused for a later request gets no retry. The
                        // retry call starts a fresh thread, and this one ends.
                        dataObject.isAlreadyRetry = true;
                        Log.c("CccUrlConnection", "CccUrlConnection DevTrace SSL retry ! (" + ex.getMessage() + ")");
                        ApiConnection.this.doHttpsPostJsonWithRetry(apiURL, body, useSecure, dataObject, dataCallback);
                    }
                } catch (IOException ex) {
                    // Other I/O failures are not retried and go straight to reportError as
                    // ERR0x0005500.
                    ApiConnection.this.reportError(new ServiceError(ApiConnection.class, 2, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500"), dataCallback);
                    ex.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    ApiConnection.this.reportError(new ServiceError(ApiConnection.class, 0, "記憶體不足", "ERR0x0005523"), dataCallback);
                }

            }
        }).start();
    }

    /**
     * Stores the values that checkInternet hands to NetworkTester. Call it on the shared instance
     * before any request whose error may be diverted to the network test. The singleton then holds
     * the context for as long as it lives.
     */
    public void setup(Context context, String userAgent, String deviceId, DeviceType type) {
        this.context = context;
        this.userAgent = userAgent;
        this.deviceId = deviceId;
        this.networkType = type;
    }

}
