/*
 * Runs the home screen's start-up sequence and builds the main menu the view shows. onHomeStart
 * retries every five seconds until the device is online, then runs checkServer. On success,
 * checkServer applies device settings, sends the local PUID to the SDK, shows account info,
 * fetches the main menu and starts the account notice and event timers. init shows a cached or
 * bundled menu first, and the fetched menu later replaces it through the same buildMenuItems
 * conversion. checkServerDone is the only shared flag: it is cleared when a check starts and set
 * 500 ms after a successful one.
 */
package app.mainmenu

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.CountDownTimer

import com.google.gson.Gson
import com.normedex.lib.data.account.`object`.Account
import com.normedex.lib.data.acs.GetAcsMainMenuApiResult
import com.normedex.lib.data.acs.`object`.mainmenu.AcsAd
import com.normedex.lib.data.acs.`object`.mainmenu.AcsMainMenu
import com.normedex.lib.data.callback.DataCallback
import com.normedex.lib.utils.Log
import com.normedex.lib.view.LitvMainMenu

import java.io.IOException

import app.account.AccountNoticesHandler
import app.account.TicketHandler
import app.callback2.InitHandler
import app.config.AppPreferences
import app.config.BuildInfo
import app.config2.AccountCenterHandler
import app.config2.AccountServiceDataParser
import app.config2.AcsHandler
import app.config2.DataObject
import app.config2.FakeResolutionSetting
import app.config2.NoAuthUrlDeployer
import app.config2.ProjectConfigHandler
import app.config2.PuidHandler
import app.device2.DeviceIdentity
import app.error.ErrorMessages
import app.error.ServiceError
import app.intent.IntentLauncher
import app.jice.JiceSdk
import app.jice.JiceSdkImpl
import app.network.NetworkHandler
import account.ticket.TicketListView

/**
 * 首頁初始化處理者
 *
 * 處理首頁初始化流程：
 * - 伺服器檢查 (checkServer)
 * - 設備初始化 (Jice SDK、TV 設定)
 * - 帳號資訊顯示
 * - ACS 主選單請求
 * - 帳號通知與帳號事件發送
 *
 * @param homeActivityVu View 層介面，用於 UI 回調
 */
class HomeInitHandler(private val homeActivityVu: TicketListView) : HomeLifecycle {

    // ==================== 欄位 ====================

    private val tag: String = HomeInitHandler::class.java.simpleName

    /** 伺服器檢查是否完成 */
    private var checkServerDone = false

    /** 網路未連線時的重試計時器 */
    private var retryTimer: CountDownTimer? = null

    // ==================== HomeLifecycle 實作 ====================

    /**
     * 首頁開始
     */
    override fun onHomeStart(activity: Activity) {

        // 取消重試中的計時器
        retryTimer?.cancel()

        // 判斷是否有網路連線
        if (NetworkHandler.getInstance(activity).isOnline(activity)) {
            // 立即執行初始化流程
            checkServer(activity)
        } else {
            // 若網路未連線，延遲重試
            retryTimer = object : CountDownTimer(5000, 5000) {
                override fun onTick(millisUntilFinished: Long) {}
                // Calls onHomeStart again, so the five-second wait repeats until the network is
                // online or onHomeStop cancels the timer.
                override fun onFinish() {
                    onHomeStart(activity)
                }
            }.start()
        }
    }

    /**
     * 首頁停止
     */
    override fun onHomeStop(activity: Activity?) {
        // Hides any notice that startMainMenuSession may have shown.
        AccountNoticesHandler.hideNotice()
        // 停止網路重試計時器，下次 onHomeStart() 會重新檢查
        retryTimer?.cancel()
        // Clearing the reference means the cancel at the top of the next onHomeStart has nothing
        // to act on; a timer that fired in the meantime has already reassigned this field.
        retryTimer = null
    }

    /**
     * 首頁銷毀
     */
    override fun onHomeDestroy() {

    }

