/*
 * Page listener for the TbcDmg cable purchase handler. When the handler wants to go to a purchase
 * page, the lineup's purchase dialog is shown with the program information, an empty tag, and the
 * server message and button labels captured at creation.
 */
package com.js.litv.vod.player;

import android.content.Intent;

import app.tbcdmg.TbcDmgCablePurchaseHandler;

class NewPlayerNewLineup$PurchaseCheckCallback$PurchaseRedirectCallback
  implements TbcDmgCablePurchaseHandler.PurchasePageListener
{
  final NewPlayerNewLineup$PurchaseCheckCallback this$1;
  final String val$message;
  final String val$leftButton;
  final String val$rightButton;

  NewPlayerNewLineup$PurchaseCheckCallback$PurchaseRedirectCallback(NewPlayerNewLineup$PurchaseCheckCallback purchaseCheckCallback, String message, String leftButton, String rightButton)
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
