/*
 * Tells whether a key event comes from a digit key.
 */
package util;

import android.view.KeyEvent;

public abstract class KeyEvents {

    /**
     * Returns true only for KEYCODE_0 through KEYCODE_9, the ten main-row digit codes. Numeric
     * keypad codes and all other keys return false.
     */
    public static boolean isDigitKey(KeyEvent event) {
	int code = event.getKeyCode();
	if (code == KeyEvent.KEYCODE_0) {
	    return true;
	}
	if (code == KeyEvent.KEYCODE_1) {
	    return true;
	}
	if (code == KeyEvent.KEYCODE_2) {
	    return true;
	}
	if (code == KeyEvent.KEYCODE_3) {
	    return true;
	}
	if (code == KeyEvent.KEYCODE_4) {
	    return true;
	}
	if (code == KeyEvent.KEYCODE_5) {
	    return true;
	}
	if (code == KeyEvent.KEYCODE_6) {
	    return true;
	}
	if (code == KeyEvent.KEYCODE_7) {
	    return true;
	}
	if (code == KeyEvent.KEYCODE_8) {
	    return true;
	}
	if (code == KeyEvent.KEYCODE_9) {
	    return true;
	}
	return false;
    }
}
