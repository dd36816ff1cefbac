/*
 * Holds one generated resource id as a constant, assigned in the static block.
 */
package resources;

public abstract class ResId {
    public static final int resId;

    static {
        // Generated resource id.
        resId = 2130969043;
    }
}
