/*
 * Shows a running log of broadcasts delivered through the shared ReceiverManager, in a TextView
 * added to the activity layout. onCreate first logs whether the manager reports boot completed,
 * then registers the listener. Each delivery then appends the action, the intent and every extra
 * key and value. The listener is removed when the activity stops while finishing, and again in
 * onDestroy.
 */
package com.normedex.test.deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.litv.home.R;

import display.DisplayActivity;

import receiver.ReceiverManager;

import java.util.Set;

public class Activity_BroadcastReceiverTest extends DisplayActivity {
    private Context context = null;
    private LinearLayout layout = null;
    private TextView logView = null;

    /**
     * Writes through appendLog, so it depends on logView having been created in onCreate; an
     * intent without extras logs only the first line.
     */
    ReceiverManager.BroadcastListener receiver = new ReceiverManager.BroadcastListener() {
        @Override
        public void onReceive(String action, Intent intent) {
            appendLog(" receive broadcast : " + action + ", intent : " + intent);

            if (intent != null) {
                Bundle bundle = intent.getExtras();

                if (bundle != null) {
                    try {
                        Set<String> keys = bundle.keySet();
                        for (String key : keys) {
                            Object value = bundle.get(key);
                            // A null extra value is logged as "null", so the listing of the
                            // remaining keys continues.
                            appendLog(" bundle key : " + key + ", value : " + String.valueOf(value));
                        }
                    } catch (Exception e) {
                        // A failure while reading the extras ends the key listing, and keys
                        // already printed stay in the log.
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);


        context = this;

        layout = (LinearLayout) findViewById(R.id.key_val);

        logView = new TextView(context);

        layout.addView(logView);


        appendLog("BootComplete : " + ReceiverManager.getInstance().isBootCompleted());

        // Registered last, after logView is attached, since every callback appends to it.
        ReceiverManager.getInstance().registerListener(this, receiver);
    }

    @Override
    protected void onDestroy() {
        ReceiverManager.getInstance().unregisterListener(this);

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // onStop unregisters only when the activity is finishing; onDestroy below unregisters in
        // every case.
        if(isFinishing()) {
            ReceiverManager.getInstance().unregisterListener(this);
        }

        super.onStop();
    }

    private void appendLog(String text) {
        logView.append(text + "\n");
    }
}
