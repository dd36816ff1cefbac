package com.normedex.application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.js.litv.hikids.model.CategoryItem;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.List;

import app.input2.KeyCodeReceiver;
import app.logging.LogcatHelper;
import app.mac.MacAddressManager;

/**
 * The app's Application. It holds the process-wide context and the state the kids screens
 * and their services share (account, menu, network status and the service URLs).
 */
public class ApplicationHome extends Application {

	private static final String TAG = "ApplicationHome";

	private static Context context;

	public Account account = null;
	public boolean hasAccess = false;
	public int menuFocus = 0;
	public final List<CategoryItem> menuItems = new ArrayList<>();
	public boolean extendedSchedule = false;
	public boolean networkAvailable = false;
	public boolean networkConnected = false;
	public String imgDownloadAction;
	public String networkStatusAction;
	public String hikidsServiceUrl = "";
	public String picsServiceUrl = "";
	public String macAddress = "";

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initAfterDexInstall(getApplicationContext());
		// The remote-control page and the key scripts send their keys to the app as this broadcast.
		// Only the app's own senders: from Android 13 a receiver registered at run time says so.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(new KeyCodeReceiver(), new IntentFilter(KeyCodeReceiver.ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(new KeyCodeReceiver(), new IntentFilter(KeyCodeReceiver.ACTION));
		}
	}

	/** Runs once the secondary dex files are installed: sets up what the screens read. */
	public void initAfterDexInstall(Context base) {
		context = base != null ? base.getApplicationContext() != null ? base.getApplicationContext() : base : this;
		imgDownloadAction = getPackageName() + ".action.IMAGE_DOWNLOADED";
		networkStatusAction = getPackageName() + ".action.NETWORK_STATUS";
		Log.b(TAG, "initAfterDexInstall " + getPackageName());
		// Logcat capture of this process, keyed by the MAC address, as the dex-install splash starts it in its own.
		LogcatHelper.getInstance().init(context, MacAddressManager.getInstance().getMacAddress());
		LogcatHelper.getInstance().requestRestart();
	}
}
