package app.res;

import com.js.litv.home.R;

/**
 * Dimension resource ids, each an alias of the R entry it names.
 */
public abstract class ForceLogEvents {
    public static final int defaultWidth = R.dimen.defaultWidth;
    public static final int favorityWidth = R.dimen.favorityWidth;
    public static final int lineupMinWidth = R.dimen.lineupMinWidth;
    public static final int oneIconWidth = R.dimen.oneIconWidth;
    public static final int titleHeight = R.dimen.titleHeight;
    public static final int twoIconsWidth = R.dimen.twoIconsWidth;
}
