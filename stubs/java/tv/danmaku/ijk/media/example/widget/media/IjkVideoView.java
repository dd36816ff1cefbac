// Stand-in for the app's fork of ijkplayer 0.8.8 example IjkVideoView (no native decoder or
// renderer here): it opens a source, reports it prepared once its HLS playlist is read (a VOD
// playlist gives the duration) or an error when the playlist can't be read, keeps
// play/pause/seek/speed state and the position, and reports completion when a VOD's position
// reaches its duration, so the app's player code runs.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {
    // ijkplayer's error code for a source its player can't open (IjkMediaPlayer.MEDIA_ERROR_IJK_PLAYER)
    private static final int MEDIA_ERROR_IJK_PLAYER = -10000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IjkMediaPlayer mediaPlayer;
    private Uri uri;
    private int aspectRatio = IRenderView.AR_ASPECT_FIT_PARENT;
    private float speed = 1.0F;
    private long basePosition;
    private long startedAt = -1;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    // Runs when a playing VOD's position reaches its duration.
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || startedAt < 0 || getDuration() <= 0) {
                return;
            }
            if (getCurrentPosition() < getDuration()) {
                scheduleCompletion();
                return;
            }
            pause();
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };

    public IjkVideoView(Context context, Boolean useTextureView, IjkMediaPlayer.OnLogFromNativeListener logListener) {
        super(context);
    }

    public IjkVideoView(Context context, Boolean focusable, int render, int playerType) {
        super(context);
        setFocusable(focusable != null && focusable);
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        basePosition = 0;
        startedAt = -1;
        final IjkMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        final String source = uri != null ? uri.toString() : "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long duration = playlistDuration(source, 2);
                player.setDuration(Math.max(0, duration));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != player) {
                            return;
                        }
                        if (duration < 0) {
                            if (errorListener != null) {
                                errorListener.onError(player, MEDIA_ERROR_IJK_PLAYER, 0);
                            }
                            return;
                        }
                        scheduleCompletion();
                        if (preparedListener != null) {
                            preparedListener.onPrepared(player);
                        }
                        if (videoSizeChangedListener != null) {
                            videoSizeChangedListener.onVideoSizeChanged(player, getWidth(), getHeight(), 1, 1);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The duration in ms of an HLS VOD playlist (the sum of its #EXTINF, when it ends in
     * #EXT-X-ENDLIST), following a master playlist's first variant; 0 for a live source, -1 for one
     * whose playlist can't be read.
     */
    private static long playlistDuration(String url, int depth) {
        if (depth == 0 || !url.startsWith("http")) {
            return 0;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                double seconds = 0;
                boolean ended = false;
                boolean variant = false;
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                    } else if (line.equals("#EXT-X-ENDLIST")) {
                        ended = true;
                    } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                        variant = true;
                    } else if (variant && !line.isEmpty() && !line.startsWith("#")) {
                        return playlistDuration(new URL(new URL(url), line).toString(), depth - 1);
                    }
                }
                return ended ? (long) (seconds * 1000) : 0;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    public void start() {
        if (mediaPlayer == null || startedAt >= 0) {
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
        mediaPlayer.setPlaying(true);
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (startedAt >= 0 && getDuration() > 0 && speed > 0) {
            long left = getDuration() - (basePosition + (long) ((SystemClock.elapsedRealtime() - startedAt) * speed));
            handler.postDelayed(completion, Math.max(0, (long) (left / speed)));
        }
    }

    public void pause() {
        handler.removeCallbacks(completion);
        if (startedAt >= 0) {
            basePosition = getCurrentPosition();
            startedAt = -1;
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        pause();
        mediaPlayer = null;
        uri = null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        basePosition = Math.max(0, msec);
        if (startedAt >= 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
        scheduleCompletion();
    }

    public int getCurrentPosition() {
        long position = startedAt < 0 ? basePosition : basePosition + (long) ((SystemClock.elapsedRealtime() - startedAt) * speed);
        // A source of known duration ends there.
        return (int) (getDuration() > 0 ? Math.min(position, getDuration()) : position);
    }

    public int getDuration() {
        return mediaPlayer != null ? (int) mediaPlayer.getDuration() : 0;
    }

    public void setSpeed(float speed) {
        if (startedAt >= 0) {
            basePosition = getCurrentPosition();
            startedAt = SystemClock.elapsedRealtime();
        }
        this.speed = speed;
        scheduleCompletion();
    }

    public float getSpeed() {
        return speed;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }
}
