package app.connection;

/**
 * Told by NetworkHandler when the device goes online (onConnected) or offline (disconnect).
 */
public interface ConnectionListener {
    void onConnected();

    void disconnect();
}
