/*
 * Shows a credits-payment confirmation panel with two buttons, modify data and confirm, and picks
 * its layout and colors by whether VersionChecker reports version 0. The host attaches the panel
 * with setParentView, fills it with showCredits and forwards keys to handleKeyEvent, while touches
 * arrive through the two click listeners. Keys and clicks share selectedIndex, which picks the
 * highlighted button, and the static purchasing flag, which keeps the loading bar shown until the
 * flag becomes true. Confirming sends the credits purchase through the activity. Modifying data or
 * going back asks the controller to show the program narrative only.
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
import com.js.litv.purchase.face.PurchaseActivity;
import version.VersionChecker;

public class PaymentConfirmCreditsView extends FrameLayout {
	/**
	 * Static, so it is shared by every instance. This class only ever sets it to false, and the
	 * loading loop stops on its first run after some other code sets it to true.
	 */
	public static boolean purchasing = false;
	
	private final String tag = "JSPurchase(PaymentConfirmCredits)";
	
	private PurchaseActivity activity = null;
	private ProgramContentView controller = null;
	
	private View contentView = null;
	/**
	 * Starts on confirm. It must stay 0 or 1, because the style methods index the buttons array
	 * with it.
	 */
	private int selectedIndex = 1; // 0 --- modify data, 1 --- payment confirm
	private TextView costText = null;
	private TextView creditsText = null;
	private TextView balanceText = null;
	private Button modifyDataButton = null;
	private Button confirmButton = null;
	/**
	 * A button's position in this array equals the selectedIndex value it stands for; bindViews
	 * fills it.
	 */
	private final Button[] buttons = new Button[2];
	private ProgressBar loadingBar = null;
	
	private int selectedBackground = 0;
	private int focusedBackground = 0;
	private int unfocusedBackground = 0;
	private int focusedTextColor = 0;
	private int selectedTextColor = 0;
	private int unfocusedTextColor = 0;
	
	public PaymentConfirmCreditsView(PurchaseActivity context, ProgramContentView controller) {
		super(context);
		
		this.activity = context;
		
		this.controller = controller;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflateLayout(inflater);
		
		bindViews();
	}
	
	private void inflateLayout(LayoutInflater inflater) {
		if(VersionChecker.getVersion(getContext())==0) {
			// Because the layout is inflated into this view as its root, inflate returns this
			// view, so contentView and this are the same object.
			contentView = inflater.inflate(R.layout.pcs_program_content_payment_by_points_confirm, this);
		}
		else {
			VersionChecker.getVersion(getContext());
			contentView = inflater.inflate(R.layout.pcs_program_content_payment_by_points_confirm_v2, this);
		}
		
		// Colors and backgrounds are read only once, here, so a version change after construction
		// does not restyle the buttons.
		focusedTextColor = PurchaseResources.getFocusedTextColor(getContext());
		selectedTextColor = PurchaseResources.getSelectedTextColor(getContext());
		unfocusedTextColor = PurchaseResources.getUnfocusedTextColor(getContext());
		
		focusedBackground = PurchaseResources.getTabFocusedBackground(getContext());
		selectedBackground = PurchaseResources.getMenuSelectedBackground(getContext());
		unfocusedBackground = PurchaseResources.getTabOnPanelUnfocusedBackground(getContext());
	}
	
	/**
	 * Must run after inflateLayout, since every lookup goes through contentView.
	 */
	private void bindViews() {
		costText = (TextView) contentView.findViewById(R.id.cost_credits);
		creditsText = (TextView) contentView.findViewById(R.id.credits);
		balanceText = (TextView) contentView.findViewById(R.id.credits_balance);
		modifyDataButton = (Button) contentView.findViewById(R.id.payment_confirm_modify_data);
		confirmButton = (Button) contentView.findViewById(R.id.payment_confirm_payment_confirm);
		loadingBar = (ProgressBar) contentView.findViewById(R.id.payment_confirm_pb_loading);
		
		buttons[0] = modifyDataButton;
		buttons[1] = confirmButton;
		
		modifyDataButton.setOnClickListener(modifyDataListener);
		confirmButton.setOnClickListener(confirmListener);
	}
	
	/**
	 * Leaves the panel by asking the controller for the narrative-only view; this view does not
	 * detach itself.
	 */
	private void requestBack() {
		controller.showProgramNarrativeOnly();
	}
	
	/**
	 * Restyles only the button at selectedIndex. Callers unstyle the old index, change it, then
	 * style the new one.
	 */
	private void applyFocusedStyle() {
		buttons[selectedIndex].setBackgroundResource(focusedBackground);
		buttons[selectedIndex].setTextColor(focusedTextColor);
	}
	
	private void applyUnfocusedStyle() {
		buttons[selectedIndex].setBackgroundResource(unfocusedBackground);
		buttons[selectedIndex].setTextColor(unfocusedTextColor);
	}
	
	/**
	 * Posts a task on the activity handler. While purchasing is false, the task makes the bar
	 * visible and re-posts itself every 100 ms. The first run after purchasing turns true hides
	 * the bar and ends the loop.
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
	 * Every event is reported as consumed, including key-up events and keys it ignores. While the
	 * loading bar is visible, all key-downs are swallowed, so enter cannot send a second purchase
	 * during the loop.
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
				case 1: // payment confirm
					purchasing = false;
					showLoadingBlink();
					activity.purchaseMode.sendPurchaseByCredits();
					break;
				default: 
					break;
				}
			} 
			else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
				// Already on the leftmost button, so the highlight stays where it is.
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
	 * A first click on a button that is not selected only moves the highlight to it; a click on
	 * the already selected button acts. After requestBack runs, the highlight is still reapplied
	 * to index 0.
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
	 * Clicking confirm while it is already selected starts the loading loop and sends the
	 * purchase. Otherwise the click only moves the highlight.
	 */
	private final OnClickListener confirmListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(selectedIndex==1) {
				purchasing = false;
				showLoadingBlink();
				activity.purchaseMode.sendPurchaseByCredits();
			}
			
			applyUnfocusedStyle();
			selectedIndex = 1;
			applyFocusedStyle();
		}
	};
	
	/**
	 * Consumption and gift share one text view on two lines. For example, "100" and "20" show as
	 * 100 above 20.
	 */
	public void showCredits(String creditsSymbol, String consumption, String gift, String balance) {
		costText.setText(creditsSymbol);
		creditsText.setText(consumption + "\n" + gift);
		balanceText.setText(balance);
	}
	
	/**
	 * Resets the highlight to confirm, unstyling the current button before the index changes so
	 * that its focused style does not remain. It then removes all children of the target parent
	 * and of any current parent, not just this view, before adding this view and focusing confirm.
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
