package vod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import vod.favorite.FavoriteStore;
import app.vod.programinfo.ProgramInformationView;
import com.js.litv.purchase.data.GetPurchaseHandlerCallback;
import com.js.litv.purchase.data.PurchaseHandler;
import com.js.litv.vod.player.NewPlayerNewLineup;
import com.js.litv.vod.view.FilterView;
import com.js.litv.vod.view.ProgramGridView;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetURLs;
import com.normedex.lib.data.ccc.vod.object.BsmPkgCategory;
import com.normedex.lib.data.ccc.vod.object.Episode;
import com.normedex.lib.data.ccc.vod.object.ParentalControl;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.data.ccc.vod.object.Season;
import com.normedex.lib.data.ccc.vod.object.Series;
import com.normedex.lib.data.filter.object.FilterExtention;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import app.mac.MacAddressUtils;
import app.error.ServiceError;
import app.network.NetworkHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import app.config.BuildInfo;
import app.intent.LoginIntents;
import app.intent.PurchaseIntents;
import m1.ChannelConfig;
import app.dialog.TvodPackageConfirmDialog;
import app.account.AccountNoticesHandler;
import app.config2.AccountServiceDataParser;
import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.LoadHandler;
import app.config2.NoAuthUrlDeployer;
import app.config2.PlayHistoryHandler;
import app.config2.ProgramHelper;
import app.device2.DeviceIdentity;
import app.account2.AccountSession;
import app.bookmark.ProjectSpecialCaseHandler;
import app.callback2.InitHandler;

public class VodController {

    /**
     * Static list built with an anonymous-subclass initializer, holding a single SimpleDateFormat
     * with the yyyy/MM/dd pattern.
     */
    private static final List dateFormats = new ArrayList() {
        {
            add(new SimpleDateFormat("yyyy/MM/dd"));
        }
    };
    private Activity activity = null;
    private RelativeLayout container = null;
    private MessageDialog dialog = null;
    private ProgressBar progressBar = null;
    private ProgramGridView vodView = null;
    private ProgramInformationView programInformationView = null;
    private Account account = null;
    private String contentId2 = "";
    /**
     * Lets checkAccessToPlay bypass the double-click guard and skip the missing-asset dialog;
     * gotoPlayer2 clears it only after the player activity starts without throwing.
     */
    private boolean autoPlay = false;
    /**
     * Resume position for the player; sent only when positive and reset to 0 after every
     * gotoPlayer2 attempt, whether or not the launch succeeds.
     */
    private Integer focusTime = 0;
    private int cacheContentIndex = 0;
    private String cacheContentIdForUriQuery = "";
    /**
     * One-shot marker set by checkAccessToPlay once the device is online, then consumed and
     * cleared by gotoPlayer2 so a later launch does not inherit it.
     */
    private boolean fromProgramInfo = false;
    private String channelKey;
    private PlayHistoryHandler.HistoryItem bookmarkItem;
    public HashMap contentTypeNames;
    private boolean isLoading;
    /**
     * When non-null, addToFavorite stores this series' content id instead of the episode's own.
     */
    private Series currentSeries;
    private boolean needsRefresh;
    private final DataCallback accountCallback;
    private final Runnable networkErrorRunnable;
    private final DataCallback seriesCallback;
    private final Handler mhandler;
    private final DataCallback seasonCallback;
    /**
     * Sort item chosen by the most recent filterPrograms call, or null when that call had none.
     */
    private FilterView.FilterItem filterItem;
    private final View.OnFocusChangeListener focusChangeListener;
    private final DataCallback episodeCallback;
    private DataCallback pendingCallback;
    private final DataCallback programInformationCallback;
    /**
     * Set for 1.5 seconds after each accepted play request, so a second press inside that window
     * is dropped unless autoPlay is set.
     */
    boolean blockDoubleClick;
    private TvodPackageConfirmDialog packageConfirmDialog;
    /**
     * Counts requestPurchaseInfo attempts across calls and is reset to 0 only when the limit is
     * reached.
     */
    private int retryCount = 0;
    private final Runnable progressRunnable;
    private final DataCallback purchaseCallback;
    private final View.OnClickListener menuClickListener;
    public boolean isActive;

