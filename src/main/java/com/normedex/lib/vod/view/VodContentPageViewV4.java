/*
 * Shows a paged grid of content cards built from a list of ExtendedItem, with a header area and a
 * page indicator, and moves card focus and pages in response to remote-control keys. The
 * constructor reads a page style attribute, inflates one of two layouts and collects a fixed set
 * of card views, one per page slot, which every page then reuses. setData, focusDataIndex and page
 * moves pick the page that holds focusedIndex and call bindCards, which fills each card from its
 * item, hides slots past the end of the data and wires next-focus ids. Cards report focus changes,
 * which update focusedView and focusedIndex, while dispatchKeyEvent turns page keys, edge arrows
 * and back into page moves or a hand-off to a left neighbour through its callback. The keysLocked
 * flag is set only while bindCards runs; during that time key events are swallowed and focus
 * callbacks do not rewrite focusedIndex.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.normedex.lib.utils.Log;
import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.StyleableAttrs;
import com.normedex.lib.view.ResourceIds;

import java.util.ArrayList;
import java.util.Iterator;

import ui.item.ExtendedItem;

import listener.ActorItemFocusListener;

/**
 * 內容頁的 ContentCard
 */
public class VodContentPageViewV4 extends FrameLayout {

    private Context context = null;
    private View contentView = null;
    private PageIndicator pageIndicator = null;
    /**
     * Card views found in the inflated layout, indexed by page slot; bindCards refills these same
     * cards for every page.
     */
    private ArrayList<VodContentCardV4> cardViews = null;
    /**
     * Outer listeners set by the owner. The private listeners below forward each card event to
     * them, and only when they are non-null.
     */
    private OnFocusChangeListener itemFocusChangeListener = null;
    private OnClickListener itemClickListener = null;
    private OnLongClickListener itemLongClickListener = null;
    private OnTouchListener itemTouchListener = null;

    /**
     * Card that last gained focus, or null after it lost focus; getFocusedView rebuilds it from
     * focusedIndex when it is null.
     */
    private View focusedView = null;

    /**
     * The list passed to setData, held by reference; setData writes each item's type and clearData
     * empties this same list.
     */
    private ArrayList<ExtendedItem> dataList = null;

    private int pageSize = 8; // 頁大小 = columns * rows
    private int columns = 4; // PAGE_STYLE_PORT: 4 columns + 2 rows; PAGE_STYLE_LAND: 3 columns + 3 rows
    /**
     * Copies of columns and pageSize taken once the page style is chosen; bindCards and
     * focusDataIndex use basePageSize to bound slot numbers.
     */
    private int baseColumns = 4;
    private int basePageSize = 8;

    /**
     * Index into the whole data list, not into the page; checkFocus clamps it to 0..dataCount-1.
     */
    private int focusedIndex = 0;
    private int dataCount = 0;

    private int currentPage = 0; // 目前頁
    private int pageCount = 0; // 總頁數
    private boolean keysLocked = false;

    private TextView introductionView = null;

    private TextView secondaryRemarkView = null;
    private ImageView sdHdIconView = null;
    private ImageView rateIconView = null;
    private TextView rateTextView = null;
    /**
     * View outside the grid that receives focus on left or back keys; it is set together with
     * leftCallback by setLeftFocus and cleared by setData and resetFocus.
     */
    private View leftNeighborView = null;
    private ActorItemFocusListener leftCallback = null;

