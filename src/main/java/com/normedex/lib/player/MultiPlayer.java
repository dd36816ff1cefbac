package com.normedex.lib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.player.IjkPlayerAdapter;
import app.player.IjkPlayerView;
import app.player.IjkPlayerView2;
import app.player2.BasePlayer;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.ToastHelper;
import player.VideoViewPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Player view that plays through one of the decoder players (1 system VideoView, 2 ijkplayer,
 * 4 and 6 the ExoPlayer-based ones) and switches between them on setDecoder, keeping the source
 * and the listeners. The callbacks keep the PlayerControl types the decoder players take.
 */
public class MultiPlayer extends RelativeLayout implements PlayerControl {
    private static final String TAG = "MultiPlayer";
    private static final long SEEK_STEP_MS = 10000L;
    private static final float MAX_SEEK_SPEED = 32.0F;

    public interface OnPositionChangeListener {
        void onPositionChange(Long position);
    }

    public interface PositionChangeListener {
        void onPositionChange(MultiPlayer player, Long position);
    }

    public interface OnSeekToPositionListener {
        void onSeekToPosition(Long position);
    }

    public interface OnStatusChangeListener {
        void onStatusChange(String status);
    }

    /**
     * Asked before an error is passed on; returning true means the error was handled by a retry.
     */
    public interface ErrorRetryListener {
        default boolean onErrorRetry(int sourceType, int what, int extra) {
            return false;
        }
    }

    public interface OnErrorRetryListener extends ErrorRetryListener {
    }

    /**
     * Result of startCacheSpeedTest: the video frame at the end, avbr the stream's average bitrate,
     * cabr the average download (cache fill) rate and ebr the download rate at the end, in kbit/s.
     */
    public interface StatusCallback {
        void onStatus(Bitmap frame, int avbr, int cabr, int ebr);
        void onFail();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BasePlayer player;
    private int decoder = 2;
    private String videoPath = "";
    private boolean prepared;
    private boolean debugMode;
    private boolean abrEnabled = true;
    private int abrTrafficRatioCheckMode;
    private boolean crazySeek;
    private int pressSeekMode;
    private float speedForSeek = 1.0F;
    private long seekTarget = -1;
    private String projectNum = "";
    private String macAddress = "";
    private String m3u8PrefKey = "";
    private long channelChangeTime;
    private long getVideoUrlTime;
    private long externalParserM3u8Time;

    private PlayerControl.CompletionListener preparedListener;
    private PlayerControl.PrepareListener completionListener;
    private PlayerControl.InfoListener errorListener;
    private PlayerControl.ErrorListener infoListener;
    private PlayerControl.BufferListener seekCompleteListener;
    private PlayerControl.FrameListener videoSizeListener;
    private PlayerControl.SizeListener bufferingListener;
    private OnPositionChangeListener onPositionChangeListener;
    private PositionChangeListener positionChangeListener;
    private OnSeekToPositionListener seekToPositionListener;
    private OnStatusChangeListener statusChangeListener;
    private ErrorRetryListener errorRetryListener;
    private StatusCallback statusCallback;
    private int speedTestLeft;
    private int speedSamples;
    private long bitRateSum;
    private long tcpSpeedSum;
    private long lastTcpSpeed;

    // Samples the ijkplayer once a second; after the last second reports to the status callback.
    // Without an ijkplayer sample or a frame the test fails.
    private final Runnable speedTestTask = new Runnable() {
        @Override
        public void run() {
            IjkMediaPlayer ijk = player instanceof IjkPlayerView2 ? ((IjkPlayerView2) player).getIjkMediaPlayer() : null;
            if (ijk != null) {
                bitRateSum += ijk.getBitRate();
                lastTcpSpeed = ijk.getTcpSpeed();
                tcpSpeedSum += lastTcpSpeed;
                speedSamples++;
            }
            if (--speedTestLeft > 0) {
                handler.postDelayed(this, 1000L);
                return;
            }
            if (statusCallback == null) {
                return;
            }
            Bitmap frame = player == null ? null : captureFrame(player);
            if (speedSamples == 0 || frame == null) {
                statusCallback.onFail();
                return;
            }
            // getBitRate is in bit/s, getTcpSpeed in byte/s.
            statusCallback.onStatus(frame, (int) (bitRateSum / speedSamples / 1000),
                    (int) (tcpSpeedSum * 8 / speedSamples / 1000), (int) (lastTcpSpeed * 8 / 1000));
        }
    };

