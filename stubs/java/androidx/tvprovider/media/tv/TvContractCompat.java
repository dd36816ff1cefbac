// Stand-in for androidx.tvprovider.media.tv.TvContractCompat (androidx.tvprovider:tvprovider),
// not served here: only the table URIs and the calls the app uses.
package androidx.tvprovider.media.tv;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class TvContractCompat {
    public static final String AUTHORITY = "android.media.tv";

    private TvContractCompat() {
    }

    public static Uri buildWatchNextProgramUri(long watchNextProgramId) {
        return ContentUris.withAppendedId(WatchNextPrograms.CONTENT_URI, watchNextProgramId);
    }

    /** Asks the system to show the app's channel on the home screen (as the platform's TvContract does). */
    public static void requestChannelBrowsable(Context context, long channelId) {
        Intent intent = new Intent("android.media.tv.action.REQUEST_CHANNEL_BROWSABLE");
        intent.putExtra("android.media.tv.extra.CHANNEL_ID", channelId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channel");

        private Channels() {
        }
    }

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/preview_program");

        private PreviewPrograms() {
        }
    }

    public static final class WatchNextPrograms {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/watch_next_program");

        private WatchNextPrograms() {
        }
    }
}
