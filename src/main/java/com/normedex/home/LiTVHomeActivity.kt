/*
 * Runs the TV home screen: a main menu, a rotating banner with numbered page-dot buttons, page
 * arrows and an account label, all wired up in onCreate. HomeInitHandler is created lazily by
 * getPresenter and calls back through the TicketListView overrides (showList, showLoading,
 * showDetail, hideLoading, refresh, showToast) to fill or refuse the screen. Intent data sets
 * forceFocusAppKey, which showList later uses to choose the menu button to focus. Key presses and
 * dot focus set skipMenuUpdate and onResume clears it, so unchanged menu data does not pull focus
 * away from the user. A screen-off broadcast kills the process.
 */
package com.normedex.home

import account.ticket.TicketListView
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import app.channel.AddChannelDialogHelper
import app.device2.DeviceIdentity
import app.error.ServiceError
import app.logging.LogReporter
import app.mainmenu.HomeInitHandler
import app.mainmenu.HomeLifecycle
import app.network.NetworkHandler
import app.watchnext.WatchNextProgramManager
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
import display.DisplayActivity
import version.VersionChecker

class LiTVHomeActivity : DisplayActivity(), TicketListView {

    /**
     * Set to this in onCreate before any other setup, so it is non-null for every callback that
     * runs after creation.
     */
    private var activityContext: Context? = null

    val tag = LiTVHomeActivity::class.java.simpleName
    /**
     * Compared, ignoring case, with keySequence in onKeyDown; 15 letters, each one added by
     * handlePasswordKey for a d-pad press.
     */
    private val passwordSequence = "wwwaaassswaswas"
    private var mainMenu: LitvMainMenu? = null
    private var bannerImage: ImageView? = null
    private var arrowUpImage: ImageView? = null
    private var arrowDownImage: ImageView? = null
    private var accountText: TextView? = null
    private var bannerPageLayout: LinearLayout? = null
    /**
     * Lazy, so the helper is first built on the first onActivityResult or onResume that uses it.
     */
    private val themeManager by lazy { AddChannelDialogHelper() }
    private val watchNextHelper by lazy { WatchNextProgramManager() }
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * True while d-pad presses are being recorded into keySequence; DPAD_UP turns it on in
     * onKeyDown and handlePasswordKey turns it off.
     */
    private var passwordMode = false
    private var keySequence = ""
    private var alertDialog: MessageDialog2? = null
    private var screenOffReceiver: BroadcastReceiver? = null
    /**
     * App key that showList asks the menu to focus; set from the URI's appkey, from deep-link
     * parsing, or from the tag of the menu button last clicked.
     */
    private var forceFocusAppKey: String? = null
    /**
     * Set by any onKeyDown and by page-dot focus, cleared in onResume; when true, showList returns
     * early for unchanged data so focus stays where the user left it.
     */
    private var skipMenuUpdate = false
    private var presenter: HomeLifecycle? = null
    /**
     * Keys of banner impressions already reported; built by getSendSliderImpression and dropped in
     * onPause, so each visit reports each banner once.
     */
    private var iSendSliderImpression: HashMap<String, String>? = null

    /**
     * The flag lives in the companion object, so it is shared by all receiver instances for the
     * life of the process.
     */
    class ScreenReceiver : BroadcastReceiver() {
        companion object {
            private var isScreenOn = true // 預設為開啟

            fun isScreenOn(): Boolean {
                return isScreenOn
            }
        }

        /**
         * Screen off clears the flag and then kills the whole process; onPause also reads the flag
         * and finishes the activity when it is false.
         */
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == Intent.ACTION_SCREEN_OFF) {
                Log.e("LiTVHomeActivity", "ACTION_SCREEN_OFF")
                isScreenOn = false
                Process.killProcess(Process.myPid())
            } else if (intent.action == Intent.ACTION_SCREEN_ON) {
                Log.e("LiTVHomeActivity", "ACTION_SCREEN_ON")
                isScreenOn = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(tag, "onCreate")
        setContentView(R.layout.activity_binding_home)
        activityContext = this
        bindViews()
        setupMainMenuListeners()
        readCallFrom(intent.extras)
        parseAppKey(intent)
        LogReporter.getInstance().setModel(DeviceIdentity.getDeviceFingerprint())
        // The presenter is created here on first use and started only after views and listeners
        // exist, because its callbacks write to those views.
        getPresenter().init()
        // Only ACTION_SCREEN_OFF is registered; the receiver is removed again in onDestroy.
        val screenOffFilter = IntentFilter(Intent.ACTION_SCREEN_OFF)
        screenOffReceiver = ScreenReceiver()
        registerReceiver(screenOffReceiver, screenOffFilter)
    }

