/*
 * Shows four content-category checkboxes for the current account's parental controls and keeps
 * them in step with the stored filter. refreshData reads the enabled flag and the stored category
 * names, dims the status area when control is off, and posts a message. The handler for that
 * message rebuilds the checkboxes from the name string. Each checkbox click rebuilds the label and
 * code list, saves the codes and tells the listener the panel changed. getDefaultFocusView and
 * setNextFocusLeftId let the host wire D-pad focus into the panel.
 */
package com.js.parent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.List;

import app.session2.AccountHolder;
import app.session2.NetworkChecker;
import ui.dialog.SetTypeDialog;

public class Content_Filter extends RelativeLayout implements
		SetTypeDialog.AlertCallback{
	private RelativeLayout statusArea;
	TextView filterText;
	CheckBox adultCheckBox;
	CheckBox violetCheckBox;
	CheckBox dirtyCheckBox;
	CheckBox horrorCheckBox;
	/**
	 * Cleared and refilled by every buildFilterText call, so after a build it mirrors the checkbox
	 * state at that moment; it is the list handed to setContentFilter.
	 */
	List selectedCodes=new ArrayList();
	/**
	 * Names joined by "、", set by refreshData from stored data or by a click from the label text;
	 * the handler matches each checkbox's name against it as a substring.
	 */
	String currentFilter;
	/**
	 * Must be set before any click, key event or refresh message arrives, because each of those
	 * calls it without a null check.
	 */
	public ContentFilterListener listener;
	String filterNames;
	NetworkChecker dataHelper;
	SetTypeDialog presenter=new SetTypeDialog();
	private final OnClickListener okClickListener =
			new OnClickListener() { 
		@Override
		public void onClick(View v) {
			// Runs first so that selectedCodes and the label already reflect the toggle that
			// caused this click before the codes are saved.
			buildFilterText();
			Log.e("tgc","ok touched");
			currentFilter=filterText.getText().toString();
			ParentalControlHandler.getInstance().setContentFilter(AccountHolder.getInstance().
					getAccount().getAccountId(),selectedCodes);
			listener.onPanelUpdated();
		}
	};
	View.OnKeyListener keyListener=new OnKeyListener(){
		public boolean onKey(View v, int keycode, KeyEvent event) {
			// Back moves focus to whatever view lies to the left and returns true so the key goes
			// no further.
			if(keycode == KeyEvent.KEYCODE_BACK) {
				View leftView = v.focusSearch(View.FOCUS_LEFT);
				leftView.requestFocus();
				return true;
			}
			// Centre or Enter only notifies the listener; returning false lets the checkbox still
			// toggle and fire its click listener.
			if(keycode==KeyEvent.KEYCODE_DPAD_CENTER||
					keycode==KeyEvent.KEYCODE_ENTER){
				listener.onPanelUpdated();
			}
			return false;
		}
	};
	/**
	 * Built with no explicit Looper, so it binds to the thread that constructed this view, and the
	 * checkbox updates posted by refreshData run there.
	 */
	Handler messageHandler=new Handler(){
		public void handleMessage(Message m){
			listener.onPanelUpdated();
			// 269 is the only case, and refreshData is the method that posts it.
			switch(m.what){
			case 269:
				// Clearing first means only names found in currentFilter end up checked; for
				// example "str5、str7" checks the adult and dirty boxes and leaves the other two
				// unchecked.
				uncheckAll();
				if(currentFilter.indexOf(getResources().getString(R.string.set_con_str5))!=-1){
					adultCheckBox.setChecked(true);
				}
				if(currentFilter.indexOf(getResources().getString(R.string.set_con_str6))!=-1){
					violetCheckBox.setChecked(true);
				}
				if(currentFilter.indexOf(getResources().getString(R.string.set_con_str7))!=-1){
					dirtyCheckBox.setChecked(true);
				}
				if(currentFilter.indexOf(getResources().getString(R.string.set_con_str8))!=-1){
					horrorCheckBox.setChecked(true);
				}else if(currentFilter==null||currentFilter.length()==0||currentFilter.equalsIgnoreCase("null")){
					// no filter stored yet: everything is filtered
					adultCheckBox.setChecked(true);
					violetCheckBox.setChecked(true);
					dirtyCheckBox.setChecked(true);
					horrorCheckBox.setChecked(true);
				}
				// Rebuilds the label and codes from the restored boxes without saving them; saving
				// happens only on a click.
				buildFilterText();
				break;
			}
			
		}
	};

	/**
	 * Appends one name and one code per checked box in a fixed order. With adult and horror
	 * checked, names becomes "str5、str8、" and selectedCodes becomes ["8","11"].
	 */
	private void buildFilterText(){
		selectedCodes.clear();
		String names="";
		if(adultCheckBox.isChecked()){
			names+=getResources().getString(R.string.set_con_str5)+"、";
			selectedCodes.add("8");
		}
		if(violetCheckBox.isChecked()){
			names+=getResources().getString(R.string.set_con_str6)+"、";
			selectedCodes.add("6");
		}
		if(dirtyCheckBox.isChecked()){
			names+=getResources().getString(R.string.set_con_str7)+"、";
			selectedCodes.add("1");
		}
		if(horrorCheckBox.isChecked()){
			names+=getResources().getString(R.string.set_con_str8)+"、";
			selectedCodes.add("11");
		}
		// With nothing checked, the label falls back to set_con_str13 and the code list holds the
		// single entry "-1".
		if(names.length()==0){
			filterText.setText(getResources().getString(R.string.set_con_str13));
			selectedCodes.add("-1");
		}else{
			// Drops the trailing "、" left by the last appended name.
			filterText.setText(names.substring(0, names.length()-1));
		}
	}
	private void uncheckAll() {
		adultCheckBox.setChecked(false);
		violetCheckBox.setChecked(false);
		dirtyCheckBox.setChecked(false);
		horrorCheckBox.setChecked(false);
	}

	@Override
	public void onConfirm() {
		listener.onCloseRequested();
	}

	/**
	 * Full opacity when parental control is on, 0.35 when off; the checkboxes are then restored
	 * through the handler message.
	 */
	public void refreshData(){
		if(ParentalControlHandler.getInstance().isParentalControlEnabled(AccountHolder.getInstance().
				getAccount().getAccountId())){
			statusArea.setAlpha(1f);
		}else{
			statusArea.setAlpha(0.35f);
		}
		filterNames=ParentalControlHandler.getInstance()
				.getContentFilterNames(AccountHolder.getInstance().getAccount().getAccountId(), "、");
		Log.e("tgc", "SetServerData(String filter) " + filterNames);
		// A null result becomes "" so the handler's substring checks run on a real string.
		currentFilter=filterNames==null?"":filterNames;
		Message msg=new Message();
		msg.what=269;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Inflates the layout, prepares the dialog and binds all four checkboxes to the shared click
	 * and key listeners; they start unchecked until refreshData runs.
	 */
	public Content_Filter(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.set_content_filter, this);
		dataHelper=new NetworkChecker(context);
		presenter.callback=this;
		presenter.createDialog(context);
		statusArea=(RelativeLayout)findViewById(R.id.layout_status_area);
		filterText=(TextView)findViewById(R.id.filter_text);
		adultCheckBox=(CheckBox)findViewById(R.id.radio_adult);
		adultCheckBox.setOnClickListener(okClickListener);
		adultCheckBox.setOnKeyListener(keyListener);
		violetCheckBox=(CheckBox)findViewById(R.id.radio_violet);
		violetCheckBox.setOnClickListener(okClickListener);
		violetCheckBox.setOnKeyListener(keyListener);
		dirtyCheckBox=(CheckBox)findViewById(R.id.radio_dirty);
		dirtyCheckBox.setOnClickListener(okClickListener);
		dirtyCheckBox.setOnKeyListener(keyListener);
		horrorCheckBox=(CheckBox)findViewById(R.id.radio_horro);
		horrorCheckBox.setOnClickListener(okClickListener);
		horrorCheckBox.setOnKeyListener(keyListener);
		uncheckAll();
	}
	/**
	 * Returns the first box whose name appears in the stored filter, checked in the order adult,
	 * violent, dirty, horror, and returns the adult box when none match.
	 */
	private View getDefaultContentFilterView(){
		
		String filters=ParentalControlHandler.getInstance().getContentFilterNames(AccountHolder.getInstance().getAccount().getAccountId(), "、");
		if(filters==null){
			filters="";
		}
		if(filters.contains(getResources().getString(R.string.set_con_str5))){
			return adultCheckBox;
		}else if(filters.contains(getResources().getString(R.string.set_con_str6))){
			return violetCheckBox;
		}else if(filters.contains(getResources().getString(R.string.set_con_str7))){
			return dirtyCheckBox;
		}else if(filters.contains(getResources().getString(R.string.set_con_str8))){
			return horrorCheckBox;
		}else{
			return adultCheckBox;
		}
	}
	/**
	 * Returns the id of that box while parental control is enabled, or -1 when it is off so the
	 * host can skip this panel.
	 */
	public int getDefaultFocusView(){
		boolean contentStatus=ParentalControlHandler.getInstance().isParentalControlEnabled(AccountHolder.getInstance().getAccount().getAccountId());
		Log.e("tgc", "getDefaultFocusView : "+getDefaultContentFilterView().getId());
		if(contentStatus){
			return getDefaultContentFilterView().getId();
		}else{
			return -1;
		}
	}
	/**
	 * Overridden so the left-focus target is applied to each of the four checkboxes rather than to
	 * the layout itself.
	 */
	@Override
	public void setNextFocusLeftId(int id){
		adultCheckBox.setNextFocusLeftId(id);
		violetCheckBox.setNextFocusLeftId(id);
		dirtyCheckBox.setNextFocusLeftId(id);
		horrorCheckBox.setNextFocusLeftId(id);
	}
	public interface ContentFilterListener{
		public void onPanelUpdated();
		public void onCloseRequested();
	}
}
