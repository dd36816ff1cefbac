/*
 * Drives a cable-service purchase as a fixed sequence of dialogs and actions held by one shared
 * instance. Callers first supply subscriber identifiers, the free flag, the package id and the
 * hosting Activity through the setters. They then call one of the start methods, which builds a
 * fresh error dialog and a first-in-first-out queue of dialogs and action strings, and shows the
 * first item. Each dialog's confirm button calls showNext to pop and run the next item. The
 * SEND_CABLE_PURCHASE action sends the request asynchronously, and only its callback moves the
 * queue further, ending with an action that finishes the stored Activity.
 */
package app.cable.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;

import com.normedex.lib.data.account.object.ApplyFromApp;
import com.normedex.lib.data.account.object.ApplyFromAppEntity;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.PhoneVerifyDialog;
import com.normedex.lib.view.PromptDialog;
import com.normedex.lib.view.SizedDialog;

import app.config2.AccountServiceDataParser;

import java.util.LinkedList;
import java.util.List;

public class NcdCablePurchaseHandler {

    /**
     * Created lazily by getInstance and never replaced, so every field below carries over from one
     * purchase to the next until a setter or callback overwrites it.
     */
    private static NcdCablePurchaseHandler instance;
    /**
     * Text put into the result dialog when showNext pops it; the purchase callback overwrites it
     * with the default text, a free-trial message or an error message built from the response.
     */
    private String successMessage = SUCCESS_MESSAGE;

    private String projectNum = "";
    private String mac = "";
    private String smartCardId = "";
    private String subsid = "";
    private String custid = "";
    private String serialNumber = "";
    private String mobileNumber = "";
    private boolean free = false;
    private String packageId = "";
    /**
     * Finished and cleared by finishActivity; because it is set to null afterward, setActivity
     * must be called again before a later run can close its Activity.
     */
    private Activity activity = null;
    private static final String SUCCESS_MESSAGE = "\u60a8\u5df2\u6210\u529f\u8a02\u95b1 LiTV \u96a8\u9078\u5f71\u7247\n\n\u8acb\u7a0d\u50193\u5206\u9418\uff0c\u670d\u52d9\u6b63\u5728\u958b\u901a\u4e2d\u3002";

    /**
     * Shown when the purchase request fails or returns no result; every start method rebuilds it
     * with that call's context.
     */
    PromptDialog errorDialog = null;

    private PromptDialog createErrorDialog(Context context) {
        String message = "\u8a02\u95b1\u65b9\u6848\u767c\u751f\u672a\u77e5\u7684\u7570\u5e38\n" +
                "\u8acb\u76f4\u63a5\u9023\u7d61\u5ba2\u670d\u8655\u7406\uff0c\u8b1d\u8b1d";
        // Only the confirm label is non-empty, so the dialog gets a single button, and pressing it
        // finishes the Activity instead of advancing the queue.
        errorDialog = createAlertDialog(context, "", message, "\u78ba\u8a8d", new View.OnClickListener() {
            public void onClick(View view) {
                finishActivity();
            }
        }, "", new View.OnClickListener() {
            public void onClick(View view) {

            }
        });
        return errorDialog;
    }

    /**
     * Pending dialogs and action strings for the current run; replaced by enqueueDialogs and
     * consumed one item at a time by showNext.
     */
    private ActionStack queue = null;

    private NcdCablePurchaseHandler() {

    }

    public static NcdCablePurchaseHandler getInstance() {
        if (instance == null) {
            instance = new NcdCablePurchaseHandler();
        }
        return instance;
    }

    /**
     * Used for the final result dialog; the message passed in is replaced by successMessage when
     * showNext pops it, and its button advances to the finish action.
     */
    private PromptDialog createConfirmDialog(Context context, String msg) {
        return createAlertDialog(context, "", msg, "\u78ba\u8a8d", new View.OnClickListener() {
            public void onClick(View view) {
                showNext();
            }
        }, "", new View.OnClickListener() {
            public void onClick(View view) {

            }
        });
    }

