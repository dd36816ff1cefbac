package com.js.litv.vod.player;

import android.view.View;

class NewPlayerNewLineup$ErrorDialogRunnable$ConfirmClickListener
  implements View.OnClickListener
{
  final NewPlayerNewLineup$ErrorDialogRunnable this$1;

  NewPlayerNewLineup$ErrorDialogRunnable$ConfirmClickListener(NewPlayerNewLineup$ErrorDialogRunnable errorDialogRunnable)
  {
    this.this$1 = errorDialogRunnable;
  }
  
  @Override
  public void onClick(View view)
  {
    // The popup is dismissed and its reference cleared first. The caller's listener then runs
    // before the app is ended, and only when dismissOnClose is set.
    if (NewPlayerNewLineup.getPrimaryPopup(this.this$1.lineup) != null)
    {
      NewPlayerNewLineup.getPrimaryPopup(this.this$1.lineup).dismiss();
      NewPlayerNewLineup.setPrimaryPopup(this.this$1.lineup, null);
    }
    if (this.this$1.listener != null) {
      this.this$1.listener.onClick(view);
    }
    if (this.this$1.dismissOnClose) {
      NewPlayerNewLineup.endAppFromCancel(this.this$1.lineup);
    }
  }
}
