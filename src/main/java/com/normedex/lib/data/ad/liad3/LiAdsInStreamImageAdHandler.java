/*
 * Shows one still-image in-stream ad inside a caller-supplied RelativeLayout and times how long it
 * stays on screen. loadAd checks the ad object and builds the image URL, taking domains in turn
 * when the ad data is a relative path. It then adds an ImageView and loads the image into it with
 * Glide. Once the image is ready, onImageShowed reports an impression and starts countDownRunnable
 * on the main-looper Handler, which ticks once per second until currentTime reaches the ad's
 * duration. It then reports completion and calls destroy, which stops the ticks and removes the
 * added views. The listener, ad object, views and tick counter are shared mutable fields that are
 * touched directly, so calls belong on the Android main thread, where the Handler also posts.
 */
package com.normedex.lib.data.ad.liad3;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res3.RatingCodes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

public class LiAdsInStreamImageAdHandler {

    /**
     * These messages go to OnInStreamImageAdListener.onError; the last one is a String.format
     * pattern filled with the ad's media type.
     */
    public static final String AD_OBJECT_NULL_ERROR = "LiAds InStreamAdError AdObjectDTO is null";
    public static final String AD_OBJECT_NO_DATA_ERROR = "LiAds InStreamAdError AdObjectDTO.data is null or empty";
    public static final String NO_PICS_URL_ERROR = "LiAds InStreamAdError picURLs is null";
    public static final String AD_CONTAINER_NULL_ERROR = "LiAds InStreamAdError mAdContainer is null";
    public static final String AD_IMAGE_LOAD_FAIL = "LiAds InStreamAdError imageLoadFail";
    public static final String AD_MEDIA_TYPE_UNSUPPORT_ERROR = "LiAds InStreamAdError mediaType (%s) unsupported";

    private static final String TAG = "LiAdsV3";
    private final Handler mHandler;
    private RelativeLayout mAdContainer = null;
    private ImageView mAdImageView = null;
    private TextView mCountDownTextView = null;
    private AdObjectDTO adObjectDTO = null;
    private boolean isEnableCountDownTimeUI = false, isEnableClickThoughUI = false;
    /**
     * Seconds elapsed in the current countdown; loadAd, destroy and the completion branch reset it
     * to 0.
     */
    private int currentTime = 0;

    /**
     * Domain prefixes for relative image paths, used round-robin; getPicsDomainURL rotates this
     * list in place.
     */
    private ArrayList<String> picsDomainURLs = null;

    private OnInStreamImageAdListener onInStreamImageAdListener = null;;

    /**
     * Receives the outcome of loadAd; onError can also arrive later from a failed Glide load,
     * after loadAd has returned.
     */
    public interface OnInStreamImageAdListener
    {
        void onError(String message);

        void onAdComplete(AdObjectDTO adObjectDTO);

        void onAdClick(AdObjectDTO adObjectDTO);

        void onAdImpression(AdObjectDTO adObjectDTO);

        void onAdNoDuration(AdObjectDTO adObjectDTO);
    }

    /**
     * The array is copied into a mutable list so it can be rotated; it must not be null, since the
     * loop iterates it directly.
     */
    public LiAdsInStreamImageAdHandler(String[] picDomainUrls, RelativeLayout adInStreamContainer) {
        super();

        mHandler = new Handler(Looper.getMainLooper());
        mAdContainer = adInStreamContainer;

        picsDomainURLs = new ArrayList<>();
        for (String picDomainUrl : picDomainUrls) {
            picsDomainURLs.add(picDomainUrl);
        }

    }

    /**
     * Adds a text view at the container's right edge, at the top by default in a RelativeLayout;
     * the view is added first and its layout params are replaced afterwards.
     */
    private TextView buildCountDownTextView(RelativeLayout parentLayout) {

        TextView countDownTextView = new TextView(parentLayout.getContext());
        parentLayout.addView(countDownTextView);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countDownTextView.setLayoutParams(lp);

        countDownTextView.setBackgroundResource(RatingCodes.backgroundResId);
        countDownTextView.setAlpha(0.8f);

        countDownTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        countDownTextView.setTextColor(Color.WHITE);

        return countDownTextView;
    }

    /**
     * Data starting with "http" is returned unchanged; otherwise the domain is prepended, e.g.
     * domain "D/" and data "a.png" give "D/a.png". A null or empty domain leaves the relative
     * path, which loadAd then rejects for lacking the "http" prefix.
     */
    private String getImageURL(String picsDomainURL, AdObjectDTO adObjectDTO) {

        String data = adObjectDTO.getData();
        if (data.startsWith("http")) {
            return data;
        } else {
            if (picsDomainURL == null || picsDomainURL.equalsIgnoreCase("")) {
                return data;
            } else {
                return picsDomainURL + data;
            }
        }

    }

    /**
     * Takes the first domain and moves it to the end, so successive calls cycle: with [A, B, C]
     * this returns A and leaves [B, C, A]. Returns null for a null or empty list.
     */
    private String getPicsDomainURL() {
        String picsDomainURL = null;

        if (picsDomainURLs != null && !picsDomainURLs.isEmpty()) {
            picsDomainURL = picsDomainURLs.remove(0);
            picsDomainURLs.add(picsDomainURL);
        }

        return picsDomainURL;
    }

