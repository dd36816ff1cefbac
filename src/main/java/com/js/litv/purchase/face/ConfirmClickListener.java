/*
 * Confirm-button handler for a purchase dialog, acting on the two flags of its task.
 */
package com.js.litv.purchase.face;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final PurchaseDialogTask dialogTask;

    ConfirmClickListener(PurchaseDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    public void onClick(View v) {
        boolean negativeDisabled = dialogTask.negativeDisabled;

        // Both flags true leaves the program-projects view; both false opens it; a mixed pair does
        // nothing.
        if (negativeDisabled && dialogTask.backToProjects) {
            dialogTask.activity.backFromProgramProjects();
        }
        if (!negativeDisabled && !dialogTask.backToProjects) {
            dialogTask.activity.purchaseMode.showProgramProjects();
        }
    }
}
