package savedstate;

/* Resource ids used by the saved state helpers. */
public abstract class ResourceIds {
    /* The view tag key under which a [SavedStateOwner] is stored. */
    public static final int restarterTagKey = 2131429657;
}
