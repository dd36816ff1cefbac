package app.mainmenu;

/**
 * Presenter of the hidden factory-mode screen: device actions and debug switches.
 */
public interface FactoryModeContract {
    void setDeviceEnv(String item);

    void runDeviceEnvCheck();

    void openDeviceInfo();

    void openAppList();

    void reportRentalInfo();

    void showRemoteControlGuide();

    void enableAdb();

    void clearAppConfig();

    void clearAppDataAndNotify();

    void openAppSettings();

    void reportLogcat();

    void openBasicSpeedTest();

    void enableTracing();

    void setCrazyMidrollEnabled(boolean enabled);

    void setChannelDisableSleepMode(boolean enabled);

    void setChannelDebugMode(boolean enabled);

    void setVodDebugMode(boolean enabled);

    void setHideStagingTipMode(boolean enabled);

    void resetDeviceEnv(String configUrl);
}
