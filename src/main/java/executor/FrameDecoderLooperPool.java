/*
 * Hands out Looper instances from up to four HandlerThreads that are started on demand and shared
 * through one process-wide instance. getLooper reduces a request id modulo POOL_SIZE to pick a
 * slot. nextIndex yields increasing ids, so its values, fed to getLooper, cycle through slots 0 to
 * 3. getLooper is synchronized, so the thread list is only read or grown under the instance lock.
 */
package executor;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FrameDecoderLooperPool {
    private static int POOL_SIZE = 4;

    private ArrayList threads = new ArrayList();

    private AtomicInteger counter = new AtomicInteger(0);

    private FrameDecoderLooperPool() {
    }

    /**
     * Class initialization of the holder runs on the first getInstance call, so the instance is
     * created lazily and only once.
     */
    abstract static class SingletonHolder {
        static final FrameDecoderLooperPool INSTANCE = new FrameDecoderLooperPool();
    }

    public static FrameDecoderLooperPool getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public int nextIndex() {
        return counter.getAndIncrement();
    }

    public synchronized Looper getLooper(int requestId) {
        // For example, requestId 9 gives slot 9 % 4 = 1.
        int index = requestId % POOL_SIZE;
        if (index >= threads.size()) {
            // No thread for this slot yet: start a new one
            HandlerThread thread = new HandlerThread("FrameDecoderExecutor-" + index);
            thread.start();
            threads.add(thread);
            Looper looper = thread.getLooper();
            // HandlerThread.getLooper returns null when the thread is not alive, and the main
            // looper is returned in that case.
            return looper != null ? looper : Looper.getMainLooper();
        } else {
            //Already exist
            if (threads.get(index) != null) {
                Looper looper = ((HandlerThread) threads.get(index)).getLooper();
                return looper != null ? looper : Looper.getMainLooper();
            } else {
                return Looper.getMainLooper();
            }
        }
    }
}
