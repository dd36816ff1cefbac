/*
 * Shows a list of ChannelItem records as pages of up to ten item views and handles remote-control
 * paging. Those views, plus a title, progress bar, no-data text and two arrow images, are found by
 * tag inside a parent view. setData numbers the items and hands them to setItems, which resets to
 * page 0. fillButtons then copies the current page's title, subtitle, gravity and enabled flag
 * into the views and hides rows past the end of the list. The shared key, click and focus
 * listeners turn D-pad, page and channel keys and arrow clicks into page changes and focus moves.
 * pageSize is 7, or 10 in extra-menu mode, and must be set before the data is paged.
 */
package app.lineup;

import android.content.Context;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedex.lib.channel.ui.view.item.LineupSingleMenuItemView;

import java.util.ArrayList;

import app.model.ChannelItem;

public class LineupSingleMenu {
    public String tag = "LineupSingleMenu";
    /**
     * Base for the view ids; bindViews gives row i the id idBase + i (18000 to 18009), which the
     * key listener compares against.
     */
    private final int idBase = 18000;
    float density = 1.0f;


    private Context context;

    //views
    ProgressBar progressBar;
    TextView titleView;
    TextView noDataView;
    private Boolean extraMenuEnabled = false;
    private int screenWidth;
    private int screenHeight;
    private boolean fullHd;
    RelativeLayout stageLayout;
    LinearLayout menuLayout;
    LinearLayout extraMenuLayout;
    /**
     * Holds ChannelItem objects; setData replaces it, with null when there is no data.
     */
    private ArrayList items = new ArrayList();
    public LineupSingleMenuItemView menuItem01;
    public LineupSingleMenuItemView menuItem02;
    public LineupSingleMenuItemView menuItem03;
    public LineupSingleMenuItemView menuItem04;
    public LineupSingleMenuItemView menuItem05;
    public LineupSingleMenuItemView menuItem06;
    public LineupSingleMenuItemView menuItem07;
    public LineupSingleMenuItemView menuItem08;
    public LineupSingleMenuItemView menuItem09;
    public LineupSingleMenuItemView menuItem10;
    private boolean hasData = false;
    private String focusKey = "";
    private View lastFocusView = null;
    private View rootView = null;
    /**
     * Zero-based page shown; the first row of the page is items[pageSize * pageIndex].
     */
    int pageIndex;
    int pageSize = 10;
    int pageCount;
    private Boolean arrowsEnabled = true;
    /**
     * The arrow visibility computed from the page position, kept even when arrowsEnabled then
     * hides both arrows.
     */
    private int arrowUpVisibility = View.INVISIBLE;
    private int arrowDownVisibility = View.INVISIBLE;
    private View.OnClickListener itemClickListener = null;
    /**
     * Shared by every row: takes focus for the clicked row, then forwards the click to the
     * listener set through setItemClickListener.
     */
    private final View.OnClickListener internalClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            view.requestFocus();
            touchFocus();
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        }
    };
    private View.OnFocusChangeListener focusChangeListener = null;
    /**
     * Field initializers run in order, so this starts as true, copied from arrowsEnabled; the
     * focus listener then overwrites it on each focus change.
     */
    private Boolean pendingFocus = arrowsEnabled;
    /**
     * Records the focused and last-unfocused rows, optionally makes the focused row the only
     * selected one, then forwards the change unless focusBlocked is set.
     */
    private final View.OnFocusChangeListener internalFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                if (selectOnFocus) {
                    deselectAll();
                    view.setSelected(true);
                }
                lastFocusedView = view;
                lastFocusView = view;
            } else {
                previousFocusView = view;
            }
            // Tracks the latest focus state of any row, read back through getPendingFocus.
            pendingFocus = hasFocus;

            // When forwarding, the two per-event view references are cleared right after the outer
            // listener runs; when blocked, resetState sets pendingReset instead.
            if (!focusBlocked) {
                touchFocus();
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(view, hasFocus);
                }
                lastFocusedView = null;
                previousFocusView = null;
            } else {
                resetState();
            }
        }
    };
    private View.OnKeyListener keyListener;
    /**
     * Gives the outer key listener first refusal, then handles key-down paging; returning false
     * lets the framework's default focus search move between rows.
     */
    private final View.OnKeyListener internalKeyListener = new View.OnKeyListener() {
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            touchFocus();
            if (keyListener != null) {
                if (keyListener.onKey(view, keyCode, event)) {
                    return true;
                }
            }


            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Moving up from the first item switches to the previous page
                            if (view.getId() == menuItem01.getId()) {
                                if (prevPage()) {
                                    if (extraMenuEnabled) {
                                        // After prevPage the earlier page is full, so focus goes
                                        // to its last row: index 9 with ten rows, or 10 - 4 = 6
                                        // (the seventh row) with seven.
                                        focusAt(LineupSingleMenu.this.buttons.size() - 1);
                                    } else {
                                        focusAt(LineupSingleMenu.this.buttons.size() - 4);
                                    }
                                    return true;
                                }

                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // Moving down from the last visible item switches to the next page
                            int targetId;
                            // The last row of a full page is row 10 or row 7, matching pageSize;
                            // on a shorter last page that row is hidden, so this branch cannot
                            // fire there.
                            if (extraMenuEnabled) {
                                targetId = menuItem10.getId();
                            } else {
                                targetId = menuItem07.getId();
                            }
                            if (view.getId() == targetId) {
                                if (nextPage()) {
                                    focusAt(0);
                                    return true;
                                }
                            }
                            break;
                        // Page and channel keys always consume the event, even on the first or
                        // last page, where they only move focus to the edge row.
                        case KeyEvent.KEYCODE_CHANNEL_UP:
                        case KeyEvent.KEYCODE_PAGE_UP:
                            moveFocusUp();
                            return true;
                        case KeyEvent.KEYCODE_CHANNEL_DOWN:
                        case KeyEvent.KEYCODE_PAGE_DOWN:
                            moveFocusDown();
                            return true;
                    }
                }
            }
            return false;
        }
    };
    private Boolean selectOnFocus = false;


    /**
     * Keyed 0 to 9 by row position; filled once by bindViews and read by index everywhere else.
     */
    SparseArray<LineupSingleMenuItemView> buttons;


    /**
     * Returns null and has no side effects; callers ignore the result.
     */
    private FocusHelper touchFocus() {
        return null;
    }


    /**
     * Recomputes pageCount before the visibility checks. Example: 16 items with pageSize 7 gives
     * ceil(16 / 7.0) = 3 pages, so on pageIndex 1 both arrows are shown.
     */
    private void updateArrows() {
        pageCount = (int) Math.ceil(items.size() / (double) pageSize);

        arrowUpView.setVisibility(View.INVISIBLE);
        arrowDownView.setVisibility(View.INVISIBLE);

        if (pageIndex > 0) {
            arrowUpView.setVisibility(View.VISIBLE);
        }

        if (pageIndex < pageCount - 1) {
            arrowDownView.setVisibility(View.VISIBLE);
        }

        arrowUpVisibility = arrowUpView.getVisibility();
        arrowDownVisibility = arrowDownView.getVisibility();

        // Hiding comes after the computed state is saved, so arrowsEnabled only affects what is
        // drawn.
        if (!arrowsEnabled) {
            arrowUpView.setVisibility(View.INVISIBLE);
            arrowDownView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs items to be non-null; setData never calls this on the no-data path. Example: 16 items,
     * pageSize 7, pageIndex 2 gives endIndex min(21, 16) = 16, so items 14 and 15 fill rows 0 and
     * 1 and rows 2 to 6 are hidden.
     */
    private void fillButtons() {
        com.normedex.lib.utils.Log.e(tag, "setBtnData");
        updateArrows();
        int i = 0;
        int btnIndex = 0;
        int endIndex = pageSize * pageIndex + pageSize;
        if (endIndex > items.size())
            endIndex = items.size();

        for (i = pageSize * pageIndex; i < endIndex; i++, btnIndex++) {
            buttons.get(btnIndex).setVisibility(View.VISIBLE);
            buttons.get(btnIndex).setTag(items.get(i));
            com.normedex.lib.utils.Log.e(tag, "menu title:" + ((ChannelItem) items.get(i)).title);

            buttons.get(btnIndex).setTitleGravity(((ChannelItem) items.get(i)).titleGravity);
            buttons.get(btnIndex).setTitle(((ChannelItem) items.get(i)).title);
            buttons.get(btnIndex).setEnabled(((ChannelItem) items.get(i)).enabled);
            buttons.get(btnIndex).setSubTitle(((ChannelItem) items.get(i)).subTitle);
            buttons.get(btnIndex).setFocusable(true);
            buttons.get(btnIndex).setClickable(true);
            // Chains each row's down-focus to the next filled row; the last filled row points to
            // itself, so down focus stops there unless the key listener pages first.
            if (btnIndex > 0) {
                buttons.get(btnIndex - 1).setNextFocusDownId(buttons.get(btnIndex).getId());
            }
            buttons.get(btnIndex).setNextFocusDownId(buttons.get(btnIndex).getId());
        }

        // Hide the buttons left over on a partial page
        for (i = endIndex - pageSize * pageIndex; i < pageSize; i++, btnIndex++) {
            // Rows from the filled count up to pageSize are hidden; if one of them held focus,
            // focus moves to row 0 first so it does not stay on an invisible view.
            if (buttons.get(btnIndex).getVisibility() == View.VISIBLE && buttons.get(btnIndex).isFocused()) {
                buttons.get(0).requestFocus();
            }

            buttons.get(btnIndex).setVisibility(View.INVISIBLE);
        }
        hideProgress();
        com.normedex.lib.utils.Log.e(tag, "setBtnData done");
    }


    public void selectItem(int index) {
        selectAndFocus(index, true);
    }

    public void focusItem(int index) {
        selectAndFocus(index, false);
    }

    /**
     * The index is clamped only at the top, to 9. Despite its name, selectedOnly is the selected
     * state written: selectItem passes true and focusItem passes false.
     */
    public void selectAndFocus(int index, Boolean selectedOnly) {
        if (index > buttons.size() - 1) {
            index = buttons.size() - 1;
        }

        buttons.get(index).setSelected(selectedOnly);

        buttons.get(index).requestFocus();
    }


    public void clearSelection() {
        for (int i = 0; i < buttons.size(); ++i) {
            buttons.get(i).setSelected(false);
        }
    }

    public void deselectAll() {
        for (int i = 0; i < buttons.size(); ++i) {
            buttons.get(i).setSelected(false);
        }
    }

    /**
     * Returns the first row's id, 18000 after bindViews.
     */
    public int focusFirst() {
        menuItem01.requestFocus();
        return menuItem01.getId();
    }

    /**
     * Clamps to the last row like selectAndFocus, but leaves the selection unchanged.
     */
    public void focusAt(int selectedIndex) {
        if (selectedIndex > buttons.size() - 1) {
            selectedIndex = buttons.size() - 1;
        }

        buttons.get(selectedIndex).requestFocus();
    }

    /**
     * Both page steps refill the rows only when the target page exists and report whether they
     * moved, which the key listener uses to decide whether to consume the key.
     */
    private Boolean nextPage() {
        if (pageIndex + 1 < pageCount) {
            pageIndex++;
            fillButtons();
            return true;
        }

        return false;
    }

    private Boolean prevPage() {
        if (pageIndex - 1 > -1) {
            pageIndex--;
            fillButtons();
            return true;
        }

        return false;
    }

    private Boolean hasNextPage() {
        return pageIndex + 1 < pageCount;
    }

    private Boolean hasPrevPage() {
        return pageIndex - 1 > -1;
    }

    public void onPageChanged(int newPageIndex) {
    }

    public void onItemChanged(int newPageIndex) {
    }

    public void setItemClickListener(View.OnClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    public void setFocusChangeListener(View.OnFocusChangeListener changeListener) {
        this.focusChangeListener = changeListener;
    }

    private Boolean focusBlocked = false;

    /**
     * Set by the focus listener and cleared again right after an unblocked change is forwarded.
     */
    private View lastFocusedView = null;
    private View previousFocusView = null;
    private Thread worker = null;
    /**
     * Copied once at construction, so both this and pendingReset start false; only resetState sets
     * pendingReset to true.
     */
    private Boolean focusBlockedCopy = focusBlocked;
    private Boolean pendingReset = focusBlockedCopy;
    private int resetCounter = 0;

    private void resetState() {
        resetCounter = 0;
        pendingReset = true;
    }

    public interface FocusHelper {
    }

    /**
     * Moves one page down while keeping the selected row if possible, or, on the last page,
     * focuses the lowest visible row.
     */
    public void moveFocusDown() {
        if (hasNextPage()) {
            nextPage();
            // The search below runs only when a selected row is found among the rows.
            int selectedIndex = buttons.indexOfValue(findSelectedItem());

            // Walks upward from the selected row to the nearest visible one, because the next page
            // may be shorter; with 16 items and pageSize 7, a selection on row 5 lands on row 1 of
            // the third page.
            while (selectedIndex > -1) {
                if (buttons.get(selectedIndex).getVisibility() == View.VISIBLE) {
                    if (!buttons.get(selectedIndex).isFocused()) {
                        buttons.get(selectedIndex).requestFocus();
                    } else {
                        // A row that already has focus gets no new focus event from requestFocus,
                        // so the shared focus listener is called directly to run the focus
                        // handling again.
                        buttons.get(selectedIndex).getOnFocusChangeListener().onFocusChange(buttons.get(selectedIndex), true);
                    }

                    break;
                }

                selectedIndex--;
            }
        } else {
            int selectedIndex = buttons.size() - 1;

            while (selectedIndex > -1) {
                if (buttons.get(selectedIndex).getVisibility() == View.VISIBLE) {
                    if (!buttons.get(selectedIndex).isFocused()) {
                        buttons.get(selectedIndex).requestFocus();
                    } else {
                        buttons.get(selectedIndex).getOnFocusChangeListener().onFocusChange(buttons.get(selectedIndex), true);
                    }

                    break;
                }

                selectedIndex--;
            }
        }
    }

    /**
     * Uses the selected button, or the top button when findSelectedItem finds none selected.
     * Earlier pages are always full, so the selected row is visible after paging up.
     */
    public void moveFocusUp() {
        if (hasPrevPage()) {
            prevPage();
            LineupSingleMenuItemView target = findSelectedItem();
            if (target == null) {
                target = buttons.get(0);
            }

            if (target.isFocused()) {
                target.getOnFocusChangeListener().onFocusChange(target, true);
            } else {
                target.requestFocus();
            }
        } else {
            // With no earlier page, the top row is the target; the listener is called directly
            // when that row is already focused.
            if (buttons.get(0).isFocused()) {
                buttons.get(0).getOnFocusChangeListener().onFocusChange(buttons.get(0), true);
            } else {
                buttons.get(0).requestFocus();
            }
        }
    }


    /**
     * Order matters: views must be bound before listeners attach to them, and pageSize must be set
     * by setExtraMenuMode before setData pages the items.
     */
    public LineupSingleMenu(Context context, View parentView, ArrayList items, String idKey) {

        this.context = context;
        this.tag = tag + "_" + idKey;
        this.items = items;
        this.buttons = new SparseArray<>();
        this.density = context.getResources().getDisplayMetrics().density;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Only a reported density of 2.0 at exactly 1920x1080 counts as full HD, and then density
        // is stored as 1.5.
        if (density == 2.0f && screenWidth == 1920 && screenHeight == 1080) {
            fullHd = true;
        } else {
            fullHd = false;
        }

        if (fullHd) {
            density = 1.5f;
        }

        rootView = parentView;
        bindViews(parentView);
        bindListeners();
        setExtraMenuMode(extraMenuEnabled);
        setData(this.items);
        // setItems focused row 0 during setData; this leaves no row selected, so findSelectedItem
        // returns null until something selects a row.
        clearSelection();


    }

    public void release() {
    }

    /**
     * Every row shares the same three listeners, which is what lets moveFocusUp and moveFocusDown
     * call getOnFocusChangeListener on any row. Arrow clicks page like the page keys.
     */
    private void bindListeners() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setOnClickListener(internalClickListener);
            buttons.get(i).setOnKeyListener(internalKeyListener);
            buttons.get(i).setOnFocusChangeListener(internalFocusListener);
        }

        if (arrowUpView != null) {
            arrowUpView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    moveFocusUp();
                }
            });
        }

        if (arrowDownView != null) {
            arrowDownView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    moveFocusDown();
                }
            });
        }
    }

    /**
     * Each lookup casts the view found by that tag to the expected type, so the layout must
     * provide these tags with matching view types.
     */
    private void bindViews(View parentView) {
        stageLayout = (RelativeLayout) parentView.findViewWithTag("lineup_single_menu_stage");
        progressBar = (ProgressBar) parentView.findViewWithTag("lineup_single_menu_progress_bar");
        titleView = (TextView) parentView.findViewWithTag("lineup_single_menu_title");
        noDataView = (TextView) parentView.findViewWithTag("lineup_single_menu_no_data_text");
        extraMenuLayout = (LinearLayout) parentView.findViewWithTag("layout_extra_menu");
        menuLayout = (LinearLayout) parentView.findViewWithTag("layout_lineup_single_menu");
        arrowUpView = (ImageView) parentView.findViewWithTag("lineup_single_menu_arrow_up");
        arrowDownView = (ImageView) parentView.findViewWithTag("lineup_single_menu_arrow_down");
        menuItem01 = (LineupSingleMenuItemView) parentView.findViewWithTag("btn_menu_01");
        menuItem02 = (LineupSingleMenuItemView) parentView.findViewWithTag("btn_menu_02");
        menuItem03 = (LineupSingleMenuItemView) parentView.findViewWithTag("btn_menu_03");
        menuItem04 = (LineupSingleMenuItemView) parentView.findViewWithTag("btn_menu_04");
        menuItem05 = (LineupSingleMenuItemView) parentView.findViewWithTag("btn_menu_05");
        menuItem06 = (LineupSingleMenuItemView) parentView.findViewWithTag("btn_menu_06");
        menuItem07 = (LineupSingleMenuItemView) parentView.findViewWithTag("btn_menu_07");
        menuItem08 = (LineupSingleMenuItemView) parentView.findViewWithTag("btn_menu_08");
        menuItem09 = (LineupSingleMenuItemView) parentView.findViewWithTag("btn_menu_09");
        menuItem10 = (LineupSingleMenuItemView) parentView.findViewWithTag("btn_menu_10");

        buttons.clear();
        buttons.put(0, menuItem01);
        buttons.put(1, menuItem02);
        buttons.put(2, menuItem03);
        buttons.put(3, menuItem04);
        buttons.put(4, menuItem05);
        buttons.put(5, menuItem06);
        buttons.put(6, menuItem07);
        buttons.put(7, menuItem08);
        buttons.put(8, menuItem09);
        buttons.put(9, menuItem10);

        // Assigns fixed ids so id checks in the key listener and setNextFocusDownId refer to known
        // values.
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setId(idBase + i);
        }
    }


    /**
     * postInvalidate queues a redraw from any thread; invalidate and requestLayout ask for a
     * redraw and a new layout pass.
     */
    public void refreshView() {
        rootView.postInvalidate();
        rootView.requestLayout();
        rootView.invalidate();
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        refreshView();
    }





    public void onResume() {

    }


    public void onPause() {

    }


    public void setBackgroundRes(int resId) {
        if (rootView == null) return;
        rootView.setBackgroundResource(resId);
    }

    public void setData(ArrayList mValues) {
        com.normedex.lib.utils.Log.e(tag, "setData");
        // Null and empty input are treated alike: items becomes null, the progress bar and menu
        // are hidden and the no-data text is shown.
        if (mValues == null || mValues.isEmpty()) {
            com.normedex.lib.utils.Log.e(tag, "setData mNoDataText");
            items = null;
            hasData = false;
            hideProgress();
            noDataView.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            return;
        }
        {
            int max = mValues.size();

            // Stores each item's position in its own index field, so a row's tag carries the
            // item's position in the full list, not in the page.
            for (int i = 0; i < max; i++) {
                ((ChannelItem) mValues.get(i)).index = i;
            }

            items = mValues;
            // setItems resets to page 0, refills the rows and focuses the first one.
            setItems(mValues);
            // Cleared so onFocusStateChanged does nothing until a row of the new data gains focus.
            lastFocusView = null;
            hasData = true;
            noDataView.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean hasData() {
        return hasData;
    }


    public void setFocusKey(String key) {
        focusKey = key;
    }

    /**
     * Only sets the page size and shows or hides the extra layout; rows and arrows change on the
     * next fillButtons, and pageIndex is kept.
     */
    public void setExtraMenuMode(Boolean enabled) {
        extraMenuEnabled = enabled;

        if (extraMenuEnabled) {
            pageSize = 10;
            extraMenuLayout.setVisibility(View.VISIBLE);
        } else {
            pageSize = 7;
            extraMenuLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Applies focusKey and the given state to the row that last gained focus, if there is one and
     * it is a LineupSingleMenuItemView; the why argument is not used.
     */
    public void onFocusStateChanged(String why, boolean hasFocus) {
        com.normedex.lib.utils.Log.log(tag, tag + " setLastedFocusViewUIStateChange, hasFocus : " + hasFocus + ", lastedFocusView = " + lastFocusView);
        if ((lastFocusView != null) && (lastFocusView != null) &&
                (lastFocusView instanceof LineupSingleMenuItemView)) {
            LineupSingleMenuItemView itemView = ((LineupSingleMenuItemView) lastFocusView);
            itemView.setFocusState(focusKey, hasFocus);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setVisibilityState(int visiblity) {
        rootView.setVisibility(visiblity);
        refreshView();
    }


    ImageView arrowUpView;
    ImageView arrowDownView;

    public void setClickListener(View.OnClickListener clickListener) {
        setItemClickListener(clickListener);
    }

    public void setOnFocusListener(View.OnFocusChangeListener onFocusListener) {
        setFocusChangeListener(onFocusListener);
    }

    /**
     * Unlike setData, this skips item numbering and the no-data views, and the list must be
     * non-null because fillButtons reads its size.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        pageIndex = 0;
        fillButtons();
        focusFirst();
    }

    public int getSelectedIndex() {
        return findSelectedIndex();
    }

    public View getSelectedView() {
        return findSelectedItem();
    }

    /**
     * Assumes some row is selected, since findSelectedItem returns null when none is.
     */
    public int getSelectedViewId() {
        return findSelectedItem().getId();
    }

    /**
     * Scans rows 0 to 9 and returns the first selected one, whether visible or not;
     * findSelectedIndex uses the same scan and returns -1 for none.
     */
    public LineupSingleMenuItemView findSelectedItem() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).isSelected()) {
                return buttons.get(i);
            }
        }

        return null;
    }

    public int findSelectedIndex() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).isSelected()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns an empty string when the title text is null or empty, otherwise its string form.
     */
    public String getTitle() {
        CharSequence title = titleView.getText();

        String ret = "";
        if (title != null && !title.equals("")) {
            ret = ret + title;
        }
        return ret;
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Reports the last focus state of any row, or true if no row has gained or lost focus yet.
     */
    public boolean getPendingFocus() {
        return pendingFocus;
    }


}
