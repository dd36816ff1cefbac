/*
 * Fills bracketed macro tokens in ad request URLs with device, app, network, user and content
 * values. The factory `create` gathers these values from Android services and its arguments, with
 * most steps wrapped in their own try block, so a failing step leaves its field at the empty
 * default. Each setter stores its value and forwards it to a composite replacer that starts out
 * holding one subject replacer. `replaceMacros` runs the local passes in a fixed order and then
 * gives the result to the composite for a last pass. A token whose value is empty is left in the
 * URL unchanged.
 */
package ad.url

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.normedex.lib.utils.Log
import java.net.URLEncoder

/**
 * Replaces macro tokens in ad URLs.
 * */
class AdUrlsReplaceUtils private constructor() : AdUrlsReplacer {

    /**
     * Drives two tokens: `[LMT]` gets "1" or "0" and `[do_not_track_flag]` gets "true" or "false".
     * When it is true, `replaceMacros` clears `aaid` before any pass runs.
     */
    private var limitAdTrack: Boolean = false
    private var aaid = ""
    private var ipAddress = ""
    private var carrierName = ""
    private var dn = ""
    private var userAgent = ""
    /**
     * The setters forward their values here. Its `replaceMacros` runs after every local pass, so
     * it only sees tokens those passes left in place.
     */
    private var bridge: CompositeAdUrlsReplacer = CompositeAdUrlsReplacer()
    private val marketPrefix = "market://details?id="
    private var puid = ""
    private var deviceId = ""

    private var countriesGroup = ""
    private var genre = ""
    private var actors = ""
    private var directors = ""
    private var age = ""
    private var gender = ""

    private var appPackageName = ""
    private var networkConnectTypeName = ""

    private var contentId = ""
    private var assetId = ""
    private var cdnCode = ""

    /**
     * Registers the subject replacer before any setter runs, so it receives each value that
     * `create` forwards.
     */
    init {
        bridge.addReplacer(AdUrlsReplaceSubject())
    }

    companion object Factory {
        private val ipPlaceholders = arrayOf("&br_ip=[ipaddress]", "br_ip=[ipaddress]&")
        /**
         * `googleAAID` and `limitAdTrack` reach `setAaid`, and `detectIp` becomes the IP value.
         * Exceptions from most steps are swallowed, so the returned instance may have some fields
         * still empty.
         */
        fun create(context: Context, googleAAID: String, limitAdTrack: Boolean, puid: String, deviceId: String, detectIp: String): AdUrlsReplacer {
            val instance = AdUrlsReplaceUtils()
            try {
                val packageName = context.packageName
                Log.e("AdUrlsReplaceUtils", " create instance, packageName = $packageName")
                instance.setAppPackageName(packageName)
                Log.e("AdUrlsReplaceUtils", " create instance, detectIp = $detectIp")
                instance.setIpAddress(detectIp)
            } catch (e: Exception) {
            }


            // The telephony operator name becomes the carrier value for `[cellcarrier]`. If the
            // service lookup or cast throws, `carrierName` stays "".
            try {
                val connectivityManager =
                    context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val networkOperatorName = connectivityManager.networkOperatorName
                Log.e("AdUrlsReplaceUtils", " create instance, carrierName(networkOperatorName) = $networkOperatorName")
                instance.setNetworkOperatorName(networkOperatorName)
            } catch (e: Exception) {
            }

            try {
                // `setPuid` runs first in the same try block, so an exception there also skips
                // `setAaid`.
                instance.setPuid(puid)
                instance.setAaid(googleAAID, limitAdTrack)
            } catch (e: Exception) {
            }

            instance.setDeviceId(deviceId)
            try {
                // Falls back from the default user agent to a new WebView's string, and then to
                // "". This way `setUserAgent` is always given a non-null value.
                var userAgent = WebSettings.getDefaultUserAgent(context)
                if (null == userAgent) {
                    userAgent = WebView(context).settings.userAgentString
                }
                if (userAgent == null) userAgent = ""
                Log.e("AdUrlsReplaceUtils", " user agent = $userAgent")
                instance.setUserAgent(userAgent)
            } catch (e: Exception) {
            }

            try {
                // Builds `dn` as "manufacturer,brand,model". A blank manufacturer is replaced, so
                // an empty manufacturer with brand "acme" and model "X1" gives "litv,acme,X1".
                val androidOS = Build.MANUFACTURER ?: "litv"
                instance.setDn("${if (androidOS.equals("")) "litv" else androidOS},${Build.BRAND},${Build.MODEL}")
            } catch (e: Exception) {
            }

            try {
                val connectivityManager =
                    context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // On API 23 and later, a cellular transport gives "MOBILE" and anything else,
                // including null capabilities, gives "WIFI". An ethernet transport then overrides
                // either result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val network = connectivityManager.activeNetwork
                    val capabilities = connectivityManager.getNetworkCapabilities(network)
                    val networkTransportWIFI = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
                    val networkTransportEthernet = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ?: false
                    instance.setNetworkConnectTypeName(
                        if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            "MOBILE"
                        } else {
                            "WIFI"
                        }
                    )
                    if (networkTransportEthernet) {
                        instance.setNetworkConnectTypeName("ETHERNET")
                    }
                    Log.e("AdUrlsReplaceUtils", " networkConnectTypeName = ${instance.networkConnectTypeName}")
                } else {
                    // On older APIs the legacy network `typeName` is used, or "" when there is no
                    // active network.
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    instance.setNetworkConnectTypeName(activeNetworkInfo?.typeName ?: "")
                }
            } catch (e: Exception) {
                Log.c("AdUrlsReplaceUtils", " connectivityManager Exception : ${e.message}")
            }

