/*
 * Drives a fixed set of eight TV menu buttons as a pager over a list of MenuItem objects. The
 * four-argument constructor finds the buttons, arrows and breadcrumb in a given layout, numbers
 * the buttons 10000 to 10007, attaches shared click, key and focus listeners, then fills the first
 * page. populatePage copies the current page's items onto the button slots in order, hides unused
 * slots, and recomputes page count and arrow state; nextPage and previousPage both repopulate
 * through it. Page moves come from D-pad up on the first slot, D-pad down on the last used slot,
 * page or channel keys, and clicks on the arrow icons. On device type 1 each row also gets a color
 * bar, subtitle, chevron and row margin.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import device.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class simplifies usage of PagedMenu in TV application UI
 */

public class PagedMenuView {
  /**
   * Slot buttons: menuButton8 is slot 0 (tag btn_menu_01), and menuButton1 to menuButton7 are
   * slots 1 to 7, as wired in bindViews.
   */
  public Button menuButton1, menuButton2, menuButton3, menuButton4, menuButton5, menuButton6, menuButton7, menuButton8;
  /**
   * Base view id: bindViews gives slot i the id 10000 + i, which the focus-down chain in
   * populatePage and the id checks in the key listener rely on.
   */
  private final int firstButtonId = 10000;

  private ImageView itemColorBar1, itemColorBar2, itemColorBar3, itemColorBar4, itemColorBar5, itemColorBar6, itemColorBar7, itemColorBar8;
  private TextView itemSubtitle1, itemSubtitle2, itemSubtitle3, itemSubtitle4, itemSubtitle5, itemSubtitle6, itemSubtitle7, itemSubtitle8;
  private ImageView itemChevron2, itemChevron3, itemChevron4, itemChevron5, itemChevron6, itemChevron7, itemChevron8;
  /**
   * Row containers, bound only on device type 1; populatePage adjusts their top margins.
   */
  private ConstraintLayout itemRow1, itemRow2, itemRow3, itemRow4, itemRow5, itemRow6, itemRow7, itemRow8;

  private Context context;
  /**
   * Pixels per dp used by scaleDp; the constructor sets it to the display density, or to 1.5 on a
   * density-2 1920x1080 screen.
   */
  float scale = 1;
  private MenuListener menuListener;
  private Button breadcrumbButton;
  private ImageView breadcrumbIcon;
  private int screenWidth, screenHeight;
  /**
   * Raw list expected to hold only MenuItem objects, since populatePage casts each entry of the
   * current page.
   */
  private List items = new ArrayList();
  private boolean useScaledLayout = false;

  private Boolean breadcrumbShown = false;

  int pageIndex = 0;
  /**
   * Items per page: 8, or 7 while the breadcrumb is shown (set by setBreadcrumbShown); a change is
   * applied only at the next populatePage.
   */
  int pageSize = 8;
  int pageCount = 0;
  private Boolean arrowsEnabled = true;
  ImageView arrowUpIcon, arrowDownIcon;
  /**
   * Arrow visibility as computed from the page position, recorded before arrowsEnabled can force
   * both arrows hidden.
   */
  private int upArrowVisibility = View.INVISIBLE;
  private int downArrowVisibility = View.INVISIBLE;

  /**
   * Inner non-static class, so instances need an enclosing PagedMenuView; populatePage stores the
   * item as the slot button's tag, so listeners can read code and payload from the view they
   * receive.
   */
  public class MenuItem {
    public MenuItem(String title, int code) {
      this.title = title;
      this.code = code;
    }

    public MenuItem(String title, int code, Object obj) {
      this.title = title;
      this.code = code;
      this.payload = obj;
    }

    public String title;
    public int code;
    public Object payload;
    /**
     * Read only on device type 1: null removes the color bar (GONE), an empty string leaves it
     * INVISIBLE but keeping its space, and any other text is parsed as a color.
     */
    String iconColor;
    /**
     * Follows the same null, empty and text rule as iconColor; a subtitle equal, ignoring case, to
     * the previous row's is hidden and that row is pulled up.
     */
    String subtitle;
  }

