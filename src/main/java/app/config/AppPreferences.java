/*
 * Reads and writes app settings in Android SharedPreferences files. Each static helper opens the
 * named file in private mode and writes with a synchronous commit. Typed setters and getters pair
 * up through key constants and fixed file names, so a value written by a setter is read back by
 * its matching getter only while both use the same key text and file. Most getters turn exceptions
 * and a null context into a fixed default. resetIfNewer keeps its id in a separate file so
 * clearAllPrefs can wipe the settings files without losing that id.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Declared abstract so it cannot be instantiated directly; every member is static.
 */
public abstract class AppPreferences {

    /**
     * Removes every key in the named file. commit() writes to storage before it returns, so a read
     * right after this call sees the empty file.
     */
    public static void clearPrefs(Context ctx, String prefName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Setting values through setWelcomePageValue uses caller-chosen keys in one file, so this
     * clears all of them at once, whatever their keys.
     */
    public static void clearWelcomePagePrefs(Context ctx) {
        clearPrefs(ctx, WELCOME_PAGE_PREFERENCES);
    }

    /**
     * The four put helpers differ only in value type. Each one opens the file, stages one key and
     * commits synchronously, replacing any earlier value under that key whatever its type.
     */
    public static void putBoolean(String key, boolean value, Context ctx, String prefName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(String key, int value, Context ctx, String prefName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(String key, long value, Context ctx, String prefName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * A null value removes the key, because SharedPreferences treats putString(key, null) the same
     * as remove(key).
     */
    public static void putString(String key, String value, Context ctx, String prefName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The get helpers return defaultValue when the key is absent. If the key was stored with a
     * different type, SharedPreferences throws ClassCastException, and these helpers pass it on to
     * the caller.
     */
    public static boolean getBoolean(String key, boolean defaultValue, Context ctx, String prefName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue, Context ctx, String prefName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue, Context ctx, String prefName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue, Context ctx, String prefName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    //region setter
    private static final String WELCOME_PAGE_PREFERENCES = "com.normedex.config.welcomePage";

    private static final String PROJECT_CONFIG_FORCE_PROJECT_NUM = "projectConfigForceProjectNum";

    public static void setProjectConfigForceProjectNum(Context ctx, String value) {
        // Most flags share the "com.normedex.config.AppConfig" file, which clearAllPrefs wipes.
        putString(PROJECT_CONFIG_FORCE_PROJECT_NUM, value, ctx, "com.normedex.config.AppConfig");
    }

    private static final String PROJECT_CONFIG_FORCE_PURCHASE_MODE = "projectConfigForcePurchaseMode";

    /**
     * Stored as an int. Until this is called, getProjectConfigForcePurchaseMode reads -1.
     */
    public static void setProjectConfigForcePurchaseMode(Context ctx, int value) {
        putInt(PROJECT_CONFIG_FORCE_PURCHASE_MODE, value, ctx, "com.normedex.config.AppConfig");
    }

    private static final String MAIN_MENU_FORCE_URI_INTENT_SCHEME = "mainMenuForceUriIntentScheme";

    public static void setMainMenuForceUriIntentScheme(Context ctx, String value) {
        putString(MAIN_MENU_FORCE_URI_INTENT_SCHEME, value, ctx, "com.normedex.config.AppConfig");
    }

    private static final String LITV_HOME_MAIN_MENU_JSON = "litvHomeMainMenuJson";

    /**
     * Stores the JSON text exactly as given; nothing here parses or validates it.
     */
    public static void setLitvHomeMainMenuJson(Context ctx, String value) {
        putString(LITV_HOME_MAIN_MENU_JSON, value, ctx, "com.normedex.home.LiTVHome");
    }

    private static final String CHANNEL_DEBUG_MODE = "channelDebugMode";

    public static void setChannelDebugMode(Context ctx, boolean value) {
        putBoolean(CHANNEL_DEBUG_MODE, value, ctx, "com.normedex.config.AppConfig");
    }

    private static final String CHANNEL_DISABLE_SLEEP_MODE = "channelDisableSleepMode";

    public static void setChannelDisableSleepMode(Context ctx, boolean value) {
        putBoolean(CHANNEL_DISABLE_SLEEP_MODE, value, ctx, "com.normedex.config.AppConfig");
    }

    private static final String CHANNEL_CRAZY_MIDROLL = "channelCrazyMidroll";

    public static void setChannelCrazyMidroll(Context ctx, boolean value) {
        putBoolean(CHANNEL_CRAZY_MIDROLL, value, ctx, "com.normedex.config.AppConfig");
    }

    private static final String VOD_DEBUG_MODE = "vodDebugMode";

    public static void setVodDebugMode(Context ctx, boolean value) {
        putBoolean(VOD_DEBUG_MODE, value, ctx, "com.normedex.config.AppConfig");
    }

    private static final String HIDE_STAGING_TIP_MODE = "hideStagingTipMode";

    public static void setHideStagingTipMode(Context ctx, boolean value) {
        putBoolean(HIDE_STAGING_TIP_MODE, value, ctx, "com.normedex.config.AppConfig");
    }

    private static final String CLOSE_INFO_BANNER_FOR_VOD = "closeInfoBannerForVod";

    /**
     * The Integer is unboxed for putInt, so a null value throws NullPointerException before
     * anything is written.
     */
    public static void setCloseInfoBannerForVod(Context ctx, Integer value) {
        putInt(CLOSE_INFO_BANNER_FOR_VOD, value, ctx, "com.normedex.config.AppConfig");
    }

    private static final String CDN_SOURCE_FOR_CHANNEL = "cdnSourceForChannel";

    /**
     * Maps a source index to a stored id. 0 stores the empty string, and 1 to 3 store fixed ids
     * equal to the sourceIdsByLabel values for the labels at those positions in sourceLabels. For
     * example, id 2 stores the same string as sourceIdsByLabel.get(sourceLabels.get(2)). A null id
     * throws NullPointerException when the switch unboxes it.
     */
    public static void setCdnSourceForChannel(Context ctx, Integer id) {
        String value;
        switch (id) {
            case 0:
                value = "";
                break;

            case 1:
                value = "35C575CC3255AB14AECD504B0F343163";
                break;

            case 2:
                value = "972C7B40E2C430A51E7F3ECC6D19AC31";
                break;

            case 3:
                value = "18DA069BD6DDB236A0273F0FB99AD504";
                break;

            // Out-of-range ids such as 4 or -1 return without writing, so the previous choice
            // stays in place instead of being blanked.
            default:
                return;
        }
        putString(CDN_SOURCE_FOR_CHANNEL, value, ctx, "com.normedex.config.AppConfig");
    }

    private static final String CDN_SOURCE_FOR_VOD = "cdnSourceForVod";

    /**
     * Same mapping as setCdnSourceForChannel but under the VOD key, so channel and VOD sources are
     * chosen independently.
     */
    public static void setCdnSourceForVod(Context ctx, Integer id) {
        String value;
        switch (id) {
            case 0:
                value = "";
                break;

            case 1:
                value = "35C575CC3255AB14AECD504B0F343163";
                break;

            case 2:
                value = "972C7B40E2C430A51E7F3ECC6D19AC31";
                break;

            case 3:
                value = "18DA069BD6DDB236A0273F0FB99AD504";
                break;

            default:
                return;
        }
        putString(CDN_SOURCE_FOR_VOD, value, ctx, "com.normedex.config.AppConfig");
    }

    private static final String PLAY_ADS_FOR_CHANNEL = "playAdsForChannel";

    /**
     * The paired getter defaults to true, so ads stay on until false is stored here.
     */
    public static void setPlayAdsForChannel(Context ctx, boolean value) {
        putBoolean(PLAY_ADS_FOR_CHANNEL, value, ctx, "com.normedex.config.AppConfig");
    }

    private static final String PLAY_ADS_FOR_VOD = "playAdsForVod";

    public static void setPlayAdsForVod(Context ctx, boolean value) {
        putBoolean(PLAY_ADS_FOR_VOD, value, ctx, "com.normedex.config.AppConfig");
    }

    /**
     * The key is chosen by the caller. Every welcome-page entry lives in one file, and
     * clearWelcomePagePrefs wipes them together.
     */
    public static void setWelcomePageValue(Context ctx, String key, String value) {
        putString(key, value, ctx, WELCOME_PAGE_PREFERENCES);
    }

    /**
     * Caller-keyed strings kept in their own file. getDauEvent returns an empty string for any key
     * never set.
     */
    public static void setDauEvent(Context ctx, String key, String value) {
        putString(key, value, ctx, "com.normedex.config.dauEvent");
    }

    private static final String APP_CONFIG_RESET_ID = "appConfigResetId";

    /**
     * Compares newResetId with the id kept in the reset-id file. On first run the stored value is
     * -1: the method records the new id and returns false without clearing anything. With 3 stored
     * and 5 passed, clearAllPrefs runs, 5 is stored and the method returns true. With 5 stored and
     * 5 or 4 passed, nothing changes and it returns false. Passing -1 on first run stores -1, so
     * the next call is treated as a first run again.
     */
    public static boolean resetIfNewer(Context ctx, int newResetId) {
        boolean result = false;
        int oldResetId = getInt(APP_CONFIG_RESET_ID, -1, ctx, "com.normedex.config.AppConfig.ResetId");

        if (oldResetId == -1) {
            putInt(APP_CONFIG_RESET_ID, newResetId, ctx, "com.normedex.config.AppConfig.ResetId");
        } else if (newResetId > oldResetId){
            // Clearing comes before the new id is saved. If the process stops between the two
            // steps, the old id remains, and the next call clears again.
            clearAllPrefs(ctx);
            putInt(APP_CONFIG_RESET_ID, newResetId, ctx, "com.normedex.config.AppConfig.ResetId");
            result = true;
        }
        return result;
    }

    /**
     * Files left alone: the welcome-page file, dauEvent, com.normedex.home.LiTVHome and the reset-id
     * file.
     */
    public static void clearAllPrefs(Context ctx) {
        // These file names are literals that must match the constants and literals the setters and
        // getters use, such as FAKE_RESOLUTION_PREF, the two decoder files and
        // ANDROID_TV_CHANNEL_PREF. If one of those names changes here but not there, that file is
        // no longer cleared.
        clearPrefs(ctx, "tv_player_sqlite_client_pref");
        clearPrefs(ctx, "fake_resolution_pref");
        clearPrefs(ctx, "channel_user_decoder_pref");
        clearPrefs(ctx, "vod_user_decoder_pref");
        // After this step every getter for this file returns its default. For example,
        // isPlayAdsForChannel gives true and getProjectConfigForcePurchaseMode gives -1.
        clearPrefs(ctx, "com.normedex.config.AppConfig");
        //for Android TV Channel
        clearPrefs(ctx, "android_tv_channel_pref");
    }

    /**
     * File shared by the Android TV channel setters and getters below. clearAllPrefs clears it
     * through a matching literal.
     */
    private static final String ANDROID_TV_CHANNEL_PREF = "android_tv_channel_pref";

    private static final String ANDROID_TV_CHANNEL_RECOMMEND_API_DATA = "androidTVChannelRecommendApiData";

    public static void setAndroidTvChannelRecommendApiData(Context ctx, String value) {
        putString(ANDROID_TV_CHANNEL_RECOMMEND_API_DATA, value, ctx, ANDROID_TV_CHANNEL_PREF);
    }

    private static final String ANDROID_TV_CHANNEL_RECOMMEND_CALL_API_TIME = "androidTVChannelRecommendCallApiTime";

    /**
     * Stores the current wall-clock time in milliseconds since the epoch;
     * getAndroidTvChannelRecommendCallApiTime reads it back.
     */
    public static void setAndroidTvChannelRecommendCallApiTime(Context ctx) {
        putLong(ANDROID_TV_CHANNEL_RECOMMEND_CALL_API_TIME, System.currentTimeMillis(), ctx, ANDROID_TV_CHANNEL_PREF);
    }

    private static final String ADD_ANDROID_TV_CHANNEL_DIALOG_INFO = "addAndroidTvChannelDialogInfo";

    public static void setAddAndroidTvChannelDialogInfo(Context ctx, String value) {
        putString(ADD_ANDROID_TV_CHANNEL_DIALOG_INFO, value, ctx, ANDROID_TV_CHANNEL_PREF);
    }

    private static final String GOOGLE_IAB_RESTORE_TO_ACG_CHECKED = "googleIabRestoreToAcgChecked";

    public static void setGoogleIabRestoreToAcgChecked(Context ctx, boolean value) {
        putBoolean(GOOGLE_IAB_RESTORE_TO_ACG_CHECKED, value, ctx, "com.normedex.config.AppConfig");
    }
    //endregion setter

    //region getter
    public static String getCdnSourceForChannel(Context ctx) {
        // There is no null check here. A null ctx raises NullPointerException inside the try, and
        // the catch returns the empty string, which is the same value that index 0 stores.
        String result = "";
        try {
            result = getString(CDN_SOURCE_FOR_CHANNEL, "", ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getCdnSourceForVod(Context ctx) {
        String result = "";
        try {
            result = getString(CDN_SOURCE_FOR_VOD, "", ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isChannelDebugMode(Context ctx) {
        // Both the null check and the catch yield false. Callers of this flag and of the other
        // is-flags below get the default instead of an exception.
        boolean result = false;
        try {
            if (ctx != null)
                result = getBoolean(CHANNEL_DEBUG_MODE, false, ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isChannelDisableSleepMode(Context ctx) {
        boolean result = false;
        try {
            if (ctx != null)
                result = getBoolean(CHANNEL_DISABLE_SLEEP_MODE, false, ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isChannelCrazyMidroll(Context ctx) {
        boolean result = false;
        try {
            if (ctx != null)
                result = getBoolean(CHANNEL_CRAZY_MIDROLL, false, ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isVodDebugMode(Context ctx) {
        boolean result = false;
        try {
            if (ctx != null)
                result = getBoolean(VOD_DEBUG_MODE, false, ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isHideStagingTipMode(Context ctx) {
        boolean result = false;
        try {
            if (ctx != null)
                result = getBoolean(HIDE_STAGING_TIP_MODE, false, ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 when the value is unset, or on any caught exception, including one caused by a
     * null ctx.
     */
    public static int getCloseInfoBannerForVod(Context ctx) {
        int result = 0;
        try {
            result = getInt(CLOSE_INFO_BANNER_FOR_VOD, 0, ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isPlayAdsForChannel(Context ctx) {
        // Both the initial value and the stored-value fallback are true, so ads play unless false
        // was explicitly stored.
        boolean result = true;
        try {
            if (ctx != null)
                result = getBoolean(PLAY_ADS_FOR_CHANNEL, true, ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isPlayAdsForVod(Context ctx) {
        boolean result = true;
        try {
            if (ctx != null)
                result = getBoolean(PLAY_ADS_FOR_VOD, true, ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An absent key and a null ctx both give an empty string, which callers cannot tell apart from
     * a stored empty string.
     */
    public static String getWelcomePageValue(String key, Context ctx) {
        String result = "";
        try {
            if (ctx != null)
                result = getString(key, "", ctx, WELCOME_PAGE_PREFERENCES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getDauEvent(String key, Context ctx) {
        String result = "";
        try {
            if (ctx != null)
                result = getString(key, "", ctx, "com.normedex.config.dauEvent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getMainMenuForceUriIntentScheme(Context ctx) {
        String result = "";
        try {
            if (ctx != null)
                result = getString(MAIN_MENU_FORCE_URI_INTENT_SCHEME, "", ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getLitvHomeMainMenuJson(Context ctx) {
        String result = "";
        try {
            if (ctx != null)
                result = getString(LITV_HOME_MAIN_MENU_JSON, "", ctx, "com.normedex.home.LiTVHome");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getProjectConfigForceProjectNum(Context ctx) {
        String result = "";
        try {
            if (ctx != null)
                result = getString(PROJECT_CONFIG_FORCE_PROJECT_NUM, "", ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getProjectConfigForcePurchaseMode(Context ctx) {
        // -1 is returned when the value is unset, for a null ctx and on failure. A stored -1
        // therefore cannot be told apart from those cases.
        int result = -1;
        try {
            if (ctx != null)
                result = getInt(PROJECT_CONFIG_FORCE_PURCHASE_MODE, -1, ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Labels in index order 0 to 3, matching the ids accepted by setCdnSourceForChannel and
     * setCdnSourceForVod, so a list position can be passed straight to those setters. The
     * double-brace form fills the list in the instance initializer of an anonymous subclass.
     */
    public static final ArrayList<String> sourceLabels = new ArrayList<String>() {{
        add("自動");
        add("訊號源 1");
        add("訊號源 2");
        add("訊號源 3");
    }};

    /**
     * Maps each label to the id string that the setters store for the same index. The first label
     * maps to the empty string, just as index 0 stores it.
     */
    public static final HashMap<String, String> sourceIdsByLabel = new HashMap<String, String>() {{
        put("自動", "");
        put("訊號源 1", "35C575CC3255AB14AECD504B0F343163");
        put("訊號源 2", "972C7B40E2C430A51E7F3ECC6D19AC31");
        put("訊號源 3", "18DA069BD6DDB236A0273F0FB99AD504");
    }};

    /**
     * Same key text as ANDROID_TV_CHANNEL_RECOMMEND_CALL_API_TIME, so this getter reads what the
     * setter wrote. The two constants must change together.
     */
    private static final String ANDROID_TV_CHANNEL_RECOMMEND_CALL_API_TIME2 = "androidTVChannelRecommendCallApiTime";

    /**
     * Returns 0 when the time was never stored. There is no try block or null check, so a null ctx
     * throws.
     */
    public static long getAndroidTvChannelRecommendCallApiTime(Context ctx) {
        return getLong(ANDROID_TV_CHANNEL_RECOMMEND_CALL_API_TIME2, 0, ctx, ANDROID_TV_CHANNEL_PREF);
    }

    /**
     * Same key text as ADD_ANDROID_TV_CHANNEL_DIALOG_INFO, keeping this getter on the entry its
     * setter writes.
     */
    private static final String ADD_ANDROID_TV_CHANNEL_DIALOG_INFO2 = "addAndroidTvChannelDialogInfo";

    public static String getAddAndroidTvChannelDialogInfo(Context ctx) {
        return getString(ADD_ANDROID_TV_CHANNEL_DIALOG_INFO2, "", ctx, ANDROID_TV_CHANNEL_PREF);
    }

    private static final String FAKE_RESOLUTION_PREF = "fake_resolution_pref";

    private static final String GOOGLE_IAB_RESTORE_TO_ACG_CHECKED2 = "googleIabRestoreToAcgChecked";

    /**
     * A null ctx or a caught exception returns true, while a context with no stored value returns
     * false.
     */
    public static boolean isGoogleIabRestoreToAcgChecked(Context ctx) {
        boolean result = true;
        try {
            if (ctx != null)
                result = getBoolean(GOOGLE_IAB_RESTORE_TO_ACG_CHECKED2, false, ctx, "com.normedex.config.AppConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static final String CHANNEL_USER_DECODER_PREF = "channel_user_decoder_pref";

    private static final String VOD_USER_DECODER_PREF = "vod_user_decoder_pref";

    /**
     * The same key name is used in both decoder files; the file, not the key, separates channel
     * from VOD.
     */
    private static final String USER_SET_LAST_DECODER = "user_set_last_decoder";

    /**
     * Integer.MIN_VALUE is returned when no decoder was saved, and the int result is boxed into an
     * Integer.
     */
    public static Integer getChannelUserDecoder(Context ctx) {
        return getInt(USER_SET_LAST_DECODER, Integer.MIN_VALUE, ctx, CHANNEL_USER_DECODER_PREF);
    }

    public static Integer getVodUserDecoder(Context ctx) {
        return getInt(USER_SET_LAST_DECODER, Integer.MIN_VALUE, ctx, VOD_USER_DECODER_PREF);
    }

    /**
     * The key is supplied by the caller; describeSettings passes the four user_set_last_bitrate
     * keys. Absent keys give an empty string.
     */
    public static String getFakeResolution(Context ctx, String key) {
        return getString(key, "", ctx, FAKE_RESOLUTION_PREF);
    }

    /**
     * Builds one "label = value" line per setting, newline-separated with no newline after the
     * last. ctx must not be null: the CDN and play-ads getters absorb a null ctx, but
     * getFakeResolution and the decoder getters read without a guard and throw.
     */
    public static String describeSettings(Context ctx) {
        StringBuffer buff = new StringBuffer();
        buff.append("channel cdn source = " + getCdnSourceForChannel(ctx) + "\n");
        buff.append("vod cdn source = " + getCdnSourceForVod(ctx) + "\n");
        buff.append("channel cdn source = " + getCdnSourceForChannel(ctx) + "\n");
        buff.append("default resolution = " + getFakeResolution(ctx, "user_set_last_bitrate") + "\n");
        buff.append("multiplayer resolution = " + getFakeResolution(ctx, "user_set_last_bitrate_for_multiplayer") + "\n");
        buff.append("channel resolution = " + getFakeResolution(ctx, "user_set_last_bitrate_for_channel") + "\n");
        buff.append("vod resolution = " + getFakeResolution(ctx, "user_set_last_bitrate_for_vod") + "\n");
        buff.append("channel decoder = " + getChannelUserDecoder(ctx) + "\n");
        buff.append("vod decoder = " + getVodUserDecoder(ctx) + "\n");
        buff.append("channel playAds = " + isPlayAdsForChannel(ctx) + "\n");
        buff.append("vod playAds = " + isPlayAdsForVod(ctx));
        return buff.toString();
    }
    //endregion getter
}
