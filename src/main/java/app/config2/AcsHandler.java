/*
 * Sends launcher-recommendation and main-menu JSON-RPC requests through ApiConnection. Each
 * request carries the project number and device id stored by init and goes to the next host in a
 * rotating list. init must run first. The two fetches differ in that only fetchMainMenu skips the
 * request when no host is available.
 */
package app.config2;

import app.net2.ApiConnection;

import com.normedex.lib.data.acs.GetAcsMainMenuApiResult;
import com.normedex.lib.data.acs.GetLauncherRecommendApiResult;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import org.json.JSONObject;

public class AcsHandler {

    private static AcsHandler instance = null;

    /**
     * Replaced by a rotated copy on each nextHost call. When it is null or empty, nextHost returns
     * an empty string.
     */
    private String[] hosts = null;
    private String deviceId = "";
    private String projectCode = "";
    private String projectNum = "";

    private AcsHandler() {
    }

    public static AcsHandler getInstance() {
        if (instance == null)
            instance = new AcsHandler();

        return instance;
    }

    /**
     * Example: [a, b] becomes [b, a] and b is returned; the following call returns a.
     */
    private String nextHost() {
        if (hosts == null || hosts.length == 0)
            return "";

        hosts = rotateArray(hosts);

        return hosts[0];
    }

    // moves the first entry to the end
    private String[] rotateArray(String[] src) {
        int len = src.length;
        String[] target = new String[len];
        for (int i = 1; i < len; i++)
            target[i - 1] = src[i];
        target[len - 1] = src[0];
        return target;
    }

    public void fetchLauncherRecommend(DataCallback callback) {
        if (callback == null) {
            return;
        }

        try {
            JSONObject param = new JSONObject();
            // This service takes the key projectNum, unlike the project_no used by the
            // account-center requests.
            param.put("projectNum", projectNum);
            param.put("device_id", deviceId);

            Log.b("ACSService", "ACSService getLauncherRecommend param : " + param);

            GetLauncherRecommendApiResult retObj = new GetLauncherRecommendApiResult();
            // With no hosts, this still sends to an empty host string rather than returning.
            ApiConnection.getInstance().sendJsonRpc(nextHost(), "getLauncherRecommend", param, retObj, callback);
        } catch (Exception ee) {
            // ignored
        }
    }

    public void fetchMainMenu(DataCallback callback) {
        if (callback == null) {
            return;
        }


        // nextHost() is called once, so one request rotates the hosts once.
        // Example: with [a,b] the request goes to b. With no hosts it
        // returns without a callback.
        String host = nextHost();
        if (host == null || host.isEmpty())
            return;

        try {
            JSONObject param = new JSONObject();
            param.put("projectNum", projectNum);
            param.put("device_id", deviceId);

            Log.b("ACSService", "ACSService getMainMenu param : " + param);

            GetAcsMainMenuApiResult retObj = new GetAcsMainMenuApiResult();
            ApiConnection.getInstance().sendJsonRpc(host, "getMainMenu", param, retObj, callback);

        } catch (Exception ee) {
            // ignored
        }
    }

    /**
     * Same rule as the account-center init: projectCode needs seven or more characters, or
     * substring throws after the hosts and device id are stored.
     */
    public void init(String[] hosts, String deviceId, String projectCode) {
        this.hosts = hosts;
        this.deviceId = deviceId;
        this.projectCode = projectCode;
        if (projectCode.substring(0, 7) != null
                && projectCode.substring(0, 7).length() == 7) {
            this.projectNum = projectCode.substring(0, 7);
            Log.b("ACSService", "ACSService replace projectNum = " + this.projectNum);
        }
    }

    public void setProjectNum(String num) {
        this.projectNum = num;
    }
}
