/*
 * Measures download throughput by fetching each test URL in turn on a background thread, counting
 * the bytes as they arrive and dividing them by the elapsed time to get Mbps. During each download
 * a TrafficTracker listener reports live upload and download rates through notifyError and adds
 * them to sample lists; the tracker is stopped when the download ends. startTest rebuilds results,
 * shortResults and summaries, chooses downloadHttps or downloadHttp by URL scheme, and records a
 * speed line for each success or an exception line for each failure. It finishes with one
 * notifyResult. Each speed is also mapped to a suggested video quality. One shared instance comes
 * from getInstance.
 */
package app.talravan;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.normedex.lib.player.TrafficTracker;
import com.normedex.lib.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import app.logging.LogReporter.TlsSocketFactory;
import task.TaskBase;

public class SpeedTester extends TaskBase {
    private String[] testUrls = new String[]{
            "http://test-cds.cdn.hinet.net/test_400m.zip",
            "https://cdn-a.example/test_400m.zip",
            "https://vod-cdn.example/vod/content/show-0001/hls/segment-48.ts",
            "http://vod-origin.example/vod/content/show-0001/hls/segment-48.ts",
            "https://cdn-b.example/vod/content/show-0001/hls/segment-48.ts",
    };
    /**
     * Holds one entry per URL: "<speed> Mbps" on success or "exception:<url>" on failure.
     * shortResults gets "<speed>M" and summaries gets the quality advice only for successful 200
     * downloads, so the three lists can differ in length.
     */
    private ArrayList results = new ArrayList<String>();
    private ArrayList shortResults = new ArrayList<String>();
    private ArrayList summaries = new ArrayList<String>();
    /**
     * Set by startTest to the app's cache directory. Save paths must resolve inside it.
     */
    private String saveDir = "";
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    /**
     * Bandwidth sampler for the current download. It is non-null only between resetSamples and
     * releasePlayer.
     */
    private TrafficTracker player = null;
    /**
     * Both addresses keep the placeholder "UNSUPPORTED" until the first traffic update replaces
     * them with the addresses the tracker reports.
     */
    private String localAddress = "UNSUPPORTED";
    private String remoteAddress = "UNSUPPORTED";
    /**
     * Rates in Mbps, one per traffic update. Both lists are recreated at the start of every
     * download.
     */
    private ArrayList downloadSamples = new ArrayList<Double>();
    private ArrayList uploadSamples = new ArrayList<Double>();
    private final String ipPattern = "(\\d{1,2}|1 \\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])";
    private final String loosePattern = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";

