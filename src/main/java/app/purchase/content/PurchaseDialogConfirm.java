/*
 * Wraps a confirm layout in its own Dialog: the constructor inflates the layout, hides both
 * buttons, sizes the window from dimension resources and registers itself as key listener. Callers
 * set the title, description, error code and buttons, then call showDialog. A button becomes
 * visible only when given a non-empty label, and pressing it runs the caller's listener and then
 * dismisses. Back-type keys dismiss unless the dialog is not cancelable and has no back listener;
 * after dismissDialog nulls the dialog, showDialog can no longer show it.
 */
package app.purchase.content;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import version.VersionChecker;

import com.js.litv.home.R;

public class PurchaseDialogConfirm extends LinearLayout implements
		DialogInterface.OnKeyListener {
	private final String logTag = "JSPurchase(PurchaseDialogConfirm)";
	private Context context;
	private TextView titleView;
	private TextView descView;
	private TextView negativeButton, positiveButton;
	private View contentView = null;

	private Dialog dialog = null;
	private TextView errorCodeView;
	private OnClickListener backKeyListener = null;
	/**
	 * Consulted only when no back listener is set; with a listener, Back always dismisses.
	 */
	private boolean cancelable = true;
	/**
	 * Set by ignoreNextKey; onKey swallows one event and clears the flag, and since key-down and
	 * key-up reach onKey separately, each counts as one event.
	 */
	private boolean suppressNextKey = false;

	public PurchaseDialogConfirm(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		final LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Layout version 0 selects the original layout and any other value selects the v2 layout.
		if( VersionChecker.getLayoutVersion( this.getContext() ) == 0 ) {
			this.contentView = inflator.inflate(
					R.layout.pcs_purchase_dialog_confirm, this);
		} else {
			VersionChecker.getLayoutVersion( this.getContext() );
			this.contentView = inflator.inflate(
					R.layout.pcs_purchase_dialog_confirm_v2, this);
		}
		this.titleView = (TextView) this.contentView
				.findViewById(R.id.purchase_dia_confirm_tit);
		this.descView = (TextView) this.contentView
				.findViewById(R.id.purchase_dia_confirm_desc);
		positiveButton = (TextView)this.contentView
						.findViewById(R.id.purchase_dia_comfirm_pos_right_btn);
		negativeButton = (TextView) this.contentView
						.findViewById(R.id.purchase_dia_comfirm_neg_left_btn);
		this.errorCodeView = (TextView) this.contentView
				.findViewById(R.id.purchase_dia_confirm_error_code);

		// initial both two buttons to gone
		positiveButton.setVisibility(View.GONE);
		negativeButton.setVisibility(View.GONE);

		// Created once here; showDialog reuses this instance until dismissDialog releases it, and
		// this view becomes its whole content.
		this.dialog = new Dialog(this.context, R.style.alert_dialog);
		this.dialog.setCancelable(true);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.dialog.setContentView(this);
		// Every key reaches onKey first, and onKey returns true for back-type keys, so the
		// dialog's own setCancelable(true) never acts on them.
		this.dialog.setOnKeyListener(this);

		int dialogWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		int dialogHeight = this.context.getResources().getDisplayMetrics().heightPixels;

		Window window = dialog.getWindow();
		dialogWidth = getContext().getResources().getDimensionPixelSize(
				R.dimen.alert_dialog_width);
		dialogHeight = getContext().getResources()
				.getDimensionPixelSize(R.dimen.alert_dialog_height);
		// Width is the alert_dialog_width dimension. Height is the alert_dialog_height dimension.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = dialogWidth;
		lp.height = dialogHeight;

		this.dialog.getWindow().setAttributes(lp);

	}

	/**
	 * Dismisses, then drops the dialog, both buttons, the title and the description; any dismiss
	 * failure is ignored. Both button handlers and onKey end here, so every way of closing leaves
	 * the same state.
	 */
	public void dismissDialog() {
		try {
			this.dialog.dismiss();
		} catch (Exception ignore) {/* dialog may already be released */
		}
		negativeButton = null;
		this.dialog = null;
		positiveButton = null;
		this.titleView = null;
		this.descView = null;
	}

	/*
	 * ignore the next key event received by the dialog
	 */
	public void ignoreNextKey() {
		this.suppressNextKey = true;
	}

	/**
	 * A null or empty label hides the button, but the click handler is still installed; a visible
	 * negative button also takes focus, making it the default choice.
	 */
	public void setNegativeButton(final String actName,
			final OnClickListener clickListener) {
		if ((actName == null) || actName.isEmpty()) {
			negativeButton.setVisibility(View.GONE);
		} 
		else {
			negativeButton.setText(actName);
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.requestFocus();
		}

		// The wrapper always dismisses after the caller's listener, which may be null.
		negativeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				if (clickListener != null) {
					clickListener.onClick(view);
				}
				dismissDialog();
			}
		});
	}

	/**
	 * Same as setNegativeButton, except the positive button does not take focus here;
	 * setBtnFocus(1) does that.
	 */
	public void setPositiveButton(final String actName,
			final OnClickListener clickListener) {
		if ((actName == null) || actName.isEmpty()) {
			positiveButton.setVisibility(View.GONE);
		} 
		else {
			positiveButton.setText(actName);
			positiveButton.setVisibility(View.VISIBLE);
		}
		positiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
				dismissDialog();
			}
		});
	}

	/**
	 * Dismisses any showing instance before show; exceptions from either call, including after
	 * dismissDialog has nulled the dialog, are printed and not rethrown.
	 */
	public void showDialog() {
		try {
			this.dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		/* 顯示dialog */
		try {
			this.dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKey(final DialogInterface dia, final int keyCode,
			final KeyEvent event) {
		// A suppressed key is consumed with no other effect, whatever its code.
		if (this.suppressNextKey) {
			this.suppressNextKey = false;
			return true;
		}
		// Back-type keys always return true: with a back listener, it runs and the dialog closes;
		// without one, a non-cancelable dialog stays open and a cancelable one closes. Other keys
		// return false so the focused button handles them.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_ESCAPE)
				|| (keyCode == KeyEvent.KEYCODE_BUTTON_B) ){
			if (this.backKeyListener == null) {
				if (!this.cancelable) {
					return true;
				}
			} else {
				this.backKeyListener.onClick(this);
			}
			dismissDialog();
			return true;
		}
		return false;
	}

	/**
	 * 0 focuses the negative button and 1 the positive one; other values are ignored.
	 */
	public void setBtnFocus(int tag) {
		switch (tag) {
		case 0: // negative button
			negativeButton.requestFocus();
			break;
		case 1: // positive button
			positiveButton.requestFocus();
			break;
		}
	}

	public void setCancelable(final boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * The text is parsed as HTML, so tags in desc render as formatting.
	 */
	public void setDesc(final String desc) {
		this.descView.setText(Html.fromHtml(desc));
	}

	public void setErrorCode(final String errorCode) {
		this.errorCodeView.setText(errorCode);
	}

	/**
	 * The listener receives this view and takes the place of the cancelable check for back-type
	 * keys; the dialog is dismissed after it returns.
	 */
	public void setOnBackKeyListener(final OnClickListener keyListener) {
		this.backKeyListener = keyListener;
	}

	public void setTitle(final String title) {
		this.titleView.setText(title);
	}
}
