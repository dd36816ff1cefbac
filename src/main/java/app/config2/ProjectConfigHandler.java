/*
 * Singleton that downloads ProjectConfig.json into the app's databases directory and parses it
 * into a GetProjectConfig. Callers use getInstance, then initialize(context) to set the static
 * directory path, then setServerUrls, then downloadProjectConfig. That method picks the next URL,
 * sets the pending file name and starts a ConfigDownloadThread. ConfigDownloadCallback then calls
 * back into the package-private setters, status savers and parseProjectConfig. The download status
 * code and message and the last file name are kept in private shared preferences. getProjectEntity
 * returns the first parsed entity.
 */
package app.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.URLUtil;

import com.normedex.lib.data.config.GetProjectConfig;
import com.normedex.lib.data.config.object.Entity;
import com.normedex.lib.data.config.object.VideoTest;
import com.normedex.lib.utils.Log;

import java.io.File;

/**
 * 負責處理專案設定.
 * <p>
 * 從server下載設定檔, 解析後會產生一個DO物件
 */
public class ProjectConfigHandler {

    /**
     * logTag
     */
    public final String logTag = "ProjectConfigHandler";

    /**
     * Singleton
     */
    private static ProjectConfigHandler instance = null;

    /**
     * 目標資料夾路徑
     */
    private static String dataDirPath = "";

    /**
     * 設定檔下載網址清單
     */
    private String[] serverUrls = null;

    /**
     * 內部shared preference資料的跟名稱
     */
    private final String prefName = "ProjectConfig_shared_pref";

    /**
     * 這次下載的檔名
     */
    private String fileName = "";

    /**
     * 這次下載的SHA1
     */
    private String sha1 = "";

    /**
     * 狀態是否初始化
     */
    private boolean initialized = false;

    /**
     * 設定檔DO
     */
    private GetProjectConfig mGetProjectConfig = null;

    private final String defaultSha1 = "";

    private final String defaultFileName = "";

    /**
     * Context
     */
    private Context appContext;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private ProjectConfigHandler() {
    }


    /**
     * 單例模式
     *
     * @return 唯一ProjectConfig 物件
     */
    public static ProjectConfigHandler getInstance() {
        if (instance == null) {
            instance = new ProjectConfigHandler();
        }
        return instance;
    }

    public Entity getProjectEntity() {
        // Returns null until a parse has produced a config with at least one entity; otherwise
        // always the first entity.
        if (mGetProjectConfig != null) {
            if (mGetProjectConfig.entities != null && mGetProjectConfig.entities.size() > 0) {
                return mGetProjectConfig.entities.get(0);
            }
        }
        return null;
    }

    /**
     * Singleton初始化
     *
     * @param context Context
     * @return 單例物件
     */
    public ProjectConfigHandler initialize(Context context) {
        // Must run before setServerUrls or parsing; until then dataDirPath is empty and paths
        // resolve relative to the working directory.
        appContext = context;
        dataDirPath = appContext.getApplicationInfo().dataDir + "/databases/";
        return instance;
    }

