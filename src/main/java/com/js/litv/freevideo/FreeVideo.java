/*
 * Shows a TV menu of free-video categories and opens the chosen one in ActivityContent. onCreate
 * clears the image cache about once a day and waits for a device id. It then takes any saved
 * account and runs a server check through InitHandler; on success it sets up SoftwareUpdater and
 * FreeVideoApi from the no-auth config and calls loadCategoryEntry to fetch the category list.
 * When macCallback receives a MAC, loadServicesForMac instead deploys the config into
 * configCallback, which runs an update check that leads to the same load. The list arrives in
 * categoryCallback, fills the menu through messageHandler, and clicks reach openCategory; errors
 * go to showErrorDialog.
 */
package com.js.litv.freevideo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.js.litv.home.R;
import com.normedex.application.ApplicationHome;
import com.normedex.lib.data.FreeVideoApi;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.account.object.LoginResult;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.freevideo.GetLegacyCategory;
import com.normedex.lib.data.freevideo.object.FreeVideoCategoryData;
import com.normedex.lib.data.noauth.DeployApiUrl;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.DeviceIdLoader;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.vod.data.model.ProductInfo;
import com.normedex.lib.vod.view.BackgroundView;
import com.normedex.lib.vod.view.FreeVideoBox;
import com.normedex.lib.vod.view.FreeVideoMenuBoxPageView;

import app.callback2.InitHandler;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.config2.SoftwareUpdater;
import app.device.DeviceModelChecker;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.mac.MacAddressUtils;
import app.session2.AccountHolder;
import app.session2.NetworkChecker;
import display.DisplayActivity;
import image.loader.ImageCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * deviceId, macAddress and account are static, so they outlive one activity instance; once
 * deviceId is set, a later launch skips the device-id wait in onCreate.
 */
public class FreeVideo extends DisplayActivity
{
	/**
	 * Set to this in onCreate; every NetworkChecker, dialog and preferences call reads it, so none
	 * of them may run before onCreate.
	 */
	private Context context = null;

	// Error dialog
	private MessageDialog errorDialog = null;

	// Layout
	private FrameLayout stageLayout = null;
	private BackgroundView backgroundView = null;
	private FreeVideoMenuBoxPageView menuPageView = null;
	/**
	 * Shown in onCreate and onNewIntent, and hidden only when message 512 fills the menu, so a
	 * load that never answers leaves it spinning.
	 */
	private ProgressBar progressBar = null;

	// Data
	public static String deviceId = "";
	/**
	 * Set by onAuthSuccess from MacAddressUtils or by loadServicesForMac, and passed to both
	 * SoftwareUpdater and FreeVideoApi.
	 */
	public static String macAddress = "";
	/**
	 * Taken from AccountHolder in loadAccount or from a login result, and set to null for result
	 * codes 769, 770 and 774.
	 */
	public static Account account;
	/**
	 * Null means no category is preselected: loadDefaultCategory sets null, and the match loop in
	 * categoryCallback then never hits.
	 */
	private String categoryId = "";
	/**
	 * When non-null, categoryCallback opens ActivityContent directly on a categoryId match,
	 * reusing this same bundle with icon and breadcrumb added.
	 */
	private Bundle intentExtras = null;
	/**
	 * Index focused after the menu fills; only a match in categoryCallback changes it, so with no
	 * match it keeps its last value, 0 at first.
	 */
	private int selectedIndex = 0;
	private int retryCount = 0;

