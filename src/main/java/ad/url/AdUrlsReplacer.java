package ad.url;

/**
 * The setters supply values, and replaceMacros returns the given URL with macros filled from those
 * values.
 */
public interface AdUrlsReplacer {

    void setAaid(String aaid, boolean isLimitAdTrack);

    void setGenre(String genre);

    void setPuid(String puid);

    void setCdnCode(String cdnCode);

    void setDirectors(String directors);

    void setActors(String actors);

    void setAssetId(String assetid);

    void setAppPackageName(String appPackageName);

    void setDn(String dn);

    void setCountriesGroup(String countriesGroup);

    void setNetworkConnectTypeName(String networkConnectTypeName);

    void setUserAgent(String userAgent);

    /**
     * Takes the URL template and returns the filled URL.
     */
    String replaceMacros(String origParamUrl);

    void setNetworkOperatorName(String networkOperatorName);

    void setBreakPosition(String breakPosition);

    void setContentId(String content_id);

    void setDeviceId(String deviceId);

}
