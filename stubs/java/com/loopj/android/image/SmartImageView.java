// Stand-in for loopj android-smart-image-view (com.loopj.android.image.SmartImageView), which no
// registry serves: an ImageView that loads the image at a URL into itself, here through Glide.
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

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

    /** As above, and tells the listener once the load has ended (loaded or not). */
    public void setImageUrl(String url, Integer fallbackResource, final SmartImageTask.OnCompleteListener listener) {
        Glide.with(getContext().getApplicationContext()).load(url)
                .error(fallbackResource != null ? fallbackResource.intValue() : 0)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                        return false;
                    }
                })
                .into(this);
    }
}
