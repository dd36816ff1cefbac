/*
 * Runs a timed channel-schedule test as a TaskBase: it loads the no-auth configuration, refreshes
 * the EPG server URLs, downloads the EPG data file and reports the elapsed time. startTest stamps
 * startTime and calls initializeUrl. configCallback checks the configuration and sets noAuthReady,
 * then calls checkEpgUrl, which requests the deploy URLs again and then calls downloadEpgFile.
 * Both outcomes of the download end in completeTest, which clears the download flags and reports
 * the time measured from startTime. Failures before the download send notifyResult with code 2
 * instead, and then no elapsed time is sent.
 */
package app.talravan;

import android.content.Context;

import app.config2.DataObject;
import app.config2.EpgDatabaseManager;
import app.config2.NoAuthUrlDeployer;
import app.config2.ScheduleDescriptionDownloadHandler;
import app.config2.ScheduleDownloadHandler;
import app.connection.ConnectionListener;
import app.device2.DeviceIdentity;
import app.pelmevik.PelmeVik;
import app.error.ErrorMessages;
import app.error.ServiceError;
import app.network.NetworkHandler;

import com.normedex.channel.service.ChannelDataService;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.noauth.DeployApiUrl;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import task.TaskBase;

public class ChannelTester extends TaskBase {
    private static ChannelTester instance;
    /**
     * Set to true only by configCallback after a valid configuration arrives, and never set back
     * to false in this class; checkEpgUrl refuses to download while it is false.
     */
    private boolean noAuthReady = false;
    /**
     * Set at the start of startTest; completeTest subtracts it from the current time.
     */
    private Date startTime;

    private ChannelTester() {
    }

    /**
     * Has three outcomes: without a configuration it reports code 2; when online it requests the
     * deploy URLs and marks the database manager as downloading; when offline it registers
     * epgNetworkListener, which calls this method again once connected.
     */
    private void checkEpgUrl() {
        if (!this.noAuthReady) {
            Log.b("ChannelDataTester", "ChannelDataTester download epg file fail, because isNoAuthReady is false ");
            notifyMessage("請檢查網路後再試，謝謝。(199)");
            ArrayList titles = new ArrayList();
            titles.add("無法取得組態設定檔(2)");
            ArrayList descriptions = new ArrayList();
            descriptions.add("download epg file fail, because isNoAuthReady is false ");
            ArrayList summaries = new ArrayList();
            summaries.add("無法取得組態設定檔(2)");
            notifyResult(2, titles, descriptions, summaries);
        } else if (NetworkHandler.getInstance(this.context).isOnline(this.context)) {
            DataCallback urlCallback = new DataCallback() {
                @Override
                public void Fail(ServiceError serviceError) {
                    // A failed URL request still goes on to the download, without updating the
                    // server URLs.
                    printLog(" getConfig error code : " + serviceError.getCode());
                    Log.c("ChannelDataTester", "ChannelDataTester download epg file fail,  getConfig error code : " + serviceError.getCode() + ", msg : " + serviceError.getMessage());
                    downloadEpgFile();
                }

                @Override
                public void Success(DataObject dataObject) {
                    // Only a DeployApiUrl result moves on; any other data class leads to neither a
                    // download nor a completion report.
                    if (dataObject.getDataClass() == DeployApiUrl.class) {
                        String[] urlsByServiceName = ((DeployApiUrl) dataObject.getData()).getConfigNoAuth.getUrlsByServiceName("sqlite_litv_tv");
                        // The server URL list is replaced only when the configuration lists URLs
                        // for that service name; otherwise the download goes ahead with the list
                        // the manager already has.
                        if (urlsByServiceName != null) {
                            Log.e("ChannelDataTester", "ChannelDataTester \u66f4\u65b0 EPG URL \u6210\u529f");
                            EpgDatabaseManager.getInstance().setServerUrls(urlsByServiceName);
                        }
                        downloadEpgFile();
                    }
                }
            };
            NoAuthUrlDeployer.getInstance().deployApiUrl(urlCallback);
            EpgDatabaseManager.getInstance().setDownloading(true);
        } else {
            NetworkHandler.getInstance(this.context).addConnection(this.epgNetworkListener);
        }
    }

