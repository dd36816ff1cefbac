package com.normedex.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.js.litv.home.R;
import com.normedex.lib.utils.Log;

import app.channel.AddChannelDialogHelper;

/**
 * Shown as the home screen exits: asks the system, one channel at a time, to add the app's
 * Android TV home-screen channels, then closes.
 */
public class AddAndroidTVChannelDialogActivity extends Activity {
    private static final String TAG = "AddAndroidTVChannelDialogActivity";

    private final AddChannelDialogHelper helper = new AddChannelDialogHelper();

    public static void start(Context context) {
        Intent intent = new Intent(context, AddAndroidTVChannelDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_android_tv_channel_dialog);
        if (!helper.showNextDialog(this)) {
            Log.e(TAG, "no channel to add");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        helper.onDialogResult(requestCode, resultCode, this);
        if (!helper.showNextDialog(this)) {
            finish();
        }
    }
}