    /**
     * 檢查是否已登入
     */
    override fun isLoggedIn(context: Context?): Boolean {
        // A missing account counts as logged out, as does an account whose isLogin is false.
        val account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(context)
        return account?.isLogin ?: false
    }

    /**
     * 檢查是否為 Release 版本
     */
    override fun isReleaseBuild(context: Context): Boolean {
        // The flavor must match one of the four names, ignoring case. The build type must contain
        // the lowercase text "release", so a type such as "Release" does not match.
        return try {
            val productFlavor = BuildInfo.getFlavor()
            val buildType = BuildInfo.getBuildType()
            (productFlavor.equals("PUB",true) || productFlavor.equals("googlePlayPub",true) || productFlavor.equals("cablePub",true) || productFlavor.equals("googlePlayCablePub" ,true)) && buildType.contains("release")
        } catch (_: Exception) {
            // Any exception from BuildInfo is treated as a non-release build.
            false
        }
    }

    /**
     * 檢查初始化是否完成
     */
    override fun isInitialized(): Boolean {
        // Stays false from the start of checkServer until ServerCheckTimer fires, and stays false
        // when the check fails.
        Log.e(tag, "isInit isCheckServer=$checkServerDone")
        return checkServerDone
    }

    /**
     * 執行初始化流程
     *
     * 流程：
     * 1. 取得本地快取或預設的主選單資料
     * 2. 若有資料則顯示選單
     */
    override fun init() {
        // 取得主頁主選單資料
        var menuJsonString = AppPreferences.getLitvHomeMainMenuJson(homeActivityVu.getContext())
        // 若快取中沒有，則嘗試讀取預設 JSON
        if (menuJsonString.isEmpty()) {
            // The context can be null here, and readAssetText can return null on an IOException,
            // so menuJsonString is nullable below.
            val ctx = homeActivityVu.getContext()
            menuJsonString = if (ctx != null) readAssetText(ctx, "litv_main_menu_for_default.json") else null
        }
        Log.e(tag, "local mainMenuJson: $menuJsonString")

        // With neither a cached nor a bundled menu, nothing is shown until requestMainMenu
        // succeeds.
        if (menuJsonString != null && menuJsonString.isNotEmpty()) {
            // 解析本地 JSON
            val acsMainMenu = Gson().fromJson(menuJsonString, AcsMainMenu::class.java)
            // 建立選單顯示資料
            val menuItems = buildMenuItems(acsMainMenu)
            // 顯示選單
            homeActivityVu.showList(menuItems, false)
        }

    }
    // ==================== Public 方法 ====================

    fun getTag(): String = tag

    /**
     * 初始化 Jice SDK
     */
    fun initJiceSdk(activity: Activity) {
        // 傳送訊息到 JICE 的 SDK
        val puidHandler = PuidHandler(activity)
        // Without a stored PUID the SDK is never called, and only a log line records the skip.
        val localPuid = puidHandler.getLocalPuid()
        if (localPuid != null && localPuid.isNotEmpty()) {
            val jiceSdk: JiceSdk = JiceSdkImpl(activity.getApplicationContext())
            Log.e(tag, "initFinishSendJiceSdk start, localPuid = $localPuid")
            jiceSdk.send(localPuid)
        } else {
            Log.c(tag, "initFinishSendJiceSdk fail, localPuid = $localPuid")
        }
    }

