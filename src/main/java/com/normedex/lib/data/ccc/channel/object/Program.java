/*
 * Models one scheduled program and derives its ad slots from it. getPlayoutAdTimeCodes turns the
 * paired time_codes and timecode_durations lists into midroll windows plus a trailing postroll,
 * and falls back to a postroll-only list when either list is missing or empty. Both paths anchor
 * the schedule to the program's own start when it is airing now, or otherwise to the current time,
 * and both parse length as a number. getPlayoutAdTimeCodesAndShiftRealTime can then move such a
 * list forward in time, and the string helpers render the two timecode lists as comma-separated
 * text.
 */
package com.normedex.lib.data.ccc.channel.object;

import com.normedex.lib.data.ad.liad3.obj.LiAdsAdScheduledTime;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

public class Program {

    public int rating;
    public static final String TAG = "Program";

    public int id = 0;
    public String callsign = "";
    public String content_id = "";
    public String content_type = "";
    public String asset_id = "";
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public String station_id = "";

    /**
     * Epoch milliseconds: compared directly with System.currentTimeMillis() when deciding whether
     * the program is on air.
     */
    public long start_time = 0;

    public long end_time = 0;

    /**
     * Parsed with Long.parseLong and added straight to millisecond timestamps when placing the
     * postroll, so it must hold a plain integer in that same unit; null or non-numeric text makes
     * ad scheduling throw.
     */
    public String length;
    public int description_id = -1;

    public String series_id = "";

    /**
     * Midroll positions in seconds from the playout start, paired by index with
     * timecode_durations.
     */
    public ArrayList<Integer> time_codes;

    /**
     * Midroll durations in seconds; entry i belongs to time_codes entry i, and any extra entries
     * in the longer of the two lists are ignored.
     */
    public ArrayList<Integer> timecode_durations;

    public String season = "";
    public String episode = "";
    public String video_type = "";
    public String group_id = "";
    public String episode_zero_content_id = "";

    /**
     * Builds a single-entry list holding only a postroll, for programs with no usable midroll
     * data; the postroll runs from playout start plus length to playout end.
     */
    private ArrayList<LiAdsAdScheduledTime> getPlayoutAdPostrollWhenNoTimeCodes(boolean isForceGetLiAd) {
        ArrayList<LiAdsAdScheduledTime> liAdsAdScheduledTimes = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        long playStartTime = currentTime;
        long playEndTime = this.end_time;
        // On air and not forced: keep the real schedule so the postroll lands at its broadcast
        // time. Otherwise the program's full span is replayed from now: with start 1,000,000, end
        // 1,060,000 and now 2,000,000, playout runs from 2,000,000 to 2,060,000, and length 50000
        // puts the postroll at 2,050,000 to 2,060,000.
        if (this.start_time <= currentTime && currentTime <= this.end_time && !isForceGetLiAd) {
            playStartTime = this.start_time;
        } else {
            playEndTime = this.end_time - this.start_time + currentTime;
        }
        long postrollStartTime = playStartTime + Long.parseLong(this.length);
        long postrollEndTime = playEndTime;
        LiAdsAdScheduledTime postrollAd = new LiAdsAdScheduledTime();
        // 1 = postroll
        postrollAd.setAdType(1);
        postrollAd.setAdStartTime(postrollStartTime);
        postrollAd.setAdEndTime(postrollEndTime);
        Log.e(TAG, "Program postroll ad = " + postrollAd);
        liAdsAdScheduledTimes.add(postrollAd);
        return liAdsAdScheduledTimes;
    }

    /**
     * Returns midroll windows in time_codes order, followed by one postroll. Only the first
     * min(time_codes size, timecode_durations size) pairs are used. Each midroll start adds the
     * durations of all earlier midrolls, so time codes count content time and every ad pushes
     * later ones back.
     */
    public ArrayList<LiAdsAdScheduledTime> getPlayoutAdTimeCodes(boolean isForceGetLiAd) {
        Log.e(TAG, "getPlayoutAdTimeCodes:");
        int maxMidrollCount = 0;
        ArrayList<LiAdsAdScheduledTime> liAdsAdScheduledTimes = new ArrayList<>();
        if (this.time_codes == null || this.time_codes.size() == 0) {
            // no time code
            return getPlayoutAdPostrollWhenNoTimeCodes(isForceGetLiAd);
        }
        Log.e(TAG, "getPlayoutAdTimeCodes:: " + this.time_codes.size());
        if (this.timecode_durations == null || this.timecode_durations.size() == 0) {
            // no timecode_durations
            return getPlayoutAdPostrollWhenNoTimeCodes(isForceGetLiAd);
        }
        Log.e(TAG, "getPlayoutAdTimeCodes:: " + this.timecode_durations.size());
        // Pairs beyond the shorter list have no partner, so the count is the smaller size; for
        // example, 3 time codes and 2 durations give 2 midrolls.
        if (this.time_codes.size() != this.timecode_durations.size()) {
            if (this.time_codes.size() > this.timecode_durations.size()) {
                maxMidrollCount = this.timecode_durations.size();
            } else if (this.time_codes.size() < this.timecode_durations.size()) {
                maxMidrollCount = this.time_codes.size();
            }
        } else {
            maxMidrollCount = this.time_codes.size();
        }
        Log.e(TAG, title + ", maxMidrollCount = " + maxMidrollCount);

        liAdsAdScheduledTimes.clear();

        long currentTime = System.currentTimeMillis();
        long playStartTime = currentTime;
        long playEndTime = this.end_time;
        // Same anchoring rule as the postroll-only path: the real start when airing and not
        // forced, otherwise a span of equal length starting now.
        if (this.start_time <= currentTime && currentTime <= this.end_time && !isForceGetLiAd) {
            playStartTime = this.start_time;
        } else {
            playEndTime = this.end_time - this.start_time + currentTime;
        }
        long adStartTime = playStartTime;
        long adEndTime = playEndTime;
        long reservedAdDuration = 0;
        for (int i = 0; i < maxMidrollCount; i++) {
            long timecode = this.time_codes.get(i);
            long duration = this.timecode_durations.get(i);
            timecode = timecode * 1000;
            duration = duration * 1000;
            // Example with playout start P, time_codes [60,120] and durations [30,30]: the first
            // ad runs P+60000 to P+90000 and reserved becomes 30000; the second runs P+150000 to
            // P+180000 and reserved becomes 60000.
            adStartTime = playStartTime + timecode + reservedAdDuration;
            adEndTime = playStartTime + timecode + duration + reservedAdDuration;
            reservedAdDuration += duration;
            LiAdsAdScheduledTime midrollAd = new LiAdsAdScheduledTime();
            // 0 = midroll
            midrollAd.setAdType(0);
            midrollAd.setAdStartTime(adStartTime);
            midrollAd.setAdEndTime(adEndTime);
            // The stored timecode and duration are converted back to seconds.
            midrollAd.setAdTimecode(timecode / 1000);
            midrollAd.setAdTimeCodeDuration(duration / 1000);
            liAdsAdScheduledTimes.add(midrollAd);
            Log.e(TAG, "Program midroll ad = " + midrollAd);
        }
        // Content length plus all inserted midroll time; in the example above the postroll starts
        // at P + length + 60000 and ends at the playout end.
        long postrollStartTime = playStartTime + Long.parseLong(this.length) + reservedAdDuration;
        long postrollEndTime = playEndTime;
        LiAdsAdScheduledTime postrollAd = new LiAdsAdScheduledTime();
        // 1 = postroll
        postrollAd.setAdType(1);
        postrollAd.setAdStartTime(postrollStartTime);
        postrollAd.setAdEndTime(postrollEndTime);
        Log.e(TAG, "Program postroll ad = " + postrollAd);
        liAdsAdScheduledTimes.add(postrollAd);

        return liAdsAdScheduledTimes;
    }

