/*
 * Presents a yes/no radio choice for the account's credits restriction and saves it on submit.
 * loadRestriction or setRestrictState set creditsRestrict and post a message, and the handler then
 * updates the status label and checks the matching radio. Changing the radio updates the flag and
 * label at once. When offline, the submit button shows the dialog; when online, it saves the flag
 * and calls showPanel(false). Focus, key and click events also tell the listener to hide its
 * progress indicator.
 */
package com.js.parent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;

import version.VersionChecker;
import app.session2.AccountHolder;
import app.session2.NetworkChecker;
import ui.dialog.SetTypeDialog;

public class Creds_Restriction extends RelativeLayout implements
		SetTypeDialog.AlertCallback {
	NetworkChecker dataHelper;
	/**
	 * true corresponds to radio0 and false to radio1; the radio listener, the handler and the
	 * submit click all read or write it.
	 */
	boolean creditsRestrict = true;
	TextView statusText;
	Button submitButton;
	RadioGroup restrictGroup;
	SetTypeDialog presenter = new SetTypeDialog();
	public CredsRestrictionListener listener;

 
	private final RadioGroup.OnCheckedChangeListener radioChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An unrecognised id leaves the flag unchanged, but the label is still refreshed from
			// it.
			switch (checkedId) {
			case R.id.radio0:
				
				creditsRestrict = true;
				break;
			case R.id.radio1:
				 
				creditsRestrict = false;
				break;

			default:
				break;
			}
			setCreditsRestrictTextView(creditsRestrict);
		}
	};

	View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			listener.hideProgress();

			
		}
	};
	OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			listener.hideProgress();
			// Only the submit button triggers a save; other views sharing this listener just hide
			// progress.
			if (v.getId()==submitButton.getId()) {
				Log.e("tgc", "ok touched");
				// Offline, nothing is saved and the dialog is shown; its confirmation arrives in
				// onConfirm, which calls onSettingChanged.
				if (!dataHelper.isOnline()) {
					presenter.showDialog();
				} else {
					ParentalControlHandler.getInstance().setCreditsRestrict(AccountHolder.getInstance().
							getAccount().getAccountId(),creditsRestrict);
					listener.showPanel(false);
				}
			}
		}
	};
	View.OnKeyListener keyListener = new OnKeyListener() {
		public boolean onKey(View v, int keycode, KeyEvent event) {
			// Back calls showPanel(true) and returns true, consuming the key.
			if (keycode == KeyEvent.KEYCODE_BACK) {
				listener.showPanel(true);
				return true;
			}
			if (keycode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keycode == KeyEvent.KEYCODE_ENTER) {
				listener.hideProgress();
			}
			return false;
		}
	};
	
	Handler messageHandler = new Handler() {
		public void handleMessage(Message m) {
			listener.hideProgress();
			switch (m.what) {

			// Calling check fires radioChangeListener, which sets creditsRestrict to the value it
			// already holds and sets the label again.
			case 12688:
				setCreditsRestrictTextView(creditsRestrict);
				restrictGroup.check(creditsRestrict ? R.id.radio0 : R.id.radio1);
				break;
			}
		}
	};

	public void loadRestriction() {
		// Reads the stored flag for the current account; the UI changes only once the posted
		// message is handled.
		creditsRestrict = ParentalControlHandler.getInstance().getCreditsRestrict(AccountHolder.getInstance().
				getAccount().getAccountId());
		Message m = new Message();
		m.what = 12688;
		messageHandler.sendMessage(m);
	}

	public void setRestrictState(boolean restrict) {
		creditsRestrict = restrict;
		Message m = new Message();
		m.what = 12688;
		messageHandler.sendMessage(m);
	}

	public Creds_Restriction(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A version of 0 picks the original layout and any other value picks the v2 layout; both
		// must define the ids looked up below.
		if(VersionChecker.getVersion(context)==0){
			inflate(context, R.layout.set_credits_restriction, this);
		}else
		{
			VersionChecker.getVersion(context);
			inflate(context, R.layout.set_credits_restriction_v2, this);
		}
		statusText = (TextView) findViewById(R.id.textView2);
		dataHelper = new NetworkChecker(context);
		presenter.callback = this;
		presenter.createDialog(context);
		restrictGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		restrictGroup.setOnCheckedChangeListener(radioChangeListener);
		((RadioButton) findViewById(R.id.radio0)).setOnKeyListener(keyListener);
		((RadioButton) findViewById(R.id.radio1)).setOnKeyListener(keyListener);
		submitButton = (Button) findViewById(R.id.set_credits_btn);
		submitButton.setTag("1000");
		submitButton.setOnClickListener(clickListener);
		submitButton.setOnFocusChangeListener(focusListener);
		submitButton.setOnKeyListener(keyListener);
		((Button) findViewById(R.id.set_credits_btn))
				.setOnFocusChangeListener(focusListener);
	}

	/**
	 * Appends 是 (yes) or 否 (no) after the set_credits_str2 label according to the flag.
	 */
	private void setCreditsRestrictTextView(boolean restrict) {
		if (restrict) {
			statusText.setText(getResources().getString(
					R.string.set_credits_str2)
					+ " 是");
		} else {
			statusText.setText(getResources().getString(
					R.string.set_credits_str2)
					+ " 否");
		}
	}

	public interface CredsRestrictionListener {
		public void hideProgress();

		public void showPanel(boolean state);

		public void onSettingChanged();
	}

	@Override
	public void onConfirm() {
		listener.onSettingChanged();
	}
}
