/*
 * Wraps one purchase details string, which is empty by default.
 */
package com.normedex.lib.data.account.object;

public class Purchase {
    public String Details = "";
}
