/*
 * Collects resource ids as constants so other code can refer to them through this class instead of
 * the generated R class.
 */
package app.res;

import com.js.litv.home.R;

public abstract class StringRes {
    public static final int ignore_background_batter_optimiza = R.string.ignore_background_batter_optimiza;
    public static final int ignore_background_local_boot = R.string.ignore_background_local_boot;
    public static final int itemTextColor = R.color.itemTextColor;
    public static final int toast_searching = 2131100550;
}
