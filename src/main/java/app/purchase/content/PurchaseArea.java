/*
 * Builds the purchase screen: a menu of up to six buttons beside a content frame that holds one
 * page view chosen by selectedIndex. Keys arrive through handleKeyEvent and are read according to
 * state. In MENU, the D-pad moves the highlight, and each move opens the matching page through
 * setBtnFocus and openSelectedPage. In CONTENT, keys are forwarded to the selected page view.
 * Indexes 0 to 5 stand for the program, enabled service, consumption record, numeric voucher,
 * keyboard voucher and setting pages in every branch chain, and the activity pushes loaded data in
 * through the public setters.
 */
package app.purchase.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.BuildInfo;
import version.VersionChecker;

import com.js.litv.home.R;
import com.js.litv.purchase.data.DataClass;
import com.js.litv.purchase.data.PurchaseProgramChild;
import com.js.litv.purchase.face.PurchaseActivity;

import java.lang.reflect.Field;

public class PurchaseArea extends LinearLayout {

	private final String logTag = "JSPurchase(PurchaseArea)";
	
	private View rootView = null;
	private Button[] menuButtons;
	/**
	 * Index of the current menu button and of the page it selects; it indexes menuButtons
	 * directly, and each branch chain below gives 0 to 5 the same meaning.
	 */
	private int selectedIndex = 0;
	private PurchaseActivity activity = null;
	/**
	 * Three button styles, each a background resource paired with a text colour: focus while
	 * moving through the menu, active while the page has key focus, and normal for the other
	 * buttons.
	 */
	private int activeBackground;
	private int focusBackground;
	private int normalBackground;
	private int focusTextColor;
	private int activeTextColor;
	private int normalTextColor;
	/**
	 * MENU routes keys to menu navigation and CONTENT forwards them to the selected page; a new
	 * area starts in MENU.
	 */
	private PurchaseAreaState state = PurchaseAreaState.MENU;
	
	private TextView remainingPointView; /* 可用購買點數 */
	private FrameLayout contentView; /* 各menu的Purchase detail內容 */
	private PurchaseProgramView programView; /* 購買節目 */
	private EnabledServiceView enabledServiceView; /* 已開通服務 */
	private ConsumptionRecordView consumptionView; /* 消費記錄 */
	private NumericVoucherView couponView; /* 點數兌換卷 */
	private KeyboardVoucherView fakeCouponView; /* 點數兌換卷 */
	private PurchaseSettingView settingView;
	
	private Field reflectedField = null;
	
	/**
	 * Calls inflateLayout before initViews, because initViews looks up views inside rootView and
	 * reads the cached styles through setBtnFocus.
	 */
	public PurchaseArea( PurchaseActivity activity ) {
		super(activity);
		
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		this.inflateLayout( inflater );

		this.initViews();
	}

	/**
	 * Layout version 0 picks the original layout and any other value picks the v2 layout, inflated
	 * into this view; the colours and backgrounds cached afterwards feed every styling method.
	 */
	private void inflateLayout( LayoutInflater inflater ) {
		if( VersionChecker.getLayoutVersion( this.getContext() ) == 0 ) {
			this.rootView = inflater.inflate(R.layout.pcs_purchase_area, this);
		} else {
			VersionChecker.getLayoutVersion( this.getContext() );
			this.rootView = inflater.inflate(R.layout.pcs_purchase_area_v2, this);
		}
		this.focusTextColor = PurchaseResources.getFocusedTextColor( this.getContext() );
		this.activeTextColor = PurchaseResources.getSelectedTextColor( this.getContext() );
		this.normalTextColor = PurchaseResources.getUnfocusedTextColor( this.getContext() );
		
		this.focusBackground = PurchaseResources.getTabFocusedBackground( this.getContext() );
		this.activeBackground = PurchaseResources.getMenuSelectedBackground( this.getContext() );
		this.normalBackground = PurchaseResources.getMenuUnfocusedBackground( this.getContext() );
	}
	
