/*
 * Shows a success screen that lists converted services, eight rows per page, below two buttons:
 * back at index 0 and browse at index 1. setPurchaseInfo splits the list into pages and posts the
 * first render to activity.handler, where the loading bar is also hidden. setParentView resets the
 * highlight to the back button and shows the loading bar. handleKeyEvent turns pages with up and
 * down, moves between the two buttons with left and right, and runs the highlighted button's
 * action on confirm. realCouponMode selects which purchaseMode close method ends the screen.
 */
package app.purchase.content;

import android.content.Context;
import android.util.SparseArray;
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
import com.js.litv.home.R;
import com.js.litv.purchase.data.DataClass.PurchaseInfo;
import com.js.litv.purchase.data.DataClass.PurchaseInfoList;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.lib.utils.Log;
import version.VersionChecker;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ConversionSuccessView extends FrameLayout{

    private final String logTag = "JSPurchase(ConversionSuccess)";

    private PurchaseActivity activity = null;
    private ProgramContentView listener = null;

    private Field reflectionField = null;

    private View contentView = null;

    /**
     * Index of the highlighted button, 0 for back and 1 for browse; left and right only move it
     * between these two values.
     */
    private int selectedButton = 0;

    private int pageIndex = 0;
    private ImageView arrowUp =null;
    private ImageView arrowDown =null;

    /**
     * Eight row slots match the page size of 8 used in setPurchaseInfo.
     */
    private final LinearLayout[] serviceButtons = new LinearLayout[8];
    private final TextView[] serviceNames = new TextView[8];
    private final TextView[] serviceStatus = new TextView[8];
    private final TextView[] serviceMaturity = new TextView[8];
    private Button backButton = null;
    private Button browseButton = null;
    private ProgressBar loadingBar = null;

    private final SparseArray pages = new SparseArray();

    private int itemSpacing;
    private int focusBackground;
    private int normalBackground;
    private int focusTextColor;
    private int dimmedTextColor;
    private int normalTextColor;

    /**
     * Set by setPurchaseInfo; it chooses between closeEnableCouponSuccess and
     * closeEnableCouponSuccessFake in closeSuccessScreen.
     */
    private boolean realCouponMode = true;

    public ConversionSuccessView(PurchaseActivity activity,
                                 ProgramContentView listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        LayoutInflater inflater  = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateLayout(inflater);
        bindViews();
    }

    private void inflateLayout(LayoutInflater inflater) {
       
        // Layout version 0 selects the original layout and any other value selects v2; both must
        // define the ids used in bindViews.
        if(VersionChecker.getLayoutVersion(this.getContext()) == 0) {
            contentView = inflater.inflate(R.layout.pcs_program_content_conversion_success, this);
        } else {
            VersionChecker.getLayoutVersion(this.getContext());
            contentView = inflater.inflate(R.layout.pcs_program_content_conversion_success_v2, this);
        }

        
        focusTextColor = PurchaseResources.getFocusedTextColor(getContext());
        dimmedTextColor = PurchaseResources.getSelectedTextColor(getContext());
        normalTextColor = PurchaseResources.getUnfocusedTextColor(getContext());

        focusBackground = PurchaseResources.getTabFocusedBackground(getContext());
        itemSpacing = PurchaseResources.getMenuSelectedBackground(getContext());
        normalBackground = PurchaseResources.getTabOnPanelUnfocusedBackground(getContext());
    }

    private void closeSuccessScreen() {
        if (realCouponMode) {
            activity.purchaseMode.closeEnableCouponSuccess();
        } else {
            activity.purchaseMode.closeEnableCouponSuccessFake();
        }
    }

    private String getEndDateAt(int id) {
        PurchaseInfo refPurchaseInfo = getPurchaseInfoPageData().get(id);
        return refPurchaseInfo.getEndDate();
    }
    private String getCatalogNameAt(int id) {
        PurchaseInfo refPurchaseInfo = getPurchaseInfoPageData().get(id);
        return refPurchaseInfo.getCatalogName();
    }

    /**
     * Fills rows from the current page with a fixed status text, hides the unused rows, sets the
     * arrows, and then reapplies the button highlight. pages must hold an entry for pageIndex.
     */
    private void renderPage() {
        for (int i = 0; i < getPurchaseInfoPageData().size(); ++i) {
            serviceNames[i].setText(getCatalogNameAt(i));
            serviceStatus[i].setText(R.string.pcs_converted);
            serviceMaturity[i].setText(getEndDateAt(i));
            serviceButtons[i].setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < serviceButtons.length; i++) {
            if (i >= getPurchaseInfoPageData().size()) {
                serviceButtons[i].setVisibility(View.INVISIBLE);
            }
        }

        if (pageIndex > 0) {
            arrowUp.setVisibility(View.VISIBLE);
        } else if (pageIndex <= 0) {
            arrowUp.setVisibility(View.INVISIBLE);
        }
        if (pageIndex >= pages.size() - 1) {
            arrowDown.setVisibility(View.INVISIBLE);
        } else if (pageIndex < pages.size() - 1) {
            arrowDown.setVisibility(View.VISIBLE);
        }
        updateFocusHighlight();
    }
    /**
     * Returns null when pages has no entry for pageIndex.
     */
    private ArrayList<PurchaseInfo> getPurchaseInfoPageData() {
        return (ArrayList<PurchaseInfo>) pages.get(pageIndex);
    }

    private void bindViews() {
        arrowUp = (ImageView) contentView.findViewById(R.id.conversion_success_arrow_up);
        arrowDown = (ImageView) contentView.findViewById(R.id.conversion_success_arrow_down);
        backButton = (Button) contentView.findViewById(R.id.conversion_success_btn_back);
        browseButton = (Button) contentView.findViewById(R.id.conversion_success_btn_browse_service);
        loadingBar = (ProgressBar) contentView.findViewById(R.id.conversion_success_pb_loading);
        // A single try wraps the whole loop, so a failure at one row stops the lookup of all later
        // rows.
        try {
            for (int i = 0; i<8; ++i) {

                String idName = "conversion_success_service_btn_"+ i;
                int resId = getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId());
                serviceButtons[i] = (LinearLayout) contentView.findViewById(resId);

                final String serviceName ="conversion_success_service_name_" + i;
                final int serviceNameId = getResources().getIdentifier(serviceName, "id", BuildInfo.getApplicationId());
                serviceNames[i] = (TextView) contentView.findViewById(serviceNameId);

                final String serviceStatus ="conversion_success_service_status_" + i;
                final int serviceStatusId = getResources().getIdentifier(serviceStatus, "id", BuildInfo.getApplicationId());
                this.serviceStatus[i] = (TextView) contentView.findViewById(serviceStatusId);

                final String serviceMaturity ="conversion_success_service_maturity_" + i;
                final int serviceMaturityId = getResources().getIdentifier(serviceMaturity, "id", BuildInfo.getApplicationId());
                this.serviceMaturity[i] = (TextView) contentView.findViewById(serviceMaturityId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateFocusHighlight() {
        applyFocusStyle();
    }

    private void applyFocusStyle() {

        // Case 1 falls into default, which only returns, so values other than 0 and 1 leave both
        // buttons unchanged.
        switch (selectedButton) {
            case 0:

                backButton.setBackgroundResource(focusBackground);
                backButton.setTextColor(focusTextColor);
                return;
            case 1:

                browseButton.setBackgroundResource(focusBackground);
                browseButton.setTextColor(focusTextColor);
            default:
                return;
        }
    }

    private void clearFocusStyle() {
        switch (selectedButton) {
            case 0:
                backButton.setBackgroundResource(normalBackground);
                backButton.setTextColor(normalTextColor);
                return;
            case 1:
                browseButton.setBackgroundResource(normalBackground);
                browseButton.setTextColor(normalTextColor);
            default:

                break;

        }

    }

    /**
     * Returns true for every event. Only ACTION_DOWN acts. Up and down change the page without any
     * row selection, and the button highlight is reapplied at the end of renderPage.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();


        if (action == KeyEvent.ACTION_DOWN) {
            Log.e(logTag, logTag + " keyCode = " + keyCode);
            switch (keyCode) {

                case KeyEvent.KEYCODE_DPAD_UP:
                    if (pageIndex > 0) {
                        --pageIndex;
                        renderPage();
                        break;
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (pageIndex >= pages.size() - 1) {
                        break;
                    }

                    pageIndex++;
                    renderPage();
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right only moves from back (0) to browse (1); left is the mirror image.
                    if (selectedButton != 0) {
                        break;
                    }
                    clearFocusStyle();
                    selectedButton++;
                    applyFocusStyle();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (selectedButton != 1) {
                        break;
                    }
                    clearFocusStyle();
                    selectedButton--;
                    applyFocusStyle();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    // Any selectedButton value other than 0 or 1 does nothing on confirm.
                    switch (selectedButton) {
                        case 0:
                            closeSuccessScreen();
                            break;
                        case 1:
                            activity.purchaseMode.checkCanUseService();
                            break;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                    closeSuccessScreen();
                    break;

            }

        }

        return true;
    }

    /**
     * Expects a non-null list, since getList is called on it directly. pages is filled at once,
     * while rendering and hiding the bar are posted to activity.handler.
     */
    public void setPurchaseInfo(PurchaseInfoList pacInfoList, boolean realCouponMode) {
        pages.clear();
        ArrayList<PurchaseInfo> mpurInfo = (ArrayList<PurchaseInfo>) pacInfoList.getList();

        this.realCouponMode = realCouponMode;

        // number of pages of 8 items, counting a partly filled last page
        int pageNum = (mpurInfo.size() + 7) / 8;
        Log.debug(this.logTag, this.logTag + " purchaseInfo list size : " + mpurInfo.size());

        if(pageNum > 0) {
            for (int i = 0; i < pageNum; i++) {
                ArrayList<PurchaseInfo> mePurInfo = new ArrayList<PurchaseInfo>();
                for (int j = 0; j < 8; ++j) {
                    int index = i * 8 + j;
                    Log.e(this.logTag, this.logTag + " index : " + index);

                    if (index >= mpurInfo.size()) {
                        continue;
                    }
                    // add(j, ...) is valid because in-range indexes come first, so j always equals
                    // the list's current size.
                    mePurInfo.add(j, mpurInfo.get(index));
                }
                pages.put(i, mePurInfo);
            }
        } else if(pageNum <= 0){
            pages.put(0, mpurInfo);
        }

        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                renderPage();
                loadingBar.setVisibility(INVISIBLE);
            }
        });
    }

    public void setParentView(ViewGroup parent) {
        // Clears whichever button was highlighted, then highlights back (0), so each showing
        // starts on the back button.
        clearFocusStyle();
        selectedButton = 0;
        applyFocusStyle();
        loadingBar.setVisibility(VISIBLE);
        if(parent.getChildCount() > 0) {
            parent.removeAllViews();
        }
        if (getParent() != null) {
            ((ViewGroup)this.getParent()).removeAllViews();
        }
        parent.addView(this);
        // Android focus goes to browseButton, while the drawn highlight follows selectedButton;
        // the two are set independently.
        browseButton.requestFocus();
    }
}
