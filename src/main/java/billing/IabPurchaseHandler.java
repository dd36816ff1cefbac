/*
 * Wraps the Android billing client in one lazily created shared object that connects, starts
 * purchases of a single product, restores owned subscriptions and reports results to one optional
 * BillingCallback. connect must run first, because it builds the client and attaches
 * purchasesUpdatedListener, and purchaseSku and restorePurchases refuse to query until isReady is
 * true. purchaseSku stores the product details it looks up in a field, and the update listener
 * later hands that field to handlePurchases. handlePurchases checks signatures, acknowledges new
 * purchases and maps each purchase state to a callback. Most results arrive later through the
 * client's asynchronous callbacks, not as return values.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.normedex.lib.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.SignatureVerifier;

/**
 * Reached through getInstance, so the one object keeps the client, the listener and the last
 * product details across calls from different screens.
 */
public class IabPurchaseHandler {

    // Base64-encoded RSA public key used to verify purchase signatures
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Optional receiver of results. Every call site checks it for null, so with no listener set,
     * outcomes are dropped silently. setListener replaces it rather than adding a second one.
     */
    private BillingCallback listener;

    private static IabPurchaseHandler instance = null;
    /**
     * Creates the object on the first call and returns the same one afterwards, so every caller
     * shares one billing client and one stored product.
     */
    public static IabPurchaseHandler getInstance() {
        if(instance == null) {
            instance = new IabPurchaseHandler();
        }
        return instance;
    }

    /**
     * Null until the first connect that finds no client already connecting or ready. isConnecting
     * and isReady treat null as neither.
     */
    private BillingClient billingClient;

    /**
     * Details of the product picked by the latest purchaseSku. connect and purchaseSku clear it,
     * and purchasesUpdatedListener reads it. A purchase update that arrives with no successful
     * lookup in between therefore passes null on to handlePurchases.
     */
    private SkuDetails skuDetails;

