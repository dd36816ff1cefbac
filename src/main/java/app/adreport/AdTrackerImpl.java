/*
 * Turns each ad-event call into a cdata label and forwards it to a YahooAdReporter built around
 * the given URL list. The device string, asset ID and PUID held in fields are sent along with the
 * label. Most report methods go through reportEvent; the error variants go through reportFailure,
 * which folds the message into the ad clip. Each report bumps a counter and, if a listener is set,
 * sends it a one-line summary before the request goes out. Server results reach only
 * reportCallback, so callers learn nothing about delivery. Context setters affect only reports
 * made after they are called.
 */
package app.adreport;

import android.os.Build;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import app.config2.DataObject;
import app.error.ServiceError;

public class AdTrackerImpl implements AdTracker {
    /**
     * Sent as the platform field in the form "type|brand|model|device|hardware"; the constructor
     * uses "tv" as the type, and setDeviceType can replace it.
     */
    private String deviceInfo = "";

    private AdReportService reporter;
    /**
     * Kept so getReporter can rebuild a reporter with the same list.
     */
    private String[] apiUrls = null;
    private String assetId = "";
    private final String logTag = "AdReport";
    /**
     * While true, reportEvent and reportFailure return before counting or sending anything.
     */
    private boolean closed = false;
    private String puid = "";


    /**
     * The reporter is created eagerly here. YahooAdReporter rotates by replacing its own field
     * with new arrays, so the array passed in is never reordered.
     */
    public AdTrackerImpl(String[] apiUrls) {
        deviceInfo = "tv|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.HARDWARE;
        this.apiUrls = apiUrls;

        this.reporter = new YahooAdReporter();
        this.reporter.setUrls(apiUrls);
    }

    private TrackerListener listener = null;
    /**
     * Counts every report that passes the closed check, including ones YahooAdReporter later drops
     * for an empty clip. The third such report shows as <000003> in the listener line.
     */
    private int counter = 0;

    private void emitMessage(String message) {
        if (listener == null) return;
        listener.onMessage(message);
    }

    /**
     * One callback is shared by all reports: success is ignored, and failure is only logged with
     * the error's code and message.
     */
    private final DataCallback reportCallback = new DataCallback() {
        @Override
        public void Success(DataObject obj) {
        }

        @Override
        public void Fail(ServiceError error) {
            Log.c(logTag, " reportCallback Fail, code = " + error.getCode() + ", message = " + error.getMessage());
        }
    };


    /**
     * Rebuilds the reporter from apiUrls if the field is null, so reportEvent and reportFailure
     * always have a target.
     */
    private AdReportService getReporter() {
        if (reporter == null) {
            this.reporter = new YahooAdReporter();
            this.reporter.setUrls(apiUrls);
        }
        return reporter;
    }

    private void reportEvent(String streamingTitle, String cdata, String adId, String adClip) {
        if(closed) return;
        counter += 1;
        String counterString = String.format("%06d", counter);
        // The cdata + "" turns a null label into "null", and %-20s left-aligns it in 20 columns;
        // for example, "serve" is followed by 15 spaces so the title columns line up.
        emitMessage("  <" + counterString + ">" + ",  cdata = " + String.format("%-20s", (cdata + "")) + " , title = [" + streamingTitle + "], ad_id = [" + adId + "], ad_clip = [" + adClip + "] ");

        getReporter().reportAd(cdata, deviceInfo, adId, assetId, adClip, streamingTitle, puid, reportCallback);
    }

    /**
     * Same as reportEvent, except the sent clip becomes adClip + "|" + message. For example, clip
     * "A1" and message "timeout" give "A1|timeout", and a null clip gives "null|timeout", which
     * YahooAdReporter's empty-clip check does not drop.
     */
    private void reportFailure(String streamingTitle, String cdata, String adId, String adClip, String message) {
        if(closed) return;
        counter += 1;
        String counterString = String.format("%06d", counter);
        emitMessage("  <" + counterString + ">" + ",  cdata = " + String.format("%-20s", (cdata + "")) + " , title = [" + streamingTitle + "], ad_id = [" + adId + "], ad_clip = [" + adClip + "] ");

        getReporter().reportAd(cdata, deviceInfo, adId, assetId, adClip + "|" + message, streamingTitle, puid, reportCallback);
    }

