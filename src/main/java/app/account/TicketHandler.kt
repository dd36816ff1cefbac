/*
 * Decides whether a ticket event entry should be shown for a given `from` source and opens
 * AccTicketActivity when one qualifies. Event lists come from AccountCenterHandler and are cached
 * per `from` for two or three minutes. Tickets are cached per event code for 120 s, and that cache
 * is emptied whenever the account token changes. Showing is gated by millisecond timestamps in
 * AppPreferences under keys built from `from`, event name and entry index: recordCheckTime writes
 * them, and isEntryAvailable and isWelcomePageAvailable read them. There are two paths: the
 * suspend path checkEvent → getTicketEvents → fetchTickets → getAvailableEvent, and the callback
 * path checkTicketAvailable → loadTicketEvents → CheckAvailableCallback → requestTicket →
 * TicketAvailableCallback. Both pass results through the object's shared mutable fields, which the
 * callbacks read after a response arrives.
 */
package app.account

import android.content.Context
import android.content.Intent
import app.config.AppPreferences
import app.config2.AccountCenterHandler
import app.config2.DataObject
import app.error.ErrorMessages
import app.error.ServiceError
import com.normedex.home.AccTicketActivity
import com.normedex.lib.data.account.`object`.Account
import com.normedex.lib.data.accountCenter.GetAccountCenterTicketActiveApiResult
import com.normedex.lib.data.accountCenter.GetAccountCenterTicketApiResult
import com.normedex.lib.data.accountCenter.GetAccountCenterTicketEventApiResult
import com.normedex.lib.data.accountCenter.`object`.AccFinoTicketEvent
import com.normedex.lib.data.accountCenter.`object`.AccTicket
import com.normedex.lib.data.accountCenter.`object`.AccTicketActive
import com.normedex.lib.data.callback.DataCallback
import com.normedex.lib.utils.Log
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * A single shared instance, so every caller and callback sees the same fields and caches.
 */
object TicketHandler {
    /**
     * The most recently loaded event list. It is set to null before each event request and
     * replaced when a response carries a list; CheckAvailableCallback iterates it.
     */
    var events:ArrayList<AccFinoTicketEvent>? = null
    /**
     * Maps event code to ticket from the last bulk request. It is only treated as valid while
     * ticketsTime is under 120000 ms old and the map is non-empty.
     */
    var ticketsResult:HashMap<String,AccTicket>? = null
    /**
     * The last single ticket, set by fetchTicket from the cache or by TicketDataCallback from the
     * network; TicketAvailableCallback reads it after onSuccess.
     */
    var ticket:AccTicket? = null
    var ticketActive:AccTicketActive? = null
    /**
     * Holds the outcome of the latest getAvailableEvent call, including null when nothing
     * qualified.
     */
    var targetEvent:AccFinoTicketEvent? = null

    /**
     * Minimum minutes between welcome pages for any event, taken from the events response; 0 turns
     * that gate off.
     */
    var eventIntervalMinute = 0L

    /**
     * Per `from`, the time the event list in eventsCache was stored; both event loaders compare
     * against it.
     */
    val eventTimes = HashMap<String,Long>()
    val eventsCache = HashMap<String,ArrayList<AccFinoTicketEvent>?>()
    var ticketsTime = 0L

    /**
     * Token the cached tickets belong to; every ticket call compares the account token with it.
     */
    private var token = ""
    /**
     * Empties the ticket map but leaves ticketsTime, events and eventsCache untouched; the empty
     * map alone forces the next fetchTickets to go to the network.
     */
    fun clearCache() {
        token = ""
        ticketsResult?.clear()
    }

