/*
 * Downloads an auto-test configuration JSON file into the app's databases directory, parses it,
 * and keeps the parsed result for getTestItems. One shared instance is used: init records the
 * context and data directory, setUrls supplies the server URLs, and downloadConfigFile picks the
 * next URL and starts a background download. The caller learns the result only through
 * DownloadListener. Each attempt's outcome is kept as a status code and message in a private
 * SharedPreferences file; both are cleared to empty strings when an attempt starts and overwritten
 * when it fails.
 */
package app.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.URLUtil;

import app.net.FileDownloader;

import com.normedex.lib.data.config.GetAutoTestConfig;
import com.normedex.lib.data.config.object.TestItems;
import com.normedex.lib.utils.Log;

import java.io.File;
import java.util.ArrayList;

public class AutoTestConfigHandler {

    public final String LOG_TAG = AutoTestConfigHandler.class.getSimpleName();
    private static AutoTestConfigHandler instance = null;
    /**
     * Set by init to the app data directory plus "/databases/". parseConfigFile reads
     * AutoTestConfig.json from here, which is the same file the download writes to.
     */
    private static String baseDir = "";
    private Context context;
    /**
     * Rotated in place by nextUrl on every download, so successive downloads cycle through the
     * servers.
     */
    private String[] downloadUrls = null;

    private final String PREF_NAME = "AutoTestConfig_shared_pref";
    /**
     * Set to the fixed file name before each download and stored by putLastFileName after a
     * successful one. Cleared to empty when a download fails.
     */
    private String fileName = "";
    private String serverSha1 = "";
    private boolean isDownloaded = false;
    /**
     * Replaced by each parse that does not throw, and read by getTestItems.
     */
    private GetAutoTestConfig config = null;
    /**
     * Reset to false at the start of each parse, so after parseConfigFile returns it describes
     * only that parse.
     */
    private boolean parseFailed = false;

    private final String defaultStatusCode = "";
    private final String defaultStatusMessage = "";

    private AutoTestConfigHandler() {

    }

