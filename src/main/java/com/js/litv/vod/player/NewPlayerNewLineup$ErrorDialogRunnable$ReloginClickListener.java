/*
 * Handles the re-login button of the error dialog by wiping the stored account and clearing the
 * in-memory account in both session holders. It then either resets the cable init check or starts
 * the default login, and finally ends the lineup.
 */
package com.js.litv.vod.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.account2.AccountSession;
import app.callback2.InitHandler;
import app.config.BuildInfo;
import app.intent.LoginIntents;
import vod.VodController;

class NewPlayerNewLineup$ErrorDialogRunnable$ReloginClickListener
  implements View.OnClickListener
{
  final NewPlayerNewLineup$ErrorDialogRunnable errorDialogRunnable;

  NewPlayerNewLineup$ErrorDialogRunnable$ReloginClickListener(NewPlayerNewLineup$ErrorDialogRunnable errorDialogRunnable)
  {
    this.errorDialogRunnable = errorDialogRunnable;
  }
  
  @Override
  public void onClick(View view)
  {
    SharedPreferences.Editor editor = NewPlayerNewLineup.getActivity(this.errorDialogRunnable.lineup).getSharedPreferences("account_info", Context.MODE_PRIVATE).edit();
    editor.clear();
    // commit writes the cleared preferences synchronously, so the data is gone before the login
    // step below runs.
    editor.commit();
    AccountSession.getInstance().setAccount(null);
    VodController.getInstance().setLoading(true);
    VodController.getInstance().setAccount(null);
    if (BuildInfo.isCable()) {
      InitHandler.getInstance().resetLastCheckTime();
    } else {
      LoginIntents.loginDefault(this.errorDialogRunnable.lineup);
    }
    // The lineup ends on both branches, cable or not.
    NewPlayerNewLineup.endAppFromCancel(this.errorDialogRunnable.lineup);
  }
}
