package version;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The UI theme version the user picked (0 is the classic layout, any other value a newer one),
 * kept in the app's preferences, and the name of the caller that started the app.
 */
public class VersionChecker {

    private static final String PREFS = "version_checker";
    private static final String KEY_THEME_VERSION = "theme_version";
    private static final String KEY_CALL_FROM = "call_from";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getThemeVersion(Context context) {
        return prefs(context).getInt(KEY_THEME_VERSION, 0);
    }

    public static void setThemeVersion(Context context, int version) {
        prefs(context).edit().putInt(KEY_THEME_VERSION, version).apply();
    }

    public static int getVersion(Context context) {
        return getThemeVersion(context);
    }

    public static int getLayoutVersion(Context context) {
        return getThemeVersion(context);
    }

    public static int getVersionType(Context context) {
        return getThemeVersion(context);
    }

    public static int getLayoutType(Context context) {
        return getThemeVersion(context);
    }

    public static int getUiVersion(Context context) {
        return getThemeVersion(context);
    }

    public static int getVersionState(Context context) {
        return getThemeVersion(context);
    }

    public static int getMode(Context context) {
        return getThemeVersion(context);
    }

    public static int getDeviceType(Context context) {
        return getThemeVersion(context);
    }

    public static int getScreenType(Context context) {
        return getThemeVersion(context);
    }

    public static int check(Context context) {
        return getThemeVersion(context);
    }

    public static String getCallFrom(Context context) {
        return prefs(context).getString(KEY_CALL_FROM, "");
    }

    public static void setCallFrom(Context context, String from) {
        prefs(context).edit().putString(KEY_CALL_FROM, from).apply();
    }
}
