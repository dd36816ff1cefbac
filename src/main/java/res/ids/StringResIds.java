/*
 * Holds a single integer constant used as a string resource id.
 */
package res.ids;

public abstract class StringResIds {
    public static final int stringResId = 2132017239;
}
