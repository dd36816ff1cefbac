/*
 * Shows a video-on-demand program's detail screen for a TV remote: a left menu of actions beside a
 * right side that shows a detail panel, an episode panel, one of two program lists or a purchase
 * image. setProgramInformation takes a program. For a series it first asks CccDataHandler for
 * series information and may jump to a bookmarked or recommended episode through
 * VodController.loadProgramByContentId. Otherwise refreshProgramInformationView builds the menu
 * and fills the detail panel. Focusing a menu item picks the right-hand panel, and a click is
 * deferred 300 ms and then sent to VodController by menu type. Moving focus between the menu and
 * the panels works by toggling the menu's descendant focusability and registering a lost-focus
 * callback on each side.
 */
package app.vod.programinfo;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.js.litv.home.R;
import com.js.litv.vod.view.SeriesViewV4;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetRelatedProgram;
import com.normedex.lib.data.ccc.vod.GetSeriesInformation;
import com.normedex.lib.data.ccc.vod.object.Asset;
import com.normedex.lib.data.ccc.vod.object.BsmPkgCategory;
import com.normedex.lib.data.ccc.vod.object.Country;
import com.normedex.lib.data.ccc.vod.object.Credit;
import com.normedex.lib.data.ccc.vod.object.Episode;
import com.normedex.lib.data.ccc.vod.object.Genre;
import com.normedex.lib.data.ccc.vod.object.Human;
import com.normedex.lib.data.ccc.vod.object.ParentalControl;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.data.ccc.vod.object.Pronunciation;
import com.normedex.lib.data.ccc.vod.object.RelativeCategory;
import com.normedex.lib.data.ccc.vod.object.Season;
import com.normedex.lib.data.ccc.vod.object.Series;
import com.normedex.lib.data.ccc.vod.object.SeriesInformation;
import com.normedex.lib.data.ccc.vod.object.Subtitle;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.ToastHelper;
import com.normedex.lib.vod.view.BackgroundView;
import com.normedex.lib.vod.view.LiTVMenuButtonActor;
import com.normedex.lib.vod.view.LiTVMenuPageView;
import com.normedex.lib.vod.view.MenuButton;
import com.normedex.lib.vod.view.VodContentDetailViewV4;
import com.normedex.lib.vod.view.VodContentPageViewV4;

import java.util.ArrayList;

import listener.ActorItemFocusListener;
import app.bookmark.ProjectSpecialCaseHandler;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.logging.LogReporter;
import vod.mapping.VodMapper;
import model.ItemInfo;
import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.config2.PlayHistoryHandler;
import app.config2.ProgramHelper;
import ui.item.ExtendedItem;
import ui.item.MenuItem;
import vod.VodController;

/**
 * 節目選單畫面(劇情、相關影片...)
 */
public class ProgramInformationView extends FrameLayout {
    private final boolean isCompactLayout = false;
    // UIs
    private View rootView = null;
    private LiTVMenuPageView menuView = null;
    private VodContentDetailViewV4 detailView = null;
    private BackgroundView backgroundView = null;
    private VodContentPageViewV4 showContentView = null;
    /**
     * isPrimaryContent decides which of this and showContentView is the active list. True selects
     * this one and false selects showContentView, for data, headers, visibility and focus routing.
     */
    private VodContentPageViewV4 contentView = null;
    /**
     * Set only by setPrimaryContentData and put back to true by resetAllView. Every list-related
     * branch in this class reads it, so it must be set before a list is filled.
     */
    private boolean isPrimaryContent = true;
    private SeriesViewV4 seriesView = null;
    private ImageView purchaseImageView = null;
    // Listener
    private View.OnFocusChangeListener menuFocusListener = null;
    /**
     * Focus and click listeners supplied by the owner. contentItemFocusListener and
     * contentItemClickListener do their own work first and then forward to these. A null value
     * means nothing is forwarded.
     */
    private View.OnFocusChangeListener contentFocusListener = null;
    private View.OnClickListener contentClickListener = null;
    // variable
    private ArrayList menuItems = null;
    /**
     * Index of the menu item whose focus action last ran. resetAllView sets it to -1, so the next
     * menu focus always counts as a new item and runs its focus action.
     */
    private int menuFocusedIndex = -1;
    /**
     * Set from the "pics" service URL in refreshProgramInformationView. setupDetailView prefixes
     * it to the poster, provider logo and buy-now image paths, so the refresh must set it before
     * setupDetailView runs.
     */
    private String imageBaseUrl = "";
    private String platformName = "tv";
    /**
     * The menu entries built from the last accepted related-category response. They are kept so
     * updateProgramInformation can splice them in again after buildMenuItems replaces the menu
     * list. The field stays null until setRelatedPrograms accepts a response.
     */
    private ArrayList relatedMenuItems = null;
    /**
     * Content id of the program last passed to setProgramInformation or updateProgramInformation.
     * setRelatedPrograms drops any response whose queryContentId does not equal it exactly, so a
     * late response for an earlier program is ignored.
     */
    private String contentId = "";
    /**
     * The program on screen. clearView and the back key on the menu set it to null, and several
     * click handlers check for null before using it.
     */
    private ProgramInformation programInformation = null;
    private final Series series = null;
    /**
     * Value sent as "item_list_name" with the analytics view_item event. It comes from a clicked
     * list's menu text or from setFirebaseItemListFieldValue, falls back to the category name when
     * empty, and is reset to "" once the event is logged.
     */
    private String firebaseItemListName = "";
    /**
     * Runs on every focus change in the episode panel's left menu, on both gain and loss. When the
     * main menu's focused item is not the episodes entry (type 4), it clears the selection and
     * silently moves the focus index to that entry. It then marks the focused main button as
     * selected so the menu shows where the episode panel came from.
     */
    private final View.OnFocusChangeListener seriesLeftMenuFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // getFocusedView may give null, and so may a view without a MenuItem tag.
            // getMenuActionOfView then returns null and only the selection and tip steps below
            // run.
            MenuAction menuAction = getMenuActionOfView(menuView.getFocusedView());

            if (menuAction != null) {
                int type = menuAction.menuType;
                // 4: 選擇集數
                if (type != 4) {
                    menuView.clearSelection();
                    // The loop stops at the first type-4 entry. buildMenuItems adds one such
                    // entry, and only for a series, so no entry is found for other programs and
                    // the focus index stays where it was.
                    for (int i = 0; i < menuItems.size(); i++) {
                        MenuItem menuData = (MenuItem) menuItems.get(i);
                        MenuAction tmp = getMenuActionOfData(menuData);
                        if (tmp != null)
                            if (tmp.menuType == 4) {
                                menuView.applyFocusIndexSilently(i);
                                break;
                            }
                    }
                }
            }
            menuView.selectFocusedView();

