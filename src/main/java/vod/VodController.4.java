/*
 * Drives an Android video-on-demand screen. It loads the menu into a ProgramGridView, tracks which
 * content item has focus, and runs the purchase flow for paid programs through a series of
 * dialogs. Menu data flows from loadMenu through CccDataHandler to bundleCallback, then to
 * onMenuLoaded, which schedules delayedCategoryRunnable on the shared Handler. showMenuList
 * rebuilds the container. For paid content, handlePurchaseType picks a path; the TVOD path chains
 * queryPackageInfo, requestPurchaseMessage and a posted PurchaseMessageRunnable, and sendPurchase
 * submits the order under a 60-second timeout. Intent extras are copied into fields by
 * readIntentExtras and cleared by resetIntentExtras.
 */
package vod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import app.cable.purchase.NcdCablePurchaseHandler;
import app.config2.CccDataHandler;
import app.config2.FilterHandler;
import app.config2.NoAuthUrlDeployer;
import app.config2.PlayHandler;
import app.config2.ProgramHelper;
import app.device2.DeviceIdentity;
import app.dialog.PurchaseConfirmDialog;
import app.dialog.PurchaseProgressDialog;
import app.dialog.TvodCreditCardDialog;
import app.dialog.TvodPackageConfirmDialog;
import app.error.ErrorMessages;
import app.error.ServiceError;
import app.mac.MacAddressUtils;
import app.network.NetworkHandler;
import app.vod.programinfo.ProgramInformationView;
import billing.ProjectSpecialCaseHandler;
import com.js.litv.purchase.data.DataClass;
import com.js.litv.purchase.data.GetPurchaseHandlerCallback;
import com.js.litv.purchase.data.PurchaseHandler;
import com.js.litv.vod.view.ProgramGridView;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.object.BsmPkgCategory;
import com.normedex.lib.data.ccc.vod.object.Menu;
import com.normedex.lib.data.ccc.vod.object.NotAvailableInfo;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.data.ccc.vod.object.Series;
import com.normedex.lib.data.filter.GetFilterData;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.view.PinKeypadDialog;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import org.json.JSONArray;
import org.json.JSONObject;
import ui.item.BaseItem;
import ui.item.ExtendedItem;
import ui.item.MenuItem;
import vod.favorite.FavoriteStore;
import vod.favorite.VodLocalFavoriteStore;
import vod.mapping.VodMapper;

/**
 * Holds the screen state, views and callbacks for the VOD page; getInstance hands out one shared
 * object.
 */
public class VodController {

  /**
   * Created on the first getInstance call and returned by every later call.
   */
  static private VodController instance;

  private Activity activity = null;
  private RelativeLayout container = null;
  private MessageDialog dialog = null;
  private ProgressBar progressBar = null;
  private ProgramGridView vodView = null;
  private ProgramInformationView analytics = null;


  private Account account = null;
  private DataCallback callback = null;


  /**
   * Menu position that showMenuList focuses after rebuilding the grid; 1 is the second entry.
   */
  private int defaultFocusMenuIndex = 1;
  private Intent intent = null;
  private String contentId = "";
  private String bundleType = "";
  private String menuType = "";
  //the id display in intent which passed by other apps
  private String catalogId = "";

  //the id display in intent which passed by other apps
  private String contentId2 = "";

  private boolean autoPlay = false;
  /**
   * Set from focus_time only when auto_play is true; readIntentExtras sets it back to 0 for each
   * intent.
   */
  private Integer focusTime = 0;

  /**
   * resetIntentExtras restores this to -1.
   */
  private int categoryIndex = -1;
  /**
   * Updated by onContentFocused with the focused item's index only when its updateIndex argument
   * is true.
   */
  private int cacheContentIndex = 0;
  private String cacheContentIdForUriQuery = "";

