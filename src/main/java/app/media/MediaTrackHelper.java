package app.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

/**
 * Reads the selected track of a player, looking through a proxy to the ijk player behind it.
 * Returns -1 when the player cannot tell.
 */
public class MediaTrackHelper {
    public static int getSelectedTrack(IMediaPlayer mp, int trackType) {
        if (mp instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mp).getSelectedTrack(trackType);
        } else if (mp instanceof MediaPlayerProxy) {
            return getSelectedTrack(((MediaPlayerProxy) mp).getInternalMediaPlayer(), trackType);
        }
        return -1;
    }

    public static int getSourceTrackInfo(IMediaPlayer mp, int trackType) {
        return getSelectedTrack(mp, trackType);
    }
}
