// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing 5.x, not served here).
// No store stands behind it: it connects, owns no purchases, finds no products, and a purchase flow
// ends unpaid (USER_CANCELED). Callbacks arrive on the main thread after the call returns, as the
// real client delivers them. Only tests (in this package) may stock its products (the field below).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    // Test-only: products the store offers. No app code sets them, so the app always meets an
    // empty store. The store holds no purchase: a launched flow is cancelled.
    static final List<SkuDetails> offeredForTest = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        if (isReady()) {
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            return;
        }
        connectionState = ConnectionState.CONNECTING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionState = ConnectionState.CONNECTED;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            post(listener, new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : offeredForTest) {
            if (params.getSkusList().contains(details.getSku()) && params.getSkuType().equals(details.getType())) {
                found.add(details);
            }
        }
        post(listener, new BillingResult(BillingResponseCode.OK, ""), found);
    }

    private void post(final SkuDetailsResponseListener listener, final BillingResult result, final List<SkuDetails> list) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, list);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        final BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED, "No store: the purchase was not made.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code;
        if (!isReady()) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            code = BillingResponseCode.ITEM_NOT_OWNED;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(code, ""));
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result;
        final List<Purchase> owned = new ArrayList<>();
        if (!isReady()) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, owned);
            }
        });
    }
}
