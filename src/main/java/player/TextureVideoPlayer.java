/*
 * Adapts the platform MediaPlayer to the BasePlayer contract. Each MediaPlayer callback forwards
 * to whichever PlayerControl listener field is set at the moment the event fires, so listeners may
 * be registered before or after construction. The expected order is to set a source with
 * setVideoPath or setVideoURI, then call start(). The first start() prepares synchronously, and
 * the prepared callback starts playback; later calls resume, and stop() clears the prepared flag
 * so the next start() prepares again. A Surface is built and released as the TextureView's
 * SurfaceTexture appears and goes away, and is handed to the player whenever one exists.
 */
package player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.chart.PlayerStrings;
import app.player2.BasePlayer;

import com.normedex.lib.player.PlayerControl;
import com.normedex.lib.utils.Log;

import java.io.IOException;

/**
 * Drives its own MediaPlayer and draws into a TextureView. The player is created once in the
 * constructor and released and cleared by release, so mediaPlayer is non-null until then.
 */
public class TextureVideoPlayer extends BasePlayer implements TextureView.SurfaceTextureListener{
    /**
     * Created once in createTextureView with this object as its SurfaceTextureListener, and never
     * set back to null.
     */
    private TextureView textureView;
    private MediaPlayer mediaPlayer = null;
    private final int decoder = 1;
    private boolean debugMode = false;
    private String videoPath = "";
    private Boolean logEnabled = false;
    /**
     * Each listener field is read inside the matching MediaPlayer callback at event time, so a
     * setter takes effect without re-attaching anything. While a field is null its callback does
     * nothing; the error and info callbacks then return false.
     */
    private PlayerControl.CompletionListener preparedListener = null;
    private PlayerControl.PrepareListener completionListener = null;
    private PlayerControl.SizeListener bufferingListener = null;
    private PlayerControl.BufferListener seekCompleteListener = null;
    private PlayerControl.FrameListener videoSizeListener = null;
    private PlayerControl.InfoListener errorListener = null;
    private PlayerControl.ErrorListener infoListener = null;
    /**
     * Wraps the current SurfaceTexture and is owned here: released when a new texture replaces it
     * or when the texture is destroyed, and null while no texture exists.
     */
    private Surface videoSurface = null;
    /**
     * True only after prepare() in start() returned without throwing; cleared by stop(). It
     * decides whether start() prepares or resumes.
     */
    private boolean prepared = false;

    /**
     * Builds the player and view at once, so the null-guarded methods do real work from
     * construction until release().
     */
    public TextureVideoPlayer(Context ctx) {
        super(ctx);
        init();
    }

    /**
     * Does nothing; preparation happens inside start() on its first call and again after stop().
     */
    @Override
    public void prepare() {
    }

