/*
 * Shows image logo ads in the corners of a RelativeLayout container and removes each one after its
 * display time. showLogos checks its inputs, clears the previous logos and then, for each ad with
 * a known corner code, waits until the container has a nonzero size. It then picks the next domain
 * in rotation, builds the image URL and adds an invisible ImageView. Glide loads the bitmap, and
 * on success the view is sized against a 1920x1080 design base, aligned to its corner and handed
 * to a timed holder. A generation counter, raised by every clear, makes callbacks from an earlier
 * showLogos or removeAllLogo drop their views instead of showing them. One listener receives
 * errors, impressions, clicks and completions.
 */
package com.normedex.lib.data.ad.liad3;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;


public class LiAdsLogoHandler {
    private static final String TAG = "LogoHandler";
    /**
     * Messages passed to the listener's onError; the media type message is a format string filled
     * with the ad's media type.
     */
    private static final String NO_CONTEXT_TO_RENDERING_LOGO = "LiAds LogoError no context to rending logo image";
    private static final String PICS_DOMAIN_URL_NOT_FOUND = "LiAds LogoError picsURL is null or empty";
    private static final String AD_MEDIA_TYPE_UNSUPPORT_ERROR = "LiAds LogoError mediaType (%s) unsupported";
    private static final String AD_CONTAINER_NULL_ERROR = "LiAds LogoError adContainer is null";
    private static final String LOGO_EMPTY = "LiAds LogoError logo_empty";
    private static final String LOGO_LOAD_FAILED = "LiAds LogoError logo image load failed";

    /**
     * Corner codes, compared case-insensitively with AdObjectDTO.getPosition(); showLogos skips
     * any ad whose position is none of these four.
     */
    private final static String POSITION_TOP_LEFT = "TL";
    private final static String POSITION_TOP_RIGHT = "TR";
    private final static  String POSITION_BOTTOM_LEFT = "BL";
    private final static String POSITION_BOTTOM_RIGHT = "BR";


    //add logo imageView to parent container
    private RelativeLayout mLogoContainer = null;
    /**
     * Replaced by each showLogos call that passes validation, and read by all later load, click
     * and timer callbacks.
     */
    private OnLiAdsLogoEventListener onLiAdsLogoEventListener = null;
    /**
     * Mutable copy of the constructor array, rotated round-robin by getDomainURL.
     */
    private ArrayList<String> picsDomainURLs = null;
    /**
     * Design resolution that logo bitmap pixels are meant for; setLogoSize scales from this base
     * to the real container size.
     */
    private final float logoDesignBaseWidth = 1920;
    private final float logoDesignBaseHeight = 1080;




