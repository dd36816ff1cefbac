/*
 * Contract for watching content playback position and seek events and telling an OnMidRollListener
 * when a mid-roll ad should start and how long remains until it does; setIsMidrollLoading pauses
 * detection while an ad loads.
 */
package com.normedex.lib.data.ad.liad3;

public interface ILiAdsMidRollEventDetector {
    void onContentVideoPositionChange(long lastedPositionByMillisSecond);

    void onPlayerPreparedOrImageStartCleanContentPlayTime();

    void onContentVideoSeekComplete();

    void setCrazyMidroll(boolean isOn, long minCode); // 暫時不使用

    void setIsMidrollLoading(boolean isOnMidrollLoading);

    void setIsRemoveMidRollWhenPlayMidRollAd(boolean isRemove);

    interface OnMidRollListener<T>{
        int TRIGGER_EVENT_TYPE_ON_SEEK_COMPLETE = 0;//影片 seek 完成
        int TRIGGER_EVENT_TYPE_ON_TIME_CODE_REACH = 1;//影片 progress 達到 mid roll time code
        void onMidRoll(int TRIGGER_EVENT_TYPE, T liAdsAdScheduledTime);
        /**
         * The implementation in this document passes whole seconds here.
         */
        void timeLeftToCallMidroll(long timeLeftByMillisSecond);
    }
}