    @Override
    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    @Override
    public void setListener(TrackerListener l) {
        this.listener = l;
    }

    /**
     * Goes only to the listener: it is not counted or sent, and it is delivered even while closed
     * is true.
     */
    @Override
    // [0]., API Log
    public void postMessage(String message) {
        emitMessage(message);
    }

    @Override
    // [1]., 廣告請求
    public void reportRequest(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "request", adId, adClip);
    }


    @Override
    // [2]., 廣告回應
    public void reportServe(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "serve", adId, adClip);
    }

    @Override
    // [3]., 重複廣告
    public void reportDuplicateAd(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "duplicateAd", adId, adClip);
    }

    @Override
    // [4]., 廣告請求錯誤
    public void reportError(String streamingTitle, String adId, String adClip, String errorMsg) {
        reportFailure(streamingTitle, "error", adId, adClip, errorMsg);
    }

    @Override
    // [5]., Title廣告曝光
    public void reportImpression(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "impression", adId, adClip);
    }

    @Override
    // [6]., Title廣告點擊
    public void reportClick(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "click", adId, adClip);
    }

    @Override
    // [7]., Skip廣告曝光
    public void reportVipSkip(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "vipSkip", adId, adClip);
    }

    // [8]., 無廣告
    @Override
    public void reportNoAd(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "noAd", adId, adClip);
    }

    @Override
    public void reportSchemaError(String streamingTitle, String adId, String adClip, String errorMsg) {
        reportFailure(streamingTitle, "schemaError", adId, adClip, errorMsg);
    }

    @Override
    // [9]., Image廣告曝光
    public void reportImageImpression(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "imgImpression", adId, adClip);
    }

    @Override
    // [10]., Image廣告點擊
    public void reportImageClick(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "imgClick", adId, adClip);
    }

    @Override
    // [11]., 影音廣告的曝光
    public void reportVideoImpression(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "videoImpression", adId, adClip);
    }

    @Override
    // [12]., 影音廣告點擊
    public void reportVideoClick(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "videoClick", adId, adClip);
    }

    @Override
    // [13]., 影音廣告結束
    public void reportComplete(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "complete", adId, adClip);
    }

    /**
     * The house-ad reports reuse the image and video cdata labels, so the server receives them
     * exactly like reportImageClick and its siblings.
     */
    @Override
    public void reportHouseAdImageClick(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "imgClick", adId, adClip);
    }

    @Override
    public void reportHouseAdImageImpression(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "imgImpression", adId, adClip);
    }

    @Override
    public void reportHouseAdVideoClick(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "videoClick", adId, adClip);
    }

    @Override
    public void reportHouseAdVideoImpression(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "videoImpression", adId, adClip);
    }

    /**
     * The third-party reports reuse the labels of the standard events, such as click, complete and
     * impression.
     */
    @Override
    public void reportThirdPartyAdClick(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "click", adId, adClip);
    }

    @Override
    public void reportThirdPartyAdCompleted(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "complete", adId, adClip);
    }

    @Override
    public void reportThirdPartyAdImpression(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "impression", adId, adClip);
    }

    @Override
    public void reportThirdPartyAdNoAd(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "noAd", adId, adClip);
    }

    @Override
    public void reportThirdPartyAdRequest(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "request", adId, adClip);
    }

    @Override
    public void reportThirdPartyAdServe(String streamingTitle, String adId, String adClip) {
        reportEvent(streamingTitle, "serve", adId, adClip);
    }


    @Override
    public void setDebugMode(boolean flag) {

    }

    /**
     * Only "mobile", "pad" or "tv" (any case) is accepted; any other value leaves the previous
     * prefix in place, and null throws a NullPointerException. The case is kept as given, so "TV"
     * yields "TV|brand|...".
     */
    @Override
    public void setDeviceType(String deviceType) {
        if(!(deviceType.equalsIgnoreCase("mobile") ||
                deviceType.equalsIgnoreCase("pad") ||
                deviceType.equalsIgnoreCase("tv"))) {
            return;
        }
        this.deviceInfo = deviceType + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.HARDWARE;
    }

    /**
     * Applies to reports made after this call; earlier ones have already been sent with the old
     * value.
     */
    @Override
    public void setPuid(String puid) {
        this.puid = puid;
    }
}
