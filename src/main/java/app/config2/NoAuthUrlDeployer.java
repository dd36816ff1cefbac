/*
 * Fetches the no-auth service configuration through NoAuthServiceApi and hands the returned
 * per-service URL lists to the app's handler singletons. deployApiUrl wraps the caller's callback
 * in one that retries failed fetches and, on success, runs applyConfig before reporting a
 * DeployApiUrl back. applyConfig stores the config in a static field that getConfig and
 * getServiceUrl read, and passes each handler its URLs along with the device id, service id and
 * client key held in this object. Calling init first matters because applyConfig passes on
 * whatever clientKey holds, which is empty until init or setClientKey sets it.
 */
package app.config2;

import app.error.ServiceError;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.noauth.DeployApiUrl;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

public class NoAuthUrlDeployer {
    /**
     * Static, so the last applied config is shared through every reference; it stays null until
     * the first successful fetch, and getServiceUrl relies on that.
     */
    private static GetConfigNoAuth config = null;
    private String deviceId = "";
    private String clientKey = "";
    private String serviceId = "";
    private String region = "";
    private String deviceCategory = "";
    /**
     * Counts retries within the current deployApiUrl chain; it is reset to 0 on success, on a
     * non-retried error code and once retries run out.
     */
    private int retryCount = 0;
    private static NoAuthUrlDeployer instance = null;

    /**
     * Service names requested on the first attempt and on the first and third retries.
     */
    private final String[] serviceNames = {
            "ConfigService",
            "FreeVideoService",
            "hsi",
            "imago",
            "epg",
            "epg_sqlite",
            "sqlite_litv_tv",
            "sqlite_litv_mobile",
            "sqlite_litv_car",
            "SimpleARMAService",
            "stockrpc",
            "weather",
            "pics",
            "CCCService",
            "meta",
            "hikids",
            "load",
            "LoadService",
            "bsm_purchase",
            "bsm_purchase_info",
            "access",
            "cmsi",
            "mci",
            "bsm",
            "stockweb",
            "epgi",
            "AccountService",
            "ClientVarService",
            "acg_purchase_related_info",
            "acg_servers",
            "message_center",
            "vod_channel_schedule",
            "content_filter",
            "vod_channel_description",
            "litvpc_home",
            "puid",
            "fino",
            "feedme",
            "ACSService",
            "acc",
            "sse_qrcode"
    };

    /**
     * Service names requested only on the second retry.
     */
    private final String[] serviceNamesBackup = {
            "ConfigService",
            "FreeVideoService",
            "hsi",
            "imago",
            "epg",
            "epg_sqlite",
            "sqlite_litv_tv",
            "sqlite_litv_mobile",
            "sqlite_litv_car",
            "SimpleARMAService",
            "stockrpc",
            "weather",
            "pics",
            "CCCService",
            "meta",
            "hikids",
            "load",
            "LoadService",
            "bsm_purchase",
            "bsm_purchase_info",
            "access",
            "cmsi",
            "mci",
            "bsm",
            "stockweb",
            "epgi",
            "AccountService",
            "ClientVarService",
            "acg_purchase_related_info",
            "acg_servers",
            "message_center",
            "vod_channel_schedule",
            "content_filter",
            "vod_channel_description",
            "litvpc_home",
            "puid",
            "fino",
            "feedme",
            "ACSService",
            "acc",
            "sse_qrcode"
    };

    private NoAuthUrlDeployer() {
    }

    /**
     * Creates the single instance lazily on the first call; the constructor is private, so all
     * access goes through here.
     */
    public static NoAuthUrlDeployer getInstance() {
        if (instance == null)
            instance = new NoAuthUrlDeployer();

        return instance;
    }
    
