/*
 * A deprecated, focusable card view that shows a video item's poster image, promote icon,
 * description, rating, access icon, badge and payment icon. Setting an image URL stores it and
 * posts a load task on a main-looper Handler 200 ms later. The task checks connectivity and asks
 * ImageCache for the bytes under a pool key cut from the URL's last path segment. Its listener
 * either retries on error or decodes the bytes and posts the drawable to the view, provided the
 * URL has not changed since the request. Attaching to a window restarts loads for images that are
 * still empty, and detaching cancels queued loads. Focus changes swap the focus layout's padding
 * between two dimension values and start a delayed marquee on the description.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedex.lib.view.DimenIds;
import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;

import java.util.ArrayList;

import image.loader.ImageCache;
import image.loader.ImageListener;

import card.ContentDetailBaseView;
import card.PaymentIconHelper;

import version.VersionChecker;

@Deprecated
public class VodContentCard extends ContentDetailBaseView {
    /**
     * Kept for system services and resources, which the load tasks and image callbacks use long
     * after construction.
     */
    private Context context = null;
    private TextView paymentIconView = null;
    private ViewGroup contentView = null;
    private RelativeLayout textLayout = null;
    private RelativeLayout focusLayout = null;
    private ImageView contentImageView = null;
    private ImageView accessIconView = null;
    private ImageView promoteIconView = null;
    private TextView descriptionView = null;
    private ImageView badgeView = null;
    private RatingBar ratingBar = null;
    private TextView ratingText = null;

    /**
     * Both paddings are in pixels and come from dimension resources chosen by device type in the
     * constructor. onFocusChange applies one or the other to all four sides of focusLayout.
     */
    private int normalPadding = 0;
    private int focusedPadding = 0;
    /**
     * Drives the access icon in setAccessable and the badge in updateBadgeVisibility, which show
     * opposite states of this flag.
     */
    private boolean accessable = false;
    /**
     * "" means no image is wanted. The load task reads this field each time it runs, and onLoaded
     * compares against it, so the latest setter call wins.
     */
    private String contentImageUrl = "";
    /**
     * Error retries for the current content load; shared by onError, onLoaded and the offline
     * branch of the load task.
     */
    private int contentRetryCount = 0;
    private String promoteIconUrl = "";
    private int promoteRetryCount = 0;
    public int displayMode = 0;

    /**
     * Bound to the main looper, so posted tasks and drawable updates run on the UI thread
     * whichever thread ImageCache calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Loads only while a network connection is active. Otherwise it polls again every 1000 ms
     * until one is, or until a new or empty URL or detaching the card cancels it. Attaching again
     * restarts it. The retry count is reset so the load
     * after reconnecting starts from zero.
     */
    private final Runnable contentLoadTask = new Runnable() {
        @Override
        public void run() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            // getActiveNetworkInfo returns null when there is no network, so null and
            // not-connected both take the polling branch.
            if (info != null && info.isConnected()) {
                // Only the file name keys the cache pool, e.g. "img/a/poster.jpg" gives
                // "poster.jpg".
                String poolKey = trimToFileName(contentImageUrl);
                ImageCache.getInstance().load(context, contentImageUrl, poolKey, contentImageCallback);
            } else {
                contentRetryCount = 0;
                // Removing before reposting keeps at most one queued copy of the task on the
                // handler.
                handler.removeCallbacks(contentLoadTask);
                handler.postDelayed(contentLoadTask, 1000);
            }
        }
    };

    private final ImageListener contentImageCallback = new ImageListener() {
        @Override
        public void onError(String key) {
            // Retries at once with the current URL, at most 5 times after the first failure, then
            // gives up and resets the count. The count returns to 0 here, when the connection
            // check fails, and on success.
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
            // A result whose key no longer equals the current URL is dropped, so a late load for a
            // replaced URL cannot overwrite the newer image.
            if (key.equals(contentImageUrl)) {
                // Decoding runs on the callback's thread; only setting the drawable is posted to
                // the main thread.
                final Drawable drawable = ImageCache.toDrawable(context.getResources(), data);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        contentImageView.setImageDrawable(drawable);
                    }
                });
            }
        }
    };

    /**
     * Same connectivity-gated load as contentLoadTask, but for promoteIconUrl with its own retry
     * counter and callback.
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
                handler.removeCallbacks(promoteLoadTask);
                handler.postDelayed(promoteLoadTask, 1000);
            }
        }
    };

    /**
     * Mirrors contentImageCallback: up to 5 immediate retries of the current promote URL, and the
     * decoded icon is applied only if the key still equals promoteIconUrl.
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

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        promoteIconView.setImageDrawable(drawable);
                    }
                });
            }
        }
    };

    /**
     * Posted 1000 ms after the card gains focus; the TextView must be selected as well as set to
     * MARQUEE ellipsis before its text scrolls.
     */
    private final Runnable marqueeTask = new Runnable() {
        @Override
        public void run() {
            descriptionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            descriptionView.setSelected(true);
        }
    };

    /**
     * Returns the text after the last '/'. With no '/' lastIndexOf gives -1, so substring(0)
     * returns the whole string; "a/" gives "". A null key throws inside the try, and null is
     * returned.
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
     * The access icon is always hidden here, while the badge is shown only when accessable is
     * false.
     */
    public void updateBadgeVisibility() {
        accessIconView.setVisibility(View.GONE);

        if (accessable) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the visible content for reuse. The URL fields and queued load tasks are left as they
     * are, so a load already scheduled can still fill the image afterwards.
     */
    public void resetContent() {
        accessIconView.setVisibility(View.GONE);
        badgeView.setVisibility(View.GONE);
        contentImageView.setImageDrawable(null);
        promoteIconView.setImageDrawable(null);
        ratingBar.setRating(0);
        ratingText.setText("");
        descriptionView.setText("");

        // getBackground may return null; the exception is then caught and printed. Otherwise the
        // background drawable's level goes back to 0.
        try {
            paymentIconView.setText("");
            paymentIconView.getBackground().setLevel(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses layout and paddings by device type, inflates the layout into this card, looks up the
     * child views by ID and registers the card as its own focus and click listener.
     */
    public VodContentCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutResId, paddingResId;

        // Device type 0 uses the plain layout and dimensions; any other value uses the _hd
        // variants.
        if (VersionChecker.getDeviceType(context) == 0) {
            layoutResId = LayoutIds.vod_content_card;
            normalPadding = (int) this.context.getResources().getDimension(DimenIds.vod_content_card_padding);
            paddingResId = DimenIds.vod_content_card_focused_padding;
        } else {
            VersionChecker.getDeviceType(context);
            layoutResId = LayoutIds.vod_content_card_hd;
            normalPadding = (int) this.context.getResources().getDimension(DimenIds.vod_content_card_padding_hd);
            paddingResId = DimenIds.vod_content_card_focused_padding_hd;
        }

        // With a non-null root, inflate attaches the layout to this card and returns the root, so
        // contentView is the card itself.
        contentView = (ViewGroup) inflater.inflate(layoutResId, this);
        focusedPadding = (int) context.getResources().getDimension(paddingResId);

        textLayout = (RelativeLayout) contentView.findViewById(ResourceIds.vod_content_card_text_layout);
        contentImageView = (ImageView) contentView.findViewById(ResourceIds.vod_content_card_image);
        focusLayout = (RelativeLayout) contentView.findViewById(ResourceIds.vod_content_card_focus_layout);
        accessIconView = (ImageView) contentView.findViewById(ResourceIds.vod_content_card_access_icon);
        promoteIconView = (ImageView) contentView.findViewById(ResourceIds.vod_content_card_promote_icon);
        descriptionView = (TextView) contentView.findViewById(ResourceIds.vod_content_card_description);
        descriptionView.setSelected(false);
        ratingBar = (RatingBar) contentView.findViewById(ResourceIds.vod_content_card_rating_bar);
        ratingText = (TextView) contentView.findViewById(ResourceIds.vod_content_card_rating_text);
        badgeView = (ImageView) contentView.findViewById(ResourceIds.vod_content_card_badge);
        paymentIconView = (TextView) contentView.findViewById(ResourceIds.payment_icon);
        
        // Focusable in touch mode as well, so the card takes focus from both key navigation and
        // touch.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
        this.setOnFocusChangeListener(this);
        this.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A load is rescheduled only when a URL is set and the view is still empty, such as after
        // detaching cancelled a queued load before it ran.
        if (!contentImageUrl.equals("") && contentImageView.getDrawable() == null) {
            handler.removeCallbacks(contentLoadTask);
            handler.postDelayed(contentLoadTask, 200);
        }

        if (!promoteIconUrl.equals("") && promoteIconView.getDrawable() == null) {
            handler.removeCallbacks(promoteLoadTask);
            handler.postDelayed(promoteLoadTask, 200);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only queued tasks are removed; a request already handed to ImageCache can still call
        // back.
        handler.removeCallbacks(contentLoadTask);
        handler.removeCallbacks(promoteLoadTask);
        super.onDetachedFromWindow();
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
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);

        // Decides from isFocused() on the card itself, not from the hasFocus argument.
        if (this.isFocused()) {
            int padding = focusedPadding;

            // The marquee starts only after 1000 ms of unbroken focus; removing first drops a
            // start still pending from an earlier focus.
            handler.removeCallbacks(marqueeTask);
            handler.postDelayed(marqueeTask, 1000);
            focusLayout.setPadding(padding, padding, padding, padding);
            // Draws the focused card above its siblings in the parent.
            bringToFront();
        } else {
            int padding = normalPadding;

            handler.removeCallbacks(marqueeTask);
            // Losing focus stops the marquee by going back to END ellipsis and deselecting, and
            // cancels a marquee start that has not yet run.
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            descriptionView.setSelected(false);
            focusLayout.setPadding(padding, padding, padding, padding);
        }

        // The inherited listener is told after this card has updated its own padding and marquee
        // state.
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Sets only the access icon; the badge changes only when updateBadgeVisibility is called.
     */
    public void setAccessable(boolean accessable) {
        this.accessable = accessable;
        
        if (accessable) {
            accessIconView.setVisibility(View.VISIBLE);
        } else {
            accessIconView.setVisibility(View.GONE);
        }
    }

    public void setContentImageDrawable(Drawable drawable) {
        contentImageView.setImageDrawable(drawable);
    }

    public void setContentImageResource(int resId) {
        contentImageView.setImageResource(resId);
    }

    public void setContentImageUrl(String url) {
        // Null, empty or trailing-'/' URLs clear the image and cancel a pending load. A trailing
        // '/' would give an empty pool key. contentImageUrl is cleared.
        if (url == null || url.equals("") || url.endsWith("/")) {
            contentImageUrl = "";
            contentImageView.setImageDrawable(null);
            handler.removeCallbacks(contentLoadTask);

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
        handler.removeCallbacks(contentLoadTask);
        // Each call removes the queued task first, so several calls within 200 ms load only the
        // last URL.
        handler.postDelayed(contentLoadTask, 200);
    }

    public void setDescription(String text) {
        descriptionView.setText(text);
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
        // Same rejection rule as setContentImageUrl; promoteIconUrl is cleared.
        if (url == null || url.equals("") || url.endsWith("/")) {
            promoteIconUrl = "";
            promoteIconView.setImageDrawable(null);
            handler.removeCallbacks(promoteLoadTask);

            return;
        }

        promoteIconUrl = url;
        // Clearing first keeps the old icon from showing while the new one loads;
        // onAttachedToWindow also relies on the empty drawable to resume the load.
        promoteIconView.setImageDrawable(null);
        handler.removeCallbacks(promoteLoadTask);
        handler.postDelayed(promoteLoadTask, 200);
    }

    public void setRating(float rate) {
        // The bar gets half the value, e.g. 7.0 gives 3.5 stars.
        ratingBar.setRating(rate / 2);

        if (rate > 0) {
            // The text shows the unhalved value after the character the HTML entity produces;
            // float concatenation turns 7 into "7.0". Zero or a negative value hides the text.
            ratingText.setText(Html.fromHtml("&#9733; " + rate));
            ratingText.setVisibility(View.VISIBLE);
        } else {
            ratingText.setText("");
            ratingText.setVisibility(View.GONE);
        }
    }
}
