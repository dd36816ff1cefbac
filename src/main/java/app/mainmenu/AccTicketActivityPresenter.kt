/*
 * Shows ticket events to a TicketView and picks which page it displays, based on button intent
 * strings and on the results of ticket requests. start checks that the device is online, then
 * loads on a worker thread, which hands off to a main-thread coroutine. That coroutine picks the
 * event and shows it. When the login flag is set, it also requests a ticket and may then activate
 * it. A result code becomes the page name only if it is a key of the event's state map; any other
 * code shows "unknow_error". showEventView stores the event name, entry and entry index, and
 * openEventPage later passes them to TicketHandler.recordCheckTime.
 */
package app.mainmenu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import account.ticket.TicketView
import app.account.TicketHandler
import app.config.AppPreferences
import app.config2.AccountCenterHandler
import app.config2.AccountServiceDataParser
import app.network.NetworkHandler
import com.normedex.lib.data.accountCenter.`object`.AccFinoTicketEvent
import com.normedex.lib.utils.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AccTicketActivityPresenter(private val view: TicketView) : AccTicketActivityContract {

    val TAG = AccTicketActivityPresenter::class.java.simpleName

    /**
     * Set by loadTicketEvent. The execute:again branch and the ticket callbacks use it with
     * non-null assertions, so they throw if they run before an event was loaded.
     */
    var ticketEvent: AccFinoTicketEvent? = null
    private var fromPage: String = ""
    private var eventName: String = ""
    private var entry: String = ""
    private var entryIndex: String = ""
    /**
     * While true, handleButtonIntent ignores all input and loadTicketEvent uses
     * TicketHandler.targetEvent and requests a ticket. Every exit of that request path sets it
     * back to false.
     */
    private var gotoLogin: Boolean = false

    override fun onActivityCreate(activity: Activity) {}

    /**
     * Dispatches on prefix. The prefix test is case-sensitive, but the execute: commands are
     * compared ignoring case. Strings with neither prefix, and unknown execute: commands, do
     * nothing.
     */
    override fun handleButtonIntent(intent: String?) {
        if (gotoLogin) {
            return
        }

        intent?.let {
            Log.e(TAG, "doButtonIntent:$it")

            if (it.startsWith("direct:")) {
                // For "direct:X", X is parsed as a URI and opened with ACTION_VIEW. After that,
                // openEventPage records the check time and switches the view.
                val uri = Uri.parse(it.replace("direct:", ""))
                Intent(Intent.ACTION_VIEW, uri)?.also {
                    it.putExtra("key", "value")
                    view.launchActivity(it, "doButtonIntent:$intent")
                }
                openEventPage()
            } else if (it.startsWith("execute:")) {
                when {
                    it.equals("execute:again", true) -> {
                        // 重新再查詢促銷活動一次
                        TicketHandler.events?.let { list ->
                            ticketEvent!!.let { event ->
                                showEventView(list, event, event.targetEntry)
                            }
                        }
                    }
                    it.equals("execute:done", true) || it.equals("execute:back", true) -> {
                        // 完成，關閉頁面
                        // 回促銷頁面
                        openEventPage()
                    }
                    it.equals("execute:next_step", true) -> {
                        // The login check reads the saved account. With no saved account, or one
                        // that is not logged in, this shows the empty view instead of activating a
                        // ticket.
                        if (isLogin(view.context)) {
                            Log.e(TAG, "EXECUTE_ACTION_NEXT_STEP: isLogin")
                            activeTicketOrLogin()
                        } else {
                            Log.e(TAG, "EXECUTE_ACTION_NEXT_STEP: Login")
                            view.showEmpty()
                        }
                    }
                }
            }
        }
    }

    /**
     * When offline, the activity is closed and nothing loads. Otherwise loading runs on a plain
     * thread, so account and preference reads stay off the main thread.
     */
    override fun start(activity: Activity, from: String) {
        if (!NetworkHandler.getInstance(activity)
                .isOnline(activity)) {
            activity.finish()
        } else {
            Thread {
                loadTicketEvent(activity, from)
            }.start()
        }
    }

    override fun setGotoLogin(gotoLogin: Boolean) {
        this.gotoLogin = gotoLogin
    }

    /**
     * Records the fields that showEventView last stored. They are empty strings if no event has
     * been shown yet. view.context must be non-null here.
     */
    override fun openEventPage() {
        TicketHandler.recordCheckTime(view.context!!,
                fromPage, eventName, entryIndex)
        view.showError()
    }

    private fun loadTicketEvent(activity: Activity, fromPage: String) {
        val account = AccountServiceDataParser.getInstance()
                .loadAccountFromPrefs(activity)
        // The forced project number is applied before the event lookup, so that lookup and the
        // later ticket requests use it. A null or empty value leaves the current number unchanged.
        val forcedProjectNum = AppPreferences.getProjectConfigForceProjectNum(activity.applicationContext)
        if (forcedProjectNum != null && forcedProjectNum.isNotEmpty()) {
            AccountCenterHandler.getInstance().setProjectNum(forcedProjectNum)
        }

        // Stored so that openEventPage can record which page the flow came from.
        this.fromPage = fromPage
        val list = TicketHandler.events
        // Without an events list, nothing can be shown. The flag is cleared and the error view
        // appears, and no coroutine is started.
        if (list == null) {
            setGotoLogin(false)
            view.showError()
            return
        }

        // The event lookup and all view calls run on the main dispatcher, even though this method
        // was entered on the worker thread.
        CoroutineScope(Dispatchers.Main).launch {
            ticketEvent = if (gotoLogin) {
                TicketHandler.targetEvent
            } else {
                TicketHandler.getAvailableEvent(fromPage,
                        activity.applicationContext, account)
            }

            if (ticketEvent != null) {
                ticketEvent?.let {
                    // The event is first shown at its own target entry. In the login case, the
                    // ticket result below may then replace that page.
                    showEventView(list, it, it.targetEntry)
                }
                Log.e(TAG, "isGotoLogin = $gotoLogin")
                if (gotoLogin) {
                    view.setLoading(true)
                    TicketHandler.requestTicket("accEventFromAccTicket", activity, account,
                            ticketEvent!!.event_code, true, object: TicketHandler.TicketCallback {
                        override fun onCancel() {
                            setGotoLogin(false)
                            view.setLoading(false)
                        }

                        override fun onFail() {
                            setGotoLogin(false)
                            view.setLoading(false)
                            view.showError()
                        }

                        override fun onSuccess() {
                            var ticket = TicketHandler.ticket
                            // A non-empty result code other than BSM-00000 is treated as a result
                            // page. For example, if code "X" is a key of the event's state map,
                            // page "X" is shown; otherwise "unknow_error" is shown. Either way,
                            // activation is skipped.
                            if (ticket != null && ticket.result_code.isNotEmpty()
                                    && !ticket.result_code.equals("BSM-00000", true)
                            ) {
                                val resultCode = TicketHandler.ticket!!.result_code
                                if (ticketEvent!!.state != null
                                        && ticketEvent!!.state.size > 0
                                        && ticketEvent!!.state.containsKey(resultCode)
                                ) {
                                    showEventView(list, ticketEvent, resultCode)
                                    setGotoLogin(false)
                                    view.setLoading(false)
                                    return
                                }
                                showEventView(list, ticketEvent, "unknow_error")
                                setGotoLogin(false)
                                view.setLoading(false)
                                return
                            }

                            // 沒有其他錯誤狀況，確認是否需要執行活動
                            if (ticket != null && ticket.ticket != null && ticket.ticket.length != 0) {
                                activeTicketOrLogin()
                            }

                            setGotoLogin(false)
                            view.setLoading(false)
                        }
                    })
                }
            } else {
                setGotoLogin(false)
                view.showError()
            }
        }
    }

    fun isGotoLogin(): Boolean {
        return gotoLogin
    }

    fun isLogin(context: Context?) : Boolean {
        val account = AccountServiceDataParser.getInstance()
                .loadAccountFromPrefs(context)
        // Returns false when no account is stored.
        return account?.isLogin() ?: false
    }

    /**
     * Activates the ticket held in TicketHandler.ticket and shows the page that matches the
     * activation result. If there is no ticket, the error view is shown.
     */
    fun activeTicketOrLogin() {
        Log.e(TAG, "doTicketActiveOrLogin")
        val context = view.context
        val account = AccountServiceDataParser.getInstance()
                .loadAccountFromPrefs(context)
        TicketHandler.ticket?.let {
            TicketHandler.requestTicketActive(context,
                    account,
                    it.ticket, object: TicketHandler.TicketCallback {
                // A cancel here is logged as "not logged in" and leads to the empty view.
                override fun onCancel() {
                    Log.e(TAG, "doTicketActiveOrLogin: not Login")
                    view.showEmpty()
                }

                override fun onFail() {
                    Log.e(TAG, "doTicketActiveOrLogin: getTicketActive onFail")
                    TicketHandler.events?.let {
                        showEventView(it, ticketEvent, "unknow_error")
                    } ?: view.showError()
                }

                override fun onSuccess() {
                    Log.e(TAG, "doTicketActiveOrLogin: getTicketActive onSuccess")
                    TicketHandler.events?.let {

                        // This uses the same mapping as the ticket request: a result code found in
                        // ticketEvent's state map becomes the page name. An empty or unmatched
                        // code, or a missing activation result, falls through to "unknow_error".
                        if (TicketHandler.ticketActive != null
                                && TicketHandler.ticketActive!!.result_code.isNotEmpty()) {
                            val resultCode = TicketHandler.ticketActive!!.result_code
                            if (ticketEvent!!.state != null
                                    && ticketEvent!!.state.size > 0
                                    && ticketEvent!!.state.containsKey(resultCode)) {
                                showEventView(it, ticketEvent, resultCode)
                                return
                            }
                        }
                        showEventView(it, ticketEvent, "unknow_error")
                    } ?: view.showError()
                }
            })
        } ?: view.showError()
    }

    /**
     * The first parameter is the full event list that is passed to the view. If event is null, the
     * name and entry fields stored earlier are kept, but pageName is still shown.
     */
    fun showEventView(ticketEvent: ArrayList<AccFinoTicketEvent>, event: AccFinoTicketEvent?, pageName: String) {
        event?.let {
            eventName = it.event_name
            entry = it.targetEntry
            // These three fields are what openEventPage sends to recordCheckTime.
            entryIndex = it.targetEntryIndex.toString()
        }
        Log.e(TAG, "setActivityEventView eventName = $eventName , entry = $entry , entryIndex = $entryIndex")
        view.showTickets(ticketEvent, event, pageName)
    }
}
