/*
 * Shows a card payment form as a dialog with four card-number groups, a two-digit expiry month and
 * year, a three-digit check code, two options of which one is selected at a time, and confirm and
 * cancel buttons. Callers set the title, subtitle, button texts and callbacks before the dialog is
 * shown, because onCreate copies those fields into the views through bindViews. Certain key
 * presses on the options or the confirm button run validateInputs, which writes or clears an error
 * message and moves focus. A click on either button passes the joined card number, expiry, check
 * code and option state to its callback, then dismisses the dialog.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normedex.lib.utils.Log;

import dialog.AppDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class CardPurchaseDialog extends AppDialog {
    private PurchaseCallback cancelCallback;
    private PurchaseCallback confirmCallback;
    private final Context context;
    /**
     * Title, subtitle and both button texts are only copied into views by bindViews, so changing
     * them after onCreate does not change what is shown.
     */
    private String title = "";
    private String subtitle = "";
    private int screenWidth;
    private int screenHeight;
    private String cancelText = "";
    private String confirmText = "";
    /**
     * Picks the view that bindViews focuses last: 0 the cancel button, 1 the confirm button, and
     * any other value, including this default -1, the first card-number group.
     */
    private int focusTarget = -1;
    /**
     * Passed unchanged to every entry field in bindViews, so setInputType takes effect only if it
     * is called before the dialog is shown.
     */
    private int inputType = 2;
    private String extraText = "";
    private float density = 1.0f;
    private boolean isLargeScreen = false;
    private TextView titleView = null;
    private TextView subtitleView = null;
    private final LinearLayout buttonBar = null;
    private ParentalEditText cardPart1 = null;
    private ParentalEditText cardPart2 = null;
    private ParentalEditText cardPart3 = null;
    private ParentalEditText cardPart4 = null;
    private ParentalEditText expiryMonthField = null;
    private ParentalEditText expiryYearField = null;
    private ParentalEditText cvvField = null;
    private LitvRadioButton option1 = null;
    private LitvRadioButton option2 = null;
    /**
     * Lets clearRadioButtons deselect both options together; rebuilt with the same two options on
     * each bindViews run.
     */
    private ArrayList radioButtons = null;
    private TextView errorView = null;
    private LitvButton confirmButton = null;
    private LitvButton cancelButton = null;
    /**
     * Overwritten on every getCardNumber call and holds the last joined number.
     */
    private String cardNumber = "";

    public void setInputType(int type) {
        inputType = type;
    }

    /**
     * Returns FALSE when the options are not bound yet; otherwise returns TRUE exactly when the
     * first option is not selected. bindViews selects the first option, so an untouched form
     * reports FALSE, and choosing the second option reports TRUE.
     */
    private Boolean isFirstOptionUnselected() {
        return (option1 == null || option2 == null) ? Boolean.FALSE : Boolean.valueOf(!option1.isSelected());
    }

    private String getExpiryMonth() {
        return expiryMonthField != null ? expiryMonthField.getText().toString() : "";
    }

    private String getExpiryYear() {
        return expiryYearField != null ? expiryYearField.getText().toString() : "";
    }

    /**
     * Joins the four groups in order: 1234, 5678, 9012 and 3456 give the 16-character
     * 1234567890123456 that validateInputs expects. It reads the views directly, so bindViews must
     * have run first.
     */
    private String getCardNumber() {
        cardNumber = cardPart1.getText().toString();
        cardNumber += cardPart2.getText().toString();
        cardNumber += cardPart3.getText().toString();
        cardNumber += cardPart4.getText().toString();
        return cardNumber;
    }

    private String getCvv() {
        return cvvField != null ? cvvField.getText().toString() : "";
    }

    public void setConfirmAction(String text, PurchaseCallback callback) {
        confirmText = text;
        confirmCallback = callback;
    }

    public void setCardTitle(String text) {
        title = text;
    }

    public void setCardSubtitle(String text) {
        subtitle = text;
    }

    public void setCancelAction(String text, PurchaseCallback callback) {
        cancelText = text;
        cancelCallback = callback;
    }

    public CardPurchaseDialog(Context context) {
        super(context, ToastStyleIds.styleId);
        this.context = context;
    }

    private void clearRadioButtons() {
        if (radioButtons != null) {
            Iterator it = radioButtons.iterator();
            while (it.hasNext()) {
                ((LitvRadioButton) it.next()).setSelected(false);
            }
        }
    }

    private final View.OnClickListener radioClickListener = new View.OnClickListener() {
        // Gives single selection: both options are deselected, then the clicked one is selected.
        public void onClick(View view) {
            if (view != null) {
                clearRadioButtons();
                view.setSelected(true);
            }
        }
    };

    private final View.OnKeyListener buttonKeyListener = new View.OnKeyListener() {
        // Acts only on key-down. Down on either option validates the form, and so do down or right
        // on the confirm button, and each of these keys is consumed. Every other key and view
        // returns false, so normal focus movement goes ahead. For example, right on the second
        // option falls through to the confirm check, fails it and is not consumed.
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            Log.e("LitvCardPurchaseDialog", "keyCode: " + keyCode);
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return false;
                }
            } else if (view == option2 || view == option1) {
                validateInputs();
                return true;
            }
            if (view != confirmButton) {
                return false;
            }
            validateInputs();
            return true;
        }
    };

    private final View.OnKeyListener editKeyListener = new View.OnKeyListener() {
        // On key-down of the up key, focus returns to the entry field that last gained focus
        // through editFocusListener, or to the second card group if none has, and the key is
        // consumed.
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                (focusedEdit != null ? focusedEdit : cardPart2).requestFocus();
                return true;
            }
            return false;
        }
    };

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // Confirm and cancel share this listener and are told apart by view id. Both dismiss the
        // dialog after their callback, and also when that callback is null. A view with neither id
        // returns without dismissing.
        public void onClick(View view) {
            PurchaseCallback callback;
            if (view.getId() == confirmButton.getId()) {
                if (confirmCallback != null) {
                    callback = confirmCallback;
                    callback.onPurchase(view, getCardNumber(), getExpiryMonth(), getExpiryYear(), getCvv(), isFirstOptionUnselected());
                }
            } else {
                if (view.getId() != cancelButton.getId()) {
                    return;
                }
                if (cancelCallback != null) {
                    // Cancel clears any validation message before it hands over the entered
                    // values.
                    errorView.setText("");
                    callback = cancelCallback;
                    callback.onPurchase(view, getCardNumber(), getExpiryMonth(), getExpiryYear(), getCvv(), isFirstOptionUnselected());
                }
            }
            dismiss();
        }
    };

    private void noOp() {
    }

    // Requires a 16-digit card number, two-digit month and year, and a 3-digit check code
    private Boolean validateInputs() {
        if (getCardNumber().length() != 16 || getExpiryMonth().length() != 2 || getExpiryYear().length() != 2 || getCvv().length() != 3) {
            // If any field is short, the whole form fails: the message is written, focus moves to
            // the confirm button, and the call returns FALSE. The key handlers ignore this result.
            errorView.setText("請填寫完整信用卡資訊");
            confirmButton.requestFocus();
            return Boolean.FALSE;
        }
        // On success the message is cleared and focus moves to the cancel button.
        errorView.setText("");
        cancelButton.requestFocus();
        return Boolean.TRUE;
    }

    private final View.OnFocusChangeListener editFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean focused) {
            if (focused) {
                focusedEdit = view;
            }
        }
    };

    /**
     * The entry field that last gained focus; it stays null until one does, and then up-key
     * handling falls back to the second card group.
     */
    private View focusedEdit = null;

    /**
     * Must run after setContentView, because it looks up every view in the inflated layout. It
     * also rebuilds the option list and selects the first option, so the form starts in a known
     * state.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(ResourceIds.cardPurchaseTitle);
        titleView.setText(title);
        subtitleView = (TextView) findViewById(ResourceIds.cardPurchaseSubtitle);
        subtitleView.setText(subtitle);
        cardPart1 = (ParentalEditText) findViewById(ResourceIds.cardNumberPart1);
        // Each card group takes four characters, which gives the 16 that validateInputs requires.
        cardPart1.setMaxLength(4);
        cardPart1.setInputType(inputType);
        cardPart1.setParentalDialogTitle("請輸入卡號");
        cardPart1.setHint("輸入４碼");
        cardPart1.setFocusable(true);
        cardPart2 = (ParentalEditText) findViewById(ResourceIds.cardNumberPart2);
        cardPart2.setMaxLength(4);
        cardPart2.setInputType(inputType);
        cardPart2.setParentalDialogTitle("請輸入卡號");
        cardPart2.setHint("輸入４碼");
        cardPart2.setFocusable(true);
        cardPart3 = (ParentalEditText) findViewById(ResourceIds.cardNumberPart3);
        cardPart3.setMaxLength(4);
        cardPart3.setInputType(inputType);
        cardPart3.setParentalDialogTitle("請輸入卡號");
        cardPart3.setHint("輸入４碼");
        cardPart3.setFocusable(true);
        cardPart4 = (ParentalEditText) findViewById(ResourceIds.cardNumberPart4);
        cardPart4.setMaxLength(4);
        cardPart4.setInputType(inputType);
        cardPart4.setParentalDialogTitle("請輸入卡號");
        cardPart4.setHint("輸入４碼");
        cardPart4.setFocusable(true);
        expiryMonthField = (ParentalEditText) findViewById(ResourceIds.expiryMonthInput);
        expiryMonthField.setMaxLength(2);
        expiryMonthField.setInputType(inputType);
        expiryMonthField.setParentalDialogTitle("請輸入有效月份");
        expiryMonthField.setHint("ＭＭ");
        expiryMonthField.setFocusable(true);
        expiryYearField = (ParentalEditText) findViewById(ResourceIds.expiryYearInput);
        expiryYearField.setMaxLength(2);
        expiryYearField.setInputType(inputType);
        expiryYearField.setParentalDialogTitle("請輸入有效西元年");
        expiryYearField.setHint("ＹＹ");
        expiryYearField.setFocusable(true);
        cvvField = (ParentalEditText) findViewById(ResourceIds.cvvInput);
        cvvField.setMaxLength(3);
        cvvField.setInputType(inputType);
        cvvField.setParentalDialogTitle("請輸入檢查碼");
        cvvField.setHint("");
        cvvField.setFocusable(true);
        option1 = (LitvRadioButton) findViewById(ResourceIds.firstOptionRadio);
        option1.setOnClickListener(radioClickListener);
        option1.setOnKeyListener(buttonKeyListener);
        option1.setSelected(true);
        option2 = (LitvRadioButton) findViewById(ResourceIds.secondOptionRadio);
        option2.setOnClickListener(radioClickListener);
        option2.setOnKeyListener(buttonKeyListener);
        if (radioButtons != null) {
            radioButtons.clear();
            radioButtons = null;
        }
        radioButtons = new ArrayList();
        radioButtons.add(option1);
        radioButtons.add(option2);
        // Chains the fields in entry order: the four card groups, month, year, check code, then
        // the first option.
        cardPart1.setNextFocusView(cardPart2);
        cardPart2.setNextFocusView(cardPart3);
        cardPart3.setNextFocusView(cardPart4);
        cardPart4.setNextFocusView(expiryMonthField);
        expiryMonthField.setNextFocusView(expiryYearField);
        expiryYearField.setNextFocusView(cvvField);
        cvvField.setNextFocusView(option1);
        errorView = (TextView) findViewById(ResourceIds.cardPurchaseError);
        confirmButton = (LitvButton) findViewById(ResourceIds.cardPurchaseConfirm);
        // Button text is 21sp on a 1920x1080 screen at density 2.0, 18sp when scaledDensity is
        // exactly 1.15, and 28sp otherwise. The cancel button below uses the same rule.
        if (isLargeScreen) {
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
        } else if (context.getResources().getDisplayMetrics().scaledDensity == 1.15f) {
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        } else {
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
        }
        confirmButton.setOnClickListener(buttonClickListener);
        confirmButton.setOnKeyListener(buttonKeyListener);
        confirmButton.setOnFocusChangeListener(buttonFocusListener);
        confirmButton.setText(confirmText);
        cancelButton = (LitvButton) findViewById(ResourceIds.cardPurchaseCancel);
        if (isLargeScreen) {
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
        } else if (context.getResources().getDisplayMetrics().scaledDensity == 1.15f) {
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        } else {
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
        }
        cancelButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnKeyListener(buttonKeyListener);
        cancelButton.setOnFocusChangeListener(buttonFocusListener);
        cancelButton.setText(cancelText);
        setHoverFocus(confirmButton);
        setHoverFocus(cancelButton);
        if (focusTarget == 0) {
            cancelButton.requestFocus();
        } else if (focusTarget == 1) {
            confirmButton.requestFocus();
        } else {
            cardPart1.requestFocus();
        }
    }

    /**
     * Hovering a pointer over the button moves focus to it, and the hover event is consumed.
     */
    private void setHoverFocus(View button) {
        button.setOnHoverListener(new View.OnHoverListener() {
            public boolean onHover(View view, MotionEvent event) {
                view.requestFocus();
                return true;
            }
        });
    }

    private final View.OnFocusChangeListener buttonFocusListener = new View.OnFocusChangeListener() {
        // Records the focused button, and on every focus change of either button redraws the
        // cancel button.
        public void onFocusChange(View button, boolean focused) {
            if (focused) {
                focusedButton = button;
            }
            cancelButton.invalidate();
        }
    };
    private View focusedButton = null;

    protected void onCreate(Bundle bundle) {
        // The order matters: the title feature is requested before content is set, the layout is
        // inflated before bindViews looks up views, and display metrics are read before bindViews
        // uses isLargeScreen for text sizes.
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(context, LayoutIds.cardPurchaseDialog, null));
        density = context.getResources().getDisplayMetrics().density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        isLargeScreen = density == 2.0f && screenWidth == 1920 && screenHeight == 1080;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        // Width and height are 60% and 82% of the screen, truncated, at offset 0,0. On 1920x1080
        // that gives 1152 by 885 pixels.
        attributes.width = (int) (screenWidth * 0.6d);
        attributes.height = (int) (screenHeight * 0.82d);
        bindViews();
        noOp();
        // No keyboard opens when the dialog appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Receives the pressed view and the form contents. The last argument is TRUE when the first
     * option is not selected, and FALSE otherwise or when the options are not bound.
     */
    public interface PurchaseCallback {
        void onPurchase(View view, String cardNumber, String expiryMonth, String expiryYear, String cvv, Boolean isFirstOptionUnselected);
    }
}
