// Stand-in for androidx.tvprovider.media.tv.WatchNextProgram (androidx.tvprovider:tvprovider),
// not served here: a row of the system Watch Next table as ContentValues under the real column
// names, with the builder setters the app calls.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class WatchNextProgram {
    private final ContentValues values;

    WatchNextProgram(ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static WatchNextProgram fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            if ("_id".equals(column)) continue;
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER: values.put(column, cursor.getLong(i)); break;
                case Cursor.FIELD_TYPE_STRING: values.put(column, cursor.getString(i)); break;
                case Cursor.FIELD_TYPE_FLOAT: values.put(column, cursor.getDouble(i)); break;
                case Cursor.FIELD_TYPE_BLOB: values.put(column, cursor.getBlob(i)); break;
                default: values.putNull(column);
            }
        }
        return new WatchNextProgram(values);
    }

    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public Builder(WatchNextProgram other) {
            values = new ContentValues(other.values);
        }

        public Builder setTitle(String title) { values.put("title", title); return this; }
        public Builder setType(int type) { values.put("type", type); return this; }
        public Builder setTvSeriesItemType(int type) { values.put("tv_series_item_type", type); return this; }
        public Builder setEpisodeNumber(int episode) { values.put("episode_display_number", String.valueOf(episode)); return this; }
        public Builder setLastEngagementTimeUtcMillis(long time) { values.put("last_engagement_time_utc_millis", time); return this; }
        public Builder setWatchNextType(int type) { values.put("watch_next_type", type); return this; }
        public Builder setPosterArtUri(Uri uri) { values.put("poster_art_uri", uri == null ? null : uri.toString()); return this; }
        public Builder setIntentUri(Uri uri) { values.put("intent_uri", uri == null ? null : uri.toString()); return this; }
        public Builder setContentId(String id) { values.put("content_id", id); return this; }
        public Builder setInternalProviderId(String id) { values.put("internal_provider_id", id); return this; }
        public Builder setLive(boolean live) { values.put("live", live ? 1 : 0); return this; }
        public Builder setLastPlaybackPositionMillis(int position) { values.put("last_playback_position_millis", position); return this; }
        public Builder setDurationMillis(int duration) { values.put("duration_millis", duration); return this; }

        public WatchNextProgram build() {
            return new WatchNextProgram(new ContentValues(values));
        }
    }
}
