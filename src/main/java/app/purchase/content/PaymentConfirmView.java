/*
 * Shows a credit-card payment confirmation panel with modify-data and confirm buttons, and picks
 * its layout and colors by whether VersionChecker reports version 0. The host attaches the panel
 * with setParentView and fills it with showPackage or showAcgPackage from package data and a
 * CreditCardInformation. Keys come in through handleKeyEvent and touches through the two click
 * listeners. Both paths share selectedIndex for the highlight and the static purchasing flag,
 * which keeps the loading bar shown and keys blocked until it becomes true. Confirm sends the
 * purchase through the activity's purchase mode. Modify data or back asks the controller to show
 * the credit-card payment only.
 */
package app.purchase.content;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.purchase.data.DataClass;
import com.js.litv.purchase.data.DataWarehouse;
import com.js.litv.purchase.face.PurchaseActivity;
import version.VersionChecker;

public class PaymentConfirmView extends FrameLayout {
	/**
	 * Static and separate from the credits view's flag of the same name. This class only writes
	 * false, and the loading loop stops once other code sets it to true.
	 */
	public static boolean purchasing = false;
	
	private final String tag = "JSPurchase(PaymentConfirm)";
	
	private PurchaseActivity activity = null;
	private ProgramContentView controller = null;
	
	private View contentView = null;
	private TextView amountText = null;
	private TextView serviceNameText = null;
	private TextView programNameText = null;
	private TextView cardTypeText = null;
	private TextView cardNumberText = null;
	private TextView maturityText = null;
	private TextView checksumText = null;
	private TextView orderDateText = null;
	private TextView buyMethodText = null;
	private TextView promoteMessageText = null;
	private TextView originalPriceText = null;
	
	/**
	 * Labels for the optional original-price and promotion rows. showAcgPackage hides or shows
	 * each one together with its value.
	 */
	private TextView promoteLabel = null;
	private TextView originalPriceLabel = null;
	
	private Button modifyDataButton = null;
	private Button confirmButton = null;
	private ProgressBar loadingBar = null;
	
	/**
	 * Not initialized, so it is 0 until setParentView sets it to 1. Values other than 0 and 1 make
	 * both style methods do nothing.
	 */
	private int selectedIndex; // 0 --- modify data, 1 --- payment confirm
	
	private int selectedBackground = 0;
	private int focusedBackground = 0;
	private int unfocusedBackground = 0;
	private int focusedTextColor = 0;
	private int selectedTextColor = 0;
	private int unfocusedTextColor = 0;
	
	public PaymentConfirmView(PurchaseActivity context, ProgramContentView controller) {
		super(context);
		
		this.activity = context;
		
		this.controller = controller;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflateLayout(inflater);
		
		bindViews();
	}
	
	/**
	 * The layout is inflated into this view as its root, so contentView is this view. Colors and
	 * backgrounds are read from PurchaseResources once, under the same version check.
	 */
	private void inflateLayout(LayoutInflater inflater) {
		if(VersionChecker.getVersion(getContext())==0) {
			contentView = inflater.inflate(R.layout.pcs_program_content_payment_confirm, this);
		}
		else {
			VersionChecker.getVersion(getContext());
			contentView = inflater.inflate(R.layout.pcs_program_content_payment_confirm_v2, this);
		}
		
		focusedTextColor = PurchaseResources.getFocusedTextColor(getContext());
		selectedTextColor = PurchaseResources.getSelectedTextColor(getContext());
		unfocusedTextColor = PurchaseResources.getUnfocusedTextColor(getContext());
		
		focusedBackground = PurchaseResources.getTabFocusedBackground(getContext());
		selectedBackground = PurchaseResources.getMenuSelectedBackground(getContext());
		unfocusedBackground = PurchaseResources.getTabOnPanelUnfocusedBackground(getContext());
	}
	
