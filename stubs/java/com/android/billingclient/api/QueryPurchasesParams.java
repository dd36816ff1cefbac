// Stand-in for com.android.billingclient.api.QueryPurchasesParams (Google Play Billing 5.x, not served here).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return params;
        }
    }
}
