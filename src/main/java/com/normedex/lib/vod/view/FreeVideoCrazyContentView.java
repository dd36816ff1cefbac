/*
 * Shows a paged list of VodItems in twelve boxes laid out as three rows of four (boxes 0–3 on top,
 * 8–11 at the bottom), with an optional big box that replaces boxes 0, 1, 4 and 5 on the first
 * page in big mode. setItems numbers the items and computes the page count, and refreshPageItems
 * then binds the current page's slice into the boxes. dispatchKeyEvent handles moves off the
 * grid's edges and page keys itself: it shifts focusIndex and calls selectIndex, which clamps the
 * index, rebinds only when the page changes, and focuses the box whose tag holds that index. Other
 * moves go to the default focus search. The internal focus listener keeps focusIndex and
 * focusedView in step with whichever box gains focus.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import version.VersionChecker;
import com.normedex.lib.view.ResourceIds;
import com.normedex.lib.view.ViewIds;
import com.normedex.lib.vod.data.model.VodItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 電影櫃 FreeVideo 專用介面 (該介面已設計最大12個ITEM)
 */
public class FreeVideoCrazyContentView extends RelativeLayout {

    //使用者介面相關設定
    private Context context = null;
    private View rootView = null;
    private PageIndicator pageIndicator = null;
    /**
     * All twelve grid boxes in position order, so list index equals boxIndex; key handling treats
     * the first as the left edge and the last as the right edge.
     */
    private ArrayList<FreeVideoBox> smallBoxes = null;
    /**
     * Boxes 0, 1, 4 and 5, which showBigBox hides and showSmallBoxes restores.
     */
    private ArrayList<FreeVideoBox> boxesUnderBigBox = null;
    private FreeVideoBox bigBox = null;
    private OnFocusChangeListener focusChangeListener = null;
    /**
     * Called with hasFocus false when left is pressed on the grid's first box, so focus can leave
     * the grid.
     */
    private OnFocusChangeListener lostFocusListener = null;
    private OnClickListener clickListener = null;
    /**
     * Last box that gained focus while keys were not blocked; key handling checks whether it still
     * holds focus.
     */
    private View focusedView = null;

    private List<VodItem> items = null;//儲存資料
    /**
     * When true, page 0 shows item 0 in the big box plus eight small boxes (9 items), and each
     * later page shows 12.
     */
    private boolean bigMode = false;//設定要哪種大框樣式
    /**
     * Index into items across all pages, not a box position; focusSelectedBox maps it to the box
     * whose tag carries it.
     */
    private int focusIndex = 0; //焦點所在位子
    private int itemCount = 0;

    private int pageId = 0;
    private int pageCount = 0;
    /**
     * Set while a page is rebound, so key events are swallowed and the focus callbacks fired by
     * rebinding cannot overwrite focusIndex.
     */
    private boolean keysBlocked = false;
    private boolean ready = true;

    /**
     * Forwards every focus change to the outside listener. On focus gain, and only when keys are
     * not blocked, it records the box and copies its item's index into focusIndex; small boxes are
     * searched first, and the big box only if none matched.
     */
    private OnFocusChangeListener internalFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (focusChangeListener != null) {
                focusChangeListener.onFocusChange(view, hasFocus);
            }

            if (!hasFocus || keysBlocked) return;

