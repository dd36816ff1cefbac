/*
 * Full-screen frame that inflates one of several background layouts and exposes setters for its
 * parts: directional icon buttons with labels, a breadcrumb, a top-right clock or message, a
 * bottom tip, a footer and a voice-search label. The layout is chosen once in the constructor from
 * the mode attribute and VersionChecker, and every later method works on views looked up in it, so
 * a layout lacking one of the ids throws NullPointerException when that part's setter is called.
 * The clock is a Handler loop: startClock posts clockUpdater, which redraws the time and reposts
 * itself at the next minute boundary until stopClock.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedex.lib.view.DrawableRes;
import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;
import com.normedex.lib.view.StyleableAttrs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import version.VersionChecker;

public class BackgroundView extends FrameLayout {

    private Context context = null;
    private View rootView = null;

    private ImageView leftIcon = null;
    private ImageView rightIcon = null;
    private ImageView bottomIcon = null;
    private ImageView topIcon = null;

    private TextView leftText = null;
    private TextView rightText = null;
    private TextView bottomText = null;

    private TextView topText = null;

    private ImageView breadcrumbIcon = null;
    private TextView breadcrumbTitle = null;

    private TextView clockText = null;
    private TextView leftBottomTip = null;

    private RelativeLayout footerLayout = null;
    private Button footerButton = null;
    /**
     * Alpha for buttons with no action; setTopButton and setBottomButton restore full opacity 1.
     */
    private final float dimAlpha = 0.7f;

    /**
     * 1 is the default when the attribute is absent; 2 selects the compact layout and the
     * hour-minute clock format.
     */
    private int mode = 1;
    private TextView voiceSearchText = null;

    /**
     * Returns all four buttons to their disabled image, blank label, dimmed alpha and no click
     * listener.
     */
    public void resetButtons() {
        resetTopButton();
        resetRightButton();
        resetBottomButton();
        resetLeftButton();
    }

    public void resetTopButton() {
        topIcon.setImageResource(DrawableRes.background_top_button_disabled);
        topText.setText("");
        topIcon.setAlpha(dimAlpha);
        // With no listener, clickTopButton afterwards runs no action.
        topIcon.setOnClickListener(null);
    }

    public void resetRightButton() {
        rightIcon.setImageResource(DrawableRes.background_right_button_disabled);
        rightText.setText("");
        rightIcon.setAlpha(dimAlpha);
        rightIcon.setOnClickListener(null);
    }

    public void resetLeftButton() {
        leftIcon.setImageResource(DrawableRes.background_left_button_disabled);
        leftText.setText("");
        leftIcon.setAlpha(dimAlpha);
        leftIcon.setOnClickListener(null);
    }

    public void resetBottomButton() {
        bottomIcon.setImageResource(DrawableRes.background_bottom_button_disabled);
        bottomText.setText("");
        bottomIcon.setAlpha(dimAlpha);
        bottomIcon.setOnClickListener(null);
    }

    public void clickTopButton() {
        // Runs the top icon's listener as a tap would, so key handlers can trigger the button;
        // after a reset it does nothing.
        topIcon.performClick();
    }

    public void clickBottomButton() {
        bottomIcon.performClick();
    }

    public void setTopButton(String title, OnClickListener listener) {
        // A null listener leaves the button exactly as it was, so use resetTopButton to disable
        // it.
        if (listener == null) {
            return;
        }

        topText.setText(title);
        topIcon.setClickable(true);
        topIcon.setImageResource(DrawableRes.background_top_button);
        topIcon.setAlpha(1f);
        topIcon.setOnClickListener(listener);
    }

    public void setBottomButton(String title, OnClickListener listener) {
        // Same rule as setTopButton: null leaves the bottom button unchanged.
        if (listener == null) {
            return;
        }

        bottomText.setText(title);
        bottomIcon.setClickable(true);
        bottomIcon.setImageResource(DrawableRes.background_bottom_button);
        bottomIcon.setAlpha(1f);
        bottomIcon.setOnClickListener(listener);
    }

    private Boolean clockEnabled = false;
    /**
     * Created without a Looper argument, so it binds to the thread that builds the view and every
     * clock tick runs there.
     */
    private final Handler updateHandler = new Handler();

    /**
     * Sets the clock's text color and draws the time at once; calling it again while running does
     * not start a second loop, because scheduleClockUpdate drops any pending tick first.
     */
    public void startClock () {
        clockEnabled = true;
        clockText.setTextColor(0xFFF1F1F1);
        scheduleClockUpdate();
    }

    public void stopClock () {
        // Removes only a pending tick; a tick already running sees clockEnabled false and neither
        // draws nor reposts.
        clockEnabled = false;
        updateHandler.removeCallbacks(clockUpdater);
    }

    private final Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            final String PATTERN = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.getDefault());
            // Read fresh on every tick, in the default time zone and locale.
            Calendar cal = Calendar.getInstance();
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

            // Maps DAY_OF_WEEK to a one-character weekday label in parentheses; only the
            // non-compact format shows it.
            String day = "";
            if (dayOfWeek == Calendar.SUNDAY) {
                day = "(日)";
            } else if (dayOfWeek == Calendar.MONDAY) {
                day = "(一)";
            } else if (dayOfWeek == Calendar.TUESDAY) {
                day = "(二)";
            } else if (dayOfWeek == Calendar.WEDNESDAY) {
                day = "(三)";
            } else if (dayOfWeek == Calendar.THURSDAY) {
                day = "(四)";
            } else if (dayOfWeek == Calendar.FRIDAY) {
                day = "(五)";
            } else if (dayOfWeek == Calendar.SATURDAY) {
                day = "(六)";
            }
            // Minutes are zero-padded to two digits, e.g. 5 becomes "05"; hours are not padded, so
            // nine past five in the morning reads 9:05.
            String minute = cal.get(Calendar.MINUTE) + "";

            if(minute.length() == 1) {
                minute = "0"+minute;
            }

            // Checked after the time is read but before anything is drawn or reposted.
            if(clockEnabled == false) {
                return;
            }

            if(mode == 2){
                clockText.setText(cal.get(Calendar.HOUR_OF_DAY)+":"+minute);
            } else {
                // MONTH is zero-based, so month index 2 prints as 3; the text reads month/day,
                // weekday label, then hour:minute.
                clockText.setText((cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + " " + day + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + minute);
            }
            // Delays to the next whole minute: at second 45, 60 - 45 = 15, so the next tick comes
            // after 15000 ms, near second 0.
            int secondTo60 = 60 - cal.get(Calendar.SECOND);
            updateHandler.postDelayed(this, secondTo60 * 1000);
        }
    };
    private void scheduleClockUpdate() {
        // Removing first keeps at most one pending tick even if startClock is called repeatedly;
        // post runs the first tick on the next loop turn instead of a minute later.
        updateHandler.removeCallbacks(clockUpdater);
        updateHandler.post(clockUpdater);
    }

    private void hideVoiceSearch() {
        setVoiceSearchVisible(GONE);
    }

    public void setBreadcrumbIcon(int resourceId) {
        breadcrumbIcon.setImageResource(resourceId);
    }

    public void setBreadcrumbIcon(Drawable drawable) {
        breadcrumbIcon.setImageDrawable(drawable);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Only the mode attribute is read; when it is absent, mode keeps its initial 1.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.BackgroundView);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if(attr == StyleableAttrs.BackgroundView_mode) {
                mode = a.getInt(attr, 1);
            }
        }

        a.recycle();

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resourceId;
        // Mode 2 ignores the version type; otherwise version types 0, 1 and 2 pick their own
        // layouts and any other value falls back to the v1 layout.
        if(mode == 2){
            resourceId = LayoutIds.background_view_compact;
        } else {
            if(VersionChecker.getVersionType(context) == 0) {
                resourceId = LayoutIds.background_view_v0;
            } else if(VersionChecker.getVersionType(context) == 1) {
                resourceId = LayoutIds.background_view_v1;
            } else if(VersionChecker.getVersionType(context) == 2) {
                resourceId = LayoutIds.background_view_v2;
            } else {
                resourceId = LayoutIds.background_view_v1;
            }
        }
        // With this frame as root, the layout is attached to it and the returned view is the frame
        // itself, so the lookups below search the inflated children.
        rootView = inflater.inflate(resourceId, this);

        leftIcon = rootView.findViewById(ResourceIds.background_left_icon);
        leftText = rootView.findViewById(ResourceIds.background_left_text);
        rightIcon = rootView.findViewById(ResourceIds.background_right_icon);
        rightText = rootView.findViewById(ResourceIds.background_right_text);
        bottomIcon = rootView.findViewById(ResourceIds.background_bottom_icon);
        bottomText = rootView.findViewById(ResourceIds.background_bottom_text);
        topIcon = rootView.findViewById(ResourceIds.background_top_icon);
        topText = rootView.findViewById(ResourceIds.background_top_text);
        breadcrumbIcon = rootView.findViewById(ResourceIds.breadcrumb_icon);
        breadcrumbTitle = rootView.findViewById(ResourceIds.breadcrumb_title);
        clockText = rootView.findViewById(ResourceIds.background_clock_text);
        footerLayout = rootView.findViewById(ResourceIds.background_footer);
        leftBottomTip = rootView.findViewById(ResourceIds.background_left_bottom_tip);
        voiceSearchText = rootView.findViewById(ResourceIds.background_voice_search);

        // The voice-search label starts GONE; callers show it with setVoiceSearchVisible(VISIBLE).
        hideVoiceSearch();
    }

    public void setTopRightMessage(String message){
        // Shares the clock's TextView, so while the clock runs the next tick overwrites this
        // message.
        clockText.setText(message);
    }

    public void setVoiceSearchVisible(int visible) {
        // Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
        voiceSearchText.setVisibility(visible);
    }

    public void setBreadcrumbTitle(String title){
        breadcrumbTitle.setText(title);
    }

    public void setBreadcrumbIconVisible(int visible){
        breadcrumbIcon.setVisibility(visible);
    }

    public void setLeftBottomTip(String tip){
        leftBottomTip.setText(tip);
    }

    public void setFooterVisible(int visible) {
        footerLayout.setVisibility(visible);
    }

    /**
     * The footer button is made on first use and shows with the footer. It takes no focus; the
     * screen clicks it by key through performFooterClick.
     */
    public void setFooterButton(String title, OnClickListener listener) {
        if (footerButton == null) {
            footerButton = new Button(context);
            footerButton.setFocusable(false);
            footerLayout.addView(footerButton);
        }
        // Later calls reuse the same button and only replace its text and listener.
        footerButton.setText(title);
        footerButton.setOnClickListener(listener);
    }

    public void performFooterClick() {
        // Does nothing until setFooterButton has created the button.
        if (footerButton != null) {
            footerButton.performClick();
        }
    }
}
