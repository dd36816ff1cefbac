/*
 * Builds a TV video-on-demand browsing screen: a menu column on the left, two interchangeable
 * content grids of which only the one picked by isContentFirst is shown, a background bar whose
 * top and bottom buttons answer the blue and yellow keys, several empty-state notices, and a
 * full-screen filter dialog. Menu focus rewrites the shared header text and remark, while card
 * focus shows the focused program's details and sets the buttons. The field focusZone records
 * whether the menu (0) or a grid card (1) holds focus, and key dispatch reads it to decide what
 * back and MENU do. Callers feed data through setMenuPageData, setContentPageData and
 * setFilterData, and receive focus and click events through the listeners they register, which the
 * internal listeners call after their own work. Focus moves from a clicked menu entry into the
 * grid by injecting a synthetic D-pad right key.
 */
package com.js.litv.vod.view;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.data.ccc.vod.object.Menu;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.filter.object.FilterExtention;
import com.normedex.lib.data.filter.object.FilterRow;
import com.normedex.lib.utils.Log;
import com.normedex.lib.vod.view.BackgroundView;
import com.normedex.lib.vod.view.LiTVMenuPageView;
import com.normedex.lib.vod.view.MenuButton;
import com.normedex.lib.vod.view.VodContentPageViewV4;

import app.bookmark.ProjectSpecialCaseHandler;
import app.config2.ProgramHelper;
import app.device2.DeviceIdentity;
import ui.item.ExtendedItem;
import ui.item.MenuItem;
import listener.ActorItemFocusListener;
import vod.VodController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * The anonymous listeners below share state held in fields of this class: focusZone,
 * categoryFocusIndex, contentFocusIndex, focusedProgram and isContentFirst, so a change in one
 * listener is seen by the others and by dispatchKeyEvent.
 */
