package com.normedex.channel.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.js.litv.home.R;
import com.normedex.lib.utils.Log;

import app.channelupgrade.ChannelUpgradeReceiver;

import display.DisplayActivity;

import app.config2.SoftwareUpdater;

import app.device2.DeviceIdentity;

/**
 * upgrade dialog
 *
 */
public class ActivityUpgradeDialog extends DisplayActivity {


    /**
     * Only needToUpgrade leaves the dialog open; both other outcomes finish with RESULT_OK.
     */
    private final SoftwareUpdater.UpdateListener upgradeCallback = new SoftwareUpdater.UpdateListener() {
        @Override
        public void apkIsNewested() {
            //  if the app is newest version,just finish

            Log.e("Channel (ActivityUpgradeDialog)", "Channel (ActivityUpgradeDialog) this software is newest");
            ActivityUpgradeDialog.this.setResult(Activity.RESULT_OK);
            ActivityUpgradeDialog.this.finish();
        }

        @Override
        public void needToUpgrade(String s, String s1) {
        	// the software updater performs the upgrade itself, only notify it here
        	Log.b("Channel (ActivityUpgradeDialog)", "Channel (ActivityUpgradeDialog) need to upgrade, do not thing, wait for swupdater");
        	
        	
        	// A failed broadcast is only logged; the dialog stays open for the updater.
        	try {
            	ChannelUpgradeReceiver.sendUpgradeBroadcast(ActivityUpgradeDialog.this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail() {
            // check swupdate fail
            Log.e("Channel (ActivityUpgradeDialog)", "Channel (ActivityUpgradeDialog) check software update fail ");

            // finish this activity
            ActivityUpgradeDialog.this.setResult(Activity.RESULT_OK);
            ActivityUpgradeDialog.this.finish();
        }
    };

    /**
     * Handles the upgrade result from the software updater.
     *
     * @param resultCode result code of the update activity
     */
    private void handleUpgradeResult(int resultCode) {


        // The broadcast goes out whatever the result code is.
        try {
        	ChannelUpgradeReceiver.sendUpgradeBroadcast(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // On RESULT_OK the dialog stays open rather than finishing.
        if (resultCode != Activity.RESULT_OK) {
            // just finish this activity by default
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Returning true consumes both down and up events, so the activity never sees them.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            // disable back-key event and escape key event for the upgrade dialog
            // to prevent user pressing those keys to terminate the dialog
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only this request code is handled; other results pass to super alone.
            case 8193:
                handleUpgradeResult(resultCode);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgrade_dialog);


        // check update
        SoftwareUpdater.getInstance().checkForUpdate(this, DeviceIdentity.getProjectCode(), upgradeCallback);

        Log.b("Channel (ActivityUpgradeDialog)", "Channel (ActivityUpgradeDialog) kennn onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.b("Channel (ActivityUpgradeDialog)", "Channel (ActivityUpgradeDialog) kennn onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // dismiss the software update dialog when leaving
        SoftwareUpdater.getInstance().dismissDialog();
        // Any pause ends the dialog; it is never resumed.
        finish();
    }
}
