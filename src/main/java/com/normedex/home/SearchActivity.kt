/*
 * Leanback search screen: a SearchBar with text and voice input sends submitted queries to a
 * lazily created SearchPresenter. The overridden view methods below fill a six-column
 * VerticalGridView with VideoMeta cards, toggle the progress bar and show errors. A keyword passed
 * in the launching intent is searched at once in onCreate. Clicking a card fires an ACTION_VIEW
 * intent for that card's URI, resolved inside this app's package. The search header hides whenever
 * grid focus moves past the first row.
 */
package com.normedex.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlightHelper
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.SearchBar
import androidx.leanback.widget.SearchEditText
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.js.litv.home.R
import com.normedex.lib.utils.Log
import com.normedex.lib.view.TwoButtonDialog
import com.normedex.lib.view.model.VideoMeta
import com.normedex.lib.vod.view.VodContentCardV4
import display.DisplayActivity
import app.error.ServiceError
import app.mainmenu.SearchContract
import app.mainmenu.SearchPresenter
import account.ticket.TicketActionListener
import vod.VodContentCardPresenter

class SearchActivity : DisplayActivity(), TicketActionListener {

    private var searchBar: SearchBar? = null
    private var searchEditText: androidx.leanback.widget.SearchEditText? = null
    private var resultText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var gridView: VerticalGridView? = null

    /**
     * Stays null until getPresenter creates it, so every use goes through that method rather than
     * this field.
     */
    private var presenter: SearchContract? = null
    /**
     * Created in setupListeners and shared with the SearchBar for voice input; onDestroy detaches
     * it from the bar before destroying it.
     */
    private var speechRecognizer: SpeechRecognizer? = null
    val logTag: String = javaClass.simpleName

