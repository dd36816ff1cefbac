/*
 * Listens for boot completion and a custom schedule action and, on TV devices, replaces the app's
 * WorkManager work with a periodic RecommendWorker job. onReceive filters the action and hands off
 * to scheduleRecommendationUpdate, which checks the UI mode before building and enqueuing the work
 * request.
 */
package com.js.litv.vod.receiver;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.normedex.androidtv.homescreen.recommendations.RecommendWorker;

import java.util.concurrent.TimeUnit;

/**
 * Boot up receiver that schedules the recommendation updates.
 */
public class BootupActivity extends BroadcastReceiver {

    /**
     * Non-TV devices return before any scheduling happens. If the UI mode lookup itself throws,
     * the error is printed and scheduling goes on anyway, so a failed check does not block the
     * job.
     */
    private void scheduleRecommendationUpdate(Context context, String intentAction) {
        Log.d("BootupActivity", "Scheduling recommendations update");
        try {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
                Log.d("BootupActivity", "Running on a non-TV Device , not to display recommendation. ");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

                // The job repeats every 30 minutes and runs only while a network is connected. The
                // 1 ms initial delay lets the first run start almost at once.
                PeriodicWorkRequest recommendationWork =
                        new PeriodicWorkRequest.Builder(RecommendWorker.class, 30, TimeUnit.MINUTES)

                                .setInitialDelay(1, TimeUnit.MILLISECONDS)
                                .setConstraints(constraints)
                                .build();

                // cancelAllWork removes every WorkManager request of this app, not only earlier
                // recommendation jobs, so repeated broadcasts do not stack periodic jobs. Any
                // failure in building or enqueuing is only logged.
                WorkManager.getInstance(context.getApplicationContext()).cancelAllWork();
                WorkManager.getInstance(context.getApplicationContext()).enqueue(recommendationWork);
            }
        } catch (Exception e) {
            Log.e("BootupActivity", " load recommendations exception : " + e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared without regard to case. A null intent or null action leaves it
        // empty, which falls through to the return below.
        String action = "";
        Log.d("BootupActivity", "BootupActivity initiated");

        if (intent != null && intent.getAction() != null)
            action = intent.getAction();
        if (action != null && action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
            Log.d("BootupActivity", "BootupActivity ACTION_BOOT_COMPLETED");

        else if (action != null && action.equalsIgnoreCase("litv.intent.action.SCHEDULE_RECOMMENDATION_UPDATE"))
            Log.d("BootupActivity", "BootupActivity ACTION_SCHEDULE_RECOMMENDATION_UPDATE");
        else
            return;

        // The intent and its action are non-null here, because only a matching action gets past
        // the checks above.
        scheduleRecommendationUpdate(context, intent.getAction());
    }
}
