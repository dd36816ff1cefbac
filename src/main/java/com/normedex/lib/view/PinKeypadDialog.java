/*
 * Shows a PIN dialog with a single text field, an on-screen keypad of ten digit buttons plus a
 * delete key, and left and right action buttons. Length, input type, starting digits, title and
 * buttons are set through setters before onCreate, which then picks a normal or large layout and
 * window size from DeviceHelper.getDisplayType. onCreate binds the views, links the keypad's focus
 * wrap-around and finally seeds the field with initialDigits. Digits come from keypad clicks,
 * whose tags hold the digit, or from hardware number keys while a keypad button has focus. Delete,
 * DEL or STAR removes the last one. The right button becomes reachable and accepted only when the
 * PIN reaches pinLength, and hovering over any button moves focus onto it.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import device.DeviceHelper;
import dialog.AppDialog;

public class PinKeypadDialog extends AppDialog {
	private final String placeholder = "";
	
	private String title = "";
	private String rightButtonText = "", leftButtonText = "";
	private int initialFocus = -1;
	/**
	 * Bounds the field through a LengthFilter and serves as the target length for enabling and
	 * accepting the right button.
	 */
	private int pinLength = 6;
	/**
	 * By default the field takes numeric input, with the number-password variation.
	 */
	private int inputType = InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER;
	/**
	 * Fed once through appendDigit at the end of onCreate, so it obeys the same length filter and
	 * right-button rules as typed digits.
	 */
	private String initialDigits = "";
	
	/**
	 * Like the other setters, takes effect only if called before onCreate, because the values are
	 * read while views are bound.
	 */
	public void setInitialDigits(String digits) { initialDigits = digits; }
	public void setInputType(int type) { inputType = type; }
	public void setPinLength(int length) { pinLength = length; }
	
	public void setTitle(String title) { this.title = title; }
	public void setLeftButton(String text, KeypadConfirmListener listener) { leftButtonText = text; leftListener = listener; }
	public void setRightButton(String text, KeypadConfirmListener listener) { rightButtonText = text; rightListener = listener; }
	
	private KeypadConfirmListener rightListener, leftListener;
	public interface KeypadConfirmListener {
		/**
		 * The left button always passes an empty string here. The right button passes the PIN, and
		 * only when it has exactly pinLength characters.
		 */
		public void onConfirm(View actionView, String pinCode);
	}
	
	private final Context context;
	/**
	 * Filled in onCreate from the display metrics and used to decide isLargeScreen.
	 */
	private float density = 1.0f;
	private int screenWidth, screenHeight;
	private boolean isLargeScreen = false;
	
	private TextView titleView = null;
	private final LinearLayout container = null;
	private EditText pinField = null;
	private final EditText secondDigitField = null, thirdDigitField = null, fourthDigitField = null, fifthDigitField = null, sixthDigitField = null;
	private LitvButton leftButton = null, rightButton = null;
	private final boolean enabled = false;
	private String pinCode = "";
	private String secondaryText = "";
	
	private Button keyButton1 = null, keyButton2 = null, keyButton3 = null, keyButton4 = null, keyButton5 = null, keyButton6 = null, keyButton7 = null, keyButton8 = null, keyButton9 = null, keyButton0 = null;
	private Button deleteButton = null;
	
	private void bindViews() {
		titleView = (TextView) findViewById(ResourceIds.TITLE);
	
		pinField = (EditText) findViewById(ResourceIds.PIN_FIELD_1);
		pinField.setHint("請輸入" + String.valueOf(pinLength) + "碼數字");
      // TextView applies its filters to setText as well, so with pinLength 4 a call of
      // setText("12345") stores "1234".
      pinField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(pinLength)});
      pinField.setInputType(inputType);
		
		keyButton1 = (Button) findViewById(ResourceIds.KEY_1);
		keyButton2 = (Button) findViewById(ResourceIds.KEY_2);
		keyButton3 = (Button) findViewById(ResourceIds.KEY_3);
		keyButton4 = (Button) findViewById(ResourceIds.KEY_4);
		keyButton5 = (Button) findViewById(ResourceIds.KEY_5);
		keyButton6 = (Button) findViewById(ResourceIds.KEY_6);
		keyButton7 = (Button) findViewById(ResourceIds.KEY_7);
		keyButton8 = (Button) findViewById(ResourceIds.KEY_8);
		keyButton9 = (Button) findViewById(ResourceIds.KEY_9);
		keyButton0 = (Button) findViewById(ResourceIds.KEY_0);
		// This is an exact float comparison: only a scaled density of exactly 1.15 switches the
		// digit keys to 18sp.
		if (context.getResources().getDisplayMetrics().scaledDensity == 1.15f) {
			keyButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			keyButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			keyButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			keyButton4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			keyButton5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			keyButton6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			keyButton7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			keyButton8.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			keyButton9.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			keyButton0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		}
		keyButton1.setOnClickListener(buttonClickListener);
		keyButton2.setOnClickListener(buttonClickListener);
		keyButton3.setOnClickListener(buttonClickListener);
		keyButton4.setOnClickListener(buttonClickListener);
		keyButton5.setOnClickListener(buttonClickListener);
		keyButton6.setOnClickListener(buttonClickListener);
		keyButton7.setOnClickListener(buttonClickListener);
		keyButton8.setOnClickListener(buttonClickListener);
		keyButton9.setOnClickListener(buttonClickListener);
		keyButton0.setOnClickListener(buttonClickListener);
		// Only keys 6 through 0 record themselves as lastFocusedKeyButton, so Up from an action
		// button returns to one of those keys or to keyButton1.
		keyButton6.setOnFocusChangeListener(keyFocusListener);
		keyButton7.setOnFocusChangeListener(keyFocusListener);
		keyButton8.setOnFocusChangeListener(keyFocusListener);
		keyButton9.setOnFocusChangeListener(keyFocusListener);
		keyButton0.setOnFocusChangeListener(keyFocusListener);
		keyButton1.setOnKeyListener(keyButtonKeyListener);
		keyButton2.setOnKeyListener(keyButtonKeyListener);
		keyButton3.setOnKeyListener(keyButtonKeyListener);
		keyButton4.setOnKeyListener(keyButtonKeyListener);
		keyButton5.setOnKeyListener(keyButtonKeyListener);
		keyButton6.setOnKeyListener(keyButtonKeyListener);
		keyButton7.setOnKeyListener(keyButtonKeyListener);
		keyButton8.setOnKeyListener(keyButtonKeyListener);
		keyButton9.setOnKeyListener(keyButtonKeyListener);
		keyButton0.setOnKeyListener(keyButtonKeyListener);

		deleteButton = (Button) findViewById(ResourceIds.KEY_DELETE);
		deleteButton.setOnClickListener(buttonClickListener);
		// The delete key shares the keypad key listener, so hardware digits pressed while it has
		// focus are still appended.
		deleteButton.setOnKeyListener(keyButtonKeyListener);
		titleView.setText(title);
		
		leftButton = (LitvButton) findViewById(ResourceIds.LEFT_BUTTON);
		// Label size order: the 1920x1080 large screen gets 21sp, otherwise a scaled density of
		// 1.15 gets 18sp, and all others get 28sp.
		if (isLargeScreen) {
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
		} else if (context.getResources().getDisplayMetrics().scaledDensity == 1.15f) {
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		} else {
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
		}
		
		leftButton.setOnClickListener(buttonClickListener);
		leftButton.setOnKeyListener(buttonKeyListener);
		leftButton.setOnFocusChangeListener(buttonFocusListener);
		leftButton.setText(leftButtonText);
		
		rightButton = (LitvButton) findViewById(ResourceIds.RIGHT_BUTTON);
		if (isLargeScreen) {
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
		} else if (context.getResources().getDisplayMetrics().scaledDensity == 1.15f) {
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		} else {
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
		}
		
		rightButton.setOnClickListener(buttonClickListener);
		rightButton.setOnKeyListener(buttonKeyListener);
		rightButton.setOnFocusChangeListener(buttonFocusListener);
		rightButton.setText(rightButtonText);
		// The right button starts out not focusable in touch mode. appendDigit switches this on
		// only once the PIN is complete.
		rightButton.setFocusableInTouchMode(false);
    	attachHoverFocus(deleteButton);
    	attachHoverFocus(keyButton1);
    	attachHoverFocus(keyButton2);
    	attachHoverFocus(keyButton3);
    	attachHoverFocus(keyButton4);
    	attachHoverFocus(keyButton5);
    	attachHoverFocus(keyButton6);
    	attachHoverFocus(keyButton7);
    	attachHoverFocus(keyButton8);
    	attachHoverFocus(keyButton9);
    	attachHoverFocus(keyButton0);
    	attachHoverFocus(leftButton);
    	attachHoverFocus(rightButton);
		
		// With the default initialFocus of -1, focus starts on keyButton1; 0 selects the right
		// button and 1 the left.
		View firstFocus = keyButton1;
		if (initialFocus == 0) { firstFocus = rightButton; }
		else if (initialFocus == 1) { firstFocus = leftButton; }
		firstFocus.requestFocus();
	}

	 /**
	  * Overrides focus neighbours so the keypad wraps around. Left from 1 goes to 0, right from 0
	  * goes to 1, 5 and 6 link across their rows, and delete links to 5 and 1. It reads view ids,
	  * so it must run after bindViews.
	  */
	 private void linkFocusNeighbors() {
		keyButton1.setNextFocusLeftId(keyButton0.getId());
		keyButton5.setNextFocusRightId(keyButton6.getId());
		keyButton6.setNextFocusLeftId(keyButton5.getId());
		keyButton0.setNextFocusRightId(keyButton1.getId());
		deleteButton.setNextFocusRightId(keyButton5.getId());
		deleteButton.setNextFocusLeftId(keyButton1.getId());
	}

	/**
	 * Any hover event over the view requests focus for it and is consumed, so a pointer moving
	 * over the keypad drives focus the same way the D-pad does.
	 */
	private void attachHoverFocus(final View view) {
    	view.setOnHoverListener(new View.OnHoverListener() {
    	    @Override
    	    public boolean onHover(View v, MotionEvent event) {
    	        view.requestFocus();
    	        return true;
    	    }
    	});
	}


	 /**
	  * Example with pinLength 6: field "12345" plus "7" gives "123457", which has length 6, so the
	  * right button becomes touch-focusable and takes focus. Any shorter result makes it
	  * non-focusable in touch mode. Input past pinLength is cut by the field's LengthFilter.
	  */
	 private void appendDigit(String digit) {
		 if(getPinCode().length() <= pinLength) {
			 pinField.setText(pinField.getText().toString() + digit);
			 if(getPinCode().length() == pinLength) {
		            rightButton.setFocusableInTouchMode(true);
		            rightButton.requestFocus();
		        } else {
		            rightButton.setFocusableInTouchMode(false);
		        }
		 }
	 }

	 /**
	  * Removes one trailing character if there is one. The right button is disabled for touch
	  * focus even when the field was already empty, since the PIN can no longer be complete.
	  */
	 private void deleteLastDigit() {
		 if(pinField.getText().toString().length() > 0) {
			 String newText = pinField.getText().toString().substring(0, pinField.getText().toString().length() - 1);
			 pinField.setText(newText);
		 }
		 rightButton.setFocusableInTouchMode(false);
	 }
	 
	 /**
	  * Only the bottom row, keys 6 through 0, jumps down to the action buttons: to the right
	  * button if the PIN is complete, otherwise to the left. Other keys return false and leave
	  * Down to default focus search.
	  */
	 private Boolean handleDownKey(View v) {
			Boolean consume = false;
	        if ((v==keyButton6)||(v==keyButton7)||(v==keyButton8)||(v==keyButton9)||(v==keyButton0)) {
	            LitvButton newFocus = leftButton;
	            if (getPinCode().length() == pinLength) newFocus = rightButton;
	            newFocus.requestFocus();
	            consume = true;
	        }
	        return consume;
	    }

	private void updatePinCode() {
		// The PIN is simply the field's current text, read fresh on every getPinCode call.
		pinCode = pinField.getText().toString();
	}
	
	public String getPinCode() {
		updatePinCode();
		return pinCode;
	}

	public PinKeypadDialog(Context context) {
		super(context, StyleIds.DIALOG);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View.inflate(context, LayoutIds.PIN_KEYPAD, null);
		// Display type 0 uses the normal keypad layout; any other value uses the large one.
		if (DeviceHelper.getDisplayType(getContext()) == 0) {
			setContentView(
					View.inflate(context, LayoutIds.PIN_KEYPAD, null)
			);
		} else {
			DeviceHelper.getDisplayType(getContext());
			setContentView(
					View.inflate(context, LayoutIds.PIN_KEYPAD_LARGE, null)
			);
		}
		density = context.getResources().getDisplayMetrics().density;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// True only for exactly 1920x1080 pixels at density 2.0; any other combination keeps the
		// normal button text sizes.
		isLargeScreen = (density == 2.0f) && (screenWidth == 1920) && (screenHeight == 1080);
		
		Window w = getWindow();
		int width, height;
		width = getContext().getResources().getDimensionPixelSize(DimenIds.WIDTH);
		height = getContext().getResources().getDimensionPixelSize(DimenIds.HEIGHT);

		// Window size follows the same display-type choice as the layout: 0 uses WIDTH/HEIGHT and
		// anything else uses the _LARGE dimensions.
		if (DeviceHelper.getDisplayType(getContext()) == 0) {
			width = getContext().getResources().getDimensionPixelSize(DimenIds.WIDTH);
			height = getContext().getResources().getDimensionPixelSize(DimenIds.HEIGHT);
		} else {
			DeviceHelper.getDisplayType(getContext());
			width = getContext().getResources().getDimensionPixelSize(DimenIds.WIDTH_LARGE);
			height = getContext().getResources().getDimensionPixelSize(DimenIds.HEIGHT_LARGE);
		}

		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width  = width;
		lp.height = height;
		
		// gain access to views
		bindViews();
		// Called after bindViews because it needs the bound keypad buttons.
		linkFocusNeighbors();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Runs last because it needs pinField and rightButton bound. With the default empty
		// initialDigits, the text stays as it was and the right button is left non-focusable in
		// touch mode.
		appendDigit(initialDigits);
	}
	
	private final TextWatcher digitWatcher = new TextWatcher()
	{
	    public void afterTextChanged(Editable s) {
	    	if (getCurrentFocus().getId() != sixthDigitField.getId() || 
	    			(!pinField.getText().toString().equals("") &&
	    			!secondDigitField.getText().toString().equals("") &&
	    			!thirdDigitField.getText().toString().equals("") &&
	    			!fourthDigitField.getText().toString().equals("") &&
	    			!fifthDigitField.getText().toString().equals("") &&
	    			!sixthDigitField.getText().toString().equals(""))) {
	    		getCurrentFocus().focusSearch(View.FOCUS_FORWARD).requestFocus();
	    	}
	    }
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	
	/**
	 * Routes by view id: the left button, the right button, delete, and otherwise a keypad digit.
	 */
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == leftButton.getId()) {
				if (leftListener != null) { leftListener.onConfirm(v, ""); }
				else dismiss();
			} else if (v.getId() == rightButton.getId()) {
				if (rightListener != null) { 
					// An incomplete PIN makes the right button do nothing: there is no callback
					// and no dismiss.
					if (getPinCode().length() != pinLength) { return; }
					rightListener.onConfirm(v, getPinCode());
				} 
				else dismiss();
			} else if (v.getId() == deleteButton.getId()) {
				deleteLastDigit();
			} else {
				// Every other view with this listener is a digit key whose tag must hold its digit
				// as a String.
				String digit = (String)((Button)v).getTag();
				appendDigit(digit);
			}
		}
	};
	
	private final View.OnKeyListener keyButtonKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int code, KeyEvent e) {
			// Down is handled on press, while digits and delete act on release, so each physical
			// key press adds or removes exactly one character.
			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
					return handleDownKey(v);
				}
			}
			if (e.getAction() == KeyEvent.ACTION_UP) {
				if ((code >= KeyEvent.KEYCODE_0) && (code <= KeyEvent.KEYCODE_9)) {
					// in numeric keypad range
					String digit = "" + (code - KeyEvent.KEYCODE_0);
					appendDigit(digit);
					return true;
				} else if ((code == KeyEvent.KEYCODE_DEL)||(code == KeyEvent.KEYCODE_STAR)) {
                    deleteLastDigit();
                    return true;
                }
			}
			// Number keys are consumed on press as well as on release, so their press never
			// reaches default handling.
			return ((code >= KeyEvent.KEYCODE_0) && (code <= KeyEvent.KEYCODE_9));		
				
		}
	};
	
	private final View.OnKeyListener buttonKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int code, KeyEvent e) {
			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				// Up returns to the last focused key from 6 to 0, or to keyButton1 if none has had
				// focus yet.
				if (code == KeyEvent.KEYCODE_DPAD_UP) {
					View firstFocus = keyButton1;
					if (lastFocusedKeyButton != null) { firstFocus = lastFocusedKeyButton; }
					firstFocus.requestFocus();
					return true;
				} else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
						// Right always consumes the key but only moves focus once the PIN is
						// complete, which keeps focus off the right button until then.
						if (getPinCode().length() == pinLength) {
	                        View next = v.focusSearch(View.FOCUS_RIGHT);
	                        next.requestFocus();
	                    }

	                return true;
				} else if (code == KeyEvent.KEYCODE_DPAD_LEFT) { 
					View next = v.focusSearch(View.FOCUS_LEFT);
					next.requestFocus();
					return true;
				} 
			}
			// Number keys pressed on an action button are consumed without adding a digit.
			return ((code >= KeyEvent.KEYCODE_0) && (code <= KeyEvent.KEYCODE_9));		

		}
	};
	
	private View lastFocusedKeyButton = null;
	
	private final View.OnFocusChangeListener keyFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) { lastFocusedKeyButton = v; }
		}
	};
	
	private View lastFocusedButton = null;
	
	private final View.OnFocusChangeListener buttonFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) { lastFocusedButton = v; }
			// Every focus change of either action button redraws the right button.
			rightButton.invalidate();
		}
	};
}
