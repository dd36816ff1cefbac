/*
 * Binds icon and text views found by tag under a given root and drives them: clearing texts,
 * toggling icon and label visibility, setting the tip text and running a minute clock in the
 * message view. show sets the active flag and posts the first clock run. Each run reposts itself
 * for the next minute until hide clears the flag and removes the pending run.
 */
package com.normedex.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RcuStatusPanel {
	private final Context context;

	private ImageView logoView;

	private ImageView redIconView;
	private ImageView greenIconView;
	private ImageView yellowIconView;
	private ImageView blueIconView;
	private ImageView infoIconView;
	private TextView infoText;
	private TextView redText;
	private TextView greenText;
	private TextView yellowText;
	private TextView blueText;

	private TextView messageView;
	private TextView tipView;
	private TextView voiceSearchView;

	/**
	 * Checked by clockTask before it writes the time or reschedules itself.
	 */
	private Boolean active = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this panel, so
	 * construction needs a Looper thread, and clockTask runs on that thread.
	 */
	private final Handler handler = new Handler();

	private final Runnable clockTask = new Runnable() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {

			SimpleDateFormat sDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
			Calendar calendar = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); each value picks one bracketed
			// label below.
			int position = calendar.get(calendar.DAY_OF_WEEK);

			String dayName = "";
			if (position == 1) {
				dayName = "(日)";
			} else if (position == 2) {
				dayName = "(一)";
			} else if (position == 3) {
				dayName = "(二)";
			} else if (position == 4) {
				dayName = "(三)";
			} else if (position == 5) {
				dayName = "(四)";
			} else if (position == 6) {
				dayName = "(五)";
			} else if (position == 7) {
				dayName = "(六)";
			}

			// Minutes are zero-padded to two digits but hours are not: hour 9 and minute 5 give
			// 9:05.
			String minuteStr = calendar.get(calendar.MINUTE) + "";
			if (minuteStr.length() == 1) {
				minuteStr = "0" + minuteStr;
			}

			if (active == false) {
				return;
			}

			// MONTH is zero-based, hence the +1: month index 2 shows as 3.
			messageView.setText((calendar.get(calendar.MONTH) + 1) + "/"
				+ calendar.get(calendar.DAY_OF_MONTH) + " " + dayName + " "
				+ calendar.get(calendar.HOUR_OF_DAY) + ":" + minuteStr);
			// Waits until the next whole minute: at second 42 the delay is (60 - 42) * 1000 =
			// 18000 ms.
			handler.postDelayed(this,
				(60 - calendar.get(calendar.SECOND)) * 1000);

		}
	};

	private void startClock() {
		handler.post(clockTask);
	}

	/**
	 * Every tag except img_logo must exist under rcu, because clearTexts and the visibility
	 * setters use these fields without null checks.
	 */
	private void bindViews(View rcu) {
		logoView = (ImageView) rcu.findViewWithTag("img_logo");

		redIconView = (ImageView) rcu.findViewWithTag("img_rcu_red");
		greenIconView = (ImageView) rcu.findViewWithTag("img_rcu_green");
		yellowIconView = (ImageView) rcu.findViewWithTag("img_rcu_yellow");
		blueIconView = (ImageView) rcu.findViewWithTag("img_rcu_blue");
		infoIconView = (ImageView) rcu.findViewWithTag("img_rcu_info");

		infoText = (TextView) rcu.findViewWithTag("txt_rcu_info");
		redText = (TextView) rcu.findViewWithTag("txt_rcu_red");
		greenText = (TextView) rcu.findViewWithTag("txt_rcu_green");
		yellowText = (TextView) rcu.findViewWithTag("txt_rcu_yellow");
		blueText = (TextView) rcu.findViewWithTag("txt_rcu_blue");

		messageView = (TextView) rcu.findViewWithTag("txt_msg");
		tipView = (TextView) rcu.findViewWithTag("txt_tip");
		voiceSearchView = (TextView) rcu.findViewWithTag("txt_voice_search_msg");
	}

	public RcuStatusPanel(Context context, View rcu) {
		this.context = context;
		this.bindViews(rcu);
		// Runs after bindViews because it writes to the bound views; it also hides the
		// voice-search view.
		this.clearTexts();
	}

	public TextView getTipView() {
		return tipView;
	}

	public TextView getVoiceSearchView() {
		return voiceSearchView;
	}

	public void clearTexts() {
		infoText.setText("");
		redText.setText("");
		greenText.setText("");
		yellowText.setText("");
		blueText.setText("");
		messageView.setText("");
		tipView.setText("");
		getVoiceSearchView().setVisibility(View.GONE);
	}

	/**
	 * Affects the five icons and five labels; the logo, message, tip and voice-search views are
	 * left as they are.
	 */
	public void setRcuVisibility(int visibility) {
		infoIconView.setVisibility(visibility);
		redIconView.setVisibility(visibility);
		greenIconView.setVisibility(visibility);
		yellowIconView.setVisibility(visibility);
		blueIconView.setVisibility(visibility);

		infoText.setVisibility(visibility);
		redText.setVisibility(visibility);
		greenText.setVisibility(visibility);
		yellowText.setVisibility(visibility);
		blueText.setVisibility(visibility);
	}

	public void setInfoVisibility(int visibility) {
		infoIconView.setVisibility(visibility);
		infoText.setVisibility(visibility);
	}

	public void setTip(String tip) {
		tipView.setText(tip);
	}

	public void show() {
		active = true;
		// Opaque ARGB color, near white.
		messageView.setTextColor(0xFFF1F1F1);
		startClock();
	}

	public void hide() {
		active = false;
		// Removes the pending next-minute run; messageView keeps the last time it showed.
		handler.removeCallbacks(clockTask);
	}
}
