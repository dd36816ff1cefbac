/*
 * Wraps an ijkplayer video view as a BasePlayer. It builds a full-size video view and an optional
 * debug overlay, and forwards playback calls to the view or to the player instance. The player
 * instance is only captured when the view reports it is prepared. At that point the remaining
 * event listeners are attached to it and the debug overlay is filled. Every registered callback is
 * invoked with the fixed decoder type. Building the debug text also samples video and audio cache
 * size and duration into four parallel lists that callers can read or reset, and stop() tears
 * playback down and reruns init() to rebuild the views and listeners.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;

import app.chart.PlayerStrings;
import app.media.MediaTrackHelper;
import app.player2.BasePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.example.widget.media.IRenderView;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;

public class IjkPlayerView2 extends BasePlayer {
    /**
     * Replaced by createVideoView. The player below belongs to it and is cleared whenever the view
     * is replaced or release runs.
     */
    private IjkVideoView videoView = null;
    /**
     * Null until the prepared callback stores it. While it is null, setDisplay, setVolume and the
     * attach methods for info, seek, size and buffering do nothing.
     */
    private IMediaPlayer mediaPlayer = null;
    /**
     * The returned view changes after setPlayerFocusable or stop rebuild it.
     */
    public IjkVideoView getIjkVideoView() {
        return videoView;
    }

    public IMediaPlayer getIMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Fixed value returned by getDecoder and passed as the decoder argument of every callback
     * below.
     */
    private final int decoderType = 2;

    private IjkMediaPlayer.OnLogFromNativeListener logListener = null;
    /**
     * Created lazily on first use and then reused, so every video view built by createVideoView
     * gets the same native log listener.
     */
    private IjkMediaPlayer.OnLogFromNativeListener getLogFromNativeListener() {
        if (logListener == null) {
            logListener = new IjkMediaPlayer.OnLogFromNativeListener() {
                @Override
                public void onLogFromNative(int level, String tag, String message) {
                    // Null messages and any containing these three substrings are dropped and
                    // never reach the log.
                    if (message == null) return;
                    if (message.contains("Invalid timestamps")) return;
                    if (message.contains("invalid dts/pts")) return;
                    if (message.contains(" pes_code=0x")) return;
                    // Everything else is logged at error level whatever its native level, and only
                    // while Log.MsgEnable is set.
                    if (Log.MsgEnable) {
                        Log.e(tag, message);
                    }
                }
            };
        }
        return logListener;
    }

    private TextView debugText = null;
    /**
     * Passed to each new IjkVideoView; setPlayerFocusable changes it and rebuilds the view.
     */
    private Boolean useTextureView = true;
    private boolean debugMode = false;
    private String videoPath = "";
    private Boolean logEnabled = false;

    public IjkPlayerView2(Context context) {
        super(context);
        init();
    }

    /**
     * Builds a fresh video view filling this layout. Any previous view is removed first, so at
     * most one video view is attached at a time.
     */
    private void createVideoView(Boolean _useTextureView) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.topMargin = 0;
        lp.leftMargin = 0;
        // The old player belonged to the removed view, so its reference is dropped along with it.
        if (videoView != null) {
            removeView(videoView);
            mediaPlayer = null;
        }
        videoView = new IjkVideoView(getContext(), _useTextureView, getLogFromNativeListener());
        videoView.setLayoutParams(lp);
        addView(videoView);
    }

    /**
     * Order matters. Each attach method returns without effect when no view exists, so the video
     * view must be built first. The debug overlay must exist before updateDebugVisibility
     * dereferences it. The prepared listener attaches the player-level listeners later.
     */
    private void init() {
        setDecoderInfo("PlayerLib02", "0.8.8-2");
        createVideoView(useTextureView);
        createDebugView();

        attachPreparedListener();
        attachCompletionListener();
        attachErrorListener();
    }

    /**
     * Builds the top-right debug overlay, replacing any earlier one. Its visibility comes from
     * debugMode, so a rebuild during stop() keeps the current mode.
     */
    private void createDebugView() {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.topMargin = 5;
        lps.rightMargin = 5;
        lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (debugText != null) {
            removeView(debugText);
        }
        debugText = new TextView(this.getContext());
        debugText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        debugText.setTextColor(Color.parseColor("#f1f1f1"));
        debugText.setLayoutParams(lps);
        debugText.setBackgroundColor(Color.argb(100, 240, 10, 10));

        addView(debugText);
        updateDebugVisibility();
    }

    /**
     * Four parallel histories filled by getMediaInfo. Each call adds one entry to every list, so
     * the same index refers to the same sample.
     */
    private ArrayList vDurationList = new ArrayList();
    private ArrayList aDurationList = new ArrayList();
    private ArrayList vByteList = new ArrayList();
    private ArrayList aByteList = new ArrayList();
    /**
     * 4 * 60 * 60 = 14400. Once vDurationList reaches this size, getMediaInfo stops adding to all
     * four lists until clearCacheLists runs.
     */
    private final int vaCacheAmount = 4* 60* 60;

    /**
     * These getters return the live lists, not copies. A list obtained here stops receiving
     * samples once clearCacheLists replaces the field.
     */
    public ArrayList<Double> getVCacheDurationList() { return vDurationList; }
    public ArrayList<Double> getACacheDurationList() { return aDurationList; }
    public ArrayList<Double> getVCacheBytesList() { return vByteList; }
    public ArrayList<Double> getACacheBytesList() { return aByteList; }

    public void clearCacheLists() {
        if (vDurationList != null) {
            // Clearing before replacing also empties any list a caller still holds. The new list
            // lets sampling restart from zero.
            vDurationList.clear();
            vDurationList = new ArrayList();
        }
        if (aDurationList != null) {
            aDurationList.clear();
            aDurationList = new ArrayList();
        }
        if (vByteList != null) {
            vByteList.clear();
            vByteList = new ArrayList();
        }
        if (aByteList != null) {
            aByteList.clear();
            aByteList = new ArrayList();
        }
    }


    @Override
    public void prepare() {
        if (debugMode) {
            debugText.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        debugText.setText(getMediaInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    @Override
    public void release() {
        if (videoView != null) {
            videoView.stopPlayback();
            mediaPlayer = null;
            videoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This and getAudioCachedDuration return -1 when no IjkMediaPlayer can be reached, otherwise
     * the value the player reports.
     */
    public long getAudioCachedBytes() {
        long val = -1;
        IjkMediaPlayer impl = getIjkMediaPlayer();
        if (impl != null) {
            val = impl.getAudioCachedBytes();
        }
        return val;
    }
    public long getAudioCachedDuration() {
        long val = -1;
        IjkMediaPlayer impl = getIjkMediaPlayer();
        if (impl != null) {
            val = impl.getAudioCachedDuration();
        }
        return val;
    }
    @Override
    public Bitmap getCaptureImage() { return null; }
    @Override
    public long getCurrentPosition() {
        // Position and duration are 0 when no view exists.
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }
    @Override
    public int getDecoder() { return decoderType; }
    @Override
    public long getDuration() {
        return videoView != null ? videoView.getDuration() : 0;
    }
    @Override
    public float getFpsDecode() {
        float fps = -1;
        try {
            IjkMediaPlayer impl = getIjkMediaPlayer();
            if (impl != null) {
                fps = impl.getVideoDecodeFramesPerSecond();
            }
        }
        catch (Exception e) { };
        return fps;
    }
    @Override
    public float getFpsOutput() {
        float fps = -1;
        try {
            IjkMediaPlayer impl = getIjkMediaPlayer();
            if (impl != null) {
                fps = impl.getVideoOutputFramesPerSecond();
            }
        }
        catch (Exception e) { };
        return fps;
    }

    /**
     * Unwraps the prepared player. An IjkMediaPlayer is returned directly, and a MediaPlayerProxy
     * yields its internal player when that one is an IjkMediaPlayer. Any other type, no player yet
     * or an exception gives null, which the stats getters turn into -1.
     */
    public IjkMediaPlayer getIjkMediaPlayer() {
        IjkMediaPlayer ijkMediaPlayer = null;
        try {
            IMediaPlayer mp = getIMediaPlayer();
            if (mp instanceof IjkMediaPlayer) {
                ijkMediaPlayer = (IjkMediaPlayer) mp;
            } else if (mp instanceof MediaPlayerProxy) {
                IMediaPlayer ip = ((MediaPlayerProxy) mp).getInternalMediaPlayer();
                if (ip != null && ip instanceof IjkMediaPlayer) {
                    ijkMediaPlayer = (IjkMediaPlayer) ip;
                }
            }
        }
        catch (Exception e) { };
        return ijkMediaPlayer;
    }

    /**
     * Builds the multi-line debug text, each item ending in CRLF. The total duration comes first;
     * then, when an IjkMediaPlayer is reachable, decoder, frame rates, caches, network speed,
     * bitrate and seek load time; then a block per track. Before the player is prepared it returns
     * "no message".
     */
    public String getMediaInfo() {
        IMediaPlayer mMediaPlayer = getIMediaPlayer();
        if (mMediaPlayer == null) {
            return "no message";
        }
        // Selected track indices, compared below against each track's position to mark which
        // tracks are in use.
        int trackIndexV = MediaTrackHelper.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);
        int trackIndexA = MediaTrackHelper.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);

        StringBuilder sSB = new StringBuilder();

        // formatTime gives "--:--" when the duration is 0 or less.
        String durStr = getResources().getString(PlayerStrings.durationLabel) + " " + formatTime(mMediaPlayer.getDuration());
        sSB.append(durStr);
        sSB.append("\r\n");

        IjkMediaPlayer ijkMediaPlayer = getIjkMediaPlayer();
        if (ijkMediaPlayer != null) {
            // Only the two known decoder constants are named; any other value prints a dash.
            switch (ijkMediaPlayer.getVideoDecoder()) {
                case IjkMediaPlayer.FFP_PROPV_DECODER_AVCODEC:
                    sSB.append("vdec：avcodec");
                    break;
                case IjkMediaPlayer.FFP_PROPV_DECODER_MEDIACODEC:
                    sSB.append("vdec：MediaCodec");
                    break;
                default:
                    sSB.append("vdec： - ");
                    break;
            }
            sSB.append("\r\n");
            float  fpsOutput = ijkMediaPlayer.getVideoOutputFramesPerSecond();
            float  fpsDecode = ijkMediaPlayer.getVideoDecodeFramesPerSecond();
            long durV        = ijkMediaPlayer.getVideoCachedDuration();
            long durA        = ijkMediaPlayer.getAudioCachedDuration();
            long catchV      = ijkMediaPlayer.getVideoCachedBytes();
            long catchA      = ijkMediaPlayer.getAudioCachedBytes();
            long TcpSpeed    = ijkMediaPlayer.getTcpSpeed();
            long bitRate     = ijkMediaPlayer.getBitRate();
            long seekLoadDur = ijkMediaPlayer.getSeekLoadDuration();

            // keep at most 14400 samples of cache history
            if (vDurationList.size() < vaCacheAmount) {
                // Only vDurationList's size is checked, but the four lists are always appended and
                // cleared together, so they stay the same length.
                vDurationList.add(Double.valueOf(durV));
                aDurationList.add(Double.valueOf(durA));
                vByteList.add(Double.valueOf(catchV));
                aByteList.add(Double.valueOf(catchA));
            }

            // Decode rate comes first, then output rate, each with two decimals.
            sSB.append("fps：" +  (String.format(Locale.US, "%.2f / %.2f", fpsDecode, fpsOutput)));
            sSB.append("\r\n");
            // Example: 1500 ms and 250000 bytes show as "1.50 sec, 0.25 MB".
            sSB.append("vCache：" + (String.format(Locale.US, "%s, %s", formatDuration(durV), formatSize(catchV ))));
            sSB.append("\r\n");
            sSB.append("aCache：" + (String.format(Locale.US, "%s, %s", formatDuration(durA), formatSize(catchA ))));
            sSB.append("\r\n");
            // Passing 1000 ms as the elapsed time makes formatSpeed treat the value as bytes per
            // second: 1500 shows as "1.5 KB/s", and 0 or less as "0 B/s".
            sSB.append("TcpSpeed：" + (formatSpeed(TcpSpeed, 1000)));
            sSB.append("\r\n");
            // Divides by 1000 with no further scaling, so 2500000 shows as "2500.00 kbs".
            sSB.append("Bitrate：" + (String.format(Locale.US, "%.2f kbs", ((float)bitRate / 1000))));
            sSB.append("\r\n");
            sSB.append("SeekLoadDuration：" + (String.format(Locale.US, "%d ms", seekLoadDur)));
            sSB.append("\r\n");
        }

        ITrackInfo trackInfos[] = mMediaPlayer.getTrackInfo();
        if (trackInfos != null) {
            // Starts at -1 and is incremented before use, so the first track gets index 0.
            int index = -1;
            for (ITrackInfo trackInfo : trackInfos) {
                index++;
                int trackType = trackInfo.getTrackType();
                // Video selection is tested first. A track matching neither selected index gets
                // only the plain index line.
                if (index == trackIndexV) {
                    sSB.append(getContext().getString(PlayerStrings.trackIndexFormat, index) + " " + getContext().getString(PlayerStrings.selectedVideoSuffix));
                    sSB.append("\r\n");
                } else if (index == trackIndexA) {
                    sSB.append(getContext().getString(PlayerStrings.trackIndexFormat, index) + " " + getContext().getString(PlayerStrings.selectedAudioSuffix));
                    sSB.append("\r\n");
                } else {
                    sSB.append(getContext().getString(PlayerStrings.trackIndexFormat, index));
                    sSB.append("\r\n");
                }
                sSB.append(getResources().getString(PlayerStrings.trackTypeLabel) + "：" + getTrackTypeName(trackType));
                sSB.append("\r\n");
                IMediaFormat mediaFormat = trackInfo.getFormat();
                // Details are printed only for IjkMediaFormat formats: six fields for video,
                // bitrate alone for audio, and nothing for other track types.
                if (mediaFormat != null && mediaFormat instanceof IjkMediaFormat) {
                    switch (trackType) {
                        case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                        {
                            sSB.append(getResources().getString(PlayerStrings.codecLabel) + "：" + mediaFormat.getString(IjkMediaFormat.KEY_IJK_CODEC_LONG_NAME_UI));
                            sSB.append("\r\n");
                            sSB.append(getResources().getString(PlayerStrings.profileLevelLabel) + "：" + mediaFormat.getString(IjkMediaFormat.KEY_IJK_PROFILE_LEVEL_UI));
                            sSB.append("\r\n");
                            sSB.append(getResources().getString(PlayerStrings.pixelFormatLabel) + "：" + mediaFormat.getString(IjkMediaFormat.KEY_IJK_PIXEL_FORMAT_UI));
                            sSB.append("\r\n");
                            sSB.append(getResources().getString(PlayerStrings.resolutionLabel) + "：" + mediaFormat.getString(IjkMediaFormat.KEY_IJK_RESOLUTION_UI));
                            sSB.append("\r\n");
                            sSB.append(getResources().getString(PlayerStrings.frameRateLabel) + "：" + mediaFormat.getString(IjkMediaFormat.KEY_IJK_FRAME_RATE_UI));
                            sSB.append("\r\n");
                            sSB.append(getResources().getString(PlayerStrings.bitRateLabel) + "：" + mediaFormat.getString(IjkMediaFormat.KEY_IJK_BIT_RATE_UI));
                            sSB.append("\r\n");
                        }
                        break;
                        case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                        {
                            sSB.append(getResources().getString(PlayerStrings.bitRateLabel) + "：" + mediaFormat.getString(IjkMediaFormat.KEY_IJK_BIT_RATE_UI));
                            sSB.append("\r\n");
                        }
                        break;
                    }
                }
            }
        }
        return sSB.toString();
    }



    @Override
    public BasePlayer getPlayer() { return this; }
    @Override
    public float getSpeed() {
        // Stays 0 below Android M, without a view, or when the view throws.
        float result = 0;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (videoView != null) {
                    result = videoView.getSpeed();
                }
            }
        }
        catch (Exception ignored) {};
        return result;
    }
    @Override
    public int getVideoHeight() { return this.getMeasuredHeight(); }
    @Override
    public String getVideoPath() { return videoPath; }
    @Override
    public int getVideoWidth() { return this.getMeasuredWidth(); }
    @Override
    public boolean isPlaying() {
        return videoView != null ? videoView.isPlaying() : false;
    }
    @Override
    public boolean isSeekable() {
        // A duration of 0 or 1 ms, including the 0 reported when no view exists, counts as not
        // seekable.
        return (getDuration() > 1);
    }
    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }
    @Override
    public void seekTo(long msec) {
        if (videoView != null) {
            // The position is narrowed to int, so values above Integer.MAX_VALUE (about 24.8 days
            // in ms) wrap around.
            videoView.seekTo((int) msec);
        }
    }
    @Override
    public void setAspectRatio(int ratio) {
        // Each recognised constant is passed through unchanged.
        switch (ratio) {
            case IRenderView.AR_4_3_FIT_PARENT:
                getIjkVideoView().setAspectRatio(IRenderView.AR_4_3_FIT_PARENT);
                break;
            case IRenderView.AR_MATCH_PARENT:
                getIjkVideoView().setAspectRatio(IRenderView.AR_MATCH_PARENT);
                break;
            case IRenderView.AR_ASPECT_FILL_PARENT:
                getIjkVideoView().setAspectRatio(IRenderView.AR_ASPECT_FILL_PARENT);
                break;
            case IRenderView.AR_ASPECT_FIT_PARENT:
                getIjkVideoView().setAspectRatio(IRenderView.AR_ASPECT_FIT_PARENT);
                break;
            // any other value falls back to 16:9
            case IRenderView.AR_16_9_FIT_PARENT:
            default:
                getIjkVideoView().setAspectRatio(IRenderView.AR_16_9_FIT_PARENT);
                break;
        }
    }

    @Override
    public void setDebugMode(boolean mode) {
        debugMode = mode;
        updateDebugVisibility();
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        // Ignored until the player has been prepared; setVolume below behaves the same way.
        if (mediaPlayer != null) mediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void setVolume (float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    @Override
    public void setOnBufferingUpdateListener(PlayerControl.SizeListener listener) {
        // Each setter only stores the callback. The attached listeners read these fields when an
        // event fires, so a callback set before or after prepare takes effect from then on.
        this.bufferingListener = listener;
    }
    @Override
    public void setOnCompletionListener(PlayerControl.PrepareListener listener) {
        this.completionListener = listener;
    }
    @Override
    public void setOnErrorListener(PlayerControl.InfoListener listener) {
        this.errorListener = listener;
    }
    @Override
    public void setOnInfoListener(PlayerControl.ErrorListener listener) {
        this.infoListener = listener;
    }
    @Override
    public void setOnPreparedListener(PlayerControl.CompletionListener listener) {
        this.preparedListener = listener;
    }
    @Override
    public void setOnSeekCompleteListener(PlayerControl.BufferListener listener) {
        this.seekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(PlayerControl.FrameListener listener) {
        this.videoSizeListener = listener;
    }
    @Override
    public void setPlayerFocusable(boolean focusable) {
        // Rebuilds the video view with the new flag, which also drops the current player
        // reference.
        useTextureView = focusable;
        createVideoView(useTextureView);
    }
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {};

    @Override
    public void setSpeed(float value) {
        // Needs Android M or later and a view. Otherwise a short toast and a warning log are shown
        // and the speed is unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && videoView != null) {
            if (mediaPlayer.isPlaying()) {
                videoView.setSpeed(value);
            } else {
                // When the player is not playing, it is paused again right after the speed is
                // applied.
                videoView.setSpeed(value);
                mediaPlayer.pause();
            }
        }
        else {
            Toast.makeText(getContext(), getResources().getString(PlayerStrings.speedNotSupported), Toast.LENGTH_SHORT).show();
            Log.w("native player", "not support setSpeed! ");
        }
    }
    @Override
    public void setVideoPath(String path) {
        // The path is stored even without a view. With a view, it is parsed and loaded through
        // setVideoURI, which stores its string form again.
        videoPath = path;
        if (videoView != null) {
            setVideoURI(Uri.parse(path));
        }
    }
    @Override
    public void setVideoURI(Uri uri) {
        videoPath = uri.toString();
        // Every load sends the base player's user agent and referer as request headers.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", getUserAgent());
        headers.put("referer", getReferer());
        if (videoView != null) {
            videoView.setVideoURI(uri, headers);
        }
    }
    @Override
    public void start() {
        if (videoView != null) {
            // Undoes hideVideoView before starting.
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
        }
    }
    @Override
    public void stop() {
        // After stopping, init rebuilds the video view and overlay and reattaches the view-level
        // listeners. The next load therefore starts from a fresh view with no player.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        init();
    }
    public void hideVideoView() {
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
    }

    /**
     * Invoked when playback completes, through its onPrepared method with a null first argument.
     */
    private PlayerControl.PrepareListener completionListener = null;
    private void attachCompletionListener() {
        if (videoView != null) {
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    if (completionListener != null) {
                        completionListener.onPrepared(null, decoderType);
                    }
                }
            });
        }
    }
    /**
     * Invoked when the view reports prepared, through its onCompletion method with a null first
     * argument.
     */
    private PlayerControl.CompletionListener preparedListener = null;
    /**
     * The prepared event is where the player-level listeners get wired. After the event is
     * forwarded, prepare() refreshes the debug overlay.
     */
    private void attachPreparedListener() {
        if (videoView != null) {
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    // the player instance is only known once prepared; the remaining listeners attach to it
                    mediaPlayer = iMediaPlayer;
                    attachInfoListener();
                    attachSeekCompleteListener();
                    attachVideoSizeListener();
                    attachBufferingListener();
                    if (preparedListener != null) {
                        preparedListener.onCompletion(null, decoderType);
                    }
                    prepare();
                }
            });
        }
    }

    /**
     * Receives errors through onInfo2. Its return value goes back to the view as the handled flag,
     * and with no callback an error is reported as unhandled (false).
     */
    private PlayerControl.InfoListener errorListener = null;
    private void attachErrorListener() {
        if (videoView != null) {
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    if (errorListener != null) {
                        return errorListener.onInfo2(decoderType, what, extra);
                    }
                    return false;
                }
            });
        }
    }
    /**
     * Receives info events through onError; every info event is also logged at error level first.
     */
    private PlayerControl.ErrorListener infoListener = null;
    private void attachInfoListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                    Log.e("onInfo", "onInfo:" + what + ", " + extra);
                    if (infoListener != null) {
                        return infoListener.onError(decoderType, what, extra);
                    }
                    return false;
                }
            });
        }
    }
    /**
     * Notified through onBuffering when a seek completes. The handler also refreshes mediaPlayer
     * to the reporting instance.
     */
    private PlayerControl.BufferListener seekCompleteListener = null;
    private void attachSeekCompleteListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                    mediaPlayer = iMediaPlayer;
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onBuffering(decoderType);
                    }
                }
            });
        }
    }
    /**
     * Gets the width, height and sample aspect ratio numerator and denominator of each size
     * change.
     */
    private PlayerControl.FrameListener videoSizeListener = null;
    private void attachVideoSizeListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
                    if (videoSizeListener != null) {
                        videoSizeListener.onFrame(decoderType, width, height, sar_num, sar_den);
                    }
                }
            });
        }
    }
    /**
     * Receives buffering updates through onSizeChanged with the cache value the player reports.
     * The handler also refreshes mediaPlayer.
     */
    private PlayerControl.SizeListener bufferingListener = null;
    private void attachBufferingListener() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int cacheMS) {
                mediaPlayer = iMediaPlayer;
                if (bufferingListener != null) {
                    bufferingListener.onSizeChanged(decoderType, cacheMS);
                }
            }
        });
    }
    /**
     * Relies on debugText, which createDebugView builds during construction and again on every
     * init.
     */
    private void updateDebugVisibility() {
        debugText.setVisibility(debugMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses decimal units, for example 250000 gives "0.25 MB", 1500 gives "1.5 KB" and 99 gives "99
     * B". The MB branch starts at 100000, so 100000 shows as "0.10 MB".
     */
    private static String formatSize(long bytes) {
        if (bytes >= 100000) {
            return String.format(Locale.US, "%.2f MB", ((float) bytes) / 1000 / 1000);
        } else if (bytes >= 100) {
            return String.format(Locale.US, "%.1f KB", ((float) bytes) / 1000);
        } else {
            return String.format(Locale.US, "%d B", bytes);
        }
    }
    /**
     * Returns "0 B/s" for a non-positive byte count or elapsed time. Otherwise it scales to bytes
     * per second: 500000 bytes over 200 ms is 2500000 B/s, shown as "2.50 MB/s".
     */
    private static String formatSpeed(long bytes, long elapsedMs) {
        if (elapsedMs <= 0) {
            return "0 B/s";
        }
        if (bytes <= 0) {
            return "0 B/s";
        }
        float bytesPerSecond = ((float) bytes) * 1000f / elapsedMs;
        if (bytesPerSecond >= 1000 * 1000) {
            return String.format(Locale.US, "%.2f MB/s", bytesPerSecond / 1000 / 1000);
        } else if (bytesPerSecond >= 1000) {
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1000);
        } else {
            return String.format(Locale.US, "%d B/s", (long) bytesPerSecond);
        }
    }
    /**
     * 1500 gives "1.50 sec" and 999 gives "999 msec"; negative values fall into the msec branch.
     */
    private static String formatDuration(long ms) {
        if (ms >= 1000) {
            return String.format(Locale.US, "%.2f sec", ((float) ms) / 1000);
        } else {
            return String.format(Locale.US, "%d msec", ms);
        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds. 3725000 ms is 3725 s = 1 h 2 min 5 s,
     * shown as "01:02:05", and 125000 ms shows as "02:05". Hours of 100 or more drop the padding,
     * as in "100:00:00".
     */
    private String formatTime(long msec) {
        long seconds = (msec / 1000);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = (seconds % 3600) % 60;
        // Non-positive durations show as "--:--", and the split computed above goes unused.
        if (msec <= 0) {
            return "--:--";
        }
        if (hours >= 100) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        } else if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, secs);
        }
    }

    /**
     * Maps a track type constant to its localized label, with a generic unknown label for any
     * other value.
     */
    private String getTrackTypeName(int type) {
        switch (type) {
            case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                return getContext().getString(PlayerStrings.trackTypeVideo);
            case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                return getContext().getString(PlayerStrings.trackTypeAudio);
            case ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                return getContext().getString(PlayerStrings.trackTypeTimedText);
            case ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                return getContext().getString(PlayerStrings.trackTypeSubtitle);
            case ITrackInfo.MEDIA_TRACK_TYPE_METADATA:
                return getContext().getString(PlayerStrings.trackTypeMetadata);
            default:
                return getContext().getString(PlayerStrings.trackTypeUnknown);
        }
    }
}
