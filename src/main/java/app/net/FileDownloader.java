/*
 * Downloads a URL to a local file on a new thread per call and reports the result to a listener.
 * The connection is HTTPS only, instrumented for Firebase Performance and wrapped with
 * LogReporter's TLS socket factory. activeDownloads maps each URL to a cancel flag that is FALSE
 * when the download starts. The copy loop checks the flag after each read; once it is TRUE,
 * copying stops, the file is scheduled for deletion and no callback is made. Code elsewhere in the
 * package reaches that map through the static getActiveDownloads accessor, and callbacks run on
 * the download thread.
 */
package app.net;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.normedex.lib.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import app.logging.LogReporter;

public class FileDownloader {
    /**
     * Used only as the connect timeout; no read timeout is set here.
     */
    private int timeoutMillis = 15000;
    /**
     * Keyed by URL, so two concurrent downloads of the same URL share one flag.
     */
    private final HashMap activeDownloads = new HashMap();

    static HashMap getActiveDownloads(FileDownloader downloader) {
        return downloader.activeDownloads;
    }

    public void downloadFile(String url, String path, DownloadListener listener) {
        downloadFileWithType(url, path, listener, false);
    }

    public void downloadFileWithType(String url, String path, DownloadListener listener, boolean jsonRequest) {
        // The flag is stored before the thread starts, so a cancel issued right after this call is
        // seen by the copy loop.
        activeDownloads.put(url, Boolean.FALSE);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The cast admits only https URLs; any other scheme throws here and ends in
                    // onFailure with status -1.
                    HttpsURLConnection connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                    connection.setSSLSocketFactory(new LogReporter.TlsSocketFactory(connection.getSSLSocketFactory()));
                    connection.setConnectTimeout(getTimeoutMillis());
                    if (jsonRequest) {
                        connection.setRequestProperty("Content-Type", "application/json");
                    }
                    int responseCode = connection.getResponseCode();
                    Log.e("FileDownloader", "responseCode: " + responseCode);
                    // Any status other than 200, including other 2xx codes, is reported as
                    // onFailure with a null exception and that status.
                    if (responseCode == 200) {
                        String disposition = connection.getHeaderField("Content-Disposition");
                        String contentType = connection.getContentType();
                        int contentLength = connection.getContentLength();

                        if (disposition != null) {
                            int index = disposition.indexOf("filename=");
                            if (index > 0) {
                                String filename = disposition.substring(index + 9).replace("\"", "");
                            }
                        } else {
                            String filename = url.substring(url.lastIndexOf("/") + 1);
                        }

                        InputStream inputStream = connection.getInputStream();
                        String saveFilePath = path;
                        FileOutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(saveFilePath);
                            byte[] buffer = new byte[4096];
                            int bytesRead;
                            // The read happens before the flag check, so after a cancel one more
                            // buffer of up to 4096 bytes may be read but is not written.
                            while ((bytesRead = inputStream.read(buffer)) != -1 && !(Boolean) getActiveDownloads(FileDownloader.this).get(url)) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                        } catch (Exception e) {
                            // Rethrown after disconnecting so that the outer catch reports
                            // onFailure with -1. The finally block still closes both streams
                            // first.
                            connection.disconnect();
                            throw e;
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            inputStream.close();
                        }
                        // On cancel, deleteOnExit only removes the partial file when the JVM
                        // exits, and the listener is not told.
                        if ((Boolean) getActiveDownloads(FileDownloader.this).get(url)) {
                            File file = new File(path);
                            if (!FileDownloader.this.isNull(file) && file.exists()) {
                                file.deleteOnExit();
                            }
                            getActiveDownloads(FileDownloader.this).remove(url);
                            connection.disconnect();
                            return;
                        } else {
                            if (!FileDownloader.this.isNull(listener)) {
                                listener.onSuccess(responseCode, url, path);
                            }
                        }
                    } else if (!FileDownloader.this.isNull(listener)) {
                        listener.onFailure(null, responseCode);
                    }
                    // Reached after a successful copy or a non-200 status, so the URL's entry is
                    // dropped once that download has finished.
                    getActiveDownloads(FileDownloader.this).remove(url);
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!FileDownloader.this.isNull(listener)) {
                        listener.onFailure(e, -1);
                    }
                }
            }
        }.start();
    }

    public boolean isNull(Object obj) {
        return obj == null;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Takes seconds and stores milliseconds, e.g. 20 becomes 20000. Each download thread reads the
     * value through getTimeoutMillis when it opens its connection.
     */
    public void setTimeoutSeconds(int timeoutSeconds) {
        timeoutMillis = timeoutSeconds * 1000;
    }

    /**
     * onFailure receives either a null exception with the HTTP status, or the thrown exception
     * with -1.
     */
    public interface DownloadListener {
        void onFailure(Exception exception, int statusCode);

        void onSuccess(int statusCode, String url, String filePath);
    }
}
