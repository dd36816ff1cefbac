/*
 * Sizes a ConstraintLayout from plain width and height attributes and fills it with a fixed
 * background and one positioned ImageView. Construction reads the display metrics and parses any
 * attribute named width or height, which may be a dp or sp number or wrap_content. It converts
 * numeric sizes to pixels, adds the image with its constraints, and copies the size into the
 * layout params. Those params usually arrive only when the view joins a parent, so
 * onAttachedToWindow copies the size again and overrides the width and height the parent's params
 * held.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import c.Attrs;

public class LitvBackground extends ConstraintLayout {
    float density;
    int sdkVersion;

    /**
     * MATCH_PARENT unless an attribute sets it; the field holds dp between readAttributes and the
     * conversion in init, and pixels afterwards.
     */
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    private int screenWidth;
    private int screenHeight;

    public LitvBackground(Context context, AttributeSet attrs){
        // The two-argument form used by layout inflation; it passes Attrs.backgroundStyle as the
        // default style attribute.
        this(context, attrs, Attrs.backgroundStyle);
    }

    public LitvBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.init(context, attrs, defStyleAttr);
    }

    private int parseDimension(String value) {
        int result = -1;
        try {
            value = value.replace("sp","").replace("SP","");
            value = value.replace("dp","").replace("DP","");
            result = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Must come before the conversion below, which assumes width and height still hold raw
        // attribute numbers.
        this.readAttributes(context, attrs);

        // Values other than WRAP_CONTENT and MATCH_PARENT are treated as dp. The compound
        // assignment truncates to int, e.g. 100 at density 1.5 becomes 150.
        if (height != ViewGroup.LayoutParams.WRAP_CONTENT && height != ViewGroup.LayoutParams.MATCH_PARENT) {
            height *= density;
        }
        if (width != ViewGroup.LayoutParams.WRAP_CONTENT && width != ViewGroup.LayoutParams.MATCH_PARENT) {
            width *= density;
        }

        // The image margins and size go through dpToPx, which needs the density read above.
        this.setupChildViews();
        this.applyLayoutParams();
        this.onConfigured();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Scans every attribute by name; names other than width and height are ignored, and a
            // later duplicate overwrites an earlier one.
            int count = attrs.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attributeName = attrs.getAttributeName(i);
                String attributeValue = attrs.getAttributeValue(i);
                switch (attributeName) {
                    case "width": {
                        // Only wrap_content is matched as a word; match_parent fails parsing and
                        // leaves the current value, which defaults to MATCH_PARENT.
                        if (attributeValue.equalsIgnoreCase("wrap_content")) {
                            width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            int size = parseDimension(attributeValue);
                            // -1 marks a parse failure, so a literal -1 value is ignored as well.
                            if (size != -1){
                                width = size;
                            }
                        }
                        break;
                    }
                    case "height": {
                        if (attributeValue.equalsIgnoreCase("wrap_content")) {
                            height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            int size = parseDimension(attributeValue);
                            if (size != -1){
                                height = size;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    private void setupChildViews() {
        // Background and image both come from fixed drawable resources; the image needs its id
        // before the ConstraintSet below, which addresses views by id.
        this.setBackgroundResource(DrawableRes.backgroundDrawable);
        ImageView imageView = new ImageView(getContext());
        imageView.setId(IdRes.imageView);
        imageView.setBackgroundResource(DrawableRes.imageDrawable);
        addView(imageView);

        ConstraintLayout.LayoutParams imageParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

        // Pin the image to the parent's top-left corner with a fixed size
        ConstraintSet set = new ConstraintSet();
        // 0 here is ConstraintSet.PARENT_ID. At density 2 the image sits 72 px from the top and
        // 176 px from the left and is 160 by 96 px.
        set.connect(imageView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, dpToPx(36));
        set.connect(imageView.getId(), ConstraintSet.LEFT, 0, ConstraintSet.LEFT, dpToPx(88));
        set.constrainHeight(imageView.getId(), dpToPx(48));
        set.constrainWidth(imageView.getId(), dpToPx(80));
        // applyTo writes these constraints into the image's layout params.
        set.applyTo(this);
    }

    private void onConfigured() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor runs before the parent gives the view its layout params.
        this.applyLayoutParams();
    }

    private void applyLayoutParams() {
        // Does nothing while no layout params are attached. Any parent's params take the size.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params != null) {
            // setLayoutParams below requests a new layout with these pixel sizes.
            params.width = this.width;
            params.height = this.height;
            this.setLayoutParams(params);
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 36 dp is 54 px at density 1.5 and 48 px at 1.33.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * density);
    }

}
