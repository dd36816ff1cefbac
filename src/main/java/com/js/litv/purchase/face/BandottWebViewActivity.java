/*
 * Opens a payment web page in a WebView by posting the signed-in user's identity as a form-encoded
 * body. onCreate reads an optional third-party data extra, then fillPostMeta gathers the user id
 * and token from BandottManager plus account details. collectStringFields and encodeMapToQuery
 * turn the String fields of that post object into the body that postUrl sends. Nothing is posted
 * unless the account string was built (hasCpOthData); otherwise, or on any exception, a toast is
 * shown and the activity finishes with errorResultCode. The page can call back through the
 * JavaScript bridge named Android.
 */
package com.js.litv.purchase.face;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.js.litv.home.R;
import com.normedex.home.config.AppConfig;
import com.normedex.lib.data.AccountDataManager;
import com.normedex.lib.data.BandottManager;
import com.normedex.lib.data.ConfigManager;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.bandott.BandottUserInfo;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.log.Logger;
import com.normedex.lib.view.ToastUtil;
import com.normedex.lib.view.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BandottWebViewActivity extends BaseActivity {

    private Context context;

    private WebView webView;
    private BandottUserInfo.BandottPostMeta postMeta;
    private String thirdPartyData = "";

    /**
     * Custom result codes handed back to the caller: 400 for any failure before the page is
     * posted, 200 when the user presses back. They are not the platform's RESULT_OK or
     * RESULT_CANCELED values.
     */
    private int errorResultCode = 400;
    private int cancelResultCode = 200;

    /**
     * Set only by getCpOthData once the whole account string is built; onCreate refuses to post
     * while it is false.
     */
    private boolean hasCpOthData = false;

    /**
     * Default target; onCreate switches to testUrl when the no-auth config's serviceId is S, in
     * either case.
     */
    private String productionUrl = "https://services.bandott.com/OttWeb/web/paymentMonOption.html";
    private String testUrl = "https://sit.bandott.com/OttWeb/web/paymentMonOption.html";

    private String errorMessage = "亂搞玩壞了喔！";
    private String memberDataErrorMessage = "無法正確取得會員相關資料。";

    /**
     * Builds key=value pairs joined by &, with values URL-encoded as UTF-8 and null values sent as
     * empty. Keys are not encoded, and the order follows the map's iteration order. For example,
     * user_id=u1 and token "a b" give user_id=u1&token=a+b. An empty map yields null rather than
     * an empty string.
     */
    private static String encodeMapToQuery(Map<String, String> m) throws UnsupportedEncodingException {
        if (m.size() == 0) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            Set<String> keys = m.keySet();
            Iterator<String> iter = keys.iterator();

            while (iter.hasNext()) {
                String key = iter.next();
                String value = m.get(key);
                sb.append(String.format("%s=%s&", key, URLEncoder.encode(value == null ? "" : value, "UTF-8")));
            }

            // Values are encoded, so an & inside one becomes %26. The last & is therefore always
            // the trailing separator added by the loop.
            sb.deleteCharAt(sb.lastIndexOf("&"));
            return sb.toString();
        }
    }

    // Collects the object's String fields by reflection, keyed by field name.
    private static <T> Map<String, String> collectStringFields(T ojb) {
        // Only fields declared on the object's own class are seen, not inherited ones. A field
        // holding null still gets an entry.
        Field[] fields = ojb.getClass().getDeclaredFields();
        Map<String, String> map = new HashMap();

        try {
            for(int j = 0; j < fields.length; ++j) {
                String varName = fields[j].getName();
                // Matches the exact toString of the String class, so fields of other types,
                // including arrays and generic types, are skipped.
                if (fields[j].getGenericType().toString().equals("class java.lang.String")) {
                    String varValue = (String)fields[j].get(ojb);
                    map.put(varName, varValue);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        System.out.print("" + map.size());
        return map;
    }

    /**
     * Rebuilds postMeta from scratch on each call. prod_type carries thirdPartyData, which stays
     * empty when the launching intent has no such extra.
     */
    private void fillPostMeta() {
        // Loads stored state first, so getUserInfo reads the saved user rather than whatever was
        // last in memory.
        BandottManager.getInstance().load(this.context);
        BandottUserInfo bandottUserInfo = BandottManager.getInstance().getUserInfo();
        this.postMeta = new BandottUserInfo.BandottPostMeta();
        this.postMeta.user_id = bandottUserInfo.getUserId();
        this.postMeta.token = bandottUserInfo.getToken();
        this.postMeta.prod_type = this.thirdPartyData;
        this.postMeta.cp_customer = getAccountMobileNumber();
        this.postMeta.cp_oth_data = getCpOthData();
    }

    /**
     * Joins four account values with #, for example mobile 0912, account A1, project P and device
     * D9 give 0912#A1#P#D9. With no account it returns an empty string.
     */
    private String getCpOthData() {
        String result = "";
        // Reset on every call, so a failed lookup cannot leave a true flag from an earlier call.
        this.hasCpOthData = false;
        Account account = AccountDataManager.getInstance().getAccount(this.context);
        if (account != null) {

            try {

                // mobile number#account id#project id#device id
                String data = account.getMobileNumber();
                data += "#";
                data += account.getAccountId();
                data += "#";
                data += AppConfig.getProjectId();
                data += "#";
                data += account.getDeviceId();
                result = data;
                // Reached only if every getter above returned without throwing.
                this.hasCpOthData = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        Logger.log("BandottWebViewActivity", "getCpOthData: " + result);
        return result;
    }

    /**
     * Returns an empty string when there is no account or the getter throws.
     */
    private String getAccountMobileNumber() {
        String result = "";
        Account account = AccountDataManager.getInstance().getAccount(this.context);
        if (account != null) {
            try {
                result = account.getMobileNumber();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.log("BandottWebViewActivity", "getAccountMobileNumber: " + result);
        return result;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pcs_bandott_webview);
        this.context = this;
        this.webView = (WebView) this.findViewById(R.id.webview1);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSaveFormData(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        this.webView.setWebViewClient(new WebViewClient());
        // Exposes paymentResult to page script as Android.paymentResult(...).
        this.webView.addJavascriptInterface(new BandottWebViewActivity.PaymentJsInterface(this), "Android");
        if (this.getIntent().hasExtra("extra_key_third_party_data")) {
            this.thirdPartyData = this.getIntent().getExtras().getString("extra_key_third_party_data");
        }

        this.fillPostMeta();
        // The flag, not postMeta, is the real gate here, because fillPostMeta always assigns
        // postMeta.
        if (this.postMeta != null && this.hasCpOthData) {
            try {
                String data = encodeMapToQuery(collectStringFields(this.postMeta));
                // The post data carries the user token, so only its length is logged.
                Logger.log("BandottWebViewActivity", "PostData length: " + (data == null ? 0 : data.length()));
                String url = this.productionUrl;
                GetConfigNoAuth getConfigNoAuth = ConfigManager.getInstance().getConfigNoAuth();
                // The config may not be loaded yet; in that case the production URL is used.
                if (getConfigNoAuth != null && getConfigNoAuth.serviceId != null) {
                    String serviceId = getConfigNoAuth.serviceId;
                    if (serviceId.equalsIgnoreCase("S") || serviceId.equalsIgnoreCase("s")) {
                        url = this.testUrl;
                    }
                }

                // Sends the body as a POST with UTF-8 bytes, matching the encoding used for the
                // values.
                this.webView.postUrl(url, data.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ToastUtil.show(Toast.makeText(this.context, this.memberDataErrorMessage, Toast.LENGTH_LONG), this.context);
                this.setResult(this.errorResultCode, null);
                this.finish();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(Toast.makeText(this.context, this.errorMessage, Toast.LENGTH_LONG), this.context);
                this.setResult(this.errorResultCode, null);
                this.finish();
            }
        } else {
            ToastUtil.show(Toast.makeText(this.context, this.memberDataErrorMessage, Toast.LENGTH_LONG), this.context);
            this.setResult(this.errorResultCode, null);
            this.finish();
        }

    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onStop() {
        super.onStop();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only records the cancel code; the superclass still handles back, which normally closes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(this.cancelResultCode, null);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the activity but does not use it; the only bridge method just logs.
     */
    public class PaymentJsInterface {
        private Activity activity;

        public PaymentJsInterface(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void paymentResult(boolean isSuccess) {
            // The platform invokes JavaScript bridge methods on a WebView background thread, not
            // the UI thread. The activity's result is left unchanged here.
            Logger.log("BandottWebViewActivity", "webView paymentResult: " + isSuccess);
        }
    }
}
