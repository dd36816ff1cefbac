/*
 * Process-wide singleton that holds the signed-in account, device and service ids, and the service
 * URLs resolved through NoAuthUrlDeployer, and that drives the purchase screens for a
 * PurchaseActivity. init(PurchaseActivity) must run before any method that shows a dialog or
 * starts an intent, because those all use the stored activity. Account and URLs are filled either
 * by init(Account, ...) or when onActivityResult applies a login result, which also starts a
 * software-update check. onActivityResult then tells every registered ServiceHandlerListener
 * whether an account is now held. showGoogleIabView connects the billing handler and, once billing
 * is ready, buys the product and reports the purchase to the server through PurchaseHandler.
 */
package com.js.litv.purchase.data;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.account.object.LoginResult;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.ImageMessageDialog;

import app.cable.purchase.NcdCablePurchaseHandler;
import app.tip.TipCablePurchaseHandler;
import app.intent.LoginIntents;
import app.intent.PurchaseIntents;
import app.config2.NoAuthUrlDeployer;
import app.config2.SoftwareUpdater;
import app.device2.DeviceIdentity;
import app.error.ServiceError;
import billing.IabPurchaseHandler;

import java.util.ArrayList;
import java.util.List;

public class ServiceHandler
{
    /**
     * Created lazily by getInstance and never replaced, so every caller reads and writes the same
     * account, ids and URLs.
     */
    private static ServiceHandler instance;

    /**
     * A null account means not logged in: getIsLoging returns false, and getAccountId,
     * getMobileNumber and getToken return null.
     */
    private Account account = null;
    private String deviceId = null;
    private String serviceId = null;

    /**
     * The eight URL fields stay null until init(Account, ...) or a login result resolves them from
     * NoAuthUrlDeployer by service key.
     */
    private String bsmPurchaseURL = null;
    private String bsmPurchaseInfoURL = null;

    private String acgPurchaseRelatedInfo = null;
    private String acgServerURL = null;
    private String accessURL = null;

    private String messageCenter = null;
    private String contentFilter = null;

    private String vodChannelSchedule = null;

    /**
     * Set only by init(PurchaseActivity); the dialog, intent and billing methods below all call
     * into it.
     */
    private PurchaseActivity activity;

    /**
     * Notified in insertion order on every onActivityResult call; duplicates are kept, so a
     * listener added twice is called twice.
     */
    private final List<ServiceHandlerListener> listenerList = new ArrayList<>();

    private final String TAG = "## Purchase ServiceHandler ##";

    /**
     * Sets the client key before any URL lookup, so the deployer is keyed by project code
     * whichever init runs first.
     */
    public void init(PurchaseActivity act)
    {
        this.activity = act;
        NoAuthUrlDeployer.getInstance().setClientKey(DeviceIdentity.getProjectCode());
    }

    /**
     * Stores the account and device id and resolves all service URLs, but leaves activity and
     * serviceId untouched, so init(PurchaseActivity) is still needed for the UI methods.
     */
    public void init(Account act, GetConfigNoAuth getConfigNoAuth, String deviceId)
    {

        NoAuthUrlDeployer.getInstance().setClientKey(DeviceIdentity.getProjectCode());

        this.account = act;
        this.deviceId = deviceId;

        // Each getServiceUrl call reads the deployer's current config, so the URLs reflect
        // whatever config was applied before this call.
        bsmPurchaseURL = NoAuthUrlDeployer.getInstance().getServiceUrl("bsm_purchase");
        bsmPurchaseInfoURL = NoAuthUrlDeployer.getInstance().getServiceUrl("bsm_purchase_info");

        acgPurchaseRelatedInfo = NoAuthUrlDeployer.getInstance().getServiceUrl("acg_purchase_related_info");
        acgServerURL = NoAuthUrlDeployer.getInstance().getServiceUrl("acg_servers");

        messageCenter = NoAuthUrlDeployer.getInstance().getServiceUrl("message_center");
        contentFilter = NoAuthUrlDeployer.getInstance().getServiceUrl("content_filter");

        vodChannelSchedule = NoAuthUrlDeployer.getInstance().getServiceUrl("vod_channel_schedule");

        accessURL = NoAuthUrlDeployer.getInstance().getServiceUrl("access");
    }

    private ServiceHandler()
    {
    }

    /**
     * Runs only after a login result has been applied, using the stored activity.
     */
    private void checkSoftwareUpdate()
    {
        SoftwareUpdater.getInstance().checkForUpdate(activity, DeviceIdentity.getProjectCode(), onCheckUpdateListener);
    }

