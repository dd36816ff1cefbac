package res;

import com.js.litv.home.R;

/**
 * Drawable resource ids, each an alias of the R entry it names.
 */
public abstract class LineupRes {
    public static final int idleIcon = R.drawable.idle_icon;
    public static final int idleTextStyle = R.style.idleTextStyle;
    public static final int playingIcon = R.drawable.playing_icon;
    public static final int playingTextStyle = R.style.playingTextStyle;
    public static final int signalSourceIcon = R.drawable.signal_source_icon;
}
