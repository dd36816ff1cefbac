package res;

import com.js.litv.home.R;

/**
 * Drawable resource ids, each an alias of the R entry it names.
 */
public abstract class DrawableResIds {
    public static final int actionButtonIcon = R.drawable.action_button_icon;
    public static final int channelBadge = R.drawable.channel_badge;
}