	/**
	 * 從content頁面返回Menu頁面時，重設對應content頁面的狀態
	 */
	private void runSelectedAction() {
		// Runs only from the click listener when leaving CONTENT, so it resets the page being
		// left; index 5 has no branch, so nothing is reset for the setting page.
		if( 0 == this.selectedIndex ) { // program group
			this.programView.resetHighlights();

		} else if( 1 == this.selectedIndex ) { // service group
			this.enabledServiceView.resetFocus();

		} else if( 2 == this.selectedIndex ) { // consumption tab
			this.consumptionView.updateRecurrentTip();

		} else if( 3 == this.selectedIndex ) { // voucher
			this.couponView.refresh();
		} else if( 4 == this.selectedIndex ) {
			this.fakeCouponView.refresh();
		}

	}
	
	/**
	 * 進入content頁面，執行此Menu預設動作
	 */
	private void refreshSelected() {
		// Handles only indexes 0 to 4, the same range for which enterContent switches to CONTENT.
		if( 0 == this.selectedIndex ) { // program group
			this.programView.checkDataReady();
		} else if( 1 == this.selectedIndex ) { // service group
			this.enabledServiceView.checkLoadingState();
		} else if( 2 == this.selectedIndex ) { // consumption tab
			this.consumptionView.restoreFocus();
		} else if( 3 == this.selectedIndex ) {
			this.couponView.handleBack();
		} else if( 4 == this.selectedIndex ) {
			this.fakeCouponView.handleBack();
		}
	}
	
