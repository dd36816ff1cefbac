/*
 * Shows a title's detail panel. The constructor inflates one of two layouts, picked by
 * VersionChecker.getVersion, and the public setters fill its text fields, icons, price, rating bar
 * and actor focus links; several setters also hide a row's layout when the value is empty or the
 * string "null". Three images (promote icon, poster and provider logo) load by URL: each setter
 * stores the URL and posts a loader to a main-looper Handler after 200 ms. The loader waits in
 * one-second steps until a network is connected, then fetches through ImageCache under the URL's
 * basename. Its listener retries failures up to five times and applies the drawable only if the
 * URL is still current. Attaching to a window restarts loaders whose image is still missing, and
 * detaching removes them from the handler.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;

import java.util.ArrayList;
import java.util.Iterator;

import image.loader.ImageCache;
import image.loader.ImageListener;

import version.VersionChecker;

import card.ContentDetailBaseView;
import baseview.FocusableView;
import card.PaymentIconHelper;

/**
 * VOD 節目資訊 UI Component
 */
@Deprecated
public class VodContentDetailView extends ContentDetailBaseView {

    /**
     * Kept for the system services (layout inflater, connectivity) and for the Resources used to
     * turn downloaded bytes into drawables.
     */
    private Context context = null;
    private ViewGroup contentView = null;
    private final RelativeLayout container = null;
    private ImageView movieImage = null;
    private ImageView promoteIcon = null;
    private RatingBar ratingBar = null;
    private TextView scoreText = null;
    private ImageView resolutionIcon = null;
    private TextView priceText = null;
    private LinearLayout priceLayout = null;
    private TextView chargeText = null;
    private TextView offShelfLabel = null;
    private TextView offShelfText = null;
    private LinearLayout offShelfLayout = null;
    private TextView movieTitle = null;
    private TextView movieEngTitle = null;
    private TextView titleLabel = null;
    private TextView releaseYear = null;
    private ImageView movieRateIcon = null;
    private TextView movieRatingText = null;
    private TextView filmLength = null;
    private TextView subTitle = null;
    private TextView country = null;
    private TextView pronunciation = null;
    private TextView type = null;
    private TextView parentalControlText = null;
    private TextView synopsis = null;
    private TextView awards = null;
    private LinearLayout releaseYearLayout = null;
    private LinearLayout filmLengthLayout = null;
    private LinearLayout countryLayout = null;
    private LinearLayout typeLayout = null;
    private LinearLayout ratingLayout = null;
    private LinearLayout subTitleLayout = null;
    private LinearLayout synopsisLayout = null;
    private ImageView providerImage = null;
    /**
     * Raw list whose entries setActor casts to FocusableView; dispatchKeyEvent and
     * setActorFocuLeftView walk it, so it is expected to hold only focusable actor views.
     */
    private ArrayList actorViews = null;
    private LinearLayout extraLayout = null;
    private LinearLayout infoLayout = null;
    private LinearLayout actorContainer = null;
    /**
     * Hidden by the constructor right after lookup, and no setter here shows it again.
     */
    private ImageView hiddenImage = null;