    /**
     * Walks events in list order and, inside each, entries in index order, and returns the first
     * entry that passes both time gates and the login or ticket rule. The winning entry and its
     * index are written onto the event object itself. For example, if entry 0 fails the gates and
     * entry 1 passes with no event_code while logged in, targetEntryIndex becomes 1.
     */
    suspend fun getAvailableEvent(from: String, context: Context, account: Account?): AccFinoTicketEvent? = coroutineScope {
        Log.e("AccountTicketHandler", "getAvailableEvent start")
        // Any exception from the fetch, including the cancellation raised when
        // TicketEventsDataCallback fails, yields null and therefore no target.
        val allEvent = try {
            getTicketEvents(from, context)
        } catch (e: Exception) {
            null
        }

        var targetEvent: AccFinoTicketEvent? = null
        if (allEvent != null && allEvent.size > 0) {
            for (event in allEvent) {
                var isBreak = false
                for ((index, s) in event.entry.withIndex()) {
                    // Evaluated per entry index, so entries of one event rotate through the
                    // per-index timestamps.
                    val isNextDay = isEntryAvailable(context, from, event.event_name, index.toString(), event.entry, event.state_interval_minute.toLong())

                    // Same per-`from` gate for every entry, re-read from preferences on each pass.
                    val isWelcome = isWelcomePageAvailable(context, from)
                    val showWelcome = isNextDay && isWelcome
                    Log.e("AccountTicketHandler", "getAvailableEvent step0 targetEvent:${event.event_name}, Welcome:${isWelcome}, Entry:${isNextDay} ")

                    Log.e("AccountTicketHandler", "getAvailableEvent step0-0 targetEvent:${event.event_name}, 未登入的情況下，是否可以顯示此版位:${event.must_login}")
                    if (!showWelcome) continue
                    // Logged in: events with an event_code still need a cached ticket, while
                    // events without one are taken as soon as the gates pass.
                    if (account != null && account.isLogin()) {
                        if (event.event_code != null && event.event_code.length > 0) {
                            // isTicketAvailable repeats both gates, then reads only the ticket
                            // cache, so fetchTickets must have filled it first, as checkEvent
                            // does.
                            val isTicketAvailable = isTicketAvailable(from, context, account, event, index)
                            if (isTicketAvailable) {
                                event.targetEntry = s
                                event.targetEntryIndex = index
                                Log.e("AccountTicketHandler", "getAvailableEvent step1 targetEvent:${event.event_name}, entry:${s}")
                                targetEvent = event
                                isBreak = true
                                break
                            }
                        } else {
                            event.targetEntry = s
                            event.targetEntryIndex = index
                            Log.e("AccountTicketHandler", "getAvailableEvent step2 targetEvent:${event.event_name}, entry:${s}")
                            targetEvent = event
                            isBreak = true
                            break
                        }
                    } else if (!event.must_login) {
                        //未登入，確認不是必須登入才能顯示
                        event.targetEntry = s
                        event.targetEntryIndex = index
                        Log.e("AccountTicketHandler", "getAvailableEvent step3 targetEvent:${event.event_name}, entry:${s}")
                        targetEvent = event
                        isBreak = true
                        break
                    }
                }
                // Stops the outer loop once an entry was chosen so the first match is kept.
                if (isBreak) {
                    break
                }
            }
        }
        Log.e("AccountTicketHandler", "getAvailableEvent end, targetEvent: ${targetEvent?.event_name}")
        this@TicketHandler.targetEvent = targetEvent
        targetEvent
    }

    /**
     * Runs without blocking the caller on a new Default-dispatcher scope. It loads events,
     * prefetches tickets for every non-empty event code, and then re-selects a target through
     * getAvailableEvent. An exception that escapes fetchTickets ends the coroutine before
     * selection.
     */
    fun checkEvent(from:String, context: Context, account : Account?, showWelcomePageAfter:Boolean) {
        Log.e("AccountTicketHandler","checkEvent from: "+from+" ")

        CoroutineScope(Dispatchers.Default).launch {
            val allEvent = try {
                getTicketEvents(from, context)
            } catch (e: Exception) {
                null
            }
            // The ticket prefetch must happen before getAvailableEvent, because the ticket check
            // there never issues a request of its own.
            if (allEvent != null) {
                val eventCodes= ArrayList<String>()
                for (accFinoTicketEvent in allEvent) {
                    if (accFinoTicketEvent.event_code != null && accFinoTicketEvent.event_code.length > 0)
                        eventCodes.add(accFinoTicketEvent.event_code)
                }
                fetchTickets(from, context, account, eventCodes)
            }

            if (allEvent == null || allEvent.size <= 0) {
                return@launch
            }
            // Checks the shared welcome gate early so no selection pass runs while it is closed.
            val isWelcome = isWelcomePageAvailable(context, from)
            if (!isWelcome) {
                return@launch
            }
            val targetEvent = getAvailableEvent(from, context, account)
            // startActivity runs on the main thread.
            withContext(Dispatchers.Main) {
                Log.e("AccountTicketHandler","checkEvent from: "+from+" , goToWelcomePage = ${(targetEvent!=null)}")
                if (targetEvent != null) {
                    goToAccTicketActivity(context,from)
                }
            }
        }
    }


