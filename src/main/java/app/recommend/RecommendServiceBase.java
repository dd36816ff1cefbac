package app.recommend;

import android.content.Context;

import com.normedex.lib.data.acs.GetLauncherRecommendApiResult;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import app.config2.AcsHandler;
import app.config2.DataObject;
import app.error.ServiceError;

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

    public void loadRecommendations() {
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
