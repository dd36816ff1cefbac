/*
 * Success panel shown after a new pass code is accepted, with one finish button that reports
 * onPassCodeRightFinished to the host. Click, Enter, DPAD_CENTER and Back all report finishing.
 */
package com.js.parent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.js.litv.home.R;
import com.normedex.lib.utils.Log;

public class Pass_Code_Right extends RelativeLayout {

	public PassCodeRightCallback callback;
	
	public interface PassCodeRightCallback {
		void onPassCodeRightFinished();
	}
	
	Button finishButton;
	
	OnClickListener clickListener = new View.OnClickListener() {
		 @Override
	        public void onClick(View view) {
	            // The id test matches only finishButton, the sole view given this listener.
	            if (view.getId() == finishButton.getId())
	            {
	            	Log.e("tgc", "ok touched");
					callback.onPassCodeRightFinished();
	            } 
	        }
	};
	
	/**
	 * Enter and DPAD_CENTER report and return false, leaving the key to the button's own handling;
	 * Back reports and is consumed so it goes no further.
	 */
	OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			switch (keyCode) {
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        case KeyEvent.KEYCODE_ENTER:
            	callback.onPassCodeRightFinished();
                break;
            case KeyEvent.KEYCODE_BACK:
            	callback.onPassCodeRightFinished();
                return true;
			 }
        return false;			
		}
		
	};
	
	public Pass_Code_Right(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.set_pass_code_right, this);
		finishButton = (Button) this.findViewById(R.id.pass_fin);
		finishButton.setTag("1000");
		
		finishButton.setOnClickListener(clickListener);
		finishButton.setOnKeyListener(keyListener);
	}

}
