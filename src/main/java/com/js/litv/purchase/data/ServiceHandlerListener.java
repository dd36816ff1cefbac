/*
 * Callback type that onActivityResult invokes after each login activity result.
 */
package com.js.litv.purchase.data;

public abstract class ServiceHandlerListener
{
    public abstract void onLoginBack(int requestCodePurchase, int resultCode, boolean isLoginOK);
}
