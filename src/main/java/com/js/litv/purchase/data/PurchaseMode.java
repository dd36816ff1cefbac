/*
 * Drives the purchase screens of a TV app through one shared controller, the PurchaseMode
 * singleton, which sits between PurchaseActivity, the account/login layer (ServiceHandler), the
 * purchase back end (PurchaseHandler) and a shared DataWarehouse that holds the current selections
 * and fetched lists. Setup runs in stages: a simulated login result, then a login callback, then
 * the loading of Depiction messages, then routing to a starting page picked from intent extras.
 * Network reads retry a few times on error before showing a load error. Purchase requests build
 * JSON bodies from the stored package and card data. An isLock flag lets only one purchase,
 * promote-code or coupon request run at a time, and ListenerProxy holds one action to resume after
 * login.
 */
package com.js.litv.purchase.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.js.litv.home.Activity_QrCode;
import com.js.litv.purchase.data.DataClass.AcgGroupPackageInfo;
import com.js.litv.purchase.data.DataClass.AcgGroupPackageInfoList;
import com.js.litv.purchase.data.DataClass.AcgPackageInfo;
import com.js.litv.purchase.data.DataClass.CatalogInfoList;
import com.js.litv.purchase.data.DataClass.CreditCardInformation;
import com.js.litv.purchase.data.DataClass.CreditsBalanceDetails;
import com.js.litv.purchase.data.DataClass.CreditsBalanceDetailsList;
import com.js.litv.purchase.data.DataClass.CreditsInfo;
import com.js.litv.purchase.data.DataClass.GroupPackageInfo;
import com.js.litv.purchase.data.DataClass.GroupPackageInfoList;
import com.js.litv.purchase.data.DataClass.PackageInfo;
import com.js.litv.purchase.data.DataClass.PurchaseInfo;
import com.js.litv.purchase.data.DataClass.PurchaseInfoList;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.account.object.LoginResult;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.parentalcontrol.HasKey;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.ToastHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.AccountNoticesHandler;
import billing.ProjectSpecialCaseHandler;
import app.config.BuildInfo;
import app.cable.purchase.CableCardInfoHandler;
import app.config2.AccountServiceDataParser;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.purchase.content.PurchaseDetailView;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.intent.IntentLauncher;
import app.logging.LogReporter;
import app.mac.MacAddressUtils;
import purchase.CablePurchaseHandler;

/**
 * Receives onGetDepictionComplete from Depiction, which is the last stage of setup before the
 * first page is chosen.
 */
public class PurchaseMode implements Depiction.GetDepictionCallback {

	/**
	 * Log tag used by every Log call here except the "Tester" lines in the credits flow.
	 */
	private final String TAG = "## PurchaseMode ##";
	private final boolean showLog = true;

	/**
	 * Chooses between the newer package and purchase calls (the Acg* data classes and
	 * sendAcgPurchase) and the older PackageInfo / sendPurchase path. Nearly every method branches
	 * on it, so both branches must stay consistent when one side changes.
	 */
	public static final Boolean IS_ENABLE_ACG_SERVER = true;
	/**
	 * Follows IS_ENABLE_ACG_SERVER, so the recurrent-billing check in choosePackage runs only on
	 * the ACG path.
	 */
	public static final Boolean IS_ENABLE_CHECK_RECURRENT_MODE = IS_ENABLE_ACG_SERVER;
	

	// =============================================================================================================

	private static PurchaseMode instance = null;

	/**
	 * Process-wide store that the purchase pages share: current group and package, card
	 * information, session uid, cached lists and VOD focus ids.
	 */
	private final DataWarehouse dataWarehouse;
	/**
	 * Assigned only in setupPurchaseCore. Methods that call into it before setup has run will find
	 * it null.
	 */
	private PurchaseActivity activity;
	/**
	 * Created once and registered with ServiceHandler; setupPurchase checks it for null so the
	 * listener is never added twice.
	 */
	private ServiceHandlerListener serviceHandlerListener = null;

	/**
	 * The single pending action to run after the next login result. Each new assignment replaces
	 * any earlier one, so only the latest waiting flow resumes.
	 */
	private ListenerProxy listenerProxy = null;
	/**
	 * Holds the loaded page texts (coupon HTML, recurrent contract, dialog messages). It is
	 * rebuilt in each setupPurchaseCore and read by most dialogs.
	 */
	private Depiction depiction = null;

	/**
	 * Routing key taken from the launch intent; setupPurchaseComplete maps it to the first page
	 * shown.
	 */
	private String entrance = null;
	/**
	 * Index 0 is the credit-card pay type and index 1 the credits pay type. prePay indexes into it
	 * directly, and sendPurchaseComplete compares against these entries to pick its error
	 * messages.
	 */
	private final String[] payTypeMap = new String[] { "CREDIT", "CREDITS" };

	/**
	 * Public flags that other classes may read. isShowWebViewPurchase is set whenever an external
	 * purchase view is opened, and isShowLogin_Click marks that a login was started from a
	 * purchase action.
	 */
	public Boolean isGetAccountInfo = false;
	public Boolean isShowLogin_Click = false;
	public Boolean isShowWebViewPurchase = false;
	/**
	 * Works as a toggle for the Bandott web-view flows. It becomes true when a login is needed
	 * first and is reset on the next attempt, so the login view is shown at most once per attempt.
	 * The two caches below keep the arguments, so onActivityResult can retry the call after the
	 * login returns.
	 */
	public Boolean isBandottModeNeedLoginForGotoWebView = false;
	private String bandottWebViewGroupPackageInfoListTitleCache = "";
	private String bandottWebViewThirdPartyDataCache = "";

	/**
	 * Guards the request methods that check it (sendPurchase, sendPurchaseByCredits,
	 * checkPromoteCode, sendCouponNumber). Each sets it before the request and clears it in both
	 * callbacks, so a second tap while a request is in flight is ignored.
	 */
	private Boolean isLock = false;
	/**
	 * User-facing dialog texts. The numbered suffixes match the BSM result codes that
	 * registerCouponComplete and sendPurchaseComplete translate into messages.
	 */
	private final String errorMsg1 = "資料載入錯誤！原因可能是網路或主機問題，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg3 = "授權失敗！原因可能是網路或主機問題，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg4 = "資料載入錯誤！原因可能是網路或主機問題，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg7 = "兌換失敗！\n原因可能是網路或主機問題，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg8 = "家長監護驗證失敗！\n原因可能是網路問題，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg9 = "Acme 點數扣點失敗！\n原因可能是網路或主機問題，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_00306 = "不支援此卡別，請換其他信用卡購買，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_00307 = "信用卡卡號錯誤，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_00403 = "信用卡授權失敗!請親自電洽發卡銀行。";
	private final String errorMsg_00419 = "已設定自動扣款，請勿重覆購買，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_00601 = "兌換失敗！\n請重新輸入兌換碼";
	private final String errorMsg_00602 = "兌換失敗！\n本兌換碼已使用過";
	private final String errorMsg_00609 = "兌換失敗！\n輸入之兌換碼不適用此機型，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_00610 = "兌換失敗！\n兌換碼已過期，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_00614 = "兌換失敗！\n您已經兌換過此類活動序號，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_00615 = "兌換失敗！\n此活動序號名額已兌換額滿，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_07001 = "查無此優惠碼，請檢查優惠碼資訊，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_07002 = "優惠碼不適用於此方案，請檢查優惠碼資訊，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_07003 = "優惠碼異常，已無法使用，請檢查優惠碼資訊，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_07004 = "優惠碼已重覆使用，請檢查優惠碼資訊，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_07005 = "個人專屬優惠碼，不適用於此帳號，請檢查優惠碼資訊，如仍有疑慮，請電洽客服：(02)0000-0000";
	private final String errorMsg_07006 = "優惠碼已過期，請檢查優惠碼資訊，如仍有疑慮，請電洽客服：(02)0000-0000";

	/**
	 * Each loader below has a limit and a live counter. The counter is shared by all callbacks of
	 * that loader and is reset to 0 on success or after the final error, so a later load starts
	 * fresh.
	 */
	private final int getGroupPackageInfoRetryLimit = 5;
	private int getGroupPackageInfoRetryNow = 0;

	private final int getPackageInfoRetryLimit = 5;
	private int getPackageInfoRetryNow = 0;

	private final int openCanUseServiceRetryLimit = 5;
	private int openCanUseServiceRetryNow = 0;

	private final int openConsumptionRecordRetryLimit = 5;
	private int openConsumptionRecordRetryNow = 0;

	private final int getCreditsBalanceRetryLimit = 5;
	private int getCreditsBalanceRetryNow = 0;

	// =============================================================================================================

	public static synchronized PurchaseMode getInstance() {
		// Synchronized so two threads cannot each create their own instance on first use.
		if (instance == null) {
			instance = new PurchaseMode();
		}

		return instance;
	}

	private PurchaseMode() {
		dataWarehouse = DataWarehouse.getInstnce();
	}

	// =============================================================================================================

	private void createServiceHandlerListener() {
		// The listener reacts to every login result reported by ServiceHandler. On login it
		// re-initialises parental control with the new account; on logout it turns parental
		// control off. Either way it refreshes the balance, then hands the result to the pending
		// ListenerProxy if there is one.
		Log.b(TAG, "createServiceHandlerListener");

		serviceHandlerListener = new ServiceHandlerListener() {

			@Override
			public void onLoginBack(int requestCode, int resultCode, boolean isLogin) {
				Log.b(TAG, "onLoginBack");

				if (isLogin) {
					// activity is still null during the very first setupPurchase, because
					// setupPurchaseCore assigns it only after this callback fires. Parental
					// control is set up again there.
					if (activity != null) {
						initParentalControlHandler();
					}

				} else {
					ParentalControlHandler.getInstance().turnOff();
				}

				Log.b(TAG, "AccountId:" + ServiceHandler.getInstance().getAccountId());
				Log.b(TAG, "DeviceId:" + ServiceHandler.getInstance().getDeviceId());
				// Only whether a token exists is logged, never its value.
				Log.b(TAG, "Token:" + (ServiceHandler.getInstance().getToken() != null ? "***" : "null"));
				Log.b(TAG, "SwVer:" + ServiceHandler.getInstance().getSwVer());

				updateCreditsBalance();

				if (listenerProxy != null) {
					listenerProxy.onGo(requestCode, resultCode, isLogin);
				}
			}
		};

		ServiceHandler.getInstance().addListener(serviceHandlerListener);
	}

	// =============================================================================================================

