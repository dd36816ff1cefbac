package app.input2;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.normedex.lib.utils.Log;

/**
 * Singleton reached through instance. The private constructor blocks other instances.
 */
public final class InputInjector {
    public static final InputInjector instance = new InputInjector();

    private InputInjector() {
    }

    /**
     * Any exception during injection is logged and swallowed, so callers never see a failure.
     */
    private static final void sendKeyDownUp(int key) {
        try {
            Instrumentation inst = new Instrumentation();
            inst.sendKeyDownUpSync(key);
            Log.e("ScreenCaptureHandler", "sendKeyDownUpSync:" + key + ", pid: " + android.os.Process.myPid() + ", uid: " + android.os.Process.myUid());
        } catch (Exception e) {
            Log.c("Exception when sendKeyDownUpSync", e.toString());
        }
    }

    private static final void sendPointer(int x, int y) {
        try {
            Instrumentation inst = new Instrumentation();
            long downTime = SystemClock.uptimeMillis();
            inst.sendPointerSync(MotionEvent.obtain(downTime, downTime,
                    MotionEvent.ACTION_DOWN, x, y, 0));

            // The up event is stamped 300 ms after the down event, but both are sent at once with
            // no real wait between them.
            long upTime = downTime + 300;
            inst.sendPointerSync(MotionEvent.obtain(upTime, upTime,
                    MotionEvent.ACTION_UP, x, y, 0));
            Log.e("OpService", "sendPointerSync: x: " + x + " , y: " + y + ", pid: " + android.os.Process.myPid() + ", uid: " + android.os.Process.myUid());
        }catch (Exception e){
            Log.c("Exception when sendPointerSync", e.toString());
        }
    }

    /**
     * Runs on a new thread because Instrumentation's sync send methods cannot be called from the
     * main thread. Concurrent calls have no guaranteed order.
     */
    public final void pressKey(final int key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendKeyDownUp(key);
            }
        }).start();
    }

    public final void tap(final int x, final int y) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendPointer(x, y);
            }
        }).start();
    }

}
