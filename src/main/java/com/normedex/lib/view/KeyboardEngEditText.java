package com.normedex.lib.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * Text field for letters and digits. OK, Enter or a click opens the on-screen KeypadDialog, and
 * its confirmed text is put into the field.
 */
public class KeyboardEngEditText extends ThemedEditText {
	public static final int KEYBOARD_INPUT_TYPE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
	public static final int TYPE_UPPERCASE_ENGLISH_DIGITS = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
	public static final int TYPE_ACCOUNT = InputType.TYPE_CLASS_TEXT;
	public static final int TYPE_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

	private View nextFocusView = null;
	private String dialogTitle = "請輸入文字";
	private int maxLength = 20;
	private int inputType = KEYBOARD_INPUT_TYPE;

	public KeyboardEngEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openKeypadDialog();
			}
		});
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ok = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
				if (ok && event.getAction() == KeyEvent.ACTION_DOWN) {
					openKeypadDialog();
				}
				return ok;
			}
		});
	}

	private void openKeypadDialog() {
		final KeypadDialog dialog = new KeypadDialog(getContext());
		dialog.setMessage(dialogTitle);
		dialog.setMaxLength(maxLength);
		dialog.setInputType(inputType);
		dialog.setInitialInput(getText().toString());
		dialog.setFirstButton("取消", null);
		dialog.setSecondButton("確認", new KeypadDialog.KeyCallback() {
			@Override
			public void onSelected(View view, String inputStr) {
				if (inputStr != null && inputStr.length() > 0) {
					setText(inputStr);
					if (nextFocusView != null) {
						nextFocusView.setFocusable(true);
						nextFocusView.requestFocus();
					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void setInputType(int type) {
		this.inputType = type;
		super.setInputType(type);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public void setNextFocusView(View nextFocusView) {
		this.nextFocusView = nextFocusView;
	}

	public void setParentalDialogTitle(String title) {
		this.dialogTitle = title;
	}
}
