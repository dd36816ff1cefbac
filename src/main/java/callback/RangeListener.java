/*
 * Callback with the same shape, reporting downloaded bytes and the total for a range.
 */
package callback;

public interface RangeListener {
    void onRange(long bytesDownloaded, long bytesTotal);
}
