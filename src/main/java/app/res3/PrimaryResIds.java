/*
 * Holds one compiled-in integer resource id as a static constant.
 */
package app.res3;

public abstract class PrimaryResIds {
    // Resource id
    public static final int primaryResId;

    static {
        primaryResId = 2131428318;
    }
}
