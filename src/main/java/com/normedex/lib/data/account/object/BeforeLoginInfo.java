/*
 * Mobile number and passcode pair, both empty strings by default.
 */
package com.normedex.lib.data.account.object;

public class BeforeLoginInfo {
    public String mobile = "";
    public String passcode = "";
}
