/*
 * Holds one ad entry that can be read by either Jackson or Gson from snake_case keys, with
 * camelCase alternates accepted for several fields, and that is also Java-serializable. Its
 * predicates classify the ad by comparing the schema and media-type strings with the constants
 * declared here, mostly case-insensitively; the pause banner handler uses isGAMBanner to choose an
 * Ad Manager view over an image. Fields without a JSON annotation, and the public adLoadingType
 * code, are filled through setters or direct assignment rather than by explicit JSON names.
 */
package com.normedex.lib.data.ad.liad3.obj;

import android.os.Build;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.normedex.lib.utils.Log;

import java.io.Serializable;

public class AdObjectDTO implements Serializable {

    public static final String USERS_CASE_All  = "All";
    public static final String USERS_CASE_FREE = "Free";
    public static final String USERS_CASE_PAY = "Pay";
    /**
     * These schema and media-type constants are not final, so reassigning one changes how every
     * predicate below classifies.
     */
    public static String SCHEMA_IMA = "ima";
    public static String SCHEMA_GAM = "gam";
    public static String SCHEMA_EMPTY = "empty";
    public static String SCHEMA_LITV = "litv";
    public static String SCHEMA_ADSENSE = "adsense";
    public static String SCHEMA_YAHOO = "yahoo";
    public static String MEDIA_TYPE_IMAGE = "image";
    public static String MEDIA_TYPE_IMAGE_APNG = "image_apng";
    public static String MEDIA_TYPE_VIDEO = "video";
    public static String MEDIA_TYPE_IMA_VIDEO = "ima_video";

    /**
     * Compared only by isLiTVInteractive, which is in turn one of the conditions of isIMA.
     */
    private static final String SCHEMA_interactive = "interactive";

    @JsonProperty("id")
    @SerializedName("id")
    private String                 id                         = null;

    @JsonProperty("schema")
    @SerializedName("schema")
    private String                 schema                     = null;

    @JsonProperty("position")
    @SerializedName("position")
    private String                 position                   = null;

    /**
     * For a schema of "gam" this holds the ad unit id; for an image banner it holds an absolute
     * URL or a path relative to a pictures domain.
     */
    @JsonProperty("data")
    @SerializedName("data")
    private String                 data                       = null;

    /**
     * Stays 0 when the key is absent.
     */
    @JsonProperty("duration")
    @SerializedName("duration")
    private int                    duration                   = 0;

    @JsonProperty("users")
    @SerializedName("users")
    private String                 users                      = null;

    @JsonProperty("force_play_ad")
    @SerializedName("force_play_ad")
    @Deprecated
    private boolean                forcePlayAdFromLiAds2      = false;

    @JsonProperty("skipable")
    @SerializedName("skipable")
    @Deprecated
    private boolean                skipableFromLiAds2         = false;

    /**
     * Boxed so that a missing key stays null instead of reading as zero.
     */
    @JsonProperty("skip_count")
    @SerializedName("skip_count")
    @Deprecated
    private Integer                skipCountFromLiAds2        = null;

    /**
     * Defaults to an empty string, not null, as do adIdForDetectDuplicateAd, imaReplacedURL,
     * direct_uri and direct_hint.
     */
    private String                 partObjType                = "";

    private String                 adIdForDetectDuplicateAd   = "";

    /**
     * On input, Jackson accepts "unitId" through JsonAlias and Gson through alternate; on output
     * both write "unit_id". The fields below follow the same pattern.
     */
    @JsonAlias("unitId")
    @JsonProperty("unit_id")
    @SerializedName(value = "unit_id", alternate = "unitId")
    private String                 unitId                     = null;

    @JsonAlias("spaceId")
    @JsonProperty("space_id")
    @SerializedName(value = "space_id", alternate = "spaceId")
    private String                 spaceId                    = null;

    @JsonProperty("title")
    @SerializedName("title")
    private String                 title                      = null;

    @JsonAlias("mediaType")
    @JsonProperty("media_type")
    @SerializedName(value = "media_type", alternate = "mediaType")
    private String                 mediaType                  = null;

    @JsonAlias("clickThrough")
    @JsonProperty("click_through")
    @SerializedName(value = "click_through", alternate = "clickThrough")
    private String                 clickThrough               = null;

    @JsonAlias("directUri")
    @JsonProperty("direct_uri")
    @SerializedName(value = "direct_uri", alternate = "directUri")
    private String                 direct_uri                 = "";

    @JsonAlias("directHint")
    @JsonProperty("direct_hint")
    @SerializedName(value = "direct_hint", alternate = "directHint")
    private String                 direct_hint                = "";

    @JsonAlias("purchaseUrl")
    @JsonProperty("purchase_url")
    @SerializedName(value = "purchase_url", alternate = "purchaseUrl")
    private String                 purchaseUrl                = null;

    private String                 imaReplacedURL             = "";

    public static final int AD_LOADING_TYPE_UNKNOWN       = -1;
    public static final int AD_LOADING_TYPE_JINGLE        = 0;
    public static final int AD_LOADING_TYPE_PREROLL       = 1;
    public static final int AD_LOADING_TYPE_MIDROLL       = 2;
    public static final int AD_LOADING_TYPE_POSTROLL      = 3;
    public static final int AD_LOADING_TYPE_CONTENT_POOL  = 4;

    /**
     * Takes one of the AD_LOADING_TYPE codes, from -1 for unknown through 4 for content pool.
     */
    public int adLoadingType = AD_LOADING_TYPE_UNKNOWN;


