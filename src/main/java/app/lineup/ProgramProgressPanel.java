/*
 * Drives an info panel that shows the current date and clock, the program's title, channel,
 * description and images, and a progress bar with start and end labels. Callers bind the panel to
 * an inflated view, fill in the text, and supply times through setTimes or updateProgress. While
 * the panel is shown, a self-rescheduling task on the main looper recomputes the clock and
 * progress once a second. Start and end times are shared between the setters and that task. In
 * live mode the end time is read as a duration until the task turns it into an absolute time.
 */
package app.lineup;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.config.BuildInfo;
import app.display.ScreenTypeMapper;
import app.res.Colors2;
import app.res.Drawable2;
import app.res.ResIds;

public class ProgramProgressPanel {

	private View rootView = null;

	private TextView dateView = null;

	private TextView startTimeView = null;

	private TextView endTimeView = null;

	private TextView descriptionView = null;

	private TextView titleView = null;

	private TextView channelView = null;

	private TextView infoView = null;

	private TextView extraView = null;

	private TextView headerView = null;

	private ProgressBar progressBar = null;

	private TextView badgeView = null;

	/**
	 * Progress is kept in ten-thousandths so the bar moves smoothly; the constructor sets the
	 * bar's max to the same 10000.
	 */
	private final int maxProgress = 10000;

	private SmartImageView thumbnailView = null;

	private SmartImageView coverView = null;

	private SmartImageView lockView = null;

	private RelativeLayout topLayout = null;
	private RelativeLayout bottomLayout = null;

	private TextView timeRangeView = null;
	private ImageView typeIconView = null;
	private ImageView qualityIconView = null;
	private boolean clockVisible = true;

	private long endTime = 0L;
	private long startTime = 0L;

	private final String defaultTime = "00:00";
	private boolean hideEmptyBadge = true;
	private boolean liveMode = false;

	private boolean overlayHidden = false;
	/**
	 * Bound to the main looper, so the ticking task and its view updates run on the UI thread
	 * whichever thread starts it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	// Refreshes the clock and the program progress once per second
	private final Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			if (clockVisible) {
				clockVisible = false;
			} else {
				clockVisible = true;
			}
			String dateLabel = formatDateLabel(System.currentTimeMillis());
			String timeLabel = formatWithPattern(System.currentTimeMillis(), "HH:mm");
			dateView.setText(dateLabel + " " + timeLabel);
			// A non-live program without both times cannot be placed on the timeline, so the
			// labels and bar fall back to 00:00 and zero.
			if (((startTime <= 0L) || (endTime <= 0L)) && !liveMode) {
				resetProgress();
			} else {
				double totalDuration = endTime - startTime;
				double elapsed = System.currentTimeMillis() - startTime;
				String startLabel;
				String endLabel;
				if (liveMode) {
					// On the first live tick with no start, the start is anchored at now and added
					// to endTime, which until then holds a length. For example, setTimes(0,
					// 3600000, true) puts the end one hour after the first tick, and five seconds
					// later the labels read 00:00:05 and 01:00:00.
					if (startTime == 0L) {
						startTime = System.currentTimeMillis();
						endTime += startTime;
						totalDuration = endTime - startTime;
					}
					elapsed = System.currentTimeMillis() - startTime;
					startLabel = formatDuration((long) elapsed);
					endLabel = formatDuration(endTime - startTime);
					if (!overlayHidden) {
						setOverlayVisibility(View.VISIBLE);
					}
					// Cable builds hide the overlay even if it was just shown above, because this
					// call comes second.
					if (BuildInfo.isCable()) {
						setOverlayVisibility(View.GONE);
					}
				} else {
					elapsed = System.currentTimeMillis() - startTime;
					startLabel = formatWithPattern(startTime, "HH:mm");
					endLabel = formatWithPattern(endTime, "HH:mm");
					setOverlayVisibility(View.GONE);
				}
				// Example: start 10:00, end 11:00 and now 10:15 give 900000 / 3600000 * 10000 =
				// 2500. In live mode the value is computed, but the bar and labels are left alone.
				int progress = (int) (elapsed / totalDuration * maxProgress);
				if (!liveMode) {
					startTimeView.setText(startLabel);
					endTimeView.setText(endLabel);
					progressBar.setProgress(progress);
				}
				String startTime = formatWithPattern(ProgramProgressPanel.this.startTime, "HH:mm");
				String endTime = formatWithPattern(ProgramProgressPanel.this.endTime, "HH:mm");
				if ((ProgramProgressPanel.this.timeRangeView != null) && (!liveMode)) {
					timeRangeView.setText(startTime + " - " + endTime);
				} else if (ProgramProgressPanel.this.timeRangeView != null) {
					timeRangeView.setText("");
				}
			}
			// Reschedules itself; stopUpdates, reset, or setRootVisibility with a non-visible
			// value removes the pending run.
			handler.postDelayed(updateTask, 1000L);
		}
	};

	public ProgramProgressPanel(View parent) {
		rootView = parent;
		dateView = (TextView) parent.findViewById(ResIds.panelDate);
		startTimeView = (TextView) rootView.findViewById(ResIds.panelStartTime);
		endTimeView = (TextView) rootView.findViewById(ResIds.panelEndTime);
		descriptionView = (TextView) rootView.findViewById(ResIds.panelDescription);
		titleView = (TextView) rootView.findViewById(ResIds.panelTitle);

		this.titleView.setEllipsize(TextUtils.TruncateAt.END);

		channelView = (TextView) rootView.findViewById(ResIds.panelChannel);
		headerView = (TextView) rootView.findViewById(ResIds.panelHeader);
		thumbnailView = (SmartImageView) rootView.findViewById(ResIds.panelThumbnail);
		coverView = (SmartImageView) rootView.findViewById(ResIds.panelCover);
		setCoverVisibility(View.GONE);
		lockView = (SmartImageView) rootView.findViewById(ResIds.panelLock);
		setOverlayVisibility(View.GONE);
		progressBar = (ProgressBar) rootView.findViewById(ResIds.panelProgress);
		this.infoView = ((TextView) rootView.findViewById(ResIds.panelInfo));

		this.progressBar.setMax(10000);
		this.timeRangeView = ((TextView) this.rootView.findViewById(ResIds.panelTimeRange));
		this.typeIconView = ((ImageView) this.rootView.findViewById(ResIds.panelTypeIcon));
		this.qualityIconView = ((ImageView) this.rootView.findViewById(ResIds.panelQualityIcon));

		this.extraView = ((TextView) this.rootView.findViewById(ResIds.panelExtra));
		this.topLayout = ((RelativeLayout) this.rootView.findViewById(ResIds.panelTopLayout));
		this.bottomLayout = ((RelativeLayout) this.rootView.findViewById(ResIds.panelBottomLayout));
		this.badgeView = ((TextView) this.rootView.findViewById(ResIds.panelBadge));
	}

	/**
	 * Builds month/day with two-digit zero padding plus a weekday suffix chosen by
	 * Calendar.DAY_OF_WEEK, so March 5 gives "03/05 " followed by that day's suffix. Any exception
	 * yields an empty string.
	 */
	private String formatDateLabel(long timeMillis) {
		String weekDay;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMillis);
			int weekIndex = calendar.get(Calendar.DAY_OF_WEEK);
			if (weekIndex == Calendar.SUNDAY) {
				weekDay = "(日)";
			} else if (weekIndex == Calendar.MONDAY) {
				weekDay = "(一)";
			} else if (weekIndex == Calendar.TUESDAY) {
				weekDay = "(二)";
			} else if (weekIndex == Calendar.WEDNESDAY) {
				weekDay = "(三)";
			} else if (weekIndex == Calendar.THURSDAY) {
				weekDay = "(四)";
			} else if (weekIndex == Calendar.FRIDAY) {
				weekDay = "(五)";
			} else if (weekIndex == Calendar.SATURDAY) {
				weekDay = "(六)";
			} else {
				weekDay = "";
			}

