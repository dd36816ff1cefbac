/*
 * Cancel-button handler for a purchase dialog: returns the activity from the program-projects view
 * only when its task's backToProjects flag is set.
 */
package com.js.litv.purchase.face;

import android.view.View;

class BackOnClickListener implements View.OnClickListener {
    final PurchaseDialogTask dialogTask;

    BackOnClickListener(PurchaseDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    public void onClick(View v) {
        if (dialogTask.backToProjects) {
            dialogTask.activity.backFromProgramProjects();
        }
    }
}
