package com.normedex.lib.view;

import com.js.litv.home.R;

/**
 * Style resource ids, each an alias of the R entry it names.
 */
public abstract class StyleIds {
    public static final int DIALOG = R.style.DIALOG;
}
