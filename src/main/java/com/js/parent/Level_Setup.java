/*
 * Shows a five-option parental rating picker with a confirm button, and saves the chosen rating
 * for the current account. Focusing an option button (tags 1 to 5) fills in the level texts,
 * stores pendingLevel and rating, and redraws the lock and key icons. Clicking an option moves
 * focus to the confirm button; clicking confirm while online copies pendingLevel into
 * selectedLevel and posts UPDATE_PINCODE. The handler then calls setRating and exits through the
 * listener. Message 268 goes the other way, mapping a saved level string back onto its button. The
 * listener must be set before any view event, because every callback uses it without a null check.
 */
package com.js.parent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;

import app.session2.AccountHolder;
import app.session2.NetworkChecker;
import ui.dialog.SetTypeDialog;

public class Level_Setup extends RelativeLayout implements SetTypeDialog.AlertCallback {
	
	public interface LevelSetupListener {
		void resetTimeout();
		void selectButton(Button button);
		void exit(boolean isDone, boolean notBack);
		void refresh();
	}
	
	/**
	 * Host callbacks. Each click, focus and key handler calls this unconditionally, so it has to
	 * be assigned right after construction.
	 */
	public LevelSetupListener listener;
	
	TextView titleText;
	
	/**
	 * Message code for the confirm path; the restore path uses the literal 268 in the handler.
	 */
	public static final int UPDATE_PINCODE = 284;
	
	/**
	 * pendingLevel and rating follow the focused option; selectedLevel changes only when confirm
	 * is clicked while online, and message 268 reads it.
	 */
	String selectedLevel, pendingLevel, rating;
	
	Button levelButton;
	ImageView levelIcon1, levelIcon2, levelIcon3, levelIcon4;
	ImageView keyIcon1, keyIcon2, keyIcon3, keyIcon4, keyIcon5;
	
	TextView levelNameText, levelHintText, levelDescText;
	
	Button optionButton1, optionButton2, optionButton3, optionButton4, optionButton5;
	/**
	 * focusedButton is the last option that gained focus; selectedButton is the committed or
	 * restored option and starts as optionButton5.
	 */
	Button selectedButton, focusedButton;
	
	/**
	 * Offline dialog; its confirm callback reaches onConfirm through the callback set in the
	 * constructor.
	 */
	SetTypeDialog presenter = new SetTypeDialog();
	
	NetworkChecker parentalChecker;
	
