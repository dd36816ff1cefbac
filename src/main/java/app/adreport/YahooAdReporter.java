/*
 * Posts one ad-event record per reportAd call as the JSON-RPC method
 * "YahooService.InsertYahooAdLog", cycling round-robin through the configured API URLs. reportAd
 * returns after only logging if there are no URLs, or if the ad clip is empty or starts with
 * "Empty". In those cases, and on a JSONException, the callback is never called. YahooAdLog is the
 * response holder and keeps the raw response body as a string.
 */
package app.adreport;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;
import app.net2.ApiConnection;

public class YahooAdReporter implements AdReportService {
    private String[] apiUrls;

    /**
     * Returns the head of the list and rotates it. With [A,B,C], this returns A and leaves
     * [B,C,A], so the next call returns B. It needs a non-empty array, which reportAd checks
     * before calling it.
     */
    private String popNextUrl() {
        String urlHead = apiUrls[0];
        apiUrls = rotateUrls(apiUrls);
        return urlHead;
    }

    /**
     * Builds a new array shifted left by one, with the old head placed at length-1. A one-element
     * list stays [A], and an empty array would throw at rotatedUrls[length-1].
     */
    private String[] rotateUrls(String[] urls) {
        int length = urls.length;
        String[] rotatedUrls = new String[length];
        for(int i=1;i<length;i++) {
            rotatedUrls[i-1] = urls[i];
        }
        rotatedUrls[length-1] = urls[0];
        return rotatedUrls;
    }

    /**
     * Stores the reference, and null is allowed: reportAd then skips every report until a
     * non-empty list is set.
     */
    @Override
    public void setUrls(String[] urlList) {
        apiUrls = urlList;
    }


    /*

       post
            cdata      : 回報Adapi cdata
            platform   : 裝置資訊
            ad_id      : 廣告ID
            ad_clip    : 無廣告時，廣告空間ID，有廣告時，廣告YahooAssetID
            asset_id   : 回報Adapi的asset id
            puid       : Puid
    */
    @Override
    public void reportAd(String cdata, String platform, String ad_id, String assetId, String ad_clip, String channel_name, String puid, DataCallback dataCallback) {

        String failMessage = "";

        if (apiUrls == null || apiUrls.length == 0) {
            failMessage = " 【 " + channel_name + " 】 report fail, API URLs not found";
            Log.c("AdReport", failMessage);
            return;
        }

        // The "Empty" prefix test is case-sensitive, so "EmptySpace1" is dropped and "emptySpace1"
        // is sent.
        if (ad_clip == null || ad_clip.equalsIgnoreCase("") || ad_clip.startsWith("Empty")) {
            failMessage = " spaceIdForAdClip is not legal, adClip = " + ad_clip;
            Log.c("AdReport", failMessage);
            return;
        }

        JSONObject jsonParam = new JSONObject();

        try {
            jsonParam.put("cdata", cdata);
            jsonParam.put("platform", platform);
            jsonParam.put("ad_id", ad_id);
            jsonParam.put("ad_clip", ad_clip);
            jsonParam.put("asset_id", assetId);
            jsonParam.put("puid", puid);

            // Chooses the log call by label: Log.c for error and schemaError, Log.j for noAd, and
            // Log.e for everything else. A null cdata throws here, after the parameters are built.
            if(cdata.equalsIgnoreCase("error") || cdata.equalsIgnoreCase("schemaError")) {
                Log.c("AdReport", " 【 " + channel_name + " 】" + " report " + cdata + ", param : " + jsonParam);
            }else if(cdata.equalsIgnoreCase("noAd")) {
                Log.j("AdReport", " 【 " + channel_name + " 】" + " report " + cdata + ", param : " + jsonParam);
            }else {
                Log.e("AdReport", " 【 " + channel_name + " 】" + " report " + cdata + ", param : " + jsonParam);
            }

            YahooAdLog yahooAdLogObj = new YahooAdLog();

            // popNextUrl is called only once the parameters are built, so a JSONException does not
            // advance the rotation.
            ApiConnection.getInstance().sendJsonRpc(
                    popNextUrl(),
                    "YahooService.InsertYahooAdLog",
                    jsonParam, yahooAdLogObj, dataCallback);

        } catch (JSONException e) {
            // The failure is only logged, and dataCallback is not told.
            e.printStackTrace();
            failMessage = " 【 " + channel_name + " 】" + " report fail, post param exception : " + e.getMessage();
            Log.c("AdReport", failMessage);
        }
    }

    /**
     * getData returns the object itself, and parseJson stores the response text unparsed in
     * responseBody.
     */
    public static class YahooAdLog extends DataObject {
        public String responseBody = "";

        @Override
        public Object getData() {
            return this;
        }

        @Override
        public Class getDataClass() {
            return YahooAdLog.class;
        }

        @Override
        public void parseJson(String jsonString) {
            this.responseBody = jsonString;
        }
    }
}
