/*
 * Callback that reports bytes downloaded so far against the total byte count.
 */
package callback;

public interface ProgressListener {
    void onProgress(long bytesDownloaded, long bytesTotal);
}
