package com.normedex.lib.player;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Reports device-wide receive and transmit byte counts per interval on the main thread, until
 * stop() is called.
 */
public class TrafficTracker {

    private final String tag = "TrafficTracker";
    /**
     * Bound to the main looper, so listener callbacks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long startRxBytes = 0;
    private long startTxBytes = 0;
    private long lastRxBytes = 0;
    private long lastTxBytes = 0;


    private int interval = 1000;

    private TrafficListener listener = null;


    public void stop() {
        handler.removeCallbacks(updateTask);
        updateTask = null;
        System.gc();
    }

    public TrafficTracker(TrafficListener listener, int interval) throws Exception {
        final long rxBytes = TrafficStats.getTotalRxBytes();
        final long txBytes = TrafficStats.getTotalTxBytes();


        // UNSUPPORTED means the device gives no counters, so construction fails instead of
        // reporting bogus deltas.
        if (rxBytes == TrafficStats.UNSUPPORTED || txBytes == TrafficStats.UNSUPPORTED) {
            throw new Exception(" device not support traffic stats");
        } else {
            this.listener = listener;

            this.startRxBytes = rxBytes;
            this.startTxBytes = txBytes;

            this.interval = interval;

            handler.removeCallbacks(updateTask);
            handler.postDelayed(updateTask, this.interval);
        }
    }

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            final long rxBytes = TrafficStats.getTotalRxBytes();
            final long txBytes = TrafficStats.getTotalTxBytes();

            // Delta per tick: start 1000, totals 1500 then 1800 give 500, then 300.
            long lastRxBytes = rxBytes - startRxBytes;
            long lastTxBytes = txBytes - startTxBytes;

            lastRxBytes = lastRxBytes - TrafficTracker.this.lastRxBytes;
            lastTxBytes = lastTxBytes - TrafficTracker.this.lastTxBytes;

            if (listener != null) {
                listener.onTrafficUpdate(formatBytes(lastRxBytes), formatBytes(lastTxBytes), lastRxBytes, lastTxBytes);
            }

            TrafficTracker.this.lastRxBytes = rxBytes - startRxBytes;
            TrafficTracker.this.lastTxBytes = txBytes - startTxBytes;

            // Reposts itself, so updates repeat every interval milliseconds.
            handler.removeCallbacks(updateTask);
            handler.postDelayed(updateTask, interval);
        }
    };

    public interface TrafficListener {
        void onTrafficUpdate(String rxBytes, String txBytes, long rxDelta, long txDelta);
    }

    public static String formatBytes(long bytes) {
        // Zero or negative counts give "0" with no unit.
        if (bytes <= 0) return "0";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // Power-of-1024 index: 1536 bytes gives 1, formatted as "1.5 KB".
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        NumberFormat formats = new DecimalFormat("#,##0.#");
        return formats.format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
