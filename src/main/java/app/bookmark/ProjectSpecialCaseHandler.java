package app.bookmark;

import android.content.Context;

import app.config.BuildInfo;
import app.config2.ProjectConfigHandler;
import com.normedex.lib.data.config.object.Configure;

/**
 * The VOD screens' project switches. The purchase-mode checks are those of
 * billing.ProjectSpecialCaseHandler, reached through this class too.
 */
public abstract class ProjectSpecialCaseHandler extends billing.ProjectSpecialCaseHandler {

    /**
     * The platform name sent with URL and channel-config requests.
     */
    public static String getLicenseKey() {
        return BuildInfo.getDeviceTypeForGetUrls();
    }

    /**
     * True when the project plays VOD with the software decoder.
     */
    public static boolean isSpecialModel(String projectPrefix) {
        try {
            return ProjectConfigHandler.getInstance().getProjectEntity().configure.decoder_vod == Configure.DECODER_IJK;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the app was started by another installed app (a call_from is recorded).
     */
    public static boolean hasSpecialInstalledApp(Context context) {
        String callFrom = version.VersionChecker.getCallFrom(context);
        return callFrom != null && !callFrom.equals("");
    }

    public static String getDeleteHint() {
        return "按紅色鍵刪除紀錄";
    }

    public static String getFilterHint() {
        return "按MENU鍵篩選影片";
    }

    public static boolean isBookmarkSupported() {
        return true;
    }

    public static boolean isFilterSupported() {
        return true;
    }
}
