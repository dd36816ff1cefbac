/*
 * Holds one compiled-in integer resource id as a static constant.
 */
package app.res3;

public abstract class SecondaryResIds {
    // Resource id
    public static final int secondaryResId;

    static {
        secondaryResId = 2131623981;
    }
}
