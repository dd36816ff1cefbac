/*
 * A focusable, clickable button whose background, text color and optional left icon switch between
 * a normal and a selected look. Construction first reads screen metrics and, on one screen size,
 * changes the density. It then scales dp sizes to pixels and reads XML overrides. Finally
 * refreshAppearance builds the state drawables and color lists and applies the normal set.
 * setSelected only swaps between those prepared sets, so refreshAppearance must have run first;
 * setNextFolder adds or removes the left icon. Size fields hold dp until init multiplies them by
 * density, after which they hold pixels.
 */
package com.normedex.lib.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class LitvButtonV3 extends Button {
    private final int baseOffset = 0;
    private final int lineCount = 4;
    private final int baseOffsetY = 0;
    /**
     * Cached Build.VERSION.SDK_INT, compared in setButtonBackground to choose which background
     * setter runs.
     */
    int sdkVersion;
    StateListDrawable normalBackground;
    StateListDrawable selectedBackground;
    StateListDrawable normalIcon;
    StateListDrawable selectedIcon;
    ColorStateList textColorNormal;
    ColorStateList textColorSelected;
    /**
     * Replaced by 1.5 in the 1920x1080 case; every dp-to-pixel conversion in this class multiplies
     * by this value.
     */
    float density;
    private int screenWidth;
    private int screenHeight;
    private Boolean nextFolder;
    private final int colorPurple = 0xFF4A1B57;
    private final int colorPurpleAlt = 0xFF4A1B57;
    private final int colorGreen = 0xFF669900;
    private final int colorYellow = 0xFFFFFF00;
    private final int colorGreenDark = 0xFF669900;
    private final int colorGreenPressed = 0xFF669900;
    private final int colorLightGray = 0xFFF1F1F1;
    private final int colorDarkPurple = 0xFF30083A;
    private final int colorMidGray = 0xFF999999;
    private final int colorWhite = 0xFFFFFFFF;
    private final int colorGold = 0xFFECC131;
    /**
     * Holds dp until init multiplies it, e.g. 54 at density 1.5 gives 81 pixels; an XML height
     * attribute replaces the dp value before that scaling.
     */
    private int buttonHeight = 54;  // dp
    private int buttonWidth = 230;  // dp
    /**
     * Set from the styled attribute in readAttributes; the value 1 makes refreshAppearance use the
     * logout image as the unselected background.
     */
    public int styleVariant = 2;
    private int buttonTextSize = 28;
    /**
     * Multiplied by density in init with int truncation, e.g. 30 at 1.5 gives 45 pixels.
     */
    private int cornerRadiusY = 30;       // dp
    private int cornerRadiusX = 24;
    private boolean isLargeScreen = false;

    public LitvButtonV3(Context context) {
        this(context,null);
    }

    public LitvButtonV3(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LitvButtonV3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * A ColorStateList returns the color of the first state set the view matches, so the order
     * decides the result. Enabled and focused gives focused, and enabled alone gives normal.
     * Disabled but focused gives focused, disabled in a focused window gives disabled, and
     * anything else gives normal.
     */
    public static ColorStateList createColorStateList(int normal, int pressed, int focused, int disabled) {
        int[] colors = new int[]{focused, normal, focused, disabled, normal};
        int[][] states = new int[5][2];
        states[0] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[1] = new int[]{android.R.attr.state_enabled};
        states[2] = new int[]{android.R.attr.state_focused};
        states[3] = new int[]{android.R.attr.state_window_focused};
        states[4] = new int[]{};
        return new ColorStateList(states, colors);
    }

    /**
     * Strips sp or dp suffixes in either case and parses the rest as a whole number, e.g. "54dp"
     * gives 54. Anything else, such as "54px", "54.5dp" or null, is caught and returns -1, which
     * callers treat as no value, so a literal -1 is ignored as well.
     */
    private int parseDimension(String raw) {
        int result = -1;
        try {
            String clean = raw.replace("sp", "").replace("SP", "")
                    .replace("dp", "").replace("DP", "");
            result = Integer.parseInt(clean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        sdkVersion = Build.VERSION.SDK_INT;
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // a 1920x1080 screen reporting density 2.0 is laid out with density 1.5
        isLargeScreen = (density == 2.0F && screenWidth == 1920 && screenHeight == 1080);
        if (isLargeScreen) {
            density = 1.5F;
        } else {
            float textSizeUnit = getResources().getDisplayMetrics().scaledDensity;
        }

        // The radii are scaled here and kept as pixels for refreshAppearance.
        cornerRadiusY *= density;
        cornerRadiusX *= density;

        // Converts the pixel dimension back to density-independent units and sets it with the
        // default sp unit; this runs before readAttributes, so an XML textSize overrides it.
        buttonTextSize = (int) (getResources().getDimension(DimenIds.button_text_size) / density);
        setTextSize(buttonTextSize);

        // Must run before height and width are scaled below, because XML values are read as dp.
        readAttributes(context, attrs);

        buttonHeight *= density;
        buttonWidth *= density;
        // Needs styleVariant from readAttributes and the pixel sizes just computed.
        refreshAppearance();

        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        // Horizontal padding of 10 dp, vertical padding zero.
        setPadding((int) (10 * density), 0, (int) (10 * density), 0);

        // Starts without the left icon; normalIcon and selectedIcon already exist because
        // refreshAppearance has run.
        setNextFolder(false);
    }

    /**
     * Matches raw attribute names in any namespace, so a plain height, width or textSize attribute
     * overrides the dp defaults; values that fail to parse are skipped. textSize is applied at
     * once in sp.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;

        for (int i = 0, count = attrs.getAttributeCount(); i < count; i++) {
            String key = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            switch (key) {
                case "height":
                    int h = parseDimension(value);
                    if (h != -1) buttonHeight = h;
                    break;
                case "width":
                    int w = parseDimension(value);
                    if (w != -1) buttonWidth = w;
                    break;
                case "textSize":
                    int ts = parseDimension(value);
                    if (ts != -1) {
                        buttonTextSize = ts;
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
                    }
                    break;
            }
        }

        // obtainStyledAttributes gets only attrs and the styleable array; styleVariant falls back
        // to 2 when the attribute is absent, and the TypedArray is recycled after use.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.buttonV3);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == StyleableAttrs.buttonV3_styleVariant) {
                styleVariant = a.getInt(attr, 2);
            }
        }
        a.recycle();
    }

    /**
     * StateListDrawable shows the first entry that matches. Pressed while enabled shows pressed,
     * enabled and focused shows focused, and enabled alone shows normal. Focused but disabled
     * shows focused, a disabled view in a focused window shows windowFocused, and the empty set
     * catches the rest with normal.
     */
    public static StateListDrawable createStateDrawable(Context context, Drawable normal, Drawable pressed, Drawable focused, Drawable windowFocused) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        states.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
        states.addState(new int[]{android.R.attr.state_enabled}, normal);
        states.addState(new int[]{android.R.attr.state_focused}, focused);
        states.addState(new int[]{android.R.attr.state_window_focused}, windowFocused);
        states.addState(new int[]{}, normal);
        return states;
    }

    @TargetApi(16)
    private void setBtnBackground(Drawable d) {
        setBackground(d);
    }

    private void setBtnBackgroundDrawable(Drawable d) {
        setBackgroundDrawable(d);
    }

    /**
     * Below API 16 this uses the older setBackgroundDrawable; from API 16 on it uses
     * setBackground, which only exists from that level.
     */
    public void setButtonBackground(Drawable d) {
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            setBtnBackgroundDrawable(d);
        } else {
            setBtnBackground(d);
        }
    }

    /**
     * Rebuilds all state drawables and both text color lists from resources, then applies the
     * normal set and the sizes. It uses buttonHeight and buttonWidth as they stand, so call it
     * only after init has scaled them to pixels.
     */
    public void refreshAppearance() {
        Drawable normalIconImage = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), DrawableIds.img_focused, null);
        Drawable focusedIconImage = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), DrawableIds.btn_default_normal_v3, null);
        Drawable selectedIconImage = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), DrawableIds.btn_default_normal_v3, null);

        // Both icons show focusedIconImage while focused and differ only in the image shown
        // otherwise.
        normalIcon = createStateDrawable(getContext(), normalIconImage, null, focusedIconImage, null);
        selectedIcon = createStateDrawable(getContext(), selectedIconImage, null, focusedIconImage, null);

        float[] radii = new float[]{
                cornerRadiusX, cornerRadiusY,
                cornerRadiusX, cornerRadiusY,
                cornerRadiusX, cornerRadiusY,
                cornerRadiusX, cornerRadiusY
        };
        new RoundRectShape(radii, null, radii);

        Drawable defaultDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), DrawableIds.btn_default_normal, null);
        Drawable pressedDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), DrawableIds.btn_default_pressed, null);
        Drawable focusedDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), DrawableIds.btn_default_focused, null);
        Drawable unselectedDrawable = defaultDrawable;

        if (styleVariant == 1) unselectedDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), DrawableIds.btn_logout, null);

        // Pressed and window-focused slots are null, so only focus and the enabled state pick an
        // image. Both sets show pressedDrawable when focused; when not focused the selected set
        // shows focusedDrawable.
        normalBackground = createStateDrawable(getContext(), unselectedDrawable, null, pressedDrawable, null);
        selectedBackground = createStateDrawable(getContext(), focusedDrawable, null, pressedDrawable, null);

        // The normal set goes on first; setSelected switches to selectedBackground later.
        setButtonBackground(normalBackground);
        try {
            this.textColorNormal = createColorStateList(0xFF999999, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF999999);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.textColorSelected = createColorStateList(0xFFECC131, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFECC131);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applies the normal colors whatever the current selection is; setSelected switches them.
        setTextColor(textColorNormal);
        setHeight(buttonHeight);
        setWidth(buttonWidth);
    }

    /**
     * When next is true, shows the left icon chosen from the selection state at the time of the
     * call and sets -17 pixels of drawable padding, pulling the text toward the icon. False clears
     * all compound drawables and resets the padding to 0. next must not be null, since it is
     * unboxed.
     */
    public void setNextFolder(Boolean next) {
        nextFolder = next;
        int padding = 0;
        if (nextFolder) {
            setCompoundDrawablesWithIntrinsicBounds(isSelected() ? selectedIcon : normalIcon, null, null, null);
            padding = -17;
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        setCompoundDrawablePadding(padding);
    }

    /**
     * Swaps the background and text colors to the prepared selected or normal set. It then
     * reapplies the 10 dp horizontal padding, because setting a background can replace the padding
     * with the drawable's own. super runs last to record the state and redraw.
     */
    @Override
    public void setSelected(boolean selected) {
        ColorStateList color;
        if (selected) {
            setButtonBackground(selectedBackground);
            color = textColorSelected;
        } else {
            setButtonBackground(normalBackground);
            color = textColorNormal;
        }
        setTextColor(color);
        setPadding((int) (10 * density), 0, (int) (10 * density), 0);
        super.setSelected(selected);
    }
}
