/*
 * Passcode step of the registration flow: it inflates a layout picked by the layout version, reads
 * the typed passcode, shows an error message and a title, and forwards next and previous clicks to
 * listeners the caller sets. It also intercepts the star key so that, while the passcode field has
 * focus and holds text, the star erases a character instead of being typed.
 */
package app.register.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.view.KeyboardEngEditText;

import version.VersionChecker;

public class PasscodeInputView extends FrameLayout {
	/**
	 * 
	 * Variables
	 * 
	 */
	
	// root view
	private View rootView = null;
	
	
	// EditText for passcode input
	private KeyboardEngEditText passcodeEditText = null;
	

	// Error message
	private TextView errorMessage = null;
	
	
	// Pre step button
	private Button preStepButton = null;
	
	
	// Next step button
	private Button nextStepButton = null;
	
	
	// Content title
	private TextView contentTitle = null;
	
	private Context context;
	
	
	/**
	 * 
	 * Constructor
	 * 
	 */
	public PasscodeInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		
		// inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (VersionChecker.getLayoutVersion(context) == 0){
			this.rootView = inflater.inflate(R.layout.lgi_r004_input_passcode, this);
		} else {
			VersionChecker.getLayoutVersion(context);
			this.rootView = inflater.inflate(R.layout.lgi_r004_input_passcode_v2, this);
		}


		
		
		// passcode edit text
		this.passcodeEditText = (KeyboardEngEditText)this.rootView.findViewById(R.id.r004_passcode_edit_text);
		this.passcodeEditText.setMaxLength(8);
		
		
		// Error message
		this.errorMessage = (TextView)this.rootView.findViewById(R.id.r004_error_message);
		
		
		// Next step button
		this.nextStepButton = (Button)this.rootView.findViewById(R.id.r004_next_step_button);
		
		
		// Pre step button
		this.preStepButton = (Button)this.rootView.findViewById(R.id.r004_pre_step_button);
		
		
		// Content title
		this.contentTitle = (TextView)this.rootView.findViewById(R.id.r004_content_title);
		
		
	}
	
	
	/***
	 *
	 * Move the focus to the passcode input field
	 *
	 */
	public void requestPasscodeFocus(){
		// Any exception from requestFocus is printed and swallowed so a focus failure does not
		// break the caller's flow.
		try{
			this.passcodeEditText.requestFocus();
		} catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * override dispatchKeyEvent: the star key deletes a character in a non-empty passcode field
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		
		
		int keyCode = event.getKeyCode();
		int action = event.getAction();


		
		// Only a star pressed while the passcode field has focus and holds text is intercepted; on
		// an empty field or with focus elsewhere the star goes through the normal dispatch below.
		if(keyCode == KeyEvent.KEYCODE_STAR &&
				this.passcodeEditText.hasFocus() &&
				this.passcodeEditText.getText() != null && 
				!this.passcodeEditText.getText().toString().equals("")){
		
			
			// A DEL down event is synthesized only on ACTION_DOWN, so one press deletes one
			// character; the matching ACTION_UP is still consumed so the star never reaches the
			// field.
			if(action == KeyEvent.ACTION_DOWN){
				this.passcodeEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			}
			
			
			return true;
		}
		
		
		return super.dispatchKeyEvent(event);
	}

	
	/**
	 * 
	 * Getter
	 * 
	 */
	public String getPassCode(){
		Editable editableText = this.passcodeEditText.getText();
		// Returns an empty string instead of null when the field has no text, so callers can
		// compare without a null check.
		return editableText != null ? editableText.toString() : "";
	}
	
	
	/**
	 * 
	 * Setter
	 * 
	 */
	public void setContentTitle(String title){
		this.contentTitle.setText(title);
	}
	public void setErrorMessage(String message){
		this.errorMessage.setText(message);
	}
	public void setOnNextStepClickListener(OnClickListener listener){
		this.nextStepButton.setOnClickListener(listener);
	}
	public void setOnPreStepClickListener(OnClickListener listener){
		this.preStepButton.setOnClickListener(listener);
	}
}
