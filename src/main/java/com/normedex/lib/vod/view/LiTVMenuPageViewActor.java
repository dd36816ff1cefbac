/*
 * Shows a list of ItemInfo entries one page at a time on a fixed set of button views, where the
 * page size is the number of numbered button ids found in the inflated layout. setData copies and
 * numbers the entries, works out the page count and binds the first page. D-pad, page and channel
 * keys, arrow clicks and setPageWithoutFocus all go through moveFocusTo, which clamps the
 * list-wide focusedIndex, rebinds the buttons when the page changes and then requests focus on the
 * button at that index's slot. Each button reports focus, click and touch back to this view, which
 * records the focused view, forwards to the caller's listeners and reads the entry's count back
 * into focusedIndex. When back or left is pressed, a view and callback registered with setAnchor
 * are told that focus left the menu.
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

import com.normedex.lib.utils.Log;
import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;

import java.util.ArrayList;

import listener.ActorItemFocusListener;
import model.ItemInfo;

/**
 * Implements the three listener interfaces so that every button found in initViews reports its
 * focus, click and touch events to this one object.
 */
public class LiTVMenuPageViewActor extends FrameLayout implements View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener {

    private Context context = null;

    private View inflatedView = null;

    private ImageView arrowUpView = null, arrowDownView = null; // 視窗兩邊的上下鍵
    private ArrayList menuButtons = null; // 當前所呈現的menu button
    private OnFocusChangeListener focusChangeListener = null; // 抓Call API端設定的listener
    private OnClickListener itemClickListener = null; // 抓Call API端設定的listener
    private final OnTouchListener itemTouchListener = null;// 抓Call API端設定的listener
    private ArrayList dataList = null; // call API端設定進來的資料
    /**
     * Overwritten in initViews with the number of buttons found, so the starting 6 only holds
     * until the constructor finishes.
     */
    private int itemsPerPage = 6; // 一頁item數

    private final int defaultStep = 1;
    private int buttonCount = 6;
    /**
     * Position in the whole dataList, not a button slot; the slot is offsetInPage(focusedIndex,
     * itemsPerPage).
     */
    private int focusedIndex = 0;
    private int dataCount = 0;
    private int pageIndex = 0;
    /**
     * Set by setData as ceil(dataCount / itemsPerPage); updateArrowVisibility and
     * setPageWithoutFocus read it.
     */
    private int pageCount = 0;

    private View lastFocusedView = null;
    private View focusedView = null;
    private View anchorView = null;
    private ActorItemFocusListener anchorCallback = null;
    /**
     * Set by setPageWithoutFocus and consumed by the next moveFocusTo, which then records the
     * slot's button but neither requests focus nor notifies.
     */
    private boolean skipFocusOnce = false;
    /**
     * Set by the page jumps so that moveFocusTo calls onFocusChange itself after requesting focus.
     */
    private boolean focusNotifyPending = false;

    /**
     * Tells the two arrows apart by view id; a click on any other view does nothing.
     */
    private final OnClickListener pagerClickListener = new OnClickListener()
    {
        public final void onClick(View view)
        {
            if (view != null)
            {
                int id = view.getId();

                if (id == arrowUpView.getId())
                {
                    triggerPrevPage();
                }
                else if (id == arrowDownView.getId())
                {
                    triggerNextPage();
                }
            }
        }
    };

    private void triggerNextPage()
    {
        focusNotifyPending = true;

        // Jumps a whole page and keeps the slot: with 6 per page, index 2 becomes 8 (page 1, slot
        // 2). With 7 entries, moveFocusTo clamps 8 down to 6.
        moveFocusTo(focusedIndex + itemsPerPage);
    }

    private void triggerPrevPage()
    {
        focusNotifyPending = true;

        moveFocusTo(focusedIndex - itemsPerPage);
    }

    private void moveFocusDown()
    {
        // Moves one entry; moving past the last button of a page goes to slot 0 of the next page,
        // which moveFocusTo rebinds.
        moveFocusTo(focusedIndex + 1);
    }

