package listener;

/**
 * Told when a paged list starts and finishes redrawing a page.
 */
public interface PageRefreshListener {
    void onRefreshStarted();

    void onRefreshFinished();
}
