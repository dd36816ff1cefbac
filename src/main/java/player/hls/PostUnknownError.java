/*
 * Reports any other exception from the fetch, a failed HTTPS cast among them, to the callback as
 * ERR0x0000519.
 */
package player.hls;

class PostUnknownError implements Runnable {
    final M3u8Fetcher fetcher;
    PostUnknownError(M3u8Fetcher _f) {
        this.fetcher = _f;
    }

    @Override
    public void run() {
        if (this.fetcher.callback != null) {
            this.fetcher.callback.onFailure("ERR0x0000519");
        }
    }
}
