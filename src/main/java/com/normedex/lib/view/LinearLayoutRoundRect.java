/*
 * Draws a LinearLayout as a rounded rectangle with a fill and a border, and swaps it among a
 * normal, a focus and a selected background. The constructor reads the display metrics and may
 * lower the density. It then scales the corner radius and the 50 dp minimum size to pixels and
 * calls setTransparent(false). setTransparent builds three RoundRectBorderDrawable instances, with
 * colours chosen by the transparent flag and VersionChecker. It wraps each one in a
 * StateListDrawable through createStateDrawable and installs the normal one. setSelected and
 * setFocusBackground only pick among those stored lists, and setViewBackground installs the pick,
 * or a fallback resource when BuildInfo.isFreeTv() is true.
 */
package com.normedex.lib.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.config.BuildInfo;
import version.VersionChecker;

public class LinearLayoutRoundRect extends LinearLayout {
    /**
     * Density used for every dp-to-pixel step here and inside RoundRectBorderDrawable; after
     * initDisplayMetrics it may hold 1.5 instead of the reported value.
     */
    float density;
    int sdkVersion;
    private Context context;

    /**
     * Starts as 22 dp and is converted to pixels in place by initDisplayMetrics, e.g. 33 px at
     * density 1.5, so that conversion must run exactly once.
     */
    private int cornerRadius = 22;
    /**
     * Border widths in dp; RoundRectBorderDrawable multiplies them by density, so 4 becomes 6 px
     * at 1.5.
     */
    private final int cornerStrokeWidth = 4;
    private final int focusStrokeWidth = 4;
    private final int selectedStrokeWidth = 4;
    /**
     * ARGB colours in the form Paint.setColor takes; setTransparent uses the unprefixed fill and
     * border colours when VersionChecker returns 0 and the alt-prefixed ones otherwise.
     */
    private final int translucentFillColor = 0xaa24062c;
    private final int opaqueFillColor = 0xff24062c;
    private final int normalBorderColor = 0xff7e56c5;
    private final int secondaryFillColor = 0xaa24062c;
    private final int secondaryStrokeColor = 0xff24062c;
    private final int focusBorderColor = 0xffffff00;
    private final int tertiaryFillColor = 0xaa24062c;
    private final int tertiaryStrokeColor = 0xff24062c;
    private final int selectedBorderColor = 0xff669900;
    private final int altTranslucentFillColor = 0xaa24062c;
    private final int altOpaqueFillColor = 0xff24062c;
    private final int altNormalBorderColor = 0xff745c90;
    private final int quinaryFillColor = 0xaa24062c;
    private final int quinaryStrokeColor = 0xff24062c;
    private final int altFocusBorderColor = 0xffffff00;
    private final int senaryFillColor = 0xaa24062c;
    private final int senaryStrokeColor = 0xff24062c;
    private final int altSelectedBorderColor = 0xff669900;

    private int screenWidth;
    private int screenHeight;

    /**
     * True only when the display reports density 2 at exactly 1920 by 1080 pixels; density then
     * becomes 1.5, so every size scaled here shrinks by a quarter.
     */
    private boolean isLargeTvScreen = false;

