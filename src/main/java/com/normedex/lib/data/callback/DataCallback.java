/*
 * Hands a request's outcome back: Success with parsed data, Fail with an error.
 */
package com.normedex.lib.data.callback;

import app.error.ServiceError;

import app.config2.DataObject;

public interface DataCallback {
    public void Success(DataObject response);

    public void Fail(ServiceError response);
}
