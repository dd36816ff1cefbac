package com.normedex.lib.view;

import com.js.litv.home.R;

/**
 * Drawable resource ids, each an alias of the R entry it names.
 */
public abstract class ViewDrawables {
    public static final int defaultIcon = R.drawable.default_icon;
}
