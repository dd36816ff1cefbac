package com.js.litv.hikids.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.normedex.application.ApplicationHome;

import java.util.HashMap;

/**
 * Loads the kids menu art into a view's background (buttons, slot layouts and images alike) and
 * reports each download on app.imgDownloadAction with the boolean extra "img_download_status".
 */
public class ImageLoader
{
	private final ApplicationHome app;
	private final HashMap<View, CustomViewTarget<View, Drawable>> targets = new HashMap<View, CustomViewTarget<View, Drawable>>();

	public ImageLoader(ApplicationHome app)
	{
		this.app = app;
	}

	/** An empty url means no image: the background is cleared. */
	public void load(View view, String url)
	{
		if (url == null || url.isEmpty()) {
			view.setBackground(null);
			return;
		}
		CustomViewTarget<View, Drawable> target = new CustomViewTarget<View, Drawable>(view)
		{
			@Override
			public void onResourceReady(Drawable resource, Transition<? super Drawable> transition)
			{
				view.setBackground(resource);
				report(true);
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable)
			{
				report(false);
			}

			@Override
			protected void onResourceCleared(Drawable placeholder)
			{
				view.setBackground(null);
			}
		};
		targets.put(view, target);
		Glide.with(app).load(url).into(target);
	}

	/** Cancels the pending loads and releases the images loaded so far. */
	public void clear()
	{
		for (CustomViewTarget<View, Drawable> target : targets.values()) {
			Glide.with(app).clear(target);
		}
		targets.clear();
	}

	private void report(boolean status)
	{
		Intent intent = new Intent(app.imgDownloadAction);
		intent.putExtra("img_download_status", status);
		LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
	}
}
