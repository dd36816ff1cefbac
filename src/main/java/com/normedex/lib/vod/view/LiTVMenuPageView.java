/*
 * A paged vertical menu for remote-control navigation: it inflates a layout picked by screen type
 * and a mode attribute, collects the layout's numbered MenuButton slots, and shows the data list
 * one page-sized window at a time. setData removes duplicate keys, numbers the items, counts the
 * pages and fills the first page. Up/down keys, page keys, arrow clicks and the public focus
 * methods all go through applyFocusIndex, which clamps the absolute index, refills the slots when
 * the page changes and then focuses the matching slot. onFocusChange works the other way: it reads
 * the focused button's MenuItem tag back into focusedIndex. The flags skipFocusRequest and
 * focusChangePending each change the behaviour of the next applyFocusIndex call only, which then
 * clears the flag it acted on.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.StyleableAttrs;
import com.normedex.lib.view.ResourceIds;

import java.util.ArrayList;
import java.util.Iterator;

import ui.item.MenuItem;

import listener.ActorItemFocusListener;

import version.VersionChecker;

/**
 * Registers itself as each button's touch, click and focus listener, so it can track the focus
 * index before passing click and focus events on to the outside listeners.
 */
public class LiTVMenuPageView extends FrameLayout implements View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener
{

    final static private String TAG = "LiTVMenuPageView";

    private Context context = null;
    private View pageLayout = null;
    private FrameLayout pageContainer = null;
    private ImageView prevArrow = null;
    private ImageView nextArrow = null;
    /**
     * Button slots in slot order; slot i shows data item pageStartIndex(currentPage) + i.
     */
    private ArrayList menuButtons = null;
    private OnFocusChangeListener itemFocusChangeListener = null;
    private OnClickListener itemClickListener = null;
    private final OnTouchListener itemTouchListener = null;

    private ArrayList dataList = null;
    /**
     * Both sizes are reset to the number of buttons found in the inflated layout, so 8 holds only
     * until inflation.
     */
    private int buttonCount = 8;
    private int itemsPerPage = 8;

    /**
     * Absolute position in dataList, not a slot number; indexInPage turns it into a slot.
     */
    private int focusedIndex;
    private int dataCount;
    private int currentPage;
    /**
     * Set by setData from the item count and the page size.
     */
    private int pageCount;

    private final int defaultMode = 1;

    /*
     * The button that currently holds focus. On DPAD right it is marked as
     * selected and the callback is invoked with the caller's view.
     */
    private View focusedView = null;
    /**
     * Handed back to callback.onFocusLost when DPAD right is pressed.
     */
    private View callbackView = null;
    private ActorItemFocusListener callback = null;

    /*
     * When set, the next focus index change only moves the page and does not
     * request focus for the button.
     */
    private boolean skipFocusRequest = false;
    // Forces an onFocusChange callback after a page jump
    private boolean focusChangePending = false;

