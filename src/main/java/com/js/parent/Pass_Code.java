/*
 * Panel for setting a new six-character parental pass code in two rounds, typed into a
 * ParentalEditText and confirmed with the OK button. The first OK stores the input and asks for it
 * again; the second compares the two ignoring case. On a match with the network up it sends the
 * code to ParentalControlHandler.setKey, whose success reaches the host as onPassCodeAccepted. A
 * mismatch posts a message that shows the retry title and clears the input while the step stays at
 * the second round. The host must set callback before any event, since every listener calls
 * through it.
 */
package com.js.parent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.ParentalEditText;

import app.config2.DataObject;

import ui.dialog.SetTypeDialog;

import app.error.ServiceError;

import app.session2.AccountHolder;
import app.session2.NetworkChecker;

public class Pass_Code extends RelativeLayout implements SetTypeDialog.AlertCallback{
	ParentalEditText inputField;
	Button okButton;
    TextView titleText;
	
	boolean codeSet = false;
	/**
	 * Input from the first round, compared with the second.
	 */
	String lastCode = "";
	String[] digits = new String[6];
	/**
	 * 0 before the first OK, 1 before the confirming OK; showEnterPrompt and a matching second
	 * round set it back to 0.
	 */
	int submissionStep = 0;

    public PassCodeCallback callback;
    NetworkChecker accountHelper;
    
    SetTypeDialog presenter = new SetTypeDialog();

    // Response of API - set pin code
    DataCallback keyCallback = new DataCallback() {
        // On failure the title and step return to the first prompt.
        @Override
        public void Fail(ServiceError error) {
            showEnterPrompt();
        }

        @Override
        public void Success(DataObject data) {
            callback.onPassCodeAccepted();
        }
    };
    
	/**
	 * onPassCodeTouched is sent on each OK click, each focus change and Enter or DPAD_CENTER;
	 * onPassCodeDismissed on Back; onPassCodeAccepted after setKey succeeds; onPassCodeExit from
	 * the dialog.
	 */
	public interface PassCodeCallback {
		void onPassCodeExit();
		void onPassCodeDismissed(boolean restart);
		void onPassCodeTouched();
		void onPassCodeAccepted();
	}
	
    /**
     * Confirming the offline dialog asks the host to exit.
     */
    @Override
    public void onConfirm() {
        callback.onPassCodeExit();
    }
    
	public Pass_Code(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.set_pass_code, this);
        accountHelper = new NetworkChecker(context);
        presenter.callback = this;
        presenter.createDialog(context);
		titleText = (TextView) this.findViewById(R.id.textView2);
		
		okButton = (Button) this.findViewById(R.id.pass_button);
		// OK starts unfocusable, as clearInput leaves it; the input receives it as its next focus
		// view.
		okButton.setTag("1000");
        okButton.setOnClickListener(okClickListener);
        okButton.setOnKeyListener(keyListener);
        okButton.setOnFocusChangeListener(focusListener);
        okButton.setFocusable(false);

	    for (int i = 0; i < digits.length; i++) {
	        digits[i] = "";
	    }
	    
		inputField = (ParentalEditText) this.findViewById(R.id.button001);
		inputField.setNextFocusView(okButton);
	}
	
	/**
	 * The id test passes only for okButton, the one view given this listener.
	 */
	OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callback.onPassCodeTouched();
            if (view.getId() == okButton.getId()) {
            	Log.e("tgc", "ok touched");
            	onSubmit(submissionStep); // check the pass code
            }
        }
    };
    
    /**
     * Enter and DPAD_CENTER only report a touch and return false, so the button's own click
     * handling still reaches okClickListener; Back reports a dismissal and is consumed.
     */
    OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    callback.onPassCodeTouched();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    callback.onPassCodeDismissed(false);
                    return true;
            }
            return false;
        }
    };

    OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            callback.onPassCodeTouched();
        }
    };

    /**
     * Input whose length is not exactly 6 is ignored. Example: OK with 123456 stores it, shows
     * set_pass_str6 and moves to step 1; a second OK with 123456 calls setKey, while 123457 keeps
     * step 1 and shows set_pass_str7.
     */
    private void onSubmit(int step) {
        String input = this.getEnteredText();
        if (input.length() != 6)
        	return;
        switch (step) {
            case 0: // first submission.
                TextView titleText = (TextView) this.findViewById(R.id.textView2);
                titleText.setText(this.getResources().getString(R.string.set_pass_str6));
                lastCode = input;
                if (inputField != null)
                    inputField.requestFocus();
                clearInput();
                submissionStep++;
                break;
            case 1: // second submission. Compare the two submission, and choose success or fail
            	submissionStep = 0;
            	if (input.equalsIgnoreCase(lastCode)) {

                    // The network is checked only after a match; returning here keeps the typed
                    // input and leaves the step at 0.
                    if(!accountHelper.isOnline()){
                    	presenter.showDialog();
                    	return;
                    }
            		
					ParentalControlHandler.getInstance().setKey(input, AccountHolder.getInstance().getAccount().getAccountId() , keyCallback);
            		
                    clearInput();
                } else {
                	submissionStep = 1;
                    Message msg = new Message();
                    msg.what = 267;
                    messageHandler.sendMessage(msg); 
                } 
                break;
        }
    }
    
    /**
     * Built with the constructing thread's looper; only messages whose what is 267 act, refocusing
     * the input, showing set_pass_str7 and clearing it.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 267) {
                if (inputField != null)
                    inputField.requestFocus();
                titleText.setText(getResources().getString(R.string.set_pass_str7));
                clearInput();
            }
        }
    };    	
    
    /**
     * Empty when the input is missing, which fails the length check in onSubmit.
     */
    private String getEnteredText() {
        if (inputField != null)
            return inputField.getText().toString();
        else 
            return "";
    }

    /**
     * Empties the input and makes it focusable, blanks the digit slots, and makes OK unfocusable
     * again.
     */
    public void clearInput() {
        if (inputField != null) {
            inputField.setText("");
            inputField.setFocusable(true);
            inputField.invalidate();
        }
        for (int i = 0; i < digits.length; i++) {
            digits[i] = "";
        }
        okButton.setFocusable(false);
    }
    
    /**
     * Restores the first-round title and step 0 but leaves lastCode and the input untouched.
     */
    public void showEnterPrompt() {
        TextView titleText = (TextView) this.findViewById(R.id.textView2);
        titleText.setText(this.getResources().getString(R.string.set_pass_str2));
        this.submissionStep = 0;
    }

	/**
	 * Empties and refocuses the input without touching the digit slots or OK's focusability.
	 */
	public void focusInput() {
		if(inputField!=null){
			inputField.setText("");
			inputField.setFocusable(true);
			inputField.invalidate();
			inputField.requestFocus();
			inputField.requestFocus(FOCUS_LEFT);
		}
	}


}
