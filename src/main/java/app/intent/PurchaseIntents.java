package app.intent;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the purchase screen (com.js.litv.purchase.face.PurchaseActivity, request 512) and the
 * operators' payment web views, with the extras those screens read.
 */
public class PurchaseIntents {

    private static Intent componentIntent(Activity activity, String className) {
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), className);
        return intent;
    }

    /**
     * contentType is the content the purchase was opened from (e.g. "channel", a VOD type), calType
     * the calculation type ("P"), groupId the package category to show.
     */
    public static void startPurchase(Activity activity, String title, String contentId, String contentType, String calType, String groupId, boolean isAutoBuy) {
        Intent intent = componentIntent(activity, "com.js.litv.purchase.face.PurchaseActivity");
        intent.putExtra("isOpenFromSevice", true);
        intent.putExtra("contentId", contentId);
        intent.putExtra("calType", calType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isAutoBuy", isAutoBuy);
        intent.putExtra("openPurchaseFromWhichContentType", contentType);
        activity.startActivityForResult(intent, 512);
    }

    /**
     * groupId is the package category to show. The purchase screen asks for the account itself, so
     * the login state does not change the intent.
     */
    public static void startPurchaseDefault(Activity activity, String groupId, String calType, String contentId, String title, String contentType, boolean isLogin) {
        startPurchase(activity, title, contentId, contentType, calType, groupId, false);
    }

    private static void openWebView(Activity activity, String className, String thirdPartyData) {
        Intent intent = componentIntent(activity, className);
        intent.putExtra("extra_key_third_party_data", thirdPartyData);
        activity.startActivity(intent);
    }

    public static void openBandottWebView(Activity activity, String thirdPartyData) {
        openWebView(activity, "com.js.litv.purchase.webview.BandottWebViewActivity", thirdPartyData);
    }

    public static void openBandottWebViewSafe(Activity activity, String thirdPartyData) {
        openWebView(activity, "com.js.litv.purchase.webview.BandottWebViewActivity", thirdPartyData);
    }

    public static void openCnsWebView(Activity activity, String thirdPartyData) {
        openWebView(activity, "com.js.litv.purchase.webview.CnsWebViewActivity", thirdPartyData);
    }
}
