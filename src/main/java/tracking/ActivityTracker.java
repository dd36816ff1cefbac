package tracking;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers which screen of the app was resumed last, for scripts and logs that ask for the
 * current page.
 */
public class ActivityTracker {

    public static final ActivityTracker tracker = new ActivityTracker();

    private WeakReference<Activity> current = new WeakReference<>(null);
    private String pageName = "";
    private boolean resumed = false;

    public synchronized void recordResume(Activity activity, String name) {
        current = new WeakReference<>(activity);
        pageName = name;
        resumed = true;
    }

    public synchronized void recordPause(Activity activity, String name) {
        if (activity == current.get()) {
            resumed = false;
        }
    }

    public synchronized Activity getCurrentActivity() {
        return current.get();
    }

    public synchronized boolean isResumed() {
        return resumed;
    }

    public static String getPageName() {
        synchronized (tracker) {
            return tracker.pageName;
        }
    }
}
