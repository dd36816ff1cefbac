package abr;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the channel banner's display mode (0 shows the banner panel, 1 hides it) in the
 * preferences, so the choice outlives the player view.
 */
public class AbrMonitor {
    private static final String PREF_NAME = "channel_banner_mode";
    private static final String KEY_MODE = "banner_mode";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getMode(Context context) {
        return prefs(context).getInt(KEY_MODE, 0);
    }

    public int getDisplayMode(Context context) {
        return getMode(context);
    }

    public int getBannerMode(Context context) {
        return getMode(context);
    }

    public void setMode(Context context, int mode) {
        prefs(context).edit().putInt(KEY_MODE, mode).apply();
    }

    public void setBannerMode(Context context, int mode) {
        setMode(context, mode);
    }
}
