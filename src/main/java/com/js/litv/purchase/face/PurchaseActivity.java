/*
 * Hosts the purchase screen: a purchase area and a program content panel that take turns inside
 * one main frame, plus a clock, a loading bar, credit-card text fields and several confirmation
 * dialogs. PurchaseMode is obtained once the server check in onCreate calls back, and user
 * decisions such as login, parental pin and recurrence are forwarded to it. Most public show and
 * set methods post a Runnable to the handler, so they can be called from any thread and apply
 * their changes in order on the UI thread. Keys go to whichever panel focusView names once
 * contentSelected is true, and are swallowed while the loading bar is visible, except the back
 * keys. showPurchaseLayout must run before any method that touches views, since initViews fills
 * them.
 */
package com.js.litv.purchase.face;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.purchase.data.ActivityChild;
import com.js.litv.purchase.data.DataClass;
import com.js.litv.purchase.data.ProgramContentChild;
import com.js.litv.purchase.data.PurchaseMode;
import com.js.litv.purchase.data.PurchaseProgramChild;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.PinInputDialog;

import display.DisplayActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import version.VersionChecker;

import app.account.AccountNoticesHandler;
import app.callback2.InitHandler;
import app.purchase.content.PaymentConfirmCreditsView;
import app.purchase.content.PaymentConfirmView;
import app.purchase.content.ProgramContentView;
import app.purchase.content.PurchaseArea;
import app.purchase.content.PurchaseDialogConfirm;
import lifecycle.PauseHandler;

public class PurchaseActivity extends DisplayActivity {

    private final String logTag = "JSPurchase(PurachaseActivity)";

    /**
     * Created in initViews; clockTicker formats with it, so the ticker must not run before
     * initViews, which showPurchaseLayout ensures by posting it afterwards.
     */
    private SimpleDateFormat dateFormat = null;

    private FrameLayout mainView = null;

    private TextView currentDayView = null;

    private FrameLayout cheatBlackView = null;

    /**
     * Seven credit-card text views in a fixed order; showCreditCardInfo writes indices 0 through 6
     * by position, so the order of adds in initViews must match it.
     */
    private List<TextView> creditInfoViews = null;

    private Calendar calendar;

    private PurchaseArea purchaseAreaController = null;
    private ProgramContentView programContentController = null;
    /**
     * Chooses which controller receives key events while contentSelected is true; the show methods
     * switch it between the purchase area and the program content panel as they attach that panel
     * to mainView.
     */
    private ActivityChild focusView = ActivityChild.PURCHASE_AREA;

    /**
     * Null until an onCreate callback assigns it; destroyAndFinish, onActivityResult, onPause and
     * onDestroy check for null, while loginOrRegister, backFromProgramProjects, the pin dialog and
     * the recurrence dialog use it directly.
     */
    public PurchaseMode purchaseMode = null;

    /**
     * While false, dispatchKeyEvent only reacts to back, escape and gamepad B, closing the screen;
     * once true, keys go to the focused panel. This class only ever sets it to true.
     */
    public boolean contentSelected = false;
    /**
     * The dialog currently or last shown. showDialog dismisses the previous one before replacing
     * it; the other dialog builders just overwrite the reference.
     */
    private PurchaseDialogConfirm dialog = null;
    private final boolean dialogCancelable = false;
    /**
     * First explanation passed to showAcgProgramContent, kept so that cancelling payment in
     * showCancelPaymentDialog can put the narrative text back.
     */
    private String explanationText = null;

    /**
     * While visible, dispatchKeyEvent drops every key except back, escape and gamepad B.
     */
    private ProgressBar loadingBar;


