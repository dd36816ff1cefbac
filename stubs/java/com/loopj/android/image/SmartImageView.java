// Stand-in for loopj android-smart-image-view (com.loopj.android.image.SmartImageView), which no
// registry serves: an ImageView that loads the image at a URL into itself, here through Glide.
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    /** Shows fallbackResource (when not null or 0) if the image cannot be loaded. */
    public void setImageUrl(String url, Integer fallbackResource) {
        if (fallbackResource != null && fallbackResource != 0) {
            Glide.with(getContext().getApplicationContext()).load(url).error(fallbackResource.intValue()).into(this);
        } else {
            Glide.with(getContext().getApplicationContext()).load(url).into(this);
        }
    }
}
