/*
 * Holds one integer resource id, assigned once in a static initializer.
 */
package com.normedex.lib.view;

public abstract class ResourceConstants {
    public static final int resourceId;

    static {
        resourceId = 2131100606;
    }
}
