/*
 * Shows a list of ChannelMenuData a fixed number of rows at a time, on a TV-style D-pad screen.
 * bindData builds one set of pageSize item views, each followed by a divider, and later page
 * changes rebind those same views instead of making new ones. The field dataIndex is the shared
 * cursor: key handling, the arrow clicks and the public focus setters all move it, then route
 * through setItemFocused, which clamps it, redraws the page with refreshPageView and moves real
 * focus with requestViewFocus. Selection, disabled indices and the highlighted index are kept as
 * data indices and turned into view columns only when a page is drawn.
 */
package com.normedex.lib.channel.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import menu.ChannelMenuData;
import app.res.ChannelListLayouts;
import app.res.Drawable2;
import app.res.ResIds;
import app.view.item.BaseItemView;
import app.view.item.ChannelItemView;
import app.view.item.ImageTextItemView;
import app.view.item.PlaylistItemView;
import app.view.item.ProgramItemView;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;

/**
 * 分頁ListView
 */
public class LineUpPageView extends BaseLineUpView {

    /**
     * Marker type accepted by setOnPageRefreshListener; it declares no callbacks.
     */
    public interface OnPageRefreshListener {
    }

    private static final String debugTag = "ChannelUI (LineUpView)";

    /**
     * Inflation context, reused by createItemView and createDividerView.
     */
    private Context context = null;
    private ImageView pageUpArrow = null;
    private ImageView pageDownArrow = null;
    private LinearLayout contentContainer = null;
    private LinearLayout menuContainer = null;
    /**
     * Item views for one page, indexed by column (0 to pageSize-1); filled by bindData and rebound
     * by refreshPageView.
     */
    private ArrayList itemViews = null;
    /**
     * Divider views, one per column in the same order as itemViews; null until bindData first
     * runs.
     */
    private ArrayList dividerViews = null;

