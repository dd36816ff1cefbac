/*
 * Shows a paged grid of content cards, with a text-and-icon header above it. Eight card views in
 * two rows of four are reused for every page, and a list of ExtendedItem data is bound to them one
 * page at a time. setData stores the list, numbers each item through its type field and binds the
 * first page. Focus moves from key events or the page-indicator arrows all go through focusItem,
 * which clamps the target index, rebinds the cards when the page changes and focuses the card slot
 * for that index. focusedIndex is the one data index that all these paths share; the updating
 * flag, set while cards are rebound, stops card focus callbacks from changing it and swallows key
 * events. Header setters fill the inflated header independently of the grid.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;

import java.util.ArrayList;

import listener.ActorItemFocusListener;

import ui.item.BaseItem;
import ui.item.ExtendedItem;

@Deprecated
public class VodContentPageView extends FrameLayout {
	
	/**
	 * Two rows of columnCount cards make one page, so pageSize is 8; it must match the eight card
	 * views and the displayMode values 0..7 set in the constructor.
	 */
	private final int columnCount = 4, pageSize = columnCount * 2;
	
	private Context context = null;
	private View inflatedView = null;
	private PageIndicator pageIndicator = null;
	
	/**
	 * The eight card views in slot order, so list position, displayMode and slot within a page are
	 * the same number.
	 */
	private ArrayList cards = null;
	private View.OnFocusChangeListener itemFocusListener = null;
	private View.OnClickListener itemClickListener = null;
	private View.OnLongClickListener itemLongClickListener = null;
	private View.OnTouchListener itemTouchListener = null;
	
	/**
	 * The card that last gained focus while no rebind was running; it is cleared on focus loss,
	 * and getFocusedView rebuilds it from focusedIndex.
	 */
	private View focusedView = null;
	
	/**
	 * Absolute index into dataList; the page is focusedIndex / 8 and the card slot is focusedIndex
	 * % 8.
	 */
	private ArrayList dataList = null;
	private int focusedIndex = 0;
	private int dataCount = 0;
	private int pageIndex = 0;
	private int pageCount = 0;
	/**
	 * True only inside bindCards; while set, card focus callbacks leave focusedIndex alone and
	 * dispatchKeyEvent consumes every key.
	 */
	private boolean updating = false;
	
	private RelativeLayout headerLayout = null;
	private TextView headerTitleText = null;
	private TextView headerIntroductionText = null;
	private TextView headerSecondaryText = null;
	private TextView headerEpisodeCountText = null;
	private ImageView sdHdIcon = null;
	private TextView headerDueDateText = null;
	private ImageView rateIcon = null;
	private TextView headerRateText = null;
	
	private View defaultView = null;
	private ActorItemFocusListener pageEdgeListener = null;
	/**
	 * The card holding the last data item, whose right focus points to itself; the next bind
	 * resets its right focus before reassigning it.
	 */
	private VodContentCard defaultCard = null;

	/**
	 * Slots 0..3 form the top row, because displayMode holds the card's slot.
	 */
	private boolean isInFirstRow(VodContentCard targetCard) {
		return targetCard.displayMode < columnCount;
	}

	/**
	 * Binds data indices startIndex up to endIndex to card slots 0 onward, also rewiring focus
	 * links. Example: with 10 items, bindCards(8, 16) fills slots 0 and 1 with items 8 and 9 and
	 * hides slots 2..7.
	 */
	private void bindCards(int startIndex, int endIndex) {
		beginUpdate();
		int index = 0;
		// Undoes the self-link set on the previous page's last-item card, so that the next-card
		// link can replace it.
		if (defaultCard != null) {
			defaultCard.setNextFocusRightId(-1);
		}
		for (int i = startIndex; i < endIndex; i++) {
			if (index < pageSize) {
				VodContentCard card = (VodContentCard) cards.get(index);

				// The first slot links left to itself, so left focus cannot leave the grid by the
				// normal search; dispatchKeyEvent handles that edge.
				if ((index - 1) < 0) {
					card.setNextFocusLeftId(card.getId());
				}
				if ((index + 1) == (endIndex - startIndex)) {
					card.setNextFocusRightId(card.getId());
				}

				// Top-row cards point up to slot 0, which keeps upward focus inside the grid.
				if ((index - columnCount) < 0) {
					try {
						View topCard = (View) cards.get(0);
						if (topCard != null)
							card.setNextFocusUpId(topCard.getId());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				try {
					// Every slot except the last links right to the next slot; the last slot's
					// self-link from above stays.
					if ((index + 1) < (endIndex - startIndex)) {
						card.setNextFocusRightId(((VodContentCard) cards.get(index + 1)).getId());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (i < dataCount) {
					ExtendedItem item = (ExtendedItem) dataList.get(i);
					String title = item.title;
					// A position of -1 means no image resource: a URL in description is used,
					// unless a drawable is in icon. rank works the same way for the promote icon,
					// with text and background.
					if (item.position == -1) {
						if (item.icon == null) {
							card.setContentImageUrl(item.description);
						} else {
							card.setContentImageDrawable(item.icon);
						}
					} else {
						card.setContentImageResource(item.position);
					}

					if (item.rank == -1) {
						if (item.background == null) {
							card.setPromoteIconUrl(item.text);
						} else {
							card.setPromoteIconDrawable(item.background);
						}
					} else {
						card.setPromoteIconResource(item.rank);
					}
					
					card.setPosterBannerToShowPaymentIcon(item.children);
					card.setRating(item.scale);
					card.setAccessable(item.selected);
					// The concatenation turns a null title into the text "null".
					card.setDescription("" + title);
					card.setVisibility(VISIBLE);
					if(item.enabled){
						card.updateBadgeVisibility();
					}
					// Stores the item as the card's tag; cardFocusListener reads it back to learn
					// the data index.
					showCard(card, item);
					card.setFocusable(true);
					card.setFocusableInTouchMode(true);

					// On the page holding the last item, that card links right to itself so focus
					// stops there.
					if (i == (dataCount - 1)) {
						card.setNextFocusRightId(card.getId());
						defaultCard = card;
					}
				} else {
					card.setFocusable(false);
					card.setFocusableInTouchMode(false);
					card.resetContent();
					card.setVisibility(GONE);
				}
			}
			++index;
		}
		// The indicator is updated before updating is cleared, from the focusedIndex the caller
		// has already set.
		updateIndicator();
		endUpdate();
	}

	private void showCard(VodContentCard card, Object data) {
		card.setVisibility(VISIBLE);
		if (data != null) card.setTag(data);
	}

	/**
	 * Records the focused card and takes focusedIndex from the type of its bound item, which
	 * setData set to the item's list index. The outer listener is notified even during a rebind,
	 * when focusedIndex is not touched.
	 */
	private final View.OnFocusChangeListener cardFocusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (!updating) {
					focusedView = v;
					
					if (focusedView != null) {
						// Brings the focused card to the front in z-order, so it draws over its
						// neighbours.
						focusedView.bringToFront();
					}
					
					for (Object object : cards) {
						VodContentCard card = (VodContentCard) object;
						if (card.equals(focusedView)) {
							Object tag = card.getTag();
							if (tag instanceof ExtendedItem) {
								BaseItem item = (ExtendedItem) tag;
								if (!updating) {
									setFocusedIndex("onFocusListener VodContentCardObject:" + item, item.type);
								}
							}
							break;
						}
					}
				}
			} else {
				focusedView = null;
			}
			if (itemFocusListener != null) {
				itemFocusListener.onFocusChange(v, hasFocus);
			}
		}
	};

	private final View.OnClickListener cardClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (itemClickListener != null) {
				itemClickListener.onClick(v);
			}
		}
	};

	/**
	 * Returns false so the touch still reaches the card's own handling after the outer listener
	 * has seen it.
	 */
	private final View.OnTouchListener cardTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			event.getAction();
			if (itemTouchListener != null) {
				itemTouchListener.onTouch(v, event);
			}
			return false;
		}
	};
	
	/**
	 * The outer listener's result decides whether the long click is consumed; with no listener it
	 * is not.
	 */
	private final View.OnLongClickListener cardLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (itemLongClickListener != null) {
				return itemLongClickListener.onLongClick(v);
			}
			return false;
		}
	};

	/**
	 * debugMsg is ignored; only the value is stored.
	 */
	private void setFocusedIndex(String debugMsg, int value) {
		focusedIndex = value;
	}

	private void updateIndicator() {
		pageIndicator.updatePageFromIndex(focusedIndex);
	}

	private final View.OnClickListener pageUpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			focusPreviousPage();
		}
	};
	
	private final View.OnClickListener pageDownListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			focusNextPage();
		}
	};
	
	/**
	 * Moving a whole page keeps the same card slot. If that slot already had focus, requestFocus
	 * raises no focus change, so the outer listener is told of the new content here.
	 */
	private void focusNextPage() {
		focusItem(focusedIndex + pageSize);
		
		if (focusedView != null) {
			if (itemFocusListener != null) {
				itemFocusListener.onFocusChange(focusedView, true);
			}
		}
	}

	private void focusPreviousPage() {
		focusItem(focusedIndex - pageSize);		
		
		if (focusedView != null) {
			if (itemFocusListener != null) {
				itemFocusListener.onFocusChange(focusedView, true);
			}
		}
	}

	/**
	 * Clamps position into the data range, rebinds only when the page changes, then focuses the
	 * slot. Example: with 10 items, focusedIndex 3 and position 11, the index clamps to 9, the
	 * page goes from 0 to 1, items 8..15 are bound, and slot 1 gets focus.
	 */
	private void focusItem(int position) {
		final int oldPage = pageOf(focusedIndex, pageSize);
		setFocusedIndex("checkFocus() foc = " + position, position);
		
		clampIndex();
		final int newPage = pageOf(focusedIndex, pageSize);
		pageIndex = newPage;
		
		if (oldPage != newPage) {
			final int first = firstIndexOfPage(newPage, pageSize);
			final int last = first + pageSize;
			
			bindCards(first, last);
		}
		
		int columnIndex = columnOf(focusedIndex, pageSize);
		focusedView = (View) cards.get(columnIndex);
		
		if (focusedView != null) {
			focusedView.requestFocus();
		}
	}
	
	/**
	 * Does nothing before any data is set. The upper bound is checked first, so a count of 0 would
	 * still end at index 0.
	 */
	private void clampIndex() {
		if (dataList == null) return;
		
		if (focusedIndex > dataCount - 1) {
			setFocusedIndex("checkIndex()", dataCount - 1);
		}
		
		if (focusedIndex < 0) {
			setFocusedIndex("checkIndex()", 0);
		}
	}

	/**
	 * Only called from slot 0, so stepping back by one lands on the previous page's slot 7; at
	 * index 0 it stays put.
	 */
	private void moveLeft() {
		int focusedIndexLeft = focusedIndex;
		if (focusedIndexLeft <= 0) {
			setFocusedIndex("checkLeft() foc_id = 0", 0);
		} else {
			--focusedIndexLeft;
			focusItem(focusedIndexLeft);
		}
	}

	/**
	 * Only called from slot 7, so stepping forward goes to the next page's slot 0; at the last
	 * item the index stays on that item.
	 */
	private void moveRight() {
		int focusedIndexRight = focusedIndex;

		if (focusedIndexRight >= (dataCount - 1)) {
			focusedIndex = dataCount - 1;
			return;
		}
		++focusedIndexRight;
		focusItem(focusedIndexRight);
	}

	private void beginUpdate() {
		updating = true;
	}

	private void endUpdate() {
		updating = false;
	}

	/**
	 * Rounds up, so 10 items over pages of 8 give 2 pages, 16 give 2, and 0 give 0.
	 */
	public static int pageCountFor(int itemCount, int pageSize) {
		return (int) Math.ceil((float) itemCount / (float) pageSize);
	}

	/**
	 * Integer division, so this is exact only for non-negative indices; clampIndex makes sure of
	 * that.
	 */
	public static int pageOf(int itemIndex, int pageSize) {
		return itemIndex / pageSize;
	}

	public static int firstIndexOfPage(int pageIndex, int pageSize) {
		return pageIndex * pageSize;
	}

	/**
	 * Gives the slot within a page (0..7), not a grid column.
	 */
	public static int columnOf(int itemIndex, int pageSize) {
		return itemIndex % pageSize;
	}

	private boolean isLastPage() {
		return pageCount - 1 == pageIndex;
	}

	/**
	 * Only a top-row card on the last page can be blocked. The last page holds dataCount % 8
	 * items, and a remainder of 0 means a full page of 8. A card below the slot exists only if
	 * that count minus the slot exceeds 4. Example: 14 items leave 6, so slot 1 can move down
	 * (6-1=5) but slot 2 cannot (6-2=4).
	 */
	private boolean canMoveDown(VodContentCard targetCard) {
		if (isLastPage() && isInFirstRow(targetCard)) {
			int displayMode = targetCard.displayMode;
			int focusedColumn = dataCount % pageSize;
			if (focusedColumn == 0) focusedColumn = pageSize;
			if ( focusedColumn - displayMode <= columnCount) {
				return false;
			}
		}
		return true;
	}
	
	public ArrayList<ExtendedItem> getDataList() {
		return dataList;
	}
	
	public int getFocusedIndex() {
		return focusedIndex;
	}
	
	/**
	 * Falls back to the slot for focusedIndex when no card holds focus, so callers get a card
	 * whenever cards exist.
	 */
	public View getFocusedView() {
		if (focusedView == null){
			focusedView = (View) cards.get(focusedIndex % cards.size());
		}
		
		return focusedView;
	}
	
	public String getHeaderIntroduction() {
		CharSequence chars = headerIntroductionText.getText();
		if (chars == null) {
			return "";
		}
		return chars.toString();
	}
	
	public String getHeaderSecondaryRemark() {
		CharSequence chars = headerSecondaryText.getText();
		if (chars == null) {
			return "";
		}
		return chars.toString();
	}
	
	/**
	 * A null or empty list is ignored and the current data stays. Otherwise paging restarts at
	 * item 0, and each item's type is overwritten with its index for use by the focus listener.
	 */
	public void setData(ArrayList<ExtendedItem> data) {
		if (data == null || data.isEmpty()){
			return;
		}
		
		pageIndicator.reset();
		defaultView = null;
		pageEdgeListener = null;
		focusedIndex = 0;
		pageIndex = 0;

		dataList = data;
		dataCount = dataList.size();
		for (int i = 0; i < dataCount; ++i) {
			((ExtendedItem) dataList.get(i)).type = i;
		}

		pageCount = pageCountFor(dataCount, pageSize);
		clampIndex();
		
		pageIndex = pageOf(focusedIndex, pageSize);
		pageIndicator.setup(pageSize, dataCount, 0);
		updateIndicator();
		
		// The focused view is captured before the rebind. Clearing and re-requesting its focus
		// afterwards re-fires focus callbacks, now that updating is false, so listeners see the
		// new content.
		View keepFocus = findFocus();
		final int first = firstIndexOfPage(pageIndex, pageSize);
		final int last = first + pageSize;
		bindCards(first, last);
		
		if (keepFocus != null) {
			keepFocus.clearFocus();
			keepFocus.requestFocus();
		}
	}
	
	public void setHeaderDueDate(String headerDueDate) {
		// Null, empty or the literal text "null" in any case shows nothing; the other header text
		// setters would show "null" for a null argument.
		if (headerDueDate == null || headerDueDate.equals("") || headerDueDate.equalsIgnoreCase("null")) {
			headerDueDateText.setText("");
		} else {
			headerDueDateText.setText("" + headerDueDate);
		}
	}
	
	public void setHeaderEpisodeCount(String headerEpisodeCount) {
		headerEpisodeCountText.setText("" + headerEpisodeCount);
	}
	
	public void setHeaderIntroduction(String headerIntroduction) {
		headerIntroductionText.setText("" + headerIntroduction);
	}
	
	public void setHeaderRateIcon(int resourceId) {
		rateIcon.setImageResource(resourceId);
	}
	
	public void setHeaderRateText(String headerRate) {
		headerRateText.setText("" + headerRate);
	}
	
	public void setHeaderSdHdIcon(int resId) {
		sdHdIcon.setImageResource(resId);
	}
	
	public void setHeaderSecondaryRemark(String headerRemark) {
		// Passed through unchanged, unlike the other text setters that concatenate with an empty
		// string.
		headerSecondaryText.setText(headerRemark);
	}
	
	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}
	
	public void setOnItemFocusChangeListener(View.OnFocusChangeListener listener) {
		itemFocusListener = listener;
	}
	
	public void setOnItemLongClickListener(View.OnLongClickListener listener) {
		itemLongClickListener = listener;
	}
	
	public void setOnItemTouchListener(View.OnTouchListener listener) {
		itemTouchListener = listener;
	}
	
	/**
	 * Only ACTION_DOWN is handled here; key-up events and unhandled keys go to normal dispatch.
	 * Every key is consumed while a rebind is running.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int eventAction = event.getAction();
		final int keyCode = event.getKeyCode();
		
		if (updating) {
			return true;
		}

		if (eventAction == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
				{
					if (focusedView != null && focusedView instanceof VodContentCard) {
						if (focusedView.isFocused()) {
							// Back or escape on a focused card clears the header and hands focus
							// to defaultView, when both defaultView and pageEdgeListener are
							// present.
							if (pageEdgeListener != null && defaultView != null) {
								clearHeader();
								pageEdgeListener.onFocusLost(defaultView);
								return true;
							}
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				{
					if (focusedView != null && focusedView instanceof VodContentCard) {
						if (focusedView.isFocused()) {
							VodContentCard target = ((VodContentCard) focusedView);
							// The bottom row pages forward at the same slot. The top row falls to
							// normal focus search unless canMoveDown reports no card below.
							if (!isInFirstRow(target)) {
								focusNextPage();
								return true;
							} else if (!canMoveDown(target)) {
								if (isLastPage() && cards != null) {
									int focusedColumn = dataCount % pageSize;
									if (focusedColumn == 0) focusedColumn = pageSize;
									// The blocked case jumps to the last filled slot. Example:
									// with 10 items, slot 0 on the last page moves to slot 1.
									VodContentCard card = ((VodContentCard)cards.get(focusedColumn -1));
									card.requestFocus();
								}
								return true;
							}
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				{
					if (focusedView != null && focusedView instanceof VodContentCard) {
						if (focusedView.isFocused()) {
							// Only the top row pages back; from the bottom row, normal focus
							// search moves up to the card above.
							if (isInFirstRow((VodContentCard) focusedView)) {
								focusPreviousPage();
								return true;
							}
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				{
					if (focusedView != null && focusedView instanceof VodContentCard) {
						if (focusedView.isFocused()) {
							if (focusedView.equals(cards.get(0))) {
								// A card at column 0 hands focus out through pageEdgeListener when
								// one is set. Otherwise slot 0 steps back to the previous item,
								// which may be on the previous page.
								if (pageEdgeListener != null && defaultView != null && focusedIndex % columnCount == 0) {
									pageEdgeListener.onFocusLost(defaultView);
									return true;
								} else {
									moveLeft();
									return true;
								}
							} else if (pageEdgeListener != null && defaultView != null && focusedIndex % columnCount == 0) {
								pageEdgeListener.onFocusLost(defaultView);
								return true;
							}
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				{
					if (focusedView != null && focusedView instanceof VodContentCard) {
						// Only the last slot is handled here, because the right links from
						// bindCards already move focus within a page.
						if (focusedView.equals(cards.get(cards.size() - 1))) {
							if (focusedView.isFocused()) {
								moveRight();
								return true;
							}
						}
					}
				}
				break;
				
				case KeyEvent.KEYCODE_PAGE_UP:
				{
					if (focusedView != null && focusedView instanceof VodContentCard && focusedView.isFocused()) {
						focusPreviousPage();
						return true;
					}
				}
				break;
			
				case KeyEvent.KEYCODE_PAGE_DOWN:
				{
					// Unlike page up, this consumes the key whenever the focused view is a card,
					// even one not holding focus.
					if (focusedView != null && focusedView instanceof VodContentCard) {
						if (focusedView.isFocused()) {
							focusNextPage();
						}
						return true;
					}
				}
				break;
				
				case KeyEvent.KEYCODE_CHANNEL_UP:
				{
					if (focusedView != null && focusedView instanceof VodContentCard && focusedView.isFocused()) {
						focusPreviousPage();
						return true;
					}
				}
				break;
				
				case KeyEvent.KEYCODE_CHANNEL_DOWN:
				{
					if (focusedView != null && focusedView instanceof VodContentCard && focusedView.isFocused()) {
						focusNextPage();
						return true;
					}
				}
				break;
				
			default:
				break;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	public void clearHeader() {
		headerEpisodeCountText.setText("");
		headerTitleText.setText("");
		headerIntroductionText.setText("");
		headerSecondaryText.setText("");
		headerDueDateText.setText("");
		headerRateText.setText("");
		// Resource id 0 clears the image.
		sdHdIcon.setImageResource(0);
		rateIcon.setImageResource(0);
	}
	
	public VodContentPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resId;
		// Picks between two layouts, both expected to hold the same header, indicator and card ids
		// found below.
		if (version.VersionChecker.check(context) == 0) {
		    resId = LayoutIds.LAYOUT_DEFAULT;
		} else {
			version.VersionChecker.check(context);
			resId = LayoutIds.LAYOUT_ALTERNATE;
		}
		
		// Inflates into this view, so the inflated views become its children and findViewById
		// works from inflatedView.
		inflatedView = inflater.inflate(resId, this);
		headerSecondaryText = (TextView) inflatedView.findViewById(ResourceIds.HEADER_SECONDARY_REMARK);
		pageIndicator = (PageIndicator) inflatedView.findViewById(ResourceIds.PAGE_INDICATOR);
		// The indicator's arrows page the grid through the same focusItem path as the keys.
		pageIndicator.setArrowUpClickListener(pageUpListener);
		pageIndicator.setArrowDownClickListener(pageDownListener);
		
		headerLayout = (RelativeLayout) inflatedView.findViewById(ResourceIds.HEADER_LAYOUT);
		headerTitleText = (TextView) inflatedView.findViewById(ResourceIds.HEADER_TITLE);
		headerIntroductionText = (TextView) inflatedView.findViewById(ResourceIds.HEADER_INTRODUCTION);
		headerEpisodeCountText = (TextView) inflatedView.findViewById(ResourceIds.HEADER_EPISODE_COUNT);
		headerDueDateText = (TextView) inflatedView.findViewById(ResourceIds.HEADER_DUE_DATE);
		headerRateText = (TextView) inflatedView.findViewById(ResourceIds.HEADER_RATE_TEXT);
		sdHdIcon = (ImageView) inflatedView.findViewById(ResourceIds.HEADER_SD_HD_ICON);
		rateIcon = (ImageView) inflatedView.findViewById(ResourceIds.HEADER_RATE_ICON);
		
		cards = new ArrayList();
		VodContentCard card0 = (VodContentCard) inflatedView.findViewById(ResourceIds.CONTENT_CARD_0);
		VodContentCard card1 = (VodContentCard) inflatedView.findViewById(ResourceIds.CONTENT_CARD_1);
		VodContentCard card2 = (VodContentCard) inflatedView.findViewById(ResourceIds.CONTENT_CARD_2);
		VodContentCard card3 = (VodContentCard) inflatedView.findViewById(ResourceIds.CONTENT_CARD_3);
		VodContentCard card4 = (VodContentCard) inflatedView.findViewById(ResourceIds.CONTENT_CARD_4);
		VodContentCard card5 = (VodContentCard) inflatedView.findViewById(ResourceIds.CONTENT_CARD_5);
		VodContentCard card6 = (VodContentCard) inflatedView.findViewById(ResourceIds.CONTENT_CARD_6);
		VodContentCard card7 = (VodContentCard) inflatedView.findViewById(ResourceIds.CONTENT_CARD_7);
		
		// displayMode is the slot number that isInFirstRow and canMoveDown read, so it must follow
		// the card order added to cards below.
		card0.displayMode = 0;
		card1.displayMode = 1;
		card2.displayMode = 2;
		card3.displayMode = 3;
		card4.displayMode = 4;
		card5.displayMode = 5;
		card6.displayMode = 6;
		card7.displayMode = 7;
		
		card0.setOnItemClickListener(cardClickListener);
		card0.setOnItemFocusChangeListener(cardFocusListener);
		card0.setOnItemTouchListener(cardTouchListener);
		card0.setOnLongClickListener(cardLongClickListener);
		
		card1.setOnItemClickListener(cardClickListener);
		card1.setOnItemFocusChangeListener(cardFocusListener);
		card1.setOnItemTouchListener(cardTouchListener);
		card1.setOnLongClickListener(cardLongClickListener);
		
		card2.setOnItemClickListener(cardClickListener);
		card2.setOnItemFocusChangeListener(cardFocusListener);
		card2.setOnItemTouchListener(cardTouchListener);
		card2.setOnLongClickListener(cardLongClickListener);
		
		card3.setOnItemClickListener(cardClickListener);
		card3.setOnItemFocusChangeListener(cardFocusListener);
		card3.setOnItemTouchListener(cardTouchListener);
		card3.setOnLongClickListener(cardLongClickListener);
		
		card4.setOnItemClickListener(cardClickListener);
		card4.setOnItemFocusChangeListener(cardFocusListener);
		card4.setOnItemTouchListener(cardTouchListener);
		card4.setOnLongClickListener(cardLongClickListener);
		
		card5.setOnItemClickListener(cardClickListener);
		card5.setOnItemFocusChangeListener(cardFocusListener);
		card5.setOnItemTouchListener(cardTouchListener);
		card5.setOnLongClickListener(cardLongClickListener);
		
		card6.setOnItemClickListener(cardClickListener);
		card6.setOnItemFocusChangeListener(cardFocusListener);
		card6.setOnItemTouchListener(cardTouchListener);
		card6.setOnLongClickListener(cardLongClickListener);
		
		card7.setOnItemClickListener(cardClickListener);
		card7.setOnItemFocusChangeListener(cardFocusListener);
		card7.setOnItemTouchListener(cardTouchListener);
		card7.setOnLongClickListener(cardLongClickListener);
		
		cards.add(card0);
		cards.add(card1);
		cards.add(card2);
		cards.add(card3);
		cards.add(card4);
		cards.add(card5);
		cards.add(card6);
		cards.add(card7);
		
		// Cards stay hidden until setData binds data to them.
		for (Object object : cards) {
			VodContentCard card = (VodContentCard) object;
			card.setVisibility(GONE);
		}
		clearFocus();
	}
}
