/*
 * Serves an ad playlist through a content provider whose query blocks while an asynchronous chain
 * builds the rows. The chain runs on the main looper: checkMac, then fetchDeployApi, then
 * requestCatalog downloads a JSON catalog. downloadListener parses it into elements and
 * elementQueue, and advanceQueue feeds each element to loadAd. For eligible ads, loadAd asks for a
 * media URL, and urlCallback passes the URL to addDataToCursor, which adds a row and advances
 * again. When the queue empties, resultCursor is published into cursor and searching is cleared,
 * which releases the waiting query. The static queueStarted flag lets only one query run the chain
 * at a time.
 */
package com.normedex.promote.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import app.config.BuildInfo;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.mac.MacAddressUtils;
import app.config2.DataObject;
import app.config2.LoadHandler;
import app.config2.NoAuthUrlDeployer;

import com.google.gson.internal.LinkedTreeMap;
import com.js.litv.vod.face.VodActivity;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.data.ad.liad3.obj.LiAds3DTO;
import com.normedex.lib.data.ad.liad3.obj.PartObjDTO;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetURLs;
import com.normedex.lib.data.ccc.vod.GetURLsNoAuth;
import com.normedex.lib.data.noauth.DeployApiUrl;
import com.normedex.lib.utils.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.normedex.lib.data.noauth.GetConfigNoAuth;