    /**
     * Clears the downloading and pending flags, then reports the elapsed time: for example, a
     * start at 1000 ms and a finish at 8500 ms gives 7500, sent as "7500ms" in titles and "7500"
     * in descriptions.
     */
    private void completeTest() {
        EpgDatabaseManager.getInstance().setDownloading(false);
        ScheduleDownloadHandler.getInstance().setPending(false);
        ScheduleDescriptionDownloadHandler.getInstance().setPending(false);
        notifyMessage("完成頻道節目表測試");
        Date now = Calendar.getInstance().getTime();
        long elapsedMillis = now.getTime() - this.startTime.getTime();
        ArrayList titles = new ArrayList();
        titles.add(elapsedMillis + "ms");
        ArrayList descriptions = new ArrayList();
        descriptions.add("" + elapsedMillis);
        ArrayList summaries = new ArrayList();
        notifyMessage(elapsedMillis + "ms, 通常為10000ms以內");
        summaries.add(elapsedMillis + "ms, 通常為10000ms以內");
        notifyResult(0, titles, descriptions, summaries);
    }

    private void downloadEpgFile() {
        // Returns without any report when the task is released, so completeTest and its flag
        // resets do not run in that case.
        if (isReleased()) {
            return;
        }
        notifyMessage("開始下載靜態資料檔");
        // Both callbacks end in completeTest, so a time is reported whether the file download
        // succeeds or fails; only onSuccess refreshes the PelmeVik list.
        EpgDatabaseManager.getInstance().downloadEpg(this.context, new EpgDatabaseManager.DownloadListener() {
            @Override
            public void onError(String code, String message) {
                printLog("電子節目表更新失敗, code : " + code);
                ChannelTester.this.notifyMessage("靜態資料檔取得失敗");
                Log.c("ChannelDataTester", "ChannelDataTester download epg file fail, code : " + code + ", msg : " + message);
                completeTest();
            }

            @Override
            public void onSuccess() {
                printLog("電子節目表更新成功");
                Log.b("ChannelDataTester", "ChannelDataTester download epg file success");
                ChannelTester.this.notifyMessage("靜態資料檔取得成功");
                // PelmeVik gets the context before updateEpgList runs.
                PelmeVik.getInstance().withContext(ChannelTester.this.context);
                PelmeVik.getInstance().updateEpgList();
                completeTest();
            }
        });
    }

    public static synchronized ChannelTester getInstance() {
        ChannelTester channelTester;
        synchronized (ChannelTester.class) {
            if (instance == null) {
                instance = new ChannelTester();
            }
            channelTester = instance;
        }
        return channelTester;
    }

    /**
     * Initialises the URL deployer with the task tag and the project code on every call, before
     * the network check; when offline, it reports code 2 at once instead of waiting for a
     * connection.
     */
    private void initializeUrl() {
        NoAuthUrlDeployer.getInstance().init(this.tag, DeviceIdentity.getProjectCode());
        if (NetworkHandler.getInstance(this.context).isOnline(this.context)) {
            Log.b("ChannelDataTester", "ChannelDataTester initializeURL --> network OK --> get url");
            notifyMessage("初始化組態設定檔");
            NoAuthUrlDeployer.getInstance().deployApiUrl(this.configCallback);
            return;
        }
        Log.c("ChannelDataTester", "ChannelDataTester initializeURL --> network FAIL --> add network listener");
        notifyMessage("請確認網路是否正常後再試，謝謝");
        ArrayList titles = new ArrayList();
        titles.add("請確認網路是否正常後再試");
        ArrayList descriptions = new ArrayList();
        descriptions.add("network not work");
        ArrayList summaries = new ArrayList();
        summaries.add("請確認網路是否正常後再試");
        notifyResult(2, titles, descriptions, summaries);
    }