    /**
     * txt1 is bound to the second button and gets initial focus, txt2 to the first; a null or
     * empty label leaves that button unset, so an empty txt2 gives a one-button dialog.
     */
    private PromptDialog createAlertDialog(Context context, String title, String msg, String txt1, View.OnClickListener onClick1, String txt2, View.OnClickListener onClick2) {
        PromptDialog dialog = new PromptDialog(context, null);
        if (title == null || title.equals("")) {
            dialog.setTitleVisibility(View.GONE);
        } else {
            dialog.setTitleText(title);
        }
        if (msg != null && !msg.equals("")) {
            dialog.setMessage(msg);
        }
        if (txt1 != null && !txt1.equals("")) {
            dialog.setSecondButton(txt1, onClick1, true);
            dialog.requestButtonFocus(1);
        }
        if (txt2 != null && !txt2.equals("")) {
            dialog.setFirstButton(txt2, onClick2, true);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // Back or an outside touch cancels the dialog, and the cancel listener does nothing, so
        // the queue is not advanced; the run stays stopped until a start method rebuilds it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            }
        });
        return dialog;
    }

    private SizedDialog createServiceInfoDialog(Context context) {
        String msg = "\u25cf \u6bcf\u6708\u81ea\u52d5\u7e8c\u8a02\uff1a\n" +
                "\u3000\u3000\u672c\u670d\u52d9\u9650\u6642\u512a\u60e0\u6bcf\u6708$49\uff08\u672c\u670d\u52d9\u70ba\u5305\u6708\u5236\uff09\u5b63\u7e73 $147 \u6301\u7e8c\u8a02\u95b1\u7d42\u8eab\u6709\u6548\u3002\n" +
                "\n" +
                "\u25cf \u4ed8\u8cbb\u65b9\u5f0f\uff1a\n" +
                "\u3000\u3000\u672c\u670d\u52d9\u6309\u5b63\u8a08\u8cbb\uff0c\u63a1\u7c21\u8a0a\u5e33\u55ae\u652f\u4ed8\u3002\n" +
                "\n" +
                "\u25cf \u53d6\u6d88\u8a02\u95b1\uff1a\n" +
                "\u3000\u3000\u5982\u6b32\u53d6\u6d88\u8a02\u95b1\uff0c\u8acb\u96fb\u6d3d\u7cfb\u7d71\u53f0\u5ba2\u670d\u4e2d\u5fc3\u8fa6\u7406\n" +
                "\n" +
                "\n" +
                "\u25cf " +
                "\u300c\u63d0\u9192\u60a8\uff0c\u8a02\u8cfc\u672c\u670d\u52d9\u50c5\u9650\u65bc\u672c\u6a5f\u4e0a\u76d2\u55ae\u6a5f\u6536\u8996\uff0c\u4e0d\u9069\u7528\u5176\u4ed6\u88dd\u7f6e\u6216\u5e73\u53f0\u6536\u8996\u3002\u300d" +
                "\n\n\n" +
                "\u6309\u4e0b \"\u78ba\u8a8d\" \u5373\u8868\u793a\u60a8\u5df2\u95b1\u8b80\u4e26\u540c\u610f\u4ee5\u4e0a\u689d\u6b3e";

        // Confirm moves on to the phone number dialog; the back button's listener is empty, so
        // pressing it leaves the queue where it is.
        return createInfoDialog(context, "\u670d\u52d9\u8a02\u95b1\u8aaa\u660e", msg, "\u78ba\u8a8d", new View.OnClickListener() {
            public void onClick(View view) {
                showNext();
            }
        }, "\u8fd4\u56de", new View.OnClickListener() {
            public void onClick(View view) {

            }
        });
    }

    /**
     * Builds a SizedDialog with the same button placement, focus and cancel rules as
     * createAlertDialog.
     */
    private SizedDialog createInfoDialog(Context context, String title, String msg, String txt1, View.OnClickListener onClick1, String txt2, View.OnClickListener onClick2) {
        SizedDialog dialog = new SizedDialog(context, null);
        if (title == null || title.equals("")) {
            dialog.setTitleVisibility(View.GONE);
        } else {
            dialog.setTitleText(title);
        }
        if (msg != null && !msg.equals("")) {
            dialog.setMessage(msg);
        }
        if (txt1 != null && !txt1.equals("")) {
            dialog.setSecondButton(txt1, onClick1, true);
            dialog.requestButtonFocus(1);
        }
        if (txt2 != null && !txt2.equals("")) {
            dialog.setFirstButton(txt2, onClick2, true);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            }
        });
        return dialog;
    }

    private PhoneVerifyDialog createMobileInputDialog(Context context) {
        String title = "\u8acb\u8f38\u5165\u8a02\u95b1\u4eba\u624b\u6a5f\u9580\u865f\n" +
                "\u9694\u65e5\u5c07\u7531\u5ba2\u670d\u5c08\u54e1\u8207\u60a8\u806f\u7e6b\uff0c\u65e5\u5f8c\u5c07\u4ee5\u7c21\u8a0a\u767c\u9001\u5e33\u55ae\u3002";
        // The entered text is stored before showNext so that the SEND_CABLE_PURCHASE step popped
        // next sends it with the request.
        return createInputDialog(context, title, "\u78ba\u8a8d", new PhoneVerifyDialog.OnInputListener() {
            @Override
            public void onInput(View view, String text) {
                mobileNumber = text;
                showNext();
            }
        }, "\u8fd4\u56de", new PhoneVerifyDialog.OnInputListener() {
            @Override
            public void onInput(View view, String text) {

            }
        });
    }

    private PhoneVerifyDialog createInputDialog(Context context, String title, String txt1, PhoneVerifyDialog.OnInputListener onClick1, String txt2, PhoneVerifyDialog.OnInputListener onClick2) {
        PhoneVerifyDialog dialog = new PhoneVerifyDialog(context);
        // Restricts input to digits. Unlike the other builders, an empty title is not hidden, only
        // left unset.
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (title != null && !title.equals(""))
            dialog.setTitleText(title);
        if (txt1 != null && !txt1.equals(""))
            dialog.setSecondButton(txt1, onClick1);
        if (txt2 != null && !txt2.equals(""))
            dialog.setFirstButton(txt2, onClick2);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialog){
            }
        });
        return dialog;
    }

    /**
     * Any earlier queue is dropped, so an interrupted run starts over from its first dialog. Order
     * for a paid run: service terms, phone number, send request, result dialog, finish; with free
     * set, the terms dialog is skipped and the phone dialog comes first.
     */
    private void enqueueDialogs(Context context) {
        if (queue != null) {
            queue.clear();
            queue = null;
        }
        queue = new ActionStack();
        if(!free) {
            queue.push(createServiceInfoDialog(context));
        }

        queue.push(createMobileInputDialog(context));
        queue.push("SEND_CABLE_PURCHASE");
        queue.push(createConfirmDialog(context, SUCCESS_MESSAGE));
        queue.push("FINISH_ACTIVITY_QUEUE");

    }

    /**
     * Pops one item per call and does nothing on an empty queue. A PromptDialog gets
     * successMessage as its message before showing, which is how the result text chosen by the
     * purchase callback reaches the result dialog; other dialogs are shown unchanged. Action
     * strings are matched case-insensitively, and unknown strings are ignored.
     */
    private void showNext() {
        if (!queue.isEmpty()) {
            Object item = queue.pop();
            if (item instanceof PromptDialog) {
                PromptDialog dialog = (PromptDialog) item;
                dialog.setMessage(successMessage);
                dialog.show();
            } else if (item instanceof Dialog) {
                Dialog dialog = (Dialog) item;
                dialog.show();
            } else if (item instanceof String) {
                String action = (String) item;
                if (action.equalsIgnoreCase("SEND_CABLE_PURCHASE")) {
                    // Does not call showNext itself; the queue continues only from the request
                    // callback.
                    applyPurchase();
                } else if (action.equalsIgnoreCase("FINISH_ACTIVITY_QUEUE")) {
                    finishActivity();
                }
            }
        }
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }

    private void applyPurchase() {
        // mobileNumber comes from the input dialog; the other values must have been set through
        // setUserInfo, setPackageId and setFree beforehand, or whatever earlier or empty defaults
        // the fields hold are sent.
        AccountServiceDataParser.getInstance().cablePurchaseToAcg(projectNum, serialNumber, smartCardId, subsid, custid, mobileNumber, packageId, free, new AccountServiceDataParser.ApplyFromAppCallback() {
            @Override
            public void Fail() {
                // On failure the queue is not advanced; the error dialog's button finishes the
                // Activity instead.
                if (errorDialog != null)
                    errorDialog.show();
            }

            @Override
            public void Success(ApplyFromApp result) {
                if (result != null) {
                    String errorCode = result.errorCode;
                    String errorMsg = result.errorMsg;
                    // Any code other than "0", including an empty one, is treated as an error, and
                    // the template's placeholders are filled from the response: errorMsg "x" with
                    // errorCode "12" yields text containing x and 12.
                    if (errorCode.isEmpty() || !errorCode.equalsIgnoreCase("0")) {
                        successMessage = "\u8a02\u95b1\u65b9\u6848\u767c\u751f\u7570\u5e38\n{errorMessage}\n\u932f\u8aa4\u78bc\uff1a{errorCode}";
                        successMessage = successMessage.replace("{errorMessage}", errorMsg);
                        successMessage = successMessage.replace("{errorCode}", errorCode);
                    } else {
                        successMessage = SUCCESS_MESSAGE;
                        List<ApplyFromAppEntity> list = result.entities;

                        // Only the first entity is checked; when it is marked free, the free-trial
                        // text replaces the default with its end time filled in, otherwise the
                        // default success text stays.
                        if (list != null && list.size() > 0) {
                            ApplyFromAppEntity entity = list.get(0);
                            boolean is_free = entity.is_free;
                            String service_end_time = entity.service_end_time;
                            if (is_free) {
                                successMessage = "\u60a8\u5df2\u6210\u529f\u9818\u53d6\u9996\u6708\u514d\u8cbb\u770b\n" +
                                        "\u89c0\u770b\u671f\u9650\u5c07\u65bc {endDate} \u7d50\u675f\u3002\n" +
                                        "\n" +
                                        "\u8acb\u7a0d\u50193\u5206\u9418\uff0c\u670d\u52d9\u6b63\u5728\u958b\u901a\u4e2d\u3002";
                                successMessage = successMessage.replace("{endDate}", service_end_time);
                            }
                        }
                    }
                    // Pops the result dialog, which then displays whichever message was chosen
                    // above.
                    showNext();
                } else Fail();
            }
        });
    }

    /**
     * Must run after setActivity and the data setters; rebuilds the error dialog and the queue
     * with this context and shows the first item.
     */
    public void startPurchase(Context context) {
        errorDialog = createErrorDialog(context);
        enqueueDialogs(context);
        showNext();
    }

    /**
     * Same steps as startPurchase, so a restart also begins again from the first dialog.
     */
    public void restartPurchase(Context context) {
        errorDialog = createErrorDialog(context);
        enqueueDialogs(context);
        showNext();
    }

    /**
     * Also rebuilds everything rather than continuing from the current queue position.
     */
    public void resumePurchase(Context context) {
        errorDialog = createErrorDialog(context);
        enqueueDialogs(context);
        showNext();
    }

    public void setActivity(Activity a) {
        activity = a;
    }

    /**
     * Read when the queue is built, so it must be set before a start method to decide whether the
     * terms dialog appears; it is also sent with the request.
     */
    public void setFree(boolean value) {
        Log.e("NcdCablePurchaseHandler", "setFree: " + value);
        free = value;
    }

    public void setPackageId(String value) {
        Log.e("NcdCablePurchaseHandler", "setPackageId: " + value);
        packageId = value;

    }

    /**
     * Arguments map in order to projectNum, mac, smartCardId, subsid, custid and serialNumber, as
     * the log lines show; each value is logged at error level before it is stored.
     */
    public void setUserInfo(
            String value1,
            String value2,
            String value3,
            String value4,
            String value5,
            String value6

    ) {
        Log.e("NcdCablePurchaseHandler", "setUserInfo projectNum: " + value1);
        Log.e("NcdCablePurchaseHandler", "setUserInfo mac: " + value2);
        Log.e("NcdCablePurchaseHandler", "setUserInfo smartCardId: " + value3);
        Log.e("NcdCablePurchaseHandler", "setUserInfo subsid: " + value4);
        Log.e("NcdCablePurchaseHandler", "setUserInfo custid: " + value5);
        Log.e("NcdCablePurchaseHandler", "setUserInfo serialNumber: " + value6);
        projectNum = value1;
        mac = value2;
        smartCardId = value3;
        subsid = value4;
        custid = value5;
        serialNumber = value6;
    }

    // Items are added at the front and taken from the back, so they come out in insertion order.
    public static class ActionStack {
        /**
         * Raw LinkedList, so items of any type can be stored; showNext decides what to do with
         * each one by its runtime type.
         */
        private final LinkedList items = new LinkedList();

        public ActionStack() {
        }

        public void clear() {
            items.clear();
        }

        /**
         * Throws NoSuchElementException when empty, so callers check isEmpty first, as showNext
         * does.
         */
        public Object pop() {
            return items.removeLast();
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        public void push(Object object) {
            items.addFirst(object);
        }
    }
}