public class ProgramGridView extends FrameLayout {
    /**
     * Created in the constructor rather than taken from the layout, and moved into each new dialog
     * built by showFilterDialog.
     */
    private FilterView filterView;
    /**
     * The rows last given to setFilterData; while non-null, the MENU, BUTTON_Y and INFO keys can
     * open the filter dialog, and restoreFilterData can rebuild the filter view from them.
     */
    private ArrayList filterData = null;
    /**
     * Set by setMenuPageData; while true, back on the menu side is not handled here and goes to
     * normal dispatch.
     */
    private boolean isMenuOnly = false;
    /**
     * Installed on menuView by setMenuPageData and fired as menu entries gain or lose focus.
     */
    private final View.OnFocusChangeListener menuFocusListener = new View.OnFocusChangeListener() {
        @Override // android.view.View.OnFocusChangeListener
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Undoes the FOCUS_BLOCK_DESCENDANTS that contentFocusListener sets, so the menu
                // entries can take focus again.
                menuView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                // Clearing the program stops the long-click handler and the blue-key handler from
                // acting on the card that was focused before focus returned to the menu.
                focusedProgram = null;
                focusZone = 0;
                int focusedIndex = menuView.getFocusedIndex();
                // The caller is told about a gain only when the focused index differs from the
                // stored one. For example, with categoryFocusIndex 2, focus coming back to entry 2
                // from the grid sends nothing, while a move to entry 3 stores 3 and calls the
                // listener.
                if (categoryFocusIndex != focusedIndex) {
                    categoryFocusIndex = focusedIndex;
                    if (menuFocusChangeListener != null) {
                        menuFocusChangeListener.onFocusChange(view, hasFocus);
                    }
                }
                // Clears the header of both grids before the new introduction and remark are
                // written below.
                showContentPages();
                if (view != null && (view instanceof MenuButton)) {
                    Object tag = ((MenuButton) view).getTag();
                    if (tag != null && (tag instanceof MenuItem)) {
                        MenuItem menuItem = (MenuItem) tag;
                        String header = "";
                        // For a free menu the header is the entry title, a full-width colon, then
                        // each selected filter label after a space. A title T with labels A and B
                        // gives "T： A B". With nothing selected, the header is just the title.
                        if (VodController.getInstance().isFreeMenu(view)) {
                            ArrayList<FilterView.FilterItem> selectedItems = filterView.getCurrentSelectedFilterItemForUI();
                            header = menuItem.title + "：";
                            Iterator<FilterView.FilterItem> it = selectedItems.iterator();
                            while (it.hasNext()) {
                                header = header + " " + it.next().label;
                            }
                            if (selectedItems.isEmpty()) {
                                header = menuItem.title;
                            }
                            setHeaderIntroduction(header);
                        } else {
                            setHeaderIntroduction(menuItem.title);
                        }
                        // The remark depends on the entry's data. A Category whose id is "P", or a
                        // Menu whose type is "P", shows the delete hint. A Menu of type "F" shows
                        // the stored filter count title, or the filter hint when that title is
                        // empty. Any other Category or Menu clears the remark. Data of any other
                        // type leaves the remark as it was.
                        Object target = menuItem.data;
                        if (target instanceof Category) {
                            String categoryId = ((Category) target).category_id;
                            if (categoryId == null || !categoryId.equalsIgnoreCase("P")) {
                                setHeaderSecondaryRemark("");
                            } else {
                                setHeaderSecondaryRemark(ProjectSpecialCaseHandler.getDeleteHint());
                            }
                        } else if (target instanceof Menu) {
                            Menu menu = (Menu) target;
                            String menuType = menu.menu_type;
                            if (menuType != null && menuType.equalsIgnoreCase("P")) {
                                setHeaderSecondaryRemark(ProjectSpecialCaseHandler.getDeleteHint());
                            } else if (menu.menu_type != null && menu.menu_type.equalsIgnoreCase("F")) {
                                String countTitle = filterView.getFilterProgramCountTitle();
                                if (countTitle == null || countTitle.equalsIgnoreCase("")) {
                                    setHeaderSecondaryRemark(ProjectSpecialCaseHandler.getFilterHint());
                                } else {
                                    setHeaderSecondaryRemark(countTitle);
                                }
                            } else {
                                setHeaderSecondaryRemark("");
                            }
                        }
                    }
                }
                // The buttons are reset so that the bottom play button set by contentFocusListener
                // goes away in the menu. The top button comes back only when an account exists.
                backgroundView.resetButtons();
                if (VodController.getInstance().getAccount() != null) {
                    backgroundView.setTopButton("購買服務", blueKeyListener);
                }
            } else if (menuFocusChangeListener != null) {
                menuFocusChangeListener.onFocusChange(view, hasFocus);
            }
        }
    };
    /**
     * Installed on menuView by setMenuPageData. After the caller's own click listener runs, a free
     * menu opens the filter dialog and any other entry moves focus into the grid.
     */
    private final View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            backgroundView.resetButtons();
            if (VodController.getInstance().getAccount() != null) {
                backgroundView.setTopButton("購買服務", blueKeyListener);
            }
            if (menuClickListener != null) {
                menuClickListener.onClick(view);
            }
            if (VodController.getInstance().isFreeMenu(view)) {
                showFilterDialog();
            } else if (VodController.getInstance().isPremiumMenu(view)) {
                Account account = VodController.getInstance().getAccount();
                // A premium entry opens the account page when there is no account or it is not
                // logged in, and the right key is still sent afterwards.
                if (account == null || !account.isLogin()) {
                    VodController.getInstance().openAccountPage();
                }
                sendKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
            } else {
                sendKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        }
    };
    /**
     * Passed to menuView.setCallback along with the active grid's focused card; when called, it
     * moves focus to the view it receives, if that view is non-null.
     */
    private final ActorItemFocusListener focusRequester = new ActorItemFocusListener() {
        @Override // listener.ActorItemFocusListener
        public void onFocusLost(View view) {
            if (view != null) {
                view.requestFocus();
            }
        }
    };
    /**
     * Passed to the active grid through setLeftFocus along with the menu's focused entry; when
     * called, it moves focus back to that menu entry.
     */
    private final ActorItemFocusListener contentFocusRequester = new ActorItemFocusListener() {
        @Override // listener.ActorItemFocusListener
        public void onFocusLost(View view) {
            // Menu descendants must be unblocked before requestFocus, because contentFocusListener
            // blocked them when a card gained focus, and a blocked entry cannot take focus.
            menuView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            if (view != null) {
                menuView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                View contentFocusedView = getContentFocusedView();
                // Re-registers the menu callback with the card focused now, so a later move from
                // the menu returns to this card.
                menuView.setCallback(contentFocusedView, focusRequester);
                view.setSelected(false);
                view.requestFocus();
            }
        }
    };
    /**
     * Set on the active grid by setContentData and fired as cards gain or lose focus.
     */
    private final View.OnFocusChangeListener contentFocusListener = new View.OnFocusChangeListener() {
        @Override // android.view.View.OnFocusChangeListener
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // The menu marks its current entry as selected, then blocks its descendants so no
                // menu entry can take focus while a card holds it. Menu focus,
                // contentFocusRequester, showNoHistory and resetState unblock it again.
                menuView.selectFocusedView();
                menuView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                Program program = getProgramFromView(view);
                try {
                    // focusedProgram is set before showProgramHeader, so it stays set even when
                    // that call throws on missing fields and the exception is caught here.
                    focusedProgram = program;
                    showProgramHeader(program);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                focusZone = 1;
                // Index of the focused card in the active grid, also refreshed by getContentIndex.
                contentFocusIndex = getFocusedIndex();
                // The bottom button, which the yellow key also clicks, plays the card focused at
                // the time of the click through programClickListener.
                backgroundView.setBottomButton("影片播放", programClickListener);
                if (VodController.getInstance().getAccount() != null) {
                    backgroundView.setTopButton("購買服務", blueKeyListener);
                }
            }
            // Unlike the menu listener, the caller hears about both gains and losses without any
            // filtering.
            if (contentFocusChangeListener != null) {
                contentFocusChangeListener.onFocusChange(view, hasFocus);
            }
        }
    };
    private final View.OnClickListener contentItemClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            if (contentClickListener != null) {
                contentClickListener.onClick(view);
            }
        }
    };
    /**
     * Set only on the first grid by setContentData. It consumes the long press by returning true
     * only while a countdown is active and a program is focused; otherwise it returns false and
     * the press is left unhandled.
     */
    private final View.OnLongClickListener contentLongClickListener = new View.OnLongClickListener() {
        @Override // android.view.View.OnLongClickListener
        public boolean onLongClick(View view) {
            if (!VodController.getInstance().isCountdownActive() || focusedProgram == null) {
                return false;
            }
            VodController.getInstance().confirmRemoveBookmark(focusedProgram);
            return true;
        }
    };
    private final View.OnClickListener programClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // Reads the focused card from the active grid at click time instead of using
            // focusedProgram.
            View focusedView = findFocusedView();
            Program program = getProgramFromView(focusedView);
            if (program != null) {
                VodController.getInstance().loadProgramInformation(program);
            }
        }
    };
    /**
     * Action of the top button and of the blue key.
     */
    private final View.OnClickListener blueKeyListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            Program program = focusedProgram;
            if (program != null) {
                try {
                    // When the first poster_banners entry equals "I", ignoring case, the bottom
                    // button is clicked instead, which plays the focused card; any other value
                    // starts a purchase. An exception from reading the list is printed, and
                    // nothing else happens.
                    if (program.poster_banners.get(0).equalsIgnoreCase("I")) {
                        backgroundView.clickBottomButton();
                    } else {
                        VodController.getInstance().purchaseProgram(focusedProgram, "vodGridViewPageOnBlueKeyClick");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no focused program, for example while the menu holds focus, purchaseProgram
                // gets a null program.
                VodController.getInstance().purchaseProgram(focusedProgram, "vodGridViewPageOnBlueKeyClick");
            }
        }
    };
    /**
     * -1 means no index is recorded. Menu focus and saveCategoryFocusIndex set it; resetState and
     * clearFocusState put it back to -1.
     */
    private int categoryFocusIndex = -1;
    private int contentFocusIndex = -1;
    /**
     * true means contentView is the active grid and false means showContentView is. Every helper
     * that works on only one grid reads this flag.
     */
    private boolean isContentFirst = true;
    private BackgroundView backgroundView = null;
    private View.OnClickListener contentClickListener = null;
    private View.OnFocusChangeListener contentFocusChangeListener = null;
    private ArrayList contentDataList = null;
    private final Stack historyStack = null;
    /**
     * The built-in history and filter entries are built in the constructor. setMenuPageData
     * removes them from any incoming list.
     */
    private MenuItem historyMenuItem = null;
    private MenuItem filterMenuItem = null;
    private ImageView historyNotLoginIcon = null;
    /**
     * 0 while the menu holds focus and 1 while a grid card does; isFocusLocked and the back and
     * MENU key handling read it.
     */
    private int focusZone = 0;
    private ImageView noFavoriteIcon = null;
    private ImageView favoriteNotLoginIcon = null;
    private TextView noSearchResultText = null;
    private View.OnClickListener menuClickListener = null;
    private View.OnFocusChangeListener menuFocusChangeListener = null;
    private View rootView = null;
    private ImageView noFilterIcon = null;
    private ImageView noHistoryIcon = null;
    private LiTVMenuPageView menuView = null;
    private VodContentPageViewV4 contentView = null;
    private VodContentPageViewV4 showContentView = null;
    /**
     * The list passed to setMenuPageData, kept by reference; that method removes items from it and
     * sets icons on its entries in place.
     */
    private ArrayList menuDataList = null;
    private Program focusedProgram = null;
    private String serviceEndDate = "";
    /**
     * The latest dialog from showFilterDialog, replaced on each call. resetState drops the
     * reference without dismissing the dialog.
     */
    private Dialog filterDialog = null;

    /**
     * Makes one item per extension, numbered by column from 0; every item copies the row's type
     * and condition as its title and subtitle. A row with three extensions gives columns 0, 1 and
     * 2, and an empty list gives no items.
     */
    private ArrayList buildFilterItems(FilterRow filterRow, ArrayList extensions) {
        ArrayList filterItems = new ArrayList();
        int columnIndex = 0;
        Iterator it = extensions.iterator();
        while (it.hasNext()) {
            FilterExtention filterExtention = (FilterExtention) it.next();
            FilterView.FilterItem filterItem = new FilterView.FilterItem();
            filterItem.columnIndex = columnIndex;
            filterItem.title = filterRow.type;
            filterItem.subtitle = filterRow.condition;
            // String concatenation turns a null caption into the text "null".
            filterItem.label = "" + filterExtention.caption;
            filterItem.data = filterExtention;
            filterItems.add(filterItem);
            columnIndex++;
        }
        return filterItems;
    }

    /**
     * Type and id "P" are what findWatchHistoryIndex, the delete-hint logic and the clock icon
     * look for.
     */
    private Menu createWatchHistoryMenu() {
        Menu menu = new Menu();
        menu.menu_type = "P";
        menu.menu_id = "P";
        menu.menu_name = "觀看紀錄";
        return menu;
    }

    /**
     * Type "F" is what the filter-count remark and the filter icon look for.
     */
    private Menu createFilterMenu() {
        Menu menu = new Menu();
        menu.menu_type = "F";
        menu.menu_id = "root";
        menu.menu_name = "進階篩選";
        return menu;
    }

    /**
     * Only clears the headers of both grids; their data and visibility are left alone.
     */
    private void showContentPages() {
        contentView.clearHeader();
        showContentView.clearHeader();
    }

    private void pauseContentPages() {
        contentView.clearData();
        showContentView.clearData();
    }

    /**
     * Returns null when nothing inside the active grid has focus.
     */
    private View findFocusedView() {
        return (isContentFirst ? contentView : showContentView).findFocus();
    }

    /**
     * A Program comes back only when the tag is an ExtendedItem whose payload is a Program; any
     * other tag, or no tag, gives null. The view itself must not be null.
     */
    private Program getProgramFromView(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            if (tag instanceof ExtendedItem) {
                ExtendedItem extendedItem = (ExtendedItem) tag;
                Object payload = extendedItem.payload;
                if (payload != null && (payload instanceof Program)) {
                    return (Program) payload;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * A view can have only one parent, so filterView is taken out of its earlier dialog before it
     * becomes the content of a new one. On the first call it has no parent; the exception raised
     * inside the try is ignored.
     */
    private void detachFromParent(ViewGroup viewGroup) {
        try {
            ((ViewGroup) viewGroup.getParent()).removeView(viewGroup);
        } catch (Exception unused) {
        }
    }

    /**
     * Strips both grids of their click and focus listeners, data and focus; the long-click
     * listener set by setContentData is not cleared here.
     */
    private void resetContentPages() {
        contentView.resetFocus();
        contentView.setOnItemClickListener(null);
        contentView.setOnItemFocusChangeListener(null);
        contentView.clearData();
        contentView.clearFocus();
        showContentView.resetFocus();
        showContentView.setOnItemClickListener(null);
        showContentView.setOnItemFocusChangeListener(null);
        showContentView.clearData();
        showContentView.clearFocus();
    }

    private void focusContentIndex(int index) {
        (isContentFirst ? contentView : showContentView).focusDataIndex(index);
    }

    /**
     * Throws on a null program, is_series or quality; the caller catches it. A missing rating shows no rate text. A
     * secondary_mark that is null or the text "null" is stored back as "". Series show
     * display_count instead of the mark. The title gets a trailing full-width space. A missing age
     * gives rate icon 0.
     */
    private void showProgramHeader(Program program) {
        setHeaderRateText(program.rating != null ? program.rating.name : "");
        // An empty due date contains neither marker string, so it reaches only the active grid.
        setHeaderDueDate("");
        if (program.secondary_mark == null || program.secondary_mark.equals("null")) {
            program.secondary_mark = "";
        }
        setHeaderSecondaryRemark(program.is_series.booleanValue() ? program.display_count : program.secondary_mark);
        setHeaderIntroduction(program.title + "　");
        if (program.rating != null && program.rating.age != null) {
            // Maps the age to a drawable id; 0 is passed when there is no rating or age.
            setHeaderRateIcon(ProgramHelper.mapAgeRatingTypeOne(program.rating.age));
        } else {
            setHeaderRateIcon(0);
        }
        String quality = program.quality;
        // The quality comparisons ignore case, so "hd" also gets the HD icon. Any other value gets
        // 0.
        if (quality.equalsIgnoreCase("HD")) {
            setHeaderSdHdIcon(R.drawable.icon_hd);
        } else if (quality.equalsIgnoreCase("SD")) {
            setHeaderSdHdIcon(R.drawable.icon_sd);
        } else if (quality.equalsIgnoreCase("4K")) {
            setHeaderSdHdIcon(R.drawable.icon_4k);
        } else {
            setHeaderSdHdIcon(0);
        }
    }

    /**
     * The header text from just before the dialog opened; it is shown again once every filter
     * selection is cleared.
     */
    private String savedIntroduction = "";

    /**
     * A new Dialog is built on every call and the filterView is reused inside it.
     */
    private void showFilterDialog() {
        Log.debug("ProgramGridView", "ProgramGridView showFilterDialog ");
        this.savedIntroduction = getHeaderIntroduction();
        // Built on the Activity held by VodController rather than on this view's context, using a
        // full-screen style.
        this.filterDialog = new Dialog(VodController.getInstance().getActivity(), R.style.full_screen_dialog);
        this.filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.filterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A translucent pixel format lets the dialog window have transparent areas.
        this.filterDialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        this.filterView.setVisibility(View.VISIBLE);
        detachFromParent(this.filterView);
        this.filterDialog.setContentView(this.filterView);
        // A one-shot layout listener removes itself before acting, so the first filter item gets
        // focus once after the dialog's first layout instead of on every later pass.
        this.filterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
            public void onGlobalLayout() {
                filterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                filterView.requestFocusOnFirstItem();
            }
        });
        this.filterView.setOnVisibilityListener(new FilterView.OnVisibilityListener() {
            @Override // com.js.litv.vod.view.FilterView.OnVisibilityListener
            public void onVisibilityChanged(int visibility) {
                // When the filter view hides itself, the dialog closes.
                if (visibility == View.GONE) {
                    VodController.getInstance().resetCurrentProgramList();
                    filterDialog.dismiss();
                }
            }
        });
        // Every way the dialog closes ends in onDismiss, which also resets the program list.
        this.filterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public void onCancel(DialogInterface dialogInterface) {
                VodController.getInstance().resetCurrentProgramList();
                dialogInterface.dismiss();
            }
        });
        this.filterDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override // android.content.DialogInterface.OnKeyListener
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only MENU on key down closes the dialog. Other keys go to the filter view.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_MENU) {
                    return false;
                }
                VodController.getInstance().resetCurrentProgramList();
                dialogInterface.dismiss();
                return true;
            }
        });
        this.filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                VodController.getInstance().resetCurrentProgramList();
            }
        });
        this.filterView.setOnItemClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                long startTime = System.currentTimeMillis();
                ArrayList<FilterView.FilterItem> selectedItems = filterView.getCurrentSelectedFilterItemForUI();
                // The header becomes a filter prefix plus each selected label after a space; with
                // no selection it returns to savedIntroduction.
                String header = "篩選：";
                Iterator<FilterView.FilterItem> it = selectedItems.iterator();
                while (it.hasNext()) {
                    header = header + " " + it.next().label;
                }
                if (selectedItems.isEmpty()) {
                    header = savedIntroduction;
                }
                setHeaderIntroduction(header);
                ArrayList arrayList = VodController.getInstance().getFilterOriginalList();
                // The original list is filtered again on every click. The returned count title is
                // stored on filterView, where menuFocusListener reads it later as the remark for
                // an "F" menu.
                String filteredCountTitle = VodController.getInstance().filterPrograms(arrayList, selectedItems);
                filterView.setFilterProgramCountTitle(filteredCountTitle);
                String countTitle = filterView.getFilterProgramCountTitle();
                if (countTitle == null || countTitle.equalsIgnoreCase("")) {
                    setHeaderSecondaryRemark(ProjectSpecialCaseHandler.getFilterHint());
                } else {
                    setHeaderSecondaryRemark(countTitle);
                }
                // Records the elapsed time of one filter click in the debug log.
                long endTime = System.currentTimeMillis();
                Log.debug("ProgramGridView",
                        "ProgramGridView onFilterItemClick -> after setCondition TotalTime = "
                        + (endTime - startTime) + ", start = " + startTime + ", endTime = " + endTime);
            }
        });
        this.filterDialog.show();
    }

    /**
     * sendKeyDownUpSync waits until the event is handled, and Instrumentation does not allow that
     * call on the main thread, so it runs on a new thread. Callers pass DPAD_RIGHT to move
     * focus from the menu into the grid. Failures are only logged.
     */
    public static void sendKeyPress(final int keyCode) {
        // Each call starts its own thread, so two quick calls may deliver their keys in either
        // order.
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    Log.info("Exception when sendKeyDownUpSync", e.toString());
                }
            }
        }.start();
    }

    /**
     * Only clears the data of both grids; they stay visible.
     */
    public void hideContentPages() {
        pauseContentPages();
    }

    /**
     * Does nothing before filterView exists; otherwise only hides its progress bar.
     */
    public void clearFilterSelection() {
        FilterView filterView = this.filterView;
        if (filterView == null) {
            return;
        }
        filterView.hideProgressBar();
    }

    /**
     * Also hides the empty-history and empty-favourite icons, so no two of these notices stay on
     * together.
     */
    public void hideHistoryNotLogin() {
        hideNoHistory();
        hideNoFavorite();
        this.historyNotLoginIcon.setVisibility(View.GONE);
    }

    public void hideFavoriteNotLogin() {
        hideNoHistory();
        hideNoFavorite();
        this.favoriteNotLoginIcon.setVisibility(View.GONE);
    }

    public void hideNoHistory() {
        this.noHistoryIcon.setVisibility(View.GONE);
    }

    public void hideNoFavorite() {
        this.noFavoriteIcon.setVisibility(View.GONE);
    }

    public void hideNoFilter() {
        this.noFilterIcon.setVisibility(View.GONE);
    }

    /**
     * True whenever a grid card, not the menu, last gained focus.
     */
    public boolean isFocusLocked() {
        return this.focusZone != 0;
    }

    public boolean isContentFirst() {
        return this.isContentFirst;
    }

    /**
     * Reapplies the stored menu list; nothing happens when it is null or empty. It goes through
     * setMenuDataList, which passes false, so menu-only mode ends.
     */
    public void restoreMenuDataList() {
        ArrayList arrayList = this.menuDataList;
        if (arrayList == null || arrayList.isEmpty()) {
            return;
        }
        setMenuDataList(this.menuDataList);
    }

    public void clearContentFocusListener() {
        this.contentFocusChangeListener = null;
    }

    public void clearMenuFocusListener() {
        this.menuFocusChangeListener = null;
    }

    /**
     * Puts the menu back at entry 0 and detaches its listeners, empties both grids, hides the menu
     * buttons, stops the clock and clears both stored indices. A later setMenuPageData and
     * setContentPageData attach the listeners again.
     */
    public void resetState() {
        menuView.applyFocusIndexSilently(0);
        menuView.setOnItemFocusChangeListener(null);
        menuView.setOnItemClickListener(null);
        menuView.clearSelection();
        menuView.resetFocus();
        menuView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        resetContentPages();
        menuView.hideButtons();
        menuView.clearFocus();
        if (filterDialog != null) {
            filterDialog = null;
        }
        backgroundView.stopClock();
        categoryFocusIndex = -1;
        contentFocusIndex = -1;
    }

    /**
     * Rebuilds the filter view from the stored rows; skipped when none were set.
     */
    public void restoreFilterData() {
        ArrayList arrayList = this.filterData;
        if (arrayList != null) {
            setFilterData(arrayList);
        }
    }

    /**
     * Only clears menu focus and the indices; the grids keep their data and focus.
     */
    public void clearFocusState() {
        menuView.clearFocus();
        categoryFocusIndex = -1;
        contentFocusIndex = -1;
    }

    /**
     * Returns the first entry whose Menu type is "P", ignoring case, or -1 when the list is null
     * or has none. For [Category, Menu "F", Menu "P"] it returns 2. Because setMenuPageData
     * removes the built-in history item, a match is an entry supplied by the caller.
     */
    public int findWatchHistoryIndex() {
        if (menuDataList == null) {
            return -1;
        }
        for (int index = 0; index < menuDataList.size(); index++) {
            Object target = ((MenuItem) menuDataList.get(index)).data;
            if (target instanceof Menu) {
                String menuType = ((Menu) target).menu_type;
                if (menuType != null && menuType.equalsIgnoreCase("P")) {
                    return index;
                }
            }
        }
        return -1;
    }

    public void focusCategory(int index) {
        // The selection mark is cleared before focus moves, so the old entry does not stay marked.
        menuView.clearSelection();
        menuView.focusIndex(index);
    }

    public void focusContent(int index) {
        focusContentIndex(index);
    }

    /**
     * Searches only the active grid and focuses the first card whose content_id equals contentId,
     * ignoring case. When nothing matches, focus stays where it is. Errors are logged, not thrown.
     */
    public void focusContentByContentId(String contentId) {
        Program program;
        // Only the active grid is searched.
        ArrayList<ExtendedItem> dataList = (isContentFirst ? contentView : showContentView).getDataList();
        if (dataList != null && !dataList.isEmpty()) {
            int foundIndex = -1;
            try {
                int index = 0;
                while (true) {
                    if (index >= dataList.size()) {
                        break;
                    }
                    Object payload = dataList.get(index).payload;
                    if (payload != null && (payload instanceof Program) && (program = (Program) payload) != null) {
                        Log.debug("ProgramGridView", "ProgramGridView KenTrace vodProgram(" + index + ") = (" + program.title + ", " + program.content_id + "), searchContentId = " + contentId);
                        String programContentId = program.content_id;
                        if (programContentId != null && programContentId.equalsIgnoreCase(contentId)) {
                            Log.info("ProgramGridView", "ProgramGridView KenTrace searchContentIndexByContentId content_id (" + contentId + ") is searched index = " + index);
                            foundIndex = index;
                            break;
                        }
                    }
                    index++;
                }
                Log.info("ProgramGridView", "ProgramGridView KenTrace searchContentIndexByContentId searchProgramIndex = " + foundIndex);
                if (foundIndex != -1) {
                    focusContent(foundIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.info("ProgramGridView", "ProgramGridView KenTrace searchContentIndexByContentId (" + contentId + ") fail, exception : " + e.getMessage());
            }
        } else {
            Log.info("ProgramGridView", "ProgramGridView KenTrace searchContentIndexByContentId (" + contentId + ") fail, cardList is null ");
        }
    }

    /**
     * The flag is stored before setContentData because that method reads it to choose the grid
     * that receives the data.
     */
    public void setContentPageData(boolean isContentFirst, ArrayList arrayList) {
        this.contentDataList = arrayList;
        this.isContentFirst = isContentFirst;
        setContentData(arrayList);
    }

    /**
     * The list is kept by reference and modified in place. The built-in filter and history items
     * are removed from it first.
     */
    public void setMenuPageData(boolean isMenuOnly, ArrayList arrayList) {
        this.isMenuOnly = isMenuOnly;
        this.menuDataList = arrayList;
        this.menuDataList.remove(this.filterMenuItem);
        this.menuDataList.remove(this.historyMenuItem);
        try {
            // Focus inside this layout is cleared and requested again on the same view.
            View focused = findFocus();
            if (focused != null) {
                focused.clearFocus();
                focused.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ProjectSpecialCaseHandler.isBookmarkSupported() && !isMenuOnly) {
            Iterator it = this.menuDataList.iterator();
            while (it.hasNext()) {
                MenuItem menuItem = (MenuItem) it.next();
                Object target = menuItem.data;
                if (target != null && (target instanceof Menu)) {
                    Menu menu = (Menu) target;
                    "P".equalsIgnoreCase(menu.menu_type);
                    "F".equalsIgnoreCase(menu.menu_type);
                }
            }
        }
        // The focused index is read before resetFocus and reapplied after the new data, before the
        // listeners are attached. With entry 3 focused, entry 3 is focused again after the reload.
        int focusedIndex = menuView.getFocusedIndex();
        menuView.resetFocus();
        Iterator menuIterator = this.menuDataList.iterator();
        while (menuIterator.hasNext()) {
            MenuItem item = (MenuItem) menuIterator.next();
            if (item != null) {
                Object target = item.data;
                if (target instanceof Menu) {
                    String menuType = ((Menu) target).menu_type;
                    if (menuType != null) {
                        // These type checks are case-sensitive, unlike the ignore-case checks
                        // elsewhere, so a lower-case "f" or "p" gets no icon.
                        if (menuType.equals("F")) {
                            item.payload = R.drawable.selector_ic_filter_solid;
                        }
                        if (menuType.equals("P")) {
                            item.payload = R.drawable.selector_ic_clock_solid;
                        }
                    }
                }
            }
        }
        menuView.setData(this.menuDataList);
        menuView.applyFocusIndexSilently(focusedIndex);
        menuView.setOnItemFocusChangeListener(this.menuFocusListener);
        menuView.setOnItemClickListener(this.menuItemClickListener);
        // Links the menu to the card focused in the active grid, used with focusRequester.
        menuView.setCallback(getContentFocusedView(), this.focusRequester);
    }

    /**
     * Does nothing before filterView exists; otherwise only shows its progress bar.
     */
    public void refreshFilterView() {
        FilterView filterView = this.filterView;
        if (filterView == null) {
            return;
        }
        filterView.showProgressBar();
    }

    /**
     * After a login the not-logged-in notices go away.
     */
    public void refreshLoginState() {
        hideHistoryNotLogin();
        hideFavoriteNotLogin();
    }

    public void showHistoryNotLogin() {
        hideNoHistory();
        hideNoFavorite();
        this.historyNotLoginIcon.setVisibility(View.VISIBLE);
    }

    public void showFavoriteNotLogin() {
        hideNoHistory();
        hideNoFavorite();
        this.favoriteNotLoginIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Unblocks menu entries and moves focus to the history entry, or to entry 0 when there is
     * none, before showing the empty-history icon.
     */
    public void showNoHistory() {
        menuView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        int historyIndex = findWatchHistoryIndex();
        if (historyIndex != -1) {
            menuView.focusIndex(historyIndex);
        } else {
            menuView.focusIndex(0);
        }
        this.noHistoryIcon.setVisibility(View.VISIBLE);
    }

    public void showNoFavorite() {
        this.noFavoriteIcon.setVisibility(View.VISIBLE);
    }

    public void showNoFilter() {
        // The header text is read before the grids are cleared and written back afterwards, so the
        // same text shows with the empty-filter icon.
        String headerIntroduction = getHeaderIntroduction();
        hideContentPages();
        setHeaderIntroduction(headerIntroduction);
        this.noFilterIcon.setVisibility(View.VISIBLE);
    }

    public void showNoSearchResult() {
        this.noSearchResultText.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the index only when none is recorded; a stored index is never overwritten here.
     */
    public void saveCategoryFocusIndex() {
        if (this.categoryFocusIndex == -1) {
            this.categoryFocusIndex = menuView.getFocusedIndex();
        }
    }

    public ProgramGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Inflates the layout with this view as its parent, so rootView is this view and the
        // lookups below find children of it.
        this.rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vod_program_grid_view_v4, this);
        this.filterView = new FilterView(context);
        this.noFilterIcon = (ImageView) this.rootView.findViewById(R.id.no_filter);
        this.noHistoryIcon = (ImageView) this.rootView.findViewById(R.id.no_history);
        this.historyNotLoginIcon = (ImageView) this.rootView.findViewById(R.id.history_not_login);
        this.noFavoriteIcon = (ImageView) this.rootView.findViewById(R.id.no_favorite);
        this.favoriteNotLoginIcon = (ImageView) this.rootView.findViewById(R.id.favorite_not_login);
        this.noSearchResultText = (TextView) this.rootView.findViewById(R.id.no_search_result);
        this.menuView = (LiTVMenuPageView) this.rootView.findViewById(R.id.litv_menu_view);
        this.contentView = (VodContentPageViewV4) this.rootView.findViewById(R.id.vod_content_view);
        this.showContentView = (VodContentPageViewV4) this.rootView.findViewById(R.id.vod_show_content_view);
        this.backgroundView = (BackgroundView) this.rootView.findViewById(R.id.litv_background_view);
        // 0 and 8 are View.VISIBLE and View.GONE: the breadcrumb icon is shown and the footer
        // hidden.
        this.backgroundView.setBreadcrumbIconVisible(0);
        this.backgroundView.setFooterVisible(8);
        // These two built-in items carry the same icons that setMenuPageData gives to "P" and "F"
        // entries.
        Menu historyMenu = createWatchHistoryMenu();
        this.historyMenuItem = new MenuItem();
        MenuItem historyItem = this.historyMenuItem;
        historyItem.payload = R.drawable.selector_ic_clock_solid;
        historyItem.title = historyMenu.menu_name;
        historyItem.data = historyMenu;
        Menu filterMenu = createFilterMenu();
        this.filterMenuItem = new MenuItem();
        MenuItem filterItem = this.filterMenuItem;
        filterItem.payload = R.drawable.selector_ic_filter_solid;
        filterItem.title = filterMenu.menu_name;
        filterItem.data = filterMenu;
    }

    private View getContentFocusedView() {
        return (isContentFirst ? contentView : showContentView).getFocusedView();
    }

    private int getFocusedIndex() {
        return (isContentFirst ? contentView : showContentView).getFocusedIndex();
    }

    private String getHeaderIntroduction() {
        return (isContentFirst ? contentView : showContentView).getHeaderIntroduction();
    }

    /**
     * Hides the empty-filter icon, fills the active grid and wires its listeners, then clears and
     * hides the other grid. Only the first grid gets the long-click listener.
     */
    private void setContentData(ArrayList<ExtendedItem> arrayList) {
        hideNoFilter();
        if (isContentFirst) {
            contentView.resetFocus();
            contentView.setData(arrayList);
            // Set after setData, so the menu callback points at a card from the new data.
            menuView.setCallback(getContentFocusedView(), this.focusRequester);
            contentView.setOnItemFocusChangeListener(this.contentFocusListener);
            contentView.setLeftFocus(menuView.getFocusedView(), this.contentFocusRequester);
            contentView.setOnItemClickListener(this.contentItemClickListener);
            contentView.setOnItemLongClickListener(this.contentLongClickListener);
            showContentView.clearData();
            contentView.setVisibility(View.VISIBLE);
            showContentView.setVisibility(View.GONE);
        } else {
            showContentView.resetFocus();
            showContentView.setData(arrayList);
            menuView.setCallback(getContentFocusedView(), this.focusRequester);
            showContentView.setOnItemFocusChangeListener(this.contentFocusListener);
            showContentView.setLeftFocus(menuView.getFocusedView(), this.contentFocusRequester);
            showContentView.setOnItemClickListener(this.contentItemClickListener);
            contentView.clearData();
            contentView.setVisibility(View.GONE);
            showContentView.setVisibility(View.VISIBLE);
        }
    }

    private void setHeaderDueDate(String dueDate) {
        // Text containing "ERR0x" or "免費" clears the due date on both grids; any other text goes
        // to the active grid only.
        if (dueDate.contains("ERR0x") || dueDate.contains("免費")) {
            contentView.setHeaderDueDate("");
            showContentView.setHeaderDueDate("");
        } else {
            (isContentFirst ? contentView : showContentView).setHeaderDueDate(dueDate);
        }
    }

    /**
     * The introduction and remark go to both grids so the header stays the same whichever grid is
     * shown; the rate, quality and due date go only to the active one.
     */
    private void setHeaderIntroduction(String introduction) {
        contentView.setHeaderIntroduction(introduction);
        showContentView.setHeaderIntroduction(introduction);
    }

    private void setHeaderRateIcon(int resId) {
        (isContentFirst ? contentView : showContentView).setHeaderRateIcon(resId);
    }

    private void setHeaderRateText(String rateText) {
        (isContentFirst ? contentView : showContentView).setHeaderRateText(" " + rateText);
    }

    private void setHeaderSdHdIcon(int resId) {
        (isContentFirst ? contentView : showContentView).setHeaderSdHdIcon(resId);
    }

    private void setHeaderSecondaryRemark(String remark) {
        contentView.setHeaderSecondaryRemark(remark);
        showContentView.setHeaderSecondaryRemark(remark);
    }

    @Override // android.view.ViewGroup
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();
        Log.e("ProgramGridView", "ProgramGridView keyCode = " + keyCode);
        Log.e("ProgramGridView", "ProgramGridView keyAction = " + action);
        // back and escape both fall through to the back handling below
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE) {
            if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BUTTON_Y && keyCode != KeyEvent.KEYCODE_INFO) {
                switch (keyCode) {
                    // Red and green are consumed on both down and up and do nothing.
                    case KeyEvent.KEYCODE_PROG_RED:
                    case KeyEvent.KEYCODE_PROG_GREEN:
                        return true;
                    case KeyEvent.KEYCODE_PROG_YELLOW:
                        // Yellow on key down clicks the bottom button, which plays the focused
                        // card. Blue on key down clicks the top button. Their key-up events go on
                        // to normal dispatch.
                        if (action == KeyEvent.ACTION_DOWN) {
                            this.backgroundView.clickBottomButton();
                            return true;
                        }
                        return super.dispatchKeyEvent(keyEvent);
                    case KeyEvent.KEYCODE_PROG_BLUE:
                        if (action == KeyEvent.ACTION_DOWN) {
                            this.backgroundView.clickTopButton();
                            return true;
                        }
                        return super.dispatchKeyEvent(keyEvent);
                    default:
                        return super.dispatchKeyEvent(keyEvent);
                }
            }
            // MENU, BUTTON_Y and INFO on key down open the filter dialog only while the menu holds
            // focus and filter rows are set, and the down event is always consumed.
            if (action == KeyEvent.ACTION_DOWN) {
                if (!isFocusLocked() && this.filterData != null) {
                    showFilterDialog();
                }
                return true;
            }
            // On any other action, mostly key up, a bookmark removal is confirmed while a
            // countdown runs and a card is focused.
            if (VodController.getInstance().isCountdownActive() && this.focusedProgram != null) {
                VodController.getInstance().confirmRemoveBookmark(this.focusedProgram);
            }
            // For projects whose code contains one of these three values the event is consumed;
            // for all others it goes on to normal dispatch.
            String projectCode = DeviceIdentity.getProjectCode();
            if (!projectCode.contains("LTRTK02") && !projectCode.contains("LTRTK05") && !projectCode.contains("LTRTK06")) {
                return super.dispatchKeyEvent(keyEvent);
            }
            return true;
        }
        // Back on the menu side, unless in menu-only mode: key down steps back to the previous
        // menu, or closes the screen the grid stands in (the VOD or favourites screen) when there is
        // none. Both down and up are consumed. Back from a grid card goes to normal dispatch.
        if (this.focusZone == 0 && !this.isMenuOnly) {
            if (action == KeyEvent.ACTION_DOWN && !VodController.getInstance().showPreviousMenu()) {
                ((android.app.Activity) getContext()).finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    public int getCategoryIndex() {
        return menuView.getFocusedIndex();
    }

    public int getContentIndex() {
        // Refreshes the stored index from the active grid before returning it.
        this.contentFocusIndex = getFocusedIndex();
        return this.contentFocusIndex;
    }

    public void setBreadcrumbTitle(String title) {
        // Starts the background clock; resetState stops it.
        this.backgroundView.setBreadcrumbTitle(title);
        this.backgroundView.startClock();
    }

    public void setCategoryServiceEndDate(String str) {
        Log.e("ProgramGridView", "ProgramGridView setCategoryServiceEndDate (" + str + ")");
        // Any value starting with "ERR0x", including this exact code, is replaced by the
        // controller's empty text before it is stored.
        if (str.equals("ERR0x0005522")) {
            str = VodController.getInstance().getEmptyText();
        } else if (str.startsWith("ERR0x")) {
            str = VodController.getInstance().getEmptyText();
        }
        this.serviceEndDate = str;
    }

    /**
     * Row names keep their order, and each row's items are stored under its name. Two rows with
     * the same name list that name twice, but the map keeps only the later row's items.
     */
    public void setFilterData(ArrayList<FilterRow> filterRows) {
        this.filterData = filterRows;
        ArrayList rowNames = new ArrayList();
        HashMap itemsByRow = new HashMap();
        int size = filterRows.size();
        for (int i = 0; i < size; i++) {
            FilterRow filterRow = filterRows.get(i);
            String rowName = filterRow.name;
            rowNames.add(rowName);
            itemsByRow.put(rowName, buildFilterItems(filterRow, filterRow.extention));
        }
        this.filterView.setData(rowNames, itemsByRow);
    }

    public void setMenuDataList(ArrayList<MenuItem> arrayList) {
        // Always ends menu-only mode, because false is passed.
        setMenuPageData(false, arrayList);
    }

    /**
     * The listeners set here are called from the internal listeners above, after their own work;
     * the clear methods set them back to null.
     */
    public void setOnContentClickListener(View.OnClickListener onClickListener) {
        this.contentClickListener = onClickListener;
    }

    public void setOnContentFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.contentFocusChangeListener = onFocusChangeListener;
    }

    public void setOnMenuClickListener(View.OnClickListener onClickListener) {
        this.menuClickListener = onClickListener;
    }

    public void setOnMenuFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.menuFocusChangeListener = onFocusChangeListener;
    }
}
