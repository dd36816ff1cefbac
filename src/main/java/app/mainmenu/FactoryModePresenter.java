package app.mainmenu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.js.litv.home.Activity_QrCode;
import com.normedex.home.AutoTestActivity;
import com.normedex.home.service.OpService;
import com.normedex.lib.utils.Log;

import account.ticket.ActivityNavigator;
import app.config.AppPreferences;
import app.config.BuildInfo;
import app.config2.ConfigMappingClient;
import app.logging.LogReporter;

/**
 * Device actions of the factory-mode screen. Results that arrive on worker threads are shown on
 * the main thread.
 */
public class FactoryModePresenter implements FactoryModeContract {
    private static final String TAG = "FactoryModePresenter";

    private final ActivityNavigator view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FactoryModePresenter(ActivityNavigator view) {
        this.view = view;
    }

    private void post(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.showMessage(message);
            }
        });
    }

    private void open(Intent intent, String who) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.launchActivity(intent, who);
        } catch (Exception e) {
            view.showMessage(who + " failed: " + e.getMessage());
        }
    }

    /**
     * The spinner items read "projectNum,purchaseMode"; an item without a comma clears the forced
     * project.
     */
    @Override
    public void setDeviceEnv(String item) {
        Context ctx = view.getContext();
        if (item == null || !item.contains(",")) {
            AppPreferences.setProjectConfigForceProjectNum(ctx, "");
            AppPreferences.setProjectConfigForcePurchaseMode(ctx, -1);
            return;
        }
        String[] parts = item.split(",");
        AppPreferences.setProjectConfigForceProjectNum(ctx, parts[0].trim());
        int mode = -1;
        try {
            mode = Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            Log.e(TAG, "setDeviceEnv purchase mode: " + item);
        }
        AppPreferences.setProjectConfigForcePurchaseMode(ctx, mode);
    }

    @Override
    public void runDeviceEnvCheck() {
        ConfigMappingClient.fetchProxyConfig(LogReporter.getInstance().getDeviceId(), new ConfigMappingClient.DeviceCallback() {
            @Override
            public void onProxySelected(int code) {
                post("device env: " + code);
            }

            @Override
            public void onFail() {
                post("device env check failed");
            }
        });
    }

    @Override
    public void openDeviceInfo() {
        open(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS), "openDeviceInfo");
    }

    @Override
    public void openAppList() {
        open(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), "openAppList");
    }

    @Override
    public void reportRentalInfo() {
        Context ctx = view.getContext();
        LogReporter.getInstance().sendEventLog("factory_mode_rental_info", AppPreferences.describeSettings(ctx) + BuildInfo.toDebugString(), "FactoryModeActivity", null);
        view.showMessage("device id: " + LogReporter.getInstance().getDeviceId());
    }

    @Override
    public void showRemoteControlGuide() {
        Context ctx = view.getContext();
        ctx.startService(new Intent(ctx, OpService.class));
        Intent intent = new Intent(ctx, Activity_QrCode.class);
        intent.putExtra("APP_Mode", "9456");
        intent.putExtra("type", "remote");
        open(intent, "showRemoteControlGuide");
    }

    @Override
    public void enableAdb() {
        try {
            Runtime.getRuntime().exec(new String[]{"start", "adbd"});
        } catch (Exception e) {
            Log.e(TAG, "enableAdb: " + e.getMessage());
        }
    }

    @Override
    public void clearAppConfig() {
        AppPreferences.clearAllPrefs(view.getContext());
        view.showMessage("app config cleared");
    }

    @Override
    public void clearAppDataAndNotify() {
        view.showMessage("clear app data");
        ActivityManager am = (ActivityManager) view.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        am.clearApplicationUserData();
    }

    @Override
    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + view.getContext().getPackageName()));
        open(intent, "openAppSettings");
    }

    @Override
    public void reportLogcat() {
        boolean sent = LogReporter.getInstance().sendLogcatZip(view.getContext(), "trace.mainmenu.reportByUser", "FactoryModeActivity");
        // The log settings of the project config decide whether the report goes out.
        view.showMessage(sent ? "logcat report sent" : "logcat report not sent (the log settings allow none)");
    }

    @Override
    public void openBasicSpeedTest() {
        open(new Intent(view.getContext(), AutoTestActivity.class), "openBasicSpeedTest");
    }

    @Override
    public void enableTracing() {
        Debug.startMethodTracing("litv_home");
        view.showMessage("tracing started");
    }

    @Override
    public void setCrazyMidrollEnabled(boolean enabled) {
        AppPreferences.setChannelCrazyMidroll(view.getContext(), enabled);
    }

    @Override
    public void setChannelDisableSleepMode(boolean enabled) {
        AppPreferences.setChannelDisableSleepMode(view.getContext(), enabled);
    }

    @Override
    public void setChannelDebugMode(boolean enabled) {
        AppPreferences.setChannelDebugMode(view.getContext(), enabled);
    }

    @Override
    public void setVodDebugMode(boolean enabled) {
        AppPreferences.setVodDebugMode(view.getContext(), enabled);
    }

    @Override
    public void setHideStagingTipMode(boolean enabled) {
        AppPreferences.setHideStagingTipMode(view.getContext(), enabled);
    }

    /**
     * An empty URL removes the device's mapping, any other sets it; the app then restarts clean so
     * the next start reads the new environment.
     */
    @Override
    public void resetDeviceEnv(String configUrl) {
        String deviceId = LogReporter.getInstance().getDeviceId();
        ConfigMappingClient.DeviceCallback callback = new ConfigMappingClient.DeviceCallback() {
            @Override
            public void onProxySelected(int code) {
                AppPreferences.clearAllPrefs(view.getContext());
                post("device env set: " + code);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onBack();
                    }
                });
            }

            @Override
            public void onFail() {
                post("device env reset failed");
            }
        };
        if (configUrl == null || configUrl.isEmpty()) {
            ConfigMappingClient.deleteDeviceWithRetry(deviceId, callback);
        } else {
            ConfigMappingClient.setDeviceProxy(deviceId, configUrl, callback);
        }
    }
}
