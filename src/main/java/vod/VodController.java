package vod;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import app.bookmark.BookmarkListGenerator;
import app.bookmark.ProjectSpecialCaseHandler;
import app.config.BuildInfo;
import app.config2.ApiResponse;
import app.config2.CccDataHandler;
import app.config2.NoAuthUrlDeployer;
import app.config2.PlayHistoryHandler;
import app.dialog.PurchaseConfirmDialog;
import app.dialog.PurchaseProgressDialog;
import app.dialog.TvodCreditCardDialog;
import app.dialog.TvodPackageConfirmDialog;
import app.error.ServiceError;
import app.intent.LoginIntents;
import app.model2.ListData;
import app.model2.Node;
import app.network.NetworkHandler;
import app.vod.programinfo.ProgramInformationView;
import com.js.litv.home.R;
import com.js.litv.vod.view.FilterView;
import com.js.litv.vod.view.ProgramGridView;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetCategoryProgram;
import com.normedex.lib.data.ccc.vod.GetContentType;
import com.normedex.lib.data.ccc.vod.GetMenu;
import com.normedex.lib.data.ccc.vod.GetProgramInformation;
import com.normedex.lib.data.ccc.vod.GetRelatedProgram;
import com.normedex.lib.data.ccc.vod.GetSeriesTree;
import com.normedex.lib.data.ccc.vod.SearchProgram;
import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.data.ccc.vod.object.ContentType;
import com.normedex.lib.data.ccc.vod.object.Menu;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.data.ccc.vod.object.SearchResult;
import com.normedex.lib.data.ccc.vod.object.Series;
import com.normedex.lib.data.parentalcontrol.HasKey;
import com.normedex.lib.data.parentalcontrol.LoginResult;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.view.PinKeypadDialog;
import com.normedex.lib.vod.view.MenuButton;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import ui.item.MenuItem;
import vod.favorite.FavoriteStore;

/**
 * Singleton holding the VOD page state. Its callbacks reach that state through accessors that take
 * the instance.
 */
public class VodController {
    private static final String TAG = "VodController";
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
    private int defaultFocusMenuIndex = 1;
    private Intent intent = null;
    private String contentId = "";
    private String bundleType = "";
    private String menuType = "";
    private String catalogId = "";
    private String contentId2 = "";
    private boolean autoPlay = false;
    private Integer focusTime = 0;
    private int categoryIndex = -1;
    private int cacheContentIndex = 0;
    private String cacheContentIdForUriQuery = "";
    boolean accessChecked = false;
    private boolean backToSearch = false;
    private String breadcrumb = null;
    private boolean isLoading2 = false;
    private Stack breadcrumbStack = null;
    private Menu currentMenu = null;
    private ArrayList categories = null;
    private boolean fromProgramInfo = false;
    private boolean isLocked = false;

    private final String channelServiceName = "channel_data_service";
    private String channelKey = BuildInfo.getDeviceTypeForGetUrls();
    private String bookmarkContentId = "";
    private PlayHistoryHandler.HistoryItem bookmarkItem = null;
    /**
     * Keys are content_type codes. This map is replaced wholesale by the server list, while
     * contentTypeLabels keeps the built-in names.
     */
    public HashMap contentTypeNames = new HashMap() {
        {
            put("movie", "隨選電影");
            put("drama", "隨選戲劇");
            put("comic", "隨選動漫");
            put("show", "隨選綜藝");
        }
    };
    public HashMap contentTypeLabels = new HashMap() {
        {
            put("movie", "隨選電影");
            put("drama", "隨選戲劇");
            put("comic", "隨選動漫");
            put("show", "隨選綜藝");
        }
    };

    private boolean isLoading = false;
    private ArrayList categoryList = null;
    private ArrayList contentList = null;
    private int currentIndex = -1;
    private String currentContentId = "";
    private Series currentSeries = null;
    private boolean isBookmarkMode = false;
    private boolean isEnabled = false;

