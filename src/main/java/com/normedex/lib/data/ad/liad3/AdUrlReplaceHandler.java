/*
 * Fills macro placeholders in an ad request URL with device, app, network, advertising-ID and
 * content values. Per-content values go in through the setters and stay in instance fields, so
 * they apply to every later getReplaceURL call on the same instance. getReplaceURL resolves an ID
 * and a limit-tracking flag and fills one set of macros with mostly raw values. It then hands the
 * string to replaceVastURL, which strips the PARAMETER_REMOVES entries and fills a second set
 * URI-encoded. Matching is case-sensitive, so [USERAGENT] and [useragent] are separate macros.
 */
package com.normedex.lib.data.ad.liad3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.normedex.lib.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.mac.MacAddressUtils;
import device.info2.AdvertisingIdFetcher;

@Deprecated
public class AdUrlReplaceHandler {

    public static String PARAMETER_LMT = "[LMT]";
    public static String PARAMETER_AID = "[AID]";
    public static String PARAMETER_DEVICEID = "[DEVICEID]";

    private final static String TAG = "AdReplace";

    public static final String PARAMETER_CACHEBUSTING = "[CACHEBUSTING]";
    public static final String PARAMETER_timestamp = "[timestamp]";
    public static final String PARAMETER_ipaddress = "[ipaddress]";
    public static final String PARAMETER_cellcarrier = "[cellcarrier]";
    public static final String PARAMETER_osversion = "[osversion]";
    public static final String PARAMETER_sdkversion = "[sdk_version_string]";
    public static final String PARAMETER_useragent = "[useragent]";

    public static final String PARAMETER_USERAGENT_UPCASE = "[USERAGENT]";

    public static final String PARAMETER_networkconnectiontype = "[networkconnectiontype]";

    public static final String PARAMETER_appurl = "[appurl]";
    public static final String PARAMETER_IPADDRESS = "[IPADDRESS]";

    public static final String PARAMETER_APPNAME = "[APPNAME]";
    public static final String PARAMETER_APPSTORE_URL = "[APP_STOREURL]";

    public static final String PARAMETER_DN_LOWER_CASE = "[dn]";
    public static final String PARAMETER_DN_UPPER_CASE = "[DN]";

    public static final String PARAMETER_googleadid = "[unhashedGoogleAdID]";
    public static final String PARAMETER_dnt = "[do_not_track_flag]";
    public static final String PARAMETER_appbundle = "[appbundle]";

    /**
     * Matched in percent-encoded form, where %5B and %5D encode [ and ], so a literal [genres] in
     * a template is not changed by these.
     */
    public static final String PARAMETER_ENCODED_GENRES = "%5Bgenres%5D";
    public static final String PARAMETER_ENCODED_COUNTRIES = "%5Bcountries%5D";
    public static final String PARAMETER_ENCODED_AGE = "%5Bage%5D";
    public static final String PARAMETER_ENCODED_GENDER = "%5Bgender%5D";

    /**
     * Filled with a raw millisecond count in getReplaceURL, unlike [CACHEBUSTING], which
     * replaceVastURL fills encoded.
     */
    public static String PARAMETER_CACHE_BREAKER = "[CACHE_BREAKER]";

    private static final String PARAMETER_CONTENT_ID = "[CONTENT_ID]";
    private static final String PARAMETER_ASSET_ID = "[ASSET_ID]";
    private static final String PARAMETER_CDN_CODE = "[CDN_CODE]";


    /**
     * Removed verbatim at the start of replaceVastURL, in both positions so the joining & goes
     * too: a?x=1&br_ip=[ipaddress] and a?br_ip=[ipaddress]&x=1 both become a?x=1. A lone
     * a?br_ip=[ipaddress] matches neither entry.
     */
    public static final String[] PARAMETER_REMOVES = new String[] {
            "&br_ip=" + PARAMETER_ipaddress,
            "br_ip=" + PARAMETER_ipaddress + "&"
    };

    /**
     * Joined with the package name to build the store link for [APP_STOREURL] and [appurl].
     */
    private final String googlePlayPrefix = "market://details?id=";

