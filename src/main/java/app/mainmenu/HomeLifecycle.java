package app.mainmenu;

import android.app.Activity;
import android.content.Context;

/**
 * Presenter of the home screen (V1): start-up, login and build checks.
 */
public interface HomeLifecycle {
    void onHomeStart(Activity activity);

    void onHomeStop(Activity activity);

    void onHomeDestroy();

    boolean isLoggedIn(Context context);

    boolean isReleaseBuild(Context context);

    boolean isInitialized();

    void init();
}
