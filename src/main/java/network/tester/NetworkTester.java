/*
 * Diagnoses why the device cannot reach the service and reports one classified error code.
 * startTest runs a fixed chain on a background thread: checkNetworkStatus looks at link,
 * reachability and DNS; then the device clock is compared with a public UTC time endpoint; then
 * each ProbeTarget in targets is probed in list order. GET probes go to Google and POST probes go
 * to the three CMP endpoints. Each probe writes its outcome into its ProbeTarget. A final pass
 * over those flags picks the code, and notifyEvent both logs it through LogReporter and forwards
 * it to the superclass. Progress text goes out through notifyText at every step.
 */
package network.tester;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

import app.logging.LogReporter;
import app.network.NetworkStatus;
import device.info.DeviceInfoProvider;

/**
 * Reuses the superclass state (context, deviceId, modelCode, deviceType) and its
 * notifyText/notifyEvent channels, so init must supply a context before startTest can do the link
 * checks.
 */
public class NetworkTester extends DeviceInfoProvider {

    /**
     * Lazily created by getInstance and never reset, so every caller shares one target list and
     * its probe flags.
     */
    private static NetworkTester instance;

    /**
     * Mutable record for one probe: its request settings plus its result flags, which
     * probeGet/probePost write and startTest's summary loop reads.
     */
    class ProbeTarget {
        public String url = "";
        public JSONObject postMeta = null;
        public boolean usePost = false;
        public boolean attempted = false;
        /**
         * -1 means no timing was recorded; otherwise it holds milliseconds from request start to
         * the point the status was handled.
         */
        public long elapsedMs = -1;
        public boolean success = false;
        /**
         * Set only when the probed URL equals googleUrl and the probe failed; startTest stops
         * probing further targets as soon as it sees this.
         */
        public boolean googleFailed = false;
    }
    /**
     * Filled once by initTargets; its order is the probe order (Google GETs first, then CMP
     * POSTs).
     */
    private ArrayList<ProbeTarget> targets = new ArrayList<>();

    /**
     * Returns JSON whose currentFileTime field checkDeviceTime converts from Windows file time.
     */
    private final String timeApiUrl    = "http://worldclockapi.com/api/json/utc/now";
    /**
     * Compared case-insensitively against target URLs to tell Google failures from CMP failures,
     * so changing it also changes the classification in startTest.
     */
    private final String googleUrl     = "https://www.google.com.tw";
    private final String homepageUrl   = "https://www.acme.example";
    private final String cmpUrl1       = "https://twproxy01.svc.acme.example/cmp/CMPv1";
    private final String cmpUrl2       = "https://twproxy02.svc.acme.example/cmp/CMPv1";
    private final String cmpUrl3       = "https://twproxy03.svc.acme.example/cmp/CMPv1";
    private final String cdnConfigJson = "[{\"cdn\":\"hinet\",\"speed\":\"http://test-cds.cdn.hinet.net/test_400m.zip\"," +
            "\"ttfb\":\"https://free-vod.cdn-hinet.example/vod/content/acme-drama-vod21494-000001M001/acme-hls-cl-mobile/acme-drama-vod21494-000001M001-audio=129000-video=796000-31.ts\"," +
            "\"ping\":\"live.cdn-hinet.example\",\"traceroute\":\"live.cdn-hinet.example\"}," +
            "{\"cdn\":\"gcp\",\"speed\":\"http://pc-gcp.svc.acme.example/vod/content/acme-show-vod17037-000025M001/acme-hls-cl-pcb4/acme-show-vod17037-000025M001-audio_eng=128000-video=5968000-48.ts\"," +
            "\"ttfb\":\"http://pc-gcp.svc.acme.example/vod/content/acme-drama-vod21494-000001M001/acme-hls-cl-mobile/acme-drama-vod21494-000001M001-audio=129000-video=796000-31.ts\"," +
            "\"ping\":\"s-sec-gcpstream.svc.acme.example\",\"traceroute\":\"s-sec-gcpstream.svc.acme.example\"}," +
            "{\"cdn\":\"aws\",\"speed\":\"https://speed.cdn-aws.example/test_400m.zip\"," +
            "\"ttfb\":\"https://vod.cdn-aws.example/vod/content/acme-drama-vod21494-000001M001/acme-hls-cl-mobile/acme-drama-vod21494-000001M001-audio=129000-video=796000-31.ts\"," +
            "\"ping\":\"vod.cdn-aws.example\",\"traceroute\":\"vod.cdn-aws.example\"}]";
    private final String encodedData   = "NobwRAxgJgdmBcYAWBLGBTALmANGAzgA7rpQLKaaHwD0Nm6+mAtNPgHTQzuoabt96jTAH0ALAAYJAW3YAvFIVxhKAMwBG5JJUL5aNADYpMAN1UAnEiYinmqCEgCGMDAc6weaLAKw0TAeygaCH8YBjDDYxNmKHNHaUdmAKgAJgBGMQBOMWYpPLSAWSk0yNskA3xWA2Zpf3UUA3RS6Nj4xOT0rJy84qKJNOZHAFcoFH8AXjSUzLyklCh0CYB2TIA2WYBmNPZMfGVCNABzciNTMpQHZ1d3bl5vPmVMOIh0c38hhhOo88uXdDcuJ4+D5sABfHDgLjkQ4QJR4IgkMiIbRUfSnEyECDMGGEdj4azsdE7Ex+QLBULhTDNZj4JD+ADuSUCaSWEg2S1yeRSAFY+iV0XYKlVmJj1GJqbSGUyoCy2Ryejy+YMRmMROgYIdJikAByzEzzRbjblrXVSZhibU7PZ4NSaZE6NFRTHY2F4glE0ykoIhMLqqkC1oJaWdbKc/J86nlSoQaq1eqNamB9qBEPdHqFYrK0YTKYzM36hbLNabba7fZHciVfDoLE4piWeJuiCEqLEx7PV7vT6IKs1l26J7oRv45sekxgcGQ2DkRz060EYikLQ6PR0KAbABWhA2AGtVBvuUMDKoIAAPTgGd5QCwUkFCJjiKSyBRwlSYDTLqirmjrmCOQgAJ4mKYACO/jHugF5XjeYR3sk5K+hEAZxEGHQZKGPT9BGApRsKcYNE0yFtMG6FpuGmbDNmWp5hIcyFuMKzrGaWxWuWGrkL+/5AaB4GqJBMbQW8sEPDaHZvB86AcRsf6AcBJhgRBUEjDB/APKCAC6QAA=";

