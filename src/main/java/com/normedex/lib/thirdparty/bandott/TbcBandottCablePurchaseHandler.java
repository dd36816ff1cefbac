/*
 * Runs a cable-subscription purchase as a queue of steps that advances one step per call to
 * processQueue. A caller first sets user info, package id, free flag, optional finishing activity
 * and callback on the shared singleton, then calls one of the purchaseBy methods. Those methods
 * build the queue in initQueue and run its first step. Later steps run only when a dialog's
 * confirm button or the purchase response calls processQueue again. The purchase response also
 * writes subscriptionCompletedMessage, which the queued PromptDialog shows in place of its own
 * message.
 */
package com.normedex.lib.thirdparty.bandott;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import app.config2.AccountServiceDataParser;
import com.normedex.lib.data.account.object.ApplyFromApp;
import com.normedex.lib.data.account.object.ApplyFromAppEntity;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.view.PhoneVerifyDialog;
import com.normedex.lib.view.PromptDialog;
import com.normedex.lib.view.SizedDialog;

import java.util.LinkedList;
import java.util.List;

public class TbcBandottCablePurchaseHandler {
    public static final String TAG = "TbcBandottCablePurchaseHandler";

    /**
     * FIFO queue of mixed step objects: put adds at the head and get removes from the tail, so
     * items come out in the order they were put.
     */
    public static class ProcessQueue {
        private final LinkedList<Object> list = new LinkedList<>();

        public void clear() {
            list.clear();
        }

        /**
         * Throws NoSuchElementException from LinkedList when empty; processQueue checks isEmpty
         * first.
         */
        public Object get() {
            return list.removeLast();
        }

        public int getSize() {
            return list.size();
        }

        public boolean isEmpty() {
            return list.isEmpty();
        }

        public void put(Object o) {
            list.addFirst(o);
        }
    }

    /**
     * Receives the intent built by getPurchasePageIntent when the non-free path reaches its
     * purchase-page step.
     */
    public interface Callback {
        void onGoToPurchasePage(Intent intent);
    }

    private static final String MESSAGE_SUBSCRIPTION_DEFAULT_FAIL = "訂閱方案發生未知的異常\n請直接連絡客服處理，謝謝";
    private static final String MESSAGE_SUBSCRIPTION_SUCCESS = "您已成功訂閱 Vidora 隨選影片\n\n請稍候3分鐘，服務正在開通中。";
    private static final String MESSAGE_SUBSCRIPTION_SUCCESS_WITH_END_DATE = "您已成功領取首月免費看\n觀看期限將於 {endDate} 結束。\n\n請稍候3分鐘，服務正在開通中。";
    private static final String MESSAGE_SUBSCRIPTION_FAIL = "訂閱方案發生異常\n{errorMessage}\n錯誤碼：{errorCode}";
    private static final String MESSAGE_SUBSCRIPTION_NOT_SUPPORT = "您正在使用錯誤的方案\n請直接連絡客服處理，謝謝";
    /**
     * Marker strings queued as steps; processQueue matches them by value in a switch, so each must
     * stay unique and constant.
     */
    private static final String SEND_PURCHASE_QUEUE = "SEND_CABLE_PURCHASE";
    private static final String FINISH_ACTIVITY_QUEUE = "FINISH_ACTIVITY_QUEUE";
    private static final String GOTO_OTHERS_PURCHASE_PAGE = "GOTO_OTHERS_PURCHASE_PAGE";

    /**
     * Single shared instance, so the settings and queue of one purchase flow are overwritten by
     * the next caller.
     */
    private static TbcBandottCablePurchaseHandler instance;
    private Callback mCallback;
    private ProcessQueue mProcessQueue = null;

    private String projectNum = "",
            mac = "",
            userId = "",
            phone = "";
    private boolean isFree = false;
    private String packageId = "";
    private Activity activity = null;

    /**
     * Text that processQueue puts on the queued PromptDialog; it keeps this initial text until a
     * purchase response arrives.
     */
    private String subscriptionCompletedMessage = "您正在使用錯誤的方案\n請直接連絡客服處理，謝謝";

    private TbcBandottCablePurchaseHandler() {
    }

