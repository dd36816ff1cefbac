/*
 * Hosts the purchase flow's content area: a fixed header (type icon, type text, service, price), a
 * right-hand explanation panel, and one swappable child view placed in the inner content frame.
 * Callers use the show* methods, which fill the header and explanation texts and then call
 * showContent. showContent records the active child type, attaches that child to the frame and
 * feeds it its data. handleKeyEvent routes each key to whichever child that type names. Children
 * get this view at construction and call back into setExplanationData and the other setters.
 */
package app.purchase.content;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.purchase.data.DataClass.AcgGroupPackageInfo;
import com.js.litv.purchase.data.DataClass.AcgPackageInfo;
import com.js.litv.purchase.data.DataClass.CreditCardInformation;
import com.js.litv.purchase.data.DataClass.PackageInfo;
import com.js.litv.purchase.data.DataClass.PurchaseInfo;
import com.js.litv.purchase.data.DataClass.PurchaseInfoList;
import com.js.litv.purchase.data.DataWarehouse;
import com.js.litv.purchase.data.ProgramContentChild;
import com.js.litv.purchase.data.PurchaseMode;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.lib.utils.Log;
import billing.ProjectSpecialCaseHandler;
import util.BitmapDownloader;

public class ProgramContentView extends FrameLayout
{
    /**
     * Log tag; handleKeyEvent writes every key-down to the error log with this tag.
     */
    private final String tag = "JSPurchase(ProgramContentBase)";

    private PurchaseActivity activity = null;

    private View rootView = null;

    /**
     * Holds the most recent logo download. The polling runnable reads this field rather than a
     * captured copy, so an older pending poll sees whatever downloader was started last.
     */
    private BitmapDownloader imageLoader = null;

    private ImageView purchaseTypeIcon = null;

    private TextView purchaseTypeText = null;

    private TextView purchaseServiceText = null;

    private TextView priceText = null;

    private TextView remainingPointText = null;

    private FrameLayout contentLayout = null;

    private LinearLayout rightDataLayout = null;

    private TextView explanationTitle = null;

    private TextView explanationContent = null;

    // [Start ProgramContentView]
    private ProgramContentChild contentType = ProgramContentChild.CONVERSION_SUCCESS;

    private PurchaseDetailView consumerDetailView = null;

    private ConversionSuccessView conversionView = null;

    private CreditCardPaymentView creditCardPaymentView = null;

    private PaymentConfirmView paymentConfirmView = null;

    private PaymentConfirmCreditsView paymentCreditsConfirmView = null;

    private ProgramNarrativeView programNarrativeView = null;

    // [End ProgramContentView]

    public ProgramContentView(PurchaseActivity activity)
    {
        // Inflating with this view as root adds the layout as children of this FrameLayout. init
        // must run after it, because every lookup searches rootView.
        super(activity);

        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.rootView = inflater.inflate(R.layout.pcs_program_content_root, this);

        init();
    }

    private void init()
    {
        this.purchaseTypeIcon = (ImageView)this.rootView.findViewById(R.id.program_content_root_iv_purchase_type);

        this.purchaseTypeText = (TextView)this.rootView.findViewById(R.id.program_content_root_tv_purchase_type);

        this.purchaseServiceText = (TextView)this.rootView.findViewById(R.id.program_content_root_tv_purchase_service);

        this.priceText = (TextView)this.rootView.findViewById(R.id.program_content_root_tv_purchase_price);

        this.remainingPointText = (TextView)this.rootView.findViewById(R.id.program_content_root_tv_remining_point);

        this.contentLayout = (FrameLayout)this.rootView.findViewById(R.id.program_content_root_layout_content);

        this.rightDataLayout = (LinearLayout)rootView.findViewById(R.id.program_content_root_right_data_layout);

        this.explanationTitle = (TextView)this.rootView.findViewById(R.id.program_content_root_tv_explanation_title);

        this.explanationContent = (TextView)this.rootView.findViewById(R.id.program_content_root_tv_explanation_content);

        // [Start init child ProgramContentView]
        this.consumerDetailView = new PurchaseDetailView(this.activity, this);

        this.conversionView = new ConversionSuccessView(this.activity, this);

        this.creditCardPaymentView = new CreditCardPaymentView(this.activity, this);

        this.paymentConfirmView = new PaymentConfirmView(this.activity, this);

        this.paymentCreditsConfirmView = new PaymentConfirmCreditsView(this.activity, this);

        this.programNarrativeView = new ProgramNarrativeView(this.activity, this);
        // [End]
    }

