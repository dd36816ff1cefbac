package app.viewmodel;

/**
 * Exposes one integer resource id, assigned once at class initialization.
 */
public abstract class ResourceIds {
    public static final int resourceId;

    static {
        int i=2131429658;
        resourceId = i;
    }
}
