package vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import app.account.AccountNoticesHandler;
import app.account2.AccountSession;
import app.bookmark.BookmarkListGenerator;
import app.bookmark.ProjectSpecialCaseHandler;
import app.cable.purchase.CableCardInfoHandler;
import app.cable.purchase.NcdCablePurchaseHandler;
import app.tbcdmg.TbcDmgCablePurchaseHandler;
import app.tbcdmg.TbcDmgInfoHandler;
import app.tip.TipAccountStatusHandler;
import app.tip.TipCablePurchaseHandler;
import cable.CableSubscriptionHandler;
import cardinfo.CardInfoHandler;
import purchase.CablePurchaseHandler;
import app.callback2.InitHandler;
import app.config.BuildInfo;
import app.config2.AccountServiceDataParser;
import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.FilterHandler;
import app.config2.LoadHandler;
import app.config2.NoAuthUrlDeployer;
import app.config2.PlayHistoryHandler.HistoryItem;
import app.config2.PlayHistoryHandler;
import app.config2.ProgramHelper;
import app.config2.ProjectConfigHandler;
import app.device2.DeviceIdentity;
import app.dialog.PurchaseConfirmDialog;
import app.dialog.PurchaseProgressDialog;
import app.dialog.TvodCreditCardDialog;
import app.dialog.TvodPackageConfirmDialog;
import app.error.ErrorMessages;
import app.error.ServiceError;
import app.intent.LoginIntents;
import app.intent.PurchaseIntents;
import app.logging.LogReporter;
import app.mac.MacAddressUtils;
import app.model2.ListData;
import app.model2.Node;
import app.network.NetworkHandler;
import app.vod.programinfo.ProgramInformationView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.js.litv.home.R;
import com.js.litv.purchase.data.DataClass;
import com.js.litv.purchase.data.GetPurchaseHandlerCallback;
import com.js.litv.purchase.data.PurchaseHandler;
import com.js.litv.purchase.data.ServiceHandler;
import com.js.litv.vod.face.ActorSearchActivity;
import com.js.litv.vod.face.VodActivity;
import com.js.litv.vod.player.NewPlayerNewLineup;
import com.js.litv.vod.view.FilterView;
import com.js.litv.vod.view.ProgramGridView;
import com.normedex.application.ApplicationHome;
import com.normedex.home.SearchActivity;
import com.normedex.lib.data.account.DoLogin;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.account.object.BuyOrNotMessageEntity;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetCategoryProgram;
import com.normedex.lib.data.ccc.vod.GetContentType;
import com.normedex.lib.data.ccc.vod.GetMenu;
import com.normedex.lib.data.ccc.vod.GetProgramInformation;
import com.normedex.lib.data.ccc.vod.GetRelatedProgram;
import com.normedex.lib.data.ccc.vod.GetSeriesInformation;
import com.normedex.lib.data.ccc.vod.GetSeriesTree;
import com.normedex.lib.data.ccc.vod.GetURLs;
import com.normedex.lib.data.ccc.vod.SearchProgram;
import com.normedex.lib.data.ccc.vod.object.Asset;
import com.normedex.lib.data.ccc.vod.object.BsmPkgCategory;
import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.data.ccc.vod.object.ContentType;
import com.normedex.lib.data.ccc.vod.object.Dictionary;
import com.normedex.lib.data.ccc.vod.object.Episode;
import com.normedex.lib.data.ccc.vod.object.Menu;
import com.normedex.lib.data.ccc.vod.object.NotAvailableInfo;
import com.normedex.lib.data.ccc.vod.object.ParentalControl;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.data.ccc.vod.object.SearchResult;
import com.normedex.lib.data.ccc.vod.object.Season;
import com.normedex.lib.data.ccc.vod.object.Series;
import com.normedex.lib.data.ccc.vod.object.SeriesInformation;
import com.normedex.lib.data.filter.GetFilterData;
import com.normedex.lib.data.filter.object.FilterExtention;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.data.parentalcontrol.HasKey;
import com.normedex.lib.data.parentalcontrol.LoginResult;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.thirdparty.bandott.BandottHandler;
import com.normedex.lib.thirdparty.bandott.TbcBandottCablePurchaseHandler;
import com.normedex.lib.data.bandott.BandottUserInfo;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.view.PinKeypadDialog;
import com.normedex.lib.vod.view.MenuButton;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import settings.ConfigReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ui.item.BaseItem;
import ui.item.ExtendedItem;
import ui.item.MenuItem;
import vod.favorite.FavoriteStore;
import vod.favorite.VodLocalFavoriteStore;
import vod.mapping.VodMapper;

public class VodController {
    private static final String TAG = "VodController";
    /**
     * The single shared controller, created by the first getInstance call and kept for the
     * process; release and onHideView drop its views and activity but never this reference.
     */
    private static VodController instance;
    private static final List dateFormats = new ArrayList() {
        {
            this.add(new SimpleDateFormat("yyyy/MM/dd"));
        }
    };
    private Activity activity = null;
    private RelativeLayout rootLayout = null;
    private MessageDialog dialog = null;
    private ProgressBar progressBar = null;
    private ProgramGridView gridView = null;
    private ProgramInformationView programInfoView = null;
    private Account account = null;
    private DataCallback callback = null;
    /**
     * Menu position focused when no intent extra chooses another. bundleCallback sets it to the
     * number of menus of type P or F, so with menus typed P, F, X in that order it becomes 2, the
     * index of the first other menu; findMenuIndex matches in loadBundleFlow can replace it.
     */
    private int defaultFocusMenuIndex = 1;
    private Intent intent = null;
    /**
     * Holds the content type string despite its name: handleIntent and setBundleId write it, and
     * getContentId and getCurrentContentType return it for category loads, history lookups and
     * filter selection.
     */
    private String contentId = "";
    /**
     * The content type from the intent; getLastMenuId returns it, so it keys the contentTypeNames
     * lookups, the menu request and the favourite entries.
     */
    private String bundleType = "";
    /**
     * menuType, catalogId and extraContentId come from intent extras in readIntentExtras and are
     * cleared by resetIntentExtras; any one being non-empty sends loadBundleFlow into the bundle
     * path instead of the plain menu list.
     */
    private String menuType = "";
    private String catalogId = "";
    private String extraContentId = "";
    /**
     * autoPlay and focusTime are reset on every readIntentExtras; autoPlay makes showProgramInfo
     * start playback at once and relaxes the double-click guard, and focusTime is forwarded to the
     * player only when positive.
     */
    private boolean autoPlay = false;
    private Integer focusTime = 0;
    /**
     * Index of the menu chosen by intent extras, or -1 when none; the find methods and
     * loadBundleFlow set it and resetIntentExtras clears it.
     */
    private int categoryIndex = -1;
    /**
     * Grid position of the card last focused or clicked, taken from the card's item type;
     * goBackToProgramGridView refocuses it, and -1 (set after an extra content id) means focus by
     * cacheContentIdForUriQuery or the default menu instead.
     */
    private int cacheContentIndex = 0;
    /**
     * Content id opened from an intent extra, kept so the way back to the grid can focus that card
     * once before the value is cleared.
     */
    private String cacheContentIdForUriQuery = "";
    /**
     * Read by loadBundleFlow to choose between a dismissable notice and one whose action finishes
     * the activity; set from the CheckAccess extra and reset to false when an intent carries a
     * JSON content id.
     */
    boolean accessChecked = false;
    /**
     * True when the intent had the only_detail_page extra; leaving the detail page then finishes
     * the activity instead of showing the grid.
     */
    private boolean backToSearch = false;
    /**
     * Title supplied by the intent; when non-empty it wins over every lookup in
     * getBreadcrumbTitle.
     */
    private String breadcrumb = null;
    /**
     * One-shot flag: onMenuLoaded consumes it to post the category load without the usual 400 ms
     * delay.
     */
    private boolean renderMenuImmediately = false;
    /**
     * Submenu history. Each Node keeps the menu list that was shown, the opened category's name
     * and the clicked index, so showPreviousMenu can restore one level per pop.
     */
    private Stack breadcrumbStack = null;
    private Menu currentMenu = null;
    /**
     * Raw list last passed to convertCategories; menuClickListener saves it into the pushed Node
     * before replacing it.
     */
    private ArrayList categories = null;
    /**
     * Set when a related program on the detail page is clicked or playback is checked from the
     * detail page; startPlayerActivity forwards it as an extra once and clears it.
     */
    private boolean fromProgramInfo = false;
    /**
     * True from startCountDown until stopCountDown; while set, dispatchKey swallows every key, and
     * each countDownTimer tick cancels the timer once it turns false.
     */
    private boolean isLocked = false;

    private final String channelServiceName = "channel_data_service";
    /**
     * Starts as the device type from BuildInfo, but the constructor overwrites it with the
     * project's license key; checkAccessToPlay uses it as the ConfigReader key for the channel
     * data service.
     */
    private String channelKey = BuildInfo.getDeviceTypeForGetUrls();
    private String bookmarkContentId = "";
    /**
     * History item handed over by the player; checkRunnable adds it to play history, and the
     * ListData branch of programListCallback clears it after the history grid refocuses.
     */
    private PlayHistoryHandler.HistoryItem bookmarkItem = null;
    /**
     * Display names keyed by content type. The literals are only defaults: contentTypeCallback
     * clears the map and refills it from the server list, so after a successful load only server
     * entries remain.
     */
    public HashMap contentTypeNames = new HashMap() {
        {
            put("movie", "隨選電影");
            put("drama", "隨選戲劇");
            put("comic", "隨選動漫");
            put("show", "隨選綜藝");
        }
    };
    /**
     * Fallback names with the same keys, never changed here; getBreadcrumbTitle reads them only
     * when contentTypeNames has no entry.
     */
    public HashMap contentTypeLabels = new HashMap() {
        {
            put("movie", "隨選電影");
            put("drama", "隨選戲劇");
            put("comic", "隨選動漫");
            put("show", "隨選綜藝");
        }
    };

    /**
     * Loading flag returned by isReady; set true before opening login, purchase or player screens
     * and cleared when their results or dialogs come back.
     */
    private boolean isLoading = false;
    /**
     * Programs of the current category in server order; currentIndex indexes it for nextProgram
     * and previousProgram, and goBackToProgramGridView searches it by content id.
     */
    private ArrayList categoryList = null;
    /**
     * Unfiltered list of the current category, kept so filterPrograms can work on it and
     * restoreProgramList and resetCurrentProgramList can copy it back into categoryList.
     */
    private ArrayList contentList = null;
    /**
     * Position of the focused or clicked program within categoryList, or -1 when unknown; next and
     * previous do nothing while it is -1, and goBackToProgramGridView resets it.
     */
    private int currentIndex = -1;
    private String currentContentId = "";
    /**
     * Series tree of the program on screen; filterCallback and programDataCallback refetch it only
     * when the program's series_id differs, and it is cleared when a non-series program opens or
     * the grid returns.
     */
    private Series currentSeries = null;
    /**
     * Both flags are cleared by showProgramInfo the next time a detail page is shown;
     * handleExtraContent sets isBookmarkMode before loading the extra content.
     */
    private boolean isBookmarkMode = false;
    private boolean isEnabled = false;

