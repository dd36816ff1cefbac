/*
 * Drives an Android VOD browsing screen: it fills a ProgramGridView with menus and categories,
 * restores the signed-in account and sets up the parental-control, play-history and favorite
 * services around it, and takes the user through pay-per-view purchase dialogs. Startup checks the
 * server first. It then makes sure the no-auth config exists before onLoginResult reads the stored
 * account, because onLoginResult takes its service URLs from that config. Most dialog builders
 * here call dismissDialogs before showing a new dialog, and the shared Handler clears
 * blockDoubleClick after a delay. Static helpers take the controller as their first argument so
 * they can read or write its private fields and call its private methods.
 */
package vod;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import app.callback2.InitHandler;
import app.config2.AccountServiceDataParser;
import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.config2.PlayHistoryHandler;
import app.device2.DeviceIdentity;
import app.dialog.PurchaseConfirmDialog;
import app.dialog.TvodCreditCardDialog;
import app.dialog.TvodPackageConfirmDialog;
import app.error.ErrorMessages;
import app.error.ServiceError;
import vod.favorite.FavoriteStore;
import app.mac.MacAddressUtils;
import vod.mapping.VodMapper;
import app.vod.programinfo.ProgramInformationView;
import com.js.litv.home.R;
import com.js.litv.purchase.data.DataClass;
import com.js.litv.purchase.data.ServiceHandler;
import com.js.litv.vod.view.FilterView;
import com.js.litv.vod.view.ProgramGridView;
import com.normedex.lib.data.account.DoLogin;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.data.ccc.vod.object.Menu;
import com.normedex.lib.data.ccc.vod.object.NotAvailableInfo;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.data.ccc.vod.object.Series;
import com.normedex.lib.data.filter.GetFilterData;
import com.normedex.lib.data.filter.object.FilterExtention;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.view.PinKeypadDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class VodController {
    /**
     * Instance returned by getInstance; the purchase-success dialog's play button uses it to start
     * the playback access check.
     */
    private static VodController instance;
    private Activity activity = null;
    private RelativeLayout container = null;
    private MessageDialog dialog = null;
    private ProgressBar progressBar = null;
    private ProgramGridView vodView = null;
    private ProgramInformationView analytics = null;
    private Account account = null;
    private DataCallback callback = null;
    /**
     * Index into the menu list that loadBundleFlow checks for its type and falls back to. It is
     * replaced by a successful findMenuIndex match there, or by setMenuIndex.
     */
    private int defaultFocusMenuIndex = 1;
    private Intent intent = null;
    private String contentId = "";
    private String bundleType = "";
    /**
     * menuType, catalogId and contentId2 start as empty strings. If any of them is non-empty,
     * loadBundleFlow takes the extra-parameter path. loadBundleFlow calls equals on catalogId and
     * contentId2 and equalsIgnoreCase on menuType, so those three must stay non-null.
     */
    private String menuType = "";
    private String catalogId = "";
    private String contentId2 = "";
    private Integer focusTime = 0;
    /**
     * Stays at -1 until loadBundleFlow assigns a menu index during the extra-parameter flow.
     */
    private int categoryIndex = -1;
    /**
     * Decides which bundle-detection message loadBundleFlow shows and whether that dialog can be
     * cancelled.
     */
    boolean checkAccess = false;
    private boolean fromProgramInfo = false;
    private Menu currentMenu = null;
    private ArrayList categories = null;
    private boolean isLoading = false;
    private final String channelServiceName;
    private String bookmarkContentId;
    private PlayHistoryHandler.HistoryItem bookmarkItem;
    private boolean isEnabled;
    private ArrayList contentList;
    private ArrayList categoryList;
    private int currentIndex;
    private String currentContentId;
    private Series currentSeries;
    private boolean isLoading2;
    private boolean isLoading3;
    private final DataCallback menuCallback;
    private final DataCallback contentCallback;
    private final View.OnFocusChangeListener menuFocusListener;
    final DataCallback programInfoCallback;
    private final Runnable delayedCategoryRunnable;
    private final DataCallback seriesCallback;
    private final Runnable refreshRunnable;
    private final View.OnClickListener menuClickListener;
    private final Handler handler;
    private final Runnable focusRunnable;
    private final DataCallback filterCallback;
    private FilterView.FilterItem filterItem;
    private final View.OnFocusChangeListener contentFocusListener;
    private final View.OnClickListener contentClickListener;
    private final DataCallback favoriteCallback;
    private PinKeypadDialog messageDialog;
    /**
     * Set by both PIN dialog buttons and cleared by a delayed Handler task, 800 ms after cancel
     * and 1500 ms after confirm.
     */
    boolean blockDoubleClick;
    /**
     * Despite its name, this holds the TVOD package confirm dialog, set through setBookmarkStore.
     */
    private TvodPackageConfirmDialog bookmarkStore;
    /**
     * Holds the credit-card entry dialog created by showPurchaseDialog.
     */
    private TvodCreditCardDialog errorDialog;
    /**
     * Holds the purchase-complete dialog created by handlePurchaseResult.
     */
    private PurchaseConfirmDialog cache;
    private final int loginRequestCode;
    private int retryCount;
    /**
     * Program saved by checkParentalControl while the asynchronous parental-key check runs, so the
     * callback knows what to play.
     */
    private ProgramInformation currentProgram;
    private final DataCallback parentalKeyCallback;
    private final DataCallback parentalLoginCallback;
    private final View.OnClickListener dialogClickListener;
    public boolean filterLoading;
    private FavoriteStore configLoader;


    /**
     * Returns true only when the key is KEYCODE_MENU and the project code contains one of the
     * listed fragments. For example, the menu key on a device whose code contains "LTRTK" gives
     * true, and the back key gives false on any device.
     */
    private boolean isLtrtkDevice(int keyCode) {
        String code = DeviceIdentity.getProjectCode();
        return (code.contains("LTRTK02")
                || code.contains("LTRTK05")
                || code.contains("LTRTK06")
                || code.contains("LTRTK"))
                && keyCode == KeyEvent.KEYCODE_MENU;
    }

    /**
     * With no account, it resets the favorite store and reports false. Otherwise it initializes
     * the store with the account id, token and default MAC value and returns the store's
     * readiness, so a false result may mean the store is not ready yet.
     */
    private boolean tryAutoLogin() {
        Account account = getAccount();
        if (account == null) {
            getFavoriteStore().reset();
            return false;
        }
        getFavoriteStore().init(activity, null, account.getAccountId(), account.getToken(), MacAddressUtils.getDefaultInstance().getMacValue());
        return getFavoriteStore().isReady();
    }

    private void updateContentList(boolean refresh, ArrayList list) {
        // Saves the raw list before building the display items, so later lookups by position use
        // the same list the page was built from.
        contentList = list;
        ArrayList items = buildItemList(refresh, list);
        // The loading indicator is hidden before the new page is pushed, and content focus is
        // refreshed afterwards so focus lands on the updated items.
        hideLoading();
        vodView.setContentPageData(refresh, items);
        refreshContentFocus();
    }

    private void showFavoriteLimitDialog() {
        // Closes any open dialog so that only this message is shown. Its second button leaves for
        // the favorite list through a deep link.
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
                // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, so the target opens in its own
                // task.
                intent.setFlags(0x10000000);
                getActivity().startActivity(intent);
            }
        });
        dialog.show();
        dialog.requestButtonFocus(1);
    }

    /**
     * Compares titles case-insensitively and stops at the first "filter" item. An empty list
     * returns false.
     */
    private boolean hasFilterItems(ArrayList s) {
        for (FilterView.FilterItem filterItem : (ArrayList<FilterView.FilterItem>) s) {
            if (filterItem.title.equalsIgnoreCase("filter")) {
                return true;
            }
        }
        return false;
    }

    // One entry per filter item: whether the program passes it (sort items always pass).
    private Boolean[] getFilterMatches(Program program, ArrayList filterItems) {
        // Items titled neither "filter" nor "sort" leave their slot as null rather than TRUE or
        // FALSE, so callers must handle null entries.
        Boolean[] matches = new Boolean[filterItems.size()];
        int size = filterItems.size();
        for (int index = 0; index < size; index++) {
            FilterView.FilterItem filterItem = (FilterView.FilterItem) filterItems.get(index);
            String filterTitle = filterItem.title;
            if (filterTitle.equalsIgnoreCase("filter")) {
                FilterExtention filterExtention = (FilterExtention) filterItem.data;
                String programField = getProgramField(program, filterItem.subtitle);
                String filterCriteria = filterExtention.value;
                // A program that lacks the field named in the item's subtitle fails this filter
                // instead of being skipped.
                if (programField == null) {
                    matches[index] = Boolean.FALSE;
                    continue;
                }
                // String.matches needs the whole field to match the regex in the filter value. For
                // example, "2019" matches "20.." but "2019x" does not. A malformed pattern throws
                // PatternSyntaxException.
                matches[index] = programField.matches(filterCriteria);
            }
            if (filterTitle.equalsIgnoreCase("sort")) {
                matches[index] = Boolean.TRUE;
            }
        }
        return matches;
    }

    /**
     * Passes a null card so the card dialog opens empty instead of prefilled.
     */
    private void showPurchaseDialogForPackage(DataClass.PackageInfo packageInfo, ProgramInformation programInfo) {
        showPurchaseDialog(null, packageInfo, programInfo);
    }

    /**
     * Shows the price and waits for confirmation. On confirm it builds the purchase JSON from the
     * package id, content id, account id, MAC and entered card, then sends it. The outcome comes
     * back through onPurchaseResult into handlePurchaseResult.
     */
    private void showPurchaseDialog(DataClass.CreditCardInformation cardInfo, DataClass.PackageInfo packageInfo, ProgramInformation programInfo) {
        hideLoading();
        dismissDialogs();
        errorDialog = new TvodCreditCardDialog(activity);
        errorDialog.setConsumptionAmount(packageInfo.getPriceDescription());
        errorDialog.setConfirmListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Card details are read when confirm is pressed, not when the dialog opens, so
                // whatever the user typed is what gets sent.
                DataClass.CreditCardInformation cardInformation = VodController.getErrorDialog(VodController.this).getCreditCardInfo();
                String macAddress = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
                JSONObject purchaseJson = VodController.getErrorDialog(VodController.this).buildPurchaseJson(packageInfo.getPackageId(), programInfo.content_id, VodController.this.getAccountId2(), macAddress, cardInformation);
                VodController.sendPurchaseRequest(VodController.this, purchaseJson, cardInformation, packageInfo, programInfo);
            }
        });
        // A card from an earlier attempt, if one is given, is copied into the fields so the user
        // can correct it instead of retyping it.
        if (cardInfo != null) {
            errorDialog.populateFromCardInfo(cardInfo);
        }
        errorDialog.setCancelable(true);
        errorDialog.show();
    }

    /**
     * Asks the account service whether the content may be bought, using the "cable_vod" service
     * type. CableVodCallback receives the answer together with the purchase type, package and
     * price details it needs to continue.
     */
    private void requestCableVod(int purchaseType, String purchaseData, String contentId, String contentType, boolean detailShown, ProgramInformation info, String packageId,
                                 String priceText, String programName, String priceType) {
        AccountServiceDataParser.getInstance().requestBuyOrNotMessage(purchaseData, contentId, contentType, "cable_vod", detailShown, new CableVodCallback(this, purchaseType, info, packageId, priceText, programName, priceType));
    }

    /**
     * Both success and failure hide the progress indicator and continue to onServerChecked, so a
     * failed server check is logged but does not stop startup.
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
     * Initializes the no-auth deployer with the device MAC and project code. If it has no config
     * yet, the config is requested. A failure shows a blocking server-error dialog with its own
     * error code, and success goes back through onServerChecked. An existing config goes straight
     * to loading the account.
     */
    private void initNoAuthConfig() {
        String macAddress = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
        NoAuthUrlDeployer.getInstance().init(macAddress, DeviceIdentity.getProjectCode());
        if (NoAuthUrlDeployer.getInstance().getConfig() == null) {
            NoAuthUrlDeployer.getInstance().requestConfig(new DataCallback() {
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

    private void onLoginResult() {
        try {
            // Loads the account saved in preferences. A non-null account means signed in. A null
            // account, or any exception, ends in the signed-out or error handling below.
            Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity);
            if (account != null) {
                setLoading(false);
                this.account = account;
                ServiceHandler.getInstance().setAccount(this.account);
                String macAddress = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
                // The no-auth config must already be loaded here. If it is null, the URL lookups
                // throw, and the catch block reports the generic error.
                GetConfigNoAuth noAuthConfig = NoAuthUrlDeployer.getInstance().getConfig();
                ParentalControlHandler.getInstance().init(activity, noAuthConfig.getUrlsByServiceName("ClientVarService"), this.account.getAccountId(), macAddress, this.account.getToken());
                Log.error("VodController", "VodController checkBookmark Reset" + this.account.getAccountId());
                // Parental control and play history both use the ClientVarService URLs and the
                // fresh account token, so they must be re-initialized on every sign-in.
                PlayHistoryHandler.getInstance().initAccount(noAuthConfig.getUrlsByServiceName("ClientVarService"), this.account.getAccountId(), noAuthConfig.deviceId, this.account.getToken());

                Log.debug("VodController", "VodController REQUEST_CODE_LOGIN --> RESULT_OK ==> account : " + this.account);
                this.account.toString();
                vodView.refreshLoginState();
                analytics.reloadView();

                // The pending callback receives a DoLogin that carries the account's mobile number
                // and the account itself.
                if (callback != null) {
                    DoLogin doLogin = new DoLogin(this.account.getMobileNumber());
                    doLogin.account = this.account;
                    callback.Success(doLogin);
                }
                // Returning here keeps the signed-in path from falling into the sign-out cleanup
                // below.
                return;
            }
            // Signed out: clears the account everywhere, turns parental control off and drops
            // cached CCC data so no per-account content remains.
            this.account = null;
            ServiceHandler.getInstance().setAccount(this.account);
            ParentalControlHandler.getInstance().turnOff();
            CccDataHandler.getInstance().clearAllCaches();
            vodView.clearFocusState();
            if (callback != null) {
                ServiceError unknownError = createError("\u672a\u77e5\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u7a0b\u5f0f\u7522\u751f\u7570\u5e38\uff0c\u6216\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0123", "ERR0x0005519");
                callback.Fail(unknownError);
            }
            setLoading(false);
        } catch (Exception ex) {
            // Loading is cleared on every exit path: on success, on sign-out and here on
            // exception.
            setLoading(false);
            ex.printStackTrace();
            if (callback != null) {
                ServiceError unknownError2 = createError("\u672a\u77e5\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u7a0b\u5f0f\u7522\u751f\u7570\u5e38\uff0c\u6216\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0123", "ERR0x0005519");
                callback.Fail(unknownError2);
            }
        }
    }

    /**
     * A title from the server replaces the default only when it is non-empty. When info is
     * present, its text is used as given, even if null. Null info gives a fixed message.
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
     * With a signed-in account that has parental control on, playback waits for the asynchronous
     * key check whose result goes to parentalKeyCallback. Otherwise it plays at once.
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
     * Builds the PIN keypad. Cancel only closes it. Confirm either reports an invalid PIN or
     * starts the parental login with the entered code.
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
                // The PIN must be exactly six characters. Null is tested first so length() is
                // never called on it. For example, "12345" goes to onInvalidPin and "123456" goes
                // to login.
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
     * Requires a non-null account. The result arrives asynchronously in parentalLoginCallback.
     */
    private void loginParentalControl(String pin) {
        ParentalControlHandler.getInstance().login(pin, account.getAccountId(), parentalLoginCallback);
    }

    private void showProgramDetail(ProgramInformation information, Series series, DataObject dataObject) {
        showProgramInfo(information, series, dataObject);
    }

    /**
     * Returns "" when there is no activity or the asset cannot be read. Otherwise it reads
     * available() bytes in a single call and decodes them as UTF-8.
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
     * Builds filters from the bundled default JSON. A null parse result is reported as a parse
     * error with its own code. An unreadable asset still reaches parseFilterData as an empty
     * string.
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

    /**
     * Despite the parameter name, the value is stored into bookmarkContentId.
     */
    static void setBreadcrumbTitle2(VodController controller, String title) {
        controller.bookmarkContentId = title;
    }

    /**
     * Writes contentId, which starts as an empty string.
     */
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

    static void setLoading2(VodController controller, boolean flag) {
        controller.isLoading2 = flag;
    }

    static void setBookmarkStore(VodController controller, TvodPackageConfirmDialog packageDialog) {
        controller.bookmarkStore = packageDialog;
    }

    /**
     * Forwards to the private showActionDialog so code outside these methods can open it.
     */
    static void openActionDialog(VodController controller, int type, boolean flag, String first, String second, String third, String fourth, String fifth) {
        controller.showActionDialog(type, flag, first, second, third, fourth, fifth);
    }

    static void openDefaultDialog(VodController controller, ProgramInformation information, String first, String second, String third, String fourth) {
        controller.showDefaultDialog(information, first, second, third, fourth);
    }

    static ArrayList convertCategoriesOf(VodController controller, ArrayList list) {
        return controller.convertCategories(list);
    }

    /**
     * Entry point for the purchase response. It forwards the original request, card and package so
     * a failure dialog can reuse them.
     */
    static void onPurchaseResult(VodController controller, JSONObject resultJson, JSONObject purchaseJson, DataClass.CreditCardInformation cardInfo, DataClass.PackageInfo packageInfo, ProgramInformation programInfo) {
        controller.handlePurchaseResult(resultJson, purchaseJson, cardInfo, packageInfo, programInfo);
    }

    private void handlePurchaseResult(JSONObject resultJson, JSONObject purchaseJson,
                                      final DataClass.CreditCardInformation cardInfo,
                                      final DataClass.PackageInfo packageInfo,
                                      final ProgramInformation programInfo) {
        dismissDialogs();
        // optString returns "" when result_code is missing, and that case falls through to the
        // generic failure message.
        final String errorCode = resultJson.optString("result_code");

        // BSM-00000 and BSM-00404 both count as success and show the purchase-complete dialog.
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
                    // Playing goes back through the access check with true instead of calling the
                    // player directly, so the check runs again after purchase.
                    VodController.getInstance().checkAccessToPlay(programInfo, true);
                }
            });
            cache.show();
        } else {
            String errorDisplayMessage = "\u7cfb\u7d71\u767c\u751f\u932f\u8aa4";
            // BSM-00403 and BSM-00306 get the card-information error text. Every other code gets
            // the generic system-error text.
            if ("BSM-00403".equals(errorCode) || "BSM-00306".equals(errorCode)) {
                errorDisplayMessage = "\u4fe1\u7528\u5361\u8cc7\u8a0a\u932f\u8aa4";
            }
            showPurchaseFailedDialog(errorCode, errorDisplayMessage, cardInfo, packageInfo, programInfo);
        }
    }

    static void onBundleListLoaded(VodController controller, ArrayList menus) {
        controller.loadBundleFlow(menus);
    }

    /**
     * Does nothing once the activity is gone or finishing, because the views and dialogs need a
     * live activity.
     */
    private void loadBundleFlow(ArrayList menus) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Any non-empty catalog id, second content id or menu type sends the user into the bundle
        // flow instead of the normal menu list.
        boolean hasExtraParams =
                !catalogId.equals("")
                        || !contentId2.equals("")
                        || !menuType.equalsIgnoreCase("");

        if (hasExtraParams) {
            int menuIdx;
            View.OnClickListener dialogAction = null;
            boolean isCancelable;
            String dialogMsg;

            // With checkAccess, the dialog shows a cancelable purchase-detection message. Without
            // it, the dialog cannot be cancelled and its button finishes the activity.
            if (checkAccess) {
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

            showDialog(dialogMsg, "", "", "", null, "", null, dialogAction, isCancelable, true);
            container.removeAllViews();

            // The item at defaultFocusMenuIndex decides how the target index is found. The menu
            // list must therefore have more than defaultFocusMenuIndex items; with the default of
            // 1, that means at least two.
            Object checkTypeObject = menus.get(defaultFocusMenuIndex);
            android.util.Log.d("VodController", "VodController flowDebug -> checkBundleExtraParam() -> checkTypeObject : " + checkTypeObject);

            // Category lists are searched by catalog id. For Menu lists, suppose
            // defaultFocusMenuIndex is 1 and menuType is set, and findMenuIndex returns 3. Then
            // defaultFocusMenuIndex, menuIdx and categoryIndex all become 3, and currentMenu maps
            // menus[3]. A result of -1 keeps index 1.
            if (checkTypeObject instanceof Category) {
                menuIdx = findCategoryIndex(catalogId, menus);
            } else if (checkTypeObject instanceof Menu) {
                if ((catalogId != null && !catalogId.equals(""))
                        || (menuType != null && !menuType.equalsIgnoreCase(""))) {
                    int tmpIdx = findMenuIndex(catalogId, menuType, menus);
                    if (tmpIdx != -1) {
                        defaultFocusMenuIndex = tmpIdx;
                        menuIdx = tmpIdx;
                    } else {
                        menuIdx = defaultFocusMenuIndex;
                    }
                    categoryIndex = menuIdx;
                } else {
                    // No catalog id or menu type: the index stays -1 and currentMenu is mapped
                    // from the checked item itself.
                    menuIdx = -1;
                }
                currentMenu = VodMapper.toMenu(menuIdx != -1 ? menus.get(menuIdx) : checkTypeObject);
            } else {
                // Any other item type uses the default index directly for both the category and
                // the menu.
                categoryIndex = defaultFocusMenuIndex;
                menuIdx = defaultFocusMenuIndex;
                currentMenu = VodMapper.toMenu(checkTypeObject);
                android.util.Log.d("VodController", "VodController flowDebug -> checkBundleExtraParam() -> focusedMenuCache , menuId = "
                        + currentMenu.menu_id + ", menuName = " + currentMenu.menu_name);
            }

            // The menu data must be set before the listeners are bound, and both must be done
            // before handleExtraContent opens the requested content.
            ArrayList converted = convertCategories(menus);
            vodView.setMenuDataList(converted);
            bindVodViewListeners();
            handleExtraContent(menuIdx, contentId2);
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
     * A null or empty list gives false. The match ignores case, so "Cable" counts.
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
     * A null or empty list gives false. The match ignores case, so "tv" counts.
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
        return controller.seriesCallback;
    }

    static String getProgramFieldOf(VodController controller, Program program, String field) {
        return controller.getProgramField(program, field);
    }

    static PlayHistoryHandler.HistoryItem getBookmarkItem(VodController controller) {
        return controller.bookmarkItem;
    }

    static void gotoPlayerOf(VodController controller, ProgramInformation information) {
        controller.gotoPlayer(information);
    }

    /**
     * Opens the URI with ACTION_VIEW. Any exception, such as having no activity that can handle
     * it, is printed and swallowed.
     */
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
     * Same as openUri, but the result comes back to the activity's onActivityResult with request
     * code 13107.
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
     * Sets the breadcrumb and attaches the controller's prebuilt focus and click listeners. The
     * bundle flow calls it after setMenuDataList.
     */
    private void bindVodViewListeners() {
        vodView.setBreadcrumbTitle("" + getBreadcrumbTitle());
        vodView.setOnMenuFocusChangeListener(menuFocusListener);
        vodView.setOnMenuClickListener(menuClickListener);
        vodView.setOnContentFocusChangeListener(contentFocusListener);
        vodView.setOnContentClickListener(contentClickListener);
    }

}