            return instance
        }
    }

    override fun setDeviceId(id: String) {
        deviceId = id
        bridge.setDeviceId(id)
    }

    override fun setNetworkOperatorName(networkOperatorName: String) {
        carrierName = networkOperatorName
        bridge.setNetworkOperatorName(networkOperatorName)
    }

    override fun setCdnCode(code: String) {
        cdnCode = code
        bridge.setCdnCode(code)
    }

    override fun setAssetId(id: String) {
        assetId = id
        bridge.setAssetId(id)
    }

    override fun setContentId(id: String) {
        contentId = id
        bridge.setContentId(id)
    }

    override fun setUserAgent(ua: String) {
        userAgent = ua
        bridge.setUserAgent(ua)
    }

    override fun setNetworkConnectTypeName(networkCtypName: String) {
        networkConnectTypeName = networkCtypName
        bridge.setNetworkConnectTypeName(networkCtypName)
    }

    override fun setCountriesGroup(countriesGroup: String) {
        this.countriesGroup = countriesGroup
        Log.e("AdUrlsReplaceUtils", "setCountriesGroupForContentBuy $countriesGroup")
        bridge.setCountriesGroup(countriesGroup)
    }

    override fun setDn(dn: String) {
        this.dn = dn
        bridge.setDn(dn)
    }

    override fun setAppPackageName(packageName: String) {
        appPackageName = packageName
        bridge.setAppPackageName(packageName)
    }

    override fun setAaid(aaid: String, isLimitAdTrackEnabled: Boolean) {
        limitAdTrack = isLimitAdTrackEnabled
        this.aaid = aaid
        bridge.setAaid(aaid, isLimitAdTrackEnabled)
    }

    override fun setGenre(genre: String) {
        this.genre = genre
        Log.e("AdUrlsReplaceUtils", "setGenreForContentBuy $genre")
        bridge.setGenre(genre)
    }

    override fun setActors(actors: String) {
        this.actors = actors
        Log.e("AdUrlsReplaceUtils", "setActorsForContentBuy $actors")
        bridge.setActors(actors)
    }

    override fun setDirectors(directors: String) {
        this.directors = directors
        Log.e("AdUrlsReplaceUtils", "setDirectorsForContentBuy $directors")
        bridge.setDirectors(directors)
    }

    override fun setPuid(puid: String) {
        this.puid = puid
        bridge.setPuid(puid)
    }

    /**
     * The break position is not stored locally, so only tokens handled by the composite can depend
     * on it.
     */
    override fun setBreakPosition(breakPositionDefine: String) {
        bridge.setBreakPosition(breakPositionDefine)
    }

    /**
     * Empty input returns "" without touching any state. The passes run in this order: common, dn,
     * content-buy, content ids, app tokens, then the composite. Since `[CACHE_BREAKER]` reads the
     * clock in an earlier pass than `[CACHEBUSTING]`, the two values may differ by a few
     * milliseconds.
     */
    override fun replaceMacros(originalURL: String): String {
        if (originalURL.isEmpty()) return ""
        // with limited ad tracking the aaid is dropped and puid is used instead
        if (limitAdTrack) aaid = ""
        Log.e("AdUrlsReplaceUtils", "originalURL = $originalURL")
        var url = originalURL
        url = replaceCommonTokens(url)
        url = replaceDnTokens(url)
        url = appendContentBuyParams(url)
        url = replaceContentIds(url)
        url = replaceAppTokens(url)
        val replaced = bridge.replaceMacros(url)
        Log.j("AdUrlsReplaceUtils", "replaced url = $replaced")
        return replaced
    }

    /**
     * These tokens are matched in their percent-encoded form, for example "%5Bgenres%5D". Values
     * are URL-encoded as UTF-8, so "drama, action" becomes "drama%2C+action". Each token has its
     * own try block, so one failure does not block the others.
     */
    private fun appendContentBuyParams(originalURL: String): String {
        var url = originalURL
        try {
            val encodedGenre = URLEncoder.encode(this.genre, "UTF-8")
            url = replaceToken("%5Bgenres%5D", url, "encoded_genre_for_content_buy", encodedGenre)
        } catch (e: Exception) {
        }
        try {
            val encodedCountriesGroup = URLEncoder.encode(this.countriesGroup, "UTF-8")
            url = replaceToken("%5Bcountries%5D", url, "encoded_country_for_content_buy", encodedCountriesGroup)
        } catch (e: Exception) {
        }
        try {
            val encodedAge = URLEncoder.encode(this.age, "UTF-8")
            url = replaceToken("%5Bage%5D", url, "encoded_age_for_content_buy", encodedAge)
        } catch (e: Exception) {
        }
        try {
            val encodedGender = URLEncoder.encode(this.gender, "UTF-8")
            url = replaceToken("%5Bgender%5D", url, "encoded_gender_for_content_buy", encodedGender)
        } catch (e: Exception) {
        }
        return url
    }

    private fun replaceContentIds(originalURL: String): String {
        var url = originalURL
        // Content, asset and CDN values are inserted as given, without URL encoding.
        url = replaceToken("[CONTENT_ID]", url, "content_id", this.contentId)
        url = replaceToken("[ASSET_ID]", url, "asset_id", this.assetId)
        url = replaceToken("[CDN_CODE]", url, "cdn_code", this.cdnCode)
        return url
    }

    /**
     * `String.replace` swaps every occurrence of the token. A null or empty value leaves the URL
     * as it was, so "a=[DN]" with an empty `dn` stays "a=[DN]" and the composite can still see
     * that token.
     */
    private fun replaceToken(token: String, original: String, itemName: String, itemString: String?): String {
        var url = original
        if (url.contains(token)) {
            if (itemString == null || itemString.isEmpty()) {
                Log.c("AdUrlsReplaceUtils", " replace $token error, $itemName = <$itemString>")
                return url
            } else {
                Log.b("AdUrlsReplaceUtils", " replace $token to ( $itemName = $itemString )")
                url = url.replace(token, itemString)
            }
        }
        return url
    }

    private fun replaceAppTokens(url: String): String {
        var ret = url
        // One clock reading is shared, so `[CACHEBUSTING]` and `[timestamp]` get the same value
        // within a call.
        val currentTime = System.currentTimeMillis().toString()
        ret = replaceToken("[CACHEBUSTING]", ret, "current_time", currentTime)
        ret = replaceToken("[timestamp]", ret, "current_time", currentTime)
        ret = replaceToken("[ipaddress]", ret, "ip_address", this.ipAddress)
        ret = replaceToken("[cellcarrier]", ret, "carrier_name", this.carrierName)
        ret = replaceToken("[osversion]", ret, "Build.VERSION.RELEASE", Build.VERSION.RELEASE)
        ret = replaceToken("[sdk_version_string]", ret, "Build.VERSION.RELEASE", Build.VERSION.RELEASE)
        // The user agent is URL-encoded before insertion, the same way `[USERAGENT]` is in the
        // common pass.
        ret = replaceToken("[useragent]", ret, "user_agent", URLEncoder.encode(this.userAgent, "UTF-8"))

        ret = replaceToken("[networkconnectiontype]", ret, "network_connect_type_name", this.networkConnectTypeName)

        ret = replaceToken("[appurl]", ret, "googlePlayStoreURL", marketPrefix + this.appPackageName)

        // Falls back to `puid` when `aaid` is empty. Because `replaceMacros` clears `aaid` under
        // limited tracking, that case always yields `puid` here.
        ret = replaceToken(
            "[unhashedGoogleAdID]",
            ret,
            if (aaid.isEmpty()) "puid" else "google_aaid",
            if (aaid.isEmpty()) this.puid else this.aaid
        )
        // `Boolean.toString` gives "true" or "false", unlike the "1" or "0" used for `[LMT]`.
        ret = replaceToken("[do_not_track_flag]", ret, "isUserLimitAdTrack", this.limitAdTrack.toString())
        ret = replaceToken("[appbundle]", ret, "app_package_name", this.appPackageName)
        return ret
    }

    private fun replaceCommonTokens(url: String): String {
        var ret = url
        ret = replaceToken("[LMT]", ret, "limit_track", if (limitAdTrack) "1" else "0")
        // Uses the same `aaid`-or-`puid` choice as `[unhashedGoogleAdID]`. This pass runs first,
        // so `[AID]` is filled before the app tokens.
        ret = replaceToken("[AID]", ret, if (aaid.isEmpty()) "puid" else "google_aaid", if (aaid.isEmpty()) this.puid else this.aaid)
        ret = replaceToken("[DEVICEID]", ret, "device_id", this.deviceId)
        ret = replaceToken("[CACHE_BREAKER]", ret, "current_time", System.currentTimeMillis().toString())
        ret = replaceToken("[USERAGENT]", ret, "user_agent", URLEncoder.encode(this.userAgent, "UTF-8"))
        // `[APP_STOREURL]` and `[appurl]` produce the same store link, and `[APPNAME]`,
        // `[APP_BUNDLE]` and `[appbundle]` all take the bare package name.
        ret = replaceToken("[APP_STOREURL]", ret, "google_play_store_link", marketPrefix + this.appPackageName)
        ret = replaceToken("[APPNAME]", ret, "package_name", this.appPackageName)
        ret = replaceToken("[APP_BUNDLE]", ret, "package_name", this.appPackageName)
        ret = replaceToken("[IPADDRESS]", ret, "ip_address", this.ipAddress)
        return ret
    }

    private fun replaceDnTokens(url: String): String {
        var ret = url
        // Both letter cases of the token take the same `dn` value.
        ret = replaceToken("[dn]", ret, "uc_funnel_dn_replacement", this.dn)
        ret = replaceToken("[DN]", ret, "uc_funnel_dn_replacement", this.dn)
        return ret
    }

    /**
     * Not part of the replacer interface, and called only from `create`. The stored value fills
     * `[IPADDRESS]` and `[ipaddress]`.
     */
    fun setIpAddress(ipAddress: String) {
        this.ipAddress = ipAddress
        bridge.setNetworkOperatorName(ipAddress)
    }
}
