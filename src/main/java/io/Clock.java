/*
 * Static timing helpers on the monotonic elapsed-realtime nanosecond clock, which keeps counting
 * through deep sleep and ignores wall-clock changes.
 */
package io;

import android.os.SystemClock;

public abstract class Clock {
    /**
     * Equals 1e-6, so a difference of 2,500,000 ns gives 2.5 ms.
     */
    private static final double NANOS_TO_MILLIS = 1.0d / Math.pow(10.0d, 6.0d);

    public static long nowNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }

    public static double elapsedMillis(long beforeNanos) {
        return ((double) (nowNanos() - beforeNanos)) * NANOS_TO_MILLIS;
    }
}
