package res;

import com.js.litv.home.R;

/**
 * Layout resource ids, each an alias of the R entry it names.
 */
public abstract class Layouts {
    public static final int channel_banner_view = R.layout.channel_banner_view;
    public static final int channel_line_up = R.layout.channel_line_up;
}
