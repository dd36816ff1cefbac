/*
 * Builds home-screen recommendation notifications from the main content catalog inside an
 * IntentService. Each intent either reuses categories cached in this instance or first fetches the
 * config and then the "TVSHOWCASE" main content through chained callbacks. buildRecommendations
 * walks every category and turns its shuffled programs into RecommendationProgram entries in a
 * shared pool. buildNextNotification then drains that pool one program at a time, loading each
 * card image through ImageCache and building the notification inside the load callback before
 * moving on. categoryIndex, processedCount and programPool are shared across these steps, and
 * resetState must run before each pass.
 */
package com.js.litv.vod.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.js.litv.home.R;
import com.normedex.home.RedirectActivity;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetMainContent;
import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.ccc.vod.object.RecommendationProgram;
import com.normedex.lib.utils.Log;

import app.error.ServiceError;
import app.config.BuildInfo;
import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.network.NetworkHandler;
import app.device2.DeviceIdentity;
import app.recommendation.RecommendationBuilder;
import image.loader.ImageCache;
import image.loader.ImageListener;
import vod.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Service that updates the recommendation cards.
 */
@Deprecated
public class UpdateRecommendationsService extends IntentService {
    /**
     * Holds the categories from the last successful main-content load. They are kept for the life
     * of this service instance, so later intents skip the network fetch.
     */
    private ArrayList<Category> categories = null;
    /**
     * Counts pool entries that are finished, whether built, failed or without an image. Its only
     * use is the fallback notification id.
     */
    private int processedCount = 0;
    private NotificationManager notificationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver screenReceiver = new ScreenStateReceiver();

    /**
     * First step of the fetch chain: once the config loads, the main content is requested. On
     * failure nothing is built for this intent.
     */
    private final DataCallback configCallback = new DataCallback() {
        @Override
        public void Success(DataObject obj) {
            Log.info("UpdateRecommendationsService_Acme", "getConfigCallback Success");
            CccDataHandler.getInstance().getMainContent("TVSHOWCASE", "", mainContentCallback);
        }

        @Override
        public void Fail(ServiceError error) {
            Log.warn("UpdateRecommendationsService_Acme", "UpdateRecommendationsService_Acme getConfig fail : " + error);
        }
    };


    /**
     * Stores the loaded categories, clears any earlier pass's state and then starts collecting
     * programs.
     */
    private final DataCallback mainContentCallback = new DataCallback() {
        @Override
        public void Success(DataObject obj) {
            GetMainContent mainContent = (GetMainContent) obj.getData();
            categories = mainContent.data;

            Log.info("UpdateRecommendationsService_Acme", "UpdateRecommendationsService_Acme getMainContent success , categoryList size : " + categories.size() + ", categoryList:" + categories);
            resetState();
            buildRecommendations();
        }

        @Override
        public void Fail(ServiceError error) {
            Log.warn("UpdateRecommendationsService_Acme", "UpdateRecommendationsService_Acme getMainContent fail : " + error);
        }
    };


    /**
     * Display names keyed by content type, used as the card subtitle before Android O. An unknown
     * type yields null, and the subtitle then falls back to secondary_mark.
     */
    public HashMap categoryNames = new HashMap() {
        {
            put("movie", "隨選電影");
            put("drama", "隨選戲劇");
            put("comic", "隨選動漫");
            put("show", "隨選綜藝");
            put("kids", "隨選兒童");
            put("blessedlife", "蒙福人生");
            put("ent", "娛樂");
        }
    };

    /**
     * Cursor into categories for the recursive walk in buildRecommendations.
     */
    private int categoryIndex = 0;
    /**
     * Raw list of RecommendationProgram entries waiting for a notification. buildNextNotification
     * drains it from the front.
     */
    private ArrayList programPool = new ArrayList();


    /**
     * Null programs are dropped here, so a null taken from the pool can only come from a failed
     * removal.
     */
    private void addProgramToPool(RecommendationProgram program) {
        if (programPool != null && program != null) {
            Log.e("UpdateRecommendationsService_Acme", "addProgramToPool: " + program.title);
            programPool.add(program);
        }
    }

