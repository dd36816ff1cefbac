/*
 * Handles the result of one EPG archive download run by DownloadThread and turns it into a single
 * result for the manager's listener. On success it reads the downloaded zip into memory and hashes
 * it with SHA-256. It compares that hash with the expected value downloadEpg parsed from the
 * server file name, extracts the archive to the app's databases folder as epg.db, records the
 * installed file name and refreshes the database backup. Each failure path in onSuccess deletes
 * the downloaded file, clears the manager's pending server name and checksum, saves a status code
 * and message to preferences and reports an error code. onFailure only clears and reports. All
 * state comes through the thread: its manager, context and listener.
 */
package app.config2;

import com.normedex.lib.utils.Log;

import app.epg.DataBaseHelper;
import app.net.FileDownloader;

import java.io.File;
import java.io.IOException;

/**
 * Each instance serves exactly one DownloadThread, and FileDownloader calls back into it once the
 * transfer ends.
 */
class DownloadCallback implements FileDownloader.DownloadListener {
    /**
     * The callback's only link to the manager, context and listener; it keeps no state of its own.
     */
    final DownloadThread thread;

    DownloadCallback(DownloadThread thread) {
        this.thread = thread;
    }

    @Override
    public void onFailure(Exception e, int httpStatusCode) {
        // Drops the pending server name and checksum that downloadEpg stored; the HTTP status code
        // goes only into the saved status message, while the listener gets a fixed error code.
        EpgDatabaseManager.setServerSha256(thread.manager, "");
        EpgDatabaseManager.setServerFileName(thread.manager, "");
        EpgDatabaseManager.saveStatusPairFor(thread.manager, thread.context, "DownloadIOException", "下載資料失敗 (" + httpStatusCode + ")");
        // The listener is null-checked on every path, so a thread built without one ends with only
        // preferences and logs updated.
        if (thread.listener != null) {
            thread.listener.onError("ERR0x0000803", "網路異常，請確認網路連線後再試，謝謝！");
        }
    }

