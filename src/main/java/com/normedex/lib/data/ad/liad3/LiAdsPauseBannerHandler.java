/*
 * Shows a pause-screen banner inside a caller-supplied RelativeLayout, either as a Google Ad
 * Manager medium-rectangle view or as an image loaded with Glide. showPauseBanner first clears any
 * previous banner through hidePauseBanner, then branches on the ad object's schema; image ads get
 * their URL from the ad data, prefixed with the next domain from a rotating list when the data is
 * relative. The current ad object is the shared state: it is set once a banner has been started,
 * cleared by hidePauseBanner, reported by isPauseBannerShowed, and compared in late Glide
 * callbacks so that a banner which has since been replaced is left alone. Impressions and image
 * clicks are forwarded to an optional listener.
 */
package com.normedex.lib.data.ad.liad3;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;


import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;

public class LiAdsPauseBannerHandler {

    private final String TAG = "PauseBannerHandler";

    private RelativeLayout mPauseBannerContainer = null;
    private ArrayList<String> picsDomainURLs = null;
    private ImageView mAdImageView = null;
    private AdManagerAdView dfpAdView = null;
    private OnPauseBannerEventListener onPauseBannerEventListener = null;
    private AdObjectDTO adObjectDTO = null;

    /**
     * Copies the array into a list so that domain rotation can reorder it without touching the
     * caller's array; a null array throws in the for-each, while a null container is accepted and
     * makes show and hide log and return.
     */
    LiAdsPauseBannerHandler(final String[] picsDomainURLArray, RelativeLayout pauseBannerContainer) {
        picsDomainURLs = new ArrayList<String>();
        for (String domainURL : picsDomainURLArray) {
            picsDomainURLs.add(domainURL);
        }
        mPauseBannerContainer = pauseBannerContainer;
    }

    /**
     * Data that already starts with "http" is returned unchanged; otherwise the domain is joined
     * by plain concatenation, so domain "D/" and data "a.png" give "D/a.png", and the domain must
     * carry its own trailing separator. With no domain, a relative path comes back as is and is
     * then rejected by showPauseBanner's "http" check.
     */
    private String getImageURL(final String picsDomainURL, AdObjectDTO adObject) {
        String imageURL = adObject.getData();
        if (imageURL.startsWith("http")) {
            return imageURL;
        } else if (picsDomainURL == null || picsDomainURL.equalsIgnoreCase("")) {
            return imageURL;
        }
        return picsDomainURL + imageURL;
    }

    // Takes the first domain and moves it to the end, so calls rotate through the list.
    private String getPicsDomainURL() {
        // Null here means no prefixing, handled by getImageURL.
        if (picsDomainURLs == null || picsDomainURLs.isEmpty()) {
            return null;
        }
        String url = picsDomainURLs.remove(0);
        picsDomainURLs.add(url);
        return url;
    }

    /**
     * Reached from both the Ad Manager onAdLoaded callback and the image onResourceReady callback,
     * and reports whichever ad object is current at that moment.
     */
    private void onImageShowed() {
        if (onPauseBannerEventListener != null) {
            onPauseBannerEventListener.onAdImpression(adObjectDTO);
        }
    }

