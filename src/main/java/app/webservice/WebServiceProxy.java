/*
 * Runs HTTPS requests on background threads and reports results through a WebServiceCallback.
 * getJsonAsync fetches a body as text, and postJsonRpcAsync sends a JSON-RPC 2.0 call and checks
 * the reply's error and result members. Each async entry point takes a new ID from a shared
 * synchronized counter and starts a new thread with 60-second connect and read timeouts. It
 * returns the ID at once, before any network work. The worker methods call Success or Fail on that
 * background thread and return right after, so callers must move results to their own thread if
 * they need to.
 */
package app.webservice;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.error.ErrorMessages;
import app.error.ServiceError;
import app.net2.ApiConnection;
import app.logging.LogReporter.TlsSocketFactory;

public abstract class WebServiceProxy {

    /* Last issued request ID */
    private static int requestCounter = 1;

    /**
     * Synchronous form: runs fetchJson on the calling thread, with the caller choosing the ID and
     * the timeouts in milliseconds.
     */
    static void getJson(String uriString, int requestId, WebServiceCallback callback, int connectTimeout, int readTimeout) {
        fetchJson(uriString, requestId, callback, connectTimeout, readTimeout);
    }

    /**
     * Synchronous form of the JSON-RPC call: runs on the calling thread with caller-chosen ID and
     * timeouts.
     */
    static void postJsonRpc(String url, int requestId, String method, JSONObject params, WebServiceCallback callback, int connectTimeout, int readTimeout) {
        callJsonRpc(url, requestId, method, params, callback, connectTimeout, readTimeout);
    }

    /**
     * The returned ID is the one later passed to Success, so callers can match results when
     * several requests are in flight.
     */
    public static int getJsonAsync(final String uriString, final WebServiceCallback callback) {
        final int curRequestId = nextRequestId();
        final Thread getJsonThread = new Thread() {
            public void run() {
                // 60000 ms is 60 seconds, for both connecting and reading.
                getJson(uriString, curRequestId, callback, 60000, 60000);
            }
        };
        getJsonThread.start();
        return curRequestId;
    }


