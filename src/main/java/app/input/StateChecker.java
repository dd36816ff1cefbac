package app.input;

/**
 * Player state checker interface
 */
public interface StateChecker {

    boolean isPlaying();

    boolean isReady();
}