    /**
     * For Ad Manager ads, the data field carries the ad unit id rather than an image path.
     */
    private void showDfpPauseBanner(AdObjectDTO adObjectDTO) {
        if (mPauseBannerContainer == null) {
            return;
        }
        String dfpUnitId = adObjectDTO.getData();
        // Returning here leaves the stored ad object null, so isPauseBannerShowed stays false.
        if (dfpUnitId == null || dfpUnitId.equalsIgnoreCase("")) {
            return;
        }
        try {
            mPauseBannerContainer.removeAllViews();
            dfpAdView = new AdManagerAdView(mPauseBannerContainer.getContext());
            dfpAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            dfpAdView.setAdUnitId(dfpUnitId);
            mPauseBannerContainer.addView(dfpAdView);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            dfpAdView.setLayoutParams(params);

            // Stored only after the view is attached, so any earlier exit leaves the handler in
            // the hidden state.
            this.adObjectDTO = adObjectDTO;

            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            dfpAdView.loadAd(adRequest);
            dfpAdView.setAdListener(new AdListener(){
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Log.b("DFPBanner", "onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    // A closed ad and a failed load both tear the banner down, which also clears
                    // the stored ad object.
                    super.onAdClosed();
                    hidePauseBanner();
                    Log.b("DFPBanner", "onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    hidePauseBanner();
                    Log.b("DFPBanner", "onAdFailedToLoad");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Log.b("DFPBanner", "onAdImpression");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.b("DFPBanner", "onAdLoaded");
                    onImageShowed();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.b("DFPBanner", "onAdOpened");
                }

                @Override
                public void onAdSwipeGestureClicked() {
                    super.onAdSwipeGestureClicked();
                    Log.b("DFPBanner", "onAdSwipeGestureClicked");
                }
            });
        } catch (Exception e) {
            hidePauseBanner();
        }
    }

    /**
     * Safe to call repeatedly; it destroys the Ad Manager view if one was created, empties the
     * container and drops the image drawable.
     */
    public void hidePauseBanner() {
        Log.c(TAG, " hidePauseBanner ");
        if (mPauseBannerContainer == null) {
            Log.c(TAG, " hidePauseBanner fail, pauseBannerContainer is not exist");
            return;
        }

        if (dfpAdView != null) {
            dfpAdView.destroy();
        }

        mPauseBannerContainer.removeAllViews();

        if (mAdImageView != null) {
            mAdImageView.setImageDrawable(null);
        }
        // Clearing the ad object makes pending Glide callbacks fail their identity check and do
        // nothing.
        adObjectDTO = null;
    }

    public boolean isPauseBannerShowed() {
        return (adObjectDTO != null);
    }

    public void setOnPauseBannerEventListener(OnPauseBannerEventListener listener) {
        onPauseBannerEventListener = listener;
    }

    public interface OnPauseBannerEventListener {
        void onAdClick(AdObjectDTO adObject);
        void onAdImpression(AdObjectDTO adObject);
    }

    public void showPauseBanner(AdObjectDTO adObjectDTO) {
        if (mPauseBannerContainer == null) {
            Log.c(TAG, " showPauseBanner fail, pauseBannerContainer is not exist");
            return;
        }
        // Hiding first means that passing null simply clears whatever banner was showing.
        hidePauseBanner();
        if (adObjectDTO == null) {
            Log.c(TAG, " showPauseBanner fail, adObjectDTO = " + adObjectDTO);
            return;
        }
        adObjectDTO.getSchema();
        if (adObjectDTO.isGAMBanner()) {
            showDfpPauseBanner(adObjectDTO);
            return;
        }
        final String picsDomainURL = getPicsDomainURL();
        final String adImageURL = getImageURL(picsDomainURL, adObjectDTO);
        // After prefixing, the URL must be absolute; on rejection the method returns with the ad
        // object still null.
        if (adImageURL == null || adImageURL.equalsIgnoreCase("") || !adImageURL.startsWith("http")) {
            Log.c(TAG, " showPauseBanner fail, adImageURL = " + adImageURL);
            return;
        }
        Log.e(TAG, " showPauseBanner  adImageURL =\u00a0" + adImageURL);
        this.adObjectDTO = adObjectDTO;

        if (mAdImageView != null) {
            mAdImageView.setImageDrawable(null);
        }
        // A fresh ImageView per call lets the Glide callbacks tell, by reference, whether they
        // still belong to the current banner.
        mAdImageView = new ImageView(mPauseBannerContainer.getContext());
        mPauseBannerContainer.addView(mAdImageView);

        // MATCH_PARENT holds only until the bitmap arrives and onResourceReady replaces it with
        // the bitmap's pixel size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mAdImageView.setLayoutParams(params);
        mAdImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAdImageView.setFocusable(false);
        mAdImageView.setClickable(true);
        mAdImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores clicks that arrive after hidePauseBanner has cleared the ad.
                if (LiAdsPauseBannerHandler.this.adObjectDTO == null) {
                    return;
                }
                if (onPauseBannerEventListener != null) {
                    onPauseBannerEventListener.onAdClick(LiAdsPauseBannerHandler.this.adObjectDTO);
                }
            }
        });
        adObjectDTO.getMediaType();
        final ImageView adImageView = mAdImageView;
        // This first load decodes a bitmap in RGB_565 so that its dimensions are known;
        // DiskCacheStrategy.ALL caches the download for the second load in onResourceReady.
        Glide.with(mAdImageView)
                .asBitmap()
                .load(adImageURL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        hidePauseBanner();
                    }

                    // Sizes the view to the bitmap, then loads the image into it.
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // A result for an older request, whose view or ad object has since been
                        // replaced, is dropped.
                        if (mAdImageView != adImageView || LiAdsPauseBannerHandler.this.adObjectDTO != adObjectDTO) {
                            return;
                        }
                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAdImageView.getLayoutParams();
                        layoutParams.width = bitmap.getWidth();
                        layoutParams.height = bitmap.getHeight();
                        mAdImageView.setLayoutParams(layoutParams);
                        Glide.with(mAdImageView)
                                .load(adImageURL)
                                .into(mAdImageView);
                        onImageShowed();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Log.c(TAG, " onLoadingFailed , imageURL = " + adImageURL);
                        // Only a failure that belongs to the current banner hides it; stale
                        // failures are ignored.
                        if (mAdImageView == adImageView && LiAdsPauseBannerHandler.this.adObjectDTO == adObjectDTO) {
                            hidePauseBanner();
                        }
                    }
                });
    }

}
