/*
 * Handles the end of a config download started by ConfigDownloadThread, updating the shared
 * ProjectConfigHandler and notifying the caller. On failure it clears the handler's pending SHA1
 * and file name, stores an error status in shared preferences and reports a network error code. On
 * success it checks for ProjectConfig.json in the app's databases directory. If the file is there,
 * it sets its permissions, records the file name, clears the status, reparses the config and calls
 * onComplete(true). Otherwise it stores an unzip-failure status and reports a parse error.
 */
package app.config2;

import com.normedex.lib.utils.Log;

import java.io.File;

import app.net.FileDownloader;

class ConfigDownloadCallback implements FileDownloader.DownloadListener {
    /**
     * Owning download thread; its handler, context and callback are read on every outcome.
     */
    final ConfigDownloadThread thread;

    ConfigDownloadCallback(final ConfigDownloadThread thread) {
        this.thread = thread;
    }

    @Override
    public void onFailure(Exception e, int responseCode) {
        //下載資料發生錯誤, 放棄
        this.thread.handler.setSha1("");
        this.thread.handler.setFileName("");

        this.thread.handler.saveDownloadStatus(this.thread.context, "DownloadIOException", "下載資料失敗 (" + responseCode + ")");

        if (this.thread.callback != null) {
            //錯誤代碼：ERR0x0000803, 網路異常，請確認網路連線後再試，謝謝！
            this.thread.callback.onError("ERR0x0000803", "網路異常，請確認網路連線後再試，謝謝！");
        }
    }

    @Override
    public void onSuccess(int responseCode, String responseMessage, String savePath) {

        Log.b(thread.handler.logTag, "ProjectConfigHandler 流程檢查, 下載完成, WebDownloadFinish ");

        // Success is judged by this fixed path, not by the savePath argument, which is never read.
        String unzipTarget = thread.context.getApplicationInfo().dataDir + File.separator
                + "databases" + File.separator;
        String encodeSjcText = unzipTarget + "ProjectConfig.json";

        File checkFile = new File(encodeSjcText);
        if (checkFile.exists()) {
            // Leaves the file non-executable for everyone and readable and writable only by the
            // app.
            checkFile.setExecutable(false, false);
            checkFile.setReadable(true, true);
            checkFile.setWritable(true, true);
            // Persists the name set by downloadProjectConfig before clearing the status.
            thread.handler.saveLastFileName(thread.context, thread.handler.getFileName());

            thread.handler.clearDownloadStatus(thread.context);

            // Parsing before onComplete means the caller already sees the new entity when
            // notified.
            thread.handler.parseProjectConfig(true);

            if (thread.callback != null) {
                thread.callback.onComplete(true);
            }
        } else {
            //下載流程, 沒有解壓縮到檔案
            thread.handler.setSha1("");
            thread.handler.setFileName("");
            thread.handler.saveDownloadStatus(thread.context, "UnzipFileNotFound", "解壓縮失敗，檔案不存在");
            if (thread.callback != null) {
                //錯誤代碼：ERR0x0000807, 資料解析錯誤，可能是伺服器異常，請稍後再試。
                thread.callback.onError("ERR0x0000807", "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
            }
        }

    }
}
