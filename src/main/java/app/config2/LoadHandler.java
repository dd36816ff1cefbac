/*
 * Sends load-service JSON-RPC requests through the shared ApiConnection: stream URLs, ad URLs, CDN
 * detection, and continue and stop streaming. Each request goes to the next server in a
 * round-robin list. setConfig must run first; until it supplies server URLs, every request fails
 * through the callback with ERR0x0005513. Each public request method returns at once on a null
 * callback, picks a server with nextServerUrl, and checks its arguments in a fixed order. It then
 * builds a JSON params object and passes it, with a response parser, to sendJsonRpc. Argument and
 * JSON errors are reported through dataCallback.Fail.
 */
package app.config2;

import app.error.ServiceError;
import app.net2.ApiConnection;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.ContinueStreaming;
import com.normedex.lib.data.ccc.vod.GetURLs;
import com.normedex.lib.data.ccc.vod.GetURLsNoAuth;
import com.normedex.lib.data.ccc.vod.StopStreaming;
import com.normedex.lib.data.load.GetResult;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance reached through getInstance; every request method reads the configuration
 * that setConfig stored on it.
 */
public class LoadHandler {
    /**
     * Created lazily on the first getInstance call; the check-and-create has no locking.
     */
    private static LoadHandler instance;
    private String[] backupServerUrls;
    private String deviceId;
    private String platformKey;
    /**
     * First seven characters of the software version, sent as ProjectNum; stays "" until setConfig
     * gets a non-empty version.
     */
    private String projectNum;
    private PuidProvider puidProvider;
    /**
     * Server list in its current rotation order. Each nextServerUrl call replaces it with a
     * rotated copy, so the array passed to setConfig is not itself reordered.
     */
    private String[] serverUrls;
    private String swVersion;

    private LoadHandler() {
        this.serverUrls = null;
        this.backupServerUrls = null;
        this.swVersion = "";
        this.projectNum = "";
        this.platformKey = "";
        this.deviceId = "";
        this.puidProvider = null;
    }

    public static LoadHandler getInstance() {
        if (instance == null) {
            instance = new LoadHandler();
        }
        return instance;
    }

    /**
     * Rotates before reading, so the returned URL is the one that was second. With [A, B, C],
     * successive calls return B, C, A, B; a single-entry list returns its only URL every time. The
     * rotation happens even when the caller then rejects the request for bad arguments.
     */
    private String nextServerUrl() {
        String[] urls = this.serverUrls;
        // A null or empty list means setConfig has not supplied servers; callers treat the
        // returned "" as error ERR0x0005513.
        if (urls == null || urls.length == 0) {
            return "";
        }
        this.serverUrls = rotateServerUrls(urls);
        return this.serverUrls[0];
    }

    /**
     * Adds the optional "puid" field only when a provider is set and returns a non-empty value.
     * Any exception from the provider is swallowed, so the request is still sent without it.
     */
    private void addPuid(JSONObject jsonObject) {
        try {
            if (this.puidProvider != null) {
                String puid = this.puidProvider.getLocalPuid();
                if (puid != null && !puid.equalsIgnoreCase("")) {
                    jsonObject.put("puid", puid);
                }
            }
        } catch (Exception ignored) {
        }
    }

    // Moves the first server URL to the end so that requests rotate through the servers.
    private String[] rotateServerUrls(String[] serverUrls) {
        // Example: [A, B, C] becomes [B, C, A]; with one element the loop does nothing and the
        // copy holds the same URL. nextServerUrl returns before calling this on an empty list, so
        // length is at least 1.
        int length = serverUrls.length;
        String[] rotated = new String[length];
        for (int i = 1; i < length; i++) {
            rotated[i - 1] = serverUrls[i];
        }
        rotated[length - 1] = serverUrls[0];
        return rotated;
    }

