/*
 * Turns a recommend result into one posted notification per program of the first category. Each
 * program's video image is fetched with Glide, one program at a time. The next fetch starts only
 * from the previous request's success or failure callback. pendingPrograms acts as the shared
 * queue, and programCount keeps the original size from which notification ids are derived.
 */
package app.recommendation;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.config2.FakeResolutionSetting;
import app.recommend.RecommendServiceBase;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.js.litv.home.R;
import com.normedex.home.RedirectActivity;
import com.normedex.lib.data.acs.GetLauncherRecommendApiResult;
import com.normedex.lib.data.acs.object.LauncherRecommendProgram;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.RequestListener;

public class RecommendationRow extends RecommendServiceBase {

    private static final String BACKGROUND_IMAGE_URI_PREFIX = "content://" + FakeResolutionSetting.defaultVodAuthority + "/GET_RECOMMENDATION_BACKGROUND_IMAGE?targetFile=";
    /**
     * Programs not yet fetched, consumed from the front. programCount keeps the size at load time
     * so that ids stay stable while this list shrinks.
     */
    private ArrayList<LauncherRecommendProgram> pendingPrograms = null;
    private int programCount = 0;

    public RecommendationRow(Context context) {
        super(context);
    }

    /**
     * The back stack puts RedirectActivity's declared parents under a VIEW intent for the
     * program's URI. Request code 0 is used for every program, with FLAG_UPDATE_CURRENT.
     */
    private PendingIntent buildPendingIntent(String actionUri) {
        Uri uri = Uri.parse(actionUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(RedirectActivity.class);
        taskStackBuilder.addNextIntent(intent);

        return taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A null title becomes an empty string, and "A\r\nB" becomes "AB".
     */
    private String stripNewlines(String in) {
        if (in != null) {
            in = in.replace("\r", "").replace("\n", "");
        } else {
            in = "";
        }
        return in;
    }

    private void loadNextBackground() {
        // A null or empty queue ends the chain, which is how the sequence of downloads stops after
        // the last program.
        if(pendingPrograms != null && !pendingPrograms.isEmpty()){
            // Removing before the request starts means a failed program is never retried.
            final LauncherRecommendProgram program = pendingPrograms.remove(0);
            Glide.with(context)
                    .load(program.video_image)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            // The cast assumes Glide delivers a Drawable here, and handleResource
                            // further assumes it is a BitmapDrawable.
                            return handleResource((Drawable)resource, model, target, dataSource, isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            // A failed image only skips that program: the chain moves on, and its
                            // notification id is left unused.
                            loadNextBackground();
                            return false;
                        }

                        public boolean handleResource(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            if (resource != null) {
                                RecommendationBuilder rb = new RecommendationBuilder();
                                Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
                                Log.e("RecommendationRow", " glide download success, program " + program.title + ", background_image = " + program.background_image);
                                // The id is the program's zero-based position in the original
                                // list: with 5 programs, after the first removal 5 - 4 - 1 = 0,
                                // and after the second 5 - 3 - 1 = 1.
                                rb.setContext(context)
                                        .setNotificationId(programCount - pendingPrograms.size() - 1)
                                        .setSmallIcon(R.drawable.android_tv_recommendation_icon)
                                        .setTitle(stripNewlines(program.title))
                                        .setBackgroundFileName(program.background_image)
                                        .setDescription(program.subtitle)
                                        .setImageBitmap(bitmap)
                                        .setIntent(buildPendingIntent(program.uri))
                                        .build();
                            }
                            // Continues the chain whether or not a notification was built, and
                            // returning false leaves Glide's normal delivery to the target
                            // unchanged.
                            loadNextBackground();
                            return false;
                        }
                    })
                    .submit();
        }
    }

    @Override
    public void onRecommendLoaded(GetLauncherRecommendApiResult result) {
        Log.e("RecommendationRow", " onAcmeRecommendApiResult ");
        // Only the first category is used. pendingPrograms refers to this same list, so the
        // removals in loadNextBackground shrink it.
        ArrayList<LauncherRecommendProgram> programs = result.launcherRecommendCategories.get(0).programs;
        pendingPrograms = programs;
        programCount = programs.size();
        loadNextBackground();

    }
}
