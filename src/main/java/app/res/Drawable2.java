package app.res;

import com.js.litv.home.R;

/**
 * Drawable resource ids, each an alias of the R entry it names.
 */
public abstract class Drawable2 {
    public static final int arrowLeft = R.drawable.arrow_left;
    public static final int arrowRight = R.drawable.arrow_right;
    public static final int background = R.drawable.background;
    public static final int checkedIcon = R.drawable.checked_icon;
    public static final int divider = R.drawable.divider;
    public static final int epgBackgroundFocused = R.drawable.epg_background_focused;
    public static final int epgBackgroundNormal = R.drawable.epg_background_normal;
    public static final int epgFocusMarker = R.drawable.epg_focus_marker;
    public static final int epg_bg_focused = R.drawable.epg_bg_focused;
    public static final int epg_bg_normal = R.drawable.epg_bg_normal;
    public static final int hdBadge = R.drawable.hd_badge;
    public static final int highlightIcon = R.drawable.highlight_icon;
    public static final int icon_hd = R.drawable.icon_hd;
    public static final int icon_sd = R.drawable.icon_sd;
    public static final int itemBackground = R.drawable.item_background;
    public static final int itemFocusedBackground = R.drawable.item_focused_background;
    public static final int itemNormalBackground = R.drawable.item_normal_background;
    public static final int liveIndicator = R.drawable.live_indicator;
    public static final int modelDefault = R.drawable.model_default;
    public static final int modelTypeOne = R.drawable.model_type_one;
    public static final int modelTypeThree = R.drawable.model_type_three;
    public static final int modelTypeTwo = R.drawable.model_type_two;
    public static final int panelDefault = R.drawable.panel_default;
    public static final int panelTypeOne = R.drawable.panel_type_one;
    public static final int sdBadge = R.drawable.sd_badge;
    public static final int selectedItemBackground = R.drawable.selected_item_background;
}
