/*
 * Runs the VOD screen. It picks the menu or category to focus from an id, a purchase code or a
 * menu type, and it swaps the program grid and the program-information views inside one container.
 * It also works out which content id to play for a series. Purchases branch on the configured
 * purchase_mode: some modes first fetch an operator-side user id asynchronously and store it in a
 * matching purchase handler before handing off to onRequestCableVod, others call requestCableVod
 * directly, and any other case falls through to confirmPurchase. Series playback first asks for
 * series or play-history data, then requests program information for the resolved content id with
 * the shared play callback. Shared fields such as currentMenu, categoryIndex and the one-shot
 * bookmark flags are written by the lookup and content methods and read later by showProgramInfo,
 * which needs currentMenu to be set first.
 */
package vod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.js.litv.vod.face.VodActivity;
import com.js.litv.vod.view.ProgramGridView;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetSeriesInformation;
import com.normedex.lib.data.ccc.vod.object.BsmPkgCategory;
import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.data.ccc.vod.object.Episode;
import com.normedex.lib.data.ccc.vod.object.Menu;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.data.ccc.vod.object.Season;
import com.normedex.lib.data.ccc.vod.object.Series;
import com.normedex.lib.data.ccc.vod.object.SeriesInformation;
import com.normedex.lib.data.filter.GetFilterData;
import com.normedex.lib.thirdparty.bandott.BandottHandler;
import com.normedex.lib.thirdparty.bandott.TbcBandottCablePurchaseHandler;
import com.normedex.lib.thirdparty.bandott.object.BandottUserInfo;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.config2.PlayHistoryHandler;
import app.config2.ProjectConfigHandler;
import customer.CustomerIdFetcher;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import vod.favorite.FavoriteStore;
import app.intent.PurchaseIntents;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import app.logging.LogReporter;
import app.mac.MacAddressUtils;
import vod.mapping.VodMapper;
import member.MemberIdFetcher;
import member.MemberPurchaseHandler;
import app.vod.programinfo.ProgramInformationView;
import subscriber.SubscriberIdFetcher;
import subscriber.SubscriberPurchaseHandler;
import subscription.SubscriptionIdFetcher;
import subscription.SubscriptionPurchaseHandler;
import user.UserIdFetcher;
import user.UserPurchaseHandler;

/**
 * Holds one static instance field alongside per-screen state. The static accessors below hand out
 * the private listeners, callbacks and runnables, and let account and bookmarkItem be written from
 * outside an instance method.
 */
public class VodController {
    /**
     * Static reference used through getInstance() by callbacks that run after the calling method
     * has returned.
     */
    private static VodController instance;
    private Activity activity = null;
    private RelativeLayout container = null;
    private MessageDialog dialog = null;
    private ProgressBar progressBar = null;

    private ProgramGridView vodView = null;
    private ProgramInformationView analytics = null;

    private Account account = null;

    /**
     * Fallback menu and category position used when no id, code or type is given; with the value
     * 1, the second list entry gets focus.
     */
    private int defaultFocusMenuIndex = 1;

    private Intent intent = null;
    private String contentId = "";
    private String bundleType = "";
    private String menuType = "";

    /**
     * Content id carried in from an entry point; handleExtraContent reads it before clearing it to
     * "" so it is consumed once.
     */
    private String contentId2 = "";
    private boolean autoPlay = false;
    private Integer focusTime = 0;
    /**
     * Position of the chosen menu or category; the lookup methods write it, and -1 means none is
     * chosen.
     */
    private int categoryIndex = -1;
    private int cacheContentIndex = 0;
    /**
     * Keeps the last content id consumed by handleExtraContent after contentId2 has been cleared.
     */
    private String cacheContentIdForUriQuery = "";

    boolean checkAccess = false;
    private boolean backToSearch = false;

    private String breadcrumb = null;

    /**
     * Menu chosen by findCategoryIndex or findMenuIndex; showProgramInfo reads its menu_name as
     * the information-view title, so it must be non-null by then.
     */
    private Menu currentMenu = null;

    /**
     * Raw category list as last passed to convertCategories, kept before mapping so the unmapped
     * objects stay reachable.
     */
    private ArrayList categories = null;
    private boolean fromProgramInfo = false;

