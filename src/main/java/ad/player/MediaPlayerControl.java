/*
 * Playback controls and queries for the content player: start, pause, stop, volume, position and
 * duration.
 */
package ad.player;

public interface MediaPlayerControl {

    void start();

    void pause();

    void stop();

    long getVolume();

    Long getCurrentPosition();

    Long getDuration();
}
