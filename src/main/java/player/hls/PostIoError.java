/*
 * Reports an I/O failure during the download to the callback as failure code ERR0x0000500.
 */
package player.hls;

class PostIoError implements Runnable {
    final M3u8Fetcher fetcher;
    PostIoError(M3u8Fetcher _f) {
        this.fetcher = _f;
    }
    @Override
    public void run() {
        if (this.fetcher.callback != null) {
            this.fetcher.callback.onFailure("ERR0x0000500");
        }
    }
}
