// Stand-in for androidx.tvprovider.media.tv.TvContractCompat (androidx.tvprovider:tvprovider),
// not served here: only the Watch Next table URIs the app uses.
package androidx.tvprovider.media.tv;

import android.content.ContentUris;
import android.net.Uri;

public final class TvContractCompat {
    public static final String AUTHORITY = "android.media.tv";

    private TvContractCompat() {
    }

    public static Uri buildWatchNextProgramUri(long watchNextProgramId) {
        return ContentUris.withAppendedId(WatchNextPrograms.CONTENT_URI, watchNextProgramId);
    }

    public static final class WatchNextPrograms {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/watch_next_program");

        private WatchNextPrograms() {
        }
    }
}
