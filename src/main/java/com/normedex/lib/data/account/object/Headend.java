/*
 * Wraps a single headend id string, which is empty by default.
 */
package com.normedex.lib.data.account.object;

public class Headend {
    public String headend_id = "";
}