    /**
     * Stops and drops the tracker. Because it is nulled, a repeated call does nothing. The
     * download methods, the exception path in startTest and release can all call this for the same
     * run.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    /**
     * Resolves both paths canonically, so ".." segments and symbolic links are followed, and
     * throws unless the file lies strictly under dir. The trailing separator is forced so that a
     * sibling such as /cache2/x does not pass for base /cache. A path that resolves to dir itself,
     * such as an empty file name, also throws.
     */
    private static void checkInsideDir(String dir, String filePath) throws IOException {
        String basePath = new File(dir + File.separator).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!new File(filePath).getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + filePath);
        }
    }

    private static SpeedTester instance;

    private SpeedTester() {
    }

    public static synchronized SpeedTester getInstance() {
        if(instance == null) {
            instance = new SpeedTester();
        }
        return instance;
    }

    /**
     * Stops any previous tracker before building a new one, so at most one sampler runs per
     * download. Failures in either step are only printed. If the tracker cannot be built, the
     * download still goes ahead without sampling.
     */
    private void resetSamples() {
        try {
            // flush and reset
            releasePlayer();
            if (downloadSamples != null) {
                downloadSamples.clear();
                downloadSamples = null;
            }
            downloadSamples = new ArrayList<>();
            if (uploadSamples != null) {
                uploadSamples.clear();
                uploadSamples = null;
            }
            uploadSamples = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            player = new TrafficTracker(new TrafficTracker.TrafficListener(){
                @Override
                public void onTrafficUpdate(String localIp, String remoteIp, long rxbps, long txbps) {
                    localAddress = localIp;
                    remoteAddress = remoteIp;
                    // The raw rates are multiplied by 8 and then divided by 1024 twice. For
                    // example, rxbps 262144 gives 2097152 bits, or 2.00 Mbps down.
                    double bpsUp = txbps * 8d;
                    double bpsDown = rxbps * 8d;
                    Double mbpsUp = bpsUp / 1024d / 1024d;
                    Double mbpsDown = bpsDown / 1024d / 1024d;
                    // Live rates go out through notifyError, upload first, for example "U:0.10,
                    // D:2.00(Mbps)".
                    notifyError(
                        "U:" + String.format("%.2f", mbpsUp) + ", " +
                        "D:" + String.format("%.2f", mbpsDown) + "(Mbps)");
                    uploadSamples.add(mbpsUp);
                    downloadSamples.add(mbpsDown);
                }

            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also stops the tracker after the base release. The URL loop and the byte loop both check
     * isReleased, so a run in progress ends early.
     */
    @Override
    public void release() {
        super.release();
        releasePlayer();
    }

    @Override
    public void attach(Context context, String name, Callback listener) {
        super.attach(context, name, listener);
    }

    /**
     * Times a single GET from before the request is sent. The response time runs up to
     * getResponseCode, and the speed uses the total time from that same start, so connection setup
     * and the wait for headers lower the Mbps figure. A status other than 200 only produces
     * messages and adds nothing to the lists. Malformed URLs, connection errors, timeouts and a
     * name outside saveDir throw to the caller. On those paths this method does not stop the
     * tracker; startTest's catch does.
     */
    public void downloadHttp(String fileURL, String saveDir)
            throws IOException {
        Date startDate = Calendar.getInstance().getTime();
        long startTime = startDate.getTime();
        notifyMessage("ResponseTime(" + timeFormat.format(startDate.getTime()) + "):" + 0 + "ms"); 
        // start sampling bandwidth
        resetSamples();
        Log.e("NeedForSpeedTester", "fileURL:" + fileURL);
        URL url = new URL(fileURL);
        HttpURLConnection httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // For no cache file download
        httpConn.setRequestProperty("cache-control", "no-cache");
        httpConn.setRequestMethod("GET");
        // These 10-second limits apply to connecting and to each blocking read, not to the whole
        // download. A timeout reaches startTest as an IOException.
        httpConn.setConnectTimeout(10000);
        httpConn.setReadTimeout(10000);
        int responseCode = httpConn.getResponseCode();
        notifyMessage("ResponseCode:" + responseCode);
        Date endDate = Calendar.getInstance().getTime();
        notifyMessage("ResponseTime(" + timeFormat.format(endDate.getTime()) + "):" + (endDate.getTime() - startTime) + "ms");
        // always check HTTP
        // response code first
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String fileName = "";
            String disposition = httpConn.getHeaderField("Content-Disposition");
            String contentType = httpConn.getContentType();
            int contentLength = httpConn.getContentLength();

            if (disposition != null) {
                // extracts file name from header field, stripping any quotes
                String key = "filename=";
                int index = disposition.indexOf(key);
                // The check is index > 0, so a header that begins with filename= is skipped and
                // leaves fileName empty, which then fails checkInsideDir. Everything after
                // filename= is kept, so any parameters that follow stay in the name.
                if (index > 0) {
                    index += key.length();
                    fileName = disposition.substring(index).replace("\"", "");
                }
            } else {
                // extracts file name from URL
                fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1
                );
            }
            Log.e("NeedForSpeedTester", "Content-Type = " + contentType);
            Log.e("NeedForSpeedTester", "Content-Disposition = " + disposition);
            Log.e("NeedForSpeedTester", "Content-Length = " + contentLength);
            Log.e("NeedForSpeedTester", "fileName = " + fileName);

            String saveFilePath = saveDir + File.separator + fileName;
            // Runs before any file is opened, so a header name such as ../x throws before
            // FileOutputStream creates anything.
            checkInsideDir(saveDir, saveFilePath);
            // opens input stream from the HTTP connection
            InputStream inputStream = httpConn.getInputStream();

            // opens an output stream on the target file
            FileOutputStream outputStream = new FileOutputStream(saveFilePath
            );
            Date startDownloadDate = Calendar.getInstance().getTime();
            notifyMessage("start download(" + timeFormat.format(startDownloadDate.getTime()) + "):" + (startDownloadDate.getTime() - startTime) + "ms"
            );

            byte[] buffer = new byte[4096];
            long totalBytes = 0;
            int bytesRead;
            // drain the response without writing it to disk
            try {
                // Bytes are only counted. If the task is released the loop exits early, and the
                // speed is then computed from the bytes read so far.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    totalBytes += bytesRead;
                    if (isReleased()) {
                        break;
                    }
                }
            } finally {
                // The save file is created by FileOutputStream but nothing is written to it, so it
                // is left empty.
                outputStream.close();
                inputStream.close();
                httpConn.disconnect();
            }

            Date endDownloadDate = Calendar.getInstance().getTime();
            notifyMessage("end download(" + timeFormat.format(endDownloadDate.getTime()) + "):" + (endDownloadDate.getTime() - startTime) + "ms"
            );
            // Elapsed time is measured from startTime, before the request. For example, 52428800
            // bytes (50 MiB) in 20000 ms gives 50 / 20 * 8 = 20.0 Mbps. An elapsed time of 0 ms
            // produces Infinity or NaN rather than an exception.
            Double totalTimeInMilliSec = Double.parseDouble((endDownloadDate.getTime() - startTime) + ""
            );
            Double totalTimeInSec = totalTimeInMilliSec / 1000;
            Double speedMbps = (totalBytes / 1024d / 1024d) / totalTimeInSec * 8d;
            results.add(String.format("%.1f", speedMbps) + " Mbps");
            shortResults.add(String.format("%.1f", speedMbps) + "M");
            notifyMessage("平圴下載速率：" + String.format("%.2f", speedMbps) + " Mbps"
            );
            String warning = "";
            // Thresholds are inclusive lower bounds: 20 and above suggests 1080P, 10 to under 20
            // suggests 720P, 2 to under 10 suggests 480P, 1 to under 2 suggests 360P, and below 1
            // gives a stall warning. The 20.0 from the example above lands on 1080P. NaN fails
            // every comparison and reaches the last branch.
            if (speedMbps >= 20d) {
                warning = String.format("%.1f", speedMbps) + "Mbps, 建議設定1080P畫質";
            } else if (speedMbps >= 10d) {
                warning = String.format("%.1f", speedMbps) + "Mbps, 建議設定720P畫質";
            } else if (speedMbps >= 2d) {
                warning = String.format("%.1f", speedMbps) + "Mbps, 建議設定480P畫質";
            } else if (speedMbps >= 1d) {
                warning = String.format("%.1f", speedMbps) + "Mbps, 建議設定360P畫質";
            } else {
                warning = String.format("%.1f", speedMbps) + "Mbps, 網路不足,播放可能卡頓";
            }
            notifyMessage(warning);
            summaries.add(warning);
        } else {
            Log.e("NeedForSpeedTester", "No file to download. Server replied HTTP code: " + responseCode
            );
            notifyMessage("No file to download. Server replied HTTP code: " + responseCode
            );
        }
        // always release player instance
        releasePlayer();
        httpConn.disconnect();
    }

    /**
     * Same steps and figures as downloadHttp, with two differences. The connection is cast to
     * HttpsURLConnection, so a non-https URL throws ClassCastException. Its socket factory is
     * wrapped in TlsSocketFactory before the request is made.
     */
    public void downloadHttps(String fileURL, String saveDir)
            throws IOException {
        Date startDate = Calendar.getInstance().getTime();
        long startTime = startDate.getTime();
        notifyMessage("ResponseTime(" + timeFormat.format(startDate.getTime()) + "):" + 0 + "ms"); 
        // start sampling bandwidth
        resetSamples();
        Log.e("NeedForSpeedTester", "fileURL:" + fileURL);
        URL url = new URL(fileURL);
        HttpsURLConnection httpConn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // Must be set before getResponseCode, which opens the connection.
        httpConn.setSSLSocketFactory(new TlsSocketFactory(httpConn.getSSLSocketFactory()));
        // For no cache file download
        httpConn.setRequestProperty("cache-control", "no-cache");
        httpConn.setRequestMethod("GET");
        httpConn.setConnectTimeout(10000);
        httpConn.setReadTimeout(10000);
        int responseCode = httpConn.getResponseCode();
        notifyMessage("ResponseCode:" + responseCode);
        Date endDate = Calendar.getInstance().getTime();
        notifyMessage("ResponseTime(" + timeFormat.format(endDate.getTime()) + "):" + (endDate.getTime() - startTime) + "ms");
        // always check HTTP
        // response code first
        if (responseCode == HttpsURLConnection.HTTP_OK) {
            String fileName = "";
            String disposition = httpConn.getHeaderField("Content-Disposition");
            String contentType = httpConn.getContentType();
            int contentLength = httpConn.getContentLength();

            if (disposition != null) {
                // extracts file name from header field, stripping any quotes
                String key = "filename=";
                int index = disposition.indexOf(key);
                if (index > 0) {
                    index += key.length();
                    fileName = disposition.substring(index).replace("\"", "");
                }
            } else {
                // extracts file name from URL
                fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1
                );
            }
            Log.e("NeedForSpeedTester", "Content-Type = " + contentType);
            Log.e("NeedForSpeedTester", "Content-Disposition = " + disposition);
            Log.e("NeedForSpeedTester", "Content-Length = " + contentLength);
            Log.e("NeedForSpeedTester", "fileName = " + fileName);

            String saveFilePath = saveDir + File.separator + fileName;
            checkInsideDir(saveDir, saveFilePath);
            // opens input stream from the HTTP connection
            InputStream inputStream = httpConn.getInputStream();

            // opens an output stream on the target file
            FileOutputStream outputStream = new FileOutputStream(saveFilePath
            );
            Date startDownloadDate = Calendar.getInstance().getTime();
            notifyMessage("start download(" + timeFormat.format(startDownloadDate.getTime()) + "):" + (startDownloadDate.getTime() - startTime) + "ms"
            );

            byte[] buffer = new byte[4096];
            long totalBytes = 0;
            int bytesRead;
            // drain the response without writing it to disk
            try {
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    totalBytes += bytesRead;
                    if (isReleased()) {
                        break;
                    }
                }
            } finally {
                outputStream.close();
                inputStream.close();
                httpConn.disconnect();
            }

            Date endDownloadDate = Calendar.getInstance().getTime();
            notifyMessage("end download(" + timeFormat.format(endDownloadDate.getTime()) + "):" + (endDownloadDate.getTime() - startTime) + "ms"
            );
            Double totalTimeInMilliSec = Double.parseDouble((endDownloadDate.getTime() - startTime) + ""
            );
            Double totalTimeInSec = totalTimeInMilliSec / 1000;
            Double speedMbps = (totalBytes / 1024d / 1024d) / totalTimeInSec * 8d;
            results.add(String.format("%.1f", speedMbps) + " Mbps");
            shortResults.add(String.format("%.1f", speedMbps) + "M");
            notifyMessage("平圴下載速率：" + String.format("%.2f", speedMbps) + " Mbps"
            );
            String warning = "";
            if (speedMbps >= 20d) {
                warning = String.format("%.1f", speedMbps) + "Mbps, 建議設定1080P畫質";
            } else if (speedMbps >= 10d) {
                warning = String.format("%.1f", speedMbps) + "Mbps, 建議設定720P畫質";
            } else if (speedMbps >= 2d) {
                warning = String.format("%.1f", speedMbps) + "Mbps, 建議設定480P畫質";
            } else if (speedMbps >= 1d) {
                warning = String.format("%.1f", speedMbps) + "Mbps, 建議設定360P畫質";
            } else {
                warning = String.format("%.1f", speedMbps) + "Mbps, 網路不足,播放可能卡頓";
            }
            notifyMessage(warning);
            summaries.add(warning);
        } else {
            Log.e("NeedForSpeedTester", "No file to download. Server replied HTTP code: " + responseCode
            );
            notifyMessage("No file to download. Server replied HTTP code: " + responseCode
            );
        }
        // always release player instance
        releasePlayer();
        httpConn.disconnect();
    }

    /**
     * saveDir and the URL array are read on the caller's thread, so a later setTestUrls does not
     * change a run that has already started. The worker holds the instance lock for the whole run,
     * so a second startTest waits until the first has finished instead of interleaving with it.
     */
    public void startTest() {
        notifyMessage("Need For Speed~");
        saveDir = context.getCacheDir().toString();
        final String[] urls = testUrls;
        new Thread(new Runnable() {
            public void run() {
                synchronized (SpeedTester.this) {
                    // Clearing the old lists before replacing them also empties any list a
                    // listener kept from an earlier notifyResult.
                    if (results != null) {
                        results.clear();
                        results = null;
                    }
                    results = new ArrayList<>();
                    if (shortResults != null) {
                        shortResults.clear();
                        shortResults = null;
                    }
                    shortResults = new ArrayList<>();
                    if (summaries != null) {
                        summaries.clear();
                        summaries = null;
                    }
                    summaries = new ArrayList<>();
                    Date startDate = Calendar.getInstance().getTime();
                    long startTime = startDate.getTime();
                    for (String url : urls) {
                        if (isReleased()) {
                            break;
                        }
                        notifyMessage("target:" + url);
                        // Any exception, including the one from checkInsideDir, ends only this
                        // URL. The tracker is stopped and an exception line is added to results,
                        // while shortResults and summaries get nothing for that URL.
                        try {
                            if (url.startsWith("https://")) {
                                downloadHttps(url, saveDir);
                            } else {
                                downloadHttp(url, saveDir);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // always release player instance
                            releasePlayer();
                            notifyMessage("下載異常中止:" + url);
                            results.add("exception:" + url);
                        }
                    }
                    Date endDate = Calendar.getInstance().getTime();
                    long endTime = endDate.getTime();
                    String output = "need for speed:\n";
                    for (Object result : results) {
                        output += ((String) result) + "\n";
                    }
                    // Called once per run, even when every URL failed or the run stopped early.
                    notifyResult(0, shortResults, results, summaries);
                }
            }
        }).start();
    }

    /**
     * A null argument becomes an empty array, so the run reports empty lists. The array is kept as
     * passed, and each call starts a run at once, which waits behind any run that holds the lock.
     */
    public void setTestUrls(String[] urls) {
        if (urls == null) {
            testUrls = new String[]{};
        } else {
            testUrls = urls;
        }
        // restart
        startTest();
    }


}
