/*
 * Abstract ConstraintLayout base that passes nulls to its superclass constructor and keeps a
 * static flag that starts false.
 */
package ui.layout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.a0_2;

public abstract class BaseConstraintLayout extends ConstraintLayout implements a0_2 {
    public static boolean enabled = false;

    protected BaseConstraintLayout() {
        super(null, null);
    }
}
