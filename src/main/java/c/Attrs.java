package c;

import com.js.litv.home.R;

/**
 * Attribute resource ids, each an alias of the R entry it names.
 */
public abstract class Attrs {
    public static final int backgroundStyle = R.attr.backgroundStyle;
}
