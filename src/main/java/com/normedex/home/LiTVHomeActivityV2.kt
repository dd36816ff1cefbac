/*
 * Runs the home screen for a TV box. It shows a main menu, a large banner with a row of small
 * thumbnail dots under it, and an account label. A presenter is created lazily and drives the
 * screen through the LiTVHomeView callbacks (menu items, account text, load errors). The activity
 * forwards lifecycle events, clicks and analytics to that presenter. On Android R and later, each
 * resume may first ask an external app for a MAC address, and loading the menu waits until that
 * round trip returns. Key listeners on the menu and on the dots move focus between them. The menu
 * listener also collects up/down/left presses that can open FactoryModeActivity. A screen-off
 * broadcast ends the whole process.
 */
package com.normedex.home

import android.app.Activity
import android.app.Instrumentation
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children

import api.ApiClientManager
import api.DeviceAuthManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.js.litv.home.R
import com.normedex.lib.utils.Log
import com.normedex.lib.view.LitvButtonV3
import com.normedex.lib.view.LitvMainMenu
import com.normedex.lib.view.MessageDialog2
import com.normedex.lib.view.ToastHelper
import com.normedex.lib.view.TwoButtonDialog
import com.normedex.presenter.LiTVHomeActivityPresenter
import com.normedex.presenter.LiTVHomeActivityPresenterImpl
import com.normedex.view.utils.CatchImageView

import display.DisplayActivity
import display.GestureHandler

import app.device2.DeviceIdentity
import app.logging.LogReporter
import com.google.firebase.analytics.FirebaseAnalytics

import contract.LiTVHomeView

import app.error.ServiceError

import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import app.network.NetworkHandler

import app.config.AppPreferences

import com.bumptech.glide.request.RequestOptions

import version.VersionChecker

import app.watchnext.WatchNextProgramManager

/**
 * The LiTVHomeView overrides below are called by the presenter. The rest of the class handles
 * Android lifecycle callbacks, key and touch input, and building the banner dots.
 */
class LiTVHomeActivityV2 : DisplayActivity(), LiTVHomeView {
    private val TAG = LiTVHomeActivityV2::class.java.simpleName
    /**
     * Compared case-insensitively with secretInput, which the menu key listener builds by adding
     * "w" for up, "s" for down and "a" for left. This value is 15 characters, so it fits under the
     * 16-character cap in appendSecretKey.
     */
    private val secretCode = "wwwaaassswaswas"