    /**
     * Creates baseDir and any missing parents and leaves an existing directory alone; any
     * exception is only printed. baseDir is filled by init, so init needs to run before setUrls
     * for this to target the databases directory.
     */
    private void ensureDataDir() {
        try {
            File outdir = new File(baseDir);
            if (!outdir.exists()) {
                outdir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetStatus(Context context) {
        saveStatus(context, defaultStatusCode, defaultStatusMessage);
    }

    private void startDownload(Context context, String url, String filePath, DownloadListener callback) {
        Log.e(LOG_TAG, "AutoTestConfigHandler download URL : " + url);
        Log.e(LOG_TAG, "AutoTestConfigHandler FilePath : " + filePath);
        Log.b(LOG_TAG, "AutoTestConfigHandler 流程檢查, 開始下載流程, URL : " + url + ", 下載到 FilePath : " + filePath);

        // downloadConfigFile returns once the thread is started, and results arrive only through
        // the listener.
        new DownloadThread(this, url, filePath, context, callback).start();
    }

    class DownloadThread extends Thread {

        final AutoTestConfigHandler handler;
        final String url;
        final String filePath;
        final Context context;
        final DownloadListener listener;

        DownloadThread(AutoTestConfigHandler downloadConfigHandler, String url, String filePath, Context context, DownloadListener listener) {
            this.handler = downloadConfigHandler;
            this.url = url;
            this.filePath = filePath;
            this.context = context;
            this.listener = listener;
        }

        public void run() {
            FileDownloader fileDownloader = new FileDownloader();
            // Each attempt uses one URL. A failure is reported to the listener, and the next
            // downloadConfigFile call moves on to the next URL in the rotation.
            fileDownloader.setTimeoutSeconds(10);
            fileDownloader.downloadFileWithType(url, filePath, new FileDownloader.DownloadListener() {
                @Override
                public void onFailure(final Exception e, final int responseCode) {
                    // Clears the per-attempt values and records the HTTP response code in the
                    // stored message. The listener gets a fixed error code and message without
                    // that code.
                    serverSha1 = "";
                    fileName = "";
                    saveStatus(context, "DownloadIOException", "下載資料失敗" + " (" + responseCode + ")");
                    if (listener != null) {
                        listener.onError("ERR0x0000803", "網路異常，請確認網路連線後再試，謝謝！");
                    }
                }

                @Override
                public void onSuccess(final int responseCode, final String downloadedFilePath, String targetFilePath) {

                    Log.b(LOG_TAG, "AutoTestConfigHandler 流程檢查, 下載完成, WebDownloadFinish ");

                    // Success is judged by whether the fixed target file exists under the data
                    // directory, not by the paths the downloader passes in.
                    String outdir_str = context.getApplicationInfo().dataDir + File.separator + "databases" + File.separator;

                    String targetFileName = outdir_str + "AutoTestConfig.json";

                    File targetFile = new File(targetFileName);
                    if (targetFile.exists()) {
                        // Grants read and write to the owner only; the boolean results are not
                        // checked.
                        targetFile.setReadable(true, true);
                        targetFile.setWritable(true, true);
                        // The file name is stored and the status cleared before parsing, and the
                        // listener is told last. So onFinish sees config already replaced, and a
                        // parse that threw is reported through onError instead.
                        putLastFileName(context, fileName);
                        resetStatus(context);
                        parseConfigFile(true);
                        if (parseFailed) {
                            saveStatus(context, "ParseConfigFailed", "資料解析失敗");
                            if (listener != null) {
                                listener.onError("ERR0x0000807", "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：" + "(02)0000-0000");
                            }
                        } else if (listener != null) {
                            listener.onFinish(true);
                        }
                    } else {
                        // The target file is absent despite a reported success, so this is handled
                        // like a failure: values are cleared, a status is saved, and the same
                        // error code as a parse failure is reported.
                        serverSha1 = "";
                        fileName = "";
                        saveStatus(context, "UnzipFileNotFound", "解壓縮失敗，檔案不存在");
                        if (listener != null) {
                            listener.onError("ERR0x0000807", "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：" + "(02)0000-0000");
                        }
                    }
                }
            }, true);
        }
    }

    /**
     * Parse exceptions are logged and recorded in parseFailed, leaving the previous config in place. If parsing
     * succeeds but getData returns null, config becomes null.
     */
    private void parseConfigFile(boolean isIgnoreSysTime) {
        // Reads baseDir plus AutoTestConfig.json, so the result depends on init having set
        // baseDir. The first test item's cdn is logged only when the list is non-empty.
        Log.e(LOG_TAG, "initGetAutoTestConfig");
        parseFailed = false;
        try {
            GetAutoTestConfig object = new GetAutoTestConfig();
            object.parseJackson(baseDir + "AutoTestConfig.json");

            config = (GetAutoTestConfig) object.getData();
            if (null != config) {
                Log.e(LOG_TAG, "initGetAutoTestConfig mGetAutoTestConfig start");
                if (null != config.test_items && config.test_items.size() > 0) {
                    Log.e(LOG_TAG, "initGetAutoTestConfig mGetAutoTestConfig deviceId:" + config.test_items.get(0).cdn);
                }
                Log.e(LOG_TAG, "initGetAutoTestConfig mGetAutoTestConfig end");

            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "initGetAutoTestConfig Exception");
            e.printStackTrace();
            parseFailed = true;
        }
    }

    public static AutoTestConfigHandler getInstance() {

        // Created on the first call. Later calls return the same object, which holds the URL list,
        // parsed config and status for every caller.
        if (instance == null) {
            instance = new AutoTestConfigHandler();
        }

        return instance;
    }

    // Rotates the URL list and returns the new first entry
    private String nextUrl() {
        if (this.downloadUrls == null || this.downloadUrls.length == 0) {
            return "";
        }

        // Example: [A, B, C] becomes [B, C, A] and B is returned, so the first call skips the
        // first URL. With a single URL, that URL is returned every time.
        String[] urls = rotateUrls(this.downloadUrls);
        this.downloadUrls = urls;

        return this.downloadUrls[0];
    }

    private String[] rotateUrls(String[] inputUrls) {

        // Copies every entry one place to the left in a new array and moves the first entry to the
        // end. The input must be non-empty, which nextUrl checks before calling.
        String[] urls = new String[inputUrls.length];
        for (int i = 1; i < inputUrls.length; i++) {
            urls[i - 1] = inputUrls[i];
        }
        urls[inputUrls.length - 1] = inputUrls[0];

        return urls;
    }

    private void saveStatus(Context context, String statusCode, String statusMessage) {
        // These are two separate commits, so a reader between them can see the new code alongside
        // the old message.
        saveStatusCode(context, statusCode);
        saveStatusMessage(context, statusMessage);
    }

    private boolean saveStatusCode(Context context, String code) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("AutoTestConfig_download_status_code", code);

        // commit writes synchronously and returns whether it succeeded; callers here ignore the
        // result.
        return editor.commit();
    }

    private boolean saveStatusMessage(Context context, String message) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("AutoTestConfig_download_status_message", message);

        return editor.commit();
    }

    private boolean putLastFileName(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Written just before parsing, so the name is recorded even when that parse then fails.
        editor.putString("AutoTestConfig_lasted_file_name", name);

        return editor.commit();
    }

    public void downloadConfigFile(Context context, DownloadListener callback) {
        // A null callback throws at once, before any status is reset or a URL is consumed.
        if (callback == null) {
            throw new NullPointerException(" downloadAutoTestConfigFile fail, callback is null");
        }

        resetStatus(context);

        final String url = nextUrl();
        // Empty when setUrls was never called or was given an empty list. The attempt then ends
        // with the "EpgUrlNotFound" status and no download.
        if ((url == null) || (url.equalsIgnoreCase(""))) {
            saveStatus(context, "EpgUrlNotFound", "伺服器資料網址異常");
            callback.onError("ERR0x0000800", "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：" + "(02)0000-0000");

            return;
        }

        fileName = URLUtil.guessFileName(url, null, null);

        Log.b(LOG_TAG, "AutoTestConfigHandler 流程檢查, 伺服器檔名:" + "AutoTestConfig.json");

        boolean isNeedToDownload = true;

        Log.b(LOG_TAG, "AutoTestConfigHandler isNeedToDownload always : " + isNeedToDownload);
        Log.b(LOG_TAG, "AutoTestConfigHandler isNeedToDownload : " + isNeedToDownload);

        serverSha1 = "";
        // Every download uses this fixed file name, which is also the name putLastFileName stores
        // after success.
        fileName = "AutoTestConfig.json";

        Log.b(LOG_TAG, "AutoTestConfigHandler 流程檢查, 要下載, serverSHA1 (" + serverSha1 + ") , serverFileName (" + fileName + ")");

        // This equals baseDir plus AutoTestConfig.json when init ran with the same context, so the
        // parse reads what the download wrote.
        String outdir_str = context.getApplicationInfo().dataDir + File.separator + "databases" + File.separator;
        outdir_str += "AutoTestConfig.json";

        startDownload(context, url, outdir_str, callback);
    }

    /**
     * Returns the config's own list, not a copy. The result is null when nothing has been parsed,
     * parsing yielded no data, or the list is empty.
     */
    public ArrayList getTestItems() {

        ArrayList<TestItems> testItems = null;

        if (null != config) {
            ArrayList<TestItems> gotTestItems = config.test_items;
            if (null != gotTestItems && gotTestItems.size() > 0) {
                testItems = config.test_items;
            }
        }

        return testItems;
    }

    /**
     * onFinish is called with true after a successful download and parse. onError gets an error
     * code and a user-facing message for any failed step.
     */
    public interface DownloadListener {

        public void onError(String errorCode, String errorMessage);

        public void onFinish(boolean isNeedToWriteLog);
    }

    public void setUrls(String[] urls) {
        this.downloadUrls = urls;
        ensureDataDir();
    }

    /**
     * Returns the shared instance so the call can be chained after getInstance. baseDir is static,
     * so the last init decides the directory for every user.
     */
    public AutoTestConfigHandler init(Context context) {
        this.context = context;
        baseDir = context.getApplicationInfo().dataDir + "/databases/";
        return instance;
    }


}
