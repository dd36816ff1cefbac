/*
 * Drives a video-on-demand screen: it reads the launch intent to find a content type, loads filter
 * data and the content type from remote handlers, and routes results into a program grid view and
 * a program information view held in one container. Key events go to whichever of those two views
 * is the container's first child, unless a countdown lock swallows them all. Dialogs, the progress
 * bar and login results from other activities are handled here, and each error path ends in a
 * message dialog that may finish the activity. release() drops the activity and view references,
 * so no UI method should run after it.
 */
package vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import app.App;
import com.js.litv.home.R;
import com.js.litv.purchase.data.ServiceHandler;
import com.js.litv.vod.view.ProgramGridView;
import com.normedex.lib.data.account.DoLogin;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.account.object.LoginResult;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.object.Asset;
import com.normedex.lib.data.ccc.vod.object.Dictionary;
import com.normedex.lib.data.ccc.vod.object.Menu;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.data.filter.GetFilterData;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.view.PinKeypadDialog;
import app.config.BuildInfo;
import datahandler.ApiResponse;
import app.config2.CccDataHandler;
import app.config2.FilterHandler;
import app.config2.NoAuthUrlDeployer;
import app.config2.PlayHistoryHandler;
import app.device2.DeviceIdentity;
import app.dialog.PurchaseConfirmDialog;
import app.dialog.PurchaseProgressDialog;
import app.dialog.TvodCreditCardDialog;
import app.dialog.TvodPackageConfirmDialog;
import app.error.ErrorMessages;
import app.error.ServiceError;
import vod.favorite.FavoriteStore;
import java.util.ArrayList;
import app.intent.LoginIntents;
import app.network.NetworkHandler;
import org.json.JSONException;
import org.json.JSONObject;
import app.vod.programinfo.ProgramInformationView;

public class VodController
{
	private Activity activity = null;

	private RelativeLayout container = null;

	private MessageDialog dialog = null;

	private ProgressBar progressBar = null;

	private ProgramGridView vodView = null;

	private ProgramInformationView analytics = null;

	private Account account = null;

	private DataCallback loginCallback = null;

	/**
	 * Starts at 1 rather than 0.
	 */
	private int n_defaultFocusMenuPosition = 1;

	private Intent intent = null;

	/**
	 * contentId and bundleType are always assigned the same content-type string together in
	 * handleIntent.
	 */
	private String contentId = "";
	private String bundleType = "";
	private String contentId2 = "";
	private boolean autoPlay = false;
	private Integer focusTime = 0;
	/**
	 * -1 until a category is chosen.
	 */
	private int categoryIndex = -1;
	private String cacheContentIdForUriQuery = "";

	private Menu currentMenu = null;

	/**
	 * Set by startCountDown and cleared by stopCountDown; while true, dispatchKey reports every
	 * key as handled without passing it on.
	 */
	private boolean isLocked = false;

	/**
	 * Returned by isReady; toggled through setLoading around login and account-page round trips.
	 */
	private boolean isLoading;

	private final DataCallback contentTypeCallback;

	private final Handler handler;

	private final Runnable delayedCategoryRunnable;

	/**
	 * Each of these five dialogs is dismissed only if showing and then set to null in
	 * dismissDialogs, so a new one can be created safely afterwards.
	 */
	private PinKeypadDialog messageDialog;
	private TvodPackageConfirmDialog bookmarkStore;
	private TvodCreditCardDialog errorDialog;
	private PurchaseProgressDialog accountDialog;
	private PurchaseConfirmDialog cache;

	private final OnClickListener dialogClickListener;
	private final OnClickListener cancelListener;

	/**
	 * Must be assigned before startCountDown or stopCountDown is called, since both use it without
	 * a null check.
	 */
	public CountDownTimer countDownTimer;

	public boolean isActive;

