/*
 * Holds a single integer constant used as a layout resource id.
 */
package res.ids;

public abstract class LayoutResIds {
    public static final int layoutResId = 2131624378;
}
