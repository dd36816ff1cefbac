/*
 * Drives a search screen through the TicketActionListener view. initialize waits for the network,
 * retrying every five seconds while offline, then asks InitHandler to check the server. Only after
 * that check succeeds are the search options (a title plus items) loaded, cached and shown.
 * Keyword searches go to CccDataHandler through one shared callback, which turns the programs into
 * a result heading and VideoMeta cards. Each request shows the progress bar first, and each of its
 * outcomes hides it again.
 */
package app.mainmenu

import account.ticket.TicketActionListener
import android.app.Activity
import android.os.CountDownTimer
import app.callback2.InitHandler
import app.config2.CccDataHandler
import app.config2.DataObject
import app.config2.NoAuthUrlDeployer
import app.error.ErrorMessages
import app.error.ServiceError
import app.network.NetworkHandler
import com.normedex.lib.data.callback.DataCallback
import com.normedex.lib.data.ccc.vod.GetSearchOptions
import com.normedex.lib.data.ccc.vod.SearchByPattern
import com.normedex.lib.data.ccc.vod.`object`.Program
import com.normedex.lib.data.ccc.vod.`object`.SearchOptionsItem
import com.normedex.lib.utils.Log
import com.normedex.lib.view.model.VideoMeta

class SearchPresenter(private val activityVu: TicketActionListener) : SearchContract {

    /**
     * Set to false at the start of every checkServer and to true only in onAuthSuccess.
     * isInitialized returns it, and initSearchOptions throws on a cache miss while it is false.
     */
    var serverChecked = false

    var tag: String = SearchPresenter::class.java.simpleName
        private set
    /**
     * Both placeholders are replaced by searchCallback. For example, keyword "news" with 3
     * programs puts "news" and "3" into the heading.
     */
    private val resultTemplate = "關於「[keyword]」的搜尋結果，共 [resultCount] 筆結果"
    /**
     * Holds the last non-null keyword passed to search. searchCallback reads it when a response
     * arrives, so the heading uses whatever keyword is stored at that moment.
     */
    private var keyword = ""
    /**
     * Filled together with cachedOptions on a successful options load. When both are non-empty,
     * initSearchOptions replays them without a request.
     */
    private var optionsTitle = ""
    private var cachedOptions: ArrayList<VideoMeta>? = null
    /**
     * Holds the pending offline retry. Each initialize call cancels it first, so repeated calls
     * leave at most one timer running.
     */
    private var retryTimer: CountDownTimer? = null

    /**
     * Shared by every search call. A wrong data class or null programs builds a ServiceError and
     * calls Fail. Empty data or a null first entry calls handleFailure directly. Both routes end
     * in handleFailure, so the error codes never reach the view.
     */
    private val searchCallback = object : DataCallback {
        override fun Fail(error: ServiceError) { handleFailure() }

        override fun Success(dataObject: DataObject) {
            var dataError: ServiceError? = null
            if (dataObject.dataClass != SearchByPattern::class.java) {
                dataError = ServiceError(SearchContract::class.java, 0, "查無資料", "ERR0x0005519")
            } else {
                val searchByPattern = dataObject.data as SearchByPattern
                val data = searchByPattern.data
                if (data == null || data.isEmpty()) {
                    handleFailure()
                } else {
                    // Only the first result entry is used.
                    val searchResult = data[0]
                    if (searchResult == null) {
                        handleFailure()
                    } else {
                        val programs = searchResult.programs
                        if (programs == null) {
                            dataError = ServiceError(SearchContract::class.java, 0, "熱門推薦無資料", "ERR0x0005509")
                        } else {
                            // An empty but non-null program list still reaches onSubmit, with a
                            // count of 0.
                            activityVu.onSubmit(
                                    resultTemplate.replace("[keyword]", keyword)
                                            .replace("[resultCount]", programs.size.toString()),
                                    convertPrograms(programs)
                            )
                            hideProgress()
                        }
                    }
                }
            }
            // dataError is set only in the two branches above. Calling Fail sends them down the
            // same failure path as a network error.
            if (dataError != null) {
                Fail(dataError)
            }
        }
    }

    override fun onCreate(activity: Activity) {}

    override fun onResume(activity: Activity) {}

    override fun initialize(activity: Activity) {
        // check network
        retryTimer?.cancel()
        if (NetworkHandler.getInstance(activity).isOnline(activity)) {
            checkServer(activity)
        } else {
            // The interval equals the total of 5000 ms, so onTick does no work. onFinish reruns
            // initialize, which checks the network again, repeating every 5 s until the device is
            // online.
            retryTimer = object : CountDownTimer(5000, 5000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() { initialize(activity) }
            }.start()
        }
    }

    override fun getSearchKeyword(): String = keyword

    /**
     * A null keyword is ignored: no progress bar is shown and the stored keyword keeps its old
     * value.
     */
    override fun search(keyword: String?) {
        if (keyword != null) {
            showProgress()
            this.keyword = keyword
            CccDataHandler.getInstance().searchByPattern(keyword, searchCallback)
        }
    }

    override fun getSearchOptions(): ArrayList<VideoMeta>? = cachedOptions

    private fun handleFailure() {
        hideProgress()
        activityVu.showNoResultRecommendations()
    }

    private fun showProgress() {
        activityVu.showProgressBar()
    }

