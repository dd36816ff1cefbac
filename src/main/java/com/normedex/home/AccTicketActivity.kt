/*
 * Shows a ticket-activation screen that a presenter drives through the TicketView callbacks.
 * onResume passes the launch "from" extra to the presenter's start method. The presenter then
 * shows or hides loading, opens login, closes the screen, or hands over a ticket event.
 * showTickets looks up the event's state for the given page name, fills the texts and buttons,
 * loads the background image and may start a countdown that fires the cancel intent. Button clicks
 * and countdown expiry go back to the presenter as intent strings. Leaving by back press, or
 * finishing in onPause, clears the go-to-login flag and asks the presenter to open the event page.
 */
package com.normedex.home

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.js.litv.home.R
import com.normedex.lib.data.accountCenter.`object`.AccFinoTicketEvent
import com.normedex.lib.utils.Log
import com.normedex.lib.view.LitvButton
import display.DisplayActivity
import app.account.TicketHandler
import account.ticket.TicketView
import app.intent.LoginIntents
import app.logging.LogReporter
import app.mainmenu.AccTicketActivityContract
import app.mainmenu.AccTicketActivityPresenter
import java.util.ArrayList

/**
 * 電子票券啟用
 */
class AccTicketActivity: DisplayActivity(), TicketView {
	val tag = AccTicketActivity::class.java.simpleName
	/**
	 * Intent extra naming where the screen was opened from; it is read both on back press and on
	 * every resume.
	 */
	private val fromExtraKey = "from"
	private val mainHandler = Handler(Looper.getMainLooper())
	private var presenter: AccTicketActivityContract? = null
	private var activityContext: Context? = null
	private var backgroundImage: ImageView? = null
	private var loadingBar: ProgressBar? = null
	private var contentLayout: LinearLayout? = null
	private var leftButton: LitvButton? = null
	private var rightButton: LitvButton? = null

	private var titleText: TextView? = null
	private var ticketDescText: TextView? = null
	private var actDateText: TextView? = null
	private var msgText: TextView? = null
	private var countdownText: TextView? = null

