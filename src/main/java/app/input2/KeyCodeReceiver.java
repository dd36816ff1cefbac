package app.input2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the key codes that the remote-control page (OpService) and the key scripts
 * (EzScriptService) broadcast as BDSERVICE_BROATCAST_KEYCODE, the code a string in extra
 * "keyCode", and presses each key through InputInjector, so it reaches the app's focused window
 * (an open dialog, else the screen) as a key of the remote control does.
 */
public class KeyCodeReceiver extends BroadcastReceiver {
    public static final String ACTION = "BDSERVICE_BROATCAST_KEYCODE";

    @Override
    public void onReceive(Context context, Intent intent) {
        InputInjector.instance.pressKey(Integer.parseInt(intent.getStringExtra("keyCode")));
    }
}
