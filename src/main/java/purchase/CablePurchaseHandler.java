/*
 * Runs a purchase flow as a singleton that steps through a queue of dialogs and command strings. A
 * public show method builds an error dialog, fills the queue for its view type and shows the first
 * step. Each dialog's confirm or cancel handler then either calls showNextStep to move on or tells
 * the PurchaseListener the purchase was cancelled. The payment step sends the stored user, package
 * and card fields to AccountServiceDataParser.payByCreditCard. Its reply sets successMessage,
 * which becomes the text of the next PromptDialog taken from the queue. The setters must run
 * before a show method, because the queued dialogs read package and page text when they are built.
 */
package purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;

import app.config2.AccountServiceDataParser;

import com.normedex.lib.data.account.object.PayByCreditCard;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.CardPurchaseDialog;
import com.normedex.lib.view.PlainDialog;
import com.normedex.lib.view.PromptDialog;
import com.normedex.lib.view.SizedDialog;

import java.util.LinkedList;

public class CablePurchaseHandler {
    /**
     * Callbacks to the host: cancellation from any step, and navigation to another purchase page
     * with the intent from getPurchaseIntent.
     */
    public interface PurchaseListener {
        void onCancelPurchase();

        void onGoToPurchasePage(Intent intent);
    }

    // push adds at the front and pop takes from the back, so items come out in the order they were pushed
    public static class ActionQueue {

        /**
         * Holds Dialog objects and the command string constants below, in the order they will be
         * run.
         */
        private final LinkedList items = new LinkedList<Object>();

        public void clear() {
            items.clear();
        }

        /**
         * removeLast throws NoSuchElementException on an empty list, so callers check isEmpty
         * first, as showNextStep does.
         */
        public Object pop() {
            return items.removeLast();
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        public void push(Object item) {
            items.addFirst(item);
        }
    }

    /**
     * Created on the first getInstance call and kept afterwards, so fields set for one flow carry
     * into the next unless set again.
     */
    private static CablePurchaseHandler instance = null;

    private CablePurchaseHandler() {
    }

    public static CablePurchaseHandler getInstance() {
        if (instance == null) {
            instance = new CablePurchaseHandler();
        }
        return instance;
    }

    /**
     * Replaced by a new queue on every buildViewQueue call, so starting a flow drops any steps
     * left from the previous one.
     */
    private ActionQueue actionQueue = null;
    /**
     * The user fields come from setUserInfo, the package fields from their setters, and the card
     * fields from the card dialog's confirm callback; sendPurchase passes all of them on.
     */
    private String projectNum, mac, clientId, token, platform, swver, packageId, packageName, packagePrice,
            cardNumber, expiryDate, securityCode, rememberCard;

    private boolean free = false;

    /**
     * Read only when buildViewQueue creates the choice dialog, so a later setPageInfo call does
     * not change a dialog already queued.
     */
    private String promptMessage = "", confirmLabel = "", extraInfo = "";
    /**
     * Every PromptDialog taken from the queue is given this text; sendPurchase overwrites it with
     * the reply, and createMessageDialog compares against the success text to choose between
     * continuing and cancelling.
     */
    private String successMessage = "您已成功訂閱 StreamBox 服務\n\n請稍候3分鐘，服務正在開通中。";
    private PurchaseListener listener;
    private Activity activity = null;
    /**
     * The error dialog that Fail shows when the payment call fails or returns no object; the queue
     * does not move on in that case.
     */
    PromptDialog currentDialog = null;

    /**
     * Select which steps buildViewQueue puts in the queue.
     */
    private static final String VIEW_TYPE_VOD_DETAIL_PAGE = "VIEW_TYPE_VOD_DETAIL_PAGE";
    private static final String VIEW_TYPE_VOD_PLAYER_PAGE = "VIEW_TYPE_VOD_PLAYER_PAGE";
    private static final String VIEW_TYPE_CHANNEL_PAGE = "VIEW_TYPE_CHANNEL_PAGE";
    private static final String VIEW_TYPE_PURCHASE_PAGE = "VIEW_TYPE_PURCHASE_PAGE";

