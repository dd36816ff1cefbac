/*
 * Carries the service's result string from Auth.clearKey; getData returns the object itself and
 * parseJson ignores its input, so result changes only through setResult.
 */
package com.normedex.lib.data.parentalcontrol;

import app.config2.DataObject;

public class ClearKey extends DataObject {
    public String result = "";

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return ClearKey.class;
    }

    @Override
    public void parseJson(String dataJsonString) {

    }
}