    private fun initSearchOptions() {
        Log.e(tag, "initSearchOptions")

        // check if cached
        optionsTitle.let {
            // A cache hit needs both a non-empty title and a non-empty list. An empty item list
            // from the server therefore leads to a new request next time.
            if (it.isNotEmpty()) {
                cachedOptions?.let {
                    if (it.isNotEmpty()) {
                        Log.e(tag, "initSearchOptions from cache")
                        activityVu.onSubmit(optionsTitle, cachedOptions!!)
                        return
                    }
                }
            }
        }

        // Only reached on a cache miss, so cached options can be replayed even when isInitialized
        // is false.
        if (!isInitialized()) {
            throw Exception("call Init before initSearchOptions")
        }

        // showProgress
        showProgress()

        // req api
        CccDataHandler.getInstance().getSearchOptions(object : DataCallback {
            override fun Fail(error: ServiceError?) {
                Log.e(tag, "initSearchOptions Fail")
                activityVu.showSearchHint()
                hideProgress()
            }

            override fun Success(dataObject: DataObject?) {
                Log.e(tag, "initSearchOptions Success")

                var error: ServiceError? = null
                //no data check
                if (dataObject == null) {
                    error = ServiceError(SearchContract::class.java, 0, ErrorMessages.dataErrorRetryAlt, "ERR0x0000715")
                } else if (dataObject.dataClass != GetSearchOptions::class.java) {
                    error = ServiceError(SearchContract::class.java, 0, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(00)0000-0000", "ERR0x0005509")
                } else {
                    val getSearchOptions = dataObject.data as GetSearchOptions
                    // Progress is hidden as soon as the data class matches. In the null-data case
                    // below, Fail hides it a second time.
                    hideProgress()

                    // With non-null data, the title and converted items are cached and submitted.
                    // The return skips the error report.
                    getSearchOptions.data?.let {
                        optionsTitle = getSearchOptions.data.title
                        cachedOptions = convertOptionItems(getSearchOptions.data.items)
                        activityVu.onSubmit(optionsTitle, cachedOptions!!)
                        return
                    }

                    error = ServiceError(SearchContract::class.java, 0, "熱門推薦無資料", "ERR0x0005509")
                }

                //report error if any
                error?.let {
                    // This calls the callback's own Fail, so options errors show the search hint,
                    // not the no-result recommendations.
                    Fail(it)
                }
            }
        })

    }

    /**
     * Resets serverChecked, shows progress and starts the server check. On failure, the message
     * and code go to the view through onItemSelected as a ServiceError with 2 as its second
     * argument. On success, the options load.
     */
    private fun checkServer(activity: Activity) {

        Log.e(tag, "InitHandler checkServer start")
        serverChecked = false

        // isuue progress dialog
        showProgress()

        Log.e(tag, "checkInitHandler isCheckServer=$serverChecked")
        InitHandler.getInstance().checkServerInternal(activity, object : InitHandler.AuthCallback {
            override fun onAuthFailure(errorCode: String, errorMessage: String) {
                Log.e(tag, "InitHandler checkServer Fail: $errorCode, $errorMessage")
                activityVu.onItemSelected(ServiceError(SearchContract::class.java, 2, errorMessage, errorCode))

                // dismiss progress dialog
                hideProgress()
            }

            override fun onAuthSuccess() {
                Log.e(tag, "InitHandler checkServer Success")
                serverChecked = true
                // dismiss progress dialog
                hideProgress()
                // Called only after serverChecked is set to true, so the isInitialized guard in
                // initSearchOptions passes.
                initSearchOptions()
                Log.e(tag, "Success isCheckServer=" + serverChecked)
            }

        }, false)
    }

    override fun isInitialized(): Boolean {
        Log.e(tag, "isInit isCheckServer=$serverChecked")
        return serverChecked
    }


    // =============== utils ===================
    private fun convertOptionItems(searchOptions: ArrayList<SearchOptionsItem>): ArrayList<VideoMeta> {
        // Ids restart at 0 on every call and follow list order. Image urls are the "pics" service
        // url joined directly to each picture path. The detail uri template gets the item's
        // content type and id substituted in.
        val result = ArrayList<VideoMeta>()
        var index = 0
        val picHost = NoAuthUrlDeployer.getInstance().getServiceUrl("pics")
        for (item in searchOptions) {
            val uri: String = "vodapp://vod.example/app/tv?view=detail&content_type=[contentType]&content_id=[contentId]&only_detail_page=true"
                    .replace("[contentType]", item.content_type)
                    .replace("[contentId]", item.content_id)

            result.add(VideoMeta.Builder()
                    .setId(index++.toLong())
                    .setCategory(item.content_type)
                    .setBgImageUrl(picHost + item.picture)
                    .setCardImageUrl(picHost + item.picture)
                    .setSubtitle(item.simple_comment)
                    .setTitle(item.content_name)
                    .setRating("")
                    .setStudio(item.display_name)
                    .setVideoUrl(item.score)
                    .setUri(uri)
                    .build())
        }
        return result
    }

    /**
     * Same mapping as convertOptionItems, except the title comes from title and the studio from
     * display_count.
     */
    private fun convertPrograms(programs: ArrayList<Program>): ArrayList<VideoMeta> {
        val result = ArrayList<VideoMeta>()
        var index = 0
        val picHost = NoAuthUrlDeployer.getInstance().getServiceUrl("pics")
        for (item in programs) {
            val uri: String = "vodapp://vod.example/app/tv?view=detail&content_type=[contentType]&content_id=[contentId]&only_detail_page=true"
                    .replace("[contentType]", item.content_type)
                    .replace("[contentId]", item.content_id)

            result.add(VideoMeta.Builder()
                    .setId(index++.toLong())
                    .setCategory(item.content_type)
                    .setBgImageUrl(picHost + item.picture)
                    .setCardImageUrl(picHost + item.picture)
                    .setSubtitle(item.simple_comment)
                    .setTitle(item.title)
                    .setRating("")
                    .setStudio(item.display_count)
                    .setVideoUrl(item.score)
                    .setUri(uri)
                    .build())
        }
        return result
    }

    private fun hideProgress() {
        activityVu.hideProgressBar()
    }

}
