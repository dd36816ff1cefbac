/*
 * Decides when a scheduled mid-roll is due by comparing each reported content position against the
 * whole-second time codes of the schedule's adType 0 entries, then reports either the trigger or a
 * countdown in seconds through OnMidRollListener. A trigger needs a position within one second of
 * a time code and more accumulated play than the configured threshold, where only small forward
 * steps count as play. Firing sets the loading flag, which blocks detection until
 * setIsMidrollLoading(false) or onPlayerPreparedOrImageStartCleanContentPlayTime clears it, and
 * the fired entry is removed from the detector's own copy of the schedule.
 */
package com.normedex.lib.data.ad.liad3;

import com.normedex.lib.data.ad.liad3.obj.LiAdsAdScheduledTime;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Collections;

public class LiAdsAdScheduleMidRollEventDetector implements ILiAdsMidRollEventDetector {
    private final static String TAG = "LiAdsTimeCode";

    /**
     * Shallow copy of the constructor's schedule, so removing fired entries never changes the
     * caller's list; stays null when the constructor gets a null or empty list.
     */
    private ArrayList<LiAdsAdScheduledTime> liAdsAdScheduledTimes = null;
    private long lastedPositionByMillisSecond = 0;
    private long contentTotalPlayTimeByMillisSecond = 0; // 過濾因seek帶來的大幅畫面變化
    private final long timeCodeDeviationByMillisSecond = 1000; // 偏差1秒
    private OnMidRollListener<LiAdsAdScheduledTime> onMidRollListener;
    /**
     * Seconds of accumulated play required before any time code may trigger; also the base of the
     * countdown filter.
     */
    private int midRollCountBySecond;

    private boolean hasMidRoll = false;
    /**
     * Set when onMidRoll fires from a time code; while true, position updates only feed the log
     * accumulator.
     */
    private boolean isOnMidrollLoading = false;
    /**
     * True only after a constructor call with a non-empty schedule, unless the setter changes it;
     * an empty schedule returns before it is set.
     */
    private boolean isRemoveMidRollWhenPlayMidRollAd = false;
    /**
     * Last countdown value sent, in seconds; it is never reset, so an identical later value is
     * suppressed.
     */
    private long lastedMidRollTimeLeft = 0;

    //log
    private final long POSITION_CHANGE_LOG_INTERVAL = 1000; // per 1sec
    private long positionChangeIntervalAccumulationForLog = 0;
    ArrayList<Long> midRollTimeCodesForLog = null;

    public LiAdsAdScheduleMidRollEventDetector(int midRollCount, ArrayList<LiAdsAdScheduledTime> adScheduledRangeTimes, OnMidRollListener<LiAdsAdScheduledTime> onMidRollListener) {
        this.onMidRollListener = onMidRollListener;
        this.midRollCountBySecond = midRollCount;
        if (adScheduledRangeTimes == null || adScheduledRangeTimes.isEmpty()) {
            Log.c(TAG, " liAdsAdScheduledTimes is null ");
            return;
        } else {
            liAdsAdScheduledTimes = new ArrayList<>(adScheduledRangeTimes);
        }

        for (LiAdsAdScheduledTime item :
                adScheduledRangeTimes) {
            if (item.getAdType() == 0) {
                hasMidRoll = true;
                Log.b(TAG," hasMidRoll = true");
                break;
            }
        }

        if (!hasMidRoll) {
            Log.c(TAG, " no midroll schedule, midroll time code maybe exceed, hasMidRoll = " + hasMidRoll);
        }

        setIsRemoveMidRollWhenPlayMidRollAd(true);

    }

    private ArrayList<Long> getTimeCodes() {
        if (liAdsAdScheduledTimes != null && !liAdsAdScheduledTimes.isEmpty()) {
            // 如果type=0 取 adTimecode
            midRollTimeCodesForLog = new ArrayList<>();
            for (LiAdsAdScheduledTime item : liAdsAdScheduledTimes) {
                if (item.getAdType() == 0) {
                    midRollTimeCodesForLog.add(item.getAdTimecode());
                }
            }
            return midRollTimeCodesForLog;
        } else return null;

    }

