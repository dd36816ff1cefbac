/*
 * Polls the activity for the Wi-Fi MAC on its timer; on success or timeout it cancels the timer,
 * turns Wi-Fi back off if it had been off, and posts the result to the main thread.
 */
package com.normedex.test.deviceinfo;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

class MacPollTask extends TimerTask {
    final MainActivity activity;
    final Timer timer;
    String mac;
    private int attempts = 0;

    MacPollTask(MainActivity activity, Timer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    public void run() {
        // Stops on the first non-null MAC or on the 21st null read, which at 300 ms intervals from
        // time zero comes about 6 s in.
        if((mac = activity.readWifiMac()) != null || ++attempts > 20) {
            finishPolling();
        }
    }

    private void finishPolling() {
        timer.cancel();
        if(!activity.wasWifiEnabled) activity.getWifiManager().setWifiEnabled(false);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new PollResultRunnable(this));
    }
}
