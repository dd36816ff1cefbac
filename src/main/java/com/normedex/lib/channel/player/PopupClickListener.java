/*
 * A click on the action button asks the popup's lineup to add the stored program entry to
 * favorites.
 */
package com.normedex.lib.channel.player;

import lineup.EpgEntry;

import android.view.View;

class PopupClickListener implements View.OnClickListener {
    final AnchoredPopup popup;
    final EpgEntry entry;
    PopupClickListener(AnchoredPopup popup, EpgEntry entry) {
        this.popup = popup;
        this.entry = entry;
    }
    @Override
    public void onClick(View actionView) {
        TVPlayerSqliteClientNewLineup.requestAddFavorite(popup.instance, entry);
    }
}
