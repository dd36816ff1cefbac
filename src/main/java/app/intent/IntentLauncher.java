package app.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.config.BuildInfo;

/**
 * Starts the app's own screens and services by component name.
 */
public class IntentLauncher {

    /**
     * Deep-link base of the home screen, answered by com.normedex.home.RedirectActivity. Callers
     * append a query such as "?appkey=movie" or "?view=…".
     */
    public static final String homeUri = BuildInfo.getIntentScheme() + "://tv.example/app/tv";

    private static Intent componentIntent(Context context, String className) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), className);
        return intent;
    }

    public static void openHome(Activity activity, Bundle extras) {
        Intent intent = componentIntent(activity, "com.normedex.home.LiTVHomeActivityV2");
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void openPurchase(Activity activity, Bundle extras) {
        Intent intent = componentIntent(activity, "com.js.litv.purchase.face.PurchaseActivity");
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    public static void startChannelDataService(Context context) {
        try {
            context.startService(componentIntent(context, "com.normedex.channel.service.ChannelDataService"));
        } catch (Exception e) {
            // a service cannot be started while the app is in the background
            e.printStackTrace();
        }
    }

    /**
     * Stops the channel data service and starts it again, so it reloads with the current config.
     */
    public static void restartChannelDataService(Context context) {
        try {
            context.stopService(componentIntent(context, "com.normedex.channel.service.ChannelDataService"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startChannelDataService(context);
    }

    /**
     * Asks the boot receiver to schedule the home-screen recommendation updates.
     */
    public static void sendRecommendationUpdate(Context context) {
        Intent intent = new Intent("litv.intent.action.SCHEDULE_RECOMMENDATION_UPDATE");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
