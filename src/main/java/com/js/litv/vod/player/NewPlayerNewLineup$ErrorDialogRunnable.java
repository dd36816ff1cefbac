/*
 * Builds and shows the player's error dialog, storing it as the lineup's primary popup so the
 * click and dismiss handlers can find and close it. The error code picks both the title and the
 * single button. Two codes, matched ignoring case, get a re-login button and no dismiss handler.
 * Every other code gets a confirm button plus a dismiss handler that honour dismissOnClose.
 */
package com.js.litv.vod.player;

import android.view.View;

import com.normedex.lib.view.MessageDialog;

import app.error.ServiceError;

class NewPlayerNewLineup$ErrorDialogRunnable
  implements Runnable
{
  final NewPlayerNewLineup lineup;
  final ServiceError errorInfo;
  final View.OnClickListener listener;
  /**
   * When true, closing the dialog by confirm or by dismiss also ends the lineup.
   */
  final boolean dismissOnClose;

  NewPlayerNewLineup$ErrorDialogRunnable(NewPlayerNewLineup lineup, ServiceError errorInfo, View.OnClickListener listener, boolean dismissOnClose)
  {
    this.lineup = lineup;
    this.errorInfo = errorInfo;
    this.listener = listener;
    this.dismissOnClose = dismissOnClose;
  }
  
  @Override
  public void run()
  {
    if (this.lineup.isFinishing()) {
      return;
    }
    NewPlayerNewLineup.dismissAllDialogs(this.lineup);
    String code = this.errorInfo.getCode();
    // Only errors of degree 0 are logged as client errors, together with the current decoder.
    if (this.errorInfo.getDegree() == 0) {
      NewPlayerNewLineup.logPlaybackError(this.lineup, NewPlayerNewLineup.getPlayer(this.lineup).getDecoder(), "vod.clientError", code);
    }
    NewPlayerNewLineup.setPrimaryPopup(this.lineup, new MessageDialog(NewPlayerNewLineup.getActivity(this.lineup), null));
    // For example, code "42000026" fails the first test and the second, so it takes the last
    // title; any code other than the three listed takes the middle one.
    if (code.equals("42000040")) {
      NewPlayerNewLineup.getPrimaryPopup(this.lineup).setTitle("系統提醒您");
    } else if ((!code.equalsIgnoreCase("42000026")) && (!code.equalsIgnoreCase("42000076"))) {
      NewPlayerNewLineup.getPrimaryPopup(this.lineup).setTitle("連線異常");
    } else {
      NewPlayerNewLineup.getPrimaryPopup(this.lineup).setTitle("系統異常");
    }
    NewPlayerNewLineup.getPrimaryPopup(this.lineup).setContentText("");
    NewPlayerNewLineup.getPrimaryPopup(this.lineup).setContentText(this.errorInfo.getMessage());
    NewPlayerNewLineup.getPrimaryPopup(this.lineup).setSubtitle(this.errorInfo.getCode());
    if ((!code.equalsIgnoreCase("42000026")) && (!code.equalsIgnoreCase("42000076"))) {
      NewPlayerNewLineup.getPrimaryPopup(this.lineup).setSecondButton("確定", new NewPlayerNewLineup$ErrorDialogRunnable$ConfirmClickListener(this));
      NewPlayerNewLineup.getPrimaryPopup(this.lineup).setOnDismissListener(new NewPlayerNewLineup$ErrorDialogRunnable$DismissHandler(this));
    } else {
      // the session is no longer valid, so offer to log in again
      NewPlayerNewLineup.getPrimaryPopup(this.lineup).setSecondButton("重新登入", new NewPlayerNewLineup$ErrorDialogRunnable$ReloginClickListener(this));
    }
    NewPlayerNewLineup.getPrimaryPopup(this.lineup).setCancelable(false);
    NewPlayerNewLineup.getPrimaryPopup(this.lineup).setCanceledOnTouchOutside(false);
    NewPlayerNewLineup.getPrimaryPopup(this.lineup).show();
  }
}