    private boolean isLocked = false;

    private final String channelServiceName;
    private String channelKey;
    private String bookmarkContentId;
    private PlayHistoryHandler.HistoryItem bookmarkItem;
    public HashMap contentTypeNames;
    public HashMap contentTypeLabels;

    private boolean isLoading;
    private ArrayList categoryList;

    private Series currentSeries;

    /**
     * One-shot flag: handleExtraContent sets it and showProgramInfo clears it.
     */
    private boolean isBookmarkMode;
    private boolean isEnabled;

    private final DataCallback menuCallback;
    private final DataCallback bundleCallback;
    private final View.OnFocusChangeListener menuFocusListener;
    private final Runnable autoPlayRunnable;
    private final Handler handler;
    private final DataCallback contentCallback;
    private final SimpleDateFormat dateFormat;
    private final View.OnClickListener clickListener;
    /**
     * Receives the same DataObject that showProgramInfo was given, after the information view is
     * populated; it is skipped when null.
     */
    private DataCallback pendingCallback;
    private final DataCallback programCallback;
    private final Runnable delayedRunnable;
    private final View.OnClickListener actionClickListener;
    public CountDownTimer countDownTimer;
    private FavoriteStore favoriteStore;

    /**
     * Static accessors give code outside this instance access to private members; each one returns
     * or stores the field as is, with no copy or check.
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
        return controller.contentCallback;
    }

    static DataCallback getProgramCallback(VodController controller) {
        return controller.programCallback;
    }

    static Runnable getDelayedRunnable(VodController controller) {
        return controller.delayedRunnable;
    }

    static Runnable getAutoPlayRunnable(VodController controller) {
        return controller.autoPlayRunnable;
    }

    /**
     * Writes the account that startPurchase reads for the account id and token; a null account
     * makes both of them "".
     */
    static void setAccount(VodController controller, Account account) {
        controller.account = account;
    }

    static void setBookmarkItem(VodController controller, PlayHistoryHandler.HistoryItem item) {
        controller.bookmarkItem = item;
    }

