/*
 * Shows a two-button prompt from its own layout and turns what the user does on it into calls on
 * one ErrorPassCodeListener. Every click, key event and focus change on either button first
 * reports onUserAction; a click then picks onCancel or onRetype by the clicked button's tag.
 */
package com.js.subgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.js.litv.home.R;

public class Error_Pass_Code extends RelativeLayout {
	/**
	 * Must be assigned before either button can take focus, keys or clicks, since all three
	 * handlers call it without a null check.
	 */
	public ErrorPassCodeListener listener;
	public Error_Pass_Code(Context context, AttributeSet attrs) {
	    super(context, attrs);  
		
		View.inflate(context, R.layout.set_error_pass_code, this);
		
		Button btnCancel=(Button) findViewById(R.id.error_cancel);
		btnCancel.setOnClickListener(clickListener);
		btnCancel.setOnKeyListener(keyListener);
		btnCancel.setOnFocusChangeListener(focusListener);
		
		Button btnRetype=(Button) findViewById(R.id.error_retype);
		btnRetype.setOnClickListener(clickListener);
		btnRetype.setOnKeyListener(keyListener);
		btnRetype.setOnFocusChangeListener(focusListener);
	}
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onUserAction();
			// The tags come from the layout; tag "1" (case ignored) cancels and any other tag
			// retypes.
			if(v.getTag().toString().equalsIgnoreCase("1")){
				listener.onCancel();
			}else{
				listener.onRetype();
			}
		}
	};
	
	OnKeyListener keyListener = new OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			listener.onUserAction();
			// Returning false leaves the key unconsumed, so the button's own handling, including a
			// click from a select key, still runs.
			return false;
		}
	};
	
	
	OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			listener.onUserAction();
		}
	};

	public interface ErrorPassCodeListener{
		public void onUserAction();
		public void onCancel();
		public void onRetype();
	}
}
