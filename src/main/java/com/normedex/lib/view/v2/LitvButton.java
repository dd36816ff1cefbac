/*
 * Styled Button for focus-driven screens: init scales sizes by display density, builds state lists
 * for the background, text color and a leading icon, and applies them. The two static factories
 * map Android view states to colors or drawables, and the first matching state set in each list
 * wins, so row order decides the result. setSelected swaps between the normal and selected
 * backgrounds and color lists, while setNextFolder shows or clears an icon picked from the
 * selection state at the time it is called. sdkVersion, density and the state lists are filled by
 * init and read later by these setters.
 */
package com.normedex.lib.view.v2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.normedex.lib.view.DrawableRes;

public class LitvButton extends Button {
    private boolean isLargeDisplay;

	private final int normalStrokeWidth = 0;
	private final int focusedStrokeWidth = 4;
	private final int pressedStrokeWidth = 0;
	private final int normalColor = 0x4A1B57;
	private final int focusedColor = 0x4A1B57;
	private final int pressedColor = 0xFF308BA2;
	private final int pressedFocusedColor = 0xFF308BA2;
	private final int disabledColor = 0xFF494949;
	private final int disabledFocusedColor = 0xFF494949;
	private final int unselectedTextColor = 0xFFB7B7B6;
	private final int whiteColor = 0xFFFFFFFF;
	// Button size
	private int buttonHeight = 74;
	private int buttonWidth = 248;
	private int textSize = 30;
	// corner
	private int cornerRadiusY = 0;
	private int cornerRadiusX = 0;

	private int screenWidth;
	private int screenHeight;
    float density;
    int sdkVersion;
    private Boolean nextFolder;

	ColorStateList textColor;
    ColorStateList selectedTextColor;

	StateListDrawable normalBackground;
    StateListDrawable selectedBackground;
    StateListDrawable iconDrawable;
    StateListDrawable selectedIconDrawable;

