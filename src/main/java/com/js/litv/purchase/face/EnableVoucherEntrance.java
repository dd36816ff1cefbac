/*
 * Acts only as a pass-through: it opens PurchaseActivity with the "focusView" extra set to
 * "Coupon" and then finishes itself.
 */
package com.js.litv.purchase.face;

import android.content.Intent;
import android.os.Bundle;

import display.DisplayActivity;

public class EnableVoucherEntrance extends DisplayActivity{
    private final String screenName = "JSPurchase(Coupon)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("focusView", "Coupon");
            startActivity(intent);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so the entrance closes right after launching
        // PurchaseActivity.
        this.finish();
    }
}
