/*
 * Builds a credit-card payment form as a FrameLayout. The constructor inflates the layout, loads
 * icon resources and wires every input, and a bind method then fills in the price, stores the
 * allowed buy method and resets the form. Card-type, deduction and invoice choices are pairs of
 * images whose click listeners swap selected and unselected icons and record an enum, and text
 * labels forward touches to those images. Card groups, expiry and checksum fields auto-advance
 * along a D-pad focus chain built in setupFocusOrder. A promo check stores its result in shared
 * fields, and confirm validates the inputs, turns the enums and padded fields into request strings
 * and sends them with that promo state through the activity's purchase mode.
 */
package app.purchase.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.js.litv.home.R;
import com.js.litv.purchase.data.DataClass;
import com.js.litv.purchase.data.GetPurchaseHandlerCallback;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.KeyboardEngEditText;
import com.normedex.lib.view.ParentalEditText;
import app.config.BuildInfo;
import app.error.ServiceError;
import version.VersionChecker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The view must be bound with bindAcgPackage or bindPackage before use, because both call
 * resetForm. resetForm sets the explicit focus chain that the auto-advance watchers follow, and
 * the selection icons that show the defaults.
 */
public class CreditCardPaymentView extends FrameLayout {

    private final String									logTag					= "JSPurchase(CreditCardPayment)";

    /**
     * Hosting activity. It supplies the purchase mode for promo checks and payment submission, the
     * cancel dialog, and the context for toasts and the QR image span.
     */
    private PurchaseActivity								purchaseActivity		= null;
    /**
     * Dialog content that owns the explanation area. Focus listeners write titles and text into it
     * through setExplanationData.
     */
    private ProgramContentView								purchaseDialog			= null;
    /**
     * Root returned by inflating the layout into this view. Every findViewById lookup in
     * initViews, setupTextTouchListeners and resetForm goes through it.
     */
    private View											contentView				= null;
    private Field											reflectedField			= null;
    /**
     * Shows the group title and package name, and is written only by bindAcgPackage.
     */
    private TextView										packageNameText;
    /**
     * Price text. The binds, the promo callback and the checkbox handler all write it as the
     * number followed by a currency suffix.
     */
    private TextView										amountText;
    /**
     * Two card-type choices: index 0 selects VISA and index 1 MASTER, both in
     * cardTypeClickListener and in the label touch handlers.
     */
    private final ImageView[]								cardTypeImages			= new ImageView[2];
    /**
     * Four digit groups of the card number, each limited to four characters. Confirm joins them in
     * index order.
     */
    private final ParentalEditText[]						cardNumberFields		= new ParentalEditText[4];
    private ParentalEditText								expiryMonthField		= null;
    private ParentalEditText								expiryYearField			= null;
    private ParentalEditText								checksumField			= null;
    /**
     * Index 0 is monthly deduction and index 1 single purchase. resetForm takes one of them out of
     * focus and clicks when buyMethodType allows only the other.
     */
    private final ImageView[]								deductionImages			= new ImageView[2];
    /**
     * Invoice choices: index 0 is donate and index 1 not donate, which is the default after
     * resetForm.
     */
    private final ImageView[]								invoiceImages			= new ImageView[2];
    private Button											promoUseButton;
    private TextView										promoText;
    private KeyboardEngEditText								promoCodeInput;
    private ProgressBar										progressBar;
    private CheckBox										promoCheckBox;
    private Button											cancelButton			= null;
    private Button											confirmButton			= null;

    /**
     * Current selections, starting at VISA, monthly deduction and no donation. resetForm restores
     * the card type and donate option and picks the deduction from buyMethodType.
     */
    private CardType										cardType				= CardType.VISA;
    private DeductionType									deductionType			= DeductionType.MONTHLY_DEDUCTION;
    private DonateOption									donateOption			= DonateOption.NOT_DONATE;
    // 0: both options, 1: monthly deduction only, 2: single purchase only
    private int												buyMethodType			= 0;
    /**
     * Zero placeholder for the sizes and icon resource ids until inflateLayout loads them from
     * PurchaseResources.
     */
    private final static int								defaultValue			= 0;

    /**
     * Sizes loaded from PurchaseResources in inflateLayout.
     */
    private int												iconSize				= defaultValue;
    private int												textSize				= defaultValue;
    private int												marginSize				= defaultValue;
    private int												iconSizeSmall			= defaultValue;
    private int												textSizeSmall			= defaultValue;
    private int												marginSizeSmall			= defaultValue;
    /**
     * Icons used by selectSinglePurchase instead of the selected and unselected pair.
     */
    private int												singlePurchaseIcon		= defaultValue;
    private int												monthlyPurchaseIcon		= defaultValue;
    /**
     * Resource ids swapped into a choice image to show it as unselected or selected. Every click
     * listener and resetForm use this pair.
     */
    private int												unselectedIcon			= defaultValue;
    private int												selectedIcon			= defaultValue;

    /**
     * Base price of the bound package. A price that fails to parse leaves the previous value in
     * place. A promo discount is subtracted from it only for display.
     */
    private int												sellingPrice			= defaultValue;
    /**
     * QR code target from the bound package. When it is empty or null, the card-number focus
     * listener falls back to a fixed shop address.
     */
    private String											qrCodeUrl				= "";

    /**
     * Attached to the buttons and choice images, which are focusable in touch mode. Returning
     * false keeps the view's own touch handling, so a tap on an unfocused view gains focus there
     * and gets its click here.
     */
    private final View.OnTouchListener						touchListener			= new View.OnTouchListener() {

                                                                                        @Override
                                                                                        public boolean onTouch(View v, MotionEvent event) {
                                                                                            // Only the release triggers the click, so a
                                                                                            // press-and-hold fires once, not once per move
                                                                                            // event.
                                                                                            // A focused view clicks by its own touch handling,
                                                                                            // so the listener clicks only for an unfocused one.
                                                                                            if (event.getAction() == MotionEvent.ACTION_UP && !v.isFocused()) {
                                                                                                v.performClick();
                                                                                            }

                                                                                            return false;
                                                                                        }
                                                                                    };

    /**
     * Promo state written by the check callback and read by confirm; bindAcgPackage and each new
     * check clear it. Per the check mark the callback shows, a status of N marks an accepted code.
     */
    private String											promoCode				= "";
    private String											promoStatus				= "";
    private String											promoMessage			= "";
    private int												promoAmount				= 0;

