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

/**
 * Singleton task that downloads each URL in urls on a worker thread, reports timings through
 * notifyMessage, and parses 200 responses with gson and jackson.
 */
public class BigDataTester extends TaskBase {
    private static BigDataTester instance;
    /**
     * Formats wall-clock stamps in progress messages, for example 14:03:07.250.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private final String[] urls = {"https://data.example/getSeriesTree44.json", "https://data.example/getSeriesTree10000.json"};
    private final String ipPattern = "(\\d{1,2}|1 \\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])";
    private final String looseIpPattern = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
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
     * Every stage time is measured from time2, taken before the connection opens, so the figures
     * are cumulative: headers at 120ms and body at 480ms report 480ms for getBody, not 360ms. Any
     * exception is caught, and "done!" is sent either way.
     */
    private void fetchUrl(String str) {
        HttpsURLConnection httpsURLConnection = null;
        try {
            Date time = Calendar.getInstance().getTime();
            long time2 = time.getTime();
            notifyMessage("ResponseTime(" + this.timeFormat.format(Long.valueOf(time2)) + "):0ms");
            httpsURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(str).openConnection());
            httpsURLConnection.setSSLSocketFactory(new TlsSocketFactory(httpsURLConnection.getSSLSocketFactory()));
            httpsURLConnection.setRequestMethod("GET");
            // Both connect and read give up after 10 seconds; a timeout throws and ends in the
            // catch below.
            httpsURLConnection.setConnectTimeout(10000);
            httpsURLConnection.setReadTimeout(10000);
            httpsURLConnection.setRequestProperty("cache-control", "no-cache");
            int responseCode = httpsURLConnection.getResponseCode();
            notifyMessage("ResponseCode:" + responseCode);
            Date time3 = Calendar.getInstance().getTime();
            notifyMessage("ResponseTime(" + this.timeFormat.format(time3) + "):" + (time3.getTime() - time2) + "ms");
            // A 206 body is only measured; it is neither parsed nor added to results.
            if (responseCode == 206) {
                String readStream = ApiConnection.readStream(httpsURLConnection.getInputStream());
                notifyMessage("responseString:" + readStream.length());
                Date time4 = Calendar.getInstance().getTime();
                notifyMessage("ResponseTime(getBody)(" + this.timeFormat.format(time4) + "):" + (time4.getTime() - time2) + "ms");
            } else if (responseCode == 200) {
                String readStream2 = ApiConnection.readStream(httpsURLConnection.getInputStream());
                // A null or empty body is reported separately, but still passed to parseTree
                // below.
                if (readStream2 == null || readStream2.equals("")) {
                    notifyMessage("responseString(null or empty)");
                } else {
                    notifyMessage("responseString:" + readStream2.length());
                }
                Date time5 = Calendar.getInstance().getTime();
                notifyMessage("ResponseTime(getBody)(" + this.timeFormat.format(time5) + "):" + (time5.getTime() - time2) + "ms");
                synchronized (this) {
                    this.results.add("download file:" + str + ", " + (time5.getTime() - time2) + "ms");
                }
                // parseTree reads str.length() outside its own try, so a null body surfaces in the
                // catch here.
                parseTree(readStream2);
            } else {
                String readStream3 = ApiConnection.readStream(responseCode >= 400 ? httpsURLConnection.getErrorStream() : httpsURLConnection.getInputStream());
                if (readStream3 == null || readStream3.equals("")) {
                    notifyMessage("responseString(null or empty):" + readStream3);
                } else {
                    notifyMessage("responseString:" + readStream3);
                }
                Date time6 = Calendar.getInstance().getTime();
                notifyMessage("ResponseTime(getBody)(" + this.timeFormat.format(time6) + "):" + (time6.getTime() - time2) + "ms");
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

    /**
     * Times gson and then jackson parsing of the same string. isReleased is checked before and
     * after each parse, so a released task stops posting messages and results, though a parse
     * already running is not interrupted.
     */
    private void parseTree(String str) {
        if (isReleased()) {
            return;
        }
        Calendar.getInstance().getTime();
        Date time = Calendar.getInstance().getTime();
        long time2 = time.getTime();
        notifyMessage("parseJson(" + this.timeFormat.format(Long.valueOf(time2)) + "):0ms");
        notifyMessage("getSeriesTree length:" + str.length());
        GetSeriesTree getSeriesTree = new GetSeriesTree();
        try {
            Date time3 = Calendar.getInstance().getTime();
            long time4 = time3.getTime();
            notifyMessage("parseJson gson (" + this.timeFormat.format(Long.valueOf(time4)) + "):0ms");
            Date time5 = Calendar.getInstance().getTime();
            notifyMessage("parseJson gson start(" + this.timeFormat.format(time5) + "):" + (time5.getTime() - time4) + "ms");
            if (isReleased()) {
                return;
            }
            getSeriesTree.parseJson(str);
            if (isReleased()) {
                return;
            }
            Date time6 = Calendar.getInstance().getTime();
            notifyMessage("parseJson gson end (" + this.timeFormat.format(time6) + "):" + (time6.getTime() - time4) + "ms");
            // Each duration runs from a stamp taken just before that parser starts, so logging
            // between the two parsers is excluded.
            synchronized (this) {
                this.results.add("gson:" + (time6.getTime() - time4) + "ms");
            }
            Date time7 = Calendar.getInstance().getTime();
            long time8 = time7.getTime();
            notifyMessage("parseJson jackson (" + this.timeFormat.format(Long.valueOf(time8)) + "):0ms");
            Date time9 = Calendar.getInstance().getTime();
            notifyMessage("parseJson jackson start(" + this.timeFormat.format(time9) + "):" + (time9.getTime() - time8) + "ms");
            if (isReleased()) {
                return;
            }
            getSeriesTree.parseJackson(str);
            if (isReleased()) {
                return;
            }
            Date time10 = Calendar.getInstance().getTime();
            notifyMessage("parseJson jackson end (" + this.timeFormat.format(time10) + "):" + (time10.getTime() - time8) + "ms");
            synchronized (this) {
                this.results.add("jackson:" + (time10.getTime() - time8) + "ms");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // task.TaskBase
    public void attach(Context context, String str, TaskBase.Callback callback) {
        super.attach(context, str, callback);
    }

    public void runBigDataTest() {
        notifyMessage("開始進行BigData測試");
        // Results from an earlier run are dropped. The worker reads this.results only when it
        // finishes, so it reports whichever list is current at that moment.
        synchronized (this) {
            ArrayList arrayList = this.results;
            if (arrayList != null) {
                arrayList.clear();
                this.results = null;
            }
            this.results = new ArrayList();
        }
        // All fetching and notifying happens on this new thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Date time = Calendar.getInstance().getTime();
                time.getTime();
                // Release is checked between URLs; a URL already in flight runs to completion.
                for (String url : urls) {
                    if (BigDataTester.this.isReleased()) {
                        break;
                    }
                    BigDataTester.this.notifyMessage("target:" + url);
                    fetchUrl(url);
                }
                Calendar.getInstance().getTime().getTime();
                synchronized (BigDataTester.this) {
                    String str = "big json test:\n";
                    Iterator it = results.iterator();
                    while (it.hasNext()) {
                        str = str + ((String) it.next()) + "\n";
                    }
                    BigDataTester bigDataTester = BigDataTester.this;
                    // The same list is passed for all three result arguments, with code 0.
                    bigDataTester.notifyResult(0, bigDataTester.results, BigDataTester.this.results, BigDataTester.this.results);
                }
            }
        }).start();
    }
}
