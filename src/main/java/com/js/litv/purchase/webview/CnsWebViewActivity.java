/*
 * Opens a payment portal in a WebView after resolving a subscription id from the set-top box card,
 * and reports whether payment succeeded. Each onResume shows the progress bar and starts a
 * callback chain: card info, then a token, then subscription ids, whose subsid fills the portal
 * URL. Any failure along that chain shows a toast and ends the activity with result 401. The page
 * reports its outcome through the "Android" script bridge and can close the activity through the
 * bridge, window.close or a matching console message. The result is then 201 if the page last
 * reported success, else 401.
 */
package com.js.litv.purchase.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cardinfo.CardInfoHandler;

import app.config2.NoAuthUrlDeployer;

import com.js.litv.home.R;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.ToastHelper;

import display.DisplayActivity;

public class CnsWebViewActivity extends DisplayActivity {
    private Context context;
    private WebView webView;
    private ProgressBar progressBar;
    private final String pendingText = "";
    /**
     * Set by the page through paymentResult and reset to false on each resume and on every error;
     * finishWithResult turns it into 201 or 401.
     */
    private boolean paymentSucceeded = false;

    private final String portalUrl = "https://portal.hmps.cc/ott/litv/{subsid}";
    private final String portalUrlAlt = "https://portal.hmps.cc/ott/litv/{subsid}";

    private final String dataErrorMessage = "資料取得成功，但APP初始化失敗，請確認網路正常後，重新開機再試。";

    /**
     * Page script calls these as window.Android.closeWindow() and
     * window.Android.paymentResult(bool).
     */
    public class CnsJsBridge {
        private final Activity activity;

        public CnsJsBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void closeWindow() {
            Log.e("CnsWebViewActivity", "webView closeWindow");
            closeFromWeb(CnsWebViewActivity.this);
        }

        @JavascriptInterface
        public void paymentResult(boolean payOk) {
            Log.e("CnsWebViewActivity", "webView paymentResult: " + payOk);
            setPaymentResultFromWeb(CnsWebViewActivity.this, payOk);
        }
    }

