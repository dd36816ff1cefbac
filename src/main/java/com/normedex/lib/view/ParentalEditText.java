/*
 * Provides a masked numeric field for a parental PIN that is mostly filled through a
 * PinKeypadDialog. The constructor applies the length filter, input type, masking, hint and
 * listeners, and a click or a press of center, enter or A opens the dialog prefilled with the
 * current digits. A confirmed non-empty PIN replaces the text and hands focus to the view given to
 * setNextFocusView. The same hand-off happens once typed digits reach maxLength. dispatchKeyEvent
 * remaps enter to center and star or left shift to delete before the key listener sees them.
 */
package com.normedex.lib.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ParentalEditText extends ThemedEditText {
	private View nextFocusView = null;
	private String dialogTitle = "請輸入家長監護密碼";
	private int maxLength = 6;
	/**
	 * The setInputType override keeps this in step with the view, so the dialog gets the same type
	 * the field uses.
	 */
	private int inputType = InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD;


	public ParentalEditText(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		applyColors();
	}

	private void applyColors() {
        setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength),
        });
        setInputType(inputType);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        setHint("請輸入" + maxLength + "碼數字");
        setPadding(10, 0, 10, 0);
        setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
                openPasswordDialog();
            }
        });
        setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action = event.getAction();
                // Enter arrives here already turned into center by dispatchKeyEvent. Either way
                // the press opens the dialog and is consumed.
                if (action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_A)) {
                    openPasswordDialog();
                    return true;
                }
				// An arrow press moves focus to the nearest view in that direction. If there is
				// none, the key falls through to the final return and is not consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_UP: {
							if (v.focusSearch(View.FOCUS_UP) != null) {
								v.focusSearch(View.FOCUS_UP).requestFocus();
								return true;
							}
							break;
						}
						case KeyEvent.KEYCODE_DPAD_DOWN: {
							if (v.focusSearch(View.FOCUS_DOWN) != null) {
								v.focusSearch(View.FOCUS_DOWN).requestFocus();
								return true;
							}
							break;
						}
						case KeyEvent.KEYCODE_DPAD_LEFT: {
							if (v.focusSearch(View.FOCUS_LEFT) != null) {
								v.focusSearch(View.FOCUS_LEFT).requestFocus();
								return true;
							}
							break;
						}
						case KeyEvent.KEYCODE_DPAD_RIGHT: {
							if (v.focusSearch(View.FOCUS_RIGHT) != null) {
								v.focusSearch(View.FOCUS_RIGHT).requestFocus();
								return true;
							}
							break;
						}
						default:
							break;
					}
				}

				// This is checked on the release of a digit, after the press has added it. With
				// maxLength 6, the release of the sixth digit moves focus to nextFocusView.
				if (event.getAction() == KeyEvent.ACTION_UP && ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) || (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9))) {
					if (length() == maxLength && nextFocusView != null) {
						nextFocusView.setFocusable(true);
						nextFocusView.requestFocus();
					}
				}

                // Center and enter releases are consumed as well, so the release of the press that
                // opened the dialog is not passed on.
                return (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER);
			}
		});
    }

	private void openPasswordDialog() {
        PinKeypadDialog dialog = new PinKeypadDialog(getContext());
        dialog.setPinLength(maxLength);
        dialog.setTitle(dialogTitle);
        dialog.setInputType(inputType);
        dialog.setInitialDigits(getText().toString());
		dialog.setRightButton("確認", new PinKeypadDialog.KeypadConfirmListener() {
			@Override
			public void onConfirm(View v, String password) {
				setAnsCallback(password);
                dialog.dismiss();
			}
		});
		dialog.setLeftButton("取消", null);
        dialog.show();
    }

	private void setAnsCallback(String ans) {
		// A null or empty answer leaves both the text and the focus unchanged.
		if (ans == null || ans.equalsIgnoreCase("")) {
			return;
		}
		setText(ans);

		if (nextFocusView != null) {
			nextFocusView.setFocusable(true);
			nextFocusView.requestFocus();
		}
	}
	
	@SuppressWarnings("unused")
    @SuppressLint("NewApi")
    @TargetApi(14)
	private void setOnHoverListener(View v){
        v.setOnHoverListener(new OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                v.requestFocus();
                return true;
            }
        });
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The replacement event carries only the original action and the new key code, so the
		// original's repeat count and meta state are not passed on.
		KeyEvent newEvent = null;
		int keyCode = event.getKeyCode();
		int keyCodeAction = event.getAction();

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            newEvent = new KeyEvent(keyCodeAction, KeyEvent.KEYCODE_DPAD_CENTER);
        } else if (keyCode == KeyEvent.KEYCODE_STAR) {
            newEvent = new KeyEvent(keyCodeAction, KeyEvent.KEYCODE_DEL);
		} else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
           newEvent = new KeyEvent(keyCodeAction, KeyEvent.KEYCODE_DEL);
		} else {
			return super.dispatchKeyEvent(event);
		}

        return super.dispatchKeyEvent(newEvent);
	}

    @Override
    public void setInputType(int type) {
        this.inputType = type;
        super.setInputType(type);
    }

	/**
	 * Replaces every input filter with one length filter and refreshes the hint. The digit
	 * auto-advance and the dialog both read the new maxLength.
	 */
	public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
		setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(maxLength)
		});
        setHint("請輸入" + maxLength + "碼數字");
	}

	public void setNextFocusView(View nextFocusView) {
		this.nextFocusView = nextFocusView;
	}

	public void setParentalDialogTitle(String title) {
		this.dialogTitle = title;
	}

	/**
	 * Back to the empty field with its hint, as a new one shows.
	 */
	public void reset() {
		setText("");
		setHint("請輸入" + maxLength + "碼數字");
	}
}