	private void initViews() {
		this.remainingPointView = (TextView) this.rootView.findViewById(R.id.purchase_area_remaining_point);
		this.contentView = (FrameLayout) this.rootView.findViewById( R.id.purcahse_area_content_view );

		this.programView = new PurchaseProgramView( this.activity , this );
		this.enabledServiceView = new EnabledServiceView( this.activity , this );
		this.consumptionView = new ConsumptionRecordView( this.activity , this );
		this.couponView = new NumericVoucherView( this.activity , this );
		this.fakeCouponView = new KeyboardVoucherView( this.activity , this );
		this.settingView = new PurchaseSettingView( this.activity , this );
		
		// The array holds two entries when isVoucherEnabled (BuildInfo.isCable()) is true, and six
		// otherwise.
		if ( this.isVoucherEnabled() ) {
			this.menuButtons = new Button[ 2 ];
		} else {
			this.menuButtons = new Button[ 6 ];
		}

		// Buttons are found by the resource name purchase_area_menu_btn_0 to
		// purchase_area_menu_btn_5 under the application ID, so the layout has to use exactly
		// these names.
		for ( int i = 0; i < 6; ++i ) {
			try {
				String buttonIdName = "purchase_area_menu_btn_" + i;
				int buttonId = this.getResources().getIdentifier(buttonIdName, "id", BuildInfo.getApplicationId());
				Button view = (Button) this.rootView.findViewById( buttonId );

				if ( view != null ) {
					String btnString = view.getText().toString();
					// With vouchers enabled, a button whose label matches the voucher, keyboard
					// voucher or consumption record string (ignoring case) is hidden and skipped,
					// so it gets no listener and no slot in menuButtons.
					if ( this.isVoucherEnabled() &&
						 ( btnString.equalsIgnoreCase(this.getResources().getString(R.string.pcs_enable_voucher))      ||
						   btnString.equalsIgnoreCase(this.getResources().getString(R.string.pcs_enable_voucher_fake)) || 
						   btnString.equalsIgnoreCase(this.getResources().getString(R.string.pcs_consumption_record)) ) ) {
						view.setVisibility(GONE);
						continue;
					}
				}

				// The slot index equals the number in the resource name, which is what lines a
				// button up with the page index used by the branch chains.
				this.menuButtons[ i ] = view;

				try {
					// All buttons share menuClickListener, which tells them apart only by the
					// Integer tag set below.
					view.setOnClickListener( this.menuClickListener );

					// tag as integer saving the current index
					this.menuButtons[ i ].setTag( new Integer( i ) );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}

		// Passing false also opens the page for index 0 through openSelectedPage.
		this.setBtnFocus(false); // 開啟activity後，預設menu第一顆button為focus狀態
	}

	/**
	 * A click moves the selection to the clicked button. If a page held key focus, state returns
	 * to MENU and runSelectedAction resets that page first; then the old button is restyled and
	 * the new one focused, which opens its page. Example: clicking button 2 while in CONTENT on
	 * index 0 resets the program highlights, restores button 0 to normal and opens the consumption
	 * record.
	 */
	private final OnClickListener menuClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			try {
				int index = (( Integer ) v.getTag() ).intValue();
				
				if ( state != PurchaseAreaState.MENU ) {
					if ( state == PurchaseAreaState.CONTENT ) {
						state = PurchaseAreaState.MENU;
						runSelectedAction();
					}
				}
				resetCurrentButton();
				selectedIndex = index;
				setBtnFocus(false);

			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 切換至下一個Menu button
	 */
	private void selectNext() {
		// Stops at the last slot of menuButtons, so Down on the bottom button does nothing; each
		// move opens the new page at once through setBtnFocus(false).
		if ( this.selectedIndex < ( this.menuButtons.length - 1 ) ) {
			this.resetCurrentButton();
			this.selectedIndex++;
			this.setBtnFocus(false);
		}
	}
	
	/**
	 * 進入content頁面
	 */
	private void enterContent() {
		// Index 5 (setting) never switches to CONTENT here: Right does nothing on it, and the
		// confirm key launches an activity for it instead.
		if ( this.selectedIndex <= 4 ) {
			this.state = PurchaseAreaState.CONTENT;
			this.applyActiveStyle();
			this.refreshSelected();
		}
	}

	/**
	 * 切換至上一個Menu button
	 */
	private void selectPrevious() {
		// Stops at index 0, so Up on the top button does nothing.
		if ( this.selectedIndex > 0 ) {
			this.resetCurrentButton();
			this.selectedIndex--;
			this.setBtnFocus(false);
		}
	}
	
	/**
	 * content頁面的按鍵事件處理
	 */
	private void dispatchKeyToSelected(final KeyEvent ke) {
		// Each page view names its key handler differently; index 5 has no branch, so CONTENT keys
		// for it are dropped.
		if( 0 == selectedIndex ) { // program group
			this.programView.onKeyEvent( ke );
		} else if( 1 == selectedIndex ) { // service group
			this.enabledServiceView.onKeyEvent( ke );
		} else if( 2 == selectedIndex ) { // consumption tab
			this.consumptionView.handleKeyEvent( ke );
		} else if( 3 == selectedIndex ) { // voucher
			this.couponView.handleKey( ke );
		} else if( 4 == selectedIndex ) {
			this.fakeCouponView.handleKey( ke );
		}
	}
	
	/**
	 * 將當前的Menu button設為選取狀態
	 */
	private void applyActiveStyle() {
		// Marks the button whose page now has key focus, in a style distinct from the focus style
		// used while navigating the menu.
		this.menuButtons[this.selectedIndex].setBackgroundResource(this.activeBackground);
		this.menuButtons[this.selectedIndex].setTextColor( this.activeTextColor);
	}

	/**
	 * 設定當前的menu button為focus狀態
	 * @param openPage	: 為false時開啟對應content頁面
	 */
	private void setBtnFocus(final boolean openPage) {
		this.menuButtons[selectedIndex].setBackgroundResource(this.focusBackground);
		this.menuButtons[selectedIndex].setTextColor( this.focusTextColor );
		
		// focusMenu passes true to restyle the button on the way back from a page without
		// reopening that page.
		if ( !openPage ) {
			this.openSelectedPage();
		}
	}

	/**
	 * 將當前的Menu button狀態重設為unfocus
	 */
	private void resetCurrentButton() {
		// Callers run this before changing selectedIndex; once the index has moved, the previous
		// button can no longer be restyled.
		this.menuButtons[selectedIndex].setBackgroundResource( this.normalBackground );
		this.menuButtons[selectedIndex].setTextColor( this.normalTextColor );
	}
	
	/**
	 * 依據選取的menu button開啟相應的content頁面
	 */
	private void openSelectedPage() {
		// Each branch first moves the matching page view into contentView and then asks the
		// activity's purchaseMode to load that page's data; for index 0, the load, with a null
		// title, runs only while activity.contentSelected is true.
		if( 0 == this.selectedIndex) { // 購買節目
			this.programView.setParentView(this.contentView);
			
			if( this.activity.contentSelected ) {
				// 從其他area切換到購買節目
				this.activity.purchaseMode.openGroupPackageInfo(null);
			}
			
		} else if( 1 == this.selectedIndex) { // 啟用服務
			this.enabledServiceView.setParentView(this.contentView);
			this.activity.purchaseMode.openCanUseService();
		} else if( 2 == this.selectedIndex) { // 消費記錄
			this.consumptionView.setParentView(this.contentView);
			this.activity.purchaseMode.openConsumptionRecord();
		} else if( 3 == this.selectedIndex) { // 點數兌現卷
			this.couponView.setParentView(this.contentView);
			this.activity.purchaseMode.openEnableCoupon();
		} else if( 4 == this.selectedIndex ) {
			this.fakeCouponView.setParentView(this.contentView);
			this.activity.purchaseMode.openEnableCouponFake();
		} else if( 5 == this.selectedIndex ) {
			this.settingView.setParentView(this.contentView);
			this.activity.purchaseMode.openSettingView();
		}
	}
	
	/**
	 * The explanation is hidden only when the user is logged out and vouchers are disabled; with
	 * vouchers enabled, it is shown even when logged out.
	 */
	public void setVoucherExplanation( final Spanned explanation, final boolean logged ) {
		if ( !logged && !this.isVoucherEnabled() ) {
			this.couponView.hideExplanation();
		} else {
			this.couponView.setExplanantionText( explanation );
		}
	}
	
	/**
	 * Same logged-out rule as setVoucherExplanation: the not-logged panel shows only when logged
	 * is false and vouchers are disabled, and otherwise catalogInfoList is passed on as given.
	 */
	public void setServiceList( final DataClass.CatalogInfoList catalogInfoList, final boolean logged ) {
		if ( !logged && !this.isVoucherEnabled() ) {
			this.enabledServiceView.switchToNotLogged();
		} else {
			this.enabledServiceView.setEnabledServiceData(catalogInfoList);
		}
	}

	/**
	 * Jumps straight into the program page with key focus. The old button is restyled, index 0
	 * takes the active style and state becomes CONTENT without calling openSelectedPage, so no
	 * data is requested; groupAddType and btnIndex go to selectPackage unchanged.
	 */
	public void openPurchaseProgram( int groupAddType , int btnIndex ) {
		this.resetCurrentButton();
		this.selectedIndex = 0; // select to "PURCHASE_PROGRAM" menu
		this.applyActiveStyle();
		this.state = PurchaseAreaState.CONTENT;
		this.programView.selectPackage( groupAddType , btnIndex );
	}
	
	public void setSettingInfo( String version, String mac ) {
		this.settingView.setVersionAndMac( version, mac );
	}
	
	/**
	 * Re-attaches the program view to contentView and hides its loading indicator; no data is
	 * requested.
	 */
	public void refreshProgram() {
		this.programView.setParentView( this.contentView );
		this.programView.hideLoading();
	}

	/**
	 * Returns key handling to the menu and restyles the current button as focused, leaving its
	 * page on screen as it is.
	 */
	public void focusMenu() {
		this.state = PurchaseAreaState.MENU;
		this.setBtnFocus( true );
	}
	
	/**
	 * This flag sets the menu array size, decides which buttons initViews hides, and bypasses the
	 * logged-out checks in the data setters.
	 */
	public boolean isVoucherEnabled() {
		return BuildInfo.isCable();
	}
	
	/**
	 * Gives key focus to the page already shown for the current index, without opening or
	 * refreshing it.
	 */
	public void showContent() {
		this.applyActiveStyle();
		this.state = PurchaseAreaState.CONTENT;
	}
	
	/**
	 * 處理按鍵事件，一律回傳true
	 */
	public boolean handleKeyEvent( KeyEvent ke ) {
		final int code = ke.getKeyCode();

		// Only ACTION_DOWN is acted on; key-up events are still consumed by the final return.
		if ( ke.getAction() == KeyEvent.ACTION_DOWN ) {
			if ( this.state == PurchaseAreaState.MENU ) {
				// In MENU, Up and Down move the selection and open each page as it is reached,
				// Right enters the current page, confirm keys enter it (or launch settings for
				// index 5), and Back or Escape closes the activity.
				if ( code == KeyEvent.KEYCODE_DPAD_UP ) {
					this.selectPrevious();
				} else if ( code == KeyEvent.KEYCODE_DPAD_DOWN) {
					this.selectNext();
				} else if ( code == KeyEvent.KEYCODE_DPAD_RIGHT) {
					this.enterContent();
				} else if ( ( code == KeyEvent.KEYCODE_ENTER )||
							( code == KeyEvent.KEYCODE_DPAD_CENTER ) ||
							( code == KeyEvent.KEYCODE_BUTTON_A ) ) {

					// Confirm on index 5 starts the app's settings activity instead of entering
					// a page.
					if ( this.selectedIndex == 5 ) {
						/* 設定 */
						if ( this.selectedIndex == 5 ) {
							// The component uses this app's own package name with a fixed class
							// name.
							Intent intent = new Intent();
							intent.setComponent(new ComponentName(this.activity.getPackageName(),
																  "com.js.litv.settings.SettingActivity"));
							this.activity.startActivity(intent);
						}
					} else {
						this.enterContent();
					}
				} else if ( ( code == KeyEvent.KEYCODE_BACK ) ||
						    ( code == KeyEvent.KEYCODE_ESCAPE ) ) {
					/* 結束PurchaseActivity */
					this.activity.destroyAndFinish();
				}
			} else if ( this.state == PurchaseAreaState.CONTENT ) {
				// In CONTENT, every down key, Back included, is forwarded to the selected page;
				// this method never leaves CONTENT on its own.
				this.dispatchKeyToSelected( ke );
			} 
		}
		
		return true; // Consume event
	}
	
	/**
	 * Empties parent first. The old parent is also emptied, because addView throws when the child
	 * still has a parent; clearing it removes every view in it, not only this one.
	 */
	public void setParentView(final ViewGroup parent) {
		
		if (parent.getChildCount() > 0) {
			parent.removeAllViews();
		}

		if (this.getParent() != null) {
			((ViewGroup) this.getParent()).removeAllViews();
		}

		parent.addView(this);
	}
	
	/**
	 * Passes only the ACG package list, with null for the group list; the overload at the end does
	 * the reverse.
	 */
	public void setPurchaseProgramData( DataClass.AcgGroupPackageInfoList acgGroupPackageList ) {
		this.programView.setData(null , acgGroupPackageList);
	}
	
	public void setSettingPasscode( final String code ) {
		this.settingView.setSettingPasscode( code );
	}
	
	/**
	 * Switches page on request. Enabled service and both voucher targets restyle the menu to the
	 * target index and open that page, and the voucher targets also enter CONTENT. SETTING returns
	 * to the menu focused on index 5, which also opens the setting page.
	 */
	public void selectProgramChild( final PurchaseProgramChild child, final String childTitle ) {
		if ( child == PurchaseProgramChild.ENABLED_SERVICE ) {
			this.resetCurrentButton();
			this.selectedIndex = 1;
			this.applyActiveStyle();
			this.openSelectedPage();
			this.enabledServiceView.showWhenLaidOut();
		} else if ( child == PurchaseProgramChild.ENABLE_VOUCHER ) {
			this.resetCurrentButton();
			this.selectedIndex = 3;
			this.applyActiveStyle();
			this.openSelectedPage();
			this.couponView.waitForLayout();
			this.state = PurchaseAreaState.CONTENT;
		} else if ( child == PurchaseProgramChild.ENABLE_VOUCHER_FAKE ) {
			this.resetCurrentButton();
			this.selectedIndex = 4;
			this.applyActiveStyle();
			this.openSelectedPage();
			this.fakeCouponView.waitForLayout();
			this.state = PurchaseAreaState.CONTENT;
		} else if (child == PurchaseProgramChild.PURCHASE_PROGRAM) {
			this.consumptionView.leaveToHost();
			this.state = PurchaseAreaState.CONTENT;
			
			// A non-null title loads that group directly into the program view; null falls back to
			// openSelectedPage for whatever index is current.
			if (childTitle != null) {
				this.programView.setParentView(this.contentView);
				this.activity.purchaseMode.openGroupPackageInfo(childTitle);
			}
			else if( childTitle == null ) {
				this.openSelectedPage();
			}
		} else if ( child == PurchaseProgramChild.CONSUMPTION_RECORD) {
			// Unlike the other targets, the index changes without resetCurrentButton or
			// applyActiveStyle, so button styles stay as they were and no data is requested.
			this.selectedIndex = 2;
			this.consumptionView.setParentView( this.contentView );
			this.consumptionView.hideLoading();
		} else if (child == PurchaseProgramChild.SETTING ) {
			// 返回主選單，focus到[設定]
			this.resetCurrentButton();
			this.selectedIndex = 5;
			this.setBtnFocus(false);
			this.state = PurchaseAreaState.MENU;
		}
	}
	
	/**
	 * Same logged-out rule as the other setters: the child panel is reset only when logged is
	 * false and vouchers are disabled.
	 */
	public void setConsumptionData( final DataClass.PurchaseInfoList data, final boolean logged ) {
		if ( !logged && !this.isVoucherEnabled() ) {
			this.consumptionView.resetToChildPanel();
		} else {
			this.consumptionView.setConsumptionRecordData( data );
		}
	}
	
	/**
	 * Forces index 0 in CONTENT and resets the program view to wait for data; openSelectedPage
	 * then requests that data only if activity.contentSelected is true. Menu button styles are not
	 * updated here.
	 */
	public void showProgramPage() {
		this.state = PurchaseAreaState.CONTENT;
		this.selectedIndex = 0;
		this.programView.setParentView( this.contentView );
		this.programView.resetAndAwaitData();
		this.openSelectedPage();
	}
	
	/* 清除之前輸入的值 */
	public void clearVoucherData() {
		// Clears both voucher pages, whichever one is selected.
		this.couponView.clearInputs();
		this.fakeCouponView.clearInputs();
	}
	
	/**
	 * Same logged-out rule as setVoucherExplanation, applied to the keyboard voucher page.
	 */
	public void setFakeVoucherExplanation( Spanned explanation, boolean logged ) {
		if ( !logged && !this.isVoucherEnabled() ) {
			this.fakeCouponView.hideExplanation();
		} else {
			this.fakeCouponView.setExplanantionText( explanation );
		}
	}

	public void setPurchaseProgramData( final DataClass.GroupPackageInfoList groupPackageList ) {
		this.programView.setData(groupPackageList, null);
	}
	
}
