/*
 * Opens VodActivity in a new task for a just-purchased item. It copies the catalog id and content
 * id extras from the broadcast and adds a content type that defaults to movie.
 */
package com.js.litv.vod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.js.litv.vod.face.VodActivity;

public class PurchaseUseImmediatelyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String catalog_id = "";
            String content_id = "";
            String content_type = "";

            if (intent.hasExtra("PurchaseInfoHandler.EXTRAKEY_CATALOG_ID")) {
                catalog_id = intent.getStringExtra("PurchaseInfoHandler.EXTRAKEY_CATALOG_ID");
            }

            if (intent.hasExtra("PurchaseInfoHandler.EXTRAKEY_CONTENT_ID")) {
                content_id = intent.getStringExtra("PurchaseInfoHandler.EXTRAKEY_CONTENT_ID");
            }

            if (intent.hasExtra("content_type")) {
                content_type = intent.getStringExtra("content_type");
            }
            else
            {
                // This default applies only when the sender gives no type. An extra that is
                // present with an empty value stays empty and is then omitted.
                content_type = "movie";
            }

            Intent it = new Intent(context, VodActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Empty values are left off the outgoing intent, so VodActivity sees the extra as
            // absent rather than empty.
            if (!catalog_id.equals("")) {
                it.putExtra("PurchaseInfoHandler.EXTRAKEY_CATALOG_ID", catalog_id);
            }

            if (!content_id.equals("")) {
                it.putExtra("PurchaseInfoHandler.EXTRAKEY_CONTENT_ID", content_id);
            }

            if (!content_type.equals("")) {
                it.putExtra("content_type", content_type);
            }

            // If the start fails, for example because no activity is found, the exception is only
            // printed and the broadcast is dropped.
            try {
                context.startActivity(it);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