    /**
     * Sends a GET, the URLConnection default, and passes the whole body to Success as UTF-8 text
     * with surrounding whitespace trimmed. Each failing step logs and returns right after one
     * Fail.
     */
    private static void fetchJson(String uriString, int requestId, WebServiceCallback callback,
                                  int connectTimeout, int readTimeout){
        // A null or empty URL fails before any connection is attempted.
        if(uriString == null || "".equals(uriString)){
            callback.Fail(new ServiceError(WebServiceProxy.class, 0,
                    "不合法的網址", "ERR0x0005513"));
            return;
        }

        URL urlObject = null;
        // A malformed URL fails here, before anything is opened.
        try {
            urlObject = new URL(uriString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.Fail(new ServiceError(WebServiceProxy.class, 0,
                    "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5555-0100", "ERR0x0005512"));
            return;
        }

        HttpsURLConnection connection = null;
        try {
            // The cast requires an https URL. Firebase Performance wraps the connection for
            // network tracing, and the default SSL socket factory is wrapped in TlsSocketFactory.
            // Timeouts must be set before the connection is opened.
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(urlObject.openConnection());
            connection.setSSLSocketFactory(new TlsSocketFactory(connection.getSSLSocketFactory()));
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
        }
        catch (IOException e) {
            e.printStackTrace();
            callback.Fail(new ServiceError(WebServiceProxy.class, 2,
                    "openConnection error", "ERR0x0005500"));
            return;
        }

        int responseCode;
        try {
            // Reading the status sends the request. It also lets the catch below tell a 404 apart
            // from other failures when the body stream cannot be opened.
            responseCode = connection.getResponseCode();
        }
        catch (IOException e) {
            e.printStackTrace();
            callback.Fail(new ServiceError(WebServiceProxy.class, 2,
                    "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500"));
            return;
        }

        InputStream inputStream;

        try {
            inputStream = connection.getInputStream();
        }
        catch (IOException e) {
            e.printStackTrace();
            // getInputStream throws for error statuses. A 404 is reported as Success with null
            // data, so callers must handle a null result. Any other status, for example 500,
            // becomes a Fail.
            if (responseCode == HttpsURLConnection.HTTP_NOT_FOUND) {
                callback.Success(requestId, null);
            }
            else {
                callback.Fail(new ServiceError(WebServiceProxy.class, 2,
                        "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500"));
            }
            return;
        }

        Writer responseWriter = new StringWriter();
        // The body is read in 1024-char chunks into an in-memory StringWriter, so all of it is
        // held in memory. A very large body can raise OutOfMemoryError, which is caught below.
        char[] buffer = new char[1024];

        try {
            // Decodes as UTF-8 whatever charset the server declares.
            Reader responseReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int n;
            while ((n = responseReader.read(buffer)) != -1) {
                responseWriter.write(buffer, 0, n);
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callback.Fail(new ServiceError(WebServiceProxy.class, 0,
                    "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0100", "ERR0x0005507"));
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
            // On a read failure the stream is closed before reporting, and a failure to close is
            // only logged.
            try {
                inputStream.close();
            }
            catch (IOException closeException) {
                closeException.printStackTrace();
            }
            callback.Fail(new ServiceError(WebServiceProxy.class, 0,
                    "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500"));
            return;
        }
        catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
            // Fail.
            callback.Fail(new ServiceError("WebServiceProxy", "getJsonCore", 0,
                    "記憶體不足", "ERR0x0005523"));
            return;
        }

        try {
            // A close failure after a full read is only logged; the data already read is still
            // delivered.
            inputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // trim drops leading and trailing whitespace such as a final newline, so an all-blank body
        // arrives as an empty string.
        callback.Success(requestId, responseWriter.toString().trim());

    }

    /**
     * Posts a JSON-RPC 2.0 request. It accepts a reply only if it is a JSON object whose error
     * member is absent or null. When error is null, a non-null result is also required. Statuses
     * 200 and 500 parse the body directly. Any other status must carry an error member, or the
     * call fails with the status in the message.
     */
    private static void callJsonRpc(String url, int requestId, String method, JSONObject params,
                                    WebServiceCallback callback, int connectTimeout, int readTimeout){

        if(url == null || "".equals(url)){
            callback.Fail(new ServiceError(WebServiceProxy.class, 0,
                    "不合法的網址", "ERR0x0005513"));
            return;
        }

        // For example, method "getList" with params {"p":1} and ID 7 is sent with id 7, jsonrpc
        // "2.0", method "getList" and params {"p":1}.
        JSONObject payload = new JSONObject();
        try {
            payload.put("id", requestId);
            payload.put("jsonrpc", "2.0");
            payload.put("method", method);
            payload.put("params", params);
        }
        catch (JSONException e) {
            e.printStackTrace();
            callback.Fail(new ServiceError(WebServiceProxy.class, 0,
                    "Package JSON RPC exception", "ERR0x0005501"));
            return;
        }

        JSONObject responseJson;
        String responseString;
        DataOutputStream dataOutputStream;
        HttpsURLConnection connection = null;
        int httpCode;
        try {
            // Unlike fetchJson, a malformed URL here lands in the IOException catch, since
            // MalformedURLException is an IOException.
            URL urlObject = new URL(url);
            connection = (HttpsURLConnection)FirebasePerfUrlConnection.instrument(urlObject.openConnection());
            connection.setSSLSocketFactory(new TlsSocketFactory(connection.getSSLSocketFactory()));
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            // getOutputStream opens the connection, so every setting above must come before it.
            // The payload is written as UTF-8 and the stream closed before getResponseCode waits
            // for the reply.
            dataOutputStream = new DataOutputStream(connection.getOutputStream());
            dataOutputStream.write(payload.toString().getBytes(StandardCharsets.UTF_8));
            dataOutputStream.flush();
            dataOutputStream.close();
            httpCode = connection.getResponseCode();
        }
        catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so this catch must stay before the general
            // one to keep its own error code.
            e.printStackTrace();
            callback.Fail(new ServiceError(WebServiceProxy.class, 2,
                    "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005502"));
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
            callback.Fail(new ServiceError(WebServiceProxy.class, 2,
                    "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500"));
            return;
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            callback.Fail(new ServiceError(WebServiceProxy.class, 2,
                    "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5555-0100",
                    "ERR0x0005517"));
            return;
        }
        catch (OutOfMemoryError e) {
            callback.Fail(new ServiceError("WebServiceProxy", "getJsonCore", 0,
                    "記憶體不足", "ERR0x0005523"));
            return;
        }
        catch (NullPointerException e) {
            callback.Fail(new ServiceError("WebServiceProxy", "getJsonCore", 0,
                    ErrorMessages.dataErrorRetryAlt, "ERR0x0000715"));
            return;
        }

        try {
            // Statuses of 400 and above are read from the error stream and lower ones from the
            // normal stream, so an error reply's body can still be checked as JSON below.
            responseString = ApiConnection.readStream(httpCode >= HttpsURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream());
        }
        catch (IOException e) {
            e.printStackTrace();
            callback.Fail(new ServiceError(WebServiceProxy.class, 2,
                    "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500"));
            return;
        }
        catch (OutOfMemoryError e) {
            callback.Fail(new ServiceError("WebServiceProxy", "getJsonCore", 0,
                    "記憶體不足", "ERR0x0005523"));
            return;
        }
        catch (NullPointerException e) {
            callback.Fail(new ServiceError("WebServiceProxy", "getJsonCore", 0,
                    ErrorMessages.dataErrorRetryAlt, "ERR0x0000715"));
            return;
        }


        // 200 and 500 are both treated as a normal JSON-RPC reply, so a server error sent with
        // status 500 still reaches the error member check.
        if (httpCode == HttpsURLConnection.HTTP_OK || httpCode == HttpsURLConnection.HTTP_INTERNAL_ERROR) {
            //expect as JSON as usual way
            try {
                // A body that is not a JSON object, including an empty body, fails as a parse
                // error.
                responseJson = new JSONObject(responseString);
            }
            catch (JSONException e) {
                e.printStackTrace();
                callback.Fail(new ServiceError(WebServiceProxy.class, 0,
                        "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0100", "ERR0x0005501"));
                return;
            }
            // assume its JSON-RPC 2.0 implementation
            if (responseJson.has("error")) {
                // optString turns a JSON null into the text "null", so this branch runs only when
                // error holds a real value. Double quotes in the message are escaped with a
                // backslash, so say "hi" becomes say \"hi\". The code is passed on as text.
                if (!responseJson.optString("error").equals("null")) {
                    callback.Fail(new ServiceError(WebServiceProxy.class, 1,
                            responseJson.optJSONObject("error").optString("message").replaceAll("\"", "\\\\\""),
                            responseJson.optJSONObject("error").optString("code")));
                    return;
                }
                else {
                    // With error null, a missing result or a null result is treated as a parse
                    // error.
                    if (!responseJson.has("result")) {
                        callback.Fail(new ServiceError(WebServiceProxy.class, 1,
                                "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0100", "ERR0x0005501"));
                        return;
                    }
                    if (responseJson.optString("result").equals("null")) {
                        callback.Fail(new ServiceError(WebServiceProxy.class, 1,
                                "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0100", "ERR0x0005501"));
                        return;
                    }
                }
            }
        }
        else {
            // Other statuses need a body that parses as a JSON object or array. An array passes
            // this check but then fails the object parse below.
            if (!isValidJson(responseString)) {
                callback.Fail(new ServiceError(WebServiceProxy.class, 2,
                        "HTTP狀態：" + httpCode, "ERR0x0005519"));
                return;
            }
            try {
                responseJson = new JSONObject(responseString);
            }
            catch (JSONException e) {
                e.printStackTrace();
                callback.Fail(new ServiceError(WebServiceProxy.class, 0,
                        "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0100", "ERR0x0005501"));
                return;
            }
            // For these statuses a reply without an error member is rejected. For example, 404
            // with {"result":5} fails with the status in the message, while 404 with
            // {"error":null,"result":5} succeeds.
            if (responseJson.has("error")) {
                if (!responseJson.optString("error").equals("null")) {
                    callback.Fail(new ServiceError(WebServiceProxy.class, 1,
                            responseJson.optJSONObject("error").optString("message").replaceAll("\"", "\\\\\""),
                            responseJson.optJSONObject("error").optString("code")));
                    return;
                }
                else {
                    if (!responseJson.has("result")) {
                        callback.Fail(new ServiceError(WebServiceProxy.class, 1,
                                "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0100", "ERR0x0005501"));
                        return;
                    }
                    if (responseJson.optString("result").equals("null")) {
                        callback.Fail(new ServiceError(WebServiceProxy.class, 1,
                                "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0100", "ERR0x0005501"));
                        return;
                    }
                }
            }
            else {
                callback.Fail(new ServiceError(WebServiceProxy.class, 2,
                        "HTTP狀態：" + httpCode, "ERR0x0005519"));
                return;
            }
        }

        // The ID passed on is the one the server echoed, 0 when missing or not numeric, not
        // requestId. result is passed as parsed, for example a JSONObject, JSONArray, string or
        // number. It is null when a 200 or 500 reply has neither error nor result.
        callback.Success(responseJson.optInt("id"), responseJson.opt("result"));

    }

    /**
     * Works like getJsonAsync but for a JSON-RPC call. The returned ID is also sent as the
     * request's id member.
     */
    public static int postJsonRpcAsync(final String url, final String method,
                                       final JSONObject params, final WebServiceCallback callback)
    {
        final int curRequestId = nextRequestId();
        final Thread postJsonRpcThread = new Thread() {
            public void run() {
                postJsonRpc(url, curRequestId, method, params, callback, 60000, 60000);
            }
        };
        postJsonRpcThread.start();
        return curRequestId;
    }

    /**
     * Determine whether the passed argument is a valid JSON object or array.
     */
    private static Boolean isValidJson(String json) {
        // Tries an object first, then an array. For example, "[1,2]" fails the object parse and
        // passes the array one, while "abc" fails both. The boxed result is never null.
        Boolean isValid = true;
        try {
            new JSONObject(json);
        }
        catch (JSONException jsonException) {
            isValid = false;
        }
        if (!isValid) {
            // not an object; check whether it is an array
            try {
                isValid = true;
                new JSONArray(json);
            }
            catch (JSONException jsonException) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Returns the next request ID, wrapping back to 1 at {@link Integer#MAX_VALUE}.
     */
    private static synchronized int nextRequestId() {
        // The counter is increased before it is returned, so the first ID is 2. Once it reaches
        // Integer.MAX_VALUE the next ID is 1, so IDs cycle without going negative. The method is
        // synchronized on the class, so concurrent callers never interleave the read and the
        // update.
        if(requestCounter>=Integer.MAX_VALUE){
            requestCounter = 1;
        }
        else {
            requestCounter++;
        }
        return requestCounter;
    }
}