			String month = (calendar.get(Calendar.MONTH) + 1) + "";
			if (month.length() == 1) {
				month = "0" + month;
			}

			String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
			if (day.length() == 1) {
				day = "0" + day;
			}

			String formatted = month + "/" + day + " " + weekDay;

			return formatted;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return "";
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, padding each to two digits, so 3725000
	 * ms gives 01:02:05; hours above 99 print with more digits.
	 */
	private String formatDuration(long duration) {
		long seconds = duration / 1000L;

		String second = "" + seconds % 60L;
		String minitue = "" + seconds / 60L % 60L;
		String hour = "" + seconds / 3600L;

		if (second.length() == 1) {
			second = "0" + second;
		}
		if (minitue.length() == 1) {
			minitue = "0" + minitue;
		}
		if (hour.length() == 1) {
			hour = "0" + hour;
		}

		String formatted = hour + ":" + minitue + ":" + second;

		return formatted;
	}

	public boolean isShowing() {
		return this.rootView.getVisibility() == View.VISIBLE;
	}

	public void resetProgress() {
		progressBar.setProgress(0);
		startTimeView.setText(defaultTime);
		endTimeView.setText(defaultTime);
	}

	public void setBadgeText(String text) {
		// While hideEmptyBadge is true the text is stored but the badge stays gone. Null or empty
		// text hides the badge and clears its old text.
		if ((text != null) && (!(text.equals("")))) {
			badgeView.setText(text);
			if (hideEmptyBadge) {
				badgeView.setVisibility(View.GONE);
				return;
			}
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
			badgeView.setText("");
		}
	}

	public void setChannelText(String text) {
		channelView.setText(text);
	}

	public void setChannelVisibility(int visibility) {
		channelView.setVisibility(visibility);
	}

	public void setSubtitle(String text) {
		headerView.setText(text);
	}

	public void clearSubtitle(String text) {
	}

	/**
	 * INVISIBLE keeps the thumbnail's space in the layout, unlike the GONE used elsewhere, so
	 * neighbouring views do not shift.
	 */
	public void setThumbnail(int imageId) {
		if (imageId <= 0) {
			thumbnailView.setVisibility(View.INVISIBLE);
		} else {
			thumbnailView.setImageResource(imageId);
			thumbnailView.setVisibility(View.VISIBLE);
		}
	}