    /**
     * Builds a MessageDialog. An empty or null title hides the title row, and an empty or null
     * label leaves that button unset.
     */
    private MessageDialog createDialog(Context context,
                                       String title, String message,
                                       String secondLabel, View.OnClickListener secondListener,
                                       String firstLabel, View.OnClickListener firstListener) {
        MessageDialog messageDialog = new MessageDialog(context, null);

        if (title == null || title.equals(""))
            messageDialog.setTitleVisibility(View.GONE);
        else
            messageDialog.setTitle(title);

        if (message != null && !message.equals(""))
            messageDialog.setContentText(message);

        // Focus goes to the second button only when it is set, so with both labels set the second
        // one starts focused.
        if (secondLabel != null && !secondLabel.equals("")) {
            messageDialog.setSecondButtonWithDismiss(secondLabel, secondListener, true);
            // focus the second button
            messageDialog.requestButtonFocus(1);
        }

        if (firstLabel != null && !firstLabel.equals("")) {
            messageDialog.setFirstButtonWithDismiss(firstLabel, firstListener, true);
        }

        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        messageDialog.setCancelable(true);
        messageDialog.setCanceledOnTouchOutside(true);
        messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        return messageDialog;
    }

    /**
     * Same button and title rules as createDialog, applied to a PromptDialog; used for the result
     * and error dialogs.
     */
    private PromptDialog createSubscriptionCompletedDialog(Context context, String title, String message,
                                                           String secondLabel, View.OnClickListener secondListener,
                                                           String firstLabel, View.OnClickListener firstListener) {
        PromptDialog promptDialog = new PromptDialog(context, null);
        if (title == null || title.equals(""))
            promptDialog.setTitleVisibility(View.GONE);
        else
            promptDialog.setTitleText(title);
        if (message != null && !message.equals(""))
            promptDialog.setMessage(message);

        if (secondLabel != null && !secondLabel.equals("")) {
            promptDialog.setSecondButton(secondLabel, secondListener, true);
            // focus the second button
            promptDialog.requestButtonFocus(1);
        }

        if (firstLabel != null && !firstLabel.equals("")) {
            promptDialog.setFirstButton(firstLabel, firstListener, true);
        }

        promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        promptDialog.setCancelable(true);
        promptDialog.setCanceledOnTouchOutside(true);
        promptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        return promptDialog;
    }

    /**
     * Same rules again for a SizedDialog, used for the subscription terms text.
     */
    private SizedDialog createSubscriptionDescDialog(Context context, String title, String message,
                                                     String secondLabel, View.OnClickListener secondListener,
                                                     String firstLabel, View.OnClickListener firstListener) {

        SizedDialog sizedDialog = new SizedDialog(context, null);

        if (title == null || title.equals(""))
            sizedDialog.setTitleVisibility(View.GONE);
        else
            sizedDialog.setTitleText(title);
        if (message != null && !message.equals(""))
            sizedDialog.setMessage(message);

        if (secondLabel != null && !secondLabel.equals("")) {
            sizedDialog.setSecondButton(secondLabel, secondListener, true);
            // focus the second button
            sizedDialog.requestButtonFocus(1);
        }

        if (firstLabel != null && !firstLabel.equals("")) {
            sizedDialog.setFirstButton(firstLabel, firstListener, true);
        }

        sizedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        sizedDialog.setCancelable(true);
        sizedDialog.setCanceledOnTouchOutside(true);
        sizedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        return sizedDialog;
    }


    /**
     * Phone-number entry dialog restricted to numeric input; unlike the other builders it has no
     * message and shows nothing in place of an empty title.
     */
    private PhoneVerifyDialog createVerifyMobileNumberDialog(Context context,
                                                             String title,
                                                             String secondLabel, PhoneVerifyDialog.OnInputListener secondListener,
                                                             String firstLabel, PhoneVerifyDialog.OnInputListener firstListener) {

        PhoneVerifyDialog phoneVerifyDialog = new PhoneVerifyDialog(context);
        phoneVerifyDialog.setInputType(EditorInfo.TYPE_CLASS_NUMBER);

        if (title != null && !title.equals(""))
            phoneVerifyDialog.setTitleText(title);

        if (secondLabel != null && !secondLabel.equals(""))
            phoneVerifyDialog.setSecondButton(secondLabel, secondListener);

        if (firstLabel != null && !firstLabel.equals(""))
            phoneVerifyDialog.setFirstButton(firstLabel, firstListener);

        phoneVerifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        phoneVerifyDialog.setCancelable(true);
        phoneVerifyDialog.setCanceledOnTouchOutside(true);
        phoneVerifyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        return phoneVerifyDialog;
    }

