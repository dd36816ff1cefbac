/*
 * A paged vertical menu that shows a data list of MenuItem objects ten at a time on a fixed pool
 * of ten buttons, with up and down arrows for paging. setData copies the list, numbers each item
 * and binds the first page. After that, D-pad keys, arrow clicks and touch all go through
 * selectIndex, which keeps the absolute focusedIndex in range, rebinds the buttons when the page
 * changes, and moves focus to the button in the matching slot. Each button's tag holds its
 * MenuItem, so onFocusChange can turn a focused button back into an absolute index. Focus and
 * click events are forwarded to the listeners set from outside.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.normedex.lib.utils.Log;
import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;

import java.util.ArrayList;
import java.util.Iterator;

import listener.ActorItemFocusListener;
import listener.PageRefreshListener;
import ui.item.MenuItem;

/**
 * The view registers itself as the touch, click and focus listener of every button, so all button
 * events arrive here before they are passed on.
 */
public class SeriesMenuListViewV4 extends FrameLayout implements View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener
{
    private final int pageSize = 10;
    private Context context = null;
    private View rootView = null;
    private LinearLayout buttonLayout = null;

    private ImageView upArrow = null;
    private ImageView downArrow = null;
    private ArrayList buttons = null;

    private OnFocusChangeListener focusChangeListener = null;
    private OnClickListener clickListener = null;

    private ArrayList data = null;
    /**
     * Absolute position in data, not in the page; its slot on screen is focusedIndex % 10 and its
     * page is focusedIndex / 10.
     */
    private int focusedIndex = 0;
    /**
     * Cached by setData and used as the upper bound by clampIndex and bindButtons.
     */
    private int dataSize = 0;

    private int currentPageId = 0;
    private int pageCount = 0;

    private View focusedView = null;
    private View selectedView = null;

    private ActorItemFocusListener itemSelectListener = null;

    /**
     * One-shot flag read by selectIndex: when set, the target button is marked selected and focus
     * is not requested.
     */
    private boolean selectWithoutFocus = false;
    /**
     * One-shot flag set by paging so that selectIndex calls onFocusChange itself; a page jump
     * lands on the same slot, and requesting focus on a button that already has it gives no focus
     * callback.
     */
    private boolean pendingFocusNotify = false;
    private PageRefreshListener pageRefreshListener = null;

    /**
     * Moves ten items forward and relies on clampIndex. For example, with 25 items and focus on
     * 18, the target 28 becomes 24, which is the last item on page 2.
     */
    private void nextPage()
    {
      pendingFocusNotify = true;
      selectIndex(this.focusedIndex + 10);
    }

    private void previousPage()
    {
      pendingFocusNotify = true;
      selectIndex(this.focusedIndex - 10);
    }

    private void selectNext()
    {
      selectIndex(this.focusedIndex + 1);
    }

