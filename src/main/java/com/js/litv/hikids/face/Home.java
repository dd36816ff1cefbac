/*
 * Drives a remote-controlled home screen: a column of category menu buttons beside a row of five
 * content tiles, operated by D-pad, channel and colour keys or by clicks. Navigation state is held
 * in groupIndex, menuIndex, scrollOffset, contentIndex, currentWeek and viewMode (MENU or
 * CONTENET). Each input handler changes these fields and then calls refreshMenu, refreshContent
 * and refreshButtons, which redraw the screen from them through menuDataProvider lookups on
 * menuList. onCreate reads the menu list from the launching intent, and it must run findViews
 * before any refresh. onResume re-checks the account, which fills the due-date line through two
 * chained DataCallbacks, and playback or sub-menus open as new activities whose results return
 * through onActivityResult.
 */
package com.js.litv.hikids.face;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.litv.hikids.model.CategoryItem;
import com.js.litv.hikids.model.ContentItem;
import com.js.litv.hikids.model.MenuBtnList;
import com.js.litv.hikids.model.PlayList;
import com.js.litv.hikids.model.ViewMode;
import com.js.litv.hikids.service.ConnectionDetectService;
import com.js.litv.hikids.util.ActivityHelper;
import com.js.litv.hikids.util.ImageLoader;
import com.js.litv.hikids.util.JsonRpcClient;
import com.js.litv.home.R;
import com.js.litv.home.resource.IdResources;
import com.normedex.application.ApplicationHome;
import com.normedex.home.config.HomeConfig;
import com.normedex.lib.common.account.AccountPageLauncher;
import com.normedex.lib.common.device.ClientChecker;
import com.normedex.lib.data.DataManager;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.purchase.CheckAccess;
import com.normedex.lib.data.purchase.GetDeadLine;
import com.normedex.lib.util.ClientInfo;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.utils.Log;