	private var pendingAction = ""
	/**
	 * With "from" equal to accEventFromChannel (any case), the presenter is first asked to go back
	 * to the channel view. Errors while reading the extra are only printed, so the flag reset, the
	 * event page request and the default back handling still run.
	 */
	override fun onBackPressed() {
		//從頻道進入時，返回頻道頁
		try {
			if (intent != null && intent.hasExtra(fromExtraKey)) {
				val from = intent.getStringExtra(fromExtraKey) ?: ""
				Log.e(tag, "intent.from: $from")
				if(from.equals("accEventFromChannel", true)){
					getPresenter().handleButtonIntent("direct:vendorapp://vendor.example/app/tv?view=channel&from=accEventFromChannel")
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		getPresenter().setGotoLogin(false)
		getPresenter().openEventPage()
		super.onBackPressed()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_acc_ticket)

		activityContext = this
		//bindings
		bindViews()
	}

	override fun onPause() {
		super.onPause()
		getPresenter().onActivityCreate(this)

		val isFinish = isFinishing
		// Only a finishing pause counts as leaving. Stopping the countdown here keeps its onFinish
		// from firing the cancel intent after the screen is gone.
		if (isFinish) {
			//離開
			cancelCountdown()
			getPresenter().setGotoLogin(false)
			getPresenter().openEventPage()
		}
	}

	override fun onResume() {
		super.onResume()
		// Stays empty when the extra is absent or null, so start always receives a non-null
		// string.
		var fromValue = ""
		try {
			if (intent.hasExtra(fromExtraKey)) {
				val from = intent.getStringExtra(fromExtraKey)
				fromValue = from ?: ""
				Log.e(tag, "intent.from: $fromValue")
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		// This runs on every resume, not only the first, so the presenter starts again each time
		// the screen returns to the front.
		getPresenter().start(this,fromValue)
	}

	private fun bindViews() {
		backgroundImage = findViewById(R.id.img_background)
		loadingBar = findViewById(R.id.loading)
		contentLayout = findViewById(R.id.layout_content)
		leftButton = findViewById(R.id.btn_left_button)
		rightButton = findViewById(R.id.btn_right_button)

		titleText = findViewById(R.id.txt_title)
		ticketDescText = findViewById(R.id.txt_ticket_desc)
		actDateText = findViewById(R.id.txt_ticket_act_date)
		msgText = findViewById(R.id.txt_msg)
		countdownText = findViewById(R.id.txt_cd_sec)
	}

	private var countDownTimer: CountDownTimer? = null

	/**
	 * Does nothing when no timer exists, so it can be called before each new timer and on any key
	 * press.
	 */
	private fun cancelCountdown() {
		if (countDownTimer != null) {
			countDownTimer!!.cancel()
			countDownTimer = null
		}
	}

	/**
	 * Creates the presenter on first use and reuses it afterward, so lifecycle methods and
	 * callbacks all talk to the same instance.
	 */
	private fun getPresenter(): AccTicketActivityContract {
		if (presenter == null) {
			presenter = AccTicketActivityPresenter(this)
		}
		return presenter!!
	}

	/**
	 * String concatenation with a null originPage produces the event name "null_activated".
	 */
	private fun logActivatedEvent(originPage: String?) {
        val contentParams = Bundle()
		LogReporter.getInstance().logFirebaseEvent(this, originPage + "_activated", contentParams)
	}


	private fun logClickEvent(action: String?, originPage: String, eventName: String?) {
        val contentParams = Bundle()
		contentParams.putString("action", action)
		contentParams.putString("creative_name", eventName)
		LogReporter.getInstance().logFirebaseEvent(this, originPage + "_click", contentParams)
	}


	private fun logPageView(originPage: String? , eventName: String?) {
        val contentParams = Bundle()
		contentParams.putString("creative_name", eventName)
		LogReporter.getInstance().logFirebaseEvent(this, originPage + "_pageview", contentParams)
	}


	/**
	 * Matches case-insensitively. A null type leaves the screen unchanged, while any other unknown
	 * value, including an empty string, closes the activity.
	 */
	private fun applyLayoutState(layout: String?, originPage: String?, eventName: String?) {
		//init : 隱藏內容
		//success : 顯示內容與票券資訊
		//fail : 顯示內容，隱藏票券資訊
		//其他 : 關閉
		if (layout == null) {
			return
		}

		if (layout.equals("init", true)) {
			contentLayout?.visibility = View.GONE

			// A page view is logged only for init and activation only for success; fail logs
			// nothing.
			logPageView(originPage,eventName)

		} else if (layout.equals("success", true)) {
			contentLayout?.visibility = View.VISIBLE
			ticketDescText?.visibility = View.VISIBLE
			actDateText?.visibility = View.VISIBLE
			val tt = TicketHandler.ticketActive
			// When no active ticket is held, the two views keep whatever text they had before.
			if(tt != null){
				val servDesc = tt.ticket_desc
				val servActDate = tt.act_date
				ticketDescText?.text = "啟用服務：${servDesc}"
				actDateText?.text = "兌換日期：${servActDate}"
			}

			logActivatedEvent(originPage)

		} else if (layout.equals("fail", true)) {
			contentLayout?.visibility = View.VISIBLE
			ticketDescText?.visibility = View.GONE
			actDateText?.visibility = View.GONE
		} else {
			finish()
		}
	}

	/**
	 * The flag is set before login opens; back press and finishing pauses reset it to false.
	 */
	override fun showEmpty() {
		getPresenter().setGotoLogin(true)
		LoginIntents.loginDefault(this)
	}

	/**
	 * Finishing passes through onPause with isFinishing true, which also stops the countdown and
	 * opens the event page.
	 */
	override fun showError() {
		finish()
	}

	override fun showTickets(
		ticketEvent: ArrayList<*>,
		event: AccFinoTicketEvent?,
		pageName: String
	) {
		Log.e(tag, "setView:" + pageName)
		// Nothing changes on screen unless the list is non-empty, the event exists and its state
		// map has an entry for pageName.
		if (ticketEvent.size > 0 && event != null) {
			val state = event.state
			val currentState = state?.get(pageName)
			var originPage = ""
			// A missing event name leaves originPage empty, so log names become "_click",
			// "_pageview" or "_activated".
			event.event_name?.let { originPage = it }
			var layoutParam = ""
			var btnIntentLeft = ""
			var btnIntentRight = ""
			var backgroundPic = ""
			var cancelIntent = ""
			if (currentState != null) {
				layoutParam = currentState.layout_type
				backgroundPic = currentState.background
				val leftBtnMsg: CharSequence = currentState.left_btn_txt
				val rightBtnMsg: CharSequence = currentState.right_btn_txt
				btnIntentLeft = currentState.left_btn_intent
				btnIntentRight = currentState.right_btn_intent
				val title: String = currentState.title
				val msg: String = currentState.msg
				// Without a cancel_intent, an empty string is what the countdown hands to the
				// presenter when it ends.
				currentState.cancel_intent?.let { cancelIntent = it }

				val countDownSec = currentState.countdown_sec

				Log.e(tag, currentState.toString())

				// The background URL is what ends up in the creative_name log field, both here and
				// in click logs.
				applyLayoutState(layoutParam,originPage,backgroundPic)
				titleText?.text = title
				msgText?.text = msg

				//倒數
				countdownText?.visibility = View.GONE
				if (countDownSec > 0) {
					countdownText?.text = "倒數" + countDownSec + "秒"
					countdownText?.visibility = View.VISIBLE
					cancelCountdown()
					// For countdown_sec 5, the timer runs 5000 ms with 1000 ms ticks. Each tick
					// shows whole seconds by integer division, so 4200 ms shows 4. Any earlier
					// timer was cancelled just before, so only one can fire the cancel intent.
					countDownTimer = object : CountDownTimer((countDownSec * 1000).toLong(), 1000) {
						override fun onFinish() {
							countdownText?.text = ""
							getPresenter().handleButtonIntent(cancelIntent)
						}

						override fun onTick(millisUntilFinished: Long) {
							Log.e(tag, "mCountDownTimer millisUntilFinished:" + millisUntilFinished)
							countdownText?.text = "倒數" + millisUntilFinished / 1000 + "秒"
						}
					}.start()
				}

				//左鍵
				leftButton?.apply {
					if (leftBtnMsg.isNotEmpty()) {
						text = leftBtnMsg
						visibility = View.VISIBLE
						requestFocus()
					} else {
						visibility = View.GONE
					}
					setOnClickListener { view->
						if (layoutParam.equals("init", true)) {
							// Clicks are logged only on the init layout, but the presenter
							// receives the button's intent on every click.
							logClickEvent(this.text.toString(), originPage, backgroundPic)
						}
						getPresenter().handleButtonIntent(btnIntentLeft)
					}
					// Any key on the button stops and hides the countdown, so the cancel intent no
					// longer fires after user input. Returning false lets the key still be handled
					// normally, including the click.
					setOnKeyListener { v, keyCode, event ->
						cancelCountdown()
						//隱藏
						countdownText?.visibility = View.GONE
						false
					}
				}

				//右鍵
				rightButton?.apply {
					// The right button requests focus after the left one, so it holds focus when
					// both are visible, unless default_focus says otherwise.
					if (rightBtnMsg.isNotEmpty()) {
						text = rightBtnMsg
						visibility = View.VISIBLE
						requestFocus()
					} else {
						visibility = View.GONE
					}
					setOnClickListener { view->
						if (layoutParam.equals("init", true)) {
							logClickEvent(this.text.toString(), originPage, backgroundPic)
						}
						getPresenter().handleButtonIntent(btnIntentRight)
					}
					setOnKeyListener { v, keyCode, event ->
						cancelCountdown()
						//隱藏
						countdownText?.visibility = View.GONE
						false
					}
				}

				//預設焦點
				currentState.default_focus?.let {
					// "left" or "right" (any case) overrides the focus set above, but only when
					// that button is visible; other values change nothing.
					if (it.isNotEmpty()) {
						var focusView : View? = null
						if (currentState.default_focus.toString().equals("left",true)) {
							focusView = leftButton
							if( focusView != null && focusView.visibility == View.VISIBLE){
								focusView?.requestFocus()
							}
						} else if (currentState.default_focus.toString().equals("right",true)) {
							focusView = rightButton
							if( focusView != null && focusView.visibility == View.VISIBLE){
								focusView?.requestFocus()
							}
						}
					}
				}

				//背景
				Glide.with(applicationContext)
					.load(backgroundPic)
					.placeholder(R.drawable.home_default_no_network)
					.error(R.drawable.home_default_no_network)
					.centerCrop()
					.listener(ImageLoadListener())
					.into(backgroundImage!!)
			}
		}
	}

	/**
	 * Returns the application context rather than the activity.
	 */
	override fun getContext(): Context {
		return applicationContext
	}

	override fun launchActivity(intent: Intent, who: String) {
		Log.e(tag, "startActivity, who = " + who)
		startActivity(intent)
	}

	/**
	 * Posts to the UI thread, so the presenter may call this from any thread.
	 */
	override fun setLoading(loadingEnable: Boolean) {
		runOnUiThread {
			loadingBar?.visibility = if (loadingEnable) View.VISIBLE else View.GONE
		}
	}

	/**
	 * Both callbacks return false, so Glide still sets the loaded image or the error drawable on
	 * the target itself; the listener adds no handling of its own.
	 */
	class ImageLoadListener : RequestListener<Drawable> {
		override fun onLoadFailed(
			e: GlideException?,
			model: Any?,
			target: com.bumptech.glide.request.target.Target<Drawable>,
			isFirstResource: Boolean
		): Boolean {
			return false
		}

		override fun onResourceReady(
			resource: Drawable,
			model: Any,
			target: com.bumptech.glide.request.target.Target<Drawable>?,
			dataSource: DataSource,
			isFirstResource: Boolean
		): Boolean {
			return false
		}
	}
}