    /**
     * Checks the purchase JSON against its signature using the embedded public key. An IOException
     * from the verifier counts as a failed check, so that purchase is reported invalid instead of
     * ending the loop.
     */
    private boolean verifySignature(String signedData, String signature) {
        try {
            return SignatureVerifier.verify(BASE64_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Synchronized so batches from the purchase listener, the owned-subscription query and restore
     * lookups are handled one at a time. purchases must not be null, because its size is read for
     * the log. The skuDetails parameter hides the field, and the acknowledge callback captures the
     * parameter.
     */
    synchronized void handlePurchases(List<Purchase> purchases, SkuDetails skuDetails) {
        Log.e(IabPurchaseHandler.class.getSimpleName(), "handlePurchases size:"+purchases.size());
        // Each purchase is handled on its own, so an invalid signature skips only that purchase
        // and the loop continues.
        for (final Purchase purchase : purchases) {
            Log.e(IabPurchaseHandler.class.getSimpleName(), "handlePurchases getOrderId: "+purchase.getOrderId());
            Log.e(IabPurchaseHandler.class.getSimpleName(), "handlePurchases getPurchaseState: "+purchase.getPurchaseState());
            Log.e(IabPurchaseHandler.class.getSimpleName(), "handlePurchases isAcknowledged: "+purchase.isAcknowledged());

            // Only purchased items are verified. Pending and unspecified ones go straight to their
            // callbacks without a signature check, and any other state gets no callback.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                   // invalid purchase
                    if(listener != null){
                        listener.onPurchaseStateInvalidPurchase();
                    }
                    continue;
                } else {
                    Log.e(IabPurchaseHandler.class.getSimpleName(), "PurchaseState.PURCHASED: "+purchase.getOriginalJson());
                }

                // A new purchase is acknowledged first and reported as purchased only when the
                // acknowledge call answers OK. Any other answer leaves that purchase without a
                // purchased callback. Purchases already acknowledged, for example during a
                // restore, are reported at once.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Asynchronous: this callback can run after the loop and the synchronized
                    // method have returned.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if(listener != null){
                                    listener.onPurchaseStatePurchased(purchase, skuDetails);
                                }
                            }
                        }
                    });
                }else{
                    if(listener != null){
                        listener.onPurchaseStatePurchased(purchase, skuDetails);
                    }
                }
            }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Purchase pending.
                if(listener != null){
                    listener.onPurchaseStatePending();
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                if(listener != null){
                    listener.onPurchaseStateUnspecifiedState();
                }
            }
        }
    }

    /**
     * Clears skuDetails, then builds a new client only when there is none or the existing one is
     * neither connecting nor ready. An already ready client returns silently with no
     * onBillingSetupFinished, so a caller waiting for that callback gets none; isReady tells this
     * case apart.
     */
    public void connect(Activity activity){
        skuDetails = null;

        if(isConnecting()){
            if(listener != null){
                listener.onBillingConnecting();
            }
            return;
        } else if(isReady()){
            return;
        }

        // Each build replaces the previous client. enablePendingPurchases lets PENDING purchases
        // reach handlePurchases, and the listener routes every purchase update from this client.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int ibBillingFailCode = billingResult.getResponseCode();
                // FEATURE_NOT_SUPPORTED and BILLING_UNAVAILABLE share the unavailable callback and
                // OK signals readiness. Any other code goes to onBillingSetupFailed carrying the
                // raw response code.
                switch (ibBillingFailCode) {
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        if(listener != null){
                            listener.onBillingSetupFailedUnavailable(ibBillingFailCode);
                        }
                        break;
                    case BillingClient.BillingResponseCode.OK:
                        if(listener != null){
                            listener.onBillingSetupFinished();
                        }
                        break;
                    default:
                        if(listener != null){
                            listener.onBillingSetupFailed(ibBillingFailCode);
                        }
                }
            }
            // A disconnect is neither reported nor retried here. isReady then returns false, so
            // purchaseSku reports not ready until connect builds a new client.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Looks up one product of the given type and, when it is found, launches the purchase flow on
     * the activity. The purchase result arrives later through purchasesUpdatedListener. A
     * connecting client gives onBillingConnecting and any other not-ready state gives
     * onBillingNotReady, in both cases without a query.
     */
    public void purchaseSku(final String skuId, final String type, final Activity activity){
        // Cleared before the readiness checks, so even a rejected call forgets the previous
        // product.
        skuDetails = null;

        if(isConnecting()){
            if(listener != null){
                listener.onBillingConnecting();
            }
            return;
        } else if(!isReady()){
            if(listener != null){
                listener.onBillingNotReady();
            }
            return;
        }

        List<String> skuList = new ArrayList<> ();
        skuList.add(skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(type);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // Only the first entry is used, which matches the single id requested.
                            // An OK answer with a null or empty list means the id is unknown for
                            // this type.
                            if(skuDetailsList != null && skuDetailsList.size()>0) {
                                // Stored before the flow launches so purchasesUpdatedListener can
                                // pass it to handlePurchases once the purchase completes.
                                skuDetails = skuDetailsList.get(0);
                                Log.e(IabPurchaseHandler.class.getSimpleName(), "onSkuDetailsResponse mSkuDetails:"+skuDetails.getSku());

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build();
                                // The flow's outcome, including a user cancel, comes back through
                                // purchasesUpdatedListener.
                                billingClient.launchBillingFlow(activity, billingFlowParams);
                            } else{
                                if(listener != null){
                                    listener.onBillingResponseProductNotFound();
                                }
                            }
                        }else{
                            // Any non-OK answer from the details query ends here with onError.
                            if(listener != null){
                                listener.onError();
                            }
                        }
                    }
                });
    }

    /**
     * Tested before isReady in every entry point, so a connection in progress is reported as
     * connecting rather than as not ready.
     */
    public boolean isConnecting(){
        return (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING);
    }

    public boolean isReady(){
        if(billingClient != null){
            return billingClient.isReady();
        }
        return false;
    }

    /**
     * Receives purchase updates from the client built in connect. For example, a response code OK
     * with a null purchases list fails the first test and falls through to the final else, which
     * reports onBillingResponseOthersError.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                    Log.e(IabPurchaseHandler.class.getSimpleName(), "BillingClient.BillingResponseCode.OK");
                    handlePurchases(purchases, skuDetails);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                //Managed Subscription
                Log.e(IabPurchaseHandler.class.getSimpleName(), "BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED");
                // An already-owned answer becomes a success path: owned subscriptions are fetched
                // and processed as if just bought, so each valid one still triggers
                // onPurchaseStatePurchased. Only the subs type is queried, so an owned one-time
                // product produces no callback here.
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType("subs")
                        .build();
                billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            handlePurchases(list, skuDetails);
                        }
                    }
                });
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if(listener != null){
                    listener.onBillingResponseUserCancel();
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                // Reported through the same callback as an unavailable setup, with the response
                // code passed along.
                if(listener != null){
                    listener.onBillingSetupFailedUnavailable(billingResult.getResponseCode());
                }
            }else {
                // Every remaining code ends here: its debug message is logged and the generic
                // error is reported.
                Log.e(IabPurchaseHandler.class.getSimpleName(), "billingResult.getDebugMessage(): " + billingResult.getDebugMessage());
                if(listener != null){
                    listener.onBillingResponseOthersError();
                }
            }
        }
    };

    /**
     * Re-reports owned subscriptions. Each one is matched with its own product details and passed
     * alone to handlePurchases, so acknowledgement and the purchased callback happen per
     * subscription, in whatever order the lookups return. Unlike purchaseSku, it leaves the
     * skuDetails field untouched.
     */
    public void restorePurchases(){
        Log.e(IabPurchaseHandler.class.getSimpleName(), "restoreIabForAcgPurchase");

        if(isConnecting()){
            Log.e(IabPurchaseHandler.class.getSimpleName(), "restoreIabForAcgPurchase isBillingClientConnecting=true");
            if(listener != null){
                listener.onBillingConnecting();
            }
            return;
        } else if(!isReady()){
            Log.e(IabPurchaseHandler.class.getSimpleName(), "restoreIabForAcgPurchase Billing not Ready");
            if(listener != null){
                listener.onBillingNotReady();
            }
            return;
        }

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType("subs")
                .build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A non-OK query ends the restore with no callback at all.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (final Purchase purchase : list) {
                        // The try wraps each purchase separately. An exception for one, such as a
                        // purchase whose product list is empty making get(0) throw, is printed and
                        // the loop moves on.
                        try {
                            List<String> skuList = new ArrayList<>();
                            // Only the first product id is looked up, so a purchase holding
                            // several products is matched by that one alone.
                            skuList.add(purchase.getProducts().get(0));

                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                            billingClient.querySkuDetailsAsync(params.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                                         List<SkuDetails> skuDetailsList) {
                                            // Process the result.
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                // A non-OK answer or no details drops this purchase
                                                // without any callback.
                                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                                    Log.e(IabPurchaseHandler.class.getSimpleName(), "onSkuDetailsResponse skuDetailsList.get(0):" + skuDetailsList.get(0));
                                                    // A one-element list keeps each purchase paired with
                                                    // the details found for it.
                                                    List<Purchase> purchasesList = new ArrayList<>();
                                                    purchasesList.add(purchase);
                                                    handlePurchases(purchasesList, skuDetailsList.get(0));
                                                }
                                            }
                                        }
                                    });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Every call site reads the field when it runs, so callbacks still pending in the client go to
     * whichever listener is set at that moment.
     */
    public void setListener(BillingCallback listener) {
        this.listener = listener;
    }

    /**
     * Callbacks raised by the handler. The two failure callbacks that take a code receive the raw
     * BillingResponseCode. onError comes only from a failed product lookup in purchaseSku, while
     * onBillingResponseOthersError covers unexpected purchase-update codes.
     */
    public interface BillingCallback{
        void onBillingConnecting();

        void onBillingNotReady();

        void onBillingResponseUserCancel();

        void onBillingSetupFailedUnavailable(int ibBillingFailCode);
        void onBillingSetupFailed(int ibBillingFailCode);

        void onBillingResponseProductNotFound();

        void onBillingResponseOthersError();

        void onError();

        void onBillingSetupFinished();

        void onPurchaseStateInvalidPurchase();

        void onPurchaseStatePurchased(Purchase purchase, SkuDetails skuDetails);

        void onPurchaseStatePending();

        void onPurchaseStateUnspecifiedState();
    }
}
