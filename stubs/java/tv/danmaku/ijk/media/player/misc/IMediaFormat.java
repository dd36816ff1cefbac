// Stand-in for ijkplayer 0.8.8's IMediaFormat: only what the app calls.
package tv.danmaku.ijk.media.player.misc;

public interface IMediaFormat {
    String getString(String name);
}