    /**
     * 初始化電視設定
     *
     * 處理項目：
     * - 解析度設定
     * - TV 推薦更新
     * - 頻道資料服務
     */
    fun initTvSettings(mContext: Context) {
        // Only the LTSMP00 project code, compared without case, gets default resolutions.
        val projectNum = DeviceIdentity.getProjectCode()
        val isLTSMP = projectNum.equals("LTSMP00", ignoreCase = true)
        if (isLTSMP) {
            val mLocalBitRateMbpsLTSMP0 = FakeResolutionSetting.getLastBitrate(mContext, 0)
            val mLocalBitRateMbpsLTSMP1 = FakeResolutionSetting.getLastBitrate(mContext, 1)
            // Sets 720p for slots 0 and 1 only when no last bitrate is stored, so an existing user
            // choice is kept.
            if (mLocalBitRateMbpsLTSMP0 == null) FakeResolutionSetting.setResolution(mContext, "720p", 0)
            if (mLocalBitRateMbpsLTSMP1 == null) FakeResolutionSetting.setResolution(mContext, "720p", 1)
        }

        // The recommendation update is sent only when the UI mode is television, but the channel
        // data service below starts on every device.
        if (isTvDevice(mContext)){
            IntentLauncher.sendRecommendationUpdate(homeActivityVu.getContext())
        }

        IntentLauncher.startChannelDataService(homeActivityVu.getContext())

    }

    /**
     * 檢查 AGP 專案，若為 Cable 版的 LTAGP02 專案則更新 View
     *
     * @return true 繼續進行，false 中斷
     */
    fun shouldSkipForAgp(): Boolean {
        if (BuildInfo.isCable()) {
            // getProjectEntity() is called twice: once for the null check and again for
            // projectNum.
            if (ProjectConfigHandler.getInstance().getProjectEntity() != null && ProjectConfigHandler.getInstance().getProjectEntity().projectNum.equals("LTAGP02", true)) {
                // Returns false after refreshing the view, which checkServer reads as a stop
                // signal for release builds.
                homeActivityVu.refresh()
                return false
            }
        }
        return true
    }

    /**
     * 取得伺服器檢查完成狀態
     */
    fun isCheckServerDone(): Boolean = checkServerDone

    /**
     * 設定伺服器檢查完成狀態
     */
    fun setCheckServerDone(done: Boolean) {
        checkServerDone = done
    }

    // ==================== Private 方法 ====================

    /**
     * 伺服器檢查與初始化
     *
     * 流程：
     * 1. 呼叫 InitHandler.checkServerInternal() 進行伺服器連線檢查
     * 2. 檢查失敗時顯示錯誤
     * 3. 檢查成功後（Cable 版的 LTAGP02 專案在 Release 版本時中斷），依序執行：
     *    - TV 設定
     *    - Jice SDK
     *    - 顯示帳號資訊
     *    - 請求 ACS 主選單
     *    - 帳號通知與帳號事件
     *    - 500ms 後設定 checkServerDone = true
     *
     * @param activity Activity 實例
     */
    private fun checkServer(activity: Activity) {
        Log.e(tag, "InitHandler checkServer start")
        // Cleared before the request so isInitialized reports false while the check is in
        // progress.
        checkServerDone = false
        Log.e(tag, "checkInitHandler isCheckServer=$checkServerDone")
        InitHandler.getInstance().checkServerInternal(activity, object : InitHandler.AuthCallback {
            override fun onAuthFailure(errorCode: String, errorMessage: String) {
                Log.e(tag, "InitHandler checkServer Fail: $errorCode, $errorMessage")
                // The error is built with code 2 and handed to the view. checkServerDone stays
                // false, and no retry is scheduled from here.
                val error = ServiceError(HomeLifecycle::class.java, 2, errorMessage, errorCode)
                homeActivityVu.showDetail(error)
            }

            override fun onAuthSuccess() {
                Log.e(tag, "InitHandler checkServer Success")
                if (BuildInfo.isCable()) {
                    // Cable builds stop here when the project is LTAGP02 and the build is a
                    // release one. shouldSkipForAgp has already refreshed the view by then.
                    if (!shouldSkipForAgp() && isReleaseBuild(activity)) return
                }

                // These five steps run in this order on the same call. requestMainMenu and the two
                // timers finish later, so checkServerDone can become true before the menu arrives.
                initTvSettings(activity)
                initJiceSdk(activity)
                showAccountInfo(activity)
                requestMainMenu(activity)
                startMainMenuSession(activity)

                // this@HomeInitHandler is needed because a bare this would be the anonymous
                // callback object.
                val timer = ServerCheckTimer(this@HomeInitHandler)
                timer.start()

            }
        }, false)
    }

