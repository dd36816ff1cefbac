package app.res;

import com.js.litv.home.R;

/**
 * Colour resource ids, each an alias of the R entry it names.
 */
public abstract class Colors2 {
    public static final int highlightText = R.color.highlightText;
    public static final int normalText = R.color.normalText;
}
