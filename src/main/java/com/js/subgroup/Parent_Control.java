/*
 * Drives a parental-control passcode panel made of a ParentalEditText, one action button and
 * labels for status, rating, content filter and credit restriction. loadParentalStatus asks
 * ParentalControlHandler whether the account has a key and fills the labels. After that, each
 * button press is read by state: 0 captures a new code, 1 confirms it and stores it with setKey,
 * and any other value verifies it through login. Network callbacks only post message codes to
 * handler, which updates the views and reports to ParentControlListener. settingActivity must be
 * set before loading or submitting, since every server call reads its account id.
 */
package com.js.subgroup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.settings.SettingActivity;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.parentalcontrol.HasKey;
import com.normedex.lib.data.parentalcontrol.LoginResult;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.AutoSplitTextView;
import com.normedex.lib.view.ParentalEditText;

import app.config2.DataObject;
import app.error.ServiceError;
import app.session2.NetworkChecker;
import ui.dialog.SetTypeDialog;

public class Parent_Control extends RelativeLayout implements SetTypeDialog.AlertCallback{

	/**
	 * Must be set before the panel is used; the click, key, focus and handler code all call it
	 * without a check.
	 */
	public ParentControlListener uiListener;
	/**
	 * 0 takes a new code, 1 confirms it, and any other value, such as the -1 from resetState,
	 * verifies an existing code.
	 */
	public int state = 0;
	private SettingActivity settingActivity;
	Context context;
	NetworkChecker networkChecker;

	
	public Parent_Control(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
		View.inflate(context, R.layout.set_parent_control, this);
		
		this.context = context;
		networkChecker = new NetworkChecker(context);

		// lockHelper and the listener fields are declared further down, but as field initializers
		// they are already built when this body runs after super().
		lockHelper.callback = this;
		lockHelper.createDialog(context);
		
		actionButton = (Button) findViewById(R.id.parent_button);
		actionButton.setTag("1000");
		actionButton.setOnClickListener(okClickListener);
		actionButton.setOnKeyListener(backKeyListener);
		actionButton.setOnFocusChangeListener(focusChangeListener);
		
		// The button starts outside focus order, and resetInputField takes it out again after each
		// press.
		actionButton.setFocusable(false);

		statusArea = (RelativeLayout) findViewById(R.id.layout_status_area);
		statusText = (TextView) findViewById(R.id.txt_parent_status);
		ratingLabel = (AutoSplitTextView) findViewById(R.id.label_rating);
		ratingLabel.setAutoSplitForcedEnabled(true);
		ratingLabel.setText(getResources().getString(R.string.set_parent_str2));
		ratingValue = (AutoSplitTextView) findViewById(R.id.txt_rating);
		ratingValue.setAutoSplitForcedEnabled(true);
		contentFilterValue = (AutoSplitTextView) findViewById(R.id.txt_content_filter);
		contentFilterValue.setAutoSplitForcedEnabled(true);
		creditsLabel = (TextView) findViewById(R.id.label_credits);
		tipText = (AutoSplitTextView) findViewById(R.id.txt_input_tip);
		tipText.setAutoSplitForcedEnabled(true);
		
		ratingText = "";
		clearRatingText();
		// The panel shows the dimmed status until loadParentalStatus reports the real state.
		showUnlockedStatus();
		
		passcodeInput = (ParentalEditText) findViewById(R.id.txt_parentCode);
		passcodeInput.setNextFocusView(actionButton);
		
	}
	