    /**
     * Command steps that showNextStep runs instead of showing a dialog.
     */
    private static final String FINISH_ACTIVITY_QUEUE = "FINISH_ACTIVITY_QUEUE";
    private static final String SEND_CABLE_PURCHASE = "SEND_CABLE_PURCHASE";
    private static final String GOTO_OTHERS_PURCHASE_PAGE = "GOTO_OTHERS_PURCHASE_PAGE";

    /**
     * The call is asynchronous. A reply object moves the queue forward to the result message, with
     * successMessage chosen by its error code; a null reply goes through Fail instead.
     */
    private void sendPurchase() {
        Log.e("CycCablePurchaseHandler", "sendPurchase");
        AccountServiceDataParser.getInstance().payByCreditCard(clientId, token, mac, platform, projectNum, swver, packageId, cardNumber, expiryDate, securityCode, rememberCard,new AccountServiceDataParser.PayByCreditCardCallback()
        {
            @Override
            public void Fail() {
                if (currentDialog != null) {
                    currentDialog.show();
                }
            }

            @Override
            public void onPayByCreditCard(PayByCreditCard payByCreditCard) {
                if (payByCreditCard != null) {
                    String errorCode = payByCreditCard.errorCode;
                    String errorMessage = payByCreditCard.errorMsg;
                    // Only the code "0" counts as success; an empty or any other code takes the
                    // error text.
                    if (!errorCode.isEmpty() && errorCode.equalsIgnoreCase("0")) {
                        successMessage = "您已成功訂閱 StreamBox 服務\n\n請稍候3分鐘，服務正在開通中。";
                    }else{
                        // The placeholders are filled from the reply, so message "X" and code "51"
                        // give the error line "X" followed by "錯誤碼：51".
                        successMessage = "訂閱方案發生異常\n{errorMessage}\n錯誤碼：{errorCode}";
                        successMessage = successMessage.replace("{errorMessage}", errorMessage);
                        successMessage = successMessage.replace("{errorCode}", errorCode);
                    }
                    showNextStep();
                } else {
                    Fail();
                }
            }
        });
    }

    private void notifyCancelPurchase() {
        if (listener != null) {
            listener.onCancelPurchase();
        }
    }

