/*
 * Describes the schedule of one ad break: start and end times in milliseconds, a mid-roll or
 * post-roll type code, and a time code with its duration. Fields change only through setters that
 * do no checks, and toString renders the times as local clock times and the type as text.
 */
package com.normedex.lib.data.ad.liad3.obj;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LiAdsAdScheduledTime {
    public static final int AD_TYPE_MIDROLL = 0;
    public static final int AD_TYPE_POSTROLL = 1;
    public static final int AD_TYPE_UNKNONWN = -1;
    /**
     * Marks a start or end time that was never set; toString still formats it, as one millisecond
     * before the epoch, which prints 23:59:59 in a UTC zone.
     */
    public static final int NO_SCHEDULE_TIME = -1;

    private long adStartTime = NO_SCHEDULE_TIME;
    private long adEndTime = NO_SCHEDULE_TIME;

    private int adType = AD_TYPE_UNKNONWN;

    private long adTimeCode = 0;
    private long adTimeCodeDuration = 0;

    public LiAdsAdScheduledTime() {
    }

    /**
     * Treats the value as epoch milliseconds and formats only hours, minutes and seconds in the
     * device's default time zone, dropping the date; for example, 3,600,000 prints 01:00:00 in
     * UTC. A new formatter is created on each call instead of being shared.
     */
    private String getScheduleTime(final long timeInMillis) {
        Date date = new Date(timeInMillis);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }

    public long getAdEndTime() {
        return adEndTime;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public long getAdTimeCodeDuration() {
        return adTimeCodeDuration;
    }

    public long getAdTimecode() {
        return adTimeCode;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Any value other than the two known types, including the default -1, falls through to
     * unknown.
     */
    public String getReadableAdType() {
        String result = "unknown";

        switch (adType) {
            case AD_TYPE_MIDROLL:
                result = "mid-roll";
                break;

            case AD_TYPE_POSTROLL:
                result = "post-roll";
                break;
        }

        return result;
    }

    public void setAdEndTime(final long adEndTime) {
        this.adEndTime = adEndTime;
    }

    public void setAdStartTime(final long adStartTime) {
        this.adStartTime = adStartTime;
    }

    public void setAdTimeCodeDuration(final long adTimeCodeDuration) {
        this.adTimeCodeDuration = adTimeCodeDuration;
    }

    public void setAdTimecode(final long adTimecode) {
        this.adTimeCode = adTimecode;
    }

    public void setAdType(final int adType) {
        this.adType = adType;
    }

    @Override
    public String toString() {
        return "LiAdsAdScheduledTime{" +
                "adStartTime=" + getScheduleTime(adStartTime) +
                ", adEndTime=" + getScheduleTime(adEndTime) +
                ", adTimeCode=" + adTimeCode +
                ", adTimeCodeDuration=" + adTimeCodeDuration +
                ", adType=" + getReadableAdType() +
                '}';
    }
}
