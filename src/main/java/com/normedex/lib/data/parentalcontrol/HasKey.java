/*
 * Carries whether a parental-control code is stored. It defaults to false, which is what hasKey
 * sends when no user is set, and getData returns the object itself.
 */
package com.normedex.lib.data.parentalcontrol;

import app.config2.DataObject;

public class HasKey extends DataObject {
    public boolean result = false;

    public void setResult(boolean result) {
        this.result = result;
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public Class<?> getDataClass() {
        return HasKey.class;
    }

    @Override
    public void parseJson(String dataJsonString) {

    }
}
