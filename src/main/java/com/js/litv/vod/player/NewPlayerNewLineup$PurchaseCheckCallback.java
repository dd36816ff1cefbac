/*
 * Receives the account service's answer on whether a program must be bought and routes the user to
 * the right purchase UI. When the answer is empty or the request fails, it falls back to the
 * purchase dialog built from the texts given at construction. Otherwise it reads only the first
 * entry and switches on purchaseType. Depending on the type, it either shows a lineup dialog
 * directly or configures one of four singleton cable purchase handlers and starts its flow. Each
 * handler receives a listener from this package that carries the flow back to the lineup.
 */
package com.js.litv.vod.player;

import com.normedex.lib.data.account.object.BuyOrNotMessageEntity;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.thirdparty.bandott.TbcBandottCablePurchaseHandler;

import java.util.List;

import app.config2.AccountServiceDataParser;
import purchase.CablePurchaseHandler;
import app.tbcdmg.TbcDmgCablePurchaseHandler;
import app.tip.TipCablePurchaseHandler;

class NewPlayerNewLineup$PurchaseCheckCallback
  implements AccountServiceDataParser.BuyOrNotMessageCallback
{
  final NewPlayerNewLineup lineup;
  final int purchaseType;
  final ProgramInformation information;
  /**
   * tag, text and the two button labels are used only by Fail; the server path passes its own
   * texts and an empty tag.
   */
  final String tag;
  final String text;
  final String leftButton;
  final String rightButton;

  NewPlayerNewLineup$PurchaseCheckCallback(NewPlayerNewLineup lineup, int purchaseType, ProgramInformation information, String tag, String text, String leftButton, String rightButton)
  {
    this.lineup = lineup;
    this.purchaseType = purchaseType;
    this.information = information;
    this.tag = tag;
    this.text = text;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
  }
  
  @Override
  public void Fail()
  {
    NewPlayerNewLineup.showPurchaseDialog(this.lineup, this.information, this.tag, this.text, this.leftButton, this.rightButton);
  }
  
  @Override
  public void onBuyOrNotMessage(List list)
  {
    // Null and empty lists both count as failure.
    if ((list == null) || (list.size() == 0))
    {
      Fail();
      return;
    }
    // Only the first entry is read; any further ones are ignored.
    BuyOrNotMessageEntity entity = (BuyOrNotMessageEntity)list.get(0);
    String message = entity.message;
    String buttonLeft = entity.buttonLeft;
    String buttonRight = entity.buttonRight;
    String packageId = entity.packageId;
    boolean isFree = entity.isFree;
    switch (this.purchaseType)
    {
    // Any type not listed below, for example 5, goes to the next-episode dialog, which also
    // receives the type, the free flag and the package id.
    default: 
      NewPlayerNewLineup.showNextEpisodeDialog(this.lineup, this.purchaseType, isFree, packageId, "", message, buttonLeft, buttonRight);
      return;
    case 3: 
    case 4: 
    case 11: 
      NewPlayerNewLineup.showPurchaseDialog(this.lineup, this.information, "", message, buttonLeft, buttonRight);
      return;
    case 6: 
      // Each handler is a shared singleton, so its free flag, package id, activity and listener
      // are set here before the call that starts the flow.
      TbcBandottCablePurchaseHandler.getInstance().setFree(isFree);
      TbcBandottCablePurchaseHandler.getInstance().setPackageId(packageId);
      TbcBandottCablePurchaseHandler.getInstance().setActivityWhenPurchaseFinish(this.lineup);
      TbcBandottCablePurchaseHandler.getInstance().setCallback(new NewPlayerNewLineup$PurchaseCheckCallback$BandottPurchaseCallback(this, message, buttonLeft, buttonRight));
      TbcBandottCablePurchaseHandler.getInstance().purchaseByVodPlayerPage(NewPlayerNewLineup.getActivity(this.lineup));
      return;
    case 7: 
      TipCablePurchaseHandler.getInstance().setFree(isFree);
      TipCablePurchaseHandler.getInstance().setPackageId(packageId);
      TipCablePurchaseHandler.getInstance().setActivity(this.lineup);
      TipCablePurchaseHandler.getInstance().setDialogTexts(message, buttonLeft, buttonRight);
      TipCablePurchaseHandler.getInstance().setPurchaseListener(new NewPlayerNewLineup$PurchaseCheckCallback$StartPurchaseActivityCallback(this));
      TipCablePurchaseHandler.getInstance().restartPurchaseFlow(NewPlayerNewLineup.getActivity(this.lineup));
      return;
    case 9: 
      TbcDmgCablePurchaseHandler.getInstance().setFree(isFree);
      TbcDmgCablePurchaseHandler.getInstance().setPackageId(packageId);
      // The activity is set to null for this handler and the generic one, while the Bandott and
      // Tip handlers get the lineup.
      TbcDmgCablePurchaseHandler.getInstance().setActivity(null);
      TbcDmgCablePurchaseHandler.getInstance().setPageListener(new NewPlayerNewLineup$PurchaseCheckCallback$PurchaseRedirectCallback(this, message, buttonLeft, buttonRight));
      TbcDmgCablePurchaseHandler.getInstance().restartPurchase(NewPlayerNewLineup.getActivity(this.lineup));
      return;
    case 10: 
      CablePurchaseHandler.getInstance().setFree(isFree);
      CablePurchaseHandler.getInstance().setPackageId(packageId);
      CablePurchaseHandler.getInstance().setPageInfo(message, buttonLeft, buttonRight);
      CablePurchaseHandler.getInstance().setActivity(null);
      CablePurchaseHandler.getInstance().setListener(new NewPlayerNewLineup$PurchaseCheckCallback$PurchaseDialogCallback(this));
      CablePurchaseHandler.getInstance().showVodPlayerPurchase(NewPlayerNewLineup.getActivity(this.lineup));
      return;
    }
  }
}
