/*
 * Base for tasks that report back through a Callback bound by attach(). Each notify method
 * forwards only while a callback is set, so after release() clears it, results, messages and
 * errors are dropped silently. attach() may be called again after release() to reuse the task.
 */
package task;

import android.content.Context;

import java.util.ArrayList;

public abstract class TaskBase {
    public Context context;
    public String tag;
    public Callback callback;

    /**
     * Set by release() and cleared by attach(); subclasses read it through isReleased().
     */
    private boolean released = false;

    public interface Callback {
        void onResult(int type, ArrayList title, ArrayList description, ArrayList links);
        void onMessage(String data);
        void onError(String code);
    }

    public void release() {
        released = true;
        callback = null;
        context = null;
    }

    public void notifyError(String code) {
        if (callback != null) callback.onError(code);
    }

    public void attach(Context context, String tag, Callback callback) {
        this.released = false;
        this.context = context;
        this.tag = tag;
        this.callback = callback;
    }

    public boolean isReleased() {
        return released;
    }

    public void notifyMessage(String data) {
        if (callback != null) callback.onMessage(data);
    }

    public void notifyResult(int type, ArrayList title, ArrayList description, ArrayList links) {
        if (callback != null) callback.onResult(type, title, description, links);
    }
}
