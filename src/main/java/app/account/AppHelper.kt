/*
 * Holds two app-wide helpers: one resets local account state and analytics user properties on
 * logout, and one decides whether the device meets the app's platform requirements.
 */
package app.account

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import app.config.AppPreferences
import app.config2.AccountServiceDataParser
import app.config2.PlayHistoryHandler
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.internal.common.CommonUtils
import com.normedex.lib.utils.Log

object AppHelper {
    /**
     * After the account service logout, resets per-user settings so the next session starts with
     * ads enabled for VOD and channels and with no play history.
     */
    fun logout(context: Context) {
        Log.e("AppHelper", "accountLogout")
        AccountServiceDataParser.getInstance().logout(context)
        AppPreferences.setPlayAdsForVod(context, true)
        AppPreferences.setPlayAdsForChannel(context, true)
        AppPreferences.clearWelcomePagePrefs(context)
        //Google Analytics
        FirebaseAnalytics.getInstance(context).setUserProperty("使用者狀態", "未登入")
        FirebaseAnalytics.getInstance(context).setUserProperty("VOD是否要看廣告", "是")
        PlayHistoryHandler.getInstance().clear()
    }

    /**
     * All four checks run without short-circuiting, so each failing one is logged, and the result
     * is true only when every check passes. For example, a rooted TV on API 23 returns false
     * because of the third check alone.
     */
    fun isSupportedDevice(context: Context): Boolean {
        //檢查 SDK 版本（要在 Android 6.0 之後才能執行）
        var checkItem1 = true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.b("AppHelper", "Build.VERSION.SDK_INT < 23(android 6.0)")
            checkItem1 = false
        }

        //判斷是否在電視上面執行
        var checkItem2 = true
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        if (uiModeManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.b("AppHelper", "ModeType != UI_MODE_TYPE_TELEVISION")
            checkItem2 = false
        }

        //是否已 Root
        var checkItem3 = true
        if (CommonUtils.isRooted()) {
            Log.b("AppHelper", "isRoot = true")
            checkItem3 = false
        }

        //檢查是否已安裝 Google Play 或檢查 Google Play 是否可用
        var checkItem4 = true
        // Any status other than SUCCESS counts as unsupported, including ones the user could
        // resolve with an update.
        val connResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        if (connResult != ConnectionResult.SUCCESS) {
            Log.b("AppHelper", "connResult != ConnectionResult.SUCCESS")
            checkItem4 = false
        }

        return checkItem1 && checkItem2 && checkItem3 && checkItem4
    }
}
