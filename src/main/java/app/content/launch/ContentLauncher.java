package app.content.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.intent.IntentLauncher;

/**
 * Opens a VOD title's detail page through the app's deep link, from any context.
 */
public class ContentLauncher {

    public static void launch(Context context, String contentId, String contentType) {
        Uri uri = Uri.parse(IntentLauncher.homeUri).buildUpon()
                .appendQueryParameter("view", "detail")
                .appendQueryParameter("content_type", contentType)
                .appendQueryParameter("content_id", contentId)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
