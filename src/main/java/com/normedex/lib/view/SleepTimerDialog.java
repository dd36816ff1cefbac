/*
 * Builds a title-less dialog with a title, hint, countdown text, one action button and an image
 * whose drawable animation starts at once. Its width comes from a dimension resource. The
 * countdown text may carry a %sleepTime% placeholder, filled from the sleep time label when that
 * text is set.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dialog.AppDialog;

public class SleepTimerDialog extends AppDialog {
	private Context context;
	private TextView titleView = null;
	private TextView hintView = null;
	private TextView countdownView = null;

	private Button actionButton = null;

	private ImageView imageView = null;

	/**
	 * Default label substituted for %sleepTime% until setSleepTimeLabel supplies another.
	 */
	private String sleepTimeLabel = "4小時";

	public SleepTimerDialog(Context context) {
		super(context, ToastStyleIds.styleId);

		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dialogView = inflater.inflate(LayoutIds.sleepTimerDialog,
				null);
		titleView = dialogView
				.findViewById(ResourceIds.sleepTimerTitle);
		countdownView = dialogView
				.findViewById(ResourceIds.sleepTimerCountdown);

		hintView = dialogView
				.findViewById(ResourceIds.sleepTimerHint);

		imageView = dialogView
				.findViewById(ResourceIds.sleepTimerImage);

		// Starts the animation only if the drawable is Animatable; otherwise the cast fails, the
		// error is logged and construction goes on.
		try {
			((Animatable) imageView.getDrawable()).start();
		} catch (Exception e) {

			e.printStackTrace();
		}

		actionButton = dialogView
				.findViewById(ResourceIds.sleepTimerButton);

		setContentView(dialogView);

		int dialogW = getContext().getResources().getDimensionPixelSize(
				DimenIds.sleepTimerWidth);

		getContext().getResources()
				.getDimensionPixelSize(DimenIds.sleepTimerMargin);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

		// The window sits at zero offset from its gravity position, with a fixed width and a
		// height that follows its content.
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = dialogW;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	
	public String getSleepTimeLabel() {
		return sleepTimeLabel;
	}

	public void setButtonText(String message) {
		actionButton.setText(message);
	}

	public void setHintText(String message) {
		hintView.setVisibility(View.VISIBLE);
		hintView.setText(message);
	}

	public void setCountdownText(String message) {
		countdownView.setVisibility(View.VISIBLE);
		// The placeholder is filled at call time, so the label must be set first; e.g. "Off in
		// %sleepTime%" with label "2h" shows "Off in 2h". A null message throws.
		message = message.replace("%sleepTime%", getSleepTimeLabel() + "");
		countdownView.setText(message);
	}

	public void setButtonListener(View.OnClickListener listener) {
		actionButton.setOnClickListener(listener);
	}

	public void setSleepTimeLabel(String label) {
		// Null or empty labels are ignored and the previous value stays.
		if (label != null && !label.isEmpty()) {
            sleepTimeLabel = label;
		}
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}
}
