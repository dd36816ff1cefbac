package com.normedex.lib.common.account;

import android.app.Activity;

import com.normedex.lib.utils.Log;

import app.intent.LoginIntents;

/**
 * Opens the account page (the login screen in account-info mode, request 517) for a product.
 */
public class AccountPageLauncher {

    public static void open(Activity activity, String product) {
        Log.b("AccountPageLauncher", "open account page from " + product);
        LoginIntents.requestAccountInfo(activity);
    }
}
