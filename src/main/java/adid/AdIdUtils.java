package adid;

import java.util.ArrayList;

/**
 * Text helpers for ad ids in the ad debug log.
 */
public final class AdIdUtils {

    public static final AdIdUtils INSTANCE = new AdIdUtils();

    private AdIdUtils() {
    }

    /**
     * The current ad's "adId##creativeId" key beside the keys already served in the roll, for
     * spotting a duplicate in the log.
     */
    public String mergeAdIdAndCreativeIds(String currentAdIdAndCreativeId, ArrayList<String> servedAdIdAndCreativeIds) {
        StringBuilder builder = new StringBuilder();
        builder.append("current : ").append(currentAdIdAndCreativeId).append(", served : [");
        if (servedAdIdAndCreativeIds != null) {
            for (int i = 0; i < servedAdIdAndCreativeIds.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(servedAdIdAndCreativeIds.get(i));
            }
        }
        return builder.append("]").toString();
    }

    /**
     * One log line naming the channel, its ad event code and the ads node used for VAST, with the
     * lineup call it came from.
     */
    public String buildAdsUrl(String channel, String eventCode, String adsForVastUrl, String source) {
        return source + " : " + channel + " , eventCode = " + eventCode + " , ads = " + adsForVastUrl;
    }
}
