/*
 * Listener for the Tip cable purchase handler that launches the purchase page intent from the
 * lineup's activity.
 */
package com.js.litv.vod.player;

import android.content.Intent;

import com.normedex.lib.view.ToastHelper;

import app.tip.TipCablePurchaseHandler;

class NewPlayerNewLineup$PurchaseCheckCallback$StartPurchaseActivityCallback
  implements TipCablePurchaseHandler.PurchaseListener
{
  final NewPlayerNewLineup$PurchaseCheckCallback this$1;

  NewPlayerNewLineup$PurchaseCheckCallback$StartPurchaseActivityCallback(NewPlayerNewLineup$PurchaseCheckCallback purchaseCheckCallback)
  {
    this.this$1 = purchaseCheckCallback;
  }
  
  @Override
  public void onGoToPurchasePage(Intent intent)
  {
    try
    {
      NewPlayerNewLineup.getActivity(this.this$1.lineup).startActivity(intent);
    }
    catch (Exception e)
    {
      // Any exception from starting it, such as no activity matching the intent, is caught and
      // reported with a toast, leaving the player open.
      ToastHelper.showToast(NewPlayerNewLineup.getActivity(this.this$1.lineup), "無法開啟購買頁面", 3500);
    }
  }
}
