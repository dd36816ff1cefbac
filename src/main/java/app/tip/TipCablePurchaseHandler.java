package app.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.normedex.lib.utils.Log;
import com.normedex.lib.view.PromptDialog;

/**
 * TIP (HaTV) purchase: the operator sells the package on its own web page, reached through the
 * redirect URL that TipAccountStatusHandler reported for this box. The flow shows the server's
 * purchase message; confirming hands the page intent to the listener (or starts it), cancelling
 * closes the activity set with setActivity.
 */
public class TipCablePurchaseHandler {
    private static final String TAG = "TipCablePurchaseHandler";
    private static TipCablePurchaseHandler instance;

    public interface PurchaseListener {
        void onGoToPurchasePage(Intent intent);
    }

    private String projectNum = "", mac = "", hostId = "", custId = "", exchangeCardNo = "", ssoId = "",
            redirectUrl = "", commodityCode = "", customData = "";
    private boolean free = false;
    private String packageId = "";
    private String message = "", leftButton = "", rightButton = "";
    private Activity activity = null;
    private PurchaseListener listener = null;

    private TipCablePurchaseHandler() {
    }

    public static TipCablePurchaseHandler getInstance() {
        if (instance == null) {
            instance = new TipCablePurchaseHandler();
        }
        return instance;
    }

    /**
     * Order: projectNum, mac, hostId, custId, exchangeCardNo, ssoId, redirectUrl, commodityCode,
     * customData.
     */
    public void setUserInfo(String projectNum, String mac, String hostId, String custId, String exchangeCardNo,
                            String ssoId, String redirectUrl, String commodityCode, String customData) {
        Log.e(TAG, "setUserInfo projectNum: " + projectNum + ", hostId: " + hostId + ", redirectUrl: " + redirectUrl);
        this.projectNum = projectNum;
        this.mac = mac;
        this.hostId = hostId;
        this.custId = custId;
        this.exchangeCardNo = exchangeCardNo;
        this.ssoId = ssoId;
        this.redirectUrl = redirectUrl;
        this.commodityCode = commodityCode;
        this.customData = customData;
    }

    public void setFree(boolean value) {
        free = value;
    }

    public void setPackageId(String value) {
        packageId = value;
    }

    public void setActivity(Activity a) {
        activity = a;
    }

    public void setDialogTexts(String message, String leftButton, String rightButton) {
        this.message = message;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * The operator's purchase page for this box and package.
     */
    public Intent createTopBuyIntent() {
        Uri.Builder builder = Uri.parse(redirectUrl == null ? "" : redirectUrl).buildUpon();
        if (packageId != null && !packageId.equals("")) {
            builder.appendQueryParameter("package_id", packageId);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void restartPurchaseFlow(final Context context) {
        final PromptDialog dialog = new PromptDialog(context, null);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(message);
        if (leftButton != null && !leftButton.equals("")) {
            dialog.setFirstButton(leftButton, new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    finishActivity();
                }
            }, true);
        }
        dialog.setSecondButton(rightButton == null || rightButton.equals("") ? "確認" : rightButton, new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = createTopBuyIntent();
                if (listener != null) {
                    listener.onGoToPurchasePage(intent);
                } else {
                    context.startActivity(intent);
                }
            }
        }, true);
        dialog.requestButtonFocus(1);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }
}