    /**
     * Shifts every ad forward by the smallest distance between now and any ad's end time. It
     * returns the same ad objects, modified in place, in a new list, and returns null for a null
     * or empty input.
     */
    public ArrayList<LiAdsAdScheduledTime> getPlayoutAdTimeCodesAndShiftRealTime(ArrayList<LiAdsAdScheduledTime> theAds) {
        Log.e(TAG, "getPlayoutAdTimeCodesAndShiftRealTime:");
        if (null == theAds || theAds.size() == 0) {
            return null;
        }
        long vDeltaFirstTimecodeTime = System.currentTimeMillis();
        long vStartTime = System.currentTimeMillis();
        long vEndTime = System.currentTimeMillis();
        // Seeded with the current epoch time as an upper bound; the loop keeps the smallest
        // absolute gap between now and an ad end.
        long vLongestDiffTime = System.currentTimeMillis();
        long vTemp_time = vEndTime;
        for (LiAdsAdScheduledTime ad : theAds) {
            if (ad.getAdStartTime() < vStartTime) {
                vStartTime = ad.getAdStartTime();
            }
            // Example: with now at 1,000,000 and ad ends at 900,000 and 1,200,000, the gaps are
            // 100,000 and 200,000, so every ad moves 100,000 later. The gap is absolute, so the
            // shift is always forward.
            if (Math.abs(vDeltaFirstTimecodeTime - ad.getAdEndTime()) <= vLongestDiffTime) {
                vLongestDiffTime = Math.abs(vDeltaFirstTimecodeTime - ad.getAdEndTime());
                vTemp_time = ad.getAdEndTime();
            }
        }

        vEndTime = vTemp_time;
        ArrayList<LiAdsAdScheduledTime> vNewScheduleTimes = new ArrayList<>();
        for (LiAdsAdScheduledTime ad : theAds) {
            ad.setAdStartTime(ad.getAdStartTime() + vLongestDiffTime);
            ad.setAdEndTime(ad.getAdEndTime() + vLongestDiffTime);
            vNewScheduleTimes.add(ad);
        }
        return vNewScheduleTimes;
    }

    /**
     * Joins timecode_durations with commas, so [30,15] gives "30,15"; returns an empty string when
     * the list is null or empty.
     */
    public String getTimeCodesDurationsString() {
        StringBuilder vSb = new StringBuilder();
        if (timecode_durations != null && timecode_durations.size() > 0) {
            Log.e(TAG, "getTimeCodesDurationsString timecode_durations != null ");
            for (int i = 0; i < this.timecode_durations.size(); i++) {
                Integer timecode = this.timecode_durations.get(i);
                vSb.append(timecode);
                if (i < this.timecode_durations.size() - 1) {
                    vSb.append(",");
                }
            }
        }
        return vSb.toString();
    }

    /**
     * Same comma-joined form for time_codes; returns an empty string when the list is null or
     * empty.
     */
    public String getTimeCodesString() {
        StringBuilder vSb = new StringBuilder();
        if (time_codes != null && time_codes.size() > 0) {
            for (int i = 0; i < this.time_codes.size(); i++) {
                Integer timecode = this.time_codes.get(i);
                vSb.append(timecode);
                if (i < this.time_codes.size() - 1) {
                    vSb.append(",");
                }
            }
        }
        return vSb.toString();
    }

    /**
     * Returns the field's own list, not a copy, so changes by the caller affect this program; may
     * be null.
     */
    public ArrayList<Integer> getVodChannelAdTimeCodes() {
        return this.time_codes;
    }

}