    /**
     * The old page is worked out before focusedIndex changes, so buttons are rebound only when the
     * clamped target is on a different page. Exceptions from a missing button are caught and
     * printed, and the index change is kept.
     */
    private void selectIndex(int index)
    {
      int oldPage = floorDiv(this.focusedIndex, 10);
      this.focusedIndex = index;
      this.clampIndex();
      index = floorDiv(this.focusedIndex, 10);
      this.currentPageId = index;
      // Moving within a page, for example from 12 to 13, leaves the bound items as they are and
      // only moves focus.
      if (oldPage != index) {
        int start = multiply(index, 10);
        this.bindButtons(start, start + 10);
      }

      try {
        index = modulo(this.focusedIndex, 10);
        this.focusedView = (View)this.buttons.get(index % 10);
        // The silent path returns before pendingFocusNotify is checked, so that flag can stay set
        // until the next focused selection.
        if (this.selectWithoutFocus) {
          this.selectWithoutFocus = false;
          this.focusedView.setSelected(true);
          return;
        }

        if (this.pendingFocusNotify) {
          this.pendingFocusNotify = false;
          this.onFocusChange(this.focusedView, true);
        }

        // Focusing the button makes the framework call onFocusChange, which reads the button's tag
        // and sets focusedIndex again from the item's own index.
        this.focusedView.requestFocus();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    /**
     * Keeps focusedIndex within 0 to dataSize - 1. It does nothing before the first setData, so
     * the index can hold any value until then.
     */
    private void clampIndex()
    {
      if (this.data == null) {
        return;
      }

      int index = this.focusedIndex;
      int size = this.dataSize;
      if (index > size - 1) {
        this.focusedIndex = size - 1;
      }

      if (this.focusedIndex < 0) {
        this.focusedIndex = 0;
      }
    }

    private void selectPrevious()
    {
      selectIndex(focusedIndex - 1);
    }

    /**
     * Divides in float and rounds up, for example 25 items give 2.5 and then 3 pages.
     */
    public static int ceilDiv(int dividend, int divisor) {
      return (int) Math.ceil((float)dividend / divisor);
    }

    /**
     * Java integer division, which truncates toward zero, so -1 gives page 0 and not -1.
     */
    public static int floorDiv(int dividend, int divisor) {
      return dividend / divisor;
    }

    public static int multiply(int left, int right) {
      return left * right;
    }

    public static int modulo(int dividend, int divisor) {
      return dividend % divisor;
    }

    /**
     * Fills button slots 0 to 9 with items from start up to end, hiding the slots past dataSize.
     * The page refresh listener brackets the whole pass, and the arrows are updated once the loop
     * ends.
     */
    private void bindButtons(int start, int end)
    {
        if (this.pageRefreshListener != null) {
            this.pageRefreshListener.onRefreshStarted();
        }

        int buttonIndex = 0;

        while(true) {
            int imageResourceId;
            if (start >= end) {
                this.updateArrows();
                if (this.pageRefreshListener != null) {
                    this.pageRefreshListener.onRefreshFinished();
                }

                return;
            }

            if (buttonIndex < 10) {
                SeriesMenuButtonV4 button = (SeriesMenuButtonV4)this.buttons.get(buttonIndex);
                // The first slot points its up-focus at itself, so D-pad up can't move focus out
                // of the list through the framework.
                if (buttonIndex - 1 < 0) {
                    button.setNextFocusUpId(button.getId());
                }

                if (buttonIndex + 1 == end) {
                    button.setNextFocusDownId(button.getId());
                }

                // On the last page, the slots beyond the data are hidden rather than removed, so
                // the ten-button pool keeps its size.
                if (start < this.dataSize) {
                    MenuItem item = (MenuItem)this.data.get(start);
                    imageResourceId = item.imageResourceId;
                    // A resource id of 0 means no resource, so the item's drawable is used
                    // instead; if both are missing, the button keeps its previous image.
                    if (imageResourceId != 0) {
                        button.setImageSelectorResource(imageResourceId);
                    } else {
                        StateListDrawable drawable = item.imageDrawable;
                        if (drawable != null) {
                            button.setImageSelectorDrawable(drawable);
                        }
                    }

                    if (item.showPlayIcon) {
                        // 0 and 8 are the Android VISIBLE and GONE values.
                        button.setPlayIconVisibility(0);
                    } else {
                        button.setPlayIconVisibility(8);
                    }

                    button.setText(item.title);
                    button.setVisibility(View.VISIBLE);
                    this.bindButton(button, item);
                } else {
                    button.setVisibility(View.INVISIBLE);
                }
            }

            ++start;
            ++buttonIndex;
        }
    }

    /**
     * The tag links the button to its MenuItem for onFocusChange; a null tag leaves the previous
     * tag in place.
     */
    private void bindButton(SeriesMenuButtonV4 button, Object tag) {
      button.setVisibility(View.VISIBLE);
      if (tag != null) {
        button.setTag(tag);
      }

    }

    /**
     * Shows arrows by page position. For example, with 25 items (3 pages), page 0 shows only down,
     * page 2 shows only up, and page 1 shows both.
     */
    private void updateArrows()
    {
        ArrayList dataList = null;
        dataList = this.data;
        if (dataList != null && !dataList.isEmpty()) {
            // With fewer than ten items, or only one page (exactly ten items), the arrows are left
            // as they were.
            if (this.data.size() < 10) {
                return;
            }

            if (this.pageCount == 1) {
                return;
            }


            if (this.currentPageId == 0) {
                this.downArrow.setVisibility(View.VISIBLE);
                this.upArrow.setVisibility(View.INVISIBLE);
            } else if (this.currentPageId > 0 && this.currentPageId == this.pageCount - 1) {
                this.downArrow.setVisibility(View.INVISIBLE);
                this.upArrow.setVisibility(View.VISIBLE);
            } else {
                if (this.currentPageId > 0 && this.currentPageId < this.pageCount) {
                    this.downArrow.setVisibility(View.VISIBLE);
                    this.upArrow.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    public void clearSelected() {
      Iterator iterator = this.buttons.iterator();

      while(iterator.hasNext()) {
        SeriesMenuButtonV4 button = (SeriesMenuButtonV4)iterator.next();
        button.setSelected(false);
      }

    }

    /**
     * Hides and deselects all buttons and hides both arrows, but keeps data and focusedIndex, so a
     * later selectIndex can still rebind.
     */
    public void clearButtons()
    {
        ArrayList buttonList = null;
        buttonList = this.buttons;
        if (buttonList != null && !buttonList.isEmpty()) {
            Iterator iterator = this.buttons.iterator();

            while(iterator.hasNext()) {
                SeriesMenuButtonV4 button = (SeriesMenuButtonV4)iterator.next();
                button.setVisibility(View.INVISIBLE);
                button.setSelected(false);
            }

            this.selectedView = null;
            this.focusedView = null;
            this.downArrow.setVisibility(View.INVISIBLE);
            this.upArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True only when focus is on the very last item of the whole list, whatever page is showing.
     */
    public boolean isLastPage() {
      return this.focusedIndex == this.data.size() - 1;
    }

    public boolean isFirstPage() {
      return this.focusedIndex == 0;
    }

    public void setOnPageRefreshListener(PageRefreshListener listener) {
      this.pageRefreshListener = listener;
    }

    /**
     * The flag is cleared again after the call because an exception inside selectIndex can skip
     * the point where it is reset.
     */
    public void selectPageSilently(int index) {
      this.selectWithoutFocus = true;
      this.selectIndex(index);
      this.selectWithoutFocus = false;
    }

    /**
     * Throws and prints if focus has never been set, because focusedView is then null.
     */
    public void selectFocusedView() {
      try {
        this.focusedView.setSelected(true);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    /**
     * Tells the arrows apart by view id, so up moves a page back and down moves a page forward.
     */
    private OnClickListener arrowClickListener = new OnClickListener() {
        public void onClick(View view) {
            if (view != null) {
                int id = view.getId();
                if (id == SeriesMenuListViewV4.this.upArrow.getId()) {
                    SeriesMenuListViewV4.this.previousPage();
                } else {
                    if (id == SeriesMenuListViewV4.this.downArrow.getId()) {
                        SeriesMenuListViewV4.this.nextPage();
                    }

                }
            }
        }
    };

    /**
     * The ten buttons are looked up by resource names built from an index suffix, "..._00" to
     * "..._09", so the layout must define all ten ids or the setup below fails on a null button.
     */
    public SeriesMenuListViewV4(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.buttons = null;

        this.focusedView = null;
        this.selectedView = null;
        this.itemSelectListener = null;
        this.selectWithoutFocus = false;
        this.pendingFocusNotify = false;
        this.pageRefreshListener = null;

        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = layoutInflater.inflate(LayoutIds.seriesMenuList, this);
        this.buttonLayout = (LinearLayout)this.rootView.findViewById(ResourceIds.seriesMenuButtonContainer);
        this.upArrow = (ImageView)this.rootView.findViewById(ResourceIds.seriesMenuArrowUp);
        this.downArrow = (ImageView)this.rootView.findViewById(ResourceIds.seriesMenuArrowDown);
        this.upArrow.setClickable(true);
        this.upArrow.setOnClickListener(this.arrowClickListener);
        this.downArrow.setClickable(true);
        this.downArrow.setOnClickListener(this.arrowClickListener);
        this.buttons = new ArrayList();

        for(int index = 0; index < 10; ++index) {
            String idName = "series_menu_list_button_0" + index;
            SeriesMenuButtonV4 button = (SeriesMenuButtonV4)this.rootView.findViewById(this.getResources().getIdentifier(idName, "id", this.getContext().getPackageName()));
            Log.e("SeriesMenuListView", " findViewById = " + idName);
            // The slot number is stored on the button; the absolute item index comes from the tag
            // set at bind time.
            button.index = index;
            button.setOnItemTouchListener(this);
            button.setOnItemClickListener(this);
            button.setOnItemFocusChangeListener(this);
            button.setVisibility(View.INVISIBLE);
            this.buttons.add(button);
        }

    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // On key-down, keys are handled only while a list button holds focus;
        // otherwise they pass through unchanged.
        if (action == KeyEvent.ACTION_DOWN)
        {
            if (keyCode != KeyEvent.KEYCODE_DPAD_UP)
            {
                if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN)
                {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)
                    {
                        if (keyCode != KeyEvent.KEYCODE_PAGE_UP && keyCode != KeyEvent.KEYCODE_CHANNEL_UP)
                        {
                            if (keyCode != KeyEvent.KEYCODE_PAGE_DOWN && keyCode != KeyEvent.KEYCODE_CHANNEL_DOWN)
                            {
                                return super.dispatchKeyEvent(event);
                            }

                            // Page down and channel down page forward only while the focused view
                            // is a list button that really has focus.
                            View current = this.focusedView;
                            if (current == null || !(current instanceof SeriesMenuButtonV4) || !this.focusedView.isFocused()) {
                                return super.dispatchKeyEvent(event);
                            }

                            this.nextPage();
                            return true;
                        }
                    } else {
                        // Right marks the focused button as selected and reports the earlier
                        // selected view as having lost focus. Both selectedView and the item
                        // listener must be set, or the key passes through.
                        View current = selectedView;
                        if (current == null || itemSelectListener == null) {
                            return super.dispatchKeyEvent(event);
                        }

                        current = this.focusedView;
                        if (current == null || !(current instanceof SeriesMenuButtonV4)) {
                            return super.dispatchKeyEvent(event);
                        }

                        this.focusedView.setSelected(true);
                        itemSelectListener.onFocusLost(selectedView);
                        return true;
                    }

                    // Page up and channel up page back under the same focus check.
                    View current = this.focusedView;
                    if (current != null && current instanceof SeriesMenuButtonV4 && this.focusedView.isFocused()) {
                        this.previousPage();
                        return true;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                }

                // D-pad down moves one item; at the end of the list, clampIndex keeps it on the
                // last item, and the key is still consumed.
                View current = this.focusedView;
                if (current != null && current instanceof SeriesMenuButtonV4 && this.focusedView.isFocused()) {
                    this.selectNext();
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            // D-pad up moves one item back, and at index 0 it stays on the first item.
            View current = this.focusedView;
            if (current != null && current instanceof SeriesMenuButtonV4 && this.focusedView.isFocused()) {
                this.selectPrevious();
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public int getCurrentPageId() {
      return this.currentPageId;
    }

    public View getFirstView() {
      return (View)this.buttons.get(0);
    }

    /**
     * Clamps the stored index against the current data size before returning it, and returns 0
     * when there is no data.
     */
    public int getFocusedIndex() {
        ArrayList dataList = this.data;
        if (dataList != null && !dataList.isEmpty()) {
            if (this.focusedIndex < 0) {
                this.focusedIndex = 0;
            }

            if (this.focusedIndex >= this.data.size()) {
                this.focusedIndex = this.data.size() - 1;
            }

            return this.focusedIndex;
        } else {
            return 0;
        }
    }

    /**
     * Lazily picks the button in the focused slot; if the buttons list is shorter than expected,
     * it falls back to the first button.
     */
    public View getFocusedView() {
      if (this.focusedView == null) {
        try {
          this.focusedView = (View)this.buttons.get(modulo(this.focusedIndex, 10));
        } catch (Exception e) {
          this.focusedView = (View)this.buttons.get(0);
          e.printStackTrace();
        }
      }

      return this.focusedView;
    }

    /**
     * Returns the first button whose selected state is set, or null if none is selected.
     */
    public View getSelectedView() {
      Iterator iterator = this.buttons.iterator();

      SeriesMenuButtonV4 button;
      do {
        if (!iterator.hasNext()) {
          return null;
        }

        button = (SeriesMenuButtonV4)iterator.next();
      } while(!button.isSelected());

      return button;
    }

    /**
     * The click is passed on to the outside listener; this class adds no behavior of its own.
     */
    public void onClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }

        if (view != null) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof MenuItem) {
                MenuItem item = (MenuItem)tag;
            }
        }
    }

    /**
     * Loss of focus only forwards the event, and focusedView keeps pointing at the last focused
     * button.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.focusedView = view;
            Iterator iterator = this.buttons.iterator();

            while(iterator.hasNext()) {
                SeriesMenuButtonV4 button = (SeriesMenuButtonV4)iterator.next();
                // Only the button that matches and carries a MenuItem tag updates focusedIndex,
                // using the index that setData wrote into the item.
                if (button.equals(this.focusedView)) {
                    Object tag = button.getTag();
                    if (tag instanceof MenuItem) {
                        this.focusedIndex = ((MenuItem)tag).index;
                        break;
                    }
                }
            }
        }

        if (this.focusChangeListener != null) {
            this.focusChangeListener.onFocusChange(view, hasFocus);
        }

    }

    /**
     * A touch-down counts as a focus gain so that touch and D-pad keep the same index. Returning
     * false lets the touch go on to normal handling.
     */
    public boolean onTouch(View view, MotionEvent event) {
      if (view != null && event.getAction() == MotionEvent.ACTION_DOWN) {
        this.onFocusChange(view, true);
      }

      return false;
    }

    /**
     * 0 and 4 are the Android VISIBLE and INVISIBLE values.
     */
    public void setArrowDownVisible(boolean visible) {
      ImageView arrow = this.downArrow;
      byte visibility;
      if (visible) {
        visibility = 0;
      } else {
        visibility = 4;
      }

      arrow.setVisibility(visibility);
    }

    public void setArrowUpVisible(boolean visible) {
      ImageView arrow = this.upArrow;
      byte visibility;
      if (visible) {
        visibility = 0;
      } else {
          visibility = 4;
      }

      arrow.setVisibility(visibility);
    }

    /**
     * A null or empty list is ignored and the previous data stays bound.
     */
    public void setData(ArrayList<MenuItem> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            this.focusedIndex = 0;
            this.currentPageId = 0;
            // Copying the list keeps later changes to the caller's list out of this view, but the
            // MenuItem objects are shared and get their index overwritten below.
            this.data = new ArrayList(dataList);
            this.dataSize = this.data.size();

            // Each item records its own position, which onFocusChange reads back from the button
            // tag.
            for(int i = 0; i < dataSize; ++i) {
                ((MenuItem)this.data.get(i)).index = i;
            }

            // Since focus starts at 0, this always binds page 0; it requests no focus and fires no
            // listener.
            this.pageCount = ceilDiv(this.dataSize, 10);
            this.clampIndex();
            this.currentPageId = floorDiv(this.focusedIndex, 10);
            this.updateArrows();
            int start = multiply(this.currentPageId, 10);
            this.bindButtons(start, start + 10);
        }
    }

    public void setOnItemClickListener(OnClickListener listener) {
      this.clickListener = listener;
    }

    public void setOnItemFocusChangeListener(OnFocusChangeListener listener) {
      this.focusChangeListener = listener;
    }

    /**
     * Jumps to the first item of the given page and rebinds without moving focus; pages outside 0
     * to pageCount - 1 are ignored.
     */
    public void setPageWithoutFocus(int page) {
      if (page < 0) {
        return;
      }

      if (page >= this.pageCount) {
        return;
      }

      int start = multiply(page, 10);
      // A page that starts past the end of the data leaves everything unchanged.
      if (start < this.data.size()) {
        this.focusedIndex = start;
        this.clampIndex();
        this.currentPageId = page;
        this.selectWithoutFocus = true;
        this.bindButtons(start, start + 10);
        this.selectWithoutFocus = false;
      }

    }
}
