/*
 * Runs when the error dialog's confirm button is pressed, tearing the dialog down and then handing
 * control to the caller's listener and, optionally, to the app's cancel exit.
 */
package com.js.litv.vod.player;

import android.view.View;

class NewPlayerNewLineup$ErrorDialogRunnable$ConfirmClickListener
  implements View.OnClickListener
{
  final NewPlayerNewLineup$ErrorDialogRunnable errorDialogRunnable;

  NewPlayerNewLineup$ErrorDialogRunnable$ConfirmClickListener(NewPlayerNewLineup$ErrorDialogRunnable errorDialogRunnable)
  {
    this.errorDialogRunnable = errorDialogRunnable;
  }
  
  @Override
  public void onClick(View view)
  {
    if (NewPlayerNewLineup.getPrimaryPopup(this.errorDialogRunnable.lineup) != null)
    {
      NewPlayerNewLineup.getPrimaryPopup(this.errorDialogRunnable.lineup).dismiss();
      NewPlayerNewLineup.setPrimaryPopup(this.errorDialogRunnable.lineup, null);
    }
    // The listener is optional; a null one is skipped, so only the teardown and the exit apply.
    if (this.errorDialogRunnable.listener != null) {
      this.errorDialogRunnable.listener.onClick(view);
    }
    if (this.errorDialogRunnable.dismissOnClose) {
      NewPlayerNewLineup.endAppFromCancel(this.errorDialogRunnable.lineup);
    }
  }
}