    /**
     * 準備存檔資料夾路徑
     */
    private void ensureDataDir() {
        // The mkdirs result is not checked; exceptions are printed and swallowed.
        try {
            File directory = new File(dataDirPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setServerUrls(String[] serverUrls) {
        this.serverUrls = serverUrls;
        // Creates the databases directory here so it exists before any download writes into it.
        ensureDataDir();
    }

    String getFileName() {
        return fileName;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    /**
     * Moves the first URL to the end, e.g. {a, b, c} becomes {b, c, a}; an empty array would throw
     * on urls[0], so callers must pass a non-empty one.
     */
    private String[] rotateUrls(String[] urls) {
        //第一筆移到最後
        String[] tmpUrls = new String[urls.length];
        for (int i = 1; i < tmpUrls.length; i++) {
            tmpUrls[i - 1] = urls[i];
        }
        tmpUrls[tmpUrls.length - 1] = urls[0];
        return tmpUrls;
    }

    /**
     * 取得要下載的url
     *
     * @return url, 如果沒有可以下載的url 會回傳空字串
     */
    private String nextServerUrl() {
        String tmpUrl = "";
        if (serverUrls != null && serverUrls.length != 0) {
            // Rotates before reading, so with {a, b, c} the first call returns b, then c, then a.
            // A single URL is returned every time.
            serverUrls = rotateUrls(serverUrls);
            tmpUrl = serverUrls[0];
        }
        return tmpUrl;
    }

    private boolean saveStatusCode(Context context, String code) {
        // commit writes synchronously and returns whether the write succeeded.
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ProjectConfig_download_status_code", code);
        return editor.commit();
    }

    private boolean saveStatusMessage(Context context, String msg) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ProjectConfig_download_status_message", msg);
        return editor.commit();
    }

    boolean saveLastFileName(Context context, String lastedfile) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ProjectConfig_lasted_file_name", lastedfile);
        return editor.commit();
    }

    /**
     * Code and message are committed separately, and both results are discarded.
     */
    void saveDownloadStatus(Context context, String code, String msg) {
        saveStatusCode(context, code);
        saveStatusMessage(context, msg);
    }

    void clearDownloadStatus(Context context) {
        //狀態清空
        saveDownloadStatus(context, "", "");
    }

    private void startDownload(Context context, String downloadUrl, String filePath, ProjectConfigCallback callback) {
        Log.e(logTag, "ProjectConfigHandler download URL : " + downloadUrl);
        Log.e(logTag, "ProjectConfigHandler FilePath : " + filePath);
        Log.b(logTag, "ProjectConfigHandler 流程檢查, 開始下載流程, URL : " + downloadUrl + " , 下載到 FilePath : " + filePath);
        // The download runs on its own thread, so this returns at once and the callback fires on
        // that thread.
        ConfigDownloadThread downloadThread = new ConfigDownloadThread(this, downloadUrl, filePath, context, callback);
        downloadThread.start();
    }

    /**
     * 初始化ProjectConfig物件
     */
    void parseProjectConfig(boolean is_new_file) {
        Log.e(logTag, "initGetProjectConfig");
        try {
            // Reads the fixed path dataDirPath + ProjectConfig.json, the same file
            // ConfigDownloadCallback checks for.
            GetProjectConfig getProjectConfig_Jackson = new GetProjectConfig();
            getProjectConfig_Jackson.parseJackson(dataDirPath + "ProjectConfig.json");

            // Replaces the held config, possibly with null; if parseJackson throws, the previous
            // config stays.
            mGetProjectConfig = (GetProjectConfig) getProjectConfig_Jackson.getData();

            // Everything below only logs values, with a null check at each level before reading
            // deeper fields.
            if (mGetProjectConfig != null) {
                Log.e(logTag, "initGetProjectConfig mGetProjectConfig start");
                if (mGetProjectConfig.entities != null && mGetProjectConfig.entities.size() > 0) {
                    Log.e(logTag, "initGetProjectConfig mGetProjectConfig projectNum:" + mGetProjectConfig.entities.get(0).projectNum);
                    if (mGetProjectConfig.entities.get(0).configure != null) {

                        Log.e(logTag, "initGetProjectConfig mGetProjectConfig auto_logout_prefix:" + mGetProjectConfig.entities.get(0).configure.auto_logout_prefix);
                        Log.e(logTag, "initGetProjectConfig mGetProjectConfig channel_bsm_pkg_category:" + mGetProjectConfig.entities.get(0).configure.channel_bsm_pkg_category);
                        Log.e(logTag, "initGetProjectConfig mGetProjectConfig decoder_channel:" + mGetProjectConfig.entities.get(0).configure.decoder_channel);
                        Log.e(logTag, "initGetProjectConfig mGetProjectConfig decoder_vod:" + mGetProjectConfig.entities.get(0).configure.decoder_vod);
                        Log.e(logTag, "initGetProjectConfig mGetProjectConfig decoder_freevideo:" + mGetProjectConfig.entities.get(0).configure.decoder_freevideo);
                        Log.e(logTag, "initGetProjectConfig mGetProjectConfig menu_key_type:" + mGetProjectConfig.entities.get(0).configure.menu_key_type);
                        Log.e(logTag, "initGetProjectConfig mGetProjectConfig purchase_mode:" + mGetProjectConfig.entities.get(0).configure.purchase_mode);
                        Log.e(logTag, "initGetProjectConfig mGetProjectConfig reset_id:" + mGetProjectConfig.entities.get(0).configure.reset_id);
                        Log.e(logTag, "initGetProjectConfig mGetProjectConfig checkin:" + mGetProjectConfig.entities.get(0).configure.checkin);

                        if (mGetProjectConfig.entities.get(0).configure.log != null) {
                            Log.e(logTag, "initGetProjectConfig mGetProjectConfig log sampling:" + mGetProjectConfig.entities.get(0).configure.log.sampling);
                            Log.e(logTag, "initGetProjectConfig mGetProjectConfig log function:" + mGetProjectConfig.entities.get(0).configure.log.function);
                            Log.e(logTag, "initGetProjectConfig mGetProjectConfig log interval:" + mGetProjectConfig.entities.get(0).configure.log.interval);
                            Log.e(logTag, "initGetProjectConfig mGetProjectConfig log is_enable:" + mGetProjectConfig.entities.get(0).configure.log.is_enable);
                        }

                        if (mGetProjectConfig.entities.get(0).configure.video_test != null && mGetProjectConfig.entities.get(0).configure.video_test.size() > 0) {
                            for (VideoTest video_test : mGetProjectConfig.entities.get(0).configure.video_test) {
                                Log.e(logTag, "initGetProjectConfig mGetProjectConfig VideoTest d:" + video_test.d);
                                Log.e(logTag, "initGetProjectConfig mGetProjectConfig VideoTest f:" + video_test.f);
                                Log.e(logTag, "initGetProjectConfig mGetProjectConfig VideoTest c:" + video_test.c);
                                Log.e(logTag, "initGetProjectConfig mGetProjectConfig VideoTest m:" + video_test.m);
                            }
                        }

                        if (mGetProjectConfig.entities.get(0).configure.ignore_ch != null && mGetProjectConfig.entities.get(0).configure.ignore_ch.size() > 0) {
                            for (String ignore_ch : mGetProjectConfig.entities.get(0).configure.ignore_ch) {
                                Log.e(logTag, "initGetProjectConfig mGetProjectConfig ignore_ch:" + ignore_ch);
                            }
                        }
                    }
                }

                Log.e(logTag, "initGetProjectConfig mGetProjectConfig end");
            }
        } catch (Exception e) {
            // Parse errors are logged and swallowed; the caller is not told, and the callback
            // still reports completion.
            Log.e(logTag, "initGetProjectConfig Exception");
            e.printStackTrace();
        }
    }

    /**
     * 下載解析後的ProjectConfig物件
     *
     * @param context  Context
     * @param callback 回呼
     */
    public void downloadProjectConfig(Context context, final ProjectConfigCallback callback) {
        // Checked first, so a null callback throws before any state changes.
        if (callback == null) {
            throw new NullPointerException(" downloadProjectConfigFile fail, callback is null");
        }

        // Clears the previous status so an old error does not outlive this attempt.
        clearDownloadStatus(context);

        String downloadUrl = nextServerUrl();

        // nextServerUrl returns an empty string when no URLs are set, which ends here with an
        // error status and ERR0x0000800.
        if (downloadUrl == null || downloadUrl.equalsIgnoreCase("")) {
            saveDownloadStatus(context, "EpgUrlNotFound", "伺服器資料網址異常");
            //錯誤代碼：ERR0x0000800, 可能是程式產生異常，請將電視重新開啟。
            callback.onError("ERR0x0000800", "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100");
            return;
        }

        // The guessed name is discarded; the file name used below is always ProjectConfig.json.
        URLUtil.guessFileName(downloadUrl, null, null);
        Log.b(logTag, "ProjectConfigHandler 流程檢查, 伺服器檔名:" + "ProjectConfig.json");
        Log.b(logTag, "ProjectConfigHandler isNeedToDownload always : " + true);
        Log.b(logTag, "ProjectConfigHandler isNeedToDownload : " + true);
        String serverSHA1 = "";

        // The SHA1 is left empty and the pending name set. On success ConfigDownloadCallback saves
        // this name as the last file; on failure it clears both.
        setSha1("");
        setFileName("ProjectConfig.json");
        // The target path matches the path ConfigDownloadCallback checks, so a successful download
        // is recognised.
        Log.b(logTag, "ProjectConfigHandler 流程檢查, 要下載, serverSHA1 (" + serverSHA1 + ") , serverFileName (" + "ProjectConfig.json" + ")");
        //開始下載流程
        startDownload(context, downloadUrl, context.getApplicationInfo().dataDir + File.separator + "databases" + File.separator + "ProjectConfig.json", callback);

    }

    /**
     * Implemented by callers of downloadProjectConfig. Both methods run on the download thread,
     * and in the shown code onComplete is only called with true.
     */
    public interface ProjectConfigCallback {

        /**
         * 發生錯誤時通知的方法
         *
         * @param tag    錯誤代碼
         * @param errMsg 錯誤訊息
         */
        void onError(String tag, String errMsg);

        /**
         * 完成時通知的方法
         */
        void onComplete(boolean isNotice);

    }

}
