/*
 * Reacts to the error dialog being dismissed: it closes and clears the lineup's primary popup and,
 * when dismissOnClose is set, ends the lineup through its cancel path; unlike the confirm handler
 * it never calls the caller's listener.
 */
package com.js.litv.vod.player;

import android.content.DialogInterface;

class NewPlayerNewLineup$ErrorDialogRunnable$DismissHandler
  implements DialogInterface.OnDismissListener
{
  final NewPlayerNewLineup$ErrorDialogRunnable errorDialogRunnable;

  NewPlayerNewLineup$ErrorDialogRunnable$DismissHandler(NewPlayerNewLineup$ErrorDialogRunnable errorDialogRunnable)
  {
    this.errorDialogRunnable = errorDialogRunnable;
  }
  
  @Override
  public void onDismiss(DialogInterface dialogInterface)
  {
    if (NewPlayerNewLineup.getPrimaryPopup(this.errorDialogRunnable.lineup) != null)
    {
      NewPlayerNewLineup.getPrimaryPopup(this.errorDialogRunnable.lineup).dismiss();
      NewPlayerNewLineup.setPrimaryPopup(this.errorDialogRunnable.lineup, null);
    }
    if (this.errorDialogRunnable.dismissOnClose) {
      NewPlayerNewLineup.endAppFromCancel(this.errorDialogRunnable.lineup);
    }
  }
}