    /**
     * Cards per grid row, and also the focus position at which the search header hides.
     */
    private val numColumns = 6
    /**
     * Set to the clicked card's videoId; holds -1 until a card has been clicked.
     */
    private var selectedVideoId = -1
    /**
     * Passed with the RECORD_AUDIO permission request; nothing in this class assigns it, so it
     * stays 0.
     */
    var requestCode = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initViews()
        setupListeners()
        // Runs last so that a keyword search started from the intent finds the edit text and
        // listeners already in place.
        searchFromIntent()
    }

    override fun onPause() {
        super.onPause()
        getPresenter().onCreate(this)
    }

    override fun onDestroy() {
        // Detaching first means the bar no longer holds the recognizer that is destroyed on the
        // next line.
        searchBar?.setSpeechRecognizer(null)
        speechRecognizer?.destroy()
        speechRecognizer = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The presenter is initialized only when the grid has no adapter or no items, so results
        // already on screen survive a pause and resume.
        if (gridView?.adapter == null || (gridView?.adapter?.itemCount ?: 0) <= 0) {
            getPresenter().initialize(this)
        }
        getPresenter().onResume(this)
    }

    private fun initViews() {
        progressBar = findViewById(R.id.progress_bar)
        searchBar = findViewById(R.id.search_bar)
        searchEditText = findViewById(R.id.lb_search_text_editor)
        resultText = findViewById(R.id.txt_search_result)
        gridView = findViewById(R.id.vgv)
    }

    /**
     * Builds the presenter on first call and caches it in the field, so later calls share one
     * instance.
     */
    private fun getPresenter() = presenter ?: SearchPresenter(this).also { presenter = it }

    private fun setupListeners() {
        searchBar?.setTitle("請輸入片名或演員")
        searchEditText?.hint = "請輸入片名或演員"

        searchBar?.setSearchBarListener(object : SearchBar.SearchBarListener {
            override fun onSearchQueryChange(query: String) {
                Log.e(logTag, "onSearchQueryChange query: $query")
            }

            override fun onKeyboardDismiss(query: String) {
                Log.e(logTag, "onKeyboardDismiss query: $query")
            }

            override fun onSearchQuerySubmit(query: String) {
                Log.e(logTag, "onSearchQuerySubmit query: $query")
                getPresenter().search(query)
            }
        })

        searchBar?.setPermissionListener(object : SearchBar.SearchBarPermissionListener {
            override fun requestAudioPermission() {
                Log.e(logTag, "requestAudioPermission!")
                // Runtime permission requests exist only from API 23; on older versions nothing is
                // requested here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), requestCode)
                }
            }
        })

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
        searchBar?.setSpeechRecognizer(speechRecognizer)

        gridView?.apply {
            setNumColumns(this@SearchActivity.numColumns)
            setItemSpacing(50)

            setFocusScrollStrategy(0)

            setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
                override fun onChildViewHolderSelected(
                    parent: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder?,
                    position: Int,
                    subposition: Int
                ) {
                    super.onChildViewHolderSelected(parent, viewHolder, position, subposition)
                    Log.e(logTag, "vgv onChildViewHolderSelected: position=$position, subposition=$subposition")
                    // Hide the search header once focus leaves the first row
                    val visibility = if (position >= this@SearchActivity.numColumns) View.GONE else View.VISIBLE
                    searchBar?.visibility = visibility
                    searchEditText?.visibility = visibility
                    resultText?.visibility = visibility
                }

                override fun onChildViewHolderSelectedAndPositioned(
                    parent: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder?,
                    position: Int,
                    subposition: Int
                ) {
                    super.onChildViewHolderSelectedAndPositioned(parent, viewHolder, position, subposition)
                    Log.e(logTag, "vgv onChildViewHolderSelectedAndPositioned: position=$position, subposition=$subposition")
                }
            })
        }
    }

    /**
     * Attaches a click handler to each card view as the bridge adapter creates it; only
     * VodContentCardV4 views get one, and other views stay unclickable.
     */
    private fun setItemClickListener(adapter: ItemBridgeAdapter?) {
        adapter?.setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
            override fun onCreate(itemViewHolder: ItemBridgeAdapter.ViewHolder?) {
                super.onCreate(itemViewHolder)
                val view = itemViewHolder?.itemView
                if (itemViewHolder != null && view is VodContentCardV4) {
                    view.setOnItemClickListener {
                        onCardClick(this@SearchActivity, itemViewHolder)
                    }
                }
            }
        })
    }

    /**
     * Only VideoMeta items start navigation. Other item types are logged and then ignored.
     */
    private fun onCardClick(activity: SearchActivity, itemViewHolder: ItemBridgeAdapter.ViewHolder) {
        activity.apply {
            Log.e(logTag, "setOnItemClickListener card click: " + itemViewHolder.item)

            val itemView = itemViewHolder.item
            if (itemView is VideoMeta) {
                // The videoId is converted to Int before it is stored in selectedVideoId.
                selectedVideoId = itemView.videoId.toInt()
                val deeplinkUri = itemView.uri

                Intent(Intent.ACTION_VIEW).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    data = Uri.parse(deeplinkUri)
                    // Restricting the intent to this app's package keeps the deep link from
                    // resolving to another app; NEW_TASK is set on the intent above.
                    setPackage(getAppContext().packageName)
                    startActivity(this)
                }
            }
        }
    }

    /**
     * A missing or empty keyword does nothing, and any exception thrown while reading it is
     * printed instead of propagated.
     */
    private fun searchFromIntent() {
        intent.extras?.let { extras ->
            try {
                extras.getString("extra_key_search_keyword")?.takeIf { it.isNotEmpty() }?.let { keyword ->
                    searchEditText?.setText(keyword)
                    getPresenter().search(keyword)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun showSearchHint() {
        resultText?.text = "請輸入您要搜尋的關鍵字"
    }

    override fun showNoResultRecommendations() {
        var msg = "很抱歉，沒有找到「[keyword]」的搜尋結果，推薦熱門搜尋"
        val keyword = getPresenter().getSearchKeyword()
        // The [keyword] placeholder is replaced with the presenter's current keyword before the
        // message becomes the result title.
        msg = msg.replace("[keyword]", keyword)

        val options = getPresenter().getSearchOptions()

        // When the presenter returns no options, neither the grid nor the result text changes.
        options?.let { onSubmit(msg, it) }
    }

    fun getAppContext(): Context = applicationContext

    override fun showProgressBar() {
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * Shows the service error's message and code in a dialog unless the activity is finishing. The
     * dialog's only button dismisses it and kills the process.
     */
    override fun onItemSelected(error: ServiceError) {
        if (!isFinishing) {
            TwoButtonDialog(this).apply {

                setHeader("載入失敗")
                setBody(error.message)
                setNote(error.code)
                setNegativeButton("離開") { view ->
                    dismiss()
                    exitProcess()
                }
                show()
            }
        }
    }

    override fun hideProgressBar() {
        progressBar?.visibility = View.GONE
    }

    /**
     * Each call builds a fresh adapter from options and replaces the grid's adapter, so earlier
     * results are replaced, not appended.
     */
    override fun onSubmit(title: String, options: ArrayList<VideoMeta>) {
        val contentCardPresenter = VodContentCardPresenter()
        val listRowAdapter = ArrayObjectAdapter(contentCardPresenter).apply {
            options.forEach { option ->
                add(option)
            }
        }

        ItemBridgeAdapter(listRowAdapter).also { cardPresenter ->
                setItemClickListener(cardPresenter)
                FocusHighlightHelper.setupBrowseItemFocusHighlight(cardPresenter,0,false)
            gridView?.adapter = cardPresenter
        }
        resultText?.text = title
    }

    /**
     * Kills this app's own process at once, so no further lifecycle callbacks run.
     */
    fun exitProcess() {
        Process.killProcess(Process.myPid())
    }
}
