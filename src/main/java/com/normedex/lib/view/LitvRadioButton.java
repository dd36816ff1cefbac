/*
 * A radio button whose mark drawable and text color switch between an off and an on set when
 * setSelected is called. Construction reads screen metrics and picks smaller icon and text sizes
 * for the 1920x1080 density-2.0 case or for a 1.15 text scale. It then scales dp sizes to pixels,
 * and refreshAppearance builds and applies the off set and pixel size. No XML attributes are read
 * here; attrs only reaches the superclass.
 */
package com.normedex.lib.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

public class LitvRadioButton extends androidx.appcompat.widget.AppCompatRadioButton {
    private int screenWidth;
    private int screenHeight;
    private final int baseOffset = 0;
    private final int lineCount = 4;
    private final int baseOffsetY = 0;

    private final int colorPurple = 0xFF4A1B57;
    private final int colorPurpleAlt = 0xFF4A1B57;
    private final int colorGreen = 0xFF669900;
    private final int colorYellow = 0xFFFFFF00;
    private final int colorGreenDark = 0xFF669900;
    private final int colorGreenPressed = 0xFF669900;
    private final int colorLightGray = 0xFFF1F1F1;
    private final int colorDarkPurple = 0xFF30083A;
    private final int colorMidGray = 0xFFB7B6B6;
    private final int colorWhite = 0xFFFFFFFF;
    private boolean largeScreen = false;

    ColorStateList textColorNormal;
    ColorStateList textColorSelected;

    int sdkVersion;
    StateListDrawable normalBackground;
    StateListDrawable selectedBackground;
    float density;
    private int innerHeight = 50;   // dp
    private int innerWidth = 237;   // dp
    /**
     * Holds dp until init multiplies it by density, then is applied as pixels, e.g. 72 at 1.5
     * gives 108.
     */
    private int buttonHeight = 72;  // dp
    private int buttonWidth = 248;  // dp
    private int iconSize = 35;
    /**
     * In sp, passed to setTextSize in refreshAppearance; init lowers it to 22 or 24 for the
     * special screen cases.
     */
    private int textSize = 30;
    private int paddingBase = 30;
    private int paddingLeft = 24;

    public LitvRadioButton(Context context) {
        this(context, null);
    }

    public LitvRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public LitvRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The first matching state set wins. Enabled and focused takes focused, enabled takes normal,
     * and disabled but focused takes focused. Disabled in a focused window takes disabled, and
     * anything else takes normal.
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

    private void init(Context context, AttributeSet attrs, int defStyle) {

        sdkVersion = Build.VERSION.SDK_INT;
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // a 1920x1080 screen reporting density 2.0 is laid out with density 1.5
        largeScreen = (density == 2.0F && screenWidth == 1920 && screenHeight == 1080);
        if (largeScreen) {

            density = 1.5F;
            iconSize = 27;
            textSize = 22;
        } else {
            float textSizeUnit = getResources().getDisplayMetrics().scaledDensity;
            // This is an exact float comparison: only a scaled density of exactly 1.15f selects
            // the smaller sizes, and any other value keeps 35 and 30.
            if (textSizeUnit == 1.15f) {
                iconSize = 30;
                textSize = 24;
            }
        }

        // An int multiplied by a float density is truncated, e.g. 237 at 1.5 gives 355.
        paddingBase *= density;
        paddingLeft *= density;

        innerHeight *= density;
        innerWidth *= density;
        buttonHeight *= density;
        buttonWidth *= density;

        // Runs after scaling because it applies buttonHeight and buttonWidth as pixels.
        refreshAppearance();
        setFocusable(true);
        setClickable(true);
        // Horizontal padding of 10 dp, reapplied in setSelected.
        setPadding((int)(10*density),0,(int)(10*density),0);
    }

    /**
     * The 2nd shows when pressed and enabled, the 3rd when focused, the 5th when disabled in a
     * focused window, and the 1st otherwise.
     */
    public static StateListDrawable createStateDrawable(Context context, Drawable normalDrawable, Drawable pressedDrawable, Drawable focusedDrawable, Drawable windowFocusedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focusedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_window_focused}, windowFocusedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBtnBackground(Drawable btnDrawable) {
        setButtonDrawable(btnDrawable);
    }

    private void setBtnBackgroundDrawable(Drawable btnDrawable) {
        setButtonDrawable(btnDrawable);
    }

    /**
     * Both branches call setButtonDrawable, so on every API level the images replace the radio
     * mark, not the view background.
     */
    public void setButtonBackground(Drawable btnDrawable) {
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            setBtnBackgroundDrawable(btnDrawable);
        } else {
            setBtnBackground(btnDrawable);
        }
    }

    /**
     * Builds the off and on drawable sets, each showing its first image while enabled and
     * unfocused and its second while focused, with null pressed and window-focused slots. It then
     * builds both text color lists and applies the off set, the sp text size and the pixel size.
     */
    public void refreshAppearance() {
        Drawable bgA, bgB, bgC, bgD;

        bgA = getResources().getDrawable(DrawableIds.list_radio_off_highlight);
        bgB = getResources().getDrawable(DrawableIds.list_radio_off_normal);
        bgC = getResources().getDrawable(DrawableIds.list_radio_on_highlight);
        bgD = getResources().getDrawable(DrawableIds.list_radio_on_normal);

        normalBackground = createStateDrawable(getContext(), bgA, null, bgB, null);
        selectedBackground = createStateDrawable(getContext(), bgC, null, bgD, null);

        setButtonBackground(normalBackground);
        try { textColorNormal = createColorStateList(0xFFB7B6B6,0xFFFFFFFF,0xFFFFFFFF,0xFFB7B6B6); } catch (Exception e) { e.printStackTrace(); }
        // The selected list uses one color for every state.
        try { textColorSelected = createColorStateList(0xFFFFFFFF,0xFFFFFFFF,0xFFFFFFFF,0xFFFFFFFF); } catch (Exception e) { e.printStackTrace(); }

        setTextColor(textColorNormal);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        setHeight(buttonHeight);
        setWidth(buttonWidth);
    }

    /**
     * Swaps the radio mark and text colors between the on and off sets, reapplies the 10 dp
     * horizontal padding, and then lets the superclass record the state. This is the view's
     * selected state, which is separate from the radio button's checked state.
     */
    @Override
    public void setSelected(boolean selected) {
        ColorStateList tintColor;

        if(selected){
            setButtonBackground(selectedBackground);
            tintColor = textColorSelected;
        }else{
            setButtonBackground(normalBackground);
            tintColor = textColorNormal;
        }
        setTextColor(tintColor);
        setPadding((int) (10 * density), 0, (int) (10 * density), 0);

        super.setSelected(selected);
    }
}