    /**
     * Returns whether the entry at targetEntryIndex may show now. There is no wait if the event
     * was never recorded. A negative interval means never again once recorded. Otherwise it waits
     * interval minutes after the event-level time; for example, 30 gives 1,800,000 ms, so a record
     * 10 minutes old returns false. With several entries it then prefers the least recently
     * recorded entry.
     */
    fun isEntryAvailable(context: Context, from: String, eventName: String, targetEntryIndex: String, entry: ArrayList<String>, interval: Long): Boolean{

        val welcomePageCheckTimeKey = "accCheckTicketTime_" + from+"_"+eventName
        val welcomePageCheckTimeKeyIndex = "accCheckTicketTime_" + from+"_"+eventName+"_"+targetEntryIndex

        val tmpTimeValueStr = AppPreferences.getWelcomePageValue(welcomePageCheckTimeKey, context)
        // Missing values read as an empty string and are treated as 0, meaning never recorded.
        val tmpTime = if (tmpTimeValueStr.isNotEmpty()) AppPreferences.getWelcomePageValue(welcomePageCheckTimeKey, context).toLong() else 0L

        if (tmpTime == 0L) return true

        if (interval<=-1) return false
        // Minutes to milliseconds; an interval of 0 gives 0, which skips the wait below.
        val delayTime = interval*60*1000

        if (delayTime != 0L && System.currentTimeMillis() - tmpTime < delayTime) return false

        // A single entry has no siblings to rotate against, so it is available once the wait has
        // passed.
        if (entry.size<=1) return true

        var hadCheck = false
        val askTimeValueStr = AppPreferences.getWelcomePageValue(welcomePageCheckTimeKeyIndex, context)
        val askTime = if (askTimeValueStr.isNotEmpty()) AppPreferences.getWelcomePageValue(welcomePageCheckTimeKeyIndex, context).toLong() else 0L
        // Compares this entry's own time with every other entry's time. With entry 0 at 100 and
        // entry 1 at 50, checking index 0 gives 100 > 50, which returns false, while checking
        // index 1 finds nothing larger and returns true.
        for ((index,s) in entry.withIndex()) {
            if (targetEntryIndex.equals(index.toString(),true)) continue
            val key = "accCheckTicketTime_" + from+"_"+eventName+"_"+index
            val tmpTimeOtherValueStr = AppPreferences.getWelcomePageValue(key, context)
            val tmpTimeOther = if (tmpTimeOtherValueStr.isNotEmpty()) AppPreferences.getWelcomePageValue(key, context).toLong() else 0L
            // An unrecorded entry has askTime 0 and is never greater, so entries not yet shown
            // win. A recorded entry loses to any unrecorded sibling, whose time reads as 0.
            if (askTime > tmpTimeOther) {
                //同事件版位曾經互相檢查過，並不是第二天
                Log.e("AccountTicketHandler","isNextDay askTime > tmpTime return false: ${s}")
                hadCheck = true
                break
            }
        }
        if (hadCheck) return false
        else return true
    }


    /**
     * Per-`from` gate across all events, requiring eventIntervalMinute minutes since the last
     * recordCheckTime. For example, 60 gives 3,600,000 ms, so a record 20 minutes old returns
     * false; 0 minutes or no record returns true.
     */
    fun isWelcomePageAvailable(context: Context,from:String): Boolean{

        val welcomePageCheckTimeKey = "accCheckTicketTime_" + from + "_welcomePage"
        val tmpTimeValueStr = AppPreferences.getWelcomePageValue(welcomePageCheckTimeKey,context)
        val tmpTime = if (tmpTimeValueStr.length > 0) AppPreferences.getWelcomePageValue(welcomePageCheckTimeKey,context).toLong() else 0L
        if (tmpTime == 0L) return true

        val interval = eventIntervalMinute*60*1000

        if (interval == 0L) return true
        return if (System.currentTimeMillis() - tmpTime < interval) {
            // The minute and second values feed only the log line that follows.
            val minute = (interval - (System.currentTimeMillis() - tmpTime)) / 60000
            val second = (interval - (System.currentTimeMillis() + 1000 - tmpTime) / 1000) % 60

            android.util.Log.i("AccountTicketHandler", "$welcomePageCheckTimeKey: 下次顯示welcome page還要等待約 $minute 分鐘 $second 秒 ")
            false
        }
        else true
    }

