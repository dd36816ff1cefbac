/*
 * Shows a user's purchase records as a paged list of seven rows, with D-pad and click navigation,
 * and shows a NotLoggedView child panel until record data arrives. The constructor inflates one of
 * two layouts, binds seven fixed row slots and sets the recurrent tip text. A caller attaches the
 * view with setParentView, which shows the loading bar. setConsumptionRecordData then splits the
 * list into pages held in a SparseArray, fills the rows and hides the bar. Key and click handling
 * move selectedIndex and pageIndex and redraw the highlight by hand; confirming passes the
 * absolute record index pageIndex * 7 + selectedIndex to activity.purchaseMode.choosePurchase. The
 * dataLoaded flag sends keys and focus to the child panel until data is set, and resetToChildPanel
 * returns the view to that state.
 */
package app.purchase.content;

import android.content.Context;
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
import billing.ProjectSpecialCaseHandler;
import com.js.litv.home.R;
import com.js.litv.purchase.data.DataClass.PurchaseInfo;
import com.js.litv.purchase.data.DataClass.PurchaseInfoList;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.lib.utils.Log;
import version.VersionChecker;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ConsumptionRecordView extends FrameLayout {

    private final String logTag = "JSPurchase(ConsumptionRecord)";

    private PurchaseActivity activity = null;
    private PurchaseArea host = null;

    private View contentView = null;

    private Field reflectionField = null;

    private LinearLayout contentLayout;

    private TextView recurrentTip;
    private int itemSpacing;
    private int focusBackground;
    private int normalBackground;
    private int focusTextColor;
    private int tipTextSize;
    private int normalTextColor;

    /**
     * Row within the current page, 0 to 6, not an absolute record index; for example page 2, row 3
     * is record 2 * 7 + 3 = 17.
     */
    private int selectedIndex = 0;

    /**
     * Seven row slots match the page size of 7 used by setConsumptionRecordData and by the index
     * arithmetic in the key and click handlers.
     */
    private final LinearLayout itemLayouts[] = new LinearLayout[7];
    private final TextView nameViews[] = new TextView[7];
    private final TextView programViews[] = new TextView[7];
    private final TextView dueDayViews[] = new TextView[7];
    private final ImageView debtLogoViews[] = new ImageView[7];

    /**
     * Maps page number to an ArrayList<PurchaseInfo> of at most 7 items, keyed contiguously from
     * 0. It is a raw SparseArray, so every read is cast. After setConsumptionRecordData, page 0 is
     * always present, possibly empty.
     */
    private final SparseArray pages = new SparseArray();
    private int pageIndex = 0;
    private ImageView arrowUp;
    private ImageView arrowDown;

    private ProgressBar loadingBar;
    private Button focusButton;

    private FrameLayout contentSeat;
    /**
     * False until setConsumptionRecordData runs and again after resetToChildPanel; while false,
     * restoreFocus and handleKeyEvent forward to childPanel instead of the rows.
     */
    private boolean dataLoaded = false;
    private NotLoggedView childPanel = null;

    /**
     * Clicking the row that is already selected confirms it, just as Enter does. Clicking another
     * row only moves the highlight there. In both cases host.showContent is called afterwards.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The tag is the row position 0 to 6, set in bindViews.
                int newSelectedIndex = ((Integer) v.getTag()).intValue();
                if (newSelectedIndex == selectedIndex) {
                    activity.purchaseMode.choosePurchase(pageIndex * 7 + selectedIndex);
                }
                unhighlightSelectedItem();
                selectedIndex = newSelectedIndex;
                highlightSelectedItem();
                host.showContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Order matters: bindViews searches contentView, so inflateLayout must run first, and
     * updateRecurrentTip needs recurrentTip to be bound already.
     */
    public ConsumptionRecordView(PurchaseActivity activity, PurchaseArea host) {
        super(activity);
        this.activity = activity;
        this.host = host;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateLayout(inflater);
        bindViews();
        updateRecurrentTip();
    }

    /**
     * Returns null when pages has no entry for pageIndex, as before any data load or after
     * resetToChildPanel. Callers that call size() on the result therefore need data to be loaded.
     */
    private ArrayList<PurchaseInfo> getConsumptionRecoordPageData() {
        return (ArrayList<PurchaseInfo>) pages.get(pageIndex);
    }

    /**
     * If both conditions hold, the voucher text wins because it is applied last.
     */
    public void updateRecurrentTip() {
        // The null checks cover a layout that lacks the tip id, since findViewById then returns
        // null.
        if (ProjectSpecialCaseHandler.isDefaultPurchase(this.getContext()) && this.recurrentTip  != null) {
            this.recurrentTip.setText(this.getResources().getString(R.string.pcs_bandott_recurrent_tip));
            this.recurrentTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        }

        if (this.host.isVoucherEnabled() && this.recurrentTip  != null) {
            this.recurrentTip.setText(this.getResources().getString(R.string.pcs_webview_purchase_recurrent_tip));
            this.recurrentTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        }
    }

    private void inflateLayout(LayoutInflater inflater) {
     
        // Layout version 0 selects the original layout and any other value selects v2. bindViews
        // uses the same ids for both, so both layouts must define them.
        if(VersionChecker.getLayoutVersion(this.getContext()) == 0) {
            contentView = inflater.inflate(R.layout.pcs_purchase_content_consumption_record, this);
        } else {
            VersionChecker.getLayoutVersion(this.getContext());
            contentView = inflater.inflate(R.layout.pcs_purchase_content_consumption_record_v2, this);
        }
        
        // Colours and backgrounds are read once here and reused by highlightSelectedItem and
        // unhighlightSelectedItem.
        focusTextColor = PurchaseResources.getFocusedTextColor(getContext());
        tipTextSize = PurchaseResources.getSelectedTextColor(getContext());
        normalTextColor = PurchaseResources.getUnfocusedTextColor(getContext());

        focusBackground = PurchaseResources.getProgramFocusBackground(getContext());
        itemSpacing = PurchaseResources.getProgramUnfocusBackground(getContext());
        normalBackground = PurchaseResources.getProgramUnfocusBackground(getContext());
    }

    private String getPurchaseDateAt(int id) {
        PurchaseInfo refPurchaseInfo = getConsumptionRecoordPageData().get(id);
        return refPurchaseInfo.getPurchaseDate();
    }

    /**
     * Maps the record's recurrent flag: "O" gives false, "R" gives true, and any other value is
     * logged as a warning and treated as false.
     */
    private boolean isRecurrentAt(int id) {
        PurchaseInfo refPurchaseInfo = getConsumptionRecoordPageData().get(id);
        String debtLogo = refPurchaseInfo.getRecurrent();

        if (debtLogo.equals("O")) {
            return false;


        } else if(debtLogo.equals("R")){
            return true;
        }else {
          Log.warn(logTag, logTag + " getServiceDebtLogo() data error, debtLogo = " + debtLogo);
          return false;
      }

    }

    private String getCatalogNameAt(int id) {
        PurchaseInfo refPurchaseInfo = getConsumptionRecoordPageData().get(id);
        return refPurchaseInfo.getCatalogName();
    }

    private String getPackageNameAt(int id) {
        PurchaseInfo refPurchaseInfo = getConsumptionRecoordPageData().get(id);
        return refPurchaseInfo.getPackageName();
    }

    /**
     * Fills rows 0 to size-1 from the current page and hides the rest with INVISIBLE, so the
     * layout keeps its spacing. For example, 10 records on page 1 hold 3 items: rows 3 to 6 are
     * hidden, the up arrow shows and the down arrow is hidden.
     */
    private void refreshPageViews() {
        // Each page list must hold at most 7 items, or indexing the 7-slot view arrays goes out of
        // range.
        for (int i = 0; i < getConsumptionRecoordPageData().size(); i++) {
            nameViews[i].setText(getCatalogNameAt(i));
            programViews[i].setText(getPackageNameAt(i));
            dueDayViews[i].setText(getPurchaseDateAt(i));
            if (isRecurrentAt(i)) {
                debtLogoViews[i].setVisibility(View.VISIBLE);
            } else if (!isRecurrentAt(i)) {
                debtLogoViews[i].setVisibility(View.INVISIBLE);
            }
            itemLayouts[i].setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < itemLayouts.length; i++) {
            if (i >= getConsumptionRecoordPageData().size()) {
                itemLayouts[i].setVisibility(View.INVISIBLE);
            }
        }

        if (pageIndex > 0) {
            arrowUp.setVisibility(View.VISIBLE);
        } else if (pageIndex <= 0) {
            arrowUp.setVisibility(View.INVISIBLE);
        }

        // Because page keys run contiguously from 0, pages.size() - 1 is the index of the last
        // page.
        if (pageIndex >= pages.size() - 1) {
            arrowDown.setVisibility(View.INVISIBLE);
        } else if (pageIndex < pages.size() - 1) {
            arrowDown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row views are found by building id names with the suffix 0 to 6 and resolving them through
     * getIdentifier under BuildInfo.getApplicationId().
     */
    private void bindViews() {
        contentSeat = (FrameLayout) contentView.findViewById(R.id.main_content_seat);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.main_content_layout);
        arrowUp = (ImageView) contentView.findViewById(R.id.purchase_consumption_record_arrow_up);
        arrowDown = (ImageView) contentView.findViewById(R.id.purchase_consumption_record_arrow__down);
        loadingBar = (ProgressBar) contentView.findViewById(R.id.purchase_consumption_record_pb_loading);
        focusButton = (Button) contentView.findViewById(R.id.purchase_consumption_record_focus_btn);
        recurrentTip = (TextView) contentView.findViewById(R.id.pcs_purchase_content_consumption_recurrent_tip);

        try {
            for (int i = 0; i < itemLayouts.length; i++) {

                String idName = "purchase_consumption_record_btn_" + i;
                int resId = getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId());
                itemLayouts[i] = (LinearLayout) contentView.findViewById(resId);
                // This inner try lets the row loop continue when wiring one row fails; the outer
                // try covers the remaining lookup loops.
                try {
                    itemLayouts[i].setClickable(true);
                    itemLayouts[i].setOnClickListener(itemClickListener);
                    itemLayouts[i].setTag(new Integer(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            for (int i = 0; i < nameViews.length; i++) {
                String idName = "purchase_consumption_record_btn_name_" + i;
                int resId = getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId());
                nameViews[i] = (TextView) contentView.findViewById(resId);
            }

            for (int i = 0; i < programViews.length; i++) {
                String idName = "purchase_consumption_record_btn_program_" + i;
                int resId = getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId());
                programViews[i] = (TextView) contentView.findViewById(resId);
            }

            for (int i = 0; i < dueDayViews.length; i++) {
                String idName = "purchase_consumption_record_btn_due_day_" + i;
                int resId = getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId());
                dueDayViews[i] = (TextView) contentView.findViewById(resId);
            }

            for (int i = 0; i < debtLogoViews.length; i++) {
                String idName = "purchase_consumption_record_btn_debt_logo_" + i;
                int resId = getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId());
                debtLogoViews[i] = (ImageView) contentView.findViewById(resId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The child panel is only created here; resetToChildPanel is what adds it to contentSeat.
        childPanel = new NotLoggedView(activity, host);
    }

    /**
     * Styles only the row at selectedIndex. Callers must unhighlight before changing
     * selectedIndex, or the old row keeps its focus colours.
     */
    private void highlightSelectedItem() {
        itemLayouts[selectedIndex].setBackgroundResource(focusBackground);
        nameViews[selectedIndex].setTextColor(focusTextColor);
        programViews[selectedIndex].setTextColor(focusTextColor);
        dueDayViews[selectedIndex].setTextColor(focusTextColor);
    }

    private void unhighlightSelectedItem() {
        itemLayouts[selectedIndex].setBackgroundResource(normalBackground);
        nameViews[selectedIndex].setTextColor(normalTextColor);
        programViews[selectedIndex].setTextColor(normalTextColor);
        dueDayViews[selectedIndex].setTextColor(normalTextColor);
    }

    public void leaveToHost() {
        unhighlightSelectedItem();
        host.focusMenu();
    }

    public void leaveToChildPanel() {
        unhighlightSelectedItem();
        childPanel.reset();
    }

    /**
     * When data is loaded and the bar is hidden, the selected row is highlighted if page 0 has
     * records; otherwise focus goes back to the host menu. While the loading bar is visible, focus
     * also goes back to the host.
     */
    public void restoreFocus() {
        if (!dataLoaded) {
            if (childPanel != null) {
                childPanel.highlightSelected();
            }
            return;
        }
        if (loadingBar.getVisibility() == View.INVISIBLE) {
            if (((ArrayList<PurchaseInfo>) pages.get(0)).size() > 0) {
                highlightSelectedItem();
                return;
            } else {
                if (((ArrayList<PurchaseInfo>) pages.get(0)).size() > 0) {
                    return;
                } else {
                    leaveToHost();
                    return;
                }
            }
        }
        if (loadingBar.getVisibility() == View.VISIBLE) {
            leaveToHost();
        }
    }

    /**
     * Returns true for every event, so all keys are consumed. Only ACTION_DOWN acts. Cases that
     * break reach highlightSelectedItem at the end, while cases that return skip it.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (!dataLoaded) {
            if (childPanel != null) {
                childPanel.onKeyEvent(event);
            }
            return true;
        }
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN) {
            Log.e(logTag, logTag + " keyCode = " + keyCode);
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    leaveToHost();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    activity.purchaseMode.choosePurchase(pageIndex * 7 + selectedIndex);
                    return true;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                    leaveToHost();
                    return true;
                // Moves up within the page. From row 0 it goes to row 6 of the previous page,
                // which always exists because only the last page can hold fewer than 7 items. On
                // the first page's top row it does nothing.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (selectedIndex > 0) {
                        unhighlightSelectedItem();
                        --selectedIndex;
                        break;
                    }
                    if (selectedIndex > 0 || pageIndex <= 0) {
                        return true;
                    }
                    unhighlightSelectedItem();
                    selectedIndex = 6;
                    pageIndex--;
                    refreshPageViews();
                    break;
                // Moves down within the page. From the last row it goes to row 0 of the next page,
                // and on the last page's last row it does nothing.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (selectedIndex < getConsumptionRecoordPageData().size() - 1) {
                        if (selectedIndex >= getConsumptionRecoordPageData().size() - 1) {
                            return true;
                        }
                        unhighlightSelectedItem();
                        ++selectedIndex;
                        break;
                    }
                    if (pageIndex >= pages.size() - 1) {
                        return true;
                    }
                    unhighlightSelectedItem();
                    pageIndex++;
                    refreshPageViews();
                    selectedIndex = 0;
                    break;
                // On the last page this jumps to its last row. Otherwise it moves to the next page
                // and keeps the row number when that page is long enough, so the same row slot
                // keeps its highlight without being restyled.
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    if (pageIndex >= pages.size() - 1) {
                        if (pageIndex < pages.size() - 1 || selectedIndex >= getConsumptionRecoordPageData().size() - 1) {
                            return true;
                        }
                        unhighlightSelectedItem();
                        selectedIndex = getConsumptionRecoordPageData().size() - 1;
                        break;
                    }
                    // Example: on page 0 at row 5, when page 1 holds 3 items, 5 > 2, so control
                    // falls through and the selection lands on row 2 of page 1.
                    if (selectedIndex <= ((ArrayList<PurchaseInfo>) pages.get(pageIndex + 1)).size() - 1) {
                        if (selectedIndex > ((ArrayList<PurchaseInfo>) pages.get(pageIndex + 1)).size() - 1) {
                            return true;
                        }
                        pageIndex++;
                        refreshPageViews();
                        return true;
                    }
                    // the next page is shorter: move the selection onto its last item
                    unhighlightSelectedItem();
                    pageIndex++;
                    refreshPageViews();
                    selectedIndex = getConsumptionRecoordPageData().size() - 1;
                    break;
                // On the first page this jumps to row 0. Otherwise it moves to the previous page
                // and keeps the row, which exists because earlier pages always hold 7 items.
                case KeyEvent.KEYCODE_PAGE_UP:
                    if (pageIndex <= 0) {
                        if (pageIndex > 0 || selectedIndex <= 0) {
                            return true;
                        }
                        unhighlightSelectedItem();
                        selectedIndex = 0;
                        break;
                    }
                    --pageIndex;
                    refreshPageViews();
                    return true;
                default:
                    return true;
            }

            highlightSelectedItem();
        }

        return true;
    }

    public void setConsumptionRecordData(PurchaseInfoList pacList) {
        // On the first load after the child panel was showing, the panel's selection is reset and
        // focus goes to the host menu.
        if (!dataLoaded && childPanel != null) {
            childPanel.resetSelection();
            host.focusMenu();
        }
        dataLoaded = true;
        contentLayout.setVisibility(VISIBLE);
        contentSeat.removeViewInLayout(childPanel);

        // Every data load restarts at page 0, row 0.
        selectedIndex = 0;
        pageIndex = 0;
        pages.clear();
        ArrayList<PurchaseInfo> mpurInfo = new ArrayList<PurchaseInfo>();
        // A null list leaves mpurInfo empty, which gives a single empty page 0.
        if (pacList != null) {
            mpurInfo = (ArrayList<PurchaseInfo>) pacList.getList();
        }

        // split the records into pages of 7 items
        int pageNum = mpurInfo.size() / 7;
        if (pageNum > 0) {
            for (int i = 0; i <= pageNum; i++) {
                ArrayList<PurchaseInfo> mePurInfo = new ArrayList<PurchaseInfo>();
                for (int j = 0; j < 7; ++j) {
                    int index = i * 7 + j;
                    if (index >= mpurInfo.size()) {
                        continue;
                    }
                    // add(j, ...) is valid because in-range indexes come first, so j always equals
                    // the list's current size.
                    mePurInfo.add(j, mpurInfo.get(index));
                }
                if (mePurInfo.size() <= 0) continue;
                pages.put(i, mePurInfo);
            }
        } else if(pageNum <=0) {
            pages.put(0, mpurInfo);
        }
        refreshPageViews();

        // The bar is hidden last; restoreFocus reads its visibility to decide whether data is
        // ready.
        loadingBar.setVisibility(INVISIBLE);
    }

    /**
     * Shows the loading bar, empties the target parent and this view's current parent, then
     * attaches the view. removeAllViews on the old parent also removes any siblings there.
     */
    public void setParentView(ViewGroup parent) {
        loadingBar.setVisibility(VISIBLE);
        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }
        if (getParent() != null) {
            ((ViewGroup) this.getParent()).removeAllViews();
        }
        parent.addView(this);
        // Android focus goes to focusButton; row highlighting is drawn separately through
        // background and text colours.
        focusButton.requestFocus();
    }

    public void hideLoading() {
        loadingBar.setVisibility(INVISIBLE);
    }

    /**
     * Removing the panel before adding it keeps addView from failing with IllegalStateException
     * when the panel already has a parent.
     */
    public void resetToChildPanel() {
        dataLoaded = false;
        pages.clear();
        contentLayout.setVisibility(INVISIBLE);
        contentSeat.removeViewInLayout(childPanel);
        contentSeat.addView(childPanel);
        loadingBar.setVisibility(INVISIBLE);
    }
}