	/**
	 * State is reset before the new intent is stored, so values from an earlier intent never mix
	 * with this one. The content type comes from the "content_type" extra or, if that is missing,
	 * from the "content_type" field of the JSON text in "intent_extra_data_key"; either way filter
	 * data is requested before the content-type call. An intent that is null or has neither extra
	 * falls through to the generic error dialog at the end, which finishes the activity on
	 * confirm.
	 */
	public void handleIntent(Intent _intent)
	{
		Log.e("VodController", "checkParam");
		resetState();

		this.intent = _intent;

		ServiceError error = null;

		if (_intent != null)
		{
			boolean containsContentType = _intent.hasExtra("content_type");
			boolean containsIntentExtra = _intent.hasExtra("intent_extra_data_key");

			if (containsContentType || containsIntentExtra)
			{
				if (containsContentType)
				{
					contentId = _intent.getStringExtra("content_type");
					bundleType = _intent.getStringExtra("content_type");
					Log.e("VodController", "for loadFilterData log, content_type = " + contentId);
					getInstance().loadFilterData();
				}
				else if (containsIntentExtra)
				{
					Bundle bundle = _intent.getExtras();
					String tempDataString = bundle.getString("intent_extra_data_key");
					try
					{
						JSONObject jsonObject = new JSONObject(tempDataString);
						String tempContentType = jsonObject.optString("content_type");
						// optString returns an empty string for a missing key, so the empty check
						// is what catches a JSON object without "content_type".
						if (tempContentType == null || tempContentType.equals(""))
						{
							hideLoading();
							error = createError(ErrorMessages.dataAccessError, "ERR0x0000702");
							showErrorDialog(true, activity.getString(R.string.vod_error_message_content_type_not_found), error);
							return;
						}
						else
						{
							contentId = tempContentType;
							bundleType = tempContentType;
							Log.e("VodController", "for loadFilterData log, tempContentType = " + contentId);
							getInstance().loadFilterData();
						}
					}
					catch (JSONException e)
					{
						hideLoading();
						error = createError("資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005501");
						showErrorDialog(true, activity.getString(R.string.vod_error_message_content_type_not_found), error);
						return;
					}
				}

				// Reached only after a content type was set; every failure above returns first.
				showProgress();

				NetworkHandler networkHandler = NetworkHandler.getInstance(activity);
				boolean isOnline = networkHandler.isOnline(activity);

				if (isOnline)
				{
					Log.e("VodController", "getContentType");
					// Completion is reported through contentTypeCallback, not here.
					CccDataHandler.getInstance().getContentType(contentTypeCallback, getBundleType());
				}
				else
				{
					ServiceError noNetworkError = createError("網路異常，請確認網路連線後再試，謝謝！", "ERR0x0005500");
					showErrorDialog(true, activity.getString(R.string.vod_error_message_check_network), noNetworkError);
				}
				// Return skips the generic error below, which only the null or no-extra cases
				// reach.
				return;
			}
			else
			{
				hideLoading();
			}
		}

		error = createError("可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005522");
		showErrorDialog(true, activity.getString(R.string.vod_error_message_content_type_not_found), error);
	}

	public boolean isReady()
	{
		return isLoading;
	}

	public void showCopyrightError(ProgramInformation programInformation)
	{
		ArrayList<String> copyrightList = filterOutTv(programInformation.copyright);
		String copyrightListToString = "";
		Dictionary dictionary = programInformation.dictionary;
		if (dictionary != null && copyrightList != null)
		{
			try
			{
				if (!copyrightList.isEmpty())
				{
					copyrightListToString = "請至";
					for (String key : copyrightList)
					{
						copyrightListToString += dictionary.getFieldValue(key) + "/";
					}
					copyrightListToString = copyrightListToString.substring(0, copyrightListToString.length() - 1) + "觀賞。";
				}
			}
			catch (Exception ex)
			{
				copyrightListToString = "";
			}
		}

		String errMsg = activity.getString(R.string.vod_error_message_platform_copyright_not_match) + copyrightListToString;
		// The error code is empty, so showErrorDialog shows no subtitle for this error.
		ServiceError error = new ServiceError(VodController.class, 0, errMsg, "");

		// false keeps the activity open after the user confirms.
		showErrorDialog(false, activity.getString(R.string.vod_error_title_copyright), error);
	}

	/**
	 * Compares the menu type case-insensitively with "P", whereas isCountdownActive requires an
	 * exact "P".
	 */
	public boolean isPremiumMenu(View view)
	{
		Menu menu = getMenuFromView(view);
		if (menu == null)
		{
			return false;
		}
		if (menu.menu_type == null)
		{
			return false;
		}
		return menu.menu_type.equalsIgnoreCase("P");
	}

	public boolean isAuthenticated()
	{
		return BuildInfo.isCable();
	}

