/*
 * Holds an alternate phone as code, message and data strings.
 */
package com.normedex.lib.data.account.object;

public class AltPhone {
    public String code = "";
    public String message = "";
    public String data = "";
}