  /**
   * Set from the CheckAccess extra; a content id read from the intent_extra_data_key JSON clears
   * it first.
   */
  boolean checkAccess = false;
  /**
   * True whenever the intent carries only_detail_page, whatever that extra's value is.
   */
  private boolean backToSearch = false;
  /**
   * When non-empty, getBreadcrumbTitle shows this text instead of the menu title;
   * resetIntentExtras sets it to null.
   */
  private String breadcrumb = null;

  /**
   * When true, onMenuLoaded runs the category runnable at once instead of after 400 ms, then
   * clears the flag so the shortcut applies to one load only.
   */
  private boolean isLoading2 = false;
  /**
   * Emptied by clearBreadcrumbStack, which needs it to be non-null.
   */
  private Stack breadcrumbStack = null;
  private Menu currentMenu = null;
  private ArrayList categories = null;
  private boolean isLocked = false;
  private String lastContentId;
  private PlayHandler.Listener playListener;
  /**
   * getBreadcrumbTitle looks up the last menu id here first and falls back to extraMenuTitleMap.
   */
  public HashMap menuTitleMap;
  public HashMap extraMenuTitleMap;
  private boolean isLoading;
  /**
   * onContentFocused finds the focused Program here with indexOf, so currentIndex is -1 when the
   * program is not in this list.
   */
  private ArrayList categoryList;
  private int currentIndex;
  private String currentContentId;
  private Series currentSeries;
  private boolean isBookmarkMode;
  private boolean isDetailShown;
  private final DataCallback bundleCallback;
  private final View.OnClickListener menuClickListener;
  /**
   * Shared handler for work posted back from network callbacks, the delayed category load and the
   * purchase timeout.
   */
  private final Handler handler;
  private final Runnable delayedCategoryRunnable;
  private final SimpleDateFormat dateFormat;
  protected final View.OnFocusChangeListener contentFocusListener;
  private final View.OnClickListener clickListener;
  private final View.OnClickListener contentClickListener;
  private String focusedContentId;
  private final DataCallback programInfoCallback;
  private DataCallback pendingCallback;
  private final DataCallback filterCallback;
  private final DataCallback seriesCallback;
  private PinKeypadDialog pinKeypadDialog;
  private final DataCallback contentCallback;
  boolean blockDoubleClick;
  private TvodCreditCardDialog creditCardDialog;
  private TvodPackageConfirmDialog packageConfirmDialog;
  private PurchaseProgressDialog accountDialog;
  /**
   * Failure dialog built by showPurchaseFailedDialog.
   */
  private PurchaseConfirmDialog cache;
  private final int loginRequestCode;
  private int retryCount;
  /**
   * Posted 60 seconds after sendPurchase and removed before each new post.
   */
  private final Runnable networkErrorRunnable;
  private ProgramInformation currentProgram;
  private final DataCallback episodeCallback;
  private final DataCallback accessCallback;
  private final View.OnClickListener dialogClickListener;
  public CountDownTimer countDownTimer;
  public boolean isCountingDown;
  /**
   * Created lazily by getFavoriteStore.
   */
  private FavoriteStore configLoader;

  /**
   * Checks connectivity first. When offline it shows an error dialog with code ERR0x0005500 and
   * sends no request. Otherwise it asks for the menu of the last menu id and account, and the
   * result arrives later on bundleCallback.
   */
  private void loadMenu() {
    Log.e("VodController", "loadMenu");
    // network is unavailable
    if (NetworkHandler.getInstance(activity).isOnline(activity) == false) {
      ServiceError error = createError("\u7db2\u8def\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\uff0c\u8b1d\u8b1d\uff01", "ERR0x0005500");
      showErrorDialog(true, activity.getString(com.js.litv.home.R.string.vod_error_message_check_network), error);
      return;
    }

    CccDataHandler.getInstance().getMenu(getLastMenuId(), getAccountId2(), "", true, this.bundleCallback);
  }