  /**
   * Callback set by setMenuListener; each event reaches it before the matching external listener,
   * and onKeyPressed cannot consume a key.
   */
  public static interface MenuListener {
    void onMenuClicked(View button);

    void onFocusChanged(View button, boolean hasFocused);

    void onKeyPressed(View view, int keyCode, KeyEvent event);
  }

  /**
   * Top margin in dp, before scaling, given to the up arrow when the breadcrumb is hidden.
   */
  private final int hiddenTopMargin = 101;

  /**
   * Fills the slots for the current page, with list item i going to slot i - pageIndex * pageSize.
   * For example, with 19 items and pageSize 8, page 2 covers items 16 to 18 in slots 0 to 2, and
   * slots 3 to 7 are hidden; with pageSize 7, slot 7 is left alone because setBreadcrumbShown has
   * already hidden it.
   */
  private void populatePage() {
    // Runs first so pageCount matches the current list and page size before the slice is taken.
    updatePaging();

    int start = pageIndex * pageSize;
    int end = start + pageSize;
    int idx = 0;
    // Clamps the end so the last page may be partial.
    if (end > items.size()) end = items.size();

    // Subtitle of the previous filled row on this page, compared case-insensitively to decide
    // whether a row repeats its predecessor's heading.
    String lastSubtitle = "";

    for (int i = start; i < end; i++) {

      PagedMenuView.MenuItem item = (PagedMenuView.MenuItem) items.get(i);
      Button btn = (Button) menuButtons.get(idx);
      btn.setVisibility(View.VISIBLE);
      btn.setTag(item);
      btn.setText(item.title);

      // Color bars, subtitles, chevrons and rows are in the maps only on device type 1, so this
      // styling is skipped on other devices.
      if(DeviceHelper.getDeviceType(context)==1) {
        ConstraintLayout rowLayout = (ConstraintLayout) itemRows.get(idx);
        ImageView colorBar = (ImageView) itemIcons.get(idx);
        String iconColor = ((MenuItem) items.get(i)).iconColor;
        colorBar.setVisibility(View.GONE);

        if (iconColor != null) {
          if (iconColor.equalsIgnoreCase("")) {
            colorBar.setVisibility(View.INVISIBLE);
          } else {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            colorBar.setBackgroundColor(Color.parseColor(iconColor));
            colorBar.setVisibility(View.VISIBLE);
          }
        }

        TextView subtitleView = (TextView) itemSubtitles.get(idx);
        String subTitle = ((MenuItem) items.get(i)).subtitle;
        subtitleView.setVisibility(View.GONE);

        if (subTitle != null) {
          if (subTitle.equalsIgnoreCase("")) {
            subtitleView.setVisibility(View.INVISIBLE);
          } else {
            subtitleView.setText(subTitle);
            subtitleView.setVisibility(View.VISIBLE);
          }
        }

        ViewGroup.LayoutParams buttonParams = btn.getLayoutParams();
        // Rows with neither subtitle nor color bar get the wider 248 dp button and others get 213
        // dp; at scale 1.5 that is 372 or 319 pixels after truncation.
        buttonParams.width = scaleDp((subTitle==null && iconColor==null) ? 248 : 213);

        btn.setLayoutParams(buttonParams);

        // Slot 0 maps to a null chevron, hence the null checks.
        ImageView chevron = (ImageView) itemChevrons.get(idx);
        if (chevron != null) chevron.setVisibility(View.GONE);

        LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) rowLayout.getLayoutParams();

        // A repeated subtitle is hidden and the row moves up 10 dp, while a new subtitle shows the
        // chevron and moves the row up 5 dp; a null subtitle takes neither branch, so the row
        // keeps whatever margin an earlier page set.
        if (subTitle != null && subTitle.equalsIgnoreCase(lastSubtitle)) {
          subtitleView.setVisibility(View.INVISIBLE );
          rowParams.topMargin = scaleDp(-10);

        } else if(subTitle != null && !subTitle.equalsIgnoreCase(lastSubtitle)) {
          if (chevron != null) chevron.setVisibility(View.VISIBLE);
          rowParams.topMargin = scaleDp(-5);
        }

        rowLayout.setLayoutParams(rowParams);
        // May become null; equalsIgnoreCase(null) is false, so the next non-null subtitle always
        // counts as new.
        lastSubtitle = subTitle;
      }

      // Chains D-pad down from the previous slot to this one.
      if (idx > 0) {
        Button prevBtn = (Button) menuButtons.get(idx - 1);
        prevBtn.setNextFocusDownId(btn.getId());
      }

      // Points down-focus at the slot itself; the next iteration overwrites this for every slot
      // except the last filled one, so D-pad down stays on the page and the key listener does the
      // paging.
      btn.setNextFocusDownId(btn.getId());

      idx++;
    }

