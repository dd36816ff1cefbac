/*
 * Result code and message plus Purchase, client and message parts, which stay null until set.
 */
package com.normedex.lib.data.account.object;

public class BSMResult {

    public String Result_code = "";
    public String Result_message = "";
    public Purchase Purchase = null;
    public BSMClient Client = null;
    public BSMMessage message = null;

}
