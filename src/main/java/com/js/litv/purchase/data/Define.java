/*
 * Holds one shared int constant, PURCHASE_VOD_REQUEST_CODE, for use as a request code.
 */
package com.js.litv.purchase.data;

public class Define {
    public static final int PURCHASE_VOD_REQUEST_CODE = 4626;
}