    /**
     * Builds the default confirm-dialog texts from resources, then lets the category replace them:
     * the title only when category.title is non-null and non-empty, and the message always with
     * category.text, even when that is null. It then branches on purchase_mode. If configure is
     * null or no branch matches, it ends in confirmPurchase with the same texts.
     */
    private void startPurchase(ProgramInformation information, BsmPkgCategory category) {
        String title = activity.getString(com.js.litv.home.R.string.vod_dialog_confirm_purchase_title);
        String message = activity.getString(com.js.litv.home.R.string.vod_dialog_confirm_purchase_message);
        String negativeLabel = activity.getString(com.js.litv.home.R.string.vod_dialog_confirm_purchase_button_negative);
        String positiveLabel = activity.getString(com.js.litv.home.R.string.vod_dialog_confirm_purchase_button_positive);
        String projectPrefix = DeviceIdentity.getProjectPrefix();
        // Device id from the default MAC instance; mode 4 instead reads the MAC instance named by
        // the project code.
        String deviceId = MacAddressUtils.getDefaultInstance().getMacValue();
        String token;
        String accountId;
        // With no account, both ids fall back to "" rather than null, so the later purchase calls
        // always receive strings.
        if (account != null) {
            accountId = account.getAccountId();
            token = account.getToken();
        } else {
            accountId = "";
            token = "";
        }
        if (category != null) {
            String categoryTitle = category.title;
            title = categoryTitle != null && !categoryTitle.equals("") ? categoryTitle : title;
            message = category.text;
        }
        if (ProjectConfigHandler.getInstance().getConfig().configure != null) {
            int purchaseMode = ProjectConfigHandler.getInstance().getConfig().configure.purchase_mode;
            // Final copies are needed because the anonymous callbacks below capture them; title
            // and message themselves were reassigned above.
            final String dialogTitle = title;
            final String dialogMessage = message;
            // Operator purchase modes first fetch the operator's own user id, then request the cable VOD
            if (purchaseMode == 3) {
                // Asynchronous; the method returns right away, and the result arrives in onSuccess
                // or onFail. This mode passes false as the boolean to onRequestCableVod, while
                // modes 5, 7, 9, 10 and 11 pass true.
                CustomerIdFetcher.getInstance().requestCustomerId(getActivity(), new CustomerIdFetcher.Callback() {
                    @Override
                    public void onSuccess(String code, String resultMessage, String detail, String customerId) {
                        // An empty or null id is routed through this callback's own onFail, so it
                        // takes the same handlePurchaseFailure path as a failed request.
                        if (customerId != null && !customerId.isEmpty()) {
                            String userId = "cnsatv_" + customerId;
                            onRequestCableVod(VodController.this, purchaseMode, userId, accountId, projectPrefix, false, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                        } else {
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
                // Synchronous: this mode uses the named MAC value itself as the user id, with no
                // fetch, and does not go through onRequestCableVod.
                requestCableVod(purchaseMode, MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue(), accountId, projectPrefix, false, information, title, message, negativeLabel, positiveLabel);
                return;
            }
            if (purchaseMode == 5) {
                SubscriberIdFetcher fetcher = SubscriberIdFetcher.getInstance();
                Context applicationContext = getActivity().getApplicationContext();
                // On success, the subscriber data is stored in SubscriberPurchaseHandler before
                // the cable VOD request, so that handler already holds the ids when the request
                // runs.
                SubscriberIdFetcher.Callback callback = new SubscriberIdFetcher.Callback() {
                    @Override
                    public void onSuccess(String accountNo, String resultMessage, String detail, String subscriberId, String extra) {
                        if (subscriberId != null && !subscriberId.isEmpty()) {
                            String userId = "" + subscriberId;
                            SubscriberPurchaseHandler.getInstance().setUserInfo(projectPrefix, deviceId, accountNo, subscriberId, extra, detail);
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
                fetcher.requestSubscriberId(applicationContext, callback);
                return;
            }
            if (purchaseMode == 6) {
                // Synchronous: the handler is initialized with the activity before its user info
                // is read. The user id and phone are copied into the purchase handler and then
                // passed to requestCableVod.
                BandottHandler.getInstance().init(activity);
                BandottUserInfo bandottUserInfo = BandottHandler.getInstance().getBandottUserInfo();
                String userId = bandottUserInfo.getUserId();
                String phone = bandottUserInfo.getPhone();
                TbcBandottCablePurchaseHandler.getInstance().setUserInfo(projectPrefix, deviceId, userId, phone);
                requestCableVod(purchaseMode, userId, accountId, projectPrefix, true, information, title, message, negativeLabel, positiveLabel);
                return;
            }
            if (purchaseMode == 9) {
                // Keyed by the default-MAC device id; the subscription id becomes the user id and
                // is also registered with SubscriptionPurchaseHandler.
                SubscriptionIdFetcher.getInstance().requestSubscriptionId(deviceId, new SubscriptionIdFetcher.Callback() {
                    @Override
                    public void onSuccess(String code, String resultMessage, String detail, String subscriptionId) {
                        if (subscriptionId != null && !subscriptionId.isEmpty()) {
                            String userId = "" + subscriptionId;
                            SubscriptionPurchaseHandler.getInstance().setUserInfo(projectPrefix, deviceId, subscriptionId);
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
                // This fetcher's callbacks carry seven values on success and eight on failure, so
                // the empty-id path calls onFail with seven extra empty strings to match that
                // signature.
                MemberIdFetcher.getInstance().requestMemberId(deviceId, new MemberIdFetcher.Callback() {
                    @Override
                    public void onSuccess(String memberId, String info1, String info2, String info3, String info4, String info5, String info6) {
                        if (memberId != null && !memberId.isEmpty()) {
                            String userId = "" + memberId;
                            MemberPurchaseHandler.getInstance().setUserInfo(projectPrefix, deviceId, memberId, info1, info2, info3, info4, info5, info6);
                            onRequestCableVod(VodController.this, purchaseMode, userId, accountId, projectPrefix, true, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                        } else {
                            onFail("無法取得 userId", "", "", "", "", "", "", "");
                        }
                    }

                    @Override
                    public void onFail(String errorMessage, String info1, String info2, String info3, String info4, String info5, String info6,
                            String info7) {
                        handlePurchaseFailure(VodController.this, information, dialogTitle, dialogMessage, negativeLabel, positiveLabel);
                    }
                });
                return;
            }
            if (purchaseMode == 10 || purchaseMode == 11) {
                UserIdFetcher fetcher = UserIdFetcher.getInstance();
                // Both modes share one branch. The fetched operator id becomes the user id, but
                // UserPurchaseHandler is given the account id, token, client code and project code
                // rather than that operator id.
                fetcher.requestUserId(deviceId, new UserIdFetcher.Callback() {
                    @Override
                    public void onSuccess(String code, String resultMessage, String detail, String operatorUserId) {
                        if (operatorUserId != null && !operatorUserId.isEmpty()) {
                            String userId = "" + operatorUserId;
                            UserPurchaseHandler.getInstance().setUserInfo(projectPrefix, deviceId, accountId, token, DeviceIdentity.getClientCode(), DeviceIdentity.getProjectCode());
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
        // Reached when configure is null or purchase_mode is none of 3, 4, 5, 6, 7, 9, 10 or 11.
        confirmPurchase(information, title, message, negativeLabel, positiveLabel);
    }

    /**
     * Asks for series information by the program's content id and plays the content id that the
     * server returns. Any unusable answer goes through Fail, which falls back to the content id
     * returned by getErrorMessage; when that is null too, it shows a fixed connection error.
     */
    private void requestSeriesPlayback(ProgramInformation programInformation) {
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void Fail(ServiceError serviceError) {
                VodController controller = VodController.this;
                // The returned string is used as a content id for getProgramInformation, not shown
                // as text.
                String errorMessage = controller.getErrorMessage(programInformation, getSeries(controller));
                if (errorMessage == null) {
                    ServiceError error = new ServiceError(VodController.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519");
                    // Goes through the static instance rather than this object to show the error.
                    VodController.getInstance().showConnectionError(error);
                    return;
                }
                CccDataHandler.getInstance().getProgramInformation(errorMessage, VodController.this.getAccountId2(), getPlayCallback(VodController.this));
            }

            @Override
            public void Success(DataObject dataObject) {
                try {
                    GetSeriesInformation getSeriesInformation = (GetSeriesInformation) dataObject.getData();
                    SeriesInformation seriesInformation = getSeriesInformation.data;
                    String contentId = seriesInformation.content_id;
                    // The literal text "null" is treated like a missing value, as is the empty
                    // string, in case the server sends it as a string.
                    if (contentId == null || contentId.equals("") || contentId.equalsIgnoreCase("null")) {
                        Fail(null);
                        return;
                    }
                    String episode = seriesInformation.episode;
                    // An episode of "0" counts as unusable here, just like an empty one.
                    if (episode == null || episode.equals("") || episode.equalsIgnoreCase("null") || episode.equalsIgnoreCase("0")) {
                        Fail(null);
                        return;
                    } else {
                        CccDataHandler.getInstance().getProgramInformation(contentId, VodController.this.getAccountId2(), getPlayCallback(VodController.this));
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
     * Remembers the series, then branches. Episode "0" means the episode has to come from play
     * history: the history item names a season and an episode, which are found in the series and
     * then requested by content id. Any other episode goes straight to checkAccess. The episode
     * field must be non-null.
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
                    // The data class is checked before the cast so that a result of another type
                    // shows the error dialog instead of throwing.
                    if (dataObject == null || dataObject.getDataClass() != PlayHistoryHandler.ResultData.class) {
                        showErrorDialog(VodController.this, programInformation);
                        return;
                    }

                    PlayHistoryHandler.ResultData resultData = (PlayHistoryHandler.ResultData) dataObject.getData();

                    if (resultData != null && resultData.data != null) {

                        PlayHistoryHandler.HistoryItem item = (PlayHistoryHandler.HistoryItem) resultData.data;
                        String season = item.getSeason();
                        // A null or empty season in the history item leaves nothing to look up, so
                        // the error dialog is shown.
                        if (season != null && !season.equalsIgnoreCase("")) {
                            ArrayList<Season> seasons = getSeries(VodController.this).seasons;
                            Season seasonObj = VodController.this.findSeason(season, seasons);
                            if (seasonObj == null) {
                                showErrorDialog(VodController.this, programInformation);
                                return;
                            }

                            String videoType = item.getVideoType();
                            String groupId = item.getGroupId();
                            String episode = item.getEpisode();
                            // Matching uses the video type, group id and episode number from the
                            // history item, and searches only within the matched season's episode
                            // list.
                            Episode episodeObj = VodController.this.findEpisode(videoType, groupId, episode, seasonObj.episodes);

                            if (episodeObj == null) {
                                showErrorDialog(VodController.this, programInformation);
                                return;
                            }

                            CccDataHandler.getInstance().getProgramInformation(episodeObj.content_id, VodController.this.getAccountId2(), getPlayCallback(VodController.this));

                        } else {
                            showErrorDialog(VodController.this, programInformation);
                        }
                    } else {
                        showErrorDialog(VodController.this, programInformation);
                    }
                }
            };
            // Play history is keyed by series_id, not by the program's content_id.
            PlayHistoryHandler.getInstance().getItem(programInformation.series_id, dataCallback);
        } else {
            checkAccess(programInformation);
        }
    }

    /**
     * Returns null when parsing throws, so callers must check for null before use.
     */
    private GetFilterData parseFilterData(String s) {
        GetFilterData data = new GetFilterData();
        try {
            data.parseJson(s);
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * The content type picks the request, compared case-insensitively. For G and F, the series
     * keyword goes in the second search argument; for C, it goes in the first. Every other type
     * calls getCategoryProgram with "desc". content_type must be non-null.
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
     * Caches the raw list in the categories field before mapping. A null list returns null and
     * leaves the cached field as it was.
     */
    private ArrayList convertCategories(ArrayList list) {
        if (list != null) {
            categories = list;
            return VodMapper.mapItems(list);
        }

        return null;
    }

    private ArrayList buildItemList(boolean isCategory, ArrayList list) {
        // The poster base URL is looked up by the service name "pics" on each call and passed to
        // the mapper together with the list.
        String basePosterUrl = NoAuthUrlDeployer.getInstance().getConfig().getUrlByServiceName("pics");
        return VodMapper.mapPrograms(isCategory, basePosterUrl, list);
    }

    private void startPlayback(String title, String content_id, String urlType, String cache_level, String epg_id) {
        // Loading is shown before the purchase intent starts. The title argument moves from first
        // to last in the call below.
        setLoading(true);
        PurchaseIntents.startPurchase(activity, content_id, urlType, cache_level, epg_id, title, true);
    }

    /**
     * A non-empty extraContent switches to bookmark mode and loads contentId2. An empty one
     * rebuilds the container around the grid view. In both cases, an indexResult of -1 focuses
     * defaultFocusMenuIndex, so for example -1 focuses position 1. extraContent must be non-null.
     */
    private void handleExtraContent(int indexResult, String extraContent) {
        android.util.Log.i("VodController",
                "VodController alexx searchExtraContentId searchCategoryIndexResult :" + indexResult + ", extra_content :" + extraContent);
        if (!extraContent.equals("")) {
            isBookmarkMode = true;
            // Must run before contentId2 is cleared a few lines below, because it reads that
            // value.
            loadProgramByContentId(contentId2);
            // Both indexes are reset to -1 so a later lookup does not reuse a stale category.
            cacheContentIndex = -1;
            categoryIndex = -1;
            if (indexResult != -1) {
                vodView.focusCategory(indexResult);
            } else {
                vodView.focusCategory(defaultFocusMenuIndex);
            }
            cacheContentIdForUriQuery = contentId2;
            contentId2 = "";
        } else {
            // Removes the current views before the grid is re-added, so the grid is not added on
            // top of what was shown.
            clearViews();
            container.addView(vodView);
            vodView.setBreadcrumbTitle("" + getBreadcrumbTitle());
            contentId2 = "";
            if (indexResult != -1) {
                vodView.focusCategory(indexResult);
            } else {
                vodView.focusCategory(defaultFocusMenuIndex);
            }
            dismissDialogs();
        }
    }

    /**
     * Returns early if the activity is gone or finishing, because the views below belong to it. It
     * then replaces the container contents with the information view, resets it and gives it
     * focus, and clears the one-shot flags. After that it populates the view, forwards dataObject
     * to pendingCallback, and may start autoplay.
     */
    private void showProgramInfo(ProgramInformation entity, Series series, DataObject dataObject) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        container.removeAllViews();
        clearContainer(analytics);
        container.addView(analytics);
        analytics.reset();
        analytics.requestFocus();
        // Throws if currentMenu is still null, so a lookup method must have set it first.
        String title = currentMenu.menu_name;

        Log.e("VodController","VodController alexTrace : 3. mProgramInformationView.setProgramInformation  : "+ entity.title+ ", "+ entity.content_id+", "+entity.video_type);

        // Both flags are consumed here, so each one affects only a single display of program
        // information.
        if (isBookmarkMode || isEnabled) {
            if (isBookmarkMode) {
                isBookmarkMode = false;
            }
            if (isEnabled) {
                isEnabled = false;
            }
        }

        analytics.setProgramInformation(title, entity, series);
        analytics.setOnContentClickListener(clickListener);

        dismissDialogs();
        if (pendingCallback != null) {
            pendingCallback.Success(dataObject);
        }
        // Removing before posting leaves at most one autoPlayRunnable queued from this path,
        // however many times the view is shown.
        if (isCountdownActive()) {
            handler.removeCallbacks(autoPlayRunnable);
            handler.post(autoPlayRunnable);
        }
        // Goes through the static instance with true as the second argument.
        if (autoPlay) {
            VodController.getInstance().checkAccessToPlay(entity, true);
        }
    }

    // Maps known server error codes to localized messages
    private ServiceError handleServerError(ServiceError error) {
        // The original error is returned unchanged when the code is null or no activity is
        // attached. Codes are compared without regard to case, and every rebuilt error uses
        // VodActivity with type 1.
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
                error = new ServiceError(VodActivity.class, 1, error.getMessage2(), error.getCode());
            } else {
                // Any other code gets the fixed fallback text but keeps its original code.
                error = new ServiceError(VodActivity.class, 1, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", serverError);
            }

        }

        return error;
    }

    /**
     * Sends a channel log with the project prefix, the MAC named by the project code, a
     * "brand,model" string, the event type, the content id or "" when entity is null, the URL and
     * this class name. Any exception is printed and swallowed, so tracking never breaks the
     * caller.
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
     * Sends one marketing event named "MKT_event" through LogReporter's logFirebaseEvent, with a
     * fixed event_type of "playcard_click" and the five given values as bundle strings.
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
     * An empty portalCode selects defaultFocusMenuIndex without any null or size check, so list
     * must then be non-null and hold at least two entries. Otherwise it scans for the first
     * Category whose first purchase code equals portalCode, sets categoryIndex and currentMenu,
     * and returns that position, or -1 if nothing matches.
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
                // Entries that are not a Category, or that lack purchase data or a first code,
                // throw and are skipped rather than ending the scan.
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
                try {
                    // categoryIndex is written before toMenu runs, so it keeps the match even when
                    // building the menu fails.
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
     * When both menuId and menuType are empty, it takes defaultFocusMenuIndex. Otherwise each menu
     * is tested in order, first on menu_id and then on menu_type, and the first one matching
     * either test wins. For example, with menuId "A", menuType "X" and the menus {B,X} then {A,Y},
     * it returns 0. With no match, it returns -1 and leaves currentMenu unchanged.
     */
    private int findMenuIndex(String menuId, String menuType, ArrayList menuList) {
        int result = -1;
        // An empty menuId with a non-empty menuType still does the scan, and there it matches on
        // type, or on a menu_id that is itself "".
        if (menuId.equals("")) {
            if (menuType.equalsIgnoreCase("")) {
                result = defaultFocusMenuIndex;
                categoryIndex = result;
                currentMenu = VodMapper.toMenu(menuList.get(result));
                return result;
            }
        }

        // This null and empty check runs only after the default branch, which reads menuList
        // directly.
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
}