    // Hides the slots past the end of the list; a slot that still holds focus first passes it to
    // slot 0 before being hidden.
    for (int i = end - start; i < pageSize; i++) {
      if ((((Button) menuButtons.get(idx)).getVisibility() == View.VISIBLE) && (((Button) menuButtons.get(idx)).isFocused())) {
        ((Button) menuButtons.get(0)).requestFocus();
      }
      ((Button) menuButtons.get(idx)).setVisibility(View.INVISIBLE);
      if(DeviceHelper.getDeviceType(context)==1) {
        ((ImageView) itemIcons.get(idx)).setVisibility(View.INVISIBLE);
        ((TextView) itemSubtitles.get(idx)).setVisibility(View.INVISIBLE);
        if (itemChevrons.get(idx)!=null) ((ImageView) itemChevrons.get(idx)).setVisibility(View.GONE);
      }
      idx++;
    }

  }

  /**
   * Gives all eight slots the shared listeners and makes the arrow icons page the same way the
   * page keys do.
   */
  private void bindListeners() {
    for (int i = 0; i < menuButtons.size(); i++) {
      ((Button) menuButtons.get(i)).setOnClickListener(clickListener);
      ((Button) menuButtons.get(i)).setOnKeyListener(keyListener);
      ((Button) menuButtons.get(i)).setOnFocusChangeListener(focusListener);
    }

    if (arrowUpIcon != null) {
      arrowUpIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          pageUp();
        }
      });
    }
    if (arrowDownIcon != null) {
      arrowDownIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          pageDown();
        }
      });
    }
  }

  private View.OnClickListener externalClickListener = null;
  /**
   * Requests focus on the clicked slot before notifying, so focus and selection follow the click
   * wherever the button can take focus.
   */
  private final View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      v.requestFocus();
      if (menuListener != null) menuListener.onMenuClicked(v);
      if (externalClickListener != null) externalClickListener.onClick(v);
    }
  };

  private View.OnFocusChangeListener externalFocusListener = null;
  private Boolean hasFocus = arrowsEnabled;
  /**
   * With selectOnFocus, the focused slot becomes the only selected one; pageUp and pageDown later
   * read this through getSelectedButton. While focusLocked is set, events are not forwarded and
   * resetFocus runs instead.
   */
  private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocused) {
      if (hasFocused) {
        if (selectOnFocus) {
          clearSelection();
          v.setSelected(true);
        }
        lastFocusedView = v;
      } else {
        lastUnfocusedView = v;
      }

      hasFocus = hasFocused;

      if (focusLocked == false) {
        if (menuListener != null) menuListener.onFocusChanged(v, hasFocused);
        if (externalFocusListener != null)
          externalFocusListener.onFocusChange(v, hasFocused);


        // Cleared after forwarding, so the last-view fields stay non-null only while focus is
        // locked.
        lastFocusedView = null;
        lastUnfocusedView = null;
      } else {
        resetFocus();
      }
    }
  };

  private View.OnKeyListener externalKeyListener = null;

  /**
   * menuListener sees every key first, and an external listener returning true stops the built-in
   * paging. Only ACTION_DOWN events page, so each press pages once, and DPAD_CENTER is left to the
   * click path.
   */
  private final View.OnKeyListener keyListener = new View.OnKeyListener() {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      if (menuListener != null) menuListener.onKeyPressed(v, keyCode, event);
      if (externalKeyListener != null) {
        if (externalKeyListener.onKey(v, keyCode, event)) return true;
      }

      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
          if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // D-pad up on slot 0 goes to the previous page and lands on its last slot, which is 6
            // with the breadcrumb and 7 without; a page before the last is full, so that slot is
            // visible.
            if (v.getId() == menuButton8.getId()) {
              if (previousPage()) {
                focusButton(breadcrumbShown ? (menuButtons.size() - 2) : (menuButtons.size() - 1));
                return true;
              }
            }
          }
          else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // D-pad down pages only from the last slot of the page, slot 6 with the breadcrumb and
            // slot 7 without; a page that has a next page is full, so that slot is visible. Focus
            // then moves to slot 0.
            int id = breadcrumbShown ? menuButton6.getId() : menuButton7.getId();
            if (v.getId() == id) {
              if (nextPage()) {
                focusButton(0);
                return true;
              }
            }
          } else if ((keyCode == KeyEvent.KEYCODE_PAGE_UP) || (keyCode == KeyEvent.KEYCODE_CHANNEL_UP)) {
            pageUp();
            return true;
          } else if ((keyCode == KeyEvent.KEYCODE_PAGE_DOWN) || (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
            pageDown();
            return true;
          }
        }
      }

      // Unhandled keys fall through to the default focus handling.
      return false;
    }
  };

  /**
   * When true, focusing a slot also makes it the selected one.
   */
  private Boolean selectOnFocus = false;
  /**
   * Maps from slot index 0 to 7 to views, rebuilt by bindViews; the four item maps after this one
   * are filled only on device type 1.
   */
  SparseArray menuButtons = new SparseArray();
  SparseArray itemIcons = new SparseArray();
  SparseArray itemSubtitles = new SparseArray();
  SparseArray itemChevrons = new SparseArray();
  SparseArray itemRows = new SparseArray();
  /**
   * While true, the focus listener stops forwarding events and calls resetFocus.
   */
  private Boolean focusLocked = false;
  private View lastFocusedView = null;
  private View lastUnfocusedView = null;
  private Thread workerThread = null;
  private Boolean savedFocusLock = focusLocked;
  private Boolean focusResetFlag = savedFocusLock;
  private int focusIndex = 0;

  /**
   * Binds nothing; views and listeners are set up only by the four-argument constructor.
   */
  public PagedMenuView() {
  }

  /**
   * Marks focus for reset by zeroing focusIndex and raising focusResetFlag.
   */
  private void resetFocus() {
    focusIndex = 0;
    focusResetFlag = true;
  }

  /**
   * Converts dp to pixels by truncating arg * scale toward zero; for example, -5 at scale 1.5
   * gives -7.
   */
  private int scaleDp(int arg) {
    return (int) (((float) arg) * scale);
  }

  /**
   * Finds the common views by tag and the device-type-1 row parts by id, then rebuilds the slot
   * maps so slot order follows the tags btn_menu_01 to btn_menu_08. The context and scale must
   * already be set.
   */
  private void bindViews(View view) {

      arrowUpIcon = (ImageView) view.findViewWithTag("img_arrow_up");
      arrowDownIcon = (ImageView) view.findViewWithTag("img_arrow_down");
      breadcrumbButton = (Button) view.findViewWithTag("btn_breadcrumb");
      breadcrumbIcon = (ImageView) view.findViewWithTag("img_breadcrumb");

      menuButton8 = (Button) view.findViewWithTag("btn_menu_01");
      menuButton1 = (Button) view.findViewWithTag("btn_menu_02");
      menuButton2 = (Button) view.findViewWithTag("btn_menu_03");
      menuButton3 = (Button) view.findViewWithTag("btn_menu_04");
      menuButton4 = (Button) view.findViewWithTag("btn_menu_05");
      menuButton5 = (Button) view.findViewWithTag("btn_menu_06");
      menuButton6 = (Button) view.findViewWithTag("btn_menu_07");
      menuButton7 = (Button) view.findViewWithTag("btn_menu_08");
      // Applies 10 dp of scaled horizontal padding to slot 7 only.
      menuButton7.setPadding((int)(10*scale),0,(int)(10*scale),0);

      menuButtons.clear();
      menuButtons.put(0, menuButton8);
      menuButtons.put(1, menuButton1);
      menuButtons.put(2, menuButton2);
      menuButtons.put(3, menuButton3);
      menuButtons.put(4, menuButton4);
      menuButtons.put(5, menuButton5);
      menuButtons.put(6, menuButton6);
      menuButtons.put(7, menuButton7);

      // Assigns ids after mapping so slot i has id 10000 + i, replacing the ids the layout gave.
      for (int i = 0; i < (menuButtons.size()); i++) {
        ((Button) menuButtons.get(i)).setId(i + firstButtonId);
      }

      if(DeviceHelper.getDeviceType(context)==1) {

        itemColorBar1 = view.findViewById(ButtonIds.menu_color_bar_1);
        itemColorBar2 = view.findViewById(ButtonIds.menu_color_bar_2);
        itemColorBar3 = view.findViewById(ButtonIds.menu_color_bar_3);
        itemColorBar4 = view.findViewById(ButtonIds.menu_color_bar_4);
        itemColorBar5 = view.findViewById(ButtonIds.menu_color_bar_5);
        itemColorBar6 = view.findViewById(ButtonIds.menu_color_bar_6);
        itemColorBar7 = view.findViewById(ButtonIds.menu_color_bar_7);
        itemColorBar8 = view.findViewById(ButtonIds.menu_color_bar_8);

        itemIcons.clear();
        itemIcons.put(0, itemColorBar1);
        itemIcons.put(1, itemColorBar2);
        itemIcons.put(2, itemColorBar3);
        itemIcons.put(3, itemColorBar4);
        itemIcons.put(4, itemColorBar5);
        itemIcons.put(5, itemColorBar6);
        itemIcons.put(6, itemColorBar7);
        itemIcons.put(7, itemColorBar8);

        itemSubtitle1 = view.findViewById(ButtonIds.tv_menu_subtitle1);
        itemSubtitle2 = view.findViewById(ButtonIds.tv_menu_subtitle2);
        itemSubtitle3 = view.findViewById(ButtonIds.tv_menu_subtitle3);
        itemSubtitle4 = view.findViewById(ButtonIds.tv_menu_subtitle4);
        itemSubtitle5 = view.findViewById(ButtonIds.tv_menu_subtitle5);
        itemSubtitle6 = view.findViewById(ButtonIds.tv_menu_subtitle6);
        itemSubtitle7 = view.findViewById(ButtonIds.tv_menu_subtitle7);
        itemSubtitle8 = view.findViewById(ButtonIds.tv_menu_subtitle8);

        itemSubtitles.clear();
        itemSubtitles.put(0, itemSubtitle1);
        itemSubtitles.put(1, itemSubtitle2);
        itemSubtitles.put(2, itemSubtitle3);
        itemSubtitles.put(3, itemSubtitle4);
        itemSubtitles.put(4, itemSubtitle5);
        itemSubtitles.put(5, itemSubtitle6);
        itemSubtitles.put(6, itemSubtitle7);
        itemSubtitles.put(7, itemSubtitle8);

        itemChevron2 = view.findViewById(ButtonIds.img_menu_chevron_2);
        itemChevron3 = view.findViewById(ButtonIds.img_menu_chevron_3);
        itemChevron4 = view.findViewById(ButtonIds.img_menu_chevron_4);
        itemChevron5 = view.findViewById(ButtonIds.img_menu_chevron_5);
        itemChevron6 = view.findViewById(ButtonIds.img_menu_chevron_6);
        itemChevron7 = view.findViewById(ButtonIds.img_menu_chevron_7);
        itemChevron8 = view.findViewById(ButtonIds.img_menu_chevron_8);

        itemChevrons.clear();
        // Slot 0 has no chevron, so its entry is null and populatePage checks for it.
        itemChevrons.put(0, null);
        itemChevrons.put(1, itemChevron2);
        itemChevrons.put(2, itemChevron3);
        itemChevrons.put(3, itemChevron4);
        itemChevrons.put(4, itemChevron5);
        itemChevrons.put(5, itemChevron6);
        itemChevrons.put(6, itemChevron7);
        itemChevrons.put(7, itemChevron8);

        itemRow1 = view.findViewById(ButtonIds.cl_menu_btn_row_1);
        itemRow2 = view.findViewById(ButtonIds.cl_menu_btn_row_2);
        itemRow3 = view.findViewById(ButtonIds.cl_menu_btn_row_3);
        itemRow4 = view.findViewById(ButtonIds.cl_menu_btn_row_4);
        itemRow5 = view.findViewById(ButtonIds.cl_menu_btn_row_5);
        itemRow6 = view.findViewById(ButtonIds.cl_menu_btn_row_6);
        itemRow7 = view.findViewById(ButtonIds.cl_menu_btn_row_7);
        itemRow8 = view.findViewById(ButtonIds.cl_menu_btn_row_8);

        itemRows.clear();
        itemRows.put(0, itemRow1);
        itemRows.put(1, itemRow2);
        itemRows.put(2, itemRow3);
        itemRows.put(3, itemRow4);
        itemRows.put(4, itemRow5);
        itemRows.put(5, itemRow6);
        itemRows.put(6, itemRow7);
        itemRows.put(7, itemRow8);
      }
    }




  /**
   * Advances and repopulates only when a later page exists; on the last page it returns false and
   * leaves the view unchanged.
   */
  private Boolean nextPage() {
    if ((pageIndex + 1) < pageCount) {
      pageIndex++;
      populatePage();
      return true;
    }
    return false;
  }

  /**
   * Steps back and repopulates only when pageIndex is above 0; otherwise it returns false.
   */
  private Boolean previousPage() {
    if ((pageIndex - 1) > -1) {
      pageIndex--;
      populatePage();
      return true;
    }
    return false;
  }

  /**
   * Page count is ceil(size / pageSize): 19 items at 8 per page give 3 pages, and 0 items give 0.
   * The up arrow shows after page 0 and the down arrow before the last page; arrowsEnabled false
   * then hides both.
   */
  private void updatePaging() {
    pageCount = items.size();
    pageCount = (int) Math.ceil((double) pageCount / (double) pageSize);

    arrowUpIcon.setVisibility(View.INVISIBLE);
    arrowDownIcon.setVisibility(View.INVISIBLE);

    if (pageIndex > 0) arrowUpIcon.setVisibility(View.VISIBLE);
    if (pageIndex < (pageCount - 1)) arrowDownIcon.setVisibility(View.VISIBLE);

    upArrowVisibility = arrowUpIcon.getVisibility();
    downArrowVisibility = arrowDownIcon.getVisibility();

    if (arrowsEnabled == false) {
      arrowUpIcon.setVisibility(View.INVISIBLE);
      arrowDownIcon.setVisibility(View.INVISIBLE);
    }
  }

  private Boolean hasNextPage() {
    return (pageIndex + 1) < pageCount;
  }

  private Boolean hasPreviousPage() {
    return (pageIndex - 1) > -1;
  }

  /**
   * Focuses slot id, clamping ids above 7 to slot 7, which may be hidden.
   */
  public void focusButton(int id) {
    if (id > menuButtons.size() - 1) id = menuButtons.size() - 1;
    ((Button) menuButtons.get(id)).requestFocus();
  }

  /**
   * Uses the same clamping as focusButton, then sets the selected state before requesting focus.
   */
  public void selectButton(int id, Boolean selected) {
    if (id > menuButtons.size() - 1) id = menuButtons.size() - 1;
    ((Button) menuButtons.get(id)).setSelected(selected);
    ((Button) menuButtons.get(id)).requestFocus();
  }

  /**
   * Focuses slot 0 and returns its id, 10000.
   */
  public int focusFirstButton() {
    menuButton8.requestFocus();
    return menuButton8.getId();
  }

  public int focusFirstSelected(Boolean shouldSelect) {
    menuButton8.requestFocus();
    menuButton8.setSelected(shouldSelect);
    return menuButton8.getId();
  }

  public void setSelectOnFocus(Boolean selectOnFocus) {
    this.selectOnFocus = selectOnFocus;
  }

  public void setMenuListener(MenuListener menuListener) {
    this.menuListener = menuListener;
  }

  /**
   * Moves to the next page and keeps focus at the selected slot's position, stepping up to the
   * nearest visible slot when the new page is shorter; for example, with slot 5 selected and a
   * next page of 3 items, focus goes to slot 2. On the last page it focuses the last visible slot
   * instead. With nothing selected the search starts at -1, so nothing is focused.
   */
  public void pageDown() {
    int idx;
    if (hasNextPage()) {
      nextPage();
      idx = menuButtons.indexOfValue(getSelectedButton());
      while (idx > -1) {
        if (((Button) menuButtons.get(idx)).getVisibility() == View.VISIBLE) {
          if (((Button) menuButtons.get(idx)).isFocused()) break;
          ((Button) menuButtons.get(idx)).requestFocus();
          return;
        }
        idx--;
      }
    } else {
      idx = menuButtons.size() - 1;
      while (idx > -1) {
        if (((Button) menuButtons.get(idx)).getVisibility() == View.VISIBLE) {
          if (((Button) menuButtons.get(idx)).isFocused()) break;
          ((Button) menuButtons.get(idx)).requestFocus();
          return;
        }
        idx--;
      }
    }
    if (idx <= -1) return;
    // the visible button already has focus, so notify the focus listener again
    ((Button) menuButtons.get(idx)).getOnFocusChangeListener().onFocusChange(((Button) menuButtons.get(idx)), true);
  }

  /**
   * Goes to the previous page and focuses the selected slot, which is visible because earlier
   * pages are full; on page 0 it focuses slot 0. When the target already has focus, the focus
   * listener is called directly, since the new content fires no focus change.
   */
  public void pageUp() {
    if (hasPreviousPage()) {
      previousPage();
      if (getSelectedButton().isFocused()) {
        getSelectedButton().getOnFocusChangeListener().onFocusChange(getSelectedButton(), true);
      } else getSelectedButton().requestFocus();
    } else if (((Button) menuButtons.get(0)).isFocused()) {
      ((Button) menuButtons.get(0)).getOnFocusChangeListener().onFocusChange(((Button) menuButtons.get(0)), true);
    } else {
      ((Button) menuButtons.get(0)).requestFocus();
    }
  }

  /**
   * Replaces the list by reference, returns to page 0, repopulates and focuses slot 0.
   */
  public void setItems(List items) {
    this.items = items;
    pageIndex = 0;
    populatePage();
    focusFirstButton();
  }

  public void clearSelection() {
    for (int i = 0; i < menuButtons.size(); i++) {
      ((Button) menuButtons.get(i)).setSelected(false);
    }
  }

  /**
   * Returns the first selected slot in slot order, or null if none is selected.
   */
  public Button getSelectedButton() {
    for (int i = 0; i < menuButtons.size(); i++) {
      if (((Button) menuButtons.get(i)).isSelected()) return (Button) menuButtons.get(i);
    }
    return null;
  }

  public void resetSelection() {
    for (int i = 0; i < menuButtons.size(); i++) {
      ((Button) menuButtons.get(i)).setSelected(false);
    }
  }

  /**
   * Switches between 7 and 8 items per page, removing slot 7 (and its row on device type 1) while
   * the breadcrumb shows. It does not repopulate and keeps pageIndex, so the new page size takes
   * effect at the next populatePage, for example through setItems.
   */
  public void setBreadcrumbShown(final Boolean shown) {
    breadcrumbShown = shown;

    LinearLayout.LayoutParams paramsArrowUp = (LinearLayout.LayoutParams) arrowUpIcon.getLayoutParams();

    if(shown) {
      pageSize = 7;
      breadcrumbButton.setVisibility(View.VISIBLE);
      menuButton7.setVisibility(View.GONE);

      if(DeviceHelper.getDeviceType(context)==0){
        if(breadcrumbIcon!=null) breadcrumbIcon.setVisibility(View.GONE);

      } else if( DeviceHelper.getDeviceType(context)==1) {
        if(breadcrumbIcon!=null) breadcrumbIcon.setVisibility(View.VISIBLE);
        itemRow8.setVisibility(View.GONE);

      } else {
        if(breadcrumbIcon!=null) breadcrumbIcon.setVisibility(View.VISIBLE);
      }

      // The up arrow's top margin is 12 dp with the breadcrumb and hiddenTopMargin dp without,
      // both scaled.
      paramsArrowUp.topMargin = (int)(12*scale);

    } else {
      pageSize = 8;
      breadcrumbButton.setVisibility(View.GONE);
      menuButton7.setVisibility(View.VISIBLE);

        if(itemRow8!=null) {
          itemRow8.setVisibility(View.VISIBLE);
        }
        if(breadcrumbIcon!=null) {
          breadcrumbIcon.setVisibility(View.GONE);
        }

      if (DeviceHelper.getDeviceType(context) == 0) {
        // do nothing

      } else if( DeviceHelper.getDeviceType(context)==1) {
        // do nothing
      }

      paramsArrowUp.topMargin = (int)(hiddenTopMargin*scale);
    }
    arrowUpIcon.setLayoutParams(paramsArrowUp);
  }

  public void setBreadcrumbText(String text) {
    this.breadcrumbButton.setText(text);
  }

  /**
   * Order matters: context and scale must be set before bindViews, views before listeners and
   * setBreadcrumbShown, and the page size from setBreadcrumbShown before populatePage. The item
   * list is kept by reference.
   */
  public PagedMenuView(Context context, View view, List items, Boolean breadcrumbShown) {
    this.context = context;
    this.items = items;
    this.breadcrumbShown = breadcrumbShown;
    scale = context.getResources().getDisplayMetrics().density;
    screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    screenHeight = context.getResources().getDisplayMetrics().heightPixels;

    // A density-2 1920x1080 display is laid out with scale 1.5, so 248 dp becomes 372 pixels
    // instead of 496.
    useScaledLayout = (scale == 2f && screenWidth == 1920 && screenHeight == 1080);
    if (useScaledLayout) scale = 1.5f;
    bindViews(view);
    bindListeners();
    setBreadcrumbShown(breadcrumbShown);
    populatePage();
    // Clears any selected state from the layout, so getSelectedButton returns null until something
    // is selected.
    resetSelection();
  }
}