    //render an image by width,height
    private void loadLogo(final int logoContainerWidth, final int logoContainerHeight, final AdObjectDTO adObjectDTO) {
        if(mLogoContainer == null){
            onLiAdsLogoEventListener.onError(NO_CONTEXT_TO_RENDERING_LOGO, adObjectDTO);
            return;
        }
        String domainURL = getDomainURL();
        // Snapshot compared in the Glide callbacks: if clearLogoList has run since, the result
        // belongs to an old showLogos and is discarded.
        final int generation = logoGeneration;

        if (domainURL == null || domainURL.equalsIgnoreCase("") ) {
            Log.c(TAG, " loadLogo fail, domain URL is null or empty, domainURL = " + domainURL);
            onLiAdsLogoEventListener.onError(PICS_DOMAIN_URL_NOT_FOUND, adObjectDTO);
            return;
        }



        if (!adObjectDTO.isMediaTypeImage()) {
            onLiAdsLogoEventListener.onError(String.format(AD_MEDIA_TYPE_UNSUPPORT_ERROR, adObjectDTO.getMediaType()), adObjectDTO);
            return;
        }

        // One view per ad, kept invisible until setupLogo has sized, positioned and started it.
        final ImageView logoImageView = new ImageView(mLogoContainer.getContext());

        logoImageView.setVisibility(View.INVISIBLE);

        // getDomainURL rotates the domain list, so the domain checked above is reused here.
        final String adImageURL = getImageURL(domainURL, adObjectDTO);

        // Added before the load, so removeAllLogo's removeAllViews also drops views whose image is
        // still loading; RelativeLayout gives the view RelativeLayout.LayoutParams, which
        // setLogoSize and setLogoPosition cast to.
        mLogoContainer.addView(logoImageView);


        Log.c(TAG, "logo adImageURL = " + adImageURL);

        // This bitmap request exists to learn the image's pixel size; the bitmap itself is never
        // set on the view.
        com.bumptech.glide.Glide.with(logoImageView)
                .asBitmap()
                .load(adImageURL)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Drawable e) {
                        super.onLoadFailed(e);
                        Log.c(TAG, " onLoadingFailed , imageURL = " + adImageURL);
                        // A failed view never got a holder, so it is detached here; the error is
                        // reported only if this load still belongs to the current generation.
                        detachLogoView(logoImageView);
                        if (generation == logoGeneration && onLiAdsLogoEventListener != null) {
                            onLiAdsLogoEventListener.onError(LOGO_LOAD_FAILED, adObjectDTO);
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Log.j(TAG, "onResourceReady, bitmap size = (" + resource.getWidth() + "x" + resource.getHeight() + ")");
                        // Stale result: clearLogoList ran after this load started, so the view is
                        // dropped without any impression.
                        if (generation != logoGeneration) {
                            detachLogoView(logoImageView);
                            return;
                        }
                        setupLogo(logoContainerWidth, logoContainerHeight, logoImageView, adObjectDTO, resource.getWidth(), resource.getHeight());
                        // clear the view and load the image into it again
                        com.bumptech.glide.Glide.with(logoImageView).clear(logoImageView);
                        Log.c(TAG, "onResourceReady loadImageAgain, adImageURL = " + adImageURL);
                        // The image shown on screen comes from this second request, made after the
                        // view's size and rules are set.
                        com.bumptech.glide.Glide.with(logoImageView).load(adImageURL).into(logoImageView);
                        logoImageView.postInvalidate();
                        logoImageView.requestLayout();

                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // this is called when imageView is cleared on lifecycle call or for
                        // some other reason.
                        // if you are referencing the bitmap somewhere else too other than this imageView
                        // clear it here as you can no longer have the bitmap

                    }
                });

    }



    /**
     * Entry point per ad. If the container is already laid out, the logo loads at once; otherwise
     * loading waits for the first draw that reports a nonzero size.
     */
    private void loadLogo(final AdObjectDTO adObjectDTO) {
        if (mLogoContainer == null) {
            Log.c(TAG, " loadLogoFail, mLogoContainer is null ");
            return;
        }

        final int width = mLogoContainer.getWidth();
        final int height = mLogoContainer.getHeight();

        if (width > 0 && height > 0) {
            Log.e(TAG, " loadLogo logoContainerWidth = " + width + ", logoContainerHeight = " + height);
            loadLogo(width, height, adObjectDTO);
        } else {
            // If showLogos or removeAllLogo runs before the container gets a size, this pending
            // load is skipped when the draw finally comes.
            final int generation = logoGeneration;
            mLogoContainer.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                // Needed because the listener is removed only later, by a posted task, so onDraw
                // can fire again before that removal runs.
                private boolean loaded = false;

                @Override
                public void onDraw() {
                    if (loaded) {
                        return;
                    }
                    int logoContainerWidth = mLogoContainer.getWidth();
                    int logoContainerHeight = mLogoContainer.getHeight();

                    Log.e(TAG, " loadLogo, mLogoContainer.onDraw() logoContainerWidth = " + logoContainerWidth + ", logoContainerHeight = " + logoContainerHeight);

                    if (logoContainerWidth > 0 && logoContainerHeight > 0) {
                        // Removed after the first usable draw so the logo is loaded only once per
                        // call.
                        loaded = true;
                        final ViewTreeObserver.OnDrawListener drawListener = this;
                        // ViewTreeObserver does not allow removing an OnDrawListener while it is
                        // dispatching onDraw, so the removal is posted to run after the draw pass.
                        mLogoContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                mLogoContainer.getViewTreeObserver().removeOnDrawListener(drawListener);
                            }
                        });
                        if (generation == logoGeneration) {
                            loadLogo(logoContainerWidth, logoContainerHeight, adObjectDTO);
                        }
                    }
                }
            });
            // Requests a draw so the listener gets a chance to run and see the container's size.
            mLogoContainer.postInvalidate();
        }
    }

    /**
     * domainURLs must not be null, since its length is read. A null container is accepted here and
     * reported later by showLogos as AD_CONTAINER_NULL_ERROR.
     */
    public LiAdsLogoHandler(String[] domainURLs, RelativeLayout mLogoContainer) {


        currentLogoList = new ArrayList<LogoImageViewHolder>();

        picsDomainURLs = new ArrayList<>();


        int picsCount = domainURLs.length;

        for (int i = 0; i < picsCount; i++) {
            picsDomainURLs.add(domainURLs[i]);
        }


        this.mLogoContainer = mLogoContainer;
    }


    /**
     * The generation is raised before the holders are destroyed, so any load still in flight sees
     * itself as stale. Each destroy removes its view and stops its timer.
     */
    private void clearLogoList() {
        logoGeneration++;
        if (currentLogoList != null) {
            for (LogoImageViewHolder logoImageView : currentLogoList) {
                logoImageView.destroy();
            }
            currentLogoList.clear();
        }
    }


    /**
     * Round-robin: with [A, B, C] this returns A and leaves [B, C, A], so the next call returns B.
     * It returns null when the list is empty.
     */
    private String getDomainURL() {
        String imageDomainURL = null;
        if (picsDomainURLs != null && !picsDomainURLs.isEmpty()) {
            imageDomainURL = picsDomainURLs.remove(0);
            picsDomainURLs.add(imageDomainURL);
        }
        return imageDomainURL;
    }


    /**
     * Data starting with "http" is used as it is. Otherwise the domain is prefixed with no
     * separator added, so domain "D" and data "/a.png" give "D/a.png".
     */
    private String getImageURL(String domainURL, AdObjectDTO adObjectDTO) {
        String data = adObjectDTO.getData();
        String result;
        if(data.startsWith("http")){
            result = data;
        }else if(domainURL == null || domainURL.equalsIgnoreCase("") ){
            result = data;
        }else{
            result = domainURL + data;
        }
        return result;
    }
    private void sendReportImgImpression(AdObjectDTO adObjectDTO) {
    }

    private void sendReportImgClick(AdObjectDTO adObjectDTO) {
    }

    /**
     * Holders of the logos currently shown; an entry leaves when its timer completes or when
     * clearLogoList runs.
     */
    private ArrayList<LogoImageViewHolder> currentLogoList = null;
    /**
     * Raised only by clearLogoList; asynchronous callbacks compare it with the value they
     * captured.
     */
    private int logoGeneration = 0;

    /**
     * Used for views that never got a holder, that is failed or stale loads.
     */
    private static void detachLogoView(ImageView logoImageView) {
        ViewParent viewParent = logoImageView.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(logoImageView);
        }
    }

    /**
     * The holder's start makes the view visible and reports the impression. The holder is then
     * kept so clearLogoList can stop it, unless it has already completed.
     */
    private void setLogoDuration(final ImageView logoImageView, final AdObjectDTO adObjectDTO) {
        LogoImageViewHolder logoImageViewHolder = new LogoImageViewHolder(logoImageView, adObjectDTO, new LogoImageViewHolder.LogoEventListener() {
            @Override
            public void onStart(ImageView imageView, AdObjectDTO dto) {
                imageView.setVisibility(View.VISIBLE);

                if (onLiAdsLogoEventListener != null) {
                    onLiAdsLogoEventListener.onLogoImpression(dto);
                }
            }

            @Override
            public void onClick(AdObjectDTO dto) {
                if (onLiAdsLogoEventListener != null) {
                    onLiAdsLogoEventListener.onLogoClick(dto);
                }

            }


            @Override
            public void onCompleted(LogoImageViewHolder logoImageViewHolder, AdObjectDTO dto) {
                if (currentLogoList != null) {
                    currentLogoList.remove(logoImageViewHolder);
                }
                if (onLiAdsLogoEventListener != null) {
                    onLiAdsLogoEventListener.onLogoCompleted(dto);
                }
            }
        });
        logoImageViewHolder.start();

        currentLogoList.add(logoImageViewHolder);
    }

    /**
     * At most one branch matches; an unknown code leaves the layout rules unchanged and the view
     * sits at the container's top left.
     */
    private void setLogoPosition(ImageView logoImageView, String position) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logoImageView.getLayoutParams();
        if (position.equalsIgnoreCase(POSITION_TOP_LEFT)) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        if (position.equalsIgnoreCase(POSITION_TOP_RIGHT)) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        if (position.equalsIgnoreCase(POSITION_BOTTOM_LEFT)) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (position.equalsIgnoreCase(POSITION_BOTTOM_RIGHT)) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        logoImageView.setLayoutParams(lp);

    }

    /**
     * scale = min(cw/1920, ch/1080). A 1280x720 container gives 0.667, so a 300x120 bitmap becomes
     * 200x80; a 1000x1080 container gives min(0.521, 1.0) = 0.521. A zero bitmap dimension falls
     * back to the view's current size.
     */
    private void setLogoSize(int containerWidth, int containerHeight, ImageView logoImageView, int logoBitmapWidth, int logoBitmapHeight) {


        // scale the design size to the container, keeping the aspect ratio
        float scale = Math.min(containerWidth / logoDesignBaseWidth, containerHeight / logoDesignBaseHeight);

        int actualWidth = 0;
        int actualHeight = 0;
        int designPixelWidth = 0;
        int designPixelHeight = 0;
        final int defaultImageWidth = logoImageView.getWidth();
        final int defaultImageHeight = logoImageView.getHeight();
        designPixelWidth = logoBitmapWidth > 0 ? logoBitmapWidth : defaultImageWidth;
        designPixelHeight = logoBitmapHeight > 0 ? logoBitmapHeight : defaultImageHeight;
        actualWidth = (int) (designPixelWidth * scale);
        actualHeight = (int) (designPixelHeight * scale);


        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) logoImageView.getLayoutParams();
        lp.width = actualWidth;
        lp.height = actualHeight;
        logoImageView.setLayoutParams(lp);

    }

    /**
     * Owns one shown logo: it forwards clicks and counts down its display time on the main looper.
     */
    private static class LogoImageViewHolder {
        /**
         * Display time in seconds, read from the ad; 0 means the logo stays until destroy.
         */
        private final int duration;
        private ImageView logoImageView;
        private final AdObjectDTO adObjectDTO;
        private final LogoEventListener onLogoEventListener;

        interface LogoEventListener {
            void onStart(ImageView imageView, AdObjectDTO adObjectDTO);

            void onClick(AdObjectDTO adObjectDTO);

            void onCompleted(LogoImageViewHolder logoImageViewHolder, AdObjectDTO adObjectDTO);
        }

        public LogoImageViewHolder(ImageView logoImageView, AdObjectDTO adObjectDTO, LogoEventListener onLogoEventListener) {
            this.logoImageView = logoImageView;
            this.adObjectDTO = adObjectDTO;
            this.onLogoEventListener = onLogoEventListener;
            this.duration = adObjectDTO.getDuration();
            logoImageView.setClickable(true);
            logoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LogoImageViewHolder.this.onLogoEventListener != null) {
                        LogoImageViewHolder.this.onLogoEventListener.onClick(LogoImageViewHolder.this.adObjectDTO);
                    }
                }
            });
        }

        /**
         * Bound to the main looper, so the ticks that remove views run on the UI thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private int displayTime = 0;
        /**
         * The first post runs at once. With duration 3 it runs at about 0, 1, 2 and 3 s; at 3 s
         * displayTime equals 3, so the logo completes after roughly duration seconds.
         */
        private final Runnable delayRemoveLogo = new Runnable() {
            @Override
            public void run() {
                // Drops any pending copy, so only one tick chain stays alive even if this runnable
                // was posted twice.
                mHandler.removeCallbacks(this);

                if (displayTime < duration) {
                    displayTime++;
                    // Repeat this runnable code block again every 1 second
                    mHandler.postDelayed(this, 1000);
                } else {//time is up.
                    // onCompleted removes this holder from the handler's list before destroy
                    // clears the view.
                    onLogoEventListener.onCompleted(LogoImageViewHolder.this, adObjectDTO);
                    LogoImageViewHolder.this.destroy();
                }
            }
        };


        /**
         * Can be called more than once: after the first call the view is null, and only the
         * callback removal repeats.
         */
        public void destroy() {

            if (logoImageView != null) {
                ViewParent viewParent = logoImageView.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(logoImageView);
                }
                logoImageView.setImageDrawable(null);
            }

            this.logoImageView = null;


            mHandler.removeCallbacks(delayRemoveLogo);
        }


        /**
         * Stops ticking but keeps displayTime, so resume continues the countdown from where it
         * stopped.
         */
        public void pause() {
            if (duration == 0) {//always show
                return;
            }
            mHandler.removeCallbacks(delayRemoveLogo);
        }

        public void resume() {
            if (duration == 0) {//always show
                return;
            }
            mHandler.removeCallbacks(delayRemoveLogo);
            mHandler.post(delayRemoveLogo);
        }


        /**
         * The impression is reported for every logo, including always-shown ones with duration 0,
         * which never get a timer.
         */
        public void start() {
            onLogoEventListener.onStart(logoImageView, adObjectDTO);
            if (duration == 0) {//always show
                return;
            }
            mHandler.removeCallbacks(delayRemoveLogo);
            mHandler.post(delayRemoveLogo);
        }
    }

    /**
     * Order matters: size and position are set before setLogoDuration, which makes the view
     * visible and reports the impression.
     */
    private void setupLogo(int containerWidth, int containerHeight, ImageView logoImageView, AdObjectDTO adObjectDTO, int logoBitmapWidth, int logoBitmapHeight) {
        Log.b(TAG, " setupLogo, containerWidth = " + containerWidth + ", containerHeight = " + containerHeight + ", logoBitmapWidth = " + logoBitmapWidth + ", logoBitmapHeight = " + logoBitmapHeight + ", adObjectDTO = " + adObjectDTO);
        setLogoSize(containerWidth, containerHeight, logoImageView, logoBitmapWidth, logoBitmapHeight);

        setLogoPosition(logoImageView, adObjectDTO.getPosition());
        setLogoDuration(logoImageView, adObjectDTO);

        logoImageView.setVisibility(View.VISIBLE);
        logoImageView.setClickable(true);
    }


    /**
     * removeAllViews also drops views still waiting on Glide; their callbacks then see the new
     * generation and do nothing.
     */
    public void removeAllLogo() {
        clearLogoList();
        if (mLogoContainer != null) {
            mLogoContainer.removeAllViews();
        }

    }

    /**
     * A null listener makes this return silently. Other failures report onError with a null ad.
     * Previous logos are cleared only after every check passes, so a rejected call leaves the
     * current logos in place.
     */
    public void showLogos(ArrayList<AdObjectDTO> adObjectDTOs, final OnLiAdsLogoEventListener onLiAdsLogoEventListener) {
        if (onLiAdsLogoEventListener == null) {
            return;
        }
        if (picsDomainURLs == null || picsDomainURLs.isEmpty()) {
            onLiAdsLogoEventListener.onError(PICS_DOMAIN_URL_NOT_FOUND, null);
            return;
        }

        if (mLogoContainer == null) {
            onLiAdsLogoEventListener.onError(AD_CONTAINER_NULL_ERROR, null);
            return;
        }


        if (adObjectDTOs == null || adObjectDTOs.isEmpty()) {
            onLiAdsLogoEventListener.onError(LOGO_EMPTY, null);
            return;
        }

        clearLogoList();


        this.onLiAdsLogoEventListener = onLiAdsLogoEventListener;



        // Ads with a null or unknown position are skipped without any error callback.
        for (AdObjectDTO adObjectDTO : adObjectDTOs) {
            String position = adObjectDTO.getPosition();
            if (position == null) {
                continue;
            }
            if (!position.equalsIgnoreCase(POSITION_TOP_LEFT) && !position.equalsIgnoreCase(POSITION_TOP_RIGHT) && !position.equalsIgnoreCase(POSITION_BOTTOM_LEFT) && !position.equalsIgnoreCase(POSITION_BOTTOM_RIGHT)) {
                continue;
            }
            loadLogo(adObjectDTO);
        }


    }


    /**
     * onError gets a null ad for failures of a whole showLogos call, and the affected ad for
     * failures of a single logo.
     */
    interface OnLiAdsLogoEventListener {
        public void onError(String message, AdObjectDTO adObjectDTO);

        public void onLogoCompleted(AdObjectDTO adObjectDTO);

        public void onLogoClick(AdObjectDTO adObjectDTO);

        public void onLogoImpression(AdObjectDTO adObjectDTO);
    }

}
