/*
 * Handles the system's broadcasts about watch-next programs, passing the program id from the
 * extras to WatchNextProgramManager. It does nothing when the context, intent, extras or action is
 * missing.
 */
package com.normedex.androidtv.homescreen.recommendations.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.normedex.lib.utils.Log;

import app.watchnext.WatchNextProgramManager;

public class RecommendChannelsEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("AndroidTVChannels", " onReceive " + intent);
        if (context == null) {
            return;
        }
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        String action = intent.getAction();
        Log.e("AndroidTVChannels", " intent.action = " + action);
        if (action == null) {
            return;
        }

        // Bundle.getLong returns 0 when the key is absent, and that value is what gets passed on.
        Long watchNextProgramId = extras.getLong("android.media.tv.extra.WATCH_NEXT_PROGRAM_ID");
        Log.e("AndroidTVChannels", " watchNextProgramId = " + watchNextProgramId);
        if (watchNextProgramId == null) {
            return;
        }

        // The two actions are checked separately; since an action string equals at most one of
        // them, at most one manager call runs per broadcast.
        WatchNextProgramManager watchNextProgramManager = new WatchNextProgramManager();
        // A watch-next program that is no longer browsable is deleted through the manager.
        if (action.equals("android.media.tv.action.WATCH_NEXT_PROGRAM_BROWSABLE_DISABLED")) {
            Log.e("AndroidTVChannels", " detect ACTION_WATCH_NEXT_PROGRAM_BROWSABLE_DISABLED");
            watchNextProgramManager.deleteProgram(context, watchNextProgramId);
        }

        // A preview program added to watch-next goes to the manager's removeProgram instead.
        if (action.equals("android.media.tv.action.PREVIEW_PROGRAM_ADDED_TO_WATCH_NEXT")) {
            Log.e("AndroidTVChannels", " detect ACTION_PREVIEW_PROGRAM_ADDED_TO_WATCH_NEXT");
            watchNextProgramManager.removeProgram(context, watchNextProgramId);
        }

    }

}
