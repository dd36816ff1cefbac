/*
 * Builds and shows a purchase confirmation dialog, storing it as the activity's current dialog.
 * negativeDisabled hides the cancel button, and both button listeners receive this task and read
 * its two flags when pressed.
 */
package com.js.litv.purchase.face;

import app.purchase.content.PurchaseDialogConfirm;

class PurchaseDialogTask implements Runnable {
    final PurchaseActivity activity;
    final String title;
    final String description;
    final boolean negativeDisabled;
    final boolean backToProjects;
    final String confirmText;

    PurchaseDialogTask(PurchaseActivity activity, String title, String description,
                       boolean negativeDisabled, boolean backToProjects, String confirmText) {
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.negativeDisabled = negativeDisabled;
        this.backToProjects = backToProjects;
        this.confirmText = confirmText;
    }

    public void run() {
        activity.setDialog(new PurchaseDialogConfirm(activity, null));
        activity.getDialog().setTitle(title);
        activity.getDialog().setDesc(description);
        // Without the cancel button only ConfirmClickListener remains, and it leaves the projects
        // view only when backToProjects is also true.
        if (!negativeDisabled) {
            activity.getDialog().setNegativeButton("否，取消購買", new BackOnClickListener(this));
        }
        activity.getDialog().setPositiveButton(confirmText, new ConfirmClickListener(this));
        activity.getDialog().showDialog();
        activity.getDialog().setBtnFocus(1);
    }
}
