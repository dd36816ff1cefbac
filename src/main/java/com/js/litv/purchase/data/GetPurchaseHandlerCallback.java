/*
 * Receives an asynchronous result: either complete with a response or error.
 */
package com.js.litv.purchase.data;

import app.error.ServiceError;

public abstract class GetPurchaseHandlerCallback {

    public abstract void complete(Object response);

    public abstract void error(ServiceError error);
}
