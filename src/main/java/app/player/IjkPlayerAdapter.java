/*
 * Adapts an IjkVideoView to the BasePlayer interface. It places the video view and a debug text
 * overlay inside this layout, forwards playback calls to the view, and relays ijk player events to
 * PlayerControl listeners, passing the fixed decoder id 4 with each one. Construction and stop
 * both run init, which rebuilds the video view and the overlay and reattaches the view-level
 * listeners. The info, seek and buffering listeners are attached to the IMediaPlayer only once the
 * prepared callback supplies it. In debug mode the overlay shows a per-track media summary after
 * preparation.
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

import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.chart.PlayerStrings;
import app.media.MediaTrackHelper;
import app.player2.BasePlayer;
import tv.danmaku.ijk.media.example.widget.media.IRenderView;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;

public class IjkPlayerAdapter extends BasePlayer {
    private IjkVideoView videoView = null;
    /**
     * Null until onPrepared delivers the player; set back to null by release and whenever the
     * video view is rebuilt. setDisplay and setVolume do nothing while it is null.
     */
    private IMediaPlayer mediaPlayer = null;
    /**
     * Returned by getDecoder and passed as the decoder argument in every relayed event.
     */
    private final int decoderId = 4;
    private TextView infoView = null;
    /**
     * Passed to the IjkVideoView constructor, so a change takes effect only by rebuilding the
     * view.
     */
    private Boolean playerFocusable = true;
    /**
     * Controls whether the overlay is visible and whether prepare writes media details into it.
     */
    private boolean debugMode = false;

    /**
     * Holds the last source given to setVideoPath or setVideoURI, as returned by getVideoPath.
     */
    private String videoPath = "";
    private Boolean logEnabled = false;

    /**
     * The listener fields are read only when an event fires, so they can be set before or after
     * the player is prepared.
     */
    private PlayerControl.CompletionListener preparedListener = null;
    private PlayerControl.PrepareListener completionListener = null;
    private PlayerControl.SizeListener bufferingListener = null;
    private PlayerControl.BufferListener seekListener = null;
    private PlayerControl.FrameListener sizeChangedListener = null;
    private PlayerControl.ErrorListener infoListener = null;
    private PlayerControl.InfoListener errorListener = null;

    public IjkPlayerAdapter(Context context) {
        super(context);
        // Runs after super because init adds child views to this layout.
        init();
    }

    @Override
    public void prepare() {

        // post queues the text update on the view's UI thread; getMediaInfo reads the prepared
        // player's track data.
        if (debugMode) {
            infoView.post(new Runnable() {
                @Override
                public void run() {
                    infoView.setText(getMediaInfo());
                }
            });
        }
    }



    /**
     * Order matters: the video view must exist before the attach calls, because each of them skips
     * silently when videoView is null.
     */
    private void init() {
        super.setDecoderInfo("PlayerLib03", "2.18.1");
        initVideoView(playerFocusable);
        initInfoView();
        attachPreparedListener();
        attachCompletionListener();
        attachErrorListener();
        attachSizeListener();
    }



    /**
     * Returns "no message" before preparation. Otherwise it builds CRLF-separated lines: the
     * duration, then for each track a header marking the selected video or audio track, its type,
     * its language and format details.
     */
    private String getMediaInfo() {
        IMediaPlayer mp = getIMediaPlayer();
        if (mp == null) return "no message";

        int videoTrackIndex = MediaTrackHelper.getSelectedTrack(mp, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);
        int audioTrackIndex = MediaTrackHelper.getSelectedTrack(mp, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);

        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(PlayerStrings.durationLabel) +  " " + formatTime(mp.getDuration()));
        sb.append("\r\n");

        ITrackInfo trackInfos[] = mp.getTrackInfo();
        if (trackInfos != null) {
            // Starts at -1 and is incremented first, so the first track is index 0, the same
            // numbering that getSelectedTrack returns.
            int index = -1;
            for (ITrackInfo trackInfo : trackInfos) {
                index++;

                int trackType = trackInfo.getTrackType();
                if (index == videoTrackIndex) {
                    sb.append(getContext().getString(PlayerStrings.trackLabel, index) + " " + getContext().getString(PlayerStrings.selectedVideoTrack));
                    sb.append("\r\n");
                } else if (index == audioTrackIndex) {
                    sb.append(getContext().getString(PlayerStrings.trackLabel, index) + " " + getContext().getString(PlayerStrings.selectedAudioTrack));
                    sb.append("\r\n");
                } else {
                    sb.append(getContext().getString(PlayerStrings.trackLabel, index));
                    sb.append("\r\n");
                }

                sb.append(getResources().getString(PlayerStrings.trackTypeLabel) + "：" + trackTypeName(trackType));
                sb.append("\r\n");
                sb.append(getResources().getString(PlayerStrings.languageLabel) + "：" + orUndefined(trackInfo.getLanguage()));
                sb.append("\r\n");

                IMediaFormat mediaFormat = trackInfo.getFormat();
                // Formats that are not IjkMediaFormat, and track types other than video and audio,
                // get only the header, type and language lines.
                if (mediaFormat != null && (mediaFormat instanceof IjkMediaFormat)) {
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
                    }
                }
            }
        }

        return sb.toString();
    }

    private String orUndefined(String string) {
        // TextUtils.isEmpty treats null and "" alike, so both show as "und".
        return TextUtils.isEmpty(string) ? "und" : string;
    }


    /**
     * Whole seconds are formatted by magnitude. 3,725,000 ms gives 3725 s, which is 1 h 2 m 5 s
     * and shows as "01:02:05". 59,000 ms shows as "00:59", and 360,000,000 ms (100 h) shows as
     * "100:00:00". Zero or negative input shows as "--:--", and 1 to 999 ms rounds down to
     * "00:00".
     */
    private String formatTime(long mil) {
        long time = mil / 1000;
        long hour = time / 3600;
        long minute = time %3600 /60;
        long second = time %60;
        if(mil<=0){
            return "--:--";
        }else{
            if(hour>=100){
                return String.format(Locale.US,"%d:%02d:%02d",hour,minute,second);
            }else{
                if(hour>0){
                    return String.format(Locale.US,"%02d:%02d:%02d",hour,minute,second);
                }else{
                    return String.format(Locale.US,"%02d:%02d",minute,second);
                }
            }
        }
    }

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
            case ITrackInfo.MEDIA_TRACK_TYPE_UNKNOWN:
            // MEDIA_TRACK_TYPE_UNKNOWN and any unlisted type share the unknown label.
            default:
                return getContext().getString(PlayerStrings.trackTypeUnknown);
        }
    }

    private void updateInfoVisibility() {
        if (debugMode) {
            infoView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
            infoView.setVisibility(View.GONE);
        }
    }

    /**
     * Pins the overlay to the top-right corner with 5-pixel margins, light text on a red
     * background at alpha 100 of 255.
     */
    private void initInfoView() {
        RelativeLayout.LayoutParams infoViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoViewParam.topMargin = 5;
        infoViewParam.rightMargin = 5;
        infoViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        infoViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        infoView = new TextView(getContext());
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        infoView.setTextColor(Color.parseColor("#f1f1f1"));
        infoView.setLayoutParams(infoViewParam);
        infoView.setBackgroundColor(Color.argb(100, 240, 10, 10));

        // Added after the video view during init, so the overlay is drawn above it.
        addView(infoView);
        updateInfoVisibility();
    }

    private void initVideoView(Boolean pf) {
        RelativeLayout.LayoutParams videoViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoViewParam.topMargin = 0;
        videoViewParam.leftMargin = 0;

        // A replaced view takes its player with it, so the cached mediaPlayer is dropped until the
        // new view prepares.
        if (videoView != null) {
            removeView(videoView);
            mediaPlayer = null;
        }
        videoView = new IjkVideoView(getContext(), pf, 3, 1);
        videoView.setLayoutParams(videoViewParam);
        addView(videoView);
    }

    public void hideVideo() {
        if (videoView != null) videoView.setVisibility(GONE);
    }


    @Override
    public BasePlayer getPlayer() {
        return this;
    }

    /**
     * Rebuilds the video view, so any source already loaded must be set again through setVideoPath
     * or setVideoURI.
     */
    @Override
    public void setPlayerFocusable(boolean focusable) {
        playerFocusable = focusable;
        initVideoView(playerFocusable);
    }

    // 0, 1, 3, 5 直接套用，其餘一律使用 4
    @Override
    public void setAspectRatio(int ratio) {
        switch (ratio) {
            case IRenderView.AR_ASPECT_FIT_PARENT:
                getIjkVideoView().setAspectRatio(IRenderView.AR_ASPECT_FIT_PARENT);
                break;
            case IRenderView.AR_ASPECT_FILL_PARENT:
                getIjkVideoView().setAspectRatio(IRenderView.AR_ASPECT_FILL_PARENT);
                break;
            case IRenderView.AR_MATCH_PARENT:
                getIjkVideoView().setAspectRatio(IRenderView.AR_MATCH_PARENT);
                break;
            case IRenderView.AR_4_3_FIT_PARENT:
                getIjkVideoView().setAspectRatio(IRenderView.AR_4_3_FIT_PARENT);
                break;
            default:
                getIjkVideoView().setAspectRatio(IRenderView.AR_16_9_FIT_PARENT);
                break;
        }
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        // Only changes visibility. The text is written in prepare, so enabling this after
        // preparation shows whatever the overlay already holds.
        this.debugMode = debugMode;
        updateInfoVisibility();
    }

    @Override
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        if (videoView != null) {
            // Goes through setVideoURI, which overwrites videoPath with uri.toString(). Without a
            // video view the path is only stored.
            setVideoURI(Uri.parse(videoPath));
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        videoPath = uri.toString();

        // Every request carries the User-Agent and referer values supplied by BasePlayer.
        Map<String, String> map = new HashMap<String, String>();
        map.put("User-Agent", getUserAgent());
        map.put("referer", getReferer());

        if (videoView != null) {
            videoView.setVideoURI(uri, map);
        }
    }

    @Override
    public void setSpeed(float speed) {
        // Applies only on API 23 (M) or later. Older devices get a short toast and a debug log,
        // and the speed is left unchanged.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && videoView != null) {
            if (mediaPlayer.isPlaying()) {
                videoView.setSpeed(speed);
            } else {
                // When the player was not playing, pause is called on it right after the speed is
                // set.
                videoView.setSpeed(speed);
                mediaPlayer.pause();
            }
        } else {
            Toast.makeText(getContext(), getResources().getString(PlayerStrings.speedNotSupported), Toast.LENGTH_SHORT).show();
            Log.debug("native player","not support setSpeed! ");
        }
    }

    @Override
    public float getSpeed() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && videoView != null) {
                return videoView.getSpeed();
            }
        } catch (Exception e) {

        }
        // Returns 0.0f below API 23, without a video view, or when reading the speed throws.
        return 0.0f;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setVolume(float left, float right) {
        if (mediaPlayer != null) mediaPlayer.setVolume(left, right);
    }

    @Override
    public void setOnPreparedListener(PlayerControl.CompletionListener li) {
        preparedListener = li;
    }

    @Override
    public void setOnCompletionListener(PlayerControl.PrepareListener li) {
        completionListener = li;
    }

    @Override
    public void setOnBufferingUpdateListener(PlayerControl.SizeListener li) {
        bufferingListener = li;
    }

    @Override
    public void setOnSeekCompleteListener(PlayerControl.BufferListener li) {
        seekListener = li;
    }

    @Override
    public void setOnVideoSizeChangedListener(PlayerControl.FrameListener li) {
        sizeChangedListener = li;
    }

    @Override
    public void setOnErrorListener(PlayerControl.InfoListener li) {
        errorListener = li;
    }

    @Override
    public void setOnInfoListener(PlayerControl.ErrorListener li) {
        infoListener = li;
    }

      // Listener
    //***********************************************************************************************************************

    private void attachPreparedListener() {
        // Only effective when the video view exists, which init guarantees by creating it first.
        if (videoView != null) {
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer player) {
                    // The prepared player is cached first because the three attach calls below
                    // need it to register on.
                    mediaPlayer = player;
                    attachInfoListener();
                    attachSeekListener();
                    attachBufferingListener();

                    // Prepare is reported through preparedListener's onCompletion with a null
                    // first argument. infoListener then receives a rendering-start event with a
                    // fixed extra of -404 through its onError method.
                    if (preparedListener != null) preparedListener.onCompletion(null, decoderId);
                    if (infoListener != null) {
                        Log.e("onInfo", "multiplayer exo player, onPrepaed send onInfo rendering start:3, -404");
                        infoListener.onError(decoderId, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, -404);
                    }
                    // The overlay is filled last, once the player is cached, since getMediaInfo
                    // reads it.
                    prepare();
                }
            });
        }
    }

    private void attachBufferingListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer player, int percent) {
                    // Buffering percent, from 0 to 100, is relayed through bufferingListener's
                    // onSizeChanged.
                    mediaPlayer = player;
                    if (bufferingListener != null) bufferingListener.onSizeChanged(decoderId, percent);
                }
            });

        }
    }

    private void attachInfoListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer player, int what, int extra) {
                    Log.e("onInfo", "onInfo:" + what + ", " + extra);
                    // Whatever infoListener's onError returns becomes the onInfo result; without a
                    // listener the event is reported as not handled.
                    if (infoListener != null) return infoListener.onError(decoderId, what, extra);
                    else return false;
                }
            });
        }
    }

    private void attachSeekListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer player) {
                    mediaPlayer = player;
                    // Seek completion is relayed through seekListener's onBuffering with only the
                    // decoder id.
                    if (seekListener != null) seekListener.onBuffering(decoderId);
                }
            });
        }
    }

    private void attachCompletionListener() {
        if (videoView != null) {
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // End of playback is relayed through completionListener's onPrepared with a
                    // null first argument.
                    if (completionListener != null) completionListener.onPrepared(null, decoderId);
                }
            });
        }
    }

    private void attachSizeListener() {
        if (videoView != null) {
            videoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer player, int w, int h, int sar_num, int sar_den) {
                    // Width, height and the sample aspect ratio numerator and denominator are
                    // passed on unchanged.
                    if (sizeChangedListener != null)
                        sizeChangedListener.onFrame(decoderId, w, h, sar_num, sar_den);
                }
            });
        }
    }


    private void attachErrorListener() {
        if (videoView != null) {
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // The result of errorListener's onInfo2 is returned to the player; false when
                    // no listener is set.
                    if (errorListener != null)
                        return errorListener.onInfo2(decoderId, what, extra);
                    else return false;
                }
            });
        }
    }


    //***********************************************************************************************************************

    @Override
    public int getVideoHeight() {
        // Reports this layout's measured size, not the decoded video size; the value is 0 before
        // the first measure pass.
        return getMeasuredHeight();
    }

    @Override
    public int getVideoWidth() {
        return getMeasuredWidth();
    }

    @Override
    public Bitmap getCaptureImage() {
        // Frame capture is not supported; callers always get null.
        return null;
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return videoView != null ? videoView.getDuration() : 0;
    }

    @Override
    public boolean isSeekable() {
        // Needs a duration above 1 ms, so a missing view or a duration of 0 reports not seekable.
        return getDuration() > 1;
    }

    @Override
    public void seekTo(long msec) {
        // Narrowed to int, so positions above 2,147,483,647 ms (about 24.8 days) do not survive
        // the cast.
        if (videoView != null) videoView.seekTo((int) msec);
    }

    @Override
    public int getDecoder() {
        return decoderId;
    }

    @Override
    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public float getFpsDecode() {
        // Fixed at -1.0f; no frame rate is read from the player.
        return -1.0f;
    }

    @Override
    public float getFpsOutput() {
        return -1.0f;
    }

    @Override
    public void start() {
        if (videoView != null) {
            // Made visible again because hideVideo may have set the view to GONE.
            videoView.setVisibility(VISIBLE);
            videoView.start();
        }
    }

    @Override
    public void pause() {
        if (videoView != null) videoView.pause();
    }

    @Override
    public void stop() {
        // stopPlayback runs first, then the overlay is removed and init rebuilds both views and
        // reattaches the view-level listeners. A source must be set again afterwards.
        if (videoView != null) videoView.stopPlayback();
        if (infoView != null) removeView(infoView);
        init();
    }

    @Override
    public void release() {
        if (videoView != null) {
            // Unlike stop, the views stay in place; only playback ends and the cached player is
            // dropped.
            videoView.setVisibility(VISIBLE);
            videoView.stopPlayback();
        }
        mediaPlayer = null;
    }

    public IMediaPlayer getIMediaPlayer() {
        // Null before preparation, after release and after the video view is rebuilt.
        return mediaPlayer;
    }

    public IjkVideoView getIjkVideoView() {
        return this.videoView;
    }
}
