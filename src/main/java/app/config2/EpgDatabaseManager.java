/*
 * Keeps a local SQLite EPG database in step with a zip published on a list of servers, using one
 * shared instance from getInstance. downloadEpg picks the next server URL and derives the server
 * file name from it. It compares that name with the name saved in SharedPreferences and with the
 * database on disk, parses an expected SHA-256 from the name, stores name and hash on the instance
 * and starts a DownloadThread. DownloadCallback then verifies, extracts and records the result
 * through the package-level static accessors. A status code and message are saved to preferences
 * at each stage for getStatusCode and getStatusMessage. setServerUrls must be called first, or
 * downloadEpg reports the URL error.
 */
package app.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.URLUtil;

import com.normedex.lib.utils.Log;

import app.config.BuildInfo;
import app.epg.DataBaseHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class EpgDatabaseManager {
    public final String tag = "EpgSqliteHandler";
    //EPG download check
    private static EpgDatabaseManager instance = null;
    /**
     * Rotated by one place on every nextServerUrl call, so repeated downloads cycle through the
     * servers.
     */
    private String[] serverUrls = null;
    private final String prefName = "epg_shared_pref";
    /**
     * Set by downloadEpg just before a download starts and reset to empty by DownloadCallback on
     * any failure; on success DownloadCallback saves it as the last installed name.
     */
    private String serverFileName = "";
    private String serverSha256 = "";
    private final String dbFileName = "epg.db";
    /**
     * Changed only through setDownloading; clearDatabase refuses to delete the database while it
     * is true.
     */
    private boolean downloading = false;
    private boolean downloadRequested = false;
    private final String spareText = "";
    private final String spareTextTwo = "";

    /**
     * Working state of readFile, kept as fields and replaced on each call.
     */
    ByteArrayOutputStream byteBuffer;
    byte[] readBuffer;
    BufferedInputStream inputStream;
    int readLength;

//===  public method ===//

    public interface DownloadListener {
        /**
         * 成功
         */
        void onSuccess();

        /**
         * 失敗
         */
        void onError(String errCode, String errMessage);
    }

    //解壓縮
    public static boolean unzipFile(Context context, String zipFilePath, String targetFolder, String fileName) {
        // Kept outside the try so the finally block can close whatever is still open after an
        // exception.
        BufferedInputStream in = null;
        OutputStream out = null;
        ZipFile zipFile = null;
        try {
            File folder = new File(targetFolder);
            if (!folder.exists()) {
                // mkdir creates only the last folder level, so the parent of targetFolder must
                // already exist.
                folder.mkdir();
            }
            zipFile = new ZipFile(zipFilePath);
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // The entry's own name is ignored: every file entry is written to
                // targetFolder/fileName, so in an archive with several files the last one
                // overwrites the earlier ones.
                File destinationFile = new File(folder, fileName);
                if (entry.isDirectory()) {
                    // For a directory entry this creates the parent of the destination, which is
                    // targetFolder itself.
                    destinationFile.getParentFile().mkdirs();
                } else {
                    in = new BufferedInputStream(zipFile.getInputStream(entry));
                    BufferedOutputStream bllBufferedInputStreamos = new BufferedOutputStream(new FileOutputStream(destinationFile));
                    byte[] buffer = new byte[8192];
                    int length;
                    out = bllBufferedInputStreamos;
                    // Copies in 8192-byte chunks until read returns -1 (or 0).
                    while ((length = in.read(buffer)) > 0) {
                        bllBufferedInputStreamos.write(buffer, 0, length);
                    }
                    bllBufferedInputStreamos.flush();
                    in.close();
                    in = null;
                    bllBufferedInputStreamos.close();
                    out = null;
                }
            }
            // The source zip is deleted only after every entry has been copied; a failure to
            // delete is ignored and still counts as success.
            try {
                File file = new File(zipFilePath);
                if (file.isFile()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 輸入串流關閉失敗時，不再關閉輸出串流
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception ex) {
            }
        }
        // Reached only after an exception, so any failure during open, copy or close of an entry
        // returns false and leaves the zip in place.
        return false;
    }

    public static String toHex(byte[] buffer) {
        int len = buffer.length;
        // Each byte becomes exactly two hex characters, so the final length is twice the input
        // length.
        StringBuffer sb = new StringBuffer(len * 2);
        int value;
        for (int i = 0; i < len; i++) {
            value = buffer[i];
            // Java bytes are signed; adding 256 maps them into 0..255, for example -1 becomes 255
            // and is written as "ff".
            while (value < 0)
                value += 256;
            // Pads values below 16 so each byte keeps two digits, for example 10 gives "a" and is
            // written as "0a".
            if (value < 16)
                sb.append("0");
            sb.append(Integer.toString(value, 16));
        }
        return sb.toString();
    }

    /**
     * Code and message are committed separately, so a failure between the two can leave a new code
     * with the old message.
     */
    private void saveStatusPair(Context context, String code, String msg) {
        saveStatusCode(context, code);
        saveStatusMessage(context, msg);
    }


    private boolean saveStatusCode(Context context, String statusCode) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putString("epg_download_status_code", statusCode);
        // commit writes synchronously and returns whether the value was stored.
        return prefEdit.commit();
    }


    private boolean saveStatusMessage(Context context, String statusMessage) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putString("epg_download_status_message", statusMessage);
        return prefEdit.commit();
    }

    private boolean saveLastFileName(Context context, String downloadedFileName) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putString("epg_lasted_file_name", downloadedFileName);
        return prefEdit.commit();
    }

    private void clearStatus(Context context) {
        saveStatusPair(context, "", "");
    }

    private void startDownload(Context context, String url, String filePath, DownloadListener callback) {
        Log.e(tag, "EpgSqliteHandler download URL : " + url);
        Log.e(tag, "EpgSqliteHandler FilePath : " + filePath);
        Log.b(tag, "EpgSqliteHandler 流程檢查, 開始下載流程, URL : " + url + ", 下載到 FilePath : " + filePath);
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        dbHelper.checkDataBase();
        // Makes sure the databases folder exists before FileDownloader writes into it.
        new File(filePath).getParentFile().mkdirs();
        DownloadThread dlThread = new DownloadThread(this, url, filePath, context, callback);
        // The download runs on the new thread, so this returns at once and the listener is called
        // later from that thread.
        dlThread.start();
    }

    public static EpgDatabaseManager getInstance() {
        if (instance == null) {
            // Created on first use; all later calls return this same instance, so server URLs and
            // pending download values are shared by every caller.
            instance = new EpgDatabaseManager();
        }
        return instance;
    }

    private String getLastFileName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getString("epg_lasted_file_name", "");
    }

    public static final String digest(byte[] msg, String algo) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(algo);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(msg);
        // Returns the digest as lower-case hex built by toHex; for SHA-256 this is 64 characters.
        return toHex(md.digest());
    }

    public static final String sha256(byte[] msg) {
        return digest(msg, "SHA-256");
    }

    private String nextServerUrl() {
        if (serverUrls == null || serverUrls.length == 0) {
            return "";
        }
        // Rotation happens before the pick, so with URLs [a, b, c] the first call returns b, the
        // next c, then a.
        serverUrls = rotateArray(serverUrls);
        try {
            // A non-empty custom path from build info overrides the list, although the list still
            // rotates.
            String customURL = BuildInfo.readStringField("CHANNEL_CUSTOM_EPG_SQLITE_DOWNLOAD_PATH");
            if (customURL != null && !customURL.equalsIgnoreCase("")) {
                return customURL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverUrls[0];
    }


    private boolean needsDownload(Context context, String serverFileName) {
        boolean isNeedToDownload = true;
        String lastFileName;
        // An empty server name cannot be compared, so it is thrown as IllegalArgumentException,
        // which downloadEpg turns into its data error.
        if (serverFileName == null || serverFileName.equalsIgnoreCase("")) {
            throw new IllegalArgumentException(" IllegalArgumentException serverFileName is null or empty : " + serverFileName);
        } else {
            lastFileName = getLastFileName(context);
            // No name has been recorded yet, as after a first install or clearDatabase, so a
            // download is needed.
            if (lastFileName.equalsIgnoreCase("")) {
                isNeedToDownload = true;
                saveStatusPair(context, "PrefDataNotExistPrepareDownload", "準備下載資料階段");
                Log.b(tag, "EpgSqliteHandler 流程檢查, pref沒資料, isNeedToDownload = " + isNeedToDownload);
            } else if (lastFileName.equalsIgnoreCase(serverFileName)) {
                String dbPath = context.getApplicationInfo().dataDir + File.separator + "databases" + File.separator + dbFileName;
                File dbFile = new File(dbPath);
                // Same name and the file exists: skip the download only if the database also
                // opens, otherwise return true without saving a status.
                if (dbFile.exists()) {
                    isNeedToDownload = false;
                    Log.b(tag, "EpgSqliteHandler 流程檢查, pref 檔名(" + lastFileName + ") server檔名(" + serverFileName + ")，檔名一樣，資料庫也存在, isNeedToDownload = " + isNeedToDownload);
                    DataBaseHelper dbh = new DataBaseHelper(context);
                    boolean openDbSuccess = dbh.checkDataBase();
                    if (!openDbSuccess) {
                        return true;
                    } else {
                        saveStatusPair(context, "FileIsNewest", "已是最新版本資料");
                    }
                } else {
                    isNeedToDownload = true;
                    saveStatusPair(context, "DbNotExistPrepareDownload", "準備下載資料庫階段");
                    Log.b(tag, "EpgSqliteHandler 流程檢查, pref 檔名(" + lastFileName + ") server檔名(" + serverFileName + ")，檔名一樣，但【資料庫不存在】, isNeedToDownload = " + isNeedToDownload);
                    saveLastFileName(context, spareText);
                }
            } else {
                // The server now publishes a different file name, meaning a newer archive.
                isNeedToDownload = true;
                Log.b(tag, "EpgSqliteHandler 流程檢查, pref 檔名(" + lastFileName + ") server檔名(" + serverFileName + ")，檔名不一樣， isNeedToDownload = " + isNeedToDownload);
                saveStatusPair(context, "FileNotMatchPrepareDownload", "準備下載資料庫階段");
            }
        }
        return isNeedToDownload;

    }

    private String[] rotateArray(String[] inputArray) {
        // The array needs at least one element; nextServerUrl returns early when it is empty.
        // Example: [a, b, c] becomes [b, c, a].
        int arrayLength = inputArray.length;
        String[] outPutArray = new String[arrayLength];
        for (int i = 1; i < arrayLength; i++) {
            outPutArray[i - 1] = inputArray[i];
        }
        outPutArray[arrayLength - 1] = inputArray[0];
        return outPutArray;
    }

    private byte[] readFile(String readFilePath) throws IOException {
        inputStream = new BufferedInputStream(new FileInputStream(readFilePath));
        byteBuffer = null;
        byteBuffer = new ByteArrayOutputStream();
        // Reads in 512,000-byte chunks into a growing buffer and returns the whole file content as
        // one array.
        readBuffer = new byte[1024 * 500];
        readLength = inputStream.read(readBuffer);
        while (this.readLength != -1) {
            byteBuffer.write(readBuffer, 0, this.readLength);
            readLength = inputStream.read(readBuffer);
        }
        inputStream.close();
        inputStream = null;
        return byteBuffer.toByteArray();
    }

    public void resetDatabase(Context ctx) {
        Log.b(tag, "EpgSqliteHandler resetDatabase");
        // A null context is ignored and nothing is reset.
        if (ctx != null) {
            DataBaseHelper dbHelper = new DataBaseHelper(ctx);
            dbHelper.resetDatabase();
        }
    }

    public void setDownloading(boolean isDownloading) {
        // Any call marks that a download was requested; nothing in this class sets that flag back
        // to false.
        downloadRequested = true;
        downloading = isDownloading;
    }

    public void clearDatabase(Context context) {
        // Refuses to delete while a download is flagged as running; it only logs.
        if (isDownloading()) {
            Log.b(tag, "EpgSqliteHandler 下載流程執行中，無法清除資料 ");
            return;
        } else {
            clearStatus(context);
            String dbDir = context.getApplicationInfo().dataDir + File.separator + "databases" + File.separator;
            String epgDbPath = dbDir + dbFileName;
            File dbFile = new File(epgDbPath);
            try {
                // Deletes epg.db and forgets the last installed name, so the next downloadEpg call
                // sees no record and downloads again.
                dbFile.delete();
                saveLastFileName(context, spareText);
                clearStatus(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

//===  for download ===//

    /**
     * 下載 EPG zip檔案
     *
     * @param context  context
     * @param callback 下載結果回呼
     */
    public void downloadEpg(Context context, DownloadListener callback) {

        // The listener is required, because every outcome, including an immediate success, is
        // delivered through it.
        if (callback == null) {
            throw new NullPointerException(" downloadEpgFile fail, callback is null");
        }
        // Clears the previous run's status so the stages below start from an empty code and
        // message.
        clearStatus(context);
        String url = nextServerUrl();
        if (url == null || url.equalsIgnoreCase("")) {
            saveStatusPair(context, "EpgUrlNotFound", "伺服器資料網址異常");
            callback.onError("ERR0x0000800", "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100");
            return;
        }
        //serverFileName
        String fileName = URLUtil.guessFileName(url, null, null);
        Log.b(tag, "EpgSqliteHandler 流程檢查, 伺服器檔名:" + fileName);
        boolean isNeedToDownload = false;
        try {
            // An empty name gives ERR0x0000801 without saving a status; any other exception saves
            // CheckDbVersionError and gives the generic error.
            isNeedToDownload = needsDownload(context, fileName);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            callback.onError("ERR0x0000801", "資料錯誤，請稍候再試，謝謝！如仍有疑慮，請電洽客服：(02)5550-0100");
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            saveStatusPair(context, "CheckDbVersionError", "與伺服器資料比對錯誤 (" + ex.getMessage() + ")");
            callback.onError("ERR0x0005519", "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
            return;
        }
        //不需更新
        if (!isNeedToDownload) {
            Log.b(tag, "EpgSqliteHandler 流程檢查, isNeedToDownload = " + isNeedToDownload + ", 不用下載，回傳success");
            callback.onSuccess();
            return;
        } else {
            Log.b(tag, "EpgSqliteHandler isNeedToDownload : " + isNeedToDownload);
        }
        //需更新
        //serverSHA256
        String serverSHA256 = "";
        try {

            // Example: "x_y_abc123.zip" becomes "x_y_abc123", splits into [x, y, abc123], and the
            // third part abc123 is taken as the expected hash.
            String tmpFileName = fileName.replace(".zip", "");

            String epgMeta[] = tmpFileName.split("_");
            if (epgMeta.length > 2) {
                serverSHA256 = epgMeta[2];
                Log.b(tag, "EpgSqliteHandler 流程檢查, 要下載, AA serverSHA256 = " + serverSHA256);
            } else {
                Log.b(tag, "EpgSqliteHandler 流程檢查, 要下載, AA serverSHA256 = " + serverSHA256 + "  epgMeta.length < 2");
            }

        } catch (Exception e) {
            e.printStackTrace();
            try {
                // 用檔名取實際SHA256 value
                serverSHA256 = fileName.replaceAll("litv_epg_", "").replaceAll("litv_tv_", "").replaceAll("litv_mobile_", "").replaceAll("_r.zip", "").replaceAll(".zip", "");
                Log.b(tag, "EpgSqliteHandler 流程檢查, 要下載, BB serverSHA256 = " + serverSHA256);
            } catch (Exception ex) {
                ex.printStackTrace();
                saveStatusPair(context, "ParseServerFileNameException", "伺服器檔案名稱格式錯誤 (" + ex.getMessage() + ")");
                Log.b(tag, "EpgSqliteHandler 流程檢查, 要下載, 用檔名取 serverSHA256 Exception :" + ex.getMessage() + " 下載失敗!");
                callback.onError("ERR0x0000802", "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
                return;
            }
        }

        // Stored on the instance so DownloadCallback can compare against them and record the name
        // after a successful extraction.
        serverSha256 = serverSHA256;
        serverFileName = fileName;
        Log.b(tag, "EpgSqliteHandler 流程檢查, 要下載, serverSHA256 (" + serverSHA256 + ") , serverFileName (" + serverFileName + ")");

        // The zip lands in the databases folder under its server file name; unzipFile deletes it
        // after a successful extraction.
        String filePath = context.getApplicationInfo().dataDir + File.separator + "databases" + File.separator + fileName;
        //開始下載，無法下載則回傳onError
        startDownload(context, url, filePath, callback);
    }

    public String getStatusCode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Returns an empty string when no status has been saved or after it was cleared.
        return pref.getString("epg_download_status_code", "");
    }

    public String getStatusMessage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getString("epg_download_status_message", "");
    }

    public void setServerUrls(String[] serverUrls) {
        this.serverUrls = serverUrls;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isDownloadRequested() {
        return downloadRequested;
    }

    // 供下載執行緒存取
    static String getServerFileName(EpgDatabaseManager manager) {
        return manager.serverFileName;
    }

    static String getServerSha256(EpgDatabaseManager manager) {
        return manager.serverSha256;
    }

    static void setServerFileName(EpgDatabaseManager manager, String fileName) {
        manager.serverFileName = fileName;
    }

    static void setServerSha256(EpgDatabaseManager manager, String sha256) {
        manager.serverSha256 = sha256;
    }

    static void resetStatus(EpgDatabaseManager manager, Context context) {
        manager.clearStatus(context);
    }

    static byte[] readFileBytes(EpgDatabaseManager manager, String readFilePath) throws IOException {
        return manager.readFile(readFilePath);
    }

    static void saveStatusPairFor(EpgDatabaseManager manager, Context context, String code, String msg) {
        manager.saveStatusPair(context, code, msg);
    }

    static boolean saveLastFileNameFor(EpgDatabaseManager manager, Context context, String downloadedFileName) {
        return manager.saveLastFileName(context, downloadedFileName);
    }

}
