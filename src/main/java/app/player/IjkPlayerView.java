/*
 * Wraps an ijkplayer IjkVideoView in the BasePlayer interface so callers can drive playback and
 * get callbacks without touching ijkplayer types. The constructor's init builds the video view and
 * a debug text overlay, then attaches listeners to the view. The IMediaPlayer exists only once the
 * view reports it is prepared, so the info, seek and buffering listeners are attached at that
 * point. Each player event is passed on to the matching PlayerControl listener field, with
 * decoderType as the first argument. stop() runs init again, so each stop rebuilds both child
 * views and re-attaches their listeners.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.chart.PlayerStrings;
import app.media.MediaTrackHelper;
import app.player2.BasePlayer;
import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;

/**
 * Acts as a RelativeLayout-style container. Every call it exposes returns a default (0, false,
 * null or -1) or does nothing when the video view or media player is absent.
 */
public class IjkPlayerView extends BasePlayer {
    /**
     * This fixed value is returned by getDecoder and is sent as the first argument of every
     * forwarded callback.
     */
    private final int decoderType = 6;
    private IjkVideoView videoView = null;
    /**
     * Set only from ijkplayer callbacks once the view is prepared. createVideoView and release set
     * it back to null, so it is null before the first prepare and after release or a view rebuild.
     */
    private IMediaPlayer mediaPlayer = null;

    /**
     * Overlay that shows the text from getMediaInfo. It is shown only while debugMode is true and
     * is refilled on each prepare.
     */
    private TextView debugInfoView = null;
    private Boolean focusable = true;
    private boolean debugMode = false;
    private String videoPath = "";
    private Boolean logEnabled = false;
    /**
     * Caller callbacks, each stored by its setter and read when an event fires. The PlayerControl
     * type on each field does not match its name, so check the bind methods to see which event
     * calls which method.
     */
    private PlayerControl.CompletionListener preparedListener = null;
    private PlayerControl.PrepareListener completionListener = null;
    private PlayerControl.SizeListener bufferingUpdateListener = null;
    private PlayerControl.BufferListener seekCompleteListener = null;
    private PlayerControl.FrameListener videoSizeChangedListener = null;
    private PlayerControl.InfoListener errorListener = null;
    private PlayerControl.ErrorListener infoListener = null;

    public IjkPlayerView(Context context) {
        super(context);
        init();
    }

