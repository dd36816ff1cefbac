/*
 * Styles a focusable Button in one of two themes, chosen in init from VersionChecker. A value of 0
 * gives the version-1 look, built from ButtonBorderDrawable shapes; any other value gives the
 * version-2 look, built from drawable resources. init converts the dp sizes to pixels before the
 * theme method reads them, so the order of steps there matters. Each theme method stores a normal
 * and a selected background, two text ColorStateLists and two icon state lists. setSelected then
 * swaps the background and text colour, and setNextFolder shows or hides the icon.
 */
package com.normedex.lib.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import version.VersionChecker;

public class LitvButton extends Button {
    int sdkVersion;
    float density;

    /**
     * Sizes in dp, converted in place to pixels by init; the V1 fields serve setButtonThemeV1 and
     * the others applyThemeV2.
     */
    private int heightV1 = 50;
    private int widthV1 = 237;
    private int height = 72;
    private int width = 248;

    /**
     * Text sizes stay in sp; the theme methods pass them with COMPLEX_UNIT_SP, so init never
     * multiplies them by density.
     */
    private int textSizeV1 = 35;
    private int textSize = 30;

    private int paddingV1 = 30;
    /**
     * cornerRadius and paddingV1 become the x and y corner radii of the version-1 shape.
     */
    private int cornerRadius = 24;
    /**
     * ARGB colours for Paint and ColorStateList.
     */
    private final int primaryFillColor = 0x0000;
    private final int primaryStrokeColor = 0x0004;
    private final int primaryPressedColor = 0x0000;
    private final int normalFillColor = 0xff4a1b57;
    private final int normalBorderColor = 0xff4a1b57;
    private final int highlightColor = 0xff669900;
    private final int focusBorderColor = 0xffffff00;
    private final int tertiaryStrokeColor = 0xff669900;
    private final int tertiaryPressedColor = 0xff669900;
    private final int lightGrayTextColor = 0xfff1f1f1;
    private final int darkPurpleTextColor = 0xff30083a;
    private final int grayTextColor = 0xffb7b6b6;
    private final int whiteTextColor = 0xffffffff;

    private int screenWidth;
    private int screenHeight;

    private boolean isLargeTvScreen = false;

    public LitvButton(Context context, AttributeSet attrs){
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LitvButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        this.init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle){
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        isLargeTvScreen = density == 2 && screenWidth == 1920 && screenHeight == 1080;

        // The large-screen case lowers density before the scaling below and also shrinks both text
        // sizes; a scaledDensity of exactly 1.15 shrinks only the text sizes.
        if (isLargeTvScreen) {
            density = 1.5f;
            textSizeV1 = 27;
            textSize = 22;
        } else if (getResources().getDisplayMetrics().scaledDensity == 1.15f) {
            textSizeV1 = 30;
            textSize = 24;
        }
        // Compound assignments truncate to int: at density 1.5, widthV1 237 becomes 355, height 72
        // becomes 108 and cornerRadius 24 becomes 36.
        paddingV1 *= density;
        cornerRadius *= density;
        heightV1 *= density;
        widthV1 *= density;
        height *= density;
        width *= density;

        // Runs after the scaling because both theme methods read the pixel sizes; version 1 and
        // every other value take applyThemeV2.
        if (VersionChecker.getVersion(getContext()) == 0) {
            this.setButtonThemeV1(false);
        } else if (VersionChecker.getVersion(getContext()) == 1) {
            this.applyThemeV2();
        } else {
            this.applyThemeV2();
        }

        this.setFocusable(true);
        this.setClickable(true);
        // 10 dp side padding, e.g. 15 px at 1.5; it is set after the theme because installing a
        // background can replace the view's padding with the drawable's own.
        setPadding((int) (10 * this.density), 0, (int) (10 * this.density), 0);
        // Starts with no compound icon.
        setNextFolder(false);
    }

    @TargetApi(16)
    private void setBtnBackground(Drawable background) {
        setBackground(background);
    }

    @SuppressWarnings("deprecation")
    private void setBtnBackgroundDrawable(Drawable background) {
        setBackgroundDrawable(background);
    }

    /**
     * setBackground needs API 16, so older versions use the deprecated setBackgroundDrawable.
     */
    public void setButtonBackground(Drawable drawable) {
        if (sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setBtnBackgroundDrawable(drawable);
        } else {
            setBtnBackground(drawable);
        }
    }

    /**
     * The first matching state set wins: an enabled, focused view takes the focused entry before
     * the plain enabled one, and the empty set last catches the rest. Every call in this class
     * passes null for pressed and disable.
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

    ColorStateList normalTextColor;
    ColorStateList selectedTextColor;
    /**
     * Colours pair with states by index, and the first matching set wins. An enabled, focused
     * button gets pressedTextColor, an enabled unfocused one normalTextColor, and a disabled
     * focused one pressedTextColor. A disabled button in a focused window gets disabledTextColor,
     * and normalTextColor is the catch-all.
     */
    public static ColorStateList createTextColorList (int normalTextColor, int selectedTextColor, int pressedTextColor, int disabledTextColor) {
        final int[] colors = new int[] {
                pressedTextColor,
                normalTextColor,
                pressedTextColor,
                disabledTextColor,
                normalTextColor
        };
        final int[][] states = new int[][]{
                {android.R.attr.state_enabled, android.R.attr.state_focused},
                {android.R.attr.state_enabled},
                {android.R.attr.state_focused},
                {android.R.attr.state_window_focused},
                {}
        };
        return new ColorStateList (states, colors);
    }

