/*
 * Runs one config download off the caller's thread. It carries the handler, URL, target path,
 * context and callback, which ConfigDownloadCallback reads when the download ends.
 */
package app.config2;

import android.content.Context;

import app.net.FileDownloader;

class ConfigDownloadThread extends Thread {
    final ProjectConfigHandler handler;

    final String downloadUrl;
    final String filePath;
    final Context context;
    final ProjectConfigHandler.ProjectConfigCallback callback;

    ConfigDownloadThread(
            final ProjectConfigHandler handler,
            final String downloadUrl,
            final String filePath,
            final Context context,
            final ProjectConfigHandler.ProjectConfigCallback callback
    ) {
        this.handler = handler;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        FileDownloader downloader = new FileDownloader();
        // A ten-second timeout keeps a dead server from stalling the config flow for long.
        downloader.setTimeoutSeconds(10);
        // Passing this thread to the listener lets the outcome reach the handler and caller.
        downloader.downloadFileWithType(this.downloadUrl, this.filePath,
                new ConfigDownloadCallback(this), true);
    }
}
