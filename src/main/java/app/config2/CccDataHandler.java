/*
 * Sends JSON-RPC requests for catalogue, menu, search, series and channel-lineup data to a
 * rotating list of servers and returns each result through a DataCallback. A single shared
 * instance holds the server list, the device and version fields sent with every request, and four
 * optional in-memory caches. configure must be called before any request, because an empty or null
 * server list makes every request fail at once with ERR0x0005513. Each request method takes the
 * next server, builds a params object and hands it to ApiConnection.sendJsonRpc together with an
 * empty response object of the matching type. Some methods wrap the caller's callback so they can
 * check the reply and store it in a cache before passing it on.
 */
package app.config2;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.channel.GetLineup;
import com.normedex.lib.data.ccc.vod.GetCategory;
import com.normedex.lib.data.ccc.vod.GetCategoryProgram;
import com.normedex.lib.data.ccc.vod.GetContentType;
import com.normedex.lib.data.ccc.vod.GetDataVersion;
import com.normedex.lib.data.ccc.vod.GetGenreGroup;
import com.normedex.lib.data.ccc.vod.GetMainContent;
import com.normedex.lib.data.ccc.vod.GetMenu;
import com.normedex.lib.data.ccc.vod.GetProgramInformation;
import com.normedex.lib.data.ccc.vod.GetRelatedProgram;
import com.normedex.lib.data.ccc.vod.GetSearchOptions;
import com.normedex.lib.data.ccc.vod.GetSeriesInformation;
import com.normedex.lib.data.ccc.vod.GetSeriesTree;
import com.normedex.lib.data.ccc.vod.GetSimpleProgramBySeries;
import com.normedex.lib.data.ccc.vod.GetTopicCategory;
import com.normedex.lib.data.ccc.vod.SearchByPattern;
import com.normedex.lib.data.ccc.vod.SearchProgram;
import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.utils.Log;

