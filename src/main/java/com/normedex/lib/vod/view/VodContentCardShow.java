/*
 * A deprecated, focusable card view that shows a video item's poster image, promote icon, play
 * time, access icon, payment icon and a vertically scrolling description. Images load as in the
 * sibling card: a setter stores the URL and posts a task 200 ms later on a main-looper Handler.
 * The task polls every 1000 ms while offline, otherwise requests bytes from ImageCache under a
 * file-name pool key. The listener retries up to 5 times or posts the drawable when the URL still
 * matches. Attaching reschedules loads for empty views that have a URL, detaching cancels queued
 * tasks, and focus starts or resets the description scrolling.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedex.lib.view.VerticalScrollTextView;
import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;

import java.util.ArrayList;

import image.loader.ImageCache;
import image.loader.ImageListener;

import card.ContentDetailBaseView;
import card.PaymentIconHelper;

import version.VersionChecker;

@Deprecated
public class VodContentCardShow extends ContentDetailBaseView {
    /**
     * Kept for system services and resources, which the load tasks and callbacks use long after
     * construction.
     */
    private Context context = null;
    private ViewGroup contentView = null;
    private final RelativeLayout placeholderLayout = null;
    private ImageView contentImageView = null;
    private ImageView promoteIconView = null;
    private TextView playTimeView = null;
    private ImageView accessIconView = null;

    /**
     * Only stored by setAccessable; updateAccessIcon turns it into icon visibility.
     */
    private boolean accessable = false;
    /**
     * "" means no image is wanted. The load task reads the field when it runs, and onLoaded
     * compares against it, so only the latest URL is applied.
     */
    private String contentImageUrl = "";
    private int contentRetryCount = 0;
    private String promoteIconUrl = "";
    private int promoteRetryCount = 0;
    public int displayMode = 0;

    private VerticalScrollTextView descriptionView = null;
    private final int lineLimit = 11;
    private final int charLimit = 20;
	private TextView paymentIconView = null;

    /**
     * Bound to the main looper, so queued tasks and image updates run on the UI thread whichever
     * thread ImageCache calls back on.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper());
    private final Runnable contentLoadTask = new Runnable() {
        @Override
        public void run() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            // A null network info and a disconnected network both take the 1000 ms polling branch.
            if (info != null && info.isConnected()) {
                String poolKey = trimToFileName(contentImageUrl);
                ImageCache.getInstance().load(context, contentImageUrl, poolKey, contentImageCallback);
            } else {
                contentRetryCount = 0;
                // Remove-then-post keeps a single queued copy while waiting for a connection.
                messageHandler.removeCallbacks(contentLoadTask);
                messageHandler.postDelayed(contentLoadTask, 1000);
            }
        }
    };

    private final ImageListener contentImageCallback = new ImageListener() {
        @Override
        public void onError(String key) {
            // At most 5 immediate retries using the current URL, then the count resets to 0. It is
            // also reset on success.
            if (contentRetryCount < 5) {
                contentRetryCount++;
                String poolKey = trimToFileName(contentImageUrl);
                ImageCache.getInstance().load(context, contentImageUrl, poolKey, contentImageCallback);
            } else {
                contentRetryCount = 0;
            }
        }

        @Override
        public void onLoaded(String key, final byte[] data, Boolean completed) {
            contentRetryCount = 0;
            // Drops results whose key no longer equals the current URL, so a late load cannot
            // overwrite a newer image.
            if (key.equals(contentImageUrl)) {
                // Decoding happens on the callback's thread; only the view update is posted.
                final Drawable drawable = ImageCache.toDrawable(context.getResources(), data);

                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        contentImageView.setImageDrawable(drawable);
                    }
                });
            }
        }
    };

    /**
     * Same connectivity-gated load as contentLoadTask, using promoteIconUrl with its own counter
     * and callback.
     */
    private final Runnable promoteLoadTask = new Runnable() {
        @Override
        public void run() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            if (info != null && info.isConnected()) {
                String poolKey = trimToFileName(promoteIconUrl);
                ImageCache.getInstance().load(context, promoteIconUrl, poolKey, promoteImageCallback);
            } else {
                promoteRetryCount = 0;
                messageHandler.removeCallbacks(promoteLoadTask);
                messageHandler.postDelayed(promoteLoadTask, 1000);
            }
        }
    };

    /**
     * Up to 5 immediate retries of the current promote URL; the count resets on success or once
     * the limit is reached.
     */
    private final ImageListener promoteImageCallback = new ImageListener() {
        @Override
        public void onError(String key) {
            if (promoteRetryCount < 5) {
                promoteRetryCount++;
                String poolKey = trimToFileName(promoteIconUrl);
                ImageCache.getInstance().load(context, promoteIconUrl, poolKey, promoteImageCallback);
            } else {
                promoteRetryCount = 0;
            }
        }

        @Override
        public void onLoaded(String key, final byte[] data, Boolean completed) {
            promoteRetryCount = 0;
            if (key.equals(promoteIconUrl)) {
                final Drawable drawable = ImageCache.toDrawable(context.getResources(), data);

                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        promoteIconView.setImageDrawable(drawable);
                    }
                });
            }
        }
    };

    private final Runnable idleTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Returns the text after the last '/', e.g. "x/y/icon.png" gives "icon.png". With no '/', the
     * whole string is returned; with a null key the exception is caught and null is returned.
     */
    private String trimToFileName(String key) {
        try {
            int index = key.lastIndexOf('/');
            key = key.substring(index + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Shows the access icon only when accessable is false and hides it when true.
     */
    public void updateAccessIcon() {
        if (accessable) {
            accessIconView.setVisibility(View.GONE);
        } else {
            accessIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears images, access icon and play time for reuse. The description, payment icon, URL
     * fields and queued loads are left unchanged.
     */
    public void resetContent() {
        accessIconView.setVisibility(View.GONE);
        contentImageView.setImageDrawable(null);
        promoteIconView.setImageDrawable(null);
        playTimeView.setText("");
        playTimeView.setVisibility(View.GONE);
    }

    /**
     * Picks the layout by device type, inflates it into this card, looks up the child views by ID
     * and registers the card as its own focus and click listener.
     */
    public VodContentCardShow(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutResId;

        // Device type 0 uses the plain layout; any other value uses the _hd layout.
        if (VersionChecker.getDeviceType(context) == 0) {
            layoutResId = LayoutIds.vod_content_card_show;
        } else {
            VersionChecker.getDeviceType(context);
            layoutResId = LayoutIds.vod_content_card_show_hd;
        }

        // With a non-null root, inflate attaches the layout to this card and returns the root, so
        // contentView is the card itself.
        contentView = (ViewGroup) inflater.inflate(layoutResId, this);
        contentImageView = (ImageView) contentView.findViewById(ResourceIds.vod_content_card_show_image);
        promoteIconView = (ImageView) contentView.findViewById(ResourceIds.vod_content_card_show_promote_icon);
        descriptionView = (VerticalScrollTextView) contentView.findViewById(ResourceIds.vertical_scroll_description);
        playTimeView = (TextView) contentView.findViewById(ResourceIds.vod_content_card_show_play_time);
        accessIconView = (ImageView) contentView.findViewById(ResourceIds.vod_content_card_show_access_icon);
        paymentIconView = (TextView) contentView.findViewById(ResourceIds.payment_icon);
        
        // Focusable in touch mode as well, so the card takes focus from both key navigation and
        // touch.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
        this.setOnFocusChangeListener(this);
        this.setOnClickListener(this);
    }

    public boolean getAccessable() {
        return accessable;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // clickListener is inherited from the base view and may be null.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A load is rescheduled only when the view is empty and a URL is set, such as after a
        // detach cancelled a queued load.
        if (contentImageView.getDrawable() == null && !contentImageUrl.equals("")) {
            messageHandler.removeCallbacks(contentLoadTask);
            messageHandler.postDelayed(contentLoadTask, 200);
        }

        if (promoteIconView.getDrawable() == null && !promoteIconUrl.equals("")) {
            messageHandler.removeCallbacks(promoteLoadTask);
            messageHandler.postDelayed(promoteLoadTask, 200);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only queued tasks are removed; a request already handed to ImageCache can still call
        // back.
        messageHandler.removeCallbacks(contentLoadTask);
        messageHandler.removeCallbacks(promoteLoadTask);
        messageHandler.removeCallbacks(idleTask);

        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);

        // Unlike the sibling card, this branches on the hasFocus argument, not on isFocused().
        if (hasFocus) {
            descriptionView.startScrolling();

            messageHandler.removeCallbacks(idleTask);
            messageHandler.postDelayed(idleTask, 1000);
            // Draws the focused card above its siblings in the parent.
            bringToFront();
        } else {
            descriptionView.reset();

            messageHandler.removeCallbacks(idleTask);
        }

        // The inherited listener is told after the description scrolling has been started or
        // reset.
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Deprecated
    public void setAccessable(boolean accessable) {
        // Only stores the flag; call updateAccessIcon to show the result.
        this.accessable = accessable;
    }

    public void setContentImageDrawable(Drawable drawable) {
        contentImageView.setImageDrawable(drawable);
    }

    public void setContentImageResource(int resId) {
        contentImageView.setImageResource(resId);
    }

    public void setContentImageUrl(String url) {
        // Null, empty or trailing-'/' URLs clear the image and contentImageUrl and cancel a
        // pending load.
        if (url == null || url.equals("") || url.endsWith("/")) {
            contentImageUrl = "";
            contentImageView.setImageDrawable(null);
            messageHandler.removeCallbacks(contentLoadTask);

            return;
        }

        contentImageUrl = url;

        // The old drawable's callback is detached before it is cleared so it no longer refers back
        // to the image view.
        Drawable drawable = contentImageView.getDrawable();

        if (drawable != null) {
            drawable.setCallback(null);
        }

        contentImageView.setImageDrawable(null);
        messageHandler.removeCallbacks(contentLoadTask);
        // Each call removes the queued task first, so several calls within 200 ms load only the
        // last URL.
        messageHandler.postDelayed(contentLoadTask, 200);
    }

    public void setDescription(String text) {
    	descriptionView.setText(text);
    }

    @Deprecated
    public void setRating(float rate) {
    }

    @Deprecated
    public void setSubTitle(String text) {
    }

    public void setPlayTime(String playTime) {
        // The literal text "null" in any letter case is treated like a missing value and hides the
        // view.
        if (playTime == null || playTime.equals("") || playTime.equalsIgnoreCase("null")) {
            playTimeView.setVisibility(View.GONE);
            playTimeView.setText("");
        } else {
            playTimeView.setText(playTime);
            playTimeView.setVisibility(View.VISIBLE);
        }
    }

    public void setDescriptionPair(String left, String right) {
        // Joined with one space, e.g. "Drama" and "2h" give "Drama 2h"; StringBuilder appends a
        // null argument as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(left).append(" ").append(right);

        descriptionView.setText(sb.toString());
    }

    public void setPosterBannerToShowPaymentIcon(ArrayList<String> paymentTags) {
        // PaymentIconHelper decides the icon's text and look from the tags.
        PaymentIconHelper.showPaymentIcon(paymentIconView, paymentTags);
    }

    public void setPromoteIconDrawable(Drawable drawable) {
        promoteIconView.setImageDrawable(drawable);
    }

    public void setPromoteIconResource(int resId) {
        promoteIconView.setImageResource(resId);
    }

    public void setPromoteIconUrl(String url) {
        // Null, empty or trailing-'/' URLs clear promoteIconUrl and the icon and cancel a queued
        // load.
        if (url == null || url.equals("") || url.endsWith("/")) {
            promoteIconUrl = "";
            promoteIconView.setImageDrawable(null);
            messageHandler.removeCallbacks(promoteLoadTask);

            return;
        }

        promoteIconUrl = url;
        // Clearing first keeps the old icon from showing while the new one loads;
        // onAttachedToWindow also relies on the empty drawable to resume the load.
        promoteIconView.setImageDrawable(null);
        messageHandler.removeCallbacks(promoteLoadTask);
        messageHandler.postDelayed(promoteLoadTask, 200);
    }
}
