/*
 * Collects a recommendation's fields through chained setters, then build() turns them into a
 * posted notification. On Android O and later, build first registers a channel group and a
 * channel. It then adds an optional background-image URI extra, wraps everything in a big-picture
 * style, posts the result under notificationId and returns it. A context must be set before build
 * is called, because the notification manager is looked up from it on every build.
 */
package app.recommendation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.normedex.lib.utils.Log;

import app.config2.FakeResolutionSetting;

public class RecommendationBuilder {

    /**
     * The background file name is appended as given, so a name like poster.jpg ends the URI with
     * targetFile=poster.jpg.
     */
    private static final String BACKGROUND_IMAGE_URI_PREFIX = "content://" + FakeResolutionSetting.defaultVodAuthority + "/GET_RECOMMENDATION_BACKGROUND_IMAGE?targetFile=";
    private NotificationManager notificationManager;
    private Context context;
    private int notificationId;
    private int priority;
    private int smallIcon;
    private String title;
    private String description;
    private PendingIntent intent;
    private Bitmap imageBitmap;
    private String backgroundFileName;

    public RecommendationBuilder() {

    }

    public Notification build() {
        // The manager is null on every call because the end of build clears it, so the lookup
        // always uses the context set at that moment.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Log.b("RecommendationBuilder", "Building notification - " + this);

        // Channels exist only from API 26. Creating an existing group or channel again with the
        // same id does not create a duplicate, so each build can safely repeat these calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String groupId = "79979";
            CharSequence groupName = "acme";
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
            String channelId = "80080";
            CharSequence channelName = "acme_recommendations";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This channel id must equal the one passed to NotificationCompat.Builder below, so
            // that the notification is posted on this channel on O and later.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setGroup(groupId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Bundle extras = new Bundle();
        // Without a background file name, the extras bundle stays empty and no background URI is
        // sent.
        if(backgroundFileName != null){
            extras.putString("android.backgroundImageUri", Uri.parse(BACKGROUND_IMAGE_URI_PREFIX + backgroundFileName).toString());
        }

        // setOngoing(true) keeps the user from swiping the notification away, and build() on the
        // style produces the final Notification from the wrapped builder.
        Notification notification = new NotificationCompat
                .BigPictureStyle(new NotificationCompat.Builder(context, "80080")
                .setContentTitle(title)
                .setContentText(description)
                .setPriority(priority)
                .setLocalOnly(true)
                .setOngoing(true)
                .setColor(Color.parseColor("#4A1B57"))
                .setCategory("recommendation")
                .setLargeIcon(imageBitmap)
                .setSmallIcon(smallIcon)
                .setContentIntent(intent)
                .setExtras(extras))
                .build();


        // Posting again with an id already in use replaces the earlier notification, so each id
        // shows at most one recommendation.
        notificationManager.notify(notificationId, notification);
        // The builder does not keep the manager between builds, so a later build with a different
        // context looks the manager up from that context.
        notificationManager = null;
        return notification;
    }

    /**
     * Each setter stores one field and returns this, so a full notification can be described in a
     * single chain ending in build.
     */
    public RecommendationBuilder setBackgroundFileName(String backgroundFileName) {
        this.backgroundFileName = backgroundFileName;
        return this;
    }

    public RecommendationBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public RecommendationBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public RecommendationBuilder setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public RecommendationBuilder setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
        return this;
    }

    public RecommendationBuilder setIntent(PendingIntent intent) {
        this.intent = intent;
        return this;
    }

    public RecommendationBuilder setSmallIcon(int resourceId) {
        this.smallIcon = resourceId;
        return this;
    }

    public RecommendationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        // This text is what build writes to the log before creating the notification.
        return "RecommendationBuilder{" +
                ", mId=" + notificationId +
                ", mPriority=" + priority +
                ", mSmallIcon=" + smallIcon +
                ", mTitle='" + title + '\'' +
                ", mDescription='" + description + '\'' +
                ", mImageBitmap='" + imageBitmap + '\'' +
                ", mBackgroundFileName='" + backgroundFileName + '\'' +
                ", mIntent=" + intent +
                '}';
    }

}
