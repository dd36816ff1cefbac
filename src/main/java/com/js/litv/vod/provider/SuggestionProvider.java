/*
 * Answers search-suggestion queries by running a remote program search and returning the matches
 * as suggestion rows. A query call decodes the keyword, queues it, starts a chain on the main
 * looper if none is running, then polls until the chain clears searchInProgress or about ten
 * seconds pass. The chain checks the MAC address, sets up the deploy URLs, then runs one pattern
 * search per queued keyword, and buildCursor publishes the collected programs. The shared lists,
 * the cursors and the searchInProgress and queueStarted flags link the blocked query to the
 * callbacks, and each failure path clears both flags, which releases the wait.
 */
package com.js.litv.vod.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.js.litv.vod.face.VodActivity;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.SearchByPattern;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.noauth.DeployApiUrl;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.config.BuildInfo;

import org.json.JSONObject;

import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;

import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.logging.LogReporter;
import app.mac.MacAddressUtils;

public class SuggestionProvider extends ContentProvider {
    private final String logTag = "SuggestionProvider";
    /**
     * Cable and free-TV builds derive the authority from their own application id; every other
     * build uses one fixed authority.
     */
    private static final String authority = (BuildInfo.isCable()|| BuildInfo.isFreeTv()) ? BuildInfo.getApplicationId() + ".vod.authorities.Suggestion" : "com.normedex.vod.authorities.Suggestion";
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 0);
    }
    /**
     * Keywords still to search, taken from the front one at a time by searchNextKeyword.
     */
    private ArrayList pendingKeywords = null;
    /**
     * Maps each keyword to itself so a keyword is queued at most once per query round. It is
     * cleared once a query's chain has ended.
     */
    private HashMap seenKeywords = null;
    /**
     * Programs collected from each keyword's search in the current round, turned into rows by
     * buildCursor.
     */
    private ArrayList foundPrograms = null;
    /**
     * What query returns: the empty placeholder while waiting, programCursor once built, or null
     * after a failure or timeout.
     */
    private MatrixCursor queryCursor = null;
    /**
     * Set to null only when a new chain starts; buildCursor creates it on demand and appends rows
     * to it.
     */
    private static MatrixCursor programCursor = null;

    /**
     * Used for the placeholder cursor and, below API 21, for the result rows.
     */
    private final String[] basicColumns = new String[]{
            "_ID",
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION};
    /**
     * Used for results on API 21 and later; adds production year, duration and the live flag.
     */
    private final String[] extendedColumns = new String[]{
            "_ID",
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_DURATION,
            SearchManager.SUGGEST_COLUMN_IS_LIVE};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the query thread polls it while the callbacks clear it.
     */
    private volatile boolean searchInProgress = false;
    private int waitedMillis = 0;
    private final int searchTimeLimit = 10000;
    /**
     * Static, so it is shared across instances; true from the moment a query starts a chain until
     * that chain ends.
     */
    private static Boolean queueStarted = false;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        // Creates the empty state and gives the URL deployer the project's client key before any
        // query runs.
        queryCursor = new MatrixCursor(basicColumns);
        seenKeywords = new HashMap();
        pendingKeywords = new ArrayList();
        foundPrograms = new ArrayList();
        NoAuthUrlDeployer.getInstance().setClientKey(DeviceIdentity.getProjectCode());
        return true;
    }

    /**
     * Synchronized, so a second query waits until the first returns; a chain still running at
     * entry therefore means an earlier query timed out, and the new keyword is just queued for
     * that chain.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.b(logTag, "SuggestionProvider content provider query  " + uri);
        // The last path segment is HTML-decoded first, so entities such as "&amp;" reach the
        // search as plain characters.
        String searchKeyWord = Html.fromHtml(uri.getLastPathSegment()).toString();
        // A chain that ended after its query timed out leaves its state behind. With no chain
        // running it is dropped, so it doesn't leak into this query.
        if (!queueStarted) {
            foundPrograms.clear();
            seenKeywords.clear();
            pendingKeywords.clear();
        }
        // A keyword already queued this round is not queued again, so repeated text only waits on
        // the current chain.
        String seenKey = (String)seenKeywords.get(searchKeyWord);
        if(seenKey == null || seenKey.equals("")){
            seenKeywords.put(searchKeyWord, searchKeyWord);
            pendingKeywords.add(searchKeyWord);
        }
        postLog("searchKeyWord : " + searchKeyWord);
        // This empty cursor is what the caller gets if the chain ends without building rows.
        queryCursor = new MatrixCursor(basicColumns);
        if(!queueStarted){
            postLog("isQueueStart : " + queueStarted);
            queueStarted = true;
            programCursor = null;
            // The chain starts on the main looper after 100 ms while the calling thread blocks
            // below.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkMacAddress();
                }
            }, 100);
        }else{
            postLog("isQueueStart asyncCursor : " + queueStarted);
        }
        boolean timedOut = false;
        waitedMillis = 0;
        searchInProgress = true;
        // blocks until the search chain finishes or the time limit passes
        while (searchInProgress) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            waitedMillis += 100;
            // Each pass adds 100 ms, so the limit is crossed at 10100 ms, after 101 sleeps; the
            // caller then gets null while the chain keeps running.
            if (waitedMillis > searchTimeLimit) {
                queryCursor = null;
                searchInProgress = false;
                timedOut = true;
                postLog("search complete  > DOWNLOADING_TIME_LIMIT: " + waitedMillis);
                break;
            }
        }
        // Per-query state is dropped here once the chain has ended, so the next query starts with
        // an empty queue and no seen keywords. After a timeout the still running chain keeps it.
        if (!timedOut) {
            foundPrograms.clear();
            seenKeywords.clear();
            pendingKeywords.clear();
        }
        postLog((queryCursor != null) ? "search complete  step2: " + queryCursor.getCount() : "search complete  step2:  null");
        return queryCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Turns the collected programs into suggestion rows, publishes the cursor and clears both
     * flags, which ends the wait in query.
     */
    private void buildCursor(ArrayList buildingRacks){
        if(programCursor == null) programCursor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new MatrixCursor(extendedColumns) : new MatrixCursor(basicColumns);
        try {
            Program oneProgram;
            int arrayCount=buildingRacks.size();
            for(int i=0;i<arrayCount;i++) {
                oneProgram =(Program)buildingRacks.get(i);
                // The icon is the deployer's pics service URL with the program's picture path
                // appended.
                String picUrl = NoAuthUrlDeployer.getInstance().getServiceUrl("pics") + oneProgram.picture;
                JSONObject extraJson = new JSONObject();
                extraJson.put("content_type", oneProgram.content_type);
                extraJson.put("content_id", oneProgram.content_id);
                // For example content_type movie and content_id 42 give a link under the app's own
                // scheme ending view=detail&content_type=movie&content_id=42.
                String intentData = BuildInfo.getIntentScheme() + "://media.example/app/tv?view=detail&content_type=[content_type]&content_id=[content_id]";
                String outIntentData = intentData.replace("[content_type]", oneProgram.content_type);
                outIntentData = outIntentData.replace("[content_id]", oneProgram.content_id);
                // On API 21 and later the three extra columns get an empty year, an empty duration
                // and "0" for live.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // api 21 (lollipop) or later
                    programCursor.addRow(new Object[]{
                            "" + i,
                            oneProgram.title,
                            oneProgram.secondary_mark,
                            picUrl,
                            extraJson.toString(),
                            outIntentData,
                            Intent.ACTION_VIEW,
                            "",
                            "",
                            "0"
                    });
                }else{
                    // below api 21 (Lollipop)
                    programCursor.addRow(new Object[]{
                            "" + i,
                            oneProgram.title,
                            oneProgram.secondary_mark,
                            picUrl,
                            extraJson.toString(),
                            outIntentData,
                            Intent.ACTION_VIEW
                    });
                }
                postLog("search complete  step1: " + oneProgram.title);
            }
            postLog("search complete : " + queryCursor);
        }catch(Exception exception){
            exception.printStackTrace();
        }
        // Reached even after an exception, so rows added before the failing program are published
        // and the wait still ends.
        queryCursor = programCursor;
        searchInProgress = false;
        queueStarted = false;
    }

    /**
     * Receives the result of an asynchronous MAC lookup; a null or empty address is treated as an
     * error, which returns null to the waiting query.
     */
    private final MacAddressUtils.MacCallback macListener = new MacAddressUtils.MacCallback() {
        @Override
        public void onMacReady(String macAddress, Map data) {
            if(macAddress == null || macAddress.equals("")) error("mac empty");
            else fetchDeployUrl();
        }

        @Override
        public void error(String errMsg) {
            queryCursor = null;
            searchInProgress = false;
            queueStarted = false;
        }
    };

    /**
     * A cached MAC goes straight to URL setup; otherwise it is fetched first and macListener
     * continues the chain.
     */
    private void checkMacAddress(){
        postLog("checkMac");
        String macAddress = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
        if (macAddress == null || macAddress.equals("")) {
            MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).fetchMac(getContext(), macListener);
        } else {
            fetchDeployUrl();
        }
    }

    /**
     * Called after each keyword's search, whether it succeeded or not: searches the next queued
     * keyword, or builds the cursor once the queue is empty.
     */
    private void dispatchSearchResults(){
        if (pendingKeywords != null && pendingKeywords.isEmpty() == false) {
            searchNextKeyword();
        } else {
            buildCursor(foundPrograms);
        }
    }

    /**
     * Log lines are queued on the main looper, so calls from the waiting query thread are logged
     * on the main thread.
     */
    private void postLog(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.b(logTag, logTag + " log : " + msg);
            }
        });
    }

    /**
     * Only a DeployApiUrl result continues to the searches; any other result is passed to Fail
     * with a fixed error, which ends the chain with a null cursor.
     */
    private final DataCallback deployCallback = new DataCallback() {
        @Override
        public void Fail(ServiceError apiError) {
            queryCursor = null;
            searchInProgress = false;
            queueStarted = false;
        }

        @Override
        public void Success(DataObject dataObject) {
            Class cls = dataObject.getDataClass();
            Log.b(logTag, logTag  + " cls = " + cls);
            if(cls == DeployApiUrl.class){
                DeployApiUrl deployApiUrl = (DeployApiUrl)dataObject.getData();
                searchNextKeyword();
            }else {
                Fail(new ServiceError(VodActivity.class, 0,
                        "\u672a\u77e5\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u7a0b\u5f0f\u7522\u751f\u7570\u5e38\uff0c\u6216\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(00)0000-0000",
                        "ERR0x0005519"));
            }
        }
    };

    /**
     * Initialises the deployer with the MAC and project code, then requests the service URLs only
     * if no config is loaded yet.
     */
    private void fetchDeployUrl(){
        String macAddress = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
        NoAuthUrlDeployer.getInstance().init(macAddress, DeviceIdentity.getProjectCode());
        if (NoAuthUrlDeployer.getInstance().getConfig() == null){
            NoAuthUrlDeployer.getInstance().deployApiUrl(deployCallback);
        }else{
            searchNextKeyword();
        }
    }

    /**
     * A failed search does not end the chain; that keyword is dropped and the next one is tried.
     */
    private final DataCallback searchCallback = new DataCallback() {
        @Override
        public void Fail(ServiceError error) {
            Log.c(logTag, logTag  + " searchByPattern error = " + error);
            dispatchSearchResults();
        }

        @Override
        public void Success(DataObject dataObject) {
            Class cls = dataObject.getDataClass();
            if(cls == SearchByPattern.class){
                Log.b(logTag, logTag  + " searchByPattern cls = " + cls);
                SearchByPattern data = null;
                try {
                    data = (SearchByPattern)dataObject.getData();
                    // Only the first entry's programs are used; an empty list or a wrong type
                    // throws here and falls through to Fail(null), which also moves on.
                    foundPrograms.addAll(data.data.get(0).programs);
                    dispatchSearchResults();
                    return;
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
            Fail(null);
        }
    };

    /**
     * Sends one pattern search for the front keyword and logs an analytics search event; with
     * nothing queued it ends the chain without building rows, so query returns its empty
     * placeholder.
     */
    private void searchNextKeyword(){
        if (pendingKeywords != null && !pendingKeywords.isEmpty()) {
            String keyword = (String) pendingKeywords.remove(0);
            Log.b(logTag, logTag + " searchByPattern : " + keyword);
            Bundle bundle = new Bundle();
            bundle.putString("search_term", keyword);
            LogReporter.getInstance().logFirebaseEvent(getContext(), "search", bundle);
            CccDataHandler.getInstance().searchByPattern(keyword, searchCallback);
        } else {
            searchInProgress = false;
            queueStarted = false;
        }
    }
}