	public void release()
	{
		// Removed first so the delayed category task cannot fire against views that are about to
		// be released.
		handler.removeCallbacks(delayedCategoryRunnable);

		// The two try blocks are separate so that clearing child views still runs if releasing a
		// view throws.
		try
		{
			if (vodView != null)
			{
				vodView.cancelPendingTasks();
				vodView.clearListeners();
				vodView.releaseResources();
			}

			if (analytics != null)
			{
				analytics.cancelPendingTasks();
				analytics.clearListeners();
				analytics.releaseResources();
			}

			if (analytics != null)
			{
				analytics.destroy();
			}

			clearHandlers();
		}
		catch (Exception e)
		{
			// teardown continues even if a view fails to release
		}

		try
		{
			// The assignment compiles only because both view types are ViewGroups.
			ViewGroup vodGroup = vodView;
			if (vodGroup != null)
			{
				vodGroup.removeAllViews();
			}

			ViewGroup analyticsGroup = analytics;
			if (analyticsGroup != null)
			{
				analyticsGroup.removeAllViews();
			}

			if (container != null)
			{
				container.removeAllViews();
			}
		}
		catch (Exception e)
		{
			// teardown continues even if a view fails to clear
		}

		// After this point activity is null, so methods such as showDialog or finishActivity must
		// not be called on this instance.
		dialog = null;
		vodView = null;
		analytics = null;
		container = null;
		progressBar = null;
		activity = null;
	}

	/**
	 * True only when the current menu's type is exactly "P" (case-sensitive).
	 */
	public boolean isCountdownActive()
	{
		if (currentMenu == null)
		{
			return false;
		}
		else
		{
			String menuType = currentMenu.menu_type;
			if (menuType == null)
			{
				return false;
			}
			else
			{
				return menuType.equals("P");
			}
		}
	}

	public void startCountDown()
	{
		isLocked = true;
		countDownTimer.start();
	}

	public void stopCountDown()
	{
		isLocked = false;
		countDownTimer.cancel();
	}

	public void finishActivity()
	{
		activity.finish();
	}

	public boolean isFavoriteExist(String seriesId)
	{
		try
		{
			// A FavoriteException triggers an automatic login attempt, and the method then reports
			// false, so a lookup that fails reads the same as a series that isn't a favorite.
			boolean isExist = getFavoriteStore().containsSeries(seriesId);
			Log.b("VodController", " is favorite exist : " + isExist + ",  series id = " + seriesId);
			return isExist;
		}
		catch (FavoriteStore.FavoriteException e)
		{
			e.printStackTrace();
			tryAutoLogin();
		}
		return false;
	}