    /**
     * Writes one shared current timestamp to three keys: the event, this entry index, and the
     * `from` welcome page. The gates above only close once these keys hold a time.
     */
    fun recordCheckTime(context: Context, from : String, eventName:String, entryIndex:String) {
        val currentTime = System.currentTimeMillis().toString()
        val welcomePageCheckTimeKey = "accCheckTicketTime_" + from + "_" + eventName
        AppPreferences.setWelcomePageValue(context, welcomePageCheckTimeKey, currentTime)

        val welcomePageCheckTimeKeyIndex = "accCheckTicketTime_" + from + "_" + eventName + "_" + entryIndex
        AppPreferences.setWelcomePageValue(context, welcomePageCheckTimeKeyIndex, currentTime)

        val welcomePageCheckTimeKeyWelcomePage = "accCheckTicketTime_" + from + "_welcomePage"
        AppPreferences.setWelcomePageValue(context, welcomePageCheckTimeKeyWelcomePage, currentTime)

    }

    /**
     * Callback version of the availability check; a missing or logged-out account fails
     * immediately without any request.
     */
    fun checkTicketAvailable(from:String, context: Context, account: Account?, callback:TicketCallback) {
        if (account != null && account.isLogin()) {
            loadTicketEvents(from, context, CheckAvailableCallback(callback, context, from, account))
        }else {
            callback.onFail()
        }

    }

    /**
     * A null context means no activity is started; the `from` extra carries the source into
     * AccTicketActivity.
     */
    private fun goToAccTicketActivity(context: Context?, from:String) {
        Log.e("AccountTicketHandler","goToAccTicketActivity from: "+from)
        if (context != null) {
            val intent = Intent(context, AccTicketActivity::class.java)
            intent.putExtra("from",from)
            context.startActivity(intent)
        }
    }

    /**
     * Serves eventsCache when it was stored under two minutes ago and is non-empty; for example,
     * 90 s after caching it returns the cache. An empty cached list counts as a miss and triggers
     * a new request.
     */
    private suspend fun getTicketEvents(from: String, context: Context):ArrayList<AccFinoTicketEvent>? {
        Log.e("AccountTicketHandler","accTicket getTicketEvent ")
        if (eventTimes.containsKey(from)) {
            val nowTime = System.currentTimeMillis()
            val tmpTime = eventTimes[from]!!
            val minute = 60*1000
            if (nowTime - tmpTime < minute *2) {
                val tmpEvent = eventsCache[from]
                if (tmpEvent != null && tmpEvent.size>0) {
                    events = tmpEvent
                    Log.e("AccountTicketHandler","accTicket getTicketEvent use cache")
                    return tmpEvent
                }
            }
        }
        // Suspends until TicketEventsDataCallback resumes with the list or cancels the
        // continuation on failure.
        return suspendCancellableCoroutine { cont ->
            Log.e("AccountTicketHandler","async start : getTicketEvent")
            events = null
            AccountCenterHandler.getInstance().getTicketEvent(from,TicketEventsDataCallback(context, from, cont))

            Log.e("AccountTicketHandler","async end : getTicketEvent")
        }
    }

    /**
     * Same cache rule as getTicketEvents but with a three-minute window, reporting through an
     * optional TicketCallback instead of suspending.
     */
    private fun loadTicketEvents(from: String, context: Context, callback:TicketCallback?) {
        Log.e("AccountTicketHandler","accTicket getTicketEvent ")
        if (eventTimes.containsKey(from)) {
            val nowTime = System.currentTimeMillis()
            val tmpTime = eventTimes[from]!!
            val minute = 60*1000
            if (nowTime - tmpTime < minute *3) {
                val tmpEvent = eventsCache[from]
                if (tmpEvent != null && tmpEvent.size>0) {
                    events = tmpEvent
                    Log.e("AccountTicketHandler","accTicket getTicketEvent use cache")
                    Log.e("AccountTicketHandler","accTicketEvent :$events")
                    callback?.onSuccess()
                    return
                }
            }
        }
        events = null
        AccountCenterHandler.getInstance().getTicketEvent(from,TicketEventsCallback(context, from, callback))
    }