    private TextView titleView = null;
    private ProgressBar loadingView = null;
    private TextView messageView = null;
    /**
     * Full data list; a page shows the slice from getPageStartId() to pageSize entries later.
     */
    private ArrayList dataList = null;
    /**
     * Data index of the focused entry, the cursor that paging and focus methods move; page and
     * column are derived from it.
     */
    private int dataIndex = 0; //index
    /**
     * Page last drawn by refreshPageView, compared with getPageId() to tell whether the views need
     * rebinding.
     */
    private int pageId = 0;
    private int pageSize = 8; //預設
    /**
     * Data index of the selected entry, or -1 for none.
     */
    private int selectedDataIndex = -1; //index
    /**
     * Disabled data indices, stored with the index as both key and value; only presence is
     * checked.
     */
    private SparseArray disabledItems = null;
    /**
     * Data index drawn in enabledItemColor by refreshPageView; -1 means none, and since -1 %
     * pageSize is -1 in Java it matches no column.
     */
    private int enabledItemIndex = -1;
    private int enabledItemColor = Color.WHITE;
    /**
     * When false, focus moves skip disabled entries; when true, disabled entries are drawn enabled
     * and take focus.
     */
    private boolean disableCanFocus = true;
    private OnFocusChangeListener itemFocusChangeListener = null;
    private OnClickListener itemClickListener = null;
    /**
     * Cleared while refreshPageView rebinds the views and set again afterwards, so focus events
     * raised during rebinding can be told apart.
     */
    private boolean focusEnabled = true;
    /**
     * Attached to each view from createItemView; passes every focus change on to the listener from
     * setOnItemFocusChangeListener, if one is set.
     */
    private final OnFocusChangeListener itemFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (focusEnabled) {
                    if (v != null && v.getTag() != null) {
                        v.getTag();
                    }
                }
            }
            if (itemFocusChangeListener != null) {
                itemFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };

    /**
     * Shared click handler for item views; forwards to the external item click listener when one
     * is set.
     */
    private final OnClickListener itemClickHandler = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    };

    /**
     * Arrow clicks reuse the same column-keeping page jumps as the PAGE and CHANNEL keys.
     */
    private final OnClickListener pageUpClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            retreatPage();
        }
    };
    private final OnClickListener pageDownClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            advancePage();
        }
    };

    /**
     * 創建分隔線
     *
     * @return
     */
    private ImageView createDividerView() {
        // The same divider drawable is used for every divider; resetViews later detaches it from
        // each view.
        ImageView view = new ImageView(context, null);
        view.setImageResource(Drawable2.divider);
        return view;
    }

    /**
     * 建立Item View
     *
     * @param menuData
     * @param itemType
     * @return
     */
    private BaseItemView createItemView(int itemType, ChannelMenuData menuData) {
        BaseItemView itemView;
        // Type 0 gives ImageTextItemView, 1 ChannelItemView, 2 PlaylistItemView, 3
        // ProgramItemView; any other value falls back to ChannelItemView.
        switch (itemType) {
            case 0: {
                itemView = new ImageTextItemView(context, null);
                break;
            }
            case 1: {
                itemView = new ChannelItemView(context, null);
                break;
            }
            case 2: {
                itemView = new PlaylistItemView(context, null);
                break;
            }
            case 3: {
                itemView = new ProgramItemView(context, null);
                break;
            }
            default: {
                itemView = new ChannelItemView(context, null);
                break;
            }
        }
        // Wiring the listeners here means every item view passes focus and clicks through this
        // class.
        itemView.setOnFocusChangeListener(itemFocusListener);
        itemView.setOnClickListener(itemClickHandler);
        return itemView;
    }

    /**
     * 下一頁
     */
    private void advancePage() {
        // Jumps one page while keeping the column: with pageSize 8 and dataIndex 3 the target is
        // 11; with 20 entries and dataIndex 15 the target 23 is clamped to 19.
        int tempDataIndex = dataIndex + pageSize;
        if (tempDataIndex >= dataList.size()) {
            tempDataIndex = dataList.size() - 1;
        }
        dataIndex = tempDataIndex;
        applyFocusIndex(false);
    }

    /**
     * 上一頁
     */
    private void retreatPage() {
        // Mirror of advancePage: dataIndex 11 goes to 3, and 5 goes to -3, which is clamped to 0.
        int tempDataIndex = dataIndex - pageSize;
        if (tempDataIndex < 0) {
            tempDataIndex = 0;
        }
        dataIndex = tempDataIndex;
        applyFocusIndex(true);
    }

    /**
     * 判斷focus是否有效
     *
     * @param retreat
     */
    private void applyFocusIndex(boolean retreat) {
        // The disabled check only matters when disabled entries may not take focus; the search
        // then runs backwards after a retreat and forwards otherwise, so the move keeps its
        // direction.
        Integer des = (Integer) disabledItems.get(dataIndex);
        if (!disableCanFocus) {
            if (retreat) {
                if (des != null) {
                    dataIndex = findPrevFocusableIndex(dataIndex);
                }
            } else {
                if (des != null) {
                    dataIndex = findNextFocusableIndex(dataIndex);
                }
            }
        }
        Log.e(debugTag, debugTag + " marlo check focus final (" + dataIndex + ")");
        // setItemFocused clamps the index, so a search that ran past either end still lands on the
        // first or last entry.
        setItemFocused(dataIndex);
    }

    /**
     * 重設View
     */
    private void resetViews() {
        // Detaches every item and divider so bindData can rebuild the page from scratch.
        menuContainer.removeAllViews();
        if (itemViews != null && !itemViews.isEmpty()) {
            for (Object item : itemViews) {
                BaseItemView view = (BaseItemView) item;
                if (view != null) {
                    // Each item view's release is called before the list is emptied, so nothing in
                    // itemViews outlives a rebind.
                    view.release();
                }
            }
            itemViews.clear();
        }
        if (dividerViews != null && !dividerViews.isEmpty()) {
            for (Object item : dividerViews) {
                ImageView view = (ImageView) item;
                if (view != null) {
                    Drawable drawable = view.getDrawable();
                    if (drawable != null) {
                        // Clearing the drawable callback before unsetting the image keeps the
                        // shared divider drawable from pointing back at a discarded view.
                        drawable.setCallback(null);
                    }
                    view.setImageDrawable(null);
                }
            }
            dividerViews.clear();
        }
        messageView.setVisibility(View.GONE);
        System.gc();
        // Resets cursor, page, selection and disabled set, then lets descendants take focus again
        // in case setIsBlockFocus(true) had blocked them.
        resetAllParams();
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * 在現在的頁面中的Column位置id
     *
     * @param position dataIndex
     * @return page中的ColumnIndex
     */
    private int getColumnIndex(int position) {
        // Column of a data index inside its page: with pageSize 8, index 13 is column 5 and index
        // 8 is column 0.
        return position % pageSize;
    }

    private void showMenuContainer() {
        // Only acts on the first show, which is also when the loading spinner is hidden.
        if (menuContainer.getVisibility() != View.VISIBLE) {
            menuContainer.setVisibility(View.VISIBLE);
            hideLoading();
        }
    }

    /**
     * 找下一個可focus的item
     *
     * @param index
     * @return 找到的dataIndex
     */
    private int findNextFocusableIndex(int index) {
        // With disableCanFocus true this is just index + 1; otherwise it steps over disabled runs,
        // e.g. from 3 with 4 and 5 disabled it returns 6. No upper bound is checked here, so
        // callers rely on setItemFocused clamping.
        int nextDataIndex = index + 1;
        Integer des = (Integer) disabledItems.get(nextDataIndex);
        if (disableCanFocus) {
            return nextDataIndex;
        }
        if (des == null) {
            return nextDataIndex;
        }
        return findNextFocusableIndex(nextDataIndex);
    }

    private void pageDown() {
        Log.e(debugTag, debugTag + " pageDown");
        // Nothing to do on the last entry.
        if (dataIndex == (dataList.size() - 1)) {
            return;
        }
        // Goes to the first entry of the next page, not the same column: with pageSize 8,
        // dataIndex 10 sits on the page starting at 8, so the target is 16.
        int tempDataIndex = getPageStartId() + pageSize;
        if (tempDataIndex >= dataList.size()) {
            tempDataIndex = dataList.size() - 1;
        }
        dataIndex = tempDataIndex;
        applyFocusIndex(false);
    }

    private void pageUp() {
        Log.e(debugTag, debugTag + " marlo pageUp() ");
        // Nothing to do on the first entry.
        if (dataIndex == 0) {
            return;
        }
        // One before the current page start is the last entry of the previous page: with pageSize
        // 8 and dataIndex 8 the target is 7.
        int tempDataIndex = getPageStartId() - 1;
        Log.e(debugTag, debugTag + " marlo pageUp()--> tempDataIndex : " + tempDataIndex + ", getPageStartId : " + getPageStartId());
        if (tempDataIndex < 0) {
            tempDataIndex = 0;
        }
        dataIndex = tempDataIndex;
        applyFocusIndex(true);
    }

    /**
     * 找上一個可focus的item
     *
     * @param index
     * @return 找到的dataIndex
     */
    private int findPrevFocusableIndex(int index) {
        // Backward twin of findNextFocusableIndex: from 6 with 4 and 5 disabled it returns 3; it
        // can return -1, which setItemFocused clamps to 0.
        int prevDataIndex = index - 1;
        Integer des = (Integer) disabledItems.get(prevDataIndex);
        if (disableCanFocus) {
            return prevDataIndex;
        }
        if (des == null) {
            return prevDataIndex;
        }
        return findPrevFocusableIndex(prevDataIndex);
    }

    /**
     * 為page填入資料
     *
     * @param forceRefresh
     */
    private void refreshPageView(boolean forceRefresh) {
        Log.debug(debugTag, debugTag + " marlo refreshPageView (" + forceRefresh + ")");
        // Page bounds come from the dataIndex field, so the cursor must already be moved before
        // this is called.
        int pageStartId = getPageStartId();
        int dataListSize = dataList.size();
        boolean forReal = forceRefresh;
        int newPageId = getPageId();
        // Skipping the rebind when the page has not changed saves work, but only for unforced
        // calls.
        if (pageId == newPageId && !forReal) {
            Log.e(debugTag, debugTag + " the same page not refresh ");
        } else {
            focusEnabled = false;
            pageId = newPageId;
            // Selection is drawn only when the selected entry lies on the page being shown; -1
            // matches no column.
            int selectedViewIndex = getSelectedItemPageId() == pageId ? getSelectedViewId() : -1;
            int enabledColumnIndex = getColumnIndex(enabledItemIndex);
            int dividerViewCtds = dividerViews.size();
            int itemViewSize = itemViews.size();
            for (int i = 0; i < itemViewSize; i++) {
                BaseItemView itemView = (BaseItemView) itemViews.get(i);
                itemView.setSelected(false);
                ImageView dividerView = null;
                if (i < dividerViewCtds) {
                    dividerView = (ImageView) dividerViews.get(i);
                }
                // This local dataIndex hides the field: it is the data position shown in column i,
                // e.g. 16 + 2 = 18 for column 2 of page 2 with pageSize 8.
                int dataIndex = pageStartId + i;
                if (dataIndex < dataListSize) {
                    ChannelMenuData menuData = (ChannelMenuData) dataList.get(dataIndex);
                    itemView.setTag(menuData);
                    itemView.setChannelMenuData(menuData);
                    // Clears any down-focus target left on the reused view.
                    itemView.setNextFocusDownId(View.NO_ID);
                    if (dividerView != null) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    if (itemView.getVisibility() != View.VISIBLE) {
                        itemView.setVisibility(View.VISIBLE);
                    }
                    if (selectedViewIndex == i) {
                        itemView.setSelected(true);
                    }
                    // A disabled entry is drawn enabled when disabled entries may take focus, and
                    // disabled otherwise; entries not in the set get their normal theme.
                    Integer des = (Integer) disabledItems.get(dataIndex);
                    if (des != null) {
                        if (disableCanFocus) {
                            itemView.enable();
                        } else {
                            itemView.disable();
                        }
                    } else {
                        itemView.applyTheme();
                    }
                    if (dataIndex == enabledItemIndex) {
                        if (enabledColumnIndex == i) {
                            // Color.WHITE is the int -1, so the default color and a caller passing
                            // white both come out yellow.
                            itemView.setTextColor(enabledItemColor != -1 ? enabledItemColor : Color.YELLOW);
                        } else {
                            itemView.setTextColor(Color.WHITE);
                        }
                    }
                } else {
                    // Columns past the end of the data (a short last page) are emptied and made
                    // INVISIBLE rather than GONE, so the list keeps its height.
                    itemView.clear();
                    itemView.setTag(null);
                    if (dividerView != null) {
                        dividerView.setVisibility(View.INVISIBLE);
                    }
                    itemView.setVisibility(View.INVISIBLE);
                }
            }
            focusEnabled = true;
        }

        // Runs for forced and skipped refreshes alike, so arrows follow pageId either way.
        showMenuContainer();
        updateArrowVisibility();
    }

    /**
     * 重新繪製當前Selected Item
     */
    private void refreshSelectedState() {
        // -1 means no selection, so every view is just cleared.
        if (selectedDataIndex == -1) {
            for (Object itemView : itemViews) {
                ((BaseItemView) itemView).setSelected(false);
            }
            return;
        }
        int selectedDataPageId = getSelectedItemPageId();
        for (Object itemView : itemViews) {
            ((BaseItemView) itemView).setSelected(false);
        }
        // The selected view is marked only if its page is the one on screen; its column is
        // getSelectedViewId().
        if (selectedDataPageId == pageId) {
            int viewId = getSelectedViewId();
            // An index error from a column beyond itemViews is printed and ignored, leaving no
            // view selected.
            try {
                ((BaseItemView) itemViews.get(viewId)).setSelected(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 請求當前View的Focus
     */
    private void requestViewFocus() {
        try {
            int viewIndex = getViewIndex();
            // Focus is cleared from this group first so that the column view's request for focus
            // takes effect.
            clearFocus();
            (((BaseItemView) itemViews.get(viewIndex))).requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetAllParams() {
        // Goes through setDataIndex so the reset shows up in the debug log like other cursor
        // moves.
        setDataIndex("resetAllParam", 0);
        pageId = 0;
        selectedDataIndex = -1;
        if (disabledItems != null) {
            disabledItems.clear();
        }
    }

    private void setDataIndex(String from, int index) {
        Log.debug(debugTag, debugTag + " " + from + ", setDataIndex : " + index);
        dataIndex = index;
    }

    private int getPageCount() {
        // Rounds up: 20 entries with pageSize 8 give 3 pages; an empty list gives 0.
        return (int) Math.ceil((double) dataList.size() / (double) pageSize);
    }

    /**
     * 取得當前page id
     *
     * @return
     */
    private int getPageId() {
        // Integer division: with pageSize 8, dataIndex 13 is on page 1.
        return dataIndex / pageSize;
    }

    /**
     * 取得dataIndex在當前page中的起始data index
     *
     * @return
     */
    private int getPageStartId() {
        if (dataIndex == 0) {
            return 0;
        } else {
            // The added and subtracted pageSize cancel, so this equals getPageId() * pageSize:
            // dataIndex 13 with pageSize 8 gives 8.
            return getPageId() * pageSize + pageSize - pageSize;
        }
    }

    private int getSelectedItemPageId() {
        // With nothing selected, -1 / pageSize is 0 in Java, so refreshPageView may report page 0;
        // the -1 view index it then receives keeps any view from being marked.
        return selectedDataIndex / pageSize;
    }

    /**
     * 取得selected的data所在的View id
     *
     * @return
     */
    private int getSelectedViewId() {
        // Column of the selected entry: with pageSize 8, selected index 19 is column 3; 0 gives
        // the same result as the general branch.
        if (selectedDataIndex == 0) {
            return 0;
        } else {
            return selectedDataIndex % pageSize;
        }
    }

    /**
     * 取得當前View的Id
     */
    private int getViewIndex() {
        if (dataIndex == 0) {
            return 0;
        }
        // Column of the cursor, used to pick the view to focus.
        return dataIndex % pageSize;
    }

    /**
     * 隱藏loading畫面
     */
    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    /**
     * 清除Selected Item
     */
    public void clearSelection() {
        selectedDataIndex = -1;
        refreshSelectedState();

    }

    /**
     * 將selected item設為當前Data Index
     */
    public void markCurrentAsSelected() {
        // Selects the entry under the cursor, so callers focus first and then mark.
        selectedDataIndex = dataIndex;
        Log.debug(debugTag, debugTag + " dataSelectedIndex : " + selectedDataIndex);
        refreshSelectedState();
    }

    /**
     * @param pageSize
     * @param itemsData
     */
    public void bindData(int pageSize, ArrayList itemsData) {
        // The old views and all cursor, selection and disabled state are dropped before the new
        // data is looked at.
        resetViews();
        // An empty or null list leaves the menu without views and shows the no-data message in
        // place of the spinner.
        if (itemsData == null || itemsData.isEmpty()) {
            loadingView.setVisibility(View.GONE);
            messageView.setText("無資料");
            messageView.setVisibility(View.VISIBLE);
            Log.warn(debugTag, debugTag + " marlo, lineup setData is empty ");
            return;
        }
        dividerViews = new ArrayList();
        itemViews = new ArrayList();
        dataList = itemsData;
        this.pageSize = pageSize;
        int dataSize = itemsData.size();
        if (dataList.size() > 0) {
            // Filled menu data lists are not supported
            ChannelMenuData firstMenuData = (ChannelMenuData) dataList.get(0);
            throw new NullPointerException();
        }
        // A leading divider, so the container holds divider, item, divider, item and so on, with
        // each item's divider after it.
        menuContainer.addView(createDividerView());
        for (int i = 0; i < pageSize; i++) {
            if (i < dataSize) {
                ChannelMenuData menuData = (ChannelMenuData) dataList.get(i);
                throw new NullPointerException();
            }
            // Type 1 builds ChannelItemView; the views stay hidden until refreshPageView binds
            // data to them.
            BaseItemView itemView = createItemView(1, null);
            itemView.setVisibility(View.INVISIBLE);
            ImageView dividerView = createDividerView();
            dividerView.setVisibility(View.INVISIBLE);
            itemViews.add(itemView);
            dividerViews.add(dividerView);
            menuContainer.addView(itemView);
            menuContainer.addView(dividerView);
        }
        showMenuContainer();
        updateArrowVisibility();
    }

    /**
     * Arrows follow the last drawn page: with 3 pages, page 0 shows only the down arrow, page 2
     * only the up arrow, page 1 both; with no pages both are hidden.
     */
    private void updateArrowVisibility() {
        int ctds = getPageCount();
        if (ctds < 1) {
            pageDownArrow.setVisibility(View.INVISIBLE);
            pageUpArrow.setVisibility(View.INVISIBLE);
        } else {
            if (pageId == 0) {
                pageDownArrow.setVisibility(View.VISIBLE);
                pageUpArrow.setVisibility(View.INVISIBLE);
            } else {
                if (pageId == ctds - 1) {
                    pageDownArrow.setVisibility(View.INVISIBLE);
                } else {
                    pageDownArrow.setVisibility(View.VISIBLE);
                }
                pageUpArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 以指定顏色highlight指定index的項目
     */
    public void highlightItem(int index, int highlightColor) {
        this.enabledItemColor = highlightColor;
        this.enabledItemIndex = index;
        // Forced so the color shows even when the page has not changed.
        refreshPageView(true);
    }

    /**
     * Class Constructor
     *
     * @param context
     * @param attrs
     */
    public LineUpPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so the lookups below find its children.
        View view = inflater.inflate(ChannelListLayouts.lineupPageView, this);
        this.context = context;
        this.pageUpArrow = (ImageView) view.findViewById(ResIds.pageUpArrow);
        this.pageDownArrow = (ImageView) view.findViewById(ResIds.pageDownArrow);
        this.contentContainer = (LinearLayout) view.findViewById(ResIds.contentContainer);
        this.menuContainer = (LinearLayout) view.findViewById(ResIds.menuContainer);
        this.titleView = (TextView) view.findViewById(ResIds.titleText);
        this.loadingView = (ProgressBar) view.findViewById(ResIds.loadingProgress);
        this.messageView = (TextView) view.findViewById(ResIds.messageText);
        this.itemViews = new ArrayList();
        if (this.pageUpArrow != null) {
            // The arrows react to clicks but never take D-pad focus, so keys keep moving between
            // items.
            this.pageUpArrow.setFocusable(false);
            this.pageUpArrow.setClickable(true);
            this.pageUpArrow.setOnClickListener(this.pageUpClickListener);
        }
        if (this.pageDownArrow != null) {
            this.pageDownArrow.setFocusable(false);
            this.pageDownArrow.setClickable(true);
            this.pageDownArrow.setOnClickListener(this.pageDownClickListener);
        }
        this.disabledItems = new SparseArray();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Only key-down events are handled below; key-up events pass through unchanged.
        if (action == KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP: {
                retreatPage();
                return true;
            }
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN: {
                advancePage();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                // In column 0, Up moves to the last entry of the previous page.
                if ((this.dataIndex % this.pageSize) == 0) {
                    pageUp();
                    return true;
                } else {
                    int theViewId = getViewIndex();
                    // Asks the framework for the view above; with none, the code moves to the
                    // previous focusable entry by data index.
                    View upView = ((BaseItemView) itemViews.get(theViewId)).focusSearch(View.FOCUS_UP);
                    Log.debug(debugTag, debugTag + " search KEYCODE_DPAD_UP : " + upView);
                    if (upView == null) {
                        int findTempDataIndex = this.findPrevFocusableIndex(this.dataIndex);
                        dataIndex = findTempDataIndex;
                        setItemFocused(findTempDataIndex);
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // Down on the last entry is consumed with no move.
                if (this.dataIndex == this.dataList.size() - 1) {
                    return true;
                } else {
                    int theViewId = getViewIndex();
                    View downView = (BaseItemView) itemViews.get(theViewId);
                    int position = getColumnIndex(this.dataIndex);
                    // In the last column, Down opens the next page instead of searching for a
                    // view.
                    if (position == (this.pageSize - 1)) {
                        pageDown();
                        return true;
                    }
                    downView = downView.focusSearch(View.FOCUS_DOWN);
                    Log.debug(debugTag, debugTag + " serach KEYCODE_DPAD_DOWN : " + downView);
                    if (downView == null) {
                        int findTempDataIndex = findNextFocusableIndex(dataIndex);
                        dataIndex = findTempDataIndex;
                        setItemFocused(findTempDataIndex);
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            }
            // The center key is consumed even when no click listener is set; the listener gets the
            // currently focused view, which may be null.
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                View focusedView = findFocus();
                if (itemClickListener != null) {
                    itemClickListener.onClick(focusedView);
                }
                return true;
            }
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 取得資料Index
     *
     * @return
     */
    @Override
    public int getLastedDataIndex() {
        return this.dataIndex;
    }

    @Override
    public View getLastedFocusView() {
        int index = getViewIndex();
        Log.e(debugTag, debugTag + " getLastedFocusView()  lastedViewIndex: " + index);
        // null when the cursor's column is beyond the built views, e.g. before any data is bound.
        return index < itemViews.size() ? (View) this.itemViews.get(index) : null;
    }

    @Override
    public int getLastedFocusViewId() {
        View view = getLastedFocusView();
        if (view != null) {
            return view.getId();
        }
        Log.warn(debugTag, debugTag + " getLastedFocusViewId()  v: " + view + " return NO_ID : " + View.NO_ID);
        return View.NO_ID;
    }

    /**
     * 設定背景
     */
    @Override
    public void setBackgroundDrawable(android.graphics.drawable.Drawable drawable) {
        // The background goes on the inner content container, not this view.
        contentContainer.setBackground(drawable);
    }

    /**
     * Set BG Resource id
     *
     * @param resId
     */
    @Override
    public void setBackgroundResource(int resId) {
        contentContainer.setBackgroundResource(resId);
    }

    /**
     * 為Lineup View填入資料
     */
    @Override
    public void setData(ArrayList<ChannelMenuData> itemsData) {
        // Reuses the current pageSize, 8 unless bindData was called with another value.
        bindData(pageSize, itemsData);
    }

    /**
     * 設定是否可focus
     */
    @Override
    public void setDisableCanFocus(boolean isFocus) {
        this.disableCanFocus = isFocus;
    }

    /**
     * 設定是否阻擋focus
     *
     * @param isBlock
     */
    @Override
    public void setIsBlockFocus(boolean isBlock) {
        // Blocking stops descendants from taking focus; resetViews turns this back off.
        setDescendantFocusability(isBlock ? ViewGroup.FOCUS_BLOCK_DESCENDANTS
                : ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * 設定enable
     *
     * @param index
     */
    @Override
    public void setItemEnabled(int index) {
        // Highlights with a fixed color; refreshPageView falls back to yellow only for -1.
        highlightItem(index, Color.parseColor("#d99318"));
    }

    /**
     * 設定當前選中的Item
     */
    @Override
    public void setItemFocused(int dataIndex) {
        // Clamping makes out-of-range indices safe: with 20 entries, 25 becomes 19 and -3 becomes
        // 0.
        if (dataIndex >= dataList.size()) {
            dataIndex = dataList.size() - 1;
        }
        if (dataIndex < 0) {
            dataIndex = 0;
        }
        setDataIndex("setItemFocused", dataIndex);
        // Forced refresh, then focus request: the views must be rebound to the new page before the
        // column view is focused.
        refreshPageView(true);
        requestViewFocus();
    }

    /**
     * 選中指定Item並focus住
     *
     * @param selectedIndex
     */
    @Override
    public void setItemFocusedWithSelected(int selectedIndex) {
        // Only focuses the entry; selectedDataIndex is not changed here.
        setItemFocused(selectedIndex);
    }

    /**
     * 設定Selected Item
     */
    @Override
    public void setItemSelected(int dataIndex) {
        // Out-of-range indices become -1, which clears the selection.
        if (dataIndex < 0 || dataIndex >= dataList.size()) {
            dataIndex = -1;
        }
        selectedDataIndex = dataIndex;
        refreshSelectedState();
    }

    @Override
    public void setItemsDisable(ArrayList<Integer> disableArr) {
        // The new list replaces the previous disabled set; it does not add to it.
        disabledItems.clear();
        for (Integer disableIndex : disableArr) {
            disabledItems.put(disableIndex, disableIndex);
        }
        refreshPageView(true);
    }

    @Override
    public void setItemsEnable(ArrayList<Integer> enableArr) {
        // Removes the given indices from the disabled set; indices not in the set are ignored.
        for (Integer enableIndex : enableArr) {
            disabledItems.remove(enableIndex);
        }
        refreshPageView(true);
    }

    /**
     * 設定Menu的最小高度
     *
     * @param height
     */
    @Override
    public void setMenuContainerMinHeight(int height) {
        menuContainer.setMinimumHeight(height);
    }

    /**
     * 顯示警訊
     *
     * @param message
     */
    public void setMessage(String message) {
        // Replaces the spinner with the given text.
        loadingView.setVisibility(GONE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * 下面的元件focus到
     *
     * @param nextFocusDownId
     */
    @Override
    public void setNextFocusDownId(int nextFocusDownId) {
        super.setNextFocusDownId(nextFocusDownId);
    }

    /**
     * 左邊的元件focus到
     *
     * @param leftFocusId
     */
    @Override
    public void setNextFocusLeftId(int leftFocusId) {
        // Only the views built at the time of the call get this id; bindData replaces the list
        // with new views.
        for (Object itemView : itemViews) {
            ((BaseItemView) itemView).setNextFocusLeftId(leftFocusId);
        }
        super.setNextFocusLeftId(leftFocusId);
    }

    /**
     * 右邊的元件focus到
     *
     * @param rightFocusId
     */
    @Override
    public void setNextFocusRightId(int rightFocusId) {
        // Same as left: only the views present now get the id.
        for (Object itemView : itemViews) {
            ((BaseItemView) itemView).setNextFocusRightId(rightFocusId);
        }
        super.setNextFocusRightId(rightFocusId);
    }

    /**
     * 上面的元件focus到
     *
     * @param upFocusId
     */
    @Override
    public void setNextFocusUpId(int upFocusId) {
        super.setNextFocusUpId(upFocusId);
    }

    @Override
    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public void setOnItemFocusChangeListener(OnFocusChangeListener listener) {
        this.itemFocusChangeListener = listener;
    }

    @Override
    public void setOnPageRefreshListener(OnPageRefreshListener listener) {
    }

    /**
     * 設定Title
     *
     * @param title
     */
    @Override
    public void setTitle(String title) {
        // A null or empty title clears the text and hides the view with INVISIBLE, so its space
        // stays in the layout.
        if (title != null && !title.equals("")) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            return;
        }
        titleView.setText("");
        titleView.setVisibility(View.INVISIBLE);
    }
}
