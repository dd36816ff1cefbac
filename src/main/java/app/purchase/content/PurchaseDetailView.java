/*
 * Shows one purchase record in a panel built into this view itself and handles remote-control keys
 * for it. The constructor picks one of two layouts by layout version, loads style values, binds
 * the child views and gives both buttons one shared click listener. setViewData fills the texts
 * from a PurchaseInfo, updateButtons shows either the input button alone or the exit button alone,
 * and setParentView attaches the panel. The exit button's visibility works as the mode flag that
 * onKeyEvent and the click listener read: GONE means input mode, VISIBLE means exit mode.
 * setViewData must run before a confirm in input mode, because that confirm passes the stored
 * record to purchaseAgain.
 */
package app.purchase.content;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.purchase.data.DataClass;
import com.js.litv.purchase.data.PurchaseProgramChild;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.lib.utils.Log;
import version.VersionChecker;

public class PurchaseDetailView extends FrameLayout {
    /**
     * Static, so it is shared by every instance, and only updateButtons reads it. A change takes
     * effect at the next updateButtons call: true shows only the input button, false shows only
     * the exit button.
     */
    public static boolean showButtons = true;
    private final String tag = "JSPurchase(ComsumerDetail)";
    private PurchaseActivity purchaseActivity = null;
    private ProgramContentView controller = null;
    private View contentView = null;
    /**
     * Index 0 is the exit button and 1 is the input button. The shown code only sets 0 or 1:
     * left/right change it in exit mode, and updateButtons resets it to 0.
     */
    private int focusIndex = 0;
    //TextViews
    private TextView orderNumberText = null;
    private TextView serviceNameText = null;
    private TextView packageText = null;
    private TextView orderTimeText = null;
    private TextView statusText = null;
    private TextView maturityText = null;
    private TextView priceText = null;
    private TextView paymentMethodText = null;
    private TextView invoiceNumberText = null;
    private TextView invoiceDateText = null;
    private TextView invoiceIdText = null;
    private TextView invoiceNumberTitle = null;
    private TextView invoiceDateTitle = null;
    private TextView invoiceIdTitle = null;
    //Buttons
    private Button inputButton = null;
    private Button exitButton = null;
    //Data
    private DataClass.PurchaseInfo purchaseInfo = null;
    //Styles
    private int textSize = 0;
    private int focusedBackground = 0;
    private int unfocusedBackground = 0;
    private int focusedTextColor = 0;
    private int unfocusedTextColorAlt = 0;
    private int unfocusedTextColor = 0;

