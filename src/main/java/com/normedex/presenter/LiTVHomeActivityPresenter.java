package com.normedex.presenter;

import android.app.Activity;
import android.content.Context;

/**
 * Presenter of the home screen (V2).
 */
public interface LiTVHomeActivityPresenter {

    void init();

    void onResume(Activity activity);

    void onPause(Activity activity);

    /**
     * Called after the home screen started another screen.
     */
    void onLeave();

    boolean isReady();

    boolean isReleaseMode(Context context);

    boolean shouldRestoreFocus(Context context);
}
