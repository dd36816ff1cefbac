/*
 * Runs a video-on-demand browsing screen: it fills a ProgramGridView with category menus and
 * programs, swaps in a ProgramInformationView (held in `analytics`) for program details, and steps
 * through programs in the current list. It also removes watch-history entries, cancels favorites
 * and fetches content filter data, falling back to loadFilterData when the network or server
 * fails. Network results come back through DataCallback objects, and follow-up work is queued on
 * `handler` as runnables such as checkRunnable and autoPlayRunnable. The activity, container,
 * views, program lists and index fields are shared by all methods. onHideView and releaseViews
 * tear the views down, and releaseViews rebuilds them through init2 with the same activity,
 * container and progress bar.
 */
package vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.js.litv.home.R;
import com.js.litv.vod.face.ActorSearchActivity;
import com.js.litv.vod.view.ProgramGridView;
import com.normedex.home.SearchActivity;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.object.Episode;
import com.normedex.lib.data.ccc.vod.object.Menu;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.data.ccc.vod.object.Season;
import com.normedex.lib.data.ccc.vod.object.Series;
import com.normedex.lib.data.filter.GetFilterData;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import app.vod.programinfo.ProgramInformationView;
import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.FilterHandler;
import app.config2.NoAuthUrlDeployer;
import app.config2.PlayHistoryHandler;
import app.config2.PlayHistoryHandler.HistoryItem;
import app.bookmark.BookmarkListGenerator;
import app.model2.Node;
import app.mac.MacAddressUtils;
import app.error.ServiceError;
import app.device2.DeviceIdentity;
import app.network.NetworkHandler;
import vod.favorite.FavoriteStore;
import ui.item.MenuItem;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class VodController {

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
     * Category index that goBackToProgramGridView focuses when there is no cached content position
     * and no content id from a URI query; it starts at 1.
     */
    private int defaultFocusMenuIndex = 1;

    private String contentId = "";
    private String bundleType = "";
    private String menuType = "";
    private String contentId2 = "";
    private boolean autoPlay = false;
    private Integer focusTime = 0;
    /**
     * -1 means unset; any other value makes goBackToProgramGridView focus this category and set
     * isLoading2 instead of restoring a content position.
     */
    private int checkExtraCatalogIndex = -1;
    /**
     * Position in categoryList of the program last opened by nextProgram or previousProgram; -1
     * makes goBackToProgramGridView fall back to cacheContentIdForUriQuery or
     * defaultFocusMenuIndex.
     */
    private int cacheContentIndex = 0;
    /**
     * Single-use content id: goBackToProgramGridView focuses it once and then resets it to an
     * empty string.
     */
    private String cacheContentIdForUriQuery = "";
    private boolean backToSearch = false;
    private boolean isLoading2 = false;
    /**
     * Holds Node objects that showPreviousMenu pops; each node carries an earlier category list,
     * its breadcrumb text and the index to refocus.
     */
    private Stack breadcrumbStack = null;
    private Menu currentMenu = null;
    private ArrayList categories = null;
    private String bookmarkContentId;
    private HistoryItem bookmarkItem;
    private boolean goPlayer;
    /**
     * categoryList is the list that nextProgram and previousProgram walk; resetCurrentProgramList
     * and restoreProgramList rebuild it as a new copy of contentList.
     */
    private ArrayList categoryList;
    private ArrayList contentList;
    /**
     * Position in categoryList; goBackToProgramGridView sets it to -1, and while it is -1
     * nextProgram and previousProgram do nothing.
     */
    private int currentIndex;
    private String currentContentId;
    private Series currentSeries;
    private final DataCallback resultCallback;
    private final View.OnFocusChangeListener menuFocusListener;
    final DataCallback dataCallback;
    private final Runnable checkRunnable;
    private final Runnable autoPlayRunnable;
    private final View.OnClickListener menuClickListener;
    private final Handler handler;
    private final Runnable delayedCategoryRunnable;
    private final View.OnFocusChangeListener contentFocusListener;
    private final View.OnClickListener contentClickListener;
    /**
     * Content id of the latest loadProgramByContentId call; reloadLastProgram requests it again.
     */
    private String lastContentId;
    private final DataCallback programInfoCallback;
    private DataCallback pendingCallback;
    private final DataCallback filterCallback;
    private final DataCallback relatedProgramCallback;
    /**
     * True while fetchServerFilterData waits for the server; cleared on success, on failure, or
     * when the activity is finishing.
     */
    public boolean filterLoading;

    public String getAccountId2() {
        // Returns an empty string rather than null when no account is set, so request calls always
        // receive a string id.
        return account != null ? account.getAccountId() : "";
    }

    /**
     * When isGoPlayer() is true this returns at once and leaves both views attached; otherwise it
     * resets and detaches the views, empties the container, hides loading, closes dialogs and
     * rebuilds through releaseViews.
     */
    public void onHideView() {
        Log.b("VodController", "VodController onHideView , isGoPlayer = " + isGoPlayer());
        if (isGoPlayer()) {
            return;
        }

        if (vodView != null) {
            vodView.clearMenuFocusListener();
            vodView.clearContentFocusListener();
            vodView.resetState();
        }

        if (analytics != null) {
            analytics.clearMenuFocusListener();
            analytics.clearContentFocusListener();
            analytics.resetAllView();
        }

        if (analytics != null) {
            analytics.clearView();
        }

        clearViews();
        if (container != null) {
            // The container is emptied before the view fields are nulled, so no detached view is
            // left in the layout.
            container.removeAllViews();
        }

        vodView = null;
        analytics = null;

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
     * Keeps the item and its content id, removes the matching entry from BookmarkListGenerator by
     * series, season, episode, video type and group, then restarts the check. A null item only
     * logs an error.
     */
    public void playerAddBookmarkItem(String contentIdOfItem, HistoryItem bookmarkItem2, ProgramInformation programInformation, long playTime) {
        if (bookmarkItem2 == null) {
            Log.e("VodController", " Android TV WatchNext test playerAddBookmarkItem fail, bookmark item is null");
            return;
        }

        Log.b("VodController", " Android TV WatchNext test, playerAddBookmarkItem = " + bookmarkItem2.toJsonObject());
        bookmarkItem = bookmarkItem2;
        bookmarkContentId = contentIdOfItem;
        BookmarkListGenerator.getInstance().removeBookmark(bookmarkItem.getSeriesId(), bookmarkItem.getSeason(),
                bookmarkItem.getEpisode(), bookmarkItem.getVideoType(), bookmarkItem.getGroupId());

        // Both runnables are removed before checkRunnable is posted, so a queued autoplay or an
        // earlier check cannot run alongside the new check.
        handler.removeCallbacks(checkRunnable);
        handler.removeCallbacks(autoPlayRunnable);
        handler.post(checkRunnable);
    }

    public Series getSeries() {
        return currentSeries;
    }

    /**
     * Offline, or once the activity is gone, nothing is requested: offline reads local data
     * through loadFilterData, and a finishing activity simply returns. Online, it calls the
     * "content_filter" URL from the no-auth config, saves the result as JSON, and hands it to the
     * caller's callback.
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

                // A null result or one of the wrong class goes through Fail, so the caller still
                // receives local data from loadFilterData.
                if (dataObject == null) {
                    Fail(createError("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)0000-0000", "ERR0x0005519"));
                    return;
                }

                // If the activity finishes while the request is pending, the flag is cleared and
                // the caller's callback is never invoked.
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
     * Returns false when the stack is empty or the popped node has no entries; that node stays
     * popped either way. On success the parent category list is shown under the node's title and
     * focus returns to the node's saved index.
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
                // The menu focus listener is removed while the list is replaced, then it and the
                // click and content listeners are attached again.
                vodView.clearMenuFocusListener();
                vodView.setMenuDataList(convertCategories(categories));
                vodView.setBreadcrumbTitle(title + "");
                vodView.setOnMenuFocusChangeListener(menuFocusListener);
                vodView.setOnMenuClickListener(menuClickListener);
                vodView.setOnContentFocusChangeListener(contentFocusListener);
                vodView.setOnContentClickListener(contentClickListener);
                vodView.clearFocusState();
                int focusIndex = prevNode.index;
                vodView.focusCategory(focusIndex);

                canGoBack = true;
            } else {
                canGoBack = false;
            }
        }
        return canGoBack;
    }

    /**
     * Asks for confirmation before deleting the program's watch-history entry. The entry is built
     * from the program's series, season, episode and content id, with getContentId() as its
     * content type.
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

                // Shows progress on the open dialog while the removal runs; a failure dismisses it
                // and shows an error dialog.
                dialog.showProgress();
                PlayHistoryHandler.getInstance().removeItem(bookmarkItem, new DataCallback() {
                    @Override
                    public void Success(DataObject dataObject) {
                        // On success any queued autoplay is dropped and autoPlayRunnable is posted
                        // once.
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
     * Dialogs are always dismissed; the grid is refreshed through the shared dataCallback only
     * while isCountdownActive() is true.
     */
    public void refreshBookmarkGridView() {
        dismissDialogs();
        if (!isCountdownActive()) {
            return;
        }
        Log.e("VodController", "VodController refreshBookmarkGridView -> focusedCategory " + currentMenu.menu_id);

        refreshBookmarkGrid(dataCallback);
    }

    public void reloadLastProgram() {
        try {
            // Acts only while the detail view is attached to the container, and clears the program
            // information cache before requesting lastContentId again.
            if (container != null && analytics != null && container.indexOfChild(analytics) != -1) {
                CccDataHandler.getInstance().clearProgramInfoCache();
                loadProgramByContentId(lastContentId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openActorSearch(String actorInContent) {
        Intent intent = new Intent(activity, ActorSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_actor", actorInContent);
        intent.putExtras(bundle);
        // 8262 is the request code the activity's result handler receives when the actor search
        // returns.
        activity.startActivityForResult(intent, 8262);
    }

    public void refreshContent() {
        try {
            if (container != null && analytics != null && container.indexOfChild(analytics) != -1) {
                analytics.reloadView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Limits the intent to this app's package and starts it in a new task, then finishes the
     * current activity.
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
     * Moves forward with wrap-around: with 3 programs and currentIndex 2 the index becomes 3, then
     * resets to 0. A null entry is not loaded, but the index has already moved.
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

    /**
     * Returns null when the view has no menu item, the item has no data, or the data is not a
     * Menu.
     */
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
     * Moves back with wrap-around: with 3 programs and currentIndex 0 the index becomes -1, then
     * 2.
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
     * Returns a new list without any entry equal to "TV" in any letter case, e.g.
     * ["Drama","tv","Movie"] gives ["Drama","Movie"]; a null list gives an empty list. Every
     * element must be a String.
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
     * Removes the program's series from favorites. Both results are posted to the handler, so the
     * view reload or error dialog runs there. A FavoriteException thrown at call time triggers
     * tryAutoLogin and a network error dialog.
     */
    public void cancelBookmark(final ProgramInformation programInformation) {
        try {
            getDataSource().removeSeries(programInformation.series_id, new FavoriteStore.FavoriteCallback() {
                @Override
                public void onSuccess(String str) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            analytics.reloadView();
                        }
                    });
                }

                @Override
                public void onFail(ServiceError serviceError) {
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
     * Records lastContentId before the request so reloadLastProgram can repeat it; the result goes
     * to filterCallback.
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

    public void loadProgramInfo(String str) {
        // currentContentId is what goBackToProgramGridView looks up in categoryList to restore
        // focus.
        this.currentContentId = str;
        showProgress();
        CccDataHandler.getInstance().getProgramInformation(str, getAccountId2(), programInfoCallback);
    }

    public void loadSeries(String series_id) {
        // The second argument is always passed as an empty string.
        CccDataHandler.getInstance().getRelatedProgram(series_id, "", relatedProgramCallback);
    }

    /**
     * Keeps the callback and marks loading. When no MAC value is cached it fetches one first, and
     * an empty or null MAC ends in the error dialog. Otherwise it goes straight to
     * loadNoAuthConfig.
     */
    public void loadBookmarkData(DataCallback callback) {
        this.callback = callback;
        setLoading(true);
        if (MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue() == null) {
            MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).fetchMac(activity, new MacAddressUtils.MacCallback() {

                @Override
                public void onMacReady(String mac, Map macMap) {
                    if (mac == null || mac.equalsIgnoreCase("")) {
                        // Routes through this callback's own error(), which shows the system-error
                        // dialog with its first argument true.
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
     * Picks the season whose name matches the program's season, ignoring case; otherwise the first
     * season. It then returns the chosen episode's content id, or null if no episode qualifies or
     * any exception occurs.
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
                // With an empty seasons list this get throws, and the catch below returns null.
                firstSeason = (Season) seasons.get(0);
            }

            // For episodes ["0" with video type, "1" with empty video type, "2" with video type],
            // the first pass picks "2". If only "0" has a video type, the second pass picks it.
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
     * Unlike onHideView, this cancels delayedCategoryRunnable, skips the isGoPlayer check and does
     * not empty the container before init2 builds new views.
     */
    public void releaseViews() {
        handler.removeCallbacks(delayedCategoryRunnable);
        if (vodView != null) {
            vodView.clearMenuFocusListener();
            vodView.clearContentFocusListener();
            vodView.resetState();
        }
        if (analytics != null) {
            analytics.clearMenuFocusListener();
            analytics.clearContentFocusListener();
            analytics.resetAllView();
        }
        if (analytics != null) {
            analytics.clearView();
        }

        clearViews();

        vodView = null;
        analytics = null;
        init2(activity, container, progressBar);
    }

    public void resetCurrentProgramList() {
        // Copies contentList into a new list, so changing categoryList does not change
        // contentList; when contentList is null or empty, categoryList is left as it was.
        if (contentList != null && !contentList.isEmpty()) {
            categoryList = new ArrayList(contentList);
        } else {
            Log.c("VodController", "VodController SamTrace resetCurrentProgramListFromFilter filterOriginalList = null !");
        }
    }

    /**
     * Leaves the detail view: turns off autoplay, disables program stepping, clears the container
     * and the series, then either finishes for a search return or re-adds the grid and chooses
     * what to focus.
     */
    public void goBackToProgramGridView() {
        autoPlay = false;
        currentIndex = -1;

        container.removeAllViews();
        releaseTracker();

        clearViews();

        if (analytics != null) {
            analytics.setBreadcrumbTitle("");
        }

        currentSeries = null;

        if (backToSearch) {
            finishActivity();
            return;
        }

        container.addView(vodView);

        Log.c("VodController", "VodController SamTrace goBackToProgramGridView " +
                "checkExtraCatalogIndex = " + checkExtraCatalogIndex + ", cache_content_index = " + cacheContentIndex
                + ", default_focus_menu_index = " + defaultFocusMenuIndex + ", cache_content_id_for_uri_query = " + cacheContentIdForUriQuery
        );

        // Focus is chosen in order: an explicit catalog index; when cacheContentIndex is -1, the
        // URI content id or defaultFocusMenuIndex; otherwise a content position.
        if (checkExtraCatalogIndex != -1) {
            isLoading2 = true;
            vodView.focusCategory(checkExtraCatalogIndex);
        } else {
            if (cacheContentIndex == -1) {
                if (cacheContentIdForUriQuery != null && !cacheContentIdForUriQuery.equals("")) {
                    vodView.saveCategoryFocusIndex();
                    vodView.focusContentByContentId(cacheContentIdForUriQuery);
                    cacheContentIdForUriQuery = "";
                } else {
                    vodView.focusCategory(defaultFocusMenuIndex);
                }
                return;
            }

            // While the countdown is active, finds currentContentId in categoryList, e.g. at
            // position 4 it sets cacheContentIndex to 4; if it is not found, the earlier index is
            // kept.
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

            vodView.focusContent(cacheContentIndex);
        }
    }

    /**
     * Does nothing when contentList is empty; otherwise copies it back and redraws the list in the
     * grid's current content-first mode.
     */
    public void restoreProgramList() {
        if (contentList != null && !contentList.isEmpty()) {
            categoryList = new ArrayList(contentList);
            showMenuList(vodView.isContentFirst(), categoryList);
        }
    }
}
