/*
 * Panel offering cancel or retype after a pass code fails, reporting through PassCodeFailCallback.
 * Both buttons share one click listener and one focus listener, each sending onPassCodeTouched;
 * clicks also send onRetypeChosen.
 */
package com.js.parent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.js.litv.home.R;

public class Pass_Code_Fail extends RelativeLayout {

	public PassCodeFailCallback callback;
	
	public interface PassCodeFailCallback {
		void onPassCodeTouched();
		void onRetypeChosen(boolean retype);
	}
	
	Button cancelButton;
	Button retypeButton;
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			callback.onPassCodeTouched();
			Button button = (Button) view;
			// Tags are set as strings in the constructor; cancel's 1000 gives retype false, and
			// any other tag, here retype's 2000, gives true.
			int tag = Integer.parseInt(button.getTag().toString());
			callback.onRetypeChosen(tag != 1000);
		}
	};
	
	OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			callback.onPassCodeTouched();
		}
	};
	
	public Pass_Code_Fail(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.set_pass_code_fail, this);
		cancelButton = (Button) this.findViewById(R.id.passcode_cancel);

		cancelButton.setTag("1000");
		
		cancelButton.setOnClickListener(clickListener);
		cancelButton.setOnFocusChangeListener(focusListener);
		
		retypeButton = (Button) this.findViewById(R.id.passcode_retype);
		retypeButton.setTag("2000");

		retypeButton.setOnClickListener(clickListener);
		retypeButton.setOnFocusChangeListener(focusListener);
	}
}
