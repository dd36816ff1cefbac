/*
 * Hosts the parental-control settings screen: a paged menu on the left, where the focused item
 * decides which single panel shows on the right. onCreate picks a layout by version type and
 * builds menu items from a comma-separated string resource. It then points each panel's listener
 * or callback field back at this activity, hides every panel except the switch panel, and links
 * D-pad focus between menu buttons and panel controls. When the network check fails, it shows a
 * dialog and returns before the rating, credits and content-filter panels load data. Panels report
 * back through the implemented interfaces, which move focus, repaint the rounded container, toggle
 * panel visibility or finish the activity.
 */
package com.js.parent;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.js.litv.home.R;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.LinearLayoutRoundRect;
import com.normedex.lib.view.PagedMenuView;
import com.normedex.lib.view.ParentalEditText;
import com.normedex.lib.view.RcuStatusPanel;
import com.normedex.lib.view.SingleButtonDialog;

import ui.dialog.SetTypeDialog;

import display.DisplayActivity;

import java.util.ArrayList;
import java.util.List;

import app.session2.AccountHolder;
import app.session2.NetworkChecker;

import version.VersionChecker;

public class ParentActivity extends DisplayActivity 
						   implements PagedMenuView.MenuListener, Level_Setup.LevelSetupListener, Rating_Setup.RatingChangeListener, Content_Filter.ContentFilterListener,
                        Creds_Restriction.CredsRestrictionListener, Pass_Code.PassCodeCallback, Pass_Code_Fail.PassCodeFailCallback, Pass_Code_Right.PassCodeRightCallback, SetTypeDialog.AlertCallback {
	
	/**
	 * Left-hand menu; its menuButton fields serve as focus targets and return points for the
	 * panels throughout this class.
	 */
	PagedMenuView mainMenu;
	ParentalControlSwitch parentalSwitch;
	Level_Setup levelSetup;
	Rating_Setup ratingSetup;
	Content_Filter contentFilter;
	Creds_Restriction credsRestriction;
	Pass_Code passCode;
	Pass_Code_Right passCodeRight;
	Pass_Code_Fail passCodeFail;
	RcuStatusPanel backgroundHelper;
    /**
     * Raw list of PagedMenuView.MenuItem filled by buildMenuItems; each item's code is its
     * position in the label resource and selects the panel in onFocusChanged.
     */
    List menuItems = new ArrayList();
    int selectedIndex = 0;
    LinearLayoutRoundRect   roundRectLayout;
    /**
     * Checked once in onCreate to choose between loading panel data and showing the offline
     * dialog.
     */
    NetworkChecker accountChecker;
    /**
     * Offline dialog whose callback is this activity; onConfirm here finishes the screen.
     */
    SetTypeDialog authPresenter = new SetTypeDialog();
    

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Version types 0, 1 and 2 pick their own layout, and any other value falls back to
        // set_parent_v2; getVersionType is called again for each test.
        if(VersionChecker.getVersionType(this) == 0){
			setContentView(R.layout.set_parent);
		}else if(VersionChecker.getVersionType(this) == 1){
			setContentView(R.layout.set_parent_v2);
		}else if(VersionChecker.getVersionType(this) == 2){
			setContentView(R.layout.set_parent_v3);
		}else{
			setContentView(R.layout.set_parent_v2);
		}
        // buildMenuItems fills menuItems before the PagedMenuView below is constructed with that
        // list.
        initBackground();
        buildMenuItems();

        accountChecker = new NetworkChecker(this);
        authPresenter.callback = this;
        // The dialog is created here so showDialog can be called further down without more setup.
        authPresenter.createDialog(this);
        

        // onMenuClicked does nothing, so panel switching is driven entirely by the focus events
        // this listener receives.
        mainMenu = new PagedMenuView(getApplicationContext(), 
        		   findViewById(R.id.view_main_menu), 
        		   menuItems, 
        		   Boolean.TRUE);
        mainMenu.setBreadcrumbText(getResources().getString(R.string.set_parent_title_str));
        mainMenu.setMenuListener(this);
        mainMenu.setSelectOnFocus(Boolean.TRUE);
        roundRectLayout = (LinearLayoutRoundRect)findViewById(R.id.linearLayoutRoundRect1);
        // Each panel is found by id and given this activity as listener or callback; the panels
        // call through those fields, so these assignments come before any panel can raise an
        // event.
        parentalSwitch = (ParentalControlSwitch) findViewById(R.id.parental_control_switch);
        levelSetup = (Level_Setup) findViewById(R.id.level_setup);
        levelSetup.listener = this;
        ratingSetup = (Rating_Setup) findViewById(R.id.rating_setup);
        ratingSetup.listener = this;
        contentFilter = (Content_Filter) findViewById(R.id.content_filter);
        contentFilter.listener = this;
        credsRestriction = (Creds_Restriction) findViewById(R.id.creds_restriction);
        credsRestriction.listener = this;
        passCode = (Pass_Code) findViewById(R.id.pass_code);
        passCode.callback = this;
        passCodeRight =(Pass_Code_Right) findViewById(R.id.pass_code_right);
        passCodeRight.callback = this;
        passCodeFail = (Pass_Code_Fail) findViewById(R.id.pass_code_fail);
        passCodeFail.callback = this;
        
        // Only the switch panel starts visible, matching the first menu item, code 0.
        hideAllPanels();
        parentalSwitch.setVisibility(View.VISIBLE);
        // Focus links refer to menu buttons and panel children looked up above, so this runs after
        // every lookup.
        setFocusLinks();
        
        // Offline: the dialog is shown and ParentalControlHandler is not queried, leaving the
        // panels as inflated.
        if(!accountChecker.isOnline()){
        	authPresenter.showDialog();
        	return;
        }
        
        ratingSetup.refreshStatus();
        // The credits panel starts from the restriction stored for the current account id.
        credsRestriction.setRestrictState(ParentalControlHandler.getInstance().getCreditsRestrict(AccountHolder.getInstance().getAccount().getAccountId()));
        contentFilter.refreshData();

	}

    /**
     * Sets all eight panel views to GONE; callers then make the one they need VISIBLE.
     */
    private void hideAllPanels() {
    	parentalSwitch.setVisibility(View.GONE);
    	levelSetup.setVisibility(View.GONE);
    	ratingSetup.setVisibility(View.GONE);
    	contentFilter.setVisibility(View.GONE);
    	credsRestriction.setVisibility(View.GONE);
    	passCode.setVisibility(View.GONE);
    	passCodeRight.setVisibility(View.GONE);
    	passCodeFail.setVisibility(View.GONE);
    }
    /**
     * Splits set_parent_str on commas and turns each label into a MenuItem whose code is its
     * index, so label order must match the cases in onFocusChanged: 0 switch, 1 rating, 2 filter,
     * 3 credits, 4 pass code. A separate PagedMenuView instance is created because MenuItem is an
     * inner class and needs an enclosing instance.
     */
    private void buildMenuItems() {
    	PagedMenuView parent = new PagedMenuView();
        menuItems.clear();
        String[] menuLabels = this.getResources().getString(R.string.set_parent_str).split(",");
        for (int i = 0; i < menuLabels.length; ++i) {
            String entry = menuLabels[i];
            menuItems.add(parent.new MenuItem(entry, i, null));
        }
    }
    
    
    /**
     * Wraps the litv_bg view in an RcuStatusPanel with its RCU indicator invisible and shows it;
     * onDestroy hides it again.
     */
    private void initBackground() {
        final View view = findViewById(R.id.litv_bg);
        backgroundHelper = new RcuStatusPanel(this.getApplicationContext(), view);
        backgroundHelper.setRcuVisibility(View.INVISIBLE);
        backgroundHelper.show();        
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		backgroundHelper.hide();
	}
    /**
     * Specify how the elements on this screen are connected
     */
    private void setFocusLinks() {
    	
    	// The switch, rating and filter panels get only their left link here; the matching right
    	// links from menuButton8, menuButton1 and menuButton2 are set on each focus change,
    	// because the target depends on current data.
    	parentalSwitch.setNextFocusLeftId(mainMenu.menuButton8.getId());
    	ratingSetup.setNextFocusLeftId(mainMenu.menuButton1.getId());
    	contentFilter.setNextFocusLeftId(mainMenu.menuButton2.getId());
    	
        // Credits panel: menuButton3 leads right to radio0, whose up link points to itself so Up
        // stays there; radio0, radio1 and the credits button all return left to menuButton3.
        mainMenu.menuButton3.setNextFocusRightId(R.id.radio0);
        RadioButton button = (RadioButton)this.findViewById(R.id.radio0);
        button.setNextFocusUpId(button.getId());
        button.setNextFocusLeftId(mainMenu.menuButton3.getId());
        
        RadioButton radio1 = (RadioButton)this.findViewById(R.id.radio1);
        radio1.setNextFocusLeftId(mainMenu.menuButton3.getId());
        
        Button creditsButton = (Button)this.findViewById(R.id.set_credits_btn);
        creditsButton.setNextFocusLeftId(mainMenu.menuButton3.getId());
        // Focus up to radio1
        creditsButton.setNextFocusUpId(radio1.getId());

        // Pass-code panel: menuButton4 leads right into the code input, and both the input and
        // pass_button return left to menuButton4.
        mainMenu.menuButton4.setNextFocusRightId(R.id.button001);
        ParentalEditText editText =(ParentalEditText)this.findViewById(R.id.button001);
        editText.setNextFocusLeftId(mainMenu.menuButton4.getId());
        
        Button passButton = (Button)this.findViewById(R.id.pass_button);
        passButton.setNextFocusLeftId(mainMenu.menuButton4.getId());
    }

	@Override
	public void onMenuClicked(View clickedView) {
		
	}

	/**
	 * Repaints the rounded container on every focus change, but only when a menu item gains focus
	 * does it hide all panels and show the one for that item's code, reloading its data. For
	 * rating and filter, a default focus id of -1 makes the menu button's right link point to
	 * itself, so Right stays put. Codes outside 0 to 4 leave every panel hidden.
	 */
	@Override
	public void onFocusChanged(View view, boolean hasFocus) {
		this.roundRectLayout.invalidate();
		if (!hasFocus)
            return;
		hideAllPanels();
		PagedMenuView.MenuItem menuItem = (PagedMenuView.MenuItem) view.getTag();
		Log.e("tgc","m_data.action = "+menuItem.code);
        switch (menuItem.code) {
            case 0:
            	parentalSwitch.setVisibility(View.VISIBLE);
            	parentalSwitch.updateFromAccount();
            	mainMenu.menuButton8.setNextFocusRightId(parentalSwitch.getDefaultFocusView());
                break;
            case 1:
            	ratingSetup.setVisibility(View.VISIBLE);
            	ratingSetup.refreshStatus();
            	if(ratingSetup.getDefaultFocusView() != -1)
            		mainMenu.menuButton1.setNextFocusRightId(ratingSetup.getDefaultFocusView());
            	else
            		mainMenu.menuButton1.setNextFocusRightId(mainMenu.menuButton1.getId());
            	break;
            case 2:
            	contentFilter.setVisibility(View.VISIBLE);
            	contentFilter.refreshData();
            	if(contentFilter.getDefaultFocusView() != -1)
            		mainMenu.menuButton2.setNextFocusRightId(contentFilter.getDefaultFocusView());
            	else
            		mainMenu.menuButton2.setNextFocusRightId(mainMenu.menuButton2.getId());
                break;
            case 3:
            	credsRestriction.setVisibility(View.VISIBLE);
            	credsRestriction.loadRestriction();
            	break;
            case 4:
                // The input is cleared before the panel appears, and showEnterPrompt also resets
                // Pass_Code to its first submission step.
                passCode.clearInput();
                passCode.setVisibility(View.VISIBLE);
                passCode.showEnterPrompt();
                break;
        }		
	}
	
	@Override
	public void onKeyPressed(View v, int keyCode, KeyEvent keyEvent) {
		switch(keyCode){            
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            	Button menuBtn = (Button) v; 

            	break;
        }       
	}
	@Override
	public void selectButton(Button button) {
		
	}
	/**
	 * Repaints and points menuButton1's right link at the level panel's currently selected button.
	 */
	@Override
	public void resetTimeout() {
		roundRectLayout.invalidate();
		mainMenu.menuButton1.setNextFocusRightId(levelSetup.getSelectedButtonId());
	}
	
	/**
	 * Returns focus to menuButton1 with its selected state cleared, after re-aiming its right link
	 * at levelSetup's selected button; the completion dialog appears only when retrieveFromWeb is
	 * false.
	 */
	@Override
	public void exit(boolean changed,boolean retrieveFromWeb) {
			mainMenu.menuButton1.setNextFocusRightId(levelSetup.getSelectedButtonId());
			mainMenu.menuButton1.requestFocus();
			mainMenu.menuButton1.setSelected(false);
			if(retrieveFromWeb == false)
				showSetupCompleteDialog();
	}
	
	@Override
    public void onSettingChanged() {
        this.finish();
    }
    @Override
    public void onConfirm() {
        this.finish();
    }	

	/**
	 * retype true puts focus in the pass-code input and leaves only the pass-code panel visible;
	 * false sends focus back to menuButton4. Either way the prompt reset returns Pass_Code to its
	 * first submission step.
	 */
	@Override
	public void onRetypeChosen(boolean retype) {
		if(retype){
			ParentalEditText editText =(ParentalEditText)this.findViewById(R.id.button001);
			editText.requestFocus();
			
			parentalSwitch.setVisibility(View.GONE);
			levelSetup.setVisibility(View.GONE);
			ratingSetup.setVisibility(View.GONE);
			contentFilter.setVisibility(View.GONE);
			credsRestriction.setVisibility(View.GONE);
			passCode.setVisibility(View.VISIBLE);
			passCodeRight.setVisibility(View.GONE);
			passCodeFail.setVisibility(View.GONE);
		}else{
			mainMenu.menuButton4.requestFocus();
			mainMenu.menuButton4.setSelected(false);
		}
		passCode.showEnterPrompt();
	}	
	/**
	 * Returns focus to menuButton3 with its selected state cleared; the completion dialog appears
	 * only when retrieveFromWeb is false.
	 */
	@Override
	public void showPanel(boolean retrieveFromWeb) {
		 mainMenu.menuButton3.requestFocus();
		 mainMenu.menuButton3.setSelected(false);
		 if(retrieveFromWeb ==false)
			showSetupCompleteDialog();
	}
	@Override
	public void refresh() {
		ParentActivity.this.finish();		
	}
	/**
	 * Reached from Pass_Code's setKey success: focus goes to the success panel's finish button and
	 * that panel becomes the only visible one.
	 */
	@Override
	public void onPassCodeAccepted() {
        Button okButton = (Button)this.findViewById(R.id.pass_fin);
        okButton.requestFocus();
        
        passCodeRight.setVisibility(View.VISIBLE);
		parentalSwitch.setVisibility(View.GONE);
		levelSetup.setVisibility(View.GONE);
		ratingSetup.setVisibility(View.GONE);
		contentFilter.setVisibility(View.GONE);
		credsRestriction.setVisibility(View.GONE);
		passCode.setVisibility(View.GONE);
		passCodeFail.setVisibility(View.GONE);
		// Resets the now hidden pass-code panel to its first prompt, so the next visit starts at
		// step 0.
		passCode.showEnterPrompt();
	}
	
	/**
	 * Back on the pass-code OK button arrives here with false: focus returns to menuButton4 and
	 * the typed code is cleared; true only repaints.
	 */
	@Override
	public void onPassCodeDismissed(boolean accepted) {
        if (accepted) {
            this.roundRectLayout.invalidate();
        } else {
            mainMenu.menuButton4.requestFocus();
            mainMenu.menuButton4.setSelected(false);
            passCode.clearInput();
        }		
	}

	@Override
	public void onCloseRequested() {
		this.finish();
	}
	
	@Override
	public void hideProgress() {
		this.roundRectLayout.invalidate();
	}
	@Override
	public void onPanelUpdated() {
		this.roundRectLayout.invalidate();
	}
	/**
	 * After the success panel finishes, the pass-code panel is shown again at its first prompt
	 * with an empty, focused input; menuButton4 then requests focus last.
	 */
	@Override
	public void onPassCodeRightFinished() {
		parentalSwitch.setVisibility(View.GONE);
		levelSetup.setVisibility(View.GONE);
		ratingSetup.setVisibility(View.GONE);
		contentFilter.setVisibility(View.GONE);
		credsRestriction.setVisibility(View.GONE);
		passCode.setVisibility(View.VISIBLE);
		passCodeRight.setVisibility(View.GONE);
		passCodeFail.setVisibility(View.GONE);

        passCode.showEnterPrompt();
        passCode.focusInput();
        
        mainMenu.menuButton4.requestFocus();
        mainMenu.menuButton4.setSelected(false);
	}
	@Override
	public void onPassCodeExit() {
		this.finish();
	}
	
	@Override
	public void onPassCodeTouched() {
		this.roundRectLayout.invalidate();
	}

    /**
     * Shows a single-button dialog with a fixed message; the button only dismisses it, and the
     * dismiss listener does nothing.
     */
    private void showSetupCompleteDialog() {
        final SingleButtonDialog dialog = new SingleButtonDialog(this);
        dialog.setMessage("設定完成");
        dialog.setButton("確定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
    }
}
