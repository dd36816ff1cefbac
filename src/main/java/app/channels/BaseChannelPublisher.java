/*
 * Abstract base for classes that publish recommendation categories as Android TV preview channels
 * through publish. It gives subclasses two helpers. queryPrograms reads the preview programs of
 * one channel from the TV provider. getResourceUri turns a resource id into a URI the provider can
 * load, such as a channel logo.
 */
package app.channels;

import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.PreviewProgram;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.normedex.lib.data.acs.object.LauncherRecommendCategory;

import java.util.ArrayList;
import java.util.List;


public abstract class BaseChannelPublisher {
    public abstract void publish(Context context, ArrayList<LauncherRecommendCategory> arrayList);

    /**
     * Queries every preview program visible to the app and filters by channel id in Java, because
     * the query passes no selection. Any exception is swallowed, so a failure part way through
     * returns only the programs collected so far. The cursor is closed in finally on every path.
     */
    protected List<PreviewProgram> queryPrograms(Context context, Long channelId) {
        List<PreviewProgram> programs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // -1 marks a channel that was never created, so no provider query is made and the list
            // comes back empty.
            if (channelId == -1) {
                return programs;
            }
            cursor = context.getContentResolver().query(TvContractCompat.PreviewPrograms.CONTENT_URI, PreviewProgram.PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PreviewProgram program = PreviewProgram.fromCursor(cursor);
                    if (channelId == program.getChannelId()) {
                        programs.add(program);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return programs;
    }

    protected Uri getResourceUri(Resources resources, int resId) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resId))
                .appendPath(resources.getResourceTypeName(resId))
                .appendPath(resources.getResourceEntryName(resId)).build();
    }
}