    /**
     * 建立主選單顯示資料
     *
     * @param acsMainMenu ACS 主選單資料
     * @return 轉換後的選單顯示資料列表
     */
    private fun buildMenuItems(acsMainMenu: AcsMainMenu): ArrayList<LitvMainMenu.MenuGroup> {
        val menuItems = ArrayList<LitvMainMenu.MenuGroup>()
        // The context is nullable, but packageName uses !!, so this method requires the view to
        // have a context.
        val context = homeActivityVu.getContext()
        val packageName = homeActivityVu.getContext()!!.getPackageName()
        // Each build overwrites the cached menu JSON. requestMainMenu relies on reading the old
        // value before calling this method.
        AppPreferences.setLitvHomeMainMenuJson(context, Gson().toJson(acsMainMenu))
        for (acsItem in acsMainMenu.items) {
            val menuItem = LitvMainMenu.MenuGroup()
            menuItem.groupId = acsItem.groupId
            menuItem.groupTitle = acsItem.groupTitle
            menuItem.title = acsItem.title
            // defaultFocus is stored in the group's tag field.
            menuItem.tag = acsItem.defaultFocus
            menuItem.appKey = acsItem.appKey

            // 建立 Intent
            val intent = Intent(acsItem.action)
            // Both flags are set on every menu intent, whether it ends up URI-based or
            // class-based.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // 取得目標 URI
            val scheme = acsItem.uri
            // A non-empty uri makes the intent a data intent. Otherwise the intent is built from
            // the item's packageName and className.
            if (scheme != null && scheme.isNotEmpty()) {
                var uriString = scheme
                val schemeToTweak = AppPreferences.getMainMenuForceUriIntentScheme(context)
                if (!schemeToTweak.isEmpty()) {
                    val hint = if (BuildInfo.isCable()) Pair("litv://", "litvcable://") else Pair("litvcable://", "litv://")
                    uriString = uriString.replace(hint.first, hint.second,false)
                }

                // uri 有值，代表目標物件為 URI
                intent.setData(Uri.parse(uriString))
                // Only URIs containing "litv.tv" are tried against this app. canResolveIntent
                // leaves the package set, so a failed match must reset it to null.
                if (uriString.contains("litv.tv")) {
                    if (canResolveIntent(context!!, intent, packageName)) {
                        intent.setPackage(packageName)
                    } else {
                        intent.setPackage(null)
                    }
                } else {
                    intent.setPackage(null)
                }
            } else {
                // 設定 packageName 和 className
                val appPackageName = acsItem.packageName
                val className = acsItem.className

                // 只有 packageName 是 com.js.* 或 com.normedex.* 的 App 才先檢查本 App 能否處理
                if (appPackageName.startsWith("com.js.") || appPackageName.startsWith("com.normedex.")) {
                    // The check uses the intent's action before the class name is set, so it asks
                    // whether this app handles the action, not whether the named class exists.
                    val canResolve = canResolveIntent(context!!, intent, packageName)
                    if (canResolve) {
                        // When the check succeeds, the intent keeps both the explicit class and
                        // this app's package.
                        intent.setClassName(appPackageName, className)
                        intent.setPackage(packageName)
                    } else {
                        // The package is cleared first because canResolveIntent left this app's
                        // package on the intent.
                        intent.setPackage(null)
                        intent.setClassName(appPackageName, className)
                    }
                } else {
                    intent.setPackage(null)
                    intent.setClassName(appPackageName, className)
                }
            }

            menuItem.intent = intent

            // 設定廣告內容
            val adContents = ArrayList<LitvMainMenu.MenuGroup.AdContent>()
            // The ad list may be empty, which leaves the group with no ads.
            val adList: List<AcsAd> = acsItem.content.adList
            for (acsAd in adList) {
                val adContent = LitvMainMenu.MenuGroup.AdContent()
                // Every ad in one group gets the same adId, which is the group's layoutType rather
                // than an ad identifier.
                adContent.adId = acsItem.content.layoutType
                adContent.adTitle = acsAd.title
                adContent.imagePath = acsAd.data
                adContent.resourceUrl = acsAd.thumbnail
                adContent.showSeconds = acsAd.duration
                var clickThrough = acsAd.clickThrough
                // The same scheme swap as for the menu URI is applied to each click-through URL.
                val adSchemeToTweak = AppPreferences.getMainMenuForceUriIntentScheme(context)
                if (!adSchemeToTweak.isEmpty()) {
                    val hint = if (BuildInfo.isCable()) Pair("litv://", "litvcable://") else Pair("litvcable://", "litv://")
                    clickThrough = clickThrough.replace(hint.first, hint.second,false)
                }
                // Each ad opens its click-through through a view action and does not limit the
                // intent to a package.
                val adIntent = Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough))
                adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                adContent.intent = adIntent
                adContents.add(adContent)
            }

