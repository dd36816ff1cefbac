/*
 * Panel that turns parental control on or off for the current account. Clicking either radio
 * button writes the new state through ParentalControlHandler, then rereads it via
 * updateFromAccount to redraw the check mark, orange highlight, status line and description.
 * Gaining focus on a button changes only the description text, and Back jumps to the view on the
 * left. ParentActivity calls updateFromAccount when the panel is shown and uses
 * getDefaultFocusView to aim the menu's right link at the button matching the stored state.
 */
package com.js.parent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;

import ui.dialog.SetTypeDialog;

import app.session2.AccountHolder;
import app.session2.NetworkChecker;

public class ParentalControlSwitch extends RelativeLayout implements SetTypeDialog.AlertCallback {

    NetworkChecker accountHelper;
    /**
     * Dialog whose callback is this panel; onConfirm here does nothing.
     */
    SetTypeDialog  presenter = new SetTypeDialog();
    
    private final String highlightColor = "#f2a720";

    private RadioGroup switchGroup;
    private RadioButton onButton;
    private RadioButton offButton;
    private TextView statusText;
    private TextView descriptionText;

    /**
     * clearCheck then check marks the clicked button at once; the redraw at the end then sets the
     * group again from the stored setting. The account id is read on each click, so it follows
     * whichever account is current.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switchGroup.clearCheck();
            switchGroup.check(view.getId());
            switchGroup.postInvalidate();          
            
            String accountId = AccountHolder.getInstance().getAccount().getAccountId();

            switch (view.getId()) {
                case R.id.rBtn_switch_on:
                    ParentalControlHandler.getInstance().setParentalControlEnabled(accountId,true); // Update parent switch
                    break;

                case R.id.rBtn_switch_off:
                	ParentalControlHandler.getInstance().setParentalControlEnabled(accountId,false); // Update parent switch
                    break;
                default:
                	break;
            }
            // Redraws from the handler's answer rather than from the click, so the panel shows
            // what the handler reports.
            refreshAccountState();
        }
    };
    
    /**
     * Only gaining focus matters: the description previews the focused option without changing the
     * setting.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, final boolean hasFocus) {
            if (!hasFocus) {
                return;
            }
            switch (view.getId()) {
                case R.id.rBtn_switch_on:
                    descriptionText.setText(getResources().getString( R.string.set_parental_switch_str3_1 ));
                    break;

                case R.id.rBtn_switch_off:
                    descriptionText.setText(getResources().getString( R.string.set_parental_switch_str3 ));
                    break;
                default:
                	
                	break;
            }
        }
    };
    
    /**
     * Back moves focus to the view found to the left, which ParentActivity links to the menu, and
     * consumes the key so it is not handled further; other keys pass through.
     */
    View.OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    view.focusSearch(View.FOCUS_LEFT).requestFocus();
                    return true;
            }
            return false;
        }
    };

    public ParentalControlSwitch(final Context appContext, final AttributeSet attrs) {
        super(appContext, attrs);
        initView(appContext);
    }
   

    /**
     * Inflation must come first because bindViews finds children by id, and setFocusLinks needs
     * the bound buttons.
     */
    private void initView(Context appContext) {
        inflate(appContext, R.layout.set_parental_control_switch, this);
        accountHelper = new NetworkChecker(appContext);
        presenter.callback = this;
        presenter.createDialog(appContext);
        bindViews();
        setFocusLinks();
    }
    
    private void bindViews() {
        switchGroup = (RadioGroup) findViewById(R.id.rgroup_manager_rating);

        onButton = (RadioButton) findViewById(R.id.rBtn_switch_on);
        offButton = (RadioButton) findViewById(R.id.rBtn_switch_off);
        onButton.setOnClickListener(clickListener);
        offButton.setOnClickListener(clickListener);

        onButton.setOnFocusChangeListener(focusListener);
        offButton.setOnFocusChangeListener(focusListener);
        
        onButton.setOnKeyListener(keyListener);
        offButton.setOnKeyListener(keyListener);
        
        statusText = (TextView) findViewById(R.id.txt_switch_status);
        descriptionText = (TextView) findViewById(R.id.label_description);
    }
    
    /**
     * Up from on, Down from off and Right from either point back into the pair, so focus can leave
     * the panel only to the left.
     */
    private void setFocusLinks() {
        onButton.setNextFocusUpId(onButton.getId());
        onButton.setNextFocusDownId(offButton.getId());
        onButton.setNextFocusRightId(onButton.getId());

        offButton.setNextFocusUpId(onButton.getId());
        offButton.setNextFocusDownId(offButton.getId());
        offButton.setNextFocusRightId(offButton.getId());
    }
    
    /***
     * Updates the switch from the current account's parental control setting
     */
    public void updateFromAccount() {
        // Queries the stored flag for the current account id on every call, then redraws from it.
        boolean isEnabled = ParentalControlHandler.getInstance().isParentalControlEnabled(AccountHolder.getInstance().getAccount().getAccountId());
        applyEnabledState(isEnabled);
    }

    private void refreshAccountState() {
        updateFromAccount();
    }

    /**
     * Resets both buttons to white, checks and colors orange the one for the state, and shows the
     * indent followed by str5 when enabled or str6 when disabled, in orange, with the matching
     * description.
     */
    private void applyEnabledState(boolean isEnabled) {
        switchGroup.clearCheck();
        onButton.setTextColor(getResources().getColor(R.color.set_litv_white));
        offButton.setTextColor(getResources().getColor(R.color.set_litv_white));

        // Seven U+3000 ideographic spaces placed before the status word.
        String indent = "\u3000\u3000\u3000\u3000\u3000\u3000\u3000";
        if (isEnabled) {
            switchGroup.check(R.id.rBtn_switch_on);
            onButton.setTextColor(getResources().getColor(R.color.set_litvorange));
            setStatusText(statusText, indent,
                                getResources().getString(R.string.set_parental_switch_str5),
                                        getResources().getColor(R.color.set_litvorange));
            descriptionText.setText(getResources().getString(R.string.set_parental_switch_str3_1));
        } else {
            switchGroup.check(R.id.rBtn_switch_off);
            setStatusText(statusText, indent,
                                getResources().getString(R.string.set_parental_switch_str6),
                                        getResources().getColor(R.color.set_litvorange));
            offButton.setTextColor(getResources().getColor(R.color.set_litvorange));
            descriptionText.setText(getResources().getString(R.string.set_parental_switch_str3));
        }
        switchGroup.postInvalidate();
    }
    
    /**
     * Text is set only when all three strings are non-null; the color is applied unless it equals
     * -1.
     */
    private void setStatusText(final TextView textView, final String value, final String status, final int statusColor) {
        if (textView != null && value != null && status != null) {
        	textView.setText(value + status);
        }
        if (statusColor != -1) {
            textView.setTextColor(statusColor);
        }
    }
    
    
	@Override
	public void onConfirm() {
		
	}
	/**
	 * Re-queries the handler, so the answer follows the stored setting even if the radios were not
	 * redrawn.
	 */
	private View getDefaultRatingView(){
		if(ParentalControlHandler.getInstance().isParentalControlEnabled(AccountHolder.getInstance().getAccount().getAccountId())){
			return onButton;
		}else{
			return offButton;
		}		
	}	
	public int getDefaultFocusView(){
		Log.e("tgc", "getDefaultFocusView : "+getDefaultRatingView().getId());
		return getDefaultRatingView().getId();
	}	
	
	/**
	 * Overridden so the left link lands on both radio buttons instead of this layout;
	 * ParentActivity passes menuButton8's id.
	 */
	@Override
	public void setNextFocusLeftId(int id){
		onButton.setNextFocusLeftId(id);
		offButton.setNextFocusLeftId(id);
	}

}
