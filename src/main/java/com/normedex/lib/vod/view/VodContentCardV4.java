/*
 * A focusable card view for video-on-demand content that inflates one of two layouts, chosen by a
 * styled attribute, and exposes setters for an image, title, description, sub-description, play
 * time or rating, and a promote icon. Most images load through Glide, several with rounded
 * corners. reset clears text and pending Glide loads so a card can be refilled. Gaining focus
 * scales the card up and, after a one-second delay posted to a main-looper handler, starts marquee
 * scrolling on both description views. Losing focus cancels that delay and restores end
 * ellipsizing, and click and focus events are then passed on to the inherited listener fields.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.DimenIds;
import com.normedex.lib.view.DrawableRes;
import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;
import com.normedex.lib.view.StyleableAttrs;


import java.util.ArrayList;



import card.ContentDetailBaseView;
import card.PaymentIconHelper;

/**
 * There are 2 designs of the card.
 * Design is defined by VodContentCard with value of 1 or 2
 */
public class VodContentCardV4 extends ContentDetailBaseView {

    private static final String TAG = "VodContentCardV4";

    private final ImageView contentImage;
    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView subDescView;
    private final TextView playTimeView;
    private final ImageView promoteIcon;
    public int position = 0;

    /**
     * 1 selects the primary layout and 2 the alternate one. Any other value inflates the primary
     * layout, and getPlaceHolder likewise treats only 2 as alternate.
     */
    private int cardStyle = 1;

    /**
     * Bound to the main looper so marqueeStarter touches the text views on the UI thread. The same
     * handler is used to cancel it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With 0 the scale animations jump at once. The constructor raises it to 100 ms only when the
     * API level is above Lollipop.
     */
    private int animDuration = 0;

    public void reset() {
        titleView.setText("");
        // Level 0 puts a level-based title background back to its base state.
        titleView.getBackground().setLevel(0);
        playTimeView.setText("");
        playTimeView.setVisibility(View.GONE);
        promoteIcon.setImageResource(0);
        descriptionView.setText("");
        subDescView.setText("");
        // Glide needs a usable context. Without one, the text is cleared but pending image loads
        // stay in place.
        if (getContext() == null) {
            return;
        }
        if (getContext().isRestricted()) {
            return;
        }
        try {
            Glide.with(getContext()).clear(contentImage);
            Glide.with(getContext()).clear(promoteIcon);
        } catch (Exception ignore) {
        }
    }