    /**
     * First response after handleIntent: validates the content-type answer, rebuilds
     * contentTypeNames and continues to loadMenu; every failure here shows a dialog that finishes
     * the activity.
     */
    private final DataCallback contentTypeCallback = new DataCallback() {
        @Override
        public void Fail(ServiceError error) {
            showErrorDialog(true, activityOf(VodController.this).getString(R.string.vod_error_title_connection_fail), error);
        }

        @Override
        public void Success(DataObject response) {
            Log.e(TAG, "getContentType Success");
            if (response == null) {
                this.Fail(createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005509"));
                return;
            }
            // Any payload other than GetContentType is treated like a missing response.
            if (response.getDataClass() != GetContentType.class) {
                this.Fail(createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005509"));
                return;
            }

            NetworkHandler networkHandler = NetworkHandler.getInstance(activityOf(VodController.this));
            boolean isOnline = networkHandler.isOnline(activityOf(VodController.this));
            // Connectivity is checked again after the answer arrives, so a connection lost
            // meanwhile stops the flow before the names are replaced.
            if (!isOnline) {
                ServiceError error = createError("網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500");
                showErrorDialog(true, activityOf(VodController.this).getString(R.string.vod_error_message_check_network), error);
                return;
            }
            GetContentType contentType = (GetContentType) response.getData();
            List<ContentType> dataContentType = contentType.data;
            // Clearing first removes the built-in defaults; if two entries share a content_type,
            // the later name wins.
            contentTypeNames.clear();
            for (ContentType type : dataContentType) {
                String content_name = type.content_name;
                String content_type = type.content_type;
                contentTypeNames.put(content_type, content_name);
            }
            // An empty server list would leave no breadcrumb names, so the screen is closed
            // through a finishing error dialog.
            if (contentTypeNames.isEmpty()) {
                ServiceError error = createError("可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522");
                showErrorDialog(true, activityOf(VodController.this).getString(R.string.vod_error_message_check_network), error);
                return;
            }
            onContentTypesLoaded(VodController.this);
        }
    };

    /**
     * Answer to loadMenu: resets dialogs and submenu history, stores the server's content type,
     * counts the P and F menus to get the default focus, reads the intent extras, then hands the
     * items to loadBundleFlow.
     */
    private final DataCallback bundleCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            showErrorDialog(true, activityOf(VodController.this).getString(R.string.vod_error_title_connection_fail), error);
        }

        public void Success(DataObject response) {
            Log.e(VodController.TAG, "initMenuCallback Success");
            if (response == null) {
                this.Fail(createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005509"));
            } else {
                NetworkHandler networkHandler = NetworkHandler.getInstance(activityOf(VodController.this));
                boolean isOnline = networkHandler.isOnline(activityOf(VodController.this));
                if (!isOnline) {
                    ServiceError error = createError("網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500");
                    VodController.this.showErrorDialog(true, activityOf(VodController.this).getString(R.string.vod_error_message_check_network), error);
                    return;
                }

                // Dialogs are dismissed and the breadcrumb stack emptied before the new menu list
                // replaces the old one, so a back press cannot pop into menus from an earlier
                // load.
                refreshPage(VodController.this);
                resetPageState(VodController.this);

                GetMenu getMenu = (GetMenu) response.getData();
                Log.b(TAG, "VodController menuTest content_name : " + getMenu.data.content_name);
                Log.b(TAG, "VodController menuTest content_type : " + getMenu.data.content_type);
                android.util.Log.d(TAG, "VodController flowDebug -> initMenuCallback -> content_name : " +
                        getMenu.data.content_name + ", content_type : " +
                        getMenu.data.content_type);

                // The content type echoed by the server overwrites contentId, so later category
                // and history requests use the server's spelling.
                setBundleId(VodController.this, getMenu.data.content_type);

                // count the "P" and "F" menus
                ArrayList<Menu> items = getMenu.data.items;
                // The local count shadows the field and ignores positions: menus typed P, X, F
                // also give 2, which then points at F. The loop compares case-insensitively.
                int defaultFocusMenuIndex = 0;
                for (Menu menu : items) {
                    if (menu.menu_type.equalsIgnoreCase("P")) {
                        defaultFocusMenuIndex++;
                    }
                    if (menu.menu_type.equalsIgnoreCase("F")) {
                        defaultFocusMenuIndex++;
                    }
                }

                setMenuIndex(VodController.this, defaultFocusMenuIndex);
                // Extras must be read before loadBundleFlow runs, because it chooses between the
                // bundle path and the plain menu list from catalogId, extraContentId and menuType.
                readIntentExtrasOf(VodController.this);

                onBundleListLoaded(VodController.this, items);
            }
        }
    };

    /**
     * Focus on a menu button hides both history placeholders on any change, and on gaining focus
     * loads that menu's content; only MenuItem tags carrying a Category or Menu trigger a load.
     */
    private final View.OnFocusChangeListener menuFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            gridOf(VodController.this).hideNoHistory();
            gridOf(VodController.this).hideHistoryNotLogin();
            if (!hasFocus) {
                return;
            } else if (view == null) {
                return;
            } else if (!(view instanceof MenuButton)) {
                return;
            } else {
                // Saved filter selections are restored before the new menu's programs are
                // requested, so the filter view starts from its stored state.
                gridOf(VodController.this).restoreFilterData();
                Object object = ((MenuButton) view).getTag();
                if (object != null && object instanceof MenuItem) {
                    MenuItem menuItem = (MenuItem) object;
                    Object item = menuItem.data;
                    if (item != null && (item instanceof Category || item instanceof Menu)) {
                        onItemFocused(VodController.this, item);
                    }
                }
            }
        }
    };

    /**
     * Play-history answer for a P menu: a non-empty list is turned into program cards by
     * BookmarkListGenerator, which reports to programListCallback's ListData branch; an empty or
     * wrong answer hides the pages and shows the no-history notice.
     */
    final DataCallback dataCallback = new DataCallback() {

        @Override
        public void Fail(ServiceError error) {
            Log.c(TAG, "VodController get history fail : " + error);
            gridOf(VodController.this).showNoHistory();
            hideLoading();
        }

        @Override
        public void Success(DataObject response) {
            if (response != null && response.getDataClass() == PlayHistoryHandler.ResultData.class) {
                List items = (List) ((PlayHistoryHandler.ResultData) response.getData()).data;
                if (items != null && !items.isEmpty()) {
                    Log.b(TAG, "VodController refreshBookmarkGridView --> getAllListCallback ");
                    BookmarkListGenerator.getInstance().loadFavorites(items, VodController.this.getAccountId2(), getProgramListCallback(VodController.this));
                    gridOf(VodController.this).hideNoHistory();
                    gridOf(VodController.this).hideHistoryNotLogin();
                } else {
                    gridOf(VodController.this).hideContentPages();
                    gridOf(VodController.this).showNoHistory();
                    hideLoading();
                }
            } else {
                hideLoading();
                gridOf(VodController.this).showNoHistory();
            }
        }
    };

    /**
     * Adds bookmarkItem to play history on the main thread and reports to checkCallback, which in
     * turn schedules autoPlayRunnable.
     */
    private final Runnable checkRunnable = new Runnable() {
        public void run() {
            PlayHistoryHandler.getInstance().add(bookmarkItemOf(VodController.this), getCheckCallback(VodController.this));
        }
    };

    /**
     * Whatever the outcome of saving history, autoPlayRunnable is scheduled 100 ms later so the
     * history grid refreshes; a failure also shows a long toast if an item was pending and clears
     * bookmarkContentId.
     */
    private final DataCallback checkCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            getHandler(VodController.this).post(new Runnable() {
                public void run() {
                    if (bookmarkItemOf(VodController.this) != null) {
                        Toast.makeText(activityOf(VodController.this), getBookmarkContentId(VodController.this) + activityOf(VodController.this).getString(R.string.vod_error_message_save_history_fail), Toast.LENGTH_LONG).show();
                    }
                    setBookmarkContentId(VodController.this, "");
                }
            });
            // Removing before posting keeps at most one pending refresh no matter how many saves
            // report back.
            getHandler(VodController.this).removeCallbacks(getAutoPlayRunnable(VodController.this));
            getHandler(VodController.this).postDelayed(getAutoPlayRunnable(VodController.this), 100L);
        }

        public void Success(DataObject response) {
            getHandler(VodController.this).removeCallbacks(getAutoPlayRunnable(VodController.this));
            getHandler(VodController.this).postDelayed(getAutoPlayRunnable(VodController.this), 100L);
        }
    };

    /**
     * Polls every 100 ms while PlayHistoryHandler is still loading and then calls
     * refreshBookmarkGridView, which acts only when the current menu is of type P.
     */
    private final Runnable autoPlayRunnable = new Runnable() {
        public void run() {
            if (PlayHistoryHandler.getInstance().isLoading()) {
                Log.b(VodController.TAG, "VodController refreshBookmarkGridView --> player sync bookmark getting data... ");
                getHandler(VodController.this).removeCallbacks(getAutoPlayRunnable(VodController.this));
                getHandler(VodController.this).postDelayed(getAutoPlayRunnable(VodController.this), 100L);
            } else {
                Log.b(VodController.TAG, "VodController refreshBookmarkGridView --> call refreshBookmarkGridView ");
                VodController.this.refreshBookmarkGridView();
            }
        }
    };

    /**
     * Opens a subcategory: only a Category that has child items is entered. Its name becomes the
     * breadcrumb, and the current list, name and clicked index go onto the stack for
     * showPreviousMenu.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view == null) {
                return;
            } else if (view instanceof MenuButton) {
                Object tag = ((MenuButton) view).getTag();
                if (tag != null && tag instanceof MenuItem) {
                    MenuItem menuItem = (MenuItem) tag;
                    Object item = menuItem.data;
                    if (item != null && item instanceof Category) {
                        Category category = (Category) item;
                        ArrayList<Category> items = category.items;
                        if (items != null && !items.isEmpty()) {
                            Node node = new Node();
                            String category_name = category.category_name;
                            node.entries = getBreadcrumbEntries(VodController.this);
                            node.text = category_name;
                            node.index = menuItem.index;
                            getBreadcrumbStack(VodController.this).push(node);
                            // The focus listener is detached while the menu list is swapped and
                            // re-attached afterwards, so focus changes caused by the swap do not
                            // start category loads.
                            gridOf(VodController.this).clearMenuFocusListener();
                            gridOf(VodController.this).setMenuDataList(getFilteredMenus(VodController.this, category.items));
                            gridOf(VodController.this).setBreadcrumbTitle("" + category_name);
                            gridOf(VodController.this).setOnMenuFocusChangeListener(getFocusListener(VodController.this));
                            gridOf(VodController.this).setOnMenuClickListener(getMenuClickListener(VodController.this));
                            gridOf(VodController.this).setOnContentFocusChangeListener(getContentFocusChangeListener(VodController.this));
                            gridOf(VodController.this).setOnContentClickListener(getContentClickListener(VodController.this));
                            gridOf(VodController.this).clearFocusState();
                            // The last call decides where focus ends: the first entry of the new
                            // list, reached by moving from index 1 to index 0.
                            gridOf(VodController.this).focusCategory(1);
                            gridOf(VodController.this).focusCategory(0);
                        }
                    }
                }
            }
        }
    };

    /**
     * Main-looper handler used for every delayed load, timer and dialog hop back from network
     * callbacks; clearHandlers removes everything queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs 0 or 400 ms after a menu gains focus. Without a current menu it shows a client error;
     * otherwise it locks keys with the countdown and loads either play history (P menus) or the
     * category's programs.
     */
    private final Runnable delayedCategoryRunnable = new Runnable() {

        @Override
        public void run() {
            if (getMenu(VodController.this) == null) {
                hideLoading();
                stopCountDown();
                ServiceError serviceError = createError(activityOf(VodController.this).getString(R.string.vod_error_message_get_program_fail), "ERR0x0005519");
                showErrorDialog(false, activityOf(VodController.this).getString(R.string.vod_error_title_client), serviceError);
            } else {
                showProgress();
                // isCountdownActive only tests the current menu type, so the countdown started
                // just before does not affect this branch.
                startCountDown();
                if (isCountdownActive()) {
                    Log.e(TAG, "VodController delayGetCategoryProgramRun -> focusedCategory " + getMenu(VodController.this).menu_id);
                    VodController.this.refreshBookmarkGrid(VodController.this.dataCallback);
                    return;
                }

                String menuType = getMenu(VodController.this).menu_type;
                String menuId = getMenu(VodController.this).menu_id;
                String sortingColumn = getMenu(VodController.this).sorting_column;
                String contentId = getContentId();
                // The argument order maps onto requestCategoryList as content_type = menu_type,
                // series_keyword = menu_id, category_id = sorting_column and vod_type = content
                // type, so a menu typed F with id m1 searches with m1 as the second search
                // argument.
                loadCategoryProgram(VodController.this, menuType, menuId, sortingColumn, contentId, getProgramListCallback(VodController.this));
            }
        }
    };

    /**
     * Turns a program-list answer into grid pages. It accepts three payloads: SearchProgram from
     * searches, GetCategoryProgram from category requests and ListData from the play-history
     * generator; any other payload, or an empty list, fails.
     */
    private final DataCallback programListCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            // The confirm button's listener does nothing, so the dialog only closes; failures are
            // not shown once the activity is gone.
            View.OnClickListener cancel = new View.OnClickListener() {
                public void onClick(View v) {
                }
            };
            if ((VodController.this.getActivity() != null) && !VodController.this.getActivity().isFinishing()) {
                showDialog(activityOf(VodController.this).getString(R.string.vod_error_title_connection_fail), error.getMessage(), error.getCode(), activityOf(VodController.this).getString(R.string.vod_button_confirm), cancel, "", null, null, false, false);
            }
        }

        public void Success(DataObject response) {
            if (response == null) {
                this.Fail(createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005509"));
            } else {
                if ((VodController.this.getActivity() != null) && !VodController.this.getActivity().isFinishing()) {
                    if (response.getDataClass() == SearchProgram.class) {
                        SearchProgram searchProgram = (SearchProgram) response.getData();
                        // Only the first search result is used, and it must contain at least one
                        // program.
                        if (searchProgram != null && searchProgram.data != null && !searchProgram.data.isEmpty() && searchProgram.data.get(0).programs != null && !searchProgram.data.get(0).programs.isEmpty()) {
                            SearchResult searchResult = searchProgram.data.get(0);
                            ArrayList<Program> categoryPrograms = searchResult.programs;
                            setContentList(VodController.this, new ArrayList(categoryPrograms));
                            // Wide cards unless the result's picture type is "l" in any case; a
                            // null type also gives wide cards.
                            boolean sWide = (searchResult.program_publish_pics_type == null || !searchResult.program_publish_pics_type.equalsIgnoreCase("l"));
                            // Without an account every program is marked not accessible before
                            // display; with one the server's flags are kept. categoryList shares
                            // the same Program objects, so the marks show there too.
                            if (getAccount(VodController.this) == null) {
                                Iterator iterator = categoryPrograms.iterator();
                                while (iterator.hasNext()) {
                                    Program program = (Program) iterator.next();
                                    program.uiAccessable = false;
                                }
                                setContentPageData(VodController.this, sWide, categoryPrograms);
                            } else {
                                setContentPageData(VodController.this, sWide, searchProgram.data.get(0).programs);
                            }
                        } else {
                            this.Fail(createError("可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522"));
                        }
                    } else if (response.getDataClass() == GetCategoryProgram.class) {
                        GetCategoryProgram getCategoryProgram = (GetCategoryProgram) response.getData();
                        Log.e(TAG, "VodController getCategoryProgram json : " + getCategoryProgram.json);
                        Category programs = getCategoryProgram.data;
                        if (programs == null) {
                            this.Fail(createError("可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522"));
                            return;
                        } else if (programs.programs != null && !programs.programs.isEmpty()) {
                            boolean sWide = true;
                            if (getAccount(VodController.this) == null) {
                                Iterator iterator = programs.programs.iterator();
                                while (iterator.hasNext()) {
                                    Program program = (Program) iterator.next();
                                    program.uiAccessable = false;
                                }
                            }
                            // The copy goes to categoryList and the original list to the content
                            // pages, so later filtering of contentList does not change
                            // categoryList.
                            setContentList(VodController.this, new ArrayList(programs.programs));
                            setContentPageData(VodController.this, sWide, programs.programs);
                            return;
                        } else {
                            this.Fail(createError("可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522"));
                        }
                    } else {
                        if (response.getDataClass() == ListData.class) {
                            Log.b(TAG, "VodController refreshBookmarkGridView --> getAllListCallback --> BookmarkDataObject ");
                            ListData data = (ListData) response.getData();
                            if (data != null && data.items != null && !data.items.isEmpty()) {
                                setContentList(VodController.this, new ArrayList(data.items));
                                boolean sWide = true;
                                setContentPageData(VodController.this, sWide, data.items);

                                // For history lists under a menu, the card position is refocused
                                // only while P focus is locked on the grid; the pending bookmark
                                // item is then cleared.
                                if (getMenu(VodController.this) != null && getMenu(VodController.this).menu_id != null) {
                                    if (isCountdownActive() && gridOf(VodController.this).isFocusLocked()) {
                                        gridOf(VodController.this).focusContent(getFocusIndex(VodController.this));
                                    }
                                    storeBookmarkItem(VodController.this, null);
                                }
                            } else {
                                VodController.this.hideLoading();
                                gridOf(VodController.this).hideContentPages();
                                gridOf(VodController.this).showNoHistory();
                            }
                        } else {
                            this.Fail(createError("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519"));
                        }
                    }
                }
            }
        }
    };

    /**
     * Sort item picked by filterPrograms; its data holds the Program field name that the
     * comparator reads.
     */
    private FilterView.FilterItem filterItem = null;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final View.OnFocusChangeListener contentFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                onContentFocused(view, true);
            }
        }
    };

    /**
     * Click on a related program inside the detail page; handleContentClick then loads it without
     * touching the grid position.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            handleContentClick(VodController.this, view, false);
        }
    };

    /**
     * Click on a grid card: progress is shown first because the detail load that follows can take
     * a while.
     */
    private final View.OnClickListener contentClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            VodController.this.showProgress();
            handleContentClick(VodController.this, view, true);
        }
    };

    /**
     * Content id of the last detail load, reused by reloadLastProgram after the program cache is
     * cleared.
     */
    private String lastContentId = "";
    private String focusedContentId = "";
    /**
     * Refreshes an already shown detail page in place for loadProgramInfo, with no view switching;
     * breadcrumb and flag updates happen only while the grid or the detail view is attached.
     */
    private final DataCallback programInfoCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            VodController.this.showErrorDialog(false, activityOf(VodController.this).getString(R.string.vod_error_title_client), error);
        }

        public void Success(DataObject response) {
            if (response != null) {
                GetProgramInformation information = (GetProgramInformation) response.getData();
                if (information.data != null) {
                    VodController.this.dismissDialogs();
                    VodController.this.hideLoading();
                    getAccount(VodController.this);
                    getProgramInfoView(VodController.this).updateProgramInformation(information.data, getSeries(VodController.this));
                    getProgramInfoView(VodController.this).setOnContentClickListener(getInfoContentClickListener(VodController.this));
                    if (!isMenuVisible(VodController.this) && !isContentVisible(VodController.this)) {
                        return;
                    }
                    setRefreshing(VodController.this, false);
                    setDetailShown(VodController.this, false);
                    // The title comes from contentTypeNames keyed by the intent's content type and
                    // may be null when the server list lacks it.
                    String typeStr = (String) contentTypeNames.get(VodController.this.getLastMenuId());
                    getProgramInfoView(VodController.this).setBreadcrumbTitle(typeStr);
                    return;
                }
            }
            this.Fail(createError("可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522"));
        }
    };

    /**
     * Optional listener set through setDataCallback. showProgramInfo passes it each program
     * response, and filterCallback forwards its failures.
     */
    private DataCallback pendingCallback = null;

    /**
     * Answer to loadProgramByContentId: for a series whose tree is not already cached it fetches
     * the tree first, then shows the detail page through showProgramDetail; non-series programs
     * clear currentSeries.
     */
    private final DataCallback filterCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            VodController.this.showConnectionError(error);
            if (getPurchaseCallback(VodController.this) != null) {
                getPurchaseCallback(VodController.this).Fail(error);
            }
        }

        public void Success(DataObject response) {
            if (response != null) {
                GetProgramInformation information = (GetProgramInformation) response.getData();
                if (information != null) {

                    final ProgramInformation programInformation = information.data;
                    if (programInformation != null) {

                        DataCallback seriesCallback = new DataCallback() {
                            @Override
                            public void Fail(ServiceError error) {
                                // A failed series-tree request is reported through
                                // programListCallback, which shows the connection dialog.
                                getErrorCallback(VodController.this).Fail(error);
                            }

                            @Override
                            public void Success(DataObject seriesResponse) {
                                GetSeriesTree getSeriesTree = (GetSeriesTree) seriesResponse.getData();
                                setSeries(VodController.this, getSeriesTree.data);
                                // The series tree can arrive after the screen closed, so the
                                // detail page is only built for a live activity.
                                if (VodController.this.getActivity() != null && !VodController.this.getActivity().isFinishing()) {
                                    showProgramDetail(VodController.this, programInformation, getSeries(VodController.this), response);
                                }
                            }
                        };

                        if (programInformation.is_series) {
                            // The cached tree is reused when its series_id equals the program's,
                            // ignoring case; otherwise a new tree is requested.
                            if (getSeries(VodController.this) == null || !programInformation.series_id.equalsIgnoreCase(getSeries(VodController.this).series_id)) {
                                CccDataHandler.getInstance().getSeriesTree(programInformation.series_id, VodController.this.getAccountId2(), seriesCallback);
                            } else {
                                showProgramDetail(VodController.this, programInformation, getSeries(VodController.this), response);
                            }
                        } else {
                            setSeries(VodController.this, null);
                            showProgramDetail(VodController.this, programInformation, null, response);
                        }
                        return;
                    }
                }
            }

            this.Fail(createError("可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522"));
        }
    };

    /**
     * Fills the detail page's related list, building picture URLs from the "pics" service address;
     * failures are ignored and nothing is drawn.
     */
    private final DataCallback relatedProgramCallback = new DataCallback() {
        public void Fail(ServiceError error) {

        }

        public void Success(DataObject response) {
            if (VodController.this.getActivity().isFinishing()) {
                ;
            } else {
                if (response != null) {
                    GetRelatedProgram getRelatedProgram = (GetRelatedProgram) response.getData();
                    if (getRelatedProgram != null) {
                        String picsUrl = NoAuthUrlDeployer.getInstance().getConfig().getUrlByServiceName("pics");
                        if (getProgramInfoView(VodController.this) != null) {
                            getProgramInfoView(VodController.this).setRelatedPrograms(picsUrl, getRelatedProgram);
                        }
                    }
                }
            }
        }
    };

    private PinKeypadDialog messageDialog = null;

    /**
     * Answer used when a program is about to be played: non-series programs go straight to
     * checkAccess, while series programs need a matching series tree and continue in playEpisode
     * through showSeriesDetail.
     */
    private final DataCallback programDataCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            VodController.this.showErrorDialog(false, activityOf(VodController.this).getString(R.string.vod_error_title_connection_fail), error);
        }

        public void Success(DataObject response) {
            GetProgramInformation information = (GetProgramInformation) response.getData();

            try {
                if (information.data == null) {
                    this.Fail(createError(activityOf(VodController.this).getString(R.string.vod_error_message_get_program_fail), "ERR0x0005519"));
                    return;
                } else if (!information.data.is_series) {
                    checkAccess(information.data);
                } else {
                    Series series = getSeries(VodController.this);
                    // Here the cached tree matches only on an exact, case-sensitive series_id; a
                    // missing tree or id triggers a fetch.
                    if (series == null || series.series_id == null || !series.series_id.equals(information.data.series_id)) {
                        CccDataHandler.getInstance().getSeriesTree(information.data.series_id, VodController.this.getAccountId2(), new DataCallback() {
                            public void Fail(ServiceError error) {
                                ServiceError error2 = new ServiceError(VodController.class, 0, "無法取得影集資訊，可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522");
                                // Nested failures go through showConnectionError, whose confirm
                                // button returns to the program grid.
                                getInstance().showConnectionError(error2);
                            }

                            public void Success(DataObject response) {
                                if (response == null || response.getDataClass() != GetSeriesTree.class) {
                                    ServiceError error = new ServiceError(VodController.class, 0, "無法取得影集資訊，可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522");
                                    getInstance().showConnectionError(error);
                                } else {
                                    GetSeriesTree getSeriesTree = (GetSeriesTree) response.getData();
                                    if (getSeriesTree == null || getSeriesTree.data == null) {
                                        ServiceError error = new ServiceError(VodController.class, 0, "無法取得影集資訊，可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522");
                                        getInstance().showConnectionError(error);
                                    } else {
                                        showSeriesDetail(VodController.this, information.data, getSeriesTree.data);
                                    }
                                }
                            }
                        });
                    } else {
                        showSeriesDetail(VodController.this, information.data, getSeries(VodController.this));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.Fail(createError(activityOf(VodController.this).getString(R.string.vod_error_message_get_program_fail), "ERR0x0005519"));
                return;
            }
        }
    };

    /**
     * Guard against repeated play requests: checkAccessToPlay and the PIN dialog buttons set it
     * and post a reset after 0.8 or 1.5 seconds.
     */
    boolean blockDoubleClick = false;
    /**
     * Each purchase-related dialog has its own field so dismissDialogs can close and null all of
     * them; only one dialog of each kind is tracked at a time.
     */
    private TvodPackageConfirmDialog packageConfirmDialog = null;
    private TvodCreditCardDialog errorDialog = null;
    private PurchaseProgressDialog accountDialog = null;
    private PurchaseConfirmDialog cache = null;
    private final int loginRequestCode = 3;
    /**
     * Counts requestPurchaseInfo attempts; it returns to 0 only after the third retry has been
     * used up.
     */
    private int retryCount = 0;
    /**
     * Safety timer for purchases: sendPurchase posts it 60 s ahead and PurchaseCallback removes it
     * when any answer arrives; if it fires, a connection error replaces the progress dialog.
     */
    private final Runnable networkErrorRunnable = new Runnable() {
        public void run() {
            VodController.this.hideLoading();
            VodController.this.dismissDialogs();
            ServiceError error = VodController.this.createError("網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005502");
            VodController.this.showErrorDialog(false, "連線異常", error);
        }
    };
    /**
     * Program awaiting the parental check; checkParentalControl stores it so both parental
     * callbacks can play it later.
     */
    private ProgramInformation currentProgram = null;

    /**
     * Answer to whether the account has a parental key. Without a key the program plays at once;
     * with one, the program's rating is judged and a denial opens the PIN dialog.
     */
    private final DataCallback parentalKeyCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            VodController.this.showErrorDialog(false, "帳戶資訊異常", error);
        }

        public void Success(DataObject response) {
            String cateId;
            int minimalAge;

            if (response != null) {
                HasKey hasKey = (HasKey) response.getData();
                if (hasKey.result) {
                    // Despite the variable name, the value judged against is the account id.
                    cateId = getAccount(VodController.this).getAccountId();
                    String strRateId = "" + getProgramInformation(VodController.this).rating.id;
                    boolean parentRateValid = false;
                    try {
                        // parentRateValid records whether the rating age could be read; on an
                        // exception the age falls back to 99 and the rating-id check is used
                        // instead.
                        minimalAge = getProgramInformation(VodController.this).rating.age;
                        parentRateValid = true;
                    } catch (Exception e) {
                        minimalAge = 99;
                    }
                    // Collects the program's parental-control ids, which both judge methods take
                    // into account.
                    ArrayList idLists = VodController.this.getParentalControlIds(getProgramInformation(VodController.this));

                    Log.e(TAG, "VodController , judgeAuthority(" + cateId + ", " + strRateId + ", " + idLists + ", " + minimalAge + ")");
                    boolean denied;
                    if (parentRateValid)
                        denied = !ParentalControlHandler.getInstance().judgeAuthorityAge(cateId, minimalAge, idLists);
                    else
                        denied = !ParentalControlHandler.getInstance().judgeAuthority(cateId, strRateId, idLists);

                    if (denied) {
                        onParentalDenied(VodController.this);
                        return;
                    }
                }
                onPendingProgram(VodController.this, getProgramInformation(VodController.this));
            } else {
                this.Fail(createError("無法取得帳戶資訊，若帳戶已登入，請先至StreamBox主選單→按紅色鍵或選擇左方選單最下方之設定→進入設定頁面→會員→登出，登出後請重新登入後再試\n（Parental control has key error）\n如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519"));
            }
        }
    };

    /**
     * Answer to a PIN login: success plays the pending program, a rejected PIN reopens the PIN
     * dialog.
     */
    private final DataCallback parentalLoginCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            VodController.this.showErrorDialog(false, "帳戶資訊異常", error);
        }

        public void Success(DataObject response) {
            if (response != null) {
                boolean result = ((LoginResult) response.getData()).result;

                if (result) {
                    onPendingProgram(VodController.this, getProgramInformation(VodController.this));
                } else {
                    onParentalDenied(VodController.this);
                }
            } else {
                this.Fail(createError("無法取得帳戶資訊，若帳戶已登入，請先至StreamBox主選單→按紅色鍵或選擇左方選單最下方之設定→進入設定頁面→會員→登出，登出後請重新登入後再試\n（Parental control login error）\n如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519"));
            }

        }
    };
    /**
     * Clears the loading flag; showLoginConfirm uses it for the negative button and for
     * cancelling.
     */
    private final View.OnClickListener dialogClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            setLoading(false);
        }
    };
    /**
     * Opens the default login screen; showLoginConfirm uses it for the positive button.
     */
    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            LoginIntents.loginDefault(activityOf(VodController.this));
        }
    };

    /**
     * Key-lock timeout: 25 s with a check every second. A tick cancels the timer once isLocked is
     * false, and finishing after 25 s unlocks keys even when no answer arrived.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(25000L, 1000L) {
        @Override
        public void onTick(long l) {
            if (!shouldContinueCountDown(VodController.this)) {
                this.cancel();
            }
        }

        @Override
        public void onFinish() {
            VodController.this.stopCountDown();
            Log.c(TAG, "VodController lock key time out !!");
        }
    };

    /**
     * True while fetchServerFilterData waits for the server; every exit path of that request sets
     * it back to false.
     */
    public boolean filterLoading = false;
    private FavoriteStore favoriteStore = null;
    private boolean isLoading3 = false;
    private boolean isDetailShown = false;
    private boolean needsRefresh = false;
    /**
     * Set by gotoPlayer before the player starts and cleared when result 512 arrives or a new
     * intent is handled; onHideView skips its teardown while it is set.
     */
    private boolean goPlayer = false;
    private int checkExtraCatalogIndex = -1;
    private DataCallback loginCallback = null;
    public boolean isActive = false;

    /**
     * Private so getInstance is the only way to obtain the controller.
     */
    private VodController() {
        this.breadcrumbStack = new Stack();
        channelKey = ProjectSpecialCaseHandler.getLicenseKey();
    }


    /**
     * These static helpers let anonymous callbacks and nested classes read and write private state
     * by passing the controller explicitly.
     */
    static View.OnFocusChangeListener getFocusListener(VodController controller) {
        return controller.menuFocusListener;
    }

    static View.OnClickListener getClickListener(VodController controller) {
        return controller.clickListener;
    }

    static DataCallback getPendingCallback(VodController controller) {
        return controller.pendingCallback;
    }

    static DataCallback getContentCallback(VodController controller) {
        return controller.programListCallback;
    }

    static DataCallback getProgramCallback(VodController controller) {
        return controller.filterCallback;
    }

    static Runnable getDelayedRunnable(VodController controller) {
        return controller.delayedCategoryRunnable;
    }

    static Runnable getAutoPlayRunnable(VodController controller) {
        return controller.autoPlayRunnable;
    }

    static void setAccount(VodController controller, Account account) {
        controller.account = account;
    }

    static void setBookmarkItem(VodController controller, PlayHistoryHandler.HistoryItem item) {
        controller.bookmarkItem = item;
    }

    /**
     * SVOD purchase: builds dialog texts from resources, overridden by the package category. The
     * configured purchase_mode picks an operator flow that first fetches an operator user id; any
     * lookup failure, any other mode or a missing configuration ends in the plain confirmation.
     */
    private void startPurchase(ProgramInformation information, BsmPkgCategory category) {
        String title = activity.getString(com.js.litv.home.R.string.vod_dialog_confirm_purchase_title);
        String message = activity.getString(com.js.litv.home.R.string.vod_dialog_confirm_purchase_message);
        String negativeLabel = activity.getString(com.js.litv.home.R.string.vod_dialog_confirm_purchase_button_negative);
        String positiveLabel = activity.getString(com.js.litv.home.R.string.vod_dialog_confirm_purchase_button_positive);
        String projectPrefix = DeviceIdentity.getProjectPrefix();
        String deviceId = MacAddressUtils.getDefaultInstance().getMacValue();
        String token;
        String accountId;
        if (account != null) {
            accountId = account.getAccountId();
            token = account.getToken();
        } else {
            accountId = "";
            token = "";
        }
        if (category != null) {
            String categoryTitle = category.title;
            // An empty or null category title keeps the resource title, but the message is always
            // replaced by category.text, even when that is null.
            title = categoryTitle != null && !categoryTitle.equals("") ? categoryTitle : title;
            message = category.text;
        }
        if (ProjectConfigHandler.getInstance().getProjectEntity().configure != null) {
            int purchaseMode = ProjectConfigHandler.getInstance().getProjectEntity().configure.purchase_mode;
            final String dialogTitle = title;
            final String dialogMessage = message;
            // Operator purchase modes first fetch the operator's own user id, then request the cable VOD
            if (purchaseMode == 3) {
                // Mode 3 builds the user id by prefixing the customer id with a fixed literal and
                // passes false as the detail flag; every other fetched-id mode passes true.
                CardInfoHandler.getInstance().getAllIds(getActivity(), new CardInfoHandler.AllIdsListener() {
                    @Override
                    public void onAllIdsReceived(String code, String resultMessage, String detail, String customerId) {
                        if (customerId != null && !customerId.isEmpty()) {
                            String userId = "cnsatv_" + customerId;
                            onRequestCableVod(VodController.this, purchaseMode, userId, accountId, projectPrefix, false, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                        } else {
                            // An empty customer id is routed into onFail, so it ends in the same
                            // plain confirmation as a lookup error.
                            onFail("無法取得custId", "", "", "", "");
                        }
                    }

                    @Override
                    public void onFail(String errorMessage, String code, String detail, String extra, String raw) {
                        handlePurchaseFailure(VodController.this, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                    }
                });
                return;
            }
            if (purchaseMode == 4) {
                // Mode 4 needs no lookup: the MAC value of the project's named instance is used as
                // the user id.
                requestCableVod(purchaseMode, MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue(), accountId, projectPrefix, false, information, title, message, negativeLabel, positiveLabel);
                return;
            }
            if (purchaseMode == 5) {
                // Mode 5 stores the fetched subscriber details in NcdCablePurchaseHandler before
                // requesting the buy-or-not message, so that handler can restart the purchase from
                // the action dialog later.
                CableCardInfoHandler fetcher = CableCardInfoHandler.getInstance();
                Context applicationContext = getActivity().getApplicationContext();
                CableCardInfoHandler.CardInfoCallback callback = new CableCardInfoHandler.CardInfoCallback() {
                    @Override
                    public void onSuccess(String accountNo, String resultMessage, String detail, String subscriberId, String extra) {
                        if (subscriberId != null && !subscriberId.isEmpty()) {
                            String userId = "" + subscriberId;
                            NcdCablePurchaseHandler.getInstance().setUserInfo(projectPrefix, deviceId, accountNo, subscriberId, extra, detail);
                            onRequestCableVod(VodController.this, purchaseMode, userId, accountId, projectPrefix, true, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                        } else {
                            onFail("無法取得 subsId", "", "", "", "");
                        }
                    }

                    @Override
                    public void onFail(String errorMessage, String code, String detail, String extra, String raw) {
                        handlePurchaseFailure(VodController.this, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                    }
                };
                fetcher.getAllIds(applicationContext, callback);
                return;
            }
            if (purchaseMode == 6) {
                // Mode 6 reads the user id and phone synchronously right after init and stores
                // them before the request.
                BandottHandler.getInstance().init(activity);
                BandottUserInfo bandottUserInfo = BandottHandler.getInstance().getBandottUserInfo();
                String userId = bandottUserInfo.getUserId();
                String phone = bandottUserInfo.getPhone();
                TbcBandottCablePurchaseHandler.getInstance().setUserInfo(projectPrefix, deviceId, userId, phone);
                requestCableVod(purchaseMode, userId, accountId, projectPrefix, true, information, title, message, negativeLabel, positiveLabel);
                return;
            }
            if (purchaseMode == 9) {
                // Mode 9 looks the subscription up by the device MAC and stores it in
                // TbcDmgCablePurchaseHandler.
                TbcDmgInfoHandler.getInstance().fetchSubscriptionInfo(deviceId, new TbcDmgInfoHandler.TbcDmgInfoResultListener() {
                    @Override
                    public void onSuccess(String code, String resultMessage, String detail, String subscriptionId) {
                        if (subscriptionId != null && !subscriptionId.isEmpty()) {
                            String userId = "" + subscriptionId;
                            TbcDmgCablePurchaseHandler.getInstance().setUserInfo(projectPrefix, deviceId, subscriptionId);
                            onRequestCableVod(VodController.this, purchaseMode, userId, accountId, projectPrefix, true, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                        } else {
                            onFail("無法取得 subsId", "", "", "", "");
                        }
                    }

                    @Override
                    public void onFail(String errorMessage, String code, String detail, String extra, String raw) {
                        handlePurchaseFailure(VodController.this, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                    }
                });
                return;
            }
            if (purchaseMode == 7) {
                // Mode 7 stores the member id together with the six extra values returned by the
                // lookup.
                TipAccountStatusHandler.getInstance().fetchAllIds(deviceId, new TipAccountStatusHandler.AllDataCallback() {
                    @Override
                    public void onAllDataReceived(String memberId, String info1, String info2, String info3, String info4, String info5, String info6) {
                        if (memberId != null && !memberId.isEmpty()) {
                            String userId = "" + memberId;
                            TipCablePurchaseHandler.getInstance().setUserInfo(projectPrefix, deviceId, memberId, info1, info2, info3, info4, info5, info6);
                            onRequestCableVod(VodController.this, purchaseMode, userId, accountId, projectPrefix, true, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                        } else {
                            onAllDataError("無法取得 userId", "", "", "", "", "", "", "");
                        }
                    }

                    @Override
                    public void onAllDataError(String errorMessage, String info1, String info2, String info3, String info4, String info5, String info6,
                            String info7) {
                        handlePurchaseFailure(VodController.this, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                    }
                });
                return;
            }
            // Modes 10 and 11 store the app's account id, token and device identity in
            // CablePurchaseHandler, while the fetched operator id becomes the request's user id.
            if (purchaseMode == 10 || purchaseMode == 11) {
                CableSubscriptionHandler fetcher = CableSubscriptionHandler.getInstance();
                fetcher.fetchSubscription(deviceId, new CableSubscriptionHandler.CableSubscriptionCallback() {
                    @Override
                    public void onSuccess(String code, String resultMessage, String detail, String operatorUserId) {
                        if (operatorUserId != null && !operatorUserId.isEmpty()) {
                            String userId = "" + operatorUserId;
                            CablePurchaseHandler.getInstance().setUserInfo(projectPrefix, deviceId, accountId, token, DeviceIdentity.getDeviceFingerprint(), DeviceIdentity.getProjectCode());
                            onRequestCableVod(VodController.this, purchaseMode, userId, accountId, projectPrefix, true, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                        } else {
                            onFail("無法取得 userId", "", "", "", "");
                        }
                    }

                    @Override
                    public void onFail(String errorMessage, String code, String detail, String extra, String raw) {
                        handlePurchaseFailure(VodController.this, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                    }
                });
                return;
            }
        }
        // Reached with no configure block or with any mode not listed above.
        confirmPurchase(information, title, message, negativeLabel, positiveLabel);
    }

    /**
     * Finds which episode of a series to play: asks for series information and plays its
     * content_id, or, when no usable content id or episode comes back, falls back to the first
     * playable episode of the cached series tree.
     */
    private void requestSeriesPlayback(ProgramInformation programInformation) {
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void Fail(ServiceError serviceError) {
                VodController controller = VodController.this;
                String errorMessage = controller.getSeriesContentIdWhenNoBookmark(programInformation, getSeries(controller));
                if (errorMessage == null) {
                    ServiceError error = new ServiceError(VodController.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519");
                    VodController.getInstance().showConnectionError(error);
                    return;
                }
                CccDataHandler.getInstance().getProgramInformation(errorMessage, VodController.this.getAccountId2(), programDataCallback);
            }

            @Override
            public void Success(DataObject dataObject) {
                try {
                    GetSeriesInformation getSeriesInformation = (GetSeriesInformation) dataObject.getData();
                    SeriesInformation seriesInformation = getSeriesInformation.data;
                    String contentId = seriesInformation.content_id;
                    if (contentId == null || contentId.equals("") || contentId.equalsIgnoreCase("null")) {
                        // Fail ignores its argument, so null is passed to reuse the fallback path.
                        Fail(null);
                        return;
                    }
                    String episode = seriesInformation.episode;
                    // Episode "0" is treated like a missing episode and sends the request to the
                    // fallback.
                    if (episode == null || episode.equals("") || episode.equalsIgnoreCase("null") || episode.equalsIgnoreCase("0")) {
                        Fail(null);
                        return;
                    } else {
                        CccDataHandler.getInstance().getProgramInformation(contentId, VodController.this.getAccountId2(), programDataCallback);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Fail(null);
                }
            }
        };
        CccDataHandler.getInstance().getSeriesInformation(programInformation.content_id, dataCallback);
    }

    /**
     * Episode "0" means the episode to play is resolved from play history; any other value goes
     * straight to accessChecked. currentSeries is set first because the callback reads it through
     * getSeries. programInformation.episode must not be null.
     */
    private void playEpisode(ProgramInformation programInformation, Series series) {
        currentSeries = series;
        if (programInformation.episode.equals("0")) {
            DataCallback dataCallback = new DataCallback() {
                @Override
                public void Fail(ServiceError error) {
                    showErrorDialog(VodController.this, programInformation);
                }

                @Override
                public void Success(DataObject dataObject) {
                    if (dataObject == null || dataObject.getDataClass() != PlayHistoryHandler.ResultData.class) {
                        showErrorDialog(VodController.this, programInformation);
                        return;
                    }

                    PlayHistoryHandler.ResultData resultData = (PlayHistoryHandler.ResultData) dataObject.getData();

                    if (resultData != null && resultData.data != null) {

                        PlayHistoryHandler.HistoryItem item = (PlayHistoryHandler.HistoryItem) resultData.data;
                        String season = item.getSeason();
                        if (season != null && !season.equalsIgnoreCase("")) {
                            ArrayList<Season> seasons = getSeries(VodController.this).seasons;
                            // findSeason falls back to the first season, so a null result only
                            // happens when the series has no seasons.
                            Season seasonObj = VodController.this.findSeason(season, seasons);
                            if (seasonObj == null) {
                                showErrorDialog(VodController.this, programInformation);
                                return;
                            }

                            String videoType = item.getVideoType();
                            String groupId = item.getGroupId();
                            String episode = item.getEpisode();
                            // findEpisode also falls back to the first entry, so this lookup fails
                            // only for an empty episode list.
                            Episode episodeObj = VodController.this.findEpisode(videoType, groupId, episode, seasonObj.episodes);

                            if (episodeObj == null) {
                                showErrorDialog(VodController.this, programInformation);
                                return;
                            }

                            CccDataHandler.getInstance().getProgramInformation(episodeObj.content_id, VodController.this.getAccountId2(), programDataCallback);

                        } else {
                            showErrorDialog(VodController.this, programInformation);
                        }
                    } else {
                        showErrorDialog(VodController.this, programInformation);
                    }
                }
            };
            PlayHistoryHandler.getInstance().getItem(programInformation.series_id, dataCallback);
        } else {
            checkAccess(programInformation);
        }
    }

    /**
     * Parses filter JSON; any exception gives null, which the callers report as a parse failure.
     */
    private GetFilterData parseFilterData(String json) {
        GetFilterData data = new GetFilterData();
        try {
            data.parseJson(json);
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Chooses the request by menu type: G and F search with the keyword as the second argument, C
     * searches with it as the first, and every other type requests category programs in descending
     * order. P menus never reach here, because delayedCategoryRunnable routes them to play history
     * first.
     */
    private void requestCategoryList(String content_type, String series_keyword, String category_id, String vod_type, DataCallback dataCallback) {
        if (content_type.equalsIgnoreCase("G") || content_type.equalsIgnoreCase("F")) {
            CccDataHandler.getInstance().searchProgramWithCache("", series_keyword, "", "", "", "", "", getAccountId2(), vod_type, category_id, "", true, dataCallback);
        } else if (content_type.equalsIgnoreCase("C")) {
            CccDataHandler.getInstance().searchProgramWithCache(series_keyword, "", "", "", "", "", "", getAccountId2(), vod_type, category_id, "", true, dataCallback);
        } else {
            CccDataHandler.getInstance().getCategoryProgram(series_keyword, "", "desc", vod_type, "", dataCallback);
        }
    }

    /**
     * Remembers the raw list in categories for the breadcrumb stack before mapping it; a null list
     * returns null and leaves categories unchanged.
     */
    private ArrayList convertCategories(ArrayList list) {
        if (list != null) {
            categories = list;
            return VodMapper.mapItems(list);
        }

        return null;
    }

    /**
     * Callers pass their wide-card flag as isCategory, so the same boolean that picks card shape
     * also goes to the mapper; poster URLs are built on the "pics" service address.
     */
    private ArrayList buildItemList(boolean isCategory, ArrayList list) {
        String basePosterUrl = NoAuthUrlDeployer.getInstance().getConfig().getUrlByServiceName("pics");
        return VodMapper.mapPrograms(isCategory, basePosterUrl, list);
    }

    private void startPlayback(String title, String content_id, String urlType, String cache_level, String epg_id) {
        setLoading(true);
        PurchaseIntents.startPurchase(activity, content_id, urlType, cache_level, epg_id, title, true);
    }

    /**
     * A non-empty extraContent enters bookmark mode and loads extraContentId. It resets both indices
     * to -1 and keeps extraContentId for the URI query before clearing it. An empty extraContent
     * rebuilds the rootLayout with the program grid. In both cases an index of -1 focuses
     * defaultFocusMenuIndex.
     */
    private void handleExtraContent(int indexResult, String extraContent) {
        android.util.Log.i("VodController",
                "VodController alexx searchExtraContentId searchCategoryIndexResult :" + indexResult + ", extra_content :" + extraContent);
        if (!extraContent.equals("")) {
            isBookmarkMode = true;
            // The extraContent argument only decides the branch; the program is loaded from the
            // field, which carries the same id at this point.
            loadProgramByContentId(extraContentId);
            cacheContentIndex = -1;
            categoryIndex = -1;
            if (indexResult != -1) {
                gridView.focusCategory(indexResult);
            } else {
                gridView.focusCategory(defaultFocusMenuIndex);
            }
            // Saved before the field is cleared so the way back to the grid can focus this
            // program's card.
            cacheContentIdForUriQuery = extraContentId;
            extraContentId = "";
        } else {
            // clearViews detaches the grid from any previous parent so addView does not throw.
            clearViews();
            rootLayout.addView(gridView);
            gridView.setBreadcrumbTitle("" + getBreadcrumbTitle());
            extraContentId = "";
            if (indexResult != -1) {
                gridView.focusCategory(indexResult);
            } else {
                gridView.focusCategory(defaultFocusMenuIndex);
            }
            dismissDialogs();
        }
    }

    /**
     * Switches the screen to the detail page. It needs currentMenu to be set, because its name
     * becomes the page title; the page is skipped when the activity is gone.
     */
    private void showProgramInfo(ProgramInformation entity, Series series, DataObject dataObject) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        rootLayout.removeAllViews();
        // Emptying rootLayout and then detaching programInfoView from any other parent are both
        // needed before addView, since a view with a parent cannot be added again.
        clearContainer(programInfoView);
        rootLayout.addView(programInfoView);
        programInfoView.resetAllView();
        programInfoView.requestFocus();
        String title = currentMenu.menu_name;

        Log.e("VodController","VodController alexTrace : 3. mProgramInformationView.setProgramInformation  : "+ entity.title+ ", "+ entity.content_id+", "+entity.video_type);

        if (isBookmarkMode || isEnabled) {
            if (isBookmarkMode) {
                isBookmarkMode = false;
            }
            if (isEnabled) {
                isEnabled = false;
            }
        }

        programInfoView.setProgramInformation(title, entity, series);
        programInfoView.setOnContentClickListener(clickListener);

        dismissDialogs();
        // pendingCallback sees every program response that reaches the detail page.
        if (pendingCallback != null) {
            pendingCallback.Success(dataObject);
        }
        // Under a P menu the history grid behind the detail page is refreshed so it reflects the
        // play that may follow.
        if (isCountdownActive()) {
            handler.removeCallbacks(autoPlayRunnable);
            handler.post(autoPlayRunnable);
        }
        // An auto-play intent starts playback directly, as if requested from the detail page.
        if (autoPlay) {
            VodController.getInstance().checkAccessToPlay(entity, true);
        }
    }

    // Maps known server error codes to localized messages
    private ServiceError handleServerError(ServiceError error) {
        // Only a non-null code with a live activity is remapped; otherwise the error is returned
        // unchanged. Every remapped error carries VodActivity and type 1, and unknown codes keep
        // the code but get a generic message.
        String serverError = error.getCode();
        if (serverError != null && activity != null) {
            Log.c("VodController", "VodController handleServerErrorCode : " + serverError);
            if (serverError.equalsIgnoreCase("42000087")) {
                error = new ServiceError(VodActivity.class, 1, activity.getString(com.js.litv.home.R.string.vod_server_error_out_side_region_error_42000087), serverError);
            } else if (serverError.equalsIgnoreCase("42000054")) {
                error = new ServiceError(VodActivity.class, 1, activity.getString(com.js.litv.home.R.string.vod_server_error_car_back_end_error_42000054), serverError);
            } else if (serverError.equalsIgnoreCase("42000026") ||
                    serverError.equalsIgnoreCase("42000076") ||
                    serverError.equalsIgnoreCase("42000060")) {
                error = new ServiceError(VodActivity.class, 1, activity.getString(com.js.litv.home.R.string.vod_server_error_auth_error_42000026), serverError);
            } else if (serverError.equalsIgnoreCase("42000040")) {
                error = new ServiceError(VodActivity.class, 1, activity.getString(com.js.litv.home.R.string.vod_server_error_too_many_streaming_error_42000040), serverError);
            } else if (serverError.contains("ERR0x00040")) {
                error = new ServiceError(VodActivity.class, 1, error.getMessage(), error.getCode());
            } else {
                error = new ServiceError(VodActivity.class, 1, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", serverError);
            }

        }

        return error;
    }

    /**
     * Reports an event with the device MAC, brand and model, the content id and the URL; the
     * content id is empty when there is no program, and any exception is swallowed.
     */
    private void sendTrackingLog(String event_type, String url, ProgramInformation entity) {
        try {
            String content_id = "";
            if (entity != null) {
                content_id = entity.content_id;
            }
            LogReporter.getInstance().sendChannelLogDefault(
                    DeviceIdentity.getProjectPrefix(),
                    "",
                    "",
                    MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue(),
                    Build.BRAND + "," + Build.MODEL,
                    event_type, "", "", "", ""
                            + content_id, url, this.getClass().getName(), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs a "MKT_event" analytics event whose event_type is always "playcard_click"; the click
     * event name goes into creative_name.
     */
    private void sendMarketingEvent(String title, String content_id, String content_type, String item_name, String creative_name) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content_id", content_id);
        bundle.putString("content_type", content_type);
        bundle.putString("item_name", item_name);
        bundle.putString("creative_name", creative_name);
        bundle.putString("event_type", "playcard_click");
        LogReporter.getInstance().logFirebaseEvent(getActivity(), "MKT_event", bundle);
    }

    /**
     * Finds the category whose first purchase code equals portalCode. An empty code uses
     * defaultFocusMenuIndex, which must be inside the list; entries that fail to read are skipped,
     * and -1 means no match.
     */
    private int findCategoryIndex(String portalCode, ArrayList list) {
        int result;
        if (portalCode.equals("")) {
            result = defaultFocusMenuIndex;
            categoryIndex = result;
            currentMenu = VodMapper.toMenu(list.get(result));
        } else {
            if (list == null || list.isEmpty()) {
                return -1;
            }
            result = -1;
            for (int j = 0; j < list.size(); j++) {
                Category category;
                try {
                    category = (Category) list.get(j);
                    String target = category.purchase.code.get(0);
                    if (!target.equals("" + portalCode)) {
                        continue;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continue;
                }
                // A match whose menu cannot be built keeps its index and the scan goes on, so a
                // later match that converts cleanly is returned instead.
                try {
                    categoryIndex = j;
                    currentMenu = VodMapper.toMenu(category);
                    return j;
                } catch (Exception ex) {
                    // remember the matched index even if the menu could not be built
                    result = j;
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the first menu whose id equals menuId or whose type matches menuType ignoring case,
     * so for menus [X:a, P:b, P:c] with menuId "c" and menuType "P" the answer is 1. Both empty
     * gives defaultFocusMenuIndex.
     */
    private int findMenuIndex(String menuId, String menuType, ArrayList menuList) {
        int result = -1;
        if (menuId.equals("")) {
            if (menuType.equalsIgnoreCase("")) {
                result = defaultFocusMenuIndex;
                categoryIndex = result;
                currentMenu = VodMapper.toMenu(menuList.get(result));
                return result;
            }
        }

        if (menuList == null || menuList.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < menuList.size(); i++) {
            try {
                Menu menu = (Menu) menuList.get(i);
                String category_menu_id = menu.menu_id;
                String category_menu_type = menu.menu_type;

                Log.e("VodController", i + ", category.menu_id: " + menu.menu_id + " !!! extra_catalog_id = " + menuId);
                Log.e("VodController", i + ", category.menu_type: " + menu.menu_type + " !!! extra_menu_type = " + menuType);

                // With an empty menuId, a menu whose id is also empty matches here before the type
                // test.
                if(category_menu_id.equals("" + menuId)){
                    result = i;
                    categoryIndex = result;
                    currentMenu = VodMapper.toMenu(menu);
                    break;
                }else if(category_menu_type.equalsIgnoreCase(menuType)){
                    result = i;
                    categoryIndex = result;
                    currentMenu = VodMapper.toMenu(menu);
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.e("VodController", "searchCategoryIndexResult: " + result + " , focusedMenuCache: " + currentMenu);
        return result;
    }


    /**
     * The plain "LTRTK" test already covers the three numbered codes, so any project code
     * containing it counts, but only together with KEYCODE_MENU.
     */
    private boolean isLtrtkDevice(int keyCode) {
        String code = DeviceIdentity.getProjectCode();
        return (code.contains("LTRTK02")
                || code.contains("LTRTK05")
                || code.contains("LTRTK06")
                || code.contains("LTRTK"))
                && keyCode == KeyEvent.KEYCODE_MENU;
    }

    private boolean tryAutoLogin() {
        Account account = getAccount();
        // Without an account the favorite store is reset and reported as not ready; with one it is
        // set up from the account id, the MAC as client id and the token.
        if (account == null) {
            getFavoriteStore().reset();
            return false;
        }
        getFavoriteStore().init(activity, null, account.getAccountId(), MacAddressUtils.getDefaultInstance().getMacValue(), account.getToken());
        return getFavoriteStore().isReady();
    }

    private void updateContentList(boolean refresh, ArrayList list) {
        // The raw list is stored before items are built from it; filtering shows its results
        // through showMenuList, which leaves it as the category's original list.
        contentList = list;
        showMenuList(refresh, list);
    }

    private void showMenuList(boolean refresh, ArrayList list) {
        // Loading is hidden before the page data is set, and focus is refreshed only after the
        // new items are in place.
        ArrayList items = buildItemList(refresh, list);
        hideLoading();
        gridView.setContentPageData(refresh, items);
        refreshContentFocus();
    }

    /**
     * One dialog field serves every message dialog, so others are dismissed first. The second
     * button opens the favourite-list deep link in a new task and gets the initial focus.
     */
    private void showFavoriteLimitDialog() {
        dismissDialogs();
        dialog = new MessageDialog(getActivity(), null);
        dialog.setTitle("\u5df2\u9054\u6536\u85cf\u6578\u91cf\u4e0a\u9650");
        dialog.setContentText("\u4f60\u53ef\u4ee5\u5728\u300c\u6211\u7684\u6536\u85cf\u300d\u6e05\u55ae\u4e2d\u7de8\u8f2f\u6e05\u55ae");
        dialog.setCancelable(true);
        dialog.setFirstButton("\u53d6\u6d88", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialogs();
            }
        });
        dialog.setSecondButton("\u7de8\u8f2f\u6211\u7684\u6536\u85cf", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialogs();
                Intent intent = new Intent();
                intent.setData(Uri.parse("vodapp://tv.example/app/tv?view=favorite"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });
        dialog.show();
        dialog.requestButtonFocus(1);
    }

    /**
     * True when at least one selected item is a real filter; a list holding only a sort item keeps
     * every program.
     */
    private boolean hasFilterItems(ArrayList filterItems) {
        for (FilterView.FilterItem filterItem : (ArrayList<FilterView.FilterItem>) filterItems) {
            if (filterItem.title.equalsIgnoreCase("filter")) {
                return true;
            }
        }
        return false;
    }

    // One entry per filter item: whether the program passes it (sort items always pass).
    private Boolean[] getFilterMatches(Program program, ArrayList filterItems) {
        // Entries for items that are neither "filter" nor "sort" stay null.
        Boolean[] matches = new Boolean[filterItems.size()];
        int size = filterItems.size();
        for (int index = 0; index < size; index++) {
            FilterView.FilterItem filterItem = (FilterView.FilterItem) filterItems.get(index);
            String filterTitle = filterItem.title;
            if (filterTitle.equalsIgnoreCase("filter")) {
                FilterExtention filterExtention = (FilterExtention) filterItem.data;
                // The item's subtitle names the Program field to test, read by reflection; a
                // missing or non-String field fails the item.
                String programField = getProgramFieldValue(program, filterItem.subtitle);
                String filterCriteria = filterExtention.value;
                if (programField == null) {
                    matches[index] = Boolean.FALSE;
                    continue;
                }
                // The criterion is a Java regular expression matched against the whole field, so a
                // value of 2019|2020 matches "2020" but not "2020s".
                matches[index] = programField.matches(filterCriteria);
            }
            if (filterTitle.equalsIgnoreCase("sort")) {
                matches[index] = Boolean.TRUE;
            }
        }
        return matches;
    }

    private void showPurchaseDialogForPackage(DataClass.PackageInfo packageInfo, ProgramInformation programInfo) {
        showPurchaseDialog(null, packageInfo, programInfo);
    }

    /**
     * Opens the credit-card dialog for a package: confirming builds the purchase JSON from the
     * entered card, package, program, account and MAC and sends it; passing previous card data
     * pre-fills the form for a retry.
     */
    private void showPurchaseDialog(DataClass.CreditCardInformation cardInfo, DataClass.PackageInfo packageInfo, ProgramInformation programInfo) {
        hideLoading();
        dismissDialogs();
        errorDialog = new TvodCreditCardDialog(activity);
        errorDialog.setConsumptionAmount(packageInfo.getPriceDescription());
        errorDialog.setConfirmListener(new View.OnClickListener() {
            public void onClick(View view) {
                DataClass.CreditCardInformation cardInformation = VodController.getErrorDialog(VodController.this).getCreditCardInfo();
                String macAddress = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
                JSONObject purchaseJson = VodController.getErrorDialog(VodController.this).buildPurchaseJson(packageInfo.getPackageId(), programInfo.content_id, VodController.this.getAccountId2(), macAddress, cardInformation);
                VodController.sendPurchaseRequest(VodController.this, purchaseJson, cardInformation, packageInfo, programInfo);
            }
        });
        if (cardInfo != null) {
            errorDialog.populateFromCardInfo(cardInfo);
        }
        errorDialog.setCancelable(true);
        errorDialog.show();
    }

    /**
     * Parameter names do not match what is passed: from startPurchase, purchaseData is the
     * operator user id, contentId the account id, contentType the project prefix, and the last
     * four carry the dialog title, message and button labels into CableVodCallback.
     */
    private void requestCableVod(int purchaseType, String purchaseData, String contentId, String contentType, boolean detailShown, ProgramInformation info, String packageId,
                                 String priceText, String programName, String priceType) {
        AccountServiceDataParser.getInstance().requestBuyOrNotMessage(purchaseData, contentId, contentType, "cable_vod", detailShown, new CableVodCallback(this, purchaseType, info, packageId, priceText, programName, priceType));
    }

    /**
     * Checks the server and then continues to the no-auth configuration on success and failure
     * alike; the failure is only logged.
     */
    private void checkServerStatus() {
        Log.debug("VodController", "VodController checkInitHandler");
        startCountDown();
        showProgress();
        InitHandler.getInstance().checkServer(getActivity(), new InitHandler.AuthCallback() {
            public void onAuthSuccess() {
                Log.debug("VodController", "VodController checkServer success ");
                hideLoading();
                onServerChecked(VodController.this);
            }

            public void onAuthFailure(String result, String message) {
                Log.warn("VodController", "VodController checkServer fail ");
                Log.warn("VodController", "VodController errorCode: " + result + ", errorMessage: " + message);
                hideLoading();
                onServerChecked(VodController.this);
            }
        });
    }

    /**
     * Runs in two passes: without a configuration it deploys the API URLs and, on success, calls
     * itself again through onServerChecked, this time finding the configuration and moving on to
     * onLoginResult.
     */
    private void initNoAuthConfig() {
        String macAddress = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
        NoAuthUrlDeployer.getInstance().init(macAddress, DeviceIdentity.getProjectCode());
        if (NoAuthUrlDeployer.getInstance().getConfig() == null) {
            NoAuthUrlDeployer.getInstance().deployApiUrl(new DataCallback() {
                @Override
                public void Fail(ServiceError error) {
                    Log.debug("VodController", "VodController Vod, DanaTrace onNoAuthDeployerApiError = " + error);
                    VodController controller = VodController.this;
                    controller.showErrorDialog(true, "\u4f3a\u670d\u5668\u7570\u5e38",
                            controller.createError("\u52d5\u614b\u8a2d\u5b9a\u64f7\u53d6\u5931\u6557\uff0c\u8acb\u6aa2\u67e5\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66 \u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0123",
                                    "ERR0x0000811"));
                }

                @Override
                public void Success(DataObject data) {
                    onServerChecked(VodController.this);
                }
            });
        } else {
            onLoginResult();
        }
    }

    /**
     * Applies the account stored in preferences. With one it is shared with ServiceHandler,
     * parental control and play history, the views are refreshed and callback gets a DoLogin;
     * without one the account is cleared, parental control off, caches emptied and callback fails.
     */
    private void onLoginResult() {
        try {
            Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity);
            if (account != null) {
                setLoading(false);
                this.account = account;
                ServiceHandler.getInstance().setAccount(this.account);
                String macAddress = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
                GetConfigNoAuth noAuthConfig = NoAuthUrlDeployer.getInstance().getConfig();
                ParentalControlHandler.getInstance().init(activity, noAuthConfig.getUrlsByServiceName("ClientVarService"), this.account.getAccountId(), macAddress, this.account.getToken());
                Log.error("VodController", "VodController checkBookmark Reset" + this.account.getAccountId());
                PlayHistoryHandler.getInstance().initAccount(noAuthConfig.getUrlsByServiceName("ClientVarService"), this.account.getAccountId(), noAuthConfig.deviceId, this.account.getToken());

                Log.debug("VodController", "VodController REQUEST_CODE_LOGIN --> RESULT_OK ==> account : " + this.account);
                this.account.toString();
                gridView.refreshLoginState();
                programInfoView.reloadView();

                if (callback != null) {
                    DoLogin doLogin = new DoLogin(this.account.getMobileNumber());
                    doLogin.account = this.account;
                    callback.Success(doLogin);
                }
                return;
            }
            this.account = null;
            ServiceHandler.getInstance().setAccount(this.account);
            ParentalControlHandler.getInstance().turnOff();
            CccDataHandler.getInstance().clearAllCaches();
            gridView.clearFocusState();
            if (callback != null) {
                ServiceError unknownError = createError("\u672a\u77e5\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u7a0b\u5f0f\u7522\u751f\u7570\u5e38\uff0c\u6216\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0123", "ERR0x0005519");
                callback.Fail(unknownError);
            }
            setLoading(false);
        } catch (Exception ex) {
            setLoading(false);
            ex.printStackTrace();
            if (callback != null) {
                ServiceError unknownError = createError("\u672a\u77e5\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u7a0b\u5f0f\u7522\u751f\u7570\u5e38\uff0c\u6216\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0123", "ERR0x0005519");
                callback.Fail(unknownError);
            }
        }
    }

    /**
     * The dialog's title is replaced by the info title only when that is non-empty; without info a
     * fixed message is used. It cannot be cancelled and has only a confirm button.
     */
    private void showNotAvailableDialog(NotAvailableInfo information) {
        String title = "\u8cfc\u8cb7\u5931\u6557";
        String message;
        if (information != null) {
            if (information.title != null && !information.title.equals("")) {
                title = information.title;
            }
            message = information.text;
        } else {
            message = "\u6b64\u5e73\u81fa\u76ee\u524d\u7121\u6cd5\u8cfc\u8cb7\u6b64\u670d\u52d9";
        }
        showDialog(title, message, "", "\u78ba\u8a8d\u96e2\u958b", null, "", null, null, true, false);
    }

    /**
     * Parental control applies only with an account that has it enabled; then the program waits in
     * currentProgram while the key check runs. Otherwise the player opens directly.
     */
    private void checkParentalControl(ProgramInformation information) {
        if (account != null && ParentalControlHandler.getInstance().isParentalControlEnabled(account.getAccountId())) {
            currentProgram = information;
            showProgress();
            ParentalControlHandler.getInstance().hasKey(account.getAccountId(), parentalKeyCallback);
        } else {
            gotoPlayer(information);
        }
    }

    /**
     * PIN entry for parental control. Cancel blocks replays for 0.8 s and confirm for 1.5 s;
     * anything but a six-character PIN shows a toast and reopens the dialog, and a valid one
     * starts the parental login.
     */
    private void showParentalPinDialog() {
        hideLoading();
        dismissDialogs();
        messageDialog = new PinKeypadDialog(activity);
        messageDialog.setTitle(activity.getString(R.string.vod_dialog_confirm_input_parental_control));
        PinKeypadDialog.KeypadConfirmListener cancelListener = new PinKeypadDialog.KeypadConfirmListener() {
            public void onConfirm(View view, String code) {
                blockDoubleClick = true;
                getHandler(VodController.this).postDelayed(new Runnable() {
                    public void run() {
                        blockDoubleClick = false;
                    }
                }, 800L);
                dismissDialogs();
            }
        };
        PinKeypadDialog.KeypadConfirmListener confirmListener = new PinKeypadDialog.KeypadConfirmListener() {
            public void onConfirm(View view, String pin) {
                blockDoubleClick = true;
                getHandler(VodController.this).postDelayed(new Runnable() {
                    public void run() {
                        blockDoubleClick = false;
                    }
                }, 1500L);
                if (pin == null || pin.equals("") || pin.length() != 6) {
                    dismissDialogs();
                    onInvalidPin(VodController.this);
                } else {
                    dismissDialogs();
                    showProgress();
                    onParentalLogin(VodController.this, pin);
                }
            }
        };
        messageDialog.setLeftButton(activity.getString(R.string.vod_button_cancel), cancelListener);
        messageDialog.setRightButton(activity.getString(R.string.vod_button_confirm), confirmListener);
        messageDialog.show();
    }

    /**
     * Needs a logged-in account; the result goes to parentalLoginCallback.
     */
    private void loginParentalControl(String pin) {
        ParentalControlHandler.getInstance().login(pin, account.getAccountId(), parentalLoginCallback);
    }

    private void showProgramDetail(ProgramInformation information, Series series, DataObject dataObject) {
        showProgramInfo(information, series, dataObject);
    }

    /**
     * Reads a whole asset as UTF-8, sizing the buffer by available(); no activity or an IO error
     * returns an empty string.
     */
    private String readAssetText(String fileName) {
        if (activity == null) {
            return "";
        }
        try {
            InputStream inputStream = activity.getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses the filter bundled as an asset; a parse failure is reported with the same code as a bad
     * cached filter.
     */
    private void loadDefaultFilter(DataCallback callback) {
        String sampleData = readAssetText("default_litv_filter.json");
        GetFilterData result = parseFilterData(sampleData);
        if (result == null) {
            callback.Fail(createError(ErrorMessages.parseErrorAlt, "ERR0x0000714"));
        } else {
            callback.Success(result);
        }
    }

    static void setBookmarkContentId(VodController controller, String title) {
        controller.bookmarkContentId = title;
    }

    static void setBundleId(VodController controller, String contentId) {
        controller.contentId = contentId;
    }

    static void setSeries(VodController controller, Series series) {
        controller.currentSeries = series;
    }

    static void setCategoryList(VodController controller, ArrayList list) {
        controller.categoryList = list;
    }

    static void setLoading3(VodController controller, boolean flag) {
        controller.isLoading3 = flag;
    }

    static void setRenderMenuImmediately(VodController controller, boolean flag) {
        controller.renderMenuImmediately = flag;
    }

    static void setPackageConfirmDialog(VodController controller, TvodPackageConfirmDialog packageDialog) {
        controller.packageConfirmDialog = packageDialog;
    }

    static void openActionDialog(VodController controller, int vasType, boolean isFree, String packageId, String title, String message, String secondButtonName, String firstButtonName) {
        controller.showActionDialog(vasType, isFree, packageId, title, message, secondButtonName, firstButtonName);
    }

    static void openDefaultDialog(VodController controller, ProgramInformation information, String title, String message, String negativeLabel, String positiveLabel) {
        controller.showDefaultDialog(information, title, message, negativeLabel, positiveLabel);
    }

    static ArrayList convertCategoriesOf(VodController controller, ArrayList list) {
        return controller.convertCategories(list);
    }

    static void onPurchaseResult(VodController controller, JSONObject resultJson, JSONObject purchaseJson, DataClass.CreditCardInformation cardInfo, DataClass.PackageInfo packageInfo, ProgramInformation programInfo) {
        controller.handlePurchaseResult(resultJson, purchaseJson, cardInfo, packageInfo, programInfo);
    }

    /**
     * Only BSM-00000 and BSM-00404 lead to the completion dialog, whose positive button starts
     * playback as if from the detail page; every other code shows the failure dialog, with
     * BSM-00403 and BSM-00306 getting a different message from the rest.
     */
    private void handlePurchaseResult(JSONObject resultJson, JSONObject purchaseJson,
                                      final DataClass.CreditCardInformation cardInfo,
                                      final DataClass.PackageInfo packageInfo,
                                      final ProgramInformation programInfo) {
        dismissDialogs();
        final String errorCode = resultJson.optString("result_code");

        if ("BSM-00000".equals(errorCode) || "BSM-00404".equals(errorCode)) {
            dismissDialogs();
            cache = new PurchaseConfirmDialog(activity);
            cache.setTitleText("\u8a02\u8cfc\u5b8c\u6210");
            cache.setMessage("\u611f\u8b1d\u60a8\u672c\u6b21\u7684\u6d88\u8cbb\uff0c\u79df\u501f\u7684\u5f71\u7247\u53ef\u7acb\u5373\u89c0\u770b\u3002");
            cache.setErrorCode("");
            cache.setNegativeButton("\u96e2\u958b", new View.OnClickListener() {
                public void onClick(View v) {
                    dismissDialogs();
                }
            });
            cache.setPositiveButton("\u64ad\u653e\u5f71\u7247", new View.OnClickListener() {
                public void onClick(View v) {
                    dismissDialogs();
                    showProgress();
                    VodController.getInstance().checkAccessToPlay(programInfo, true);
                }
            });
            cache.show();
        } else {
            String errorDisplayMessage = "\u7cfb\u7d71\u767c\u751f\u932f\u8aa4";
            if ("BSM-00403".equals(errorCode) || "BSM-00306".equals(errorCode)) {
                errorDisplayMessage = "\u4fe1\u7528\u5361\u8cc7\u8a0a\u932f\u8aa4";
            }
            showPurchaseFailedDialog(errorCode, errorDisplayMessage, cardInfo, packageInfo, programInfo);
        }
    }

    static void onBundleListLoaded(VodController controller, ArrayList menus) {
        controller.loadBundleFlow(menus);
    }

    private void loadBundleFlow(ArrayList menus) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Any non-empty catalogId, extraContentId or menuType switches to the bundle flow; with none
        // of them the normal menu list is shown.
        boolean hasExtraParams =
                !catalogId.equals("")
                        || !extraContentId.equals("")
                        || !menuType.equalsIgnoreCase("");

        if (hasExtraParams) {
            int menuIdx;
            View.OnClickListener dialogAction = null;
            boolean isCancelable;
            String dialogMsg;

            // With accessChecked the notice can be dismissed; without it the notice cannot be
            // cancelled and its action finishes the activity.
            if (accessChecked) {
                isCancelable = true;
                dialogMsg = activity.getString(R.string.vod_bundle_detect_purchase);
            } else {
                isCancelable = false;
                dialogMsg = activity.getString(R.string.vod_bundle_detect_hsi);
                dialogAction = new View.OnClickListener() {
                    public void onClick(View v) {
                        getActivityOf(VodController.this).finish();
                    }
                };
            }

            // The notice replaces any open dialog, shows a progress indicator inside it and stays
            // up while the extra content loads.
            showDialog(dialogMsg, "", "", "", null, "", null, dialogAction, isCancelable, true);
            rootLayout.removeAllViews();

            // The entry at defaultFocusMenuIndex decides the list type, so the list needs more
            // entries than that index; with the index at 2, at least three menus.
            Object checkTypeObject = menus.get(defaultFocusMenuIndex);
            android.util.Log.d("VodController", "VodController flowDebug -> checkBundleExtraParam() -> checkTypeObject : " + checkTypeObject);

            if (checkTypeObject instanceof Category) {
                menuIdx = findCategoryIndex(catalogId, menus);
            } else if (checkTypeObject instanceof Menu) {
                if ((catalogId != null && !catalogId.equals(""))
                        || (menuType != null && !menuType.equalsIgnoreCase(""))) {
                    // A matched index also becomes the new default focus, which
                    // goBackToProgramGridView uses later.
                    int tmpIdx = findMenuIndex(catalogId, menuType, menus);
                    if (tmpIdx != -1) {
                        defaultFocusMenuIndex = tmpIdx;
                        menuIdx = tmpIdx;
                    } else {
                        menuIdx = defaultFocusMenuIndex;
                    }
                    categoryIndex = menuIdx;
                } else {
                    // With only an extra content id, no menu is chosen by index and the entry at
                    // the default index becomes currentMenu.
                    menuIdx = -1;
                }
                currentMenu = VodMapper.toMenu(menuIdx != -1 ? menus.get(menuIdx) : checkTypeObject);
            } else {
                categoryIndex = defaultFocusMenuIndex;
                menuIdx = defaultFocusMenuIndex;
                currentMenu = VodMapper.toMenu(checkTypeObject);
                android.util.Log.d("VodController", "VodController flowDebug -> checkBundleExtraParam() -> focusedMenuCache , menuId = "
                        + currentMenu.menu_id + ", menuName = " + currentMenu.menu_name);
            }

            ArrayList converted = convertCategories(menus);
            gridView.setMenuDataList(converted);
            bindVodViewListeners();
            // Called with the chosen index and the extra content id; -1 there means focus the
            // default menu.
            handleExtraContent(menuIdx, extraContentId);
        } else {
            android.util.Log.d("VodController", "VodController flowDebug -> checkBundleExtraParam() -> loadNormalFlow() ");
            showMenuList(menus);
        }
    }

    static void setMenuIndex(VodController controller, int index) {
        controller.defaultFocusMenuIndex = index;
    }

    static void checkParentalControlOf(VodController controller, ProgramInformation information) {
        controller.checkParentalControl(information);
    }

    /**
     * Case-insensitive membership test for "cable"; a null list counts as not containing it.
     */
    private boolean hasCableType(List typeList) {
        if (typeList != null) {
            for (String type : (List<String>) typeList) {
                if (type.equalsIgnoreCase("cable")) {
                    return true;
                }
            }
        }
        return false;
    }

    static void requestCableVodOf(VodController controller, int purchaseType, String purchaseData, String contentId, String contentType, boolean detailShown,
                                  ProgramInformation info, String packageId, String priceText, String programName, String priceType) {
        controller.requestCableVod(purchaseType, purchaseData, contentId, contentType, detailShown, info, packageId, priceText, programName, priceType);
    }

    /**
     * Same test for "TV", used on builds where isAuthenticated is false.
     */
    private boolean hasTvType(List typeList) {
        if (typeList != null) {
            for (String type : (List<String>) typeList) {
                if (type.equalsIgnoreCase("TV")) {
                    return true;
                }
            }
        }
        return false;
    }

    static void onParentalLogin(VodController controller, String pin) {
        controller.loginParentalControl(pin);
    }

    static void readIntentExtrasOf(VodController controller) {
        controller.readIntentExtras();
    }

    static Account getAccountOf(VodController controller) {
        return controller.account;
    }

    static void loadFilterDataOf(VodController controller, DataCallback callback) {
        controller.loadFilterData(callback);
    }

    static DataCallback getSeriesCallback(VodController controller) {
        return controller.programDataCallback;
    }

    static String getProgramFieldOf(VodController controller, Program program, String field) {
        return controller.getProgramFieldValue(program, field);
    }

    static PlayHistoryHandler.HistoryItem getBookmarkItem(VodController controller) {
        return controller.bookmarkItem;
    }

    static void gotoPlayerOf(VodController controller, ProgramInformation information) {
        controller.gotoPlayer(information);
    }

    private void openUri(String uri) {
        try {
            Uri parsedUri = Uri.parse(uri);
            Intent intent = new Intent("android.intent.action.VIEW", parsedUri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 13107 brings the result back into onActivityResult, which refreshes the detail
     * page on cable builds.
     */
    private void openUriForResult(String uri) {
        try {
            Uri parsedUri = Uri.parse(uri);
            Intent intent = new Intent("android.intent.action.VIEW", parsedUri);
            activity.startActivityForResult(intent, 13107);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the four grid listeners; the breadcrumb title is refreshed first from
     * getBreadcrumbTitle.
     */
    private void bindVodViewListeners() {
        gridView.setBreadcrumbTitle("" + getBreadcrumbTitle());
        gridView.setOnMenuFocusChangeListener(menuFocusListener);
        gridView.setOnMenuClickListener(menuClickListener);
        gridView.setOnContentFocusChangeListener(contentFocusListener);
        gridView.setOnContentClickListener(contentClickListener);
    }

  private void loadMenu() {
    Log.e("VodController", "loadMenu");
    // network is unavailable
    if (NetworkHandler.getInstance(activity).isOnline(activity) == false) {
      ServiceError error = createError("\u7db2\u8def\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\uff0c\u8b1d\u8b1d\uff01", "ERR0x0005500");
      showErrorDialog(true, activity.getString(com.js.litv.home.R.string.vod_error_message_check_network), error);
      return;
    }

    // The menu is requested for the intent's content type and the current account id; the answer
    // goes to bundleCallback.
    CccDataHandler.getInstance().getMenu(getLastMenuId(), getAccountId2(), "", true, this.bundleCallback);
  }

  private void showMenuList(ArrayList menus) {
    if (getActivity() == null || getActivity().isFinishing())
      return;

    // gridView and programInfoView must be detached from any old parent before addView. Adding a view
    // that still has a parent throws IllegalStateException.
    rootLayout.removeAllViews();
    clearViews();
    // The grid's state is reset before new data, and the default menu is focused only after the
    // listeners are bound, so that focus starts the first category load.
    gridView.resetState();
    gridView.clearMenuFocusListener();
    gridView.setMenuDataList(convertCategories(menus));

    rootLayout.addView(gridView);
    gridView.setBreadcrumbTitle("" + getBreadcrumbTitle());

    bindVodViewListeners();
    gridView.focusCategory(defaultFocusMenuIndex);
  }

  /**
   * Sends a TVOD purchase with the account token and device MAC to the "bsm_purchase" service and
   * shows a progress dialog until PurchaseCallback answers.
   */
  private void sendPurchase(JSONObject jsonobject,
      DataClass.CreditCardInformation creditCardInfo, DataClass.PackageInfo packageInfo,
      ProgramInformation program) {

    hideLoading();
    dismissDialogs();

    this.accountDialog = new PurchaseProgressDialog(this.activity);
    this.accountDialog.show();
    PurchaseCallback purchaseCallback = new PurchaseCallback(this, jsonobject, creditCardInfo, packageInfo, program);

    GetConfigNoAuth getconfignoauth = NoAuthUrlDeployer.getInstance().getConfig();
    String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();

    PurchaseHandler.getInstance().sendPurchase(
        getconfignoauth.getUrlByServiceName("bsm_purchase"),
        getAccountId2(),
        getToken(),
        mac,
        DeviceIdentity.getProjectCode(),
        jsonobject,
        purchaseCallback);

    // report a network error if the purchase has not finished within a minute
    handler.removeCallbacks(this.networkErrorRunnable);
    // The earlier timer is removed first so repeated purchases keep a single pending timeout.
    handler.postDelayed(networkErrorRunnable, 60000L);
  }

  /**
   * Chooses the purchase flow from the program's package category. TVOD goes to queryPackageInfo
   * only when neither special-case check applies, SVOD to startPurchase and X to
   * showPurchaseUnavailable; a missing category or unknown type shows a message.
   */
  private void handlePurchaseType(ProgramInformation program) {

    BsmPkgCategory bsmpkgcategory = ProgramHelper.findPackageCategory(program);
    if (bsmpkgcategory == null) {
      NotAvailableInfo notavailableinfo = program.getNotAvaliableInfo();
      if (notavailableinfo != null) {
        showNotAvailableDialog(notavailableinfo);
      }
      else {
        showSystemError();
      }
    } else {
      String purchaseType = bsmpkgcategory.purchase_type;
      if (purchaseType.equalsIgnoreCase("TVOD")) {
        if (!ProjectSpecialCaseHandler.isPurchaseSupported(getActivity())
            && !ProjectSpecialCaseHandler.isMode8Purchase(getActivity())) {
          queryPackageInfo(program);
        }
        else {
          NotAvailableInfo notavailableinfo = new NotAvailableInfo();
          notavailableinfo.title = "\u6b64\u70ba\u4ed8\u8cbb\u5f71\u7247";
          notavailableinfo.text = "\u8acb\u60a8\u7528\u96fb\u8166(PC) \u6216\u624b\u6a5f (Mobile Web) \u958b\u555f Vidora \uff0c\u5148\u8cfc\u8cb7\u6b64\u90e8\u7247\u5f8c\uff0c\u65b9\u80fd\u5728 App \u4e0a\u89c0\u770b\u5594\uff01";
          showNotAvailableDialog(notavailableinfo);
        }
      } else if (purchaseType.equalsIgnoreCase("SVOD")) {
        startPurchase(program, bsmpkgcategory);
      } else if (purchaseType.equalsIgnoreCase("X")) {
        showPurchaseUnavailable(bsmpkgcategory);
      } else {
        showSystemError();
      }
    }

  }

  private String getBreadcrumbTitle() {
    String title = (String) contentTypeNames.get(getLastMenuId());
    if (title == null) {
      title = (String) contentTypeLabels.get(getLastMenuId());
    }
    if (title == null) {
      Context context = activity;
      if (context == null) {
        title = "\u96a8\u9078\u5f71\u8996";
      } else {
        title = context.getString(com.js.litv.home.R.string.vod_app_name);
      }
    }
    String breadcrumbValue = breadcrumb;
    // A non-empty breadcrumb from the intent overrides any menu title. Lookup order is
    // contentTypeNames, then contentTypeLabels, then the app name, or a literal when there is no
    // activity.
    return breadcrumbValue != null && !breadcrumbValue.isEmpty() ? breadcrumb : title;
  }

  /**
   * Records the focused card: its item type is the grid position, and its index in categoryList
   * feeds next and previous, which needs categoryList to be set; a program not in the list gives
   * -1.
   */
  private void onContentFocused(View view, boolean updateIndex) {
    if (view != null) {
      Object tag = view.getTag();
      if (tag != null && tag instanceof ExtendedItem) {
        BaseItem item = (ExtendedItem) tag;
        Object payload = item.payload;
        if (payload != null && payload instanceof Program) {
          Program program = (Program) payload;
          currentIndex = categoryList.indexOf(program);
          if (updateIndex) {
            cacheContentIndex = item.type;
          }
          setFocusedContentId(currentContentId = program.content_id);
          return;
        }
      }
    }
    // Reached only for a view that carries no program card.
    hideLoading();
  }

  private void showSystemError() {
    String title = "\u7cfb\u7d71\u7570\u5e38";
    String message = "\u8cc7\u6599\u89e3\u6790\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u4f3a\u670d\u5668\u7570\u5e38\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0100";
    String errorCode = "ERR0x0005525";
    String text = "\u78ba\u8a8d";
    showDialog(title, message, errorCode, text, null, "", null, null, true, false);
  }

  /**
   * Looks up TVOD packages for the program's first TV-capable package category. A non-empty JSON
   * array continues with the first package's message; an empty array or unreadable answer retries
   * through requestPurchaseInfo, passing this same callback so each retry lands here again.
   */
  private void queryPackageInfo(final ProgramInformation program) {
    showProgress();

    GetPurchaseHandlerCallback getpurchasehandlercallback = new GetPurchaseHandlerCallback() {
      @Override
      public void complete(Object obj) {
        hideLoading();

        try {

          Log.debug("VodController", "VodController getPackageInfoByGroupdIdCallback success result : "
              + obj.toString());

          JSONArray jsonarray = new JSONArray(obj.toString());
          if (jsonarray.length() > 0) {
            JSONObject jsonobject = jsonarray.getJSONObject(0);
            requestPurchaseMessage(jsonobject, program);
          }
          else {
            requestPurchaseInfo(program, this);
          }
        }
        catch (Exception e) {

          Log.error("VodController", "VodController getPackageInfoByGroupdIdCallback exception e : " + e.getMessage());

          if (obj != null) {
            Log.error("VodController", "VodController getPackageInfoByGroupdIdCallback exception result : " + obj);
          }

          requestPurchaseInfo(program, this);
        }

      }

      @Override
      public void error(final ServiceError error) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            hideLoading();
            showErrorDialog(false, "\u9023\u7dda\u7570\u5e38", error);
          }
        });
      }
    };

    program.getPurchaseType();

    String groupId = program.getFirstTVSupportBsmPkgCategory().category_id;

    GetConfigNoAuth getconfignoauth = NoAuthUrlDeployer.getInstance().getConfig();
    String url = getconfignoauth.getUrlByServiceName("bsm_purchase_info");
    String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
    PurchaseHandler.getInstance().getPackageInfoByGroupId(url, groupId, "T", DeviceIdentity.getProjectCode(), mac,
        getAccountId2(), getToken(), getpurchasehandlercallback);
  }

  /**
   * Makes the focused menu current and schedules its content load, hiding the old pages first.
   */
  private void onMenuLoaded(Object data) {
    gridView.hideContentPages();
    currentMenu = VodMapper.toMenu(data);
    showProgress();
    // Removing the pending load before posting means quick focus moves load only the last menu:
    // passing three menus within 400 ms sends one request.
    handler.removeCallbacks(delayedCategoryRunnable);

    // renderMenuImmediately is consumed once: the next menu load after it is set renders at once, and every
    // other load waits 400 ms.
    if (this.renderMenuImmediately) {
      this.renderMenuImmediately = false;
      handler.post(delayedCategoryRunnable);
    }
    else {
      handler.postDelayed(delayedCategoryRunnable, 400L);
    }
  }

  private void postPurchaseMessage(String message, JSONObject jsonObject, ProgramInformation information) {
    handler.post(new PurchaseMessageRunnable(this, jsonObject, information, message));
  }

  /**
   * Fetches the "TVOD_TEXT" message and shows it with the chosen package on the main thread; an
   * answer that is not a String is reported as a parse error.
   */
  private void requestPurchaseMessage(final JSONObject jsonObject, final ProgramInformation program) {
    GetPurchaseHandlerCallback getpurchasehandlercallback = new GetPurchaseHandlerCallback() {

      @Override
      public void complete(Object paramObject) {
        try {
          String message = (String) paramObject;
          postPurchaseMessage(message, jsonObject, program);
        } catch (Exception e) {

          Log.error("VodController", "VodController getMessageCallback exception e : " + e.getMessage());

          if (paramObject != null)
            Log.error("VodController", "VodController getMessageCallback exception result : " + paramObject);
          error(createError("\u8cc7\u6599\u89e3\u6790\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u4f3a\u670d\u5668\u7570\u5e38\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0100", "ERR0x0005509"));
        }
      }

      @Override
      public void error(final ServiceError serviceError) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            hideLoading();
            showErrorDialog(false, "\u9023\u7dda\u7570\u5e38", serviceError);
          }
        });
      }
    };
    showProgress();

    GetConfigNoAuth getconfignoauth = NoAuthUrlDeployer.getInstance().getConfig();
    String url = getconfignoauth.getUrlByServiceName("bsm_purchase_info");
    String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
    PurchaseHandler.getInstance().getMessage(url, "TVOD_TEXT", DeviceIdentity.getProjectCode(), mac,
        getAccountId2(), getToken(), getpurchasehandlercallback);
  }

  private void clearBreadcrumbStack() {
    while (!breadcrumbStack.isEmpty()) {
      breadcrumbStack.pop();
    }
  }

  private void showPurchaseUnavailable(BsmPkgCategory bsmpkgcategory) {
    String title = "\u8cfc\u8cb7\u5931\u6557";
    String message;

    if (bsmpkgcategory != null) {
      String categoryTitle = bsmpkgcategory.title;
      if (categoryTitle != null && !categoryTitle.equals("")) {
        title = categoryTitle;
      }
      message = bsmpkgcategory.text;
    } else {
      message = "\u6b64\u670d\u52d9\u5373\u5c07\u7d50\u675f\u4e0d\u518d\u63d0\u4f9b\u8cfc\u8cb7\u529f\u80fd";
    }

    showDialog(title, message, "", "\u78ba\u8a8d", null, "", null, null, true, false);
  }

  /**
   * Lazily creates the single controller on first use.
   */
  public static VodController getInstance() {
    if (instance == null) {
      instance = new VodController();
    }
    return instance;
  }

  /**
   * Failure dialog for a card purchase: the negative button closes it, and the positive one
   * reopens the card dialog pre-filled with the data that was sent.
   */
  private void showPurchaseFailedDialog(String errorCode, String message,
      final DataClass.CreditCardInformation creditCardInfo, final DataClass.PackageInfo packageInfo, final ProgramInformation program) {

    dismissDialogs();

    cache = new PurchaseConfirmDialog(activity);
    cache.setTitleText("\u8cfc\u8cb7\u5931\u6557");
    cache.setMessage(message);
    cache.setErrorCode(errorCode);
    cache.setNegativeButton("\u53d6\u6d88\u4ed8\u6b3e", new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismissDialogs();
      }
    });
    cache.setPositiveButton("\u6aa2\u67e5\u8cc7\u6599", new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showPurchaseDialog(creditCardInfo, packageInfo, program);
      }
    });
    cache.show();
  }

  /**
   * Requires intent to be set, as handleIntent does before bundleCallback calls this.
   */
  private void readIntentExtras() {
    if (intent.hasExtra("PurchaseInfoHandler.EXTRAKEY_CATALOG_ID")) {
      this.catalogId = intent.getStringExtra("PurchaseInfoHandler.EXTRAKEY_CATALOG_ID");
    }
    if (intent.hasExtra("catalog_menu_type")) {
      this.menuType = intent.getStringExtra("catalog_menu_type");
    }
    if (intent.hasExtra("breadcrumb")) {
      this.breadcrumb = intent.getStringExtra("breadcrumb");
    }

    String firebaseFromFieldValue = "";
    if (intent.hasExtra("intent_extra_data_key")) {
      try {
        String tvodInfoJson = intent.getStringExtra("intent_extra_data_key");
        // A missing content_id key throws and is caught, leaving extraContentId unchanged. An empty
        // value is ignored the same way.
        String contentId = new JSONObject(tvodInfoJson).getString("content_id");
        if (contentId != null && !contentId.equals("")) {
          this.extraContentId = contentId;
          this.accessChecked = false;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Read after the JSON extra, so this plain content id wins when both are present.
    if (intent.hasExtra("PurchaseInfoHandler.EXTRAKEY_CONTENT_ID")) {
      this.extraContentId = intent.getStringExtra("PurchaseInfoHandler.EXTRAKEY_CONTENT_ID");
    }

    // for every new intent, clear autoplay and focus time
    this.focusTime = 0;
    this.autoPlay = false;

    if (intent.hasExtra("auto_play")) {
      this.autoPlay = intent.getBooleanExtra("auto_play", false);

      if (this.autoPlay) {
        if (intent.hasExtra("focus_time")) {
          this.focusTime = intent.getIntExtra("focus_time", 0);
        }
      }
    }

    // Read after the JSON extra, so an explicit CheckAccess value overrides the reset done for a
    // JSON content id.
    if (intent.hasExtra("CheckAccess")) {
      try {
        this.accessChecked = intent.getBooleanExtra("CheckAccess", false);
      } catch (Exception e) {
        this.accessChecked = false;
      }
    }

    // Only the presence of the extra counts; its value is ignored.
    this.backToSearch = intent.hasExtra("only_detail_page");

    if (intent.hasExtra("EXTRA_KEY_FROM")) {
      firebaseFromFieldValue = intent.getStringExtra("EXTRA_KEY_FROM");
      ProgramInformationView programInfoView = this.programInfoView;
      if (programInfoView != null) {
        programInfoView.setFirebaseItemListFieldValue(firebaseFromFieldValue);
      }
    }

    android.util.Log.d("VodController", "VodController flowDebug -> getIntentBundle() , extra_catalog_id : " + this.catalogId
            + ", extra_menu_type : " + this.menuType
            + ", extra_content_id : " + this.extraContentId
            + ", isCheckAccess : " + this.accessChecked
            + ", firebasePageFromFieldValue = " + firebaseFromFieldValue
    );
  }

  // uses the locally stored filter when there is one, otherwise requests it
  private void loadFilterData(DataCallback callback) {
    GetConfigNoAuth getconfignoauth = NoAuthUrlDeployer.getInstance().getConfig();
    String filterJson = new FilterHandler(getconfignoauth.serviceId, getconfignoauth.getUrlByServiceName("content_filter")).loadFilterJson(activity);
    if (filterJson != null && !filterJson.equals("")) {
      // A cached filter that fails to parse is reported; the bundled default is not tried in that
      // case.
      GetFilterData data = parseFilterData(filterJson);
      if (data == null) {
        callback.Fail(createError(ErrorMessages.parseErrorAlt, "ERR0x0000714"));
        return;
      }
      callback.Success(data);
      return;
    }
    requestFilterData(callback);
  }

  /**
   * A non-null tag must be a MenuItem, since it is cast without a check.
   */
  private MenuItem getTagData(View view) {
    if (view == null) {
      return null;
    }
    Object tag = view.getTag();
    if (tag == null) {
      return null;
    }
    return (MenuItem) tag;
  }

  private void clearViews() {
    clearContainer(gridView);
    clearContainer(programInfoView);
  }

  private void finishActivity2() {
    try {
      if (this.activity != null) {
        this.activity.finish();
      }
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  // reads a String field of the program by its name
  private String getProgramFieldValue(Program program, String fieldName) {
    try {
      Field declaredField = program.getClass().getDeclaredField(fieldName);
      declaredField.setAccessible(true);
      return (String) declaredField.get(program);
    } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
      Log.error("VodController", "VodController getProgramFieldValue ( condition : " + fieldName + ") fail : " + e.getMessage());
    } catch (Exception e) {
      Log.error("VodController", "VodController getProgramFieldValue ( condition : " + fieldName + ") fail : " + e.getMessage());
    }
    return null;
  }

  /**
   * Detaches a view from whatever parent holds it, so it can be added elsewhere; errors are only
   * logged.
   */
  public static void clearContainer(ViewGroup group) {
    if (group != null && group.getParent() != null) {
      try {
        ((ViewGroup) group.getParent()).removeView(group);
      } catch (Exception e) {
        Log.error("VodController", "VodController remove view exception e=" + e.getMessage());
      }
    }
  }

  /**
   * Clears what readIntentExtras fills, except autoPlay and focusTime, which readIntentExtras
   * resets itself.
   */
  private void resetIntentExtras() {
    this.catalogId = "";
    this.menuType = "";
    this.extraContentId = "";
    this.accessChecked = false;
    this.categoryIndex = -1;
    this.breadcrumb = null;
  }

  private FavoriteStore getFavoriteStore() {
    if(this.favoriteStore == null) {
      this.favoriteStore = new VodLocalFavoriteStore();
    }
    return this.favoriteStore;
  }

  /**
   * Texts swap places: firstButtonName becomes the dialog's second, focused button with the
   * action, and secondButtonName its plain first button. Only vasType 5 acts, restarting the NCD
   * purchase with the package and its free flag.
   */
  private void showActionDialog(final int vasType, final boolean isFree, final String packageId, String title, String message, String secondButtonName, String firstButtonName) {
    showDialog(title, message, "", firstButtonName, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (vasType == 5) {
          NcdCablePurchaseHandler.getInstance().setFree(isFree);
          NcdCablePurchaseHandler.getInstance().setPackageId(packageId);
          NcdCablePurchaseHandler.getInstance().setActivity(null);
          NcdCablePurchaseHandler.getInstance().restartPurchase(getActivity());
        }
      }
    }, secondButtonName, null, null, true, false);
  }

  /**
   * Same button layout as showActionDialog; the focused button opens the purchase page, and its
   * label is passed on as the click event name.
   */
  private void showProgramDialog(final ProgramInformation program, String title, String message, String secondButtonName, final String firstButtonName) {
    showDialog(title, message, "", firstButtonName, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openProgram(program, firstButtonName);
      }
    }, secondButtonName, null, null, true, false);
  }

    /**
     * Starts the player with request code 512, passing the content id, auto-play flag, a positive
     * focus time and the special-model flag. The program arrives here after the access and
     * parental checks.
     */
    private void startPlayerActivity(ProgramInformation programInformation) {
        hideLoading();
        setLoading(true);
        Log.b("VodController", "VodController gotoPlayer isAutoPlay = " + autoPlay);
        try {
            boolean isRunSoftware = ProjectSpecialCaseHandler.isSpecialModel(DeviceIdentity.getProjectPrefix());
            Intent intent = new Intent(activity, NewPlayerNewLineup.class);
            intent.putExtra("extra_content_id", programInformation.content_id);

            if (fromProgramInfo) {
                intent.putExtra("extra_intent_from_program_information", true);
                fromProgramInfo = false;
            }

            intent.putExtra("auto_play", autoPlay);

            // Zero means no start position, so the extra is left out; focusTime is cleared after
            // every attempt.
            if (focusTime > 0) {
                intent.putExtra("focus_time", focusTime);
            }

            intent.putExtra("isRunSoftware", isRunSoftware);

            activity.startActivityForResult(intent, 512);
            // Auto-play is consumed only by a successful launch.
            autoPlay = false;
        } catch (Exception e) {
            setLoading(false);
            ServiceError serviceError = createError(activity.getString(com.js.litv.home.R.string.vod_error_message_play_video_fail), "ERR0x0005519");
            showErrorDialog(false, activity.getString(com.js.litv.home.R.string.vod_error_title_connection_fail), serviceError);
            e.printStackTrace();
        }
        focusTime = 0;
    }

    // Retries up to three times before reporting a data error to the callback
    private void requestPurchaseInfo(ProgramInformation programInformation, GetPurchaseHandlerCallback callback) {
        // Each retry sleeps 500 ms on the calling thread and asks again, using the program's
        // purchase type as the group id; after three retries the counter resets and the callback
        // gets a parse error.
        if (retryCount < 3) {
            retryCount++;

            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String contentType = programInformation.getPurchaseType();
            String serviceUrl = NoAuthUrlDeployer.getInstance().getConfig().getUrlByServiceName("bsm_purchase_info");
            String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
            PurchaseHandler.getInstance().getPackageInfoByGroupId(serviceUrl, contentType, "T", DeviceIdentity.getProjectCode(), mac, getAccountId2(), getToken(), callback);
        } else {
            retryCount = 0;
            ServiceError error = createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0123", "ERR0x0005509");
            callback.error(error);
        }
    }

    /**
     * Adds the program, or the cached series when one is set, as a favourite under the current
     * content type; a full list shows the limit dialog. Success reloads the detail view on the
     * main thread, and a store exception re-initialises the store and shows a network error.
     */
    public void addToFavorite(ProgramInformation programInformation) {
        try {
            if (getFavoriteStore().isFilled()) {
                showFavoriteFullDialog();
                return;
            }
            String lastMenuId = getLastMenuId();
            String seriesId = programInformation.series_id;
            String season = programInformation.season;
            String episode = programInformation.episode;
            String videoType = programInformation.video_type;
            String groupId = programInformation.group_id;
            String contentId = programInformation.content_id;
            Series series = currentSeries;
            String favoriteContentId = series != null ? series.content_id : contentId;
            getFavoriteStore().addFavorite(lastMenuId, seriesId, season, episode, videoType, groupId, favoriteContentId, new FavoriteStore.Callback() {
                @Override
                public void onSuccess(String result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            programInfoView.reloadView();
                        }
                    });
                }

                @Override
                public void onFail(final ServiceError error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(false, "收藏失敗", error);
                        }
                    });
                }
            });
        } catch (FavoriteStore.FavoriteException e) {
            e.printStackTrace();
            verifyAccount();
            showErrorDialog(false, "收藏失敗",
                    createError("網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500"));
        }
    }

    /**
     * Locks keys with the countdown until a result path calls hideLoading, then sends the program
     * to programDataCallback for the play decision.
     */
    public void loadProgramInformation(Program program) {
        showProgress();
        try {
            startCountDown();
            CccDataHandler.getInstance().getProgramInformation(program.content_id, getAccountId2(), programDataCallback);
        } catch (Exception e) {
            ServiceError serviceError = createError(activity.getString(com.js.litv.home.R.string.vod_error_message_get_program_fail), "ERR0x0005519");
            showErrorDialog(false, activity.getString(com.js.litv.home.R.string.vod_error_title_client), serviceError);
            e.printStackTrace();
        }
    }

    // Falls back to the first episode when no match is found
    public Episode searchEpisode(String targetVideoType, String targetGroupId, String targetEpisode, ArrayList episodeList) {
        if (episodeList != null && !episodeList.isEmpty()) {
            if (targetEpisode != null && !targetEpisode.equals("")) {
                int size = episodeList.size();
                for (int i = 0; i < size; i++) {
                    Episode episode = (Episode) episodeList.get(i);
                    if (episode != null) {
                        String videoType = episode.video_type;
                        String groupId = episode.group_id;
                        if (targetEpisode.equals(episode.episode) && targetVideoType.equalsIgnoreCase(videoType)
                                && targetGroupId.equalsIgnoreCase(groupId)) {
                            Log.b("VodController",
                                    "VodController alexTrace 5. searchIndex searched! : targetVideoType = " + targetVideoType
                                    + ", targetGroupId = " + targetGroupId + ", targetEpisode = " + targetEpisode);
                            return episode;
                        }
                    }
                }
            }
            Log.b("VodController", "VodController alexTrace 5. searchIndex fail, return episode(0) ");
            return (Episode) episodeList.get(0);
        }
        return null;
    }

    /**
     * Opens the purchase page for a program card, with a fixed literal in place of the package
     * category; a null program sends empty fields.
     */
    public void purchaseProgram(Program program, String clickEvent) {
        String title;
        String contentId;
        String pathPart;

        if (program != null) {
            title = program.title;
            contentId = program.content_id;
            pathPart = getLastMenuId();
        } else {
            title = "";
            contentId = "";
            pathPart = "";
        }

        gotoPurchase("未知", title, contentId, pathPart, "P");

        sendMarketingEvent(title, contentId, pathPart, "未知", clickEvent);
    }

    /**
     * Every error built here carries VodController as its source and type 0.
     */
    public ServiceError createError(String message, String code) {
        return new ServiceError(VodController.class, 0, message, code);
    }

    /**
     * Opens the purchase page with the program's package category id, or an empty id when none is
     * found, and logs the click.
     */
    public void purchaseWithCategory(ProgramInformation info, String clickEvent) {
        String title;
        String contentId;
        String pathPart;

        if (info != null) {
            title = info.title;
            contentId = info.content_id;
            pathPart = getLastMenuId();
        } else {
            title = "";
            contentId = "";
            pathPart = "";
        }

        String bsm_pkg_category = "";

        BsmPkgCategory bsmPkgCategory = ProgramHelper.findPackageCategory(info);
        if (bsmPkgCategory != null) {
            Log.b("VodController", "VodController bsm_pkg_category is " + bsmPkgCategory.category_id + ", gotoPurchase ");
            bsm_pkg_category = bsmPkgCategory.category_id;
        }

        gotoPurchase(bsm_pkg_category, title, contentId, pathPart, "P");

        sendMarketingEvent(title, contentId, pathPart, bsm_pkg_category, clickEvent);
    }

    /**
     * Programs with a buy-now URL open it through the viewer with request code 13107; an empty
     * URL, or any exception such as a missing package_info, opens the normal purchase page
     * instead.
     */
    public void purchaseOrBuyNow(ProgramInformation info, String clickEvent) {
        String title;
        String contentId;
        String pathPart;

        if (info != null) {
            title = info.title;
            contentId = info.content_id;
            pathPart = getLastMenuId();
        } else {
            title = "";
            contentId = "";
            pathPart = "";
        }

        String bsm_pkg_category = "";

        BsmPkgCategory bsmPkgCategory = ProgramHelper.findPackageCategory(info);
        if (bsmPkgCategory != null) {
            Log.b("VodController", "VodController bsm_pkg_category is " + bsmPkgCategory.category_id + ", gotoPurchase ");
            bsm_pkg_category = bsmPkgCategory.category_id;
        }

        setLoading(true);

        try {
            String buyNowUrl = info.package_info.buy_now.url;

            if (buyNowUrl.isEmpty()) {
                PurchaseIntents.startPurchase(activity, title, contentId, pathPart, "P", bsm_pkg_category, false);
            } else {
                openUriForResult(buyNowUrl);
            }
        } catch (Exception e) {
            PurchaseIntents.startPurchase(activity, title, contentId, pathPart, "P", bsm_pkg_category, false);
        }

        sendMarketingEvent(title, contentId, pathPart, bsm_pkg_category, clickEvent);
    }

    /**
     * Needs a non-null parental_control list; null entries and empty ids are skipped.
     */
    public ArrayList getParentalControlIds(ProgramInformation programInformation) {
        ArrayList ids = new ArrayList<>();
        for (ParentalControl control : programInformation.parental_control) {
            if (control != null) {
                String id = control.id;
                if (id != null && !id.equals("")) {
                    Log.e("VodController", "VodController pc.id = " + control.id);
                    ids.add(control.id);
                }
            }
        }
        return ids;
    }

    // Falls back to the first season when no match is found
    public Season searchSeason(String targetSeason, ArrayList seasonList) {
        if (seasonList != null && !seasonList.isEmpty()) {
            if (targetSeason != null && !targetSeason.equals("")) {
                int size = seasonList.size();
                for (int i = 0; i < size; i++) {
                    Season season = (Season) seasonList.get(i);
                    if (season != null && targetSeason.equals(season.season)) {
                        return season;
                    }
                }
            }
            return (Season) seasonList.get(0);
        }
        return null;
    }

    public void checkAccess(final ProgramInformation programInformation) {
        checkAccessToPlay(programInformation, false);
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void checkAccessToPlay(final ProgramInformation programInformation, boolean fromProgramInfo) {
        Log.e("VodController", " checkAccessToPlay isAutoPlay = " + autoPlay);
        // Auto-play bypasses the guard, so an intent-driven start is never dropped.
        if (!autoPlay) {
            if (blockDoubleClick) {
                Log.e("VodController", " checkAccessToPlay isAutoPlay =true, blockSamDoubleClick = " + blockDoubleClick);
                return;
            }
        }

        // 防快速連點兩下, 延遲1.5秒後解除
        blockDoubleClick = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                blockDoubleClick = false;
            }
        }, 1500L);

        if (isAuthenticated()) {
            if (!hasCableType(programInformation.copyright)) {
                showCopyrightError(programInformation);
                return;
            }
        } else {
            if (!hasTvType(programInformation.copyright)) {
                showCopyrightError(programInformation);
                return;
            }
        }

        if (NetworkHandler.getInstance(activity).isOnline(activity)) {
            this.fromProgramInfo = fromProgramInfo;
            Log.e("VodController", " checkAccessToPlay programInformation.charge_mode = " + programInformation.charge_mode);
            if (!programInformation.charge_mode.equals("F")) {
                if (!programInformation.charge_mode.equals("C")) {
                    DataCallback dataCallback = new DataCallback() {
                        @Override
                        public void Fail(ServiceError error) {
                            // Server codes are remapped and logged first. 42000040 gets its own
                            // title, the three codes 42000026, 42000076 and 42000060 get a
                            // re-login button, and 42000075 skips the dialog and opens the
                            // purchase flow.
                            error = handleServerError(error);
                            sendTrackingLog("vod.serverError", error.getCode(), programInformation);
                            String errorCode = error.getCode();
                            activity.getString(com.js.litv.home.R.string.vod_error_title_client);
                            String primaryButtonText = activity.getString(com.js.litv.home.R.string.vod_button_confirm);
                            View.OnClickListener onClickListener = null;
                            String title;

                            if (errorCode.equals("42000040")) {
                                title = "系統提醒您";
                            } else if (!errorCode.equalsIgnoreCase("42000026")
                                    && !errorCode.equalsIgnoreCase("42000076")
                                    && !errorCode.equalsIgnoreCase("42000060")) {
                                title = activity.getString(com.js.litv.home.R.string.vod_error_title_connection_fail);
                            } else {
                                title = activity.getString(com.js.litv.home.R.string.vod_error_title_client); // 一般錯誤
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Re-login wipes the stored account preferences and
                                        // session; cable builds reset the init check time and
                                        // close the screen, others open the login screen.
                                        SharedPreferences preferences = activity.getSharedPreferences("account_info", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.clear();
                                        editor.commit();
                                        AccountSession.getInstance().setAccount(null);
                                        account = null;
                                        if (BuildInfo.isCable()) {
                                            InitHandler.getInstance().resetLastCheckTime();
                                            getActivity().finish();
                                        } else {
                                            setLoading(true);
                                            LoginIntents.loginDefault(activity);
                                        }
                                    }
                                };
                                primaryButtonText = "重新登入";
                            }

                            if (errorCode.equalsIgnoreCase("42000075")) {
                                handlePurchaseType(programInformation);
                            } else {
                                showDialog(title, error.getMessage(), error.getCode(), primaryButtonText, onClickListener,
                                        "", null, null, true, false);
                            }
                        }

                        @Override
                        public void Success(DataObject dataObject) {
                            try {
                                // Only the presence of an asset URL is checked; the URL itself is
                                // left to the player.
                                String assetUrl = ((GetURLs) dataObject.getData()).getAssetUrl();
                                if (assetUrl != null && !assetUrl.equals("")) {
                                    checkParentalControl(programInformation);
                                } else {
                                    Fail(new ServiceError(VodController.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0123", "ERR0x0005519"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Fail(new ServiceError(VodController.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0123", "ERR0x0005519"));
                            }
                        }
                    };
                    String assetId = getAssetId(programInformation);
                    if (assetId != null && !assetId.equals("")) {
                        // Without an account, builds where isAuthenticated is true go to the
                        // purchase flow and others ask the user to log in.
                        if (account == null) {
                            if (isAuthenticated()) {
                                handlePurchaseType(programInformation);
                            } else {
                                showLoginConfirm();
                            }
                            return;
                        }
                        String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
                        // The URL request uses the channel data service address read from the
                        // configuration under channelKey.
                        LoadHandler.getInstance().getURLs(account.getAccountId(), account.getToken(), mac, assetId,
                                ConfigReader.get(channelKey, "channel_data_service"), dataCallback);
                        return;
                    }
                    // An auto-play request without an asset returns silently instead of showing an
                    // error.
                    if (autoPlay) {
                        Log.c("VodController", " Contoso getAssetId , autoPlay = true");
                        return;
                    }
                    ServiceError error = createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0123", "ERR0x0005524");
                    showErrorDialog(false, activity.getString(com.js.litv.home.R.string.vod_error_title_connection_fail), error);
                    return;
                }
                if (account == null) {
                    if (isAuthenticated()) {
                        handlePurchaseType(programInformation);
                        return;
                    }
                    showLoginConfirm();
                    return;
                }
            }
            checkParentalControl(programInformation);
        } else {
            ServiceError error = createError(activity.getString(com.js.litv.home.R.string.vod_error_message_check_network), "ERR0x0005500");
            showErrorDialog(false, activity.getString(com.js.litv.home.R.string.vod_error_title_connection_fail), error);
        }
    }

    public void releaseTracker() {
        AccountNoticesHandler.INSTANCE.hideNotice();
    }

    /**
     * Filters and sorts the given programs for display and returns a count text. Every real filter
     * must match for a program to stay; the first sort item, if any, orders the rest descending.
     * Results are shown through showMenuList, so categoryList and contentList stay unchanged.
     */
    public String filterPrograms(ArrayList programArrayList, ArrayList filterList) {

        // An empty selection restores the category's unfiltered list and reports zero.
        if (filterList == null || filterList.isEmpty()) {
            gridView.hideNoFilter();
            gridView.clearFilterSelection();
            hideLoading();
            restoreProgramList();
            return "共0部影片";
        }

        gridView.refreshFilterView();
        showProgress();
        long startTimeOfMills = System.currentTimeMillis();
        ArrayList programNewArrayList = new ArrayList();

        for (Object value : filterList) {   // sorting filter
            // The field is cleared on each pass and set only by a sort item, so after the loop it
            // holds the first sort item or null.
            filterItem = null;
            FilterView.FilterItem filterItem = (FilterView.FilterItem) value;
            if (filterItem != null && filterItem.title.equalsIgnoreCase("sort")) {
                this.filterItem = filterItem;
                break;
            }
        }

        if (hasFilterItems(filterList)) {   // For Comparator Filter
            for (Object o : programArrayList) {

                Program program = (Program) o;

                boolean matchResult = true;
                Boolean[] filterResults = getFilterMatches(program, filterList);
                for (Boolean result : filterResults) {
                    if (!result) {
                        matchResult = false;
                        break;
                    }
                }
                if (matchResult) {
                    programNewArrayList.add(program);
                }
            }
        } else {
            programNewArrayList.addAll(programArrayList);
        }
        long filterEndTimeOfMills = System.currentTimeMillis();
        Log.b("VodController", "VodController filterTotalTime = " + (filterEndTimeOfMills - startTimeOfMills));

        if (programNewArrayList.isEmpty()) {
            gridView.showNoFilter();
            gridView.clearFilterSelection();
            hideLoading();
            return "共0部影片";
        } else {
            long sortStartTimeOfMills = System.currentTimeMillis();

            if (filterItem != null) {   // sorting
                final FilterExtention sortingFilterObjectForComparator = (FilterExtention) filterItem.data;

                // Descending order by the numeric value of the chosen field
                Collections.sort(programNewArrayList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByValue((Program) o1, (Program) o2);
                    }

                    private int compareByValue(Program program1, Program program2) {
                        int returnValue = 0;
                        String filterValue = sortingFilterObjectForComparator.value;

                        String filterValue1 = getProgramFieldValue(program1, filterValue);
                        String filterValue2 = getProgramFieldValue(program2, filterValue);

                        Float value1;
                        Float value2;

                        try {
                            value1 = Float.parseFloat(filterValue1);
                        } catch (Exception e) {
                            value1 = 0.0F;
                        }

                        try {
                            value2 = Float.parseFloat(filterValue2);
                        } catch (Exception e) {
                            value2 = 0.0F;
                        }

                        if (filterValue.equalsIgnoreCase("sorting_number")) {
                            returnValue = value1.compareTo(value2);
                        } else if (filterValue.equalsIgnoreCase("score")) {
                            returnValue = Float.compare(value1, value2);
                        } else if (filterValue.equalsIgnoreCase("first_publish_date")) {
                            returnValue = value1.compareTo(value2);
                        }

                        return returnValue * (-1);
                    }
                });
            }

            long sortEndTimeOfMills = System.currentTimeMillis();
            Log.b("VodController", "VodController sortingTotalTime = " + (sortEndTimeOfMills - sortStartTimeOfMills) + ", sortingFilterObjectForComparator = " + filterItem);

            hideLoading();

            long updateStartTimeOfMills = System.currentTimeMillis();

            gridView.hideNoFilter();

            // The grid's content-first state is passed through as the wide flag when the filtered
            // list is shown.
            showMenuList(gridView.isContentFirst(), programNewArrayList);

            gridView.clearFilterSelection();

            long updateEndTimeOfMills = System.currentTimeMillis();
            Log.b("VodController", "VodController updateFilterViewTotalTime = " + (updateEndTimeOfMills - updateStartTimeOfMills));

            return "共" + programNewArrayList.size() + "部影片";
        }
    }

    public String getEmptyText() {
        return "";
    }

    /**
     * Also unlocks keys, since it stops the countdown before hiding the progress bar on the main
     * thread.
     */
    public void hideLoading() {
        stopCountDown();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * Must run before any screen work. The two views are created only when absent, so later calls
     * keep existing views and just swap in the activity, layout and progress bar.
     */
    public void init(Activity context, RelativeLayout rootLayout, ProgressBar progressBar) {
        this.activity = context;
        this.rootLayout = rootLayout;
        this.progressBar = progressBar;
        if (gridView == null) {
            this.gridView = new ProgramGridView(activity, null);
        }

        if (programInfoView == null) {
            this.programInfoView = new ProgramInformationView(activity, null);
        }
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.pendingCallback = dataCallback;
    }

    public void showDescription(boolean isHome) {
        // On the home page the notice is only shown while the program information view is attached
        if (isHome) {
            // When the rootLayout is null, the home check is skipped and the notice is shown.
            if (rootLayout != null && (programInfoView == null || rootLayout.indexOfChild(programInfoView) == -1)) {
                return;
            }
        }
        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(getActivity());
        AccountNoticesHandler.INSTANCE.showNotice(getActivity(), account, "AndroidTV_[content_type]_description_ValidTime", getLastMenuId());
    }

	/**
	 * Starts the screen for an intent: earlier extras and player state are cleared, the content
	 * type comes from the content_type extra or the content_type field of the JSON extra, the
	 * filter load starts, and the content types are requested. Without a usable type the screen
	 * closes through an error dialog.
	 */
	public void handleIntent(Intent _intent)
	{
		Log.e("VodController", "checkParam");
		resetState();

		this.intent = _intent;

		ServiceError error = null;

		if (_intent != null)
		{
			boolean containsContentType = _intent.hasExtra("content_type");
			boolean containsIntentExtra = _intent.hasExtra("intent_extra_data_key");

			// The plain content_type extra is preferred when both keys are present.
			if (containsContentType || containsIntentExtra)
			{
				if (containsContentType)
				{
					contentId = _intent.getStringExtra("content_type");
					bundleType = _intent.getStringExtra("content_type");
					Log.e("VodController", "for loadFilterData log, content_type = " + contentId);
					getInstance().loadFilterData();
				}
				else if (containsIntentExtra)
				{
					Bundle bundle = _intent.getExtras();
					String tempDataString = bundle.getString("intent_extra_data_key");
					try
					{
						JSONObject jsonObject = new JSONObject(tempDataString);
						String tempContentType = jsonObject.optString("content_type");
						if (tempContentType == null || tempContentType.equals(""))
						{
							hideLoading();
							error = createError(ErrorMessages.dataAccessError, "ERR0x0000702");
							showErrorDialog(true, activity.getString(R.string.vod_error_message_content_type_not_found), error);
							return;
						}
						else
						{
							contentId = tempContentType;
							bundleType = tempContentType;
							Log.e("VodController", "for loadFilterData log, tempContentType = " + contentId);
							getInstance().loadFilterData();
						}
					}
					catch (JSONException e)
					{
						hideLoading();
						error = createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005501");
						showErrorDialog(true, activity.getString(R.string.vod_error_message_content_type_not_found), error);
						return;
					}
				}

				showProgress();

				NetworkHandler networkHandler = NetworkHandler.getInstance(activity);
				boolean isOnline = networkHandler.isOnline(activity);

				if (isOnline)
				{
					Log.e("VodController", "getContentType");
					CccDataHandler.getInstance().getContentType(contentTypeCallback, getBundleType());
				}
				else
				{
					ServiceError noNetworkError = createError("網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500");
					showErrorDialog(true, activity.getString(R.string.vod_error_message_check_network), noNetworkError);
				}
				return;
			}
			else
			{
				// Loading is hidden here, and the code below then shows the finishing error.
				hideLoading();
			}
		}

		error = createError("可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522");
		showErrorDialog(true, activity.getString(R.string.vod_error_message_content_type_not_found), error);
	}

	public boolean isReady()
	{
		return isLoading;
	}

	public void showCopyrightError(ProgramInformation programInformation)
	{
		ArrayList<String> copyrightList = filterOutTv(programInformation.copyright);
		String copyrightListToString = "";
		Dictionary dictionary = programInformation.dictionary;
		if (dictionary != null && copyrightList != null)
		{
			try
			{
				if (!copyrightList.isEmpty())
				{
					copyrightListToString = "請至";
					for (String key : copyrightList)
					{
						copyrightListToString += dictionary.getFieldValue(key) + "/";
					}
					copyrightListToString = copyrightListToString.substring(0, copyrightListToString.length() - 1) + "觀賞。";
				}
			}
			catch (Exception ex)
			{
				copyrightListToString = "";
			}
		}

		String errMsg = activity.getString(R.string.vod_error_message_platform_copyright_not_match) + copyrightListToString;
		ServiceError error = new ServiceError(VodController.class, 0, errMsg, "");

		showErrorDialog(false, activity.getString(R.string.vod_error_title_copyright), error);
	}

	public boolean isPremiumMenu(View view)
	{
		Menu menu = getMenuFromView(view);
		if (menu == null)
		{
			return false;
		}
		if (menu.menu_type == null)
		{
			return false;
		}
		return menu.menu_type.equalsIgnoreCase("P");
	}

	public boolean isAuthenticated()
	{
		return BuildInfo.isCable();
	}

	/**
	 * Tears down everything tied to the activity; each block swallows errors so the following
	 * steps still run. Afterwards init must run again before the controller is used.
	 */
	public void release()
	{
		handler.removeCallbacks(delayedCategoryRunnable);

		try
		{
			if (gridView != null)
			{
				gridView.clearMenuFocusListener();
				gridView.clearContentFocusListener();
				gridView.resetState();
			}

			if (programInfoView != null)
			{
				programInfoView.clearMenuFocusListener();
				programInfoView.clearContentFocusListener();
				programInfoView.resetAllView();
			}

			if (programInfoView != null)
			{
				programInfoView.clearView();
			}

			clearHandlers();
		}
		catch (Exception e)
		{
			// teardown continues even if a view fails to release
		}

		try
		{
			ViewGroup vodGroup = gridView;
			if (vodGroup != null)
			{
				vodGroup.removeAllViews();
			}

			ViewGroup analyticsGroup = programInfoView;
			if (analyticsGroup != null)
			{
				analyticsGroup.removeAllViews();
			}

			if (rootLayout != null)
			{
				rootLayout.removeAllViews();
			}
		}
		catch (Exception e)
		{
			// teardown continues even if a view fails to clear
		}

		dialog = null;
		gridView = null;
		programInfoView = null;
		rootLayout = null;
		progressBar = null;
		activity = null;
	}

	/**
	 * True only when the current menu's type is exactly "P", case-sensitive unlike isPremiumMenu;
	 * it picks the play-history path in loads and refreshes.
	 */
	public boolean isCountdownActive()
	{
		if (currentMenu == null)
		{
			return false;
		}
		else
		{
			String menuType = currentMenu.menu_type;
			if (menuType == null)
			{
				return false;
			}
			else
			{
				return menuType.equals("P");
			}
		}
	}

	public void startCountDown()
	{
		isLocked = true;
		// Starting restarts the full 25-second window.
		countDownTimer.start();
	}

	public void stopCountDown()
	{
		isLocked = false;
		countDownTimer.cancel();
	}

	public void finishActivity()
	{
		activity.finish();
	}

	public boolean isFavoriteExist(String seriesId)
	{
		try
		{
			boolean isExist = getFavoriteStore().containsSeries(seriesId);
			Log.b("VodController", " is favorite exist : " + isExist + ",  series id = " + seriesId);
			return isExist;
		}
		catch (FavoriteStore.FavoriteException e)
		{
			e.printStackTrace();
			tryAutoLogin();
		}
		return false;
	}

	public void showConnectionError(ServiceError error)
	{
		OnClickListener confirmListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goBackToProgramGridView();
			}
		};

		showDialog(activity.getString(R.string.vod_error_title_connection_fail), error.getMessage(), error.getCode(), activity.getString(R.string.vod_button_confirm), confirmListener, "", null, null, true, false);
	}

	public void closePlayer()
	{
		hideLoading();
		dismissDialogs();

		finishActivity();
	}

	/**
	 * While keys are locked every key is swallowed; otherwise the event goes to whichever view is
	 * shown.
	 */
	public boolean dispatchKey(KeyEvent event)
	{
		if (isLocked)
		{
			return true;
		}

		// Keys go to whichever of the two views is currently the rootLayout's first child; only
		// when neither is shown does the fallback below run.
		if (rootLayout.getChildAt(0) == gridView)
		{
			return gridView.dispatchKeyEvent(event);
		}
		else if (rootLayout.getChildAt(0) == programInfoView)
		{
			return programInfoView.dispatchKeyEvent(event);
		}
		else
		{
			int code = event.getKeyCode();
			int action = event.getAction();

			Log.e("VodController", "VodController keyCode = " + code);
			Log.e("VodController", "VodController keyAction = " + action);

			// back and escape keys close the player
			if (code == 4 || code == 111)
			{
				// Both down and up events of these keys are consumed, but only the down event
				// closes the player.
				if (action == KeyEvent.ACTION_DOWN)
				{
					VodController.getInstance().closePlayer();
				}
			}
			else
			{
				boolean handled = rootLayout.dispatchKeyEvent(event);

				if (handled)
				{
					return true;
				}

				// Unhandled MENU keys on devices matching isLtrtkDevice are still reported as
				// handled.
				if (isLtrtkDevice(event.getKeyCode()))
				{
					return true;
				}

				return handled;
			}

			return true;
		}
	}

	/**
	 * Replaces any open message dialog. The second button gets focus; with isErrorMessage the
	 * dialog cannot be cancelled, and isLinear adds a progress indicator. The cancel listener is
	 * called with a null view.
	 */
	public void showDialog(final String title, final String message, final String subtitle, final String secondButtonString, final OnClickListener secondButtonClickListener, final String firstButtonString, final OnClickListener firstButtonClickListener, final OnClickListener canceledListener, final boolean isErrorMessage, final boolean isLinear)
	{
		hideLoading();

		dismissDialogs();

		dialog = new MessageDialog(activity, null);

		if (title != null && !title.equals(""))
		{
			dialog.setTitle(title);
		}
		else
		{
			dialog.setTitleVisibility(View.GONE);
		}

		if (message != null && !message.equals(""))
		{
			dialog.setContentText(message);
		}

		if (subtitle != null && !subtitle.equals(""))
		{
			dialog.setSubtitle(subtitle);
		}

		if (secondButtonString != null && !secondButtonString.equals(""))
		{
			dialog.setSecondButton(secondButtonString, secondButtonClickListener);
			dialog.requestButtonFocus(1);
		}

		if (firstButtonString != null && !firstButtonString.equals(""))
		{
			dialog.setFirstButton(firstButtonString, firstButtonClickListener);
		}

		if (canceledListener != null)
		{
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialogInterface)
				{
					canceledListener.onClick(null);
				}
			});
		}

		if (isErrorMessage)
		{
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		dialog.show();

		if (isLinear)
		{
			dialog.showProgress();
		}
	}

	/**
	 * Also unlocks keys through hideLoading. Each tracked dialog is closed if showing and its
	 * field nulled, so a later dismiss does nothing.
	 */
	public void dismissDialogs()
	{
		hideLoading();

		Dialog pinDialog = messageDialog;
		if (pinDialog != null)
		{
			if (pinDialog.isShowing())
			{
				messageDialog.dismiss();
			}

			messageDialog = null;
		}

		if (dialog != null)
		{
			dialog.dismissDialog();
			dialog.setOnCancelListener(null);
			dialog = null;
		}

		Dialog packageDialog = packageConfirmDialog;
		if (packageDialog != null)
		{
			if (packageDialog.isShowing())
			{
				packageConfirmDialog.dismiss();
			}

			packageConfirmDialog = null;
		}

		Dialog creditCardDialog = errorDialog;
		if (creditCardDialog != null)
		{
			if (creditCardDialog.isShowing())
			{
				errorDialog.dismiss();
			}

			errorDialog = null;
		}

		Dialog progressDialog = accountDialog;
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
			{
				accountDialog.dismiss();
			}

			accountDialog = null;
		}

		Dialog confirmDialog = cache;
		if (confirmDialog != null)
		{
			if (confirmDialog.isShowing())
			{
				cache.dismiss();
			}

			cache = null;
		}
	}

	public Account getAccount()
	{
		return account;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public boolean isFreeMenu(View view)
	{
		Menu menu = getMenuFromView(view);
		if (menu == null)
		{
			return false;
		}
		if (menu.menu_type == null)
		{
			return false;
		}
		return menu.menu_type.equalsIgnoreCase("F");
	}

	/**
	 * The dialog is not cancelable, so the confirm button is the only way out; with needToFinish
	 * it also finishes the activity. getCode and getMessage must not return null.
	 */
	public void showErrorDialog(final boolean needToFinish, String title, ServiceError error)
	{
		hideLoading();
		dismissDialogs();

		String errorCode = error.getCode();

		OnClickListener confirmListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissDialogs();
				if (needToFinish)
				{
					activity.finish();
				}
			}
		};

		dialog = new MessageDialog(activity, null);

		if (title != null && !title.equals(""))
		{
			dialog.setTitle(title);
		}

		if (!error.getMessage().equals(""))
		{
			// This code's own message is replaced by a resource text followed by a fixed contact
			// sentence.
			if (errorCode.equals("42000065"))
			{
				dialog.setContentText(activity.getString(R.string.vod_server_error_42000065) + "，" + "如仍有疑慮，請電洽客服：(02)5550-0100");
			}
			else
			{
				dialog.setContentText(error.getMessage());
			}
		}

		// A non-empty error code is shown as the dialog subtitle.
		if (!errorCode.equals(""))
		{
			dialog.setSubtitle(errorCode);
		}

		dialog.setSecondButton(activity.getString(R.string.vod_button_confirm), confirmListener);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	/**
	 * Loads filter options for the current content type from the server, or a cached or bundled
	 * copy, and puts them on the grid; all failures are only logged.
	 */
	public void loadFilterData()
	{
		Log.b("VodController", "VodController not FilterView loadFilterData ");
		if (getActivity() != null && !getActivity().isFinishing())
		{
			DataCallback filterCallback = new DataCallback()
			{
				@Override
				public void Fail(ServiceError err)
				{
					Log.c("VodController", "VodController getFilter error : " + err.toString());
				}

				@Override
				public void Success(DataObject response)
				{
					GetFilterData data = (GetFilterData) response.getData();
					try
					{
						ArrayList list = FilterHandler.getListFromMap(VodController.getInstance().getCurrentContentType(), data.mGetFilterData);
						Log.b("VodController", "VodController not FilterView loadFilterData VodController.getInstance().getCurrentContentType():" + VodController.getInstance().getCurrentContentType());
						if (list != null)
						{
							gridView.setFilterData(list);
							Log.b("VodController", "VodController not FilterView loadFilterData Success != null");
						}
						else
						{
							Log.b("VodController", "VodController not FilterView loadFilterData Success == null");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Fail(VodController.getInstance().createError(ErrorMessages.parseErrorServerFault, "ERR0x0000707"));
					}
				}
			};
			getInstance().getFilter(filterCallback);
		}
	}

	public void showOffShelfError()
	{
		ServiceError error = new ServiceError(VodController.class, 0, activity.getString(R.string.vod_error_message_off_shelf), "");
		showErrorDialog(false, activity.getString(R.string.vod_error_title_video_play_fail), error);
	}

	/**
	 * Shows the progress bar on the main thread; unlike the load paths it does not lock keys.
	 */
	public void showProgress()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (progressBar != null)
				{
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Returns the first asset's id, which may be null, or an empty string when the program, its
	 * asset list or its first asset is missing.
	 */
	public String getAssetId(ProgramInformation programInformation)
	{
		String assetId = "";

		if (programInformation != null)
		{
			ArrayList<Asset> assets = programInformation.assets;

			if (assets != null && !assets.isEmpty())
			{
				Asset firstAsset = assets.get(0);

				if (firstAsset != null)
				{
					assetId = firstAsset.asset_id;
					Log.j("VodController", " Contoso return assetId = " + assetId);
					return assetId;
				}
				else
				{
					Log.c("VodController", " Contoso assets.get(0)  = null or empty , return empty string");

					return "";
				}
			}
			else
			{
				Log.c("VodController", " Contoso getAssetId assets = null or empty , return empty string, " + programInformation.title + ", content_id = " + programInformation.content_id + ", " + programInformation.assets + " isAutoPlay= " + autoPlay);
				return "";
			}
		}
		else
		{
			Log.c("VodController", " Contoso getAssetId programInformation = null, return empty string");
			return "";
		}
	}

	/**
	 * Logged-in users get their play history for the current content type; without an account the
	 * not-logged-in notice is shown instead.
	 */
	public void refreshBookmarkGridView(DataCallback callback)
	{
		Log.b("VodController", "VodController refreshBookmarkGridView -> PlayHistoryHandler.getAllList ");
		if (getAccount() != null)
		{
			gridView.hideNoHistory();
			PlayHistoryHandler.getInstance().getItemsByContentType(getCurrentContentType(), callback);
		}
		else
		{
			hideLoading();
			gridView.showHistoryNotLogin();
		}
	}

	/**
	 * A target URI in the result is opened first, whatever the request code. The codes match the
	 * launches here: 512 the player, 13107 the buy-now page and 8262 actor search.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.b("VodController", "VodController onActivityResult(" + requestCode + ", " + resultCode + ", " + data);

		if (data != null)
		{
			String targetUri = data.getStringExtra("result_extra_key_response_intent_target_uri");
			if (targetUri != null && !targetUri.equalsIgnoreCase(""))
			{
				openTargetUri(targetUri);
			}
		}

		switch (requestCode)
		{
			case 512:
				goPlayer = false;
				break;

			case 8193:
				refreshContent();
				break;

			case 13107:
				if (isAuthenticated())
				{
					refreshContent();
				}
				setLoading(false);
				break;

			case 8261:
				setLoading(false);
				break;

			// An actor-search result carries a content id, which replaces the detail page's
			// program.
			case 8262:
			{
				// These early returns leave the loading flag
				// as it was, unlike the paths that reach setLoading(false).
				if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("result_extra_key_content_id"))
				{
					return;
				}

				Bundle extras = data.getExtras();
				if (extras == null)
				{
					return;
				}

				String selectedContentId = extras.getString("result_extra_key_content_id");
				if (selectedContentId == null || selectedContentId.equalsIgnoreCase(""))
				{
					return;
				}

				programInfoView.resetAllView();
				loadProgramByContentId(selectedContentId);
				setLoading(false);
				break;
			}

			// Results from the login-related request codes: 768 applies the returned account, 769
			// clears it, 772 only clears loading, and any other result closes the screen.
			case 514:
			case 515:
			case 516:
			case 517:
			case 518:
				setLoading(false);

				if (resultCode == 768)
				{
					Log.b("VodController", "VodController REQUEST_CODE_LOGIN --> RESULT_OK ");
					if (data != null && data.getExtras() != null)
					{
						com.normedex.lib.data.account.object.LoginResult loginResult = (com.normedex.lib.data.account.object.LoginResult) data.getSerializableExtra("result_extra_key_response_login_result_object");
						if (loginResult != null)
						{
							account = loginResult.account;
							ServiceHandler.getInstance().setAccount(account);

							GetConfigNoAuth config = NoAuthUrlDeployer.getInstance().getConfig();
							// The login result's configuration is used only when none was deployed
							// yet.
							if (config == null)
							{
								config = loginResult.getConfigNoAuth;
								NoAuthUrlDeployer.getInstance().applyConfig(loginResult.getConfigNoAuth);
							}

							String deviceId = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
							ParentalControlHandler.getInstance().init(activity, config.getUrlsByServiceName("ClientVarService"), account.getAccountId(), deviceId, account.getToken());
							NoAuthUrlDeployer.getInstance().applyConfig(config);

							Log.e("VodController", "VodController checkBookmark Reset" + account.getAccountId());
							PlayHistoryHandler.getInstance().initAccount(config.getUrlsByServiceName("ClientVarService"), account.getAccountId(), config.deviceId, account.getToken());
							Log.b("VodController", "VodController REQUEST_CODE_LOGIN --> RESULT_OK ==> account : " + account);
							account.toString();

							gridView.refreshLoginState();
							programInfoView.reloadView();

							if (loginCallback != null)
							{
								DoLogin login = new DoLogin(account.getMobileNumber());
								login.account = account;
								loginCallback.Success(login);
							}
							return;
						}
					}

					if (loginCallback != null)
					{
						ServiceError error = createError("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519");
						loginCallback.Fail(error);
					}
					return;
				}
				else if (resultCode == 769)
				{
					account = null;
					ServiceHandler.getInstance().setAccount(null);
					ParentalControlHandler.getInstance().turnOff();
					CccDataHandler.getInstance().clearAllCaches();
					gridView.clearFocusState();

					if (loginCallback != null)
					{
						ServiceError error = createError("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519");
						loginCallback.Fail(error);
					}
					return;
				}
				else if (resultCode == 772)
				{
					setLoading(false);
					return;
				}

				setLoading(false);
				activity.finish();
				break;

			default:
				break;
		}
	}

	public void openAccountPage()
	{
		setLoading(true);

		LoginIntents.loginDefault(activity);
	}

	/**
	 * Loading stays set until a button is pressed: the positive one opens login, and the negative
	 * one and cancelling clear the flag.
	 */
	public void showLoginConfirm()
	{
		setLoading(true);

		getInstance().showDialog(activity.getString(R.string.vod_dialog_confirm_login_title), activity.getString(R.string.vod_dialog_confirm_login_message), "", activity.getString(R.string.vod_dialog_confirm_login_button_positive), cancelListener, activity.getString(R.string.vod_dialog_confirm_login_button_negative), dialogClickListener, dialogClickListener, false, false);
	}

    /**
     * Empty when logged out; every data request in this class sends it.
     */
    public String getAccountId2() {
        return account != null ? account.getAccountId() : "";
    }

    /**
     * Clears both views and dialogs when the screen is hidden, except while the player is being
     * opened. Because the views are nulled first, releaseViews then builds fresh ones through
     * init.
     */
    public void onHideView() {
        Log.b("VodController", "VodController onHideView , isGoPlayer = " + isGoPlayer());
        if (isGoPlayer()) {
            return;
        }

        if (gridView != null) {
            gridView.clearMenuFocusListener();
            gridView.clearContentFocusListener();
            gridView.resetState();
        }

        if (programInfoView != null) {
            programInfoView.clearMenuFocusListener();
            programInfoView.clearContentFocusListener();
            programInfoView.resetAllView();
        }

        if (programInfoView != null) {
            programInfoView.clearView();
        }

        clearViews();
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }

        gridView = null;
        programInfoView = null;

        hideLoading();
        dismissDialogs();
        releaseViews();
    }

    public String getLastMenuId() {
        return bundleType;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Takes a finished play from the player: the item replaces the stored bookmark, the matching
     * card is removed from the generated list, and checkRunnable saves it, which leads on to a
     * history refresh.
     */
    public void playerAddBookmarkItem(String contentIdOfItem, HistoryItem historyItem, ProgramInformation programInformation, long playTime) {
        if (historyItem == null) {
            Log.e("VodController", " Android TV WatchNext test playerAddBookmarkItem fail, bookmark item is null");
            return;
        }

        Log.b("VodController", " Android TV WatchNext test, playerAddBookmarkItem = " + historyItem.toJsonObject());
        bookmarkItem = historyItem;
        bookmarkContentId = contentIdOfItem;
        BookmarkListGenerator.getInstance().removeBookmark(bookmarkItem.getSeriesId(), bookmarkItem.getSeason(),
                bookmarkItem.getEpisode(), bookmarkItem.getVideoType(), bookmarkItem.getGroupId());

        handler.removeCallbacks(checkRunnable);
        handler.removeCallbacks(autoPlayRunnable);
        handler.post(checkRunnable);
    }

    public Series getSeries() {
        return currentSeries;
    }

    /**
     * Offline, the cached or bundled filter is used. Online, the server filter is requested; a
     * good answer is saved as JSON through Jackson for later offline use before the callback gets
     * it, and any failure falls back to the local copies.
     */
    public void fetchServerFilterData(final DataCallback dataCallback) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!NetworkHandler.getInstance(activity).isOnline(activity)) {
            Log.b("VodController", "VodController network fail, getLocalCacheData()");
            loadFilterData(dataCallback);
            return;
        }
        filterLoading = true;

        GetConfigNoAuth getConfigNoAuth = NoAuthUrlDeployer.getInstance().getConfig();
        final FilterHandler filterHandler = new FilterHandler(getConfigNoAuth.serviceId, getConfigNoAuth.getUrlByServiceName("content_filter"));
        filterHandler.requestFilter(new DataCallback() {
            @Override
            public void Success(DataObject dataObject) {

                if (dataObject == null) {
                    Fail(createError("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005519"));
                    return;
                }

                // A closed screen ends the request without calling back.
                if (getActivity() == null || getActivity().isFinishing()) {
                    filterLoading = false;
                    return;
                }

                if (dataObject.getDataClass() != GetFilterData.class) {
                    Fail(createError("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005519"));
                    return;
                }
                GetFilterData getFilterData = (GetFilterData) dataObject.getData();
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    String filterDataJson = objectMapper.writeValueAsString(getFilterData.mGetFilterData);
                    filterHandler.saveFilterJson(activity, filterDataJson);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }

                dataCallback.Success(dataObject);
                filterLoading = false;
            }

            @Override
            public void Fail(ServiceError serviceError) {
                filterLoading = false;
                Log.c("VodController", "VodController getServerFilterDataError = "+serviceError);
                loadFilterData(dataCallback);
            }
        });
    }

    /**
     * Goes back one submenu level. The popped node's list and focus index are restored, with its
     * text as the title, which is the name of the category that was opened; false when nothing is
     * left or the node has no list, although the node is still popped.
     */
    public boolean showPreviousMenu() {
        boolean canGoBack = false;
        if (breadcrumbStack.isEmpty()) {
            canGoBack = false;
        } else {
            Node prevNode = (Node) breadcrumbStack.pop();
            if (prevNode != null && prevNode.entries != null && !prevNode.entries.isEmpty()) {
                categories = prevNode.entries;
                String title = prevNode.text;
                gridView.clearMenuFocusListener();
                gridView.setMenuDataList(convertCategories(categories));
                gridView.setBreadcrumbTitle(title + "");
                gridView.setOnMenuFocusChangeListener(menuFocusListener);
                gridView.setOnMenuClickListener(menuClickListener);
                gridView.setOnContentFocusChangeListener(contentFocusListener);
                gridView.setOnContentClickListener(contentClickListener);
                gridView.clearFocusState();
                int focusIndex = prevNode.index;
                gridView.focusCategory(focusIndex);

                canGoBack = true;
            } else {
                canGoBack = false;
            }
        }
        return canGoBack;
    }

    /**
     * Asks before deleting a play-history entry, built from the program's ids and the current
     * content type. The confirm dialog then shows progress; success refreshes the history grid and
     * failure shows an error.
     */
    public void confirmRemoveBookmark(final Program program) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //remove
                HistoryItem bookmarkItem = new HistoryItem();
                bookmarkItem.setContentType(getContentId());
                bookmarkItem.setEpisode(program.episode);
                bookmarkItem.setSeason(program.season);
                bookmarkItem.setSeriesId(program.series_id);
                bookmarkItem.setContentId(program.content_id);

                dialog.showProgress();
                PlayHistoryHandler.getInstance().removeItem(bookmarkItem, new DataCallback() {
                    @Override
                    public void Success(DataObject dataObject) {
                        handler.removeCallbacks(autoPlayRunnable);
                        handler.post(autoPlayRunnable);
                    }

                    @Override
                    public void Fail(ServiceError serviceError) {
                        dismissDialogs();
                        showErrorDialog(false, "刪除觀看紀錄失敗", serviceError);
                    }
                });
            }
        };
        View.OnClickListener onCancel = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialogs();
            }
        };
        getInstance().showDialog(activity.getString(R.string.vod_dialog_confirm_remove_bookmark_title),
                activity.getString(R.string.vod_dialog_confirm_remove_bookmark_pre_wording) + "【" + program.title + "】" + activity.getString(R.string.vod_dialog_confirm_remove_bookmark_last_wording),
                "",
                activity.getString(R.string.vod_dialog_confirm_remove_bookmark_positive_button),
                onClick,
                activity.getString(R.string.vod_dialog_confirm_remove_bookmark_negative_button),
                onCancel,
                null,
                false,
                false
        );
    }

    /**
     * Only P menus show play history, so other menus return after the dialogs are dismissed.
     */
    public void refreshBookmarkGridView() {
        dismissDialogs();
        if (!isCountdownActive()) {
            return;
        }
        Log.e("VodController", "VodController refreshBookmarkGridView -> focusedCategory " + currentMenu.menu_id);

        refreshBookmarkGrid(dataCallback);
    }

    /**
     * Works only while the detail page is shown; the program cache is cleared so the reload
     * fetches fresh data.
     */
    public void reloadLastProgram() {
        try {
            if (rootLayout != null && programInfoView != null && rootLayout.indexOfChild(programInfoView) != -1) {
                CccDataHandler.getInstance().clearProgramInfoCache();
                loadProgramByContentId(lastContentId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 8262 brings the chosen program back through onActivityResult.
     */
    public void openActorSearch(String actorInContent) {
        Intent intent = new Intent(activity, ActorSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_actor", actorInContent);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 8262);
    }

    public void refreshContent() {
        try {
            if (rootLayout != null && programInfoView != null && rootLayout.indexOfChild(programInfoView) != -1) {
                programInfoView.reloadView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search runs in a new task inside this app's package, and this screen is finished.
     */
    public void openSearch() {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.setPackage(this.getActivity().getApplication().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        finishActivity();
    }

    public ArrayList getFilterOriginalList() {
        return contentList;
    }

    /**
     * Steps forward through categoryList and wraps, so in a list of 5 the index goes from 4 to 0;
     * -1 means no known position and nothing happens.
     */
    public void nextProgram() {
        if (categoryList == null || categoryList.isEmpty() || currentIndex == -1) {
            return;
        }

        currentIndex++;
        if (currentIndex >= categoryList.size()) {
            currentIndex = 0;
        }

        Program program = (Program) categoryList.get(currentIndex);
        if (program != null) {
            cacheContentIndex = currentIndex;
            loadProgramByContentId(program.content_id);
        }
    }

    public Menu getMenuFromView(View view) {
        MenuItem menuItem = findMenuItem(view);

        if (menuItem == null) {
            return null;
        }
        Object object = menuItem.data;
        if (object == null) {
            return null;
        }
        if (!(object instanceof Menu)) {
            return null;
        } else {
            return (Menu) object;
        }
    }

    /**
     * Steps backward and wraps, so index 0 goes to the last program.
     */
    public void previousProgram() {
        if (categoryList == null || categoryList.isEmpty() || currentIndex == -1) {
            return;
        }

        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = categoryList.size() - 1;
        }

        Program program = (Program) categoryList.get(currentIndex);
        if (program != null) {
            cacheContentIndex = currentIndex;
            loadProgramByContentId(program.content_id);
        }
    }

    /**
     * Copies the list without "TV" in any case; entries must be Strings.
     */
    public ArrayList filterOutTv(ArrayList list) {
        ArrayList newList = new ArrayList();
        if (list != null) {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                String cat = (String) iter.next();
                if (!cat.equalsIgnoreCase("TV")) {
                    newList.add(cat);
                }
            }
        }
        return newList;
    }

    /**
     * Removes the series from favourites; the callbacks post their UI work to the main thread, and
     * a store exception re-initialises the store and shows a network error.
     */
    public void cancelBookmark(final ProgramInformation programInformation) {
        try {
            getDataSource().removeSeries(programInformation.series_id, new FavoriteStore.FavoriteCallback() {
                @Override
                public void onSuccess(String seriesId) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            programInfoView.reloadView();
                        }
                    });
                }

                @Override
                public void onError(ServiceError serviceError) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(false, "取消收藏失敗", serviceError);
                        }
                    });
                }
            });
        } catch (FavoriteStore.FavoriteException fe) {
            fe.printStackTrace();
            tryAutoLogin();
            showErrorDialog(false, "收藏失敗", createError("網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500"));
        }

    }

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Locks keys with the countdown and records the id for reloadLastProgram; the answer goes to
     * filterCallback, which shows the detail page.
     */
    public void loadProgramByContentId(String contentId) {
        showProgress();
        startCountDown();
        Log.e("VodController", "VodController samTrace : 2. VodController.getProgramInformationByContentId ");
        lastContentId = contentId;
        CccDataHandler.getInstance().getProgramInformation(contentId, getAccountId2(), filterCallback);
    }

    public void clearPendingCallback() {
        this.pendingCallback = null;
    }

    /**
     * Refreshes the shown detail page through programInfoCallback instead of building a new one.
     */
    public void loadProgramInfo(String contentId) {
        this.currentContentId = contentId;
        showProgress();
        CccDataHandler.getInstance().getProgramInformation(contentId, getAccountId2(), programInfoCallback);
    }

    public void loadSeries(String series_id) {
        CccDataHandler.getInstance().getRelatedProgram(series_id, "", relatedProgramCallback);
    }

    /**
     * Keeps the callback for onLoginResult, then makes sure a MAC exists, fetching it if needed,
     * before loading the no-auth configuration; no MAC shows an error that closes the screen.
     */
    public void loadBookmarkData(DataCallback callback) {
        this.callback = callback;
        setLoading(true);
        if (MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue() == null) {
            MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).fetchMac(activity, new MacAddressUtils.MacCallback() {

                @Override
                public void onMacReady(String mac, Map macMap) {
                    if (mac == null || mac.equalsIgnoreCase("")) {
                        error("無法取得網卡實體位置，請確認是否有網路連線能力。如仍有疑慮，請電洽客服：(02)0000-0000");
                        return;
                    } else {
                        loadNoAuthConfig();
                    }
                }

                @Override
                public void error(String error) {
                    showErrorDialog(true, "系統錯誤", createError("無法取得實體網卡位置", "ERR0x0005514"));
                }
            });
        } else {
            loadNoAuthConfig();
        }
    }

    /**
     * Picks the series episode to play when history has none: the season matching the program's
     * season ignoring case, else the first; then the first episode with a video type and an
     * episode other than "0", else the first with a video type. Any error, including a missing
     * tree, returns null.
     */
    public String getSeriesContentIdWhenNoBookmark(ProgramInformation programInformation, Series series) {
        android.util.Log.e("VodController", "VodController sammmm getSeriesContentIdWhenNoBookmark ");

        try {
            ArrayList seasons = series.seasons;
            String originalSeason = programInformation.season;
            Season firstSeason = null;
            Iterator iter = seasons.iterator();
            while (iter.hasNext()) {
                Season season = (Season) iter.next();
                Log.b("VodController", "VodController compare search season : " + season.season + ", target season : " + originalSeason);
                if (season.season == null || !season.season.equalsIgnoreCase(originalSeason)) {
                    continue;
                } else {
                    firstSeason = season;
                    break;
                }
            }

            if (firstSeason == null) {
                firstSeason = (Season) seasons.get(0);
            }

            Episode first = null;
            ArrayList episodes = firstSeason.episodes;

            // prefer the first playable episode other than "0", else the first playable one
            For:
            {
                Episode episode;
                int count = episodes.size();

                for (int index = 0; index < count; ++index) {
                    episode = (Episode) episodes.get(index);
                    if (!episode.video_type.equalsIgnoreCase("")) {
                        if (!episode.episode.equalsIgnoreCase("0")) {
                            first = episode;
                            break For;
                        }
                    }
                }

                if (first == null) {
                    count = episodes.size();

                    for (int index = 0; index < count; ++index) {
                        episode = (Episode) episodes.get(index);
                        if (!episode.video_type.equalsIgnoreCase("")) {
                            first = episode;
                            break;
                        }
                    }
                }
            }

            if (first == null) {
                return null;
            } else {
                return first.content_id;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public String getToken() {
        return account != null ? account.getToken() : "";
    }

    /**
     * Drops the current views and, since both are null afterwards, init creates fresh ones for the
     * same activity.
     */
    public void releaseViews() {
        handler.removeCallbacks(delayedCategoryRunnable);
        if (gridView != null) {
            gridView.clearMenuFocusListener();
            gridView.clearContentFocusListener();
            gridView.resetState();
        }
        if (programInfoView != null) {
            programInfoView.clearMenuFocusListener();
            programInfoView.clearContentFocusListener();
            programInfoView.resetAllView();
        }
        if (programInfoView != null) {
            programInfoView.clearView();
        }

        clearViews();

        gridView = null;
        programInfoView = null;
        // Re-initialises with the same activity, rootLayout and progress bar after the views are
        // dropped.
        init(activity, rootLayout, progressBar);
    }

    public void resetCurrentProgramList() {
        if (contentList != null && !contentList.isEmpty()) {
            categoryList = new ArrayList(contentList);
        } else {
            Log.c("VodController", "VodController SamTrace resetCurrentProgramListFromFilter filterOriginalList = null !");
        }
    }

    /**
     * Leaves the detail page for the grid, restoring focus to the card last opened.
     */
    public void goBackToProgramGridView() {
        autoPlay = false;
        currentIndex = -1;

        // A View can have only one parent, so the rootLayout is emptied before gridView is added
        // back below.
        rootLayout.removeAllViews();
        releaseTracker();

        clearViews();

        if (programInfoView != null) {
            programInfoView.setBreadcrumbTitle("");
        }

        currentSeries = null;

        // Returns to the search screen by finishing instead of re-adding the grid. The rootLayout
        // was already emptied above.
        if (backToSearch) {
            finishActivity();
            return;
        }

        rootLayout.addView(gridView);

        Log.c("VodController", "VodController SamTrace goBackToProgramGridView " +
                "checkExtraCatalogIndex = " + checkExtraCatalogIndex + ", cache_content_index = " + cacheContentIndex
                + ", default_focus_menu_index = " + defaultFocusMenuIndex + ", cache_content_id_for_uri_query = " + cacheContentIdForUriQuery
        );

        if (checkExtraCatalogIndex != -1) {
            renderMenuImmediately = true;
            gridView.focusCategory(checkExtraCatalogIndex);
        } else {
            // After an extra content id, focus goes to that content's card once and the saved id
            // is cleared; with no id the default menu is focused.
            if (cacheContentIndex == -1) {
                if (cacheContentIdForUriQuery != null && !cacheContentIdForUriQuery.equals("")) {
                    gridView.saveCategoryFocusIndex();
                    gridView.focusContentByContentId(cacheContentIdForUriQuery);
                    cacheContentIdForUriQuery = "";
                } else {
                    gridView.focusCategory(defaultFocusMenuIndex);
                }
                return;
            }

            // For P menus the history list may have been reordered, so the card is found again by
            // content id; currentContentId c at position 3 now sets cacheContentIndex to 3.
            if (isCountdownActive() && categoryList != null && !categoryList.isEmpty() && currentContentId != null && !currentContentId.equalsIgnoreCase("")) {
                int count = categoryList.size();
                for (int i = 0; i < count; i++) {
                    Program p = (Program) categoryList.get(i);
                    String contentId = p.content_id;
                    if (this.currentContentId.equalsIgnoreCase(contentId)) {
                        cacheContentIndex = i;
                        break;
                    }
                }
            }

            gridView.focusContent(cacheContentIndex);
        }
    }

    /**
     * Puts the unfiltered programs back into categoryList and redisplays them.
     */
    public void restoreProgramList() {
        if (contentList != null && !contentList.isEmpty()) {
            categoryList = new ArrayList(contentList);
            showMenuList(gridView.isContentFirst(), categoryList);
        }
    }

    static Series getSeries(VodController controller) {
        return controller.currentSeries;
    }

    static Account getAccount(VodController controller) {
        return controller.account;
    }

    static void showProgramDetail(VodController controller, ProgramInformation information, Series series, DataObject dataObject) {
        controller.showProgramDetail(information, series, dataObject);
    }

    static void showSeriesDetail(VodController controller, ProgramInformation information, Series series) {
        controller.playEpisode(information, series);
    }

    /**
     * The episode to play could not be resolved from the play history.
     */
    static void showErrorDialog(VodController controller, ProgramInformation information) {
        controller.hideLoading();
        ServiceError error = controller.createError(controller.activity.getString(R.string.vod_error_message_play_video_fail), "ERR0x0005519");
        controller.showErrorDialog(false, controller.activity.getString(R.string.vod_error_title_video_play_fail), error);
    }

    /**
     * Forwards with the names shifted: menuType becomes content_type, menuId the search keyword,
     * sortingColumn the category id and contentType the vod type.
     */
    static void loadCategoryProgram(VodController controller, String menuType, String menuId, String sortingColumn, String contentType, DataCallback callback) {
        controller.requestCategoryList(menuType, menuId, sortingColumn, contentType, callback);
    }

    static Activity activityOf(VodController controller) {
        return controller.activity;
    }

    static Activity getActivityOf(VodController controller) {
        return controller.activity;
    }

    static ProgramGridView gridOf(VodController controller) {
        return controller.gridView;
    }

    static Handler getHandler(VodController controller) {
        return controller.handler;
    }

    static Menu getMenu(VodController controller) {
        return controller.currentMenu;
    }

    static ProgramInformation getProgramInformation(VodController controller) {
        return controller.currentProgram;
    }

    static ProgramInformationView getProgramInfoView(VodController controller) {
        return controller.programInfoView;
    }

    static DataCallback getProgramListCallback(VodController controller) {
        return controller.programListCallback;
    }

    /**
     * Errors from series-tree loads are reported through the same callback as program lists.
     */
    static DataCallback getErrorCallback(VodController controller) {
        return controller.programListCallback;
    }

    /**
     * Purchase failures from filterCallback are forwarded to the listener set by setDataCallback.
     */
    static DataCallback getPurchaseCallback(VodController controller) {
        return controller.pendingCallback;
    }

    static DataCallback getCheckCallback(VodController controller) {
        return controller.checkCallback;
    }

    static PlayHistoryHandler.HistoryItem bookmarkItemOf(VodController controller) {
        return controller.bookmarkItem;
    }

    static String getBookmarkContentId(VodController controller) {
        return controller.bookmarkContentId;
    }

    static ArrayList getBreadcrumbEntries(VodController controller) {
        return controller.categories;
    }

    static Stack getBreadcrumbStack(VodController controller) {
        return controller.breadcrumbStack;
    }

    static ArrayList getFilteredMenus(VodController controller, ArrayList list) {
        return controller.convertCategories(list);
    }

    static View.OnClickListener getMenuClickListener(VodController controller) {
        return controller.menuClickListener;
    }

    static View.OnFocusChangeListener getContentFocusChangeListener(VodController controller) {
        return controller.contentFocusListener;
    }

    static View.OnClickListener getContentClickListener(VodController controller) {
        return controller.contentClickListener;
    }

    static View.OnClickListener getInfoContentClickListener(VodController controller) {
        return controller.clickListener;
    }

    static int getFocusIndex(VodController controller) {
        return controller.cacheContentIndex;
    }

    static void storeBookmarkItem(VodController controller, PlayHistoryHandler.HistoryItem item) {
        controller.bookmarkItem = item;
    }

    static void setContentList(VodController controller, ArrayList list) {
        controller.categoryList = list;
    }

    static void setContentPageData(VodController controller, boolean wide, ArrayList list) {
        controller.updateContentList(wide, list);
    }

    /**
     * A view counts as visible while it is attached to a parent.
     */
    static boolean isMenuVisible(VodController controller) {
        return controller.gridView != null && controller.gridView.getParent() != null;
    }

    static boolean isContentVisible(VodController controller) {
        return controller.programInfoView != null && controller.programInfoView.getParent() != null;
    }

    static void setRefreshing(VodController controller, boolean flag) {
        controller.needsRefresh = flag;
    }

    static void setDetailShown(VodController controller, boolean flag) {
        controller.isDetailShown = flag;
    }

    /**
     * Each timer tick continues only while keys are still locked.
     */
    static boolean shouldContinueCountDown(VodController controller) {
        return controller.isLocked;
    }

    static void onContentTypesLoaded(VodController controller) {
        controller.loadMenu();
    }

    static void refreshPage(VodController controller) {
        controller.dismissDialogs();
    }

    static void resetPageState(VodController controller) {
        controller.clearBreadcrumbStack();
    }

    static void onItemFocused(VodController controller, Object item) {
        controller.onMenuLoaded(item);
    }

    static void onServerChecked(VodController controller) {
        controller.initNoAuthConfig();
    }

    static void onParentalDenied(VodController controller) {
        controller.showParentalPinDialog();
    }

    static void onInvalidPin(VodController controller) {
        Toast.makeText(controller.activity, controller.activity.getString(R.string.vod_error_message_parental_pin_invalid), Toast.LENGTH_SHORT).show();
        controller.showParentalPinDialog();
    }

    /**
     * The program passed the parental check: it is played.
     */
    static void onPendingProgram(VodController controller, ProgramInformation information) {
        controller.hideLoading();
        controller.gotoPlayer(information);
    }

    static void onRequestCableVod(VodController controller, int purchaseType, String purchaseData, String contentId, String contentType, boolean detailShown, ProgramInformation info,
                                  String packageId, String priceText, String programName, String priceType) {
        controller.requestCableVod(purchaseType, purchaseData, contentId, contentType, detailShown, info, packageId, priceText, programName, priceType);
    }

    /**
     * The operator id could not be fetched: the plain purchase confirmation is shown instead.
     */
    static void handlePurchaseFailure(VodController controller, ProgramInformation information, String title, String message, String negativeLabel, String positiveLabel) {
        controller.confirmPurchase(information, title, message, negativeLabel, positiveLabel);
    }

    static TvodCreditCardDialog getErrorDialog(VodController controller) {
        return controller.errorDialog;
    }

    static void sendPurchaseRequest(VodController controller, JSONObject purchaseJson, DataClass.CreditCardInformation cardInfo, DataClass.PackageInfo packageInfo, ProgramInformation programInfo) {
        controller.sendPurchase(purchaseJson, cardInfo, packageInfo, programInfo);
    }

    /**
     * A click on a program card: from the grid (fromGrid) its detail page is loaded and its
     * position kept for the way back; from the detail page (a related program) the detail page
     * switches to it.
     */
    static void handleContentClick(VodController controller, View view, boolean fromGrid) {
        if (view == null || !(view.getTag() instanceof ExtendedItem)) {
            controller.hideLoading();
            return;
        }
        ExtendedItem item = (ExtendedItem) view.getTag();
        if (!(item.payload instanceof Program)) {
            controller.hideLoading();
            return;
        }
        Program program = (Program) item.payload;
        if (fromGrid) {
            // The card's item type holds its grid position, which goBackToProgramGridView
            // refocuses.
            controller.cacheContentIndex = item.type;
            if (controller.categoryList != null) {
                controller.currentIndex = controller.categoryList.indexOf(program);
            }
            controller.currentContentId = program.content_id;
            controller.loadProgramByContentId(program.content_id);
        } else {
            // Set so the player later knows the request came from the detail page.
            controller.fromProgramInfo = true;
            controller.loadProgramByContentId(program.content_id);
        }
    }

    private void confirmPurchase(ProgramInformation information, String title, String message, String negativeLabel, String positiveLabel) {
        showProgramDialog(information, title, message, negativeLabel, positiveLabel);
    }

    private void showDefaultDialog(ProgramInformation information, String title, String message, String negativeLabel, String positiveLabel) {
        showProgramDialog(information, title, message, negativeLabel, positiveLabel);
    }

    private void openProgram(ProgramInformation information, String clickEvent) {
        dismissDialogs();
        purchaseWithCategory(information, clickEvent);
    }

    /**
     * The flag is set before launching so that onHideView, called as the screen goes away, does
     * not clear the views.
     */
    private void gotoPlayer(ProgramInformation information) {
        goPlayer = true;
        startPlayerActivity(information);
    }

    private boolean isGoPlayer() {
        return goPlayer;
    }

    /**
     * Reorders the arguments for PurchaseIntents, with the package category after the type and no
     * auto-close.
     */
    private void gotoPurchase(String bsmPkgCategory, String title, String contentId, String pathPart, String type) {
        PurchaseIntents.startPurchase(activity, title, contentId, pathPart, type, bsmPkgCategory, false);
    }

    /**
     * Removes every queued runnable and message, including pending guard resets and delayed loads.
     */
    private void clearHandlers() {
        handler.removeCallbacksAndMessages(null);
    }

    private MenuItem findMenuItem(View view) {
        return getTagData(view);
    }

    private String getBundleType() {
        return bundleType;
    }

    public String getCurrentContentType() {
        return contentId;
    }

    private FavoriteStore getDataSource() {
        return getFavoriteStore();
    }

    private void getFilter(DataCallback callback) {
        fetchServerFilterData(callback);
    }

    private void requestFilterData(DataCallback callback) {
        loadDefaultFilter(callback);
    }

    private void openTargetUri(String uri) {
        openUri(uri);
    }

    private void refreshBookmarkGrid(DataCallback callback) {
        refreshBookmarkGridView(callback);
    }

    private void refreshContentFocus() {
        // Only while the grid's cards hold focus: a grid filled for a focused menu leaves focus on the menu.
        if (gridView != null && cacheContentIndex >= 0 && gridView.isFocusLocked()) {
            gridView.focusContent(cacheContentIndex);
        }
    }

    private void resetState() {
        goPlayer = false;
        resetIntentExtras();
    }

    private void setFocusedContentId(String contentId) {
        this.focusedContentId = contentId;
    }

    private void showFavoriteFullDialog() {
        showFavoriteLimitDialog();
    }

    private void verifyAccount() {
        tryAutoLogin();
    }

    private void loadNoAuthConfig() {
        initNoAuthConfig();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void addFavorite(ProgramInformation programInformation) {
        // Favourites belong to an account: logged out, the login prompt is shown instead.
        if (getAccount() == null) {
            showLoginConfirm();
            return;
        }
        addToFavorite(programInformation);
    }

    public void loadProgram(String contentId) {
        loadProgramByContentId(contentId);
    }

    public Episode findEpisode(String targetVideoType, String targetGroupId, String targetEpisode, ArrayList episodeList) {
        return searchEpisode(targetVideoType, targetGroupId, targetEpisode, episodeList);
    }

    public Season findSeason(String targetSeason, ArrayList seasonList) {
        return searchSeason(targetSeason, seasonList);
    }

    public void openPurchasePage(ProgramInformation information, String clickEvent) {
        purchaseWithCategory(information, clickEvent);
    }

    public void showConnectionErrorPlaceholder() {
        showConnectionError(createError("網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500"));
    }

    /**
     * The operator's buy-or-not answer for a program: the first entity's texts fill the purchase
     * dialog. No answer falls back to the plain purchase confirmation.
     */
    static class CableVodCallback implements AccountServiceDataParser.BuyOrNotMessageCallback {
        private final VodController controller;
        private final int purchaseType;
        private final ProgramInformation information;
        private final String title;
        private final String message;
        private final String negativeLabel;
        private final String positiveLabel;

        CableVodCallback(VodController controller, int purchaseType, ProgramInformation information, String title, String message, String negativeLabel, String positiveLabel) {
            this.controller = controller;
            this.purchaseType = purchaseType;
            this.information = information;
            this.title = title;
            this.message = message;
            this.negativeLabel = negativeLabel;
            this.positiveLabel = positiveLabel;
        }

        @Override
        public void onBuyOrNotMessage(final List list) {
            if (list == null || list.isEmpty()) {
                Fail();
                return;
            }
            // Only the first entity is used; its message and button labels replace the defaults,
            // while the title is kept from the caller.
            final BuyOrNotMessageEntity entity = (BuyOrNotMessageEntity) list.get(0);
            controller.handler.post(new Runnable() {
                public void run() {
                    controller.hideLoading();
                    // Modes 3, 4 and 11 get the dialog whose action opens the purchase page; other
                    // modes get the action dialog, which acts only for mode 5.
                    if (purchaseType == 3 || purchaseType == 4 || purchaseType == 11) {
                        openDefaultDialog(controller, information, title, entity.message, entity.buttonLeft, entity.buttonRight);
                    } else {
                        openActionDialog(controller, purchaseType, entity.isFree, entity.packageId, title, entity.message, entity.buttonLeft, entity.buttonRight);
                    }
                }
            });
        }

        @Override
        public void Fail() {
            controller.handler.post(new Runnable() {
                public void run() {
                    controller.hideLoading();
                    handlePurchaseFailure(controller, information, title, message, negativeLabel, positiveLabel);
                }
            });
        }
    }

    /**
     * The answer of a TVOD purchase: the result goes to handlePurchaseResult on the main thread and
     * the one-minute network-error timer is cancelled.
     */
    static class PurchaseCallback extends GetPurchaseHandlerCallback {
        private final VodController controller;
        private final JSONObject purchaseJson;
        private final DataClass.CreditCardInformation cardInfo;
        private final DataClass.PackageInfo packageInfo;
        private final ProgramInformation programInfo;

        PurchaseCallback(VodController controller, JSONObject purchaseJson, DataClass.CreditCardInformation cardInfo, DataClass.PackageInfo packageInfo, ProgramInformation programInfo) {
            this.controller = controller;
            this.purchaseJson = purchaseJson;
            this.cardInfo = cardInfo;
            this.packageInfo = packageInfo;
            this.programInfo = programInfo;
        }

        @Override
        public void complete(final Object response) {
            // The timeout is cancelled before any handling, so the network-error dialog cannot
            // follow an answer that has arrived.
            controller.handler.removeCallbacks(controller.networkErrorRunnable);
            controller.handler.post(new Runnable() {
                public void run() {
                    try {
                        onPurchaseResult(controller, new JSONObject(String.valueOf(response)), purchaseJson, cardInfo, packageInfo, programInfo);
                    } catch (JSONException e) {
                        // An answer that is not a JSON object is reported through error, which
                        // shows the connection dialog.
                        error(controller.createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005509"));
                    }
                }
            });
        }

        @Override
        public void error(final ServiceError serviceError) {
            controller.handler.removeCallbacks(controller.networkErrorRunnable);
            controller.handler.post(new Runnable() {
                public void run() {
                    controller.hideLoading();
                    controller.dismissDialogs();
                    controller.showErrorDialog(false, "連線異常", serviceError);
                }
            });
        }
    }

    /**
     * Shows the package confirmation with the TVOD message; confirming it opens the credit-card
     * dialog for that package.
     */
    static class PurchaseMessageRunnable implements Runnable {
        private final VodController controller;
        private final JSONObject packageJson;
        private final ProgramInformation information;
        private final String message;

        PurchaseMessageRunnable(VodController controller, JSONObject packageJson, ProgramInformation information, String message) {
            this.controller = controller;
            this.packageJson = packageJson;
            this.information = information;
            this.message = message;
        }

        @Override
        public void run() {
            // A closed screen gets no dialog.
            if (controller.activity == null || controller.activity.isFinishing()) {
                return;
            }
            controller.hideLoading();
            controller.dismissDialogs();
            final DataClass.PackageInfo packageInfo = new DataClass.PackageInfo(packageJson);
            TvodPackageConfirmDialog packageDialog = new TvodPackageConfirmDialog(controller.activity);
            packageDialog.setPackageAnnounce(message);
            packageDialog.setPackageName(packageInfo.getPackageName());
            packageDialog.setPrice(packageInfo.getPriceDescription());
            packageDialog.setTargetName(information.title);
            packageDialog.setPositiveButton(controller.activity.getString(R.string.vod_button_confirm), new View.OnClickListener() {
                public void onClick(View v) {
                    controller.showPurchaseDialogForPackage(packageInfo, information);
                }
            });
            // Registered so dismissDialogs can close it later.
            setPackageConfirmDialog(controller, packageDialog);
            packageDialog.show();
        }
    }
}
