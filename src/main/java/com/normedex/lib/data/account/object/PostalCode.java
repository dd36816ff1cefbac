/*
 * Has the same code, message and data shape as AltPhone, but for a postal code.
 */
package com.normedex.lib.data.account.object;

public class PostalCode {
    public String code = "";
    public String message = "";
    public String data = "";
}
