/*
 * On the main thread, shows the polled Wi-Fi MAC, or time out if none arrived.
 */
package com.normedex.test.deviceinfo;

class PollResultRunnable implements Runnable {
    final MacPollTask task;

    PollResultRunnable(MacPollTask task) {
        this.task = task;
    }

    public void run() {
        task.activity.wifiMacView.setText(task.mac == null ? "time out" : task.mac);
    }
}
