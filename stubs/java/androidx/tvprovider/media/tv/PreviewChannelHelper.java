// Stand-in for androidx.tvprovider.media.tv.PreviewChannelHelper (androidx.tvprovider:tvprovider),
// not served here: the calls the app makes, on the TV provider's content URIs.
package androidx.tvprovider.media.tv;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PreviewChannelHelper {
    private final Context context;

    public PreviewChannelHelper(Context context) {
        this.context = context;
    }

    public List<PreviewChannel> getAllChannels() {
        List<PreviewChannel> channels = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return channels;
        }
        try {
            while (cursor.moveToNext()) {
                channels.add(PreviewChannel.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return channels;
    }

    public long publishChannel(PreviewChannel channel) {
        Uri uri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
        if (uri == null) {
            throw new IllegalStateException("channel not published");
        }
        return ContentUris.parseId(uri);
    }

    public void updatePreviewChannel(long channelId, PreviewChannel channel) {
        context.getContentResolver().update(ContentUris.withAppendedId(TvContractCompat.Channels.CONTENT_URI, channelId),
                channel.toContentValues(), null, null);
    }

    public void deletePreviewChannel(long channelId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(TvContractCompat.Channels.CONTENT_URI, channelId), null, null);
    }

    public long publishPreviewProgram(PreviewProgram program) {
        Uri uri = context.getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, program.toContentValues());
        if (uri == null) {
            throw new IllegalStateException("program not published");
        }
        return ContentUris.parseId(uri);
    }

    public void deletePreviewProgram(long programId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(TvContractCompat.PreviewPrograms.CONTENT_URI, programId), null, null);
    }
}
