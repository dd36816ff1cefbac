/*
 * Full-screen activity that checks for a newer build of the app when it is created and stays open
 * until that check settles. SoftwareUpdater reports back through upgradeCallback. A failed check
 * and an up-to-date app both end the activity with RESULT_OK. A pending upgrade leaves the
 * activity open, and onActivityResult then closes it only when a non-OK result arrives for request
 * 8193. Back and escape are swallowed, so the user cannot leave while it waits.
 */
package com.js.litv.hikids.face;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.js.litv.home.R;
import com.normedex.lib.utils.Log;
import app.config2.SoftwareUpdater;
import app.device2.DeviceIdentity;
import display.DisplayActivity;

public class ActivityUpgradeDialog extends DisplayActivity {


    /**
     * An OK result does nothing, so the dialog stays open. Any other code ends it and reports
     * RESULT_CANCELED to the caller.
     */
    private void onUpgradeResult(int resultCode) {
        if(resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Swallows the back and escape keys so the dialog cannot be closed by the user.
     * */
    @Override
    public boolean dispatchKeyEvent( KeyEvent event){
        // Both down and up events of these keys are consumed, so neither reaches the activity's
        // default back handling.
        int keyCode = event.getKeyCode();
        if( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
            return true;
        else
            return super.dispatchKeyEvent( event);
    }

    @Override
    protected void onActivityResult( int requestCode, int resCode, Intent intent) {
        super.onActivityResult( requestCode, resCode, intent);

        // Only request 8193 is routed to onUpgradeResult; results for every other request code are
        // ignored here.
        if(requestCode == 8193) {
            onUpgradeResult(resCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hkd_activity_upgrade_dialog);

        // The callback can finish this activity, so the layout must be set before the check
        // starts.
        SoftwareUpdater.getInstance().checkForUpdate(this, DeviceIdentity.getProjectCode(), upgradeCallback);
    }

    private SoftwareUpdater.UpdateListener upgradeCallback = new SoftwareUpdater.UpdateListener() {

        @Override
        public void needToUpgrade(String build, String versionNumber) {
            // Only logs. The activity is not finished here, so it remains until onActivityResult
            // receives a non-OK result.
            Log.info("LiTVHikids (ActivityUpgradeDialog)", "LiTVHikids (ActivityUpgradeDialog) need to upgrade, do not thing, wait for swupdater");
        }

        @Override
        public void onFail() {
            Log.debug("LiTVHikids (ActivityUpgradeDialog)", "LiTVHikids (ActivityUpgradeDialog) check software update fail ");
            // A failed check is reported to the caller as RESULT_OK, the same as an up-to-date
            // app, so the caller proceeds rather than blocking.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void apkIsNewested() {
            Log.debug("LiTVHikids (ActivityUpgradeDialog)", "LiTVHikids (ActivityUpgradeDialog) this software is newest");
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    };
}