    // Reports the position once a second while playing, and moves it while fast-seeking.
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            if (speedForSeek != 1.0F && seekTarget >= 0) {
                seekTarget = Math.max(0, Math.min(getDuration(), seekTarget + (long) (speedForSeek * 1000)));
                reportSeekTo(seekTarget);
            } else if (player.isPlaying()) {
                reportPosition(player.getCurrentPosition());
            }
            handler.postDelayed(this, 1000L);
        }
    };

    public MultiPlayer(Context context) {
        super(context);
        createPlayer();
    }

    public MultiPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPlayer();
    }

    private void createPlayer() {
        switch (decoder) {
            case 1:
                player = new VideoViewPlayer(getContext());
                break;
            case 4:
                player = new IjkPlayerAdapter(getContext());
                break;
            case 6:
                player = new IjkPlayerView(getContext());
                break;
            default:
                player = new IjkPlayerView2(getContext());
                break;
        }
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player.setDebugMode(debugMode);
        player.setOnPreparedListener(new PlayerControl.CompletionListener() {
            @Override
            public void onCompletion(MultiPlayer pc, int decoderType) {
                prepared = true;
                notifyStatus("prepared");
                if (preparedListener != null) {
                    preparedListener.onCompletion(MultiPlayer.this, decoderType);
                }
            }
        });
        player.setOnCompletionListener(new PlayerControl.PrepareListener() {
            @Override
            public void onPrepared(MultiPlayer pc, int decoderType) {
                notifyStatus("stop");
                if (completionListener != null) {
                    completionListener.onPrepared(MultiPlayer.this, decoderType);
                }
            }
        });
        player.setOnErrorListener(new PlayerControl.InfoListener() {
            @Override
            public boolean onInfo2(int decoderType, int what, int extra) {
                if (errorRetryListener != null && errorRetryListener.onErrorRetry(decoderType, what, extra)) {
                    notifyStatus("onErrorRetry");
                    return true;
                }
                return errorListener != null && errorListener.onInfo2(decoderType, what, extra);
            }
        });
        player.setOnInfoListener(new PlayerControl.ErrorListener() {
            @Override
            public boolean onError(int decoderType, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    notifyStatus("bufferingStart");
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    notifyStatus("bufferEnd");
                }
                return infoListener != null && infoListener.onError(decoderType, what, extra);
            }
        });
        player.setOnSeekCompleteListener(new PlayerControl.BufferListener() {
            @Override
            public void onBuffering(int decoderType) {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onBuffering(decoderType);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new PlayerControl.FrameListener() {
            @Override
            public void onFrame(int decoderType, int width, int height, int sarNum, int sarDen) {
                if (videoSizeListener != null) {
                    videoSizeListener.onFrame(decoderType, width, height, sarNum, sarDen);
                }
            }
        });
        player.setOnBufferingUpdateListener(new PlayerControl.SizeListener() {
            @Override
            public void onSizeChanged(int decoderType, int percent) {
                if (bufferingListener != null) {
                    bufferingListener.onSizeChanged(decoderType, percent);
                }
            }
        });
    }

    private void notifyStatus(String status) {
        if (statusChangeListener != null) {
            statusChangeListener.onStatusChange(status);
        }
    }

    private void reportPosition(long position) {
        if (onPositionChangeListener != null) {
            onPositionChangeListener.onPositionChange(position);
        }
        if (positionChangeListener != null) {
            positionChangeListener.onPositionChange(this, position);
        }
    }

    private void reportSeekTo(long position) {
        if (seekToPositionListener != null) {
            seekToPositionListener.onSeekToPosition(position);
        }
    }

    /**
     * A new decoder replaces the player view; a source that was open is opened again with it.
     */
    public void setDecoder(int decoder) {
        if (decoder == this.decoder && player != null) {
            return;
        }
        Log.info(TAG, "setDecoder " + this.decoder + " -> " + decoder);
        String path = videoPath;
        boolean wasPlaying = player != null && player.isPlaying();
        releasePlayer();
        this.decoder = decoder;
        createPlayer();
        if (path != null && !path.equals("")) {
            openVideo(path, wasPlaying);
        }
    }

    public int getDecoder() {
        return player != null ? player.getDecoder() : decoder;
    }

    public String getDecoderNameForOthers() {
        return player.getDecoderName();
    }

    public String getDecoderVersion() {
        return player.getDecoderVersion();
    }

    private void releasePlayer() {
        handler.removeCallbacks(positionTask);
        if (player != null) {
            player.stop();
            player.release();
            removeView(player);
            player = null;
        }
        prepared = false;
    }

    public void openVideo(String url, boolean autoStart) {
        videoPath = url;
        prepared = false;
        speedForSeek = 1.0F;
        seekTarget = -1;
        try {
            player.setVideoPath(url);
        } catch (Exception e) {
            Log.e(TAG, "openVideo " + url + " : " + e);
            if (errorListener != null) {
                errorListener.onInfo2(getDecoder(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            return;
        }
        if (autoStart) {
            start();
        }
    }

    public void openVideoWithAbr(String url, boolean autoStart, boolean forceAbr) {
        if (forceAbr) {
            abrEnabled = true;
        }
        openVideo(url, autoStart);
    }

    public void setDataSource(String url, boolean autoStart) {
        openVideo(url, autoStart);
    }

    public void setVideoUrl(String url, boolean autoStart) {
        openVideo(url, autoStart);
    }

    public void setVideoPath(String url) {
        openVideo(url, false);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void prepare() {
        player.prepare();
    }

    @Override
    public void start() {
        speedForSeek = 1.0F;
        seekTarget = -1;
        player.start();
        handler.removeCallbacks(positionTask);
        handler.postDelayed(positionTask, 1000L);
        notifyStatus("start");
    }

    public void play() {
        start();
    }

    public void startPlayback() {
        start();
    }

    @Override
    public void pause() {
        player.pause();
        notifyStatus("pause");
    }

    public void pausePlayback() {
        pause();
    }

    @Override
    public void stop() {
        handler.removeCallbacks(positionTask);
        handler.removeCallbacks(speedTestTask);
        player.stop();
        prepared = false;
        notifyStatus("stop");
    }

    public void stopPlayback() {
        stop();
    }

    @Override
    public void release() {
        handler.removeCallbacks(positionTask);
        player.release();
        prepared = false;
    }

    public void releaseStop() {
        stop();
        release();
    }

    public void onResetPlayback() {
        stop();
        release();
        videoPath = "";
    }

    /**
     * Ends the process on the projects whose decoders cannot be released cleanly.
     */
    public void killProcessForProject(boolean force) {
        if (force || projectNum.contains("LTERG03")) {
            releasePlayer();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPlayingNow() {
        return isPlaying();
    }

    @Override
    public boolean isSeekable() {
        return player.isSeekable();
    }

    public boolean isSeekableNow() {
        return isSeekable();
    }

    @Override
    public void seekTo(long millisecond) {
        player.seekTo(millisecond);
        reportSeekTo(millisecond);
        notifyStatus("seekTo");
    }

    public void seekToPosition(long millisecond) {
        seekTo(millisecond);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /**
     * Mutes, or sets both channels to the given volume.
     */
    public void applyVideoScale(boolean mute, float volume) {
        if (mute) {
            setVolume(0F, 0F);
        } else {
            setVolume(volume, volume);
        }
    }

    public void forwardSeekDefault() {
        seekTo(Math.min(getDuration(), getCurrentPosition() + SEEK_STEP_MS));
    }

    public void backwardSeekDefault() {
        seekTo(Math.max(0, getCurrentPosition() - SEEK_STEP_MS));
    }

    public void stepForward() {
        forwardSeekDefault();
    }

    public void stepBackward() {
        backwardSeekDefault();
    }

    /**
     * Each press doubles the fast-forward speed up to 32x; the position moves once a second
     * until play seeks to it. A rewind in progress turns into 2x forward.
     */
    public void fastForward() {
        speedForSeek = speedForSeek < 2.0F ? 2.0F : Math.min(MAX_SEEK_SPEED, speedForSeek * 2);
        startSeeking();
        notifyStatus(pressSeekMode == 0 ? "fastForward" : "pressFastForward");
    }

    public void rewind() {
        speedForSeek = speedForSeek > -2.0F ? -2.0F : Math.max(-MAX_SEEK_SPEED, speedForSeek * 2);
        startSeeking();
        notifyStatus(pressSeekMode == 0 ? "backward" : "pressBackward");
    }

    public void backward() {
        rewind();
    }

    private void startSeeking() {
        if (seekTarget < 0) {
            seekTarget = getCurrentPosition();
            player.pause();
        }
        handler.removeCallbacks(positionTask);
        handler.postDelayed(positionTask, 1000L);
    }

    public float getSpeed() {
        return speedForSeek;
    }

    public float getSpeedForSeek() {
        return speedForSeek;
    }

    public void setPressSeekMode(int mode) {
        pressSeekMode = mode;
    }

    public boolean isCrazySeek() {
        return crazySeek;
    }

    public void setCrazySeek(boolean crazySeek) {
        this.crazySeek = crazySeek;
    }

    /**
     * Red seeks the fast-forward back to normal play at the reached position; blue stops the
     * seek and stays where playback was.
     */
    public void handleRedKey() {
        if (seekTarget >= 0) {
            long target = seekTarget;
            seekTarget = -1;
            speedForSeek = 1.0F;
            seekTo(target);
        }
        start();
    }

    public void handleBlueKey() {
        seekTarget = -1;
        speedForSeek = 1.0F;
        start();
    }

    public void setPlayerFocusable(boolean focusable) {
        player.setPlayerFocusable(focusable);
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        player.setDebugMode(debugMode);
    }

    public void toggleAbr() {
        abrEnabled = !abrEnabled;
    }

    public boolean isAbrEnabledSafe() {
        return abrEnabled && player != null;
    }

    public void setAbrTrafficRatioCheckMode(int mode) {
        abrTrafficRatioCheckMode = mode;
    }

    public void setProjectNum(String projectNum) {
        this.projectNum = projectNum == null ? "" : projectNum;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setDefaultM3u8ParserPrefKeyUserSetResolution(String key) {
        m3u8PrefKey = key;
    }

    public void setOnChannelChangeTime(long time) {
        channelChangeTime = time;
    }

    public void setOnGetVideoUrlFromServerTime(long time) {
        getVideoUrlTime = time;
    }

    public void setOnExternalParserM3u8Time(long time) {
        externalParserM3u8Time = time;
    }

    public void setOnPreparedListener(PlayerControl.CompletionListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(PlayerControl.PrepareListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(PlayerControl.InfoListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(PlayerControl.ErrorListener listener) {
        infoListener = listener;
    }

    public void setOnSeekCompleteListener(PlayerControl.BufferListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(PlayerControl.FrameListener listener) {
        videoSizeListener = listener;
    }

    public void setOnBufferingUpdateListener(PlayerControl.SizeListener listener) {
        bufferingListener = listener;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        onPositionChangeListener = listener;
    }

    public void setOnPositionChangeListener(PositionChangeListener listener) {
        positionChangeListener = listener;
    }

    public void setOnSeekToPositionListener(OnSeekToPositionListener listener) {
        seekToPositionListener = listener;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnErrorRetryListener(ErrorRetryListener listener) {
        errorRetryListener = listener;
    }

    public void setOnStatusCallbackListener(StatusCallback callback) {
        statusCallback = callback;
    }

    /**
     * Measures the current source for the given seconds (see StatusCallback); a test still running
     * is dropped. showMessage shows the message as a toast.
     */
    public void startCacheSpeedTest(int seconds, boolean showMessage, String message) {
        handler.removeCallbacks(speedTestTask);
        speedTestLeft = seconds;
        speedSamples = 0;
        bitRateSum = 0;
        tcpSpeedSum = 0;
        lastTcpSpeed = 0;
        if (showMessage) {
            ToastHelper.showToast(getContext(), message, 3500);
        }
        handler.postDelayed(speedTestTask, 1000L);
    }

    // The decoder's own capture, else the picture of a TextureView it renders into.
    private static Bitmap captureFrame(View view) {
        Bitmap frame = view instanceof BasePlayer ? ((BasePlayer) view).getCaptureImage() : null;
        if (frame != null) {
            return frame;
        }
        if (view instanceof TextureView) {
            return ((TextureView) view).getBitmap();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frame = captureFrame(((ViewGroup) view).getChildAt(i));
                if (frame != null) {
                    return frame;
                }
            }
        }
        return null;
    }
}
