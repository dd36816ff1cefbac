/*
 * Exposes build settings by looking up public fields of AppConfig by name, so each getter is a
 * one-line call to one of three typed readers. Each reader creates an AppConfig instance and reads
 * the field from it. If the field is missing or the class cannot be created or accessed, the
 * reader falls back to false, -1 or an empty string. toDebugString collects a subset of these
 * values into a multi-line summary.
 */
package app.config;

import com.normedex.config.AppConfig;

import java.lang.reflect.Field;

/**
 * 透過反射讀取 AppConfig 的建置設定欄位
 */
public abstract class BuildInfo {
    /**
     * Writes one "name = value" per line, with no newline after the build time. Failed reads show
     * as their fallback values.
     */
    public static String toDebugString() {
        StringBuffer buff = new StringBuffer();
        buff.append("getApplicationId = " + getApplicationId() + "\n");
        buff.append("getVersionCode = " + getVersionCode() + "\n");
        buff.append("getVersionName = " + getVersionName() + "\n");
        buff.append("getBuildType = " + getBuildType() + "\n");
        buff.append("getFlavor = " + getFlavor() + "\n");
        buff.append("isCable = " + isCable() + "\n");
        buff.append("isDebug = " + isDebug() + "\n");
        buff.append("getBuildTime = " + getBuildTime());
        return buff.toString();
    }

    public static String getApplicationId() {
        return readStringField("APPLICATION_ID");
    }

    public static String getBuildTime() {
        return readStringField("BUILD_TIME");
    }

    public static String getBuildType() {
        return readStringField("BUILD_TYPE");
    }

    public static String getChannelDefaultFreeHeadendId() {
        return readStringField("CHANNEL_DEFAULT_FREE_HEADEND_ID");
    }

    public static String getChannelDefaultHeadendId() {
        return readStringField("CHANNEL_DEFAULT_HEADEND_ID");
    }

    public static String getDeviceTypeForGetUrls() {
        return readStringField("DEVICE_TYPE_FOR_GET_URLS");
    }

    public static String getFlavor() {
        return readStringField("FLAVOR");
    }

    public static String getIntentScheme() {
        return readStringField("INTENT_SCHEME");
    }

    public static String getPublicPlatformName() {
        return readStringField("PUBLIC_PLATFORM_NAME");
    }

    public static String getSwverFullName() {
        return readStringField("SWVER_FULL_NAME");
    }

    public static int getVersionCode() {
        return readIntField("VERSION_CODE");
    }

    public static String getVersionName() {
        return readStringField("VERSION_NAME");
    }

    public static boolean isCable() {
        return readBooleanField("IS_CABLE");
    }

    public static boolean isDebug() {
        return readBooleanField("IS_DEBUG");
    }

    public static boolean isFreeTv() {
        return readBooleanField("IS_FREE_TV");
    }

    public static boolean isGooglePlay() {
        return readBooleanField("IS_GOOGLE_PLAY");
    }

    /**
     * getField finds only public fields, including inherited ones. newInstance needs an accessible
     * no-argument constructor, and for a static field the instance passed to get is ignored. If
     * the field holds another type, or holds null, the cast throws ClassCastException or
     * NullPointerException. The catch does not cover these, so they reach the caller.
     */
    public static boolean readBooleanField(String name) {
        boolean result = false;
        try {
            Class<?> appConfigClass = AppConfig.class;
            Field field = appConfigClass.getField(name);
            Object obj = appConfigClass.newInstance();
            result = (boolean) field.get(obj);
        } catch (NoSuchFieldException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns -1 on a caught failure, so getVersionCode gives -1 whenever VERSION_CODE cannot be
     * read.
     */
    public static int readIntField(String name) {
        int result = -1;
        try {
            Class<?> appConfigClass = AppConfig.class;
            Field field = appConfigClass.getField(name);
            Object obj = appConfigClass.newInstance();
            result = (int) field.get(obj);
        } catch (NoSuchFieldException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A field that holds null is returned as null; only a caught failure yields the empty string.
     */
    public static String readStringField(String name) {
        String result = "";
        try {
            Class<?> appConfigClass = AppConfig.class;
            Field field = appConfigClass.getField(name);
            Object obj = appConfigClass.newInstance();
            result = (String) field.get(obj);
        } catch (NoSuchFieldException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return result;
    }
}