	private DataCallback configCallback = new DataCallback()
	{
		@Override
		public void Success(DataObject data_)
		{
			//Config
			try
			{
				// A wrong result type or a missing config throws here and is turned into Fail
				// below, which shows a dialog that finishes the activity.
				GetConfigNoAuth config = ((DeployApiUrl) data_.getData()).getConfigNoAuth;
				String[] drm_services_urls = config.getUrlsByServiceName("FreeVideoService");
				String[] STB_SERVICE_URL = config.getUrlsByServiceName("SimpleARMAService");
				// Both services are given the MAC that loadServicesForMac stored just before
				// deploying, so that store must come first.
				SoftwareUpdater.getInstance().setConfig(STB_SERVICE_URL, macAddress);
				FreeVideoApi.getInstance().init(drm_services_urls, macAddress, ApplicationHome.getContext());

				// Maps the project prefix to the model name FreeVideoApi reports; the first two
				// checks are case-sensitive, the rest ignore case, and a null or unlisted prefix
				// leaves the model unset.
				String model = DeviceIdentity.getProjectPrefix();
				if (model != null)
				{
					if (model.equals("LTERG00"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_Ergotech_MD3060");
					}
					else if (model.equals("LTAML03"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_LV");
					}
					else if (model.equalsIgnoreCase("LTERG01"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_Ergotech_MD3502");
					}
					else if (model.equalsIgnoreCase("LTERG02"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_Ergotech_MD3504");
					}
					else if (model.equalsIgnoreCase("LTERG03"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_Ergotech_MD3630");
					}
					else if (model.equalsIgnoreCase("LTTOP00"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_LTTOP00");
					}
					else if (model.equalsIgnoreCase("LTLAN01"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_LTLAN01");
					}
				}

				// Categories are loaded only from updateCallback, after the update check answers.
				checkSoftwareUpdate();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Fail(new ServiceError(FreeVideo.class, 0, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000513"));
			}
		}

		@Override
		public void Fail(ServiceError error_)
		{
			showErrorDialog(true, error_, null);
		}
	};

	/**
	 * onFail and apkIsNewested both continue to loadCategoryEntry; needToUpgrade loads nothing, so
	 * on that path the menu stays on the progress bar.
	 */
	private SoftwareUpdater.UpdateListener updateCallback = new SoftwareUpdater.UpdateListener()
	{
		@Override
		public void onFail()
		{
			Log.info("FreeVideo", "FreeVideo check software update fail ");
			loadCategoryEntry();
		}

		@Override
		public void apkIsNewested()
		{
			Log.info("FreeVideo", "FreeVideo this software is newest");
			loadCategoryEntry();
		}

		@Override
		public void needToUpgrade(String app_version_, String fw_version_)
		{
			Log.debug("FreeVideo", "FreeVideo need to upgrade, do not thing, wait for swupdater");
		}
	};

	private DataCallback categoryCallback = new DataCallback()
	{
		@Override
		public void Success(DataObject data_)
		{
			//Category list
			try
			{
				GetLegacyCategory data = (GetLegacyCategory) data_.getData();
				ArrayList<FreeVideoCategoryData> categoryDataList = data.result;

				// 512: update the category menu
				Message messageToUI = messageHandler.obtainMessage(512);
				String selectedCategoryName = "";
				String selectedCategoryIconUrl = "";

				// Linear search by id where the first match wins. Example: ids [a, b, c] with
				// categoryId b set selectedIndex to 1 and stop the loop.
				int c = categoryDataList.size();
				for (int i = 0; i < c; i++)
				{
					FreeVideoCategoryData category = categoryDataList.get(i);
					if (categoryId != null && categoryId.equals(category.id))
					{
						selectedIndex = i;
						selectedCategoryName = category.name;
						selectedCategoryIconUrl = category.image_std;
						break;
					}
				}

				// Opens ActivityContent only when the activity was started with extras and a match
				// gave a non-empty name; the menu below is filled either way.
				if ((intentExtras != null) && (selectedCategoryName != null) && (!selectedCategoryName.equals("")))
				{
					NetworkChecker networkChecker = new NetworkChecker(context);
					if (networkChecker.isOnline())
					{
						Intent intent = new Intent(context, ActivityContent.class);
						intentExtras.putString("categoryIconUrl", selectedCategoryIconUrl);
						intentExtras.putString("breadcrumb", selectedCategoryName);
						intent.putExtras(intentExtras);
						try
						{
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						ServiceError netError = new ServiceError(FreeVideo.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0000500");
						showErrorDialog(true, netError, null);
					}
				}

				// The list is passed to messageHandler so that the views are touched on its thread
				// rather than on the thread that delivered this callback.
				messageToUI.obj = categoryDataList;
				messageToUI.sendToTarget();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Fail(new ServiceError(FreeVideo.class, 0, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000509"));
			}
		}

		@Override
		public void Fail(ServiceError error_)
		{
			showErrorDialog(true, error_, null);
		}
	};

	/**
	 * Created without a Looper argument while the activity is constructed, so messages are handled
	 * on the main thread; 512 is the only code acted on.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg_)
		{
			super.handleMessage(msg_);

			switch (msg_.what)
			{
				// update the category menu
				case 512:
					ArrayList<FreeVideoCategoryData> dataList = (ArrayList<FreeVideoCategoryData>) msg_.obj;
					ArrayList<Object> pdInfoList = new ArrayList<Object>();

					int count = dataList.size();
					for (int i = 0; i < count; i++)
					{
						FreeVideoCategoryData oneData = dataList.get(i);
						ProductInfo pdInfo = new ProductInfo();
						pdInfo.data = oneData;
						pdInfo.imageUrl = oneData.image_std;
						pdInfo.description = oneData.description;
						pdInfoList.add(pdInfo);
					}

					menuPageView.setData(pdInfoList);
					progressBar.setVisibility(View.INVISIBLE);
					// Focus goes to the index chosen in categoryCallback; the click listener is
					// attached again on every refill, after the data is set.
					if (selectedIndex > -1)
					{
						menuPageView.requestFocusAt(selectedIndex);
					}
					menuPageView.setOnItemClickListener(itemClickListener);
					break;
			}
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view_)
		{
			// Follows view, tag, ProductInfo, then FreeVideoCategoryData, returning quietly at any
			// null or other type; only a full chain opens a category.
			if (view_ == null) return;
			if (view_ instanceof FreeVideoBox)
			{
				Object box = ((FreeVideoBox) view_).getTag();
				if (box == null) return;

				if (box instanceof ProductInfo)
				{
					Object dataObj = ((ProductInfo) box).data;
					if (dataObj == null) return;
					if (dataObj instanceof FreeVideoCategoryData)
					{
						FreeVideoCategoryData data = (FreeVideoCategoryData) dataObj;
						openCategory(data);
					}
				}
			}
		}
	};

	private MacAddressUtils.MacCallback macCallback = new MacAddressUtils.MacCallback()
	{

		@Override
		public void error(String error)
		{
			if (retryCount < 2)
			{
				MacAddressUtils macHelper = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode());
				macHelper.fetchMac(context, macCallback);
			}
			else
			{
				retryCount = 0;
				ServiceError macError = new ServiceError(FreeVideo.class, 0, "無法取得網卡實體位置，請確認是否有網路連線能力。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000514");
				showErrorDialog(true, macError, null);
			}
		}

		@Override
		public void onMacReady(String macAddress_, Map response)
		{
			// A null or empty MAC takes the same retry-or-error path as a failed fetch.
			if (macAddress_ != null && !macAddress_.equals(""))
			{
				loadServicesForMac(macAddress_);
			}
			else
			{
				error("mac empty");
			}
		}
	};

	/**
	 * Handles request code 256: RESULT_OK reloads the categories if online, and any other result
	 * closes the activity.
	 */
	private void handleReturnResult(int resultCode_, Intent data_)
	{
		if (resultCode_ == RESULT_OK)
		{
			NetworkChecker networkChecker = new NetworkChecker(context);
			if (networkChecker.isOnline())
			{
				loadCategoryEntry();
			}
			else
			{
				ServiceError netError = new ServiceError(FreeVideo.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0000500");
				showErrorDialog(true, netError, null);
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * Keeps the extras for categoryCallback to forward; categoryId is null when the extra is
	 * absent, which means no preselected match.
	 */
	private void loadCategoryFromIntent(Intent intent_)
	{
		this.categoryId = intent_.getStringExtra("categoryId");
		this.intentExtras = intent_.getExtras();
		loadCategories();
	}

	/**
	 * Null data shows a dialog that leaves the activity open, and so does a failed start; being
	 * offline shows a dialog that closes it.
	 */
	private void openCategory(FreeVideoCategoryData categoryData_)
	{
		ServiceError selectError;
		boolean exitActivity = false;

		if (categoryData_ == null)
		{
			selectError = new ServiceError(FreeVideo.class, 0, "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000522");
			showErrorDialog(exitActivity, selectError, null);
			return;
		}

		NetworkChecker networkChecker = new NetworkChecker(context);
		if (networkChecker.isOnline())
		{
			Intent intent = new Intent(context, ActivityContent.class);
			Bundle bundle = new Bundle();
			bundle.putString("categoryIconUrl", categoryData_.image_std);
			bundle.putString("categoryId", categoryData_.id);
			bundle.putString("breadcrumb", categoryData_.name);

			intent.putExtras(bundle);
			try
			{
				// CLEAR_TOP with SINGLE_TOP reuses an ActivityContent already in the task instead
				// of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// Returns so that the dialog at the end runs only after a failed start or when
				// offline.
				return;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				selectError = new ServiceError(FreeVideo.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000519");
			}
		}
		else
		{
			selectError = new ServiceError(FreeVideo.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0000500");
			exitActivity = true;
		}

		showErrorDialog(exitActivity, selectError, null);
	}

	/**
	 * Replaces a dialog that is still showing. When isFinish_ is set, both the button and any
	 * other dismissal but a replacement finish the activity. errorLClick_ runs only on the button.
	 */
	private void showErrorDialog(final boolean isFinish_, ServiceError error_, final View.OnClickListener errorLClick_)
	{
		if (errorDialog != null)
		{
			if (errorDialog.isShowing())
			{
				errorDialog.dismiss();
				errorDialog = null;
			}
		}
		// errorDialog is pointed at the new dialog before the listeners are built, so both
		// listeners compare against and clear the current field.
		final MessageDialog dialog = new MessageDialog(context, null);
		errorDialog = dialog;
		errorDialog.setContentText("");
		// Message first, then the error code, each on its own line.
		errorDialog.setContentText(error_.getMessage() + "\n" + error_.getCode() + "\n");
		errorDialog.setFirstButton("確定", new View.OnClickListener()
		{
			@Override
			public void onClick(View view_)
			{
				if (errorDialog != null)
				{
					errorDialog.dismiss();
					errorDialog = null;
				}

				if (errorLClick_ != null)
				{
					errorLClick_.onClick(view_);
				}

				if (isFinish_ == true)
				{
					finish();
				}
			}
		});
		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialogInterface_)
			{
				// Compares with the dialog this listener belongs to, so a replaced dialog, or one
				// whose button already cleared the field, returns here; the button path thus runs
				// finish once, not twice.
				if (errorDialog != dialog) return;
				if (errorDialog != null)
				{
					errorDialog.dismiss();
					errorDialog = null;
				}

				if (isFinish_ == true)
				{
					finish();
				}
			}
		});
		if (errorDialog != null)
		{
			errorDialog.show();
		}
	}

	/**
	 * Checks the project prefix, not a MAC, through DeviceModelChecker.
	 */
	public static boolean isMacValid()
	{
		String mac = DeviceIdentity.getProjectPrefix();
		return DeviceModelChecker.isValid(mac);
	}

	private void clearExpiredImageCache()
	{
		// The last clear time is stored as a string of epoch milliseconds; a missing entry reads
		// as "0" and counts as the first run.
		SharedPreferences sharedRemain = context.getSharedPreferences("image_cache_time", Context.MODE_PRIVATE);
		String time = sharedRemain.getString("save_time", "0");

		boolean isFirstTime = (time == null || time.equals("0"));

		if (!isFirstTime)
		{
			try
			{
				long lastTime = Long.parseLong(time);

				Calendar calLastTime = Calendar.getInstance();
				Calendar calNow = Calendar.getInstance();
				calLastTime.setTimeInMillis(lastTime);
				calNow.setTimeInMillis(System.currentTimeMillis());
				// Example: saved at 23:00, now 01:00 the next day gives 0 whole days, but
				// daysBetween adds one because the day of year changed, so the cache is cleared.
				int days = daysBetween(calLastTime, calNow);

				if (days >= 1)
				{
					ImageCache.clearCache(context);
					saveCacheTime();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			ImageCache.clearCache(context);
			saveCacheTime();
		}
	}

	/**
	 * A missing intent, missing extras or missing LoginResult leaves account unchanged.
	 */
	private void storeLoginResult(Intent intentData_)
	{
		if (intentData_ == null) return;

		if (intentData_.getExtras() != null)
		{
			LoginResult loginResult = (LoginResult) intentData_.getSerializableExtra("result_extra_key_response_login_result_object");
			if (loginResult != null)
			{
				account = loginResult.account;
				Log.info("FreeVideo", "FreeVideo onActivityResult 有登入嘍～～");
			}
		}
	}

	private void checkSoftwareUpdate()
	{
		SoftwareUpdater.getInstance().checkForUpdate(this, DeviceIdentity.getProjectCode(), updateCallback);
	}

	/**
	 * Failures, such as no app able to view the URI, are printed and ignored.
	 */
	private void openUri(String uriText_)
	{
		try
		{
			Uri uri = Uri.parse(uriText_);
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(viewIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void saveCacheTime()
	{
		SharedPreferences sharedRemain = context.getSharedPreferences("image_cache_time", Context.MODE_PRIVATE);
		SharedPreferences.Editor Ed = sharedRemain.edit();
		// commit writes synchronously, so the new time is stored before startup continues.
		Ed.putString("save_time", "" + System.currentTimeMillis());
		Ed.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			getWindow().getDecorView().setSystemUiVisibility(8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		setContentView(R.layout.fvo_activity_freevideo);
		context = this;

		stageLayout = (FrameLayout) findViewById(R.id.activity_freevideo_stage);
		backgroundView = (BackgroundView) findViewById(R.id.litv_background_view);
		backgroundView.setFooterVisible(View.GONE);
		menuPageView = (FreeVideoMenuBoxPageView) findViewById(R.id.freevideo_menu_page_view);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		//check image cache
		clearExpiredImageCache();

		// Runs only while no device id is stored. Polls every 100 ms on this thread; the error
		// comes once waitTime passes 3000, that is after the 31st failed check, about 3.1 seconds.
		if (deviceId == null || deviceId.equals(""))
		{
			// wait up to 3 seconds for the device id
			DeviceIdLoader.init(context);
			int waitTime = 0;
			while(true)
			{
				if(DeviceIdLoader.isReady() == true)
				{
					break;
				}
				else
				{
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					waitTime += 100;
					if (waitTime > 3000) {
						showErrorDialog(true,
								new ServiceError(FreeVideo.class, 0, "認證錯誤，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0000503"), null);
						// Returns without loadAccount, so no services start; the dialog then
						// closes the activity.
						return;
					}
				}
			}

			deviceId = DeviceIdLoader.getDeviceId();
		}

		// Continues the startup chain through initServices.
		loadAccount();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode_, int resultCode_, Intent intentData_)
	{
		Log.info("FreeVideo", "FreeVideo onActivityResult ~~~~~~~ requestCode = " + requestCode_ + ", resultCode = " + resultCode_ + ", intentData = " + intentData_);
		// A non-empty target URI in any result is opened first, whatever the request code.
		if (intentData_ != null)
		{
			String targetURI = intentData_.getStringExtra("result_extra_key_response_intent_target_uri");
			if (targetURI != null)
			{
				if (!targetURI.equalsIgnoreCase(""))
				{
					openUri(targetURI);
				}
			}
		}

		switch (requestCode_)
		{
			case 514:
			case 515:
			case 516:
			case 517:
			case 518:
				// result 774 or 770 clears the account and closes the activity
				if (resultCode_ == 774)
				{
					account = null;
					finish();
					return;
				}
				else if (resultCode_ == 768)
				{
					storeLoginResult(intentData_);
				}
				else if (resultCode_ == 769)
				{
					account = null;
				}
				else if (resultCode_ == 770)
				{
					account = null;
					finish();
					return;
				}
				// Every result in this group that does not finish reruns the server check and the
				// category load.
				initServices();
				break;
			case 256:
				handleReturnResult(resultCode_, intentData_);
				break;
			// Any other request code closes the activity.
			default:
				finish();
				break;
		}

		// Not reached when codes 774 or 770 returned early.
		super.onActivityResult(requestCode_, resultCode_, intentData_);
	}

	@Override
	protected void onResume()
	{
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		if (isFinishing())
		{
		}
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent_)
	{
		super.onNewIntent(intent_);
		// setIntent makes getIntent in loadCategoryEntry read this intent's extras; the stage
		// hidden below is shown again by loadCategories only when online.
		setIntent(intent_);

		progressBar.setVisibility(View.VISIBLE);
		stageLayout.setVisibility(View.INVISIBLE);

		intentExtras = getIntent().getExtras();
		NetworkChecker networkChecker = new NetworkChecker(context);
		if (networkChecker.isOnline())
		{
			loadCategoryEntry();
		}
		else
		{
			ServiceError netError = new ServiceError(FreeVideo.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0000500");
			showErrorDialog(true, netError, null);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * A null account from the holder leaves any current static account in place.
	 */
	private void loadAccount()
	{
		Account memberAccount = AccountHolder.getInstance().getAccount();
		if (memberAccount != null)
		{
			account = memberAccount;
		}
		initServices();
	}

	private void loadServicesForMac(String macAddress_)
	{
		macAddress = macAddress_;
		NoAuthUrlDeployer.getInstance().init(macAddress, DeviceIdentity.getProjectCode());
		NoAuthUrlDeployer.getInstance().deployApiUrl(configCallback);
	}

	/**
	 * Any extras, even without a categoryId, take the intent path; an exception there closes the
	 * activity.
	 */
	private void loadCategoryEntry()
	{
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null)
		{
			try
			{
				loadCategoryFromIntent(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				finish();
			}
		}
		else
		{
			loadDefaultCategory();
		}
	}

	private void loadDefaultCategory()
	{
		this.categoryId = null;
		loadCategories();
	}

	/**
	 * Shows the stage and requests the list with the stored device id; offline, it shows a dialog
	 * that closes the activity.
	 */
	private void loadCategories()
	{
		NetworkChecker networkChecker = new NetworkChecker(context);
		if (networkChecker.isOnline())
		{
			stageLayout.setVisibility(View.VISIBLE);
			FreeVideoApi.getInstance().getLegacyCategory(deviceId, categoryCallback);
		}
		else
		{
			ServiceError netError = new ServiceError(FreeVideo.class, 0, "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0000500");
			showErrorDialog(true, netError, null);
		}
	}

	/**
	 * Resets the MAC retry count, then asks InitHandler to check the server; success configures
	 * the services from the already deployed no-auth config, and failure shows a closing dialog
	 * using the returned title as the code.
	 */
	private void initServices()
	{
		retryCount = 0;
		InitHandler.getInstance().checkServer(this, new InitHandler.AuthCallback()
		{
			@Override
			public void onAuthSuccess()
			{
				macAddress = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
				GetConfigNoAuth config = NoAuthUrlDeployer.getInstance().getConfig();
				String[] drm_services_urls = config.getUrlsByServiceName("FreeVideoService");
				String[] STB_SERVICE_URL = config.getUrlsByServiceName("SimpleARMAService");
				SoftwareUpdater.getInstance().setConfig(STB_SERVICE_URL, macAddress);
				FreeVideoApi.getInstance().init(drm_services_urls, macAddress, ApplicationHome.getContext());
				String model = DeviceIdentity.getProjectPrefix();

				if (model != null)
				{
					if (model.equals("LTERG00"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_Ergotech_MD3060");
					}
					else if (model.equals("LTAML03"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_LV");
					}
					else if (model.equalsIgnoreCase("LTERG01"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_Ergotech_MD3502");
					}
					else if (model.equalsIgnoreCase("LTERG02"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_Ergotech_MD3504");
					}
					else if (model.equalsIgnoreCase("LTERG03"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_Ergotech_MD3630");
					}
					else if (model.equalsIgnoreCase("LTTOP00"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_LTTOP00");
					}
					else if (model.equalsIgnoreCase("LTLAN01"))
					{
						FreeVideoApi.getInstance().setDeviceModel("TAL_LTLAN01");
					}
					else
					{
						// Unlisted prefixes still load the categories, so every success path calls
						// loadCategoryEntry exactly once.
						loadCategoryEntry();
						return;
					}
				}
				loadCategoryEntry();
			}

			@Override
			public void onAuthFailure(String errorTitle_, String errorBody_)
			{
				ServiceError initError = new ServiceError(FreeVideo.class, 0, errorBody_, errorTitle_);
				showErrorDialog(true, initError, null);
			}
		});
	}

	/**
	 * Counts whole 24-hour periods from start to end, truncated; a gap under a day that crosses
	 * into another day of year counts as 1. Example: 47 hours gives 1, 2 hours across midnight
	 * gives 1, and 2 hours within one day gives 0.
	 */
	public int daysBetween(Calendar start, Calendar end)
	{
		long start_ms = start.getTimeInMillis();
		long end_ms = end.getTimeInMillis();
		long return_dayaBetween = (end_ms - start_ms) / (86400000L);
		if ((return_dayaBetween == 0) && end.get(Calendar.DAY_OF_YEAR) != start.get(Calendar.DAY_OF_YEAR))
		{
			return_dayaBetween = return_dayaBetween + 1;
		}
		return (int) return_dayaBetween;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int keycode = event.getKeyCode();
		// Consumes both the down and up events of the red and blue program keys, so they never
		// reach super or the views.
		if (keycode == KeyEvent.KEYCODE_PROG_RED || (keycode == KeyEvent.KEYCODE_PROG_BLUE))
		{
			return true;
		}

		return super.dispatchKeyEvent(event);
	}
}