  /**
   * Returns early when the activity is gone or finishing, so a late callback does not touch a dead
   * screen. Otherwise it clears and refills vodView, reattaches it, binds listeners and focuses
   * the default menu entry.
   */
  private void showMenuList(ArrayList menus) {
    if (getActivity() == null || getActivity().isFinishing())
      return;

    container.removeAllViews();
    // vodView and analytics are detached from any parent here; Android's addView below throws if
    // the child still has a parent.
    clearViews();
    vodView.resetState();
    vodView.clearMenuFocusListener();
    vodView.setMenuDataList(convertCategories(menus));

    container.addView(vodView);
    vodView.setBreadcrumbTitle("" + getBreadcrumbTitle());

    // Listeners are bound only after the data is set and the view is attached.
    bindVodViewListeners();
    vodView.focusCategory(defaultFocusMenuIndex);
  }

  /**
   * Closes loading and any open dialogs so that only the progress dialog is visible. The
   * PurchaseCallback keeps the request, card, package and program for handling the result.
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
    // Since any earlier timer was removed above, only one timeout is pending, counted from this
    // latest submission.
    handler.postDelayed(networkErrorRunnable, 60000L);
  }

  /**
   * Without a package category, it shows the program's not-available info if there is any, and the
   * system error otherwise. With a category, purchase_type is matched case-insensitively against
   * TVOD, SVOD and X; any other value shows the system error.
   */
  private void handlePurchaseType(ProgramInformation program) {

    BsmPkgCategory bsmpkgcategory = ProgramHelper.getPackageCategory(program);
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
        // Package info is queried only when both project checks return false; otherwise a
        // not-available dialog built here is shown instead.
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
        showSvodPurchase(program, bsmpkgcategory);
      } else if (purchaseType.equalsIgnoreCase("X")) {
        showPurchaseUnavailable(bsmpkgcategory);
      } else {
        showSystemError();
      }
    }

  }

  /**
   * Resolves the title in order: menuTitleMap, then extraMenuTitleMap, then the app-name resource,
   * or a fixed text when there is no activity. A non-empty breadcrumb from the intent then
   * overrides all of these; for example, a breadcrumb of "" leaves the resolved title in place.
   */
  private String getBreadcrumbTitle() {
    String title = (String) menuTitleMap.get(getLastMenuId());
    if (title == null) {
      title = (String) extraMenuTitleMap.get(getLastMenuId());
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
    return breadcrumbValue != null && !breadcrumbValue.isEmpty() ? breadcrumb : title;
  }

  /**
   * Acts only on views whose tag is an ExtendedItem carrying a Program. For these it records the
   * list position, the optional cached index and the content id. Any other view, including null,
   * only hides loading.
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
            cacheContentIndex = item.index;
          }
          // The assignment stores the id in currentContentId and passes the same value on.
          setFocusedContentId(currentContentId = program.content_id);
          return;
        }
      }
    }
    hideLoading();
  }

  /**
   * Shows a fixed single-button dialog with error code ERR0x0005525.
   */
  private void showSystemError() {
    String title = "\u7cfb\u7d71\u7570\u5e38";
    String message = "\u8cc7\u6599\u89e3\u6790\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u4f3a\u670d\u5668\u7570\u5e38\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0100";
    String errorCode = "ERR0x0005525";
    String text = "\u78ba\u8a8d";
    showDialog(title, message, errorCode, text, null, "", null, null, true, false);
  }

  /**
   * Shows progress, then asks the purchase service for package info of the program's first
   * TV-supported category, with type "T". On success, the first element of the returned JSON array
   * goes to requestPurchaseMessage. An empty array or a parse failure falls back to
   * requestPackageInfo with this same callback. Errors are posted to the handler before the dialog
   * is shown.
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

          // A null or non-array result throws here, and the catch below handles it with the same
          // fallback as an empty array.
          JSONArray jsonarray = new JSONArray(obj.toString());
          if (jsonarray.length() > 0) {
            JSONObject jsonobject = jsonarray.getJSONObject(0);
            requestPurchaseMessage(jsonobject, program);
          }
          else {
            requestPackageInfo(program, this);
          }
        }
        catch (Exception e) {

          Log.error("VodController", "VodController getPackageInfoByGroupdIdCallback exception e : " + e.getMessage());

          if (obj != null) {
            Log.error("VodController", "VodController getPackageInfoByGroupdIdCallback exception result : " + obj);
          }

          requestPackageInfo(program, this);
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

    // The group id sent to the service is the category_id of the first TV-supported package
    // category.
    String groupId = program.getFirstTVSupportBsmPkgCategory().category_id;

    GetConfigNoAuth getconfignoauth = NoAuthUrlDeployer.getInstance().getConfig();
    String url = getconfignoauth.getUrlByServiceName("bsm_purchase_info");
    String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
    PurchaseHandler.getInstance().getPackageInfoByGroupId(url, groupId, "T", DeviceIdentity.getProjectCode(), mac,
        getAccountId2(), getToken(), getpurchasehandlercallback);
  }

  /**
   * Maps the raw data into currentMenu and shows progress. It then removes any pending category
   * runnable before scheduling a new one, so two loads within 400 ms produce a single run, 400 ms
   * after the second load.
   */
  private void onMenuLoaded(Object data) {
    vodView.hideContentPages();
    currentMenu = VodMapper.toMenu(data);
    showProgress();
    handler.removeCallbacks(delayedCategoryRunnable);

    if (this.isLoading2) {
      this.isLoading2 = false;
      handler.post(delayedCategoryRunnable);
    }
    else {
      handler.postDelayed(delayedCategoryRunnable, 400L);
    }
  }

  /**
   * Moves the message handling onto the handler's thread through PurchaseMessageRunnable.
   */
  private void postPurchaseMessage(String message, JSONObject jsonObject, ProgramInformation information) {
    handler.post(new PurchaseMessageRunnable(this, jsonObject, information, message));
  }

  /**
   * Fetches the TVOD_TEXT message from the purchase info service. On success the result is cast to
   * String and posted with the package JSON and program. A result that cannot be cast is routed to
   * this callback's own error method with code ERR0x0005509, so it ends in the same dialog as a
   * network error.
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

  /**
   * Pops entries one by one until the stack is empty.
   */
  private void clearBreadcrumbStack() {
    while (!breadcrumbStack.isEmpty()) {
      breadcrumbStack.pop();
    }
  }

  /**
   * A non-empty category title replaces the default title, and the message is taken from the
   * category text. With a null category, a fixed message is used instead.
   */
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
   * Creates the instance lazily on first use; every later call returns that same object.
   */
  public static VodController getInstance() {
    if (instance == null) {
      instance = new VodController();
    }
    return instance;
  }

  /**
   * Closes any open dialogs before showing this one. The positive button reopens the purchase
   * dialog with the same card, package and program so the user can retry; the negative button only
   * closes dialogs.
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
   * Needs intent to be set. Each extra is copied only when present, so a missing key keeps the
   * field's previous value unless resetIntentExtras ran first. The explicit content id extra is
   * read after the JSON one, so it wins when both are present.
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
        // getString throws when content_id is missing; the catch leaves contentId2 and checkAccess
        // unchanged.
        String contentId = new JSONObject(tvodInfoJson).getString("content_id");
        if (contentId != null && !contentId.equals("")) {
          this.contentId2 = contentId;
          this.checkAccess = false;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (intent.hasExtra("PurchaseInfoHandler.EXTRAKEY_CONTENT_ID")) {
      this.contentId2 = intent.getStringExtra("PurchaseInfoHandler.EXTRAKEY_CONTENT_ID");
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

    if (intent.hasExtra("CheckAccess")) {
      try {
        this.checkAccess = intent.getBooleanExtra("CheckAccess", false);
      } catch (Exception e) {
        this.checkAccess = false;
      }
    }

    this.backToSearch = intent.hasExtra("only_detail_page");

    // The source value goes to the analytics view only if that view already exists.
    if (intent.hasExtra("EXTRA_KEY_FROM")) {
      firebaseFromFieldValue = intent.getStringExtra("EXTRA_KEY_FROM");
      ProgramInformationView programInformationView = this.analytics;
      if (programInformationView != null) {
        programInformationView.setFirebaseItemListFieldValue(firebaseFromFieldValue);
      }
    }

    android.util.Log.d("VodController", "VodController flowDebug -> getIntentBundle() , extra_catalog_id : " + this.catalogId
            + ", extra_menu_type : " + this.menuType
            + ", extra_content_id : " + this.contentId2
            + ", isCheckAccess : " + this.checkAccess
            + ", firebasePageFromFieldValue = " + firebaseFromFieldValue
    );
  }

  // uses the locally stored filter when there is one, otherwise requests it
  private void loadFilterData(DataCallback callback) {
    // A non-empty cached filter is parsed and returned synchronously. If that parse fails, the
    // callback gets Fail with code ERR0x0000714 and no network request is made. A null or empty
    // cache falls through to requestFilterData.
    GetConfigNoAuth getconfignoauth = NoAuthUrlDeployer.getInstance().getConfig();
    String filterJson = new FilterHandler(getconfignoauth.serviceId, getconfignoauth.getUrlByServiceName("content_filter")).getCachedFilter(activity);
    if (filterJson != null && !filterJson.equals("")) {
      GetFilterData data = parseFilterData(filterJson);
      if (data == null) {
        callback.Fail(createError(ErrorMessages.PARSE_ERROR, "ERR0x0000714"));
        return;
      }
      callback.Success(data);
      return;
    }
    requestFilterData(callback);
  }

  /**
   * Returns null for a null view or a view without a tag; otherwise returns the tag cast to
   * MenuItem.
   */
  private MenuItem getTagData(View view) {
    if (view == null) {
      return null;
    }
    Object tag = view.getTag();
    if (tag == null) {
      return null;
    }
    MenuItem tagData = (MenuItem) tag;
    return tagData;
  }

  /**
   * Detaches both views from their current parents so they can be added again elsewhere.
   */
  private void clearViews() {
    clearContainer(vodView);
    clearContainer(analytics);
  }

  /**
   * Finishes the activity when one is set; any exception is printed, not rethrown.
   */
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
    // getDeclaredField searches only the fields declared by the runtime class itself, not
    // inherited ones. A missing field, a non-String value or any other failure is logged and gives
    // null.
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
   * Does nothing for a null group or one without a parent; removal errors are logged and
   * swallowed.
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
   * Restores the defaults of the fields the intent fills, plus categoryIndex, so the next intent
   * does not inherit old values. autoPlay and focusTime are instead reset inside readIntentExtras.
   */
  private void resetIntentExtras() {
    this.catalogId = "";
    this.menuType = "";
    this.contentId2 = "";
    this.checkAccess = false;
    this.categoryIndex = -1;
    this.breadcrumb = null;
  }

  /**
   * Creates the local favorite store on first use and reuses it afterwards.
   */
  private FavoriteStore getFavoriteStore() {
    if(this.configLoader == null) {
      this.configLoader = new VodLocalFavoriteStore();
    }
    return this.configLoader;
  }

  /**
   * The first button acts only when vasType is 5. It then sets the free flag and package id on
   * NcdCablePurchaseHandler, clears its stored activity and restarts the purchase with the current
   * activity. The second button has no listener.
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
   * The first button opens the program, passing the button's own label to openProgram.
   */
  private void showProgramDialog(final ProgramInformation program, String title, String message, String secondButtonName, final String firstButtonName) {
    showDialog(title, message, "", firstButtonName, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openProgram(program, firstButtonName);
      }
    }, secondButtonName, null, null, true, false);
  }
}
