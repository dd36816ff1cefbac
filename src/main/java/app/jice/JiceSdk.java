package app.jice;

/**
 * The JICE analytics SDK as the home start-up uses it: it is told the device's PUID.
 */
public interface JiceSdk {
    void send(String puid);
}