    public VodContentPageViewV4(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // attrs
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.vodContentPageView);
        // getIndex returns only the attributes actually set, so pageStyle keeps its default of 1
        // when the attribute is absent.
        int attrCount = ta.getIndexCount();
        int pageStyle = 1;
        for (int i = 0; i < attrCount; i++) {
            int attr = ta.getIndex(i);
            if (attr == StyleableAttrs.vodContentPageViewPageStyle) {
                pageStyle = ta.getInt(attr, 1);
            }
        }
        ta.recycle();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 2 gives a 3 by 3 grid, and style 1 or any other value gives 4 by 2; the chosen
        // layout must hold as many cards as pageSize.
        switch (pageStyle) {
            case 1:
                contentView = inflater.inflate(LayoutIds.vodContentPagePort, this);
                columns = 4;
                pageSize = 8; // 4 columns + 2 rows
                Log.c("VodContentPageView", " PAGE_STYLE_PORT");
                break;
            case 2:
                contentView = inflater.inflate(LayoutIds.vodContentPageLand, this);
                columns = 3;
                pageSize = 9; // 3 columns + 3 rows
                Log.c("VodContentPageView", " PAGE_STYLE_LAND");
                break;
            default:
                contentView = inflater.inflate(LayoutIds.vodContentPagePort, this);
                columns = 4;
                pageSize = 8; // 4 columns + 2 rows
                break;
        }

        baseColumns = columns;
        basePageSize = pageSize;

        // The indicator's arrow clicks turn pages the same way the page keys do.
        pageIndicator = (PageIndicator) contentView.findViewById(ResourceIds.pageIndicator);
        pageIndicator.setArrowUpClickListener(arrowUpListener);
        pageIndicator.setArrowDownClickListener(arrowDownListener);

        introductionView = (TextView) contentView.findViewById(ResourceIds.headerIntroduction);

        secondaryRemarkView = (TextView) contentView.findViewById(ResourceIds.headerSecondaryRemark);
        rateTextView = (TextView) contentView.findViewById(ResourceIds.headerRateText);
        sdHdIconView = (ImageView) contentView.findViewById(ResourceIds.headerSdHdIcon);
        rateIconView = (ImageView) contentView.findViewById(ResourceIds.headerRateIcon);

