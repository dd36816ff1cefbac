/*
 * Plays video through a ResizingVideoView child that fills this layout and stretches to it.
 * VideoView owns its MediaPlayer, and this class only gets a reference to it when the prepared
 * callback fires. That reference is kept in mediaPlayer and used for speed, volume, display and
 * the listeners that are set on the player itself. Before preparation and after stop() those calls
 * are skipped or return defaults. Play, pause, seek, position and duration go through the
 * VideoView. Sources are always set as URIs carrying User-Agent and referer headers taken from
 * getUserAgent() and getReferer().
 */
package player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.chart.PlayerStrings;
import app.player2.BasePlayer;

import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class VideoViewPlayer extends BasePlayer {
    /**
     * Created once in the constructor and never set back to null.
     */
    private ResizingVideoView videoView=null;
    /**
     * The VideoView's internal player, captured in the prepared, buffering and seek callbacks;
     * null before the first preparation and after stop().
     */
    private MediaPlayer mediaPlayer=null;
    private final int decoder = 1;
    private boolean debugMode = false;
    private String videoPath = "";
    private Boolean logEnabled = false;
    /**
     * Listener fields are read when each event fires, so setting one later needs no re-attachment;
     * a null field makes that event a no-op.
     */
    private PlayerControl.CompletionListener preparedListener=null;
    private PlayerControl.PrepareListener completionListener =null;
    private PlayerControl.SizeListener bufferingListener = null;
    private PlayerControl.BufferListener seekCompleteListener = null;
    private PlayerControl.FrameListener videoSizeListener = null;
    private PlayerControl.InfoListener errorListener = null;
    private PlayerControl.ErrorListener infoListener = null;

    public VideoViewPlayer(Context ctx) {
        super(ctx);
        init();
    }

    @Override
    public void prepare() {
    }

    @Override
    public void release() {
        if (videoView != null) {
            videoView.setVisibility(VISIBLE);
        }
    }

    @Override
    public Bitmap getCaptureImage() {
        return null;
    }

    @Override
    public long getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    @Override
    public int getDecoder() {
        return decoder;
    }

    @Override
    public long getDuration() {
        // Also drives isSeekable, which needs a value above 1 ms, so 0 or a negative unknown
        // duration reads as not seekable.
        return videoView != null ? videoView.getDuration() : 0;
    }

    @Override
    public float getFpsDecode() {
        return -1;
    }

    @Override
    public float getFpsOutput() {
        return -1;
    }

    @Override
    public BasePlayer getPlayer() {
        return this;
    }

    @Override
    public float getSpeed() {
        // Any exception is swallowed. Devices below API 23, the time before preparation, the time
        // after stop() and failures all give 0.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mediaPlayer != null) {
                PlaybackParams pb = mediaPlayer.getPlaybackParams();
                return pb.getSpeed();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        // The measured height of this layout, not the video's pixel height, and 0 before the first
        // measure pass; getVideoWidth works the same way.
        return getMeasuredHeight();
    }

    @Override
    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public int getVideoWidth() {
        return getMeasuredWidth();
    }

    @Override
    public boolean isPlaying() {
        return videoView != null ? videoView.isPlaying() : false;
    }

    @Override
    public boolean isSeekable() {
        return getDuration() > 1;
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void hide() {
        // Hides only the view; playback and audio go on. start() and release() make it visible
        // again.
        if (videoView != null) {
            videoView.setVisibility(GONE);
        }
    }

    @Override
    public void seekTo(long ms) {
        if (videoView != null) {
            // The long is narrowed to int for VideoView, so positions past 2147483647 ms wrap
            // around.
            videoView.seekTo((int) ms);
        }
    }

    @Override
    public void setAspectRatio(int ratio) {

    }

    @Override
    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // Acts only on the player captured in onPrepared; before that, or after stop(), the holder
        // is ignored.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    @Override
    public void setOnBufferingUpdateListener(PlayerControl.SizeListener h) {
        bufferingListener = h;
    }

    @Override
    public void setOnCompletionListener(PlayerControl.PrepareListener h) {
        completionListener = h;
    }

    @Override
    public void setOnErrorListener(PlayerControl.InfoListener h) {
        errorListener = h;
    }

    @Override
    public void setOnInfoListener(PlayerControl.ErrorListener h) {
        infoListener = h;
    }

    @Override
    public void setOnPreparedListener(PlayerControl.CompletionListener h) {
        preparedListener = h;
    }

    @Override
    public void setOnSeekCompleteListener(PlayerControl.BufferListener h) {
        seekCompleteListener = h;
    }

    @Override
    public void setOnVideoSizeChangedListener(PlayerControl.FrameListener h) {
        videoSizeListener = h;
    }

    @Override
    public void setPlayerFocusable(boolean focusable) {
        // Focus goes to the inner VideoView, not to this layout.
        videoView.setFocusable(focusable);
        videoView.setFocusableInTouchMode(focusable);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {

    }

    @Override
    public void setSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Nothing happens before the prepared callback has captured the player, or after
            // stop() has cleared it.
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                // A non-zero speed set after preparation acts like start(), so the paused branch
                // pauses again at once to change only the rate.
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            } else {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                mediaPlayer.pause();
            }
        }else {
            Toast.makeText(getContext(), getResources().getString(PlayerStrings.speedNotSupported), Toast.LENGTH_SHORT).show();
            Log.write("native player", "not support setSpeed! ");
        }
    }

    @Override
    public void setVideoPath(String path) {
        videoPath = path;
        if (videoView != null) {
            // Going through setVideoURI means a plain path gets the same headers as a URL.
            setVideoURI(Uri.parse(path));
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        videoPath = uri.toString();
        // The headers are rebuilt on every call, so the User-Agent and referer values are the base
        // class's current ones.
        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("User-Agent", getUserAgent());
        mHeaders.put("referer", getReferer());

        // The setVideoURI overload that takes headers is public SDK API from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (videoView != null) {
                videoView.setVideoURI(uri, mHeaders);
            }
        } else {
            // Older platforms: reach the overload with headers through reflection
            try {
                Class<?> clazz = videoView.getClass();
                Method m = clazz.getMethod("setVideoURI", Uri.class, Map.class);
                m.invoke(videoView, uri, mHeaders);
            } catch (Exception e) {
                // If the reflective call fails, the source is still set, but without headers.
                if (videoView != null) {
                    videoView.setVideoURI(uri);
                }
            }
        }
    }

    @Override
    public void setVolume(float l, float r) {
        // Ignored until the prepared callback has captured the player, and again after stop().
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(l, r);
        }
    }

    @Override
    public void start() {
        if (videoView != null) {
            // Undoes hide() before playing.
            videoView.setVisibility(VISIBLE);
            videoView.start();
        }
    }

    @Override
    public void stop() {
        if (videoView != null) {
            // stopPlayback releases the VideoView's player, so the captured reference is dropped.
            // Speed, volume and display calls then do nothing until the next prepare.
            videoView.stopPlayback();
            mediaPlayer = null;
        }
    }

    private void init() {
        super.setDecoderInfo("PlayerLib01", "1.0.1");
        createVideoView();
        // These three listeners are set on the VideoView now. The other four need mediaPlayer,
        // which stays null until onPrepared, where they are attached.
        attachPreparedListener();
        attachCompletionListener();
        attachErrorListener();
    }


    private void createVideoView() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT and zero margins the view covers this layout; ResizingVideoView takes
        // that full size instead of keeping the video's proportions.
        lp.topMargin = 0;
        lp.leftMargin = 0;
        videoView = new ResizingVideoView(getContext());
        videoView.setLayoutParams(lp);
        // Added without an index, so it sits on top of any children added earlier.
        addView(videoView);
    }

    private void attachBufferingListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Refreshes the captured reference with the player that sent the event.
                    mediaPlayer = mp;
                    if (bufferingListener != null) {
                        bufferingListener.onSizeChanged(1, percent);
                    }
                }
            });
        }
    }

    private void attachCompletionListener() {
        if (videoView != null) {
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (completionListener != null) {
                        // The finished-playback event is passed on as onPrepared(null, 1).
                        completionListener.onPrepared(null, 1);
                    }
                }
            });
        }
    }

    private void attachErrorListener() {
        if (videoView != null) {
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (errorListener != null) {
                        // If this returns false (also the result with no listener), VideoView
                        // informs the user of the error itself.
                        return errorListener.onInfo2(1, what, extra);
                    }
                    return false;
                }
            });
        }
    }

    private void attachInfoListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (infoListener != null) {
                        return infoListener.onError(1, what, extra);
                    }
                    return false;
                }
            });
        }
    }

    private void attachPreparedListener() {
        if (videoView != null) {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The first point where the VideoView's player is reachable; the four
                    // player-level listeners are attached to it right after.
                    mediaPlayer = mp;
                    attachSeekListener();
                    attachInfoListener();
                    attachSizeListener();
                    attachBufferingListener();
                    if (preparedListener != null) {
                        // Announced as onCompletion(null, 1). Unlike TextureVideoPlayer, playback
                        // is not started here; it follows start() on the VideoView.
                        preparedListener.onCompletion(null, 1);
                    }
                }
            });
        }
    }

    private void attachSeekListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mediaPlayer =  mp;
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onBuffering(1);
                    }
                }
            });
        }
    }

    private void attachSizeListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (videoSizeListener != null) {
                        // Width and height are forwarded as given and can be 0 while the size is
                        // unknown.
                        videoSizeListener.onFrame(1, width, height, 0, 0);
                    }
                }
            });
        }
    }


}