    /**
     * Turns each mid-roll time code into seconds remaining from the last position, clamped at
     * zero; despite the list name the values are seconds, e.g. code 600 at 595400 ms gives 600 -
     * 595 = 5.
     */
    private ArrayList<Long> getTimeCodesLeft() {
        ArrayList<Long> timeCodesSecond = getTimeCodes();

        ArrayList<Long> timeCodesMillisSecondLeft = new ArrayList<>();
        int lastedPositionTimeBySecond = (int) (lastedPositionByMillisSecond / 1000);
        for (Long item : timeCodesSecond) {
            long codeLeft = item - lastedPositionTimeBySecond;
            if (codeLeft < 0) {
                codeLeft = 0;
            }
            timeCodesMillisSecondLeft.add(codeLeft);
        }
        return timeCodesMillisSecondLeft;
    }

    private boolean isPlayTimeGreaterThanMidRollCount(int midRollTimeCodeBySecond) {
        return contentTotalPlayTimeByMillisSecond >
                (midRollTimeCodeBySecond * 1000);
    }

    /**
     * Must run before lastedPositionByMillisSecond is updated, because the delta is taken from it;
     * backward moves lower the running total.
     */
    private boolean isPrintLog(long contentVideoPlayerPosition) {
        long positionDelta = (contentVideoPlayerPosition - lastedPositionByMillisSecond);
        positionChangeIntervalAccumulationForLog = positionChangeIntervalAccumulationForLog + positionDelta;
        if (positionChangeIntervalAccumulationForLog > POSITION_CHANGE_LOG_INTERVAL) {
            positionChangeIntervalAccumulationForLog = 0;
            return true;
        }
        return false;
    }

