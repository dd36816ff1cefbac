package com.normedex.lib.view;

import com.js.litv.home.R;

/**
 * View id resource ids, each an alias of the R entry it names.
 */
public abstract class IdRes {
    public static final int imageView = R.id.imageView;
}