    /**
     * Starts NewPlayerNewLineup with request code 512, so the result comes back to the activity's
     * onActivityResult under that code. Progress is hidden and the loading flag is set first. If
     * building or starting the intent throws, the flag is cleared again and a play-failure dialog
     * is shown.
     */
    private void gotoPlayer2(ProgramInformation programInformation) {
        hideLoading();
        setLoading(true);
        Log.b("VodController", "VodController gotoPlayer isAutoPlay = " + autoPlay);
        try {
            // Computed from the project prefix on every launch and handed to the player as the
            // isRunSoftware extra.
            boolean isRunSoftware = ProjectSpecialCaseHandler.isSpecialModel(DeviceIdentity.getProjectPrefix());
            Intent intent = new Intent(activity, NewPlayerNewLineup.class);
            intent.putExtra("extra_content_id", programInformation.content_id);

            if (fromProgramInfo) {
                intent.putExtra("extra_intent_from_program_information", true);
                fromProgramInfo = false;
            }

            intent.putExtra("auto_play", autoPlay);

            if (focusTime > 0) {
                intent.putExtra("focus_time", focusTime);
            }

            intent.putExtra("isRunSoftware", isRunSoftware);

            activity.startActivityForResult(intent, 512);
            // Not reached when startActivityForResult throws, so autoPlay stays set after a failed
            // launch.
            autoPlay = false;
        } catch (Exception e) {
            setLoading(false);
            ServiceError serviceError = createError(activity.getString(com.js.litv.home.R.string.vod_error_message_play_video_fail), "ERR0x0005519");
            showErrorDialog(false, activity.getString(com.js.litv.home.R.string.vod_error_title_connection_fail), serviceError);
            e.printStackTrace();
        }
        // Runs after both the success and the failure branch, so a resume position is used for at
        // most one launch attempt.
        focusTime = 0;
    }

