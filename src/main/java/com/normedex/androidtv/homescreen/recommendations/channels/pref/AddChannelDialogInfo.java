package com.normedex.androidtv.homescreen.recommendations.channels.pref;

import java.util.HashMap;

/**
 * Hold the data of whole dialog.
 */

public class AddChannelDialogInfo {

    /**
     * One item per key; putting an existing key replaces its item.
     */
    public HashMap<Long, AddChannelDialogInfoItem> itemMap = new HashMap<>();
}