            backgroundView.setLeftBottomTip("");
        }
    };

    /**
     * Constructor
     *
     * @param context 內容
     * @param attrs   屬性
     */
    public ProgramInformationView(Context context, AttributeSet attrs) {
        // Inflating with this view as the root attaches the layout as children of this
        // FrameLayout. Every findViewById below depends on the ids in that layout.
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.vod_program_information_view_v4, this);

        detailView = rootView.findViewById(R.id.vod_detail_view);
        menuView = rootView.findViewById(R.id.litv_menu_view);
        contentView = rootView.findViewById(R.id.vod_content_view);
        showContentView = rootView.findViewById(R.id.vod_show_content_view);
        seriesView = rootView.findViewById(R.id.vod_series_view);
        purchaseImageView = rootView.findViewById(R.id.vod_purchase_image_view);

        backgroundView = rootView.findViewById(R.id.litv_background_view);
        // The breadcrumb icon is shown and the footer hidden once, at construction.
        // setBreadcrumbTitle later supplies the text and starts the clock.
        backgroundView.setBreadcrumbIconVisible(VISIBLE);
        backgroundView.setFooterVisible(GONE);

        // The "tv" default set at declaration is always replaced here by the license key from
        // ProjectSpecialCaseHandler.
        platformName = ProjectSpecialCaseHandler.getLicenseKey();
    }

    // 在對應位置變更焦點到劇集按鈕
    private final View.OnFocusChangeListener seriesRightMenuFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            MenuAction menuAction = getMenuActionOfView(menuView.getFocusedView());

            if (menuAction != null) {
                int type = menuAction.menuType;
                // 4: 選擇集數
                if (type != 4) {
                    menuView.clearSelection();
                    for (int i = 0; i < menuItems.size(); i++) {
                        MenuItem menuData = (MenuItem) menuItems.get(i);
                        MenuAction tmp = getMenuActionOfData(menuData);
                        if (tmp != null)
                            if (tmp.menuType == 4) {
                                menuView.applyFocusIndexSilently(i);
                                break;
                            }
                    }
                }
            }
            menuView.selectFocusedView();

            backgroundView.setLeftBottomTip("");
        }
    };

    // 點擊後播放
    private final View.OnClickListener seriesRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (programInformation.charge_mode != null && programInformation.charge_mode.equalsIgnoreCase("X")) {
                VodController.getInstance().showOffShelfError();
            } else {

                Episode episode = getEpisodeOfView(v);
                if (episode != null) {
                    VodController.getInstance().checkAccessToPlay(programInformation, true);
                }
            }
        }
    };

    private final Runnable focusRestoreRunnable = new Runnable() {
        @Override
        public void run() {
            if (VodController.getInstance().getAccount() != null) {
                menuView.focusIndex(1);
            }
        }
    };
    // =============================================================================================
    //                                      ListenerCallback
    // =============================================================================================
    private final ActorItemFocusListener actorLostFocusCallback = new ActorItemFocusListener() {
        @Override
        public void onFocusLost(View view) {
            setMenuDescendantFocusability("ProgramInformationView.onMenuLostFocusCallback", ViewGroup.FOCUS_AFTER_DESCENDANTS);
            View lastActorFocus = detailView.getActorLastFocusView();
            menuView.setCallback(lastActorFocus, menuLostFocusCallback);
            if (view != null) {
                view.requestFocus();
            }
        }
    };
    /**
     * Ignores anything that is not a LiTVMenuButtonActor, and any actor value that is null or
     * empty. Otherwise it turns on the loading state and then starts an actor search through
     * VodController.
     */
    private final View.OnClickListener actorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null)
                return;

            if (!(view instanceof LiTVMenuButtonActor)) {
                return;
            }
            LiTVMenuButtonActor actorButton = (LiTVMenuButtonActor) view;
            String actor = actorButton.getActorValue();
            if (actor != null && !actor.equalsIgnoreCase("")) {
                VodController.getInstance().setLoading(true);
                VodController.getInstance().openActorSearch(actor);
            }


        }
    };

    // =============================================================================================
    //                                      ListenerCallback
    // =============================================================================================
    private final View.OnFocusChangeListener menuItemFocusListener = new View.OnFocusChangeListener() {
        // On focus gain it re-opens the menu to focus and clears both list headers. It runs the
        // focus action only when the focused index differs from menuFocusedIndex, then resets the
        // bottom hint and buttons. On focus loss it only forwards to the owner's listener.
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                setMenuDescendantFocusability("ProgramInformation.onMenuFocusListener", ViewGroup.FOCUS_AFTER_DESCENDANTS);
                contentView.clearHeader();
                showContentView.clearHeader();

                // Example: focus sits on index 2, moves into the right panel and comes back to
                // index 2. The indexes match, so the panel is not rebuilt and only the header text
                // comes back.
                if (menuFocusedIndex == menuView.getFocusedIndex()) { // same
                    showContentView.setHeaderIntroduction(getMenuText());
                    contentView.setHeaderIntroduction(getMenuText());
                } else { // differ
                    // A new index clears the old selection and records the index before
                    // checkMenuOnFocus runs. A focus action that changes focus therefore finds the
                    // index already updated.
                    menuView.clearSelection();
                    menuFocusedIndex = menuView.getFocusedIndex();
                    checkMenuOnFocus(view);

                    if (menuFocusListener != null)
                        menuFocusListener.onFocusChange(view, hasFocus);
                }

                backgroundView.setLeftBottomTip("");
                backgroundView.setBottomButton("影片播放", purchaseClickListener);

                // The purchase button is offered only when VodController has an account. The play
                // button at the bottom is set whether or not anyone is logged in.
                if (VodController.getInstance().getAccount() != null) {
                    backgroundView.setTopButton("購買服務", subscribeClickListener);
                }
            } else if (menuFocusListener != null) {
                menuFocusListener.onFocusChange(view, hasFocus);
            }
        }
    };

    /**
     * The menu calls this with the view registered through setCallback when focus leaves it toward
     * the right. Blocking the menu's descendants first stops the D-pad from landing back on menu
     * buttons while the right panel is in use.
     */
    private final ActorItemFocusListener menuLostFocusCallback = new ActorItemFocusListener() {
        @Override
        public void onFocusLost(View view) {
            setMenuDescendantFocusability("ProgramInformationView.onMenuLostFocusCallback", ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (view != null) {
                view.requestFocus();
            }
        }
    };
    /**
     * Called by the active list when focus leaves it toward the menu. It re-opens the menu and
     * records the active list's focused view as the menu's next right target. It puts the menu
     * title back into that list's header, then deselects and focuses the given view.
     */
    private final ActorItemFocusListener contentLostFocusCallback = new ActorItemFocusListener() {
        @Override
        public void onFocusLost(View view) {
            if (view != null) {
                setMenuDescendantFocusability("ProgramInformationView.onContentLostFocusCallback", ViewGroup.FOCUS_AFTER_DESCENDANTS);
                View lastContentFocus = null;

                if (isPrimaryContent) {
                    lastContentFocus = contentView.getFocusedView();
                    contentView.setHeaderIntroduction(getMenuText());
                } else {
                    lastContentFocus = showContentView.getFocusedView();
                    showContentView.setHeaderIntroduction(getMenuText());
                }

                menuView.setCallback(lastContentFocus, menuLostFocusCallback);
                view.setSelected(false);
                view.requestFocus();
            }
        }
    };
    /**
     * The episode panel's counterpart of contentLostFocusCallback. The panel's focused right-side
     * view becomes the menu's next right target before focus moves to the given view.
     */
    private final ActorItemFocusListener seriesLostFocusCallback = new ActorItemFocusListener() {
        @Override
        public void onFocusLost(View view) {
            if (view != null) {
                setMenuDescendantFocusability("ProgramInformationView.onSeriesLostFocusCallback", ViewGroup.FOCUS_AFTER_DESCENDANTS);
                View lastSeriesFocus = seriesView.getFocusedRightView();
                menuView.setCallback(lastSeriesFocus, menuLostFocusCallback);
                view.setSelected(false);
                view.requestFocus();
            }
        }
    };
    /**
     * The menu's focused button is marked selected before the menu is blocked, so it stays
     * highlighted while focus is in the list. Only items tagged as ExtendedItem with a Program
     * payload update the active list's header. The owner's listener is called on gain and on loss.
     */
    private final View.OnFocusChangeListener contentItemFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                menuView.selectFocusedView();

                // While a list item has focus, menu buttons are blocked. Exceptions thrown while
                // building a header are swallowed.
                setMenuDescendantFocusability("ProgramInformationView.onContentFocusListener", ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                Log.e("ProgramInformationView", "ProgramInformationView onFocusChange (" + hasFocus + ", " + view + ")");

                if (view != null) {
                    try {
                        Object tag = view.getTag();
                        if (tag != null && tag instanceof ExtendedItem) {
                            ExtendedItem item = (ExtendedItem) tag;
                            Object payload = item.payload;
                            if (payload != null) {
                                if (payload instanceof Program) {
                                    Program program = (Program) payload;
                                    if (isPrimaryContent) {
                                        setContentProgramHeader(program);
                                    } else {
                                        setShowContentProgramHeader(program);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                backgroundView.setLeftBottomTip("");
                backgroundView.setBottomButton("影片播放", purchaseClickListener);

                if (VodController.getInstance().getAccount() != null) {
                    backgroundView.setTopButton("購買服務", subscribeClickListener);
                }
            }

            if (contentFocusListener != null)
                contentFocusListener.onFocusChange(view, hasFocus);
        }
    };
    /**
     * A click that is not on a MenuButton, or whose tag or payload is not a MenuAction, injects a
     * D-pad right press instead. This covers related-category items, whose payload is a
     * RelativeCategory, and moves focus into the shown list. Real actions are deferred through one
     * reusable runnable.
     */
    private final View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.b("ProgramInformationView", "ProgramInformationView DevTrace onMenuClick ");

            if (view == null || !(view instanceof MenuButton)) {
                sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
                return;
            }

            Object tag = ((MenuButton) view).getTag();
            if (tag == null || !(tag instanceof MenuItem)) {
                sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
                return;
            }

            MenuAction menuAction = getMenuActionOfView(view);
            if (menuAction == null) {
                sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
            } else {

                // The runnable is created lazily. doMenuClickAction sets it back to null after
                // running, so a click after that creates a new one.
                if(pendingMenuAction == null)
                    pendingMenuAction= new DelayedMenuAction(view, menuAction);

                pendingMenuAction.setTarget(view, menuAction);
                // Removing the pending post before posting again keeps at most one deferred action
                // queued. Two clicks 100 ms apart therefore run only the second target, 300 ms
                // after the second click.
                mainHandler.removeCallbacks(pendingMenuAction);
                mainHandler.postDelayed(pendingMenuAction, 300);
            }

        }
    };
    /**
     * Bound to the main looper, so the deferred menu action runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DelayedMenuAction pendingMenuAction = null;
    /**
     * Before forwarding the click, it records the text of the menu's selected button as the
     * analytics list name. If the selected view is not a MenuButton, the earlier value stays.
     */
    private final View.OnClickListener contentItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View menuV = menuView.getSelectedView();
            if (menuV instanceof MenuButton) {
                MenuButton menuButton = (MenuButton) menuV;
                firebaseItemListName = menuButton.getMenuText();

            }

            Log.c("FirebaseTV", " onFirebase item value = " + firebaseItemListName);
            if (contentClickListener != null)
                contentClickListener.onClick(v);
        }
    };
    /**
     * The top button and the blue key. When poster_banners contains "I", it presses the bottom
     * play button instead of opening purchase. Otherwise it calls purchaseWithCategory with an
     * origin tag. Exceptions such as a null poster_banners are printed and swallowed, and a null
     * program still reaches purchaseWithCategory through the else branch.
     */
    private final View.OnClickListener subscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (programInformation != null) {
                try {
                    if (programInformation.poster_banners.contains("I")) {
                        backgroundView.clickBottomButton();
                    } else {
                        VodController.getInstance().purchaseWithCategory(programInformation, "vodDetailPageOnBlueKeyClick");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                VodController.getInstance().purchaseWithCategory(programInformation, "vodDetailPageOnBlueKeyClick");
            }
        }
    };
    /**
     * The bottom button and the yellow key. With a program on screen it starts the controller's
     * countdown and then checks access to play. Without one it shows the connection error
     * placeholder.
     */
    private final View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (programInformation != null) {
                VodController.getInstance().startCountDown();
                VodController.getInstance().checkAccessToPlay(programInformation, true);
            } else {
                VodController.getInstance().showConnectionErrorPlaceholder();
            }
        }
    };

    // 生出目錄選單
    private void buildMenuItems(ProgramInformation programInformation) {

        this.programInformation = programInformation;
        ArrayList<MenuItem> dataList = new ArrayList<>();

        String chargeMode = programInformation.charge_mode;
        // 播放影片
        MenuItem playMenuItem = new MenuItem();
        Account account = VodController.getInstance().getAccount();
        // Type 1, a plain play check, is the default. It stands for a logged-in user with charge
        // mode "F", "C", "P" or any other value except "X".
        playMenuItem.payload = createMenuAction(programInformation, 1);

        Log.b("ProgramInformationView", "ProgramInformationView chargeMode : " + chargeMode);

        // The play title and icon are set before the charge-mode branches. The "F" branch below
        // sets them again with the same result.
        playMenuItem = setPlayMenuItem(programInformation, playMenuItem);

        // 未登入: 免費播放，否則需登入
        if (account == null) {
            // A logged-out user gets type 1 only for free content and type 5 for everything else.
            // Example: charge mode "P" with no account gives type 5, whose click asks the user to
            // log in.
            playMenuItem.payload = createMenuAction(programInformation, chargeMode.equalsIgnoreCase("F") ? 1 : 5);
        }

        // The comparisons here are case-sensitive, unlike the one above. Only "X" with a logged-in
        // account changes the action, to type 7 (off-shelf error). A logged-out user on "X"
        // content keeps type 5.
        if (chargeMode.equals("F")) {

            // 播放免費
            playMenuItem = setPlayMenuItem(programInformation, playMenuItem);

        } else if (chargeMode.equals("C")
                || chargeMode.equals("P")) {

            // 播放SVOD


        } else if (chargeMode.equalsIgnoreCase("X")) {

            // 下架
            if (account != null)
                playMenuItem.payload = createMenuAction(programInformation, 7);

        }


        // The menu order is play, episodes (series only), follow, cast, buy (absent when poster_banners
        // has "I"), then search. The related-category insertion index depends on buy and search
        // being the last two items.
        playMenuItem.key = playMenuItem.title;
        // The key is the title throughout this method, so two items with the same title would
        // share a key.
        dataList.add(playMenuItem);


        // 選擇集數
        if (programInformation.is_series) {
            // The episodes entry sits right after play and exists only for series, so every later
            // item's index is one higher for a series.
            MenuItem seriesMenuItem = new MenuItem();
            seriesMenuItem.title = "選擇集數";
            seriesMenuItem.key = seriesMenuItem.title;
            seriesMenuItem.payload = createMenuAction(programInformation, 4);
            dataList.add(seriesMenuItem);
        }


        // 追蹤 (the click handler's type 8 adds or removes the favourite)
        MenuItem favoriteMenuItem = new MenuItem();
        // Type 8 toggles the favourite. doMenuFocusAction has no panel case for it, so focusing it
        // leaves the right side as the previous item set it.
        favoriteMenuItem.payload = createMenuAction(programInformation, 8);
        favoriteMenuItem.title = "追蹤";
        favoriteMenuItem.key = favoriteMenuItem.title;
        dataList.add(favoriteMenuItem);

        // 演職員表
        MenuItem actorMenuItem = new MenuItem();
        // Type 3 does nothing on click. Its work happens on focus, where doMenuFocusAction opens
        // the cast list in the detail panel.
        actorMenuItem.payload = createMenuAction(programInformation, 3);
        actorMenuItem.title = "演職員表";
        actorMenuItem.key = actorMenuItem.title;
        dataList.add(actorMenuItem);

        // 購買影片
        if (!this.programInformation.poster_banners.contains("I")) {
            // Uses package_info.buy_now.title when it is non-empty. Any exception while reading
            // it, such as a null package_info, is ignored and the default title stays.
            MenuItem buyNowMenuItem = new MenuItem();
            buyNowMenuItem.payload = createMenuAction(programInformation, 6);

            String title = "購買專區";
            try {
                if (!programInformation.package_info.buy_now.title.isEmpty()) {
                    title = programInformation.package_info.buy_now.title;
                }
            } catch (Exception e) {

            }

            buyNowMenuItem.title = title;
            buyNowMenuItem.key = title;
            buyNowMenuItem.leftIconResId = R.drawable.selector_ic_base_purchase_cart_solid;

            dataList.add(buyNowMenuItem);
        }


        // 搜尋
        MenuItem searchMenuItem = new MenuItem();
        // Search is always the last item, and the related-category insertion index is counted back
        // from the end on that basis.
        searchMenuItem.payload = createMenuAction(programInformation, 9);
        searchMenuItem.title = "搜尋";
        searchMenuItem.key = searchMenuItem.title;
        dataList.add(searchMenuItem);


        // 設定
        setMenuDataList(dataList);

    }

    /**
     * When bookmarks are supported, it fetches the play-history item for the series and loads the
     * bookmarked episode if its season and episode can be found. Every other outcome, whether a
     * network failure, wrong data, missing fields, no season or no episode, ends in Fail, which
     * loads contentIdWhenBookmarkFail. Without bookmark support it loads that id directly.
     */
    private void checkBookmark(String contentIdWhenBookmarkFail, ProgramInformation programInformation, Series series) {
        DataCallback bookmarkCallback = new DataCallback() {
            @Override
            public void Success(DataObject dataObject) {
                // The data class is checked before the cast. A response of any other type counts
                // as having no bookmark.
                if (dataObject != null && dataObject.getDataClass() == PlayHistoryHandler.ResultData.class) {
                    PlayHistoryHandler.ResultData resultData = (PlayHistoryHandler.ResultData) dataObject.getData();
                    if (resultData != null) {
                        Object data = resultData.data;
                        if (data != null && data instanceof PlayHistoryHandler.HistoryItem) {
                            PlayHistoryHandler.HistoryItem item = (PlayHistoryHandler.HistoryItem) data;
                            if (item.hasRequiredFields()) {
                                ArrayList<Season> seasons = series.seasons;
                                String seasonName = item.getSeason();
                                // The season is matched by the history item's season value among
                                // series.seasons. When there is no match, the episode search below
                                // is skipped and the call fails.
                                Season foundSeason = VodController.getInstance().findSeason(seasonName, seasons);
                                if (foundSeason == null) {
                                    Fail(VodController.getInstance().createError("no bookmark", "ERR0x0005519"));
                                } else {
                                    String videoType = item.getVideoType();
                                    String groupId = item.getGroupId();
                                    String episodeNumber = item.getEpisode();
                                    String contentType = item.getContentType();
                                    Log.c("ProgramInformationView", "ProgramInformationView DevTrace 檢查bookmark -> print 物件 : " + item);

                                    Episode bookmarkedEpisode = null;
                                    // An episode whose video type is not "F" is looked for first
                                    // in series.other_season and then in the matched season. A
                                    // video type of "F" or null goes straight to the matched
                                    // season.
                                    if (videoType != null && !videoType.equalsIgnoreCase("F")) {
                                        bookmarkedEpisode = VodController.getInstance().findEpisode(videoType, groupId, episodeNumber, series.other_season.episodes);
                                    }
                                    if (bookmarkedEpisode == null)
                                        bookmarkedEpisode = VodController.getInstance().findEpisode(videoType, groupId, episodeNumber, foundSeason.episodes);

                                    if (bookmarkedEpisode == null) {
                                        Fail(VodController.getInstance().createError("no bookmark", "ERR0x0005519"));
                                        return;
                                    }
                                    // The menu is re-opened to focus before the next program
                                    // loads. An earlier list-focus callback may have left it
                                    // blocked.
                                    setMenuDescendantFocusability("ProgramInformationView.checkBookmark", ViewGroup.FOCUS_AFTER_DESCENDANTS);


                                    Log.b("ProgramInformationView", "ProgramInformationView DevTrace 檢查bookmark -> 找到bookmark，集數 : " +
                                            bookmarkedEpisode.episode_name + ", (" + bookmarkedEpisode.episode + ")");

                                    // The return stops the success path here. Fail is never
                                    // reached after a bookmark has been found.
                                    VodController.getInstance().loadProgramByContentId(bookmarkedEpisode.content_id);
                                    return;
                                }
                            } else {
                                Fail(VodController.getInstance().createError("no bookmark", "ERR0x0005519"));
                            }
                        } else {
                            Fail(VodController.getInstance().createError("no bookmark", "ERR0x0005519"));
                        }
                    } else {
                        Fail(VodController.getInstance().createError("no bookmark", "ERR0x0005519"));
                    }
                } else {
                    Fail(VodController.getInstance().createError("no bookmark", "ERR0x0005519"));
                }
            }

            @Override
            public void Fail(ServiceError serviceError) {
                // Reached both from real service errors and from the "no bookmark" cases above. In
                // every case it re-opens the menu and loads the fallback id.
                Log.b("ProgramInformationView", "ProgramInformationView DevTrace 檢查bookmark -> 找不到bookmark，讀取contentIdWhenBookmarkFail = " + contentIdWhenBookmarkFail);
                setMenuDescendantFocusability("ProgramInformationView.setProgramInformation ", ViewGroup.FOCUS_AFTER_DESCENDANTS);
                VodController.getInstance().loadProgramByContentId(contentIdWhenBookmarkFail);
            }
        };
        if (ProjectSpecialCaseHandler.isBookmarkSupported()) {
            // The history lookup is keyed by series_id, so a bookmark on any episode of the series
            // is found.
            PlayHistoryHandler.getInstance().getItem(programInformation.series_id, bookmarkCallback);
        } else {
            VodController.getInstance().loadProgramByContentId(contentIdWhenBookmarkFail);
        }
    }

    /**
     * Chooses the panel by the focused item's payload type. A MenuAction goes to
     * doMenuFocusAction. A RelativeCategory releases the controller's tracker and shows that
     * category's programs. Any other tag or payload is ignored.
     */
    private void checkMenuOnFocus(View view) {
        Log.e("ProgramInformationView", "checkMenuOnFocus");

        if (view != null && view instanceof MenuButton) {
            Object tag = ((MenuButton) view).getTag();
            if (tag != null && tag instanceof MenuItem) {
                MenuItem menuData = (MenuItem) tag;
                Object payload = menuData.payload;

                if (payload != null) {
                    if (payload instanceof MenuAction) {
                        doMenuFocusAction(view, (MenuAction) payload);
                    } else if (payload instanceof RelativeCategory) {
                        Log.e("ProgramInformationView", "checkMenuOnFocus hideAccountNotice");
                        VodController.getInstance().releaseTracker();

                        RelativeCategory relativeCategory = (RelativeCategory) payload;

                        showRelatedCategory(view, relativeCategory);
                    }
                }
            }
        }
    }

    /**
     * Run by DelayedMenuAction 300 ms after a menu click. Types 2 and 3 and any unknown type do
     * nothing here. Type 5 plays when already authenticated and otherwise asks for login. Type 6
     * falls back to a countdown and play check if opening the purchase page throws. Type 8 adds or
     * removes the favourite by series_id.
     */
    private void doMenuClickAction(View view, MenuAction menuAction) {
        int menuType = menuAction.menuType;
        Log.e("ProgramInformationView", "doMenuCLickAction menuType=" + menuType);

        switch (menuType) {
            case 1: // 播放
                VodController.getInstance().checkAccessToPlay(programInformation, true);
                break;
            case 4: // 選擇集數
                showSeriesView();
                View leftView = seriesView.getFocusedRightView();
                menuView.setCallback(leftView, menuLostFocusCallback);
                seriesView.setParent(view, seriesLostFocusCallback);
                break;
            case 5: // 未登入
                try {
                    // If the authentication check throws, the catch below goes on to the play
                    // check, as if the user were authenticated.
                    if (VodController.getInstance().isAuthenticated()) {
                        VodController.getInstance().checkAccessToPlay(programInformation, true);
                    } else {
                        VodController.getInstance().showLoginConfirm();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    VodController.getInstance().checkAccessToPlay(programInformation, true);
                }
                break;
            case 6: //  購買專區
                try {
                    VodController.getInstance().openPurchasePage(this.programInformation, "vodDetailPageOnMenuPurchaseClick");
                } catch (Exception e) {
                    e.printStackTrace();
                    VodController.getInstance().startCountDown();
                    VodController.getInstance().checkAccessToPlay(programInformation, true);
                }
                break;
            case 7: // 下架
                VodController.getInstance().showOffShelfError();
                break;
            case 8: // 追蹤

                //檢查影片
                if (programInformation == null) {
                    // Returning here skips the pending-action reset at the end. The next click
                    // therefore reuses the existing runnable.
                    ToastHelper.showToast(this.getContext(), "查無此片資訊，可能已經下架。", 2000);
                    return;
                }

                if (VodController.getInstance().isFavoriteExist(programInformation.series_id)) {//已加入
                    VodController.getInstance().cancelBookmark(programInformation);
                } else {
                    VodController.getInstance().addFavorite(programInformation);
                }

                break;
            case 9: // 搜尋
                VodController.getInstance().openSearch();
                break;
            default:
                break;
        }

        // Clearing the targets makes a run of this object that is still queued do nothing.
        // Dropping the reference makes the next click create a new runnable.
        if(pendingMenuAction!=null)
            pendingMenuAction.clear();
        pendingMenuAction = null;


    }

    /**
     * Every focus action first restores the detail panel's content, resets focus in the menu and
     * both lists, and destroys the episode panel's state. It then picks the panel for the type. A
     * second switch either shows the account description (types 1–6, 8, 9) or releases the tracker
     * (type 7, 0 and unknown types).
     */
    private void doMenuFocusAction(View view, MenuAction menuAction) {

        detailView.showContent();
        menuView.resetFocus();
        contentView.resetFocus();
        showContentView.resetFocus();
        seriesView.onDestroy();

        int type = menuAction.menuType;
        Log.e("ProgramInformationView", "doMenuFocusAction menuType:" + type);
        switch (type) {
            // Type 5, the play entry for a logged-out user, hides the episode panel and then shows
            // the detail panel alone. showDetailOnly hides the episode panel as well.
            case 0:
            case 5:
                setSeriesViewVisible(false);
                showDetailOnly();
                break;
            case 1:
            case 2:
                showDetailOnly();
                break;
            // Opens the cast list inside the detail panel and wires focus both ways. The menu's
            // next right target is the cast list's last focused view, and the cast list returns to
            // this menu button through actorLostFocusCallback.
            case 3: // 演職員表
                showDetailOnly();
                detailView.showActorMenu();
                View lastActorFocus = detailView.getActorLastFocusView();
                menuView.setCallback(lastActorFocus, menuLostFocusCallback);
                detailView.setActorFocusView(view, actorLostFocusCallback);
                detailView.setOnActorItemClickListener(actorClickListener);
                break;
            // Uses the same wiring as the click case. The menu's right target becomes the episode
            // panel's focused right view, and the panel returns to this button through
            // seriesLostFocusCallback.
            case 4: // 選擇集數
                showSeriesView();
                View leftView = seriesView.getFocusedRightView();
                menuView.setCallback(leftView, menuLostFocusCallback);
                seriesView.setParent(view, seriesLostFocusCallback);
                break;
            // Shows only the image that setupDetailView loaded from package_info.buy_now.image.
            // The detail panel's own visibility is not changed here.
            case 6: // 購買專區
                showPurchaseImageOnly();
                break;
            case 9: // 搜尋
                showDetailOnly();
                break;
            default:
                break;
        }

        // showAccountNotice
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
                Log.e("ProgramInformationView", "doMenuFocusAction showAccountNotice:" + type);
                VodController.getInstance().showDescription(false);
                break;

            default:
                Log.e("ProgramInformationView", "doMenuFocusAction hideAccountNotice:" + type);
                VodController.getInstance().releaseTracker();
                break;
        }
    }

    /**
     * Returns the item's payload only when it is an Episode. A null item or any other payload
     * gives null.
     */
    private Episode getEpisodeOfMenuItem(MenuItem menuItem) {
        if (menuItem == null)
            return null;

        Object payload = menuItem.payload;

        if (payload != null) {
            if (payload instanceof Episode)
                return (Episode) payload;
        }
        return null;
    }

    private Episode getEpisodeOfView(View view) {
        return getEpisodeOfMenuItem(getMenuDataOfView(view));
    }

    /**
     * The parameter hides the menuView field, and any view can be passed. The result is its tag
     * when that tag is a MenuItem, and null otherwise.
     */
    private MenuItem getMenuDataOfView(View menuView) {
        if (menuView == null)
            return null;
        Object tag = menuView.getTag();
        if (tag != null && tag instanceof MenuItem)
            return (MenuItem) tag;
        return null;
    }

    /**
     * Returns null for a null view, a tag that is not a MenuItem, or a payload that is not a
     * MenuAction.
     */
    private MenuAction getMenuActionOfView(View menuView) {
        if (menuView == null)
            return null;
        Object tag = menuView.getTag();
        if (tag != null && tag instanceof MenuItem) {
            return getMenuActionOfData((MenuItem) tag);
        }
        return null;
    }

    /**
     * The item must not be null, because its payload is read without a check. Callers in this
     * class pass tags already checked or entries from menuItems.
     */
    private MenuAction getMenuActionOfData(MenuItem menuItem) {
        Object payload = menuItem.payload;

        if (payload != null) {
            if (payload instanceof MenuAction)
                return (MenuAction) payload;
        }
        return null;
    }

    /**
     * Reads the title of the item at the menu's focused index. Any exception gives "", for example
     * a null menuItems, a negative or out-of-range index, or a non-MenuItem entry.
     */
    private String getMenuText() {
        try {

            int focusedIndex = menuView.getFocusedIndex();
            MenuItem menuItem = (MenuItem) menuItems.get(focusedIndex);
            return menuItem.title;

        } catch (Exception e) {
            return "";
        }
    }

    // =============================================================================================
    //                                          Method
    // =============================================================================================
    // 取得價格文字
    private String getPriceText(ProgramInformation ProgramInformation) {
        String priceText = "";
        try {
            if (ProgramInformation != null) {
                ArrayList<BsmPkgCategory> bsmPkgCategory = ProgramInformation.getBsmPkgCategories();

                if (bsmPkgCategory != null && bsmPkgCategory.size() > 0)
                    priceText = bsmPkgCategory.get(0).price_md_desc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return priceText;
    }

    /**
     * The order matters. The menu is re-opened and both lists are emptied. The detail panel is
     * shown and the image base URL is read before setupDetailView uses it. The menu is built and
     * the detail filled, then the episode panel is reset and refilled with its listeners, and
     * focus goes to the menu.
     */
    private void refreshProgramInformationView(String categoryName, ProgramInformation programInformation, Series series) {

        setMenuDescendantFocusability("ProgramInformationView.refreshProgramInformationView", ViewGroup.FOCUS_AFTER_DESCENDANTS);
        menuView.hideButtons();

        contentView.clearData();
        showContentView.clearData();

        showDetailOnly();

        // 圖片URL
        imageBaseUrl = NoAuthUrlDeployer.getInstance().getServiceUrl("pics");

        // The breadcrumb and its clock are updated only for a non-empty category name, so a
        // refresh without one keeps the earlier breadcrumb.
        if(categoryName!=null && !categoryName.equals(""))
            setBreadcrumbTitle(categoryName);

        // 選單設定
        buildMenuItems(programInformation);

        // 簡介內容設定
        setupDetailView(programInformation);

        // 集數/花絮內容設定
        seriesView.reset();
        // reset runs before setSeriesData, so episodes from the previous program do not stay in
        // the panel.
        seriesView.setSeriesData(programInformation, series);
        seriesView.setOnLeftMenuFocusListener(seriesLeftMenuFocusListener);
        seriesView.setOnRightMenuFocusListener(seriesRightMenuFocusListener);
        seriesView.setOnRightClickListener(seriesRightClickListener);

        // 先把左邊的選單焦點拿到
        menuView.requestFocus();

        // Series data is loaded here only when filtering is supported. reloadView calls loadSeries
        // unconditionally.
        if (ProjectSpecialCaseHandler.isFilterSupported()) {
            VodController.getInstance().loadSeries(programInformation.content_id);
        }

        backgroundView.setLeftBottomTip("");

    }

    /**
     * Replaces menuItems with the given list, clears and refills the menu, installs the menu's
     * focus and click listeners again, and resets its focus.
     */
    private void setMenuDataList(ArrayList<MenuItem> data) {
        menuItems = data;
        menuView.clearData();
        menuView.setData(data);
        menuView.setOnItemFocusChangeListener(menuItemFocusListener);
        menuView.setOnItemClickListener(menuItemClickListener);
        menuView.resetFocus();


    }

    /**
     * Every change to the menu's focus mode goes through here. FOCUS_BLOCK_DESCENDANTS keeps menu
     * buttons from taking focus, and FOCUS_AFTER_DESCENDANTS lets them take it again.
     */
    private void setMenuDescendantFocusability(String owner, int focusDirection) {
        menuView.setDescendantFocusability(focusDirection);
    }

    /**
     * Hides the detail panel, purchase image and episode panel, then shows the active list and
     * lets its items take focus. The inactive list's visibility is left as it was.
     */
    private void showContentView() {
        detailView.setVisibility(View.GONE);
        purchaseImageView.setVisibility(GONE);
        setSeriesViewVisible(false);
        if (isPrimaryContent) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        } else {
            showContentView.setVisibility(VISIBLE);
            showContentView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    /**
     * Hides both lists and blocks their items from taking focus, so the D-pad cannot reach a
     * hidden list. It also hides the purchase image and episode panel. setSeriesViewVisible(false)
     * shows the detail panel's left part again.
     */
    private void showDetailOnly() {

        contentView.setVisibility(View.GONE);
        contentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        showContentView.setVisibility(GONE);
        showContentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        purchaseImageView.setVisibility(GONE);
        setSeriesViewVisible(false);
        detailView.setVisibility(View.VISIBLE);


    }

    /**
     * Shows only the purchase image over the right side. Both lists are hidden and blocked, and
     * the episode panel is hidden.
     */
    private void showPurchaseImageOnly() {

        contentView.setVisibility(View.GONE);
        contentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        showContentView.setVisibility(View.GONE);
        showContentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setSeriesViewVisible(false);
        purchaseImageView.setVisibility(VISIBLE);
    }

    /**
     * The episode panel and detail panel are both visible. setSeriesViewVisible(true) hides the
     * detail panel's left part, which leaves room for the episode panel.
     */
    private void showSeriesView() {
        setSeriesViewVisible(true);

        detailView.setVisibility(View.VISIBLE);

        contentView.setVisibility(View.GONE);
        contentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        showContentView.setVisibility(GONE);
        showContentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        purchaseImageView.setVisibility(GONE);
    }

    /**
     * A missing rating shows no rate text. A
     * secondary_mark that is null or the text "null" is replaced by "" on the Program itself. For
     * a series, the remark is secondary_mark followed by display_count.
     */
    private void setShowContentProgramHeader(Program program) {
        // Example: a series with secondary_mark "S2" and display_count "12" gives the introduction
        // "Title S2" and the remark "S212", with no separator.
        showContentView.setHeaderRateText(program.rating != null ? program.rating.name : "");
        showContentView.setHeaderDueDate("");
        String secondMark = program.secondary_mark;
        if (secondMark == null || secondMark.equals("null")) {
            // This writes to the Program object itself, so later readers of that program also see
            // "" instead of null or "null".
            program.secondary_mark = "";
        }
        showContentView.setHeaderIntroduction(program.title + " " + program.secondary_mark);
        if (program.is_series) {
            // 第幾集
            showContentView.setHeaderSecondaryRemark(program.secondary_mark + program.display_count);
        } else {
            // 第幾集
            showContentView.setHeaderSecondaryRemark(program.secondary_mark);
        }


        // Without an age rating the else branch clears the SD/HD icon, not the rate icon. The
        // quality block below then sets the SD/HD icon again in every case.
        if (program.rating != null && program.rating.age != null)
            showContentView.setHeaderRateIcon(ProgramHelper.mapAgeRatingTypeOne(program.rating.age));
        else
            showContentView.setHeaderSdHdIcon(0);

        // Quality is matched case-insensitively against HD, SD and 4K. Anything else, including
        // null or "", clears the icon.
        if (program.quality != null && !program.quality.equals("")) {
            if (program.quality.equalsIgnoreCase("HD"))
                showContentView.setHeaderSdHdIcon(R.drawable.icon_hd);
            else if (program.quality.equalsIgnoreCase("SD"))
                showContentView.setHeaderSdHdIcon(R.drawable.icon_sd);
            else if (program.quality.equalsIgnoreCase("4K"))
                showContentView.setHeaderSdHdIcon(R.drawable.icon_4k);
            else
                showContentView.setHeaderSdHdIcon(0);
        } else {
            showContentView.setHeaderSdHdIcon(0);
        }
    }

    /**
     * Changes the given item in place and returns it. For a series, video type "T" or "B" gives
     * the fixed trailer or extras text. Any other video type gives the play prefix followed by
     * episode_name, so an episode name "第5集" gives "播放第5集". Every non-series program gets the
     * fixed play text. The play icon is always set.
     */
    private MenuItem setPlayMenuItem(ProgramInformation programInformation, MenuItem playMenuItem) {
        // 播放文字
        String playText = "";

        if (programInformation.is_series) {
            String videoType = programInformation.video_type;
            String episodeName = programInformation.episode_name;
            if (videoType.equalsIgnoreCase("T")) {
                playText = "播放預告";
            } else if (videoType.equalsIgnoreCase("B")) {
                playText = "播放花絮";
            } else {
                playText = "播放" + episodeName;
            }

        } else {
            playText = "影片播放";
        }

        playMenuItem.title = playText;
        playMenuItem.leftIconResId = R.drawable.selector_ic_base_player_play_solid;

        return playMenuItem;
    }

    /**
     * Same as setShowContentProgramHeader except for the text. The introduction is the title
     * followed by one space, and a series remark is display_count alone rather than secondary_mark
     * plus display_count.
     */
    private void setContentProgramHeader(Program program) {
        contentView.setHeaderRateText(program.rating != null ? program.rating.name : "");
        contentView.setHeaderDueDate("");

        String secondMark = program.secondary_mark;
        if (secondMark == null || secondMark.equals("null")) {
            program.secondary_mark = "";
        }
        contentView.setHeaderIntroduction(program.title + " ");
        if (program.is_series) {
            // 第幾集
            contentView.setHeaderSecondaryRemark(program.display_count);
        } else {
            // 第幾集
            contentView.setHeaderSecondaryRemark(program.secondary_mark);
        }


        if (program.rating != null && program.rating.age != null)
            contentView.setHeaderRateIcon(ProgramHelper.mapAgeRatingTypeOne(program.rating.age));
        else
            contentView.setHeaderSdHdIcon(0);

        if (program.quality != null && !program.quality.equals("")) {
            if (program.quality.equalsIgnoreCase("HD"))
                contentView.setHeaderSdHdIcon(R.drawable.icon_hd);
            else if (program.quality.equalsIgnoreCase("SD"))
                contentView.setHeaderSdHdIcon(R.drawable.icon_sd);
            else if (program.quality.equalsIgnoreCase("4K"))
                contentView.setHeaderSdHdIcon(R.drawable.icon_4k);
            else
                contentView.setHeaderSdHdIcon(0);
        } else {
            contentView.setHeaderSdHdIcon(0);
        }
    }

    /**
     * Injects a key press through Instrumentation on a new thread. sendKeyDownUpSync may not be
     * called from the main thread, and the click listeners that use this run there. Any exception
     * it throws is logged and dropped.
     */
    public static void sendKeyCode(final int keyCode) {
        new Thread() {
            public void run() {
                try {
                    Instrumentation instrumentation = new Instrumentation();
                    instrumentation.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    Log.c("Exception when sendKeyDownUpSync", e.toString());
                }
            }
        }.start();
    }

    /**
     * The episode panel and the detail panel's left part are shown in turn, so exactly one of the
     * two is visible.
     */
    private void setSeriesViewVisible(boolean visible) {
        seriesView.setVisibility(visible ? VISIBLE : GONE);
        detailView.setLeftViewVisible(!visible);
    }

    /**
     * Handles remote keys for the whole screen. MENU is swallowed on certain project codes. Back
     * and escape go to whichever panel has focus, or tear down the screen when the menu has it.
     * Right is blocked when there is no panel to move into. Page and channel keys change program.
     * The coloured keys press the background buttons or do nothing.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();

        String projectCode = DeviceIdentity.getProjectCode();
        // The key is swallowed when the project code contains any of the three listed codes, and
        // it is then not passed to any child.
        if (keyCode == KeyEvent.KEYCODE_MENU && (projectCode.contains("LTRTK02") || projectCode.contains("LTRTK05") || projectCode.contains("LTRTK06"))) {
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    // The focused panel gets the back key first. Only when none of them has focus
                    // does the menu branch below close the screen.
                    if (seriesView.hasFocus()) {
                        return seriesView.dispatchKeyEvent(event);
                    } else if (contentView.hasFocus()) {
                        return contentView.dispatchKeyEvent(event);
                    } else if (showContentView.hasFocus()) {
                        return showContentView.dispatchKeyEvent(event);
                    } else if (detailView.hasFocus()) {
                        return detailView.dispatchKeyEvent(event);

                    } else if (menuView.hasFocus()) {
                        // 恢復節目資訊狀態
                        menuView.setOnItemFocusChangeListener(null);
                        // The menu's focus listener was removed just above, so focus changes
                        // caused by these resets reach no menu focus handler. Each panel is then
                        // emptied and the menu hidden.
                        menuView.clearSelection();
                        menuView.resetFocus();
                        detailView.showContent();
                        detailView.clear();
                        seriesView.reset();
                        seriesView.onDestroy();
                        menuView.hideButtons();
                        showDetailOnly();
                        // With programInformation null, reopening the same program does not take
                        // setProgramInformation's same-id shortcut and runs the full series lookup
                        // again.
                        programInformation = null;
                        menuView.clearData();
                        VodController.getInstance().goBackToProgramGridView();
                    }
                }
                // Back and escape are consumed on both down and up, including when no panel has
                // focus, so they never reach the parent.
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:

                // In the primary branch, right is blocked only when the episode panel and the list
                // are both hidden and the cast list is not shown. Example: with only the detail
                // panel visible, right does nothing. With the cast list open, right moves into it.
                if (isPrimaryContent) {
                    if (seriesView.getVisibility() != VISIBLE
                            && contentView.getVisibility() != VISIBLE
                            && !detailView.isActorMenuShown()) {
                        // 屏蔽 右鍵
                        return true;
                    }
                } else {
                    // Here && binds tighter than ||. Right is blocked when the cast list is shown,
                    // or when the episode panel and the show list are both hidden.
                    if (seriesView.getVisibility() != VISIBLE
                            && showContentView.getVisibility() != VISIBLE
                            || detailView.isActorMenuShown()
                    ) {
                        // 屏蔽 右鍵
                        return true;
                    }
                }

                return super.dispatchKeyEvent(event);

            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    // Page or channel up goes to the previous program only while neither the
                    // active list nor the episode panel has focus. Otherwise the event passes on
                    // to children, which may scroll that list.
                    if (isPrimaryContent) {
                        if (!contentView.hasFocus()
                                && !seriesView.hasFocus()) {
                            VodController.getInstance().previousProgram();
                            return true;
                        }
                    } else {
                        if (!showContentView.hasFocus()
                                && !seriesView.hasFocus()) {
                            VodController.getInstance().previousProgram();
                            return true;
                        }
                    }

                }
                return super.dispatchKeyEvent(event);

            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    // Page or channel down follows the same rule and goes to the next program.
                    if (isPrimaryContent) {
                        if (!contentView.hasFocus()
                                && !seriesView.hasFocus()) {
                            VodController.getInstance().nextProgram();
                            return true;
                        }
                    } else {
                        if (!showContentView.hasFocus()
                                && !seriesView.hasFocus()) {
                            VodController.getInstance().nextProgram();
                            return true;
                        }
                    }

                }
                return super.dispatchKeyEvent(event);
            // Red and green are consumed with no action, on every key action.
            case KeyEvent.KEYCODE_PROG_RED:
            case KeyEvent.KEYCODE_PROG_GREEN:
                return true;
            case KeyEvent.KEYCODE_PROG_YELLOW:
                // Yellow presses the bottom button, which refreshProgramInformationView's focus
                // listeners set to play, on key down. The up event is passed on.
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    backgroundView.clickBottomButton();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_PROG_BLUE:
                // Blue presses the top button on key down. That button is set to purchase service
                // only when an account exists.
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    backgroundView.clickTopButton();
                    return true;
                }
                return super.dispatchKeyEvent(event);

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Copies the program's content id, episode, assets reference and charge mode into a new action
     * with the given type. The assets list set by MenuAction's constructor is replaced by the
     * program's own list.
     */
    public MenuAction createMenuAction(ProgramInformation programInformation, int menuType) {
        MenuAction menuAction = new MenuAction();
        menuAction.contentId = programInformation.content_id;
        menuAction.episode = programInformation.episode;
        menuAction.menuType = menuType;
        menuAction.assets = programInformation.assets;
        menuAction.chargeMode = programInformation.charge_mode;
        return menuAction;
    }

    /**
     * Each view is checked for null before it is reset. Unlike the back key on the menu, this
     * keeps the menu's data and listeners and only hides its buttons before clearing the program.
     */
    public void clearView() {
        if (menuView != null) {
            menuView.clearSelection();
            menuView.resetFocus();
            menuView.hideButtons();
        }

        // 恢復節目資訊狀態
        if (detailView != null) {
            detailView.showContent();
            detailView.clear();
        }

        if (seriesView != null) {
            seriesView.reset();
            seriesView.onDestroy();
        }

        showDetailOnly();

        programInformation = null;

    }

    /**
     * Rebuilds the menu and detail for the current program. buildMenuItems reads the account
     * again, so a change in login state changes the play entry's action. Series data is always
     * reloaded. Nothing happens when no program is on screen.
     */
    public void reloadView() {
        if (programInformation != null) {

            VodController.getInstance().getAccount();
            buildMenuItems(programInformation);

            // 簡介內容設定
            setupDetailView(programInformation);

            VodController.getInstance().loadSeries(programInformation.content_id);
        }
    }

    public void clearContentFocusListener() {
        contentFocusListener = null;
    }

    public void clearMenuFocusListener() {
        menuFocusListener = null;
    }

    /**
     * Returns the screen to its starting state. menuFocusedIndex becomes -1, the detail panel is
     * shown, menu focus is reset and its buttons re-opened to focus, both lists are emptied, the
     * primary list is selected, the clock is stopped and the detail panel is cleared.
     */
    public void resetAllView() {
        menuFocusedIndex = -1;

        // 恢復節目資訊狀態
        showDetailOnly();

        menuView.clearSelection();
        menuView.resetFocus();
        menuView.hideButtons();
        setMenuDescendantFocusability("ProgramInformationView.resetAllView", ViewGroup.FOCUS_AFTER_DESCENDANTS);

        contentView.resetFocus();
        contentView.clearData();

        showContentView.resetFocus();
        showContentView.clearData();

        isPrimaryContent = true;

        backgroundView.stopClock();
        detailView.clear();
    }

    /**
     * The flag must be set before setContentDataList, because that method decides from it which
     * list to fill.
     */
    public void setPrimaryContentData(boolean isPrimaryContent, ArrayList dataList) {
        this.isPrimaryContent = isPrimaryContent;
        setContentDataList(dataList);
    }

    /**
     * Logs a view_item analytics event, then shows the program. A repeat of the current content
     * id, or any non-series program, refreshes at once. A new series program first requests series
     * information and shows progress, and the callback either refreshes, tries the bookmark, or
     * falls back to another episode id.
     */
    public void setProgramInformation(final String categoryName, final ProgramInformation programInformation, final Series series) {
        // contentId is set before any request, so related-program responses for this program are
        // accepted while the series lookup is still running.
        this.contentId = programInformation.content_id;

        // An earlier click keeps its list name. Only an empty value takes the category name.
        if (firebaseItemListName.equalsIgnoreCase(""))
            firebaseItemListName = categoryName;

        Bundle bundle = new Bundle();
        bundle.putString("item_id", programInformation.content_id);
        bundle.putString("item_name", programInformation.title);
        bundle.putString("item_list_name", firebaseItemListName);
        String contentType = VodController.getInstance().getLastMenuId();
        bundle.putString("content_type", contentType);

        // For a series at episode "0", the event is logged, and the list name cleared, only for
        // video type "T" or "B". Example: episode "0" with video type "P" logs nothing and keeps
        // the list name for the episode that loads next.
        if (programInformation.is_series && programInformation.episode.equalsIgnoreCase("0")) {
            Log.j("FirebaseTV", " setProgramInformation category_name = " + categoryName + ", firebaseValue = " + firebaseItemListName);
            if (programInformation.video_type.equalsIgnoreCase("T")
                    || programInformation.video_type.equalsIgnoreCase("B")) {
                LogReporter.getInstance().logFirebaseEvent(this.getContext(), "view_item", bundle);
                // 用完就歸零
                firebaseItemListName = "";
            }
        } else {
            Log.j("FirebaseTV", " setProgramInformation category_name = " + categoryName + ", firebaseValue = " + firebaseItemListName);
            LogReporter.getInstance().logFirebaseEvent(this.getContext(), "view_item", bundle);
            // 用完就歸零
            firebaseItemListName = "";
        }

        VodController.getInstance().showDescription(false);

        // The content ids are compared without case. On a match the stored program is replaced and
        // the screen refreshed without a new series lookup.
        if (this.programInformation != null && this.programInformation.content_id != null &&
                this.programInformation.content_id.equalsIgnoreCase(programInformation.content_id)) {
            this.programInformation = programInformation;
            Log.c("ProgramInformationView", "ProgramInformationView DevTrace setProgramInformation 同一個content_id重復要資料，刷view");
            refreshProgramInformationView(categoryName, programInformation, series);
        } else {

            Log.b("ProgramInformationView", "ProgramInformationView DevTrace : setProgramInformation video_type = " + programInformation.video_type + ", episode = " + programInformation.episode);
            this.programInformation = programInformation;

            if (!programInformation.is_series) {
                Log.c("ProgramInformationView", "ProgramInformationView DevTrace setProgramInformation 非series，不call getSeriesInformation ");
                refreshProgramInformationView(categoryName, programInformation, series);
                return;
            }

            DataCallback getSeriesInformationCallback = new DataCallback() {
                @Override
                public void Success(DataObject dataObj) {
                    try {
                        GetSeriesInformation getSeriesInformation = (GetSeriesInformation) dataObj.getData();
                        SeriesInformation seriesInformation = getSeriesInformation.data;
                        String contentId = seriesInformation.content_id;
                        String recommendId = seriesInformation.recommend_id;
                        // A content id that is null, empty or the text "null" counts as missing
                        // and goes to Fail.
                        if (contentId == null || contentId.equals("") || contentId.equalsIgnoreCase("null")) {
                            // 這是series，但content_id卻為null
                            Log.c("ProgramInformationView", "ProgramInformationView DevTrace getSeriesInformationCallback error content_id = null");
                            Fail(null);
                            return;
                        }

                        // When the returned content id differs from recommend_id, this is not the
                        // episode meant to open. The bookmark is tried, with recommendId as the id
                        // to load if no bookmark is found.
                        if (!contentId.equalsIgnoreCase(recommendId)) {
                            // 非指定集數
                            Log.c("ProgramInformationView", "ProgramInformationView DevTrace getSeriesInformationCallback error content_id(" +
                                    contentId + ", [" + seriesInformation.episode + "]) != recommend_id(" +
                                    recommendId + "，非指定集數，找bookmark，如果沒找到再找recommend_id (" + recommendId + ")");

                            checkBookmark(recommendId, programInformation, series);

                        } else {
                            // 是該集才刷view
                            Log.b("ProgramInformationView", "ProgramInformationView DevTrace getSeriesInformationCallback, content_id(" +
                                    contentId + ", [" +
                                    seriesInformation.episode + "]) = recommend_id(" +
                                    recommendId + ")，表示指定集數，刷view");
                            refreshProgramInformationView(categoryName, programInformation, series);

                        }

                    } catch (Exception e) {
                        // Any exception, such as a failed cast or a null data field, is printed
                        // and handled as Fail(null).
                        e.printStackTrace();
                        Fail(null);
                    }


                }

                @Override
                public void Fail(ServiceError serviceError) {
                    try {
                        // The controller supplies another episode id. A null id shows a connection
                        // error and nothing loads. Otherwise the menu is re-opened and the
                        // bookmark check runs with that id as the fallback.
                        String fallbackContentId = VodController.getInstance().getSeriesContentIdWhenNoBookmark(programInformation, series);
                        if (fallbackContentId == null) {
                            ServiceError exception = new ServiceError(VodController.class, 0, "無法取得影片資訊", "ERR0x0005518");
                            VodController.getInstance().showConnectionError(exception);
                            return;
                        } else {
                            // 找新的集數
                            setMenuDescendantFocusability("ProgramInformationView.setProgramInformation ", ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            Log.b("ProgramInformationView", "ProgramInformationView DevTrace getSeriesInfo error -> 檢查bookmark ");
                            checkBookmark(fallbackContentId, programInformation, series);
                            return;
                        }
                    } catch (Exception e) {
                        // An exception while looking for the fallback shows a system error dialog
                        // instead of loading anything.
                        VodController.getInstance().showErrorDialog(true, "系統異常",
                                VodController.getInstance().createError("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100",
                                        "ERR0x0005519"));
                    }


                }

            };


            Log.b("ProgramInformationView", "ProgramInformationView DevTrace 不管正片第0集還是非正片第0集" +
                    " 照call getSeriesInformation [" + programInformation.title + ", " +
                    programInformation.episode_name + ", " + programInformation.content_id + "] ");
            // The request is sent before progress is shown. The screen is refreshed, or another
            // program loaded, only from the callback.
            CccDataHandler.getInstance().getSeriesInformation(programInformation.content_id, getSeriesInformationCallback);

            VodController.getInstance().showProgress();

        }
    }

    /**
     * Sets the breadcrumb text and starts the background clock. resetAllView stops it again.
     */
    public void setBreadcrumbTitle(String betreadcrumbTitle) {
        backgroundView.setBreadcrumbTitle(betreadcrumbTitle);
        backgroundView.startClock();
    }

    /**
     * Fills the active list, installs this class's focus and click listeners on it, and empties
     * the other list. It sets the header to the focused menu title and makes only the active list
     * visible. Focusability is not changed here. showContentView does that.
     */
    public void setContentDataList(ArrayList<ExtendedItem> dataList) {

        if (isPrimaryContent) {


            contentView.setData(dataList);
            contentView.setOnItemFocusChangeListener(contentItemFocusListener);
            contentView.setOnItemClickListener(contentItemClickListener); // to log firebase
            showContentView.clearData();

            contentView.setHeaderIntroduction(getMenuText());
            contentView.setVisibility(VISIBLE);
            showContentView.setVisibility(GONE);

        } else {

            showContentView.setData(dataList);
            showContentView.setOnItemFocusChangeListener(contentItemFocusListener);
            showContentView.setOnItemClickListener(contentItemClickListener); // to log firebase
            contentView.clearData();

            contentView.setVisibility(GONE);
            showContentView.setHeaderIntroduction(getMenuText());
            showContentView.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the list name directly. The next setProgramInformation that logs a view_item event uses
     * it and then clears it.
     */
    public void setFirebaseItemListFieldValue(String categoryName) {
        this.firebaseItemListName = categoryName;
    }

    public void setOnContentClickListener(View.OnClickListener listener) {
        contentClickListener = listener;
    }

    public void setOnContentFocusChangeListener(View.OnFocusChangeListener listener) {
        contentFocusListener = listener;
    }

    public void setOnMenuFocusChangeListener(View.OnFocusChangeListener listener) {
        menuFocusListener = listener;
    }

    /**
     * Fills every part of the detail panel from the program. This covers titles, date, length,
     * rating, countries, pronunciation, genres, parental notes, description, awards, score and
     * promotion text, quality, subtitle languages, cast and price. It also loads the purchase
     * image and shows the detail panel with both lists hidden. imageBaseUrl must already be set.
     */
    public void setupDetailView(ProgramInformation programInformation) {
        detailView.clear();
        detailView.setMovieImageUrl(imageBaseUrl + programInformation.picture);
        detailView.setPromoteIconResource(VodMapper.getLabelResource(programInformation.poster_banners));
        detailView.setPosterBannerToShowPaymentIcon(programInformation.poster_banners);
        detailView.setOffShelfText(programInformation.off_shelf_date);

        // engtitle
        if (programInformation.is_series && programInformation.display_count != null && !programInformation.display_count.equalsIgnoreCase(""))
            detailView.setMovieEngTitle(programInformation.secondary_mark + " \ufe31 " + programInformation.display_count);
        else
            detailView.setMovieEngTitle(programInformation.secondary_mark);

        // title

        if (programInformation.is_series) {
            // A series title also carries season_name. A non-series title is used alone.
            detailView.setMovieTitle(programInformation.title + " " + programInformation.season_name);
        } else {
            detailView.setMovieTitle(programInformation.title);
        }
        // The provider logo is set only when both the provider and its logo exist. Otherwise the
        // value already in the panel is left unchanged.
        if (programInformation.provider != null && programInformation.provider.logo != null) {
            detailView.setProviderImageUrl(imageBaseUrl + programInformation.provider.logo);
        }

        // 上映時間設定，如果有original_date 就顯示 original_date 反之則顯示 release_year
        if (programInformation.original_date != null && !programInformation.original_date.equals("") && !programInformation.original_date.equalsIgnoreCase("null"))
            detailView.appendText("", programInformation.original_date);
        else
            detailView.appendText("", programInformation.release_year);

        // A film length of "0" is treated like an empty one and shows no length.
        if (programInformation.film_length != null && !programInformation.film_length.equals("") && !programInformation.film_length.equalsIgnoreCase("0"))
            detailView.setFilmLength(programInformation.film_length);
        else
            detailView.setFilmLength("");

        // 分級
        if (programInformation.rating != null) {
            // The age code passes through mapAgeRatingTypeTwo here, while the list headers use
            // mapAgeRatingTypeOne.
            detailView.appendIconText(programInformation.rating.name, ProgramHelper.mapAgeRatingTypeTwo(programInformation.rating.age));
        }

        // 套用影片資訊
        detailView.applyFilmInfo();
        // countries
        ArrayList<Country> countries = programInformation.countries;
        StringBuilder countriesString = new StringBuilder();
        if (countries != null) {
            for (int count = 0; count < countries.size(); count++) {

                // At most the first three countries are shown, joined by "、". Example: five
                // countries give "A、B、C".
                if (count >= 3) {
                    break;
                }

                Country county = countries.get(count);
                if (count != 0) {
                    countriesString.append("、");
                }
                countriesString.append(county.name);
            }

        }
        detailView.setCountry(countriesString.toString());
        // pronunciation

        ArrayList<Pronunciation> pronunciations = programInformation.pronunciation;
        StringBuilder pronunciationString = new StringBuilder();
        if (pronunciations != null) {
            // This loop counts from 1, so index count - 1 is read. All pronunciations are joined
            // by "、" with no limit.
            for (int count = 1; count <= pronunciations.size(); count++) {

                Pronunciation pronunciation = pronunciations.get(count - 1);
                if (count != 1) {
                    pronunciationString.append("、");
                }
                pronunciationString.append(pronunciation.name);
            }

        }

        detailView.setPronunciation("" + pronunciationString);
        detailView.applyPronunciation();

        // Genre
        StringBuilder genreString = new StringBuilder();
        ArrayList<Genre> genres = programInformation.genres;
        if (genres != null) {
            for (int count = 0; count < genres.size(); count++) {

                // At most the first six genres are shown, joined by "、".
                if (count >= 6) {
                    break;
                }

                Genre genre = genres.get(count);
                if (count == 0) {
                    genreString.append("");
                } else {
                    genreString.append("、");
                }

                genreString.append(genre.name);
            }

        }
        detailView.setGenre(genreString.toString());
        // parental control
        detailView.setParentalControlDepiction("");
        ArrayList<ParentalControl> parentalControls = programInformation.parental_control;
        // The depiction was cleared above, so a program without parental controls shows none.
        // Otherwise the names follow a fixed prefix and are joined by ", ".
        if (parentalControls != null && !parentalControls.isEmpty()) {
            StringBuilder parentalControlString = new StringBuilder();
            for (int count = 0; count < parentalControls.size(); count++) {
                ParentalControl parentalControl = parentalControls.get(count);
                parentalControlString.append(count == 0 ? "※此內容含有：" : ", ");
                parentalControlString.append(parentalControl.name);
            }
            detailView.setParentalControlDepiction(parentalControlString.toString());
        }

        // description
        detailView.setDescription(programInformation.description);

        String awards = programInformation.awards;
        // Non-empty awards get a "※" prefix. Null or empty awards show "".
        if (awards != null && !awards.equals("")) {
            awards = "" + "※" + programInformation.awards + "";
        } else {
            awards = "";
        }

        detailView.setAwards(awards);

        String promoteText = ProgramHelper.getPosterBannerLabel(programInformation);
        String sdFront = "";
        if (programInformation.cron_desc != null)
            sdFront = programInformation.cron_desc;

        String ratingString = "";
        try {
            // A score that is missing, cannot be parsed or is not above zero adds no rating line.
            // Float printing turns "8.5" into "8.5/10" and "8" into "8.0/10".
            float rating = Float.parseFloat(programInformation.score);
            if (rating > 0) {
                ratingString = "★ 評分 " + rating + "/10";
            }

        } catch (Exception e) {

        }

        // The lines are stacked above cron_desc in this order: rating, then promotion text, then
        // cron_desc. Example: rating 8.5 with no promotion gives "★ 評分 8.5/10\n" followed by
        // cron_desc.
        if (!ratingString.isEmpty() || !promoteText.isEmpty()) {
            if (ratingString.isEmpty())
                sdFront = promoteText + "\n" + sdFront;
            else if (promoteText.isEmpty())
                sdFront = ratingString + "\n" + sdFront;
            else
                sdFront = ratingString + "\n" + promoteText + "\n" + sdFront;

        }

        detailView.setMoreInformation(sdFront);


        // quality (SD/HD)
        ArrayList<Asset> assets = programInformation.assets;
        if (assets != null && !assets.isEmpty()) {
            // The SD/HD label comes from the first asset only. Quality and caption are set only
            // when the asset list is non-empty.
            detailView.setHdOrSd(programInformation.assets.get(0).quality);

            // language
            String languageString = "";
            ArrayList<Asset> assets2 = programInformation.assets;
            boolean isFirst = true;
            // Subtitle languages from all assets are joined in order. The first has a leading
            // space and later ones are preceded by " ,". Example: "zh" then "en" gives " zh ,en",
            // and a language repeated across assets is listed again.
            for (int count = 0; count < assets2.size(); count++) {
                Asset asset = assets2.get(count);
                ArrayList<Subtitle> subtitles = asset.subtitles;
                for (Subtitle subtitle : subtitles) {
                    if (subtitle.language != null && !subtitle.language.equals("")) {
                        if (isFirst) {
                            languageString += " " + subtitle.language;
                            isFirst = false;
                        } else {
                            languageString += " ," + subtitle.language;
                        }
                    }
                }
            }

            detailView.setCaption(languageString);
        }


        // Actor
        ArrayList<Credit> credits = programInformation.credits;
        ArrayList<ItemInfo> actorItems = new ArrayList<>();
        if (credits != null) {
            for (int i = 0; i < credits.size(); i++) {
                Credit credit = credits.get(i);
                ArrayList<Human> humanList = credit.list;
                for (int ii = 0; ii < humanList.size(); ii++) {
                    Human human = humanList.get(ii);
                    ItemInfo itemInfo = new ItemInfo();
                    // Each person becomes an ItemInfo with the name in url. The credit's type name
                    // labels the first person of each credit and any person whose list position is
                    // a multiple of 6. Example: four actors then five directors get labels at
                    // positions 0, 4 and 6.
                    if (ii == 0 || actorItems.size() % 6 == 0) {
                        itemInfo.title = credit.type_name;
                    } else {
                        itemInfo.title = "";
                    }
                    itemInfo.url = human.name;
                    actorItems.add(itemInfo);
                }
            }

        }

        detailView.setActor(actorItems);

        // price
        detailView.setPrice(getPriceText(programInformation));

        // The purchase image is always requested from the buy-now image path, ahead of the focus
        // on the purchase entry that shows it.
        String path = imageBaseUrl + programInformation.package_info.buy_now.image;
        Log.e("ProgramInformationView", "glide url = " + path);
        Glide.with(this.getContext())
                .load(path)
                .into(purchaseImageView);


        // Ends with the detail panel visible and both lists hidden, whichever panel was showing
        // before.
        detailView.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
        showContentView.setVisibility(GONE);

    }

    /**
     * Rebuilds the menu for updated program data but keeps the user's place. It records the
     * focused index, splices in the stored related-category items, and silently restores that
     * index. It then updates the episode panel and detail.
     */
    public void updateProgramInformation(ProgramInformation programInformation, Series series) {

        detailView.setPrice(getPriceText(programInformation));

        this.contentId = programInformation.content_id;

        final int menuFocusIndex = menuView.getFocusedIndex();
        // 選單設定
        buildMenuItems(programInformation);
        // mapping prev focus
        if (menuItems == null)
            menuItems = new ArrayList<>();


        int relatedIndex = 0;
        // 這部影片可以購買才是-2，判斷為poster_banners有沒有帶影片購買的馬賽克。
        if (this.programInformation.poster_banners.contains("I")) {
            relatedIndex = menuItems.size() - 1;
            if (relatedIndex < 0) {
                relatedIndex = 0;
            }
        } else {
            relatedIndex = menuItems.size() - 2;
            if (relatedIndex < 0) {
                relatedIndex = 0;
            }
        }

        // 尚未取得相關影片時不插入
        if (relatedMenuItems != null)
            menuItems.addAll(relatedIndex, relatedMenuItems);
        menuView.setData(menuItems);

        // Entries before the insertion point keep their indexes, so restoring the old index keeps
        // focus on the same entry when it came before the related items.
        menuView.applyFocusIndexSilently(menuFocusIndex);

        // 集數/花絮內容設定
        seriesView.updateSeriesData(programInformation, series);
        setupDetailView(programInformation);
    }

    /**
     * Turns a related-programs response into menu entries, one per category, titled by
     * result_type_name with the category as payload. It ignores the response when the activity is
     * gone or finishing, or when the data, program or poster banners are missing. A response for
     * another content id or an empty category list is ignored too.
     */
    public void setRelatedPrograms(String categoryName, GetRelatedProgram relatedProgram) {

        if (VodController.getInstance().getActivity() == null
                || VodController.getInstance().getActivity().isFinishing())
            return;

        if (relatedProgram == null)
            return;
        if (relatedProgram.data == null)
            return;
        if (programInformation == null || programInformation.poster_banners == null)
            return;
        if (!contentId.equals(relatedProgram.queryContentId)) {
            return;
        }


        ArrayList<RelativeCategory> relativeCat = relatedProgram.data;
        if (relativeCat == null || relativeCat.isEmpty()) {
            Log.b("ProgramInformationView", "ProgramInformationView relativeCat is null || is empty");
            return;
        }

        if (menuItems == null)
            menuItems = new ArrayList<>();

        // The built entries are kept in relatedMenuItems, so updateProgramInformation can insert
        // them again after a rebuild.
        relatedMenuItems = new ArrayList<>();

        for (int i = 0; i < relativeCat.size(); i++) {
            RelativeCategory relativeCategory = relativeCat.get(i);
            MenuItem dropDownMenuItem = new MenuItem();
            dropDownMenuItem.payload = relativeCategory;
            dropDownMenuItem.title = relativeCategory.result_type_name;
            dropDownMenuItem.key = dropDownMenuItem.title;
            relatedMenuItems.add(dropDownMenuItem);
        }

        int relatedIndex = 0;

        // 這部影片可以購買才是-2，判斷為poster_banners有沒有帶影片購買的馬賽克。
        if (programInformation.poster_banners.contains("I")) {
            // Uses the same insertion rule as updateProgramInformation, which puts the related
            // entries before search, and before buy when a buy entry exists.
            relatedIndex = menuItems.size() - 1;
            if (relatedIndex < 0) {
                relatedIndex = 0;
            }
        } else {
            relatedIndex = menuItems.size() - 2;
            if (relatedIndex < 0) {
                relatedIndex = 0;
            }
        }

        menuItems.addAll(relatedIndex, relatedMenuItems);

        // The menu gets the list with the related entries in it, and its listeners are installed
        // again. Menu focus is not reset here.
        menuView.setData(menuItems);
        menuView.setOnItemFocusChangeListener(menuItemFocusListener);
        menuView.setOnItemClickListener(menuItemClickListener);

    }

    /**
     * Maps the category's programs with the "pics" service URL into the primary list and shows it.
     * It then resets menu focus and wires focus both ways: the menu's right target is the list's
     * focused item, and the list returns to this menu button through contentLostFocusCallback.
     */
    private void showRelatedCategory(View view, RelativeCategory relativeCategory) {
        // 列出相關影片
        ArrayList<Program> relativeCategories = new ArrayList<>();

        relativeCategories = relativeCategory.programs;

        // 設定列表
        setPrimaryContentData(true, VodMapper.mapPrograms(true, NoAuthUrlDeployer.getInstance().getConfig().getUrlByServiceName("pics"), relativeCategories));


        // 切換到列表頁面
        showContentView();


        menuView.resetFocus();

        if (isPrimaryContent) {
            View lastContentFocus = contentView.getFocusedView();
            menuView.setCallback(lastContentFocus, menuLostFocusCallback);
            contentView.setLeftFocus(view, contentLostFocusCallback);
        } else {
            View lastContentFocus = showContentView.getFocusedView();
            menuView.setCallback(lastContentFocus, menuLostFocusCallback);
            showContentView.setLeftFocus(view, contentLostFocusCallback);
        }

    }

    /**
     * Payload of the fixed menu entries. menuType selects the behaviour in doMenuFocusAction and
     * doMenuClickAction: 1 play, 3 cast, 4 episodes, 5 logged-out play, 6 purchase, 7 off-shelf, 8
     * follow and 9 search.
     */
    private class MenuAction {
        public String contentId = "";
        public String episode = "";
        public int menuType = 0;
        public ArrayList assets = null;
        public String chargeMode = "";
        public MenuAction() {
            assets = new ArrayList();
        }

    }

    /**
     * Holds the view and action of the latest menu click for the deferred run on mainHandler.
     * setTarget replaces them, and clear makes a run that is still queued do nothing.
     */
    private class DelayedMenuAction implements Runnable
    {
        private View targetView;
        private MenuAction targetItem;
        public DelayedMenuAction(View v, MenuAction item)
        {
            targetView = v;
            targetItem = item;
        }
        public void clear()
        {
            targetView = null;
            targetItem = null;
        }
        public void setTarget(View v, MenuAction item)
        {
            targetView = v;
            targetItem = item;
        }
        @Override
        public void run()
        {
            if(targetView!=null && targetItem!=null)
                doMenuClickAction(targetView, targetItem);
        }
    }
}
