/*
 * Shows a toast with a custom layout, anchored at the bottom across the full width, with offsets
 * from dimension resources.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public abstract class ToastHelper {

	public static void showToast(Context context, String message, int duration) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout;

		layout = inflater.inflate(LayoutIds.toastLayout, null);
		TextView text = layout.findViewById(ResourceIds.noticeText);
		// A null or empty message leaves the layout's own text in place.
		if (message != null && !message.isEmpty()) {
			text.setText(message);
		}

		// Only exactly 3500 gives LENGTH_LONG; any other value, such as 3000 or 5000, gives
		// LENGTH_SHORT.
		showLegacyToast(context, layout,
				duration == 3500 ? Toast.LENGTH_LONG
						: Toast.LENGTH_SHORT);
	}

	private static void showLegacyToast(Context context, View layout,
			int duration) {
		Log.i("LToast", "showOldToast");
		// The text passed here is never shown, because setView replaces the toast's view with the
		// custom layout.
		Toast toast = Toast.makeText(context, "ha ha ha", duration);
		toast.setView(layout);
		toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL,
				context.getResources().getDimensionPixelOffset(
						DimenIds.toastOffsetX),
				context.getResources().getDimensionPixelOffset(
						DimenIds.toastOffsetY));
		toast.show();

	}
}
