package ad.url;

import android.os.Build;

import com.normedex.lib.utils.Log;

import kotlin.collections.CollectionsKt;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/**
 * Stores values from the setters and fills the known macros in replaceMacros. Macros whose value
 * is empty are left in the URL and logged.
 */
public final class AdUrlsReplaceSubject implements AdUrlsReplacer {
    public static final Companion Companion = new Companion(null);
    private static final ArrayList<String> puidMacros = CollectionsKt.arrayListOf("[puid]");
    private static final ArrayList<String> timestampMacros = CollectionsKt.arrayListOf("[timestamp]", "[CACHE_BREAKER]", "[CACHEBUSTING]");
    private static final ArrayList<String> osVersionMacros = CollectionsKt.arrayListOf("[osversion]");
    private static final ArrayList<String> userAgentMacros = CollectionsKt.arrayListOf("[useragent]", "[ua]", "[useragent]", "[USERAGENT]");
    private String appPackageName = "";
    private int clickType;
    private String aaid = "";
    private String placeholder = "";
    private String networkOperatorName = "";
    private String networkConnectTypeName = "";
    private String countries = "";
    private String genres = "";
    private String puid = "";
    private String cdnCode = "";
    private String directors = "";
    private String actors = "";
    private String assetId = "";
    private String contentId = "";
    private String dn = "";
    private String deviceId = "";
    private String userAgent = "";
    private boolean doNotTrack;
    /**
     * The default equals the macro itself, so replacement leaves [BREAKPOSITION] in place until a
     * valid position is set.
     */
    private String breakPosition = "[BREAKPOSITION]";