    @Override
    public void onSuccess(int httpStatusCode, String serverUrl, String filePath) {
        Log.b(thread.manager.tag, "EpgSqliteHandler 流程檢查, 下載完成, WebDownloadFinish ");
        File tmpFile = new File(filePath);
        // Passing false as the second argument applies each permission to all users, not only the
        // owner.
        tmpFile.setExecutable(true, false);
        tmpFile.setReadable(true, false);
        tmpFile.setWritable(true, false);
        byte[] clientZipContentByte = null;
        try {
            // Loads the whole archive into memory through the manager's readFile; an IOException
            // ends the run here with the read-failure code.
            clientZipContentByte = EpgDatabaseManager.readFileBytes(thread.manager, filePath);
            Log.b(thread.manager.tag, "EpgSqliteHandler 流程檢查, 下載完成, 讀取下載檔案的byte array 成功 ");
        } catch (IOException e) {
            e.printStackTrace();
            tmpFile.delete();
            EpgDatabaseManager.setServerSha256(thread.manager, "");
            EpgDatabaseManager.setServerFileName(thread.manager, "");
            EpgDatabaseManager.saveStatusPairFor(thread.manager, thread.context, "ReadFileIOException", "讀取新版本資料失敗");
            Log.c(thread.manager.tag, "EpgSqliteHandler 流程檢查, 下載完成, 讀取下載檔案的byte array 失敗，IOException : " + e.getMessage());
            if (thread.listener != null) {
                thread.listener.onError("ERR0x0000804", "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
            }
            return;
        }
        // A null or zero-length read falls to the else branch at the end and is reported with the
        // same error code as a read exception.
        if (clientZipContentByte != null && clientZipContentByte.length > 0) {
            //檔案內容轉sha256
            String zipFileSHA256 = "";
            try {
                zipFileSHA256 = EpgDatabaseManager.sha256(clientZipContentByte);
                Log.b(thread.manager.tag, "EpgSqliteHandler 流程檢查, 下載完成, 讀取下載檔案的byte array 成功，並換算sha256 也成功 , sha256 : " + zipFileSHA256);
            } catch (Throwable ex) {
                // The inner try wraps the cleanup itself; if any cleanup step throws, the catch
                // below repeats the same steps using that exception's message.
                try {
                    tmpFile.delete();
                    EpgDatabaseManager.setServerSha256(thread.manager, "");
                    EpgDatabaseManager.setServerFileName(thread.manager, "");
                    EpgDatabaseManager.saveStatusPairFor(thread.manager, thread.context, "ReadFileEncryptException", "讀取檔案加密資料失敗 (" + ex.getMessage() + ")");
                    Log.c(thread.manager.tag, "EpgSqliteHandler 流程檢查, 下載完成, 讀取下載檔案的byte array 成功，換算sha256 失敗，exception : " + ex.getMessage());
                    if (thread.listener != null) {
                        thread.listener.onError("ERR0x0000805", "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    tmpFile.delete();
                    EpgDatabaseManager.setServerSha256(thread.manager, "");
                    EpgDatabaseManager.setServerFileName(thread.manager, "");
                    EpgDatabaseManager.saveStatusPairFor(thread.manager, thread.context, "ReadFileEncryptException", "讀取檔案加密資料失敗 (" + e.getMessage() + ")");
                    Log.c(thread.manager.tag, "EpgSqliteHandler 流程檢查, 下載完成, 讀取下載檔案的byte array 成功，換算sha256 失敗，exception : " + e.getMessage());
                    if (thread.listener != null) {
                        thread.listener.onError("ERR0x0000805", "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
                    }
                    return;

                }
            }
            // Guards against a missing hash before it is compared, using the same error code as a
            // digest exception.
            if (zipFileSHA256 == null || zipFileSHA256.equalsIgnoreCase("")) {
                tmpFile.delete();
                EpgDatabaseManager.setServerSha256(thread.manager, "");
                EpgDatabaseManager.setServerFileName(thread.manager, "");
                EpgDatabaseManager.saveStatusPairFor(thread.manager, thread.context, "ReadFileEncryptEmpty", "讀取檔案加密資料失敗");
                Log.c(thread.manager.tag, "EpgSqliteHandler 流程檢查, 下載完成, 讀取下載檔案的byte array 成功，換算sha256 失敗, sha256 得到的值為 :" + zipFileSHA256);
                if (thread.listener != null) {
                    thread.listener.onError("ERR0x0000805", "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
                }
                return;
            }
            Log.b(thread.manager.tag, "EpgSqliteHandler zipFileSHA256_______ : " + zipFileSHA256);
            Log.e(thread.manager.tag, "EpgSqliteHandler serverFileNameSHA256 : " + EpgDatabaseManager.getServerSha256(thread.manager));
            //與Server端SHA256比對，比對失敗則下載失敗
            if (!EpgDatabaseManager.getServerSha256(thread.manager).equalsIgnoreCase("") && !zipFileSHA256.equalsIgnoreCase(EpgDatabaseManager.getServerSha256(thread.manager))) {
                tmpFile.delete();
                EpgDatabaseManager.setServerSha256(thread.manager, "");
                EpgDatabaseManager.setServerFileName(thread.manager, "");
                EpgDatabaseManager.saveStatusPairFor(thread.manager, thread.context, "EncryptNotMatch", "資料比對錯誤");
                Log.c(thread.manager.tag, "EpgSqliteHandler 流程檢查，下載失敗， serverSHA256 (" + EpgDatabaseManager.getServerSha256(thread.manager) + ") 與 clientSHA256(" + zipFileSHA256 + ") 不同 !");
                if (thread.listener != null) {
                    thread.listener.onError("ERR0x0000806", "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100");
                }
                return;
            }
            //開始解壓縮
            String dbDir = thread.context.getApplicationInfo().dataDir + File.separator + "databases" + File.separator;
            try {
                //若解壓縮失敗，回傳onError
                if (!EpgDatabaseManager.unzipFile(thread.context, filePath, dbDir, "epg.db")) {
                    tmpFile.delete();
                    EpgDatabaseManager.setServerSha256(thread.manager, "");
                    EpgDatabaseManager.setServerFileName(thread.manager, "");
                    Log.c(thread.manager.tag, "EpgSqliteHandler 流程檢查，下載完成，解壓縮失敗 !epg unzip = false ");
                    EpgDatabaseManager.saveStatusPairFor(thread.manager, thread.context, "UnzipException", "解壓縮失敗 (epg unzip = false)");
                    if (thread.listener != null) {
                        thread.listener.onError("ERR0x0000807", "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
                    }
                    return;
                } else {
                    Log.b(thread.manager.tag, "EpgSqliteHandler 流程檢查，下載完成，解壓縮成功 !");
                    // Short-lived status: resetStatus below clears it once the database file is
                    // confirmed.
                    EpgDatabaseManager.saveStatusPairFor(thread.manager, thread.context, "UnzipSuccess", "解壓縮成功階段");
                }
            } catch (Exception e) {
                e.printStackTrace();
                //若解壓縮失敗，回傳onError
                tmpFile.delete();
                EpgDatabaseManager.setServerSha256(thread.manager, "");
                EpgDatabaseManager.setServerFileName(thread.manager, "");
                Log.c(thread.manager.tag, "EpgSqliteHandler 流程檢查，下載完成，解壓縮失敗 ! Exception : " + e.getMessage());
                EpgDatabaseManager.saveStatusPairFor(thread.manager, thread.context, "UnzipException", "解壓縮失敗 (" + e.getMessage() + ")");
                if (thread.listener != null) {
                    thread.listener.onError("ERR0x0000807", "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
                }
                return;
            }
            String epgOriginalPath = dbDir + "epg.db";
            File fileEpg = new File(epgOriginalPath);
            // Checks that the extraction produced the database file before recording the download
            // as installed.
            if (fileEpg.exists()) {
                fileEpg.setExecutable(true, false);
                fileEpg.setReadable(true, false);
                fileEpg.setWritable(true, false);
                //更新檔名
                EpgDatabaseManager.saveLastFileNameFor(thread.manager, thread.context, EpgDatabaseManager.getServerFileName(thread.manager));
                // Clears both status code and message, so a completed update leaves them empty.
                EpgDatabaseManager.resetStatus(thread.manager, thread.context);
                //更新備份檔
                try {
                    Log.b(thread.manager.tag, "EpgSqliteHandler 流程檢查，開始製作sqlite備份檔!");
                    DataBaseHelper dbHelper = new DataBaseHelper(thread.context);
                    dbHelper.updateBackup();
                    Log.b(thread.manager.tag, "EpgSqliteHandler 流程檢查，sqlite備份檔建立成功 !");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.c(thread.manager.tag, "EpgSqliteHandler 流程檢查，sqlite備份檔建立失敗");
                }
                if (thread.listener != null) {
                    //回傳success
                    thread.listener.onSuccess();
                }
            } else {
                // The extraction reported success but left no epg.db; reported with the same error
                // code as an unzip failure.
                tmpFile.delete();
                EpgDatabaseManager.setServerSha256(thread.manager, "");
                EpgDatabaseManager.setServerFileName(thread.manager, "");
                EpgDatabaseManager.saveStatusPairFor(thread.manager, thread.context, "UnzipFileNotFound", "解壓縮失敗，檔案不存在");
                if (thread.listener != null) {
                    thread.listener.onError("ERR0x0000807", "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
                }
            }
        } else {
            EpgDatabaseManager.setServerSha256(thread.manager, "");
            EpgDatabaseManager.setServerFileName(thread.manager, "");
            tmpFile.delete();
            EpgDatabaseManager.saveStatusPairFor(thread.manager, thread.context, "ReadFileEmpty", "讀取新版本資料失敗");
            Log.c(thread.manager.tag, "EpgSqliteHandler 流程檢查, 下載完成, 讀取下載檔案的byte array 失敗，沒有exception，但取到的byte array = null or empty");
            if (thread.listener != null) {
                thread.listener.onError("ERR0x0000804", "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
            }
        }
    }
}
