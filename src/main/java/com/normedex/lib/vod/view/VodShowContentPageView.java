/*
 * Shows a list of items as pages of nine cards in a three-by-three grid, with header text fields
 * and a page indicator above them. setData numbers each item, resets the paging state and binds
 * the first page with bindCards. The same nine card views are reused for every page: they are
 * filled from that page's items and hidden past the end of the list. The focused index is kept in
 * step both by the cards' focus listener, which reads the item number from the card tag, and by
 * dispatchKeyEvent, which turns remote keys into page jumps and moves across page edges through
 * focusItemAt. The layingOut flag, set around each bind, stops focus changes caused by rebinding
 * from moving the tracked index.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import java.util.Iterator;

import ui.item.ExtendedItem;

import listener.ActorItemFocusListener;

import version.VersionChecker;

/**
 * Paged grid of VOD content cards with a header area.
 */
@Deprecated
public class VodShowContentPageView extends FrameLayout {

	public VodShowContentPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutId;
		// Device type 0 inflates the primary layout; every other type uses the alternative one.
		// Both must provide all the ids looked up below.
		if (VersionChecker.getDeviceType(context) == 0) {
			layoutId = LayoutIds.vod_show_content_page_view;
		} else {
			VersionChecker.getDeviceType(context);
			layoutId = LayoutIds.vod_show_content_page_view_alt;
		}
		contentView = inflater.inflate(layoutId, this);

