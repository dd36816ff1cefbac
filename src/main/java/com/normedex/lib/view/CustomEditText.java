/*
 * An EditText whose background and colours follow the style number reported by ThemeStyle, and
 * which turns the Enter key into a D-pad centre press. The constructor builds the text and hint
 * colour lists once and then calls updateBackground, which picks one drawable for style 0 and
 * another for every other style. Only non-zero styles also apply the colour lists.
 */
package com.normedex.lib.view;

import com.js.litv.home.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import common.ui.theme.style.config.ThemeStyle;

public class CustomEditText extends EditText {

    private int darkColor = 0xFF000000;
    private int lightColor = 0xFFFFFFFF;

    private int hintDarkColor = 0xFF111111;
    private int hintLightColor = 0xFFe1e1e1;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initColors();
    }

    ColorStateList textColors;
    ColorStateList hintColors;

    /**
     * ColorStateList uses the first matching state set, so order matters: enabled and focused
     * beats enabled alone, and the empty set catches the rest. With initColors' values a focused
     * enabled field gets 0xFFFFFFFF text and an unfocused enabled one 0xFF000000, while a disabled
     * field in a focused window gets the unable colour.
     */
    public static ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
        int[] colors = new int[] { focused, normal, focused, unable, normal};
        int[][] states = new int[5][];
        states[0] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
        states[1] = new int[] { android.R.attr.state_enabled };
        states[2] = new int[] { android.R.attr.state_focused };
        states[3] = new int[] { android.R.attr.state_window_focused };
        states[4] = new int[] { };
        return new ColorStateList(states, colors);
    }


    private void initColors() {
        try {
            textColors = createColorStateList(darkColor, 0xffffffff, lightColor, darkColor);
        } catch (Exception e) {e.printStackTrace();}

        try {
            hintColors = createColorStateList(hintDarkColor, 0xffffffff, hintLightColor, hintDarkColor);
        } catch (Exception e) {e.printStackTrace();}

        updateBackground();
    }

    /**
     * Can be called again after a theme change; switching back to style 0 changes only the
     * background and leaves colours set earlier in place.
     */
    public void updateBackground() {
        int style = ThemeStyle.getStyle(getContext());

        if (style == 0) {
            setBackgroundResource(R.drawable.selector_edit_text_bg);
        } else {
            ThemeStyle.getStyle(getContext());
            setBackgroundResource(R.drawable.selector_edit_text_bg_v2);

            setTextColor(textColors);
            setHintTextColor(hintColors);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();
        // The action is kept, so a down/up Enter pair becomes a down/up DPAD_CENTER pair; repeat
        // count, meta state and timing of the original event are not carried over.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return super.dispatchKeyEvent(new KeyEvent(keyAction, KeyEvent.KEYCODE_DPAD_CENTER));
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
