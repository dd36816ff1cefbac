/*
 * Shows a six-digit PIN entry dialog built from six single-character fields and two action
 * buttons, driven mainly by D-pad keys. The setters only store title, button labels and listeners,
 * and bindViews copies them into the views during onCreate, so they must be called before the
 * dialog is created. A shared TextWatcher moves focus forward after each edit. Shared key
 * listeners move focus between the digit row and the buttons, and focus listeners remember the
 * last focused digit so Up can return to it. Clicking a button hands the PIN, rebuilt from all six
 * fields, to that button's listener, or dismisses the dialog if no listener was given.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import dialog.AppDialog;

public class PinInputDialog extends AppDialog {
	private final String placeholder = "";
	
	private String title = "";
	private String rightButtonText = "", leftButtonText = "";
	
	/**
	 * The stored title is applied to titleView only in bindViews, so calling this after onCreate
	 * leaves the displayed title unchanged.
	 */
	public void setTitle(String title) { this.title = title; }
	public void setLeftButton(String text, PinConfirmListener listener) { leftButtonText = text; leftListener = listener; }
	public void setRightButton(String text, PinConfirmListener listener) { rightButtonText = text; rightListener = listener; }
	
	private PinConfirmListener rightListener, leftListener;
	/**
	 * Receives the clicked button and the PIN as returned by getPinCode at click time.
	 */
	public interface PinConfirmListener {
		public void onConfirm(View view, String pinCode);
	}
	
	/**
	 * Chooses the view focused in bindViews: 0 selects the right button, 1 the left button, and
	 * any other value the first digit field.
	 */
	private int initialFocus = -1;
	
	private final Context context;
	private TextView titleView = null;
	private final LinearLayout container = null;
	private EditText firstDigitField = null, secondDigitField = null, thirdDigitField = null, fourthDigitField = null, fifthDigitField = null, sixthDigitField = null;
	private LitvButton leftButton = null, rightButton = null;
	private final boolean enabled = false;
	private String pinCode = "";
	private String buffer = "";
	
	private void updatePinCode() {
		// Plain concatenation with no separators, so an empty slot just shortens the result:
		// fields "1","2","","4","5","6" give "12456", length 5.
		pinCode = firstDigitField.getText().toString() + secondDigitField.getText().toString() + thirdDigitField.getText().toString() + fourthDigitField.getText().toString() + fifthDigitField.getText().toString() + sixthDigitField.getText().toString();
	}
	
	/**
	 * Rebuilds the PIN on every call, so the result always reflects the fields' current text
	 * rather than a value cached earlier.
	 */
	public String getPinCode() {
		updatePinCode();
		return pinCode;
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout. All six
	 * fields share one watcher, one key listener and one focus listener instance.
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(ResourceIds.TITLE);
		
		firstDigitField = (EditText) findViewById(ResourceIds.PIN_FIELD_1);
		secondDigitField = (EditText) findViewById(ResourceIds.PIN_FIELD_2);
		thirdDigitField = (EditText) findViewById(ResourceIds.PIN_FIELD_3);
		fourthDigitField = (EditText) findViewById(ResourceIds.PIN_FIELD_4);
		fifthDigitField = (EditText) findViewById(ResourceIds.PIN_FIELD_5);
		sixthDigitField = (EditText) findViewById(ResourceIds.PIN_FIELD_6);
		firstDigitField.addTextChangedListener(digitWatcher);
		secondDigitField.addTextChangedListener(digitWatcher);
		thirdDigitField.addTextChangedListener(digitWatcher);
		fourthDigitField.addTextChangedListener(digitWatcher);
		fifthDigitField.addTextChangedListener(digitWatcher);
		sixthDigitField.addTextChangedListener(digitWatcher);
		firstDigitField.setOnKeyListener(digitKeyListener);
		secondDigitField.setOnKeyListener(digitKeyListener);
		thirdDigitField.setOnKeyListener(digitKeyListener);
		fourthDigitField.setOnKeyListener(digitKeyListener);
		fifthDigitField.setOnKeyListener(digitKeyListener);
		sixthDigitField.setOnKeyListener(digitKeyListener);
		firstDigitField.setOnFocusChangeListener(digitFocusListener);
		secondDigitField.setOnFocusChangeListener(digitFocusListener);
		thirdDigitField.setOnFocusChangeListener(digitFocusListener);
		fourthDigitField.setOnFocusChangeListener(digitFocusListener);
		fifthDigitField.setOnFocusChangeListener(digitFocusListener);
		sixthDigitField.setOnFocusChangeListener(digitFocusListener);
		
		titleView.setText(title);
		
		leftButton = (LitvButton) findViewById(ResourceIds.LEFT_BUTTON);
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
		leftButton.setOnClickListener(buttonClickListener);
		leftButton.setOnKeyListener(buttonKeyListener);
		leftButton.setOnFocusChangeListener(buttonFocusListener);
		leftButton.setText(leftButtonText);
		
		rightButton = (LitvButton) findViewById(ResourceIds.RIGHT_BUTTON);
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
		rightButton.setOnClickListener(buttonClickListener);
		rightButton.setOnKeyListener(buttonKeyListener);
		rightButton.setOnFocusChangeListener(buttonFocusListener);
		rightButton.setText(rightButtonText);
		
		// With the default initialFocus of -1, input starts in the first digit field.
		View firstFocus = firstDigitField;
		if (initialFocus == 0) { firstFocus = rightButton; }
		else if (initialFocus == 1) { firstFocus = leftButton; }
		firstFocus.requestFocus();
	}
	
	public PinInputDialog(Context context) {
		super(context, StyleIds.DIALOG);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, which Android requires for
		// requestWindowFeature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(
			View.inflate(context, LayoutIds.PIN_INPUT_DIALOG, null)
		);

		Window w = getWindow();
		int width, height;
		// The dialog size comes from dimension resources, converted to whole pixels for the window
		// attributes.
		width = getContext().getResources().getDimensionPixelSize(DimenIds.WIDTH);
		height = getContext().getResources().getDimensionPixelSize(DimenIds.HEIGHT);

		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width  = width;
		lp.height = height;
		
		// gain access to views
		bindViews();
		// Keeps the soft keyboard hidden, so digits are expected from hardware or remote keys.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private final TextWatcher digitWatcher = new TextWatcher()
	{
	    // Focus moves forward unless it is on the sixth field while some field is still empty.
	    // When all six are filled, typing in the sixth field moves focus past it to the next
	    // focusable view.
	    public void afterTextChanged(Editable s) {
	    	if (getCurrentFocus().getId() != sixthDigitField.getId() || 
	    			(!firstDigitField.getText().toString().equals("") &&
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
	
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons are told apart by view id; clicks from any other view are ignored.
			if (v.getId() == leftButton.getId()) {
				if (leftListener != null) { leftListener.onConfirm(v, getPinCode()); }
				else dismiss();
			} else if (v.getId() == rightButton.getId()) {
				if (rightListener != null) { rightListener.onConfirm(v, getPinCode()); } 
				else dismiss();
			} else return;
		}
	};
	
	private final View.OnKeyListener digitKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int code, KeyEvent e) {
			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				// Down goes to the right button only when the concatenated PIN has six characters,
				// otherwise to the left button.
				if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
					LitvButton newFocus = leftButton;
					if (getPinCode().length() == 6) newFocus = rightButton;
					newFocus.requestFocus();
					return true;
				} else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) { 
					View next = v.focusSearch(View.FOCUS_RIGHT);
					next.requestFocus();
					return true;
				} else if (code == KeyEvent.KEYCODE_DPAD_LEFT) { 
					View next = v.focusSearch(View.FOCUS_LEFT);
					next.requestFocus();
					return true;
				}
			}
			// Center and Enter are consumed on both press and release. Other keys, such as digits,
			// return false so the field handles them itself.
			return ((code == KeyEvent.KEYCODE_DPAD_CENTER) || (code == KeyEvent.KEYCODE_ENTER));
		}
	};
	
	private final View.OnKeyListener buttonKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int code, KeyEvent e) {
			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				// This branch sets focus but does not return true, so it falls through to return
				// false and the key stays unconsumed.
				if (code == KeyEvent.KEYCODE_DPAD_UP) {
					View firstFocus = firstDigitField;
					if (lastFocusedDigit != null) { firstFocus = lastFocusedDigit; }
					firstFocus.requestFocus();
				} else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// Right is swallowed while any field is empty, so focus can only move
					// rightward from a button once all six digits are present.
					if (firstDigitField.getText().toString().equals("") ||
		    			secondDigitField.getText().toString().equals("") ||
		    			thirdDigitField.getText().toString().equals("") ||
		    			fourthDigitField.getText().toString().equals("") ||
		    			fifthDigitField.getText().toString().equals("") ||
		    			sixthDigitField.getText().toString().equals("")) {
						return true;
					} else { 
						View next = v.focusSearch(View.FOCUS_RIGHT);
						next.requestFocus();
						return true;
					}
				} else if (code == KeyEvent.KEYCODE_DPAD_LEFT) { 
					View next = v.focusSearch(View.FOCUS_LEFT);
					next.requestFocus();
					return true;
				} 
			}
			return false;
		}
	};
	
	/**
	 * Updated by digitFocusListener; stays null until a digit field first gains focus, in which
	 * case Up falls back to the first field.
	 */
	private View lastFocusedDigit = null;
	
	private final View.OnFocusChangeListener digitFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) { lastFocusedDigit = v; }
		}
	};
	
	/**
	 * Records whichever action button last gained focus.
	 */
	private View lastFocusedButton = null;
	
	private final View.OnFocusChangeListener buttonFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) { lastFocusedButton = v; }
		}
	};
}