	private void hideLevelIcons() {
		levelIcon1.setVisibility(View.INVISIBLE);
		levelIcon2.setVisibility(View.INVISIBLE);
		levelIcon3.setVisibility(View.INVISIBLE);
		levelIcon4.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns all five key icons to hidden and the normal drawable, so a later caller only needs
	 * to reveal the one icon it wants.
	 */
	private void hideKeyIcons() {
		keyIcon1.setVisibility(View.INVISIBLE);
		keyIcon2.setVisibility(View.INVISIBLE);
		keyIcon3.setVisibility(View.INVISIBLE);
		keyIcon4.setVisibility(View.INVISIBLE);
		keyIcon5.setVisibility(View.INVISIBLE);
		keyIcon1.setBackgroundResource(R.drawable.set_key_normal);
		keyIcon2.setBackgroundResource(R.drawable.set_key_normal);
		keyIcon3.setBackgroundResource(R.drawable.set_key_normal);
		keyIcon4.setBackgroundResource(R.drawable.set_key_normal);
		keyIcon5.setBackgroundResource(R.drawable.set_key_normal);
	}
	
    /**
     * The confirm button and the option buttons share this listener, and the view id tells them
     * apart.
     */
    OnClickListener clickListener = new OnClickListener() {
    	
    	@Override
		public void onClick(View v) {
    		
    		listener.resetTimeout();
    		
    		// The confirm button is checked first because its tag is the String "1000", and the
    		// Integer cast in the else branch would fail on it.
    		if(v.getId() == levelButton.getId()) {
    			
    			Log.e("tgc", "ok touched");
    			
    			// When offline, the dialog is shown and selectedLevel is left as it was, so
    			// nothing is saved.
    			if(!parentalChecker.isOnline()) {
    				presenter.showDialog();
    				return;
    			}
    			
    			selectedLevel = pendingLevel;
    			
				// Saving goes through the handler, which reads focusedButton and rating as they
				// stand when the message is handled.
				Message msg = new Message();
		   		msg.what = UPDATE_PINCODE;
		   		handler.sendMessage(msg);
				
		   	} else {
		   		
		   		hideLevelIcons();
		   		
		   		int tag = (Integer)v.getTag();
		   		
		   		showLevelIcons(tag);
		   		
		   		// Picking an option hands focus to the confirm button so that a second press saves
		   		// it.
		   		levelButton.requestFocus();
		   		
		   	}
		}	
    };
    
    OnKeyListener keyListener = new OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Back is consumed and exits without saving; centre and Enter only restart the timeout
			// and return false, so the normal click still fires.
			switch(keyCode) {
				case KeyEvent.KEYCODE_BACK:
					listener.exit(false, true);
					return true;
					
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					listener.resetTimeout();
					break;
			}
			
			return false;
		}
	};
	
    OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			listener.resetTimeout();
			
			// On focus loss, option 5 keeps its select box and the others turn transparent.
			// Recording the option as the confirm button's left neighbour means pressing left from
			// confirm returns to the last option.
			if(!hasFocus) {
				Log.e("tgc", "arg1 = false");
				
				if(v.getId() == optionButton5.getId()) {
					v.setBackgroundResource(R.drawable.set_select_box);
				} else {
					v.setBackgroundResource(R.color.set_transparent);
				}
				
				levelButton.setNextFocusLeftId(v.getId());
				highlightKeyIcon((Integer)v.getTag());
			} else {
				Log.e("tgc", "arg1 = true");
				
				focusedButton = (Button)v;

				int tag = (Integer)v.getTag();
				// Rating is one less than the tag, so tag 1 gives "0" and tag 5 gives "4". This
				// string is what UPDATE_PINCODE sends to setRating.
				rating = Integer.toString(tag - 1);
				
				applyButtonColors(tag);
				
				Log.e("tgc", "tag = " + tag);
				
				// Each tag sets its own name, hint and description strings. pendingLevel gets the
				// same string as the name, and message 268 later matches selectedLevel against
				// these names.
				switch(tag) {
					case 1:
						levelNameText.setText(getResources().getString(R.string.set_lv_str23));
						levelHintText.setText(getResources().getString(R.string.set_lv_str14));
						pendingLevel = getResources().getString(R.string.set_lv_str23);
						levelDescText.setText(getResources().getString(R.string.set_lv_str8));
						break;
						
					case 2:
						levelNameText.setText(getResources().getString(R.string.set_lv_str24));
						levelHintText.setText(getResources().getString(R.string.set_lv_str16));
						pendingLevel = getResources().getString(R.string.set_lv_str24);
						levelDescText.setText(getResources().getString(R.string.set_lv_str9));
						break;
						
					case 3:
						levelNameText.setText(getResources().getString(R.string.set_lv_str25));
						levelHintText.setText(getResources().getString(R.string.set_lv_str18));
						pendingLevel = getResources().getString(R.string.set_lv_str25);
						levelDescText.setText(getResources().getString(R.string.set_lv_str10));
						break;
						
					case 4:
						levelNameText.setText(getResources().getString(R.string.set_lv_str26));
						levelHintText.setText(getResources().getString(R.string.set_lv_str20));
						pendingLevel = getResources().getString(R.string.set_lv_str26);
						levelDescText.setText(getResources().getString(R.string.set_lv_str11));
						break;
						
					case 5:
						levelNameText.setText(getResources().getString(R.string.set_lv_str27));
						levelHintText.setText(getResources().getString(R.string.set_lv_str22));
						pendingLevel = getResources().getString(R.string.set_lv_str27);
						levelDescText.setText(getResources().getString(R.string.set_lv_str27));
						break;
				}
				
				hideLevelIcons();
				
				showLevelIcons(tag);
				
			}
		}
	};
    
	/**
	 * Tags 1 to 5 drive rating, the text switch and both icon routines. The buttons are focusable
	 * in touch mode so that focus, not just a click, selects an option.
	 */
	private void setupButton(Button button, int tag) {
		button.setTag(tag);
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(clickListener);
		button.setOnKeyListener(keyListener);
		button.setOnFocusChangeListener(focusListener);
		button.setFocusable(true);
		button.setFocusableInTouchMode(true);
	}
	
	/**
	 * Resets every option first: buttons 1 to 4 transparent with the locked drawable, button 5
	 * red. Then the buttons below fillRange get the select box and unlocked drawable, and key icon
	 * fillRange is shown with the active key. For example, fillRange 3 marks buttons 1 and 2 and
	 * shows keyIcon3, leaving buttons 3 and 4 as they were reset. Only fillRange 5 also puts a
	 * select box on button 5.
	 */
	private void applyButtonColors(int fillRange) {
		
		optionButton1.setBackgroundResource(R.color.set_transparent);
		optionButton2.setBackgroundResource(R.color.set_transparent);
		optionButton3.setBackgroundResource(R.color.set_transparent);
		optionButton4.setBackgroundResource(R.color.set_transparent);
		optionButton5.setBackgroundResource(R.color.set_parent_red);

		optionButton1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_luck, 0, R.drawable.set_o_6_r, 0);
		optionButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_luck, 0, R.drawable.set_o_7_r, 0);
		optionButton3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_luck, 0, R.drawable.set_o_9_r, 0);
		optionButton4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_luck, 0, R.drawable.set_o_8_r, 0);
		
		// Clears any key icon left over from the previous option before the one for fillRange is
		// shown.
		hideKeyIcons();

		Log.e("tgc", "jim SetButtonColor");
		
		switch(fillRange) {
			case 5:
				keyIcon5.setVisibility(View.VISIBLE);
				keyIcon5.setBackgroundResource(R.drawable.set_key);
				optionButton1.setBackgroundResource(R.drawable.set_select_box);
				optionButton1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_unluck, 0, R.drawable.set_o_6_r, 0);
				optionButton2.setBackgroundResource(R.drawable.set_select_box);
				optionButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_unluck, 0, R.drawable.set_o_7_r, 0);
				optionButton3.setBackgroundResource(R.drawable.set_select_box);
				optionButton3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_unluck, 0, R.drawable.set_o_9_r, 0);
				optionButton4.setBackgroundResource(R.drawable.set_select_box);
				optionButton4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_unluck, 0, R.drawable.set_o_8_r, 0);
				optionButton5.setBackgroundResource(R.drawable.set_select_box);
				break;
				
			case 4:
				keyIcon4.setVisibility(View.VISIBLE);
				keyIcon4.setBackgroundResource(R.drawable.set_key);
				optionButton1.setBackgroundResource(R.drawable.set_select_box);
				optionButton1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_unluck, 0, R.drawable.set_o_6_r, 0);
				optionButton2.setBackgroundResource(R.drawable.set_select_box);
				optionButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_unluck, 0, R.drawable.set_o_7_r, 0);
				optionButton3.setBackgroundResource(R.drawable.set_select_box);
				optionButton3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_unluck, 0, R.drawable.set_o_9_r, 0);
				break;
				
			case 3:
				keyIcon3.setVisibility(View.VISIBLE);
				keyIcon3.setBackgroundResource(R.drawable.set_key);
				optionButton1.setBackgroundResource(R.drawable.set_select_box);
				optionButton1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_unluck, 0, R.drawable.set_o_6_r, 0);
				optionButton2.setBackgroundResource(R.drawable.set_select_box);
				optionButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_unluck, 0, R.drawable.set_o_7_r, 0);
				break;
				
			case 2:
				keyIcon2.setVisibility(View.VISIBLE);
				keyIcon2.setBackgroundResource(R.drawable.set_key);
				optionButton1.setBackgroundResource(R.drawable.set_select_box);
				optionButton1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.set_unluck, 0, R.drawable.set_o_6_r, 0);
				break;
				
			case 1:
				keyIcon1.setVisibility(View.VISIBLE);
				keyIcon1.setBackgroundResource(R.drawable.set_key);
				break;
		}
	}
	
    /**
     * Shows one key icon with the normal drawable instead of the active one. It runs when an
     * option loses focus, so a left button keeps a visible but plain key.
     */
    private void highlightKeyIcon(int itemIndex) {
    	switch(itemIndex) {
			case 5:
				keyIcon5.setVisibility(View.VISIBLE);
				keyIcon5.setBackgroundResource(R.drawable.set_key_normal);
				break;
				
			case 4:
				keyIcon4.setVisibility(View.VISIBLE);
				keyIcon4.setBackgroundResource(R.drawable.set_key_normal);
				break;
				
			case 3:
				keyIcon3.setVisibility(View.VISIBLE);
				keyIcon3.setBackgroundResource(R.drawable.set_key_normal);
				break;
				
			case 2:
				keyIcon2.setVisibility(View.VISIBLE);
				keyIcon2.setBackgroundResource(R.drawable.set_key_normal);
				break;
				
			case 1:
				keyIcon1.setVisibility(View.VISIBLE);
				keyIcon1.setBackgroundResource(R.drawable.set_key_normal);
				break;
		}
    }
	
	/**
	 * Shows fillRange minus one level icons on top of icons already hidden by the caller; for
	 * example, 4 shows icons 1 to 3. Tag 1 shows none and replaces the title with a different
	 * string. Any value outside 1 to 5 only resets the title.
	 */
	private void showLevelIcons(int fillRange) {
		titleText.setText(getResources().getString(R.string.set_lv_str2));
		switch(fillRange) {
			case 5:
				levelIcon1.setVisibility(View.VISIBLE);
				levelIcon2.setVisibility(View.VISIBLE);
				levelIcon3.setVisibility(View.VISIBLE);
				levelIcon4.setVisibility(View.VISIBLE);
				break;
				
			case 4:
				levelIcon1.setVisibility(View.VISIBLE);
				levelIcon2.setVisibility(View.VISIBLE);
				levelIcon3.setVisibility(View.VISIBLE);
				break;
				
			case 3:
				levelIcon1.setVisibility(View.VISIBLE);
				levelIcon2.setVisibility(View.VISIBLE);
				break;
				
			case 2:
				levelIcon1.setVisibility(View.VISIBLE);
				break;
				
			case 1:
				titleText.setText(getResources().getString(R.string.set_lv_str33));
				break;
		}
	}
	
	/**
	 * Called from the offline dialog; the host reloads through refresh.
	 */
	@Override
	public void onConfirm() {
		listener.refresh();
	}
    
	/**
	 * Created with the default constructor, so it runs on the looper of the thread that built this
	 * view.
	 */
	Handler handler = new Handler() {
    	
    	@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case Level_Setup.UPDATE_PINCODE:
					// focusedButton, not the clicked confirm button, becomes the committed option;
					// getSelectedButtonId reports it afterwards.
					selectedButton = focusedButton;
					
		    		Log.e("tgc", "updateBT m_buf_bt.getId() " + selectedButton.getId());
		    		
					// The rating string comes from the last focus change, so the value saved is
					// the rating of the option that had focus most recently.
					ParentalControlHandler.getInstance().setRating(AccountHolder.getInstance().getAccount().getAccountId(), rating);
					listener.exit(true, false);
					break;

				// Restores the saved level from selectedLevel by substring match. The names are
				// tried from option 5 down to option 1, and the first one contained in
				// selectedLevel wins.
				case 268:
					// restore the button of the saved level
					hideLevelIcons();
					hideKeyIcons();
					
					View savedButton = null;
					
					if(0 > selectedLevel.indexOf(getResources().getString(R.string.set_lv_str27))) {
						if(0 > selectedLevel.indexOf(getResources().getString(R.string.set_lv_str26))) {
							if(0 > selectedLevel.indexOf(getResources().getString(R.string.set_lv_str25))) {
								if(0 > selectedLevel.indexOf(getResources().getString(R.string.set_lv_str24))) {
									if(0 > selectedLevel.indexOf(getResources().getString(R.string.set_lv_str23))) {
										// Only an empty value or the text "null" falls back to
										// option 5; any other unmatched value leaves savedButton null and
										// restores nothing.
										if(null == selectedLevel || selectedLevel.length() == 0 || selectedLevel.equalsIgnoreCase("null")) {
											keyIcon5.setVisibility(View.VISIBLE);
											keyIcon5.setBackgroundResource(R.drawable.set_key_normal);
											savedButton = findViewById(R.id.button05);
										}
									} else {
										keyIcon1.setVisibility(View.VISIBLE);
										keyIcon1.setBackgroundResource(R.drawable.set_key_normal);
										savedButton = findViewById(R.id.button01);
									}
								} else {
									keyIcon2.setVisibility(View.VISIBLE);
									keyIcon2.setBackgroundResource(R.drawable.set_key_normal);
									savedButton = findViewById(R.id.button02);
								}
							} else {
								keyIcon3.setVisibility(View.VISIBLE);
								keyIcon3.setBackgroundResource(R.drawable.set_key_normal);
								savedButton = findViewById(R.id.button03);
							}
						} else {
							keyIcon4.setVisibility(View.VISIBLE);
							keyIcon4.setBackgroundResource(R.drawable.set_key_normal);
							savedButton = findViewById(R.id.button04);
						}

					} else {
						keyIcon5.setVisibility(View.VISIBLE);
						keyIcon5.setBackgroundResource(R.drawable.set_key_normal);
						savedButton = findViewById(R.id.button05);
					}
					
					if(savedButton != null) {
						
						Log.e("tgc", "updateUI " + pendingLevel);
						selectedButton = (Button)savedButton;
						Log.e("tgc", "updateUI m_buf_bt.getId() " + selectedButton.getId());
						// The focus handler is called directly to refill the texts, pendingLevel,
						// rating and colours for the saved button without waiting for a real focus
						// event.
						focusListener.onFocusChange(selectedButton, true);
						listener.selectButton(selectedButton);
						// applyButtonColors in the call above leaves the saved button in its reset
						// state, so its own background is set here to match the unfocused look.
						selectedButton.setBackgroundResource((selectedButton == findViewById(R.id.button05)) ? R.drawable.set_select_box : R.color.set_transparent);
						// Replaces the active key drawn by applyButtonColors with the normal key
						// for the saved option.
						highlightKeyIcon((Integer)selectedButton.getTag());
					}				
					
					break;
			}
		}
    };
	
    /**
     * Never null after construction, because the constructor sets selectedButton to optionButton5;
     * later it becomes the committed or restored option.
     */
    public int getSelectedButtonId() {
    	Log.e("tgc", "m_buf_bt.getId() " + selectedButton.getId());
    	return selectedButton.getId();
    }
    
    /**
     * The layout has to be inflated before any findViewById call. The icons are hidden before the
     * buttons are wired, so nothing shows until an option gains focus or message 268 restores one.
     */
    public Level_Setup(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.set_level_setup, this);
        
        parentalChecker = new NetworkChecker(context);
        
        // The callback is set before createDialog, so the dialog is built with this view as its
        // confirm target.
        presenter.callback = this;
        presenter.createDialog(context);
        
        levelButton = (Button)findViewById(R.id.level_button);
        // A String tag, unlike the option buttons' Integer tags. The confirm button gets no focus
        // listener, so the focus handler's Integer cast never sees this tag.
        levelButton.setTag("1000");
        levelButton.setOnClickListener(clickListener);
        levelButton.setOnKeyListener(keyListener);
        
        titleText = (TextView)findViewById(R.id.textView2);
        titleText.setText(getResources().getString(R.string.set_lv_str2));
        
        levelIcon1 = (ImageView)findViewById(R.id.imageView1);
        levelIcon2 = (ImageView)findViewById(R.id.imageView2);
        levelIcon3 = (ImageView)findViewById(R.id.imageView3);
        levelIcon4 = (ImageView)findViewById(R.id.imageView4);
        keyIcon1 = (ImageView)findViewById(R.id.imageView5);
        keyIcon2 = (ImageView)findViewById(R.id.imageView6);
        keyIcon3 = (ImageView)findViewById(R.id.imageView7);
        keyIcon4 = (ImageView)findViewById(R.id.imageView8);
        keyIcon5 = (ImageView)findViewById(R.id.imageView9);
        
        hideKeyIcons();
        hideLevelIcons();
        
        levelNameText = (TextView)findViewById(R.id.textView5);
        levelHintText = (TextView)findViewById(R.id.textView6);
        levelDescText = (TextView)findViewById(R.id.textView7);
        
        optionButton1 = (Button)findViewById(R.id.button01);
        setupButton(optionButton1, 1);
        optionButton2 = (Button)findViewById(R.id.button02);
        setupButton(optionButton2, 2);
        optionButton3 = (Button)findViewById(R.id.button03);
        setupButton(optionButton3, 3);
        optionButton4 = (Button)findViewById(R.id.button04);
        setupButton(optionButton4, 4);
        optionButton5 = (Button)findViewById(R.id.button05);
        setupButton(optionButton5, 5);
        
        // Default committed option until a save or restore replaces it.
        selectedButton = optionButton5;
    }
}