    public LitvButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LitvButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isLargeDisplay = false;
        init(context, attrs, defStyle);
    }

    public static ColorStateList createTextColors(int normal, int pressed, int focused, int windowFocused)
    {
        // ColorStateList takes the first row whose states all match: enabled and focused gives
        // focused, enabled alone gives normal, disabled but focused gives focused, disabled in a
        // focused window gives windowFocused, and the empty last row is the fallback.
        int colors[] = {
                focused,
                normal,
                focused,
                windowFocused,
                normal
        };

        int states[][] = {
                { android.R.attr.state_enabled, android.R.attr.state_focused },
                { android.R.attr.state_enabled},
                { android.R.attr.state_focused},
                { android.R.attr.state_window_focused},
                {}
        };

        return new ColorStateList(states, colors);
    }

    public static StateListDrawable createStateDrawable(Context context, Drawable enabled, Drawable pressed, Drawable focused, Drawable disabled)
    {
        // StateListDrawable also picks the first matching set, so the pressed and enabled row must
        // come before the plain enabled row or it could never be reached. A null drawable, as init
        // passes for pressed and disabled, draws nothing in that state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        states.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
        states.addState(new int[] {android.R.attr.state_enabled}, enabled);
        states.addState(new int[] {android.R.attr.state_focused}, focused);
        states.addState(new int[] {android.R.attr.state_window_focused}, disabled);
        states.addState(new int[]{}, enabled);

        return states;
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Cached so setButtonBackground can pick the background API later.
        sdkVersion = Build.VERSION.SDK_INT;
        density = getResources().getDisplayMetrics().density;

		screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
		
		// Exact match on a 1920x1080 screen at density 2; such a display is then treated as
		// density 1.5 with text size 22, so the height becomes (int)(74*1.5) = 111 px and the
		// width 372 px. Other displays keep their own density, and a scaledDensity of exactly 1.15
		// only lowers the text to 25.
		isLargeDisplay = (density == 2 && screenWidth == 1920 && screenHeight == 1080);
		
		if (isLargeDisplay) {
			density = 1.5f;
			textSize = 22;
		} else if (getResources().getDisplayMetrics().scaledDensity == 1.15f) {
			textSize = 25;
		}

        cornerRadiusY *= density;
        cornerRadiusX *= density;

		buttonHeight = (int) (buttonHeight * density);
		buttonWidth = (int) (buttonWidth * density);

        Drawable nextFolderIcon = getResources().getDrawable(DrawableRes.litv_button_next_folder);
        Drawable blankIcon = getResources().getDrawable(DrawableRes.litv_button_blank_icon);
        Drawable selectedBlankIcon = getResources().getDrawable(DrawableRes.litv_button_blank_icon);

        // While enabled and unfocused, iconDrawable shows the next-folder arrow; when focused,
        // both icon lists show the blank icon.
        iconDrawable = createStateDrawable(context, nextFolderIcon, null, blankIcon, null);
        selectedIconDrawable = createStateDrawable(context, selectedBlankIcon, null, blankIcon, null);
		
		RoundRectShape rRectShape = new RoundRectShape(new float[] {
				cornerRadiusX, cornerRadiusY,
				cornerRadiusX, cornerRadiusY,
				cornerRadiusX, cornerRadiusY,
				cornerRadiusX, cornerRadiusY }, null, new float[] {
				cornerRadiusX, cornerRadiusY,
				cornerRadiusX, cornerRadiusY,
				cornerRadiusX, cornerRadiusY,
				cornerRadiusX, cornerRadiusY });

		// Set normal background.
		Drawable normalBg = getResources().getDrawable(DrawableRes.litv_button_bg);
        Drawable focusedBg = getResources().getDrawable(DrawableRes.litv_button_bg_focused);

        Drawable selectedBg = getResources().getDrawable(DrawableRes.litv_button_bg_selected);

        // Both lists share focusedBg for the focused state, so selection only changes the
        // unfocused look.
        normalBackground = createStateDrawable(context, normalBg, null, focusedBg, null);
        selectedBackground = createStateDrawable(context, selectedBg, null, focusedBg, null);

        // Called after sdkVersion is set, since setButtonBackground branches on it.
        setButtonBackground(normalBackground);

		try {
			textColor = createTextColors(unselectedTextColor,
					whiteColor, whiteColor, unselectedTextColor);
		} catch (Exception e) {
			e.printStackTrace();
		}

        try {
            selectedTextColor = createTextColors(whiteColor,
                    whiteColor, whiteColor, whiteColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

		// textSize is in sp, so the system font scale applies on top of the 30, 25 or 22 chosen
		// above.
		setTextColor(textColor);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		setFocusable(true);
		setClickable(true);

		// setHeight and setWidth take pixels, hence the density-scaled values.
		setHeight(buttonHeight);
		setWidth(buttonWidth);

		// Text center, padding left and right 10dp.
		setPadding((int) (10 * density), 0, (int) (10 * density), 0);

        // Starts with no compound icon; the icon lists are attached only when a caller passes
        // true.
        setNextFolder(false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
    private void setBtnBackground(Drawable drawable) {
        setBackground(drawable);
    }

    @SuppressWarnings("deprecation")
    private void setBtnBackgroundDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    public void setButtonBackground(Drawable drawable) {
        // setBackground only exists from Jelly Bean on, so older versions use
        // setBackgroundDrawable.
        if( sdkVersion < Build.VERSION_CODES.JELLY_BEAN )
            setBtnBackgroundDrawable(drawable);
        else
            setBtnBackground(drawable);
    }

    /**
     * The argument is unboxed by the if, so null throws NullPointerException. The icon list is
     * chosen from isSelected() now, and setSelected does not touch it, so call this again after a
     * selection change to show the matching icon.
     */
    public void setNextFolder(Boolean nextFolder) {
        this.nextFolder = nextFolder;

        if(nextFolder) {
            Drawable selectDrawable = isSelected() ? selectedIconDrawable : iconDrawable;
            setCompoundDrawablesWithIntrinsicBounds(selectDrawable, null, null, null);
            // Negative padding draws the text 17 px closer to the icon than the icon's bounds
            // would place it.
            setCompoundDrawablePadding(-17);
        } else {
            // Resource id 0 on every side removes all compound drawables.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setCompoundDrawablePadding(0);

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    public void setSelected(boolean selected) {
        ColorStateList selectTextColor;
        // The selected color list is white in every state, so selected text stays white whether
        // focused or not.
        if (selected) {
            setButtonBackground(selectedBackground);
            selectTextColor = selectedTextColor;
        } else {
            setButtonBackground(normalBackground);
            selectTextColor = textColor;
        }

        // Padding is reapplied after the background change because setting a background drawable
        // that has its own padding replaces the view's padding.
        setTextColor(selectTextColor);

        // Text center, padding left and right
        setPadding((int) (10 * density), 0, (int) (10 * density), 0);

        // Runs last so the newly set drawables and colors receive the refreshed selected state.
        super.setSelected(selected);
    }

}