    private final DataCallback contentTypeCallback = new DataCallback() {
        @Override
        public void Fail(ServiceError error) {
            showErrorDialog(true, activityOf(VodController.this).getString(R.string.vod_error_title_connection_fail), error);
        }

        @Override
        public void Success(ApiResponse response) {
            Log.e(TAG, "getContentType Success");
            if (response == null) {
                this.Fail(createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005509"));
                return;
            }
            // The data-class check comes before the cast below, so a response of another type is
            // reported as a parse error rather than thrown.
            if (response.getDataClass() != GetContentType.class) {
                this.Fail(createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005509"));
                return;
            }

            // Even when a response has arrived, an offline device is reported as a network error
            // and the flow stops here.
            NetworkHandler networkHandler = NetworkHandler.getInstance(activityOf(VodController.this));
            boolean isOnline = networkHandler.isOnline(activityOf(VodController.this));
            if (!isOnline) {
                ServiceError error = createError("網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500");
                showErrorDialog(true, activityOf(VodController.this).getString(R.string.vod_error_message_check_network), error);
                return;
            }
            GetContentType contentType = (GetContentType) response.getData();
            List<ContentType> dataContentType = contentType.data;
            // The built-in defaults are dropped, so only types the server returns remain. If one
            // content_type appears twice, the later name wins.
            contentTypeNames.clear();
            for (ContentType type : dataContentType) {
                String content_name = type.content_name;
                String content_type = type.content_type;
                contentTypeNames.put(content_type, content_name);
            }
            // An empty server list leaves the map empty and shows an error, and
            // onContentTypesLoaded is not called.
            if (contentTypeNames.isEmpty()) {
                ServiceError error = createError("可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522");
                showErrorDialog(true, activityOf(VodController.this).getString(R.string.vod_error_message_check_network), error);
                return;
            }
            onContentTypesLoaded(VodController.this);
        }
    };

    private final DataCallback bundleCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            showErrorDialog(true, activityOf(VodController.this).getString(R.string.vod_error_title_connection_fail), error);
        }

        public void Success(ApiResponse response) {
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

                // The page is refreshed and its state reset before the new menu list is read and
                // applied, so the focus index and bundle list below land on a fresh page.
                refreshPage(VodController.this);
                resetPageState(VodController.this);

                GetMenu getMenu = (GetMenu) response.getData();
                Log.b(TAG, "VodController menuTest content_name : " + getMenu.data.content_name);
                Log.b(TAG, "VodController menuTest content_type : " + getMenu.data.content_type);
                android.util.Log.d(TAG, "VodController flowDebug -> initMenuCallback -> content_name : " +
                        getMenu.data.content_name + ", content_type : " +
                        getMenu.data.content_type);

                setBundleId(VodController.this, getMenu.data.content_type);

                // count the "P" and "F" menus
                ArrayList<Menu> items = getMenu.data.items;
                // This local shadows the field of the same name and reaches the page only through
                // setMenuIndex. The count is used as an index: for menus typed P, F, C, C it is 2,
                // the third entry. That is the first non-P/F menu only when the P and F menus lead
                // the list. The match ignores case, so "p" counts too.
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

                onBundleListLoaded(VodController.this, items);
            }
        }
    };

    /**
     * The no-history and not-logged-in notices are hidden on every focus change, gained or lost.
     * Filter data is restored for any focused MenuButton. Only a MenuItem tag holding a Category
     * or Menu reaches onItemFocused.
     */
    private final View.OnFocusChangeListener menuFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean b) {
            gridOf(VodController.this).hideNoHistory();
            gridOf(VodController.this).hideHistoryNotLogin();
            if (!b) {
                return;
            } else if (view == null) {
                return;
            } else if (!(view instanceof MenuButton)) {
                return;
            } else {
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
     * A non-empty history goes to BookmarkListGenerator with the play callback and leaves the
     * loading indicator as it is. An empty list, a wrong data class or a failure shows the
     * no-history notice and hides loading.
     */
    final DataCallback dataCallback = new DataCallback() {

        @Override
        public void Fail(ServiceError error) {
            Log.c(TAG, "VodController get history fail : " + error);
            gridOf(VodController.this).showNoHistory();
            hideLoading();
        }

        @Override
        public void Success(ApiResponse response) {
            if (response != null && response.getDataClass() == PlayHistoryHandler.ResultData.class) {
                List items = (List) ((PlayHistoryHandler.ResultData) response.getData()).data;
                if (items != null && !items.isEmpty()) {
                    Log.b(TAG, "VodController refreshBookmarkGridView --> getAllListCallback ");
                    BookmarkListGenerator.getInstance().loadFavorites(items, VodController.this.getAccountId2(), getPlayCallback(VodController.this));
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

    private final Runnable checkRunnable = new Runnable() {
        public void run() {
            PlayHistoryHandler.getInstance().addItem(getServiceConfig(VodController.this), getCheckCallback(VodController.this));
        }
    };

    /**
     * Both outcomes cancel any pending autoPlayRunnable before posting it again 100 ms later, so
     * at most one copy is queued. On failure the toast and breadcrumb reset go through the
     * main-looper handler, so they run on the UI thread whichever thread reports the failure. The
     * toast uses duration 1, the long length.
     */
    private final DataCallback checkCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            getHandler(VodController.this).post(new Runnable() {
                public void run() {
                    if (getServiceConfig(VodController.this) != null) {
                        Toast.makeText(activityOf(VodController.this), getSaveHistoryPrefix(VodController.this) + activityOf(VodController.this).getString(R.string.vod_error_message_save_history_fail), 1).show();
                    }
                    setBreadcrumbTitle2(VodController.this, "");
                }
            });
            getHandler(VodController.this).removeCallbacks(getAutoPlayRunnable(VodController.this));
            getHandler(VodController.this).postDelayed(getAutoPlayRunnable(VodController.this), 100L);
        }

        public void Success(ApiResponse response) {
            getHandler(VodController.this).removeCallbacks(getAutoPlayRunnable(VodController.this));
            getHandler(VodController.this).postDelayed(getAutoPlayRunnable(VodController.this), 100L);
        }
    };

    /**
     * While PlayHistoryHandler reports it is loading, this reposts itself every 100 ms. The
     * bookmark grid is refreshed only once loading stops, and the shown code sets no limit on the
     * number of polls.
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
     * Only a category with a non-empty item list drills down. Its node stores the breadcrumb
     * entries as they were before the menu list is replaced, so that level can be rebuilt later.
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
                            node.name = category_name;
                            node.id = menuItem.id;
                            getBreadcrumbStack(VodController.this).push(node);
                            // The menu focus listener is detached while the menu list is swapped
                            // and is attached again with the other listeners afterwards.
                            gridOf(VodController.this).clearMenuFocusListener();
                            gridOf(VodController.this).setMenuDataList(getFilteredMenus(VodController.this, category.items));
                            gridOf(VodController.this).setBreadcrumbTitle("" + category_name);
                            gridOf(VodController.this).setOnMenuFocusChangeListener(getFocusListener(VodController.this));
                            gridOf(VodController.this).setOnMenuClickListener(getMenuClickListener(VodController.this));
                            gridOf(VodController.this).setOnContentFocusChangeListener(getContentFocusChangeListener(VodController.this));
                            gridOf(VodController.this).setOnContentClickListener(getContentClickListener(VodController.this));
                            gridOf(VodController.this).clearFocusState();
                            // Focus moves to entry 1 and then back to 0, so entry 0 ends up
                            // focused through a real change of focus.
                            gridOf(VodController.this).focusCategory(1);
                            gridOf(VodController.this).focusCategory(0);
                        }
                    }
                }
            }
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With no current menu it stops loading and shows an error. While the countdown is active, the
     * bookmark grid is loaded through dataCallback in place of the category programs.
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
                loadCategoryProgram(VodController.this, menuType, menuId, sortingColumn, contentId, getPlayCallback(VodController.this));
            }
        }
    };

    /**
     * Handles three response kinds, told apart by data class: search results, category programs
     * and bookmark lists. Any other class is reported as an unknown error. Nothing is shown once
     * the activity is finishing.
     */
    private final DataCallback errorCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            View.OnClickListener cancel = new View.OnClickListener() {
                public void onClick(View v) {
                }
            };
            if ((VodController.this.getActivity() != null) && !VodController.this.getActivity().isFinishing()) {
                showDialog(activityOf(VodController.this).getString(R.string.vod_error_title_connection_fail), error.getMessage2(), error.getCode(), activityOf(VodController.this).getString(R.string.vod_button_confirm), cancel, "", null, null, false, false);
            }
        }

        public void Success(ApiResponse response) {
            if (response == null) {
                this.Fail(createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005509"));
            } else {
                if ((VodController.this.getActivity() != null) && !VodController.this.getActivity().isFinishing()) {
                    if (response.getDataClass() == SearchProgram.class) {
                        SearchProgram searchProgram = (SearchProgram) response.getData();
                        // Only the first search result is shown, and only when it holds at least
                        // one program. Anything else is reported as an error.
                        if (searchProgram != null && searchProgram.data != null && !searchProgram.data.isEmpty() && searchProgram.data.get(0).programs != null && !searchProgram.data.get(0).programs.isEmpty()) {
                            SearchResult searchResult = searchProgram.data.get(0);
                            ArrayList<Program> categoryPrograms = searchResult.programs;
                            // The content list gets a new list holding the same Program objects,
                            // so the uiAccessable changes below show in both lists.
                            setContentList(VodController.this, new ArrayList(categoryPrograms));
                            // Posters are wide unless the result marks its pics type "l", matched
                            // ignoring case. A missing type also counts as wide.
                            boolean sWide = (searchResult.program_publish_pics_type == null || !searchResult.program_publish_pics_type.equalsIgnoreCase("l"));
                            // With no account, every program is flagged as not accessible before
                            // display.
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

                                // Content focus is restored only while the countdown runs and the
                                // grid holds its focus lock. The metadata handler is cleared
                                // whenever a menu id is known.
                                if (getMenu(VodController.this) != null && getMenu(VodController.this).menu_id != null) {
                                    if (isCountdownActive() && gridOf(VodController.this).isFocusLocked()) {
                                        gridOf(VodController.this).focusContent(getFocusIndex(VodController.this));
                                    }
                                    setMetadataHandler(VodController.this, null);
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

    private FilterView.FilterItem filterItem = null;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final View.OnFocusChangeListener contentFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean b) {

        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            handleContentClick(VodController.this, view, false);
        }
    };

    /**
     * Unlike clickListener, this shows progress first and passes true to handleContentClick.
     */
    private final View.OnClickListener contentClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            VodController.this.showProgress();
            handleContentClick(VodController.this, view, true);
        }
    };

    private String lastContentId = "";
    /**
     * The view is updated and the click listener set before the visibility check. When neither
     * menu nor content is visible, that check returns before the refresh flags and breadcrumb
     * change.
     */
    private final DataCallback programInfoCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            VodController.this.showErrorDialog(false, activityOf(VodController.this).getString(R.string.vod_error_title_client), error);
        }

        public void Success(ApiResponse response) {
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
                    // The breadcrumb is looked up by last menu id in the server-filled type map,
                    // and it is null when no entry matches.
                    String typeStr = (String) contentTypeNames.get(VodController.this.getLastMenuId());
                    getProgramInfoView(VodController.this).setBreadcrumbTitle(typeStr);
                    return;
                }
            }
            this.Fail(createError("可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522"));
        }
    };

    private DataCallback pendingCallback = null;

    /**
     * Series whose cached tree has a different id, compared ignoring case, or with no cached tree
     * at all, fetch the tree first. A cached match is reused. A non-series program clears the
     * cached series. Failures are passed on to the purchase callback when one is set.
     */
    private final DataCallback filterCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            VodController.this.showConnectionError(error);
            if (getPurchaseCallback(VodController.this) != null) {
                getPurchaseCallback(VodController.this).Fail(error);
            }
        }

        public void Success(ApiResponse response) {
            if (response != null) {
                GetProgramInformation information = (GetProgramInformation) response.getData();
                if (information != null) {

                    final ProgramInformation programInformation = information.data;
                    if (programInformation != null) {

                        DataCallback seriesCallback = new DataCallback() {
                            @Override
                            public void Fail(ServiceError error) {
                                getErrorCallback(VodController.this).Fail(error);
                            }

                            @Override
                            public void Success(ApiResponse seriesResponse) {
                                GetSeriesTree getSeriesTree = (GetSeriesTree) seriesResponse.getData();
                                setSeries(VodController.this, getSeriesTree.data);
                                // The detail is shown after an async series fetch only if the
                                // activity is still alive. The cached path shows it directly.
                                if (VodController.this.getActivity() != null && !VodController.this.getActivity().isFinishing()) {
                                    showProgramDetail(VodController.this, programInformation, getSeries(VodController.this), response);
                                }
                            }
                        };

                        if (programInformation.is_series) {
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
     * Failures are ignored, and related programs are set only while the activity is not finishing.
     */
    private final DataCallback relatedProgramCallback = new DataCallback() {
        public void Fail(ServiceError error) {

        }

        public void Success(ApiResponse response) {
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
     * A non-series program goes to checkAccess. A series is shown with its tree, which is fetched
     * only when the cached series is missing, has no id, or has a different id. Here the ids are
     * compared case-sensitively.
     */
    private final DataCallback programDataCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            VodController.this.showErrorDialog(false, activityOf(VodController.this).getString(R.string.vod_error_title_connection_fail), error);
        }

        public void Success(ApiResponse response) {
            GetProgramInformation information = (GetProgramInformation) response.getData();

            try {
                if (information.data == null) {
                    this.Fail(createError(activityOf(VodController.this).getString(R.string.vod_error_message_get_program_fail), "ERR0x0005519"));
                    return;
                } else if (!information.data.is_series) {
                    checkAccess(information.data);
                } else {
                    Series series = getSeries(VodController.this);
                    if (series == null || series.series_id == null || !series.series_id.equals(information.data.series_id)) {
                        // Failures of the tree fetch are reported through the singleton instance
                        // with the same message, whether the call fails or returns no tree.
                        CccDataHandler.getInstance().getSeriesTree(information.data.series_id, VodController.this.getAccountId2(), new DataCallback() {
                            public void Fail(ServiceError error) {
                                ServiceError error2 = new ServiceError(VodController.class, 0, "無法取得影集資訊，可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522");
                                getInstance().showConnectionError(error2);
                            }

                            public void Success(ApiResponse response) {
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

    boolean blockDoubleClick = false;
    private TvodPackageConfirmDialog bookmarkStore = null;
    private TvodCreditCardDialog errorDialog = null;
    private PurchaseProgressDialog accountDialog = null;
    private PurchaseConfirmDialog cache = null;
    private final int loginRequestCode = 3;
    private int retryCount = 0;
    private final Runnable networkErrorRunnable = new Runnable() {
        public void run() {
            VodController.this.hideLoading();
            VodController.this.dismissDialogs();
            ServiceError error = VodController.this.createError("網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005502");
            VodController.this.showErrorDialog(false, "連線異常", error);
        }
    };
    private ProgramInformation currentProgram = null;

    /**
     * With no parental key set (result false), the program goes straight on to onPendingProgram.
     * With a key set, access is judged first, and a denial returns before the program is passed
     * on.
     */
    private final DataCallback parentalKeyCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            VodController.this.showErrorDialog(false, "帳戶資訊異常", error);
        }

        public void Success(ApiResponse response) {
            String cateId;
            int minimalAge;

            if (response != null) {
                HasKey hasKey = (HasKey) response.getData();
                if (hasKey.result) {
                    cateId = getAccount(VodController.this).getAccountId();
                    // The rating id is read outside the try, so a failure here is not caught by
                    // the age fallback below.
                    String strRateId = "" + getProgramInformation(VodController.this).rating.id;
                    boolean parentRateValid = false;
                    // If reading the rating age throws, the rating-id rule is used instead. The
                    // fallback age of 99 is only logged and never passed to a judge call.
                    try {
                        minimalAge = getProgramInformation(VodController.this).rating.age;
                        parentRateValid = true;
                    } catch (Exception e) {
                        minimalAge = 99;
                    }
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

    private final DataCallback parentalLoginCallback = new DataCallback() {
        public void Fail(ServiceError error) {
            VodController.this.showErrorDialog(false, "帳戶資訊異常", error);
        }

        public void Success(ApiResponse response) {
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
    private final View.OnClickListener dialogClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            setLoading(false);
        }
    };
    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            LoginIntents.loginDefault(activityOf(VodController.this));
        }
    };

    /**
     * Runs for at most 25 seconds and ticks about once a second, so shouldContinueCountDown is
     * polled roughly 25 times. Cancelling from onTick means onFinish is never called, so
     * stopCountDown here runs only when the full 25 seconds pass.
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

    public boolean filterLoading = false;
    private FavoriteStore configLoader = null;

    /**
     * Field initializers run before this body, so the device-type value given to channelKey at its
     * declaration is always replaced by the license key here. The constructor is private; the
     * single instance is kept in the static field.
     */
    private VodController() {
        this.breadcrumbStack = new Stack();
        channelKey = ProjectSpecialCaseHandler.getLicenseKey();
    }
}
