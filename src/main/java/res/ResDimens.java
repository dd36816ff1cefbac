package res;

import com.js.litv.home.R;

/**
 * Dimension resource ids, each an alias of the R entry it names.
 */
public abstract class ResDimens {
    public static final int dialogWidth = R.dimen.dialogWidth;
}