    /**
     * Runs once per second on the main looper. With duration 3 it shows 3, 2 and 1 at currentTime
     * 0, 1 and 2, then reports completion on the fourth run, about three seconds after the first.
     */
    private final Runnable countDownRunnable = new Runnable() {
        public void run() {

            final int duration = adObjectDTO.getDuration();

            if (currentTime >= duration) {
                if (onInStreamImageAdListener != null) {
                    onInStreamImageAdListener.onAdComplete(adObjectDTO);
                }

                currentTime = 0;
                destroy();

            } else {

                if (mCountDownTextView != null) {
                    // When the timer text is disabled only the view is hidden; the ticks keep
                    // running, so completion still fires.
                    if (isEnableCountDownTimeUI) {
                        mCountDownTextView.setText(" 廣告倒數  " + (duration - currentTime) + " 秒 ");
                    } else {
                        mCountDownTextView.setText("");
                        mCountDownTextView.setVisibility(View.GONE);
                    }

                }

                currentTime++;
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Called from Glide's onResourceReady once the drawable is available. A duration of 0 reports
     * onAdNoDuration, starts no timer and leaves the image on screen.
     */
    private void onImageShowed() {
        Log.e(TAG, " LiAdsInStreamImageAdHandler onImageShowed");
        mAdContainer.setBackgroundColor(Color.BLACK);
        if (onInStreamImageAdListener != null) {
            onInStreamImageAdListener.onAdImpression(adObjectDTO);
        }

        if (adObjectDTO.getDuration() == 0) {
            if (onInStreamImageAdListener != null) {
                onInStreamImageAdListener.onAdNoDuration(adObjectDTO);
            }
            return;
        }


        if (mCountDownTextView == null) {
            mCountDownTextView = buildCountDownTextView(mAdContainer);
        }

        // Removing first keeps a repeated impression from starting a second, parallel tick chain.
        mHandler.removeCallbacks(countDownRunnable);
        mHandler.post(countDownRunnable);
    }

    /**
     * Each step is guarded, so repeated calls only repeat the removals. The listener and ad object
     * are kept, but because the countdown view becomes null, onWindowFocusChanged will not restart
     * the timer afterwards.
     */
    public void destroy() {
        Log.e(TAG, " LiAdsInStreamImageAdHandler destroy");
        mHandler.removeCallbacks(countDownRunnable);
        currentTime = 0;

        if (mAdContainer != null) {
            mAdContainer.setBackgroundColor(Color.TRANSPARENT);

            if (mCountDownTextView != null) {
                mAdContainer.removeView(mCountDownTextView);
                mCountDownTextView = null;
            }

            if (mAdImageView != null) {
                mAdImageView.setImageDrawable(null);
                mAdContainer.removeView(mAdImageView);
                mAdImageView = null;
            }
        }
    }

    /**
     * Pauses the countdown when focus is lost and resumes it on regain without resetting
     * currentTime, so the remaining time picks up where it stopped. It resumes only while a
     * countdown view exists, that is after onImageShowed started a timed ad and before destroy.
     */
    public void onWindowFocusChanged(boolean hasFocus) {

        mHandler.removeCallbacks(countDownRunnable);
        if (hasFocus) {
            if (adObjectDTO == null || mCountDownTextView == null) {
                return;
            }
            if (adObjectDTO.getDuration() <= 0) {
                return;
            }

            mHandler.post(countDownRunnable);
        }
    }

    public void setEnableCountDownTimeUI(boolean enable) {
        this.isEnableCountDownTimeUI = enable;
    }

    public void setEnableClickThoughUI(boolean enable) {
        this.isEnableClickThoughUI = enable;;
    }

    /**
     * A null listener makes the call return with no callback. Each failed check reports exactly
     * one onError and leaves the earlier listener, ad and views untouched.
     */
    public void loadAd (AdObjectDTO adObjectDTO, OnInStreamImageAdListener listener) {

        if (listener == null) {
            return;
        }

        if (adObjectDTO == null) {
            listener.onError(AD_OBJECT_NULL_ERROR);
            return;
        }

        String data = adObjectDTO.getData();
        if (data == null || data.equalsIgnoreCase("")) {
            listener.onError(AD_OBJECT_NO_DATA_ERROR);
            return;
        }

        // A relative path needs a domain to prefix; absolute URLs skip this check.
        if (!data.startsWith("http")) {
            if (picsDomainURLs == null || picsDomainURLs.isEmpty()) {
                listener.onError(NO_PICS_URL_ERROR);
                return;
            }
        }

        if (mAdContainer == null) {
            listener.onError(AD_CONTAINER_NULL_ERROR);
            return;
        }

        // The domain list rotates here even for absolute data and before the media-type check, so
        // every call that gets this far advances the rotation.
        final String imageUrl = getImageURL(getPicsDomainURL(), adObjectDTO);

        if (imageUrl == null || imageUrl.equalsIgnoreCase("") || !imageUrl.startsWith("http") ) {
            listener.onError(NO_PICS_URL_ERROR);
            return;
        }

        if (!adObjectDTO.isMediaTypeImage()) {
            listener.onError(String.format(AD_MEDIA_TYPE_UNSUPPORT_ERROR ,  adObjectDTO.getMediaType()));
            return;
        }

        // State is replaced only after all checks pass; an already attached image view is reused,
        // so a second load swaps the picture in place.
        currentTime = 0;
        onInStreamImageAdListener = listener;
        this.adObjectDTO = adObjectDTO;

        Log.e(TAG, " LiAdsInStreamImageAdHandler mAdImageView");
        if (mAdImageView == null) {
            Log.e(TAG, " LiAdsInStreamImageAdHandler new mAdImageView");
            mAdImageView = new ImageView(mAdContainer.getContext());
            mAdImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mAdImageView.setClickable(true);
            mAdImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onInStreamImageAdListener != null) {
                        onInStreamImageAdListener.onAdClick(adObjectDTO);
                    }
                }
            });
            RelativeLayout.LayoutParams vp =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.MATCH_PARENT);
            vp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mAdImageView.setLayoutParams(vp);
            mAdContainer.addView(mAdImageView);
            mAdContainer.postInvalidate();
            Log.e(TAG, " LiAdsInStreamImageAdHandler addView mAdImageView");
        }

        adObjectDTO.getMediaType();

        Log.e(TAG, " LiAdsInStreamImageAdHandler Glide load, imageUrl=" + imageUrl);
        // Captured so the Glide callback can tell whether destroy, possibly followed by a new
        // load, replaced mAdImageView since this request began; a stale result then starts no
        // countdown.
        final ImageView adImageView = mAdImageView;
        // RGB_565 decoding uses two bytes per pixel instead of four and drops alpha;
        // DiskCacheStrategy.ALL caches both the source and the decoded data.
        Glide.with(mAdContainer.getContext()).load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.c(TAG, " LiAdsInStreamImageAdHandler Glide onLoadFailed");
                        if (onInStreamImageAdListener != null) {
                            onInStreamImageAdListener.onError(AD_IMAGE_LOAD_FAIL);
                        }
                        // Returning false lets Glide carry on with its own target handling; no
                        // countdown starts for a failed load.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e(TAG, " LiAdsInStreamImageAdHandler Glide onResourceReady");
                        if (adImageView != mAdImageView) {
                            return false;
                        }
                        onImageShowed();
                        // Returning false lets Glide set the drawable into the ImageView itself.
                        return false;
                    }
                })
                .into(mAdImageView);


    }

    /**
     * For APNG ads only, resizes the image view so it fills the container's height, keeps the
     * bitmap's aspect ratio and stays centred.
     */
    private void tryToFixApngSize(int bitmapWidth, int bitmapHeight) {
        if (adObjectDTO == null) {
            Log.c(TAG, " tryToFixApngSize fail, adObjectDTO is null");
            return;
        }

        if (adObjectDTO.getMediaType() == null || !adObjectDTO.getMediaType().equals(AdObjectDTO.MEDIA_TYPE_IMAGE_APNG)) {
            Log.c(TAG, " tryToFixApngSize fail, not apng media type, ");
            return;
        }

        final int parentWidth = mAdContainer.getWidth();
        final int parentHeight = mAdContainer.getHeight();
        if (parentWidth < 0 || parentHeight < 0) {
            Log.c(TAG, " tryToFixApngSize fail, parent size is null, w = " + parentWidth + ", h = " + parentHeight);
            return;
        }

        // Height over width: a 400x200 bitmap gives 0.5, so with a 600 px tall container the width
        // below becomes 600 / 0.5 = 1200 px.
        float imageRatio = (float)bitmapHeight / (float)bitmapWidth;

        try {
            Log.b(TAG, " tryToFixApngSize bitmapHeightWidthRatio = " + imageRatio);
            // keep the parent's height and derive the width from the image's aspect ratio
            int fixImageWidth = (int)(parentHeight/imageRatio);
            Log.b(TAG, " tryToFixApngSize fixed image width = " + fixImageWidth);

            // The cast relies on the RelativeLayout params set in loadAd; setting the changed
            // params back triggers a new layout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mAdImageView.getLayoutParams();
            layoutParams.width = fixImageWidth;
            layoutParams.height = parentHeight;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


            mAdImageView.setLayoutParams(layoutParams);
        } catch (ArithmeticException ae) {
            // do nothing
        } catch (Exception ex) {
            // do nothing
        }
    }

    /**
     * Clearing the listener first silences any Glide callback still in flight, so a cancelled ad
     * reports nothing further.
     */
    public void cancelAd() {
        onInStreamImageAdListener = null;
        destroy();
    }

    /**
     * Reports completion with the current ad object, however much of the duration has elapsed,
     * then tears down the views.
     */
    public void forceCompleteAd() {
        if (onInStreamImageAdListener != null) {
            onInStreamImageAdListener.onAdComplete(adObjectDTO);
        }
        destroy();
    }
}
