/*
 * Fills a TV-style content-detail panel for one item: a poster, promotion and provider images,
 * titles, a metadata line, pronunciation and country text, genre, rating, description and awards.
 * It can swap that panel for an actor menu. The layout is inflated into the view itself, and child
 * views are looked up once in the constructor. The metadata line and the pronunciation line build
 * up in builders through repeated setter calls. They reach the screen only when applyFilmInfo and
 * applyPronunciation run, so callers go clear, then setters, then the apply methods. showContent
 * and showActorMenu toggle the two panels and record the choice in actorMenuShown. Clicks and
 * focus changes go to listeners from the base class and to the actor click listener.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.normedex.lib.view.DimenIds;
import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ViewIds;


import java.util.ArrayList;



import model.ItemInfo;

import androidx.core.content.ContextCompat;

import card.ContentDetailBaseView;
import baseview.FocusableView;
import card.PaymentIconHelper;

import listener.ActorItemFocusListener;

/**
 * For V4 Content Detail
 */
public class VodContentDetailViewV4 extends ContentDetailBaseView {
    private Context context = null;
    private ViewGroup rootView = null;
    private final RelativeLayout layout = null;
    private ImageView movieImage = null;
    private ImageView promoteIcon = null;
    private TextView paymentIcons = null;
    private TextView infoText = null;
    private TextView offShelfText = null;

    private ImageView providerImage = null;

    private TextView movieTitle = null;
    private TextView movieEngTitle = null;

    private ConstraintLayout contentLayout = null;
    private TextView titleLine = null;
    /**
     * Collects title-line pieces from appendText, appendIconText and setFilmLength; the TextView
     * sees them only after applyFilmInfo, and clear replaces the builder so the next item starts
     * empty.
     */
    private SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

    private TextView pronunciationText = null;
    /**
     * Collects country and pronunciation text until applyPronunciation copies it to
     * pronunciationText as a plain String.
     */
    private StringBuilder pronunciationBuilder = new StringBuilder();

    private TextView genre = null;
    private TextView parentalControl = null;

    private TextView description = null;

    private TextView awards = null;

    private LiTVMenuPageViewActor actorMenu = null;
    /**
     * Set only by showContent and showActorMenu, so it reports which of the two panels was made
     * visible last.
     */
    private boolean actorMenuShown = false;

    private final boolean isEnabled = true;

