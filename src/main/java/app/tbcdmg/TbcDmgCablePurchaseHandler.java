package app.tbcdmg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.normedex.lib.data.account.object.ApplyFromApp;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.PromptDialog;

import app.config2.AccountServiceDataParser;

/**
 * TBC digital (DMG) purchase: the package is applied for through ACG with the box's subscription
 * id (TbcDmgInfoHandler). A page listener, when set, takes over before anything is sent: it is
 * handed the purchase intent and shows its own dialog. Otherwise a confirmation is followed by the
 * ACG request and its result; the result's confirm closes the activity set with setActivity.
 */
public class TbcDmgCablePurchaseHandler {
    private static final String TAG = "TbcDmgCablePurchaseHandler";
    private static final String SUCCESS_MESSAGE = "您已成功訂閱 LiTV 隨選影片\n\n請稍候3分鐘，服務正在開通中。";
    private static TbcDmgCablePurchaseHandler instance;

    public interface PurchasePageListener {
        void onGoToPurchasePage(Intent intent);
    }

    private String projectNum = "", mac = "", subscriptionId = "";
    private boolean free = false;
    private String packageId = "";
    private Activity activity = null;
    private PurchasePageListener pageListener = null;

    private TbcDmgCablePurchaseHandler() {
    }

    public static TbcDmgCablePurchaseHandler getInstance() {
        if (instance == null) {
            instance = new TbcDmgCablePurchaseHandler();
        }
        return instance;
    }

    public void setUserInfo(String projectNum, String mac, String subscriptionId) {
        Log.e(TAG, "setUserInfo projectNum: " + projectNum + ", subscriptionId: " + subscriptionId);
        this.projectNum = projectNum;
        this.mac = mac;
        this.subscriptionId = subscriptionId;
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

    public void setPageListener(PurchasePageListener listener) {
        pageListener = listener;
    }

    public void restartPurchase(final Context context) {
        if (pageListener != null) {
            Intent intent = new Intent();
            intent.putExtra("package_id", packageId);
            intent.putExtra("is_free", free);
            pageListener.onGoToPurchasePage(intent);
            return;
        }
        showDialog(context, free ? "確認領取此方案？" : "確認訂閱此方案？", new View.OnClickListener() {
            public void onClick(View view) {
                applyPurchase(context);
            }
        });
    }

    private void applyPurchase(final Context context) {
        AccountServiceDataParser.getInstance().cablePurchaseToAcg(projectNum, mac, "", subscriptionId, "", "", packageId, free, new AccountServiceDataParser.ApplyFromAppCallback() {
            @Override
            public void Fail() {
                showResult(context, "訂閱方案發生未知的異常\n請直接連絡客服處理，謝謝");
            }

            @Override
            public void Success(ApplyFromApp result) {
                if (result == null) {
                    Fail();
                    return;
                }
                if (result.errorCode.isEmpty() || !result.errorCode.equalsIgnoreCase("0")) {
                    showResult(context, "訂閱方案發生異常\n" + result.errorMsg + "\n錯誤碼：" + result.errorCode);
                } else {
                    showResult(context, SUCCESS_MESSAGE);
                }
            }
        });
    }

    private void showResult(Context context, String message) {
        showDialog(context, message, new View.OnClickListener() {
            public void onClick(View view) {
                if (activity != null) {
                    activity.finish();
                    activity = null;
                }
            }
        });
    }

    private void showDialog(Context context, String message, final View.OnClickListener confirm) {
        final PromptDialog dialog = new PromptDialog(context, null);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(message);
        dialog.setSecondButton("確認", new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                confirm.onClick(view);
            }
        }, true);
        dialog.requestButtonFocus(1);
        dialog.setCancelable(true);
        dialog.show();
    }
}
