// Stand-in for ijkplayer 0.8.8's IjkMediaPlayer (no native library here): it keeps the state the
// app reads and reports no decoder statistics and no events.
package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int FFP_PROPV_DECODER_AVCODEC = 1;
    public static final int FFP_PROPV_DECODER_MEDIACODEC = 2;

    public interface OnLogFromNativeListener {
        void onLogFromNative(int level, String tag, String message);
    }

    private boolean playing;
    private long duration;

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    public int getSelectedTrack(int trackType) {
        return -1;
    }

    public int getVideoDecoder() {
        return FFP_PROPV_DECODER_AVCODEC;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0F;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0F;
    }

    public long getVideoCachedDuration() {
        return 0L;
    }

    public long getAudioCachedDuration() {
        return 0L;
    }

    public long getVideoCachedBytes() {
        return 0L;
    }

    public long getAudioCachedBytes() {
        return 0L;
    }

    public long getTcpSpeed() {
        return 0L;
    }

    public long getBitRate() {
        return 0L;
    }

    public long getSeekLoadDuration() {
        return 0L;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }
}
