/*
 * Hosts the VOD home screen: it picks a layout, passes views, keys and activity results to the
 * VodController singleton, and runs a startup chain. onCreate and onNewIntent call checkServer. On
 * auth success, it sets up ServiceHandler and loads bookmarks, and that callback always resets the
 * controller and runs checkExtraData, whether the load succeeded or failed. checkExtraData either
 * fetches data versions, clears the data caches on a version change and then hands the intent to
 * the controller, or opens home and finishes. While resumed, a timer reloads the last program
 * every 20 minutes.
 */
package com.js.litv.vod.face;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.js.litv.home.R;
import com.js.litv.purchase.data.ServiceHandler;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetDataVersion;
import com.normedex.lib.data.ccc.vod.object.DataVersion;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

import app.bookmark.ProjectSpecialCaseHandler;
import app.callback2.InitHandler;
import app.config2.AccountServiceDataParser;
import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.intent.IntentLauncher;
import app.logging.CrashHandler;
import app.logging.LogReporter;
import app.mac.MacAddressUtils;
import version.VersionChecker;
import display.DisplayActivity;
import image.loader.ImageCache;
import vod.VodController;

import java.util.ArrayList;
import java.util.HashMap;

public class VodActivity extends DisplayActivity
{
	private static final String TAG = VodActivity.class.getSimpleName();

	private Context context = null;
	private ProgressBar progressBar = null;
	private RelativeLayout homeStage = null;

