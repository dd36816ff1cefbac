/*
 * Reports an IndexOutOfBoundsException from the fetch to the callback as failure code
 * ERR0x0000530.
 */
package player.hls;

class PostIndexError implements Runnable {
    final M3u8Fetcher fetcher;
    PostIndexError(M3u8Fetcher _f) {
        this.fetcher = _f;
    }
    @Override
    public void run() {
        if (this.fetcher.callback != null) {
            this.fetcher.callback.onFailure("ERR0x0000530");
        }
    }
}