            menuItem.adContents = adContents
            menuItems.add(menuItem)
        }

        return menuItems
    }

    /**
     * 從 Asset 讀取文字內容
     *
     * @param context Context
     * @param fileName 檔案名稱
     * @return 檔案內容，讀取失敗則回傳 null
     */
    private fun readAssetText(context: Context, fileName: String): String? {
        return try {
            // use closes the reader even if readText throws. Only an IOException is caught here.
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 顯示帳號通知，並啟動 AccountEventTimer 延遲發送帳號事件
     */
    private fun startMainMenuSession(activity: Activity) {
        // The account may be null. It is passed on unchanged to both the notice and the event
        // timer.
        val account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity)
        // 前置作業
        val serviceId = AppPreferences.getProjectConfigForceProjectNum(activity.getApplicationContext())
        // A forced project number, when set, is given to AccountCenterHandler before the notice is
        // shown.
        if (serviceId != null && serviceId.length > 0) {
            val accountCenterHandler = AccountCenterHandler.getInstance()
            accountCenterHandler.setProjectNum(serviceId)
        }
        AccountNoticesHandler.showNotice(activity, account, "AndroidTV_main_menu_ValidTime", "")
        // The account event is sent 400 ms later on its own thread, so this method returns at
        // once.
        val timer = AccountEventTimer(activity, account)
        timer.start()
    }

    /**
     * 請求 ACS 主選單資料
     *
     * 成功後更新 View 的選單列表，失敗時隱藏讀取中畫面
     */
    private fun requestMainMenu(activity: Activity) {
        Log.e(tag, "initAcsMainMenu")

        val account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity)
        // Only an auto-login account on a non-Cable build gets this derived number. For example,
        // project code "LTSMP00" becomes "S1SMP00", built from "S1" plus the code from index 2 on.
        if (account != null && account.autoLogin == 1) {
            if (!BuildInfo.isCable()) {
                // 自動登入時
                val acsHandler = AcsHandler.getInstance()
                val projectNum = DeviceIdentity.getProjectCode()
                acsHandler.setProjectNum("S1" + projectNum.substring(2))
            }
        }
        // This runs after the auto-login step, so a forced project number always takes priority
        // over the derived one.
        val serviceId = AppPreferences.getProjectConfigForceProjectNum(activity.getApplicationContext())
        if (serviceId != null && serviceId.length > 0) {
            val acsHandler = AcsHandler.getInstance()
            acsHandler.setProjectNum(serviceId)
        }

        // The result comes back through DataCallback. Each error found inside Success is sent on
        // to Fail, which only logs the error and hides the loading view.
        AcsHandler.getInstance().fetchMainMenu(object : DataCallback {
            override fun Success(dataObject: DataObject?) {
                Log.e(tag, "initAcsMainMenu Success")
                // A null result, a result of the wrong class and an empty result each become a
                // ServiceError with code 0.
                if (dataObject == null) {
                    val error = ServiceError(HomeLifecycle::class.java, 0, ErrorMessages.dataErrorRetryAlt, "ERR0x0000715")
                    Fail(error)
                    return
                }
                if (dataObject.dataClass != GetAcsMainMenuApiResult::class.java) {
                    val error = ServiceError(HomeLifecycle::class.java, 0, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0123", "ERR0x0005509")
                    Fail(error)
                    return
                }
                // This cast is done only after the dataClass check above.
                val getAcsMainMenuApiResult = dataObject.data as GetAcsMainMenuApiResult
                val acsMainMenu = getAcsMainMenuApiResult.result
                if (acsMainMenu != null) {
                    val context = homeActivityVu.getContext()
                    // The cached JSON must be read before buildMenuItems, because that call
                    // overwrites the cache with the new menu.
                    val jsonString = AppPreferences.getLitvHomeMainMenuJson(context)
                    val newJsonString = Gson().toJson(acsMainMenu)
                    // The JSON comparison is case-sensitive. The result is passed to showList() so the
                    // view can tell a fresh menu from the one already shown.
                    val isSameJson = newJsonString.equals(jsonString, ignoreCase = false)
                    Log.e(tag, "initAcsMainMenu updateMainMenuItems isSameData: $isSameJson")
                    val menuItems = buildMenuItems(acsMainMenu)
                    homeActivityVu.showList(menuItems, isSameJson)
                } else {
                    val error = ServiceError(HomeLifecycle::class.java, 0, "主選單無資料", "ERR0x0005509")
                    Fail(error)
                }
            }

            override fun Fail(serviceError: ServiceError) {
                Log.e(tag, "acsMainMenu error:$serviceError")
                // The earlier local menu, if any, stays on screen because only the loading view is
                // hidden.
                homeActivityVu.hideLoading()
            }
        })
    }

    /**
     * 檢查 Intent 是否可被指定包名解析
     *
     * 會將 Intent 的 package 設為指定的包名
     *
     * @param intent 要檢查的 Intent
     * @param packageName 指定的包名
     * @return 是否可被解析
     */
    private fun canResolveIntent(context: Context, intent: Intent, packageName: String): Boolean {

        // Limit to only find components in the given package
        intent.setPackage(packageName)

        // Also limit to default category intent
        val flags = PackageManager.MATCH_DEFAULT_ONLY

        // Search for application component
        val componentInfos = context.packageManager.queryIntentActivities(intent, flags)
        // The intent keeps the package set by this method, so callers decide afterward whether to
        // keep it or clear it.
        val valid = componentInfos.size > 0

        // If not found return false
        return valid
    }

    /**
     * 判斷是否在 TV 設備上執行
     *
     * @return true 表示在 TV 上執行
     */
    private fun isTvDevice(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Only the television mode type counts as a TV, and other modes such as car or appliance
        // return false.
        return if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.b(tag, "Running on a TV Device")
            true
        } else {
            Log.b(tag, "Running on a non-TV Device")
            false
        }
    }

    /**
     * 顯示帳號資訊
     *
     * 處理項目：
     * - 非 Cable 版本時遮蔽手機號碼
     * - 加上服務環境（若非 "p"）
     */
    private fun showAccountInfo(activity: Activity) {
        val account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity)
        // Stays empty when no account is stored, so the toast may show only the environment
        // suffix.
        var mobile = "" //客戶的手機

        if (account != null) {
            Log.e(tag, " 取得Account物件成功, $account")
            Log.e(tag, " AccountId : " + account.accountId)
            // Only whether a token exists is logged, never the token itself.
            Log.e(tag, " Token " + if (account.token.isNullOrEmpty()) "" else "***")
            Log.e(tag, " MobileNumber " + account.mobileNumber)
            Log.e(tag, " autoLogin " + account.autoLogin)

            mobile = account.mobileNumber
            // Cable builds show the number as stored, and all other builds mask it first.
            if (!BuildInfo.isCable())
                mobile = maskMobileNumber(account.mobileNumber)
        }


        // 加上環境敘述
        val config = NoAuthUrlDeployer.getInstance().config
        // config can be null, which makes serviceId null as well.
        val serviceId: String? = config?.serviceId

        // Any serviceId other than "p", ignoring case, is added after a dash. A null serviceId
        // also fails this comparison, so it is added as "null".
        if (!serviceId.equals("p", ignoreCase = true)) mobile = "$mobile - $serviceId"

        // The loading view stays up until requestMainMenu calls showList, or hideLoading on
        // failure.
        homeActivityVu.showLoading()
        homeActivityVu.showToast(mobile)
    }

    /**
     * 處理手機號碼遮蔽
     *
     * 規則：
     * - 包含 @ 的字串（EMail）：只保留到 @ 為止，並在前三碼後加入三個 * 號
     * - 不含 @ 的手機號碼：前面兩碼和第八到十碼之間，加上 5 個 * 號
     */
    private fun maskMobileNumber(mobile: String): String {
        if (mobile.contains("@")) {
            // 當字串包含 @ 時
            // 前三碼後加入三個 * 號
            var masked: String = ""
            try {
                masked = mobile.substring(0, mobile.indexOf("@") + 1)
            } catch (e: Exception) {
                e.printStackTrace()
                return mobile
            }

            try {
                // Three stars are inserted only when the kept part is longer than 3. For example,
                // "abcdef@" becomes "abc***def@", but "ab@" is returned as is.
                if (masked.length > 3) {
                    val head = masked.substring(0, 3)
                    val tail = masked.substring(3, masked.length)
                    masked = head + "***" + tail
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return masked
        } else {
            // 當字串不包含 @ 時
            // 前面兩碼和第八到十碼之間，加上 5 個 * 號
            try {
                // Strings of 8 characters or fewer are returned unmasked.
                if (mobile.length > 8) {
                    val head = mobile.substring(0, 2)
                    // Keeps the first two characters and up to three characters from index 7, so
                    // characters 2 to 6 and anything after index 9 are dropped. For example,
                    // "1234567890" becomes "12*****890", and "123456789" becomes "12*****89".
                    val tail = mobile.substring(7, minOf(10, mobile.length))
                    return head + "*****" + tail
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return mobile
        }
    }

    /**
     * 伺服器檢查完成計時器
     *
     * 500ms 後設定 checkServerDone = true
     */
    class ServerCheckTimer(private val initHandler: HomeInitHandler) : CountDownTimer(500, 500) {
        /**
         * Both periods are 500 ms, so onTick has no work and onFinish fires once.
         */
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // The flag is set through the public setter because this nested class has no access to
            // the outer instance's fields.
            initHandler.setCheckServerDone(true)
            Log.e(initHandler.getTag(), "Success isCheckServer=" + initHandler.isCheckServerDone())
        }
    }

    /**
     * 帳號事件計時器
     *
     * 400ms 後於背景執行緒發送帳號事件
     */
    class AccountEventTimer(private val mActivity: Activity, private val mAccount: Account?) : CountDownTimer(400, 400) {
        override fun onTick(millisUntilFinished: Long) {
        }

        /**
         * Fires once after 400 ms. The event is skipped if the activity is already finishing by
         * then.
         */
        override fun onFinish() {
            if (!mActivity.isFinishing) {
                // The event is sent on a new thread so checkEvent does not run on the timer's
                // callback thread.
                Thread { sendAccountEvent(mActivity, mAccount) }.start()
            }
        }

        companion object {
            private fun sendAccountEvent(mActivity: Activity, mAccount: Account?) {
                // The final false argument and the fixed source name are passed to TicketHandler
                // unchanged on every call.
                TicketHandler.checkEvent("accEventFromHome", mActivity, mAccount, false)
            }
        }
    }

}