	/**
	 * Static, so it outlives any one instance: it maps data type to the last version seen. It is
	 * created lazily in the getDataVersion success path and is nulled in onDestroy, so after a
	 * destroy the next fetch only records versions and cannot detect a mismatch.
	 */
	public static HashMap<String, String> dataVersions = null;
	private final int mode2 = 0;

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event)
	{
		boolean ret = false;
		// The controller sees every key first; only keys it does not consume reach the default
		// activity handling.
		if(VodController.getInstance().dispatchKey(event))
		{
			ret = true;
		}
		else
		{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		Log.e(TAG, TAG + " onActivityResult: " + requestCode + ", " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		VodController.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// A failure here is only printed, so screen setup goes on without the flag.
			getWindow().getDecorView().setSystemUiVisibility(8);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Layout type 0 selects the original layout and any other value selects v2; both layouts
		// must define progressBar and vod_home_stage for the lookups below.
		if(VersionChecker.getLayoutType(this) == 0)
		{
			setContentView(R.layout.vod_activity_home);
		}
		else
		{
			VersionChecker.getLayoutType(this);
			setContentView(R.layout.vod_activity_home_v2);
		}

		context = this;
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		homeStage = (RelativeLayout) findViewById(R.id.vod_home_stage);

		// The image cache and controller are set up before checkServer, because the auth and data
		// callbacks call into the already-initialised controller.
		ImageCache.getInstance().init(context);
		VodController.getInstance().init(this, homeStage, progressBar);
		VodController.getInstance().showProgress();

		// The client key must be in place before checkServer starts the auth request.
		NoAuthUrlDeployer.getInstance().setClientKey(DeviceIdentity.getProjectCode());
		CrashHandler.getInstance().register(this);

		checkServer();

		Log.e(TAG, TAG + " onCreate()");
	}

	private CountDownTimer refreshTimer = null;
	private void startAutoRefreshTimer()
	{
		// Cancelling first keeps repeated onResume calls from stacking several timers.
		cancelAutoRefreshTimer();

		// One run lasts 1,200,000 ms; ticks every 600,000 ms only log, and the reload happens in
		// onFinish.
		refreshTimer = new CountDownTimer(1200000L, 600000L) //20min, 10min tick
		{
			@Override
			public void onTick(final long millisUntilFinished)
			{
				Log.e(TAG, "autoRefreshProgramInformationViewTimer onTick: " + millisUntilFinished);
			}

			@Override
			public void onFinish()
			{
				Log.e(TAG, "autoRefreshProgramInformationViewTimer onFinish");
				VodController.getInstance().reloadLastProgram();
				// Restarting from onFinish makes the reload repeat every 20 minutes until onPause
				// or onDestroy cancels it.
				startAutoRefreshTimer();

				try
				{
					// substring(0, 7) throws if the project code is shorter than 7 characters.
					// That exception and any logging error are swallowed, and the reload and
					// restart have already happened.
					LogReporter.getInstance().sendLiTVLoggingLog(	DeviceIdentity.getProjectCode().substring(0, 7), LogReporter.getInstance().getServiceId(),
					      "", LogReporter.getInstance().getMac(), DeviceIdentity.getDeviceFingerprint(), "main.activity.autoRefresh", "20", getClass().getName(), "0", null);
				} catch(Exception ex){}
			}
		};
		refreshTimer.start();
	}

	private void cancelAutoRefreshTimer()
	{
		if(refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		Log.e(TAG, TAG + " onDestroy()");
		VodController.getInstance().release();

		// The timer is cancelled here too, because its onFinish would otherwise call into a
		// released controller.
		cancelAutoRefreshTimer();

		try
		{
			if(dataVersions != null)
			{
				dataVersions.clear();
				dataVersions = null;
			}
			if(homeStage != null)
			{
				homeStage.removeAllViews();
				homeStage = null;
			}
		}catch(Exception ex){}

		progressBar = null;
		context = null;
	}

	@Override
	protected void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
		Log.e(TAG, TAG + " onNewIntent()");
		// Replacing the stored intent lets checkExtraData and onPause read the new extras through
		// getIntent.
		setIntent(intent);

		// A new intent drops the current views and reruns the whole server-check chain.
		VodController.getInstance().releaseViews();
		VodController.getInstance().showProgress();
		checkServer();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.e(TAG, TAG + " onPause()");
		VodController.getInstance().releaseTracker();
		cancelAutoRefreshTimer();

		// When opened from search, pause stops after releasing the tracker and timer, so the
		// special-app check is skipped and dialogs stay open.
		final String flag = getIntentExtra("fromSearch");
		if("true".equalsIgnoreCase(flag))
		{
			return;
		}
		ProjectSpecialCaseHandler.hasSpecialInstalledApp(this);
		Log.e(TAG, TAG + " isFinishing() = " + isFinishing());
		VodController.getInstance().dismissDialogs();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Log.e(TAG, TAG + " onRestart()");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.e(TAG, TAG + " onResume()");

		overridePendingTransition(0,0);

		try
		{
			getIntent().getStringExtra("content_type");
			VodController.getInstance().showDescription(true);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			final Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(this);
			// A saved account is adopted only if the controller has none and that account is
			// logged in; for example, a logged-out saved account leaves the content unchanged.
			if(VodController.getInstance().getAccount() == null && account != null && account.isLogin())
			{
				VodController.getInstance().setAccount(account);
				VodController.getInstance().refreshContent();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// Paired with the cancel in onPause, so the timer runs only while the screen is resumed.
		startAutoRefreshTimer();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.e(TAG, TAG + " onStart()");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.e(TAG, TAG + " onStop()");

		ProjectSpecialCaseHandler.hasSpecialInstalledApp(this);

		// If the activity is finishing before the controller reports ready, the view is hidden
		// explicitly.
		if(isFinishing())
		{
			if(VodController.getInstance().isReady() == false)
			{
				VodController.getInstance().onHideView();
				finish();
			}
		}
	}

	private void checkServer()
	{
		InitHandler.getInstance().checkServer(this, new InitHandler.AuthCallback()
		{
			@Override
			public void onAuthSuccess()
			{
				Log.b(TAG, TAG + " SamTrace checkServer success ");
				final String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
				final GetConfigNoAuth config = NoAuthUrlDeployer.getInstance().getConfig();
				// The ServiceHandler must be set up before the bookmark load, whose callback
				// continues the startup.
				ServiceHandler.getInstance().init(null, config, mac);
				VodController.getInstance().loadBookmarkData(dataCallback);
			}

			@Override
			public void onAuthFailure(final String from, final String message)
			{
				Log.c(TAG, TAG + " SamTrace checkServer fail ");
				// Auth failure ends the chain here: the error dialog shows the failing source and
				// message, and checkExtraData never runs.
				final ServiceError se = new ServiceError(VodActivity.class, 0, message, from);
				VodController.getInstance().showErrorDialog(true, "系統異常", se);
			}
		});
	}

	private String getIntentExtra(final String key)
	{
		String extra = null;
		// Returns null when there is no intent or the key is missing, and callers treat null as
		// not set.
		if(getIntent() != null)
			extra = getIntent().getStringExtra(key);
		return extra;
	}

	private void runCheckExtra()
	{
		checkExtraData();
	}

	private void checkExtraData()
	{
		Log.e(TAG, "checkExtra ");
		final Intent intent = getIntent();
		final String contentType = intent.getStringExtra("content_type");
		final boolean hasGooglePlay = intent.hasExtra("intent_extra_data_key");
		Log.b(TAG, TAG + " hasGooglePlay bundle : " + hasGooglePlay);

		// call getDataVersion only if contentType is set or a Google Play bundle exists
		// if contentType is null and hasGooglePlay is false, don't call getDataVersion
		if((contentType != null && contentType.equals("") == false) || hasGooglePlay == true)
		{
			final DataCallback dataCallback = new DataCallback()
			{
				@Override
				public void Success(final DataObject dataObject)
				{
					Log.e(TAG, "getDataVersion Success");
					final GetDataVersion getDataVersion = (GetDataVersion) dataObject.getData();

					final ArrayList<DataVersion> result = getDataVersion.result;
					if(dataVersions == null)
					{
						dataVersions = new HashMap<String, String>();
					}

					for(final DataVersion dataVersion : result)
					{
						Log.e(TAG, TAG + " dataType " + dataVersion.data_type + ", Version : " + dataVersion.version);

						// For example, if the map holds type A at version 3: server version 3
						// changes nothing, and version 4 clears every data cache and stores 4. A
						// type not yet in the map is only recorded.
						final String existVersion = dataVersions.get(dataVersion.data_type);
						if(existVersion == null)
						{
							dataVersions.put(dataVersion.data_type, dataVersion.version);
						}
						else if(existVersion.equals(dataVersion.version) == false)
						{
							Log.c(TAG, TAG + " detect version is not match, clearAllDataCache !!");
							Log.c(TAG, TAG + " memory version : " + existVersion);
							Log.c(TAG, TAG + " server version : " + dataVersion.version);
							CccDataHandler.getInstance().clearAllCaches();
							dataVersions.put(dataVersion.data_type, dataVersion.version);
							System.gc();
						}
					}
					// The intent is handled only after the whole list is compared; the Fail path
					// below also hands it on, so a failed version check never blocks navigation.
					VodController.getInstance().handleIntent(intent);
				}

				@Override
				public void Fail(final ServiceError serviceError)
				{
					Log.c(TAG, TAG + " check data version fail !!");
					VodController.getInstance().handleIntent(intent);
				}
			};

			VodController.getInstance().showProgress();
			Log.e(TAG, "getDataVersion ");
			// contentType may be null here when only the extra bundle triggered the fetch.
			CccDataHandler.getInstance().getDataVersion(contentType, "", dataCallback);
		} else
		{
			// With neither extra present, the VOD screen redirects to home with the vod menu key
			// and closes itself.
			final Bundle bundle = new Bundle();
			bundle.putString("extra_key_vod_request_main_menu", "vod");
			IntentLauncher.openHome(this, bundle);
			finish();
		}
	}

	/**
	 * Both outcomes continue to initAfterDataReady, so a failed bookmark load still lets startup
	 * proceed.
	 */
	private final DataCallback dataCallback = new DataCallback()
	{
		@Override
		public void Success(final DataObject dataObject)
		{
			initAfterDataReady();
		}

		@Override
		public void Fail(final ServiceError serviceError)
		{
			initAfterDataReady();
		}
	};

	private void initAfterDataReady()
	{
		// Controller state is reset and the progress view is shown again before the extras are
		// checked and the version fetch starts.
		VodController.getInstance().clearCallback();
		VodController.getInstance().setLoading(false);
		VodController.getInstance().onHideView();
		VodController.getInstance().showProgress();
		runCheckExtra();
	}
}
