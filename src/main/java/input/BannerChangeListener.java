package input;

/**
 * Told by the channel player when its channel banner shows or hides.
 */
public interface BannerChangeListener {
    void onBannerChanged(boolean show);
}
