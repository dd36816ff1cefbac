/*
 * Builds and sends device log reports to remote HTTPS endpoints from a lazily created singleton.
 * The setters fill device identity fields, and each payload reads them back when it is built.
 * JSON-RPC 2.0 bodies are posted, watch-history values travel as URL path segments in a GET, and
 * files go up as multipart requests. JSON and GET requests run on a three-thread pool and report
 * to a ResponseCallback on that pool thread. Logcat uploads pass, in order, a per-event bit mask,
 * a forced-key list, a hex sampling percentage and a minimum interval, all set through
 * setLogcatConfigs; every HTTPS connection is limited to TLSv1.2 by the nested socket factory.
 */
package app.logging;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.normedex.lib.utils.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppPreferences;
import app.config.BuildInfo;

/**
 * Obtain the object through getInstance, since the constructor is private. Call the setters before
 * sending so payloads carry the device identity; until then those fields hold empty strings.
 */
public class LogReporter {
    private final String testReportUrl = "https://log.example:8885/testReport";
    private final String logReportUrl = "https://log.example:8885/logReport";
    private static final char[] buffer = new char[8192];
    StringBuilder responseBuffer = new StringBuilder();
    private static LogReporter instance;
    /**
     * Identity values start as empty strings, so a payload built before the setters run sends ""
     * rather than null for these fields.
     */
    private String clientId = "", ip = "", mac = "", serviceId = "", projectNum = "", model = "", imsi = "", deviceId = "", auth = "";
    private String deviceBrand = "", deviceModel = "";
    /**
     * Bit mask of events allowed to upload logcat files: bit 0 (value 1) is
     * trace.mainmenu.reportByUser, up to bit 7 (value 128) for trace.channel.mediaError. A value
     * of zero or less disables every event, forced keys included.
     */
    private int logcatFunctions = 0;
    /**
     * Two hex digits per event, at even offsets, give that event's sampling percentage. This
     * default has twelve characters, so it covers offsets 0 through 10, and an event mapped to
     * offset 12 or 14 finds no digits.
     */
    private String logcatSamplings = "000000000000";
    /**
     * Minimum gap in minutes between non-forced logcat uploads; the default of 30 becomes
     * 1,800,000 ms in checkLogReportTime.
     */
    private int logcatInterval = 30;
    /**
     * Epoch milliseconds of the last non-forced upload that passed the interval check. Starting at
     * 0 lets the first check after launch pass.
     */
    private Long logcatReportTime = 0L;

    /**
     * Shared by every asynchronous send and by the logcat upload task, so at most three of them
     * run at once and the rest wait in its queue.
     */
    private Executor executor = null;

    /**
     * Target of every JSON-RPC post: DAU, MOD, logging and channel logs.
     */
    private String logUrl = "https://log.example:8885/log";

    private String getTestReportUrl() {
        return testReportUrl;
    }

    private String getLogReportUrl() {
        return logReportUrl;
    }


    private String getLogUrl() {
        return this.logUrl;
    }

    private String getWatchHistoryBaseUrl() {
        return "https://watch-history.example/channel/log";
    }

    // 确保线程安全
    public static synchronized LogReporter getInstance() {
        // The instance is built on the first call. Later calls return the same object, along with
        // any identity fields set on it earlier.
        if (instance == null) {
            instance = new LogReporter();
        }
        return instance;
    }


