/*
 * One package prompt: a free flag, message text and two button labels.
 */
package com.normedex.lib.data.account.object;

public class BuyOrNotMessageEntity {
    public boolean isFree = false;
    public String packageId;
    public String message;
    public String buttonLeft;
    public String buttonRight;
}
