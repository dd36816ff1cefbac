/*
 * Response with error code, message, an entity count string and ApplyFromAppEntity entries.
 */
package com.normedex.lib.data.account.object;

import java.util.List;

public class ApplyFromApp {
    public String errorCode = "";
    public String errorMsg = "";
    public String entityNum = "";
    public List<ApplyFromAppEntity> entities = null;
}