    private void printLog(String message) {
        Log.b("ChannelDataTester", "ChannelDataTester printLog : " + message);
    }

    @Override
    public void attach(Context context, String tag, TaskBase.Callback callback) {
        super.attach(context, tag, callback);
    }

    public void startTest() {
        // Taken before any network work, so the reported time covers the configuration request,
        // the URL refresh and the download.
        this.startTime = Calendar.getInstance().getTime();
        notifyMessage("開始進行頻道節目表測試");
        PelmeVik.getInstance().releaseAll();
        initializeUrl();
    }

    /**
     * Checks the response in three steps, each failing through Fail: a null object, a data class
     * other than DeployApiUrl, or a missing GetConfigNoAuth, each with its own error code.
     */
    private final DataCallback configCallback = new DataCallback() {
        @Override
        public void Success(DataObject dataObject) {
            if (dataObject == null) {
                Fail(new ServiceError(ChannelDataService.class, 1, ErrorMessages.dataErrorRetryAlt, "ERR0x0000715"));
            } else if (dataObject.getDataClass() != DeployApiUrl.class) {
                Fail(new ServiceError(ChannelDataService.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(00)0000-0000", "ERR0x0005509"));
            } else {
                GetConfigNoAuth getConfigNoAuth = ((DeployApiUrl) dataObject.getData()).getConfigNoAuth;
                if (getConfigNoAuth == null) {
                    Fail(new ServiceError(ChannelDataService.class, 1, ErrorMessages.dataErrorRetry, "ERR0x0000708"));
                    return;
                }
                // Must be set before checkEpgUrl runs, since that method reports failure instead
                // of downloading while the flag is false.
                ChannelTester.this.noAuthReady = true;
                notifyMessage("組態設定檔處理完成");
                checkEpgUrl();
                Log.b("ChannelDataTester", "ChannelDataTester initializeURL Complete , service is ready to client. serviceId : " + getConfigNoAuth.serviceId);
            }
        }

        @Override
        public void Fail(ServiceError serviceError) {
            // Ends the test with code 2; the description appends the ServiceError message to a
            // fixed text.
            Log.b("ChannelDataTester", "ChannelDataTester initializeURL Fail , Mac = " + ChannelTester.this.tag);
            android.util.Log.e("DataService", "ChannelDataTester initializeURL Fail , Mac = " + ChannelTester.this.tag);
            notifyMessage("組態設定檔取得失敗");
            ArrayList titles = new ArrayList();
            titles.add("無法取得組態設定檔(1)");
            ArrayList descriptions = new ArrayList();
            descriptions.add("getConfigNoAuth fail" + serviceError.getMessage());
            ArrayList summaries = new ArrayList();
            summaries.add("無法取得組態設定檔(1)");
            notifyResult(2, titles, descriptions, summaries);
        }
    };

    private final ConnectionListener epgNetworkListener = new ConnectionListener() {
        @Override
        public void onConnected() {
            // The released check comes first; only an active task removes this listener and
            // retries checkEpgUrl, so one connection event triggers a single retry.
            if (ChannelTester.this.isReleased()) {
                return;
            }
            NetworkHandler.getInstance(ChannelTester.this.context).removeConnection(ChannelTester.this.epgNetworkListener);
            checkEpgUrl();
        }

        @Override
        public void disconnect() {
        }
    };

    /**
     * Follows the same pattern for the configuration step: on a connection event while the task is
     * active, it removes itself and retries initializeUrl.
     */
    private final ConnectionListener configNetworkListener = new ConnectionListener() {
        @Override
        public void onConnected() {
            if (ChannelTester.this.isReleased()) {
                return;
            }
            NetworkHandler.getInstance(ChannelTester.this.context).removeConnection(ChannelTester.this.configNetworkListener);
            initializeUrl();
        }

        @Override
        public void disconnect() {
        }
    };

}