    /**
     * 處理跳頁
     */
    private void moveFocusTo(final int focus)
    {
        // Uses pageOfIndex, firstIndexOfPage and offsetInPage to turn a list-wide index into a
        // page and a slot.
        int targetFocusIndex = focus;

        // Taken before focusedIndex changes, so comparing it with the new pageIndex shows whether
        // the buttons must be rebound.
        final int oldIndex = pageOfIndex(focusedIndex,itemsPerPage);
        focusedIndex = targetFocusIndex;

        // The index is clamped to 0..dataCount-1 only after setData has stored a list; before that
        // the requested value is kept as it is.
        if (dataList != null)
        {
            if (focusedIndex > dataCount - 1)
            {
                focusedIndex = dataCount - 1;
            }

            if (focusedIndex < 0)
            {
                focusedIndex = 0;
            }
        }

        pageIndex = pageOfIndex(focusedIndex, itemsPerPage);

        // Moves inside one page just shift focus to another button; buttons are rebound only when
        // the page number changes.
        if (oldIndex != pageIndex)
        {
            final int start = firstIndexOfPage(pageIndex, itemsPerPage);
            // end may run past dataCount; bindButtons hides the slots that have no entry.
            final int end = start + itemsPerPage;
            bindButtons(start, end);
        }

        // An exception here is printed and swallowed, while focusedIndex and pageIndex have
        // already been updated above.
        try
        {
            // For example, index 8 with 6 per page gives slot 2, the third button.
            final int slot = offsetInPage(focusedIndex, itemsPerPage);
            final Object slotButton = menuButtons.get(slot);

            // 跳頁時，抓住最後被焦點的物件
            focusedView = (View) slotButton;

            if (skipFocusOnce)
            {
                // The flag is cleared so that only one moveFocusTo call skips the focus request.
                skipFocusOnce = false;
                return;
            }

            final View v = focusedView;

            v.requestFocus(); // 焦點物件，要求取得 Focus

            // Single-step moves do not pass through this branch; it runs for moves flagged by
            // triggerNextPage or triggerPrevPage.
            if (focusNotifyPending)
            {
                focusNotifyPending = false;

                onFocusChange(focusedView, true); // 向上通知焦點已被物件取得
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 兩整數進行除法運算，但進位方式採向上進位 ( e.g., 任何有小數點之結果均進 1 )。
     *
     * @param dividend
     *            被除數。
     * @param divisor
     *            除數。
     * @return 運算結果之商。
     */
    public static int divideRoundUp(final int dividend, final int divisor)
    {
        // The quotient is taken in float and rounded up: 13 items at 6 per page give 2.17, so 3
        // pages.
        return (int) Math.ceil((float) dividend / divisor);
    }

    /**
     * 指定順序， 該順序位於哪一頁。
     *
     * @param index
     *            指定的順序。
     * @param itemsPerPage
     *            每一頁所含的項目數。
     * @return 該順序位於哪一頁。
     */
    public static int pageOfIndex(final int index, final int itemsPerPage)
    {
        // Integer division: index 7 at 6 per page is page 1. Java truncates toward zero, so -1
        // also gives page 0.
        return index / itemsPerPage;
    }

    /**
     * 指定頁面，所包含的第一個順位。
     *
     * @param page
     *            指定的頁面。
     * @param itemsPerPage
     *            每一頁所含的項目數。
     * @return 該頁面所包含的第一個順位。
     */
    public static int firstIndexOfPage(final int page, final int itemsPerPage)
    {
        // Page 2 at 6 per page starts at index 12.
        return page * itemsPerPage;
    }

    /**
     * 指定順序，該順序於頁面內的順位。
     *
     * @param index
     *            指定的順序。
     * @param itemsPerPage
     *            每一頁所含的項目數。
     * @return 該順序於頁面內的順位。
     */
    public static int offsetInPage(final int index, final int itemsPerPage)
    {
        // Index 8 at 6 per page sits in slot 2.
        return index % itemsPerPage;
    }

    /**
     * 初始樹狀結構。
     *
     * @param context
     *            設定傳遞。
     * @param attrs
     *            設定傳遞。
     */
    private void initViews(Context context, AttributeSet attrs)
    {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout as this view's children.
        inflatedView = inflater.inflate(LayoutIds.MENU_PAGE_VIEW, this);

        arrowUpView = (ImageView) inflatedView.findViewById(ResourceIds.RESOURCE_ID_MENU_PAGE_VIEW_ARROW_UP);
        arrowDownView = (ImageView) inflatedView.findViewById(ResourceIds.RESOURCE_ID_MENU_PAGE_VIEW_ARROW_DOWN);

        arrowUpView.setClickable(true);
        arrowUpView.setOnClickListener(pagerClickListener);

        arrowDownView.setClickable(true);
        arrowDownView.setOnClickListener(pagerClickListener);

        menuButtons = new ArrayList();

        // Probes the ids menu_page_view_menu_0, _1 and so on, up to 99, and stops at the first
        // name the resources do not define.
        for (int i = 0; i < 100; ++i)
        {
            try
            {
                // 尋找layout.xml內定義的button id
                String idString = "menu_page_view_menu_" + i;
                // getIdentifier returns 0 when no resource has that name, which ends the search
                // below.
                int id = this.getResources().getIdentifier(idString, "id", this.getContext().getPackageName());
                Log.e("LiTVMenuPageViewActor", " layout id = " + id);

                if (0 == id)
                {
                    Log.e("LiTVMenuPageViewActor", " find layout id = 0, break");
                    break;
                }

                // Each found id is cast to LiTVMenuButtonActor; a failed lookup or cast goes to
                // the catch block and stops the search.
                LiTVMenuButtonActor button = (LiTVMenuButtonActor) inflatedView.findViewById(id);
                button.selectedIndex = i;
                button.setOnItemTouchListener(this);

                button.setOnItemClickListener(this); // 承接 點擊事件
                button.setOnItemFocusChangeListener(this); // 承接 焦點事件

                menuButtons.add(button);

                // Buttons stay hidden until bindButtons gives them an entry.
                button.setVisibility(View.INVISIBLE);
            }
            catch (Exception e)
            {
                Log.e("LiTVMenuPageViewActor", " find layout id exception = " + e.getMessage());
                break;
            }
        }

        // 取得一頁放幾筆資料
        itemsPerPage = menuButtons.size();
        // The page size must be at least one, because pageOfIndex and offsetInPage divide by it.
        buttonCount = itemsPerPage;

        Log.info("LiTVMenuPageViewActor", " ITEM_COUNT_PER_PAGE = " + itemsPerPage);
    }

    /**
     * 指派資料到按鈕上。
     *
     * @param start
     *            指定產生的範圍起點。
     * @param end
     *            指定產生的範圍迄點。
     */
    private void bindButtons(final int start, final int end)
    {
        // dataIndex runs from start to end-1 while buttonIndex runs over the slots from 0, so the
        // first entry of the page goes to the first button.
        int dataIndex = start;

        for (int buttonIndex = 0; dataIndex < end; ++dataIndex, ++buttonIndex) // 放入按鈕
        {
            if (buttonIndex < buttonCount)
            {
                final LiTVMenuButtonActor button = (LiTVMenuButtonActor) menuButtons.get(buttonIndex);

                if (buttonIndex - 1 < 0)
                {
                    // The first slot's up-focus points at itself, so the framework's own focus
                    // search cannot leave the top of the list.
                    button.setNextFocusUpId(button.getId());
                }

                if (end == buttonIndex + 1)
                {
                    button.setNextFocusDownId(button.getId());
                }

                // Slots with no entry are hidden: 13 entries on page 2 (start 12) show entry 12 in
                // slot 0 and hide slots 1 to 5.
                if (dataIndex < dataCount)
                {
                    final ItemInfo itemInfo = (ItemInfo) dataList.get(dataIndex);
                    button.setMenuButtonData(itemInfo);
                    button.setVisibility(View.VISIBLE);

                    // Stores the ItemInfo as the button's tag, which onFocusChange later reads for
                    // its count.
                    showButtonWithData(button, itemInfo);
                }
                else
                {
                    button.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Called after every rebind, so the arrows follow the pageIndex that the caller set before
        // binding.
        updateArrowVisibility();
    }

    /**
     * 設定關於該按鈕物件同個實體具有之運用資料。
     *
     * @param button
     *            該按鈕物件。
     * @param data
     *            運用資料。可為空值。
     */
    private void showButtonWithData(final LiTVMenuButtonActor button, final Object data)
    {
        button.setVisibility(View.VISIBLE);

        if (data != null)
        {
            button.setTag(data);
        }
    }

    /**
     * 處理按鈕頁面切換按鈕的可視化。
     */
    private void updateArrowVisibility()
    {
        // Reads pageIndex and pageCount, so both must be current. With 13 entries at 6 per page:
        // page 0 shows only the down arrow, page 1 shows both and page 2 shows only the up arrow.
        if (dataList == null || dataList.isEmpty() || dataList.size() <= itemsPerPage)
        {
            // 若資料為空值，或資料總數小於或等於畫面能容納：雙箭頭都不可視。

            arrowDownView.setVisibility(View.INVISIBLE);
            arrowUpView.setVisibility(View.INVISIBLE);
        }
        else
        {
            if (pageIndex == 0)
            {
                // 目前是第一頁，只有向後箭頭可視。

                arrowDownView.setVisibility(View.VISIBLE);
                arrowUpView.setVisibility(View.INVISIBLE);
            }
            else if (pageIndex > 0 && pageIndex == pageCount - 1)
            {
                // 若目前頁面為最尾頁: 向後無其他頁時，向後箭頭不可視。

                arrowDownView.setVisibility(View.INVISIBLE);
                arrowUpView.setVisibility(View.VISIBLE);
            }
            else if (pageIndex > 0 && pageIndex < pageCount)
            {
                // 若目前頁面有介於：非首頁與非尾頁之間，雙箭頭皆可視。

                arrowDownView.setVisibility(View.VISIBLE);
                arrowUpView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 清除物件之選取焦點。
     */
    public void clearSelection()
    {
        for (Object item : menuButtons)
        {
            LiTVMenuButtonActor button = (LiTVMenuButtonActor) item;

            // Unselects each button, including hidden ones; onFocusChange calls this before
            // recording a new focus.
            button.setSelected(false);
        }
    }

    /**
     * 重設焦點於第一個項目。
     */
    public void resetFocus()
    {
        // Needs at least one button. It only records references: it does not request focus, change
        // focusedIndex or rebind.
        View defaultObject = (View) menuButtons.get(0);

        lastFocusedView = defaultObject;
        focusedView = lastFocusedView;

        anchorView = null;
        // Clearing the anchor turns off the back and left handling in dispatchKeyEvent until
        // setAnchor is called again.
        anchorCallback = null;
    }

    public void hideAllButtons()
    {
        if (menuButtons == null || menuButtons.isEmpty()) {
            return;
        }

        for (Object itemObject : menuButtons)
        {
            LiTVMenuButtonActor menuButton = (LiTVMenuButtonActor)itemObject;
            menuButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setAnchor(final View anchor, final ActorItemFocusListener callback)
    {
        // A null anchor or callback is ignored and any earlier anchor stays in place.
        if (anchor == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        anchorView = anchor;
        anchorCallback = callback;
    }

    /**
     * LiTVMenuPageViewActor constructor
     *
     * @param context
     *            context
     * @param attrs
     *            attrs
     */
    public LiTVMenuPageViewActor(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Runs after super so the inflater can attach children to this already built layout.
        initViews(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Each handled case acts only on ACTION_DOWN, and only while the focused view is one of
        // the buttons; anything else goes to the normal dispatch.
        boolean handled = false;

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
                if ((action == KeyEvent.ACTION_DOWN) && focusedView != null && focusedView instanceof LiTVMenuButtonActor)
                {
                    // Requires real Android focus, so keys are passed on after onFocusChange has
                    // cleared focusedView or while focus is elsewhere.
                    if (focusedView.isFocused())
                    {
                        moveFocusUp();
                        handled = true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if ((action == KeyEvent.ACTION_DOWN) && focusedView != null && focusedView instanceof LiTVMenuButtonActor)
                {
                    if (focusedView.isFocused())
                    {
                        moveFocusDown();
                        handled = true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_DOWN && anchorView != null && anchorCallback != null && focusedView != null && focusedView instanceof LiTVMenuButtonActor)
                {
                    // Marks the current button as selected before telling the anchor callback that
                    // the menu lost focus, then consumes the key.
                    focusedView.setSelected(true);

                    anchorCallback.onFocusLost(anchorView);
                    handled = true;
                }
                break;

            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                if ((action == KeyEvent.ACTION_DOWN) && focusedView != null && focusedView instanceof LiTVMenuButtonActor)
                {
                    if (focusedView.isFocused())
                    {
                        triggerPrevPage();
                        handled = true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if ((action == KeyEvent.ACTION_DOWN) && focusedView != null && focusedView instanceof LiTVMenuButtonActor)
                {
                    if (focusedView.isFocused())
                    {
                        triggerNextPage();
                        handled = true;
                    }
                }
                break;

            default:
                break;
        }

        if (handled)
        {
            return true;
        }
        else
        {
            return super.dispatchKeyEvent(event);
        }
    }

    private void moveFocusUp()
    {
        // defaultStep is 1, so this is the upward mirror of moveFocusDown.
        moveFocusTo(focusedIndex - defaultStep);
    }

    /**
     * 回傳設定給本顯示視窗之列表所呈現之焦點項目之順位。
     *
     * @return 目前之焦點項目之順位。
     */
    public int getFocusedIndex()
    {
        // Clamps the stored index to the current list and writes it back before returning it; with
        // no data it returns 0.
        if (dataList == null || dataList.isEmpty())
            return 0;

        if (focusedIndex < 0)
            focusedIndex = 0;

        if (focusedIndex >= dataList.size())
            focusedIndex = dataList.size() - 1;

        return focusedIndex;
    }

    public View getFocusedView()
    {
        return focusedView;
    }

    public View getLastedFocusView()
    {
        return lastFocusedView;
    }

    public View getSelectedView()
    {
        // Returns the first selected button in slot order, or null when none is selected.
        for (Object item : menuButtons)
        {
            LiTVMenuButtonActor button = (LiTVMenuButtonActor) item;

            if (button.isSelected())
                return button;
        }

        return null;
    }

    @Override
    public void onClick(View v)
    {
        // The caller's listener gets the clicked button first.
        if (itemClickListener != null)
        {
            itemClickListener.onClick(v);
        }

        if (v != null)
        {
            final Object itemData = v.getTag();

            if (itemData != null && itemData instanceof ItemInfo)
            {
                final ItemInfo item = (ItemInfo) itemData;
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Called by the buttons, by moveFocusTo after a page jump and by onTouch; the caller's
        // listener is told first, for both gaining and losing focus.
        if (focusChangeListener != null)
        {
            focusChangeListener.onFocusChange(v, hasFocus);
        }

        if (hasFocus)
        {
            Log.debug("LiTVMenuPageViewActor", "LiTVMenuPageViewActor JoeTrace LiTVMenuPageView get focus " + v);

            // 處理焦點屬性變更
            clearSelection();

            // lastFocusedView keeps this button even after focusedView is cleared on focus loss.
            lastFocusedView = v;
            focusedView = v;

            if (anchorView != null)
            {
                // Marks the anchor as selected while the menu holds focus.
                anchorView.setSelected(true);
            }

            for (Object i : menuButtons)
            {
                LiTVMenuButtonActor button = (LiTVMenuButtonActor) i;

                // Matches the focused view to a button and takes the entry's count as
                // focusedIndex, so the index stays correct when focus moves by touch or by default
                // focus search.
                if (button.equals(focusedView))
                {
                    Object tag = button.getTag();

                    if (tag instanceof ItemInfo)
                    {
                        ItemInfo itemInfo = (ItemInfo) tag;

                        focusedIndex = itemInfo.count;
                    }

                    return;
                }
            }
        }
        else
        {
            // Clears focusedView only when the view losing focus is the one recorded, so a late
            // loss event from another button leaves the current one in place.
            if (v != null && v.equals(focusedView))
            {
                focusedView = null;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // A touch counts as gaining focus; returning false leaves the event free for normal touch
        // and click handling.
        if (v != null)
            onFocusChange(v, true);

        return false;
    }

    /**
     * 設定傳入可視元件之資料
     *
     * @param data
     *            資料陣列
     */
    public void setData(final ArrayList<ItemInfo> data)
    {
        // A null or empty list is ignored and the previous entries stay shown.
        if (data == null || data.isEmpty())
            return;

        focusedIndex = 0;
        pageIndex = 0;

        // The new ArrayList copies references only; the count field set below is written onto the
        // caller's ItemInfo objects.
        dataList = new ArrayList<ItemInfo>(data);
        dataCount = dataList.size();

        for (int i = 0; i < dataCount; ++i)
        {
            ItemInfo item = (ItemInfo) dataList.get(i);
            // count is each entry's position in the list, which onFocusChange reads back as
            // focusedIndex.
            item.count = i;
        }

        // For example, 13 entries at 6 per page give 3 pages.
        pageCount = divideRoundUp(dataCount, itemsPerPage);

        clampFocusIndex();

        pageIndex = pageOfIndex(focusedIndex, itemsPerPage);

        // 處理按鈕頁面切換按鈕的可視化
        updateArrowVisibility();

        // 將資料放入按鈕
        final int start = firstIndexOfPage(pageIndex, itemsPerPage);
        final int end = start + itemsPerPage;
        // Binds the first page but does not request focus on any button.
        bindButtons(start, end);
    }

    private void clampFocusIndex()
    {
        // Without data there is no range to clamp to, so the index is left as it is.
        if (dataList == null) {
            return;
        }

        if  (focusedIndex > dataCount - 1)
        {
            focusedIndex = dataCount - 1;
        }

        if (focusedIndex < 0)
        {
            focusedIndex = 0;
        }
    }

    public void setOnItemClickListener(OnClickListener listener)
    {
        itemClickListener = listener;
    }

    public void setOnItemFocusChangeListener(OnFocusChangeListener listener)
    {
        focusChangeListener = listener;
    }

    /**
     * 直接以呼叫的方式進入該遠端訊號的指定頁面，並且不需要焦點事件。
     *
     * @param page
     *            設定之分頁。
     */
    public void setPageWithoutFocus(int page)
    {
        // Pages outside 0..pageCount-1 are ignored; pageCount is 0 until setData runs.
        if (page < 0)
            return;

        if (page >= pageCount)
            return;

        int index = page * itemsPerPage;

        if (index >= dataList.size())
        {
            return;
        }

        // Focus goes to the first entry of the page: page 2 at 6 per page gives index 12, slot 0.
        focusedIndex = index;

        clampFocusIndex();

        pageIndex = page;

        skipFocusOnce = true;

        // The buttons are bound here, so the moveFocusTo below sees no page change, does not
        // rebind and only records slot 0's button.
        bindButtons(index, index + itemsPerPage);

        moveFocusTo(focusedIndex);
    }
}
