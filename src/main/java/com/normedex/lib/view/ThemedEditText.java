/*
 * An abstract EditText base that builds text and hint color state lists on construction, picks a
 * background by device type, and turns Enter key events into D-pad center events. Device type 0
 * keeps the normal background and default colors; any other type gets the alternate background
 * plus the custom colors.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import device.DeviceHelper;

public abstract class ThemedEditText extends EditText {

    private final int darkColor = Color.rgb(0, 0, 0);
    private final int lightColor = Color.rgb(255, 255, 255);

    private final int hintLightColor = Color.argb(255, 225, 225, 225);
    private final int hintDarkColor = Color.argb(255, 17, 17, 17);

    /**
     * A ColorStateList returns the color of the first entry whose states all match, so order
     * matters. Enabled and focused gets activeState, enabled alone gets normalState, and focused
     * gets activeState. Window focus gets focusedState, and the empty set catches the rest with
     * normalState. normalStateActive is not placed in the list.
     */
    public static ColorStateList createStateList(int normalState, int normalStateActive, int activeState, int focusedState) {
        int[] colors = new int[]{activeState, normalState, activeState, focusedState, normalState};
        int[][] states = new int[][]{new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, // focused.
                new int[]{android.R.attr.state_enabled}, // normal
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_window_focused}, // active window
                // state
                new int[]{}};
        return new ColorStateList(states, colors);
    }

    ColorStateList textColors;
    ColorStateList hintColors;

    private void applyColors(){
        try {
            // Text becomes white while enabled and focused, black while enabled and unfocused.
            textColors = ThemedEditText.createStateList(darkColor, lightColor, lightColor, darkColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Hint becomes light grey (225) when focused and near-black (17) when enabled and
            // unfocused.
            hintColors = ThemedEditText.createStateList(hintDarkColor, lightColor, hintLightColor, hintDarkColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both lists are built, because the non-zero device branch applies them.
        updateBackground();
    }

    public void updateBackground() {
        // edit text background
        if(DeviceHelper.getDeviceType(getContext()) == 0) {
            setBackgroundResource(DrawableRes.editTextBackground);
        } else {
            DeviceHelper.getDeviceType(getContext());
            setBackgroundResource(DrawableRes.editTextBackgroundAlt);
            // text color
            setTextColor(textColors);
            // hint color
            setHintTextColor(hintColors);
        }
    }

    public ThemedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    // pass the enter key on as a D-pad center event
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();


        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Only the action and key code carry over, so the Enter event's repeat count and meta
            // state are dropped.
            return super.dispatchKeyEvent(new KeyEvent(
                    keyAction,
                    KeyEvent.KEYCODE_DPAD_CENTER));
        } else {
            return super.dispatchKeyEvent(event);
        }

    }
}
