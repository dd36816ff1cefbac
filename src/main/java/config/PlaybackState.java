/*
 * Holds playback flags and media identity behind read-only getters; every flag starts false and
 * both strings start null, and nothing in this class changes them.
 */
package config;

public class PlaybackState {
    private boolean seekable = false;
    private boolean buffering = false;
    private boolean looping = false;

    private boolean live = false;

    private String mediaUrl = null;
    private String title = null;


    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isSeekable() {
        return seekable;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isBuffering() {
        return buffering;
    }
}
