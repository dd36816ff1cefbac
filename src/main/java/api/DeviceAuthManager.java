package api;

import app.callback2.InitHandler;
import app.mac.MacAddressManager;

/**
 * Device authentication state: after a reset the cached MAC is read again and the next server
 * check runs the whole chain, authenticating the device anew.
 */
public final class DeviceAuthManager {

    private static final DeviceAuthManager instance = new DeviceAuthManager();

    private DeviceAuthManager() {
    }

    public static DeviceAuthManager getInstance() {
        return instance;
    }

    public void reset() {
        MacAddressManager.getInstance().clearCache();
        InitHandler.getInstance().resetLastCheckTime();
    }
}