    public AdObjectDTO() {

    }

    public String getAdIdForDetectDuplicateAd() {
        return this.adIdForDetectDuplicateAd;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public String getData() {
        return data;
    }

    public String getDirectHint() {
        return direct_hint;
    }

    public String getDirectUri() {
        return direct_uri;
    }

    public int getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getImaReplacedURL() {
        return imaReplacedURL;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getPartObjType() {
        return partObjType;
    }

    public String getPosition() {
        return position;
    }

    public String getPurchaseUrl() {
        return purchaseUrl;
    }

    public String getSchema() {
        return schema;
    }

    @Deprecated
    public Integer getSkipCountFromLiAds2() {
        return skipCountFromLiAds2;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getTitle() {
        return title;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUsers() {
        return users;
    }

    public boolean isFb() {
        return false;
    }

    /**
     * Case-insensitive, so "GAM" also matches; a null schema gives false.
     */
    public boolean isGAMBanner() {
        return (schema != null && schema.equalsIgnoreCase(SCHEMA_GAM));
    }

    /**
     * "yahoo" and "adsense" match in any case, but the "ima" test uses contains, which is
     * case-sensitive: "ima_vast" or even "animation" counts, while "IMA" does not. The startsWith
     * test is already covered by contains.
     */
    public boolean isIMA() {
        return (schema != null && (schema.equalsIgnoreCase(SCHEMA_YAHOO) || schema.contains(SCHEMA_IMA) || schema.startsWith(SCHEMA_IMA) || schema.equalsIgnoreCase(SCHEMA_ADSENSE) || isLiTVInteractive()));
    }

    public boolean isLiTVHouseAd() {
        return (schema != null && schema.equalsIgnoreCase(SCHEMA_LITV));
    }

    /**
     * Below API level 24 this is always false, so on those devices an "interactive" schema is not
     * treated as IMA either.
     */
    public boolean isLiTVInteractive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return schema != null && schema.equalsIgnoreCase(SCHEMA_interactive);
        }
        return false;
    }

    /**
     * Both "image" and "image_apng" count as images.
     */
    public boolean isMediaTypeImage() {
        return (mediaType != null && (mediaType.equalsIgnoreCase(MEDIA_TYPE_IMAGE) || mediaType.equalsIgnoreCase(MEDIA_TYPE_IMAGE_APNG)));
    }

    /**
     * Only "video" matches; "ima_video" is not treated as a video here.
     */
    public boolean isMediaTypeVideo() {
        return (mediaType != null && mediaType.equalsIgnoreCase(MEDIA_TYPE_VIDEO));
    }

    /**
     * A null schema counts as empty, just like the literal "empty".
     */
    public boolean isSchemaEmpty() {
        return (schema == null || schema.equalsIgnoreCase(SCHEMA_EMPTY));
    }

    @Deprecated
    public boolean isSkipableFromLiAds2() {
        return skipableFromLiAds2;
    }

    /**
     * Since isFb always returns false, the result depends only on the media type; every call also
     * writes a log line.
     */
    public boolean isViewBaseAd() {
        boolean isViewBase = isFb() || isMediaTypeImage();
        Log.c("PlayerActivity", " isViewBaseAd " + isViewBase);
        return isViewBase;
    }

    public void setAdIdForDetectDuplicateAd(String adIdForDetectDuplicateAd) {
        this.adIdForDetectDuplicateAd = adIdForDetectDuplicateAd;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDirectHint(String directHint) {
        this.direct_hint = directHint;
    }

    public void setDirectUri(String directUri) {
        this.direct_uri = directUri;
    }

    public void setDuration(int _duration) {
        this.duration = _duration;
    }

    @Deprecated
    public void setForcePlayAdFromLiAds2(boolean forcePlayAdFromLiAds2) {
        this.forcePlayAdFromLiAds2 = forcePlayAdFromLiAds2;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImaReplacedURL(String imaReplacedURL) {
        this.imaReplacedURL = imaReplacedURL;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setPartObjType(String partObjType) {
        this.partObjType = partObjType;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPurchaseUrl(String purchaseUrl) {
        this.purchaseUrl = purchaseUrl;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    @Deprecated
    public void setSkipCountFromLiAds2(Integer _skipCountFromLiAds2) {
        this.skipCountFromLiAds2 = _skipCountFromLiAds2;
    }

    @Deprecated
    public void setSkipableFromLiAds2(boolean _skipableFromLiAds2) {
        this.skipableFromLiAds2 = _skipableFromLiAds2;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    /**
     * Produces a multi-line block meant for logs, with the title wrapped in brackets; null fields
     * print as "null".
     */
    @Override
    public String toString() {
        return "\n============= AdObjectDTO ============="
                + " \n\u3010 "
                + this.title
                + " \u3011, "
                + this.schema
                + "-"
                + this.mediaType
                + ", "
                + "\nunitId = "
                + this.unitId
                + ", "
                + "\nid = "
                + this.id
                + ", "
                + "\nspaceId = "
                + this.spaceId
                + "\nuser = "
                + this.users
                + "\nposition = "
                + this.position
                + ", \nduration = "
                + this.duration
                + ", \ndata = "
                + this.data
                + ", \nclickThrough = "
                + this.clickThrough
                + ", \npurchaseUrl = "
                + this.purchaseUrl
                + ", \ndirect_uri = "
                + this.direct_uri
                + ", \ndirect_hint = "
                + this.direct_hint
                + "\n=======================================\n";
    }
}
