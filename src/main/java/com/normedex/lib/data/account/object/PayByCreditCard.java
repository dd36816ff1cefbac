/*
 * Holds only an error code and a message, both empty by default.
 */
package com.normedex.lib.data.account.object;

public class PayByCreditCard {
    public String errorCode = "";
    public String errorMsg = "";
}