    /**
     * Builds a deep link to the program's detail view from the scheme, content_type, category_id
     * and content_id. TaskStackBuilder places RedirectActivity's declared parent activities under
     * the target. Every card uses request code 0, but the pending intents stay distinct because
     * their data URIs differ. FLAG_UPDATE_CURRENT updates the extras when the same URI recurs.
     */
    private PendingIntent buildContentPendingIntent(RecommendationProgram program) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(BuildInfo.getIntentScheme() + "://acme.example/app/tv?view=detail&content_type=" + program.content_type + "&category_id=" + program.category_id + "&content_id=" + program.content_id));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(RedirectActivity.class);
        stackBuilder.addNextIntent(intent);

        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Recurses over the categories: each call handles categories[categoryIndex], advances the
     * index and calls itself. With 3 categories it runs for indexes 0, 1 and 2; at index 3 it is
     * out of range, so it resets to 0 and hands the filled pool to buildNextNotification. Null or
     * empty categories end here with no notifications.
     */
    private void buildRecommendations() {
        Log.info("UpdateRecommendationsService_Acme", "buildRecommand");
        if (categories == null || categories.isEmpty()) {
            Log.warn("UpdateRecommendationsService_Acme", "UpdateRecommendationsService_Acme category is empty : " + categories);
        } else {
            Log.info("UpdateRecommendationsService_Acme", "UpdateRecommendationsService_Acme buildRecommand index : " + categoryIndex);

            if (categoryIndex < categories.size()) {
                Category category = categories.get(categoryIndex);

                ArrayList<Program> programList = category.programs;
                if (programList != null && !programList.isEmpty()) {
                    // Shuffles the category's own list in place, so the cached categories change
                    // order between passes and the card order varies.
                    Collections.shuffle(programList);

                    for (Program program : programList) {
                        Log.e("UpdateRecommendationsService_Acme", "programList: " + program.title);

                        Gson gson = new Gson();
                        // The Gson round-trip copies every field whose JSON name matches into a
                        // new RecommendationProgram. Fields that only the target has keep their
                        // defaults until category_id is set from the owning category.
                        RecommendationProgram recommendProgram = gson.fromJson(gson.toJson(program), RecommendationProgram.class);
                        recommendProgram.category_id = category.category_id;

                        addProgramToPool(recommendProgram);
                    }
                }

                categoryIndex++;
                buildRecommendations();
            } else {
                Log.warn("UpdateRecommendationsService_Acme", "UpdateRecommendationsService_Acme category index is out of bound ");

                categoryIndex = 0;
                buildNextNotification();
            }
        }
    }

    /**
     * Builds one notification per call and chains to the next only from the image callback, so
     * images load one at a time. The chain ends when the pool is empty, and every path that
     * finishes a program increments processedCount before recursing.
     */
    private void buildNextNotification() {
        Log.e("UpdateRecommendationsService_Acme", "createRecommendationsBuilder start ");
        if (getProgramPool() != null && getProgramPool().size() > 0) {

            RecommendationProgram program = null;
            try {
                // The size check above keeps the list non-empty, so this normally yields the head.
                // Any failure leaves program null, and the null branch simply moves on.
                program = (RecommendationProgram) getProgramPool().remove(0);
            } catch (Exception e) {

            }

            if (program == null) {

                buildNextNotification();

            } else {
                String picture = program.picture;
                // Prefers video_image over picture when it is set. The chosen relative path is
                // appended to the pics service URL, passed to ImageCache.load and used as the
                // background file name.
                if (program.video_image != null && !program.video_image.equalsIgnoreCase("")) {
                    picture = program.video_image;
                }

                String imageURL = NoAuthUrlDeployer.getInstance().getServiceUrl("pics") + picture;
                Log.e("UpdateRecommendationsService_Acme", "createRecommendationsBuilder start imageURL:" + imageURL);


                RecommendationProgram recommendProgram = program;
                final String cardImage = picture;

                ImageListener imageListener = new ImageListener() {
                    @Override
                    public void onLoaded(String url, byte[] data, Boolean hasAnimation) {

                        Log.e("UpdateRecommendationsService_Acme", "createRecommendationsBuilder downloadImageWithCallback Success");

                        // With no image bytes the card is skipped, but it still counts as
                        // processed.
                        if (data == null) {
                            processedCount++;
                            buildNextNotification();
                            return;
                        } else {

                            Log.info("UpdateRecommendationsService_Acme", "getImageCallback - url:" + url);
                            Log.info("UpdateRecommendationsService_Acme", "getImageCallback - title:" + recommendProgram.title);
                            Log.info("UpdateRecommendationsService_Acme", "getImageCallback - video_image:" + recommendProgram.video_image);
                            Log.info("UpdateRecommendationsService_Acme", "getImageCallback - content_id:" + recommendProgram.content_id);

                            InputStream imageStream = new ByteArrayInputStream(data);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // RGB_565 stores 2 bytes per pixel instead of 4, which halves the
                            // bitmap's memory.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inPurgeable = true;
                            options.inInputShareable = true;

                            Bitmap resourceAsset = BitmapFactory.decodeStream(imageStream, null, options);
                            final RecommendationBuilder builder = new RecommendationBuilder().setContext(getApplicationContext());

                            try {
                                String title = buildCardDescription(recommendProgram);
                                String subtitle = buildCardSubtitle(recommendProgram);

                                // the digits of the content id serve as the notification id when present
                                int notificationId = processedCount + 1;
                                // For the content id "ab0123" the digits give 123. No digits
                                // leaves an empty string, a digit run above 2147483647 overflows
                                // int, and a null id throws. Each of these exceptions keeps the
                                // fallback of processedCount + 1. Content ids with the same digits
                                // map to the same id value.
                                try {
                                    notificationId = Integer.parseInt(recommendProgram.content_id.replaceAll("\\D", ""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Passes RecommendationBuilder the sanitized title and subtitle,
                                // the decoded bitmap and the deep-link intent. Any exception while
                                // building is logged, and the program still counts as processed.
                                builder
                                        .setNotificationId(notificationId)
                                        .setSmallIcon(R.drawable.android_tv_recommendation_icon)
                                        .setTitle(title)
                                        .setBackgroundFileName(cardImage)
                                        .setDescription(subtitle)
                                        .setImageBitmap(resourceAsset)
                                        .setIntent(buildContentPendingIntent(recommendProgram))
                                        .build();


                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.warn("UpdateRecommendationsService_Acme", "UpdateRecommendationsService_Acme build notify fail Exception : " + e.getMessage());
                            }


                        }

                        // Runs after both a successful build and a failed build, moving the chain
                        // to the next pool entry.
                        processedCount++;
                        buildNextNotification();
                    }

                    @Override
                    public void onError(String error) {
                        Log.warn("UpdateRecommendationsService_Acme", "UpdateRecommendationsService_Acme download image fail ");

                        processedCount++;
                        buildNextNotification();
                    }
                };


                Log.e("UpdateRecommendationsService_Acme", "createRecommendationsBuilder downloadImageWithCallback ");
                // The load is asynchronous, and the listener above continues the chain.
                ImageCache.getInstance().load(getApplicationContext(), imageURL, picture, imageListener);
            }
        }
    }


    /**
     * Removes carriage returns and line feeds so card text stays on one line. Null becomes an
     * empty string.
     */
    private String sanitizeText(String text) {
        if (text != null) {
            return text.replace("\r", "").replace("\n", "");
        }
        return "";
    }

    /**
     * Before Android O, the subtitle is the display name for content_type; a missing entry or the
     * literal text "null" falls back to secondary_mark. From O on, using sanitized fields, it is
     * program.feature when that is non-empty. Otherwise it is program.season_name + " - " +
     * secondary_mark, or secondary_mark alone when season_name is empty. For example, an empty
     * feature, season_name "S2" and secondary_mark "New" give "S2 - New".
     */
    private String buildCardSubtitle(RecommendationProgram program) {
        String result = "";
        if (program != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                result = (String) categoryNames.get(program.content_type);

                if (result == null || result.equals("null")) {
                    result = program.secondary_mark;
                }
            } else {
                String content_type = sanitizeText(program.content_type);
                String season_name = sanitizeText(program.feature);
                String display_count = sanitizeText(program.display_count);
                String feature = sanitizeText(program.season_name);
                String simple_comment = sanitizeText(program.secondary_mark);
                String video_image = sanitizeText(program.title);


                if (season_name.equalsIgnoreCase("")) {
                    if (feature.equalsIgnoreCase("")) {
                        result = simple_comment;
                    } else {
                        result = feature + " - " + simple_comment;
                    }

                } else {
                    result = season_name;
                }
            }

        }
        return result;
    }

    /**
     * Before Android O the card title is the sanitized title alone. From O on, it appends " - "
     * plus simple_comment, or plus display_count when the comment is empty. For example, title
     * "Show" with an empty comment and display_count "10" gives "Show - 10".
     */
    private String buildCardDescription(RecommendationProgram program) {

        String result = "";
        if (program != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                result = sanitizeText(program.title);
            } else {
                String simple_comment = sanitizeText(program.simple_comment);
                String season_name = sanitizeText(program.season_name);
                String secondary_mark = sanitizeText(program.secondary_mark);
                String display_count = sanitizeText(program.display_count);
                String title = sanitizeText(program.title);

                result = title;
                if (!simple_comment.equalsIgnoreCase("")) {
                    result += " - " + simple_comment;
                } else if (!display_count.equalsIgnoreCase("")) {
                    result += " - " + display_count;
                }
            }
        }
        return result;
    }


    /**
     * Must run before each pass: it restarts the category cursor and the id fallback and empties
     * the pool, so programs from an earlier pass are not posted again.
     */
    private void resetState() {
        categoryIndex = 0;
        processedCount = 0;
        clearProgramPool();
    }

    /**
     * Leaves programPool as a fresh empty list in every case, including when it was null.
     */
    private void clearProgramPool() {
        if (programPool != null) {
            programPool.clear();
            programPool = null;
        }
        programPool = new ArrayList();
    }

    private ArrayList getProgramPool() {
        return programPool;
    }


    /**
     * IntentService requires a name for its worker thread, and onHandleIntent runs on that thread.
     */
    public UpdateRecommendationsService() {
        super("RecommendationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.info("UpdateRecommendationsService_Acme", "onCreate");

        // On O and later, the channel group and channel are created first because the foreground
        // notification names channel "80080". Any failure here is logged, and the service carries
        // on without foreground state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }

                NotificationChannelGroup channelGroup = new NotificationChannelGroup("79979", "acme");
                notificationManager.createNotificationChannelGroup(channelGroup);
                NotificationChannel channel = new NotificationChannel("80080", "acme_recommendations", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setGroup("79979");
                notificationManager.createNotificationChannel(channel);

                // run as a foreground service while the cards are updated
                startForeground(27740083, new NotificationCompat.BigTextStyle(new NotificationCompat.Builder(this, "80080")).build());
            } catch (Exception e) {
                Log.warn("UpdateRecommendationsService_Acme", " startForeground exception " + e.getMessage());
            }
        }

        // Screen on and off broadcasts reach only receivers registered at runtime, so the receiver
        // is registered here. If registration fails, image loading is never paused.
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Passing true to stopForeground also removes the foreground notification.
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true);

        // The catch covers the case where registration in onCreate had failed and there is nothing
        // to unregister.
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called on the worker thread for each start intent. Cached categories are rebuilt at once;
     * otherwise the config is requested with the project code, and configCallback continues the
     * chain. Network state is only logged, not checked.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.info("UpdateRecommendationsService_Acme", "Updating recommendation cards : " + categories + ", intent = " + intent.getAction() + ", isNetworkOk = " + NetworkHandler.getInstance(getApplicationContext()).isOnline(getApplicationContext()));

        if (categories != null && !categories.isEmpty()) {
            resetState();
            buildRecommendations();
        } else {
            SessionManager.getInstance().getConfig(getApplicationContext(), DeviceIdentity.getProjectCode(), configCallback);
        }
    }


    /**
     * Pauses ImageCache on SCREEN_OFF and resumes it on SCREEN_ON; any other action is ignored.
     */
    public static class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                ImageCache.getInstance().pause();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                ImageCache.getInstance().resume();
            }
        }
    }
}
