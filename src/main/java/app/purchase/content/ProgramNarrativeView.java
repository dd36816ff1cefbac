/*
 * Shows the narrative step for a chosen package, with up to two payment buttons: index 0 is the
 * credit card or IAB button, and index 1 is the QR-code purchase button. selectedIndex is the one
 * state shared by clicks, D-pad keys and highlighting. Moving or resetting the selection always
 * un-highlights the old button first, then highlights the new one and pushes that button's note
 * and explanation text into the parent ProgramContentView. Confirming either by key or by clicking
 * an already-selected button calls activity.purchaseMode.prePay with the index. setNarrative fills
 * texts and decides which buttons and notes apply before resetting the selection to 0.
 */
package app.purchase.content;

import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.purchase.data.DataClass.AcgGroupPackageInfo;
import com.js.litv.purchase.data.DataClass.AcgPackageInfo;
import com.js.litv.purchase.data.DataWarehouse;
import com.js.litv.purchase.data.PurchaseMode;
import com.js.litv.purchase.face.PurchaseActivity;
import billing.ProjectSpecialCaseHandler;
import version.VersionChecker;

public class ProgramNarrativeView extends FrameLayout
{
    private final String tag = "JSPurchase(ProgramNarrative)";

    private PurchaseActivity activity = null;
    private ProgramContentView contentView = null;
    private View rootView = null;
    private TextView purchaseTypeText = null;
    private TextView detailText = null;
    private TextView statementText = null;
    private Button creditCardButton = null;
    private Button pointButton = null;
    /**
     * Indexed by selectedIndex, so bindViews must keep the credit card button at 0 and the point
     * button at 1.
     */
    private final Button[] buttons = new Button[2];
    private int selectedIndex = 0;
    /**
     * True only when setNarrative saw a non-empty QR URL in mode 8; while false, left and right
     * keys are ignored because only the credit card button is visible.
     */
    private boolean hasQrCode = false;
    /**
     * Explanation HTML, indexed by selectedIndex. It stays null until setNarrative runs, and while
     * null, highlighting does not touch the parent's explanation panel.
     */
    private String[] explanations = null;
    private final int[] creditCardNotes = new int[]{R.string.pcs_underline_credit_card_buy_note, R.string.pcs_underline_point_buy_note};
    /**
     * Title resources for the parent's explanation panel, indexed by selectedIndex; setNarrative
     * switches this between the credit card and IAB sets.
     */
    private int[] currentNotes = creditCardNotes;
    private final int[] iabNotes = new int[]{R.string.pcs_underline_credit_card_buy_note_for_google_iab, R.string.pcs_underline_point_buy_note_for_google_iab};
    private int buttonPadding = 0;
    private int selectedBackground = 0;
    private int unselectedBackground = 0;
    private int selectedTextColor = 0;
    private int buttonMargin = 0;
    private int unselectedTextColor = 0;
    public ProgramNarrativeView(PurchaseActivity activity, ProgramContentView contentView)
    {
        super(activity);
        this.activity = activity;
        this.contentView = contentView;

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflateView(inflater);

        hasQrCode = false;
        bindViews();
    }

    private void inflateView(LayoutInflater inflater)
    {
        // Version type 0 uses the original layout; any other value uses the v2 layout. Both must
        // define the same view ids for bindViews.
        if (VersionChecker.getVersionType(getContext()) == 0) {
            this.rootView = inflater.inflate(R.layout.pcs_program_content_program_narrative, this);
        } else {
            VersionChecker.getVersionType(getContext());
            this.rootView = inflater.inflate(R.layout.pcs_program_content_program_narrative_v2, this);
        }

        this.selectedTextColor = PurchaseResources.getFocusedTextColor(getContext());
        this.buttonMargin = PurchaseResources.getSelectedTextColor(getContext());
        this.unselectedTextColor = PurchaseResources.getUnfocusedTextColor(getContext());
        this.selectedBackground = PurchaseResources.getTabFocusedBackground(getContext());
        this.buttonPadding = PurchaseResources.getMenuSelectedBackground(getContext());
        this.unselectedBackground = PurchaseResources.getTabOnPanelUnfocusedBackground(getContext());
    }

    private void bindViews()
    {
        this.purchaseTypeText = (TextView)rootView.findViewById(R.id.program_narrative_purchase_type);
        this.detailText = (TextView)rootView.findViewById(R.id.program_narrative_detail);
        this.statementText = (TextView)rootView.findViewById(R.id.program_narrative_statement);

        this.creditCardButton = (Button)rootView.findViewById(R.id.program_narrative_btn_credit_card);
        this.pointButton = (Button)rootView.findViewById(R.id.program_narrative_btn_point);

        this.buttons[0] = this.creditCardButton;
        this.buttons[1] = this.pointButton;

        this.creditCardButton.setOnClickListener(creditCardClickListener);
        this.pointButton.setOnClickListener(pointClickListener);
    }

