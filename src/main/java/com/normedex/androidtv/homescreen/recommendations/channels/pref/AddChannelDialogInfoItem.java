package com.normedex.androidtv.homescreen.recommendations.channels.pref;

/**
 * Hold the data of each channel.
 */

public class AddChannelDialogInfoItem {

    public long channelId = 0;

    public boolean isApply = false;

    /**
     * Starts at -1, which no recorded cancel time will be.
     */
    public long userCancelTimeMillis = -1;

    public int userCancelTimes = 0;
}
