package app.adreport;

import com.normedex.lib.data.callback.DataCallback;

/**
 * Sends one ad event. In YahooAdReporter, reports are dropped while no URLs are set.
 */
public interface AdReportService {

    void setUrls(String[] urlList);


    /*

       post
            cdata      : 回報Adapi cdata
            platform   : 裝置資訊
            ad_id      : 廣告ID
            ad_clip    : 無廣告時，廣告空間ID，有廣告時，廣告YahooAssetID
            asset_id   : 回報Adapi的asset id
            puid       : Puid
    */
    void reportAd(String cdata, String platform, String ad_id, String assetId, String ad_clip, String channel_name, String puid, DataCallback dataCallback);
}