    /**
     * Clears the reference after finishing so a second finish step does nothing and the activity
     * is not held afterwards.
     */
    private void finishActivity() {
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }

    /**
     * Dialog shown when the purchase request fails or returns null; replaced on each purchaseBy
     * call.
     */
    PromptDialog errorDialog = null;

    private PromptDialog getDefaultErrorDialog(Context context) {
        errorDialog = getSubscriptionCompletedDialog(context, MESSAGE_SUBSCRIPTION_DEFAULT_FAIL);
        return errorDialog;
    }

    /**
     * Created lazily on first call and then returned unchanged to every caller.
     */
    public static TbcBandottCablePurchaseHandler getInstance() {
        if (instance == null)
            instance = new TbcBandottCablePurchaseHandler();
        return instance;
    }


    /**
     * Result dialog with only a confirm button; confirming runs the next queued step, and the
     * empty first label leaves that button unset.
     */
    private PromptDialog getSubscriptionCompletedDialog(Context context, String msg) {
        return createSubscriptionCompletedDialog(context,
                "",
                msg,
                "確認",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processQueue();
                    }
                },
                "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * Terms dialog whose confirm runs the next step and whose back button only closes the dialog,
     * leaving the queue where it was.
     */
    private SizedDialog getSubscriptionDescriptionDialog(Context context) {
        return createSubscriptionDescDialog(context,
                "服務訂閱說明",
                "● 每月自動續訂：\n　　本服務限時優惠每月$49（本服務為包月制）季繳 $147 持續訂閱終身有效。\n\n● 付費方式：\n　　本服務按季計費，採簡訊帳單支付。\n\n● 取消訂閱：\n　　如欲取消訂閱，請電洽系統台客服中心辦理\n\n\n● 「提醒您，訂購本服務僅限於本機上盒單機收視，不適用其他裝置或平台收視。」\n\n\n按下 \"確認\" 即表示您已閱讀並同意以上條款",
                "確認",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processQueue();
                    }
                },
                "返回", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * Does not call processQueue itself, so any step after this one waits for another call.
     */
    private void goToOthersPurchasePage() {
        if (mCallback != null) {
            mCallback.onGoToPurchasePage(getPurchasePageIntent());
        }
    }

    /**
     * Drops any queue left from an earlier flow so old steps cannot run in the new one.
     */
    private void initQueue(Context context) {
        if (mProcessQueue != null) {
            mProcessQueue.clear();
            mProcessQueue = null;
        }

        mProcessQueue = new ProcessQueue();

        /**
         * 整個package過程, 只有isFree為true才呼叫, 否則轉跳其他方案選購頁面(GOTO_OTHERS_PURCHASE_PAGE)
         */
        Object obj = null;
        // Example for isFree true: queue becomes SEND, result dialog, FINISH. For false:
        // GOTO_OTHERS, FINISH. The free path sends first so the dialog can show the server's
        // reply.
        if (isFree) {
            obj = SEND_PURCHASE_QUEUE;
            mProcessQueue.put(obj);
            obj = getSubscriptionCompletedDialog(context, MESSAGE_SUBSCRIPTION_SUCCESS);
        } else {
            obj = GOTO_OTHERS_PURCHASE_PAGE;
        }
        // Puts either the result dialog or the purchase-page marker, depending on the branch
        // above.
        mProcessQueue.put(obj);

        mProcessQueue.put(FINISH_ACTIVITY_QUEUE);
    }

    /**
     * Runs one step and returns; an empty queue makes the call do nothing.
     */
    private void processQueue() {
        if (!mProcessQueue.isEmpty()) {
            Object o = mProcessQueue.get();
            // The PromptDialog check comes before the general Dialog check so its message is
            // replaced with subscriptionCompletedMessage before it is shown.
            if (o instanceof PromptDialog) {
                PromptDialog dialog = (PromptDialog) o;
                dialog.setMessage(subscriptionCompletedMessage);
                dialog.show();

            } else if (o instanceof Dialog) {
                ((Dialog) o).show();
            } else if (o instanceof String) {
                // Unknown strings match no case and are consumed without effect.
                switch ((String) o) {
                    case SEND_PURCHASE_QUEUE:
                        sendPurchase();
                        break;
                    case GOTO_OTHERS_PURCHASE_PAGE:
                        goToOthersPurchasePage();
                        break;
                    case FINISH_ACTIVITY_QUEUE:
                        finishActivity();
                        break;
                }
            }
        }
    }

