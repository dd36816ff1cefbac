/*
 * Startup screen that installs MultiDex and runs the application's post-install init on a
 * background thread. It then returns to the UI thread to tag LogReporter with device identifiers
 * and set up logging with the device MAC address. A MAC already known is used at once; otherwise
 * it is fetched, with up to three retries, and logging is set up even after the last failure. The
 * activity then finishes and the process exits with status 0.
 */
package com.normedex.home

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import com.js.litv.home.R
import com.normedex.application.ApplicationHome
import com.normedex.lib.utils.Log
import androidx.multidex.MultiDex
import app.device2.DeviceIdentity
import app.logging.LogReporter
import app.logging.LogcatHelper
import app.mac.MacAddressManager
import java.util.HashMap
import kotlin.system.exitProcess

class WelcomeActivity: Activity() {

    private val logTag = "WelcomeActivity"
    private var startTime: Long = 0
    private var retryCount = 0
    /**
     * Retries after the first fetch, so loadMacAddress runs at most four times.
     */
    private val maxRetries = 3

    private fun storeMacAddress() {
        val macAddress = MacAddressManager.getInstance().macAddress
        LogReporter.getInstance().setMac(macAddress)
    }
    /**
     * Initializes LogcatHelper with the current MAC, which may be empty when reached after failed
     * retries, then requests a restart.
     */
    private fun openHome() {
        val macAddress = MacAddressManager.getInstance().macAddress
        LogcatHelper.getInstance().init(this, macAddress)
        LogcatHelper.getInstance().requestRestart()
    }
    private fun hasMacAddress(): Boolean {
        val macAddress = MacAddressManager.getInstance().macAddress
        return !macAddress.isNullOrEmpty()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full screen with no enter or exit animation while the dex install runs.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        overridePendingTransition(R.anim.null_anim,R.anim.null_anim)

        setContentView(R.layout.activity_welcome_page)
        Log.e(logTag, "onCreate WelcomeActivity")
        startTime = System.currentTimeMillis()
        Log.b("loadDex", "LoadResActivity  install  onCreate : " + startTime)

        // Dex install and app init run off the UI thread; finishInstallOnUi posts the remaining
        // work back to it.
        Thread {
            installDex()
        }.start()
    }

    override fun onStop() {
        super.onStop()
        Log.e(logTag, "onStop WelcomeActivity")
    }

    override fun onPause() {
        super.onPause()
        Log.e(logTag, "onPause WelcomeActivity")
    }

    override fun onResume() {
        super.onResume()
        Log.e(logTag, "onResume WelcomeActivity")
    }

    /**
     * On any exception only the message is logged and finishInstallOnUi is never called, so the
     * activity stays open.
     */
    private fun installDex() {
        try {
            MultiDex.install(application)
            Log.b("loadDex", "install finish")
            // The cast throws if the application is not ApplicationHome; the catch below handles
            // that case too.
            val appHome = application as ApplicationHome
            appHome.initAfterDexInstall(application.baseContext)
            Log.b("loadDex", "LoadResActivity  install  end used  : " + (System.currentTimeMillis() - startTime) + "ms")
            finishInstallOnUi()
        } catch (e: Exception) {
            Log.c("loadDex", e.localizedMessage)
        }
    }

    private fun finishInstallOnUi() {
        runOnUiThread { this.finishInstall() }
    }

    /**
     * Runs on the UI thread, reached only through finishInstallOnUi after init succeeded.
     */
    private fun finishInstall() {
        LogReporter.getInstance().model = DeviceIdentity.getDeviceFingerprint()
        LogReporter.getInstance().projectNum = DeviceIdentity.getProjectPrefix()

        if (hasMacAddress()) {
            openHome()
            storeMacAddress()
        } else {
            loadMacAddress()
        }

        Log.e(logTag, "installFinish finish")
        finish()
        Log.e(logTag, "installFinish exitProcess")
        exitProcess(0)
    }

    private fun loadMacAddress() {
        val manager = MacAddressManager.getInstance()
        manager.fetchMacAddress(this, object: MacAddressManager.MacCallback{
            // The macAddress argument is not used. Success is judged by what MacAddressManager now
            // holds, and an empty value goes to onError.
            override fun onMacAddress(macAddress: String, extraVal: HashMap<*, *>) {
                if (!hasMacAddress()){
                    onError("")
                } else {
                    openHome()
                    storeMacAddress()
                }
            }

            override fun onError(e: String) {
                // retryCount climbs 0→3; on the fourth error home is opened without storing the
                // MAC.
                if (retryCount < maxRetries) {
                    retryCount++
                    loadMacAddress()
                } else {
                    Log.e("ApplicationHome", "loadMacAddress: onError:$e")
                    openHome()
                }
            }
        })
    }
}
