package com.normedex.lib.view;

import com.js.litv.home.R;

/**
 * Drawable resource ids, each an alias of the R entry it names.
 */
public abstract class DrawableRes {
    public static final int PLACEHOLDER = R.drawable.placeholder;
    public static final int PLACEHOLDER_ALT = R.drawable.placeholder_alt;
    public static final int backgroundDrawable = R.drawable.background_drawable;
    public static final int background_bottom_button = R.drawable.background_bottom_button;
    public static final int background_bottom_button_disabled = R.drawable.background_bottom_button_disabled;
    public static final int background_left_button_disabled = R.drawable.background_left_button_disabled;
    public static final int background_right_button_disabled = R.drawable.background_right_button_disabled;
    public static final int background_top_button = R.drawable.background_top_button;
    public static final int background_top_button_disabled = R.drawable.background_top_button_disabled;
    public static final int breadcrumbLine = R.drawable.breadcrumb_line;
    public static final int editTextBackground = R.drawable.edit_text_background;
    public static final int editTextBackgroundAlt = R.drawable.edit_text_background_alt;
    public static final int fallbackDrawable = R.drawable.fallback_drawable;
    public static final int focusedDrawable = R.drawable.focused_drawable;
    public static final int freeTvButtonBackground = R.drawable.free_tv_button_background;
    public static final int iconNormal = R.drawable.icon_normal;
    public static final int iconSelected = R.drawable.icon_selected;
    public static final int icon_4k = R.drawable.icon_4k;
    public static final int icon_hd = R.drawable.icon_hd;
    public static final int icon_sd = R.drawable.icon_sd;
    public static final int imageDrawable = R.drawable.image_drawable;
    public static final int litv_button_bg = R.drawable.litv_button_bg;
    public static final int litv_button_bg_focused = R.drawable.litv_button_bg_focused;
    public static final int litv_button_bg_selected = R.drawable.litv_button_bg_selected;
    public static final int litv_button_blank_icon = R.drawable.litv_button_blank_icon;
    public static final int litv_button_next_folder = R.drawable.litv_button_next_folder;
    public static final int menuBottom = R.drawable.menu_bottom;
    public static final int normalDrawable = R.drawable.normal_drawable;
    public static final int qrcodePlaceholder = R.drawable.qrcode_placeholder;
    public static final int selectedDrawable = R.drawable.selected_drawable;
    public static final int strokeDrawable = R.drawable.stroke_drawable;
}
