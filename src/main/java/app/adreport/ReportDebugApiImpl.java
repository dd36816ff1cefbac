/*
 * Sends a DebugReport as a JSON-RPC "report_debug" call through the ApiConnection singleton, to a
 * URL chosen by serviceId. reportDebug unpacks the report's getters into sendDebugReport.
 * sendDebugReport rechecks unit ID and software version, builds the JSON parameters, and passes
 * the caller's callback on to ApiConnection. Validation errors, JSON errors and other exceptions
 * are all reported to that same callback as ServiceError values with distinct codes.
 */
package app.adreport;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.text.JsonTextData;
import app.error.ErrorMessages;
import app.error.ServiceError;
import app.net2.ApiConnection;

public class ReportDebugApiImpl implements DebugReportApi {
    /**
     * Starts as "P", so the production URL is used until setServiceId selects another value.
     */
    private String serviceId = "P";

    /**
     * Only "S" in any case selects staging; "P", null, empty or anything else selects production.
     * For example, "s" gives the staging URL.
     */
    private String getDebugUrl() {
        if (serviceId == null || serviceId.equalsIgnoreCase("")) {
            return "https://debug-api.example/production/debug";
        } else if (serviceId.equalsIgnoreCase("S")) {
            return "https://debug-api.example/staging/debug";
        } else {
            return "https://debug-api.example/production/debug";
        }
    }


    /**
     * A null callback stops the call after logging, because there would be nowhere to report the
     * result. The unit ID and swver checks repeat the builder's and fail with ERR0x0000702.
     */
    private void sendDebugReport(String unitId, String adSystem, int duration, String swver, String clickUrl, String mediaUrl, DataCallback dataCallback) {

        if (dataCallback == null) {
            Log.c("ReportDebugApiImpl", " report debug fail, data callback null ");
            return;
        }

        if (unitId == null || unitId.equalsIgnoreCase("")) {
            Log.c("ReportDebugApiImpl", " report debug fail, unit_id = " + unitId);
            dataCallback.Fail(new ServiceError(ReportDebugApiImpl.class, "report_debug", 0,
                    ErrorMessages.dataAccessError, "ERR0x0000702"));
            return;
        }
        if (swver == null || swver.equalsIgnoreCase("")) {
            Log.c("ReportDebugApiImpl", " report debug fail, swVer = " + swver);
            dataCallback.Fail(new ServiceError(ReportDebugApiImpl.class, "report_debug", 0,
                    ErrorMessages.dataAccessError, "ERR0x0000702"));
            return;
        }

        // Make Json string and send to server
        JSONObject jsonpParam = new JSONObject();
        // A JSONException from put maps to ERR0x0005501, and any other exception, including one
        // thrown by sendJsonRpc, maps to ERR0x0005519, each with its fixed message.
        try {
            jsonpParam.put("unit_id", unitId);
            jsonpParam.put("ad_system", adSystem);
            jsonpParam.put("duration", duration);
            jsonpParam.put("swver", swver);
            jsonpParam.put("click_url", clickUrl);
            jsonpParam.put("media_url", mediaUrl);

            // Gen data object for access data
            JsonTextData jsonTextData = new JsonTextData();

            ApiConnection.getInstance().sendJsonRpc(getDebugUrl(),
                    "report_debug", jsonpParam, jsonTextData, dataCallback);
        } catch (JSONException e) {
            dataCallback.Fail(new ServiceError(ReportDebugApiImpl.class, "report_debug", 0,
                    "\u8cc7\u6599\u89e3\u6790\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u4f3a\u670d\u5668\u7570\u5e38\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0100",
                    "ERR0x0005501"));

        } catch (Exception e) {
            dataCallback.Fail(new ServiceError(ReportDebugApiImpl.class, "report_debug", 0,
                    "\u672a\u77e5\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u7a0b\u5f0f\u7522\u751f\u7570\u5e38\uff0c\u6216\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0100",
                    "ERR0x0005519"));
        }
    }

    /**
     * Null or empty is silently ignored, and other illegal values are logged and ignored. The id
     * is stored as given, so "s" stays lowercase, which works because getDebugUrl compares without
     * regard to case.
     */
    @Override
    public void setServiceId(String id) {
        if(id == null || id.equalsIgnoreCase("")) {
            return;
        }

        if(!(id.equalsIgnoreCase("S") || id.equalsIgnoreCase("P"))) {
            Log.c("ReportDebugApiImpl", " set serviceId fail, illegal serviceId : " + id);
            return;
        }

        this.serviceId = id;
    }

    @Override
    public void reportDebug(DebugReport reportItem, DataCallback dataCallback) {
        // A null reportItem throws a NullPointerException here, before the callback is checked.
        sendDebugReport(reportItem.getUnitId(), reportItem.getAdSystem(), reportItem.getDuration(),
                reportItem.getSwver(), reportItem.getClickUrl(), reportItem.getMediaUrl(), dataCallback);
    }

}
