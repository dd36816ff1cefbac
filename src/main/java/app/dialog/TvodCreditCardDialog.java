/*
 * Builds a credit-card entry dialog. The constructor inflates the layout, wires four card-number
 * segments, month, year and check-code fields and two invoice-choice images, then clears them with
 * resetForm. On confirm, validateInputs checks that every field has content. The field texts are
 * then joined and padded into a DataClass.CreditCardInformation stored in creditCardInfo, the
 * caller's confirmListener runs, and the dialog closes. populateFromCardInfo fills the fields back
 * from a stored record, and buildPurchaseJson turns a record plus ids into a request object. The
 * record is assigned before confirmListener runs, so the listener can already read it through
 * getCreditCardInfo.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.purchase.data.DataClass;
import com.js.litv.purchase.data.PurchaseHandler;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.ParentalEditText;
import com.normedex.lib.view.ToastHelper;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.AppDialog;
import app.config.BuildInfo;
import app.purchase.content.PurchaseResources;

public class TvodCreditCardDialog extends AppDialog {
	private final static String TAG = "TvodCreditCardDialog";
	private View contentView = null;
	private Field reflectField = null;

	private TextView consumptionAmountText = null;

	/**
	 * The four card-number segments, resolved in initView from ids ending in 0 to 3; their index
	 * order is the order in which the confirm handler joins the number.
	 */
	private final ParentalEditText[] cardNumberFields = new ParentalEditText[4];
	private ParentalEditText effectiveMonthField = null;
	private ParentalEditText effectiveYearField = null;
	private ParentalEditText checksumField = null;

	/**
	 * Index 0 is the donate choice and index 1 the not-donate choice; the click listener,
	 * resetForm and populateFromCardInfo all rely on this order.
	 */
	private final ImageView[] invoiceFormImages = new ImageView[2];

	private Button negLeftButton = null;
	private Button posRightButton = null;

	/**
	 * Within this class it is only ever set to SINGLE_PURCHASE, here and in resetForm, so the
	 * confirm handler sends "O" as the recurrent flag.
	 */
	private PurchaseType purchaseType = PurchaseType.SINGLE_PURCHASE;
	private DonateOption donateOption = DonateOption.DONATE;

	private int primaryColor = 0;
	private int secondaryColor = 0;
	/**
	 * Checkbox drawable ids for the invoice images, fetched in initView before resetForm first
	 * applies them.
	 */
	private int unselectedIconRes = 0;
	private int selectedIconRes = 0;

	/**
	 * Caller callback, run by the confirm handler after creditCardInfo is built and before
	 * dismiss; when null, confirm only stores the record and closes.
	 */
	private View.OnClickListener confirmListener = null;

	/**
	 * Last record built by confirm or passed to populateFromCardInfo; null until one of those
	 * happens.
	 */
	private DataClass.CreditCardInformation creditCardInfo = null;

	private enum PurchaseType {
		MONTHLY_DEDUCTION,//定期定額
		SINGLE_PURCHASE//單次購買
	}

	private enum DonateOption {
		DONATE, NOT_DONATE
	}

	public TvodCreditCardDialog(Context context) {
		super(context);

		initView(context);
	}

	private final View.OnFocusChangeListener cardNumberFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};

	private final View.OnFocusChangeListener expiryFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};

	private final View.OnFocusChangeListener checksumFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Radio-style selection: the tapped image gets the selected icon and sets donateOption from
	 * its index, and every other image gets the unselected icon. A click from a view that is
	 * neither image marks both unselected and leaves donateOption unchanged.
	 */
	private final View.OnClickListener invoiceFormClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int resId = -1;
			for (final ImageView image : invoiceFormImages) {
				if (v.equals(image)) {
					resId = selectedIconRes;

					if (image.equals(invoiceFormImages[0])) {
						donateOption = DonateOption.DONATE;
					} else if (image.equals(invoiceFormImages[1])) {
						donateOption = DonateOption.NOT_DONATE;
					}
				} else {
					resId = unselectedIconRes;
				}

				image.setImageResource(resId);
			}

		}
	};

	private final View.OnFocusChangeListener invoiceFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View arg0, boolean focused) {
		}
	};

	/**
	 * Turns the release of a touch into a click, shared by the buttons and invoice images;
	 * returning false leaves the event unconsumed so the view still runs its own touch handling.
	 */
	private final View.OnTouchListener invoiceTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP://滑鼠/触摸板的敲一下
					v.performClick();
					break;
				default:
					break;
			}
			return false;
		}
	};

	private final View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * On failure the toast is shown and the dialog stays open, with focus already moved by
	 * validateInputs to the first field that failed.
	 */
	private final View.OnClickListener confirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (validateInputs()) {

				// Moves focus back to the first card segment before the dialog closes.
				focusFirstCardField();

				String cardNum = "";
				String strCardType = "";
				String strCardExpiry = "";
				String strRecurrent = "";
				String infoviceGiftFlg = "";

				// Joins the four segments in index order; only segment 0 decides the card type,
				// which stays empty when it starts with neither checked digit.
				for (int i = 0; i < cardNumberFields.length; i++) {
					if (i == 0) {
						if (cardNumberFields[0] != null) {
							Editable editableNum = cardNumberFields[0].getText();
							if (editableNum != null) {
								String strNum = editableNum.toString();
								// The leading digit tells the card network
								if (strNum.startsWith("4")) {
									strCardType = "VISA";
								} else if (strNum.startsWith("5")) {
									strCardType = "MASTER";
								}
							}
						}
					}
					Log.debug(TAG, TAG + " cardNumber[" + i + "] length : " + cardNumberFields[i].getText().toString().length());
					cardNum += cardNumberFields[i].getText().toString();
				}

				Log.debug(TAG, TAG + " strCardNum length : " + cardNum.length());

				// Expiry is built as "20" + two-digit year + two-digit month, e.g. year "7" and
				// month "3" give "20" + "07" + "03" = "200703", the yyyyMM shape that
				// populateFromCardInfo parses.
				String strYear = effectiveYearField.getText().toString();
				strCardExpiry += ("20" + padWithZeros(2, strYear));

				String strMonth = effectiveMonthField.getText().toString();
				strCardExpiry += padWithZeros(2, strMonth);

				// The check code is left-padded to three digits, so "5" becomes "005".
				String strCVC2 = checksumField.getText().toString();
				String strVCV2 = "";

				strVCV2 += padWithZeros(3, strCVC2);

				// Recurrent flag is "R" for monthly deduction and "O" for a single purchase.
				if(purchaseType == PurchaseType.MONTHLY_DEDUCTION)
					strRecurrent = "R";
				else if(purchaseType == PurchaseType.SINGLE_PURCHASE)
					strRecurrent = "O";

				// Gift flag is "Y" when donating and "N" otherwise; populateFromCardInfo reads
				// back the same letters.
				if(donateOption == DonateOption.DONATE)
					infoviceGiftFlg = "Y";
				else if(donateOption == DonateOption.NOT_DONATE)
					infoviceGiftFlg = "N";

				creditCardInfo = createCreditCardInformation(strCardType, cardNum, strCardExpiry,
						strVCV2, strRecurrent, infoviceGiftFlg);

				if (confirmListener != null) {
					confirmListener.onClick(v);
				}

				dismiss();
			} else {

				ToastHelper.showToast(getContext(), "您有欄位尚未填寫，請檢查後再試", 3500);
			}
		}
	};

	private void focusFirstCardField() {
		cardNumberFields[0].requestFocus();
	}

	/**
	 * Tapping either label acts on its image, index 0 for donate and 1 for not donate, so the
	 * label text also selects the option. The handler runs for every touch event the label
	 * receives, not only the release, and returns false so the touch is not consumed.
	 */
	private void bindDonateTextListeners() {
		TextView donateText = (TextView) contentView.findViewById(R.id.pcs_tvod_credit_card_dialog_text_donate);
		donateText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				invoiceFormImages[0].requestFocus();
				invoiceFormImages[0].performClick();
				return false;
			}
		});

		TextView noDonateText = (TextView) contentView.findViewById(R.id.pcs_tvod_credit_card_dialog_text_no_donate);
		noDonateText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				invoiceFormImages[1].requestFocus();
				invoiceFormImages[1].performClick();
				return false;
			}
		});
	}

	private DataClass.CreditCardInformation createCreditCardInformation(String cardType, String strCardNum,
															  String strCardExpiry, String strVCV2, String strRecurrent, String infoviceGiftFlg) {
		return new DataClass.CreditCardInformation(cardType, strCardNum, strCardExpiry, strVCV2, strRecurrent, infoviceGiftFlg);
	}

	/**
	 * Checks fields in screen order, stops at the first failure and moves focus there. Card
	 * segments need more than three characters, which with the maximum length of 4 set in initView
	 * means exactly four; month, year and check code need at least one. Any exception, such as a
	 * field left null when initView could not find it, counts as invalid.
	 */
	private boolean validateInputs() {

		try {

			if (cardNumberFields[0].getText().toString().length() <= 3) {
				cardNumberFields[0].requestFocus();
				return false;
			}

			if (cardNumberFields[1].getText().toString().length() <= 3) {
				cardNumberFields[1].requestFocus();
				return false;
			}

			if (cardNumberFields[2].getText().toString().length() <= 3) {
				cardNumberFields[2].requestFocus();
				return false;
			}

			if (cardNumberFields[3].getText().toString().length() <= 3) {
				cardNumberFields[3].requestFocus();
				return false;
			}

			if (effectiveMonthField.getText().toString().length() <= 0) {
				effectiveMonthField.requestFocus();
				return false;
			}

			if (effectiveYearField.getText().toString().length() <= 0) {
				effectiveYearField.requestFocus();
				return false;
			}

			if (checksumField.getText().toString().length() <= 0) {
				checksumField.requestFocus();
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(TAG, TAG + " card number check exception : " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Prepends "0" recursively until the width is reached, e.g. width 3 and "42" give "042"; a
	 * string already as long or longer is returned unchanged.
	 */
	private String padWithZeros(int intPadWidth, String s) {
		if (s.length() < intPadWidth)
			s = padWithZeros(intPadWidth, "0" + s);

		return s;
	}

	private void initView(Context context) {
		// requestWindowFeature has to run before setContentView below; the soft keyboard is kept
		// hidden when the window opens.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pcs_tvod_credit_card_dialog, null);
		setContentView(contentView);

		// The window size is taken from dimension resources and applied after the content view is
		// set.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = (int) context.getResources().getDimension(R.dimen.pcs_tvod_credit_card_dialog_width);
		layoutParams.height = (int) context.getResources().getDimension(R.dimen.pcs_tvod_credit_card_dialog_min_height);
		getWindow().setAttributes(layoutParams);

		consumptionAmountText = (TextView) contentView.findViewById(R.id.pcs_tvod_credit_card_dialog_consumption_ammount);

		negLeftButton = (Button) contentView.findViewById(R.id.pcs_tvod_credit_card_dialog_neg_left_btn);
		posRightButton = (Button) contentView.findViewById(R.id.pcs_tvod_credit_card_dialog_pos_right_btn);

		negLeftButton.setFocusableInTouchMode(true);
		posRightButton.setFocusableInTouchMode(true);

		negLeftButton.setOnTouchListener(invoiceTouchListener);
		posRightButton.setOnTouchListener(invoiceTouchListener);

		negLeftButton.setOnFocusChangeListener(invoiceFocusListener);
		negLeftButton.setOnClickListener(cancelClickListener);
		posRightButton.setOnFocusChangeListener(invoiceFocusListener);
		posRightButton.setOnClickListener(confirmClickListener);

		// The circle and checkbox drawables come from PurchaseResources for the current context.
		primaryColor = PurchaseResources.getCircleSelectedDrawable(getContext());
		secondaryColor = PurchaseResources.getCircleUnselectedDrawable(getContext());
		unselectedIconRes = PurchaseResources.getCheckBoxNormalDrawable(getContext());
		selectedIconRes = PurchaseResources.getCheckBoxSelectedDrawable(getContext());

		try {
			// Segment ids are built by name and resolved with getIdentifier against the
			// application id, so the layout ids must follow the card_number_0 to card_number_3
			// pattern.
			for (int i = 0; i < cardNumberFields.length; i++) {
				String strCardNumberId = "pcs_tvod_credit_card_dialog_card_number_" + i;

				int resId = context.getResources().getIdentifier(strCardNumberId, "id", BuildInfo.getApplicationId());

				cardNumberFields[i] = (ParentalEditText) contentView.findViewById(resId);
				cardNumberFields[i].setOnFocusChangeListener(cardNumberFocusListener);
				cardNumberFields[i].setMaxLength(4);
				cardNumberFields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
				cardNumberFields[i].setParentalDialogTitle("請輸入信用卡４碼");
				cardNumberFields[i].setHint("輸入４碼");

				final int intFieldIndex = i;
				cardNumberFields[intFieldIndex].addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					// When a segment reaches four characters, focus moves to the view found by
					// focusSearch to its right, giving automatic advance; if no view is found,
					// focus stays put.
					@Override
					public void afterTextChanged(Editable s) {
						int len = s.length();

						Log.debug(TAG, TAG + " card number text change length : " + len);

						if (len == 4) {

							View next = cardNumberFields[intFieldIndex].focusSearch(View.FOCUS_RIGHT);
							if (next != null) {
								next.requestFocus();
							}
						}
					}
				});
				cardNumberFields[i].setFocusable(true);
			}

			// The month field advances focus to the right once it holds two characters, and the
			// year field below does the same.
			effectiveMonthField = (ParentalEditText) contentView.findViewById(R.id.pcs_tvod_credit_card_dialog_effective_month_0);
			effectiveMonthField.setOnFocusChangeListener(expiryFocusListener);
			effectiveMonthField.setMaxLength(2);
			effectiveMonthField.setMaxLines(1);
			effectiveMonthField.setInputType(InputType.TYPE_CLASS_NUMBER);
			effectiveMonthField.setHint("MM");
			effectiveMonthField.setParentalDialogTitle("請輸入月份");
			effectiveMonthField.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					int len = s.length();

					if (len == 2) {

						View next = effectiveMonthField.focusSearch(View.FOCUS_RIGHT);
						if (next != null) {
							next.requestFocus();
						}
					}

				}
			});
			effectiveMonthField.setFocusable(true);

			effectiveYearField = (ParentalEditText) contentView.findViewById(R.id.pcs_tvod_credit_card_dialog_effective_year_0);
			effectiveYearField.setOnFocusChangeListener(expiryFocusListener);
			effectiveYearField.setMaxLength(2);
			effectiveYearField.setMaxLines(1);
			effectiveYearField.setInputType(InputType.TYPE_CLASS_NUMBER);
			effectiveYearField.setHint("YY");
			effectiveYearField.setParentalDialogTitle("請輸入年份末兩碼");
			effectiveYearField.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					int len = s.length();

					if (len == 2) {

						View next = effectiveYearField.focusSearch(View.FOCUS_RIGHT);
						if (next != null) {
							next.requestFocus();
						}
					}
				}
			});
			effectiveYearField.setFocusable(true);

			// The check-code field advances focus once it holds three characters.
			checksumField = (ParentalEditText) contentView.findViewById(R.id.pcs_tvod_credit_card_dialog_checksum_0);
			checksumField.setOnFocusChangeListener(checksumFocusListener);
			checksumField.setMaxLength(3);
			checksumField.setMaxLines(1);
			checksumField.setHint(" ");
			checksumField.setInputType(InputType.TYPE_CLASS_NUMBER);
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

					if (len == 3) {
						View next = checksumField.focusSearch(View.FOCUS_RIGHT);
						if (next != null) {
							next.requestFocus();
						}
					}
				}
			});
			checksumField.setFocusable(true);

			// Invoice images are resolved by name the same way and share the click, focus and
			// touch listeners.
			for (int i = 0; i < invoiceFormImages.length; i++) {
				String strInvoiceFormImageId = "pcs_tvod_credit_card_dialog_invoice_form_" + i;

				int resId = context.getResources().getIdentifier(strInvoiceFormImageId, "id",
						BuildInfo.getApplicationId());

				invoiceFormImages[i] = (ImageView) contentView.findViewById(resId);
				invoiceFormImages[i].setOnClickListener(invoiceFormClickListener);
				invoiceFormImages[i].setOnFocusChangeListener(invoiceFocusListener);
				invoiceFormImages[i].setOnTouchListener(invoiceTouchListener);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both calls need the images and fields resolved above.
		bindDonateTextListeners();

		resetForm();
	}

	/**
	 * Restores the defaults: donate selected, single purchase, the donate image showing the
	 * selected icon, and all text cleared; the card segments are also reset through
	 * ParentalEditText.reset.
	 */
	private void resetForm() {

		donateOption = DonateOption.DONATE;
		purchaseType = PurchaseType.SINGLE_PURCHASE;

		invoiceFormImages[0].setImageResource(selectedIconRes);
		invoiceFormImages[1].setImageResource(unselectedIconRes);
		for (int i = 0; i < cardNumberFields.length; i++) {
			cardNumberFields[i].setText("");
			cardNumberFields[i].reset();
		}

		effectiveMonthField.setText("");
		effectiveYearField.setText("");
		checksumField.setText("");
    }

	/**
	 * Set the consumption amount of this transaction
	 *
	 * @param amount the format string of the amount
	 */
	public void setConsumptionAmount(String amount) {
		consumptionAmountText.setText(amount);
	}

	/**
	 * Sets creditCardInfo directly, so getCreditCardInfo returns this record even without a
	 * confirm. Card digits are appended, so the segments should be empty beforehand, as they are
	 * after construction. cardInfo, its card number and its gift flag must be non-null.
	 */
	public void populateFromCardInfo(DataClass.CreditCardInformation cardInfo) {
		creditCardInfo = cardInfo;

		String strCardNum = cardInfo.getCardNumber();

		char[] arCardNum = strCardNum.toCharArray();
		int intCardLen = arCardNum.length;

		int intFieldIndex = 0;

		// Spread the card number over the four-digit fields
		for (int i = 0; i < intCardLen; i++) {

			// Every fourth character starts the next segment: characters 0 to 3 go to field 0, 4
			// to 7 to field 1, and so on; characters past the sixteenth are dropped.
			if (i > 0 && ((i % 4) == 0)) {
				intFieldIndex++;
			}

			if (intFieldIndex < cardNumberFields.length) {
				cardNumberFields[intFieldIndex].append("" + arCardNum[i]);
			}
		}

		String strCardExpiry = cardInfo.getCardExpiry();

		// Expiry is stored as yyyyMM
		if (strCardExpiry != null && !strCardExpiry.equals("")) {
			// Only a six-character expiry is parsed, e.g. "202907" gives year "29" and month "07".
			// parseInt drops the leading zero, so the month shows "7". A non-numeric part leaves
			// that field untouched.
			if (strCardExpiry.length() == 6) {
				String strYear = strCardExpiry.substring(2, 4);
				String strMonth = strCardExpiry.substring(4, 6);

				try {
					effectiveYearField.setText("" + Integer.parseInt(strYear));
				} catch (Exception e) {
				}

				try {
					effectiveMonthField.setText("" + Integer.parseInt(strMonth));
				} catch (Exception e) {
				}
			}
		}

		String strCVC2 = cardInfo.getCvc2();

		if (strCVC2 != null && !strCVC2.equals("")) {
			checksumField.setText("" + strCVC2);
		}

		String infoviceGiftFlg = cardInfo.getInfoviceGiftFlg();

		// The flag is compared case-insensitively; any other value leaves donateOption and the
		// icons as they were.
		if(infoviceGiftFlg.equalsIgnoreCase("Y"))
		{
			donateOption = DonateOption.DONATE;
			invoiceFormImages[0].setImageResource(selectedIconRes);
			invoiceFormImages[1].setImageResource(unselectedIconRes);
		}
		else if(infoviceGiftFlg.equalsIgnoreCase("N"))
		{
			donateOption = DonateOption.NOT_DONATE;
			invoiceFormImages[0].setImageResource(unselectedIconRes);
			invoiceFormImages[1].setImageResource(selectedIconRes);
		}

		cardNumberFields[0].requestFocus();
	}

	public void setConfirmListener(View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	/**
	 * Get the result of this dialog along with the pre prepared json object
	 *
	 * @param itemId the selected sub item id
	 * @return the result in JSONObject format
	 */
	public JSONObject buildPurchaseJson(String packageId, String itemId, String clientId, String deviceId, DataClass.CreditCardInformation cardInfo) {
		String strPackageId = packageId;
		String strItemId = itemId;
		JSONObject resultObj = new JSONObject();
		JSONArray detailsArray = new JSONArray();
		JSONObject detailsObj = new JSONObject();

		try {
			detailsObj.put("package_id", strPackageId);
			detailsObj.put("item_id", strItemId);
			Log.debug(TAG, TAG + " package_id: " + strPackageId);
			Log.debug(TAG, TAG + " item_id: " + strItemId);
			detailsArray.put(detailsObj);

			resultObj.put("session_uid", PurchaseHandler.SessionUid.get());
			resultObj.put("client_id", clientId);
			resultObj.put("device_id", deviceId);
			resultObj.put("recurrent", cardInfo.getRecurrent());
			resultObj.put("infovice_gift_flg", cardInfo.getInfoviceGiftFlg());
			resultObj.put("pay_type", "credit");
			resultObj.put("card_type", cardInfo.getCardType());
			resultObj.put("card_number", cardInfo.getCardNumber());
			resultObj.put("card_expiry", cardInfo.getCardExpiry());
			resultObj.put("cvc2", cardInfo.getCvc2());

			resultObj.put("details", detailsArray);
		} catch (JSONException e) {

			e.printStackTrace();
			return null;
		}

		return resultObj;
	}

	public DataClass.CreditCardInformation getCreditCardInfo() {
		return creditCardInfo;
	}
}
