// Stand-in for ijkplayer 0.8.8's IjkMediaFormat: the UI keys the app reads (the stand-in player
// reports no tracks, so none is made).
package tv.danmaku.ijk.media.player.misc;

public abstract class IjkMediaFormat implements IMediaFormat {
    public static final String KEY_IJK_CODEC_LONG_NAME_UI = "ijk-codec-long-name-ui";
    public static final String KEY_IJK_BIT_RATE_UI = "ijk-bit-rate-ui";
    public static final String KEY_IJK_PROFILE_LEVEL_UI = "ijk-profile-level-ui";
    public static final String KEY_IJK_PIXEL_FORMAT_UI = "ijk-pixel-format-ui";
    public static final String KEY_IJK_RESOLUTION_UI = "ijk-resolution-ui";
    public static final String KEY_IJK_FRAME_RATE_UI = "ijk-frame-rate-ui";
}