    /**
     * Checks run in order: server URL (ERR0x0005513), then account and token (ERR0x0005520), then
     * session id (ERR0x0000810); the first failure ends the call. The device id comes from the
     * argument, not from setConfig.
     */
    public void continueStreaming(String accountId, String token, String deviceId, String sessionId, DataCallback dataCallback) {
        if (dataCallback == null) {
            Log.c("LoadHandler", "LoadHandler continueStreaming error , dataCallback is null!");
            return;
        }
        
        String url = nextServerUrl();
        if (url == null || url.equals("")) {
            dataCallback.Fail(new ServiceError(LoadHandler.class, 0, 
                "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005513"));
            return;
        }
        
        if (accountId == null || accountId.equals("") || token == null || token.equals("")) {
            dataCallback.Fail(new ServiceError(LoadHandler.class, 0, 
                "未知的使用者。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005520"));
            return;
        }
        
        if (sessionId == null || sessionId.equalsIgnoreCase("")) {
            dataCallback.Fail(new ServiceError(LoadHandler.class, 0, 
                "資料錯誤，請稍候再試，謝謝！如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000810"));
            return;
        }
        
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AccountId", accountId);
            // Newlines are stripped and letters uppercased, e.g. "ab12\n" is sent as "AB12";
            // getURLsFull and stopStreaming normalize the same way.
            jsonObject.put("DeviceId", deviceId.replaceAll("\n", "").toUpperCase());
            jsonObject.put("Token", token);
            jsonObject.put("SessionId", sessionId);
            jsonObject.put("ProjectNum", this.projectNum);

            ContinueStreaming continueStreaming = new ContinueStreaming();
            Log.e("LoadHandler", "LoadHandler ContinueStreaming");
            // ContinueStreaming is the response parser; the result or failure reaches dataCallback
            // through ApiConnection.
            ApiConnection.getInstance().sendJsonRpc(url, "LoadService.ContinueStreaming", jsonObject, continueStreaming, dataCallback);
        } catch (JSONException e) {
            Log.c("LoadHandler", "LoadHandler " + e.getMessage());
            e.printStackTrace();
            // A JSONException while building or sending the request is reported as ERR0x0005501
            // instead of propagating.
            dataCallback.Fail(new ServiceError(LoadHandler.class, 0, 
                "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005501"));
        }
    }

    /**
     * Uses the same checks and params layout as the no-auth URL request; only the RPC method name
     * differs.
     */
    public void getAdURLs(String assetId, String deviceType, String mediaType, DataCallback dataCallback) {
        this.requestUrls("LoadService.GetAdURLs", assetId, deviceType, mediaType, dataCallback);
    }

    public void detectCDN(DataCallback dataCallback) {
        this.requestService("LoadService.DetectCDN", dataCallback);
    }

    /**
     * Sends serviceType with an empty params object and a GetResult parser; no ProjectNum, device
     * id or puid is added.
     */
    public void requestService(String serviceType, DataCallback dataCallback) {
        if (dataCallback == null) {
            return;
        }
        
        String url = this.nextServerUrl();
        if (url != null && !url.equals("")) {
            JSONObject jsonObject = new JSONObject();
            GetResult getResult = new GetResult();
            Log.e("LoadHandler", "LoadHandler " + serviceType + " : " + jsonObject);
            ApiConnection.getInstance().sendJsonRpc(url, serviceType, jsonObject, getResult, dataCallback);
        } else {
            dataCallback.Fail(new ServiceError(LoadHandler.class, 0, 
                "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005513"));
        }
    }

    /**
     * The chain is getURLs, then getURLsWithForceEdge, then getURLsFull. This entry passes an
     * empty mediaType and forceEdge, so neither optional field is sent.
     */
    public void getURLs(String accountId, String token, String deviceId, String assetId, String deviceType, DataCallback dataCallback) {
        this.getURLsWithForceEdge(accountId, token, deviceId, assetId, deviceType, "", dataCallback);
    }

    /**
     * The value passed as mediaType reaches getURLsFull's mediaType parameter; forceEdge is always
     * passed as "".
     */
    public void getURLsWithForceEdge(String accountId, String token, String deviceId, String assetId, String deviceType, String mediaType, DataCallback dataCallback) {
        this.getURLsFull(accountId, token, deviceId, assetId, deviceType, "", mediaType, dataCallback);
    }

    /**
     * Only the server URL (ERR0x0005513) and then the asset id (ERR0x0005518) are checked; account
     * id and token are sent as given.
     */
    public void getURLsFull(String accountId, String token, String rawDeviceId, String assetId, String deviceType, String forceEdge, String mediaType, DataCallback dataCallback) {
        if (dataCallback == null) {
            Log.c("LoadHandler", "LoadHandler getURLs error , dataCallback is null!");
            return;
        }
        
        String url = this.nextServerUrl();
        if (url != null && !url.equals("")) {
            if (assetId != null && !assetId.equals("")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("AccountId", accountId);
                    String deviceId = rawDeviceId.replaceAll("\n", "").toUpperCase();
                    
                    // MediaType and ForceEdge are included only when non-empty, so callers mark
                    // them absent with "" or null.
                    if (mediaType != null && !mediaType.equals("")) {
                        jsonObject.put("MediaType", mediaType);
                    }
                    
                    jsonObject.put("DeviceId", deviceId);
                    
                    if (forceEdge != null && !forceEdge.equalsIgnoreCase("")) {
                        jsonObject.put("ForceEdge", forceEdge);
                    }
                    
                    jsonObject.put("Token", token);
                    jsonObject.put("DeviceType", deviceType);
                    jsonObject.put("AssetId", assetId);
                    jsonObject.put("ProjectNum", this.projectNum);
                    
                    this.addPuid(jsonObject);

                    // The GetURLs parser is built with the asset id that this request asked for.
                    GetURLs getURLs = new GetURLs(assetId);
                    Log.e("LoadHandler", "LoadHandler getURLs with AUTH : " + assetId);
                    ApiConnection.getInstance().sendJsonRpc(url, "LoadService.GetURLs", jsonObject, getURLs, dataCallback);
                } catch (JSONException e) {
                    Log.c("LoadHandler", "LoadHandler " + e.getMessage());
                    e.printStackTrace();
                    dataCallback.Fail(new ServiceError(LoadHandler.class, 0, 
                        "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005501"));
                }
            } else {
                dataCallback.Fail(new ServiceError(LoadHandler.class, 0, 
                    "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005518"));
            }
        } else {
            dataCallback.Fail(new ServiceError(LoadHandler.class, 0, 
                "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005513"));
        }
    }

    public void getURLsNoAuth(String assetId, String deviceType, DataCallback dataCallback) {
        this.requestUrls("LoadService.GetURLsNoAuth", assetId, deviceType, "", dataCallback);
    }

    public void getURLsNoAuthWithMediaType(String assetId, String deviceType, String mediaType, DataCallback dataCallback) {
        this.requestUrls("LoadService.GetURLsNoAuth", assetId, deviceType, mediaType, dataCallback);
    }

    /**
     * Keeps at most one error and checks the server URL before the asset id. An empty server list
     * therefore reports ERR0x0005513 even when the asset id is also missing. No account or token
     * is sent, and the device id is the one stored by setConfig.
     */
    public void requestUrls(String serviceType, String userRequestAssetId, String deviceType, String mediaType, DataCallback dataCallback) {
        if (dataCallback == null) {
            return;
        }
        
        String url = this.nextServerUrl();
        ServiceError serviceError = null;
        
        if (url == null || url.equals("")) {
            serviceError = new ServiceError(LoadHandler.class, 0, 
                "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005513");
        } else if (userRequestAssetId == null || userRequestAssetId.equals("")) {
            serviceError = new ServiceError(LoadHandler.class, 0, 
                "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005518");
        }
        
        if (serviceError != null) {
            dataCallback.Fail(serviceError);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("AssetId", userRequestAssetId);
                jsonObject.put("DeviceType", deviceType);
                
                if (mediaType != null && !mediaType.equals("")) {
                    jsonObject.put("MediaType", mediaType);
                }
                
                // Sent as stored by setConfig, without the newline stripping and uppercasing
                // applied to caller-supplied device ids.
                jsonObject.put("DeviceId", this.deviceId);
                jsonObject.put("ProjectNum", this.projectNum);
                
                this.addPuid(jsonObject);

                GetURLsNoAuth getURLsNoAuth = new GetURLsNoAuth();
                Log.e("LoadHandler", "LoadHandler " + serviceType + " : " + jsonObject);
                // The requested asset id is set on the parser before the request is sent.
                getURLsNoAuth.userRequestAssetId = userRequestAssetId;
                ApiConnection.getInstance().sendJsonRpc(url, serviceType, jsonObject, getURLsNoAuth, dataCallback);
            } catch (JSONException e) {
                Log.c("LoadHandler", "LoadHandler " + e.getMessage());
                e.printStackTrace();
                dataCallback.Fail(new ServiceError(LoadHandler.class, 0, 
                    "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005501"));
            }
        }
    }

    /**
     * Fields are replaced as given, nulls included. Example: a version of "ABCDEFG-1" gives
     * ProjectNum "ABCDEFG". A null or empty version leaves the previous projectNum in place.
     */
    public void setConfig(String[] serverUrls, String[] backupServerUrls, String platformKey, String swVersion, String deviceId) {
        this.swVersion = swVersion;
        if (swVersion != null && !swVersion.isEmpty()) {
            this.projectNum = swVersion.substring(0, 7);
        }
        
        this.platformKey = platformKey;
        this.serverUrls = serverUrls;
        this.backupServerUrls = backupServerUrls;
        this.deviceId = deviceId;
    }

    public void setPuidProvider(PuidProvider puidProvider) {
        this.puidProvider = puidProvider;
    }

    /**
     * Checks the server URL and then account and token, as continueStreaming does, but sends the
     * session id without checking it.
     */
    public void stopStreaming(String accountId, String token, String deviceId, String sessionId, DataCallback dataCallback) {
        if (dataCallback == null) {
            Log.c("LoadHandler", "LoadHandler continueStreaming error , dataCallback is null!");
            return;
        }
        
        String url = this.nextServerUrl();
        if (url != null && !url.equals("")) {
            if (accountId == null || accountId.equals("") || token == null || token.equals("")) {
                dataCallback.Fail(new ServiceError(LoadHandler.class, 0, 
                    "未知的使用者。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005520"));
                return;
            }
            
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("AccountId", accountId);
                jsonObject.put("DeviceId", deviceId.replaceAll("\n", "").toUpperCase());
                jsonObject.put("Token", token);
                jsonObject.put("SessionId", sessionId);
                jsonObject.put("ProjectNum", this.projectNum);

                StopStreaming stopStreaming = new StopStreaming();
                Log.e("LoadHandler", "LoadHandler stopStreaming");
                ApiConnection.getInstance().sendJsonRpc(url, "LoadService.StopStreaming", jsonObject, stopStreaming, dataCallback);
            } catch (JSONException e) {
                Log.c("LoadHandler", "LoadHandler " + e.getMessage());
                e.printStackTrace();
                dataCallback.Fail(new ServiceError(LoadHandler.class, 0, 
                    "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005501"));
            }
        } else {
            dataCallback.Fail(new ServiceError(LoadHandler.class, 0, 
                "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005513"));
        }
    }
}
