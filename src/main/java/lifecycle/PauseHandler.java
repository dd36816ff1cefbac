package lifecycle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Main-thread handler that holds back the messages sent to it while a screen is paused. release()
 * drops what was held and lets later messages through again.
 */
public final class PauseHandler extends Handler {

    public static final PauseHandler INSTANCE = new PauseHandler();

    private final List<Message> held = new ArrayList<Message>();

    private boolean paused = false;

    private PauseHandler() {
        super(Looper.getMainLooper());
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void release() {
        paused = false;
        for (Message message : held) {
            message.recycle();
        }
        held.clear();
    }

    @Override
    public void dispatchMessage(Message msg) {
        synchronized (this) {
            if (paused) {
                held.add(Message.obtain(msg));
                return;
            }
        }
        super.dispatchMessage(msg);
    }
}
