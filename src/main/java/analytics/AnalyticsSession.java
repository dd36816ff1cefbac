package analytics;

import android.content.Context;
import android.os.SystemClock;

import com.normedex.lib.utils.Log;

/**
 * The viewing session of the channel screen: the ids it is reported under, and how long it has
 * been tracked. One instance per process.
 */
public class AnalyticsSession {
    public static final AnalyticsSession instance = new AnalyticsSession();

    private static final String TAG = "AnalyticsSession";
    private String puid = "";
    private String deviceFingerprint = "";
    private String projectPrefix = "";
    private String projectCode = "";
    private String appPackage = "";
    private boolean backKeyAd;
    private long trackingSince = -1;

    private AnalyticsSession() {
    }

    public AnalyticsSession setPuid(String puid) {
        this.puid = puid;
        return this;
    }

    public AnalyticsSession setDeviceFingerprint(String deviceFingerprint) {
        this.deviceFingerprint = deviceFingerprint;
        return this;
    }

    public AnalyticsSession setProjectPrefix(String projectPrefix) {
        this.projectPrefix = projectPrefix;
        return this;
    }

    public AnalyticsSession setProjectCode(String projectCode) {
        this.projectCode = projectCode;
        return this;
    }

    public AnalyticsSession setAppPackage(String appPackage) {
        this.appPackage = appPackage;
        return this;
    }

    /**
     * Whether the back key is handed to a playing ad rather than to the screen.
     */
    public boolean isBackKeyAd() {
        return backKeyAd;
    }

    public void startTracking(Context context) {
        trackingSince = SystemClock.elapsedRealtime();
        Log.i(TAG, "start " + appPackage + " " + projectCode + " (" + projectPrefix + ") puid=" + puid + " device=" + deviceFingerprint);
    }

    /**
     * Ends the tracked stretch; a pause without a start reports nothing.
     */
    public void reportPause() {
        if (trackingSince < 0) {
            return;
        }
        Log.i(TAG, "pause after " + (SystemClock.elapsedRealtime() - trackingSince) + " ms, " + projectCode + " puid=" + puid);
        trackingSince = -1;
    }
}
