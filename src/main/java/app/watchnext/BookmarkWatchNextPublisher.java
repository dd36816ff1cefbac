/*
 * Publishes Android TV Watch Next rows for a logged-in account. syncPrograms fetches the account's
 * play history and keeps up to five items whose time exceeds 60000. It asks BookmarkListGenerator
 * for the matching programs, and bookmarkCallback hands them to publishBookmarkPrograms, which
 * pairs each program with its history item by series id and publishes it. Every path through that
 * asynchronous chain, success or failure, ends in publishLocalPrograms, which republishes the
 * per-account login map and then resets the syncing flag and stored context. addProgram stores
 * only live channels in that map; adding a VOD just starts a new sync.
 */
package app.watchnext;

import android.content.Context;

import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.bookmark.BookmarkListGenerator;
import app.error.ServiceError;
import app.model2.ListData;
import app.config2.AccountServiceDataParser;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.config2.PlayHistoryHandler;
import vod.VodController;
import androidx.tvprovider.media.tv.WatchNextProgram;

class BookmarkWatchNextPublisher extends WatchNextPublisher {

    private static final String logTag = "b";

    private GetConfigNoAuth authConfig = null;

    /**
     * Programs returned by the favorites lookup, replaced on each successful bookmarkCallback and
     * read by publishBookmarkPrograms.
     */
    private ArrayList programs = null;
    /**
     * History items that passed filterLongPrograms, searched later to pair each program with its
     * bookmark.
     */
    private List bookmarkPrograms = null;
    /**
     * True from the moment a sync sends its history request until publishLocalPrograms finishes;
     * while it is set, syncPrograms returns at once so two syncs never overlap.
     */
    private boolean syncing = false;
    /**
     * Context of the sync in progress, kept here because the callbacks receive none;
     * publishLocalPrograms sets it back to null.
     */
    private Context syncContext = null;

    private ServiceError createError(String message, String internalCode) {
        return new ServiceError(VodController.class, 0, message, internalCode);
    }