    /**
     * Every outcome is only logged; needToUpgrade takes no action here.
     */
    private SoftwareUpdater.UpdateListener onCheckUpdateListener = new SoftwareUpdater.UpdateListener()
    {
        @Override
        public void apkIsNewested()
        {
            Log.e(TAG, "## Purchase ServiceHandler ## this software is newest");
        }

        @Override
        public void needToUpgrade(String versionName, String changeLog)
        {
            Log.b(TAG, "## Purchase ServiceHandler ## need to upgrade, do not thing, wait for swupdater");
        }

        @Override
        public void onFail()
        {
            Log.e(TAG, "## Purchase ServiceHandler ## check software update fail ");
        }

        public void projectNameUseBackgroundUpgrade()
        {
            Log.e(TAG, "## Purchase ServiceHandler ## this project is background update ");
        }
    };

    // ========================================================================

    private ImageMessageDialog mQrCodeDialog = null;
    /**
     * Only one QR dialog is kept at a time: an earlier one is dismissed and replaced by a new
     * dialog built on the stored activity.
     */
    public void showQrCodeDialog(String titleText, String message, Bitmap qrcodeBitmap)
    {
        Log.b(TAG, "## Purchase ServiceHandler ## showQrCodeDialog ");
        if(mQrCodeDialog!=null)
        {
            mQrCodeDialog.dismiss();
            mQrCodeDialog = null;
        }
        mQrCodeDialog = new ImageMessageDialog(activity);
        mQrCodeDialog.setTitleText(titleText);
        // A null bitmap shows the dialog with title and message but no image.
        if(qrcodeBitmap!=null)
            mQrCodeDialog.setImage(qrcodeBitmap);

        mQrCodeDialog.setMessage(message);
        // Both the button and cancelling dismiss the dialog held in the field.
        mQrCodeDialog.setFirstButton("確認", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mQrCodeDialog.dismiss();
            }
        });
        mQrCodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                mQrCodeDialog.dismiss();
            }
        });

        // Any exception from show() is printed and swallowed, so callers never see a failure to
        // display.
        try
        {
            mQrCodeDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // ========================================================================

    public static synchronized ServiceHandler getInstance()
    {
        // The synchronized method guarantees a single instance even when first called from several
        // threads.
        if (instance == null)
        {
            instance = new ServiceHandler();
        }
        return instance;
    }

    /**
     * Applies a login result only when the intent, its extras and the serialized LoginResult are
     * all non-null; otherwise account, ids and URLs keep their previous values.
     */
    private void getIntentFromLoginActivityResult(Intent data)
    {
        if (data != null && data.getExtras() != null)
        {
            LoginResult loginResult = (LoginResult) data.getSerializableExtra("result_extra_key_response_login_result_object");
            if (loginResult != null)
            {
                account = loginResult.account;
                deviceId = loginResult.deviceId;

                // A config carried by the login result is applied to the deployer first, so the
                // URL lookups below use it.
                if (loginResult.getConfigNoAuth != null)
                {
                    NoAuthUrlDeployer.getInstance().applyConfig(loginResult.getConfigNoAuth);

                    serviceId = loginResult.getConfigNoAuth.serviceId;
                }
                else
                {
                    // Without a config in the result, serviceId comes from the deployer's current
                    // config, or becomes "" when the deployer has none.
                    serviceId = (NoAuthUrlDeployer.getInstance().getConfig() == null)
                            ? ""
                            : NoAuthUrlDeployer.getInstance().getConfig().serviceId;
                }

                // The same eight keys as init(Account, ...), re-resolved after the config may have
                // changed.
                bsmPurchaseURL = NoAuthUrlDeployer.getInstance().getServiceUrl("bsm_purchase");
                bsmPurchaseInfoURL = NoAuthUrlDeployer.getInstance().getServiceUrl("bsm_purchase_info");

                acgPurchaseRelatedInfo = NoAuthUrlDeployer.getInstance().getServiceUrl("acg_purchase_related_info");
                acgServerURL = NoAuthUrlDeployer.getInstance().getServiceUrl("acg_servers");

                messageCenter = NoAuthUrlDeployer.getInstance().getServiceUrl("message_center");
                contentFilter = NoAuthUrlDeployer.getInstance().getServiceUrl("content_filter");

                vodChannelSchedule = NoAuthUrlDeployer.getInstance().getServiceUrl("vod_channel_schedule");
                accessURL = NoAuthUrlDeployer.getInstance().getServiceUrl("access");

                checkSoftwareUpdate();
            }
        }
    }

    /**
     * No duplicate check; removeListener removes one occurrence per call, since
     * List.remove(Object) drops the first match.
     */
    public void addListener(ServiceHandlerListener listener)
    {
        listenerList.add(listener);
    }

    public String getAccessURL()
    {
        return accessURL;
    }

    public String getAccountId()
    {
        if (account != null)
        {
            return account.getAccountId();
        }
        else
        {
            return null;
        }
    }

    public void getAccountInfo()
    {
        LoginIntents.requestAccountInfo(activity);
    }

    public String getAcgPurchaseRelatedInfo()
    {
        return acgPurchaseRelatedInfo;
    }

    public String getAcgServerURL()
    {
        return acgServerURL;
    }

    public String getBsmPurchaseInfoURL()
    {
        return bsmPurchaseInfoURL;
    }

    public String getBsmPurchaseURL()
    {
        return bsmPurchaseURL;
    }

    public String getContentFilterURL()
    {
        return contentFilter;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    /**
     * True whenever an account object is held, whether it came from init, setAccount or a login
     * result.
     */
    public boolean getIsLoging()
    {
        return (account != null);
    }

    public String getMessageCenterURL()
    {
        return messageCenter;
    }

    public String getMobileNumber()
    {
        if (account != null)
        {
            return account.getMobileNumber();
        }
        else
        {
            return null;
        }
    }

    /**
     * The project prefix, whereas getSwVer returns the project code.
     */
    public String getProjectName()
    {
        return DeviceIdentity.getProjectPrefix();
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public String getSwVer()
    {
        return DeviceIdentity.getProjectCode();
    }

    public String getToken()
    {
        if (account != null)
        {
            return account.getToken();
        }
        else
        {
            return null;
        }
    }

    public String getVodChannelScheduleURL()
    {
        return vodChannelSchedule;
    }

    /**
     * Only resultCode selects the action; requestCode is just passed on to listeners.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (resultCode)
        {
            // 768 applies the login result; 769 applies it and then falls into 770, so the account
            // ends up null while deviceId, serviceId and URLs keep the newly applied values; 770
            // only clears the account; any other code leaves the account unchanged.
            case 768:
                getIntentFromLoginActivityResult(data);
                break;
            case 769:
                getIntentFromLoginActivityResult(data);
                // falls through: the account is cleared afterwards
            case 770:
                account = null;
                break;
        }

        // Computed after the switch, so for 769 listeners always receive false.
        boolean isLogin = (account != null);

        for (ServiceHandlerListener listener : listenerList)
        {
            listener.onLoginBack(requestCode, resultCode, isLogin);
        }
    }

    public void removeListener(ServiceHandlerListener listener)
    {
        listenerList.remove(listener);
    }

    /**
     * Replaces the account without touching deviceId, serviceId or URLs.
     */
    public void setAccount(Account acc)
    {
        account = acc;
    }

    public void showBandottWebView(String url)
    {
        Log.e(TAG, "showBandottWebView: " + url);
        PurchaseIntents.openBandottWebView(activity, url);
    }

    public void showCnsWebView(String url)
    {
        Log.e(TAG, "showCnsWebView: " + url);
        PurchaseIntents.openCnsWebView(activity, url);
    }

    /**
     * The loading indicator shown first is hidden by each billing outcome except
     * onBillingSetupFinished, which goes on to the purchase. Calling this again builds fresh
     * callbacks and replaces the billing listener, so only the latest call's callbacks receive
     * events.
     */
    public void showGoogleIabView(final String iabProductId, final String iabSkuType)
    {
        Log.e(TAG, "showGoogleIabView: " + iabProductId + ", " + iabSkuType);
        activity.showLoading();

        // Receives the server's answer to the purchase report sent from onPurchaseStatePurchased.
        final GetPurchaseHandlerCallback mGetPurchaseHandlerCallback = new GetPurchaseHandlerCallback()
        {
            @Override
            public void complete(Object data)
            {
                // On success the dialog's only action finishes the activity through
                // destroyAndFinish.
                activity.hideLoading();

                activity.showDialog("購買紀錄", "購買成功，可以看摟！", "",
                        "回主選單",
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                activity.destroyAndFinish();
                            }
                        },
                        "",
                        null, true);
            }

            @Override
            public void error(ServiceError serviceError)
            {
                // The detail line shows the server error as message followed by its code in
                // parentheses.
                activity.hideLoading();

                activity.showDialog("購買尚未完成",
                        "購買尚未完成，如有購買相關的疑慮, 請電洽客服：(02)5550-0100",
                        serviceError.getMessage() + " (" + serviceError.getCode() + ")",
                        "回主選單",
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                activity.destroyAndFinish();
                            }
                        },
                        "完成購買",
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                Log.e(TAG, "GetPurchaseHandlerCallback error retry: " + iabProductId + ", " + iabSkuType);
                                // Retrying restarts the whole flow with the same product id and
                                // SKU type, including a new connect.
                                showGoogleIabView(iabProductId, iabSkuType);
                            }
                        },
                        true);
            }
        };

        // Maps each billing outcome to a dialog; several failure dialogs offer
        // openUseCreditCardsPage as an alternative to this payment path.
        IabPurchaseHandler.BillingCallback callback = new IabPurchaseHandler.BillingCallback()
        {
            @Override
            public void onBillingConnecting()
            {
                Log.e(TAG, "onBillingConnecting");
                activity.hideLoading();
            }

            @Override
            public void onBillingNotReady()
            {
                Log.e(TAG, "onBillingNotReady");
                activity.hideLoading();
                // Not ready triggers another connect; the purchase then waits for
                // onBillingSetupFinished.
                IabPurchaseHandler.getInstance().connect(activity);
            }

            // Declared without @Override but still part of the anonymous class; it shows a notice
            // and starts no purchase.
            public void onBillingResponseItemAlreadyOwned()
            {
                Log.e(TAG, "onBillingResponseItemAlreadyOwned");
                activity.hideLoading();

                activity.showDialog("購買紀錄", "已經購買過了", "", "確定", null, "", null, true);
            }

            @Override
            public void onBillingResponseOthersError()
            {
                Log.e(TAG, "onBillingResponseOthersError");
                activity.hideLoading();

                activity.showDialog("購買失敗",
                        "請確認 Google Play 上所回應的相關訊息, 如有購買相關的疑慮, 請電洽客服：(02)5550-0100",
                        "", "確定", null, "", null, true);
            }

            @Override
            public void onBillingResponseProductNotFound()
            {
                Log.e(TAG, "onBillingResponseProductNotFound");
                activity.hideLoading();

                activity.showDialog("系統異常",
                        "無法找到對應的 Google Play 商品, 如有購買相關的疑慮, 請電洽客服：(02)5550-0100。\n或是使用信用卡購買。",
                        "", "取消購買", null, "信用卡購買",
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                PurchaseMode.getInstance().openUseCreditCardsPage();
                            }
                        },
                        true);
            }

            @Override
            public void onBillingResponseUserCancel()
            {
                Log.e(TAG, "onBillingResponseUserCancel");
                activity.hideLoading();

                activity.showDialog("使用者取消購買", "已取消購買", "", "確定", null, "", null, true);
            }

            @Override
            public void onBillingSetupFailed(int responseCode)
            {
                Log.e(TAG, "onBillingSetupFailed responseCode: " + responseCode);
                activity.hideLoading();

                activity.showDialog("無法使用Google Play 方式支付",
                        "服務失效，請確認 Google Play 商店 版本，並已登入 Google Play 帳號後再試。\n或是使用信用卡購買。",
                        "" + responseCode,
                        "取消購買",
                        null, "信用卡購買",
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                PurchaseMode.getInstance().openUseCreditCardsPage();
                            }
                        }, true);
            }

            @Override
            public void onBillingSetupFailedUnavailable(int responseCode)
            {
                Log.e(TAG, "onBillingSetupFailedUnavailable responseCode: " + responseCode);
                activity.hideLoading();

                activity.showDialog("支付方式", "請確認 Google Play 商店 版本，並已登入 Google Play 帳號後再試。\n" + "或是使用信用卡購買。",
                        "error code：" + responseCode,
                        "稍候再試", null, "信用卡購買",
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                PurchaseMode.getInstance().openUseCreditCardsPage();
                            }
                        }, true);
            }

            @Override
            public void onBillingSetupFinished()
            {
                Log.e(TAG, "onBillingSetupFinished");
                // Starts the purchase once setup completes, for the case where connect did not
                // leave the handler ready at once.
                IabPurchaseHandler.getInstance().purchaseSku(iabProductId, iabSkuType, activity);
            }

            @Override
            public void onError()
            {
                Log.e(TAG, "onError");
                activity.hideLoading();

                activity.showDialog("系統異常", "無法取得購買項目清單，請稍候再試，謝謝。", "", "確定", null, "信用卡購買",
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                PurchaseMode.getInstance().openUseCreditCardsPage();
                            }
                        }, true);
            }

            @Override
            public void onPurchaseStateInvalidPurchase()
            {
                Log.e(TAG, "onPurchaseStateInvalidPurchase");
                activity.hideLoading();

                activity.showDialog("購買失敗", "不合法的購買狀態", "", "確定", null, "", null, true);
            }

            @Override
            public void onPurchaseStatePending()
            {
                Log.e(TAG, "onPurchaseStatePending");
                activity.hideLoading();

                activity.showDialog("購買失敗", "尚未完成 Google Play的購買流程", "", "確定", null, "", null, true);
            }

            @Override
            public void onPurchaseStatePurchased(Purchase iabPurchase, SkuDetails skuDetails)
            {
                Log.e(TAG, "onPurchaseStatePurchased");
                Log.e(TAG, "onPurchaseStatePurchased iabProductId = " + iabProductId);
                Log.e(TAG, "onPurchaseStatePurchased skuDetails.getSku() = " + skuDetails.getSku());
                Log.e(TAG, "onPurchaseStatePurchased iabPurchase.getSkus().contains(iabProductId) = " + iabPurchase.getSkus().contains(iabProductId));
                // Only a purchase whose SKU list contains the requested product id is reported to
                // the server; purchases for other products get no dialog or report from this
                // callback.
                if (iabPurchase.getSkus().contains(iabProductId))
                {
                    // The price is sent as the decimal string of the SKU's micro-unit amount: a
                    // price of 30 in its currency has getPriceAmountMicros() 30000000 and is sent
                    // as "30000000", next to the currency code.
                    PurchaseHandler.getInstance()
                        .sendAcgIabPurchase(
                                DeviceIdentity.getProjectPrefix(),
                                iabProductId,
                                iabPurchase.getPurchaseTime(),
                                iabPurchase.getPurchaseState(),
                                iabPurchase.getPurchaseToken(),
                                iabPurchase.isAutoRenewing(),
                                iabPurchase.getOrderId(),
                                "" + skuDetails.getPriceAmountMicros(),
                                skuDetails.getPriceCurrencyCode(),
                                mGetPurchaseHandlerCallback
                        );
                }
            }

            @Override
            public void onPurchaseStateUnspecifiedState()
            {
                Log.e(TAG, "onPurchaseStateUnspecifiedState");

                activity.hideLoading();

                activity.showDialog("購買失敗", "購買項目發生未知的狀態", "", "確定", null, "", null, true);
            }
        };

        // The listener must be set before connect so that setup callbacks reach this flow.
        IabPurchaseHandler.getInstance().setListener(callback);
        IabPurchaseHandler.getInstance().connect(activity);

        // When billing is already ready right after connect, the purchase starts here directly.
        if (IabPurchaseHandler.getInstance().isReady())
        {
            IabPurchaseHandler.getInstance().purchaseSku(iabProductId, iabSkuType, activity);
        }
    }

    public void showLoginView()
    {
        LoginIntents.loginDefault(activity);
    }

    /**
     * Passes the user identifiers, the free flag taken from isTrailVodData and the default package
     * id to NcdCablePurchaseHandler before starting it.
     */
    public void showNcdPurchaseView(String prefix, String macAddress, String smartcardId, String sbuscriberId, String custId, String serialNumber, boolean isTrailVodData, String defaultPkgId)
    {
        Log.e(TAG, "showNcdPurchaseView");
        NcdCablePurchaseHandler.getInstance().setUserInfo(prefix, macAddress, smartcardId, sbuscriberId, custId, serialNumber);
        NcdCablePurchaseHandler.getInstance().setFree(isTrailVodData);
        NcdCablePurchaseHandler.getInstance().setPackageId(defaultPkgId);
        // Clears the handler's stored activity before startPurchase is given this activity.
        NcdCablePurchaseHandler.getInstance().setActivity(null);
        NcdCablePurchaseHandler.getInstance().startPurchase(activity);
    }

    public void showRegisterView()
    {
        LoginIntents.register(activity);
    }

    public void showTbcBandottWebView(String url)
    {
        Log.e(TAG, "showTbcBandottWebView: " + url);
        // Uses the Safe variant of the Bandott web view intent, unlike showBandottWebView.
        PurchaseIntents.openBandottWebViewSafe(activity, url);

    }

    public void showTipHaTvWebView(String url)
    {
        Log.e(TAG, "showTipHaTvWebView: " + url);
        // Starts the activity from the intent that TipCablePurchaseHandler builds; the url is only
        // written to the log.
        activity.startActivity(TipCablePurchaseHandler.getInstance().createTopBuyIntent());
    }
}
