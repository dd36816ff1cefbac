package com.normedex.lib.common.device;

/**
 * Whether a client (named as ClientInfo names it) sells subscriptions. Every client does except
 * the free TV build ("LTFRE" codes), whose users cannot subscribe.
 */
public class ClientChecker {

    public static boolean isSubscribed(String clientName) {
        return clientName != null && !clientName.toUpperCase().startsWith("LTFRE");
    }
}
