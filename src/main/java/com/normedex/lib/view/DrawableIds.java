package com.normedex.lib.view;

import com.js.litv.home.R;

/**
 * Drawable resource ids, each an alias of the R entry it names.
 */
public abstract class DrawableIds {
    public static final int btn_default_focused = R.drawable.btn_default_focused;
    public static final int btn_default_normal = R.drawable.btn_default_normal;
    public static final int btn_default_normal_v3 = R.drawable.btn_default_normal_v3;
    public static final int btn_default_pressed = R.drawable.btn_default_pressed;
    public static final int btn_logout = R.drawable.btn_logout;
    public static final int img_focused = R.drawable.img_focused;
    public static final int list_radio_off_highlight = R.drawable.list_radio_off_highlight;
    public static final int list_radio_off_normal = R.drawable.list_radio_off_normal;
    public static final int list_radio_on_highlight = R.drawable.list_radio_on_highlight;
    public static final int list_radio_on_normal = R.drawable.list_radio_on_normal;
}
