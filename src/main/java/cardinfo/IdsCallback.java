/*
 * Continues the chain that AllIdsCallback starts. A received token goes into slot 1 and triggers
 * requestSubscriptions with this same object as listener. That reply fills slots 2 and 3 and ends
 * in onAllIdsReceived. Either failure calls onFail with the slots gathered so far, so a
 * subscription failure still carries the card id and token.
 */
package cardinfo;

/**
 * Chains the token request into the subscription request and reports the collected ids.
 */
class IdsCallback implements CardInfoHandler.IdsListener {
    final AllIdsCallback allIds;

    IdsCallback(AllIdsCallback c) {
        allIds = c;
    }

    @Override
    public void onIdsFailed() {
        if (allIds.listener != null) {
            allIds.listener.onFail("無法取得會員相關資料。(subsid/custid)",
                    allIds.ids[0],
                    allIds.ids[1],
                    allIds.ids[2],
                    allIds.ids[3]);
        }
    }

    @Override
    public void onTokenReceived(String token) {
        // The token is stored before the second request, so a failure of that request can still
        // report it.
        allIds.ids[1] = token;
        allIds.handler.requestSubscriptions(token, this);
    }

    @Override
    public void onTokenFailed() {
        if (allIds.listener != null) {
            allIds.listener.onFail(
                    "無法取得會員相關資料。(token)",
                    allIds.ids[0],
                    allIds.ids[1],
                    allIds.ids[2],
                    allIds.ids[3]);
        }
    }

    @Override
    public void onIdsReceived(String subsid, String custid) {
        allIds.ids[2] = subsid;
        allIds.ids[3] = custid;
        if (allIds.listener != null) {
            allIds.listener.onAllIdsReceived(allIds.ids[0], allIds.ids[1], subsid, custid);
        }
    }
}
