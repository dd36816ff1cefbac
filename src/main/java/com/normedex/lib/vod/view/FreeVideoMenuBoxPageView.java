/*
 * Shows a paged list of ProductInfo items in fifteen FreeVideoBox children, refilling the same
 * boxes whenever focus moves onto another page. focusIndex holds the absolute position of the
 * focused item in the data, and pageIndex, the box bindings and the page indicator are all derived
 * from it. dispatchKeyEvent turns D-pad and page or channel keys at the grid's edges into target
 * indices. requestFocusAt clamps the target, refills the boxes through hideRange when the page
 * changes, and focuses the matching box; the box focus listener then writes that box's absolute
 * position back into focusIndex. The locked flag is held only while hideRange runs, so focus
 * changes caused by hiding and showing boxes leave that state alone.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;


import com.normedex.lib.vod.data.model.ProductInfo;
import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import version.VersionChecker;

/**
 * 此元件動態改變內容結構, 給指定編號,
 * 可在此元件內指定現有的View, 做操作呼叫
 */
public class FreeVideoMenuBoxPageView extends RelativeLayout {

    private Context context = null;
    private View content = null;
    private PageIndicator pageIndicator = null;
    /**
     * The fifteen boxes in adIndex order, so boxes.get(i) is the box for position i within the
     * current page; hideRange and requestFocusAt both index into it by that relative position.
     */
    private ArrayList boxes = null;
    /**
     * Caller's listeners, set by the two setters; the internal box listeners forward to them only
     * when they are non-null.
     */
    private View.OnFocusChangeListener itemFocusListener = null;
    private View.OnClickListener itemClickListener = null;
    /**
     * The box that last gained focus, or null once it loses focus; the key handling acts only when
     * this is a FreeVideoBox.
     */
    private View focusedView = null;
    /**
     * Items from setData; each one is cast to ProductInfo when it is bound in hideRange, so any
     * other element type fails there.
     */
    private List data = null;
    /**
     * Must not exceed the fifteen boxes, because hideRange calls boxes.get for every position
     * below pageSize; pageSize / 3 (5) is also used as the row length.
     */
    private int pageSize = 15;
    // 焦點游標(絕對位置)
    private int focusIndex = 0;
    /**
     * Size of data; it stays 0 until setData accepts a non-empty list, and it is the upper bound
     * used by clampIndex.
     */
    private int itemCount = 0;
    // 目前第幾頁
    private int pageIndex = 0;
    // 共有幾頁
    private int pageCount = 0;
    /**
     * True only while hideRange runs; while it is set, keys are consumed with no effect and
     * gaining focus does not update focusIndex.
     */
    private boolean locked = false;

