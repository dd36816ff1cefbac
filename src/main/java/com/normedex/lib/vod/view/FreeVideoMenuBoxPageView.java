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
    private ArrayList boxes = null;
    private View.OnFocusChangeListener itemFocusListener = null;
    private View.OnClickListener itemClickListener = null;
    private View focusedView = null;
    private List data = null;
    /**
     * Fifteen boxes in three rows of five; isInTopRow and the up/down steps use pageSize / 3 as
     * the row width, so 15 gives 5 per row.
     */
    private int pageSize = 15;
    // 焦點游標(絕對位置)
    private int focusIndex = 0;
    /**
     * Number of data items; focusIndex is kept within 0..itemCount-1 by clampIndex.
     */
    private int itemCount = 0;
    // 目前第幾頁
    private int pageIndex = 0;
    // 共有幾頁
    private int pageCount = 0;
    /**
     * True while hideRange refills the boxes; keys are swallowed and focus changes are not
     * recorded until it is cleared.
     */
    private boolean locked = false;

    public FreeVideoMenuBoxPageView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int primary;
        if (VersionChecker.getMode(context) == 0) {
            primary = LayoutIds.LAYOUT_PRIMARY;
        } else {
            VersionChecker.getMode(context);
            primary = LayoutIds.LAYOUT_SECONDARY;
        }
        content = layoutInflater.inflate(primary, this);
        pageIndicator = (PageIndicator) content.findViewById(ResourceIds.FREE_VIDEO_PAGE_INDICATOR);
        boxes = new ArrayList();
        // 設定每頁顯示數量
        pageSize = 15;
        // 設定 box,
        FreeVideoBox b1, b2, b3, b4, b5, b6, b7, b8,
                b9, b10, b11, b12, b13, b14, b15;
        // The layout must contain all fifteen box ids, or the adIndex assignments below fail on a
        // null box.
        b1 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_0);
        b2 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_1);
        b3 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_2);
        b4 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_3);
        b5 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_4);
        b6 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_5);
        b7 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_6);
        b8 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_7);
        b9 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_8);
        b10 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_9);
        b11 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_10);
        b12 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_11);
        b13 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_12);
        b14 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_13);
        b15 = (FreeVideoBox) content.findViewById(ResourceIds.FREE_VIDEO_BOX_14);
        // 設定位置索引
        b1.adIndex = 0;
        b2.adIndex = 1;
        b3.adIndex = 2;
        b4.adIndex = 3;
        b5.adIndex = 4;
        b6.adIndex = 5;
        b7.adIndex = 6;
        b8.adIndex = 7;
        b9.adIndex = 8;
        b10.adIndex = 9;
        b11.adIndex = 10;
        b12.adIndex = 11;
        b13.adIndex = 12;
        b14.adIndex = 13;
        b15.adIndex = 14;
        b1.setOnItemClickListener(boxClickListener);
        b1.setOnItemFocusChangeListener(boxFocusListener);
        b2.setOnItemClickListener(boxClickListener);
        b2.setOnItemFocusChangeListener(boxFocusListener);
        b3.setOnItemClickListener(boxClickListener);
        b3.setOnItemFocusChangeListener(boxFocusListener);
        b4.setOnItemClickListener(boxClickListener);
        b4.setOnItemFocusChangeListener(boxFocusListener);
        b5.setOnItemClickListener(boxClickListener);
        b5.setOnItemFocusChangeListener(boxFocusListener);
        b6.setOnItemClickListener(boxClickListener);
        b6.setOnItemFocusChangeListener(boxFocusListener);
        b7.setOnItemClickListener(boxClickListener);
        b7.setOnItemFocusChangeListener(boxFocusListener);
        b8.setOnItemClickListener(boxClickListener);
        b8.setOnItemFocusChangeListener(boxFocusListener);
        b9.setOnItemClickListener(boxClickListener);
        b9.setOnItemFocusChangeListener(boxFocusListener);
        b10.setOnItemClickListener(boxClickListener);
        b10.setOnItemFocusChangeListener(boxFocusListener);
        b11.setOnItemClickListener(boxClickListener);
        b11.setOnItemFocusChangeListener(boxFocusListener);
        b12.setOnItemClickListener(boxClickListener);
        b12.setOnItemFocusChangeListener(boxFocusListener);
        b13.setOnItemClickListener(boxClickListener);
        b13.setOnItemFocusChangeListener(boxFocusListener);
        b14.setOnItemClickListener(boxClickListener);
        b14.setOnItemFocusChangeListener(boxFocusListener);
        b15.setOnItemClickListener(boxClickListener);
        b15.setOnItemFocusChangeListener(boxFocusListener);
        boxes.add(b1);
        boxes.add(b2);
        boxes.add(b3);
        boxes.add(b4);
        boxes.add(b5);
        boxes.add(b6);
        boxes.add(b7);
        boxes.add(b8);
        boxes.add(b9);
        boxes.add(b10);
        boxes.add(b11);
        boxes.add(b12);
        boxes.add(b13);
        boxes.add(b14);
        boxes.add(b15);
    }

    public void setData(ArrayList<Object> arrayList) {
        // A null or empty list returns at once and keeps the previous data and paging.
        if (arrayList == null || arrayList.isEmpty()) {
            return;
        }
        // set data
        data = arrayList;
        int dataSz = data.size();
        itemCount = dataSz;
        pageCount = pageCountFor(itemCount, pageSize);
        clampIndex();
        pageIndex = pageOf(focusIndex, pageSize);
        // setup page indicator
        pageIndicator.setup(pageSize, itemCount, 0);
        updatePageIndicator();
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

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Returning true consumes every key while the boxes are being refilled.
        if (locked) {
            return true;
        }
        // Only key-down is handled; key-up and unlisted keys go to the default focus search.
        if (action == KeyEvent.ACTION_DOWN) {
            View focusChild = null;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    focusChild = focusedView;
                    if (focusChild != null && focusChild instanceof FreeVideoBox && focusChild.isFocused()) {
                        // From the top row, up is handled here; other rows fall through to the
                        // default focus search.
                        if (isInTopRow((FreeVideoBox) focusedView)) {
                            moveUp();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    focusChild = focusedView;
                    if (focusChild != null && focusChild instanceof FreeVideoBox && focusChild.isFocused()) {
                        // Down is handled here only below the top row; from the top row the
                        // default focus search handles it.
                        if (!isInTopRow((FreeVideoBox) focusedView)) {
                            moveDown();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    focusChild = focusedView;
                    if (focusChild != null && focusChild instanceof FreeVideoBox) {
                        // Left is taken over only on the first box, so it can step back into the
                        // previous page. Example: focusIndex 15 becomes 14, showing page 0 with
                        // box 14 focused.
                        if (focusChild.equals(boxes.get(0)) && this.focusedView.isFocused()) {
                            moveLeft();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    focusChild = focusedView;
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
                        // Right is taken over only on the last box (index 14), so it can step into
                        // the next page.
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

    private final View.OnFocusChangeListener boxFocusListener =
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The outer listener is called before the lock check, so it also sees focus
                    // changes made during a refill.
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
                        // Losing focus clears focusedView, so the key handlers act only while a
                        // box holds focus.
                        focusedView = null;
                    }
                }
            };
    private final View.OnClickListener boxClickListener = new OnClickListener() {
        public void onClick(View clicked) {
            if(itemClickListener!=null) {
                itemClickListener.onClick(clicked);
            }
        }
    };

    /**
     * pageSize must be above zero. Example: 31 items at 15 per page gives ceil(2.07) = 3 pages.
     */
    public static int pageCountFor(int itemCount, int pageSize) {
        return (int) Math.ceil((float) itemCount / pageSize);
    }

    /**
     * Example: absolute index 17 with page size 15 is on page 1.
     */
    public static int pageOf(int index, int pageSize) {
        return index / pageSize;
    }

    /**
     * Example: page 1 with page size 15 starts at absolute index 15.
     */
    public static int pageStartIndex(int page, int pageSize) {
        return page * pageSize;
    }

    /**
     * Example: absolute index 17 is box 2 on its page.
     */
    public static int indexInPage(int index, int pageSize) {
        return index % pageSize;
    }

    private boolean isInTopRow(FreeVideoBox box) {
        return box.adIndex < pageSize / 3;
    }

    /**
     * 上一頁按鍵, 顯示上一頁, 並且 focus 設定到 = focusIndex
     **/
    private void previousPage() {
        // A result below zero is raised to 0 by clampIndex. Example: focusIndex 7 gives -8, then
        // 0.
        int target = focusIndex - pageSize;
        requestFocusAt(target);
    }

    /**
     * 下一頁按鍵, 顯示下一頁, 並且 focus 設定到 = focusIndex
     *
     **/
    private void nextPage() {
        // A result past the end is lowered to the last item. Example: focusIndex 17 with 31 items
        // gives 32, then 30 on page 2, box 0.
        int target = focusIndex + pageSize;
        requestFocusAt(target);
    }

    /**
     * 向上按
     *
     **/
    private void moveUp() {
        int target = focusIndex;
        // Indexes 0..4 are the first row of the first page; pressing up there only sets focusIndex
        // to 0 and moves no focus.
        if (target <= 4) {
            setFocusIndex("checkUp() isTop return set 0", 0);
            return;
        }
        target -= pageSize / 3;
        requestFocusAt(target);
    }

    /**
     * 向下按
     *
     **/
    private void moveDown() {
        // One row down is one row width further, 5 with the page size of 15.
        int target = focusIndex + pageSize / 3;
        requestFocusAt(target);
    }

    /**
     * 向左按
     *
     **/
    private void moveLeft() {
        int target = focusIndex;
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
        // On the last item, focusIndex stays at itemCount - 1 and focus does not move.
        if (target >= itemCount - 1) {
            focusIndex = itemCount - 1;
            return;
        }
        target++;
        requestFocusAt(target);

    }

    public void requestFocusAt(int target) {
        int preFocusIndex = focusIndex;
        setFocusIndex("checkFocus() foc = " + target, target);
        // Clamping must come before pageOf and indexInPage, so both see an in-range index.
        clampIndex();
        boolean willTriggerNextPage = false;
        int prePageIndex = pageOf(preFocusIndex, pageSize);
        pageIndex = pageOf(focusIndex, pageSize);
        // The boxes are refilled only when the focus crosses into another page.
        if (prePageIndex != pageIndex) {
            willTriggerNextPage = true;
        }
        // 顯示頁, 為當前 focus 頁
        if (willTriggerNextPage) {
            int start = pageStartIndex(pageIndex, pageSize);
            int end = start + pageSize;
            hideRange(start, end);
        }
        try {
            // 取出新的 focusIndex(相對位置), 存入 focusedView
            int idx = indexInPage(focusIndex, pageSize);
            // The same fifteen boxes serve every page, so the box is chosen by position within the
            // page.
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
        // Locking while boxes change stops focus changes during the refill from replacing
        // focusedView.
        lock();
        // 每次, 都從0開始 填充, 例如 page 3(index 2) 會從 {0}~{14} 填起,
        int boxIdx = 0;
        for (int index = start; index < end; index++, boxIdx++) {
            if (boxIdx < pageSize) {
                FreeVideoBox box = (FreeVideoBox) boxes.get(boxIdx);
                if (index < itemCount) {
                    ProductInfo info = (ProductInfo) data.get(index);
                    box.setTag(info);
                    box.setIconUrl(info.imageUrl);
                    box.setTitle(info.description);
                    box.setFocusable(true);
                    box.setFocusableInTouchMode(true);
                    box.setVisibility(VISIBLE);
                } else {
                    // Boxes past the last item are made unfocusable and GONE, so focus search
                    // cannot land on them.
                    box.setFocusable(false);
                    box.setFocusableInTouchMode(false);
                    box.setVisibility(View.GONE);
                }
            }
        }
        // The indicator is updated before unlocking, from the already updated focusIndex.
        updatePageIndicator();
        unlock();
    }

    private void setFocusIndex(String debug, int index) {
        this.focusIndex = index;
    }

    private void updatePageIndicator() {
        pageIndicator.updatePageFromIndex(focusIndex);
    }

}