import settings.ConfigReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class AdContentProvider extends ContentProvider {
    private final String logTag = AdContentProvider.class.getSimpleName();

    private static final String authority;
    private static final String playlistUri;
    private static final String appPrefix = BuildInfo.getDeviceTypeForGetUrls();

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Cable and free-TV builds register under their own application id plus ".promote"; all
        // other builds share one fixed authority.
        authority = ( BuildInfo.isCable() || BuildInfo.isFreeTv() ) ? BuildInfo.getApplicationId() + ".promote" : "com.normedex.promote";
        playlistUri = "content://" + authority + "/getAdPlaylist";
        uriMatcher.addURI(authority, "getAdPlaylist", 1);
    }
    /**
     * The cursor query returns: replaced with an empty one per query, then set to resultCursor on
     * success or to null on failure or timeout.
     */
    private MatrixCursor cursor = null;
    /**
     * Row order in addDataToCursor puts the ad id under "schema", the title under "title" and the
     * parsed title prefix under "content_type".
     */
    private final String[] columns = new String[]{"schema", "title", "content_type", "click_through", "url", "media_type", "duration"};



    /**
     * Bound to the main looper, so logging and the delayed checkMac run there, not on the thread
     * blocked in query.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    /**
     * elementQueue holds the content pool's element id lists, consumed front to back by
     * advanceQueue; elements maps each id to its AdObjectDTO.
     */
    private ArrayList elementQueue = null;
    private LinkedTreeMap elements = null;


    /**
     * Only a house ad with a schema and a video media type starts a URL lookup, which continues in
     * urlCallback. A null ad or any other kind is skipped straight to the next element and adds no
     * row.
     */
    private void loadAd(AdObjectDTO data) {
        if (data != null) {
            currentAd = data;

            if (data.getSchema() != null) {
                if (data.isLiTVHouseAd() && data.getMediaType() != null && data.isMediaTypeVideo()) {
                    LoadHandler.getInstance().getURLsNoAuth(currentAd.getData(), ConfigReader.get(appPrefix, "channel_data_service"), urlCallback);
                    return;
                }
            }
        }

        advanceQueue();
    }

    /**
     * Initialises the deployer with the MAC and project code. With no config yet, the API URL is
     * deployed first and deployCallback then calls requestCatalog; otherwise the download starts
     * at once.
     */
    private void fetchDeployApi() {
        String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
        NoAuthUrlDeployer.getInstance().init(mac, DeviceIdentity.getProjectCode());
        GetConfigNoAuth noAuthConfig = NoAuthUrlDeployer.getInstance().getConfig();

        if (noAuthConfig == null) {
            NoAuthUrlDeployer.getInstance().deployApiUrl(deployCallback);
        } else {
            requestCatalog();
        }
    }

    /**
     * A null ad or URL, or an empty URL, adds no row. Every path ends in advanceQueue so the chain
     * keeps moving.
     */
    private void addDataToCursor(AdObjectDTO adObjectDTO, String videoUrl) {
        logMessage("masterFileDownloadListener addDataToCursor adObjectDTO= " + adObjectDTO);
        logMessage("masterFileDownloadListener addDataToCursor videoUrl= " + videoUrl);

        if ( adObjectDTO!=null && videoUrl!=null){

            String schema = "other";


            if (!videoUrl.equalsIgnoreCase("")) {
                String originalTitle = adObjectDTO.getTitle();

                // If decoding throws on a malformed escape, the raw title is kept.
                String decodeTitle = originalTitle;
                try {
                    decodeTitle = decodeUnicodeEscapes(originalTitle);
                    logMessage("masterFileDownloadListener data.title.decode = " + decodeTitle);
                } catch (Exception e) {
                    logMessage(e.getMessage());
                }

                String finalTitle = decodeTitle;
                try {
                    // Splits on the first "|": "promo|Summer" gives schema "promo" and title
                    // "Summer"; "a|b|c" keeps only "a" and "b"; a title with no "|" keeps schema
                    // "other" and the whole title.
                    String[] titleParts = decodeTitle.split("\\|");
                    if (titleParts.length > 1) {
                        schema = titleParts[0];
                        finalTitle = titleParts[1];
                    }
                } catch (Exception e) {
                    logMessage(e.getMessage());
                }

                // Turns JSON-escaped "\/" into "/" in the click-through link.
                String clickThrough = adObjectDTO.getClickThrough().replace("\\/", "/");
                String mediaType = adObjectDTO.getMediaType();
                int duration = adObjectDTO.getDuration();

                logMessage("======================================");


                resultCursor.addRow(new Object[]{adObjectDTO.getId(), finalTitle, schema, clickThrough, videoUrl, mediaType, duration});
            }
        }

        advanceQueue();
    }

    /**
     * Success accepts either URL result class. Any other shape goes to Fail, which only logs and
     * moves to the next element, so a failed lookup drops just that one ad.
     */
    private final DataCallback urlCallback = new DataCallback() {
        @Override
        public void Fail(ServiceError error) {
            android.util.Log.e(logTag, "get media url failed, code = " + error.getCode());
            advanceQueue();
        }

        @Override
        public void Success(DataObject dataObject) {
            Log.e(logTag, "getURLsCallback");

            String assetUrl = null;
            Class cls = null;
            if (dataObject != null) {
                cls = dataObject.getDataClass();
                if (cls == GetURLs.class || cls == GetURLsNoAuth.class) {
                    if (dataObject.getData() instanceof GetURLs) {
                        assetUrl = ((GetURLs) dataObject.getData()).getAssetUrl();
                    } else if (dataObject.getData() instanceof GetURLsNoAuth) {
                        assetUrl = ((GetURLsNoAuth) dataObject.getData()).getAssetUrl();
                    } else {
                        Fail(newError("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519"));
                        return;
                    }

                    addDataToCursor(currentAd, assetUrl);

                    return;
                }
            }

            Fail(newError("頻道訊號異常，請稍候再試", "ERR0x0005509"));
        }
    };


    private ServiceError newError(String message, String code) {
        return new ServiceError(AdContentProvider.class, 0, message, code);
    }

    /**
     * Posts to the main looper so the query thread's polling loop and the callbacks log in one
     * queue.
     */
    private void logMessage(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.debug(logTag, "AdContentProvider log : " + message);
            }
        });
    }

    /**
     * An empty MAC is treated like an error. error clears cursor and searching, so the waiting
     * query stops polling and returns null, and it resets queueStarted for the next query.
     */
    private final MacAddressUtils.MacCallback macListener = new MacAddressUtils.MacCallback() {
        @Override
        public void onMacReady(String mac, Map attributes) {
            if (mac != null && !mac.equals("")) {
                fetchDeployApi();

            } else {
                error("mac empty");
            }
        }

        @Override
        public void error(String errorMessage) {
            cursor = null;
            searching = false;
            queueStarted = false;
        }
    };

    /**
     * Uses the cached MAC when present; otherwise it fetches one asynchronously and continues in
     * macListener.
     */
    private void checkMac() {
        logMessage("checkMac");
        String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
        if (mac == null || mac.equals("")) {
            MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).fetchMac(getContext(), macListener);

        } else {
            fetchDeployApi();
        }
    }

    /**
     * Fail ends the run the same way as a MAC error, with a null cursor. Success continues to
     * requestCatalog only when the result class is DeployApiUrl.
     */
    private final DataCallback deployCallback = new DataCallback() {
        @Override
        public void Fail(ServiceError error) {
            cursor = null;
            searching = false;
            queueStarted = false;
        }

        @Override
        public void Success(DataObject dataObject) {
            Class cls = dataObject.getDataClass();
            Log.debug(logTag, "AdContentProvider cls = " + cls);

            if (cls == DeployApiUrl.class) {
                DeployApiUrl deployApiUrl = (DeployApiUrl) dataObject.getData();

                requestCatalog();

            } else {
                Fail(new ServiceError(VodActivity.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519"));
            }
        }
    };



    /**
     * Each queue entry is a list whose first item is the element id. Empty entries, empty ids or a
     * null elements map are skipped by recursing to the next entry. When the queue is empty or
     * null, resultCursor is published and both flags are cleared, which ends the loop in query.
     */
    private void advanceQueue() {
        if (elementQueue != null && elementQueue.size() > 0) {
            ArrayList elementId = (ArrayList) elementQueue.remove(0);

            if (elementId != null && elementId.size() > 0) {
                String id = (String) elementId.get(0);

                logMessage("masterFileDownloadListener elementId = " + id);

                if (elements != null && id != null && !id.equalsIgnoreCase("")) {
                    loadAd((AdObjectDTO) elements.get(id));
                    return;
                }
            }

            advanceQueue();
        } else {
            cursor = resultCursor;
            searching = false;
            queueStarted = false;
        }

    }

    public static String decodeUnicodeEscapes(String str) {
        if (!str.contains("\\u"))
            return str;
        StringBuilder sb = new StringBuilder();
        int index;
        while ((index = str.indexOf("\\u")) != -1) {
            if (index != 0)
                sb.append(str.substring(0, index));
            String hex = str.substring(index + 2, index + 6);
            str = str.substring(index + 6);
            char ch = (char) Integer.parseInt(hex, 16);
            sb.append(ch);
        }
        sb.append(str);
        return sb.toString();
    }

    /**
     * Without a context it returns "", so getCatalogFilePath then also returns "".
     */
    private String getCacheDirPath() {
        if (getContext() != null) {
            return getContext().getCacheDir().getAbsolutePath();
        } else {
            return "";
        }
    }

    private String getCatalogFilePath() {
        if (getContext() != null) {
            return getCacheDirPath() + "/ad_liad_rcinfocus.json";
        } else {
            return "";
        }
    }



    /**
     * completed reads the catalog from getCatalogFilePath, the same path requestCatalog downloads
     * to. It sets elements and elementQueue, and creates resultCursor if this run has none yet. It
     * calls advanceQueue even when parsing fails. With no queue, that publishes whatever
     * resultCursor holds, which is null if no catalog was parsed this run.
     */
    private final FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int currentOffset, int totalLength) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {

            String filePathName = task.getFilename();
            int speed = task.getSpeed();
            String downloadUrl = task.getUrl();

            logMessage("masterFileDownloadListener completed: url: " + downloadUrl + ", filename: " + filePathName + ", speed: " + speed);

            try {

                File jsonFile = new File(getCatalogFilePath());
                LiAds3DTO liAds3DTO = new LiAds3DTO();
                liAds3DTO.parseJacksonWithFilePath(jsonFile);

                if (liAds3DTO.getData() != null) {
                    logMessage("masterFileDownloadListener parser.getData() != null");

                    LiAds3DTO data = liAds3DTO.getData();

                    PartObjDTO partObjDTO = data.getContentPool();

                    elements = data.getElements();



                    if (partObjDTO != null && elements != null) {
                        logMessage("masterFileDownloadListener contentPoll != null");

                        if (resultCursor == null) {
                            resultCursor = new MatrixCursor(columns);
                        }

                        elementQueue = partObjDTO.getElementIds();

                        if (elementQueue != null && elementQueue.size() > 0) {
                            logMessage("masterFileDownloadListener elementIds != null");

                            logMessage("masterFileDownloadListener elementIds.size = " + elementQueue.size());


                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            advanceQueue();
        }

        // A failed download also goes through advanceQueue, so the waiting query is released
        // instead of polling until the time limit.
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            advanceQueue();
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int currentOffset, int totalLength) {

        }

        @Override
        protected void paused(BaseDownloadTask task, int currentOffset, int totalLength) {

        }
    };


    /**
     * Poll step is 500 ms. The loop in query stops once elapsedTime exceeds 10000, which is after
     * the 21st sleep at 10500 ms.
     */
    private int elapsedTime = 0;
    private final int timeLimit = 10000;
    private boolean searching = false;
    /**
     * Both are static, so they are shared by every instance; startQueue's class-level lock guards
     * the check-and-set of queueStarted.
     */
    private static MatrixCursor resultCursor = null;
    private static Boolean queueStarted = false;

    /**
     * Forces a fresh download over the cached file each run; downloadListener resumes the chain
     * when it finishes or fails.
     */
    private void requestCatalog() {
        FileDownloader.getImpl()
                .create("https://ads.example/ads/rcinfocus.json")
                .setPath(getCatalogFilePath(), false)
                .addHeader("User-Agent", "Mozilla/5.0 (Android TV; Android BOX; STB) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.132 Safari/537.36")
                .addHeader("Accept-Encoding", "identity")
                .addHeader("Cache-Control", "no-cache")
                .addHeader("Content-Type", "application/json")
                .setForceReDownload(true)
                .setListener(downloadListener)
                .start();


    }

    private AdObjectDTO currentAd = null;

    /**
     * Atomic test-and-set: only the first caller gets true until the chain or an error path clears
     * queueStarted.
     */
    private static synchronized boolean startQueue() {
        if (queueStarted) {
            return false;
        }
        queueStarted = true;
        return true;
    }

    public AdContentProvider() {

    }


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
        // FileDownloader.setup runs here, before any query can start a download.
        cursor = new MatrixCursor(columns);
        NoAuthUrlDeployer.getInstance().setClientKey(DeviceIdentity.getProjectCode());

        if (getContext() != null) {

            FileDownloader.setup(getContext());
        }

        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.debug(logTag, "AdContentProvider content provider query  " + uri);


        String lastSegment = uri.getLastPathSegment();
        String query = Html.fromHtml(lastSegment).toString();

        // A fresh empty cursor, so a caller that does not start the chain gets an empty result.
        cursor = new MatrixCursor(columns);


        // Only code 1 is registered with the matcher; any other URI throws
        // IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Only the caller that wins startQueue runs the chain and blocks; others return at once.
        if (startQueue()) {
            logMessage("isQueueStart : " + queueStarted);
            queueStarted = true;
            // Cleared so rows from a previous run do not carry over; downloadListener creates a
            // new one.
            resultCursor = null;
            // checkMac runs on the main looper 300 ms later while this thread waits in the loop
            // below.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkMac();
                }
            }, 300);


            elapsedTime = 0;
            searching = true;

            // Waits until a callback clears searching or the time limit passes.
            while (searching) {

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                elapsedTime += 500;

                logMessage("search complete  keep: " + elapsedTime);
                // On timeout the query returns null. queueStarted stays set until the
                // still-running chain finishes or fails.
                if (elapsedTime > timeLimit) {
                    cursor = null;
                    searching = false;
                    logMessage("search complete  > DOWNLOADING_TIME_LIMIT: " + elapsedTime);
                    break;
                }
            }


            // Per-run state is cleared only when the chain finished in time; after a timeout it is
            // left to the chain still using it.
            if (elapsedTime <= timeLimit) {
                if (elementQueue != null) {
                    elementQueue.clear();
                    elementQueue = null;
                }

                if (elements != null) {
                    elements.clear();
                    elements = null;
                }

                if (currentAd != null) {
                    currentAd = null;
                }
            }

            logMessage(cursor != null ? "search complete  step2: " + cursor.getCount() : "search complete  step2:  null");

            // Holds the built rows, or null after an error or a timeout.
            return cursor;

        } else {


            logMessage("isQueueStart asyncCursor : " + queueStarted);

            // Returns the empty cursor created at the top of this call.
            return cursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();

    }

}