    /**
     * When playback finishes, calls onPrepared on the listener held in completionListener and
     * passes null as its first argument.
     */
    private void bindCompletionListener() {
        if (videoView != null) {
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    if (completionListener != null) {
                        completionListener.onPrepared(null, decoderType);
                    }
                }
            });
        }
    }

    /**
     * Returns the caller's result so the video view can tell whether the error was handled. With
     * no listener it returns false, and ijkplayer then applies its own default error handling.
     */
    private void bindErrorListener() {
        if (videoView != null) {
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    if (errorListener != null) {
                        return errorListener.onInfo2(decoderType, what, extra);
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Needs mediaPlayer, so it has no effect until bindPreparedListener has stored the player.
     * Each info event is logged before it is forwarded to onError on infoListener.
     */
    private void bindInfoListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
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
     * Runs once the media player is ready. The player handle exists only from this point, so the
     * other three listeners are attached here rather than in init.
     */
    private void bindPreparedListener() {
        if (videoView != null) {
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // Saved before the bind calls below, because each of them returns early while
                    // mediaPlayer is null.
                    mediaPlayer = mp;
                    bindInfoListener();
                    bindSeekCompleteListener();
                    bindBufferingUpdateListener();
                    if (preparedListener != null) {
                        preparedListener.onCompletion(null, decoderType);
                    }
                    // Sends one extra info event straight after prepare, with
                    // MEDIA_INFO_VIDEO_RENDERING_START and -404 as its extra. The caller receives
                    // it whether or not ijkplayer later reports rendering itself.
                    if (infoListener != null) {
                        Log.e("onInfo", "multiplayer exo player, onPrepaed send onInfo rendering start:3, -404");
                        infoListener.onError(decoderType, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, -404);
                    }
                    // Refreshes the debug overlay now that track information can be read.
                    prepare();
                }
            });
        }
    }

    /**
     * Each seek completion refreshes the stored player and then calls onBuffering on
     * seekCompleteListener with decoderType.
     */
    private void bindSeekCompleteListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    mediaPlayer = mp;
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onBuffering(decoderType);
                    }
                }
            });
        }
    }

    /**
     * Passes the new width, height and sample aspect ratio (sar_num/sar_den) to onFrame without
     * change.
     */
    private void bindVideoSizeChangedListener() {
        if (videoView != null) {
            videoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                    if (videoSizeChangedListener != null) {
                        videoSizeChangedListener.onFrame(decoderType, width, height, sar_num, sar_den);
                    }
                }
            });
        }
    }

    /**
     * Builds a multi-line text: the duration, then for each track its index, type and language,
     * plus codec details for audio and video tracks. Returns "no message" before prepare, while no
     * player is stored.
     */
    private String getMediaInfo() {
        IMediaPlayer player = getIMediaPlayer();
        if (player == null) {
            return "no message";
        }
        // Indexes of the tracks currently in use. A track is labelled selected when its position
        // in getTrackInfo matches one of these.
        int selectVideoTrack = MediaTrackHelper.getSourceTrackInfo(player, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);
        int selectAudioTrack = MediaTrackHelper.getSourceTrackInfo(player, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        StringBuilder sb = new StringBuilder();
        String text = getResources().getString(PlayerStrings.durationLabel) + " " + formatDuration(player.getDuration());
        sb.append(text);
        sb.append("\r\n");
        ITrackInfo[] trackInfos = player.getTrackInfo();
        if (trackInfos != null) {
            // Starts at -1 and is incremented at the top of each loop pass, so the first track
            // gets index 0.
            int index = -1;
            for (ITrackInfo trackInfo : trackInfos) {
                String type;
                index++;
                int trackType = trackInfo.getTrackType();
                // If one index matches both the video and the audio selection, the video check
                // comes first and only the video suffix is shown.
                if (index == selectVideoTrack) {
                    type = getContext().getString(PlayerStrings.trackIndexFormat, index) + " " + getContext().getString(PlayerStrings.selectedVideoSuffix);
                    sb.append(type);
                    sb.append("\r\n");
                } else if (index == selectAudioTrack) {
                    type = getContext().getString(PlayerStrings.trackIndexFormat, index) + " " + getContext().getString(PlayerStrings.selectedAudioSuffix);
                    sb.append(type);
                    sb.append("\r\n");
                } else {
                    sb.append(getContext().getString(PlayerStrings.trackIndexFormat, index));
                    sb.append("\r\n");
                }
                sb.append(getResources().getString(PlayerStrings.trackTypeLabel) + "：" + trackTypeName(trackType));
                sb.append("\r\n");
                sb.append(getResources().getString(PlayerStrings.languageLabel) + "：" + languageOrUndefined(trackInfo.getLanguage()));
                sb.append("\r\n");
                IMediaFormat mediaFormat = trackInfo.getFormat();
                // Codec detail lines are added only for ijkplayer formats on video or audio
                // tracks. Other track types show just the index, type and language lines.
                if ((mediaFormat != null) && (mediaFormat instanceof IjkMediaFormat)) {
                    switch (trackType) {
                        case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                            sb.append(getResources().getString(PlayerStrings.codecLabel) + "：" + mediaFormat.getString("ijk-codec-long-name-ui"));
                            sb.append("\r\n");
                            sb.append(getResources().getString(PlayerStrings.profileLevelLabel) + "：" + mediaFormat.getString("ijk-profile-level-ui"));
                            sb.append("\r\n");
                            sb.append(getResources().getString(PlayerStrings.pixelFormatLabel) + "：" + mediaFormat.getString("ijk-pixel-format-ui"));
                            sb.append("\r\n");
                            sb.append(getResources().getString(PlayerStrings.resolutionLabel) + "：" + mediaFormat.getString("ijk-resolution-ui"));
                            sb.append("\r\n");
                            sb.append(getResources().getString(PlayerStrings.frameRateLabel) + "：" + mediaFormat.getString("ijk-frame-rate-ui"));
                            sb.append("\r\n");
                            sb.append(getResources().getString(PlayerStrings.bitRateLabel) + "：" + mediaFormat.getString("ijk-bit-rate-ui"));
                            sb.append("\r\n");
                            break;
                        case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                            sb.append(getResources().getString(PlayerStrings.codecLabel) + "：" + mediaFormat.getString("ijk-codec-long-name-ui"));
                            sb.append("\r\n");
                            sb.append(getResources().getString(PlayerStrings.profileLevelLabel) + "：" + mediaFormat.getString("ijk-profile-level-ui"));
                            sb.append("\r\n");
                            sb.append(getResources().getString(PlayerStrings.sampleRateLabel) + "：" + mediaFormat.getString("ijk-sample-rate-ui"));
                            sb.append("\r\n");
                            sb.append(getResources().getString(PlayerStrings.channelsLabel) + "：" + mediaFormat.getString("ijk-channel-ui"));
                            sb.append("\r\n");
                            sb.append(getResources().getString(PlayerStrings.bitRateLabel) + "：" + mediaFormat.getString("ijk-bit-rate-ui"));
                            sb.append("\r\n");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * A null or empty language is shown as "und".
     */
    private String languageOrUndefined(String language) {
        return TextUtils.isEmpty(language) ? "und" : language;
    }

    /**
     * Turns milliseconds into clock text. Sub-second remainders are dropped. Example: 3725000
     * gives total 3725, hour 1, minute 2 and second 5, so the result is "01:02:05"; 65000 gives
     * "01:05".
     */
    private String formatDuration(long duration) {
        long total = duration / 1000;
        long hour = total / 3600;
        long minute = (total % 3600) / 60;
        long second = total % 60;

        // The check runs after the division, but any zero or negative input still returns the
        // placeholder. A positive value below 1000 ms gives "00:00".
        if (duration <= 0) {
            return "--:--";
        }

        // From 100 hours upward the hour field has no zero-padding. For example, 360000000 ms is
        // 360000 s, which gives hour 100 and "100:00:00".
        if (hour >= 100) {
            return String.format(Locale.US, "%d:%02d:%02d", hour, minute, second);
        } else if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format(Locale.US, "%02d:%02d", minute, second);
        }
    }

    /**
     * Maps an ijkplayer track type constant to a localized label. Any value outside the five known
     * types gets the unknown label.
     */
    private String trackTypeName(int trackType) {
        switch (trackType) {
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

    /**
     * Dereferences debugInfoView without a null check, so createDebugInfoView must have run first.
     * The constructor's init makes sure of this.
     */
    private void updateDebugInfoVisibility() {
        debugInfoView.setVisibility(debugMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Also runs from stop(). The video view is created before the listeners are bound because each
     * bind method does nothing while videoView is null.
     */
    private void init() {
        super.setDecoderInfo("PlayerLib04", "2.18.1");
        // Uses the current focusable flag, so a value set by setPlayerFocusable is kept when
        // stop() rebuilds the view.
        createVideoView(focusable);
        createDebugInfoView();
        bindPreparedListener();
        bindCompletionListener();
        bindErrorListener();
        bindVideoSizeChangedListener();
    }

    /**
     * Puts a 15sp light-coloured label with a translucent red background in the top-right corner.
     */
    private void createDebugInfoView() {
        RelativeLayout.LayoutParams debugViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        debugViewParams.topMargin = 5;
        debugViewParams.rightMargin = 5;
        debugViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        debugViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Removes any earlier overlay so that repeated init calls from stop() leave only one.
        if (debugInfoView != null) {
            removeView(debugInfoView);
        }
        debugInfoView = new TextView(getContext());
        debugInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        debugInfoView.setTextColor(Color.parseColor("#f1f1f1"));
        debugInfoView.setLayoutParams(debugViewParams);
        debugInfoView.setBackgroundColor(Color.argb(100, 240, 10, 10));
        // Added after the video view, so it is drawn above the video. When init runs again, the
        // new video view is added first and this view is then re-added on top of it.
        addView(debugInfoView);

        updateDebugInfoVisibility();
    }

    /**
     * Swaps in a new full-size IjkVideoView. The old view is removed and the stored player is
     * cleared, because that player belonged to the old view.
     */
    private void createVideoView(Boolean focusable) {
        RelativeLayout.LayoutParams playerViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        playerViewParams.topMargin = 0;
        playerViewParams.leftMargin = 0;

        if (videoView != null) {
            removeView(videoView);
            mediaPlayer = null;
        }
        // The two integer constructor arguments are passed to IjkVideoView unchanged.
        videoView = new IjkVideoView(getContext(), focusable, 3, 2);
        videoView.setLayoutParams(playerViewParams);
        addView(videoView);
    }

    /**
     * Keeps mediaPlayer current on each buffering update and passes the percentage to
     * onSizeChanged on bufferingUpdateListener.
     */
    private void bindBufferingUpdateListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    mediaPlayer = mp;
                    if (bufferingUpdateListener != null) {
                        bufferingUpdateListener.onSizeChanged(decoderType, percent);
                    }
                }
            });
        }
    }


    /**
     * Called from the prepared callback as well as by callers. When debugMode is off it does
     * nothing. Otherwise it posts the text update to the overlay's message queue so that it runs
     * on the UI thread.
     */
    @Override
    public void prepare() {
        if (debugMode) {
            this.debugInfoView.post(new Runnable() {
                @Override
                public void run() {
                    debugInfoView.setText(getMediaInfo());
                }
            });
        }
    }

    /**
     * Stops playback and clears the player handle. The view stays attached and visible, so start()
     * can be used again after a new source is set.
     */
    @Override
    public void release() {
        if (videoView != null) {
            videoView.stopPlayback();
            mediaPlayer = null;
            videoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Frame capture is not provided and this always returns null.
     */
    @Override
    public Bitmap getCaptureImage() {
        return null;
    }

    @Override
    public long getCurrentPosition() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDecoder() {
        return this.decoderType;
    }

    @Override
    public long getDuration() {
        if (videoView != null) {
            return videoView.getDuration();
        }
        return 0;
    }

    /**
     * Both fps getters always return -1.0f, the same value from each.
     */
    @Override
    public float getFpsDecode() {
        return -1.0f;
    }

    @Override
    public float getFpsOutput() {
        return -1.0f;
    }

    /**
     * Null until the video view reports it is prepared.
     */
    public IMediaPlayer getIMediaPlayer() {
        return mediaPlayer;
    }

    public IjkVideoView getIjkVideoView() {
        return videoView;
    }

    @Override
    public BasePlayer getPlayer() {
        return this;
    }

    /**
     * Returns 0 below API 23, when there is no video view, or if the view throws. Any exception is
     * swallowed.
     */
    @Override
    public float getSpeed() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (videoView != null) {
                    return videoView.getSpeed();
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns the measured height of this container, not the stream's pixel height. getVideoWidth
     * works the same way for width.
     */
    @Override
    public int getVideoHeight() {
        return this.getMeasuredHeight();
    }

    @Override
    public String getVideoPath() {
        return this.videoPath;
    }

    @Override
    public int getVideoWidth() {
        return this.getMeasuredWidth();
    }

    @Override
    public boolean isPlaying() {

        if (videoView != null) {
            return videoView.isPlaying();
        }
        return false;
    }

    /**
     * Returns true only for a known duration above 1 ms. With no video view, getDuration gives 0,
     * so the result is false.
     */
    @Override
    public boolean isSeekable() {
        return this.getDuration() > 1;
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
            // The cast to int truncates the value. Positions beyond about 24.8 days of
            // milliseconds do not fit in an int.
            videoView.seekTo((int) msec);
        }
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        if (aspectRatio == 0) {
            getIjkVideoView().setAspectRatio(0);
        } else if (aspectRatio == 1) {
            getIjkVideoView().setAspectRatio(1);
        } else if (aspectRatio == 3) {
            getIjkVideoView().setAspectRatio(3);
        } else if (aspectRatio == 5) {
            getIjkVideoView().setAspectRatio(5);
        } else {
            // 4 and any other mode fall back to ratio 4
            getIjkVideoView().setAspectRatio(4);
        }
    }

    /**
     * Only toggles visibility. The overlay text is filled on the next prepare() call.
     */
    @Override
    public void setDebugMode(boolean on) {
        this.debugMode = on;
        updateDebugInfoVisibility();
    }

    /**
     * Has effect only after prepare, because mediaPlayer is null until then.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    @Override
    public void setOnBufferingUpdateListener(PlayerControl.SizeListener playerOnBufferingUpdateListener) {
        this.bufferingUpdateListener = playerOnBufferingUpdateListener;
    }

    @Override
    public void setOnCompletionListener(PlayerControl.PrepareListener playerOnCompletionListener) {
        this.completionListener = playerOnCompletionListener;
    }

    @Override
    public void setOnErrorListener(PlayerControl.InfoListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnInfoListener(PlayerControl.ErrorListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setOnPreparedListener(PlayerControl.CompletionListener playerOnPreparedListener) {
        this.preparedListener = playerOnPreparedListener;
    }

    @Override
    public void setOnSeekCompleteListener(PlayerControl.BufferListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(
            PlayerControl.FrameListener videoSizeChangedListener) {
        this.videoSizeChangedListener = videoSizeChangedListener;
    }

    /**
     * Rebuilds the video view with the new focus flag and clears the stored player, so a new
     * source and prepare are needed afterwards.
     */
    @Override
    public void setPlayerFocusable(boolean focusable) {
        this.focusable = focusable;
        createVideoView(this.focusable);
    }

    /**
     * Does nothing; screenOn is ignored.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * Below API 23 or with no video view, shows a toast and logs instead of changing speed. If the
     * player is not playing, the speed is applied and the player is then paused.
     */
    @Override
    public void setSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && videoView != null) {
            if (mediaPlayer.isPlaying()) {
                videoView.setSpeed(speed);
            } else {
                videoView.setSpeed(speed);
                mediaPlayer.pause();
            }
        } else {
            Toast.makeText(getContext(), getResources().getString(PlayerStrings.speedNotSupported), Toast.LENGTH_SHORT).show();
            Log.b("native player", "not support setSpeed! ");
        }
    }

    /**
     * Stores the path even when no view exists. With a view, it parses the path and routes it
     * through setVideoURI, which stores it again as uri.toString().
     */
    @Override
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        if (videoView != null) {
            setVideoURI(Uri.parse(videoPath));
        }
    }

    /**
     * Every request carries the User-Agent and referer headers taken from the BasePlayer getters.
     */
    @Override
    public void setVideoURI(Uri uri) {

        this.videoPath = uri.toString();
        Map<String, String> header = new HashMap<String, String>();
        header.put("User-Agent", getUserAgent());
        header.put("referer", getReferer());
        if (videoView != null) {
            videoView.setVideoURI(uri, header);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Makes the view visible again first, which undoes hideVideo, and then starts playback.
     */
    @Override
    public void start() {
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
        }
    }

    /**
     * Stops playback and then calls init, which replaces the video view and debug overlay,
     * re-attaches the listeners, and sets the decoder info again. A new source must be set before
     * start().
     */
    @Override
    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        init();
    }

    /**
     * Hides only the video view. The debug overlay and playback state are left unchanged.
     */
    public void hideVideo() {
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
    }
}