    /**
     * True only for an event with a code whose entry passes both gates and whose cached ticket has
     * non-empty text and a service_flg other than "y", compared ignoring case.
     */
    private suspend fun isTicketAvailable(from:String, context: Context, account: Account, accFinoTicketEvent: AccFinoTicketEvent, index: Int):Boolean = coroutineScope {

        if (accFinoTicketEvent.event_code == null || accFinoTicketEvent.event_code.length <= 0)
            return@coroutineScope false
        val isNextDay = isEntryAvailable(context, from, accFinoTicketEvent.event_name, index.toString(), accFinoTicketEvent.entry, accFinoTicketEvent.state_interval_minute.toLong())

        val isWelcome = isWelcomePageAvailable(context, from)
        val showWelcome = isNextDay && isWelcome
        Log.e("AccountTicketHandler", "isTicketAvailable targetEvent:${accFinoTicketEvent.event_name}, Welcome:${isWelcome}, Entry:${isNextDay} ")
        if (!showWelcome) return@coroutineScope false
        var hasTicketAvailable = false
        // fetchTicket only reads the ticket map, so a cache miss gives null here and thus false.
        val accFinoTicket = try {
            fetchTicket(from,context, account, accFinoTicketEvent.event_code)
        }catch (e: Exception) {
            null
        }
        if (accFinoTicket?.ticket !=null && accFinoTicket.ticket.length > 0) {
            //有 ticket 表示可以用
            hasTicketAvailable = true
            Log.e("AccountTicketHandler","isTicketAvailable hasTicketAvailable = true : ${accFinoTicketEvent.event_name}")
        }
        // A null ticket makes this comparison false, leaving the earlier result in place.
        if (accFinoTicket?.service_flg.equals("y",true)) {
            //可以用，但是service_flg=y 所以還是不給他用！回個false給他↑↑
            hasTicketAvailable = false
            Log.e("AccountTicketHandler","isTicketAvailable hasTicketAvailable = false : ${accFinoTicketEvent.event_name}")
            Log.e("AccountTicketHandler","isTicketAvailable ticket 可以用，但是service_flg=y 所以還是不給他用！回個false給他↑↑")
        }
        hasTicketAvailable
    }
    /**
     * Keeps the token in step, then resumes at once with the cached ticket for eventCode if the
     * map was filled under 120 s ago, otherwise with null; for example, a map 100 s old hits and
     * one 130 s old gives null. It also sets the shared ticket field to that result.
     */
    suspend fun fetchTicket(from:String, context: Context?, account: Account, eventCode: String): AccTicket? {
        Log.e("AccountTicketHandler","accTicket getTicket $eventCode")

        // A null account token leaves the stored token and the cache as they are.
        val tmpToken = account.token
        if (tmpToken!=null) {
            if (tmpToken != token) {
                clearCache()
            }
            token = tmpToken
        }
        return suspendCancellableCoroutine { cont ->
            Log.e("AccountTicketHandler","async start : getTicket")
            ticket = null

            if (ticketsResult != null && ticketsResult!![eventCode] != null && System.currentTimeMillis() - ticketsTime < 120000) {
                ticket = ticketsResult!![eventCode]
                Log.e("AccountTicketHandler","async end : getTicket use cache")
                cont.resume(ticket)
            }else{
                Log.c("AccountTicketHandler","getTickets null or eventCode not in tickets ")
                cont.resume(null)
            }

        }
    }

    /**
     * Network request for one ticket; the outcome arrives through TicketDataCallback. With no
     * account it clears the cache, opens the activity unless justEntry is set, and reports
     * onCancel.
     */
    fun requestTicket(from:String,context: Context?, account: Account?, eventCode: String?, justEntry:Boolean, callback: TicketCallback?) {
        Log.e("AccountTicketHandler","accTicket getTicket ")
        if (account == null) {
            clearCache()
            if (!justEntry)goToAccTicketActivity(context,from)
            callback?.onCancel()
            return
        }
        val tmpToken = account.token
        if (tmpToken!=null) {
            if (tmpToken != token) {
                clearCache()
            }
            token = tmpToken
        }

        // Cleared so readers do not see the previous ticket while the request is in flight.
        ticket = null
        AccountCenterHandler.getInstance().getTicket(account,eventCode,TicketDataCallback(context, justEntry, from, callback))
    }

