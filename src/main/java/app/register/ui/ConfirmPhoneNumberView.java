package app.register.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.js.litv.home.R;

import version.VersionChecker;

/**
 * Confirmation step showing the entered phone number with previous, next and cancel buttons. One
 * TextView carries both the normal message and error messages.
 */
public class ConfirmPhoneNumberView extends FrameLayout {
	/**
	 * 
	 * Variables
	 * 
	 */
	
	// root view
	private View rootView = null;
	
	
	// Phone number
	private TextView phoneNumberText = null;

	
	// Message
	private TextView messageText = null;
	
	
	// Pre step button
	private Button preStepButton = null;
	
	
	// Next step button
	private Button nextStepButton = null;
	
	
	// Cancel button
	private Button cancelButton = null;
	
	
	// Final message
	private String message = "";
	
	
	// Phone number
	private String phoneNumber = "";


	// 出生年
	private String birthYear = "";


	// 性別
	private String sex = "";

	// 父Activity
	private Context context;


	/**
	 * 
	 * Constructor
	 * 
	 */
	public ConfirmPhoneNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;


		// inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		// Layout version 0 uses the original layout and any other value uses the v2 layout.
		if (VersionChecker.getLayoutVersion(context) == 0){
			this.rootView = inflater.inflate(R.layout.lgi_r003_confirm_phone_number, this);
		} else {
			VersionChecker.getLayoutVersion(context);
			this.rootView = inflater.inflate(R.layout.lgi_r003_confirm_phone_number_v2, this);
		}

		// init phone number text
		this.phoneNumberText = (TextView)this.rootView.findViewById(R.id.r003a_confirm_phone_number);
		
		
		// Message
		this.messageText = (TextView)this.rootView.findViewById(R.id.r003a_message);
		
		
		// Pre step button
		this.preStepButton = (Button)this.rootView.findViewById(R.id.r003_pre_step_button);
		
		
		// Next step button
		this.nextStepButton = (Button)this.rootView.findViewById(R.id.r003_next_step_button);
		
		
		// Cancel button
		this.cancelButton = (Button)this.rootView.findViewById(R.id.r003_cancel_button);


		// Kept so showConfirmState can restore the normal message after setErrorMessage has
		// replaced it.
		this.message = this.context.getString(R.string.lgi_r003_confirm_phone_number_message);
	}
	
	
	/**
	 * 
	 * Initialize the confirmation state
	 * 
	 */
	public void showConfirmState(){
		
		
		// Set message
		this.setMessage(this.message);
		
		
		// Set the text on cancel button
		this.setCancelText("");
	
		
		// Hide the cancel button
		this.setCancelButtonVisibility(View.GONE);
		
		
		// Set next step button to visible
		this.setNextStepButtonVisibility(View.VISIBLE);


		// Set pre step button to visible
		this.setPreStepVisibility(View.VISIBLE);
		
		
		// Focus to the next button
		this.nextStepButton.requestFocus();
	}
	
	
	/**
	 * 
	 * Getter
	 * 
	 */
	public int getCancelButtonVisibility(){
		return this.cancelButton.getVisibility();
	}
	public String getCancelText(){
		return this.cancelButton.getText().toString();
	}
	public String getPhoneNumber(){
		return this.phoneNumber;
	}
	
	
	/**
	 * 
	 * Setter
	 * 
	 */



	public void setBirthYear (String year) {this.birthYear = year; }

	/**
	 * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
	 */
	public void setCancelButtonVisibility(int visible){
		this.cancelButton.setVisibility(visible);
	}
	public void setCancelText(String text){
		this.cancelButton.setText(text);
	}
	public void setErrorMessage(String message){
		
		
		// Set color and text
		this.messageText.setTextColor(Color.RED);
		// Color is set together with the text because setMessage and setErrorMessage share one
		// TextView. setMessage switches it back to white.
		this.messageText.setText(message);
	}
	
	
	/**
	 * 
	 * Event handler for buttons
	 * 
	 */
	public void setOnCancelClickListener(OnClickListener listener){
		this.cancelButton.setOnClickListener(listener);
	}
	public void setOnNextStepClickListener(OnClickListener listener){
		this.nextStepButton.setOnClickListener(listener);
	}


	public void setOnPreStepClickListener(OnClickListener listener) {
		this.preStepButton.setOnClickListener(listener);
	}


	public void setMessage(String message){
		
		
		// Set color and text
		this.messageText.setTextColor(Color.WHITE);
		// Restores white after any earlier error text.
		this.messageText.setText(message);
	}


	public void setNextStepButtonVisibility(int visible){
		this.nextStepButton.setVisibility(visible);
	}


	public void setPhoneNumber(String phoneNumber){
		// The field is what getPhoneNumber returns; the text view only displays it.
		this.phoneNumber = phoneNumber;
		this.phoneNumberText.setText(phoneNumber);
	}


	// 性別
	public void setSex(String sex) {
		this.sex = sex;
	}

	// Visibility of the pre step button
	public void setPreStepVisibility(int visible) {
		this.preStepButton.setVisibility(visible);
	}
}
