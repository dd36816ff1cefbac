package app.input;

import android.view.KeyEvent;

/**
 * Key event listener interface
 */
public interface KeyEventListener {
    /**
     * @param keyEvent The key event
     */
    void onKeyEvent(KeyEvent keyEvent);
}
