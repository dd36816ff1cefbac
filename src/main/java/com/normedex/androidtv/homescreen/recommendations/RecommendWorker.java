/*
 * Runs as a WorkManager background job that reloads the home screen recommendations. The same
 * refresh is exposed as a static method, so it can also be called directly with a Context.
 */
package com.normedex.androidtv.homescreen.recommendations;

import android.content.Context;
import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.channel.RecommendCategoryCallback;
import app.channels.CategoryChannelPublisher;
import app.recommendation.RecommendationRow;

import com.normedex.lib.utils.Log;

public class RecommendWorker extends Worker {

    public RecommendWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Any exception becomes a failure result, which WorkManager does not retry.
     */
    @Override
    public ListenableWorker.Result doWork() {
        try {
            Log.j("RecommendChannels", " doWork ()");
            refreshRecommendations(getApplicationContext());
            return ListenableWorker.Result.success();
        } catch (Exception e) {
            return ListenableWorker.Result.failure();
        }
    }

    /**
     * On Android O (API 26) and later, recommendations are published as category channels; on
     * older versions they are loaded as recommendation rows.
     */
    public static void refreshRecommendations(Context context) {
        // Channels API from Android O on, recommendation rows before
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new RecommendCategoryCallback(context, new CategoryChannelPublisher())
                : new RecommendationRow(context)).loadRecommendations();
    }

}
