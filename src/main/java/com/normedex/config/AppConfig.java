package com.normedex.config;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Build settings of this build, read by name through app.config.BuildInfo (reflection), so every
 * field is public. Values agree with the manifest (versionCode 1, versionName 1.0) and with the
 * default project code of app.device2.DeviceIdentity.
 */
public class AppConfig {
    public static final String APPLICATION_ID = "com.js.litv.home";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "PUB";
    public static final String BUILD_TIME = "20240122111225";
    public static final String SWVER_FULL_NAME = "LTAGP0231054LTV20240122111225";
    public static final boolean IS_DEBUG = false;
    public static final boolean IS_CABLE = false;
    public static final boolean IS_FREE_TV = false;
    public static final boolean IS_GOOGLE_PLAY = false;
    /**
     * Scheme of the app's deep links (<scheme>://…/app/tv?view=…).
     */
    public static final String INTENT_SCHEME = "vodapp";
    public static final String DEVICE_TYPE_FOR_GET_URLS = "tv";
    public static final String PUBLIC_PLATFORM_NAME = "";
    public static final String CHANNEL_DEFAULT_HEADEND_ID = "TW00100";
    public static final String CHANNEL_DEFAULT_FREE_HEADEND_ID = "TW00200";
    /**
     * When not empty, the EPG database is downloaded from here instead of the configured URLs.
     */
    public static final String CHANNEL_CUSTOM_EPG_SQLITE_DOWNLOAD_PATH = "";
    /**
     * The config-mapping master that factory mode asks for and sets the device's environment.
     */
    public static final String CONFIG_MAPPING_MASTER_URL = "http://configmapping.stub.example/CMMasterv1";
    /**
     * The stream the VAST example's players play when the asset's URL can't be looked up.
     */
    public static final String VAST_EXAMPLE_STREAM_URL = "http://teststream.stub.example/23523_700K.mp4";
    /**
     * The stream of the local testing page's SD channel button.
     */
    public static final String LOCAL_TESTING_SD_CHANNEL_URL = "http://teststream.stub.example/23523_700K.mp4";

    /**
     * What opens at boot: "bootSettingForOpenMainMenu", "bootSettingForOpenChannel", or "" (the
     * bless screen, also when nothing is stored).
     */
    public static String getBootDefaultSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("boot_default_setting", "");
    }

    public static void setBootDefaultSetting(Context context, String setting) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("boot_default_setting", setting).commit();
    }
}