    /**
     * Mirrors the confirm-key branch of onKeyEvent and ignores which button was clicked: the mode
     * and focusIndex decide. For example, with the exit button visible and focusIndex 1, a click
     * does nothing.
     */
    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(exitButton.getVisibility() == View.GONE){
                purchaseActivity.purchaseMode.purchaseAgain(purchaseInfo);
            }else if(exitButton.getVisibility() == View.VISIBLE && focusIndex == 0){
                purchaseActivity.showPurchaseAreaContent();
            }
        }
    };

    /**
     * inflateLayout must run before bindViews, because bindViews looks up its ids in contentView.
     */
    public PurchaseDetailView(PurchaseActivity activity, ProgramContentView controller) {
        super(activity);

        purchaseActivity = activity;
        this.controller = controller;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflateLayout(inflater);
        bindViews();
    }

    /**
     * Inflating with this view as the root attaches the layout's views here, so contentView is
     * this view and later findViewById calls search its children.
     */
    private void inflateLayout(LayoutInflater inflater) {
        // layout version 0 uses the default layout, any other the v2 layout
        if( 0 == VersionChecker.getLayoutVersion(getContext()) ){
            contentView = inflater.inflate(R.layout.pcs_program_content_consumer_details, this);
        } else {
            VersionChecker.getLayoutVersion(getContext());
            contentView = inflater.inflate(R.layout.pcs_program_content_consumer_details_v2,this);
        }

        // These resource values are only read by the focus-style methods and updateButtons.
        focusedTextColor = PurchaseResources.getFocusedTextColor(this.getContext());
        unfocusedTextColorAlt = PurchaseResources.getSelectedTextColor(this.getContext());
        unfocusedTextColor = PurchaseResources.getUnfocusedTextColor(this.getContext());

        focusedBackground = PurchaseResources.getTabFocusedBackground(this.getContext());
        textSize = PurchaseResources.getMenuSelectedBackground(this.getContext());
        unfocusedBackground = PurchaseResources.getTabOnPanelUnfocusedBackground(this.getContext());
    }

    /**
     * The casts assume both layout versions declare every id with a matching view type; otherwise
     * a lookup returns null or the cast fails.
     */
    private void bindViews() {
        orderNumberText = (TextView) contentView.findViewById(R.id.consumer_detail_order_number);
        serviceNameText = (TextView) contentView.findViewById(R.id.consumer_detail_order_service_name);
        packageText = (TextView) contentView.findViewById(R.id.consumer_detail_order_package);
        orderTimeText = (TextView) contentView.findViewById(R.id.consumer_detail_order_time);
        statusText = (TextView) contentView.findViewById(R.id.consumer_detail_program_status);
        maturityText = (TextView) contentView.findViewById(R.id.consumer_detail_maturity);
        priceText = (TextView) contentView.findViewById(R.id.consumer_detail_unit_price);
        paymentMethodText = (TextView) contentView.findViewById(R.id.consumer_detail_payment_method);
        invoiceNumberText = (TextView) contentView.findViewById(R.id.consumer_detail_invoice_number);
        invoiceDateText = (TextView) contentView.findViewById(R.id.consumer_detail_invoice_date);
        invoiceIdText = (TextView) contentView.findViewById(R.id.consumer_detail_invoice_id);
        inputButton = (Button) contentView.findViewById(R.id.consumer_detail_btn_input);
        exitButton = (Button) contentView.findViewById(R.id.consumer_detail_btn_exit);
        invoiceNumberTitle = (TextView) contentView.findViewById(R.id.consumer_detail_invoice_number_title);
        invoiceDateTitle = (TextView) contentView.findViewById(R.id.consumer_detail_invoice_date_title);
        invoiceIdTitle = (TextView) contentView.findViewById(R.id.consumer_detail_invoice_id_title);

        exitButton.setOnClickListener(clickListener);
        inputButton.setOnClickListener(clickListener);
    }

    //UI operations
    private void applyFocusedStyle() {
        if(focusIndex == 0) {
            exitButton.setBackgroundResource(focusedBackground);
            exitButton.setTextColor(focusedTextColor);
        }else if(focusIndex == 1){
            inputButton.setBackgroundResource(focusedBackground);
            inputButton.setTextColor(focusedTextColor);
        }
    }

    /**
     * Must be called before focusIndex changes, so the button that was focused returns to the
     * unfocused look.
     */
    private void applyUnfocusedStyle() {
        if(focusIndex == 0) {
            exitButton.setBackgroundResource(unfocusedBackground);
            exitButton.setTextColor(unfocusedTextColor);
        }else if(focusIndex == 1){
            inputButton.setBackgroundResource(unfocusedBackground);
            inputButton.setTextColor(unfocusedTextColor);
        }
    }

    // key events
    public boolean onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e(tag, "JSPurchase(ComsumerDetail) keyCode = " + keyCode);
            switch (keyCode) {
                // Focus moves only in exit mode. For example, at focusIndex 1 a press of left
                // unstyles the input button, drops the index to 0 and styles the exit button; left
                // at 0 or right at 1 changes nothing.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(exitButton.getVisibility() == View.VISIBLE && focusIndex==1){
                        applyUnfocusedStyle();
                        focusIndex--;
                        applyFocusedStyle();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(exitButton.getVisibility() == View.VISIBLE && focusIndex==0){
                        applyUnfocusedStyle();
                        focusIndex++;
                        applyFocusedStyle();
                    }
                	break;
                // Same decision as the click listener: in input mode it starts purchaseAgain, in
                // exit mode it leaves only when the exit button (index 0) has focus.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    if(exitButton.getVisibility() == View.GONE){
                        purchaseActivity.purchaseMode.purchaseAgain(purchaseInfo);
                    }else if(exitButton.getVisibility() == View.VISIBLE && focusIndex == 0){
                        purchaseActivity.showPurchaseAreaContent();
                    }
                    break;
                // Back works at any focus: input mode returns to the consumption-record area with
                // null as the extra argument, and exit mode goes back to the purchase area
                // content.
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                    if(exitButton.getVisibility() == View.GONE){
                        purchaseActivity.showPurchaseArea(PurchaseProgramChild.CONSUMPTION_RECORD, null);
                    }else if(exitButton.getVisibility() == View.VISIBLE ){
                        purchaseActivity.showPurchaseAreaContent();
                    }
                    break;
                default:
                    break;
            }

        }
        return true;
    }

    /**
     * In input mode the input button gets the focused background but keeps the unfocused text
     * color, and focusIndex is left as it was. In exit mode the old index is unstyled first, then
     * the index is reset to 0 and the exit button is styled.
     */
    public void updateButtons(){
        if(showButtons){
            inputButton.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.GONE);
            inputButton.setBackgroundResource(focusedBackground);
            inputButton.setTextColor(unfocusedTextColor);
        }else if (!showButtons){
            inputButton.setVisibility(View.GONE);
            exitButton.setVisibility(View.VISIBLE);
            applyUnfocusedStyle();

            focusIndex = 0;
            applyFocusedStyle();
        }
    }
    /**
     * Clears the target parent, then clears all children of any current parent, not only this
     * view. An Android view that already has a parent cannot be added to another one, so it must
     * be detached first. After that the view is added and focus goes to the input button.
     */
    public void setParentView(ViewGroup parent) {
        if(parent.getChildCount() > 0) {
            parent.removeAllViews();
        }
        if(this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeAllViews();
        }
        parent.addView(this);
        inputButton.requestFocus();
   }

    /**
     * data must not be null. getPayTypeCode, getRecurrent and getUseStatus are dereferenced
     * directly, so a null from any of them throws a NullPointerException.
     */
    public void setViewData(DataClass.PurchaseInfo data) {

        purchaseInfo = data;

        orderNumberText.setText(data.getPurchaseId());
        serviceNameText.setText(purchaseInfo.getCatalogName());
        packageText.setText(purchaseInfo.getPackageName());
        orderTimeText.setText(purchaseInfo.getPurchaseDatetime());
        maturityText.setText(purchaseInfo.getEndDate());
        priceText.setText(purchaseInfo.getAmountDescription());
        paymentMethodText.setText(purchaseInfo.getPayType());
        Log.c(tag,"JSPurchase(ComsumerDetail) getPayTypeCode() = " + purchaseInfo.getPayTypeCode());
        // Pay-type codes are compared case-insensitively. GOUPON and CREDITS blank the invoice
        // values and hide their titles, CREDIT or CreditCard take their status from the recurrent
        // flag, and any other code shows the record's own status description.
        if (purchaseInfo.getPayTypeCode().equalsIgnoreCase("GOUPON")){
            invoiceNumberText.setText("");
            invoiceDateText.setText("");
            invoiceIdText.setText("");
            invoiceNumberTitle.setVisibility(View.INVISIBLE);
            invoiceDateTitle.setVisibility(View.INVISIBLE);
            invoiceIdTitle.setVisibility(View.INVISIBLE);
            statusText.setText(R.string.pcs_converted);
        }else if ( purchaseInfo.getPayTypeCode().equalsIgnoreCase("CREDIT") || purchaseInfo.getPayTypeCode().equalsIgnoreCase("CreditCard")){
            // This check is case-sensitive, unlike the pay-type check. "R" gives the purchased
            // text joined by "-" to the automatic-debit text, "O" gives the purchased text only,
            // and any other value just logs it and leaves the status text as it was.
            if(purchaseInfo.getRecurrent().equals("R")){
                String statusString = getResources().getText(R.string.pcs_purchased) + "-" + getResources().getText(R.string.pcs_automatic_debit);
                statusText.setText(statusString);
            }else if (purchaseInfo.getRecurrent().equals("O")){
                statusText.setText(R.string.pcs_purchased);
            }else{
                Log.c(tag, "JSPurchase(ComsumerDetail) setViewData() error, data.getRecurrent() = " + purchaseInfo.getRecurrent());
            }
        }else if ( purchaseInfo.getPayTypeCode().equalsIgnoreCase("CREDITS")){
            invoiceNumberText.setText("");
            invoiceDateText.setText("");
            invoiceIdText.setText("");
            invoiceNumberTitle.setVisibility(View.INVISIBLE);
            invoiceDateTitle.setVisibility(View.INVISIBLE);
            invoiceIdTitle.setVisibility(View.INVISIBLE);
            statusText.setText(R.string.pcs_purchased_by_cerdits);
        }else {
            statusText.setText(purchaseInfo.getStatusDescription());
        }

        // "Y" sets the extension label and "N" sets the purchase-again label; any other value
        // leaves the button text unchanged.
        if(purchaseInfo.getUseStatus().equals("Y")){
            inputButton.setText(R.string.pcs_extension_date);
        }else if(purchaseInfo.getUseStatus().equals("N")){
            inputButton.setText(R.string.pcs_purchase_again);
        }

    }
}
