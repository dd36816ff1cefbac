package app.input2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import tracking.ActivityTracker;

/**
 * Receives the key codes that the remote-control page (OpService) and the key scripts
 * (EzScriptService) broadcast as BDSERVICE_BROATCAST_KEYCODE, the code a string in extra
 * "keyCode", and presses each key on the resumed screen, where InputInjector's injection would
 * deliver it (the app's own windows, so within its process).
 */
public class KeyCodeReceiver extends BroadcastReceiver {
    public static final String ACTION = "BDSERVICE_BROATCAST_KEYCODE";

    @Override
    public void onReceive(Context context, Intent intent) {
        int keyCode = Integer.parseInt(intent.getStringExtra("keyCode"));
        Activity screen = ActivityTracker.tracker.getCurrentActivity();
        if (screen != null && ActivityTracker.tracker.isResumed()) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }
}
