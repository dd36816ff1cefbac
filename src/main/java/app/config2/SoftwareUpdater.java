/*
 * Checks a remote app list for a newer build of this app, downloads the apk into the cache
 * directory and hands it to the system installer; it can also walk a queue of other packages
 * through an installer reached by a content URI. An update check calls requestApps, which rotates
 * the configured server URLs and sends a JSON-RPC request. The answer goes to CheckUpdateCallback
 * or an inline callback, which compare the server and local version codes and report through
 * UpdateListener. An install goes through InstallRunnable on the main thread, then
 * prepareApkInstall, then downloadApk on a worker thread, then installApk, which watches package
 * broadcasts and a 10-second timeout. One shared instance holds the state (the downloading flag,
 * the three-hour "newest" window in timeoutActive, the install queue cursor and the dialogs), and
 * setConfig must run before any request, or every request fails at once.
 */
package app.config2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.view.ProgressHelper;

import app.model.AppInfo;
import app.config.BuildInfo;
import app.data.AppListData;
import app.data.FileData;
import app.error.ErrorMessages;
import app.error.ServiceError;
import app.net2.ApiConnection;
import app.logging.LogReporter.TlsSocketFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftwareUpdater
{
    /**
     * Created lazily by getInstance; all callers share its fields, so a download or install
     * started from one screen is seen by checks started from another.
     */
    private static SoftwareUpdater             instance        = null;
    /**
     * Sent as device_id in every app-list request; stays empty until setConfig sets it.
     */
    private String                             deviceId        = "";
    /**
     * Server base URLs for the app list; getNextServerUrl replaces this array with a rotated copy
     * on every call rather than changing it in place.
     */
    private String[]                           serverUrls      = null;
    /**
     * Same file name as the literal passed to getSharedPreferences below; the two keys that follow
     * are stored there as strings.
     */
    private final String                       PREFS_NAME      = "software_update_persistent";
    private final String                       KEY_RELEASE_NOTES = "sw_release_notes";
    /**
     * Holds the server's build size in bytes as text; prepareApkInstall compares it with the
     * length of the cached apk.
     */
    private final String                       KEY_FILE_SIZE   = "sw_file_size";
    /**
     * True while downloadApk's worker thread runs; prepareApkInstall and downloadApk refuse a new
     * download while it is set, and setDownloading runs pendingAction when it changes from true to
     * false.
     */
    private boolean                            isDownloading   = false;
    private PendingAction                      pendingAction   = null;
    /**
     * Index into a download URL list read by pickDownloadUrl; reset to 0 there when it points past
     * the end of the list.
     */
    private int                                urlIndex        = 0;
    /**
     * Set when createTimeoutTimer runs and cleared three hours later by the timer; while set,
     * startUpdateCheck reports the app as newest without asking the server.
     */
    private boolean                            timeoutActive = false;
    private CountDownTimer timeoutTimer = null;
    private SoftwareUpdater.UpdateListener     listener        = null;
    private DataCallback                       installCallback = null;
    /**
     * Static, so a progress dialog outlives the call that made it; downloadApk dismisses the old
     * one before creating a new one in auto mode.
     */
    private static ProgressHelper              progressDialog  = null;
    private MessageDialog                      dialog          = null;
    /**
     * Apps waiting for processPendingApps; entries are taken from the front one at a time.
     */
    private ArrayList                          pendingApps     = null;
    private boolean                            installing      = false;
    /**
     * Bound to the main looper, so everything posted here (toasts, progress updates, dialogs, the
     * install timeout) runs on the UI thread, whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Deferred step that setDownloading runs once a running download finishes.
     */
    private interface PendingAction
    {
        void execute();
    }

    /**
     * Field initializers, including the null given to installReceiver further down, run before
     * this body, so the receiver created here is the one that is kept.
     */
    private SoftwareUpdater()
    {
        installReceiver = new InstallResultReceiver();
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static SoftwareUpdater getInstance()
    {
        if (instance == null)
        {
            instance = new SoftwareUpdater();
        }

        return instance;
    }

    /**
     * Builds a one-shot receiver for package broadcasts that ends one install started by
     * installApk. It reads the package name out of the downloaded apk itself and compares it with
     * the package in the broadcast, so only the install of this exact file counts as success.
     */
    private BroadcastReceiver createInstallReceiver(final Activity activity, final File apkFile, final DataCallback callback)
    {
        return new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent == null)
                {
                    return;
                }
                Log.b("SWUpdater", "SWUpdater appReceiver : " + intent.getData().toString());
                String action = intent.getAction();

                // Only these four actions end an install; PACKAGE_REMOVED is also in the filter,
                // but it falls through this check and leaves the receiver registered.
                if (action.equals("android.intent.action.PACKAGE_ADDED") || action.equals("android.intent.action.PACKAGE_CHANGED") || action.equals("android.intent.action.PACKAGE_INSTALL") || action.equals("android.intent.action.PACKAGE_REPLACED"))
                {
                    try
                    {
                        PackageManager packageManager = context.getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                        String downloadedApkPackageName = packageInfo.applicationInfo.packageName;
                        // The broadcast data has the form package:com.example.app; stripping the
                        // scheme prefix leaves com.example.app for the case-insensitive compare
                        // with the apk's own package name.
                        String installedPackageName = intent.getData().toString().replace("package:", "");
                        Log.b("SWUpdater", "SWUpdater downloadedApkPackageName : " + downloadedApkPackageName);
                        Log.b("SWUpdater", "SWUpdater installedPackageName : " + installedPackageName);
                        boolean isSamePackageName = installedPackageName.equalsIgnoreCase(downloadedApkPackageName);

                        if (isSamePackageName)
                        {
                            Log.c("SWUpdater", "SWUpdater package name is match , delete file : " + apkFile.getAbsolutePath());
                            // Stops the 10-second install timeout so the callback does not also
                            // receive a failure after this success.
                            handler.removeCallbacks(timeoutRunnable);

                            if (callback != null)
                            {
                                callback.Success(null);
                            }
                            try {
                                // Starts the three-hour window in which startUpdateCheck skips the
                                // server and reports the app as newest.
                                timeoutTimer = createTimeoutTimer();
                                timeoutTimer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The apk and the receiver are dropped only on a package match;
                            // broadcasts for other packages leave both in place, so the wait
                            // continues.
                            apkFile.delete();
                            context.unregisterReceiver(this);

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Runs for any of the four actions, whether or not the package matched, and
                    // also after an exception above.
                    dismissDialog();
                }
            }
        };
    }

    /**
     * Marks the window active at once and cancels any timer still running, so repeated calls
     * restart the three hours instead of stacking timers. 10,800,000 ms is 3 × 60 × 60 × 1000;
     * because the tick interval equals the total, onTick is left empty and only onFinish matters.
     */
    private CountDownTimer createTimeoutTimer() {
        timeoutActive = true;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        return new CountDownTimer(10800000L, 10800000L) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                timeoutActive = false;
            }
        };
    }

    /**
     * Wraps the check parameters in a CheckUpdateCallback; the package name passed here is the one
     * looked up in the server list.
     */
    private DataCallback createCheckCallback(final Activity activity, final String packageName, final boolean isAutoMode)
    {
        return new CheckUpdateCallback(packageName, activity, isAutoMode);
    }

    /**
     * Captures the activity so that, once a download finishes, setDownloading can continue with
     * the next pending app.
     */
    private PendingAction createPendingAction(final Activity activity)
    {
        return new PendingAction()
        {
            @Override
            public void execute()
            {
                processPendingApps(activity);
            }
        };
    }

    /**
     * Returns the server entry for packageName only when its version code is higher than the
     * installed one, and null when the entry is missing or not newer. If the package is not
     * installed or the server version is not a number, the exception is caught and the entry is
     * returned anyway, so the caller treats it as an update. Example: installed 41 and server "42"
     * give the entry; server "41" gives null.
     */
    private AppInfo findNewerVersion(Context context, String packageName, ArrayList appList)
    {
        AppInfo searchedArmaObject = findAppByPackage(packageName, appList);

        if (searchedArmaObject == null)
        {
            Log.e("SWUpdater", "SWUpdater jdoe searchedArmaObject is null");

            return null;
        }

        int localVer = 0;
        int serverVer = 0;

        try
        {
            localVer = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;

            // version is a string in the list; parseInt throws NumberFormatException for text such
            // as "1.2", and that exception lands in the general catch below.
            serverVer = Integer.parseInt(searchedArmaObject.version);

            Log.e("SWUpdater", "SWUpdater jdoe package : " + packageName + ", local ver : " + localVer);
            Log.e("SWUpdater", "SWUpdater jdoe package : " + packageName + ", server ver : " + serverVer);

            if (serverVer > localVer)
            {
                return searchedArmaObject;
            }
            else
            {
                return null;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return searchedArmaObject;
    }

    /**
     * Collects the entries whose package is not installed on the device. The package manager
     * throws NameNotFoundException for those packages, so the catch is the path that adds them. A
     * null list gives an empty result.
     */
    private ArrayList filterNotInstalled(Context context, ArrayList appList)
    {
        ArrayList updateList = new ArrayList();
        PackageManager packageManager = context.getPackageManager();

        if (appList != null)
        {
            Iterator iterator = appList.iterator();

            while (iterator.hasNext())
            {
                AppInfo aObject = (AppInfo) iterator.next();
                String packageName = aObject.name;

                try
                {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

                    if (packageInfo == null)
                    {
                        updateList.add(aObject);
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                    updateList.add(aObject);
                }
            }
        }

        return updateList;
    }

    /**
     * Removes every cached file ending in .apk together with the stored release notes and file
     * size, so a later update starts with a fresh download and no old size to compare.
     */
    private void clearCache(Context context)
    {
        File cacheDirectory = new File(context.getCacheDir().getAbsolutePath());

        if (cacheDirectory.isDirectory())
        {
            File[] fileList = cacheDirectory.listFiles();
            int size = fileList.length;

            for (int i = 0; i < size; i++)
            {
                File cacheFile = fileList[i];
                String filename = cacheFile.getName();

                if (filename != null && filename.endsWith(".apk"))
                {
                    Log.b("SWUpdater", "SWUpdater delete cache file : " + filename);
                    cacheFile.delete();
                }
            }

            removePreference(context, KEY_FILE_SIZE);
            removePreference(context, KEY_RELEASE_NOTES);
        }
        else
        {
            // Reached when the cache path is not a directory; deleting it clears whatever sits at
            // that path.
            cacheDirectory.delete();
        }
    }

    /**
     * A missing key reads as the empty string, which Long.parseLong in prepareApkInstall rejects,
     * so the size comparison there is skipped.
     */
    private String readPreference(Context context, String preferenceKey)
    {
        String preferenceValue = "";
        SharedPreferences sharepreferences = context.getSharedPreferences("software_update_persistent", Context.MODE_PRIVATE);
        preferenceValue = sharepreferences.getString(preferenceKey, "");

        return preferenceValue;
    }

    /**
     * Appending "" turns a null value into the text "null". commit writes synchronously before
     * returning, so a read right after it sees the new value.
     */
    private void writePreference(Context context, String preferenceKey, String preferenceValue)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("software_update_persistent", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(preferenceKey, preferenceValue + "");

        editor.commit();
    }

    /**
     * Removes one key from the same preference file; a key that is already missing stays absent.
     */
    private void removePreference(Context context, String preferenceKey)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("software_update_persistent", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(preferenceKey);
        editor.commit();
    }

    /**
     * Linear search for the first entry whose name equals packageName, ignoring case. Null entries
     * and entries with a null or empty name are skipped. Example: the list [null, {name ""}, {name
     * "COM.A"}] searched for "com.a" returns the third entry. A null list or no match returns
     * null.
     */
    private AppInfo findAppByPackage(String packageName, ArrayList appList)
    {
        if (appList == null)
        {
            Log.e("SWUpdater", "SWUpdater jdoe searchArmaAppObjectByPackageName armaList is null");

            return null;
        }

        AppInfo appInfo = null;
        Iterator iterator = appList.iterator();

        while (iterator.hasNext())
        {
            AppInfo aObject = (AppInfo) iterator.next();

            if (aObject == null)
            {
                continue;
            }
            String sPackageName = aObject.name;

            if (sPackageName != null && !sPackageName.equals(""))
            {
                if (aObject.name.equalsIgnoreCase(packageName))
                {
                    Log.e("SWUpdater", "SWUpdater jdoe searched display name : " + aObject.name);
                    appInfo = aObject;
                    break;
                }
            }
        }

        return appInfo;
    }

    /**
     * Streams url into the cache directory on a new thread and reports either a FileData holding
     * the file or a ServiceError through callback. A call made while isDownloading is set fails at
     * once with a maintenance error and starts no thread.
     */
    private void downloadApk(final String url, final boolean isAutoMode, final Context context, final DataCallback callback)
    {
        if (isDownloading)
        {
            ServiceError error = new ServiceError(AppListData.class, 0, ErrorMessages.serviceUnderMaintenance, "ERR0x0000701");

            if (callback != null)
            {
                callback.Fail(error);
            }

            return;
        }

        new Thread()
        {
            @Override
            public void run()
            {
                // The file name comes from the URL, so a URL ending in /app-release.apk gives
                // app-release.apk; any old file with that name is removed before writing.
                String filename = URLUtil.guessFileName(url, null, null);
                File targetFile = new File(context.getCacheDir(), filename);
                deleteFile(context, targetFile.getAbsolutePath());
                setDownloading(true);

                try
                {
                    URL urlObj = new URL(url);
                    HttpsURLConnection connection = (HttpsURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection());

                    // The connection is wrapped with its own TLS socket factory. Only a 200
                    // response counts as success; every other code becomes a failure below.
                    connection.setSSLSocketFactory(new TlsSocketFactory(connection.getSSLSocketFactory()));
                    // Only the connect timeout is set; the read timeout stays at the connection's
                    // default.
                    connection.setConnectTimeout(10000);

                    int responseCode = connection.getResponseCode();

                    if (responseCode == 200)
                    {
                        // getContentLength returns -1 when the server sends no length; the 102400
                        // fallback then serves both as the buffer size and as the total used for
                        // progress.
                        long contentLength = connection.getContentLength();

                        if (contentLength < 1)
                        {
                            contentLength = 102400;
                        }

                        if (isAutoMode)
                        {
                            if (SoftwareUpdater.progressDialog != null)
                            {
                                SoftwareUpdater.progressDialog.dismissPendingDialog();
                                SoftwareUpdater.progressDialog = null;
                            }

                            SoftwareUpdater.progressDialog = new ProgressHelper(context);
                        }

                        InputStream inputStream = connection.getInputStream();
                        FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                        // The buffer is the smaller of the length and 100 KB: a 50,000-byte file
                        // gets a 50,000-byte buffer, and a 5 MB file gets a 102,400-byte one.
                        byte[] data = new byte[(int) Math.min(contentLength, 102400L)];
                        Long progressRecord = Long.valueOf(0L);

                        while (true)
                        {
                            // read returns -1 at the end of the stream; a count of 0 is treated
                            // the same way and also stops the copy.
                            int count = inputStream.read(data);

                            if (count <= 0)
                            {
                                break;
                            }

                            progressRecord = Long.valueOf(progressRecord.longValue() + count);
                            fileOutputStream.write(data, 0, count);

                            if (isAutoMode)
                            {
                                // Runs on this worker thread; updateProgress posts to the main
                                // handler, because dialogs may only be changed on the UI thread.
                                updateProgress(SoftwareUpdater.progressDialog, progressRecord.longValue(), contentLength);
                            }
                        }

                        if (isAutoMode)
                        {
                            if (SoftwareUpdater.progressDialog != null)
                            {
                                SoftwareUpdater.progressDialog.stopProgressLoop();
                            }
                        }

                        // The file is flushed and closed before the callback runs, so installApk
                        // sees its full length.
                        fileOutputStream.flush();
                        inputStream.close();
                        fileOutputStream.close();
                        FileData fileData = new FileData();

                        fileData.file = targetFile;
                        // Made world-readable so a separate installer process can open the file in
                        // this app's cache directory.
                        targetFile.setReadable(true, false);

                        if (callback != null)
                        {
                            callback.Success(fileData);
                        }
                    }
                    else if (responseCode == 408)
                    {
                        // 408 is HTTP Request Timeout; it gets its own error code but the same
                        // message and toast as the other non-200 answers.
                        ServiceError error = new ServiceError(AppListData.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005502");

                        if (callback != null)
                        {
                            callback.Fail(error);
                        }

                        showDownloadFailed(context);
                    }
                    else
                    {
                        ServiceError error = new ServiceError(AppListData.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500");

                        if (callback != null)
                        {
                            callback.Fail(error);
                        }

                        showDownloadFailed(context);
                    }
                }
                catch (IOException e)
                {
                    // An IOException gets the same code as a non-200 answer; each of these failure
                    // paths also shows the download-failed toast.
                    ServiceError error = new ServiceError(AppListData.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500");

                    if (callback != null)
                    {
                        callback.Fail(error);
                    }

                    showDownloadFailed(context);
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    ServiceError error = new ServiceError(AppListData.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519");

                    if (callback != null)
                    {
                        callback.Fail(error);
                    }

                    showDownloadFailed(context);
                    e.printStackTrace();
                }

                // Reached after success and after every caught failure, so the busy flag is
                // cleared and any pendingAction gets to run.
                setDownloading(false);
            }
        }.start();
    }

    /**
     * Auto-mode entry point: the download shows a progress dialog.
     */
    private void startDownload(String downloadUrl, Activity activity, DataCallback callback)
    {
        prepareApkInstall(downloadUrl, true, activity, callback);
    }

    /**
     * Drops any cached apk with the URL's file name, first if its size differs from the stored
     * server size and then in any case, and then downloads a fresh copy. The cached-install branch
     * below runs only if the file still exists after both deletions. On download success the file
     * is handed to installApk, and each failure ends in callback.Fail.
     */
    private void prepareApkInstall(String downloadUrl, boolean isAutoMode, final Activity activity, final DataCallback callback)
    {
        if (isDownloading)
        {
            ServiceError error = new ServiceError(AppListData.class, 0, ErrorMessages.serviceUnderMaintenance, "ERR0x0000701");

            if (callback != null)
            {
                callback.Fail(error);
            }

            return;
        }

        String filename = URLUtil.guessFileName(downloadUrl, null, null);
        File cacheFile = new File(activity.getCacheDir(), filename);
        // length returns 0 for a missing file, so with a stored size of, say, 2048, a missing file
        // also counts as different.
        long fileSize = cacheFile.length();
        Log.e("SWUpdater", "SWUpdater jdoe cacheFile SIZE : " + fileSize);
        String serverFileSize = readPreference(activity, KEY_FILE_SIZE);

        try
        {
            // An empty or non-numeric stored size throws here and is caught, which skips the
            // comparison.
            long serverFileSizeLong = Long.parseLong(serverFileSize);
            Log.e("SWUpdater", "SWUpdater jdoe server file size : " + serverFileSize);

            if (fileSize != serverFileSizeLong)
            {
                Log.c("SWUpdater", "SWUpdater jdoe local file size different with server size , delete file to redownload");
                cacheFile.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            if (cacheFile.exists() && cacheFile.isFile())
            {
                Log.b("SWUpdater", "SWUpdater jdoe , force delete file to redownload");
                cacheFile.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (cacheFile.exists() && cacheFile.isFile())
        {
            Log.b("SWUpdater", "SWUpdater cacheFile exist : " + cacheFile.getAbsolutePath());
            setDownloading(false);

            try
            {
                installApk(activity, cacheFile, callback);
            }
            catch (IllegalArgumentException | NullPointerException | FileNotFoundException e)
            {
                e.printStackTrace();
            }

            return;
        }

        // The wrapper checks the payload before installing: a null response or a payload that is
        // not FileData becomes a Fail with its own error code.
        downloadApk(downloadUrl, isAutoMode, activity, new DataCallback()
        {
            @Override
            public void Success(DataObject apiResponse)
            {
                if (apiResponse == null)
                {
                    ServiceError error = null;

                    error = new ServiceError(AppListData.class, 0, ErrorMessages.dataErrorRetryAlt, "ERR0x0000715");
                    // Calls this wrapper's own Fail, which forwards the error to the caller's
                    // callback.
                    Fail(error);

                    return;
                }

                Class responseDataClass = apiResponse.getDataClass();

                if (responseDataClass == FileData.class)
                {
                    FileData responseFileData = (FileData) apiResponse.getData();
                    File apkFile = responseFileData.file;

                    if (apkFile != null && apkFile.exists() && apkFile.isFile())
                    {
                        try
                        {
                            // installApk throws FileNotFoundException when the file is gone by the
                            // time it checks; that exception and a NullPointerException are mapped
                            // to error codes here.
                            installApk(activity, apkFile, callback);
                        }
                        catch (NullPointerException e)
                        {
                            ServiceError nullPointerExceptionError = new ServiceError(AppListData.class, 0, ErrorMessages.dataErrorRetryAlt, "ERR0x0000715");

                            if (callback != null)
                                callback.Fail(nullPointerExceptionError);
                            e.printStackTrace();
                        }
                        catch (FileNotFoundException e)
                        {
                            ServiceError fileNotFoundExceptionError = new ServiceError(AppListData.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500");

                            if (callback != null)
                                callback.Fail(fileNotFoundExceptionError);
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        ServiceError error = new ServiceError(AppListData.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519");
                        Fail(error);
                    }
                }
                else
                {
                    String responseDataClassString = String.valueOf(responseDataClass);
                    String fileDataClassString = String.valueOf(FileData.class);
                    String errorMessage = " download apk class cast exception : " + responseDataClassString + " != " + fileDataClassString;
                    ServiceError error = new ServiceError(AppListData.class, 0, errorMessage, "ERR0x0005509");
                    Fail(error);
                }
            }

            @Override
            public void Fail(ServiceError error)
            {
                if (callback != null)
                {
                    callback.Fail(error);
                }
            }
        });
    }

    /**
     * Registers the receiver for the installer's success and failure broadcasts. A registration
     * failure is logged and otherwise ignored.
     */
    private void registerInstallReceiver(Context context)
    {
        if (installReceiver == null)
        {
            installReceiver = new InstallResultReceiver();
        }

        try
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(InstallResultReceiver.ACTION_INSTALL_APK_RESULT_SUCCESS);
            intentFilter.addAction(InstallResultReceiver.ACTION_INSTALL_APK_RESULT_FAIL);
            context.registerReceiver(installReceiver, intentFilter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.c("SWUpdater", "SWUpdater 註測 broadcast receiver 失敗");
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
     * caught, so a second call only prints a stack trace.
     */
    private void unregisterInstallReceiver(Context context)
    {
        try
        {
            context.unregisterReceiver(installReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the queue cursor, so the next installNextApk takes a new app from the front of
     * installQueue with a fresh attempt count.
     */
    private void resetCurrentApp()
    {
        currentApp = null;
        installAttempts = 0;
    }

    /**
     * Decides whether an app from the queue should be installed. It returns true when the package
     * is not installed or when its list version is higher than the installed version code.
     * Example: installed 10 and list "12" give true; list "10" gives false. A non-numeric version
     * throws NumberFormatException to the caller.
     */
    private boolean needsUpdate(Context context, AppInfo local)
    {
        String packageName = local.name;
        int localVer = 0;
        int serverVer = 0;

        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            localVer = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();

            return true;
        }

        serverVer = Integer.parseInt(local.version);

        if (serverVer > localVer)
        {
            Log.e("SWUpdater", "SWUpdater ====== " + packageName + " s : " + serverVer + ", l : " + localVer + ", 需更新 ");

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the URL at urlIndex, falling back to index 0 when the index is past the end; for
     * example, urlIndex 3 with two URLs returns the first URL and stores 0. A null or empty list
     * throws.
     */
    private String pickDownloadUrl(ArrayList urlList)
    {
        if (urlList == null || urlList.isEmpty())
        {
            throw new NullPointerException(" NullPointerException : download_urls is null ");
        }

        int currentIndex = urlIndex;

        if (currentIndex >= urlList.size())
        {
            currentIndex = 0;
            urlIndex = currentIndex;
        }

        String url = (String) urlList.get(currentIndex);

        return url;
    }

    /**
     * Rotates the stored array left by one and returns the new head, so successive calls cycle
     * through the servers starting with the second: [A, B, C] becomes [B, C, A] and B is returned,
     * then C, then A. A null or empty config returns "", which requestApps reports as a failure.
     */
    private String getNextServerUrl()
    {
        if (serverUrls == null || serverUrls.length == 0)
        {
            return "";
        }

        serverUrls = rotateArray(serverUrls);

        return serverUrls[0];
    }

    /**
     * The pending action runs only on a change from true to false, and it runs before the flag is
     * cleared, so while it runs isDownloading still reads true.
     */
    private void setDownloading(boolean downloading)
    {
        if (isDownloading && !downloading && pendingAction != null)
        {
            pendingAction.execute();
        }

        this.isDownloading = downloading;
    }

    /**
     * Posts to the main thread, so it can be called from the download worker.
     */
    private void showDownloadFailed(final Context context)
    {
        showToast(context, "檔案下載失敗，請重新啟動程式");
    }

    /**
     * A null or empty message shows no toast, but in both cases the progress loop of the shared
     * progress dialog is stopped.
     */
    private void showToast(final Context context, final String msg)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (msg == null || msg.equalsIgnoreCase(""))
                {

                }
                else
                {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.stopProgressLoop();
            }
        });
    }

    /**
     * Waits one second on a new thread before moving on to the next queued app; an interrupt cuts
     * the wait short, but the next install still starts.
     */
    private void delayedInstallNext(final Context context)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                installNextApk(context);
            }
        }.start();
    }

    /**
     * Drives the installer queue one app at a time. currentApp stays set after a failure
     * broadcast, so the same app is retried with its next URL until installAttempts reaches the
     * URL count; a success broadcast clears it, so the next call takes the next app. With URLs [A,
     * B], the tries are A, then B, and then the app is dropped. An empty queue ends the run and
     * unregisters the result receiver. It is synchronized because both the result receiver and the
     * delay thread call it.
     */
    private synchronized void installNextApk(final Context context)
    {
        if (installQueue == null || installQueue.isEmpty())
        {
            resetCurrentApp();
            unregisterInstallReceiver(context);

            return;
        }

        if (currentApp == null)
        {
            currentApp = (AppInfo) installQueue.remove(0);
        }

        // An app that is already up to date is skipped after the usual one-second pause.
        if (!needsUpdate(context, currentApp))
        {
            resetCurrentApp();
            delayedInstallNext(context);

            return;
        }

        ArrayList downloadUrls = currentApp.downloadUrls;

        if (installAttempts >= downloadUrls.size())
        {
            resetCurrentApp();
            delayedInstallNext(context);

            return;
        }

        registerInstallReceiver(context);
        // The URL is read before the list is rotated right, so the tries go through the list as
        // the first URL, then the last, then the one before it: [A, B, C] gives A, C, B.
        String downloadApkURL = (String) downloadUrls.get(0);
        Log.b("SWUpdater", "SWUpdater downloadApkURL = " + downloadApkURL);
        String currentDownloadPackageName = currentApp.name;
        currentApp.downloadUrls = rotateList(currentApp.downloadUrls);

        // The URL and package are passed as query parameters of a content URI. Querying it hands
        // the request to the provider behind that authority, and the outcome is expected later as
        // a broadcast handled by InstallResultReceiver.
        Uri uri = Uri.parse("content://com.normedex.installer.authority/PATH_INSTALL_APK?apk_url=" + downloadApkURL + "&package_name=" + currentDownloadPackageName);
        installAttempts += 1;

        Cursor cursor = null;

        try
        {
            String[] projection = new String[] { "*" };
            cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null)
            {
                // No data from the cursor is used; it is closed at once.
                cursor.close();
                cursor = null;
            }
        }
        catch (Exception e)
        {
            // If the query throws, the whole app is dropped at once instead of being retried with
            // its next URL.
            e.printStackTrace();
            Log.c("SWUpdater", "SWUpdater 連結instller 失敗 ! " + e.getMessage());
            resetCurrentApp();
            delayedInstallNext(context);
        }
    }

    /**
     * Left rotation into a new array: [A, B, C] becomes [B, C, A]. The caller guarantees at least
     * one element; with an empty array the write to the last index would fail.
     */
    private String[] rotateArray(String[] arr)
    {
        String[] rotated = new String[arr.length];

        for (int i = 1; i < arr.length; i++)
        {
            rotated[i - 1] = arr[i];
        }

        rotated[arr.length - 1] = arr[0];

        return rotated;
    }

    /**
     * Right rotation into a new list: [A, B, C] becomes [C, A, B], and a one-element list comes
     * back unchanged. The list must not be empty.
     */
    private ArrayList rotateList(ArrayList url)
    {
        ArrayList list = new ArrayList();

        list.add((String) url.get(url.size() - 1));

        for (int i = 0; i < url.size() - 1; i++)
        {
            list.add((String) url.get(i));
        }

        return list;
    }

    /**
     * Moves on to the next pending app or, while a download runs, stores that step so
     * setDownloading runs it when the download finishes. It does nothing once pendingApps is
     * empty.
     */
    private void deferOrProcessPending(Activity activity)
    {
        if (pendingApps != null && !pendingApps.isEmpty())
        {
            if (isDownloading)
            {
                pendingAction = createPendingAction(activity);
            }
            else
            {
                processPendingApps(activity);
            }
        }
    }

    /**
     * Returns an extra model string read from a system property, but only on the four
     * brand|model|device|hardware combinations listed. Every other device, and any reflection
     * failure, gives "".
     */
    public static String getDeviceModel() {
        String model = "";

        try {
            String key = Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.HARDWARE;

            switch (key) {
                case "Android|AOSP on p200|p200|amlogic":
                case "OVO|OVO-B6|p212|amlogic":
                case "Android|OVO-B5C|p201_8723|amlogic":
                case "Google|IMBOX|p281|amlogic":
                    // SystemProperties is a hidden platform class, so it is reached by reflection;
                    // get is static, so the receiver passed to invoke is ignored.
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getDeclaredMethod("get", String.class);
                    model = (String) get.invoke(c, "ovo.device.model");
                    break;
                default:
                    break;
            }

            if (model == null) model = "";
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * Takes the first pending app and installs its first download URL without progress UI. Success
     * and failure both continue with the next app, so one bad entry does not stop the rest. Null
     * entries and apps with no URLs are skipped.
     */
    private void processPendingApps(final Activity activity)
    {
        if (pendingApps != null && !pendingApps.isEmpty())
        {
            AppInfo app = (AppInfo) pendingApps.remove(0);

            if (app == null)
            {
                deferOrProcessPending(activity);

                return;
            }

            ArrayList downloadUrls = app.downloadUrls;

            if (downloadUrls != null && !downloadUrls.isEmpty())
            {
                prepareApkInstall((String) downloadUrls.get(0), false, activity, new DataCallback()
                {
                    @Override
                    public void Fail(ServiceError error)
                    {
                        deferOrProcessPending(activity);
                    }

                    @Override
                    public void Success(DataObject apiResponse)
                    {
                        deferOrProcessPending(activity);
                    }
                });

                return;
            }

            deferOrProcessPending(activity);
        }
    }

    /**
     * Builds the platform string sent to the server: brand, then model followed directly by the
     * property model, then device and hardware, joined by |, with |cable or |free added for those
     * build flavours. Example: brand X, model Y, no property model, device d and hardware h give
     * X|Y|d|h, plus |cable on a cable build.
     */
    public void queryApps(String owner, DataCallback callback)
    {
        String armaDevice = Build.BRAND + "|" + Build.MODEL + getDeviceModel() + "|" + Build.DEVICE + "|" + Build.HARDWARE;

        if (BuildInfo.isCable())
        {
            armaDevice = armaDevice + "|cable";
        }
        else if (BuildInfo.isFreeTv())
        {
            armaDevice = armaDevice + "|free";
        }

        requestApps(owner, armaDevice, callback);
    }

    /**
     * The deviceId parameter here is sent as platform_name; the device_id field comes from the
     * instance's own deviceId, which setConfig sets. Each call uses the next server in the
     * rotation.
     */
    public void requestApps(String owner, String deviceId, DataCallback callback)
    {
        String baseUrl = getNextServerUrl();
        
        if (baseUrl == null || baseUrl.equals(""))
        {
            if (callback != null)
            {
                callback.Fail(new ServiceError(SoftwareUpdater.class, 0, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005513"));
            }

            return;
        }

        JSONObject params = new JSONObject();

        try
        {
            Log.e("SWUpdater", deviceId);
            params.put("partner_name", owner);
            params.put("platform_name", deviceId);
            params.put("device_id", this.deviceId);
            AppListData res = new AppListData();
            // AppListData is the holder that the JSON-RPC response is parsed into before callback
            // receives it; exceptions thrown while sending are turned into a Fail.
            ApiConnection.getInstance().sendJsonRpc(baseUrl, "SimpleARMAService.GetApps", params, res, callback);
        }
        catch (JSONException e)
        {
            if (callback != null)
            {
                callback.Fail(new ServiceError(SoftwareUpdater.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500"));
            }

            Log.c("SWUpdater", "SWUpdater JSONException e :" + e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e)
        {
            if (callback != null)
            {
                callback.Fail(new ServiceError(SoftwareUpdater.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500"));
            }

            Log.c("SWUpdater", "SWUpdater Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Validates the arguments, then either answers at once during the three-hour window or asks
     * the server. The server lookup uses the activity's own package name; packageName is only
     * checked for null or empty. A null activity returns silently, while the other bad arguments
     * throw.
     */
    public void startUpdateCheck(final Activity activity, final String packageName, boolean isAutoMode, SoftwareUpdater.UpdateListener updateListener)
    {
        if (activity == null)
        {
            return;
        }

        if (packageName == null)
        {
            throw new NullPointerException(" NullPointerException : softwareVersion is null ");
        }
        else if (packageName.equals(""))
        {
            throw new NullPointerException(" NullPointerException : softwareVersion is empty string ");
        }
        else if (updateListener == null)
        {
            throw new NullPointerException(" NullPointerException : onCheckUpdateListener is null ");
        }

        listener = updateListener;

        // Within three hours of a "newest" answer or a matched install, no request is made.
        if (timeoutActive) {
            listener.apkIsNewested();
            return;
        }

        queryApps("LiTV.App", createCheckCallback(activity, activity.getPackageName(), isAutoMode));
    }

    /**
     * Manual check: a newer version is offered in a dialog instead of being installed at once.
     */
    public void checkForUpdate(Activity activity, String packageName, SoftwareUpdater.UpdateListener updateListener)
    {
        startUpdateCheck(activity, packageName, false, updateListener);
    }

    /**
     * Asks the server with systemVersionName as the platform string and compares the entry named
     * serviceDeviceName with the installed version. Unlike startUpdateCheck, it neither consults
     * the three-hour window nor shows a dialog; it only reports through updateListener, and the
     * listener passed here replaces the shared one.
     */
    public void checkVersionUpdate(final Activity activity, final String serviceDeviceName, final String packageName, String systemVersionName, final SoftwareUpdater.UpdateListener updateListener)
    {
        if (packageName == null)
        {
            throw new NullPointerException(" NullPointerException : softwareVersion is null ");
        }
        else if (packageName.equals(""))
        {
            throw new NullPointerException(" NullPointerException : softwareVersion is empty string ");
        }
        else if (updateListener == null)
        {
            throw new NullPointerException(" NullPointerException : onCheckUpdateListener is null ");
        }

        listener = updateListener;

        requestApps("LiTV.App", systemVersionName, new DataCallback()
        {
            @Override
            public void Success(DataObject apiResponse)
            {
                AppListData res = null;
                ServiceError error = null;
                // This local shadows the packageName parameter and is set to serviceDeviceName
                // below, so the lookup uses that name.
                String packageName = "";
                Class apiClass = apiResponse.getDataClass();

                if (apiClass == AppListData.class)
                {
                    res = (AppListData) apiResponse.getData();

                    if (res != null)
                    {
                        packageName = serviceDeviceName;
                        ArrayList appList = res.apps;
                        AppInfo newVersionArmaObject = findNewerVersion(activity, packageName, appList);

                        if (newVersionArmaObject == null)
                        {
                            // No newer version: cached apks and the stored size are cleared, and
                            // the three-hour window starts before the listener is told.
                            clearCache(activity);
                            Log.b("SWUpdater", "SWUpdater " + packageName + " is newest version.");

                            if (updateListener != null)
                            {
                                timeoutTimer = createTimeoutTimer();
                                timeoutTimer.start();
                                updateListener.apkIsNewested();
                            }

                            return;
                        }

                        String releaseNotes = newVersionArmaObject.releaseNotes;
                        // The release notes and build size are stored so that a later
                        // prepareApkInstall can compare the cached file against this size.
                        writePreference(activity, KEY_RELEASE_NOTES, releaseNotes);
                        String fileSize = newVersionArmaObject.buildSize + "";
                        writePreference(activity, KEY_FILE_SIZE, fileSize);
                        String apkUrl = pickDownloadUrl(newVersionArmaObject.downloadUrls);
                        String filename = URLUtil.guessFileName(apkUrl, null, null);
                        File cacheFile = new File(activity.getCacheDir(), filename);
                        // The cached file size and the stored size are read only for the log
                        // lines; nothing below compares them.
                        long fileSizeK = cacheFile.length();
                        Log.e("SWUpdater", "SWUpdater jdoe cacheFile SIZE : " + fileSizeK);
                        String serverFileSize = readPreference(activity, KEY_FILE_SIZE);
                        Log.e("SWUpdater", "SWUpdater jdoe server file size : " + serverFileSize);
                        // Forces the busy flag off; if it was on, this also runs any
                        // pendingAction.
                        setDownloading(false);
                        String message = "";

                        if (releaseNotes != null)
                            message = releaseNotes;
                        if (updateListener != null)
                            updateListener.needToUpgrade(message, apkUrl);

                        return;
                    }

                    error = new ServiceError(AppListData.class, 0, " ARMA getApps succ callback, but callback object is null", "ERR0x0000715");
                }
                else
                {
                    String realClassString = String.valueOf(apiClass);
                    String castClassString = String.valueOf(AppListData.class);
                    String message = " ARMA getApps succ callback, but callback object ClassCastException : " + realClassString + " != " + castClassString + ", return fail";
                    error = new ServiceError(AppListData.class, 0, message, "ERR0x0005509");
                }

                // A null payload and a payload of the wrong class both end here and report onFail
                // to the listener.
                Fail(error);
            }

            @Override
            public void Fail(ServiceError error)
            {
                if (updateListener != null)
                {
                    updateListener.onFail();
                }
            }
        });
    }

    /**
     * needToUpgrade gets the release notes and the chosen apk URL; apkIsNewested means there is no
     * newer version or the three-hour window is active; onFail covers request and payload errors.
     */
    public interface UpdateListener
    {
        void needToUpgrade(String releaseNotes, String downloadUrl);
        void apkIsNewested();
        void onFail();
    }

    /**
     * Must run before any update check, because without server URLs each request fails at once.
     * The array is kept and later replaced by rotated copies.
     */
    public void setConfig(String[] urls, String deviceId)
    {
        serverUrls = urls;
        this.deviceId = deviceId;
    }

    /**
     * The first call only shows the dialog at 0, so that chunk's bytes are not shown until the
     * next call. Later calls set progress*100/total; for example, 51,200 of 204,800 bytes gives
     * 25. Multiplying before dividing keeps integer precision.
     */
    public void updateProgress(final ProgressHelper progressHelper, final long progress, final long total)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressHelper != null)
                {
                    if (progressHelper.isProgressShowing() == false)
                    {
                        progressHelper.showProgress("", "更新中...", false, 300);
                        progressHelper.setProgress(0);
                    }
                    else
                    {
                        long currentProgress = (progress * 100) / total;
                        progressHelper.setProgress((int) currentProgress);
                    }
                }
            }
        });
    }

    /**
     * Listens for the installer's result broadcasts during the queued install run.
     */
    private InstallResultReceiver installReceiver = null;
    /**
     * Apps whose install the installer's success broadcast reported.
     */
    private                                   ArrayList installedApps = null;
    /**
     * Apps waiting for installNextApk; taken from the front.
     */
    private ArrayList installQueue = null;
    /**
     * App the queue is trying now; it stays set after a failed try so that its next URL is used.
     */
    private AppInfo                            currentApp      = null;
    /**
     * Tries made for currentApp, compared with its number of download URLs.
     */
    private int installAttempts = 0;

    /**
     * Receives the installer's result for currentApp and then continues the queue. Success records
     * the app and clears the cursor. Failure logs any package, code and message extras and keeps
     * the cursor, so the same app is retried with its next URL. Any other action returns here
     * without continuing.
     */
    public class InstallResultReceiver extends BroadcastReceiver {
        public static final String ACTION_INSTALL_APK_RESULT_SUCCESS = "com.normedex.installer.action.callback.install_apk.success";
        public static final String ACTION_INSTALL_APK_RESULT_FAIL = "com.normedex.installer.action.callback.install_apk.fail";
        private static final String PACKAGE_NAME = "packageName";
        private static final String ERROR_CODE = "errorCode";
        private static final String ERROR_MESSAGE = "errorMessage";

        @Override
        public void onReceive(Context context, Intent intentReceived) {
            Log.c("SWUpdater", "SWUpdater onReceive (" + intentReceived + ")");
            String action = intentReceived.getAction();

            if (action.equalsIgnoreCase(ACTION_INSTALL_APK_RESULT_SUCCESS)) {
                if (intentReceived.hasExtra(PACKAGE_NAME)) {
                    Log.b("SWUpdater", "SWUpdater ==== 更新 " + intentReceived.getStringExtra(PACKAGE_NAME) + " 成功 ");
                }
                if (currentApp != null) {
                    if (installedApps == null)
                        installedApps = new ArrayList();
                    installedApps.add(currentApp);
                }
                resetCurrentApp();
            } else if (action.equalsIgnoreCase(ACTION_INSTALL_APK_RESULT_FAIL)) {
                String message = " 更新 ";

                if (intentReceived.hasExtra(PACKAGE_NAME)) {
                    message = message + " pkg : " + intentReceived.getStringExtra(PACKAGE_NAME);
                }

                if (intentReceived.hasExtra(ERROR_CODE)) {
                    message = message + " code : " + intentReceived.getStringExtra(ERROR_CODE);
                }

                if (intentReceived.hasExtra(ERROR_MESSAGE)) {
                    message = message + " msg : " + intentReceived.getStringExtra(ERROR_MESSAGE);
                }

                message = message + " 失敗";
                Log.c("SWUpdater", "SWUpdater " + message);
            } else {
                return;
            }
            installNextApk(context);
        }
    }

    /**
     * Installs from url without the progress dialog.
     */
    public void installFromUrl(String url, Activity activity, DataCallback callback) {
        installFromUrlWithOptions(url, activity, callback, false);
    }

    /**
     * Returns immediately; the download starts only when the main looper runs the posted task,
     * which first dismisses any open dialog.
     */
    public void installFromUrlWithOptions(String url, Activity activity, DataCallback callback, boolean isAutoMode) {
        // 切換到UI執行緒
        handler.post(new InstallRunnable(activity, url, callback, isAutoMode));
    }

    /**
     * Deletes the file if it exists; a failed delete is not reported.
     */
    public void deleteFile(Context context, String path) {
        File rmFile = new File(path);
        if (rmFile.exists()) {
            rmFile.delete();
        }
    }

    /**
     * Closes the update dialog only if it is showing; the reference is kept.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Checks its inputs on the calling thread and throws for a null activity or a missing file
     * after cancelling the install timeout; otherwise it posts the install to the UI thread. From
     * Android N, file URIs cannot be handed to other apps, so the apk is shared through a
     * FileProvider with read permission; before N a file URI is used and this app's process is
     * killed. A callback arms a 10-second timeout that fails it unless the package receiver
     * reports the install first.
     */
    private void installApk(final Activity activity, final File apkFile, final DataCallback callback) throws FileNotFoundException {
        if (activity == null) {
            handler.removeCallbacks(timeoutRunnable);
            throw new IllegalArgumentException(" activity is null ");
        } else if (apkFile != null && apkFile.exists()) {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.b("SWUpdater", "SWUpdater apk file path : " + apkFile.getAbsolutePath());

                    try {
                        File targetDir = activity.getCacheDir();
                        // Opens the cache directory so others can read and traverse it; together
                        // with the world-readable file, this lets the installer reach the apk.
                        targetDir.setReadable(true, false);
                        targetDir.setExecutable(true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent("android.intent.action.VIEW");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String mainAppPackageName;
                        try {
                            mainAppPackageName = BuildInfo.getApplicationId();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mainAppPackageName = "com.js.litv.home";
                        }

                        // The authority is the application id plus .fileprovider, with a fixed
                        // package name as fallback if the id cannot be read; it has to match the
                        // provider declared for the app.
                        Uri apkUri = FileProvider.getUriForFile(activity, mainAppPackageName + ".fileprovider", apkFile);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.grantUriPermission(mainAppPackageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        // 8193 is the request code; nothing in this class reads the result.
                        activity.startActivityForResult(intent, 8193);

                    } else {
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivityForResult(intent, 8193);

                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    // Any earlier timeout is dropped before the new callback is stored, so only
                    // the latest install can time out.
                    handler.removeCallbacks(timeoutRunnable);
                    installCallback = callback;

                    if (installCallback != null) {
                        handler.postDelayed(timeoutRunnable, 10000L);
                    }

                    // Each call registers a new receiver, which unregisters itself only after the
                    // matching package broadcast.
                    BroadcastReceiver appReceiver = createInstallReceiver(activity, apkFile, callback);

                    try {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
                        filter.addDataScheme("package");
                        activity.registerReceiver(appReceiver, filter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the receiver cannot be registered, the caller is failed at once and
                        // the timeout is cancelled, because only that receiver reports success.
                        ServiceError error = new ServiceError(AppListData.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519");
                        if (callback != null) {
                            callback.Fail(error);
                        }
                        handler.removeCallbacks(timeoutRunnable);
                    }
                }
            });
        }
        else
        {
            handler.removeCallbacks(timeoutRunnable);
            throw new FileNotFoundException(" apk file path not found");
        }
    }

    /**
     * Fires 10 seconds after installApk arms it and reports failure to the last stored install
     * callback.
     */
    private Runnable                           timeoutRunnable = new Runnable()
    {
        public void run()
        {
            handler.removeCallbacks(timeoutRunnable);

            if (installCallback != null)
            {
                ServiceError error = new ServiceError(AppListData.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519");
                installCallback.Fail(error);
            }
        }
    };

    /**
     * Answer of the app list for this app: a newer version is announced to the listener and, in
     * auto mode, installed at once; otherwise the update dialog offers it.
     */
    private class CheckUpdateCallback implements DataCallback
    {
        /**
         * Package to look for in the server list; createCheckCallback passes the activity's own
         * package name.
         */
        private final String packageName;
        private final Activity activity;
        private final boolean isAutoMode;

        CheckUpdateCallback(String packageName, Activity activity, boolean isAutoMode)
        {
            this.packageName = packageName;
            this.activity = activity;
            this.isAutoMode = isAutoMode;
        }

        @Override
        public void Success(DataObject apiResponse)
        {
            // A missing payload or one of the wrong type becomes a single Fail with the
            // class-mismatch code.
            if (apiResponse == null || apiResponse.getDataClass() != AppListData.class || apiResponse.getData() == null)
            {
                Fail(new ServiceError(AppListData.class, 0, " ARMA getApps succ callback, but callback object is not an app list", "ERR0x0005509"));
                return;
            }

            AppInfo newVersionArmaObject = findNewerVersion(activity, packageName, ((AppListData) apiResponse.getData()).apps);

            if (newVersionArmaObject == null)
            {
                clearCache(activity);
                Log.b("SWUpdater", "SWUpdater " + packageName + " is newest version.");
                // Same effect as a match in the package receiver: no new check reaches the server
                // for three hours.
                timeoutTimer = createTimeoutTimer();
                timeoutTimer.start();

                if (listener != null)
                    listener.apkIsNewested();

                return;
            }

            // Null notes become "" so the dialog below can test for empty text and show its
            // default text instead.
            final String releaseNotes = newVersionArmaObject.releaseNotes == null ? "" : newVersionArmaObject.releaseNotes;
            writePreference(activity, KEY_RELEASE_NOTES, releaseNotes);
            writePreference(activity, KEY_FILE_SIZE, newVersionArmaObject.buildSize + "");
            final String apkUrl = pickDownloadUrl(newVersionArmaObject.downloadUrls);

            // The listener hears about the update in both modes, before any install starts.
            if (listener != null)
                listener.needToUpgrade(releaseNotes, apkUrl);

            if (isAutoMode)
            {
                // Auto mode starts the download at once, with a progress dialog and no callback.
                installFromUrlWithOptions(apkUrl, activity, null, true);
                return;
            }

            // Manual mode: any open dialog is replaced by one whose button starts the same
            // auto-mode install; building it is posted so the dialog is created on the UI thread.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dismissDialog();
                    dialog = new MessageDialog(activity, null);
                    dialog.setTitle("發現新版本");
                    dialog.setContentText(releaseNotes.equals("") ? "下載最新的版本\n享受最好的服務" : releaseNotes);
                    dialog.setFirstButton("立即更新", new android.view.View.OnClickListener()
                    {
                        @Override
                        public void onClick(android.view.View v)
                        {
                            installFromUrlWithOptions(apkUrl, activity, null, true);
                        }
                    });
                    dialog.show();
                }
            });
        }

        @Override
        public void Fail(ServiceError error)
        {
            // Request or payload failure: the listener gets onFail and no dialog is shown.
            if (listener != null)
                listener.onFail();
        }
    }

    /**
     * Downloads the apk at url and installs it; auto mode shows the download progress.
     */
    private class InstallRunnable implements Runnable
    {
        private final Activity activity;
        private final String url;
        private final DataCallback callback;
        private final boolean isAutoMode;

        InstallRunnable(Activity activity, String url, DataCallback callback, boolean isAutoMode)
        {
            this.activity = activity;
            this.url = url;
            this.callback = callback;
            this.isAutoMode = isAutoMode;
        }

        @Override
        public void run()
        {
            // Closes the update dialog before the download starts; in auto mode the progress
            // dialog takes its place.
            dismissDialog();

            if (isAutoMode)
                startDownload(url, activity, callback);
            else
                prepareApkInstall(url, false, activity, callback);
        }
    }
}
