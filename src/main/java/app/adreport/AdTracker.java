/*
 * Declares the ad-event reporting contract that AdTrackerImpl fulfils. Each report method names
 * one event kind and takes a program title, ad ID and ad clip, and the error variants add a
 * message. The setters for asset ID, device type and PUID store context that later reports carry.
 * A TrackerListener receives a text line for each report and for each postMessage call.
 */
package app.adreport;

public interface AdTracker {
    void reportImpression(String programTitle, String adId, String adClip);
    void reportVipSkip(String programTitle, String adId, String adClip);
    void reportVideoImpression(String programTitle, String adId, String adClip);
    void setListener(TrackerListener listener);
    void reportVideoClick(String programTitle, String adId, String adClip);
    void postMessage(String messageText);
    void reportServe(String programTitle, String adId, String adClip);
    void setDebugMode(boolean flag);
    void reportNoAd(String programTitle, String adId, String adClip);
    void reportRequest(String programTitle, String adId, String adClip);
    /**
     * The extra message is not sent as its own field: AdTrackerImpl appends it to the ad clip
     * after a "|".
     */
    void reportError(String programTitle, String adId, String adClip, String message);
    void reportComplete(String programTitle, String adId, String adClip);
    void reportDuplicateAd(String programTitle, String adId, String adClip);
    void setAssetId(String assetId);
    void reportClick(String programTitle, String adId, String adClip);
    void setDeviceType(String type);
    void reportImageImpression(String programTitle, String adId, String adClip);
    void reportImageClick(String programTitle, String adId, String adClip);
    void reportSchemaError(String programTitle, String adId, String adClip, String message);
    void setPuid(String puid);
    void reportHouseAdImageClick(String programTitle, String adId, String adClip);
    void reportHouseAdImageImpression(String programTitle, String adId, String adClip);
    void reportHouseAdVideoClick(String programTitle, String adId, String adClip);
    void reportHouseAdVideoImpression(String programTitle, String adId, String adClip);
    void reportThirdPartyAdClick(String programTitle, String adId, String adClip);
    void reportThirdPartyAdCompleted(String programTitle, String adId, String adClip);
    void reportThirdPartyAdImpression(String programTitle, String adId, String adClip);
    void reportThirdPartyAdNoAd(String programTitle, String adId, String adClip);
    void reportThirdPartyAdRequest(String programTitle, String adId, String adClip);
    void reportThirdPartyAdServe(String programTitle, String adId, String adClip);

    /**
     * AdTrackerImpl calls onMessage synchronously, from whichever thread made the report or
     * postMessage call.
     */
    public interface TrackerListener {
        void onMessage(String messageText);
    }
}
