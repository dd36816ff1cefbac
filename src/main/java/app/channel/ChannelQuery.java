/*
 * Reads the TV provider for the app's preview channels and for one channel's browsable flag, which
 * AddChannelDialogHelper uses to decide whether to ask the user.
 */
package app.channel;

import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.PreviewChannelHelper;
import androidx.tvprovider.media.tv.PreviewChannel;
import android.content.Context;
import android.database.Cursor;

import java.util.List;


public abstract class ChannelQuery {
    private static final String[] CHANNEL_PROJECTION =
            {"_id", "browsable"};


    public static List<PreviewChannel> getChannels(Context context) {
        return new PreviewChannelHelper(context).getAllChannels();
    }

    /**
     * Queries every channel row with only the id and browsable columns and scans them in order for
     * the id; returns false when the cursor is null, empty or has no matching row, and the cursor
     * is closed in every case.
     */
    public static boolean isBrowsable(Context context, long channelID) {
        final Cursor cursor =
                context.getContentResolver().query(
                        TvContractCompat.Channels.CONTENT_URI,
                        CHANNEL_PROJECTION,
                        null,
                        null,
                        null);

        if (cursor == null) {
            return false;
        }

        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            do {
                int i = cursor.getInt(0);
                boolean isBrowsable = (cursor.getInt(1) == 1);
                if (i == channelID) return isBrowsable;
            } while (cursor.moveToNext());
            return false;
        } finally {
            cursor.close();
        }
    }

}
