package com.js.litv.vod.player;

import android.content.DialogInterface;

class NewPlayerNewLineup$ErrorDialogRunnable$DismissHandler
  implements DialogInterface.OnDismissListener
{
  final NewPlayerNewLineup$ErrorDialogRunnable this$1;

  NewPlayerNewLineup$ErrorDialogRunnable$DismissHandler(NewPlayerNewLineup$ErrorDialogRunnable errorDialogRunnable)
  {
    this.this$1 = errorDialogRunnable;
  }
  
  @Override
  public void onDismiss(DialogInterface dialogInterface)
  {
    // Handles any other dismissal the same way as the confirm button, but the caller's listener is
    // not called here.
    if (NewPlayerNewLineup.getPrimaryPopup(this.this$1.lineup) != null)
    {
      NewPlayerNewLineup.getPrimaryPopup(this.this$1.lineup).dismiss();
      NewPlayerNewLineup.setPrimaryPopup(this.this$1.lineup, null);
    }
    if (this.this$1.dismissOnClose) {
      NewPlayerNewLineup.endAppFromCancel(this.this$1.lineup);
    }
  }
}