	public void setOverlayHidden(boolean hidden) {
		overlayHidden = hidden;
	}

	/**
	 * The live indicator image is set only for live mode on non-cable builds, and resource 0
	 * clears it. The overlay's visibility itself is chosen by the ticking task.
	 */
	public void setLiveMode(boolean live) {
		liveMode = live;
		if ((live) && (!BuildInfo.isCable())) {
			lockView.setImageResource(Drawable2.liveIndicator);
		} else {
			lockView.setImageResource(0);
		}
	}

	public void setTypeIcon(int i) {
		// The icon is assigned and then hidden, so the type affects the panel only through the
		// cover: type 1 shows it, and any other value hides it.
		this.typeIconView.setImageResource(ScreenTypeMapper.mapPanelType(i));

		this.typeIconView.setVisibility(View.GONE);

		if (i == 1) {
			setCoverVisibility(View.VISIBLE);
		} else {
			setCoverVisibility(View.GONE);
		}
	}

	public void setInfo(String info) {
		this.infoView.setText(info);
	}

	public void setTimeRange(String range) {
		this.timeRangeView.setText(range);
	}

	/**
	 * Stores the times for the ticking task and shows them as durations; progress is a fraction,
	 * so 0.25 becomes 2500 of 10000. In non-live mode the next tick replaces these labels with
	 * clock times.
	 */
	public void updateProgress(long startTime, long endTime, double progress) {
		this.startTime = startTime;
		this.endTime = endTime;
		String start = formatDuration(startTime);
		startTimeView.setText(start + "");
		String end = formatDuration(endTime);
		endTimeView.setText(end);
		int progressInt = (int) (progress * maxProgress);
		progressBar.setProgress(progressInt);
	}

	public void setQualityIcon(int iconType) {
		qualityIconView.setImageResource(ScreenTypeMapper.mapPanelTypeForModel(iconType));
	}

	public void setControlsVisibility(int visibility) {
		bottomLayout.setVisibility(visibility);
	}

	public void startUpdates() {
		// Removing first keeps a single chain of the task, so repeated calls do not make it tick
		// several times a second.
		handler.removeCallbacks(updateTask);
		handler.post(updateTask);
	}

	public void setTimes(long start, long end, boolean live) {
		liveMode = live;
		startTime = start;
		endTime = end;
	}

	public void setCoverUrl(String url) {
		if (coverView != null) {
			coverView.setImageUrl(url);
		}
	}

	public void setDescriptionVisibility(int visibility) {
		descriptionView.setVisibility(visibility);
	}

	public void setCoverVisibility(int visibility) {
		if (coverView != null) {
			coverView.setVisibility(visibility);
		}
	}

	public String formatWithPattern(long timeMillis, String pattern) {
		// A new formatter on each call uses the default locale and time zone; for example, pattern
		// HH:mm gives 24-hour clock text.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Date date = new Date(timeMillis);
		String formatted = formatter.format(date);
		return formatted;
	}

	public void setTitle(String title) {
		this.titleView.setText(title);
	}

	public void setHighlight(final int visibility) {
		// Posted to the view's queue, so the visibility and colour change run on the UI thread
		// after any pending work.
		this.extraView.post(new Runnable() {
			@Override
			public void run() {
				ProgramProgressPanel.this.extraView.setVisibility(visibility);
				if (visibility == View.VISIBLE) {
					ProgramProgressPanel.this.infoView.setTextColor(ProgramProgressPanel.this.rootView.getResources()
							.getColor(Colors2.highlightText));
				} else {
					ProgramProgressPanel.this.infoView.setTextColor(ProgramProgressPanel.this.rootView.getResources()
							.getColor(Colors2.normalText));
				}
			}
		});
	}

	public void setDescription(String text) {
		this.descriptionView.setText(text);
	}

	public void stopUpdates() {
		handler.removeCallbacks(updateTask);
	}

	public void resetTimes() {
		startTime = 0L;
		endTime = 0L;
	}

	/**
	 * Stops the ticker before zeroing the times so no pending tick acts on the cleared state, then
	 * sets the labels and bar back to their empty values.
	 */
	public void reset() {
		stopUpdates();
		resetTimes();

		endTimeView.setText(defaultTime);
		startTimeView.setText(defaultTime);
		progressBar.setProgress(0);
	}

	public void setRootVisibility(int visibility, int list_tips_layout) {
		// Visibility drives the ticker: showing the panel starts it, and any other value stops it
		// along with any pending marquee run.
		if (visibility == View.VISIBLE) {
			startUpdates();
		} else {
			this.handler.removeCallbacks(marqueeTask);

			stopUpdates();
		}
		rootView.setVisibility(visibility);
	}

	public void setOverlayVisibility(int visibility) {
		if (lockView != null) {
			lockView.setVisibility(visibility);
		}
	}

	/**
	 * Marks the title view selected, which a TextView needs before it will run a marquee.
	 */
	private final Runnable marqueeTask = new Runnable() {
		@Override
		public void run() {
			ProgramProgressPanel.this.titleView.setSelected(true);
		}
	};
}
