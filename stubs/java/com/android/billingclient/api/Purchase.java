// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing 5.x, not served here):
// the members the app reads. The billing stand-in answers unpaid, so no purchase is ever made.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private String originalJson;
    private String signature;
    private String orderId;
    private String purchaseToken;
    private long purchaseTime;
    private int purchaseState;
    private boolean acknowledged;
    private boolean autoRenewing;
    private final List<String> products = new ArrayList<>();

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public List<String> getProducts() {
        return products;
    }

    public List<String> getSkus() {
        return products;
    }
}