    /**
     * Sends the purchase with the stored user fields, package id and free flag; the three empty
     * strings are passed as they stand.
     */
    private void sendPurchase() {
        AccountServiceDataParser.getInstance().cablePurchaseToAcg(projectNum, mac, "", userId, "", "", packageId, isFree,
                new AccountServiceDataParser.ApplyFromAppCallback() {
                    @Override
                    public void Fail() {
                        // Confirming the error dialog calls processQueue, which runs whichever
                        // step is next in the queue.
                        if (errorDialog != null) errorDialog.show();
                    }

                    @Override
                    public void Success(ApplyFromApp result) {
                        if (result != null) {
                            String errorCode = result.errorCode;
                            String errorMessage = result.errorMsg;

                            // An empty code or any code other than "0" (case-insensitive) counts
                            // as failure. Example: errorCode "12" and errorMsg "X" give the fail
                            // text with X on the second line and 12 after the code label.
                            if (errorCode.isEmpty() || !errorCode.equalsIgnoreCase("0")) {
                                subscriptionCompletedMessage = MESSAGE_SUBSCRIPTION_FAIL.replace("{errorMessage}", errorMessage).replace("{errorCode}", errorCode);
                            } else {
                                // Success text is the default, replaced below only when the first
                                // entity reports a free period.
                                subscriptionCompletedMessage = MESSAGE_SUBSCRIPTION_SUCCESS;
                                List<ApplyFromAppEntity> entities = result.entities;
                                if (entities != null && entities.size() > 0) {
                                    ApplyFromAppEntity entity = entities.get(0);
                                    // Local isFree shadows the field and reflects the server's
                                    // answer, not the caller's setting.
                                    boolean isFree = entity.is_free;
                                    String serviceEndTIme = entity.service_end_time;

                                    if (isFree) {
                                        subscriptionCompletedMessage = MESSAGE_SUBSCRIPTION_SUCCESS_WITH_END_DATE.replace("{endDate}", serviceEndTIme);
                                    }
                                }
                            }

                            // Advances to the result dialog queued after SEND, which then shows
                            // the message set above.
                            processQueue();
                        } else {
                            // A null result is handled the same way as a failed request.
                            Fail();
                        }

                    }
                });
    }

    /**
     * Returns null, so onGoToPurchasePage receives null.
     */
    public Intent getPurchasePageIntent() {
        return null;
    }

    /**
     * Each purchaseBy entry point runs the same three steps: new error dialog, new queue, first
     * step.
     */
    public void purchaseByChannelPage(Context context) {
        errorDialog = getDefaultErrorDialog(context);
        initQueue(context);
        processQueue();
    }

    public void purchaseByPurchasePage(Context context) {
        errorDialog = getDefaultErrorDialog(context);
        initQueue(context);
        processQueue();
    }

    public void purchaseByVodDetailPage(Context context) {
        errorDialog = getDefaultErrorDialog(context);
        initQueue(context);
        processQueue();
    }

    public void purchaseByVodPlayerPage(Context context) {
        errorDialog = getDefaultErrorDialog(context);
        initQueue(context);
        processQueue();
    }


    /**
     * Activity finished by the FINISH step; set it before starting a flow, since finishActivity
     * clears it.
     */
    public void setActivityWhenPurchaseFinish(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Read by initQueue, so it must be set before a purchaseBy call to pick the free or
     * purchase-page path.
     */
    public void setFree(boolean free) {
        Log.e(TAG, "setFree: " + free);
        isFree = free;
    }

    public void setPackageId(String packageId) {
        Log.e(TAG, "setPackageId: " + packageId);
        this.packageId = packageId;
    }

    /**
     * Stored fields are read when sendPurchase builds the request, so set them before starting a
     * free flow.
     */
    public void setUserInfo(String projectNum, String mac, String userId, String phone) {
        Log.e(TAG, "setUserInfo projectNum: " + projectNum);
        Log.e(TAG, "setUserInfo mac: " + mac);
        Log.e(TAG, "setUserInfo userId: " + userId);
        Log.e(TAG, "setUserInfo phone: " + phone);

        this.projectNum = projectNum;
        this.mac = mac;
        this.userId = userId;
        this.phone = phone;
    }
}