	/**
	 * Must run after inflateLayout. Each id has to exist in both layout variants, or the later
	 * setText and setVisibility calls on the missing view fail.
	 */
	private void bindViews() {
		amountText = (TextView) contentView.findViewById(R.id.payment_confirm_cunsumption_amount);
		serviceNameText = (TextView) contentView.findViewById(R.id.payment_confirm_service_name);
		programNameText = (TextView) contentView.findViewById(R.id.payment_confirm_program_name);
		cardTypeText = (TextView) contentView.findViewById(R.id.payment_confirm_card_type);
		cardNumberText = (TextView) contentView.findViewById(R.id.payment_confirm_card_number);
		maturityText = (TextView) contentView.findViewById(R.id.payment_confirm_maturity);
		checksumText = (TextView) contentView.findViewById(R.id.payment_confirm_checksum);
		orderDateText = (TextView) contentView.findViewById(R.id.payment_confirm_order_date);
		buyMethodText = (TextView) contentView.findViewById(R.id.payment_confirm_buy_method);
		
		originalPriceText = (TextView) contentView.findViewById(R.id.payment_confirm_original_price);
		promoteMessageText = (TextView) contentView.findViewById(R.id.payment_confirm_promote_message);
		
		originalPriceLabel = (TextView) contentView.findViewById(R.id.label_original_price);
		promoteLabel = (TextView) contentView.findViewById(R.id.label_promote_message);
		
		modifyDataButton = (Button) contentView.findViewById(R.id.payment_confirm_modify_data);
		confirmButton = (Button) contentView.findViewById(R.id.payment_confirm_payment_confirm);
		loadingBar = (ProgressBar) contentView.findViewById(R.id.payment_confirm_pb_loading);
		
		modifyDataButton.setOnClickListener(modifyDataListener);
		confirmButton.setOnClickListener(confirmListener);
		
	}
	
	/**
	 * Returns to card entry through the controller; this panel is not detached here.
	 */
	private void requestBack() {
		controller.showCreditCardPaymentOnly();
	}
	
	/**
	 * Restyles only the button matching selectedIndex. Callers unstyle the old one before changing
	 * the index.
	 */
	private void applyFocusedStyle() {
		switch(selectedIndex) {
		case 0: // modify data
			modifyDataButton.setBackgroundResource(focusedBackground); 
			modifyDataButton.setTextColor(focusedTextColor);
			break;
		case 1: // payment confirm
			confirmButton.setBackgroundResource(focusedBackground); 
			confirmButton.setTextColor(focusedTextColor);
			break;
		default: 
			return;
		}
	}
	
	private void applyUnfocusedStyle() {
		switch(selectedIndex) {
		case 0: // modify data
			modifyDataButton.setBackgroundResource(unfocusedBackground);
			modifyDataButton.setTextColor(unfocusedTextColor);
			break;
		case 1: // payment confirm
			confirmButton.setBackgroundResource(unfocusedBackground);
			confirmButton.setTextColor(unfocusedTextColor);
			break;
		default: 
			return;
		}
	}
	
	/**
	 * While purchasing is false, the task shows the bar and re-posts itself every 100 ms on the
	 * activity handler. The first run after the flag turns true hides the bar and stops.
	 */
	private void showLoadingBlink() {
		final Runnable blinkTask = new Runnable() {
			@Override
			public void run() {
				if(purchasing) {
					loadingBar.setVisibility(View.INVISIBLE);
				} 
				else if(!purchasing) {
					loadingBar.setVisibility(View.VISIBLE);
					activity.handler.postDelayed(this, 100);
				}
			}
		};
		activity.handler.post(blinkTask);
	}
	