    /**
     * Returns cvast with its macros filled, or null when cvast is null. uuid stands in for the
     * advertising ID when none can be used, and appCtx supplies the package name and system
     * services. ip and userAgent fill their macros only when non-null.
     */
    public String getReplaceURL(String uuid, Context appCtx, String cvast, String ip,
                                AdvertisingIdFetcher.AdvertisingIdInfo advertisingIdInfo, String userAgent) {

        if (cvast == null) {
            return null;
        }


        // limitTracking also drives [do_not_track_flag] later, so it keeps its value after aid is
        // dropped. Examples: tracking limited gives aid null and lmt "1"; no info gives aid null
        // and lmt "0".
        boolean limitTracking = false;
        String lmt = "0";
        String aid;

        if(advertisingIdInfo != null) {
            limitTracking = advertisingIdInfo.isAdTrackingLimited();
            if(limitTracking) {
                aid = null;
                lmt = "1";
            } else {
                aid = advertisingIdInfo.getId();
            }

        } else {
            aid = null;
        }

        // An empty or missing ID falls back to uuid. If uuid is also null or empty, [AID],
        // [unhashedGoogleAdID] and [do_not_track_flag] stay in the URL.
        if(aid == null || aid.equals("")) {
            aid = uuid;
        }

        // The current millisecond count goes in as plain digits, and every occurrence gets the
        // same value because String.replace replaces all matches.
        if(cvast.contains(PARAMETER_CACHE_BREAKER)) {
            long cacheBreak = System.currentTimeMillis();
            cvast = cvast.replace(PARAMETER_CACHE_BREAKER, "" + cacheBreak);
            Log.e(TAG, "AdReplace replace ( " + PARAMETER_CACHE_BREAKER + " ) to ( " + cacheBreak + " )" );
        }


        // The ID goes in unencoded here, whereas [unhashedGoogleAdID] later gets the same value
        // URI-encoded.
        if(cvast.contains(PARAMETER_AID) && (aid != null && !aid.equalsIgnoreCase(""))) {
            cvast = cvast.replace(PARAMETER_AID, aid);
            Log.e(TAG, "AdReplace replace ( " + PARAMETER_AID + " ) to ( " + aid + " )" );
        }


        // Uses the value from MacAddressUtils' default instance; when that value is null or empty,
        // the macro stays and a failure is logged.
        if (cvast.contains(PARAMETER_DEVICEID)) {
            String macAddress = MacAddressUtils.getDefaultInstance().getMacValue();
            if(macAddress != null && !macAddress.equalsIgnoreCase("")) {
                Log.e(TAG, "AdReplace replace ( " + PARAMETER_DEVICEID + " ) to ( " + macAddress + " )" );
                cvast = cvast.replace(PARAMETER_DEVICEID, macAddress);
            } else {
                Log.c(TAG, "AdReplace replace ( " + PARAMETER_DEVICEID + " ) fail, macAddress not found : " + macAddress);
            }
        }


        // Always replaced, with "1" only when tracking is limited and "0" otherwise, including
        // when no advertising info was given.
        if(cvast.contains(PARAMETER_LMT)) {
            cvast = cvast.replace(PARAMETER_LMT, lmt);
            Log.e(TAG, "AdReplace replace ( " + PARAMETER_LMT + " ) to ( " + lmt + " )" );
        }

        // Inserted raw; an empty userAgent still replaces the macro, while null leaves it.
        if (cvast.contains(PARAMETER_USERAGENT_UPCASE) && userAgent != null) {
            cvast = cvast.replace(PARAMETER_USERAGENT_UPCASE, userAgent);
            Log.e(TAG, "AdReplace replace ( " + PARAMETER_USERAGENT_UPCASE + " ) to ( " + userAgent + " )" );
        }

        if (cvast.contains(PARAMETER_APPSTORE_URL) && appCtx != null) {
            String appStoreURL = googlePlayPrefix + appCtx.getPackageName();
            cvast = cvast.replace(PARAMETER_APPSTORE_URL, appStoreURL);
            Log.e(TAG, "AdReplace replace ( " + PARAMETER_APPSTORE_URL  + " ) to ( " + appStoreURL + " )" );
        }

        if (cvast.contains(PARAMETER_APPNAME) && appCtx != null) {
            String packageName = appCtx.getPackageName();
            cvast = cvast.replace(PARAMETER_APPNAME, packageName);
            Log.e(TAG, "AdReplace replace ( " + PARAMETER_APPNAME  + " ) to ( " + packageName + " )" );
        }

        // Inserted raw; null leaves the macro, while an empty ip removes it.
        if (cvast.contains(PARAMETER_IPADDRESS) && ip != null) {
            String ipaddressNew = ip;
            cvast = cvast.replace(PARAMETER_IPADDRESS, ipaddressNew);
            Log.e(TAG, "AdReplace replace ( " + PARAMETER_IPADDRESS + " ) to ( " + ipaddressNew + " )" );
        }

        // Example: an empty MANUFACTURER with BRAND b and MODEL m yields dn = examplevendor,b,m.
        // dn is never null and goes in raw, commas included.
        String mf = Build.MANUFACTURER;
        if(mf == null || mf.equals("")) {
            mf = "examplevendor";
        }

        String dn = mf + "," + Build.BRAND + "," + Build.MODEL;
        if(cvast.contains(PARAMETER_DN_LOWER_CASE) && dn != null) {
            cvast = cvast.replace(PARAMETER_DN_LOWER_CASE, dn);
        }

        if(cvast.contains(PARAMETER_DN_UPPER_CASE) && dn != null) {
            cvast = cvast.replace(PARAMETER_DN_UPPER_CASE, dn);
        }

        // These four blocks encode with URLEncoder, which writes a space as +, so Drama Comedy
        // becomes Drama+Comedy where Uri.encode would give Drama%20Comedy. A null or empty value
        // leaves the macro. Java platforms must support UTF-8, so the catch is not reached in
        // practice.
        if(cvast.contains(PARAMETER_ENCODED_GENRES)) {
            if (genre != null && !genre.equals("")) {
                try {
                    String encodedGenre = URLEncoder.encode(genre, "UTF-8");
                    cvast = cvast.replace(PARAMETER_ENCODED_GENRES, encodedGenre);
                    Log.e(TAG, "AdReplace replace ( " + PARAMETER_ENCODED_GENRES + " ) to encoded ( " + encodedGenre + " ), original genre = " + genre);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        if(cvast.contains(PARAMETER_ENCODED_COUNTRIES)) {
            if (countriesGroup != null && !countriesGroup.equals("")) {
                try {
                    String encodedGroup = URLEncoder.encode(countriesGroup, "UTF-8");
                    cvast = cvast.replace(PARAMETER_ENCODED_COUNTRIES, encodedGroup);
                    Log.e(TAG, "AdReplace replace ( " + PARAMETER_ENCODED_COUNTRIES + " ) to encoded ( " + encodedGroup + " ), original countriesGroup = " + countriesGroup);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        if(cvast.contains(PARAMETER_ENCODED_AGE)) {
            if (age != null && !age.equals("")) {
                try {
                    String encodedAge = URLEncoder.encode(age, "UTF-8");
                    cvast = cvast.replace(PARAMETER_ENCODED_AGE, encodedAge);
                    Log.e(TAG, "AdReplace replace ( " + PARAMETER_ENCODED_AGE + " ) to encoded ( " + encodedAge + " ), original age = " + age);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        if(cvast.contains(PARAMETER_ENCODED_GENDER)) {
            if (gender != null && !gender.equals("")) {
                try {
                    String encodedGender = URLEncoder.encode(gender, "UTF-8");
                    cvast = cvast.replace(PARAMETER_ENCODED_GENDER, encodedGender);
                    Log.e(TAG, "AdReplace replace ( " + PARAMETER_ENCODED_GENDER + " ) to encoded ( " + encodedGender + " ), original gender = " + gender);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }


        // These three insert setter values raw and skip null or empty ones, leaving the macro in
        // place; setAssetId turns null into empty, which lands in the same skip.
        if(cvast.contains(PARAMETER_CONTENT_ID) && (contentId != null && !contentId.equals(""))) {
            cvast = cvast.replace(PARAMETER_CONTENT_ID, contentId);
            Log.e(TAG, " replace ( " + PARAMETER_CONTENT_ID + " ) to  ( " + contentId + " )" );
        }

        if(cvast.contains(PARAMETER_CDN_CODE) && (cdnCode != null && !cdnCode.equals(""))) {
            cvast = cvast.replace(PARAMETER_CDN_CODE, cdnCode);
            Log.e(TAG, " replace ( " + PARAMETER_CDN_CODE + " ) to  ( " + cdnCode + " )" );
        }

        if (cvast.contains(PARAMETER_ASSET_ID) && (assetId != null && !assetId.equals(""))) {
            cvast = cvast.replace(PARAMETER_ASSET_ID, assetId);
            Log.e(TAG, " replace ( " + PARAMETER_ASSET_ID + " ) to  ( " + assetId + " )" );
        }

        Log.e(TAG, " \n");


        // Runs last, with the resolved aid (possibly the uuid fallback) and the original
        // limitTracking flag.
        cvast = replaceVastURL(appCtx, aid, limitTracking, cvast, userAgent);

        Log.e(TAG, "AdReplace replace url result \n " + cvast + "\n");
        return cvast;
    }


    /**
     * Kept until changed and used by every later getReplaceURL on this instance; a null value
     * leaves [CONTENT_ID] in place.
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
        Log.b(TAG, " setContentId ( " + contentId + " )" );
    }

    public void setCdnCode(String cdnCode) {
        this.cdnCode = cdnCode;
        Log.b(TAG, " setCdnCode ( " + this.cdnCode + " )  " );
    }

    public void setAssetId(String assetId) {
        this.assetId = (assetId != null ? assetId : "");
        Log.b(TAG, " setAssetId ( " + this.assetId + " )" );
    }


    /**
     * Strips the parameters listed in PARAMETER_REMOVES and fills in the
     * remaining VAST macros with URI-encoded values.
     */
    private String replaceVastURL(Context appCtx, String aid, boolean limitTracking,
                                  String vastURL, String userAgent) {
        // Must run before [ipaddress] is replaced below, because these entries only match while
        // that macro is still literal; getReplaceURL never replaces it, since [IPADDRESS] differs
        // in case.
        for(String remove : PARAMETER_REMOVES) {
            vastURL = vastURL.replace(remove, "");
        }

        // [CACHEBUSTING]
        if(vastURL.contains(PARAMETER_CACHEBUSTING)) {
            Log.e(TAG, "AdReplace replace ( " + PARAMETER_CACHEBUSTING + " ) to ( " + System.currentTimeMillis() + " )" );
            vastURL = replaceUrl(vastURL, PARAMETER_CACHEBUSTING,System.currentTimeMillis()+"");
        }

        if(vastURL.contains(PARAMETER_timestamp)) {
            Log.e(TAG, "AdReplace replace ( " + PARAMETER_timestamp + " ) to ( " + System.currentTimeMillis() + " )" );
            vastURL = replaceUrl(vastURL, PARAMETER_timestamp,System.currentTimeMillis()+"");
        }

        if(vastURL.contains(PARAMETER_ipaddress)) {
            try {
                ConnectivityManager connectivityManager
                        = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                String networkTypeName = activeNetworkInfo.getTypeName();
                vastURL = replaceUrl(vastURL, PARAMETER_ipaddress, networkTypeName);
                Log.e(TAG, "AdReplace replace ( " + PARAMETER_ipaddress + " ) to ( " + networkTypeName + " )" );
            }catch (Exception e) {
                android.util.Log.w(TAG, e);
                Log.c(TAG, "AdReplace xxxxxx replace ( " + PARAMETER_ipaddress + " ) fail , exception : " + e.getMessage());
            }
        }
        // An empty operator name replaces the macro with nothing; any exception, for example from
        // a null TelephonyManager, is caught and leaves the macro.
        if(vastURL.contains(PARAMETER_cellcarrier)) {
            try {
                TelephonyManager telephonyManager
                        = (TelephonyManager) appCtx.getSystemService(Context.TELEPHONY_SERVICE);
                String networkOperatorName = telephonyManager.getNetworkOperatorName();
                vastURL = replaceUrl(vastURL, PARAMETER_cellcarrier, networkOperatorName);
                Log.e(TAG, "AdReplace replace ( " + PARAMETER_cellcarrier + " ) to ( " + networkOperatorName + " )" );
            }catch (Exception e) {
                android.util.Log.w(TAG, e);
                Log.c(TAG, "AdReplace xxxxxx replace ( " + PARAMETER_cellcarrier + " ) fail , exception : " + e.getMessage());
            }

        }
        if(vastURL.contains(PARAMETER_osversion)) {
            String osVersion = android.os.Build.VERSION.RELEASE;
            vastURL = replaceUrl(vastURL, PARAMETER_osversion, osVersion);
            Log.e(TAG, "AdReplace replace ( " + PARAMETER_osversion + " ) to ( " + osVersion + " )" );
        }
        if(vastURL.contains(PARAMETER_sdkversion)) {
            String sdkVersion = android.os.Build.VERSION.RELEASE;
            vastURL = replaceUrl(vastURL, PARAMETER_sdkversion, sdkVersion);
            Log.e(TAG, "AdReplace replace ( " + PARAMETER_sdkversion + " ) to ( " + sdkVersion + " )" );
        }
        // Unlike [USERAGENT], a null userAgent still removes this macro, since replaceUrl turns
        // null into an empty string.
        if(vastURL.contains(PARAMETER_useragent)) {
            vastURL = replaceUrl(vastURL, PARAMETER_useragent,userAgent);
            Log.e(TAG, "AdReplace replace ( " + PARAMETER_useragent + " ) to ( " + userAgent + " )" );
        }
        // getActiveNetworkInfo returns null when no network is active; the resulting
        // NullPointerException is caught and logged, and the macro stays in place.
        if(vastURL.contains(PARAMETER_networkconnectiontype)) {
            try {
                ConnectivityManager connectivityManager
                        = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
                String networkTypeName = connectivityManager.getActiveNetworkInfo().getTypeName();
                vastURL = replaceUrl(vastURL, PARAMETER_networkconnectiontype, networkTypeName);
                Log.e(TAG, "AdReplace replace ( " + PARAMETER_networkconnectiontype + " ) to ( " + networkTypeName + " )" );
            }catch (Exception e) {
                android.util.Log.w(TAG, e);
                Log.c(TAG, "AdReplace xxxxxx replace ( " + PARAMETER_networkconnectiontype + " ) fail , exception : " + e.getMessage());
            }
        }
        if(vastURL.contains(PARAMETER_appurl)) {
            String appStoreURL = googlePlayPrefix + appCtx.getPackageName();
            vastURL = replaceUrl(vastURL, PARAMETER_appurl, appStoreURL);
        }

        // Both macros wait for a non-empty aid. dnt gets true or false from limitTracking, so with
        // tracking limited and a uuid fallback, the uuid goes in as the ID and dnt becomes true.
        boolean hasAid = aid != null && !aid.equals("");
        if(hasAid && vastURL.contains(PARAMETER_googleadid)) {
            vastURL = replaceUrl(vastURL, PARAMETER_googleadid, aid);
        }
        if(hasAid && vastURL.contains(PARAMETER_dnt)) {
            vastURL = replaceUrl(vastURL, PARAMETER_dnt, limitTracking + "");
        }

        // Package names hold only letters, digits, dots and underscores, which Uri.encode leaves
        // unchanged.
        if(vastURL.contains(PARAMETER_appbundle)) {
            vastURL = replaceUrl(vastURL, PARAMETER_appbundle, appCtx.getPackageName());
        }


        return vastURL;
    }
    /**
     * Replaces every occurrence of pattern with the URI-encoded value, turning null into empty
     * first. Example: value a b/c is inserted as a%20b%2Fc.
     */
    private String replaceUrl(String url, String pattern, String value) {
        value = value == null? "": value;
        return url.replace(pattern, Uri.encode(value));
    }


    /**
     * The four targeting fields default to empty, so their macros stay until a setter gives a
     * non-empty value; setters accept null, which getReplaceURL treats like empty.
     */
    private String countriesGroup = "";
    public void setCountriesGroup(String countriesGroup) {
        this.countriesGroup = countriesGroup;
        Log.b(TAG, " setCountriesGroup ( " + this.countriesGroup + " ), for contentBuy"  );
    }

    private String genre = "";
    public void setGenre(String genre) {
        this.genre = genre;
        Log.b(TAG, " setGenre ( " + this.genre + " ), for contentBuy"  );
    }

    private String age = "";
    public void setAge(String age) {
        this.age = age;
    }
    private String gender = "";
    public void setGender(String gender) {
        this.gender = gender;
    }



    private String contentId = "";
    private String cdnCode = "";
    private String assetId = "";

}