    /**
     * Runs the promo check for the current input. It is also called directly by the checkbox
     * handler and by the focus listener when the code input loses focus, so v is not always the
     * use button.
     */
    private final View.OnClickListener						promoUseClickListener	= new OnClickListener() {

                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            // The callback writes the shared promo fields and
                                                                                            // the price text directly, so whichever response
                                                                                            // arrives last decides what confirm sends.
                                                                                            GetPurchaseHandlerCallback callback = new GetPurchaseHandlerCallback() {

                                                                                                @Override
                                                                                                public void complete(Object data) {
                                                                                                    Log.debug(logTag, "checkPromoteCode complete:" + data.toString());

                                                                                                    try {
                                                                                                        // The data is cast to a JSON object. A missing
                                                                                                        // message or promote_code key makes getString throw,
                                                                                                        // and the catch below only prints it. Any fields
                                                                                                        // already set stay set, and no text view is updated.
                                                                                                        JSONObject responseData = (JSONObject) data;
                                                                                                        promoMessage = responseData.getString("message");
                                                                                                        // Status and amount fall back to X and 0 when
                                                                                                        // absent. A response without them therefore shows a
                                                                                                        // cross and the plain price.
                                                                                                        promoStatus = responseData.optString("status", "X");
                                                                                                        promoCode = responseData.getString("promote_code");
                                                                                                        promoAmount = responseData.optInt("amount", 0);

                                                                                                        // A case-insensitive N gets a check mark and any
                                                                                                        // other status gets a cross. The mark is placed
                                                                                                        // before the server message.
                                                                                                        final String mark = promoStatus.equalsIgnoreCase(
                                                                                                                "N") ? "\u2714"
                                                                                                                : "\u2716";

                                                                                                        // Posting queues the text change on the view's UI
                                                                                                        // thread, so the update works whichever thread
                                                                                                        // delivers the callback.
                                                                                                        promoText.post(new Runnable() {
                                                                                                            @Override
                                                                                                            public void run() {
                                                                                                                promoText.setText(mark
                                                                                                                        + (promoMessage != null ? promoMessage
                                                                                                                                : "無相關說明"));
                                                                                                            }
                                                                                                        });

                                                                                                        // A nonzero amount shows the discounted price with
                                                                                                        // the original in brackets. For sellingPrice 300 and
                                                                                                        // amount 50, newPrice is 250 and the text shows 250
                                                                                                        // followed by the original 300.
                                                                                                        if (promoAmount != 0) {
                                                                                                            final int newPrice = sellingPrice
                                                                                                                    - promoAmount;
                                                                                                            amountText.post(new Runnable() {
                                                                                                                @Override
                                                                                                                public void run() {
                                                                                                                    amountText
                                                                                                                            .setText(newPrice
                                                                                                                                    + "元"
                                                                                                                                    + " (原價："
                                                                                                                                    + sellingPrice
                                                                                                                                    + "元)");
                                                                                                                }
                                                                                                            });
                                                                                                        } else {
                                                                                                            // A zero discount restores the plain base price, so
                                                                                                            // a rejected code undoes the text of an earlier
                                                                                                            // discount.
                                                                                                            amountText.post(new Runnable() {
                                                                                                                @Override
                                                                                                                public void run() {
                                                                                                                    amountText
                                                                                                                            .setText(sellingPrice
                                                                                                                                    + "元");
                                                                                                                }
                                                                                                            });
                                                                                                        }
                                                                                                    } catch (Exception e) {
                                                                                                        e.printStackTrace();
                                                                                                    }

                                                                                                }

                                                                                                @Override
                                                                                                public void error(ServiceError error) {
                                                                                                    // On a service error the message becomes a cross and
                                                                                                    // a fixed unavailable notice. The promo fields stay
                                                                                                    // as the click handler cleared them, so confirm
                                                                                                    // sends an empty code.
                                                                                                    promoText.post(new Runnable() {
                                                                                                        @Override
                                                                                                        public void run() {
                                                                                                            promoText.setText("\u2716 目前無法使用優惠碼功能");
                                                                                                        }
                                                                                                    });
                                                                                                }
                                                                                            };
                                                                                            // Codes shorter than four characters are never sent.
                                                                                            // One to three characters shows a cross with an
                                                                                            // error hint, and an empty input does nothing,
                                                                                            // leaving any earlier result text.
                                                                                            if (promoCodeInput.length() >= 4) {

                                                                                                // initialize promoCode
                                                                                                promoCode = "";
                                                                                                promoStatus = "";
                                                                                                promoMessage = "";
                                                                                                promoAmount = 0;

                                                                                                // The fields are cleared before the request, so a
                                                                                                // failed or throwing response cannot leave a
                                                                                                // previous code's status for confirm to send.
                                                                                                purchaseActivity.purchaseMode
                                                                                                        .checkPromoteCode(promoCodeInput.getText().toString(),
                                                                                                                callback);
                                                                                            } else if (promoCodeInput.length() > 0) {
                                                                                                promoText.setText("\u2716 請輸入正確的優惠碼");
                                                                                            }

                                                                                        }
                                                                                    };

    /**
     * Selects one card type. The loop gives the clicked image the selected icon and every other
     * image the unselected one, and records the card type by array index. A view not in the array
     * leaves cardType unchanged but still shows both images as unselected.
     */
    private final View.OnClickListener						cardTypeClickListener	= new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            for (ImageView cardTypeImage : cardTypeImages) {
                                                                                                int imgId = (v.equals(cardTypeImage)) ? selectedIcon : unselectedIcon;
                                                                                                if (v.equals(cardTypeImage)) {
                                                                                                    if (cardTypeImage.equals(cardTypeImages[0])) {
                                                                                                        cardType = CardType.VISA;
                                                                                                    } else if (cardTypeImage.equals(cardTypeImages[1])) {
                                                                                                        cardType = CardType.MASTER;
                                                                                                    }

                                                                                                }
                                                                                                cardTypeImage.setImageResource(imgId);
                                                                                            }
                                                                                        }
                                                                                    };

    private final View.OnFocusChangeListener				cardTypeFocusListener	= new View.OnFocusChangeListener() {

                                                                                        @Override
                                                                                        public void onFocusChange(View v, boolean hasFocus) {
                                                                                        }
                                                                                    };

    /**
     * Focus on any card-number group replaces the explanation area with a QR code of the package's
     * purchase link plus scanning instructions. Losing focus does nothing, so the QR text stays
     * until another listener replaces it.
     */
    private final View.OnFocusChangeListener				cardNumberFocusListener	= new View.OnFocusChangeListener() {

                                                                                        @Override
                                                                                        public void onFocusChange(View v, boolean hasFocus) {
                                                                                            if (hasFocus) {
                                                                                                // The URL is copied to a local, so the fallback
                                                                                                // never overwrites the package's stored value.
                                                                                                String qrcodeUrlStr = qrCodeUrl;
                                                                                                if ((qrcodeUrlStr == null) || qrcodeUrlStr.isEmpty()) {
                                                                                                    qrcodeUrlStr = "https://www.shop.example/promo/purchase_home/";
                                                                                                }

                                                                                                try {
                                                                                                    // 200 by 200 is the size requested from the writer;
                                                                                                    // the bitmap takes the matrix's actual width and
                                                                                                    // height.
                                                                                                    Bitmap qrcodeUrlBitmap = createQrBitmap(qrcodeUrlStr,
                                                                                                            BarcodeFormat.QR_CODE, 200, 200);

                                                                                                    // The placeholder token marks where the QR image
                                                                                                    // goes. The surrounding newlines space the scanning
                                                                                                    // hint above it and the support contact text below
                                                                                                    // it.
                                                                                                    String str_instruction = "使用您的手機相機或 QR 碼應用程式進行掃描\n\n\n\n"
                                                                                                            + "　" + "[qrcode]" + "\n\n\n\n\n\n\n\n\n\n\n" + "　 "
                                                                                                            + "購買問題請洽客服" + "\n　 02-5550-0100";

                                                                                                    SpannableString ss = new SpannableString(str_instruction);
                                                                                                    ImageSpan image_qrcode_url_span = new ImageSpan(
                                                                                                            purchaseActivity, qrcodeUrlBitmap, ImageSpan.ALIGN_BOTTOM);
                                                                                                    // replace the "[qrcode]" placeholder with the QR code image
                                                                                                    int start = str_instruction.indexOf("[qrcode]");
                                                                                                    // indexOf finds the first occurrence. The span
                                                                                                    // covers exactly the placeholder's eight characters,
                                                                                                    // so the image is drawn in place of the token text.
                                                                                                    int end = start + "[qrcode]".length();
                                                                                                    ss.setSpan(image_qrcode_url_span, start, end,
                                                                                                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                                                                                                    // The title and spanned text go to the dialog's
                                                                                                    // explanation area. A WriterException from encoding
                                                                                                    // skips this update and leaves the old explanation
                                                                                                    // in place.
                                                                                                    purchaseDialog.setExplanationData("使用手機掃描付款", ss);
                                                                                                } catch (WriterException e) {
                                                                                                    e.printStackTrace();
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    };

    private final View.OnFocusChangeListener				expiryFocusListener		= new View.OnFocusChangeListener() {

                                                                                        @Override
                                                                                        public void onFocusChange(View v, boolean hasFocus) {
                                                                                        }
                                                                                    };

    private final OnFocusChangeListener						checksumFocusListener	= new OnFocusChangeListener() {

                                                                                        @Override
                                                                                        public void onFocusChange(View v, boolean hasFocus) {
                                                                                        }
                                                                                    };

    /**
     * Uses the same selection pattern as card type: index 0 records monthly deduction and index 1
     * single purchase. performClick from a label reaches this listener even on an image that
     * resetForm made non-clickable, which is why those label handlers check buyMethodType first.
     */
    private final View.OnClickListener						deductionClickListener	= new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            for (ImageView deductionImage : deductionImages) {
                                                                                                int imgId = (v.equals(deductionImage)) ? selectedIcon : unselectedIcon;
                                                                                                if (v.equals(deductionImage)) {
                                                                                                    if (deductionImage.equals(deductionImages[0])) {
                                                                                                        deductionType = DeductionType.MONTHLY_DEDUCTION;
                                                                                                    } else if (deductionImage.equals(deductionImages[1])) {
                                                                                                        deductionType = DeductionType.SINGLE_PURCHASE;
                                                                                                    }

                                                                                                }

                                                                                                deductionImage.setImageResource(imgId);
                                                                                            }

                                                                                        }
                                                                                    };

    private final View.OnFocusChangeListener				deductionFocusListener	= new View.OnFocusChangeListener() {

                                                                                        @Override
                                                                                        public void onFocusChange(View v, boolean hasFocus) {
                                                                                        }
                                                                                    };

    /**
     * Index 0 records donation and index 1 no donation. At confirm the enum becomes the Y or N
     * invoice code.
     */
    private final View.OnClickListener						donateClickListener		= new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            for (ImageView invoiceImage : invoiceImages) {
                                                                                                int imgId = (v.equals(invoiceImage)) ? selectedIcon : unselectedIcon;
                                                                                                if (v.equals(invoiceImage)) {
                                                                                                    if (invoiceImage.equals(invoiceImages[0])) {
                                                                                                        donateOption = DonateOption.DONATE;
                                                                                                    } else if (invoiceImage.equals(invoiceImages[1])) {
                                                                                                        donateOption = DonateOption.NOT_DONATE;
                                                                                                    }

                                                                                                }

                                                                                                invoiceImage.setImageResource(imgId);
                                                                                            }

                                                                                        }
                                                                                    };

    private final View.OnFocusChangeListener				invoiceFocusListener	= new View.OnFocusChangeListener() {

                                                                                        @Override
                                                                                        public void onFocusChange(View v, boolean hasFocus) {
                                                                                        }
                                                                                    };
    /**
     * Shared by the promo checkbox, use button and code input. Gaining focus shows the promo
     * explanation. Only the code input runs a check when it loses focus, so moving off a typed
     * code applies it without pressing the button.
     */
    private final View.OnFocusChangeListener				promoFocusListener		= new View.OnFocusChangeListener() {

                                                                                        @Override
                                                                                        public void onFocusChange(View v, boolean hasFocus) {
                                                                                            if (hasFocus) {
                                                                                                purchaseDialog.setExplanationData(
                                                                                                        R.string.pcs_card_promote_code_explain_title,
                                                                                                        R.string.pcs_card_promote_code_explain_content);
                                                                                            } else {
                                                                                                if (v.getId() == promoCodeInput.getId()) {
                                                                                                    promoUseClickListener.onClick(v);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    };
    /**
     * Cancel goes to the activity's cancel dialog, the same path the back key takes in
     * handleKeyEvent.
     */
    private final View.OnClickListener						cancelClickListener		= new View.OnClickListener() {

                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            cancelPayment();
                                                                                        }
                                                                                    };
    /**
     * Builds every request field from the form and hands them to the activity's purchase mode. If
     * validation fails, the user gets only a toast, and validateInputs has already moved focus to
     * the first empty field.
     */
    private final View.OnClickListener						confirmClickListener	= new View.OnClickListener() {

                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            // check input validation
                                                                                            if (validateInputs()) {
                                                                                                // Focus returns to the first card group. If focus
                                                                                                // actually moves, the card-number focus listener
                                                                                                // also brings back the QR explanation.
                                                                                                focusCardNumber();

                                                                                                // The card type becomes its request name. Both enum
                                                                                                // values are covered, so the empty default is not
                                                                                                // sent.
                                                                                                String type = "";
                                                                                                if (cardType == CardType.VISA)
                                                                                                    type = "VISA";
                                                                                                else if (cardType == CardType.MASTER)
                                                                                                    type = "MASTER";

                                                                                                String cardNumber = "";

                                                                                                // Validation requires more than three characters per
                                                                                                // group and the max length caps each at four, so the
                                                                                                // joined number has 16 digits. For example, 1234,
                                                                                                // 5678, 9012 and 3456 join to 1234567890123456.
                                                                                                for (int i = 0; i < cardNumberFields.length; i++) {
                                                                                                    Log.debug(logTag, "JSPurchase(CreditCardPayment) cardNumber[" + i + "] length : "
                                                                                                            + cardNumberFields[i].getText().toString().length());

                                                                                                    cardNumber = cardNumber + cardNumberFields[i].getText().toString();
                                                                                                }

                                                                                                Log.debug(logTag, "JSPurchase(CreditCardPayment) strCardNum length : " + cardNumber.length());

                                                                                                // Expiry is sent as a six-character year and month
                                                                                                // with the century fixed at 20. Year 27 and month 3
                                                                                                // become 20, 27 and 03, giving 202703.
                                                                                                String cardDate = "20"
                                                                                                        + padWithZeros(2, expiryYearField.getText().toString());
                                                                                                cardDate = cardDate + padWithZeros(2, expiryMonthField.getText().toString());

                                                                                                String ccv = "";
                                                                                                // The checksum is left-padded to three digits, so 45
                                                                                                // is sent as 045.
                                                                                                ccv = ccv + padWithZeros(3, checksumField.getText().toString());

                                                                                                String payCode = "";
                                                                                                // Deduction maps to pay code R for monthly and O for
                                                                                                // single purchase.
                                                                                                if (deductionType == DeductionType.MONTHLY_DEDUCTION)
                                                                                                    payCode = "R";
                                                                                                else if (deductionType == DeductionType.SINGLE_PURCHASE) {
                                                                                                    payCode = "O";
                                                                                                }

                                                                                                String invoiceCode = "";
                                                                                                if (donateOption == DonateOption.DONATE)
                                                                                                    invoiceCode = "Y";
                                                                                                else if (donateOption == DonateOption.NOT_DONATE)
                                                                                                    invoiceCode = "N";

                                                                                                // An accepted status N is replaced by X when the
                                                                                                // promo box is unchecked. The code, message and
                                                                                                // amount are still passed along unchanged.
                                                                                                if ((!promoCheckBox.isChecked()) && promoStatus.equalsIgnoreCase("N")) {
                                                                                                    promoStatus = "X";
                                                                                                }

                                                                                                purchaseActivity.purchaseMode.sendCreditCardInformation(type, cardNumber,
                                                                                                        cardDate, ccv, payCode, invoiceCode, promoCode, promoStatus,
                                                                                                        promoMessage, promoAmount);

                                                                                            } else {
                                                                                                // The toast asks the user to check for unfilled
                                                                                                // fields and try again.
                                                                                                Toast.makeText(purchaseActivity, "您有欄位尚未填寫，請檢查後再試", Toast.LENGTH_SHORT).show();
                                                                                            }
                                                                                        }
                                                                                    };

    /**
     * Inflation must come before initViews, because every lookup in initViews goes through the
     * contentView set during inflation.
     */
    public CreditCardPaymentView(PurchaseActivity activity, ProgramContentView view) {
        super(activity);

        this.purchaseActivity = activity;
        this.purchaseDialog = view;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflateLayout(inflater);
        initViews();
    }

    /**
     * Checks the fields in screen order and stops at the first failure, focusing it so the user
     * lands on the gap. Card groups need four characters, and month, year and checksum need only
     * one because confirm pads them. Any exception, such as a field left null by an interrupted
     * initViews, shows a toast and counts as invalid.
     */
    private boolean validateInputs() {
        try {
            if (cardNumberFields[0].getText().toString().length() <= 3) {
                cardNumberFields[0].requestFocus();
                return false;
            } else if (cardNumberFields[1].getText().toString().length() <= 3) {
                cardNumberFields[1].requestFocus();
                return false;
            } else if (cardNumberFields[2].getText().toString().length() <= 3) {
                cardNumberFields[2].requestFocus();
                return false;
            } else if (cardNumberFields[3].getText().toString().length() <= 3) {
                cardNumberFields[3].requestFocus();
                return false;
            } else if (expiryMonthField.getText().toString().length() <= 0) {
                expiryMonthField.requestFocus();
                return false;
            } else if (expiryYearField.getText().toString().length() <= 0) {
                expiryYearField.requestFocus();
                return false;
            } else if (checksumField.getText().toString().length() <= 0) {
                checksumField.requestFocus();
                return false;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(purchaseActivity, "card number check exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();

            Log.error(logTag, "JSPurchase(CreditCardPayment) card number check exception : " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Input and result text are made invisible rather than gone, so the layout keeps their space
     * when the box is unchecked. While they are hidden, right from the checkbox points at itself,
     * so D-pad focus cannot move onto the hidden input.
     */
    private void updatePromoVisibility() {
        if (promoCheckBox.isChecked()) {
            promoCodeInput.setVisibility(ParentalEditText.VISIBLE);
            promoText.setVisibility(ParentalEditText.VISIBLE);
            promoCheckBox.setNextFocusRightId(promoCodeInput.getId());
        } else {
            promoCodeInput.setVisibility(ParentalEditText.INVISIBLE);
            promoText.setVisibility(ParentalEditText.INVISIBLE);
            promoCheckBox.setNextFocusRightId(promoCheckBox.getId());
        }
    }

    /**
     * Inflating with this view as root attaches the layout directly to this FrameLayout. The icon
     * ids loaded here must be set before resetForm or any click puts them on images.
     */
    private void inflateLayout(LayoutInflater inflater) {
        // the version is queried, but its value is not used further
        if (VersionChecker.getVersion(getContext()) != 0) {
            VersionChecker.getVersion(getContext());
        }
        contentView = inflater.inflate(R.layout.pcs_program_content_credit_card_pay_new_v3, this);

        iconSizeSmall = PurchaseResources.getIconSizeSmall(getContext());
        textSizeSmall = PurchaseResources.getTextSizeSmall(getContext());
        marginSizeSmall = PurchaseResources.getMarginSizeSmall(getContext());
        textSize = PurchaseResources.getTextSize(getContext());
        iconSize = PurchaseResources.getIconSize(getContext());
        marginSize = PurchaseResources.getMarginSize(getContext());
        singlePurchaseIcon = PurchaseResources.getSinglePurchaseIcon(getContext());
        monthlyPurchaseIcon = PurchaseResources.getMonthlyPurchaseIcon(getContext());
        unselectedIcon = PurchaseResources.getUnselectedIcon(getContext());
        selectedIcon = PurchaseResources.getSelectedIcon(getContext());
    }

    /**
     * Encodes contents with ZXing and paints the matrix into an ARGB bitmap, with set modules
     * opaque black and the rest opaque white. Empty contents return null without calling the
     * writer. The method is static and keeps no state.
     */
    public final static Bitmap createQrBitmap(String contents, final BarcodeFormat format, final int img_width, final int img_height)
        throws WriterException {
        if (contents.length() == 0)
            return null;

        // Any character above 0xFF switches on a UTF-8 character-set hint. Otherwise hints stay
        // null and the writer uses its default encoding.
        boolean containsNonUSASCIICharacter = false;
        for (int q = 0; q < contents.length(); ++q) {
            if (contents.charAt(q) > 0xFF) {
                containsNonUSASCIICharacter = true;
                break;
            }
        }

        String encoding = null;
        if (containsNonUSASCIICharacter) {
            encoding = "UTF-8";
        }
        Map<EncodeHintType, String> hints = null;
        if (encoding != null) {
            hints = new HashMap<EncodeHintType, String>(2);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = writer.encode(contents, format, img_width, img_height, hints);
        final int width = result.getWidth();
        final int height = result.getHeight();
        // Pixels are filled row by row, with column x of row y at index y*width+x. In a 200-wide
        // matrix, row 3 column 5 is index 605.
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            final int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // DENSITY_DEFAULT marks the bitmap as baseline 160 dpi pixels. Drawing code that honours
        // bitmap density scales it from that baseline to the screen.
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        return bitmap;
    }

    /**
     * Prepends one zero per recursive call until the length is reached. For example, 2 with length
     * 2 becomes 02, and 7 with length 3 goes to 07 and then 007. Strings already at or past the
     * length come back unchanged, and an empty string becomes all zeros.
     */
    private String padWithZeros(int desiredLength, String inputString) {
        if (inputString.length() < desiredLength) {
            inputString = "0" + inputString;
            inputString = padWithZeros(desiredLength, inputString);
        }
        return inputString;
    }

    /**
     * Builds an explicit D-pad focus graph: the card types, the four card groups left to right,
     * month, year and checksum, then the invoice choices and buttons. Pointing a direction at the
     * view itself blocks movement that way, such as up from the card types. It also makes both
     * deduction images focusable and clickable again, and it ends by focusing the first card
     * group.
     */
    private void setupFocusOrder() {
        cardTypeImages[0].setNextFocusRightId(cardTypeImages[1].getId());
        cardTypeImages[0].setNextFocusUpId(cardTypeImages[0].getId());
        cardTypeImages[0].setNextFocusLeftId(cardTypeImages[0].getId());
        cardTypeImages[0].setNextFocusDownId(cardNumberFields[0].getId());

        cardTypeImages[1].setNextFocusRightId(cardNumberFields[0].getId());
        cardTypeImages[1].setNextFocusUpId(cardTypeImages[1].getId());
        cardTypeImages[1].setNextFocusLeftId(cardTypeImages[0].getId());
        cardTypeImages[1].setNextFocusDownId(cardNumberFields[0].getId());

        int cardNumberFieldLength = cardNumberFields.length;
        for (int i = 0; i < cardNumberFieldLength; i++) {
            // Right from each group goes to the next, and right from the last group goes to the
            // expiry month. The auto-advance watchers reach the next field through
            // focusSearch(FOCUS_RIGHT), which follows these targets.
            cardNumberFields[i].setNextFocusRightId((i + 1) < cardNumberFieldLength ? cardNumberFields[i + 1].getId()
                    : expiryMonthField.getId());
            // Left from the first group points at itself, so focus stays put.
            cardNumberFields[i].setNextFocusLeftId((i - 1) >= 0 ? cardNumberFields[i - 1].getId() : cardNumberFields[i].getId());
            cardNumberFields[i].setNextFocusDownId(expiryMonthField.getId());
            cardNumberFields[i].setNextFocusUpId(cardNumberFields[i].getId());
        }

        expiryMonthField.setNextFocusRightId(expiryYearField.getId());
        expiryMonthField.setNextFocusUpId(cardNumberFields[0].getId());
        expiryMonthField.setNextFocusLeftId(cardNumberFields[cardNumberFields.length - 1].getId());
        expiryMonthField.setNextFocusDownId(checksumField.getId());

        expiryYearField.setNextFocusRightId(checksumField.getId());
        expiryYearField.setNextFocusUpId(cardNumberFields[0].getId());
        expiryYearField.setNextFocusLeftId(expiryMonthField.getId());
        expiryYearField.setNextFocusDownId(checksumField.getId());

        // Right and down from the checksum field skip the deduction images and go straight to the
        // not-donate invoice choice.
        checksumField.setNextFocusRightId(invoiceImages[1].getId());
        checksumField.setNextFocusDownId(invoiceImages[1].getId());
        checksumField.setNextFocusUpId(expiryMonthField.getId());
        checksumField.setNextFocusLeftId(checksumField.getId());

        for (ImageView deductionImage : deductionImages) {
            deductionImage.setFocusable(true);
            deductionImage.setFocusableInTouchMode(true);
            deductionImage.setClickable(true);
        }
        // Right from monthly goes to single purchase, and right from single purchase leaves the
        // group for the donate choice.
        deductionImages[0].setNextFocusRightId(deductionImages[1].getId());
        deductionImages[0].setNextFocusUpId(checksumField.getId());
        deductionImages[0].setNextFocusLeftId(checksumField.getId());
        deductionImages[0].setNextFocusDownId(invoiceImages[0].getId());

        deductionImages[1].setNextFocusRightId(invoiceImages[0].getId());
        deductionImages[1].setNextFocusUpId(checksumField.getId());
        deductionImages[1].setNextFocusLeftId(deductionImages[0].getId());
        deductionImages[1].setNextFocusDownId(invoiceImages[0].getId());

        // Within the invoice pair, donate (index 0) is reached by right from not-donate (index 1),
        // and left from donate goes back to index 1.
        invoiceImages[0].setNextFocusUpId(checksumField.getId());
        invoiceImages[0].setNextFocusLeftId(invoiceImages[1].getId());
        invoiceImages[0].setNextFocusRightId(cancelButton.getId());
        invoiceImages[0].setNextFocusDownId(confirmButton.getId());

        invoiceImages[1].setNextFocusUpId(checksumField.getId());
        invoiceImages[1].setNextFocusRightId(invoiceImages[0].getId());
        invoiceImages[1].setNextFocusLeftId(checksumField.getId());
        invoiceImages[1].setNextFocusDownId(confirmButton.getId());

        // Only the upward links are set for the buttons, so other directions use the framework's
        // default focus search.
        cancelButton.setNextFocusUpId(invoiceImages[1].getId());
        confirmButton.setNextFocusUpId(invoiceImages[1].getId());

        // The final focus request lands on the first card group and, through its focus listener,
        // shows the QR explanation.
        cardNumberFields[0].requestFocus();
    }

    /**
     * setChecked(false) fires the checkbox listener only if the box was checked, and that listener
     * then restores the base price text. updatePromoVisibility runs here too, so the input is
     * hidden even when the state did not change.
     */
    private void clearPromoInputs() {
        promoCodeInput.setText("");
        promoText.setText("");

        promoCheckBox.setChecked(false);
        updatePromoVisibility();
    }

    /**
     * Finds and wires every view. Fixed ids are looked up directly, and the arrays use ids built
     * from a name and an index, such as credit_card_pay_card_number_2, resolved with getIdentifier
     * against the application id. Everything in the try shares one catch, so a failure stops the
     * rest of that block, but the label listeners are still attached afterwards.
     */
    private void initViews() {
        packageNameText = (TextView) contentView.findViewById(R.id.credit_card_pay_consumption_package_name_and_days);
        promoUseButton = (Button) contentView.findViewById(R.id.credit_card_pay_promo_use_btn);
        promoUseButton.setOnClickListener(promoUseClickListener);
        promoUseButton.setOnFocusChangeListener(promoFocusListener);

        promoText = (TextView) contentView.findViewById(R.id.credit_card_pay_promo_text);
        promoCodeInput = (KeyboardEngEditText) contentView.findViewById(R.id.credit_card_pay_card_promo_code);
        promoCodeInput.setOnFocusChangeListener(promoFocusListener);
        promoCodeInput.setInputType(KeyboardEngEditText.TYPE_UPPERCASE_ENGLISH_DIGITS);
        // The hint string from resources is passed through Html.fromHtml, so any markup in it is
        // rendered.
        promoCodeInput.setHint(Html.fromHtml(getResources().getString(R.string.lgi_login_view_field_password_hint) + ""));

        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);

        promoCheckBox = (CheckBox) contentView.findViewById(R.id.check_box_promo_code);
        promoCheckBox.setOnFocusChangeListener(promoFocusListener);
        promoCheckBox.setChecked(false);
        // Checking the box reveals the input and runs the promo check on whatever is already
        // typed. Unchecking hides the input and restores the base price text, while the stored
        // promo fields are left for confirm to handle.
        promoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p, boolean value) {
                updatePromoVisibility();

                Log.info(logTag, "setOnCheckedChangeListener");

                if (value) {
                    promoUseClickListener.onClick(promoCheckBox);
                } else {
                    amountText.post(new Runnable() {
                        @Override
                        public void run() {
                            amountText.setText(sellingPrice + "元");
                        }
                    });
                }
            }
        });

        // Sets the initial hidden state, because the setChecked(false) call above ran before the
        // listener was attached and did not fire it.
        updatePromoVisibility();

        // Looked up after the checkbox listener is attached. That listener reads amountText only
        // when it fires, by which time this field is set.
        amountText = (TextView) contentView.findViewById(R.id.credit_card_pay_consumption_ammount);

        cancelButton = (Button) contentView.findViewById(R.id.credit_card_pay_cancel_payment);
        confirmButton = (Button) contentView.findViewById(R.id.credit_card_pay_confirm_payment);
        // Focusable in touch mode lets the buttons take focus on touch. That is why touchListener
        // supplies the click for an unfocused button.
        cancelButton.setFocusableInTouchMode(true);
        confirmButton.setFocusableInTouchMode(true);
        cancelButton.setOnTouchListener(touchListener);
        confirmButton.setOnTouchListener(touchListener);

        // The buttons share the invoice images' focus listener.
        cancelButton.setOnFocusChangeListener(invoiceFocusListener);
        cancelButton.setOnClickListener(cancelClickListener);

        confirmButton.setOnFocusChangeListener(invoiceFocusListener);
        confirmButton.setOnClickListener(confirmClickListener);
        try {
            for (int i = 0; i < cardTypeImages.length; i++) {
                String id_string = "credit_card_pay_card_type_" + i;
                int id = getResources().getIdentifier(id_string, "id", BuildInfo.getApplicationId());
                cardTypeImages[i] = (ImageView) contentView.findViewById(id);
                cardTypeImages[i].setOnFocusChangeListener(cardTypeFocusListener);
                cardTypeImages[i].setOnClickListener(cardTypeClickListener);
                cardTypeImages[i].setOnTouchListener(touchListener);
            }

            for (int i = 0; i < cardNumberFields.length; i++) {
                String id_string = "credit_card_pay_card_number_" + i;
                int id = getResources().getIdentifier(id_string, "id", BuildInfo.getApplicationId());
                cardNumberFields[i] = (ParentalEditText) contentView.findViewById(id);
                cardNumberFields[i].setOnFocusChangeListener(cardNumberFocusListener);
                // Each group holds four characters; input type 2 is the numeric class of Android's
                // InputType.
                cardNumberFields[i].setMaxLength(4);
                cardNumberFields[i].setInputType(2);
                cardNumberFields[i].setParentalDialogTitle("請輸入信用卡４碼");
                cardNumberFields[i].setHint("輸入４碼");
                final int fieldIndex = i;
                // fieldIndex is captured, so each watcher moves focus on from its own group.
                cardNumberFields[i].addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int len = s.length();
                        Log.debug(logTag, "JSPurchase(CreditCardPayment) card number text change, length : " + len);
                        // move on to the next field once four digits are entered
                        if (len == 4) {
                            // focusSearch follows the explicit right target from setupFocusOrder,
                            // so the fourth group advances to the expiry month.
                            View nextFocus = cardNumberFields[fieldIndex].focusSearch(View.FOCUS_RIGHT);
                            if (nextFocus != null) {
                                nextFocus.requestFocus();
                            }
                        }

                    }
                });
                cardNumberFields[i].setFocusable(true);
            }
            promoCodeInput.setNextFocusView(cardNumberFields[0]);

            expiryMonthField = (ParentalEditText) contentView.findViewById(R.id.credit_card_pay_effective_month_0);
            expiryMonthField.setOnFocusChangeListener(expiryFocusListener);
            expiryMonthField.setMaxLength(2);
            expiryMonthField.setMaxLines(1);
            expiryMonthField.setInputType(2);
            expiryMonthField.setHint("MM");
            expiryMonthField.setParentalDialogTitle("請輸入月份");
            expiryMonthField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int len = s.length();
                    // Two digits move focus right to the year field. A single-digit month stays in
                    // place and is padded at confirm.
                    if (len == 2) {
                        View nextFocus = expiryMonthField.focusSearch(View.FOCUS_RIGHT);
                        if (nextFocus != null) {
                            nextFocus.requestFocus();
                        }
                    }
                }
            });
            expiryMonthField.setFocusable(true);

            expiryYearField = (ParentalEditText) contentView.findViewById(R.id.credit_card_pay_effective_year_0);
            expiryYearField.setOnFocusChangeListener(expiryFocusListener);
            expiryYearField.setMaxLength(2);
            expiryYearField.setMaxLines(1);
            expiryYearField.setInputType(2);
            expiryYearField.setHint("YY");
            expiryYearField.setParentalDialogTitle("請輸入年份末兩碼");
            expiryYearField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int len = s.length();
                    // Two digits move focus right to the checksum field.
                    if (len == 2) {
                        View nextFocus = expiryYearField.focusSearch(View.FOCUS_RIGHT);
                        if (nextFocus != null) {
                            nextFocus.requestFocus();
                        }
                    }
                }
            });
            expiryYearField.setFocusable(true);

            checksumField = (ParentalEditText) contentView.findViewById(R.id.credit_card_pay_checksum_0);
            checksumField.setOnFocusChangeListener(checksumFocusListener);
            checksumField.setMaxLength(3);
            checksumField.setMaxLines(1);
            checksumField.setHint(" ");
            checksumField.setInputType(2);
            checksumField.setParentalDialogTitle("請輸入信用卡檢查碼");
            checksumField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int len = s.length();
                    // Three digits move focus right, which setupFocusOrder points at the
                    // not-donate invoice choice.
                    if (len == 3) {
                        View nextFocus = checksumField.focusSearch(View.FOCUS_RIGHT);
                        if (nextFocus != null) {
                            nextFocus.requestFocus();
                        }
                    }
                }
            });
            checksumField.setFocusable(true);

            // Ids follow the buy-method naming. setupFocusOrder later makes these images focusable
            // and clickable.
            for (int i = 0; i < deductionImages.length; i++) {
                String id_string = "credit_card_pay_buy_method_" + i;
                int id = getResources().getIdentifier(id_string, "id", BuildInfo.getApplicationId());
                deductionImages[i] = (ImageView) contentView.findViewById(id);
                deductionImages[i].setOnClickListener(deductionClickListener);
                deductionImages[i].setOnFocusChangeListener(deductionFocusListener);
                deductionImages[i].setOnTouchListener(touchListener);
            }

            for (int i = 0; i < invoiceImages.length; i++) {
                String id_string = "credit_card_pay_invoice_form_" + i;
                int id = getResources().getIdentifier(id_string, "id", BuildInfo.getApplicationId());
                invoiceImages[i] = (ImageView) contentView.findViewById(id);
                invoiceImages[i].setOnClickListener(donateClickListener);
                invoiceImages[i].setOnFocusChangeListener(invoiceFocusListener);
                invoiceImages[i].setOnTouchListener(touchListener);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        setupTextTouchListeners();
    }

    /**
     * Shared by the cancel button and the back key.
     */
    private void cancelPayment() {
        purchaseActivity.showCancelPaymentDialog();
    }

    /**
     * Makes each text label act as part of its choice: a touch focuses the matching image and
     * clicks it. This runs on every touch event of a gesture, not only the release, but repeated
     * clicks set the same selection again. Returning false leaves the label's own handling intact.
     */
    private void setupTextTouchListeners() {
        ((TextView) contentView.findViewById(R.id.text_visa)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cardTypeImages[0].requestFocus();
                cardTypeImages[0].performClick();
                return false;
            }
        });

        ((TextView) contentView.findViewById(R.id.text_master)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cardTypeImages[1].requestFocus();
                cardTypeImages[1].performClick();
                return false;
            }
        });

        ((TextView) contentView.findViewById(R.id.credit_card_pay_auto_debt_txt)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The monthly label is ignored when only single purchase is allowed (type 2).
                // Otherwise performClick would select the disabled option, because it calls the
                // listener even on a non-clickable view.
                if (buyMethodType != 2) {
                    deductionImages[0].requestFocus();
                    deductionImages[0].performClick();
                }
                return false;
            }
        });

        ((TextView) contentView.findViewById(R.id.credit_card_pay_auto_debt_txt_2)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The single-purchase label is ignored when only monthly deduction is allowed
                // (type 1).
                if (buyMethodType != 1) {
                    deductionImages[1].requestFocus();
                    deductionImages[1].performClick();
                }
                return false;
            }
        });

        ((TextView) contentView.findViewById(R.id.text_donate)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                invoiceImages[0].requestFocus();
                invoiceImages[0].performClick();
                return false;
            }
        });

        ((TextView) contentView.findViewById(R.id.text_no_donate)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                invoiceImages[1].requestFocus();
                invoiceImages[1].performClick();
                return false;
            }
        });
    }

    /**
     * Restores the defaults and the focus graph, then applies buyMethodType. Type 0 selects
     * monthly with both labels in normal color, type 1 selects monthly and removes single purchase
     * from focus and clicks, and type 2 selects single and does the same to monthly. Values
     * outside 0 to 2 skip this block, so deductionType keeps its previous value.
     */
    public void resetForm() {
        cardType = CardType.VISA;
        donateOption = DonateOption.NOT_DONATE;

        // Must run before the buyMethodType branch. It re-enables both deduction images, and the
        // branch then disables one, so the reverse order would leave a restricted option usable.
        setupFocusOrder();

        if (buyMethodType == 0) {
            deductionType = DeductionType.MONTHLY_DEDUCTION;
            deductionImages[0].setImageResource(selectedIcon);
            deductionImages[1].setImageResource(unselectedIcon);

            ((TextView) contentView.findViewById(R.id.credit_card_pay_auto_debt_txt)).setTextColor(Color.parseColor("#ffffff"));
            ((TextView) contentView.findViewById(R.id.credit_card_pay_auto_debt_txt_2)).setTextColor(Color.parseColor("#ffffff"));
        } else if (buyMethodType == 1) {
            deductionType = DeductionType.MONTHLY_DEDUCTION;
            deductionImages[0].setImageResource(selectedIcon);
            deductionImages[1].setImageResource(unselectedIcon);

            ((TextView) contentView.findViewById(R.id.credit_card_pay_auto_debt_txt)).setTextColor(Color.parseColor("#ffffff"));
            ((TextView) contentView.findViewById(R.id.credit_card_pay_auto_debt_txt_2)).setTextColor(Color.parseColor("#7e7e7e"));

            deductionImages[1].setFocusable(false);
            deductionImages[1].setFocusableInTouchMode(false);
            deductionImages[1].setClickable(false);
            // With single purchase disabled, right from monthly skips it and goes to the donate
            // choice.
            deductionImages[0].setNextFocusRightId(invoiceImages[0].getId());
        } else if (buyMethodType == 2) {
            deductionType = DeductionType.SINGLE_PURCHASE;
            deductionImages[0].setImageResource(unselectedIcon);
            deductionImages[1].setImageResource(selectedIcon);

            ((TextView) contentView.findViewById(R.id.credit_card_pay_auto_debt_txt)).setTextColor(Color.parseColor("#7e7e7e"));
            ((TextView) contentView.findViewById(R.id.credit_card_pay_auto_debt_txt_2)).setTextColor(Color.parseColor("#ffffff"));

            deductionImages[0].setFocusable(false);
            deductionImages[0].setFocusableInTouchMode(false);
            deductionImages[0].setClickable(false);
            // With monthly disabled, left from single purchase goes back to the checksum field
            // instead of the disabled image.
            deductionImages[1].setNextFocusLeftId(checksumField.getId());
        }

        // The images match the defaults set at the top of the method: VISA and not-donate
        // selected.
        cardTypeImages[0].setImageResource(selectedIcon);
        cardTypeImages[1].setImageResource(unselectedIcon);
        invoiceImages[0].setImageResource(unselectedIcon);
        invoiceImages[1].setImageResource(selectedIcon);

        // reset is called for each group as well as clearing its text.
        for (int i = 0; i < cardNumberFields.length; i++) {
            cardNumberFields[i].setText("");
            cardNumberFields[i].reset();
        }
        // Clearing the text fires the watchers with length 0, which never triggers an
        // auto-advance.
        expiryMonthField.setText("");
        expiryYearField.setText("");
        checksumField.setText("");
    }

    /**
     * Back and gamepad B are consumed on both press and release, but only the press opens the
     * cancel dialog, so one key stroke opens it once. Other keys go through the normal FrameLayout
     * dispatch.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            if (action == KeyEvent.ACTION_DOWN) {
                cancelPayment();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sets single purchase without changing focusability. It shows the dedicated purchase icons
     * instead of the selected and unselected pair, so it looks different from a click on the
     * image.
     */
    public void selectSinglePurchase() {
        deductionType = DeductionType.SINGLE_PURCHASE;
        deductionImages[0].setImageResource(monthlyPurchaseIcon);
        deductionImages[1].setImageResource(singlePurchaseIcon);
    }

    /**
     * Shared by confirm and by callers that need focus back on the first card group.
     */
    public void focusCardNumber() {
        cardNumberFields[0].requestFocus();
    }

    /**
     * Binds a group package: clears the promo state, stores the QR target, shows the group title
     * and package name, and parses the price. buyMethodType is assigned before resetForm because
     * resetForm branches on it, and clearPromoInputs then unchecks and empties the promo area. A
     * price that does not parse leaves sellingPrice at the previous package's value.
     */
    public void bindAcgPackage(DataClass.AcgGroupPackageInfo groupPackageInfo, DataClass.AcgPackageInfo packageInfo, int buyMethodType) {
        // reset promote code
        promoCode = "";
        promoStatus = "";
        promoMessage = "";
        promoAmount = 0;

        qrCodeUrl = packageInfo.getQr_code_in_purchase();
        packageNameText.setText(groupPackageInfo.getTitle() + " - " + packageInfo.getName());

        try {
            sellingPrice = Integer.parseInt(packageInfo.getSelling_price());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Shown before resetForm. The promo uncheck in clearPromoInputs may post the same text
        // again.
        amountText.setText(sellingPrice + "元");
        this.buyMethodType = buyMethodType;
        Log.debug(logTag, "JSPurchase(CreditCardPayment) buyMethodType = " + buyMethodType);
        resetForm();
        clearPromoInputs();
    }

    /**
     * Lighter bind for a plain package that sets only the price and buy method. The promo fields,
     * promo inputs, qrCodeUrl and package name text keep whatever an earlier bind left.
     */
    public void bindPackage(DataClass.PackageInfo packageInfo, int buyMethodType) {
        try {
            sellingPrice = Integer.parseInt(packageInfo.getPrice());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        amountText.setText(sellingPrice + "元");
        this.buyMethodType = buyMethodType;
        Log.debug(logTag, "JSPurchase(CreditCardPayment) buyMethodType = " + buyMethodType);
        resetForm();
    }

    /**
     * Empties the target container and the container currently holding this view, then adds this
     * view and focuses confirm. Both containers lose all their children, not just this view.
     * addView throws if the child already has a parent, so the old parent has to be cleared first.
     */
    public void setParentView(ViewGroup parent) {
        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeAllViews();
        }
        parent.addView(this);
        // Confirm gets focus after attaching, which overrides the card-group focus set earlier by
        // resetForm.
        confirmButton.requestFocus();
    }

    /**
     * Card brand chosen with the two card-type images. Confirm sends the constant's spelled name.
     */
    public static enum CardType {
        VISA,
        MASTER;

        private CardType() {
        }
    }

    /**
     * Billing mode. Confirm maps MONTHLY_DEDUCTION to R and SINGLE_PURCHASE to O.
     */
    public static enum DeductionType {
        MONTHLY_DEDUCTION,
        SINGLE_PURCHASE;

        private DeductionType() {
        }
    }

    /**
     * Invoice choice. Confirm maps DONATE to Y and NOT_DONATE to N.
     */
    public static enum DonateOption {
        DONATE,
        NOT_DONATE;

        private DonateOption() {
        }
    }
}