    @Override
    public void onContentVideoPositionChange(long contentVideoPlayerPosition) {
        // 在Ad撥放時，不呼叫call back
        if (isOnMidrollLoading) {
            // 不計算time code
            isPrintLog(contentVideoPlayerPosition);
            return;
        }

        if (liAdsAdScheduledTimes == null || liAdsAdScheduledTimes.isEmpty()) {
            isPrintLog(contentVideoPlayerPosition);
            return;
        }

        if (!hasMidRoll) {
            isPrintLog(contentVideoPlayerPosition);
            return;
        }

        // 計算contentTotalPlayTimeByMillisSecond
        if ((contentVideoPlayerPosition - lastedPositionByMillisSecond) > 0) {
            // Only forward steps under one second count as play, so 10000 to 10500 adds 500 ms,
            // while a jump from 10000 to 40000 or any backward move adds nothing.
            if ((contentVideoPlayerPosition - lastedPositionByMillisSecond) < 1000) {
                contentTotalPlayTimeByMillisSecond = contentTotalPlayTimeByMillisSecond + (contentVideoPlayerPosition - lastedPositionByMillisSecond);
            }
        }

        isPrintLog(contentVideoPlayerPosition);

        // Not updated on the early returns above, so after loading ends the first step is measured
        // from the last position seen before the ad.
        lastedPositionByMillisSecond = contentVideoPlayerPosition;

        LiAdsAdScheduledTime targetTimeEvent = null;
        ArrayList<Long> timeCodeSecondLeftToMidRoll = new ArrayList<>();
        for (LiAdsAdScheduledTime timeEvent : liAdsAdScheduledTimes) {
            long timeCodeSecond = timeEvent.getAdTimecode();
            long timeCodeMillisSecond = timeCodeSecond * 1000;

            if (contentVideoPlayerPosition > (timeCodeMillisSecond - timeCodeDeviationByMillisSecond) &&
                    contentVideoPlayerPosition < (timeCodeMillisSecond + timeCodeDeviationByMillisSecond)) {
                //                 抓到範圍 回報
                if (isPlayTimeGreaterThanMidRollCount(midRollCountBySecond) && timeEvent.getAdType() == 0) {
                    targetTimeEvent = timeEvent;
                    Log.c(TAG, " onMidRoll !!, playerPosition = " + contentVideoPlayerPosition);

                    isOnMidrollLoading = true;

                    // Iteration optimize 加在這裡 可以把 OnMidRollListener 介面在縮到 Generic parameter
                    onMidRollListener.onMidRoll(OnMidRollListener.TRIGGER_EVENT_TYPE_ON_TIME_CODE_REACH, targetTimeEvent);
                    break;
                }
                // The first entry whose window contains the position ends the loop, even when it
                // is not adType 0 or the threshold is unmet, so entries after it add nothing to
                // the countdown.
                break;
            } else {
                // 狀況 800<1000 ，政策還是top是 midRollCount 不提早到..
                // 改 midRollCount 使用 contentTotalPlayTimeByMillisSecond
                // 不論是抓到call back或者超過 midRollCount 都 jump out
                // 正常情況 timeCodeSecondLeft 會是正的 代表call back time distance ..

                long timeCodeSecondLeft = 0;
                // Countdown candidates come from every adType and are kept only if still ahead and
                // farther away than the play time still owed, e.g. threshold 300 with 120 s played
                // owes 180, so a code 100 s away is dropped and one 250 s away is kept.
                long leftTime = midRollCountBySecond - (contentTotalPlayTimeByMillisSecond / 1000);// 約10:8 =>10 8
                if (leftTime < 0) {
                    leftTime = 0;
                }
                //剩多少時間（秒）會call midroll

                // 800 - 5 = 795
                timeCodeSecondLeft = timeCodeSecond - (contentVideoPlayerPosition / 1000);// 約10:8 => 10 8 -2

                //排除 midroll count 太高的，from 581 call back {3,590} 去除 591/Count
                if (timeCodeSecondLeft > 0 && timeCodeSecondLeft > leftTime) {
                    timeCodeSecondLeftToMidRoll.add(timeCodeSecondLeft); // 為異常小於contentTotalPlayTime ps: 不知為何 call midroll之後會進這個狀況
                }

            }
        }

        // 如果有時間播
        if (targetTimeEvent != null) {
            // Removal happens after the loop, so the list is not changed while it is being
            // iterated.
            if (isRemoveMidRollWhenPlayMidRollAd) {
                liAdsAdScheduledTimes.remove(targetTimeEvent); // LiAd廣告都會播完，確保收到 onComplete event 才移除
                hasMidRoll = false;

                // 重新檢查是否還有MidRoll
                for (LiAdsAdScheduledTime timeEvent : liAdsAdScheduledTimes) {
                    if (timeEvent.getAdType() == 0) {
                        hasMidRoll = true;
                        break;
                    }
                }
            }

        }

        //當 list 被撥放完沒人 會是 null，改這樣
        if (timeCodeSecondLeftToMidRoll.isEmpty()) {
            return;
        }
        long smallestTimeCodeSecondLeftToMidRoll = Collections.min(timeCodeSecondLeftToMidRoll);
        // 不做 distinct 重複motify，如果這裡被call back 會不斷的刷新UI Countdown，例如 Mid Roll 637，流程631（一直count跳動）
        if (lastedMidRollTimeLeft == smallestTimeCodeSecondLeftToMidRoll) return;

        lastedMidRollTimeLeft = smallestTimeCodeSecondLeftToMidRoll;
        if (onMidRollListener != null) {
            // 轉發 UI更新Countdown
            onMidRollListener.timeLeftToCallMidroll(lastedMidRollTimeLeft);
        }
    }

    /**
     * Fires with a null scheduled time whenever the play threshold is met, without checking
     * hasMidRoll or the loading flag and without setting that flag.
     */
    @Override
    public void onContentVideoSeekComplete() {
        if (isPlayTimeGreaterThanMidRollCount(midRollCountBySecond)) {
            onMidRollListener.onMidRoll(OnMidRollListener.TRIGGER_EVENT_TYPE_ON_SEEK_COMPLETE, null);
        }
    }

    /**
     * Clears the loading flag and restarts the play-time count, so after each prepare the
     * threshold seconds must be played again before a time code can fire; the last position is
     * kept.
     */
    @Override
    public void onPlayerPreparedOrImageStartCleanContentPlayTime() {
        setIsMidrollLoading(false);
        contentTotalPlayTimeByMillisSecond = 0;
        positionChangeIntervalAccumulationForLog = 0;
    }

    @Override
    public void setCrazyMidroll(boolean isOn, long minCode) {

    }

    @Override
    public void setIsMidrollLoading(boolean isOnMidrollLoading) {
        this.isOnMidrollLoading = isOnMidrollLoading;
    }

    @Override
    public void setIsRemoveMidRollWhenPlayMidRollAd(boolean isRemoveMidRollWhenPlayMidRollAd) {
        this.isRemoveMidRollWhenPlayMidRollAd = isRemoveMidRollWhenPlayMidRollAd;
    }

}
