/*
 * A two-pane series picker driven by D-pad keys: the left list holds season tabs or episode-range
 * groups, and the right list holds the episodes of the focused tab. setSeriesData builds the tab
 * items into rightMenuData, which feeds the left list, and builds episodeGroups, which maps each
 * tab index to its episode items. searchFocusFromProgramInfo then preselects the tab and episode
 * that match the program info. Focusing a tab loads its episodes on the right, and focusing an
 * episode schedules a program info load through VodController after 500 ms and briefly blocks the
 * exit key. dispatchKeyEvent moves focus between panes, wraps up/down across tabs, and returns
 * focus to the parent via ActorItemFocusListener.
 */
package com.js.litv.vod.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.js.litv.home.R;
import com.normedex.lib.data.ccc.vod.object.Episode;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.data.ccc.vod.object.Season;
import com.normedex.lib.data.ccc.vod.object.Series;
import com.normedex.lib.utils.Log;
import com.normedex.lib.vod.view.SeriesMenuListViewV4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listener.ActorItemFocusListener;
import listener.PageRefreshListener;
import ui.item.MenuItem;
import vod.VodController;

public class SeriesViewV4 extends LinearLayout {
	private Context context = null;
	private View inflatedView = null;
	private SeriesMenuListViewV4 leftMenuList = null;
	private SeriesMenuListViewV4 rightMenuList = null;
	private OnFocusChangeListener leftFocusListener = null;
	private OnFocusChangeListener rightFocusListener = null;

	private OnClickListener leftClickListener = null;
	private OnClickListener rightClickListener = null;
	
	/**
	 * Set to 0 when a left item gains focus and to 1 when a right item does.
	 */
	private int focusDirection = 0;
	/**
	 * Last left item view to take focus; its MenuItem tag gives the current tab index for up/down
	 * wrapping and for skipping repeat loads of the same tab.
	 */
	private View focusedLeftView = null;
	/**
	 * Last right item view to take focus; the right key restores it, and it is cleared whenever a
	 * new tab's episodes are loaded from left focus.
	 */
	private View focusedRightView = null;
	
	// Parent(The view when issue focus to this view)'s data
	private View parentView = null;
	/**
	 * Both this and parentView must be set before back or left on the left list hands focus back
	 * to the parent; reset() clears both.
	 */
	private ActorItemFocusListener parentCallback = null;
	
	// Internal data controllers
	private ArrayList rightMenuData = new ArrayList();
	/**
	 * Keys are tab indices 0..n-1 with no gaps, because setSeriesData advances its counter only
	 * when it adds a tab; each value is the ArrayList of episode MenuItems for that tab.
	 */
	private HashMap episodeGroups = null;

	/**
	 * Its content_id and season choose the preselected episode; setSeriesData and updateSeriesData
	 * may overwrite its season fields in place.
	 */
	private ProgramInformation programInfo = null;
	private Series series = null;
	/**
	 * True from the moment reportRunnable runs until resetKeyBlockRunnable runs 2 s later or
	 * updateSeriesData is called; while true, back/left ACTION_DOWN on the left list is consumed
	 * without notifying the parent.
	 */
	private boolean keyBlocked = false;
	
