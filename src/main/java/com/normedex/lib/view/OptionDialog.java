/*
 * A dialog with a title, a message, a single-choice list of string options and one confirm button.
 * Setters store the title, message, options, default key and button listener; onCreate builds one
 * LitvRadioButton per option, applies the default and focuses the confirm button.
 * optionClickListener keeps at most one row selected, and getSelectedTag reads back that row's
 * string. Apart from updateMessage, the setters take effect only if called before onCreate.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import dialog.AppDialog;

public class OptionDialog extends AppDialog {
	private final Context context;
	/**
	 * Option strings given through setOptions; each element is cast to String when the rows are
	 * built.
	 */
	private ArrayList options = null;
	private ArrayList optionButtons = null;
	private View.OnClickListener buttonListener;
	private String buttonText;
	private String messageText;
	private String title;
	private float density = 1.0F;
	private int screenWidth;
	private int screenHeight;
	private boolean isFullHd = false;
	private TextView messageView;
	private TextView titleView;
	private String defaultKey;

	public OptionDialog(Context context) {
		super(context, ToastStyleIds.styleId);
		this.context = context;
	}

	/**
	 * Clears the selection on every option row; it does nothing before the rows exist.
	 */
	private void deselectAll() {
		if (optionButtons != null) {
			for (Object optionButton : optionButtons) {
				LitvRadioButton button = (LitvRadioButton) optionButton;
				button.setSelected(false);
			}
		}
	}

	/**
	 * Radio behaviour: clearing all rows first leaves only the clicked row selected.
	 */
	private final View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				deselectAll();
				v.setSelected(true);
			}
		}
	};

	/**
	 * Selects the row whose text equals defaultKey, ignoring case, or the first row when no key is
	 * set. If several rows match, each is clicked in turn and the last stays selected. If none
	 * match, nothing is selected and getSelectedTag returns "".
	 */
	private void focusDefaultOption() {
		Log.i("LitvOptionDialog", "defaultFocusOptionKey: " + defaultKey);
		if (optionButtons != null && optionButtons.size() > 0) {
			if (defaultKey == null || defaultKey.equalsIgnoreCase("")) {
				((LitvRadioButton) (optionButtons.get(0))).performClick();
			} else {
				for (Object optionButton : optionButtons) {
					LitvRadioButton btn = (LitvRadioButton) optionButton;
					if (btn.getText().toString().equalsIgnoreCase(defaultKey)) {
						btn.performClick();
					}
				}
			}
		}
	}

	/**
	 * Returns the tag, which holds the option text, of the first selected row, or "" when there
	 * are no rows or none is selected.
	 */
	public String getSelectedTag() {
		if (optionButtons != null && optionButtons.size() > 0) {
			for (Object optionButton : optionButtons) {
				LitvRadioButton btn = (LitvRadioButton) optionButton;
				Log.i("LitvOptionDialog", btn.getText().toString() + "btn.isSelected(): " + btn.isSelected());
				if (btn.isSelected()) {
					return (String) btn.getTag();
				}
			}
		}
		String returnValue = "";
		Log.i("LitvOptionDialog", "getSelectedResult: " + returnValue);
		return returnValue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View popup = View.inflate(context, LayoutIds.optionLayout, null);
		setContentView(popup);
		density = context.getResources().getDisplayMetrics().density;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// Same exact screen test as in KeypadDialog; it picks the confirm button's text size
		// below.
		isFullHd = density == 2.0F && screenWidth == 1920 && screenHeight == 1080;
		Window dialogWindow = getWindow();
		int padding = getContext().getResources().getDimensionPixelSize(DimenIds.dialogPadding);
		int margin = getContext().getResources().getDimensionPixelSize(DimenIds.dialogMargin);
		// The dialog spans the full width.
		dialogWindow.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		titleView = (TextView) findViewById(ResourceIds.optionTitle);
		titleView.setText(title);
		messageView = (TextView) findViewById(ResourceIds.optionMessage);
		messageView.setText(messageText);
		Button confirmButton = (Button) findViewById(ResourceIds.optionConfirmButton);
		if (isFullHd) {
			confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0F);
		} else if (context.getResources().getDisplayMetrics().scaledDensity == 1.15F) {
			confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
		} else {
			confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0F);
		}
		confirmButton.setText(buttonText);
		confirmButton.setOnClickListener(buttonListener);
		confirmButton.requestFocus();
		// Option rows are built anew from options, and any earlier list is dropped first.
		if (options != null && options.size() > 0) {
			LinearLayout optionsContainer = (LinearLayout) findViewById(ResourceIds.optionContainer);
			if (optionButtons != null) {
				optionButtons.clear();
				optionButtons = null;
			}
			optionButtons = new ArrayList();
			for (Object option : options) {
				String text = (String) option;
				LitvRadioButton radioButton = new LitvRadioButton(context);
				radioButton.setText(text);
				// The tag holds the same string as the label, and getSelectedTag returns it.
				radioButton.setTag(text);
				Log.i("LitvOptionDialog", "key: " + text);
				radioButton.setOnClickListener(optionClickListener);
				optionButtons.add(radioButton);
				optionsContainer.addView(radioButton);
				radioButton.performClick();
			}
			// Clears the clicks made while the rows were added, so only focusDefaultOption decides
			// the final selection.
			deselectAll();
			focusDefaultOption();
		}
		// Focus is requested again after the rows are added, so the confirm button holds it when
		// the dialog appears.
		confirmButton.requestFocus();
	}

	public void setDefaultKey(String key) {
		defaultKey = key;
	}

	public void setMessage(String text) {
		messageText = text;
	}

	public void setOptions(ArrayList list) {
		options = list;
	}

	public void setButton(String text, View.OnClickListener listener) {
		buttonText = text;
		buttonListener = listener;
	}

	public void setTitle(String text) {
		title = text;
	}

	/**
	 * Unlike setMessage, this also updates the visible text once the dialog has been created;
	 * before that it only stores the text.
	 */
	public void updateMessage(String text) {
		messageText = text;
		if (messageView != null) {
			messageView.setText(messageText);
		}
	}
}
