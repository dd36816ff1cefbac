/*
 * Callback given to the Bandott cable purchase handler. When that handler reports a purchase page,
 * it shows the lineup's own purchase dialog instead, using the program information, an empty tag,
 * and the server message and button labels captured when the purchase check built it.
 */
package com.js.litv.vod.player;

import android.content.Intent;

import com.normedex.lib.thirdparty.bandott.TbcBandottCablePurchaseHandler;

class NewPlayerNewLineup$PurchaseCheckCallback$BandottPurchaseCallback
  implements TbcBandottCablePurchaseHandler.Callback
{
  final NewPlayerNewLineup$PurchaseCheckCallback this$1;
  final String val$message;
  final String val$leftButton;
  final String val$rightButton;

  NewPlayerNewLineup$PurchaseCheckCallback$BandottPurchaseCallback(NewPlayerNewLineup$PurchaseCheckCallback purchaseCheckCallback, String message, String leftButton, String rightButton)
  {
    this.this$1 = purchaseCheckCallback;
    this.val$message = message;
    this.val$leftButton = leftButton;
    this.val$rightButton = rightButton;
  }
  
  @Override
  public void onGoToPurchasePage(Intent intent)
  {
    NewPlayerNewLineup.showPurchaseDialog(this.this$1.lineup, this.this$1.information, "", this.val$message, this.val$leftButton, this.val$rightButton);
  }
}
