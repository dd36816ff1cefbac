/*
 * Times the download and JSON parsing of a fixed list of series-tree files and reports progress as
 * TaskBase messages. runBigDataTest resets the shared results list and starts a worker thread that
 * calls fetchUrl for each URL in turn. On a 200 response, fetchUrl records the download time and
 * passes the body to parseTree, which times a gson parse and then a jackson parse of it. Every add
 * to results and the final read both lock this object. Once the task is released, the worker stops
 * before the next URL and parseTree stops between stages.
 */
package app.talravan;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.normedex.lib.data.ccc.vod.GetSeriesTree;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import app.net2.ApiConnection;
import app.logging.LogReporter.TlsSocketFactory;
import task.TaskBase;

public class BigDataTester extends TaskBase {
    private static BigDataTester instance;
    /**
     * Formats the clock part of each progress message; it is given either a Date or a Long, and
     * DateFormat.format takes both as epoch milliseconds.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private final String[] urls = {"https://data.example/getSeriesTree44.json", "https://data.example/getSeriesTree10000.json"};
    private final String ipPattern = "(\\d{1,2}|1 \\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])";
    private final String looseIpPattern = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
    /**
     * Gets one line per measured stage: after a run where both URLs answer 200 and both parse, it
     * holds six entries, namely a download, a gson and a jackson line for each URL.
     */
    private ArrayList results = new ArrayList();

    private BigDataTester() {
    }

    public static synchronized BigDataTester getInstance() {
        BigDataTester bigDataTester;
        synchronized (BigDataTester.class) {
            if (instance == null) {
                instance = new BigDataTester();
            }
            bigDataTester = instance;
        }
        return bigDataTester;
    }