    private final OnClickListener creditCardClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A click on the button that is already selected confirms the purchase. A click on the
            // other button only moves the selection. For example, with selectedIndex 1, the first
            // click here selects 0, and a second click calls prePay(0).
            if (selectedIndex == 0)
            {
                activity.purchaseMode.prePay(selectedIndex);// 信用卡購買線
            }
            showUnselectedButton();
            selectedIndex = 0;
            showSelectedButton();
        }
    };

    private final OnClickListener pointClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (selectedIndex == 1)
            {
                activity.purchaseMode.prePay(selectedIndex);//掃碼購買線
            }
            showUnselectedButton();
            selectedIndex = 1;
            showSelectedButton();
        }
    };

    private void showSelectedButton()
    {
        // Reads explanations[selectedIndex] and currentNotes[selectedIndex]; after a click or key
        // has changed selectedIndex, this is what updates the parent's panel.
        buttons[selectedIndex].setBackgroundResource(selectedBackground);
        buttons[selectedIndex].setTextColor(selectedTextColor);

        if (explanations != null)
            this.contentView.setExplanationData(currentNotes[selectedIndex], Html.fromHtml(explanations[selectedIndex]));
    }

    private void showUnselectedButton()
    {
        buttons[selectedIndex].setBackgroundResource(unselectedBackground);
        buttons[selectedIndex].setTextColor(unselectedTextColor);
    }

    public boolean handleKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        // Every key event is consumed: key-up events, unhandled keys and ignored arrows all return
        // true.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                if (!hasQrCode) return true;

                showUnselectedButton();
                // The index is clamped to 0..1, so left on button 0 or right on button 1 just
                // re-highlights the same button.
                if (selectedIndex > 0) selectedIndex -= 1;
                showSelectedButton();
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            {
                if (!hasQrCode) return true;

                showUnselectedButton();
                if (selectedIndex < 1) selectedIndex += 1;
                showSelectedButton();
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                this.activity.purchaseMode.prePay(selectedIndex);
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B)
            {
                activity.backFromProgramProjects();
            }
        }

        return true;
    }

    /**
     * Runs at the end of every setNarrative, so each new package starts on the credit card button
     * with its note shown.
     */
    public void resetSelection()
    {
        showUnselectedButton();
        selectedIndex = 0;
        showSelectedButton();
    }

    public void setNarrative(AcgPackageInfo acgPackageInfo, String item_Name, String[] item_Data_String)
    {
        // With the ACG server flag off, texts, explanations and button state keep their previous
        // values; only the selection is reset.
        if (PurchaseMode.IS_ENABLE_ACG_SERVER)
        {
            AcgGroupPackageInfo acgGroupPackageInfo = DataWarehouse.getInstnce().getSelectedAcgGroupPackageInfo();

            purchaseTypeText.setText(acgGroupPackageInfo.getTitle());
            detailText.setText(acgGroupPackageInfo.getDescription());
            statementText.setText(item_Name);
            explanations = item_Data_String;

            // Starts each package with the QR button hidden; it reappears only for mode-8 packages
            // that have a QR URL. Outside mode 8, button labels and currentNotes keep whatever an
            // earlier package set.
            hasQrCode = false;
            pointButton.setVisibility(View.GONE);
            if (ProjectSpecialCaseHandler.isMode8Purchase(getContext())) {
                if (acgPackageInfo != null) {
                    if (acgPackageInfo.getQr_code_url() != null && !acgPackageInfo.getQr_code_url().isEmpty()) {
                        hasQrCode = true;
                        pointButton.setVisibility(View.VISIBLE);
                        pointButton.setText("掃碼購買");
                    }
                    // A non-empty IAB product id switches button 0 to the buy-now label and the
                    // IAB note set; otherwise it gets the credit card label and notes.
                    if (acgPackageInfo.getIab_product_id() != null && !acgPackageInfo.getIab_product_id().isEmpty()) {
                        creditCardButton.setText("立即購買");
                        currentNotes = iabNotes;
                    } else {
                        creditCardButton.setText("信用卡付款");
                        currentNotes = creditCardNotes;
                    }
                }
            }
        }
        resetSelection();
    }

    public void setParentView(ViewGroup parent)
    {
        if (parent.getChildCount() > 0)
        {
            parent.removeAllViews();
        }

        if (this.getParent() != null)
        {
            ((ViewGroup)this.getParent()).removeAllViews();
        }

        parent.addView(this);

        // Re-highlighting on attach restores the selected button and its explanation when the view
        // returns, for example from the credit card payment view.
        showSelectedButton();
    }
}
