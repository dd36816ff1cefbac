/*
 * Delivers the freshly downloaded playlist, read from the parser when this runs, to the fetcher's
 * callback if one is set.
 */
package player.hls;

class PostFetchedResult implements Runnable {
    final M3u8Fetcher fetcher;
    PostFetchedResult(M3u8Fetcher _f) {
        this.fetcher = _f;
    }
    @Override
    public void run() {
        if (this.fetcher.callback != null) {
            this.fetcher.callback.onSuccess(this.fetcher.parser.m3u8Content);
        }
    }
}