    /**
     * With 20 items and 8 per page (3 pages), page 0 shows only the next arrow, page 2 only the
     * previous arrow and page 1 both; a list that fits on one page hides both.
     */
    private void updateArrows()
    {
        if ((dataList == null) || (dataList.isEmpty()) || (dataList.size() <= itemsPerPage))
        {

            nextArrow.setVisibility(View.INVISIBLE);
            prevArrow.setVisibility(View.INVISIBLE);
        }
        else
        {
            if (currentPage == 0)
            {
                nextArrow.setVisibility(View.VISIBLE);
                prevArrow.setVisibility(View.INVISIBLE);
            }
            else if ((currentPage > 0) && (currentPage == (pageCount - 1)))
            {
                nextArrow.setVisibility(View.INVISIBLE);
                prevArrow.setVisibility(View.VISIBLE);
            }
            else if ((currentPage > 0) && (currentPage < pageCount))
            {
                nextArrow.setVisibility(View.VISIBLE);
                prevArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the same slot on the next page, e.g. index 3 becomes 11; past the end it is clamped,
     * so with 20 items index 13 becomes 21 and then 19. The pending flag forces a focus callback,
     * because the same slot's button may already hold focus, and then requestFocus raises no focus
     * change.
     */
    private void nextPage()
    {
        focusChangePending = true;
        applyFocusIndex(focusedIndex + itemsPerPage);
    }

    private void previousPage()
    {
        focusChangePending = true;
        applyFocusIndex(focusedIndex - itemsPerPage);
    }

    private void moveFocusForward()
    {
        applyFocusIndex(focusedIndex + 1);
    }

    /**
     * The old page is taken before focusedIndex is overwritten so the two pages can be compared;
     * the slots are refilled only when the page really changes.
     */
    private void applyFocusIndex(final int targetIndex)
    {
        final int previousPage = pageOf(focusedIndex, itemsPerPage);
        focusedIndex = targetIndex;
        clampFocusIndex();
        // Clamping comes before the page is computed, so an index beyond the data never selects an
        // empty page.
        currentPage = pageOf(focusedIndex, itemsPerPage);
        if (previousPage != currentPage)
        {
            final int firstIndex = pageStartIndex(currentPage, itemsPerPage);
            fillButtons(firstIndex, firstIndex + itemsPerPage);
        }
        try
        {
            // E.g. index 19 with 8 per page is slot 3 of page 2.
            final int slot = indexInPage(focusedIndex, itemsPerPage);
            focusedView = (View)menuButtons.get(slot);
            // The silent path returns after updating focusedView and leaves focusChangePending set
            // for a later call.
            if (skipFocusRequest)
            {
                skipFocusRequest = false;
                return;
            }
            focusedView.requestFocus();
            if (focusChangePending)
            {
                focusChangePending = false;
                onFocusChange(focusedView, true);
            }
        }
        catch (final Exception e)
        {
            // Failures such as a slot number past the button list are only printed, leaving
            // focusedIndex and the page already updated.
            e.printStackTrace();
        }
    }

    /**
     * The upper bound is applied first, so an empty list (dataCount 0) goes to -1 and then ends at
     * 0.
     */
    private void clampFocusIndex()
    {
        if (dataList == null)
        {
            return;
        }
        if (focusedIndex > dataCount - 1)
        {
            focusedIndex = dataCount - 1;
        }
        if (focusedIndex < 0)
        {
            focusedIndex = 0;
        }
    }

    private void moveFocusBackward()
    {
        applyFocusIndex(focusedIndex - 1);
    }

    /**
     * Rounds up: 20 items at 8 per page gives 2.5, so 3 pages; 0 items gives 0 pages.
     */
    public static int countPages(final int dataCount, final int pageSize)
    {
        return (int)Math.ceil(dataCount / (float)pageSize);
    }

    public static int pageOf(final int focusedIndex, final int pageSize)
    {
        return focusedIndex / pageSize;
    }

    public static int pageStartIndex(final int currentPage, final int pageSize)
    {
        return currentPage * pageSize;
    }

    public static int indexInPage(final int focusedIndex, final int pageSize)
    {
        return focusedIndex % pageSize;
    }

    /**
     * Screen type 1 allows only modes 5 and 4, screen type 0 allows modes 1 to 5 with 1 as
     * fallback, and any other screen type keeps mode 4. The layout is attached to this view as its
     * root.
     */
    private void inflateLayout(final int mode)
    {

        LayoutInflater layoutInflater = null;
        int layoutResId = LayoutIds.menuPageMode4;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (VersionChecker.getScreenType(context) == 1)
        {

            if (mode == 5)
            {
                layoutResId = LayoutIds.menuPageMode5;
            }
            else
            {
                layoutResId = LayoutIds.menuPageMode4;
            }

        }
        else if (VersionChecker.getScreenType(context) == 0)
        {
            if (mode == 1)
            {
                layoutResId = LayoutIds.menuPageMode1;
            }
            else if (mode == 2)
            {
                layoutResId = LayoutIds.menuPageMode2;
            }
            else if (mode == 3)
            {
                layoutResId = LayoutIds.menuPageMode3;
            }
            else if (mode == 4)
            {
                layoutResId = LayoutIds.menuPageMode4;
            }
            else if (mode == 5)
            {
                layoutResId = LayoutIds.menuPageMode5;
            }
            else
            {
                layoutResId = LayoutIds.menuPageMode1;
            }

        }

        pageLayout = layoutInflater.inflate(layoutResId, this);
        pageContainer = (FrameLayout)pageLayout.findViewById(ResourceIds.menuPageContainer);

        prevArrow = (ImageView)pageLayout.findViewById(ResourceIds.menuPagePrevArrow);
        prevArrow.setClickable(true);
        prevArrow.setOnClickListener(arrowClickListener);

        nextArrow = (ImageView)pageLayout.findViewById(ResourceIds.menuPageNextArrow);
        nextArrow.setClickable(true);
        nextArrow.setOnClickListener(arrowClickListener);

        menuButtons = new ArrayList();
        // Buttons are looked up by resource name with suffixes 0, 1, 2 and so on. The first
        // missing id ends the search, so the layout's buttons must be numbered without gaps from
        // 0, and at most 100 are read.
        for (int i = 0; i < 100; i++)
        {
            try
            {
                final String buttonIdName = "menu_page_view_menu_" + i;
                final int buttonId = getResources().getIdentifier(buttonIdName, "id", getContext().getPackageName());
                Log.i(TAG, " layout id = " + buttonId);
                if (buttonId == 0)
                {
                    Log.i(TAG, " find layout id = 0, break");
                    break;
                }
                // An id whose view is missing or is not a MenuButton throws; the catch below then
                // ends the search.
                final MenuButton menuButton = (MenuButton)pageLayout.findViewById(buttonId);
                menuButton.index = i;
                menuButton.setOnItemTouchListener(this);
                menuButton.setOnItemClickListener(this);
                menuButton.setOnItemFocusChangeListener(this);

                menuButtons.add(menuButton);
                // Every slot starts hidden until fillButtons gives it data.
                menuButton.setVisibility(View.INVISIBLE);
            }
            catch (final Exception ex)
            {
                Log.i(TAG, " find layout id exception = " + ex.getMessage());
                break;
            }
        }
        // The page size follows the layout, so every page calculation depends on how many buttons
        // were found.
        itemsPerPage = menuButtons.size();
        buttonCount = itemsPerPage;
        Log.e(TAG, " ITEM_COUNT_PER_PAGE = " + itemsPerPage);
    }

    /**
     * The layout is inflated only when the mode attribute is present in the XML; the container is
     * then set to wrap its content.
     */
    private void readAttributes(final Context context, final AttributeSet attrs)
    {
        final TypedArray arr = context.obtainStyledAttributes(attrs, StyleableAttrs.menuPageView);
        final int count = arr.getIndexCount();
        for (int i = 0; i < count; i++)
        {
            final int index = arr.getIndex(i);
            if (index == StyleableAttrs.menuPageViewMode)
            {
                inflateLayout(arr.getInt(index, 1));
            }
        }
        arr.recycle();

        if (pageContainer != null)
        {
            final ViewGroup.LayoutParams pageParams = pageContainer.getLayoutParams();
            pageParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            pageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pageContainer.setLayoutParams(pageParams);
        }
    }

    /**
     * Fills slots from data indices startIndex up to endIndex; slots past the button count are
     * skipped.
     */
    private void fillButtons(final int startIndex, final int endIndex)
    {
        for (int dataIndex = startIndex, btnIndex = 0; dataIndex < endIndex; dataIndex++, btnIndex++)
        {
            if (btnIndex < buttonCount)
            {
                final MenuButton btn = (MenuButton)menuButtons.get(btnIndex);

                if (btnIndex - 1 < 0)
                {
                    // Slot 0 points its up-focus at itself so the default focus search cannot
                    // leave the menu upward.
                    btn.setNextFocusUpId(btn.getId());
                }
                if (btnIndex + 1 == endIndex)
                {
                    btn.setNextFocusDownId(btn.getId());
                }

                // On a last page that is not full, the extra slots are hidden: 20 items on page 2
                // covers indices 16 to 23, so slots 4 to 7 are hidden.
                if (dataIndex < dataCount)
                {
                    final MenuItem menu = (MenuItem)dataList.get(dataIndex);
                    btn.setMenuButtonData(menu);
                    btn.setVisibility(View.VISIBLE);
                    bindButton(btn, menu);
                }
                else
                {
                    btn.setVisibility(View.INVISIBLE);
                }
            }
        }

        updateArrows();
    }

    /**
     * The tag carries the MenuItem so onFocusChange can map a button back to its absolute index.
     */
    private void bindButton(final MenuButton btn, final Object data)
    {
        btn.setVisibility(View.VISIBLE);
        if (data != null)
        {
            btn.setTag(data);
        }
    }

    /**
     * Set the caller's view and callback
     * 
     * @param srcView
     *            The caller's view
     * @param listener
     *            The callback invoked when DPAD right is pressed on a button
     */
    public void setCallback(final View srcView, final ActorItemFocusListener listener)
    {
        // A call with either argument null is ignored and keeps the previous view and callback.
        if (srcView == null)
        {
            return;
        }
        if (listener == null)
        {
            return;
        }
        callbackView = srcView;
        callback = listener;
    }

    /**
     * Clear the selected property of all the buttons
     */
    public void clearSelection()
    {
        for (int i = 0; i < menuButtons.size(); i++)
        {
            ((MenuButton)menuButtons.get(i)).setSelected(false);
        }
    }

    /**
     * Clear the data list
     */
    public void clearData()
    {
        // Only the list and the count are reset; the buttons, pageCount and page keep their
        // current state until hideButtons or setData.
        if (dataList == null)
        {
            return;
        }
        dataList.clear();
        dataCount = 0;
    }

    /**
     * Reset the focus to the first button and drop the caller's view and
     * callback
     */
    public void resetFocus()
    {
        // Only focusedView is changed; focusedIndex stays the same and no focus is requested.
        focusedView = (View)menuButtons.get(0);
        callbackView = null;
        callback = null;
    }

    /**
     * Hide all the buttons
     */
    public void hideButtons()
    {
        if ((menuButtons == null) || menuButtons.isEmpty())
        {
            return;
        }

        final Iterator it = menuButtons.iterator();
        while (it.hasNext())
        {
            final MenuButton button = (MenuButton)it.next();
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Check if the data list is empty.
     * 
     * @return Data list is empty or not
     */
    public boolean isDataEmpty()
    {
        return (dataList == null) || dataList.isEmpty();
    }

    /**
     * Moves the index and the page contents without moving Android focus; the flag is used up by
     * this one call.
     */
    public void applyFocusIndexSilently(final int index)
    {
        skipFocusRequest = true;
        applyFocusIndex(index);
    }

    public void focusIndex(final int index)
    {
        applyFocusIndex(index);
    }

    public void selectFocusedView()
    {
        // The catch also covers a null focusedView, for example after it lost focus.
        try
        {
            focusedView.setSelected(true);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The layout and the button slots are built while the attributes are read, before any data is
     * set.
     */
    public LiTVMenuPageView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
    }

    /**
     * Keys are handled only on ACTION_DOWN. A handled key returns true, so the default focus
     * search does not also move focus; every other key goes to super.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event)
    {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        switch (action)
        {
        case KeyEvent.ACTION_DOWN:
            switch (keyCode)
            {
            case KeyEvent.KEYCODE_DPAD_UP:
            {
                if ((focusedView != null) && (focusedView instanceof MenuButton) && focusedView.isFocused())
                {
                    moveFocusBackward();
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
            {
                if ((focusedView != null) && (focusedView instanceof MenuButton) && focusedView.isFocused())
                {
                    moveFocusForward();
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            {
                // DPAD right needs both halves of setCallback and does not require the button to
                // be focused; the button is marked selected before control is handed to the
                // caller.
                if (callbackView == null)
                {
                    break;
                }
                if (callback == null)
                {
                    break;
                }
                if ((focusedView != null) && (focusedView instanceof MenuButton))
                {

                    focusedView.setSelected(true);
                    callback.onFocusLost(callbackView);
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            {
                if ((focusedView != null) && (focusedView instanceof MenuButton) && focusedView.isFocused())
                {
                    previousPage();
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            {
                if ((focusedView != null) && (focusedView instanceof MenuButton) && focusedView.isFocused())
                {
                    nextPage();
                    return true;
                }
                break;
            }
            }
            break;
        case KeyEvent.ACTION_UP:
            break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clamps against the current list size and stores the result; an empty or missing list always
     * gives 0.
     */
    public int getFocusedIndex()
    {
        if ((dataList == null) || dataList.isEmpty())
        {
            return 0;
        }
        if (focusedIndex < 0)
        {
            focusedIndex = 0;
        }
        if (focusedIndex >= dataList.size())
        {
            focusedIndex = dataList.size() - 1;
        }
        return focusedIndex;
    }

    public View getFocusedView()
    {
        return focusedView;
    }

    /**
     * Returns the first selected button in slot order, or null; selection is set by DPAD right or
     * selectFocusedView and cleared on each focus gain.
     */
    public View getSelectedView()
    {
        final Iterator it = menuButtons.iterator();
        while (it.hasNext())
        {
            final MenuButton button = (MenuButton)it.next();
            if (button.isSelected())
            {
                return button;
            }
        }
        return null;
    }

    @Override
    public void onClick(final View v)
    {
        // The outside listener is told first, whatever the tag holds.
        if (itemClickListener != null)
        {
            itemClickListener.onClick(v);
        }

        if (v != null)
        {
            final Object tag = v.getTag();

            if (tag != null)
            {
                if (tag instanceof MenuItem)
                {
                    final MenuItem menuItemData = (MenuItem)tag;
                }

            }

        }
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus)
    {
        // The outside listener sees both gains and losses before the internal state changes.
        if (itemFocusChangeListener != null)
        {
            itemFocusChangeListener.onFocusChange(v, hasFocus);
        }

        if (hasFocus)
        {
            Log.d(TAG, TAG + " AlexTrace " + TAG + " get focus " + v);
            // Any selection left from DPAD right is dropped once a button gains focus.
            clearSelection();
            focusedView = v;
            final Iterator it = menuButtons.iterator();
            while (it.hasNext())
            {
                final MenuButton button = (MenuButton)it.next();
                if (button.equals(focusedView))
                {
                    final Object tag = button.getTag();
                    if (tag instanceof MenuItem)
                    {
                        final MenuItem menuItemData = (MenuItem)tag;
                        // MenuItem.index was set by setData, so this restores the absolute
                        // position, e.g. slot 3 on page 2 gives 19.
                        focusedIndex = menuItemData.index;
                    }
                    break;
                }
            }
        }
        else
        {
            if (v != null)
            {
                // A focus loss clears focusedView only when it comes from the tracked button, so a
                // loss reported by another view leaves the newer focus in place.
                if (v.equals(focusedView))
                {
                    focusedView = null;
                }
            }
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        // A touch counts as a focus gain so the index and selection follow touch input too;
        // returning false lets the button still handle the touch.
        if (v != null)
        {
            onFocusChange(v, true);
        }
        return false;
    }

    public void setData(final ArrayList<MenuItem> items)
    {
        // Null or empty input is ignored and the previous data stays shown.
        if ((items == null) || items.isEmpty())
        {
            return;
        }

        focusedIndex = 0;
        currentPage = 0;

        // Drop items whose key repeats an earlier one (case-insensitive)
        for (int i = 0; i < items.size(); i++)
        {
            final MenuItem a = items.get(i);
            for (int j = i + 1; j < items.size(); j++)
            {
                final MenuItem b = items.get(j);
                if (a.key.equalsIgnoreCase(b.key))
                {
                    items.remove(b);
                    j--;
                }
            }
        }

        dataList = new ArrayList(items);
        dataCount = dataList.size();
        // Each item's index is its position after duplicates are removed, which onFocusChange
        // relies on.
        for (int i = 0; i < dataCount; i++)
        {
            ((MenuItem)dataList.get(i)).index = i;

        }
        pageCount = countPages(dataCount, itemsPerPage);

        // New data always starts on the first page, with focus on item 0.
        clampFocusIndex();
        currentPage = pageOf(focusedIndex, itemsPerPage);
        updateArrows();
        final int firstIndex = pageStartIndex(currentPage, itemsPerPage);
        fillButtons(firstIndex, firstIndex + itemsPerPage);
    }

    public void setOnItemClickListener(final OnClickListener listener)
    {
        itemClickListener = listener;
    }

    public void setOnItemFocusChangeListener(final OnFocusChangeListener listener)
    {
        itemFocusChangeListener = listener;
    }

    /**
     * Page numbers outside 0 to pageCount-1 are ignored.
     */
    public void setPageWithoutFocus(final int currentPage)
    {
        if (currentPage < 0)
        {
            return;
        }

        if (currentPage >= pageCount)
        {
            return;
        }

        final int dataIndex = pageStartIndex(currentPage, itemsPerPage);
        if (dataIndex < dataList.size())
        {
            focusedIndex = dataIndex;
            clampFocusIndex();
            this.currentPage = currentPage;
            // This arms the applyFocusIndex call below to change the index without requesting
            // focus. The buttons are refilled here directly.
            skipFocusRequest = true;
            // The slots must be filled here: applyFocusIndex takes the old page from the already
            // updated focusedIndex, sees no page change and would not refill.
            fillButtons(dataIndex, dataIndex + itemsPerPage);

            applyFocusIndex(focusedIndex);
        }
    }

    /**
     * Arrows are told apart by view id, so the two arrows need different ids.
     */
    private final OnClickListener arrowClickListener = new OnClickListener()
    {

        @Override
        public void onClick(final View v)
        {
            if (v != null)
            {

                final int vId = v.getId();
                if (vId == prevArrow.getId())
                {
                    previousPage();
                }
                else if (vId == nextArrow.getId())
                {
                    nextPage();
                }

            }
        }

    };

}
