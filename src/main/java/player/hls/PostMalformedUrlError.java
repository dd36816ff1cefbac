/*
 * Reports a URL that java.net.URL could not parse to the callback as failure code ERR0x0000512.
 */
package player.hls;

class PostMalformedUrlError implements Runnable {
    final M3u8Fetcher fetcher;
    PostMalformedUrlError(M3u8Fetcher _f) {
        this.fetcher = _f;
    }
    @Override
    public void run() {
        if (this.fetcher.callback != null) {
            this.fetcher.callback.onFailure("ERR0x0000512");
        }
    }
}
