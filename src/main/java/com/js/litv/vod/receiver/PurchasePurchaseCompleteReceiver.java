/*
 * Asks the shared VodController to refresh its content whenever a non-null broadcast arrives,
 * ignoring the intent's action and extras.
 */
package com.js.litv.vod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vod.VodController;

public class PurchasePurchaseCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            VodController.getInstance().refreshContent();
        }
    }
}
