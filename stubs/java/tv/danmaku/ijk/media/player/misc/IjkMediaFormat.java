// Stand-in for ijkplayer 0.8.8's IjkMediaFormat: the UI keys the app reads, from a plain map.
package tv.danmaku.ijk.media.player.misc;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaFormat implements IMediaFormat {
    public static final String KEY_IJK_CODEC_LONG_NAME_UI = "ijk-codec-long-name-ui";
    public static final String KEY_IJK_BIT_RATE_UI = "ijk-bit-rate-ui";
    public static final String KEY_IJK_PROFILE_LEVEL_UI = "ijk-profile-level-ui";
    public static final String KEY_IJK_PIXEL_FORMAT_UI = "ijk-pixel-format-ui";
    public static final String KEY_IJK_RESOLUTION_UI = "ijk-resolution-ui";
    public static final String KEY_IJK_FRAME_RATE_UI = "ijk-frame-rate-ui";

    private final Map<String, String> values = new HashMap<>();

    @Override
    public String getString(String name) {
        return values.get(name);
    }
}
