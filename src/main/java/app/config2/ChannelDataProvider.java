package app.config2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.MainThreadCallbackObject;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

import app.config.BuildInfo;
import app.epg.EpgData;
import app.error.ErrorMessages;
import app.error.ServiceError;
import app.intent.IntentLauncher;
import lineup.ChannelLineup;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelDataProvider {
    /**
     * Cable and free-TV builds prefix the authority with their own application id, so they query a
     * provider in their own namespace; every other build uses one fixed authority. The value is
     * computed once, when the class loads.
     */
    public final static String authority = (BuildInfo.isCable() || BuildInfo.isFreeTv()) ? BuildInfo.getApplicationId() + ".channel.authorities.GetChannelData" : "com.normedex.channel.authorities.GetChannelData";

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static ChannelDataProvider instance = null;
    private String headendId = "";
    private GetConfigNoAuth configNoAuth = null;
    private HashMap cache = null;
    private HashMap receiverMap = null;

    /**
     * Only the most recent callback per operation is kept, and it is shared across all headends. A
     * second addBookmark made before the first one's broadcast arrives replaces the first
     * callback, and the receiver reports to whichever callback is stored when the broadcast lands.
     */
    private DataCallback getBookmarkCallback = null;
    private DataCallback addBookmarkCallback = null;
    private DataCallback removeBookmarkCallback = null;

    /**
     * Emits the action that BookmarkReceiver answers with removeBookmarkCallback.Success(null).
     */
    public static void sendRemoveBookmarkSuccessBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.normedex.channel.service.client.removeBookmark.callback.success");
        // Setting the package makes this an explicit broadcast to this app, which Android 8 (API
        // 26) and later still deliver to receivers in the app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.setPackage(context.getPackageName()); // specifies the target package name
        }
        context.sendBroadcast(intent);
    }

    /**
     * Emits the action that makes BookmarkReceiver read GET_BOOKMARK_CACHE_DATA and report the
     * cached bookmarks to getBookmarkCallback.
     */
    public static void sendGetBookmarkCallbackBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.normedex.channel.service.client.getBookmark.callback");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.setPackage(context.getPackageName()); // specifies the target package name
        }
        context.sendBroadcast(intent);
    }

    /**
     * Creating the singleton starts the channel data service through IntentLauncher, so the
     * service starts on the first getInstance call.
     */
    private ChannelDataProvider(Context context) {
        cache = new HashMap();
        initConfig(context);
    }

    /**
     * Maps each headend id to an Integer count of bookmark requests still waiting for a broadcast.
     * All reads and writes synchronize on this map, because requests can start from getLineUp's
     * background thread while broadcasts are handled on the main thread.
     */
    private final HashMap pendingRequests = new HashMap();

    /**
     * Delivers callbacks on the main looper, whatever thread posted them: what 0 calls Success
     * with dataObject and what 1 calls Fail with error. A message with a null callback is dropped.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    MainThreadCallbackObject data = (MainThreadCallbackObject) msg.obj;
                    if (data.callback != null) {
                        data.callback.Success(data.dataObject);
                    }
                    break;
                }
                case 1: {
                    MainThreadCallbackObject data = (MainThreadCallbackObject) msg.obj;
                    if (data.callback != null) {
                        data.callback.Fail(data.error);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Message.obtain takes a pooled message bound to mainHandler, and sendToTarget queues it
     * there, so Fail runs later on the main thread, never inline.
     */
    private void postFailure(ServiceError error, DataCallback callback) {
        Message message = Message.obtain(mainHandler, 1);
        MainThreadCallbackObject data = new MainThreadCallbackObject();
        data.callback = callback;
        data.error = error;
        message.obj = data;
        message.sendToTarget();
    }

    /**
     * The counterpart of postFailure for results: it queues what 0 with the data object.
     */
    private void postSuccess(DataObject dataObject, DataCallback callback) {
        Message message = Message.obtain(mainHandler, 0);
        MainThreadCallbackObject data = new MainThreadCallbackObject();
        data.callback = callback;
        data.dataObject = dataObject;
        message.obj = data;
        message.sendToTarget();
    }

    /**
     * Every error built here names this class as its source and passes 0 as the second constructor
     * argument.
     */
    private ServiceError newError(String message, String code) {
        return new ServiceError(ChannelDataProvider.class, 0, message, code);
    }

    /**
     * Used when a request cannot be issued at all, such as a null context or a query that throws.
     */
    private ServiceError createUnknownError() {
        return newError(ErrorMessages.dataAccessError, "ERR0x0000702");
    }

    /**
     * Used only when a bookmark sync broadcast arrives but the bookmark cache query returns no
     * rows.
     */
    private ServiceError createEmptyBookmarkError() {
        return newError(ErrorMessages.dataAccessErrorAlt, "ERR0x0000706");
    }


    private void initConfig(Context context) {
        IntentLauncher.startChannelDataService(context);
    }

    /**
     * Returns the same receiver instance for a headend on every call. unregisterReceiver needs
     * that identical object, so the map must keep receivers for as long as they may be registered.
     */
    private BookmarkReceiver getReceiver(String headendId) {
        if (receiverMap == null) {
            receiverMap = new HashMap();
        }
        if (!receiverMap.containsKey(headendId)) {
            receiverMap.put(headendId, new BookmarkReceiver(headendId));
        }
        return (BookmarkReceiver) receiverMap.get(headendId);
    }

    /**
     * The context is used only on the first call, to start the service; later calls ignore it.
     */
    public static ChannelDataProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelDataProvider(context);
        }
        return instance;
    }

    /**
     * Counts one more pending request for the headend and registers the receiver only on the first
     * one. For example, with no entry the count becomes 1 and the receiver is registered; a second
     * request raises it to 2 and returns early, so one receiver is never registered twice.
     */
    private void registerBookmarkReceiver(Context context, String headendId) {
        synchronized (pendingRequests) {
            Integer pending = (Integer) pendingRequests.get(headendId);
            pendingRequests.put(headendId, pending == null ? 1 : pending + 1);
            if (pending != null && pending > 0) {
                return;
            }
        }
        // Register BroadcastReceiver。
        IntentFilter filter = new IntentFilter();
        // These actions are exactly the ones the static send helpers emit. The last, the channel
        // service error action, is reported to removeBookmarkCallback.
        filter.addAction("com.normedex.channel.service.client.getBookmark.callback");
        filter.addAction("com.normedex.channel.service.client.addBookmark.callback.success");
        filter.addAction("com.normedex.channel.service.client.removeBookmark.callback.success");
        filter.addAction("com.normedex.channel.service.client.addBookmark.callback.fail");
        filter.addAction("com.normedex.channel.service");
        // Registration happens outside the lock, after the count is already 1, so a concurrent
        // second request sees a count above 0 and skips registering.
        context.registerReceiver(getReceiver(headendId), filter);
    }



    /**
     * The receiver reads the errorCode and errorMessage extras, in place of its built-in defaults,
     * when it reports this failure to addBookmarkCallback.
     */
    public static void sendAddBookmarkFailBroadcast(Context context, String errorCode, String errorMessage) {
        Log.c("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider sendAddBookmarkFailCallbackBroadcast " + errorCode + ", " + errorMessage);
        Intent intent = new Intent();
        intent.setAction("com.normedex.channel.service.client.addBookmark.callback.fail");
        Bundle bundle = new Bundle();
        bundle.putString("errorCode", errorCode);
        bundle.putString("errorMessage", errorMessage);
        intent.putExtras(bundle);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.setPackage(context.getPackageName()); // specifies the target package name
        }
        context.sendBroadcast(intent);
    }

    /**
     * Answered by addBookmarkCallback.Success(null) in BookmarkReceiver.
     */
    public static void sendAddBookmarkSuccessBroadcast(Context context) {
        Log.c("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider sendAddBookmarkSuccessCallbackBroadcast ");
        Intent intent = new Intent();
        intent.setAction("com.normedex.channel.service.client.addBookmark.callback.success");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.setPackage(context.getPackageName()); // specifies the target package name
        }
        context.sendBroadcast(intent);
    }



    /**
     * BookmarkReceiver reports this action through removeBookmarkCallback.Fail, using the
     * errorCode and errorMessage extras.
     */
    public static void sendChannelServiceErrorBroadcast(Context context, String errorCode, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.normedex.channel.service");
        Bundle bundle = new Bundle();
        bundle.putString("errorCode", errorCode);
        bundle.putString("errorMessage", errorMessage);
        intent.putExtras(bundle);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.setPackage(context.getPackageName()); // specifies the target package name
        }
        context.sendBroadcast(intent);
    }

    /**
     * Drops the headend's whole count, not just one, then unregisters. Context.unregisterReceiver
     * throws IllegalArgumentException when the receiver is not registered, so call this only while
     * a request for this headend is pending.
     */
    public void unregisterBookmarkReceiver(Context context, String headendId) {
        synchronized (pendingRequests) {
            pendingRequests.remove(headendId);
        }
        context.unregisterReceiver(getReceiver(headendId));
    }

    /**
     * Undoes one registerBookmarkReceiver call. With no entry nothing happens; a count of 3
     * becomes 2 and the receiver stays registered; a count of 1 goes to
     * unregisterBookmarkReceiver, which removes the entry and unregisters.
     */
    private void releaseBookmarkReceiver(Context context, String headendId) {
        synchronized (pendingRequests) {
            Integer pending = (Integer) pendingRequests.get(headendId);
            if (pending == null) {
                return;
            }
            if (pending > 1) {
                pendingRequests.put(headendId, pending - 1);
                return;
            }
        }
        unregisterBookmarkReceiver(context, headendId);
    }

    /**
     * Sends a write as a query: the provider acts on the URI's parameters, and the returned cursor
     * is closed without being read. Failures are silent, so callers get no sign that the write did
     * not take effect.
     */
    public void setCurrentChannelNumber(Context context, String channelNumber, String headendId) {
        String strUrl = "content://" + authority + "/SET_CURRENT_CHANNEL_NUMBER?channel_number=" + channelNumber + "&headend_id=" + headendId;
        Log.b("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider ContentProvider setCurrentChannelNumber URL: " + strUrl);
        Uri uri = Uri.parse(strUrl);
        String[] projection = new String[]{"*"};
        try {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    projection, // Which columns to return.
                    null,
                    null,    // WHERE clause value substitution
                    null);   // Sort order.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The result comes only through the addBookmark success or fail broadcast, which
     * BookmarkReceiver reports to the callback. A failure to issue the query releases the count
     * taken here and posts ERR0x0000702 through mainHandler.
     */
    public void addBookmark(Context context, String cdn, String headendId, DataCallback callback) {
        Log.b("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider client call addBookmark : " + cdn);
        String strUrl = "content://" + authority + "/ADD_BOOKMARK?cdn=" + cdn + "&headend_id=" + headendId;
        Uri uri = Uri.parse(strUrl);
        String[] projection = new String[]{"*"};
        // The receiver is registered and the callback stored before the query runs, so a broadcast
        // sent while the provider handles the query is not missed and finds the callback in place.
        registerBookmarkReceiver(context, headendId);
        addBookmarkCallback = callback;
        try {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    projection, // Which columns to return.
                    null,
                    null,    // WHERE clause value substitution
                    null);   // Sort order.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseBookmarkReceiver(context, headendId);
            postFailure(createUnknownError(), callback);
        }
    }

    /**
     * Asks the service to sync bookmarks for the headend. The bookmark list later arrives through
     * the getBookmark broadcast, after which the receiver reads the cached rows and reports them,
     * or ERR0x0000706 if there are none, to getBookmarkCallback. An exception releases the pending
     * count and posts ERR0x0000702.
     */
    public void requestSyncBookmark(Context context, String headendId, DataCallback callback) {
        String strUrl = "content://" + authority + "/REQUEST_SYNC_BOOKMARK?headend_id=" + headendId;
        Log.b("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider ContentProvider PATH_GET_BOOKMARK URL: " + strUrl);
        Uri uri = Uri.parse(strUrl);
        String[] projection = new String[]{"*"};
        registerBookmarkReceiver(context, headendId);
        getBookmarkCallback = callback;
        try {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    projection, // Which columns to return.
                    null,
                    null,    // WHERE clause value substitution
                    null);   // Sort order.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            releaseBookmarkReceiver(context, headendId);
            postFailure(createUnknownError(), callback);
        }
    }

    /**
     * Returns the channel_number of the last row the provider returns. It returns an empty string
     * when there are no rows, when the cursor is null or when the query throws; the throw is only
     * logged.
     */
    public String getCurrentChannelNumber2(Context context, String headendId) {
        String strUrl = "content://" + authority + "/GET_CURRENT_CHANNEL_NUMBER?headend_id=" + headendId;
        Log.b("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider ContentProvider getCurrentChannelNumber URL: " + strUrl);
        Uri uri = Uri.parse(strUrl);
        String channelNumber = "";
        String[] projection = new String[]{"*"};
        try {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    projection, // Which columns to return.
                    null,
                    null,    // WHERE clause value substitution
                    null);   // Sort order.

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    channelNumber = cursor.getString(cursor.getColumnIndex("channel_number"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.c("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider getCurrentChannelNumber() error e : " + e.getMessage());
        }

        return channelNumber;
    }


    /**
     * Builds a SQL selection from the category and headend and queries the lineup on a new thread.
     * The result is posted to the callback on the main thread: an EpgData of channels on success,
     * otherwise ERR0x0000813. A null callback makes the call do nothing, and a null context posts
     * ERR0x0000702 without starting the thread.
     */
    public void getLineUp(Context context, boolean isAlphabet, String category, String headendId, DataCallback callback) {
        if (callback == null) {
            return;
        }
        if (context == null) {
            postFailure(createUnknownError(), callback);
            return;
        }
        new Thread() {
            public void run() {
                String strUrl = "content://" + authority + "/GET_LINEUP";
                Log.b("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider ContentProvider GET_LINEUP URL: " + strUrl);
                Uri uri = Uri.parse(strUrl);
                String[] projection = new String[]{"*"};
                try {
                    String selection = "";
                    ArrayList<String> selectionArgList = new ArrayList<>();
                    if (headendId != null && !headendId.equals("")) {
                        // The headend clause starts with AND, so it is always placed after one of
                        // the category clauses below. Every branch that reaches the query adds
                        // such a clause first.
                        selection = " AND headend_id = ? ";
                        selectionArgList.add(headendId);
                    }
                    // Example: category "hd" with headend "H1" gives the selection ' cdn != "" AND
                    // is_HD = 1  AND headend_id = ? ' with args ["H1"]. "all" keeps only the cdn
                    // test plus the headend clause.
                    if (category != null && category.equalsIgnoreCase("all")) {
                        selection = " cdn != \"\" " + "" + selection;
                    } else if (category != null && category.equalsIgnoreCase("hd")) {
                        selection = " cdn != \"\" " + "" + "AND is_HD = 1 " + selection;
                    } else if (category != null && category.equalsIgnoreCase("502")) { // sync bookmark
                        requestSyncBookmark(context, headendId, callback);
                        return;
                    } else {
                        selection = " category like ? AND cdn != \"\" " + "" + selection;
                        // The category argument goes in at index 0 because its placeholder comes
                        // before the headend placeholder in the selection. Example: "news" with
                        // headend "H1" gives args ["%,news,%", "H1"], so the category column is
                        // matched as a comma-delimited list that contains ",news,".
                        selectionArgList.add(0, "%," + category + ",%");
                    }
                    // No placeholders means no args, so null is passed instead of an empty array.
                    String[] selectionArgs = selectionArgList.isEmpty() ? null : selectionArgList.toArray(new String[0]);
                    Cursor cursor = context.getContentResolver().query(
                            uri,
                            projection, // Which columns to return.
                            selection,
                            selectionArgs,    // WHERE clause value substitution
                            null);   // Sort order.

                    ArrayList list = new ArrayList();
                    if (cursor != null) {
                        // Channel ids listed in the project configuration's ignore_ch are left out
                        // of the lineup. An empty or missing list, or a missing project entity or
                        // configure object, turns the filter off.
                        ArrayList<String> ignoreC = new ArrayList<>();
                        boolean useIgnore = false;
                        if (ProjectConfigHandler.getInstance().getProjectEntity() != null) {
                            if (ProjectConfigHandler.getInstance().getProjectEntity().configure != null) {
                                ignoreC = ProjectConfigHandler.getInstance().getProjectEntity().configure.ignore_ch;
                                if (ignoreC != null && ignoreC.size() > 0) {
                                    useIgnore = true;
                                }
                            }
                        }

                        Log.b("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider CURSOR TO STR column_count : " + cursor.getColumnCount());
                        while (cursor.moveToNext()) {
                            String channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
                            boolean isIgnored = (useIgnore && ignoreC.contains(channelId));
                            if (!isIgnored) {
                                int id = cursor.getInt(cursor.getColumnIndex("id"));
                                String station_id = cursor.getString(cursor.getColumnIndex("station_id"));
                                String name = cursor.getString(cursor.getColumnIndex("name"));
                                String logo_tv = cursor.getString(cursor.getColumnIndex("logo_tv"));
                                String logo_mobile = cursor.getString(cursor.getColumnIndex("logo_mobile"));
                                String _category = cursor.getString(cursor.getColumnIndex("category"));
                                String cdn = cursor.getString(cursor.getColumnIndex("cdn"));
                                int isHD = cursor.getInt(cursor.getColumnIndex("is_HD"));
                                String contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                                String liad = cursor.getString(cursor.getColumnIndex("liad"));
                                String trial = cursor.getString(cursor.getColumnIndex("trial"));
                                String package_info_id = cursor.getString(cursor.getColumnIndex("package_info_id"));
                                String charge_mode = cursor.getString(cursor.getColumnIndex("charge_mode"));
                                int isSel = cursor.getInt(cursor.getColumnIndex("is_sel"));

                                // The last constructor argument is always null here.
                                ChannelLineup data = new ChannelLineup(id, station_id, name, logo_tv, logo_mobile, _category, channelId, cdn, isHD, contentType, liad, trial, package_info_id, charge_mode, isSel, null);
                                list.add(data);
                            }
                        }
                        cursor.close();
                    }

                    // Only a non-empty list counts as success. No rows, every row filtered out by
                    // ignore_ch, or an exception all fall through to the failure below.
                    if (!list.isEmpty()) {
                        EpgData data = new EpgData();
                        data.items = ChannelLineup.fromList(list);
                        postSuccess(data, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.c("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider getLineUp Exception : " + e.getMessage());
                }

                // Reached both when the lineup came back empty and when the query or a column read
                // threw.
                postFailure(newError("資料存取異常，請將電視重新開啟，如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000813"), callback);
            }
        }.start();
    }

    /**
     * Works like getCurrentChannelNumber2: the last row's channel_number wins, and an empty string
     * is returned when there are no rows. Here an exception is swallowed without logging.
     */
    public String getPreviousChannelNumber(Context context, String headendId) {
        String channelNumber = "";
        String strUrl = "content://" + authority + "/GET_PREVIOUS_CHANNEL_NUMBER?headend_id=" + headendId;
        Log.b("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider ContentProvider getPreviousChannelNumber URL: " + strUrl);
        Uri uri = Uri.parse(strUrl);
        String[] projection = new String[]{"*"};
        try {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    projection, // Which columns to return.
                    null,
                    null,    // WHERE clause value substitution
                    null);   // Sort order.

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    channelNumber = cursor.getString(cursor.getColumnIndex("channel_number"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return channelNumber;
    }

    /**
     * Returns true as soon as any row has hasBookmark equal to 1 and closes the cursor before
     * returning. It returns false when no row matches and when the query or a read throws.
     */
    public boolean hasBookmark(Context context, String cdn, String headendId) {
        String strUrl = "content://" + authority + "/HAS_BOOKMARK?cdn=" + cdn + "&headend_id=" + headendId;
        Uri uri = Uri.parse(strUrl);
        String[] projection = new String[]{"*"};

        try {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    projection, // Which columns to return.
                    null,
                    null,    // WHERE clause value substitution
                    null);   // Sort order.

            while (cursor.moveToNext()) {
                Integer hasBookmark = cursor.getInt(cursor.getColumnIndex("hasBookmark"));
                Log.b("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider hasBookmark by cursor : " + hasBookmark);
                if (hasBookmark == 1) {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.c("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider hasBookmark exception " + e.getMessage());
        }
        return false;
    }

    /**
     * Success arrives as the removeBookmark success broadcast. Failure arrives as the channel
     * service error broadcast, which the receiver also reports to removeBookmarkCallback.
     * Registration comes before the query for the same reason as in addBookmark.
     */
    public void removeBookmark(Context context, String cdn, String headendId, DataCallback callback) {
        String strUrl = "content://" + authority + "/REMOVE_BOOKMARK?cdn=" + cdn + "&headend_id=" + headendId;
        Uri uri = Uri.parse(strUrl);
        String[] projection = new String[]{"*"};
        registerBookmarkReceiver(context, headendId);
        removeBookmarkCallback = callback;

        try {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    projection, // Which columns to return.
                    null,
                    null,    // WHERE clause value substitution
                    null);   // Sort order.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseBookmarkReceiver(context, headendId);
            postFailure(createUnknownError(), callback);
        }
    }

    /**
     * Receives the bookmark result broadcasts for one headend. headendId picks which headend's
     * cached bookmarks to read. Because it is registered without a Handler, onReceive runs on the
     * main thread, so the callbacks it calls directly also run there.
     */
    private class BookmarkReceiver extends BroadcastReceiver {
        String headendId;

        public BookmarkReceiver(String headend) {
            super();
            headendId = headend;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.c("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider onReceive (" + intent + ")");
            String action = intent.getAction();

            // Actions are compared without regard to case. Each branch ends at the shared release
            // call, so every delivered broadcast uses up one pending request.
            if (action.equalsIgnoreCase("com.normedex.channel.service.client.getBookmark.callback")) {
                EpgData epgData = new EpgData();
                String strUrl = "content://" + authority + "/GET_BOOKMARK_CACHE_DATA?headend_id=" + headendId;
                Uri uri = Uri.parse(strUrl);
                String[] projection = new String[]{"*"};
                // Reads the bookmark rows the service cached for this headend. The columns and the
                // row mapping match those in getLineUp, but no ignore_ch filtering is applied.
                Cursor cursor = context.getContentResolver().query(
                        uri,
                        projection, // Which columns to return.
                        null,
                        null,    // WHERE clause value substitution
                        null);   // Sort order.
                ArrayList list = new ArrayList();
                if (cursor != null) {
                    Log.b("TvPlatformChannelDataProvider", "TvPlatformChannelDataProvider CURSOR TO STR column_count : " + cursor.getColumnCount());
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String station_id = cursor.getString(cursor.getColumnIndex("station_id"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String logo_tv = cursor.getString(cursor.getColumnIndex("logo_tv"));
                        String logo_mobile = cursor.getString(cursor.getColumnIndex("logo_mobile"));
                        String _category = cursor.getString(cursor.getColumnIndex("category"));
                        String channel_id = cursor.getString(cursor.getColumnIndex("channel_id"));
                        String cdn = cursor.getString(cursor.getColumnIndex("cdn"));
                        int isHD = cursor.getInt(cursor.getColumnIndex("is_HD"));
                        String contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                        String liad = cursor.getString(cursor.getColumnIndex("liad"));
                        String trial = cursor.getString(cursor.getColumnIndex("trial"));
                        String package_info_id = cursor.getString(cursor.getColumnIndex("package_info_id"));
                        String charge_mode = cursor.getString(cursor.getColumnIndex("charge_mode"));
                        int isSel = cursor.getInt(cursor.getColumnIndex("is_sel"));

                        ChannelLineup data = new ChannelLineup(id, station_id, name, logo_tv, logo_mobile, _category, channel_id, cdn, isHD, contentType, liad, trial, package_info_id, charge_mode, isSel, null);
                        list.add(data);
                    }
                    cursor.close();
                }
                // An empty cache is reported as ERR0x0000706 through mainHandler. A non-empty one
                // calls Success directly, with the list as items; a null getBookmarkCallback skips
                // the call.
                if(list.isEmpty()) {
                    postFailure(createEmptyBookmarkError(), getBookmarkCallback);
                } else {
                    epgData.items = list;
                    if (getBookmarkCallback != null) {
                        getBookmarkCallback.Success(epgData);
                    }
                }
            } else if (action.equalsIgnoreCase("com.normedex.channel.service.client.addBookmark.callback.success")) {
                if (addBookmarkCallback != null) {
                    addBookmarkCallback.Success(null);
                }
            } else if (action.equalsIgnoreCase("com.normedex.channel.service.client.removeBookmark.callback.success")) {
                if (removeBookmarkCallback != null) {
                    removeBookmarkCallback.Success(null);
                }
            } else if (action.equalsIgnoreCase("com.normedex.channel.service.client.addBookmark.callback.fail")) {
                // These defaults apply only when the intent has no extras. If extras exist but
                // lack a key, Bundle.getString returns null and that null replaces the default.
                String errorCode = "ERR0x0005519";
                String errorMessage = "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100";
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        errorCode = bundle.getString("errorCode");
                        errorMessage = bundle.getString("errorMessage");
                    } catch (Exception e) {
                    }
                }
                ServiceError err = newError(errorMessage, errorCode);
                if (addBookmarkCallback != null) {
                    addBookmarkCallback.Fail(err);
                }
            } else if (action.equalsIgnoreCase("com.normedex.channel.service")) {
                String errorCode = "ERR0x0005519";
                String errorMessage = "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100";
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        errorCode = bundle.getString("errorCode");
                        errorMessage = bundle.getString("errorMessage");
                    } catch (Exception e) {
                    }
                }
                ServiceError err = newError(errorMessage, errorCode);
                if (removeBookmarkCallback != null) {
                    removeBookmarkCallback.Fail(err);
                }
            }

            // Example: an add and a remove pending for headend H1 make a count of 2. The first
            // broadcast lowers it to 1 and the receiver stays registered; the second unregisters
            // it.
            releaseBookmarkReceiver(context, headendId); // unregister receiver when all pending 1-time callbacks are received
        }
    }
}
