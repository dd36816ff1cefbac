package common.ui.theme.style.config;

import android.content.Context;

import version.VersionChecker;

/**
 * The UI style in use (0 is the classic style), which is the theme version stored by VersionChecker.
 */
public class ThemeStyle {

    public static int getStyle(Context context) {
        return VersionChecker.getThemeVersion(context);
    }
}
