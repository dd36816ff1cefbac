package com.normedex.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.normedex.lib.utils.Log;

import org.json.JSONObject;

/**
 * Deep-link router for "<scheme>://<host>/app/tv?view=…" links (the home URI, banners, menu items,
 * search results, recommendations). It turns the link's query into the extras the target screen
 * reads, starts that screen and closes. A link without a view opens the home screen with the link
 * as its data, so the home menu can focus the item named by "appkey".
 */
public class RedirectActivity extends Activity {
    private static final String TAG = "RedirectActivity";

    static final String HOME = "com.normedex.home.LiTVHomeActivityV2";
    static final String CHANNEL = "com.normedex.channel.service.ChannelActivity";
    static final String VOD = "com.js.litv.vod.face.VodActivity";
    static final String FAVORITE = "com.js.litv.vod.face.VodFavoriteActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent target = route(getIntent() == null ? null : getIntent().getData());
        Log.e(TAG, "redirect " + (getIntent() == null ? null : getIntent().getData()) + " -> " + target.getComponent());
        try {
            startActivity(target);
        } catch (Exception e) {
            Log.e(TAG, "redirect failed: " + e.getMessage());
        }
        finish();
    }

    /**
     * view=channel → the channel screen (headend_id, and "content_id|headend_id" as its data key);
     * view=detail → the VOD screen with the whole query as its JSON data key; view=vod → the VOD
     * catalogue of content_type; view=favorite → the favourites list; anything else → home.
     */
    Intent route(Uri uri) {
        Intent intent = new Intent();
        String view = uri == null ? null : uri.getQueryParameter("view");
        if (view == null) view = "";
        String from = uri == null ? null : uri.getQueryParameter("from");
        switch (view.toLowerCase()) {
            case "channel": {
                intent.setClassName(getPackageName(), CHANNEL);
                String headendId = uri.getQueryParameter("headend_id");
                String contentId = uri.getQueryParameter("content_id");
                if (headendId != null) intent.putExtra("headend_id", headendId);
                if (contentId != null && !contentId.isEmpty()) {
                    intent.putExtra("intent_extra_data_key", contentId + "|" + (headendId == null ? "" : headendId));
                }
                break;
            }
            case "detail": {
                intent.setClassName(getPackageName(), VOD);
                JSONObject data = new JSONObject();
                try {
                    for (String name : uri.getQueryParameterNames()) {
                        data.put(name, uri.getQueryParameter(name));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "detail query: " + e.getMessage());
                }
                intent.putExtra("intent_extra_data_key", data.toString());
                if (uri.getQueryParameter("only_detail_page") != null) {
                    intent.putExtra("only_detail_page", true);
                }
                break;
            }
            case "vod": {
                intent.setClassName(getPackageName(), VOD);
                String contentType = uri.getQueryParameter("content_type");
                if (contentType != null) intent.putExtra("content_type", contentType);
                break;
            }
            case "favorite":
                intent.setClassName(getPackageName(), FAVORITE);
                break;
            default:
                intent.setClassName(getPackageName(), HOME);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
        }
        // The channel screen reads its caller as "from"; the home and VOD screens as "EXTRA_KEY_FROM".
        if (from != null) intent.putExtra(view.equalsIgnoreCase("channel") ? "from" : "EXTRA_KEY_FROM", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
