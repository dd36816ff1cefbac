/*
 * Decides when a mid-roll ad may start during content playback, driven by repeated position
 * updates. It adds up played time only from small forward steps. When the position falls within
 * 500 ms of a configured time code and played time exceeds the minimum interval, it sets a loading
 * flag and calls onMidRoll. Otherwise it reports the seconds left until the nearest eligible time
 * code, but only when that value changes. While the loading flag is set, updates are ignored until
 * setIsMidrollLoading(false) or onPlayerPreparedOrImageStartCleanContentPlayTime clears it.
 */
package com.normedex.lib.data.ad.liad3;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class LiAdsMidRollDetector implements ILiAdsMidRollEventDetector {

    private static final String TAG = "LiAdsTimeCode";

    /**
     * Threshold in milliseconds of played time; used only when crazy mode is enabled and the
     * threshold is above 0.
     */
    private long crazyMidRollTime = -1;
    private boolean isEnableCrazyMidroll = false;
    /**
     * Played milliseconds since the last reset. Only forward steps under one second count, so
     * seeks and paused periods add nothing.
     */
    private long contentTotalPlayTimeByMillisSecond = 0;
    private ArrayList<Long> timeCodesBySecond = null;
    private long lastedPositionByMillisSecond = 0;
    /**
     * Half-width of the window around each time code: a position within ±500 ms counts as a hit.
     */
    private final long timeCodeDeviationByMillisSecond = 500;//millisSecond
    private boolean isOnMidrollLoading = false;
    private OnMidRollListener onMidRollListener;
    /**
     * Last countdown sent, so the same value is not reported on every update.
     */
    private long lastedMidRollTimeLeft = 0;
    private boolean isRemoveMidRollWhenPlayMidRollAd = false;

    /**
     * midRollCountBySecond is the minimum played seconds required before a mid-roll. With null or
     * empty timeCodes the list stays empty and every position update is blocked.
     */
    public LiAdsMidRollDetector(int midRollCountBySecond, ArrayList<Integer> timeCodes, OnMidRollListener onMidRollListener){
        this.onMidRollListener = onMidRollListener;

        timeCodesBySecond = new ArrayList<Long>();
        this.midRollCountBySecond = midRollCountBySecond;

        if(timeCodes == null || timeCodes.isEmpty()){
            Log.c(TAG, " meta time code is null ");
            return;
        }



        Iterator<Integer> ite = timeCodes.iterator();
        while(ite.hasNext()){
            Integer value = ite.next();
            long time = value.intValue();
            try{
                timeCodesBySecond.add(Long.valueOf(time));
            }catch (Exception e){}
        }

    }
    /**
     * With a count of 300 this needs more than 300000 ms of played time; an exact 300000 is not
     * enough.
     */
    private boolean isPlayTimeGreaterThanMidRollCount(int midRollCountBySecond){
        return contentTotalPlayTimeByMillisSecond > (midRollCountBySecond * 1000);
    }
    private final long POSITION_CHANGE_LOG_INTERVAL = 1000;
    private long positionChangeIntervalAccumulationForLog = 0;

    /**
     * Adds up absolute position changes and returns true once more than 1000 ms has built up, then
     * starts over, so logs appear about once per second of movement.
     */
    private boolean isPrintLog(long positionByMillisSecond){
        long interval = Math.abs(positionByMillisSecond - lastedPositionByMillisSecond);
        positionChangeIntervalAccumulationForLog += interval;
        if(positionChangeIntervalAccumulationForLog > POSITION_CHANGE_LOG_INTERVAL){
            positionChangeIntervalAccumulationForLog = 0;
            return true;
        }else{
            return false;
        }
    }


    @Override
    public void onPlayerPreparedOrImageStartCleanContentPlayTime() {

        setIsMidrollLoading(false);
        contentTotalPlayTimeByMillisSecond = 0;
        Log.c("LiAdsV3", " onPlayerPreparedOrImageStartCleanContentPlayTime ");
    }

    @Override
    public void onContentVideoSeekComplete() {
        if(isPlayTimeGreaterThanMidRollCount(midRollCountBySecond)){
            onMidRollListener.onMidRoll(0, lastedPositionByMillisSecond);
        }
    }
    @Override
    public void setIsRemoveMidRollWhenPlayMidRollAd(boolean isRemoveMidRollWhenPlayMidRollAd) {
        this.isRemoveMidRollWhenPlayMidRollAd = isRemoveMidRollWhenPlayMidRollAd;
    }

    @Override
    public void setIsMidrollLoading(boolean isMidrollLoading){
        this.isOnMidrollLoading = isMidrollLoading;
    }


    @Override
    public void onContentVideoPositionChange(long positionByMillisSecond){
        if(isOnMidrollLoading){
            if(isPrintLog(positionByMillisSecond)){
                Log.c(TAG, TAG + " isOnMidRollLoading is true, do not counting , position = "+ positionByMillisSecond);
            }
            return;
        }

        if(timeCodesBySecond == null || timeCodesBySecond.isEmpty()){
            if(isPrintLog(positionByMillisSecond)){
                Log.c(TAG, TAG + " onContentVideoPositionChange(" + positionByMillisSecond + ") , no time code, blocked");
            }
            return;
        }

        // If the last position was 10000 and now is 10400, 400 ms is added; a jump to 60000 or any
        // backward step adds nothing.
        long timeDifferenceByMillisSecond = positionByMillisSecond - this.lastedPositionByMillisSecond;
        if(timeDifferenceByMillisSecond > 0 && timeDifferenceByMillisSecond < 1000){
            // only small forward steps count as played content time
            this.contentTotalPlayTimeByMillisSecond = this.contentTotalPlayTimeByMillisSecond + timeDifferenceByMillisSecond;
        }


        if(isPrintLog(positionByMillisSecond)) {
            if((midRollCountBySecond - (contentTotalPlayTimeByMillisSecond/1000f)) <= 0){
                Log.j(TAG, " playTimeIsExceedMinInterval! it can play mid-roll. contentTotalPlayTimeByMillisSecond = " + contentTotalPlayTimeByMillisSecond + ", min_interval : " + midRollCountBySecond + ", last second = " + (midRollCountBySecond - (contentTotalPlayTimeByMillisSecond/1000f)) + ", timeCodesBySecond = " + timeCodesBySecond + ", positionByMillisSecond = " + positionByMillisSecond/1000);
            }else{
                Log.e(TAG, " contentTotalPlayTimeByMillisSecond = " + contentTotalPlayTimeByMillisSecond + ", min_interval : " + midRollCountBySecond + ", last second = " + (midRollCountBySecond - (contentTotalPlayTimeByMillisSecond/1000f))+ ", timeCodesBySecond = " + timeCodesBySecond +  ", positionByMillisSecond = " + positionByMillisSecond/1000);
            }
        }


        // Updated after the difference is taken, so the next call measures from this position.
        this.lastedPositionByMillisSecond = positionByMillisSecond;
        // Crazy mode fires on played time alone, at the current position in milliseconds, whatever
        // the time codes are.
        if(isEnableCrazyMidroll && crazyMidRollTime > 0 && contentTotalPlayTimeByMillisSecond > crazyMidRollTime){
            this.isOnMidrollLoading = true;
            this.onMidRollListener.onMidRoll(1, positionByMillisSecond);

        }else{
            ArrayList<Long> timeLeftList = new ArrayList<Long>();
            for(long crrentTimeCodeBySecond : timeCodesBySecond){

                long crrentTimeCodeByMillisSecond = crrentTimeCodeBySecond * 1000;
                // Time code 120 gives the open window (119500, 120500). A hit ends the loop even
                // when play time is too short, so no countdown is reported on that update.
                if(positionByMillisSecond > (crrentTimeCodeByMillisSecond - timeCodeDeviationByMillisSecond) && positionByMillisSecond < (crrentTimeCodeByMillisSecond + timeCodeDeviationByMillisSecond)){
                    if(isPlayTimeGreaterThanMidRollCount(midRollCountBySecond)){
                        isOnMidrollLoading = true;
                        onMidRollListener.onMidRoll(1, crrentTimeCodeBySecond);
                    }
                    break;

                }else{
                    // Seconds until this time code, compared with the seconds of required play
                    // still missing. With count 300 and 200 s played, 100 s are missing; a code
                    // 150 s ahead is eligible, one 50 s ahead is not.
                    long timeInterval = crrentTimeCodeBySecond - positionByMillisSecond/1000;

                    long periodTime = (midRollCountBySecond - (contentTotalPlayTimeByMillisSecond/1000));
                    if(periodTime < 0){
                        periodTime = 0;
                    }

                    if(timeInterval > 0 && timeInterval > periodTime){
                        timeLeftList.add(Long.valueOf(timeInterval));
                    }
                }
            }


            if(timeLeftList.isEmpty()){
                return;
            }
            // The nearest eligible time code; for example, eligible values 150 and 400 report 150.
            long timeLeftToCallMidRollBySecond = Collections.min(timeLeftList);
            if(this.lastedMidRollTimeLeft == timeLeftToCallMidRollBySecond){
                return;
            }

            this.lastedMidRollTimeLeft = timeLeftToCallMidRollBySecond;
            if(onMidRollListener != null){
                onMidRollListener.timeLeftToCallMidroll(timeLeftToCallMidRollBySecond);
            }
        }
    }

    /**
     * Overwritten by the constructor, so 9999 never takes effect.
     */
    private int midRollCountBySecond = 9999;

    @Override
    public void setCrazyMidroll(boolean isEnableCrazyMidroll, long crazyMidRollTime) {
        this.isEnableCrazyMidroll = isEnableCrazyMidroll;
        this.crazyMidRollTime = crazyMidRollTime;
    }
}
