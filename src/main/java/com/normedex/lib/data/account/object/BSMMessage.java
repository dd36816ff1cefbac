/*
 * Subject and body text for the message part of BSMResult.
 */
package com.normedex.lib.data.account.object;

public class BSMMessage {
    public String subject = "";
    public String body = "";
}
