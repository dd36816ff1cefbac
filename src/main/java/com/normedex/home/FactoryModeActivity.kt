/*
 * Hosts a device tool screen whose click methods, bound by name, each forward to one presenter
 * call. The presenter reports back through ActivityNavigator to launch activities, show toasts or
 * exit. The right-hand toggles are reloaded from stored preferences on every resume and send their
 * new checked state to the presenter when clicked. A spinner selects a project configuration:
 * onResume preselects the entry matching the stored project number and purchase mode, and any
 * selection is sent to the presenter as the item's text. Exiting kills the process after a short
 * delay instead of finishing the activity.
 */
package com.normedex.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import account.ticket.ActivityNavigator
import app.config.AppPreferences
import app.mainmenu.FactoryModeContract
import app.mainmenu.FactoryModePresenter
import com.normedex.lib.utils.Log
import com.normedex.lib.view.ToastHelper
import display.DisplayActivity
import ui.factory.FactoryModeBinding

class FactoryModeActivity : DisplayActivity(), ActivityNavigator {
	private lateinit var binding: FactoryModeBinding
	private var devicePresenter: FactoryModeContract? = null

	private var tag = FactoryModeActivity::class.java.simpleName
	private val mainHandler = Handler(Looper.getMainLooper())

	override fun getContext(): Context {
		return applicationContext
	}

	override fun launchActivity(intent: Intent, who: String) {
		Log.e(tag, "startActivity, who = " + who)
		startActivity(intent)
	}

	/**
	 * Ends the whole app process after 1200 ms rather than finishing this activity. Work already
	 * posted, such as a toast, can still show within that delay, and normal finish callbacks are
	 * skipped.
	 */
	override fun onBack() {
		mainHandler.postDelayed({
			android.os.Process.killProcess(android.os.Process.myPid())
		}, 1200)
	}

	override fun showMessage(msg: String) {
		ToastHelper.showToast(applicationContext, msg, 3500)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = FactoryModeBinding.inflate(layoutInflater)
		val view = binding.root
		setContentView(view)
		setupSpinner()
	}

	private val clickListener = View.OnClickListener { v ->
		val id = v.id
		when (id) {
			binding.btnLeft1.id -> {
			}
			binding.btnLeft2.id -> {
			}
		}
	}

	private fun setupSpinner() {
		binding.spinnerRight04.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onNothingSelected(parent: AdapterView<*>?) {
			}

			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				// If parent is null, the safe call yields null and toString turns it into the text
				// "null", which is still passed on.
				val item = parent?.getItemAtPosition(position).toString()
				getPresenter().setDeviceEnv(item)
			}
		}
	}

	override fun onResume() {
		super.onResume()
		//crazy midroll
		binding.btnRight01.isChecked = AppPreferences.isChannelCrazyMidroll(applicationContext)
		//disable sleep mode
		binding.btnRight02.isChecked = AppPreferences.isChannelDisableSleepMode(applicationContext)
		//debug mode
		binding.btnRight03.isChecked = AppPreferences.isChannelDebugMode(applicationContext)
		binding.btnRight05.isChecked = AppPreferences.isVodDebugMode(applicationContext)
		binding.btnRight06.isChecked = AppPreferences.isHideStagingTipMode(applicationContext)
		//project config
		val projectNum = AppPreferences.getProjectConfigForceProjectNum(applicationContext)
		val projectPurchaseMode = AppPreferences.getProjectConfigForcePurchaseMode(applicationContext)
		// An entry matches when it contains the project number and also a comma followed by the
		// purchase mode; a null mode looks for ",null". The match is by substring, so stored "1"
		// also matches an entry holding "12". The first match wins. Selecting here may itself
		// trigger onItemSelected and send that entry to setDeviceEnv.
		if (!projectNum.isNullOrEmpty()) {
			val spinner = binding.spinnerRight04
			val count = spinner.adapter.count
			for (item in 0 until count) {
				if (spinner.adapter.getItem(item).toString().contains(projectNum)) {
					if (spinner.adapter.getItem(item).toString().contains("," + projectPurchaseMode.toString())) {
						spinner.setSelection(item)
						break
					}
				}
			}
		}
	}

	/**
	 * Creates the presenter on first use and reuses it afterward for all buttons and the spinner.
	 */
	private fun getPresenter(): FactoryModeContract {
		if (devicePresenter == null) {
			devicePresenter = FactoryModePresenter(this)
		}
		return devicePresenter!!
	}

	fun onBtnLeft01Click(view: View) {
		getPresenter().runDeviceEnvCheck()
	}

	fun onBtnLeft02Click(view: View) {
		getPresenter().openDeviceInfo()
	}

	fun onBtnLeft03Click(view: View) {
		getPresenter().openAppList()
	}

	fun onBtnLeft04Click(view: View) {
		getPresenter().reportRentalInfo()
	}

	fun onBtnLeft05Click(view: View) {
		getPresenter().showRemoteControlGuide()
	}

	fun onBtnLeft06Click(view: View) {
		onBack()
	}

	/**
	 * The toast appears right after the request, whatever the presenter's outcome.
	 */
	fun onBtnLeft07Click(view: View) {
		getPresenter().enableAdb()
		showMessage("start adbd")
	}

	fun onBtnLeft08Click(view: View) {
		getPresenter().clearAppConfig()
	}

	fun onBtnLeft09Click(view: View) {
		getPresenter().clearAppDataAndNotify()
	}

	fun onBtnLeft10Click(view: View) {
		getPresenter().openAppSettings()
	}

	fun onBtnLeft11Click(view: View) {
		getPresenter().reportLogcat()
	}

	fun onBtnLeft12Click(view: View) {
		getPresenter().openBasicSpeedTest()
	}

	fun onBtnLeft13Click(view: View) {
		getPresenter().enableTracing()
	}

	/**
	 * A checkable button has already toggled when its click handler runs, so the new checked state
	 * is what gets stored; the other right-hand toggles work the same way.
	 */
	fun onBtnRight01Click(view: View) {
		getPresenter().setCrazyMidrollEnabled(binding.btnRight01.isChecked)
	}

	fun onBtnRight02Click(view: View) {
		getPresenter().setChannelDisableSleepMode(binding.btnRight02.isChecked)
	}

	fun onBtnRight03Click(view: View) {
		getPresenter().setChannelDebugMode(binding.btnRight03.isChecked)
	}

	fun onBtnRight05Click(view: View) {
		getPresenter().setVodDebugMode(binding.btnRight05.isChecked)
	}

	fun onBtnRight06Click(view: View) {
		getPresenter().setHideStagingTipMode(binding.btnRight06.isChecked)
	}

	/**
	 * Passes an empty value, while the next two buttons pass fixed service endpoints.
	 */
	fun onBtnRight07Click(view: View) {
		getPresenter().resetDeviceEnv("")
	}

	fun onBtnRight08Click(view: View) {
		getPresenter().resetDeviceEnv("https://s-proxy.svc.vendor.example/cdi/v2/rpc")
	}

	fun onBtnRight09Click(view: View) {
		getPresenter().resetDeviceEnv("https://proxy.svc.vendor.example/cdi/v2/rpc")
	}
}