    /**
     * Shows the panel's line background only when there is text. For example, a title "" and
     * content "" give the blank drawable, while either one non-empty gives the line drawable. Only
     * text length is checked, so hiding the views alone does not change the background.
     */
    private void updateExplanationBackground()
    {
        if (explanationTitle.getText().length() == 0 && explanationContent.getText().length() == 0)
            rightDataLayout.setBackgroundResource(R.drawable.none);
        else
            rightDataLayout.setBackgroundResource(R.drawable.pcs_line_for_background_l_9);
    }

    // [Start Interface]
    public boolean handleKeyEvent(KeyEvent event)
    {
        int keycode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN)
            Log.e(tag, tag + " keyCode = " + keycode);

        // A null type consumes the key without routing it; unlisted types fall through to the same
        // true result.
        if (this.contentType == null)
            return true;

        switch (this.contentType)
        {
        case CONVERSION_SUCCESS:
        case CONVERSION_SUCCESS_FAKE:
            return this.conversionView.handleKeyEvent(event);
        case CREDIT_CARD_PAYMENT:
            return this.creditCardPaymentView.handleKeyEvent(event);
        case COMSUMER_DETAIL:
            return this.consumerDetailView.onKeyEvent(event);
        case PROGRAM_NARRATIVE:
            return this.programNarrativeView.handleKeyEvent(event);
        case PAYMENT_CONFIRN:
            return this.paymentConfirmView.handleKeyEvent(event);            
        case PAYMENT_CREDITS_CONFIRN:
            return this.paymentCreditsConfirmView.handleKeyEvent(event);
        default:
            break;
        }

