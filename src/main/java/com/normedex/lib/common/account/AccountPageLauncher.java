package com.normedex.lib.common.account;

import android.app.Activity;

import com.normedex.lib.utils.Log;

import app.intent.PurchaseIntents;

/**
 * Opens the page to subscribe to a product: the purchase centre (request 512) on the product's
 * package group ("HIKIDS": the kids package, group KIDS).
 */
public class AccountPageLauncher {

    public static void open(Activity activity, String product) {
        Log.b("AccountPageLauncher", "open account page from " + product);
        PurchaseIntents.startPurchase(activity, product, "", product, "P", "HIKIDS".equals(product) ? "KIDS" : product, false);
    }
}
