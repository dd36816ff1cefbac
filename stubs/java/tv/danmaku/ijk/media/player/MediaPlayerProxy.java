// Stand-in for ijkplayer 0.8.8's MediaPlayerProxy: only what the app calls.
package tv.danmaku.ijk.media.player;

public abstract class MediaPlayerProxy implements IMediaPlayer {
    public abstract IMediaPlayer getInternalMediaPlayer();
}