    private LogReporter() {
        try {
            initDeviceInfo();
            // Every asynchronous send depends on this pool, which is created only after the device
            // brand and model are read.
            executor = Executors.newFixedThreadPool(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the event with each entry of ReportKeys.reportKeys, ignoring case. A match lets the
     * event bypass the sampling and interval gates, but it must still pass the function bit check.
     */
    private boolean isForceLogcatReport(String logEvent) {
        Log.e("==log==", "isForceLogcatReport:" + logEvent);
        boolean isForceLogcatReport = false;
        String[] keys = ReportKeys.reportKeys;
        for (String key : keys) {
            if (key.equalsIgnoreCase(logEvent)) {
                isForceLogcatReport = true;
                break;
            }
        }

        Log.e("==log==", "isForceLogcatReport return:" + isForceLogcatReport);

        return isForceLogcatReport;
    }


    private void initDeviceInfo() {
        // Brand and model come from android.os.Build once, at construction. They are kept apart
        // from the model field that setModel fills and the payloads send.
        String deviceBrand = Build.BRAND;
        String deviceModel = Build.MODEL;

        setDeviceBrand(deviceBrand);
        setDeviceModel(deviceModel);
    }

    private void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    private void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    // Returns true (and stores today's date) when the key has no entry for today yet
    private boolean isDauSentToday(String key, Context context) {

        boolean sendDau = false;
        // The value stored for the key is compared with today's date in yyyyMMdd form, in the
        // device's default time zone. The new date is saved before any request is made, so a send
        // that later fails still counts for that day.
        String tempDate = AppPreferences.getDauEvent(key, context);

        SimpleDateFormat dateFormat = null;
        dateFormat = new SimpleDateFormat("yyyyMMdd");

        String date = dateFormat.format(new Date());

        if (!tempDate.equalsIgnoreCase(date)) {
            sendDau = true;
            AppPreferences.setDauEvent(context, key, date);
        }

        return sendDau;
    }

    /**
     * Gate order matters: the event's function bit is checked first, then forced keys pass at
     * once, and other events need a sampling hit before the interval check. Because
     * checkLogReportTime runs only after sampling passes, a sampled-out event never moves
     * logcatReportTime forward.
     */
    private boolean checkLogReportConfigIsNeedSendLogToServer(String logEvent) {
        Log.e("==log==", "checkLogReportConfigIsNeedSendLogToServer: " + logEvent);

        boolean checkLogReportConfigIsNeedSendLogToServer = false;

        if (checkLogReportFunction(logEvent)) {
            if (isForceLogcatReport(logEvent)) {
                checkLogReportConfigIsNeedSendLogToServer = true;
            } else if (checkLogReportSampling(logEvent)) {
                if (checkLogReportTime()) {
                    checkLogReportConfigIsNeedSendLogToServer = true;
                }
            }
        }

        Log.e("==log==", "checkLogReportConfigIsNeedSendLogToServer return:" + checkLogReportConfigIsNeedSendLogToServer);

        return checkLogReportConfigIsNeedSendLogToServer;
    }

    private boolean checkLogReportFunction(String logEvent) {
        Log.e("==log==", "checkLogReportFunction");

        boolean checkLogReportFunction = false;

        // Example: logcatFunctions = 5 (binary 101) enables trace.mainmenu.reportByUser and
        // trace.setting.videoTestReport. An event not listed in the switch stays false.
        if (logcatFunctions <= 0) {
            Log.e("==log==", "checkLogReportFunction logcatFunctions<=0");
        } else {
            switch (logEvent) {
                case "trace.mainmenu.reportByUser":
                    // Integer.parseInt with radix 2 turns each eight-character string into a
                    // single-bit mask; "00000001" gives 1, and "00000100" further down gives 4.
                    checkLogReportFunction = (logcatFunctions & Integer.parseInt("00000001", 2)) > 0;
                    Log.e("==log==", "checkLogReportFunction EVENT_MAINMENU_REPORT_BY_USER:" + checkLogReportFunction);
                    break;
                case "trace.setting.basicTestReport":
                    checkLogReportFunction = (logcatFunctions & Integer.parseInt("00000010", 2)) > 0;
                    Log.e("==log==", "checkLogReportFunction EVENT_BASIC_TEST_REPORT:" + checkLogReportFunction);
                    break;
                case "trace.setting.videoTestReport":
                    checkLogReportFunction = (logcatFunctions & Integer.parseInt("00000100", 2)) > 0;
                    Log.e("==log==", "checkLogReportFunction EVENT_VIDEO_TEST_REPORT:" + checkLogReportFunction);
                    break;
                case "trace.vod.mediaError":
                    checkLogReportFunction = (logcatFunctions & Integer.parseInt("00001000", 2)) > 0;
                    Log.e("==log==", "checkLogReportFunction EVENT_VOD_MEDIA_ERROR:" + checkLogReportFunction);
                    break;
                case "trace.channel.bufferingTimeout":
                    checkLogReportFunction = (logcatFunctions & Integer.parseInt("00010000", 2)) > 0;
                    Log.e("==log==", "checkLogReportFunction EVENT_CHANNEL_BUFFERING_TIMEOUT:" + checkLogReportFunction);
                    break;
                case "trace.vod.bufferingTimeout":
                    checkLogReportFunction = (logcatFunctions & Integer.parseInt("00100000", 2)) > 0;
                    Log.e("==log==", "checkLogReportFunction EVENT_VOD_BUFFERING_TIMEOUT:" + checkLogReportFunction);
                    break;
                case "trace.channel.liveVideoStop":
                    checkLogReportFunction = (logcatFunctions & Integer.parseInt("01000000", 2)) > 0;
                    Log.e("==log==", "checkLogReportFunction EVENT_CHANNEL_LIVE_VIDEO_STOP:" + checkLogReportFunction);
                    break;
                case "trace.channel.mediaError":
                    checkLogReportFunction = (logcatFunctions & Integer.parseInt("10000000", 2)) > 0;
                    Log.e("==log==", "checkLogReportFunction EVENT_CHANNEL_MEDIA_ERROR:" + checkLogReportFunction);
                    break;
            }

            Log.e("==log==", "checkLogReportFunction return:" + checkLogReportFunction);
        }

        return checkLogReportFunction;
    }

    private boolean checkLogReportSampling(String logEvent) {
        boolean checkLogReportSampling = false;

        Log.e("==log==", "checkLogReportSampling event:" + logEvent);

        if (logcatSamplings == null || logcatSamplings.isEmpty()) {
            Log.e("==log==", "checkLogReportSampling logcatSamplings == null ");
        } else {
            // Stays -1 for events outside the switch, which skips the parse and returns false.
            int index = -1;

            switch (logEvent) {
                case "trace.mainmenu.reportByUser":
                    index = 14;
                    break;
                case "trace.setting.basicTestReport":
                    index = 12;
                    break;
                case "trace.setting.videoTestReport":
                    index = 10;
                    break;
                case "trace.vod.mediaError":
                    index = 8;
                    break;
                case "trace.channel.bufferingTimeout":
                    index = 6;
                    break;
                case "trace.vod.bufferingTimeout":
                    index = 4;
                    break;
                case "trace.channel.liveVideoStop":
                    index = 2;
                    break;
                case "trace.channel.mediaError":
                    index = 0;
                    break;
            }

            Log.e("==log==", "checkLogReportSampling index:" + index);

            if (index != -1) {
                try {
                    // Reads the event's two characters and parses them as hex, so "32" gives 50
                    // and "ff" gives 255. A pair past the end of the string, or one that is not
                    // hex, throws and is caught below as not sampled.
                    String s = logcatSamplings.substring(index, index + 2);

                    int sampling = Integer.parseInt(s, 16);

                    Log.e("==log==", "checkLogReportSampling sampling:" + sampling);

                    Random rand = new Random(new Date().getTime());

                    // m runs from 0 to 99 and passes when m <= sampling. A value of 50 passes 51
                    // of 100 draws, 0 still passes 1 in 100, and 99 or more always passes.
                    int m = rand.nextInt(100);

                    Log.e("==log==", "checkLogReportSampling m:" + m);

                    if (m <= sampling) {
                        checkLogReportSampling = true;
                    }
                } catch (Exception e) {
                    checkLogReportSampling = false;
                }
            }

            Log.e("==log==", "checkLogReportSampling return:" + checkLogReportSampling);
        }

        return checkLogReportSampling;
    }

    private boolean checkLogReportTime() {
        Log.e("==log==", "checkLogReportTime");

        boolean checkLogReportTime = false;

        Long now = new Date().getTime();

        Log.e("==log==", "checkLogReportTime now:" + now);
        Log.e("==log==", "checkLogReportTime logcatReportTime:" + logcatReportTime);

        Log.e("==log==", "checkLogReportTime logcatReportIntervalLimit:" + (logcatInterval * (60 * 1000)));

        // With the default 30 minutes, a check more than 1,800,000 ms after the last passing one
        // succeeds and stores now as the new reference. The product is computed in int arithmetic,
        // so it stays exact only up to 35791 minutes.
        if (((now - logcatReportTime) > (logcatInterval * (60 * 1000)))) {
            logcatReportTime = now;

            checkLogReportTime = true;
        }

        Log.e("==log==", "checkLogReportTime return:" + checkLogReportTime);

        return checkLogReportTime;
    }

    /**
     * Queues the GET on the pool and returns at once. The outcome reaches the callback on the
     * worker thread, and a null callback means the response is fetched but ignored.
     */
    private void sendGetRequest(final String url, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(url);
                    // The connection is wrapped by Firebase Performance for network metrics and
                    // then cast to HttpsURLConnection. A non-https URL therefore throws here and
                    // ends in the catch branch.
                    HttpsURLConnection connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
                    // Wraps the connection's default factory so the sockets it opens enable only
                    // TLSv1.2.
                    connection.setSSLSocketFactory(new TlsSocketFactory(connection.getSSLSocketFactory()));
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    connection.setUseCaches(false);
                    connection.setConnectTimeout(5 * 1000);
                    connection.setReadTimeout(5 * 1000);


                    connection.connect();

                    // The response code is read before the null-callback check, so the request
                    // completes even when no callback is given.
                    int responseCode = connection.getResponseCode();

                    if (callback == null) {
                        return;
                    }

                    StringBuilder responseBuffer = new StringBuilder();
                    if (responseBuffer != null) {
                        responseBuffer.setLength(0); // 清空 StringBuilder
                        responseBuffer = null;
                        responseBuffer = new StringBuilder(); // 重新初始化 StringBuilder
                    }

                    // On 200, each line of the body is followed by "\n", so a one-line body "ok"
                    // reaches onSuccess as "ok\n".
                    if (responseCode == 200) {
                        InputStream inputStream = connection.getInputStream();
                        if (inputStream != null) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                responseBuffer.append(line).append("\n");
                            }
                            reader.close();
                        } else {
                            callback.onError("E966，未知的錯誤請稍後再試！");
                        }

                        callback.onSuccess(responseBuffer.toString());
                    } else {
                        // A 400 passes the error-stream body to onError. Any other non-200 code
                        // gives "ResposeCode:" plus the code, for example "ResposeCode:500".
                        if (responseCode == 400) {
                            InputStream inputStream = connection.getErrorStream();
                            if (inputStream != null) {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    responseBuffer.append(line).append("\n");
                                }
                                reader.close();
                            } else {
                                callback.onError("E956，未知的錯誤請稍後再試！");
                            }

                            callback.onError(responseBuffer.toString());
                        } else {
                            callback.onError("ResposeCode:" + responseCode);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a connect or read timeout after 5 seconds, reaches
                    // onError as "Exception:" followed by its message.
                    e.printStackTrace();
                    if (callback == null) {
                        return;
                    }
                    callback.onError("Exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Works like sendGetRequest, except that it posts jsonData as an application/json body and
     * handles the response the same way.
     */
    private void sendPostRequest(final String url, final String jsonData, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(url);
                    HttpsURLConnection connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
                    connection.setSSLSocketFactory(new TlsSocketFactory(connection.getSSLSocketFactory()));
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setConnectTimeout(5 * 1000);
                    connection.setReadTimeout(5 * 1000);
                    connection.setRequestProperty("Content-Type", "application/json");

                    connection.connect();

                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    // The body is written after connect(). getBytes() uses the platform default
                    // charset, which is UTF-8 on Android.
                    os.write(jsonData.getBytes());
                    os.flush();
                    os.close();

                    int responseCode = connection.getResponseCode();

                    if (callback == null) {
                        return;
                    }


                    StringBuilder responseBuffer = new StringBuilder();
                    if (responseBuffer != null) {
                        responseBuffer.setLength(0); // 清空 StringBuilder
                        responseBuffer = null;
                        responseBuffer = new StringBuilder(); // 重新初始化 StringBuilder
                    }

                    if (responseCode == 200) {
                        InputStream inputStream = connection.getInputStream();
                        if (inputStream != null) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                responseBuffer.append(line).append("\n");
                            }
                            reader.close();
                        } else {
                            callback.onError("E966，未知的錯誤請稍後再試！");
                        }

                        callback.onSuccess(responseBuffer.toString());
                    } else {
                        if (responseCode == 400) {
                            InputStream inputStream = connection.getErrorStream();
                            if (inputStream != null) {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    responseBuffer.append(line).append("\n");
                                }
                                reader.close();
                            } else {
                                callback.onError("E956，未知的錯誤請稍後再試！");
                            }

                            callback.onError(responseBuffer.toString());
                        } else {
                            callback.onError("ResposeCode:" + responseCode);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback == null) {
                        return;
                    }
                    callback.onError("Exception:" + e.getMessage());
                }
            }
        });
    }

    public void sendEventLog(String eventKey, String actionData, String view, final ResponseCallback callback) {
    }

    /**
     * Sends at most one DAU event per day for each eventKey_view_auth combination, built from the
     * auth argument rather than the stored field. Example: eventKey "open", view "home" and auth
     * "abc" use the key "open_home_abc".
     */
    public void sendDauLog(final String eventKey, String actionData, String view, String auth, Context context, final ResponseCallback callback) {
        if (!isDauSentToday(eventKey + "_" + view + "_" + auth, context)) {
            return;
        }

        Log.e("==log==", "sendDauLogRequest: " + view);
        // 创建 Params 对象
        JSONObject params = new JSONObject();
        try {
            params.put("project_num", getProjectNum());   // 填入项目號碼
            params.put("service_id", getServiceId());     // 填入服務代碼
            params.put("mac", getMac());                  // 填入MAC
            params.put("model", getModel());              // 填入設備型號
            params.put("event", eventKey);                // 填入事件名稱
            params.put("event_data", actionData != null ? actionData : ""); // actionData，為null時，傳空字串
            params.put("view", view);                     // 填入畫面名稱
            params.put("Ver", "1");                       // LOG版本
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 创建根对象
        JSONObject root = new JSONObject();
        try {
            // The params object is wrapped in a JSON-RPC 2.0 envelope with the fixed id 8887. A
            // JSONException is only logged, so the request still goes out with whatever fields
            // were set.
            root.put("id", 8887);
            root.put("jsonrpc", "2.0");
            root.put("method", "LiTVEvent.Dau");
            root.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("==log==", "sendDauLogRequest: " + root);

        sendPostRequest(getLogUrl(), root.toString(), callback);
    }

    /**
     * Forwards straight to Firebase Analytics on the caller's thread, without the pool or any of
     * the logcat gates.
     */
    public void logFirebaseEvent(Context context, String eventKey, Bundle bundle) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        firebaseAnalytics.logEvent(eventKey, bundle);
    }

    /**
     * Returns true as soon as the upload task is queued, not when it finishes. Failures inside the
     * task only print a stack trace.
     */
    public boolean sendLogcatZip(Context context, final String logEvent, final String view) {
        Log.e("==log==", "sendLogcatZipFile");

        if (checkLogReportConfigIsNeedSendLogToServer(logEvent)) {

            // Current preferences and build info are written into the log one line at a time
            // before the upload task runs, so the file sent afterwards includes them.
            String[] lines = AppPreferences.describeSettings(context).split("\n");

            for (String line : lines) {
                LogcatHelper.getInstance().logDebug("SharedPrefsStatus", line);
            }

            lines = BuildInfo.toDebugString().split("\n");
            for (String line : lines) {
                LogcatHelper.getInstance().logDebug("AppConfigStatus", line);
            }

            final String url = getLogReportUrl();

            try {
                Log.e("==log==", "sendLogcatZipFile start");
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogcatHelper.getInstance().writeTestLines();  // 测试内容输出

                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The file name and path are read before requestStop and requestRestart,
                        // so the upload uses the values from before that cycle. It runs 200 ms
                        // after writeTestLines and 1300 ms after the stop request.
                        String fileName = LogcatHelper.getInstance().getLogFileName();
                        String filePath = LogcatHelper.getInstance().getLogFilePath();

                        LogcatHelper.getInstance().requestStop();

                        try {
                            Thread.sleep(1300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        LogcatHelper.getInstance().requestRestart();

                        try {
                            MultipartRequest request = new MultipartRequest(url);
                            // Both the auth form field and the mac field carry the stored MAC.
                            String auth = getMac(); // mac
                            request.addFormField("auth", auth);
                            request.addFormField("file", fileName);

                            // 加入其他参数
                            request.addFormField("projectNum", getProjectNum());   // 填入项目號碼
                            request.addFormField("serviceId", getServiceId());     // 填入服務代碼
                            request.addFormField("mac", getMac());                  // 填入MAC
                            request.addFormField("model", getModel());              // 填入設備型號
                            request.addFormField("event", logEvent);                // 填入事件名稱
                            request.addFormField("eventData", fileName);            // actionData 则是 filename
                            request.addFormField("view", view);                     // 填入畫面名稱

                            // The log file goes under the form name "uploadfile", next to the text
                            // fields added above.
                            request.addFile("uploadfile", new File(filePath));
                            String response = request.execute();
                            Log.e("==log==", "sendLogcatZipFile response: " + response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("==log==", "sendLogcatZipFile end");
            return true;
        } else {
            Log.e("==log==", "sendLogcatZipFile checkLogReportConfigIsNeedSendLogToServer=false");
            return false;
        }
    }

    /**
     * Builds params only from its arguments, not from the stored identity fields. A null
     * ActionData is sent as the string "null", unlike sendDauLog, which sends "".
     */
    public void sendModLog(String MD, String IP, String MAC, String Model, String Action, String ActionData, String View, final ResponseCallback callback) {
        JSONObject item = new JSONObject();
        try {
            item.put("MD", MD);
            item.put("IP", IP);
            item.put("MAC", MAC);
            item.put("Model", Model);
            item.put("Action", Action);
            if (ActionData == null) {
                item.put("ActionData", "null");
            } else {
                item.put("ActionData", ActionData);
            }
            item.put("View", View);
            item.put("Ver", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject rpcRequest = new JSONObject();
        try {
            rpcRequest.put("id", 1);
            rpcRequest.put("jsonrpc", "2.0");
            rpcRequest.put("method", "MODLogging.Log");
            rpcRequest.put("params", item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendPostRequest(getLogUrl(), rpcRequest.toString(), callback);
    }

    /**
     * Uses the same envelope as sendModLog with id 1, adds ClientId, ServiceId and GetSysMsg to
     * the params, and names its own RPC method.
     */
    public void sendLiTVLoggingLog(String ClientId, String ServiceId, String IP, String MAC, String Model, String Action, String ActionData, String View, String GetSysMsg, final ResponseCallback callback) {
        JSONObject item = new JSONObject();
        try {
            item.put("ClientId", ClientId);
            item.put("ServiceId", ServiceId);
            item.put("IP", IP);
            item.put("MAC", MAC);
            item.put("Model", Model);
            item.put("Action", Action);
            if (ActionData == null) {
                item.put("ActionData", "null");
            } else {
                item.put("ActionData", ActionData);
            }
            item.put("View", View);
            item.put("GetSysMsg", GetSysMsg);
            item.put("Ver", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject rpcRequest = new JSONObject();
        try {
            rpcRequest.put("id", 1);
            rpcRequest.put("jsonrpc", "2.0");
            rpcRequest.put("method", "LiTVLogging.Log");
            rpcRequest.put("params", item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendPostRequest(getLogUrl(), rpcRequest.toString(), callback);
    }

    /**
     * Runs synchronously on the caller's thread. It returns true when execute() completes without
     * throwing, whatever the response body says.
     */
    public boolean uploadVideoTestImage(String auth, String mac, String filePath) {
        boolean resultIsSuccess = false;

        String url = getTestReportUrl();

        try {
            MultipartRequest request = new MultipartRequest(url);
            request.addFile("uploadfile", new File(filePath));
            // 加入其他参数
            request.addFormField("auth", auth);
            // The "image" form field carries the mac argument.
            request.addFormField("image", mac);
            String response = request.execute();
            Log.e("==log==", "sendVideoTestImage response: " + response);
            resultIsSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultIsSuccess;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Values are stored as given. Null or empty samplings make every non-forced event fail
     * sampling, and functions of zero or less block all logcat uploads.
     */
    public void setLogcatConfigs(int logcatFunctions, String logcatSamplings, int logcatInterval) {
        Log.e("==log==", "setLogcatConfigs functions:" + logcatFunctions);
        Log.e("==log==", "setLogcatConfigs sampling:" + logcatSamplings);
        Log.e("==log==", "setLogcatConfigs interval:" + logcatInterval);
        this.logcatFunctions = logcatFunctions;
        this.logcatSamplings = logcatSamplings;
        this.logcatInterval = logcatInterval;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProjectNum(String projectNum) {
        this.projectNum = projectNum;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAuthOrDeviceId() {
        // The stored auth is returned when it is non-null and non-empty; otherwise deviceId is
        // returned, and it may itself still be "".
        if (auth != null && !auth.equals("")) {
            return auth;
        } else {
            return deviceId;
        }
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getProjectNum() {
        return projectNum;
    }

    public String getDeviceId() {
        return deviceId;
    }


    /**
     * Builds base/fid/watchTime/cdnIp/bufferCount/media and sends it with sendGetRequest. The
     * first four values go into the path as given, with no encoding.
     */
    public void sendCustomerWatchHistory(String fid, String watchTime, String cdnIp, String bufferCount, String mediaUrl, final ResponseCallback callback) {
        StringBuilder urlBuilder = new StringBuilder(getWatchHistoryBaseUrl());
        urlBuilder.append("/");

        // 添加各个参数到URL构建器中
        urlBuilder.append(fid).append("/");
        urlBuilder.append(watchTime).append("/");
        urlBuilder.append(cdnIp).append("/");
        urlBuilder.append(bufferCount).append("/");

        try {
            String mediaURL = URLEncoder.encode(mediaUrl, "UTF-8");
            // After URL encoding, every % and + becomes _, so "a b/c" encodes to "a+b%2Fc" and
            // ends as "a_b_2Fc", with no slash left to split the path.
            mediaURL = mediaURL.replace("%", "_");
            mediaURL = mediaURL.replace("+", "_");
            urlBuilder.append(mediaURL);
        } catch (Exception e) {
            // If encoding throws, the URL ends with the slash after bufferCount and is still sent.
            e.printStackTrace();
        }

        // 拼接URL
        String url = urlBuilder.toString();

        Log.e("==log==", "Customer Watch History: " + urlBuilder);
        sendGetRequest(url, callback);
    }

    /**
     * Posts a channel log built only from its arguments. The buffering check below ignores case,
     * and a null ActionData is sent as the string "null".
     */
    public void sendChannelLog(final String DeviceId, final String Wifi_on, final String Imsi, final String MAC, final String Model, final String Action, final String GetUrl, final String OnPrepared, final String TotalTime, final String ChannelNo, final String ActionData, final String View, final String GetSysMsg, final ResponseCallback callback) {
        // Buffering start/end events are not reported
        if (Action.equalsIgnoreCase("tv.player.bufferingStart") || Action.equalsIgnoreCase("tv.player.bufferingEnd") || Action.equalsIgnoreCase("vod.player.bufferingStart") || Action.equalsIgnoreCase("vod.player.bufferingEnd")) {
            return;
        }

        JSONObject item = new JSONObject();
        try {
            item.put("DeviceId", DeviceId);
            item.put("Wifi_on", Wifi_on);
            item.put("Imsi", Imsi);
            item.put("MAC", MAC);
            item.put("Model", Model);
            item.put("Action", Action);
            item.put("GetUrl", GetUrl);
            item.put("OnPrepared", OnPrepared);
            item.put("TotalTime", TotalTime);
            item.put("ChannelNo", ChannelNo);
            if (ActionData == null) {
                item.put("ActionData", "null");
            } else {
                item.put("ActionData", ActionData);
            }
            item.put("View", View);
            item.put("GetSysMsg", GetSysMsg);
            item.put("Ver", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject rpcRequest = new JSONObject();
        try {
            rpcRequest.put("id", 1);
            rpcRequest.put("jsonrpc", "2.0");
            rpcRequest.put("method", "Channel.Log");
            rpcRequest.put("params", item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPostRequest(getLogUrl(), rpcRequest.toString(), callback);
    }

    public void sendChannelLogDefault(String DeviceId, String Wifi_on, String Imsi, String MAC, String Model, String Action, String GetUrl, String OnPrepared, String TotalTime, String ChannelNo, String ActionData, String View, final ResponseCallback callback) {
        String SysMsg = "0";
        // Delegates to sendChannelLog with GetSysMsg fixed to "0"; the other arguments pass
        // through unchanged.
        sendChannelLog(DeviceId, Wifi_on, Imsi, MAC, Model, Action, GetUrl, OnPrepared, TotalTime, ChannelNo, ActionData, View, SysMsg, callback);
    }

    /**
     * Both methods are invoked on the pool thread that ran the request, not on the thread that
     * started the send.
     */
    public interface ResponseCallback {
        void onSuccess(String responseData);

        void onError(String errorMessage);
    }


    /**
     * Wraps another SSLSocketFactory and passes the cipher-suite queries straight through. Each
     * createSocket overload asks the delegate for a socket, casts it to SSLSocket and enables only
     * TLSv1.2, so servers that do not offer that version fail the handshake.
     */
    public static class TlsSocketFactory extends SSLSocketFactory {
        SSLSocketFactory delegate;

        public TlsSocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public SSLSocket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // This overload layers TLS over the already connected socket s; autoClose decides
            // whether closing the TLS socket also closes s.
            SSLSocket ss = (SSLSocket) delegate.createSocket(s, host, port, autoClose);
            ss.setEnabledProtocols(new String[]{"TLSv1.2"});
            return ss;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            SSLSocket ss = (SSLSocket) delegate.createSocket(host, port);
            ss.setEnabledProtocols(new String[]{"TLSv1.2"});
            return ss;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            SSLSocket ss = (SSLSocket) delegate.createSocket(host, port, localHost, localPort);
            ss.setEnabledProtocols(new String[]{"TLSv1.2"});
            return ss;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            SSLSocket ss = (SSLSocket) delegate.createSocket(host, port);
            ss.setEnabledProtocols(new String[]{"TLSv1.2"});
            return ss;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            SSLSocket ss = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
            ss.setEnabledProtocols(new String[]{"TLSv1.2"});
            return ss;
        }

    }

}
