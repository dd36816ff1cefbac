/*
 * Shows channel items as a paged vertical list of seven reusable slot views, driven by D-pad and
 * digit keys. An absolute data index maps to page `index / 7` and slot `index % 7`. Every move
 * follows the same order: `setCurrentDataIndex` wraps the index, `refreshView` rebinds the slots
 * only when the page differs from `currentPageIndex`, then the page is recorded and the slot
 * focused. Slot focus and click events reach host listeners through two shared handlers, and the
 * focus handler also updates the current index from the slot's `ChannelItem` tag. One "specified"
 * item may carry its own title color, which the binding, highlight and reset paths all respect.
 */
package lineup;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedex.lib.channel.ui.view.item.LineupSingleListItemView;
import com.normedex.lib.utils.Log;

import app.model.ChannelItem;
import app.panel.FocusablePanel;
import app.res.ChannelListLayouts;
import app.res.Drawable2;
import app.res.ResIds;
import app.viewid.ViewIdGenerator;

import java.util.ArrayList;

/**
 * Until `setDataList` supplies a non-empty list, `dataList` is null, so the index setters and
 * `refreshView` return early and the navigation calls change nothing.
 */
public class LineupNewComponent extends RelativeLayout implements FocusablePanel {

	/**
	 * Pages size
	 */
	private static final int PAGE_SIZE = 7;

	/**
	 * Item unselected title color
	 */
	private static final int UNSELECTED_TITLE_COLOR = Color.parseColor("#616060");

	/**
	 * Status
	 */
	private final boolean active = true;

	/**
	 * Data
	 */
	private ArrayList<ChannelItem> dataList = null;
	/**
	 * Exactly `PAGE_SIZE` slot views in layout order, so list position equals slot position. They
	 * are reused for every page.
	 */
	private ArrayList<View> itemViews = null;
	/**
	 * Holds `PAGE_SIZE - 1` dividers, where divider i follows slot i. The last slot has none,
	 * which is why `refreshView` checks the size before indexing.
	 */
	private ArrayList<ImageView> dividerViews = null;

	/**
	 * View
	 */
	private LinearLayout listLayout = null;
	private TextView titleView = null;
	private ProgressBar progressBar = null;
	private TextView emptyView = null;
	private RelativeLayout panelLayout = null;
	private ImageView previousArrow = null;
	private ImageView nextArrow = null;

	/**
	 * Record variables
	 */
	private String lastSelectedTitle = "";
	/**
	 * Absolute index into `dataList`. While a list is set, `setCurrentDataIndex` keeps it in `[0,
	 * size)`.
	 */
	private int currentDataIndex;
	/**
	 * Page whose items are currently bound into the slots. The value -1 matches no page, so the
	 * next `refreshView` always rebinds.
	 */
	private int currentPageIndex;
	/**
	 * The value -1 means a RIGHT move from a slot targets the slot itself, so focus stays put.
	 */
	private int rightFocusViewId;
	/**
	 * The value -1 means a LEFT move from a slot targets the slot itself.
	 */
	private int leftFocusViewId;
	/**
	 * A generated id that becomes this view's own id and the prefix of the slot ids, keeping slot
	 * ids distinct between component instances.
	 */
	private int idPrefix;
	private OnFocusChangeListener itemFocusListener;
	private OnClickListener itemClickListener;
	private OnRefreshViewListener refreshListener;

	/**
	 * Settings
	 */
	private int specifiedColorIndex;
	/**
	 * The value -1 doubles as "no specified color", so the int for opaque white (0xFFFFFFFF) is
	 * read as unset.
	 */
	private int specifiedTitleColor;
	private final int normalTitleColor;
	private final int normalSubTitleColor;

	/**
	 * Event handlers
	 */
	private final OnFocusChangeListener focusChangeHandler;
	private final OnClickListener clickHandler;

