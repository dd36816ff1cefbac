/*
 * Congratulations screen of the registration flow: it inflates one of two layouts chosen by the
 * layout version, shows a masked mobile number in the header, and exposes a single next button
 * whose click handler the caller supplies.
 */
package app.register.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.js.litv.home.R;

import version.VersionChecker;

public class CongratulationsView extends FrameLayout{

	/***
	 *
	 * Variables
	 *
	 */
	
	// root view
	private View rootView = null;
	
	
	// Mobile number
	private TextView headerTitle = null;
	
	
	// Next button
	private Button nextButton = null;
	
	
	/***
	 *
	 * Constructor
	 *
	 */
	public CongratulationsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		
		// inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Version 0 selects the original layout and any other value the v2 layout; both must
		// define the ids looked up below.
		if (VersionChecker.getLayoutVersion(context) == 0){
			this.rootView = inflater.inflate(R.layout.lgi_r0045_congratulations, this);
		} else {
			VersionChecker.getLayoutVersion(context);
			this.rootView = inflater.inflate(R.layout.lgi_r0045_congratulations_v2, this);
		}

		// init mobile number
		this.headerTitle = (TextView)this.rootView.findViewById(R.id.register_header_left_title);
		
		
		// Next button
		this.nextButton = (Button)this.rootView.findViewById(R.id.r0045_next_button);


		// Every D-pad direction points back to the button itself, so focus cannot leave it while
		// this screen is shown.
		this.nextButton.setNextFocusDownId(this.nextButton.getId());
		this.nextButton.setNextFocusUpId(this.nextButton.getId());
		this.nextButton.setNextFocusLeftId(this.nextButton.getId());
		this.nextButton.setNextFocusRightId(this.nextButton.getId());
	}
	
	
	/***
	 *
	 * Set focus to the next button
	 *
	 */
	public void focusNextButton(){
		this.nextButton.requestFocus();
	}
	
	
	/***
	 *
	 * Set the mobile number
	 *
	 */
	public void setMobileNumber(String mobileNumber){
		// Null or empty input leaves the header untouched. Otherwise only the first two and last
		// three characters are kept, e.g. 0912345678 becomes 09*****678; input shorter than three
		// characters makes substring throw.
		if (mobileNumber != null && !mobileNumber.equals("")) {
			String front2Digits = mobileNumber.substring(0, 2);
			String end3Digits = mobileNumber.substring(mobileNumber.length() - 3);


			headerTitle.setText(front2Digits + "*****" + end3Digits);
		}


	}
	
	
	/***
	 *
	 * Set the listener for next button
	 *
	 */
	public void setOnNextStepClickListener(View.OnClickListener listener){
		this.nextButton.setOnClickListener(listener);
	}
}
