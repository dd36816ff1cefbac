/*
 * Builds a form from Bandott user info and locally stored account data, POSTs it to a Bandott
 * payment page in a WebView, and sets the activity result. onCreate reads the product type extra
 * first. Then initPostMeta fills postMeta and, through buildCpOthData, sets the cpDataReady flag
 * that decides whether anything is posted. The post body comes from reflecting postMeta's String
 * fields into a URL-encoded query string, and the config's serviceId picks one of the two page
 * URLs. Missing data or an exception while posting shows a toast and finishes with 400, while the
 * back key sets 200.
 */
package com.js.litv.purchase.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.config2.AccountServiceDataParser;
import app.config2.NoAuthUrlDeployer;
import app.device2.DeviceIdentity;

import com.js.litv.home.R;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.thirdparty.bandott.BandottHandler;
import com.normedex.lib.data.bandott.BandottUserInfo;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.ToastHelper;

import display.DisplayActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BandottWebViewActivity extends DisplayActivity{
    private WebView webView;
    private Context context;
    /**
     * Stays empty when the launching intent lacks "extra_key_third_party_data"; initPostMeta
     * copies it into prod_type.
     */
    private String thirdPartyData = "";
    private final int failResultCode = 400;
    private final int successResultCode = 200;
    private BandottUserInfo.BandottPostMeta postMeta;
    /**
     * Written only by buildCpOthData; it is true only when a stored account was found and its
     * combined string was built without an exception.
     */
    private boolean cpDataReady = false;

    private final String prodUrl = "https://services.bandott.com/OttWeb/web/paymentMonOption.html";
    private final String sitUrl = "https://sit.bandott.com/OttWeb/web/paymentMonOption.html";

    private final String alertMessage = "亂搞玩壞了喔！";
    private final String defaultErrorMessage = "無法正確取得會員相關資料。";

    /**
     * Reachable from page script as window.Android; paymentResult only logs, so the page's outcome
     * does not change the activity result.
     */
    public class BandottJsBridge {
        private final Activity activity;

        public BandottJsBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void paymentResult(boolean payOk) {
            Log.e("BandottWebViewActivity", "webView paymentResult: " + payOk);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcs_bandott_webview);
        context = this;
        webView = (WebView) findViewById(R.id.webview1);

        // Set webview setting.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSaveFormData(false);

        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new BandottJsBridge(this), "Android");

        // Must be read before initPostMeta, which copies this value into postMeta.prod_type.
        if (getIntent().hasExtra("extra_key_third_party_data"))
        {
            Bundle extras = getIntent().getExtras();
            thirdPartyData = extras.getString("extra_key_third_party_data");
        }
        // To support OTB Bandott. Get Account info and post to Bandott website.

        this.initPostMeta();

        // Both values come from initPostMeta; with no stored account cpDataReady stays false and
        // the else branch ends with 400.
        if (postMeta != null && cpDataReady) {
            try {
                // Each declared String field of postMeta, including the five set in initPostMeta,
                // becomes one URL-encoded name=value pair of the body.
                String postData = buildQueryString(toStringFieldMap(postMeta));
                // The post data carries the user token, so only its presence is logged.
                Log.e("BandottWebViewActivity", "PostData prepared");


                //処理Bandottとの接続URL
                String url = prodUrl;
                GetConfigNoAuth config = NoAuthUrlDeployer.getInstance().getConfig();
                // A serviceId of "S" in either case selects sitUrl; a missing config or any other
                // id keeps prodUrl.
                if (config != null && config.serviceId != null) {
                    if (config.serviceId.equalsIgnoreCase("S") || config.serviceId.equalsIgnoreCase("s")) {
                        url = sitUrl;
                    }
                }
                webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ToastHelper.showToast(context, defaultErrorMessage, 3500);
                setResult(failResultCode, null);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showToast(context, alertMessage, 3500);
                setResult(failResultCode, null);
                finish();
            }
        } else {
            ToastHelper.showToast(context, defaultErrorMessage, 3500);
            setResult(failResultCode, null);
            finish();
        }
    }


    /**
     * Joins entries as key=value separated by "&", encoding only values (a null value becomes
     * empty) and following HashMap order. For example, {user_id="u1", cp_oth_data="m#a"} gives
     * "user_id=u1&cp_oth_data=m%23a" in some order. An empty map returns null.
     */
    private static String buildQueryString(Map<String, String> params) throws UnsupportedEncodingException {
        if (params.size() == 0) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            buf.append(String.format("%s=%s&", key, URLEncoder.encode(value == null ? "" : value, "UTF-8")));
        }
        // The map is non-empty here, so at least one trailing "&" exists, and the last one is the
        // separator after the final pair.
        buf.deleteCharAt(buf.lastIndexOf("&"));
        return buf.toString();
    }

    /**
     * Initialises BandottHandler before reading its user info, then fills postMeta. It must run
     * after thirdPartyData is read and before onCreate checks cpDataReady. The stored account is
     * loaded twice, once for cp_customer and once for cp_oth_data.
     */
    private void initPostMeta() {
        BandottHandler.getInstance().init(context);
        BandottUserInfo userInfo = BandottHandler.getInstance().getBandottUserInfo();

        postMeta = new BandottUserInfo.BandottPostMeta();
        postMeta.user_id = userInfo.getUserId();
        postMeta.token = userInfo.getToken();
        postMeta.prod_type = this.thirdPartyData;
        postMeta.cp_customer = getLiTvMobileNumber();
        postMeta.cp_oth_data = buildCpOthData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads only fields declared on obj's own class, not inherited ones, and keeps those whose
     * type is exactly String, mapping the name to the value (nulls included). A reflection
     * exception stops the loop and returns the pairs gathered so far.
     */
    private static Map<String, String> toStringFieldMap(Object obj) {
        Field[] classFields = obj.getClass().getDeclaredFields();
        Map<String, String> fieldsMap = new HashMap<String,String>();

        try {
            for (int i = 0; i < classFields.length; i++) {
                String fieldName = classFields[i].getName();
                if (classFields[i].getGenericType().toString().equals("class java.lang.String")) {
                    fieldsMap.put(fieldName, (String)classFields[i].get(obj));
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        System.out.print(""+fieldsMap.size());
        return fieldsMap;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Setting 200 before super handles the key makes it the result in effect if back closes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(successResultCode, null);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Joins mobile number, account id, project prefix and device id with "#", e.g. "m#a#p#d". It
     * clears cpDataReady first and sets it only after the join, so no account or an exception
     * leaves the flag false and returns "".
     */
    private String buildCpOthData() {
        cpDataReady = false;
        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(context);
        String cpData = "";
        if (account != null) {
            try {
                cpData = account.getMobileNumber() + "#" +
                        account.getAccountId() + "#" +
                        DeviceIdentity.getProjectPrefix() + "#" +
                        account.getDeviceId();
                cpDataReady = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("BandottWebViewActivity", "getCpOthData: " + cpData);
        return cpData;
    }

    /**
     * Returns "" when no account is stored or reading the number throws; unlike buildCpOthData it
     * leaves cpDataReady alone.
     */
    private String getLiTvMobileNumber() {
        Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(context);
        String mNumber = "";
        if (account != null) {
            try {
                mNumber = account.getMobileNumber();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("BandottWebViewActivity", "getLiTVMobileNumber: " + mNumber);
        return mNumber;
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
    protected void onResume() {
        super.onResume();
    }
}