    /**
     * The wrapper callback passes itself to each retry, so every response in one deployApiUrl
     * chain lands back in the same Fail/Success pair, and the caller's callback is only reached
     * from the terminal branches.
     */
    public void deployApiUrl(DataCallback dataCallback) {
        DataCallback cb = new DataCallback() {
            @Override
            public void Fail(ServiceError serviceError) {
                try {
                    String errorCode = serviceError.getCode();

                    Log.e("NoAuthUrlDeployer", "NoAuthUrlDeployer deployApiUrl Fail, errorCode: " + errorCode);

                    // These two codes end the chain at once without retrying. Any exception while
                    // reading or comparing the code, such as a null code, is caught here and falls
                    // through to the retry logic below.
                    if (errorCode.equalsIgnoreCase("ERR0x0005500") || errorCode.equalsIgnoreCase("ERR0x0005502")) {
                        retryCount = 0;
                        if (dataCallback != null) {
                            Log.e("NoAuthUrlDeployer", "NoAuthUrlDeployer deployApiUrl dataCallback Fail, errorCode: " + errorCode);
                            dataCallback.Fail(serviceError);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Retry up to three times; the second retry uses the backup service list
                if (retryCount < 3) {
                    // Trace: the first failure makes retryCount 1 and retries with the main list,
                    // the second makes it 2 with the backup list, the third makes it 3 with the
                    // main list. The fourth failure finds 3, resets it to 0 and forwards the
                    // error, so one chain makes at most four requests.
                    retryCount++;
                    try {
                        // Blocks the calling thread for half a second before each retry; an
                        // interruption is only printed and the retry still goes ahead.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (retryCount == 2) {
                        NoAuthServiceApi.getInstance().fetchBootstrapThenConfig(serviceNamesBackup, this);
                    } else {
                        NoAuthServiceApi.getInstance().fetchBootstrapThenConfig(serviceNames, this);
                    }
                } else {
                    // Resetting here lets the next deployApiUrl call start with a full set of
                    // retries.
                    retryCount = 0;
                    if (dataCallback != null) {
                        Log.e("NoAuthUrlDeployer", "NoAuthUrlDeployer deployApiUrl dataCallback Fail");
                        dataCallback.Fail(serviceError);
                    }
                }
            }

            @Override
            public void Success(DataObject apiResponse) {
                // Assumes the response data is a GetConfigNoAuth; any other type throws
                // ClassCastException here.
                GetConfigNoAuth configData = (GetConfigNoAuth) apiResponse.getData();

                String configURLs = configData.getUrlByServiceName("ConfigService");
                Log.b("NoAuthUrlDeployer", "NoAuthUrlDeployer configURLs : " + configURLs);

                // Handlers are configured before the caller hears of success, so code run from
                // dataCallback.Success can already use their URLs.
                applyConfig(configData);

                DeployApiUrl deployApiUrl = new DeployApiUrl();
                deployApiUrl.getConfigNoAuth = configData;

                retryCount = 0;
                if (dataCallback != null)
                    dataCallback.Success(deployApiUrl);
            }
        };
        NoAuthServiceApi.getInstance().fetchBootstrapThenConfig(serviceNames, cb);
    }

    public GetConfigNoAuth getConfig() {
        return config;
    }

    public String getClientKey() {
        return clientKey;
    }

    /**
     * Returns an empty string until applyConfig has run once; after that it defers to the config's
     * own lookup.
     */
    public String getServiceUrl(String serviceName) {
        if (config == null) return "";
        return config.getUrlByServiceName(serviceName);
    }

    /**
     * Stores both values and also hands them to NoAuthServiceApi.
     */
    public void init(String deviceId, String clientKey) {
        this.deviceId = deviceId;
        this.clientKey = clientKey;
        NoAuthServiceApi.getInstance().setDeviceInfo(this.deviceId, this.clientKey);
    }

    /**
     * Changes only the local key; NoAuthServiceApi and the handlers keep the earlier key until the
     * next applyConfig.
     */
    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    /**
     * The server's device id and service id replace the local ones first, because every handler
     * call below is passed them; NoAuthServiceApi is then refreshed with the new device id and the
     * current client key.
     */
    public void applyConfig(GetConfigNoAuth configData) {
        config = configData;
        deviceId = configData.deviceId;
        serviceId = configData.serviceId;
        NoAuthServiceApi.getInstance().setDeviceInfo(deviceId, clientKey);

        // The bsm_purchase_info list goes both to ConfigCache and, further down, to ConfigHolder.
        String[] bsmPurchaseInfoUrls = configData.getUrlsByServiceName("bsm_purchase_info");
        String[] bsmPurchaseUrls = configData.getUrlsByServiceName("bsm_purchase");
        ConfigCache.getInstance().setConfig(bsmPurchaseInfoUrls, bsmPurchaseUrls, clientKey, serviceId, deviceId);

        String[] cccServiceUrls = configData.getUrlsByServiceName("CCCService");
        CccDataHandler.getInstance().configure(cccServiceUrls, clientKey, serviceId, deviceId);

        String[] clientVarServiceUrls = configData.getUrlsByServiceName("ClientVarService");
        ClientVariableHandler.getInstance().setUrls(clientVarServiceUrls);

        String[] loadServiceUrls = configData.getUrlsByServiceName("LoadService");
        String[] loadUrls = configData.getUrlsByServiceName("load");
        LoadHandler.getInstance().setConfig(loadServiceUrls, loadUrls, serviceId, clientKey, deviceId);

        String[] accessUrls = configData.getUrlsByServiceName("access");
        String[] hikidsUrls = configData.getUrlsByServiceName("hikids");
        ConfigHolder.getInstance().setConfig(accessUrls, hikidsUrls, bsmPurchaseInfoUrls, serviceId, deviceId);

        String[] accountServiceUrls = configData.getUrlsByServiceName("AccountService");
        String[] acgServersUrls = configData.getUrlsByServiceName("acg_servers");
        AccountServiceDataParser.getInstance().setHosts(accountServiceUrls, acgServersUrls, deviceId, clientKey);

        String[] freeVideoServiceUrls = configData.getUrlsByServiceName("FreeVideoService");
        FreeVideoManager.getInstance().setConfig(freeVideoServiceUrls, deviceId, clientKey);

        // The meta URLs are only logged and are not passed to any handler.
        String[] metaUrls = configData.getUrlsByServiceName("meta");
        for (String metaURL : metaUrls) {
            Log.e("NoAuthUrlDeployer", "NoAuthUrlDeployer koddddd metaURL :" + metaURL);
        }

        String[] hsiUrls = configData.getUrlsByServiceName("hsi");
        AppSettings.getInstance().setConfig(hsiUrls, deviceId, clientKey);

        String[] simpleArmaServiceUrls = configData.getUrlsByServiceName("SimpleARMAService");
        SoftwareUpdater.getInstance().setConfig(simpleArmaServiceUrls, deviceId);

        // Of the four sqlite lists read here, only sqlite_litv_tv is handed to EpgDatabaseManager.
        String[] epgSqliteUrls = configData.getUrlsByServiceName("epg_sqlite");
        String[] sqliteLitvTvUrls = configData.getUrlsByServiceName("sqlite_litv_tv");
        String[] sqliteLitvMobileUrls = configData.getUrlsByServiceName("sqlite_litv_mobile");
        String[] sqliteLitvCarUrls = configData.getUrlsByServiceName("sqlite_litv_car");
        EpgDatabaseManager.getInstance().setServerUrls(sqliteLitvTvUrls);

        // The ConfigService URL is only logged here.
        String configURL = configData.getUrlByServiceName("ConfigService");
        Log.b("NoAuthUrlDeployer", "NoAuthUrlDeployer configURL = " + configURL);

        String[] acsServiceUrls = configData.getUrlsByServiceName("ACSService");
        AcsHandler.getInstance().init(acsServiceUrls, deviceId, clientKey);

        String[] finoUrls = configData.getUrlsByServiceName("fino");
        String[] accUrls = configData.getUrlsByServiceName("acc");
        // Note the argument order: the acc list comes before the fino list.
        AccountCenterHandler.getInstance().init(accUrls, finoUrls, clientKey);
    }
}
