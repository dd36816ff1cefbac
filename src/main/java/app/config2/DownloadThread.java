/*
 * Carries one download request (manager, URL, target path, context, listener) onto a background
 * thread; run fetches the URL into filePath with a 10-second timeout and hands the outcome to a
 * DownloadCallback, which reads these fields.
 */
package app.config2;

import android.content.Context;

import app.net.FileDownloader;

class DownloadThread extends Thread {
    final EpgDatabaseManager manager;
    final String url;
    final String filePath;
    final Context context;
    final EpgDatabaseManager.DownloadListener listener;

    DownloadThread(EpgDatabaseManager manager, String url, String filePath, Context context, EpgDatabaseManager.DownloadListener epgUpdateCallback) {
        this.manager = manager;
        this.url = url;
        this.filePath = filePath;
        this.context = context;
        this.listener = epgUpdateCallback;
    }

    @Override
    public void run() {
        FileDownloader downloader = new FileDownloader();
        downloader.setTimeoutSeconds(10);
        downloader.downloadFile(url, filePath, new DownloadCallback(this));
    }
}
