/*
 * Runs a one-shot, started Android service that refreshes the EPG database and then stops itself.
 * A start begins the chain only while no EPG download is flagged: fetchMacAddress, then
 * initializeUrl, then onConfigReady, then fetchEpgUrl, then downloadEpgFile, then
 * finishDownloadProcess. Each asynchronous step resumes the chain from its callback, and each
 * failure branch ends in stopSelf. While the device is offline, a ConnectionListener parks the
 * chain and re-enters the same step on reconnect. The MAC, the noAuthReady gate and the
 * downloading flag in EpgDatabaseManager are the state shared between the steps.
 */
package com.normedex.channel.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.device2.DeviceIdentity;
import app.config2.DataObject;
import app.config2.EpgDatabaseManager;
import app.config2.NoAuthUrlDeployer;
import app.pelmevik.PelmeVik;
import app.error.ErrorMessages;
import app.error.ServiceError;
import app.logging.LogReporter;
import app.mac.MacAddressUtils;
import app.network.NetworkHandler;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.noauth.DeployApiUrl;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

import app.connection.ConnectionListener;

import java.util.Map;

public class ChannelDataService extends Service {
    /**
     * Holds the first non-empty MAC obtained; it is passed to NoAuthUrlDeployer.init,
     * updateDeviceInfo and failure logs.
     */
    private String macAddress = "";
    /**
     * Only onConfigReady sets this true; while it is false, fetchEpgUrl logs and returns without
     * stopping the service.
     */
    private boolean noAuthReady = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts empty-MAC attempts for the life of this service instance. With maxRetry 3, the values
     * 1 to 3 each trigger an asynchronous fetch, and the fourth empty result (count 4) stops the
     * service.
     */
    private int retryCount = 0;
    private final int maxRetry = 3;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.b("Channel (ChannelDataService)", "Channel (ChannelDataService) lifeCircle onCreate");

        try {
            // Registration lets later addConnection listeners receive connectivity callbacks; a
            // failure is swallowed so onCreate still completes.
            NetworkHandler.getInstance(this).register();
        } catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
        try {
            NetworkHandler.getInstance(this).unregister();
        } catch (Exception e) {}

        Log.c("Channel (ChannelDataService)", "Channel (ChannelDataService) lifeCircle onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The downloading flag lives in the EpgDatabaseManager singleton, so it survives across
        // starts and reflects a download still in flight.
        boolean isDownloading = EpgDatabaseManager.getInstance().isDownloading();
        Log.b("Channel (ChannelDataService)", "Channel (ChannelDataService) onStartCommand(" + intent + ", " + flags + ", " + startId + ") isDownloadProcessRunning : " + isDownloading);

        // A start that arrives during a download does nothing, because the running flow stops the
        // service when it finishes.
        if (!isDownloading) {
            fetchMacAddress();
        }

        // START_NOT_STICKY means a killed service is not recreated, so another refresh needs an
        // explicit start.
        return START_NOT_STICKY;
    }

