package listener;

/**
 * Handed to the picture-in-picture views to arm their 50 s prepare timeout; they declare no
 * callback of it.
 */
public interface PrepareTimeoutListener {
}