		headerSecondaryRemark = (TextView) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429695);

		pageIndicator = (PageIndicator) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131428785);

		// The indicator's up and down arrows jump a whole page back or forward, just as the page
		// keys do.
		pageIndicator.setArrowUpClickListener(arrowUpListener);
		pageIndicator.setArrowDownClickListener(arrowDownListener);

		headerLayout = (RelativeLayout) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429698);

		headerTitle = (TextView) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429697);

		headerIntroduction = (TextView) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429702);

		headerEpisodeCount = (TextView) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429700);

		headerDueDate = (TextView) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429699);

		headerRateText = (TextView) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429704);

		headerSdHdIcon = (ImageView) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429701);

		headerRateIcon = (ImageView) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429703);

		cardList = new ArrayList();
		VodContentCardShow vodContentCardShow30 = (VodContentCardShow) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429661);
		VodContentCardShow vodContentCardShow31 = (VodContentCardShow) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429662);
		VodContentCardShow vodContentCardShow32 = (VodContentCardShow) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429663);
		VodContentCardShow vodContentCardShow33 = (VodContentCardShow) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429664);
		VodContentCardShow vodContentCardShow34 = (VodContentCardShow) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429665);
		VodContentCardShow vodContentCardShow35 = (VodContentCardShow) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429666);
		VodContentCardShow vodContentCardShow36 = (VodContentCardShow) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429667);
		VodContentCardShow vodContentCardShow37 = (VodContentCardShow) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429668);
		VodContentCardShow vodContentCardShow38 = (VodContentCardShow) contentView
				.findViewById(ResourceIds.RESOURCE_ID_2131429669);

		// displayMode holds each card's slot, 0 to 8, in reading order. isInTopRow, isInBottomRow
		// and canMoveDown compute rows from this value, so it must match the card's place in the
		// grid.
		vodContentCardShow30.displayMode = 0;
		vodContentCardShow31.displayMode = 1;
		vodContentCardShow32.displayMode = 2;
		vodContentCardShow33.displayMode = 3;
		vodContentCardShow34.displayMode = 4;
		vodContentCardShow35.displayMode = 5;
		vodContentCardShow36.displayMode = 6;
		vodContentCardShow37.displayMode = 7;
		vodContentCardShow38.displayMode = 8;

		vodContentCardShow30.setOnItemClickListener(innerClickListener);
		vodContentCardShow30
				.setOnItemFocusChangeListener(innerFocusChangeListener);
		vodContentCardShow30.setOnItemTouchListener(innerTouchListener);

		vodContentCardShow31.setOnItemClickListener(innerClickListener);
		vodContentCardShow31
				.setOnItemFocusChangeListener(innerFocusChangeListener);
		vodContentCardShow31.setOnItemTouchListener(innerTouchListener);

		vodContentCardShow32.setOnItemClickListener(innerClickListener);
		vodContentCardShow32
				.setOnItemFocusChangeListener(innerFocusChangeListener);
		vodContentCardShow32.setOnItemTouchListener(innerTouchListener);

		vodContentCardShow33.setOnItemClickListener(innerClickListener);
		vodContentCardShow33
				.setOnItemFocusChangeListener(innerFocusChangeListener);
		vodContentCardShow33.setOnItemTouchListener(innerTouchListener);

		vodContentCardShow34.setOnItemClickListener(innerClickListener);
		vodContentCardShow34
				.setOnItemFocusChangeListener(innerFocusChangeListener);
		vodContentCardShow34.setOnItemTouchListener(innerTouchListener);

		vodContentCardShow35.setOnItemClickListener(innerClickListener);
		vodContentCardShow35
				.setOnItemFocusChangeListener(innerFocusChangeListener);
		vodContentCardShow35.setOnItemTouchListener(innerTouchListener);

		vodContentCardShow36.setOnItemClickListener(innerClickListener);
		vodContentCardShow36
				.setOnItemFocusChangeListener(innerFocusChangeListener);
		vodContentCardShow36.setOnItemTouchListener(innerTouchListener);

		vodContentCardShow37.setOnItemClickListener(innerClickListener);
		vodContentCardShow37
				.setOnItemFocusChangeListener(innerFocusChangeListener);
		vodContentCardShow37.setOnItemTouchListener(innerTouchListener);

		vodContentCardShow38.setOnItemClickListener(innerClickListener);
		vodContentCardShow38
				.setOnItemFocusChangeListener(innerFocusChangeListener);
		vodContentCardShow38.setOnItemTouchListener(innerTouchListener);

		// The order of cardList is the slot order: bindCards fills slot k from item startIndex +
		// k, and focusItemAt focuses cardList.get(index % pageSize).
		cardList.add(vodContentCardShow30);
		cardList.add(vodContentCardShow31);
		cardList.add(vodContentCardShow32);
		cardList.add(vodContentCardShow33);
		cardList.add(vodContentCardShow34);
		cardList.add(vodContentCardShow35);
		cardList.add(vodContentCardShow36);
		cardList.add(vodContentCardShow37);
		cardList.add(vodContentCardShow38);

		// All cards start hidden. They become visible only when bindCards gives them an item.
		for (Iterator it = cardList.iterator(); it.hasNext();) {
			VodContentCardShow card = (VodContentCardShow) it.next();
			card.setVisibility(View.GONE);
		}

		clearFocus();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int action = event.getAction();
		int keyCode = event.getKeyCode();

		// While layingOut is set, every key is consumed without being passed on.
		if (layingOut == true) {
			// ignore all key event while content is changing
			return true;
		}

		// Back or Escape on a focused card, once an action view and listener are set, empties the
		// header and hands focus back through onFocusLost instead of running the default back
		// handling.
		if ((action == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_ESCAPE))
				&& (focusedItemView != null)
				&& ((focusedItemView instanceof VodContentCardShow))
				&& (focusedItemView.isFocused()) && (keyActionListener != null)
				&& (actionView != null)) {

			clearHeaderText();
			keyActionListener.onFocusLost(actionView);
			return true;
		}

		if (action == KeyEvent.ACTION_DOWN) {

			// Page Down is consumed whenever the tracked view is a card, even if that card has
			// lost focus. It only moves a page when the card still holds focus.
			if ((keyCode == KeyEvent.KEYCODE_PAGE_DOWN) && (focusedItemView != null)
					&& ((focusedItemView instanceof VodContentCardShow))) {

				if (focusedItemView.isFocused()) {
					scrollToNextRow();
				}

				return true;
			}

			if ((keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) && (focusedItemView != null)
					&& ((focusedItemView instanceof VodContentCardShow))
					&& (focusedItemView.isFocused())) {

				scrollToNextRow();
				return true;
			}

			// Channel Up and Page Up both go back one page, to the same slot on the previous page.
			if (((keyCode == KeyEvent.KEYCODE_CHANNEL_UP) || (keyCode == KeyEvent.KEYCODE_PAGE_UP))
					&& (focusedItemView != null)
					&& ((focusedItemView instanceof VodContentCardShow))
					&& (focusedItemView.isFocused())) {

				scrollToPrevRow();
				return true;
			}

			switch (keyCode) {

			default:
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				// Up from the top row jumps to the previous page rather than leaving the grid. Up
				// from other rows falls through to the default focus search.
				if ((focusedItemView != null)
						&& ((focusedItemView instanceof VodContentCardShow))
						&& (focusedItemView.isFocused())
						&& (isInTopRow((VodContentCardShow) focusedItemView))) {

					scrollToPrevRow();
					return true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:

				if (focusedItemView != null
						&& focusedItemView instanceof VodContentCardShow
						&& focusedItemView.isFocused()) {

					VodContentCardShow vodContentCardShow = (VodContentCardShow) focusedItemView;

					// Down from the bottom row jumps a page forward, so focusedIndex 7 becomes 16
					// and focus goes to slot 7 of page 1.
					if (isInBottomRow(vodContentCardShow)) {
						scrollToNextRow();
						return true;
					}

					// On a short last page the card below may be missing. For example, with 14
					// items the last page holds 5; down from slot 2 would reach slot 5, so focus
					// goes to slot 4, the last filled card, instead.
					if (!canMoveDown(vodContentCardShow)) {

						if (isOnLastPage() && cardList != null) {
							// Number of items on the last page: a remainder of 0 means the page is
							// full. For example, 18 items gives 9 and 14 items gives 5.
							int lastPageCount = (itemCount % pageSize) == 0 ? pageSize
									: (itemCount % pageSize);
							((VodContentCardShow) cardList.get(lastPageCount - 1))
									.requestFocus();
						}

						return true;
					}
				}

				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if ((focusedItemView != null)
						&& ((focusedItemView instanceof VodContentCardShow))
						&& (focusedItemView.isFocused())) {

					// On slot 0, with no action view or listener, Left goes to the previous item,
					// which is slot 8 of the previous page. Otherwise Left hands focus away
					// through onFocusLost.
					if (focusedItemView.equals(cardList.get(0))) {

						if ((keyActionListener == null) || (actionView == null)
								|| (focusedIndex % columnCount != 0)) {

							moveFocusLeft();
							return true;
						}

						keyActionListener.onFocusLost(actionView);
						return true;
					}

					// From any other card in the left column (focusedIndex a multiple of 3), Left
					// hands focus to the action view. Other cards use the default focus search,
					// which follows the ids set in bindCards.
					if ((keyActionListener != null) && (actionView != null)
							&& (focusedIndex % columnCount == 0)) {

						keyActionListener.onFocusLost(actionView);
						return true;
					}
				}

				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:

				// Only slot 8, the last card in the grid, is handled here. Right from it moves to
				// the next item, which is slot 0 of the next page. Right from other cards uses the
				// nextFocusRight ids.
				if ((focusedItemView != null)
						&& ((focusedItemView instanceof VodContentCardShow))
						&& (focusedItemView
								.equals(cardList.get(cardList.size() - 1)))) {

					if (focusedItemView.isFocused()) {
						moveFocusRight();
						return true;
					}
				}
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Fills the nine slots from items startIndex up to endIndex and sets their focus neighbours.
	 * Callers always pass a range one page long, so endIndex - startIndex is 9. Slots past
	 * itemCount are hidden and made unfocusable.
	 */
	private void bindCards(int startIndex, int endIndex) {

		// start laying out cards
		beginLayout();

		// The last item's card had its right neighbour pointed at itself. That link is cleared
		// before the slots are rebound, since the same card may show a different item now.
		if (lastCardInPage != null) {
			lastCardInPage.setNextFocusRightId(View.NO_ID);
		}

		int k = 0;
		for (int i = startIndex; i < endIndex; i++, k++) {

			if (k < pageSize) {

				VodContentCardShow cardShow = (VodContentCardShow) cardList
						.get(k);

				int m = k - 1;
				// Slot 0 keeps focus on Left; dispatchKeyEvent decides what Left does there.
				if (m < 0) {
					cardShow.setNextFocusLeftId(cardShow.getId());
				}

				int n = k + 1;
				// The last slot (n equals 9) keeps focus on Right; dispatchKeyEvent moves it to
				// the next page.
				if (n == endIndex - startIndex) {
					cardShow.setNextFocusRightId(cardShow.getId());
				}

				m = k - columnCount;
				// Every top-row card points Up at slot 0.
				if (m < 0) {
					try {
						View topView = (View) cardList.get(0);
						if (topView != null) {
							cardShow.setNextFocusUpId(topView.getId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (n < endIndex - startIndex) {
					try {
						cardShow.setNextFocusRightId(
								((VodContentCardShow) cardList.get(n)).getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Image source, in order: item.position as a resource id unless it is -1, then the
				// icon drawable, then a URL taken from item.description. The promote icon uses
				// rank, background and text the same way.
				if (i < itemCount) {

					ExtendedItem item = (ExtendedItem) dataList
							.get(i);

					String title = item.title;
					String contentDescription = item.subtitle;
					int imageResId = item.position;
					Drawable imageDrawable = item.icon;

					if (imageResId != -1) {
						cardShow.setContentImageResource(imageResId);
					} else {

						if (imageDrawable != null) {
							cardShow.setContentImageDrawable(imageDrawable);
						} else
							cardShow.setContentImageUrl(
									item.description);

					}

					int promoteResId = item.rank;
					Drawable promoteDrawable = item.background;

					if (promoteResId != -1) {
						cardShow.setPromoteIconResource(promoteResId);
					} else {

						if (promoteDrawable != null) {
							cardShow.setPromoteIconDrawable(promoteDrawable);
						} else
							cardShow.setPromoteIconUrl(item.text);

					}

					cardShow.setPosterBannerToShowPaymentIcon(
							item.children);

					cardShow.setPlayTime(item.hint);
					cardShow.setRating(item.scale);
					cardShow.setAccessable(item.selected);
					// "" + title turns a null title into the text "null".
					cardShow.setDescriptionPair("" + title, contentDescription);
					cardShow.setVisibility(View.VISIBLE);

					if (item.enabled) {
						cardShow.updateAccessIcon();
					}

					// The tag carries the item, so the focus listener can read its number from
					// item.type.
					bindTag(cardShow, item);

					cardShow.setFocusable(true);
					cardShow.setFocusableInTouchMode(true);

					// The card for the very last item keeps focus on Right, and it is remembered
					// so the next bind can clear that link.
					if (i == itemCount - 1) {
						cardShow.setNextFocusRightId(cardShow.getId());
						lastCardInPage = cardShow;
					}

				} else {

					cardShow.setFocusable(false);
					cardShow.setFocusableInTouchMode(false);
					cardShow.resetContent();
					cardShow.setVisibility(View.GONE);
				}

			}

		}

		// The indicator follows focusedIndex, which callers have already set to the target item
		// before the bind.
		notifyPageIndicator();

		// end layout, now ready to listen focus change
		endLayout();

	}

	private void bindTag(VodContentCardShow card, Object tag) {

		card.setVisibility(View.VISIBLE);

		if (tag != null) {
			card.setTag(tag);
		}

	}

	private void updateFocusIndex(String caller, int index) {

		this.focusedIndex = index;
	}

	private void notifyPageIndicator() {
		pageIndicator.updatePageFromIndex(focusedIndex);
	}

	/**
	 * With three columns, slots 0–2 are the top row, 3–5 the middle row and 6–8 the bottom row.
	 */
	private boolean isInTopRow(VodContentCardShow card) {
		return card.displayMode < columnCount;
	}

	private boolean isInMiddleRow(VodContentCardShow card) {
		return card.displayMode >= columnCount
				&& card.displayMode < columnCount * 2;
	}

	private boolean isInBottomRow(VodContentCardShow card) {
		return card.displayMode >= columnCount * 2;
	}

	/**
	 * Also true when pageCount is 1, so a single page counts as the last one.
	 */
	private boolean isOnLastPage() {
		return (pageCount - 1) == currentPage;
	}

	private boolean canMoveDown(VodContentCardShow card) {

		if (isOnLastPage()
				&& (isInMiddleRow(card) || isInTopRow(card) == true)) {

			int displayMode = card.displayMode;
			// Moving down from slot d reaches slot d + 3, which exists only if the last page holds
			// more than d + 3 items. A result of 3 or less means the slot below is empty.
			int lastRow = ((itemCount % pageSize) == 0 ? pageSize
					: (itemCount % pageSize)) - displayMode;
			if (lastRow <= columnCount) {
				return false;
			}

		}
		return true;
	}

	/**
	 * This moves a whole page (9 items), not one row, keeping the same slot. The outer focus
	 * listener is told again, because focusItemAt may keep focus on the same card while that card
	 * shows a different item.
	 */
	private void scrollToNextRow() {

		focusItemAt(focusedIndex + pageSize);
		if (focusedItemView != null && itemFocusChangeListener != null) {

			itemFocusChangeListener.onFocusChange(focusedItemView, true);
		}
	}

	private void scrollToPrevRow() {

		focusItemAt(focusedIndex - pageSize);
		if (focusedItemView != null && itemFocusChangeListener != null) {

			itemFocusChangeListener.onFocusChange(focusedItemView, true);
		}
	}

	/**
	 * Sets the target index and clamps it to 0 through itemCount - 1. It rebinds only when the
	 * page changes, then focuses the target's slot. For example, with 11 items, index 4 + 9 = 13
	 * is clamped to 10, which is page 1, slot 1.
	 */
	private void focusItemAt(int targetIndex) {

		int previousPage = pageIndexOf(focusedIndex, pageSize);
		updateFocusIndex("checkFocus() foc = " + targetIndex, targetIndex);
		clampFocusIndex();
		currentPage = pageIndexOf(focusedIndex, pageSize);

		if (previousPage != currentPage) {

			int startIndex = firstIndexOfPage(currentPage, pageSize);
			bindCards(startIndex, startIndex + pageSize);
		}

		// set focus
		int column = columnOf(focusedIndex, pageSize);
		focusedItemView = (View) cardList.get(column);
		if (focusedItemView != null) {
			focusedItemView.requestFocus();
		}

	}

	private void clampFocusIndex() {

		// Before setData has run there is no data, so the index is left as it is.
		if (dataList == null) {
			return;
		}

		// max : the last item
		if (focusedIndex > itemCount - 1) {
			updateFocusIndex("checkIndex()", itemCount - 1);
		}

		// min : 0
		if (focusedIndex < 0) {
			updateFocusIndex("checkIndex()", 0);
		}
	}

	private void moveFocusLeft() {

		// At the first item, Left does nothing.
		if (focusedIndex <= 0) {
			updateFocusIndex("checkLeft() foc_id = 0", 0);
			return;
		}

		int newIndex = focusedIndex - 1;
		focusItemAt(newIndex);

	}

	private void moveFocusRight() {

		// At the last item, Right does nothing.
		if (focusedIndex >= itemCount - 1) {
			focusedIndex = itemCount - 1;
			return;
		}

		int newIndex = focusedIndex + 1;
		focusItemAt(newIndex);
	}

	private void beginLayout() {
		layingOut = true;
	}

	private void endLayout() {
		layingOut = false;
	}

	/**
	 * Rounds up: 10 items make 2 pages, 9 make 1, and 0 make 0.
	 */
	public static int pageCountOf(int dataSize, int pageSize) {
		return (int) Math.ceil((float) dataSize / pageSize);
	}

	public static int pageIndexOf(int dataIndex, int pageSize) {
		return dataIndex / pageSize;
	}

	public static int firstIndexOfPage(int pageIndex, int pageSize) {
		return pageIndex * pageSize;
	}

	/**
	 * Returns the slot within the page, 0 to 8, not the grid column.
	 */
	public static int columnOf(int dataIndex, int pageSize) {
		return dataIndex % pageSize;
	}

	public ArrayList<ExtendedItem> getDataList() {
		return dataList;
	}

	public int getFocusedIndex() {
		return focusedIndex;
	}

	public View getFocusedView() {

		// If no card currently holds focus, this falls back to the card in the slot of
		// focusedIndex, without checking that the card is visible.
		if (focusedItemView == null) {
			focusedItemView = (View) cardList
					.get(focusedIndex % cardList.size());
		}

		return focusedItemView;
	}

	private Context context = null;
	/**
	 * pageSize must equal the nine card views in the layout and be a multiple of columnCount; the
	 * row checks assume three rows of three.
	 */
	private final int columnCount = 3;
	private final int pageSize = 9; // columnCount * n
	private int focusedIndex = 0;
	private int itemCount = 0;
	private int currentPage = 0;
	private int pageCount = 0;
	/**
	 * True only during bindCards. dispatchKeyEvent consumes keys and the focus listener ignores
	 * focus gains while it is set.
	 */
	private boolean layingOut = false;
	private ArrayList dataList = null;
	private View contentView = null;
	private RelativeLayout headerLayout = null;
	private TextView headerTitle = null;
	private TextView headerIntroduction = null;
	private TextView headerSecondaryRemark = null;
	private TextView headerEpisodeCount = null;
	private ImageView headerSdHdIcon = null;
	private TextView headerDueDate = null;
	private ImageView headerRateIcon = null;
	private TextView headerRateText = null;
	private PageIndicator pageIndicator = null;
	private ArrayList cardList = null;
	private View focusedItemView = null;
	/**
	 * Left and Back hand focus to this view through keyActionListener only when both are non-null.
	 * setData resets both to null.
	 */
	private View actionView = null;
	private ActorItemFocusListener keyActionListener = null;
	private View.OnFocusChangeListener itemFocusChangeListener = null;
	private View.OnClickListener itemClickListener = null;
	private View.OnTouchListener itemTouchListener = null;
	private VodContentCardShow lastCardInPage = null;

	private final View.OnTouchListener innerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View buttonView, MotionEvent motionEvent) {
			int i = motionEvent.getAction();

			if (itemTouchListener != null) {
				itemTouchListener.onTouch(buttonView, motionEvent);
			}

			// Returning false lets the card go on with its own touch handling after the outer
			// listener has run.
			return false;
		}
	};

	private final View.OnFocusChangeListener innerFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View itemView, boolean hasFocus) {

			// A gained focus during layout is not recorded, but a lost focus always clears
			// focusedItemView.
			if (hasFocus) {

				if (layingOut == false) {

					focusedItemView = itemView;

					if (focusedItemView != null) {

						focusedItemView.bringToFront();
						// Duration 0 makes the enlargement take effect at once; bringToFront stops
						// neighbouring cards from covering the enlarged card.
						focusedItemView.animate().scaleX(1.2f).scaleY(1.2f)
								.setDuration(0).start();
					}

					// sync the focused index with the focused card's item
					for (Iterator it = cardList.iterator(); it.hasNext();) {

						VodContentCardShow card = (VodContentCardShow) it
								.next();

						if (card.equals(focusedItemView)) {

							Object tag = card.getTag();

							if (tag instanceof ExtendedItem) {

								ExtendedItem item = (ExtendedItem) tag;

								if (layingOut == false) {
									// item.type holds the item's position in the list, set by
									// setData, so focus reached by touch or by the default focus
									// search keeps focusedIndex correct.
									updateFocusIndex(
											"onFocusListener VodContentCardObject:"
													+ item,
											item.type);
								}
							}

							break;
						}
					}

				}

			} else {

				focusedItemView = null;
				itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0)
						.start();
			}

			// The outer listener is told of every gain and loss, including those during layout.
			if (itemFocusChangeListener != null) {
				itemFocusChangeListener.onFocusChange(itemView, hasFocus);
			}
		}
	};

	private final View.OnClickListener innerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (itemClickListener != null) {
				itemClickListener.onClick(v);
			}
		}
	};

	private final View.OnClickListener arrowUpListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			scrollToPrevRow();

		}
	};

	private final View.OnClickListener arrowDownListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			scrollToNextRow();
		}
	};

	public void clearHeaderText() {
		headerEpisodeCount.setText("");
		headerTitle.setText("");
		headerIntroduction.setText("");
		headerSecondaryRemark.setText("");
		headerDueDate.setText("");
		headerRateText.setText("");
		// Resource id 0 clears the image.
		headerSdHdIcon.setImageResource(0);
		headerRateIcon.setImageResource(0);
	}

	public void setData(ArrayList<ExtendedItem> dataList) {

		// Null or empty data is ignored, and the previous content and state stay.
		if (dataList == null || dataList.isEmpty()) {
			return;
		}

		pageIndicator.reset();
		// New data drops the action view and listener, so Left and Back no longer hand focus away.
		actionView = null;
		keyActionListener = null;
		focusedIndex = 0;
		currentPage = 0;
		this.dataList = dataList;
		this.itemCount = this.dataList.size();

		for (int i = 0; i < itemCount; i++) {
			ExtendedItem item = (ExtendedItem) this.dataList
					.get(i);
			// type is overwritten on each item with its index; the focus listener relies on this
			// value.
			item.type = i;
		}

		pageCount = pageCountOf(itemCount, pageSize);
		clampFocusIndex();
		currentPage = pageIndexOf(focusedIndex, pageSize);
		pageIndicator.setup(pageSize, itemCount, 0);
		notifyPageIndicator();

		// Focus is read before binding. Afterwards it is cleared and requested again so the focus
		// listener runs once layout has ended.
		View preFocus = this.findFocus();
		int startIndex = firstIndexOfPage(currentPage, pageSize);

		bindCards(startIndex, startIndex + pageSize);

		// restore focus
		if (preFocus != null) {
			preFocus.clearFocus();
			preFocus.requestFocus();
		}
	}

	public void setHeaderDueDate(String text) {

		// Null, empty or the text "null" (in any case) clears the field.
		if ((text != null) && (!text.equals(""))
				&& (!text.equalsIgnoreCase("null"))) {
			headerDueDate.setText("" + text);
			return;
		}

		headerDueDate.setText("");
	}

	public void setHeaderEpisodeCount(String text) {
		// As with the other text setters here, a null argument is shown as the text "null";
		// setHeaderSecondaryRemark passes its argument unchanged.
		headerEpisodeCount.setText("" + text);
	}

	public void setHeaderIntroduction(String text) {
		headerIntroduction.setText("" + text);
	}

	public void setHeaderRateIcon(int resId) {
		headerRateIcon.setImageResource(resId);
	}

	public void setHeaderRateText(String text) {
		headerRateText.setText("" + text);
	}

	public void setHeaderSdHdIcon(int resId) {
		headerSdHdIcon.setImageResource(resId);
	}

	public void setHeaderSecondaryRemark(String text) {
		headerSecondaryRemark.setText(text);
	}

	public void setOnItemClickListener(OnClickListener onClickListener) {
		itemClickListener = onClickListener;
	}

	public void setOnItemFocusChangeListener(
			OnFocusChangeListener onFocusChangeListener) {
		itemFocusChangeListener = onFocusChangeListener;
	}

	public void setOnItemTouchListener(OnTouchListener onTouchListener) {
		itemTouchListener = onTouchListener;
	}

	public String getHeaderSecondaryRemark() {

		CharSequence remark = headerSecondaryRemark.getText();

		// Returns an empty string rather than null.
		if (remark == null) {
			return "";
		}

		return remark.toString();
	}

	public String getHeaderIntroduction() {

		CharSequence intro = headerIntroduction.getText();

		if (intro == null) {
			return "";
		}

		return intro.toString();
	}
}
