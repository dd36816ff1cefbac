package ad;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/**
 * Builds the stream URL the player asks for: the asset URL with the channel's ad-targeting
 * parameters added to its query (empty values are left out).
 */
public final class AdUrlBuilder {

	private AdUrlBuilder() {
	}

	/** For a channel whose lineup names an ad parameter (a query string of its own). */
	public static String buildUrl(View view, String channelCode, String appId, String adParam, String assetUrl, String puid) {
		String url = append(assetUrl, "channel_code", channelCode, "app_id", appId, "puid", puid);
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(adParam)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + adParam;
	}

	public static String build(View view, String channelCode, String deviceId, String channelName, String assetUrl, String puid) {
		return append(assetUrl, "channel_code", channelCode, "device_id", deviceId, "channel_name", channelName, "puid", puid);
	}

	private static String append(String assetUrl, String... pairs) {
		if (TextUtils.isEmpty(assetUrl)) {
			return assetUrl;
		}
		Uri.Builder builder = Uri.parse(assetUrl).buildUpon();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (!TextUtils.isEmpty(pairs[i + 1])) {
				builder.appendQueryParameter(pairs[i], pairs[i + 1]);
			}
		}
		return builder.build().toString();
	}
}
