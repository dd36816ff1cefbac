package vod;

import android.content.Context;

import java.util.Map;

import app.config2.NoAuthUrlDeployer;
import app.error.ServiceError;
import app.mac.MacAddressUtils;
import com.normedex.lib.data.callback.DataCallback;

/**
 * Sets up the no-auth service URLs for code that runs without the VOD screen (the recommendation
 * service): the device MAC is fetched when none is stored, then the config is deployed.
 */
public class SessionManager {
    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void getConfig(Context context, final String projectCode, final DataCallback callback) {
        String mac = MacAddressUtils.getDefaultInstanceNamed(projectCode).getMacValue();
        if (mac != null && !mac.equals("")) {
            deploy(mac, projectCode, callback);
            return;
        }
        MacAddressUtils.getDefaultInstanceNamed(projectCode).fetchMac(context, new MacAddressUtils.MacCallback() {
            @Override
            public void onMacReady(String mac, Map macMap) {
                if (mac == null || mac.equals("")) {
                    error("無法取得實體網卡位置");
                    return;
                }
                deploy(mac, projectCode, callback);
            }

            @Override
            public void error(String error) {
                callback.Fail(new ServiceError(SessionManager.class, 0, error, "ERR0x0005514"));
            }
        });
    }

    private void deploy(String mac, String projectCode, DataCallback callback) {
        NoAuthUrlDeployer.getInstance().init(mac, projectCode);
        NoAuthUrlDeployer.getInstance().deployApiUrl(callback);
    }
}
