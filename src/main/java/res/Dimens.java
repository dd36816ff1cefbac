package res;

import com.js.litv.home.R;

/**
 * Dimension resource ids, each an alias of the R entry it names.
 */
public abstract class Dimens {
    public static final int pipMaxWidth = R.dimen.pipMaxWidth;
    public static final int pip_max_width = R.dimen.pip_max_width;
}