	/**
	 * Every event is reported as consumed. While the loading bar is visible, all key-downs are
	 * ignored. Left and right move between 0 and 1 and stop at the ends, and back or B leaves the
	 * panel the same way modify data does.
	 */
	public boolean handleKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if(event.getAction()==KeyEvent.ACTION_DOWN) {
			if(loadingBar.getVisibility()==View.VISIBLE){
				return true;
			}
			
			if(keyCode==KeyEvent.KEYCODE_ENTER || keyCode==KeyEvent.KEYCODE_DPAD_CENTER || keyCode==KeyEvent.KEYCODE_BUTTON_A) {
				switch(selectedIndex) {
				case 0: // modify data
					requestBack();
					break;
				// The flag is cleared before the loop starts, so the first run shows the bar; only
				// then is the purchase sent.
				case 1: // payment confirm
					purchasing = false;
					showLoadingBlink();
					activity.purchaseMode.sendPurchase();
					break;
				default: break;
				}
			} 
			else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
				if(selectedIndex<=0) {
					return true;
				}
				applyUnfocusedStyle();
				selectedIndex -= 1;
				applyFocusedStyle();
			} 
			else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) {
				if(selectedIndex>=1) {
					return true;
				}
				applyUnfocusedStyle();
				selectedIndex += 1;
				applyFocusedStyle();
			} 
			else if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_BUTTON_B) {
				requestBack();
			}
		}
		return true;
	}
	
	/**
	 * A click on an unselected button only moves the highlight to it. Clicking modify data while
	 * it is selected asks to go back, and the highlight is still reapplied to index 0.
	 */
	private final OnClickListener modifyDataListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(selectedIndex==0) {
				requestBack();
			}
			
			applyUnfocusedStyle();
			selectedIndex = 0;
			applyFocusedStyle();
		}
	};
	
	/**
	 * Clicking confirm while it is already selected starts the loop and sends the purchase.
	 * Otherwise the click only moves the highlight to confirm.
	 */
	private final OnClickListener confirmListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(selectedIndex==1) {
				purchasing = false;
				showLoadingBlink();
				activity.purchaseMode.sendPurchase();
			}
			
			applyUnfocusedStyle();
			selectedIndex = 1;
			applyFocusedStyle();
		}
	};
	
	/**
	 * Fills the panel for a package from the group currently selected in DataWarehouse; the
	 * group's title becomes the service name. With a promotion status of "N" in any case, the
	 * promotion message is shown and the amount is the selling price minus the promotion amount.
	 * Any other status shows the selling price as it is. Card number, expiry, purchase method and
	 * gift flag are formatted as in showPackage.
	 */
	public void showAcgPackage(DataClass.AcgPackageInfo acgPackageInfo, DataClass.CreditCardInformation creditCardInformation){
		DataClass.AcgGroupPackageInfo package_group_info =DataWarehouse.getInstnce().getSelectedAcgGroupPackageInfo();
		
		int sellingPrice;
		// A selling price that does not parse as an integer counts as 0 for the subtraction below,
		// while the raw string is still used in the price texts. For example, a promotion amount
		// of 50 would then give an amount of -50.
		try {
			sellingPrice = Integer.parseInt(acgPackageInfo.getSelling_price());
		} catch (Exception e) {
			sellingPrice = 0;
			e.printStackTrace();
		}
		serviceNameText.setText(package_group_info.getTitle());
		programNameText.setText(acgPackageInfo.getName());
		
		cardTypeText.setText(creditCardInformation.getCardType());
		checksumText.setText(creditCardInformation.getCvc2());
		
		// All four optional views start hidden on every call, so a view reused for another package
		// does not keep the previous promotion rows.
		originalPriceText.setVisibility(View.GONE);
		promoteMessageText.setVisibility(View.GONE);
		
		originalPriceLabel.setVisibility(View.GONE);
		promoteLabel.setVisibility(View.GONE);
		if(creditCardInformation.getPromoteStatus().equalsIgnoreCase("N")){ // 有優惠
			promoteMessageText.setText(creditCardInformation.getPromoteMessage());
			originalPriceText.setText(acgPackageInfo.getSelling_price()+"元");
			
			// Example: a selling price of "300" with a promotion amount of 50 gives an amount of
			// "250元", and the original price row reads "300元".
			String promotedPrice = Integer.toString(sellingPrice-creditCardInformation.getPromoteAmount());
			amountText.setText(promotedPrice+"元");
			promoteMessageText.setVisibility(View.VISIBLE);
			promoteLabel.setVisibility(View.VISIBLE);
			// With a zero promotion amount the original price would equal the amount, so its row
			// stays hidden and only the message row shows.
			if(creditCardInformation.getPromoteAmount() != 0){
				originalPriceText.setVisibility(View.VISIBLE);
				originalPriceLabel.setVisibility(View.VISIBLE);
			}
		}
		else{ // 無優惠
			amountText.setText(acgPackageInfo.getSelling_price()+"元");
		}
		
		// The card number needs at least 16 characters or substring throws, and any characters
		// past the sixteenth are dropped. For example, "1234567812345678" becomes
		// "1234-5678-1234-5678".
		String card_number = creditCardInformation.getCardNumber().substring(0, 4)+"-"
				+creditCardInformation.getCardNumber().substring(4, 8)+"-"
				+creditCardInformation.getCardNumber().substring(8, 12)+"-"
				+creditCardInformation.getCardNumber().substring(12, 16);
		cardNumberText.setText(card_number);
		
		// The expiry needs at least six characters. The first four are taken as the year and the
		// next two as the month, and the month is shown first.
		String maturity_year = creditCardInformation.getCardExpiry().substring(0,4);
		String maturity_month = creditCardInformation.getCardExpiry().substring(4,6);
		maturityText.setText(maturity_month+"月　"+maturity_year+"年");
		
		// Only "R" and "O" set the method text. Any other value leaves whatever the text view held
		// before.
		if(creditCardInformation.getRecurrent().equals("R")){
			buyMethodText.setText("自動扣款");
		}
		else if(creditCardInformation.getRecurrent().equals("O")){
			buyMethodText.setText("單次購買");
		}
		
		// The gift flag is written into orderDateText. Values other than "Y" and "N" leave that
		// text unchanged.
		if(creditCardInformation.getInfoviceGiftFlg().equals("Y")){
			orderDateText.setText("捐贈");
		}
		else if(creditCardInformation.getInfoviceGiftFlg().equals("N")){
			orderDateText.setText("不捐贈");
		}
		
		int promote_amount = creditCardInformation.getPromoteAmount();
	}
	
	/**
	 * Fills the panel for a regular package: the price with the 元 suffix, the catalog description
	 * as the service name and the package name as the program. There is no promotion handling
	 * here, so the optional rows keep whatever visibility they had before.
	 */
	public void showPackage(DataClass.PackageInfo packageInfo, DataClass.CreditCardInformation creditCardInformation) {
		amountText.setText(packageInfo.getPrice() + "元");
		serviceNameText.setText(packageInfo.getCatalogDescription());
		programNameText.setText(packageInfo.getPackageName());
		
		cardTypeText.setText(creditCardInformation.getCardType());
		checksumText.setText(creditCardInformation.getCvc2());
		
		//xxxx-xxxx-xxxx-xxxx
		String card_number = creditCardInformation.getCardNumber().substring(0, 4)+"-"
				+creditCardInformation.getCardNumber().substring(4, 8)+"-"
				+creditCardInformation.getCardNumber().substring(8, 12)+"-"
				+creditCardInformation.getCardNumber().substring(12, 16);
		cardNumberText.setText(card_number);
		
		// Same split as in showAcgPackage: the first four characters are the year and the next two
		// the month.
		String maturity_year = creditCardInformation.getCardExpiry().substring(0,4);
		String maturity_month = creditCardInformation.getCardExpiry().substring(4,6);
		maturityText.setText(maturity_month+"月　"+maturity_year+"年");
		if(creditCardInformation.getRecurrent().equals("R")){
			buyMethodText.setText("自動扣款");
		}
		else if(creditCardInformation.getRecurrent().equals("O")){
			buyMethodText.setText("單次購買");
		}
		//infovice_gift_flg
		//Y:捐贈
		//N:不捐贈
		if(creditCardInformation.getInfoviceGiftFlg().equals("Y")){
			orderDateText.setText("捐贈");
		}
		else if(creditCardInformation.getInfoviceGiftFlg().equals("N")){
			orderDateText.setText("不捐贈");
		}
	}
	
	/**
	 * Resets the highlight to confirm, unstyling the old button first. It then removes all
	 * children of the target and of any current parent, adds this view and focuses confirm.
	 */
	public void setParentView(ViewGroup parentView) {
		applyUnfocusedStyle();
		selectedIndex = 1;
		applyFocusedStyle();
		if(parentView.getChildCount()>0) {
			parentView.removeAllViews();
		}
		if(this.getParent()!=null) {
			((ViewGroup)this.getParent()).removeAllViews();
		}
		
		parentView.addView(this);
		confirmButton.requestFocus();
	}
	
}