    /**
     * A null drawable empties the view and cancels any pending Glide request on it, so an earlier
     * load cannot land later. Otherwise the drawable is drawn with a 100 ms cross-fade and corners
     * rounded to the poster radius dimension.
     */
    private void loadDrawable(Drawable drawable, ImageView imageView) {
        try {
            if (drawable == null) {
                imageView.setImageDrawable(null);
                Glide.with(getContext()).clear(imageView);
                return;
            }
            int corner = getResources().getDimensionPixelOffset(
                    DimenIds.POSTER_CORNER_RADIUS);
            Glide.with(getContext())
                    .load(drawable)
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .apply(RequestOptions.bitmapTransform(
                            new RoundedCorners(corner)))
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as loadDrawable, but any id of zero or below counts as no image.
     */
    private void loadImageResource(int resource, ImageView imageView) {
        try {
            if (resource <= 0) {
                imageView.setImageDrawable(null);
                Glide.with(getContext()).clear(imageView);
                return;
            }
            int corner = getResources().getDimensionPixelOffset(
                    DimenIds.POSTER_CORNER_RADIUS);
            Glide.with(getContext())
                    .load(resource)
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .apply(RequestOptions.bitmapTransform(
                            new RoundedCorners(corner)))
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    private void loadImageUrl(String url, ImageView imageView) {
        try {
            // A null or empty URL is treated as no image, the same way loadDrawable treats a null
            // drawable.
            if (url == null || url.equals("")) {
                imageView.setImageDrawable(null);
                Glide.with(getContext()).clear(imageView);
                return;
            }
            int corner = getResources().getDimensionPixelOffset(
                    DimenIds.POSTER_CORNER_RADIUS);
            Glide.with(getContext())
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .apply(RequestOptions.bitmapTransform(
                            new RoundedCorners(corner)))
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * Reset all content/images and re-show the content instead of actor menu
     */
    public void clear() {
        // Hides the actor buttons and resets their focus first, so the next item opens with no
        // stale actor selection. Payment icons fall back to background level 0.
        try {
            actorMenu.hideAllButtons();
            actorMenu.resetFocus();
            offShelfText.setText("");
            offShelfText.setVisibility(View.GONE);
            movieTitle.setText("");
            movieEngTitle.setText("");
            infoText.setText("");
            paymentIcons.setText("");
            paymentIcons.getBackground().setLevel(0);

            Drawable drawable = movieImage.getDrawable();
            if (drawable != null) {
                // Detaching the callback stops the old drawable from invalidating this view after
                // it is removed; the same is done for all three image views.
                drawable.setCallback(null);
            }
            movieImage.setImageDrawable(null);

            drawable = promoteIcon.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            promoteIcon.setImageDrawable(null);

            drawable = providerImage.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            providerImage.setImageDrawable(null);

            // New builders rather than cleared ones, so the text of the next item never starts
            // with the previous item's pieces.
            spanBuilder = new SpannableStringBuilder();
            titleLine.setText("");

            pronunciationBuilder = new StringBuilder();
            pronunciationText.setText("");

            genre.setText("");
            parentalControl.setText("");
            description.setText("");
            awards.setText("");

            // Show content
            showContent();

            // Cancel pending image loads so a late result cannot repaint the previous item.
            Glide.with(getContext()).clear(movieImage);
            Glide.with(getContext()).clear(promoteIcon);
            Glide.with(getContext()).clear(providerImage);
        } catch (Exception e) {
            // Any failure during the reset is only printed, so clear returns normally and the
            // remaining steps after the failing one are skipped.
            e.printStackTrace();
        }
    }

    public void showContent() {
        // Hides the actor menu and shows the content layout, the reverse of showActorMenu; the
        // flag keeps isActorMenuShown in step with what is on screen.
        actorMenu.setVisibility(View.GONE);

        contentLayout.setVisibility(View.VISIBLE);
        actorMenuShown = false;
    }

    public boolean isActorMenuShown() {
        return actorMenuShown;
    }

    private View.OnClickListener actorClickListener = null;
    private View selectedView = null;

    /**
     * The stored view is marked selected by onFocusChange whenever a FocusableView gains focus,
     * and the actor menu uses it as its anchor.
     */
    public void setActorFocusView(View v, ActorItemFocusListener listener) {
        selectedView = v;
        this.actorMenu.setAnchor(v, listener);
    }

    /**
     * Append an icon to Span Builder
     */
    public void appendIconText(String text, int resource) {
        // Zero means no icon, so nothing at all is appended, not even the separator.
        if (resource == 0) {
            return;
        }
        try {
            Drawable drawable = ContextCompat.getDrawable(getContext(), resource);
            if (drawable != null) {
                // Converts 20 dp to pixels; at a density of 2.0 the icon becomes 40 by 40 px.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                drawable.setBounds(0, 0, size, size);

                // The separator ends in a space, and the image span covers only that last
                // character. "Drama" becomes "Drama |  " with the icon drawn over the final space,
                // then " " and the text follow.
                spanBuilder.append(" |  ");
                ImageSpan span;
                // Centre alignment for ImageSpan exists only from API 29; older systems fall back
                // to baseline alignment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    span = new ImageSpan(drawable, ImageSpan.ALIGN_CENTER);
                } else {
                    span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                }
                spanBuilder.setSpan(span, spanBuilder.length() - 1, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanBuilder.append(" ");
                spanBuilder.append(text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both strings are added with no separator; callers supply their own " | " if needed.
     */
    public void appendText(String text1, String text2) {
        spanBuilder.append(text1).append(text2);
    }

    public void showActorMenu() {
        actorMenu.setVisibility(View.VISIBLE);

        contentLayout.setVisibility(View.GONE);
        actorMenuShown = true;
    }

    /**
     * Pushes everything appended since the last clear to the title line in one call.
     */
    public void applyFilmInfo() {
        titleLine.setText(spanBuilder);
    }

    public void applyPronunciation() {
        pronunciationText.setText(pronunciationBuilder.toString());
    }

    /**
     * The layout is inflated with this view as its parent, so the children found below belong to
     * this view and are looked up once here.
     */
    public VodContentDetailViewV4(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(LayoutIds.VOD_CONTENT_DETAIL_LAYOUT, this);
        movieImage = (ImageView) rootView.findViewById(ViewIds.MOVIE_IMAGE);
        promoteIcon = (ImageView) rootView.findViewById(ViewIds.PROMOTE_ICON);
        paymentIcons = (TextView) rootView.findViewById(ViewIds.PAYMENT_ICONS);
        infoText = (TextView) rootView.findViewById(ViewIds.INFO_TEXT);

        movieTitle = (TextView) rootView.findViewById(ViewIds.MOVIE_TITLE);
        movieEngTitle = (TextView) rootView.findViewById(ViewIds.MOVIE_ENG_TITLE);

        providerImage = (ImageView) rootView.findViewById(ViewIds.PROGRAM_PROVIDER_IMAGE);
        offShelfText = (TextView) rootView.findViewById(ViewIds.OFF_SHELF_TEXT);
        contentLayout = (ConstraintLayout) rootView.findViewById(ViewIds.CONTENT_HORIZONTAL_LAYOUT);
        titleLine = (TextView) rootView.findViewById(ViewIds.MOVIE_TITLE_LINE);
        pronunciationText = (TextView) rootView.findViewById(ViewIds.MOVIE_PRONOUNCE);
        genre = (TextView) rootView.findViewById(ViewIds.MOVIE_GENRE_TEXT);
        parentalControl = (TextView) rootView.findViewById(ViewIds.PARENTAL_CONTROL_TEXT);
        description = (TextView) rootView.findViewById(ViewIds.DESCRIPTION_TEXT);
        awards = (TextView) rootView.findViewById(ViewIds.AWARD_TEXT);

        actorMenu = rootView.findViewById(ViewIds.ACTOR_LIST);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        return super.dispatchKeyEvent(event);
    }
    /**
     * When the actor menu has no remembered focus, its focus is reset first and the view that then
     * holds focus is returned.
     */
    public View getActorLastFocusView(){
        View v = actorMenu.getLastedFocusView();
        if (v == null){
            actorMenu.resetFocus();
            v = actorMenu.getFocusedView();
        }
        return v;
    }

    /**
     * The base class handles the click first, then the inherited click listener, then the actor
     * listener set through setOnActorItemClickListener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        if (actorClickListener != null) {
            actorClickListener.onClick(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        // Only FocusableView children mark the anchor from setActorFocusView as selected; losing
        // focus does not clear it.
        if (hasFocus && v instanceof FocusableView) {
            if (selectedView != null)
                selectedView.setSelected(true);
        }
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    public void setActor(ArrayList<ItemInfo> data) {
        actorMenu.setData(data);
    }

    public void setAwards(String data) {
        awards.setText(data);
    }

    public void setCaption(String data) {

    }

    /**
     * The country is appended without a separator. Calling it before setPronunciation gives "USA |
     * abc", because setPronunciation adds " | " only when the builder is not empty.
     */
    public void setCountry(String data) {
        if (data != null && !data.equals("")) {
            pronunciationBuilder.append(data);
        }
    }

    public void setDescription(String data) {
        description.setText(data);
    }

    @Deprecated
    public void setDueDate(String data) {
        // Skips null, empty, the word "null" in any case, and text starting with "ERR" or "err",
        // leaving the previous info text in place.
        if (data != null && !data.equals("") && !data.equalsIgnoreCase("null")
                && !data.startsWith("ERR") && !data.startsWith("err")) {
            infoText.setText(data);
        }
    }

    public void setFilmLength(String data) {
        if (data != null && !data.equals("")) {
            // A length of "120" adds " | 120分鐘" to the title line, which shows after
            // applyFilmInfo.
            spanBuilder.append(" | ").append(data).append("分鐘");
        }
    }

    public void setGenre(String data) {
        genre.setText(data);
    }

    public void setHdOrSd(String data) {

    }

    public void setLeftViewVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE, so the left column keeps its space while hidden.
        movieImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        infoText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        promoteIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        paymentIcons.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        offShelfText.setVisibility(visible ? View.INVISIBLE : View.INVISIBLE);
        // The off-shelf label comes back only when it holds text other than empty or "null".
        CharSequence txtOffTime = offShelfText.getText();
        if (txtOffTime == null) {
            return;
        }
        String txtOffTimeString = txtOffTime.toString();
        if (txtOffTimeString == null) {
            return;
        }
        if (!txtOffTimeString.equalsIgnoreCase("") && !txtOffTimeString.equalsIgnoreCase("null")) {
            offShelfText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setMoreInformation(String data) {
        // Null or empty data leaves the current info text unchanged rather than blanking it.
        if (data != null && !data.equals("")) {
            infoText.setText(data);
        }
    }

    public void setMovieEngTitle(String data) {
        movieEngTitle.setText(data);
    }

    /**
     * Sets the image directly, without Glide, the cross-fade or rounded corners, unlike
     * setMovieImageUrl.
     */
    public void setMovieImageDrawable(Drawable drawable) {
        movieImage.setImageDrawable(drawable);
    }

    public void setMovieImageResource(int resourceId) {
        movieImage.setImageResource(resourceId);
    }

    public void setMovieImageUrl(String url) {
        loadImageUrl(url, movieImage);
    }

    public void setMovieTitle(String data) {
        movieTitle.setText(data);
    }

    public void setOffShelfText(String text) {
        // The text gets its label prefix and is shown only while the poster is visible, so it
        // follows setLeftViewVisible. Missing or "null" text removes it from the layout with GONE.
        if (text != null && !text.equals("") && !text.equalsIgnoreCase("null")) {
            offShelfText.setText("下架日 : " + text);
            offShelfText.setVisibility(movieImage.getVisibility() == View.VISIBLE ?
                    View.VISIBLE : View.GONE);
        } else {
            offShelfText.setVisibility(View.GONE);
        }
    }

    public void setOnActorItemClickListener(View.OnClickListener listener) {
        actorClickListener = listener;
        // The same listener is kept for onClick and wrapped as the actor menu's item click
        // handler, so menu items report their own view to it.
        actorMenu.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void setParentalControlDepiction(String data) {
        // GONE on empty data collapses the row instead of leaving a blank gap.
        if (data != null && !data.equals("")) {
            parentalControl.setText(data);
            parentalControl.setVisibility(View.VISIBLE);
        } else {
            parentalControl.setVisibility(View.GONE);
            parentalControl.setText("");
        }
    }

    public void setPosterBannerToShowPaymentIcon(ArrayList<String> contents) {
        // Turning the content list into icon text and a background level is left to
        // PaymentIconHelper.
        PaymentIconHelper.applyPaymentIcons(paymentIcons, contents);
    }

    public void setPrice(String data) {

    }

    public void setPromoteIconDrawable(Drawable drawable) {
        loadDrawable(drawable, promoteIcon);
    }

    public void setPromoteIconResource(int resourceId) {
        loadImageResource(resourceId, promoteIcon);
    }

    public void setPromoteIconUrl(String url) {
        loadImageUrl(url, promoteIcon);
    }

    public void setPronunciation(String data) {
        if (data != null && !data.equals("")) {
            // Adds " | " only between pieces: "abc" after an empty builder stays "abc", and after
            // "USA" it becomes "USA | abc".
            if (pronunciationBuilder.length() > 0) {
                pronunciationBuilder.append(" | ");
            }
            pronunciationBuilder.append(data);
        }
    }

    public void setProviderImageDrawable(Drawable drawable) {
        // Direct assignment with no Glide request, so it does not cancel a load started by
        // setProviderImageUrl.
        providerImage.setImageDrawable(drawable);
    }

    public void setProviderImageResource(int resourceId) {
        providerImage.setImageResource(resourceId);
    }

    public void setProviderImageUrl(String url) {
        loadImageUrl(url, providerImage);
    }

    @Deprecated(since = "都去用setMoreInformation吧，在 ProgramInformationViewV4組合")
    public void setScoreForRating(float score) {
        // A score of 8.5 shows "★ 評分 8.5/10" passed through Html.fromHtml; zero or a negative
        // score empties the info text.
        if (score > 0) {
            infoText.setText(
                    Html.fromHtml("★ 評分 " + score + "/10"));
        } else {
            infoText.setText("");
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public void setTypeForLiTVVod(String data) {

    }


}
