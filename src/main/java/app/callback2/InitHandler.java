/*
 * Runs an Android app's start-up sequence as a singleton. A caller hands an Activity and an
 * AuthCallback to checkServer, and a chain of asynchronous steps then obtains the MAC address,
 * loads the no-auth and project configurations, wires service URLs into other handlers and checks
 * the stored login against the device identity. The result goes to the queued callbacks on the
 * main thread. Steps hop between a five-thread executor, the main-thread Handler and library
 * callbacks, each calling the next directly, so the order is fixed by these calls. foregroundState
 * with a 20-second CountDownTimer guards the foreground run; backgroundState guards a later chain
 * that restores purchases, sets up parental control, checks for app updates and finally loads the
 * PUID.
 */
package app.callback2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.js.litv.purchase.data.GetPurchaseHandlerCallback;
import com.js.litv.purchase.data.PurchaseHandler;
import com.js.litv.purchase.data.ServiceHandler;
import com.normedex.lib.data.account.DoLogin;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.config.object.Configure;
import com.normedex.lib.data.config.object.Entity;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.thirdparty.bandott.BandottHandler;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.UrlDialog;
import com.normedex.lib.view.TwoButtonDialog;

import app.network.NetworkHandler;
import app.error.ServiceError;
import app.config.AppPreferences;
import app.config.BuildInfo;
import app.config2.AccountCenterHandler;
import app.config2.AccountServiceDataParser;
import app.config2.AcsHandler;
import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.LoadHandler;
import app.config2.MessageCenterHandler;
import app.config2.NoAuthUrlDeployer;
import app.config2.ProjectConfigHandler;
import app.config2.PuidHandler;
import app.config2.SoftwareUpdater;
import app.account.AppHelper;
import app.cable.purchase.CableCardInfoHandler;
import app.device2.DeviceIdentity;
import app.intent.IntentLauncher;
import app.logging.LogReporter;
import app.logging.LogcatHelper;
import app.mac.MacAddressUtils;
import app.net2.ApiConnection;
import app.systemnotification.SystemNotification;
import app.systemnotification.SystemNotificationResult;
import app.tbcdmg.TbcDmgInfoHandler;
import app.tip.TipAccountStatusHandler;
import billing.IabPurchaseHandler;
import cardinfo.CardInfoHandler;
import device.info.DeviceInfoProvider;
import device.info2.AdvertisingIdFetcher;
import app.connection.ConnectionListener;
import app.store.MacStore;
import app.cymerel.update.CymerelUpdateChecker;
import store.StoreUtils;
import cable.CableSubscriptionHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class InitHandler {

    /**
     * Lazily filled by getInstance; the constructor is public, so other instances can exist and
     * share only the static macAddress with it.
     */
    private static InitHandler instance;
    /**
     * Set by checkServerInternal and the public loadPuid; every later step, dialog and preference
     * call reads it, so one of those must run before any chain step.
     */
    private Activity activity = null;
    /**
     * Main-looper handler that moves afterProjectConfig and the update-check continuations onto
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(
            Looper.getMainLooper());
    /**
     * Holds the AuthCallbacks of the current run; they are handed to the queue's callbackSuccess
     * or callbackFail when the run ends.
     */
    private CallbackQueue authQueue = null;

    /**
     * STATE_LOADING from the start of checkServerInternal until finishForegroundInit or
     * postInitError posts a return to STATE_IDLE; while it is loading, another checkServer only
     * queues its callback.
     */
    private int foregroundState = 0;
    /**
     * STATE_LOADING while the chain started by startBackgroundChecking is in flight, which keeps a
     * second background chain from starting; the update-check outcomes set it back to idle.
     */
    private int backgroundState = 0;
    /**
     * Static, so the last MAC found survives across runs; filled by checkMac or macCallback and
     * read by most later steps, with the empty string meaning none found yet.
     */
    private static String macAddress = "";
    /**
     * Last link opened from a notification dialog's second button.
     */
    private String pendingUrl = "";
    /**
     * Each show method calls dismissDialogs before it creates a new dialog, so at most one dialog
     * of each kind is held.
     */
    private TwoButtonDialog alertDialog = null;
    private UrlDialog notificationDialog = null;

    /**
     * Codes given to VersionCheckCallback.onFail by fetchVersionInfo and checkGooglePlay: a
     * missing URL, an HTTP or IO failure, any other exception, and a JSON parse failure.
     */
    private final String codeUrlMissing = "00001";
    private final String codeHttpError = "00004";
    private final String codeException = "00005";
    private final String codeJsonError = "00006";

    /**
     * Created anew by each checkSystemNotification; its base URL prefixes notification image
     * paths.
     */
    private MessageCenterHandler notificationService = null;
    private FirebaseAnalytics analytics = null;
    /**
     * Pool of five threads created in the constructor; it carries the notification check, the MAC
     * check, onMacAddressReady, the background tasks and version downloads, so several of these
     * may run at once.
     */
    private Executor executor = null;
    /**
     * Present only while foregroundState is loading; startInitLoadingTimer and cancelInitTimer
     * keep at most one timer alive.
     */
    private CountDownTimer initLoadingTimer = null;

    /**
     * Zero means no successful run yet; otherwise it holds the time finishForegroundInit last ran,
     * in milliseconds since the epoch.
     */
    private Long lastCheckTime = (long) 0;
    /**
     * 600,000 ms; a non-retry checkMac within this span of lastCheckTime skips straight to
     * success. Example: a run 4 minutes later is 240,000 ms and takes the shortcut, while one 11
     * minutes later is 660,000 ms and runs the full chain.
     */
    private final int checkIntervalMs = 10 * 60 * 1000;
    /**
     * Counts empty reads in waitForStoredMac and is reset to zero before each MAC wait on Android
     * 11 and later. The fallback to checkMac comes on the 21st empty read, after 21 × 110 ms =
     * 2,310 ms of sleeping.
     */
    private int macRetryCount = 0;
    private final int maxMacRetries = 20;

    /**
     * Result listener for checkServer; a run ends in onAuthFailure with an error code and message,
     * or in onAuthSuccess, both called from main-thread posts.
     */
    public interface AuthCallback {
        void onAuthFailure(String errorCode, String errorMessage);
        void onAuthSuccess();
    }

    /**
     * Used only by checkMac when no MAC is cached. A fetched MAC is stored in the static field and
     * continues the chain; an error fails the run with an empty code.
     */
    private final MacAddressUtils.MacCallback macCallback =
            new MacAddressUtils.MacCallback() {
                @Override
                public void onMacReady(String mac, Map extras) {
                    macAddress = mac;
                    onMacAddressReady();
                }

                @Override
                public void error(String s) {
                    Log.e("InitHandler", "InitHandler mac error message : " + s);
                    postInitError("", s);
                }
            };

    /**
     * Result of deployApiUrl, called by loadRemoteConfig when no no-auth config is cached.
     */
    private final DataCallback deployCallback = new DataCallback() {
        @Override
        public void Fail(ServiceError serviceError) {
            // When offline, registers connectionListener so the next connection reruns
            // loadRemoteConfig. The type-4 error dialog and the failure post happen in every case,
            // so queued callbacks learn of the failure even while a retry is pending.
            Log.warn("InitHandler", "InitHandler DevTrace deployApiUrl fail ("
                    + serviceError.getCode() + ", " + serviceError.getMessage() + ")");

            if (!NetworkHandler.getInstance(activity).isOnline(activity)) {
                NetworkHandler.getInstance(activity).addConnection(connectionListener);
            }

            showErrorDialog(4, true, "伺服器異常",
                    serviceError, null);

            postInitError(serviceError.getCode(), serviceError.getMessage());
        }

        @Override
        public void Success(DataObject dataObject) {
            // A reported success that still leaves no config is turned into a failure with
            // ERR0x0000811 and takes the same path as a real failure.
            if (NoAuthUrlDeployer.getInstance().getConfig() == null) {
                Fail(new ServiceError(InitHandler.class, ERROR_UNKNOWN,
                        "動態設定擷取失敗，請檢查網路連線後再試 如仍有疑慮，請電洽客服：(02)5550-0100",
                        "ERR0x0000811"));
            } else {
                // Same two steps as the cached-config branch of loadRemoteConfig.
                IntentLauncher.restartChannelDataService(activity);
                getAcgProjectConfig();
            }
        }
    };

    /**
     * Registered only while offline after a deploy failure; it removes itself on the first
     * connection, so each registration reruns loadRemoteConfig once.
     */
    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnected() {
            NetworkHandler.getInstance(activity).removeConnection(connectionListener);
            loadRemoteConfig();
        }

        @Override
        public void disconnect() {

        }
    };

    /**
     * Result of the automatic login started by checkBeforeLoginInfo; both outcomes continue to
     * afterBeforeLoginCheck, so a failed login does not fail the run.
     */
    private final DataCallback loginCallback = new DataCallback() {
        @Override
        public void Fail(ServiceError serviceError) {
            Log.e("InitHandler", " loginCallback error: " + serviceError.toString());
            afterBeforeLoginCheck();
        }

        @Override
        public void Success(DataObject dataObject) {
            Class cls = dataObject.getDataClass();
            Log.e("InitHandler", " loginCallback");
            // Only a DoLogin payload saves the account and continues; any other data class stops
            // here, and the run then ends through the init timer.
            if (cls == com.normedex.lib.data.account.DoLogin.class) {
                Log.e("InitHandler", " loginCallback DoLogin");
                DoLogin result = (DoLogin) dataObject.getData();

                Account account = result.account;
                Log.e("InitHandler", " loginCallback saveAccountInPref");
                account.setAutoLogin(1);
                // Records on the account which device id produced the login, so a later
                // loadBeforeLoginDeviceId can compare it in checkDeviceIdMismatch.
                if (beforeLoginDeviceId != null && !beforeLoginDeviceId.equalsIgnoreCase("")) {
                    account.setDeviceIdForGetBeforeLogin(beforeLoginDeviceId);
                }
                AccountServiceDataParser.getInstance().saveAccount(account, activity, macAddress);

                afterBeforeLoginCheck();
            }

        }
    };

    /**
     * Result of checkSystemNotification; neither outcome affects the auth run, since
     * afterNotificationCheck only logs.
     */
    private final DataCallback notificationCallback = new DataCallback() {
        @Override
        public void Fail(ServiceError serviceError) {
            Log.debug("InitHandler", "InitHandler DevTrace getAcmeSystemNotification error : " + serviceError);
            serviceError.getCode().equalsIgnoreCase("");
            afterNotificationCheck();
        }

        @Override
        public void Success(DataObject dataObject) {
            // 顯示系統通知
            SystemNotificationResult result = (SystemNotificationResult) dataObject.getData();
            final SystemNotification notification = result.notification;
            Log.debug("InitHandler", "InitHandler DevTrace getAcmeSystemNotification success : " + notification.message);
            // The base URL of notificationService prefixes a relative image path.
            showNotificationDialog(notification, getNotificationSource());
            afterNotificationCheck();
        }
    };

    // iabRestoreForAcgPurchase
    private int billingRetryCount = 0;
    /**
     * Together with billingRetryCount this limits retries. onBillingNotReady retries while the
     * count is at most 6 and increments after each call, so counts 0 through 6 allow up to seven
     * retries, each after a 1,200 ms sleep.
     */
    private int maxBillingRetries = 6;

    /**
     * Sends existing store purchases to the purchase service. startBackgroundChecking calls it
     * only while the IabRestoreToAcgChecked preference is false, and only a completed upload sets
     * that preference to true.
     */
    private void restoreAcgPurchases() {
        Log.debug("InitHandler", "InitHandler DevTrace iabRestoreForAcgPurchase");

        IabPurchaseHandler.BillingCallback billingListener = new IabPurchaseHandler.BillingCallback() {
            @Override
            public void onBillingSetupFinished() {
                Log.e("InitHandler", "iabRestoreForAcgPurchase onBillingSetupFinished");
                // Runs on setup in addition to the call right after connect below, so a restore is
                // tried again once billing is ready.
                IabPurchaseHandler.getInstance().restorePurchases();
            }

            @Override
            public void onBillingResponseUserCancel() {
            }

            @Override
            public void onPurchaseStateUnspecifiedState() {
            }

            @Override
            public synchronized void onPurchaseStatePurchased(final Purchase purchase, final SkuDetails skuDetails) {
                // Reads purchase.getProducts().get(0), so each restored purchase must list at
                // least one product. It uploads the project prefix, SKU, purchase time, state,
                // token, renewal flag, order id, price in micros as text and currency.
                Log.e("InitHandler", "iabRestoreForAcgPurchase onPurchaseStatePurchased");
                Log.e("InitHandler", "iabRestoreForAcgPurchase onPurchaseStatePurchased skuDetails.getSku() = " + skuDetails.getSku());
                Log.e("InitHandler", "iabRestoreForAcgPurchase onPurchaseStatePurchased purchase.getProduct = " + purchase.getProducts().get(0));
                Log.e("InitHandler", "iabRestoreForAcgPurchase onPurchaseStatePurchased skuDetails.getDescription() = " + skuDetails.getDescription());
                Log.e("InitHandler", "iabRestoreForAcgPurchase onPurchaseStatePurchased iabPurchase.getPurchaseState() = " + purchase.getPurchaseState());
                Log.e("InitHandler", "iabRestoreForAcgPurchase onPurchaseStatePurchased iabPurchase.getOrderId() = " + purchase.getOrderId());
                Log.e("InitHandler", "iabRestoreForAcgPurchase onPurchaseStatePurchased iabPurchase.getOriginalJson() = " + purchase.getOriginalJson());
                PurchaseHandler.getInstance().sendAcgIabPurchase(DeviceIdentity.getProjectPrefix(),
                        skuDetails.getSku(),
                        purchase.getPurchaseTime(),
                        purchase.getPurchaseState(),
                        purchase.getPurchaseToken(),
                        purchase.isAutoRenewing(),
                        purchase.getOrderId(),
                        skuDetails.getPriceAmountMicros() + "",
                        skuDetails.getPriceCurrencyCode(),
                        new GetPurchaseHandlerCallback() {
                            @Override
                            public void complete(Object o) {
                                Log.e("InitHandler", "iabRestoreForAcgPurchase GetPurchaseHandlerCallback complete, " + skuDetails.getSku());
                                // Set by the first upload that completes, so later background runs
                                // skip the restore; an error leaves it false and the next run
                                // restores again.
                                AppPreferences.setGoogleIabRestoreToAcgChecked(activity, true);
                            }

                            @Override
                            public void error(ServiceError serviceError) {
                                Log.e("InitHandler", "iabRestoreForAcgPurchase GetPurchaseHandlerCallback error, " + skuDetails.getSku());
                                /* do nothing */
                            }
                        });
            }

            @Override
            public void onPurchaseStateInvalidPurchase() {
            }

            @Override
            public void onPurchaseStatePending() {
            }

            @Override
            public void onBillingResponseOthersError() {
            }

            @Override
            public void onBillingResponseProductNotFound() {
            }

            @Override
            public void onBillingNotReady() {
                Log.e("InitHandler", "iabRestoreForAcgPurchase onBillingNotReady");
                // The sleep blocks whichever thread delivered the billing callback before the
                // retry.
                try {
                    Thread.sleep(1200);
                    if (billingRetryCount <= maxBillingRetries) {
                        IabPurchaseHandler.getInstance().restorePurchases();
                    }
                    billingRetryCount++;
                } catch (Exception e) {
                    /*do nothing*/
                }
            }

            @Override
            public void onBillingSetupFailed(int responseCode) {
            }

            @Override
            public void onBillingSetupFailedUnavailable(int responseCode) {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onBillingConnecting() {
            }
        };

        IabPurchaseHandler.getInstance().setListener(billingListener);
        IabPurchaseHandler.getInstance().connect(activity);
        // Resets the retry budget for this restore before the first restorePurchases.
        billingRetryCount = 0;
        IabPurchaseHandler.getInstance().restorePurchases();
    }

    /**
     * Copies session fields into LogReporter. It sends one device-info log when clientId differs,
     * ignoring case, from the one LogReporter holds, including when that is null; an exception
     * while reading the current id suppresses the log. afterProjectConfig passes the config's isp
     * as clientId. The log call takes the first seven characters of the project code, so a shorter
     * code makes substring throw.
     */
    private void saveSessionInfo(final String IP, final String regionCode, final String MAC, final String clientId) {
        boolean trace = false;
        try {
            if (LogReporter.getInstance().getClientId() == null
                    || !LogReporter.getInstance().getClientId().equalsIgnoreCase(clientId)) {
                trace = true;
            }
        } catch (Exception e) {
            trace = false;
        }

        LogReporter.getInstance().setIp(IP);
        LogReporter.getInstance().setClientId(clientId);
        LogReporter.getInstance().setServiceId(regionCode);
        LogReporter.getInstance().setMac(MAC);
        LogReporter.getInstance().setModel(DeviceIdentity.getDeviceFingerprint());
        LogReporter.getInstance().setProjectNum(DeviceIdentity.getProjectPrefix());

        if (trace) {
            LogReporter.getInstance().sendLiTVLoggingLog(DeviceIdentity.getProjectCode().substring(0, 7),
                    regionCode,
                    "", MAC,
                    DeviceIdentity.getDeviceFingerprint(),
                    "main.deviceInfo",
                    clientId,
                    getClass().getName(),
                    "0",
                    null);
        }
    }

    private void openAppStore() {
        String packageName = activity.getPackageName();
        String projectPrefix = DeviceIdentity.getProjectPrefix();
        // Projects that StoreUtils.isCymerelProject accepts use their own updater. Others try the
        // market: scheme first and then the web store page, for devices with no app that handles
        // market: links.
        if (StoreUtils.isCymerelProject(projectPrefix)){
            CymerelUpdateChecker cymerelUpdateChecker = new CymerelUpdateChecker(activity, projectPrefix);
            cymerelUpdateChecker.OpenDetail(packageName);
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (Exception e) {
                try {
                    String url = "https://play.google.com/store/apps/details?id=" + packageName;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens any URI scheme through ACTION_VIEW; when no activity handles it, the exception is only
     * printed.
     */
    private void openUrl(final String urlString) {
        try {
            Uri uri = Uri.parse(urlString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Kit data
    private boolean isNull(final Object objData) {
        return objData == null;
    }

    /**
     * Null and "" count as empty; whitespace does not.
     */
    private boolean isNullOrEmpty(final String objData) {
        if (isNull(objData)) {
            return true;
        } else {
            return objData.equalsIgnoreCase("");
        }
    }

    /**
     * Both notify methods are called only from the main-thread posts in postInitError and
     * finishForegroundInit.
     */
    private void notifyAuthFailure(final String errorCode, final String errorMessage) {
        authQueue.callbackFail(errorCode, errorMessage);
    }

    private void notifyAuthSuccess() {
        authQueue.callbackSuccess();
    }

    /* ------------------------------------------------------------------------
     * load puid
     * -------------------------------------------------------------------- */
    /**
     * The start-up's PUID load for a screen that needs the PUID before the start-up has loaded it
     * (the login page as the first screen); done runs once the server has answered.
     */
    public void loadPuid(Activity activity, Runnable done) {
        this.activity = activity;
        loadPuid(done);
    }

    /**
     * Needs the activity, a cached no-auth config and a non-empty "puid" service URL; if any is
     * missing it logs and returns without running done. Otherwise it fetches the advertising id
     * and calls callPuidApi with that id. The id passed is empty when the fetch fails or throws,
     * or when ad tracking is limited.
     */
    private void loadPuid(final Runnable done) {
        if (activity == null) {
            Log.warn("InitHandler", " loadPuid fail, mContext is null");
            return;
        }

        final GetConfigNoAuth getConfigNoAuth = NoAuthUrlDeployer.getInstance().getConfig();
        if (getConfigNoAuth == null) {
            Log.warn("InitHandler", " loadPuid fail, getConfigNoAuth is null");
            return;
        }

        final String puidURL = getConfigNoAuth.getUrlByServiceName("puid");
        if (puidURL == null || puidURL.equals("")) {
            Log.warn("InitHandler", " loadPuid fail, puidURL is null");
            return;
        }
        // IP detected by the server and carried in the no-auth config; it is sent with the PUID
        // request.
        final String IP = NoAuthUrlDeployer.getInstance().getConfig().detected_ip;


        Log.e("InitHandler", " loadPuid getGoogleAAID start ");
        AdvertisingIdFetcher.fetch(activity, new AdvertisingIdFetcher.AdvertisingIdCallback() {
            @Override
            public void onFail(String errorMessage) {
                // call Puid flow
                callPuidApi(puidURL, "", IP, done);
            }

            @Override
            public void onGoogleAdInfoCallback(AdvertisingIdFetcher.AdvertisingIdInfo adInfo) {
                try {
                    if (adInfo.isAdTrackingLimited()) {
                        callPuidApi(puidURL, "", IP, done);
                    } else {
                        // callPuidApi
                        callPuidApi(puidURL, adInfo.getId(), IP, done);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // callPuidApi
                    callPuidApi(puidURL, "", IP, done);
                }
            }
        });
    }

    /**
     * Requests the PUID with the MAC read from the project's default MacAddressUtils instance
     * rather than from the static macAddress field. On success the handler becomes LoadHandler's
     * PUID provider and the PUID becomes LogReporter's device id; done runs after either outcome
     * when it is non-null.
     */
    private void callPuidApi(final String puidUrl, final String giud, final String ip, final Runnable done) {
        Log.e("InitHandler", " loadPuid start call getPUID (" + puidUrl + ", " + giud + ", " + ip + ")");
        if (activity == null) {
            Log.warn("InitHandler", " loadPuid fail, loadPuidFlowStep2_callPuidApi mContext is null");
            return;
        }

        final String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();

        final PuidHandler puidHandler = new PuidHandler(activity);
        // The advertising id, or the empty string when unavailable, is recorded as LogReporter's
        // auth value before the request.
        LogReporter.getInstance().setAuth(giud);
        puidHandler.fetchPuid(puidUrl,
                mac,
                DeviceIdentity.getProjectPrefix(),
                giud,
                ip, new PuidHandler.PuidCallback() {
                    @Override
                    public void onFail(String errorCode, String errorMessage) {
                        Log.warn("InitHandler", " loadPuid client receive server onFail (" + errorCode + "," + errorMessage + ")");
                        if (done != null) {
                            done.run();
                        }
                    }

                    @Override
                    public void onSuccess(String puid) {
                        LoadHandler.getInstance().setPuidProvider(puidHandler);
                        Log.e("InitHandler", " loadPuid client receive server puid = " + puid);
                        LogReporter.getInstance().setDeviceId(puid);
                        if (done != null) {
                            done.run();
                        }
                    }
                });
    }

    /**
     * Leaves absent or logged-out accounts alone, so callers need no check of their own.
     */
    private void logoutIfLoggedIn(Account account) {
        if (account != null && account.isLogin()) {
            AppHelper.INSTANCE.logout(activity);
        }
    }

    /**
     * false passes ERROR_UNKNOWN, which equals STATE_IDLE (0), so the background chain is freed at
     * once; true leaves that to the update callbacks.
     */
    private void proceedAfterUpdateCheck(boolean shouldCheckArma) {
        if (shouldCheckArma) {
            checkArmaUpdate();
        } else {
            setBackgroundState(ERROR_UNKNOWN);
        }
    }


    //Service data
    private void onMacAddressReady() {
        // Continues the chain on an executor thread; ApiConnection gets the application context,
        // MAC, project code and device type before fixServerBug and the later steps run.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.debug("InitHandler", "InitHandler DevTrace onMacAddressReady( new Thread )");

                // Initialize the API connection
                ApiConnection.getInstance().setup(
                        activity.getApplicationContext(),
                        macAddress,
                        DeviceIdentity.getProjectCode(),
                        DeviceInfoProvider.DeviceType.tv);

                fixServerBug();
            }
        });
    }

    /**
     * Publishes analytics user properties and Crashlytics keys, and does nothing while no activity
     * is set, since getAnalytics then returns null. Login state comes from the stored account; isp
     * is set only when the no-auth config is cached. Collection is enabled at the end.
     */
    private void sendFirebaseUserProperties() {
        if (getAnalytics() == null) {
            return;
        }

        Log.e("InitHandler", "InitHandler sendFirebaseUserPropertyEvent  ");
        String userStatus = "未登入";
        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity);
        if (account != null && account.isLogin()) {
            userStatus = "已登入";
            getAnalytics().setUserProperty("使用者狀態", userStatus);
            Log.warn("Firebase", " setUserProperty (使用者狀態, " + userStatus + ")");
        } else {
            getAnalytics().setUserProperty("使用者狀態", userStatus);
            Log.warn("Firebase", " setUserProperty (使用者狀態, " + userStatus + ")");
        }


        getAnalytics().setUserProperty("platform", DeviceIdentity.getDeviceFingerprint());
        final String isShowAds = AppPreferences.isPlayAdsForVod(activity) ? "是" : "否";
        getAnalytics().setUserProperty("VOD是否要看廣告", isShowAds);
        final GetConfigNoAuth getConfigNoAuth = NoAuthUrlDeployer.getInstance().getConfig();
        if (getConfigNoAuth != null) {
            getAnalytics().setUserProperty("isp", getConfigNoAuth.isp);
            FirebaseCrashlytics.getInstance().setCustomKey("isp", getConfigNoAuth.isp);
        }

        CustomKeysAndValues keysAndValues = new CustomKeysAndValues.Builder()
                .putString("mac", macAddress)
                .putString("platform", DeviceIdentity.getDeviceFingerprint())
                .build();

        FirebaseCrashlytics.getInstance().setCustomKeys(keysAndValues);
        getAnalytics().setAnalyticsCollectionEnabled(true);
    }

    private FirebaseAnalytics getAnalytics() {
        // Created once from the activity and reused; stays null until an activity is set.
        if (analytics == null && activity != null) {
            analytics = FirebaseAnalytics.getInstance(activity);
        }

        return analytics;
    }

    /**
     * Creates the shared instance on the first call and returns it afterwards.
     */
    public static InitHandler getInstance() {
        if (instance == null) {
            instance = new InitHandler();
        }
        return instance;
    }

    /**
     * Each instance owns its own callback queue and five-thread pool.
     */
    public InitHandler() {
        authQueue = new CallbackQueue();
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Config stage after the clock check; NoAuthUrlDeployer gets the MAC and project code before
     * getConfig is checked. With no cached config, deployApiUrl fetches one and deployCallback
     * continues the chain; with one, the chain goes straight on. Reconnection after a deploy
     * failure also lands here.
     */
    private void loadRemoteConfig() {
        Log.e("InitHandler", "InitHandler DevTrace getAcmeConfig");
        NoAuthUrlDeployer.getInstance().init(macAddress, DeviceIdentity.getProjectCode());
        if (NoAuthUrlDeployer.getInstance().getConfig() == null) {
            Log.e("InitHandler", "InitHandler DevTrace deployApiUrl ");
            NoAuthUrlDeployer.getInstance().deployApiUrl(deployCallback);
        } else {
            IntentLauncher.restartChannelDataService(activity);
            getAcgProjectConfig();
        }
    }

    // 背景檢查

    private void setBackgroundState(final int state) {
        // Only STATE_IDLE and STATE_LOADING are stored as given; any other value becomes
        // ERROR_UNKNOWN, which is 0, the same as STATE_IDLE.
        switch (state) {
            case STATE_IDLE:
            case STATE_LOADING:
                backgroundState = state;
                break;
            default:
                backgroundState = ERROR_UNKNOWN;
        }
    }

    /**
     * Cancels the current timer first, so leaving the loading state also stops the 20-second
     * timeout; only STATE_LOADING starts a fresh timer, and any other value means idle.
     */
    private void setForegroundState(final int state) {
        cancelInitTimer();
        switch (state) {
            case STATE_LOADING:
                foregroundState = state;
                startInitLoadingTimer();
                break;
            default:
                foregroundState = STATE_IDLE;
        }
    }

    /**
     * Empty until checkSystemNotification has created notificationService.
     */
    private String getNotificationSource() {
        String result = "";

        if (notificationService != null) {
            return notificationService.getBaseUrl();
        }
        return result;
    }

    /**
     * Replaces any open dialog with a non-cancelable TwoButtonDialog. errorType 0–6 selects the
     * body, which is set only when the error message is non-empty; other types get no body. A
     * non-empty code is shown as a note. With enable false the button only closes the dialog; with
     * enable true it also fails the run with a code chosen by type. serviceError and its code and
     * message must be non-null.
     */
    public void showErrorDialog(final int errorType, final boolean enable, final String title, final ServiceError serviceError, final View.OnClickListener onClickListener) {
        Log.debug("InitHandler", "InitHandler showErrorDialog:" + errorType);
        Log.debug("InitHandler", "InitHandler showErrorDialog:" + title + ", " + serviceError.getCode());
        this.dismissDialogs();
        this.alertDialog = new TwoButtonDialog(this.activity);

        if (!((title == null) || title.equals(""))) {
            this.alertDialog.setHeader(title);
        }

        // Type 6 also overrides the header, and type 4 may replace header and body through
        // setLoginErrorText.
        if (!(serviceError.getMessage().equals(""))) {
            switch (errorType) {

                case 0:
                    //0. 網路錯誤
                    this.alertDialog.setBody("網路異常，請確認網路連線後再試，謝謝！");
                    break;
                case 1:
                    //1. 網卡實體位置
                    this.alertDialog.setBody("無法取得網卡實體位置，請確認是否有網路連線能力。如仍有疑慮，請電洽客服：(02)5550-0100");
                    break;
                case 2:
                    this.alertDialog.setBody("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
                    break;
                case 3:
                    this.alertDialog.setBody("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
                    break;
                case 4:
                    setLoginErrorText(this.alertDialog, serviceError);

                    break;
                case 5:
                    //5. 未經授權裝置
                    this.alertDialog.setBody("您正使用未經Acme授權的裝置，服務將無法使用，如仍有疑慮，請電洽客服：(02)5550-0100");
                    break;
                case 6:
                    this.alertDialog.setHeader("系統異常");
                    this.alertDialog.setBody(serviceError.getMessage());
                    break;
            }
        }

        if (!serviceError.getCode().equals("")) {
            this.alertDialog.setNote(serviceError.getCode());
        }

        alertDialog.setNegativeButton("確認", new View.OnClickListener() {
            public void onClick(final View v) {
                dismissDialogs();
                if (enable) {
                    switch (errorType) {

                        // Type 0 passes ERR0x00040… codes through unchanged; any other code breaks
                        // to the generic network error after the switch.
                        case 0:
                            //0. 網路錯誤
                            if (serviceError.getCode().contains("ERR0x00040")) {
                                postInitError(serviceError.getCode(), serviceError.getMessage());
                                return;
                            }
                            break;
                        case 1:
                            //1. 網卡實體位置
                            postInitError("ERR0x0005514", "無法取得網卡實體位置，請確認是否有網路連線能力。如仍有疑慮，請電洽客服：(02)5550-0100");
                            return;
                        case 2:
                        // Cases 2, 3 and 5 post ERR0x0005503 and fall into case 6's return, while
                        // case 6 itself posts nothing.
                        case 3:
                        case 5:
                            //5. 未經授權裝置
                            postInitError("ERR0x0005503", "認證錯誤，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
                        case 6:
                            return;
                        // Example: ERR0x0005502 becomes ERR0x0005500 with the network message, a
                        // code containing ERR0x00040 passes through unchanged, and anything else
                        // becomes ERR0x0005503.
                        case 4:
                            String errorCode = serviceError.getCode();
                            //4. 登入錯誤
                            if (errorCode.equalsIgnoreCase("ERR0x0005500") || errorCode.equalsIgnoreCase("ERR0x0005502")) {
                                postInitError("ERR0x0005500", "網路異常，請確認網路連線後再試，謝謝！");
                            } else if (errorCode.contains("ERR0x00040")) {
                                postInitError(serviceError.getCode(), serviceError.getMessage());
                            } else {
                                postInitError("ERR0x0005503", "認證錯誤，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
                            }
                            return;
                        // Only types outside 0–6 reach this branch.
                        default:
                            postInitError("ERR0x0005519", "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100");
                            return;
                    }
                    // 其它都算網路異常
                    postInitError("ERR0x0005500", "網路異常，請確認網路連線後再試，謝謝！");
                }
            }
        });
        // The back key cannot close the dialog, so only its button does.
        alertDialog.setCancelable(false);
        // An exception from show is only printed; the run's outcome then rests on other posts or
        // the init timer.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order of precedence: code 42000033, then the two network codes, then
     * buildLoginErrorMessages, whose title replaces the header passed to showErrorDialog.
     */
    private void setLoginErrorText(TwoButtonDialog alertDialog, ServiceError serviceError) {
        final String errorCode = serviceError.getCode();
        if (errorCode.equalsIgnoreCase("42000033")) { //PHONE_NUMBER_FORMAT_ERROR
            alertDialog.setBody("手機號碼格式錯誤，請重新再試。\n如仍有疑慮，請電洽客服：(02)5550-0100");
        } else if (errorCode.equalsIgnoreCase("ERR0x0005500") || errorCode.equalsIgnoreCase("ERR0x0005502")) {
            alertDialog.setBody("網路異常，請確認網路連線後再試，謝謝！\n 如仍有疑慮，請電洽客服：(02)5550-0100");
        } else {
            String[] errorStrings = buildLoginErrorMessages(serviceError);
            String title = errorStrings[0];
            String message = errorStrings[1];
            alertDialog.setHeader(title);
            alertDialog.setBody(message);

        }
    }

    /**
     * Returns {title, body}. The message is tested for error names in a fixed order and the first
     * match wins, so a message naming both AuthenticationError and AccessDeniedError gets the
     * AuthenticationError text. An ERR0x00040… code with no named error shows the raw message.
     * Code 42000010 then overrides every earlier choice, and with no match the default title and
     * body remain.
     */
    private String[] buildLoginErrorMessages(final ServiceError serviceError) {
        String[] result = new String[2];
        final String errorCode = serviceError.getCode();
        String errorMessage = serviceError.getMessage();
        String resultMessage = "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100";
        String resultTitle = "伺服器異常";

        if (errorMessage.contains("AccountNotFoundError")) {
            resultMessage = "您的帳號尚未註冊。";
            resultTitle = "帳戶資訊錯誤";
        } else if (errorMessage.contains("AuthenticationError")) {
            resultMessage = "帳號或密碼錯誤，請確認輸入的資料是否正確後再試";
            resultTitle = "帳戶資訊錯誤";
        } else if (errorMessage.contains("PasswordTooShortError")) {
            resultMessage = "您輸入的密碼小於 8 碼，請重新輸入。";
            resultTitle = "帳戶資訊錯誤";
        } else if (errorMessage.contains("AccessDeniedError")) {
            resultTitle = "伺服器異常";
            resultMessage = "您尚未購買該服務。";
        } else if (errorMessage.contains("CARBackendError")) {
            resultTitle = "伺服器異常";
            resultMessage = "資料寫入發生問題。";
        } else if (errorMessage.contains("GenericCDIException")) {
            resultTitle = "伺服器異常";
            resultMessage = "資料讀取發生問題。";
        } else if (errorMessage.contains("UnauthorizedDeviceError")) {
            resultTitle = "帳戶資訊錯誤";
            resultMessage = "您的帳號未授權於此裝置，服務將無法使用";
        } else if (errorMessage.contains("HotelNumberGenerationError")) {
            resultTitle = "伺服器異常";
            resultMessage = "無法配置帳號錯誤，請重新再試一次，如仍有疑慮，請電洽客服：(02)5550-0100";
        } else if (errorMessage.contains("InvalidHotelNumberError") || errorMessage.contains("InvalidSwPrefixError")) {
            resultTitle = "帳戶資訊錯誤";
            resultMessage = "帳號或密碼錯誤，請確認輸入的資料是否正確後再試";
        } else if (errorMessage.contains("DeviceAlreadyActiveError")) {
            resultTitle = "帳戶資訊錯誤";
            resultMessage = "帳號重覆登入異常，若您的帳號已登入，請先登出後再試，如仍有疑慮，請電洽客服：(02)5550-0100";
        } else if (errorCode.contains("ERR0x00040")) {
            resultTitle = "系統異常";
            resultMessage = errorMessage;
        }

        if (errorCode.equalsIgnoreCase("42000010")) {
            resultTitle = "帳戶資訊錯誤";
            resultMessage = "由於此裝置的帳戶資訊已被清除，需重新再登入一次";
        }

        result[0] = resultTitle;
        result[1] = resultMessage;
        return result;
    }

    /**
     * Shows a system notification only when its id is non-null, non-empty and not the literal
     * "null"; any other notification just closes open dialogs. A null notification gets only the
     * first dismiss. The image path is appended to notification_source, and a link button appears
     * only for a non-empty uri. The dialog is built on the calling thread and shown through
     * runOnUiThread.
     */
    public void showNotificationDialog(final SystemNotification notification, final String notification_source) {
        Log.debug("InitHandler", "InitHandler showNotificationDialog ");

        this.dismissDialogs();

        if (notification != null) {
            if ((notification.id != null) &&
                    !(notification.id.equalsIgnoreCase("")) &&
                    !(notification.id.equalsIgnoreCase("null"))) {
                final Activity context = activity;
                if (context != null) {
                    notificationDialog = new UrlDialog(activity);
                    notificationDialog.setTitleText(notification.title);

                    if ((notification.img != null) &&
                            !(notification.img.equalsIgnoreCase(""))) {
                        notificationDialog.setImageUrl(notification_source + notification.img);
                    }

                    notificationDialog.setMessage(notification.message);

                    if ((notification.uri != null) && !(notification.uri.equalsIgnoreCase(""))) {
                        notificationDialog.setUrl(notification.uri);

                        notificationDialog.setSecondButton(notification.uriCaption, new View.OnClickListener() {
                            public void onClick(final View v) {
                                pendingUrl = notificationDialog.getUrl();
                                openUrl(pendingUrl);
                            }
                        });
                    }

                    // Both levels get the same confirm button, which only dismisses.
                    if (notification.level.equalsIgnoreCase("error")) {
                        notificationDialog.setFirstButton("確認", new View.OnClickListener() {
                            public void onClick(final View v) {
                                dismissDialogs();
                            }
                        });
                    } else {
                        notificationDialog.setFirstButton("確認", new View.OnClickListener() {
                            public void onClick(final View v) {
                                dismissDialogs();
                            }
                        });
                    }

                    // dialog 被取消時一併關閉
                    notificationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(final DialogInterface dialog) {
                            dismissDialogs();
                        }
                    });

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            notificationDialog.show();
                        }
                    });
                }
            } else {
                dismissDialogs();
            }
        }
    }

    /**
     * 初始化相依服務，完成或失敗時通知 authCallback
     *
     * @param activity 上下文
     * @param authCallback 初始化結果監聽器
     */
    public void checkServer(final Activity activity, final AuthCallback authCallback) {
        checkServerInternal(activity, authCallback, false);
    }

    /**
     * checkServer calls it with isRetry false; true bypasses the 10-minute shortcut in checkMac. A
     * null argument returns without calling anyone back. During loading a call only queues its
     * callback. Otherwise loading starts with its timer, the callback is queued, and two executor
     * tasks run at once: the notification check and the MAC check that drives the chain.
     */
    public void checkServerInternal(final Activity activity,
                                    final AuthCallback authCallback, final Boolean isRetry) {

        if (isNull(activity)) {
            Log.warn("InitHandler", "InitHandler DevTrace checkServer context is null [fail without callback]");
            return;
        }
        if (isNull(authCallback)) {
            Log.warn("InitHandler", "InitHandler DevTrace checkServer AuthCallback is null [fail without callback] ");
            return;
        }

        this.activity = activity;

        /**
         * 非首次呼叫則在此離開
         */
        if (foregroundState == STATE_LOADING) {
            Log.warn("InitHandler", "InitHandler DevTrace checkServer foregroundState is loading ( " + foregroundState + " ) [fail]");

            // Joins the run already in progress instead of starting another one.
            authQueue.addCallback(authCallback.toString(), authCallback);
            return;
        }

        setForegroundState(STATE_LOADING);
        authQueue.addCallback(authCallback.toString(), authCallback);


        executor.execute(new Runnable() {
            public void run() {
                checkSystemNotification(activity);
            }
        });

        executor.execute(new Runnable() {
            public void run() {
                // On Android 11 (API 30) and later the MAC is first awaited from MacStore; earlier
                // versions read it directly in checkMac.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    macRetryCount = 0;
                    waitForStoredMac(isRetry);
                } else {
                    checkMac(isRetry);
                }
            }
        });
    }

    /**
     * ERROR_UNKNOWN shares the value 0 with STATE_IDLE, so setting it yields the idle state.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;

    private static final int ERROR_UNKNOWN = 0;


    /**
     * 檢查系統通知
     */
    private void checkSystemNotification(final Context context) {
        // Runs alongside the MAC check and never gates the run; the region code falls back to "P"
        // while no no-auth config is cached. A synchronous exception is printed and treated like a
        // finished check.
        Log.e("InitHandler", "InitHandler DevTrace checkAcmeSystemNotification ");
        final GetConfigNoAuth getConfigNoAuth = NoAuthUrlDeployer.getInstance().getConfig();
        String regionCode = "P";
        if (getConfigNoAuth != null) {
            regionCode = getConfigNoAuth.serviceId;
        }

        notificationService = new MessageCenterHandler(
                DeviceIdentity.getProjectPrefix(),
                regionCode);
        try {
            Log.e("InitHandler", "InitHandler DevTrace checkAcmeSystemNotification getAcmeSystemNotification");
            notificationService.getSystemNotification(notificationCallback, context);
        } catch (Exception e) {
            e.printStackTrace();
            afterNotificationCheck();
        }
    }

    /**
     * 檢查MAC地址
     */
    private void checkMac(final boolean isRetry) {
        // With no cached MAC the fetch is asynchronous and continues in macCallback. With one, a
        // non-retry call within checkIntervalMs of the last success skips every network step and
        // reports success at once; otherwise the full chain starts in onMacAddressReady.
        Log.e("InitHandler", "InitHandler DevTrace checkMac ");

        String macString = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
        if (isNullOrEmpty(macString)) {
            Log.e("InitHandler", "InitHandler DevTrace checkMac isNullOrEmpty");
            MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).fetchMac(activity, macCallback);
        } else {
            macAddress = macString;
            if (lastCheckTime != 0 && !isRetry && System.currentTimeMillis() - lastCheckTime < checkIntervalMs) {
                finishForegroundInit();
            } else {
                onMacAddressReady();
            }
        }
    }

    /**
     * Polls MacStore every 110 ms by recursion on the same executor thread until a value appears
     * or more than maxMacRetries reads came back empty, then hands over to checkMac in either
     * case. An exception, including an interrupted sleep, is only logged and checkMac is not
     * reached, which leaves the run to the init timer.
     */
    private void waitForStoredMac(final boolean isRetry) {
        Log.e("InitHandler", "InitHandler DevTrace checkMacFromMacAddressV2 ");
        try {
            String macString = MacStore.get("wifi", "", activity, "LiTVMacAddress");
            Log.e("InitHandler", "InitHandler DevTrace checkMacFromMacAddressV2 : " + macString);
            if (isNullOrEmpty(macString)) {
                macRetryCount++;
                Log.e("InitHandler", "InitHandler DevTrace checkMacFromMacAddressV2 isNullOrEmpty");
                // 等待 110ms 後重試
                Thread.sleep(110);
                Log.e("InitHandler", "InitHandler DevTrace checkMacFromMacAddressV2 postDelayed");
                if (macRetryCount > maxMacRetries) {
                    checkMac(isRetry);
                } else {
                    waitForStoredMac(isRetry);
                }
            } else {
                checkMac(isRetry);
            }
        } catch (Exception e) {
            Log.warn("InitHandler", e.getMessage());
        }

    }

    /**
     * 檢查軟體更新
     */
    private void checkSoftwareUpdate() {
        // Picks one update path by project prefix. The Google Play and checkCymerelUpdate paths go
        // on to checkArmaUpdate unless they show an upgrade dialog, in which case the dialog's
        // button decides what follows.
        Log.debug("InitHandler", "InitHandler DevTrace checkSoftwareUpdate");
        String projectNum = DeviceIdentity.getProjectPrefix();
        if (StoreUtils.isGooglePlayProject(projectNum)) {
            checkGooglePlay();
        } else if (StoreUtils.isCymerelProject(projectNum)) {
            checkCymerelUpdate();
        } else {
            checkArmaUpdate();
        }
    }

    // 檢查系統時間
    private void checkSystemTime() {

        // The run fails with ERR0x0005534 when the device clock is at or before a fixed instant,
        // so a clock set too far back stops start-up; if parsing that instant throws, config
        // loading goes ahead.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

        try {
            long countDownStartDate_server = dateFormat.parse("2024-01-22T11:12:25").getTime();

            if ((System.currentTimeMillis() > countDownStartDate_server)) {
                loadRemoteConfig();
            } else {
                postInitError("ERR0x0005534", "系統時間錯誤，請檢查裝置的日期及時間是否正確，或網路是否連線正常，謝謝。");
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadRemoteConfig();
        }
    }

    /**
     * 已自動登入的帳號若裝置 ID 與目前 MAC 不同，更新後存回
     */
    private void fixServerBug() {
        Log.debug("InitHandler", "InitHandler fixServerBug");
        final Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity);

        // Example: a saved auto-login account whose device id differs from the current MAC gets
        // the MAC and is saved again; the comparison ignores case, so ids that differ only in
        // letter case are left as they are.
        if (account != null && account.isLogin() && account.getAutoLogin() == 1) {
            if (!macAddress.equalsIgnoreCase(account.getDeviceId())) {
                // 要重新帶入新的 mac address
                account.setDeviceId(macAddress);
                AccountServiceDataParser.getInstance().saveAccount(account, activity, macAddress);
            }
        }

        // Continues whether or not the account changed.
        checkInternetIssue();
    }

    /**
     * 網路連線檢查已停用，直接檢查系統時間
     */
    private void checkInternetIssue() {
        Log.debug("InitHandler", "InitHandler DevTrace checkInternetIssue, ENABLE_INTERNET_CHECK = false");
        checkSystemTime();
    }

    /**
     * Builds one project-config URL from the feedme service base, the URL-encoded device
     * fingerprint with '/' turned into '-', and ".json". Example: fingerprint "brand/model/1"
     * gives base + "brand-model-1.json". The download runs only when no project entity is cached,
     * so later runs reuse the first entity, and both outcomes continue to afterProjectConfig. A
     * no-auth config must be cached here.
     */
    private void getAcgProjectConfig() {
        Log.debug("InitHandler", "InitHandler DevTrace getACGProjectConfig");

        final String deviceFingerPrint = DeviceIdentity.getDeviceFingerprint();
        final String feedmeUrl = NoAuthUrlDeployer.getInstance().getConfig().getUrlByServiceName("feedme");
        String projectConfigUrl = feedmeUrl + deviceFingerPrint.replace("/", "-")
                + ".json";

        BuildInfo.isFreeTv();
        // If encode throws, the unencoded URL built above is used instead.
        try {
            projectConfigUrl = feedmeUrl + URLEncoder.encode(deviceFingerPrint.replace("/", "-"), "UTF-8")
                    + ".json";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String[] projectConfigUrls = new String[]{projectConfigUrl};


        if (ProjectConfigHandler.getInstance().getProjectEntity() == null) {
            ProjectConfigHandler.getInstance().initialize(activity)
                    .setServerUrls(projectConfigUrls);
            ProjectConfigHandler.getInstance().downloadProjectConfig(activity, new ProjectConfigHandler.ProjectConfigCallback() {
                @Override
                public void onError(String code, String message) {
                    Log.e("InitHandler", "ProjectConfigHandler fail, " + message);
                    afterProjectConfig();
                }

                @Override
                public void onComplete(boolean success) {
                    Log.e("InitHandler", "ProjectConfigHandler success");
                    Entity entity = ProjectConfigHandler.getInstance().getProjectEntity();
                    if (entity != null) {
                        // A forced project number from preferences overrides the downloaded one;
                        // loadBeforeLoginDeviceId also treats any forced number as a reason to
                        // skip the device-id lookup.
                        String forceProjectNum = AppPreferences.getProjectConfigForceProjectNum(activity);
                        if (!(forceProjectNum == null || forceProjectNum.isEmpty())) {
                            entity.projectNum = forceProjectNum;
                        }

                        Configure configure = entity.configure;
                        if (configure != null) {
                            //修正測試用的configure.purchase_mode=8
                            if ((configure.purchase_mode == 8) && !AppHelper.INSTANCE.isSupportedDevice(activity)) {
                                Log.debug("InitHandler", "reset purchase mode !! ");
                                configure.purchase_mode = 0;
                            }

                            // Applied after the mode-8 reset above, so a forced mode, including 8,
                            // wins on any device; -1 means no forced mode.
                            int forcePurchaseMode = AppPreferences.getProjectConfigForcePurchaseMode(activity);
                            if (forcePurchaseMode != -1) {
                                configure.purchase_mode = forcePurchaseMode;
                            }

                            int resetId = configure.reset_id;
                            // Only positive reset ids are passed to resetIfNewer.
                            if (resetId > 0) {
                                AppPreferences.resetIfNewer(activity, resetId);
                            }

                            com.normedex.lib.data.config.object.Log log = configure.log;
                            // A missing log section stops logcat capture just as a disabled one
                            // does.
                            if (log != null) {
                                LogReporter.getInstance().setLogcatConfigs(log.function, log.sampling, log.interval);
                                if (!log.is_enable) {
                                    LogcatHelper.getInstance().requestStop();
                                }
                            } else {
                                LogcatHelper.getInstance().requestStop();
                            }
                        }
                    }
                    afterProjectConfig();
                }
            });
        } else {
            afterProjectConfig();
        }
    }

    /**
     * Posts to the main thread and there requires a cached no-auth config, which both callers of
     * getAcgProjectConfig have checked for. Feeds the config's service URL lists, the stored
     * account and the MAC to the update, purchase, account, ACS and account-center handlers, then
     * continues with checkAutoLogout.
     */
    private void afterProjectConfig() {
        Log.debug("InitHandler", "InitHandler DevTrace afterGetProjectConfig");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final GetConfigNoAuth getConfigNoAuth = NoAuthUrlDeployer.getInstance().getConfig();
                // serviceId is passed as the region code and isp as clientId, so a change of isp
                // triggers the device-info log in saveSessionInfo.
                saveSessionInfo(getConfigNoAuth.detected_ip, getConfigNoAuth.serviceId, macAddress, getConfigNoAuth.isp);


                String[] accountServiceUrls = getConfigNoAuth.getUrlsByServiceName("AccountService");
                String[] acgUrls = getConfigNoAuth.getUrlsByServiceName("acg_servers");
                String[] armaUrls = getConfigNoAuth.getUrlsByServiceName("SimpleARMAService");

                SoftwareUpdater.getInstance().setConfig(armaUrls, macAddress);

                Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity);
                ServiceHandler.getInstance().init(account, getConfigNoAuth, macAddress);
                AccountServiceDataParser.getInstance().setConfig(accountServiceUrls, acgUrls, macAddress,
                        DeviceIdentity.getProjectCode(), DeviceIdentity.getProjectPrefix(), DeviceIdentity.getDeviceFingerprint());

                String[] acsUrls = getConfigNoAuth.getUrlsByServiceName("ACSService");
                AcsHandler.getInstance().init(acsUrls, macAddress, DeviceIdentity.getProjectCode());

                String[] finoUrls = getConfigNoAuth.getUrlsByServiceName("fino");
                String[] accUrls = getConfigNoAuth.getUrlsByServiceName("acc");
                AccountCenterHandler.getInstance().init(accUrls, finoUrls, DeviceIdentity.getProjectCode());

                CccDataHandler.getInstance().setProjectNum(DeviceIdentity.getProjectPrefix());
                String isp = getConfigNoAuth.serviceId;
                // serviceId values s, sgcp and dgcp, in any letter case, switch three operator
                // handlers into test mode; other values leave their mode untouched.
                if (isp != null && (isp.equalsIgnoreCase("s") || isp.equalsIgnoreCase("sgcp") || isp.equalsIgnoreCase("dgcp"))) {
                    TipAccountStatusHandler.getInstance().setTestMode(true);
                    TbcDmgInfoHandler.getInstance().setTestMode(true);
                    CableSubscriptionHandler.getInstance().setTestMode(true);
                }

                checkAutoLogout();
            }
        });
    }

    /**
     * Runs on the executor in the background chain. With no stored account parental control is
     * turned off; otherwise it is set up with the ClientVarService URLs and the account's id and
     * token. Any exception is printed, and the software update check runs in every case.
     */
    private void upgradeParentControlParam() {
        Log.debug("InitHandler", "InitHandler DevTrace upgradeParentControlParam");

        try {
            final Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity);

            if (account == null) {
                ParentalControlHandler.getInstance().turnOff();
            } else {
                final GetConfigNoAuth config = NoAuthUrlDeployer.getInstance().getConfig();
                String[] clientVarUrls = config.getUrlsByServiceName("ClientVarService");

                ParentalControlHandler.getInstance().init(
                        activity,
                        clientVarUrls,
                        account.getAccountId(),
                        macAddress,
                        account.getToken()
                );
                ParentalControlHandler.getInstance().upgradeRatingParamForInitHandler(account.getAccountId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        checkSoftwareUpdate();
    }

    /**
     * 處理登入後的流程（自動登出檢查完成後）
     */
    private void proceedAfterLogin() {
        afterAccountCheck();
    }

    /**
     * Only one background chain runs at a time; while backgroundState is loading, a call only
     * logs. Two executor tasks then run in parallel: a one-time purchase restore for stored
     * accounts on supported devices, and parental-control setup followed by the update checks,
     * whose outcomes return backgroundState to idle.
     */
    private void startBackgroundChecking() {
        Log.debug("InitHandler", "InitHandler DevTrace startBackgroundChecking");

        if (backgroundState == STATE_LOADING) {
            Log.warn("InitHandler", "InitHandler DevTrace startBackgroundChecking fail, backgroundState is loading");
        } else {
            setBackgroundState(STATE_LOADING);

            executor.execute(new Runnable() {
                public void run() {
                    final Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity);

                    if (account != null) {
                        if (!AppPreferences.isGoogleIabRestoreToAcgChecked(activity)) {
                            if (AppHelper.INSTANCE.isSupportedDevice(activity)) {
                                restoreAcgPurchases();
                            }
                        }
                    }
                }
            });

            executor.execute(new Runnable() {
                public void run() {
                    upgradeParentControlParam();
                }
            });
        }
    }

    // 前景初始化完成
    private void finishForegroundInit() {
        // Returning to idle lets the next checkServer start a fresh run. The timestamp set here
        // drives the 10-minute shortcut in checkMac.
        // 更新時間戳記
        lastCheckTime = System.currentTimeMillis();

        // Posts to the main thread, like postInitError, so the state change, timer cancel and
        // success callbacks all run there.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(() -> {
            setForegroundState(STATE_IDLE);
            notifyAuthSuccess();
        });
    }

    private void cancelInitTimer() {
        Log.e("InitHandler", "cancelInitLoadingTimer");
        if (initLoadingTimer != null) {
            initLoadingTimer.cancel();
            initLoadingTimer = null;
        }
    }

    /**
     * 20-second timeout whose 5-second ticks only log; reaching the end fails the run with
     * ERR0x0005532. Any state change through setForegroundState cancels it first.
     */
    private void startInitLoadingTimer() {
        cancelInitTimer();
        initLoadingTimer = new CountDownTimer(20000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("InitHandler", "countInitLoadingTimer:" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Log.e("InitHandler", "onFinish");
                postInitError("ERR0x0005532", "初始化服務連線逾時，請重新開機再試，謝謝");
            }
        };
        initLoadingTimer.start();
    }

    /**
     * Can be called from any thread; the main-thread post cancels the timer through
     * setForegroundState and hands the code and message to the queue. Each call in one run reaches
     * callbackFail separately.
     */
    private void postInitError(final String errorCode, final String errorMessage) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(() -> {
            setForegroundState(STATE_IDLE);
            notifyAuthFailure(errorCode, errorMessage);
        });
    }

    // 檢查 Arma 更新
    private void checkArmaUpdate() {
        // Last update step; SoftwareUpdater received the SimpleARMAService URLs and the MAC in
        // afterProjectConfig.
        Log.debug("InitHandler", "InitHandler DevTrace checkArmaUpdate");
        SoftwareUpdater.getInstance().checkForUpdate(activity, DeviceIdentity.getProjectCode(), armaUpdateCallback);
    }
    /**
     * Every outcome returns backgroundState to idle. An up-to-date or failed check then loads the
     * PUID on the main thread with no done callback, while needToUpgrade posts an empty runnable
     * and skips the PUID load.
     */
    private final SoftwareUpdater.UpdateListener armaUpdateCallback = new SoftwareUpdater.UpdateListener() {
        @Override
        public void apkIsNewested() {
            Log.e("InitHandler", "InitHandler DevTrace this software is newest");
            setBackgroundState(STATE_IDLE);
            mainHandler.post(new Runnable() {
                public void run() {
                    loadPuid(null);
                }
            });
        }

        @Override
        public void needToUpgrade(String versionCode, String broadcastMessage) {
            Log.debug("InitHandler", "InitHandler DevTrace need to upgrade, do not thing, wait for swupdater");
            setBackgroundState(STATE_IDLE);

            mainHandler.post(new Runnable() {
                public void run() {
                }
            });
        }

        @Override
        public void onFail() {
            Log.e("InitHandler", "InitHandler DevTrace check software update fail ");
            setBackgroundState(STATE_IDLE);
            mainHandler.post(new Runnable() {
                public void run() {
                    loadPuid(null);
                }
            });
        }
    };

    /**
     * Acts only when the saved account had a before-login device id; a different new id, compared
     * ignoring case, logs the account out. Example: saved "cyc_1" and new "cyc_2" log out, saved
     * "cyc_1" and new "" also log out, and a saved "" never does.
     */
    private void checkDeviceIdMismatch(final Account account, final String deviceIdForAccountLogin, final String deviceIdForGetBeforeLogin) {
        Log.debug("InitHandler", "InitHandler getBeforeLoginDeviceID deviceIdForAccountLogin: " + deviceIdForAccountLogin);
        Log.debug("InitHandler", "InitHandler getBeforeLoginDeviceID deviceIdForGetBeforeLogin: " + deviceIdForGetBeforeLogin);
        if (!deviceIdForAccountLogin.equalsIgnoreCase("")) {
            // 登入過,
            if (!deviceIdForAccountLogin.equalsIgnoreCase(deviceIdForGetBeforeLogin)) {
                // 資料比不對, 改變了, 需要重新登入
                logoutIfLoggedIn(account);
            }
        }
    }

    /**
     * For a logged-in auto-login account, logs out when the project's auto_logout_prefix is
     * non-empty and the mobile number does not start with it. Example: prefix "09" keeps "0912…"
     * and logs out "0812…". A missing configure, or any other exception, skips the check;
     * loadBeforeLoginDeviceId runs next in every case.
     */
    private void checkAutoLogout() {
        Log.debug("InitHandler", "InitHandler DevTrace checkAutoLogout");
        try {
            String autoLogoutPrefix = "";
            Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity);
            if (account != null && account.isLogin()) {
                if (account.getAutoLogin() == 1) {
                    Log.debug("InitHandler", "InitHandler DevTrace checkAutoLogout AutoLogin=" + account.getAutoLogin());
                    com.normedex.lib.data.config.object.Entity entity = ProjectConfigHandler.getInstance().getProjectEntity();
                    if (entity != null) {
                        final String prefix = entity.configure.auto_logout_prefix;
                        if (prefix != null) {
                            autoLogoutPrefix = prefix;
                        }
                    }
                    Log.debug("InitHandler", "InitHandler DevTrace checkAutoLogout auto_logout_prefix = " + autoLogoutPrefix);
                    String mobileNumber = account.getMobileNumber();
                    Log.debug("InitHandler", "InitHandler DevTrace checkAutoLogout mobileNumber = " + mobileNumber);

                    if (!autoLogoutPrefix.isEmpty() && mobileNumber != null) {
                        if (!mobileNumber.startsWith(autoLogoutPrefix)) {
                            logoutIfLoggedIn(account);
                            Log.debug("InitHandler", "InitHandler DevTrace checkAutoLogout accountLogout");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadBeforeLoginDeviceId();
    }

    /**
     * Device id found by loadBeforeLoginDeviceId in this run; loginCallback stores it on the saved
     * account, and empty means none.
     */
    private String beforeLoginDeviceId = "";

    /**
     * Derives the device id for the before-login lookup from the project config. Project LTAGP02,
     * or any forced project number, skips the lookup. With checkin 1, purchase_mode picks the
     * source: 3 card ids, 4 the MAC, 5 cable card ids, 6 the BandottHandler user id, 7 the
     * TipAccountStatusHandler customer id, 9 the TbcDmgInfoHandler subscription, and 10 or 11 the
     * cable subscription, each with its own prefix. A failed remote source logs out and continues
     * with "". Other cases use the MAC. Every branch ends in checkBeforeLoginInfo.
     */
    private void loadBeforeLoginDeviceId() {
        Log.debug("InitHandler", "InitHandler DevTrace getBeforeLoginDeviceID");
        beforeLoginDeviceId = "";
        final Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity);
        String deviceIdForAccountLogin = "";

        if (account != null && account.isLogin()) {
            if (account.getAutoLogin() == 1) {
                // The saved id is read only for auto-login accounts; otherwise
                // deviceIdForAccountLogin stays "" and checkDeviceIdMismatch never logs out.
                if (!account.getDeviceIdForGetBeforeLogin().equalsIgnoreCase("")) {
                    deviceIdForAccountLogin = account.getDeviceIdForGetBeforeLogin();
                }
            }
        }

        final Entity entity = ProjectConfigHandler.getInstance().getProjectEntity();
        if (entity != null) {
            if ((entity.projectNum.equalsIgnoreCase("LTAGP02"))
                    || !(AppPreferences.getProjectConfigForceProjectNum(activity).isEmpty())) {
                checkBeforeLoginInfo("");
                return;
            }
            Configure configure = entity.configure;
            if (configure != null) {
                int checkin = configure.checkin;
                int purchaseMode = configure.purchase_mode;
                Log.debug("InitHandler", "InitHandler getBeforeLoginDeviceID checkin: " + checkin);
                Log.debug("InitHandler", "InitHandler getBeforeLoginDeviceID purchaseMode: " + purchaseMode);
                if (purchaseMode == 3 && checkin == 1) {
                    final String finalDeviceIdForAccountLogin = deviceIdForAccountLogin;
                    CardInfoHandler.getInstance().getAllIds(activity, new CardInfoHandler.AllIdsListener() {
                        @Override
                        public void onAllIdsReceived(String device_name, String model, String uit, String mech_id) {
                            beforeLoginDeviceId = prefixDeviceId("cnsatv_", mech_id);
                            checkDeviceIdMismatch(account, finalDeviceIdForAccountLogin, beforeLoginDeviceId);
                            checkBeforeLoginInfo(beforeLoginDeviceId);
                        }

                        @Override
                        public void onFail(String device_name, String model, String uit, String mech_id, String macAddress) {
                            logoutIfLoggedIn(account);
                            checkBeforeLoginInfo("");
                        }
                    });
                    return;
                }
                else if (purchaseMode == 4 && checkin == 1) {
                    // Mode 4 uses the MAC directly and skips the mismatch check.
                    beforeLoginDeviceId = macAddress;
                    checkBeforeLoginInfo(beforeLoginDeviceId);
                    return;
                } else if (purchaseMode == 9 && checkin == 1) {
                    final String finalDeviceIdForAccountLogin1 = deviceIdForAccountLogin;
                    TbcDmgInfoHandler.getInstance().fetchSubscriptionInfo(macAddress, new TbcDmgInfoHandler.TbcDmgInfoResultListener() {
                        @Override
                        public void onSuccess(String uid, String stb_id, String subscriber_id, String subscription_id) {
                            beforeLoginDeviceId = prefixDeviceId("tbc_dmg_", subscription_id);
                            checkDeviceIdMismatch(account, finalDeviceIdForAccountLogin1, beforeLoginDeviceId);
                            checkBeforeLoginInfo(beforeLoginDeviceId);
                        }

                        @Override
                        public void onFail(String uid, String stb_id, String subscriber_id, String subscription_id, String event) {
                            logoutIfLoggedIn(account);
                            checkBeforeLoginInfo("");
                        }
                    });
                    return;
                } else if (purchaseMode == 5 && checkin == 1) {
                    CableCardInfoHandler.getInstance().setExtraInfo(macAddress);
                    final String finalDeviceIdForAccountLogin2 = deviceIdForAccountLogin;
                    CableCardInfoHandler.getInstance().getAllIds(activity, new CableCardInfoHandler.CardInfoCallback() {
                        @Override
                        public void onFail(String device_name, String model, String uit, String mech_id, String macAddress) {
                            logoutIfLoggedIn(account);
                            checkBeforeLoginInfo("");
                        }

                        @Override
                        public void onSuccess(String device_name, String model, String uit, String mech_id, String macAddresses) {
                            beforeLoginDeviceId = prefixDeviceId("ncdtv_", mech_id);
                            checkDeviceIdMismatch(account, finalDeviceIdForAccountLogin2, beforeLoginDeviceId);
                            checkBeforeLoginInfo(beforeLoginDeviceId);
                        }
                    });
                    return;

                } else if ((purchaseMode == 6) && checkin == 1) {
                    // Mode 6 reads the user id synchronously after init, so it has no failure
                    // branch; an empty id yields "" and the lookup is skipped.
                    BandottHandler.getInstance().init(activity);

                    beforeLoginDeviceId = prefixDeviceId("tbc_boss_", BandottHandler.getInstance().getBandottUserInfo().getUserId());
                    checkDeviceIdMismatch(account, deviceIdForAccountLogin, beforeLoginDeviceId);
                    checkBeforeLoginInfo(beforeLoginDeviceId);
                    return;
                } else if ((purchaseMode == 7) && checkin == 1) {
                    final String finalDeviceIdForAccountLogin3 = deviceIdForAccountLogin;
                    TipAccountStatusHandler.getInstance().fetchAllIds(macAddress, new TipAccountStatusHandler.AllDataCallback() {
                        @Override
                        public void onAllDataReceived(String customer_id, String account_id, String service_id, String sold_to_id, String bill_cycle, String access_token, String usage_info) {
                            beforeLoginDeviceId = prefixDeviceId("topmsoatv_", customer_id);
                            checkDeviceIdMismatch(account, finalDeviceIdForAccountLogin3, beforeLoginDeviceId);
                            checkBeforeLoginInfo(beforeLoginDeviceId);
                        }

                        @Override
                        public void onAllDataError(String customer_id, String account_id, String service_id, String sold_to_id, String bill_cycle, String access_token, String usage_info, String event) {
                            logoutIfLoggedIn(account);
                            checkBeforeLoginInfo("");
                        }
                    });
                    return;
                } else if ((purchaseMode == 10 || purchaseMode == 11) && checkin == 1) {
                    final String finalDeviceIdForAccountLogin4 = deviceIdForAccountLogin;
                    CableSubscriptionHandler.getInstance().fetchSubscription(macAddress, new CableSubscriptionHandler.CableSubscriptionCallback() {
                        @Override
                        public void onSuccess(String uid, String stb_id, String subscriber_id, String subscription_id) {
                            beforeLoginDeviceId = prefixDeviceId("cyc_", subscription_id);
                            checkDeviceIdMismatch(account, finalDeviceIdForAccountLogin4, beforeLoginDeviceId);
                            checkBeforeLoginInfo(beforeLoginDeviceId);
                        }

                        @Override
                        public void onFail(String uid, String stb_id, String subscriber_id, String subscription_id, String event) {
                            logoutIfLoggedIn(account);
                            checkBeforeLoginInfo("");
                        }
                    });

                    return;
                }
            }
        }

        // Fallback for other modes, for checkin other than 1, and when no project entity or
        // configure is cached.
        beforeLoginDeviceId = macAddress;
        checkBeforeLoginInfo(beforeLoginDeviceId);
    }

    // id 為空時回傳空字串，否則加上前綴
    private String prefixDeviceId(final String prefix, final String id) {
        // Example: ("cyc_", "42") gives "cyc_42", while null or "" gives "", which makes
        // checkBeforeLoginInfo skip the lookup.
        return id != null && !id.isEmpty() ? prefix + id : "";
    }

    /**
     * Looks up stored credentials for the device id only when the id is non-empty, a project
     * entity exists and checkin is 1; otherwise it continues at once. The callback logs in with
     * the returned account and passcode, or continues without a login when either one is missing.
     */
    private void checkBeforeLoginInfo(final String deviceIdForGetBeforeLogin) {


        final Entity entity = ProjectConfigHandler.getInstance().getProjectEntity();
        if (deviceIdForGetBeforeLogin != null && !deviceIdForGetBeforeLogin.equalsIgnoreCase("") && entity != null) {
            Configure configure = entity.configure;
            if (configure != null) {
                int checkin = configure.checkin;
                Log.debug("InitHandler", "InitHandler getWtfBeforeLoginInfo checkin: " + checkin);
                if (checkin == 1) {
                    Account account = AccountServiceDataParser.getInstance().checkLoginStatus(activity, deviceIdForGetBeforeLogin, new AccountServiceDataParser.LoginInfoCallback() {
                        @Override
                        public void onLoginInfo(String account, String passcode) {
                            Log.e("InitHandler", " checkBeforeLoginInfo account :" + account);
                            // A non-empty passcode is logged as asterisks.
                            Log.e("InitHandler", " checkBeforeLoginInfo passcode :"
                                    + ((passcode == null || passcode.isEmpty()) ? passcode : "******"));
                            if ((account == null) || account.equalsIgnoreCase("") ||
                                    (passcode == null) || passcode.equalsIgnoreCase("")) {
                                Log.e("InitHandler", " checkBeforeLoginInfo account == null");
                                Fail();
                            } else {
                                Log.e("InitHandler", " checkBeforeLoginInfo doLogin");
                                AccountServiceDataParser.getInstance().login(account, passcode, macAddress, DeviceIdentity.getProjectCode(), loginCallback);
                            }
                        }

                        @Override
                        public void Fail() {
                            Log.e("InitHandler", " checkBeforeLoginInfo Fail()");
                            afterBeforeLoginCheck();
                        }
                    });

                    Log.e("InitHandler", " checkBeforeLoginInfo account = " + account);
                    // A non-null return continues here; the callback paths continue through Fail
                    // or loginCallback.
                    if (account != null) {
                        afterBeforeLoginCheck();
                    }
                    return;
                }
            }
        }

        afterBeforeLoginCheck();
    }

    /**
     * 檢查Bobii App更新
     */
    private void checkCymerelUpdate() {
        // Asks the updater synchronously on the executor thread, passing the installed
        // versionCode. needUpdateStatus shows a forced upgrade dialog with an empty version, which
        // skips the version check in showAppStoreUpgradeDialog, and returns so the dialog's button
        // decides what follows. Every other result, or a missing package, continues to
        // checkArmaUpdate.
        Log.debug("InitHandler", "InitHandler DevTrace checkCymerelUpdate");
        int versionCode;

        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            CymerelUpdateChecker cymerelUpdateChecker = new CymerelUpdateChecker(activity, DeviceIdentity.getProjectPrefix());
            Log.debug("InitHandler", "versionCode = " + versionCode);
            int result = cymerelUpdateChecker.CheckUpdate(activity.getPackageName(), versionCode, false);
            Log.debug("InitHandler", "result = " + result);
            if (result == CymerelUpdateChecker.needUpdateStatus) {
                Log.debug("InitHandler", "need update");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAppStoreUpgradeDialog(true, "", "");
                    }
                });
                return;
            } else if (result == CymerelUpdateChecker.upToDateStatus) {
                Log.debug("InitHandler", "not need update");
            } else {
                Log.debug("InitHandler", "else case");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean runArma = true;

        proceedAfterUpdateCheck(runArma);
    }

    /**
     * 檢查Google Play Store更新
     */
    private void checkGooglePlay() {
        // Projects without a store URL go straight to checkArmaUpdate. Otherwise the URL's JSON is
        // read for forceUpdate, msg and ver. A ver not above the installed versionCode, or any
        // failure, continues to checkArmaUpdate; a higher ver shows the upgrade dialog on the UI
        // thread. Example: ver "120" with installed 118 shows the dialog, while an empty or
        // non-numeric ver makes parseInt throw and ends in onFail.
        Log.debug("InitHandler", "InitHandler DevTrace checkGooglePlay");
        String projectPrefix = DeviceIdentity.getProjectPrefix();
        String upgradeUrl = StoreUtils.getStoreUrl(projectPrefix);

        if (isNullOrEmpty(upgradeUrl)) {
            afterCheckGooglePlay();
            return;
        } else {
            final VersionCheckCallback messageCallback =
                    new VersionCheckCallback() {
                        @Override
                        public void onFail(String code, String message) {
                            Log.debug("InitHandler", "InitHandler DevTrace checkGooglePlay fail (" + code + ", " + message + " ) ");
                            afterCheckGooglePlay();
                        }


                        @Override
                        public void onSuccess(String result) {
                            try {
                                Log.debug("InitHandler", "InitHandler upgrade result : " + result);
                                JSONObject json = new JSONObject(result);
                                final boolean needUpgrade = json.optBoolean("forceUpdate");
                                final String broadcastMessage = json.optString("msg");
                                final String versionCode = json.optString("ver");

                                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                                if (Integer.parseInt(versionCode) <= packageInfo.versionCode) {

                                    Log.debug("InitHandler", "InitHandler DevTrace checkGooglePlay success -> 已是最新版本 ");
                                    afterCheckGooglePlay();
                                    return;
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showAppStoreUpgradeDialog(needUpgrade, versionCode, broadcastMessage);
                                        }
                                    });
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                                // Both catches route to this callback's own onFail, which
                                // continues the update chain.
                                onFail(codeJsonError, "JSONException : " + je.getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                                onFail(codeException, "Exception : " + e.getMessage());
                            }
                        }
                    };
            Log.e("InitHandler", "InitHandler DevTrace checkGooglePlay");
            fetchVersionInfo(upgradeUrl, messageCallback);
        }
    }

    /**
     * Google Play Store-完成後
     */
    private void afterCheckGooglePlay() {
        boolean runArma = true;

        proceedAfterUpdateCheck(runArma);
    }

    /**
     * fetchVersionInfo reports through these on an executor thread, except for a missing URL,
     * which is reported on the caller's thread.
     */
    interface VersionCheckCallback {
        void onFail(String code, String message);

        void onSuccess(String result);
    }

    /**
     * 取Version訊息
     */
    private void fetchVersionInfo(final String urlString, final VersionCheckCallback callback) {
        // GETs the URL on the executor through Firebase Performance instrumentation and passes the
        // body to onSuccess only for HTTP 200; other statuses and IO errors give codeHttpError,
        // and other exceptions give codeException. A null callback throws at once, and a null or
        // empty URL fails with codeUrlMissing. The connection is disconnected on every path after
        // it opens.
        if (callback == null) {
            throw new IllegalArgumentException(" callback is null");
        }
        if (urlString == null) {
            callback.onFail(codeUrlMissing, " url not found ");
            return;
        }
        if (urlString.equals("")) {
            callback.onFail(codeUrlMissing, " url not found ");
            return;
        }

        executor.execute(new Runnable() {
            public void run() {
                HttpURLConnection httpConnection = null;
                try {
                    URL url = new URL(urlString);
                    httpConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpConnection.setRequestMethod("GET");
                    int responseCode = httpConnection.getResponseCode();

                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        callback.onFail(codeHttpError, " HTTP_RESPONSE_MESSAGE : " + httpConnection.getResponseMessage());
                    } else {
                        String responseString = ApiConnection.readStream(httpConnection.getInputStream());
                        callback.onSuccess(responseString);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFail(codeHttpError, "IOException : " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(codeException, "EXCEPTION = " + e.getMessage());
                } finally {
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * App 更新提示
     */
    private void showAppStoreUpgradeDialog(final boolean needUpgrade, final String versionCode, final String broadcastMessage) {
        // When the check below finds the app up to date, background state returns to idle and no
        // dialog appears; a parse failure is only printed and the dialog is shown. needUpgrade
        // gives a button that opens the store and ends the background chain without
        // checkArmaUpdate; otherwise a continue button runs checkArmaUpdate.
        this.dismissDialogs();
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // The server version is checked again here. An empty versionCode, as on the path from
            // checkCymerelUpdate, skips the check and always shows the dialog.
            if (versionCode != null && !versionCode.equalsIgnoreCase("") &&
                    (Integer.parseInt(versionCode) <= packageInfo.versionCode)) {
                Log.debug("InitHandler", "InitHandler 已是最新版本 ");
                setBackgroundState(STATE_IDLE);
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("InitHandler", "InitHandler DevTrace showAppStoreUpgradeDialog ( " + "serverVersion = " + versionCode + ", serverMessage = " + broadcastMessage + " )");
        alertDialog = new TwoButtonDialog(this.activity);
        alertDialog.setHeader("發現新版本");
        if ((broadcastMessage == null) || (broadcastMessage.equals(""))) {
            alertDialog.setBody("下載最新的版本\n享受最好的服務");
        } else {
            alertDialog.setBody(broadcastMessage);
        }

        if (needUpgrade) {
            alertDialog.setNegativeButton("立即前往更新", new View.OnClickListener() {
                public void onClick(final View v) {
                    openAppStore();
                    dismissDialogs();
                    // false sets background state to idle without running checkArmaUpdate.
                    boolean runArma = false;
                    proceedAfterUpdateCheck(runArma);
                }
            });
        } else {
            alertDialog.setNegativeButton("繼續使用", new View.OnClickListener() {
                public void onClick(final View v) {
                    boolean runArma = true;
                    proceedAfterUpdateCheck(runArma);
                }
            });
        }

        alertDialog.setCancelable(false);
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 登入後檢查
     */
    private void afterAccountCheck() {
        // Success is posted before the background chain starts, so callbacks do not wait for the
        // purchase restore, parental control or the update checks.
        Log.e("InitHandler", "InitHandler DevTrace afterCheckAccountHeadendId ");

        Log.e("InitHandler", "InitHandler DevTrace callback Success  ");
        // Firebase Analytics
        sendFirebaseUserProperties();

        finishForegroundInit();
        startBackgroundChecking();
    }

    private void afterBeforeLoginCheck() {
        Log.e("InitHandler", "afterCheckBeforeLoginInfo ");
        proceedAfterLogin();
    }

    /**
     * Only logs; the notification check has no effect on the run's outcome.
     */
    private void afterNotificationCheck() {
        Log.e("InitHandler", " afterCheckAcmeSystemNotification");
    }

    /**
     * Clears the timestamp so the next non-retry checkServer runs the full chain instead of the
     * 10-minute shortcut.
     */
    public void resetLastCheckTime() {
        lastCheckTime = (long) 0;
    }

    /**
     * Closes and forgets both dialog fields and does nothing for a field that is already null.
     */
    public void dismissDialogs() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (notificationDialog != null) {
            notificationDialog.dismiss();
            notificationDialog = null;
        }
    }

}
