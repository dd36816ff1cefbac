/*
 * Manages overlay views on a house video ad: a label shown while the player position is inside the
 * ad's duration, and an optional redirect-hint image loaded from a URL. A constructor builds the
 * label invisible. setEnableUI(true) must come before onPlayerPositionChange will reveal anything,
 * and the same position updates also reveal the hint image that setRedirectHint adds. destroy
 * removes the added views from the container.
 */
package com.normedex.lib.data.ad.liad3;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.logging.LogReporter;
import app.res3.RatingCodes;

import com.bumptech.glide.Glide;
import com.normedex.lib.data.ad.liad3.obj.AdObjectDTO;
import com.normedex.lib.utils.Log;

public class LiAdsInStreamLiTVHouseVideoAdCountDownUIHandler {

    private static final String TAG = "CountDownUI";
    RelativeLayout adUiContainer = null;
    /**
     * Ad length in the same units as the positions passed to onPlayerPositionChange; 0 keeps the
     * label from ever showing.
     */
    private long duration = 0;
    private final TextView mClickThoughTextView = null;
    private ImageView mRedirectHintImageView = null;
    private View.OnClickListener onClickThroughListener = null;
    private boolean isEnableUI = false;
    private final TextView mCountDownTextView;

    /**
     * Leaves any existing children of the container in place, unlike the other constructor.
     */
    public LiAdsInStreamLiTVHouseVideoAdCountDownUIHandler(RelativeLayout adUiContainer, long duration) {
        Log.c(TAG, " constructor, duration = " + duration);
        this.adUiContainer = adUiContainer;
        this.duration = duration;
        mCountDownTextView = buildCountDownTextView(adUiContainer);
        mCountDownTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the container first so views from an earlier ad do not stack, then builds the hidden
     * label and stores the click listener.
     */
    public LiAdsInStreamLiTVHouseVideoAdCountDownUIHandler(AdObjectDTO adObjectDTO, RelativeLayout adUiContainer, long duration, View.OnClickListener onClickListener) {
        Log.c(TAG, " constructor, duration = " + duration);
        this.adUiContainer = adUiContainer;
        adUiContainer.removeAllViews();
        this.duration = duration;
        mCountDownTextView = buildCountDownTextView(adUiContainer);
        mCountDownTextView.setVisibility(View.INVISIBLE);

        final String clickThoughUrl = adObjectDTO.getClickThrough();
        onClickThroughListener = onClickListener;
        if (adObjectDTO.isLiTVHouseAd()
                && clickThoughUrl != null
                && !clickThoughUrl.equalsIgnoreCase("")) {


        }

    }

    /**
     * Places a semi-transparent black label with 30sp white text at the bottom-left corner.
     */
    private TextView buildClickThoughTextView(RelativeLayout parentLayout) {

        TextView textView = new TextView(parentLayout.getContext());
        parentLayout.addView(textView);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView.setLayoutParams(lp);

        textView.setBackgroundColor(Color.BLACK);
        textView.setAlpha(0.8f);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        textView.setTextColor(Color.WHITE);

        return textView;
    }

    /**
     * Must run after adUiContainer is assigned, since margins and padding use that container's
     * display density; at density 2.0 the 64 dp left margin becomes 128 px.
     */
    private TextView buildCountDownTextView(RelativeLayout parentLayout) {

        TextView textView = new TextView(parentLayout.getContext());
        parentLayout.addView(textView);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.leftMargin = dpToPx(64 , adUiContainer.getContext());
        lp.bottomMargin = dpToPx(36 , adUiContainer.getContext());
        textView.setLayoutParams(lp);

        int padding = dpToPx(8 , adUiContainer.getContext());
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundResource(RatingCodes.backgroundResId);


        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextColor(Color.WHITE);

        return textView;
    }

    private ImageView buildRedirectHint(RelativeLayout parentLayout) {

        ImageView imageView = new ImageView(parentLayout.getContext());
        parentLayout.addView(imageView);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A 400 dp square, which is 1200 px per side at density 3.0, pinned to the right edge and
        // centred vertically.
        int sizeInPixel = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, adUiContainer.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sizeInPixel, sizeInPixel);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(lp);

        return imageView;
    }

    /**
     * Rounds rather than truncates: 8 dp at density 1.5 gives 12 px, and 5 dp at 1.5 gives 7.5,
     * which rounds to 8.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Clears and hides the label before removing it, so it stays blank even if the container is
     * reused.
     */
    public void destroy() {
        Log.e( TAG, "destroy");
        mCountDownTextView.setText("");
        mCountDownTextView.setVisibility(View.INVISIBLE);
        if (mRedirectHintImageView != null) {
            mRedirectHintImageView.setImageDrawable(null);
            adUiContainer.removeView(mRedirectHintImageView);
        }
        adUiContainer.removeView(mCountDownTextView);
        adUiContainer.removeView(mClickThoughTextView);
    }

    /**
     * Called with each player position. Views only ever turn visible here, and only while position
     * < duration; nothing here hides them after the end, which is left to destroy.
     */
    public void onPlayerPositionChange(long position) {
        if (mCountDownTextView == null) {
            return;
        }

        if (duration == 0) {
            return;
        }

        if (!isEnableUI) {
            return;
        }

        if (mCountDownTextView.getVisibility() != View.VISIBLE) {
            if (position < duration) {
                mCountDownTextView.setVisibility(View.VISIBLE);
            }
        }

        if (mRedirectHintImageView != null && mRedirectHintImageView.getVisibility() != View.VISIBLE) {
            if (position < duration) {
                mRedirectHintImageView.setVisibility(View.VISIBLE);
            }
        }

        // The label text is fixed; no remaining time is derived from position.
        mCountDownTextView.setText("廣告");

    }

    /**
     * Disabling removes the label from the container; enabling again does not add it back.
     */
    public void setEnableUI(boolean enable) {
        this.isEnableUI = enable;
        if (!isEnableUI) {
            if (mCountDownTextView != null) {
                adUiContainer.removeView(mCountDownTextView);
            }
            if (mClickThoughTextView != null) {
                adUiContainer.removeView(mClickThoughTextView);
            }

        }
    }

    /**
     * Builds the hint image invisible so it first appears on the next in-duration position update.
     * It requires directHint to be an absolute http URL.
     */
    public void setRedirectHint(AdObjectDTO adObjectDTO) {
        Log.c(TAG, "setRedirectHint " + adObjectDTO);
        if (adObjectDTO == null) {
            return;
        }

        final String directHint = adObjectDTO.getDirectHint();

        // 沒填寫就不出現
        if (directHint == null || directHint.equals("") || !directHint.startsWith("http")) {
            return;
        }

        mRedirectHintImageView = buildRedirectHint(adUiContainer);
        mRedirectHintImageView.setVisibility(View.INVISIBLE);

        // Logs an analytics event for the hint; any exception from logging is swallowed so the
        // image still loads.
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("title", adObjectDTO.getTitle());
            bundle.putString("creative_name"
                    , adObjectDTO.getDirectUri());
            LogReporter.getInstance().logFirebaseEvent(mRedirectHintImageView.getContext()
                    , "houseAd_directBtn_impression"
                    , bundle);
        } catch (Exception ex) {

        }

        Glide.with(mRedirectHintImageView).load(directHint).into(mRedirectHintImageView);

        // Keeps the hint above views added earlier, such as the label.
        adUiContainer.bringChildToFront(mRedirectHintImageView);
    }

}
