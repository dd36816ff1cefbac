/*
 * Listener for the generic cable purchase handler: either choice closes the lineup, but going to
 * the purchase page first asks the VOD controller to purchase the program with a fixed category
 * label.
 */
package com.js.litv.vod.player;

import android.content.Intent;

import purchase.CablePurchaseHandler;

import vod.VodController;

class NewPlayerNewLineup$PurchaseCheckCallback$PurchaseDialogCallback
  implements CablePurchaseHandler.PurchaseListener
{
  final NewPlayerNewLineup$PurchaseCheckCallback this$1;

  NewPlayerNewLineup$PurchaseCheckCallback$PurchaseDialogCallback(NewPlayerNewLineup$PurchaseCheckCallback purchaseCheckCallback)
  {
    this.this$1 = purchaseCheckCallback;
  }
  
  @Override
  public void onCancelPurchase()
  {
    this.this$1.lineup.finish();
  }
  
  @Override
  public void onGoToPurchasePage(Intent intent)
  {
    VodController.getInstance().purchaseWithCategory(this.this$1.information, "vodPlayerPageOnPurchaseDialogClick");
    this.this$1.lineup.finish();
  }
}