    /**
     * Every stage time is measured from startMillis, taken before the connection opens, so the figures
     * are cumulative: headers at 120ms and body at 480ms report 480ms for getBody, not 360ms. Any
     * exception is caught, and "done!" is sent either way.
     */
    private void fetchUrl(String url) {
        // Declared outside the try so that the finally block can disconnect it even when a step
        // after opening throws.
        HttpsURLConnection httpsURLConnection = null;
        try {
            Date startTime = Calendar.getInstance().getTime();
            long startMillis = startTime.getTime();
            notifyMessage("ResponseTime(" + this.timeFormat.format(Long.valueOf(startMillis)) + "):0ms");
            // The connection is wrapped by Firebase Performance instrumentation and given a
            // TlsSocketFactory built around its default SSL socket factory before any request
            // setting is applied.
            httpsURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            httpsURLConnection.setSSLSocketFactory(new TlsSocketFactory(httpsURLConnection.getSSLSocketFactory()));
            httpsURLConnection.setRequestMethod("GET");
            // Each timeout is 10000 ms; a slow connect or read throws into the catch, which
            // reports an exception message.
            httpsURLConnection.setConnectTimeout(10000);
            httpsURLConnection.setReadTimeout(10000);
            httpsURLConnection.setRequestProperty("cache-control", "no-cache");
            // getResponseCode sends the request and waits for the status line, so the time logged
            // next covers connecting plus the first response.
            int responseCode = httpsURLConnection.getResponseCode();
            notifyMessage("ResponseCode:" + responseCode);
            Date responseTime = Calendar.getInstance().getTime();
            notifyMessage("ResponseTime(" + this.timeFormat.format(responseTime) + "):" + (responseTime.getTime() - startMillis) + "ms");
            // A 206 response only reports body length and timing; unlike 200, it adds nothing to
            // results and is not parsed.
            if (responseCode == 206) {
                String body = ApiConnection.readStream(httpsURLConnection.getInputStream());
                notifyMessage("responseString:" + body.length());
                Date bodyTime = Calendar.getInstance().getTime();
                notifyMessage("ResponseTime(getBody)(" + this.timeFormat.format(bodyTime) + "):" + (bodyTime.getTime() - startMillis) + "ms");
            } else if (responseCode == 200) {
                String body = ApiConnection.readStream(httpsURLConnection.getInputStream());
                if (body == null || body.equals("")) {
                    notifyMessage("responseString(null or empty)");
                } else {
                    notifyMessage("responseString:" + body.length());
                }
                Date bodyTime = Calendar.getInstance().getTime();
                notifyMessage("ResponseTime(getBody)(" + this.timeFormat.format(bodyTime) + "):" + (bodyTime.getTime() - startMillis) + "ms");
                synchronized (this) {
                    this.results.add("download file:" + url + ", " + (bodyTime.getTime() - startMillis) + "ms");
                }
                // parseTree reads json.length() outside its own try, so a null body surfaces in the
                // catch here.
                parseTree(body);
            } else {
                // For codes of 400 and up, the body comes from the error stream, because
                // getInputStream throws for those; other codes, such as 3xx, read the normal
                // stream.
                String body = ApiConnection.readStream(responseCode >= 400 ? httpsURLConnection.getErrorStream() : httpsURLConnection.getInputStream());
                if (body == null || body.equals("")) {
                    notifyMessage("responseString(null or empty):" + body);
                } else {
                    notifyMessage("responseString:" + body);
                }
                Date bodyTime = Calendar.getInstance().getTime();
                notifyMessage("ResponseTime(getBody)(" + this.timeFormat.format(bodyTime) + "):" + (bodyTime.getTime() - startMillis) + "ms");
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyMessage("Orz !!! Exception");
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        notifyMessage("done!");
    }

    private void parseTree(String json) {
        // The same released check also runs before and after each parser call, so a release stops
        // the run between stages and later timings are never recorded.
        if (isReleased()) {
            return;
        }
        Calendar.getInstance().getTime();
        Date startTime = Calendar.getInstance().getTime();
        long startMillis = startTime.getTime();
        notifyMessage("parseJson(" + this.timeFormat.format(Long.valueOf(startMillis)) + "):0ms");
        notifyMessage("getSeriesTree length:" + json.length());
        GetSeriesTree getSeriesTree = new GetSeriesTree();
        try {
            // gsonStartMillis and gsonStartedTime are two clock reads in a row, so the "start"
            // message shows only the gap between them, usually 0 or 1 ms; the end message measures
            // the parse from gsonStartMillis.
            Date gsonStartTime = Calendar.getInstance().getTime();
            long gsonStartMillis = gsonStartTime.getTime();
            notifyMessage("parseJson gson (" + this.timeFormat.format(Long.valueOf(gsonStartMillis)) + "):0ms");
            Date gsonStartedTime = Calendar.getInstance().getTime();
            notifyMessage("parseJson gson start(" + this.timeFormat.format(gsonStartedTime) + "):" + (gsonStartedTime.getTime() - gsonStartMillis) + "ms");
            if (isReleased()) {
                return;
            }
            // Both parsers read the same json string into the same GetSeriesTree; an exception in
            // either is printed and ends parsing, so a gson failure also skips jackson.
            getSeriesTree.parseJson(json);
            if (isReleased()) {
                return;
            }
            Date gsonEndTime = Calendar.getInstance().getTime();
            notifyMessage("parseJson gson end (" + this.timeFormat.format(gsonEndTime) + "):" + (gsonEndTime.getTime() - gsonStartMillis) + "ms");
            synchronized (this) {
                this.results.add("gson:" + (gsonEndTime.getTime() - gsonStartMillis) + "ms");
            }
            Date jacksonStartTime = Calendar.getInstance().getTime();
            long jacksonStartMillis = jacksonStartTime.getTime();
            notifyMessage("parseJson jackson (" + this.timeFormat.format(Long.valueOf(jacksonStartMillis)) + "):0ms");
            Date jacksonStartedTime = Calendar.getInstance().getTime();
            notifyMessage("parseJson jackson start(" + this.timeFormat.format(jacksonStartedTime) + "):" + (jacksonStartedTime.getTime() - jacksonStartMillis) + "ms");
            if (isReleased()) {
                return;
            }
            getSeriesTree.parseJackson(json);
            if (isReleased()) {
                return;
            }
            Date jacksonEndTime = Calendar.getInstance().getTime();
            notifyMessage("parseJson jackson end (" + this.timeFormat.format(jacksonEndTime) + "):" + (jacksonEndTime.getTime() - jacksonStartMillis) + "ms");
            synchronized (this) {
                this.results.add("jackson:" + (jacksonEndTime.getTime() - jacksonStartMillis) + "ms");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // task.TaskBase
    public void attach(Context context, String tag, TaskBase.Callback callback) {
        super.attach(context, tag, callback);
    }

    /**
     * Only resets state on the caller's thread; all network and parsing work runs on the new
     * thread, so the call returns at once.
     */
    public void runBigDataTest() {
        notifyMessage("開始進行BigData測試");
        // The old list is cleared and replaced under the lock, so entries recorded before this
        // call are dropped.
        synchronized (this) {
            ArrayList arrayList = this.results;
            if (arrayList != null) {
                arrayList.clear();
                this.results = null;
            }
            this.results = new ArrayList();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Date time = Calendar.getInstance().getTime();
                time.getTime();
                // The check runs before each URL, so a release during a fetch lets that fetch
                // finish but stops the loop before the next URL.
                for (String url : urls) {
                    if (BigDataTester.this.isReleased()) {
                        break;
                    }
                    BigDataTester.this.notifyMessage("target:" + url);
                    fetchUrl(url);
                }
                Calendar.getInstance().getTime().getTime();
                // Reads results under the same monitor the add calls use, then passes that list to
                // notifyResult with code 0.
                synchronized (BigDataTester.this) {
                    String summary = "big json test:\n";
                    Iterator it = results.iterator();
                    while (it.hasNext()) {
                        summary = summary + ((String) it.next()) + "\n";
                    }
                    BigDataTester bigDataTester = BigDataTester.this;
                    bigDataTester.notifyResult(0, bigDataTester.results, BigDataTester.this.results, BigDataTester.this.results);
                }
            }
        }).start();
    }
}
