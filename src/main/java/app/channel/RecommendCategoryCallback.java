/*
 * Subclass of RecommendServiceBase whose only behaviour is the onRecommendLoaded override, which
 * takes the category list from the result and hands it, with the context inherited from the base,
 * to the publisher given at construction.
 */
package app.channel;

import android.content.Context;

import com.normedex.lib.data.acs.GetLauncherRecommendApiResult;
import com.normedex.lib.data.acs.object.LauncherRecommendCategory;

import java.util.ArrayList;

import app.channels.BaseChannelPublisher;
import app.recommend.RecommendServiceBase;

//Receives the data wrapped by GetLauncherRecommendApiResult
//and passes its categories on to the publisher
public class RecommendCategoryCallback extends RecommendServiceBase {
    private final BaseChannelPublisher listener;

    public RecommendCategoryCallback(Context context, BaseChannelPublisher _listener) {
        super(context);
        listener = _listener;
    }

    @Override
    public void onRecommendLoaded(GetLauncherRecommendApiResult getLauncherRecommendApiResult) {
        ArrayList<LauncherRecommendCategory> cat = getLauncherRecommendApiResult.launcherRecommendCategories;
        // A null category list is passed through as is.
        listener.publish(context, cat);
    }
}