    ///region /////////////////// VERSION-1 ///////////////////
    public void setButtonThemeV1(Boolean content) {
        // Selected and focused icons load the same resource twice, so each state list holds its
        // own Drawable instance.
        Drawable nextLevelIcon = getResources().getDrawable(DrawableRes.iconNormal);
        Drawable nextLevelSelectedIcon = getResources().getDrawable(DrawableRes.iconSelected);
        Drawable nextLevelFocusedIcon = getResources().getDrawable(DrawableRes.iconSelected);

        // normalIcon shows iconNormal until focused; selectedIcon shows iconSelected in every
        // state.
        normalIcon = createStateDrawable(getContext(),
                nextLevelIcon,
                null,
                nextLevelSelectedIcon,
                null
        );
        selectedIcon = createStateDrawable(getContext(),
                nextLevelFocusedIcon,
                null,
                nextLevelSelectedIcon,
                null
        );
        // Pairs of x and y radii for the four corners: each corner is elliptical, cornerRadius
        // wide and paddingV1 tall, e.g. 36 by 45 px at density 1.5.
        float[] outerRadius = {cornerRadius, paddingV1, cornerRadius, paddingV1, cornerRadius, paddingV1, cornerRadius, paddingV1};
        RoundRectShape rr = new RoundRectShape(outerRadius, null, outerRadius);

        ButtonBorderDrawable normalDrawable;
        ButtonBorderDrawable focusDrawable;
        ButtonBorderDrawable selectedDrawable;

        // With content true, both lists use resource drawables, share strokeDrawable for focus and
        // differ only in their base resource; init always passes false.
        if (content) {
            Drawable backgroundDrawableNormal = getResources().getDrawable(DrawableRes.focusedDrawable);
            Drawable backgroundDrawableFocused = getResources().getDrawable(DrawableRes.strokeDrawable);
            Drawable backgroundDrawableSelected = getResources().getDrawable(DrawableRes.normalDrawable);
            normalBackground = createStateDrawable(getContext(),
                    backgroundDrawableNormal,
                    null,
                    backgroundDrawableFocused,
                    null
            );
            selectedBackground = createStateDrawable(getContext(),
                    backgroundDrawableSelected,
                    null,
                    backgroundDrawableFocused,
                    null
            );
        } else {
            // A stroke width of 0 makes Paint draw a hairline, and here fill and border share one
            // colour. Focus gets a 4 dp border in focusBorderColor.
            normalDrawable = new ButtonBorderDrawable(rr, normalFillColor, normalBorderColor, 0);
            // ButtonBorderDrawable multiplies the 4 by density, giving 6 px at 1.5; the focus fill
            // is highlightColor, the same as the selected fill.
            focusDrawable = new ButtonBorderDrawable(rr, highlightColor, focusBorderColor, 4);
            selectedDrawable = new ButtonBorderDrawable(rr, highlightColor, highlightColor, 0);
            normalBackground = createStateDrawable(getContext(),
                    normalDrawable,
                    null,
                    focusDrawable,
                    null
            );
            selectedBackground = createStateDrawable(getContext(),
                    selectedDrawable,
                    null,
                    focusDrawable,
                    null
            );
        }
        // Installs the unselected look; the selected list waits for setSelected(true).
        setButtonBackground(normalBackground);

        try {
            // Normal text is lightGrayTextColor and turns darkPurpleTextColor when focused; the
            // selected list gives darkPurpleTextColor in every state.
            normalTextColor = createTextColorList(lightGrayTextColor,
                    whiteTextColor,
                    darkPurpleTextColor,
                    lightGrayTextColor
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            selectedTextColor = createTextColorList(darkPurpleTextColor,
                    whiteTextColor,
                    darkPurpleTextColor,
                    darkPurpleTextColor
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.setTextColor(normalTextColor);
        // Size in sp; height and width are already in pixels, as TextView.setHeight and setWidth
        // expect.
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeV1);
        this.setHeight(heightV1);
        this.setWidth(widthV1);
    }
    ///endregion /////////////////// VERSION-1 ///////////////////

    ///region /////////////////// VERSION-2 ///////////////////
    public void applyThemeV2() {
        Drawable nextLevelIcon = getResources().getDrawable(DrawableRes.iconNormal);
        Drawable nextLevelSelectedIcon = getResources().getDrawable(DrawableRes.iconSelected);
        Drawable nextLevelFocusedIcon = getResources().getDrawable(DrawableRes.iconSelected);

        normalIcon = createStateDrawable(getContext(),
                nextLevelIcon,
                null,
                nextLevelSelectedIcon,
                null
        );
        selectedIcon = createStateDrawable(getContext(),
                nextLevelFocusedIcon,
                null,
                nextLevelSelectedIcon,
                null
        );
        float[] outerRadius = {cornerRadius, paddingV1, cornerRadius, paddingV1, cornerRadius, paddingV1, cornerRadius, paddingV1};
        new RoundRectShape(outerRadius, null, outerRadius);

        // All backgrounds come from resources: normalDrawable or selectedDrawable as the base,
        // with strokeDrawable shared for focus.
        Drawable backgroundDrawableNormal = getResources().getDrawable(DrawableRes.normalDrawable);
        Drawable backgroundDrawableFocused = getResources().getDrawable(DrawableRes.strokeDrawable);
        Drawable backgroundDrawableSelected = getResources().getDrawable(DrawableRes.selectedDrawable);
        normalBackground = createStateDrawable(getContext(),
                backgroundDrawableNormal,
                null,
                backgroundDrawableFocused,
                null
        );
        selectedBackground = createStateDrawable(getContext(),
                backgroundDrawableSelected,
                null,
                backgroundDrawableFocused,
                null
        );
        setButtonBackground(normalBackground);

        try {
            // Normal text is grayTextColor and turns whiteTextColor when focused; the selected
            // list gives whiteTextColor in every state.
            normalTextColor = createTextColorList(grayTextColor,
                    whiteTextColor,
                    whiteTextColor,
                    grayTextColor
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            selectedTextColor = createTextColorList(whiteTextColor,
                    whiteTextColor,
                    whiteTextColor,
                    whiteTextColor
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.setTextColor(normalTextColor);
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // The 72 by 248 dp size, already in pixels, e.g. 108 by 372 at density 1.5.
        this.setHeight(height);
        this.setWidth(width);
    }
    ///endregion /////////////////// VERSION-2 ///////////////////

    public class ButtonBorderDrawable extends ShapeDrawable {
        private final Paint fillPaint;
        private final Paint strokePaint;
        private int strokeWidth = 0;

        /**
         * Takes the stroke width in dp and truncates it to pixels with the button's density; a
         * width of 0 stays 0, which Paint draws as a hairline.
         */
        public ButtonBorderDrawable(Shape shape, int fillColor, int strokeColor, int strokeWidth) {
            super(shape);
            this.strokeWidth = (int) (strokeWidth * density);
            // Copies the drawable's own paint; onDraw draws only with these two copies and ignores
            // its paint argument.
            this.fillPaint = new Paint(this.getPaint());
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setColor(fillColor);

            this.strokePaint = new Paint(this.fillPaint);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setStrokeWidth(this.strokeWidth);
            this.strokePaint.setColor(strokeColor);
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            shape.resize(getBounds().width(), getBounds().height());
            shape.draw(canvas, this.fillPaint);
            Matrix matrix = new Matrix();
            // Shrinks the outline by half the stroke width on each side so the centred stroke
            // stays inside the bounds; with a stroke of 0 both rects are equal and the matrix is
            // the identity.
            matrix.setRectToRect(new RectF(0.0f, 0.0f, getBounds().width(), getBounds().height()),
                    new RectF(this.strokeWidth / 2, this.strokeWidth / 2, getBounds().width() - (this.strokeWidth / 2), getBounds().height() - (this.strokeWidth / 2)),
                    Matrix.ScaleToFit.FILL);
            canvas.concat(matrix);
            shape.draw(canvas, this.strokePaint);
        }
    }

    /**
     * Filled by whichever theme method init calls; setSelected swaps between them.
     */
    StateListDrawable normalBackground;
    StateListDrawable selectedBackground;

    /**
     * Left-side icon lists that setNextFolder chooses between.
     */
    StateListDrawable normalIcon;
    StateListDrawable selectedIcon;
    private Boolean nextFolder;

    /**
     * When true, shows the icon list matching the current selection at its intrinsic size, with
     * -17 px drawable padding (not scaled by density) pulling the text toward it. When false, the
     * resource-id overload with 0 clears all four icons. setSelected never revisits the icon, and
     * a null argument throws NullPointerException on unboxing.
     */
    public void setNextFolder(Boolean nextFolder) {
        this.nextFolder = nextFolder;
        int padding = 0;
        if (nextFolder) {
            padding = -17;
            setCompoundDrawablesWithIntrinsicBounds((isSelected() ? selectedIcon : normalIcon), null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        setCompoundDrawablePadding(padding);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            this.setButtonBackground(selectedBackground);
            this.setTextColor(selectedTextColor);
        } else {
            this.setButtonBackground(normalBackground);
            this.setTextColor(normalTextColor);
        }
        // Reapplied because a new background can reset the padding to the drawable's own.
        setPadding((int) (10 * density), 0, (int) (10 * density), 0);
        // Called last, so the drawable-state refresh it triggers applies to the background and
        // text colours just installed.
        super.setSelected(selected);
    }
}