    /**
     * Same token handling as requestTicket, for the activation call; the result lands in
     * ticketActive through TicketActiveDataCallback.
     */
    fun requestTicketActive(context: Context?, account: Account?, ticket: String?,callback: TicketCallback?) {
        Log.e("AccountTicketHandler","accTicket getTicketActive ")
        if (account == null) {
            clearCache()
            callback?.onCancel()
            return
        }
        val tmpToken = account.token
        if (tmpToken!=null) {
            if (tmpToken != token) {
                clearCache()
            }
            token = tmpToken
        }

        ticketActive = null
        AccountCenterHandler.getInstance().getTicketActive(account,ticket,TicketActiveDataCallback(context, callback))
    }

    /**
     * Bulk ticket fetch for the given codes; a null account skips the token sync and is passed on
     * to getTickets as is.
     */
    suspend fun fetchTickets(from: String, context: Context, account: Account?, eventCodes: ArrayList<String>): HashMap<String, AccTicket>? {
        Log.e("AccountTicketHandler","accTicket getTickets $eventCodes")

        if (account != null) {
            val tmpToken = account.token
            if (tmpToken != null) {
                if (tmpToken != token) {
                    clearCache()
                }
                token = tmpToken
            }
        }

        // Runs after the token sync, so a changed token has already emptied the map and this size
        // check falls through to a new request.
        if (System.currentTimeMillis() - ticketsTime < 120000 && ticketsResult != null && ticketsResult!!.size>0) {
            Log.e("AccountTicketHandler", "accTicket getTickets use cache")
            return ticketsResult
        }

        return suspendCancellableCoroutine { cont ->
            Log.e("AccountTicketHandler","async start : getTickets")
            // Null until TicketsDataCallback stores the response.
            ticketsResult = null
            AccountCenterHandler.getInstance().getTickets(account,eventCodes,TicketsDataCallback(context, eventCodes ,cont))
            Log.e("AccountTicketHandler","async end : getTickets")
        }
    }



    /**
     * Bridges the events response to getTicketEvents' continuation. Null data or an unexpected
     * result class goes to Fail, which cancels the continuation. The caches are updated only when
     * the response carries a list.
     */
    class TicketEventsDataCallback(private var context: Context, private var from: String, private var cont: CancellableContinuation<ArrayList<AccFinoTicketEvent>?>) :
        DataCallback {
        override fun Success(data: DataObject?) {
            Log.e("AccountTicketHandler","accTicketEvent Success ")

            if (data == null) {
                Fail(ServiceError(context.javaClass, 0, ErrorMessages.dataErrorRetryAlt, "ERR0x0000715"))
                return
            } else if (data.dataClass != GetAccountCenterTicketEventApiResult::class.java) {
                Fail(
                    ServiceError(
                        context.javaClass,
                        0,
                        "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0100",
                        "ERR0x0005509"
                    )
                )
                return
            }else{
                val result = (data.data as GetAccountCenterTicketEventApiResult)
                val accFinoTicketEvents = result.events

                Log.e("AccountTicketHandler","accTicketEvent :"+ accFinoTicketEvents)
                if (accFinoTicketEvents != null) {
                    events = accFinoTicketEvents
                    // Refreshed from every successful response, so isWelcomePageAvailable uses the
                    // latest server interval.
                    eventIntervalMinute = result.event_interval_minute.toLong()

                    eventTimes[from] = System.currentTimeMillis()
                    eventsCache[from] = accFinoTicketEvents
                }
                // Resumes with the shared field, which is null when the response had no list,
                // because getTicketEvents cleared it before the request.
                cont.resume(events)
            }
        }

        override fun Fail(error: ServiceError) {
            Log.e("AccountTicketHandler","accTicket error:"+error)
            // Cancelling makes the suspended caller throw CancellationException, which
            // getAvailableEvent and checkEvent catch and turn into null.
            cont.cancel()
        }

    }

    /**
     * Judges one requestTicket result for CheckAvailableCallback by reading the shared ticket
     * field that TicketDataCallback just set. A non-empty result_code other than "BSM-00000"
     * fails, a non-empty ticket succeeds, and anything else fails.
     */
    class TicketAvailableCallback(private val accFinoTicketEvent: AccFinoTicketEvent, private val callback:TicketCallback, private val isAvailable: Ref.BooleanRef): TicketCallback {
        override fun onSuccess() {
            Log.e("AccountTicketHandler","checkTicketAvailable getTicket onSuccess $accFinoTicketEvent.event_name")

                val tmpTicket = ticket
                if (tmpTicket != null && tmpTicket.result_code.length>0 && !tmpTicket.result_code.equals("BSM-00000",true)) {
                    callback.onFail()
                    return
                }
                val isNull = tmpTicket?.ticket == null || tmpTicket.ticket.length == 0
                if (!isNull) {
                    callback.onSuccess()
                    isAvailable.element = true
                } else {
                    callback.onFail()
            }
        }