	public void setupPurchase(final PurchaseActivity activity) {
		// Registers a one-shot proxy that runs setupPurchaseCore and then clears itself. It then
		// feeds a synthetic result for request 514 into onActivityResult, carrying a LoginResult
		// built from the stored account. resultCode 768 is used when an account is stored and 769
		// when none is. The real page setup therefore happens inside the login callback, not here.
		Log.b(TAG, "setupPurchase");

		this.listenerProxy = new ListenerProxy() {

			@Override
			public void onGo(int requestCode, int resultCode, boolean isLogin) {
				setupPurchaseCore(activity);
				listenerProxy = null;
			}
		};

		// The service listener must exist before ServiceHandler.init and before the synthetic
		// result, so that onLoginBack can reach the proxy set above.
		if (serviceHandlerListener == null) {
			createServiceHandlerListener();
		}

		isGetAccountInfo = true;
		ServiceHandler.getInstance().init(activity);

		Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity);
		isShowLogin_Click = false;
		isGetAccountInfo = false;
		isShowWebViewPurchase = false;
		if (account == null) {
			Intent data = new Intent();
			data.putExtra("result_extra_key_response_login_result_object", buildLoginResult(account));
			onActivityResult(514, 769, data);

		} else {
			Intent data = new Intent();
			data.putExtra("result_extra_key_response_login_result_object", buildLoginResult(account));
			onActivityResult(514, 768, data);
		}
	}

	/**
	 * Builds the LoginResult passed in the synthetic login intent. With an account the device id
	 * comes from that account. Without one it falls back to the MAC address value for the project
	 * code, and to "" when that value is null or empty. The no-auth config is attached in both
	 * cases.
	 */
	private LoginResult buildLoginResult(Account account) {
		LoginResult result = new LoginResult();

		result.account = account;

		if (result.account != null) {
			result.deviceId = result.account.getDeviceId();

		} else {
			result.deviceId = "";

			String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();

			if (mac != null && !mac.equalsIgnoreCase("")) {
				result.deviceId = mac;
			}
		}

		result.getConfigNoAuth = NoAuthUrlDeployer.getInstance().getConfig();

		return result;
	}

	/**
	 * Handles every activity result, both real ones and the synthetic one from setupPurchase. A
	 * target-URI extra is opened first. The request code then selects the handling. Last of all,
	 * the account notice is hidden and shown again for the current stored account.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
		Log.b(TAG, "requestCode:" + requestCode + " ; resultCode:" + resultCode);

		if (intent != null) {
			String uri = intent.getStringExtra("result_extra_key_response_intent_target_uri");

			if (uri != null && !uri.equalsIgnoreCase("")) {
				intentUri(uri);
			}
		}

		switch (requestCode) {
		// results of the account views shown by ServiceHandler
		case 514:
		// Request codes 514 to 518 belong to the account views and go to ServiceHandler. If a
		// Bandott web view was waiting for a login, it is retried with the cached arguments. With
		// no account still stored, that second call flips the toggle back to false instead of
		// showing the login view again.
		case 515:
		case 516:
		case 517:
		case 518:
			ServiceHandler.getInstance().onActivityResult(requestCode, resultCode, intent);

			if (isBandottModeNeedLoginForGotoWebView) {
				openBandottWebView(bandottWebViewGroupPackageInfoListTitleCache, bandottWebViewThirdPartyDataCache);
			}

			break;

		// Only resultCode 201 for request 14640 counts as a completed purchase; it logs the
		// ecommerce_purchase analytics event.
		case 14640:
			if (resultCode == 201) {
				sendFirebaseEventForEcommercePurchase("onActivityResult");
			}

			break;

		// Returning from the VOD picker. On RESULT_OK the view and focus ids and the chosen
		// content id are stored, and the program page opens for the package already selected. On
		// RESULT_CANCELED only the ids are stored, so focus can be restored. Both paths turn the
		// cheat-black state off.
		case 4626:
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
					final String calType = intent.getExtras().getString("CalType");
					dataWarehouse.setVodViewId(intent.getExtras().getInt("ViewId"));
					dataWarehouse.setVodFocusId(intent.getExtras().getInt("FocId"));
					dataWarehouse.setBuyContentId(intent.getExtras().getString("ContentId"));
				}

				showProgramProjects();

			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (intent != null) {
					dataWarehouse.setVodViewId(intent.getExtras().getInt("ViewId"));
					dataWarehouse.setVodFocusId(intent.getExtras().getInt("FocId"));
				}
			}

			activity.setCheatBlack(false);
			break;

		default:
			break;
		}

		// Runs for every request code, so the valid-time notice follows whatever account is stored
		// after the result.
		final AccountNoticesHandler accountNoticesHandler = AccountNoticesHandler.INSTANCE;
		accountNoticesHandler.hideNotice();
		accountNoticesHandler.showNotice(activity, AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity),
				"AndroidTV_purchase_menu_ValidTime", "");
	}

	@Override
	public void onGetDepictionComplete() {
		setupPurchaseComplete();
	}

	/**
	 * Copies the launch intent into DataWarehouse, picks the entrance, stores the activity, and
	 * starts loading the Depiction messages. Routing waits until those messages arrive:
	 * onGetDepictionComplete calls setupPurchaseComplete, because the pages it opens read text
	 * from depiction.
	 */
	private void setupPurchaseCore(PurchaseActivity activity) {
		Log.b(TAG, "setupPurchaseCore");

		entrance = null;

		Intent intent = activity.getIntent();

		final Boolean isOpenFromSevice = intent.getBooleanExtra("isOpenFromSevice", false);
		dataWarehouse.setIsOpenFromSevice(isOpenFromSevice);

		final String contentId = intent.getStringExtra("contentId");
		dataWarehouse.setPreContentId(contentId);

		final String calType = intent.getStringExtra("calType");
		dataWarehouse.setDefaultCalType(calType);

		// The group id is upper-cased because showGroupPackageInfoCore matches it against
		// upper-cased group ids. For example, "abc" becomes "ABC" and matches a group whose id is
		// "Abc".
		final String groupId = intent.getStringExtra("groupId");
		if (groupId != null) {
			dataWarehouse.setGroupId(groupId.toUpperCase());

		} else {
			dataWarehouse.setGroupId("");
		}

		final Boolean isAutoBuy = intent.getBooleanExtra("isAutoBuy", false);
		dataWarehouse.setAutoBuy(isAutoBuy);

		// A missing packageId extra and a present-but-null one both end up as "", so later checks
		// only need to test for empty.
		final String package_id;
		if (intent.hasExtra("packageId")) {
			package_id = intent.getStringExtra("packageId");

		} else {
			package_id = "";
		}

		if (package_id != null) {
			dataWarehouse.setPackageId(package_id);

		} else {
			dataWarehouse.setPackageId("");
		}

		if (entrance == null) {
			entrance = intent.getStringExtra("EXTRA_KEY_PURCHASE_PAGE");

			Log.e(TAG, "EXTRA_KEY_PURCHASE_PAGE entrance = " + entrance);
		}
		// focusView is the fallback entrance key. It is removed from the intent once read, so a
		// later setup from the same intent does not route there again.
		if (entrance == null || entrance.isEmpty()) {
			entrance = intent.getStringExtra("focusView");
			intent.removeExtra("focusView");

			Log.e(TAG, "focusView entrance = " + entrance);
		}

		dataWarehouse.setOpenPurchaseFromWhere("");
		if (intent.hasExtra("from")) {
			String openPurchaseFromWhere = intent.getStringExtra("from");

			if (openPurchaseFromWhere != null) {
				dataWarehouse.setOpenPurchaseFromWhere(openPurchaseFromWhere);
			}
		}

		dataWarehouse.setOpenPurchaseFromWhichContentType("");
		if (intent.hasExtra("openPurchaseFromWhichContentType")) {
			String openPurchaseFromWhichContentType = intent.getStringExtra("openPurchaseFromWhichContentType");

			if (openPurchaseFromWhichContentType != null) {
				dataWarehouse.setOpenPurchaseFromWhichContentType(openPurchaseFromWhichContentType);
			}
		}

		Log.e(TAG, "firebase event use, openPurchaseFromWhere = " + dataWarehouse.getOpenPurchaseFromWhere()
				+ ", openPurchaseFromWhichContentType = " + dataWarehouse.getOpenPurchaseFromWhichContentType());

		// The activity must be stored before initParentalControlHandler and showPurchaseLayout,
		// both of which use it.
		this.activity = activity;

		initParentalControlHandler();

		this.activity.showPurchaseLayout();

		getCreditsBalance();

		depiction = new Depiction();
		// Every setup takes a new session uid. The purchase bodies send it, and it is renewed
		// again after each successful purchase or coupon.
		dataWarehouse.setSessionUid(PurchaseHandler.SessionUid.get());
		Log.b(TAG, "getSessionUid:" + dataWarehouse.getSessionUid());
		depiction.setCallback(this);
		depiction.startGetAllMessages();
	}

	/**
	 * Maps the entrance to a starting page. With no entrance, a service launch opens the package
	 * list focused on the intent's group and any other launch opens the voucher page. Named
	 * entrances open settings, voucher, voucher word, available services or purchase history. Any
	 * other value opens the package list, focused on the group for a service launch and unfocused
	 * (null group) otherwise.
	 */
	private void setupPurchaseComplete() {
		if (entrance == null) {
			if (dataWarehouse.getIsOpenFromSevice()) {
				final String groupId = dataWarehouse.getGroupId();

				openGroupPackageInfo(groupId);

			} else {
				activity.showPurchaseProgramArea(PurchaseProgramChild.ENABLE_VOUCHER);
			}

		} else {
			if ("Setting".equalsIgnoreCase(entrance)) {
				activity.showSettingPurchase();

			} else if ("REGISTER_COUPON".equalsIgnoreCase(entrance) ||
					"Coupon".equalsIgnoreCase(entrance)) {
				activity.showPurchaseProgramArea(PurchaseProgramChild.ENABLE_VOUCHER);

			} else if ("REGISTER_COUPON_WORD".equalsIgnoreCase(entrance) ||
					"Coupon2".equalsIgnoreCase(entrance)) {
				activity.showPurchaseProgramArea(PurchaseProgramChild.ENABLE_VOUCHER_FAKE);

			} else if ("AVAILABLE_SERVICE".equalsIgnoreCase(entrance)) {
				activity.showPurchaseProgramArea(PurchaseProgramChild.ENABLED_SERVICE);

			} else if ("PURCHASE_HISTORY".equalsIgnoreCase(entrance)) {
				activity.showPurchaseProgramArea(PurchaseProgramChild.CONSUMPTION_RECORD);

			} else {
				if (dataWarehouse.getIsOpenFromSevice()) {
					final String groupId = dataWarehouse.getGroupId();

					openGroupPackageInfo(groupId);

				} else {
					openGroupPackageInfo(null);
				}
			}
		}
	}

	public void destroy() {
		Log.b(TAG, "PurchaseMode >> destroy();");
	}

	/**
	 * 0 opens the login view and 1 the register view; both mark the login as user-started. Any
	 * other value is ignored.
	 */
	public void loginOrRegister(int type) {
		switch (type) {
		case 0:
			isShowLogin_Click = true;

			ServiceHandler.getInstance().showLoginView();
			break;

		case 1:
			isShowLogin_Click = true;

			ServiceHandler.getInstance().showRegisterView();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens any URI returned by an account view as an ACTION_VIEW intent. Parse or start failures,
	 * such as no app to handle it, are only printed.
	 */
	private void intentUri(String uri) {
		try {
			Uri temp = Uri.parse(uri);
			Intent targetIntent = new Intent(Intent.ACTION_VIEW, temp);
			activity.startActivity(targetIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When logged in, the catalog is fetched at once. Otherwise the cached catalog list is shown
	 * with the false flag, and a proxy is left that fetches the catalog once the next login result
	 * reports success. The same pattern is used by openConsumptionRecord, openEnableCoupon and
	 * openEnableCouponFake.
	 */
	public void openCanUseService() {
		if (ServiceHandler.getInstance().getIsLoging()) {
			getCatalogInfo();

		} else {
			listenerProxy = new ListenerProxy() {

				@Override
				public void onGo(int requestCode, int resultCode, boolean isLogin) {
					if (isLogin) {
						getCatalogInfo();
					}
				}
			};

			activity.showCatalogInfo(dataWarehouse.getCatalogInfoList(), false);
		}
	}

	/**
	 * Checks the parental-control password the user typed. A correct key continues straight to the
	 * credits purchase; a wrong one shows the password dialog again. A service failure shows the
	 * parental-control error with the error code and device id.
	 */
	public void checkParentalControlKey(String key) {
		DataCallback callback = new DataCallback() {

			@Override
			public void Success(DataObject dataObj) {
				com.normedex.lib.data.parentalcontrol.LoginResult r = (com.normedex.lib.data.parentalcontrol.LoginResult) dataObj;

				if (r.result) {
					sendPurchaseByCreditsCore();

				} else {
					activity.showParentalPasswordDialog();
				}
			}

			@Override
			public void Fail(ServiceError error) {
				activity.showCheckDataDialog("系統發生錯誤",
						errorMsg8,
						error.getCode() + " (" + deviceId() + ")");
			}
		};

		String accountId = ServiceHandler.getInstance().getAccountId();
		ParentalControlHandler.getInstance().login(key, accountId, callback);
	}

	/**
	 * Does nothing until the no-auth config has loaded, because the ClientVarService URLs come
	 * from it. It is called again after each login so the handler uses the current account, device
	 * and token.
	 */
	public void initParentalControlHandler() {
		if (NoAuthUrlDeployer.getInstance().getConfig() == null) {
			return;
		}

		String[] client_var_service = NoAuthUrlDeployer.getInstance().getConfig().getUrlsByServiceName("ClientVarService");

		ParentalControlHandler.getInstance().init(
				activity,
				client_var_service,
				ServiceHandler.getInstance().getAccountId(),
				ServiceHandler.getInstance().getDeviceId(),
				ServiceHandler.getInstance().getToken()
		);
	}

	private String deviceId() {
		String deviceId = ServiceHandler.getInstance().getDeviceId();
		return deviceId;
	}

	public void chooseCatalog(int focusId) {
		dataWarehouse.getCatalogInfoList().get(focusId);
	}

	/**
	 * Declining recurrence changes the card information stored by sendCreditCardInformation to
	 * one-time ("O") before the confirmation page. Accepting keeps the recurrent value already
	 * stored.
	 */
	public void decideRecurrent(Boolean isRecurrent) {
		if (!isRecurrent) {
			dataWarehouse.getCreditCardInformation().setRecurrent("O");
		}

		showConfirmPaymentInformationPage();
	}

	/**
	 * Sends the credit-card purchase. This is checkout step 3; step 2 is logged by
	 * showConfirmPaymentInformationPage. On the ACG path the amount charged is the package selling
	 * price less the promote amount when the promote status is "N"; the matching promote_code is
	 * added in establishAcgPaidInfoByCredit.
	 */
	public void sendPurchase() {
		if (isLock) {
			return;
		}

		isLock = true;

		final Bundle paramsBundle = new Bundle();
		paramsBundle.putInt("checkout_step", 3);
		LogReporter.getInstance().logFirebaseEvent(activity, "checkout_progress", paramsBundle);

		GetPurchaseHandlerCallback callback = new GetPurchaseHandlerCallback() {

			@Override
			public void complete(Object object) {
				Log.b(TAG, "sendPurchase complete:" + object.toString());

				if (IS_ENABLE_ACG_SERVER) {
					sendPurchaseComplete((JSONObject) object, payTypeMap[0]);

				} else {
					sendPurchaseComplete((JSONObject) object, payTypeMap[0]);
				}

				isLock = false;
			}

			@Override
			public void error(ServiceError error) {
				sendPurchaseError(error);

				isLock = false;
			}
		};

		if (IS_ENABLE_ACG_SERVER) {
			// Worked example: selling price "299" with promote status "N" and amount 50 gives
			// "249". If the price does not parse, newSell_price stays 0 and the original price
			// string is sent as it is.
			int newSell_price = 0;
			try {
				newSell_price = Integer.parseInt(dataWarehouse.getAcgPackageInfo().getSelling_price());

				if (dataWarehouse.getCreditCardInformation().getPromoteStatus() != null && dataWarehouse.getCreditCardInformation().getPromoteStatus().equalsIgnoreCase("N")) {
					newSell_price = newSell_price - dataWarehouse.getCreditCardInformation().getPromoteAmount();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			String selling_price = dataWarehouse.getAcgPackageInfo().getSelling_price();
			if (newSell_price != 0) {
				selling_price = newSell_price + "";
			}

			JSONObject paid_Info = establishAcgPaidInfoByCredit(selling_price, dataWarehouse.getCreditCardInformation());
			JSONArray package_info = establishAcgPackageByAcgPackageInfo(dataWarehouse.getCreditCardInformation(), dataWarehouse.getAcgPackageInfo());
			PurchaseHandler.getInstance().sendAcgPurchase(dataWarehouse.getSessionUid(), package_info, paid_Info, callback);

		} else {
			JSONObject purchase = establishPurchaseInfoByCredit(dataWarehouse.getCreditCardInformation());
			PurchaseHandler.getInstance().sendPurchase(purchase, callback);
		}
	}

	/**
	 * Credits purchase gated by parental control. If the account has a key and credits are
	 * restricted, the password dialog is shown and checkParentalControlKey continues from there;
	 * otherwise the purchase goes straight out. isLock is released as soon as this decision is
	 * made, not when the purchase itself finishes.
	 */
	public void sendPurchaseByCredits() {
		if (isLock) {
			return;
		}

		isLock = true;

		DataCallback callback = new DataCallback() {

			@Override
			public void Success(DataObject dataObj) {
				HasKey r = (HasKey) dataObj;

				if (r.result) {
					Boolean Restrict = ParentalControlHandler.getInstance().getCreditsRestrict(ServiceHandler.getInstance().getAccountId());

					Log.b("Tester", "creditsRestrict :" + Restrict);

					if (Restrict) {
						activity.showParentalPasswordDialog();

					} else {
						sendPurchaseByCreditsCore();
					}

				} else {
					sendPurchaseByCreditsCore();
				}

				isLock = false;
			}

			@Override
			public void Fail(ServiceError error) {
				activity.showCheckDataDialog("系統發生錯誤",
						errorMsg8,
						error.getCode() + " (" + deviceId() + ")");

				isLock = false;
			}
		};

		Log.b("Tester", "check hasKey");

		String accountId = ServiceHandler.getInstance().getAccountId();
		ParentalControlHandler.getInstance().hasKey(accountId, callback);
	}

	public void checkCanUseService() {
		activity.showPurchaseArea(PurchaseProgramChild.ENABLED_SERVICE, null);
	}

	/**
	 * Shows purchase history. The request is sent only when logged in. Otherwise the cached list
	 * is shown and the fetch waits on the login proxy.
	 */
	public void openConsumptionRecord() {
		if (ServiceHandler.getInstance().getIsLoging()) {
			getPurchaseInfo();

		} else {
			listenerProxy = new ListenerProxy() {

				@Override
				public void onGo(int requestCode, int resultCode, boolean isLogin) {
					if (isLogin) {
						getPurchaseInfo();
					}
				}
			};

			activity.showPurchaseInfoList(dataWarehouse.getPurchaseInfoList(), false);
		}
	}

	/**
	 * Fills the settings page with project name and device id, then requests the activation code
	 * asynchronously.
	 */
	public void openSettingView() {
		activity.setPurchaseAreaInfo(ServiceHandler.getInstance().getProjectName(), deviceId());

		getActivationCode();
	}

	/**
	 * Stores the chosen group and package from the two list indexes, then decides what comes next.
	 * On the ACG path it logs view_promotion and stops with a dialog when the group is already on
	 * recurrent billing. On the legacy path a single-item package may jump to VOD selection, and a
	 * whole-package plan still in its valid period shows a renewal dialog. Every other case opens
	 * the program page.
	 */
	public void choosePackage(int focusIdForGroupPackageInfoList, int focusIdForPackageInfoList) {
		if (IS_ENABLE_ACG_SERVER) {
			dataWarehouse.setSelectedAcgGroupPackageInfo(dataWarehouse.getAcgGroupPackageInfoList().get(focusIdForGroupPackageInfoList));
			DataClass.AcgGroupPackageInfo groupPackageInfoList = dataWarehouse.getSelectedAcgGroupPackageInfo();
			AcgPackageInfo packageInfo = dataWarehouse.getSelectedAcgGroupPackageInfo().getPackages().get(focusIdForPackageInfoList);

			dataWarehouse.setAcgPackageInfo(packageInfo);

			// Any earlier direct-into-single-item state is cleared; the legacy branch below may
			// set it again.
			if (dataWarehouse.getIsDirectlyIntoMonolithic()) {
				dataWarehouse.setIsDirectlyIntoMonolithic(false);
			}

			Log.b(TAG, "CurrentRecurrentStatus:" + groupPackageInfoList.getCurrentRecurrentStatus());

			// ======================================================================

			Log.b(TAG, "groupPackageInfoList.getTitle:" + groupPackageInfoList.getTitle());
			Log.b(TAG, "packageInfo.getName:" + packageInfo.getName());
			Log.b(TAG, "packageInfo.getSelling_price:" + packageInfo.getSelling_price());
			Log.b(TAG, "packageInfo.getSelling_price_period:" + packageInfo.getSelling_price_period());
			Log.b(TAG, "packageInfo.getPackage_id:" + packageInfo.getPackage_id());
			Log.b(TAG, "packageInfo.getIab_product_id:" + packageInfo.getIab_product_id());
			Log.b(TAG, "packageInfo.getQr_code_url:" + packageInfo.getQr_code_url());

			// The price is sent as the analytics value; a price that does not parse is reported as
			// 0.
			int currentChooseSellingPrice;
			try {
				currentChooseSellingPrice = Integer.parseInt(packageInfo.getSelling_price());

			} catch (Exception e) {
				Log.e(TAG, "Integer.parseInt(packageInfo.getSelling_price()) Exception!!!");
				e.printStackTrace();

				currentChooseSellingPrice = 0;
			}

			final Bundle paramsBundle = new Bundle();
			paramsBundle.putInt("value", currentChooseSellingPrice);
			paramsBundle.putString("currency", "TWD");
			paramsBundle.putString("item_name", groupPackageInfoList.getTitle() + "|" + packageInfo.getName());
			paramsBundle.putString("title", dataWarehouse.getOpenPurchaseFromWhere());
			paramsBundle.putString("content_type", dataWarehouse.getOpenPurchaseFromWhichContentType());
			paramsBundle.putFloat("version", 1.0f);
			LogReporter.getInstance().logFirebaseEvent(activity, "view_promotion", paramsBundle);

			// ======================================================================

			if (IS_ENABLE_CHECK_RECURRENT_MODE) {
				Log.b(TAG, "還不知道是否在期限內");

				// Group status "R" means recurrent billing is already set. If the package itself
				// only offers recurrent ("R"), the dialog just says the service is already active.
				// Otherwise it offers a one-time purchase instead.
				if (groupPackageInfoList.getCurrentRecurrentStatus().equals("R")) {
					Log.b(TAG, "您已設定自動扣款");

					if (packageInfo.getRecurrent_list().equalsIgnoreCase("R")) {
						activity.showPurchaseDialog("您已設定自動扣款", depiction.getServiceAlreadyMessage(), "OK", false, true);

					} else {
						activity.showPurchaseDialog("您已設定自動扣款", depiction.getRecurrentMessage(), "是，單次購買", false, false);
					}

					return;
				}
			}

		} else {
			DataClass.GroupPackageInfo groupPackageInfoList = dataWarehouse.getGroupPackageInfoList().get(focusIdForGroupPackageInfoList);
			PackageInfo packageInfo = groupPackageInfoList.getPackages().get(focusIdForPackageInfoList);

			dataWarehouse.setPackageInfo(packageInfo);

			if (dataWarehouse.getIsDirectlyIntoMonolithic()) {
				dataWarehouse.setIsDirectlyIntoMonolithic(false);
			}

			final String calType = packageInfo.getCalType();
			final String useStatus = packageInfo.getUseStatus();
			final String currentRecurrentStatus = packageInfo.getCurrentRecurrentStatus();

			Log.b(TAG, "CalTyp:" + calType);
			Log.b(TAG, "UseStatus:" + useStatus);
			Log.b(TAG, "CurrentRecurrentStatus:" + currentRecurrentStatus);

			// Any calType other than "P" is treated as a single-item plan and stored as "T". The
			// user is sent to pick a VOD unless the page was opened from a service with default
			// calType "T" and a preselected content id. In that case the package page opens
			// directly for that content.
			if (!calType.equals("P")) {
				Log.b(TAG, "單片方案");

				dataWarehouse.setCalType("T");

				if (!(dataWarehouse.getIsOpenFromSevice() == true && dataWarehouse.getDefaultCalType().equals("T")
						&& !dataWarehouse.getPreContentId().equals(""))) {

					Log.b(TAG, "開VOD");
					openVod();
					return;
				}

				Log.b(TAG, "直接去方案說明頁");
				dataWarehouse.setIsDirectlyIntoMonolithic(true);
				dataWarehouse.setBuyContentId(dataWarehouse.getPreContentId());

			} else {
				// "P" is a whole-package plan with no content id. useStatus "Y" means it is still
				// within its valid period, so a dialog is shown instead of going to the program
				// page.
				Log.b(TAG, "全館方案");

				dataWarehouse.setCalType("P");
				dataWarehouse.setBuyContentId(null);

				if (useStatus.equals("Y")) {
					Log.b(TAG, "期限內");

					if (currentRecurrentStatus.equals("R")) {
						Log.b(TAG, "您已設定自動扣款");

						if (packageInfo.getRecurrentList().equalsIgnoreCase("R")) {
							activity.showPurchaseDialog("您已設定自動扣款", depiction.getServiceAlreadyMessage(), "OK", false, true);

						} else {
							activity.showPurchaseDialog("您已設定自動扣款", depiction.getRecurrentMessage(), "是，單次購買", false, false);
						}

						return;

					} else {
						Log.b(TAG, "此服務仍在使用期限內");

						activity.showPurchaseDialog("此服務仍在使用期限內", depiction.getOnetimeMessage(), "是，延長期限", false, false);
						return;
					}
				}

				Log.b(TAG, "期限外");
			}
		}

		showProgramProjects();
	}

	public void choosePurchase(int focusId) {
		PurchaseInfo purchaseInfo = dataWarehouse.getPurchaseInfoList().get(focusId);
		showPurchaseHistoryDetails(purchaseInfo);
	}

	public void purchaseAgain(PurchaseInfo purchaseInfo) {
		activity.showPurchaseArea(PurchaseProgramChild.PURCHASE_PROGRAM, purchaseInfo.getCatalogId());
	}

	/**
	 * Leaving the program page of a single-item plan returns to VOD selection under the same
	 * condition choosePackage uses, so a user who came in with a preselected content id is not
	 * sent there.
	 */
	public void backFromProgramProjects() {
		if (dataWarehouse.getCalType().equals("T")) {
			if (!(dataWarehouse.getIsOpenFromSevice() == true && dataWarehouse.getDefaultCalType().equals("T")
					&& !dataWarehouse.getPreContentId().equals(""))) {

				Log.b(TAG, "回到VOD");
				openVod();
			}
		}
	}

	/**
	 * Restarts the app's home URI inside this app's own package in a new task. That is where VOD
	 * content is chosen before returning with request code 4626.
	 */
	private void openVod() {
		Intent intent = new Intent();
		intent.setPackage(BuildInfo.getApplicationId());
		intent.setData(Uri.parse(IntentLauncher.homeUri));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Always loads for display (isPreload false). The target group id only sets the initial focus.
	 */
	public void openGroupPackageInfo(String groupId) {
		getGroupPackageInfo(groupId, false);
	}

	public void updateCreditsBalance() {
		getCreditsBalance();
	}

	/**
	 * Works out the recurrent option code for the package page. On the ACG path recurrent and
	 * current status stay "", so the code comes from the recurrent list alone: "R" gives 1, "O"
	 * gives 2, anything else 0. On the legacy path, a package that is recurrent and already on
	 * recurrent billing also gives 2.
	 */
	public void openUseCreditCardsPage() {
		String currentRecurrentStatus = "";
		String recurrent = "";
		String recurrentList = "";

		PackageInfo packageInfo = null;
		AcgPackageInfo acgPackageInfo = null;

		if (IS_ENABLE_ACG_SERVER) {
			acgPackageInfo = dataWarehouse.getAcgPackageInfo();
			recurrentList = acgPackageInfo.getRecurrent_list();

		} else {
			packageInfo = dataWarehouse.getPackageInfo();
			currentRecurrentStatus = packageInfo.getCurrentRecurrentStatus();
			recurrent = packageInfo.getRecurrent();
			recurrentList = packageInfo.getRecurrentList();
		}

		Log.b(TAG, "CurrentRecurrentStatus:" + currentRecurrentStatus);
		Log.b(TAG, "recurrent:" + recurrent);

		int recurrentStatus;

		if (recurrent.equals("R") && currentRecurrentStatus.equals("R")) {
			recurrentStatus = 2;

		} else {
			if (recurrentList.equalsIgnoreCase("R")) {
				recurrentStatus = 1;

			} else if (recurrentList.equalsIgnoreCase("O")) {
				recurrentStatus = 2;

			} else {
				recurrentStatus = 0;
			}
		}

		if (IS_ENABLE_ACG_SERVER) {
			activity.showAcgPackageContent(acgPackageInfo, recurrentStatus);

		} else {
			activity.showPackageContent(packageInfo, recurrentStatus);
		}
	}

	/**
	 * Validates a promote code for the currently selected ACG package and passes the result to the
	 * caller's callback, which may be null. The call returns at once while another locked request
	 * is running. On the legacy path no request is sent and isLock stays set.
	 */
	public void checkPromoteCode(final String promoteCode, final GetPurchaseHandlerCallback callback) {
		if (isLock) {
			return;
		}

		isLock = true;

		GetPurchaseHandlerCallback localCallback = new GetPurchaseHandlerCallback() {

			@Override
			public void complete(Object object) {
				Log.b(TAG, "checkPromoteCode complete:" + object.toString());

				if (callback != null) {
					callback.complete(object);
				}

				isLock = false;
			}

			@Override
			public void error(ServiceError error) {
				if (callback != null) {
					callback.error(error);
				}

				isLock = false;
			}
		};

		if (IS_ENABLE_ACG_SERVER) {
			PurchaseHandler.getInstance().checkPromoteCode(dataWarehouse.getAcgPackageInfo().getPackage_id(), promoteCode, localCallback);
		}
	}

	/**
	 * payType indexes payTypeMap, so only 0 (credit card) and 1 (credits) are valid. When not
	 * logged in, the login view is shown and the chosen pay type is kept in a proxy, so prePayCore
	 * runs after a successful login.
	 */
	public void prePay(int payType) {
		final String payTypeString = payTypeMap[payType];
		if (ServiceHandler.getInstance().getIsLoging()) {
			Log.e(TAG, "prePay, ServiceHandler isLogin=" + ServiceHandler.getInstance().getIsLoging());

			prePayCore(payTypeString);

		} else {
			listenerProxy = new ListenerProxy() {

				@Override
				public void onGo(int requestCode, int resultCode, boolean isLogin) {
					Log.e(TAG, "prePay, listenerProxy isLogin=" + isLogin);

					if (isLogin) {
						prePayCore(payTypeString);
					}
				}
			};

			isShowLogin_Click = true;
			Log.e(TAG, "prePay, ServiceHandler showLoginView()");
			ServiceHandler.getInstance().showLoginView();
		}
	}

	/**
	 * Logs begin_checkout for the selected ACG group and package, then routes by pay type. In
	 * mode-8 builds a package with an IAB product id goes to in-app billing, and one with a QR
	 * code URL shows the QR dialog. Otherwise credit card opens the card page and credits the
	 * confirmation page.
	 */
	public void prePayCore(String payType) {
		AcgGroupPackageInfo groupPackageInfo = dataWarehouse.getSelectedAcgGroupPackageInfo();
		AcgPackageInfo packageInfo = dataWarehouse.getAcgPackageInfo();

		int currentChooseSellingPrice;
		try {
			currentChooseSellingPrice = Integer.parseInt(packageInfo.getSelling_price());

		} catch (Exception e) {
			Log.e(TAG, "Integer.parseInt(packageInfo.getSelling_price()) Exception!!!");
			e.printStackTrace();

			currentChooseSellingPrice = 0;
		}

		final Bundle paramsBundle = new Bundle();
		paramsBundle.putInt("value", currentChooseSellingPrice);
		paramsBundle.putString("currency", "TWD");
		paramsBundle.putString("item_name", groupPackageInfo.getTitle() + "|" + packageInfo.getName());
		paramsBundle.putString("title", dataWarehouse.getOpenPurchaseFromWhere());
		paramsBundle.putString("content_type", dataWarehouse.getOpenPurchaseFromWhichContentType());
		paramsBundle.putFloat("version", 1.0f);
		LogReporter.getInstance().logFirebaseEvent(activity, "begin_checkout", paramsBundle);

		if (payTypeMap[0].equals(payType)) {
			if (ProjectSpecialCaseHandler.isMode8Purchase(activity) && (packageInfo.getIab_product_id() != null && !packageInfo.getIab_product_id().isEmpty())) {
				openGoogleIab(packageInfo);

			} else {
				openUseCreditCardsPage();
			}

		} else if (payTypeMap[1].equals(payType)) {
			if (ProjectSpecialCaseHandler.isMode8Purchase(activity) && (packageInfo.getQr_code_url() != null && !packageInfo.getQr_code_url().isEmpty())) {
				showQrCodeDialog(packageInfo);

			} else {
				showConfirmCreditsPage();
			}
		}
	}

	public void openEnableCoupon() {
		if (ServiceHandler.getInstance().getIsLoging()) {
			activity.showHtmlDetail(depiction.getCouponMessage(), true);

		} else {
			listenerProxy = new ListenerProxy() {

				@Override
				public void onGo(int requestCode, int resultCode, boolean isLogin) {
					if (isLogin) {
						activity.showHtmlDetail(depiction.getCouponMessage(), true);
					}
				}
			};

			activity.showHtmlDetail(depiction.getCouponMessage(), false);
		}
	}

	/**
	 * Registers a coupon, with a loading indicator, under isLock. Both callbacks clear the lock
	 * and hide the loading indicator, so neither can stay stuck after a failure.
	 */
	public void sendCouponNumber(final String couponNumber, final boolean fromEnableVoucher) {
		if (isLock) {
			return;
		}

		activity.showLoading();

		isLock = true;

		GetPurchaseHandlerCallback callback = new GetPurchaseHandlerCallback() {

			@Override
			public void complete(Object object) {
				JSONObject json = (JSONObject) object;

				registerCouponComplete(json, couponNumber, fromEnableVoucher);

				isLock = false;

				activity.hideLoading();
			}

			@Override
			public void error(ServiceError error) {
				registerCouponError(error);

				isLock = false;

				activity.hideLoading();
			}
		};

		PurchaseHandler.getInstance().registerCoupon(couponNumber, callback);
	}

	public void openEnableCouponFake() {
		if (ServiceHandler.getInstance().getIsLoging()) {
			activity.showHtmlInfo(depiction.getCouponFakeMessage(), true);

		} else {
			listenerProxy = new ListenerProxy() {

				@Override
				public void onGo(int requestCode, int resultCode, boolean isLogin) {
					if (isLogin) {
						activity.showHtmlInfo(depiction.getCouponFakeMessage(), true);
					}
				}
			};

			activity.showHtmlInfo(depiction.getCouponFakeMessage(), false);
		}
	}

	/**
	 * Returns to the voucher page after a successful redemption; the Fake variant below returns to
	 * the voucher-word page.
	 */
	public void closeEnableCouponSuccess() {
		activity.showPurchaseArea(PurchaseProgramChild.ENABLE_VOUCHER, null);
	}

	public void closeEnableCouponSuccessFake() {
		activity.showPurchaseArea(PurchaseProgramChild.ENABLE_VOUCHER_FAKE, null);
	}

	private void getCreditsBalance() {
		// the callback is built, but no request is sent with it
		GetPurchaseHandlerCallback callback = new GetPurchaseHandlerCallback() {

			@Override
			public void complete(Object object) {
				JSONObject json = (JSONObject) object;

				getCreditsBalanceRetryNow = 0;
				getCreditsBalanceComplete(json);
			}

			@Override
			public void error(ServiceError error) {
				Log.b(TAG, "error:" + error.toString());

				// With "<=", the counter runs from 0 to 5 before failing, so there are up to six
				// retries 300 ms apart before the error is shown. The sleep runs on whatever
				// thread delivers the callback. The other loaders use the same scheme.
				if (getCreditsBalanceRetryNow <= getCreditsBalanceRetryLimit) {
					getCreditsBalanceRetryNow++;

					try {
						Thread.sleep(300);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					getCreditsBalance();

				} else {
					getCreditsBalanceRetryNow = 0;
					getCreditsBalanceError(error);
				}
			}
		};
	}

	private void getCreditsBalanceError(ServiceError error) {
		activity.showDataLoadError(errorMsg1,
				error.getCode() + " (" + deviceId() + ")");
	}

	/**
	 * Formats the balance panel. It expects at least two detail entries: entry 0 and entry 1
	 * become the two usage lines, each with its description and a "點" suffix. With fewer entries,
	 * get(1) throws.
	 */
	private void getCreditsBalanceComplete(JSONObject object) {
		String titleOfAvailable = "點數剩餘:";
		String availableBalance;

		String titleOfUse0;
		String use0;

		String titleOfUse1;
		String use1;

		String remain;

		CreditsInfo creditsInfo = new CreditsInfo(object);
		dataWarehouse.setCreditsDescription(creditsInfo.getCreditsDescription());

		availableBalance = creditsInfo.getCreditsDescription();

		CreditsBalanceDetailsList creditsBalanceDetailsList = creditsInfo.getDetails();
		List<CreditsBalanceDetails> list = creditsBalanceDetailsList.getList();

		titleOfUse0 = list.get(0).getCreditsDesc() + ":";
		use0 = list.get(0).getCredits() + "點";

		titleOfUse1 = list.get(1).getCreditsDesc() + ":";
		use1 = list.get(1).getCredits() + "點";

		remain = creditsInfo.getCreaitsRemind();

		activity.showCreditCardInfo(titleOfAvailable, availableBalance, titleOfUse0, use0, titleOfUse1, use1, remain);
	}

	/**
	 * Clears all seven panel fields with empty strings.
	 */
	private void hideCreditsBalanceInfo() {
		activity.showCreditCardInfo("", "", "", "", "", "", "");
	}

	private void showCanUseServiceCore() {
		activity.showCatalogInfo(dataWarehouse.getCatalogInfoList(), true);
	}

	/**
	 * Shows the activation code on the settings page. On error a fixed "cannot get passcode" text
	 * is shown in the same field, so the page never stays blank.
	 */
	private void getActivationCode() {
		GetPurchaseHandlerCallback callback = new GetPurchaseHandlerCallback() {

			@Override
			public void complete(Object object) {
				String json = (String) object;
				settingDataComplete(json);
			}

			@Override
			public void error(ServiceError error) {
				settingDataComplete("無法取得通行碼");
			}
		};

		PurchaseHandler.getInstance().getActivationCode(callback);
	}

	private void settingDataComplete(String object) {
		activity.setSettingPasscode(object);
	}

	/**
	 * Loads the catalog of services the user can use. The JSON array is wrapped in CatalogInfoList
	 * and cached in DataWarehouse before display, so choosing from the list reads the same data.
	 */
	private void getCatalogInfo() {
		GetPurchaseHandlerCallback getCatalogInfoCallback = new GetPurchaseHandlerCallback() {

			@Override
			public void complete(Object object) {
				JSONArray json = (JSONArray) object;

				openCanUseServiceRetryNow = 0;
				getCatalogInfoComplete(json);
			}

			@Override
			public void error(ServiceError error) {
				if (openCanUseServiceRetryNow <= openCanUseServiceRetryLimit) {
					openCanUseServiceRetryNow++;

					try {
						Thread.sleep(300);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					getCatalogInfo();

				} else {
					openCanUseServiceRetryNow = 0;
					getCatalogInfoError(error);
				}
			}
		};

		PurchaseHandler.getInstance().getCatalogInfo(getCatalogInfoCallback);
	}

	private void getCatalogInfoComplete(JSONArray jsonArray) {
		CatalogInfoList catalogInfoList = new CatalogInfoList(jsonArray);
		dataWarehouse.setCatalogInfoList(catalogInfoList);

		showCanUseServiceCore();
	}

	private void getCatalogInfoError(ServiceError error) {
		activity.showDataLoadError(errorMsg1,
				error.getCode() + " (" + deviceId() + ")");
	}

	/**
	 * Loads the package groups from the ACG or legacy endpoint and, unless this is a preload,
	 * shows them focused on targetGroupId. The retry call passes the same arguments again, so the
	 * target group survives retries.
	 */
	private void getGroupPackageInfo(final String targetGroupId, final boolean isPreload) {
		GetPurchaseHandlerCallback callback = new GetPurchaseHandlerCallback() {

			@Override
			public void complete(Object object) {
				JSONArray json = (JSONArray) object;

				getGroupPackageInfoRetryNow = 0;
				getGroupPackageInfoComplete(json, targetGroupId, isPreload);
			}

			@Override
			public void error(ServiceError error) {
				Log.b(TAG, "error:" + error.toString());

				if (getGroupPackageInfoRetryNow <= getGroupPackageInfoRetryLimit) {
					getGroupPackageInfoRetryNow++;

					try {
						Thread.sleep(300);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					getGroupPackageInfo(targetGroupId, isPreload);

				} else {
					getGroupPackageInfoRetryNow = 0;
					getGroupPackageInfoError(error);
				}
			}
		};

		if (IS_ENABLE_ACG_SERVER) {
			PurchaseHandler.getInstance().getAcgGroupPackageInfo(callback);

		} else {
			PurchaseHandler.getInstance().getGroupPackageInfo(callback);
		}
	}

	/**
	 * The new list always replaces the cached one. A preload stops here, without touching the UI.
	 */
	private void getGroupPackageInfoComplete(JSONArray jsonArray, String targetGroupId, boolean isPreload) {
		if (IS_ENABLE_ACG_SERVER) {
			AcgGroupPackageInfoList acgGroupPackageInfoList = new AcgGroupPackageInfoList(jsonArray);
			dataWarehouse.setAcgGroupPackageInfoList(acgGroupPackageInfoList);

			if (isPreload) {
				return;
			}

		} else {
			GroupPackageInfoList groupPackageInfoList = new GroupPackageInfoList(jsonArray);
			dataWarehouse.setGroupPackageInfoList(groupPackageInfoList);

			if (isPreload) {
				return;
			}
		}

		showGroupPackageInfoCore(targetGroupId);
	}

	private void getGroupPackageInfoError(ServiceError error) {
		activity.showDataLoadError(errorMsg1,
				error.getCode() + " (" + deviceId() + ")");
	}

	/**
	 * Finds the list positions to focus. The group index is the first group whose upper-cased id
	 * equals targetGroupId; -1 means no focus, as when the target is null or not found. On the ACG
	 * path it also looks up the stored package id inside that group.
	 */
	private void showGroupPackageInfoCore(String targetGroupId) {
		Log.b(TAG, "showGroupPackageInfoCore groupId:" + targetGroupId);

		int setFocusId = -1;
		int setFocusIdForPackageId = -1;

		if (targetGroupId != null) {
			if (IS_ENABLE_ACG_SERVER) {
				boolean isSetFocusIdForPackageId = false;
				List<AcgGroupPackageInfo> acgGroupPackageInfoList = dataWarehouse.getAcgGroupPackageInfoList().getList();
				List<AcgPackageInfo> acgPackageInfoList = null;
				int size = acgGroupPackageInfoList.size();

				for (int i = 0; i < size; i++) {
					final AcgGroupPackageInfo info = acgGroupPackageInfoList.get(i);

					if (info.getGroupId().toUpperCase().equals(targetGroupId)) {
						if (acgGroupPackageInfoList.get(i).getPackages() != null) {
							acgPackageInfoList = acgGroupPackageInfoList.get(i).getPackages().getList();
						}

						setFocusId = i;
						break;
					}
				}

				try {
					String targetPackageId = dataWarehouse.getPackageId();
					Log.b(TAG, "showGroupPackageInfoCore target packageId=" + targetPackageId);

					// Only runs when a package id was requested and the matched group has
					// packages. Both passes compare case-insensitively. For example, target "p01"
					// matches a package whose bsm_package_id or package_id is "P01". Any exception
					// is swallowed and leaves the package index at -1.
					if (targetPackageId != null && !targetPackageId.equalsIgnoreCase("") && acgPackageInfoList != null) {
						// 找尋 bsm_package_id 與 package_id 是否有相同,有的話不用全部掃描
						for (int j = 0; j < acgPackageInfoList.size(); j++) {
							if (acgPackageInfoList.get(j) != null && acgPackageInfoList.get(j).getBsm_package_id().equalsIgnoreCase(targetPackageId)) {
								setFocusIdForPackageId = j;
								isSetFocusIdForPackageId = true;
								break;
							}
						}

						// Second pass, only when no bsm_package_id matched: the first package
						// whose package_id matches is used instead.
						if (!isSetFocusIdForPackageId) {
							for (int j = 0; j < acgPackageInfoList.size(); j++) {
								if (acgPackageInfoList.get(j) != null && acgPackageInfoList.get(j).getPackage_id().equalsIgnoreCase(targetPackageId)) {
									setFocusIdForPackageId = j;
									break;
								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				List<GroupPackageInfo> groupPackageInfoList = dataWarehouse.getGroupPackageInfoList().getList();
				int size = groupPackageInfoList.size();

				for (int i = 0; i < size; i++) {
					final GroupPackageInfo info = groupPackageInfoList.get(i);

					if (info.getGroupId().toUpperCase().equals(targetGroupId)) {
						setFocusId = i;
						break;
					}
				}
			}
		}

		Log.b(TAG, "showGroupPackageInfoCore setFocusId:" + setFocusId);
		Log.b(TAG, "showGroupPackageInfoCore focusIdForPackageId:" + setFocusIdForPackageId);

		if (IS_ENABLE_ACG_SERVER) {
			activity.showAcgGroupPackages(dataWarehouse.getAcgGroupPackageInfoList(), setFocusId, setFocusIdForPackageId);

		} else {
			activity.showGroupPackages(dataWarehouse.getGroupPackageInfoList(), setFocusId);
		}
	}

	/**
	 * Fetches one package by id, keeping the pay type through retries, so that
	 * getPackageInfoComplete can continue into prePayCore.
	 */
	private void getPackageInfo(final String targetPackageId, final String payType) {
		GetPurchaseHandlerCallback callback = new GetPurchaseHandlerCallback() {

			@Override
			public void complete(Object object) {
				JSONObject json = (JSONObject) object;

				getPackageInfoRetryNow = 0;
				getPackageInfoComplete(json, payType);
			}

			@Override
			public void error(ServiceError error) {
				Log.b(TAG, "error:" + error.toString());

				if (getPackageInfoRetryNow <= getPackageInfoRetryLimit) {
					getPackageInfoRetryNow++;

					try {
						Thread.sleep(300);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					getPackageInfo(targetPackageId, payType);

				} else {
					getPackageInfoRetryNow = 0;
					getPackageInfoError(error);
				}
			}
		};

		PurchaseHandler.getInstance().getPackageInfo(targetPackageId, callback);
	}

	/**
	 * Stores the legacy package and checks whether it is still in use. If useStatus is "Y", a
	 * dialog is shown: renewal, or a recurrent notice that depends on the recurrent list.
	 * Otherwise payment goes on with the given pay type. The dialogs pass true as their fourth
	 * argument, where choosePackage passes false.
	 */
	private void getPackageInfoComplete(JSONObject object, String payType) {
		PackageInfo packageInfo = new PackageInfo(object);
		dataWarehouse.setPackageInfo(packageInfo);

		String useStatus = packageInfo.getUseStatus();
		String currentRecurrentStatus = packageInfo.getCurrentRecurrentStatus();

		if ("Y".equals(useStatus)) {
			Log.b(TAG, "期限內");

			if ("R".equals(currentRecurrentStatus)) {
				Log.b(TAG, "您已設定自動扣款");

				if (!packageInfo.getRecurrentList().equalsIgnoreCase("R")) {
					activity.showPurchaseDialog("您已設定自動扣款", depiction.getRecurrentMessage(), "是，單次購買", true, false);

				} else {
					activity.showPurchaseDialog("您已設定自動扣款", depiction.getServiceAlreadyMessage(), "OK", true, true);
				}

			} else {
				activity.showPurchaseDialog("此服務仍在使用期限內", depiction.getOnetimeMessage(), "是，延長期限", true, false);
			}

		} else {
			prePayCore(payType);
		}
	}

	private void getPackageInfoError(ServiceError error) {
		activity.showDataLoadError(errorMsg1,
				error.getCode() + " (" + deviceId() + ")");
	}

	/**
	 * Loads purchase history into PurchaseInfoList and caches it. choosePurchase later reads
	 * entries from this cache by index.
	 */
	private void getPurchaseInfo() {
		GetPurchaseHandlerCallback callback = new GetPurchaseHandlerCallback() {

			@Override
			public void complete(Object object) {
				JSONArray json = (JSONArray) object;

				openConsumptionRecordRetryNow = 0;
				Log.b(TAG, "getPurchaseInfo : " + object.toString());
				getPurchaseInfoComplete(json);
			}

			@Override
			public void error(ServiceError error) {
				if (openConsumptionRecordRetryNow <= openConsumptionRecordRetryLimit) {
					openConsumptionRecordRetryNow++;

					try {
						Thread.sleep(300);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					getPurchaseInfo();

				} else {
					openConsumptionRecordRetryNow = 0;
					getPurchaseInfoError(error);
				}
			}
		};

		PurchaseHandler.getInstance().getPurchaseInfo(callback);
	}

	private void getPurchaseInfoComplete(JSONArray jsonArray) {
		PurchaseInfoList purchaseInfoList = new PurchaseInfoList(jsonArray);
		dataWarehouse.setPurchaseInfoList(purchaseInfoList);

		showConsumptionRecordCore();
	}

	private void getPurchaseInfoError(ServiceError error) {
		activity.showDataLoadError(errorMsg1,
				error.getCode() + " (" + deviceId() + ")");
	}

	private void showConsumptionRecordCore() {
		activity.showPurchaseInfoList(dataWarehouse.getPurchaseInfoList(), true);
	}

	/**
	 * Result code "BSM-00000" means success. The session uid is renewed, the balance refreshed,
	 * and the cached group, catalog and purchase lists dropped so they reload. The catalog ids of
	 * all redeemed items are joined with commas (for example "A" and "B" give "A,B") and
	 * broadcast, and the activity result is 0 with empty ids. The join reads entry 0, so the list
	 * must not be empty. Other codes map to their messages or a generic one.
	 */
	private void registerCouponComplete(JSONObject object, String couponNumber, boolean fromEnableVoucher) {
		final String result_code = object.optString("result_code");

		if ("BSM-00000".equals(result_code)) {
			dataWarehouse.setSessionUid(PurchaseHandler.SessionUid.get());

			updateCreditsBalance();

			dataWarehouse.setGroupPackageInfoList(null);
			dataWarehouse.setCatalogInfoList(null);
			dataWarehouse.setPurchaseInfoList(null);

			final JSONArray purchase_list = object.optJSONArray("purchase_list");
			final PurchaseInfoList purchaseInfoList = new PurchaseInfoList(purchase_list);

			String catalogId = purchaseInfoList.get(0).getCatalogId();
			int size = purchaseInfoList.getList().size();

			for (int i = 1; i < size; i++) {
				PurchaseInfo purchaseInfo = purchaseInfoList.get(i);

				catalogId += "," + purchaseInfo.getCatalogId();
			}

			sendPurchaseCompleteBroadcast(catalogId);

			showEnableCouponSuccess(purchaseInfoList, couponNumber, fromEnableVoucher);

			setResult(0, "", "");

		} else {
			final String errorMsg;

			if ("BSM-00601".equals(result_code)) {
				errorMsg = errorMsg_00601;

			} else if ("BSM-00602".equals(result_code)) {
				errorMsg = errorMsg_00602;

			} else if ("BSM-00609".equals(result_code)) {
				errorMsg = errorMsg_00609;

			} else if ("BSM-00610".equals(result_code)) {
				errorMsg = errorMsg_00610;

			} else if ("BSM-00614".equals(result_code)) {
				errorMsg = errorMsg_00614;

			} else if ("BSM-00615".equals(result_code)) {
				errorMsg = errorMsg_00615;

			} else {
				errorMsg = "兌換失敗！\n原因可能是網路或主機問題，如仍有疑慮，請電洽客服：(02)0000-0000";
			}

			showRegisterCouponError(result_code, errorMsg);
		}
	}

	private void registerCouponError(ServiceError error) {
		showRegisterCouponError(error.getCode(), errorMsg7);
	}

	private void showRegisterCouponError(String code, String errorMsg) {
		activity.showSerialDataError(errorMsg,
				code + " (" + deviceId() + ")");
	}

	/**
	 * Builds the legacy credit-card request: one details item with the selected package and
	 * content id, plus session, account, device, recurrent flag, invoice flag and card fields. A
	 * JSONException during either block is only printed, leaving a partly filled body.
	 */
	private JSONObject establishPurchaseInfoByCredit(CreditCardInformation creditCardInformation) {
		JSONObject purchaseInfo = new JSONObject();
		JSONArray details = new JSONArray();

		JSONObject item = new JSONObject();
		try {
			item.put("package_id", dataWarehouse.getPackageInfo().getPackageId());
			item.put("item_id", dataWarehouse.getBuyContentId());

			Log.b(TAG, "package_id:" + dataWarehouse.getPackageInfo().getPackageId());
			Log.b(TAG, "item_id:" + dataWarehouse.getBuyContentId());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		details.put(item);

		try {
			purchaseInfo.put("session_uid", dataWarehouse.getSessionUid());
			purchaseInfo.put("client_id", ServiceHandler.getInstance().getAccountId());
			purchaseInfo.put("device_id", ServiceHandler.getInstance().getDeviceId());
			purchaseInfo.put("recurrent", creditCardInformation.getRecurrent());
			purchaseInfo.put("infovice_gift_flg", creditCardInformation.getInfoviceGiftFlg());
			purchaseInfo.put("pay_type", "credit");
			purchaseInfo.put("card_type", creditCardInformation.getCardType());
			purchaseInfo.put("card_number", creditCardInformation.getCardNumber());
			purchaseInfo.put("card_expiry", creditCardInformation.getCardExpiry());
			purchaseInfo.put("cvc2", creditCardInformation.getCvc2());
			purchaseInfo.put("details", details);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return purchaseInfo;
	}

	/**
	 * Same body as the credit-card version with pay_type "CREDITS" and no card, recurrent or
	 * invoice fields.
	 */
	private JSONObject establishPurchaseInfoByCredits() {
		JSONObject purchaseInfo = new JSONObject();
		JSONArray details = new JSONArray();

		JSONObject item = new JSONObject();
		try {
			item.put("package_id", dataWarehouse.getPackageInfo().getPackageId());
			item.put("item_id", dataWarehouse.getBuyContentId());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		details.put(item);

		try {
			purchaseInfo.put("session_uid", dataWarehouse.getSessionUid());
			purchaseInfo.put("client_id", ServiceHandler.getInstance().getAccountId());
			purchaseInfo.put("device_id", ServiceHandler.getInstance().getDeviceId());
			purchaseInfo.put("pay_type", "CREDITS");
			purchaseInfo.put("details", details);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return purchaseInfo;
	}

	/**
	 * Handles a purchase response for either pay type. "BSM-00000" and "BSM-00404" are both
	 * treated as success: caches and VOD focus are reset, analytics logged, the purchased catalog
	 * id broadcast, and the catalog and content ids returned as the activity result. On failure,
	 * credit-card codes map to specific titles and messages, credits failures get one fixed
	 * message, and an unknown pay type shows nothing.
	 */
	private void sendPurchaseComplete(JSONObject object, String payType) {
		final String result_code = object.optString("result_code");

		if ("BSM-00000".equals(result_code) || "BSM-00404".equals(result_code)) {
			dataWarehouse.setSessionUid(PurchaseHandler.SessionUid.get());

			updateCreditsBalance();

			dataWarehouse.setGroupPackageInfoList(null);
			dataWarehouse.setCatalogInfoList(null);
			dataWarehouse.setPurchaseInfoList(null);
			dataWarehouse.setVodViewId(0);
			dataWarehouse.setVodFocusId(0);

			sendFirebaseEventForEcommercePurchase("sendPurchaseComplete");

			final JSONObject jsonPurchaseInfo = object.optJSONObject("purchase");
			final PurchaseInfo purchaseInfo = new PurchaseInfo(jsonPurchaseInfo);
			String catalogId = purchaseInfo.getCatalogId();

			Log.b(TAG, "sendPurchaseComplete CatalogId:" + catalogId);

			sendPurchaseCompleteBroadcast(catalogId);
			showCompleteDetails(purchaseInfo);

			setResult(0, catalogId, dataWarehouse.getBuyContentId());

		} else {
			String errorMsg = errorMsg3;
			String title = "系統發生錯誤";
			String error_code = result_code + " (" + deviceId() + ")";

			// For card and promote-code errors the code is shown without the device id. The
			// generic, the auto-billing and the credits cases append the device id in parentheses.
			if (payTypeMap[0].equals(payType)) {
				if ("BSM-00403".equals(result_code)) {
					errorMsg = errorMsg_00403;
					title = "信用卡資訊錯誤";
					error_code = result_code;

				} else if ("BSM-00306".equals(result_code)) {
					errorMsg = errorMsg_00306;
					title = "信用卡資訊錯誤";
					error_code = result_code;

				} else if ("BSM-00307".equals(result_code)) {
					errorMsg = errorMsg_00307;
					title = "信用卡資訊錯誤";
					error_code = result_code;

				} else if ("BSM-00419".equals(result_code)) {
					errorMsg = errorMsg_00419;
					error_code = result_code + " (" + deviceId() + ")";
					title = "系統訊息";

				} else if ("BSM-07001".equals(result_code)) {
					errorMsg = errorMsg_07001;
					title = "優惠碼資訊錯誤";
					error_code = result_code;

				} else if ("BSM-07002".equals(result_code)) {
					errorMsg = errorMsg_07002;
					title = "優惠碼資訊錯誤";
					error_code = result_code;

				} else if ("BSM-07003".equals(result_code)) {
					errorMsg = errorMsg_07003;
					title = "優惠碼資訊錯誤";
					error_code = result_code;

				} else if ("BSM-07004".equals(result_code)) {
					errorMsg = errorMsg_07004;
					title = "優惠碼資訊錯誤";
					error_code = result_code;

				} else if ("BSM-07005".equals(result_code)) {
					errorMsg = errorMsg_07005;
					title = "優惠碼資訊錯誤";
					error_code = result_code;

				} else if ("BSM-07006".equals(result_code)) {
					errorMsg = errorMsg_07006;
					title = "優惠碼資訊錯誤";
					error_code = result_code;

				} else {
					errorMsg = errorMsg3;
					error_code = result_code + " (" + deviceId() + ")";
				}

			} else if (payTypeMap[1].equals(payType)) {
				errorMsg = errorMsg9;
				title = "扣點失敗";

			} else {
				return;
			}

			activity.showCheckDataDialog(title, errorMsg, error_code);
		}
	}

	private void sendPurchaseError(ServiceError error) {
		activity.showCheckDataDialog("系統發生錯誤", errorMsg3,
				error.getCode() + " (" + deviceId() + ")");
	}

	/**
	 * Sends the legacy-format credits purchase. It is reached only after the parental-control
	 * check, from sendPurchaseByCredits or checkParentalControlKey, and reports its result as the
	 * credits pay type.
	 */
	private void sendPurchaseByCreditsCore() {
		JSONObject purchase = establishPurchaseInfoByCredits();

		GetPurchaseHandlerCallback callback = new GetPurchaseHandlerCallback() {

			@Override
			public void complete(Object object) {
				JSONObject json = (JSONObject) object;

				Log.b(TAG, "sendPurchase complete:" + json.toString());
				sendPurchaseComplete(json, payTypeMap[1]);
			}

			@Override
			public void error(ServiceError error) {
				sendPurchaseByCreditsError(error);
			}
		};

		PurchaseHandler.getInstance().sendPurchase(purchase, callback);
	}

	private void sendPurchaseByCreditsError(ServiceError error) {
		activity.showCreditsErrorDialog("系統發生錯誤", errorMsg3,
				error.getCode() + " (" + deviceId() + ")");
	}

	/**
	 * Tells the rest of the app which catalog was bought.
	 */
	private void sendPurchaseCompleteBroadcast(String catalogId) {
		Intent intent = new Intent();
		intent.setAction("PurchaeBroadcast.PURCHASE_COMPLETE");
		intent.putExtra("PurchaseExtrakey.EXTRAKEY_CATALOG_ID", catalogId);

		Log.b(TAG, "## PurchaseMode ## send PurchaeBroadcast.PURCHASE_COMPLETE !");

		// From API 26, implicit broadcasts do not reach manifest-declared receivers, so the intent
		// is limited to this app's package there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.setPackage(activity.getPackageName());
		}

		activity.sendBroadcast(intent);
	}

	/**
	 * Null ids are turned into "" so that receivers of the result always find both extras as
	 * strings.
	 */
	private void setResult(int resultCode, String catalogId, String contentId) {
		if (catalogId == null) {
			catalogId = "";
		}

		if (contentId == null) {
			contentId = "";
		}

		final Intent intent = new Intent();
		intent.putExtra("PurchaseExtrakey.EXTRAKEY_CATALOG_ID", catalogId);
		intent.putExtra("PurchaseExtrakey.EXTRAKEY_CONTENT_ID", contentId);
		activity.setResult(resultCode, intent);
	}

	/**
	 * Opens the Cns purchase web view with no login check here. The analytics events are logged
	 * before the view opens.
	 */
	public void openCnsWebView(String groupPackageInfoListTitle, String thirdPartyData) {
		Log.e(TAG, "openCnsWebView groupPackageInfoListTitle: " + groupPackageInfoListTitle);
		Log.e(TAG, "openCnsWebView thirdPartyData: " + thirdPartyData);

		isShowWebViewPurchase = true;

		sendFirebaseEventForWebviewPurchase(groupPackageInfoListTitle, thirdPartyData);

		ServiceHandler.getInstance().showCnsWebView(thirdPartyData);
	}

	/**
	 * The first call with no stored account sets the need-login toggle and shows login.
	 * onActivityResult then retries through openBandottWebView, not this method. If a second call
	 * still finds no account, it only resets the toggle. With an account, the Tbc Bandott web view
	 * opens.
	 */
	public void openTbcBandottWebView(String groupPackageInfoListTitle, String thirdPartyData) {
		Log.e(TAG, "openTbcBandottWebView groupPackageInfoListTitle: " + groupPackageInfoListTitle);
		Log.e(TAG, "openTbcBandottWebView thirdPartyData: " + thirdPartyData);

		bandottWebViewGroupPackageInfoListTitleCache = groupPackageInfoListTitle;
		bandottWebViewThirdPartyDataCache = thirdPartyData;

		if (AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity) == null) {
			if (isBandottModeNeedLoginForGotoWebView == false) {
				isBandottModeNeedLoginForGotoWebView = true;

				ServiceHandler.getInstance().showLoginView();

			} else {
				isBandottModeNeedLoginForGotoWebView = false;
			}

		} else {
			isBandottModeNeedLoginForGotoWebView = false;

			isShowWebViewPurchase = true;

			sendFirebaseEventForWebviewPurchase(groupPackageInfoListTitle, thirdPartyData);

			ServiceHandler.getInstance().showTbcBandottWebView(thirdPartyData);
		}
	}

	/**
	 * Same toggle as above, and it is this method that onActivityResult calls again with the
	 * cached title and data after a login view returns.
	 */
	public void openBandottWebView(String groupPackageInfoListTitle, String thirdPartyData) {
		Log.e(TAG, "openBandottWebView groupPackageInfoListTitle: " + groupPackageInfoListTitle);
		Log.e(TAG, "openBandottWebView thirdPartyData: " + thirdPartyData);

		bandottWebViewGroupPackageInfoListTitleCache = groupPackageInfoListTitle;
		bandottWebViewThirdPartyDataCache = thirdPartyData;

		if (AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity) == null) {
			if (isBandottModeNeedLoginForGotoWebView == false) {
				isBandottModeNeedLoginForGotoWebView = true;

				ServiceHandler.getInstance().showLoginView();

			} else {
				isBandottModeNeedLoginForGotoWebView = false;
			}

		} else {
			isBandottModeNeedLoginForGotoWebView = false;

			isShowWebViewPurchase = true;

			sendFirebaseEventForWebviewPurchase(groupPackageInfoListTitle, thirdPartyData);

			ServiceHandler.getInstance().showBandottWebView(thirdPartyData);
		}
	}

	/**
	 * vendor_package_id is only logged; the web view receives thirdPartyData alone.
	 */
	public void openTipHaTvPurchaseView(String groupPackageInfoListTitle, String thirdPartyData, String vendor_package_id) {
		Log.e(TAG, "openTipHaTvPurchaseView groupPackageInfoListTitle: " + groupPackageInfoListTitle);
		Log.e(TAG, "openTipHaTvPurchaseView thirdPartyData: " + thirdPartyData);
		Log.e(TAG, "openTipHaTvPurchaseView vendorPackageId: " + vendor_package_id);

		isShowWebViewPurchase = true;

		sendFirebaseEventForWebviewPurchase(groupPackageInfoListTitle, thirdPartyData);

		ServiceHandler.getInstance().showTipHaTvWebView(thirdPartyData);
	}

	/**
	 * Without a stored account only the login view is shown, and no proxy is left, so the purchase
	 * does not resume on its own after login. With an account, the in-app billing view opens for
	 * the package's product id and SKU type.
	 */
	public void openGoogleIab(AcgPackageInfo packageInfo) {
		Log.e(TAG, "openGoogleIab getName: " + packageInfo.getName());
		Log.e(TAG, "openGoogleIab getBsm_package_id: " + packageInfo.getBsm_package_id());
		Log.e(TAG, "openGoogleIab getIab_product_id: " + packageInfo.getIab_product_id());
		Log.e(TAG, "openGoogleIab getSku_type: " + packageInfo.getSku_type());
		Log.e(TAG, "openGoogleIab getSelling_price: " + packageInfo.getSelling_price());
		Log.e(TAG, "openGoogleIab getSelling_price_period: " + packageInfo.getSelling_price_period());

		if (AccountServiceDataParser.getInstance().loadAccountFromPrefs(activity) == null) {
			ServiceHandler.getInstance().showLoginView();

		} else {
			isShowWebViewPurchase = true;

			ServiceHandler.getInstance().showGoogleIabView(packageInfo.getIab_product_id(), packageInfo.getSku_type());
		}
	}

	/**
	 * Logs the web-view purchase events, then goes through the normal package choice. The QR code,
	 * if the package has one, is shown from showProgramProjects. The Dmg and Cyc variants below do
	 * the same.
	 */
	public void openTbcPurchaseQrCode(int programFocusID, int contentFocusID, String groupPackageInfoListTitle, String thirdPartyData) {
		Log.e(TAG, "openTbcPurchaseQrCode groupPackageInfoListTitle: " + groupPackageInfoListTitle);
		Log.e(TAG, "openTbcPurchaseQrCode thirdPartyData: " + thirdPartyData);
		Log.e(TAG, "openTbcPurchaseQrCode programFocusID: " + programFocusID);
		Log.e(TAG, "openTbcPurchaseQrCode contentFocusID: " + contentFocusID);

		sendFirebaseEventForWebviewPurchase(groupPackageInfoListTitle, thirdPartyData);

		choosePackage(programFocusID, contentFocusID);
	}

	public void openTbcDmgPurchaseQrCode(int programFocusID, int contentFocusID, String groupPackageInfoListTitle, String thirdPartyData) {
		Log.e(TAG, "openTbcDmgPurchaseQrCode groupPackageInfoListTitle: " + groupPackageInfoListTitle);
		Log.e(TAG, "openTbcDmgPurchaseQrCode thirdPartyData: " + thirdPartyData);
		Log.e(TAG, "openTbcDmgPurchaseQrCode programFocusID: " + programFocusID);
		Log.e(TAG, "openTbcDmgPurchaseQrCode contentFocusID: " + contentFocusID);

		sendFirebaseEventForWebviewPurchase(groupPackageInfoListTitle, thirdPartyData);

		choosePackage(programFocusID, contentFocusID);
	}

	public void openCycPurchaseQrCode(int programFocusID, int contentFocusID, String groupPackageInfoListTitle, String thirdPartyData) {
		Log.e(TAG, "openCycPurchaseQrCode groupPackageInfoListTitle: " + groupPackageInfoListTitle);
		Log.e(TAG, "openCycPurchaseQrCode thirdPartyData: " + thirdPartyData);
		Log.e(TAG, "openCycPurchaseQrCode programFocusID: " + programFocusID);
		Log.e(TAG, "openCycPurchaseQrCode contentFocusID: " + contentFocusID);

		sendFirebaseEventForWebviewPurchase(groupPackageInfoListTitle, thirdPartyData);

		choosePackage(programFocusID, contentFocusID);
	}

	/**
	 * Needs the cable card ids before the Ncd purchase view can open. An empty or null subsId is
	 * routed into onFail, which shows the message as a 3.5-second toast. The analytics item name
	 * uses the vendor package id here instead of thirdPartyData.
	 */
	public void openNcdPurchaseView(String groupPackageInfoListTitle, String thirdPartyData, String vendor_package_id) {
		Log.e(TAG, "openNcdPurchaseView groupPackageInfoListTitle: " + groupPackageInfoListTitle);
		Log.e(TAG, "openNcdPurchaseView thirdPartyData: " + thirdPartyData);
		Log.e(TAG, "openNcdPurchaseView vendorPackageId: " + vendor_package_id);

		sendFirebaseEventForWebviewPurchase(groupPackageInfoListTitle, vendor_package_id);

		final String projectNum = DeviceIdentity.getProjectPrefix();
		final String mac = MacAddressUtils.getDefaultInstance().getMacValue();
		final String vendorPackageId = vendor_package_id;

		CableCardInfoHandler.getInstance().getAllIds(activity.getApplicationContext(), new CableCardInfoHandler.CardInfoCallback() {
			@Override
			public void onSuccess(String hinetId, String custNum, String custToken, String subsId, String dataId) {
				if (subsId == null || subsId.equalsIgnoreCase("")) {
					onFail("無法取得subsId", "", "", "", "");

				} else {
					ServiceHandler.getInstance().showNcdPurchaseView(
							projectNum,
							mac,
							hinetId,
							subsId,
							dataId,
							custToken,
							false,
							vendorPackageId
					);
				}
			}

			@Override
			public void onFail(String msg, String hinetId, String custNum, String custToken, String subsId) {
				ToastHelper.showToast(activity.getApplicationContext(), msg, 3500);
			}
		});
	}

	/**
	 * Returns false when there is nothing to show: the URL is null, the text "null" or empty, or
	 * encoding fails. The caller then falls back to the normal program page. Returns true once the
	 * dialog has been asked to show.
	 */
	private boolean showQrCodeDialog(AcgPackageInfo packageInfo) {
		String qr_code_url = packageInfo.getQr_code_url();

		if (qr_code_url == null || qr_code_url.equalsIgnoreCase("null") || qr_code_url.equalsIgnoreCase("")) {
			return false;
		}

		String mac = MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue();
		String version = DeviceIdentity.getProjectCode();
		String platform = DeviceIdentity.getDeviceFingerprint();
		String projectNum = DeviceIdentity.getProjectPrefix();

		// Fills the URL template placeholders [mac], [version], [platform] and [projectNum] with
		// this device's values.
		qr_code_url = qr_code_url.replace("[mac]", mac).replace("[version]", version).replace("[platform]", platform).replace("[projectNum]", projectNum);

		String qr_code_desc = packageInfo.getQr_code_desc();
		if (qr_code_desc == null || qr_code_desc.equalsIgnoreCase("null")) {
			qr_code_desc = "請掃描QR Code，繼續完成購買流程";
		}

		try {
			float deviceDensity = activity.getResources().getDisplayMetrics().density;
			// The code is 250 dp square, except that density 1.5 is raised to 2.0. At density 1.0
			// this gives 250 px, and at both 1.5 and 2.0 it gives 500 px.
			if (deviceDensity == 1.5f) {
				deviceDensity = 2.0f;
			}
			int width = (int) (250 * deviceDensity);
			int height = (int) (250 * deviceDensity);

			Bitmap bitmap = Activity_QrCode.encodeQrBitmap(qr_code_url, BarcodeFormat.QR_CODE, width, height);

			String title = "";

			// Cable builds show the dialog with an empty title.
			if (!BuildInfo.isCable()) {
				title = "請完成購買流程";
			}

			ServiceHandler.getInstance().showQrCodeDialog(title, qr_code_desc, bitmap);

		} catch (WriterException e) {
			e.printStackTrace();

			return false;
		}

		return true;
	}

	/**
	 * The same detail view is used for history and for a just-finished purchase. The static
	 * showButtons flag is set before showing, so it must be set on every call to avoid keeping the
	 * previous page's value.
	 */
	private void showPurchaseHistoryDetails(PurchaseInfo purchaseInfo) {
		PurchaseDetailView.showButtons = true;

		activity.showConsumerDetail(purchaseInfo);
	}

	private void showCompleteDetails(PurchaseInfo purchaseInfo) {
		PurchaseDetailView.showButtons = false;

		activity.showConsumerDetail(purchaseInfo);
	}

	/**
	 * Opens the payment page for the selected ACG package. Mode-8 builds replace both payment
	 * notes when the package has an IAB product or a QR code. Mode-10 builds hand the purchase to
	 * CablePurchaseHandler, after login, and stop here. Other builds show the QR dialog when the
	 * package has a usable URL and stop. Otherwise, and always in mode 8, the program content page
	 * is shown with the two messages.
	 */
	public void showProgramProjects() {
		AcgPackageInfo acgPackageInfo = null;

		if (IS_ENABLE_ACG_SERVER) {
			acgPackageInfo = dataWarehouse.getAcgPackageInfo();
		}

		final String[] messages = new String[2];
		messages[0] = depiction.getCreditCardMessage();
		messages[1] = depiction.getUseCreditsMessage();

		if (ProjectSpecialCaseHandler.isMode8Purchase(activity)) {
			final String googlePlayNote = "訂閱後，將由 Google Play 帳戶依照您訂閱之方案收取費用，直到取消為止。若需取消訂閱請在到期日前 24 小時於帳戶內取消訂閱。";

			if (acgPackageInfo != null) {
				if (acgPackageInfo.getIab_product_id() != null && !acgPackageInfo.getIab_product_id().isEmpty()) {
					messages[0] = googlePlayNote;
					messages[1] = "使用手機掃描QR Code，在手機上繼續完成購買流程";
				}

				if (acgPackageInfo.getQr_code_url() != null && !acgPackageInfo.getQr_code_url().isEmpty()) {
					messages[0] = googlePlayNote;
					messages[1] = "使用手機掃描QR Code，在手機上繼續完成購買流程";
				}
			}

		} else {
			// The cable flow reads package fields from acgPackageInfo and the selected group, so
			// those must already be set by choosePackage. The loading indicator is hidden again
			// only through onCancelPurchase.
			if (ProjectSpecialCaseHandler.isMode10Purchase(activity)) {
				if (ServiceHandler.getInstance().getIsLoging()) {
					Log.e(TAG, "prePay, ServiceHandler isLogin=" + ServiceHandler.getInstance().getIsLoging());

					CablePurchaseHandler.getInstance().setFree(false);
					CablePurchaseHandler.getInstance().setPackageId(acgPackageInfo.getVendor_package_id());
					CablePurchaseHandler.getInstance().setPackageName(
							dataWarehouse.getSelectedAcgGroupPackageInfo().getTitle() + " - " + acgPackageInfo.getName());
					CablePurchaseHandler.getInstance().setPackagePrice(acgPackageInfo.getSelling_price() + " 元");
					CablePurchaseHandler.getInstance().setUserInfo(
							DeviceIdentity.getProjectPrefix(),
							MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue(),
							ServiceHandler.getInstance().getAccountId(),
							ServiceHandler.getInstance().getToken(),
							DeviceIdentity.getDeviceFingerprint(),
							DeviceIdentity.getProjectCode());
					CablePurchaseHandler.getInstance().setActivity(activity);
					CablePurchaseHandler.getInstance().setListener(new CablePurchaseHandler.PurchaseListener() {

						@Override
						public void onCancelPurchase() {
							activity.hideLoading();
						}

						@Override
						public void onGoToPurchasePage(Intent intent) {
						}
					});
					CablePurchaseHandler.getInstance().showPurchasePage(activity);

					activity.showLoading();

				} else {
					isShowLogin_Click = true;
					Log.e(TAG, "prePay, ServiceHandler showLoginView()");
					ServiceHandler.getInstance().showLoginView();
				}

				return;
			}

			if (showQrCodeDialog(acgPackageInfo)) {
				return;
			}
		}

		activity.showAcgProgramContent(acgPackageInfo, messages, "");
	}

	/**
	 * Checkout step 2, logged before the user confirms the card details; step 3 is logged by
	 * sendPurchase.
	 */
	private void showConfirmPaymentInformationPage() {
		final Bundle paramsBundle = new Bundle();
		paramsBundle.putInt("checkout_step", 2);
		LogReporter.getInstance().logFirebaseEvent(activity, "checkout_progress", paramsBundle);

		if (IS_ENABLE_ACG_SERVER) {
			activity.showAcgCreditCardInfo(dataWarehouse.getAcgPackageInfo(), dataWarehouse.getCreditCardInformation());

		} else {
			activity.showPackageCreditCardInfo(dataWarehouse.getPackageInfo(), dataWarehouse.getCreditCardInformation());
		}
	}

	/**
	 * Builds the credits confirmation from the legacy PackageInfo balance data. result has two
	 * slots, so the details must have at most two entries; with one, use1 stays null.
	 */
	private void showConfirmCreditsPage() {
		String use0;

		String use1;

		String remain;

		String titleOfAvailable;
		String availableBalance;

		PackageInfo packageInfo = dataWarehouse.getPackageInfo();

		CreditsBalanceDetailsList creditsBalanceDetailsList = packageInfo.getCreditsBalanceInfo().getDetails();
		int size = creditsBalanceDetailsList.size();
		String[] result = new String[2];

		for (int i = 0; i < size; i++) {
			CreditsBalanceDetails creditsBalanceDetails = creditsBalanceDetailsList.get(i);

			String credits_desc = creditsBalanceDetails.getCreditsDesc();
			int useCredits = creditsBalanceDetails.getUseCredits();
			// Each line is the description followed directly by the credits used, with no
			// separator: description "X" and 30 credits give "X30點".
			result[i] = "" + credits_desc + useCredits + "點";
		}

		titleOfAvailable = dataWarehouse.getCreditsDescription();

		use0 = result[0];

		use1 = result[1];

		remain = depiction.getUseCreditsMessage();

		availableBalance = packageInfo.getCreditsBalance() + "點";

		activity.showProgramContentInfo(titleOfAvailable, use0, use1, availableBalance, remain);
	}

	private void showEnableCouponSuccess(PurchaseInfoList consumerList, String couponNumber, boolean fromEnableVoucher) {
		activity.showVoucherResult(consumerList, couponNumber, fromEnableVoucher);
	}

	/**
	 * Logs ecommerce_purchase with the selected ACG package price (0 if it does not parse) and
	 * where the purchase page was opened from. Unlike view_promotion and begin_checkout, no
	 * version parameter is added.
	 */
	private void sendFirebaseEventForEcommercePurchase(String from) {
		Log.e(TAG, "sendFirebaseEventForEcommercePurchase <= " + from);

		AcgGroupPackageInfo groupPackageInfo = dataWarehouse.getSelectedAcgGroupPackageInfo();
		AcgPackageInfo packageInfo = dataWarehouse.getAcgPackageInfo();

		int currentChooseSellingPrice;
		try {
			currentChooseSellingPrice = Integer.parseInt(packageInfo.getSelling_price());

		} catch (Exception e) {
			Log.e(TAG, "Integer.parseInt(packageInfo.getSelling_price()) Exception!!!");
			e.printStackTrace();

			currentChooseSellingPrice = 0;
		}

		final Bundle paramsBundle = new Bundle();
		paramsBundle.putInt("value", currentChooseSellingPrice);
		paramsBundle.putString("currency", "TWD");
		paramsBundle.putString("item_name", groupPackageInfo.getTitle() + "|" + packageInfo.getName());
		paramsBundle.putString("title", dataWarehouse.getOpenPurchaseFromWhere());
		paramsBundle.putString("content_type", dataWarehouse.getOpenPurchaseFromWhichContentType());
		LogReporter.getInstance().logFirebaseEvent(activity, "ecommerce_purchase", paramsBundle);
	}

	/**
	 * External purchase views have no known price, so value is 0. The item name joins title and
	 * data as "title_data|". The same bundle is logged twice, once as view_promotion and once as
	 * begin_checkout.
	 */
	private void sendFirebaseEventForWebviewPurchase(String groupPackageInfoListTitle, String thirdPartyData) {
		final Bundle paramsBundle = new Bundle();
		paramsBundle.putInt("value", 0);
		paramsBundle.putString("currency", "TWD");
		paramsBundle.putString("item_name", groupPackageInfoListTitle + "_" + thirdPartyData + "|");
		paramsBundle.putString("title", dataWarehouse.getOpenPurchaseFromWhere());
		paramsBundle.putString("content_type", dataWarehouse.getOpenPurchaseFromWhichContentType());
		paramsBundle.putFloat("version", 1.0f);
		LogReporter.getInstance().logFirebaseEvent(activity, "view_promotion", paramsBundle);
		LogReporter.getInstance().logFirebaseEvent(activity, "begin_checkout", paramsBundle);
	}

	/**
	 * The ACG purchase takes a one-element package array: the BSM id as product_id, the package
	 * id, and the recurrent flag from the stored card information.
	 */
	private JSONArray establishAcgPackageByAcgPackageInfo(CreditCardInformation creditCardInformation, AcgPackageInfo acgPackageInfo) {
		JSONArray package_info = new JSONArray();
		JSONObject obj = new JSONObject();

		try {
			obj.put("product_id", acgPackageInfo.getBsm_package_id());
			obj.put("package_id", acgPackageInfo.getPackage_id());
			obj.put("recurrent", creditCardInformation.getRecurrent());

			package_info.put(obj);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return package_info;
	}

	/**
	 * paid_amount is the already discounted price string from sendPurchase. Bank, third-party and
	 * coupon fields are sent empty for card payments.
	 */
	private JSONObject establishAcgPaidInfoByCredit(String sellingPrice, CreditCardInformation creditCardInformation) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("paid_way", "CreditCard");
			obj.put("card_type", creditCardInformation.getCardType());
			obj.put("card_number", creditCardInformation.getCardNumber());
			obj.put("card_expired_date", creditCardInformation.getCardExpiry());
			obj.put("cvc2", creditCardInformation.getCvc2());
			obj.put("bank_account", "");
			obj.put("third_party_payment_info", "");
			obj.put("coupon_number", "");
			obj.put("donate_invoice", creditCardInformation.getInfoviceGiftFlg());

			// Same promote-status "N" test as the price discount in sendPurchase, so a code is
			// sent exactly when its amount was subtracted.
			if (creditCardInformation.getPromoteStatus() != null && creditCardInformation.getPromoteStatus().equalsIgnoreCase("N")) {
				obj.put("promote_code", creditCardInformation.getPromoteCode());

			} else {
				obj.put("promote_code", "");
			}

			obj.put("paid_amount", sellingPrice);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	// =============================================================================================================

	public abstract class ListenerProxy {
		/**
		 * Called from the login listener with the login request and result codes. Implementations
		 * decide by isLogin whether to resume their pending flow.
		 */
		public abstract void onGo(int requestCode, int resultCode, boolean isLogin);
	}

	// =============================================================================================================

	public void sendCreditCardInformation(String cardType, String cardNumber, String cardExpiry, String cvc2, String recurrent, String infoviceGiftFlg) {
		// Card entry without a promote code: empty promote fields and a zero amount.
		sendCreditCardInformation(cardType, cardNumber, cardExpiry, cvc2, recurrent, infoviceGiftFlg, "", "", "", 0);
	}

	/**
	 * Stores the card and promote details in DataWarehouse, where sendPurchase and the
	 * confirmation page read them. A recurrent choice ("R") first shows the auto-billing
	 * agreement; decideRecurrent then moves on to confirmation. isSingle is true when the package
	 * offers only recurrent billing. Any other value goes straight to the confirmation page.
	 */
	public void sendCreditCardInformation(String cardType, String cardNumber, String cardExpiry, String cvc2, String recurrent, String infoviceGiftFlg, String PromoteStatus, String promoteCode, String promoteCodeDesc, int promoteAmount) {
		final CreditCardInformation creditCardInformation = new CreditCardInformation(cardType, cardNumber, cardExpiry, cvc2, recurrent, infoviceGiftFlg);
		creditCardInformation.setPromoteCodeInformation(PromoteStatus, promoteCode, promoteCodeDesc, promoteAmount);

		dataWarehouse.setCreditCardInformation(creditCardInformation);

		if (recurrent.equals("R")) {
			String recurrentList;

			if (IS_ENABLE_ACG_SERVER) {
				recurrentList = dataWarehouse.getAcgPackageInfo().getRecurrent_list();

			} else {
				recurrentList = dataWarehouse.getPackageInfo().getRecurrentList();
			}

			boolean isSingle = "R".equalsIgnoreCase(recurrentList);

			activity.showRecurrentDialog("自動扣款同意書", depiction.getRecurrentContract(), isSingle);

		} else {
			showConfirmPaymentInformationPage();
		}
	}

	// =============================================================================================================
	
}