    // Returns the part of the path after the last '/', or the path itself on failure.
    private String basename(String path) {
        try {
            int idx = path.lastIndexOf('/');
            return path.substring(idx + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

    private boolean initialized = false;

    private final boolean showPoster = false;
    private final boolean showRating = true;
    /**
     * An empty string means no poster URL has been set; the loader, its listener and
     * onAttachedToWindow all read this field when they run, not when they were posted.
     */
    private String movieImageUrl = "";

    /**
     * An empty string means no provider logo has been set, so onAttachedToWindow will not start
     * providerLoader.
     */
    private String providerImageUrl = "";
    /**
     * The retry counters count reloads after a failed load. Each is reset to 0 once its limit is
     * reached, while the network is down, or after a load.
     */
    private int providerRetry = 0;
    private int movieImageRetry = 0;
    private String promoteIconUrl = "";
    private int promoteIconRetry = 0;
    private TextView paymentIconText = null;

    /**
     * Views are looked up by id from the inflated layout; both layout variants must contain every
     * id, because the setters use the fields with no null checks.
     */
    public VodContentDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the inflated tree to this view, so contentView is this
        // view itself.
        this.contentView = (ViewGroup) layoutInflater
                .inflate(VersionChecker.getVersion(this.context) == 0 ? LayoutIds.vod_content_detail_view : LayoutIds.vod_content_detail_view_alt, this);

        this.movieImage = (ImageView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428653);
        this.promoteIcon = (ImageView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131429677);
        this.ratingBar = (RatingBar) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131427802);
        this.scoreText = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428683);
        this.resolutionIcon = (ImageView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428652);
        this.priceText = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428678);
        this.priceLayout = (LinearLayout) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131427797);
        this.chargeText = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428650);
        this.offShelfText = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428676);
        this.offShelfLabel = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428675);
        this.offShelfLayout = (LinearLayout) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131427796);
        this.movieTitle = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428673);
        this.movieEngTitle = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428674);
        this.providerImage = (ImageView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428680);
        this.titleLabel = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131429777);
        this.releaseYear = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428688);
        this.movieRateIcon = (ImageView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428681);
        this.movieRatingText = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428682);
        this.filmLength = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428672);
        this.subTitle = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428686);
        this.country = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428647);
        this.pronunciation = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428679);
        this.type = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428687);
        this.parentalControlText = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428799);
        this.synopsis = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428671);
        this.awards = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428684);
        this.infoLayout = (LinearLayout) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428656);
        this.extraLayout = (LinearLayout) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428642);
        this.actorContainer = (LinearLayout) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131429216);
        this.hiddenImage = (ImageView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428651);
        this.releaseYearLayout = (LinearLayout) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428664);
        this.filmLengthLayout = (LinearLayout) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428659);
        this.countryLayout = (LinearLayout) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428658);
        this.typeLayout = (LinearLayout) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428663);
        this.ratingLayout = (LinearLayout) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428661);
        this.subTitleLayout = (LinearLayout) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428662);
        this.synopsisLayout = (LinearLayout) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428660);
        this.paymentIconText = (TextView) this.contentView.findViewById(ResourceIds.RESOURCE_ID_2131428909);

        this.hiddenImage.setVisibility(View.GONE);

        // Starts empty; setActor replaces it with a fresh list each time it runs.
        this.actorViews = new ArrayList();
    } // VodContentDetailView()

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN events of back, gamepad B and escape are intercepted; every other event
        // goes straight to the base class.
        final int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    Iterator it;
                    // Focus moves back only when one of the actor views holds focus and a left
                    // view was set through setActorFocuLeftView; returning true consumes the key,
                    // so the base class never sees it.
                    for(it = this.actorViews.iterator(); it.hasNext(); ) {
                        View view = (View)it.next();
                        if (view.hasFocus() && this.actorFocusLeftView != null) {
                            this.actorFocusLeftView.requestFocus();
                            return true;
                        }
                    }
                    break;
            }
        }

        // Reached for other keys, for key-up events, or when no actor view is focused, so back
        // keeps its default behavior outside the actor row.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Target that back keys and left navigation from the actor views lead to; null disables the
     * back-key redirect.
     */
    private View actorFocusLeftView = null;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // clickListener is inherited from the base view; both it and the actor listener receive
        // every click this view handles, in that order.
        if (this.clickListener != null)
            this.clickListener.onClick(v);
        if (this.actorItemClickListener != null) {

            this.actorItemClickListener.onClick(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The base class handles the focus change first, then the inherited focusChangeListener,
        // if set, is told.
        super.onFocusChange(v, hasFocus);
        if(this.focusChangeListener != null)
        this.focusChangeListener.onFocusChange(v, hasFocus);
    }

    public void setActor(ArrayList<Object> actors) {
        // Old actor views leave the container before release() is called on each one, so a
        // released view is no longer on screen.
        this.actorContainer.removeAllViews();
        if (this.actorViews != null) {
            Iterator it = this.actorViews.iterator();

            while(it.hasNext()) {
                FocusableView view = (FocusableView)it.next();
                view.release();
            }

            this.actorViews.clear();
            // The list is cleared and then replaced by a new one; any code holding the old list
            // sees it empty.
            this.actorViews = new ArrayList();
        }

        if (actors.size() > 0) {
            // A non-empty actor list ends in a NullPointerException.
            throw null;
        }

    }

    /**
     * Stores the target first, so a later back key press can reach it even when no actor views
     * exist yet.
     */
    public void setActorFocuLeftView(View view) {
        this.actorFocusLeftView = view;
        // When actor views exist, view must not be null, because its id is read for each actor.
        if (this.actorViews != null && !this.actorViews.isEmpty()) {
            boolean first = true;

            Iterator it;
            FocusableView actorView;
            // The loop's update clause runs after each body, so every actor, the first included,
            // gets view as its left-focus target.
            for(it = this.actorViews.iterator(); it.hasNext(); actorView.setNextFocusLeftId(this.actorFocusLeftView.getId())) {
                actorView = (FocusableView)it.next();
                if (first) {
                    // Only the first actor becomes the right-focus target of view, so moving right
                    // from view lands at the start of the actor row.
                    this.actorFocusLeftView.setNextFocusRightId(actorView.getId());
                    first = false;
                }
            }

        }
    }

    public void setAwards(String awards) {
        this.awards.setText(awards);
    }

    public void setChargeWording(String wording) {
        this.chargeText.setText(wording);
    }

    public void setCountry(String country) {
        this.country.setText(country);
        // The text is set before the check, so even a hidden row holds the raw value, including
        // the literal "null".
        if (country != null && !country.equalsIgnoreCase("null") && !country.equals("")) {
            this.countryLayout.setVisibility(View.VISIBLE);
        } else {
            this.countryLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Joins up to a few country names with '/' and keeps the result short; the input must not be
     * null, and countryLayout's visibility is left as it is.
     */
    public void setCountryForLiTVVod(String country) {
        StringBuilder value;
        int count;
        // An ideographic comma as separator is checked first; any other input is split on '/', and
        // an input with neither becomes a single item.
        if (country.contains("、")) {
            String[] array = country.split("、");
            value = new StringBuilder(array[0]);

            for(count = 1; count < array.length; ++count) {
                // Items are skipped, not cut, when they would push the length too far, and the
                // loop goes on, so a later short item can still be added. For example, "美國、英國、法國"
                // gives 2 + 2 = 4 < 8 and then 5 + 2 = 7 < 8, so the result is "美國/英國/法國".
                if (value.length() + array[count].length() < 8) {
                    value.append('/').append(array[count]);
                }
            }
        } else {
            String[] array = country.split("/");
            value = new StringBuilder(array[0]);

            for(count = 1; count < array.length; ++count) {
                // The '/' branch allows one more character. For example, "A/BBBBBBBB/C" skips the
                // 8-letter item, since 1 + 8 = 9 is not < 9, then appends C, giving "A/C".
                if (value.length() + array[count].length() < 9) {
                    value.append('/').append(array[count]);
                }
            }
        }

        this.country.setText(value.toString());
    }

    @Deprecated
    public void setDueDate(String dueDate) {
        // Writes to the same chargeText as setChargeWording, so whichever of the two runs last
        // wins. The prefix check is case-sensitive, so "ERR…" and "err…" are blanked but "Err…" is
        // shown.
        if (dueDate != null && !dueDate.equals("") && !dueDate.equalsIgnoreCase("null") && !dueDate.startsWith("ERR") && !dueDate.startsWith("err")) {
            this.chargeText.setText(dueDate);
        } else {
            this.chargeText.setText("");
        }

    }

    public void setFilmLength(String length) {
        this.filmLength.setText(length);
        // The text is always set; only the row's visibility depends on the value.
        if (length == null || length.equals("") || length.equalsIgnoreCase("null")) {
            this.filmLengthLayout.setVisibility(View.GONE);
        } else {
            this.filmLengthLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * "SD" and "HD" must match case exactly, while "4K" also matches "4k"; a null argument throws.
     */
    public void setHdOrSd(String hdsd) {
        if (hdsd.equals("SD")) {
            this.resolutionIcon.setImageResource(com.normedex.lib.view.DrawableRes.icon_sd);
        } else if (hdsd.equals("HD")) {
            this.resolutionIcon.setImageResource(com.normedex.lib.view.DrawableRes.icon_hd);
        }  else if (hdsd.equalsIgnoreCase("4K")){
            this.resolutionIcon.setImageResource(com.normedex.lib.view.DrawableRes.icon_4k);
        } else {
            // Resource id 0 clears the icon, so an unknown code shows no badge rather than the
            // previous one.
            this.resolutionIcon.setImageResource(0);
        }
    }

    public void setHdOrSdVisibility(int visibility) {
        this.resolutionIcon.setVisibility(visibility);
    }

    public void setMovieEngTitle(String engTitle) {
        this.movieEngTitle.setText(engTitle);
    }

    public void setMovieImageDrawable(Drawable drawable) {
        this.movieImage.setImageDrawable(drawable);
    }

    public void setMovieImageResource(int resId) {
        this.movieImage.setImageResource(resId);
    }

    public void setMovieImageUrl(String movieImageUrl) {
        // Null or empty input is ignored entirely, so the previous URL and the poster on screen
        // stay as they were.
        if (movieImageUrl != null && !movieImageUrl.equals("")) {
            this.movieImageUrl = movieImageUrl;
            Drawable d = this.movieImage.getDrawable();
            if (d != null) {
                // The old drawable is detached from the view's callback before it is dropped, so
                // it can no longer ask this view to redraw.
                d.setCallback((Drawable.Callback)null);
            }

            // Clearing the image also marks it missing, which lets onAttachedToWindow restart the
            // load if the view is detached before it finishes.
            this.movieImage.setImageDrawable((Drawable)null);
            // Removing before posting debounces rapid calls: only one load runs within 200 ms, and
            // it uses the URL from the last call.
            this.handler.removeCallbacks(this.movieImageLoader);
            this.handler.postDelayed(this.movieImageLoader, 200L);
        }

    }

    public void setMovieRateImageDrawable(Drawable drawable) {
        this.movieRateIcon.setImageDrawable(drawable);
    }

    public void setMovieRateImageResource(int resId) {
        this.movieRateIcon.setImageResource(resId);
    }

    public void setMovieRating(String rating) {
        // The row is shown first and hidden again only for null or empty input; the literal "null"
        // is displayed as text.
        this.ratingLayout.setVisibility(View.VISIBLE);
        if (rating != null && !rating.equalsIgnoreCase("")) {
            this.movieRatingText.setText(rating);
        } else {
            // The rating icon is cleared here, but a non-empty rating leaves the icon untouched;
            // setMovieRatingIcon supplies it.
            this.movieRateIcon.setImageResource(0);
            this.movieRatingText.setText("");
            this.ratingLayout.setVisibility(View.GONE);
        }

    }

    public void setMovieRatingIcon(int resId) {
        this.movieRateIcon.setImageResource(resId);
    }

    public void setMovieTitle(String movieTitle) {
        this.movieTitle.setText(movieTitle);
    }

    public void setOffShelfText(String offShelfDate) {
        // Label, text and their layout are shown or hidden together, and the text is blanked when
        // hidden.
        if (offShelfDate != null && !offShelfDate.equals("") && !offShelfDate.equalsIgnoreCase("null")) {
            this.offShelfLabel.setVisibility(View.VISIBLE);
            this.offShelfText.setText(offShelfDate);
            this.offShelfText.setVisibility(View.VISIBLE);
            this.offShelfLayout.setVisibility(View.VISIBLE);
        } else {
            this.offShelfText.setText("");
            this.offShelfText.setVisibility(View.GONE);
            this.offShelfLabel.setVisibility(View.GONE);
            this.offShelfLayout.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener actorItemClickListener = null;

    public void setOnActorItemClickListener(View.OnClickListener onClickListener){
        this.actorItemClickListener = onClickListener;
    }

    public void setParentalControlDepiction(String pcd) {
        this.parentalControlText.setText(pcd);
    }

    /**
     * Rendering of the icon list into the text view is left to PaymentIconHelper.
     */
    public void setPosterBannerToShowPaymentIcon(ArrayList<String> iconArr) {
        PaymentIconHelper.showPaymentIcons(this.paymentIconText, iconArr);
    }

    /**
     * The argument must not be null; only the exact empty string hides the price row, while
     * whitespace keeps it visible.
     */
    public void setPrice(String price) {
        if (price.equalsIgnoreCase("")) {
            this.priceLayout.setVisibility(View.GONE);
        } else {
            this.priceLayout.setVisibility(View.VISIBLE);
        }

        // The price is parsed as HTML, so markup in the string is rendered and entities are
        // decoded.
        this.priceText.setText(Html.fromHtml(price));
    }

    public void setPromoteIconDrawable(Drawable drawable) {
        this.promoteIcon.setImageDrawable(drawable);
    }

    public void setPromoteIconResource(int resId) {
        this.promoteIcon.setImageResource(resId);
    }

    public void setPromoteIconUrl(String promoteIconUrl) {
        // A URL ending in '/' is rejected because basename would give an empty cache file name.
        if (promoteIconUrl != null && !promoteIconUrl.equals("") && !promoteIconUrl.endsWith("/")) {
            this.promoteIconUrl = promoteIconUrl;
            this.promoteIcon.setImageDrawable((Drawable)null);
            this.handler.removeCallbacks(this.promoteIconLoader);
            this.handler.postDelayed(this.promoteIconLoader, 200L);
        } else {
            // Clears the icon and cancels any pending load, but promoteIconUrl keeps its previous
            // value.
            this.promoteIcon.setImageDrawable((Drawable)null);
            this.handler.removeCallbacks(this.promoteIconLoader);
        }

    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation.setText(pronunciation);
    }

    public void setProviderImageDrawable(Drawable drawable) {
        this.providerImage.setImageDrawable(drawable);
    }

    public void setProviderImageResource(int resId) {
        this.providerImage.setImageResource(resId);
    }

    public void setProviderImageUrl(String providerImageUrl) {
        // Unlike the poster setter, this keeps the current logo on screen until the new one
        // arrives.
        if (providerImageUrl != null && !providerImageUrl.equals("")) {
            this.providerImageUrl = providerImageUrl;
            // The same remove-then-post pattern as the poster debounces repeated calls within 200
            // ms.
            this.handler.removeCallbacks(this.providerLoader);
            this.handler.postDelayed(this.providerLoader, 200L);
        }

    }

    public void setReleaseYear(String releaseYear) {
        this.releaseYear.setText(releaseYear);
        // Only null and empty hide the row here; the literal "null" would be shown.
        if (releaseYear != null && !releaseYear.equals("")) {
            this.releaseYearLayout.setVisibility(View.VISIBLE);
        } else {
            this.releaseYearLayout.setVisibility(View.GONE);
        }

    }

    public void setResolutionIconDrawable(Drawable drawable) {
        this.resolutionIcon.setImageDrawable(drawable);
    }

    public void setResolutionIconResource(int resId) {
        this.resolutionIcon.setImageResource(resId);
    }

    public void setScoreForRating(float score) {
        // The bar gets half the score; for example, 7.0 puts 3.5 on the bar and the text reads "★
        // 評分 7.0/10", because float concatenation always prints a decimal.
        this.ratingBar.setRating(score / 2.0F);
        if (score > 0.0F) {
            // Scores of zero or below clear the text, but the bar is still set to half that value.
            this.scoreText.setText(Html.fromHtml("★ 評分 " + score + "/10"));
        } else {
            this.scoreText.setText("");
        }

    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle.setText(subTitle);
        if (subTitle != null && !subTitle.equalsIgnoreCase("null") && !subTitle.equals("")) {
            this.subTitleLayout.setVisibility(View.VISIBLE);
        } else {
            this.subTitleLayout.setVisibility(View.GONE);
        }

    }

    public void setSynopsis(String synopsis) {
        this.synopsis.setText(synopsis);
        if (synopsis != null && !synopsis.equals("") && !synopsis.equalsIgnoreCase("null")) {
            this.synopsisLayout.setVisibility(View.VISIBLE);
        } else {
            this.synopsisLayout.setVisibility(View.GONE);
        }

    }

    public void setType(String type) {
        this.type.setText(type);
        if (type != null && !type.equals("") && !type.equalsIgnoreCase("null")) {
            this.typeLayout.setVisibility(View.VISIBLE);
        } else {
            this.typeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Applies the same separator choice and length limits (8 for the ideographic comma, 9 for '/')
     * as setCountryForLiTVVod, writes to the type text, leaves typeLayout's visibility unchanged,
     * and must not receive null.
     */
    public void setTypeForLiTVVod(String type) {
        StringBuilder value;
        int count;
        if (type.contains("、")) {
            String[] array = type.split("、");
            value = new StringBuilder(array[0]);

            for(count = 1; count < array.length; ++count) {
                if (value.length() + array[count].length() < 8) {
                    value.append('/').append(array[count]);
                }
            }
        } else {
            String[] array = type.split("/");
            value = new StringBuilder(array[0]);

            for(count = 1; count < array.length; ++count) {
                if (value.length() + array[count].length() < 9) {
                    value.append('/').append(array[count]);
                }
            }
        }

        this.type.setText(value.toString());
    }

    /**
     * This runs on the main looper. With no connected network it does not load: it resets the
     * retry count and checks again every second for as long as the network stays down and the view
     * stays attached.
     */
    final private Runnable promoteIconLoader = new Runnable() {
        public void run() {
            ConnectivityManager cm = (ConnectivityManager)VodContentDetailView.this.context.getSystemService("connectivity");
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                // The URL's last path segment names the cache file, so two URLs that end in the
                // same file name share a cache entry.
                String cacheFileName = VodContentDetailView.this.basename(VodContentDetailView.this.promoteIconUrl);
                ImageCache.getInstance().load(VodContentDetailView.this.context, VodContentDetailView.this.promoteIconUrl, cacheFileName, VodContentDetailView.this.promoteIconCallback);
            } else {
                VodContentDetailView.this.promoteIconRetry = 0;
                VodContentDetailView.this.handler.removeCallbacks(VodContentDetailView.this.promoteIconLoader);
                VodContentDetailView.this.handler.postDelayed(VodContentDetailView.this.promoteIconLoader, 1000L);
            }

        }
    };
    final private ImageListener promoteIconCallback = new ImageListener() {
        public void onError(String url) {
            // Each failure reloads at once with no delay, using the current URL field rather than
            // the url passed in. The counter goes 0 to 5 over five retries, and the sixth failure
            // resets it without loading, so one image gets at most six attempts.
            if (VodContentDetailView.this.promoteIconRetry < 5) {
                ++VodContentDetailView.this.promoteIconRetry;
                String cacheFileName = VodContentDetailView.this.basename(VodContentDetailView.this.promoteIconUrl);
                ImageCache.getInstance().load(VodContentDetailView.this.context, VodContentDetailView.this.promoteIconUrl, cacheFileName, VodContentDetailView.this.promoteIconCallback);
            } else {
                VodContentDetailView.this.promoteIconRetry = 0;
            }

        }

        public void onLoaded(String url, byte[] imageArray, Boolean fromFile) {
            VodContentDetailView.this.promoteIconRetry = 0;
            // A result whose URL no longer matches is dropped, so a slow load for an older URL
            // cannot replace a newer image; the counter is reset either way.
            if (url.equals(VodContentDetailView.this.promoteIconUrl)) {
                final Drawable drawable = ImageCache.toDrawable(VodContentDetailView.this.context.getResources(), imageArray);
                // The view is updated through the main-looper handler, so it is touched on the UI
                // thread whatever thread delivers the callback.
                VodContentDetailView.this.handler.post(new Runnable() {
                    public void run() {
                        VodContentDetailView.this.promoteIcon.setImageDrawable(drawable);
                    }
                });
            }

        }
    };

    /**
     * Loads the poster in the same way as promoteIconLoader: it loads when a network is connected
     * and otherwise resets movieImageRetry and checks again after 1000 ms.
     */
    final private Runnable movieImageLoader = new Runnable() {
        public void run() {
            ConnectivityManager cm = (ConnectivityManager)VodContentDetailView.this.context.getSystemService("connectivity");
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                String cacheFileName = VodContentDetailView.this.basename(VodContentDetailView.this.movieImageUrl);
                ImageCache.getInstance().load(VodContentDetailView.this.context, VodContentDetailView.this.movieImageUrl, cacheFileName, VodContentDetailView.this.movieImageCallback);
            } else {
                VodContentDetailView.this.movieImageRetry = 0;
                VodContentDetailView.this.handler.removeCallbacks(VodContentDetailView.this.movieImageLoader);
                VodContentDetailView.this.handler.postDelayed(VodContentDetailView.this.movieImageLoader, 1000L);
            }

        }
    };
    /**
     * Retries and stale-result checks work like the promote icon listener, but use movieImageUrl,
     * movieImageRetry and movieImage.
     */
    final private ImageListener movieImageCallback = new ImageListener() {
        public void onError(String url) {
            if (VodContentDetailView.this.movieImageRetry < 5) {
                ++VodContentDetailView.this.movieImageRetry;
                String cacheFileName = VodContentDetailView.this.basename(VodContentDetailView.this.movieImageUrl);
                ImageCache.getInstance().load(VodContentDetailView.this.context, VodContentDetailView.this.movieImageUrl, cacheFileName, VodContentDetailView.this.movieImageCallback);
            } else {
                VodContentDetailView.this.movieImageRetry = 0;
            }

        }

        public void onLoaded(String url, byte[] imageArray, Boolean fromFile) {
            VodContentDetailView.this.movieImageRetry = 0;
            if (url.equals(VodContentDetailView.this.movieImageUrl)) {
                final Drawable drawable = ImageCache.toDrawable(VodContentDetailView.this.context.getResources(), imageArray);
                VodContentDetailView.this.handler.post(new Runnable() {
                    public void run() {
                        VodContentDetailView.this.movieImage.setImageDrawable(drawable);
                    }
                });
            }

        }
    };
    /**
     * The provider logo loader; it uses providerImageUrl and providerRetry and follows the same
     * connectivity wait as the other two loaders.
     */
    final private Runnable providerLoader = new Runnable() {
        public void run() {
            ConnectivityManager cm = (ConnectivityManager)VodContentDetailView.this.context.getSystemService("connectivity");
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                String cacheFileName = VodContentDetailView.this.basename(VodContentDetailView.this.providerImageUrl);
                ImageCache.getInstance().load(VodContentDetailView.this.context, VodContentDetailView.this.providerImageUrl, cacheFileName, VodContentDetailView.this.providerCallback);
            } else {
                VodContentDetailView.this.providerRetry = 0;
                VodContentDetailView.this.handler.removeCallbacks(VodContentDetailView.this.providerLoader);
                VodContentDetailView.this.handler.postDelayed(VodContentDetailView.this.providerLoader, 1000L);
            }

        }
    };
    /**
     * Retries the provider logo up to five times and then resets providerRetry; a result is
     * applied only while its URL equals providerImageUrl.
     */
    final private ImageListener providerCallback = new ImageListener() {
        public void onError(String url) {
            if (VodContentDetailView.this.providerRetry < 5) {
                ++VodContentDetailView.this.providerRetry;
                String cacheFileName = VodContentDetailView.this.basename(VodContentDetailView.this.providerImageUrl);
                ImageCache.getInstance().load(VodContentDetailView.this.context, VodContentDetailView.this.providerImageUrl, cacheFileName, VodContentDetailView.this.providerCallback);
            } else {
                VodContentDetailView.this.providerRetry = 0;
            }

        }

        public void onLoaded(String url, byte[] imageArray, Boolean fromFile) {
            VodContentDetailView.this.providerRetry = 0;
            if (url.equals(VodContentDetailView.this.providerImageUrl)) {
                final Drawable drawable = ImageCache.toDrawable(VodContentDetailView.this.context.getResources(), imageArray);
                VodContentDetailView.this.handler.post(new Runnable() {
                    public void run() {
                        VodContentDetailView.this.providerImage.setImageDrawable(drawable);
                    }
                });
            }

        }
    };

    /**
     * Every post and removal uses this one main-looper handler and the same runnable instances,
     * which is what lets removeCallbacks cancel a pending load.
     */
    final private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Detaching cancels the loaders, so they do not recheck forever while offline; attaching again
     * restarts those whose image is still missing.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A load restarts only when a URL was set and its view shows nothing, so an image that is
        // already loaded is not fetched again.
        if (!this.promoteIconUrl.equals("") && this.promoteIcon.getDrawable() == null) {
            this.handler.removeCallbacks(this.promoteIconLoader);
            this.handler.postDelayed(this.promoteIconLoader, 200L);
        }
        if (!this.movieImageUrl.equals("") && this.movieImage.getDrawable() == null) {
            this.handler.removeCallbacks(this.movieImageLoader);
            this.handler.postDelayed(this.movieImageLoader, 200L);
        }
        if (!this.providerImageUrl.equals("") && this.providerImage.getDrawable() == null) {
            this.handler.removeCallbacks(this.providerLoader);
            this.handler.postDelayed(this.providerLoader, 200L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the posted runnables are removed; an ImageCache load already in progress is not
        // cancelled here and can still post its drawable.
        this.handler.removeCallbacks(this.promoteIconLoader);
        this.handler.removeCallbacks(this.movieImageLoader);
        this.handler.removeCallbacks(this.providerLoader);
        super.onDetachedFromWindow();
    }
} // VodContentDetailView
