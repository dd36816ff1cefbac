package api;

import app.config2.CccDataHandler;
import app.mac.MacAddressUtils;

/**
 * The app's two service clients as the home screen resets them after the device MAC changes: the
 * account side re-reads the MAC it identifies the device by, the content side drops what it
 * cached for the old identity.
 */
public final class ApiClientManager {

    public interface ApiClient {
        void reset();
    }

    private static final ApiClient accountClient = new ApiClient() {
        @Override
        public void reset() {
            MacAddressUtils.getDefaultInstance().reset();
            MacAddressUtils.getAltInstance().reset();
        }
    };

    private static final ApiClient contentClient = new ApiClient() {
        @Override
        public void reset() {
            CccDataHandler.getInstance().clearAllCaches();
        }
    };

    private ApiClientManager() {
    }

    public static ApiClient getAccountClient() {
        return accountClient;
    }

    public static ApiClient getContentClient() {
        return contentClient;
    }
}