    private void fetchMacAddress() {
        String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
        // A null or empty MAC counts as an attempt and falls through to an asynchronous fetch.
        if (mac != null && !mac.equals("")) {
            macAddress = mac;
            Log.b("Channel (ChannelDataService)", "Channel (ChannelDataService) macAddress : " + macAddress);
            initializeUrl();
        } else {
            retryCount++;

            if (retryCount > maxRetry) {
                stopSelf();
                return;
            }

            // The result arrives in macListener, which either retries this method or continues to
            // initializeUrl.
            MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).fetchMac(this, macListener);
        }
    }

    private void downloadEpgFile() {
        // This proceeds unless the manager reports a download both requested and running. The flag
        // is set before downloadEpg so that concurrent starts skip.
        if (!EpgDatabaseManager.getInstance().isDownloadRequested() || !EpgDatabaseManager.getInstance().isDownloading()) {
            EpgDatabaseManager.getInstance().setDownloading(true); // 設定進入下載流程
            EpgDatabaseManager.getInstance().downloadEpg(getApplicationContext(), new EpgDatabaseManager.DownloadListener() {
                @Override
                public void onError(String code, String msg) {
                    printLogOnMainThread("電子節目表更新失敗, code : " + code);
                    Log.c("Channel (ChannelDataService)", "Channel (ChannelDataService) download epg file fail, code : " + code + ", msg : " + msg);

                    // 結束下載流程
                    finishDownloadProcess();
                }

                @Override
                public void onSuccess() {
                    printLogOnMainThread("電子節目表更新成功");
                    Log.b("Channel (ChannelDataService)", "Channel (ChannelDataService) download epg file success");

                    // Called only on success, before the flag is cleared; the error path does not
                    // call it.
                    PelmeVik.getInstance().destroyDatabase(false);

                    // 結束下載流程
                    finishDownloadProcess();
                }
            });
        }
    }

    private void fetchEpgUrl() {
        // Reached from onConfigReady or after reconnecting through networkReadyListener.
        if (noAuthReady) {
            if (NetworkHandler.getInstance(this).isOnline(this)) {
                // 網路可用 就直接下載
                DataCallback getConfigCallback = new DataCallback() {
                    @Override
                    public void Success(DataObject serviceData) {
                        // Only a DeployApiUrl payload leads to a download; any other payload class
                        // does nothing further.
                        if (serviceData.getDataClass() == DeployApiUrl.class) {
                            DeployApiUrl urls = (DeployApiUrl) serviceData.getData();
                            String[] epgDownloadUrl = urls.getConfigNoAuth.getUrlsByServiceName("sqlite_litv_tv");

                            // When the list is null, the manager keeps whatever server URLs it
                            // already has, and the download still starts.
                            if (epgDownloadUrl != null) {
                                Log.e("Channel (ChannelDataService)", "Channel (ChannelDataService) 更新 EPG URL 成功");
                                EpgDatabaseManager.getInstance().setServerUrls(epgDownloadUrl);
                            }

                            // 開始進入下載流程
                            downloadEpgFile();
                        }
                    }

                    @Override
                    public void Fail(final ServiceError error) {
                        printLogOnMainThread(" getConfig error code : " + error.getCode());
                        Log.c("Channel (ChannelDataService)", "Channel (ChannelDataService) download epg file fail,  getConfig error code : " + error.getCode() + ", msg : " + error.getMessage());

                        // The downloading flag has not been set yet here, so stopping is all that
                        // is needed.
                        stopSelf();
                    }
                };

                // Fetches the deploy config again to read the per-service URL list for
                // "sqlite_litv_tv".
                NoAuthUrlDeployer.getInstance().deployApiUrl(getConfigCallback);
            } else {
                NetworkHandler.getInstance(this).addConnection(networkReadyListener);
            }
        } else {
            Log.b("Channel (ChannelDataService)", "Channel (ChannelDataService) download epg file fail, because isNoAuthReady is false ");
        }
    }

    private void onConfigReady(GetConfigNoAuth config) {
        // The MAC is filled in by then, because initializeUrl runs only after a non-empty MAC is
        // stored.
        updateDeviceInfo(config.detected_ip, config.serviceId, macAddress, config.isp);
        noAuthReady = true;

        // 更新完URL 後再取URL 進行下載EPG
        fetchEpgUrl();
    }

    private void updateDeviceInfo(String ip, String serviceId, String mac, String isp) {
        boolean isDiffISP;
        try {
            // The comparison runs before setClientId overwrites the stored id. No stored id, or
            // one differing from isp ignoring case (for example "x1" against "Y2"), means a
            // change. An exception counts as no change, so no log is sent.
            isDiffISP = LogReporter.getInstance().getClientId() == null
                    || !LogReporter.getInstance().getClientId().equalsIgnoreCase(isp);
        } catch (Exception e) {
            isDiffISP = false;
        }

        // The reporter fields are updated on every call, whether or not the ISP changed.
        LogReporter.getInstance().setIp(ip);
        LogReporter.getInstance().setClientId(isp);
        LogReporter.getInstance().setServiceId(serviceId);
        LogReporter.getInstance().setMac(mac);
        LogReporter.getInstance().setModel(DeviceIdentity.getDeviceFingerprint());
        LogReporter.getInstance().setProjectNum(DeviceIdentity.getProjectPrefix());
        if (isDiffISP) {
            // substring(0, 7) requires a project code of at least seven characters, otherwise it
            // throws StringIndexOutOfBoundsException.
            LogReporter.getInstance().sendLiTVLoggingLog(DeviceIdentity.getProjectCode().substring(0, 7), serviceId, "", mac,
                    DeviceIdentity.getDeviceFingerprint(), "main.deviceInfo", isp, getClass().getName(), "0", null);
        }
    }

    private void initializeUrl() {
        // init must precede getConfig, which returns either a ready config or null when one has to
        // be fetched.
        NoAuthUrlDeployer.getInstance().init(macAddress, DeviceIdentity.getProjectCode());
        GetConfigNoAuth config = NoAuthUrlDeployer.getInstance().getConfig();
        if (config != null) {
            onConfigReady(config);
        } else {
            if (NetworkHandler.getInstance(this).isOnline(this)) {
                Log.b("Channel (ChannelDataService)", "Channel (ChannelDataService) initializeURL --> network OK --> get url");
                NoAuthUrlDeployer.getInstance().deployApiUrl(configCallback);
            } else {
                Log.c("Channel (ChannelDataService)", "Channel (ChannelDataService) initializeURL --> network FAIL --> add network listener");
                // networkRetryListener re-runs this whole method once connectivity returns.
                NetworkHandler.getInstance(this).addConnection(networkRetryListener);
            }
        }
    }

    private void printLogOnMainThread(final String str) {
        // Posting to the main looper makes the log run on the main thread, whichever thread the
        // download callback used.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.b("Channel (ChannelDataService)", "Channel (ChannelDataService) printLog : " + str);
            }
        });
    }

    private void finishDownloadProcess() {
        // The flag is cleared before stopping so that the next onStartCommand can begin a new
        // download.
        EpgDatabaseManager.getInstance().setDownloading(false);
        android.util.Log.e("Channel (ChannelDataService)", "setDownloadProcessFinish stopSelf");
        stopSelf();
    }

    private MacAddressUtils.MacCallback macListener = new MacAddressUtils.MacCallback() {
        @Override
        public void onMacReady(String mac, Map params) {
            // An empty result waits 800 ms on the callback's thread, then re-enters
            // fetchMacAddress. There the MAC is re-read first, and another empty value counts
            // toward maxRetry.
            if (mac == null || mac.equals("")) {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                fetchMacAddress();
            } else {
                macAddress = mac;
                initializeUrl();
            }
        }

        @Override
        public void error(String error) {
            try {
                // A fetch error waits 1500 ms before the same retry path.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            fetchMacAddress();
        }
    };

    private DataCallback configCallback = new DataCallback() {
        @Override
        public void Success(DataObject serviceData) {
            // Each validation failure routes through Fail, which ends the service.
            if (serviceData == null) {
                this.Fail(new ServiceError(ChannelDataService.class, 1, ErrorMessages.dataErrorRetryAlt, "ERR0x0000715"));
                return;
            }

            if (serviceData.getDataClass() != DeployApiUrl.class) {
                this.Fail(new ServiceError(ChannelDataService.class, 1, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0123", "ERR0x0005509"));
                return;

            }

            DeployApiUrl deployApiUrl = (DeployApiUrl) serviceData.getData();
            GetConfigNoAuth urlData = deployApiUrl.getConfigNoAuth;

            if (urlData == null) {
                this.Fail(new ServiceError(ChannelDataService.class, 1, ErrorMessages.dataErrorRetry, "ERR0x0000708"));
                return;

            }

            // The chain continues to the EPG URL fetch before this completion log is written.
            onConfigReady(urlData);

            Log.b("Channel (ChannelDataService)", "Channel (ChannelDataService) initializeURL Complete , service is ready to client. serviceId : " + urlData.serviceId);
        }

        @Override
        public void Fail(ServiceError error) {
            Log.b("Channel (ChannelDataService)", "Channel (ChannelDataService) initializeURL Fail , Mac = " + macAddress);
            android.util.Log.e("DataService", "Channel (ChannelDataService) initializeURL Fail , Mac = " + macAddress);

            stopSelf();
        }
    };

    private ConnectionListener networkReadyListener = new ConnectionListener() {
        @Override
        public void onConnected() {
            // Removing the listener first makes it one-shot, so a later reconnect does not start a
            // second fetch.
            NetworkHandler.getInstance(ChannelDataService.this).removeConnection(networkReadyListener);
            fetchEpgUrl();
        }

        @Override
        public void disconnect() {

        }
    };

    private ConnectionListener networkRetryListener = new ConnectionListener() {
        @Override
        public void onConnected() {
            // This is the one-shot counterpart for the config step; it resumes at initializeUrl,
            // which re-checks for a ready config.
            NetworkHandler.getInstance(ChannelDataService.this).removeConnection(networkRetryListener);
            initializeUrl();
        }

        @Override
        public void disconnect() {

        }
    };

    /**
     * 43200000 ms is 12 hours, used here as both the total length and the tick interval.
     */
    private CountDownTimer refreshTimer = new CountDownTimer(43200000, 43200000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
        }
    };
}