        /**
         * Cancellation is not forwarded to the outer callback.
         */
        override fun onCancel() {
        }

        override fun onFail() {
            callback.onFail()
        }

    }
    /**
     * Runs after loadTicketEvents succeeds. It issues a requestTicket with justEntry true for each
     * entry passing both gates on each coded event, so the outer callback can be called once per
     * request. It fails immediately when no request was made.
     */
    class CheckAvailableCallback(private val callback:TicketCallback, private val context: Context, private val from:String, private val account: Account) : TicketCallback {
        override fun onSuccess() {

            if (events != null && events!!.size > 0) {

                val isAvailable = Ref.BooleanRef()
                var requested = false
                for (accFinoTicketEvent in events!!) {
                    if (accFinoTicketEvent.event_code != null && accFinoTicketEvent.event_code.length > 0) {
                        for ((index, s) in accFinoTicketEvent.entry.withIndex()) {
                            val isNextDay = isEntryAvailable(context, from, accFinoTicketEvent.event_name, index.toString(), accFinoTicketEvent.entry, accFinoTicketEvent.state_interval_minute.toLong())

                            val isWelcome = isWelcomePageAvailable(context, from)
                            val showWelcome = isNextDay && isWelcome
                            Log.e("AccountTicketHandler", "checkTicketAvailable targetEvent:${accFinoTicketEvent.event_name}, W:${isWelcome}, E:${isNextDay} ")
                            if (!showWelcome) continue

                            Log.e("AccountTicketHandler","checkTicketAvailable getTicketEvent onSuccess $accFinoTicketEvent.event_name")
                            requested = true
                            requestTicket(from,context, account, accFinoTicketEvent.event_code, true, TicketAvailableCallback(accFinoTicketEvent, callback,isAvailable))
                        }
                    }
                }

                // Results now come from the TicketAvailableCallback instances, so the fallback
                // failure below must not also fire.
                if (requested) return
            }
            callback.onFail()
        }

        /**
         * Cancellation is reported as a failure, so callers only need to handle success and
         * failure.
         */
        override fun onCancel() {
            callback.onFail()
        }

        override fun onFail() {
            callback.onFail()
        }

    }

    /**
     * Same parsing and cache update as TicketEventsDataCallback, but signals a TicketCallback; a
     * response without a list still counts as success and leaves events null.
     */
    class TicketEventsCallback(private var context: Context, private var from: String, private var callback: TicketCallback?) : DataCallback {

        override fun Success(data: DataObject?) {
            Log.e("AccountTicketHandler","accTicketEvent Success ")

            if (data == null) {
                Fail(ServiceError(context.javaClass, 0, ErrorMessages.dataErrorRetryAlt, "ERR0x0000715"))
                return
            } else if (data.dataClass != GetAccountCenterTicketEventApiResult::class.java) {
                Fail(
                    ServiceError(
                        context.javaClass,
                        0,
                        "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0100",
                        "ERR0x0005509"
                    )
                )
                return
            }else{
                val result = (data.data as GetAccountCenterTicketEventApiResult)
                val accFinoTicketEvents = result.events

                Log.e("AccountTicketHandler","accTicketEvent :"+ accFinoTicketEvents)
                if (accFinoTicketEvents != null) {
                    events = accFinoTicketEvents
                    eventIntervalMinute = result.event_interval_minute.toLong()

                    eventTimes[from] = System.currentTimeMillis()
                    eventsCache[from] = accFinoTicketEvents
                }

                callback?.onSuccess()
            }

        }