        cardViews = new ArrayList<VodContentCardV4>();
        // Cards are looked up by id names built from the slot number, vod_content_card_0 up to
        // pageSize-1, so the layout must define each of these ids.
        for (int i = 0; i < pageSize; i++) {
            String packageName = context.getPackageName();
            String idStr = "vod_content_card_" + i;
            int id = getResources().getIdentifier(idStr, "id", packageName);

            VodContentCardV4 card = (VodContentCardV4) contentView.findViewById(id);
            // position is the slot within the page; isInFirstRow, isInLastRow and canMoveDown read
            // it.
            card.position = i;
            card.setOnItemClickListener(clickListener);
            card.setOnItemFocusChangeListener(focusChangeListener);
            card.setOnItemTouchListener(touchListener);
            card.setOnLongClickListener(longClickListener);

            // Cards stay hidden until bindCards fills them.
            card.setVisibility(View.GONE);

            cardViews.add(card);
        }
        clearFocus();
    }

    public static int ceilDivide(int dividend, int divisor) {
        // Rounds the quotient up, e.g. 17 items with page size 8 give ceil(2.125) = 3 pages.
        return (int) Math.ceil((float) dividend / (float) divisor);
    }

    /**
     * 取得 0-based 頁面索引
     * 
     * @param index
     *        0-based 總索引
     * @param pageSize
     *        頁大小
     * @return 頁面索引
     */
    public static int pageOf(int index, int pageSize) {
        // Integer division, e.g. index 13 with page size 8 is page 1.
        return index / pageSize;
    }

    /**
     * 取得頁首索引
     * 
     * @param pageIndex
     *        頁面索引
     * @param pageSize
     *        頁大小
     * @return 頁首索引
     */
    public static int pageStartIndex(int pageIndex, int pageSize) {
        // E.g. page 2 with page size 9 starts at index 18.
        return pageIndex * pageSize;
    }

    /**
     * 取得頁內索引
     * 
     * @param index
     *        0-based 總索引
     * @param pageSize
     *        頁大小
     * @return 頁內索引
     */
    public static int indexInPage(int index, int pageSize) {
        // E.g. index 13 with page size 8 is slot 5.
        return index % pageSize;
    }

    public void clearHeader() {
        secondaryRemarkView.setText("");
        introductionView.setText("");
        rateTextView.setText("");

        // Resource id 0 makes the image view show nothing.
        sdHdIconView.setImageResource(0);
        rateIconView.setImageResource(0);
    }

    public void clearData() {
        // Resets the indicator, header and every card, but leaves focusedIndex and currentPage as
        // they were.
        pageIndicator.reset();
        clearHeader();
        Iterator<VodContentCardV4> itr = cardViews.iterator();
        while (itr.hasNext()) {
            VodContentCardV4 card = itr.next();
            card.reset();
            card.setVisibility(View.GONE);
        }
        if (dataList != null) {
            // This empties the same list object that was passed to setData. dataCount and pageCount
            // are reset to match.
            dataList.clear();
            dataCount = 0;
            pageCount = 0;
        }
    }

    public ArrayList<ExtendedItem> getDataList() {
        return dataList;
    }

    public int getFocusedIndex() {
        return focusedIndex;
    }

    public View getFocusedView() {
        // With no focused card, falls back to the card at focusedIndex modulo the card count and
        // caches it, e.g. index 10 with eight cards gives card 2.
        if (focusedView == null) {
            focusedView = cardViews.get(focusedIndex % cardViews.size());
        }
        return focusedView;
    }

    public String getHeaderIntroduction() {
        CharSequence text = introductionView.getText();
        // Returns an empty string rather than null when the view has no text.
        if (text == null) {
            return "";
        }
        return text.toString();
    }

    public void setHeaderDueDate(String dueDateLabel) {
    }

    public void setHeaderIntroduction(String introduction) {
        // The string concatenation turns a null argument into the text "null".
        introductionView.setText("" + introduction);
    }

    public void setHeaderRateIcon(int imageResId) {
        rateIconView.setImageResource(0);
    }

    public void setHeaderRateText(String rateText) {
        rateTextView.setText("");
    }

    public void setHeaderSdHdIcon(int imageResId) {
        sdHdIconView.setImageResource(imageResId);
    }

    public void setHeaderSecondaryRemark(String secondaryRemark) {
        secondaryRemarkView.setText(secondaryRemark);
    }

    public void setOnItemClickListener(OnClickListener listener) {
        // Only stored here; the forwarding listeners read these fields when each event arrives, so
        // a listener can be set or replaced after cards are bound.
        this.itemClickListener = listener;
    }

    public void setOnItemFocusChangeListener(OnFocusChangeListener listener) {
        this.itemFocusChangeListener = listener;
    }

    public void setOnItemLongClickListener(OnLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnItemTouchListener(OnTouchListener listener) {
        this.itemTouchListener = listener;
    }

    public void setData(ArrayList<ExtendedItem> data) {
        // A null or empty list returns at once, leaving the current data and cards as they were.
        if (data == null || data.isEmpty()) {
            return;
        }

        pageIndicator.reset();
        // Focus goes back to the first item and any left neighbour is dropped, so setLeftFocus
        // must be called again after each setData.
        this.leftNeighborView = null;
        this.leftCallback = null;
        this.focusedIndex = 0;
        this.currentPage = 0;

        this.dataList = data;
        this.dataCount = dataList.size();
        for (int i = 0; i < dataCount; i++) {
            // Each item's type is overwritten with its list index; the focus listener reads it
            // back to set focusedIndex.
            this.dataList.get(i).type = i;
        }

        this.pageCount = ceilDivide(dataCount, pageSize);

        checkFocus();

        this.currentPage = pageOf(focusedIndex, pageSize);
        this.pageIndicator.setup(pageSize, dataCount, 0);

        updateIndicator();
        // The view holding focus inside this layout is found before rebinding and asked for focus
        // again afterwards, so focus is re-requested once the new data is bound.
        View focus = findFocus();
        int startIndex = pageStartIndex(currentPage, pageSize);
        bindCards(startIndex, startIndex + pageSize);

        if (focus != null) {
            focus.clearFocus();
            focus.requestFocus();
        }
    }

    public void focusDataIndex(int focus) {
        // Out-of-range values are clamped by checkFocus, e.g. 20 with 12 items becomes 11, which
        // is page 1, slot 3 for page size 8.
        setFocusedIndex("searchDataIndex(" + focus + ")", focus);
        checkFocus();
        this.currentPage = pageOf(focusedIndex, pageSize);
        this.pageIndicator.setup(pageSize, dataCount, 0);

        updateIndicator();
        int startIndex = pageStartIndex(currentPage, pageSize);
        bindCards(startIndex, startIndex + pageSize);

        try {
            // The slot is focusedIndex modulo basePageSize; any exception is printed and execution
            // goes on.
            View focused = cardViews.get(focusedIndex % basePageSize);
            focused.requestFocus();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLeftFocus(View leftView, ActorItemFocusListener callback) {
        // A null view or callback is ignored, and the previous pair is kept.
        if (leftView == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        this.leftNeighborView = leftView;
        this.leftCallback = callback;
    }

    /**
     * 重置焦點
     */
    public void resetFocus() {
        // Does not move real focus or change focusedIndex; it only points focusedView at the first
        // card and drops the left neighbour.
        focusedView = cardViews.get(0);
        leftNeighborView = null;
        leftCallback = null;
    }

    // --------------------------------------------------------
    // PRIVATE
    // --------------------------------------------------------
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (itemTouchListener != null) {
                itemTouchListener.onTouch(v, event);
            }
            // The outer listener's result is discarded and false is returned, so the card's own
            // touch handling still runs.
            return false;
        }
    };

    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // While keys are locked, focusedView and focusedIndex keep their values; on focus
                // loss focusedView is cleared whether or not keys are locked.
                if (!keysLocked) {
                    focusedView = v;
                    if (focusedView != null)
                        focusedView.bringToFront();

                    Iterator<VodContentCardV4> itr = cardViews.iterator();
                    while (itr.hasNext()) {
                        VodContentCardV4 card = itr.next();
                        if (card.equals(focusedView)) {
                            // The tag is set by setCardObject during bindCards, and its type holds
                            // the item's data index.
                            Object obj = card.getTag();
                            ExtendedItem item = null;
                            if (obj instanceof ExtendedItem) {
                                item = (ExtendedItem) obj;
                                if (!keysLocked) {
                                    setFocusedIndex("onFocusListener VodContentCardObject:" + item, item.type);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            else {
                focusedView = null;
            }

            // The outer listener hears of every change, including those that happen while keys are
            // locked.
            if (itemFocusChangeListener != null) {
                itemFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    };

    private OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                // The outer listener decides whether the long click is consumed; with none set it
                // is not.
                return itemLongClickListener.onLongClick(v);
            }
            return false;
        }
    };

    private void lockKeys() {
        keysLocked = true;
    }

    private void unlockKeys() {
        keysLocked = false;
    }

    /**
     * 檢查焦點索引是否超出資料範圍
     */
    private void checkFocus() {
        // The labelled block lets the null check skip both clamps; when dataCount is 0 the upper
        // clamp sets -1, and the lower clamp then raises it to 0.
        psLoop: {

            if (dataList == null)
                break psLoop;

            if (focusedIndex > dataCount - 1) {
                setFocusedIndex("checkIndex()", dataCount - 1);
            }

            if (focusedIndex < 0) {
                setFocusedIndex("checkIndex()", 0);
            }

        }

    }

    /**
     * 換頁
     */
    private View.OnClickListener arrowUpListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            previousPage();
        }
    };

    /**
     * 換頁
     */
    private View.OnClickListener arrowDownListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            nextPage();
        }
    };

    private void setFocusedIndex(String caller, int index) {
        // setData and moveFocusRight assign focusedIndex directly; every other change to it goes
        // through here.
        focusedIndex = index;
    }

    private void setCardObject(VodContentCardV4 card, Object data) {
        // The card is made visible even when data is null; only non-null data replaces its tag.
        card.setVisibility(View.VISIBLE);
        if (data == null) {
            return;
        }
        card.setTag(data);

    }

    private void updateIndicator() {
        // Passes focusedIndex, a whole-list index, not a slot number.
        pageIndicator.updatePageFromIndex(focusedIndex);
    }

    /**
     * 建立卡片
     * 空卡不显示
     *
     * @param startIndex
     *        0-based 总索引
     * @param endIndex
     *        0-based 总索引
     */
    private void bindCards(int startIndex, int endIndex) {
        // Locks for the whole rebind, so focus events raised while cards change visibility and
        // focusability do not rewrite focusedIndex, and key events are swallowed in the meantime.
        lockKeys();

        // The card that held the last item on a previous page had its right focus pinned to
        // itself; this pin is cleared first, because the new page may place a different item in
        // that card.
        if (lastSelectedCard != null) {
            lastSelectedCard.setNextFocusRightId(View.NO_ID);
        }

        // i walks data indices from startIndex, and j is the card slot counted from 0. Slots past
        // the card count are skipped.
        for (int i = startIndex, j = 0; i < endIndex; i++, j++) {
            // 超出卡片數量的格子略過
            if (j >= basePageSize) {
                continue;
            }

            VodContentCardV4 card = cardViews.get(j);

            // The first slot's left focus points to itself, so default focus search keeps it in
            // place; dispatchKeyEvent's left handling decides where focus goes instead.
            if (j - 1 < 0) {
                card.setNextFocusLeftId(card.getId());
            }
            // j+1 equals the length of the range only at the last slot, which is the last card for
            // the usual range of pageSize.
            if (j + 1 == endIndex - startIndex) {
                card.setNextFocusRightId(card.getId());
            }

            // Every top-row slot gets its up focus set to the first card, e.g. slots 0 to 3 with
            // four columns.
            if (j - columns < 0) {
                try {
                    View v = cardViews.get(0);
                    if (v != null) {
                        card.setNextFocusUpId(v.getId());
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Each slot except the last points right to the next slot, so the end of one row leads
            // onto the next, e.g. slot 3 to slot 4 in a four-column grid.
            if (j + 1 < endIndex - startIndex) {
                try {
                    card.setNextFocusRightId(cardViews.get(j + 1).getId());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Slots that hold data are filled; slots past dataCount on the last page are reset,
            // hidden and made unfocusable.
            if (i < dataCount) {
                ExtendedItem item = dataList.get(i);
                String title = item.title;

                // A position of -1 means the image comes from the icon drawable when it is set, or
                // else from the URL in description; any other value is used as a drawable resource
                // id.
                if (item.position == -1) {
                    if (item.icon == null) {
                        card.setContentImageUrl(item.description);
                    }
                    else {
                        card.setContentImageDrawable(item.icon);
                    }
                }
                else {
                    card.setContentImageResource(item.position);
                }

                // The same rule applies to the promote icon: a rank of -1 means the background
                // drawable or else the URL in text, and any other value is a resource id.
                if (item.rank == -1) {
                    if (item.background == null) {
                        card.setPromoteIconUrl(item.text);
                    }
                    else {
                        card.setPromoteIconDrawable(item.background);
                    }
                }
                else {
                    card.setPromoteIconResource(item.rank);
                }

                // payment icon
                card.setPosterBannerToShowPaymentIcon(item.children);

                // show play time text if present, otherwise rating
                if (item.hint != null && !item.hint.equals("")) {
                    card.setPlayTime(item.hint);
                }
                else {
                    card.setRating(item.scale);
                }
                card.setSubDesc(item.subtitle);
                // The concatenation keeps a null title from being passed as null.
                card.setDescription("" + title);
                card.setVisibility(View.VISIBLE);
                // Stores the item as the tag that the focus listener reads back.
                setCardObject(card, item);

                card.setFocusable(true);
                card.setFocusableInTouchMode(true);

                // The card with the last data item points right to itself, and it is remembered so
                // the next bind can undo the pin.
                if (i == dataCount - 1) {
                    card.setNextFocusRightId(card.getId());
                    lastSelectedCard = card;
                }
            }
            else {
                card.setFocusable(false);
                card.setFocusableInTouchMode(false);
                card.reset();
                card.setVisibility(View.GONE);
            }
        }

        updateIndicator();
        unlockKeys();
    }

    private void nextPage() {
        // Jumps one page while keeping the slot, e.g. index 3 with page size 8 goes to 11, and
        // past the end checkFocus clamps to the last item. The outer listener is then told
        // directly, which also covers the case where the same card keeps focus and no change event
        // fires.
        moveFocusTo(focusedIndex + pageSize);
        if (focusedView != null && itemFocusChangeListener != null) {
            itemFocusChangeListener.onFocusChange(focusedView, true);
        }
    }

    private void previousPage() {
        // Moving before index 0 clamps to 0, e.g. index 5 on page 0 goes to -3 and then to 0.
        moveFocusTo(focusedIndex - pageSize);
        if (focusedView != null && itemFocusChangeListener != null) {
            itemFocusChangeListener.onFocusChange(focusedView, true);
        }
    }

    /**
     * Move focus to the index.
     *
     * @param newIndex
     */
    private void moveFocusTo(int newIndex) {
        // Cards are rebound only when the clamped index lands on another page; within a page only
        // focus moves, e.g. 9 to 10 with page size 8 stays on page 1.
        int oldPage = pageOf(focusedIndex, pageSize);

        setFocusedIndex("checkFocus() foc = " + newIndex, newIndex);
        checkFocus();

        int newPage = pageOf(focusedIndex, pageSize);
        currentPage = newPage;

        if (oldPage != newPage) {
            int startIndex = pageStartIndex(newPage, pageSize);
            bindCards(startIndex, startIndex + pageSize);
        }

        int indexInPage = indexInPage(focusedIndex, pageSize);
        // The card is chosen by slot, which is the index within the page.
        this.focusedView = cardViews.get(indexInPage);
        if (focusedView != null) {
            focusedView.requestFocus();
        }

    }

    private void moveFocusLeft() {
        // Index 0 stays where it is; otherwise the previous item is chosen, which may lie on the
        // previous page and trigger a rebind.
        if (focusedIndex <= 0) {
            setFocusedIndex("checkLeft() foc_id = 0", 0);
            return;
        }

        moveFocusTo(focusedIndex - 1);

    }

    private void moveFocusRight() {
        // The last item stays where it is; otherwise the next item is chosen, which may lie on the
        // next page.
        if (focusedIndex >= dataCount - 1) {
            focusedIndex = dataCount - 1;
            return;
        }

        moveFocusTo(focusedIndex + 1);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Every key event is consumed while bindCards runs.
        if (keysLocked) {
            return true;
        }

        // Only ACTION_DOWN is handled here; every other action passes straight to super.
        if (action == KeyEvent.ACTION_DOWN) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_PAGE_UP:
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    if (focusedView != null && focusedView instanceof VodContentCardV4) {
                        if (focusedView.isFocused()) {
                            previousPage();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    if (focusedView != null && focusedView instanceof VodContentCardV4) {
                        if (focusedView.isFocused()) {
                            nextPage();
                        }
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if (focusedView != null && focusedView instanceof VodContentCardV4) {
                        if (focusedView.isFocused()) {
                            nextPage();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    // Back goes to the left neighbour only when one was set; otherwise the event
                    // passes to super.
                    if (focusedView != null && focusedView instanceof VodContentCardV4) {
                        if (focusedView.isFocused()) {
                            if (leftCallback != null && leftNeighborView != null) {
                                clearHeader();
                                leftCallback.onFocusLost(leftNeighborView);
                                return true;
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (focusedView != null && focusedView instanceof VodContentCardV4) {
                        if (focusedView.isFocused()) {
                            // first card of the page
                            if (focusedView.equals(cardViews.get(0))) {
                                // Slot 0 always starts a page, and pageSize is a multiple of
                                // columns, so focusedIndex % columns is 0 here and a set neighbour
                                // always takes focus; without one, moveFocusLeft goes to the
                                // previous item.
                                if (leftCallback != null && leftNeighborView != null) {
                                    if ((focusedIndex % columns) == 0) {
                                        leftCallback.onFocusLost(leftNeighborView);
                                        return true;
                                    }
                                }

                                moveFocusLeft();
                                return true;
                            }
                            else {
                                if (leftCallback != null && leftNeighborView != null) {
                                    // For other slots, first-column cards such as slot 4 of a
                                    // four-column page hand focus to the neighbour; the rest fall
                                    // through to default focus search.
                                    if ((focusedIndex % columns) == 0) {
                                        leftCallback.onFocusLost(leftNeighborView);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:

                    if (focusedView != null && focusedView instanceof VodContentCardV4) {
                        // Only the last card slot handles right itself, moving to the next item on
                        // the next page; other slots follow the next-focus ids set in bindCards.
                        if (focusedView.equals(cardViews.get(cardViews.size() - 1))) {
                            if (focusedView.isFocused()) {
                                moveFocusRight();
                                return true;
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (focusedView != null && focusedView instanceof VodContentCardV4) {
                        if (focusedView.isFocused()) {
                            // From the last row, down turns the page; from a card with no card
                            // below it, focus goes to the last item on the last page.
                            boolean isInLastRow = isInLastRow((VodContentCardV4) focusedView);
                            if (isInLastRow) {
                                nextPage();
                                return true;
                            }
                            else if (!canMoveDown((VodContentCardV4) focusedView)) {
                                // on the last page, focus the last card
                                if (isOnLastPage()) {
                                    if (cardViews != null) {
                                        // lastItemInd is the number of items on the last page,
                                        // e.g. 13 items with page size 8 give 5 and focus slot 4;
                                        // a full last page gives pageSize.
                                        int lastItemInd = dataCount % pageSize;
                                        if (lastItemInd == 0) {
                                            lastItemInd = pageSize;
                                        }
                                        cardViews.get(lastItemInd - 1).requestFocus();
                                    }
                                }
                                return true;
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (focusedView != null && focusedView instanceof VodContentCardV4) {
                        if (focusedView.isFocused()) {
                            // Up from the first row turns to the previous page; other rows use
                            // default focus search.
                            if (isInFirstRow((VodContentCardV4) focusedView)) {
                                previousPage();
                                return true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean isOnLastPage() {
        // pageCount is set in setData. currentPage is set in setData, focusDataIndex and
        // moveFocusTo.
        if ((pageCount - 1) == currentPage) {
            return true;
        }
        return false;
    }

    private boolean isInFirstRow(VodContentCardV4 vodContentCard) {
        // E.g. slot 2 with four columns is in the first row.
        return vodContentCard.position < columns;
    }

    private boolean isInLastRow(VodContentCardV4 vodContentCard) {
        // For the 4 by 2 grid these are slots 4 to 7, and for the 3 by 3 grid slots 6 to 8.
        return vodContentCard.position >= (pageSize - columns);
    }

    private boolean canMoveDown(VodContentCardV4 vodContentCard) {
        // Blocks down only for a first-row card on the last page when no card sits below it. E.g.
        // with 13 items and page size 8, the last page holds 5 items, so slot 0 can move down (5 -
        // 0 = 5 > 4) but slot 1 cannot (5 - 1 = 4).
        if (isOnLastPage()) {
            if (isInFirstRow(vodContentCard)) {
                int lastItemInd = dataCount % pageSize;
                int rowEnd = lastItemInd;
                if (lastItemInd == 0) {
                    rowEnd = pageSize;
                }
                int selectedIndInRow = vodContentCard.position;
                if (rowEnd - selectedIndInRow <= columns) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Card whose right focus bindCards pinned to itself for the last data item; the pin is cleared
     * at the start of the next bind.
     */
    private VodContentCardV4 lastSelectedCard = null;

}