    /**
     * Copies the EXTRA_KEY_FROM extra into VersionChecker. A missing bundle, a missing key or an
     * empty value all give "", and setCallFrom is called either way, so an earlier value is
     * overwritten. Called from both onCreate and onNewIntent.
     */
    private fun readCallFrom(bundle: Bundle?) {
        Log.e(tag, "ThemeManager.getCallFrom: " + VersionChecker.getCallFrom(activityContext))
        var from = ""
        if (bundle != null) {
            try {
                val del = bundle.getString("EXTRA_KEY_FROM") ?: ""

                if (!del.equals("", ignoreCase = true)) {
                    from = del
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        Log.e(tag, "mBundle.from: $from")
        VersionChecker.setCallFrom(activityContext, from)
        Log.e(tag, "ThemeManager.getCallFrom: " + VersionChecker.getCallFrom(activityContext))
    }

    /**
     * Adds one letter for each arrow key: UP gives w, DOWN gives s, LEFT gives a. Any other key,
     * including RIGHT, ends password mode and returns false. Once 16 or more letters are stored,
     * the next key also ends the mode, so a wrong entry cannot grow without limit. The next
     * DPAD_UP in onKeyDown then starts again from "w".
     */
    private fun handlePasswordKey(keyCode: Int): Boolean {
        if (keySequence.length >= 16) {
            passwordMode = false
            return false
        }
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> keySequence += "w"
            KeyEvent.KEYCODE_DPAD_DOWN -> keySequence += "s"
            KeyEvent.KEYCODE_DPAD_LEFT -> keySequence += "a"
            else -> {
                passwordMode = false
                return false
            }
        }
        return true
    }

    /**
     * Only the appkey query parameter is used here. A URI without it sets forceFocusAppKey to
     * null, because getQueryParameter returns null for a missing key. An intent without data
     * leaves the current value unchanged.
     */
    private fun parseAppKey(intent: Intent) {
        val url = intent.data
        if (url != null) {
            Log.b(tag, "scheme: " + url.scheme)
            Log.b(tag, "host: " + url.host)
            Log.b(tag, "port: " + url.port)
            Log.b(tag, "path: " + url.path)
            Log.b(tag, "queryString: " + url.query)
            Log.b(tag, "queryParameter: " + url.getQueryParameter("appkey"))
            forceFocusAppKey = url.getQueryParameter("appkey")
        }
    }

    /**
     * Called before a banner intent is launched, so the menu button related to the banner is
     * focused on return. For view=vod or view=detail with content_type=movie, the key becomes
     * "movie"; with no content_type, nothing changes. For any other view, the key first becomes
     * the view value and the method returns, unless the view is channel with a headend_id. That
     * case gives "freechannel" for TW00200 and "channel" for any other id.
     */
    private fun parseDeepLink(intent: Intent) {
        val url = intent.data
        if (url != null) {
            Log.b(tag, "scheme: " + url.scheme)
            Log.b(tag, "host: " + url.host)
            Log.b(tag, "port: " + url.port)
            Log.b(tag, "path: " + url.path)
            Log.b(tag, "queryString: " + url.query)
            Log.b(tag, "queryParameter: " + url.getQueryParameter("appkey"))


            val view = url.getQueryParameter("view")
            var contentType = url.getQueryParameter("content_type")
            val headendID = url.getQueryParameter("headend_id")

            if (view != null && view.isNotEmpty()) {
                if (view.equals("vod", true) || view.equals("detail", true)) {
                    if (contentType != null && contentType.isNotEmpty()) {
                        forceFocusAppKey = contentType
                    } else {
                        return
                    }
                } else {
                    contentType = "channel"
                    val isChannel = view.equals("channel", true)
                    forceFocusAppKey = view
                    if (!isChannel || headendID == null || headendID.isEmpty()) {
                        return
                    }
                    if (headendID == "TW00200") {
                        contentType = "freechannel"
                    }
                    forceFocusAppKey = contentType
                }
            }
        }
    }

    /**
     * Dismisses and drops the previous alert before making a new one, so at most one
     * MessageDialog2 from this method is on screen.
     */
    private fun getAlertDialog(): MessageDialog2 {
        alertDialog?.dismiss()
        alertDialog = null
        alertDialog = MessageDialog2(activityContext)
        return alertDialog!!
    }

    /**
     * Casts to nullable types, so a layout without one of these ids leaves that field null instead
     * of throwing here.
     */
    private fun bindViews() {
        mainMenu = findViewById<View>(R.id.litv_main_menu) as LitvMainMenu?
        bannerImage = findViewById<View>(R.id.img_home_banner) as ImageView?
        bannerImage?.setBackgroundResource(R.drawable.none)
        arrowUpImage = findViewById<View>(R.id.img_menu_arrow_up) as ImageView?
        arrowDownImage = findViewById<View>(R.id.img_menu_arrow_down) as ImageView?
        accountText = findViewById<View>(R.id.txt_account) as TextView?
        bannerPageLayout = findViewById<View>(R.id.layout_banner_page) as LinearLayout?
    }

    /**
     * Logs the clicked menu button's text under the title key of a Firebase Menu event.
     */
    private fun sendMenuClickEvent(menuName: String) {
        val param = Bundle()
        param.putString("title", menuName)
        LogReporter.getInstance().logFirebaseEvent(this@LiTVHomeActivity, "Menu", param)
    }

    /**
     * The reported index is 1-based: index 0 titled "News" is sent as title "1|News" with index 1.
     */
    private fun sendSliderClickEvent(menuName: String, index: Int) {
        val param = Bundle()
        param.putString("title", (index + 1).toString() + "|" + menuName)
        param.putLong("index", (index + 1).toLong())
        LogReporter.getInstance().logFirebaseEvent(this@LiTVHomeActivity, "slider_click", param)
        Log.e(tag, "sendFirebaseEventForSliderClick send: $menuName|$index")
    }

    /**
     * The dedup key is title|index|url. "News", 0 and url u give key "News|0|u", so repeat loads
     * of the same banner in one visit are not reported again.
     */
    private fun sendSliderImpressionEvent(menuName: String, index: Int, url: String) {
        // 不重複發送上次紀錄過的 title + index + url
        val key = "$menuName|$index|$url"
        if (!getSendSliderImpression().containsKey(key)) {
            getSendSliderImpression().put(key, "1")
        } else {
            return
        }

        val param = Bundle()
        param.putString("title", (index + 1).toString() + "|" + menuName)
        param.putLong("index", (index + 1).toLong())
        LogReporter.getInstance().logFirebaseEvent(this@LiTVHomeActivity, "slider_impression", param)
        Log.e(tag, "sendFirebaseEventForSliderImpression send: $index|$url")
    }

    /**
     * The status listener draws the banner and page dots for each slide change and sets the arrow
     * visibility. The item listener starts the target of a clicked menu button.
     */
    private fun setupMainMenuListeners() {
        mainMenu?.setStatusListener(object : LitvMainMenu.StatusListener {
            // Called for each banner change. It redraws the image and resets the click target, and
            // it rebuilds the dots only when the change was not triggered by the user.
            override fun onAdContent(
                currentImageIndex: Int,
                imageUrl: String?,
                imageTitle: String?,
                imageIntent: Intent?,
                count: Int,
                smallImagesMap: HashMap<Int, String>,
                targetImageIndex: Int,
                isUserActionTrigger: Boolean
            ) {
                Log.e(tag, "onImageChange: $imageUrl, imageTitle: $imageTitle, targetImageIndex: $targetImageIndex / $count, isUserAction: $isUserActionTrigger")
                val hasInternet = NetworkHandler.getInstance(activityContext).isOnline(applicationContext)
                // The click action and focusability are cleared first, so a default or offline
                // banner has no action left over from the previous slide.
                bannerImage!!.setOnClickListener(null)
                bannerImage!!.isFocusable = false
                // Offline, or with no URL, only a local drawable is shown: the generic banner when
                // online and the no-network image when offline. No impression or click is wired in
                // this case.
                if (!hasInternet || imageUrl == null) {
                    Glide.with(applicationContext)
                            .load(if (hasInternet) R.drawable.main_menu_default_banner else R.drawable.home_default_no_network)
                            .centerCrop()
                            .into(bannerImage!!)
                } else {
                    // The current drawable is used as the placeholder, so the old slide stays
                    // visible until the new one arrives. Both error and fallback show the
                    // no-network image.
                    Glide.with(applicationContext)
                            .load(imageUrl)
                            .placeholder(bannerImage!!.drawable)
                            .error(R.drawable.home_default_no_network)
                            .fallback(R.drawable.home_default_no_network)
                            .centerCrop()
                            .listener(
                                object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        // Returning false lets Glide go on and put the error
                                        // drawable into the view.
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>?,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        // The impression is reported only after the image has
                                        // actually loaded. Returning false still lets Glide set
                                        // the drawable.
                                        sendSliderImpressionEvent(imageTitle ?: "", targetImageIndex, imageUrl)
                                        return false
                                    }
                                }
                            )
                            .into(bannerImage!!)
                    // A click on the banner, or on a page dot through callOnClick, parses the
                    // banner intent's deep link, starts it and reports the click. Any exception is
                    // swallowed.
                    bannerImage!!.setOnClickListener {
                        imageIntent?.let {
                            try {
                                parseDeepLink(it)
                                startActivity(it)
                                sendSliderClickEvent(imageTitle!!, targetImageIndex)
                            } catch (e: java.lang.Exception) { }
                        }
                    }
                }
                // rebuild the page dots when not triggered by user action
                if (!isUserActionTrigger) {
                    // Skipped when the user changed the slide, so the dots in the layout,
                    // including the one holding focus, are not removed.
                    bannerPageLayout?.removeAllViews()
                    if (count > 0) {
                        for (i in 0 until count) {
                            val pageView = Button(activityContext)
                            // Ids start at 13200, so the key listener recognises the first dot by
                            // id 13200 and sends LEFT from it back to the menu.
                            pageView.id = 13200 + i
                            pageView.text = (i + 1).toString()
                            pageView.textSize = 22f
                            pageView.setBackgroundResource(R.drawable.selector_main_menu_image_button)
                            val resources = this@LiTVHomeActivity.resources
                            // Only the dot for targetImageIndex is drawn highlighted, and it is
                            // passed to the menu via setViewForAdContent; the other dots get the
                            // normal color at 0.65 alpha.
                            if (i == targetImageIndex) {
                                pageView.setTextColor(resources.getColor(R.color.main_menu_banner_page_dot_text_color_focused))
                                pageView.alpha = 1f
                                mainMenu?.setViewForAdContent(pageView)
                            } else {
                                pageView.setTextColor(resources.getColor(R.color.main_menu_banner_page_dot_text_color_normal))
                                pageView.alpha = 0.65f
                            }
                            bannerPageLayout?.addView(pageView)
                            // The layout params exist only after addView, which is why they are
                            // read and sized after the dot has been added.
                            val params = pageView.layoutParams as LinearLayout.LayoutParams
                            params.height = resources.getDimension(R.dimen.banner_view_page_dot_height).toInt()
                            params.width = resources.getDimension(R.dimen.banner_view_page_dot_width).toInt()
                            params.leftMargin = resources.getDimension(R.dimen.banner_view_page_dot_left_margin).toInt()
                            params.rightMargin = resources.getDimension(R.dimen.banner_view_page_dot_right_margin).toInt()
                            pageView.layoutParams = params
                            // Up and down focus point back to the dot itself, so vertical moves
                            // stay inside the dot row unless the key listener moves focus.
                            pageView.nextFocusUpId = pageView.id
                            pageView.nextFocusDownId = pageView.id
                            pageView.setOnKeyListener { view, keyCode, event ->
                                if (event.action == KeyEvent.ACTION_DOWN) {
                                    // LEFT on the first dot, BACK, UP and DOWN give focus back to
                                    // the menu's last button. When that button cannot be found,
                                    // the key is not consumed.
                                    if ((view.id == 13200 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                                            || keyCode == KeyEvent.KEYCODE_BACK
                                            || keyCode == KeyEvent.KEYCODE_DPAD_UP
                                            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                        val lastMenuButtonId = mainMenu?.lastButtonId
                                        if (lastMenuButtonId != null) {
                                            val lastMenuButton = findViewById(lastMenuButtonId) as Button?
                                            if (lastMenuButton != null) {
                                                lastMenuButton.requestFocus()
                                                return@setOnKeyListener true
                                            }
                                        }
                                    }
                                    // Digit keys are forwarded to the last menu button, so a
                                    // number typed while on a dot goes to the menu.
                                    if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                                        val lastMenuButtonId = mainMenu?.lastButtonId
                                        if (lastMenuButtonId != null) {
                                            val lastMenuButton = findViewById(lastMenuButtonId) as Button?
                                            if (lastMenuButton != null) {
                                                return@setOnKeyListener lastMenuButton.dispatchKeyEvent(event)
                                            }
                                        }
                                    }
                                }
                                false
                            }
                            // Every dot is reset to normal first, then the focused one is
                            // highlighted. Focusing a dot stops the countdown and shows that
                            // slide, and sets skipMenuUpdate so a refresh of unchanged data does
                            // not move focus.
                            pageView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                                for (v in bannerPageLayout?.children!!) {
                                    if (v is Button) {
                                        v.setTextColor(resources.getColor(R.color.main_menu_banner_page_dot_text_color_normal))
                                        v.alpha = 0.65f
                                    }
                                }
                                if (hasFocus) {
                                    skipMenuUpdate = true
                                    mainMenu?.stopAdCountdown()
                                    mainMenu?.showAdAt(i)
                                    pageView.setTextColor(resources.getColor(R.color.main_menu_banner_page_dot_text_color_focused))
                                    pageView.alpha = 1f
                                }
                            }
                            // A dot click does whatever the banner's current click listener does,
                            // or nothing when it was set to null.
                            pageView.setOnClickListener {
                                bannerImage!!.callOnClick()
                            }
                        }
                    }
                }
            }
            // Both arrows are hidden first, then each is shown only when asked for, so any pair of
            // flags gives a matching state.
            override fun updatePageArrows(upArrowVisible: Boolean, downArrowVisible: Boolean) {
                arrowUpImage!!.visibility = View.GONE
                arrowDownImage!!.visibility = View.GONE
                if (upArrowVisible) {
                    arrowUpImage!!.visibility = View.VISIBLE
                }
                if (downArrowVisible) {
                    arrowDownImage!!.visibility = View.VISIBLE
                }
            }
        })
        // Offline, a click opens the Wi-Fi settings instead of the target. Online, the intent
        // starts only after the presenter reports it is initialized; otherwise a wait toast is
        // shown.
        mainMenu?.setOnItemClickListener { v, intent ->
            val hasInternet = NetworkHandler.getInstance(activityContext).isOnline(applicationContext)
            try {
                if (!hasInternet) {
                    startActivity(Intent("android.settings.WIFI_SETTINGS"))
                } else {
                    try {
                        // ActivityNotFoundException from startActivity gives the not-installed
                        // toast. Any other exception, such as v not being a LitvButtonV3, reaches
                        // the outer catch and the unknown-error toast.
                        if (getPresenter().isInitialized()) {
                            startActivity(intent)
                            val button = v as LitvButtonV3
                            if (button.tag is LitvMainMenu.MenuGroup) {
                                // Saves the clicked group's app key, so showList focuses this
                                // button again when the menu is refreshed after returning.
                                forceFocusAppKey = (button.tag as LitvMainMenu.MenuGroup).appKey
                            }
                            sendMenuClickEvent(button.text as String)
                        } else {
                            ToastHelper.showToast(this@LiTVHomeActivity, "服務載入中，請稍候再進入。", 3500)
                        }
                    } catch (e: ActivityNotFoundException) {
                        showNotInstalledToast()
                    }
                }
            } catch (e: Exception) {
                showUnknownErrorToast()
            }
        }
    }

    /**
     * On API 26 and above, clears Watch Next programs through watchNextHelper; the Android TV
     * Watch Next APIs require Android O.
     */
    override fun showLoading() {
        Log.e(tag, " updateAndroidTVWatchNextProgram ")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            watchNextHelper.clearAll(this)
        }
    }

    /**
     * New data replaces the menu items; the unchecked cast assumes the list holds MenuGroup items.
     * Unchanged data skips that step, and also skips refocusing while skipMenuUpdate is set.
     * Otherwise focus goes to forceFocusAppKey, or to the paid button when logged in, or to the
     * free button.
     */
    override fun showList(menuItems: ArrayList<*>, isSameData: Boolean) {
        Log.e(tag, "updateMainMenuItems isSameData: $isSameData")
        if (isSameData) {
            if (skipMenuUpdate) {
                return
            }
        } else {
            mainMenu?.setMenuItems(menuItems as ArrayList<LitvMainMenu.MenuGroup>)
        }
        Log.e(tag, "updateMainMenuItems appKeyForForceFocus: $forceFocusAppKey")
        // A null or empty key both fall through to the login-based choice.
        if (forceFocusAppKey != null && forceFocusAppKey!!.isNotEmpty()) {
            mainMenu?.postFocusAppKey(forceFocusAppKey)
        } else {
            if (getPresenter().isLoggedIn(this)) {
                mainMenu?.postFocusPaidButton()
            } else {
                mainMenu?.postFocusFreeButton()
            }
        }
    }

    /**
     * The TicketListView context is the application context, not the activity.
     */
    override fun getContext(): Context {
        return applicationContext
    }

    fun showNotInstalledToast() {
        Toast.makeText(activityContext, "尚未安裝此程式", Toast.LENGTH_SHORT).show()
    }

    /**
     * Replaces any open alert. Confirm finishes the activity and cancel only closes the dialog.
     */
    private fun showExitDialog() {
        val dialog = getAlertDialog()
        dialog.setTitleText("您確定要離開嗎？")
        dialog.setMessageText("")
        dialog.setFirstButton("確認離開") { _ ->
            dialog.dismiss()
            finish()
        }
        dialog.setSecondButton("取消") { _ -> dialog.dismiss() }
        dialog.show()
    }

    /**
     * Shows the message and code of the service error; the only button kills the process through
     * restartProcess.
     */
    override fun showDetail(error: ServiceError) {
        val dialog = TwoButtonDialog(this)
        dialog.setHeader("載入失敗")
        dialog.setBody(error.message)
        dialog.setNote(error.code)
        dialog.setNegativeButton("離開") { _ ->
            dialog.dismiss()
            restartProcess()
        }
        // Not shown while the activity is finishing, so no dialog window is attached to an
        // activity on its way out.
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * Returns true for keys that onKeyDown swallows: MENU when the project code contains LTRTK,
     * and the digits 0 to 9 on any device.
     */
    private fun isMediaKey(keyCode: Int): Boolean {
        val projectCode = DeviceIdentity.getProjectCode()
        val isRtk = (projectCode.contains("LTRTK02")
                || projectCode.contains("LTRTK05")
                || projectCode.contains("LTRTK06")
                || projectCode.contains("LTRTK"))
        if (isRtk && keyCode == KeyEvent.KEYCODE_MENU) {
            return true
        }
        return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9
    }

    fun showUnknownErrorToast() {
        Toast.makeText(activityContext, "尚未安裝此程式或未知的問題", Toast.LENGTH_SHORT).show()
    }

    /**
     * Despite its name, this sets the account label. An empty string clears the icon; otherwise
     * the account icon is drawn to the left of the text.
     */
    override fun showToast(secretNumber: String) {
        Log.e(tag, "updateAccountStatus")
        try {
            accountText!!.text = secretNumber
            if (secretNumber.isEmpty()) {
                accountText!!.setCompoundDrawables(null, null, null, null)
            } else {
                val img = ResourcesCompat.getDrawable(resources, R.drawable.account_name_icon, null)
                // setCompoundDrawables uses the drawable's existing bounds, so they must be set
                // here or the icon is not drawn.
                img!!.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
                accountText!!.setCompoundDrawables(img, null, null, null)
                accountText!!.compoundDrawablePadding = 5
            }
            accountText!!.postInvalidate()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Ends the whole process, not just this activity.
     */
    fun restartProcess() {
        Process.killProcess(Process.myPid())
    }

    /**
     * Creates HomeInitHandler on first call and reuses it afterwards. Every lifecycle and callback
     * path reaches the presenter through this method.
     */
    private fun getPresenter(): HomeLifecycle {
        if (presenter == null) {
            presenter = HomeInitHandler(this)
        }
        return presenter!!
    }

    /**
     * Shows a fixed menu-load failure dialog whose only button kills the process, with the same
     * finishing check as showDetail.
     */
    override fun hideLoading() {
        val dialog = TwoButtonDialog(this)
        dialog.setHeader("載入失敗")
        dialog.setBody("主選單資料載入失敗")
        dialog.setNegativeButton("離開") { _ ->
            dialog.dismiss()
            restartProcess()
        }
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * Tells the user the device cannot use the service. Leave closes the dialog and finishes the
     * activity only on release builds.
     */
    override fun refresh() {
        val dialog = getAlertDialog()
        dialog.setTitleText("此裝置無法使用本服務")
        dialog.setMessageText("有線電視專用版僅限於特定機上盒使用\n不適用於此裝置。\n建議您使用電視/機上盒專用版本")
        dialog.setFirstButton("離開") { _ ->
            dialog.dismiss()
            if (getPresenter().isReleaseBuild(activityContext)) {
                finish()
            }
        }
        dialog.setSecondButton("下載") { _ ->
                    dialog.dismiss()
                    try {
                        // Tries the market: scheme first and falls back to the web store page when
                        // no app handles it; finish runs after either one.
                        startActivity(Intent("android.intent.action.VIEW",
                                Uri.parse("market://details?id=com.js.litv.home")))
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=com.js.litv.home")))
                    }
                    finish()
                }
        // Not cancelable, so back or an outside touch cannot close it; only its two buttons can.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Passes each activity result to themeManager after the superclass has handled it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        themeManager.onDialogResult(requestCode, resultCode, this)
    }

    /**
     * Clears skipMenuUpdate so the refresh started by onHomeStart may refocus the menu.
     */
    override fun onResume() {
        super.onResume()
        Log.e(tag, "onResume")
        skipMenuUpdate = false
        // Non-release builds show a long toast that identifies the build.
        if (!getPresenter().isReleaseBuild(activityContext)) {
            Toast.makeText(activityContext, "3.10.54-GooglePlay-release\n2024-01-22T11:12:25", Toast.LENGTH_LONG).show()
        }
        // Focus is restored before onHomeStart, and queued theme dialogs are shown last.
        mainMenu?.restoreFocus()
        getPresenter().onHomeStart(this)
        Log.e(tag, "onResume done")
        themeManager.showNextDialog(this)
    }

    /**
     * Stops the presenter and the banner countdown and drops the impression map, so banners shown
     * on the next visit are reported again.
     */
    override fun onPause() {
        super.onPause()
        Log.e(tag, "onPause")
        getPresenter().onHomeStop(this@LiTVHomeActivity)
        mainMenu?.cancelAdCountdown()
        iSendSliderImpression?.clear()
        iSendSliderImpression = null
        // Finishes the activity when the screen receiver has recorded a screen-off.
        if (!ScreenReceiver.isScreenOn()) {
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        Log.e(tag, "onStop")
    }

    /**
     * Unregisters the receiver that onCreate registered, so it is registered once per activity
     * instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(screenOffReceiver)
    }

    /**
     * Color keys are consumed and BACK opens the exit dialog. Other keys go through the password
     * recorder and are consumed when they are media keys.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.e(tag, "onKeyDown: $keyCode")
        // Any key press marks the user as active, so showList keeps the current focus for
        // unchanged data.
        skipMenuUpdate = true
        when (keyCode) {
            KeyEvent.KEYCODE_PROG_RED,
            KeyEvent.KEYCODE_PROG_GREEN,
            KeyEvent.KEYCODE_PROG_YELLOW,
            KeyEvent.KEYCODE_PROG_BLUE -> {
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                showExitDialog()
                return true
            }
            else -> {
                // UP starts a new recording only when none is active; during recording, UP is
                // added as "w" by handlePasswordKey.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && !passwordMode) {
                    passwordMode = true
                    keySequence = "w"
                    Log.e(tag, "pw_value: $keySequence")
                    return super.onKeyDown(keyCode, event)
                }

                // When the recorded letters equal passwordSequence, ignoring case,
                // FactoryModeActivity is started and the key is consumed. Other recorded keys fall
                // through and still reach the normal handling.
                if (passwordMode) {
                    val ok = handlePasswordKey(keyCode)
                    if (ok) {
                        Log.e(tag, "pw_value: $keySequence")
                        if (keySequence.equals(passwordSequence, true)) {
                            val intent = Intent(applicationContext, FactoryModeActivity::class.java)
                            intent.putExtra("key", "value")
                            startActivity(intent)
                            return true
                        }
                    }
                }

                // Digits, and MENU on LTRTK devices, are consumed here and never reach the
                // superclass.
                if (isMediaKey(keyCode)) {
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A new intent to the running activity updates the call-from value and the focus key, just as
     * onCreate does; the menu refocuses on its next showList.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.e(tag, "onNewIntent")
        readCallFrom(intent.extras)
        parseAppKey(intent)
    }

    /**
     * Creates the map on first use after onPause has dropped it, so callers never see null.
     */
    private fun getSendSliderImpression(): HashMap<String, String> {
        if (iSendSliderImpression == null) {
            iSendSliderImpression = HashMap()
        }
        return iSendSliderImpression!!
    }

}
