package device;

import android.content.Context;

import version.VersionChecker;

/**
 * The layout type the views pick by (0 is the classic layout), which is the UI theme version
 * stored by VersionChecker.
 */
public class DeviceHelper {

    public static int getDeviceType(Context context) {
        return VersionChecker.getThemeVersion(context);
    }

    public static int getDisplayType(Context context) {
        return VersionChecker.getThemeVersion(context);
    }

    public static int checkDevice(Context context) {
        return VersionChecker.getThemeVersion(context);
    }
}
