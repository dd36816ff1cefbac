package app.recommend;

import android.content.Context;

import com.normedex.lib.data.acs.GetLauncherRecommendApiResult;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import app.config2.AcsHandler;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.mac.MacAddressUtils;

/**
 * Fetches the launcher recommendations (ACS getLauncherRecommend) and hands a successful result
 * to the subclass, which publishes it as home-screen channels or recommendation rows.
 */
public abstract class RecommendServiceBase {
    protected final Context context;

    public RecommendServiceBase(Context context) {
        this.context = context;
    }

    public abstract void onRecommendLoaded(GetLauncherRecommendApiResult result);

    /**
     * ACS is reached through the no-auth config, which is loaded first when none is (a worker
     * may run before any screen has loaded it).
     */
    public void loadRecommendations() {
        String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
        NoAuthUrlDeployer.getInstance().init(mac, DeviceIdentity.getProjectCode());
        if (NoAuthUrlDeployer.getInstance().getConfig() != null) {
            fetchRecommendations();
            return;
        }
        NoAuthUrlDeployer.getInstance().deployApiUrl(new DataCallback() {
            @Override
            public void Success(DataObject response) {
                fetchRecommendations();
            }

            @Override
            public void Fail(ServiceError error) {
                Log.e("RecommendServiceBase", "no-auth config failed: " + error);
            }
        });
    }

    private void fetchRecommendations() {
        AcsHandler.getInstance().fetchLauncherRecommend(new DataCallback() {
            @Override
            public void Success(DataObject response) {
                if (response != null && response.getDataClass() == GetLauncherRecommendApiResult.class) {
                    onRecommendLoaded((GetLauncherRecommendApiResult) response.getData());
                } else {
                    Log.e("RecommendServiceBase", "getLauncherRecommend: no data");
                }
            }

            @Override
            public void Fail(ServiceError error) {
                Log.e("RecommendServiceBase", "getLauncherRecommend failed: " + error);
            }
        });
    }
}