    /**
     * Builds the fixed target list at construction time, so the POST bodies capture whatever
     * deviceId and modelCode hold at that moment, not the values passed to init later.
     */
    public NetworkTester(){
        targets.clear();
        targets = null;
        targets = new ArrayList<>();

        initTargets();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two testers with separate target
     * lists.
     */
    public static synchronized NetworkTester getInstance() {
        if (instance == null) {
            instance = new NetworkTester();
        }
        return instance;
    }

    /**
     * Order matters: startTest probes in list order and breaks on a Google failure, so the CMP
     * targets are reached only after both Google GETs succeed.
     */
    private void initTargets() {
        ProbeTarget target1 = new ProbeTarget();
        target1.url = googleUrl;
        target1.usePost = false;
        targets.add(target1);

        ProbeTarget target2 = new ProbeTarget();
        target2.url = googleUrl;
        target2.usePost = false;
        targets.add(target2);

        // One JSON-RPC body object is shared by all three CMP targets; a JSON error only prints a
        // trace and leaves the body partly filled.
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("jsonrpc", "2.0");
            postBody.put("id", 1990);
            postBody.put("method", "ConfigService.GetBootstrapConfig");
            JSONObject params = new JSONObject();
            params.put("device_id", deviceId);
            params.put("swver", modelCode);
            postBody.put("params", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The three CMP targets differ only by host; the summary counts failures among them by the
        // "CMPv1" path, giving 0 to 3.
        ProbeTarget target3 = new ProbeTarget();
        target3.url = cmpUrl1;
        target3.usePost = true;
        target3.postMeta = postBody;
        targets.add(target3);

        ProbeTarget target4 = new ProbeTarget();
        target4.url = cmpUrl2;
        target4.usePost = true;
        target4.postMeta = postBody;
        targets.add(target4);

        ProbeTarget target5 = new ProbeTarget();
        target5.url = cmpUrl3;
        target5.usePost = true;
        target5.postMeta = postBody;
        targets.add(target5);
    }

    /**
     * True only for a non-empty body that parses as a JSON object with a "result" key. For example
     * {"result":{}} gives true, while {"error":{}}, plain text or null give false. Parse errors
     * are swallowed.
     */
    private boolean hasResultField(String rawString) {
        boolean status = false;
        if ((rawString != null) && (!rawString.equalsIgnoreCase(""))) {
            try {
                JSONObject resObject = new JSONObject(rawString);
                if (resObject.has("result")) {
                    status = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Returns true when a problem was found and already reported through notifyEvent; the caller
     * treats true as "stop". With no context the checks are skipped and false is returned, so
     * testing continues.
     */
    private boolean checkNetworkStatus() {
        boolean status = false;
        String msg;
        notifyText("開始進行網路狀態檢查");

        if (context == null) {
            msg = "沒設context，往下檢查吧";
            notifyText(msg);
        } else {
            boolean connected = NetworkStatus.getInstance(context).isConnected(context);
            boolean reachable = NetworkStatus.getInstance(context).isReachable(context);
            boolean resolvable = NetworkStatus.getInstance(context).isDomainResolvable();
            // Checks are ranked: no link wins over unreachable, which wins over DNS failure, so
            // only the first failing condition's code is sent.
            if ((!connected) || (!reachable) || (!resolvable)) {
                String code;
                String msgToNofity;
                status = true;
                if (!connected) {
                    msg = "網路線可能沒接喔";
                    notifyText(msg);
                    code = "ERR0x0004001";
                    msgToNofity = "網路未連線，請檢查網路線或無線網路是否有正常連接";
                } else if (!reachable) {
                    msg = "網路線有接，但網路可能不通";
                    notifyText(msg);
                    code = "ERR0x0004002";
                    msgToNofity = "網路未連線，請重新啟動網路相關裝置，如仍有問題，請洽網路業者。";
                } else {
                    msg = "cmp domain無法轉換成ip UnknownHostException ";
                    notifyText(msg);
                    code = "ERR0x0004003";
                    msgToNofity = "網路連線失敗，請檢查網路設定是否正常，或洽網路業者。";
                }
                // Status 2 is the failure status used for every error outcome in this class; only
                // the all-clear code in startTest uses 0.
                notifyEvent(2, code, msgToNofity);
            } else {
                msg = "網路線有接，網路是可用的";
                notifyText(msg);
            }
        }

        return status;
    }

    /**
     * Starts as true, so an empty response, a missing field or any parse error counts as a correct
     * clock; only a measured drift can make it false.
     */
    private boolean checkDeviceTime() {
        boolean status = true;
        ProbeTarget testObject = new ProbeTarget();
        testObject.url = timeApiUrl;
        testObject.usePost = false;

        // Reuses the GET probe, which also sends the range and no-cache headers and updates
        // testObject's flags.
        String ret = probeGet(testObject);
        if ((ret != null) && (!ret.equalsIgnoreCase(""))) {
            try {
                JSONObject resObject = new JSONObject(ret);
                if (resObject.has("currentFileTime")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String          systemTime = resObject.getString("currentFileTime");

                    Calendar calendar = Calendar.getInstance();
                    Date currentSystemTime = calendar.getTime();
                    // currentFileTime counts 100 ns ticks since 1601. Dividing by 10000 gives ms,
                    // and subtracting 11644473600000 ms (1601 to 1970) gives Unix ms. For example
                    // 116444736000000000 ticks becomes 11644473600000 ms, then 0, which is the
                    // Unix epoch.
                    long longTime = Long.parseLong(systemTime)/10000L - 11644473600000L;
                    // Windows to Java Time
                    Date currentTimeFromAPI = new Date(longTime);

                    long timeDifference = Math.abs(currentTimeFromAPI.getTime() - currentSystemTime.getTime());

                    notifyText("現在時間為：" + dateFormat.format(currentSystemTime));
                    notifyText("網路時間為：" + dateFormat.format(currentTimeFromAPI));

                    // The drift is truncated to whole minutes. For example 659999 ms gives 10
                    // minutes and passes, while 660000 ms gives 11 and fails. A zero difference
                    // keeps status true.
                    if (timeDifference > 0) {
                        int differenceInMinutes = (int) (timeDifference/(60 * 1000));
                        notifyText("系統時間差為：" + differenceInMinutes + " 分鐘");
                        // Tolerance is inclusive: up to 10 whole minutes of drift in either
                        // direction is accepted.
                        status = (differenceInMinutes <= 10);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Measures time to the HTTP status only; the body is never read. Results go into testObject
     * (attempted, success, elapsedMs, googleFailed).
     */
    private String probeGet(ProbeTarget testObject) {
        String tempString = "";
        String tag = "ResponseTime";
        Date date;
        HttpURLConnection httpConnection = null;
        HttpsURLConnection httpsConnection = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");

        try {
            date = Calendar.getInstance().getTime();
            long startTime = date.getTime();
            tempString = tag + "(" + dateFormat.format(startTime) + "):0ms";
            notifyText(tempString);

            URL url           = new URL(testObject.url);
            // Set only after the URL parses, so a malformed URL leaves the target unattempted and
            // the summary in startTest ignores it.
            testObject.attempted = true;

            // The connection is wrapped for Firebase Performance monitoring; the instanceof check
            // below then picks the HTTPS or plain HTTP branch.
            URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            int responseCode;
            // The HTTPS branch differs from the HTTP one only by installing LogReporter's TLS
            // socket factory over the default one; request settings are otherwise identical.
            if (urlConnection instanceof HttpsURLConnection) {
                httpsConnection = (HttpsURLConnection) urlConnection;
                SSLSocketFactory sslSocketFactory =
                        new LogReporter.TlsSocketFactory(httpsConnection.getSSLSocketFactory());
                httpsConnection.setSSLSocketFactory(sslSocketFactory);

                httpsConnection.setRequestMethod("GET");
                httpsConnection.setConnectTimeout(1500);
                httpsConnection.setReadTimeout(1500);
                // Asks for a 5-byte slice so a server honouring ranges answers 206 with a tiny
                // body; timeouts of 1500 ms apply to connect and read separately.
                httpsConnection.setRequestProperty("range", "bytes=1-5");
                httpsConnection.setRequestProperty("cache-control", "no-cache");
                httpsConnection.connect();

                responseCode = httpsConnection.getResponseCode();
            } else {
                httpConnection = (HttpURLConnection) urlConnection;

                httpConnection.setRequestMethod("GET");
                httpConnection.setConnectTimeout(1500);
                httpConnection.setReadTimeout(1500);
                httpConnection.setRequestProperty("range", "bytes=1-5");
                httpConnection.setRequestProperty("cache-control", "no-cache");
                httpConnection.connect();

                responseCode = httpConnection.getResponseCode();
            }
            tempString = "ResponseCode:" + responseCode;
            notifyText(tempString);

            date = Calendar.getInstance().getTime();
            long gotResponseTime = date.getTime();
            long timeDiff = gotResponseTime - startTime;
            tempString = tag + "(" + dateFormat.format(gotResponseTime) + "):" + timeDiff + "ms";
            notifyText(tempString);
            // 206 (range honoured) and 200 (range ignored) both count as success; only the 206
            // branch adds the typical-latency hint line.
            if (responseCode == 206) {
                date = Calendar.getInstance().getTime();
                long gotResponseBodyTime = date.getTime();
                timeDiff = gotResponseBodyTime - startTime;
                tempString = tag + "(getBody)(" + dateFormat.format(gotResponseBodyTime) + "):" + timeDiff + "ms";
                notifyText(tempString);

                tempString = timeDiff + "ms, 通常為250ms以內";
                notifyText(tempString);
                testObject.elapsedMs = timeDiff;

                testObject.success = true;
            } else if (responseCode == 200) {
                date = Calendar.getInstance().getTime();
                long gotResponseBodyTime = date.getTime();
                timeDiff = gotResponseBodyTime - startTime;
                tempString = tag + "(getBody)(" + dateFormat.format(gotResponseBodyTime) + "):" + timeDiff + "ms";
                notifyText(tempString);
                testObject.elapsedMs = timeDiff;

                testObject.success = true;
            } else {
                date = Calendar.getInstance().getTime();
                long gotResponseBodyTime = date.getTime();
                timeDiff = gotResponseBodyTime - startTime;
                tempString = tag + "(getBody)(" + dateFormat.format(gotResponseBodyTime) + "):" + timeDiff + "ms";
                notifyText(tempString);
                testObject.elapsedMs = timeDiff;
                testObject.success = false;
                // Marks Google failures so startTest can stop early and report ERR0x0004005.
                if (testObject.url.equalsIgnoreCase(googleUrl)) {
                    testObject.googleFailed = true;
                }
            }

            if (httpsConnection != null) {
                httpsConnection.disconnect();
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            tempString = "Orz !!! Exception";
            notifyText(tempString);
            testObject.success = false;
            if (testObject.url.equalsIgnoreCase(googleUrl)) {
                testObject.googleFailed = true;
            }
            if (httpsConnection != null) {
                httpsConnection.disconnect();
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        tempString = testObject.url + " test done! status = " + testObject.success;
        notifyText(tempString);

        // Returns an empty string on every path, so callers get results only through testObject's
        // fields.
        return "";
    }

    /**
     * Unlike probeGet, success here also needs a JSON body with a "result" key, checked by
     * hasResultField. It returns the response or error body text, or "" if an exception occurs
     * before a body is read.
     */
    private String probePost(ProbeTarget testObject) {
        String tempString = "";
        String responseString = "";
        String tag = "ResponseTime";
        Date date;
        HttpsURLConnection httpsURLConnection = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");

        try {
            date = Calendar.getInstance().getTime();
            long startTime = date.getTime();
            tempString = tag + "(" + dateFormat.format(startTime) + "):0ms";
            notifyText(tempString);

            // The body is UTF-8 encoded to match the charset declared in the Content-Type header
            // below.
            String postData    = (testObject.postMeta != null) ? testObject.postMeta.toString() : "";
            byte[] postDataBytes = postData.getBytes(StandardCharsets.UTF_8);
            tempString = "testObject postMeta:" + testObject.postMeta.toString();
            notifyText(tempString);

            URL url             = new URL(testObject.url);
            testObject.attempted = true;
            URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Only HTTPS is handled: a plain-http URL would throw ClassCastException here, which
            // the catch below turns into a failed probe.
            httpsURLConnection = (HttpsURLConnection) urlConnection;

            SSLSocketFactory sslSocketFactory =
                            new LogReporter.TlsSocketFactory(httpsURLConnection.getSSLSocketFactory());
            httpsURLConnection.setSSLSocketFactory(sslSocketFactory);

            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setConnectTimeout(2000);
            httpsURLConnection.setReadTimeout(2000);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpsURLConnection.setRequestProperty("Accept", "application/json");
            // Writing to the output stream sends the request; getResponseCode below then waits up
            // to the 2000 ms read timeout.
            DataOutputStream dOut = new DataOutputStream(httpsURLConnection.getOutputStream());
            dOut.write(postDataBytes);
            dOut.flush();
            dOut.close();

            // The elapsed time logged next covers the upload plus the wait for the status line.
            int responseCode = httpsURLConnection.getResponseCode();
            tempString = "ResponseCode:" + responseCode;
            notifyText(tempString);

            date = Calendar.getInstance().getTime();
            long gotResponseTime = date.getTime();
            long timeDiff = gotResponseTime - startTime;
            tempString = tag + "(" + dateFormat.format(gotResponseTime) + "):" + timeDiff + "ms";
            notifyText(tempString);

            if (responseCode == 206) {
                responseString = readStream(httpsURLConnection.getInputStream());
                tempString = "responseString:" + responseString;
                notifyText(tempString);

                date = Calendar.getInstance().getTime();
                long gotResponseBodyTime = date.getTime();
                timeDiff = gotResponseBodyTime - startTime;
                tempString = tag + "(getBody)(" + dateFormat.format(gotResponseBodyTime) + "):" + timeDiff + "ms";
                notifyText(tempString);

                tempString = timeDiff + "ms, 通常為250ms以內";
                notifyText(tempString);
                testObject.elapsedMs = timeDiff;
                // A 206 only counts if the body still carries a "result" key; the elapsed time
                // here includes reading the whole body.
                testObject.success = hasResultField(responseString);
            } else if (responseCode == 200) {
                responseString = readStream(httpsURLConnection.getInputStream());
                if (responseString == null || responseString.equals("")) {
                    tempString = "responseString(null or empty)";
                    notifyText(tempString);
                } else {
                    tempString = "responseString:" + responseString;
                    notifyText(tempString);
                }

                date = Calendar.getInstance().getTime();
                long gotResponseBodyTime = date.getTime();
                timeDiff = gotResponseBodyTime - startTime;
                tempString = tag + "(getBody)(" + dateFormat.format(gotResponseBodyTime) + "):" + timeDiff + "ms";
                notifyText(tempString);

                testObject.elapsedMs = timeDiff;
                // An HTTP 200 whose JSON-RPC reply carries only an error object is still a
                // failure.
                testObject.success = hasResultField(responseString);
            } else {
                // For 4xx/5xx the reply is read from the error stream; it is logged but never
                // counts as success.
                responseString = readStream(httpsURLConnection.getErrorStream());
                if ((responseString == null) || (responseString.equals(""))) {
                    tempString = "responseString(null or empty):" + responseString;
                    notifyText(tempString);
                } else {
                    tempString = "responseString:" + responseString;
                    notifyText(tempString);
                }

                date = Calendar.getInstance().getTime();
                long gotResponseBodyTime = date.getTime();
                timeDiff = gotResponseBodyTime - startTime;
                tempString = tag + "(getBody)(" + dateFormat.format(gotResponseBodyTime) + "):" + timeDiff + "ms";
                notifyText(tempString);

                testObject.elapsedMs = timeDiff;
                // Unlike probeGet, a failed POST never sets googleFailed, so CMP failures never
                // stop the probe loop.
                testObject.success = false;
            }

            httpsURLConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            tempString = "Orz !!! Exception";
            notifyText(tempString);
            testObject.success = false;
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        tempString = testObject.url + " test done! status = " + testObject.success;
        notifyText(tempString);

        // The returned text is ignored by runPostProbe's caller in startTest; the outcome lives in
        // testObject.
        return responseString;
    }

    /**
     * Joins all lines with no separators, decoding with the platform default charset since
     * InputStreamReader gets none. Closing the reader also closes the given stream.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedInputStream in = new BufferedInputStream(is);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line = null;
        StringBuilder result = new StringBuilder();
        // readLine drops line terminators, so a multi-line body becomes one line.
        while ((line = br.readLine()) != null) { result.append(line); }
        br.close();

        return result.toString();
    }

    /**
     * Only delegates; the targets built in the constructor keep the deviceId and modelCode seen at
     * construction.
     */
    @Override
    public void init(Context context, String deviceId, String serial, DeviceType deivceType, Callback cb) {
        super.init(context, deviceId, serial, deivceType, cb);
    }

    /**
     * Every final result passes through here. It echoes status and message as text, then sends the
     * log report, then hands the event to the superclass, in that order.
     */
    @Override
    public void notifyEvent(int status, String code, String msg) {
        String tempString = "";

        tempString = "測試完畢：status code = " + status;
        notifyText(tempString);
        tempString = "測試完畢：" + msg;
        notifyText(tempString);

        String deviceInfo = getDeviceInfo();
        // subVersion is the first 7 characters of modelCode only when it is longer than 7. For
        // example "ABCDEFGH12" gives "ABCDEFG", while a code of exactly 7 characters gives "".
        String subVersion = "";
        if (this.modelCode != null) {
            if (this.modelCode.length() > 7)
            {
                subVersion = this.modelCode.substring(0, 7);
            }
        }

        // swVersion is passed as an empty string.
        reportResult(this.deviceType, subVersion, "", this.deviceId, deviceInfo,
                code, msg);
        super.notifyEvent(status, code, msg);
    }

    /**
     * Returns at once; all checks and probes run on a new thread each call, and the threads share
     * the same target flags.
     */
    public void startTest() {
        notifyText("開始進行網路異常測試");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // true means the link check already reported an error, so nothing further runs.
                if (checkNetworkStatus()) {
                    return; // 網路有問題，不玩了
                }
                // A clock off by more than 10 minutes ends the test with ERR0x0004004, and the
                // current device time is appended to the message.
                if (!isDeviceTimeCorrect()) {
                    Date currentSystemTime = Calendar.getInstance().getTime();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String timeString = dateFormat.format(currentSystemTime);
                    notifyEvent(2, "ERR0x0004004", "裝置時間錯誤，請重新開機，如仍無法使用，請電洽Acme客服：(02)0000-0000。" + timeString);
                    return;
                }

                // Clears results from any earlier run so the summary only reflects this run's
                // probes.
                for (ProbeTarget target : getTargets()) {
                    target.attempted = false;
                    target.success = false;
                    target.googleFailed = false;
                    target.elapsedMs = -1;
                }

                // Stops at the first Google failure or when isReady() returns true; targets
                // skipped this way stay unattempted and are not counted below.
                for (ProbeTarget target : getTargets()) {
                    // Checked before each probe, so a true result skips all remaining targets,
                    // including the first.
                    if (isReady()) break;

                    notifyText("");
                    notifyText("target:" + target.url);
                    if (target.usePost) {
                        runPostProbe(target);
                    } else {
                        runGetProbe(target);
                    }

                    // A Google failure means general internet trouble, so the CMP endpoints are
                    // not probed.
                    if (target.googleFailed) {
                        break; // 網路有問題，不玩了
                    }
                }

                // Only attempted-and-failed targets count; unattempted ones (after a break) are
                // treated as neither failed nor passed.
                boolean google = false;
                int cmpCounter = 0;
                for (ProbeTarget target : getTargets()) {
                    if ((target.attempted) && (!target.success)) {
                        if (target.url.equalsIgnoreCase(googleUrl)) {
                            google = true;
                        }

                        if (target.url.contains("CMPv1")) {
                            cmpCounter++;
                        }
                    }
                }

                // Priority: any Google failure, then all three CMP failures (ERR0x0004006), then
                // one or two CMP failures (ERR0x0004007). For example Google OK with two CMP
                // failures gives cmpCounter 2, which yields ERR0x0004007.
                if (google) {
                    notifyEvent(2, "ERR0x0004005", "網路連線失敗，請檢查網路設定是否正常，或洽網路業者。");
                } else {
                    if (cmpCounter > 0) {
                        if (cmpCounter == 3) {
                            notifyEvent(2, "ERR0x0004006", "抱歉，目前 Acme 服務無法使用，工程師緊急處理中，請稍後再試。");
                        } else {
                            notifyEvent(2, "ERR0x0004007", "抱歉，目前 Acme 服務不穩定，工程師緊急處理中，請稍後再試。");
                        }
                    } else {
                        // Reached when no attempted target failed; status 0 marks this all-clear
                        // outcome, mapped to net.tester.success in reportResult.
                        notifyEvent(0, "ERR0x0004099", "連線Acme失敗，請先重新開機，如仍無法使用，請電洽Acme客服：(02)0000-0000");
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect later runs.
     */
    private ArrayList<ProbeTarget> getTargets() {
        return targets;
    }

    /**
     * Maps an error code to a log event name, falling back to net.tester.unknown, and sends it
     * only for tv devices; other device types send nothing.
     */
    private void reportResult(DeviceType deviceType, String subVersion, String swVersion,
                              String deviceId, String deviceInfo, String errorCode, String errorMessage) {
        String logEvent;

        // String switch on errorCode; a null code would throw NullPointerException here.
        switch(errorCode)
        {
            case "ERR0x0004001":
                logEvent = "net.tester.eth.unconnected";
                break;
            case "ERR0x0004002":
                logEvent = "net.tester.eth.unavailable";
                break;
            case "ERR0x0004003":
                logEvent = "net.tester.cmp.unknownHost";
                break;
            case "ERR0x0004004":
                logEvent = "net.tester.systemTimeError";
                break;
            case "ERR0x0004005":
                logEvent = "net.tester.web.google";
                break;
            case "ERR0x00040X1":
                logEvent = "net.tester.web.litv";
                break;
            case "ERR0x00040X2":
                logEvent = "net.tester.web.all.fail";
                break;
            case "ERR0x0004099":
                logEvent = "net.tester.success";
                break;
            case "ERR0x0004006":
                logEvent = "net.tester.cmp.unavailable";
                break;
            case "ERR0x0004007":
                logEvent = "net.tester.cmp.unstable";
                break;
            default:
                logEvent = "net.tester.unknown";
                break;
        }

        // Only tv devices are reported; the other types fall into the default branch and send
        // nothing.
        switch(deviceType)
        {
            case tv:
                LogReporter.getInstance().sendLiTVLoggingLog(subVersion, swVersion, "",
                        deviceId, deviceInfo, logEvent, errorCode,
                        NetworkTester.class.getSimpleName(), "0", null);
                break;
            default:
                break;
        }
    }

    /**
     * Thin wrapper kept for readability in startTest; it has the same result as checkDeviceTime.
     */
    private boolean isDeviceTimeCorrect() {
        return checkDeviceTime();
    }

    /**
     * Delegates so startTest picks GET or POST by the target's usePost flag.
     */
    private String runGetProbe(ProbeTarget testObject) {
        return probeGet(testObject);
    }

    /**
     * Delegates to probePost; the body string it returns is discarded by startTest.
     */
    private String runPostProbe(ProbeTarget testObject) {
        return probePost(testObject);
    }
}
