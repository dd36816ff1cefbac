/*
 * An on-screen keypad dialog that collects a string from key events or a pointer, not from the
 * system keyboard. Setters store the message, the button labels, the callbacks, the length limit,
 * the input type and the initial text. onCreate inflates the layout, sizes the window, wires the
 * keys in initViews and then seeds the field, so the setters must run before the dialog is first
 * shown. Character, digit and function keys append their String tag, edit keys delete or clear,
 * and mode keys switch which of three panels is visible. The two bottom buttons hand the result to
 * their callbacks or dismiss the dialog.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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

public class KeypadDialog extends AppDialog {
	/**
	 * Receives the clicked bottom button and a string: empty for the first button, the current
	 * field text for the second.
	 */
	public interface KeyCallback {
		public void onSelected(View view, String inputStr);
	}

	private final Context context;
	private final String initialText = "";
	private String message = "";
	private String secondButtonText = "";
	private String firstButtonText = "";
	private KeyCallback firstCallback;
	private KeyCallback secondCallback;
	/**
	 * Chooses the view focused when initViews ends: 0 picks the second button, 1 the first, and
	 * any other value the digit 1 key.
	 */
	private int focusIndex = -1;
	/**
	 * Upper bound on the field length, read once in initViews for the LengthFilter and on each
	 * call of appendText; setting it after creation does not update the filter.
	 */
	private int maxLength = 255;
	/**
	 * Applied to the field in initViews, so it must be set before the dialog is shown.
	 */
	private int inputType = InputType.TYPE_CLASS_TEXT;
	/**
	 * Appended through appendText at the end of onCreate, so it passes the same length check as
	 * typed keys.
	 */
	private String initialInput = "";

	/**
	 * The three key panels; the click handler hides all three before it shows one of them.
	 */
	private LinearLayout symbolPanel;
	private LinearLayout letterPanel;
	private LinearLayout numberPanel;

	/**
	 * Display metrics captured in onCreate; they decide isFullHd, which picks the bottom-button
	 * text size.
	 */
	private float density = 1.0F;
	private int screenWidth;
	private int screenHeight;
	private boolean isFullHd = false;
	private TextView messageView = null;
	private final LinearLayout container = null;
	private EditText inputField = null;
	private Button firstButton = null;
	private Button secondButton = null;
	private final boolean allowCancel = false;
	/**
	 * Copy of the field text, refreshed by syncInputText on every getInputText call.
	 */
	private String inputText = "";
	private String pendingText = "";

	private Button digitButton1 = null;
	private Button digitButton2 = null;
	private Button digitButton3 = null;
	private Button digitButton4 = null;
	private Button digitButton5 = null;
	private Button digitButton6 = null;
	private Button digitButton7 = null;
	private Button digitButton8 = null;
	private Button digitButton9 = null;
	private Button digitButton0 = null;
	private Button backspaceButton = null;
	private final Button spareButton1 = null;
	private final Button spareButton2 = null;
	private final Button spareButton3 = null;
	private final Button spareButton4 = null;
	private final Button spareButton5 = null;
	private final Button spareButton6 = null;
	private final Button spareButton7 = null;
	private final Button spareButton8 = null;
	private final Button spareButton9 = null;
	private final Button spareButton10 = null;
	private final Button spareButton11 = null;
	private final Button spareButton12 = null;
	private final Button spareButton13 = null;
	private final Button spareButton14 = null;
	private final Button spareButton15 = null;
	private final Button spareButton16 = null;
	private final Button spareButton17 = null;
	private final Button spareButton18 = null;
	private final Button spareButton19 = null;
	private final Button spareButton20 = null;
	private final Button spareButton21 = null;
	private final Button spareButton22 = null;
	private final Button spareButton23 = null;
	private final Button spareButton24 = null;
	private final Button spareButton25 = null;
	private final Button spareButton26 = null;
	private final Button spareButton27 = null;
	private final Button spareButton28 = null;
	private final Button spareButton29 = null;
	private final Button spareButton30 = null;
	private Button functionButton1 = null;
	private Button functionButton2 = null;
	private Button functionButton3 = null;
	private Button functionButton4 = null;
	private Button functionButton5 = null;
	private Button functionButton6 = null;
	private Button functionButton7 = null;
	private Button numberModeButton = null;
	private Button letterModeButton = null;
	private Button shiftButton = null;
	private Button clearButton = null;
	private Button clearInputButton = null;
	private Button resetButton = null;
	private Button leftPanelButton = null;
	private Button rightPanelButton = null;
	private Button confirmModeButton = null;
	/**
	 * Shared click handler for the keys. It tells buttons apart by view id, checks the special
	 * buttons first and returns after each one, and treats any other button as a character key
	 * whose tag is appended. It reads the button and panel fields, so it works only after
	 * initViews has assigned them.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// First button: reports an empty string, so its callback gets no typed text; without a
			// callback the dialog just closes.
			if (view.getId() == firstButton.getId()) {
				if (firstCallback != null) {
					firstCallback.onSelected(view, "");
				} else {
					dismiss();
				}
				return;
			}
			// Second button: passes the live field text, read through getInputText.
			if (view.getId() == secondButton.getId()) {
				if (secondCallback != null) {
					secondCallback.onSelected(view, getInputText());
				} else {
					dismiss();
				}
				return;
			}
			// Backspace clicked by touch or pointer removes one character; centre, enter and A
			// presses on it are consumed in keyListener before a click can fire.
			if (view.getId() == backspaceButton.getId()) {
				KeypadDialog.this.deleteLastChar();
				return;
			}
			// All three clear keys empty the whole field in one step.
			if (view.getId() == clearButton.getId() || view.getId() == clearInputButton.getId() || view.getId() == resetButton.getId()) {
				inputField.setText("");
				return;
			}
			// Switches from the symbol or letter panel to the number panel and moves focus to the
			// shift key; pressed while the number panel already shows, it does nothing.
			if (view.getId() == numberModeButton.getId()) {
				if (symbolPanel.getVisibility() == View.VISIBLE || letterPanel.getVisibility() == View.VISIBLE) {
					KeypadDialog.this.hidePanels();
					numberPanel.setVisibility(View.VISIBLE);
					shiftButton.requestFocus();
					return;
				}
				return;
			}
			// Same transition as the number-mode key: from the symbol or letter panel to the
			// number panel.
			if (view.getId() == letterModeButton.getId()) {
				if (symbolPanel.getVisibility() == View.VISIBLE || letterPanel.getVisibility() == View.VISIBLE) {
					KeypadDialog.this.hidePanels();
					numberPanel.setVisibility(View.VISIBLE);
					shiftButton.requestFocus();
					return;
				}
				return;
			}
			// Only from the number panel: shows the symbol panel and focuses the number-mode key,
			// which switches back.
			if (view.getId() == shiftButton.getId()) {
				if (numberPanel.getVisibility() == View.VISIBLE) {
					KeypadDialog.this.hidePanels();
					symbolPanel.setVisibility(View.VISIBLE);
					numberModeButton.requestFocus();
					return;
				}
				return;
			}
			// Only from the symbol panel: shows the letter panel and focuses the right-panel key.
			if (view.getId() == leftPanelButton.getId()) {
				if (symbolPanel.getVisibility() == View.VISIBLE) {
					KeypadDialog.this.hidePanels();
					letterPanel.setVisibility(View.VISIBLE);
					rightPanelButton.requestFocus();
					return;
				}
				return;
			}
			// From the number or letter panel: shows the symbol panel and focuses the left-panel
			// key; the confirm-mode key below does the same.
			if (view.getId() == rightPanelButton.getId()) {
				if (numberPanel.getVisibility() == View.VISIBLE || letterPanel.getVisibility() == View.VISIBLE) {
					KeypadDialog.this.hidePanels();
					symbolPanel.setVisibility(View.VISIBLE);
					leftPanelButton.requestFocus();
					return;
				}
				return;
			}
			if (view.getId() == confirmModeButton.getId()) {
				if (numberPanel.getVisibility() == View.VISIBLE || letterPanel.getVisibility() == View.VISIBLE) {
					KeypadDialog.this.hidePanels();
					symbolPanel.setVisibility(View.VISIBLE);
					leftPanelButton.requestFocus();
					return;
				}
				return;
			}
			// Any other key carries its character in its tag; a key tagged "k" pressed on the
			// field "ab" gives "abk".
			String value = (String) ((Button) view).getTag();
			KeypadDialog.this.appendText(value);
		}
	};
	/**
	 * Key handler for the keypad keys, so hardware or remote keys edit the field whichever keypad
	 * key has focus.
	 */
	private final View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// On the backspace button, centre, enter and A delete one character. The
			// press is consumed, so the button's own click does not also fire.
			if (event.getAction() == KeyEvent.ACTION_DOWN && view.getId() == backspaceButton.getId() && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_A)) {
				KeypadDialog.this.deleteLastChar();
				return true;
			}
			// Delete and star remove one character when any keypad key has focus.
			if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_STAR)) {
				KeypadDialog.this.deleteLastChar();
				return true;
			}
			// Digit keys KEYCODE_0..KEYCODE_9 append their digit on release
			if (event.getAction() == KeyEvent.ACTION_UP && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				// Digit key codes are consecutive, so the offset from KEYCODE_0 is the digit:
				// KEYCODE_7 minus KEYCODE_0 gives "7".
				String text = "" + (keyCode - KeyEvent.KEYCODE_0);
				KeypadDialog.this.appendText(text);
				return true;
			}
			// The matching ACTION_DOWN of a digit is consumed too, so each digit press is handled
			// once, on release, and skips the focused key's default handling; all other keys pass
			// through for focus movement and clicks.
			return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
		}
	};
	/**
	 * Attached only to the two bottom buttons: it swallows digit keys, so they neither type nor
	 * act on those buttons, and lets every other key through.
	 */
	private final View.OnKeyListener navigationKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			event.getAction();
			return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
		}
	};
	private View hoveredView = null;
	private final View.OnFocusChangeListener hoverFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				hoveredView = view;
			}
		}
	};

	/**
	 * Last bottom button that gained focus, set by focusChangeListener.
	 */
	private View focusedView = null;
	/**
	 * On any focus change of a bottom button, the second button is redrawn, so its look follows
	 * where focus sits.
	 */
	private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				focusedView = view;
			}
			secondButton.invalidate();
		}
	};

	/**
	 * Uses the ToastStyleIds theme; the context is kept for inflating the layout and reading
	 * display metrics.
	 */
	public KeypadDialog(Context context) {
		super(context, ToastStyleIds.styleId);
		this.context = context;
	}

	/**
	 * Adds text only while the current length is at or below maxLength, then moves focus to the
	 * second button once the limit is reached. With maxLength 4, "123" plus "4" gives "1234" and
	 * focuses the second button. A further key still passes the check at length 4, but the
	 * LengthFilter set in initViews trims the new text back to four characters.
	 */
	private void appendText(String text) {
		if (getInputText().length() <= maxLength) {
			inputField.setText(inputField.getText().toString() + text);
			if (getInputText().length() == maxLength) {
				secondButton.requestFocus();
			}
		}
	}

	/**
	 * Drops the last character; an empty field is left unchanged.
	 */
	private void deleteLastChar() {
		if (inputField.getText().toString().length() > 0) {
			String remaining = inputField.getText().toString().substring(0, inputField.getText().toString().length() - 1);
			inputField.setText(remaining);
		}
	}

	private void hidePanels() {
		symbolPanel.setVisibility(View.GONE);
		letterPanel.setVisibility(View.GONE);
		numberPanel.setVisibility(View.GONE);
	}

	private void syncInputText() {
		inputText = inputField.getText().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView adds content, since Android
		// rejects the request after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View popup = View.inflate(context, LayoutIds.keypadLayout, null);
		if (DeviceHelper.checkDevice(getContext()) != 0) {
			@SuppressWarnings("unused")
			int unused = DeviceHelper.checkDevice(getContext());
		}
		popup = View.inflate(context, LayoutIds.keypadLayout, null);
		setContentView(popup);
		density = context.getResources().getDisplayMetrics().density;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// Exact match on density 2.0 and a 1920 by 1080 pixel display; any other screen, including
		// that size at another density, leaves isFullHd false.
		isFullHd = density == 2.0F && screenWidth == 1920 && screenHeight == 1080;
		Window window = getWindow();
		int dialogWidth = getContext().getResources().getDimensionPixelSize(DimenIds.dialogWidth);
		int dialogHeight = getContext().getResources().getDimensionPixelSize(DimenIds.dialogHeight);
		if (DeviceHelper.checkDevice(getContext()) != 0) {
			@SuppressWarnings("unused")
			int unused = DeviceHelper.checkDevice(getContext());
		}
		// The window size comes from the dialog width and height dimension resources, placed at
		// zero offset.
		int widthPixels = getContext().getResources().getDimensionPixelSize(DimenIds.dialogWidth);
		int heightPixels = getContext().getResources().getDimensionPixelSize(DimenIds.dialogHeight);
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = widthPixels;
		params.height = heightPixels;
		// initViews needs the content view set above and reads maxLength, inputType, the message
		// and the button texts, so setters called after this point do not reach the views.
		initViews();
		// Keeps the system soft keyboard hidden, so the field is filled only through this keypad's
		// keys.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Runs last because appendText writes to inputField, which initViews assigns; the initial
		// text goes through the same length check as key presses.
		appendText(initialInput);
	}

	/**
	 * Re-reads the field on every call, so the value reflects the latest edits; an empty field
	 * gives "".
	 */
	public String getInputText() {
		syncInputText();
		return inputText;
	}

	public void setInitialInput(String text) {
		initialInput = text;
	}

	public void setInputType(int type) {
		inputType = type;
	}

	public void setMaxLength(int length) {
		maxLength = length;
	}

	public void setMessage(String text) {
		message = text;
	}

	public void setFirstButton(String text, KeyCallback callback) {
		firstButtonText = text;
		firstCallback = callback;
	}

	/**
	 * The second callback receives the field text; with no callback set, the button only dismisses
	 * the dialog.
	 */
	public void setSecondButton(String text, KeyCallback callback) {
		secondButtonText = text;
		secondCallback = callback;
	}

	/**
	 * Finds the views, attaches the listeners and picks the starting focus. The filter and input
	 * type take the values set before the dialog was shown. The bottom buttons are looked up here,
	 * so clickListener and focusChangeListener work only after this has run.
	 */
	private void initViews() {
		symbolPanel = (LinearLayout) findViewById(ResourceIds.keypadSymbolPanel);
		letterPanel = (LinearLayout) findViewById(ResourceIds.keypadLetterPanel);
		numberPanel = (LinearLayout) findViewById(ResourceIds.keypadNumberPanel);
		messageView = (TextView) findViewById(ResourceIds.keypadMessage);
		inputField = (EditText) findViewById(ResourceIds.keypadInput);
		inputField.setHint("請輸入文字");
		// Caps each setText on the field at maxLength characters, including the appends from
		// appendText.
		inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		inputField.setInputType(inputType);
		backspaceButton = (Button) findViewById(ResourceIds.keypadBackspace);
		backspaceButton.setOnClickListener(clickListener);
		backspaceButton.setOnKeyListener(keyListener);
		numberModeButton = (Button) findViewById(ResourceIds.keypadNumberMode);
		numberModeButton.setOnClickListener(clickListener);
		numberModeButton.setOnKeyListener(keyListener);
		clearButton = (Button) findViewById(ResourceIds.keypadClear);
		clearButton.setOnClickListener(clickListener);
		clearButton.setOnKeyListener(keyListener);
		leftPanelButton = (Button) findViewById(ResourceIds.keypadLeftPanel);
		leftPanelButton.setOnClickListener(clickListener);
		leftPanelButton.setOnKeyListener(keyListener);
		letterModeButton = (Button) findViewById(ResourceIds.keypadLetterMode);
		letterModeButton.setOnClickListener(clickListener);
		letterModeButton.setOnKeyListener(keyListener);
		clearInputButton = (Button) findViewById(ResourceIds.keypadClearInput);
		clearInputButton.setOnClickListener(clickListener);
		clearInputButton.setOnKeyListener(keyListener);
		rightPanelButton = (Button) findViewById(ResourceIds.keypadRightPanel);
		rightPanelButton.setOnClickListener(clickListener);
		rightPanelButton.setOnKeyListener(keyListener);
		shiftButton = (Button) findViewById(ResourceIds.keypadShift);
		shiftButton.setOnClickListener(clickListener);
		shiftButton.setOnKeyListener(keyListener);
		resetButton = (Button) findViewById(ResourceIds.keypadReset);
		resetButton.setOnClickListener(clickListener);
		resetButton.setOnKeyListener(keyListener);
		confirmModeButton = (Button) findViewById(ResourceIds.keypadConfirmMode);
		confirmModeButton.setOnClickListener(clickListener);
		confirmModeButton.setOnKeyListener(keyListener);
		functionButton1 = (Button) findViewById(ResourceIds.keypadFunction1);
		functionButton2 = (Button) findViewById(ResourceIds.keypadFunction2);
		functionButton3 = (Button) findViewById(ResourceIds.keypadFunction3);
		functionButton4 = (Button) findViewById(ResourceIds.keypadFunction4);
		functionButton5 = (Button) findViewById(ResourceIds.keypadFunction5);
		functionButton6 = (Button) findViewById(ResourceIds.keypadFunction6);
		functionButton7 = (Button) findViewById(ResourceIds.keypadFunction7);
		functionButton1.setOnClickListener(clickListener);
		functionButton2.setOnClickListener(clickListener);
		functionButton3.setOnClickListener(clickListener);
		functionButton4.setOnClickListener(clickListener);
		functionButton5.setOnClickListener(clickListener);
		functionButton6.setOnClickListener(clickListener);
		functionButton7.setOnClickListener(clickListener);
		functionButton1.setOnKeyListener(keyListener);
		functionButton2.setOnKeyListener(keyListener);
		functionButton3.setOnKeyListener(keyListener);
		functionButton4.setOnKeyListener(keyListener);
		functionButton5.setOnKeyListener(keyListener);
		functionButton6.setOnKeyListener(keyListener);
		functionButton7.setOnKeyListener(keyListener);
		digitButton1 = (Button) findViewById(ResourceIds.keypadDigit1);
		digitButton2 = (Button) findViewById(ResourceIds.keypadDigit2);
		digitButton3 = (Button) findViewById(ResourceIds.keypadDigit3);
		digitButton4 = (Button) findViewById(ResourceIds.keypadDigit4);
		digitButton5 = (Button) findViewById(ResourceIds.keypadDigit5);
		digitButton6 = (Button) findViewById(ResourceIds.keypadDigit6);
		digitButton7 = (Button) findViewById(ResourceIds.keypadDigit7);
		digitButton8 = (Button) findViewById(ResourceIds.keypadDigit8);
		digitButton9 = (Button) findViewById(ResourceIds.keypadDigit9);
		digitButton0 = (Button) findViewById(ResourceIds.keypadDigit0);
		digitButton1.setOnClickListener(clickListener);
		digitButton2.setOnClickListener(clickListener);
		digitButton3.setOnClickListener(clickListener);
		digitButton4.setOnClickListener(clickListener);
		digitButton5.setOnClickListener(clickListener);
		digitButton6.setOnClickListener(clickListener);
		digitButton7.setOnClickListener(clickListener);
		digitButton8.setOnClickListener(clickListener);
		digitButton9.setOnClickListener(clickListener);
		digitButton0.setOnClickListener(clickListener);
		digitButton1.setOnKeyListener(keyListener);
		digitButton2.setOnKeyListener(keyListener);
		digitButton3.setOnKeyListener(keyListener);
		digitButton4.setOnKeyListener(keyListener);
		digitButton5.setOnKeyListener(keyListener);
		digitButton6.setOnKeyListener(keyListener);
		digitButton7.setOnKeyListener(keyListener);
		digitButton8.setOnKeyListener(keyListener);
		digitButton9.setOnKeyListener(keyListener);
		digitButton0.setOnKeyListener(keyListener);
		// Each of the 90 character keys is wired the same way: a click appends its tag, the key
		// handler edits the field, and hovering moves focus to it.
		int[] layoutButtonIds = { ResourceIds.keypadCharKey1, ResourceIds.keypadCharKey2, ResourceIds.keypadCharKey3,
				ResourceIds.keypadCharKey4, ResourceIds.keypadCharKey5, ResourceIds.keypadCharKey6, ResourceIds.keypadCharKey7,
				ResourceIds.keypadCharKey8, ResourceIds.keypadCharKey9, ResourceIds.keypadCharKey10, ResourceIds.keypadCharKey11,
				ResourceIds.keypadCharKey12, ResourceIds.keypadCharKey13, ResourceIds.keypadCharKey14, ResourceIds.keypadCharKey15,
				ResourceIds.keypadCharKey16, ResourceIds.keypadCharKey17, ResourceIds.keypadCharKey18, ResourceIds.keypadCharKey19,
				ResourceIds.keypadCharKey20, ResourceIds.keypadCharKey21, ResourceIds.keypadCharKey22, ResourceIds.keypadCharKey23,
				ResourceIds.keypadCharKey24, ResourceIds.keypadCharKey25, ResourceIds.keypadCharKey26, ResourceIds.keypadCharKey27,
				ResourceIds.keypadCharKey28, ResourceIds.keypadCharKey29, ResourceIds.keypadCharKey30, ResourceIds.keypadCharKey31,
				ResourceIds.keypadCharKey32, ResourceIds.keypadCharKey33, ResourceIds.keypadCharKey34, ResourceIds.keypadCharKey35,
				ResourceIds.keypadCharKey36, ResourceIds.keypadCharKey37, ResourceIds.keypadCharKey38, ResourceIds.keypadCharKey39,
				ResourceIds.keypadCharKey40, ResourceIds.keypadCharKey41, ResourceIds.keypadCharKey42, ResourceIds.keypadCharKey43,
				ResourceIds.keypadCharKey44, ResourceIds.keypadCharKey45, ResourceIds.keypadCharKey46, ResourceIds.keypadCharKey47,
				ResourceIds.keypadCharKey48, ResourceIds.keypadCharKey49, ResourceIds.keypadCharKey50, ResourceIds.keypadCharKey51,
				ResourceIds.keypadCharKey52, ResourceIds.keypadCharKey53, ResourceIds.keypadCharKey54, ResourceIds.keypadCharKey55,
				ResourceIds.keypadCharKey56, ResourceIds.keypadCharKey57, ResourceIds.keypadCharKey58, ResourceIds.keypadCharKey59,
				ResourceIds.keypadCharKey60, ResourceIds.keypadCharKey61, ResourceIds.keypadCharKey62, ResourceIds.keypadCharKey63,
				ResourceIds.keypadCharKey64, ResourceIds.keypadCharKey65, ResourceIds.keypadCharKey66, ResourceIds.keypadCharKey67,
				ResourceIds.keypadCharKey68, ResourceIds.keypadCharKey69, ResourceIds.keypadCharKey70, ResourceIds.keypadCharKey71,
				ResourceIds.keypadCharKey72, ResourceIds.keypadCharKey73, ResourceIds.keypadCharKey74, ResourceIds.keypadCharKey75,
				ResourceIds.keypadCharKey76, ResourceIds.keypadCharKey77, ResourceIds.keypadCharKey78, ResourceIds.keypadCharKey79,
				ResourceIds.keypadCharKey80, ResourceIds.keypadCharKey81, ResourceIds.keypadCharKey82, ResourceIds.keypadCharKey83,
				ResourceIds.keypadCharKey84, ResourceIds.keypadCharKey85, ResourceIds.keypadCharKey86, ResourceIds.keypadCharKey87,
				ResourceIds.keypadCharKey88, ResourceIds.keypadCharKey89, ResourceIds.keypadCharKey90 };
		for (int i = 0; i < layoutButtonIds.length; i++) {
			Button button = (Button) findViewById(layoutButtonIds[i]);
			button.setOnClickListener(clickListener);
			button.setOnKeyListener(keyListener);
			enableHoverFocus(button);
		}
		messageView.setText(message);
		firstButton = (Button) findViewById(ResourceIds.keypadFirstButton);
		// Bottom-button text size is 21sp on the density 2.0, 1920 by 1080 screen, 18sp when
		// scaledDensity is exactly 1.15, and 28sp otherwise; the second button repeats the rule.
		if (isFullHd) {
			firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0F);
		} else if (context.getResources().getDisplayMetrics().scaledDensity == 1.15F) {
			firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
		} else {
			firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0F);
		}
		firstButton.setOnClickListener(clickListener);
		// Bottom buttons use the navigation handler, so digit keys cannot type into the field
		// while one of them has focus.
		firstButton.setOnKeyListener(navigationKeyListener);
		firstButton.setOnFocusChangeListener(focusChangeListener);
		firstButton.setText(firstButtonText);
		secondButton = (Button) findViewById(ResourceIds.keypadSecondButton);
		if (isFullHd) {
			secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0F);
		} else if (context.getResources().getDisplayMetrics().scaledDensity == 1.15F) {
			secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
		} else {
			secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0F);
		}
		secondButton.setOnClickListener(clickListener);
		secondButton.setOnKeyListener(navigationKeyListener);
		secondButton.setOnFocusChangeListener(focusChangeListener);
		secondButton.setText(secondButtonText);
		enableHoverFocus(backspaceButton);
		enableHoverFocus(digitButton1);
		enableHoverFocus(digitButton2);
		enableHoverFocus(digitButton3);
		enableHoverFocus(digitButton4);
		enableHoverFocus(digitButton5);
		enableHoverFocus(digitButton6);
		enableHoverFocus(digitButton7);
		enableHoverFocus(digitButton8);
		enableHoverFocus(digitButton9);
		enableHoverFocus(digitButton0);
		enableHoverFocus(functionButton1);
		enableHoverFocus(functionButton2);
		enableHoverFocus(functionButton3);
		enableHoverFocus(functionButton4);
		enableHoverFocus(functionButton5);
		enableHoverFocus(functionButton6);
		enableHoverFocus(functionButton7);
		enableHoverFocus(firstButton);
		enableHoverFocus(secondButton);
		// Starting focus comes from focusIndex; with its default of -1 it lands on the digit 1
		// key, and if that key is absent from the layout no focus is requested.
		View target;
		if (focusIndex == 0) {
			target = secondButton;
		} else if (focusIndex == 1) {
			target = firstButton;
		} else {
			target = digitButton1;
			if (target == null) {
				return;
			}
		}
		target.requestFocus();
	}

	/**
	 * A pointer hovering over the view makes it take focus, so hover and directional keys share
	 * one focus highlight; the hover event is consumed.
	 */
	private void enableHoverFocus(View target) {
		target.setOnHoverListener(new View.OnHoverListener() {
			@Override
			public boolean onHover(View view, MotionEvent event) {
				view.requestFocus();
				return true;
			}
		});
	}
}