	private void showUnlockedStatus(){
		try {

			setLabelText(statusText, "", getResources().getString(R.string.set_parental_switch_str9), getResources().getColor(R.color.set_litvorange));
				// 35% opacity here; the enabled branch in loadParentalStatus restores full
				// opacity.
				statusArea.setAlpha(0.35f);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void clearRatingText() {
		ratingText = "";
	}

	/**
	 * Offline it shows the dialog; otherwise only a code of exactly 6 characters is sent to login,
	 * and the answer arrives in loginCallback. Both paths return false.
	 */
	private boolean comparePasscode() {
		Log.e("tgc", "compare");
		if(!networkChecker.isOnline()){
			lockHelper.showDialog();
			return false;
		}
		
		inputCode =  getPasscodeInput();
		// authState 0 tells loginCallback this reply is a verification, not a key store.
		authState = 0;
		if (inputCode != null && inputCode.length()==6) {
			ParentalControlHandler.getInstance().login(inputCode, settingActivity.account.getAccountId(), loginCallback);
		}
		return false;
		
	}
	SetTypeDialog lockHelper = new SetTypeDialog();
	@Override
	public void onConfirm(){
		// Called by SetTypeDialog when its dialog is confirmed; the owner is asked to refresh.
		uiListener.onRefresh();
	}

	

	View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			uiListener.onInteraction();
			if(v.getId() == actionButton.getId()){
				Log.e("tgc", "ok touched");
				// Example for a new code: the first press with 123456 stores it, sets state 1 and
				// clears the field; a second press with 123456 matches and calls setKey, while
				// 654321 posts 299.
				if(state == 0){
					Log.e("tgc", "first");
					state = 1;
					if(passcodeInput != null)
						passcodeInput.requestFocus();
					
					// Captures the first entry before resetInputField clears the field.
					inputCode = getPasscodeInput();
					actionButton.setText(getResources().getString(R.string.set_button_str8));
					tipText.setText(getResources().getString(R.string.set_parent_str10));
					resetInputField();
				}else if(state == 1){
					// Case is ignored in this match.
					if(inputCode.equalsIgnoreCase(getPasscodeInput())){
						if(!networkChecker.isOnline()){
							lockHelper.showDialog();
							return;
						}

						// Marks the pending server call as a key store.
						authState = 1;
						ParentalControlHandler.getInstance().setKey(inputCode, settingActivity.account.getAccountId(), setKeyCallback);
					}else{
                        Message m = new Message();
                        m.what = 299;
                        handler.sendMessage(m);
					}
				}else{
					comparePasscode();
				}
				// Reached on every branch except the offline return, so the field is empty after
				// each press.
				resetInputField();
				
			}
			
			
		}
	};

	DataCallback setKeyCallback = new DataCallback() {

		@Override
		public void Success(DataObject dataObj) {
			// Callbacks post to handler instead of touching views; 283 reports success to
			// uiListener.
			Message m = new Message();
			m.what = 283;
			handler.sendMessage(m);
		}

		@Override
		public void Fail(ServiceError error) {
			Log.c("setting", error.toString());
			Message m = new Message();
			m.what = 299;
			handler.sendMessage(m);
		}
	};

	
	View.OnKeyListener backKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// ENTER and DPAD_CENTER only report interaction and return false, so the click still
			// fires; BACK reports a failed auth for each BACK event and consumes it.
			switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
				if(event.getAction() == KeyEvent.ACTION_UP){
					
				}
				break;
				
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				uiListener.onInteraction();
				break;

			case KeyEvent.KEYCODE_BACK:
				uiListener.onAuthResult(false);
				return true;