    /**
     * The first text and callback pair go to setCancelAction and the second to setConfirmAction;
     * null or empty text leaves that action unset. Cancelling with back or an outside touch
     * notifies the listener.
     */
    private CardPurchaseDialog buildCardDialog(final Context context, final String title, final String content
            , final String leftBtnText, final CardPurchaseDialog.PurchaseCallback leftBtnListener
            , final String rightBtnText, final CardPurchaseDialog.PurchaseCallback rightBtnListener) {
        CardPurchaseDialog litvCardPurchaseDialog = new CardPurchaseDialog(context);
        litvCardPurchaseDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        litvCardPurchaseDialog.setCardTitle(title);
        litvCardPurchaseDialog.setCardSubtitle(content);
        if (leftBtnText != null && !leftBtnText.equals("")) {
            litvCardPurchaseDialog.setCancelAction(leftBtnText, leftBtnListener);
        }
        if (rightBtnText != null && !rightBtnText.equals("")) {
            litvCardPurchaseDialog.setConfirmAction(rightBtnText, rightBtnListener);
        }
        litvCardPurchaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        litvCardPurchaseDialog.setCancelable(true);
        litvCardPurchaseDialog.setCanceledOnTouchOutside(true);
        litvCardPurchaseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancelPurchase();
            }
        });
        return litvCardPurchaseDialog;
    }

    /**
     * The left pair becomes the second button and takes focus (index 1), and the right pair
     * becomes the first button. An empty title hides the title row. Unlike the other builders,
     * cancelling this dialog moves the queue forward.
     */
    private PromptDialog buildMessageDialog(final Context context, final String title, final String content
            , final String leftBtnText, final OnClickListener leftBtnListener
            , final String rightBtnText, final OnClickListener rightBtnListener) {
        PromptDialog promptDialog = new PromptDialog(context, null);
        if (title != null && !title.equals(""))
            promptDialog.setTitleText(title);
        else
            promptDialog.setTitleVisibility(View.GONE);
        if (content != null && !content.equals("")) {
            promptDialog.setMessage(content);
        }
        if (leftBtnText != null && !leftBtnText.equals("")) {
            promptDialog.setSecondButton(leftBtnText, leftBtnListener, true);
            promptDialog.requestButtonFocus(1);
        }
        if (rightBtnText != null && !rightBtnText.equals(""))
            promptDialog.setFirstButton(rightBtnText, rightBtnListener, true);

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
                showNextStep();
            }
        });
        return promptDialog;
    }

    /**
     * Same button layout as buildMessageDialog, but cancelling notifies the listener instead of
     * moving on.
     */
    private SizedDialog buildActionDialog(final Context context, final String title, final String content
            , final String leftBtnText, final OnClickListener leftBtnListener
            , final String rightBtnText, final OnClickListener rightBtnListener) {
        SizedDialog lpromptDialog = new SizedDialog(context, null);
        if (title != null && !title.equals(""))
            lpromptDialog.setTitleText(title);
        else
            lpromptDialog.setTitleVisibility(View.GONE);
        if (content != null && !content.equals("")) {
            lpromptDialog.setMessage(content);
        }
        if (leftBtnText != null && !leftBtnText.equals("")) {
            lpromptDialog.setSecondButton(leftBtnText, leftBtnListener, true);
            lpromptDialog.requestButtonFocus(1);
        }
        if (rightBtnText != null && !rightBtnText.equals(""))
            lpromptDialog.setFirstButton(rightBtnText, rightBtnListener, true);

        lpromptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        lpromptDialog.setCancelable(true);
        lpromptDialog.setCanceledOnTouchOutside(true);
        lpromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancelPurchase();
            }
        });
        return lpromptDialog;
    }

    /**
     * Same button layout, but cancelling does nothing, so the queue stays on its current step.
     */
    private PlainDialog buildChoiceDialog(final Context context, final String title, final String content
            , final String leftBtnText, final OnClickListener leftBtnListener
            , final String rightBtnText, final OnClickListener rightBtnListener) {
        PlainDialog plainDialog = new PlainDialog(context, null);
        if (title != null && !title.equals(""))
            plainDialog.setTitleText(title);
        else
            plainDialog.setTitleVisibility(View.GONE);
        if (content != null && !content.equals("")) {
            plainDialog.setMessage(content);
        }
        if (leftBtnText != null && !leftBtnText.equals("")) {
            plainDialog.setSecondButton(leftBtnText, leftBtnListener, true);
            plainDialog.requestButtonFocus(1);
        }
        if (rightBtnText != null && !rightBtnText.equals(""))
            plainDialog.setFirstButton(rightBtnText, rightBtnListener, true);

        plainDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        plainDialog.setCancelable(true);
        plainDialog.setCanceledOnTouchOutside(true);
        plainDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        return plainDialog;
    }

    /**
     * Clearing the reference makes a second finish command do nothing.
     */
    private void finishActivity() {
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }

    /**
     * Stored in currentDialog so the payment callback's Fail can show it; it is kept apart from
     * the queue.
     */
    private PromptDialog createErrorDialog(final Context context) {
        currentDialog = createMessageDialog(context, "訂閱方案發生未知的異常\n請直接連絡客服處理，謝謝");
        return currentDialog;
    }

    /**
     * Confirming stores the card fields and moves on to the payment command.
     */
    private CardPurchaseDialog createCardPurchaseDialog(final Context context) {
        CardPurchaseDialog.PurchaseCallback rightBtnListener = new CardPurchaseDialog.PurchaseCallback() {

            @Override
            public void onPurchase(View v, String number, String monthOfYear, String year, String securityCode, Boolean remember) {
                cardNumber = number;
                // The two-digit year is prefixed with "20" and placed before the month, so year
                // "27" and month "05" give expiryDate "202705".
                year = "20" + year;
                expiryDate = year + monthOfYear;
                CablePurchaseHandler.this.securityCode = securityCode;
                rememberCard = remember ? "Y": "N";
                showNextStep();
            }
        };

        CardPurchaseDialog.PurchaseCallback leftBtnListener = new CardPurchaseDialog.PurchaseCallback() {

            @Override
            public void onPurchase(View v, String number, String monthOfYear, String year, String securityCode, Boolean remember) {
                // Logs only whether a card number is already stored, never the number itself.
                Log.e("CycCablePurchaseHandler", "LitvCardPurchaseDialog leftBtnListener: " + (cardNumber == null ? "null" : "****"));
                notifyCancelPurchase();
            }
        };

        return buildCardDialog(context,packageName,packagePrice,
                "確認付款", rightBtnListener,"取消付款", leftBtnListener);
    }

    /**
     * The given message is replaced by successMessage when showNextStep shows this dialog. "確認" is
     * the only button and goes in the second-button slot.
     */
    private PromptDialog createMessageDialog(final Context context, final String message) {
        OnClickListener rightBtnListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // After a successful reply the queue continues to its finish step; after an error
                // reply the listener is told the purchase was cancelled.
                if (successMessage.equalsIgnoreCase("您已成功訂閱 StreamBox 服務\n\n請稍候3分鐘，服務正在開通中。")) {
                    showNextStep();
                } else {
                    notifyCancelPurchase();
                }
            }
        };

        OnClickListener leftBtnListener = new OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        };

        return buildMessageDialog(context, "", message
                , "確認", rightBtnListener
                , "", leftBtnListener);
    }

    /**
     * "同意" moves on to the card dialog, and "不同意" or cancelling notifies the listener.
     */
    private SizedDialog createAgreementDialog(final Context context) {
        OnClickListener rightBtnListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextStep();
            }
        };

        OnClickListener leftBtnListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyCancelPurchase();
            }
        };

        return buildActionDialog(context, "自動扣款同意書", "1. 本人同意連續購買本服務，由貴公司於服務到期前三天自本人信用卡帳戶自動扣款支付每期應繳費用\n" +
                "2. 信用卡換發、補發、升級，致卡號或有效期限變更、信用卡停卡，或法院查封及其他原因，無法扣抵同意人應繳費用之全額時，公司得不經催告於服務到期時逕行終止本服務\n" +
                "3. 如欲中止自動扣款服務，本人需電洽貴公司客服辨理：(02)5550-0100"
                , "同意，自動扣款", rightBtnListener
                , "不同意", leftBtnListener);
    }

    /**
     * The title argument becomes the dialog message. content2 labels the button that moves the
     * queue forward and content1 labels the one that cancels.
     */
    private PlainDialog createPurchaseChoiceDialog(final Context context, final String title, final String content1, final String content2) {
        OnClickListener rightBtnListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                showNextStep();
            }
        };

        OnClickListener leftBtnListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                notifyCancelPurchase();
            }
        };

        return buildChoiceDialog(context, "", title, content2, rightBtnListener, content1, leftBtnListener);
    }

    /**
     * getPurchaseIntent returns null, so the listener receives a null intent here.
     */
    private void goToOtherPurchasePage() {
        if (listener != null) {
            listener.onGoToPurchasePage(getPurchaseIntent());
        }
    }

    /**
     * Dialogs are built now, in the order they will run. The purchase page queues agreement, card
     * entry, the payment call, the result message and finish. The VOD and channel types queue the
     * choice dialog, navigation and finish. Any other type queues finish only.
     */
    private void buildViewQueue(final Context context, final String viewType) {
        if (actionQueue != null) {
            actionQueue.clear();
            actionQueue = null;
        }
        actionQueue = new ActionQueue();
        switch (viewType) {
            case VIEW_TYPE_PURCHASE_PAGE:
                actionQueue.push(createAgreementDialog(context));//自動同意書
                actionQueue.push(createCardPurchaseDialog(context));//輸入卡號
                actionQueue.push(SEND_CABLE_PURCHASE);//呼叫API
                actionQueue.push(createMessageDialog(context, "您已成功訂閱 StreamBox 服務\n\n請稍候3分鐘，服務正在開通中。"));//訂購成功,離開購買頁
                break;
            case VIEW_TYPE_VOD_DETAIL_PAGE:
            case VIEW_TYPE_VOD_PLAYER_PAGE:
            case VIEW_TYPE_CHANNEL_PAGE:
                actionQueue.push(createPurchaseChoiceDialog(context, this.promptMessage, this.confirmLabel, this.extraInfo));//確認其它方式購買
                actionQueue.push(GOTO_OTHERS_PURCHASE_PAGE);//進到購買頁
                break;
            default:
                break;
        }
        // Every queue ends with finish, even for an unknown view type.
        actionQueue.push(FINISH_ACTIVITY_QUEUE);
    }

    /**
     * Takes exactly one step per call and does nothing on an empty queue; it needs a show method
     * to have built the queue first. Dialog steps wait for a button or cancel to call back in. Of
     * the command steps, only finish and navigation end without moving on, while the payment
     * command moves on through its callback.
     */
    private void showNextStep() {
        if (!actionQueue.isEmpty()) {
            Object nextDialog = actionQueue.pop();
            if (nextDialog instanceof Dialog) {
                // Any PromptDialog shows the current successMessage, whatever text it was built
                // with.
                if (nextDialog instanceof PromptDialog) {
                    ((PromptDialog) nextDialog).setMessage(successMessage);
                }
                ((Dialog) nextDialog).show();
            } else if (nextDialog instanceof String) {
                switch ((String) nextDialog) {
                    case FINISH_ACTIVITY_QUEUE:
                        finishActivity();
                        break;
                    case GOTO_OTHERS_PURCHASE_PAGE:
                        goToOtherPurchasePage();
                        break;
                    case SEND_CABLE_PURCHASE:
                        sendPurchase();
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Queues the VOD choice flow and shows its first dialog.
     */
    public void showVodDetailPurchase(final Context context) {
        currentDialog = createErrorDialog(context);
        buildViewQueue(context, VIEW_TYPE_VOD_DETAIL_PAGE);
        showNextStep();
    }

    public void showVodPlayerPurchase(final Context context) {
        currentDialog = createErrorDialog(context);
        buildViewQueue(context, VIEW_TYPE_VOD_PLAYER_PAGE);
        showNextStep();
    }

    /**
     * This activity is closed when the queue reaches its finish step.
     */
    public void setActivity(final Activity activity) {
        this.activity = activity;
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public void setFree(final boolean isFree) {
        Log.e("CycCablePurchaseHandler", "setFree: " + isFree);
        this.free = isFree;
    }

    public void setPackageId(final String packageId) {
        Log.e("CycCablePurchaseHandler", "setPackageId: " + packageId);
        this.packageId = packageId;
    }

    public void setPackageName(final String packageName) {
        Log.e("CycCablePurchaseHandler", "setPackageName: " + packageName);
        this.packageName = packageName;
    }

    public void setPackagePrice(final String packagePrice) {
        Log.e("CycCablePurchaseHandler", "setPackagePrice: " + packagePrice);
        this.packagePrice = packagePrice;
    }

    public void setPageInfo(final String promptMessage, final String confirmLabel, final String extraInfo) {
        this.promptMessage = promptMessage;
        this.confirmLabel = confirmLabel;
        this.extraInfo = extraInfo;
    }

    /**
     * Logs every field except the token, which is masked.
     */
    public void setUserInfo(final String projectNum, final String mac, final String clientId, final String token, final String platform, final String swver) {
        Log.e("CycCablePurchaseHandler", "setUserInfo projectNum: " + projectNum);
        Log.e("CycCablePurchaseHandler", "setUserInfo mac: " + mac);
        Log.e("CycCablePurchaseHandler", "setUserInfo clientId: " + clientId);
        Log.e("CycCablePurchaseHandler", "setUserInfo token: " + (token == null ? "null" : "***"));
        Log.e("CycCablePurchaseHandler", "setUserInfo platform: " + platform);
        Log.e("CycCablePurchaseHandler", "setUserInfo swver: " + swver);
        this.projectNum = projectNum;
        this.mac = mac;
        this.clientId = clientId;
        this.token = token;
        this.platform = platform;
        this.swver = swver;
    }

    public Intent getPurchaseIntent() {
        return null;
    }

    /**
     * Queues the full card purchase flow, starting with the agreement dialog.
     */
    public void showPurchasePage(final Context context) {
        currentDialog = createErrorDialog(context);
        buildViewQueue(context, VIEW_TYPE_PURCHASE_PAGE);
        showNextStep();
    }
}