    /**
     * Built on first access only. The only access shown here, in updateAndroidTVWatchNextProgram,
     * already sits behind an Android O check.
     */
    private val watchNextHelper: WatchNextProgramManager by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TODO("VERSION.SDK_INT < O")
        }
        WatchNextProgramManager()
    }

    /**
     * Holds the last MessageDialog2 made by createAlertDialog, so that opening a new one dismisses
     * the old one first. TwoButtonDialog instances are never stored here.
     */
    private var dialog: MessageDialog2? = null
    /**
     * Created on demand by getPresenter and set to null in onDestroy. Any call to getPresenter
     * after that builds a fresh presenter.
     */
    private var presenter: LiTVHomeActivityPresenter? = null
    /**
     * Set to this activity in onCreate and cleared in onDestroy. Toasts, preferences,
     * NetworkHandler and CatchImageView creation all read it.
     */
    private var context: Context? = null

    private var mainMenu: LitvMainMenu? = null
    private var bannerView: CatchImageView? = null
    private var arrowUpView: ImageView? = null
    private var arrowDownView: ImageView? = null
    private var accountText: TextView? = null
    private var bannerPageLayout: LinearLayout? = null
    /**
     * Caches the dot views, keyed by view id (smallBannerStartId + dot index), so later banner
     * changes reuse them instead of adding new ones. The map is cleared together with the layout's
     * children in onResume and onDestroy, so the two stay in step.
     */
    private var smallBannerViews : HashMap<Int, CatchImageView>? = HashMap()
    private var scrollView: HorizontalScrollView? = null

    /**
     * Dot i gets the view id smallBannerStartId + i. The dot key listener treats this exact id as
     * the leftmost dot.
     */
    private val smallBannerStartId = 0x3390

    /**
     * Holds the keys of impressions already sent, in the form "name|index|url". onPause sets it to
     * null, so the same banner can be logged again after the next resume.
     */
    private var trackedImpressions: HashMap<String, String>? = null

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private var screenReceiver: BroadcastReceiver? = null

    // === MAC 取得流程 ===
    private val maxMacRequests = 2     // 最多彈出 2 次
    /**
     * Incremented on every onResume on Android R and later, and never reset in this class. So the
     * external MAC request can be launched on the first two resumes at most.
     */
    private var macRequestCount = 0    // 已彈出的次數
    /**
     * Set to true only in the resume where the external MAC activity is actually started. When it
     * is true, that resume skips the menu and presenter updates.
     */
    private var cableMacPending = false // 是否在等待 MAC（以完成前不再訪問 main menu）

    /**
     * Set to true by an up key in the menu key listener. It goes back to false when
     * appendSecretKey refuses a key, or when up or down is pressed while a dot has focus.
     */
    private var secretSequenceActive = false
    private var secretInput: String = ""

    /**
     * Builds a new map when onPause has set the field to null, so callers always get a map they
     * can use.
     */
    private fun getTrackedImpressions(): HashMap<String, String> {
        if (trackedImpressions == null) {
            trackedImpressions = HashMap()
        }
        return trackedImpressions!!
    }

    /**
     * Set to false at each onResume and to true by any key press on the menu or by focus landing
     * on a dot. Once it is true, a refresh that brings the same menu data no longer moves focus.
     */
    private var userInteracted = false

    /**
     * Filled from the "appkey" query parameter of a deep link, from the tag of a clicked menu
     * item, or by parseDeepLink before a banner launch. A non-empty value makes the menu focus
     * that item.
     */
    private var appKey: String? = null

    /**
     * Picks focus in this order: a non-empty appKey calls focusByAppKey; otherwise restoreFocus
     * runs if the presenter says so; otherwise focusDefault runs. New data always replaces the
     * items and then moves focus. Identical data moves focus only if the user has not pressed a
     * key since the last resume, so a background refresh does not pull focus away from the user.
     */
    override fun updateMainMenuItems(menuItems: ArrayList<LitvMainMenu.MenuItem>, isSameData: Boolean) {
        Log.e(TAG, "updateMainMenuItems isSameData: $isSameData")
        if (isSameData) {
            if (!userInteracted) {
                Log.e(TAG, "updateMainMenuItems appKeyForForceFocus: $appKey")
                if (appKey != null && appKey!!.isNotEmpty()) {
                    mainMenu?.focusByAppKey(appKey)
                } else {
                    if (getPresenter().shouldRestoreFocus(this)) {
                        mainMenu?.restoreFocus()
                    } else {
                        mainMenu?.focusDefault()
                    }
                }
            }
        } else {
            mainMenu?.setMenuItems(menuItems)
            Log.e(TAG, "updateMainMenuItems appKeyForForceFocus: $appKey")
            if (appKey != null && appKey!!.isNotEmpty()) {
                mainMenu?.focusByAppKey(appKey)
            } else {
                if (getPresenter().shouldRestoreFocus(this)) {
                    mainMenu?.restoreFocus()
                } else {
                    mainMenu?.focusDefault()
                }
            }
        }
    }

    /**
     * An empty string removes the leading icon. Any other text shows account_name_icon before it,
     * padded by 5 px. Exceptions are caught and printed, so a missing view or drawable does not
     * crash the screen.
     */
    override fun updateAccountStatus(secretNumber: String) {
        Log.e(TAG, "updateAccountStatus")
        try {
            accountText!!.text = secretNumber
            if (secretNumber.isEmpty()) {
                accountText!!.setCompoundDrawables(null, null, null, null)
            } else {
                val icon = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.account_name_icon, null
                )
                // setCompoundDrawables draws nothing unless the drawable already has bounds, so
                // they are set here from the icon's minimum size.
                icon!!.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
                accountText!!.setCompoundDrawables(icon, null, null, null)
                accountText!!.compoundDrawablePadding = 5
            }
            accountText!!.postInvalidate()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gives the presenter the application context, not the activity.
     */
    override fun getViewContext(): Context = applicationContext

    /**
     * Removes every program from the Android TV watch-next row. On versions before O it does
     * nothing.
     */
    override fun updateAndroidTVWatchNextProgram() {
        Log.e(TAG, " updateAndroidTVWatchNextProgram ")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            watchNextHelper.clearAll(this)
        }
    }

    /**
     * Offers only a leave button, which dismisses the dialog and kills the process through
     * exitOnError. The dialog is skipped if the activity is already finishing.
     */
    override fun showMainMenuLoadFailed() {
        val dialog = TwoButtonDialog(this)
        dialog.setHeader("載入失敗")
        dialog.setBody("主選單資料載入失敗")
        dialog.setPositiveButton("離開") { exitOnError(dialog) }
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * Cannot be dismissed with back. The user must choose between leaving and downloading another
     * build from the store.
     */
    override fun showDeviceNotSupported() {
        val dialog = createAlertDialog()
        dialog.setTitleText("此裝置無法使用本服務")
        dialog.setMessageText("有線電視專用版僅限於特定機上盒使用\n不適用於此裝置。\n建議您使用電視/機上盒專用版本")
        dialog.setFirstButton("離開") { exitOnConfirm(dialog) }
        dialog.setSecondButton("下載") { openMarketForDownload(dialog) }
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Shows the error's message as the body and its code as the note. Leaving kills the process.
     */
    override fun showLoadError(error: ServiceError) {
        if (!isFinishing) {
            val dialog = TwoButtonDialog(this)
            dialog.setHeader("載入失敗")
            dialog.setBody(error.message)
            dialog.setNote(error.code)
            dialog.setPositiveButton("離開") { exitOnError(dialog) }
            dialog.show()
        }
    }

    /**
     * Handles the reply to the request started in onResume, which uses the same request code
     * 487087. A non-empty MAC is upper-cased (for example "ab:cd" becomes "AB:CD") and saved under
     * three preference keys. One of them is the key onResume checks, so later resumes no longer
     * ask for it. The account client, content client and device auth are then reset so they pick
     * up the new MAC.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.e(TAG, "onActivityResult")
        // 取得新 MAC 並存起來
        if ((requestCode == 487087) && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                val mac = data.getStringExtra("MAC_ADDR")
                if (mac != null && mac.isNotEmpty()) {
                    val upperCaseMAC = mac.uppercase(Locale.ROOT)
                    Log.d(TAG, "Get MAC = $upperCaseMAC")
                    AppPreferences.putString(
                        "wifi",
                        upperCaseMAC,
                        context,
                        "LiTVMacAddress"
                    )
                    AppPreferences.putString(
                        "eth0",
                        upperCaseMAC,
                        context,
                        "com.normedex.lib.utils.mac"
                    )
                    AppPreferences.putString(
                        "net.tinp.app_boss_android.mac",
                        upperCaseMAC,
                        context,
                        "LiTVMacAddress"
                    )
                    ApiClientManager.getAccountClient().reset()
                    ApiClientManager.getContentClient().reset()
                    DeviceAuthManager.getInstance().reset()
                }
            }
        } else {
            // Reached only when the request code differs or the result is not RESULT_OK. Null data
            // or an empty MAC with RESULT_OK falls through silently.
            Log.d(TAG, "Get MAC != ")
        }
    }

    /**
     * The layout must be set before bindViews, and the views must be bound before the listeners
     * are attached to them. Caller info and the deep-link appkey are read before the presenter is
     * initialised.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(TAG, "onCreate")

        setContentView(R.layout.activity_binding_home_v2)
        context = this

        bindViews()
        setupMainMenuListeners()

        readCallerFrom(intent.extras)
        parseAppKey(intent)

        FirebaseAnalytics.getInstance(this).setUserId(LogReporter.getInstance().deviceId)
        val presenter = getPresenter()
        presenter.init()

        // Only ACTION_SCREEN_OFF is in the filter, so this registration never delivers the
        // receiver's screen-on branch.
        val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
        screenReceiver = ScreenStateReceiver()
        registerReceiver(screenReceiver, filter)

    }

    override fun onResume() {
        super.onResume()
        Log.e(TAG, "onResume")
        // Starting each visible period as untouched lets the presenter's first menu update place
        // focus.
        userInteracted = false
        if (!getPresenter().isReleaseMode(context)) {
            Toast.makeText(context, "3.10.54-GooglePlay-release\n2024-01-22T11:12:25", Toast.LENGTH_LONG).show()
        }

        // Drops all dots so the next banner change with selectedIndex 0 rebuilds them from
        // scratch.
        smallBannerViews?.clear()
        bannerPageLayout?.removeAllViews()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.e(TAG, "onResume Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && AppConfigHandler.isCable()")
            try {
                macRequestCount++
                cableMacPending = false

                // Example: on the first resume the count becomes 1, which is within the limit, so
                // a missing MAC starts the external activity. On the third resume the count is 3,
                // the block is skipped, and cableMacPending stays false, so the menu loads.
                if (macRequestCount <= maxMacRequests) {
                    Log.e(TAG, "onResume 第 $macRequestCount 次，去別的app詢問mac。上限 $maxMacRequests 次")

                    val mMac: String? = AppPreferences.getString("net.tinp.app_boss_android.mac", "", context, "LiTVMacAddress")

                    Log.e(TAG, "onResume mMac = $mMac")
                    // The external app is asked only when no MAC has been stored yet under the key
                    // that onActivityResult writes.
                    if (mMac == null || mMac.isEmpty()) {
                        Log.e(TAG, "onResume mMac.isNullOrEmpty")
                        val intent = Intent()
                        intent.component = ComponentName(
                            "net.tinp.app_boss_android",
                            "net.tinp.app_boss_android.MacAddrActivity"
                        )
                        intent.action = "net.tinp.app_boss_android.MacAddrActivity"
                        startActivityForResult(intent, 487087)

                        // Returning from the external activity triggers onResume again. That
                        // resets this flag and lets the menu load, unless a MAC is still missing
                        // and the limit allows another request.
                        cableMacPending = true
                    }
                }

            } catch (ex: Exception) {
                Log.e(TAG, "onResume: " + ex.message)
            }
        }

        // 畫面恢復時決定要不要繼續載入主選單（避免在等待 MAC 時已經訪問）
        if (! cableMacPending) {
            mainMenu?.onResume()
            getPresenter().onResume(this)
            Log.e(TAG, "onResume done")
        } else {
            Log.e(TAG, "onResume check cable mac")
        }
    }

    override fun onStop() {
        super.onStop()
        Log.e(TAG, "onStop")
    }

    /**
     * Pauses the presenter and the menu, and forgets the sent impressions. When the receiver has
     * recorded a screen-off, the activity finishes instead of staying paused.
     */
    override fun onPause() {
        super.onPause()
        Log.e(TAG, "onPause")

        getPresenter().onPause(this)

        mainMenu?.onPause()

        trackedImpressions?.clear()
        trackedImpressions = null

        if (!ScreenStateReceiver.isScreenOn) finish()
    }

    /**
     * Unregisters the receiver that onCreate registered, releases the menu, and drops the view,
     * presenter and context references.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(screenReceiver)
        bannerView = null
        smallBannerViews?.clear()
        bannerPageLayout?.removeAllViews()
        scrollView?.removeAllViews()
        mainMenu?.release()
        dialog = null
        presenter = null
        context = null
    }

    /**
     * Marks user interaction first. Back and Escape open the exit dialog. The four colour keys are
     * consumed, as are the keys isMediaKey accepts. Everything else goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.e(TAG, "onKeyDown: $keyCode")

        userInteracted = true

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            confirmExit()
            return true
        }

        return when (keyCode) {
            KeyEvent.KEYCODE_PROG_RED,
            KeyEvent.KEYCODE_PROG_GREEN,
            KeyEvent.KEYCODE_PROG_YELLOW,
            KeyEvent.KEYCODE_PROG_BLUE -> true
            else -> {
                if (isMediaKey(keyCode)) true else super.onKeyDown(keyCode, event)
            }
        }

    }

    /**
     * A new launch of this running activity reads the caller and the appkey again. The next
     * presenter-driven menu update can then focus the requested item.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.e(TAG, "onNewIntent")

        readCallerFrom(intent.extras)

        parseAppKey(intent)
    }

    /**
     * Ends the whole process, not just this activity.
     */
    private fun exitOnError(dialog: TwoButtonDialog) {
        dialog.dismiss()
        killApp()
    }

    /**
     * Finishes only in release mode. Otherwise the dialog closes and the activity stays open.
     */
    private fun exitOnConfirm(dialog: MessageDialog2) {
        dialog.dismiss()
        if (getPresenter().isReleaseMode(context)) {
            finish()
        }
    }

    /**
     * Tries the store app's market scheme first. When no app can handle it, it opens the web store
     * page instead. The activity finishes either way.
     */
    private fun openMarketForDownload(dialog: MessageDialog2) {
        dialog.dismiss()
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=com.js.litv.home"
                    )
                )
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.js.litv.home")
                )
            )
        }
        finish()
    }

    fun showNotInstalledToast() {
        Toast.makeText(context, "尚未安裝此程式", Toast.LENGTH_SHORT).show()
    }

    fun showUnknownErrorToast() {
        Toast.makeText(context, "尚未安裝此程式或未知的問題", Toast.LENGTH_SHORT).show()
    }

    /**
     * Kills this app's own process right away, skipping the normal lifecycle callbacks.
     */
    fun killApp() {
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    /**
     * Runs on a new thread because Instrumentation's synchronous key methods throw when called
     * from the main thread.
     */
    fun sendKeyEventAsync(keyCode: Int) {
        Thread { sendKeyPress(keyCode) }.start()
    }

    /**
     * Any failure to inject the key is only logged as a warning.
     */
    private fun sendKeyPress(keyCode: Int) {
        try {
            Instrumentation().sendKeyDownUpSync(keyCode)
        } catch (e: Exception) {
            Log.w("Exception when sendKeyDownUpSync", e.toString())
        }
    }

    /**
     * On devices whose project code starts with "LTRTK", the MENU key is consumed. This prefix
     * already covers the three longer prefixes listed. On every device, digits 0–9 and channel
     * up/down are consumed too.
     */
    private fun isMediaKey(keyCode: Int): Boolean {
        val productSample = DeviceIdentity.getProjectCode()

        if (productSample.startsWith("LTRTK02") || productSample.startsWith("LTRTK05") || productSample.startsWith("LTRTK06") || productSample.startsWith("LTRTK")) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true
            }
        }

        return (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9)
                || keyCode == KeyEvent.KEYCODE_CHANNEL_UP
                || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN
    }

    /**
     * Confirming starts AddAndroidTVChannelDialogActivity and then finishes this activity.
     * Cancelling only closes the dialog.
     */
    private fun confirmExit() {
        val dialog = createAlertDialog()
        dialog.setTitleText("您確定要離開 LiTV 嗎？")
        dialog.setMessageText("")
        dialog.setFirstButton("確認離開") {
            dialog.dismiss()

            AddAndroidTVChannelDialogActivity.start(this)

            finish()
        }

        dialog.setSecondButton("取消") {
            dialog.dismiss()
        }

        dialog.show()
    }

    /* helper for UI init */

    private fun setupBannerTouchListener() {
        // Turns swipes and taps on the banner into D-pad key presses, so touch input follows the
        // same focus paths as the remote. Long press and double tap are ignored.
        bannerView?.let { banner ->
            banner.setOnTouchListener(object : GestureHandler(this, banner) {

                override fun onLongPressed(view: View) {
                }

                override fun onDoubleTapped(view: View) {
                }

                override fun onSwipeDown(view: View) {
                    sendKeyEventAsync(KeyEvent.KEYCODE_DPAD_DOWN)
                }

                override fun onSwipeLeft(view: View) {
                    sendKeyEventAsync(KeyEvent.KEYCODE_DPAD_LEFT)
                }

                override fun onSwipeRight(view: View) {
                    sendKeyEventAsync(KeyEvent.KEYCODE_DPAD_RIGHT)
                }

                override fun onSwipeUp(view: View) {
                    sendKeyEventAsync(KeyEvent.KEYCODE_DPAD_UP)
                }

                override fun onSingleTap(view: View) {
                    sendKeyEventAsync(KeyEvent.KEYCODE_DPAD_CENTER)
                }
            })
        }
    }

    /**
     * Stores the "EXTRA_KEY_FROM" extra through VersionChecker. A missing bundle, a missing key or
     * an empty value is stored as "". An exception while reading leaves the value as it was before
     * the failure.
     */
    private fun readCallerFrom(bundle: Bundle?) {
        Log.e(TAG, "VersionChecker.getCallFrom: " + VersionChecker.getCallFrom(context))
        var from: String? = ""
        if (bundle != null) {
            try {
                from = bundle.getString("EXTRA_KEY_FROM")
                if (from == null || from.equals("", ignoreCase = true)) {
                    from = ""
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        Log.e(TAG, "mBundle.from: $from")
        VersionChecker.setCallFrom(context, from)
        Log.e(TAG, "VersionChecker.getCallFrom: " + VersionChecker.getCallFrom(context))
    }

    /**
     * While fewer than 16 characters have been collected, an up, down or left key adds its letter
     * and returns true (for example "w" plus down gives "ws"). Any other key, or a full buffer,
     * ends the sequence and returns false. The menu listener only passes up, down and left, so in
     * practice only the length limit ends it there.
     */
    private fun appendSecretKey(key: Int): Boolean {
        if (secretInput.length < 16) {
            when (key) {
                KeyEvent.KEYCODE_DPAD_UP -> { secretInput += "w"; return true }
                KeyEvent.KEYCODE_DPAD_DOWN -> { secretInput += "s"; return true }
                KeyEvent.KEYCODE_DPAD_LEFT -> { secretInput += "a"; return true }
                else -> {}
            }
        }
        secretSequenceActive = false
        return false
    }

    /**
     * Runs only when the intent has a data URI. The appkey parameter is then copied as is, so a
     * URI without it sets appKey to null.
     */
    private fun parseAppKey(intent: Intent) {
        intent.data?.let {
            Log.d(TAG, "scheme: ${it.scheme}")
            Log.d(TAG, "host: ${it.host}")
            Log.d(TAG, "port: ${it.port}")
            Log.d(TAG, "path: ${it.path}")
            Log.d(TAG, "queryString: ${it.query}")
            Log.d(TAG, "queryParameter: ${it.getQueryParameter("appkey")}")
            appKey = it.getQueryParameter("appkey")
        }
    }

    /**
     * Sets appKey from a banner deep link. "vod" or "detail" uses content_type, or leaves appKey
     * alone if content_type is missing. "channel" with a headend_id gives "channel", or
     * "freechannel" when the id is "TW00200". Any other view value stays in appKey as it is.
     * Examples: view=vod&content_type=drama gives "drama"; view=promo gives "promo".
     */
    private fun parseDeepLink(intent: Intent) {
        intent.data?.let {
            Log.d(TAG, "scheme: ${it.scheme}")
            Log.d(TAG, "host: ${it.host}")
            Log.d(TAG, "port: ${it.port}")
            Log.d(TAG, "path: ${it.path}")
            Log.d(TAG, "queryString: ${it.query}")
            Log.d(TAG, "queryParameter: ${it.getQueryParameter("appkey")}")
            val viewName = it.getQueryParameter("view")
            var contentType = it.getQueryParameter("content_type")
            val headendId = it.getQueryParameter("headend_id")
            if (viewName != null && viewName.isNotEmpty()) {
                if (viewName.equals("vod", ignoreCase = true) || viewName.equals("detail", ignoreCase = true)) {
                    if (contentType == null || contentType.isEmpty()) {
                        return
                    }
                } else {
                    appKey = viewName
                    if (viewName.equals("channel", ignoreCase = true) && headendId != null && headendId.isNotEmpty()) {
                        contentType = "channel"
                        if (headendId == "TW00200") {
                            contentType = "freechannel"
                        }
                    } else {
                        return
                    }
                }
                appKey = contentType
            }
        }
    }

    /**
     * Each new dot starts hidden, gets the small-image selector background, and is added to both
     * the layout and the cache. Adding it to the LinearLayout gives it LinearLayout.LayoutParams,
     * which createBannerDot relies on when it casts them.
     */
    private fun createSmallBannerView(id: Int): CatchImageView {
        val view = CatchImageView(context)
        view.id = id

        Log.e(TAG, "createSmallBannerViewHolder: id $id ")
        view.scaleType = ImageView.ScaleType.FIT_XY
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.visibility = View.GONE
        view.setBackgroundResource(R.drawable.selector_main_menu_small_image_button)
        bannerPageLayout?.addView(view)
        smallBannerViews!![id] = view
        return view
    }

    /**
     * Only one MessageDialog2 stays open at a time: the previous one is dismissed before the new
     * one is stored.
     */
    private fun createAlertDialog(): MessageDialog2 {
        dialog?.let {
            it.dismiss()
            dialog = null
        }
        return MessageDialog2(context).also { dialog = it }
    }
    /**
     * Binds views to fields and attaches the banner touch handler. It must run before
     * setupMainMenuListeners, which uses mainMenu.
     */
    private fun bindViews() {
        mainMenu = findViewById(R.id.litv_main_menu)
        bannerView = findViewById(R.id.img_home_banner)
        bannerView?.setBackgroundResource(R.drawable.none)
        arrowUpView = findViewById(R.id.img_menu_arrow_up)
        arrowDownView = findViewById(R.id.img_menu_arrow_down)
        accountText = findViewById(R.id.txt_account)
        bannerPageLayout = findViewById(R.id.layout_banner_page)
        scrollView = findViewById(R.id.scroll_view_horizontal)
        setupBannerTouchListener()
    }

    private fun getPresenter(): LiTVHomeActivityPresenter {
        if (presenter == null) {
            presenter = LiTVHomeActivityPresenterImpl(this)
        }
        return presenter!!
    }

    private fun setupMainMenuListeners() {
        mainMenu?.setStatusListener(object : LitvMainMenu.StatusListener {

            // Called whenever the menu shows a new banner. It loads the large image, a fallback
            // image, or the offline image. It then builds or restyles the dots, but only when the
            // flag asks for focus-aware updates and count is above 0.
            override fun onBannerChanged(
                bannerType: Int,
                imageUrl: String?,
                title: String?,
                intent: Intent?,
                count: Int,
                smallImagesMap: HashMap<Int, String>,
                selectedIndex: Int,
                bannerContentSlideOnlyWithoutForcingFocus: Boolean
            ) {
                if (isFinishing) {
                    return
                }

                // Network state decides which image is loaded. The check runs before the null
                // check on the banner view.
                val online = NetworkHandler.getInstance(context).isOnline(applicationContext)
                if (bannerView == null) {
                    return
                }
                // The previous click action and focusability are cleared first. That way, a banner
                // with no image or an offline state cannot launch the intent of an earlier banner.
                bannerView!!.setOnClickListener(null)
                bannerView!!.isFocusable = false

                if (online) {

                    if (imageUrl != null) {
                        // The image on screen now is used as the placeholder, so the banner does
                        // not go blank while the next image loads.
                        Glide.with(this@LiTVHomeActivityV2)
                            .load(imageUrl)
                            .placeholder(bannerView!!.drawable)
                            .centerCrop()
                            .listener(object : RequestListener<Drawable> {

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // load finished: 已經成功看到圖片內容 → 送 impression
                                    logSliderImpression(title!!, selectedIndex, imageUrl)
                                    // Returning false lets Glide place the image in the view as
                                    // usual.
                                    return false
                                }

                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }
                            })
                            .into(bannerView!!)
                        // parseDeepLink runs before the launch so that appKey points at the linked
                        // item when focus is restored on return. Any exception is swallowed, so a
                        // failed launch does nothing visible.
                        bannerView!!.setOnClickListener {
                            if (intent != null) {
                                try {
                                    parseDeepLink(intent)
                                    startActivity(intent)
                                    getPresenter().onLeave()
                                    logSliderClick(title!!, selectedIndex)
                                } catch (e1: Exception) {
                                }
                            }
                        }
                    } else {
                        Glide.with(this@LiTVHomeActivityV2)
                            .load(R.drawable.main_menu_default_banner)
                            .into(bannerView!!)
                    }
                } else {
                    Glide.with(this@LiTVHomeActivityV2)
                        .load(R.drawable.home_default_no_network)
                        .centerCrop()
                        .into(bannerView!!)
                }

                // A banner with no small images hides any dots left over from the previous banner.
                if (count == 0) {
                    hideSmallBanners()
                }

                // Dots are rebuilt only when selectedIndex is 0; other indexes just restyle the
                // existing dots. Example: with count 3 and index 0, every dot is hidden, then ids
                // start..start+2 are reused or created and reloaded. With index 2, dot 2 is scaled
                // to 1.0, dots 0 and 1 to 0.83, and the row scrolls.
                if (!bannerContentSlideOnlyWithoutForcingFocus && count > 0) {
                    for (i in 0 until count) {
                        if (selectedIndex == 0) {
                            if (i == 0) hideSmallBanners()
                            val placeHolder = if (bannerType == LitvMainMenu.MenuItem.BannerType.LANDSCAPE) R.drawable.landscape else R.drawable.portrait
                            val smallImageView = createBannerDot(smallBannerStartId + i, i, count, bannerType)
                            smallImageView.visibility = View.VISIBLE
                            // Cancels any earlier load on a reused view, so an old image cannot
                            // land on it after the new request starts.
                            Glide.with(this@LiTVHomeActivityV2).clear(smallImageView)
                            val reqHolder = Glide.with(this@LiTVHomeActivityV2).load(smallImagesMap[i]).placeholder(placeHolder).centerCrop()
                            reqHolder.listener(object : RequestListener<Drawable> {
                                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean { return false }
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean { return false }
                            }).apply(RequestOptions.bitmapTransform(RoundedCorners(8))).into(smallImageView)
                        }

                        val current = smallBannerViews!![smallBannerStartId + i]
                        if (current != null) {
                            if (i == selectedIndex) {
                                current.scaleX = 1f
                                current.scaleY = 1f
                                current.isSelected = true
                                mainMenu?.setViewForAdContent(current)

                                // Scrolls just enough to show the selected dot's right edge.
                                // Example: x 900, dot width 200, visible width 1000 gives a scroll
                                // to 100. The scroll is posted so it runs after the current layout
                                // pass.
                                val x = current.x.toInt()
                                val clientW = scrollView!!.measuredWidth
                                val currentW = current.measuredWidth
                                val currentScrollX = scrollView!!.scrollX

                                if (x + currentW > clientW) {
                                    scrollView!!.post { scrollView?.smoothScrollTo(x + currentW - clientW, 0) }
                                }
                                if (x == 0) scrollView!!.post { scrollView?.smoothScrollTo(0, 0) }
                            } else {
                                current.scaleX = .83f
                                current.scaleY = .83f
                                current.isSelected = false
                            }
                        }
                    }
                }
            }

            // Both arrows are hidden first. Each one is shown again only when its flag is true.
            override fun onArrowVisibilityChanged(isScrolledToTop: Boolean, isScrolledToBottom: Boolean) {
                arrowUpView!!.visibility = View.GONE
                arrowDownView!!.visibility = View.GONE
                if (isScrolledToTop) arrowUpView!!.visibility = View.VISIBLE
                if (isScrolledToBottom) arrowDownView!!.visibility = View.VISIBLE
            }
        })

        // Handles key-down events on menu items. Up, down and left feed the key sequence. Right
        // moves focus to the current banner dot when the menu has one.
        mainMenu?.setOnItemKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                userInteracted = true
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP,
                    KeyEvent.KEYCODE_DPAD_DOWN,
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // An up key when no sequence is running starts one with "w". After that,
                        // each up, down or left key is added, and a case-insensitive match with
                        // secretCode opens FactoryModeActivity.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && !secretSequenceActive) {
                            secretSequenceActive = true
                            secretInput = "w"
                            Log.e(TAG, "pw_value: $secretInput")
                        } else if (secretSequenceActive && appendSecretKey(keyCode)) {
                            Log.e(TAG, "pw_value: $secretInput")
                            if (secretInput.equals(secretCode, ignoreCase = true)) {
                                val intent = Intent(applicationContext, FactoryModeActivity::class.java)
                                intent.putExtra("key", "value")
                                startActivity(intent)
                                getPresenter().onLeave()
                            }
                        }
                    }
                    // Consumed only when an ad content view exists. Otherwise the event falls
                    // through to the menu's default handling.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (mainMenu?.viewForAdContent != null) {
                            Log.e(TAG, "setOnItemKeyListener: mainMenu?.viewForAdContent != null")
                            v.isSelected = true
                            mainMenu?.viewForAdContent!!.requestFocus()
                            return@setOnItemKeyListener true
                        }
                    }
                }
            }
            // Returning false lets the menu handle the key as well.
            false
        }

        // When offline, opens Wi-Fi settings. When the presenter is not ready, shows a 3.5-second
        // wait toast. Otherwise it launches the item, stores its appKey and logs the title.
        // ActivityNotFoundException shows the not-installed toast. Any other failure, including
        // one after the launch has started, shows the generic toast.
        mainMenu?.setOnItemClickListener { v: View, intent: Intent ->
            val online = NetworkHandler.getInstance(context).isOnline(applicationContext)
            try {
                if (!online) {
                    startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    getPresenter().onLeave()
                } else {
                    try {
                        if (getPresenter().isReady()) {
                            startActivity(intent)
                            getPresenter().onLeave()
                            val button = v as LitvButtonV3
                            if (v.tag is LitvMainMenu.MenuItem) {
                                val buttonData = v.tag as LitvMainMenu.MenuItem
                                appKey = buttonData.appKey
                            }
                            val title = button.text as String
                            sendMenuEvent(title)
                        } else {
                            ToastHelper.showToast(this, "服務載入中，請稍候再進入。", 3500)
                        }
                    } catch (e1: ActivityNotFoundException) {
                        showNotInstalledToast()
                    }
                }
            } catch (e2: Exception) {
                showUnknownErrorToast()
            }
        }
    }

    /**
     * Reuses the cached dot or creates one, then sizes it by banner type. Up and down focus are
     * pinned to the dot itself, so those keys reach the key listener below instead of leaving the
     * row.
     */
    private fun createBannerDot(buttonTag: Int, index: Int, maxSize: Int, bannerType: Int): CatchImageView {
        if (smallBannerViews == null) {
            smallBannerViews = HashMap<Int, CatchImageView>()
        }
        val view = smallBannerViews!![buttonTag] ?: createSmallBannerView(buttonTag)

        val lp = view.layoutParams as LinearLayout.LayoutParams
        lp.height = resources.getDimension(R.dimen.banner_view_page_dot_height_v2).toInt()
        lp.width = resources.getDimension(R.dimen.banner_view_page_dot_width_v2).toInt()
        lp.leftMargin = resources.getDimension(R.dimen.banner_view_page_dot_left_margin_v2).toInt()
        lp.rightMargin = resources.getDimension(R.dimen.banner_view_page_dot_right_margin_v2).toInt()

        if (bannerType == LitvMainMenu.MenuItem.BannerType.LANDSCAPE) {
            lp.height = resources.getDimension(R.dimen.banner_view_page_dot_land_height_v2).toInt()
            lp.width = resources.getDimension(R.dimen.banner_view_page_dot_land_width_v2).toInt()
            lp.leftMargin = resources.getDimension(R.dimen.banner_view_page_dot_land_left_margin_v2).toInt()
            lp.rightMargin = resources.getDimension(R.dimen.banner_view_page_dot_land_right_margin_v2).toInt()
        }

        // Outer margins are removed at the ends of the row. With 4 dots, dot 0 loses its left
        // margin and dot 3 loses its right margin.
        if (index == 0) lp.leftMargin = 0
        if (index == maxSize - 1) lp.rightMargin = 0

        view.layoutParams = lp
        view.nextFocusUpId = view.id
        view.nextFocusDownId = view.id

        val _this = this
        // Left on the first dot, or Back, returns focus to the menu's last focused button. Digits
        // are forwarded to that button. Up and down move the menu selection (changing page at an
        // edge) while focus comes back to the first dot. None of this happens when the last button
        // cannot be found.
        view.setOnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                var goLastButton = false
                if (v.id == _this.smallBannerStartId && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    goLastButton = true
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goLastButton = true
                }
                val lastButtonId = _this.mainMenu?.lastButtonId
                if (lastButtonId != null) {
                    val lastButton = findViewById<Button>(lastButtonId)
                    lastButton?.let {
                        if (goLastButton) {
                            it.requestFocus()
                            return@setOnKeyListener true
                        }
                        if (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) {
                            return@setOnKeyListener it.dispatchKeyEvent(event)
                        }

                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            _this.secretSequenceActive = false
                            val direction = if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) View.FOCUS_DOWN else View.FOCUS_UP
                            // When the search finds no other button, the menu changes page
                            // instead, if a page exists in that direction. A null search result
                            // leaves everything as it is but still consumes the key.
                            lastButton.focusSearch(direction)?.let { nextButton ->
                                if (nextButton != lastButton) {
                                    _this.mainMenu?.clearSelection()
                                    nextButton.requestFocus()
                                    nextButton.isSelected = true
                                } else {
                                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                        if (_this.mainMenu?.hasNextPage() == true) {
                                            _this.mainMenu?.nextPage()
                                            _this.mainMenu?.topButton?.isSelected = true
                                        }
                                    } else {
                                        if (_this.mainMenu?.hasPreviousPage() == true) {
                                            _this.mainMenu?.previousPage()
                                            _this.mainMenu?.bottomButton?.isSelected = true
                                        }
                                    }
                                }
                                val first = _this.smallBannerViews?.get(smallBannerStartId)
                                first?.let { if (it.visibility == View.VISIBLE) it.requestFocus() }
                            }
                            return@setOnKeyListener true
                        }
                    }
                }
            }
            false
        }

        // A focused dot tells the menu to show its banner index and grows to full size. A dot
        // losing focus shrinks to 0.83. In both cases the selected state is cleared.
        view.setOnFocusChangeListener { _: View, hasFocus: Boolean ->
            view.isSelected = false
            if (hasFocus) {
                Log.e(TAG, "view.setOnFocusChangeListener: getSmallBannerImageViewVisibleCount()=" + getSmallBannerImageViewVisibleCount())
                Log.e(TAG, "view.setOnFocusChangeListener: maxSize=$maxSize")
                userInteracted = true
                mainMenu?.onAdContentFocused()
                mainMenu?.setBannerIndex(index)
                view.scaleX = 1f
                view.scaleY = 1f
            } else {
                view.scaleX = .83f
                view.scaleY = .83f
            }
        }

        // Clicking a dot runs the large banner's current click action.
        view.setOnClickListener { _: View -> bannerView!!.callOnClick() }
        return view
    }

    /**
     * Counts the visible ImageView children of the dot row. It is used only for logging.
     */
    private fun getSmallBannerImageViewVisibleCount(): Int {
        var counter = 0
        for (view in bannerPageLayout?.children!!) {
            if (view is ImageView) {
                if (view.getVisibility() == View.VISIBLE) {
                    counter++
                }
            }
        }
        return counter
    }


    /**
     * Hides the dots and clears their images and selection, but leaves them in the layout and
     * cache for reuse.
     */
    private fun hideSmallBanners() {
        for (view in bannerPageLayout?.children!!) {
            if (view is ImageView) {
                view.setImageBitmap(null)
                view.setImageDrawable(null)
                view.isSelected = false
                view.visibility = View.GONE
            }
        }
    }

    /**
     * Sends a "Menu" analytics event carrying the clicked item's title.
     */
    private fun sendMenuEvent(titleName: String) {
        val map = Bundle()
        map.putString("title", titleName)
        LogReporter.getInstance()
            .logFirebaseEvent(this, "Menu", map)
    }

    /**
     * The index is reported 1-based. Example: picIndex 0 and name "A" give title "1|A" and index
     * 1.
     */
    private fun logSliderClick(name: String, picIndex: Int) {
        val params = Bundle()
        params.putString("title", "${picIndex + 1}|$name")
        params.putLong("index", (picIndex + 1).toLong())
        LogReporter.getInstance().logFirebaseEvent(this, "slider_click", params)
        Log.e(TAG, "sendFirebaseEventForSliderClick send: $name|$picIndex")
    }

    /**
     * The name, index and URL together form the key, so each banner image is reported once until
     * the next onPause. Reloading the same image while it is still on screen does not log it
     * again.
     */
    private fun logSliderImpression(name: String, picIndex: Int, img: String) {
        var eventKey = "$name|$picIndex|$img"
        if (!getTrackedImpressions().containsKey(eventKey)) {
            getTrackedImpressions()[eventKey] = "1"
            val params = Bundle()
            params.putString("title", "${picIndex + 1}|$name")
            params.putLong("index", (picIndex + 1).toLong())
            LogReporter.getInstance().logFirebaseEvent(this, "slider_impression", params)
            Log.e(TAG, "sendFirebaseEventForSliderImpression send: $picIndex|$img")
        }
    }

    /**
     * A screen-off broadcast marks the screen as off and kills the process right away. The
     * screen-on branch resets the flag, but only when it is delivered to a registration that
     * includes that action.
     */
    class ScreenStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == Intent.ACTION_SCREEN_OFF) {
                Log.e("LiTVHomeActivity", "ACTION_SCREEN_OFF")
                isScreenOn = false
                android.os.Process.killProcess(android.os.Process.myPid())
            } else if (intent.action == Intent.ACTION_SCREEN_ON) {
                Log.e("LiTVHomeActivity", "ACTION_SCREEN_ON")
                isScreenOn = true
            }
        }

        companion object {
            /**
             * Shared by every instance, and only the receiver can change it. onPause reads it to
             * decide whether to finish.
             */
            var isScreenOn: Boolean = true
                private set
        }
    }

}