    /**
     * A logged-out account skips both server calls and falls straight to publishLocalPrograms,
     * which finds no login either and only resets the sync state.
     */
    private void loadAllBookmarks() {
        final Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(syncContext);
        if (account == null || !account.isLogin()) {
            publishLocalPrograms();
            return;
        }
        PlayHistoryHandler.getInstance().getHistory(new DataCallback() {
            public void Success(DataObject dataObject) {
                try {
                    PlayHistoryHandler.ResultData resultData = (PlayHistoryHandler.ResultData) dataObject.getData();
                    List allHistory = (List) resultData.data;
                    // Missing or empty history is routed through Fail so the local entries are
                    // still published.
                    if (allHistory == null || allHistory.isEmpty()) {
                        Fail(new ServiceError(BookmarkWatchNextPublisher.class, 0, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005509"));
                        return;
                    }

                    bookmarkPrograms = filterLongPrograms(allHistory);
                    if (bookmarkPrograms == null || bookmarkPrograms.isEmpty()) {
                        Fail(new ServiceError(BookmarkWatchNextPublisher.class, 0, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005509"));
                        return;
                    }
                    // The result arrives in bookmarkCallback, which carries the sync on.
                    BookmarkListGenerator.getInstance().loadFavorites(bookmarkPrograms, account.getAccountId(), bookmarkCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    Fail(new ServiceError(BookmarkWatchNextPublisher.class, 0, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678(" + e.getMessage() + ")", "ERR0x0005509"));
                }
            }

            // Failures are only logged; the sync still completes by publishing the local entries.
            public void Fail(ServiceError serviceError) {
                Log.c(logTag, " getAllList onFail " + serviceError);
                publishLocalPrograms();
            }
        });
    }

    /**
     * Keeps history items in list order whose getTime() is above 60000 (1000*60*1) and stops once
     * five are kept; for example times 30000, 90000 and 120000 give the last two, and an item at
     * exactly 60000 is dropped.
     */
    private List filterLongPrograms(List bookmarkUnfilterPrograms) {
        List filterPrograms = new ArrayList();
        Iterator iterator = bookmarkUnfilterPrograms.iterator();
        while (iterator.hasNext()) {
            // Checked before next() so no item beyond the fifth kept one is read.
            if (filterPrograms.size() == 5) {
                break;
            }
            PlayHistoryHandler.HistoryItem historyItem = (PlayHistoryHandler.HistoryItem) iterator.next();
            if (historyItem.getTime() > 1000 * 60 * 1) {
                filterPrograms.add(historyItem);
                Log.e(logTag, "add greater TWO_MINUTE : " + historyItem);
            }
        }
        return filterPrograms;
    }

    private void publishLocalPrograms() {

        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(syncContext);
        // With no login there is nothing to publish, but the sync state is still reset so the next
        // syncPrograms can run.
        if (account == null || !account.isLogin()) {
            syncing = false;
            syncContext = null;
            return;
        }
        Iterator<Map.Entry<String, WatchNextProgramData>> entries = loadLoginMap(syncContext, account.getAccountId()).entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, WatchNextProgramData> entry = entries.next();
            WatchNextProgramData value = entry.getValue();
            WatchNextProgram.Builder builder = createProgram(value, authConfig);
            // Non-channel entries get an empty provider id; channels on headend TW00200 and
            // channels on other headends get two different keys, so one row of each kind can
            // exist.
            String key = "";
            if (value.isChannel) {
                key = "TW00200".equalsIgnoreCase(value.headendId) ? "litv_watch_next_login_mode_free_channel" : "litv_watch_next_login_mode_channel";
            }
            builder.setInternalProviderId(key);
            publishProgram(syncContext, key, value, builder, authConfig);
        }
        syncing = false;
        syncContext = null;

    }

    /**
     * Runs only after bookmarkCallback has stored programs; with no bookmarks or no programs it
     * falls back to the local entries.
     */
    private void publishBookmarkPrograms() {
        if (bookmarkPrograms == null || bookmarkPrograms.isEmpty()) {
            publishLocalPrograms();
            return;
        }
        if (programs == null || programs.isEmpty()) {
            publishLocalPrograms();
            return;
        }
        // Deletes every Watch Next row, the stored channel row included; the publishLocalPrograms
        // call at the end publishes that channel again.
        clearPrograms(syncContext);
        for (int i = 0; i < programs.size(); i++) {
            Program program = (Program) programs.get(i);
            if (program == null) {
                continue;
            }
            // Linear search for the first history item whose series id matches the program's,
            // ignoring case; a program with no series_id or no match is skipped.
            Iterator iterator = bookmarkPrograms.iterator();
            PlayHistoryHandler.HistoryItem bookmark = null;
            while (iterator.hasNext()) {
                PlayHistoryHandler.HistoryItem next = (PlayHistoryHandler.HistoryItem) iterator.next();
                if (program.series_id != null && program.series_id.equalsIgnoreCase(next.getSeriesId())) {
                    bookmark = next;
                    break;
                }
            }
            if (bookmark == null) {
                continue;
            }
            WatchNextProgramData programData = new WatchNextProgramData(bookmark, program);
            // The key joins the login-mode prefix with the data's own key, so repeated syncs
            // update the same row instead of adding duplicates; channels are moved onto the fixed
            // channel keys below.
            String key = "litv_watch_next_login_mode_" + programData.getKey();
            if (programData.isChannel) {
                key = "TW00200".equalsIgnoreCase(programData.headendId) ? "litv_watch_next_login_mode_free_channel" : "litv_watch_next_login_mode_channel";
            }
            Log.e(logTag, " publish " + key + ", " + program.title + ", " + program.secondary_mark);
            WatchNextProgram.Builder builder = createProgram(programData, authConfig);
            builder.setInternalProviderId(key);
            publishProgram(syncContext, key, programData, builder, authConfig);
        }
        publishLocalPrograms();
    }

    /**
     * Anything other than a non-empty ListData counts as a failure and leads to local publishing.
     */
    private final DataCallback bookmarkCallback = new DataCallback() {
        public void Success(DataObject dataObject) {
            if (dataObject == null || dataObject.getDataClass() != ListData.class) {
                Fail(createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005509"));
                return;
            }
            ListData listData = (ListData) dataObject.getData();
            if (listData == null || listData.items == null || listData.items.isEmpty()) {
                Fail(createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)1234-5678", "ERR0x0005509"));
                return;
            }
            // Copied into a new list so later changes to listData.items don't alter what is
            // published.
            programs = new ArrayList(listData.items);
            Log.e(logTag, "  getBookmarkProgramListCallback success");
            publishBookmarkPrograms();
        }

        public void Fail(ServiceError serviceError) {
            Log.c(logTag, " getBookmarkProgramListCallback onFail " + serviceError);
            publishLocalPrograms();
        }
    };


    /**
     * Login-mode handling of one played item: not-login rows are cleared first, and a VOD triggers
     * a full sync instead of being published directly. A channel needs a login and a config, is
     * ignored on headend TW00200, and is otherwise stored under the single channel key in the
     * login map, so each new channel replaces the previous one before it is published.
     */
    @Override
    public void addProgram(Context context, WatchNextProgramData watchNextProgramData) {

        clearNotLoginPrograms(context);
        Log.j(logTag, " addBookmark watchNextProgramDataAdapter.isChannel = " + watchNextProgramData.isChannel);
        if (!watchNextProgramData.isChannel) {
            syncPrograms(context);
            return;
        }
        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(context);
        if (account == null || !account.isLogin()) {
            Log.c(logTag, " not login");
            return;
        }
        // Also stored in the field that the sync chain reads when it builds programs.
        authConfig = NoAuthUrlDeployer.getInstance().getConfig();
        if (authConfig == null) {
            Log.c(logTag, " getConfigNoAuth is null");
            return;
        }
        if ("TW00200".equalsIgnoreCase(watchNextProgramData.headendId)) {
            return;
        }

        watchNextProgramData.isSaveInLocal = true;
        WatchNextProgram.Builder builder = createProgram(watchNextProgramData, authConfig);
        builder.setInternalProviderId("litv_watch_next_login_mode_channel");
        HashMap map = loadLoginMap(context, account.getAccountId());
        map.put("litv_watch_next_login_mode_channel", watchNextProgramData);
        saveLoginMap(context, account.getAccountId(), map);
        Log.e(logTag, " publish channel " + ("litv_watch_next_login_mode_channel"));
        publishProgram(context, "litv_watch_next_login_mode_channel", watchNextProgramData, builder, authConfig);
    }

    public void onProgramSaved(Context context, long id) {
    }

    /**
     * The login map is left unchanged, so a channel removed here is published again by the next
     * sync.
     */
    public void onProgramRemoved(Context context, long id) {
    }


    /**
     * syncing is set only after every check has passed, so an early return leaves later syncs free
     * to run; syncContext is assigned before those checks and stays set when one of them returns.
     */
    @Override
    public void syncPrograms(Context context) {

        clearNotLoginPrograms(context);
        if (syncing) {
            Log.c(logTag, " isSyncing = true");
            return;
        }
        syncContext = context;

        authConfig = NoAuthUrlDeployer.getInstance().getConfig();
        if (authConfig == null) {
            syncing = false;
            Log.c(logTag, " getConfigNoAuth is null");
            return;
        }

        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(context);
        if (account == null || !account.isLogin()) {
            Log.c(logTag, " not login");
            return;
        }

        String urls[] = authConfig.getUrlsByServiceName("ClientVarService");
        if (urls == null || urls.length == 0) {
            Log.c(logTag, " ClientVarService url is null or empty");
            return;
        }
        // The history handler must be given the service URLs and account credentials before
        // loadAllBookmarks requests the history.
        PlayHistoryHandler.getInstance().initAccount(urls, account.getAccountId(), account.getDeviceId(), account.getToken());
        syncing = true;
        loadAllBookmarks();

    }
}