	/**
	 * While the left list is refreshing a page, focus is kept out of the right list's children so
	 * it cannot jump panes mid-refresh; it is let back in when the refresh ends.
	 */
	private final PageRefreshListener leftPageRefreshListener = new PageRefreshListener() {
		@Override
		public void onRefreshFinished() {
			rightMenuList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}

		@Override
		public void onRefreshStarted() {
			rightMenuList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
	};

	/**
	 * Mirror of the left listener: a right-list refresh blocks focus into the left list's children
	 * until it finishes.
	 */
	private final PageRefreshListener rightPageRefreshListener = new PageRefreshListener() {
		@Override
		public void onRefreshFinished() {
			leftMenuList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}

		@Override
		public void onRefreshStarted() {
			leftMenuList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
	};

	/**
	 * Inflating with this as root attaches the layout to this view, so inflatedView is this view.
	 * Only page-refresh listeners are wired here; item focus and click listeners are attached
	 * later by setSeriesData and loadRightMenu.
	 */
	public SeriesViewV4(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflatedView = inflater.inflate(R.layout.vod_series_view_v4, this);
		leftMenuList = (SeriesMenuListViewV4) inflatedView.findViewById(R.id.series_left_list);
		rightMenuList = (SeriesMenuListViewV4) inflatedView.findViewById(R.id.series_right_list);
		
		leftMenuList.setOnPageRefreshListener(leftPageRefreshListener);
		rightMenuList.setOnPageRefreshListener(rightPageRefreshListener);
		
		episodeGroups = new HashMap();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int key = event.getKeyCode();
		int action = event.getAction();

		switch (key) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:{
			// From the left list, the last right view is preferred and the left item is marked
			// selected; otherwise the right list's focused view is used. If neither exists, the
			// key falls through to default dispatch.
			if (leftMenuList.hasFocus()) {
				if (focusedRightView != null) {
					focusedRightView.requestFocus();
					leftMenuList.selectFocusedView();
					return true;
				}
				View focusedButton = rightMenuList.getFocusedView();
				if (focusedButton != null) {
					focusedButton.requestFocus();
					return true;
				}
			}
			else if (rightMenuList.hasFocus()) {
				// Consuming right while in the right list keeps focus from leaving to the right.
				return true;
			}
			break;
		}
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DPAD_LEFT:{
			// Back and left share this path. On the left list with a parent set, only ACTION_DOWN
			// notifies the parent, and the UP half is consumed too so it reaches no other handler.
			// Without a parent, the key falls through to default dispatch.
			if (leftMenuList.hasFocus()) {
				if (parentView != null && parentCallback != null) {
					// Select self
					leftMenuList.selectFocusedView();

					if (action == KeyEvent.ACTION_DOWN) {
						if (keyBlocked) {
							return true;
						}
						
						parentCallback.onFocusLost(parentView);
					}
					return true;
				}
			}
			else {
				// Once the left list lacks focus, back/left is always consumed. From the right
				// list, the episode is marked selected and focus returns to the left tab,
				// preferring the selected tab view over the focused one.
				if (rightMenuList.hasFocus()) {
					rightMenuList.selectFocusedView();
					
					// Move focus back to the left menu
					if (focusedLeftView == null) {
						View focusedButton = leftMenuList.getSelectedView();
						if (focusedButton == null) {
							focusedButton = leftMenuList.getFocusedView();
							if (focusedButton != null) {
								focusedLeftView = focusedButton;
							}
						}
						else {
							focusedLeftView = focusedButton;
						}
					}
					focusedLeftView.requestFocus();
				}
				return true;
			}
			break;
		}
		case KeyEvent.KEYCODE_DPAD_UP: {
			// Up on the right list's first page moves to the previous tab, wrapping from tab 0 to
			// the last tab. 999 is clamped by loadRightMenuAt to the last episode, so with 3 tabs,
			// up from tab 0 loads tab 2 and focuses its final episode. A false result falls
			// through to default dispatch.
			if (rightMenuList.hasFocus() && rightMenuList.isFirstPage()) {
				if (action == KeyEvent.ACTION_DOWN) {
					// Move to the previous left menu group
					if (focusedLeftView != null && focusedLeftView.getTag() != null && focusedLeftView.getTag() instanceof MenuItem) {
						final MenuItem buttonModel = (MenuItem) focusedLeftView.getTag();
						int index = buttonModel.index;
						if ((index - 1) >= 0) {
							if (loadRightMenuAt(index - 1, 999)) {
								return true;
							}
						}
						else {
							// rightMenuData holds the tab items, so its size minus one is the last
							// tab index.
							if (loadRightMenuAt((rightMenuData.size() - 1), 999)) {
								return true;
							}
						}
					}
				}
			}
			break;
		}
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			// Down on the right list's last page moves to the next tab, wrapping from the last tab
			// to tab 0, and focuses that tab's first episode.
			if (rightMenuList.hasFocus() && rightMenuList.isLastPage()) {
				if (action == KeyEvent.ACTION_DOWN) {
					// Move to the next left menu group
					if (focusedLeftView != null && focusedLeftView.getTag() != null && focusedLeftView.getTag() instanceof MenuItem) {
						final MenuItem buttonModel = (MenuItem) focusedLeftView.getTag();
						int index = buttonModel.index;
						if ((index + 1) < rightMenuData.size()) {
							if (loadRightMenuAt(index + 1, 0)) {
								return true;
							}
						}
						else {
							if (loadRightMenuAt(0, 0)) {
								return true;
							}
						}
					}
				}
			}
			break;
		}
		}

		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * A null argument is logged and ignored, and the previous parent and callback stay in place.
	 */
	public void setParent(View srcButton, ActorItemFocusListener callback) {
		if (srcButton == null) {
			Log.b("SeriesView", "SeriesView parent view is null");
			return;
		}
		if (callback == null) {
			Log.b("SeriesView", "SeriesView parent callback is null");
			return;
		}
		
		parentView = srcButton;
		parentCallback = callback;
	}
	
	public View getFocusedLeftView() {
		// Refreshes the cached left view from the list before returning it.
		focusedLeftView = leftMenuList.getFocusedView();
		return focusedLeftView;
	}

	/**
	 * Prefers the selected right view. If none is selected, the focused view is marked selected
	 * first, so this call can change the selection. It returns null when the list offers neither.
	 */
	public View getFocusedRightView() {
		focusedRightView = rightMenuList.getSelectedView();
		if (focusedRightView == null) {
			rightMenuList.selectFocusedView();
			focusedRightView = rightMenuList.getSelectedView();
		}
		
		return focusedRightView;
	}

	public void setOnLeftClickListener(OnClickListener listener) {
		leftClickListener = listener;
	}

	public void setOnLeftMenuFocusListener(OnFocusChangeListener listener) {
		leftFocusListener = listener;
	}

	public void setOnRightClickListener(OnClickListener listener) {
		rightClickListener = listener;
	}

	public void setOnRightMenuFocusListener(OnFocusChangeListener listener) {
		rightFocusListener = listener;
	}

	public void setLeftMenuButtonDataList(ArrayList<MenuItem> buttonDataList) {
		if (buttonDataList == null || buttonDataList.isEmpty()) {
			return;
		}
		// Left menu data is built by setSeriesData
	}

	/**
	 * Null or empty input leaves the right list as it is; otherwise its items are replaced and
	 * both relays are reattached.
	 */
	public void setRightMenuButtonDataList(ArrayList<MenuItem> buttonDataList) {
		if (buttonDataList == null || buttonDataList.isEmpty()) {
			return;
		}

		rightMenuList.clearButtons();
		rightMenuList.setData(buttonDataList);
		
		rightMenuList.setOnItemFocusChangeListener(rightFocusChangeListener);
		rightMenuList.setOnItemClickListener(rightClickRelay);
		focusedRightView = rightMenuList.getFocusedView();
	}


	public void onDestroy() {

	}

	/**
	 * Clear focused views, parent and buttons
	 */
	public void reset() {
		focusedLeftView = null;
		focusedRightView = null;
		parentCallback = null;
		parentView = null;
		leftMenuList.clearButtons();
		rightMenuList.clearButtons();
	}
	
	/**
	 * Create menu item. ( For Season View )
	 */
	private MenuItem createSeasonItem(Season seasonEntity, int pos) {
		final MenuItem button = new MenuItem();
		button.payload = seasonEntity;
		
		if (seasonEntity.season_name == null || seasonEntity.season_name.equals("") || seasonEntity.season_name.equalsIgnoreCase("null")) {
			button.title = "第" + seasonEntity.season + "季";
		}
		else {
			button.title = seasonEntity.season_name;
		}
		
		button.index = pos;

		return button;
	}

	/**
	 * Load right menu data list.
	 */
	private boolean loadRightMenu(int leftMenuPos, ArrayList rightMenuDataList, Integer rightMenuFocusPos) {
		if (rightMenuDataList != null && !rightMenuDataList.isEmpty()) {
			Log.e("SeriesView", "loadRightMenuDataList leftMenuIndex = " + leftMenuPos);
			Log.e("SeriesView", "loadRightMenuDataList requestFocusIndex = " + rightMenuFocusPos);
			
			rightMenuList.setOnItemFocusChangeListener(null);
			rightMenuList.setOnItemClickListener(null);
			
			rightMenuList.setData(rightMenuDataList);
			rightMenuList.clearSelected();
			if (rightMenuFocusPos != null) {
				rightMenuList.selectPageSilently(rightMenuFocusPos);
				
				try {
					// The focus listener is reattached before requestFocus, so moving focus here
					// does run rightFocusChangeListener; the click relay stays off until below.
					rightMenuList.setOnItemFocusChangeListener(rightFocusChangeListener);
					View focusedView = rightMenuList.getFocusedView();
					// Clearing focus at position 0 first lets requestFocus raise a fresh focus
					// change even when that view already held focus.
					if (rightMenuFocusPos == 0) {
						focusedView.clearFocus();
					}
					focusedView.requestFocus();
					Log.e("SeriesView", "loadRightMenuDataList rightMenuView.getFocusedView().requestFocus(); = " + rightMenuFocusPos);
				} catch (Exception e) {
					// A missing focused view ends up here; the listeners are still reattached
					// below.
					e.printStackTrace();
				}
			}
			
			rightMenuList.setOnItemFocusChangeListener(rightFocusChangeListener);
			rightMenuList.setOnItemClickListener(rightClickRelay);
			
			// Loading any tab's episodes marks the parent button as selected.
			if (parentView != null && !parentView.isSelected()) {
				parentView.setSelected(true);
			}
			
			// When the right view last loaded is still the focused one and focus is not on the
			// left, the listener is called directly. isOnChangeSeason lets it pass its duplicate
			// check and schedule a load for the new tab's episode.
			if (focusedRightView != null && !leftMenuList.hasFocus()) {
				View tempFocusedRightView = rightMenuList.getFocusedView();
				if (tempFocusedRightView != null && tempFocusedRightView.equals(focusedRightView)) {
					isOnChangeSeason = true;
					rightFocusChangeListener.onFocusChange(tempFocusedRightView, true);
				}
			}
			
			// Update the arrow information by the left menu position
			if (series != null && !Boolean.TRUE.equals(series.has_seasons)) {
				if (leftMenuPos == 0) {
					// First Item
					rightMenuList.setArrowDownVisible(true);
					rightMenuList.setArrowUpVisible(false);
				}
				else if (leftMenuPos == (episodeGroups.size() - 1)) {
					// Last Item
					rightMenuList.setArrowDownVisible(false);
					rightMenuList.setArrowUpVisible(true);
				}
				else {
					// Common Item
					rightMenuList.setArrowUpVisible(true);
					rightMenuList.setArrowDownVisible(true);
				}
			}

			return true;
		}
		
		return false;
	}
	
	/**
	 * Create Episode item
	 */
	private MenuItem createEpisodeItem(Episode episodeEntity, int pos) {
		final MenuItem button = new MenuItem();
		button.payload = episodeEntity;
		// Concatenating with "" turns a null episode_name into the text "null" instead of a null
		// title.
		button.title = "" + episodeEntity.episode_name;
		button.index = pos;
		button.isEpisode = true;

		return button;
	}
	

	/**
	 * Create All episodes item
	 */
	private ArrayList createEpisodeItems(List episodes) {
		if (episodes == null || episodes.isEmpty()) {
			return null;
		}
		
		ArrayList buttonModels = new ArrayList();
		int n = episodes.size();
		for (int i = 0; i < n; ++i) {
			Episode episode = (Episode) episodes.get(i);
			buttonModels.add(createEpisodeItem(episode, i));
		}

		return buttonModels;
	}


	/**
	 * Same title rule as createSeasonItem, applied to an episode-range group; setSeriesData always
	 * fills season_name with a range, so that range is the title.
	 */
	private MenuItem createGroupItem(EpisodeFakeSeason fakeSeasonEntity, int pos) {
		final MenuItem button = new MenuItem();
		button.payload = fakeSeasonEntity;
		
		if (fakeSeasonEntity.season_name == null || fakeSeasonEntity.season_name.equals("") || fakeSeasonEntity.season_name.equalsIgnoreCase("null")) {
			button.title = "第" + fakeSeasonEntity.season + "季";
		}
		else {
			button.title = fakeSeasonEntity.season_name;
		}
		
		button.index = pos;

		return button;
	}
	
	/**
	 * info must be non-null because is_series is read before any check. When info is not a series,
	 * series is null, or both seasons and other_season are null, the existing tabs and
	 * episodeGroups are kept.
	 */
	public void setSeriesData(ProgramInformation info, Series series) {
		// Prepare data
		programInfo = info;
		this.series = series;
		if (!info.is_series) {
			return;
		}
		if (this.series == null) {
			return;
		}

		ArrayList seasons = this.series.seasons;
		String videoType = programInfo.video_type;

		// For any video type other than "F", null or "null", the caller's programInfo is
		// rewritten: season becomes the count of regular seasons, so 3 seasons give "3", and
		// season_name becomes a fixed label.
		if (videoType != null && !videoType.equalsIgnoreCase("null") && !videoType.equals("F")) {
			programInfo.season = "" + (seasons != null ? seasons.size() : 0);
			programInfo.season_name = "其他";
		}
		
		if (info.is_series) {
			if (series != null && (series.seasons != null || series.other_season != null)) {
				episodeGroups.clear();
				rightMenuData = new ArrayList();
				
				// One tab per non-empty season, with other_season last. Empty seasons are skipped
				// without advancing ptr, so seasons with 5, 0 and 2 episodes become tabs 0 and 1.
				// This branch reads series.seasons without a null check.
				if (series.has_seasons != null && series.has_seasons == true) {
					// Classified Data
					int season_count = series.seasons.size();
					if (series.other_season != null) {
						++season_count;
					}

					Log.c("SeriesView", "SeriesView DevTrace season_count = " + season_count);
					ArrayList tempBtnList = new ArrayList();
					int ptr = 0;
					for (int i = 0; i < season_count; ++i) {
						Season season = null;
						if (i < series.seasons.size()) {
							season = series.seasons.get(i);
						}
						else {
							season = series.other_season;
						}
						
						if (season.episodes == null || season.episodes.isEmpty()) {
							// Ignore empty season;
						}
						else {
							// 建立TAB
							tempBtnList.add(createSeasonItem(season, ptr));
							
							// 放入所有集數到MENU1
							episodeGroups.put(ptr, createEpisodeItems(season.episodes));
							ptr += 1;
						}
					}
					
					rightMenuData.clear();
					rightMenuData.addAll(tempBtnList);
				}
				else {
					/**
					 * 建立分類資料
					 * 每10集一組，當低於10集時，則另外算一組
					 */
					int season_count = series.seasons != null ? series.seasons.size() : 0;
					if (series.other_season != null) {
						++season_count;
					}

					ArrayList tempBtnList = new ArrayList();
					int ptr = 0;
					for (int i = 0; i < season_count; ++i) {
						if (series.seasons != null && i < series.seasons.size()) {
							Season season = series.seasons.get(i);
							
							/**
							 * 如果集數不超過10集則為一組
							 * 否則每10集分一組
							 */
							ArrayList episodeArrayList = season.episodes != null ? new ArrayList(season.episodes) : new ArrayList();
							if (!episodeArrayList.isEmpty()) {
								// Ten or fewer episodes form one tab titled with the first and
								// last episode numbers.
								if (episodeArrayList.size() <= 10) {
									EpisodeFakeSeason fakeSeason = new EpisodeFakeSeason();
									fakeSeason.season = season.season;
									fakeSeason.season_name = ((Episode) episodeArrayList.get(0)).episode + "-" + ((Episode) episodeArrayList.get(episodeArrayList.size() - 1)).episode;
									tempBtnList.add(createGroupItem(fakeSeason, ptr));
									
									// 放入所有集數到MENU1
									episodeGroups.put(ptr, createEpisodeItems(season.episodes));
									ptr += 1;
								}
								else {
									// 23 episodes give ceil(2.3) = 3 groups over [0,10), [10,20)
									// and [20,23), with the last end clamped to the size.
									// season.season + j concatenates strings, so season "1" with j
									// = 2 becomes "12".
									int group_count = (int) Math.ceil(episodeArrayList.size() / 10d);
									for (int j = 0; j < group_count; ++j) {
										int buttonCount = 10;
										int from = j * 10;
										int to = from + buttonCount;
										
										if (to >= episodeArrayList.size()) {
											to = episodeArrayList.size();
										}
										
										if (from != to) {
											Log.c("SeriesView", "SeriesView DevTrace subList( " + from + ", " + to + " ) episodeArrayList size = " + episodeArrayList.size());
											// subList views the copied list; createEpisodeItems
											// wraps its episodes into new items, so the view is
											// not stored.
											List subList = episodeArrayList.subList(from, to);
											EpisodeFakeSeason fakeSeason = new EpisodeFakeSeason();
											String from_episode = ((Episode) subList.get(0)).episode;
											String to_episode = ((Episode) subList.get(subList.size() - 1)).episode;
											fakeSeason.season = season.season + j;
											fakeSeason.season_name = from_episode + "-" + to_episode;
											tempBtnList.add(createGroupItem(fakeSeason, ptr));
											
											// 放入所有集數到MENU1
											episodeGroups.put(ptr, createEpisodeItems(subList));
											ptr += 1;
										}
									}
								}
								
							}
						}
						else if (series.other_season.episodes != null && !series.other_season.episodes.isEmpty()) {
							// A non-empty other_season becomes one ungrouped tab after the regular
							// seasons.
							Season season = series.other_season;
							// 建立TAB
							tempBtnList.add(createSeasonItem(season, ptr));
							
							// 放入所有集數到MENU1
							episodeGroups.put(ptr, createEpisodeItems(season.episodes));
							ptr += 1;
						}
					}
					
					rightMenuData.clear();
					rightMenuData.addAll(tempBtnList);
				}

				
				// Update left menu data
				leftMenuList.setData(rightMenuData);
				leftMenuList.setOnItemFocusChangeListener(leftFocusChangeListener);
				leftMenuList.setOnItemClickListener(leftClickRelay);
				
				// Search data
				searchFocusFromProgramInfo(info, series);
			}
		}
	}

	/**
	 * On focus gain, it loads the tab's episodes into the right list unless the tab index matches
	 * the last left view. It then preselects the episode whose content_id matches programInfo;
	 * when has_seasons is TRUE, the tab's season must also equal programInfo.season. Early returns
	 * skip the external leftFocusListener.
	 */
	private final OnFocusChangeListener leftFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean focus) {
			if (focus) {
				MenuItem lastBtn = null;
				if (focusedLeftView != null) {
					Object tag = focusedLeftView.getTag();
					if (tag != null && tag instanceof MenuItem) {
						lastBtn = (MenuItem) tag;
					}
				}
				
				// Try to get model
				final Object tag = view.getTag();
				if (tag == null || !(tag instanceof MenuItem)) {
					return;
				}

				// Avoid duplication updating
				final MenuItem btn = (MenuItem) tag;
				if (lastBtn != null) {
					if (lastBtn.index == btn.index) {
						return;
					}
				}
				
				// Clear last selected View
				leftMenuList.clearSelected();
				
				focusDirection = 0; // switch to LEFT menu button;
				focusedLeftView = view;
				
				// Indexing by btn.index relies on tab indices matching episodeGroups keys; the
				// size read below needs the list to be present.
				ArrayList rightMenuDataList = (ArrayList) episodeGroups.get(btn.index);
				Object clientObject = btn.payload;
				Log.c("SeriesView", "SeriesView DevTrace onLeftFocus clientObject = " + clientObject);
				// A null has_seasons counts as false, as in the arrow update of loadRightMenu.
				boolean has_seasons = Boolean.TRUE.equals(series.has_seasons);
				String currentSeasonString = "";
				
				if (clientObject != null && clientObject instanceof EpisodeFakeSeason) {
					EpisodeFakeSeason episodeFakeSeason = (EpisodeFakeSeason) clientObject;
					currentSeasonString = episodeFakeSeason.season;
				}
				
				if (clientObject != null && clientObject instanceof Season) {
					Season seasonObject = (Season) clientObject;
					currentSeasonString = seasonObject.season;
				}
				
				// A null focus position keeps focus on the left tab while the episodes load.
				loadRightMenu(btn.index, rightMenuDataList, null);

				// Focus on track
				int n = rightMenuDataList.size();
				int focusPos = -1;
				if (programInfo != null) {
					if (currentSeasonString == null || currentSeasonString.equalsIgnoreCase("null") || currentSeasonString.equalsIgnoreCase("")) {
						Log.c("SeriesView", "SeriesView DevTrace onLeftFocus, currentSeasonString = " + currentSeasonString);
					}
					else {
						for (int i = 0; i < n; ++i) {
							MenuItem scanRightMenuButton = (MenuItem) rightMenuDataList.get(i);
							if (scanRightMenuButton != null) {
								Object scanClientObject = scanRightMenuButton.payload;
								if (scanClientObject != null && scanClientObject instanceof Episode) {
									Episode episode = (Episode) scanClientObject;
									final String mContentId = programInfo.content_id;
									final String mSeason = programInfo.season;
		
									if (episode.content_id.equalsIgnoreCase(mContentId)) {
										if (has_seasons == false) {
											focusPos = i;
											break;
										}
										else if (has_seasons && currentSeasonString.equalsIgnoreCase(mSeason)) {
											focusPos = i;
											break;
										}
									}
								}
								else {
									Log.c("SeriesView", "SeriesView DevTrace onLeftFocus, clientObject = " + scanClientObject);
								}
							}
							else {
								Log.c("SeriesView", "SeriesView DevTrace onLeftFocus, scanRightMenuButton = " + scanRightMenuButton);
							}
						}
					}
				}
				
				if (focusPos != -1) {
					rightMenuList.clearSelected();
					rightMenuList.selectPageSilently(focusPos);
					rightMenuList.selectFocusedView();
				}
				else {
					// With no match, the right list goes to its first page with nothing selected.
					rightMenuList.selectPageSilently(0);
					rightMenuList.clearSelected();
				}

				// Clearing this makes the next right press use the list's focused view, and lets
				// the next right focus event skip the duplicate check.
				focusedRightView = null;
			}
			if (leftFocusListener != null) {
				leftFocusListener.onFocusChange(view, focus);
			}
		}
	};

	/**
	 * On focus gain, it skips repeat focus on the same index and content_id unless
	 * isOnChangeSeason is set. Otherwise it marks the left tab selected, records the view and
	 * content_id, and debounces a load: three episodes focused within 500 ms post only one load,
	 * for the last. A non-Episode payload returns after recording the view, without calling the
	 * external listener.
	 */
	private final OnFocusChangeListener rightFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean focus) {
			if (focus) {
				Log.c("SeriesView", "SeriesView DevTrace rightFocus, onFocusChange = " + focus);
				MenuItem rightLastBtn = null;
				if (focusedRightView != null) {
					Object rightLastTag = focusedRightView.getTag();
					Log.c("SeriesView", "SeriesView DevTrace rightFocus, rightLastTag = " + rightLastTag);
					if (rightLastTag != null && rightLastTag instanceof MenuItem) {
						rightLastBtn = (MenuItem) rightLastTag;
					}
				}
				
				// Try to get model
				Log.c("SeriesView", "SeriesView DevTrace rightFocusListener 1, " + currentContentId);
				final Object rightTag = view.getTag();
				if (rightTag == null || !(rightTag instanceof MenuItem)) {
					return;
				}
				Log.c("SeriesView", "SeriesView DevTrace rightFocusListener 2, " + currentContentId);
				final MenuItem btn = (MenuItem) rightTag;
				// Avoid duplication updating
				if (rightLastBtn != null && rightLastBtn.index == btn.index) {
					Object lastObject = rightLastBtn.payload;
					Object currentObject = btn.payload;
					
					if (lastObject != null && lastObject instanceof Episode && currentObject != null && currentObject instanceof Episode) {
						Episode last = (Episode) lastObject;
						Episode current = (Episode) currentObject;
						if (last.content_id.equalsIgnoreCase(current.content_id) && !isOnChangeSeason) {
							Log.c("SeriesView", "SeriesView DevTrace block loading" + 
									", last content_id = " + last.content_id + 
									", current episode_name = " + current.content_id + 
									", isOnChangeSeason = " + isOnChangeSeason);
							return;
						}
					}
				}
				
				isOnChangeSeason = false;
				
				// Clear last selected View
				leftMenuList.selectFocusedView();
				rightMenuList.clearSelected();
				
				focusDirection = 1; // switch to RIGHT menu button;
				focusedRightView = view;
				
				Object clientObject = btn.payload;
				if (clientObject == null || !(clientObject instanceof Episode)) {
					return;
				}
				Episode episode = (Episode) clientObject;
				currentContentId = episode.content_id;
				
				// Clicks are not relayed until updateSeriesData or the next loadRightMenu
				// reattaches the relay.
				rightMenuList.setOnItemClickListener(null);
				
				Log.c("SeriesView", "SeriesView DevTrace rightFocusListener, " + currentContentId);
				mainHandler.removeCallbacks(reportRunnable);
				mainHandler.postDelayed(reportRunnable, 500);
			}
			
			if (rightFocusListener != null) {
				rightFocusListener.onFocusChange(view, focus);
			}
		}
	};
	
	/**
	 * One-shot flag: loadRightMenu sets it before calling the listener directly, and the listener
	 * clears it once past the duplicate check.
	 */
	private boolean isOnChangeSeason = false;
	/**
	 * Load right menu by left menu focus pos
	 */
	private boolean loadRightMenuAt(int leftFocusPos, int episodeFocusPos) {
		ArrayList tempBtnList = (ArrayList) episodeGroups.get(leftFocusPos);
		if (episodeFocusPos >= tempBtnList.size()) {
			episodeFocusPos = tempBtnList.size() - 1;
		}
		if (episodeFocusPos < 0) {
			episodeFocusPos = 0;
		}
		
		if (loadRightMenu(leftFocusPos, tempBtnList, episodeFocusPos)){
			leftMenuList.selectPageSilently(leftFocusPos);
			focusedLeftView = leftMenuList.getFocusedView();
			
			leftMenuList.clearSelected();
			leftMenuList.selectFocusedView();
			
			return true;
		}

		return false;
	}


	// Select the left group and the episode that match the program info
	private void searchFocusFromProgramInfo(ProgramInformation info, Series series) {
		int leftCount = rightMenuData.size(); // Left menu count
		boolean breakFlag = false;
		
		int resetFocusedWithoutFocus = -1;
		int resetFocusedTabPos = 0;
		
		final String mContentId = info.content_id;
		final String mSeason = info.season;
		Log.b("SeriesView", "SeriesView searchFocusFromProgramInfo has_seasons : " + series.has_seasons);
		
		try {
			// Check by season info
			for (int count = 0; count < leftCount && !breakFlag; ++count) {
				MenuItem button = (MenuItem) rightMenuData.get(count);
				Object inObject = button.payload;
				if (inObject != null && inObject instanceof EpisodeFakeSeason) {
					ArrayList episodes = (ArrayList) episodeGroups.get(count);
					for (int j = 0; j < episodes.size(); ++j) {
						MenuItem episodeButton = (MenuItem) episodes.get(j);
						Object episodeObject = episodeButton.payload;
						if (episodeObject != null) {
							Episode episode = (Episode) episodeObject;
							if (episode.content_id != null && episode.content_id.equalsIgnoreCase(mContentId)) {
								resetFocusedTabPos = count;
								resetFocusedWithoutFocus = j;
								breakFlag = true;
								break;
							}
						}
					}
					if (breakFlag) {
						break;
					}
				}
				
				if (inObject != null && inObject instanceof Season) {
					Season season = (Season) inObject;
					if (season.season != null && season.season.equalsIgnoreCase(mSeason)) {
						resetFocusedTabPos = count;
						ArrayList episodes = (ArrayList) episodeGroups.get(count);
						for (int j = 0; j < episodes.size(); ++j) {
							MenuItem episodeButton = (MenuItem) episodes.get(j);
							Object episodeObject = episodeButton.payload;
							if (episodeObject != null) {
								Episode episode = (Episode) episodeObject;
								if (episode.content_id != null && episode.content_id.equalsIgnoreCase(mContentId)) {
									resetFocusedWithoutFocus = j;
									break;
								}
							}
						}
						// Stops at the first matching season even if none of its episodes matches
						// content_id.
						break;
					}
				}
			}
			
			// A null focus position loads the chosen tab's episodes without moving focus.
			loadRightMenu(resetFocusedTabPos, (ArrayList) episodeGroups.get(resetFocusedTabPos), null);
			leftMenuList.selectPageSilently(resetFocusedTabPos);
			
			focusedLeftView = leftMenuList.getSelectedView();
			rightMenuList.selectPageSilently(resetFocusedWithoutFocus);
			Log.b("SeriesView", "SeriesView searchFocusFromProgramInfo resetFocusedWithoutFocus : " + resetFocusedWithoutFocus);
		} catch (Exception e) {
			e.printStackTrace();
			
			loadRightMenu(0, (ArrayList) episodeGroups.get(0), null);
			leftMenuList.selectPageSilently(0);
			rightMenuList.selectPageSilently(0);
		}
		
		leftMenuList.selectFocusedView();
		rightMenuList.selectFocusedView();
	}

	/**
	 * Update previous series data.
	 */
	public void updateSeriesData(ProgramInformation info, Series series) {
		programInfo = info;
		this.series = series;
		ArrayList seasons = series.seasons;
		String videoType = programInfo.video_type;

		if (videoType != null && !videoType.equalsIgnoreCase("null") && !videoType.equals("F")) {
			programInfo.season = "" + (seasons != null ? seasons.size() : 0);
			programInfo.season_name = "其他";
		}
		
		rightMenuList.setOnItemClickListener(rightClickRelay);
		keyBlocked = false;
	}


    /**
     * content_id of the last focused episode; reportRunnable reads it when the 500 ms delay ends.
     */
    private String currentContentId = "";
    
    /**
     * Bound to the main looper, so both runnables run on the UI thread that owns the views and
     * flags.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs 500 ms after the last episode focus. It sets keyBlocked and restarts the 2 s unblock
     * timer before requesting program info for currentContentId.
     */
    private final Runnable reportRunnable = new Runnable() {
		@Override
		public void run() {
			// Block the parent return keys for a while after loading
			keyBlocked = true;
			mainHandler.removeCallbacks(resetKeyBlockRunnable);
			mainHandler.postDelayed(resetKeyBlockRunnable, 2000);
			
			VodController.getInstance().loadProgramInfo(currentContentId);
		}
    };

	private final Runnable resetKeyBlockRunnable = new Runnable() {
		@Override
		public void run() {
			keyBlocked = false;
		}
	};

	/**
	 * Marks episode-range tabs so the focus and search code can tell them from real Season tabs
	 * with instanceof.
	 */
	public static class EpisodeFakeSeason extends Season {
		@Override
		public String toString() {
			return "EpisodeFakeSeason (" + season + ", " + season_name + ") ";
		}
	}

    /**
     * Fixed relays stay attached to the lists, so the external click listeners can be swapped
     * without touching the lists. A null external listener makes clicks do nothing.
     */
    private final OnClickListener leftClickRelay = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (leftClickListener != null) {
				leftClickListener.onClick(v);
			}
		}
    };
    
    private final OnClickListener rightClickRelay = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (rightClickListener != null) {
				rightClickListener.onClick(v);
			}
		}
    };
    
}