    /**
     * VersionChecker.getMode value 0 selects the primary layout, and any other value selects the
     * secondary one; both layouts must contain the page indicator and all fifteen box ids, because
     * every lookup is cast and dereferenced without a null check.
     */
    public FreeVideoMenuBoxPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId;
        if (VersionChecker.getMode(context) == 0) {
            layoutId = LayoutIds.LAYOUT_PRIMARY;
        } else {
            VersionChecker.getMode(context);
            layoutId = LayoutIds.LAYOUT_SECONDARY;
        }
        content = layoutInflater.inflate(layoutId, this);
        pageIndicator = (PageIndicator) content.findViewById(ResourceIds.FREE_VIDEO_PAGE_INDICATOR);
        boxes = new ArrayList();
        // 設定每頁顯示數量
        pageSize = 15;
        // 設定 box,
        FreeVideoBox box0, box1, box2, box3, box4, box5, box6, box7,
                box8, box9, box10, box11, box12, box13, box14;
        box0 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_0);
        box1 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_1);
        box2 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_2);
        box3 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_3);
        box4 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_4);
        box5 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_5);
        box6 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_6);
        box7 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_7);
        box8 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_8);
        box9 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_9);
        box10 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_10);
        box11 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_11);
        box12 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_12);
        box13 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_13);
        box14 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_14);
        // 設定位置索引
        box0.adIndex = 0;
        box1.adIndex = 1;
        box2.adIndex = 2;
        box3.adIndex = 3;
        box4.adIndex = 4;
        box5.adIndex = 5;
        box6.adIndex = 6;
        box7.adIndex = 7;
        box8.adIndex = 8;
        box9.adIndex = 9;
        box10.adIndex = 10;
        box11.adIndex = 11;
        box12.adIndex = 12;
        box13.adIndex = 13;
        box14.adIndex = 14;
        // Every box reports through the same two internal listeners, which forward to the caller's
        // listeners and keep focusedView and focusIndex in step.
        box0.setOnItemClickListener(boxClickListener);
        box0.setOnItemFocusChangeListener(boxFocusListener);
        box1.setOnItemClickListener(boxClickListener);
        box1.setOnItemFocusChangeListener(boxFocusListener);
        box2.setOnItemClickListener(boxClickListener);
        box2.setOnItemFocusChangeListener(boxFocusListener);
        box3.setOnItemClickListener(boxClickListener);
        box3.setOnItemFocusChangeListener(boxFocusListener);
        box4.setOnItemClickListener(boxClickListener);
        box4.setOnItemFocusChangeListener(boxFocusListener);
        box5.setOnItemClickListener(boxClickListener);
        box5.setOnItemFocusChangeListener(boxFocusListener);
        box6.setOnItemClickListener(boxClickListener);
        box6.setOnItemFocusChangeListener(boxFocusListener);
        box7.setOnItemClickListener(boxClickListener);
        box7.setOnItemFocusChangeListener(boxFocusListener);
        box8.setOnItemClickListener(boxClickListener);
        box8.setOnItemFocusChangeListener(boxFocusListener);
        box9.setOnItemClickListener(boxClickListener);
        box9.setOnItemFocusChangeListener(boxFocusListener);
        box10.setOnItemClickListener(boxClickListener);
        box10.setOnItemFocusChangeListener(boxFocusListener);
        box11.setOnItemClickListener(boxClickListener);
        box11.setOnItemFocusChangeListener(boxFocusListener);
        box12.setOnItemClickListener(boxClickListener);
        box12.setOnItemFocusChangeListener(boxFocusListener);
        box13.setOnItemClickListener(boxClickListener);
        box13.setOnItemFocusChangeListener(boxFocusListener);
        box14.setOnItemClickListener(boxClickListener);
        box14.setOnItemFocusChangeListener(boxFocusListener);
        // Added in adIndex order, so each list position equals that box's adIndex.
        boxes.add(box0);
        boxes.add(box1);
        boxes.add(box2);
        boxes.add(box3);
        boxes.add(box4);
        boxes.add(box5);
        boxes.add(box6);
        boxes.add(box7);
        boxes.add(box8);
        boxes.add(box9);
        boxes.add(box10);
        boxes.add(box11);
        boxes.add(box12);
        boxes.add(box13);
        boxes.add(box14);
    }

    /**
     * Null or empty input is ignored and leaves the previous items shown. Otherwise the current
     * focusIndex is kept but clamped to the new list, and the page that holds it is shown; for
     * example, focusIndex 40 with 20 new items becomes 19, which is on page 1.
     */
    public void setData(ArrayList<Object> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // set data
        data = items;
        itemCount = data.size();
        pageCount = pageCountFor(itemCount, pageSize);
        clampIndex();
        pageIndex = pageOf(focusIndex, pageSize);
        // setup page indicator
        pageIndicator.setup(pageSize, itemCount, 0);
        updatePageIndicator();
        // Fills the boxes starting from the page's first item; hideRange hides any box past the
        // last item.
        int start = pageStartIndex(pageIndex, pageSize);
        int end = start + pageSize;
        // 處理目前頁面的 boxes, 超出資料數量者隱藏
        hideRange(start, end);
    }

    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        itemClickListener = onClickListener;
    }

    public void setOnItemFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        itemFocusListener = onFocusChangeListener;
    }

    /**
     * Only ACTION_DOWN of the keys below is consumed, and only under the conditions checked for
     * each key; every other event goes to the default dispatch, which moves focus between visible
     * boxes.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // While boxes are being refilled, every key of any action is swallowed.
        if (locked) {
            return true;
        }
        if (action == KeyEvent.ACTION_DOWN) {
            View focusChild = null;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    focusChild = focusedView;
                    if (focusChild != null && focusChild instanceof FreeVideoBox && focusChild.isFocused()) {
                        // Up is taken over only from the top row, where it crosses to the row
                        // above on the previous page: focusIndex 17 (box 2 of page 1) becomes 12,
                        // which is box 12 of page 0.
                        if (isInTopRow((FreeVideoBox) focusedView)) {
                            moveUp();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    focusChild = focusedView;
                    if (focusChild != null && focusChild instanceof FreeVideoBox && focusChild.isFocused()) {
                        // Down is taken over from every box outside the top row and moves
                        // focusIndex five ahead. From box 7 this stays on the same page (index
                        // 12); from box 12 it reaches the next page (17, which is box 2). Down
                        // from the top row falls through to the default handling.
                        if (!isInTopRow((FreeVideoBox) focusedView)) {
                            moveDown();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    focusChild = focusedView;
                    if (focusChild != null && focusChild instanceof FreeVideoBox) {
                        // Left is taken over only on the first box of a page, where it steps to
                        // the previous item, which is the last box of the previous page.
                        if (focusChild.equals(boxes.get(0)) && this.focusedView.isFocused()) {
                            moveLeft();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    focusChild = focusedView;
                    // Paging keys act only while the tracked box actually holds focus.
                    if (focusChild != null && focusChild instanceof FreeVideoBox) {
                        if (focusChild.isFocused()) {
                            nextPage();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    focusChild = focusedView;
                    if (focusChild != null && focusChild instanceof FreeVideoBox) {
                        // Right is taken over only on the last box of a page, where it steps to
                        // the first box of the next page.
                        if (focusChild.equals(boxes.get(boxes.size() - 1)) && this.focusedView.isFocused()) {
                            moveRight();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_PAGE_UP:
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    focusChild = focusedView;
                    if (focusChild != null && focusChild instanceof FreeVideoBox) {
                        if (focusChild.isFocused()) {
                            previousPage();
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

    /**
     * The caller's listener hears every gain and loss first, even while the view is locked. On a
     * gain outside a lock, the box is looked up in boxes and focusIndex becomes the page start
     * plus its adIndex; for example, box 3 on page 2 gives 30 + 3 = 33. Any loss clears
     * focusedView.
     */
    private final View.OnFocusChangeListener boxFocusListener =
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(itemFocusListener!=null) {
                        itemFocusListener.onFocusChange(view, hasFocus);
                    }
                    if (hasFocus) {
                        if (locked) {
                            return;
                        }
                        focusedView = view;
                        Iterator iterator = boxes.iterator();
                        FreeVideoBox freeVideoBox = null;
                        while (iterator.hasNext()) {
                            freeVideoBox = (FreeVideoBox) iterator.next();
                            if (freeVideoBox.equals(focusedView)) {
                                freeVideoBox.getTag();
                                setFocusIndex("onFocusChange()", pageStartIndex(pageIndex, pageSize) + freeVideoBox.adIndex);
                                break;
                            }
                        }
                    } else {
                        focusedView = null;
                    }
                }
            };
    /**
     * Only forwards clicks; after hideRange, each visible box carries its ProductInfo as its tag.
     */
    private final View.OnClickListener boxClickListener = new OnClickListener() {
        public void onClick(View clicked) {
            if(itemClickListener!=null) {
                itemClickListener.onClick(clicked);
            }
        }
    };

    /**
     * Rounds up: 31 items at 15 per page gives 2.07, so the result is 3 pages.
     */
    public static int pageCountFor(int itemCount, int pageSize) {
        return (int) Math.ceil((float) itemCount / pageSize);
    }

    /**
     * For index 17 with page size 15, this gives page 1; pageStartIndex of page 1 is 15, and
     * indexInPage of 17 is 2.
     */
    public static int pageOf(int index, int pageSize) {
        return index / pageSize;
    }

    public static int pageStartIndex(int page, int pageSize) {
        return page * pageSize;
    }

    public static int indexInPage(int index, int pageSize) {
        return index % pageSize;
    }

    /**
     * The top row is any adIndex below pageSize / 3, which means boxes 0 to 4.
     */
    private boolean isInTopRow(FreeVideoBox box) {
        return box.adIndex < pageSize / 3;
    }

    /**
     * 上一頁按鍵, 顯示上一頁, 並且 focus 設定到 = focusIndex
     **/
    private void previousPage() {
        // Moves to the same position on the previous page. On the first page the target goes
        // negative and is clamped: 7 − 15 = −8, which becomes 0.
        int target = focusIndex - pageSize;
        requestFocusAt(target);
    }

    /**
     * 下一頁按鍵, 顯示下一頁, 並且 focus 設定到 = focusIndex
     *
     **/
    private void nextPage() {
        // A target past the last item is clamped: 10 + 15 = 25 with 20 items gives 19, which is on
        // page 1.
        int target = focusIndex + pageSize;
        requestFocusAt(target);
    }

    /**
     * 向上按
     *
     **/
    private void moveUp() {
        int target = focusIndex;
        // Indices 0 to 4 form the top row of the first page, and there is no row above. focusIndex
        // is set to 0, focus stays where it is, and the key is still consumed.
        if (target <= 4) {
            setFocusIndex("checkUp() isTop return set 0", 0);
            return;
        }
        // One row is pageSize / 3, which is 5 items.
        target -= pageSize / 3;
        requestFocusAt(target);
    }

    /**
     * 向下按
     *
     **/
    private void moveDown() {
        int target = focusIndex + pageSize / 3;
        requestFocusAt(target);
    }

    /**
     * 向左按
     *
     **/
    private void moveLeft() {
        int target = focusIndex;
        // At the first item there is nothing to the left; focusIndex stays at 0 and focus does not
        // move.
        if (target <= 0) {
            setFocusIndex("checkLeft() foc_id = 0", 0);
            return;
        }
        target--;
        requestFocusAt(target);

    }

    /**
     * 向右按
     **/
    private void moveRight() {
        int target = focusIndex;
        // At the last item the key is consumed without moving focus, and focusIndex is pinned to
        // itemCount − 1.
        if (target >= itemCount - 1) {
            focusIndex = itemCount - 1;
            return;
        }
        target++;
        requestFocusAt(target);

    }

    /**
     * Moves focus to an absolute index. The target is clamped, the boxes are refilled only when
     * the clamped index lands on a different page than before, and then the box at the index's
     * position in the page requests focus. Its focus listener rebuilds focusIndex from pageIndex
     * and adIndex, and that result equals the clamped index.
     */
    public void requestFocusAt(int target) {
        int preFocusIndex = focusIndex;
        setFocusIndex("checkFocus() foc = " + target, target);
        clampIndex();
        boolean willTriggerNextPage = false;
        // pageIndex is recomputed from the clamped focusIndex, so the refill and the box lookup
        // below both follow the clamped value.
        int prePageIndex = pageOf(preFocusIndex, pageSize);
        pageIndex = pageOf(focusIndex, pageSize);
        if (prePageIndex != pageIndex) {
            willTriggerNextPage = true;
        }
        // 顯示頁, 為當前 focus 頁
        if (willTriggerNextPage) {
            int start = pageStartIndex(pageIndex, pageSize);
            int end = start + pageSize;
            hideRange(start, end);
        }
        // A failure in the lookup or in the focus request is printed and swallowed, but focusIndex
        // and the shown page stay updated.
        try {
            // 取出新的 focusIndex(相對位置), 存入 focusedView
            int idx = indexInPage(focusIndex, pageSize);
            focusedView = (View) boxes.get(idx);
            focusedView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no data set, only a negative index is raised to 0.
     */
    private void clampIndex() {
        // Runs even before any data exists.
        if (focusIndex < 0) {
            setFocusIndex("checkIndex()", 0);
        }
        if (data == null) {
            return;
        }
        // clamp index
        if (focusIndex > itemCount - 1) {
            setFocusIndex("checkIndex()", itemCount - 1);
        }
        if (focusIndex < 0) {
            setFocusIndex("checkIndex()", 0);
        }
    }

    private void lock() {
        locked = true;
    }

    private void unlock() {
        locked = false;
    }

    /**
     * 逐一處理範圍內的 boxes, 超出資料數量的 box 設為不可聚焦並隱藏
     *
     **/
    private void hideRange(int start, int end) {
        // The lock stops focus changes caused by making boxes unfocusable or gone from being taken
        // as user moves. It is released at the end, after the indicator has been updated.
        lock();
        // 每次, 都從0開始 填充, 例如 page 3(index 2) 會從 {0}~{14} 填起,
        int boxIdx = 0;
        for (int index = start; index < end; index++, boxIdx++) {
            // Guards against a range longer than the box list; both callers pass exactly pageSize.
            if (boxIdx < pageSize) {
                FreeVideoBox box = (FreeVideoBox) boxes.get(boxIdx);
                // On page 1 of a 20-item list, indices 20 to 29 have no item, so boxes 5 to 14 are
                // made unfocusable and gone, and focus search cannot reach them.
                if (index < itemCount) {
                    ProductInfo info = (ProductInfo) data.get(index);
                    box.setTag(info);
                    box.setIconUrl(info.imageUrl);
                    box.setTitle(info.description);
                    box.setFocusable(true);
                    box.setFocusableInTouchMode(true);
                    box.setVisibility(VISIBLE);
                } else {
                    box.setFocusable(false);
                    box.setFocusableInTouchMode(false);
                    box.setVisibility(View.GONE);
                }
            }
        }
        updatePageIndicator();
        unlock();
    }

    private void setFocusIndex(String debug, int index) {
        this.focusIndex = index;
    }

    /**
     * The indicator receives the absolute focusIndex, not the page number.
     */
    private void updatePageIndicator() {
        pageIndicator.updatePageFromIndex(focusIndex);
    }

}