    /**
     * Built during construction on the main thread, so the no-argument constructor binds it to the
     * main looper and every Runnable posted here runs on the UI thread in post order.
     * handleMessage adds nothing, because this class only posts Runnables.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
        }
    };

    PurchaseDialogConfirm getDialog() {
        return dialog;
    }

    void setDialog(PurchaseDialogConfirm dialog) {
        this.dialog = dialog;
    }

    /**
     * An Exception thrown by purchaseMode.destroy is only printed, so finish still runs
     * afterwards.
     */
    public void destroyAndFinish() {
        if (purchaseMode != null)
            try {
                purchaseMode.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        finish();
    }

    /**
     * Must run after setContentView, because every findViewById here searches the layout just set;
     * both controllers are created fresh, and only the purchase area is attached to mainView at
     * first.
     */
    private void initViews() {
        dateFormat = new SimpleDateFormat("HH:mm");

        mainView = (FrameLayout) findViewById(R.id.purchase_main_view);
        currentDayView = (TextView) findViewById(R.id.purchase_current_day_and_time);
        cheatBlackView = (FrameLayout) findViewById(R.id.purchase_cheat_black);
        creditInfoViews = new ArrayList<TextView>();

        creditInfoViews.add((TextView) findViewById(R.id.credits_info_1));
        creditInfoViews.add((TextView) findViewById(R.id.credits_info_2));
        creditInfoViews.add((TextView) findViewById(R.id.credits_info_3));
        creditInfoViews.add((TextView) findViewById(R.id.credits_info_4));
        creditInfoViews.add((TextView) findViewById(R.id.credits_info_5));
        creditInfoViews.add((TextView) findViewById(R.id.credits_info_6));
        creditInfoViews.add((TextView) findViewById(R.id.credits_info_7));

        purchaseAreaController = new PurchaseArea(this);
        programContentController = new ProgramContentView(this);

        purchaseAreaController.setParentView(mainView);

        loadingBar = (ProgressBar) findViewById(R.id.purchase_loading);
    }

    public void showPurchaseLayout() {
        // The condition reduces to "type is not 2": type 2 selects the v3 layout, and any other
        // type, 1 or 3 for example, selects v2.
        if (VersionChecker.getVersionType(this) == 1 || VersionChecker.getVersionType(this) != 2) {
            setContentView(R.layout.pcs_purchase_activity_v2);
        } else {
            setContentView(R.layout.pcs_purchase_activity_v3);
        }
        initViews();
        // clockTicker reschedules itself every second, so this one post keeps the clock running
        // until onDestroy removes the handler's callbacks.
        handler.post(clockTicker);
    }

    /**
     * Runs directly rather than through the handler, so call it on the UI thread; the purchase
     * area is refocused and refreshed before purchaseMode, which must be non-null, is told.
     */
    public void backFromProgramProjects() {
        focusView = ActivityChild.PURCHASE_AREA;
        purchaseAreaController.setParentView(mainView);
        purchaseAreaController.refreshProgram();

        purchaseMode.backFromProgramProjects();
    }

    /**
     * Builds month/day, weekday and HH:mm; for Tuesday, 5 March at 09:07 the text is "3/5", the
     * Tuesday string, a space, then "09:07". Calendar.MONTH counts from 0, hence the +1, and month
     * and day are not zero-padded.
     */
    private final Runnable clockTicker = new Runnable() {
        @Override
        public void run() {

            calendar = Calendar.getInstance();
            String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            String weekDay = getWeekdayString(calendar.get(Calendar.DAY_OF_WEEK));
            String hhmm = dateFormat.format(calendar.getTime());
            String mmdd_week_hhmm = month + "/" + day + weekDay + " " + hhmm;

            // Skips setText when nothing changed, so the view is only written when the minute or
            // date rolls over even though the ticker runs every second.
            if (!currentDayView.getText().toString().equals(mmdd_week_hhmm))
                currentDayView.setText(mmdd_week_hhmm);
            handler.postDelayed(this, 1000L);
        }
    };

    /**
     * Maps Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, to a string resource; any
     * other value yields an empty string.
     */
    private String getWeekdayString(int day) {
        if (day == 1) {
            return getResources().getString(R.string.pcs_sunday);
        } else if (day == 2) {
            return getResources().getString(R.string.pcs_monday);
        } else if (day == 3) {
            return getResources().getString(R.string.pcs_tuesday);
        } else if (day == 4) {
            return getResources().getString(R.string.pcs_wednesday);
        } else if (day == 5) {
            return getResources().getString(R.string.pcs_thursday);
        } else if (day == 6) {
            return getResources().getString(R.string.pcs_friday);
        } else if (day == 7) {
            return getResources().getString(R.string.pcs_saturday);
        }
        return "";
    }

    /**
     * Never hands events to the superclass, so no default key handling runs here; the focused
     * controller's result is returned when content is selected, otherwise true.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e(logTag, logTag + " keyCode = " + keyCode);
            Log.e(logTag, logTag + " focusView = " + focusView);
        }

        // Loading lock: while the bar is visible every key except back, escape and gamepad B is
        // consumed here; those three fall through so the user can still leave.
        if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
            Log.e(logTag, "key lock: loading");

            if (keyCode != KeyEvent.KEYCODE_BACK
                    && keyCode != KeyEvent.KEYCODE_BUTTON_B
                    && keyCode != KeyEvent.KEYCODE_ESCAPE) {
                return true;
            }
        }

        // If focusView names neither panel, the event falls through to the final return true and
        // is consumed unhandled.
        if (contentSelected) {
            if (focusView == ActivityChild.PURCHASE_AREA) {
                return purchaseAreaController.handleKeyEvent(event);
            } else if (focusView == ActivityChild.PROGRAM_CONTENT) {
                return programContentController.handleKeyEvent(event);
            }
        } else {
            if (!contentSelected) {
                // Before any content is selected, back, escape and gamepad B all close the screen
                // through destroyAndFinish; every other key is swallowed.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        destroyAndFinish();
                        break;
                    case KeyEvent.KEYCODE_ESCAPE:
                        destroyAndFinish();
                        break;
                    case KeyEvent.KEYCODE_BUTTON_B:
                        destroyAndFinish();
                        break;
                    default:
                        break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three purchaseMode flags are cleared before anything else, so the next onPause
        // finishes the activity unless the fourth flag is still set.
        super.onActivityResult(requestCode, resultCode, data);
        if (purchaseMode != null) {
            purchaseMode.isShowLogin_Click = Boolean.FALSE;
            purchaseMode.isGetAccountInfo = Boolean.FALSE;
            purchaseMode.isShowWebViewPurchase = Boolean.FALSE;
        }
        // result code 770 closes the purchase screen
        if (resultCode == 770) {
            finish();
        } else if (purchaseMode != null) {
            // Other result codes reach purchaseMode only if it exists; a result arriving before
            // the server check calls back is dropped.
            purchaseMode.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // purchaseMode stays null until one of these callbacks runs. Setup happens whether or not
        // the server check succeeded.
        InitHandler.getInstance().checkServer(this, new InitHandler.AuthCallback() {
            @Override
            public void onAuthFailure(String errorCode, String errorMessage) {
                purchaseMode = PurchaseMode.getInstance();
                purchaseMode.setupPurchase(PurchaseActivity.this);
            }

            @Override
            public void onAuthSuccess() {
                purchaseMode = PurchaseMode.getInstance();
                purchaseMode.setupPurchase(PurchaseActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (purchaseMode != null) {
            purchaseMode.destroy();
        }
        // removeCallbacksAndMessages(null) drops every pending post, including clockTicker and any
        // queued UI updates that would otherwise touch views after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // PauseHandler pause and release run on every pause, before deciding whether to finish.
        PauseHandler pauseHandler = PauseHandler.INSTANCE;
        pauseHandler.pause();
        pauseHandler.release();
        Log.e(logTag, "onPause之我準備自殺了");
        // Finishes on each pause unless one of the four purchaseMode flags is true;
        // onActivityResult clears three of them, so only the fourth can keep the activity alive
        // past a pause that follows a returned result.
        if (purchaseMode != null) {
            if (!purchaseMode.isShowLogin_Click && !purchaseMode.isGetAccountInfo && !purchaseMode.isShowWebViewPurchase
                    && !purchaseMode.isBandottModeNeedLoginForGotoWebView) {
                Log.e(logTag, "onPause之下輩子見");
                finish();
            } else {
                Log.e(logTag, "onPause之我還是很怕死");
            }
        }
    }

    /**
     * Posted so it can be called off the UI thread; childId is passed through to
     * selectProgramChild and may be null, as showSettingPurchase passes.
     */
    public void showPurchaseArea(final PurchaseProgramChild chooseChild, final String childId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                focusView = ActivityChild.PURCHASE_AREA;
                purchaseAreaController.setParentView(mainView);
                purchaseAreaController.selectProgramChild(chooseChild, childId);
            }
        });
    }

    /**
     * Forwards straight to purchaseMode, so it must not be called before an onCreate callback has
     * set it.
     */
    public void loginOrRegister(int choose) {
        purchaseMode.loginOrRegister(choose);
    }


    /**
     * Unlike its neighbours it neither changes focusView nor attaches the content panel, so it
     * acts on whatever panel state is current.
     */
    public void showProgramContentInfo(final String contentTitle, final String shownText, final String shownBtn1, final String shownBtn2, final String shownBtn3) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                programContentController.showCreditsConfirm(contentTitle, shownText, shownBtn1, shownBtn2, shownBtn3);
            }
        });
    }


    /**
     * Moves key focus to the program content panel and attaches it to mainView before showing
     * point payment for the entry at checkIndex.
     */
    public void showPackageContent(final DataClass.PackageInfo packageInfo, final int checkIndex) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                focusView = ActivityChild.PROGRAM_CONTENT;
                programContentController.setParentView(mainView);
                programContentController.showPointPayment(packageInfo, checkIndex);
            }
        });
    }

    /**
     * Same steps as showPackageContent, but shows the credit-card payment for an Acg package.
     */
    public void showAcgPackageContent(final DataClass.AcgPackageInfo packageInfo, final int checkIndex) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                focusView = ActivityChild.PROGRAM_CONTENT;
                programContentController.setParentView(mainView);
                programContentController.showCreditCardPayment(packageInfo, checkIndex);
            }
        });
    }

    public void showAcgProgramContent(final DataClass.AcgPackageInfo packageInfo, final String[] explanations, final String extraText) {
        // Stored at once on the caller's thread, before the posted work runs; explanations must
        // hold at least one element or this line throws.
        explanationText = explanations[0];
        handler.post(new Runnable() {
            @Override
            public void run() {
                focusView = ActivityChild.PROGRAM_CONTENT;
                programContentController.setParentView(mainView);
                programContentController.showProgramNarrative(packageInfo, explanations, extraText);
            }
        });
    }

    /**
     * Not posted, so it must be called on the UI thread.
     */
    public void showPurchaseAreaContent() {
        focusView = ActivityChild.PURCHASE_AREA;
        purchaseAreaController.setParentView(mainView);
        purchaseAreaController.showProgramPage();

    }

    /**
     * Switches the overlay between opaque black and transparent; cheatBlackView is set only by
     * initViews, so call this after showPurchaseLayout and on the UI thread.
     */
    public void setCheatBlack(boolean black) {
        if (black) {
            cheatBlackView.setBackgroundColor(Color.BLACK);
        } else {
            cheatBlackView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void showCatalogInfo(final DataClass.CatalogInfoList catalogInfoList, final boolean showHistoryText) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchaseAreaController.setServiceList(catalogInfoList, showHistoryText);
            }
        });
    }

    /**
     * Parses explanation as HTML on the UI thread for the purchase area's fake voucher
     * explanation; showHtmlDetail does the same for the real voucher explanation.
     */
    public void showHtmlInfo(final String explanation, final boolean isHistory) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchaseAreaController.setFakeVoucherExplanation(Html.fromHtml(explanation), isHistory);
            }
        });
    }

    public void showHtmlDetail(final String explanation, final boolean isHistory) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchaseAreaController.setVoucherExplanation(Html.fromHtml(explanation), isHistory);
            }
        });
    }


    /**
     * Shows the consumer detail and then sets the static purchasing flag of both payment confirm
     * views to true.
     */
    public void showConsumerDetail(final DataClass.PurchaseInfo pInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                focusView = ActivityChild.PROGRAM_CONTENT;
                programContentController.setParentView(mainView);
                programContentController.showContent(ProgramContentChild.COMSUMER_DETAIL, pInfo);
                PaymentConfirmView.purchasing = true;
                PaymentConfirmCreditsView.purchasing = true;
            }
        });
    }

    /**
     * contentSelected is set inside the posted work, so key routing changes only when it runs. A
     * negative checkPack, -1 for example, loads the groups without opening any; otherwise
     * checkPack and checkPeriod choose what to open.
     */
    public void showAcgGroupPackages(final DataClass.AcgGroupPackageInfoList groups, final int checkPack, final int checkPeriod) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentSelected = true;
                purchaseAreaController.setPurchaseProgramData(groups);
                if (checkPack >= 0)
                    purchaseAreaController.openPurchaseProgram(checkPack, checkPeriod);
            }
        });
    }

    /**
     * Same as showAcgGroupPackages except that the opened package always uses period 0.
     */
    public void showGroupPackages(final DataClass.GroupPackageInfoList groups, final int checkPack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentSelected = true;
                purchaseAreaController.setPurchaseProgramData(groups);
                if (checkPack >= 0)
                    purchaseAreaController.openPurchaseProgram(checkPack, 0);
            }
        });
    }

    /**
     * Builds a two-button dialog on the UI thread, first dismissing any dialog still held in the
     * dialog field so two do not stack.
     */
    public void showDialog(String title, String description, String code, String buttonPos, View.OnClickListener posListener, String buttonNeg, View.OnClickListener negListener, boolean cancel) {
        // Its fields copy the method's parameters so run() can read them later without those
        // parameters being final; code ends up as the dialog's error code.
        class D implements Runnable {
            String title, description, positiveButton, positiveCode, negtiveButton;
            View.OnClickListener posListener;
            View.OnClickListener negListener;
            boolean cancel;

            public void run() {
                if (dialog != null) {
                    dialog.dismissDialog();
                    dialog = null;
                }
                dialog = new PurchaseDialogConfirm(PurchaseActivity.this, null);
                dialog.setCancelable(cancel);
                dialog.setTitle(title);
                dialog.setDesc(description);
                dialog.setErrorCode(positiveCode);
                dialog.setPositiveButton(positiveButton, posListener);
                dialog.setNegativeButton(negtiveButton, negListener);
                dialog.showDialog();
            }
        }

        D d = new D();
        d.title = title;
        d.description = description;
        d.positiveCode = code;
        d.positiveButton = buttonPos;
        d.posListener = posListener;
        d.negtiveButton = buttonNeg;
        d.negListener = negListener;
        d.cancel = cancel;
        handler.post(d);
    }


    /**
     * Fixed title, with errorTitle as the description and errorDesc in the error-code slot; the
     * negative button gets an empty label and no listener, and the dialog is cancelable.
     */
    public void showDataLoadError(String errorTitle, String errorDesc) {
        showDialog(
                "資料載入錯誤",
                errorTitle,
                errorDesc,
                "確認",
                null,
                "",
                null,
                true);
    }

    /**
     * Neither this nor showPackageCreditCardInfo changes focusView; they update whatever the
     * previous show method attached.
     */
    public void showAcgCreditCardInfo(final DataClass.AcgPackageInfo packageInfo, final DataClass.CreditCardInformation ccInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                programContentController.showCardConfirm(packageInfo, ccInfo);
            }
        });
    }

    public void showPackageCreditCardInfo(final DataClass.PackageInfo packageInfo, final DataClass.CreditCardInformation ccInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                programContentController.showPointConfirm(packageInfo, ccInfo);
            }
        });
    }

    /**
     * Sets contentSelected at once on the caller's thread, unlike showPurchaseProgramArea, which
     * sets it inside the posted work.
     */
    public void showSettingPurchase() {
        contentSelected = true;
        showPurchaseArea(PurchaseProgramChild.SETTING, null);
    }

    /**
     * Differs from showPurchaseArea only in also setting contentSelected and always passing a null
     * childId.
     */
    public void showPurchaseProgramArea(final PurchaseProgramChild chooseChild) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentSelected = true;
                focusView = ActivityChild.PURCHASE_AREA;
                purchaseAreaController.setParentView(mainView);
                purchaseAreaController.selectProgramChild(chooseChild, null);
            }
        });
    }

    /**
     * Built and shown directly, not posted, so call it on the UI thread; it replaces the dialog
     * reference without dismissing the previous dialog.
     */
    public void showCancelPaymentDialog() {
        dialog = new PurchaseDialogConfirm(this, null);
        dialog.ignoreNextKey();
        dialog.setTitle("取消付款");
        dialog.setDesc("若您取消付款，方才輸入的將不會紀錄，請問是否確定取消付款？");
        // Continuing and the back key both return to the credit-card form alone.
        dialog.setPositiveButton("否，繼續購買", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programContentController.showCreditCardPaymentOnly();
            }
        });

        // Cancelling restores the narrative view, puts back the explanation saved by
        // showAcgProgramContent and makes the base view data visible again.
        dialog.setNegativeButton("是，取消付款", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programContentController.showProgramNarrativeContent();
                programContentController.setExplanationText(explanationText);
                programContentController.setBaseViewDataVisibility(View.VISIBLE);
            }
        });

        dialog.setOnBackKeyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programContentController.showCreditCardPaymentOnly();
            }
        });

        dialog.showDialog();
        dialog.setBtnFocus(1);
    }

    /**
     * Argument order differs from the task constructor: isBack becomes its negativeDisabled flag
     * and ispass its backToProjects flag.
     */
    public void showPurchaseDialog(String dialogTitle, String dialogDesc, String buttonString, boolean ispass, boolean isBack) {
        handler.post(new PurchaseDialogTask(this, dialogTitle, dialogDesc, isBack, ispass, buttonString));
    }


    /**
     * The fixed title is shown and the dialogTitle argument becomes the description; the single
     * button has no listener.
     */
    public void showSerialDataError(String dialogTitle, String errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog = new PurchaseDialogConfirm(PurchaseActivity.this, null);
                dialog.setTitle("序號資料錯誤");
                dialog.setDesc(dialogTitle);
                dialog.setErrorCode(errorCode);
                dialog.setPositiveButton("確定", null);
                dialog.showDialog();
            }
        });
    }

    /**
     * Shows a one-button error dialog and, on the UI thread, sets
     * PaymentConfirmCreditsView.purchasing to true.
     */
    public void showCreditsErrorDialog(final String title, final String desc, final String errorCode) {
        Log.b("Morgannn", "setPurchaseByCreditsErrorDialog");
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog = new PurchaseDialogConfirm(PurchaseActivity.this, null);
                dialog.setTitle(title);
                dialog.setDesc(desc);
                dialog.setErrorCode(errorCode);
                dialog.setPositiveButton("稍後再試", null);
                dialog.showDialog();
                PaymentConfirmCreditsView.purchasing = true;
            }
        });
    }

    /**
     * Check-data returns to the credit-card form; cancel returns to the narrative without
     * restoring the explanation text, unlike showCancelPaymentDialog.
     * PaymentConfirmView.purchasing is set to true after the dialog shows.
     */
    public void showCheckDataDialog(final String title, final String desc, final String errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog = new PurchaseDialogConfirm(PurchaseActivity.this, null);
                dialog.setTitle(title);
                dialog.setDesc(desc);
                dialog.setErrorCode(errorCode);
                dialog.setPositiveButton("檢查資料", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        programContentController.showCreditCardPaymentOnly();
                    }
                });

                dialog.setNegativeButton("取消付款", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        programContentController.showProgramNarrativeContent();
                    }
                });

                dialog.showDialog();
                dialog.setBtnFocus(1);
                PaymentConfirmView.purchasing = true;
            }
        });
    }


    /**
     * Passes the list and history flag to the purchase area without changing focus.
     */
    public void showPurchaseInfoList(final DataClass.PurchaseInfoList infoList, final boolean isHistory) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchaseAreaController.setConsumptionData(infoList, isHistory);
            }
        });
    }

    public void setSettingPasscode(final String passcode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchaseAreaController.setSettingPasscode(passcode);
            }
        });
    }

    public void setPurchaseAreaInfo(final String primaryText, final String secondaryText) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchaseAreaController.setSettingInfo(primaryText, secondaryText);
            }
        });
    }

    /**
     * Hiding the bar lifts the key lock in dispatchKeyEvent; the null check covers calls made
     * before initViews has run.
     */
    public void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingBar != null)
                    loadingBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Built and shown directly, so call it on the UI thread; purchaseMode must be set before
     * confirm is pressed.
     */
    public void showParentalPasswordDialog() {
        final PinInputDialog pinDialog = new PinInputDialog(this);
        pinDialog.setTitle("請輸入家長監護密碼");
        // Confirm hands the entered pin to purchaseMode.checkParentalControlKey, then dismisses.
        pinDialog.setRightButton("確認", new PinInputDialog.PinConfirmListener() {
            @Override
            public void onConfirm(View seenView, String pin) {
                Log.b("Morgannn", "password entered");
                purchaseMode.checkParentalControlKey(pin);
                pinDialog.dismiss();
            }
        });
        // The cancel button and the dialog's own cancel both set
        // PaymentConfirmCreditsView.purchasing to true.
        pinDialog.setLeftButton("取消", new PinInputDialog.PinConfirmListener() {
            @Override
            public void onConfirm(View seenView, String pin) {
                Log.b("Morgannn", "password entry cancelled");
                PaymentConfirmCreditsView.purchasing = true;
                pinDialog.dismiss();
            }
        });
        pinDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                PaymentConfirmCreditsView.purchasing = true;
            }
        });
        pinDialog.show();
    }

    /**
     * Writes the seven values by position: type, number, month, year, security code, name, rCode.
     */
    public void showCreditCardInfo(final String type, final String number, final String validMonth, final String validYear, final String secCode, final String name, final String rCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                creditInfoViews.get(0).setText(type);
                creditInfoViews.get(1).setText(number);
                creditInfoViews.get(2).setText(validMonth);
                creditInfoViews.get(3).setText(validYear);
                creditInfoViews.get(4).setText(secCode);
                creditInfoViews.get(5).setText(name);
                creditInfoViews.get(6).setText(rCode);
            }
        });
    }

    public void showVoucherResult(final DataClass.PurchaseInfoList pInfoList, final String serialNumber, final boolean isOK) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // pInfoList must be non-null, since its size is logged first.
                Log.c(logTag, logTag + " " + pInfoList.getList().size());
                // Starts as the fake conversion child; only isOK switches it to
                // CONVERSION_SUCCESS, and a failed result still shows the content with an empty
                // base text.
                ProgramContentChild programContentChild = ProgramContentChild.CONVERSION_SUCCESS_FAKE;
                String baseTitle = getResources().getString(R.string.pcs_litv_voucher);
                getResources().getString(R.string.pcs_enable_voucher_fake_explanation);
                getResources().getString(R.string.pcs_enable_voucher_fake_explanation_content);
                String baseText;
                if (isOK) {
                    String blank = "- ";
                    String serialText = "";
                    // Splits the serial into four groups of four: 1234567890123456 becomes
                    // "1234-5678- 9012-3456", the second separator carrying a space. Fewer than 16
                    // characters throws here; characters past 16 are dropped.
                    serialText += serialNumber.substring(0, 4) + "-";
                    serialText += serialNumber.substring(4, 8) + blank;
                    serialText += serialNumber.substring(8, 12) + "-";
                    serialText += serialNumber.substring(12, 16);
                    String voucherTitle = getResources().getString(R.string.pcs_voucher_number);
                    getResources().getString(R.string.pcs_enable_voucher_explanation);
                    getResources().getString(R.string.pcs_enable_voucher_explanation_content);
                    baseText = voucherTitle + "\n" + serialText;
                    programContentChild = ProgramContentChild.CONVERSION_SUCCESS;
                } else {
                    baseText = "";
                }

                focusView = ActivityChild.PROGRAM_CONTENT;
                // Voucher data in the purchase area is cleared before the content panel takes
                // focus and shows the result.
                purchaseAreaController.clearVoucherData();
                programContentController.setParentView(mainView);
                programContentController.showContent(programContentChild, pInfoList);
                programContentController.setBaseViewData(baseTitle, baseText, "", "", "");
            }
        });
    }

    /**
     * Showing the bar makes dispatchKeyEvent drop every key except back, escape and gamepad B;
     * like hideLoading it does nothing before initViews.
     */
    public void showLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingBar != null)
                    loadingBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The positive button always calls decideRecurrent(true). For non-voucher dialogs the negative
     * button calls decideRecurrent(false) and refreshes the credit-card form; for vouchers its
     * listener does nothing.
     */
    public void showRecurrentDialog(final String shownTitle, final String shownDesc, final boolean isVoucher) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog = new PurchaseDialogConfirm(PurchaseActivity.this, null);
                dialog.setTitle(shownTitle);
                dialog.setDesc(shownDesc);

                if (!isVoucher) {
                    dialog.setNegativeButton("不同意，僅單次購買", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchaseMode.decideRecurrent(false);
                            programContentController.refreshCreditCardPayment();
                        }
                    });
                } else {
                    dialog.setNegativeButton("不同意", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

                dialog.setPositiveButton("同意，自動扣款", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseMode.decideRecurrent(true);
                    }
                });

                dialog.showDialog();
                dialog.setBtnFocus(1);
            }
        });
    }

}