        return true;
    }

    /**
     * The title accepts a string resource id (Integer) or a String. The content accepts a String
     * or a Spanned. Any other type, including a Spanned title, leaves that view's previous text in
     * place.
     */
    public void setBaseViewData(String mPurchaseTypeText, String mPurchaseServiceText, String mPriceText, Object mExplanationTitleText, Object mExplanationContentText)
    {
        this.purchaseTypeText.setText(mPurchaseTypeText);

        this.purchaseServiceText.setText(mPurchaseServiceText);

        // An exact empty price clears the field. Any other value is shown after a fixed price
        // label, so "120" becomes the label followed by "120".
        if (null != mPriceText && mPriceText.equalsIgnoreCase(""))
        {
            this.priceText.setText("");
        }
        else
        {
            this.priceText.setText("單價：" + mPriceText);
        }

        if (mExplanationContentText instanceof String)
            this.explanationContent.setText((String)mExplanationContentText);
        else if (mExplanationContentText instanceof Spanned)
            this.explanationContent.setText((Spanned)mExplanationContentText);

        if (mExplanationTitleText instanceof Integer)
            this.explanationTitle.setText((Integer)mExplanationTitleText);
        else if (mExplanationTitleText instanceof String)
            this.explanationTitle.setText((String)mExplanationTitleText);

        updateExplanationBackground();
    }

    /**
     * Same as the explanation part of setBaseViewData, but both title and content also take
     * Spanned, and content also takes a resource id. ProgramNarrativeView uses this to swap the
     * notes when its selected button changes.
     */
    public void setExplanationData(Object mExplanationTitleText, Object mExplanationContentText)
    {
        if (mExplanationTitleText instanceof Integer)
            this.explanationTitle.setText((Integer)mExplanationTitleText);
        else if (mExplanationTitleText instanceof String)
            this.explanationTitle.setText((String)mExplanationTitleText);
        else if (mExplanationTitleText instanceof Spanned)
            this.explanationTitle.setText((Spanned)mExplanationTitleText);

        if (mExplanationContentText instanceof Integer)
            this.explanationContent.setText((Integer)mExplanationContentText);
        else if (mExplanationContentText instanceof String)
            this.explanationContent.setText((String)mExplanationContentText);
        else if (mExplanationContentText instanceof Spanned)
            this.explanationContent.setText((Spanned)mExplanationContentText);

        updateExplanationBackground();
    }

    public void refreshCreditCardPayment()
    {
        creditCardPaymentView.selectSinglePurchase();
    }

    // [Start ProgramContentView]
    public void showContent(ProgramContentChild mContentType, Object mData)
    {
        // Set before any branch runs so later keys reach the child being shown, even if a branch
        // returns early.
        this.contentType = mContentType;

        if (this.contentType == ProgramContentChild.CONVERSION_SUCCESS)
        {
            this.conversionView.setParentView(this.contentLayout);

            PurchaseInfoList purchaseInfoList = (PurchaseInfoList)mData;
            this.conversionView.setPurchaseInfo(purchaseInfoList, true);

            this.purchaseTypeIcon.setImageResource(R.drawable.pcs_coupon);
        }
        else if (this.contentType == ProgramContentChild.CONVERSION_SUCCESS_FAKE)
        {
            this.conversionView.setParentView(this.contentLayout);

            PurchaseInfoList purchaseInfoList = (PurchaseInfoList)mData;
            this.conversionView.setPurchaseInfo(purchaseInfoList, false);

            this.purchaseTypeIcon.setImageResource(R.drawable.pcs_coupon);
        }
        else if (this.contentType == ProgramContentChild.COMSUMER_DETAIL)
        {
            // The icon is first cleared to the blank drawable; setBaseViewImage then replaces it
            // asynchronously once the purchase logo has downloaded.
            this.consumerDetailView.updateButtons();
            this.consumerDetailView.setParentView(this.contentLayout);

            PurchaseInfo purchaseInfo = (PurchaseInfo)mData;
            this.consumerDetailView.setViewData(purchaseInfo);

            this.purchaseTypeIcon.setImageResource(R.drawable.none);
            this.setBaseViewImage(purchaseInfo.getLogo());
            String explanation = getResources().getString(R.string.pcs_comsumer_detail_explanation_content);
            this.setBaseViewData(purchaseInfo.getCatalogName(), "", "", "", explanation);
        }
        else if (this.contentType == ProgramContentChild.CREDIT_CARD_PAYMENT)
        {

            this.creditCardPaymentView.setParentView(this.contentLayout);

            // The logo of the selected ACG group is loaded only when the ACG server flag is on;
            // otherwise the icon keeps its previous image.
            if (PurchaseMode.IS_ENABLE_ACG_SERVER)
            {
                this.setBaseViewImage(DataWarehouse.getInstnce().getSelectedAcgGroupPackageInfo().getLogoUrl());
            }
        }
        else if (this.contentType == ProgramContentChild.PAYMENT_CONFIRN)
        {
            this.paymentConfirmView.setParentView(this.contentLayout);

            // the cast only checks the data type
            CreditCardInformation creditCardInformation = (CreditCardInformation)mData;
        }
        else if (this.contentType == ProgramContentChild.PAYMENT_CREDITS_CONFIRN)
        {
            this.paymentCreditsConfirmView.setParentView(this.contentLayout);

            // Here mData is the explanation content passed by showCreditsConfirm; it is shown
            // under the payment-instructions title.
            this.setExplanationData(R.string.pcs_underline_payment_instructions, mData);
        }
        else if (this.contentType == ProgramContentChild.PROGRAM_NARRATIVE)
        {
            this.programNarrativeView.setParentView(this.contentLayout);

            //mData: narrativeItems[0]=AcgPackageInfo, narrativeItems[1]=statement text, narrativeItems[2]=explanation texts
            Object[] narrativeItems = (Object[]) mData;

            // If the first item is not an AcgPackageInfo (including null), the narrative is left
            // unset and no logo is loaded, although the type has already switched to
            // PROGRAM_NARRATIVE.
            Object firstItem = narrativeItems[0];
            if (firstItem instanceof AcgPackageInfo) {
                AcgPackageInfo mAcgPackageInfo = (AcgPackageInfo) firstItem;
                String item_Name = (String)narrativeItems[1];
                String[] item_Data_String  = (String[]) narrativeItems[2];

                this.programNarrativeView.setNarrative(mAcgPackageInfo,item_Name,item_Data_String);
            }
            else return;

            this.setBaseViewImage(DataWarehouse.getInstnce().getSelectedAcgGroupPackageInfo().getLogoUrl());
        }
    }

    public void showCreditsConfirm(String mTitle, String mPriceText, String mRemainingPointsText, String mExplanationTitle, String mExplanationContent)
    {
        // showContent attaches the credits view and sets the explanation first; showCredits then
        // fills the view's own fields.
        showContent(ProgramContentChild.PAYMENT_CREDITS_CONFIRN, mExplanationContent);
        this.paymentCreditsConfirmView.showCredits(mTitle, mPriceText, mRemainingPointsText, mExplanationTitle);
    }

    public void showCreditCardPayment(AcgPackageInfo mAcgPackageInfo, int mIndex)
    {
        // Read before showContent because the credit card view is bound to the group that is
        // selected at this moment.
        final AcgGroupPackageInfo mAcgGroupPackageInfo = DataWarehouse.getInstnce().getSelectedAcgGroupPackageInfo();

        showContent(ProgramContentChild.CREDIT_CARD_PAYMENT, mAcgPackageInfo);
        this.creditCardPaymentView.bindAcgPackage(mAcgGroupPackageInfo, mAcgPackageInfo, mIndex);
    }

    public void showPointPayment(PackageInfo mPackageInfo, int mIndex)
    {
        // Empty explanation strings make updateExplanationBackground drop the panel background for
        // point payment.
        this.setBaseViewData(mPackageInfo.getCatalogDescription(), mPackageInfo.getPackageName(), mPackageInfo.getPriceDescription(), "", "");
        showContent(ProgramContentChild.CREDIT_CARD_PAYMENT, mPackageInfo);
        this.creditCardPaymentView.bindPackage(mPackageInfo, mIndex);
    }

    public void showCardConfirm(AcgPackageInfo mAcgPackageInfo, CreditCardInformation mCreditCardInformation)
    {
        showContent(ProgramContentChild.PAYMENT_CONFIRN, mCreditCardInformation);
        this.paymentConfirmView.showAcgPackage(mAcgPackageInfo, mCreditCardInformation);
    }

    public void showPointConfirm(PackageInfo mPackageInfo, CreditCardInformation mCreditCardInformation)
    {
        showContent(ProgramContentChild.PAYMENT_CONFIRN, mCreditCardInformation);
        this.paymentConfirmView.showPackage(mPackageInfo, mCreditCardInformation);
    }

    public void showProgramNarrative(AcgPackageInfo mAcgPackageInfo, String[] mItem_Data_String, String mItem_Name)
    {
        AcgGroupPackageInfo mAcgGroupPackageInfo = DataWarehouse.getInstnce().getSelectedAcgGroupPackageInfo();

        // The array order must match what showContent's PROGRAM_NARRATIVE branch unpacks: package,
        // item name, explanation texts.
        Object[] mNarrativeData = {mAcgPackageInfo, mItem_Name, mItem_Data_String};

        int buyNoteId = R.string.pcs_underline_credit_card_buy_note;

        // The Google IAB buy note replaces the credit-card note only in mode-8 purchases for
        // packages with a non-empty IAB product id. A null package or an empty id keeps the
        // credit-card note.
        if (ProjectSpecialCaseHandler.isMode8Purchase(getContext())) {
            if (mAcgPackageInfo != null && mAcgPackageInfo.getIab_product_id() != null && !mAcgPackageInfo.getIab_product_id().isEmpty()) {
                buyNoteId = R.string.pcs_underline_credit_card_buy_note_for_google_iab;
            }
        }

        // The int resource id is boxed to Integer and shown as a resource string. Only the first
        // explanation string is rendered here. showContent then calls setNarrative, whose
        // resetSelection writes index 0's note and text again through setExplanationData.
        this.setBaseViewData(mAcgGroupPackageInfo.getTitle(), mAcgPackageInfo.getName(), mAcgPackageInfo.getSelling_price_period(),
                buyNoteId, Html.fromHtml(mItem_Data_String[0]));

        showContent(ProgramContentChild.PROGRAM_NARRATIVE, mNarrativeData);
    }

    public void showProgramNarrativeContent()
    {
        // Focus is requested on the credit card view before the narrative view replaces it in the
        // content frame.
        this.creditCardPaymentView.focusCardNumber();
        this.contentType = ProgramContentChild.PROGRAM_NARRATIVE;
        this.programNarrativeView.setParentView(this.contentLayout);
    }

    /**
     * Switches back to the already-bound credit card view without rebinding data or changing
     * header texts.
     */
    public void showCreditCardPaymentOnly()
    {
        this.contentType = ProgramContentChild.CREDIT_CARD_PAYMENT;
        this.creditCardPaymentView.setParentView(this.contentLayout);
        this.creditCardPaymentView.focusCardNumber();
    }

    public void showProgramNarrativeOnly()
    {
        this.contentType = ProgramContentChild.PROGRAM_NARRATIVE;
        this.programNarrativeView.setParentView(this.contentLayout);
    }

    public void setBaseViewDataVisibility(int visibility)
    {
        // purchaseTypeText and the icon are not included, so the header title stays visible
        // whatever value is passed.
        for (View v : new View[] {purchaseServiceText, priceText, explanationContent, explanationTitle})
        {
            if (v != null)
                v.setVisibility(visibility);
        }

        updateExplanationBackground();
    }

    public void setBaseViewImage(String inUrl)
    {
        this.imageLoader = new BitmapDownloader(inUrl);
        // Polls on the activity handler every 100 ms until the downloader returns a bitmap, then
        // sets it on the icon. The runnable is posted before start(), so the first check usually
        // finds no bitmap yet.
        activity.handler.post(new Runnable() {
            @Override
            public void run()
            {
                // poll until the download has produced a bitmap
                if (imageLoader.getBitmap() != null)
                    purchaseTypeIcon.setImageBitmap(imageLoader.getBitmap());
                else
                    activity.handler.postDelayed(this, 100);
            }
        });
        this.imageLoader.start();
    }

    public void setExplanationText(String html)
    {
        // The title is always the credit-card buy note, whatever purchase path is active.
        explanationTitle.setText(R.string.pcs_underline_credit_card_buy_note);
        CharSequence spanned = Html.fromHtml(html);

        if (spanned instanceof String)
            this.explanationContent.setText((String)spanned);
        else if (spanned instanceof Spanned)
            this.explanationContent.setText(spanned);

        updateExplanationBackground();
    }

    /**
     * A View can have only one parent, and addView throws if this view is still attached
     * elsewhere. So the target is emptied and the current parent is cleared before adding.
     */
    public void setParentView(ViewGroup parent)
    {
        if (parent.getChildCount() > 0)
            parent.removeAllViews();

        if (this.getParent() != null)
        {
            ((ViewGroup)this.getParent()).removeAllViews();
        }

        parent.addView(this);
    }

    // [End Interface]
}
