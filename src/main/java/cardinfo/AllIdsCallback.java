/*
 * Turns a card reading into the start of the id chain. When the card looks usable, it stores the
 * card id in slot 0 of the shared four-slot array and asks the handler for a token through a new
 * IdsCallback, which fills the remaining slots. Otherwise it reports failure to the AllIdsListener
 * with whatever the array holds. The slots are ordered card id, token, subsid, custid.
 */
package cardinfo;

import com.normedex.lib.utils.Log;

/**
 * Receives the card info and, when a card id is available, starts the token request.
 */
class AllIdsCallback implements CardInfoHandler.CardInfoListener {
    final CardInfoHandler handler;
    final String[] ids;
    final CardInfoHandler.AllIdsListener listener;

    AllIdsCallback(CardInfoHandler h, final String[] ids, final CardInfoHandler.AllIdsListener l) {
        handler = h;
        this.ids = ids;
        listener = l;
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onCardInfo(String cardId, String innerId, String expireDate, String calStatus, String nation) {
        final IdsCallback idsCallback = new IdsCallback(this);

        // Only a status of "1" (case ignored) together with a non-empty card id counts as
        // readable. For example, status "0" or a null or "" id takes the failure branch with all
        // four slots still "".
        if (calStatus != null && calStatus.equalsIgnoreCase("1") && cardId != null && !cardId.equalsIgnoreCase("")) {
            ids[0] = cardId;
            handler.requestToken(cardId, idsCallback);
        } else {
            Log.b("GetCnsCardInfoHandler", "beforeBuildPurchaseDialog getAllIds 未插卡片或是取不到card id");
            if (listener != null) {
                listener.onFail("無法取得會員相關資料。(請確認智慧卡有安裝正確)", ids[0], ids[1], ids[2], ids[3]);
            }
        }
    }

    @Override
    public void onConnectFailed() {
        Log.e("GetCnsCardInfoHandler", "getAllIds onServiceConnectFailed ");
        // Reports only while slot 0 is still empty, so a connect failure after a card id was
        // stored stays silent here.
        if (listener != null && ids[0].equalsIgnoreCase("")) {
            listener.onFail("無法取得會員相關資料。(請確認是使用正確機上盒型號)", ids[0], ids[1], ids[2], ids[3]);
        }
    }
}
