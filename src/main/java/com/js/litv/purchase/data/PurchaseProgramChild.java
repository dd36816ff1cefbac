/*
 * Declares six constants with no fields or methods of their own.
 */
package com.js.litv.purchase.data;

public enum PurchaseProgramChild {
    CONSUMPTION_RECORD,
    ENABLED_SERVICE,
    ENABLE_VOUCHER,
    ENABLE_VOUCHER_FAKE,
    PURCHASE_PROGRAM,
    SETTING,

}
