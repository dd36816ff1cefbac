/*
 * Response with error code, message, entity count string and BuyOrNotMessageEntity entries.
 */
package com.normedex.lib.data.account.object;

import java.util.List;

public class BuyOrNotMessage {
    public String errorCode = "";
    public String errorMsg = "";
    public String entityNum = "";
    public List<BuyOrNotMessageEntity> entities = null;
}