import app.config2.AccountServiceDataParser;
import app.config2.DataObject;
import app.error.ServiceError;
import display.DisplayActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class Home extends DisplayActivity
{
	private final String logTag = "LiTVHikids(Home)";
	private ApplicationHome app = null;
	private DataManager dataManager = null;
	/**
	 * Reused holder for the reflective IdResources lookups in findViews; each lookup overwrites
	 * it.
	 */
	private Field resourceField = null;
	private JsonRpcClient menuDataProvider = null;
	private ImageLoader imageLoader = null;
	private ActivityHelper activityHelper = null;
	/**
	 * Full category list from the launching intent; every category lookup passes it to
	 * menuDataProvider together with groupIndex and menuIndex.
	 */
	private ArrayList<CategoryItem> menuList = null;
	private TextView dueDateText = null;
	/**
	 * Set only when the intent carries a title; home_menu_0 then shows that title and is left out
	 * of menuButtons.
	 */
	private Button firstMenuButton = null;
	/**
	 * Selectable menu buttons in screen order; a list index here is the menuIndex within the
	 * current group.
	 */
	private ArrayList<Button> menuButtons = new ArrayList<Button>();
	private TextView menuTopicText = null;
	private TextView menuDescriptionText = null;
	private TextView contentTitleText = null;
	private TextView contentDescriptionText = null;
	private TextView contentOffShelfDateText = null;
	/**
	 * The unfocus and focus lists below are parallel, and each holds exactly the five tile slots
	 * filled in findViews. Slot i shows list item scrollOffset + i.
	 */
	private ArrayList<LinearLayout> unfocusLayouts = new ArrayList<LinearLayout>();
	private ArrayList<TextView> unfocusTypeTexts = new ArrayList<TextView>();
	private ArrayList<TextView> unfocusSubtypeTexts = new ArrayList<TextView>();
	private ArrayList<ImageView> unfocusImages = new ArrayList<ImageView>();
	private ArrayList<TextView> unfocusTitleTexts = new ArrayList<TextView>();
	private ArrayList<LinearLayout> focusLayouts = new ArrayList<LinearLayout>();
	private ArrayList<TextView> focusTypeTexts = new ArrayList<TextView>();
	private ArrayList<TextView> focusSubtypeTexts = new ArrayList<TextView>();
	private ArrayList<ImageView> focusImages = new ArrayList<ImageView>();
	private ArrayList<TextView> focusTitleTexts = new ArrayList<TextView>();
	private LinearLayout focusInfoLayout = null;
	private TextView focusIdText = null;
	private TextView contentSizeText = null;
	private ImageView leftArrowImage = null;
	private ImageView rightArrowImage = null;
	private LinearLayout contentBlock = null;
	private ImageView bannerImage = null;
	private LinearLayout colorButtonBlock = null;
	private Button upButton = null;
	private Button downButton = null;
	private Button redButton = null;
	private Button greenButton = null;
	private Button yellowButton = null;
	private Button blueButton = null;
	/**
	 * Week key for SeqPlay categories, handed to getPreviousWeek, getNextWeek, getWeekContentList
	 * and the category topic and description lookups.
	 */
	private String currentWeek = "Current";
	/**
	 * MENU means focus is on the menu column; CONTENET means a tile is focused and contentIndex is
	 * meaningful.
	 */
	private ViewMode viewMode = ViewMode.MENU;
	private String firstMenuText = null;
	/**
	 * Position of the selected button within the current group, not within menuList as a whole.
	 */
	private int menuIndex = 0;
	private int groupIndex = 0;
	/**
	 * Focused tile slot (0 to 4). The list position is contentIndex + scrollOffset, so slot 2 with
	 * scrollOffset 5 is item 7, shown as 8 in focusIdText.
	 */
	private int contentIndex = 0;
	private int scrollOffset = 0;
	/**
	 * Set by updateSubscriptionState; when true, the up and down buttons are shown again in
	 * CONTENET mode after MENU mode hid them.
	 */
	private boolean needsPurchase = false;
	private LocalBroadcastManager localBroadcastManager = null;
	private MessageDialog networkDialog = null;

	/**
	 * Up and down buttons are made visible only for clients that are not subscribed, as the
	 * substitute for the red and green keys.
	 */
	private View.OnClickListener upDownClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();

			if (id == upButton.getId()) {
				previousWeekOrPage();
			} else if (id == downButton.getId()) {
				nextWeekOrPage();
			}
		}
	};

	/**
	 * Same actions as the PROG_RED, PROG_GREEN, PROG_YELLOW and PROG_BLUE keys in
	 * dispatchKeyEvent.
	 */
	private View.OnClickListener colorButtonClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();

			if (id == redButton.getId()) {
				previousWeekOrPage();
			} else if (id == greenButton.getId()) {
				nextWeekOrPage();
			} else if (id == yellowButton.getId()) {
				openVideo();
			} else if (id == blueButton.getId()) {
				openLogin();
			}
		}
	};

	private View.OnClickListener arrowClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();

			if (id == leftArrowImage.getId()) {
				previousWeekOrPage();
			} else if (id == rightArrowImage.getId()) {
				nextWeekOrPage();
			}
		}
	};

	private View.OnClickListener playClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			openVideo();
		}
	};

	/**
	 * A click on a tile focuses it. The loop finds which slot was clicked by view id, so
	 * contentIndex becomes the slot number, not the list position.
	 */
	private View.OnClickListener contentClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();

			for (int i = 0 ; i < unfocusLayouts.size() ; i++) {
				if (id == unfocusLayouts.get(i).getId()) {
					viewMode = ViewMode.CONTENET;
					contentIndex = i;

					refreshMenu();
					refreshContent();
					refreshButtons();
				}
			}
		}
	};

	/**
	 * A click on the button that is already selected in MENU mode acts as OK. Any other click
	 * selects that button and returns to MENU mode.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();

			for (int i = 0 ; i < menuButtons.size() ; i++) {
				if (id == menuButtons.get(i).getId()) {
					if ((viewMode == ViewMode.MENU) && (i == menuIndex)) {
						handleOkAction();
					} else if ((viewMode == ViewMode.MENU) && (i == menuIndex)) {
						//nothing to do
					} else {
						// A different category starts from its first page; re-clicking the same
						// button from CONTENET mode keeps the current scroll position.
						if (i != menuIndex) {
							scrollOffset = 0;
						}

						viewMode = ViewMode.MENU;
						menuIndex = i;

						refreshMenu();
						refreshContent();
						refreshButtons();
					}
				}
			}
		}
	};

	/**
	 * Posted by scheduleRefresh, so that several quick menu moves trigger only one tile reload.
	 */
	private Runnable delayedRefresh = new Runnable()
	{
		public void run()
		{
			refreshContent();
		}
	};

	/**
	 * Receives the checkAccess result started in loadAccount. app.hasAccess is stored here and
	 * later gates openVideo; with access granted, a deadline request follows and deadLineCallback
	 * fills in the due-date text.
	 */
	private DataCallback accountCallback = new DataCallback()
	{
		public void Fail(ServiceError exception)
		{
			Log.e(logTag, logTag + " " + exception.toString());
		}

		public void Success(DataObject dataSet)
		{
			CheckAccess access = (CheckAccess)dataSet.getData();
			Account account = app.account;
			app.hasAccess = access.result;

			if (app.hasAccess == true) {
				// The account used is the one loadAccount stored in app.account before starting
				// checkAccess.
				dataManager.getDeadLine("HiKids", account.getAccountId(), account.getToken(), deadLineCallback);
			} else if (app.hasAccess == false) {
				// Without access, the due-date line shows the due-date label followed by the
				// no-purchase message.
				Resources resources = getResources();
				String dueDate = resources.getString(R.string.hkd_due_date);
				String message = getResources().getString(R.string.hkd_no_purchase);
				String hint = dueDate + message;
				setDueDateText(hint);
			}
		}
	};

	/**
	 * The deadline result is a JSON string whose "result" value is appended to the due-date label.
	 * A parse failure is printed and leaves the due-date text unchanged.
	 */
	private DataCallback deadLineCallback = new DataCallback()
	{
		public void Fail(ServiceError exception)
		{
			Log.e(logTag, logTag + " " + exception.toString());
		}

		public void Success(DataObject dataSet)
		{
			try {
				GetDeadLine deadLine = (GetDeadLine)dataSet.getData();
				String deadLineResult = deadLine.result;
				JSONObject jsonObject = new JSONObject(deadLineResult);
				String message = jsonObject.getString("result");
				Resources resources = getResources();
				String dueDate = resources.getString(R.string.hkd_due_date);
				String hint = dueDate + message;
				setDueDateText(hint);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause, so it listens only while the screen is
	 * in front. A download reported as failed opens the network dialog, and confirming that dialog
	 * finishes this activity.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(app.imgDownloadAction)) {
				boolean downloadStatus = intent.getExtras().getBoolean("img_download_status");

				if (downloadStatus == false) {
					showNetworkError();
				}
			}
		}
	};

	/**
	 * For SeqPlay the label is blank when getNextWeek returns the same key, meaning no later week.
	 * For paged categories it is blank on the last page: with 12 items the last offset is 7, so
	 * scrollOffset 7 gives blank. With five or fewer items, size - 5 is at most 0, so the label is
	 * always blank.
	 */
	private void updateGreenButtonText()
	{
		CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

		if (category.getType().equals("SeqPlay")) {
			String nextWeek = menuDataProvider.getNextWeek(currentWeek);

			if (currentWeek.equals(nextWeek)) {
				greenButton.setText("");
			} else if (currentWeek.equals(nextWeek)) {
				//nothing to do
			} else {
				String nextPage = getResources().getString(R.string.hkd_next_week);
				greenButton.setText(nextPage);
			}
		} else if (category.getType().equals("SeqPlay")) {
			//nothing to do
		} else {
			ArrayList<ContentItem> contentList = category.getContentList();

			if (scrollOffset >= (contentList.size() - 5)) {
				greenButton.setText("");
			} else {
				String nextPage = getResources().getString(R.string.hkd_next_page);
				greenButton.setText(nextPage);
			}
		}
	}

	/**
	 * In MENU mode only SeqPlay categories get a play-all label, since openVideo plays a whole
	 * week from the menu; in CONTENET mode the label is play/pause.
	 */
	private void updateYellowButtonText()
	{
		if (viewMode == ViewMode.MENU) {
			CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

			if (category.getType().equals("SeqPlay")) {
				String playAll = getResources().getString(R.string.hkd_play_all);
				yellowButton.setText(playAll);
			} else if (category.getType().equals("SeqPlay")) {
				//nothing to do
			} else {
				yellowButton.setText("");
			}
		} else if (viewMode == ViewMode.CONTENET) {
			String playAndPause = getResources().getString(R.string.hkd_play_and_pause);
			yellowButton.setText(playAndPause);
		}
	}

	/**
	 * A category with an empty type shows only its banner image. Other types show the tile row,
	 * with arrows and the position counter set from scrollOffset and the list size.
	 */
	private void updateContentBlock()
	{
		CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

		if (category.getType().equals("")) {
			contentBlock.setVisibility(View.INVISIBLE);
			bannerImage.setVisibility(View.VISIBLE);

			String imageUrl = category.getBannerUrl();
			imageLoader.load(bannerImage, imageUrl);
		} else if (category.getType().equals("")) {
			//do nothing
		} else {
			contentBlock.setVisibility(View.VISIBLE);
			bannerImage.setVisibility(View.INVISIBLE);
			// Dropping the banner drawable and requesting a collection lets the banner bitmap be
			// reclaimed before tile images load.
			bannerImage.setBackground(null);
			System.gc();

			if (scrollOffset > 0) {
				leftArrowImage.setVisibility(View.VISIBLE);
			} else if (scrollOffset <= 0) {
				leftArrowImage.setVisibility(View.INVISIBLE);
			}

			ArrayList<ContentItem> contentList = null;

			if (category.getType().equals("SeqPlay")) {
				contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);
			} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
				contentList = category.getContentList();
			}

			if (contentList != null) {
				// Visibility depends on slot number against list size: with 3 items, slots 0 to 2
				// are shown and slots 3 and 4 are hidden.
				for (int i = 0 ; i < unfocusLayouts.size() ; i++) {
					if (i >= contentList.size()) {
						unfocusLayouts.get(i).setVisibility(View.INVISIBLE);
					} else if (i < contentList.size()) {
						unfocusLayouts.get(i).setVisibility(View.VISIBLE);
					}
				}

				// The right arrow shows while a later page exists: with 8 items, offsets 0 to 2
				// show it and offset 3 hides it.
				if (scrollOffset < (contentList.size() - 5)) {
					rightArrowImage.setVisibility(View.VISIBLE);
				} else if (scrollOffset >= (contentList.size() - 5)) {
					rightArrowImage.setVisibility(View.INVISIBLE);
				}

				// The position counter appears only when the list is longer than the five slots
				// and a tile is focused.
				if (contentList.size() > 5) {
					if (viewMode == ViewMode.MENU) {
						focusInfoLayout.setVisibility(View.INVISIBLE);
					} else if (viewMode == ViewMode.CONTENET) {
						focusInfoLayout.setVisibility(View.VISIBLE);
					}
				} else if (contentList.size() > 5) {
					//nothing to do
				} else {
					focusInfoLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Runs after resetContentViews has hidden all five focus layouts. Only the focused slot's
	 * layout is shown again, with art from item contentIndex + scrollOffset; if that position is
	 * past the end of the list, no focus layout is drawn.
	 */
	private void updateFocusContent()
	{
		if (viewMode == ViewMode.CONTENET) {
			CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);
			ArrayList<ContentItem> contentList = null;

			if (category.getType().equals("SeqPlay")) {
				contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);
			} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
				contentList = category.getContentList();
			}

			if (contentList != null) {
				if ((contentIndex + scrollOffset) < contentList.size()) {
					ContentItem content = contentList.get(contentIndex + scrollOffset);
					ImageView image = focusImages.get(contentIndex);
					LinearLayout layout = focusLayouts.get(contentIndex);
					TextView title = focusTitleTexts.get(contentIndex);
					String imageUrl = content.getImageUrl();
					String layoutUrl = content.getFocusBackgroundUrl();

					imageLoader.load(image, imageUrl);
					imageLoader.load(layout, layoutUrl);
					layout.setVisibility(View.VISIBLE);
					// The focused tile's title takes view focus in addition to the art change.
					title.requestFocus();
				}
			}
		}
	}

	/**
	 * Clears all five focus layouts and hides them, and for empty-type categories also clears tile
	 * images, then requests a collection and reloads tile images for the current page.
	 * refreshContent calls this before updateFocusContent, which re-shows the one focused layout.
	 */
	private void resetContentViews()
	{
		CategoryItem currentCategory = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

		if (currentCategory.getType().equals("")) {
			for (int i = 0 ; i < 5 ; i++) {
				ImageView image = unfocusImages.get(i);
				LinearLayout layout = unfocusLayouts.get(i);

				image.setBackground(null);
				layout.setBackground(null);
			}
		}

		for (int i = 0 ; i < 5 ; i++) {
			ImageView image = focusImages.get(i);
			LinearLayout layout = focusLayouts.get(i);

			image.setBackground(null);
			layout.setBackground(null);
			layout.setVisibility(View.INVISIBLE);
		}

		System.gc();
		loadUnfocusContent();
	}

	/**
	 * Slot i loads the images of item scrollOffset + i, so scrollOffset 5 fills slots 0 to 4 with
	 * items 5 to 9. Slots past the end of the list keep whatever they held before.
	 */
	private void loadUnfocusContent()
	{
		CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);
		ArrayList<ContentItem> contentList = null;

		if (category.getType().equals("SeqPlay")) {
			contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);
		} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
			contentList = category.getContentList();
		}

		if (contentList != null) {
			for (int i = 0 ; i < 5 ; i++) {
				if ((scrollOffset + i) < contentList.size()) {
					ContentItem content = contentList.get(scrollOffset + i);
					ImageView image = unfocusImages.get(i);
					LinearLayout layout = unfocusLayouts.get(i);
					String imageUrl = content.getImageUrl();
					String layouyUrl = content.getBackgroundUrl();

					imageLoader.load(image, imageUrl);
					imageLoader.load(layout, layouyUrl);
				}
			}
		}
	}

	/**
	 * Fills the detail panel only in CONTENET mode and clears it in MENU mode. Each tile's type
	 * and subtype labels depend on the item kind: "0" shows the subtype, "1" shows the type, "2"
	 * shows neither. Any other kind leaves the previous labels in place.
	 */
	private void updateContentTexts()
	{
		CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);
		ArrayList<ContentItem> contentList = null;

		if (category.getType().equals("SeqPlay")) {
			contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);
		} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
			contentList = category.getContentList();
		}

		if (contentList != null) {
			if (viewMode == ViewMode.MENU) {
				contentTitleText.setText("");
				contentDescriptionText.setText("");
				contentOffShelfDateText.setText("");
			} else if (viewMode == ViewMode.CONTENET) {
				if ((contentIndex + scrollOffset) < contentList.size()) {
					ContentItem content = contentList.get(contentIndex + scrollOffset);

					contentTitleText.setText(content.getTitle());
					contentDescriptionText.setText(content.getDescription());

					Resources resources = getResources();
					String offShelfDate = resources.getString(R.string.hkd_off_shelf_date);
					String message = offShelfDate + content.getOffShelfDate();
					contentOffShelfDateText.setText(message);
				}
			}

			for (int i = 0 ; i < 5 ; i++) {
				if ((scrollOffset + i) < contentList.size()) {
					ContentItem content = contentList.get(scrollOffset + i);

					if (content.getKind().equals("0")) {
						unfocusSubtypeTexts.get(i).setText(content.getSubtypeText());
						focusSubtypeTexts.get(i).setText(content.getSubtypeText());
						unfocusTypeTexts.get(i).setText("");
						focusTypeTexts.get(i).setText("");
					} else if (content.getKind().equals("1")) {
						unfocusSubtypeTexts.get(i).setText("");
						focusSubtypeTexts.get(i).setText("");
						unfocusTypeTexts.get(i).setText(content.getTypeText());
						focusTypeTexts.get(i).setText(content.getTypeText());
					} else if (content.getKind().equals("2")) {
						unfocusSubtypeTexts.get(i).setText("");
						focusSubtypeTexts.get(i).setText("");
						unfocusTypeTexts.get(i).setText("");
						focusTypeTexts.get(i).setText("");
					}
					
					unfocusTitleTexts.get(i).setText(content.getTitle());
					focusTitleTexts.get(i).setText(content.getTitle());
				}
			}

			// The counter is 1-based: slot 0 at scrollOffset 0 displays 1.
			int contentTempIndex = contentIndex + scrollOffset + 1;

			focusIdText.setText(String.valueOf(contentTempIndex));
			contentSizeText.setText(String.valueOf(contentList.size()));
		}
	}

	/**
	 * Button titles come from the current group only; buttons past the group's size keep old text
	 * and are hidden by updateMenuButtonVisibility.
	 */
	private void updateMenuTexts()
	{
		ArrayList<CategoryItem> categoryList = menuDataProvider.getCategoryGroup(groupIndex, menuList);

		for (int i = 0 ; i < menuButtons.size() ; i++) {
			if (i < categoryList.size()) {
				Button button = menuButtons.get(i);
				CategoryItem category = categoryList.get(i);
				String text = category.getTitle();
				button.setText(text);
			}
		}

		CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

		// The topic is shown only in MENU mode, while the description is set in both modes.
		if (viewMode == ViewMode.MENU) {
			String topic = category.getTopic(currentWeek);
			menuTopicText.setText(topic);
		} else if (viewMode == ViewMode.CONTENET) {
			String topic = "";
			menuTopicText.setText(topic);
		}

		String topic = category.getDescription(currentWeek);
		menuDescriptionText.setText(topic);
	}

	/**
	 * Gives the selected button its focus text colour and its menu or content image, depending on
	 * viewMode. refreshMenu runs this after updateMenuButtons, which resets every button, the
	 * selected one included, to its normal image and colour.
	 */
	private void updateSelectedButton()
	{
		Button button = menuButtons.get(menuIndex);
		CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);
		int textColor = menuDataProvider.getColor(category.getFocusTextColor());
		button.setTextColor(textColor);

		String imageUrl = null;

		if (viewMode == ViewMode.MENU) {
			imageUrl = category.getMenuImageUrl();
		} else if (viewMode == ViewMode.CONTENET) {
			imageUrl = category.getContentImageUrl();
		} else {
			return;
		}

		imageLoader.load(button, imageUrl);
	}

	/**
	 * Each button in the group gets its category's normal image and text colour, with the colour
	 * string converted by menuDataProvider.getColor.
	 */
	private void updateMenuButtons()
	{
		ArrayList<CategoryItem> categoryList = menuDataProvider.getCategoryGroup(groupIndex, menuList);

		for (int i = 0 ; i < menuButtons.size() ; i++) {
			if (i < categoryList.size()) {
				Button button = menuButtons.get(i);
				CategoryItem category = menuDataProvider.getCategory(groupIndex, i, menuList);

				String imageUrl = category.getImageUrl();
				int textColor = menuDataProvider.getColor(category.getTextColor());

				imageLoader.load(button, imageUrl);
				button.setTextColor(textColor);
			}
		}
	}

	private void updateMenuButtonVisibility()
	{
		ArrayList<CategoryItem> categoryList = menuDataProvider.getCategoryGroup(groupIndex, menuList);

		for (int i = 0 ; i < menuButtons.size() ; i++) {
			Button button = menuButtons.get(i);

			if (i < categoryList.size()) {
				button.setVisibility(View.VISIBLE);
			} else if (i >= categoryList.size()) {
				button.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Runs on every onResume, so returning from the login page re-checks the stored account.
	 * Without a stored account the due-date line shows the not-logged-in message; otherwise
	 * checkAccess runs and the result arrives in accountCallback.
	 */
	private void loadAccount()
	{
		try {
			AccountServiceDataParser accountHelper = AccountServiceDataParser.getInstance();
			app.account = accountHelper.loadAccountFromPrefs(this);

			if (app.account == null) {
				Resources resources = getResources();
				String dueDate = resources.getString(R.string.hkd_due_date);
				String message = getResources().getString(R.string.hkd_not_login);
				String hint = dueDate + message;
				setDueDateText(hint);
			} else if (app.account != null) {
				dataManager.checkAccess("HiKids", app.account.getAccountId(), app.account.getToken(), accountCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created in a field initializer with the no-argument constructor, so it is bound to the
	 * looper of the thread that constructs the activity. It carries the dialog runnable and
	 * delayedRefresh.
	 */
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	};

	/**
	 * The dialog text and its single confirm button are set each time before showing. Confirming
	 * dismisses the dialog and closes this activity.
	 */
	private void showNetworkError()
	{
		uiHandler.post(new Runnable()
		{
			public void run()
			{ 
				networkDialog.setContentText(getResources().getString(R.string.network_not_available));

				networkDialog.setFirstButton(getResources().getString(R.string.hkd_btn_confirm), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						networkDialog.dismiss();
						finish();
					}
				});

				networkDialog.show();
			}
		});
	}

	/**
	 * Request code 1280 is checked in onActivityResult, where any result other than RESULT_OK
	 * finishes this activity.
	 */
	private void startUpgradeDialog()
	{
		try {
			Intent intent = new Intent(this, ActivityUpgradeDialog.class);
			startActivityForResult(intent, 1280);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the first button's image with the title text carried in the intent; it does nothing
	 * when no title was passed or the lookup failed.
	 */
	private void resetFirstMenuButton()
	{
		if (firstMenuText != null) {
			if (firstMenuButton != null) {
				firstMenuButton.setBackground(null);
				firstMenuButton.setText(firstMenuText);
			}
		}
	}

	/**
	 * Subscribed clients get the four colour buttons; other clients get the up and down buttons
	 * instead. needsPurchase records the choice for updateUpButtonText and updateDownButtonText.
	 */
	private void updateSubscriptionState()
	{
		ClientInfo client = new ClientInfo(HomeConfig.getInstance());
		String clientName = client.getClientName();
		boolean isSubscribed = ClientChecker.isSubscribed(clientName);

		if (isSubscribed == true) {
			needsPurchase = false;
			upButton.setVisibility(View.GONE);
			downButton.setVisibility(View.GONE);
			redButton.setVisibility(View.VISIBLE);
			greenButton.setVisibility(View.VISIBLE);
			yellowButton.setVisibility(View.VISIBLE);
			blueButton.setVisibility(View.VISIBLE);
		} else if (isSubscribed == false) {
			needsPurchase = true;
			upButton.setVisibility(View.VISIBLE);
			downButton.setVisibility(View.VISIBLE);
			redButton.setVisibility(View.GONE);
			greenButton.setVisibility(View.GONE);
			yellowButton.setVisibility(View.GONE);
			blueButton.setVisibility(View.GONE);
		}
	}

	private void setDueDateText(String text)
	{
		dueDateText.setText(text);
	}

	/**
	 * Must run after findViews, which fills the button and tile lists. Unfocused tiles take focus
	 * when clicked, while focused tiles start playback.
	 */
	private void bindClickListeners()
	{
		leftArrowImage.setOnClickListener(arrowClickListener);
		rightArrowImage.setOnClickListener(arrowClickListener);

		upButton.setOnClickListener(upDownClickListener);
		downButton.setOnClickListener(upDownClickListener);

		redButton.setOnClickListener(colorButtonClickListener);
		greenButton.setOnClickListener(colorButtonClickListener);
		yellowButton.setOnClickListener(colorButtonClickListener);
		blueButton.setOnClickListener(colorButtonClickListener);

		for (int i = 0 ; i < menuButtons.size() ; i++) {
			menuButtons.get(i).setOnClickListener(menuClickListener);
		}

		for (int i = 0 ; i < unfocusLayouts.size() ; i++) {
			unfocusLayouts.get(i).setOnClickListener(contentClickListener);
		}

		for (int i = 0 ; i < focusLayouts.size() ; i++) {
			focusLayouts.get(i).setOnClickListener(playClickListener);
		}
	}

	private void startConnectionService()
	{
		Intent intent = new Intent(this, ConnectionDetectService.class);

		startService(intent);
	}

	/**
	 * Button and tile ids are looked up by building IdResources field names such as home_menu_3
	 * and reading them by reflection. Any missing field throws, and the catch then skips every
	 * lookup that follows it.
	 */
	private void findViews()
	{
		try {
			dueDateText = (TextView)findViewById(R.id.home_due_date);
			menuTopicText = (TextView)findViewById(R.id.home_menu_topic);
			menuDescriptionText = (TextView)findViewById(R.id.home_menu_description);
			contentTitleText = (TextView)findViewById(R.id.home_content_title);
			contentDescriptionText = (TextView)findViewById(R.id.home_content_description);
			contentOffShelfDateText = (TextView)findViewById(R.id.home_content_off_shelf_date);
			focusInfoLayout = (LinearLayout)findViewById(R.id.home_content_data_focus_info);
			focusIdText = (TextView)findViewById(R.id.home_content_data_focus_id);
			contentSizeText = (TextView)findViewById(R.id.home_content_data_size);
			leftArrowImage = (ImageView)findViewById(R.id.home_content_left_arrow);
			rightArrowImage = (ImageView)findViewById(R.id.home_content_right_arrow);
			contentBlock = (LinearLayout)findViewById(R.id.home_content_block);
			bannerImage = (ImageView)findViewById(R.id.home_banner_block);
			colorButtonBlock = (LinearLayout)findViewById(R.id.home_color_btn_block);
			upButton = (Button)findViewById(R.id.home_up_btn);
			downButton = (Button)findViewById(R.id.home_down_btn);
			redButton = (Button)findViewById(R.id.home_red_btn);
			greenButton = (Button)findViewById(R.id.home_green_btn);
			yellowButton = (Button)findViewById(R.id.home_yellow_btn);
			blueButton = (Button)findViewById(R.id.home_blue_btn);

			// Nine menu ids are read. With a title, id 0 becomes firstMenuButton and menuButtons
			// holds ids 1 to 8; without one, menuButtons holds all nine.
			for (int i = 0 ; i < 9 ; i++) {
				int offset = 0;

				if (firstMenuText != null) {
					if (i <= offset) {
						if (i == offset) {
							firstMenuButton = (Button)findViewById(R.id.home_menu_0);
						}
					} else {
						resourceField = IdResources.class.getField("home_menu_" + i);
						int resourceId = resourceField.getInt(null);
						Button button = (Button)findViewById(resourceId);
						menuButtons.add(button);
					}
				} else if (firstMenuText == null) {
					resourceField = IdResources.class.getField("home_menu_" + i);
					int resourceId = resourceField.getInt(null);
					Button button = (Button)findViewById(resourceId);
					menuButtons.add(button);
				}
			}

			for (int i = 0 ; i < 5 ; i++) {
				resourceField = IdResources.class.getField("home_content_unfocus_" + i);
				int unfocusResourceId = resourceField.getInt(null);
				LinearLayout unfocus = (LinearLayout)findViewById(unfocusResourceId);
				unfocusLayouts.add(unfocus);

				resourceField = IdResources.class.getField("home_content_unfocus_type_" + i);
				int unfocusTypeId = resourceField.getInt(null);
				TextView unfocusType = (TextView)findViewById(unfocusTypeId);
				unfocusTypeTexts.add(unfocusType);

				resourceField = IdResources.class.getField("home_content_unfocus_subtype_" + i);
				int unfocusSubtypeId = resourceField.getInt(null);
				TextView unfocusSubtype = (TextView)findViewById(unfocusSubtypeId);
				unfocusSubtypeTexts.add(unfocusSubtype);

				resourceField = IdResources.class.getField("home_content_unfocus_img_" + i);
				int unfocusImageId = resourceField.getInt(null);
				ImageView unfocusImage = (ImageView)findViewById(unfocusImageId);
				unfocusImages.add(unfocusImage);

				resourceField = IdResources.class.getField("home_content_unfocus_title_" + i);
				int unfocusTitleId = resourceField.getInt(null);
				TextView unfocusTitle = (TextView)findViewById(unfocusTitleId);
				unfocusTitleTexts.add(unfocusTitle);

				resourceField = IdResources.class.getField("home_content_focus_" + i);
				int focusResourceId = resourceField.getInt(null);
				LinearLayout focus = (LinearLayout)findViewById(focusResourceId);
				focusLayouts.add(focus);

				resourceField = IdResources.class.getField("home_content_focus_type_" + i);
				int focusTypeId = resourceField.getInt(null);
				TextView focusType = (TextView)findViewById(focusTypeId);
				focusTypeTexts.add(focusType);

				resourceField = IdResources.class.getField("home_content_focus_subtype_" + i);
				int focusSubtypeId = resourceField.getInt(null);
				TextView focusSubtype = (TextView)findViewById(focusSubtypeId);
				focusSubtypeTexts.add(focusSubtype);

				resourceField = IdResources.class.getField("home_content_focus_img_" + i);
				int focusImageId = resourceField.getInt(null);
				ImageView focusImage = (ImageView)findViewById(focusImageId);
				focusImages.add(focusImage);

				resourceField = IdResources.class.getField("home_content_focus_title_" + i);
				int focusTitleId = resourceField.getInt(null);
				TextView focusTitle = (TextView)findViewById(focusTitleId);
				focusTitleTexts.add(focusTitle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In MENU mode a category with subcategories opens a new Home whose menu is those
	 * subcategories, starting at index 0. A category without subcategories enters its tiles as
	 * D-pad right does, and an empty-type category closes this screen. In CONTENET mode OK plays.
	 */
	private void handleOkAction()
	{
		if (viewMode == ViewMode.MENU) {
			CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

			if (!category.getType().equals("")) {
				if ((category.getSubCategories() != null) && (category.getSubCategories().size() > 0)) {
					MenuBtnList menuBtnList = new MenuBtnList();
					menuBtnList.setTitle(category.getTitle());
					menuBtnList.setMenuIndex(0);
					menuBtnList.setMenuList(category.getSubCategories());

					Intent intent = new Intent(this, Home.class);
					intent.putExtra("menu_btn_list", menuBtnList);
					startActivity(intent);
				} else if ((category.getSubCategories() == null) || (category.getSubCategories().size() <= 0)) {
					moveRight();
				}
			} else if (category.getType().equals("")) {
				finish();
			}
		} else if (viewMode == ViewMode.CONTENET) {
			openVideo();
		}
	}

	/**
	 * Back leaves the screen from MENU mode but first returns from tiles to MENU mode, resetting
	 * focus to slot 0.
	 */
	private void handleBack()
	{
		if (viewMode == ViewMode.MENU) {
			finish();
		} else if (viewMode == ViewMode.CONTENET) {
			viewMode = ViewMode.MENU;
			contentIndex = 0;

			refreshMenu();
			refreshContent();
			refreshButtons();
		}
	}

	/**
	 * A SeqPlay category moves to the previous week only when getPreviousWeek returns a different
	 * key; scrollOffset is reset, and a focused slot past the new week's list drops back to MENU.
	 * Paged categories step back five items, clamped at 0: offset 7 becomes 2, and offset 3
	 * becomes 0.
	 */
	private void previousWeekOrPage()
	{
		boolean needsRefresh = false;
		CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

		if (category.getType().equals("SeqPlay")) {
			String tempWeek = menuDataProvider.getPreviousWeek(currentWeek);

			if (currentWeek.equals(tempWeek)) {
				//do nothing
			} else {
				currentWeek = tempWeek;
				scrollOffset = 0;
				needsRefresh = true;

				ArrayList<ContentItem> contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);

				if ((viewMode == ViewMode.CONTENET) && (contentIndex >= contentList.size())) {
					viewMode = ViewMode.MENU;
				}
			}
		} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
			if (scrollOffset <= 0) {
				//do nothing
			} else {
				scrollOffset = scrollOffset - 5;
				needsRefresh = true;

				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
			}
		}

		if (needsRefresh == true) {
			refreshMenu();
			refreshContent();
			refreshButtons();
		}
	}

	/**
	 * Paged categories step forward five but never past size - 5, so the last page is always full.
	 * With 12 items: 0 becomes 5, 5 becomes 7 after clamping, and at 7 nothing happens. A SeqPlay
	 * category moves to the next week under the same rules as previousWeekOrPage.
	 */
	private void nextWeekOrPage()
	{
		boolean needsRefresh = false;
		CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

		if (category.getType().equals("SeqPlay")) {
			String tempWeek = menuDataProvider.getNextWeek(currentWeek);

			if (currentWeek.equals(tempWeek)) {
				//do nothing
			} else {
				currentWeek = tempWeek;
				scrollOffset = 0;
				needsRefresh = true;

				ArrayList<ContentItem> contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);

				if ((viewMode == ViewMode.CONTENET) && (contentIndex >= contentList.size())) {
					viewMode = ViewMode.MENU;
				}
			}
		} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
			ArrayList<ContentItem> contentList = category.getContentList();

			if (scrollOffset >= (contentList.size() - 5)) {
				//do nothing
			} else {
				scrollOffset = scrollOffset + 5;
				needsRefresh = true;

				if (scrollOffset > (contentList.size() - 5)) {
					scrollOffset = contentList.size() - 5;
				}
			}
		}

		if (needsRefresh == true) {
			refreshMenu();
			refreshContent();
			refreshButtons();
		}
	}

	/**
	 * Without access the user is sent to login when no account is stored, or to the account page
	 * when one is. With access, the play list is built by category type, and the player result
	 * returns under request code 5768.
	 */
	private void openVideo()
	{
		if (app.hasAccess == false) {
			if (app.account == null) { // need to login 
				activityHelper.showLogin();
			} else if (app.account != null) { // need to subscribe 
				openLogin();
			} 
		} else if (app.hasAccess == true) {
			CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);
 	        ArrayList<ContentItem> contentList = null;

 	        // SeqPlay plays the whole current week starting at list position contentIndex +
 	        // scrollOffset, in either mode, and stops quietly if the week is empty.
 	        if (category.getType().equals("SeqPlay")) {
 	        	ArrayList<ContentItem> weekList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);

 	            if (weekList.size() <= 0) {
 	            	return;
 	            }

 	            PlayList playList = new PlayList();
 	            playList.setType(category.getType());
 	            playList.setMenuIndex(menuIndex);
 	            playList.setPlayIndex(contentIndex + scrollOffset);
 	            playList.setContentList(weekList);

 	            Intent intent = new Intent(this, VideoDisplayNew.class);
 	            intent.putExtra("page_title", category.getTitle());
 	            intent.putExtra("play_list", playList);
 	            startActivityForResult(intent, 5768);
 	        } else if (category.getType().equals("Play") && (viewMode == ViewMode.CONTENET)) {
 	        	contentList = category.getContentList();

 	            ContentItem content = contentList.get(contentIndex + scrollOffset);
 	            PlayList playList = new PlayList();
 	            playList.setType(category.getType());
 	            playList.setMenuIndex(menuIndex);
 	            playList.setPlayIndex(0);

 	            ArrayList<ContentItem> sinleList = new ArrayList<ContentItem>();
 	            sinleList.add(content);
 	            playList.setContentList(sinleList);

 	            Intent intent = new Intent(this, VideoDisplayNew.class);
 	            intent.putExtra("page_title", category.getTitle());
 	            intent.putExtra("play_list", playList);
 	            startActivityForResult(intent, 5768);
 	        } else if (category.getType().equals("PlayCat") && (viewMode == ViewMode.CONTENET)) {
 	        	ArrayList<CategoryItem> catList = category.getSubCategories();
 	        	// For PlayCat the focused item picks a subcategory, indexed by contentIndex plus
 	        	// scrollOffset. Its whole content list is played from the start.
 	        	CategoryItem cat = catList.get(contentIndex + scrollOffset);
 	        	contentList = cat.getContentList();

 	            PlayList playList = new PlayList();
 	            playList.setType(category.getType());
 	            // Here the menu index carries the subcategory position, which onActivityResult
 	            // hands to the sub-menu as its starting button.
 	            playList.setMenuIndex(contentIndex + scrollOffset);
 	            playList.setPlayIndex(0);
 	            playList.setContentList(contentList);

 	            Intent intent = new Intent(this, VideoDisplayNew.class);
 	            intent.putExtra("page_title", category.getTitle());
 	            intent.putExtra("play_list", playList);
 	            startActivityForResult(intent, 5768);
 	        }
		}
	}

	/**
	 * Opens the account page through AccountPageLauncher under the key "HIKIDS".
	 */
	private void openLogin()
	{
		AccountPageLauncher.open(this, "HIKIDS");
	}

	/**
	 * Channel-up in MENU mode moves to the previous group and keeps menuIndex. On the first group
	 * it jumps to the top button instead. In CONTENET mode it pages back.
	 */
	private void previousGroup()
	{
		if (viewMode == ViewMode.MENU) {
			boolean needsRefresh = false;

			if (groupIndex > 0) {
				groupIndex = groupIndex - 1;
				needsRefresh = true;
			} else if (groupIndex <= 0) {
				if (menuIndex > 0) {
					menuIndex = 0;
					needsRefresh = true;
				}
			}

			if (needsRefresh == true) {
				scrollOffset = 0;

				refreshMenu();
				scheduleRefresh();
				refreshButtons();
			}
		} else if (viewMode == ViewMode.CONTENET) {
			previousWeekOrPage();
		}
	}

	/**
	 * Channel-down in MENU mode moves to the next group and clamps menuIndex to the new group's
	 * size: index 6 into a 4-item group becomes 3. On the last group it jumps to the bottom
	 * button. In CONTENET mode it pages forward.
	 */
	private void nextGroup()
	{
		if (viewMode == ViewMode.MENU) {
			boolean needsRefresh = false;
			ArrayList<ArrayList<CategoryItem>> group = menuDataProvider.getCategoryGroups(menuList);

			if (groupIndex < (group.size() - 1)) {
				groupIndex = groupIndex + 1;
				needsRefresh = true;

				ArrayList<CategoryItem> category = menuDataProvider.getCategoryGroup(groupIndex, menuList);
				scrollOffset = 0;

				if (menuIndex > (category.size() - 1)) {
					menuIndex = category.size() - 1;
				}
			} else if (groupIndex >= (group.size() - 1)) {
				ArrayList<CategoryItem> category = menuDataProvider.getCategoryGroup(groupIndex, menuList);

				if (menuIndex < (category.size() - 1)) {
					menuIndex = category.size() - 1;
					scrollOffset = 0;
					needsRefresh = true;
				}
			}

			if (needsRefresh == true) {
				refreshMenu();
				scheduleRefresh();
				refreshButtons();
			}
		} else if (viewMode == ViewMode.CONTENET) {
			nextWeekOrPage();
		}
	}

	/**
	 * Removing the pending runnable first means only the last call within 300 ms runs
	 * refreshContent.
	 */
	private void scheduleRefresh()
	{
		uiHandler.removeCallbacks(delayedRefresh);
		uiHandler.postDelayed(delayedRefresh, 300);
	}

	/**
	 * Moves the selection up within the group. At the top of a group with an earlier group, it
	 * goes to that group with menuIndex set to the last button slot. Menu and buttons redraw at
	 * once, while the tiles redraw through scheduleRefresh. In CONTENET mode the key pages back.
	 */
	private void moveUp()
	{
		if (viewMode == ViewMode.MENU) {
			boolean needsRefresh = false;

			if (menuIndex > 0) {
				menuIndex = menuIndex - 1;
				scrollOffset = 0;
				needsRefresh = true;

				CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);
				ArrayList<ContentItem> contentList = null;

				if (category.getType().equals("SeqPlay")) {
					contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);
				} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
					contentList = category.getContentList();
				}

				if (category.getType().equals("")) {
					viewMode = ViewMode.MENU;
				} else if (viewMode == ViewMode.CONTENET) {
					if (contentIndex >= contentList.size()) {
						viewMode = ViewMode.MENU;
					}
				}
			} else if (menuIndex <= 0) {
				if (groupIndex > 0) {
					groupIndex = groupIndex - 1;
					scrollOffset = 0;
					menuIndex = menuButtons.size() - 1;
					needsRefresh = true;

					CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);
					ArrayList<ContentItem> contentList = null;

					if (category.getType().equals("SeqPlay")) {
						contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);
					} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
						contentList = category.getContentList();
					}

					if (category.getType().equals("")) {
						viewMode = ViewMode.MENU;
					} else if (viewMode == ViewMode.CONTENET) {
						if (contentIndex >= contentList.size()) {
							viewMode = ViewMode.MENU;
						}
					}
				}
			}

			if (needsRefresh == true) {
				refreshMenu();
				scheduleRefresh();
				refreshButtons();
			}
		} else if (viewMode == ViewMode.CONTENET) {
			previousWeekOrPage();
		}
	}

	/**
	 * Moves the selection down. At the bottom of a group with a later group, it goes to the first
	 * button of that group. Redraws use the same split as moveUp, and in CONTENET mode the key
	 * pages forward.
	 */
	private void moveDown()
	{
		if (viewMode == ViewMode.MENU) {
			boolean needsRefresh = false;
			ArrayList<ArrayList<CategoryItem>> group = menuDataProvider.getCategoryGroups(menuList);
			ArrayList<CategoryItem> categoryList = menuDataProvider.getCategoryGroup(groupIndex, menuList);

			if (menuIndex < (categoryList.size() - 1)) {
				menuIndex = menuIndex + 1;
				scrollOffset = 0;
				needsRefresh = true;

				CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);
				ArrayList<ContentItem> contentList = null;

				if (category.getType().equals("SeqPlay")) {
					contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);
				} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
					contentList = category.getContentList();
				}

				if (category.getType().equals("")) {
					viewMode = ViewMode.MENU;
				} else if (viewMode == ViewMode.CONTENET) {
					if (contentIndex >= contentList.size()) {
						viewMode = ViewMode.MENU;
					}
				}
			} else if (menuIndex >= (categoryList.size() - 1)) {
				if (groupIndex < (group.size() - 1)) {
					groupIndex = groupIndex + 1;
					menuIndex = 0;
					scrollOffset = 0;
					needsRefresh = true;
					CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);
					ArrayList<ContentItem> contentList = null;

					if (category.getType().equals("SeqPlay")) {
						contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);
					} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
						contentList = category.getContentList();
					}

					if (category.getType().equals("")) {
						viewMode = ViewMode.MENU;
					} else if (viewMode == ViewMode.CONTENET) {
						if (contentIndex >= contentList.size()) {
							viewMode = ViewMode.MENU;
						}
					}
				}
			}

			if (needsRefresh == true) {
				refreshMenu();
				scheduleRefresh();
				refreshButtons();
			}
		} else if (viewMode == ViewMode.CONTENET) {
			nextWeekOrPage();
		}
	}

	/**
	 * At slot 0 the row scrolls back by one item, so contentIndex 0 with scrollOffset 3 becomes
	 * scrollOffset 2. At the first item focus returns to the menu.
	 */
	private void moveLeft()
	{
		if (viewMode == ViewMode.CONTENET) {
			boolean needsRefresh = false;

			if (contentIndex > 0) {
				contentIndex = contentIndex - 1;
				needsRefresh = true;
			} else if (contentIndex <= 0) {
				if (scrollOffset > 0) {
					scrollOffset = scrollOffset - 1;
					needsRefresh = true;
				} else if (scrollOffset <= 0) {
					viewMode = ViewMode.MENU;
					refreshMenu();
					needsRefresh = true;
				}
			}

			if (needsRefresh == true) {
				refreshContent();
				refreshButtons();
			}
		}
	}

	/**
	 * From MENU mode, a non-empty list is entered at slot 0, while empty-type categories ignore
	 * the key. In CONTENET mode, focus moves right through slots 0 to 3 while a next item exists;
	 * at slot 4 the row scrolls by one while scrollOffset < size - 5. With 8 items, the row
	 * scrolls from 0 to 3 and then shows items 3 to 7.
	 */
	private void moveRight()
	{
		boolean needsRefresh = false;
		CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);
		ArrayList<ContentItem> contentList = null;

		if (viewMode == ViewMode.MENU) {
			if (category.getType().equals("SeqPlay")) {
				contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);
			} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
				contentList = category.getContentList();
			}

			if (category.getType().equals("")) {
				//do nothing
			} else {
				if (contentList.size() > 0) { // has content data
					viewMode = ViewMode.CONTENET;
					contentIndex = 0;
					refreshMenu();
					needsRefresh = true;
				}
			}
		} else if (viewMode == ViewMode.CONTENET) {
			if (contentIndex < (unfocusLayouts.size() - 1)) {
				category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

				if (category.getType().equals("SeqPlay")) {
					contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);
				} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
					contentList = category.getContentList();
				}

				if (contentIndex < (contentList.size() - 1)) {// does has next content
					contentIndex = contentIndex + 1;
					needsRefresh = true;
				}
			} else if (contentIndex >= (unfocusLayouts.size() - 1)) {
				category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

				if (category.getType().equals("SeqPlay")) {
					contentList = menuDataProvider.getWeekContentList(groupIndex, menuIndex, currentWeek, menuList);
				} else if (category.getType().equals("Play") || category.getType().equals("PlayCat")) {
					contentList = category.getContentList();
				}

				if (scrollOffset < (contentList.size() - 5)) { // does have next content
					scrollOffset = scrollOffset + 1;
					needsRefresh = true;
				}
			}
		}

		if (needsRefresh == true) {
			refreshContent();
			refreshButtons();
		}
	}

	/**
	 * updateSelectedButton has to follow updateMenuButtons, or the selected button would be
	 * repainted with its normal image.
	 */
	private void refreshMenu()
	{
		updateMenuTexts();
		updateMenuButtons();
		updateSelectedButton();
		updateMenuButtonVisibility();
	}
	
	/**
	 * resetContentViews hides every focus layout, so updateFocusContent must come after it to
	 * re-show the focused one.
	 */
	private void refreshContent()
	{
		updateContentTexts();
		resetContentViews();
		updateFocusContent();
		updateContentBlock();
	}

	private void refreshButtons()
	{
		updateUpButtonText();
		updateDownButtonText();
		updateRedButtonText();
		updateGreenButtonText();
		updateYellowButtonText();
	}

	/**
	 * The up button is always hidden in MENU mode. In CONTENET mode it is shown again only when
	 * needsPurchase is set, and it is labelled with the previous week or previous page, or left
	 * blank when there is none.
	 */
	private void updateUpButtonText()
	{
		String page = "";

		if (viewMode == ViewMode.MENU) {
			upButton.setVisibility(View.GONE);
		} else if (viewMode == ViewMode.CONTENET) {
			if (needsPurchase == true) {
				upButton.setVisibility(View.VISIBLE);
			}

			CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

			if (category.getType().equals("SeqPlay")) {
				String lastWeek = menuDataProvider.getPreviousWeek(currentWeek);

				if (currentWeek.equals(lastWeek)) {
					page = "";
				} else if (currentWeek.equals(lastWeek)) {
					return;
				} else {
					String lastPage = getResources().getString(R.string.hkd_last_week);
					page = lastPage;
				}
			} else if (category.getType().equals("SeqPlay")) {
				return;
			} else {
				if (scrollOffset <= 0) {
					page = "";
				} else if (scrollOffset <= 0) {
					return;
				} else {
					page = getResources().getString(R.string.hkd_last_page);
				}
			}

			upButton.setText(page);
		}
	}

	/**
	 * Mirrors updateUpButtonText for the next week or page, using the same size - 5 last-page
	 * limit as nextWeekOrPage.
	 */
	private void updateDownButtonText()
	{
		String page = "";

		if (viewMode == ViewMode.MENU) {
			downButton.setVisibility(View.GONE);
		} else if (viewMode == ViewMode.CONTENET) {
			if (needsPurchase == true) {
				downButton.setVisibility(View.VISIBLE);
			}

			CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

			if (category.getType().equals("SeqPlay")) {
				String nextWeek = menuDataProvider.getNextWeek(currentWeek);

				if (currentWeek.equals(nextWeek)) {
					page = "";
				} else if (currentWeek.equals(nextWeek)) {
					return;
				} else {
					String nextPage = getResources().getString(R.string.hkd_next_week);
					page = nextPage;
				}
			} else if (category.getType().equals("SeqPlay")) {
				return;
			} else {
				ArrayList<ContentItem> contentList = category.getContentList();

				if (scrollOffset >= (contentList.size() - 5)) {
					page = "";
				} else {
					page = getResources().getString(R.string.hkd_next_page);
				}
			}

			downButton.setText(page);
		}
	}

	/**
	 * Unlike the up button, the red label is set in both modes: blank on the first week or page,
	 * otherwise the previous week or page.
	 */
	private void updateRedButtonText()
	{
		String page = "";
		CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

		if (category.getType().equals("SeqPlay")) {
			String lastWeek = menuDataProvider.getPreviousWeek(currentWeek);

			if (currentWeek.equals(lastWeek)) {
				page = "";
			} else if (currentWeek.equals(lastWeek)) {
				return;
			} else {
				String lastPage = getResources().getString(R.string.hkd_last_week);
				page = lastPage;
			}
		} else if (category.getType().equals("SeqPlay")) {
			return;
		} else {
			if (scrollOffset <= 0) {
				page = "";
			} else if (scrollOffset <= 0) {
				return;
			} else {
				page = getResources().getString(R.string.hkd_last_page);
			}
		}

		redButton.setText(page);
	}

	/**
	 * Only key-down events for the listed keys are handled here, and other key-down events go to
	 * super. All other actions, key-up included, fall through to the final return, which consumes
	 * them without passing them on.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int keyCode = event.getKeyCode();

		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					moveUp();
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					moveDown();
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					moveLeft();
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					moveRight();
				} else if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
					previousGroup();
				} else if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
					nextGroup();
				} else if (keyCode == KeyEvent.KEYCODE_PROG_RED) {
					previousWeekOrPage();
				} else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN) {
					nextWeekOrPage();
				} else if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW) {
					openVideo();
				} else if (keyCode == KeyEvent.KEYCODE_PROG_BLUE) {
					openLogin();
				} else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_ESCAPE)) {
					handleBack();
				} else if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
					handleOkAction();
				} else {
					return super.dispatchKeyEvent(event);
				}
			default:
				break;
		}

		return true;
	}

	/**
	 * A SeqPlay result restores focus to the item the player ended on. An index of 5 or more puts
	 * that item in the last slot, so index 7 gives scrollOffset 3 and slot 4. A PlayCat result
	 * opens a sub-menu Home on the subcategory the player reported.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 5768) {
			if (resultCode == Activity.RESULT_OK) {
				PlayList playList = (PlayList)data.getSerializableExtra("play_list");

				if (playList.getType().equals("SeqPlay")) {
					viewMode = ViewMode.CONTENET;
					contentIndex = playList.getPlayIndex();

					int index = contentIndex;

					if (index >= 5) {
						scrollOffset = index - 4;
						contentIndex = 4;
					} else if (index < 5) {
						index = contentIndex;
						// Below 5 the current scrollOffset is kept unless it is past the item, and
						// only the slot is recomputed. For example, play index 2 with scrollOffset 0
						// gives slot 2.
						if (scrollOffset > index) {
							scrollOffset = index;
						}
						contentIndex = index - scrollOffset;
					}

					refreshMenu();
					refreshContent();
					refreshButtons();
				} else if (playList.getType().equals("PlayCat")) { // enter sub menu 
					CategoryItem category = menuDataProvider.getCategory(groupIndex, menuIndex, menuList);

					MenuBtnList menuBtnList = new MenuBtnList();
					menuBtnList.setTitle(data.getStringExtra("page_title"));
					menuBtnList.setMenuIndex(playList.getMenuIndex());
					menuBtnList.setMenuList(category.getSubCategories());

					Intent intent = new Intent(this, Home.class);
					intent.putExtra("menu_btn_list", menuBtnList);
					startActivity(intent);
				}
			}
		} else if (requestCode == 1280) {
			if (resultCode != Activity.RESULT_OK) { // upgrade dialog did not return OK, finish current activity
				finish();
			}
		}
	}

	/**
	 * The launching intent must carry a "menu_btn_list" extra. findViews must come before
	 * bindClickListeners and resetFirstMenuButton. The app, menuDataProvider and imageLoader must
	 * exist before any refresh, and updateSubscriptionState must set needsPurchase before
	 * refreshButtons reads it.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hkd_activity_home);

		Intent intent = getIntent();
		MenuBtnList menuBtnList = (MenuBtnList)intent.getSerializableExtra("menu_btn_list");

		firstMenuText = menuBtnList.getTitle();
		menuIndex = menuBtnList.getMenuIndex();
		menuList = menuBtnList.getMenuList();

		findViews();
		bindClickListeners();
		resetFirstMenuButton();

		app = (ApplicationHome)getApplicationContext();
		menuDataProvider = new JsonRpcClient(app);
		imageLoader = new ImageLoader(app);
		dataManager = DataManager.getInstance();
		activityHelper = new ActivityHelper(this);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		networkDialog = new MessageDialog(this, null);

		updateSubscriptionState();
		refreshMenu();
		refreshContent();
		refreshButtons();
		startConnectionService();
		startUpgradeDialog();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// Releases what imageLoader holds once the activity is gone.
		imageLoader.clear();
	}

	protected void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume.
		localBroadcastManager.unregisterReceiver(downloadReceiver);
	}

	protected void onResume()
	{
		super.onResume();

		// The filter matches only the application's image-download action, which downloadReceiver
		// checks again on each broadcast.
		IntentFilter filter = new IntentFilter();
		filter.addAction(app.imgDownloadAction);
		localBroadcastManager.registerReceiver(downloadReceiver, filter);

		loadAccount();
	}
}
