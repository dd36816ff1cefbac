/*
 * Builds JSON-RPC requests for account-center notices and tickets and sends them through
 * ApiConnection, answering via the caller's DataCallback. init must run first: it supplies the API
 * and CDN host lists and derives the project number sent as project_no. Without hosts, each
 * request goes to an empty host string. Every request takes the next host in rotation, and ticket
 * event lists are fetched by plain HTTP GET from a CDN host instead. A request returns silently,
 * and the callback is never called, when the callback is null, when a checked account is missing
 * or logged out, or when building the request throws.
 */
package app.config2;

import app.config.BuildInfo;
import app.net2.ApiConnection;

import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.accountCenter.GetAccountCenterNoticesApiResult;
import com.normedex.lib.data.accountCenter.GetAccountCenterTicketActiveApiResult;
import com.normedex.lib.data.accountCenter.GetAccountCenterTicketApiResult;
import com.normedex.lib.data.accountCenter.GetAccountCenterTicketEventApiResult;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountCenterHandler {

    private static AccountCenterHandler instance = null;

    /**
     * Replaced by a rotated copy on every request, so successive requests spread over the hosts.
     */
    private String[] apiHosts = null;
    private String[] cdnHosts = null;

    private String projectCode = "";
    /**
     * Sent as project_no. It is set from the first seven characters of the code in init, or
     * directly through setProjectNum.
     */
    private String projectNum = "";

    private AccountCenterHandler() {
    }

    public static AccountCenterHandler getInstance() {
        if (instance == null)
            instance = new AccountCenterHandler();

        return instance;
    }

    /**
     * Rotates before reading, so the first call already returns the second host. Example: [a, b,
     * c] becomes [b, c, a] and returns b; the next call returns c.
     */
    private String nextApiHost() {
        if (apiHosts == null || apiHosts.length == 0)
            return "";

        apiHosts = rotateArray(apiHosts);

        return apiHosts[0];
    }

    private String nextCdnHost() {
        if (cdnHosts == null || cdnHosts.length == 0)
            return "";

        cdnHosts = rotateArray(cdnHosts);

        return cdnHosts[0];
    }

    // moves the first entry to the end
    private String[] rotateArray(String[] src) {
        int len = src.length;
        String[] target = new String[len];
        for (int i = 1; i < len; i++)
            target[i - 1] = src[i];
        // Needs at least one entry, since len 0 would index -1 here; both callers check for empty
        // arrays first.
        target[len - 1] = src[0];
        return target;
    }

    // copy of the request parameters with the token hidden, for logging
    private static String loggable(JSONObject param) {
        try {
            // Masks a reparsed copy, so the token in the object actually sent stays intact. Any
            // failure logs {} instead.
            JSONObject copy = new JSONObject(param.toString());
            if (copy.has("token"))
                copy.put("token", "***");
            return copy.toString();
        } catch (Exception ee) {
            return "{}";
        }
    }

    public void getNotices(Account account, String frameTemplate, String contentType, DataCallback callback) {
        if (callback == null) {
            return;
        }

        if (account == null) {
            return;
        }

        if (!account.isLogin()) {
            return;
        }

        try {
            JSONObject param = new JSONObject();
            param.put("project_no", projectNum);
            param.put("client_id", account.getAccountId());
            param.put("device_id", account.getDeviceId());
            param.put("token", account.getToken());
            // Example: frame template home_[content_type] with content type movie gives frame_id
            // home_movie. A null template throws, and the exception is swallowed below.
            param.put("frame_id", frameTemplate.replace("[content_type]", contentType));

            Log.b("AccountCenterHandler", "getNotices param : " + loggable(param));

            GetAccountCenterNoticesApiResult retObj = new GetAccountCenterNoticesApiResult();
            ApiConnection.getInstance().sendJsonRpc(nextApiHost(), "getNotices", param, retObj, callback);
        } catch (Exception ee) {
            // ignored
        }
    }

    public void getTicket(Account account, String eventCode, DataCallback callback) {
        if (callback == null) {
            return;
        }

        if (account == null) {
            return;
        }

        if (!account.isLogin()) {
            return;
        }

        try {
            JSONObject param = new JSONObject();
            param.put("project_no", projectNum);
            param.put("client_id", account.getAccountId());
            param.put("device_id", account.getDeviceId());
            param.put("token", account.getToken());
            param.put("event_code", eventCode);

            Log.b("AccountCenterHandler", "getTicket param : " + loggable(param));

            GetAccountCenterTicketApiResult retObj = new GetAccountCenterTicketApiResult();
            ApiConnection.getInstance().sendJsonRpc(nextApiHost(), "getTicket", param, retObj, callback);
        } catch (Exception ee) {
            // ignored
        }
    }

    public void getTicketActive(Account account, String ticket, DataCallback callback) {
        if (callback == null) {
            return;
        }

        if (account == null) {
            return;
        }

        if (!account.isLogin()) {
            return;
        }

        try {
            JSONObject param = new JSONObject();
            param.put("project_no", projectNum);
            param.put("client_id", account.getAccountId());
            param.put("device_id", account.getDeviceId());
            param.put("token", account.getToken());
            param.put("ticket", ticket);

            Log.b("AccountCenterHandler", "getTicketActive param : " + loggable(param));

            GetAccountCenterTicketActiveApiResult retObj = new GetAccountCenterTicketActiveApiResult();
            // The remote method is ticketActive, not the Java method name.
            ApiConnection.getInstance().sendJsonRpc(nextApiHost(), "ticketActive", param, retObj, callback);
        } catch (Exception ee) {
            // ignored
        }
    }

    public void getTicketEvent(String eventType, DataCallback callback) {
        if (callback == null) {
            return;
        }

        try {
            // Each nextCdnHost call rotates the list, so the host that ends up in the URL depends
            // on how many branches reassign it. Example with [a, b, c]: home without cable uses b,
            // channel without cable or any other type uses c, and channel with cable uses a. The
            // host is joined to the path with no separator.
            String url = nextCdnHost() + "tv/event/v3/acc_event_android_tv.json";
            if (eventType.equalsIgnoreCase("accEventFromChannel")) {
                url = nextCdnHost() + "tv/event/v3/acc_event_android_tv_channel.json";
                if (BuildInfo.isCable()) {
                    url = nextCdnHost() + "tv/event/v3/acc_event_android_cable_tv_channel.json";
                }
            } else if (!eventType.equalsIgnoreCase("accEventFromHome")) {
                // Any type other than the two known keys is used as a file name under the event
                // path.
                url = nextCdnHost() + "tv/event/v3/" + eventType;
            } else if (BuildInfo.isCable()) {
                url = nextCdnHost() + "tv/event/v3/acc_event_android_cable_tv.json";
            }

            Log.b("AccountCenterHandler", "getTicketEvent url : " + url);

            GetAccountCenterTicketEventApiResult retObj = new GetAccountCenterTicketEventApiResult();
            ApiConnection.getInstance().doHttpGetDefault(url, retObj, callback);
        } catch (Exception ee) {
            // ignored
        }
    }

    /**
     * Unlike the other ticket calls, this one allows a null account and then sends empty client,
     * device and token values. Login is not checked.
     */
    public void getTickets(Account account, ArrayList eventCodes, DataCallback callback) {
        if (callback == null) {
            return;
        }

        try {
            JSONObject param = new JSONObject();
            param.put("project_no", projectNum);

            if (account != null) {
                param.put("client_id", account.getAccountId());
                param.put("device_id", account.getDeviceId());
                param.put("token", account.getToken());

            } else {
                param.put("client_id", "");
                param.put("device_id", "");
                param.put("token", "");
            }

            JSONArray arr = new JSONArray();
            // The raw list is cast to String elements. A non-String element or a null list throws
            // and is swallowed, so the callback is not called.
            for(String code : (ArrayList<String>)eventCodes)
                arr.put(code);

            param.put("event_codes", arr);

            Log.b("AccountCenterHandler", "getTicket param : " + loggable(param));

            GetAccountCenterTicketApiResult retObj = new GetAccountCenterTicketApiResult();
            // The reply is parsed into the same result type as getTicket.
            ApiConnection.getInstance().sendJsonRpc(nextApiHost(), "getTickets", param, retObj, callback);
        } catch (Exception ee) {
            // ignored
        }
    }

    /**
     * projectCode must hold at least seven characters. substring throws for a shorter or null code
     * after the hosts are already stored, which leaves projectNum unchanged. Example: 1234567XY
     * gives 1234567.
     */
    public void init(String[] apiHosts, String[] cdnHosts, String projectCode) {
        this.apiHosts = apiHosts;
        this.cdnHosts = cdnHosts;
        this.projectCode = projectCode;
        if (projectCode.substring(0, 7) != null
                && projectCode.substring(0, 7).length() == 7) {
            this.projectNum = projectCode.substring(0, 7);
            Log.b("AccountCenterHandler", "AccountCenterHandler replace projectNum = " + this.projectNum);
        }
    }

    /**
     * Overrides the number derived in init; later requests send this value.
     */
    public void setProjectNum(String num) {
        this.projectNum = num;
    }
}
