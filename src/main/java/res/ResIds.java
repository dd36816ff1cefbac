/*
 * Exposes drawable resource ids from the R class under camelCase field names, one field per
 * drawable entry; the class is abstract so it cannot be instantiated directly.
 */
package res;

import com.js.litv.home.R;

/**
 * Drawable resource ids, each an alias of the R entry it names.
 */
public abstract class ResIds {
    /**
     * accessDenied and accessDeniedDrawable read two distinct R entries, so they can hold
     * different ids.
     */
    public static final int accessDenied = R.drawable.access_denied;
    public static final int accessDeniedDrawable = R.drawable.access_denied_drawable;
    public static final int addFavoriteIcon = R.drawable.add_favorite_icon;
    public static final int bitrateIcon = R.drawable.bitrate_icon;
    public static final int debugIcon = R.drawable.debug_icon;
    public static final int imageModeIcon = R.drawable.image_mode_icon;
    public static final int itemUnfocusedBackground = R.drawable.item_unfocused_background;
    public static final int notLoggedIn = R.drawable.not_logged_in;
    /**
     * The three panel background fields likewise map to separate drawables: plain, default and
     * focused.
     */
    public static final int panelBackground = R.drawable.panel_background;
    public static final int panelBackgroundDefault = R.drawable.panel_background_default;
    public static final int panelBackgroundFocused = R.drawable.panel_background_focused;
    public static final int removeFavoriteIcon = R.drawable.remove_favorite_icon;
}