    /**
     * Replacement and the log happen only when the check on the URL passes. Otherwise the URL is
     * returned as given.
     */
    private final String replaceMacro(String replacedUrl, String macro, String type, String value, boolean ignoreCase) {
        if (StringsKt.contains(replacedUrl, macro, ignoreCase)) {
            replacedUrl = StringsKt.replace(replacedUrl, macro, value, ignoreCase);
            Log.b("AdUrlsReplaceSubject", "replace macro : " + macro + " to " + type + " = [" + value + "]\nreplaced url = " + replacedUrl);
        }
        return replacedUrl;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setAaid(String aaid, boolean isLimitAdTrack) {
        Intrinsics.checkNotNullParameter(aaid, "aaid");
        doNotTrack = isLimitAdTrack;
        this.aaid = aaid;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setGenre(String genre) {
        Intrinsics.checkNotNullParameter(genre, "genre");
        genres = genre;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setPuid(String puid) {
        Intrinsics.checkNotNullParameter(puid, "puid");
        this.puid = puid;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setCdnCode(String cdnCode) {
        Intrinsics.checkNotNullParameter(cdnCode, "cdnCode");
        this.cdnCode = cdnCode;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setDirectors(String directors) {
        Intrinsics.checkNotNullParameter(directors, "directors");
        this.directors = directors;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setActors(String actors) {
        Intrinsics.checkNotNullParameter(actors, "actors");
        this.actors = actors;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setAssetId(String assetId) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        this.assetId = assetId;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setAppPackageName(String appPackageName) {
        Intrinsics.checkNotNullParameter(appPackageName, "appPackageName");
        this.appPackageName = appPackageName;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setDn(String dn) {
        Intrinsics.checkNotNullParameter(dn, "dn");
        this.dn = dn;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setCountriesGroup(String countriesGroup) {
        Intrinsics.checkNotNullParameter(countriesGroup, "countriesGroup");
        countries = countriesGroup;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setNetworkConnectTypeName(String networkConnectTypeName) {
        Intrinsics.checkNotNullParameter(networkConnectTypeName, "networkConnectTypeName");
        this.networkConnectTypeName = networkConnectTypeName;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setUserAgent(String userAgent) {
        Intrinsics.checkNotNullParameter(userAgent, "userAgent");
        this.userAgent = userAgent;
    }

    /**
     * Steps run in a fixed order, and each one works on the previous step's output.
     */
    @Override // ad.url.AdUrlsReplacer
    public String replaceMacros(String originalURL) {
        Intrinsics.checkNotNullParameter(originalURL, "originalURL");
        String replacedUrl = originalURL;
        Log.j("AdUrlsReplaceSubject", "start replace, \noriginal url = " + replacedUrl);
        // The clock is read once per macro, so several timestamp macros in one URL can differ by a
        // millisecond.
        for (String macro : timestampMacros) {
            replacedUrl = replaceMacro(replacedUrl, macro, "currentTimeMillis", String.valueOf(System.currentTimeMillis()), true);
        }
        for (String osMacro : osVersionMacros) {
            String osVersion = Build.VERSION.RELEASE;
            // A null release string replaces the macro with itself, which leaves the URL
            // unchanged.
            if (osVersion == null) {
                osVersion = osMacro;
            } else {
                Intrinsics.checkNotNullExpressionValue(osVersion, "Build.VERSION.RELEASE?:pattern");
            }
            replacedUrl = replaceMacro(replacedUrl, osMacro, "Build.VERSION.RELEASE", osVersion, true);
        }
        CharSequence userAgentText = userAgent;
        // An empty user agent skips every user agent macro, so they stay in the URL.
        if (userAgentText == null || userAgentText.length() == 0) {
            Log.c("AdUrlsReplaceSubject", "scan USER_AGENT_PATTERNS(" + userAgentMacros + ") pattern fail, userAgent not setting, userAgent = [" + userAgent + ']');
        } else {
            String encodedUserAgent = userAgent;
            try {
                encodedUserAgent = URLEncoder.encode(userAgent, "UTF-8");
            } catch (Exception e) {
            }
            Iterator userAgentIt = userAgentMacros.iterator();
            while (userAgentIt.hasNext()) {
                replacedUrl = replaceMacro(replacedUrl, (String) userAgentIt.next(), "userAgent", encodedUserAgent, true);
            }
        }
        CharSequence appUrlPackageName = appPackageName;
        if (appUrlPackageName == null || appUrlPackageName.length() == 0) {
            Log.c("AdUrlsReplaceSubject", "replace pattern (" + appUrlMacros + ")  fail, appPackageName not set, appPackageName = [" + appPackageName + ']');
        } else {
            String googlePlayURL = googlePlayUrlPrefix + appPackageName;
            Iterator appUrlIt = appUrlMacros.iterator();
            while (appUrlIt.hasNext()) {
                replacedUrl = replaceMacro(replacedUrl, (String) appUrlIt.next(), "googlePlayURL", googlePlayURL, true);
            }
        }
        CharSequence bundlePackageName = appPackageName;
        if (bundlePackageName == null || bundlePackageName.length() == 0) {
            Log.c("AdUrlsReplaceSubject", "replace pattern (" + packageNameMacros + ")  fail, appPackageName not set, appPackageName = [" + appPackageName + ']');
        } else {
            Iterator packageNameIt = packageNameMacros.iterator();
            while (packageNameIt.hasNext()) {
                replacedUrl = replaceMacro(replacedUrl, (String) packageNameIt.next(), "packageName", appPackageName, true);
            }
        }
        // The flag comes from setAaid's isLimitAdTrack and is written as "true"/"false" here and
        // as "1"/"0" for [LMT].
        Iterator doNotTrackIt = doNotTrackMacros.iterator();
        while (doNotTrackIt.hasNext()) {
            replacedUrl = replaceMacro(replacedUrl, (String) doNotTrackIt.next(), "isUserLimitAdTrack to true or false", doNotTrack ? "true" : "false", true);
        }
        Iterator lmtIt = lmtMacros.iterator();
        while (lmtIt.hasNext()) {
            replacedUrl = replaceMacro(replacedUrl, (String) lmtIt.next(), "isUserLimitAdTrack to 0 or 1", doNotTrack ? "1" : "0", true);
        }
        // The AAID is preferred. When it is empty, puid fills the same macros, and when both are
        // empty they stay.
        CharSequence aaidText = aaid;
        if (aaidText == null || aaidText.length() == 0) {
            CharSequence fallbackPuid = puid;
            if (fallbackPuid == null || fallbackPuid.length() == 0) {
                Log.c("AdUrlsReplaceSubject", "replace pattern (" + aaidMacros + ")  fail, puid and googleAAID not set, puid = [" + puid + "], googleAAID = [" + aaid + ']');
            } else {
                Iterator fallbackIt = aaidMacros.iterator();
                while (fallbackIt.hasNext()) {
                    String aaidMacro = (String) fallbackIt.next();
                    replacedUrl = replaceMacro(replacedUrl, aaidMacro, "googleAAID not found use puid", puid, true);
                }
            }
        } else {
            Iterator aaidIt = aaidMacros.iterator();
            while (aaidIt.hasNext()) {
                replacedUrl = replaceMacro(replacedUrl, (String) aaidIt.next(), "googleAAID", aaid, true);
            }
        }
        // puid fills its own macro whether or not it was already used as the AAID fallback.
        CharSequence puidText = puid;
        if (puidText == null || puidText.length() == 0) {
            Log.c("AdUrlsReplaceSubject", "replace pattern (" + puidMacros + ")  fail, puid not set, puid = [" + puid + ']');
        } else {
            Iterator puidIt = puidMacros.iterator();
            while (puidIt.hasNext()) {
                replacedUrl = replaceMacro(replacedUrl, (String) puidIt.next(), "puid", puid, true);
            }
        }
        // [DOMAIN] is always replaced with an empty string.
        Iterator domainIt = domainMacros.iterator();
        while (domainIt.hasNext()) {
            replacedUrl = replaceMacro(replacedUrl, (String) domainIt.next(), "empty string", "", true);
        }
        Iterator adTypeIt = adTypeMacros.iterator();
        while (adTypeIt.hasNext()) {
            replacedUrl = replaceMacro(replacedUrl, (String) adTypeIt.next(), "hard code \"video\" keyword", "video", true);
        }
        Iterator clickTypeIt = clickTypeMacros.iterator();
        while (clickTypeIt.hasNext()) {
            replacedUrl = replaceMacro(replacedUrl, (String) clickTypeIt.next(), "vast4ClickTypeInt", String.valueOf(clickType), true);
        }
        // [PLACEMENTTYPE] is always filled with "1".
        Iterator placementTypeIt = placementTypeMacros.iterator();
        while (placementTypeIt.hasNext()) {
            replacedUrl = replaceMacro(replacedUrl, (String) placementTypeIt.next(), "vast 4 macro hard code IN_STREAM", "1", true);
        }
        Iterator breakPositionIt = breakPositionMacros.iterator();
        while (breakPositionIt.hasNext()) {
            replacedUrl = replaceMacro(replacedUrl, (String) breakPositionIt.next(), "vast4BreakPositionDefine", breakPosition, true);
        }
        // Only the percent-encoded form is matched (%5B and %5D are "[" and "]"), so a literal
        // "[countries]" stays in the URL. Values are form-encoded, so "a b" becomes "a+b". An
        // exception skips just this macro, and the later ones still run.
        try {
            String encodedCountriesForContentBuy = URLEncoder.encode(countries, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(encodedCountriesForContentBuy, "encodedCountriesForContentBuy");
            replacedUrl = replaceMacro(replacedUrl, "%5Bcountries%5D", "encoded countries", encodedCountriesForContentBuy, true);
        } catch (Exception e) {
        }
        try {
            String encodedGenresForContentBuy = URLEncoder.encode(genres, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(encodedGenresForContentBuy, "encodedGenresForContentBuy");
            replacedUrl = replaceMacro(replacedUrl, "%5Bgenres%5D", "encoded genres", encodedGenresForContentBuy, true);
        } catch (Exception e) {
        }
        try {
            String encodedActorsForContentBuy = URLEncoder.encode(actors, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(encodedActorsForContentBuy, "encodedActorsForContentBuy");
            replacedUrl = replaceMacro(replacedUrl, "%5Bactors%5D", "encoded actors", encodedActorsForContentBuy, true);
        } catch (Exception e) {
        }
        try {
            String encodedDirectorsForContentBuy = URLEncoder.encode(directors, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(encodedDirectorsForContentBuy, "encodedDirectorsForContentBuy");
            replacedUrl = replaceMacro(replacedUrl, "%5Bdirectors%5D", "encoded directors", encodedDirectorsForContentBuy, true);
        } catch (Exception e) {
        }
        return replacedUrl;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setNetworkOperatorName(String telephonyManager_getNetworkOperatorName) {
        Intrinsics.checkNotNullParameter(telephonyManager_getNetworkOperatorName, "telephonyManager_getNetworkOperatorName");
        this.networkOperatorName = telephonyManager_getNetworkOperatorName;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setBreakPosition(String breakPositionDefine) {
        Intrinsics.checkNotNullParameter(breakPositionDefine, "breakPositionDefine");
        // Only "1", "2" and "3" are kept. Any other value, such as "0" or "", resets to the macro
        // text so [BREAKPOSITION] survives replacement.
        if (!breakPositionDefine.equals("1") && !breakPositionDefine.equals("2") && !breakPositionDefine.equals("3")) {
            breakPositionDefine = "[BREAKPOSITION]";
        }
        this.breakPosition = breakPositionDefine;
        Log.e("AdUrlsReplaceSubject", "setVast4BreakPosition (" + String.valueOf(breakPosition) + ')');
    }

    @Override // ad.url.AdUrlsReplacer
    public void setContentId(String contentId) {
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        this.contentId = contentId;
    }

    @Override // ad.url.AdUrlsReplacer
    public void setDeviceId(String deviceId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        this.deviceId = deviceId;
    }

    /**
     * The package name is appended to this prefix to build the [appurl] and [APP_STOREURL] value.
     */
    private static final String googlePlayUrlPrefix = "market://details?id=";

    private static final ArrayList<String> appUrlMacros = CollectionsKt.arrayListOf("[appurl]", "[APP_STOREURL]");

    private static final ArrayList<String> packageNameMacros = CollectionsKt.arrayListOf("[APP_BUNDLE]");

    private static final ArrayList<String> doNotTrackMacros = CollectionsKt.arrayListOf("[do_not_track_flag]");

    private static final ArrayList<String> lmtMacros = CollectionsKt.arrayListOf("[LMT]");

    private static final ArrayList<String> aaidMacros = CollectionsKt.arrayListOf("[AID]", "[ifa]");

    private static final ArrayList<String> domainMacros = CollectionsKt.arrayListOf("[DOMAIN]");

    private static final ArrayList<String> adTypeMacros = CollectionsKt.arrayListOf("[ADTYPE]");

    private static final ArrayList<String> clickTypeMacros = CollectionsKt.arrayListOf("[CLICKTYPE]");

    private static final ArrayList<String> placementTypeMacros = CollectionsKt.arrayListOf("[PLACEMENTTYPE]");

    private static final ArrayList<String> breakPositionMacros = CollectionsKt.arrayListOf("[BREAKPOSITION]");

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