    /**
     * Clearing paymentSucceeded first means the portal, reloaded on each resume, starts from an
     * unpaid state. A usable card id is handed on to serviceCallback for the token step.
     */
    private void initWebViewData() {
        paymentSucceeded = false;
        CardInfoHandler.getInstance().getCardInfo(this, new CardInfoHandler.CardInfoListener() {

            @Override
            public void onCardInfo(String cardId, String innerId, String expireDate, String status, String nation) {
                Log.e("CnsWebViewActivity", "cardId = " + cardId);
                Log.e("CnsWebViewActivity", "innerId = " + innerId);
                Log.e("CnsWebViewActivity", "expireDate = " + expireDate);
                Log.e("CnsWebViewActivity", "status = " + status);
                Log.e("CnsWebViewActivity", "nation = " + nation);

                // A status of "0" is rejected before the id is checked, so a card with a valid id
                // but that status still ends with 401.
                if (status != null && status.equalsIgnoreCase("0")) {
                    showErrorFrom(CnsWebViewActivity.this, "無法取得會員相關資料。(請確認智慧卡有安裝正確)");
                } else if (cardId == null || cardId.equalsIgnoreCase("")) {
                    showErrorFrom(CnsWebViewActivity.this, "無法取得會員相關資料。(cardid)");
                } else {
                    CardInfoHandler.getInstance().requestToken(cardId, serviceCallback);
                }
            }

            // A disconnect does nothing: no toast is shown and the activity stays open.
            @Override
            public void onDisconnected() {

            }

            @Override
            public void onConnectFailed() {
                Log.e("CnsWebViewActivity", "initWebViewData onServiceConnectFailed ");
                showErrorFrom(CnsWebViewActivity.this, "無法取得會員相關資料。(請確認是使用正確機上盒型號)");
            }
        });
    }

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            Log.e("CnsWebViewActivity", "onCloseWindow");
            closeFromWeb(CnsWebViewActivity.this);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage != null) {
                Log.e("CnsWebViewActivity", "consoleMessage message: " + consoleMessage.message());
                Log.e("CnsWebViewActivity", "consoleMessage sourceId:" + consoleMessage.sourceId());

                // Browsers log this warning when page script calls window.close() on a window it
                // did not open, so the text is treated as a close request.
                String errMsg = "Scripts may close only the windows that were opened by";
                if (consoleMessage.message().contains(errMsg)) {
                    Log.e("CnsWebViewActivity", "consoleMessage onCloseWindow");
                    closeFromWeb(CnsWebViewActivity.this);
                }
            }

            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);

            // The stored context is this activity, so the cast holds; this hides any keyboard
            // raised when the page takes focus.
            hideKeyboard((Activity) getContext(CnsWebViewActivity.this));
        }

    };

    private void setPaymentResult(boolean result) {
        this.paymentSucceeded = result;
    }

    /**
     * Shared end of every failure path: it shows the toast, drops any success flag, and finishes
     * with 401.
     */
    private void showErrorAndExit(String message) {
        ToastHelper.showToast(this.context, message, 3500);

        setPaymentResult(false);
        finishWithResult();
    }

    public static void hideKeyboard(Activity context) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = context.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(context);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs for each key event before the views get it, so the soft keyboard is closed again on
     * every key press.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        hideKeyboard((Activity) this.context);

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with 201 or 401 from paymentSucceeded; super still receives the key
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the soft keyboard when this window gains focus; hideKeyboard covers focus changes
        // inside the page.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        setContentView(R.layout.pcs_bandott_webview);
        context = this;
        webView = (WebView) findViewById(R.id.webview1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSaveFormData(false);
        // Together with the wide viewport, this lets the portal page's viewport settings fit it to
        // the screen when it loads.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);
                Log.e("CnsWebViewActivity", "onPageStarted url:" + url);
            }
        });
        webView.setWebChromeClient(chromeClient);
        // Registered before any URL is loaded, so window.Android exists for the portal's scripts.
        webView.addJavascriptInterface(new CnsJsBridge(this), "Android");
    }

    /**
     * Handles both steps after the card: token, then subscription ids. onTokenReceived passes this
     * same listener on, so the id results also land here.
     */
    private final CardInfoHandler.IdsListener serviceCallback = new CardInfoHandler.IdsListener() {
        @Override
        public void onTokenReceived(final String token) {
            CardInfoHandler.getInstance().requestSubscriptions(token, this);
        }

        @Override
        public void onTokenFailed() {
            showErrorFrom(CnsWebViewActivity.this, "無法取得會員相關資料。(token)");
        }

        @Override
        public void onIdsReceived(String subsid, String custid) {
            try {
                GetConfigNoAuth config = NoAuthUrlDeployer.getInstance().getConfig();

                String url = portalUrl;
                if (config != null && config.serviceId != null) {
                    if (config.serviceId.equalsIgnoreCase("S") || config.serviceId.equalsIgnoreCase("s")) {
                        // The SIT service uses the same portal URL.
                    }
                }
                // For example, subsid "A1" gives ".../ott/litv/A1". A null subsid makes replace
                // throw, and the catch turns that into dataErrorMessage and 401.
                url = url.replace("{subsid}", subsid);
                CnsWebViewActivity.this.webView.loadUrl(url);
                // Hidden only after loadUrl is issued; the error paths close the activity without
                // hiding it.
                progressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
                showErrorFrom(CnsWebViewActivity.this, dataErrorMessage);
            }
        }

        @Override
        public void onIdsFailed() {
            showErrorFrom(CnsWebViewActivity.this, "無法取得會員相關資料。(subsid/custid)");
        }
    };

    /**
     * Every card, token and id failure passes through here to showErrorAndExit.
     */
    static void showErrorFrom(CnsWebViewActivity activity, String message) {
        activity.showErrorAndExit(message);
    }

    /**
     * Maps paymentSucceeded to 201 when true or 401 when false. It is called by the back key, the
     * page's close requests and every error path.
     */
    private void finishWithResult() {
        int result = 401;

        if (this.paymentSucceeded) {
            result = 201;
        }
        setResult(result, null);
        finish();
    }

    /**
     * Used by the bridge closeWindow, onCloseWindow and the console-message match; the outcome
     * depends on the last paymentResult.
     */
    static void closeFromWeb(CnsWebViewActivity activity) {
        activity.finishWithResult();
    }

    static void setPaymentResultFromWeb(CnsWebViewActivity activity, boolean result) {
        activity.setPaymentResult(result);
    }


    /**
     * Lets chromeClient reach the Activity context that hideKeyboard needs.
     */
    static Context getContext(CnsWebViewActivity activity) {
        return activity.context;
    }

    static ProgressBar getProgressBar(CnsWebViewActivity activity) {
        return activity.progressBar;
    }

    static WebView getWebView(CnsWebViewActivity activity) {
        return activity.webView;
    }

    static CardInfoHandler.IdsListener getCallback(CnsWebViewActivity activity) {
        return activity.serviceCallback;
    }

    /**
     * Reruns the whole lookup chain and reloads the portal on every resume, not just the first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);

        initWebViewData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
