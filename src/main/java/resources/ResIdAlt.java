/*
 * Holds one generated resource id as a constant, assigned in the static block.
 */
package resources;

public abstract class ResIdAlt {
    public static final int resId;

    static {
        // Generated resource id.
        resId = 2131165446;
    }
}