    // Retries up to three times before reporting a data error to the callback
    private void requestPurchaseInfo(ProgramInformation programInformation, GetPurchaseHandlerCallback callback) {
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
            // The program's purchase type goes in the group-id argument, next to the fixed flag
            // "T", the project code, the device MAC, and the account id and token.
            PurchaseHandler.getInstance().getPackageInfoByGroupId(serviceUrl, contentType, "T", DeviceIdentity.getProjectCode(), mac, getAccountId2(), getToken(), callback);
        } else {
            retryCount = 0;
            ServiceError error = createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0123", "ERR0x0005509");
            callback.error(error);
        }
    }

    /**
     * Shows the "favorites full" dialog and stops when the store is filled. Otherwise it adds the
     * entry, and both result callbacks are posted through mhandler so the view update or the error
     * dialog runs on that handler's thread. A FavoriteException triggers account verification and
     * a network-error dialog.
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
            // Example: with currentSeries.content_id "S1" and the program's content_id "E5", "S1"
            // is stored, while season, episode and the other fields still come from the program.
            String favoriteContentId = series != null ? series.content_id : contentId;
            getFavoriteStore().addFavorite(lastMenuId, seriesId, season, episode, videoType, groupId, favoriteContentId, new FavoriteStore.Callback() {
                @Override
                public void onSuccess(String result) {
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            programInformationView.updateFavoriteState();
                        }
                    });
                }

                @Override
                public void onFail(final ServiceError error) {
                    mhandler.post(new Runnable() {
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
     * The outcome arrives through programInformationCallback after the countdown is started. Only
     * exceptions thrown synchronously by the request are turned into a client-error dialog here.
     */
    public void loadProgramInformation(Program program) {
        showProgress();
        try {
            startCountDown();
            CccDataHandler.getInstance().getProgramInformation(program.content_id, getAccountId2(), programInformationCallback);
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
     * Purchases without a package category: the fixed placeholder category and purchase type "P"
     * are used. A null program turns title, content id and menu path into empty strings, and the
     * same values are sent with the marketing event.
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

    public ServiceError createError(String message, String code) {
        return new ServiceError(VodController.class, 0, message, code);
    }

    /**
     * Works like purchaseProgram, but the package category comes from
     * ProgramHelper.findPackageCategory and stays an empty string when none is found.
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
     * Sets the loading flag and opens the program's buy-now URL for a result when one is present.
     * An empty URL, or any exception along the way, falls back to the standard purchase screen
     * with the same title, content id, path and category. The marketing event is sent in every
     * case.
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
            // A null anywhere in info.package_info.buy_now.url throws, and the catch block below
            // turns that into the standard purchase path.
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
     * Keeps non-null controls with a non-empty id, in list order and with duplicates kept.
     * parental_control itself must be non-null, because the loop iterates over it.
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

    /**
     * Same check as checkAccessToPlay, with the program-information flag left false.
     */
    public void checkAccess(final ProgramInformation programInformation) {
        checkAccessToPlay(programInformation, false);
    }

    public void setAccount2(Account account) {
        this.account = account;
    }

    public void checkAccessToPlay(final ProgramInformation programInformation, boolean fromProgramInfo) {
        Log.e("VodController", " checkAccessToPlay isAutoPlay = " + autoPlay);
        if (!autoPlay) {
            if (blockDoubleClick) {
                Log.e("VodController", " checkAccessToPlay isAutoPlay =true, blockSamDoubleClick = " + blockDoubleClick);
                return;
            }
        }

        // 防快速連點兩下, 延遲1.5秒後解除
        blockDoubleClick = true;
        // The release timer is armed on every request that gets past the guard, auto-play requests
        // included, so they also block manual presses for 1.5 seconds.
        mhandler.postDelayed(new Runnable() {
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
                    // Fail maps the normalized error code to a dialog title and button. "42000040"
                    // gets a reminder title. "42000026", "42000076" and "42000060" get the
                    // client-error title and a re-login button. Every other code gets the
                    // connection-fail title.
                    DataCallback dataCallback = new DataCallback() {
                        @Override
                        public void Fail(ServiceError error) {
                            // The normalized error is what gets reported and inspected below, so
                            // the code checks see its code rather than the raw one.
                            error = normalizeError(error);
                            reportError("vod.serverError", error.getCode(), programInformation);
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
                                // Re-login clears the account_info preferences, the session
                                // account and the cached account. Cable builds reset the init
                                // check time and finish the activity, while other builds mark
                                // loading and open the default login.
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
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

                            // This code bypasses the dialog entirely, so the title and button
                            // chosen above go unused for it.
                            if (errorCode.equalsIgnoreCase("42000075")) {
                                handleServiceError(programInformation);
                            } else {
                                showDialog(title, error.getMessage2(), error.getCode(), primaryButtonText, onClickListener,
                                        "", null, null, true, false);
                            }
                        }

                        @Override
                        public void Success(DataObject dataObject) {
                            try {
                                // A non-empty asset URL moves on to parental control. An empty
                                // URL, a failed cast or any other exception goes through Fail with
                                // a generic code, so the user sees the same dialog path.
                                String assetUrl = ((GetURLs) dataObject.getData()).getAssetUrl();
                                if (assetUrl != null && !assetUrl.equals("")) {
                                    onCheckParentalControl(programInformation);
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
                    // Without a cached account the URL lookup cannot be made, so the same
                    // login-or-purchase choice as for mode "C" applies.
                    if (assetId != null && !assetId.equals("")) {
                        if (account == null) {
                            if (isAuthenticated()) {
                                handlePurchaseType(programInformation);
                            } else {
                                showLoginConfirm();
                            }
                            return;
                        }
                        String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
                        // The URL request combines account id and token, device MAC, the asset id
                        // and the channel data service URL looked up for channelKey.
                        LoadHandler.getInstance().getURLs(account.getAccountId(), account.getToken(), mac, assetId,
                                ChannelConfig.getServiceUrl(channelKey, "channel_data_service"), dataCallback);
                        return;
                    }
                    // During auto-play a missing asset id ends the attempt silently instead of
                    // showing the parse-error dialog.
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
            // Reached for mode "F", and for mode "C" when an account is cached.
            checkParentalControl(programInformation);
        } else {
            ServiceError error = createError(activity.getString(com.js.litv.home.R.string.vod_error_message_check_network), "ERR0x0005500");
            showErrorDialog(false, activity.getString(com.js.litv.home.R.string.vod_error_title_connection_fail), error);
        }
    }

    public void releaseTracker() {
        AccountNoticesHandler.instance.hideNotice();
    }

    /**
     * Returns a summary text containing the number of programs shown. An empty filter list
     * restores the full list but still reports a count of 0. Otherwise programs are filtered,
     * optionally sorted, and passed to showMenuList.
     */
    public String filterPrograms(ArrayList programArrayList, ArrayList filterList) {

        if (filterList == null || filterList.isEmpty()) {
            vodView.hideNoFilter();
            vodView.clearFilterSelection();
            hideLoading();
            restoreProgramList();
            return "共0部影片";
        }

        vodView.refreshFilterView();
        showProgress();
        long startTimeOfMills = System.currentTimeMillis();
        ArrayList programNewArrayList = new ArrayList();

        // The field is reset at each step and set to the first item titled "sort" (any case). The
        // local variable shadows the field, so the field stays null when no sort item exists.
        for (Object value : filterList) {   // sorting filter
            filterItem = null;
            FilterView.FilterItem filterItem = (FilterView.FilterItem) value;
            if (filterItem != null && filterItem.title.equalsIgnoreCase("sort")) {
                this.filterItem = filterItem;
                break;
            }
        }

        // A program is kept only when every entry returned by matchFilters is true; an empty
        // result array keeps it. When hasFilterItems is false, all programs are copied unfiltered.
        if (hasFilterItems(filterList)) {   // For Comparator Filter
            for (Object o : programArrayList) {

                Program program = (Program) o;

                boolean matchResult = true;
                Boolean[] filterResults = matchFilters(program, filterList);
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

        // No matching programs shows the empty-filter state and reports 0 without touching the
        // displayed list.
        if (programNewArrayList.isEmpty()) {
            vodView.showNoFilter();
            vodView.clearFilterSelection();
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

                        // Field values that are null or not numeric count as 0. Example with
                        // score: "8.5", "7" and "abc" become 8.5, 7 and 0 and end up in that
                        // order.
                        String filterValue1 = getFilterValue(program1, filterValue);
                        String filterValue2 = getFilterValue(program2, filterValue);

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

                        // Only sorting_number, score and first_publish_date are compared. Any
                        // other key yields 0 for every pair, and because Collections.sort is
                        // stable, the filtered order is kept.
                        if (filterValue.equalsIgnoreCase("sorting_number")) {
                            returnValue = value1.compareTo(value2);
                        } else if (filterValue.equalsIgnoreCase("score")) {
                            returnValue = Float.compare(value1, value2);
                        } else if (filterValue.equalsIgnoreCase("first_publish_date")) {
                            returnValue = value1.compareTo(value2);
                        }

                        // Both comparison methods return negative, zero or positive, so negating
                        // the result reverses the order into descending.
                        return returnValue * (-1);
                    }
                });
            }

            long sortEndTimeOfMills = System.currentTimeMillis();
            Log.b("VodController", "VodController sortingTotalTime = " + (sortEndTimeOfMills - sortStartTimeOfMills) + ", sortingFilterObjectForComparator = " + filterItem);

            hideLoading();

            long updateStartTimeOfMills = System.currentTimeMillis();

            vodView.hideNoFilter();

            // The grid's content-first setting is passed through so the menu list is rebuilt in
            // the same layout mode.
            showMenuList(vodView.isContentFirst(), programNewArrayList);

            vodView.clearFilterSelection();

            long updateEndTimeOfMills = System.currentTimeMillis();
            Log.b("VodController", "VodController updateFilterViewTotalTime = " + (updateEndTimeOfMills - updateStartTimeOfMills));

            return "共" + programNewArrayList.size() + "部影片";
        }
    }

    public String getEmptyText() {
        return "";
    }

    /**
     * Stops the countdown at once but hides the bar through mhandler, so callers on other threads
     * still get the view change on the handler's thread. INVISIBLE keeps the bar's layout space.
     */
    public void hideLoading() {
        stopCountDown();
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Only records the flag; it does not show or hide the progress bar.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * Views are created only on the first call. Later calls replace the activity, container and
     * progress bar but keep the existing grid and information views.
     */
    public void init2(Activity context, RelativeLayout container, ProgressBar progressBar) {
        this.activity = context;
        this.container = container;
        this.progressBar = progressBar;
        if (vodView == null) {
            this.vodView = new ProgramGridView(activity, null);
        }

        if (programInformationView == null) {
            this.programInformationView = new ProgramInformationView(activity, null);
        }
    }

    /**
     * Stores the callback in pendingCallback for later use.
     */
    public void setDataCallback(DataCallback dataCallback) {
        this.pendingCallback = dataCallback;
    }

    /**
     * Outside the home page the notice is always requested. It uses the account freshly loaded
     * from preferences, a fixed notice key and the last menu id. On the home page with a null
     * container, the check is skipped and the notice is still requested.
     */
    public void showDescription(boolean isHome) {
        // On the home page the notice is only shown while the program information view is attached
        if (isHome) {
            if (container != null && (programInformationView == null || container.indexOfChild(programInformationView) == -1)) {
                return;
            }
        }
        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(getActivity());
        AccountNoticesHandler.instance.showNotice(getActivity(), account, "AndroidTV_[content_type]_description_ValidTime", getLastMenuId());
    }
}