	public void showConnectionError(ServiceError error)
	{
		OnClickListener confirmListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goBackToProgramGridView();
			}
		};

		// The error code is passed as the subtitle, and the only button is the confirm button,
		// which returns to the program grid; true makes the dialog non-cancelable.
		showDialog(activity.getString(R.string.vod_error_title_connection_fail), error.getMessage2(), error.getCode(), activity.getString(R.string.vod_button_confirm), confirmListener, "", null, null, true, false);
	}

	public void closePlayer()
	{
		hideLoading();
		dismissDialogs();

		finishActivity();
	}

	/**
	 * Keys go to the grid view or the info view, whichever is the container's first child. With
	 * neither present, back and escape close the player on key down and are reported as handled on
	 * both down and up; other keys go to the container and are also reported handled when
	 * isLtrtkDevice accepts the key code.
	 */
	public boolean dispatchKey(KeyEvent event)
	{
		if (isLocked)
		{
			return true;
		}

		// container must be non-null here, so this cannot be called after release().
		if (container.getChildAt(0) == vodView)
		{
			return vodView.dispatchKeyEvent(event);
		}
		else if (container.getChildAt(0) == analytics)
		{
			return analytics.dispatchKeyEvent(event);
		}
		else
		{
			int code = event.getKeyCode();
			int action = event.getAction();

			Log.e("VodController", "VodController keyCode = " + code);
			Log.e("VodController", "VodController keyAction = " + action);

			// back and escape keys close the player
			if (code == 4 || code == 111)
			{
				if (action == KeyEvent.ACTION_DOWN)
				{
					VodController.getInstance().closePlayer();
				}
			}
			else
			{
				boolean handled = container.dispatchKeyEvent(event);

				if (handled)
				{
					return true;
				}

				if (isLtrtkDevice(event.getKeyCode()))
				{
					return true;
				}

				return handled;
			}

			return true;
		}
	}

	/**
	 * Any loading indicator and open dialogs are cleared first, so only one dialog is visible at a
	 * time. Empty or null strings skip their part: no title hides the title row, and a button is
	 * added only when its label is non-empty. When present, the second button takes focus through
	 * requestButtonFocus(1).
	 */
	public void showDialog(final String title, final String message, final String subtitle, final String secondButtonString, final OnClickListener secondButtonClickListener, final String firstButtonString, final OnClickListener firstButtonClickListener, final OnClickListener canceledListener, final boolean isErrorMessage, final boolean isLinear)
	{
		hideLoading();

		dismissDialogs();

		dialog = new MessageDialog(activity, null);

		if (title != null && !title.equals(""))
		{
			dialog.setTitleText(title);
		}
		else
		{
			dialog.setTitleVisibility(View.GONE);
		}

		if (message != null && !message.equals(""))
		{
			dialog.setContentText(message);
		}

		if (subtitle != null && !subtitle.equals(""))
		{
			dialog.setSubtitle(subtitle);
		}

		if (secondButtonString != null && !secondButtonString.equals(""))
		{
			dialog.setSecondButton(secondButtonString, secondButtonClickListener);
			dialog.requestButtonFocus(1);
		}

		if (firstButtonString != null && !firstButtonString.equals(""))
		{
			dialog.setFirstButton(firstButtonString, firstButtonClickListener);
		}

		if (canceledListener != null)
		{
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface arg0)
				{
					// The cancel listener receives null as its view, so listeners used here must
					// not depend on the view argument.
					canceledListener.onClick(null);
				}
			});
		}

		// Error dialogs cannot be dismissed by back or outside touch, so the user must press a
		// button.
		if (isErrorMessage)
		{
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		dialog.show();

		// The progress indicator is shown after show(), once the dialog is on screen.
		if (isLinear)
		{
			dialog.showProgress();
		}
	}

	public void dismissDialogs()
	{
		hideLoading();

		Dialog pinDialog = messageDialog;
		if (pinDialog != null)
		{
			if (pinDialog.isShowing())
			{
				messageDialog.dismiss();
			}

			messageDialog = null;
		}

		if (dialog != null)
		{
			dialog.dismissDialog();
			// The cancel listener is detached so that a later cancel of this dialog cannot call
			// back into the controller.
			dialog.setOnCancelListener(null);
			dialog = null;
		}

		Dialog packageDialog = bookmarkStore;
		if (packageDialog != null)
		{
			if (packageDialog.isShowing())
			{
				bookmarkStore.dismiss();
			}

			bookmarkStore = null;
		}

		Dialog creditCardDialog = errorDialog;
		if (creditCardDialog != null)
		{
			if (creditCardDialog.isShowing())
			{
				errorDialog.dismiss();
			}

			errorDialog = null;
		}

		Dialog progressDialog = accountDialog;
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
			{
				accountDialog.dismiss();
			}

			accountDialog = null;
		}

		Dialog confirmDialog = cache;
		if (confirmDialog != null)
		{
			if (confirmDialog.isShowing())
			{
				cache.dismiss();
			}

			cache = null;
		}
	}

	public Account getAccount()
	{
		return account;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public boolean isFreeMenu(View view)
	{
		Menu menu = getMenuFromView(view);
		if (menu == null)
		{
			return false;
		}
		if (menu.menu_type == null)
		{
			return false;
		}
		return menu.menu_type.equalsIgnoreCase("F");
	}

	/**
	 * Expects an error whose code and message2 are both non-null, because equals is called on each
	 * without a check. Code "42000065" swaps the server message for a local resource text plus a
	 * contact line. With needToFinish set, confirming finishes the activity; in every case the
	 * dialog cannot be cancelled by back or outside touch.
	 */
	public void showErrorDialog(final boolean needToFinish, String title, ServiceError error)
	{
		hideLoading();
		dismissDialogs();

		String errorCode = error.getCode();

		OnClickListener confirmListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissDialogs();
				if (needToFinish)
				{
					activity.finish();
				}
			}
		};

		dialog = new MessageDialog(activity, null);

		if (title != null && !title.equals(""))
		{
			dialog.setTitleText(title);
		}

		if (!error.getMessage2().equals(""))
		{
			if (errorCode.equals("42000065"))
			{
				dialog.setContentText(activity.getString(R.string.vod_server_error_42000065) + "，" + "如仍有疑慮，請電洽客服：(02)5550-0100");
			}
			else
			{
				dialog.setContentText(error.getMessage2());
			}
		}

		if (!errorCode.equals(""))
		{
			dialog.setSubtitle(errorCode);
		}

		dialog.setSecondButton(activity.getString(R.string.vod_button_confirm), confirmListener);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	public void loadFilterData()
	{
		Log.b("VodController", "VodController not FilterView loadFilterData ");
		// Skipped once the activity is gone or finishing, so a late call during teardown issues no
		// request.
		if (getActivity() != null && !getActivity().isFinishing())
		{
			DataCallback filterCallback = new DataCallback()
			{
				@Override
				public void Fail(ServiceError err)
				{
					// Failures are only logged; the grid keeps whatever filter data it already
					// had.
					Log.c("VodController", "VodController getFilter error : " + err.toString());
				}

				@Override
				public void Success(ApiResponse response)
				{
					GetFilterData data = (GetFilterData) response.getData();
					try
					{
						// Parsing uses the controller's current content type, so handleIntent must
						// have set it first for the right filters to be picked.
						ArrayList list = FilterHandler.parse(VodController.getInstance().getCurrentContentType(), data.mGetFilterData);
						Log.b("VodController", "VodController not FilterView loadFilterData VodController.getInstance().getCurrentContentType():" + VodController.getInstance().getCurrentContentType());
						if (list != null)
						{
							vodView.setFilterData(list);
							Log.b("VodController", "VodController not FilterView loadFilterData Success != null");
						}
						else
						{
							Log.b("VodController", "VodController not FilterView loadFilterData Success == null");
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						// A parse failure is routed into Fail, so it is logged like a network
						// failure.
						Fail(VodController.getInstance().createError(ErrorMessages.dataParseError, "ERR0x0000707"));
					}
				}
			};
			getInstance().getFilter(filterCallback);
		}
	}

	public void showOffShelfError()
	{
		ServiceError error = new ServiceError(VodController.class, 0, activity.getString(R.string.vod_error_message_off_shelf), "");
		showErrorDialog(false, activity.getString(R.string.vod_error_title_video_play_fail), error);
	}

	public void showProgress()
	{
		// Posting through the handler lets callers on other threads show the bar; the null check
		// covers release() having cleared progressBar before the post runs.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (progressBar != null)
				{
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Returns the id of the first asset only; a null program, a null or empty asset list, or a
	 * null first asset all yield "".
	 */
	public String getAssetId(ProgramInformation programInformation)
	{
		String assetId = "";

		if (programInformation != null)
		{
			ArrayList<Asset> assets = programInformation.assets;

			if (assets != null && !assets.isEmpty())
			{
				Asset firstAsset = assets.get(0);

				if (firstAsset != null)
				{
					assetId = firstAsset.asset_id;
					Log.j("VodController", " Contoso return assetId = " + assetId);
					return assetId;
				}
				else
				{
					Log.c("VodController", " Contoso assets.get(0)  = null or empty , return empty string");

					return "";
				}
			}
			else
			{
				Log.c("VodController", " Contoso getAssetId assets = null or empty , return empty string, " + programInformation.title + ", content_id = " + programInformation.content_id + ", " + programInformation.assets + " isAutoPlay= " + autoPlay);
				return "";
			}
		}
		else
		{
			Log.c("VodController", " Contoso getAssetId programInformation = null, return empty string");
			return "";
		}
	}

	public void refreshBookmarkGridView(DataCallback callback)
	{
		Log.b("VodController", "VodController refreshBookmarkGridView -> PlayHistoryHandler.getAllList ");
		// Without an account the grid shows its login-required state instead of fetching history,
		// and the callback is not invoked.
		if (getAccount() != null)
		{
			vodView.showBookmarkLoading();
			PlayHistoryHandler.getInstance().getAllList(getCurrentContentType(), callback);
		}
		else
		{
			hideLoading();
			vodView.showLoginRequired();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.b("VodController", "VodController onActivityResult(" + requestCode + ", " + resultCode + ", " + data);

		// A non-empty target URI in the result is opened before the request code is examined,
		// whatever the code.
		if (data != null)
		{
			String targetUri = data.getStringExtra("result_extra_key_response_intent_target_uri");
			if (targetUri != null && !targetUri.equalsIgnoreCase(""))
			{
				openTargetUri(targetUri);
			}
		}

		switch (requestCode)
		{
			case 512:
				break;

			// Code 8193 leads to onPurchaseResult.
			case 8193:
				onPurchaseResult();
				break;

			case 13107:
				// Content is refreshed only when isAuthenticated holds, which here depends on
				// BuildInfo.isCable(); loading is cleared either way.
				if (isAuthenticated())
				{
					refreshContent();
				}
				setLoading(false);
				break;

			case 8261:
				setLoading(false);
				break;

			case 8262:
			{
				// -1 is Activity.RESULT_OK. Every early return in this case skips
				// setLoading(false), so loading stays set when no content id comes back.
				if (resultCode != -1 || data == null || !data.hasExtra("result_extra_key_content_id"))
				{
					return;
				}

				Bundle extras = data.getExtras();
				if (extras == null)
				{
					return;
				}

				String selectedContentId = extras.getString("result_extra_key_content_id");
				if (selectedContentId == null || selectedContentId.equalsIgnoreCase(""))
				{
					return;
				}

				// The info view releases its resources before the newly selected program is loaded
				// into it.
				analytics.releaseResources();
				loadProgramByContentId(selectedContentId);
				setLoading(false);
				break;
			}

			case 514:
			case 515:
			case 516:
			case 517:
			case 518:
				setLoading(false);

				// With result 768 and a LoginResult in the extras, the account is stored here and
				// in ServiceHandler, parental control and play history are set up for it, both
				// views are told of the login, and loginCallback receives a DoLogin. If the extras
				// lack a LoginResult, loginCallback gets a failure instead.
				if (resultCode == 768)
				{
					Log.b("VodController", "VodController REQUEST_CODE_LOGIN --> RESULT_OK ");
					if (data != null && data.getExtras() != null)
					{
						LoginResult loginResult = (LoginResult) data.getSerializableExtra("result_extra_key_response_login_result_object");
						if (loginResult != null)
						{
							account = loginResult.account;
							ServiceHandler.getInstance().setAccount(account);

							GetConfigNoAuth config = NoAuthUrlDeployer.getInstance().getConfig();
							// A config already held by NoAuthUrlDeployer takes priority; the one
							// from the login result is used only when none is set.
							if (config == null)
							{
								config = loginResult.getConfigNoAuth;
								NoAuthUrlDeployer.getInstance().setConfig(loginResult.getConfigNoAuth);
							}

							String deviceId = DeviceIdentity.getInstance(App.getContext()).getDeviceId();
							ParentalControlHandler.getInstance().init(activity, config.getUrlsByServiceName("ClientVarService"), account.getAccountId(), deviceId, account.getToken());
							NoAuthUrlDeployer.getInstance().setConfig(config);

							Log.e("VodController", "VodController checkBookmark Reset" + account.getAccountId());
							PlayHistoryHandler.getInstance().init(config.getUrlsByServiceName("ClientVarService"), account.getAccountId(), config.deviceId, account.getToken());
							Log.b("VodController", "VodController REQUEST_CODE_LOGIN --> RESULT_OK ==> account : " + account);
							account.toString();

							vodView.onLoginSuccess();
							analytics.onLoginSuccess();

							if (loginCallback != null)
							{
								DoLogin login = new DoLogin(account.getMobileNumber());
								login.account = account;
								loginCallback.Success(login);
							}
							return;
						}
					}

					if (loginCallback != null)
					{
						ServiceError error = createError("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519");
						loginCallback.Fail(error);
					}
					return;
				}
				else if (resultCode == 769)
				{
					account = null;
					ServiceHandler.getInstance().setAccount(null);
					ParentalControlHandler.getInstance().turnOff();
					CccDataHandler.getInstance().clearCache();
					vodView.onLogout();

					if (loginCallback != null)
					{
						ServiceError error = createError("未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519");
						loginCallback.Fail(error);
					}
					return;
				}
				else if (resultCode == 772)
				{
					setLoading(false);
					return;
				}

				// Any other result code finishes the activity.
				setLoading(false);
				activity.finish();
				break;

			default:
				break;
		}
	}

	public void openAccountPage()
	{
		// Loading is set before the login screen opens; onActivityResult clears it when the result
		// comes back.
		setLoading(true);

		LoginIntents.loginDefault(activity);
	}

	public void showLoginConfirm()
	{
		setLoading(true);

		// The positive label becomes the second, focused button, bound to cancelListener; the
		// negative label and cancelling both go to dialogClickListener. false leaves the dialog
		// cancelable.
		getInstance().showDialog(activity.getString(R.string.vod_dialog_confirm_login_title), activity.getString(R.string.vod_dialog_confirm_login_message), "", activity.getString(R.string.vod_dialog_confirm_login_button_positive), cancelListener, activity.getString(R.string.vod_dialog_confirm_login_button_negative), dialogClickListener, dialogClickListener, false, false);
	}
}
