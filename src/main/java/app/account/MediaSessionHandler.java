/*
 * Wraps one Android MediaSessionCompat so that media buttons and transport controls reach a
 * registered PlaybackListener, and publishes the title, duration and playback state that the
 * system and other apps see. getInstance builds the session lazily against an activity. Callers
 * then set a listener, activate the session, and push metadata and state as playback changes.
 * Play, pause, stop and seek are forwarded to the listener, while search and URI requests are only
 * logged. release tears everything down and clears the singleton, so the next getInstance builds a
 * fresh session.
 */
package app.account;

import android.app.Activity;
import android.app.PendingIntent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.normedex.lib.utils.Log;

public class MediaSessionHandler {
    public interface PlaybackListener {
        public void play();
        public void onPause();
        public void onStop();
        public void seekTo(long val);
    }

    /**
     * Static, so it outlives any one instance until release nulls it. It stays null below
     * Lollipop, which turns setActive, updatePlaybackState and setSessionActivity into no-ops.
     */
    private static MediaSessionCompat session = null;
    private static MediaSessionHandler instance = null;
    /**
     * Read by the session callback on each transport event. It is null until setListener is
     * called, and events that arrive meanwhile are dropped.
     */
    private PlaybackListener listener;

    private MediaSessionHandler(Activity activity) {
        // Below Lollipop no session or controller is created, yet getInstance still returns an
        // instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        session = new MediaSessionCompat(activity.getApplicationContext(), "TV_MEDIA_SESSION");

        session.getSessionToken();
        // These flags ask the session to receive hardware media keys and transport commands, which
        // the callback below turns into listener calls.
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setMediaButtonReceiver(null);
        session.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onPause() {
                super.onPause();
                if (listener != null)
                    listener.onPause();
            }

            @Override
            public void onPlay() {
                super.onPlay();

                if (listener != null)
                    listener.play();
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                Log.e("MediaSessionHandler", "onPlayFromSearch query=" + query);
                Log.e("MediaSessionHandler", "onPlayFromSearch extras=" + extras);
                super.onPlayFromSearch(query, extras);
            }

            @Override
            public void onPlayFromUri(Uri uri, Bundle extras) {
                Log.e("MediaSessionHandler", "onPlayFromUri uri=" + uri.toString());
                Log.e("MediaSessionHandler", "onPlayFromUri extras=" + extras);
                super.onPlayFromUri(uri, extras);
            }

            @Override
            public void onPrepareFromSearch(String query, Bundle extras) {
                Log.e("MediaSessionHandler", "onPrepareFromSearch query=" + query);
                Log.e("MediaSessionHandler", "onPrepareFromSearch extras=" + extras);
                super.onPrepareFromSearch(query, extras);
            }

            @Override
            public void onPrepareFromUri(Uri uri, Bundle extras) {
                Log.e("MediaSessionHandler", "onPrepareFromUri uri=" + uri.toString());
                Log.e("MediaSessionHandler", "onPrepareFromUri extras=" + extras);
                super.onPrepareFromUri(uri, extras);
            }

            @Override
            public void onSeekTo(long val) {
                super.onSeekTo(val);
                if (listener != null)
                    listener.seekTo(val);
            }

            @Override
            public void onStop() {
                super.onStop();
                if (listener != null)
                    listener.onStop();
            }
        });

        // Attaches a controller bound to this session to the activity, so media keys handled by
        // that activity are routed to this session.
        MediaControllerCompat.setMediaController(activity, new MediaControllerCompat(activity, session));
    }

    /**
     * Not synchronized. The activity is used only when no instance exists, and later calls ignore
     * it until release clears the instance.
     */
    public static MediaSessionHandler getInstance(Activity activity) {
        if (instance == null)
            instance = new MediaSessionHandler(activity);

        return instance;
    }

    /**
     * Clearing the callback before release stops further events from reaching the listener.
     * Nulling instance and session lets getInstance rebuild from scratch.
     */
    public void release() {
        if (session != null) {
            session.setSessionActivity(null);
            session.setCallback(null);
            session.release();
            session = null;
        }
        listener = null;
        instance = null;
    }

    public void setActive(boolean active) {
        if (session != null)
            session.setActive(active);
    }

    /**
     * The title is stored under three keys: title, display title and display subtitle. putLong
     * unboxes duration, so duration must not be null.
     */
    public void updateMetadata(String title, String desc, Long duration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        MediaMetadataCompat meta = new MediaMetadataCompat
                .Builder()
                .putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, desc)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .build();

        if (session != null)
            session.setMetadata(meta);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void updatePlaybackState(int playingState, long position) {
        if (session != null) {
            // Advertises eight actions, including the search and URI ones whose callbacks only
            // log.
            long actions = PlaybackStateCompat.ACTION_STOP |
                    PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_SEEK_TO |
                    PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH |
                    PlaybackStateCompat.ACTION_PLAY_FROM_URI |
                    PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH |
                    PlaybackStateCompat.ACTION_PREPARE_FROM_URI;
            PlaybackStateCompat state = new android.support.v4.media.session.PlaybackStateCompat.Builder()
                    .setActions(actions)
                    .setState(playingState, position, 1.0f)
                    .build();

            session.setPlaybackState(state);
        }
    }

    public void setSessionActivity(PendingIntent pendingIntent){
        if (session != null)
            session.setSessionActivity(pendingIntent);
    }
}
