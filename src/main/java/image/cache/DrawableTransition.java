package image.cache;

import android.graphics.drawable.Drawable;

/**
 * Used to perform a transition of a target's drawable.
 */
public interface DrawableTransition {
    /**
     * The shown implementations return true after setting the callback's drawable, and false when
     * they leave it unchanged.
     */
    boolean transition(Object current, Callback adapter);

    interface Callback {
        /**
         * Returns the current drawable, or null.
         */
        Drawable getDrawable();

        /**
         * Sets the drawable.
         */
        void setDrawable(Drawable drawable);
    }
}