import app.error.ServiceError;
import app.error.VodErrorMessages;
import app.net2.ApiConnection;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CccDataHandler {
    /**
     * Fixed user-facing message, used when no server is available and when a response fails the
     * content checks in getCategoryProgram, getMenu or searchProgramWithCache.
     */
    private static final String PROCESS_ERROR_MESSAGE = "\u53ef\u80fd\u662f\u7a0b\u5f0f\u7522\u751f\u7570\u5e38\uff0c\u8acb\u5c07\u96fb\u8996\u91cd\u65b0\u958b\u555f\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5555-0100";
    /**
     * Fixed user-facing message, used when building params throws JSONException in some methods
     * and when reading a response throws inside a wrapping callback.
     */
    private static final String PARSE_ERROR_MESSAGE = "\u8cc7\u6599\u89e3\u6790\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u4f3a\u670d\u5668\u7570\u5e38\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5555-0100";
    /**
     * Fixed user-facing message, used for most exceptions thrown while building params or calling
     * sendJsonRpc.
     */
    private static final String NETWORK_ERROR_MESSAGE = "\u7db2\u8def\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\uff0c\u8b1d\u8b1d\uff01";

    /**
     * Shared instance, created on the first getInstance call; it is public, so code outside this
     * class can also read or replace it.
     */
    public static CccDataHandler instance;
    /**
     * Servers to use in round-robin order; nextServer swaps in a reordered copy of this array on
     * every request, so its order changes with each call.
     */
    private String[] servers = null;
    private String swVersion = "";
    private String clientInfo = "";
    private String deviceId = "";
    /**
     * Sent as project_num on every request; configure replaces this default with the first seven
     * characters of swVersion when it has that many.
     */
    private String projectNum = "LTWEB00";
    /**
     * Sent as the "version" param on every request.
     */
    private final String apiVersion = "3.0";
    /**
     * Cache of GetCategoryProgram replies keyed "categoryId_column_direction"; it is read and
     * written only when the map is non-null.
     */
    private HashMap categoryProgramCache = null;
    /**
     * Cache of program-information objects keyed by contentId; it is used only when the map is
     * non-null.
     */
    private HashMap programInfoCache = null;
    /**
     * Cache of SearchProgram replies keyed by all eleven search arguments joined with underscores;
     * it is used only when the map is non-null.
     */
    private HashMap searchCache = null;
    /**
     * Cache of GetMenu replies keyed "contentType_conditions"; it is used only when the map is
     * non-null.
     */
    private HashMap menuCache = null;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private CccDataHandler() {
    }

    /**
     * Lazily creates the shared instance. The check and the assignment are not synchronized.
     */
    public static CccDataHandler getInstance() {
        if (instance == null) {
            instance = new CccDataHandler();
        }
        return instance;
    }

    /**
     * Stores the connection settings that every later request reads. The array is kept as given,
     * not copied, but nextServer replaces the field with a new array on the first request.
     */
    public void configure(String[] servers, String swVersion, String clientInfo, String deviceId) {
        this.servers = servers;
        this.swVersion = swVersion;
        this.clientInfo = clientInfo;
        this.deviceId = deviceId;
        // Example: swVersion "ABCDEFG-1.2" gives "ABCDEFG". A null value, or one shorter than
        // seven characters, gives null, and projectNum keeps its earlier value ("LTWEB00" if
        // setProjectNum was never called).
        String newProjectNum = swVersion != null && swVersion.length() >= 7 ? swVersion.substring(0, 7) : null;
        if (newProjectNum != null && newProjectNum.length() == 7) {
            setProjectNum(newProjectNum);
            Log.b("CccDataHandler", "CccDataHandler replace projectNum = " + this.projectNum);
        }
    }

    // Rotates the server list and returns the new first entry.
    private String nextServer() {
        // Returns "" when there are no servers. Every request method checks for this and fails
        // with ERR0x0005513. Because the rotation happens before the read, with ["a","b","c"] the
        // first call returns "b" and leaves ["b","c","a"]. A one-element array always returns its
        // single entry.
        if (this.servers == null || this.servers.length == 0) {
            return "";
        }
        this.servers = rotateArray(this.servers);
        return this.servers[0];
    }

    // Moves the first element to the end.
    private String[] rotateArray(String[] input) {
        // Builds a new array and leaves the input unchanged. Example: ["a","b","c"] becomes
        // ["b","c","a"]. The input must be non-empty, because input[0] is read unconditionally;
        // nextServer checks this before calling.
        String[] result = new String[input.length];
        for (int i = 1; i < input.length; i++) {
            result[i - 1] = input[i];
        }
        result[input.length - 1] = input[0];
        return result;
    }

    /**
     * Replaces project_num for all later requests. A later configure call with a swVersion of
     * seven or more characters overwrites it again.
     */
    public void setProjectNum(String num) {
        this.projectNum = num;
    }

    public String getProjectNum() {
        return this.projectNum;
    }

    /**
     * Requests one category for a content type. The wrapper below only forwards success and
     * failure to the caller, with null checks, and does not inspect or cache the reply.
     */
    public void getCategory(String contentType, String categoryId, String clientId, DataCallback callback) {
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void Success(DataObject dataObject) {
                if (callback != null) {
                    callback.Success(dataObject);
                }
            }

            @Override
            public void Fail(ServiceError serviceError) {
                if (callback != null) {
                    callback.Fail(serviceError);
                }
            }
        };
        // Takes the next server before anything else, so the server list rotates even if this call
        // then fails.
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                // Only this method appends its own name to the no-server message; the other
                // methods send the plain message.
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE + " getCategory", "ERR0x0005513"));
            }
            return;
        }
        if (clientId != null) {
            // result unused
            clientId.equals("");
        }
        // Params are built into a new JSONObject for each call, so no request state is kept
        // between calls.
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("conditions", "");
            // Concatenating with "" sends a null contentType as the text "null". A plain null
            // value would make org.json drop the key instead.
            params.put("content_type", "" + contentType);
            params.put("category_id", categoryId);
            GetCategory request = new GetCategory();
            // GetCategory is the empty response object; the RPC method name is passed separately
            // as "CCCService.GetCategory".
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetCategory", params, request, dataCallback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests the program list of one category, sorted by column and direction, and can serve it
     * from categoryProgramCache. Only replies whose category and program list are both non-null
     * are passed to the caller as success; anything else becomes ERR0x0005522.
     */
    public void getCategoryProgram(String categoryId, String column, String direction, String contentType, String clientId, DataCallback callback) {
        Log.b("CccDataHandler", "CccDataHandler getCategoryProgram categoryId : " + categoryId);
        Log.b("CccDataHandler", "CccDataHandler getCategoryProgram column : " + column);
        Log.b("CccDataHandler", "CccDataHandler getCategoryProgram direction : " + direction);
        Log.b("CccDataHandler", "CccDataHandler getCategoryProgram contentType : " + contentType);
        Log.b("CccDataHandler", "CccDataHandler getCategoryProgram clientId : " + clientId);
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void Success(DataObject dataObject) {
                // Casts getData() to GetCategoryProgram with no type check, so a reply of another
                // type throws here rather than reaching Fail.
                GetCategoryProgram getCategoryProgramDataObject = (GetCategoryProgram) dataObject.getData();
                ServiceError serviceError = null;
                if (getCategoryProgramDataObject.data != null) {
                    Category category = getCategoryProgramDataObject.data;
                    if (category.programs != null) {
                        if (CccDataHandler.this.categoryProgramCache != null) {
                            // The cache key must match the one read before sending. Example:
                            // categoryId "12", column "hot", direction "desc" gives "12_hot_desc".
                            // A null argument shows up as "null" in the key.
                            CccDataHandler.this.categoryProgramCache.put(categoryId + "_" + column + "_" + direction, (GetCategoryProgram) dataObject);
                        }
                        if (callback != null) {
                            callback.Success(dataObject);
                            return;
                        }
                        return;
                    }
                    // A category with no program list is treated as a failure and is not cached.
                    serviceError = new ServiceError(CccDataHandler.class, 0, "program list is null", "ERR0x0005522");
                } else {
                    serviceError = new ServiceError(CccDataHandler.class, 0, "getCategoryProgramDataObject.data = null", "ERR0x0005522");
                }
                // Sends the built error through this wrapper's own Fail so it reaches the caller
                // the same way as transport errors.
                Fail(serviceError);
            }

            @Override
            public void Fail(ServiceError serviceError) {
                if (callback != null) {
                    callback.Fail(serviceError);
                }
            }
        };
        // The server is taken before the cache is checked, so a cache hit still advances the
        // rotation.
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
            }
            return;
        }
        if (clientId != null) {
            // result unused
            clientId.equals("");
        }
        GetCategoryProgram cachedObject;
        // A cache hit is used only when callback is non-null. With a null callback the request is
        // sent anyway, and its reply can still fill the cache.
        if (this.categoryProgramCache != null && (cachedObject = (GetCategoryProgram) this.categoryProgramCache.get(categoryId + "_" + column + "_" + direction)) != null && callback != null) {
            // Returns the cached object straight away on the calling thread, without building
            // params.
            callback.Success(cachedObject);
            Log.b("CccDataHandler", "CccDataHandler response cache GetCategoryProgram");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            // Sent as text so a null contentType still appears, as "null"; the other params here
            // are put as given.
            params.put("content_type", "" + contentType);
            params.put("category_id", categoryId);
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("conditions", "");
            params.put("column", column);
            params.put("direction", direction);
            GetCategoryProgram request = new GetCategoryProgram();
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetCategoryProgram", params, request, dataCallback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests the list of content types. The caller's callback goes straight to sendJsonRpc, so
     * the reply is neither checked nor cached here.
     */
    public void getContentType(DataCallback callback, String clientId) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        if (clientId != null) {
            // result unused
            clientId.equals("");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("conditions", "");
            GetContentType request = new GetContentType();
            // Unlike getCategory, the callback is passed through unwrapped, so a null callback
            // reaches ApiConnection as null.
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetContentType", params, request, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests the data version for a content type. On errors it calls ApiConnection.reportError
     * instead of calling the callback directly.
     */
    public void getDataVersion(String contentType, String clientId, DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("conditions", "");
            // contentType is put as given here, not turned into text, so a null value leaves the
            // key out.
            params.put("content_type", contentType);
            GetDataVersion request = new GetDataVersion();
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetDataVersion", params, request, callback);
        } catch (JSONException e) {
            // A JSONException from building params is reported with the parse message and
            // ERR0x0005501; any other exception uses the network message and ERR0x0005500.
            ServiceError serviceError = new ServiceError(CccDataHandler.class, 0, PARSE_ERROR_MESSAGE, "ERR0x0005501");
            ApiConnection.getInstance().reportError(serviceError, callback);
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            ServiceError serviceError = new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500");
            ApiConnection.getInstance().reportError(serviceError, callback);
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests the genre groups for a content type. The reply goes straight to the caller's
     * callback.
     */
    public void getGenreGroup(String contentType, String clientId, DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        if (clientId != null) {
            // result unused
            clientId.equals("");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("conditions", "");
            params.put("content_type", "" + contentType);
            GetGenreGroup request = new GetGenreGroup();
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetGenreGroup", params, request, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests a channel lineup filtered by a package category. The RPC method is
     * "CCCService.GetLineupLite", and its reply is read into a GetLineup object.
     */
    public void getLineup(String clientId, String bsmPkgCategory, DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        if (clientId != null) {
            // result unused
            clientId.equals("");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("bsm_pkg_category", bsmPkgCategory);
            // Logs the full params, including device_id and client_id, before sending.
            Log.b("CccDataHandler", "CccDataHandler CCCService.GetLineup param : " + params);
            GetLineup getLineup = new GetLineup();
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetLineupLite", params, getLineup, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests the main content for a content type. The reply goes straight to the caller's
     * callback.
     */
    public void getMainContent(String contentType, String clientId, DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        if (clientId != null) {
            // result unused
            clientId.equals("");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("conditions", "");
            params.put("content_type", "" + contentType);
            Log.b("CccDataHandler", "CccDataHandler GetMainContent param : " + params);
            GetMainContent getMainContent = new GetMainContent();
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetMainContent", params, getMainContent, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests the menu for a content type and conditions. With cacheFlag set, it serves from
     * menuCache when possible and routes the reply through a wrapper that checks and caches it.
     * With cacheFlag clear, the reply goes to the caller unchecked.
     */
    public void getMenu(String contentType, String clientId, String conditions, boolean cacheFlag, DataCallback callback) {
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void Success(DataObject dataObject) {
                ServiceError serviceError = null;
                if (dataObject != null) {
                    try {
                        GetMenu getMenu = (GetMenu) dataObject.getData();
                        // Only a menu with at least one item counts as success. A null object,
                        // null data, null items or an empty item list all become ERR0x0005522.
                        if (getMenu != null && getMenu.data != null && getMenu.data.items != null && !getMenu.data.items.isEmpty()) {
                            if (CccDataHandler.this.menuCache != null) {
                                // Key example: contentType "2" with conditions "kids" gives
                                // "2_kids". It must match the key built before sending.
                                CccDataHandler.this.menuCache.put(contentType + "_" + conditions, (GetMenu) dataObject);
                            }
                            if (callback != null) {
                                callback.Success(dataObject);
                                return;
                            }
                            return;
                        }
                        Fail(new ServiceError(CccDataHandler.class, 1, PROCESS_ERROR_MESSAGE, "ERR0x0005522"));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        serviceError = new ServiceError(CccDataHandler.class, 1, PARSE_ERROR_MESSAGE, "ERR0x0005509");
                    }
                } else {
                    // A null dataObject is reported as a failure with ERR0x0005522.
                    serviceError = new ServiceError(CccDataHandler.class, 1, PROCESS_ERROR_MESSAGE, "ERR0x0005522");
                }
                Fail(serviceError);
            }

            @Override
            public void Fail(ServiceError serviceError) {
                if (callback != null) {
                    callback.Fail(serviceError);
                }
            }
        };
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        if (clientId != null) {
            // result unused
            clientId.equals("");
        }
        // Checked after nextServer, so a call with an empty contentType still rotates the server
        // list before failing with ERR0x0000702.
        if (contentType == null || contentType.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, VodErrorMessages.vodDataReErrorTraditional, "ERR0x0000702"));
                return;
            }
            return;
        }
        GetMenu cachedObject;
        // Reads the cache only when cacheFlag is set and callback is non-null. Otherwise it falls
        // through to a fresh request.
        if (cacheFlag && this.menuCache != null && (cachedObject = (GetMenu) this.menuCache.get(contentType + "_" + conditions)) != null && callback != null) {
            callback.Success(cachedObject);
            Log.b("CccDataHandler", "CccDataHandler response cache GetMenu");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("content_type", contentType);
            params.put("conditions", conditions);
            GetMenu request = new GetMenu();
            // With cacheFlag the wrapper handles the reply, checking and caching it. Without it,
            // the caller's callback receives whatever ApiConnection delivers.
            if (cacheFlag) {
                ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetMenu", params, request, dataCallback);
            } else {
                ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetMenu", params, request, callback);
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests details for one content id. It checks programInfoCache after taking a server and
     * before building params, and stores an entry when a request succeeds.
     */
    public void getProgramInformation(String contentId, String clientId, DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        if (this.programInfoCache != null) {
            // Keyed by contentId alone, so the same id gives the same cached object whatever
            // clientId is passed.
            GetProgramInformation cachedObject = (GetProgramInformation) this.programInfoCache.get(contentId);
            // A hit needs a non-null callback; with a null callback the request is sent anyway.
            if (cachedObject != null && callback != null) {
                callback.Success(cachedObject);
                Log.b("CccDataHandler", "CccDataHandler response cache GetProgramInformation ");
                return;
            }
        }
        if (clientId != null) {
            // result unused
            clientId.equals("");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("content_id", contentId);
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("conditions", "");
            GetProgramInformation request = new GetProgramInformation();
            // The wrapper is created inside the try so it can capture the final local request
            // object.
            DataCallback dataCallback = new DataCallback() {
                @Override
                public void Success(DataObject dataObject) {
                    if (CccDataHandler.this.programInfoCache != null) {
                        // Stores the request object that was handed to sendJsonRpc, not the
                        // dataObject passed to Success, under contentId. Later hits return that
                        // object to the caller.
                        CccDataHandler.this.programInfoCache.put(contentId, request);
                    }
                    if (callback != null) {
                        callback.Success(dataObject);
                    }
                }

                @Override
                public void Fail(ServiceError serviceError) {
                    if (callback != null) {
                        callback.Fail(serviceError);
                    }
                }
            };
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetProgramInformation", params, request, dataCallback);
        } catch (JSONException e) {
            // Errors go through ApiConnection.reportError: JSONException gives ERR0x0005501, any
            // other exception gives ERR0x0005500.
            ServiceError serviceError = new ServiceError(CccDataHandler.class, 0, PARSE_ERROR_MESSAGE, "ERR0x0005501");
            ApiConnection.getInstance().reportError(serviceError, callback);
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            ServiceError serviceError = new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500");
            ApiConnection.getInstance().reportError(serviceError, callback);
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests programs related to one content id. The reply goes straight to the caller's
     * callback.
     */
    public void getRelatedProgram(String contentId, String clientId, DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        if (clientId != null) {
            // result unused
            clientId.equals("");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("content_id", contentId);
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("conditions", "");
            GetRelatedProgram request = new GetRelatedProgram();
            // Stores the queried id on the response object before sending, so the object handed
            // back still carries the id it was asked for.
            request.queryContentId = contentId;
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetRelatedProgram", params, request, callback);
        } catch (JSONException e) {
            ServiceError serviceError = new ServiceError(CccDataHandler.class, 0, PARSE_ERROR_MESSAGE, "ERR0x0005501");
            ApiConnection.getInstance().reportError(serviceError, callback);
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            ServiceError serviceError = new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500");
            ApiConnection.getInstance().reportError(serviceError, callback);
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests series information with only version, project_num and content_id. It sends no
     * client, device or software-version fields.
     */
    public void getSeriesInformation(String contentId, DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("content_id", contentId);
            GetSeriesInformation request = new GetSeriesInformation();
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetSeriesInformation", params, request, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests topic categories for a content type. The reply goes straight to the caller's
     * callback.
     */
    public void getTopicCategory(String contentType, String clientId, DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        if (clientId != null) {
            // result unused
            clientId.equals("");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("conditions", "");
            params.put("content_type", "" + contentType);
            GetTopicCategory request = new GetTopicCategory();
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetTopicCategory", params, request, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends a free-text search pattern with device and version fields but no client_id or
     * conditions. The reply goes straight to the callback.
     */
    public void searchByPattern(String pattern, DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("device_id", this.deviceId);
            params.put("pattern", pattern);
            params.put("swver", this.swVersion);
            // Logs the full params, including the pattern, before sending.
            Log.b("CccDataHandler", "CccDataHandler searchByPattern post param : " + params);
            SearchByPattern request = new SearchByPattern();
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.SearchByPattern", params, request, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PARSE_ERROR_MESSAGE, "ERR0x0005501"));
            }
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests the available search options, sending only version, project_num, device_id and
     * swver.
     */
    public void getSearchOptions(DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            Log.b("CccDataHandler", "CccDataHandler GetSearchOptions post param : " + params);
            GetSearchOptions request = new GetSearchOptions();
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetSearchOptions", params, request, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PARSE_ERROR_MESSAGE, "ERR0x0005501"));
            }
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends an eleven-field program search. It is called directly, or by searchProgramWithCache
     * with either the caller's callback or a caching wrapper.
     */
    public void searchProgram(String categoryId, String groupId, String releaseYear, String areaId, String countryId, String genreId, String personId, String translatedName, String contentType, String column, String direction, DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        if (translatedName != null) {
            // result unused
            translatedName.equals("");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            // Only category_id is turned into text, so a null categoryId is sent as "null"; the
            // other nullable fields are put as given, and null ones are left out of the request.
            params.put("category_id", "" + categoryId);
            params.put("group_id", groupId);
            params.put("release_year", releaseYear);
            params.put("area_id", areaId);
            params.put("country_id", countryId);
            params.put("genre_id", genreId);
            params.put("person_id", personId);
            // The value sent as client_id is the translatedName argument.
            params.put("client_id", translatedName);
            params.put("content_type", contentType);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("column", column);
            params.put("direction", direction);
            params.put("conditions", "");
            Log.b("CccDataHandler", "CccDataHandler SearchProgram post param : " + params);
            SearchProgram request = new SearchProgram();
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.SearchProgram", params, request, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PARSE_ERROR_MESSAGE, "ERR0x0005501"));
            }
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Search with an optional cache. On a hit it answers immediately without taking a server. On a
     * miss it calls searchProgram, which takes the server and sends the request.
     */
    public void searchProgramWithCache(String categoryId, String groupId, String releaseYear, String areaId, String countryId, String genreId, String personId, String translatedName, String contentType, String column, String direction, boolean cacheFlag, DataCallback callback) {
        if (cacheFlag && this.searchCache != null) {
            // The key joins all eleven search arguments with underscores in argument order.
            // Example: "5_g1_2020_a1_c1_null_null_null_1_name_asc". A null argument adds the text
            // "null", and the key must match the one written in the wrapper.
            SearchProgram request = (SearchProgram) this.searchCache.get(categoryId + "_" + groupId + "_" + releaseYear + "_" + areaId + "_" + countryId + "_" + genreId + "_" + personId + "_" + translatedName + "_" + contentType + "_" + column + "_" + direction);
            if (request != null && callback != null) {
                callback.Success(request);
                Log.b("CccDataHandler", "CccDataHandler response cache SearchProgram");
                return;
            }
        }
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void Success(DataObject dataObject) {
                ServiceError serviceError = null;
                if (dataObject != null) {
                    try {
                        SearchProgram searchProgram = (SearchProgram) dataObject.getData();
                        // Success needs a non-null, non-empty data list. Otherwise the caller gets
                        // Fail with ERR0x0005522.
                        if (!(searchProgram == null || searchProgram.data == null || searchProgram.data.isEmpty())) {
                            // The reply is cached only when its first element is non-null, but it
                            // is passed to the caller either way.
                            if (searchProgram.data.get(0) != null && CccDataHandler.this.searchCache != null) {
                                CccDataHandler.this.searchCache.put(categoryId + "_" + groupId + "_" + releaseYear + "_" + areaId + "_" + countryId + "_" + genreId + "_" + personId + "_" + translatedName + "_" + contentType + "_" + column + "_" + direction, (SearchProgram) dataObject);
                            }
                            if (callback != null) {
                                callback.Success(dataObject);
                                return;
                            }
                            return;
                        }
                        Fail(new ServiceError(CccDataHandler.class, 1, PROCESS_ERROR_MESSAGE, "ERR0x0005522"));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        serviceError = new ServiceError(CccDataHandler.class, 1, PARSE_ERROR_MESSAGE, "ERR0x0005509");
                    }
                } else {
                    serviceError = new ServiceError(CccDataHandler.class, 1, PROCESS_ERROR_MESSAGE, "ERR0x0005522");
                }
                Fail(serviceError);
            }

            @Override
            public void Fail(ServiceError serviceError) {
                if (callback != null) {
                    callback.Fail(serviceError);
                }
            }
        };
        // Uses the caching wrapper only when cacheFlag is set. Without it the reply goes to the
        // caller unchecked and is never cached.
        searchProgram(categoryId, groupId, releaseYear, areaId, countryId, genreId, personId, translatedName, contentType, column, direction, cacheFlag ? dataCallback : callback);
    }

    /**
     * Requests the season and episode tree for one series. The reply goes straight to the caller's
     * callback.
     */
    public void getSeriesTree(String seriesId, String clientId, DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        if (clientId != null) {
            // result unused
            clientId.equals("");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("series_id", seriesId);
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("conditions", "");
            // Logs the full params, including device_id, before sending.
            Log.b("CccDataHandler", "CccDataHandler DevTrace GetSeriesTree params : " + params);
            GetSeriesTree getSeriesTree = new GetSeriesTree();
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetSeriesTree", params, getSeriesTree, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500"));
            }
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests programs in a series narrowed by season, episode, video type and group. Errors go
     * through ApiConnection.reportError.
     */
    public void getSimpleProgramBySeries(String seriesId, String season, String episode, String videoType, String groupId, String clientId, DataCallback callback) {
        String server = nextServer();
        if (server == null || server.equals("")) {
            if (callback != null) {
                callback.Fail(new ServiceError(CccDataHandler.class, 0, PROCESS_ERROR_MESSAGE, "ERR0x0005513"));
                return;
            }
            return;
        }
        if (clientId != null) {
            // result unused
            clientId.equals("");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("version", this.apiVersion);
            params.put("project_num", getProjectNum());
            params.put("series_id", seriesId);
            params.put("season", season);
            params.put("episode", episode);
            params.put("video_type", videoType);
            params.put("group_id", groupId);
            params.put("client_id", clientId);
            params.put("device_id", this.deviceId);
            params.put("swver", this.swVersion);
            params.put("conditions", "");
            GetSimpleProgramBySeries request = new GetSimpleProgramBySeries();
            ApiConnection.getInstance().sendJsonRpc(server, "CCCService.GetSimpleProgramBySeries", params, request, callback);
        } catch (JSONException e) {
            // A JSONException gives the parse message and ERR0x0005501; other exceptions give the
            // network message and ERR0x0005500.
            ServiceError serviceError = new ServiceError(CccDataHandler.class, 0, PARSE_ERROR_MESSAGE, "ERR0x0005501");
            ApiConnection.getInstance().reportError(serviceError, callback);
            Log.c("CccDataHandler", "CccDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            ServiceError serviceError = new ServiceError(CccDataHandler.class, 0, NETWORK_ERROR_MESSAGE, "ERR0x0005500");
            ApiConnection.getInstance().reportError(serviceError, callback);
            Log.c("CccDataHandler", "CccDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Empties all four caches. Each clear method also calls System.gc(), so this requests a
     * collection four times.
     */
    public void clearAllCaches() {
        clearSearchCache();
        clearProgramInfoCache();
        clearCategoryProgramCache();
        clearMenuCache();
    }

    /**
     * Clearing does nothing when the map is null. System.gc() only asks the JVM to collect and
     * does not force it.
     */
    public void clearProgramInfoCache() {
        if (this.programInfoCache != null) {
            this.programInfoCache.clear();
        }
        System.gc();
    }

    /**
     * Later searchProgramWithCache calls with cacheFlag set go to the server until replies fill
     * the cache again.
     */
    public void clearSearchCache() {
        if (this.searchCache != null) {
            this.searchCache.clear();
        }
        System.gc();
    }

    /**
     * Later getCategoryProgram calls send a request instead of returning a stored reply.
     */
    public void clearCategoryProgramCache() {
        if (this.categoryProgramCache != null) {
            this.categoryProgramCache.clear();
        }
        System.gc();
    }

    /**
     * Later getMenu calls with cacheFlag set send a request instead of returning a stored menu.
     */
    public void clearMenuCache() {
        if (this.menuCache != null) {
            this.menuCache.clear();
        }
        System.gc();
    }

    /**
     * Uses the fixed category id "root", so it follows every getCategory rule, including the
     * uncached, unchecked reply.
     */
    public void getRootCategory(String contentType, String clientId, DataCallback callback) {
        getCategory(contentType, "root", clientId, callback);
    }
}