	public LineupNewComponent(Context context) {
		super(context);

		this.itemViews = null;
		this.dividerViews = null;
		this.listLayout = null;
		this.titleView = null;
		this.progressBar = null;
		this.emptyView = null;
		this.panelLayout = null;
		this.previousArrow = null;
		this.nextArrow = null;
		this.lastSelectedTitle = "";
		this.dataList = null;
		// -1 matches no real page, so the first refreshView after data arrives always binds the
		// slots.
		this.currentPageIndex = -1;
		this.currentDataIndex = 0;
		this.rightFocusViewId = -1;
		this.leftFocusViewId = -1;
		this.idPrefix = -1;
		this.itemFocusListener = null;
		this.itemClickListener = null;
		this.refreshListener = null;
		this.specifiedColorIndex = -1;
		this.specifiedTitleColor = -1;
		this.normalTitleColor = Color.parseColor("#f1f1f1");
		this.normalSubTitleColor = Color.parseColor("#C0C0C0");
		// When a tagged slot gains focus, the current data index and page are taken from the item,
		// so ordinary focus moves inside a page keep the index in sync. Views without a
		// `ChannelItem` tag are only forwarded and do not get `setFocusState`.
		this.focusChangeHandler = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					Object object = view.getTag();
					if (object != null && object instanceof ChannelItem) {
						ChannelItem item = (ChannelItem) object;
						setCurrentDataIndex(item.dataIndex);
						setCurrentPageIndex(pageIndex(currentDataIndex, PAGE_SIZE));
					} else {
						notifyItemFocus(view, hasFocus);
						return;
					}
				}
				notifyItemFocus(view, hasFocus);
				if (view instanceof LineupSingleListItemView) {
					((LineupSingleListItemView) view).setFocusState("", hasFocus);
				}
			}
		};
		// Slot clicks are forwarded to the host listener with the slot view, whose tag carries the
		// `ChannelItem`.
		this.clickHandler = new OnClickListener() {
			@Override
			public void onClick(View view) {
				notifyItemClick(view);
			}
		};

		// Must run after both handlers are assigned, because `initViews` attaches them to every
		// slot.
		initViews(context);
	}

	/**
	 * move to next page.
	 */
	private void nextPage() {
		// Keeps the slot position while moving one page forward. With 20 items, index 3 becomes 10
		// (page 1, slot 3), but index 15 becomes 22, which wraps to 0 rather than to the last
		// page.
		int nextDataIndex = this.currentDataIndex + PAGE_SIZE;
		setCurrentDataIndex(nextDataIndex);
		refreshView();
		setCurrentPageIndex(pageIndex(this.currentDataIndex, PAGE_SIZE));
		focusCurrentItem();
	}

	/**
	 * move to previous page.
	 */
	private void previousPage() {
		// With 20 items, index 10 becomes 3. Index 3 becomes -4, which `setCurrentDataIndex` turns
		// into 19, the last item, so the slot position can change.
		int previousDataIndex = this.currentDataIndex - PAGE_SIZE;
		setCurrentDataIndex(previousDataIndex);
		refreshView();
		setCurrentPageIndex(pageIndex(this.currentDataIndex, PAGE_SIZE));
		focusCurrentItem();
	}

	/**
	 * Refresh view based on current data index.
	 */
	private void refreshView() {
		// No list means no slots to fill.
		if (this.dataList == null) {
			return;
		}
		// Captures the focused view before rebinding, so the method can later detect a slot that
		// kept focus but now shows a different item.
		View beforeView = findFocus();
		int start = this.pageStart(this.currentDataIndex, PAGE_SIZE);
		int size = this.dataList.size();

		// Within the same page nothing is rebound, and the refresh listener is not called.
		if (pageIndex(this.currentDataIndex, PAGE_SIZE) == this.currentPageIndex) {
			return;
		}
		Log.trace("LineupNewComponent", "LineupNewComponent SamTrace refreshView()");
		// Walks the absolute indices of the page. With 10 items on page 1, indices 7 to 9 are
		// bound to slots 0 to 2, and 10 to 13 clear slots 3 to 6.
		for (int i = start; i < start + PAGE_SIZE; i++) {
			int index = indexInPage(i, PAGE_SIZE);
			LineupSingleListItemView item = (LineupSingleListItemView) this.itemViews.get(index);
			// Reset up-down focus id
			item.setNextFocusDownId(-1);
			item.setNextFocusUpId(-1);

			if (index == 0) {
				item.setNextFocusUpId(item.getId());
			}
			item.setFavorityVisibility(View.GONE);
			item.setProgramSelectableVisibility(View.GONE);

			int divViewsLen = this.dividerViews.size();

			// This slot has data.
			if (i < size) {
				if (index < divViewsLen) {
					this.dividerViews.get(index).setVisibility(View.VISIBLE);
				}
				ChannelItem data = this.dataList.get(i);
				this.bindItem(data, item);

				// The last slot of the page, or the slot of the last item, gets a self DOWN
				// target. DOWN there calls `moveNext`, which crosses to the next page or wraps to
				// index 0. Other slots use normal DOWN focus search.
				if (i == (start + PAGE_SIZE - 1)) {
					item.setNextFocusDownId(item.getId());
				}
				if (i == (size - 1)) {
					item.setNextFocusDownId(item.getId());
				}
			} else {
				if (index < divViewsLen) {
					this.dividerViews.get(index).setVisibility(View.INVISIBLE);
				}
				// Slots past the end of the list are cleared and made unfocusable, so focus search
				// cannot land on them.
				item.reset();
				item.setFocusable(false);
			}
		}

		// The focus listener is not called when focus stays on the same view, so the host is told
		// directly when the focused slot now holds a new item.
		View afterView = this.findFocus();

		if (beforeView != null && beforeView.equals(afterView)) {
			Log.trace("LineupNewComponent", "LineupNewComponent SamTrace refreshView, beforeView : " + beforeView + ", afterView : " + afterView);

			if (this.itemFocusListener != null) {
				this.itemFocusListener.onFocusChange(afterView, true);
			}
		}
		if (this.refreshListener != null) {
			// The listener receives all seven slots, including those cleared for a short last
			// page.
			this.refreshListener.onRefreshView(this.itemViews);
		}
	}

	/**
	 * Focus the item which according to the data.
	 */
	private void focusCurrentItem() {

		// Focuses the slot for the current index. The page must already be bound by `refreshView`.
		int inPageIndex = this.indexInPage(this.currentDataIndex, PAGE_SIZE);

		if (inPageIndex < this.itemViews.size()) {
			View item = this.itemViews.get(inPageIndex);
			item.requestFocus();
		}
	}

	/**
	 * Reset current data index to the first item.
	 */
	private void resetToFirstItem() {
		this.setCurrentDataIndex(0);
	}

	/**
	 * Bind data to the item view.
	 */
	private void bindItem(ChannelItem data, LineupSingleListItemView item) {
		// Focusable, clickable
		item.setFocusable(true);
		// Set id for item focus change

		String prefix = this.idPrefix + "_";
		// Slot ids depend only on the slot position: with prefix 12, indices 3, 10 and 17 all get
		// the id for "12_3". This keeps ids and focus targets stable across pages.
		// `data.dataIndex` is the one assigned in `setDataList`.
		int inPageIndex = indexInPage(data.dataIndex, PAGE_SIZE);
		int id = ViewIdGenerator.getInstance().getOrCreateId(prefix + inPageIndex);

		// Reset focus change
		item.setNextFocusDownId(-1);
		item.setNextFocusUpId(-1);
		item.setId(id);
		// A self-target by default; it is replaced just below when the host has set a left or
		// right target.
		item.setNextFocusLeftId(id);
		item.setNextFocusUpId(id);
		item.setTag(data);
		item.setFavorityVisibility(View.GONE);
		item.setNowPlayingVisibility(View.GONE);
		item.setProgramSelectableVisibility(View.GONE);

		if (this.leftFocusViewId == -1) {
			item.setNextFocusLeftId(id);
		} else {
			item.setNextFocusLeftId(this.leftFocusViewId);
		}
		if (this.rightFocusViewId == -1) {
			item.setNextFocusRightId(id);
		} else {
			item.setNextFocusRightId(this.rightFocusViewId);
		}

		// Now-playing was hidden above, so only items that are playing show the marker.
		if (data.nowPlaying) {
			item.setNowPlayingResource(data.nowPlayingResId);
			item.setNowPlayingVisibility(View.VISIBLE);
		}

		// Set icon via icon resource, drawable or url, NOTE: priority in this order
		applyItemStyle(item, data);

		// Set title and sub title colors
		item.setIsMarquee(data.titleMarquee);
		item.setIsSubTitleMarquee(data.subTitleMarquee);

		// A matching specified item gets only its title recolored, and its subtitle color is left
		// as the slot last had it.
		if (this.specifiedColorIndex == data.dataIndex && this.specifiedTitleColor != -1) {
			item.setTitleColor(this.specifiedTitleColor);
		} else {
			item.setTitleColor(normalTitleColor);
			item.setSubTitleColor(normalSubTitleColor);
		}
		// Set title, sub title
		item.setTitleGravity(data.titleGravity);
		item.setTitle(data.title);
		item.setEnabled(data.enabled);
		item.setSubTitle(data.subTitle);
		item.setFocusable(true);
		item.setClickable(true);
		item.setOnClickListener(this.clickHandler);
		item.setOnFocusChangeListener(this.focusChangeHandler);
		item.setReverseTitleAndSubtitle(data.reverseTitleAndSubtitle);

		// Reversed items swap title and subtitle text and use the normal title color for both
		// lines. This replaces any specified color applied just above.
		if (item.isReverseTitleAndSubtitle()) {
			item.setTitle(data.subTitle);
			item.setSubTitle(data.title);
			item.setTitleColor(normalTitleColor);
			item.setSubTitleColor(normalTitleColor);
		}
	}

	/**
	 * check specify color index ,if is icon than return true.
	 */
	private boolean highlightItemIfIcon(int index) {
		// `index` is a slot position. Out-of-range positions and any exception give false. A slot
		// is recolored only when its icon is visible and its resource is `highlightIcon`.
		try {
			if (0 <= index && index < this.itemViews.size()) {
				LineupSingleListItemView lineupSingleListItemView = (LineupSingleListItemView) this.itemViews.get(index);
				if (lineupSingleListItemView.getIconVisibility() == VISIBLE && lineupSingleListItemView.getIconResourceId() == Drawable2.highlightIcon) {
					lineupSingleListItemView.setTitleColor(this.specifiedTitleColor);
					return true;
				}
			}
		} catch (Exception exc) {
		}
		return false;
	}

	/**
	 * Call when item was clicked.
	 */
	private void notifyItemClick(View view) {
		if (this.itemClickListener != null) {
			this.itemClickListener.onClick(view);
		}
	}

	/**
	 * Call when item focus changes.
	 */
	private void notifyItemFocus(View view, boolean hasFocus) {
		if (this.itemFocusListener != null) {
			this.itemFocusListener.onFocusChange(view, hasFocus);
		}
	}

	/**
	 * Apply style to item view
	 */
	private void applyItemStyle(LineupSingleListItemView item, ChannelItem data) {
		// Clear icon last set
		item.clearIcon();

		// Apply icon size
		if (data.iconSize != null) {
			// The two entries of `iconSize` are passed in order to `setIconSize`. Without them the
			// view's own sizing is applied.
			item.setIconSize(data.iconSize[0], data.iconSize[1]);
		} else {
			item.applyIconSize();
		}

		// Hide icon
		item.setIconVisibility(View.GONE);

		// Icon from resource
		if (data.iconResId >= 0) {
			item.setIconResource(data.iconResId);
			return;
		} else if (data.iconDrawable != null) {
			item.setIconDrawable(data.iconDrawable);
			return;
		} else if (data.iconUrl != null && !data.iconUrl.equals("") && data.iconUrl.startsWith("http")) {
			item.setIconURL(data.iconUrl);
			return;
		}
	}

	/**
	 * Set current item data focus index. NOTE: will not refresh view
	 */
	private void setCurrentDataIndex(int index) {
		// Wraps instead of clamping. With 20 items, any negative index becomes 19 and any index of
		// 20 or more becomes 0. The page index is left alone.
		if (this.dataList == null) {
			return;
		}
		if (index < 0) {
			index = this.dataList.size() - 1;
		}
		if (index >= this.dataList.size()) {
			index = 0;
		}
		this.currentDataIndex = index;
	}

	/**
	 * Set current page index
	 */
	private void setCurrentPageIndex(int index) {
		// Callers set this only after `refreshView`, because `refreshView` compares the new page
		// against the old value.
		this.currentPageIndex = index;
	}

	/**
	 * Reset all items.
	 */
	private void resetItems() {
		// Clears every slot's content, but leaves ids, focus targets and listeners as they are.
		for (View view : this.itemViews) {
			LineupSingleListItemView item = (LineupSingleListItemView) view;
			item.reset();

		}
	}

	/**
	 * Move to next item.
	 */
	private void moveNext() {
		// From the last item, index `size` wraps to 0, so DOWN on the final slot returns to the
		// first page.
		int dataIndex = this.currentDataIndex + 1;
		setCurrentDataIndex(dataIndex);
		refreshView();
		setCurrentPageIndex(pageIndex(this.currentDataIndex, PAGE_SIZE));
		focusCurrentItem();
	}

	/**
	 * Move to previous item.
	 */
	private void movePrevious() {

		// From index 0, -1 wraps to the last item and its page.
		int dataIndex = this.currentDataIndex - 1;
		setCurrentDataIndex(dataIndex);
		refreshView();
		setCurrentPageIndex(pageIndex(this.currentDataIndex, PAGE_SIZE));
		focusCurrentItem();
	}

	/**
	 * Get page index according to page size.
	 */
	private int pageIndex(int dataIndex, int pageSize) {
		// Java integer division truncates toward zero, so -1 maps to page 0. With `indexInPage`
		// giving -1 for -1, an unset specified index matches no slot.
		return dataIndex / pageSize;
	}

	/**
	 * Get the first index of page according to page size.
	 */
	private int pageStart(int dataIndex, int pageSize) {
		return this.pageIndex(dataIndex, pageSize) * pageSize;
	}

	/**
	 * Get index in page according to data index.
	 */
	private int indexInPage(int dataIndex, int pageSize) {
		// Gives -1 for -1, which no slot position equals.
		return dataIndex % pageSize;
	}

	/**
	 * Initialize views from panel layout.
	 */
	private void initViews(Context context) {
		// Get view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing `this` as the root attaches the inflated children directly to this component.
		View panelView = inflater.inflate(ChannelListLayouts.lineupPanel, this);

		// Id generator
		ViewIdGenerator generator = ViewIdGenerator.getInstance();
		// Taken once per instance and also set as this view's id.
		this.idPrefix = generator.nextId();

		this.setId(this.idPrefix);

		// Create item view according to page size
		this.itemViews = new ArrayList<View>();
		this.dividerViews = new ArrayList<ImageView>();

		for (int i = 0; i < PAGE_SIZE; i++) {
			// Lineup item
			String lineup_id = "lineup_item_" + i;
			// Slots are looked up by the resource names `lineup_item_0` to `lineup_item_6`, so the
			// layout must define all seven ids.
			LineupSingleListItemView item = (LineupSingleListItemView) panelView.findViewById(this.getResources().getIdentifier(lineup_id, "id", context.getPackageName()));
			item.setOnClickListener(this.clickHandler);
			item.setOnFocusChangeListener(this.focusChangeHandler);
			this.itemViews.add(item);

			// Lineup item divider
			if (i < PAGE_SIZE - 1) {
				String divider_id = "lineup_item_divider_" + i;
				int resId = this.getResources().getIdentifier(divider_id, "id", context.getPackageName());
				ImageView divView = (ImageView) panelView.findViewById(resId);
				this.dividerViews.add(divView);
			}
		}

		this.listLayout = (LinearLayout) panelView.findViewById(ResIds.listLayout);
		this.titleView = (TextView) panelView.findViewById(ResIds.titleText);
		this.progressBar = (ProgressBar) panelView.findViewById(ResIds.progressBar);
		this.emptyView = (TextView) panelView.findViewById(ResIds.emptyText);
		this.panelLayout = (RelativeLayout) panelView.findViewById(ResIds.panelLayout);
		this.previousArrow = (ImageView) panelView.findViewById(ResIds.previousArrow);
		this.nextArrow = (ImageView) panelView.findViewById(ResIds.nextArrow);

	}

	/**
	 * Show the loading state. (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#release()
	 */
	@Override
	public void release() {
		// Shows the loading state. INVISIBLE keeps the list's space in the layout while the
		// progress bar shows.
		this.progressBar.setVisibility(View.VISIBLE);
		this.listLayout.setVisibility(View.INVISIBLE);
		this.emptyView.setVisibility(View.GONE);
	}

	/**
	 * DispatchKeyEvent (non-Javadoc)
	 * 
	 * @see android.view.View#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		// Only key-down events trigger moves. Key-up always passes straight to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP: {
				View view = this.findFocus();
				// A self-target is the sentinel set in `bindItem`/`refreshView`. The event is
				// consumed here, so focus search does not run.
				if (view != null && view.getNextFocusUpId() == view.getId()) {
					this.movePrevious();
					return true;
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				View view = this.findFocus();
				if (view != null && view.getNextFocusDownId() == view.getId()) {
					this.moveNext();
					return true;
				}
				break;
			}
			// The digit keys page forward and back, but the event is still passed to the
			// superclass afterward.
			case KeyEvent.KEYCODE_2:
				this.nextPage();
				break;
			case KeyEvent.KEYCODE_1:
				this.previousPage();
				break;
			default:
				break;
			}
		}

		/**
		 * Let the key event continue to dispatch
		 */
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Show panel (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#show()
	 */
	@Override
	public void show() {
		// The empty view is left as it is, so callers showing data must hide it themselves, as
		// `setDataList` does.
		this.progressBar.setVisibility(View.GONE);
		this.listLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Get data list (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#getDataList()
	 */
	@Override
	public ArrayList<ChannelItem> getDataList() {
		return this.dataList;
	}

	/**
	 * Get the last selected title (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#getLastSelectedTitle()
	 */
	@Override
	public String getLastSelectedTitle() {
		return this.lastSelectedTitle;
	}

	/**
	 * Get the lasted focused data index.
	 * (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#getLastedFocusDataIndex()
	 */
	@Override
	public int getLastedFocusDataIndex() {
		// Returns the absolute index into the data list, not the slot position.
		return this.currentDataIndex;
	}

	/**
	 * Get the view id of the lasted focused item.
	 * (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#getLastedFocusViewId()
	 */
	@Override
	public int getLastedFocusViewId() {
		// The result is the slot's id, which is the same for every item bound into that slot.
		int inPageIndex = this.indexInPage(this.currentDataIndex, PAGE_SIZE);
		if (inPageIndex < this.itemViews.size()) {
			View view = this.itemViews.get(inPageIndex);
			int viewId = view.getId();
			Log.trace("LineupNewComponent", "LineupNewComponent SamTrace getLastedFocusViewId = " + viewId + ", " + this);
			return viewId;
		}
		return -1;
	}

	/**
	 * getLeftFocusViewId (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#getLeftFocusViewId()
	 */
	public int getLeftFocusViewId() {
		return this.leftFocusViewId;
	}

	/**
	 * getRightFocusViewId (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#getRightFocusViewId()
	 */
	public int getRightFocusViewId() {
		return this.rightFocusViewId;
	}

	/**
	 * Get the title of the list. (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#getTitle()
	 */
	@Override
	public String getTitle() {
		// Returns the text last set, even when `setTitle` has since hidden the view.
		if (this.titleView != null && this.titleView.getText() != null) {
			return this.titleView.getText().toString();
		}
		return "";
	}

	/**
	 * Get the specified color index. (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#getTitleSpecifyColorIndex()
	 */
	@Override
	public int getTitleSpecifyColorIndex() {
		return this.specifiedColorIndex;
	}

	/**
	 * Get the View. (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#getView()
	 */
	@Override
	public View getView() {
		return this;
	}

	/**
	 * Focus the item at the current data index. (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#hide()
	 */
	@Override
	public void hide() {
		// Focuses the item at the current data index.
		focusDataIndex(currentDataIndex);
	}

	/**
	 * Highlight the current item.
	 * (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#highlightCurrentItem()
	 */
	@Override
	public void highlightCurrentItem() {
		// With a specified index of 9 on page 1, `specifyColorIdx` is 2, and slot 2 keeps its
		// color while the other slots are restyled.
		int inPageIndex = this.indexInPage(this.currentDataIndex, PAGE_SIZE);
		int specifyColorIdx = -1;

		if (this.pageIndex(this.specifiedColorIndex, PAGE_SIZE) == this.currentPageIndex) {
			specifyColorIdx = this.indexInPage(this.specifiedColorIndex, PAGE_SIZE);
		}
		for (int i = 0; i < this.itemViews.size(); i++) {
			View item;
			int backgroundResourceId;
			// Only the current slot gets the focused background and normal colors. The others get
			// the normal background and a gray title.
			if (i == inPageIndex) {
				item = (LineupSingleListItemView) this.itemViews.get(inPageIndex);
				backgroundResourceId = Drawable2.itemFocusedBackground;
			} else {
				item = (LineupSingleListItemView) this.itemViews.get(i);
				backgroundResourceId = Drawable2.itemNormalBackground;
			}
			item.setBackgroundResource(backgroundResourceId);

			if (specifyColorIdx == -1 || specifyColorIdx != i) {
				if (i == inPageIndex) {

					int titleColor = this.normalTitleColor;
					int subTitleColor = this.normalSubTitleColor;

					if (((LineupSingleListItemView) this.itemViews.get(i)).isReverseTitleAndSubtitle()) {
						titleColor = this.normalTitleColor;
						subTitleColor = titleColor;
					}

					((LineupSingleListItemView) this.itemViews.get(i)).setTitleColor(titleColor);
					((LineupSingleListItemView) this.itemViews.get(i)).setSubTitleColor(subTitleColor);

				} else {
					((LineupSingleListItemView) this.itemViews.get(i)).setTitleColor(UNSELECTED_TITLE_COLOR);
				}
			}
		}
	}

	/**
	 * Check if is visible
	 */
	@Override
	public boolean isVisible() {
		return (this.getVisibility() == View.VISIBLE);
	}

	/**
	 * Reset focus position.
	 * 
	 * @see app.panel.FocusablePanel#resetFocus()
	 */
	@Override
	public void resetFocus() {
		// The specified slot on the current page keeps its color. All other slots return to normal
		// background and colors.
		int specifyColorIdx = -1;

		if (this.pageIndex(this.specifiedColorIndex, PAGE_SIZE) == this.currentPageIndex) {
			specifyColorIdx = this.indexInPage(this.specifiedColorIndex, PAGE_SIZE);
		}

		for (int i = 0; i < this.itemViews.size(); i++) {
			LineupSingleListItemView item = (LineupSingleListItemView) this.itemViews.get(i);
			item.setBackgroundResource(Drawable2.itemNormalBackground);

			if (specifyColorIdx == -1 || specifyColorIdx != i) {
				item.setTitleColor(this.normalTitleColor);
				item.setSubTitleColor(this.normalSubTitleColor);
			}
		}
		// This rebinds only if the current index has moved to another page since the last bind.
		refreshView();
	}

	/**
	 * Check if the empty view is shown. (non-Javadoc)
	 */
	@Override
	public boolean isFocusInPanel() {
		// Returns true only when the empty-list message is showing.
		return this.emptyView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Set current focused data index.
	 */
	@Override
	public boolean focusDataIndex(int dataIndex) {
		// Unlike the index setter, out-of-range input is rejected, returning false with no state
		// change.
		if (this.dataList == null || dataIndex >= this.dataList.size() || dataIndex < 0) {
			return false;
		}
		if (dataIndex == -1) {
			return false;
		}
		setCurrentDataIndex(dataIndex);
		refreshView();
		setCurrentPageIndex(pageIndex(this.currentDataIndex, PAGE_SIZE));
		focusCurrentItem();
		return true;
	}

	/**
	 * Refresh component.
	 * (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#refresh()
	 */
	@Override
	public void refresh() {
		// After `setDataList` the specified index is -1, so this returns false and moves nothing
		// until `setFocusPosition` sets one.
		this.focusDataIndex(this.specifiedColorIndex);
	}

	/**
	 * Check if the specified view is contained.
	 */
	@Override
	public boolean containsView(View specified) {
		// Checks only the seven slot views, not the arrows, title or other children.
		for (View view : this.itemViews) {
			if (specified != null && specified.equals(view)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set the focus position.
	 */
	@Override
	public void setFocusPosition(int specTitleColor, int specifyColorIdx) {
		// Both values are stored even when no recoloring happens here, so later binds and
		// highlights still apply them.
		this.specifiedTitleColor = specTitleColor;
		this.specifiedColorIndex = specifyColorIdx;

		// If the specified item's page differs from the current one, it is moved off the current
		// page. Recoloring therefore runs only when the specified item is on the current page.
		// Example: index 3 (page 0) with current page 1 is skipped.
		int correctedSpecifyIdx = this.pageIndex(specifyColorIdx, PAGE_SIZE);

		// Any other page becomes `currentPageIndex + 1`, which can never equal the current page,
		// so the recoloring block is skipped.
		if (correctedSpecifyIdx != this.currentPageIndex) {
			correctedSpecifyIdx = this.currentPageIndex + 1;
		}
		if (correctedSpecifyIdx == this.currentPageIndex) {
			// Normal colors are restored on all slots first, so a previously specified slot loses
			// its color.
			for (int i = 0; i < this.itemViews.size(); i++) {
				LineupSingleListItemView item = (LineupSingleListItemView) this.itemViews.get(i);

				int titleColor = this.normalTitleColor;
				int subTitleColor = this.normalSubTitleColor;

				if (item.isReverseTitleAndSubtitle()) {
					titleColor = this.normalTitleColor;
					subTitleColor = titleColor;
				}

				item.setTitleColor(titleColor);
				item.setSubTitleColor(subTitleColor);
			}
			int inPageIndex = this.indexInPage(this.specifiedColorIndex, PAGE_SIZE);

			// Nothing is recolored unless both a specified index and a specified color are set.
			if (this.specifiedColorIndex != -1 && this.specifiedTitleColor != -1) {
				LineupSingleListItemView lineupSingleListItemView = (LineupSingleListItemView) this.itemViews.get(inPageIndex);
				boolean breakSwitch = false;
				// If the slot shows the highlight icon, its title is recolored. If the icon
				// resource equals the normal background, slot offsets -6 to 5 around it are
				// scanned and the first highlight-icon slot is recolored. Any other visible icon
				// recolors the slot itself.
				if (lineupSingleListItemView.getIconVisibility() == VISIBLE) {

					if (lineupSingleListItemView.getIconVisibility() == View.VISIBLE) {
						if (lineupSingleListItemView.getIconResourceId() == Drawable2.highlightIcon) {
							lineupSingleListItemView.setTitleColor(this.specifiedTitleColor);
							breakSwitch = true;
						} else if (lineupSingleListItemView.getIconResourceId() == Drawable2.itemNormalBackground) {
							for (int i = -PAGE_SIZE + 1; i < PAGE_SIZE - 1; i++) {
								if (this.highlightItemIfIcon(inPageIndex + i)) {
									break;
								}
							}
							breakSwitch = true;
						} else if (lineupSingleListItemView.getIconResourceId() == Drawable2.highlightIcon) {
							Log.e("LineupNewComponent", "lineupSingleListItemView else");
							int head = -2;
							int tail = PAGE_SIZE - 3;
							for (int i = head; i < tail; i++) {
								if (this.highlightItemIfIcon(inPageIndex + i)) {
									breakSwitch = true;
									break;
								}
							}
						} else {
							lineupSingleListItemView.setTitleColor(this.specifiedTitleColor);
							breakSwitch = true;
						}
					}

				}
				// Covers a slot with no visible icon, which is recolored directly.
				if (!breakSwitch) {
					lineupSingleListItemView.setTitleColor(this.specifiedTitleColor);
				}
			}
		}
	}

	/**
	 * Set data list.
	 */
	@Override
	public void setDataList(ArrayList<ChannelItem> dataList) {

		// Clears slot content and shows the loading state before deciding between the empty view
		// and bound data.
		this.resetItems();
		this.release();
		if (dataList == null || dataList.isEmpty()) {
			// A null list turns every navigation call into a no-op until new data arrives.
			this.dataList = null;
			this.show();
			this.emptyView.setVisibility(View.VISIBLE);
			this.previousArrow.setVisibility(View.INVISIBLE);
			this.nextArrow.setVisibility(View.INVISIBLE);
			return;
		}
		// Arrows show only when there is more than one page, e.g. 8 items or more.
		if (dataList.size() > PAGE_SIZE) {
			this.previousArrow.setVisibility(View.VISIBLE);
			this.nextArrow.setVisibility(View.VISIBLE);
		} else {
			this.previousArrow.setVisibility(View.INVISIBLE);
			this.nextArrow.setVisibility(View.INVISIBLE);
		}
		this.emptyView.setVisibility(View.GONE);

		// Copy the data list
		this.dataList = new ArrayList<ChannelItem>(dataList);
		// A specified color from an earlier list does not carry over.
		this.specifiedColorIndex = -1;
		this.specifiedTitleColor = -1;

		int i = 0;
		for (int size = this.dataList.size(); i < size; i++) {
			ChannelItem itemList = this.dataList.get(i);
			// Binding and the focus handler rely on `dataIndex` matching the item's position in
			// this list.
			itemList.dataIndex = i;
		}
		// Left and right start as self-targets. `bindItem` replaces them when host targets are
		// set.
		for (View view : this.itemViews) {
			LineupSingleListItemView item = (LineupSingleListItemView) view;
			item.setNextFocusLeftId(item.getId());
			item.setNextFocusRightId(item.getId());
			item.setOnFocusChangeListener(this.focusChangeHandler);
			item.setOnClickListener(this.clickHandler);
		}
		// Forces the next refreshView to rebind even when the new current index falls on the page
		// that was shown before.
		this.currentPageIndex = -1;
		// Always starts at the first item. The host can call `focusDataIndex` afterward to move
		// elsewhere.
		this.resetToFirstItem();
		this.refreshView();
		this.setCurrentPageIndex(pageIndex(this.currentDataIndex, PAGE_SIZE));
		this.show();
	}

	/**
	 * setLastSelectedTitle (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#setLastSelectedTitle(java.lang.String)
	 */
	@Override
	public void setLastSelectedTitle(String lastSelectedTitle) {
		this.lastSelectedTitle = lastSelectedTitle;
	}

	/**
	 * setLastedFocusDataIndexWithoutFocus (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#setLastedFocusDataIndexWithoutFocus(int)
	 */
	@Override
	public void setLastedFocusDataIndexWithoutFocus(int lastedFocusDataIndex) {
		// Same sequence as `focusDataIndex` but without requesting focus. Out-of-range values wrap
		// here instead of being rejected.
		this.setCurrentDataIndex(lastedFocusDataIndex);
		this.refreshView();
		this.setCurrentPageIndex(pageIndex(this.currentDataIndex, PAGE_SIZE));
	}

	/**
	 * setLeftFocusViewId(non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#setLeftFocusViewId(int)
	 */
	@Override
	public void setLeftFocusViewId(int leftFocusViewId) {
		this.leftFocusViewId = leftFocusViewId;

		// Applied at once to every slot, bound or not. `bindItem` applies the same rule when slots
		// are rebound.
		for (View view : this.itemViews) {
			LineupSingleListItemView item = (LineupSingleListItemView) view;
			int focusId = (this.leftFocusViewId == -1) ? item.getId() : this.leftFocusViewId;
			item.setNextFocusLeftId(focusId);
		}
	}

	/**
	 * setOnItemClickListener(non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#setOnItemClickListener(android.view.View.OnClickListener)
	 */
	@Override
	public void setOnItemClickListener(OnClickListener onItemClickListener) {
		this.itemClickListener = onItemClickListener;
	}

	/**
	 * setOnItemFocusChangeListener (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#setOnItemFocusChangeListener(android.view.View.
	 * OnFocusChangeListener)
	 */
	@Override
	public void setOnItemFocusChangeListener(OnFocusChangeListener onItemFocusChangeListener) {
		this.itemFocusListener = onItemFocusChangeListener;
	}

	/**
	 * setOnRefreshViewListener (non-Javadoc)
	 * 
	 * @see
	 * app.panel.FocusablePanel#setOnRefreshViewListener(app.panel.FocusablePanel.
	 * OnRefreshViewListener)
	 */
	@Override
	public void setOnRefreshViewListener(OnRefreshViewListener onRefreshViewListener) {
		this.refreshListener = onRefreshViewListener;
	}

	/**
	 * setPanelBackgroundResourceId (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#setPanelBackgroundResourceId(int)
	 */
	@Override
	public void setPanelBackgroundResourceId(int resId) {
		this.panelLayout.setBackgroundResource(resId);
	}

	/**
	 * setRightFocusViewId (non-Javadoc)
	 * 
	 * @see app.panel.FocusablePanel#setRightFocusViewId(int)
	 */
	@Override
	public void setRightFocusViewId(int rightFocusViewId) {
		this.rightFocusViewId = rightFocusViewId;

		for (View view : this.itemViews) {
			LineupSingleListItemView item = (LineupSingleListItemView) view;
			int focusId = (this.rightFocusViewId == -1) ? item.getId() : this.rightFocusViewId;
			item.setNextFocusRightId(focusId);
		}
	}

	/**
	 * Set title
	 */
	@Override
	public void setTitle(String title) {
		// A null or empty title hides the view but keeps its old text.
		if (title != null && !title.equalsIgnoreCase("")) {
			this.titleView.setVisibility(View.VISIBLE);
			this.titleView.setText(title);
		} else {
			this.titleView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Set visible
	 */
	@Override
	public void setVisible(boolean visible) {
		// A hidden panel is GONE, taking no layout space, and `isVisible` then reports false.
		this.setVisibility((visible) ? View.VISIBLE : View.GONE);
	}

	/**
	 * ToString
	 */
	@Override
	public String toString() {
		// Includes the title text and generated id, as used in the log line of
		// `getLastedFocusViewId`.
		return "LineupNewComponent (" + this.titleView.getText() + "),  id = " + this.getId();
	}
}