            focusedView = view;
            boolean found = false;
            for (FreeVideoBox fv : smallBoxes) {
                if (fv.equals(focusedView)) {
                    Object obj = fv.getTag();
                    // Skips boxes whose tag is not a VodItem, such as those cleared by showBigBox.
                    if (!(obj instanceof VodItem)) {
                        continue;
                    }
                    VodItem child = (VodItem) obj;

                    if (!keysBlocked) {
                        focusIndex = child.index;
                    }
                    found = true;
                    break;
                }
            }
            if (!found && focusedView.equals(bigBox)) {
                Object obj = focusedView.getTag();
                if (!(obj instanceof VodItem)) {
                    return;
                }
                VodItem child = (VodItem) obj;
                if (!keysBlocked) {
                    focusIndex = child.index;
                }
            }

        }
    };

    private OnClickListener internalClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    };


    /**
     * Inflates one of two layouts chosen by VersionChecker, then wires all thirteen boxes to the
     * internal listeners and marks their rows: the big box and boxes 0–3 as top row, boxes 8–11 as
     * bottom row.
     */
    public FreeVideoCrazyContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutResourceId;
        if (VersionChecker.getLayoutType(context) == 0) {
            layoutResourceId = ResourceIds.LayoutIds.freevideo_crazy_content_view;
        } else {
            VersionChecker.getLayoutType(context);
            layoutResourceId = ResourceIds.LayoutIds.freevideo_crazy_content_view_v2;
        }
        rootView = layoutInflater.inflate(layoutResourceId, this);

        //get views
        pageIndicator = (PageIndicator) rootView.findViewById(ViewIds.crazy_content_view_page_indicator);

        smallBoxes = new ArrayList<>();
        boxesUnderBigBox = new ArrayList<>();
        this.context = context;
        ready = true;
        bigBox = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_big_box);
        // boxIndex 0 makes the big box count as a left-edge box in isFocusOnEdgeBox.
        bigBox.boxIndex = 0;
        bigBox.setOnItemClickListener(internalClickListener);
        bigBox.setOnItemFocusChangeListener(internalFocusListener);
        bigBox.isTopRow = true;

        FreeVideoBox smallBox00 = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_small_box_0);
        FreeVideoBox smallBox01 = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_small_box_1);
        FreeVideoBox smallBox02 = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_small_box_2);
        FreeVideoBox smallBox03 = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_small_box_3);
        FreeVideoBox smallBox04 = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_small_box_4);
        FreeVideoBox smallBox05 = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_small_box_5);
        FreeVideoBox smallBox06 = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_small_box_6);
        FreeVideoBox smallBox07 = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_small_box_7);
        FreeVideoBox smallBox08 = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_small_box_8);
        FreeVideoBox smallBox09 = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_small_box_9);
        FreeVideoBox smallBox10 = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_small_box_10);
        FreeVideoBox smallBox11 = (FreeVideoBox) rootView.findViewById(ViewIds.crazy_content_view_small_box_11);
        smallBox00.boxIndex = 0;
        smallBox01.boxIndex = 1;
        smallBox02.boxIndex = 2;
        smallBox03.boxIndex = 3;
        smallBox04.boxIndex = 4;
        smallBox05.boxIndex = 5;
        smallBox06.boxIndex = 6;
        smallBox07.boxIndex = 7;
        smallBox08.boxIndex = 8;
        smallBox09.boxIndex = 9;
        smallBox10.boxIndex = 10;
        smallBox11.boxIndex = 11;

        smallBox00.setOnItemClickListener(internalClickListener);
        smallBox00.setOnItemFocusChangeListener(internalFocusListener);
        smallBox00.isTopRow = true;
        boxesUnderBigBox.add(smallBox00);
        smallBox01.setOnItemClickListener(internalClickListener);
        smallBox01.setOnItemFocusChangeListener(internalFocusListener);
        smallBox01.isTopRow = true;
        boxesUnderBigBox.add(smallBox01);
        smallBox02.setOnItemClickListener(internalClickListener);
        smallBox02.setOnItemFocusChangeListener(internalFocusListener);
        smallBox02.isTopRow = true;
        smallBox03.setOnItemClickListener(internalClickListener);
        smallBox03.setOnItemFocusChangeListener(internalFocusListener);
        smallBox03.isTopRow = true;
        smallBox04.setOnItemClickListener(internalClickListener);
        smallBox04.setOnItemFocusChangeListener(internalFocusListener);
        boxesUnderBigBox.add(smallBox04);
        smallBox05.setOnItemClickListener(internalClickListener);
        smallBox05.setOnItemFocusChangeListener(internalFocusListener);
        boxesUnderBigBox.add(smallBox05);
        smallBox06.setOnItemClickListener(internalClickListener);
        smallBox06.setOnItemFocusChangeListener(internalFocusListener);
        smallBox07.setOnItemClickListener(internalClickListener);
        smallBox07.setOnItemFocusChangeListener(internalFocusListener);
        smallBox08.setOnItemClickListener(internalClickListener);
        smallBox08.setOnItemFocusChangeListener(internalFocusListener);
        smallBox08.isBottomRow = true;
        smallBox09.setOnItemClickListener(internalClickListener);
        smallBox09.setOnItemFocusChangeListener(internalFocusListener);
        smallBox09.isBottomRow = true;
        smallBox10.setOnItemClickListener(internalClickListener);
        smallBox10.setOnItemFocusChangeListener(internalFocusListener);
        smallBox10.isBottomRow = true;
        smallBox11.setOnItemClickListener(internalClickListener);
        smallBox11.setOnItemFocusChangeListener(internalFocusListener);
        smallBox11.isBottomRow = true;

        //order
        smallBoxes.add(smallBox00);
        smallBoxes.add(smallBox01);
        smallBoxes.add(smallBox02);
        smallBoxes.add(smallBox03);
        smallBoxes.add(smallBox04);
        smallBoxes.add(smallBox05);
        smallBoxes.add(smallBox06);
        smallBoxes.add(smallBox07);
        smallBoxes.add(smallBox08);
        smallBoxes.add(smallBox09);
        smallBoxes.add(smallBox10);
        smallBoxes.add(smallBox11);
    }

    /**
     * 向上取整數的除法
     *
     * @param a 被除數
     * @param b 除數
     * @return 回傳 a 除以 b 的結果
     */
    public static int ceilDiv(int a, int b) {
        // Rounds up through float division, e.g. ceilDiv(25, 12) = ceil(2.08) = 3 and ceilDiv(24,
        // 12) = 2.
        return (int) Math.ceil(((float) a) / ((float) b));
    }

    //無條件捨去除法
    public static int divide(int a, int b) {
        //divide a by b (a/b)
        return a / b;
    }

    //乘法
    public static int multiply(int a, int b) {
        return a * b;
    }

    //更新item
    private void bindBox(FreeVideoBox box, VodItem item) {
        // The icon source is picked in order: a resource id other than -1, else iconDrawable, else
        // iconUrl. A hidden title uses INVISIBLE, so the box keeps its layout.
        String text = item.title;
        int iconId = item.iconResId;
        if (item.hideTitle) {
            box.setTitleVisible(View.INVISIBLE);
        } else {
            box.setTitleVisible(View.VISIBLE);
        }
        if (iconId == -1) {
            Drawable icon = item.iconDrawable;
            if (icon == null) {
                box.setIconUrl(item.iconUrl);
            } else {
                box.setIconDrawable(icon);
            }
        } else {
            box.setIconResource(iconId);
        }
        // A null title is shown as the text "null" through string concatenation.
        box.setTitle(text + "");
        box.setVisibility(View.VISIBLE);
        bindTag(box, item);
    }

    /**
     * Makes the box visible; a null tag leaves the previous tag in place.
     */
    private void bindTag(FreeVideoBox box, Object tag) {
        box.setVisibility(View.VISIBLE);
        if (tag != null) {
            box.setTag(tag);
        }
    }

    /**
     * handle key events
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on key-down events for moves that leave the grid or change page. Any branch
        // that breaks falls through to super.dispatchKeyEvent, which performs the normal focus
        // move inside the grid.
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Consumes all keys while a page is being rebound.
        if (keysBlocked) {
            return true;
        }
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {

                case KeyEvent.KEYCODE_DPAD_UP: {
                    boolean allow = false;
                    if (focusedView != null && focusedView instanceof FreeVideoBox) {
                        // If the recorded box no longer holds focus, focus is first put back on
                        // focusIndex's box and the key then goes to the default handling.
                        if (!focusedView.isFocused()) {
                            selectIndex(focusIndex);
                            break;
                        }

                        FreeVideoBox box = (FreeVideoBox) focusedView;
                        // Up from the top row, e.g. small mode page 1 with item 13 in box 1:
                        // moveFocusUp selects 9, the page becomes 0 and box 9 takes focus.
                        allow = box.isTopRow;
                    }
                    if (allow) {
                        moveFocusUp();
                        return true;
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (focusedView != null && focusedView instanceof FreeVideoBox && focusedView.isFocused()) {
                        FreeVideoBox box = (FreeVideoBox) focusedView;
                        // Down from the bottom row moves four items on, e.g. item 8 in box 8
                        // becomes 12, page 1 is shown and box 0 is focused; with only 10 items it
                        // clamps to 9 and stays on page 0.
                        if (box.isBottomRow) {
                            moveFocusDown();
                            return true;
                        }
                        // Other rows re-focus the current item and leave the move to the default
                        // focus search.
                        selectIndex(focusIndex);
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    boolean allow = false;
                    if (focusedView != null && focusedView instanceof FreeVideoBox) {
                        // Only box 0 leaves the grid to the left; from any other box, focus is put
                        // back on the current item and the default search moves it.
                        if (focusedView.equals(smallBoxes.get(0)) && focusedView.isFocused()) {
                            allow = true;
                        } else {
                            selectIndex(focusIndex);
                            break;
                        }
                    }
                    if (allow) {
                        moveFocusLeft();
                        return true;
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    boolean allow = false;
                    if (focusedView != null && focusedView instanceof FreeVideoBox) {
                        // Only box 11 goes past the grid to the right, e.g. focusIndex 11 becomes
                        // 12, the first box of the next page in small mode.
                        if (focusedView.equals(smallBoxes.get(smallBoxes.size() - 1)) && focusedView.isFocused()) {
                            allow = true;
                        } else {
                            selectIndex(focusIndex);
                            break;
                        }
                    }
                    if (allow) {
                        moveFocusRight();
                        return true;
                    }
                }
                break;
                case KeyEvent.KEYCODE_PAGE_UP:
                case KeyEvent.KEYCODE_CHANNEL_UP: {
                    boolean allow = false;
                    if (focusedView != null && focusedView instanceof FreeVideoBox) {
                        if (focusedView.isFocused()) {
                            allow = true;
                        } else {
                            selectIndex(focusIndex);
                            break;
                        }
                    }
                    if (allow) {
                        pageUp();
                        return true;
                    }
                }
                break;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                case KeyEvent.KEYCODE_CHANNEL_DOWN: {
                    boolean allow = false;
                    if (focusedView != null && focusedView instanceof FreeVideoBox) {
                        if (focusedView.isFocused()) {
                            allow = true;
                        } else {
                            selectIndex(focusIndex);
                            break;
                        }
                    }
                    if (allow) {
                        pageDown();
                        return true;
                    }
                }
                break;

            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 設定 ITEM 點選事件
     *
     * @param l 點選事件的監聽者
     */
    public void setOnItemClickListener(OnClickListener l) {
        clickListener = l;
    }

    /**
     * 設定 ITEM 焦點改變事件
     *
     * @param l 焦點改變事件的監聽者
     */
    public void setOnItemFocusChangeListener(OnFocusChangeListener l) {
        focusChangeListener = l;
    }

    /**
     * 設定 焦點從左側邊緣 ITEM 往左移出時的事件
     *
     * @param l 焦點改變事件的監聽者
     */
    public void setOnLostFocusListener(OnFocusChangeListener l) {
        lostFocusListener = l;
    }

    /**
     * Binds the page's slice of items to the boxes: small mode takes [12p, 12p+12); big mode takes
     * 0–8 on page 0, then [9, 21), [21, 33) and so on.
     */
    private void refreshPageItems() {
        blockKeys();
        if (bigMode) {
            int startId = getBigModePageStartId();
            int endId;
            if (pageId == 0) {
                endId = startId + 9;
            } else {
                endId = startId + 12;
            }
            fillBigBoxes(startId, endId);
        } else {
            int startId = getSmallModePageStartId();
            int endId = startId + 12;
            fillSmallBoxes(startId, endId);
        }
        unblockKeys();
    }

    /**
     * Moves focus to the given item index, clamped to the list, switching page when needed.
     */
    public void setFocusIndex(int index) {
        focusIndex = index;
        selectIndex(focusIndex);
    }

    public void setItems(ArrayList<VodItem> items, boolean bigMode) {
        // A null or empty list is ignored, and whatever is shown stays.
        if (items == null || items.isEmpty()) return;
        this.bigMode = bigMode;
        focusIndex = 0;
        pageId = 0;
        this.items = items;
        itemCount = this.items.size();
        // Each item's index is overwritten with its list position; focus tracking matches boxes by
        // this field.
        for (int i = 0; i < itemCount; i++) {
            VodItem item = this.items.get(i);
            item.index = i;
        }
        computePageCount();
        refreshPageItems();
    }

    /**
     * Central move: clamp the index, recompute the page, rebind only when the page id changed (the
     * page updaters return true when it stayed the same), then focus the matching box.
     */
    private void selectIndex(int index) {
        focusIndex = index;
        clampFocusIndex();
        if (!updatePageState()) {
            refreshPageItems();
        }
        focusSelectedBox();
    }

    /**
     * With no items set the index is left as it is; otherwise it is held to 0..itemCount-1.
     */
    private void clampFocusIndex() {
        if (items == null) return;
        if (focusIndex > (itemCount - 1)) {
            focusIndex = itemCount - 1;
        }
        if (focusIndex < 0) {
            focusIndex = 0;
        }
    }

    private void focusSelectedBox() {
        boolean found = false;
        // Finds the small box whose tagged item has focusIndex. If none matches and focusIndex is
        // 0, the big box takes focus, which covers page 0 of big mode.
        for (FreeVideoBox box : smallBoxes) {
            Object tag = box.getTag();
            if (tag != null && tag instanceof VodItem) {
                VodItem item = (VodItem) tag;
                if (item != null && item.index == focusIndex) {
                    found = true;
                    focusedView = box;
                    box.requestFocus();
                    break;
                }
            }
        }
        if (!found) {
            if (bigBox != null && focusIndex == 0) {
                focusedView = bigBox;
                bigBox.requestFocus();
            }
        } else {
            if (focusedView != null)
                focusedView.requestFocus();
        }
    }

    private void updatePageIndicator() {
        pageIndicator.setPageId(pageId);
        pageIndicator.setFocId(focusIndex);
        pageIndicator.setPageCount(pageCount);
        pageIndicator.refreshView();
    }

    private void showBigBox() {
        for (FreeVideoBox box : boxesUnderBigBox) {
            box.setVisibility(View.GONE);
            box.setFocusable(false);
            box.setFocusableInTouchMode(false);
            box.setOnItemClickListener(null);
            box.setOnItemFocusChangeListener(null);
            // Clearing the covered boxes' tags means neither focusSelectedBox nor the focus
            // listener can match them.
            box.setTag(null);
        }
        // Right from box 3 would reach hidden box 4, so it goes to box 6, which holds the next
        // item (box 3 shows item 2, box 6 item 3).
        smallBoxes.get(3).setNextFocusRightId(smallBoxes.get(6).getId());
        bigBox.setVisibility(View.VISIBLE);
        bigBox.setFocusable(true);
        bigBox.setFocusableInTouchMode(true);
        bigBox.setOnItemClickListener(internalClickListener);
        bigBox.setOnItemFocusChangeListener(internalFocusListener);
    }

    private void showSmallBoxes() {
        for (FreeVideoBox box : boxesUnderBigBox) {
            box.setVisibility(View.VISIBLE);
            box.setFocusable(true);
            box.setFocusableInTouchMode(true);
            box.setOnItemClickListener(internalClickListener);
            box.setOnItemFocusChangeListener(internalFocusListener);
        }
        // Restores the normal right move from box 3 to box 4.
        smallBoxes.get(3).setNextFocusRightId(smallBoxes.get(4).getId());
        bigBox.setVisibility(View.GONE);
        bigBox.setFocusable(false);
        bigBox.setFocusableInTouchMode(false);
        bigBox.setOnItemClickListener(null);
        bigBox.setOnItemFocusChangeListener(null);
    }

    private void fillSmallBoxes(int startId, int endId) {
        showSmallBoxes();
        int j = 0;
        for (int i = startId; i < endId; i++) {
            if (j < 12) {
                FreeVideoBox box = smallBoxes.get(j);
                // Boxes past the last item are hidden, e.g. 15 items on page 1 fill boxes 0–2 and
                // hide boxes 3–11.
                if (i < itemCount) {
                    bindBox(box, items.get(i));
                } else {
                    box.setVisibility(View.GONE);
                }
            }
            j++;
        }
        updatePageIndicator();
    }

    /**
     * Page 0 puts item 0 in the big box and items 1–8 into boxes 2, 3, 6, 7, 8, 9, 10, 11 in that
     * order; later pages fill all twelve boxes as small mode does.
     */
    private void fillBigBoxes(int startId, int endId) {
        if (startId == 0) {
            showBigBox();
            int j = 0;
            VodItem item = items.get(startId);
            bindBox(bigBox, item);
            j++;
            for (int i = 0; i < 12; i++) {
                // boxes 0, 1, 4 and 5 lie under the big box
                if (i == 0 || i == 1 || i == 4 || i == 5) {
                    continue;
                } else if (i < 12) {
                    FreeVideoBox box = smallBoxes.get(i);
                    // j counts items, so with 5 items boxes 2, 3, 6 and 7 get items 1–4 and boxes
                    // 8–11 are hidden.
                    if (j < itemCount) {
                        bindBox(box, items.get(j));
                    } else {
                        box.setVisibility(View.GONE);
                    }
                    j++;
                }
            }
        } else {
            showSmallBoxes();
            int j = 0;
            for (int i = startId; i < endId; i++) {
                if (j < 12) {
                    FreeVideoBox box = smallBoxes.get(j);
                    if (i < itemCount) {
                        bindBox(box, items.get(i));
                    } else {
                        box.setVisibility(View.GONE);
                    }
                }
                j++;
            }
        }

        updatePageIndicator();

    }

    private int getSmallModePageStartId() {
        return multiply(pageId, 12);
    }

    private int getBigModePageStartId() {
        if (pageId == 0) {
            return 0;
        }
        if (pageId == 1) {
            return 9;
        }
        // Page 0 holds 9 items, so page p ≥ 1 starts at 9 + 12(p-1) = 12p-3, e.g. page 2 starts at
        // 21.
        return multiply(pageId, 12) - 3;
    }

    private void computeSmallPageCount() {
        pageCount = ceilDiv(itemCount, 12);
        updateSmallPageIndex();
    }

    /**
     * Returns true when the page did not change; e.g. focusIndex 25 gives page 2.
     */
    private boolean updateSmallPageIndex() {
        int oldPageId = pageId;
        clampFocusIndex();
        pageId = divide(focusIndex, 12);
        return oldPageId == pageId;
    }

    /**
     * Items 0–8 are page 0 and each further 12 make one more page, e.g. focusIndex 21 gives 1 +
     * (21-9)/12 = 2. It relies on the caller having clamped focusIndex and returns true when the
     * page stayed the same.
     */
    private boolean updateBigPageIndex() {
        int oldPageId = pageId;
        if (itemCount >= 9 && focusIndex >= 9) {
            pageId = 1 + divide(focusIndex - 9, 12);
        } else {
            pageId = 0;
        }
        return oldPageId == pageId;
    }

    private void computeBigPageCount() {
        if (itemCount < 9) {
            pageCount = 1;
        } else {
            // E.g. 22 items give 1 + ceil(13/12) = 3 pages, while exactly 9 items fit on one page.
            pageCount = 1 + (int) Math.ceil(((float) (itemCount - 9)) / 12f);
        }
        updateBigPageIndex();
    }

    private void computePageCount() {
        if (bigMode) {
            computeBigPageCount();
        } else {
            computeSmallPageCount();
        }
    }

    private boolean updatePageState() {
        if (bigMode) {
            return updateBigPageIndex();
        } else {
            return updateSmallPageIndex();
        }
    }

    /**
     * Goes back 12 items, clamped to 0 by selectIndex, e.g. 5 becomes 0.
     */
    private void pageUp() {
        selectIndex(focusIndex - 12);
    }

    private void pageDown() {
        int amount = 12;
        if (bigMode) {
            // In big mode page 0 holds 9 items, so the jump is 9; e.g. focusIndex 3 becomes 12,
            // which is box 3 on page 1 (page 1 starts at 9).
            if (pageId == 0) {
                amount = 9;
            }
        }
        selectIndex(focusIndex + amount);
    }

    //up, unless on the first page
    private void moveFocusUp() {
        if (pageId == 0) {
            return;
        }
        selectIndex(focusIndex - 4);
    }

    /**
     * down +4
     */
    private void moveFocusDown() {
        selectIndex(focusIndex + 4);
    }

    /**
     * At item 0 with no lost-focus listener the index stays 0. On a left-edge box with a listener,
     * the listener is told focus leaves and nothing moves. Otherwise the previous item is
     * selected, e.g. 12 in box 0 becomes 11 on the page before.
     */
    private void moveFocusLeft() {
        if (focusIndex <= 0 && lostFocusListener == null) {
            focusIndex = 0;
            return;
        }
        if (isFocusOnEdgeBox()) {
            if (lostFocusListener != null) {
                lostFocusListener.onFocusChange(focusedView, false);
                return;
            }
        }
        selectIndex(focusIndex - 1);
    }

    private void moveFocusRight() {
        // At the last item nothing moves.
        if (focusIndex >= (itemCount - 1)) {
            focusIndex = itemCount - 1;
            return;
        }
        selectIndex(focusIndex + 1);
    }

    private void blockKeys() {
        keysBlocked = true;
    }

    private void unblockKeys() {
        keysBlocked = false;
    }

    /**
     * True for the left column (boxes 0, 4 and 8) and for the big box, whose boxIndex is 0; it
     * casts focusedView, so that view must be a FreeVideoBox.
     */
    public boolean isFocusOnEdgeBox() {
        if (focusedView != null) {
            switch (((FreeVideoBox)focusedView).boxIndex) {
                case 0:
                case 4:
                case 8:
                    return true;
            }
        }
        return false;
    }

}