    /**
     * Restores visibility and releases the MediaPlayer, whose native resources go with it.
     */
    @Override
    public void release() {
        // Undoes hide(), which leaves the view GONE.
        if (textureView != null) {
            textureView.setVisibility(VISIBLE);
        }
        if (mediaPlayer != null) {
            // No method here creates a new player after this, so the guarded calls become no-ops
            // and position and duration read as 0.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public Bitmap getCaptureImage() {
        // Frame capture is not offered; callers always get null.
        return null;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            // Any exception from the player is printed and reported as position 0, the same value
            // given after release().
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int getDecoder() {
        return decoder;
    }

    @Override
    public long getDuration() {
        // Milliseconds as MediaPlayer reports them, where -1 means no duration is available, for
        // example for a live stream.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public float getFpsDecode() {
        return -1;
    }

    @Override
    public float getFpsOutput() {
        return -1;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public BasePlayer getPlayer() {
        return this;
    }

    @Override
    public float getSpeed() {
        // PlaybackParams needs API 23 (M); older devices and a released player report 0 rather
        // than normal speed 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mediaPlayer != null) {
            PlaybackParams pb = mediaPlayer.getPlaybackParams();
            return pb.getSpeed();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        // Comes from the player, which gives 0 when there is no video track or the size is not
        // known yet.
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public boolean isSeekable() {
        // The duration must exceed 1 ms: a live stream's -1, a 0 before the size is known, or the
        // 0 after release all give false, while 90000 gives true.
        return getDuration() > 1;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The earlier Surface is released before its replacement is made, so its native buffer is
        // not left behind.
        if (videoSurface != null) {
            videoSurface.release();
        }
        videoSurface = new Surface(surface);
        // Handing the surface to the player makes decoded frames render into this texture.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(videoSurface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is detached before the surface is released, so it never writes into a freed
        // surface.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Hides only the view; playback and audio go on. start() and release() make it visible again.
     */
    public void hide() {
        if (textureView != null) {
            textureView.setVisibility(GONE);
        }
    }

    @Override
    public void seekTo(long ms) {
        if (mediaPlayer != null) {
            // MediaPlayer.seekTo takes an int, so the long is narrowed; values past
            // Integer.MAX_VALUE (2147483647 ms, about 24.8 days) wrap around.
            mediaPlayer.seekTo((int) ms);
        }
    }

    @Override
    public void setAspectRatio(int ratio) {

    }

    @Override
    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * A MediaPlayer has one video output, so a holder set here replaces the texture surface given
     * in onSurfaceTextureAvailable.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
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

    /**
     * Focus goes to the inner TextureView, not to this layout.
     */
    @Override
    public void setPlayerFocusable(boolean focusable) {
        textureView.setFocusable(focusable);
        textureView.setFocusableInTouchMode(focusable);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {

    }

    @Override
    public void setSpeed(float speed) {
        // After preparation, setting a non-zero speed through PlaybackParams acts like start() and
        // a zero speed acts like pause(). The paused branch therefore pauses again at once so that
        // only the rate changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            } else {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                mediaPlayer.pause();
            }
        }else {
            // Before API 23 the speed is left unchanged; the user sees a short toast and the event
            // is logged.
            Toast.makeText(getContext(), getResources().getString(PlayerStrings.speedNotSupported), Toast.LENGTH_SHORT).show();
            Log.write("native player", "not support setSpeed! ");
        }
    }

    @Override
    public void setVideoPath(String path) throws IOException {
        // Only records the source; nothing is prepared until start(). MediaPlayer accepts
        // setDataSource only in its idle state, so a second source on the same player raises
        // IllegalStateException.
        videoPath = path;
        if (mediaPlayer != null) {
            mediaPlayer.setDataSource(path);
        }
    }

    @Override
    public void setVideoURI(Uri uri) throws IOException {
        // The Uri is kept and passed on in its string form, so it goes through the same
        // string-based setDataSource as a path.
        videoPath = uri.toString();
        if (mediaPlayer != null) {
            mediaPlayer.setDataSource(videoPath);
        }
    }

    @Override
    public void setVolume(float l, float r) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(l, r);
        }
    }

    // Playback begins in the prepared listener once prepare() finishes
    @Override
    public void start() {
        if (mediaPlayer != null) {
            // Undoes hide() before playback begins or resumes.
            textureView.setVisibility(VISIBLE);
            try {
                // prepare() blocks the calling thread until the source is ready. Once prepared,
                // playback is resumed directly instead.
                if (prepared) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.prepare();
                    // Set only when prepare() returns normally; a failure leaves it false, so the
                    // next start() tries to prepare again.
                    prepared = true;
                }
            } catch (Exception e) {
                // An IOException or state error from prepare() or start() is printed and
                // swallowed, so the caller gets no signal here.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // A stopped MediaPlayer must be prepared again before it can start, so the flag is
            // cleared to make start() prepare next time.
            prepared = false;
        }
    }

    private void init() {
        // The player and view come first because every attach method skips its work while
        // mediaPlayer is null.
        setupPlayer();
        attachPreparedListener();
        attachCompletionListener();
        attachErrorListener();
        // The last four are registered again in the prepared callback, which replaces them with
        // equivalent listeners on the same player.
        attachSeekListener();
        attachInfoListener();
        attachSizeListener();
        attachBufferingListener();
    }

    private void setupPlayer() {
        createMediaPlayer();
        createTextureView();
        attachTextureView();
    }

    private void createMediaPlayer() {
        // The guard keeps the one instance if this is called again. STREAM_MUSIC routes the audio
        // through the media volume.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    private void createTextureView() {
        if (textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
        }
    }

    private void attachTextureView() {
        // Removing first prevents a repeated call from adding the view twice, which addView would
        // reject because a view can have only one parent.
        removeView(textureView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // Index 0 draws the texture beneath any other children of this layout.
        addView(textureView, 0, lp);
    }

    private void attachBufferingListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (bufferingListener != null) {
                        // Forwards the buffered percentage (0 to 100) to onSizeChanged, with a
                        // fixed first argument of 1.
                        bufferingListener.onSizeChanged(1, percent);
                    }
                }
            });
        }
    }

    private void attachCompletionListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (errorListener != null) {
                        // The listener's answer is returned as-is, and false (also the default
                        // with no listener) tells MediaPlayer the error was not handled.
                        // MediaPlayer then goes on to call the completion callback.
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
                        // Info events reach infoListener through its onError method, and its
                        // result tells MediaPlayer whether the event was handled.
                        return infoListener.onError(1, what, extra);
                    }
                    return false;
                }
            });
        }
    }

    private void attachPreparedListener() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    attachSeekListener();
                    attachInfoListener();
                    attachSizeListener();
                    attachBufferingListener();
                    // Playback starts as soon as preparation ends, before preparedListener is told
                    // through onCompletion(null, 1).
                    mp.start();
                    if (preparedListener != null) {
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
                    if (seekCompleteListener != null) {
                        // The end of a seek is reported as onBuffering(1).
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
                        // Width and height are forwarded as given and can be 0 when there is no
                        // video or the size is not yet known. The other arguments are fixed at 1,
                        // 0 and 0.
                        videoSizeListener.onFrame(1, width, height, 0, 0);
                    }
                }
            });
        }
    }


}