        override fun Fail(error: ServiceError) {
            Log.e("AccountTicketHandler","accTicket error:"+error)
            callback?.onFail()
        }

    }
    /**
     * Stores the bulk ticket map and its timestamp for fetchTickets. A response without a map
     * resumes with null and leaves ticketsTime unchanged.
     */
    class TicketsDataCallback(private var context: Context, private var eventCodes:ArrayList<String>, private var cont: CancellableContinuation<HashMap<String, AccTicket>?>) :
        DataCallback {
        override fun Success(data: DataObject?) {
            Log.e("AccountTicketHandler","accTicket Success ")

            if (data == null) {
                Fail(ServiceError(context.javaClass, 0, ErrorMessages.dataErrorRetryAlt, "ERR0x0000715"))
                return
            } else if (data.dataClass != GetAccountCenterTicketApiResult::class.java) {
                Fail(
                    ServiceError(
                        context.javaClass,
                        0,
                        "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0100",
                        "ERR0x0005509"
                    )
                )
                return
            }else{
                val result = (data.data as GetAccountCenterTicketApiResult)
                val ticketsResult = result.ticketsResult
                Log.e("AccountTicketHandler","eventCode: ${eventCodes.toString()}, accTicket :"+ ticketsResult)
                if (ticketsResult != null) {

                    TicketHandler.ticketsResult = ticketsResult
                    // Starts the 120 s window that fetchTickets, fetchTicket and isTicketAvailable
                    // rely on.
                    ticketsTime = System.currentTimeMillis()
                    cont.resume(TicketHandler.ticketsResult)
                } else {
                    cont.resume(null)
                }
            }

        }

        override fun Fail(error: ServiceError) {
            Log.e("AccountTicketHandler","accTicket error:"+error)
            cont.cancel()
        }

    }
    /**
     * Stores any non-null result in the shared ticket field and reports onSuccess even when the
     * ticket is unusable, so receivers must inspect ticket themselves. Context must be non-null
     * when the response is null or of the wrong class, because `!!` throws there.
     */
    class TicketDataCallback(private var context: Context?, private var justEntry:Boolean, private var from: String, private var callback: TicketCallback?) : DataCallback {
        override fun Success(data: DataObject?) {
            Log.e("AccountTicketHandler","accTicket Success ")

            if (data == null) {
                Fail(ServiceError(context!!.javaClass, 0, ErrorMessages.dataErrorRetryAlt, "ERR0x0000715"))
                return
            } else if (data.dataClass != GetAccountCenterTicketApiResult::class.java) {
                Fail(
                    ServiceError(
                        context!!.javaClass,
                        0,
                        "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0100",
                        "ERR0x0005509"
                    )
                )
                return
            }else{
                val result = (data.data as GetAccountCenterTicketApiResult).result
                Log.e("AccountTicketHandler","accTicket :"+ result)
                if (result != null) {
                    ticket = result

                    // The activity opens only for a result code that is empty or "BSM-00000", a
                    // service_flg other than "y", non-empty ticket text, and justEntry false.
                    if ((result.result_code.length <= 0 || result.result_code.equals("BSM-00000",true)) && !result.service_flg.equals("y",true)) {
                        if (result.ticket.length > 0) {
                            if (!justEntry) {
                                goToAccTicketActivity(context, from)
                            }
                        }
                    }
                    callback?.onSuccess()
                } else {
                    callback?.onFail()
                }
            }
        }

        override fun Fail(error: ServiceError) {
            Log.e("AccountTicketHandler","accTicket error:"+error)
            callback?.onFail()
        }

    }
    /**
     * Stores a non-null activation result in ticketActive before onSuccess; a null result or parse
     * failure ends in onFail.
     */
    class TicketActiveDataCallback(private var context: Context?, private var callback: TicketCallback?) : DataCallback {
        override fun Success(data: DataObject?) {
            Log.e("AccountTicketHandler","accTicketActive Success ")
            if (data == null) {
                Fail(ServiceError(context!!.javaClass, 0, ErrorMessages.dataErrorRetryAlt, "ERR0x0000715"))
                return
            } else if (data.dataClass != GetAccountCenterTicketActiveApiResult::class.java) {
                Fail(
                    ServiceError(
                        context!!.javaClass,
                        0,
                        "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5555-0100",
                        "ERR0x0005509"
                    )
                )
                return
            }else{
                val result = (data.data as GetAccountCenterTicketActiveApiResult).result
                Log.e("AccountTicketHandler","accTicketActive :"+ result)
                if (result != null) {
                    ticketActive = result

                    callback?.onSuccess()
                } else {
                    callback?.onFail()
                }
            }
        }

        override fun Fail(error: ServiceError) {
            Log.e("AccountTicketHandler","accTicketActive error:"+error)
            callback?.onFail()
        }

    }

    /**
     * Three outcomes shared by the callback-based calls; onCancel is used when a request is
     * skipped for a missing account.
     */
    interface TicketCallback {
        fun onSuccess()

        fun onCancel()

        fun onFail()
    }
}
