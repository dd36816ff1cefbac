/*
 * Shows the user's enabled services as a paged list of up to seven buttons per page, driven by
 * D-pad keys, and swaps in a NotLoggedView when there is no service data to show. setParentView
 * attaches the view and shows the loading bar, then setEnabledServiceData filters the catalog
 * list, splits it into pages, fills the buttons and hides the bar. showWhenLaidOut polls until
 * that bar is hidden and then lets checkLoadingState choose between highlighting a slot and
 * handing focus back to the menu. The serviceEnabled flag sends keys and focus to the not-logged
 * view while it is false.
 */
package app.purchase.content;

import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.BuildInfo;
import version.VersionChecker;
import billing.ProjectSpecialCaseHandler;
import com.js.litv.home.R;
import com.js.litv.purchase.data.DataClass;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.lib.utils.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class EnabledServiceView extends FrameLayout
{
  private final String logTag = "JSPurchase(EnabledService)";
  private PurchaseActivity activity = null;
  private PurchaseArea callback = null;
  private View rootView = null;
  private Field reflectedField = null;
  /**
   * Slot on the current page, from 0 to 6. highlightSelected and unhighlightSelected act on
   * whatever slot it holds.
   */
  private int selectedIndex = 0;
  /**
   * Key into pages for the page now shown.
   */
  private int pageIndex = 0;
  private ImageView arrowUpView = null;
  /**
   * The seven slots here match the page size of seven used in setEnabledServiceData, onKeyEvent
   * and chooseCatalog.
   */
  private final LinearLayout[] serviceButtons = new LinearLayout[7];
  private final TextView[] serviceNameViews = new TextView[7];
  private final TextView[] serviceDueDayViews = new TextView[7];
  private final ImageView[] debtLogoViews = new ImageView[7];
  private ImageView arrowDownView = null;
  private ProgressBar loadingBar = null;
  private FrameLayout contentSeat = null;
  private LinearLayout contentLayout = null;
  private Button focusButton = null;
  private TextView recurrentTipView = null;
  /**
   * Maps a page index to an ArrayList of CatalogInfo. Every page except the last holds exactly
   * seven entries.
   */
  private final SparseArray pages = new SparseArray();
  private NotLoggedView notLoggedView = null;
  /**
   * True once service data has arrived and false after switchToNotLogged. While it is false, keys
   * and focus go to notLoggedView.
   */
  private boolean serviceEnabled = false;
  private int normalBackgroundRes = 0;
  private int selectedBackgroundRes = 0;
  private int unfocusedBackgroundRes = 0;
  private int focusTextColor = 0;
  private int debtLogoTint = 0;
  private int normalTextColor = 0;
  /**
   * The slot index comes from the tag set in bindViews. The old slot is unhighlighted before the
   * index changes so that only one slot stays highlighted.
   */
  private final View.OnClickListener buttonClickListener = new View.OnClickListener()
  {
    public void onClick(View view) {
      try {
        EnabledServiceView.this.unhighlightSelected();
        EnabledServiceView.this.selectedIndex = (Integer)view.getTag();
        EnabledServiceView.this.highlightSelected();
        EnabledServiceView.this.callback.showContent();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  public EnabledServiceView(PurchaseActivity purchaseActivity, PurchaseArea purchaseArea)
  {
    super(purchaseActivity);
    this.activity = purchaseActivity;
    this.callback = purchaseArea;

    // inflateLayout must run before bindViews, which searches rootView. updateRecurrentTip depends
    // on the tip view that inflateLayout finds.
    LayoutInflater inflater = (LayoutInflater)purchaseActivity.getSystemService("layout_inflater");
    inflateLayout(inflater);
    bindViews();
    updateRecurrentTip();
  }

  /**
   * An empty list comes back when the current page key is missing, for example before any data
   * arrives, so loops over its size do nothing.
   */
  private ArrayList<DataClass.CatalogInfo> getServiceBtnPageData() {
    return (ArrayList)this.pages.get(this.pageIndex, new ArrayList());
  }

  private void leaveServiceList() {
    // The highlight is cleared before focus goes to the menu, so no slot stays lit.
    unhighlightSelected();
    this.callback.focusMenu();
  }

  private void updateRecurrentTip() {
    // The default-purchase tip is set first at 20 sp, and the voucher check below may then
    // overwrite it.
    if (ProjectSpecialCaseHandler.isDefaultPurchase(getContext())) {
      if (this.recurrentTipView != null) {
        this.recurrentTipView.setText(getResources().getString(R.string.pcs_bandott_recurrent_tip));
        this.recurrentTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
      }
    }

    // This runs after the default-purchase check, so the voucher tip wins when both apply.
    if ((this.callback.isVoucherEnabled()) && 
      (this.recurrentTipView != null)) {
      this.recurrentTipView.setText(getResources().getString(R.string.pcs_webview_purchase_recurrent_tip));
      this.recurrentTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
    }
  }

  private void inflateLayout(LayoutInflater inflater)
  {
    // A layout version of 0 selects the original layout, and any other value selects the v2
    // layout.
    if (VersionChecker.getLayoutVersion(getContext()) == 0)
      this.rootView = inflater.inflate(R.layout.pcs_purchase_content_enabled_service, this);
    else {
      VersionChecker.getLayoutVersion(getContext());
      this.rootView = inflater.inflate(R.layout.pcs_purchase_content_enabled_service_v2, this);
    }
    this.recurrentTipView = ((TextView)this.rootView.findViewById(R.id.pcs_purchase_content_enabled_service_recurrent_tip));

    // The colours and backgrounds are cached once here and then used by highlightSelected and
    // unhighlightSelected.
    this.focusTextColor = PurchaseResources.getFocusedTextColor(getContext());
    
    this.debtLogoTint = PurchaseResources.getSelectedTextColor(getContext());
    this.normalTextColor = PurchaseResources.getUnfocusedTextColor(getContext());
    this.selectedBackgroundRes = PurchaseResources.getProgramFocusBackground(getContext());
    this.normalBackgroundRes = PurchaseResources.getProgramUnfocusBackground(getContext());
    this.unfocusedBackgroundRes = PurchaseResources.getProgramUnfocusBackground(getContext());
  }

  /**
   * A status of "O" gives false and "R" gives true. Any other value is logged and treated as not
   * recurrent.
   */
  private boolean isRecurrentAt(int index)
  {
    String debtLogo = getServiceBtnPageData().get(index).getCurrentRecurrentStatus();
    if (debtLogo.equals("O"))
      return false;
    if (debtLogo.equals("R"))
      return true;

    Log.c("JSPurchase(EnabledService)", "JSPurchase(EnabledService) getServiceDebtLogo() data error, debtLogo = " + debtLogo);
    return false;
  }

  private String getEndDateAt(int index)
  {
    return getServiceBtnPageData().get(index).getEndDate();
  }

  private String getCatalogNameAt(int index)
  {
    return getServiceBtnPageData().get(index).getCatalogName();
  }

  private void updateServiceButtons()
  {
    // Only slots 0 to size-1 are filled, and each one is made visible again in case an earlier,
    // shorter page hid it.
    for (int j = 0; j < getServiceBtnPageData().size(); j++) {
      this.serviceNameViews[j].setText(getCatalogNameAt(j));
      this.serviceDueDayViews[j].setText(getEndDateAt(j));
      // The debt logo shows only for recurring services and never on cable builds.
      if ((isRecurrentAt(j)) && (!BuildInfo.isCable())) {
        this.debtLogoViews[j].setVisibility(View.VISIBLE);
        
      }
      else {
        this.debtLogoViews[j].setVisibility(View.INVISIBLE);
      }

      this.serviceButtons[j].setVisibility(View.VISIBLE);
    }

    // Slots past this page's entries are hidden with INVISIBLE, so they keep their place in
    // the layout.
    for (int i = 0; i < this.serviceButtons.length; i++) {
      if (i < getServiceBtnPageData().size()) continue;
      this.serviceButtons[i].setVisibility(View.INVISIBLE);
    }

    // The up arrow shows on every page after the first. The down arrow is hidden on the last page,
    // for example on page 2 of 3. It is also hidden when pages is empty, because 0 >= -1.
    if (this.pageIndex > 0)
      this.arrowUpView.setVisibility(View.VISIBLE);
    else if (this.pageIndex <= 0) {
      this.arrowUpView.setVisibility(View.INVISIBLE);
    }

    if (this.pageIndex >= this.pages.size() - 1)
      this.arrowDownView.setVisibility(View.INVISIBLE);
    else if (this.pageIndex < this.pages.size() - 1)
      this.arrowDownView.setVisibility(View.VISIBLE);
  }

  private void bindViews()
  {
    this.contentSeat = ((FrameLayout)this.rootView.findViewById(R.id.main_content_seat));
    this.contentLayout = ((LinearLayout)this.rootView.findViewById(R.id.main_content_layout));
    this.arrowUpView = ((ImageView)this.rootView.findViewById(R.id.purchase_enabled_service_arrow_up));
    this.arrowDownView = ((ImageView)this.rootView.findViewById(R.id.purchase_enabled_service_arrow__down));
    this.loadingBar = ((ProgressBar)this.rootView.findViewById(R.id.purchase_enabled_service_pb_loading));
    this.focusButton = ((Button)this.rootView.findViewById(R.id.purchase_enabled_service_focus_btn));
    String idName;
    int id;
    try {
      // Each view id is looked up by name with the suffix 0 to 6 in the application's package. If
      // a button is missing, the inner catch keeps the remaining slots binding.
      for (int i = 0; i < this.serviceButtons.length; i++) {
        idName = "purchase_enabled_service_btn_" + i;
        id = getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId());
        this.serviceButtons[i] = ((LinearLayout)this.rootView.findViewById(id));
        try {
          this.serviceButtons[i].setClickable(true);
          this.serviceButtons[i].setOnClickListener(this.buttonClickListener);
          this.serviceButtons[i].setTag(new Integer(i));
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }

      for (int i = 0; i < this.serviceNameViews.length; i++) {
        idName = "purchase_enabled_service_btn_name_" + i;
        id = getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId());
        this.serviceNameViews[i] = ((TextView)this.rootView.findViewById(id));
      }

      for (int i = 0; i < this.serviceDueDayViews.length; i++) {
        idName = "purchase_enabled_service_btn_due_day_" + i;
        id = getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId());
        this.serviceDueDayViews[i] = ((TextView)this.rootView.findViewById(id));
      }

      for (int i = 0; i < this.debtLogoViews.length; i++) {
        idName = "puchase_enabled_service_btn_debt_logo_" + i;
        id = getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId());
        this.debtLogoViews[i] = ((ImageView)this.rootView.findViewById(id));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // The not-logged view is built whether or not the slot lookups succeeded.
    this.notLoggedView = new NotLoggedView(this.activity, this.callback);
  }

  /**
   * Callers unhighlight before they change selectedIndex and highlight after it, because both
   * methods act on the current slot.
   */
  private void highlightSelected() {
    this.serviceButtons[this.selectedIndex].setBackgroundResource(this.selectedBackgroundRes);
    this.serviceNameViews[this.selectedIndex].setTextColor(this.focusTextColor);
    this.serviceDueDayViews[this.selectedIndex].setTextColor(this.focusTextColor);
  }

  private void unhighlightSelected() {
    this.serviceButtons[this.selectedIndex].setBackgroundResource(this.unfocusedBackgroundRes);
    this.serviceNameViews[this.selectedIndex].setTextColor(this.normalTextColor);
    this.serviceDueDayViews[this.selectedIndex].setTextColor(this.normalTextColor);
  }

  public void resetFocus()
  {
    unhighlightSelected();
    this.notLoggedView.reset();
  }

  /**
   * The runnable posts itself again every 100 ms while the loading bar is VISIBLE.
   * setEnabledServiceData and switchToNotLogged hide the bar, and that ends the loop. With any
   * other visibility the loop stops without doing anything.
   */
  public void showWhenLaidOut()
  {
    this.activity.handler.post(new Runnable()
    {
      public void run() {
        if (EnabledServiceView.this.loadingBar.getVisibility() == View.INVISIBLE) {
          EnabledServiceView.this.updateServiceButtons();
          EnabledServiceView.this.checkLoadingState();
        }
        else if (EnabledServiceView.this.loadingBar.getVisibility() == View.VISIBLE)
          EnabledServiceView.this.activity.handler.postDelayed(this, 100L);
      }
    });
  }

  /**
   * When the bar is invisible and the first page has entries, the current slot is highlighted. An
   * empty first page, or a bar that is still visible, hands focus to the menu. This relies on
   * setEnabledServiceData having put page 0.
   */
  public void checkLoadingState() {
    if (!this.serviceEnabled) {
      if (this.notLoggedView != null) {
        this.notLoggedView.highlightSelected();
      }

      return;
    }
    if (this.loadingBar.getVisibility() == View.INVISIBLE) {
      if (((ArrayList)this.pages.get(0)).size() > 0) {
        highlightSelected();
        return;
      }
      else if (((ArrayList)this.pages.get(0)).size() > 0)
        return;
    }
    else if (this.loadingBar.getVisibility() != View.VISIBLE) {
      return;
    }
    this.callback.focusMenu();
  }

  public boolean onKeyEvent(KeyEvent event)
  {
    // When no service is enabled, every key goes to the not-logged view and is consumed here.
    if (!this.serviceEnabled) {
      if (this.notLoggedView != null) {
        this.notLoggedView.onKeyEvent(event);
      }

      return true;
    }
    int keyCode = event.getKeyCode();

    // Only key-down events act. Every event, including key-up, is reported as handled.
    if (event.getAction() != KeyEvent.ACTION_DOWN)
    {
      return true;
    }

    Log.e("JSPurchase(EnabledService)", "JSPurchase(EnabledService) keyCode = " + keyCode);
    switch (keyCode) {
    // D-pad left leaves the list for the menu.
    case KeyEvent.KEYCODE_DPAD_LEFT:
      leaveServiceList();
      break;
    case KeyEvent.KEYCODE_DPAD_UP:
      // At slot 0 with an earlier page, the selection moves to slot 6 of that page. That slot
      // always exists, because every page before the last is full.
      if (this.selectedIndex <= 0) {
        if (this.pageIndex > 0)
        {
          unhighlightSelected();
          this.pageIndex -= 1;
          updateServiceButtons();
          this.selectedIndex = 6;
        }
        else {
          break;
        }
      }
      else if (this.selectedIndex > 0)
      {
        unhighlightSelected();
        this.selectedIndex -= 1;
      }
      highlightSelected();
      break;
    case KeyEvent.KEYCODE_DPAD_DOWN:
      // At the last entry of a page, the selection moves to slot 0 of the next page. On the last
      // page it stays where it is.
      if (this.selectedIndex < getServiceBtnPageData().size() - 1) {
        unhighlightSelected();
        this.selectedIndex += 1;
      }
      else if (this.selectedIndex >= getServiceBtnPageData().size() - 1) {
        if (this.pageIndex < this.pages.size() - 1) {
          unhighlightSelected();
          this.pageIndex += 1;
          updateServiceButtons();
          this.selectedIndex = 0;
        }
        else {
          break;
        }
      }
      highlightSelected();
      break;
    case KeyEvent.KEYCODE_DPAD_CENTER:
    case KeyEvent.KEYCODE_ENTER:
    case KeyEvent.KEYCODE_BUTTON_A:
      // The page and slot become a position in the full list, for example page 1, slot 2 gives
      // 1*7+2 = 9.
      this.activity.purchaseMode.chooseCatalog(this.pageIndex * 7 + this.selectedIndex);
      break;
    case KeyEvent.KEYCODE_BACK:
    case KeyEvent.KEYCODE_BUTTON_B:
      leaveServiceList();
      break;
    case KeyEvent.KEYCODE_PAGE_UP:
      // The slot is kept when the page goes back, which is valid because earlier pages are full.
      // On the first page the selection jumps to slot 0 instead.
      if (this.pageIndex > 0) {
        this.pageIndex -= 1;
        updateServiceButtons();
      }
      else if (this.pageIndex <= 0)
        if (this.selectedIndex > 0) {
          unhighlightSelected();
          this.selectedIndex = 0;
          highlightSelected();
        }
      break;
    case KeyEvent.KEYCODE_PAGE_DOWN:
      // If the current slot exists on the next page, it is kept. Otherwise it is clamped to that
      // page's last entry, for example 10 entries with slot 5 on page 0 go to slot 2 on page 1. On
      // the last page the selection jumps to its last entry.
      if ((this.pageIndex < this.pages.size() - 1) && (this.selectedIndex <= ((ArrayList)this.pages.get(this.pageIndex + 1)).size() - 1)) {
        if (this.selectedIndex <= ((ArrayList)this.pages.get(this.pageIndex + 1)).size() - 1) {
          this.pageIndex += 1;
          updateServiceButtons();
        }

      }
      else if ((this.pageIndex < this.pages.size() - 1) && (this.selectedIndex > ((ArrayList)this.pages.get(this.pageIndex + 1)).size() - 1)) {
        unhighlightSelected();
        this.pageIndex += 1;
        updateServiceButtons();
        this.selectedIndex = (getServiceBtnPageData().size() - 1);
        highlightSelected();
      }
      else if ((this.pageIndex >= this.pages.size() - 1) && (this.selectedIndex < getServiceBtnPageData().size() - 1)) {
        unhighlightSelected();
        this.selectedIndex = (getServiceBtnPageData().size() - 1);
        highlightSelected();
      }
      break;
    }

    return true;
  }

  public void setEnabledServiceData(DataClass.CatalogInfoList catalogInfoList)
  {
    // Coming out of the not-logged state, its selection is reset and focus returns to the menu.
    if (!this.serviceEnabled) {
      if (this.notLoggedView != null) {
        this.notLoggedView.resetSelection();

        this.callback.focusMenu();
      }
    }
    this.serviceEnabled = true;
    this.contentLayout.setVisibility(View.VISIBLE);
    this.contentSeat.removeViewInLayout(this.notLoggedView);
    this.pages.clear();
    ArrayList list = new ArrayList();
    if (catalogInfoList != null) {
      list = (ArrayList)catalogInfoList.getList();
      // Cable builds keep only entries whose use status is "Y", in any letter case, and drop null
      // entries.
      if (BuildInfo.isCable()) {
        ArrayList tmplist = new ArrayList();
        String str = null;
        for (DataClass.CatalogInfo info : (ArrayList<DataClass.CatalogInfo>)list) {
          if (info != null) {
            str = info.getUseStatus();
            Log.e("JSPurchase(EnabledService)", "getCatalogName = " + info.getCatalogName()+ "status = " + str);
            if (str != null) {
              if (str.equalsIgnoreCase("Y")) {
                Log.e("JSPurchase(EnabledService)", "tmplist.add :" +str);
                tmplist.add(info);
              } 
            }
          }
        }
        list = tmplist;
      }
    }
    
    // Split the catalog list into pages of seven service buttons.
    int j = list.size() / 7;
    if (j > 0) {
      for (int i = 0; i <= j; i++) {
        ArrayList page = new ArrayList();
        for (int k = 0; k < 7; k++) {
          int m = i * 7 + k;
          if (m < list.size())
            page.add(k, list.get(m));
        }
        if (page.size() <= 0) continue;
        this.pages.put(i, page);
      }
    }
    else if (j <= 0) {
      this.pages.put(0, list);
    }
    updateServiceButtons();
    // Hiding the bar last is what lets the showWhenLaidOut poll go on.
    this.loadingBar.setVisibility(View.INVISIBLE);
  }

  public void setParentView(ViewGroup parent) {
    // The view starts again from page 0, slot 0, and shows the loading bar that showWhenLaidOut
    // waits on.
    this.selectedIndex = 0;
    this.pageIndex = 0;
    this.loadingBar.setVisibility(View.VISIBLE);
    if (parent.getChildCount() > 0) {
      parent.removeAllViews();
    }
    // Detaching from the old parent by clearing its children comes before addView, since a view
    // that still has a parent cannot be added elsewhere.
    if (getParent() != null) {
      ((ViewGroup)getParent()).removeAllViews();
    }
    parent.addView(this);
    this.focusButton.requestFocus();
  }

  public void switchToNotLogged() {
    this.serviceEnabled = false;
    this.pages.clear();
    this.contentLayout.setVisibility(View.INVISIBLE);
    // The view is removed first so that addView does not run on a child that still has a parent.
    // Hiding the bar ends any showWhenLaidOut poll.
    this.contentSeat.removeViewInLayout(this.notLoggedView);
    this.contentSeat.addView(this.notLoggedView);
    this.loadingBar.setVisibility(View.INVISIBLE);
  }
}
