/*
 * Shows a channel banner: channel number, title, description, a logo, two badge images, the
 * current clock time, and a run/total time pair with a progress bar. The constructor inflates the
 * layout into this view and caches each child, so every setter afterwards pushes one value into
 * one cached child. resetTimes and clearAll put the timing row back to zero and refresh the clock
 * through formatTime, and clearAll also blanks title and description. The two badge images share
 * one container that the badge setters can reveal but never hide.
 */
package com.normedex.lib.channel.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import res.ViewIds;
import res.Layouts;

import java.util.Calendar;

public class ChannelBannerView extends RelativeLayout {
    private TextView timeNow = null;
    private TextView totalTime = null;
    private TextView runTime = null;
    private TextView title = null;
    private TextView description = null;
    private TextView channelNumber = null;

    private ProgressBar progress = null;

    private LinearLayout imageContainer = null;
    private SmartImageView tvLogo = null;
    private SmartImageView levelImage = null;
    private SmartImageView hdSdImage = null;

    // Formats the given time as HH:mm.
    private String formatTime(long timeMillis)
    {
        // Reads two fields from a calendar set to timeMillis and zero-pads each to two digits, so
        // hour 7 and minute 5 give "07:05".
        StringBuffer buffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        calendar.get(13);
        buffer.append(String.format("%02d", new Object[] { Integer.valueOf(hour) })).append(":");
        buffer.append(String.format("%02d", new Object[] { Integer.valueOf(minute) }));
        return buffer.toString();
    }

    public void resetTimes()
    {
        // Run and total times go back to a three-part zero string, while the clock label below
        // gets the shorter two-part form from formatTime.
        totalTime.setText("00:00:00");
        runTime.setText("00:00:00");
        progress.setProgress(0);

        Calendar calendar = Calendar.getInstance();
        String time = formatTime(calendar.getTimeInMillis());
        timeNow.setText(time + "");
    }

    public void clearAll()
    {
        // Same reset as resetTimes plus emptying title and description; channel number, logo and
        // badges keep their current values.
        progress.setProgress(0);
        description.setText("");
        title.setText("");
        totalTime.setText("00:00:00");
        runTime.setText("00:00:00");

        Calendar calendar = Calendar.getInstance();
        String time = formatTime(calendar.getTimeInMillis());
        timeNow.setText(time + "");
    }

    public ChannelBannerView(Context context, AttributeSet attrs)
    {
        // Inflating with this as the root attaches the layout's children to this view, so each
        // findViewById below searches this view's own tree. The layout must contain every id with
        // the matching widget type, or the cast fails.
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(Layouts.channel_banner_view, this);
        timeNow = (TextView)view.findViewById(ViewIds.time_now);
        runTime = ((TextView)view.findViewById(ViewIds.run_time));
        totalTime = ((TextView)view.findViewById(ViewIds.total_time));
        title = ((TextView)view.findViewById(ViewIds.title));
        description = ((TextView)view.findViewById(ViewIds.description));
        channelNumber = ((TextView)view.findViewById(ViewIds.channel_number));
        tvLogo = ((SmartImageView)view.findViewById(ViewIds.tv_logo));
        levelImage = ((SmartImageView)view.findViewById(ViewIds.level_image));
        hdSdImage = ((SmartImageView)view.findViewById(ViewIds.hd_sd_image));
        progress = ((ProgressBar)view.findViewById(ViewIds.progress));
        imageContainer = ((LinearLayout)view.findViewById(ViewIds.image_container));
        // Progress runs on a 0 to 10000 scale, so setProgress(2500) fills a quarter of the bar.
        progress.setMax(10000);
        setFocusable(true);
    }

    public Drawable getTvLogoDrawable()
    {
        return tvLogo.getDrawable();
    }

    public void setChannelNumber(String number)
    {
        channelNumber.setText(number);
    }

    public void setDescription(String text)
    {
        description.setText(text);
    }

    /**
     * A null drawable clears the badge but leaves the shared container as it was; only a non-null
     * drawable makes the container visible.
     */
    public void setImageHdSdDrawable(Drawable drawable)
    {
        hdSdImage.setImageDrawable(drawable);
        if (drawable == null)
            return;
        imageContainer.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Resource ids of zero or below count as no image, so they clear the badge without revealing
     * the container.
     */
    public void setImageHdSdResource(int resId)
    {
        hdSdImage.setImageResource(resId);
        if (resId <= 0)
            return;
        imageContainer.setVisibility(LinearLayout.VISIBLE);
    }

    public void setImageLevelDrawable(Drawable drawable)
    {
        levelImage.setImageDrawable(drawable);
        if (drawable == null)
            return;
        imageContainer.setVisibility(LinearLayout.VISIBLE);
    }

    public void setImageLevelResource(int resId)
    {
        levelImage.setImageResource(resId);
        if (resId <= 0)
            return;
        imageContainer.setVisibility(LinearLayout.VISIBLE);
    }

    public void setProgress(int value)
    {
        progress.setProgress(value);
    }

    public void setRunTime(String time)
    {
        runTime.setText(time);
    }

    public void setTimeNow(String time)
    {
        timeNow.setText(time);
    }

    public void setTitle(String text)
    {
        title.setText(text);
    }

    public void setTotalTime(String time)
    {
        totalTime.setText(time);
    }

    public void setTvLogoDrawable(Drawable drawable)
    {
        tvLogo.setImageDrawable(drawable);
    }

    public void setTvLogoResource(int resId)
    {
        tvLogo.setImageResource(resId);
    }

    public void setTvLogoURL(String url)
    {
        // Clears the current logo first, so the previous image is not left showing once the URL is
        // handed to SmartImageView.
        tvLogo.setImageResource(0);
        tvLogo.setImageUrl(url, 0);
    }

    /**
     * Applies one visibility value to run time, total time and the progress bar together; the
     * clock label is not affected.
     */
    public void setVideoTimeVisibility(int visibility)
    {
        runTime.setVisibility(visibility);
        totalTime.setVisibility(visibility);
        progress.setVisibility(visibility);
    }
}