    public VodContentCardV4(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The loop reads only the attributes actually set in XML, so cardStyle stays 1 when
        // CARD_STYLE is absent.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.VodContentCard);

        cardStyle = 1;
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == StyleableAttrs.CARD_STYLE) {
                cardStyle = typedArray.getInt(attr, 1);
            }
        }
        // A TypedArray must be recycled once read, so this comes after the loop.
        typedArray.recycle();

        View view;
        // For example, cardStyle 3 falls to the else branch and inflates LAYOUT_CARD, the same as
        // style 1.
        if (cardStyle == 1) {
            // Inflating with this as root attaches the layout and returns the card itself, so the
            // lookups below search the card's children.
            view = inflater.inflate(LayoutIds.LAYOUT_CARD, this);
        } else if (cardStyle == 2) {
            view = inflater.inflate(LayoutIds.LAYOUT_CARD_ALT, this);
        } else {
            view = inflater.inflate(LayoutIds.LAYOUT_CARD, this);
        }
        contentImage = (ImageView) view.findViewById(ResourceIds.CONTENT_IMAGE);
        playTimeView = (TextView) view.findViewById(ResourceIds.PLAY_TIME);
        promoteIcon = (ImageView) view.findViewById(ResourceIds.PROMOTE_ICON);
        titleView = (TextView) view.findViewById(ResourceIds.TITLE);
        descriptionView = (TextView) view.findViewById(ResourceIds.DESCRIPTION);
        subDescView = (TextView) view.findViewById(ResourceIds.SUB_DESC);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            animDuration = 100;
        }
        // Focusable in touch mode so the card can take focus by key navigation and by touch. The
        // card registers itself as its own listener, which routes events into the overrides below.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setOnFocusChangeListener(this);
        setOnClickListener(this);
    }

    private int getPlaceHolder() {
        if (cardStyle == 2) {
            return DrawableRes.PLACEHOLDER_ALT;
        }
        return DrawableRes.PLACEHOLDER;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        if (hasFocus) {
            // Brings the card to the front so that, once scaled, it draws over its siblings.
            bringToFront();
            // start the marquee of the text views after the focus has settled
            handler.removeCallbacks(marqueeStarter);
            handler.postDelayed(marqueeStarter, 1000);

            // v is this card, since the listener is registered on itself, so the whole card grows
            // to 123%.
            v.animate().scaleX(1.23f).scaleY(1.23f).setDuration(animDuration).start();
        } else {
            // Losing focus within the second cancels the pending start, so the marquee never
            // begins on an unfocused card.
            handler.removeCallbacks(marqueeStarter);
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            descriptionView.setSelected(false);
            subDescView.setEllipsize(TextUtils.TruncateAt.END);
            subDescView.setSelected(false);

            v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(animDuration).start();
        }

        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }

    }

    public void setContentImageDrawable(Drawable drawable) {
        contentImage.setImageDrawable(drawable);
    }

    public void setContentImageResource(int resId) {
        try {
            if (resId == 0) {
                // Clearing Glide first stops an in-flight load from replacing the emptied image
                // later.
                Glide.with(getContext()).clear(contentImage);
                contentImage.setImageResource(0);
                return;
            }
            contentImage.setImageResource(resId);
        } catch (Exception ignore) {
        }
    }

    /**
     * Caches automatically on disk, rounds corners by the card radius dimension, cross-fades over
     * 100 ms and shows the style's placeholder while loading. A failure is logged, not thrown.
     */
    public void setContentImageUrl(String urlString) {
        try {
            Glide.with(getContext()).load(urlString)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(getResources().getDimensionPixelOffset(DimenIds.CARD_IMAGE_RADIUS))))
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .placeholder(getPlaceHolder())
                    .into(contentImage);
        } catch (Exception e) {
            Log.error(TAG, "setContentImageUrl " + urlString + ", exception " + e.getMessage());
        }
    }

    public void setDescription(String text) {
        descriptionView.setText(text);
    }

    public void setPlayTime(String text) {

        // Null or empty text hides the view with GONE so it takes no layout space.
        if (text == null || text.equals("")) {
            playTimeView.setText("");
            playTimeView.setVisibility(View.GONE);
        } else {
            playTimeView.setText(text);
            playTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the title view and the tag list to the helper, which decides the icons shown.
     */
    public void setPosterBannerToShowPaymentIcon(ArrayList<String> dramaPaymentTag) {
        PaymentIconHelper.applyIcons(titleView, dramaPaymentTag);
    }

    public void setPromoteIconDrawable(Drawable drawable) {
        try {
            // Loading the drawable through Glide applies the same rounded-corner transform used
            // for URL images.
            Glide.with(getContext()).load(drawable)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(getResources().getDimensionPixelOffset(DimenIds.CARD_IMAGE_RADIUS))))
                    .into(promoteIcon);
        } catch (Exception ignore) {
        }
    }

    public void setPromoteIconResource(int resId) {
        try {
            if (resId == 0) {
                Glide.with(getContext()).clear(promoteIcon);
                promoteIcon.setImageResource(0);
                return;
            }
            Glide.with(getContext()).load(resId)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(getResources().getDimensionPixelOffset(DimenIds.CARD_IMAGE_RADIUS))))
                    .into(promoteIcon);
        } catch (Exception ignore) {
        }
    }

    public void setPromoteIconUrl(String urlString) {
        try {
            // Null or empty clears the icon. Unlike the resource path, a URL load applies no
            // corner rounding.
            if (urlString == null || urlString.equals("")) {
                Glide.with(getContext()).clear(promoteIcon);
                promoteIcon.setImageResource(0);
                return;
            }
            Glide.with(getContext()).load(urlString)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(promoteIcon);
        } catch (Exception ignore) {
        }
    }

    /**
     * Shares playTimeView with setPlayTime, so whichever runs last decides the text. For example,
     * 4.5 shows "★ 4.5", while 0 or a negative value hides the view.
     */
    public void setRating(float rating) {
        if (rating <= 0) {
            playTimeView.setText("");
            playTimeView.setVisibility(View.GONE);
        } else {
            playTimeView.setText("★ " + rating);
            playTimeView.setVisibility(View.VISIBLE);
        }
    }

    public void setSubDesc(String text) {
        subDescView.setText(text);
    }

    /**
     * Posted from onFocusChange and run once the focus has held for 1000 ms.
     */
    private final Runnable marqueeStarter = new Runnable() {

        @Override
        public void run() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // From API 28, each text view gets a hardware layer before its marquee starts.
                descriptionView.setLayerType(LAYER_TYPE_HARDWARE, null);
            }
            descriptionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 scrolls the text forever. setSelected(true) lets the marquee
            // run even though the card, not the text view, holds focus.
            descriptionView.setMarqueeRepeatLimit(-1);
            descriptionView.setSelected(true);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                subDescView.setLayerType(LAYER_TYPE_HARDWARE, null);
            }
            subDescView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            subDescView.setMarqueeRepeatLimit(-1);
            subDescView.setSelected(true);
        }
    };
}
