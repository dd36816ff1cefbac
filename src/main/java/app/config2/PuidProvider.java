package app.config2;

/**
 * Gives the PUID kept on this device ("" when none).
 */
public interface PuidProvider {
    String getLocalPuid();
}
