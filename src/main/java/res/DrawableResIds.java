package res;

import com.js.litv.home.R;

/**
 * Drawable resource ids, each an alias of the R entry it names.
 */
public abstract class DrawableResIds {
    public static final int actionButtonIcon = R.drawable.action_button_icon;
    public static final int channelBadge = R.drawable.channel_badge;
    public static final int decoderIcon = R.drawable.channel_decoder_icon;
    public static final int bannerModeIcon = R.drawable.channel_banner_mode_icon;
    public static final int favoritedIcon = R.drawable.channel_favorited_icon;
    public static final int notFavoritedIcon = R.drawable.channel_not_favorited_icon;
    public static final int defaultPanelBackground = R.drawable.panel_background_default;
}
