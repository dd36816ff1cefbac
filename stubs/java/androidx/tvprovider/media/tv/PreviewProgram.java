// Stand-in for androidx.tvprovider.media.tv.PreviewProgram (androidx.tvprovider:tvprovider), not
// served here: only the members the app calls.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class PreviewProgram {
    public static final String[] PROJECTION = {"_id", "channel_id"};

    private long id = -1;
    private long channelId = -1;
    private final ContentValues values = new ContentValues();

    public long getId() {
        return id;
    }

    public long getChannelId() {
        return channelId;
    }

    ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.put("channel_id", channelId);
        return copy;
    }

    public static PreviewProgram fromCursor(Cursor cursor) {
        PreviewProgram program = new PreviewProgram();
        int index;
        if ((index = cursor.getColumnIndex("_id")) >= 0) {
            program.id = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("channel_id")) >= 0) {
            program.channelId = cursor.getLong(index);
        }
        return program;
    }

    public static final class Builder {
        private final PreviewProgram program = new PreviewProgram();

        public Builder setChannelId(long channelId) {
            program.channelId = channelId;
            return this;
        }

        public Builder setTitle(String title) {
            program.values.put("title", title);
            return this;
        }

        public Builder setDescription(String description) {
            program.values.put("short_description", description);
            return this;
        }

        public Builder setType(int type) {
            program.values.put("type", type);
            return this;
        }

        public Builder setPosterArtAspectRatio(int ratio) {
            program.values.put("poster_art_aspect_ratio", ratio);
            return this;
        }

        public Builder setPosterArtUri(Uri uri) {
            program.values.put("poster_art_uri", uri == null ? null : uri.toString());
            return this;
        }

        public Builder setPreviewVideoUri(Uri uri) {
            program.values.put("preview_video_uri", uri == null ? null : uri.toString());
            return this;
        }

        public Builder setIntentUri(Uri uri) {
            program.values.put("intent_uri", uri == null ? null : uri.toString());
            return this;
        }

        public Builder setContentId(String contentId) {
            program.values.put("content_id", contentId);
            return this;
        }

        public PreviewProgram build() {
            return program;
        }
    }
}