    public LinearLayoutRoundRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplayMetrics(context);
    }

    private void initDisplayMetrics(Context context) {
        sdkVersion = Build.VERSION.SDK_INT;
        this.context = context;
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Both pixel sizes must match exactly in this order, so a display reporting 1080 wide by
        // 1920 high does not qualify.
        isLargeTvScreen = density == 2 && screenWidth == 1920 && screenHeight == 1080;
        if (isLargeTvScreen) {
            density = 1.5f;
        }
        // Must come after the density override so the radius uses the adjusted value: 22 × 1.5 =
        // 33 px rather than 44.
        cornerRadius = (int) (cornerRadius * density);
        // 50 dp minimum in each direction, e.g. 75 px at density 1.5.
        setMinimumHeight((int) (50 * density));
        setMinimumWidth((int) (50 * density));
        setPadding(0, 0, 0, 0);

        // Builds and installs the backgrounds; the three state-list fields stay null until this
        // runs, and setSelected and setFocusBackground rely on them.
        setTransparent(false);
    }

    /**
     * setBackground exists from API 16; setViewBackground routes here only at or above Jelly Bean.
     */
    @TargetApi(16)
    private void setThisBackground(Drawable background) {
        setBackground(background);
    }

    /**
     * Pre-API-16 setter that setViewBackground uses below Jelly Bean.
     */
    @SuppressWarnings("deprecation")
    private void setThisBackgroundDrawable(Drawable background) {
        setBackgroundDrawable(background);
    }

    @Override
    public void setSelected(boolean selected) {
        // The new list is installed before the superclass records the selection, so the state
        // refresh that follows applies to this list.
        setViewBackground((selected ? selectedBackground : normalBackground));
        super.setSelected(selected);
    }

    public void setFocusBackground(boolean mFocusable) {
        // Chooses between the focus and normal lists only; it does not change the view's focused
        // state and never shows the selected list.
        setViewBackground(mFocusable ? focusBackground : normalBackground);
    }

    /**
     * With transparent set, the inside uses a translucent fill (alpha 0xaa, partly see-through);
     * otherwise it uses the opaque fill. The border always takes a BorderColor
     * constant, which is what tells normal, focus and selected apart.
     */
    public void setTransparent(Boolean transparent) {
        // Eight values are the x and y radii of the four corners; all equal, so each corner is a
        // quarter circle of cornerRadius pixels.
        float[] outerRadius = {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};

        // With a null inset there is no inner cut-out, so the third argument has no effect and the
        // shape is a solid rounded rectangle.
        RoundRectShape rr = new RoundRectShape(outerRadius, null, outerRadius);

        RoundRectBorderDrawable normalDrawable;
        RoundRectBorderDrawable focusDrawable;
        RoundRectBorderDrawable selectedDrawable;

        // 0 selects the first palette; every other value, including 1, gets the alt
        // palette.
        int version = VersionChecker.getVersion(context);
        if (version == 0) {
            // transparent is a boxed Boolean, so a null argument throws NullPointerException when
            // it is unboxed here.
            if (transparent) {
                normalDrawable = new RoundRectBorderDrawable(rr, translucentFillColor, normalBorderColor, cornerStrokeWidth);
                focusDrawable = new RoundRectBorderDrawable(rr, translucentFillColor, focusBorderColor, focusStrokeWidth);
                selectedDrawable = new RoundRectBorderDrawable(rr, translucentFillColor, selectedBorderColor, selectedStrokeWidth);
            } else {
                normalDrawable = new RoundRectBorderDrawable(rr, opaqueFillColor, normalBorderColor, cornerStrokeWidth);
                focusDrawable = new RoundRectBorderDrawable(rr, opaqueFillColor, focusBorderColor, focusStrokeWidth);
                selectedDrawable = new RoundRectBorderDrawable(rr, opaqueFillColor, selectedBorderColor, selectedStrokeWidth);
            }
        } else if (VersionChecker.getVersion(context) == 1) {
            if (transparent) {
                normalDrawable = new RoundRectBorderDrawable(rr, altTranslucentFillColor, altNormalBorderColor, cornerStrokeWidth);
                focusDrawable = new RoundRectBorderDrawable(rr, altTranslucentFillColor, altFocusBorderColor, focusStrokeWidth);
                selectedDrawable = new RoundRectBorderDrawable(rr, altTranslucentFillColor, altSelectedBorderColor, selectedStrokeWidth);
            } else {
                normalDrawable = new RoundRectBorderDrawable(rr, altOpaqueFillColor, altNormalBorderColor, cornerStrokeWidth);
                focusDrawable = new RoundRectBorderDrawable(rr, altOpaqueFillColor, altFocusBorderColor, focusStrokeWidth);
                selectedDrawable = new RoundRectBorderDrawable(rr, altOpaqueFillColor, altSelectedBorderColor, selectedStrokeWidth);
            }
        } else {
            if (transparent) {
                normalDrawable = new RoundRectBorderDrawable(rr, altTranslucentFillColor, altNormalBorderColor, cornerStrokeWidth);
                focusDrawable = new RoundRectBorderDrawable(rr, altTranslucentFillColor, altFocusBorderColor, focusStrokeWidth);
                selectedDrawable = new RoundRectBorderDrawable(rr, altTranslucentFillColor, altSelectedBorderColor, selectedStrokeWidth);
            } else {
                normalDrawable = new RoundRectBorderDrawable(rr, altOpaqueFillColor, altNormalBorderColor, cornerStrokeWidth);
                focusDrawable = new RoundRectBorderDrawable(rr, altOpaqueFillColor, altFocusBorderColor, focusStrokeWidth);
                selectedDrawable = new RoundRectBorderDrawable(rr, altOpaqueFillColor, altSelectedBorderColor, selectedStrokeWidth);
            }
        }

        // Each list has its own base drawable for the unfocused states but shares focusDrawable
        // for focus, so a focused view shows the focus border whichever list is installed.
        normalBackground = createStateDrawable(context,
                normalDrawable,
                null,
                focusDrawable,
                null
        );
        focusBackground = createStateDrawable(context,
                focusDrawable,
                null,
                focusDrawable,
                null
        );
        selectedBackground = createStateDrawable(context,
                selectedDrawable,
                null,
                focusDrawable,
                null
        );
        // Resets to the normal list, so calling this on a selected view shows the unselected look
        // until setSelected runs again.
        setViewBackground(normalBackground);
    }

    public void setViewBackground(Drawable drawable) {
        // When BuildInfo.isFreeTv() is true, the argument is discarded and every call installs the
        // same fallbackDrawable resource, so the three state lists are never shown.
        if (BuildInfo.isFreeTv()) {
            drawable = getResources().getDrawable(DrawableRes.fallbackDrawable);
        }
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            setThisBackgroundDrawable(drawable);
        } else {
            setThisBackground(drawable);
        }
    }

    /**
     * StateListDrawable uses the first entry whose states are all present on the view, so order
     * matters: an enabled, focused view reaches the second entry before the plain enabled one, and
     * the empty set last catches whatever is left. setTransparent passes null for pressed and
     * disable.
     */
    public static StateListDrawable createStateDrawable(Context context, Drawable normal, Drawable pressed, Drawable focused, Drawable disable) {
        StateListDrawable result = new StateListDrawable();
        result.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        result.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
        result.addState(new int[]{android.R.attr.state_enabled}, normal);
        result.addState(new int[]{android.R.attr.state_focused}, focused);
        result.addState(new int[]{android.R.attr.state_window_focused}, disable);
        result.addState(new int[]{}, normal);
        return result;
    }

    /**
     * Paints the shape twice, first filled with fillColor and then outlined with strokeColor; as a
     * non-static inner class it reads the layout's density field.
     */
    public class RoundRectBorderDrawable extends ShapeDrawable {
        private final Paint fillPaint;
        private final Paint strokePaint;
        private int strokeWidth = 0;

        public RoundRectBorderDrawable(Shape shape, int fillColor, int strokeColor, int strokeWidth) {
            super(shape);
            // Converts the dp width with the outer density and truncates it, e.g. 4 × 1.5 = 6 px.
            this.strokeWidth = (int) (strokeWidth * density);
            // Copies the ShapeDrawable's own paint so its flags carry over; onDraw ignores its
            // paint argument and draws only with these two copies.
            this.fillPaint = new Paint(this.getPaint());
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setColor(fillColor);

            // Copied from the fill paint, so only the style, width and colour differ from it.
            this.strokePaint = new Paint(this.fillPaint);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setStrokeWidth(this.strokeWidth);
            this.strokePaint.setColor(strokeColor);
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            // Takes the size from the drawable's bounds; the canvas is already translated to their
            // top-left corner.
            shape.resize(getBounds().width(), getBounds().height());
            shape.draw(canvas, this.fillPaint);
            Matrix matrix = new Matrix();
            // Maps the full bounds onto a rect inset by half the stroke on each side, so the
            // stroke, which is centred on the outline, stays inside the bounds. With bounds 200 ×
            // 100 and a 6 px stroke the target is (3, 3, 197, 97); integer division drops the half
            // pixel of an odd width.
            matrix.setRectToRect(new RectF(0.0f, 0.0f, getBounds().width(), getBounds().height()),
                    new RectF(this.strokeWidth / 2, this.strokeWidth / 2, getBounds().width() - (this.strokeWidth / 2), getBounds().height() - (this.strokeWidth / 2)),
                    Matrix.ScaleToFit.FILL);
            // Only the outline drawn after this is transformed; the fill above was drawn over the
            // untransformed bounds.
            canvas.concat(matrix);
            shape.draw(canvas, this.strokePaint);
        }
    }

    /**
     * Rebuilt on every setTransparent call; setSelected and setFocusBackground only choose among
     * these.
     */
    StateListDrawable normalBackground;
    StateListDrawable focusBackground;
    StateListDrawable selectedBackground;
}