			default:
				break;
			}
			return false;
		}
	};

	OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
	        if(hasFocus){
	            if(passcodeInput != null){
	            	// Once the button has focus, DPAD down from the edit field is pointed at it.
	            	passcodeInput.setNextFocusDownId(actionButton.getId());
	            }
	        }
	        uiListener.onInteraction();
	    }
	};

	/**
	 * Returns the empty string when the edit field is absent, so callers can compare without a
	 * null check.
	 */
	private String getPasscodeInput() {
		if(passcodeInput != null)
			return passcodeInput.getText().toString();
		return "";
	}
	
	String inputCode = "";
	String contentFilterText = "";
	
	TextView creditsLabel;
	AutoSplitTextView ratingLabel;
	AutoSplitTextView contentFilterValue;
	AutoSplitTextView ratingValue;
	

	private RelativeLayout statusArea;

	TextView statusText;
	
	int ratingStep = 0;

	private String ratingText = "";
	
	Button actionButton;
	ParentalEditText passcodeInput;
	AutoSplitTextView tipText;
	public interface ParentControlListener {
		public void onInteraction();
		public void onAuthResult(boolean authed);
		public void onRefresh();
	}
	
	/**
	 * Built with the no-argument Handler constructor, it runs on the thread that created this
	 * view, so server replies change views only through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The custom text is hidden for every message; only 299 shows it again.
			findViewById(R.id.cumstom_text).setVisibility(INVISIBLE);
			switch (msg.what) {
			case 267://reset

				actionButton.setText(getResources().getString(R.string.set_button_str2));
				tipText.setText(getResources().getString(R.string.set_parent_str9));
				break;
			case 283://compare pass
				Log.e("tgc", "auth pass");
				uiListener.onAuthResult(true);
				break;
			case 299://compare fail
				Log.e("tgc", "auth fail");
				findViewById(R.id.cumstom_text).setVisibility(VISIBLE);
				tipText.setText(getResources().getString(R.string.set_parent_str7));
				if(passcodeInput != null)
					passcodeInput.requestFocus();
				resetInputField();
				break;
			// Redraws from ratingStep: 1 shows the no-rating resource, 2 lists four labels, and
			// each higher step drops the last label, down to 5 with only restrictedLabel; any
			// other step leaves ratingValue unchanged.
			case 315:
				ratingLabel.setText(getResources().getString(R.string.set_parent_str2));
				clearRatingText();
				switch (ratingStep) {
					case 1:
						setLabelText(ratingValue, "　　　　　", getResources().getString(R.string.set_parent_str20), getResources().getColor(R.color.set_litvorange));
						break;
					case 2:
						ratingText = restrictedLabel + "、" + age15Label + "、" + age12Label + "、" + guidanceLabel + "需密碼";
						setLabelText(ratingValue, "　　　　　", ratingText, getResources().getColor(R.color.set_litvorange));
						break;
					case 3:
						ratingText = restrictedLabel + "、" + age15Label + "、" + age12Label + "需密碼";
						setLabelText(ratingValue, "　　　　　", ratingText, getResources().getColor(R.color.set_litvorange));
						break;
					case 4:
						ratingText = restrictedLabel + "、" + age15Label + "需密碼";
						setLabelText(ratingValue, "　　　　　", ratingText, getResources().getColor(R.color.set_litvorange));
						break;
					case 5:
						ratingText = restrictedLabel + "需密碼";
						setLabelText(ratingValue, "　　　　　", ratingText, getResources().getColor(R.color.set_litvorange));
						break;
				}
				TextView txtContentFilter = (TextView) findViewById(R.id.txt_content_filter);

				txtContentFilter.setText(contentFilterText);
				// A null, empty or literal "null" filter string falls back to listing all four
				// filter names.
				if(contentFilterText == null || contentFilterText.length() == 0 || contentFilterText.equalsIgnoreCase("null")){

					txtContentFilter.setText(
							getResources().getString(R.string.set_con_str5) + "、"
							+ getResources().getString(R.string.set_con_str6) + "、"
							+ getResources().getString(R.string.set_con_str7) + "、"
							+ getResources().getString(R.string.set_con_str8)
					);
				}
				break;
			}
		}
	};

	String generalLabel = "普遍級";
	String restrictedLabel = "限制級";
	String guidanceLabel = "保護級";
	
	String age15Label = "輔15級";
	String age12Label = "輔12級";
	private final String creditsColor = "#f2a720";
	/**
	 * 18 and 99 share one text, 15 lists restrictedLabel, 12 adds age15Label, 6 adds age12Label, 0
	 * adds guidanceLabel, -1 uses a resource string and any other value a fixed fallback. Example:
	 * 12 gives restrictedLabel, "、", age15Label, then the suffix.
	 */
	private void showRatingText(int rating) {
		clearRatingText();
		ratingLabel.setText(getResources().getString(R.string.set_parent_str2));
		switch (rating) {
			case 18:
			case 99:
				ratingText = "皆可觀賞";
				break;
			case 15:
				ratingText = restrictedLabel + "需密碼";
				break;
			case 12:
				ratingText = restrictedLabel + "、" + age15Label + "需密碼";
				break;
			case 6:
				ratingText = restrictedLabel + "、" + age15Label + "、" + age12Label + "需密碼";
				break;
			case 0:
				ratingText = restrictedLabel + "、" + age15Label + "、" + age12Label + "、" + guidanceLabel + "需密碼";
				break;
			case -1:
				// rating text stays empty; the label shows the no-rating string below
				break;
			default:
				ratingText = "數值異常";
				break;
		}
		if(rating == -1){
			// The value is prefixed with five full-width spaces, like every other ratingValue
			// text.
			setLabelText(ratingValue, "　　　　　", getResources().getString(R.string.set_parent_str20), getResources().getColor(R.color.set_litvorange));
		}else{
			setLabelText(ratingValue, "　　　　　", ratingText, getResources().getColor(R.color.set_litvorange));
		}
	}
	/**
	 * Title and name are joined only when both are non-null; a color of -1 keeps the current text
	 * color.
	 */
	private void setLabelText(TextView textview, String title, String name, int color){
		if(textview != null)
			if(title != null && name != null)
				textview.setText(title + name);
		if(color != -1)
			textview.setTextColor(color);
	}
	public View getDefaultFocusView(){
		return passcodeInput;
	}
	public void setNextFocusLeftId(View view){
		passcodeInput.setNextFocusLeftId(view.getId());
		actionButton.setNextFocusLeftId(view.getId());
	}

	int authState = 0;
	
	boolean pending = false;
	public boolean verified = false;
	public boolean setupRequired = false;
	
	/**
	 * Moves focus from the button back to the field before the button leaves focus order again.
	 */
	public void resetInputField(){
		if (passcodeInput != null){
			passcodeInput.setText("");
			passcodeInput.setFocusable(true);
		}
		if(actionButton.hasFocus())
			passcodeInput.requestFocus();
		
		actionButton.setFocusable(false);
	}
	

	public void resetState(){
		// The next press goes to verification.
		state = -1;
	}
	
	public void setSettingActivity(SettingActivity settingActivity) {
		this.settingActivity = settingActivity;
	}

	DataCallback loginCallback = new DataCallback() {
		@Override
		public void Success(DataObject dataObj) {
			LoginResult result = (LoginResult) dataObj;
			// Only replies with authState 0 are handled.
			if (authState == 0) {
				Message m;
                if(result.result){
					Log.e("tgc", "jim compare pass code");
					// When no key existed yet, a successful login also stores inputCode as the
					// key; 283 is posted right after the setKey call is made.
					if(setupRequired){
						authState = 1;//setup
						ParentalControlHandler.getInstance().setKey(inputCode, settingActivity.account.getAccountId(), setKeyCallback);
					}
                	m = new Message();
                    m.what = 283;
                }else{
                	m = new Message();
                    m.what = 299;
                }
                handler.sendMessage(m);
			}else if(authState == 1){
				Log.e("tgc", "jim set pass code");
				
			}
			
		}

		@Override
		public void Fail(ServiceError error) {
			
		}
	};
	
	/**
	 * Queries whether the account has a key, then sets up the panel in the reply.
	 */
	public void loadParentalStatus(){
		String accountId = settingActivity.account.getAccountId();
		DataCallback hasKeyCallback = new DataCallback() {
			@Override
			public void Success(DataObject dataObj) {
				// With a key the panel verifies, shows status at full or dimmed opacity from
				// isParentalControlEnabled, and shows the stored rating, filter and credits
				// setting.
				if (((HasKey) dataObj).result) {
					setupRequired = false;
					resetState();
					actionButton.setText(getResources().getString(R.string.set_button_str8));
					tipText.setText(getResources().getString(R.string.set_parent_str4));
					if(ParentalControlHandler.getInstance().isParentalControlEnabled(accountId)){
						setLabelText(statusText, "", getResources().getString(R.string.set_parental_switch_str8), getResources().getColor(R.color.set_litvorange));
						statusArea.setAlpha(1f);
					}else{
						showUnlockedStatus();
					}
					int ratingAge = ParentalControlHandler.getInstance().getRatingAge(accountId);
					showRatingText(ratingAge);
					
					// No stored filter means all four filter names are listed.
					if (ParentalControlHandler.getInstance().getContentFilter(accountId) != null) {
						setLabelText(contentFilterValue, "　　　　　　　　", ParentalControlHandler.getInstance().getContentFilterNames(accountId, "、"), getResources().getColor(R.color.set_litvorange));
					} else {
						String allFilterNames = getResources().getString(R.string.set_con_str5) + "、"
								+ getResources().getString(R.string.set_con_str6) + "、"
								+ getResources().getString(R.string.set_con_str7) + "、"
								+ getResources().getString(R.string.set_con_str8);
						setLabelText(contentFilterValue, "　　　　　　　　", allFilterNames, getResources().getColor(R.color.set_litvorange));
					}

					boolean creditsRestrict = ParentalControlHandler.getInstance().getCreditsRestrict(accountId);
					if (creditsRestrict) {
						// Html.fromHtml colors only the answer character with creditsColor.
						creditsLabel.setText(Html.fromHtml(getResources().getString(R.string.set_parent_str21) + "<font color='" + creditsColor + "'>是</font>"));
					} else {
						creditsLabel.setText(Html.fromHtml(getResources().getString(R.string.set_parent_str21) + "<font color='" + creditsColor + "'>否</font>"));
					}

					
				} else {
					// Without a key, state is left as it was (0 from the start), so the next press
					// begins new-code entry; labels show defaults, with rating 99 and filter id
					// "-1".
					setupRequired = true;
					actionButton.setText(getResources().getString(R.string.set_button_str2));
					tipText.setText(getResources().getString(R.string.set_parent_str9));
					showRatingText(99);
					setLabelText(contentFilterValue, "　　　　　　　　",
							ParentalControlHandler.getInstance().getContentFilterName("-1"), getResources().getColor(R.color.set_litvorange));
					
					creditsLabel.setText(Html.fromHtml(getResources().getString(R.string.set_parent_str21)
							+ "<font color='" + creditsColor + "'>否</font>"));
					
				}
				
				if(passcodeInput != null){
					passcodeInput.setFocusable(true);
					// DPAD down from the field stays on the field until the button gains focus and
					// focusChangeListener repoints it.
					passcodeInput.setNextFocusDownId(passcodeInput.getId());
				}
			}
			
			@Override
			public void Fail(ServiceError error) {
				// Without a known key state the panel only verifies, so no new key can be stored.
				setupRequired = false;
				resetState();
				if(passcodeInput != null){
					passcodeInput.setFocusable(true);
				}
			}
		};
		ParentalControlHandler.getInstance().hasKey(accountId, hasKeyCallback);
	}
}
