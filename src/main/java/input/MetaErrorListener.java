package input;

/**
 * Told by the channel player when fetching the channel's meta data fails.
 */
public interface MetaErrorListener {
    void onMetaError(String errorCode, String errorMessage);
}
